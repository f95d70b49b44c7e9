package com.api.image.formats.tiff;

/**
 * This class implements the Zeiss tiff style that uses C*Z*T* in the file
 * name.
 */
public class ZeissTiffStyle extends TiffStyle {
    /**
     * Creates an object of this class.
     */
    public ZeissTiffStyle() {
        // set tiff style's name
        super("Zeiss");
    }

    /**
     * Gets the naming convention used by images based on this style.
     * 
     * @return naming convention
     */
    @Override
    public String getNamingSummary() {
        // C, Z and T prefix the channel, slice and time numbers. Only dimensions with more than
        // one entry appear in a name.
        return "C*Z*T*";
    }

    /**
     * Checks if the style supports multi-frame tiffs meaning that all the
     * dimensions of the images are stored together.
     * 
     * @return true if style supports multi-frame tiffs
     */
    @Override
    public boolean isSupportingMultiFrame() {
        return true;
    }

    /**
     * Checks if the style supports palette mode images meaning that images that
     * with indexed colors using a look-up table can be saved with their
     * palettes intact.
     * 
     * @return true if style supports palette mode images
     */
    @Override
    public boolean isSupportingPaletteMode() {
        return true;
    }

    /**
     * Generate an array of image file names for the image dimensions specified.
     * 
     * @param baseName base name of the image
     * @param channelLabels labels for the channels in image
     * @param numChannels number of channels
     * @param numSlices number of slices
     * @param numTimepoints number of time points
     * @return array of file names based on dimensions
     */
    @Override
    public String[][][] generateMultiFileFilenames(String baseName,
            String[] channelLabels, int numChannels, int numSlices, int numTimepoints) {
        // by default pad for values up to 999
        int maxZDigits = 999;
        // These hold the largest value to pad for, not a count of digits. They are passed to
        // getPaddedValue together with an offset of 1.
        int maxTDigits = 999;
        int maxCDigits = 999;

        // if the number of channels to be stored is higher the default
        if (numChannels > maxCDigits) {
            // increase the maximum to be sure to capture
            // all channels
            maxCDigits = numChannels;
        }

        // If there are more slices than the default limit, the limit is raised so that the padding
        // also covers the largest slice number.
        if (numSlices > maxZDigits) {
            maxZDigits = numSlices;
        }

        // The time limit is raised in the same way when there are more than 999 time points.
        if (numTimepoints > maxTDigits) {
            maxTDigits = numTimepoints;
        }

        // string to create the output file name
        String outputName;

        // allocate array big enough for the dimension provided
        String[][][] names = new String[numChannels][numSlices][numTimepoints];

        // first check if we have z-series images and time series
        if (numSlices > 1) {
            // All eight combinations of single and multiple channels, slices and time points are
            // handled below. A dimension with only one entry is left out of the name and indexed
            // at 0.
            if (numTimepoints > 1) {
                // next check if we also have multiple channels
                if (numChannels > 1) {
                    // fill in names for all channels
                    for (int channel = 0; channel < numChannels; channel++) {
                        // Channel is the outer loop, and names[channel][slice][time] follows the
                        // allocation order of the array.
                        for (int slice = 0; slice < numSlices; slice++) {
                            for (int time = 0; time < numTimepoints; time++) {
                                // format each channel, slice, time with the
                                // needed # digits
                                String channelStr = getPaddedValue(channel,
                                        maxCDigits, 1);
                                // Each index is passed with an offset of 1 to getPaddedValue.
                                String zStr = getPaddedValue(slice, maxZDigits,
                                        1);
                                // The same time number is padded on every pass of the channel and
                                // slice loops.
                                String timeStr = getPaddedValue(time,
                                        maxTDigits, 1);

                                // create the C*Z*T* name for the image
                                outputName = baseName + "C" + channelStr + "Z"
                                        + zStr + "T" + timeStr + ".tif";

                                // save the name into the array
                                names[channel][slice][time] = outputName;
                            }
                        }
                    }
                }
                else {
                    // must have some planes (z) and multiple time points
                    for (int slice = 0; slice < numSlices; slice++) {
                        // With one channel, every name is stored under channel index 0.
                        for (int time = 0; time < numTimepoints; time++) {
                            // format each slice, time with the needed #
                            // digits
                            String zStr = getPaddedValue(slice, maxZDigits, 1);
                            // Time is padded against maxTDigits, so its width is the same across
                            // all names.
                            String timeStr = getPaddedValue(time, maxTDigits, 1);

                            // create the Z*T* name for the image
                            outputName = baseName + "Z" + zStr + "T" + timeStr
                                    + ".tif";

                            // save the name into the array
                            names[0][slice][time] = outputName;
                        }
                    }
                }
            }
            else {
                // finally check if we left with multiplechannels to handle
                if (numChannels > 1) {
                    // have multiple channels, fill in names for all channels
                    for (int channel = 0; channel < numChannels; channel++) {
                        // With one time point, every name is stored under time index 0.
                        for (int slice = 0; slice < numSlices; slice++) {
                            // format each channel, slice with the needed # digits
                            String channelStr = getPaddedValue(channel,
                                    maxCDigits, 1);
                            // The slice is padded against maxZDigits, the same as in the other
                            // branches, so the Z field has a consistent width.
                            String zStr = getPaddedValue(slice, maxZDigits, 1);

                            // create the C*Z* name for the image
                            outputName = baseName + "C" + channelStr + "Z"
                                    + zStr + ".tif";

                            // save the name into the array
                            names[channel][slice][0] = outputName;
                        }
                    }
                }
                else {
                    // must have multiple planes (z) only
                    for (int slice = 0; slice < numSlices; slice++) {
                        // format each slice with the needed # digits
                        String zStr = getPaddedValue(slice, maxZDigits, 1);

                        // create the Z* name for the image
                        outputName = baseName + "Z" + zStr + ".tif";

                        // save the name into the array
                        names[0][slice][0] = outputName;
                    }
                }
            }
        }
        else {
            // next check if we have multiple time points
            if (numTimepoints > 1) {
                // next check if we also have multiple channels
                if (numChannels > 1) {
                    // fill in names for all channels
                    for (int channel = 0; channel < numChannels; channel++) {
                        // With one slice, every name is stored under slice index 0.
                        for (int time = 0; time < numTimepoints; time++) {
                            // format each channel, time with the needed # digits
                            String channelStr = getPaddedValue(channel,
                                    maxCDigits, 1);
                            // This is the same time padding as in the branches that include
                            // slices.
                            String timeStr = getPaddedValue(time, maxTDigits, 1);

                            // create the C*T* name for the image
                            outputName = baseName + "C" + channelStr + "T"
                                    + timeStr + ".tif";

                            // save the name into the array
                            names[channel][0][time] = outputName;
                        }
                    }
                }
                else {
                    // must have multiple time points only
                    for (int time = 0; time < numTimepoints; time++) {
                        // format each time with the needed # digits
                        String timeStr = getPaddedValue(time, maxTDigits, 1);

                        // create the T* name for the image
                        outputName = baseName + "T" + timeStr + ".tif";

                        // save the name into the array
                        names[0][0][time] = outputName;
                    }
                }
            }
            else {
                // finally check if we left with multiple channels to handle
                if (numChannels > 1) {
                    // loop through all channels generating names
                    for (int channel = 0; channel < numChannels; channel++) {
                        // format each channel with the needed # digits
                        String channelStr = getPaddedValue(channel, maxCDigits,
                                1);

                        // create the C* name for the image
                        outputName = baseName + "C" + channelStr + ".tif";

                        // save the name into the array
                        names[channel][0][0] = outputName;
                    }
                }
                else {
                    // single image: use a simple base name as the file name
                    outputName = baseName + ".tif";

                    // save the name into the array
                    names[0][0][0] = outputName;
                }
            }
        }

        // If any count is 0, the array is empty along that dimension and no name is written. For
        // example, with 0 time points, names[0][0] has length 0.
        return names;
    }
}
