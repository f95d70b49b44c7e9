/*
 * Writes an 8 x 8 RGB JPEG with ImageIO, reads it back through JpegImage with a segmented-stream
 * decoder, and compares one row of channel 1 with ImageIO's own decoding of the same file. The
 * expected values come from decoding the file rather than from the colour written, because JPEG
 * compression may change the samples. The application is started once for the class so that the
 * image code finds its preferences, and it is restored afterwards.
 */
package com.api.image.formats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.ISegmentedStreamReader;
import com.api.image.formats.codecs.SegmentedStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JPEG files read through JpegImage give the pixels ImageIO decodes from them.
 */
public class JpegImageTest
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

	@Test
	public void jpegReadThroughSegmentedStreamHasItsPixels() throws Exception
	{
		BufferedImage rgb = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				rgb.setRGB(x, y, 0x4080C0);
		// The TemporaryFolder rule deletes this file after the test.
		final File jpeg = m_Folder.newFile("rgb.jpg");
		ImageIO.write(rgb, "jpg", jpeg);
		// The reader opens a new stream over the whole file for metadata, and it has no stream for
		// pixel data.
		ISegmentedStreamReader reader = new ISegmentedStreamReader()
		{
			public InputStream readMetaData(URI uri) throws IOException
			{
				return new FileInputStream(jpeg);
			}

			public InputStream readPixelData(URI uri, int dimC, int dimZ, int dimT, int dimX, int dimY)
			{
				return null;
			}
		};
		JpegImage image = new JpegImage();
		image.initializeDecoder(IDecoder.DECODER_TYPE.SEGMENTED_STREAM_DECODER, new SegmentedStream(jpeg.toURI(), reader));
		image.readMetaData();
		// Eight bytes hold one sample for each pixel of an 8-pixel row.
		byte[] green = new byte[8];
		image.getDecoder().readPixelData(1, 0, 0, 2, 2, green);

		// getSamples(x 0, y 2, width 8, height 1, band 1) gives the green samples of row 2 as
		// ImageIO decodes them.
		int[] decoded = ImageIO.read(jpeg).getRaster().getSamples(0, 2, 8, 1, 1, (int[])null);
		byte[] expected = new byte[8];
		// Narrowing to bytes makes samples above 127 compare as the same signed bytes the decoder
		// writes.
		for (int i = 0; i < 8; i++)
			expected[i] = (byte)decoded[i];
		assertEquals(8, image.getImageWidth());
		assertArrayEquals(expected, green);
	}
}
