package com.api.image.formats.zeiss;

/**
 * Contains the illumination channel data of the image.
 */
public class ZeissIlluminationChannel {
    /** name of illumination channel */
    private String m_Name;

    /** accept status of illumination channel */
    private int m_Accept;

    /** power of illumination channel */
    private double m_Power;

    /** wavelength of illumination channel */
    private double m_Wavelength;

    /**
     * Creates an object of this class.
     */
    public ZeissIlluminationChannel() {
    }

    /**
     * Sets name of illumination channel.
     * 
     * @param name name for illumination channel
     */
    public void setName(String name) {
        // The value is stored as given. Null is accepted.
        m_Name = name;
    }

    /**
     * Gets name of illumination channel.
     * 
     * @return read name for illumination channel
     */
    public String getName() {
        // This is null until a name has been set.
        return m_Name;
    }

    /**
     * Sets power value of illumination channel.
     * 
     * @param power power value for illumination channel
     */
    public void setPower(double power) {
        // The value is stored as given, with no range check.
        m_Power = power;
    }

    /**
     * Gets power value of illumination channel.
     * 
     * @return power the read power of channel
     */
    public double getPower() {
        // This is 0.0 until a power has been set.
        return m_Power;
    }

    /**
     * Sets wavelength of illumination channel.
     * 
     * @param wavelength wavelength for illumination channel
     */
    public void setWavelength(double wavelength) {
        // The value is stored as given. Zero and negative values are kept.
        m_Wavelength = wavelength;
    }

    /**
     * Gets wavelength of illumination channel.
     * 
     * @return read wavelength for illumination channel
     */
    public double getWavelength() {
        // This is 0.0 until a wavelength has been set.
        return m_Wavelength;
    }

    /**
     * Sets accepted value of illumination channel.
     * 
     * @param accept the accepted value for illumination channel
     */
    public void setAccept(int accept) {
        // The value is an int status and is stored without validation.
        m_Accept = accept;
    }

    /**
     * Gets accepted status of channel.
     * 
     * @return read accepted status for illumination channel
     */
    public int getAccept() {
        // This is 0 until an accept status has been set.
        return m_Accept;
    }
}
