package com.api.applications.boxer.ui.panels.protocoleditor;

import static org.junit.Assert.assertSame;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The protocol editor's plate/slide card on the main window of an imager application connected to
 * the emulator.
 */
public class PlateSlideSelectionCardPanelTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void tearDown()
	{
		TestImagerApplication.restore();
	}

	/**
	 * A protocol whose plate is not among the defined plates (as one from another instrument)
	 * leaves the card's plate list without a selection; saving the editor's GUI into the protocol
	 * keeps the protocol's plate.
	 */
	@Test
	public void unlistedPlateIsKeptWhenGuiIsSaved() throws Exception
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		IDevice listed = protocol.getDevice();
		Plate unlisted = new Plate(protocol);
		unlisted.setName("Imported Plate");
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				protocol.setPlate(unlisted);
				BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
			});
			assertSame(unlisted, protocol.getDevice());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> protocol.setPlate(listed));
		}
	}
}
