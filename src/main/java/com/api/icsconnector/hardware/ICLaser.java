/*
 * Records one laser as a wavelength string and a power value, and prints or compares them.
 */
package com.api.icsconnector.hardware;

public class ICLaser
{
	private String m_Wavelength;
	private Double m_Power;

	public ICLaser()
	{

	}
	
	/**
	 * @return String Returns the wavelength.
	 */
	public String getWavelength()
	{
		return m_Wavelength;
	}

	/**
	 * @param wavelength
	 *            The wavelength to set.
	 */
	public void setWavelength( String wavelength )
	{
		m_Wavelength = wavelength;
	}

	/**
	 * @return double Returns the power.
	 */
	public double getPower()
	{
		return m_Power;
	}

	/**
	 * @param power
	 *            The power to set.
	 */
	public void setPower( double power )
	{
		m_Power = power;
	}

	// ---------------------------------------------------------
	public String toString()
	{
		// The wavelength string itself is the display text.
		return m_Wavelength;
	}

	// ---------------------------------------------------------
	public boolean isEqual( ICLaser laser )
	{
		boolean bisequal = false;

		if( laser != null )
		{
			if( m_Wavelength.compareTo( laser.m_Wavelength ) == 0 )
			{
				bisequal = true;
			}
		}

		return bisequal;
	}

	// -------------------------------------------------------------
	public void showInfo()
	{
		System.out.println( "\n---------------- Laser Info ----------------------" );
		System.out.println( " m_Wavelength       = " + m_Wavelength );
		System.out.println( " m_Power            = " + m_Power );
	}
}
