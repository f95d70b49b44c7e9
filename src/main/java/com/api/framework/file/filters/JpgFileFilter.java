package com.api.framework.file.filters;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * JpgFileFilter only accepts directories and files that end with ".jpg" or ".jpeg" (any case).
 */
public class JpgFileFilter extends FileFilter {

	/**
	 * Directories pass; files need a "jpg" or "jpeg" suffix.
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		// Only the text after the last dot counts, so "photo.jpg.png" is refused. Locale.ROOT
		// keeps the lower-casing independent of the default locale.
		String suffix = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		return (suffix.equals("jpg") || suffix.equals("jpeg"));
	}

	// The description of this filter
	public String getDescription() {
		return "JPEG Image Files(*.jpg; *.jpeg)";
	}
}
