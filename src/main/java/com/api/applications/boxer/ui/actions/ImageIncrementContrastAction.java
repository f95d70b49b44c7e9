package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.icsconnector.hardware.ICScanner;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action increases or reduces the white point contrast (map max) of the current image  
 * This action may be used by any UI control which implements IViewerImagePanelProvider.
 */
public class ImageIncrementContrastAction extends AbstractAction {
	
	/** True to increase the contrast <br>False to decrease the contrast. */
	boolean m_Increment = false;

	public static void exec(ViewerImagePanel canvas, boolean increment) {
		new ImageIncrementContrastAction(increment).execute(canvas);
	}
	
	public ImageIncrementContrastAction(boolean increment) {
		m_Increment = increment;
	}

	/**
	 * Does nothing; callers use exec or execute with an explicit direction instead.
	 */
	public void actionPerformed(ActionEvent e) {
	}
	
	public void execute(final ViewerImagePanel canvas) {
		DisplayScalingModel displayScaler = canvas.getDisplayScalingModel();
		if(displayScaler != null) {
			
			// With no image there is nothing to scale, so the display values are left untouched.
			if(displayScaler.get5DImage() == null)
				return;
			
			final float maxRange = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
			final float displayMin = displayScaler.getDisplayMin(displayScaler.getSelectedChannel());
			final float displayMax = displayScaler.getDisplayMax(displayScaler.getSelectedChannel());
			// The current white point as a fraction of the span from display min to camera max.
			// With min 100, max 1100 and camera max 4100, the fraction is 1000 / 4000 = 0.25.
			final float currentPcnt = (displayMax - displayMin)/(maxRange - displayMin);
			// Each call moves the white point by 1% of that span.
			final float increment = 1.0f/100.0f;
			float newPcnt = 0;
			
			if(m_Increment)
				newPcnt = currentPcnt + increment;
			else newPcnt = currentPcnt - increment;
						
			// The fraction is clamped to 0..1, so the display max never goes below the display min
			// or above the camera maximum.
			if(newPcnt > 1.0f)
				newPcnt = 1.0f;
			if(newPcnt < 0.0f)
				newPcnt = 0.0f;
			
			//TODO: revise the following to work with conversion functions for various PMT scalings.			
			newPcnt = displayMin + (newPcnt * (maxRange - displayMin));

			displayScaler.setAutoScaling(false);
			displayScaler.setDisplayMax(displayScaler.getSelectedChannel(), newPcnt);
		}
	}
}
