/*
 * Checks that an info panel adds one listener to the image of the image panel it shows. Showing
 * the same panel again keeps a single listener, and passing null removes it. Counts are taken
 * against the listeners the image already had.
 */
package com.api.ui.panels;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.FiveDImage;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FiveDInfoPanelTest
{
	@BeforeClass
	public static void application() throws Exception
	{
		// the image processing chain reads its cache settings through the started application
		TestImagerApplication.start();
	}

	@AfterClass
	public static void restore()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void leavingAnImagePanelTakesTheListenerOffItsImage() throws Exception
	{
		DefaultImagePanel imagePanel = new DefaultImagePanel(100, 80);
		imagePanel.setImageReady(true);
		imagePanel.set5DImage(new ScannerImage(20, 10, 1, 1, 1, DataProcessor.DATATYPE_UBYTE));
		FiveDImage shown = imagePanel.getQuantitativeDataImage();
		int before = shown.getImageListeners().size();

		FiveDInfoPanel info = new FiveDInfoPanel();
		// invokeAndWait runs setImagePanel on the event thread and returns only after it finishes,
		// so the count is read after the change.
		SwingUtilities.invokeAndWait(() -> info.setImagePanel(imagePanel));
		assertEquals(before + 1, shown.getImageListeners().size());

		// showing the same panel again replaces the listener, and leaving it removes it
		SwingUtilities.invokeAndWait(() -> info.setImagePanel(imagePanel));
		assertEquals(before + 1, shown.getImageListeners().size());
		SwingUtilities.invokeAndWait(() -> info.setImagePanel(null));
		assertEquals(before, shown.getImageListeners().size());
	}
}
