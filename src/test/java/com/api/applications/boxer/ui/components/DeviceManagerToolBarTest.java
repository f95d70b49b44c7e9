/*
 * Checks the plate manager's New Plate choices against the factory plate files; only the started
 * application is needed, not the emulator. The panel is built with a null argument and never
 * shown. Each split button's first menu is counted, then each standard plate is looked up by name
 * and compared with the file read from app/appdata.
 */
package com.api.applications.boxer.ui.components;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.components.userdefined.SplitToolbarButton;
import com.api.applications.boxer.ui.frames.devicemanager.DeviceManagerInternalFramePanel;

import java.awt.Component;
import java.io.File;

import javax.swing.JMenu;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceManagerToolBarTest
{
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

	/**
	 * The Plate/Slide Manager's New > New Plate offers one entry per well count, each made from its
	 * "Standard n well plate" template; the installer ships the same templates (app/appdata).
	 */
	@Test
	public void newPlateMenuOffersTheStandardPlateTemplates() throws Exception
	{
		DeviceManagerInternalFramePanel manager = new DeviceManagerInternalFramePanel(null);
		for (Component button : manager.getDeviceManagerToolBar().getComponents())
		{
			if (button instanceof SplitToolbarButton)
			{
				// The first item of each split button's menu must be a submenu with five items, as
				// many as the well counts checked below.
				assertEquals(5, ((JMenu) ((SplitToolbarButton) button).getMenu().getComponent(0)).getItemCount());
			}
		}
		for (int wells : new int[] { 6, 24, 96, 384, 1536 })
		{
			String name = String.format("Standard %d well plate", wells);
			Plate plate = manager.findSelectedPlateByName(name);
			// Rows times columns must give the well count, for example 8 rows and 12 columns for
			// 96.
			assertEquals(wells, plate.getRows() * plate.getColumns());
			// Relies on Plate's equals to match the template the panel holds with the one read
			// straight from the shipped file.
			assertEquals(plate, PlateConfig.readPlate(new File("app/appdata/PLT_FactoryDefaults", name + ".xplt"), false));
		}
	}
}
