/*
 * Holds the last known state of a lamp: an on/off flag, bulb age in hours, seconds until ready, a
 * status code and the last change date as text. All fields are set and read through plain
 * accessors; nothing ties m_IsLampOn to m_LampStatus, so callers must set each one themselves.
 */
package com.api.icsconnector.hardware;

public class ICLamp
{
	// m_LampStatus constants:
	public static final int LAMP_STATUS_NORMAL_ON = 1;
	/**
	 * Zero is a normal off, each negative code names a reason the lamp went off, and 1 is the only
	 * on code.
	 */
	public static final int LAMP_STATUS_NORMAL_OFF = 0;
	public static final int LAMP_STATUS_OFF_DUE_TO_TIMER = -1;
	public static final int LAMP_STATUS_OFF_DUE_TO_THERMAL_FALULT = -2;
	public static final int LAMP_STATUS_OFF_DUE_TO_DOOR_FAULT = -3;
			
	private boolean m_IsLampOn;
	private float m_BulbAge_hours;
	private int m_SecondsUntilReady; // seconds until the bulb is ready to be used
	private int m_LampStatus; 
	private String m_LastChangedDate;

	public ICLamp()
	{
		m_IsLampOn = false;
		// -1 stays until setBulbAge_hours is called, so a negative age means no age has been
		// stored yet.
		m_BulbAge_hours = -1;
		m_SecondsUntilReady = 0;
		m_LampStatus = LAMP_STATUS_NORMAL_OFF;
		// The date is free text, and "Unknown" is kept until setLastChangedDate supplies a value.
		m_LastChangedDate = "Unknown";
	}

	/**
	 * @return boolean Returns the isOn.
	 */
	public boolean isLampOn()
	{
		return m_IsLampOn;
	}

	/**
	 * @param isOn
	 *            The isOn to set.
	 */
	public void setIsLampOn( boolean isOn )
	{
		m_IsLampOn = isOn;
	}

	/**
	 * @return float Returns the bulbAgeHours.
	 */
	public float getBulbAge_hours()
	{
		return m_BulbAge_hours;
	}

	/**
	 * @param bulbAgeHours
	 *            The bulbAgeHours to set.
	 */
	public void setBulbAge_hours( float bulbAgeHours )
	{
		m_BulbAge_hours = bulbAgeHours;
	}

	public int getSecondsUntilReady()
	{
		return m_SecondsUntilReady;
	}

	public void setSecondsUntilReady( int secondsUntilReady )
	{
		m_SecondsUntilReady = secondsUntilReady;
	}

	public int getLampStatus()
	{
		return m_LampStatus;
	}

	public void setLampStatus( int lampStatus )
	{
		m_LampStatus = lampStatus;
	}

	public String getLastChangedDate()
	{
		return m_LastChangedDate;
	}

	public void setLastChangedDate( String lastChangedDate )
	{
		m_LastChangedDate = lastChangedDate;
	}

	// -------------------------------------------------------------
	public void showInfo()
	{
		System.out.println( "\n---------------- Lamp Info ----------------------" );
		System.out.println( " m_IsLampOn          = " + m_IsLampOn );
		System.out.println( " m_BulbAge_hours     = " + m_BulbAge_hours );
		System.out.println( " m_SecondsUntilReady = " + m_SecondsUntilReady );
		System.out.println( " m_LampStatus        = " + m_LampStatus );
		System.out.println( " m_LastChangedDate   = " + m_LastChangedDate );
	}
}
