/*
 * Callback that RoiBox.notifyRoiBoxChanged invokes once per registered listener per change.
 */
package com.api.framework.geometry;

public interface ROIBoxListener
{
	public void ROIBoxChanged(ROIBoxEvent rbe);
}
