/*
 * Splits an InCell image filename into its parts: well label, field, channel label, z, time (split
 * into index and value), channel index and extension. setFilename first resets every field through
 * clear. It then uses fixed marker strings to find the field label and the prefix that ends it,
 * and reads channel, z, time and the " wix" number from the text after that prefix. The getters
 * return what the last setFilename stored. The int getters fall back to 0, or -1 for the channel
 * index, when a part is absent or not numeric, so one instance can be reused for many names, as
 * main does.
 */
package com.api.image.formats.tiff;

public class IncellTiffFilename
	{
	/**
	 * Every search after this marker starts at fldIndex + 5, past its four characters and at least
	 * one character of field label.
	 */
	private static final String INCELL_F_STR = "fld ";
	/**
	 * "wv " locates where a channel label starts, while " wv " with its leading space ends a field
	 * label so that space is not kept in the field.
	 */
	private static final String INCELL_C1_STR = "wv ";
	private static final String INCELL_C2_STR = " wv ";
	private static final String INCELL_T_STR = "- time ";
	private static final String INCELL_Z_STR = " z ";
	private static final String INCELL_OPEN_PAREN_STR = "(";
	private static final String INCELL_CLOSE_PAREN_STR = ")";
	/**
	 * The channel index is read from one character past this marker, so exactly one space must
	 * separate it from the number.
	 */
	private static final String INCELL_CHANNEL_INDEX_STR = " wix";
	private static final String INCELL_FUSED_IMAGE_STR = "Fused Image";

	/**
	 * True as soon as a '(' past position 2 and a later ')' exist, even if none of the other parts
	 * are found.
	 */
	private boolean m_IsValid;
	/**
	 * Filename up to where the field label ends, or up to and including ')' when there is no
	 * field; channel parsing resumes at its length.
	 */
	private String m_BaseName;
	/**
	 * Text from the closing ')' to the end, e.g. ").tif".
	 */
	private String m_TailName;
	private String m_WellIndexLabel;
	private String m_TimeIndexLabel;
	private String m_FieldIndexLabel;
	private String m_ZIndexLabel;
	private String m_ChannelLabel;
	/**
	 * Raw text after "- time ", later split into m_TimeIndexLabel and m_TimeValue.
	 */
	private String m_TimeLabel;
	private String m_TimeValue;
	private String m_Filename;
	private String m_Suffix;
	/**
	 * Stays -1 unless a number after " wix" parses.
	 */
	private int m_ChannelIndex;

	public IncellTiffFilename()
		{
		// Only the channel index needs setting; the other fields already default to null and
		// false, matching clear.
		m_ChannelIndex = -1;
		}
	
	public IncellTiffFilename(String filename)
		{
		setFilename(filename);
		}

	public void setFilename(String filename)
		{
		// Branches below set only some fields, so resetting first keeps parts of a previous name
		// from leaking into this result.
		clear();

		if (filename != null)
			{
			m_Filename = filename;
			
			// File extension
			int index = filename.lastIndexOf(".");
			// Suffix is the text after the last dot and stays null when there is no dot or the dot
			// is the last character, e.g. "a.tif" gives "tif".
			if (index != -1)
				{
				++index;
				int length = filename.length();
				if (index < length)
					m_Suffix = filename.substring(index, length);
				}

			// INCell naming: <well>(fld <field> wv <channel> z <z>- time <time> - <value> ms wix <channel_index>).<ext>
			// The parts after the well label are optional, e.g.
			//   A - 1(fld 0 wv DAPI - DAPI wix 0).tif
			//   A - 1(fld 0 Fused Image).tif
			//   B - 2(wv DAPI - DAPI).tif
			//
			boolean isFused = true;
			index = filename.indexOf(INCELL_OPEN_PAREN_STR);
			// The well label before '(' must be at least three characters, e.g. "A - 1"; otherwise
			// only filename and suffix are set and the name stays invalid.
			if (index > 2)
				{
				int tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index + 1);
				if (tmpIndex != -1)
					{
					int closeIndex = tmpIndex;
					m_IsValid = true;
					m_WellIndexLabel = filename.substring(0, index);
					// Searched from the start of the whole name, not only inside the parentheses.
					int fldIndex = filename.indexOf(INCELL_F_STR);
					if (fldIndex != -1)
						{
						// Field - channel
						tmpIndex = filename.indexOf(INCELL_C2_STR, fldIndex + 5);
						// The first of " wv ", "- time ", " z ", "Fused Image" or ')' found after
						// the field ends its label. Example: "A - 1(fld 0 wv DAPI - DAPI wix 0)"
						// finds " wv " at 11, giving field "0" and base "A - 1(fld 0".
						if (tmpIndex != -1)
							{
							m_FieldIndexLabel = filename.substring(fldIndex + INCELL_F_STR.length(), tmpIndex);
							m_BaseName = filename.substring(0, tmpIndex);
							}
						else
							{
							// Field - time
							tmpIndex = filename.indexOf(INCELL_T_STR, fldIndex + 5);
							if (tmpIndex != -1)
								{
								m_FieldIndexLabel = filename.substring(fldIndex + INCELL_F_STR.length(), tmpIndex);
								m_BaseName = filename.substring(0, tmpIndex);
								}
							else
								{
								// Field - z
								tmpIndex = filename.indexOf(INCELL_Z_STR, fldIndex + 5);
								if (tmpIndex != -1)
									{
									m_FieldIndexLabel = filename.substring(fldIndex + INCELL_F_STR.length(), tmpIndex);
									m_BaseName = filename.substring(0, tmpIndex);
									}
								else
									{
									// Field - fused image
									tmpIndex = filename.indexOf(INCELL_FUSED_IMAGE_STR, fldIndex + 5);
									if (tmpIndex != -1)
										{
										// Clearing isFused stops the later channel, z and time
										// parsing; the base name runs one character past "Fused
										// Image", taking in the ')'.
										isFused = false;
										m_FieldIndexLabel = filename.substring(fldIndex + INCELL_F_STR.length(), tmpIndex);
										m_BaseName = filename.substring(0, tmpIndex + INCELL_FUSED_IMAGE_STR.length() + 1);
										m_ChannelLabel = INCELL_FUSED_IMAGE_STR;
										}
									else
										{
										// Field - unknown
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, fldIndex + 5);
										// With no known marker the field label runs to the next
										// ')'.
										if (tmpIndex != -1)
											{
											m_FieldIndexLabel = filename.substring(fldIndex + INCELL_F_STR.length(), tmpIndex);
											m_BaseName = filename.substring(0, tmpIndex);
											}
										}
									}
								}
							}
						}
					else
						{
						// No Field
						m_BaseName = filename.substring(0, tmpIndex + 1);
						// The base name above includes ')' because tmpIndex still holds the
						// closing position; the channel label is whatever follows "wv " up to ')',
						// e.g. "B - 2(wv DAPI - DAPI)" gives "DAPI - DAPI".
						fldIndex = filename.indexOf(INCELL_C1_STR);
						if (fldIndex != -1)
							{
							// Channel
							tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, fldIndex + INCELL_C1_STR.length());
							if (tmpIndex != -1)
								m_ChannelLabel = filename.substring(fldIndex + INCELL_C1_STR.length(), tmpIndex);
							}
						// Names without a field skip the later channel, z and time parsing.
						isFused = false;
						}

					m_TailName = filename.substring(closeIndex, filename.length());

					// Field - channel - z - time
					// Field - channel - time
					// Field - channel - z
					// Field - channel
					if (isFused)
						{
						// Parsing resumes where the field label ended; when " wv " ended it, "wv "
						// is found one character later.
						int tmpIndex1 = m_BaseName.length();
						int wvIndex = filename.indexOf(INCELL_C1_STR, tmpIndex1);
						int index1;
						if (wvIndex != -1)
							{
							// channel
							index1 = filename.indexOf(INCELL_Z_STR, tmpIndex1 + INCELL_C1_STR.length());
							// The first " z " or "- time " after the channel start ends the
							// channel label, so a channel label containing either marker is cut
							// there.
							if (index1 != -1)
								{
								// channel - z
								m_ChannelLabel = filename.substring(wvIndex + INCELL_C1_STR.length(), index1);
								// The z label spans from after " z " to the start of "- time ",
								// e.g. "z 2- time t_idx - t_point ms" gives z "2".
								tmpIndex1 = filename.indexOf(INCELL_T_STR, tmpIndex1 + INCELL_C1_STR.length());
								if (tmpIndex1 != -1)
									{
									// channel - z - time
									index = filename.indexOf(INCELL_CHANNEL_INDEX_STR, index1 + INCELL_Z_STR.length());
									if (index != -1)
										{
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index + INCELL_CHANNEL_INDEX_STR.length());
										if (tmpIndex != -1)
											{
											// The +1 skips the space after " wix"; an unparsable
											// number leaves the channel index at -1.
											String channelIndexStr = filename.substring(index + INCELL_CHANNEL_INDEX_STR.length() + 1, tmpIndex);
											try
												{
												m_ChannelIndex = Integer.parseInt(channelIndexStr);
												}
											catch (Exception exc)
												{
												}
											}

										// The time label runs up to " wix", e.g. "t_idx - t_point
										// ms".
										m_TimeLabel = filename.substring(tmpIndex1 + INCELL_T_STR.length(), index);
										}
									else
										{
										// Here index is -1, so the search finds the first ')' from
										// position 3 on.
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index + INCELL_CHANNEL_INDEX_STR.length());
										if (tmpIndex != -1)
											m_TimeLabel = filename.substring(tmpIndex1 + INCELL_T_STR.length(), tmpIndex);
										}
									m_ZIndexLabel = filename.substring(index1 + INCELL_Z_STR.length(), tmpIndex1);
									}
								else
									{
									// channel - z
									index = filename.indexOf(INCELL_CHANNEL_INDEX_STR, index1 + INCELL_Z_STR.length());
									if (index != -1)
										{
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index + INCELL_CHANNEL_INDEX_STR.length());
										if (tmpIndex != -1)
											{
											String channelIndexStr = filename.substring(index + INCELL_CHANNEL_INDEX_STR.length() + 1, tmpIndex);
											try
												{
												m_ChannelIndex = Integer.parseInt(channelIndexStr);
												}
											catch (Exception e)
												{
												}
											}
										// Without a time part the z label ends at " wix", e.g. "z
										// 2 wix 1" gives z "2" and channel index 1.
										m_ZIndexLabel = filename.substring(index1 + INCELL_Z_STR.length(), index);
										}
									else
										{
										// channel - z
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index1 + INCELL_Z_STR.length());
										if (tmpIndex != -1)
											m_ZIndexLabel = filename.substring(index1 + INCELL_Z_STR.length(), tmpIndex);
										}
									}
								}
							else
								{
								index1 = filename.indexOf(INCELL_T_STR, tmpIndex1 + INCELL_C1_STR.length());
								if (index1 != -1)
									{
									// channel - time
									m_ChannelLabel = filename.substring(wvIndex + INCELL_C1_STR.length(), index1);
									index = filename.indexOf(INCELL_CHANNEL_INDEX_STR, index1 + INCELL_T_STR.length());
									if (index != -1)
										{
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index + INCELL_CHANNEL_INDEX_STR.length());
										if (tmpIndex != -1)
											{
											String channelIndexStr = filename.substring(index + INCELL_CHANNEL_INDEX_STR.length() + 1, tmpIndex);
											try
												{
												m_ChannelIndex = Integer.parseInt(channelIndexStr);
												}
											catch (Exception e)
												{
												}
											}

										m_TimeLabel = filename.substring(index1 + INCELL_T_STR.length(), index);
										}
									else
										{
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index1 + INCELL_T_STR.length());
										if (tmpIndex != -1)
											m_TimeLabel = filename.substring(index1 + INCELL_T_STR.length(), tmpIndex);
										}
									}
								else
									{
									// With neither z nor time, " wix" ends the channel label; the
									// DAPI example gives label "DAPI - DAPI" and index 0.
									index1 = filename.indexOf(INCELL_CHANNEL_INDEX_STR, tmpIndex1);
									if (index1 != -1)
										{
										// Just channel
										m_ChannelLabel = filename.substring(wvIndex + INCELL_C1_STR.length(), index1);

										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index1 + INCELL_CHANNEL_INDEX_STR.length());
										if (tmpIndex != -1)
											{
											String channelIndexStr = filename.substring(index1 + INCELL_CHANNEL_INDEX_STR.length() + 1, tmpIndex);
											try
												{
												m_ChannelIndex = Integer.parseInt(channelIndexStr);
												}
											catch (Exception e)
												{
												}
											}
										}
									else
										{
										// With no further marker the channel label runs to ')'.
										tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, tmpIndex1 + INCELL_C1_STR.length());
										if (tmpIndex != -1)
											m_ChannelLabel = filename.substring(wvIndex + INCELL_C1_STR.length(), tmpIndex);
										}
									}
								}
							}
						else
							{
							// Without a channel only z or time is read, each up to ')'; z is
							// checked first, so when both appear only z is read, and its label
							// runs to ')'.
							index1 = filename.indexOf(INCELL_Z_STR, tmpIndex1);
							if (index1 != -1)
								{
								// Just z
								tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index1 + INCELL_Z_STR.length());
								if (tmpIndex != -1)
									{
									m_ZIndexLabel = filename.substring(index1 + INCELL_Z_STR.length(), tmpIndex);
									}
								}
							else
								{
								index1 = filename.indexOf(INCELL_T_STR, tmpIndex1);
								if (index1 != -1)
									{
									// Just time
									tmpIndex = filename.indexOf(INCELL_CLOSE_PAREN_STR, index1 + INCELL_T_STR.length());
									if (tmpIndex != -1)
										{
										m_TimeLabel = filename.substring(index1 + INCELL_T_STR.length(), tmpIndex);
										}
									}
								}
							}
						// Time index and value
						if (m_TimeLabel != null)
							{
							// <time_label> - <time_value>
							index = m_TimeLabel.indexOf(" - ");
							// Example: "t_idx - t_point ms" gives index label "t_idx" and value
							// "t_point", with the last three characters (" ms") dropped. Without "
							// - " the whole label is the index and the value stays null.
							if (index != -1)
								{
								m_TimeIndexLabel = m_TimeLabel.substring(0, index);
								m_TimeValue = m_TimeLabel.substring(index + 3, m_TimeLabel.length() - 3);
								}
							else
								m_TimeIndexLabel = m_TimeLabel;
							}
						}
					}
				}
			}
		}

	/**
	 * Leaves the same state as the default constructor, with the name invalid.
	 */
	public void clear()
		{
		m_IsValid = false;
		m_BaseName = null;
		m_TailName = null;
		m_WellIndexLabel = null;
		m_TimeIndexLabel = null;
		m_FieldIndexLabel = null;
		m_ChannelLabel = null;
		m_TimeLabel = null;
		m_TimeValue = null;
		m_Filename = null;
		m_ZIndexLabel = null;
		m_Suffix = null;
		m_ChannelIndex = -1;
		}

	public boolean isValid()
		{
		return m_IsValid;
		}

	public String getBaseName()
		{
		return m_BaseName;
		}

	public String getTailName()
		{
		return m_TailName;
		}

	public String getWellIndexLabel()
		{
		return m_WellIndexLabel;
		}

	public String getFieldIndexLabel()
		{
		return m_FieldIndexLabel;
		}

	/**
	 * Returns 0 when the label is null, empty or not an integer, so 0 cannot be told apart from a
	 * missing field; check the label to distinguish them.
	 */
	public int getFieldIndex()
		{
		int result = 0;
		if (m_FieldIndexLabel != null && m_FieldIndexLabel.length() > 0)
			try
				{
				result = Integer.parseInt(m_FieldIndexLabel);
				}
			catch (Exception e)
				{
				}
		return result;
		}

	public String getChannelLabel()
		{
		return m_ChannelLabel;
		}

	public String getTimeLabel()
		{
		return m_TimeLabel;
		}

	public String getTimeIndexLabel()
		{
		return m_TimeIndexLabel;
		}

	/**
	 * Same fallback to 0 as getFieldIndex, applied to the time index label.
	 */
	public int getTimeIndex()
		{
		int result = 0;
		if (m_TimeIndexLabel != null && m_TimeIndexLabel.length() > 0)
			try
				{
				result = Integer.parseInt(m_TimeIndexLabel);
				}
			catch (Exception e)
				{
				}
		return result;
		}

	public String getFilename()
		{
		return m_Filename;
		}

	public String getZIndexLabel()
		{
		return m_ZIndexLabel;
		}

	/**
	 * -1 means no " wix" number was parsed.
	 */
	public int getChannelIndex()
		{
		return m_ChannelIndex;
		}

	public int getZIndex()
		{
		int result = 0;
		if (m_ZIndexLabel != null && m_ZIndexLabel.length() > 0)
			try
				{
				result = Integer.parseInt(m_ZIndexLabel);
				}
			catch (Exception e)
				{
				}
		return result;
		}

	public String getSuffix()
		{
		return m_Suffix;
		}

	@Override
	public String toString()
		{
		// The well label is printed under the key CellIndex.
		return "Valid='" + m_IsValid + "'" +
			" BaseName='" + m_BaseName + "'" +
			" TailName='" + m_TailName + "'" +
			" CellIndex='" + m_WellIndexLabel + "'" +
			" FieldIndex='" + m_FieldIndexLabel + "'" +
			" ChannelLabel='" + m_ChannelLabel + "'" +
			" ZIndex='" + m_ZIndexLabel + "'" +
			" TimeLabel='" + m_TimeLabel + "'" +
			" TimeIndex='" + m_TimeIndexLabel + "'" +
			" TimeValue='" + m_TimeValue + "'" +
			" Suffix='" + m_Suffix + "'" +
			" ChannelIndex=" + m_ChannelIndex + "" +
			" Filename='" + m_Filename + "'";
		}

	/**
	 * Prints the parse of each sample name, reusing one instance because setFilename clears all
	 * state first.
	 */
	public static void main(String[] args)
		{
		String[] filenames =
			{
			"w_l(wv ex_f - em_f).ext",
			"w_l(fld fld_idx- time t_idx - t_point ms).ext",
			"w_l(fld fld_idx z z_idx).ext",
			"w_l(fld fld_idx).ext",

			"w_l(fld fld_idx- time t_idx - t_point ms).ext",
			"w_l(fld fld_idx z z_idx).ext",
			"w_l(fld fld_idx wv ex_f - em_f).ext",

			"w_l(fld fld_idx wv ex_f - em_f- time t_idx - t_point ms).ext",
			"w_l(fld fld_idx wv ex_f - em_f z z_idx).ext",
			"w_l(fld fld_idx wv ex_f - em_f).ext",

			"w_l(fld fld_idx wv ex_f - em_f- time t_idx - t_point ms).ext",
			"w_l(fld fld_idx wv ex_f - em_f z z_idx).ext",

			"A - 1(fld 0 wv DAPI - DAPI wix 0).ext",
			"A - 1(fld 0 Fused Image).ext",
			"B - 2(fld 0 wv DAPI - DAPI z 2 wix 1).tif",
			"B - 2(fld 0 wv DAPI - DAPI- time t_idx - t_point ms wix 1).tif",
			"B - 2(fld 0 wv DAPI - DAPI z 2- time t_idx - t_point ms wix 1).tif"};

		IncellTiffFilename filename = new IncellTiffFilename();

		for (String s : filenames)
			{
			filename.setFilename(s);
			System.out.println(filename.toString());
			}
		}
	}
