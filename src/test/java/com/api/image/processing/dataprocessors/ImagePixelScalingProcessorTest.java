package com.api.image.processing.dataprocessors;

import static org.junit.Assert.assertArrayEquals;

import com.api.applications.boxer.ui.TestImagerApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The display scaling stage of an image view (and so of the frames of a movie export).
 */
public class ImagePixelScalingProcessorTest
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
	public void newProcessorScalesEightBitDataThroughItsStartingDisplayRange() throws Exception
	{
		// Auto scaling of an 8-bit image whose range is 0..255 changes nothing, so the starting
		// range must already scale the pixels.
		ImagePixelScalingProcessor processor = new ImagePixelScalingProcessor();
		processor.setAttributes(0, 0.0f, 255.0f, 1.0f, 2);
		byte[] out = new byte[3];
		processor.getPixelScaler(0).scaleDataToUBytes(new byte[] { 0, 100, (byte)255 }, 0, out, 0, 3, 2);

		assertArrayEquals(new byte[] { 0, 100, (byte)255 }, out);
	}
}
