/*
 * Turns mouse events on an image panel into edits of a MeasureModel: a click adds a point, a press
 * on an existing point followed by a drag moves it, and hovering sets cursors and tool tips for
 * the point or line under the pointer. startMouseHandling first calls endMouseHandling to detach
 * any earlier listeners, then attaches two anonymous listeners to the focused panel;
 * endMouseHandling removes them and restores the saved cursor. An enable count, raised and lowered
 * through the tool-count methods, gates editing, and the frozen flag makes the press, release,
 * drag and move callbacks and completePath return early. mouseMoved stores the type and index of
 * the object under the pointer, and mousePressed and mouseDragged act on those values, so a point
 * must be hovered before it can be moved. After each model change, every image panel of every
 * renderer is refreshed.
 */
package com.api.tools.measure;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.geometry.Point4D;
import com.api.framework.util.Cursors;
import com.api.image.ImageMouseAdapter;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseMotionListener;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * Mouse handler for measure tool, listens for and processes mouse events 
 * affecting the model.
 *
 */

public class DefaultMeasureMouseHandler implements MeasureTool 
{
	/**
	 * Values of m_MouseMode: a button-1 press on a hovered point sets MOVE_POINT, and a button-1
	 * release sets it back to NORMAL.
	 */
	private static final int MOUSE_MODE_NORMAL = 0;
	private static final int MOUSE_MODE_MOVE_POINT = 1;
		
	/**
	 * Panel whose image and cursor the callbacks use; mouseEntered resets it to the focused panel,
	 * so it can differ from the panel the listeners were added to.
	 */
	protected ViewerImagePanel m_CurrentPanel;

	private MeasureModel m_Model;

	/**
	 * Editing happens only while this count is above zero; decrementToolCount keeps it from going
	 * below zero.
	 */
	private int m_EnableCount;
	private int m_MouseMode;
	/**
	 * Decoded by mouseMoved from the model's packed hit-test result; a later press or drag reuses
	 * whatever values the last move stored.
	 */
	private int m_MouseOverObjectIndex;
	private int m_MouseOverObjectType;
	
	/**
	 * Set by a drag in move mode, so that the release recalculates table data only when a point
	 * was actually moved.
	 */
	private boolean m_PointMoved;
	/**
	 * True after hovering a point switched the cursor to MOVE, so that moving onto a line switches
	 * it back to crosshair once.
	 */
	private boolean m_CreatedMoveCursor;
	private boolean m_IsFrozen = false;
	private DecimalFormat m_DistanceFormatter;
	private DecimalFormat m_TimeFormatter;
	
	private IImageRendererProvider m_RendererProvider;
	
	/**
	 * Last cursor seen that was neither crosshair nor move; it is restored outside the image, when
	 * editing is disabled, and in endMouseHandling, with DEFAULT_CURSOR used if none was recorded.
	 */
	private Cursor m_PrevCursor;
	
	private ImageMouseAdapter m_ImageMouseAdapter;
	private ImageMouseMotionListener m_ImageMouseListener;
	/**
	 * Panel the listeners were added to; endMouseHandling removes them from this panel even if
	 * m_CurrentPanel has since changed.
	 */
	private ViewerImagePanel m_ListenedPanel;
	
	//CONSTRUCTORS
	public DefaultMeasureMouseHandler(MeasureModel model, IImageRendererProvider provider)
	{
		_init(model,provider);
	}
	
	
	//PUBLIC METHODS
	public void decrementToolCount()
	{
		// The count stops at zero, so extra decrements do not leave a negative count that later
		// increments would have to cancel.
		m_EnableCount--;
		if (m_EnableCount < 0)
			m_EnableCount = 0;
	}
	
	public void endMouseHandling() 
	{
		// Returns early when no panel has been set yet, so the first startMouseHandling call has
		// nothing to detach.
		if ((m_RendererProvider == null) || (m_CurrentPanel == null))
			return;
			
		// Detach from the panel and restore cursors.
		m_ListenedPanel.setMeasureTool(null);
		if(m_ImageMouseAdapter!=null)
		{
			m_ListenedPanel.removeImageMouseListener(m_ImageMouseAdapter);
		}
		if(m_ImageMouseListener!=null)
		{
			m_ListenedPanel.removeImageMouseMotionListener(m_ImageMouseListener);
		}
		Cursor cursorToUse = (m_PrevCursor != null) ? m_PrevCursor :
			Cursors.DEFAULT_CURSOR;
		if (m_CurrentPanel != null)
		{
			m_CurrentPanel.setToolTipText(null);
			m_CurrentPanel.setCursor(cursorToUse);
		}			
		if (m_CurrentPanel.getImageCanvas() != null)
			m_CurrentPanel.getImageCanvas().setCursor(cursorToUse);		
	}

	public void incrementToolCount() 
	{
		m_EnableCount++;	
	}
	
	@Override
	public boolean isFrozen() 
	{
		return(m_IsFrozen);
	}
	
	@Override
	public boolean isMoving() 
	{
		return(m_MouseMode == MOUSE_MODE_MOVE_POINT);
	}

	public void setFrozen(boolean freeze)
	{
		m_IsFrozen = freeze;
	}
	
	/**
	 * Closes the traced path by appending a copy of point 0 with each coordinate rounded, so
	 * (10.6, 4.2, 3, 0) is added as (11, 4, 3, 0).
	 */
	public void completePath()
	{
		if(m_IsFrozen)
		{
			return;
		}
		//Set current key in Model so that overlays are properly updated
		m_Model.setCurrentKey(m_RendererProvider.getFocusedImagePanel());
		if ((m_EnableCount > 0) && (m_CurrentPanel.get5DImage() != null))
		{
			// Nothing is appended while the pointer is over an existing point.
			if (m_MouseOverObjectType == MeasureConstants.OBJECT_POINT_MASK)
				return;
			
			// Close the path by adding the first point again.
			Point4D pt = m_Model.getPoint(0);
			m_Model.addMeasurementPoint((int) Math.round(pt.getX()), (int) Math.round(pt.getY()),
				(int) Math.round(pt.getZ()), (int) Math.round(pt.getT()));

			// Redraw all screens.
			Iterator srIterator = m_RendererProvider.getAllRenderers().iterator();
			while (srIterator.hasNext())
			{
				for (ViewerImagePanel panel : ((ISingleRendererContainer) srIterator.next()).getAllImagePanels())
				{
					panel.refresh(false);
				}
			}			
		}
	}
	
	public void setRendererProvider(IImageRendererProvider rendererProvider)
	{
		m_RendererProvider = rendererProvider;
	}
	
	public void startMouseHandling() 
	{
		// Detaching first means repeated start calls do not stack duplicate listeners on a panel.
		endMouseHandling();
			
		// The renderer provider must be set and must return a focused panel, because the result is
		// used without a null check.
		m_CurrentPanel = m_RendererProvider.getFocusedImagePanel();
		m_ListenedPanel = m_CurrentPanel;
		m_CurrentPanel.setMeasureTool(this);
		
		m_ImageMouseAdapter = new ImageMouseAdapter() 
		{
			@Override
			public void mouseEntered(ImageMouseEvent e) 
			{				
				// Retargets later events to whichever panel has focus when the pointer enters.
				m_CurrentPanel = m_RendererProvider.getFocusedImagePanel();
			}
			
			@Override
			public void mouseExited(ImageMouseEvent e) 
			{				
				// Refreshes all panels on exit, with no frozen or enable check, so that hover
				// feedback is redrawn.
				Iterator srIterator = m_RendererProvider.getAllRenderers().iterator();
				while (srIterator.hasNext())
				{
					for (ViewerImagePanel panel : ((ISingleRendererContainer) srIterator.next()).getAllImagePanels())
					{
						panel.refresh(false);
					}
				}					
			}
			
			@Override
			public void mousePressed(ImageMouseEvent e) 
			{
				if(m_IsFrozen)
				{
					return;
				}
				
				//Set current key in Model so that overlays are properly updated
				m_Model.setCurrentKey(m_RendererProvider.getFocusedImagePanel());

				if (e.getButton() == MouseEvent.BUTTON1)
				{
					if ((m_EnableCount > 0) && (m_CurrentPanel.get5DImage() != null))
					{
						// A press on a hovered point starts move mode; a press anywhere else adds
						// a new point.
						if (m_MouseOverObjectType == MeasureConstants.OBJECT_POINT_MASK)
						{
							// Change the cursors.							
							Cursor cursor = m_CurrentPanel.getCursor();
							// The cursor is saved only if it is not one this tool sets, so
							// m_PrevCursor keeps the cursor that was in use before the tool.
							if (cursor != null && cursor != Cursors.CROSSHAIR_CURSOR && cursor != Cursors.MOVE_CURSOR)
								m_PrevCursor = cursor;
							m_CurrentPanel.setCursor(Cursors.CROSSHAIR_CURSOR);
							m_CurrentPanel.getImageCanvas().setCursor(Cursors.CROSSHAIR_CURSOR);

							m_MouseMode = MOUSE_MODE_MOVE_POINT;
						} 
						else 
						{
							// Insert new point, and repaint all views.
							int newX = e.getConstrainedImageX();
							// A new point takes the constrained image position plus the image's
							// current Z section and time point.
							int newY = e.getConstrainedImageY();
							int newSlice = m_CurrentPanel.get5DImage().getCurrentZSection();
							int newTime = m_CurrentPanel.get5DImage().getCurrentTimePoint();
							m_Model.addMeasurementPoint(newX, newY, newSlice, newTime);
							
							Iterator srIterator = m_RendererProvider.getAllRenderers().iterator();
							while (srIterator.hasNext())
							{
								for (ViewerImagePanel panel : ((ISingleRendererContainer) srIterator.next()).getAllImagePanels())
								{
									panel.refresh(false);
								}
							}
						}
					}
				}
			}

			@Override
			public void mouseReleased(ImageMouseEvent e) 
			{
				if(m_IsFrozen)
				{
					return;
				}
				//Set current key in Model so that overlays are properly updated
				m_Model.setCurrentKey(m_RendererProvider.getFocusedImagePanel());
				
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					// Move mode ends on any button-1 release, even one that never started a move.
					m_MouseMode = MOUSE_MODE_NORMAL;
					if (m_PointMoved)
						m_Model.recalculateTableData();
					m_PointMoved = false;
				}
			}
		};
		m_CurrentPanel.addImageMouseListener(m_ImageMouseAdapter);

		m_ImageMouseListener = new ImageMouseMotionListener() 
        {
			@Override
			public void mouseDragged(ImageMouseEvent e) 
			{
				if(m_IsFrozen)
				{
					return;
				}
				//Set current key in Model so that overlays are properly updated
				m_Model.setCurrentKey(m_RendererProvider.getFocusedImagePanel());

				if (m_EnableCount > 0)
				{
					// Only drags in move mode change the model; other drags do nothing.
					if (m_MouseMode == MOUSE_MODE_MOVE_POINT)
					{
						// Move the point.
						int newX = e.getConstrainedImageX();
						int newY = e.getConstrainedImageY();
						int newSlice = m_CurrentPanel.get5DImage().getCurrentZSection();
						int newTime = m_CurrentPanel.get5DImage().getCurrentTimePoint();
						
						// Overwrites the point whose index was stored by the last mouseMoved, not
						// the point under the drag.
						m_Model.setPoint(m_MouseOverObjectIndex, newX, newY, newSlice, newTime);
						m_PointMoved = true;
						
						// Repaint all views.
						Iterator srIterator = m_RendererProvider.getAllRenderers().iterator();
						while (srIterator.hasNext())
						{
							for (ViewerImagePanel panel : ((ISingleRendererContainer) srIterator.next()).getAllImagePanels())
							{
								panel.refresh(false);
							}
						}				
					}
				}
			}

			@Override
			public void mouseMoved(ImageMouseEvent e) 
			{
				if(m_IsFrozen)
				{
					return;
				}
				//Set current key in Model so that overlays are properly updated
				m_Model.setCurrentKey(m_RendererProvider.getFocusedImagePanel());
				
				// Check whether the cursor is currently over anything useful.
				if (m_CurrentPanel.get5DImage() != null) 
				{
					// The high 32 bits hold the object type, the low 32 bits its index.
					long objectIndex = m_Model.determineObjectAtLocation(e.getX(), e.getY(), 
							e.getConstrainedImageX(), e.getConstrainedImageY(), m_CurrentPanel.get5DImage().getCurrentZSection(), 
							m_CurrentPanel.get5DImage().getCurrentTimePoint(), m_CurrentPanel);
					// Shifts right, then masks, to split the packed value: 0x0000000200000005L
					// gives type 2, which is OBJECT_POINT_MASK, and index 5.
					m_MouseOverObjectType = (int)((objectIndex >> 32) & 0xffffffffL);
					m_MouseOverObjectIndex = (int)(objectIndex & 0xffffffffL);
					
					if(m_MouseOverObjectType == MeasureConstants.OBJECT_POINT_MASK)
					{
						m_CurrentPanel.requestFocus();
						Point4D point = m_Model.getPoint(m_MouseOverObjectIndex);
						if (m_EnableCount > 0)
						{
							Cursor cursor = m_CurrentPanel.getCursor();
							if (cursor != null && cursor != Cursors.CROSSHAIR_CURSOR && cursor != Cursors.MOVE_CURSOR)
								m_PrevCursor = cursor;
							m_CurrentPanel.setCursor(Cursors.MOVE_CURSOR);
							m_CurrentPanel.getImageCanvas().setCursor(Cursors.MOVE_CURSOR);
							m_CreatedMoveCursor = true;
						}
						// The tip numbers points from 1 and truncates the coordinates, so index 0
						// at (12.7, 3.2) shows "Point:1 (12,3)".
						String toolTipString = "Point:"+ (m_MouseOverObjectIndex + 1)+" ("+ (int)point.getX() +"," + (int)point.getY()+")";
						m_CurrentPanel.setToolTipText(toolTipString);
					}
					else if(m_MouseOverObjectType == MeasureConstants.OBJECT_LINE_MASK)
					{
						if (m_CreatedMoveCursor)
						{
							Cursor cursor = m_CurrentPanel.getCursor();
							if (cursor != null && cursor != Cursors.CROSSHAIR_CURSOR && cursor != Cursors.MOVE_CURSOR)
										m_PrevCursor = cursor;
							m_CurrentPanel.setCursor(Cursors.CROSSHAIR_CURSOR);
							m_CurrentPanel.getImageCanvas().setCursor(Cursors.CROSSHAIR_CURSOR);
							m_CreatedMoveCursor = false;
						}
						
						m_CurrentPanel.requestFocus();
						MeasureLine line = m_Model.getLine(m_MouseOverObjectIndex);
						String toolTipString;
						// The time line is added only when the model reports valid time values;
						// the tip is HTML, so the bold and line-break tags render.
						if(m_Model.isImageWithValidTimeValues())
						{
							toolTipString = " <b>"+m_DistanceFormatter.format(line.getSpatialDistance())+" "+m_Model.getSpatialUnitAbbreviation()+"</b>"; 
							toolTipString = toolTipString + "<br>Time: <b>"+m_TimeFormatter.format(line.calculateTemporalDistance(m_Model.getTemporalUnits()))+" "+m_Model.getTemporalUnitAbbreviation();
						}
						else
						{
							toolTipString = " <b>"+m_DistanceFormatter.format(line.getSpatialDistance())+" "+m_Model.getSpatialUnitAbbreviation(); 
						}
						toolTipString = "<html>Line"+(m_MouseOverObjectIndex + 1)+":" + toolTipString;
						m_CurrentPanel.setToolTipText(toolTipString);
					}
					else
					{   
						// Outside the image window the saved cursor is restored, but the tool tip
						// is left as it was.
						if(m_MouseOverObjectType == MeasureConstants.OUTSIDE_WINDOW_MASK)
						{
							Cursor cursor = (m_PrevCursor != null) ? m_PrevCursor : Cursors.DEFAULT_CURSOR;
							m_CurrentPanel.setCursor(cursor);
							m_CurrentPanel.getImageCanvas().setCursor(cursor);
						}
						else
						{
							// Over empty image space the cursor is crosshair while editing is
							// enabled, and the saved cursor otherwise.
							if(m_EnableCount> 0)
							{
								m_CurrentPanel.setToolTipText(null);
								Cursor cursor = m_CurrentPanel.getCursor();
								if (cursor != null && cursor != Cursors.CROSSHAIR_CURSOR && cursor != Cursors.MOVE_CURSOR)
									m_PrevCursor = cursor;
								m_CurrentPanel.setCursor(Cursors.CROSSHAIR_CURSOR);
								m_CurrentPanel.getImageCanvas().setCursor(Cursors.CROSSHAIR_CURSOR);
								m_CreatedMoveCursor = false;
								
							}
							else
							{
								Cursor cursor = (m_PrevCursor != null) ? m_PrevCursor : Cursors.DEFAULT_CURSOR;
								m_CurrentPanel.setCursor(cursor);
								m_CurrentPanel.getImageCanvas().setCursor(cursor);
							}
						}
					}
				}
				else
				{
					// When no image is loaded, the tool tip is cleared and the saved cursor is
					// restored.
					m_CurrentPanel.setToolTipText(null);					
					Cursor cursor = (m_PrevCursor != null) ? m_PrevCursor : Cursors.DEFAULT_CURSOR;
					m_CurrentPanel.setCursor(cursor);
					m_CurrentPanel.getImageCanvas().setCursor(cursor);
				}
			}
		};
		m_CurrentPanel.addImageMouseMotionListener(m_ImageMouseListener);
	}
	
	
	//PRIVATE METHODS
	private void _init(MeasureModel model, IImageRendererProvider rendererProvider)
	{
		m_Model=model;
		m_RendererProvider = rendererProvider;
		m_EnableCount = 0;
		// Distances are shown with four decimals and times with two, so 3.14159 is shown as
		// "3.1416".
		m_DistanceFormatter = new DecimalFormat("0.0000");
		m_TimeFormatter = new DecimalFormat("0.00");
		m_MouseMode = MOUSE_MODE_NORMAL;
		m_PointMoved = false;
		m_CreatedMoveCursor = false;
	}
}
