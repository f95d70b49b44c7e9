package com.api.image.formats.jmfmovie;

import com.api.framework.util.Debug;
import com.api.image.formats.JpegImage;
import com.api.image.formats.codecs.IDecoder;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;

/**
 * Class implements a source stream reader (each frame is encoded in RGB format)
 *
 */
public class RGBSourceStream implements PullBufferStream
{
  /**
   * Movie image format
   */
  private int m_ImageWidth,
    m_ImageHeight;
  private VideoFormat m_VideoFormat;

  /**
   * Location of JPEG images
   */
  private Vector m_JPegImageFiles;
  private float m_FrameRate;

  /**
   * Frame sequence number
   */
  private long m_SeqNumber = 0;

  /**
   * Image processing
   */
  int m_NextImageIndex = 0;
  boolean m_Ended = false;

  /**
   * Constructor
   *
   * @param imageWidth  frame width
   * @param imageHeight frame heigh
   * @param frameRate   frame rate
   * @param imageLabels vector representing the image labels
   */
  public RGBSourceStream(int imageWidth, int imageHeight, float frameRate,
                         Vector imageLabels)
  {
    m_ImageWidth = imageWidth;
    m_ImageHeight = imageHeight;
    m_FrameRate = frameRate;
    m_JPegImageFiles = imageLabels;

    // Pixels are packed one per int as 0xRRGGBB, which matches the red, green and blue masks given
    // here.
    m_VideoFormat = new RGBFormat(new Dimension(m_ImageWidth, m_ImageHeight),
                                  Format.NOT_SPECIFIED, Format.intArray, frameRate,
                                  32, 0x0000ff0000, 0x0000ff00, 0x000000ff);
  }

  /*
   * Inherited methods
   */

  /* (non-Javadoc)
   * @see javax.media.protocol.PullBufferStream#willReadBlock()
   */
  public boolean willReadBlock()
  {
    return false;
  }

  /* (non-Javadoc)
   * @see javax.media.protocol.PullBufferStream#read(javax.media.Buffer)
   */
  public void read(Buffer buf) throws IOException
  {
    if (m_NextImageIndex >= m_JPegImageFiles.size())
    {                                                               // There are no more images to be read
      buf.setEOM(true);
      buf.setOffset(0);
      buf.setLength(0);
      m_Ended = true;

      return;
    }

    String jPegImageFile = (String) m_JPegImageFiles.elementAt(
      m_NextImageIndex);                          // Read the RGB array for the frame
    m_NextImageIndex++;

    JpegImage jpegImage = null;
    try {
      jpegImage = new JpegImage();
      jpegImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, jPegImageFile);
      jpegImage.readMetaData();

      // The raster is read as interleaved samples, three per pixel, which the packing loop below
      // relies on.
      int[] pixelData = jpegImage.getImageRaster().getPixels(0, 0, m_ImageWidth, m_ImageHeight, (int[]) null);

      int rgbData[] = null;
      int imageSize = m_ImageWidth * m_ImageHeight;

      if ((buf.getData() != null) && (buf.getData() instanceof int[]))
      {                                                                  // See is we can use the supplied buffer
        rgbData = (int[]) buf.getData();
      }

      // The caller's int array is reused only when it is large enough to hold width times height
      // pixels.
      if ((rgbData == null) || (rgbData.length < imageSize))
      {                                                           // File is bigger than the size of the supplied buffer
        rgbData = new int[imageSize];
        buf.setData(rgbData);  // Create a buffer to read image data into
      }

      int srcPixelIndex = 0;
      for (int i = 0; i < imageSize; i++)
      {                                                                  // Build and array of RGB data
        // This assumes exactly three samples per pixel; an image with a different sample count, or
        // smaller than the declared size, would misread the data or throw.
        rgbData[i] =
          ((pixelData[srcPixelIndex++] & 0xff) << 16)
          | ((pixelData[srcPixelIndex++] & 0xff) << 8)
          | (pixelData[srcPixelIndex++] & 0xff);
      }

      // The timestamp is the sequence number times the frame period in nanoseconds: at 25 fps,
      // frame 2 gets 2 * 40 ms, which is 80,000,000 ns.
      buf.setTimeStamp((long) ((m_SeqNumber * (1000.0f / m_FrameRate)) * 1000000.0f));  // Set the time stamp (nanoseconds)
      buf.setSequenceNumber(m_SeqNumber++);

      buf.setOffset(0); // Set the image dimensions
      buf.setLength(m_ImageWidth * m_ImageHeight);
      buf.setFormat(m_VideoFormat);
      buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);
    } catch (Exception e) {

      // A frame that fails to decode is only logged; the index has already advanced, so that image
      // is skipped and the buffer is left as the caller passed it in.
      Debug.warn(this, "read() - Exception creating movie frame", e);

    } finally {

      if (jpegImage != null) jpegImage.close();      // Clean up
    }
  }

  /* (non-Javadoc)
  * @see javax.media.protocol.SourceStream#getFormat()
  */
  public Format getFormat()
  {
    return m_VideoFormat;
  }

  /* (non-Javadoc)
   * @see javax.media.protocol.SourceStream#getContentDescriptor()
   */
  public ContentDescriptor getContentDescriptor()
  {
    return new ContentDescriptor(ContentDescriptor.RAW);
  }

  /* (non-Javadoc)
   * @see javax.media.protocol.SourceStream#getContentLength()
   */
  public long getContentLength()
  {
    return 0L;
  }

  /* (non-Javadoc)
   * @see javax.media.protocol.SourceStream#endOfStream()
   */
  public boolean endOfStream()
  {
    return m_Ended;
  }

  /* (non-Javadoc)
   * @see javax.media.protocol.Controls#getControls()
   */
  public Object[] getControls()
  {
    return new Object[0];
  }

  /* (non-Javadoc) 
   * @see javax.media.protocol.Controls#getControl(java.lang.String) 
   */
  public Object getControl(String arg0)
  {
    return null;
  }

}
