/*
 * Checks the channel aperture spinner against the lens maps of the confocal product
 * configurations. The optics are set once. For each product, its default configuration is copied
 * into a fresh folder under the test application's name and read back. The spinner then takes
 * every lens map's row limits in turn, and one step up must add exactly one row.
 */
package com.api.applications.boxer.ui.components.userdefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.data.LensIdMap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExApertureSpinnerTest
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
	 * With the row range of each lens map of the confocal configurations (IN Cell 6000, 6500), the
	 * channel aperture spinner steps by one row from its 3 AU start (20X/0.45, 488 nm, 6.5 um pixels).
	 */
	@Test
	public void lensMapRangeLetsTheApertureChange() throws Exception
	{
		ExApertureSpinner spinner = new ExApertureSpinner();
		spinner.setWavelength(488);
		spinner.setNA(0.45);
		// Pixel size at the sample: 6.5 um camera pixels through a 20X lens give 0.325 um.
		spinner.setPixelSize(6.5 / 20);
		for (String application : new String[] { "IN Cell Analyzer 6000", "IN Cell Analyzer 6500" })
		{
			Path dir = Files.createTempDirectory("config");
			// The product file is saved under the test application's name; a new folder per
			// product keeps the two configurations apart.
			Files.copy(new File("app/config", application + ".xml_default").toPath(),
				dir.resolve(TestImagerApplication.NAME + ".xml_default"), StandardCopyOption.REPLACE_EXISTING);
			BoxerApplicationConfigInfo config = new BoxerApplicationConfigInfo(dir.toFile());
			assertFalse(config.getLensIdMapList().isEmpty());
			for (LensIdMap map : config.getLensIdMapList().values())
			{
				// Resetting to 3.0 for each map makes every map start from the same value, so the
				// step taken for an earlier map does not carry over.
				spinner.setDirectValue(3.0);
				spinner.setMinRows(map.getLineConfocalRowsMin());
				spinner.setMaxRows(map.getLineConfocalRowsMax());
				int rows = spinner.getRowsValue();
				spinner.setValue(spinner.getNextValue());
				// The step must move exactly one row within this map's range, from n rows to n +
				// 1.
				assertEquals(rows + 1, spinner.getRowsValue());
			}
		}
	}
}
