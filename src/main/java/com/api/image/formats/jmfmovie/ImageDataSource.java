package com.api.image.formats.jmfmovie;

import java.io.IOException;
import java.util.Vector;

import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

/**
 * JMF data source that hands a list of image files to a processor as one video stream: JPEG
 * files passed on as they are (JpegFileSourceStream), or images decoded to RGB frames
 * (RGBSourceStream).
 */
public class ImageDataSource extends PullBufferDataSource
{
	/**
	 * The kind of frames the stream delivers.
	 */
	public static enum SOURCE_STREAM_TYPE
	{
		JPEG_FILE_DATA,
		RGB_DATA
	}

	/** The one stream of the source. */
	private final PullBufferStream[] m_Streams = new PullBufferStream[1];

	/**
	 * Constructor
	 *
	 * @param type        kind of frames to deliver
	 * @param width       frame width
	 * @param height      frame height
	 * @param frameRate   frame rate
	 * @param imageFiles  vector of the image file paths, in frame order
	 */
	public ImageDataSource(SOURCE_STREAM_TYPE type, int width, int height, float frameRate, Vector imageFiles)
	{
		// Any other type, including a null one, gets the JPEG file stream.
		if (type == SOURCE_STREAM_TYPE.RGB_DATA)
			m_Streams[0] = new RGBSourceStream(width, height, frameRate, imageFiles);
		else
			m_Streams[0] = new JpegFileSourceStream(width, height, frameRate, imageFiles);
	}

	@Override
	public PullBufferStream[] getStreams()
	{
		// The array itself is returned, so a caller storing into it replaces the stream this
		// source serves.
		return m_Streams;
	}

	/**
	 * The frames are raw buffers of the stream's format.
	 */
	@Override
	public String getContentType()
	{
		return ContentDescriptor.RAW;
	}

	/**
	 * The files are opened frame by frame by the stream, so there is nothing to connect.
	 */
	@Override
	public void connect() throws IOException
	{
	}

	@Override
	public void disconnect()
	{
	}

	@Override
	public void start() throws IOException
	{
	}

	@Override
	public void stop() throws IOException
	{
	}

	@Override
	public Time getDuration()
	{
		// No duration is reported, although the stream is given the frame rate and the file list.
		return DURATION_UNKNOWN;
	}

	@Override
	public Object[] getControls()
	{
		// No controls are offered, and getControl returns null for every type.
		return new Object[0];
	}

	@Override
	public Object getControl(String controlType)
	{
		return null;
	}
}
