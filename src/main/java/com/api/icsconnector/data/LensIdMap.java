/*
 * Holds one lens's autofocus and line-confocal settings as plain fields with getters and setters,
 * and gives defaults through field initializers. One static mode value is shared by every
 * instance, and it changes what getLineConfocalRowsMin reports. getZOffsetForLAF_um combines the
 * two peak offsets set by setLafZOffsetBForPeak1/2 with a plate's bottom thickness and refractive
 * index to produce a laser-autofocus Z offset, and logs the result through Debug. showInfo prints
 * most fields to standard output.
 */
package com.api.icsconnector.data;

import com.api.framework.util.Debug;

public class LensIdMap {
	/**
	 * setMode stores the mode in a static field, so one call switches the behaviour of every
	 * LensIdMap, including those already built.
	 */
	public enum Mode { NORMAL, AGS }	// for AGS: exclude edge confocal optimization
	/**
	 * Stays -1 until setLensId is called.
	 */
	private int		m_LensId 				= -1;
	private float 	m_AutoFocusZStep_um		= 3;		// software focus
	private float 	m_MaxAutoFocusZStep_um 	= 20; 
	private boolean m_AllowsEdgeConfocal	= false ;
	/**
	 * Both row bounds stay -1 until set. Only the minimum changes with the mode: in AGS mode
	 * getLineConfocalRowsMin reports 0, while the maximum is returned as stored.
	 */
	private int 	m_LineConfocalRowsMin	= -1;		// minimum row index # for array scan
	private int 	m_LineConfocalRowsMax	= -1;		// maximum row index #
	private double	m_LaserAutoFocusPower_frac	= 0.1;	// laser autofocus power (e.g., 0.1=10%)
	private int		m_ExpectedPeakNumber	= 1;
	private String 	m_OtfFileName			= null;
	private static Mode	s_Mode				= Mode.NORMAL;

	//for laser autofocus special policy
	private boolean	m_PolicyIsSetForExpectedNumberOfPeaks 		= false; 
	/**
	 * The red-line value and its left and right values default to -1. They are only stored and
	 * returned here, whatever isPolicySetForExpectedNumberOfPeaks reports.
	 */
	private float 	m_ExpectedNumberOfPeaksPolicyRedLine		= -1.0f;
	private int 	m_ExpectedNumberOfPeaksPolicyRedLineLeftValue	= -1; 
	private int 	m_ExpectedNumberOfPeaksPolicyRedLineRightValue	= -1;
	/**
	 * Defaults to an empty string, not null.
	 */
	private String 	m_RequiredPlateMaterial						= "";
	/**
	 * In getZOffsetForLAF_um, peak number 0 uses the Peak1 offset and peak number 1 uses the Peak2
	 * offset. Both default to 0, so until they are set the result for peak 1 is 0.
	 */
	private float 	m_LafZOffsetBForPeak1	= 0.0f;					
	private float 	m_LafZOffsetBForPeak2	= 0.0f;					

	private float	m_TLEDIntensity			= 1.0f;				// TLED intensity

	public static void setMode ( Mode mode ) { s_Mode = mode; };
	public int getLensId() {
		return m_LensId;
	}
	public void setLensId(int lensId) {
		m_LensId = lensId;
	}
	public float getAutoFocusZStep_um () {
		return m_AutoFocusZStep_um;
	}
	public void setAutoFocusZStep_um ( float zStep_um ) {
		m_AutoFocusZStep_um = zStep_um;
	}
	public float getMaxAutoFocusZStep_um () {
		return m_MaxAutoFocusZStep_um;
	}
	public void setMaxAutoFocusZStep_um ( float zStep_um ) {
		m_MaxAutoFocusZStep_um = zStep_um;
	}
	public String getOtfFileName () {
		return m_OtfFileName;
	}
	public void setOtfFileName ( String fileName ) {
		m_OtfFileName = fileName;
	}

	/*
	 * laser autofocus power as a fraction
	 */
	public double getLaserAutoFocusPower_frac () {
		return m_LaserAutoFocusPower_frac;
	}
	/*
	 * laser autofocus power as a fraction
	 */
	public void setLaserAutoFocusPower_frac ( double powerRatio ) {
		m_LaserAutoFocusPower_frac = powerRatio;
	}
	/*
	 * 0 = PEAK_0_FOR_LAF; 1 = PEAK_1_FOR_LAF; -1 = nor valid
	 */
	public int getExpectedPeakNumber () {
		return m_ExpectedPeakNumber;
	}

	public void setExpectedPeakNumber ( int peakNumber ) {
		m_ExpectedPeakNumber = peakNumber;
	}

	public void setEdgeConfocal ( boolean allowsEdgeConfocal ) { m_AllowsEdgeConfocal = allowsEdgeConfocal; }
	public boolean allowsEdgeConfocal () { return m_AllowsEdgeConfocal; }

	// minimum row-index number for line-confocal optimal array scanning
	// get min row number -- in AGS mode, edge confocal optimization always considered unavailable (and this even for peak finding)
	public int getLineConfocalRowsMin() { return (s_Mode == Mode.NORMAL) ? m_LineConfocalRowsMin : 0; }
	public int getLineConfocalRowsMax() { return m_LineConfocalRowsMax; }
	// minimum row-index number for line-confocal optimal array scanning
	public void setLineConfocalRowsMin( int minRows ) { m_LineConfocalRowsMin = minRows; }
	public void setLineConfocalRowsMax ( int maxRows ) { m_LineConfocalRowsMax = maxRows; }

	public boolean isPolicySetForExpectedNumberOfPeaks() { return m_PolicyIsSetForExpectedNumberOfPeaks; }
	public void setSpecialPolicyForExpectedNumberOfPeaks ( boolean state ) { m_PolicyIsSetForExpectedNumberOfPeaks = state; };
	
	public float getExpectedNumberOfPeaksPolicyRedLine() { return m_ExpectedNumberOfPeaksPolicyRedLine; };
	public void setExpectedNumberOfPeaksPolicyRedLine ( float redLine ) { m_ExpectedNumberOfPeaksPolicyRedLine = redLine; };
	
	public int getExpectedNumberOfPeaksPolicyLeftValue() { return m_ExpectedNumberOfPeaksPolicyRedLineLeftValue; };
	public void setExpectedNumberOfPeaksPolicyLeftValue( int leftValue ) { m_ExpectedNumberOfPeaksPolicyRedLineLeftValue = leftValue; };
	
	public int getExpectedNumberOfPeaksPolicyRightValue() { return m_ExpectedNumberOfPeaksPolicyRedLineRightValue; };
	public void setExpectedNumberOfPeaksPolicyRightValue( int rightValue ) { m_ExpectedNumberOfPeaksPolicyRedLineRightValue = rightValue; };

	public String getRequiredPlateMaterial() { return m_RequiredPlateMaterial; };
	public void setRequiredPlateMaterial( String plateMaterial ) { m_RequiredPlateMaterial = plateMaterial; };

	/**
	 * Peak 0 gives thickness / index + Peak1 offset. Peak 1 gives the Peak2 offset alone and
	 * ignores thickness and index. Any other peak number returns 0.0 and logs nothing. Example:
	 * peak 0, thickness 170, index 0 (replaced by 1.5914), offset 2.0 gives 170 / 1.5914 ≈ 106.8,
	 * plus 2.0, which is about 108.8.
	 */
	public double getZOffsetForLAF_um( int peakNumber, double bottomThicknessFromPlateType_um, double refractiveIndex) {
		double laf_b = 0.0;
		if ( peakNumber == 0 ) {
			// Peak = 0
			if ( refractiveIndex < 0.1 ) {
				// fall back to a default refractive index
				refractiveIndex = 1.5914;
			}
			laf_b = bottomThicknessFromPlateType_um / refractiveIndex + m_LafZOffsetBForPeak1;
			Debug.info( String.format("Z offset after LAF=%.0f (peak_num=%d,bot_thickness=%.0f,refr_index=%.3f,laf_offset_1_b=%.1f)",
								laf_b,peakNumber,bottomThicknessFromPlateType_um, refractiveIndex,m_LafZOffsetBForPeak1));
		} else if ( peakNumber == 1 ) {
			// Peak = 1
			laf_b = m_LafZOffsetBForPeak2;
			Debug.info( String.format("Z offset after LAF=%.0f (peak_num=%d,bot_thickness=%.0f,refr_index=%.3f,laf_offset_2_b=%.1f)",
								laf_b,peakNumber,bottomThicknessFromPlateType_um, refractiveIndex,m_LafZOffsetBForPeak2));
		}
		// Still 0.0 when peakNumber is neither 0 nor 1.
		return laf_b;
	}
	public void setLafZOffsetBForPeak1(float offset_um) { m_LafZOffsetBForPeak1 = offset_um; };
	public void setLafZOffsetBForPeak2(float offset_um) { m_LafZOffsetBForPeak2 = offset_um; };
	
	public float getTLEDIntensity() { return m_TLEDIntensity; };
	public void setTLEDIntensity( float TLEDIntensity ) { m_TLEDIntensity = TLEDIntensity; };

	/**
	 * Writes to System.out rather than Debug. The edge-confocal flag and the line-confocal row
	 * bounds are not printed.
	 */
	public void showInfo () {
		System.out.println("m_LensId                                       = " + m_LensId );
		System.out.println("m_ZStep                                        = " + m_AutoFocusZStep_um );
		System.out.println("m_MaxZStep                                     = " + m_MaxAutoFocusZStep_um );
		System.out.println("m_LaserAutoFocusPower_frac                     = " + m_LaserAutoFocusPower_frac );
		System.out.println("m_ExpectedPeakNumber                           = " + m_ExpectedPeakNumber );
		System.out.println("m_OtfFileName                                  = " + m_OtfFileName );
		
		System.out.println("m_LafZOffsetBForPeak1                          = " + m_LafZOffsetBForPeak1 );
		System.out.println("m_LafZOffsetBForPeak2                          = " + m_LafZOffsetBForPeak2 );
		
		System.out.println("m_PolicyIsSetForExpectedNumberOfPeaks          = " + m_PolicyIsSetForExpectedNumberOfPeaks );
		System.out.println("m_ExpectedNumberOfPeaksPolicyRedLine           = " + m_ExpectedNumberOfPeaksPolicyRedLine );
		System.out.println("m_ExpectedNumberOfPeaksPolicyRedLineLeftValue  = " + m_ExpectedNumberOfPeaksPolicyRedLineLeftValue );
		System.out.println("m_ExpectedNumberOfPeaksPolicyRedLineRightValue = " + m_ExpectedNumberOfPeaksPolicyRedLineRightValue );
		System.out.println("m_RequiredPlateMaterial                        = " + m_RequiredPlateMaterial );

		System.out.println("m_TLEDIntensity                                = " + m_TLEDIntensity );
	}
}
