/*
 * Keeps a time series of 3D shapes, each stored in a FourDShape with its integer timepoint, in one
 * insertion-ordered Vector that subclasses reach through the protected field. Lookups go either by
 * timepoint, with a linear scan, or by list position. X, Y and Z bounds are folded from each 3D
 * shape's own bounds, while time bounds come from the stored timepoints. The size methods turn
 * each min/max pair into an inclusive extent. Time trimming deletes entries, whereas the Z setters
 * push one value into every 3D shape.
 */
package com.api.framework.geometry;

import java.util.Iterator;
import java.util.Vector;

public abstract class Shape4D
{
	/**
	 * Nothing keeps entries sorted or unique by timepoint, so list position and timepoint line up
	 * only when shapes were added in ascending, gap-free order.
	 */
	protected Vector<FourDShape> m_Shape4DArray;
	
	/*
	 * Constructor
	 */
	public Shape4D()
	{
		m_Shape4DArray = new Vector<FourDShape>();
	}
	
	
	/*
	 * Method: addShape3D
	 */
	public void addShape3D( Shape3D shape3D, int timePoint )
	{
		FourDShape shape = new FourDShape( shape3D, timePoint );
		m_Shape4DArray.add( shape );
	}
	
	
	/*
	 * Method: get3DShapeAtTimepoint
	 */
	public Shape3D get3DShapeAtTimepoint( int timePoint )
	{
		Shape3D shape3D = null;
		int size = m_Shape4DArray.size();
		FourDShape shape;
		// Returns the first entry whose timepoint matches, so a duplicate timepoint added later is
		// never returned here; no match leaves null.
		for( int i = 0; i < size; i++ ) {
			shape = m_Shape4DArray.elementAt(i);
			if( shape.getTimePoint() == timePoint ) {
				shape3D = shape.getShape3D();
				break;
			}
		}
		return shape3D;
	}
	
	
	/*
	 * Method: get3DShapeAtIndex
	 */
	public Shape3D get3DShapeAtIndex( int index )
	{
		// Indexes by list position, not timepoint; an index outside 0..size-1 makes Vector throw
		// ArrayIndexOutOfBoundsException.
		return m_Shape4DArray.elementAt( index ).getShape3D();
	}
	
	
	/*
	 * Method: getMinX
	 */
	public int getMinX()
	{
		// This seed is what an empty shape returns, and it is also the result if every shape's
		// minimum lies above it.
		int minX = 1000000;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			int x = m_Shape4DArray.elementAt(i).getShape3D().getMinX();
			if( x < minX ) minX = x;
		}
		return minX;
	}
	
	
	/*
	 * Method: getMaxX
	 */
	public int getMaxX()
	{
		// Starting at 0 means an empty shape returns 0, as does one whose maxima are all negative;
		// getMaxY, getMaxZ and getMaxTime work the same way.
		int maxX = 0;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			int x = m_Shape4DArray.elementAt(i).getShape3D().getMaxX();
			if( x > maxX ) maxX = x;
		}
		return maxX;
	}
	
	
	/*
	 * Method: getMinY
	 */
	public int getMinY()
	{		
		// Integer.MAX_VALUE seed, returned unchanged when there are no entries.
		int minY = 2147483647;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			int y = m_Shape4DArray.elementAt(i).getShape3D().getMinY();
			if( y < minY ) minY = y;
		}
		return minY;
	}
	
	
	/*
	 * Method: getMaxY
	 */
	public int getMaxY()
	{
		int maxY = 0;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			int y = m_Shape4DArray.elementAt(i).getShape3D().getMaxY();
			if( y > maxY ) maxY = y;
		}
		return maxY;
	}
	
	
	/*
	 * Method: getZSectionFromIndex
	 */
	public int getZSectionFromIndex( int index )
	{
		int zSection = -1;
		int minZ = getMinZ();
		// Index is an offset from the lowest Z, e.g. minZ 4 and index 2 give section 6.
		if( minZ != 2147483647 ) zSection = minZ + index;	// if we do have Z planes ; otherwise we have the default of -1
		return zSection;
	}
	
	
	/*
	 * Method: getMinZ
	 */
	public int getMinZ()
	{
		int minZ = 2147483647;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			int z = m_Shape4DArray.elementAt(i).getShape3D().getMinZ();
			if( z < minZ ) minZ = z;
		}
		return minZ;
	}
	
	
	/*
	 * Method: getMaxZ
	 */
	public int getMaxZ()
	{
		int maxZ = 0;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			int z = m_Shape4DArray.elementAt(i).getShape3D().getMaxZ();
			if( z > maxZ ) maxZ = z;
		}
		return maxZ;
	}
	
	
	/*
	 * Method: setMinZ
	 */
	public void setMinZ( int zSection )
	{
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			// Edits each 3D shape in place; Shape3D.setMinZ alone decides what changes inside it.
			m_Shape4DArray.elementAt(i).getShape3D().setMinZ( zSection );
		}
	}
	
	
	/*
	 * Method: setMaxZ
	 */
	public void setMaxZ( int zSection )
	{
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			m_Shape4DArray.elementAt(i).getShape3D().setMaxZ( zSection );
		}
	}
	
	
	/*
	 * Method: getTimePointFromIndex
	 */
	public int getTimePointFromIndex( int index )
	{
		int timePoint = -1;
		int minTime = getMinTime();
		// E.g. earliest timepoint 3 and index 2 give timepoint 5.
		if( minTime != 2147483647 ) timePoint = minTime + index;	// if we do have timepoints ; otherwise we have the default of -1
		return timePoint;
	}
	
	
	/*
	 * Method: getMinTime
	 */
	public int getMinTime()
	{
		int minTime = 2147483647;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			// Reads the stored timepoints directly rather than anything inside the 3D shapes.
			int timePoint = m_Shape4DArray.elementAt(i).getTimePoint();
			if( timePoint < minTime ) minTime = timePoint;
		}
		return minTime;
	}
	
	
	/*
	 * Method: getMaxTime
	 */
	public int getMaxTime()
	{
		int maxTime = 0;
		int size = m_Shape4DArray.size();
		for( int i = 0; i < size; i++ ) {
			int timePoint = m_Shape4DArray.elementAt(i).getTimePoint();
			if( timePoint > maxTime ) maxTime = timePoint;
		}
		return maxTime;
	}


	/*
	 * Method: setMinTime
	 */
	public void setMinTime( int minTime )
	{
		FourDShape shape4D;
		for( final Iterator iter = m_Shape4DArray.iterator(); iter.hasNext(); ) {
			shape4D = (FourDShape)iter.next();
			// Entries before minTime are dropped for good; the bound itself is not stored, so
			// shapes added afterwards are not filtered.
			if( shape4D.getTimePoint() < minTime ) iter.remove();	// remove through the iterator to avoid a concurrent modification
		}
	}
	
	
	/*
	 * Method: setMaxTime
	 */
	public void setMaxTime( int maxTime )
	{
		FourDShape shape4D;
		for( final Iterator iter = m_Shape4DArray.iterator(); iter.hasNext(); ) {
			shape4D = (FourDShape)iter.next();
			// Entries after maxTime are deleted from the shared list, which shrinks what every
			// index-based method sees.
			if( shape4D.getTimePoint() > maxTime ) iter.remove();	// remove through the iterator to avoid a concurrent modification
		}
	}
	
	
	/*
	 * Method: getWidth
	 */
	public int getWidth()
	{
		// Inclusive extent: X from 10 to 19 gives width 10; with no entries the result is 0 -
		// 1000000 + 1 = -999999.
		return getMaxX() - getMinX() + 1;
	}
	
	
	/*
	 * Method: getHeight
	 */
	public int getHeight()
	{
		return getMaxY() - getMinY() + 1;
	}
	
	
	/*
	 * Method: getNumZSections
	 */
	public int getNumZSections()
	{
		return getMaxZ() - getMinZ() + 1;
	}


	/*
	 * Method: getNumTimePoints
	 */
	public int getNumTimePoints()
	{
		// Counts the span, not the entries: timepoints 2 and 5 alone give 4; with no entries it is
		// 0 - 2147483647 + 1 = -2147483646.
		return getMaxTime() - getMinTime() + 1;
	}


}	// end of Shape4D.java
