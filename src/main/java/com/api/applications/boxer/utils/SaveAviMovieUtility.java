package com.api.applications.boxer.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a movie as an uncompressed AVI file (24-bit RGB frames): the constructor writes the
 * headers, addImage appends one frame, finishAVI writes the frame index, sets the sizes and the
 * frame count and closes the file. closeFileIOStream closes it without finishing (a cancelled
 * movie).
 */
public class SaveAviMovieUtility
{
	private static final int AVIF_HASINDEX   = 0x10;
	private static final int AVIIF_KEYFRAME  = 0x10;

	private final RandomAccessFile m_File;
	private final int              m_Width;
	private final int              m_Height;
	private final int              m_FrameSize;
	private final ByteArrayOutputStream m_Index = new ByteArrayOutputStream();
	private int                    m_FrameCount;
	private long                   m_AvihFramesPos;
	private long                   m_StrhLengthPos;
	private long                   m_MoviListSizePos;
	private long                   m_MoviStart;

	/**
	 * @param frameCount the number of frames the movie will have (the header is corrected by
	 *            finishAVI if fewer or more are added)
	 */
	public SaveAviMovieUtility(File file, int width, int height, int framesPerSecond, int frameCount) throws IOException
	{
		m_Width = width;
		m_Height = height;
		m_FrameSize = _rowSize() * height;
		if (file.exists() && !file.delete())
		{
			throw new IOException("Cannot replace " + file.getAbsolutePath());
		}
		m_File = new RandomAccessFile(file, "rw");
		int fps = framesPerSecond > 0 ? framesPerSecond : 1;

		_fourCC("RIFF");
		_int(0); // patched by finishAVI
		_fourCC("AVI ");

		_fourCC("LIST");
		_int(4 + (8 + 56) + (12 + (8 + 56) + (8 + 40)));
		_fourCC("hdrl");
		_fourCC("avih");
		_int(56);
		_int(1000000 / fps);
		_int(m_FrameSize * fps);
		_int(0);
		_int(AVIF_HASINDEX);
		m_AvihFramesPos = m_File.getFilePointer();
		_int(frameCount);
		_int(0);
		_int(1);
		_int(m_FrameSize);
		_int(width);
		_int(height);
		_int(0);
		_int(0);
		_int(0);
		_int(0);

		_fourCC("LIST");
		_int(4 + (8 + 56) + (8 + 40));
		_fourCC("strl");
		_fourCC("strh");
		_int(56);
		_fourCC("vids");
		_fourCC("DIB ");
		_int(0);
		_short(0);
		_short(0);
		_int(0);
		_int(1);
		_int(fps);
		_int(0);
		m_StrhLengthPos = m_File.getFilePointer();
		_int(frameCount);
		_int(m_FrameSize);
		_int(-1);
		_int(0);
		_short(0);
		_short(0);
		_short(width);
		_short(height);

		_fourCC("strf");
		_int(40);
		_int(40);
		_int(width);
		_int(height);
		_short(1);
		_short(24);
		_int(0);
		_int(m_FrameSize);
		_int(0);
		_int(0);
		_int(0);
		_int(0);

		_fourCC("LIST");
		m_MoviListSizePos = m_File.getFilePointer();
		_int(0); // patched by finishAVI
		m_MoviStart = m_File.getFilePointer();
		_fourCC("movi");
	}

	private int _rowSize()
	{
		return (m_Width * 3 + 3) & ~3;
	}

	/**
	 * Appends one frame; an image of another size is cropped or padded with black.
	 */
	public void addImage(BufferedImage image) throws IOException
	{
		byte[] frame = new byte[m_FrameSize];
		int rowSize = _rowSize();
		int width = Math.min(m_Width, image.getWidth());
		int height = Math.min(m_Height, image.getHeight());
		for (int y = 0; y < height; y++)
		{
			// rows are stored bottom-up, pixels as blue, green, red
			int offset = (m_Height - 1 - y) * rowSize;
			for (int x = 0; x < width; x++)
			{
				int rgb = image.getRGB(x, y);
				frame[offset + 3 * x] = (byte) rgb;
				frame[offset + 3 * x + 1] = (byte) (rgb >> 8);
				frame[offset + 3 * x + 2] = (byte) (rgb >> 16);
			}
		}
		long chunkOffset = m_File.getFilePointer() - m_MoviStart;
		_fourCC("00db");
		_int(m_FrameSize);
		m_File.write(frame);

		_indexFourCC("00db");
		_indexInt(AVIIF_KEYFRAME);
		_indexInt((int) chunkOffset);
		_indexInt(m_FrameSize);
		m_FrameCount++;
	}

	/**
	 * Writes the index and the final sizes, then closes the file.
	 */
	public void finishAVI() throws IOException
	{
		long moviEnd = m_File.getFilePointer();
		_fourCC("idx1");
		_int(m_Index.size());
		m_File.write(m_Index.toByteArray());
		long end = m_File.getFilePointer();

		m_File.seek(4);
		_int((int) (end - 8));
		m_File.seek(m_MoviListSizePos);
		_int((int) (moviEnd - m_MoviStart));
		m_File.seek(m_AvihFramesPos);
		_int(m_FrameCount);
		m_File.seek(m_StrhLengthPos);
		_int(m_FrameCount);
		closeFileIOStream();
	}

	public void closeFileIOStream() throws IOException
	{
		m_File.close();
	}

	private void _fourCC(String code) throws IOException
	{
		m_File.write(code.getBytes("US-ASCII"));
	}

	private void _int(int value) throws IOException
	{
		m_File.write(value & 0xFF);
		m_File.write((value >> 8) & 0xFF);
		m_File.write((value >> 16) & 0xFF);
		m_File.write((value >> 24) & 0xFF);
	}

	private void _short(int value) throws IOException
	{
		m_File.write(value & 0xFF);
		m_File.write((value >> 8) & 0xFF);
	}

	private void _indexFourCC(String code) throws IOException
	{
		m_Index.write(code.getBytes("US-ASCII"));
	}

	private void _indexInt(int value)
	{
		m_Index.write(value & 0xFF);
		m_Index.write((value >> 8) & 0xFF);
		m_Index.write((value >> 16) & 0xFF);
		m_Index.write((value >> 24) & 0xFF);
	}
}
