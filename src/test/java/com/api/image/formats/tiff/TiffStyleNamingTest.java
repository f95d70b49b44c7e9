package com.api.image.formats.tiff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The first step of the DeltaVisionTiffStyle and CellomicsTiffStyle tools: the file names of a
 * multi-file TIFF set.
 */
public class TiffStyleNamingTest
{
	@Test
	public void deltaVisionNamesChannelTimeAndSection()
	{
		String[][][] names = new DeltaVisionTiffStyle().generateMultiFileFilenames("scan", new String[] { "460", "570" }, 2, 3, 2);

		// Indices are [channel][section][time] and DeltaVision counts from 1, so [1][2][1] gives
		// w570, z3, t2.
		assertEquals("scan_w570_t2_z3.tif", names[1][2][1]);
	}

	@Test
	public void cellomicsPadsSectionAndTimeToTwoDigits()
	{
		String[][][] names = new CellomicsTiffStyle().generateMultiFileFilenames("scan", new String[] { "a", "b" }, 2, 3, 2);

		// Cellomics counts from 0: channel 1 is d1, section 2 is f02, time 1 is t01.
		assertEquals("scanf02d1t01.tif", names[1][2][1]);
	}
}
