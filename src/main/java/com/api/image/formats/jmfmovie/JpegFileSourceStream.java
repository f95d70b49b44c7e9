package com.api.image.formats.jmfmovie;

import java.awt.Dimension;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;

/**
 * Class implements a source stream reader
 *
 */
public class JpegFileSourceStream implements PullBufferStream
{
  private Vector m_JPegImageFiles;
  private VideoFormat m_VideoFormat;
  private int m_NextImageIndex = 0;
  private boolean m_Ended = false;

  /**
   * Constructor
   *
   * @param width       frame width
   * @param height      frame height
   * @param frameRate   frame rate
   * @param imageLabels vector of image labels
   */
  public JpegFileSourceStream(int width, int height, float frameRate,
                              Vector imageLabels)
  {
    m_JPegImageFiles = imageLabels;

    m_VideoFormat = new VideoFormat(VideoFormat.JPEG, new Dimension(
      width, height), Format.NOT_SPECIFIED, Format.byteArray, frameRate);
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
    // After the last file, every further read yields an empty end-of-media buffer and marks the
    // stream as ended.
    if (m_NextImageIndex >= m_JPegImageFiles.size())
    {                                                               // There are no more images to be read
      buf.setEOM(true);
      buf.setOffset(0);
      buf.setLength(0);
      m_Ended = true;

      return;
    }

    String jPegImageFile = (String) m_JPegImageFiles.elementAt(
      m_NextImageIndex);
    m_NextImageIndex++;

    RandomAccessFile raFile = new RandomAccessFile(jPegImageFile, "r");
    byte jBuffer[] = null;

    // The caller's byte array is reused when it is large enough, which avoids allocating a new
    // array for every frame.
    if ((buf.getData() != null) && (buf.getData() instanceof byte[]))
    {                                                                       // See is we can use the supplied buffer
      jBuffer = (byte[]) buf.getData();
    }

    // A new array is allocated only when there is none or it is shorter than the file; longer
    // arrays are kept, so setLength rather than the array length gives the frame size.
    if ((jBuffer == null) || (jBuffer.length < raFile.length()))
    {                                                               // File is bigger than the size of the supplied buffer
      jBuffer = new byte[(int) raFile.length()];  // Create a buffer to read image data into
      buf.setData(jBuffer);

    }
    // If readFully throws, the file is left open because the close below is never reached.
    raFile.readFully(jBuffer, 0, (int) raFile.length());

    buf.setOffset(0);
    buf.setLength((int) raFile.length());
    buf.setFormat(m_VideoFormat);
    // Every frame is flagged as a key frame, since each one is a complete JPEG image on its own.
    buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);   // Indicate this is a key frame

    raFile.close();     // Close the file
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
