package com.api.scripting;

/**
 * Physical sensor description; its pixel sizes are sensor pixels, unlike the camera's pixel sizes
 * in microns.
 */
public interface IJyCameraCCD {
    // ********************************************************************************
    // Camera CCD definition
    // ********************************************************************************
 
    // Bit-depth
    int getBitsPerPixel();

    // Maximum digital reading
    int getMaxDigitalValue();

    // Pixel width in microns
    double getPixelWidth();

    // Pixel height in microns
    double getPixelHeight();

    // Pixel columns in CCD
    int getColumns();

    // Pixel rows in CCD
    int getRows();

    /**
     * Indent sets the nesting depth of the printed text.
     */
    void print(int indent);
}
