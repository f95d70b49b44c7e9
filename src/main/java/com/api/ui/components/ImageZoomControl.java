package com.api.ui.components;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A slider choosing an image zoom in percent, MIN_ZOOM to MAX_ZOOM on a logarithmic scale, so
 * each step along it changes the zoom by the same ratio. Zoom change listeners hear when the
 * user moves it or setZoom is called; setSliderZoomPosition only shows a zoom set elsewhere.
 */
public class ImageZoomControl extends JSlider
{
	private static final long serialVersionUID = 1L;

	public static final int MIN_ZOOM = 1;
	public static final int MAX_ZOOM = 5400;
	private static final int STEPS = 1000;
	private static final float ZOOM_STEP = 1.25f;

	private int m_Zoom = 100;
	private boolean m_SettingPosition;
	private EventListenerList m_ZoomListeners = new EventListenerList();

	public ImageZoomControl()
	{
		// Starts at zoom 100 to match m_Zoom; 100% sits at position 536 of 1000 (log 100 / log
		// 5400 is about 0.536).
		super(HORIZONTAL, 0, STEPS, _toPosition(100));
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				// Skipped while setSliderZoomPosition moves the knob, so the zoom set there is
				// kept as given. Positions are coarser than zooms at the high end, so reading the
				// zoom back from the position could change it.
				if (!m_SettingPosition) {
					int zoom = _toZoom(getValue());
					// Near the low end many positions round to the same zoom (positions 0 to 49
					// all give 1%), so dragging across them tells no one.
					if (zoom != m_Zoom) {
						m_Zoom = zoom;
						_fireZoomChanged();
					}
				}
			}
		});
	}

	/** The zoom in percent, 100 showing the image at its own size. */
	public int getZoom()
	{
		return m_Zoom;
	}

	/** The zoom as shown to the user, e.g. "150%". */
	public String getZoomValueAsString()
	{
		return m_Zoom + "%";
	}

	/**
	 * Sets the zoom (kept within MIN_ZOOM..MAX_ZOOM), moves the slider to it and tells the zoom
	 * listeners.
	 */
	public void setZoom(int zoom)
	{
		setSliderZoomPosition(zoom);
		// Listeners are told even when the zoom stays the same, e.g. setZoom at MAX_ZOOM.
		_fireZoomChanged();
	}

	/**
	 * Zooms in one step (a quarter more) and tells the zoom listeners.
	 */
	public void increaseZoom()
	{
		// The +1 makes each step move: 1 * 1.25 rounds back to 1, so the zoom goes to 2 instead.
		setZoom(Math.max(m_Zoom + 1, Math.round(m_Zoom * ZOOM_STEP)));
	}

	/**
	 * Zooms out one step (a quarter less) and tells the zoom listeners.
	 */
	public void decreaseZoom()
	{
		// 2 / 1.25 rounds to 2, so the -1 takes it to 1; at MIN_ZOOM the result 0 is clamped back
		// to 1.
		setZoom(Math.min(m_Zoom - 1, Math.round(m_Zoom / ZOOM_STEP)));
	}

	/**
	 * Shows the zoom (kept within MIN_ZOOM..MAX_ZOOM) without telling the zoom listeners.
	 */
	public void setSliderZoomPosition(int zoom)
	{
		m_Zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		m_SettingPosition = true;
		try {
			setValue(_toPosition(m_Zoom));
		} finally {
			// Reset in finally, so a change listener that throws does not leave the slider deaf to
			// the user.
			m_SettingPosition = false;
		}
	}

	public void addZoomChangeListener(ChangeListener listener)
	{
		m_ZoomListeners.add(ChangeListener.class, listener);
	}

	private void _fireZoomChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : m_ZoomListeners.getListeners(ChangeListener.class)) {
			listener.stateChanged(event);
		}
	}

	private static int _toPosition(int zoom)
	{
		// Equal position steps give equal zoom ratios; MIN_ZOOM maps to 0 and MAX_ZOOM to STEPS.
		double ratio = Math.log((double)zoom / MIN_ZOOM) / Math.log((double)MAX_ZOOM / MIN_ZOOM);
		return (int)Math.round(ratio * STEPS);
	}

	private static int _toZoom(int position)
	{
		double ratio = (double)position / STEPS;
		// The inverse of _toPosition; the result is rounded to whole percent.
		return (int)Math.round(MIN_ZOOM * Math.pow((double)MAX_ZOOM / MIN_ZOOM, ratio));
	}
}
