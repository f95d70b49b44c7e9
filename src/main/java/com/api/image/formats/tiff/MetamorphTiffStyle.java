/*
 * Names Metamorph-style multi-file TIFF output, one file per channel, z and time combination.
 * Channels are named by position with _w, and a z-only stack uses _s instead of _z, as the naming
 * summary shows.
 */
package com.api.image.formats.tiff;

public class MetamorphTiffStyle extends TiffStyle
	{
	public MetamorphTiffStyle()
		{
		super("Metamorph");
		}

	@Override
	public String getNamingSummary()
		{
		return "_z*_t*_w* or _z*_t*_s*";
		}

	@Override
	public String[][][] generateMultiFileFilenames(String baseName, String[] channelNames, int totChannels, int totZ, int totT)
		{
		// totZ and totT must each be at least 1, since single planes go to slot 0. With both above
		// 1 each name is base + "_z" + z + "_t" + t + "_w" + c + ".tif", each index padded by
		// getPaddedValue.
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
							String zIdx = getPaddedValue(z, totZ, 1);
							String tIdx = getPaddedValue(t, totT, 1);
							String cIdx = getPaddedValue(c, totChannels, 1);

							filenames[c][z][t] = baseName + "_z" + zIdx + "_t" + tIdx + "_w" + cIdx + ".tif";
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
						String cIdx = getPaddedValue(c, totChannels, 1);

						filenames[c][z][0] = baseName + "_s" + zIdx + "_w" + cIdx + ".tif";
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
						String cIdx = getPaddedValue(c, totChannels, 1);
						filenames[c][0][t] = baseName + "_t" + tIdx + "_w" + cIdx + ".tif";
						}
					}
				}
			else
				{
				for (int c = 0; c < totChannels; c++)
					{
					String cIdx = getPaddedValue(c, totChannels, 1);
					filenames[c][0][0] = baseName + "_w" + cIdx + ".tif";
					}
				}
			}

		return filenames;
		}
	}
