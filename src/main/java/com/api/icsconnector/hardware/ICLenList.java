/*
 * Keeps a Vector of ICLen objects, sorts it by magnification and finds a lens by changer index or
 * by id. Both lookups skip null entries, return the first match, and yield null when nothing
 * matches or the list has been set to null.
 */
package com.api.icsconnector.hardware;

import java.util.Comparator;
import java.util.Vector;

public class ICLenList
{
	private Vector< ICLen > m_LensList;

	public ICLenList()
	{
		m_LensList = new Vector< ICLen >();
	}

	public void addLens( ICLen lens )
	{
		m_LensList.addElement( lens );
	}

	public void removeLens( ICLen lens )
	{
		// removeElement relies on equals, which ICLen does not override, so only that exact
		// instance is removed.
		m_LensList.removeElement( lens );
	}

	public void cleanLensList()
	{
		m_LensList.removeAllElements();
	}

	/**
	 * @return Vector Returns the lensList.
	 */
	public Vector< ICLen > getLensList()
	{
		return m_LensList;
	}

	/**
	 * @param lensList
	 *            The lensList to set.
	 */
	public void setLensList( Vector< ICLen > lensList )
	{
		m_LensList = lensList;
	}

	/**
	 * Sorts the lenses by ascending magnification.
	 */
	public void sortByMag()
	{
		Comparator< ICLen > comparator = new Comparator< ICLen >()
		{
			@Override
			public int compare( ICLen filterA, ICLen filterB )
			{
				// The sign of the float difference gives the order, so magnifications 20, 4, 10
				// sort to 4, 10, 20; a lens still at the default magnification of -1 comes first.
				float difference = filterA.getMagnification() - filterB.getMagnification();
				int signal = (int)Math.signum( difference );

				return signal;
			}
		};

		// List.sort is stable, so lenses with equal magnification keep their relative order.
		m_LensList.sort( comparator );
	}

	public ICLen getLensByChangerIndex( int lensChangerIndex )
	{
		ICLen lensFound = null;

		if( m_LensList != null )
		{
			for( int i = 0; i < m_LensList.size(); i++ )
			{
				ICLen tmpLens = m_LensList.elementAt( i );
				if( tmpLens != null && tmpLens.getLensChangerIndex() == lensChangerIndex )
				{
					lensFound = tmpLens;
					break;
				}

			}
		}

		return lensFound;
	}

	/**
	 * Despite the parameter name, this compares against getId, not the changer index.
	 */
	public ICLen getLensById( int lensChangerID )
	{
		ICLen lensFound = null;

		if( m_LensList != null )
		{
			for( int i = 0; i < m_LensList.size(); i++ )
			{
				ICLen tmpLens = m_LensList.elementAt( i );
				if( tmpLens != null && tmpLens.getId() == lensChangerID )
				{
					lensFound = tmpLens;
					break;
				}

			}
		}

		return lensFound;
	}

	// -------------------------------------------------------------
	public void showInfo()
	{
		for( int i = 0; i < m_LensList.size(); i++ )
		{
			(m_LensList.elementAt( i )).showInfo();
			System.out.println();
		}
	}
}
