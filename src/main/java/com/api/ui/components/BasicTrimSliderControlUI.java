package com.api.ui.components;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * The look of a TrimSliderControl, registered with the UIManager by the control: a horizontal
 * track over the model's range with two thumbs, the start trim and the end trim, the range
 * between them highlighted, and below it the two trim values (or a text set instead). A mouse
 * press selects the nearer thumb and moves it to the mouse, dragging moves it on; the arrow
 * keys move the selected thumb one step.
 */
public class BasicTrimSliderControlUI extends TrimSliderControlUI
{
	private static final int THUMB_WIDTH = 8;
	private static final int THUMB_HEIGHT = 14;
	/**
	 * The margin equals the thumb width, so a thumb centred on either end value stays inside the
	 * component.
	 */
	private static final int MARGIN = THUMB_WIDTH;

	private TrimSliderControl m_Control;
	private boolean m_RenderRangeValues = true;
	private String m_Text;
	private int m_MaxValue;
	private MouseAdapter m_MouseHandler;
	private KeyAdapter m_KeyHandler;

	/** Called by the UIManager to make the look of a control. */
	public static ComponentUI createUI(JComponent component)
	{
		return new BasicTrimSliderControlUI();
	}

	@Override
	public void installUI(JComponent component)
	{
		m_Control = (TrimSliderControl)component;
		m_MouseHandler = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (!m_Control.isEnabled()) {
					return;
				}
				m_Control.requestFocusInWindow();
				int startX = _valueToX(m_Control.getStartTrim());
				int endX = _valueToX(m_Control.getEndTrim());
				// the nearer thumb; when both are at the same place, the side of the mouse decides
				boolean start = Math.abs(e.getX() - startX) < Math.abs(e.getX() - endX)
						|| (startX == endX && e.getX() < startX);
				m_Control.setSelectedControl(start ? TrimSliderControl.CONTROL_START : TrimSliderControl.CONTROL_END);
				// A press does not only select a thumb; it also moves the thumb to the mouse.
				m_Control.setSelectedControlValue(_xToValue(e.getX()));
				m_Control.repaint();
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				m_Control.mouseDragged(e);
			}
		};
		m_KeyHandler = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (!m_Control.isEnabled()) {
					return;
				}
				int selected = m_Control.getSelectedControl();
				// Right and up increase the value; left and down decrease it.
				boolean up = (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_UP);
				boolean down = (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_DOWN);
				// With no thumb selected, the keys do nothing.
				if (selected == TrimSliderControl.CONTROL_START) {
					if (up) m_Control.incrementStartTrim();
					if (down) m_Control.decrementStartTrim();
				} else if (selected == TrimSliderControl.CONTROL_END) {
					if (up) m_Control.incrementEndTrim();
					if (down) m_Control.decrementEndTrim();
				}
			}
		};
		m_Control.addMouseListener(m_MouseHandler);
		m_Control.addMouseMotionListener(m_MouseHandler);
		m_Control.addKeyListener(m_KeyHandler);
		// Only the track, thumbs and label are painted, so the parent's background shows through.
		m_Control.setOpaque(false);
		// The maximum is taken once here. Later changes arrive only through setMaxValue.
		m_MaxValue = m_Control.getMaximum();
	}

	@Override
	public void uninstallUI(JComponent component)
	{
		// One adapter was added as both mouse and motion listener, so it is removed as both.
		component.removeMouseListener(m_MouseHandler);
		component.removeMouseMotionListener(m_MouseHandler);
		component.removeKeyListener(m_KeyHandler);
		m_Control = null;
	}

	@Override
	public void renderRangeValues(boolean renderValue)
	{
		m_RenderRangeValues = renderValue;
		_repaint();
	}

	/** Shows the text below the track in place of the trim values; null shows the values again. */
	@Override
	public void setText(String txt)
	{
		m_Text = txt;
		_repaint();
	}

	/** The largest value the control shows, which sets the room kept for the value labels. */
	@Override
	public void setMaxValue(int maxValue)
	{
		m_MaxValue = maxValue;
		_repaint();
	}

	/** Moves the selected thumb to the value under the mouse. */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (m_Control != null && m_Control.isEnabled()) {
			m_Control.setSelectedControlValue(_xToValue(e.getX()));
			m_Control.repaint();
		}
	}

	@Override
	public void paint(Graphics g, JComponent component)
	{
		// A copy is painted on so that the hints and colours set here do not reach later painting.
		// It is disposed in the finally block.
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			boolean enabled = m_Control.isEnabled();
			Color track = _color("Slider.shadow", Color.gray);
			Color range = enabled ? _color("Slider.focus", new Color(80, 120, 200)) : track;
			Color thumb = enabled ? _color("Slider.foreground", Color.darkGray) : track;
			// The track centre is at 9, so a 14-high thumb centred on it starts at y 2.
			int trackY = THUMB_HEIGHT / 2 + 2;
			int left = MARGIN;
			int right = m_Control.getWidth() - MARGIN;
			g2.setColor(track);
			g2.fillRect(left, trackY - 1, Math.max(0, right - left), 3);

			int startX = _valueToX(m_Control.getStartTrim());
			int endX = _valueToX(m_Control.getEndTrim());
			g2.setColor(range);
			// At least 1 pixel wide, so a range whose two trims are equal stays visible.
			g2.fillRect(startX, trackY - 2, Math.max(1, endX - startX), 5);

			_paintThumb(g2, startX, trackY, thumb, m_Control.getSelectedControl() == TrimSliderControl.CONTROL_START);
			_paintThumb(g2, endX, trackY, thumb, m_Control.getSelectedControl() == TrimSliderControl.CONTROL_END);

			String label = m_Text;
			if (label == null && m_RenderRangeValues) {
				label = m_Control.getStartTrim() + " - " + m_Control.getEndTrim() + " of " + m_MaxValue;
			}
			if (label != null) {
				g2.setFont(m_Control.getFont());
				g2.setColor(enabled ? m_Control.getForeground() : track);
				FontMetrics fm = g2.getFontMetrics();
				// A label wider than the control starts at the left edge instead of off it.
				int x = Math.max(0, (m_Control.getWidth() - fm.stringWidth(label)) / 2);
				// The label is drawn below the thumbs: its top is at y 18.
				g2.drawString(label, x, THUMB_HEIGHT + 4 + fm.getAscent());
			}
		} finally {
			g2.dispose();
		}
	}

	private void _paintThumb(Graphics2D g2, int x, int trackY, Color color, boolean selected)
	{
		int top = trackY - THUMB_HEIGHT / 2;
		g2.setColor(color);
		g2.fillRect(x - THUMB_WIDTH / 2, top, THUMB_WIDTH, THUMB_HEIGHT);
		// The focus outline marks the selected thumb only while the control has keyboard focus.
		if (selected && m_Control.hasFocus()) {
			g2.setColor(_color("Slider.focus", Color.blue));
			g2.drawRect(x - THUMB_WIDTH / 2 - 1, top - 1, THUMB_WIDTH + 1, THUMB_HEIGHT + 1);
		}
	}

	private int _valueToX(int value)
	{
		int min = m_Control.getMinumum();
		// The span is at least 1, so a control whose minimum equals its maximum does not divide by
		// zero. For example, with min 0, max 100 and width 232, the value 50 maps to 8 + 108 =
		// 116.
		int span = Math.max(1, m_Control.getMaximum() - min);
		int width = Math.max(0, m_Control.getWidth() - 2 * MARGIN);
		return MARGIN + (int)Math.round((double)(value - min) * width / span);
	}

	private int _xToValue(int x)
	{
		int min = m_Control.getMinumum();
		int span = m_Control.getMaximum() - min;
		int width = Math.max(1, m_Control.getWidth() - 2 * MARGIN);
		int value = min + (int)Math.round((double)(x - MARGIN) * span / width);
		// A drag beyond either end pins the value to the minimum or the maximum.
		return Math.max(min, Math.min(m_Control.getMaximum(), value));
	}

	private void _repaint()
	{
		// Before install or after uninstall, there is no control, so the value is only stored.
		if (m_Control != null) {
			m_Control.repaint();
		}
	}

	private static Color _color(String key, Color fallback)
	{
		Color color = UIManager.getColor(key);
		return (color != null) ? color : fallback;
	}
}
