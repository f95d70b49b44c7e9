/*
 * Starts continuous acquisition in the service dialog, then times a rate slider change made on the
 * event thread while acquisition runs. The slider and start button are private static fields
 * reached by reflection, so the dialog's shared instance is created before they are read. The test
 * passes if the change takes under 500 ms and the start button shows the stop text. The final
 * click is made while the button shows that stop text.
 */
package com.api.applications.boxer.ui.dialogs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContinuousAcquisitionDialogTest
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

	/** Moving the rate slider while acquiring restarts the acquisition without holding the event thread for an exposure. */
	@Test(timeout = 60000)
	public void sliderChangeWhileAcquiringLeavesTheEventThreadFree() throws Exception
	{
		final BoxerAppWindow window = TestImagerApplication.openMainWindow();
		// Creates the shared dialog on the event thread before its static fields are read below.
		SwingUtilities.invokeAndWait(() -> ContinuousAcquisitionDialog.getSharedInstance(window));
		final JSlider slider = (JSlider) field("m_RateSlider");
		final JButton start = (JButton) field("m_StartButton");
		final ICSlide slide = ICScanner.getSharedInstance().getSlide();
		SwingUtilities.invokeAndWait(() -> {
			ICScanner.getSharedInstance().getCamera().setCameraPosition_cc((slide.getScanBoundMinX_sc() + slide.getScanBoundMaxX_sc()) / 2,
				(slide.getScanBoundMinY_sc() + slide.getScanBoundMaxY_sc()) / 2);
			slider.setValue(20);
			start.doClick();
		});
		// Gives the acquisition time to get under way before the slider is moved.
		Thread.sleep(300);
		// One-element arrays carry results out of the lambda, which cannot assign captured locals.
		final long[] took = new long[1];
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			long begin = System.currentTimeMillis();
			slider.setValue(10);
			// Measures setValue alone, including any listener work it triggers before returning.
			took[0] = System.currentTimeMillis() - begin;
			text[0] = start.getText();
			start.doClick();
		});
		assertEquals(ContinuousAcquisitionDialog.STOP_BUTTON_TEXT, text[0]);
		assertTrue("the slider change held the event thread " + took[0] + " ms", took[0] < 500);
	}

	private static Object field(String name) throws ReflectiveOperationException
	{
		Field field = ContinuousAcquisitionDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		// get(null) only works for static fields; for an instance field it throws
		// NullPointerException.
		return field.get(null);
	}
}
