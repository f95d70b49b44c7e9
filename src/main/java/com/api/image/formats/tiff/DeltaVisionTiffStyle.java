package com.api.image.formats.tiff;

import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImage;

/**
* DeltaVisionTiffStyle is used for writing files in DeltaVision format.
*/
public class DeltaVisionTiffStyle
   extends TiffStyle {
   public DeltaVisionTiffStyle() {
		super("DeltaVision");
	}

	@Override
	public String getNamingSummary() {
		return  "_w*_t*_z*";
	}

	/**
	* Builds the labels of the enabled channels. Numeric channel labels are kept,
	* all others are replaced by made-up numeric labels.
	*/
	@Override
	public String[] createEnabledChannelLabelArray(FiveDImage p_Image, RoiBox p_RoiBox) {
		// Only five made-up labels exist; a sixth non-numeric label would index past the end and
		// throw.
		String[] l_BlankLabels = new String[] { "000", "001", "002", "003", "004" };
		int l_FileStartCounter = 0;

		int l_NumEnabledChannels = p_RoiBox.getNumEnabledChannels();
		String l_MetamorphTiffChannelLabels[] = new String[l_NumEnabledChannels];

		for (int l_I = 0; l_I < l_NumEnabledChannels; l_I++) {
			String l_OriginalLabel = p_Image.getChannelLabel(p_RoiBox.getEnabledImageChannelIndex(l_I));
			try {
				// parseInt to see if we throw an exception.
				// if not, use this label;
				// otherwise make one up.
				Integer.parseInt(l_OriginalLabel);
				l_MetamorphTiffChannelLabels[l_I] = l_OriginalLabel;
			} catch (Exception e) {
				// The counter advances only for replaced labels, so made-up labels can repeat
				// numeric labels that were kept.
				l_MetamorphTiffChannelLabels[l_I] = l_BlankLabels[l_FileStartCounter++];
			}
		}//end for i
		return l_MetamorphTiffChannelLabels;
	}

   /**
    * DeltaVision filenames are built as root + "_w" channel + "_t" time + "_z" section + ".tif",
    * where the time and section parts are left out when there is only one of them.
    *
    * @param p_FileRoot String
    * @param p_ChannelLabels String[]
    * @param p_NumChannels int
    * @param p_NumZ int
    * @param p_NumT int
    * @return String[][][]
    */
	@Override
	public String[][][] generateMultiFileFilenames(String p_FileRoot, String[] p_ChannelLabels,
		int p_NumChannels, int p_NumZ, int p_NumT)
	{
		// Sizes must be at least 1 in each dimension, or the [0] indices below go out of bounds.
		String[][][] l_FilenameGrid = new String[p_NumChannels][p_NumZ][p_NumT];

		if (p_NumZ > 1) {
			if (p_NumT > 1) {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int j = 0; j < p_NumZ; j ++) {
						for (int k = 0; k < p_NumT; k++) {
							String l_ZString = getPaddedValue(j, p_NumZ, 1);
                     String l_TString = getPaddedValue(k, p_NumT, 1);
							// The channel comes first, then time, then section, which differs from
							// the z, t, w order of the WoRx styles.
							l_FilenameGrid [i][j][k] = p_FileRoot + "_w" + p_ChannelLabels[i] + "_t" + l_TString + "_z" +
                                                      l_ZString + ".tif";
						}
					}
				}
			}
			else {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int j = 0; j < p_NumZ; j ++) {
						String l_ZString = getPaddedValue(j, p_NumZ, 1);
						l_FilenameGrid [i][j][0] = p_FileRoot + "_w" + p_ChannelLabels[i] + "_z" +
                                                       l_ZString + ".tif";
					}
				}
			}
		}
		else {
			if (p_NumT > 1) {
				for (int i = 0; i < p_NumChannels; i ++) {
					for (int k = 0; k < p_NumT; k ++) {
						String l_TString = getPaddedValue(k, p_NumT, 1);
						l_FilenameGrid [i][0][k] = p_FileRoot + "_w" + p_ChannelLabels[i] + "_t" +
                                                           l_TString + ".tif";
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

	public static void main(String[] argv) {
		DeltaVisionTiffStyle l_Style = new DeltaVisionTiffStyle();
		l_Style.printMultiFileNamingConventions();
	}
}
