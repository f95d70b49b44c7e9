package com.api.image.formats.codecs;

import com.api.framework.filesystem.FileSystemUtility;
import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.FiveDImage.FRAME_SEQUENCE_ORDERING;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashMap;

public abstract class ImageDecoder implements IDecoder
{
	protected URI				m_URI;				// used for URI_DECODERS
	private InputStream 		m_InputStream;		// used for STREAM_DECODERS
	private byte []				m_MemoryBuffer;		// used for MEMORY_DECODERS
	private byte []				m_StreamPixelBuffer;// used for the STREAM_DECODER
	private byte [][][][]		m_4DMemoryBuffer;	// used for MEMORY_DECODERS
	private BufferedInputStream	m_RandomAccessReader;	// used for URI_DECODERS
	protected BufferedInputStream	m_BufferedInputReader;
	private int					m_RandomAccessLocation = 0;
	private SegmentedStream		m_SegmentedStream;	// used for SEGMENTED_STREAM_DECODERS
	
	// the type of decoder for this object
	protected DECODER_TYPE		m_Type;
	
	private FRAME_SEQUENCE_ORDERING m_FrameSequencing;
	
	// does the source for this decoder contain metadata
	private boolean m_SourceContainsMetadata;
	
	private static boolean s_MemDebug = false;
	public static HashMap<String, Integer> s_AllocatedImages = new HashMap<String, Integer>();
	
	/*
	 * Constructor methods
	 * 
	 */
	
	public ImageDecoder(URI uri)
	{
		m_URI = uri;
		m_Type = DECODER_TYPE.URI_DECODER;
		setMetadataContainedInSource(true);
	}
	
	public ImageDecoder(String uri)
	{
		m_URI = FileSystemUtility.createUri(uri);
		m_Type = DECODER_TYPE.URI_DECODER;
		setMetadataContainedInSource(true);
	}

	public ImageDecoder(byte [] memoryBuffer)
	{
		m_MemoryBuffer = memoryBuffer;
		m_Type = DECODER_TYPE.MEMORY_DECODER;
		setMetadataContainedInSource(true);
	}

	/**
	 * Creates a memory decoder over a 4D frame buffer using CZT ordering.
	 * @param memoryBuffer4D
	 */
	public ImageDecoder(byte [][][][] memoryBuffer4D)
	{
		m_4DMemoryBuffer = memoryBuffer4D;
		m_Type = DECODER_TYPE.MEMORY_DECODER;
		// A 4D buffer given without an ordering is indexed as [channel][z][time]. Its source
		// carries no metadata, so the caller must supply the image dimensions.
		setMemoryFrameSequence(FRAME_SEQUENCE_ORDERING.CZT_ORDERING);
		setMetadataContainedInSource(false);
	}

	/**
	 * Creates a memory decoder over a 4D frame buffer using the given ordering.
	 * @param memoryBuffer4D
	 * @param ordering
	 */
	public ImageDecoder(byte [][][][] memoryBuffer4D, FRAME_SEQUENCE_ORDERING ordering)
	{
		m_4DMemoryBuffer = memoryBuffer4D;
		m_Type = DECODER_TYPE.MEMORY_DECODER;
		setMemoryFrameSequence(ordering);
		setMetadataContainedInSource(false);
	}
	
	public ImageDecoder(InputStream inputStream)
	{
		m_InputStream = inputStream;
		m_Type = DECODER_TYPE.STREAM_DECODER;
		setMetadataContainedInSource(true);
	}
	
	public ImageDecoder(SegmentedStream segmentedStream)
	{
		m_SegmentedStream = segmentedStream;
		m_Type = DECODER_TYPE.SEGMENTED_STREAM_DECODER;
		setMetadataContainedInSource(true);
	}

	/*
	 * Access methods
	 * 
	 */
	
	public DECODER_TYPE getDecoderType() { return m_Type; }
	
	/**
	 * This switches the type to MEMORY_DECODER without touching the metadata flag or any open
	 * readers.
	 */
	protected void setAsMemoryDecoder(byte [] memoryBuffer)
	{
		m_MemoryBuffer = memoryBuffer;
		m_Type = DECODER_TYPE.MEMORY_DECODER;
	}
	
	public void setMemoryFrameSequence(FRAME_SEQUENCE_ORDERING frameSequencing) { m_FrameSequencing = frameSequencing; }
	
	public FRAME_SEQUENCE_ORDERING getMemoryFrameSequence() { return m_FrameSequencing; }
	
	public void setMetadataContainedInSource(boolean flag) {m_SourceContainsMetadata = flag; }
	
	public boolean isMetadataContainedInSource() {return m_SourceContainsMetadata; }
	
	/*
	 * Decoder methods
	 * 
	 */
	
	
	// Reads metadata from a URI, byte[], InputStream, or SegmentedStream based upon the decoder constructor
	public boolean readMetaData() throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		boolean readSuccessful=false;
		
		// Each source type goes to its own overload. The base overloads throw
		// UnsupportedDecoderTypeException, so a subclass overrides only the sources it supports.
		switch ( m_Type )
		{
		case URI_DECODER:				readSuccessful = readMetaData(m_URI);					break;
		case MEMORY_DECODER:			readSuccessful = readMetaData(m_MemoryBuffer);			break;
		case STREAM_DECODER:			readSuccessful = readMetaData(m_InputStream);			break;
		case SEGMENTED_STREAM_DECODER:	readSuccessful = readMetaData(m_SegmentedStream);		break;
		}
		
		return readSuccessful;
	}
	
	// URI Decoder Methods
	public boolean readMetaData(URI uri) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		Debug.warn(this,"readMetaData(URI uri) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readMetaData(URI uri) - This method is unsupported by this class.");
	}

	
	// Memory Decoder Methods
	public boolean readMetaData(byte [] memoryBuffer) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		Debug.warn(this,"readMetaData(byte[] memoryBuffer) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readMetaData(byte[] memoryBuffer) - This method is unsupported by this class.");
	}
	
	
	// InputStream Decoder Methods
	public boolean readMetaData(InputStream inputStream) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		Debug.warn(this,"readMetaData(InputStream inputStream) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readMetaData(InputStream inputStream) - This method is unsupported by this class.");
	}
	
	// SegmentedStream Decoder Methods
	public boolean readMetaData(SegmentedStream segmentedStream) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		Debug.warn(this,"readMetaData(SegmentedStream segmentedStream) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readMetaData(SegmentedStream segmentedStream) - This method is unsupported by this class.");
	}
	

	/**
	 * Reads pixels from a URI, byte[], InputStream, or SegmentedStream based upon the decoder constructor
	 */
	public boolean readPixelData(int offset, int numberOfBytes, int channel, int zSection, int timePoint, byte [] pixelBuffer) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException 
	{
		boolean readSuccessful=false;
		
		switch ( m_Type )
		{
		case URI_DECODER:				readSuccessful = readPixelData(m_URI, offset, numberOfBytes, channel, zSection, timePoint, pixelBuffer);							break;
		case MEMORY_DECODER:
			// A flat memory buffer takes priority over a 4D buffer. If neither is set, nothing is
			// read and the method returns false.
			if (m_MemoryBuffer != null)
			{
				readSuccessful = readPixelData(m_MemoryBuffer, offset, numberOfBytes, channel, zSection, timePoint, pixelBuffer);							break;
			}
			else if (m_4DMemoryBuffer != null)
			{
				readSuccessful = readPixelData(m_4DMemoryBuffer, offset, numberOfBytes, channel, zSection, timePoint, pixelBuffer);							break;
			}
			break;
		case STREAM_DECODER:			readSuccessful = readPixelData(m_InputStream, offset, numberOfBytes, channel, zSection, timePoint, pixelBuffer);						break;
		case SEGMENTED_STREAM_DECODER:	readSuccessful = readPixelData(m_SegmentedStream, offset, numberOfBytes, channel, zSection, timePoint, pixelBuffer);		break;
		}
		
		return readSuccessful;
	};
	
	// URI Decoder Methods

	public boolean readPixelData(URI uri, int offset, int numberOfBytes, int channel, int zSection, int timePoint, byte [] pixelBuffer) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException   
	{
		Debug.warn(this,"readPixelData(URI uri, ...) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readPixelData(URI uri, ...) - This method is unsupported by this class.");
	}
	
	// Memory Decoder Methods
	
	public boolean readPixelData(byte[] memoryBuffer, int offset, int numberOfBytes, int channel, int zSection, int timePoint, byte[] pixelBuffer)  throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException 
	{
		Debug.warn(this,"readPixelData(byte[], ...) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readPixelData(byte[], ...) - This method is unsupported by this class.");
	}
	
	public boolean readPixelData(byte[][][][] memoryBuffer4D, int offset, int numberOfBytes, int channel, int zSection, int timePoint, byte[] pixelBuffer)  throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException 
	{
		Debug.warn(this,"readPixelData(byte[][][][], ...) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readPixelData(byte[][][][], ...) - This method is unsupported by this class.");
	}
	
	// InputStream Decoder Methods

	public boolean readPixelData(InputStream inputStream, int offset, int numberOfBytes, int channel, int zSection, int timePoint, byte [] pixelBuffer) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException 
	{
		Debug.warn(this,"readPixelData(InputStream, ...) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readPixelData(InputStream, ...) - This method is unsupported by this class.");
	}
	
	// SegmentedStream Decoder Methods

	public boolean readPixelData(SegmentedStream segmentedStream, int offset, int numberOfBytes, int channel, int zSection, int timePoint, byte [] pixelBuffer) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException 
	{
		Debug.warn(this,"readPixelData(ISegmentedStreamReader, ...) - This method is unsupported by this class."); 
		throw new UnsupportedDecoderTypeException("readPixelData(ISegmentedStreamReader, ...) - This method is unsupported by this class.");
	}
	
	/**
	 * Returns the pixel buffer read from the stream by a STREAM_DECODER.
	 * @return - reference to the pixel buffer.
	 * @exception InvalidRequestForDecoderTypeException
	 */
	public byte [] getStreamPixelBuffer() throws InvalidRequestForDecoderTypeException
	{
		byte [] pixelBuffer = null;
		
		if (m_Type == DECODER_TYPE.STREAM_DECODER )
		{
			pixelBuffer = m_StreamPixelBuffer;
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("getStreamPixelBuffer() - This is not a valid method for non-STREAM_DECODER decoders"); 			
		}
		
		return pixelBuffer;
	}
	
	/**
	 * Sets the stream pixel buffer.
	 * @param pixelBuffer
	 */
	public void setStreamPixelBuffer(byte [] pixelBuffer)
	{
		m_StreamPixelBuffer = pixelBuffer;
	}

	public URI getURI() throws InvalidRequestForDecoderTypeException
	{
		URI uri=null;
		
		if (m_Type == DECODER_TYPE.URI_DECODER )
		{
			uri = m_URI;
		}
		else if (m_Type == DECODER_TYPE.SEGMENTED_STREAM_DECODER )
		{
			// A segmented decoder reports its URI through the segmented stream, so this also works
			// for that type.
			uri = m_SegmentedStream.getUri();
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("getURI() - This is not a valid method for non-URI_DECODER decoders"); 			
		}
		
		return uri;
	}
	
	public byte [] getMemoryBuffer() throws InvalidRequestForDecoderTypeException
	{
		byte [] memoryBuffer=null;
		
		if (m_Type == DECODER_TYPE.MEMORY_DECODER )
		{
			memoryBuffer = m_MemoryBuffer;
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("getMemoryBuffer() - This is not a valid method for non-MEMORY_DECODER decoders"); 			
		}
		
		return memoryBuffer;
	}
	
	public byte [][][][] get4DMemoryBuffer() throws InvalidRequestForDecoderTypeException
	{
		byte [][][][] memoryBuffer=null;
		
		if (m_Type == DECODER_TYPE.MEMORY_DECODER )
		{
			memoryBuffer = m_4DMemoryBuffer;
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("get4DMemoryBuffer() - This is not a valid method for non-MEMORY_DECODER decoders"); 			
		}
		
		return memoryBuffer;
	}

	public SegmentedStream getSegmentedStream() throws InvalidRequestForDecoderTypeException
	{
		SegmentedStream segmentedStream=null;
		
		if (m_Type == DECODER_TYPE.SEGMENTED_STREAM_DECODER )
		{
			segmentedStream = m_SegmentedStream;
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("getSegmentedStream() - This is not a valid method for non-SEGMENTED_STREAM_DECODER decoders"); 			
		}
		
		return segmentedStream;
	}

	public Object getRandomAccessFileReader() throws InvalidRequestForDecoderTypeException
	{
		Object randomAccessFileReader=null;
		
		if (m_Type == DECODER_TYPE.URI_DECODER )
		{
			randomAccessFileReader = m_RandomAccessReader;
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("getRandomAccessFileReader() - This is not a valid method for non-URI_DECODER decoders"); 			
		}
		
		return randomAccessFileReader;
	}

	public BufferedInputStream getBufferedFileReader() throws InvalidRequestForDecoderTypeException
	{
		return m_BufferedInputReader;
	}

	public InputStream getInputStreamReader() throws InvalidRequestForDecoderTypeException
	{
		InputStream inputStreamReader=null;
		
		// Segmented stream decoders share the plain stream field with stream decoders.
		if (m_Type == DECODER_TYPE.STREAM_DECODER || m_Type == DECODER_TYPE.SEGMENTED_STREAM_DECODER)
		{
			inputStreamReader = m_InputStream;
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("getInputStreamReader() - This is not a valid method for non-STREAM_DECODER or non-SEGMENTED_STREAM_DECODER decoders"); 			
		}
		
		return inputStreamReader;
	}

	public void setInputStreamReader(InputStream inputStreamReader) throws InvalidRequestForDecoderTypeException
	{
		if (m_Type == DECODER_TYPE.STREAM_DECODER || m_Type == DECODER_TYPE.SEGMENTED_STREAM_DECODER)
		{
			m_InputStream = inputStreamReader;
		}
		else
		{
			throw new InvalidRequestForDecoderTypeException("setInputStreamReader() - This is not a valid method for non-STREAM_DECODER decoders"); 			
		}
	}

	/**
	 * This method will open the file associated with this object for random access read I/O.
	 * @exception FileNotFoundException
	 * @exception IOException
	 */
	// Note: consider adding extra "synchronize" with file object of read as a file can be opened for multiple I/O at same time
	public void openFileForRandomReadAccess(URI uri, FiveDImage image) throws FileNotFoundException, IOException
	{
		if (uri!=null)
		{
			String path = LocationUtility.getLocationCorrectedUriPath(uri);
			
			// Close any file readers that may be present from a previous open call 
			deleteFileReader();
				
			// open the file for random reads
			File file = new File(path);
			// This memory tracking runs only with the static debug flag on. Entries are keyed by
			// toString(), and deleteFileReader removes them. The total is reported in megabytes,
			// for example 78,643,200 bytes prints as 75.0Mb.
			if (s_MemDebug) {
				synchronized (s_AllocatedImages) {
					s_AllocatedImages.put(this.toString(), (int)file.length());
					Integer sum = new Integer(0);
					for (Integer n : s_AllocatedImages.values()) {
						sum = sum + n;
					}
					Debug.info(String.format("Unreleased: %d images using %.1fMb", s_AllocatedImages.size(), (double)sum / (1024*1024)));
				}
			}
			
			// The whole file is read into m_MemoryBuffer in one call at open time. Later
			// readFileBytes calls copy from memory and never touch the stream again.
			m_RandomAccessReader = new BufferedInputStream(new FileInputStream(path));
			m_MemoryBuffer = new byte[(int)(file.length())];
			m_RandomAccessReader.read(m_MemoryBuffer, 0, (int)file.length());
			m_RandomAccessLocation = 0;

			// The image is required here, unlike the String overload, which tolerates a null
			// image.
			image.setImageByteSize(file.length());
			image.setLastModified(file.lastModified());
		}
	}

	/**
	 * This method will open the file associated with this object for random access read I/O.
	 * @exception FileNotFoundException
	 * @exception IOException
	 */
	// Note: consider adding extra "synchronize" with file object of read as a file can be opened for multiple I/O at same time
	public void openFileForRandomReadAccess(String uri, FiveDImage image) throws FileNotFoundException, IOException
	{
		if (uri!=null)
		{
			// Close any file readers that may be present from a previous open call 
			deleteFileReader();
				
			// open the file for random reads
			File file = new File(uri);
			m_RandomAccessReader = new BufferedInputStream(new FileInputStream(uri));
			m_MemoryBuffer = new byte[(int)(file.length())];
			m_RandomAccessReader.read(m_MemoryBuffer, 0, (int)file.length());
			m_RandomAccessLocation = 0;

			if (s_MemDebug) {
				synchronized (s_AllocatedImages) {
					s_AllocatedImages.put(this.toString(), (int)file.length());
					Integer sum = new Integer(0);
					for (Integer n : s_AllocatedImages.values()) {
						sum = sum + n;
					}
					Debug.info(String.format("Unreleased: %d images using %.1fMb", s_AllocatedImages.size(), (double)sum / (1024*1024)));
				}
			}

			// A null image is allowed here, and then only the file is loaded.
			if (image!=null)
			{
				image.setImageByteSize(file.length());
				image.setLastModified(file.lastModified());
			}
		}

	}

	/**
	 * This method will open the file associated with this object for buffered access read I/O.
	 * @exception FileNotFoundException
	 * @exception IOException
	 */
	// Note: consider adding extra "synchronize" with file object of read as a file can be opened for multiple I/O at same time
	public void openFileForBufferedReadAccess(URI uri, FiveDImage image) throws FileNotFoundException, IOException
	{
		if (uri!=null)
		{
			String path = LocationUtility.getLocationCorrectedUriPath(uri);

			// Close any file readers that may be present from a previous open call 
			deleteFileReader();

			// open the file for buffered reads
			m_BufferedInputReader = new BufferedInputStream(new FileInputStream(path));
			File file = new File(path);
			image.setImageByteSize(file.length());
			image.setLastModified(file.lastModified());
		}
	}

	/**
	 * Closes the file readers and releases the in-memory file buffer.
	 */
	public void deleteFileReader()
	{			
		// Close failures are ignored, so this can always be called before a new open.
		// m_MemoryBuffer is cleared only together with the random access reader, so a buffer
		// passed to a memory decoder survives this call.
		try
		{
			if (m_RandomAccessReader != null)
			{
				m_RandomAccessReader.close();
				m_RandomAccessReader = null;
				m_MemoryBuffer = null;

				if (s_MemDebug) {
					synchronized (s_AllocatedImages) {
						s_AllocatedImages.remove(this.toString());
					}
				}
			}
			
			if (m_BufferedInputReader != null)
			{
				m_BufferedInputReader.close();
				m_BufferedInputReader = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 *  Gets the pixel data from the correct section of the 4D byte[] array 
	 * @param channel		- the color channel to get the pixel data from.
	 * @param zSection		- the z-section to get the pixel data from.
	 * @param timePoint		- the time-point to get the pixel data from.
	 * @return 				- a reference to the byte array containing the pixel data for the requested frame.
	 */
	public byte[] getFrameBufferFrom4DBuffer(int channel, int zSection, int timePoint)
	{
		byte[] imageBuffer=null;
		if (m_4DMemoryBuffer!=null)
		{
			// The enum name gives the array's index order from outermost to innermost, so the same
			// three coordinates are permuted before indexing. The ordering must be set before this
			// runs, because a switch on a null enum throws NullPointerException. Without a 4D
			// buffer the method returns null.
			switch (m_FrameSequencing)
			{
				case CZT_ORDERING:
					imageBuffer = m_4DMemoryBuffer[channel][zSection][timePoint];
					break;
				case CTZ_ORDERING:
					imageBuffer = m_4DMemoryBuffer[channel][timePoint][zSection];
					break;
				case ZCT_ORDERING:
					imageBuffer = m_4DMemoryBuffer[zSection][channel][timePoint];
					break;
				case ZTC_ORDERING:
					imageBuffer = m_4DMemoryBuffer[zSection][timePoint][channel];
					break;
				case TCZ_ORDERING:
					imageBuffer = m_4DMemoryBuffer[timePoint][channel][zSection];
					break;
				case TZC_ORDERING:
					imageBuffer = m_4DMemoryBuffer[timePoint][zSection][channel];
					break;
			}
		}
		
		return imageBuffer;
	}

	/**
	 * This method will copy the number of bytes specified from the loaded file buffer at the current location into the pixel buffer.
	 * @param numberOfBytes 	- the number of bytes to read.
	 * @param pixelBuffer 		- the byte[] used to store the pixel data.
	 * @return - a count of the number of bytes read from the file.
	 */
	public synchronized int readFileBytes(int numberOfBytes, byte []pixelBuffer) throws ErrorProcessingFileException
	{
		int numBytesRead=-1;
	
		// check to make sure the random access reader is created
		if (m_RandomAccessReader == null)
		{
			String filePath = "???";
			if (m_URI != null)
			{
				filePath = m_URI.getPath();
			}
			throw new ErrorProcessingFileException("ErrorProcessingFileException: The m_RandomAccessReader attribute is null for file path:" + filePath);	
		}
		try
		{
			// copy the bytes from the loaded file buffer
			System.arraycopy(m_MemoryBuffer, m_RandomAccessLocation, pixelBuffer, 0, numberOfBytes);
			numBytesRead = numberOfBytes;
			m_RandomAccessLocation += numberOfBytes;
			
			// check to see that the number of bytes read are equal to the number of bytes requested
			if (numBytesRead != -1 && numBytesRead != numberOfBytes)
			{
				throw new ErrorProcessingFileException("readFileBytes() - Error in reading from file. Expected bytes:" + numberOfBytes + ", actual bytes:" + numBytesRead);	
			}
		} 
		catch (Exception e)
		{
			throw new ErrorProcessingFileException("ErrorProcessingFileException: " + e.toString());	
		}
		
		return numBytesRead;

	}
	
	/**
	 * This method will copy the number of bytes specified from the loaded file buffer at the given location into the pixel buffer.
	 * @param fileLocation 		- the location in the file to read the bytes from.
	 * @param numberOfBytes 	- the number of bytes to read.
	 * @param pixelBuffer 		- the byte[] used to store the pixel data.
	 * @return - a count of the number of bytes read from the file.
	 */
	public synchronized int readFileBytes(long fileLocation, int numberOfBytes, byte []pixelBuffer) throws ErrorProcessingFileException
	{
		int numBytesRead = -1;
		
		try
		{
			// copy the bytes from the loaded file buffer
			m_RandomAccessLocation = (int)fileLocation;
			System.arraycopy(m_MemoryBuffer, m_RandomAccessLocation, pixelBuffer, 0, numberOfBytes);
			numBytesRead = numberOfBytes;
			m_RandomAccessLocation += numberOfBytes;

			// check to see that the number of bytes read are equal to the number of bytes requested
			if (numBytesRead != -1 && numBytesRead != numberOfBytes)
			{
				throw new ErrorProcessingFileException("readFileBytes() - Error in reading from file. Expected bytes:" + numberOfBytes + ", actual bytes:" + numBytesRead);	
			}
			
		} 
		catch (Exception e)
		{
			throw new ErrorProcessingFileException("ErrorProcessingFileException: " + e.toString());	
		}
		
		return numBytesRead;
	}

	/**
	 * This method will read the number of bytes specified from the stream and return the bytes in the pixel buffer.
	 * @param numberOfBytes 	- the number of bytes to read.
	 * @param pixelBuffer 		- the byte[] used to store the pixel data.
	 * @return - a count of the number of bytes read from the stream.
	 */
	protected synchronized int readStreamBytes(int numberOfBytes, byte []pixelBuffer) throws ErrorProcessingFileException
	{
		int numBytesRead=-1;

		try
		{
			// read the bytes from the stream
			numBytesRead = m_InputStream.read(pixelBuffer, 0, numberOfBytes);
			
			// check to see that the number of bytes read are equal to the number of bytes requested
			if (numBytesRead != -1 && numBytesRead != numberOfBytes)
			{
				throw new ErrorProcessingFileException("readStreamBytes() - Error in reading from stream. Expected bytes:" + numberOfBytes + ", actual bytes:" + numBytesRead);	
			}
		} 
		catch (IOException IOE)
		{
			throw new ErrorProcessingFileException("readStreamBytes() - ErrorProcessingFileException: " + IOE.toString());	
		}

		return numBytesRead;

	}

	/**
	 * This method will skip the number of bytes specified from the stream.
	 * @param numberOfBytes 	- the number of bytes to skip.
	 * @return - a count of the number of bytes skipped in the stream.
	 */
	protected synchronized long skipStreamBytes(long numberOfBytes) throws ErrorProcessingFileException
	{
		long numBytesSkipped=0;

		try
		{
			// skip over the specified bytes
			numBytesSkipped = m_InputStream.skip(numberOfBytes);
			
			// check to see that the number of bytes skipped are equal to the number of bytes requested
			if (numBytesSkipped != numberOfBytes)
			{
				throw new ErrorProcessingFileException("skipStreamBytes() - Error in skipping over bytes in stream. Expected skip:" + numberOfBytes + ", actual skip:" + numBytesSkipped);	
			}
		} 
		catch (IOException IOE)
		{
			throw new ErrorProcessingFileException("skipStreamBytes() - ErrorProcessingFileException: " + IOE.toString());	
		}

		return numBytesSkipped;

	}
	
	/**
	 * This method will read the number of bytes specified from the stream until eof is reached, and return the bytes in the pixel buffer.
	 * @param numberOfBytes 	- the number of bytes to read.
	 * @param pixelBuffer 		- the byte[] used to store the pixel data.
	 * @return - always 0.
	 * @exception ErrorProcessingFileException
	 */
	protected synchronized int readEOFStreamBytes(int numberOfBytes, byte []pixelBuffer) throws ErrorProcessingFileException
	{
		int numBytesRead=0;
		int byteRead;
		int totalNumBytesRead=0;

		try
		{
			// read the bytes from the stream
			while ((byteRead = m_InputStream.read()) != -1)
			{
				pixelBuffer[totalNumBytesRead++] = (byte)byteRead;
				if (totalNumBytesRead == numberOfBytes)
				{
					break;
				}
			}
		} 
		catch (IOException IOE)
		{
			throw new ErrorProcessingFileException("readStreamBytes() - ErrorProcessingFileException: " + IOE.toString());	
		}

		return numBytesRead;
	}

	/**
	 * This method will copy the number of bytes specified from the memory buffer into the pixel buffer.
	 * @param location          - points to the location of the first pixel in the m_MemoryBuffer
	 * @param numberOfBytes 	- the number of bytes to copy.
	 * @param pixelBuffer 		- the byte[] receiving the data.
	 */
	public synchronized void readMemoryBytes(int location, int numberOfBytes, byte [] pixelBuffer)
	{
		byte[] frameBuffer = m_MemoryBuffer;
		for (int i=0; i< numberOfBytes; i++)
		{
			pixelBuffer[i] = frameBuffer[location + i];
		}
	}

	/**
	 * This method will copy the number of bytes specified from the memory buffer, or the requested frame of the 4D buffer, into the pixel buffer.
	 * @param location          - points to the location of the first pixel in the source buffer
	 * @param numberOfBytes 	- the number of bytes to copy.
	 * @param pixelBuffer 		- the byte[] receiving the data.
	 */
	public synchronized void readMemoryBytes(int location, int numberOfBytes, byte [] pixelBuffer, int colorChannel, int zSection, int timePoint)
	{
		byte[] frameBuffer = null;
		// As in readPixelData, the flat buffer wins over the 4D buffer. When neither is set, or
		// the 4D lookup yields null, the pixel buffer is left untouched.
		if (m_MemoryBuffer != null)
		{
			frameBuffer = m_MemoryBuffer;
		}
		else if (m_4DMemoryBuffer != null)
		{
			frameBuffer = getFrameBufferFrom4DBuffer(colorChannel, zSection, timePoint);
		}

		if (frameBuffer != null)
		{
			for (int i=0; i< numberOfBytes; i++)
			{
				pixelBuffer[i] = frameBuffer[location + i];
			}
		}
	}

	/*
	 * This method will read a number of bytes from the specified file at the specified offset location.
	 * It is assumed that the file is already opened and that this file needs to be closed
	 * when the reading process is completed.
	 * @param randomAccessFileReader
	 * @param numberOfBytes
	 * @param pixelBuffer
	 */
	protected synchronized int readNextBytes(RandomAccessFile  randomAccessFileReader, long offsetLocationBytes, int numberOfBytes, byte []pixelBuffer)
	{
		int numBytesRead=-1;

		try
		{
			// setup to read a number of bytes at the specified offset location
			randomAccessFileReader.seek(offsetLocationBytes);
			
			// read the number of bytes specified at the offset location
			numBytesRead = randomAccessFileReader.read(pixelBuffer, 0, numberOfBytes);
			
			// increment the offset to the start of the next image pixels to be read
			if (numBytesRead > 0)
			{
				offsetLocationBytes += numBytesRead;
			}
		}
		catch (Exception e)
		{
			Debug.warn(this, "readNextBytes() - Exception - Failed to read " + numberOfBytes + " bytes from offset:" + offsetLocationBytes + " Read " + numBytesRead, e);
		}
		
		return numBytesRead;
	}

	/*
	 * This method will read a number of bytes from the specified input stream at the specified offset location.
	 * @param inputStream
	 * @param numberOfBytes
	 * @param pixelBuffer
	 */
	protected synchronized int readNextBytes(InputStream  inputStream, long offsetLocationBytes, int numberOfBytes, byte []pixelBuffer)
	{
		int numBytesRead=-1;

		try
		{
			// The skip is relative to the stream's current position, not an absolute file offset.
			// Its return value is not checked.
			inputStream.skip(offsetLocationBytes);
			numBytesRead = inputStream.read(pixelBuffer, 0, numberOfBytes);
			if (numBytesRead > 0)
			{
				offsetLocationBytes += numBytesRead;
			}
		}
		catch (Exception e)
		{
			Debug.warn(this, "readNextBytes() - Exception - Failed to read " + numberOfBytes + " bytes from offset:" + offsetLocationBytes + " Read " + numBytesRead, e);
		}
		
		return numBytesRead;
	}

	/**
	 * This method will read the number of bytes starting at the current pointer location within the file.
	 * @param randomAccessFileReader
	 * @param numberOfBytes
	 * @param pixelBuffer
	 * @return - the number of bytes read, or -1.
	 */
	protected synchronized int readNextBytes(RandomAccessFile  randomAccessFileReader, int numberOfBytes, byte []pixelBuffer)
	{
		int numBytesRead=-1;

		try
		{
			// read the number of bytes specified at the offset location
			numBytesRead = randomAccessFileReader.read(pixelBuffer, 0, numberOfBytes);
			
		}
		catch (Exception e)
		{
			Debug.warn(this, "readNextBytes() - Exception - Failed to read " + numberOfBytes + " Read " + numBytesRead, e);
		}
		
		return numBytesRead;
	}

	/**
	 * Seeks the current location of the file specified.
	 * @param randomAccessFileReader
	 * @param fileLocation
	 * @return - the requested location.
	 */
	protected synchronized long seekCurrLocation(RandomAccessFile  randomAccessFileReader, long fileLocation)
	{
		// Seek failures are only logged. The requested location is returned whether or not the
		// seek succeeded.
		try
		{
			randomAccessFileReader.seek(fileLocation);
		}
		catch (Exception e)
		{
			Debug.warn(this, "seekCurrLocation() - exception - Failed to seek to location:" + fileLocation, e);
		}
		
		return fileLocation;
	}
	
	/**
	 * Sets the current location within the loaded file buffer.
	 * @param fileLocation
	 * @return - the requested location.
	 */
	public synchronized long seekCurrLocation(long fileLocation)
	{
		// Only the position inside the loaded buffer changes. No bytes are read or checked here,
		// so range errors surface on the next readFileBytes.
		m_RandomAccessLocation = (int)fileLocation;
		return fileLocation;
	}

	/**
	 * Reads the remaining pixel data on the stream into the stream pixel buffer, sized from the image dimensions.
	 * @param image - the image whose dimensions determine the buffer size.
	 * @exception ErrorProcessingFileException
	 */
	public void readStreamPixelData(FiveDImage image) throws ErrorProcessingFileException, FailedToAllocateMemoryException
	{
		// the buffer size is estimated from the image dimensions and must fit in a single array
		long tempStreamSpace = multiplyDimensions(image.getImageWidth(), image.getImageHeight(), image.getDestinationDataTypeByteSize(), image.getNumZSections(), image.getNumTimePoints(), image.getNumChannels());
		// multiplyDimensions gives -1 for a negative dimension and Long.MAX_VALUE on overflow, so
		// this one range check rejects both along with any size that cannot index a single Java
		// array. A zero dimension gives 0 and passes, leaving an empty buffer.
		if (tempStreamSpace >= 0 && tempStreamSpace < Integer.MAX_VALUE)
		{
			int tempStreamSize = (int)tempStreamSpace;
			byte pixelBuffer []=null;
			try
			{
				pixelBuffer = new byte [tempStreamSize];
			}
			catch (OutOfMemoryError e)
			{
				String ErrorStr = "readStreamPixelData() - Insufficient memory for the image. Image size:" + tempStreamSize;
				Debug.warn(this, ErrorStr);
				throw new FailedToAllocateMemoryException(ErrorStr); 
			}
			try
			{
				// get the remaining pixel data on the stream
				readEOFStreamBytes(tempStreamSize, pixelBuffer);
				// Set the newly formed image to the decoders stream pixel buffer
				setStreamPixelBuffer(pixelBuffer);
			}
			catch (Exception e)
			{
				pixelBuffer =null;
				Debug.warn(this, "readStreamPixelData() - Failed to read the expected pixel data from the stream");
				throw new ErrorProcessingFileException("readStreamPixelData() - Failed to read the expected pixel data from the stream");
			}
		}
		else
		{
			String ErrorStr = "readStreamPixelData() - The image buffer is too large to process. Image size:" + tempStreamSpace;
			Debug.warn(this, ErrorStr);
			throw new ErrorProcessingFileException(ErrorStr);
		}
	}

	/**
	 * Multiplies the given dimensions as longs.
	 * @return - the product, -1 if a dimension is negative, or Long.MAX_VALUE if the product does not fit in a long.
	 */
	private static long multiplyDimensions(long... factors)
	{
		// The product is built in long so that int dimensions cannot wrap while multiplying. For
		// example, 512 x 512 x 2 bytes x 10 z-sections x 5 time points x 3 channels = 78,643,200
		// bytes.
		long product = 1;
		for (long factor : factors)
		{
			if (factor < 0)
			{
				return -1;
			}
			// This checks before multiplying, so the product saturates at Long.MAX_VALUE instead
			// of wrapping to a negative or small value. A zero factor is skipped here to avoid
			// dividing by zero, and it makes the final product 0.
			if (factor != 0 && product > Long.MAX_VALUE / factor)
			{
				return Long.MAX_VALUE;
			}
			product *= factor;
		}
		return product;
	}

	/**
	 * This method will read the stream in and put the data in memory.
	 * @param inputStream
	 * @return - the bytes read, or null if nothing was read.
	 * @exception ErrorProcessingFileException
	 */
	protected byte[] readStreamToMemory(InputStream inputStream) throws ErrorProcessingFileException
	{
		byte pixelBuffer[]=null;
		byte newBuffer[]=null;
		int numBytesRead=0;
		int numBytesToRead=8192;
		int numChunks=1;
		int prevBytesRead=0;
		int totalNumBytesRead=0;

		try
		{
			newBuffer = null;
			pixelBuffer = new byte [numBytesToRead];
			// read the bytes from the stream in chunks of 8192 bytes
			while ((numBytesRead = inputStream.read(pixelBuffer, prevBytesRead, pixelBuffer.length - prevBytesRead)) != -1)
			{
				totalNumBytesRead+=numBytesRead;
				prevBytesRead=totalNumBytesRead;
				if (totalNumBytesRead == pixelBuffer.length)
				{
					// add another 8k chunk of bytes to the buffer
					numChunks++;
					newBuffer = new byte [numBytesToRead*(numChunks)];
					// copy the bytes read into the new buffer
					System.arraycopy(pixelBuffer, 0, newBuffer, 0, totalNumBytesRead);
					pixelBuffer = newBuffer;
				}
			}
			// A final read of -1 means end of stream and adds nothing to the total.
			if (numBytesRead != -1)
			{
				totalNumBytesRead+=numBytesRead;
			}
			// The result is trimmed to the exact byte count. An empty stream returns null rather
			// than a zero-length array, so callers must check for null.
			if (totalNumBytesRead > 0)
			{
				// trim the buffer to the actual number of bytes read
				newBuffer=null;
				newBuffer = new byte [totalNumBytesRead];
				System.arraycopy(pixelBuffer, 0, newBuffer, 0, totalNumBytesRead);
				pixelBuffer = newBuffer;
			}
			else
			{
				pixelBuffer = null;
			}
		} 
		catch (IOException IOE)
		{
			throw new ErrorProcessingFileException("readStreamBytes() - ErrorProcessingFileException: " + IOE.toString());	
		}

		return pixelBuffer;

	}

}
