/*
 * Names generic TIFF output with one running number per file and ignores the channel labels. It
 * reports multi-frame, palette and PackBits compression support as available.
 */
package com.api.image.formats.tiff;

/**
* GenericTiffStyle is used for writing files with a plain running number.
*/
public class GenericTiffStyle extends TiffStyle {
   public GenericTiffStyle() {
		super("Generic");
	}

	@Override
	public String getNamingSummary() {
		return  "_nnn*";
	}

	@Override
	public boolean isSupportingMultiFrame() {
		return true;
	}

	@Override
	public boolean isSupportingPaletteMode() {
		return true;
	}
	@Override
	public boolean isSupportingPackBitsCompression() {
		return true;
	}

	@Override
	public String[][][] generateMultiFileFilenames(String p_FileRoot, String[] p_ChannelLabels,
		int p_NumChannels, int p_NumZ, int p_NumT)
	{
		int l_FileNumber = 0;
		String[][][] l_FilenameGrid = new String[p_NumChannels][p_NumZ][p_NumT];
		for (int i = 0; i < p_NumChannels; i ++) {
			for (int j = 0; j < p_NumZ; j ++) {
				for (int k = 0; k < p_NumT; k ++) {
					// The counter runs through channels, then sections, then time points, and is
					// padded against 9999. With 1 section and 3 time points, channel 1 at time 0
					// gets number 3.
					String l_NumberString = getPaddedValue(l_FileNumber++, 9999, 0);
					l_FilenameGrid [i][j][k] = p_FileRoot + "_" + l_NumberString + ".tif";
				}
			}
		}
		return l_FilenameGrid;
	}
}
