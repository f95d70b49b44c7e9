package com.api.ui.components;

import java.awt.event.MouseEvent;

import javax.swing.plaf.ComponentUI;

/**
 * Delegate base class; subclasses must be registered in UIManager under UI_CLASS_ID so that
 * TrimSliderControl.updateUI can find them.
 */
public abstract class TrimSliderControlUI extends ComponentUI {
	public static final String UI_CLASS_ID = "TrimSliderControlUI";
	
	// Enable/disable rendering of the range values
	public abstract void renderRangeValues(boolean renderValue);
	
	// Allow specific text to be set
	public abstract void setText(String txt);

	// Allow the theme to update the maximum value UI related information
	public abstract void setMaxValue(int maxValue);

	// Abstract interface to handle mouse dragging events 
	public abstract void mouseDragged(MouseEvent e);
}
