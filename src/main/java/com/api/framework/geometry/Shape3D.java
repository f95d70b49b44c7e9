/*
 * A stack of 2D outlines, each stored with a z-section number in a ThreeDShape entry. Shapes are
 * appended per section, looked up by section or list index, trimmed by dropping sections outside a
 * z limit, and measured by combining the z numbers with the x and y bounds that each Shape2D
 * reports.
 */
package com.api.framework.geometry;

import java.util.Iterator;
import java.util.Vector;

public abstract class Shape3D
{
	/**
	 * Insertion order is kept and nothing prevents two entries with the same z-section.
	 */
	protected Vector<ThreeDShape> m_Shape3DArray = new Vector<ThreeDShape> ();
	
	public void addShape2D(Shape2D Shape, int ZSection)
	{
		ThreeDShape ThreeD = new ThreeDShape(Shape, ZSection);
		m_Shape3DArray.add(ThreeD);
	}
	
	/**
	 * Returns the first entry whose section matches, or null if none does; setting i to the size
	 * ends the loop early.
	 */
	public Shape2D get2DShapeAtZSection(int ZSection)
	{
		Shape2D S = null;
		ThreeDShape d;
		int TmpZSection;
		
		int NumberOfShapes = m_Shape3DArray.size();
		for (int i = 0; i < NumberOfShapes; i++)
		{
			d = m_Shape3DArray.elementAt(i);
			TmpZSection = d.getZSection();
			if (TmpZSection == ZSection)
			{
				S = d.getShape2D();
				i = NumberOfShapes;
			}
		}
		
		return(S);
	}
	
	public int getMinZ()
	{
		ThreeDShape s;
		int z;
		// An empty stack yields 1000000 here, and getMaxZ yields 0, so getBoundedDepth of an empty
		// stack is -1000000.
		int MinimumZ = 1000000;
		
		int NumberOfZSections = m_Shape3DArray.size();
		for (int i = 0; i < NumberOfZSections; i++)
		{
			s = m_Shape3DArray.elementAt(i);
			z = s.getZSection();
			if (z < MinimumZ)
			{
				MinimumZ = z;
			}
		}
		
		return(MinimumZ);
	}
	
	public int getMaxZ()
	{
		ThreeDShape s;
		int z;
		int MaximumZ = 0;
		
		int NumberOfZSections = m_Shape3DArray.size();
		for (int i = 0; i < NumberOfZSections; i++)
		{
			s = m_Shape3DArray.elementAt(i);
			z = s.getZSection();
			if (z > MaximumZ)
			{
				MaximumZ = z;
			}
		}
		
		return(MaximumZ);
	}
	
	/**
	 * Removes whole sections below the limit instead of renumbering them; the iterator's remove
	 * avoids the ConcurrentModificationException a direct Vector removal would raise mid-loop.
	 */
	public void setMinZ(int NewMinimumZ)
	{
		int ZSection;
		
		Iterator it = m_Shape3DArray.iterator();
		while (it.hasNext() == true)
		{
			ThreeDShape s = (ThreeDShape) it.next();
			ZSection = s.getZSection();
			if (ZSection < NewMinimumZ)
			{
				it.remove();
			}
		}
	}
	
	/**
	 * Mirror of setMinZ, dropping sections above the limit.
	 */
	public void setMaxZ(int NewMaximumZ)
	{
		int ZSection;
		
		Iterator it = m_Shape3DArray.iterator();
		while (it.hasNext() == true)
		{
			ThreeDShape s = (ThreeDShape) it.next();
			ZSection = s.getZSection();
			if (ZSection > NewMaximumZ)
			{
				it.remove();
			}
		}
	}
	
	public int getMinX()
	{
		int ShapeNumber;
		int NumberOfShapes;
		// A section with no lines reports 1000000 from Shape2D.getMinX, so it does not affect the
		// result unless every section is empty.
		int MinimumX = 1000000;
		int ShapeMinimumX;
		Shape2D s2d;
		ThreeDShape s3d;
		
		NumberOfShapes = m_Shape3DArray.size();
		for (ShapeNumber = 0; ShapeNumber < NumberOfShapes; ShapeNumber++)
		{
			s3d = m_Shape3DArray.elementAt(ShapeNumber);
			s2d = s3d.getShape2D();
			ShapeMinimumX = s2d.getMinX();
			if (ShapeMinimumX < MinimumX)
			{
				MinimumX = ShapeMinimumX;
			}
		}
		
		return(MinimumX);
	}
	
	public int getMaxX()
	{
		int ShapeNumber;
		int NumberOfShapes;
		// Starts at 0, so negative maxima and an empty stack both give 0.
		int MaximumX = 0;
		int ShapeMaximumX;
		Shape2D s2d;
		ThreeDShape s3d;
		
		NumberOfShapes = m_Shape3DArray.size();
		for (ShapeNumber = 0; ShapeNumber < NumberOfShapes; ShapeNumber++)
		{
			s3d = m_Shape3DArray.elementAt(ShapeNumber);
			s2d = s3d.getShape2D();
			ShapeMaximumX = s2d.getMaxX();
			if (ShapeMaximumX > MaximumX)
			{
				MaximumX = ShapeMaximumX;
			}
		}
		
		return(MaximumX);
	}
	
	public int getMinY()
	{
		int ShapeNumber;
		int NumberOfShapes;
		int MinimumY = 1000000;
		int ShapeMinimumY;
		Shape2D s2d;
		ThreeDShape s3d;
		
		NumberOfShapes = m_Shape3DArray.size();
		for (ShapeNumber = 0; ShapeNumber < NumberOfShapes; ShapeNumber++)
		{
			s3d = m_Shape3DArray.elementAt(ShapeNumber);
			s2d = s3d.getShape2D();
			ShapeMinimumY = s2d.getMinY();
			if (ShapeMinimumY < MinimumY)
			{
				MinimumY = ShapeMinimumY;
			}
		}
		
		return(MinimumY);
	}
	
	public int getMaxY()
	{
		int ShapeNumber;
		int NumberOfShapes;
		int MaximumY = 0;
		int ShapeMaximumY;
		Shape2D s2d;
		ThreeDShape s3d;
		
		NumberOfShapes = m_Shape3DArray.size();
		for (ShapeNumber = 0; ShapeNumber < NumberOfShapes; ShapeNumber++)
		{
			s3d = m_Shape3DArray.elementAt(ShapeNumber);
			s2d = s3d.getShape2D();
			ShapeMaximumY = s2d.getMaxY();
			if (ShapeMaximumY > MaximumY)
			{
				MaximumY = ShapeMaximumY;
			}
		}
		
		return(MaximumY);
	}
	
	/**
	 * Width over all sections combined: with section extents 2 to 5 and 4 to 9 in x, the result is
	 * 7.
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
	
	public int getBoundedDepth()
	{
		int Depth = (getMaxZ() - getMinZ());
		return(Depth);
	}
	
	/**
	 * The result is null only if the entry at Index is null; an index outside the list throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Shape2D getShape2DAtIndex(int Index)
	{
		Shape2D s2d = null;
		ThreeDShape s3d = m_Shape3DArray.elementAt(Index);
		if (s3d != null)
		{
			s2d = s3d.getShape2D();
		}
		return(s2d);
	}
}
