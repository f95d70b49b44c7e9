package com.api.tools.roi;

/**
 * Receives the ImageRoiEvent notifications of an ImageRoiTool.
 */
public interface ImageRoiToolListener
{
	/**
	 * Called for each event the tool fires.
	 */
	void stateChanged(ImageRoiEvent event);
}
