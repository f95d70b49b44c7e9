/*
 * Chooser filter for TIFF files, with a File overload for the chooser and a FileInfo overload that
 * judges only the name.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;

import java.io.File;

/**
 * TiffImageFilter only accepts directories and files that end with ".tif" or ".tiff".
 */
public class TiffImageFilter extends SuffixAwareFilter {
	
	public boolean accept(File f) {
		// Non-directories fall through to the suffix test.
		boolean accept = super.accept(f);
		if (!accept) {
			String suffix = getSuffix(f);
			if (suffix != null) {
				accept = _accept(suffix);
			}
		}

		return accept;
	}

	public boolean accept(FileInfo fileInfo) {
		boolean accept = false;
		String suffix = FileUtility.getSuffixToLower(fileInfo.getName());
		// A name without a suffix gives null and is rejected.
		if (suffix != null) {
			accept = _accept(suffix);
		}

		return accept;
	}

	private boolean _accept(String suffix) {
		// Both spellings are compared case-sensitively.
		return (suffix.equals("tif") || suffix.equals("tiff"));
	}

	// The description of this filter
	public String getDescription() {
		return "TIFF Image Files(*.tif; *.tiff)";
	}
}
