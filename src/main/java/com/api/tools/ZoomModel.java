package com.api.tools;

import com.api.ui.components.ImageCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A model for increasing and decreasing the zoom and storing the
 * current zoom level.
 */
public class ZoomModel implements ActionListener {

	// the zoom level associated with 100%
	private static final int ZOOM_INDEX_100 = 19;
	/**
	 * Values are percentages in ascending order; setZoom's search depends on that ordering. Index
	 * 19 holds 100, and index 42 holds the last value, 5400.
	 */
	private static final int[] ZOOM_LEVELS =
		{   1,	2,	3,	4,	5,	// 1 - 5
			7,  10, 15, 20, 25, // 7 - 25
		    30, 35, 40, 45, 50, // 30 - 50 (increments of 5)
		    60, 70, 80, 90, 100, // 60 - 100 (increments of 10)
		    110, 120, 130, 150, 175, // 110 - 175
		    200, 225, 250, 300, 350, // 200 - 350
		    400, 475, 550, 650, 800, // 400 - 800
		    1000, 1300, 1700, 2200, 2800, // 1000 - 2800
		    3500, 4400, 5400};        // 3500 - 5400

	// maximum zoom level
	private static final int MAX_ZOOM_INDEX = 42;

	public final static String ZOOM_LEVEL_CHANGED_PROPERTY = 
		"ZoomModel.zoom_level";

	public final static String ZOOM_INDEX_CHANGED_PROPERTY = 
		"ZoomModel.zoom_index";

	private int m_CurrentZoomIndex;
	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * Not changed by any zoom method; only setInitialized sets it.
	 */
	boolean m_IsInitialized = false;

	/**
	 * Constructor.
	 * 
	 */
	public ZoomModel() {
		resetZoom();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only ID 8 from an ImageCanvas is acted on; it snaps this model to the canvas scale.
		switch(e.getID()) {
			case 8:
				ImageCanvas canvas = (ImageCanvas)e.getSource();
				setZoom(canvas.getScale());
				break;
			default:
				break;
		}		
	}

	/**
	 * Adds a listener for property changes.
	 * 
	 * @param listener The {@link PropertyChangeListener} to add.
	 * 
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Decreases the current zoom index.
	 * 
	 * @return The zoom percentage.
	 */
	public int decreaseZoom() {
		int old = m_CurrentZoomIndex;
		if (m_CurrentZoomIndex > 0) {
			m_CurrentZoomIndex--;
		}
		// The old and new values fired are indices, not percentages, despite the property name.
		// Nothing fires when the index is unchanged because PropertyChangeSupport drops equal
		// values.
		pcs.firePropertyChange(ZOOM_LEVEL_CHANGED_PROPERTY, old, m_CurrentZoomIndex);
		return ZOOM_LEVELS[m_CurrentZoomIndex];
	}

	/**
	 * Gets the maximum zoom percentage.
	 * 
	 * @return The maximum zoom percentage as an integer.
	 */
	public int getMaxZoom() {
		return ZOOM_LEVELS[MAX_ZOOM_INDEX];
	}

	/**
	 * Gets the minimum zoom percentage.
	 * 
	 * @return The minimum zoom percentage as an integer.
	 */
	public int getMinZoom() {
		return ZOOM_LEVELS[0];
	}

	/**
	 * Gets the number of zoom stops in the index.
	 * 
	 * @return The number of zoom stops in the index.
	 */
	public int getNumberZoomSteps() {
		return ZOOM_LEVELS.length;
	}

	/**
	 * Returns the current zoom value.
	 * 
	 * @return An integer representing the zoom.
	 */
	public int getZoom() {
		return ZOOM_LEVELS[m_CurrentZoomIndex];
	}

	/**
	 * Returns the index to the current zoom value.
	 * 
	 * @return The index into the ZOOM_LEVELS set.
	 */
	public int getZoomIndex() {
		return m_CurrentZoomIndex;
	}

	/**
	 * Increases the current zoom index.
	 * 
	 * @return The zoom percentage.
	 */
	public int increaseZoom() {
		int old = m_CurrentZoomIndex;
		if (m_CurrentZoomIndex < MAX_ZOOM_INDEX) {
			m_CurrentZoomIndex++;
		}
		pcs.firePropertyChange(ZOOM_LEVEL_CHANGED_PROPERTY, old, m_CurrentZoomIndex);
		return ZOOM_LEVELS[m_CurrentZoomIndex];
	}

	/**
	 * Determines if the view is fully initialized.
	 * 
	 * @return A boolean value of <code>true</code> if the view is 
	 * fully initialized, or <code>false</code> otherwise.
	 */
	public boolean isInitialized() {
		return m_IsInitialized;
	}

	/**
	 * Determines whether or not the zoom is set to the maximum.
	 * 
	 * @return <code>true</code> if the zoom is set to the maximum value.
	 */
	public boolean isMaximumZoom() {
		boolean result = false;
		if (m_CurrentZoomIndex == MAX_ZOOM_INDEX) {
			result = true;
		}
		return result;
	}

	/**
	 * Determines whether or not the zoom is set to the minimum.
	 * 
	 * @return <code>true</code> if the zoom is set to the minimum value.
	 */
	public boolean isMinimumZoom() {
		boolean result = false;
		if (m_CurrentZoomIndex == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Removes a previously added property change listener.
	 * 
	 * @param listener The {@link PropertyChangeListener} to remove.
	 *
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Resets the zoom to the default state.
	 * 
	 * @return An integer representing the default zoom level.
	 */
	public int resetZoom() {
		int old = m_CurrentZoomIndex;
		m_CurrentZoomIndex = ZOOM_INDEX_100;
		pcs.firePropertyChange(ZOOM_LEVEL_CHANGED_PROPERTY, old, m_CurrentZoomIndex);
		return ZOOM_LEVELS[m_CurrentZoomIndex];
	}

	/**
	 * Sets whether or not the view is fully initialized.
	 * 
	 * @param initialized A boolean value of <code>true</code> if the view 
	 * is fully initialized, or <code>false</code> otherwise.
	 * 
	 */
	public void setInitialized(boolean initialized) {
		m_IsInitialized = initialized;
	}

	/**
	 * Sets the zoom value to a particular percentage.  Because the zoom values
	 * used are not linear, the percentage argument passed in to the method 
	 * is compared to the index values stored in the ZOOM_LEVELS array to find
	 * the nearest smaller index value to use.
	 * 
	 * @param zoomPercent An integer representing the target zoom value. 
	 * 
	 * @return An integer representing the actual zoom value assigned.
	 */
	public int setZoom(int zoomPercent) {
		int old = m_CurrentZoomIndex;
		// Inputs at or above 5400 clamp to the top index, so the loop below never runs off the end
		// of the array.
		if(zoomPercent >= ZOOM_LEVELS[MAX_ZOOM_INDEX]) {
			m_CurrentZoomIndex = MAX_ZOOM_INDEX;
			pcs.firePropertyChange(ZOOM_LEVEL_CHANGED_PROPERTY, old, m_CurrentZoomIndex);
		} else if(zoomPercent < ZOOM_LEVELS[0]) {
			m_CurrentZoomIndex = 0;
			pcs.firePropertyChange(ZOOM_LEVEL_CHANGED_PROPERTY, old, m_CurrentZoomIndex);
		} else {
			// Picks the largest level not above the input: for example 105 falls between 100 and
			// 110 and gives index 19, i.e. 100%.
			int i = 0;
			for(i = 0; i < ZOOM_LEVELS.length; i++) {
				if (ZOOM_LEVELS[i] > zoomPercent) {
					m_CurrentZoomIndex = i-1;
					pcs.firePropertyChange(ZOOM_LEVEL_CHANGED_PROPERTY, old, m_CurrentZoomIndex);
					break;
				}
			}
		}
		return ZOOM_LEVELS[m_CurrentZoomIndex];
	}

	/**
	 * Sets the zoom value to a particular index.  
	 * 
	 * @param zoomIndex The index to a given zoom percentage to be set.
	 * 
	 * @return The index to the zoom percentage actually set.
	 */
	public int setZoomIndex(int zoomIndex) {
		int old = m_CurrentZoomIndex;
		if (zoomIndex < 0) {
			m_CurrentZoomIndex = 0;
		} else if (zoomIndex > MAX_ZOOM_INDEX) {
			m_CurrentZoomIndex = MAX_ZOOM_INDEX;
		} else {
			m_CurrentZoomIndex = zoomIndex;
		}
		// Unlike the other setters, this fires the index property rather than the level property,
		// so listeners must watch both names.
		pcs.firePropertyChange(ZOOM_INDEX_CHANGED_PROPERTY, old, m_CurrentZoomIndex);
		return m_CurrentZoomIndex;
	}
}
