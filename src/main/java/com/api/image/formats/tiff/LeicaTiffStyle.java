/*
 * Names Leica-style multi-file TIFF output, one file per channel, z and time combination, built
 * from a base name plus _z, _t and _ch parts. Channel labels come from
 * createEnabledChannelLabelArray and are passed to generateMultiFileFilenames. That method leaves
 * out the z or t part when the dimension has a single plane.
 */
package com.api.image.formats.tiff;

import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImage;

public class LeicaTiffStyle extends TiffStyle
	{
	public LeicaTiffStyle()
		{
		super("Leica");
		}

	@Override
	public String getNamingSummary()
		{
		return "_z*_t*_ch*";		
		}

	@Override
	public boolean isSupportingMultiFrame()
		{
		return true;
		}

	@Override
	public boolean isSupportingPaletteMode()
		{
		return true;
		}

	/**
	 * Numeric channel labels are kept as they are. Each non-numeric label takes the next of five
	 * fixed labels in turn, and later ones continue the same three-digit numbering.
	 */
	@Override
	public String[] createEnabledChannelLabelArray(FiveDImage image, RoiBox roiBox)
		{
		final String[] labels =
			{"000", "001", "002", "003", "004"};

		int labelIndex = 0;
		int totChannels = roiBox.getNumEnabledChannels();
		String[] channelNames = new String[totChannels];
		for (int i = 0; i < totChannels; i++)
			{
			// The i-th enabled channel is mapped to its image channel before its label is read; a
			// null label also fails parseInt and so takes a fixed label.
			String label = image.getChannelLabel(roiBox.getEnabledImageChannelIndex(i));
			try
				{
				Integer.parseInt(label);
				channelNames[i] = label;
				}
			catch (Exception e)
				{
				channelNames[i] = labelIndex < labels.length ? labels[labelIndex++] : String.format("%03d", labelIndex++);
				}
			}

		return channelNames;
		}

	@Override
	public String[][][] generateMultiFileFilenames(String baseName, String[] channelNames, int totChannels, int totZ, int totT)
		{
		// totZ and totT must each be at least 1, because a single plane is always written at slot
		// 0, and channelNames needs totChannels entries. Example: totZ 1, totT 1, base "img",
		// channel "001" gives "img_ch001.tif".
		String[][][] filenames = new String[totChannels][totZ][totT];

		if (totZ > 1)
			{
			if (totT > 1)
				{
				for (int c = 0; c < totChannels; c++)
					{
					for (int z = 0; z < totZ; z++)
						{
						for (int t = 0; t < totT; t++)
							{
							// Index text comes from getPaddedValue in the base class, computed for
							// each file.
							String zIdx = getPaddedValue(z, totZ, 1);
							String tIdx = getPaddedValue(t, totT, 1);

							filenames[c][z][t] = baseName + "_z" + zIdx + "_t" + tIdx + "_ch" + channelNames[c] + ".tif";
							}
						}
					}
				}
			else
				{
				for (int c = 0; c < totChannels; c++)
					{
					for (int z = 0; z < totZ; z++)
						{
						String zIdx = getPaddedValue(z, totZ, 1);

						String filename = baseName + "_z" + zIdx + "_ch" + channelNames[c] + ".tif";
						filenames[c][z][0] = filename;
						}
					}
				}
			}
		else
			{
			if (totT > 1)
				{
				for (int c = 0; c < totChannels; c++)
					{
					for (int t = 0; t < totT; t++)
						{
						String tIdx = getPaddedValue(t, totT, 1);
						filenames[c][0][t] = baseName + "_t" + tIdx + "_ch" + channelNames[c] + ".tif";
						}
					}
				}
			else
				{
				for (int c = 0; c < totChannels; c++)
					filenames[c][0][0] = baseName + "_ch" + channelNames[c] + ".tif";
				}
			}

		return filenames;
		}
	}
