package com.api.applications.boxer.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Lists the TIFF image files (*.tif, *.tiff) of a folder; folders themselves are not accepted.
 */
public class TiffFileFilter implements FileFilter
{
	public boolean accept(File f)
	{
		if (!f.isFile())
		{
			return false;
		}
		String name = f.getName().toLowerCase();
		return name.endsWith(".tif") || name.endsWith(".tiff");
	}
}
