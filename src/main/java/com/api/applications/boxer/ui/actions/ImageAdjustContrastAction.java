package com.api.applications.boxer.ui.actions;

import com.api.icsconnector.hardware.ICScanner;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action increases or reduces the white point contrast (map max) of the current image  
 * This action may be used by any UI control which implements IViewerImagePanelProvider.
 */
public class ImageAdjustContrastAction extends AbstractAction {
	
	public static void exec(DisplayScalingModel model, float offset) {
		new ImageAdjustContrastAction().execute(model,offset);
	}

	/**
	 * Does nothing; callers use exec or execute with an explicit offset instead.
	 */
	public void actionPerformed(ActionEvent e) {
	} 
	
	public void execute(DisplayScalingModel model, float offset) {
		if(model != null) {
			
			// The camera's maximum digital value is the top of the scale the offset is measured
			// against.
			final float maxRange = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
			final float displayMin = model.getDisplayMin(model.getSelectedChannel());

			//TODO: revise the following to work with conversion functions for various PMT scalings.			
			float newPcnt = displayMin + (offset * (maxRange - displayMin));

			// Auto scaling is switched off first so the manual display max is not overridden by a
			// later recalculation.
			model.setAutoScaling(false);
			model.setDisplayMax(model.getSelectedChannel(), newPcnt);
		}
	}
}
