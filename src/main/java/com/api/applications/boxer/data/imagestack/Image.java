/*
 * Holds the metadata of one acquired image: file name and path, timing, GUID, well label and
 * column and row, offsets and positions, exposure, filter names, field, wave, time and z indices,
 * cell count, intensity statistics, SBR, and optional ConfocalSettings, FFC and a string map. It
 * has no logic beyond storing values. Every getter returns the stored value or reference, so
 * objects and the map are shared with the caller. ImageComparator sorts images by file name, and
 * ImageComparator1 sorts them by timestamp, well label and indices.
 */
package com.api.applications.boxer.data.imagestack;

import java.util.HashMap;
import java.util.UUID;

public class Image{
    private String version = "1.1";
    /**
     * ImageComparator calls compareTo on this, so it must be non-null for every image sorted with
     * it.
     */
    private String filename;
	private double acquisition_time_sec;
	/**
	 * ImageComparator1 compares timestamps in whole milliseconds: 1.2344 s and 1.2341 s differ by
	 * 0.3 ms, which rounds to 0, so the comparison falls through to the well label.
	 */
	private double timestamp_sec = 0;
	private UUID GUID;
	private int cell_count = 0;
	/**
	 * Statistics start at zero, so an image whose statistics were never set reads 0 for minimum,
	 * maximum and mean.
	 */
	private double minimum = 0;
	private double maximum = 0;
	private double mean = 0;
	/**
	 * Second sort key in ImageComparator1, compared with compareTo, so it must be non-null there.
	 */
	private String m_WellLabel;
	private int m_WellColNum;
	private int m_WellRowNum;
	private double m_OffsetFromWellCenterX_um;
	private double m_OffsetFromWellCenterY_um;
	private double m_FocusPosition_cc_um;
	private double exposure_sec;
    private String m_ExFilterName;
    private String m_EmFilterName;
    private double m_PlatePosition_X_cc_um;
	private double m_PlatePosition_Y_cc_um;
    /**
     * Field, z and time index are the last ImageComparator1 keys, in that order; the wave index is
     * not used there.
     */
    private int m_field_index;
    private int m_wave_index;
    private int m_time_index;
    private int m_z_index;
    private double sbr;
    /**
     * Defaults to ACQUISITION; any string can replace it through the setter.
     */
    private String m_AcqSessionType = "ACQUISITION";

	/**
	 * Null until set, as are ffc, path and metaInfoMap.
	 */
	private ConfocalSettings confocalSettings;
    private FFC ffc;
    private String path;
    /**
     * The map passed to setMetaInfoMap is stored as is, so the caller's later edits show up here.
     */
    private HashMap<String, String> metaInfoMap;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
    public double getAcquisitionTime_sec() {
		return acquisition_time_sec;
	}
	public void setAcquisitionTime_sec(double acquisitionTime_sec) {
		this.acquisition_time_sec = acquisitionTime_sec;
	}

	public double getTimestamp_sec() {
		return timestamp_sec;
	}

	public void setTimestamp_sec(double timestamp_sec) {
		this.timestamp_sec = timestamp_sec;
	}
	public UUID getGUID() {
		return GUID;
	}
	public void setGUID(UUID guid) {
		this.GUID = guid;
	}
	public String getWellLabel() {
		return m_WellLabel;
	}
	public void setWellLabel(String wellname) {
		m_WellLabel = wellname;
	}
	public int getWellColNum() {
		return m_WellColNum;
	}
	public void setWellColNum(int wellColNum) {
		m_WellColNum = wellColNum;
	}
	public int getWellRowNum() {
		return m_WellRowNum;
	}
	public void setWellRowNum(int wellRowNum) {
		m_WellRowNum = wellRowNum;
	}
	public double getOffsetFromWellCenterX_um() {
		return m_OffsetFromWellCenterX_um;
	}
	public void setOffsetFromWellCenterX_um(double offsetX_um) {
		m_OffsetFromWellCenterX_um = offsetX_um;
	}
	public double getOffsetFromWellCenterY_um() {
		return m_OffsetFromWellCenterY_um;
	}
	public void setOffsetFromWellCenterY_um(double offsetY_um) {
		m_OffsetFromWellCenterY_um = offsetY_um;
	}
    /**
     * X and Y are set together through this one method; there are no separate setters for them.
     */
    public void setPlatePosition_cc_um(double x_um, double y_um)
    {
        m_PlatePosition_X_cc_um = x_um;
        m_PlatePosition_Y_cc_um = y_um;
    }
    public double getPlatePosition_X_cc_um()
    {
        return m_PlatePosition_X_cc_um;
    }
    public double getPlatePosition_Y_cc_um()
    {
        return m_PlatePosition_Y_cc_um;
    }
	public double getFocusPosition_cc_um() {
		return m_FocusPosition_cc_um;
	}
	public void setFocusPosition_cc_um(double z_um) {
		m_FocusPosition_cc_um = z_um;
	}
	public double getExposure_sec() {
		return exposure_sec;
	}
	public void setExposure_sec(double exposureTime_sec) {
		this.exposure_sec = exposureTime_sec;
	}
	public ConfocalSettings getConfocalSettings() {
		return confocalSettings;
	}
	public void setConfocalSettings(ConfocalSettings confocal) {
		this.confocalSettings = confocal;
	}

    public String getExFilterName() {
        return m_ExFilterName;
    }

    public void setExFilterName(String filterName) {
        this.m_ExFilterName = filterName;
    }

    public String getEmFilterName() {
        return m_EmFilterName;
    }

    public void setEmFilterName(String filterName) {
        this.m_EmFilterName = filterName;
    }
    public int getFieldIndex() {
        return m_field_index;
    }

    public void setFieldIndex(int fieldIndex) {
        m_field_index = fieldIndex;
    }

    public int getWaveIndex() {
        return m_wave_index;
    }

    public void setWaveIndex(int waveIndex) {
        m_wave_index = waveIndex;
    }

    public int getTimeIndex() {
        return m_time_index;
    }

    public void setTimeIndex(int timeIndex) {
        m_time_index = timeIndex;
    }
    public int getZIndex() {
        return m_z_index;
    }

    public void setZIndex(int zIndex) {
        m_z_index = zIndex;
    }
    public String getAcquisitionSessionType() {
        return m_AcqSessionType;
    }

    public void setAcquisitionSessionType(String acqSessionType) {
        m_AcqSessionType = acqSessionType;
    }
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    public int getCell_count() {
        return cell_count;
    }

    public void setCell_count(int cell_count) {
        this.cell_count = cell_count;
    }
    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }
    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }
    public double getMean() {
        return mean;
    }
    public void setMean(double mean) {
        this.mean = mean;
    }
    public double getSBR() {
        return sbr;
    }

    public void setSBR(double sbr) {
        this.sbr = sbr;
    }
    public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}	
	public FFC getFFC() {
		return ffc;
	}
	public void setFFC(FFC ffc) {
		this.ffc = ffc;
	}

	public HashMap<String, String> getMetaInfoMap() {
		return metaInfoMap;
	}
	public void setMetaInfoMap(HashMap<String, String> metaInfoMap) {
		this.metaInfoMap = metaInfoMap;
	}

	/**
	 * Does nothing, so every field keeps the default declared above.
	 */
	public Image() {
		
	}
}
