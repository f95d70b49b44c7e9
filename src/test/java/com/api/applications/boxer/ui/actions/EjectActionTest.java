package com.api.applications.boxer.ui.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Hardware > Eject the plate/slide against the instrument emulator: with the door closed (a
 * plate loaded) the action ejects it and the door reads open. (The load branch places the plate
 * at well A01 of the current plate, whose well map needs the main window.)
 */
public class EjectActionTest
{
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
	public void ejectsWhileTheDoorIsClosed() throws Exception
	{
		// The load leaves the door closed, which the next assert checks, so the eject below starts
		// from that state.
		ScanManager.getSharedInstance().load(14500, 3600, -1500);
		assertFalse(ICScanner.getSharedInstance().getLoadStatus().isDoorOpen());

		new EjectAction().execute();
		// Reading the door after execute() returns assumes the eject has finished by then.
		assertTrue(ICScanner.getSharedInstance().getLoadStatus().isDoorOpen());
	}
}
