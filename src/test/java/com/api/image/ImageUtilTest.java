/*
 * Tests ImageUtil's rescaling, histogram auto-scaling and thumbnails, and Segmentation's
 * containment test and long axis, on small images built in memory. The pixels helper turns int
 * literals into short samples, so values above 32767, such as 60000, wrap to negative shorts,
 * which the unsigned-short image reads back as the original value.
 */
package com.api.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.media.jai.PlanarImage;

import org.junit.Test;

import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.tools.cellcounting.Segmentation;

public class ImageUtilTest
{
	/**
	 * Narrows each int to a short by keeping its low 16 bits; for example, 65535 becomes -1 and
	 * 60000 becomes -5536.
	 */
	private static short[] pixels(int... values)
	{
		short[] result = new short[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = (short) values[i];
		return result;
	}

	@Test
	public void rescaleStretchesWindowOverUnsignedShortRange() throws Exception
	{
		PlanarImage image = ImageUtil.createTwoByteUShortImage(pixels(1000, 1100, 1500, 2000, 500, 60000), 3, 2);
		// 65535 / (2020 - 1000) = 64.25 per level; below the window gives 0, above it 65535.
		PlanarImage rescaled = ImageUtil.rescaleImage(image, 2020, 1000);
		// For example, 1500 lies 500 levels above the window's low end of 1000, which gives 500 *
		// 64.25 = 32125, and 500 lies below the window, so it gives 0.
		assertArrayEquals(pixels(0, 6425, 32125, 64250, 0, 65535), ImageUtil.retrieveDataFromUShortImage(rescaled));
	}

	@Test
	public void histogramAutoScaleCutsAtPercentileAboveMean() throws Exception
	{
		// Minimum 100, maximum 1100, mean 280. 90% of the pixels lie at or below 300, first reached
		// by the step 280 + 3 * 8.2, so the window is 100..304 and 300 maps to 200 * 255 / 204.
		PlanarImage image = ImageUtil.createTwoByteUShortImage(
			pixels(100, 100, 100, 100, 100, 300, 300, 300, 300, 1100), 5, 2);
		PlanarImage scaled = ImageUtil.getHistogramBasedAutoScaledByteTypeImage(image, 0.9);
		// 100 sits at the bottom of the window and maps to 0, while 1100 lies above 304 and is
		// clipped to 255.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, (byte) 250, (byte) 250, (byte) 250, (byte) 250, (byte) 255 },
			ImageUtil.retrieveDataFromByteImage(scaled));
	}

	@Test
	public void segmentationOfSquareFillsRowsBetweenCornersAndFindsDiagonal() throws Exception
	{
		// Rows 1..9 hold no corner, only edge crossings; all four corners lie equally far from
		// the centre, so each is a long-axis candidate.
		Segmentation square = new Segmentation(4, 0, new float[] { 0, 10, 10, 0 }, new float[] { 0, 0, 10, 10 }, 1f);
		// The corners are (0,0), (10,0), (10,10) and (0,10), so the centre (5,5) lies inside.
		assertTrue(square.fastContains(5, 5));
		// A diagonal between opposite corners has length sqrt(10*10 + 10*10) = sqrt(200), about
		// 14.14.
		assertEquals(Math.sqrt(200), square.getLongAxis().getP1().distance(square.getLongAxis().getP2()), 1e-6);
	}

	@Test
	public void thumbnailOfByteImageShowsItsPixels() throws Exception
	{
		ScannerImage image = new ScannerImage(8, 8, 1, 1, 1, DataProcessor.DATATYPE_UBYTE);
		image.setFrameSequenceOrdering(FiveDImage.FRAME_SEQUENCE_ORDERING.CZT_ORDERING);
		// The first data buffer is filled with 200, so the thumbnail's centre should not be black.
		Arrays.fill(((MemoryImageReader)image.getDataReaderObject()).getDataBuffer(0, 0, 0), (byte)200);
		BufferedImage thumbnail = ImageUtil.createThumbnailImage(image, 8, 8, -1, null);
		// Masking with 0xFFFFFF drops the alpha byte, so only the colour counts.
		assertNotEquals(0, thumbnail.getRGB(4, 4) & 0xFFFFFF);
	}

	@Test
	public void thumbnailOfTwoChannelSignedShortImageWithANegativeSampleShowsItsPixels() throws Exception
	{
		ScannerImage image = new ScannerImage(8, 8, 2, 1, 1, DataProcessor.DATATYPE_SSHORT);
		image.setFrameSequenceOrdering(FiveDImage.FRAME_SEQUENCE_ORDERING.CZT_ORDERING);
		for (int c = 0; c < 2; c++)
		{
			byte[] data = ((MemoryImageReader)image.getDataReaderObject()).getDataBuffer(c, 0, 0);
			// Every byte is 0x10, so each sample reads as 0x1010 = 4112 whatever the byte order.
			Arrays.fill(data, (byte)0x10);
			// the first sample is 0xF0F0, negative
			data[0] = data[1] = (byte)0xF0;
		}
		BufferedImage thumbnail = ImageUtil.createThumbnailImage(image, 8, 8, -1, null);
		assertNotEquals(0, thumbnail.getRGB(4, 4) & 0xFFFFFF);
	}
}
