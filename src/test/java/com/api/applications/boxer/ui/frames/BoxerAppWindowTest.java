package com.api.applications.boxer.ui.frames;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.managers.ScanManager;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window of an imager application connected to the emulator.
 */
public class BoxerAppWindowTest
{
	private static BoxerAppWindow s_Window;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		s_Window = TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void tearDown()
	{
		TestImagerApplication.restore();
	}

	/**
	 * With the objective turret in a position that holds no configured lens, the window takes a
	 * new current protocol with an objective and leaves the turret where it is.
	 */
	@Test
	public void newProtocolWithTurretInUnconfiguredPosition() throws Exception
	{
		ScanManager scanManager = ScanManager.getSharedInstance();
		int lensId = scanManager.getCurrentLens().getId();
		try
		{
			scanManager.getICCommands().setScannerLens(5);
			scanManager.refresh();
			assertNull(scanManager.getCurrentLens());

			AcquisitionProtocol protocol = new AcquisitionProtocol(true);
			assertNotNull(protocol.getObjectiveLensInfo());
			SwingUtilities.invokeAndWait(() -> s_Window.protocolChange(new CurrentProtocolEvent(protocol, protocol)));
			assertNull(scanManager.getCurrentLens());
		}
		finally
		{
			scanManager.setLens(lensId, true);
		}
	}
}
