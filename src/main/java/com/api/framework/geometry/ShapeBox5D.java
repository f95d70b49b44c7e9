/*
 * Builds a 5D box: a separate ShapeBox3D for each timepoint from startTime through endTime
 * inclusive, with channel flags handled by Shape5D. Each setter forwards a corner or edge change
 * to every timepoint's box, which passes it on to every Z-section rectangle.
 */
package com.api.framework.geometry;

public class ShapeBox5D extends Shape5D
{


	/*
	 * Constructor
	 */
	public ShapeBox5D( Point3D topLeft, Point3D bottomRight, int startTime, int endTime, boolean[] numEnabledChannels )
	{
		super( numEnabledChannels );
		
		// Each timepoint gets its own ShapeBox3D with its own rectangles, so boxes share no
		// geometry; startTime above endTime adds nothing.
		for( int t = startTime; t <= endTime; t++ )
			addShape3D( new ShapeBox3D( topLeft, bottomRight ), t );
	}
	
	
	/*
	 * Method: setTopLeft
	 */
	public void setTopLeft( int x, int y )
	{
		// Loop count is the time span maxTime - minTime + 1, which equals the entry count for the
		// gap-free run the constructor creates; with no entries the span is negative and the loop
		// does not run.
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			// The cast holds because the constructor adds only ShapeBox3D objects.
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setTopLeft( x, y );
		}
	}
	
	
	/*
	 * Method: setTopRight
	 */
	public void setTopRight( int x, int y )
	{
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setTopRight( x, y );
		}
	}
	
	
	/*
	 * Method: setBottomRight
	 */
	public void setBottomRight( int x, int y )
	{
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setBottomRight( x, y );
		}
	}
	
	
	/*
	 * Method: setBottomLeft
	 */
	public void setBottomLeft( int x, int y )
	{
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setBottomLeft( x, y );
		}
	}
	
	
	/*
	 * Method: setRight
	 */
	public void setRight( int x )
	{
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setRight( x );
		}
	}
	
	
	/*
	 * Method: setLeft
	 */
	public void setLeft( int x )
	{
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setLeft( x );
		}
	}
	
	
	/*
	 * Method: setTop
	 */
	public void setTop( int y )
	{
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setTop( y );
		}
	}
	
	
	/*
	 * Method: setBottom
	 */
	public void setBottom( int y )
	{
		int size = getNumTimePoints();
		for( int i = 0; i < size; i++ ) {
			ShapeBox3D shape3D = (ShapeBox3D)get3DShapeAtIndex( i );
			shape3D.setBottom( y );
		}
	}
	
		
}	// end of ShapeBox5D.java
