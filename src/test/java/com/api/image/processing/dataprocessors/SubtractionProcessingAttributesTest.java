/*
 * Checks when image subtraction counts as configured: choosing the image mode alone is not enough,
 * and setting a subtraction image makes it ready. The application is started before the class and
 * restored after it.
 */
package com.api.image.processing.dataprocessors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.formats.ScannerImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SubtractionProcessingAttributes tells when a subtraction has what it needs to run.
 */
public class SubtractionProcessingAttributesTest
{
	/** The image library takes its preferences from the running application. */
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
	}

	@AfterClass
	public static void restoreJvm()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void imageSubtractionIsConfiguredOnceAnImageIsSet() throws Exception
	{
		SubtractionProcessingAttributes attributes = new SubtractionProcessingAttributes();
		attributes.setSubtractionMode(SubtractionProcessingAttributes.SubtractionFuncMode.SUB_MODE_IMAGE);
		assertFalse(attributes.isConfiguredForProcessing());

		// A small unsigned-byte image serves as the subtraction image, and the check changes once
		// it is set.
		attributes.setSubtractionImage(new ScannerImage(4, 1, 1, 1, 1, DataProcessor.DATATYPE_UBYTE));
		assertTrue(attributes.isConfiguredForProcessing());
	}
}
