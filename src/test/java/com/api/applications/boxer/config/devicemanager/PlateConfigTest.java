/*
 * Loads the shipped plate definitions in the test application and checks a 96-well plate's
 * geometry and location, then writes a changed copy as a user plate file and checks that a reload
 * finds it in the user location. The finally block deletes that file and reloads, returning the
 * shared PlateConfig state to the shipped set.
 */
package com.api.applications.boxer.config.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.utils.Unicode;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlateConfigTest
{
	private static final String PLATE_96 = "PE ViewPlate-96 6005182 96-well plate";

	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void shippedDefinitionsLoadAndASavedPlateIsThereAfterReload() throws Exception
	{
		PlateConfig.loadConfig();
		Plate plate96 = PlateConfig.getPlates().get(PLATE_96);
		assertNotNull(plate96);
		assertEquals(8, plate96.getRows());
		assertEquals(12, plate96.getColumns());
		assertEquals(9.0, plate96.getWellSpacingHorizontal_MM(), 1e-9);
		// Eight shipped plates; the custom plate saved below raises this to nine.
		assertEquals(8, PlateConfig.getSortedPlates().size());
		assertNotNull(PlateConfig.getSlides().get("Standard 1-slide holder"));
		assertEquals(PlateConfig.DeviceLocation.APPLICATION_DEVICE, PlateConfig.getDeviceLocation(plate96.getFileConfiguration()));

		// saved as the plate editor saves a new plate: a PlateList file in the user's plate folder
		Plate custom = (Plate) plate96.clone();
		custom.setName("Custom 96/half volume");
		custom.setWellVolume_ul(180.0);
		// The name holds a slash, so it passes through Unicode.encode before it becomes a file
		// name.
		File file = new File(PlateConfig.getUserRepositoryPath(), Unicode.encode(custom.getName()) + ".xplt");
		file.getParentFile().mkdirs();
		try
		{
			new XmlWriter().element("PlateList").attribute("version", "1.0").elementPlate(custom, false).end().write(file);
			// Writing the file alone changes nothing; the plate map only takes it up at the next
			// loadConfig.
			assertNull(PlateConfig.getPlates().get(custom.getName()));

			PlateConfig.loadConfig();
			Plate reloaded = PlateConfig.getPlates().get(custom.getName());
			// The clone with its new name and volume must equal the reloaded plate, so those
			// fields survive the write and read.
			assertEquals(custom, reloaded);
			assertEquals(PlateConfig.DeviceLocation.USER_DEVICE, PlateConfig.getDeviceLocation(reloaded.getFileConfiguration()));
			assertEquals(9, PlateConfig.getSortedPlates().size());
		}
		finally
		{
			// the other tests of the application see the shipped plates only
			file.delete();
			PlateConfig.loadConfig();
		}
	}
}
