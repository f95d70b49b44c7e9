/*
 * Holds camera settings for an acquisition protocol: binning, region of interest, gain, bias,
 * sensor grid size, name, version and flat-field flags. Most setters compare the old and new value
 * and record a change code only on a difference, and setBinning and setRoiValue also notify
 * listeners through the EventNotifier singleton. The region of interest decides whether the
 * adjusted row and column counts come from the roi or from rows and cols. Those counts, the
 * scanner's CCD pixel size and the objective's magnification give the panel size in micrometres.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.icsconnector.hardware.ICScanner;

public class Camera extends ProtocolMember implements IProtocolParameter {

    /**
     * Public, so code can change it directly without a change code; setVersion is the path that
     * records one.
     */
    public String version;
    private String description;
    private int binning;
    private CameraRoiSettings roi;
    private double gain;
    private double bias;
    private int cols;
    private int rows;
    private String name;
    private boolean use_ffc;
    private boolean apply_ffc;

    public Camera( AcquisitionProtocol protocol ) {
        super( protocol );
        
        // Defaults: binning 1, a full-size roi, gain 1.0, bias 100.0, a 1 by 1 grid and both
        // flat-field flags off; description and name start null.
        version = "1.0";
        binning = 1;
        roi = new CameraRoiSettings();
        gain = 1.0;
        bias = 100.0;
        cols = 1;
        rows = 1;
        use_ffc = false;
        apply_ffc = false;
    }
    
    public Object clone() {
        Camera newValue;
        try {
            newValue = (Camera)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        newValue.version = this.version != null ? new String(this.version) : null;
        newValue.description = this.description != null ? new String(this.description) : null;
        newValue.binning = this.binning;
        // Builds a fresh roi from its rows and columns, so changing the clone's roi through
        // setRowsColumns does not affect this camera.
        newValue.roi = this.roi != null ? new CameraRoiSettings(this.roi.getRows(), this.roi.getColumns()) : null;
        newValue.gain = this.gain;
        newValue.bias = this.bias;
        newValue.name = this.name != null ? new String(this.name) : null;
        newValue.use_ffc = this.use_ffc;
        newValue.apply_ffc = this.apply_ffc;
        newValue.rows = this.rows;
        newValue.cols = this.cols;         
        return newValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description) {
        if ( (this.description == null && description != null) ||
                (this.description != null && !this.description.equals(description)) ) {
            this.description = description;
            this.addChangeCode("description");
        }
    }

    public void setBinningValue( int value) {
        // Clamps to at least 1, so 0 or -3 become 1. Unlike setBinning it fires no binning event
        // and records the change code with no section name.
        int _value = value < 1 ? 1 : value;
        if ( this.binning != _value) {
            this.binning = _value;
            this.addChangeCode("binning");
        }
    }

    public int getBinningValue () {
        return binning;
    }
    
    public int getBinning() {
        return binning;
    }

    public void setBinning( int value) {
        // No clamping here; listeners get the new binning value before the change code is added.
        if ( this.binning != value) {
            this.binning = value;
            EventNotifier.getInstance().notifyBinningChanged(m_Protocol, this.binning);
            this.addChangeCode("binning", "Channel Settings");
        }
    }

    public CameraRoiSettings getRoiValue() {
        return roi;
    }

    public void setRoiValue( CameraRoiSettings roi) {
        // Compares references, not contents, so passing a distinct roi with the same rows and
        // columns still fires the roi event and records a change.
        if ( this.roi != roi) {
            this.roi = roi;
            EventNotifier.getInstance().notifyRoiChanged(m_Protocol, this.roi);
            this.addChangeCode("roi", "Channel Settings");
        }
    }


    public double getGain() {
        return gain;
    }

    public void setGain( double gain) {
        // Exact double comparison; a NaN gain never equals itself, so setting NaN again records
        // another change.
        if ( this.gain != gain) {
            this.gain = gain;
            this.addChangeCode("gain");
        }
    }
    
    public int getCols() {
        return cols;
    }
    
    public int getAdjustedCols() {
        // Requires a non-null roi. Example: cols 2048 with a 512 by 512 roi returns 512; with the
        // default full-size roi it returns 2048.
        return roi.isFullSize() ? cols : roi.getColumns() ;
    }

    
    public void setCols(int cols) {
        if ( this.cols != cols) {
            this.cols = cols;
            this.addChangeCode("cols");
        }
    }

    public int getRows() {
        return rows;
    }
    
    public int getAdjustedRows() {
        return roi.isFullSize() ? rows : roi.getRows();
    }

    public void setRows(int rows) {
        if ( this.rows != rows) {
            this.rows = rows;
            this.addChangeCode("rows");
        }
    }


    public String getName() {
        return name;
    }

    public void setName( String name) {
        if ( (this.name == null && name != null) ||
                (this.name != null && !this.name.equals(name)) ) {
            this.name = name;
            this.addChangeCode("name");
        }
    }

    public boolean isUse_ffc() {
        return use_ffc;
    }

    public void setUse_ffc( boolean use_ffc) {
        if ( this.use_ffc != use_ffc) {
            this.use_ffc = use_ffc;
            this.addChangeCode("use_ffc");
        }
    }

    public boolean isApply_ffc() {
        return apply_ffc;
    }

    public void setApply_ffc( boolean apply_ffc) {
        if ( this.apply_ffc != apply_ffc) {
            this.apply_ffc = apply_ffc;
            this.addChangeCode("apply_ffc");
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion( String version) {
        if ( (this.version == null && version != null) ||
                (this.version != null && !this.version.equals(version)) ) {
            this.version = version;
            this.addChangeCode("version");
        }
    }

    public double getBias() {
        return bias;
    }

    public void setBias(double bias) {
        // Assigns directly, with no comparison and no change code.
        this.bias = bias;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (apply_ffc ? 1231 : 1237);
        long temp;
        // The int values are widened to double and hashed by their bit pattern; equal ints always
        // give equal bits, so equal cameras still hash alike.
        temp = Double.doubleToLongBits(binning);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(gain);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bias);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(cols);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rows);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (use_ffc ? 1231 : 1237);
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Camera other = (Camera) obj;
        if (apply_ffc != other.apply_ffc)
            return false;
        if (use_ffc != other.use_ffc)
            return false;
        // Compares roi through CameraRoiSettings.equals, that is by rows and columns.
        if ( binning != other.binning )
            return false;
        if (roi == null) {
            if (other.roi != null)
                return false;
        } else if (!roi.equals(other.roi))
            return false;

        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if ( gain != other.gain )
            return false;
        if ( bias != other.bias )
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if ( cols != other.cols )
            return false;
        if ( rows != other.rows )
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }
    
    public double getProtocolPanelHeight_um() {
        // Reciprocal of the objective magnification; the protocol must have objective lens info
        // set, and a zero magnification yields infinity.
        double objMag = 1.0 / m_Protocol.getObjectiveLensInfo().getMagnification();
        // Height is CCD pixel height times 1/magnification times adjusted rows; for example 6.5 um
        // pixels, 20x and 1024 rows give 6.5/20*1024 = 332.8 um.
        return ICScanner.getSharedInstance().getCamera().getCCDPixelSizeY_um() * objMag * getAdjustedRows();
    }
    
    public double getProtocolPanelWidth_um() {
        double objMag = 1.0 / m_Protocol.getObjectiveLensInfo().getMagnification();
        // Same formula across the sensor, using the X pixel size and the adjusted columns.
        return ICScanner.getSharedInstance().getCamera().getCCDPixelSizeX_um() * objMag * getAdjustedCols();
    }


}
