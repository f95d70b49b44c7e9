/*
 * Wraps a single analysis in an EventObject so listeners get it together with the source that
 * fired it.
 */
package com.api.applications.boxer.events;

import com.api.scripting.IJyAnalysis;

import java.util.EventObject;

public class AnalysisResultEvent extends EventObject
{
	private final IJyAnalysis m_Analysis;
	
	public AnalysisResultEvent(Object aSource, IJyAnalysis analysis)
	{
		super(aSource);
		m_Analysis = analysis;
	}

	public IJyAnalysis getAnalysis()
	{
		return m_Analysis;
	}
}
