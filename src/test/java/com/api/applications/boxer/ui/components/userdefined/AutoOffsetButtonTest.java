/*
 * Drives the Auto Offset button against the emulator with the protocol's objective given a working
 * distance too short for the plate bottom, then waits for the dialog the click raises and checks
 * its title. Shared lens and protocol state is changed in place, so the old values are saved first
 * and put back in the finally block. The click is queued with invokeLater so the test thread stays
 * free to poll for the dialog.
 */
package com.api.applications.boxer.ui.components.userdefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Auto Offset button on the main window of an imager application connected to the emulator.
 */
public class AutoOffsetButtonTest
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

	/**
	 * With laser autofocus, the protocol's objective is refused when its working distance does not
	 * reach through the plate's bottom, though the objective mounted from the tool bar would reach.
	 */
	@Test(timeout = 60000)
	public void protocolObjectiveTooShortForPlateIsRefused() throws Exception
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		ICLen mounted = ScanManager.getSharedInstance().getCurrentLens();
		ICLen selected = null;
		// Keeps the last listed lens that is not the mounted one; with a single lens, selected
		// stays null and the lines below fail.
		for (Object lens : ICScanner.getSharedInstance().getICLenList().getLensList())
			if (lens != mounted)
				selected = (ICLen)lens;
		ICLen protocolLens = selected;
		double workingDistance = protocolLens.getWorkingDistance_um();
		boolean laserAutofocus = protocol.getLaserAutoFocus().isEnabled();
		AutoOffsetButton button = new AutoOffsetButton();
		JFrame frame = new JFrame();
		try
		{
			// The working distance becomes 270 µm less than the plate's optical bottom thickness,
			// so a 1000 µm bottom gives 730 µm and the objective cannot reach through it.
			protocolLens.setWorkingDistance_um(protocol.getDevice().getOpticalBottomThickness_um() - 270);
			protocol.getLaserAutoFocus().setEnabled(true);
			ICSlide slide = ICScanner.getSharedInstance().getSlide();
			SwingUtilities.invokeAndWait(() -> {
				BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().setSelectedLenById(protocolLens.getId());
				// Mounts the other lens so the tool bar objective differs from the one selected in
				// the protocol editor.
				ScanManager.getSharedInstance().setLens(mounted.getId(), true);
				button.setEnabled(true);
				frame.add(button);
				frame.pack();
				frame.setVisible(true);
			});
			// Queued without waiting: if the click opens a modal dialog, the event thread stays
			// inside it, and a test thread blocked in invokeAndWait could never find and dispose
			// that dialog.
			SwingUtilities.invokeLater(() -> {
				// Centre of the slide's scan bounds, for example bounds 0 to 100 in X give 50.
				ICScanner.getSharedInstance().getCamera().setCameraPosition_cc((slide.getScanBoundMinX_sc() + slide.getScanBoundMaxX_sc()) / 2,
					(slide.getScanBoundMinY_sc() + slide.getScanBoundMaxY_sc()) / 2);
				button.doClick();
			});
			JDialog shown = null;
			// Polls up to 100 times at 100 ms, about 10 s, matching on the title prefix so any
			// Auto Offset dialog is caught before its exact title is checked.
			for (int i = 0; i < 100 && shown == null; i++)
			{
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible() && ((JDialog)w).getTitle().startsWith("Auto Offset"))
						shown = (JDialog)w;
			}
			assertNotNull(shown);
			SwingUtilities.invokeAndWait(shown::dispose);
			// The title is checked only after dispose, so the dialog is gone even when this
			// assertion fails.
			assertEquals("Auto Offset Problem", shown.getTitle());
		}
		finally
		{
			protocolLens.setWorkingDistance_um(workingDistance);
			protocol.getLaserAutoFocus().setEnabled(laserAutofocus);
			SwingUtilities.invokeAndWait(() -> {
				BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().setSelectedLenById(mounted.getId());
				frame.dispose();
			});
		}
	}
}
