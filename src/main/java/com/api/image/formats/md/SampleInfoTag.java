/*
 * Holds a flat set of sample and scan metadata and converts it to and from a text block of "Tag:
 * value" lines separated by CR LF. createSampleInfoTag writes every field in a fixed order, using
 * the tag names from SampleInfoTagConstants. parseSampleInfoTag splits a block into lines and
 * hands each one to a LineParser, which separates the name from the value at ':'. _findTag then
 * matches that name, ignoring case, and sets one field. clone returns a shallow copy, so the copy
 * shares the same LineParser instance.
 */
package com.api.image.formats.md;

import com.api.framework.util.LineParser;

import java.text.DecimalFormat;

/**
 * Implementing the constants interface lets the tag names be used unqualified, and Cloneable lets
 * Object.clone succeed in clone.
 */
public class SampleInfoTag implements SampleInfoTagConstants, Cloneable
{
	private String m_UserName;
	private String m_Comments;
	private String m_InstrumentName;
	private String m_InstrumentSerialNumber;
	private String m_CassetteName;
	private String m_GelFormat;
	private String m_GelID;
	/**
	 * Stored zero-based: a stored 0 is written as "1", and parsing "1" gives back 0.
	 */
	private int m_GelNumber;
	private String m_EmissionMechanism;
	/**
	 * Zero-based in the same way as m_GelNumber, with the +1/-1 offset applied on write and parse.
	 */
	private int m_ChannelNumber;
	private String m_Sensitivity;
	/**
	 * Written with exactly six decimals and read back with Float.parseFloat from either exposure
	 * tag.
	 */
	private float m_ExposureTime;
	private boolean m_UseDigeNaming;
	private String m_PixelSize;
	private String m_Dye;
	/**
	 * Written as "Standard" when true and "Unassigned" when false. On parse, only the value
	 * "standard" (any case) makes it true.
	 */
	private boolean m_Standard;
	private String m_Voltage;
	private String m_ExWaveLength;
	private String m_EmWaveLength;
	private String m_ScanArea;
	private String m_SplitterWaveLength;
	private String m_FocalPlane;
	private String m_Chemistry;
	private String m_IndividualSource;
	private String m_SampleID;
	/**
	 * Set to MATRIX_GEL by the constructor. Every other field starts at its Java default until it
	 * is set or parsed.
	 */
	private String m_MatrixType;

	/**
	 * One parser per instance, reused for every line. _parseLine calls findToken first and only
	 * then reads getToken and getTokenValue.
	 */
	private LineParser m_LineParser = new LineParser();

	// Constructor
	public SampleInfoTag()
	{
		_initSampleInfo();
	}

	// Init
	private void _initSampleInfo()
	{
		m_MatrixType = MATRIX_GEL;
	}

	// Getters / Setters
	public void setUserName(String userName)
	{
		m_UserName = userName;
	}

	public String getUserName()
	{
		return m_UserName;
	}

	public void setComments(String comments)
	{
		m_Comments = comments;
	}

	public String getComments()
	{
		return m_Comments;
	}

	public void setInstrumentName(String instrumentName)
	{
		m_InstrumentName = instrumentName;
	}

	public String getInstrumentName()
	{
		return m_InstrumentName;
	}

	public void setInstrumentSerialNumber(String instrumentSN)
	{
		m_InstrumentSerialNumber = instrumentSN;
	}

	public String getInstrumentSerialNumber()
	{
		return m_InstrumentSerialNumber;
	}

	public void setCassetteName(String cassetteName)
	{
		m_CassetteName = cassetteName;
	}

	public String getCassetteName()
	{
		return m_CassetteName;
	}

	public void setGelFormat(String gelFormat)
	{
		m_GelFormat = gelFormat;
	}

	public String getGelFormat()
	{
		return m_GelFormat;
	}

	public void setGelID(String gelID)
	{
		m_GelID = gelID;
	}

	public String getGelID()
	{
		return m_GelID;
	}

	public void setGelNumber(int gelNumber)
	{
		m_GelNumber = gelNumber;
	}

	public int getGelNumber()
	{
		return m_GelNumber;
	}

	public void setEmissionMechanism(String emissionMechanism)
	{
		m_EmissionMechanism = emissionMechanism;
	}

	public String getEmissionMechanism()
	{
		return m_EmissionMechanism;
	}

	public void setChannelNumber(int channelNumber)
	{
		m_ChannelNumber = channelNumber;
	}

	public int getChannelNumber()
	{
		return m_ChannelNumber;
	}

	public void setSensitivity(String sensitivity)
	{
		m_Sensitivity = sensitivity;
	}

	public String getSensitivity()
	{
		return m_Sensitivity;
	}

	public void setExposureTime(float exposureTime)
	{
		m_ExposureTime = exposureTime;
	}

	public float getExposureTime()
	{
		return m_ExposureTime;
	}

	public void setUseDigeNaming(boolean useDigeNaming)
	{
		m_UseDigeNaming = useDigeNaming;
	}

	public boolean getUseDigeNaming()
	{
		return m_UseDigeNaming;
	}

	public void setPixelSize(String pixelSize)
	{
		m_PixelSize = pixelSize;
	}

	public String getPixelSize()
	{
		return m_PixelSize;
	}

	public void setDye(String dye)
	{
		m_Dye = dye;
	}

	public String getDye()
	{
		return m_Dye;
	}

	public void setStandard(boolean standard)
	{
		m_Standard = standard;
	}

	public boolean isStandard()
	{
		return m_Standard;
	}

	public void setPMTVoltage(String voltage)
	{
		m_Voltage = voltage;
	}

	public String getPMTVoltage()
	{
		return m_Voltage;
	}

	public void setExWaveLength(String exWaveLength)
	{
		m_ExWaveLength = exWaveLength;
	}

	public String getExWaveLength()
	{
		return m_ExWaveLength;
	}

	public void setEmWaveLength(String emWaveLength)
	{
		m_EmWaveLength = emWaveLength;
	}

	public String getEmWaveLength()
	{
		return m_EmWaveLength;
	}

	public void setScanArea(String scanArea)
	{
		m_ScanArea = scanArea;
	}

	public String getScanArea()
	{
		return m_ScanArea;
	}

	public void setSplitterWaveLength(String splitterWaveLength)
	{
		m_SplitterWaveLength = splitterWaveLength;
	}

	public String getSplitterWaveLength()
	{
		return m_SplitterWaveLength;
	}

	public void setFocalPlane(String focalPlane)
	{
		m_FocalPlane = focalPlane;
	}

	public String getFocalPlane()
	{
		return m_FocalPlane;
	}

	public void setChemistry(String chemistry)
	{
		m_Chemistry = chemistry;
	}

	public String getChemistry()
	{
		return m_Chemistry;
	}

	public void setMatrixType(String matrixType)
	{
		m_MatrixType = matrixType;
	}

	public String getMatrixType()
	{
		return m_MatrixType;
	}

	public void setIndividualSource(String individualSource)
	{
		m_IndividualSource = individualSource;
	}

	public String getIndividualSource()
	{
		return m_IndividualSource;
	}

	public void setSampleID(String sampleID)
	{
		m_SampleID = sampleID;
	}

	public String getSampleID()
	{
		return m_SampleID;
	}

	// Private functions
	private String _blankIfNull(String input)
	{
		// Keeps null fields from appearing as the word "null" in the text, so a line reads "Tag: "
		// instead.
		if (input == null)
		{
			return "";
		}
		return input;
	}
	
	// SampleInfoTag
	public String createSampleInfoTag()
	{
		// Uses the same CR LF separator that parseSampleInfoTag splits on, so blocks produced here
		// can be read back line by line.
		String CR = "\r\n";
		StringBuffer buffer = new StringBuffer();

		buffer.append(USER_NAME_TAG + ": " + _blankIfNull(m_UserName) + CR);
		buffer.append(USER_COMMENT_TAG + ": " + _blankIfNull(m_Comments) + CR);
		buffer.append(INSTRUMENT_NAME_TAG + ": " + _blankIfNull(m_InstrumentName) + CR);
		buffer.append(INSTRUMENT_SERIAL_NUMBER_TAG + ": " + _blankIfNull(m_InstrumentSerialNumber) + CR);
		buffer.append(CASSETTE_NAME_TAG + ": " + _blankIfNull(m_CassetteName) + CR);
		buffer.append(GEL_FORMAT_TAG + ": " + _blankIfNull(m_GelFormat) + CR);
		buffer.append(GEL_ID_TAG + ": " + _blankIfNull(m_GelID) + CR);
		// Converts the zero-based field to the one-based text value, e.g. 2 becomes "3".
		buffer.append(GEL_NUMBER_TAG + ": " + Integer.toString(m_GelNumber + 1) + CR);
		buffer.append(EMISSION_MECHANISM_TAG + ": " + _blankIfNull(m_EmissionMechanism) + CR);
		buffer.append(CHANNEL_NUMBER_TAG + ": " + Integer.toString(m_ChannelNumber + 1) + CR);
		buffer.append(SENSITIVITY_TAG + ": " + _blankIfNull(m_Sensitivity) + CR);
		// The pattern gives at least one integer digit and exactly six decimals, e.g. 0.5f becomes
		// "0.500000". The decimal separator comes from the default locale.
		DecimalFormat decFormat=new DecimalFormat("#0.000000");
		// Only the current tag name is written; the deprecated name is still accepted when
		// parsing.
		buffer.append(EXPOSURE_TIME_TAG + ": " + decFormat.format(m_ExposureTime) + CR);
		buffer.append(DIGE_FILE_NAMING_FORMAT_TAG + ": " + (m_UseDigeNaming ? "Yes" : "No") + CR);
		// This line and both wavelength lines skip _blankIfNull, so a null value is written as the
		// text "null", which _findTag turns back into null when parsing.
		buffer.append(PIXEL_SIZE_TAG + ": " + m_PixelSize + CR);
		buffer.append(DYE_TAG + ": " + _blankIfNull(m_Dye) + CR);
		buffer.append(SAMPLE_TAG + ": " + (m_Standard ? "Standard" : "Unassigned") + CR);
		buffer.append(PMT_VOLTAGE_TAG + ": " + _blankIfNull(m_Voltage) + CR);
		buffer.append(EXCITATION_WAVELENGTH_TAG + ": " + m_ExWaveLength + CR);
		buffer.append(EMISSION_WAVELENGTH_TAG + ": " + m_EmWaveLength + CR);
		buffer.append(SCAN_AREA_TAG + ": " + _blankIfNull(m_ScanArea) + CR);
		buffer.append(SPLITTER_WAVELENGTH_TAG + ": " + _blankIfNull(m_SplitterWaveLength) + CR);
		buffer.append(FOCAL_PLANE_TAG + ": " + _blankIfNull(m_FocalPlane) + CR);
		buffer.append(CHEMISTRY_TAG + ": " + _blankIfNull(m_Chemistry) + CR);
		buffer.append(MATRIX_TAG + ": " + _blankIfNull(m_MatrixType) + CR);
		buffer.append(INDIVIDUAL_SOURCE_TAG + ": " + _blankIfNull(m_IndividualSource) + CR);
		buffer.append(SAMPLE_ID_TAG + ": " + _blankIfNull(m_SampleID) + CR);

		return buffer.toString();
	}

	/**
	 * Compares the tag against each name in turn, ignoring case, and assigns the first match.
	 * Unknown tags are ignored, and a null value leaves every field unchanged. The number and
	 * exposure branches need numeric text or the parse throws NumberFormatException. The yes/no
	 * and Standard branches need a non-null value after the "null" mapping.
	 */
	private void _findTag(String tag, String value)
	{
		if (value == null)
		{
			return;
		}

		// The literal text "null" maps back to a null field, undoing what createSampleInfoTag
		// writes for unguarded nulls.
		if (value.compareTo("null") == 0)
		{
			value = null;
		}

		// Only one field changes per call. A tag appearing twice in a block leaves the value from
		// its last line.
		if (tag.compareToIgnoreCase(USER_NAME_TAG) == 0)
			m_UserName = value;
		else if (tag.compareToIgnoreCase(USER_COMMENT_TAG) == 0)
			m_Comments = value;
		else if (tag.compareToIgnoreCase(INSTRUMENT_NAME_TAG) == 0)
			m_InstrumentName = value;
		else if (tag.compareToIgnoreCase(INSTRUMENT_SERIAL_NUMBER_TAG) == 0)
			m_InstrumentSerialNumber = value;
		else if (tag.compareToIgnoreCase(CASSETTE_NAME_TAG) == 0)
			m_CassetteName = value;
		else if (tag.compareToIgnoreCase(GEL_FORMAT_TAG) == 0)
			m_GelFormat = value;
		else if (tag.compareToIgnoreCase(GEL_ID_TAG) == 0)
			m_GelID = value;
		else if (tag.compareToIgnoreCase(GEL_NUMBER_TAG) == 0)
			m_GelNumber = Integer.parseInt(value) - 1;
		else if (tag.compareToIgnoreCase(EMISSION_MECHANISM_TAG) == 0)
			m_EmissionMechanism = value;
		else if (tag.compareToIgnoreCase(CHANNEL_NUMBER_TAG) == 0)
			m_ChannelNumber = Integer.parseInt(value) - 1;
		else if (tag.compareToIgnoreCase(SENSITIVITY_TAG) == 0)
			m_Sensitivity = value;
		else if (tag.compareToIgnoreCase(EXPOSURE_TIME_TAG) == 0)
			m_ExposureTime = Float.parseFloat(value);
		else if (tag.compareToIgnoreCase(EXPOSURE_TIME_TAG_DEPRECATED) == 0)
			m_ExposureTime = Float.parseFloat(value);
		else if (tag.compareToIgnoreCase(DIGE_FILE_NAMING_FORMAT_TAG) == 0)
			m_UseDigeNaming = value.compareToIgnoreCase("yes") == 0;
		else if (tag.compareToIgnoreCase(PIXEL_SIZE_TAG) == 0)
			m_PixelSize = value;
		else if (tag.compareToIgnoreCase(DYE_TAG) == 0)
			m_Dye = value;
		else if (tag.compareToIgnoreCase(SAMPLE_TAG) == 0)
			m_Standard = value.compareToIgnoreCase("standard") == 0;
		else if (tag.compareToIgnoreCase(PMT_VOLTAGE_TAG) == 0)
			m_Voltage = value;
		else if (tag.compareToIgnoreCase(EXCITATION_WAVELENGTH_TAG) == 0)
			m_ExWaveLength = value;
		else if (tag.compareToIgnoreCase(EMISSION_WAVELENGTH_TAG) == 0)
			m_EmWaveLength = value;
		else if (tag.compareToIgnoreCase(SCAN_AREA_TAG) == 0)
			m_ScanArea = value;
		else if (tag.compareToIgnoreCase(SPLITTER_WAVELENGTH_TAG) == 0)
			m_SplitterWaveLength = value;
		else if (tag.compareToIgnoreCase(FOCAL_PLANE_TAG) == 0)
			m_FocalPlane = value;
		else if (tag.compareToIgnoreCase(CHEMISTRY_TAG) == 0)
			m_Chemistry = value;
		else if (tag.compareToIgnoreCase(MATRIX_TAG) == 0)
			m_MatrixType = value;
		else if (tag.compareToIgnoreCase(INDIVIDUAL_SOURCE_TAG) == 0)
			m_IndividualSource = value;
		else if (tag.compareToIgnoreCase(SAMPLE_ID_TAG) == 0)
			m_SampleID = value;
	}

	/**
	 * Splits one line at the first-level ':' token via the shared LineParser and applies the
	 * resulting name and value.
	 */
	private void _parseLine(String line)
	{
		m_LineParser.findToken(line, ':');
	
		_findTag(m_LineParser.getToken(), m_LineParser.getTokenValue());
	}

	/**
	 * Fields whose tags are absent from the block keep their current values, so parsing into a
	 * used instance merges rather than resets. An empty string parses nothing. For "A: 1\r\nB: 2",
	 * the lines "A: 1" and "B: 2" are applied in that order.
	 */
	public void parseSampleInfoTag(String sampleInfoTag)
	{
		String CR = "\r\n";
		int startPos = 0;
		int end = sampleInfoTag.length();

		while (startPos < end)
		{
			// The final line may lack a CR LF; it then runs to the end of the text.
			int endPos = sampleInfoTag.indexOf(CR, startPos);
			if (endPos == -1)
			{
				endPos = end;
			}

			_parseLine(sampleInfoTag.substring(startPos, endPos));

			// Skips the two separator characters. A trailing CR LF moves startPos to exactly end,
			// which stops the loop without parsing an empty line.
			startPos = endPos + 2;
		}
	}

	/**
	 * Object.clone copies field references, so the strings are shared and the LineParser is shared
	 * between the original and the copy. Null is returned if super.clone throws.
	 */
	@Override
	public Object clone()
	{
		Object nnew = null;
		try
		{
			nnew = super.clone();
		}
		catch (Exception e)
		{
		}
		return nnew;
	}
}
