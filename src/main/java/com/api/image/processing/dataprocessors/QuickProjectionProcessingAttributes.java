package com.api.image.processing.dataprocessors;

/**
 * Holds the projection mode and Z range used for a quick projection over a stack.
 */
public class QuickProjectionProcessingAttributes extends DataProcessingAttributes {
//-----------------------------------------------------------------------------
// Public Static Data

	public static final int MODE_NONE = -1;
	/**
	 * Mode values run from 0 to 5; MODE_NONE (-1) means no projection selected.
	 */
	public static final int MODE_MAX_INTENSITY = 0;
	public static final int MODE_AVERAGE_INTENSITY = 1;
	public static final int MODE_SUMMED_INTENSITY = 2;
	public static final int MODE_MIN_INTENSITY = 3;
	public static final int MODE_MEDIAN_INTENSITY = 4;
	public static final int MODE_STANDARD_DEVIATION_INTENSITY = 5;

//-----------------------------------------------------------------------------
// Private Data

	private int m_CalculationMode;
	private int m_ZStart;
	private int m_ZEnd;

//-----------------------------------------------------------------------------
// Public Methods

	/**
	 * Defines default class constructor.
	 */
	public QuickProjectionProcessingAttributes() {
		clear();
	}

	/**
	 * Unlike the default constructor, this stores the given values directly without calling
	 * clear().
	 */
	public QuickProjectionProcessingAttributes(int calculationMode, int zStart, int zEnd) {
		m_CalculationMode = calculationMode;
		m_ZStart = zStart;
		m_ZEnd = zEnd;
	}

	/**
	 * Clears all class values.
	 */
	@Override
	public void clear() {
		m_CalculationMode = MODE_NONE;
		m_ZStart = 0;
		m_ZEnd = 0;
	}

	/**
	 * Sets the calculation mode. Expected to be one of MODE_MAX_INTENSITY, MODE_AVERAGE_INTENSITY, MODE_SUMMED_INTENSITY, MODE_MIN_INTENSITY, MODE_MEDIAN_INTENSITY, MODE_STANDARD_DEVIATION_INTENSITY.
	 *
	 * @param calculationMode Define the calculation mode.
	 */
	public void setCalculationMode( int calculationMode ) {
		m_CalculationMode = calculationMode;
	}

	/**
	 * Gets the calculation mode.
	 * 
	 * @return The calculation mode.
	 */
	public int getCalculationMode() {
		return m_CalculationMode;
	}

	/**
	 * Sets the starting Z stack of the projection.
	 * 
	 * @param zStart The starting Z stack of the projection.
	 */
	public void setZStart( int zStart ) {
		m_ZStart = zStart;
	}

	/**
	 * Gets the starting Z index of the projection.
	 *
	 * @return The starting Z stack index of the projection.
	 */
	public int getZStart() {
		return m_ZStart;
	}

	/**
	 * Sets the ending Z stack of the projection.
	 * 
	 * @param zEnd The ending Z stack of the projection.
	 */
	public void setZEnd( int zEnd ) {
		m_ZEnd = zEnd;
	}

	/**
	 * Gets the ending Z index of the projection.
	 *
	 * @return The ending Z stack index of the projection.
	 */
	public int getZEnd() {
		return m_ZEnd;
	}

	/**
	 * Performs equality check on provided processing attributes.
	 *
	 * @param dataProcessingAttributes Data processing attributes to use for equality check.
	 * @return True if provided attributes are equal. False is returned otherwise.
	 */
	@Override
	public boolean isEqual( DataProcessingAttributes dataProcessingAttributes ) {
		boolean isEqual = false;

		// Processor names are compared by reference, not with equals(); the cast below relies on
		// matching names meaning the argument is also a projection attribute set.
		if ( getDataProcessorName() == dataProcessingAttributes.getDataProcessorName() ) {
			QuickProjectionProcessingAttributes projectionAttributes = (QuickProjectionProcessingAttributes)dataProcessingAttributes;
			if (( m_CalculationMode == projectionAttributes.m_CalculationMode )&&( m_ZStart == projectionAttributes.m_ZStart )&&( m_ZEnd == projectionAttributes.m_ZEnd )) {
				isEqual = true;
			}
		}

		return isEqual;
	}

	/**
	 * Return true if attributes are properly configured for processing, false otherwise.
	 *
	 * @return True when attributes are properly configured for processing, false otherwise.
	 */
	@Override
	public boolean isConfiguredForProcessing() {
		boolean isConfiguredForProcessing = false;

		// A range whose start equals its end, including the cleared 0 to 0, is not treated as
		// configured.
		if (( m_CalculationMode != MODE_NONE )&&( m_ZStart != m_ZEnd )) {
			isConfiguredForProcessing = true;
		}

		return isConfiguredForProcessing;
	}
}
