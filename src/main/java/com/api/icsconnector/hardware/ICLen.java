package com.api.icsconnector.hardware;

/**
 * Objective lens data, including the correction collar range and the depth-of-field estimate.
 */
public class ICLen
{
	private String m_Name;
	private int m_Id;
	private int m_LensChangerIndex;
	private float m_PixelSize;
	private float m_Magnification;
	private boolean m_SACCollarRangeHasBeenDefined;
	private float m_SACCollarRangeMin;
	private float m_SACCollarRangeMax;
	private float m_CurrentSACValue;
	/**
	 * The defaults 0..2 are used until isSACCollarRangeDefined reports a real range.
	 */
	private int m_SACCollarUnitMultiplier;
	// NA is the lens numerical aperture
	private float m_NA; 
	// ICS returns the working distance in microns!
	private double m_WorkingDistance_um; 
	private float m_XShift;
	private float m_YShift;
	private float m_ZShift;

	public ICLen()
	{
		m_Name = null;
		m_Id = 0;
		m_LensChangerIndex = 0;
		m_PixelSize = 0.0f;
		// -1 stands for unknown magnification; getDepthOfField_um would then give a negative
		// second term.
		m_Magnification = -1;
		m_SACCollarRangeHasBeenDefined = false;
		m_SACCollarRangeMin = 0.0f;
		m_SACCollarRangeMax = 2.0f;
		// -1 stands for no current collar value reported.
		m_CurrentSACValue = -1;
		m_SACCollarUnitMultiplier = 0;
		m_NA = 0.0f;
		m_WorkingDistance_um = 0.0;
		m_XShift = 0.0f;
		m_YShift = 0.0f;
		m_ZShift = 0.0f;
	}

	/**
	 * @return String Returns the name.
	 */
	public String getName()
	{
		return m_Name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName( String name )
	{
		m_Name = name;
	}

	/**
	 * @return int Returns the id.
	 */
	public int getId()
	{
		return m_Id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId( int id )
	{
		m_Id = id;
	}

	/**
	 * @return float Returns the pixelSize.
	 */
	public float getPixelSize()
	{
		return m_PixelSize;
	}

	/**
	 * @param pixelSize
	 *            The pixelSize to set.
	 */
	public void setPixelSize( float pixelSize )
	{
		m_PixelSize = pixelSize;
	}

	/**
	 * @return float Returns the magnification.
	 */
	public float getMagnification()
	{
		return m_Magnification;
	}

	/**
	 * @param workingDistance_um
	 *            The working distance to set.
	 */
	public void setWorkingDistance_um( double workingDistance_um )
	{
		m_WorkingDistance_um = workingDistance_um;
	}

	/**
	 * @return double Returns the working distance.
	 */
	public double getWorkingDistance_um()
	{
		return m_WorkingDistance_um;
	}

	/**
	 * @param na
	 *            The numeric aperture to set.
	 */
	public void setNA( float na )
	{
		m_NA = na;
	}

	/**
	 * @return float Returns the numeric aperture.
	 */
	public float getNA()
	{
		return m_NA;
	}

	/**
	 * Depth of field = [wavelength / (1000*(NA)^2)] + [Optical Resolving Power*Pixel Size]
	 */
	// A rough approximation for the depth of focus of an objective is:
	// [wavelength / (NA)2] + [1/(NA*M) * Pixel Size]
	// result is in microns
	public double getDepthOfField_um()
	{
		// Zeros select the default pixel size of 6.5 um and wavelength of 500 nm.
		return getDepthOfField_um( 0.0, 0.0 );
	}

	/**
	 * Compute depth of field = [wavelength / (1000*(NA)^2)] + [Optical Resolving Power*Pixel Size]
	 */
	// A rough approximation for the depth of focus of an objective is:
	// [wavelength / (NA)2] + [1/(NA*M) * Pixel Size]
	public double getDepthOfField_um( double pixelSize_um, double wavelength_nm )
	{
		double DepthOfField;

		// Use default values, if no inputs:
		if( pixelSize_um <= 0 )
			pixelSize_um = 6.5;

		if( wavelength_nm <= 0 )
			wavelength_nm = 500.0;

		// result is in microns!!!
		double wavelength_u = wavelength_nm / 1000.0; // nanom to micron

		// For example NA 0.5, magnification 10, 6.5 um pixels and 500 nm give 0.5/0.25 + 6.5/5 =
		// 2.0 + 1.3 = 3.3 um. An NA of 0 gives infinity.
		DepthOfField = (wavelength_u / (m_NA * m_NA)) + ((1.0 / (m_Magnification * m_NA)) * pixelSize_um);

		return DepthOfField;
	}

	/**
	 * @param magnification
	 *            The magnification to set.
	 */
	public void setMagnification( float magnification )
	{
		m_Magnification = magnification;
	}

	/**
	 * @return int Returns the lensChangerIndex.
	 */
	public int getLensChangerIndex()
	{
		return m_LensChangerIndex;
	}

	/**
	 * @param lensChangerIndex
	 *            The lensChangerIndex to set.
	 */
	public void setLensChangerIndex( int lensChangerIndex )
	{
		m_LensChangerIndex = lensChangerIndex;
	}

	public boolean isSACCollarRangeDefined()
	{
		return m_SACCollarRangeHasBeenDefined;
	}

	public void setSACCollarRangeHasBeenDefined( boolean bSet )
	{
		m_SACCollarRangeHasBeenDefined = bSet;
	}

	public float getSACCollarRangeMin()
	{
		return m_SACCollarRangeMin;
	}

	public void setSACCollarRangeMin( float min )
	{
		m_SACCollarRangeMin = min;
	}

	public float getSACCollarRangeMax()
	{
		return m_SACCollarRangeMax;
	}

	public void setSACCollarRangeMax( float max )
	{
		m_SACCollarRangeMax = max;
	}

	public float getCurrentSACValue()
	{
		return m_CurrentSACValue;
	}

	public void setCurrentSACValue( float SACvalue )
	{
		m_CurrentSACValue = SACvalue;
	}

	public int getSACCollarUnitMultiplier()
	{
		return m_SACCollarUnitMultiplier;
	}

	public void setSACCollarUnitMultiplier( int SACCollarUnitMultiplier )
	{
		m_SACCollarUnitMultiplier = SACCollarUnitMultiplier;
	}

	/**
	 * @return float Returns the xShift.
	 */
	public float getXShift()
	{
		return m_XShift;
	}

	/**
	 * @param shift
	 *            The xShift to set.
	 */
	public void setXShift( float shift )
	{
		m_XShift = shift;
	}

	/**
	 * @return float Returns the yShift.
	 */
	public float getYShift()
	{
		return m_YShift;
	}

	/**
	 * @param shift
	 *            The yShift to set.
	 */
	public void setYShift( float shift )
	{
		m_YShift = shift;
	}

	/**
	 * @param shift
	 *            The zShift to set.
	 */
	public void setZShift( float shift )
	{
		m_ZShift = shift;
	}

	/**
	 * @return float Returns the zShift.
	 */
	public float getZShift()
	{
		return m_ZShift;
	}

	// ---------------------------------------------------------
	public String toString()
	{
		// The name must contain a comma; without one indexOf returns -1 and substring throws.
		String dispName = m_Name.substring( 0, m_Name.indexOf( ',' ) );
		return dispName;
	}

	// -------------------------------------------------------------
	public void showInfo()
	{
		System.out.println( "m_Name                         = " + m_Name );
		System.out.println( "m_Id                           = " + m_Id );
		System.out.println( "m_PixelSize                    = " + m_PixelSize );
		System.out.println( "m_Magnification                = " + m_Magnification );
		System.out.println( "m_SACCollarRangeHasBeenDefined = "
				+ m_SACCollarRangeHasBeenDefined );
		System.out.println( "m_SACCollarRangeMin            = "
				+ m_SACCollarRangeMin );
		System.out.println( "m_SACCollarRangeMax            = "
				+ m_SACCollarRangeMax );
		System.out.println( "m_SACCollarUnitMultiplier      = "
				+ m_SACCollarUnitMultiplier );
		System.out.println( "m_CurrentSACValue              = "
				+ m_CurrentSACValue );
		System.out.println( "m_NA                           = " + m_NA );
		System.out.println( "m_WorkingDistance_um           = " + m_WorkingDistance_um );
		System.out.println( "m_XShift                       = " + m_XShift );
		System.out.println( "m_YShift                       = " + m_YShift );
		System.out.println( "m_ZShift                       = " + m_ZShift );
	}
}
