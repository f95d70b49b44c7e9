/*
 * Chooser filter for xdce files: directories pass via the superclass, and other files and FileInfo
 * names pass on their suffix.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;

import java.io.File;

public class XDCEFileFilter extends SuffixAwareFilter {

	public boolean accept(File f) {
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
		if (suffix != null) {
			accept = _accept(suffix);
		}

		return accept;
	}

	private boolean _accept(String suffix) {
		// Unlike the sibling filters, this ignores case, so "XDCE" passes even if the suffix is
		// not lowered.
		return (suffix.equalsIgnoreCase("xdce"));
	}

	// The description of this filter
	public String getDescription() {
		return "XDCE Files (*.xdce)";
	}

}
