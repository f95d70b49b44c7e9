package com.api.scripting;

import java.util.Date;
import java.util.List;

/**
 * A scanned plate: fields in wells, each with image planes along Z, time or channel.
 */
public interface IJyImageStack {
    // ********************************************************************************
    // Image stack definition
    //
    // A plate contains fields in wells (points),
    // each with one or multiple image planes along Z or time or channels.
    // ********************************************************************************
    
    /** Filename of the plate */
	String getFilename();
    
	/** Date and time when the scan started. */
	Date getCreationDate();
	
	/** ID of the computer used for image acquisition. */
	String getComputerName();

	/** Operator of the image acquisition. */
	String getOperator();
	
	/** Wells that were scanned */
	List<IJyWell> getScannedWells();

	/** Image information */
	List<IJyImageStackImage> getImages();
	
	/**
	 * Returns the set of all images for a criterion.
	 * @param wellIndex  null or the desired index (0..rows*columns-1)
	 * @param fieldIndex  null or the desired index (0..fields-1)
	 * @param channelIndex  null or the desired index (0..channels-1)
	 * @param zSliceIndex  null or the desired index (0..z_stacks-1)
	 * @param pathname  null, ".*", or a pathname to a specific file
	 * @return The set of all images with given criterion
	 */
	List<IJyImageStackImage> queryImages(Integer wellIndex, Integer fieldIndex, Integer channelIndex, Integer zSliceIndex, String pathname);

    /**
     * Indent sets the nesting depth of the printed text.
     */
    void print(int indent);
}
