package com.api.image.formats.zeiss;

/**
 * Contains the detection channel data.
 */
public class ZeissDetectionChannel {
    /** name of detection channel's detector */
    private String m_DetectorName;

    /** name of detection channel's amplifier */
    private String m_AmplifierName;

    /** name of detection channel's pinhole */
    private String m_PinholeName;

    /** name of detection channel's beam splitter filter */
    private String m_FilterSetName;

    /** name of detection channel's filter */
    private String m_FilterName;

    /** name of detection channel's integrator */
    private String m_IntegratorName;

    /** name of detection channel */
    private String m_Name;

    /** gain of detection channel's detector */
    private double m_DetectorGain;

    /** gain of detection channel's amplifier */
    private double m_AmplifierGain;

    /** offset of detection channel's amplifier */
    private double m_AmplifierOffset;

    /** diameter of detection channel's pinhole */
    private double m_PinholeDiameter;

    /** entry state of detection channel */
    private int m_EntryAcquire;

    /**
     * Creates an object of this class.
     */
    public ZeissDetectionChannel() {
    }

    /**
     * Sets gain value of current detection channel's detector.
     * 
     * @param detectorGain detector gain for detection channel
     */
    public void setDetectorGain(double detectorGain) {
        // The value is stored as given. Negative values and NaN are not rejected.
        m_DetectorGain = detectorGain;
    }

    /**
     * Gets gain value of current detection channel's detector.
     * 
     * @return read detector gain for detection channel
     */
    public double getDetectorGain() {
        // This is 0.0 until a detector gain has been set.
        return m_DetectorGain;
    }

    /**
     * Sets gain value of current detection channel's amplifier.
     * 
     * @param amplifierGain amplifier gain for detection channel
     */
    public void setAmplifierGain(double amplifierGain) {
        // The value is stored as given, with no range check.
        m_AmplifierGain = amplifierGain;
    }

    /**
     * Gets gain value of current detection channel's amplifier.
     * 
     * @return read amplifier gain for detection channel
     */
    public double getAmplifierGain() {
        // This is 0.0 until an amplifier gain has been set.
        return m_AmplifierGain;
    }

    /**
     * Sets offset value of current detection channel's amplifier.
     * 
     * @param amplifierOffset amplifier offset for detection channel
     */
    public void setAmplifierOffset(double amplifierOffset) {
        // The value is stored as given. Negative offsets are kept.
        m_AmplifierOffset = amplifierOffset;
    }

    /**
     * Gets offset value of current detection channel's amplifier.
     * 
     * @return read amplifier offset for detection channel
     */
    public double getAmplifierOffset() {
        // This is 0.0 until an amplifier offset has been set.
        return m_AmplifierOffset;
    }

    /**
     * Sets diameter value of current detection channel's pinhole.
     * 
     * @param pinholeDiameter pinhole diameter for detection channel
     */
    public void setPinholeDiameter(double pinholeDiameter) {
        // The value is stored as given. Zero and negative diameters are not rejected.
        m_PinholeDiameter = pinholeDiameter;
    }

    /**
     * Gets diameter value of current detection channel's pinhole.
     * 
     * @return read pinhole diameter for detection channel
     */
    public double getPinholeDiameter() {
        // This is 0.0 until a pinhole diameter has been set.
        return m_PinholeDiameter;
    }

    /**
     * Sets entry state of the detection channel.
     * 
     * @param entryAcquire entry acquire for detection channel
     */
    public void setEntryAcquire(int entryAcquire) {
        // The value is stored as an int and is not checked against any set of states.
        m_EntryAcquire = entryAcquire;
    }

    /**
     * Gets entry state of the detection channel.
     * 
     * @return read entry acquire for detection channel
     */
    public int getEntryAcquire() {
        // This is 0 until an entry state has been set.
        return m_EntryAcquire;
    }

    /**
     * Sets detection channel detector name.
     * 
     * @param detectorName detector name for detection channel
     */
    public void setDetectorName(String detectorName) {
        // The value is stored as given. Null is accepted.
        m_DetectorName = detectorName;
    }

    /**
     * Gets detection channel detector name.
     * 
     * @return read detector name for detection channel
     */
    public String getDetectorName() {
        // This is null until a detector name has been set.
        return m_DetectorName;
    }

    /**
     * Sets detection channel amplifier name.
     * 
     * @param amplifierName amplifier name for detection channel
     */
    public void setAmplifierName(String amplifierName) {
        // The value is stored as given. Null is accepted.
        m_AmplifierName = amplifierName;
    }

    /**
     * Gets detection channel amplifier name.
     * 
     * @return read amplifier name for detection channel
     */
    public String getAmplifierName() {
        // This is null until an amplifier name has been set.
        return m_AmplifierName;
    }

    /**
     * Sets detection channel pinhole name.
     * 
     * @param pinholeName pinhole name for detection channel
     */
    public void setPinholeName(String pinholeName) {
        // The value is stored as given. Null is accepted.
        m_PinholeName = pinholeName;
    }

    /**
     * Gets detection channel pinhole name.
     * 
     * @return read pinhole name for detection channel
     */
    public String getPinholeName() {
        // This is null until a pinhole name has been set.
        return m_PinholeName;
    }

    /**
     * Sets detection channel beam splitter filter set name.
     * 
     * @param filterSetName filter set name for detection channel
     */
    public void setFilterSetName(String filterSetName) {
        // The value is stored as given. Null is accepted.
        m_FilterSetName = filterSetName;
    }

    /**
     * Gets detection channel beam splitter filter set name.
     * 
     * @return read filter set name for detection channel
     */
    public String getFilterSetName() {
        // This is null until a filter set name has been set.
        return m_FilterSetName;
    }

    /**
     * Sets detection channel filter name.
     * 
     * @param filterName filter name for detection channel
     */
    public void setFilterName(String filterName) {
        // The value is stored as given. Null is accepted.
        m_FilterName = filterName;
    }

    /**
     * Gets detection channel filter name.
     * 
     * @return read filter name for detection channel
     */
    public String getFilterName() {
        // This is null until a filter name has been set.
        return m_FilterName;
    }

    /**
     * Sets detection channel integrator name.
     * 
     * @param integratorName integrator name for detection channel
     */
    public void setIntegratorName(String integratorName) {
        // The value is stored as given. Null is accepted.
        m_IntegratorName = integratorName;
    }

    /**
     * Gets detection channel integrator name.
     * 
     * @return read integrator name for detection channel
     */
    public String getIntegratorName() {
        // This is null until an integrator name has been set.
        return m_IntegratorName;
    }

    /**
     * Sets detection channel name.
     * 
     * @param name name for detection channel
     */
    public void setName(String name) {
        // The value is stored as given. Null is accepted.
        m_Name = name;
    }

    /**
     * Gets detection channel name.
     * 
     * @return read name for detection channel
     */
    public String getName() {
        // This is null until a name has been set.
        return m_Name;
    }
}
