package com.api.scripting;

import com.api.image.FiveDImage;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Image access for scripts; positions are in microns relative to the top left well.
 */
public interface IJyImage {
	//
	//  ImageJ Wrapping - Data Access
	//
	
	// Position of the image relative to top left well in plate in microns
	double getPositionX();

	double getPositionY();

	double getPositionZ();

    /**
     * Returns a value for each blob position found.
     */
    Map<Point, Float> convolve(float sigmaX, float sigmaY, int kernelSize, int[][] blobs);

    /**
     * The size limits and watershed threshold control which objects count as cells; returns a
     * value per point.
     */
    Map<Point, Float> countCells(double minSize, double maxSize, double watershedThreshold);
    
	// image dimensions
	int getColumns();
	int getRows();
	
	float[][] getRawData();
	/**
	 * Same pixels as getRawData, as integers.
	 */
	int[][] getRawDataInt();

	// image statistics
	double getMinimum();
	double getMaximum();
	double getMean();

	// channel metadata (or null)
	IJyChannel getChannel();

	// pixel dimensions
	double getPixelSizeX();
	double getPixelSizeY();

    BufferedImage asBufferedImage();
	
	void print(int indent);
	
	/**
	 * Gives access to the underlying scanner image type.
	 */
	FiveDImage asScannerImage();
}
