/*
 * Exercises the dashboard's add-channel menu against the emulator, with the main window opened in
 * the class setup. The test copies the current protocol's channel list first and puts it back in
 * finally, so later tests see the protocol unchanged even when an assertion fails.
 */
package com.api.applications.boxer.ui.components.userdefined;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.TestImagerApplication;

import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserDefinedWavelengthPopupMenuTest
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
	 * The dashboard's "Add new channel" menu offers the shipped channels whose filters the
	 * instrument has (Cytell: DAPI, FITC, Cy3, Cy5); choosing one adds a second channel.
	 */
	@Test
	public void shippedChannelsAreOfferedAndOneIsAdded() throws Exception
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		ArrayList<Wavelength> before = new ArrayList<Wavelength>(protocol.getWavelengths());
		UserDefinedWavelengthPopupMenu menu = new UserDefinedWavelengthPopupMenu(null);
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				// Filling the menu and clicking its second item run in one event-thread call, so
				// the click acts on the items just built.
				menu.updateDefinedChannels();
				((JMenuItem) menu.getComponent(1)).doClick();
			});
			// Four items, one per channel the emulator's filters allow; index 1 is FITC, second in
			// that order.
			assertEquals(4, menu.getComponentCount());
			// The new channel is appended after the existing ones, so it sits at the index equal
			// to the old count.
			Wavelength added = protocol.getWavelengths().get(before.size());
			assertEquals("FITC", added.getName());
			assertEquals("FITC", added.getEmFilterName());
		}
		finally
		{
			protocol.setWavelengths(before);
		}
	}
}
