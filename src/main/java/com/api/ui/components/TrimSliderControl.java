package com.api.ui.components;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing control holding two trims (start and end) inside a min/max range from a
 * TrimBoundedRangeModelInterface; with trim tracking on, every trim change sets both trims to the
 * same value.
 */
public class TrimSliderControl extends JComponent implements ChangeListener {
	private static final long serialVersionUID = -3099436310052947860L;

	public static final int CONTROL_START = 0;
	public static final int CONTROL_END = 1;
	public static final int CONTROL_NONE = -1;

	/**
	 * Static, so the UIManager mapping for the UI class ID is registered once per class load, not
	 * once per instance.
	 */
	private static boolean m_UIClassInitilized = false;
	private static final int DEFAULT_WIDTH = 150;
	private boolean m_Enabled = true;
	private TrimBoundedRangeModelInterface m_TrimBoundedRangeModel;
	private int m_SelectedControl = CONTROL_NONE;
	private boolean m_RenderRangeValues;
	private boolean m_TrimTracking;
	private TrimSliderControlUI m_UI;
	
	/*-------------------------------------------------[ Constructors ]---------------------------------------------------*/
	
	public TrimSliderControl() {
		_init(new TrimBoundedRangeModel(), true);
	}

	public TrimSliderControl(boolean renderValues) {
		_init(new TrimBoundedRangeModel(), renderValues);
	}
	
	public TrimSliderControl(TrimBoundedRangeModelInterface model) {
		_init(model, true);
	}
	
	public TrimSliderControl(int min, int max, int startTrim, int endTrim) {
		_init(new TrimBoundedRangeModel(min, max, startTrim, endTrim), true);
	}
	
	public TrimSliderControl(int limit, int startTrim, int endTrim) {
		// limit is a count, so the range is 0 to limit-1; for example, limit 100 gives 0..99.
		_init(new TrimBoundedRangeModel(0, limit-1, startTrim, endTrim), true);
	}
	
	/*---------------------------------------------------[ Methods ]------------------------------------------------------*/
	
	// Shared constructor setup: model, UI registration, sizing and focus handling
	private void _init(TrimBoundedRangeModelInterface model, boolean renderValues) {
		m_RenderRangeValues = renderValues;
		m_TrimTracking = false;
		if (!m_UIClassInitilized) {
			// Must run before updateUI below, because UIManager.getUI looks up this key
			// (TrimSliderControlUI.UI_CLASS_ID) to build the delegate.
			UIManager.put("TrimSliderControlUI", "com.api.ui.components.BasicTrimSliderControlUI");
			m_UIClassInitilized = true;
		}
		setModel(model);
		setMinimumSize(new Dimension(DEFAULT_WIDTH, 36));
		setPreferredSize(new Dimension(DEFAULT_WIDTH, 36));
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		// Installs m_UI; until this runs, methods that call into m_UI would throw
		// NullPointerException.
		updateUI();
	}
	
	/* Enable/disable the range value display in the UI */
	public void renderRangeValues(boolean renderValue) {
		m_UI.renderRangeValues(renderValue);
	}

	/* Force the UI to display a text string to the slider instead of rendering min-max values */
	public void setText(String text) {
		m_UI.setText(text);
	}	

	/* Inject the UI updates; the UI is kept in the local reference (m_UI) */
	public void setUI(TrimSliderControlUI ui) {
		m_UI = ui;
		// Set the renderRangeValues flag
		m_UI.renderRangeValues(m_RenderRangeValues);
		super.setUI(ui);
	}
	
	/* Allow the control to update the UI state */
	@Override
	public void updateUI() {
		// The cast throws ClassCastException if the registered UI is not a TrimSliderControlUI.
		setUI((TrimSliderControlUI) UIManager.getUI(this)); 
		invalidate();
	}
	
	/* Allow the UI to determine the UI class to update with */
	@Override
	public String getUIClassID() {
		return TrimSliderControlUI.UI_CLASS_ID;
	}
	
	/*-----------------------------------------------------[ Models ]----------------------------------------------------*/	

	public void setModel(TrimBoundedRangeModelInterface newModel) {
		 // Unhooks the old model so it stops repainting this control; a null argument is replaced
		 // with a fresh default model.
		 TrimBoundedRangeModelInterface oldModel = m_TrimBoundedRangeModel;
		 if (null != oldModel) {
              oldModel.removeChangeListener(this);
         }
		 if (newModel == null) {
			 m_TrimBoundedRangeModel = new TrimBoundedRangeModel();
		 } else {
			 m_TrimBoundedRangeModel = newModel;
		 }
		m_TrimBoundedRangeModel.addChangeListener(this);
		firePropertyChange("model", oldModel, m_TrimBoundedRangeModel);
	}
	
	public TrimBoundedRangeModelInterface getModel(){
		return m_TrimBoundedRangeModel;
	}
	
	/*-----------------------------------------------[ Enable/Disable ]--------------------------------------------------*/	

	/* Allow the slider state to be disabled */
	@Override
	public void setEnabled(boolean state) {
		// Kept in a local field rather than passed to super, so disabling only repaints and
		// silences property events (see firePropertyChange).
		m_Enabled = state;
		repaint();
	}
	
	/* Determine the enabled state of the slider */
	@Override
	public boolean isEnabled() {
		return m_Enabled;
	}

	/*--------------------------------------------------[ Quick set methods ]---------------------------------------------------*/	

	/* Allow the trim to be set to the minimum */
	public void setStartTrimToMinimum() {
		m_TrimBoundedRangeModel.setStartTrimValue(m_TrimBoundedRangeModel.getMinimum());
	}

	/* Allow the trim to be set to the maximum */
	public void setStartTrimToMaximum() {
		// "Maximum" for the start trim means the current end trim, so the trims never cross.
		m_TrimBoundedRangeModel.setStartTrimValue(m_TrimBoundedRangeModel.getEndTrimValue());
	}
	
	/* Allow the trim to be set to the minimum */
	public void setEndTrimToMinimum() {
		// "Minimum" for the end trim means the current start trim.
		m_TrimBoundedRangeModel.setEndTrimValue(m_TrimBoundedRangeModel.getStartTrimValue());
	}

	/* Allow the trim to be set to the maximum */
	public void setEndTrimToMaximum() {
		m_TrimBoundedRangeModel.setEndTrimValue(m_TrimBoundedRangeModel.getMaximum());
	}

	/*------------------------------------------------[ Listener Implementations ]--------------------------------------------------*/	

	@Override
	public void stateChanged(ChangeEvent e) {
		repaint();
	}
	
	/*------------------------------------------------[ Selection ]--------------------------------------------------*/	

	/* Allow the selected contol to be defined */
	public void setSelectedControl(int control) {
		m_SelectedControl = control;
	}
	
	/* Return the selected control */
	public int getSelectedControl() {
		return m_SelectedControl;
	}

	/* Get selected control value */
	public int getSelectedControlValue() {
		// Returns -1 when no control is selected (CONTROL_NONE or any other value).
		int value = -1;
		if (m_SelectedControl == CONTROL_START)
			value = getStartTrim();
		else if (m_SelectedControl == CONTROL_END)
			value = getEndTrim();
		return value;
	}
	
	/**
	 * Does nothing unless the start or end control is selected.
	 */
	public void setSelectedControlValue(int value) {
		if (m_SelectedControl == CONTROL_START)
			setStartTrim(value);
		else if (m_SelectedControl == CONTROL_END)
			setEndTrim(value);
	}
	
	/*------------------------------------------------[ Trims ]--------------------------------------------------*/	
	
	/*-----------------------[ increment/decrement ]---------------------*/
	
	/* Decrement the start trim one tick-point */
	public int decrementStartTrim() {
		int oldStartTrim = getStartTrim();
		m_TrimBoundedRangeModel.decrementStartTrim();
		int newStartTrim = getStartTrim();
		if (m_TrimTracking) {
			int oldEndTrim = getEndTrim();
			// True unless the start did not move and both trims were already equal; for example,
			// start 5, end 5, and the decrement clamped, then nothing is fired.
			if ((newStartTrim != oldStartTrim) || (newStartTrim != oldEndTrim)) {
				m_TrimBoundedRangeModel.setTrimValues(newStartTrim, newStartTrim);
				firePropertyChange("bothTrims", -1, 0);
			}
		} else {
			if (newStartTrim != oldStartTrim)
				firePropertyChange("startTrim", oldStartTrim, newStartTrim);
		}
		return newStartTrim;
	}
	
	/* Increment the start trim one tick-point */
	public int incrementStartTrim() {
		int oldStartTrim = getStartTrim();
		m_TrimBoundedRangeModel.incrementStartTrim();
		int newStartTrim = getStartTrim();
		if (m_TrimTracking) {
			int oldEndTrim = getEndTrim();
			if ((newStartTrim != oldStartTrim) || (newStartTrim != oldEndTrim)) {
				m_TrimBoundedRangeModel.setTrimValues(newStartTrim, newStartTrim);
				firePropertyChange("bothTrims", -1, 0);
			}
		} else {
			if (newStartTrim != oldStartTrim)
				firePropertyChange("startTrim", oldStartTrim, newStartTrim);
		}
		return newStartTrim;
	}
	
	/* Decrement the end trim one tick-point */
	public int decrementEndTrim() {
		int oldEndTrim = getEndTrim();
		m_TrimBoundedRangeModel.decrementEndTrim();
		int newEndTrim = getEndTrim();
		if (m_TrimTracking) {
			// Same rule as for the start trim, with the end trim leading and the start trim
			// following.
			if ((newEndTrim != getStartTrim()) || (newEndTrim != oldEndTrim)) {
				m_TrimBoundedRangeModel.setTrimValues(newEndTrim, newEndTrim);
				firePropertyChange("bothTrims", -1, 0);
			}
		} else {
			if (newEndTrim != oldEndTrim)
				firePropertyChange("endTrim", oldEndTrim, newEndTrim);
		}
		return newEndTrim;
	}
	
	/* Increment the end trim one tick-point */
	public int incrementEndTrim() {
		int oldEndTrim = getEndTrim();
		m_TrimBoundedRangeModel.incrementEndTrim();
		int newEndTrim = getEndTrim();
		if (m_TrimTracking) {
			if ((newEndTrim != getStartTrim()) || (newEndTrim != oldEndTrim)) {
				m_TrimBoundedRangeModel.setTrimValues(newEndTrim, newEndTrim);
				firePropertyChange("bothTrims", -1, 0);
			}
		} else {

			if (newEndTrim != oldEndTrim)
				firePropertyChange("endTrim", oldEndTrim, newEndTrim);
		}
		return newEndTrim;
	}

	/*-----------------------[ Start trim ]---------------------*/
	
	/* Return the start trim location */
	public int getStartTrim() {
		return m_TrimBoundedRangeModel.getStartTrimValue();
	}
	
	/* Define the start trim location */
	public void setStartTrim(int startTrim) {
		int oldStartTrim = getStartTrim();
		if (m_TrimTracking) {
			int oldEndTrim = getEndTrim();
			if ((startTrim != oldStartTrim) || (startTrim != oldEndTrim)) {
				m_TrimBoundedRangeModel.setTrimValues(startTrim, startTrim);
				firePropertyChange("bothTrims", -1, 0);			// the old value is always -1 and new value is always 0
			}
		} else {
			if (startTrim != oldStartTrim)
				firePropertyChange("startTrim", oldStartTrim, m_TrimBoundedRangeModel.setStartTrimValue(startTrim));
		}
	}
	
	/*-----------------------[ End trim ]---------------------*/
	
	/* Return the end trim location */
	public int getEndTrim() {
		return m_TrimBoundedRangeModel.getEndTrimValue();
	}
	
	/* Define the end trim location */
	public void setEndTrim(int endTrim) {
		int oldEndTrim = getEndTrim();
		if (m_TrimTracking) {
			if ((endTrim != getStartTrim()) || (endTrim != oldEndTrim)) {
				m_TrimBoundedRangeModel.setTrimValues(endTrim, endTrim);
				firePropertyChange("bothTrims", -1, 0);			// the old value is always -1 and new value is always 0
			}
		} else {
			if (endTrim != oldEndTrim)
				firePropertyChange("endTrim", oldEndTrim, m_TrimBoundedRangeModel.setEndTrimValue(endTrim));
		}
	}
	
	/*-----------------------[ Both trims ]---------------------*/
	
	/* Allow the trims to be set to defined levels */
	public void setTrimValues(int startTrimValue, int endTrimValue) {
		boolean startTrimChanged = false;
		boolean endTrimChanged = false;
		int oldStartTrim = getStartTrim();
		int oldEndTrim = getEndTrim();
		if (startTrimValue != oldStartTrim)
			startTrimChanged = true;
		if (endTrimValue != oldEndTrim)
			endTrimChanged = true;
		if (startTrimChanged && endTrimChanged) {
			m_TrimBoundedRangeModel.setTrimValues(startTrimValue, m_TrimTracking ? startTrimValue : endTrimValue);
			firePropertyChange("bothTrims", -1, 0);
		} else if (startTrimChanged) {
			setStartTrim(startTrimValue);
		} else if (endTrimChanged) {
			setEndTrim(endTrimValue);
		}
	}
	
	/*------------------------------------------------[ Model ]----------------------------------------------------*/	
	
	/*-----------------------[ Start model ]---------------------*/
	
	/* Get the minimum value from the model */
	public int getMinumum() {
		return m_TrimBoundedRangeModel.getMinimum();
	}
	
	/* Allow the minimum value to be set in the model */
	public void setMinimum(int min) {
		int oldMin = getMinumum();
		if (min != oldMin) {
			m_TrimBoundedRangeModel.setMinimum(min);
			// The property name is spelled "minumum"; listeners must use exactly this string.
			firePropertyChange("minumum", oldMin, min);
		}
	}
	
	/*-----------------------[ End model ]---------------------*/
	
	/* Get the maximum value from the model */
	public int getMaximum() {
		return m_TrimBoundedRangeModel.getMaximum();
	}
	
	/* Allow the maximum value to be set in the model */
	public void setMaximum(int max) {
		int oldMax = getMaximum();
		if (max != oldMax) {
			m_TrimBoundedRangeModel.setMaximum(max);
			firePropertyChange("maximum", oldMax, max);
		}
	}
	
	/*-----------------------[ Range ]---------------------*/
	
	/* Get the range the trims live within */
	public int getRange() {
		return m_TrimBoundedRangeModel.getRange();
	}
	
	/*-----------------------[ Trim tracking ]---------------------*/
	
	/* Determine if the trims are ganged */
	public void setTrimTracking(boolean allowTracking) {
		if (m_TrimTracking != allowTracking) {
			int oldStartTrim = getStartTrim();
			int oldEndTrim = getEndTrim();
			if (allowTracking && (oldStartTrim != oldEndTrim)) {
				m_TrimBoundedRangeModel.setEndTrimValue(oldStartTrim);
				firePropertyChange("endTrim", oldEndTrim, oldStartTrim);
			}
			m_TrimTracking = allowTracking;
		}
	}
	
	/* Return the tracking state for the trims */
	public boolean isTrimTracking() {
		return m_TrimTracking;
	}

	/* Initialize all the values for the range control at once */
	public void initializeValues(int min, int max, int startTrim, int endTrim) {
		m_UI.setMaxValue(max);
		m_TrimBoundedRangeModel.setRange(min, max);
		m_TrimBoundedRangeModel.setStartTrimValue(startTrim);
		m_TrimBoundedRangeModel.setEndTrimValue(endTrim);
	}

	/* Allow the range for the trim controls to be set */
	public void setRange(int min, int max) {
		m_UI.setMaxValue(max);
		boolean minTrimChanged = false;
		boolean maxTrimChanged = false;
		int oldMin = getMinumum();
		int oldMax = getMaximum();
		if (min != oldMin)
			minTrimChanged = true;
		if (max != oldMax)
			maxTrimChanged = true;
		if (minTrimChanged && maxTrimChanged) {
			m_TrimBoundedRangeModel.setRange(min, max);
			firePropertyChange("range", -1, 0);
		} else if (minTrimChanged) {
			setMinimum(min);
		} else if (maxTrimChanged) {
			setMaximum(max);
		}
	}

	/*------------------------------------------------[ Event Dispatching ]----------------------------------------------------*/	

	/* Throw the event only if enabled */
	@Override
	public void firePropertyChange (java.lang.String name, int oldValue, int newValue) {
		// All int property events from this class are dropped while disabled, including trim
		// changes made by code.
		if (m_Enabled) {
			super.firePropertyChange(name, oldValue, newValue);
		}
	}

	/* Allow the sliders to listen for the user's drag mouse events */
    public void mouseDragged(MouseEvent e) {
    	// Forwards the drag to the UI delegate; this class is not registered as a mouse listener
    	// itself.
    	m_UI.mouseDragged(e);
    }
}
