/*
 * Checks PixelEncoder writing a 16-bit memory image as 8-bit output scaled by the display minimum
 * and maximum, with and without an ROI. Also checks a Shape2D's span along a row, ScannerImage min
 * and max statistics, and a PixelScaling table with a negative floor. Each image test fills the
 * image's memory buffer directly, then encodes the frame into a ByteArrayOutputStream so the
 * output bytes can be compared.
 */
package com.api.image.processing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.framework.geometry.RoiBox;
import com.api.framework.geometry.Shape2D;
import com.api.image.analysis.FrameInfo;
import com.api.image.analysis.MinMaxMean;
import com.api.image.formats.ScannerImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.attributes.GenericFileAttributesModel;
import com.api.image.processing.readers.MemoryImageReader;

import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PixelEncoder turns 16-bit pixels into 8-bit output through the display range.
 */
public class PixelEncoderTest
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
	public void sixteenBitFrameIsScaledToEightBitsByTheDisplayRange() throws Exception
	{
		ScannerImage source = new ScannerImage(4, 1, 1, 1, 1, 4);
		// Not inverted, so the values are read back as written.
		source.setDataInverted(false);
		byte[] data = ((MemoryImageReader)source.getDataReaderObject()).getDataBuffer(0, 0, 0);
		int[] values = { 0, 4, 400, 3000 };
		for (int i = 0; i < values.length; i++)
		{
			// Low byte first, then high byte: 400 becomes 144, 1 and 3000 becomes 184, 11.
			data[2 * i] = (byte)values[i];
			data[2 * i + 1] = (byte)(values[i] >> 8);
		}

		GenericFileAttributesModel attributes = new GenericFileAttributesModel();
		attributes.setTransformPixelType(2);
		attributes.setTransformScalingMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX);
		attributes.setDisplayMin(0, 0.0f);
		// A range of 0 to 1020 gives a scale of 255/1020 = 0.25 per count.
		attributes.setDisplayMax(0, 1020.0f);
		attributes.setDestinationFilePath("memory");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null ROI encodes the whole frame, and NO_ENCODING sends the scaled bytes straight to
		// the stream.
		FrameInfo info = new PixelEncoder(source, new TiffImage(), null, out)
			.writeFrameToDestinationFile(0, 0, 0, PixelEncoder.NO_ENCODING, attributes);

		// 1020 maps to 255: 4 becomes 1, 400 becomes 100, and 3000 is clipped to 255.
		assertArrayEquals(new byte[] { 0, 1, 100, (byte)255 }, out.toByteArray());
		// The reported frame maximum is the largest output value, 255 after clipping.
		assertEquals(255.0f, info.getFrameMax(), 0.0f);
	}

	@Test
	public void diamondRoiRowSpanComesFromItsSlopedEdges()
	{
		// The corners are (10,0), (20,10), (10,20) and (0,10).
		Shape2D diamond = new Shape2D();
		diamond.addLine(10, 0, 20, 10);
		diamond.addLine(20, 10, 10, 20);
		diamond.addLine(10, 20, 0, 10);
		diamond.addLine(0, 10, 10, 0);

		// At y = 15 the edge from (10,20) to (0,10) gives x = 15 - 10 = 5, and the edge from
		// (20,10) to (10,20) gives x = 20 - 5 = 15.
		assertEquals(5, diamond.findMinXatY(15));
		assertEquals(15, diamond.findMaxXatY(15));
	}

	@Test
	public void frameStatisticsCountTheBrightestFirstPixel() throws Exception
	{
		ScannerImage source = new ScannerImage(4, 1, 1, 1, 1, 2);
		source.setDataInverted(false);
		byte[] data = ((MemoryImageReader)source.getDataReaderObject()).getDataBuffer(0, 0, 0);
		// The asserted figures show these four bytes read as the pixels 9, 1, 2 and 3, so the
		// maximum is the first pixel and must not be skipped.
		System.arraycopy(new byte[] { 9, 1, 2, 3 }, 0, data, 0, 4);

		MinMaxMean stats = source.calculateMinMaxMean();
		assertEquals(1.0f, stats.getChannelMin(0), 0.0f);
		assertEquals(9.0f, stats.getChannelMax(0), 0.0f);
	}

	@Test
	public void roiRightOfColumnZeroIsReadFromTheSourceRow() throws Exception
	{
		ScannerImage source = new ScannerImage(4, 1, 1, 1, 1, 4);
		source.setDataInverted(false);
		byte[] data = ((MemoryImageReader)source.getDataReaderObject()).getDataBuffer(0, 0, 0);
		// Bytes 4 and 6 are the low bytes of the third and fourth 16-bit pixels, columns 2 and 3;
		// every other byte stays zero.
		data[4] = 100;
		data[6] = (byte)200;

		GenericFileAttributesModel attributes = new GenericFileAttributesModel();
		attributes.setTransformPixelType(2);
		attributes.setTransformScalingMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX);
		attributes.setDisplayMin(0, 0.0f);
		// A maximum of 255 gives a scale of 1, so the values pass through unchanged.
		attributes.setDisplayMax(0, 255.0f);
		attributes.setDestinationFilePath("memory");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PixelEncoder(source, new TiffImage(), new RoiBox(2, 3, 0, 0, 0, 0, 0, 0, true, false, false, false, false), out)
			.writeFrameToDestinationFile(0, 0, 0, PixelEncoder.NO_ENCODING, attributes);

		// Only the pixels of columns 2 and 3 come out, showing the ROI is read from its own offset
		// in the row rather than from column 0.
		assertArrayEquals(new byte[] { 100, (byte)200 }, out.toByteArray());
	}

	@Test
	public void negativeFloorOnSignedBytesKeepsTheTableInRange() throws Exception
	{
		PixelScaling scaling = new PixelScaling();
		scaling.setFloor(-10.0f);
		// A floor below zero with signed bytes is the case where a table index could fall outside
		// the table.
		scaling.calculateLUT(-100.0f, 100.0f, 1.0f, 1);

		// Signed bytes index the table from its mid point: -10 is at the floor, -9 is above it.
		assertEquals(0, scaling.getScalingLUT()[128 - 10]);
		// The entry one step above the floor is 1, so values just above the floor begin a rising
		// scale from 0.
		assertEquals(1, scaling.getScalingLUT()[128 - 9]);
	}
}
