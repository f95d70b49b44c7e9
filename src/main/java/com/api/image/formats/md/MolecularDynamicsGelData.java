package com.api.image.formats.md;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Object holds MD gel info that was retrieved from the 
 * custom MD (Molecular Dynamics) tiff tags.
 */
public class MolecularDynamicsGelData implements Cloneable
{
	// Public data member vars
	//
	/**
	 * MD pixel format: square root data
	 */
	public static final int PIXEL_FORMAT_SQUARE_ROOT_DATA		= 2;
	/**
	 * MD pixel format: linear data
	 */
	public static final int PIXEL_FORMAT_LINEAR_DATA			= 128;
 
	
	/**
	 * MD file units: "O.D." (densitometer)
	 */
	public static final String FILE_UNIT_DENSITOMETER 			= "O.D.";
	/**
	 * MD file units: "Counts" (phosphorimages)
	 */
	public static final String FILE_UNIT_PHOSPHORIMAGES 		= "Counts";
	/**
	 * MD file units: "RFU" (fluorimager)
	 */
	public static final String FILE_UNIT_FLUORIMAGER 			= "RFU";

	/**
	 * MD standard name
	 */
	public static final String STANDARD_NAME					= " STANDARD ";

	// File unit types (OD or densitometer-files, Counts or phosphoImager-files, RFU or fluorimager files)
	/**
	 * MD file unit id: unknown id
	 */
    public static final int FILE_UNIT_UNKNOWN_ID 				= -1;
	/**
	 * MD file unit id: file units are "O.D." (densitometer)
	 */
    public static final int FILE_UNIT_DENSITOMETER_ID			= 0;
	/**
	 * MD file unit id: file units are "Counts" (phosphorimages)
	 */
    public static final int FILE_UNIT_PHOSPHORIMAGES_ID			= 1;
	/**
	 * MD file unit id: file units are "RFU" (fluorimager)
	 */
    public static final int FILE_UNIT_FLUORIMAGER_ID 			= 2;

	/**
	 * This value is one less than the full unsigned 32-bit range, and it is used as the fixed half
	 * of the scaling fraction.
	 */
	private static final long MAX_32INT 						= 0xFFFFFFFEL;

	
    // private MD data members
    //
    private int m_PixelDataFormat;
	private String m_LabName;
	private String m_PrepDate;
	private String m_PrepTime;
	private String m_SampleInfoString;
	private String m_FileUnitsString;
	private short[][] m_ColorTable;
	private int m_NumberColorTableElements;
	private String m_ImageDescription;
	private float[] m_ChannelMaxValue;
	private float m_PixelScalingValue = Float.NaN;
	private float[] m_LUT;
	private SampleInfoTag m_SampleInfoTag;
	private boolean m_IsUsingDIGFileNamingFormat;
	private boolean m_IsStandardChannel;

	
	/**
	 * Constructor - creates a MolecularDynamicsGelData object with default values.  These can
	 * then be modified using the available set methods
	 *  
	 */
	public MolecularDynamicsGelData()
	{
		super();
		
		m_PixelDataFormat = PIXEL_FORMAT_LINEAR_DATA;
		// Both tables are sized for 15 channels, and channel ids 0 to 14 index directly into them.
		m_ChannelMaxValue = new float[15];
		
		m_NumberColorTableElements = 17;
		m_ColorTable = new short[15][m_NumberColorTableElements];
		
		// This overrides the NaN initial value, so a newly created object already has a usable
		// scaling value for building the lookup table.
		m_PixelScalingValue = 1.0f;
		m_SampleInfoTag = new SampleInfoTag();
	}


	/**
	 * Retrieves MD info (custom tiff tags) for a specific image, and
	 * attaches it to the given ImageTreeNode object.
	 * 
	 * @param imageNode ImageTreeNode to append the MD custom tiff tag info to
	 *
	 */
	public void retrieveCustomTiffImageInfo(DefaultMutableTreeNode imageNode)
	{
		String crlf = "\r\n";
		
		DefaultMutableTreeNode mdGelPropertiesNode = new DefaultMutableTreeNode("Molecular Dynamics Gel Properties");
        imageNode.setAllowsChildren(true);
	    imageNode.add(mdGelPropertiesNode);
        
	    DefaultMutableTreeNode mdGelProperty;
	    String mdGelPropertyDescription;
	    
		mdGelPropertyDescription = "Pixel Data Format: " + getPixelDataFormatAsString() + " (" + getPixelDataFormat() + ")";
		mdGelProperty = new DefaultMutableTreeNode(mdGelPropertyDescription);
		mdGelPropertiesNode.add(mdGelProperty);

		mdGelPropertyDescription = "Pixel Scaling Factor: " + getPixelScaling();
		mdGelProperty = new DefaultMutableTreeNode(mdGelPropertyDescription);
		mdGelPropertiesNode.add(mdGelProperty);

		mdGelPropertyDescription = "Lab Name: " + getLabName();
		mdGelProperty = new DefaultMutableTreeNode(mdGelPropertyDescription);
		mdGelPropertiesNode.add(mdGelProperty);

		mdGelPropertyDescription = "Prep Date: " + getPrepDate();
		mdGelProperty = new DefaultMutableTreeNode(mdGelPropertyDescription);
		mdGelPropertiesNode.add(mdGelProperty);

		mdGelPropertyDescription = "Prep Time: " + getPrepTime();
		mdGelProperty = new DefaultMutableTreeNode(mdGelPropertyDescription);
		mdGelPropertiesNode.add(mdGelProperty);

		mdGelPropertyDescription = "File Units: " + getFileUnits();
		mdGelProperty = new DefaultMutableTreeNode(mdGelPropertyDescription);
		mdGelPropertiesNode.add(mdGelProperty);

		String sampleInfoString = getSampleInfoString();
		if (sampleInfoString != null)
		{
			DefaultMutableTreeNode sampleInfoNode = new DefaultMutableTreeNode("Sample Info");
			sampleInfoNode.setAllowsChildren(true);
			mdGelPropertiesNode.add(sampleInfoNode);
			
			int startIndex = 0;
			int endIndex;
			
			// Only lines that end in CRLF become nodes; any text after the last CRLF is dropped.
			while ((endIndex = sampleInfoString.indexOf(crlf, startIndex)) >= 0)
			{
				mdGelPropertyDescription = sampleInfoString.substring(startIndex, endIndex);
				mdGelProperty = new DefaultMutableTreeNode(mdGelPropertyDescription);
				sampleInfoNode.add(mdGelProperty);
				
				startIndex = endIndex + 2;
			}
		}
	}


	/**
	 * Sets the MD pixel data format (<code>PIXEL_FORMAT_LINEAR_DATA</code> 
	 * or <code>PIXEL_FORMAT_SQUARE_ROOT_DATA</code>).
	 * 
	 * @param pixelDataFormat MD pixel data format to set the gel to
	 */
	public void setPixelDataFormat(int pixelDataFormat) 
	{
		m_PixelDataFormat = pixelDataFormat;

		// See if we need to create a square scaling factor LUT
		if ( (m_PixelDataFormat == PIXEL_FORMAT_SQUARE_ROOT_DATA ) &&
			 (m_LUT == null) &&
			 (Float.isNaN(m_PixelScalingValue) == false) )
		{
			_createPixelScalingLUT();
		}
	}


	/**
	 * Returns the pixel data format of the MD gel.
	 * 
	 * @return the pixel data format of the MD gel (<code>PIXEL_FORMAT_LINEAR_DATA</code> 
	 * or <code>PIXEL_FORMAT_SQUARE_ROOT_DATA</code>)
	 * 
	 */
	public int getPixelDataFormat() 
	{
		return m_PixelDataFormat;
	}


	/**
	 * Returns the pixel data format of the MD as a string
	 * 
	 * @return the MD pixel data format as a string
	 */
	public String getPixelDataFormatAsString()
	{
		String pixelDataFormatString = null;
		 
		if (m_PixelDataFormat == PIXEL_FORMAT_SQUARE_ROOT_DATA)
		{
			pixelDataFormatString = "Square Root Data Format";
		}
		else if (m_PixelDataFormat == PIXEL_FORMAT_LINEAR_DATA)
		{
			pixelDataFormatString = "Linear Data Format";
		}
		else
		{
			pixelDataFormatString = "Unknown";
		}

		return(pixelDataFormatString);
	}

	
	/**
	 * Sets the MD Lab Name
	 * 
	 * @param labName the MD Lab Name
	 */
	public void setLabName(String labName)
	{
		m_LabName = labName;
	}


	/**
	 * Returns the MD Lab Name
	 * 
	 * @return The MD Lab Name
	 */
	public String getLabName() 
	{
		return m_LabName;
	}


	/**
	 * Sets the MD Prep Date
	 * 
	 * @param prepDate The MD Prep Date
	 */
	public void setPrepDate(String prepDate) 
	{
		m_PrepDate = prepDate;
	}


	/**
	 * Returns the MD Prep Date
	 * 
	 * @return The MD Prep Date
	 */
	public String getPrepDate() 
	{
		return m_PrepDate;
	}


	/**
	 * Sets the MD Prep Time
	 * 
	 * @param prepTime The MD Prep Time
	 */
	public void setPrepTime(String prepTime) 
	{
		m_PrepTime = prepTime;
	}


	/**
	 * Returns the MD Prep Time
	 * 
	 * @return The MD Prep Time
	 */
	public String getPrepTime() 
	{
		return m_PrepTime;
	}


	/**
	 * Sets the MD Sample Info String
	 * 
	 * @param sampleInfoString The MD Sample Info String
	 */
	public void setSampleInfoString(String sampleInfoString) 
	{
		m_SampleInfoString = sampleInfoString;
		
		// If the string is non-null, then create the SampleInfoTag object
		if (m_SampleInfoString != null)
		{
			// A fresh tag replaces the old one, so any DIG naming flag set earlier on the previous
			// tag is lost unless it is set again.
			m_SampleInfoTag = new SampleInfoTag();
			m_SampleInfoTag.parseSampleInfoTag(m_SampleInfoString);
		}
	}


	/**
	 * Returns the Sample Info String
	 * 
	 * @return the Sample Info String
	 */
	public String getSampleInfoString() 
	{
		return m_SampleInfoString;
	}

	
	/**
	 * Constructs the SampleInfo Tag string from the SampleInfo object.
	 * @return SampleInfo Tag string
	 */
	public String getSampleInfoTagAsString() 
	{
		return(m_SampleInfoTag.createSampleInfoTag());
	}

	
	/**
	 * Returns the <code>SampleInfoTag</code> for this MD gel
	 * @return <code>SampleInfoTag</code> for this MD gel
	 */
	public SampleInfoTag getSampleInfoTag()
	{
		return(m_SampleInfoTag);
	}
	

	/**
	 * Sets the file units.
	 * 
	 * @param fileUnitsString the fileUnitsString to set
	 */
	public void setFileUnits(String fileUnitsString) 
	{
		m_FileUnitsString = fileUnitsString;
	}

	
	/**
	 * Returns the file units.
	 * 
	 * @return the fileUnitsString
	 */
	public String getFileUnits() 
	{
		return m_FileUnitsString;
	}


	/**
	 * Sets the file unit ID.
	 * 
	 * @param idFileUnits
	 */
	public void setFileUnitsID(int idFileUnits) 
	{
		// Ids outside the three known values leave the current units string unchanged.
		switch (idFileUnits)
		{
			case FILE_UNIT_DENSITOMETER_ID:
			{
				m_FileUnitsString = FILE_UNIT_DENSITOMETER;
				break;
			}
			case FILE_UNIT_PHOSPHORIMAGES_ID:
			{
				m_FileUnitsString = FILE_UNIT_PHOSPHORIMAGES;
				break;
			}
			case FILE_UNIT_FLUORIMAGER_ID:
			{
				m_FileUnitsString = FILE_UNIT_FLUORIMAGER;
				break;
			}
		}
	}


	/**
	 * Returns the file unit ID.
	 * 
	 * @return The file unit ID
	 */
	public int getFileUnitsID() 
	{
		int idFileUnits	= FILE_UNIT_UNKNOWN_ID;

		if (m_FileUnitsString != null)
		{
		    if (m_FileUnitsString.compareTo(FILE_UNIT_DENSITOMETER) == 0)
		    {
		    	idFileUnits = FILE_UNIT_DENSITOMETER_ID;
		    }
		    else if (m_FileUnitsString.compareTo(FILE_UNIT_PHOSPHORIMAGES) == 0)
		    {
		    	idFileUnits = FILE_UNIT_PHOSPHORIMAGES_ID;
		    }
		    else if (m_FileUnitsString.compareTo(FILE_UNIT_FLUORIMAGER) == 0)
		    {
		    	idFileUnits = FILE_UNIT_FLUORIMAGER_ID;
		    }
		}

		return idFileUnits;
	}


	/**
	 *  Sets the colors of the MD LUT for a given channel.
	 * 
	 * @param channelId The channel ID (0 to 14)
	 * @param colorTable The channel color table
	 * @param numberColorTableElements The number of color table elements (should be 17)
	 */
	public void setColorTable(int channelId, short[] colorTable, int numberColorTableElements) 
	{
		m_ColorTable[channelId] = colorTable;
		// The element count is a single value shared by all channels, so each call overwrites the
		// count for every channel.
		m_NumberColorTableElements = numberColorTableElements;
	}


	/**
	 * Returns the colors of the MD LUT for a given channel.
	 * 
	 * @param channelId The channel ID (0 to 14)
	 * 
	 * @return the color table for a given channel.
	 */
	public short[] getColorTable(int channelId)
    {
        return m_ColorTable[channelId];
    }

	
	/**
	 * Returns the number of color table elements
	 * 
	 * @return The number of color table elements
	 */
	public int getNumberColorTableElements()
	{
		return m_NumberColorTableElements;
	}

	
	/**
	 * Sets the MD image description
	 * @param imageDescription
	 */
	public void setImageDescription(String imageDescription)
	{
		m_ImageDescription = imageDescription;
	}


	/**
	 * Returns the MD image description
	 * @return The MD image description
	 */
	public String getImageDescription()
	{
		return m_ImageDescription;
	}

	
	/**
	 * Returns the max value for a channel.
	 * 
	 * @param channel The channel to get the max value for
	 * 
	 * @return the max value for a channel.
	 */
	public float getChannelMaxValue(int channel)
    {
        return m_ChannelMaxValue[channel];
    }

	
	/**
	 * Sets the max value for a channel.
	 * 
	 *  @param channel		The channel ID (0 to 14).
	 *  @param maxValue		The Max value
	 */
	public void setChannelMaxValue(int channel, float maxValue)
    {
		m_ChannelMaxValue[channel] = maxValue;
	
		// Derive the pixel scaling from the max value
		setPixelScaling(_getScalingFromMaxValue(maxValue));
	}

	
	/**
	 * Returns the scaling used on the data.
	 * 
	 * @return the scaling used on the data
	 * 
	 */
	public float getPixelScaling()
    {
        return m_PixelScalingValue;
    }

	
	/**
	 * Sets the scaling used on the data.
	 * 
	 * @param pixelScalingValue the m_PixelScalingValue to set
	 */
	public void setPixelScaling(float pixelScalingValue) 
	{
		m_PixelScalingValue = pixelScalingValue;

		// See if we need to create a square scaling factor LUT
		if (m_PixelDataFormat == PIXEL_FORMAT_SQUARE_ROOT_DATA)
		{
			_createPixelScalingLUT();
		}
	}


	/**
	 * Returns the scaling LUT if the data is square root data.  Returns null
	 * if linear
	 * 
	 * @return the scaling LUT if the data is square root data.  Returns null
	 * if linear
	 */
	public float[] getScalingLUT()
	{
		return(m_LUT);
	}
	

	/**
	 * Computes the scaling factor from the MD max value.
	 * 
	 * @param maxValue The max value of the image
	 * 
	 * @return The computed scale factor
	 */
	private float _getScalingFromMaxValue(float maxValue)
	{
		// Scaling is the max value divided by this constant, so a max value equal to the constant
		// gives a scaling of 1.0.
		float scaleFactor = (float) (maxValue / 4.294705156E09);
		
		return(scaleFactor);
	}
	
	
	/**
	 * Sets the MD gel naming format to either DIG File Format (true) or 
	 * Original MD Gel Naming Format (false, which is default).
	 * If the flag is set to <code>true</code>, the sample info tag will
	 * have the DIG naming format enabled.
	 * 
	 * @param isUsingDIGFileNamingFormat true = the MD gel will conform to the DIG standard
	 * filenaming format, otherwise, false = the MD gel will conform to the older generation
	 * MD naming format convention.
	 */
	public void setUsingDIGFileNamingFormat(boolean isUsingDIGFileNamingFormat)
	{
		m_IsUsingDIGFileNamingFormat = isUsingDIGFileNamingFormat;

		// Set the sample info tag based on the file naming format chosen
		if (m_SampleInfoTag != null)
		{
			m_SampleInfoTag.setUseDigeNaming(isUsingDIGFileNamingFormat);
		}

	}
	
	
	/**
	 * Returns whether we are using the DIG File Name format for generating the MD file names
	 * 
	 * @return returns whether we are using the DIG File Name format for generating the MD file names
	 */
	public boolean isUsingDIGFileNamingFormat()
	{
		return(m_IsUsingDIGFileNamingFormat);
	}

	
	/**
	 * Sets the MD channel that this IRF object describes
	 * as either being a standard channel or not
	 * 
	 * @param isStandardChannel true = standard channel, otherwise, false = not a standard channel
	 */
	public void setStandardChannel(boolean isStandardChannel)
	{
		m_IsStandardChannel = isStandardChannel;
	}
	
	
	/**
	 * Returns whether this MD channel represented by the IRF file object is a standard channel
	 * 
	 * @return whether this MD channel represented by the IRF file object is a standard channel
	 */
	public boolean isStandardChannel()
	{
		return(m_IsStandardChannel);
	}
	
	
	/**
	 * Returns the rational value for the pixel scaling.  Instead of returning a float value,
	 * the pixel scaling value is cast to an int and represented by a numerator/denominator pair,
	 * so:<br><br>
	 * 
	 * m_ScalingValue = numerator / denominator.<br><br>
	 * 
	 * @return the rational numeric value for the pixel scaling
	 */
	public long getPixelScalingNumerator()
	{
		long numerator;

		//***
		// If the scaling value is >= 1.0, use a scaling of 0xFFFFFFFE / the default 32-bit scale.
		// Otherwise, use the scaling value * the initial 32-bit (0xFFFFFFFF) value
		//***
		if (m_PixelScalingValue >= 1.0)
		{
			numerator = MAX_32INT;
		}
		else
		{
			// The product is cast to long, so it keeps the full unsigned 32-bit range.
			long fractionalValue = (long)(m_PixelScalingValue * 4294967295L);
			numerator = fractionalValue;
		}
		
		return(numerator);
	}
	
	
	/**
	 * Returns the rational value for the pixel scaling.  Instead of returning a float value,
	 * the pixel scaling value is cast to an int and represented by a numerator/denominator pair,
	 * so:<br><br>
	 * 
	 * m_ScalingValue = numerator / denominator.<br><br>
	 * 
	 * @return the rational numeric value for the pixel scaling
	 */
	public long getPixelScalingDenominator()
	{
		long denominator;

		//***
		// If the scaling value is >= 1.0, use a scaling of 0xFFFFFFFE / the default 32-bit scale.
		// Otherwise, use the scaling value * the initial 32-bit (0xFFFFFFFF) value
		//***
		if (m_PixelScalingValue >= 1.0)
		{
			// The fixed numerator is divided by the scaling value, so numerator / denominator
			// gives back the scaling value.
			long fractionalValue = (long)(MAX_32INT / (double) m_PixelScalingValue);
			denominator = fractionalValue;
		}
		else
		{
			denominator = MAX_32INT;
		}
		
		return(denominator);
	}
	
	
	/**
	 * Creates an LUT of scaling values for square root datasets.
	 */
	private void _createPixelScalingLUT()
	{
		// The table has 0xFFFF entries, covering indices 0 to 65534, so a sample value of 65535
		// falls outside it.
		m_LUT = new float[0xFFFF];

		for (int i = 0; i < 0xFFFF; i++)
		{
			// Each entry squares its index before scaling, so entry 3 holds 9 times the scaling
			// value.
			m_LUT[i] = (float) i * i * m_PixelScalingValue;
		}
	}


	/**
	 * Performs a clone operation by calling clone() method of the java.lang.Object class.
	 * This means that the object is cloned by just copying the object's fields (shallow copy),
	 * unless the field is a reference (which for a shallow copy means that the original and 
	 * clone object will refer to the same field element.)
	 *  
	 * @return The cloned object, or null if cloning failed
	 */
	@Override
	public Object clone()
	{
		Object clone = null;
		
		try 
		{
			// The copy is shallow, so the clone shares the color table, the channel max values,
			// the lookup table and the sample info tag with this object.
			clone = super.clone();
		}
		catch (Exception e)
		{
			// Fall thru to return the null clone
		}
		
		return(clone);
	}
}
