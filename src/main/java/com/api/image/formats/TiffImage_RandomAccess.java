package com.api.image.formats;

import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.formats.codecs.TiffDecoder_RandomAccess;

import java.io.InputStream;
import java.net.URI;

/**
 * TiffImage variant whose decoders are always TiffDecoder_RandomAccess, created for any of the
 * supported source kinds.
 */
public class TiffImage_RandomAccess extends TiffImage
{
	/**
	 * Constructor
	 * @throws FailedToAllocateMemoryException if failed to allocate memory to data
	 */
	public TiffImage_RandomAccess() throws FailedToAllocateMemoryException
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param	dpi resolution in pixels/inch 
	 * @throws FailedToAllocateMemoryException if failed to allocate memory to data
	 */
	public TiffImage_RandomAccess(int dpi) throws FailedToAllocateMemoryException
	{
		super(dpi);
	}
	
	/**
	 * Initialize a decoder of type randomAccess  
	 * @param type decoderType
	 * @param source Objects of specific types specific to the decoder type
	 * @throws UnsupportedDecoderTypeException if an unsupported decoder type is passed in
	 */
	@Override
	public void initializeDecoder(IDecoder.DECODER_TYPE type, Object source) throws UnsupportedDecoderTypeException
	{
		// The decoder type selects the set of accepted source classes. A source that is not one of
		// those classes throws instead of leaving m_Decoder unchanged.
		switch (type)
		{
			case URI_DECODER:
			{
				// A URI source may be given as a String or as a URI.
				if (source instanceof String)
					m_Decoder = new TiffDecoder_RandomAccess(this, (String)source);
				else if (source instanceof URI)
					m_Decoder = new TiffDecoder_RandomAccess(this, (URI)source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to URI_DECODER");
				break;
			}				
			// In-memory data is accepted either as a flat byte array or as a four-dimensional byte
			// array.
			case MEMORY_DECODER:
			{
				if (source instanceof byte[])
					m_Decoder = new TiffDecoder_RandomAccess(this, (byte[])source);
				else if (source instanceof byte[][][][])
					m_Decoder = new TiffDecoder_RandomAccess(this, (byte[][][][])source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to MEMORY_DECODER");
				break;
			}
			case STREAM_DECODER:
			{
				if (source instanceof InputStream)
					m_Decoder = new TiffDecoder_RandomAccess(this, (InputStream)source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to STREAM_DECODER");
				break;
			}
			case SEGMENTED_STREAM_DECODER:
			{
				if (source instanceof SegmentedStream)
					m_Decoder = new TiffDecoder_RandomAccess(this, (SegmentedStream)source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to SEGMENTED_STREAM_DECODER");
				break;
			}
			// Any decoder type not handled above is rejected with a message naming the type.
			default:
				//throw bad decoder type
				if (type != null)
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unsupported decoder type:" + type);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - decoder type cannot be null");
		}
	}

}
