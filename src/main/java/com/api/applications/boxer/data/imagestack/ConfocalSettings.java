/*
 * Holds three confocal values, aperture rows, laser power fraction and aperture, which Image
 * carries per image; the no-arg constructor leaves all three at zero for the setters to fill.
 */
package com.api.applications.boxer.data.imagestack;

public class ConfocalSettings 
{
    public ConfocalSettings(double bundlePower, int apertureRows, double aperture)
    {
        // The bundlePower argument is stored as the laser power fraction.
        m_LaserPower_frac = bundlePower;
        m_ApertureRows = apertureRows;
        m_Aperture = aperture;
    }

    public ConfocalSettings()
    {
    }

    private int    m_ApertureRows;
    public int    getApertureRows()    { return m_ApertureRows; }
    public void    setApertureRows(int rows) { m_ApertureRows = rows; }
    
    private double m_LaserPower_frac;
    public double getLaserPower_frac()    { return m_LaserPower_frac; }
    public void   setLaserPower_frac(double laserPower)    { m_LaserPower_frac = laserPower; }
    
    private double m_Aperture;
    public double getAperture()    { return m_Aperture; }
    public void   setAperture(double aperture)    { m_Aperture = aperture; }
}
