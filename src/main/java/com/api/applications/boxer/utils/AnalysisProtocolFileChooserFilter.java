package com.api.applications.boxer.utils;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.framework.file.filters.SuffixAwareFilter;

import java.io.File;

/**
 * File chooser filter for analysis protocol files.
 */
public class AnalysisProtocolFileChooserFilter extends SuffixAwareFilter
{
	/**
	 * Directories pass; files need the lower-cased suffix ProtocolConfigConstants.XANP.
	 */
	public boolean accept(File f)
	{
		boolean accept = super.accept(f);
		if (!accept)
		{
			String suffix = getSuffix(f);
			accept = suffix != null && suffix.equals(ProtocolConfigConstants.XANP);
		}
		return accept;
	}

	public String getDescription()
	{
		return "Analysis Protocols (*." + ProtocolConfigConstants.XANP + ")";
	}
}
