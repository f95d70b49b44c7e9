/*
 * Compares each combo box with the source it must mirror. The plate box is checked against the
 * factory definitions resource, parsed here directly as XML. The objective box is checked against
 * the lens list the emulator reports. Only the second test connects the instrument, so the first
 * runs with just the started application.
 */
package com.api.applications.boxer.ui.components.userdefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.api.applications.boxer.config.devicemanager.DeviceWrapper;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.components.ComboBoxItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The protocol editor's plate/slide and objective combo boxes, in an application installed in a
 * fresh temporary folder, connected to the instrument emulator on localhost.
 */
public class ProtocolEditorComboBoxesTest
{
	@BeforeClass
	public static void setUpApplication() throws Exception
	{
		TestImagerApplication.start();
	}

	@AfterClass
	public static void tearDownApplication()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void plateComboListsTheShippedPlateDefinitions() throws Exception
	{
		Set<String> shippedPlates = new HashSet<String>();
		Set<String> shippedSlides = new HashSet<String>();
		// Expected names come from PlateConfig's own factory resource, and each Plate element's
		// SampleHolderType attribute puts its name in the slide set or the plate set.
		NodeList devices = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(PlateConfig.class.getResourceAsStream(PlateConfig.FACTORY_DEFINITIONS)).getElementsByTagName("Plate");
		for (int i = 0; i < devices.getLength(); i++)
		{
			Element device = (Element)devices.item(i);
			("Slide Holder".equals(device.getAttribute("SampleHolderType")) ? shippedSlides : shippedPlates).add(device.getAttribute("name"));
		}
		assertFalse(shippedPlates.isEmpty());

		// The definitions are loaded before the box is built; the box's items are read right after
		// construction.
		PlateConfig.loadConfig();
		PlatesAndSlidesComboBox box = new PlatesAndSlidesComboBox();

		List<String> listedPlates = new ArrayList<String>();
		List<String> listedSlides = new ArrayList<String>();
		// Stays null until the first header item, so the box must begin with a header or the add
		// below throws a NullPointerException.
		List<String> section = null;
		for (int i = 0; i < box.getItemCount(); i++)
		{
			Object item = box.getItemAt(i);
			if (item instanceof DeviceWrapper)
			{
				section.add(((DeviceWrapper)item).getDevice().getName());
			}
			else
			{
				// Any item that is not a device is taken as a header: the plates header sends the
				// following names to listedPlates, any other header to listedSlides.
				section = PlatesAndSlidesComboBox.PLATES_HEADER.equals(((ComboBoxItem)item).getObject()) ? listedPlates : listedSlides;
			}
		}
		// The set comparison checks the names. The size check below also catches a plate listed
		// twice, which the set would hide; slides get only the set check.
		assertEquals(shippedPlates, new HashSet<String>(listedPlates));
		assertEquals(shippedPlates.size(), listedPlates.size());
		assertEquals(shippedSlides, new HashSet<String>(listedSlides));
	}

	@Test
	public void objectiveComboListsTheEmulatorLenses() throws Exception
	{
		// Connected here, not in the class setup, so the lens list comes from the emulator;
		// restore() in the class teardown disconnects it.
		TestImagerApplication.connectInstrument();

		List<Integer> emulatorLenses = new ArrayList<Integer>();
		for (Object lens : ICScanner.getSharedInstance().getICLenList().getLensList())
		{
			emulatorLenses.add(((ICLen)lens).getId());
		}
		assertFalse(emulatorLenses.isEmpty());

		ObjectiveComboBox box = new ObjectiveComboBox(null);
		List<Integer> listed = new ArrayList<Integer>();
		for (int i = 0; i < box.getItemCount(); i++)
		{
			listed.add(box.getItemAt(i).getId());
		}
		// List equality also checks order: the box must list the emulator's lenses in the order
		// the scanner reports them.
		assertEquals(emulatorLenses, listed);
	}
}
