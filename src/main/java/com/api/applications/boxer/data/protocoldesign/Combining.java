/*
 * Holds image-combining settings for a protocol: plane count, adjust, bright-background and auto
 * flags, a data weight percent, a start position and a version string. It also owns a
 * PhaseContrastDIC object and exposes its phase-contrast and DIC parameters through delegating
 * getters and setters. These convert between double or int here and float or boolean there. Its
 * own setters record a change code only when a value differs, while the delegating setters record
 * none in this class. clone, equals and hashCode cover the own fields and the phase image.
 */
package com.api.applications.boxer.data.protocoldesign;

public class Combining extends ProtocolMember implements IProtocolParameter {

    
    /**
     * Default version written into each new instance by _init.
     */
    public static final String VERSION = "1.0";
    private String version;
    private int planes;
    private boolean adjust;
    private boolean bright_background;
    private boolean auto;
    private int data_weight_percent;
    private String start_at;
    /**
     * Target of every delegating accessor below, which all dereference it, so it must be non-null
     * when they run.
     */
    private PhaseContrastDIC m_PhaseImage;
    
    
    public Combining( AcquisitionProtocol protocol ) {
        super( protocol );
        // Called once the parent constructor has run; start_at is not set in _init and stays null.
        _init();
    }

    private void _init() {
        // Makes a distinct String equal to VERSION; setVersion can replace it later.
        version = new String(VERSION);
        planes = 0;
        adjust = false;
        bright_background = false;
        auto = false;
        data_weight_percent = 0;
        // The phase image is built with the owner from getProtocolMemberOwner, not with the
        // protocol argument directly.
        this.m_PhaseImage = new PhaseContrastDIC( this.getProtocolMemberOwner() );
    }

    public Object clone() {
        Combining newValue;
        try {
            newValue = (Combining)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        
        newValue.version = this.version != null ? new String(this.version) : null;
        newValue.planes = this.planes;
        newValue.adjust = this.adjust;
        newValue.bright_background = this.bright_background;
        newValue.auto = this.auto;
        newValue.data_weight_percent = this.data_weight_percent;
        newValue.start_at = this.start_at != null ? new String(this.start_at) : null;
        
        // Takes its own PhaseContrastDIC through that class's clone instead of sharing the
        // reference with this instance.
        newValue.m_PhaseImage = this.m_PhaseImage != null ? (PhaseContrastDIC)this.m_PhaseImage.clone() : null;
                
        return newValue;
    }
    
    public PhaseContrastDIC getPhaseImage() {
        return this.m_PhaseImage;
    }

    public void setPhaseImage( PhaseContrastDIC value) {
        // Compares with PhaseContrastDIC.equals, so an equal but distinct object records nothing.
        // Null is accepted, after which the delegating accessors throw NullPointerException.
        if ( (this.m_PhaseImage == null && value != null) ||
                (this.m_PhaseImage != null && !this.m_PhaseImage.equals(value)) ) {
            this.m_PhaseImage = value;
            this.addChangeCode("m_PhaseImage");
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


    public int getPlanes() {
        return planes;
    }

    public void setPlanes( int planes) {
        // Setting the current plane count again adds no change code, as with the other own
        // setters.
        if ( this.planes != planes) {
            this.planes = planes;
            this.addChangeCode("planes");
        }
    }

    public boolean isAdjust() {
        return adjust;
    }

    public void setAdjust( boolean adjust) {
        if ( this.adjust != adjust) {
            this.adjust = adjust;
            this.addChangeCode("adjust");
        }
    }


    public boolean isBright_background() {
        return bright_background;
    }

    public void setBright_background( boolean bright_background) {
        if ( this.bright_background != bright_background) {
            this.bright_background = bright_background;
            this.addChangeCode("bright_background");
        }
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto( boolean auto) {
        if ( this.auto != auto) {
            this.auto = auto;
            this.addChangeCode("auto");
        }
    }

    public int getData_weight_percent() {
        return data_weight_percent;
    }

    public void setData_weight_percent( int data_weight_percent) {
        if ( this.data_weight_percent != data_weight_percent) {
            this.data_weight_percent = data_weight_percent;
            this.addChangeCode("data_weight_percent");
        }
    }

    /**
     * Reads through to the phase image; this class has no step size field of its own.
     */
    public  double getStep_size() {
        return m_PhaseImage.getDefocusStepSize();
    }


    public void setStep_size( double value ) {
        // Narrows to float, so 0.1 is stored as about 0.100000001, and getStep_size returns that
        // widened value rather than 0.1.
        m_PhaseImage.setDefocusStepSize((float)value);
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at( String start_at) {
        if ( (this.start_at == null && start_at != null) ||
                (this.start_at != null && !this.start_at.equals(start_at)) ) {
            this.start_at = start_at;
            this.addChangeCode("start_at");
        }
    }

    public void setPhase_contrast_high_pass_filter( double phase_contrast_high_pass_filter ) {
        m_PhaseImage.setHighPassFilter((float)phase_contrast_high_pass_filter );
    }

    public double getPhase_contrast_high_pass_filter() {
        return m_PhaseImage.getHighPassFilter();
    }

    public void setPhase_contrast_invert_phase_out( int phase_constrast_invert_phase_out ) {
        // Only 1 maps to true; any other int, such as 2 or -1, maps to false and later reads back
        // as 0.
        m_PhaseImage.setInvertPhase(phase_constrast_invert_phase_out == 1 ? true : false );
    }

    public int getPhase_contrast_invert_phase_out() {
        // Converts the boolean back to the 1 or 0 form the setter accepts.
        return m_PhaseImage.getInvertPhase() ? 1 : 0;
    }

    public void setPhase_contrast_illumination_type( int phase_contrast_illumination_type ) {
        // Passes the int through unchanged, with no range check in this class.
        m_PhaseImage.setIlluminationType(phase_contrast_illumination_type );
    }

    public int getPhase_contrast_illumination_type() {
        return m_PhaseImage.getIlluminationType();
    }

    public void setDic_contrast_angle( double dic_contrast_angle ) {
        // Passes the angle through as a float with no unit conversion; the getter widens it back
        // to double.
        m_PhaseImage.setDICContrastAngleRadians((float)dic_contrast_angle );
    }

    public double getDic_contrast_angle() {
        return m_PhaseImage.getDICContrastAngleRadians();
    }

    public void setDic_modulation_mode( int dic_modulation_mode ) {
        m_PhaseImage.setDICModulationMode(dic_modulation_mode );
    }

    public int getDic_modulation_mode() {
        return m_PhaseImage.getDICModulationMode();
    }

    public void setDic_absorption( double dic_absorption ) {
        m_PhaseImage.setDICAbsorptionFactor((float)dic_absorption);
    }

    public double getDic_absorption() {
        return m_PhaseImage.getDICAbsorptionFactor();
    }

    public void setDic_combiner_prism( double radians ) {
        m_PhaseImage.setDICPrismMotionRadians((float)radians);
    }

    public double getDic_combiner_prism() {
        return m_PhaseImage.getDICPrismMotionRadians();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (adjust ? 1231 : 1237);
        result = prime * result + (auto ? 1231 : 1237);
        result = prime * result + (bright_background ? 1231 : 1237);
        result = prime * result + data_weight_percent;
        // Folds in PhaseContrastDIC.hashCode, paired with the PhaseContrastDIC.equals check in
        // equals; a null phase image contributes 0.
        result = prime * result + ((m_PhaseImage == null) ? 0 : m_PhaseImage.hashCode());
        result = prime * result + planes;
        result = prime * result + ((start_at == null) ? 0 : start_at.hashCode());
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
        Combining other = (Combining) obj;
        if (adjust != other.adjust)
            return false;
        if (auto != other.auto)
            return false;
        if (bright_background != other.bright_background)
            return false;
        if (data_weight_percent != other.data_weight_percent)
            return false;
        if (m_PhaseImage == null) {
            if (other.m_PhaseImage != null)
                return false;
        } else if (!m_PhaseImage.equals(other.m_PhaseImage))
            return false;
        if (planes != other.planes)
            return false;
        if (start_at == null) {
            if (other.start_at != null)
                return false;
        } else if (!start_at.equals(other.start_at))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }
    

}
