/*
 * Installs a protocol whose device lookup throws only on a thread named LAFThread, clicks the
 * laser autofocus button, and waits for a dialog with the laser autofocus problem title. The
 * protocol is registered under the MINSCAN name before the click and replaced with null in the
 * finally block. Every other thread, including the event thread and the test thread, still reads
 * the device through the normal lookup.
 */
package com.api.applications.boxer.ui.components.userdefined;

import static org.junit.Assert.assertNotNull;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tool bar's laser autofocus button on the main window of an imager application connected to
 * the emulator.
 */
public class LaserAutoFocusButtonTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	/** An autofocus that fails with an exception is shown to the user as a laser autofocus problem. */
	@Test(timeout = 60000)
	public void autofocusExceptionIsShown() throws Exception
	{
		AcquisitionProtocol broken = new AcquisitionProtocol(true)
		{
			@Override
			public IDevice getDevice()
			{
				// The plate definition cannot be read by the autofocus worker
				if ("LAFThread".equals(Thread.currentThread().getName()))
					throw new IllegalStateException("The plate definition cannot be read.");
				return super.getDevice();
			}
		};
		ProtocolConfig.setProtocolByName("MINSCAN", broken);
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
		ICSlide slide = ICScanner.getSharedInstance().getSlide();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				// Moves the camera to the middle of the slide's scan bounds before the click.
				camera.setCameraPosition_cc((slide.getScanBoundMinX_sc() + slide.getScanBoundMaxX_sc()) / 2,
					(slide.getScanBoundMinY_sc() + slide.getScanBoundMaxY_sc()) / 2);
				// invokeAndWait returns only once the click handler has, so the test reaches its
				// polling loop only if the handler returns while the autofocus is still under way;
				// otherwise the 60 s timeout ends the test.
				new LaserAutoFocusButton().doClick();
			});
			JDialog problem = null;
			// Polls up to 100 times at 100 ms, about 10 s, for a visible dialog whose title
			// matches exactly.
			for (int i = 0; i < 100 && problem == null; i++)
			{
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible() && "Laser Autofocus Problem".equals(((JDialog)w).getTitle()))
						problem = (JDialog)w;
			}
			assertNotNull(problem);
			// A separate final local is needed because the lambda cannot capture problem, which
			// the loop reassigns.
			JDialog shown = problem;
			SwingUtilities.invokeAndWait(shown::dispose);
		}
		finally
		{
			// Runs even when an assertion fails, so later tests do not get the throwing protocol
			// under MINSCAN.
			ProtocolConfig.setProtocolByName("MINSCAN", null);
		}
	}
}
