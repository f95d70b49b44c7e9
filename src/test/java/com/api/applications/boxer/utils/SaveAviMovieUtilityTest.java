/*
 * Writes a 5x3, three-frame AVI and reads the bytes back little-endian, the byte order of RIFF,
 * checking the headers, the movi chunks, the idx1 index and each frame's first pixel.
 */
package com.api.applications.boxer.utils;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveAviMovieUtilityTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads four bytes at an absolute offset as ASCII; absolute get leaves the buffer position
	 * unchanged.
	 */
	private static String fourCC(ByteBuffer b, int at)
	{
		byte[] code = new byte[4];
		for (int i = 0; i < 4; i++)
			code[i] = b.get(at + i);
		return new String(code, StandardCharsets.US_ASCII);
	}

	@Test
	public void movieHasOneIndexedFrameChunkPerImageAndCorrectSizes() throws Exception
	{
		File file = new File(tmp.getRoot(), "movie.avi");
		// the count announced up front is corrected to the frames really added
		SaveAviMovieUtility movie = new SaveAviMovieUtility(file, 5, 3, 10, 4);
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (Color color : colors)
		{
			BufferedImage image = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, color.getRGB());
			movie.addImage(image);
		}
		movie.finishAVI();

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", fourCC(b, 0));
		// The RIFF size excludes the 8 bytes of the "RIFF" tag and the size field itself.
		assertEquals(b.capacity() - 8, b.getInt(4));
		assertEquals("AVI ", fourCC(b, 8));
		// 12 (RIFF header) + 12 (hdrl LIST header) + 8 (avih chunk header) + 16 reaches the
		// total-frames field, the fifth value of avih.
		assertEquals(3, b.getInt(12 + 12 + 8 + 16)); // avih total frames
		int rowSize = 16; // 5 pixels * 3 bytes, padded to 4
		// idx1 ends the file: an 8-byte header plus one 16-byte entry per frame, 56 bytes for 3
		// frames.
		int idx1 = b.capacity() - (8 + 3 * 16);
		assertEquals("idx1", fourCC(b, idx1));
		// Each chunk is an 8-byte header plus 3 rows of 16 bytes, 56 bytes, so the movi LIST
		// starts 12 + 3 × 56 = 180 bytes before idx1.
		int movi = idx1 - (12 + 3 * (8 + rowSize * 3));
		assertEquals("LIST", fourCC(b, movi));
		assertEquals("movi", fourCC(b, movi + 8));
		for (int frame = 0; frame < 3; frame++)
		{
			int chunk = movi + 12 + frame * (8 + rowSize * 3);
			assertEquals("00db", fourCC(b, chunk));
			// The index offset of each entry, at byte 8 of its 16, counts from the "movi" tag.
			assertEquals(chunk - (movi + 8), b.getInt(idx1 + 8 + frame * 16 + 8));
			// top-left pixel is the first pixel of the last (bottom-up) row, stored blue, green, red
			int pixel = chunk + 8 + 2 * rowSize;
			Color color = new Color(b.get(pixel + 2) & 0xFF, b.get(pixel + 1) & 0xFF, b.get(pixel) & 0xFF);
			assertEquals(colors[frame], color);
		}
	}
}
