package com.api.scripting;

/**
 * Camera setup as used in the protocol; sizes are in microns, so field size depends on objective
 * and binning.
 */
public interface IJyCamera {
    // ********************************************************************************
    // Camera definition
    // ********************************************************************************

    // Objective
    IJyObjective getObjective();
    
    // Binning
    int getBinning();

    // Field full height in microns
    double getFieldHeight();
    
    // Field full width in microns
    double getFieldWidth();

    // Pixel width in microns
    double getPixelWidth();

    // Pixel height in microns
    double getPixelHeight();

    // Number of shutter rows
    int getShutterRows();

    /**
     * Indent sets the nesting depth of the printed text.
     */
    void print(int indent);
}
