/*
 * Pairs a URI with an ISegmentedStreamReader that reads it. The constructor rejects a missing
 * value, so both accessors always return non-null objects. The fields are only set in the
 * constructor.
 */
package com.api.image.formats.codecs;

import com.api.image.exception.InvalidRequestForDecoderTypeException;

import java.net.URI;

/**
 * <p>Object to connect a segmented stream to a URI.</p>
 */
public class SegmentedStream
{
  //***************************************************************************
  // Data
  //***************************************************************************

  private URI m_Uri;
  private ISegmentedStreamReader m_Reader;

  //***************************************************************************
  // Constructor
  //***************************************************************************

  public SegmentedStream(URI uriIn, ISegmentedStreamReader readerIn) throws
    InvalidRequestForDecoderTypeException
  {
    // Both arguments are checked before either field is assigned, so a null in either one throws
    // InvalidRequestForDecoderTypeException and no object is built.
    if ( (uriIn == null) || (readerIn == null) )
    {
      String errorMessage
        = "SegmentedStream() - Both URI and ISegmentedStreamReader must be non-null";

      throw(new InvalidRequestForDecoderTypeException(errorMessage));
    }

    m_Uri = uriIn;
    m_Reader = readerIn;
  }

  //***************************************************************************
  // Accessor methods
  //***************************************************************************

  public URI getUri()
  {
    return(m_Uri);
  }

  /**
   * Returns the reader given to the constructor, never null because of the check there.
   */
  public ISegmentedStreamReader getReader()
  {
    return(m_Reader);
  }

}
