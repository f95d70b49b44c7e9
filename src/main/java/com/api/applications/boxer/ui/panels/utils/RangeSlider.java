/*
 * Implements a two-handle range slider as a Swing panel whose inner PaintingComponent draws the
 * bar, a gradient fill between the handles, handle images and four value labels. The outer class
 * holds the integer range and the current selection. The inner component turns mouse drags and
 * arrow keys into new selection values and reports them to registered listeners through
 * _notifyEvent as RangeSliderEvent objects. Each handle position is kept twice: as a fraction of
 * the bar (m_MinPosX, m_MaxPosX) and as a pixel x. The public setters write the fraction, while
 * the first paint, resize and show events rebuild the pixel positions from those fractions.
 */
package com.api.applications.boxer.ui.panels.utils;

import com.api.applications.boxer.events.RangeSliderEvent;
import com.api.applications.boxer.listeners.RangeSliderEventListener;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RangeSlider extends JPanel {
	private static final long serialVersionUID = 2311683585880114623L;

	/**
	 * Bounds of the whole selectable range, used to turn values into bar fractions and back, and
	 * printed as the labels under the bar ends.
	 */
	private int                     m_MinValue                 = 0;
	private int                     m_MaxValue                 = 100;
	/**
	 * The selected sub-range; the initial maximum of 1 is why the constructors must set the
	 * maximum before the minimum.
	 */
	private int                     m_CurrentMinValue          = 0;
	private int                     m_CurrentMaxValue          = 1;
	private Color                   m_EnabledStartColor        = new Color(  0, 225, 113);
	private Color                   m_EnabledEndColor          = new Color(242, 161,   0);
	private final Color             m_DisabledStartColor       = Color.GRAY;
	private final Color             m_DisabledEndColor         = Color.GRAY;
	/**
	 * Active colors for the gradient fill and the current-value labels; setEnabled switches them
	 * between the enabled and the gray pairs.
	 */
	private Color                   m_StartColor               = m_EnabledStartColor;
	private Color                   m_EndColor                 = m_EnabledEndColor;
	/**
	 * Read only when PaintingComponent is constructed, so changing it later does not change the
	 * label font.
	 */
	private int                     m_labelFontSize            = 8;
	private boolean                 m_Enabled                  = true;
	/**
	 * When true, dragging either handle or pressing an arrow key moves both handles by the same
	 * amount, keeping the selected width.
	 */
	private boolean                 m_Locked                   = false;
	private PaintingComponent       m_PaintingComponent        = null;
	private Vector<RangeSliderEventListener> m_EventListeners          = null;


	/**
	 * The painting component must exist before the setters run, because they push positions into
	 * it. Maximum is set first: with range 10..50 and the initial current maximum of 1, setting
	 * the minimum first would clamp 10 down to 1, which is below 10, so the minimum would stay at
	 * 0.
	 */
	public RangeSlider(int minValue, int maxValue) {
		m_PaintingComponent = new PaintingComponent();
		m_MinValue = minValue;
		m_MaxValue = maxValue;
		setCurrentMaxValue(m_MaxValue);
		setCurrentMinValue(m_MinValue);
		setLayout(new BorderLayout());
		add(m_PaintingComponent, BorderLayout.CENTER);
		m_EventListeners = new Vector<RangeSliderEventListener>();
	}


	/**
	 * Colors and font size are assigned before the painting component is built, because its
	 * constructor derives the label font from m_labelFontSize.
	 */
	public RangeSlider(int minValue, int maxValue, Color startColor, Color endColor, int labelFontSize) {
		m_labelFontSize = labelFontSize;
		m_StartColor = startColor;
		m_EnabledStartColor = startColor;
		m_EndColor = endColor;
		m_EnabledEndColor = endColor;
		m_PaintingComponent = new PaintingComponent();
		m_MinValue = minValue;
		m_MaxValue = maxValue;
		setCurrentMaxValue(m_MaxValue);
		setCurrentMinValue(m_MinValue);
		setLayout(new BorderLayout());
		add(m_PaintingComponent, BorderLayout.CENTER);
		m_EventListeners = new Vector<RangeSliderEventListener>();
	}

	public boolean isLocked() {
		return m_Locked;
	}

	public void setLocked(boolean locked) {
		m_Locked = locked;
	}

	/**
	 * Reports focusability unconditionally; keyboard input itself goes to the inner component,
	 * which takes focus on a mouse press.
	 */
	@Override
	public boolean isFocusable() {
		return true;
	}


	public int getCurrentMinValue() {
		return m_CurrentMinValue;
	}


	public int getCurrentMaxValue() {
		return m_CurrentMaxValue;
	}

	/**
	 * A value above the current maximum is clamped to it. A value below the range minimum is
	 * ignored and leaves the state unchanged. This does not notify listeners; only mouse drags and
	 * arrow keys do.
	 */
	public void setCurrentMinValue(int minValue) {
		if (minValue > m_CurrentMaxValue) minValue = m_CurrentMaxValue;
		if (minValue < m_MinValue) return;
		m_CurrentMinValue = minValue;
		// Converts the value to a bar fraction; for range 0..100 a minimum of 25 gives 0.25, which
		// maps to pixel 60 on a 200-pixel bar starting at 10.
		m_PaintingComponent.setMinControlPosition((float) (m_CurrentMinValue - m_MinValue) / (m_MaxValue-m_MinValue));
		repaint();
	}

	/**
	 * Mirror of setCurrentMinValue: a value below the current minimum is raised to it, a value
	 * above the range maximum is ignored, and listeners are not notified.
	 */
	public void setCurrentMaxValue(int maxValue) {
		if (m_CurrentMinValue > maxValue) maxValue = m_CurrentMinValue;
		if (maxValue > m_MaxValue) return;

		m_CurrentMaxValue = maxValue;
		m_PaintingComponent.setMaxControlPosition((float) (m_CurrentMaxValue - m_MinValue) / (m_MaxValue-m_MinValue));

		repaint();
	}


	/**
	 * The new minimum is applied first and is checked against the previous current maximum, so it
	 * takes effect only when it does not exceed that maximum.
	 */
	public void setRange(int minValue, int maxValue) {
		m_MinValue = minValue;
		m_MaxValue = maxValue;
		setCurrentMinValue(minValue);
		setCurrentMaxValue(maxValue);
	}

	/**
	 * Stores its own flag, which paintComponent and every input handler read, and swaps the active
	 * colors so the fill and labels turn gray.
	 */
	public void setEnabled(boolean enabled) {
		m_Enabled = enabled;
		if (m_Enabled) {
			m_StartColor = m_EnabledStartColor;
			m_EndColor = m_EnabledEndColor;
		} else {
			m_StartColor = m_DisabledStartColor;
			m_EndColor = m_DisabledEndColor;
		}
		m_PaintingComponent.repaint();
	}


	public int getMinValue() {
		return m_MinValue;
	}


	public int getMaxValue() {
		return m_MaxValue;
	}


	public synchronized void addRangeSliderEventListener(RangeSliderEventListener listener) {
		m_EventListeners.addElement(listener);
	}

	public synchronized void removeRangeSliderEventListener(RangeSliderEventListener listener) {
		m_EventListeners.removeElement(listener);
	}


	/**
	 * Delivers the event on the calling thread to every listener registered at the moment of the
	 * call.
	 */
	private void _notifyEvent(RangeSliderEvent rangesliderEvent) {
		Vector<?> toNofify = null;

		synchronized(this) {
			// The copy is taken under the same monitor as add and remove, so a listener that
			// registers or unregisters during a callback changes the list without disturbing this
			// loop, and callbacks run without holding the lock.
			toNofify = (Vector<?>) m_EventListeners.clone();
		}

		for (int i = 0; i < toNofify.size(); i++) {
			((RangeSliderEventListener) toNofify.elementAt(i)).rangeChanged(rangesliderEvent);
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	/// Drawing/painting class
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private class PaintingComponent extends JComponent implements MouseListener, MouseMotionListener, ComponentListener, KeyListener {
		private static final long serialVersionUID = 5860316749803352778L;
		///////////////////////////////////////////////////////////////////////////
		/// Constants
		///////////////////////////////////////////////////////////////////////////
		public static final int STATUS_NONE = 0;
		/**
		 * Drag state: mousePressed picks which handle is grabbed, mouseDragged acts on it, and
		 * mouseReleased clears it.
		 */
		public static final int STATUS_MIN_CONTROL_ACTIVE = 1;
		public static final int STATUS_MAX_CONTROL_ACTIVE = 2;

		///////////////////////////////////////////////////////////////////////////
		/// Variables
		///////////////////////////////////////////////////////////////////////////
		private final int        m_Gap                      = 10;
		/**
		 * Subtracted on both sides, so a 220-pixel canvas gives a 200-pixel bar from x=10.
		 */
		private final int        m_SliderBarMargin          = 10; //Margin in both side
		private final int        m_SliderBarHeight          = 4;
		private int              m_SliderBarWidth           = 0;
		private int              m_SliderBarStartX          = 0;
		private int              m_SliderBarStartY          = 0;
		private Stroke           m_FrameStroke              = null;
		private Color            m_FrameColor               = null;
		/**
		 * Positions set before the first paint were computed with a bar width of 0, so the first
		 * paint rebuilds the pixel positions from the stored fractions.
		 */
		private boolean          m_IsFirstTime              = true;
		private Stroke           m_SliderBarStroke          = null;
		private Color            m_SliderBarColor           = null;
		private Color            m_SliderBarEdgeColor       = null;
		private final float[]    m_DashPattern              = { 2, 2, 2, 2 };
		private Font             m_LabelFont                = null;
		private Image            m_MinControlImage          = null;
		private Image            m_MaxControlImage          = null;
		private Image            m_DisabledControlImage     = null;
		private int              m_MinControlImageHeight    = 0;
		private int              m_MinControlImageWidth     = 0;
		private int              m_DisabledControlImageHeight = 0;
		private int              m_DisabledControlImageWidth = 0;
		private int              m_MaxControlImageHeight    = 0;
		private int              m_MaxControlImageWidth     = 0;
		private int              m_CanvasWidth              = 0;
		private int              m_CanvasHeight             = 0;
		private int              m_CurrentStatus            = STATUS_NONE;
		/**
		 * Pixel x of each handle center, used for drawing, hit testing and turning drags back into
		 * values.
		 */
		private float            m_MinControlPositionX      = 0;
		private float            m_MaxControlPositionX      = 0;
		/**
		 * Handle positions as fractions of the bar width (0 at the bar start, 1 at its end), so
		 * they survive changes of the component size.
		 */
		private float            m_MinPosX;
		private float            m_MaxPosX;

		///////////////////////////////////////////////////////////////////////////
		/// constructor
		///////////////////////////////////////////////////////////////////////////
		public PaintingComponent() {
			// load images
			m_MinControlImage = SimpleImageIcon.loadImageIcon("/images/slidebar_green16.gif").getImage();
			m_MinControlImageHeight = m_MinControlImage.getHeight(null);
			m_MinControlImageWidth = m_MinControlImage.getWidth(null);

			m_MaxControlImage = SimpleImageIcon.loadImageIcon("/images/slidebar_brown16.gif").getImage();
			m_MaxControlImageHeight = m_MaxControlImage.getHeight(null);
			m_MaxControlImageWidth  = m_MaxControlImage.getWidth(null);

			m_DisabledControlImage = SimpleImageIcon.loadImageIcon("/images/slidebar_gray16.gif").getImage();
			m_DisabledControlImageHeight = m_DisabledControlImage.getHeight(null);
			m_DisabledControlImageWidth  = m_DisabledControlImage.getWidth(null);

			addMouseListener(this);
			addMouseMotionListener(this);
			addComponentListener(this);
			addKeyListener(this);

			m_FrameColor = Color.LIGHT_GRAY;
			m_FrameStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, m_DashPattern, 0.0f);

			m_SliderBarStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
			m_SliderBarColor = Color.WHITE;
			m_SliderBarEdgeColor = Color.GRAY;

			// Uses the outer m_labelFontSize as it stands when this component is created.
			m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD).deriveFont((float)m_labelFontSize);
		}

		protected void setMinControlPosition(float position) {
			m_MinPosX = position;
			// Before the first paint the bar width is still 0, so this yields the bar start. The
			// first paint then places the controls from the stored fractions.
			m_MinControlPositionX = m_SliderBarStartX + (position * m_SliderBarWidth);
		}


		protected void setMaxControlPosition(float position) {
			m_MaxPosX = position;
			m_MaxControlPositionX = m_SliderBarStartX + (position * m_SliderBarWidth);
		}


		/**
		 * Recomputes the bar geometry from the current size on every paint, then draws the bar,
		 * the selected span, the frame, the handles and the labels in that order, each layer over
		 * the previous one.
		 */
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			GuiUtil.antiAlias(g2);

			m_CanvasWidth = getWidth();
			m_CanvasHeight= getHeight();

			if (m_CanvasWidth <= 0 || m_CanvasHeight <= 0) return;

			g2.setColor(m_FrameColor);
			g2.setStroke(m_FrameStroke);

			// draw slider
			m_SliderBarWidth  = m_CanvasWidth - m_SliderBarMargin * 2;
			// The bar is centered vertically; with height 40 and bar height 4 its top is at y=18.
			m_SliderBarStartX = m_SliderBarMargin;
			m_SliderBarStartY = (m_CanvasHeight - m_SliderBarHeight) / 2;

			// On the first paint the controls are placed from the fractional positions set
			// earlier.
			if (m_IsFirstTime) {
				m_IsFirstTime = false;
				m_MinControlPositionX = m_SliderBarStartX + (m_MinPosX * m_SliderBarWidth);
				m_MaxControlPositionX = m_SliderBarStartX + (m_MaxPosX * m_SliderBarWidth);
			}

			// Painting the slider bar
			g2.setColor(m_SliderBarColor);
			g2.setStroke(m_SliderBarStroke);
			g2.fillRect(m_SliderBarStartX, m_SliderBarStartY, m_SliderBarWidth, m_SliderBarHeight);
			// Painting slider rectangular (covered area)
			g2.setPaint(new GradientPaint(m_MinControlPositionX, (m_CanvasHeight - m_MinControlImageHeight) / 2,  m_StartColor, m_MaxControlPositionX, (m_CanvasHeight - m_MinControlImageHeight) / 2, m_EndColor));
			int x1 = Math.round(m_MinControlPositionX);
			int x2 = Math.round(m_MaxControlPositionX);
			// Both ends are rounded to whole pixels the same way the handle images and hit
			// rectangles are placed, so the fill meets the handle centers.
			g2.fillRect(x1, m_SliderBarStartY, x2-x1, m_SliderBarHeight);

			// Frame slider rectangular
			g2.setColor(m_SliderBarEdgeColor);
			g2.drawRoundRect(m_SliderBarStartX, m_SliderBarStartY, m_SliderBarWidth, m_SliderBarHeight, 5, 5);

			// Drawing slider controls
			if (m_Enabled && m_MinControlImage != null && m_MaxControlImage != null) {
				g2.drawImage(m_MinControlImage, x1-m_MinControlImageWidth/2, (m_CanvasHeight - m_MinControlImageHeight) / 2, null);
				g2.drawImage(m_MaxControlImage, x2-m_MaxControlImageWidth/2, (m_CanvasHeight - m_MaxControlImageHeight) / 2, null);
			} else {
				g2.drawImage(m_DisabledControlImage, x1-m_DisabledControlImageWidth/2, (m_CanvasHeight - m_DisabledControlImageHeight) / 2, null);
				g2.drawImage(m_DisabledControlImage, x2-m_DisabledControlImageWidth/2, (m_CanvasHeight - m_DisabledControlImageHeight) / 2, null);
			}

			// Painting the min/max labels
			g2.setColor(Color.BLACK);
			g2.setFont(m_LabelFont);
			String label = m_MinValue + "" ;
			FontRenderContext frc = g2.getFontRenderContext();
			TextLayout tl         = new TextLayout(label, m_LabelFont, frc);
			double labelWidth  = tl.getBounds().getWidth();
			double labelHeight = tl.getBounds().getHeight();
			// The range-minimum label is centered under the bar start but kept at least 2 pixels
			// from the left edge.
			int posX = Math.round(m_SliderBarStartX-(float)labelWidth/2);
			
			if (posX < 2) posX = 2;
			// Baseline sits one label height plus the 10-pixel gap below the bar bottom.
			g2.drawString(label, posX, Math.round((float)(m_SliderBarStartY + m_SliderBarHeight) + (float)labelHeight + m_Gap));
			label = m_MaxValue + "" ;
			tl           = new TextLayout(label, m_LabelFont, frc);
			labelWidth  = tl.getBounds().getWidth();
			labelHeight = tl.getBounds().getHeight();
			// The range-maximum label is centered under the bar end, then pulled in so its right
			// edge stays 2 pixels inside the component.
			posX = Math.round(m_SliderBarStartX + m_SliderBarWidth-(float)labelWidth/2);
			if (posX > (double)getWidth() - labelWidth - 2) posX = getWidth() - (int)labelWidth - 2;
			g2.drawString(label, posX, Math.round((float)(m_SliderBarStartY + m_SliderBarHeight) + (float)labelHeight + m_Gap));

			label  = m_CurrentMinValue + "" ;
			labelWidth = new TextLayout(label, m_LabelFont, frc).getBounds().getWidth();
			String label2  = m_CurrentMaxValue + "" ;
			double labelWidth2 = new TextLayout(label2, m_LabelFont, frc).getBounds().getWidth();
			// Current-value labels are centered on their handles, 10 pixels above the bar top,
			// with the same 2-pixel edge limits as the range labels.
			int x = Math.round(m_MinControlPositionX-(float)labelWidth/2);
			if (x < 2) x = 2;
			int y = Math.round(m_SliderBarStartY-m_Gap);
			int x_2 = Math.round(m_MaxControlPositionX-(float)labelWidth2/2);
			if (x_2 > (double)getWidth() - labelWidth2 - 2) x_2 = getWidth() - (int)labelWidth2 - 2;
			int y_2 = Math.round(m_SliderBarStartY-m_Gap);

			// Keep the current min/max labels from overlapping
			double delta = (double)x_2-(x+labelWidth+5);
			if (delta < 0) {
				delta = Math.abs(delta);
				// If splitting would push the min label past the left edge, the min label is
				// pinned at 2 and the max label placed right after it; the next branch does the
				// same against the right edge.
				if (x-delta/2 < 2) {
					x = 2;
					x_2 = x + (int) (labelWidth+5);
				} else if (x_2+labelWidth2+delta/2 > (double)getWidth() - 2) {
					x_2 = (int)((double)getWidth()-labelWidth2-2);
					x = x_2 - (int) (labelWidth+5);
				} else {
					x -= (int) (delta/2);
					x_2 += (int) (delta/2);
				}
			}

			g2.setColor(m_StartColor);
			g2.drawString(label, x, y);
			g2.setColor(m_EndColor);
			g2.drawString(label2, x_2, y_2);
		}


		/**
		 * Picks the handle to drag from the press position; a press that hits neither handle
		 * clears the drag state, so the next drag does nothing.
		 */
		public void mousePressed(MouseEvent e) {
			if (!m_Enabled) return;
			// Taking focus here is what lets the arrow keys reach keyPressed.
			requestFocusInWindow();

			boolean b1 = _mouseIsInMinControl(e.getX(), e.getY());
			boolean b2 = _mouseIsInMaxControl(e.getX(), e.getY());

			// When the handles overlap, the one chosen is the one that has room to move apart. At
			// the bar start only the max handle can move (rightwards), at the bar end only the min
			// handle can, and elsewhere the right half of the bar picks min and the left half
			// picks max.
			if (b1 && b2) {
				// Both controls are covered
				if (e.getX() == m_SliderBarStartX) {
					m_CurrentStatus = STATUS_MAX_CONTROL_ACTIVE;
				} else if (e.getX() == (m_SliderBarStartX + m_SliderBarWidth)) {
					m_CurrentStatus = STATUS_MIN_CONTROL_ACTIVE;
				} else if (e.getX() >= (m_SliderBarStartX + (m_SliderBarWidth / 2))) {
					m_CurrentStatus = STATUS_MIN_CONTROL_ACTIVE;
				} else {
					m_CurrentStatus = STATUS_MAX_CONTROL_ACTIVE;
				}
			} else if (b1 && !b2) {
				// first control is coverred
				m_CurrentStatus = STATUS_MIN_CONTROL_ACTIVE;
			} else if (!b1 && b2) {
				// second control is coverred
				m_CurrentStatus = STATUS_MAX_CONTROL_ACTIVE;
			} else {
				// none of controls is covered
				m_CurrentStatus = STATUS_NONE;
			}
		}


		/**
		 * Moves the grabbed handle to the pointer x, updates both its pixel and fractional
		 * position, then recomputes the values and notifies listeners when they change.
		 */
		public void mouseDragged(MouseEvent e) {
			if (!m_Enabled) return;
			if (m_CurrentStatus == STATUS_MIN_CONTROL_ACTIVE) {
				// The min handle follows the pointer only between the bar start and the max
				// handle; pointer positions outside that span are ignored and the handle stays
				// where it was.
				if (e.getX() >= m_SliderBarStartX && e.getX() <= m_MaxControlPositionX) {
					// if locked is true, allow the same range
					if (isLocked()) {
						// In locked mode the max handle moves by the same pixel delta; with min at
						// 60, max at 110 and a drag to 70, max goes to 120. If that would pass the
						// bar end, the whole event is dropped.
						float nextPos = m_MaxControlPositionX + (e.getX() - m_MinControlPositionX);
						if (nextPos > (m_SliderBarStartX + m_SliderBarWidth)) return;
						m_MaxControlPositionX = nextPos;
						m_MaxPosX = (m_MaxControlPositionX - m_SliderBarStartX) / m_SliderBarWidth;
					}
					// The fraction is updated along with the pixel position so a later resize
					// keeps the handle in place.
					m_MinControlPositionX = e.getX();
					m_MinPosX = (m_MinControlPositionX - m_SliderBarStartX) / m_SliderBarWidth;
					_handleRangeChanged();
					repaint();
				}
			} else if (m_CurrentStatus == STATUS_MAX_CONTROL_ACTIVE) {
				if (e.getX() >= m_MinControlPositionX && e.getX() <= (m_SliderBarStartX + m_SliderBarWidth)) {
					// if this is locked, allow the same range
					if (isLocked()) {
						float nextPos = m_MinControlPositionX + (e.getX() - m_MaxControlPositionX);
						if (nextPos < m_SliderBarStartX) return;
						m_MinControlPositionX = nextPos;
						m_MinPosX = (m_MinControlPositionX - m_SliderBarStartX) / m_SliderBarWidth;
					}
					m_MaxControlPositionX = e.getX();
					m_MaxPosX = (m_MaxControlPositionX - m_SliderBarStartX) / m_SliderBarWidth;
					_handleRangeChanged();
					repaint();
				}
			}
		}


		/**
		 * Ends the drag; later drag events are ignored until another press grabs a handle.
		 */
		public void mouseReleased(MouseEvent e) {
			if (!m_Enabled) return;
			m_CurrentStatus = STATUS_NONE;
		}


		public void mouseMoved(MouseEvent e) {
		}


		public void mouseClicked(MouseEvent e) {
		}


		public void mouseExited(MouseEvent e) {
		}


		public void mouseEntered(MouseEvent e) {
		}


		/**
		 * Converts both pixel positions to values and notifies only when either value changed, so
		 * small moves that round to the same values send no event.
		 */
		private void _handleRangeChanged() {
			float x = _getRangeValue(m_MinControlPositionX);
			float y = _getRangeValue(m_MaxControlPositionX);
			if (x == m_CurrentMinValue && y == m_CurrentMaxValue) return;
			// Writes the outer fields directly instead of using the setters, so no clamping or
			// fraction update happens here; the drag has already set the positions.
			m_CurrentMinValue = Math.round(x);
			m_CurrentMaxValue = Math.round(y);

			// send event to listeners
			RangeSliderEvent rse = new RangeSliderEvent(RangeSlider.this, m_CurrentMinValue, m_CurrentMaxValue);
			_notifyEvent(rse);
		}

		
		private boolean _mouseIsInMinControl(int x, int y) {
			boolean result = false;

			// The hit area is the handle image's rectangle, centered horizontally on the rounded
			// handle x and vertically in the canvas, matching where paintComponent draws it.
			Rectangle r = new Rectangle (Math.round(m_MinControlPositionX)-m_MinControlImageWidth/2, (m_CanvasHeight - m_MinControlImageHeight) / 2, m_MinControlImageWidth, m_MinControlImageHeight);
			if (r.contains(x, y)) result = true;
			
			return result;
		}


		private boolean _mouseIsInMaxControl(int x, int y) {
			boolean result = false;
			
			Rectangle r = new Rectangle (Math.round(m_MaxControlPositionX)-m_MaxControlImageWidth/2, (m_CanvasHeight - m_MaxControlImageHeight) / 2, m_MaxControlImageWidth, m_MaxControlImageHeight);
			if (r.contains(x, y)) result = true;
			
			return result;
		}


		/**
		 * Maps a pixel x to a value by linear scaling; on a bar from 10 with width 200 and range
		 * 0..100, x=60 gives round(50*100/200)=25.
		 */
		private float _getRangeValue(float posX) {
			int deltaX = -1;
			return m_MinValue + Math.round(((posX - m_SliderBarStartX) * (m_MaxValue - m_MinValue)) / m_SliderBarWidth);
		}
		
		/**
		 * Also fires on the first layout, giving the handles real pixel positions from their
		 * fractions.
		 */
		public void componentResized(ComponentEvent e) {
			// The bar geometry is recomputed here from the new size before placing the controls.
			m_SliderBarWidth  = getWidth() - m_SliderBarMargin * 2;
			m_SliderBarStartX = m_SliderBarMargin;
			m_MinControlPositionX = m_SliderBarStartX + (m_MinPosX * m_SliderBarWidth);
			m_MaxControlPositionX = m_SliderBarStartX + (m_MaxPosX * m_SliderBarWidth);
			
			repaint();
		}


		public void componentMoved(ComponentEvent e) {
		}


		/**
		 * Uses the bar geometry from the last paint or resize instead of recomputing it.
		 */
		public void componentShown(ComponentEvent e) {
			m_MinControlPositionX = m_SliderBarStartX + (m_MinPosX * m_SliderBarWidth);
			m_MaxControlPositionX = m_SliderBarStartX + (m_MaxPosX * m_SliderBarWidth);
			
			repaint();
		}


		public void componentHidden(ComponentEvent e) {
		}


		public void keyTyped(KeyEvent e) {
		}

		/**
		 * Plain Left/Right moves the min handle by one value and Shift+Left/Right moves the max
		 * handle, both through the outer setters, which clamp the value and update the fractional
		 * positions.
		 */
		public void keyPressed(KeyEvent e) {
			if (!m_Enabled) return;
			boolean isLeft = e.getKeyCode() == KeyEvent.VK_LEFT ? true : false;
			boolean isRight= e.getKeyCode() == KeyEvent.VK_RIGHT ? true : false;
			if (isLeft || isRight) {
				int intv = 0;
				
				if (e.isShiftDown()) {
					// max slider range
					// shift + leftkey will reduce the range
					if (isLocked()) {
						// check boundary
						if (isLeft) {
							// check if next value will out of boundary
							if ((m_CurrentMinValue-1) < m_MinValue) return; 
						}
					}
					// The previous value is kept so the partner handle in locked mode moves by the
					// change that actually took effect after clamping.
					intv = m_CurrentMaxValue;
					if (isLeft)
						setCurrentMaxValue(m_CurrentMaxValue-1);
					else
						setCurrentMaxValue(m_CurrentMaxValue+1);
					// With min 20 and max 30 locked, Shift+Right makes max 31 and then min 21. If
					// max is already at the range end, the setter leaves it unchanged, dv is 0 and
					// min stays put.
					if (isLocked()) {
						// set position of min slider
						int dv = m_CurrentMaxValue - intv;
						setCurrentMinValue(m_CurrentMinValue+dv);
					}
				} else {
					// min slider range
					if (isLocked()) {
						// check boundary
						if (isRight) {
							// check if next value will out of boundary
							if ((m_CurrentMaxValue+1) > m_MaxValue) return; 
						}
					}
					// In locked mode a Right press is refused up front when max is already at the
					// range end, so min cannot advance alone.
					intv = m_CurrentMinValue;
					if (isLeft)
						setCurrentMinValue(m_CurrentMinValue-1);
					else
						setCurrentMinValue(m_CurrentMinValue+1);
					if (isLocked()) {
						// set position of max slider
						int dv = m_CurrentMinValue - intv;
						setCurrentMaxValue(m_CurrentMaxValue+dv);
					}
				}
				
				// Sent after every arrow press, even when clamping left both values unchanged.
				_notifyEvent(new RangeSliderEvent(RangeSlider.this, m_CurrentMinValue, m_CurrentMaxValue));
				repaint();
			}
		}


		public void keyReleased(KeyEvent e) {
		}
	}
}
