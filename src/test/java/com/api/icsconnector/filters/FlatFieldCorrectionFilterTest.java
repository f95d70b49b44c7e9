/*
 * Writes 2 x 2 sixteen-bit TIFF offset and gain images into a temporary folder, loads them into a
 * FlatFieldCorrectionFilter and runs the filter over a buffer of unsigned shorts, then reads back
 * each corrected pixel. The camera bias comes from the ICScanner shared camera and is set before
 * each filter is built.
 */
package com.api.icsconnector.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.ImageUtil;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlatFieldCorrectionFilterTest
{
	/**
	 * The rule gives each test a fresh folder, so both tests can reuse the same file names.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApplication() throws Exception
	{
		// The camera model reads the application's configuration.
		TestImagerApplication.start();
	}

	@AfterClass
	public static void restore()
	{
		// Undoes the application start once all tests have run.
		TestImagerApplication.restore();
	}

	private File tiff(String name, short... pixels) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		ImageUtil.saveImage(ImageUtil.createTwoByteUShortImage(pixels, 2, 2), "TIFF", f.getPath());
		return f;
	}

	@Test
	public void correctsPixelsFromCalibrationTiffs() throws Exception
	{
		ICScanner.getSharedInstance().getCamera().setBiasLevel(100);
		FlatFieldCorrectionFilter filter = new FlatFieldCorrectionFilter("Blue", "Green");
		filter.setOffsetImageFile(tiff("offset.tif", (short) 200, (short) 200, (short) 100, (short) 0));
		// The brightest gain, 4000, gives factor 1; gain 2000 gives 2 and gain 1000 gives 4.
		filter.setGainImageFile(tiff("gain.tif", (short) 4000, (short) 2000, (short) 4000, (short) 1000));
		filter.loadDataFromFile();
		filter.setBinning(1);

		ByteArrayIOSwapped io = new ByteArrayIOSwapped();
		// Worked through the formula: (1200-200)*1+100 = 1100, (1200-200)*2+100 = 2100,
		// (600-100)*1+100 = 600, (50-0)*4+100 = 300.
		int[] raw = { 1200, 1200, 600, 50 };
		byte[] buffer = new byte[raw.length * 2];
		for (int i = 0; i < raw.length; i++)
			io.writeUShort(raw[i], i * 2, buffer);
		// The filter works in place, so the same buffer is read back as the result.
		assertTrue(filter.filter(buffer, buffer.length, 2, 2));

		// (pixel - offset) * factor + bias 100
		int[] expected = { 1100, 2100, 600, 300 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], io.readUShort(i * 2, buffer));
	}

	@Test
	public void reloadedCalibrationIsUsedAtTheSameBinning() throws Exception
	{
		ICScanner.getSharedInstance().getCamera().setBiasLevel(100);
		FlatFieldCorrectionFilter filter = new FlatFieldCorrectionFilter("Blue", "Green");
		filter.setOffsetImageFile(tiff("offset.tif", (short) 200, (short) 200, (short) 200, (short) 200));
		// A uniform gain is also the brightest gain, so every factor is 1.
		filter.setGainImageFile(tiff("gain.tif", (short) 2000, (short) 2000, (short) 2000, (short) 2000));
		filter.loadDataFromFile();
		// Loading and setting the binning a second time is the case under test: the reloaded
		// calibration must still apply at the unchanged binning of 1.
		filter.setBinning(1);
		filter.loadDataFromFile();
		filter.setBinning(1);

		ByteArrayIOSwapped io = new ByteArrayIOSwapped();
		// Eight bytes hold the four 16-bit pixels of a 2 x 2 frame.
		byte[] buffer = new byte[8];
		for (int i = 0; i < 4; i++)
			io.writeUShort(1200, i * 2, buffer);
		assertTrue(filter.filter(buffer, buffer.length, 2, 2));
		// (1200 - 200) * 1 + 100, not the bias alone
		assertEquals(1100, io.readUShort(0, buffer));
	}
}
