/*
 * Writes a small RGB TIFF by hand into the test application's home folder and opens it with the
 * application's TIFF reader. A channel table model is then built from a canvas showing that image.
 * The test checks that the model has one row per colour sample, with its label, its enabled state
 * and its colour map. Only start() is needed, not the emulator.
 */
package com.api.applications.boxer.ui.datareview.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.formats.TiffImage;
import com.api.image.formats.codecs.IDecoder;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.ui.components.ImageCanvas;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data review's channel table of the single channel display over an image the test writes.
 */
public class ColorLookupTableModelTest
{
	/**
	 * Writes an uncompressed little-endian 8-bit RGB TIFF: one image with three channels.
	 */
	private static void _writeRgbTiff(File file, int width, int height) throws Exception
	{
		// Byte offset of the three bits-per-sample values: an 8-byte header, a 2-byte entry count,
		// 9 entries of 12 bytes and a 4-byte next-directory offset, 122 in all.
		int bitsPerSample = 8 + 2 + 9 * 12 + 4;
		// Pixel data follows the three 2-byte sample sizes, at 122 + 6 = 128.
		int data = bitsPerSample + 6;
		// For the 8 x 8 image the buffer is 128 + 192 = 320 bytes, three bytes per pixel.
		ByteBuffer buffer = ByteBuffer.allocate(data + width * height * 3).order(ByteOrder.LITTLE_ENDIAN);
		// The "II" byte order mark and 42 open a little-endian TIFF; the directory starts right
		// after, at offset 8.
		buffer.put((byte)'I').put((byte)'I').putShort((short)42).putInt(8);
		// Each row is tag, field type, count and value; the entry with a count of 3 points at
		// offset bitsPerSample instead of holding its value.
		int[][] entries = { { 256, 3, 1, width }, { 257, 3, 1, height }, { 258, 3, 3, bitsPerSample }, { 259, 3, 1, 1 },
			{ 262, 3, 1, 2 }, { 273, 4, 1, data }, { 277, 3, 1, 3 }, { 278, 3, 1, height }, { 279, 4, 1, width * height * 3 } };
		buffer.putShort((short)entries.length);
		for (int[] entry : entries)
		{
			buffer.putShort((short)entry[0]).putShort((short)entry[1]).putInt(entry[2]);
			// A single 16-bit value (type 3, count 1) fills the 4-byte value field as a short
			// padded with zero; any other entry writes a 4-byte int.
			if (entry[1] == 3 && entry[2] == 1)
			{
				buffer.putShort((short)entry[3]).putShort((short)0);
			}
			else
			{
				buffer.putInt(entry[3]);
			}
		}
		// Zero next-directory offset: the file holds one image.
		buffer.putInt(0);
		// Written at offset 122, where the count-3 entry points: 8 bits for each of the three
		// samples.
		buffer.putShort((short)8).putShort((short)8).putShort((short)8);
		for (int i = 0; i < width * height; i++)
		{
			// Every pixel gets the same three sample values, so each channel is flat.
			buffer.put((byte)10).put((byte)20).put((byte)30);
		}
		Files.write(file.toPath(), buffer.array());
	}

	private static File s_Home;

	@BeforeClass
	public static void setUpApplication() throws Exception
	{
		// start() returns the temporary home, so the file lives in the same folder the application
		// runs in.
		s_Home = TestImagerApplication.start();
	}

	@AfterClass
	public static void tearDownApplication()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void givesOneRowPerChannelOfTheImageShown() throws Exception
	{
		File file = new File(s_Home, "rgb.tif");
		_writeRgbTiff(file, 8, 8);

		TiffImage image = new TiffImage();
		image.setMultiFileImagesSupported(false);
		image.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, file.getAbsolutePath());
		image.readMetaData();
		ImageCanvas canvas = new ImageCanvas(8, 8);
		// The canvas shows the image read above; the model takes its channels from this canvas.
		canvas.set5DImage(image, 100);

		// A colour map chosen for the second channel; the others have none yet
		ColorMapModel chosen = ColorMapManager.getSharedInstance().getColorMapAtIndex(1);
		ColorLookupTableModel model = new ColorLookupTableModel();
		// One colour map slot per channel, with only the second set.
		model.updateFromImageCanvas(canvas, new ColorMapModel[] { null, chosen, null });

		// Three rows, one per sample of the RGB image.
		assertEquals(3, model.getRowCount());
		String[] labels = { "R", "G", "B" };
		for (int row = 0; row < 3; row++)
		{
			assertEquals(labels[row], model.getValueAt(row, ColorLookupTableModel.WAVELENGTH_COLUMN_INDEX));
			// The enabled column must mirror the image's own per-channel state rather than a fixed
			// value.
			assertEquals(image.isChannelEnabled(row), model.getValueAt(row, ColorLookupTableModel.CHANNEL_ENABLED_COLUMN_INDEX));
		}
		assertSame(chosen, model.getColorMapModelAtRow(1));
		// A row given no colour map is expected to get the manager's map at index 0.
		assertSame(ColorMapManager.getSharedInstance().getColorMapAtIndex(0), model.getColorMapModelAtRow(0));
	}
}
