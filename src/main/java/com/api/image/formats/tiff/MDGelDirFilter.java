/*
 * Accepts file names whose lower-cased suffix is "ds", and rejects names for which FileUtility
 * returns no suffix.
 */
package com.api.image.formats.tiff;

import com.api.framework.file.FileUtility;

import java.io.File;
import java.io.FilenameFilter;

class MDGelDirFilter implements FilenameFilter
	{
	@Override
	public boolean accept(File dir, String name)
		{
		boolean accept = false;
		String s = FileUtility.getSuffixToLower(name);
		if (s != null)
			{
			accept = s.equals("ds");
			}
		return accept;
		}
	}
