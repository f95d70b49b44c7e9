package com.api.applications.boxer.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Licensed features: the imaging modes that name a licence feature are left out of the modes the
 * application registers at its start while no licence grants them; the unlicensed modes stay.
 */
public class ImageModeConfigTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		// The modes are registered when the application starts, so it must start before the test
		// reads them.
		TestImagerApplication.start();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void licensedImagingModesAreNotOffered()
	{
		List<String> modes = ImageModeConfig.getImageTypeNames();
		// 2D keeps index 0. A licensed mode that is not registered gets no index of its own.
		assertEquals(Integer.valueOf(0), ImageModeConfig.IMAGE_TYPE_2D);
		assertTrue(modes.contains(ImageModeConfig.IMAGE_TYPE_3D_STR));
		assertFalse(modes.contains(ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON_STR));
		assertFalse(modes.contains(ImageModeConfig.IMAGE_TYPE_FLAT_PHASE_STR));
		assertFalse(modes.contains(ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION_STR));
		// The unregistered flat phase mode keeps IMAGE_TYPE_NOT_SET as its number.
		assertEquals(ImageModeConfig.IMAGE_TYPE_NOT_SET, ImageModeConfig.IMAGE_TYPE_FLAT_PHASE);
	}
}
