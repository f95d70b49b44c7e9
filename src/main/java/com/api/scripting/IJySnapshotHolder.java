package com.api.scripting;

/**
 * Processing input carrying one preview snapshot.
 */
public interface IJySnapshotHolder extends IJyAnalysisInputBase {
	/**
	 * The image that the snapshot contains.
	 */
	IJySnapshotImage getImage();
}
