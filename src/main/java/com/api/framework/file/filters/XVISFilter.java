/*
 * Chooser filter for xvis files: directories pass via the superclass, and other files and FileInfo
 * names pass when their suffix equals XVIS_SUFFIX.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;

import java.io.File;

public class XVISFilter extends SuffixAwareFilter {

	public static final String XVIS_SUFFIX = "xvis";
	/**
	 * Derived from XVIS_SUFFIX, giving ".xvis", which getDescription uses.
	 */
	public static final String DOT_XVIS_SUFFIX = "." + XVIS_SUFFIX;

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
		// There is no directory test for FileInfo; a null suffix rejects it.
		if (suffix != null) {
			accept = _accept(suffix);
		}

		return accept;
	}

	private static boolean _accept(String suffix) {
		return (suffix.equals(XVIS_SUFFIX));
	}

	// The description of this filter
	public String getDescription() {
		return "Visual Settings (*" + DOT_XVIS_SUFFIX + ")";
	}

}
