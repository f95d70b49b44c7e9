package com.api.image.formats.zeiss;

/**
 * Data channel for Zeiss image.
 */
public class ZeissDataChannel {
    /** name of data channel */
    private String m_Name;

    /** color of pixel data */
    private int m_Color;

    /** sample type of pixel data */
    private int m_SampleType;

    /** bits per sample */
    private int m_BitsPerSample;

    /** ratio type */
    private int m_RatioType;

    /** first track for ratio calculation */
    private int m_RatioTrack1;

    /** second track for ratio calculation */
    private int m_RatioTrack2;

    /** 1st constant value for ratio calculation */
    private double m_RatioConstant1;

    /** 2nd constant value for ratio calculation */
    private double m_RatioConstant2;

    /** 3rd constant value for ratio calculation */
    private double m_RatioConstant3;

    /** 4th constant value for ratio calculation */
    private double m_RatioConstant4;

    /**
     * Creates an object of this class.
     */
    public ZeissDataChannel() {
    }

    /**
     * Sets the name of data channel.
     * 
     * @param name name of data channel
     */
    public void setName(String name) {
        // The value is stored as given. Null is accepted.
        m_Name = name;
    }

    /**
     * Gets the name of data channel.
     * 
     * @return read name of data channel
     */
    public String getName() {
        // This is null until a name has been set.
        return m_Name;
    }

    /**
     * Sets the color for the data channel.
     * 
     * @param color color used for channel
     */
    public void setColor(int color) {
        // The value is stored as an int and is not checked.
        m_Color = color;
    }

    /**
     * Gets the color for the data channel.
     * 
     * @return color the read color for channel
     */
    public int getColor() {
        // This is 0 until a color has been set.
        return m_Color;
    }

    /**
     * Sets sample type for the data channel.
     * 
     * @param sampleType holds sample format for data channel
     */
    public void setSampleType(int sampleType) {
        // The value is stored as given, with no check against known types.
        m_SampleType = sampleType;
    }

    /**
     * Gets sample type for the data channel.
     * 
     * @return read sample type for data channel
     */
    public int getSampleType() {
        // This is 0 until a sample type has been set.
        return m_SampleType;
    }

    /**
     * Sets bits per sample for the data channel.
     * 
     * @param bitsPerSample bits per sample of image data
     */
    public void setBitsPerSample(int bitsPerSample) {
        // The value is stored as given, with no range check.
        m_BitsPerSample = bitsPerSample;
    }

    /**
     * Gets bits per sample for the data channel.
     * 
     * @return bits per sample read for the data channel
     */
    public int getBitsPerSample() {
        // This is 0 until a value has been set.
        return m_BitsPerSample;
    }

    /**
     * Sets ratio type value for the data channel.
     * 
     * @param ratioType used for calculating the ratio
     */
    public void setRatioType(int ratioType) {
        // The value is stored as given and is not validated.
        m_RatioType = ratioType;
    }

    /**
     * Gets ratio type value for the data channel.
     * 
     * @return ratioType read value used for calculating ratio
     */
    public int getRatioType() {
        // This is 0 until a ratio type has been set.
        return m_RatioType;
    }

    /**
     * Sets ratio track 1 for the data channel.
     * 
     * @param ratioTrack1 holds track 1 for ratio
     */
    public void setRatioTrack1(int ratioTrack1) {
        // The value is stored as given. It is not checked against any existing track.
        m_RatioTrack1 = ratioTrack1;
    }

    /**
     * Gets ratio track 1 for the data channel.
     * 
     * @return read ratio track 1
     */
    public int getRatioTrack1() {
        // This is 0 until track 1 has been set.
        return m_RatioTrack1;
    }

    /**
     * Sets ratio track 2 for the data channel.
     * 
     * @param ratioTrack2 holds track 2 for ratio
     */
    public void setRatioTrack2(int ratioTrack2) {
        // The value is stored as given. It is not checked against any existing track.
        m_RatioTrack2 = ratioTrack2;
    }

    /**
     * Gets ratio track 2 for the data channel.
     * 
     * @return read ratio track 2
     */
    public int getRatioTrack2() {
        // This is 0 until track 2 has been set.
        return m_RatioTrack2;
    }

    /**
     * Sets ratio constant 1 for the data channel.
     * 
     * @param ratioConstant1 used for calculating ratio
     */
    public void setRatioConstant1(double ratioConstant1) {
        // The value is stored as given. NaN and infinity are kept.
        m_RatioConstant1 = ratioConstant1;
    }

    /**
     * Gets ratio constant 1 for the data channel.
     * 
     * @return read ratio constant
     */
    public double getRatioConstant1() {
        // This is 0.0 until constant 1 has been set.
        return m_RatioConstant1;
    }

    /**
     * Sets ratio constant 2 for the data channel.
     * 
     * @param ratioConstant2 used for calculating ratio
     */
    public void setRatioConstant2(double ratioConstant2) {
        // The value is stored as given. NaN and infinity are kept.
        m_RatioConstant2 = ratioConstant2;
    }

    /**
     * Gets ratio constant 2 for the data channel.
     * 
     * @return read ratio constant 2
     */
    public double getRatioConstant2() {
        // This is 0.0 until constant 2 has been set.
        return m_RatioConstant2;
    }

    /**
     * Sets ratio constant 3 for the data channel.
     * 
     * @param ratioConstant3 used for calculating ratio
     */
    public void setRatioConstant3(double ratioConstant3) {
        // The value is stored as given. NaN and infinity are kept.
        m_RatioConstant3 = ratioConstant3;
    }

    /**
     * Gets ratio constant 3 for the data channel.
     * 
     * @return read ratio constant
     */
    public double getRatioConstant3() {
        // This is 0.0 until constant 3 has been set.
        return m_RatioConstant3;
    }

    /**
     * Sets ratio constant 4 for the data channel.
     * 
     * @param ratioConstant4 used for calculating ratio
     */
    public void setRatioConstant4(double ratioConstant4) {
        // The value is stored as given. NaN and infinity are kept.
        m_RatioConstant4 = ratioConstant4;
    }

    /**
     * Gets ratio constant 4 for the data channel.
     * 
     * @return read ratio constant
     */
    public double getRatioConstant4() {
        // This is 0.0 until constant 4 has been set.
        return m_RatioConstant4;
    }
}
