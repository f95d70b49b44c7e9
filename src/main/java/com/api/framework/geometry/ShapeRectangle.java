/*
 * Represents a rectangle as four Line2D.Float edges added in a fixed order: top (left to right),
 * right (top to bottom), bottom (right to left) and left (bottom to top). Each corner is therefore
 * the end of one edge and the start of the next. The setters depend on that order in the inherited
 * line list and overwrite exactly the endpoint coordinates that touch the moved corner or edge, so
 * the outline stays closed.
 */
package com.api.framework.geometry;

import java.awt.Point;
import java.awt.geom.Line2D;

public class ShapeRectangle extends Shape2D
{

	
	/*
	 * Constructor
	 */
	public ShapeRectangle( Point topLeft, Point bottomRight )
	{
		super();
		int left = (int)topLeft.getX();
		int top = (int)topLeft.getY();
		int right = (int)bottomRight.getX();
		int bottom = (int)bottomRight.getY();
		
		// Edge order 0 top, 1 right, 2 bottom, 3 left must match the setters' fixed indices.
		addLine( left, top, right, top );
		addLine( right, top, right, bottom );
		addLine( right, bottom, left, bottom );
		addLine( left, bottom, left, top );
	}
	
	
	/*
	 * Constructor
	 */
	public ShapeRectangle( int left, int top, int right, int bottom )
	{
		super();
		addLine( left, top, right, top );
		addLine( right, top, right, bottom );
		addLine( right, bottom, left, bottom );
		addLine( left, bottom, left, top );
	}
	
	
	/*
	 * Method: setTopLeft
	 */
	public void setTopLeft( int x, int y )
	{
		// E.g. rectangle 0,0,10,8 with setTopLeft(2,3) becomes edge 0 (2,3)-(10,3), edge 1
		// (10,3)-(10,8), edge 2 (10,8)-(2,8) and edge 3 (2,8)-(2,3).
		Line2D.Float l = m_LineArray.elementAt( 0 );
		l.x1 = x;
		l.y1 = y;
		l.y2 = y;
		
		l = m_LineArray.elementAt( 1 );
		l.y1 = y;
		
		l = m_LineArray.elementAt( 2 );
		l.x2 = x;
		
		l = m_LineArray.elementAt( 3 );
		l.x1 = x;
		l.x2 = x;
		l.y2 = y;
	}
	
	
	/*
	 * Method: setTopRight
	 */
	public void setTopRight( int x, int y )
	{
		Line2D.Float l = m_LineArray.elementAt( 0 );
		l.x2 = x;
		l.y1 = y;
		l.y2 = y;
		
		l = m_LineArray.elementAt( 1 );
		l.x1 = x;
		l.x2 = x;
		l.y1 = y;
		
		l = m_LineArray.elementAt( 2 );
		l.x1 = x;
		
		l = m_LineArray.elementAt( 3 );
		l.y2 = y;
	}
	
	
	/*
	 * Method: setBottomRight
	 */
	public void setBottomRight( int x, int y )
	{
		Line2D.Float l = m_LineArray.elementAt( 0 );
		l.x2 = x;
		
		l = m_LineArray.elementAt( 1 );
		l.x1 = x;
		l.x2 = x;
		l.y2 = y;
		
		l = m_LineArray.elementAt( 2 );
		l.y1 = y;
		l.y2 = y;
		l.x1 = x;
		
		l = m_LineArray.elementAt( 3 );
		l.y1 = y;
	}
	
	
	/*
	 * Method: setBottomLeft
	 */
	public void setBottomLeft( int x, int y )
	{
		Line2D.Float l = m_LineArray.elementAt( 0 );
		l.x1 = x;
		
		l = m_LineArray.elementAt( 1 );
		l.y2 = y;
		
		l = m_LineArray.elementAt( 2 );
		l.y1 = y;
		l.y2 = y;
		l.x2 = x;
		
		l = m_LineArray.elementAt( 3 );
		l.x1 = x;
		l.x2 = x;
		l.y1 = y;
	}
	
	
	/*
	 * Method: setRight
	 */
	public void setRight( int x )
	{
		// Only the three edges touching the right side change; edge 3 keeps the left x.
		Line2D.Float l = m_LineArray.elementAt( 0 );
		l.x2 = x;
		
		l = m_LineArray.elementAt( 1 );
		l.x1 = x;
		l.x2 = x;
		
		l = m_LineArray.elementAt( 2 );
		l.x1 = x;
	}
	
	
	/*
	 * Method: setLeft
	 */
	public void setLeft( int x )
	{
		Line2D.Float l = m_LineArray.elementAt( 0 );
		l.x1 = x;
		
		l = m_LineArray.elementAt( 2 );
		l.x2 = x;
		
		l = m_LineArray.elementAt( 3 );
		l.x1 = x;
		l.x2 = x;
	}
	
	
	/*
	 * Method: setTop
	 */
	public void setTop( int y )
	{
		// The top y lives in both ends of edge 0, the start of edge 1 and the end of edge 3.
		Line2D.Float l = m_LineArray.elementAt( 0 );
		l.y1 = y;
		l.y2 = y;
		
		l = m_LineArray.elementAt( 1 );
		l.y1 = y;
		
		l = m_LineArray.elementAt( 3 );
		l.y2 = y;
	}
	
	
	/*
	 * Method: setBottom
	 */
	public void setBottom( int y )
	{
		// Edge 0 is the top and holds no bottom y, so it is left alone.
		Line2D.Float l = m_LineArray.elementAt( 1 );
		l.y2 = y;
		
		l = m_LineArray.elementAt( 2 );
		l.y1 = y;
		l.y2 = y;
		
		l = m_LineArray.elementAt( 3 );
		l.y1 = y;
	}
	
	
}	// end of ShapeRectangle.java
