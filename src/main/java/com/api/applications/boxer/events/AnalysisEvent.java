/*
 * Carries one analysis, two analysis collections and an image stack from a source object to
 * listeners; all four are set once in the constructor and are only read back through the getters.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.scripting.IJyAnalysis;

import java.util.Collection;
import java.util.EventObject;

public class AnalysisEvent extends EventObject
{
	private final IJyAnalysis m_Analysis;
	
	/**
	 * Keeps the reference the caller passed, so later changes to that collection show through
	 * getAnalyses, and likewise for the active set below.
	 */
	private final Collection<IJyAnalysis> m_Analyses;
	
	private final Collection<IJyAnalysis> m_ActiveAnalyses;
	
	private final ImageStack m_ImageStack;
	
	public AnalysisEvent(Object aSource, IJyAnalysis aAnalysis, Collection<IJyAnalysis> aAnalyses, Collection<IJyAnalysis> aActiveAnalyses, ImageStack aImageStack)
	{
		super(aSource);
		m_Analysis = aAnalysis;
		m_Analyses = aAnalyses;
		m_ActiveAnalyses = aActiveAnalyses;
		m_ImageStack = aImageStack;
	}

	public Collection<IJyAnalysis> getAnalyses()
	{
		return m_Analyses;
	}
	public Collection<IJyAnalysis> getActiveAnalyses()
	{
		return m_ActiveAnalyses;
	}
	public IJyAnalysis getAnalysis()
	{
		return m_Analysis;
	}
	public ImageStack getImageStack()
	{
		return m_ImageStack;
	}
}
