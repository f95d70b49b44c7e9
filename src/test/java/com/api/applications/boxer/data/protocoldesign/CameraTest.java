/*
 * Checks that a Camera clone owns its own ROI: resizing the copy's ROI leaves the original at full
 * size and makes the two unequal.
 */
package com.api.applications.boxer.data.protocoldesign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CameraTest
{
	@Test
	public void editingRoiOfCloneLeavesOriginalAsItWas()
	{
		Camera camera = new Camera(null);
		Camera copy = (Camera)camera.clone();

		copy.getRoiValue().setRowsColumns(256, 512);

		assertTrue(camera.getRoiValue().isFullSize());
		assertFalse(camera.equals(copy));
	}
}
