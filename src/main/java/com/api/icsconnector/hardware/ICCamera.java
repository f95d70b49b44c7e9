/*
 * Keeps the state of one camera: its current and pending stage position, sensor geometry,
 * temperatures, exposure, binning, pixel sizes and region of interest. The constructor registers
 * the instance for camera ROI events, so cameraRoiChange swaps in each new ROI, and getRows,
 * getColumns and the panel size methods then reflect it. The protocol size methods divide the
 * physical CCD pixel size by the magnification stored through setProtocolLenMagnification. When
 * that magnification is not positive they fall back to the sample-plane pixel size. When
 * high-performance processing is on, the position accessors assert which thread may call them, and
 * those checks only run with assertions enabled.
 */
package com.api.icsconnector.hardware;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.events.CameraRoiEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.managers.ScanResponseManager;

import java.util.Vector;

public class ICCamera implements CameraRoiListener {
	private double m_CameraPositionX = 0;
	private double m_CameraPositionY = 0;
	private double m_CameraPositionZ = 0;
	/**
	 * The pending position is boxed so that null can mean no pending coordinate; the getters hand
	 * it back unchanged, so callers must expect null.
	 */
	private Double m_CameraNextPositionX = null;
	private Double m_CameraNextPositionY = null;
	private Double m_CameraNextPositionZ = null;
	/**
	 * -1 marks rows and columns as not yet reported; nothing guards against it, so field and panel
	 * sizes come out negative until setRows and setColumns are called.
	 */
	private int m_Rows = -1;
	private int m_Columns = -1;
	private double m_CurrentTemperature_C = -1;
	private double m_TargetTemperature_C = -1;
	/**
	 * This is the physical sensor pitch, used only by the protocol size methods divided by the
	 * protocol magnification; for example 6.5 / 10 gives 0.65, the same value as the default
	 * sample-plane pixel size.
	 */
	private double m_CCDPixelSizeX_um = 6.5;
	private double m_CCDPixelSizeY_um = 6.5;
	private double m_MinTemperature_C = -1;
	private double m_MaxTemperature_C = -1;
	private String m_CameraName = null;
	private String m_CCDName = null;
	private int m_NumberOfGainSettings = -1;
	private Vector m_GainSettingList = null;
	private int m_NumberOfSpeedSettings = -1;
	private Vector m_SpeedSettingList = null;
	private String m_CameraBrand = "Unknown";
	private String m_CameraModel = "Unknown";
	private String m_CCDChip = "Unknown";
	/**
	 * The default 65535 is not derived from the default 12 bits; only setBitsPerPixel recomputes
	 * it, so until then the two defaults disagree.
	 */
	private int m_BytesPerPixel = 2;
	private int m_BitsPerPixel = 12;
	private int m_MaxDigitalValue = 65535;

	/**
	 * This is the sample-plane pixel size behind getFieldSize, the panel sizes and contains;
	 * setting X notifies listeners through EventNotifier, while setting Y does not.
	 */
	private double m_PixelSizeX_um = 0.65;
	private double m_PixelSizeY_um = 0.65;
	private double m_LowTemp_C = -999.0;
	private double m_HighTemp_C = 99.0;
	private double m_MinExposure_sec = 1e-10;
	private double m_MaxExposure_sec = 99.0;
	private int m_MaxBinningX = 1;
	private int m_MaxBinningY = 1;
	private int m_CurrentBinning;
	private double m_CurrentExposure_sec;
	private int m_CurrentShutterRows;
	private int m_MaxCCDRows = -1;
	private int m_MaxCCDCols = -1;

	/**
	 * -1 means no bias level yet, and getBiasLevel then fills in a default on first use.
	 */
	private double m_BiasLevel = -1;
	/**
	 * Any value that is not positive means no protocol magnification, and the protocol size
	 * methods then use the current panel and pixel sizes.
	 */
	private double m_ProtocolLenMagnification = -1;
	/**
	 * The ROI is replaced by setRoiValue or by incoming ROI events; getRows and getColumns call
	 * methods on it, so it must never be null.
	 */
	private CameraRoiSettings m_RoiSettings = new CameraRoiSettings();
	private boolean m_EdgeConfocalMode;

	/**
	 * This stays null until setProtocolLenMagnification or setProtocolRoi is called; the
	 * no-argument protocol size methods then use the full sensor size instead.
	 */
	private CameraRoiSettings m_ProtocolRoi;



	public ICCamera() {
		m_CurrentBinning = 1;
		m_CurrentExposure_sec = 0.1;

		// The shutter rows come from the shared Boxer config at construction, so that config must
		// already be loaded when a camera is created.
		m_CurrentShutterRows = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows();

        // Registering here is what routes ROI changes into cameraRoiChange; without it getRows and
        // getColumns would keep the initial ROI.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CAMERAROI_PROPERTY, this);
	}

	/**
	 * No thread check is made here, and any of the three values may be null to clear that axis.
	 */
	public void setCameraNextPosition(Double m_CameraNextPositionX, Double m_CameraNextPositionY, Double m_CameraNextPositionZ) {
		this.m_CameraNextPositionX = m_CameraNextPositionX;
		this.m_CameraNextPositionY = m_CameraNextPositionY;
		this.m_CameraNextPositionZ = m_CameraNextPositionZ;
	}

	public void setCameraPosition_cc(double x, double y, double z) {
		// In high-performance mode, writes are asserted to come only from the scan response
		// thread; the check is skipped when assertions are disabled.
		if (ScanManager.getSharedInstance().isHighPerformanceProcessing()) {
			assert(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME));
		}

        this.m_CameraPositionX = x;
        this.m_CameraPositionY = y;
        this.m_CameraPositionZ = z;
	}
	/**
	 * This two-axis overload leaves Z unchanged.
	 */
	public void setCameraPosition_cc(double x, double y) {
		if (ScanManager.getSharedInstance().isHighPerformanceProcessing()) {
			assert(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME));
		}

		this.m_CameraPositionX = x;
		this.m_CameraPositionY = y;
	}

	public void setCameraPositionZ_cc(double z) {
		if (ScanManager.getSharedInstance().isHighPerformanceProcessing()) {
			assert(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME));
		}

		this.m_CameraPositionZ = z;
	}

	public double getCameraPositionX_cc() {
		// In high-performance mode, reads are asserted not to come from the thread named "Incell
		// Plate Scan"; writes have their own, stricter rule.
		if (ScanManager.getSharedInstance().isHighPerformanceProcessing()) {
			assert(!Thread.currentThread().getName().equals("Incell Plate Scan"));
		}

		return m_CameraPositionX;
	}
	public double getCameraPositionY_cc() {
		if (ScanManager.getSharedInstance().isHighPerformanceProcessing()) {
			assert(!Thread.currentThread().getName().equals("Incell Plate Scan"));
		}

		return m_CameraPositionY;
	}
	public double getCameraPositionZ_cc() {
		if (ScanManager.getSharedInstance().isHighPerformanceProcessing()) {
			assert(!Thread.currentThread().getName().equals("Incell Plate Scan"));
		}

		return m_CameraPositionZ;
	}

	public Double getCameraNextPositionX_cc() {
		return m_CameraNextPositionX;
	}

	public Double getCameraNextPositionY_cc() {
		return m_CameraNextPositionY;
	}

	public Double getCameraNextPositionZ_cc() {
		return m_CameraNextPositionZ;
	}

	public boolean isSamePosition(double x, double y, double z) {
		if (ScanManager.getSharedInstance().isHighPerformanceProcessing()) {
			assert(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME));
		}
		// This uses exact double equality, so coordinates that differ only by rounding, such as
		// 0.1 + 0.2 against 0.3, count as different positions.
		return x == m_CameraPositionX && y == m_CameraPositionY &&  z == m_CameraPositionZ;
	}

	/**
	 * @return the m_Rows
	 */
	public int getRows_FullSize() {
		return m_Rows;
	}

	public int getRows()
	{
		// With a partial ROI this returns the smaller of sensor rows and ROI rows; for example,
		// 2048 and 512 give 512, and an ROI taller than the sensor is clipped to 2048.
		return m_RoiSettings.isFullSize() ? m_Rows : Math.min(m_Rows, m_RoiSettings.getRows());
	}
	/**
	 * @param m_Rows the m_Rows to set
	 */
	public void setRows(int m_Rows) {
		this.m_Rows = m_Rows;
	}
	/**
	 * @return the m_Columns
	 */
	public int getColumns_FullSize() {
		return m_Columns;
	}

	public int getColumns()
	{
		// The same clipping as getRows is applied to columns.
		return m_RoiSettings.isFullSize() ? m_Columns : Math.min(m_Columns, m_RoiSettings.getColumns());
	}

	/**
	 * @param m_Columns the m_Columns to set
	 */
	public void setColumns(int m_Columns) {
		this.m_Columns = m_Columns;
	}

	/**
	 * Unlike getPanelWidth_um, this uses the full-size columns and ignores the ROI; for example,
	 * 0.65 * 2048 gives 1331.2.
	 */
	public double getFieldSizeX_um() {
		return m_PixelSizeX_um * m_Columns;
	}
	public double getFieldSizeY_um() {
		return m_PixelSizeY_um * m_Rows;
	}

	/**
	 * @return the m_CurrentTemperature_C
	 */
	public double getCurrentTemperature_C() {
		return m_CurrentTemperature_C;
	}
	/**
	 * @param m_CurrentTemperature_C the m_CurrentTemperature_C to set
	 */
	public void setCurrentTemperature_C(double m_CurrentTemperature_C) {
		this.m_CurrentTemperature_C = m_CurrentTemperature_C;
	}
	/**
	 * @return the m_TargetTemperature_C
	 */
	public double getTargetTemperature_C() {
		return m_TargetTemperature_C;
	}
	/**
	 * @param m_TargetTemperature_C the m_TargetTemperature_C to set
	 */
	public void setTargetTemperature_C(double m_TargetTemperature_C) {
		this.m_TargetTemperature_C = m_TargetTemperature_C;
	}
	/**
	 * @return the m_CameraBrand
	 */
	public String getCameraBrand() {
		return m_CameraBrand;
	}
	/**
	 * @param m_CameraBrand the m_CameraBrand to set
	 */
	public void setCameraBrand(String m_CameraBrand) {
		this.m_CameraBrand = m_CameraBrand;
	}
	/**
	 * @return the m_CameraModel
	 */
	public String getCameraModel() {
		return m_CameraModel;
	}
	/**
	 * @param m_CameraModel the m_CameraModel to set
	 */
	public void setCameraModel(String m_CameraModel) {
		this.m_CameraModel = m_CameraModel;
	}
	/**
	 * @return the m_CCDChip
	 */
	public String getCCDChip() {
		return m_CCDChip;
	}
	/**
	 * @param m_CCDChip the m_CCDChip to set
	 */
	public void setCCDChip(String m_CCDChip) {
		this.m_CCDChip = m_CCDChip;
	}
	/**
	 * @return the m_BytesPerPixel
	 */
	public int getBytesPerPixel() {
		return m_BytesPerPixel;
	}
	/**
	 * @param m_BytesPerPixel the m_BytesPerPixel to set
	 */
	public void setBytesPerPixel(int m_BytesPerPixel) {
		this.m_BytesPerPixel = m_BytesPerPixel;
	}
	/**
	 * @return the m_MaxDigitalValue
	 */
	public int getMaxDigitalValue() {
		return m_MaxDigitalValue;
	}
	/**
	 * @return the m_BitsPerPixel
	 */
	public int getBitsPerPixel() {
		return m_BitsPerPixel;
	}
	/**
	 * @param m_BitsPerPixel the m_BitsPerPixel to set
	 */
	public void setBitsPerPixel(int m_BitsPerPixel) {
		this.m_BitsPerPixel = m_BitsPerPixel;
		// The maximum value is 2^bits - 1; for example, 12 bits gives 4096 - 1 = 4095. Math.pow
		// returns a double, so it is rounded before the cast to int.
		this.m_MaxDigitalValue = (int) (Math.round(Math.pow(2, this.m_BitsPerPixel)) - 1);
	}
	/**
	 * @return the m_PixelSizeX_um
	 */
	public double getPixelSizeX_um() {
		return m_PixelSizeX_um;
	}
	/**
	 * @param pixelSize_um the m_PixelSizeX_um to set
	 */
	public void setPixelSizeX_um(double pixelSize_um) {
		m_PixelSizeX_um = pixelSize_um;

		// Listeners are notified after the field is stored, so they see the new value if they read
		// it back.
		EventNotifier.getInstance().notifyPixelSizeChanged(m_PixelSizeX_um);
	}

	public double getPixelSizeY_um() {
		return m_PixelSizeY_um;
	}
	/**
	 * @param pixelSize_um the m_PixelSizeY_um to set
	 */
	public void setPixelSizeY_um(double pixelSize_um) {
		m_PixelSizeY_um = pixelSize_um;
	}
	/**
	 * @return the m_LowTemp_C
	 */
	public double getLowTemperature_C() {
		return m_LowTemp_C;
	}
	/**
	 * @param m_LowTemp_C the m_LowTemp_C to set
	 */
	public void setLowTemperature_C(double m_LowTemp_C) {
		this.m_LowTemp_C = m_LowTemp_C;
	}
	/**
	 * @return the m_HighTemp_C
	 */
	public double getHighTemperature_C() {
		return m_HighTemp_C;
	}
	/**
	 * @param m_HighTemp_C the m_HighTemp_C to set
	 */
	public void setHighTemperature_C(double m_HighTemp_C) {
		this.m_HighTemp_C = m_HighTemp_C;
	}
	/**
	 * @return the m_MinExposure_sec
	 */
	public double getMinExposure_sec() {
		return m_MinExposure_sec;
	}
	/**
	 * @param m_MinExposure_sec the m_MinExposure_sec to set
	 */
	public void setMinExposure_sec(double m_MinExposure_sec) {
		this.m_MinExposure_sec = m_MinExposure_sec;
	}
	/**
	 * @return the m_MaxExposure_sec
	 */
	public double getMaxExposure_sec() {
		return m_MaxExposure_sec;
	}
	/**
	 * @param m_MaxExposure_sec the m_MaxExposure_sec to set
	 */
	public void setMaxExposure_sec(double m_MaxExposure_sec) {
		this.m_MaxExposure_sec = m_MaxExposure_sec;
	}
	/**
	 * @return the m_MaxBinningX
	 */
	public int getMaxBinningX() {
		return m_MaxBinningX;
	}
	/**
	 * @param m_MaxBinningX the m_MaxBinningX to set
	 */
	public void setMaxBinningX(int m_MaxBinningX) {
		this.m_MaxBinningX = m_MaxBinningX;
	}
	/**
	 * @return the m_MaxBinningY
	 */
	public int getMaxBinningY() {
		return m_MaxBinningY;
	}
	/**
	 * @param m_MaxBinningY the m_MaxBinningY to set
	 */
	public void setMaxBinningY(int m_MaxBinningY) {
		this.m_MaxBinningY = m_MaxBinningY;
	}
	/**
	 * @return the m_CurrentBinning
	 */
	public int getBinning() {
		return m_CurrentBinning;
	}
	/**
	 * @param m_CurrentBinning the m_CurrentBinning to set
	 */
	public void setBinning(int m_CurrentBinning) {
		this.m_CurrentBinning = m_CurrentBinning;
	}
	/**
	 * @return the m_CurrentExposure_sec
	 */
	public double getExposure_sec() {
		return m_CurrentExposure_sec;
	}
	/**
	 * @param m_CurrentExposure_sec the m_CurrentExposure_sec to set
	 */
	public void setExposure_sec(double m_CurrentExposure_sec) {
		this.m_CurrentExposure_sec = m_CurrentExposure_sec;
	}

	public boolean getEdgeConfocalMode()
	{
		return m_EdgeConfocalMode;
	}

	public void setEdgeConfocalMode(boolean isEdgeConfocalMode)
	{
		this.m_EdgeConfocalMode = isEdgeConfocalMode;
	}

	public int getShutterRows() {
		return m_CurrentShutterRows;
	}
	public void setShutterRows(int shutterRows) {
		m_CurrentShutterRows = shutterRows;
	}

	/**
	 * @return the m_MaxCCDRows
	 */
	public int getMaxCCDRows() {
		return m_MaxCCDRows;
	}
	/**
	 * @param m_MaxCCDRows the m_MaxCCDRows to set
	 */
	public void setMaxCCDRows(int m_MaxCCDRows) {
		this.m_MaxCCDRows = m_MaxCCDRows;
	}
	/**
	 * @return the m_MaxCCDCols
	 */
	public int getMaxCCDCols() {
		return m_MaxCCDCols;
	}
	/**
	 * @param m_MaxCCDCols the m_MaxCCDCols to set
	 */
	public void setMaxCCDCols(int m_MaxCCDCols) {
		this.m_MaxCCDCols = m_MaxCCDCols;
	}

	public double getPanelWidth_um()
	{
		// This width follows the ROI-clipped column count, and contains depends on it.
		return m_PixelSizeX_um * getColumns();
	}
	public double getPanelHeight_um()
	{
		return m_PixelSizeY_um * getRows();
	}

    /**
     * @return the panel width at the protocol lens magnification, or the current panel width if none is set
     */
	public double getProtocolPanelWidth_um() {
		double width = -1;
		if (m_ProtocolLenMagnification > 0) {
			// The columns come from the protocol ROI when it has a positive count; otherwise the
			// full sensor width is used, and the current ROI is ignored in both cases.
			int columns = m_ProtocolRoi != null && m_ProtocolRoi.getColumns() > 0 ? m_ProtocolRoi.getColumns() : getColumns_FullSize();
			// For example, 6.5 µm * 2048 columns / 10 gives 1331.2 µm.
			width = m_CCDPixelSizeX_um * columns / m_ProtocolLenMagnification;
		} else {
			width = getPanelWidth_um();
		}
		
		return width;
	}
	
	public double getProtocolPanelWidth_um(Double nextMagnification) {
		// A null magnification defers to the stored protocol settings.
		if (nextMagnification == null)
			return getProtocolPanelWidth_um();
		double width = -1;
		if (nextMagnification > 0) {
			// Unlike the no-argument form, this uses the current ROI-clipped columns rather than
			// the protocol ROI, and it ignores the stored protocol magnification.
			width = (m_CCDPixelSizeX_um * getColumns()) / nextMagnification;
		} else {
			// A magnification that is not positive falls back to the current panel width.
			width = getPanelWidth_um();
		}
		
		return width;
	}
	
	public double getProtocolPanelHeight_um() {
		double height = -1;
		if (m_ProtocolLenMagnification > 0) {
			// The rows follow the same choice as the width: the protocol ROI rows if positive,
			// otherwise the full sensor rows.
			int rows = m_ProtocolRoi != null && m_ProtocolRoi.getRows() > 0 ? m_ProtocolRoi.getRows() : getRows_FullSize();
			// For example, 6.5 µm * 2048 rows / 20 gives 665.6 µm.
			height = m_CCDPixelSizeY_um * rows / m_ProtocolLenMagnification;
		} else {
			height = getPanelHeight_um();
		}
		
		return height;
	}
	
	public double getProtocolPanelHeight_um(Double nextMagnification) {
		if (nextMagnification == null)
			return getProtocolPanelHeight_um();
		double height = -1;
		if (nextMagnification > 0) {
			// This uses the current ROI-clipped rows and ignores the stored protocol magnification
			// and ROI.
			height = (m_CCDPixelSizeY_um * getRows()) / nextMagnification;
		} else {
			height = getPanelHeight_um();
		}
		
		return height;
	}
	
	public double getProtocolPixelSizeX_um() {
		// For example, with magnification 20 this returns 6.5 / 20 = 0.325 µm; without a positive
		// magnification it returns the stored sample-plane size.
		return m_ProtocolLenMagnification > 0
                ? m_CCDPixelSizeX_um / m_ProtocolLenMagnification
                : m_PixelSizeX_um;
	}
	
	public double getProtocolPixelSizeY_um() {
		return m_ProtocolLenMagnification > 0
                ? m_CCDPixelSizeY_um / m_ProtocolLenMagnification
                : m_PixelSizeY_um;
	}
	
	/**
	 * @return the m_CCDPixelSizeX_um
	 */
	public double getCCDPixelSizeX_um() {
		return m_CCDPixelSizeX_um;
	}
	/**
	 * @param pixelSizeX_um the m_CCDPixelSizeX_um to set
	 */
	public void setCCDPixelSizeX_um(double pixelSizeX_um) {
		m_CCDPixelSizeX_um = pixelSizeX_um;
	}
	/**
	 * @return the m_CCDPixelSizeY_um
	 */
	public double getCCDPixelSizeY_um() {
		return m_CCDPixelSizeY_um;
	}
	/**
	 * @param pixelSizeY_um the m_CCDPixelSizeY_um to set
	 */
	public void setCCDPixelSizeY_um(double pixelSizeY_um) {
		m_CCDPixelSizeY_um = pixelSizeY_um;
	}
	/**
	 * @return the m_MinTemperature_C
	 */
	public double getMinTemperature_C() {
		return m_MinTemperature_C;
	}
	/**
	 * @param minTemperature_C the m_MinTemperature_C to set
	 */
	public void setMinTemperature_C(double minTemperature_C) {
		m_MinTemperature_C = minTemperature_C;
	}
	/**
	 * @return the m_MaxTemperature_C
	 */
	public double getMaxTemperature_C() {
		return m_MaxTemperature_C;
	}
	/**
	 * @param maxTemperature_C the m_MaxTemperature_C to set
	 */
	public void setMaxTemperature_C(double maxTemperature_C) {
		m_MaxTemperature_C = maxTemperature_C;
	}
	/**
	 * @return the m_CameraName
	 */
	public String getCameraName() {
		return m_CameraName;
	}
	/**
	 * @param cameraName the m_CameraName to set
	 */
	public void setCameraName(String cameraName) {
		m_CameraName = cameraName;
	}
	/**
	 * @return the m_CCDName
	 */
	public String getCCDName() {
		return m_CCDName;
	}
	/**
	 * @param name the m_CCDName to set
	 */
	public void setCCDName(String name) {
		m_CCDName = name;
	}
	/**
	 * @return the m_NumberOfGainSettings
	 */
	public int getNumberOfGainSettings() {
		return m_NumberOfGainSettings;
	}
	/**
	 * @param numberOfGainSettings the m_NumberOfGainSettings to set
	 */
	public void setNumberOfGainSettings(int numberOfGainSettings) {
		m_NumberOfGainSettings = numberOfGainSettings;
	}
	/**
	 * @return the m_GainSettingList
	 */
	public Vector getGainSettingList() {
		return m_GainSettingList;
	}
	/**
	 * @param gainSettingList the m_GainSettingList to set
	 */
	public void setGainSettingList(Vector gainSettingList) {
		m_GainSettingList = gainSettingList;
	}
	/**
	 * @return the m_NumberOfSpeedSettings
	 */
	public int getNumberOfSpeedSettings() {
		return m_NumberOfSpeedSettings;
	}
	/**
	 * @param numberOfSpeedSettings the m_NumberOfSpeedSettings to set
	 */
	public void setNumberOfSpeedSettings(int numberOfSpeedSettings) {
		m_NumberOfSpeedSettings = numberOfSpeedSettings;
	}
	/**
	 * @return the m_SpeedSettingList
	 */
	public Vector getSpeedSettingList() {
		return m_SpeedSettingList;
	}
	/**
	 * @param speedSettingList the m_SpeedSettingList to set
	 */
	public void setSpeedSettingList(Vector speedSettingList) {
		m_SpeedSettingList = speedSettingList;
	}

	public double getBiasLevel(int i) {
		// The default is computed once, on the first call while the stored value is negative: 228
		// when BaseApplication reports isLynx or isBearCub, otherwise 100. After that the cached
		// value is returned.
		if (m_BiasLevel < 0){
			if (BaseApplication.isLynx()) {
				m_BiasLevel = 228;
			} else if (BaseApplication.isBearCub()) {
				m_BiasLevel = 228;
			} else {
				m_BiasLevel = 100;
			}
		}
		return m_BiasLevel;
	}

	public void setBiasLevel(double biasLevel) {
		// Setting a negative value makes the next getBiasLevel compute the default again.
		m_BiasLevel = biasLevel;
	}

	public void setProtocolLenMagnification(double magnification, CameraRoiSettings protocolRoi) {
		// Both values are set together; a null ROI here makes the no-argument protocol sizes use
		// the full sensor size.
		m_ProtocolLenMagnification = magnification;
		m_ProtocolRoi = protocolRoi;
	}

	public void setProtocolRoi(CameraRoiSettings protocolRoi) {
		// This replaces only the protocol ROI and keeps the stored magnification.
		m_ProtocolRoi = protocolRoi;
	}

	public CameraRoiSettings getRoiValue()
	{
		return m_RoiSettings;
	}

	public void setRoiValue(CameraRoiSettings value)
	{
		// The value must not be null, because getRows and getColumns call methods on it.
		m_RoiSettings = value;
	}

	public boolean contains(double x, double y){
		double panelWidth = getPanelWidth_um();
		double panelHeight = getPanelHeight_um();
		
		boolean contains = false;
	
		// The rectangle is centred on the current position and sized by the ROI-clipped panel; for
		// example, centre (0, 0) and width 1331.2 give x from -665.6 to 665.6. The fields are read
		// directly, so no thread assertion runs here.
		double left = m_CameraPositionX - panelWidth / 2, right = m_CameraPositionX + panelWidth / 2, bottom = m_CameraPositionY - panelHeight / 2, top = m_CameraPositionY + panelHeight / 2;
		// The bounds are inclusive, so a point exactly on an edge counts as contained.
		if (x >=  left && x <= right && y >= bottom && y <= top){
			contains = true;
		}

		return contains;
	}

	public void showInfo()
	{
		System.out.println("\n---------------- Camera Info ----------------------");
		// The rows and columns printed here are ROI-clipped, not full size.
		System.out.println(" m_Rows                     = " + getRows());
		System.out.println(" m_Columns                  = " + getColumns());
		System.out.println(" m_CurrentTemperature       = " + m_CurrentTemperature_C);
		System.out.println(" m_TargetTemperature        = " + m_TargetTemperature_C);
		System.out.println(" m_CameraBrand              = " + m_CameraBrand);
		System.out.println(" m_CameraModel              = " + m_CameraModel);
		System.out.println(" m_CCDChip                  = " + m_CCDChip);
		System.out.println(" m_BytesPerPixel            = " + m_BytesPerPixel);
		System.out.println(" m_BitsPerPixel             = " + m_BitsPerPixel);
		System.out.println(" m_PixelSizeX_um            = " + m_PixelSizeX_um);
		System.out.println(" m_PixelSizeY_um            = " + m_PixelSizeY_um);
		System.out.println(" m_LowTemp                  = " + m_LowTemp_C);
		System.out.println(" m_HighTemp                 = " + m_HighTemp_C);
		System.out.println(" m_MinExposure_sec          = " + m_MinExposure_sec);
		System.out.println(" m_MaxExposure_sec          = " + m_MaxExposure_sec);
		System.out.println(" m_MaxBinningX              = " + m_MaxBinningX);
		System.out.println(" m_MaxBinningY              = " + m_MaxBinningY);
		System.out.println(" m_MaxCCDRows               = " + m_MaxCCDRows);
		System.out.println(" m_MaxCCDCols               = " + m_MaxCCDCols);
		System.out.println(" m_CCDPixelSizeX_um         = " + m_CCDPixelSizeX_um);
		System.out.println(" m_CCDPixelSizeY_um         = " + m_CCDPixelSizeY_um);
		System.out.println(" m_MinTemperature_C         = " + m_MinTemperature_C);
		System.out.println(" m_MaxTemperature_C         = " + m_MaxTemperature_C);
		System.out.println(" m_CameraName               = " + m_CameraName);
		System.out.println(" m_BiasLevel                = " + m_BiasLevel);
		System.out.println(" m_CCDName                  = " + m_CCDName);
		System.out.println(" m_NumberOfGainSettings     = " + m_NumberOfGainSettings);
		System.out.println(" m_ProtocolLenMagnification = " + m_ProtocolLenMagnification);
		if (m_GainSettingList != null) {
			for (int i = 0; i < m_GainSettingList.size(); ++i) {
				System.out.println(m_GainSettingList.elementAt(i));
			}
		}
		System.out.println(" m_NumberOfSpeedSettings = " + m_NumberOfSpeedSettings);
		if (m_SpeedSettingList != null) {
			for (int i = 0; i < m_SpeedSettingList.size(); ++i) {
				System.out.println(m_SpeedSettingList.elementAt(i));
			}
		}
		// The position is read through the getters, so their thread assertion applies in
		// high-performance mode.
		System.out.println(" CurrentPosition (x, y, z) = (" + getCameraPositionX_cc() + ", " + getCameraPositionY_cc() + ", " + getCameraPositionZ_cc() + ")");
	}

    @Override
    public void cameraRoiChange(CameraRoiEvent e) {
	    // The event's ROI object is stored as is, and getRows, getColumns and the panel sizes
	    // follow it from then on.
	    setRoiValue(e.getRoi());
    }
}
