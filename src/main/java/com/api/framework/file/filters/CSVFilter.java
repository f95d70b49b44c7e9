/*
 * Swing chooser filter for csv files: directories pass through the superclass, and other files
 * pass when their reported suffix equals csv.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;

import java.io.File;

public class CSVFilter extends SuffixAwareFilter {

	public static final String CSV_SUFFIX = "csv";

	public boolean accept(File f) {
		boolean accept = super.accept(f);
		if (!accept) {
			String suffix = getSuffix(f);
			// A file with no suffix yields null here and is rejected.
			if (suffix != null) {
				accept = _accept(suffix);
			}
		}

		return accept;
	}

	/**
	 * No directory check here; only the name's suffix decides.
	 */
	public boolean accept(FileInfo fileInfo) {
		boolean accept = false;
		String suffix = FileUtility.getSuffixToLower(fileInfo.getName());
		if (suffix != null) {
			accept = _accept(suffix);
		}
		return accept;
	}

	private static boolean _accept(String suffix) {
		return (suffix.equals(CSV_SUFFIX));
	}

	// The description of this filter
	public String getDescription() {
		return "CSV (Comma delimited)(*." + CSV_SUFFIX + ")";
	}

}
