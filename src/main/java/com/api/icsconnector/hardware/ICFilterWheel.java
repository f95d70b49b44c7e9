/*
 * Holds an ordered list of ICFilter objects for one wheel, tagged "Ex" or "Em", and finds filters
 * in it by index or by exact name. Name lookups scan from the start and stop at the first match.
 * assignAlternateFilterNames attaches alternate names from a naming map keyed by trimmed lowercase
 * name. The static getFilterWavelength_nm resolves a name to a whole-number wavelength through the
 * shared scanner's filter set.
 */
package com.api.icsconnector.hardware;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.icsconnector.data.FilterNamingMap;
import com.api.icsconnector.data.UserDefinedWavelength;

import java.util.Map;
import java.util.Vector;

public class ICFilterWheel
{
	public static final String FILTER_WHEEL_TYPE_EMISSION = "Em";
	public static final String FILTER_WHEEL_TYPE_EXCITATION = "Ex";

	private final String m_FilterType; // string indicating the type of this filter wheel: Emission / Excitation
	/**
	 * The field is final, but getFilterList hands out this same Vector, so callers that change
	 * that list change the wheel.
	 */
	private final Vector< ICFilter > m_FilterList;

	public ICFilterWheel( String filterType )
	{
		m_FilterType = filterType;
		m_FilterList = new Vector< ICFilter >();
	}

	public String getFilterType()
	{
		return m_FilterType;
	}

	public void addFilter( ICFilter filter )
	{
		m_FilterList.add( filter );
	}

	/**
	 * Vector.remove relies on equals, which ICFilter does not override, so only the same object
	 * instance is removed, and only its first occurrence.
	 */
	public void removeFilter( ICFilter filter )
	{
		m_FilterList.remove( filter );
	}

	public void cleanFilterList()
	{
		m_FilterList.removeAllElements();
	}

	public int getNumberOfFilters()
	{
		return m_FilterList.size();
	}

	/**
	 * An index at or past the end returns null instead of throwing.
	 */
	public ICFilter getFilterAt( int I )
	{
		ICFilter filter = null;

		if( I < m_FilterList.size() )
		{
			filter = m_FilterList.elementAt( I );
		}

		return filter;
	}

	/**
	 * Matching is exact and case-sensitive; with duplicate names the lowest index wins, and null
	 * means no match. filterName must not be null, since equals is called on it.
	 */
	public ICFilter getFilterByName( String filterName )
	{
		ICFilter filter = null;

		for( int i = 0; i < m_FilterList.size(); i++ )
		{
			final ICFilter tmpFilter = m_FilterList.elementAt( i );
			if( filterName.equals( tmpFilter.getFilterName() ) )
			{
				filter = tmpFilter;
				break;
			}
		}

		return filter;
	}

	/**
	 * Same scan as getFilterByName but returns the position, so a name stored at index 2 gives 2,
	 * and a missing name gives -1.
	 */
	public int getFilterIndexByName( String filterName )
	{
		int filterIdx = -1; // -1 means not found

		for( int i = 0; i < m_FilterList.size(); i++ )
		{
			final ICFilter tmpFilter = m_FilterList.elementAt( i );
			if( filterName.equals( tmpFilter.getFilterName() ) )
			{
				filterIdx = i;
				break;
			}
		}

		return filterIdx;
	}

	public Vector< ICFilter > getFilterList()
	{
		return m_FilterList;
	}

	// --------------------------------------------------------------------
	public void assignAlternateFilterNames( Map< String, FilterNamingMap > filterNamingList )
	{
		for( int i = 0; i < m_FilterList.size(); i++ )
		{
			ICFilter filter = m_FilterList.elementAt( i );

			String filterName = filter.getFilterName();
			if( filterName != null )
			{
				// Key is the lowercase & trimmed filter name.
				String filterKey = filterName.trim().toLowerCase();
				// Names that differ only in case or surrounding spaces, such as " Blue " and
				// "blue", map to the same entry; filters without an entry keep their current
				// alternate name list.
				FilterNamingMap filterNamingMap = filterNamingList.get( filterKey );

				if( filterNamingMap != null )
				{
					filter.setAlternateNameList( filterNamingMap.getAlternateNameList() );
				}
			}
		}
	}

	// -------------------------------------------------------------------
	public static int getFilterWavelength_nm( String filterName, boolean bIsExFilter )
	{
		// -1 is returned for a null name or when no filter matches.
		int filterWavelength_nm = -1;
		
		if( filterName != null )
		{
			ICFilter filter = null;

			ICScanner icscanner = ICScanner.getSharedInstance();
			ICFilterSet filterSet = icscanner.getFilterSet();

			// Only excitation names fall back to a user-defined wavelength, whose excitation
			// filter name is then looked up on the same wheel; emission names get a single lookup.
			if( bIsExFilter == true )
			{
				filter = filterSet.getExFilterWheel().getFilterByName( filterName );

				if( filter == null )
				{
					// check whether it's a user-defined wavelength:
					BoxerConfigEngine boxerConfigEngine = BoxerConfigEngine.getSharedInstance();
					UserDefinedWavelength userDefinedWavelength = boxerConfigEngine.getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthByName( filterName );
					if( userDefinedWavelength != null )
					{
						filter = filterSet.getExFilterWheel().getFilterByName( userDefinedWavelength.getExFilterName() );
					}
				}
			}
			else
			{
				filter = filterSet.getEmFilterWheel().getFilterByName( filterName );
			}

			if( filter != null )
			{
				// The cast drops the fraction, so a 488.7 nm filter reports 488.
				filterWavelength_nm = (int)filter.getWaveLength_nm();
			}
		}

		return filterWavelength_nm;
	}

	// -------------------------------------------------------------
	public void showInfo()
	{
		System.out.println( "\n---------------- " + m_FilterType + " Filter Wheel Info ----------------------" );
		for( int i = 0; i < m_FilterList.size(); i++ )
		{
			(m_FilterList.elementAt( i )).showInfo();
		}
	}
}
