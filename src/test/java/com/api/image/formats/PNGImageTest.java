/*
 * Writes small PNGs into a temporary folder with ImageIO and reads them back through PNGImage,
 * both by URI and through a segmented stream. The tests check the size, grey samples and
 * per-channel colour samples, and that 16-bit grey is refused. Each test calls initializeDecoder,
 * then readMetaData, before the decoder's readPixelData. The application is started once for the
 * class and restored after it.
 */
package com.api.image.formats;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.ISegmentedStreamReader;
import com.api.image.formats.codecs.SegmentedStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PNG files read through PNGImage give the pixels they were written with.
 */
public class PNGImageTest
{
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

	/** A 4 x 4 grey PNG whose every pixel is 77. */
	private File _png() throws Exception
	{
		// TYPE_BYTE_GRAY has one 8-bit band, so 77 is stored unchanged.
		BufferedImage grey = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_GRAY);
		int[] samples = new int[16];
		Arrays.fill(samples, 77);
		grey.getRaster().setSamples(0, 0, 4, 4, 0, samples);
		// TemporaryFolder.newFile fails if the name already exists, so each test can call _png
		// only once.
		File file = m_Folder.newFile("grey.png");
		ImageIO.write(grey, "png", file);
		return file;
	}

	@Test
	public void pngFileHasItsSizeAndPixels() throws Exception
	{
		PNGImage image = new PNGImage();
		image.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, _png().toURI());
		image.readMetaData();
		byte[] row = new byte[4];
		image.getDecoder().readPixelData(0, 0, 0, 1, 1, row);

		assertEquals(4, image.getImageWidth());
		// 77 fits in a signed byte, so Arrays.toString prints it unchanged.
		assertEquals("[77, 77, 77, 77]", Arrays.toString(row));
	}

	@Test
	public void colourPngsGiveEachChannelItsOwnSamples() throws Exception
	{
		// RGB, RGB with alpha, and palette PNGs, every pixel red 51, green 102, blue 153
		int[] types = { BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_BYTE_INDEXED };
		// The palette case is expected to give colour samples rather than palette indices.
		for (int type : types)
		{
			BufferedImage colour = new BufferedImage(4, 4, type);
			for (int y = 0; y < 4; y++)
				for (int x = 0; x < 4; x++)
					colour.setRGB(x, y, 0xFF336699);
			// The type is part of the name because newFile refuses a name that is already taken.
			File file = m_Folder.newFile("colour" + type + ".png");
			ImageIO.write(colour, "png", file);

			PNGImage image = new PNGImage();
			image.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, file.toURI());
			image.readMetaData();
			String rows = "";
			for (int channel = 0; channel < 3; channel++)
			{
				byte[] row = new byte[4];
				// The channel argument runs from 0 to 2, red, green and blue, and one row is read
				// for each.
				image.getDecoder().readPixelData(0, 0, channel, 3, 3, row);
				rows += Arrays.toString(row);
			}

			// Blue 153 read as a signed byte gives 153 - 256 = -103.
			assertEquals("type " + type, "[51, 51, 51, 51][102, 102, 102, 102][-103, -103, -103, -103]", rows);
		}
	}

	@Test(expected = UnsupportedFileFormatException.class)
	public void sixteenBitPngIsReportedUnsupported() throws Exception
	{
		File file = m_Folder.newFile("grey16.png");
		// TYPE_USHORT_GRAY makes ImageIO write 16-bit grey samples.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_USHORT_GRAY), "png", file);
		PNGImage image = new PNGImage();
		image.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, file.toURI());
		// The exception is expected here, before any pixel is read.
		image.readMetaData();
	}

	@Test
	public void pngReadThroughSegmentedStreamHasItsPixels() throws Exception
	{
		final File png = _png();
		// Each metadata request opens a new stream over the whole PNG file; there is no pixel-data
		// stream.
		ISegmentedStreamReader reader = new ISegmentedStreamReader()
		{
			public InputStream readMetaData(URI uri) throws IOException
			{
				return new FileInputStream(png);
			}

			public InputStream readPixelData(URI uri, int dimC, int dimZ, int dimT, int dimX, int dimY)
			{
				return null;
			}
		};
		PNGImage image = new PNGImage();
		image.initializeDecoder(IDecoder.DECODER_TYPE.SEGMENTED_STREAM_DECODER, new SegmentedStream(png.toURI(), reader));
		image.readMetaData();
		byte[] row = new byte[4];
		image.getDecoder().readPixelData(0, 0, 0, 1, 1, row);

		// The same row as in the URI test, now decoded through the segmented stream.
		assertEquals("[77, 77, 77, 77]", Arrays.toString(row));
	}
}
