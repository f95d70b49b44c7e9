package com.api.applications.boxer.utils;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.framework.file.filters.SuffixAwareFilter;

import java.io.File;

/**
 * File chooser filter for acquisition protocol files.
 */
public class ProtocolFileChooserFilter extends SuffixAwareFilter
{
	/**
	 * Directories pass; files need the lower-cased suffix ProtocolConfigConstants.XAQP.
	 */
	public boolean accept(File f)
	{
		boolean accept = super.accept(f);
		if (!accept)
		{
			String suffix = getSuffix(f);
			accept = suffix != null && suffix.equals(ProtocolConfigConstants.XAQP);
		}
		return accept;
	}

	public String getDescription()
	{
		return "Acquisition Protocols (*." + ProtocolConfigConstants.XAQP + ")";
	}
}
