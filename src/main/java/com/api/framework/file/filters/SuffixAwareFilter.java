package com.api.framework.file.filters;

import com.api.framework.file.FileUtility;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class SuffixAwareFilter extends FileFilter {

	//Get the lower-case extension of a file.
	public String getSuffix(File f) {
		// Subclasses compare this result only with lower-case literals, so it must stay
		// lower-cased.
		return FileUtility.getSuffixToLower(f);
	}

	//Accept all directories
	public boolean accept(File f) {
		// Subclasses call this first and test the suffix only when it returns false.
		return f.isDirectory();
	}
}
