/*
 * Builds the stack model in memory, then writes it to disk. A new protocol, a random UUID and
 * creation stamps fill the stack. A TIFF with a pixel ramp is written for each of wells A1 and A2,
 * and an Image entry describes each file. ImageStackConfig.writeFile then serializes the stack to
 * the .xdce file, whose File is returned. maximum() lets tests predict each image's brightest
 * pixel without reading it back.
 */
package com.api.applications.boxer.ui.datareview;

import com.api.applications.boxer.data.imagestack.Creation;
import com.api.applications.boxer.data.imagestack.FFC;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.utils.ImageProcessingUtil;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.readers.MemoryImageReader;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Test helper: an image stack on disk as a scan leaves it, written with the application's own
 * writers: one 16-bit TIFF per well (A1, A2) of the new protocol's first channel, field 1,
 * and the .xdce file describing them. Needs TestImagerApplication started.
 */
public final class TestImageStack
{
	/**
	 * Width and height of every image, in pixels.
	 */
	public static final int SIZE = 64;

	private TestImageStack()
	{
	}

	/** The brightest pixel of the image of well A column */
	public static int maximum(int column)
	{
		// Matches the ramp written below at its last column, x = 63: column 1 gives 100 + 3150 =
		// 3250, column 2 gives 3350.
		return 100 * column + (SIZE - 1) * 50;
	}

	public static File write(File folder) throws Exception
	{
		AcquisitionProtocol protocol = new AcquisitionProtocol(true);
		ImageStack stack = new ImageStack();
		stack.setUuid(UUID.randomUUID());
		stack.setAnnotation("plate1");
		stack.setProtocol(protocol);
		Creation creation = new Creation();
		creation.setDate("2026-12-12");
		creation.setTime("12:00:00");
		stack.setCreation(creation);
		// The stack's file, its destination folder and the images' path all point into the given
		// folder, so the TIFFs and the .xdce end up together.
		File xdce = new File(folder, "plate1.xdce");
		stack.setFile(xdce);
		stack.setImageStackDestinationFolder(folder.getPath());
		Images images = new Images();
		images.setPath(folder.getAbsolutePath());
		images.setVersion("1.0");
		images.setImage_format("2D");
		LinkedHashSet<Image> set = new LinkedHashSet<Image>();
		for (int column = 1; column <= 2; column++)
		{
			String name = "A - " + column + "(fld 1 wv DAPI - DAPI).tif";
			ScannerImage pixels = new ScannerImage(SIZE, SIZE, 1, 1, 1, DataProcessor.DATATYPE_USHORT);
			// The raw buffer of plane 0: two bytes per 16-bit pixel, SIZE * SIZE pixels.
			byte[] data = ((MemoryImageReader)pixels.getDataReaderObject()).getDataBuffer(0, 0, 0);
			for (int i = 0; i < SIZE * SIZE; i++)
			{
				// i % SIZE is the x position, so every row is the same ramp, from 100 * column up
				// by 50 per pixel; the largest value, 3350, fits in 16 bits.
				int value = 100 * column + (i % SIZE) * 50;
				// Low byte first, high byte second: each 16-bit value is stored little-endian in
				// the byte buffer.
				data[2 * i] = (byte)value;
				data[2 * i + 1] = (byte)(value >> 8);
			}
			ImageProcessingUtil.saveTiffImage(new File(folder, name).getPath(), pixels, 10f, 0.645, 0.645);
			Image image = new Image();
			image.setGUID(UUID.randomUUID());
			image.setVersion("1.0");
			image.setFilename(name);
			image.setWellLabel("A - " + column);
			image.setWellRowNum(1);
			image.setWellColNum(column);
			// Field and wave indexes count from 0, while the file name says fld 1.
			image.setFieldIndex(0);
			image.setWaveIndex(0);
			image.setExFilterName("DAPI");
			image.setEmFilterName("DAPI");
			image.setExposure_sec(0.1);
			image.setAcquisitionTime_sec(0.1f);
			image.setTimestamp_sec(column);
			// Minimum and maximum repeat the ramp's ends, the value at x = 0 and maximum(column).
			image.setMinimum(100 * column);
			image.setMaximum(maximum(column));
			image.setAcquisitionSessionType("ACQUISITION");
			image.setFFC(new FFC());
			set.add(image);
		}
		images.setImageSet(set);
		// Two images, kept in insertion order A1 then A2 by the LinkedHashSet.
		images.setNumberOfImages(set.size());
		stack.setImagesElement(images);
		ImageStackConfig.writeFile(stack, "tester");
		return xdce;
	}
}
