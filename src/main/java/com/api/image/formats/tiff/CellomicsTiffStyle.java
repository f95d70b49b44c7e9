/*
 * Names Cellomics TIFF output as the root plus "f" and the section, "d" and the channel position,
 * "t" and the time, then ".tif". The channel labels are ignored. main prints this style's naming
 * conventions through the base class.
 */
package com.api.image.formats.tiff;

/**
* CellomicsTiffStyle is used for writing files in Cellomics format.
*/
public class CellomicsTiffStyle extends TiffStyle {
   public CellomicsTiffStyle() {
		super("Cellomics");
	}
	@Override
	public String getNamingSummary() {
		return  "f*t*d*";
	}

	@Override
	public String[][][] generateMultiFileFilenames(String p_FileRoot, String[] p_ChannelLabels,
		int p_NumChannels, int p_NumZ, int p_NumT) {

		// Sections and frames are padded against at least 99, raised to the actual count only when
		// that is larger; with 5 sections the padding still follows 99, not 5.
		int l_MaxNumZsections = 99;
		int l_MaxNumFrames = 99;

		// if the user's selected values are greater, use them.
		if (p_NumZ > l_MaxNumZsections)
			l_MaxNumZsections = p_NumZ;
		if (p_NumT > l_MaxNumFrames)
			l_MaxNumFrames = p_NumT;

		String[][][] l_FilenameGrid = new String[p_NumChannels][p_NumZ][p_NumT];
		if (p_NumZ > 1) {
			if (p_NumT > 1) {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int j = 0; j < p_NumZ; j ++) {
						for (int k = 0; k < p_NumT; k ++) {
							String l_ZString = getPaddedValue(j, l_MaxNumZsections, 0);
							String l_TString = getPaddedValue(k, l_MaxNumFrames, 0);
							// The "d" part is the loop index padded against the channel count, not
							// an entry of p_ChannelLabels.
							String l_ChannelString = getPaddedValue(i, p_NumChannels, 0);
							l_FilenameGrid [i][j][k] = p_FileRoot + "f" + l_ZString + "d" + l_ChannelString + "t" + l_TString + ".tif";
						}
					}
				}
			}
			else {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int j = 0; j < p_NumZ; j ++) {
						String l_ZString = getPaddedValue(j, l_MaxNumZsections, 0);
						String l_ChannelString = getPaddedValue(i, p_NumChannels, 0);
						l_FilenameGrid [i][j][0] = p_FileRoot + "f" + l_ZString + "d" + l_ChannelString + ".tif";
					}
				}
			}
		}
		else {
			// With a single section the "f" part is still written, using index 0. Only the "t"
			// part is dropped, and only when there is a single time point, so every name holds
			// both "f" and "d".
			if (p_NumT > 1) {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int k = 0; k < p_NumT; k ++) {
						String l_ZString = getPaddedValue(0, l_MaxNumZsections, 0);
						String l_TString = getPaddedValue(k, l_MaxNumFrames, 0);
						String l_ChannelString = getPaddedValue(i, p_NumChannels, 0);
						l_FilenameGrid [i][0][k] = p_FileRoot + "f" + l_ZString + "d" + l_ChannelString + "t" + l_TString + ".tif";
					}
				}
			}
			else {
				for (int i = 0; i < p_NumChannels; i ++) {
					String l_ZString = getPaddedValue(0, l_MaxNumZsections, 0);
					String l_ChannelString = getPaddedValue(i, p_NumChannels, 0);
					l_FilenameGrid[i][0][0] = p_FileRoot + "f" + l_ZString + "d" + l_ChannelString + ".tif";
				}
			}
		}
		return l_FilenameGrid;
	}

	public static void main(String[] argv) {
		CellomicsTiffStyle l_Style = new CellomicsTiffStyle();
		l_Style.printMultiFileNamingConventions();
	}
}
