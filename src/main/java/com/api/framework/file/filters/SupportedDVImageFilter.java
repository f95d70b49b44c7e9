/*
 * Chooser filter for a fixed set of six DeltaVision suffixes, checked for non-directory Files and
 * for FileInfo names.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;

import java.io.File;

public class SupportedDVImageFilter extends SuffixAwareFilter {

	public boolean accept(File f) {
		// Directories pass before any suffix lookup.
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
		// A FileInfo is judged by its name only; a null suffix rejects it.
		String suffix = FileUtility.getSuffixToLower(fileInfo.getName());
		if (suffix != null) {
			accept = _accept(suffix);
		}

		return accept;
	}

	private boolean _accept(String suffix) {
		// Exact, case-sensitive tests; otf overlaps with the single-suffix OtfImageFilter.
		return (suffix.equals("dv") || suffix.equals("stc")
				|| suffix.equals("otf") || suffix.equals("r3d")
				|| suffix.equals("d3d") || suffix.equals("pnl"));
	}

	// The description of this filter
	public String getDescription() {
		return "DeltaVision Image Files(*.dv; *.stc; *.otf; *.r3d; *.d3d; *.pnl)";
	}
}
