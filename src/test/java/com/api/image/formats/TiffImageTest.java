/*
 * Round-trip tests for TIFF writing and reading. _image builds an in-memory image with a different
 * byte pattern in each plane, and a TiffImage from copy5DImage saves it under an attribute model.
 * _read then reopens the file by path, and _frame pulls single planes back so they can be compared
 * byte for byte. The application is started before the class and restored after it, and each test
 * writes into its own temporary folder.
 */
package com.api.image.formats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.framework.geometry.Region5D;
import com.api.image.FiveDImageConstants;
import com.api.image.formats.attributes.TiffFileAttributesModel;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.tiff.IFDEntry;
import com.api.image.processing.readers.MemoryImageReader;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TIFF files written by TiffImage read back through TiffImage with the same pixels.
 */
public class TiffImageTest
{
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so fixed names like
	 * stack.tif never meet a file from another test.
	 */
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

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

	/** An in-memory image as a scan makes it (rows top first), filled from the pixel values. */
	private static ScannerImage _image(int width, int height, int channels, int zSections, int dataType) throws Exception
	{
		ScannerImage image = new ScannerImage(width, height, channels, zSections, 1, dataType);
		// Rows stay top first in the buffers, so a plane buffer can be compared directly with the
		// frame read back from the file.
		image.setDataInverted(false);
		MemoryImageReader reader = (MemoryImageReader)image.getDataReaderObject();
		for (int c = 0; c < channels; c++)
			for (int z = 0; z < zSections; z++)
			{
				byte[] data = reader.getDataBuffer(c, z, 0);
				// Each byte is c*70 + z*40 + i*7 + 3 wrapped to a byte; for channel 1, section 2,
				// index 10 that is 223, stored as -33. Sections differ by 40 at every index, so a
				// page read from the wrong place fails the comparison.
				for (int i = 0; i < data.length; i++)
					data[i] = (byte)(c * 70 + z * 40 + i * 7 + 3);
			}
		return image;
	}

	private static TiffImage _read(File file) throws Exception
	{
		TiffImage image = new TiffImage();
		image.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, file.getPath());
		// Every read in this class calls readMetaData after initializeDecoder and before asking
		// for sizes, tags or pixels.
		image.readMetaData();
		return image;
	}

	private static byte[] _frame(TiffImage image, int c, int z, int bytes)
	{
		byte[] data = new byte[bytes];
		// A null encoder and offset 0 fill the caller's array from its start. The result flag is
		// ignored, so a failed read leaves zeros that fail the comparison against the source
		// pattern.
		image.getDataAtDomain(new Region5D(c, z, 0, 0, image.getImageHeight() - 1), null, 0, data);
		return data;
	}

	@Test
	public void sixteenBitStackReadsBackPageByPage() throws Exception
	{
		ScannerImage source = _image(5, 4, 1, 3, 4);
		File file = new File(m_Folder.getRoot(), "stack.tif");

		TiffFileAttributesModel attributes = new TiffFileAttributesModel();
		// Single-file format keeps all three sections in stack.tif as pages of one file, unlike
		// the per-channel files the default model writes.
		attributes.setMultiFrameFormat(TiffImageConstants.MULTIFRAME_SINGLEFILE_FORMAT);
		attributes.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
		TiffImage.copy5DImage(source, null).save5DImage(source, null, file.getPath(), attributes);

		TiffImage read = _read(file);
		assertEquals(5, read.getImageWidth());
		assertEquals(4, read.getImageHeight());
		assertEquals(3, read.getNumZSections());
		assertEquals(4, read.getDestinationDataType());
		MemoryImageReader reader = (MemoryImageReader)source.getDataReaderObject();
		for (int z = 0; z < 3; z++)
			assertArrayEquals("z " + z, reader.getDataBuffer(0, z, 0), _frame(read, 0, z, 5 * 4 * 2));
	}

	@Test
	public void rgbImageReadsBackAsThreeChannels() throws Exception
	{
		ScannerImage source = _image(6, 3, 3, 1, 2);
		source.setAssignedChannelColor(0, Color.RED);
		source.setAssignedChannelColor(1, Color.GREEN);
		source.setAssignedChannelColor(2, Color.BLUE);
		File file = new File(m_Folder.getRoot(), "rgb.tif");

		TiffFileAttributesModel attributes = new TiffFileAttributesModel();
		attributes.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);
		TiffImage.copy5DImage(source, null).save5DImage(source, null, file.getPath(), attributes);

		TiffImage read = _read(file);
		assertEquals(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB, read.getPhotometricInterpretation());
		assertEquals(3, read.getNumChannels());
		MemoryImageReader reader = (MemoryImageReader)source.getDataReaderObject();
		for (int c = 0; c < 3; c++)
			assertArrayEquals("channel " + c, reader.getDataBuffer(c, 0, 0), _frame(read, c, 0, 6 * 3));
	}

	@Test
	public void addedTagReplacesTheWrittenOneAndReadsBack() throws Exception
	{
		ScannerImage source = _image(4, 2, 1, 1, 4);
		File file = new File(m_Folder.getRoot(), "ffc.tif");

		TiffImage tiff = TiffImage.copy5DImage(source, null);
		// Tag 281 is the TIFF maximum sample value and type 3 is SHORT. (short)-1 has the bits
		// 0xFFFF, which read as unsigned give the 65535 checked below in place of the value the
		// save writes itself.
		tiff.addTagEntry(new IFDEntry(281, 3, (short)-1));
		// Type 5 is a TIFF RATIONAL, so 12300 over 1000000 reads back as 0.0123.
		tiff.addTagEntry(new IFDEntry(65409, 5, 12300, 1000000L));
		tiff.save5DImage(source, null, file.getPath(), new TiffFileAttributesModel());

		TiffImage read = _read(file);
		assertEquals(65535.0f, read.getFileChannelMaxValue(0), 0.0f);
		IFDEntry exposure = read.findTag(65409, read.getTiffFrame(0, 0, 0).getIFDArray());
		assertEquals(0.0123, exposure.getValueAsDouble(), 1e-9);
	}

	@Test
	public void multiFileFormatWritesOneFilePerChannelNamedByTheStyle() throws Exception
	{
		ScannerImage source = _image(4, 2, 2, 1, 2);
		File file = new File(m_Folder.getRoot(), "cells.tif");

		// A new TiffFileAttributesModel asks for the multi-file format with the generic style.
		TiffImage.copy5DImage(source, null).save5DImage(source, null, file.getPath(), new TiffFileAttributesModel());

		// With two channels and the default multi-file model, cells.tif becomes one file per
		// channel, numbered with four digits from 0000.
		assertTrue(new File(m_Folder.getRoot(), "cells_0000.tif").isFile());
		// The second file holds only channel 1, so it has one section and its frame equals the
		// source's channel 1, 4 * 2 = 8 bytes.
		TiffImage second = _read(new File(m_Folder.getRoot(), "cells_0001.tif"));
		assertEquals(1, second.getNumZSections());
		assertArrayEquals(((MemoryImageReader)source.getDataReaderObject()).getDataBuffer(1, 0, 0), _frame(second, 0, 0, 4 * 2));
	}

	/** Saving over an existing, larger file leaves a file the size of a fresh save. */
	@Test
	public void savingOverALargerFileLeavesNoOldBytes() throws Exception
	{
		File fresh = new File(m_Folder.getRoot(), "fresh.tif");
		File reused = new File(m_Folder.getRoot(), "reused.tif");
		ScannerImage large = _image(5, 4, 1, 3, 4);
		ScannerImage small = _image(5, 4, 1, 1, 4);
		// The three-section image goes first, so the one-section save that follows lands on a file
		// longer than the one it writes.
		TiffImage.copy5DImage(large, null).save5DImage(large, null, reused.getPath(), _singleFile());
		TiffImage.copy5DImage(small, null).save5DImage(small, null, reused.getPath(), _singleFile());
		TiffImage.copy5DImage(small, null).save5DImage(small, null, fresh.getPath(), _singleFile());

		assertEquals(fresh.length(), reused.length());
	}

	/** A DeltaVision save records each frame's maximum in the extended header's float slot. */
	@Test
	public void deltaVisionExtendedHeaderKeepsTheFrameMaximum() throws Exception
	{
		ScannerImage source = _image(5, 4, 1, 1, 4);
		File file = new File(m_Folder.getRoot(), "small.dv");
		DeltaVisionImage.copy5DImage(source, null).save5DImage(source, null, file.getPath(), null);

		// Opened the same way _read opens TIFF files; the check below allows no difference between
		// the stored float and the channel maximum computed from the source.
		DeltaVisionImage read = new DeltaVisionImage();
		read.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, file.getPath());
		read.readMetaData();
		// Float 6 of the section, after the photosensor, time, stage x/y/z and minimum.
		assertEquals(source.calculateMinMaxMean().getChannelMax(0), read.getExtendedHeaderFloatAttribute(0, 0, 0, 6), 0.0f);
	}

	/** The pixel size in microns written as a resolution reads back unchanged. */
	@Test
	public void pixelSizeReadsBack() throws Exception
	{
		ScannerImage source = _image(4, 2, 1, 1, 2);
		// The two indices get different sizes, 0.5 and 0.25 microns, so axes swapped on reading
		// would fail.
		source.setPixelDimension_um(0, 0.5);
		source.setPixelDimension_um(1, 0.25);
		File file = new File(m_Folder.getRoot(), "sized.tif");
		TiffImage.copy5DImage(source, null).save5DImage(source, null, file.getPath(), _singleFile());

		TiffImage read = _read(file);
		// The 1e-4 tolerance leaves room for rounding when a size becomes a resolution and back.
		assertEquals(0.5, read.getPixelDimension_um(0), 1e-4);
		assertEquals(0.25, read.getPixelDimension_um(1), 1e-4);
	}

	/** A stream that hands out its bytes in small chunks is read whole. */
	@Test
	public void chunkedStreamReadsWhole() throws Exception
	{
		ScannerImage source = _image(5, 4, 1, 1, 2);
		File file = new File(m_Folder.getRoot(), "stream.tif");
		TiffImage.copy5DImage(source, null).save5DImage(source, null, file.getPath(), _singleFile());

		TiffImage read = new TiffImage();
		read.initializeDecoder(IDecoder.DECODER_TYPE.STREAM_DECODER, new FilterInputStream(new FileInputStream(file))
		{
			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				// Caps every read at 16 bytes: a request for 4096 returns at most 16, so a decoder
				// that expects one read to fill its buffer would get short data.
				return super.read(b, off, Math.min(len, 16));
			}
		});
		read.readMetaData();
		assertArrayEquals(((MemoryImageReader)source.getDataReaderObject()).getDataBuffer(0, 0, 0), _frame(read, 0, 0, 5 * 4));
	}

	/** A two-channel gel series opened at its first channel labels the second from its own file. */
	@Test
	public void multiFileGelLabelsEachChannelFromItsOwnFile() throws Exception
	{
		ScannerImage source = _image(4, 2, 1, 1, 2);
		String[] dyes = { "Cy3", "Cy5" };
		String list = "";
		for (int c = 0; c < 2; c++)
		{
			TiffImage tiff = TiffImage.copy5DImage(source, null);
			tiff.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MD_SAMPLEINFO, "Dye: " + dyes[c]));
			tiff.save5DImage(source, null, new File(m_Folder.getRoot(), "gel " + dyes[c] + ".gel").getPath(), _singleFile());
			// Each line pairs a channel keyword with its file name; the first reads
			// "UNSEP_CHANNEL1 gel Cy3.gel".
			list += "UNSEP_CHANNEL" + (c + 1) + " gel " + dyes[c] + ".gel\n";
		}
		Files.write(new File(m_Folder.getRoot(), "gel.ds").toPath(), list.getBytes());

		TiffImage image = new TiffImage_RandomAccess();
		// Multi-file support is switched on before the decoder is set up, and only the Cy3 file is
		// opened, so the Cy5 label at channel 1 is expected from the other file's tag.
		image.setMultiFileImagesSupported(true);
		image.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, new File(m_Folder.getRoot(), "gel Cy3.gel").getPath());
		image.readMetaData();
		assertEquals("Cy5", image.getChannelLabel(1));
	}

	/**
	 * Builds a new model on each call, single-file and monochrome, so one file holds all sections.
	 */
	private static TiffFileAttributesModel _singleFile()
	{
		TiffFileAttributesModel attributes = new TiffFileAttributesModel();
		attributes.setMultiFrameFormat(TiffImageConstants.MULTIFRAME_SINGLEFILE_FORMAT);
		attributes.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
		return attributes;
	}
}
