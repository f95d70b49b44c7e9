package com.api.applications.boxer.utils;

import com.api.framework.file.filters.SuffixAwareFilter;

import java.io.File;

/**
 * File chooser filter for AVI movie files.
 */
public class AVIMovieFileChooserFilter extends SuffixAwareFilter
{
	/**
	 * Directories pass; files need the lower-cased suffix "avi".
	 */
	public boolean accept(File f)
	{
		boolean accept = super.accept(f);
		if (!accept)
		{
			String suffix = getSuffix(f);
			accept = suffix != null && suffix.equals("avi");
		}
		return accept;
	}

	public String getDescription()
	{
		return "AVI Movies (*.avi)";
	}
}
