/*
 * Mutable list of result points with a results status that starts as Complete.
 */
package com.api.scripting.impl;

import com.api.scripting.IJyPoint;
import com.api.scripting.IJyResults;
import com.api.scripting.IJyResultsWellsToPoints;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DefaultJyResultsWellsToPoints extends Component implements IJyResultsWellsToPoints
{
	IJyResults.ResultsStatus	m_ResultsStatus	= IJyResults.ResultsStatus.Complete;
	List<IJyPoint>          m_Points        = new ArrayList<IJyPoint>();

	public void clear()
	{
		m_Points.clear();
	}

	public void add( IJyPoint pt )
	{
		m_Points.add( pt );
	}

	public List<IJyPoint> getPoints()
	{
		// Returns the live list, so changes made by the caller change these results.
		return m_Points;
	}

	public IJyResults.ResultsStatus getResultsStatus()
	{
		return m_ResultsStatus;
	}

	public void setResultsStatus(IJyResults.ResultsStatus resultsStatus)
	{
		m_ResultsStatus = resultsStatus;
	}
}
