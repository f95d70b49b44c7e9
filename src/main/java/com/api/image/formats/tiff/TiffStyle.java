package com.api.image.formats.tiff;

import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImage;

/**
 * TiffStyle is a base class for all other Tiff Writing Styles classes. 
 *   Each Style defines the way data should be written to one or more 
 *   Tiff Frames contained obtained from the FiveDImage source (image).  
 **/
public abstract class TiffStyle {
    // Instance variables    
    private final String m_StyleName;

    /**
     * Constructor for TiffStyle.
     * @param styleName
     */
    public TiffStyle(String styleName) {
        // The style name is fixed at construction and only read afterwards through getStyleName.
        super();
        m_StyleName = styleName;
    }

    /**
     * Method getStyleName.
     * @return String
     */
    public String getStyleName() { return m_StyleName; }

    /**
     * Method isSupportingMultiFrame.
     * @return boolean
     */
    public boolean isSupportingMultiFrame() { return false; }

    /**
     * Method isSupportingPaletteMode.
     * @return boolean
     */
    public boolean isSupportingPaletteMode() { return false; }

    /**
     * Method isSupportingPackBitsCompression.
     * @return boolean
     */
    public boolean isSupportingPackBitsCompression() { return false; }

    /**
     * Method getNamingSummary.
     * @return String
     */
    abstract public String getNamingSummary();

    /** 
     * Generate an array of file name Strings for a number of image volumes.     
     *  For example:
     *  [5][20][1] - 5 channels, 20 slices, 1 time points
     * 
     * This method is the file name generation nerve center.
     *
     * @param fname  - generated filename base 
     * @param clabelList - label for each color channel
     * @param nchannels  - number of color channels in FiveDImage
     * @param nz         - number of z slices in FiveDImage
     * @param ntpoints   - number of time points in FiveDImage
     *
     * @return String[][][] - File names to write in order
     **/
    abstract public String[][][] generateMultiFileFilenames(String fname,
                                                            String[] clabelList,
                                                            int nchannels, 
                                                            int nz, 
                                                            int ntpoints);

    /** 
     * Extract the correct file name from a 3-D array of strings based on 
     *   channel, z, and time points.
     *****/ 
    public String getMultiFileFilename(String [][][] files, 
                                       int channel, 
                                       int zslice, 
                                       int tslice) {
        // Indexing is channel first, then z slice, then time point, matching the order
        // generateMultiFileFilenames fills; out-of-range indices throw
        // ArrayIndexOutOfBoundsException.
        return files[channel][zslice][tslice];
    }


    /** 
     * Create an array containing the labels of each channel in the FiveDImage 
     *   Channel names are arranged in numerical ascending order.
     * 
     * @param src - source FiveDImage for channel label information
     *
     * @return String[] containing one label per channel
     *****/ 
    public String[] createChannelLabelArray(FiveDImage src) {
        // One label per channel in index order; a source with zero channels yields an empty array.
        int nc = src.getNumChannels();
        String[] chLabelList = new String[nc];

        for (int i = 0; i < nc; i++) {
            chLabelList[i] = src.getChannelLabel(i);
        }

        return chLabelList;
    }


    /** 
     * Create an array containing the labels of each enabled channel in the 
     *  FiveDImage As channels are disabled, they are excluded 
     *   Channel names are arranged in numerical ascending order.
     * 
     * @param src - source FiveDImage for channel label information
     *
     * @return String[] containing one label per channel
     **/
    public String[] createEnabledChannelLabelArray(FiveDImage src, RoiBox roi) {
        // Sized by enabled channels rather than all channels, so the result index is an
        // enabled-channel position, not an image channel index.
        int nc = roi.getNumEnabledChannels();
        String[] chLabelList = new String[nc];

        for (int i = 0; i < nc; i++) {
            // The roi maps each enabled position back to its image channel so the label matches
            // the source channel.
            chLabelList[i] = src.getChannelLabel(roi.getEnabledImageChannelIndex(i));
        }

        return chLabelList;
    }


    /** 
     * Print the file names generated for a base name of "test" and three 
     *   channel labels, for several combinations of channel, z slice and 
     *   time point counts.
     **/
    public void printMultiFileNamingConventions() {
        // Every convention below is printed for this one base name and the three sample labels.
        String fname = "test";

        // Setup some dummy channel labels
        String [] t = {"460", "570", "680"};

        System.out.println("Multifile Naming Conventions for Style:" + getStyleName());
        System.out.println("Base file name:" + fname);

        // 1,1,1
        printConvention(fname, 1, 1, 1, t);

        // 3,1,1
        printConvention(fname, 3, 1, 1, t);

        // 1,3,1
        printConvention(fname, 1, 3, 1, t);

        // 1,1,3  
        printConvention(fname, 1, 1, 3, t);

        // 1,12,1
        printConvention(fname, 1, 12, 1, t);

        // 1,1,12
        printConvention(fname, 1, 1, 12, t);

        // 3,4,1
        printConvention(fname, 3, 4, 1, t);

        // 3,1,5
        printConvention(fname, 3, 1, 5, t);

        // 1,4,5
        printConvention(fname, 1, 4, 5, t);

        // 3,4,5
        printConvention(fname, 3, 4, 5, t);
    }


    /** 
     * Print the channel summary and the generated file names for one 
     *   combination of channel, z slice and time point counts.
     * 
     * @param fname base filename stub
     * @param nc  - number of color channels in FiveDImage
     * @param nz         - number of z slices in FiveDImage
     * @param ntp   - number of time points in FiveDImage
     * @param chLabelList - label for each color channel
     *
     **/
    protected void printConvention (String fname, 
                                    int nc, 
                                    int nz, 
                                    int ntp, 
                                    String[] chLabelList) {
        // Channels are shown one-based (C1, C2, ...) although the label array is indexed from
        // zero.
        System.out.print("------------------------------------- NC:" + nc + " NZ:" + nz + " NT:" + ntp + " (");

        for (int i = 0; i < nc; i++) {
            System.out.print("C" + (i + 1) + ":" + chLabelList[i]);
            if (i != nc - 1) {
                System.out.print(" ");
            }
        }
        System.out.println(")");

        // nc must not exceed chLabelList.length; the demo passes three labels, so counts above
        // three channels would overrun it.
        String [][][] t = generateMultiFileFilenames(fname, chLabelList, nc, nz, ntp);
        printFileNames(t, nc, nz, ntp);
    }


    /** 
     * Print file names in a 3D array of strings to System.out.
     * 
     * @param nc  - number of color channels in FiveDImage
     * @param nz         - number of z slices in FiveDImage
     * @param ntp  - number of time points in FiveDImage
     * @param files 3 index string array containing filenames to print in order
     **/
    protected void printFileNames (String [][][] files, int nc, int nz, int ntp) {

        // Walks in the same channel, z, time nesting used by getMultiFileFilename.
        for (int c = 0; c < nc; c++) {
            for (int z = 0; z < nz; z++) {
                for (int t = 0; t < ntp; t++) {
                    System.out.println(files[c][z][t]);
                }
            }
        }
    }


    /** 
     * Format zero-padded string with knowledge of range.
     * The value is padded with leading zeros to the number of digits 
     *   of maxValue, up to a width of five digits.
     *
     * @param value value to expand
     * @param maxValue the max value that may be expressed in an expanded string
     * @param zerobase 0 or 1 - indication if we are starting count at zero or one
     *
     * @return zero padded string...
     **/
    protected String getPaddedValue(int value, int maxValue, int zerobase) {
        String padding = null;

        // Shifting both value and maxValue by zerobase makes a one-based count pad to the width of
        // its last label, e.g. value 9, maxValue 9, zerobase 1 gives "10" rather than "9".
        value += zerobase;
        maxValue += zerobase;

        // Width is capped at five digits; maxValue 12345 with value 7 gives "00007", and any value
        // above 99999 is printed unpadded and longer than its neighbours.
        if (maxValue > 9999) {
            if (value > 9999) {
                padding = "" + value;
            }
            else if (value > 999) {
                padding = "0" + value;
            }
            else if (value > 99) {
                padding = "00" + value;
            }
            else if (value > 9) {
                padding= "000" + value;
            }
            else {
                padding = "0000" + value;
            }
        }
        else if (maxValue > 999) {
            if (value > 999) {
                padding = "" + value;
            }
            else if (value > 99) {
                padding = "0" + value;
            }
            else if (value > 9) {
                padding = "00" + value;
            }
            else {
                padding = "000" + value;
            }
        }
        else if (maxValue > 99) {
            if (value > 99) {
                padding = "" + value;
            }
            else if (value > 9) {
                padding = "0" + value;
            }
            else {
                padding = "00" + value;
            }
        }
        else if (maxValue > 9) {
            if (value > 9) {
                padding = "" + value;
            }
            else {
                padding = "0" + value;
            }
        }
        else {
            // Simply use value
            padding = "" + value;
        }

        return padding;
    }
}
