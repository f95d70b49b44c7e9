package com.api.scripting;

/**
 * Snapshot image that can also be written to disk.
 */
public interface IJySnapshotImage extends IJyImage {

	// Save image data as TIFF
	boolean saveAsTiff(String filename);
}
