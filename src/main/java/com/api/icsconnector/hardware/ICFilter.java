package com.api.icsconnector.hardware;

import java.util.Vector;

/**
 * Describes one filter in a wheel, identified by name and compared by name, position, wavelength
 * and bandpass.
 */
public class ICFilter
{
	// m_CalibrationState constants:
	public static final int CALIBRATION_STATE_TRUE = 1;
	public static final int CALIBRATION_STATE_FALSE = 0;
	
	/**
	 * May stay null until set; toString returns it as is and isEqual dereferences it, so both need
	 * a name to be set first.
	 */
	private String m_FilterName;
	private float m_Position; // a number that indicates the position
								// of the filter in the filter wheel
	// nm is nanometers
	private float m_WaveLength_nm;
	private float m_BandPass_nm;
	private double m_LaserPower;
	/**
	 * Holds CALIBRATION_STATE_TRUE or CALIBRATION_STATE_FALSE, though the setter accepts any int.
	 */
	private int m_CalibrationState;
	private String m_CalibrationDate;
	/**
	 * Expected to hold Strings only; the tooltip and showInfo code casts every element to String.
	 */
	private Vector m_AlternateNameList;

	public ICFilter()
	{
		// Starts empty rather than null so showInfo can call size() on a new filter.
		m_AlternateNameList = new Vector();
		m_WaveLength_nm = 0;
		m_BandPass_nm = 0;
		m_CalibrationState = CALIBRATION_STATE_FALSE;
		m_CalibrationDate = null;
	}

	/**
	 * @return String Returns the filter name.
	 */
	public String getFilterName()
	{
		return m_FilterName;
	}

	/**
	 * @param filterName
	 *            The filter name to set.
	 */
	public void setFilterName( String filterName )
	{
		m_FilterName = filterName;
	}

	/**
	 * @param position
	 *            The position to set.
	 * 
	 * A number that indicates the position of the filter in the wheel
	 */
	public void setPosition( float position )
	{
		m_Position = position;
	}

	/**
	 * @return float Returns the waveLength_nm.
	 */
	public float getWaveLength_nm()
	{
		return m_WaveLength_nm;
	}

	/**
	 * @param waveLength_nm
	 *            The waveLength_nm to set.
	 */
	public void setWaveLength_nm( float waveLength_nm )
	{
		m_WaveLength_nm = waveLength_nm;
	}

	/**
	 * @return float Returns the bandPass_nm.
	 */
	public float getBandPass_nm()
	{
		return m_BandPass_nm;
	}

	/**
	 * @param bandPass_nm
	 *            The bandPass_nm to set.
	 */
	public void setBandPass_nm( float bandPass_nm )
	{
		m_BandPass_nm = bandPass_nm;
	}

	/**
	 * @return double Returns the laserPower.
	 */
	public double getLaserPower()
	{
		return m_LaserPower;
	}

	/**
	 * @param laserPower
	 *            The laserPower to set.
	 */
	public void setLaserPower( double laserPower )
	{
		m_LaserPower = laserPower;
	}

	/**
	 * @return int Returns the calibrationState.
	 */
	public int getCalibrationState()
	{
		return m_CalibrationState;
	}

	/**
	 * @param calibrationState
	 *            The calibrationState to set.
	 */
	public void setCalibrationState( int calibrationState )
	{
		m_CalibrationState = calibrationState;
	}

	/**
	 * @return String Returns the calibrationDate.
	 */
	public String getCalibrationDate()
	{
		return m_CalibrationDate;
	}

	/**
	 * @param calibrationDate
	 *            The calibrationDate to set.
	 */
	public void setCalibrationDate( String calibrationDate )
	{
		m_CalibrationDate = calibrationDate;
	}

	/**
	 * @return Vector Returns the alternateNameList.
	 */
	public Vector getAlternateNameList()
	{
		// Returns the live list, so callers that change it change this filter.
		return m_AlternateNameList;
	}

	/**
	 * @param alternateNameList
	 *            The alternateNameList to set.
	 */
	public void setAlternateNameList( Vector alternateNameList )
	{
		// Stores the given list itself; null is accepted, and the tooltip builders skip a null
		// list.
		m_AlternateNameList = alternateNameList;
	}

	/**
	 * Plain-text tooltip: the probe line appears only when there are alternate names, then
	 * wavelength/bandpass, e.g. "A, B" then "488.0/10.0".
	 */
	public String getToolTipsString()
	{
		StringBuffer toolTip = new StringBuffer();
		String tmpStr;

		if( m_AlternateNameList != null && m_AlternateNameList.size() > 0 )
		{
			toolTip.append( "Typical Probes:\n" );
			for( int i = 0; i < m_AlternateNameList.size(); i++ )
			{
				tmpStr = (String)m_AlternateNameList.elementAt( i );
				// The first name has no leading separator, so names join as "A, B, C".
				if( i == 0 )
					toolTip.append( tmpStr );
				else
					toolTip.append( ", " + tmpStr );
			}

			toolTip.append( "\n\n" );
		}

		toolTip.append( "Wavelength/Bandpass (nm):\n" );
		// Floats print with a decimal point, so 488 nm shows as "488.0".
		toolTip.append( m_WaveLength_nm + "/" + m_BandPass_nm );

		return toolTip.toString();
	}

	/**
	 * Same content as getToolTipsString, wrapped in html tags with br breaks so a Swing tooltip
	 * shows several lines.
	 */
	public String getToolTipsHtmlString()
	{
		StringBuffer toolTip = new StringBuffer();
		String tmpStr;

		toolTip.append( "<html>" );

		if( m_AlternateNameList != null && m_AlternateNameList.size() > 0 )
		{
			toolTip.append( "Typical Probes:<br>" );
			for( int i = 0; i < m_AlternateNameList.size(); i++ )
			{
				tmpStr = (String)m_AlternateNameList.elementAt( i );
				if( i == 0 )
					toolTip.append( tmpStr );
				else
					toolTip.append( ", " + tmpStr );
			}

			toolTip.append( "<br><br>" );
		}

		toolTip.append( "Wavelength/Bandpass (nm):<br>" );
		toolTip.append( m_WaveLength_nm + "/" + m_BandPass_nm );
		toolTip.append( "</html>" );

		return toolTip.toString();
	}

	// ---------------------------------------------------------
	public String toString()
	{
		return m_FilterName;
	}

	// ---------------------------------------------------------
	public boolean isEqual( ICFilter filter )
	{
		boolean bisequal = false;

		if( filter != null )
		{
			// Floats are compared with ==, so values must match exactly.
			if( m_FilterName.compareTo( filter.m_FilterName ) == 0
					&& m_Position == filter.m_Position
					&& m_WaveLength_nm == filter.m_WaveLength_nm
					&& m_BandPass_nm == filter.m_BandPass_nm )
			{
				bisequal = true;
			}
		}

		return bisequal;
	}

	// -------------------------------------------------------------
	public void showInfo()
	{
		System.out.println( "\n---------------- Filter Info ----------------------" );
		System.out.println( " m_FilterName       = " + m_FilterName );
		System.out.println( " m_Position         = " + m_Position );
		System.out.println( " m_WaveLength_nm       = " + m_WaveLength_nm );
		System.out.println( " m_BandPass_nm         = " + m_BandPass_nm );
		System.out.println( " m_LaserPower       = " + m_LaserPower );
		System.out.println( " m_CalibrationState = " + m_CalibrationState );
		System.out.println( " m_CalibrationDate  = " + m_CalibrationDate );
		System.out.println( " m_AlternateNameList size = "
				+ m_AlternateNameList.size() );
		for( int i = 0; i < m_AlternateNameList.size(); i++ )
		{
			System.out.println( (String)m_AlternateNameList.elementAt( i ) );
		}
	}
}
