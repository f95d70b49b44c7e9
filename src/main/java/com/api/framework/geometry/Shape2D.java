/*
 * A 2D outline stored as an ordered list of float line segments. Lines are appended by addLine and
 * read back by index; the bounds methods scan every segment's endpoints, while findMinXatY and
 * findMaxXatY intersect a horizontal scan line with each segment to get the leftmost or rightmost
 * crossing.
 */
package com.api.framework.geometry;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.Vector;

public class Shape2D
{
	/**
	 * Kept in insertion order, which getLineAtIndex exposes and RoiBox.paintRoiBox relies on for
	 * edge order.
	 */
	protected Vector<Line2D.Float> m_LineArray;
	
	public Shape2D()
	{
		m_LineArray = new Vector<Line2D.Float> ();
	}
	
	// Geometry (line) methods
	
	public void addLine(Point p1, Point p2)
	{
		Line2D.Float l = new Line2D.Float(p1, p2);
		m_LineArray.add(l);
	}
	
	public void addLine(int x1, int y1, int x2, int y2)
	{
		Line2D.Float l = new Line2D.Float(x1, y1, x2, y2);
		m_LineArray.add(l);
	}
	
	/**
	 * Returns the smallest x at which any segment crosses row y, or -1 if none reaches that row.
	 * Endpoints are truncated to ints for the range test and the vertical and horizontal cases,
	 * but sloped segments are interpolated from the float values.
	 */
	public int findMinXatY(int y)
	{
		Line2D.Float l;
		int MinimumX;
		int x;
		int x1;
		int x2;
		int y1;
		int y2;
		int y_minimum;
		int y_maximum;
		double Slope;
		double Denominator;
		
		MinimumX = -1;
		
		int NumberOfLines = m_LineArray.size();
		for (int i = 0; i < NumberOfLines; i++)
		{
			l = m_LineArray.elementAt(i);
			x1 = (int) l.getX1();
			x2 = (int) l.getX2();
			y1 = (int) l.getY1();
			y2 = (int) l.getY2();
			
			y_minimum = Math.min(y1, y2);
			y_maximum = Math.max(y1, y2);
			
			if ((y >= y_minimum) && (y <= y_maximum))
			{
				if (x1 == x2)
				{
					x = x1;
				}
				else
				{
					if (y1 == y2)
					{
						x = Math.min(x1, x2);
					}
					else
					{
						// Solves the segment for x: from (0,0) to (10,20) the slope is 2, so y 10
						// gives x 5.
						Denominator = l.getX2() - l.getX1();
						Slope = (l.getY2() - l.getY1()) / Denominator;
						x = (int) (((y - l.getY1()) / Slope) + l.getX1());
					}
				}
				
				// -1 marks that no crossing has been found yet.
				if (MinimumX == -1)
				{
					MinimumX = x;
				}
				else
				{
					if (x < MinimumX)
					{
						MinimumX = x;
					}
				}
			}
		}
		
		return(MinimumX);
	}
	
	/**
	 * Same scan as findMinXatY but keeps the largest crossing, and a horizontal segment
	 * contributes its right end.
	 */
	public int findMaxXatY(int y)
	{
		Line2D.Float l;
		int MaximumX;
		int x;
		int x1;
		int x2;
		int y1;
		int y2;
		int y_minimum;
		int y_maximum;
		double Slope;
		double Denominator;
		
		MaximumX = -1;
		
		int NumberOfLines = m_LineArray.size();
		for (int i = 0; i < NumberOfLines; i++)
		{
			l = m_LineArray.elementAt(i);
			x1 = (int) l.getX1();
			x2 = (int) l.getX2();
			y1 = (int) l.getY1();
			y2 = (int) l.getY2();
			
			y_minimum = Math.min(y1, y2);
			y_maximum = Math.max(y1, y2);
			
			if ((y >= y_minimum) && (y <= y_maximum))
			{
				if (x1 == x2)
				{
					x = x1;
				}
				else
				{
					if (y1 == y2)
					{
						x = Math.max(x1, x2);
					}
					else
					{
						Denominator = l.getX2() - l.getX1();
						Slope = (l.getY2() - l.getY1()) / Denominator;
						x = (int) (((y - l.getY1()) / Slope) + l.getX1());
					}
				}
				
				if (MaximumX == -1)
				{
					MaximumX = x;
				}
				else
				{
					if (x > MaximumX)
					{
						MaximumX = x;
					}
				}
			}
		}
		
		return(MaximumX);
	}
	
	/**
	 * Returns 1000000 when there are no lines; x values are truncated toward zero by the int cast.
	 */
	public int getMinX()
	{
		Line2D.Float Line;
		int MinimumX = 1000000;
		int LineMinimumX;
		
		int NumberOfLines = m_LineArray.size();
		for (int i = 0; i < NumberOfLines; i++)
		{
			Line = m_LineArray.elementAt(i);
			LineMinimumX = (int) Math.min(Line.getX1(), Line.getX2());
			if (LineMinimumX < MinimumX)
			{
				MinimumX = LineMinimumX;
			}
		}
		
		return(MinimumX);
	}
	
	public int getMaxX()
	{
		Line2D.Float Line;
		// Starts at 0, so an empty shape, or one lying entirely at negative x, yields 0.
		int MaximumX = 0;
		int LineMaximumX;
		
		int NumberOfLines = m_LineArray.size();
		for (int i = 0; i < NumberOfLines; i++)
		{
			Line = m_LineArray.elementAt(i);
			LineMaximumX = (int) Math.max(Line.getX1(), Line.getX2());
			if (LineMaximumX > MaximumX)
			{
				MaximumX = LineMaximumX;
			}
		}
		
		return(MaximumX);
	}
	
	public int getMinY()
	{
		Line2D.Float Line;
		int MinimumY = 1000000;
		int LineMinimumY;
		
		int NumberOfLines = m_LineArray.size();
		for (int i = 0; i < NumberOfLines; i++)
		{
			Line = m_LineArray.elementAt(i);
			LineMinimumY = (int) Math.min(Line.getY1(), Line.getY2());
			if (LineMinimumY < MinimumY)
			{
				MinimumY = LineMinimumY;
			}
		}
		
		return(MinimumY);
	}
	
	public int getMaxY()
	{
		Line2D.Float Line;
		int MaximumY = 0;
		int LineMaximumY;
		
		int NumberOfLines = m_LineArray.size();
		for (int i = 0; i < NumberOfLines; i++)
		{
			Line = m_LineArray.elementAt(i);
			LineMaximumY = (int) Math.max(Line.getY1(), Line.getY2());
			if (LineMaximumY > MaximumY)
			{
				MaximumY = LineMaximumY;
			}
		}
		
		return(MaximumY);
	}
	
	/**
	 * Difference of extremes, not a pixel count: a line from x 2 to x 5 gives 3.
	 */
	public int getBoundedWidth()
	{
		int Width = (getMaxX() - getMinX());
		return(Width);
	}
	
	public int getBoundedHeight()
	{
		int Height = (getMaxY() - getMinY());
		return(Height);
	}
	
	public Dimension getBoundedDimension()
	{
		Dimension d = new Dimension(getBoundedWidth(), getBoundedHeight());
		return(d);
	}
	
	public int getNumLines()
	{
		int NumberOfLines = m_LineArray.size();
		return(NumberOfLines);
	}
	
	/**
	 * elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to getNumLines() - 1;
	 * the stored line itself is returned, so changing it changes the shape.
	 */
	public Line2D.Float getLineAtIndex(int Index)
	{
		Line2D.Float l = m_LineArray.elementAt(Index);
		return(l);
	}
}
