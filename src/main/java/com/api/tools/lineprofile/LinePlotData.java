package com.api.tools.lineprofile;

import java.awt.Color;
import java.awt.Point;
import java.text.DecimalFormat;

/**
 * This class encapsulates all the data returned for a plotted line.
 *
 */

public class LinePlotData {

        /**
         * This enum represents the types of band processing methods that can be used to
         * supply an intensity value for a line profile.  When multiple lines are profiled
         * across a number of lines, a normal approach is to take the average for all
         * profiled lines.  Other approaches may only be interested in the max or min
         * values for all the lines profiled.
         */
        public enum BandProcessingMethod {
            BAND_PROCESSING_AVERAGE("Average"),
            BAND_PROCESSING_MAX_INTENSITY("Max Intensity"),
            BAND_PROCESSING_MIN_INTENSITY("Min Intensity");

            private String m_NameLabel;

            BandProcessingMethod(String labelName) {
                    m_NameLabel = labelName;
            }

            /**
             * Label text here matches the literals in getBandProcessingString, so the two must be
             * kept in step.
             */
            String getLabel() { return m_NameLabel; }
        };

        /**
         * This enum represents the types of lines that can be profiled:
         * horizontal lines, vertical lines, or arbitrary (diagonal) lines.
         */
        public enum LinePlotType {
            LINE_TYPE_HORIZONTAL,
            LINE_TYPE_VERTICAL,
            LINE_TYPE_ARBITRARY
        }
        
        /**
         * This enum represents the various units that a line profile can have associated
         * with it.  When a line profile is created, it has an internal length in pixels,
         * which is also associated with one of these values.  A pixel length in conjunction
         * with an associated unit basically means that the length times the pixels size of
         * the image represents that length in the associated units.
         */
        public enum LinePlotUnits {
            UNITS_PIXELS,
            UNITS_NANOMETERS,
            UNITS_MICROMETERS,
            UNITS_MILLIMETERS
        }
        
        /**
         * Definition of string constants that can be used throughout the line profile package
         * to help provide consistent naming.
         */
        public static final String PIXEL_UNIT_ABBREVIATION = "pixels";
        public static final String NANOMETERS_UNIT_ABBREVIATION = "nm"; 
        public static final String MILLIMETERS_UNIT_ABBREVIATION = "mm";
        /**
         * The first character is the micro sign, giving the micrometre abbreviation.
         */
        public static final char[] CHAR_MICROMETERS_UNIT_ABBREVIATION = {0x00B5, 'm'}; 
        public static final String MICROMETERS_UNIT_ABBREVIATION = new String(CHAR_MICROMETERS_UNIT_ABBREVIATION);

	/**
	 * Shared static formatter; DecimalFormat is not thread-safe, so concurrent formatting from
	 * several instances can interfere. Lengths show one decimal place, so 12.345 becomes "12.3".
	 */
	private static DecimalFormat s_NumberFormatter = new DecimalFormat("0.0");

	private final int m_Channel;
	private final int m_TimePoint;
	private final int m_ZSection;
	private final int m_NumBands;
	private final BandProcessingMethod m_BandProcessing;
        private final LinePlotType m_LineType;
        private LinePlotUnits m_LineLengthUnit;
	private int m_MinIndex;
	private int m_MaxIndex;
	private final float m_LineAngle;
	private final float m_PixelLineLength;
	private final float m_PixelSize;
	private float m_LineLength;
	private float m_MinValue;
	private float m_MaxValue;
	private float m_MeanValue;
	private float m_StandardDeviation;
	private final float[] m_Data;
	private boolean m_IsMinMaxMeanComputed;
	private final Point m_StartPoint;
	private final Point m_EndPoint;
	private final String m_ChannelLabel;
	private final String m_ImageFilename;
	private final Color m_ChannelColor;
	private final float m_ChannelMaxValue;
        private final float m_FileMaxValue;
	
	
	/**
	 * Constructor for the object.
	 * @param a_ImageFileName
	 * @param a_Data
	 * @param a_Channel
	 * @param a_TimePoint
	 * @param a_ZSection
	 * @param a_ChannelLabel
	 * @param a_ChannelColor
	 * @param a_ChannelMaxValue
         * @param a_FileMaxValue
	 * @param a_StartPoint
	 * @param a_EndPoint
	 * @param a_NumBands
	 * @param a_BandProcessingMethod
	 * @param a_LineType
	 * @param a_LineAngle
	 * @param a_PixelLineLength
	 * @param a_PixelSize
	 * @param a_UnitIndexValue 
	 */
	public LinePlotData(String a_ImageFileName, 
				float[] a_Data,
				int a_Channel,
				int a_ZSection,
				int a_TimePoint,
				String a_ChannelLabel,
				Color a_ChannelColor,
				float a_ChannelMaxValue,
                                float a_FileMaxValue,
				Point a_StartPoint,
				Point a_EndPoint,
				int a_NumBands,
				BandProcessingMethod a_BandProcessingMethod,
				LinePlotType a_LineType,
                                float a_LineAngle,
				float a_PixelLineLength,
                                float a_PixelSize,
				int a_UnitIndexValue) {

		m_ImageFilename = a_ImageFileName;
		m_ChannelColor = a_ChannelColor;
		// The array is stored as given, so later changes by the caller alter this object's data
		// and any cached statistics.
		m_Data = a_Data;
		m_Channel = a_Channel;
		m_ZSection = a_ZSection;
		m_TimePoint = a_TimePoint;
		m_ChannelLabel = a_ChannelLabel;
		m_ChannelMaxValue = a_ChannelMaxValue;
                m_FileMaxValue = a_FileMaxValue;
		m_StartPoint = a_StartPoint;
		m_EndPoint = a_EndPoint;
		m_NumBands = a_NumBands;
		m_BandProcessing = a_BandProcessingMethod;
		m_LineType = a_LineType;
		m_LineAngle = a_LineAngle;
                m_PixelLineLength = a_PixelLineLength;
                m_PixelSize = a_PixelSize;
                
		m_IsMinMaxMeanComputed = false;
                
                /* set the appropriate line length */
                float nanometersLength = m_PixelSize * m_PixelLineLength;
                
                // An index value outside -1 to 3 matches no case, leaving the length at 0 and the
                // unit null; getLineLengthUnitAbbreviation then fails when switching on the null
                // unit.
                switch(a_UnitIndexValue) {
                    case -1:
                    case 0:	/* pixels */
                        m_LineLength = m_PixelLineLength;
                        m_LineLengthUnit = LinePlotUnits.UNITS_PIXELS;
                        break;                        
                    case 1:	/* millimeters */
                        // This case keeps the pixel size times pixel length without rescaling and
                        // labels it as millimetres.
                        m_LineLength = nanometersLength;
                        m_LineLengthUnit = LinePlotUnits.UNITS_MILLIMETERS;  
                        break;      
                    case 2:	/* micrometers */
                        // The product is divided by 1000 at most once here and labelled
                        // millimetres when above 1000, otherwise kept as micrometres.
                        if (nanometersLength > 1000) {
                            m_LineLength = (float) (nanometersLength / 1000.0);
                            m_LineLengthUnit = LinePlotUnits.UNITS_MILLIMETERS; 
                        } else {
                            m_LineLength = nanometersLength;
                            m_LineLengthUnit = LinePlotUnits.UNITS_MICROMETERS;
                        }
                        break;                            
                    case 3:	/* nanometers */
                        // Scales by 1000 up to twice, so the value shown stays at or below 1000
                        // where possible: 2,500,000 becomes 2.5 mm, 2500 becomes 2.5 micrometres,
                        // 800 stays 800 nm.
                        if (nanometersLength > 1000) {
                            float micrometersLength = (float) (nanometersLength / 1000.0);
                            if (micrometersLength > 1000) {
                                m_LineLength = (float) (micrometersLength / 1000.0);
                                m_LineLengthUnit = LinePlotUnits.UNITS_MILLIMETERS; 
                            } else {
                                m_LineLength = micrometersLength;
                                m_LineLengthUnit = LinePlotUnits.UNITS_MICROMETERS;
                            }
                        } else {                            
                            m_LineLength = nanometersLength;
                            m_LineLengthUnit = LinePlotUnits.UNITS_NANOMETERS;
                        }                            
                        break;                          
                }
               
	}
        
	/** get data */
	public float[] getData() {
		return m_Data;
	}

	/**
	 *  get the channel for the data */
	public int getChannel() {
		return m_Channel;
	}
	
	/**
	 * get the z section for the data */
	public int getZSection() {
		return m_ZSection;
	}
	
	/**
	 * get the time point for the data */
	public int getTimePoint() {
		return m_TimePoint;
	}


	/** get the image filename */
	public String getImageFilename() {
		return m_ImageFilename;
	}

	/** get the channel label */
	public String getChannelLabel() {
		return m_ChannelLabel;
	}

	/** get the color of the channel */
	public Color getChannelColor() {
		return m_ChannelColor;
	}

	/** returns the length of the data 
	 *  @return int
	*/
	public int getDataLength() {
		// Throws if the data array is null; isValid checks for that case.
		return m_Data.length;
	}

	/** returns true if the LinePlotRecord is valid */
	public boolean isValid() {
		boolean isValid = false;

		if (m_Data != null && m_Data.length > 0) {
			isValid = true;
		}

		return isValid;
	}

	/** get start point */
	public Point getStartPoint() {
		return m_StartPoint;
	}

	/** get end point */
	public Point getEndPoint() {
		return m_EndPoint;
	}
	
	/** get number of lines */
	public int getNumberLinesInBand() {
		return m_NumBands;
	}

	/** get the band processing method as an enum (from the BandProcessingMethod class).*/
	public BandProcessingMethod getBandProcessingMethod() {
		return m_BandProcessing;
	}

	/** get the band processing method as a label */
	public String getBandProcessingString() {
		String label = null;
		switch (m_BandProcessing) {
		case BAND_PROCESSING_AVERAGE:
			label = "Average";
			break;
		case BAND_PROCESSING_MAX_INTENSITY:
			label = "Max Intensity";
			break;
		case BAND_PROCESSING_MIN_INTENSITY:
			label = "Min Intensity";
			break;
		}
		
		return label;
	}
	
	/**
	 * Returns the line type enum.
	 */
	public LinePlotType getLineTypeID() {
                return m_LineType;
	}
	
	/**
	 * Returns the line type enum as a label.
	 */
	public String getLineTypeString() {
		String label = null;

                switch (m_LineType) {
                case LINE_TYPE_HORIZONTAL:
                    label = "Horizontal";
                    break;
                case LINE_TYPE_VERTICAL:
                    label = "Vertical";
                    break;
                case LINE_TYPE_ARBITRARY:
                    label = "Arbitrary";
                    break;
                }
		return label;
	}

	/** returns line angle */
	public float getLineAngle() {
		return m_LineAngle;
	}

	/** returns max value for the channel */
	public float getChannelMaxValue() {
		return m_ChannelMaxValue;
	}
        
        /** returns max value for the full image */
	public float getFileMaxValue() {
		return m_FileMaxValue;
	}

	/**
	 * Returns the line length in pixels.
         */
	public float getPixelLineLength() {
		return m_PixelLineLength;
	}
 
	/**
	 * Returns the line length as a float value in the correct units
	 */
	public float getLineLength() {
            return m_LineLength;  
        }

	/**
	 * Returns the line length as a nice string formatted in the correct units
	 */
	public String getLineLengthString() {
            String value = null;
            // Returns null when the length is NaN; otherwise the number and unit are joined with
            // no space, as in "2.5mm".
            if (!Float.isNaN(m_LineLength)) {
                value = s_NumberFormatter.format(m_LineLength);
                value = value + getLineLengthUnitAbbreviation();
            }
            return value;          
        }
        
        /**
         * Get the abbreviation of the units used for the line length
         */
        public String getLineLengthUnitAbbreviation() {
            String unitAbbreviation = null;
            
            switch(m_LineLengthUnit) {
                case UNITS_PIXELS:
                    unitAbbreviation = PIXEL_UNIT_ABBREVIATION;
                    break;
                case UNITS_MILLIMETERS:
                    unitAbbreviation = MILLIMETERS_UNIT_ABBREVIATION;
                    break;
                case UNITS_MICROMETERS:
                    unitAbbreviation = MICROMETERS_UNIT_ABBREVIATION;
                    break;
                case UNITS_NANOMETERS:
                    unitAbbreviation = NANOMETERS_UNIT_ABBREVIATION;
                    break;
            }
            
            return unitAbbreviation;
        }

        /**
         * Returns the units code of the line length
         */
	public LinePlotUnits getLineLengthUnits() {
            return m_LineLengthUnit;
        }
    

	/**
	 * Returns the minimum value in the data.  A lazy evaluation is done where
	 * the min, max, and std. deviation are not calculated unless this method
	 * is called.
	 */
	public float getMinValue() {
		// Statistics are computed once and cached; nothing resets the flag, so they reflect the
		// data at the time of the first call.
		if (!isMinMaxMeanComputed()) {
			computeMinMaxMean();
		}
		return m_MinValue;
	}

	/**
	 * Returns the maximum value in the data.  A lazy evaluation is done where
	 * the min, max, and std. deviation are not calculated unless this method
	 * is called.
	 */
	public float getMaxValue() {
		if (!isMinMaxMeanComputed()) {
			computeMinMaxMean();
		}
		return m_MaxValue;
	}

	/**
	 * Returns the mean value of the data.  A lazy evaluation is done where
	 * the min, max, and std. deviation are not calculated unless this method
	 * is called.
	 */
	public float getMeanValue() {
		if (!isMinMaxMeanComputed()) {
			computeMinMaxMean();
		}
		return m_MeanValue;
	}

	/**
	 * Returns the standard deviation value of the data.  A lazy evaluation is done 
	 * where the min, max, and std. deviation are not calculated unless this method
	 * is called.
	 */
	public float getStandardDeviationValue() {
		if (!isMinMaxMeanComputed()) {
			computeMinMaxMean();
		}
		return m_StandardDeviation;
	}

	/**
	 * Calculates the min, max, mean, and standard deviation.
	 */
	public void computeMinMaxMean() {
		float minValue = Float.MAX_VALUE;
		// Uses -MAX_VALUE, since Float.MIN_VALUE is the smallest positive float and would break
		// the search on negative data.
		float maxValue = -Float.MAX_VALUE;
		// The sum is kept in double to limit rounding error across long profiles.
		double meanValue = 0.0;
		float stdDeviation = 0.0f;
		
		float[] dataArray = m_Data;
		int numElements = dataArray.length;
		if (numElements > 0) {
			for (int i = 0; i < numElements; i++) {
				float value = dataArray[i];
				// Strict comparisons keep the first index of a repeated minimum or maximum.
				if (value < minValue) {
					minValue = value;
					m_MinIndex = i;
				}
				if (value > maxValue) {
					maxValue = value;
					m_MaxIndex = i;
				}
				meanValue += value;
			}

			if (numElements > 0)
				meanValue /= numElements;

			/* calculate the std. deviation */
			double sqrDiff = 0.0;
			for (int i = 0; i < numElements; i++) {
				double newValue = dataArray[i] - meanValue;
				sqrDiff += newValue * newValue;
			}

			// Sample standard deviation dividing by n - 1; a single element gives NaN. For data
			// {1, 3} the mean is 2 and the result is sqrt(2 / 1), about 1.414.
			if (numElements > 1)
				stdDeviation = (float) Math.sqrt(sqrDiff / (numElements - 1));
			else stdDeviation = Float.NaN;
		} else {
			// An empty array yields NaN statistics while the min and max indexes keep their
			// default 0.
			minValue = Float.NaN;
			maxValue = Float.NaN;
			meanValue = Double.NaN;
			stdDeviation = Float.NaN;
		}
		
		m_MinValue = minValue;
		m_MaxValue = maxValue;
		m_MeanValue = (float) meanValue;
		m_StandardDeviation = stdDeviation;
		m_IsMinMaxMeanComputed = true;
	}

	
	/** returns true if the min, max, mean, and std. deviation values have been calculated. */
	public boolean isMinMaxMeanComputed() {
		return m_IsMinMaxMeanComputed;
	}

	/**
	 * Get the minimum index from the data.  -1 is returned if the min, max, and std. deviation have not
	 * been calculated.
	 */
	public int getMinIndex() {
		// Reads the flag only, so it returns -1 until one of the statistic getters or
		// computeMinMaxMean has run.
		int minIndex = -1;
		if (isMinMaxMeanComputed()) {
			minIndex = m_MinIndex;
		}
		return minIndex;
	}

	/**
	 * Get the maximum index from the data.  -1 is returned if the min, max, and std. deviation have not
	 * been calculated.
	 */
	public int getMaxIndex() {
		int maxIndex = -1;
		if (isMinMaxMeanComputed()) {
			maxIndex = m_MaxIndex;
		}
		return maxIndex;
	}

}
