/*
 * Builds the full screen ocular view over the main window, feeds KEY_RELEASED events straight to
 * its key listeners, and reads the camera exposure after each one. The class creates one viewer on
 * the event thread, and tear-down disposes it on the event thread. Starting from 0.5 s, the key
 * sequence plus, minus, minus must give 0.5 + step, 0.5, and 0.5 - step, with the step taken from
 * the application config.
 */
package com.api.applications.boxer.ui.frames;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The keys of the microscope (full screen ocular) view, on the main window of an imager
 * application connected to the emulator.
 */
public class FullScreenOcularViewWindowTest
{
	private static FullScreenOcularViewWindow s_Viewer;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		BoxerAppWindow window = TestImagerApplication.openMainWindow();
		// Built on the event thread and kept in a static field so the test and tear-down can reach
		// it.
		SwingUtilities.invokeAndWait(() -> s_Viewer = new FullScreenOcularViewWindow(window, true));
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> s_Viewer.dispose());
		TestImagerApplication.restore();
	}

	/** The numeric-pad plus and minus keys raise and lower the exposure by one exposure step. */
	@Test
	public void plusAndMinusKeysStepTheExposure() throws Exception
	{
		double step = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getStepExposureTime_secs();
		ICScanner.getSharedInstance().setExposureTime_sec(0.5);
		// The 1e-9 tolerance absorbs floating-point rounding; with a step of 0.1 the three
		// readings are 0.6, 0.5 and 0.4.
		assertEquals(0.5 + step, _press(KeyEvent.VK_ADD), 1e-9);
		assertEquals(0.5, _press(KeyEvent.VK_SUBTRACT), 1e-9);
		assertEquals(0.5 - step, _press(KeyEvent.VK_SUBTRACT), 1e-9);
	}

	private static double _press(int keyCode) throws Exception
	{
		double[] exposure = new double[1];
		SwingUtilities.invokeAndWait(() -> {
			// The listeners are called directly instead of posting the event, so the result does
			// not depend on the window having keyboard focus.
			KeyEvent key = new KeyEvent(s_Viewer, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener listener : s_Viewer.getKeyListeners())
			{
				listener.keyReleased(key);
			}
			// Read in the same event-thread task, after every listener has handled the key.
			exposure[0] = ICScanner.getSharedInstance().getCamera().getExposure_sec();
		});
		return exposure[0];
	}
}
