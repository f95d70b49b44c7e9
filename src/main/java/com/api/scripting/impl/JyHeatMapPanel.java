/*
 * Draws a plate device as a heat map: a rounded frame, one filled shape per well coloured by the
 * heat map, row and column labels, and an optional colour scale. refresh and refreshWithScale
 * store the device, map and scale in fields and request a repaint. The inner PaintingComponent
 * reads those fields on each paint and sizes the frame to the device's row/column ratio. It then
 * draws the frame, wells, labels and scale in that order, so later layers sit on top. Plate-index
 * listeners are kept in a vector guarded by the panel's monitor.
 */
package com.api.scripting.impl;

import com.api.applications.boxer.events.PlateIndexEvent;
import com.api.applications.boxer.listeners.PlateIndexEventListener;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.Debug;
import com.api.icsconnector.utils.PlateUtility;
import com.api.scripting.IJyDevice;
import com.api.scripting.IJyWell;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Heat map painting class for the web application.
 * 
 * 
 */
public class JyHeatMapPanel extends JPanel {

	/**
	 * Child component that does all the drawing and receives mouse events; it fills the panel's
	 * centre.
	 */
	private PaintingComponent m_Canvas = null;
	
	private IJyDevice m_Device = null;
	
    /**
     * Supplies each well's colour. It must be set whenever m_Device is, because the well loop
     * reads it without a null check.
     */
    private IJyHeatMap m_PlateHeatMap;
    
    private final Color m_DefaultWellColor = Color.WHITE;
    private final Color m_LabelColor = Color.DARK_GRAY;
    
	/**
	 * Top-left corner of the plate frame in component pixels; recomputed on every paint and shared
	 * by all drawing methods.
	 */
	private int m_OriginalStartX = 5;
	private int m_OriginalStartY = 5;
	/**
	 * Pixel gap kept on both sides of the frame along whichever axis limits its size.
	 */
	private final int m_Margin = 5;
	
	// event listeners
	private Vector<PlateIndexEventListener> m_EventListeners = null;
	
	/**
	 * Optional; when null, no space is reserved for a scale and none is drawn.
	 */
	private IJyHeatMapScale m_PlateHeatScale;
	
	
	public JyHeatMapPanel() {

		// create the plate painting component
		m_Canvas = new PaintingComponent();
		
		// layout the frame
		setLayout(new BorderLayout());
		add(m_Canvas, BorderLayout.CENTER);

		// create listeners
		m_EventListeners = new Vector<PlateIndexEventListener>();
	}
	
	/**
	 * @param wellidcap The well ID as "A1", "A12", "B12", etc.
	 */
	public void findWellAndShootEvent(String wellidcap) {
	
	}

	/**
	 * Takes effect on the next paint; nothing is drawn until a non-null device has been supplied.
	 */
	public void refreshWithScale(IJyDevice device, IJyHeatMap plateMap, IJyHeatMapScale scale) {
		m_PlateHeatMap = plateMap;
		m_PlateHeatScale = scale;
		m_Device = device;
		m_Canvas.repaint();
	}
	
	/**
	 * Refreshes the heat map without a scale.
	 */	
	public void refresh(IJyDevice device, IJyHeatMap plateMap) {
		refreshWithScale(device, plateMap, null);
	}
	
	public synchronized void addPlateIndexEventListener(PlateIndexEventListener l) {
		m_EventListeners.addElement(l);
	}
	
	public synchronized void removePlateIndexEventListener(PlateIndexEventListener l) {
		m_EventListeners.removeElement(l);
	}
	
	/**
	 * The lock is held only while copying, so listeners run in registration order without the
	 * monitor held.
	 */
	private void _notifyEvent(PlateIndexEvent e) {
		Vector notifyList;
		
		// copy vector so the listeners can remove themselves when we fire the event
		synchronized(this) {
			notifyList = (Vector)m_EventListeners.clone();
		}
		
		for(int i = 0; i < notifyList.size(); i++) {
			((PlateIndexEventListener)notifyList.elementAt(i)).plateIndexEventGenerated(e);
		}
	}
	
	/**
	 * Determines which row a vertical screen coordinate corresponds to
	 * @param scrY The vertical screen coordinate
	 * @return The row number the coordinate maps to (-1 if not on a row)
	 */
	private int _findRow(int scrY) {
		return -1;
	}
	
	/**
	 * Determines which column a horizontal screen coordinate corresponds to
	 * @param scrX The horizontal screen coordinate
	 * @return The column number the coordinate maps to (-1 if not on a column)
	 */
	private int _findCol(int scrX) {
		return -1;
	}
	
	private void _addKeyListener() {	
		getToolkit().addAWTEventListener(new AWTEventListener() {
			
			public void eventDispatched(AWTEvent evt) 
			{
				KeyEvent event = (KeyEvent)evt;
				event.getKeyCode();
				event.getID();
			}
			
		}, AWTEvent.KEY_EVENT_MASK);
	}
	
	private class PaintingComponent extends JComponent implements MouseListener, MouseMotionListener {

		private int m_FrameWidth = 0;
		private int m_FrameHeight = 0;
		
		public PaintingComponent() {
			addMouseListener(this);
			addMouseMotionListener(this);
			
			setFocusable(true);
		}
		
		/**
		 * Each paint recomputes the frame to keep the device's rows:columns ratio. Example: 8 rows
		 * by 12 columns gives 0.667. An 800x400 component with no scale has a smaller ratio of
		 * 0.5, so its height is the limit: frame height is 400-10=390, width is 390/0.667=585,
		 * start X is (800-585)/2=107 and start Y is (400-390)/2=5.
		 */
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D)g.create();
			
			if(m_Device == null) {
			    return;
			}
			
			int compWidth = getWidth();
			int compHeight = getHeight();
			int offsetX = 0;
			int offsetY = 0;
			
			// A horizontal scale reserves its height above the frame, and a vertical one reserves
			// its width to the left. The offset is also added to the start coordinate, so the
			// frame is centred in the space that remains.
			if (m_PlateHeatScale != null) {
			    Dimension d = m_PlateHeatScale.getSize();
				if (m_PlateHeatScale.getOrientation() == IJyHeatMapScale.Orientation.HORIZONTAL) {
					offsetY = d.height;
				} else {
					offsetX = d.width;
				}
			}
			
			// A zero width would make the component ratio divide by zero, so the frame collapses
			// to size 0 instead.
			if(compWidth != 0) {
				float deviceAspectRatio = (float)m_Device.getRows() / (float)m_Device.getColumns();
				float componentAspectRatio = (float)compHeight / (float)compWidth;
				if(componentAspectRatio >= deviceAspectRatio) {
					m_FrameWidth = compWidth - offsetX - 2*m_Margin;
					m_FrameHeight = (int)(deviceAspectRatio * (float)m_FrameWidth);
				} else {
					m_FrameHeight = compHeight - offsetY - 2*m_Margin;
					m_FrameWidth = (int)((float)m_FrameHeight / deviceAspectRatio);
				}
			} else {				
				m_FrameWidth = 0;
				m_FrameHeight = 0;
			}
			
			m_OriginalStartX = offsetX + (compWidth - offsetX - m_FrameWidth) / 2;
			m_OriginalStartY = offsetY + (compHeight - offsetY - m_FrameHeight) / 2;
			
			_drawFrame(g2d);
			_drawWellList(g2d);
			_drawLabels(g2d);
			_drawScale(g2d);
		}
		
		private void _drawScale(Graphics2D g2d) {
			if (m_PlateHeatScale == null) return;
			
			if (m_PlateHeatScale.getStyle() == IJyHeatMapScale.Style.MARKERS) {
				_drawScaleMarkers(g2d);
			} else {
				_drawScaleBar(g2d);
			}
		}
		
		/**
		 * Each colour entry pairs a fraction with a colour. LinearGradientPaint needs at least two
		 * stops, with fractions in [0,1] and strictly increasing, or it throws
		 * IllegalArgumentException.
		 */
		private void _drawScaleBar(Graphics2D g2d) {
			float[] percents = new float[m_PlateHeatScale.getColors().size()];
			Color[] colorsArr = new Color[m_PlateHeatScale.getColors().size()];
			int i = 0;
			for (Map.Entry<Float, Color> entry : m_PlateHeatScale.getColors()) {
				percents[i] = entry.getKey();
				colorsArr[i++] = entry.getValue();
			}
			
			LinearGradientPaint lgp;
			if (m_PlateHeatScale.getOrientation() == IJyHeatMapScale.Orientation.HORIZONTAL) {
				lgp = new LinearGradientPaint(0f, 0f, (float)m_PlateHeatScale.getSize().width, 0f, percents, colorsArr);
			} else {
				lgp = new LinearGradientPaint(0f, 0f, 0f, (float)m_PlateHeatScale.getSize().height, percents, colorsArr);
			}
			g2d.setPaint(lgp);
			g2d.fill(new Rectangle(m_PlateHeatScale.getLocation(), m_PlateHeatScale.getSize()));
			
			// draw Labels
			Dimension size = m_PlateHeatScale.getSize();
			Point loc = m_PlateHeatScale.getLocation();
			int x = loc.x;
			int y = loc.y;
			// Each label sits at its fraction along the scale's length and 30 px across it: to the
			// right of a vertical scale, or below the top of a horizontal one. Example: fraction
			// 0.5 on a 200 px tall vertical scale puts the label 100 px down.
			for (Map.Entry<Float, String> entry : m_PlateHeatScale.getLabels()) {
				if (m_PlateHeatScale.getOrientation() == IJyHeatMapScale.Orientation.VERTICAL) {
					x = loc.x + 30;
					y = loc.y + (int)(size.height * entry.getKey());
				} else {
					x = loc.x + (int)(size.width * entry.getKey());
					y = loc.y + 30;
				}
				g2d.setColor(Color.black);
				g2d.drawString(entry.getValue(), x, y);
			}
		}
		
		/**
		 * Draws a 24 px circle for each colour entry, shifted back by 12 so it is centred on that
		 * fraction's position along the scale; the other coordinate stays at the scale's location.
		 */
		private void _drawScaleMarkers(Graphics2D g2d) {
			Dimension size = m_PlateHeatScale.getSize();
			Point loc = m_PlateHeatScale.getLocation();
			int x = loc.x;
			int y = loc.y;
			for (Map.Entry<Float, Color> entry : m_PlateHeatScale.getColors()) {	
				if (m_PlateHeatScale.getOrientation() == IJyHeatMapScale.Orientation.VERTICAL) {
					y = loc.y + (int)(size.height * entry.getKey()) - 12;
				} else {
					x = loc.x + (int)(size.width * entry.getKey()) - 12;
				}
				
				g2d.setColor(entry.getValue());
				g2d.fill(new Ellipse2D.Float(x, y, 24, 24));
			}
			
			// draw labels
			for (Map.Entry<Float, String> entry : m_PlateHeatScale.getLabels()) {
				if (m_PlateHeatScale.getOrientation() == IJyHeatMapScale.Orientation.VERTICAL) {
					x = loc.x + 30;
					y = loc.y + (int)(size.height * entry.getKey());
				} else {
					x = loc.x + (int)(size.width * entry.getKey());
					y = loc.y + 30;
				}
				g2d.setColor(Color.black);
				g2d.drawString(entry.getValue(), x, y);
			}
		}
		
		/**
		 * Fills a grey rounded rectangle, then fills the plate colour inset by 2 px on each side,
		 * which leaves a 2 px grey border. The corner arcs are 1/50 of the frame size.
		 */
		private void _drawFrame(Graphics2D g2d) {
			
			// draw the boundary
			g2d.setColor(Color.GRAY);
			g2d.fillRoundRect(m_OriginalStartX, m_OriginalStartY, m_FrameWidth, m_FrameHeight, m_FrameWidth/50, m_FrameHeight/50);
			
			// inner area
			int diff = 2;
			
			g2d.setColor(IUIResources.getPlateGraphicsColor());
			g2d.fillRoundRect(m_OriginalStartX+diff, m_OriginalStartY + diff, m_FrameWidth-2*diff, m_FrameHeight-2*diff, m_FrameWidth/50, m_FrameHeight/50);
		}
				
		/**
		 * Positions are relative to the frame's top-left corner: a well's centre minus half its
		 * internal size gives its corner. Shape "square" draws a raised 3D rectangle, and any
		 * other shape draws an oval.
		 */
		private void _drawWellList(Graphics2D g2d) {
			
			g2d.setColor(m_DefaultWellColor);
			
			// draw the wells. get the scale factor using the conversion factor for mm to dpi
			if(m_Device == null) {
				return;
			}
			
			// note that we're assuming the scale on both axes is the same for simplicity
			double dpi = 0.001 * m_FrameWidth / (2 * m_Device.getTopLeftWellCenterOffsetHorizontal() + ((double)(m_Device.getColumns() - 1) * m_Device.getWellSpacingHorizontal()));
						
			// The scale divides the frame width by the plate width in device units (twice the
			// first well-centre offset plus the spans between columns) and multiplies by 0.001.
			// Example: width 585, offset 14, spacing 9 and 12 columns give 0.001*585/127, about
			// 0.0046, so a centre X of 14000 lands about 64 px right of the frame start.
			for(IJyWell well: m_Device.getWellMap().values()) {				
				g2d.setColor(m_PlateHeatMap.getColor(well.getID()));
				if (m_Device.getWellShape().equals("square")) {
					g2d.fill3DRect(
							m_OriginalStartX + (int)Math.round(dpi * (well.getCenterPositionX() - (well.getInternalWidth() / 2.0))), 
							m_OriginalStartY + (int)Math.round(dpi * (well.getCenterPositionY() - (well.getInternalHeight() / 2.0))),
							(int)Math.round(dpi * well.getInternalWidth()),
							(int)Math.round(dpi * well.getInternalHeight()),
							true);
				} else {
					g2d.fillOval(
							m_OriginalStartX + (int)Math.round(dpi * (well.getCenterPositionX() - (well.getInternalWidth() / 2.0))), 
							m_OriginalStartY + (int)Math.round(dpi * (well.getCenterPositionY() - (well.getInternalHeight() / 2.0))),
							(int)Math.round(dpi * well.getInternalWidth()),
							(int)Math.round(dpi * well.getInternalHeight()));
				}
			}
		}
		
		/**
		 * Font size steps with the first well's width in pixels: above 30 gives 12, above 15 gives
		 * 10, above 5 gives 8, otherwise 4. Example: about 4.6 px per device unit and a well 6.9
		 * units wide give roughly 32 px, so 12.
		 */
		private void _drawLabels(Graphics2D g2d) {
			g2d.setColor(m_LabelColor);
			g2d.getFont().getName();
			g2d.getFont();
			if(m_Device == null) {
				return;
			}
			
			double pxPerMm = m_FrameWidth / (2 * m_Device.getTopLeftWellCenterOffsetHorizontal() + ((m_Device.getColumns() - 1) * m_Device.getWellSpacingHorizontal()));
			if (m_Device.getWellMap() != null && m_Device.getWellMap().size() > 0){				
				double wellInternalWidth = pxPerMm*m_Device.getWellMap().values().iterator().next().getInternalWidth();
				int fontSize = 12;			
					
				if (wellInternalWidth > 30.0){
					fontSize = 12;
				} else if (wellInternalWidth <= 30.0 && wellInternalWidth > 15.0){
					fontSize = 10;
				} else if (wellInternalWidth <= 15.0 && wellInternalWidth > 5.0){
					fontSize = 8;
				} else {
					fontSize = 4;
				}
				
				g2d.setFont(IUIResources.getCustomFont(IUIResources.StandardFont.BOLD, fontSize));
				
				// Column labels share a baseline 6% of the frame height below its top, and row
				// labels start 3% of the frame width in from its left.
				int topY = m_OriginalStartY + (int)(((double)m_FrameHeight) * 0.06);
				int leftX = m_OriginalStartX + (int)(((double)m_FrameWidth) * 0.03);
				
				double wellSpacing = m_Device.getWellSpacingHorizontal();
				int i;
				double pos;
				for(i = 0; i < m_Device.getColumns(); i++) {
					// Subtracting 0.15 of a spacing starts each column label slightly left of its
					// well centre. Row labels are instead shifted 0.15 down, also using the
					// horizontal spacing value.
					pos = pxPerMm * (m_Device.getTopLeftWellCenterOffsetHorizontal() + ((double)i - 0.15) * wellSpacing);
					g2d.drawString(PlateUtility.getPlateColumnLabel(i), m_OriginalStartX + (int)Math.round(pos), topY);
				}
		
				wellSpacing = m_Device.getWellSpacingHorizontal();
				for(i = 0; i < m_Device.getRows(); i++) {
					pos = pxPerMm * (m_Device.getTopLeftWellCenterOffsetVertical() + ((double)i + 0.15) * wellSpacing);
					g2d.drawString(PlateUtility.getPlateRowLabel(i), leftX, m_OriginalStartY + (int)Math.round(pos));
				}
			}
		} // end _drawLabels

		public void mousePressed(MouseEvent arg0) {

		}
		
		public void mouseDragged(MouseEvent arg0) {

		}

		public void mouseReleased(MouseEvent arg0) {

		}

		public void mouseMoved(MouseEvent arg0) {

		}

		/**
		 * The column is looked up only after a row has been found, and a click count above one is
		 * logged as a double click.
		 */
		public void mouseClicked(MouseEvent evt) {
			int row = _findRow(evt.getY());
			int col = -1;
			if(row != -1) {
				col = _findCol(evt.getX());
			}
			
			if(evt.getClickCount() > 1) {
				Debug.debug("DBL CLICK ::::::");
			}
		}

		public void mouseExited(MouseEvent e) {
			
		}

		public void mouseEntered(MouseEvent e) {
			
		}
	} // end private PaintingComponent
} // end JyHeatMapPanel
