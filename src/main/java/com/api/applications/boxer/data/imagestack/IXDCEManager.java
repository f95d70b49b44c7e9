/*
 * Declares handling of a job passed as a string-keyed map, setting a file, and updating a scan's
 * analyses.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.scripting.IJyAnalysis;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public interface IXDCEManager 
{
	void handleJob(HashMap<String, Object> map);
	void setTheFile(File file);
	void updateXDCEAnalysis(final String SCAN_NAME,
			final Collection<IJyAnalysis> analysisCollection,
			Vector<IJyAnalysis> aVector);
	
}
