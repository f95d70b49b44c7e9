package com.api.framework.file.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters in files but not directories.
 */
public class FilesOnlyFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		// isFile() is false for directories and for paths that do not exist.
		return pathname.isFile();
	}
}
