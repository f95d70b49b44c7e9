/*
 * Rectangular region of interest built on ShapeBox5D that adds change notification and drawing.
 * Each edge or corner setter updates the box through the superclass, then calls
 * notifyRoiBoxChanged, which sends one ROIBoxEvent to a snapshot of the registered listeners.
 * setCenterKeepSize computes a clamped position and applies it through setNewSize; paintRoiBox
 * draws a given Shape2D's first four lines scaled and offset, with optional small square handles.
 */
package com.api.framework.geometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Vector;

public class RoiBox extends ShapeBox5D
{
	/**
	 * The five flags are packed into a five-element array passed as ChannelEnabled, b0 first.
	 */
	public RoiBox(int MinX, int MaxX, int MinY, int MaxY, int MinZ, int MaxZ, int MinT, int MaxT, boolean b0, boolean b1, boolean b2, boolean b3, boolean b4)
	{
		super(new Point3D(MinX, MinY, MinZ), new Point3D(MaxX, MaxY, MaxZ), MinT, MaxT, new boolean[] {b0, b1, b2, b3, b4});
	}
	
	public RoiBox(Point3D p1, Point3D p2, int MinT, int MaxT, boolean[] ChannelEnabled)
	{
		super(p1, p2, MinT, MaxT, ChannelEnabled);
	}
	
	/**
	 * Copies bounds, time range and channel flags 0 to 4 but no listeners; the copy starts with
	 * its own empty list.
	 */
	public RoiBox(RoiBox r)
	{
		super(new Point3D(r.getMinX(), r.getMinY(), r.getMinZ()), new Point3D(r.getMaxX(), r.getMaxY(), r.getMaxZ()), r.getMinTime(), r.getMaxTime(), new boolean[] {r.isChannelEnabled(0), r.isChannelEnabled(1), r.isChannelEnabled(2), r.isChannelEnabled(3), r.isChannelEnabled(4)});
	}
	
	private Vector<ROIBoxListener> m_RoiBoxListeners = new Vector<ROIBoxListener> ();
	
	public void setTopLeft(int Left, int Top)
	{
		super.setTopLeft(Left, Top);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	public void setTopRight(int Right, int Top)
	{
		super.setTopRight(Right, Top);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	public void setBottomRight(int Right, int Bottom)
	{
		super.setBottomRight(Right, Bottom);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	public void setBottomLeft(int Left, int Bottom)
	{
		super.setBottomLeft(Left, Bottom);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	public void setRight(int Right)
	{
		super.setRight(Right);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	public void setLeft(int Left)
	{
		super.setLeft(Left);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	public void setTop(int Top)
	{
		super.setTop(Top);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	public void setBottom(int Bottom)
	{
		super.setBottom(Bottom);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_RESIZED);
	}
	
	/**
	 * Calls the superclass setters directly, skipping the overrides here that would each send
	 * RESIZED, and then sends a single MOVED.
	 */
	public void setNewSize(int Left, int Top, int Right, int Bottom)
	{
		super.setTopLeft(Left, Top);
		super.setBottomRight(Right, Bottom);
		notifyRoiBoxChanged(this, ROIBoxEvent.RBE_ROI_BOX_MOVED);
	}
	
	/**
	 * Recenters the box on (Center_X, Center_Y) with the same size, clamped inside an image of the
	 * given width and height.
	 */
	public void setCenterKeepSize(int Center_X, int Center_Y, int Image_Width, int Image_Height)
	{
		int NewMinX;
		int NewMinY;
		int NewMaxX;
		int NewMaxY;
		
		int Width = getWidth() - 1;
		int Height = getHeight() - 1;

		int HalfWidth = Width / 2;
		int HalfHeight = Height/ 2;
		
		int MaxX = Image_Width - 1;
		int MaxY = Image_Height - 1;

		NewMinX = Center_X - HalfWidth;
		if (NewMinX < 0)
		{
			NewMinX = 0;
		}
		NewMinY = Center_Y - HalfHeight;
		if (NewMinY < 0)
		{
			NewMinY = 0;
		}

		// With span 10 on a 100-wide image, center 3 gives min -2, clamped to 0, and max 10;
		// center 97 gives min 92 and max 102, above 99, so max becomes 99 and min 89. A box wider
		// than the image ends up from 0 to the image edge.
		NewMaxX = NewMinX + Width;
		if (NewMaxX > MaxX)
		{
			NewMaxX = MaxX;
			NewMinX = MaxX - Width;
			if (NewMinX < 0)
			{
				NewMinX = 0;
			}
		}
		NewMaxY = NewMinY + Height;
		if (NewMaxY > MaxY)
		{
			NewMaxY = MaxY;
			NewMinY = MaxY - Height;
			if (NewMinY < 0)
			{
				NewMinY = 0;
			}
		}

		setNewSize(NewMinX, NewMinY, NewMaxX, NewMaxY);
	}
	
	/**
	 * Draws nothing when s is null; otherwise s needs at least four lines, taken as top, right,
	 * bottom and left. The stroke is restored at the end, the color is left as c.
	 */
	public void paintRoiBox(Graphics2D g, int XStart, int YStart, int Width, int Height, double Zoom, Color c, Stroke StrokeStyle, Shape2D s, boolean DrawHandles)
	{
		// Draw the ROI box if a shape is given
		
		if (s != null)
		{
			Stroke OldStroke = g.getStroke();
			
			Line2D.Float Line;
			int SX;
			int EX;
			int SY;
			int EY;
			
			int Center;
			
			// Set a color and line style and plot the four box lines; if requested, small
			// handles are drawn at the corners and at the middle of each side
			
			g.setColor(c);
			g.setStroke(StrokeStyle);
			
			Line = s.getLineAtIndex(0);
			// Screen position is coordinate times Zoom plus the start offset; adding 1.0 first
			// reaches the far side of the last pixel, so with Zoom 2 and XStart 10, x 3 to 7 draws
			// from 16 to 26.
			SX = (int) (Line.getX1() * Zoom) + XStart;
			SY = (int) (Line.getY1() * Zoom) + YStart;
			EX = (int) ((Line.getX2() + 1.0) * Zoom) + XStart;
			EY = (int) (Line.getY2() * Zoom) + YStart;
			
			g.drawLine(SX, SY, EX, EY);
			
			if (DrawHandles == true)
			{
				// Each 3 by 3 handle starts one pixel up and left of its point; this edge gets
				// both corners and its middle, the side edges only their middle.
				g.drawRect(SX - 1, SY - 1, 3, 3);
				g.drawRect(EX - 1, SY - 1, 3, 3);
				Center = ((EX - SX) / 2) + SX;
				g.drawRect(Center - 1, SY - 1, 3, 3);
			}
			
			Line = s.getLineAtIndex(1);
			SX = (int) ((Line.getX1() + 1.0) * Zoom) + XStart;
			SY = (int) (Line.getY1() * Zoom) + YStart;
			EX = (int) ((Line.getX2() + 1.0) * Zoom) + XStart;
			EY = (int) ((Line.getY2() + 1.0) * Zoom) + YStart;
			
			g.drawLine(SX, SY, EX, EY);
			
			if (DrawHandles == true)
			{
				Center = ((EY - SY) / 2) + SY;
				g.drawRect(SX - 1, Center - 1, 3, 3);
			}
			
			Line = s.getLineAtIndex(2);
			SX = (int) ((Line.getX1() + 1.0) * Zoom) + XStart;
			SY = (int) ((Line.getY1() + 1.0) * Zoom) + YStart;
			EX = (int) (Line.getX2() * Zoom) + XStart;
			EY = (int) ((Line.getY2() + 1.0) * Zoom) + YStart;
			
			g.drawLine(SX, SY, EX, EY);
			
			if (DrawHandles == true)
			{
				g.drawRect(SX - 1, SY - 1, 3, 3);
				g.drawRect(EX - 1, SY - 1, 3, 3);
				Center = ((SX - EX) / 2) + EX;
				g.drawRect(Center - 1, SY - 1, 3, 3);
			}
			
			Line = s.getLineAtIndex(3);
			SX = (int) (Line.getX1() * Zoom) + XStart;
			SY = (int) ((Line.getY1() + 1.0) * Zoom) + YStart;
			EX = (int) (Line.getX2() * Zoom) + XStart;
			EY = (int) (Line.getY2() * Zoom) + YStart;
			
			g.drawLine(SX, SY, EX, EY);
			
			if (DrawHandles == true)
			{
				Center = ((SY - EY) / 2) + EY;
				g.drawRect(SX - 1, Center - 1, 3, 3);
			}
		
			g.setStroke(OldStroke);
		}
	}
	
	public synchronized void addRoiBoxListener(ROIBoxListener l)
	{
		m_RoiBoxListeners.addElement(l);
	}
	
	public synchronized void removeRoiBoxListener(ROIBoxListener l)
	{
		m_RoiBoxListeners.removeElement(l);
	}
	
	public void notifyRoiBoxChanged(RoiBox r, int EventID)
	{
		Vector RoiBoxListeners;
		ROIBoxEvent rbe;
		
		synchronized (this)
		{
			// Copies the list under the lock that add and remove use, then calls listeners outside
			// it, so a listener may register or unregister during the callback without affecting
			// this round.
			RoiBoxListeners = (Vector) m_RoiBoxListeners.clone();
		}
		
		rbe = new ROIBoxEvent(this, r, EventID);
		
		int Size = RoiBoxListeners.size();
		for (int i = 0; i < Size; i++)
		{
			((ROIBoxListener) RoiBoxListeners.elementAt(i)).ROIBoxChanged(rbe);
		}
	}
}
