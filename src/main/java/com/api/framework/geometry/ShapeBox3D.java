/*
 * Builds an axis-aligned box as a stack of identical rectangles, one per Z section from the first
 * corner's Z through the second's inclusive, kept in the Shape3D list. Each edge or corner setter
 * walks that list and applies the same change to every rectangle, so all sections keep one
 * outline.
 */
package com.api.framework.geometry;

public class ShapeBox3D extends Shape3D
{
	public ShapeBox3D( Point3D topLeft, Point3D bottomRight )
	{
		int left = topLeft.getXInt();
		int right = bottomRight.getXInt();
		int top = topLeft.getYInt();
		int bottom = bottomRight.getYInt();
		int minZ = topLeft.getZInt();
		int maxZ = bottomRight.getZInt();
		
		// Z 2..4 gives three rectangles; a top-left Z greater than the bottom-right Z adds none.
		for( int zSection = minZ; zSection <= maxZ; zSection++ )
			addShape2D( new ShapeRectangle( left, top, right, bottom ), zSection );
	}
	
	
	/*
	 * Method: setTopLeft
	 */
	public void setTopLeft( int x, int y )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			// The cast holds because the constructor adds only ShapeRectangle objects; any other
			// Shape2D put into the list would make it throw ClassCastException.
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setTopLeft( x, y );
		}
	}
	
	
	/*
	 * Method: setTopRight
	 */
	public void setTopRight( int x, int y )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setTopRight( x, y );
		}
	}
	
	
	/*
	 * Method: setBottomRight
	 */
	public void setBottomRight( int x, int y )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setBottomRight( x, y );
		}
	}
	
	
	/*
	 * Method: setBottomLeft
	 */
	public void setBottomLeft( int x, int y )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setBottomLeft( x, y );
		}
	}
	
	
	/*
	 * Method: setRight
	 */
	public void setRight( int x )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			// Moves the right edge on every section at once, so the box stays a prism of equal
			// rectangles.
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setRight( x );
		}
	}
	
	
	/*
	 * Method: setLeft
	 */
	public void setLeft( int x )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setLeft( x );
		}
	}
	
	
	/*
	 * Method: setTop
	 */
	public void setTop( int y )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setTop( y );
		}
	}
	
	
	/*
	 * Method: setBottom
	 */
	public void setBottom( int y )
	{
		int size = m_Shape3DArray.size();
		for( int i = 0; i < size; i++ ) {
			ShapeRectangle shape2D = (ShapeRectangle)getShape2DAtIndex( i );
			shape2D.setBottom( y );
		}
	}
	
	
}	// end of ShapeBox3D.java
