/*
 * Names CellWoRx TIFF output in the "_z", "_t", "_w" order given by its naming summary, after
 * non-numeric channel labels are turned into made-up numbers. The filename grid takes its channel
 * part from p_ChannelLabels by channel index, so that array must hold at least p_NumChannels
 * entries.
 */
package com.api.image.formats.tiff;

import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImage;

/**
* CellworxTiffStyle is used for writing files in CellWoRx format.
*/
public class CellworxTiffStyle extends TiffStyle {
   public CellworxTiffStyle() {
		super("CellWoRx");
	}
	@Override
	public String getNamingSummary() {
		return  "_z*_t*_w*";
	}

	/**
	* Builds the labels of the enabled channels. Numeric channel labels are kept,
	* all others are replaced by made-up numeric labels.
	*/
	@Override
	public String[] createEnabledChannelLabelArray(FiveDImage p_Image, RoiBox p_RoiBox) {
		// One entry is used, in order, for each channel whose label is not numeric.
		String[] l_BlankLabels = new String[] { "000", "001", "002", "003", "004" };
		int l_FileStartCounter = 0;

		int l_NumEnabledChannels = p_RoiBox.getNumEnabledChannels();
		String l_MetamorphTiffChannelLabels[] = new String[l_NumEnabledChannels];

		for (int l_I = 0; l_I < l_NumEnabledChannels; l_I++) {
			String l_OriginalLabel = p_Image.getChannelLabel(p_RoiBox.getEnabledImageChannelIndex(l_I));
			// When parseInt fails on a label, null included, the catch assigns a made-up one;
			// labels "DAPI" and "GFP" yield "000" and "001".
			try {
				// parseInt to see if we throw an exception.
				// if not, use this label;
				// otherwise make one up.
				Integer.parseInt(l_OriginalLabel);
				l_MetamorphTiffChannelLabels[l_I] = l_OriginalLabel;
			} catch (Exception e) {
				l_MetamorphTiffChannelLabels[l_I] = l_BlankLabels[l_FileStartCounter++];
			}
		}//end for i
		return l_MetamorphTiffChannelLabels;
	}

	@Override
	public String[][][] generateMultiFileFilenames(String p_FileRoot, String[] p_ChannelLabels,
		int p_NumChannels, int p_NumZ, int p_NumT)
	{
		String[][][] l_FilenameGrid = new String[p_NumChannels][p_NumZ][p_NumT];

		// Slots are [channel][z][t], and the section and time parts are left out when their count
		// is one. One channel labeled "2" with 4 sections and 1 time point fills only
		// [0][0..3][0].
		if (p_NumZ > 1) {
			if (p_NumT > 1) {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int j = 0; j < p_NumZ; j ++) {
						for (int k = 0; k < p_NumT; k ++) {
							// Each index is padded by the inherited helper against its own count,
							// with 1 as the last argument.
							String l_ZString = getPaddedValue(j, p_NumZ, 1);
							String l_TString = getPaddedValue(k, p_NumT, 1);
							l_FilenameGrid [i][j][k] = p_FileRoot + "_z" + l_ZString + "_t" + l_TString + "_w" + p_ChannelLabels[i] + ".tif";
						}
					}
				}
			}
			else {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int j = 0; j < p_NumZ; j ++) {
						String l_ZString = getPaddedValue(j, p_NumZ, 1);
						l_FilenameGrid [i][j][0] = p_FileRoot + "_z" + l_ZString + "_w" + p_ChannelLabels[i] + ".tif";
					}
				}
			}
		}
		else {
			if (p_NumT > 1) {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int k = 0; k < p_NumT; k ++) {
						String l_TString = getPaddedValue(k, p_NumT, 1);
						l_FilenameGrid [i][0][k] = p_FileRoot + "_t" + l_TString + "_w" + p_ChannelLabels[i] + ".tif";
					}
				}
			}
			else {
				for (int i = 0; i < p_NumChannels; i ++) {
					l_FilenameGrid[i][0][0] = p_FileRoot + "_w" + p_ChannelLabels[i] + ".tif";
				}
			}
		}
		return l_FilenameGrid;
	}
}
