/*
 * Checks that FiveDParameterControlPanel keeps, unchanged, the region passed in with its canvas.
 * Class start-up starts the application and registers the scanner and TIFF formats before any
 * panel is built.
 */
package com.api.ui.panels;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.framework.geometry.RoiBox;
import com.api.image.formats.ScannerImage;
import com.api.image.formats.TiffImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.ui.components.ImageCanvas;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FiveDParameterControlPanelTest
{
	@BeforeClass
	public static void application() throws Exception
	{
		// the image processing chain reads its cache settings through the started application
		TestImagerApplication.start();
		// the format of the image shown, and a format the Save As list offers
		ScannerImage.registerFileFormat();
		TiffImage.registerFileFormat();
	}

	@AfterClass
	public static void restore()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void theRegionHandedInWithTheCanvasIsKept() throws Exception
	{
		ImageCanvas canvas = new ImageCanvas(100, 80);
		canvas.setImageReady(true);
		canvas.set5DImage(new ScannerImage(20, 10, 1, 1, 1, DataProcessor.DATATYPE_UBYTE), 100);
		// Only four values are checked: minimum x 2, maximum x 11, minimum y 3 and maximum y 7,
		// all inside the 20 x 10 image.
		RoiBox roi = new RoiBox(2, 11, 3, 7, 0, 0, 0, 0, true, false, false, false, false);

		FiveDParameterControlPanel panel = new FiveDParameterControlPanel();
		// Canvas and region are handed in together on the event thread, and the region is read
		// back once that call returns.
		SwingUtilities.invokeAndWait(() -> panel.setImageCanvasAndRoi(canvas, roi));
		RoiBox kept = panel.getRoi();
		assertEquals(2, kept.getMinX());
		assertEquals(11, kept.getMaxX());
		assertEquals(3, kept.getMinY());
		assertEquals(7, kept.getMaxY());
	}
}
