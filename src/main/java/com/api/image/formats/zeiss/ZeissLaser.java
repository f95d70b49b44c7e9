package com.api.image.formats.zeiss;

/**
 * Contains the laser data of the image.
 */
public class ZeissLaser {
    /** laser name */
    private String m_Name;

    /** status of laser */
    private int m_LaserAcquire;

    /** power of laser */
    private double m_LaserPower;

    /**
     * Creates an object of this class.
     */
    public ZeissLaser() {
    }

    /**
     * Sets name of laser channel.
     * 
     * @param name laser channel name
     */
    public void setName(String name) {
        // The value is stored as given. Null is accepted.
        m_Name = name;
    }

    /**
     * Gets name of laser channel.
     * 
     * @return read name of laser channel
     */
    public String getName() {
        // This is null until a name has been set.
        return m_Name;
    }

    /**
     * Sets status of laser channel.
     * 
     * @param laserAcquire sampling state of laser
     */
    public void setLaserAcquire(int laserAcquire) {
        // The value is stored as an int and is not checked.
        m_LaserAcquire = laserAcquire;
    }

    /**
     * Gets the status of the laser channel.
     * 
     * @return the read status of laser channel
     */
    public int getLaserAcquire() {
        // This is 0 until a status has been set.
        return m_LaserAcquire;
    }

    /**
     * Sets power value of laser channel.
     * 
     * @param laserPower power value of laser
     */
    public void setLaserPower(double laserPower) {
        // The value is stored as given, with no range check.
        m_LaserPower = laserPower;
    }

    /**
     * Gets power value of laser channel.
     * 
     * @return read power value of laser channel
     */
    public double getLaserPower() {
        // This is 0.0 until a power has been set.
        return m_LaserPower;
    }
}
