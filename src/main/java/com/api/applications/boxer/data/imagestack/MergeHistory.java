/*
 * Keeps the merged files in one list; setMergedFiles clears and refills that same list, and a null
 * argument just empties it.
 */
package com.api.applications.boxer.data.imagestack;

import java.util.ArrayList;
import java.util.List;

public class MergeHistory {

	List<MergeFile> mergedFiles = new ArrayList<MergeFile>();

	public List<MergeFile> getMergedFiles() {
		return mergedFiles;
	}

	public void setMergedFiles(List<MergeFile> mergedFiles) {
		if (this.mergedFiles != null) {
			this.mergedFiles.clear();
			if (mergedFiles != null) {
				this.mergedFiles.addAll(mergedFiles);
			}
		}
	}
	
}
