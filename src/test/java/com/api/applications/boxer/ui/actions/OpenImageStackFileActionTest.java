/*
 * Opens an .xdce file through the action and checks that the stack becomes the current one
 * everywhere the main window shows it. The class setup starts the shared application and connects
 * the emulator. The test opens the main window, writes a two-image stack into a per-test folder
 * and runs the action on the event thread. It then compares the configuration's current stack with
 * the ones the data review renderer and the analysis view hold.
 */
package com.api.applications.boxer.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.datareview.TestImageStack;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenImageStackFileActionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void opensStackFileIntoDataReview() throws Exception
	{
		BoxerAppWindow window = TestImagerApplication.openMainWindow();
		File xdce = TestImageStack.write(tmp.getRoot());

		// invokeAndWait makes the assertions below run only after the action has finished on the
		// Swing thread.
		SwingUtilities.invokeAndWait(() -> new OpenImageStackFileAction(window, xdce, true).execute());

		ImageStack opened = ImageStackConfig.getCurrentImageStack();
		assertEquals(xdce.getAbsolutePath(), opened.getFile().getAbsolutePath());
		// Two images, one per well that TestImageStack writes (A1 and A2).
		assertEquals(2, opened.getImagesElement().getImageSet().size());
		assertSame(opened, BoxerAppWindow.getDataReviewOverviewRenderer().getDataReviewModel().getDRImageStack());
		assertSame(opened, BoxerAppWindow.getAnalysisUI().getCurrentImageStack());
	}
}
