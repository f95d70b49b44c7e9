/*
 * Tracks an included or excluded status for each well. Every well in the settings device's well
 * map starts as Unspecified, and the results status starts as Complete. Wells can be set one at a
 * time or all at once. A lookup of an unknown well returns Unspecified instead of null.
 */
package com.api.scripting.impl;

import com.api.framework.util.Debug;
import com.api.scripting.IJyResults;
import com.api.scripting.IJyResultsWellsToWells;
import com.api.scripting.IJySettings;
import com.api.scripting.IJyWell;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Set;

public class DefaultJyResultsWellsToWells extends Component implements IJyResultsWellsToWells
{
	IJyResults.ResultsStatus		                m_ResultsStatus	= IJyResults.ResultsStatus.Complete;
	HashMap<String, IJyResults.WellStatus>  m_Results		= new HashMap<String, IJyResults.WellStatus>();

	public DefaultJyResultsWellsToWells(IJySettings settings)
	{
		HashMap<String, IJyWell>	wells		= settings.getDevice().getWellMap();
		Set<String>					wellNames	= wells.keySet();

		for (String wellName : wellNames)
			m_Results.put(wellName, IJyResults.WellStatus.Unspecified);
	}

	/**
	 * Affects only wells already in the map: those seeded from the device, plus any added through
	 * set.
	 */
	public void setStatusAll(IJyResults.WellStatus status)
	{
		Set<String> keys = m_Results.keySet();

		for (String key : keys)
			m_Results.put(key, status);
	}

	/**
	 * An unknown well is logged but still stored, so later setStatusAll calls include it.
	 */
	public void set(String wellName, IJyResults.WellStatus status)
	{
		if (!m_Results.containsKey(wellName))
			Debug.warn("WellID " + wellName + " does not exist on the device.");

		m_Results.put(wellName, status);
	}

	public IJyResults.WellStatus get(String wellName)
	{
		if (!m_Results.containsKey(wellName))
			return IJyResults.WellStatus.Unspecified;

		return m_Results.get(wellName);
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
