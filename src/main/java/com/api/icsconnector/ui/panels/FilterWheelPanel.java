/*
 * Draws a filter wheel as a grey disc with one coloured icon for each filter except the one named
 * "Brightfield", laid out around the disc and rotated so the selected filter sits under a red
 * arrow at the top. Filters are wrapped in display order, and each paint recomputes where every
 * icon and position number goes. A single click on an icon starts a short-lived thread that stores
 * the new index, repaints and sends a FilterWheelEvent to the registered listeners. The selected
 * index and the enabled flag are shared by the public setters, that thread and the painting and
 * mouse code.
 */
package com.api.icsconnector.ui.panels;

import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.icsconnector.events.FilterWheelEvent;
import com.api.icsconnector.events.FilterWheelEventListener;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.iwl.util.GuiUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FilterWheelPanel extends JPanel
{
	public static final int MIN_COLOR_LIST_SIZE = 24;
	private final PaintingComponent m_PaintingComponent; 

	private final ICFilterWheel m_FilterWheel;
	/**
	 * Index into m_FilterWrapperList, not into the hardware wheel; it starts at 0, so the first
	 * displayed filter is at the top until something changes it.
	 */
	private int m_CurrentSelectedFilterIndex;
	/**
	 * Holds the wheel's filters in hardware order with "Brightfield" skipped; entry i is labelled
	 * with position i + 1.
	 */
	private final FilterWrapper []m_FilterWrapperList;
	private Font m_FilterLabelFont;
	private boolean m_PanelIsEnabled = true;
	private final String m_Label;
	/**
	 * Guarded by this panel's monitor in add/remove, and copied under that same monitor before a
	 * broadcast, so a listener can add or remove listeners while being notified.
	 */
	private final Vector<FilterWheelEventListener> m_EventListeners; 
	
	public FilterWheelPanel(ICFilterWheel wheel, String name)
	{
		m_FilterWheel = wheel;
		m_EventListeners = new Vector<FilterWheelEventListener>();
		m_Label = name;
		this.m_FilterLabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M2);
		
		Vector filterList = new Vector();
		for (int i = 0; i < m_FilterWheel.getNumberOfFilters(); i++) {
			ICFilter filter = m_FilterWheel.getFilterAt(i);
			// The exact, case-sensitive name match decides exclusion; every other filter is
			// displayed.
			if (!filter.getFilterName().equals("Brightfield")) {
				filterList.addElement(filter);
			}
		}

		m_FilterWrapperList = new FilterWrapper[filterList.size()];
		for (int i = 0; i < filterList.size(); i++) {
			ICFilter filter = (ICFilter) filterList.elementAt(i);
			
			// The wavelength is truncated to whole nanometres before it is converted to a display
			// colour.
			Color color = FiveDImage.wavelength2RGB((int) filter.getWaveLength_nm());
			m_FilterWrapperList[i] = new FilterWrapper(filter, color);
			// Numbering follows display order, so with hardware filters A, Brightfield, C the
			// labels are A = 1 and C = 2.
			m_FilterWrapperList[i].setFilterPosition(i + 1);
		}
		setLayout(new BorderLayout());

		this.m_PaintingComponent = new PaintingComponent();
		add(m_PaintingComponent, BorderLayout.CENTER);
	}
	
	public void setFilterLabelFont(Font font) {
		m_FilterLabelFont = font;
		m_PaintingComponent.repaint();
	}

	public ICFilter getCurrrentSelectedFilter()
	{
		// Gives null when the index is outside the list, which includes a wheel whose only filter
		// is Brightfield and so has an empty list.
		ICFilter currentFilter = null;
		
		// This returns null when the stored index is outside the displayed filter range.
		if ( m_CurrentSelectedFilterIndex >= 0 && 
			 m_CurrentSelectedFilterIndex < m_FilterWrapperList.length ) {
			currentFilter = m_FilterWrapperList[m_CurrentSelectedFilterIndex].getFilter();
		}
		return currentFilter;
	}
	
	/**
	 * Matches by filter name, not by object identity; the first match wins. With no match, the
	 * index and the display are left as they are. This path does not notify listeners.
	 */
	public void setSelectedFilter(ICFilter selectedFilter) {
		boolean doRepaint = false;
		
		if (selectedFilter == null) {
			return;
		}

		for (int i = 0; i < m_FilterWrapperList.length; i++) {
			ICFilter filter = m_FilterWrapperList[i].getFilter();
			
			if (selectedFilter.getFilterName().equals(filter.getFilterName())) {
				m_CurrentSelectedFilterIndex = i;
				doRepaint = true;
				break;
			}
		}
		
		if (doRepaint) {
			m_PaintingComponent.repaint();
		}
	}
	/**
	 * Same lookup as the ICFilter overload, using the bare name; a null or unknown name changes
	 * nothing.
	 */
	public void setSelectedFilter(String selectedFilterName) {
		boolean doRepaint = false;
		
		if (selectedFilterName == null) {
			return;
		}

		for (int i = 0; i < m_FilterWrapperList.length; i++) {
			String filterName = m_FilterWrapperList[i].getFilter().getFilterName();
			
			if (selectedFilterName.equals(filterName)) {
				m_CurrentSelectedFilterIndex = i;
				doRepaint = true;
				break;
			}
		}
		
		if (doRepaint) {
			m_PaintingComponent.repaint();
		}
	}

	/**
	 * Records the flag and repaints. When the flag is false, paintComponent covers the wheel with
	 * a translucent grey layer and mouseClicked ignores clicks.
	 */
	@Override
	public void setEnabled(boolean b)
	{
		if(b) {
			m_PanelIsEnabled = true;
		} else {
			m_PanelIsEnabled = false;
		}
		m_PaintingComponent.repaint();
	}
	
	/**
	 * Unlike setSelectedFilter, this goes through the worker thread, so listeners are notified,
	 * but only when the index actually changes.
	 */
	public void setCurrentSelectedFilterIndex(int index)
	{
		m_PaintingComponent.setCurrentSelectedFilterIndex(index);
	}
	

	public int getCurrentSelectedFilterIndex()
	{
		return m_CurrentSelectedFilterIndex;
	}

	public synchronized void addFilterWheelEventListener(FilterWheelEventListener fwel) 
	{
		m_EventListeners.addElement(fwel);
	}
	
	public synchronized void removeFilterWheelEventListener(FilterWheelEventListener fwel) 
	{
		m_EventListeners.removeElement(fwel);
	}
	
	/**
	 * Runs on the caller's thread; from ShiftToSelectedFilterThread that is not the Swing event
	 * thread. The event's filter can be null when the index is out of range.
	 */
	private void generateEvent(ICFilter filter) {
		FilterWheelEvent event = new FilterWheelEvent(FilterWheelEvent.EID_NEW_FILTER_SELECTED, this, filter);
		Vector<FilterWheelEventListener> broadcastList = null;
		
		synchronized(this) {
			broadcastList = (Vector<FilterWheelEventListener>) m_EventListeners.clone();
		}
		
		for (int i = 0; i < broadcastList.size(); i++) {
			broadcastList.elementAt(i).filterWheelStatusChanged(event);
		}
	}
	
	/**
	 * Pairs a filter with its display colour and with layout data that _calculatePosition writes
	 * on each paint; the points stay null until the first paint.
	 */
	private class FilterWrapper {
		private final ICFilter m_Filter;
		private Point m_LabelCenter;
		private Point m_FilterCenterPoint;
		private final Color m_Color;
		private int m_FilterPosition = 0;
		private int m_FilterDisplaySize = 0;
		
		public FilterWrapper(ICFilter filter, Color color) {
			m_Filter = filter;
			m_Color = color;
		}
		
		public ICFilter getFilter() {
			return m_Filter;
		}
		
		public Point getLabelCenterPoint() {
			return m_LabelCenter;
		}
		
		public void setLabelCenterPoint(Point labelCenter) {
			m_LabelCenter = labelCenter;
		}
		
		public Point getFilterCenterPoint() {
			return m_FilterCenterPoint;
		}
		
		public void setFilterCenterPoint(Point filterCenter) {
			m_FilterCenterPoint = filterCenter;
		}
		
		public Color getDisplayColor() {
			return m_Color;
		}
		
		public int getFilterDisplaySize() {
			return m_FilterDisplaySize;
		}
		
		public void setFilterDisplaySize(int displaySize) {
			m_FilterDisplaySize = displaySize;
		}
		
		public int getFilterPosition() {
			return m_FilterPosition;
		}
		
		public void setFilterPosition(int pitchIndex) {
			m_FilterPosition = pitchIndex;
		}
				
		/**
		 * Square hit test around the icon centre, inclusive of its edges. Example: centre (100,50)
		 * and size 40 accept x 80..120 and y 30..70. Before the first paint the centre is null, so
		 * this returns false.
		 */
		public boolean mouseInsideFilterIcon(int xPos, int yPos) {
			boolean status = false;
			 
			if (m_FilterCenterPoint != null) {
				int dispSize = m_FilterDisplaySize / 2;
				
				int xLo = m_FilterCenterPoint.x - dispSize;
				int xHi = m_FilterCenterPoint.x + dispSize;
				
				int yLo = m_FilterCenterPoint.y - dispSize;
				int yHi = m_FilterCenterPoint.y + dispSize;
				
				if ((xPos >= xLo) && (xPos <= xHi) && (yPos >= yLo) && (yPos <= yHi)) {
					status = true;
				} 
			}
			return status;
		} 
	}
	
	private class PaintingComponent extends JComponent implements MouseListener  , MouseMotionListener
	{
		/**
		 * All three arrays are sized by the hardware filter count, including Brightfield, so they
		 * can hold more slots than there are wrappers; only the first m_FilterWrapperList.length
		 * entries are filled.
		 */
		private Point []m_PossiblePosition   = null;
		private Point []m_LabelPosition      = null;	
		private Point []m_FilterCenterPosition = null;
		
		/**
		 * Set by the worker thread for the length of an update, so clicks are dropped until
		 * listeners have returned.
		 */
		private boolean m_InfoIsInUpdatingProcess = false;
		
		private final int m_Padding       = 10;
		private final int m_ArrawWidth    = 8;
		private final int m_CenterPointLength = 10;
		
		private final Color m_WheelFrameBgColor = new Color(200, 200, 200);			
		private final Color m_ArrowColor        = Color.RED;
		private final Color m_CenterPointColor  = Color.YELLOW;
		private final Stroke m_CenterPointStroke = new BasicStroke(2.0f);
		
		/**
		 * Opacity of the grey overlay drawn while the panel is disabled.
		 */
		private final float m_Alpha = 0.5f;
		private AlphaComposite m_AC = null;
		private final Color m_BGColor = Color.GRAY;
		
		public PaintingComponent()
		{
			m_PossiblePosition  = new Point[m_FilterWheel.getNumberOfFilters()];
			m_LabelPosition     = new Point[m_FilterWheel.getNumberOfFilters()];
			m_FilterCenterPosition = new Point[m_FilterWheel.getNumberOfFilters()];

			m_AC = AlphaComposite.getInstance (AlphaComposite.SRC_OVER, m_Alpha);
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		
		/**
		 * Applies a selection off the Swing event thread: it stores the index, asks for a repaint,
		 * which only schedules the paint, then notifies listeners.
		 */
		private class ShiftToSelectedFilterThread extends Thread
		{
			private int m_SelectedIndex = 0;
			
			public ShiftToSelectedFilterThread(int selectedIndex)
			{
				m_SelectedIndex = selectedIndex;
			}
			
			@Override
			public void run()
			{
				m_InfoIsInUpdatingProcess  = true;
				
				m_CurrentSelectedFilterIndex = m_SelectedIndex;
				repaint();
				
				generateEvent(getCurrrentSelectedFilter());

				
				// Cleared only after every listener has returned, so a slow listener keeps new
				// clicks blocked for that long.
				m_InfoIsInUpdatingProcess = false;				
			}
		}
		
		public void setCurrentSelectedFilterIndex(int index)
		{
			// An unchanged index starts no thread and sends no event.
			if(m_CurrentSelectedFilterIndex != index) {
				new ShiftToSelectedFilterThread(index).start();
			}
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			int width  = this.getWidth();
			int height = this.getHeight();
			
			// make sure all the sizes are correct.
			if (width > 0 && height > 0) {	
				Graphics2D g2d = null;
				int centerX = width/2;
				int centerY = height/2;
				// Despite its name, this holds the smaller dimension and is used as a diameter;
				// for example, 300x200 gives 200, and the disc is 200 - 2*10 = 180 across.
				int radius  = (width < height)? width : height;
				
				g2d = (Graphics2D)g;
				GuiUtil.antiAlias(g2d);
				this._drawWheelFrame(g2d, centerX, centerY, radius);
				this._drawArrow(g2d, centerX, centerY, radius);
				_drawCenterPoint(g2d, centerX, centerY, radius);
		
				this._drawFilters(g2d, centerX, centerY,radius);
				this._drawLabel(g2d);
				
				// Drawn last so the translucent layer covers the wheel, the arrow, the icons and
				// both kinds of label.
				if(!m_PanelIsEnabled) {
					g2d.setColor(m_BGColor);			
					g2d.setComposite(m_AC);
					g2d.fill3DRect(0,0,width, height, false);
				}	
			}
		}
		
		private void _drawLabel(Graphics2D g2d) {
			g2d.setColor(Color.BLACK.darker());
			g2d.setFont(m_FilterLabelFont);
			// Fixed at the top-left corner; it does not move with the wheel.
			g2d.drawString(m_Label, 5, 12);
		}
	
		private void _drawWheelFrame(Graphics2D g2d, int centerX, int centerY, int radius)
		{
			g2d.setColor(m_WheelFrameBgColor);
			// Inset by the padding on every side, so the disc stays clear of the edges and leaves
			// room for the arrow.
			g2d.fillOval(centerX - (radius-2*m_Padding)/2, 
					 	  centerY - (radius-2*m_Padding)/2,
					     (radius-2*m_Padding),
					     (radius-2*m_Padding));
		}
		
		private void _drawArrow(Graphics2D g2d, int centerX, int centerY, int w)
		{
			g2d.setColor(m_ArrowColor);
			// Triangle with its base on the top edge (y 0, 8 px wide) and its tip at y = padding,
			// the top of the disc; only centerX is used.
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD,3);
			path.moveTo(centerX, m_Padding);
			path.lineTo(centerX-m_ArrawWidth/2, 0);
			path.lineTo(centerX + m_ArrawWidth/2, 0);
			path.closePath();
			
			g2d.fill(path);
		}
		
		private void _drawCenterPoint(Graphics2D g2d, int centerX, int centerY, int w)
		{
			g2d.setColor(m_CenterPointColor);
			int startX = centerX - m_CenterPointLength/2;
			int startY = centerY - m_CenterPointLength/2;
			
			// A 10 px yellow dot with a dark outline marks the wheel centre.
			g2d.fillOval(startX, startY, m_CenterPointLength, m_CenterPointLength);

			g2d.setStroke(m_CenterPointStroke);
			g2d.setColor(Color.DARK_GRAY);
			g2d.drawOval(startX, startY, m_CenterPointLength, m_CenterPointLength);
		}
		
		private void _drawFilters(Graphics2D g2d, int centerX, int centerY, int radius)
		{
			String filterName = null;
			// Recomputing on every paint means resizes and selection changes take effect on the
			// next paint; it is also the only place icon centres are set, so hit tests use the
			// last painted layout.
			_calculatePosition(centerX, centerY,radius);
			
			for (int i = 0; i < m_FilterWrapperList.length; i++)
			{
				g2d.setColor(m_FilterWrapperList[i].m_Color);
				Point freeCenterPoint = m_FilterWrapperList[i].getFilterCenterPoint();			
				int dispSize = m_FilterWrapperList[i].getFilterDisplaySize();
				
				g2d.fillOval(freeCenterPoint.x - dispSize/2, freeCenterPoint.y - dispSize/2, 
						     dispSize, dispSize);
				
				// Now draw the filter label.
				filterName = m_FilterWrapperList[i].getFilter().getFilterName();
				g2d.setColor(Color.BLACK.darker());
				g2d.setFont(m_FilterLabelFont);
				
				FontRenderContext context = g2d.getFontRenderContext();
				TextLayout layout = new TextLayout(filterName, m_FilterLabelFont, context);
				double w = layout.getBounds().getWidth();
				double h= layout.getBounds().getHeight();
				
				// The name is centred on the icon horizontally, and its baseline is lowered by
				// half the text height so that it sits roughly in the vertical middle.
				g2d.drawString(filterName, 
							   freeCenterPoint.x  - (int)(w /2), 
							   freeCenterPoint.y + (int)(h /2));

				//  Now draw the filter position index
				Point labelCenterPoint = m_FilterWrapperList[i].getLabelCenterPoint();
				
				g2d.setColor(Color.BLUE.darker());
				Font font = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT);
				g2d.setFont(font);
				g2d.setStroke(m_CenterPointStroke);
				
				String label = "" + m_FilterWrapperList[i].getFilterPosition();
				layout = new TextLayout(label, font, context);
				w = layout.getBounds().getWidth();
				h= layout.getBounds().getHeight();
				// The 1-based position number is drawn on an inner ring nearer the centre than the
				// icons.
				g2d.drawString(label, (int)(labelCenterPoint.x - w /2), (int)(labelCenterPoint.y + h /2));
			}
		}
		
		// Computes the slot positions around the wheel and assigns them to the filters,
		// rotated so that the selected filter sits at the top.
		private void _calculatePosition(int centerX, int centerY, int radius) {
			// radiusLimt is the disc radius; numbers sit at a quarter of it, icon centres at 0.7
			// of it, and icons are 0.4 of it wide. Example: radius 200 gives 90, 22.5, 63 and 36.
			double radiusLimt = (radius-2*m_Padding)/2.0;
			double l4  = radiusLimt/4;
			double l28 = radiusLimt * 2.8/4;
			int maxPossibleDispSize = (int)( radiusLimt * 4/10);
			
			int power = m_FilterWrapperList.length;
			
			if (power > 0) {
				// Slots are evenly spaced starting at the top (-pi/2) and going clockwise, since
				// screen y grows downward; with 4 filters the slots are top, right, bottom, left.
				double stepAngle = 2 * Math.PI / (double)power;
				double startAngle = -Math.PI/2;
				double sunx, suny = 0;
					
				// x, y is possible center position;
				double x, y = 0;
				int labelX = 0;
				int labelY = 0;
				
				int filterX = 0;
				int filterY = 0;
					
				for (int i = 0; i < power; i++) {
					sunx = startAngle + i*stepAngle;
					x = radiusLimt*Math.cos(sunx);
					y = radiusLimt*Math.sin(sunx);

					m_PossiblePosition[i] = new Point((int)x + centerX, (int)y + centerY);
					
					labelX = (int)(l4*Math.cos(sunx));
					labelY = (int)(l4*Math.sin(sunx));
					m_LabelPosition[i] = new Point(labelX + centerX, labelY + centerY);
					
					filterX = (int)(l28*Math.cos(sunx));
					filterY = (int)(l28*Math.sin(sunx));	
					m_FilterCenterPosition[i] = new Point(filterX + centerX, filterY + centerY);
				}
				
				// now begin to shift these position
				int relativeIndex = 0;
				for (int i = 0; i < power; i++)	{
					// Wrapper i goes to slot (i - selected) mod power, so the selected filter
					// lands in slot 0 at the top. Example: power 4 and selected 2 give 2→0, 3→1,
					// 0→2, 1→3. Only one power is added back, so this relies on the index being
					// within 0..power-1.
					relativeIndex=  i - m_CurrentSelectedFilterIndex;
					if( relativeIndex < 0) {
						relativeIndex += power;
					}
					
					m_FilterWrapperList[i].setFilterCenterPoint(m_FilterCenterPosition[relativeIndex]);
					m_FilterWrapperList[i].setLabelCenterPoint(m_LabelPosition[relativeIndex]);		
					m_FilterWrapperList[i].setFilterDisplaySize(maxPossibleDispSize);
				}
			}
		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
		}
			
		@Override
		public void mouseDragged(MouseEvent e)
		{
		}

		
		@Override
		public void mouseReleased(MouseEvent e)
		{
		}
		
		@Override
		public void mouseMoved(MouseEvent e)
		{
			// Shows the tooltip of the filter under the pointer, or clears it when the pointer is
			// over no icon.
			FilterWrapper wrapper = _getMousePointedFilterWrapper(e.getX(), e.getY());
			
			if(wrapper != null) {
				setToolTipText(wrapper.getFilter().getToolTipsString());
			} else {
				setToolTipText(null);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			boolean findFilterFlag = false;
			
			
			// Only single clicks count, and none while an update is running, the panel is
			// disabled, a scan is in progress or the robotics socket is active.
			if(e.getClickCount() != 1 || m_InfoIsInUpdatingProcess || (!m_PanelIsEnabled) || 
				ScanManager.getSharedInstance().isScanInProcess() || RoboticsServerSocketManager.isActive()) {
				return;
			}
			
			int targetIndex = 0;
			int xPos = e.getX();
			int yPos  = e.getY();
			
			// Icons are tested in list order, and the first hit wins.
			for (int i = 0 ; i < m_FilterWrapperList.length; i++)	{
				FilterWrapper wrapper = m_FilterWrapperList[i];
					
				if(wrapper.mouseInsideFilterIcon(xPos , yPos)) {
					targetIndex = i;
					findFilterFlag = true;
					break;
				}
			}
			
			if(findFilterFlag) {
				m_PanelIsEnabled = true;
				// Clicking the filter that is already selected starts no thread and sends no
				// event.
				if(m_CurrentSelectedFilterIndex != targetIndex) {
					new ShiftToSelectedFilterThread(targetIndex).start();
				}
				return;
			}

		}
			
		@Override
		public void mouseExited(MouseEvent e)
		{
		}
			
		@Override
		public void mouseEntered(MouseEvent e)
		{
		}
		
		/**
		 * Uses the same square hit test as mouseClicked and returns null when no icon contains the
		 * point.
		 */
		private FilterWrapper _getMousePointedFilterWrapper(int x, int y) {
			FilterWrapper pointedWrapper = null;
			
			for (int i = 0 ; i < m_FilterWrapperList.length; i++)	{
				FilterWrapper wrapper = m_FilterWrapperList[i];
					
				if(wrapper.mouseInsideFilterIcon(x, y)) {
					pointedWrapper = wrapper;
					break;
				}
			}
			
			return pointedWrapper;
		}
	}
}
