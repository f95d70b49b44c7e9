/*
 * Decodes a microscopy image format whose 1024-byte main header, optional extended header and raw
 * pixel frames are read from a file, a byte array, a 4D byte array, an input stream or a segmented
 * stream. A readMetaData overload sets the image's path names and then calls _readHeader, which
 * checks the file ID and copies every header field into the shared image object. _readHeader then
 * derives the Z, T and channel counts, parses the extended channel block and the per-section
 * extended header, and rejects pixel types it does not accept. The readPixelData overloads then
 * copy one strip of rows for a given C, Z, T frame. They find it with _getFrameOffset, whose frame
 * order is set by the image-sequence code, so metadata must be read before any pixel read.
 */
package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDImageConstants;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.DeltaVisionConstants;
import com.api.image.formats.DeltaVisionImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.locks.ReentrantLock;

public class DeltaVisionDecoder extends ImageDecoder
{
	public static ReentrantLock		s_DVLock					= new ReentrantLock();

	/**
	 * Image object that header parsing fills and that every pixel read consults for dimensions,
	 * frame size, sequence code and extended header size; pixel offsets are only meaningful after
	 * a readMetaData call has populated it.
	 */
	private final DeltaVisionImage	m_DeltaVisionImage;

	
	/**
	 * Each constructor hands its source to ImageDecoder and keeps the image that the header parser
	 * will fill; the source kind here matches the getDecoderType() case that _readHeader and
	 * _parseExtendedHeader switch on.
	 */
	public DeltaVisionDecoder( DeltaVisionImage image, URI uri )
	{
		super( uri );
		m_DeltaVisionImage = image;
	}

	
	public DeltaVisionDecoder( DeltaVisionImage image, String location )
	{
		super( location );
		m_DeltaVisionImage = image;
	}

	
	public DeltaVisionDecoder( DeltaVisionImage image, byte[] buffer )
	{
		super( buffer );
		m_DeltaVisionImage = image;
	}
	
	
	public DeltaVisionDecoder( DeltaVisionImage image, byte[][][][] buffer )
	{
		super( buffer );
		m_DeltaVisionImage = image;
	}

	
	public DeltaVisionDecoder( DeltaVisionImage image, InputStream inputStream )
	{
		super( inputStream );
		m_DeltaVisionImage = image;
	}


	public DeltaVisionDecoder( DeltaVisionImage image, SegmentedStream segmentedStream )
	{
		super( segmentedStream );
		m_DeltaVisionImage = image;
	}

	
	/**
	 * Only the file reader is released here. If readPixelData(URI) later finds no random-access
	 * reader, it logs a warning and returns false.
	 */
	@Override
	public void closeDecoder()
	{
		deleteFileReader();
	}
	
	
	@Override
	public boolean readMetaData( URI uri ) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		boolean success = true;

		// The file must be open before _readHeader, because the URI_DECODER case reads the 1024
		// header bytes through this random-access reader.
		openFileForRandomReadAccess( uri, m_DeltaVisionImage );

		// One corrected path string serves as the displayed path, the full filename and the
		// reference name, so all three stay identical for file sources.
		String locationCorrectedUriPath = LocationUtility.getLocationCorrectedUriPath(uri);
		m_DeltaVisionImage.setDisplayedImagePath( locationCorrectedUriPath );
		m_DeltaVisionImage.setFullFilename( locationCorrectedUriPath );
		m_DeltaVisionImage.setReferenceName( locationCorrectedUriPath );
		
		_readHeader();
		
		return success;
	}
	
	
	@Override
	public boolean readMetaData( byte[] buffer ) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		boolean success = true;
		
		// A memory image has no path, so a fixed label stands in for all names.
		String omeText = "Memory:DeltaVisionImage";
		
		m_DeltaVisionImage.setDisplayedImagePath( omeText );
		m_DeltaVisionImage.setFullFilename( omeText );
		// The millisecond suffix makes the reference name vary with the clock, so memory images
		// loaded at different times get different reference names.
		m_DeltaVisionImage.setReferenceName( omeText + ":" + System.currentTimeMillis() );
		
		_readHeader();
		
		return success;
	}

	
	@Override
	public boolean readMetaData( InputStream inputStream ) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		boolean success = true;

		String omeText = "InputStream:DeltaVisionImage";
		
		m_DeltaVisionImage.setDisplayedImagePath( omeText );
		m_DeltaVisionImage.setFullFilename( omeText );
		m_DeltaVisionImage.setReferenceName( omeText );
		
		// For a stream, _readHeader consumes the main header and then the extended header from the
		// stream, so the stream is left at the first pixel byte when the next call starts.
		_readHeader();
		
		// Pixel data is buffered right after the header because a plain stream cannot be rewound;
		// readPixelData(InputStream) later copies strips out of this buffer with offsets that
		// exclude the header.
		readStreamPixelData( m_DeltaVisionImage );
		
		return success;
	}
	
	
	@Override
	public boolean readMetaData( SegmentedStream segmentedStream ) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		boolean success = true;

		// Specify the stream object used to read the header data.
		InputStream inputStream = segmentedStream.getReader().readMetaData( segmentedStream.getUri() );
		// The header stream must be registered before _readHeader, whose SEGMENTED_STREAM_DECODER
		// case pulls the 1024 header bytes and the extended header through readStreamBytes.
		setInputStreamReader( inputStream );
		
		URI uri = segmentedStream.getUri();
		// The URI supplies the image names here; when it is null no header is parsed and the call
		// fails with ErrorProcessingFileException.
		if ( uri != null )
		{
			String locationCorrectedUriPath = uri.getPath();
			m_DeltaVisionImage.setDisplayedImagePath( locationCorrectedUriPath );
			m_DeltaVisionImage.setFullFilename( locationCorrectedUriPath );
			m_DeltaVisionImage.setReferenceName( uri.toString() );
			
			_readHeader();
		}
		else
		{
			throw new ErrorProcessingFileException( "readMetaData() - URI cannot be null" );
		}
		
		return success;
	}
	
	
	@Override
	public boolean readPixelData( URI uri, int c, int z, int t, int startRow, int endRow, byte[] buffer ) throws ErrorProcessingFileException
	{
		boolean success = false;

		long offset = 0;
		
		try
		{
			// Passing true adds the main and extended header size to the offset when the metadata
			// lives in this same source, so the offset is absolute within the file.
			long frameOffset = _getFrameOffset( c, z, t, true );
			// The strip covers rows startRow to endRow inclusive, e.g. startRow 10 and endRow 19
			// give 10 rows.
			int xyStripSizeInBytes = m_DeltaVisionImage.getXYStripSizeInBytes( endRow - startRow + 1 );
			offset = m_DeltaVisionImage.getLineOffsetInFrame( frameOffset, startRow );
			
			// The ErrorProcessingFileException thrown here is caught by the catch below, so the
			// caller sees a false return and two warnings rather than an exception.
			if ( getRandomAccessFileReader() == null ) {
				Debug.warn( this, "readPixelData() - File handle has been prematurely closed for image:" + m_DeltaVisionImage.getFullFilename() );
				throw new ErrorProcessingFileException( "File handle has been prematurely closed for image:" + m_DeltaVisionImage.getFullFilename() );
			}

			// Read the data from the file at the specified offset.
			readFileBytes( offset, xyStripSizeInBytes, buffer );
			success = true;
		}
		catch ( Exception e )
		{
			// Every failure in the block, including an out-of-range offset or a short read, ends
			// here; success stays false and the method returns normally.
			Debug.warn( this, "readPixelData() - Exception reading file data. Image:" + this + " C:" + c + " Z:" + z + " T:" + t + " Offset:" + offset + " Image:" + m_DeltaVisionImage + " Decoder:" + this, e );
		}
				
		return success;
	}

	
	@Override
	public boolean readPixelData( byte[] buffer, int c, int z, int t, int startRow, int endRow, byte[] rawData ) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException
	{
		boolean success = false;
		
		try
		{
			byte[] inputBuffer = null;
			long offset = 0;
			// The memory buffer holds the whole file, header included, so the frame offset counts
			// the header bytes just as the file path does.
			long frameOffset = _getFrameOffset( c, z, t, true );
			int xyStripSizeInBytes = m_DeltaVisionImage.getXYStripSizeInBytes( endRow - startRow + 1 );
			int lineOffset = (int)m_DeltaVisionImage.getLineOffsetInFrame( frameOffset, startRow );
			// The strip is copied byte by byte from the absolute offset; an index past the buffer
			// ends in the empty catch and a false return.
			inputBuffer = getMemoryBuffer();
			
			for ( int j = 0; j < xyStripSizeInBytes; j++ ) {
				rawData[ j ] = inputBuffer[ lineOffset + j ];
			}
			
			success = true;
		}
		catch ( Exception e )
		{
		}
		
		return success;
	}

	
	@Override
	public boolean readPixelData( byte[][][][] buffer, int c, int z, int t, int startRow, int endRow, byte[] rawData )  throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException
	{
		boolean success = false;
		
		try
		{
			byte[][][][] inputBuffer = get4DMemoryBuffer();
			byte[] zsection = null;
			// Each element of the 4D buffer is one whole frame, and the index order follows the
			// sequence code: ZTC for 0, CZT for 1 and ZCT for 2. Any other code leaves zsection
			// null, so the copy fails and false is returned.
			switch ( m_DeltaVisionImage.getDVImageSequence() )
			{
				case 0:
					zsection = inputBuffer[ z ][ t ][ c ];
					break;
				case 1:
					zsection = inputBuffer[ c ][ z ][ t ];
					break;
				case 2:
					zsection = inputBuffer[ z ][ c ][ t ];
					break;
				default:
					break;
			}
			int xyStripSizeInBytes = m_DeltaVisionImage.getXYStripSizeInBytes( endRow - startRow + 1 );
			// No header or frame offset applies inside a single-frame array, so the strip starts
			// at row size times startRow; e.g. 1024-byte rows and startRow 3 give byte 3072.
			int lineOffset = m_DeltaVisionImage.getXYLineSizeBytes() * startRow;
						
			for ( int j = 0; j < xyStripSizeInBytes; j++ ) {
				rawData[ j ] = zsection[ lineOffset + j ];
			}
			
			success = true;
		}
		catch ( Exception e )
		{
		}
		
		return success;
	}
	

	@Override
	public boolean readPixelData( InputStream buffer, int c, int z, int t, int startRow, int endRow, byte[] rawData ) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException
	{
		boolean success = false;
		
		try
		{
			byte[] inputBuffer = null;
			long offset = 0;
			// False keeps the header bytes out of the offset, because the stream pixel buffer was
			// filled only after _readHeader had consumed the headers from the stream.
			long frameOffset = _getFrameOffset( c, z, t, false );
			int xyStripSizeInBytes = m_DeltaVisionImage.getXYStripSizeInBytes( endRow - startRow + 1 );
			int lineOffset = (int)m_DeltaVisionImage.getLineOffsetInFrame( frameOffset, startRow );
			
			// The buffer filled by readStreamPixelData during readMetaData(InputStream) is reused
			// for every call, so that readMetaData overload must run first.
			inputBuffer = getStreamPixelBuffer();
						
			for ( int j = 0; j < xyStripSizeInBytes; j++ )
			{
				rawData[ j ] = inputBuffer[ lineOffset + j ];
			}
			success = true;
		}
		catch ( Exception e )
		{
		}
		
		return success;
	}
	

	@Override
	public boolean readPixelData( SegmentedStream segmentedStream, int c, int z, int t, int startRow, int endRow, byte[] pixelData ) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException
	{
		boolean success = false;
		
		try
		{
			// Open the input stream for the requested section.
			InputStream inputStream = segmentedStream.getReader().readPixelData( segmentedStream.getUri(), c, z, t, startRow, endRow );
			// Each call asks the segment reader for a fresh stream and installs it as the
			// decoder's input reader, replacing the stream used by any earlier call.
			setInputStreamReader( inputStream );

			// The segment stream begins at the requested frame, so only the row offset inside that
			// frame, computed with a frame offset of 0, is skipped before reading.
			int xyStripSizeInBytes = m_DeltaVisionImage.getXYStripSizeInBytes( endRow - startRow + 1 );
			
			// Skip to the beginning of the pixel data from the stream offset.
			inputStream.skipNBytes( m_DeltaVisionImage.getLineOffsetInFrame( 0, startRow ) );
			
			// Bytes are read one at a time until the strip length is reached; a short stream
			// raises an IOException that the empty catch turns into a false return.
			for ( int j = 0; j < xyStripSizeInBytes; j++ ) {
				// The value -1 at the end of the stream stops the read with an error.
				int value = inputStream.read();
				if ( value < 0 ) {
					throw new IOException( "End of stream reached before pixel data" );
				}
				pixelData[ j ] = ( byte ) value;
			}
			success = true;
		}
		catch ( Exception e )
		{
		}
		
		return success;
	}

	
	/**
	 * Get the offset of specified Z,T,C section in the DeltaVision file.
	 */
	private long _getFrameOffset( int c, int z, int t, boolean includeHeaderSize )
	{
		// The header span, 1024 main-header bytes plus the extended header size from the header,
		// is added only when the caller asks and the metadata sits in the same source as the
		// pixels.
		long offset = 0;
		if ( includeHeaderSize && isMetadataContainedInSource() == true ) {
			offset = 1024 + m_DeltaVisionImage.getExtendedHeaderSize();
		}
		// Frames are stored back to back, and each sequence code fixes which index varies fastest.
		// The offset is a mixed-radix sum of frame sizes.
		long framebase = m_DeltaVisionImage.getXYFrameSizeBytes();
		
		switch ( m_DeltaVisionImage.getDVImageSequence() )
		{
			case 0:
				// Code 0 puts channel slowest, then time, then Z fastest. E.g. frame size 1000, 10
				// Z sections and 3 time points, with c=1, t=2 and z=4, gives 1000*10*3*1 +
				// 1000*10*2 + 1000*4 = 54000, plus 1024 when an empty extended header is included.
				offset += framebase * m_DeltaVisionImage.getNumZSections() * m_DeltaVisionImage.getNumTimePoints() * c +
				          framebase * m_DeltaVisionImage.getNumZSections() * t +
				          framebase * z;
				break;
			case 1:
				// Code 1 puts time slowest, then Z, then channel fastest, so neighbouring channels
				// of one Z section sit next to each other.
				offset += framebase * m_DeltaVisionImage.getNumChannels() * m_DeltaVisionImage.getNumZSections() * t +
				          framebase * m_DeltaVisionImage.getNumChannels() * z +
				          framebase * c;
				break;
			case 2:
				// Code 2 puts time slowest, then channel, then Z fastest.
				offset += framebase * m_DeltaVisionImage.getNumZSections() * m_DeltaVisionImage.getNumChannels() * t +
		                  framebase * m_DeltaVisionImage.getNumZSections() * c +
		                  framebase * z;
				break;
			default:
				// An unrecognised sequence code adds nothing, so every frame maps to the
				// header-adjusted start of the data.
				break;
		}
		
		return offset;
	}

	
	/**
	 * Read the DeltaVision image header.
	 */
	private void _readHeader() throws ErrorProcessingFileException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, UnsupportedFileFormatException
	{
		byte[] imageHeader = null;
		// Each source supplies the 1024-byte main header differently: file and stream sources copy
		// it into a new buffer, while a memory source parses the whole buffer in place, so the
		// fixed offsets below work for all of them.
		switch ( getDecoderType() )
		{
			case URI_DECODER:
				imageHeader = new byte[ 1024 ];
				
				// Read the data from the file.
				readFileBytes( 1024, imageHeader );
				break;
			case MEMORY_DECODER:
				imageHeader = getMemoryBuffer();
				break;
			case STREAM_DECODER:
			case SEGMENTED_STREAM_DECODER:
				// Stream reads advance the stream, so _parseExtendedHeader can later read the
				// extended header directly after this block.
				imageHeader = new byte[ 1024 ];
				// Read the data from the stream (this effectively moves the read pointer within the input stream).
				readStreamBytes( 1024, imageHeader );
				break;
			default:
				break;
		}
		
		InterfaceByteArrayIO byteArrayIOObject = m_DeltaVisionImage.getByteArrayIOObject();
		short fileID = byteArrayIOObject.readShort( 96, imageHeader );
		// The short at byte 96 must equal this exact value; any other value rejects the source
		// before a single header field is stored.
		if( fileID != -16224 )
		{
			throw new InvalidFileFormatException( "Not a valid DV File" );
		}
		m_DeltaVisionImage.setFileID( fileID );
		
		//int nx;		/* # of Columns	*/
		m_DeltaVisionImage.setImageWidth( byteArrayIOObject.readInt( 0, imageHeader ) );

		//int ny;		/* # of Rows	*/
		m_DeltaVisionImage.setImageHeight( byteArrayIOObject.readInt( 4, imageHeader ) );

		//int nz;		/* # of Sections */
		int totalSections = byteArrayIOObject.readInt( 8, imageHeader );
		
		//int type;		/* Voxel type */
		m_DeltaVisionImage.setDVPixelType( byteArrayIOObject.readInt( 12, imageHeader ) );

		//int mx_start;		/* axis placement in volume */
		m_DeltaVisionImage.setStartPoint( 0, byteArrayIOObject.readInt( 16, imageHeader ) );

		//int my_start;		/* axis placement in volume */
		m_DeltaVisionImage.setStartPoint( 1, byteArrayIOObject.readInt( 20, imageHeader ) );

		//int mz_start;		/* axis placement in volume */
		m_DeltaVisionImage.setStartPoint( 2, byteArrayIOObject.readInt( 24, imageHeader ) );
		
		//int mx;		/* samples in x per unit length */
		m_DeltaVisionImage.setSamplesPerPixel( byteArrayIOObject.readInt( 28, imageHeader ) );

		//float cella[3];	/* cell size */
		m_DeltaVisionImage.setPixelDimension_um( FiveDImageConstants.IF_REF_X, byteArrayIOObject.readFloat( 40, imageHeader ) );
		m_DeltaVisionImage.setPixelDimension_um( FiveDImageConstants.IF_REF_Y, byteArrayIOObject.readFloat( 44, imageHeader ) );
		m_DeltaVisionImage.setPixelDimension_um( FiveDImageConstants.IF_REF_Z, byteArrayIOObject.readFloat( 48, imageHeader ) );

		//float cellb[3];	/* cell angles */
		m_DeltaVisionImage.setAxisAngle( 0, byteArrayIOObject.readFloat( 52, imageHeader ) );
		m_DeltaVisionImage.setAxisAngle( 1, byteArrayIOObject.readFloat( 56, imageHeader ) );
		m_DeltaVisionImage.setAxisAngle( 2, byteArrayIOObject.readFloat( 60, imageHeader ) );

		//int mapc;		/* axis corresp to cols (1,2,3 for x,y,z) */
		m_DeltaVisionImage.setColumnIndex( byteArrayIOObject.readInt( 64, imageHeader ) );

		//int mapr;		/* axis corresp to rows (1,2,3 for x,y,z) */
		m_DeltaVisionImage.setRowIndex( byteArrayIOObject.readInt( 68, imageHeader ) );

		//int maps;		/* axis corresp to sections (1,2,3 for x,y,z) */
		m_DeltaVisionImage.setSectionIndex( byteArrayIOObject.readInt( 72, imageHeader ) );
		
		//float min1;		/* density values */
		m_DeltaVisionImage.setFileChannelMinValue( 0, byteArrayIOObject.readFloat( 76, imageHeader ) );

		//float max1;
		m_DeltaVisionImage.setFileChannelMaxValue( 0, byteArrayIOObject.readFloat( 80, imageHeader ) );
		
		//float min2;		/* density values */
		m_DeltaVisionImage.setFileChannelMinValue( 1, byteArrayIOObject.readFloat( 136, imageHeader ) );
		
		//float max2;
		m_DeltaVisionImage.setFileChannelMaxValue( 1, byteArrayIOObject.readFloat( 140, imageHeader ) );

		//float min3;		/* density values */
		m_DeltaVisionImage.setFileChannelMinValue( 2, byteArrayIOObject.readFloat( 144, imageHeader ) );
		
		//float max3;
		m_DeltaVisionImage.setFileChannelMaxValue( 2, byteArrayIOObject.readFloat( 148, imageHeader ) );

		//float min4;		/* density values */
		m_DeltaVisionImage.setFileChannelMinValue( 3, byteArrayIOObject.readFloat( 152, imageHeader ) );
		
		//float max4;
		m_DeltaVisionImage.setFileChannelMaxValue( 3, byteArrayIOObject.readFloat( 156, imageHeader ) );

		//float min5;		/* density values */
		m_DeltaVisionImage.setFileChannelMinValue( 4, byteArrayIOObject.readFloat( 172, imageHeader ) );
		
		//float max5;
		m_DeltaVisionImage.setFileChannelMaxValue( 4, byteArrayIOObject.readFloat( 176, imageHeader ) );

		
		//float ave1;		/* average */
		m_DeltaVisionImage.setFileChannelMeanValue( 0, byteArrayIOObject.readFloat( 84, imageHeader ) );

		//int space_group;	/* space group # */
		m_DeltaVisionImage.setSpaceGroupNum( byteArrayIOObject.readInt( 88, imageHeader ) );

		//int next;		/* extended header size in bytes */
		m_DeltaVisionImage.setExtendedHeaderSize( byteArrayIOObject.readInt( 92, imageHeader ) );

		//short nInts;		/* # of ints per section */
		m_DeltaVisionImage.setExtendedHdrIntsPerSection( byteArrayIOObject.readShort( 128, imageHeader ) );
		
		//short nFloats;	/* # of float per section */
		m_DeltaVisionImage.setExtendedHdrFloatsPerSection( byteArrayIOObject.readShort( 130, imageHeader ) );
		
		//short res;		/* # of sub-resolution data sets in file */
		m_DeltaVisionImage.setSubResolutionDataSets( byteArrayIOObject.readShort( 132, imageHeader ) );
		
		//short red;		/* reduction quotient */
		m_DeltaVisionImage.setReductionQuotient( byteArrayIOObject.readShort( 134, imageHeader ) );
		
		//short data_type;	/* 0 = image series, 1 = tilt series 1D, 2 = stereo pair tilt series 1D */
		int typeCode = byteArrayIOObject.readShort( 160, imageHeader );
		DeltaVisionConstants.DVImageType dvImageType = _getDVImageType( typeCode ); 
		m_DeltaVisionImage.setImageType( dvImageType );	
		
		//short lens;		/* Lens ID */
		m_DeltaVisionImage.setLensID( byteArrayIOObject.readShort( 162, imageHeader ) );
		
		//short n1;		/* depends on data_type (1D) */
		m_DeltaVisionImage.setImageTypeN1( byteArrayIOObject.readShort( 164, imageHeader ) );
		
		//short n2;		/* depends on data_type (1D) */
		m_DeltaVisionImage.setImageTypeN2( byteArrayIOObject.readShort( 166, imageHeader ) );
		
		//short v1;
		m_DeltaVisionImage.setImageTypeV1( byteArrayIOObject.readShort( 168, imageHeader ) );
		
		//short v2;		/* depends on data_type (1D) */
		m_DeltaVisionImage.setImageTypeV2( byteArrayIOObject.readShort( 170, imageHeader ) );
		
		//short numtimes;	/* number of time points */
		short numTimePoints = byteArrayIOObject.readShort( 180, imageHeader );
		// A zero or negative time-point count becomes 1, so the Z-section division below and the
		// frame offsets never divide or multiply by zero.
		if ( numTimePoints < 1 )
		{
			numTimePoints = 1;
		}		
		m_DeltaVisionImage.setNumTimePoints( numTimePoints );
		// The current time range spans the whole series, e.g. 5 time points give 0 to 4.
		m_DeltaVisionImage.setCurrentTimeStartPoint( 0 );
		m_DeltaVisionImage.setCurrentTimeEndPoint( numTimePoints - 1 );
		
		//short imgseq;		/* Image sequence (0 = ZTW, 1 = WZT, 2 = ZWT) */
		short imageSequenceType = byteArrayIOObject.readShort( 182, imageHeader );
		m_DeltaVisionImage.setDVImageSequence( imageSequenceType );
		
		//float x_cube[3];
		m_DeltaVisionImage.setTiltAngle( 0, byteArrayIOObject.readFloat( 184, imageHeader ) );
		m_DeltaVisionImage.setTiltAngle( 1, byteArrayIOObject.readFloat( 188, imageHeader ) );
		m_DeltaVisionImage.setTiltAngle( 2, byteArrayIOObject.readFloat( 192, imageHeader ) );
		
		
		//short nwaves;		/* number of waves (wavelengths) */		
		short numChannels = byteArrayIOObject.readShort( 196, imageHeader );
		// Channel count is clamped to at least 1 for the same reason as the time points: it is a
		// divisor when Z sections are derived.
		if ( numChannels < 1 )
		{
			numChannels = 1;
		}
		m_DeltaVisionImage.setNumChannels( numChannels );		
		
		//	Calculate the number of Z-sections per-channel by dividing the total
		//	number of sections by the time points and channels.
		int numZSections = ( totalSections / m_DeltaVisionImage.getNumChannels() ) / m_DeltaVisionImage.getNumTimePoints();
		m_DeltaVisionImage.setNumZSections( numZSections );
		
		//short wave[5];	/* wavelengths */
		m_DeltaVisionImage.setChannelLabel( 0, byteArrayIOObject.readShort( 198, imageHeader ) );
		m_DeltaVisionImage.setChannelLabel( 1, byteArrayIOObject.readShort( 200, imageHeader ) );
		m_DeltaVisionImage.setChannelLabel( 2, byteArrayIOObject.readShort( 202, imageHeader ) );
		m_DeltaVisionImage.setChannelLabel( 3, byteArrayIOObject.readShort( 204, imageHeader ) );
		m_DeltaVisionImage.setChannelLabel( 4, byteArrayIOObject.readShort( 206, imageHeader ) );
		
		//float x0;		/* origin */
		m_DeltaVisionImage.setOrigin( 0, byteArrayIOObject.readFloat( 208, imageHeader ) );
		
		//float y0;		/* origin */
		m_DeltaVisionImage.setOrigin( 1, byteArrayIOObject.readFloat( 212, imageHeader ) );
		
		//float z0;		/* origin */
		m_DeltaVisionImage.setOrigin( 2, byteArrayIOObject.readFloat( 216, imageHeader ) );
		
		//short ncodepages;
		m_DeltaVisionImage.setCode( byteArrayIOObject.readShort( 220, imageHeader ) );
		
		//short ntitles;	/* Number of titles */
		short ntitles = byteArrayIOObject.readShort( 222, imageHeader );
		
		// The title count from the header is capped at 10 so the loop below never indexes past the
		// first ten TITLE_OFFSETS entries; a negative count skips the loop entirely.
		if ( ntitles > 10 )
		{
			ntitles = (short)10;
		}
		
		// Images of the extended-channel type keep at most 4 titles; their channel display block,
		// which _parseExtendedChannelSupportHeader reads from byte 700, occupies header space.
		if ( m_DeltaVisionImage.getImageType() == DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT )
		{
			if ( ntitles > 4 )
			{
				ntitles = (short)4;
			}
		}
		
		// Each title is a fixed 80-byte field; empty results are skipped and non-empty ones are
		// trimmed before being appended to the image comments.
		for ( int t = 0; t < ntitles; t++ )
		{
			String imageComment = InterfaceByteArrayIO.readString( DeltaVisionConstants.TITLE_OFFSETS[t], imageHeader, 80 );
			if ( imageComment != null && imageComment.length() > 0 )
			{
				imageComment = imageComment.trim();
				m_DeltaVisionImage.appendImageComments( imageComment );
			}
		}
		
		// The image type must be set before this check, which is why _getDVImageType runs earlier
		// in the header walk.
		if ( m_DeltaVisionImage.getImageType() == DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT )
		{
			_parseExtendedChannelSupportHeader( imageHeader );
		}
		
		// The extended header is parsed after Z, T and channel counts are known, because its size
		// and record order depend on them.
		_parseExtendedHeader();
		
		// All header fields, including the extended header, are stored before the pixel type is
		// checked, so an unsupported image fails only after its metadata is filled. Otherwise the
		// default section is the middle Z plane at time 0, e.g. 10 sections give Z 5 and a single
		// section gives Z 0.
		if ( _isSupportedPixelType(m_DeltaVisionImage.getDVPixelType() ) == true )
		{
			// Apply the channel policy.
			m_DeltaVisionImage.applyChannelPolicy();

			// Set a reasonable default Z section.
			m_DeltaVisionImage.setCurrentZTSection( m_DeltaVisionImage.getNumZSections()/2, 0 );
		}
		else
		{
			throw new UnsupportedFileFormatException();
		}
	}

	
	/**
	 * Reads per-channel display minimum, maximum and gamma from a block that starts at byte 700 of
	 * the main header, using the file's channel minimum and maximum and a gamma of 1 wherever the
	 * stored values are NaN or not positive.
	 */
	private void _parseExtendedChannelSupportHeader( byte[] buffer )
	{
		boolean readDisplayMinimumAndMaximum = true;
		int numChannels = m_DeltaVisionImage.getNumChannels();
		// Each channel takes 12 bytes whichever branch runs below, so channel i always starts at
		// 700 + 12*i; e.g. channel 2 starts at 724.
		int offset = 700;
		float value = 0.0f;
		
		InterfaceByteArrayIO byteArrayIOObject = m_DeltaVisionImage.getByteArrayIOObject();
		
		// numChannels was clamped to at least 1 in _readHeader, so at least one channel record is
		// read.
		for ( int i = 0; i < numChannels; i++ )
		{
			// Display minimum
			value = byteArrayIOObject.readFloat( offset, buffer );
			if ( Float.isNaN(value) == false )
			{
				m_DeltaVisionImage.setExtendedChannelDisplayMin( i, value );				
			}
			else
			{
				m_DeltaVisionImage.setExtendedChannelDisplayMin( i, m_DeltaVisionImage.getFileChannelMinValue(i) );
			}
			// The flag is reset per channel, so after the loop it reflects only the last channel.
			readDisplayMinimumAndMaximum = true;
			offset += 4;
			
			// Display maximum
			value = byteArrayIOObject.readFloat( offset, buffer );
			if ( Float.isNaN(value) == false )
			{
				// A display maximum of zero or below discards the stored minimum as well and falls
				// back to the file's range for that channel.
				if ( value > 0.0 )
				{
					m_DeltaVisionImage.setExtendedChannelDisplayMax( i, value );					
				}
				else
				{
					m_DeltaVisionImage.setExtendedChannelDisplayMin( i, m_DeltaVisionImage.getFileChannelMinValue(i) );
					m_DeltaVisionImage.setExtendedChannelDisplayMax( i, m_DeltaVisionImage.getFileChannelMaxValue(i) );
					readDisplayMinimumAndMaximum = false;
				}
			}
			else
			{
				m_DeltaVisionImage.setExtendedChannelDisplayMin( i, m_DeltaVisionImage.getFileChannelMinValue(i) );
				m_DeltaVisionImage.setExtendedChannelDisplayMax( i, m_DeltaVisionImage.getFileChannelMaxValue(i) );
				readDisplayMinimumAndMaximum = false;
			}
			
			// Display gamma
			if ( readDisplayMinimumAndMaximum == true )
			{
				// The gamma field follows the maximum; a NaN, zero or negative gamma becomes 1.0.
				offset += 4;
				value = byteArrayIOObject.readFloat( offset, buffer );
				if ( Float.isNaN(value) == false )
				{
					if ( value > 0.0 )
					{
						m_DeltaVisionImage.setExtendedChannelDisplayGamma( i, value );					
					}
					else
					{
						m_DeltaVisionImage.setExtendedChannelDisplayGamma( i, 1.0f );						
					}
				}
				else
				{
					m_DeltaVisionImage.setExtendedChannelDisplayGamma( i, 1.0f );					
				}
				offset += 4;
			}
			else
			{
				m_DeltaVisionImage.setExtendedChannelDisplayGamma( i, 1.0f );					
				// The gamma slot is skipped along with the rest of the record, keeping the 12-byte
				// stride for the next channel.
				offset += 8;
			}
		}
		
		// The mean values are read only when the display maximum of the last channel was valid.
		if ( readDisplayMinimumAndMaximum == true )
		{
			//float ave2;	/* average */
			if ( numChannels > 1 ) m_DeltaVisionImage.setFileChannelMeanValue( 1, byteArrayIOObject.readFloat( 864, buffer ) );
			
			//float ave3;
			if ( numChannels > 2 ) m_DeltaVisionImage.setFileChannelMeanValue( 2, byteArrayIOObject.readFloat( 868, buffer ) );

			//float ave4;
			if ( numChannels > 3 ) m_DeltaVisionImage.setFileChannelMeanValue( 3, byteArrayIOObject.readFloat( 872, buffer ) );

			//float ave5;
			if ( numChannels > 4 ) m_DeltaVisionImage.setFileChannelMeanValue( 4, byteArrayIOObject.readFloat( 876, buffer ) );
		}
	}
	
	
	/**
	 * Classifies the extended header from its per-section int and float counts, sizes and
	 * allocates the attribute arrays, reads one record per section in frame order and, for the
	 * two-float types, copies each section's time stamp. Any failure leaves the type set to
	 * unknown rather than failing the whole header read.
	 */
	private void _parseExtendedHeader()
	{
		// These counts come from bytes 128 and 130 of the main header; only the pairs (1,1), (0,2)
		// and (8,32) are recognised.
		short nInts = m_DeltaVisionImage.getExtendedHdrIntsPerSection();
		short nFloats = m_DeltaVisionImage.getExtendedHdrFloatsPerSection();
		
		//	Identify the type of extended header from the number of ints and floats per section.
		if ( nInts == 1 && nFloats == 1 )
		{
			m_DeltaVisionImage.setExtendedHeaderType( DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_UCSF_TYPE_1 );
		}
		else if ( nInts == 0 && nFloats == 2 )
		{
			m_DeltaVisionImage.setExtendedHeaderType( DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_1 );
		}
		else if ( nInts == 8 && nFloats == 32 )
		{
			m_DeltaVisionImage.setExtendedHeaderType( DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 );
		}
		else
		{
			m_DeltaVisionImage.setExtendedHeaderType( DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN );
		}	
		
		// If an extended header exists
		if ( m_DeltaVisionImage.getExtendedHeaderSize() > 0 )
		{
			// Allocation, size checks and record reads all sit inside this try, so an out-of-range
			// dimension or a short buffer marks the extended header unknown instead of aborting
			// _readHeader.
			try 
			{
				DeltaVisionConstants.DVExtendedHeaderType headerType = m_DeltaVisionImage.getExtendedHeaderType();
				// An unknown type has no record layout, so its bytes are neither read nor skipped.
				if ( headerType != DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN )
				{
					int extendedHdrSize = m_DeltaVisionImage.getExtendedHeaderSize();
					
					int zSections = m_DeltaVisionImage.getNumZSections();
					int timepoints = m_DeltaVisionImage.getNumTimePoints();
					int channels = m_DeltaVisionImage.getNumChannels();
					// The expected size is bytes per section times Z*T*C sections. E.g. the (8,32)
					// type uses 160 bytes per record, so 10 Z, 3 T and 2 C need 9600 bytes.
					int expectedHdrSize = _allocateExtendedHeaderArrays( zSections, timepoints, channels, headerType );
					
					//	Check whether the reported extended header size is as large as the expected one.
					if ( expectedHdrSize > extendedHdrSize )
					{
						Debug.warn( this, "_parseExtendedHeader() - The image header contains an incorrect extended header size. Reported:" + extendedHdrSize + " Actual:" + expectedHdrSize + " file:" + m_DeltaVisionImage.getFullFilename() );
					}
						
					byte[] imageHeader = null;
					int bufferOffset = 0;
					// The record buffer depends on the source. A file source reads the expected
					// size into a fresh array, and a memory source parses the full buffer starting
					// at byte 1024, just past the main header.
					switch ( getDecoderType() )
					{
						case URI_DECODER:
							imageHeader = new byte[ expectedHdrSize ];
							readFileBytes( expectedHdrSize, imageHeader );
							break;
						case MEMORY_DECODER:
							imageHeader = getMemoryBuffer();
							bufferOffset = 1024;
							break;
						case STREAM_DECODER:
						case SEGMENTED_STREAM_DECODER:
							// A stream source consumes exactly the reported size so the stream
							// ends up at the pixel data, while the array is at least the expected
							// size so record parsing stays in bounds; any unread tail stays
							// zero-filled.
							imageHeader = new byte[ Math.max( expectedHdrSize, extendedHdrSize ) ];
							readStreamBytes( extendedHdrSize, imageHeader );
							break;
						default:
							break;
					}
					
					// Records follow the same order as the frames in _getFrameOffset, so each
					// nesting below matches one sequence code: channel, time, Z for 0; time, Z,
					// channel for 1; and time, channel, Z for 2.
					switch ( m_DeltaVisionImage.getDVImageSequence() )
					{
						case 0:
							// bufferOffset is threaded through every call, with each call
							// returning the start of the next section's record.
							for ( int currc = 0; currc < channels; currc++ )
							{
                                for ( int currt = 0; currt < timepoints; currt++ )
                                {
                                    for ( int currz = 0; currz < zSections; currz++ )
                                    {
                    					bufferOffset = _readExtendedHeaderAttributes( headerType, currz, currt, currc, bufferOffset, imageHeader );
                                    }                                    
                                }
							}
							break;
						case 1:
							for ( int currt = 0; currt < timepoints; currt++ )
                            {
                                for ( int currz = 0; currz < zSections; currz++ )
                                {
                                    for ( int currc = 0; currc < channels; currc++ )
                                    {
                                        bufferOffset = _readExtendedHeaderAttributes( headerType, currz, currt, currc, bufferOffset, imageHeader );
                                    }                                    
                                }                                
                            }
					        break;
						case 2:
							for ( int currt = 0; currt < timepoints; currt++ )
							{
                                for ( int currc = 0; currc < channels; currc++ )
                                {
                                    for ( int currz = 0; currz < zSections; currz++ )
                                    {
                                        bufferOffset = _readExtendedHeaderAttributes( headerType, currz, currt, currc, bufferOffset, imageHeader );
                                    }
                                }                                
							}
							break;
						default:
							// An unrecognised sequence code reads no records, leaving the
							// allocated arrays at their initial contents.
							break;
					}
					
					//	Copy the per-section time stamps (float attribute 1) into the time value array.
					if ( headerType == DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_1 || headerType == DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 )
					{
						// Only the two types with at least two floats per section have a float
						// attribute 1, so the one-float type is excluded from this copy.
						m_DeltaVisionImage.allocateTimeValueArray( channels, zSections, timepoints );
						for ( int currc = 0; currc < channels; currc++ )
	                    {
	                        for ( int currt = 0; currt < timepoints; currt++ )
	                        {
	                            for ( int currz = 0; currz < zSections; currz++ )
	                            {
									// The time array is indexed channel, Z, time while the
									// attribute arrays are indexed Z, time, channel; the arguments
									// are reordered here to suit each.
									float time = m_DeltaVisionImage.getExtendedHeaderFloatAttribute( currz, currt, currc, 1 );
	                            	m_DeltaVisionImage.setTimeValue_sec( currc, currz, currt, time );
	                            }                                    
	                        }
	                    }
					}
				}
			}
			catch ( Exception e )
			{
				// If an exception is encountered, then the extended header is flagged as being
				// unknown and, therefore, cannot be used to extract any information.
				m_DeltaVisionImage.setExtendedHeaderType( DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN );

				Debug.warn( this, "_parseExtendedHeader() - Failed to parse Extended Header", e );
			}
		}
	}
	
	
	/**
	 * Maps a header type to its ints and floats per section, validates the dimensions, allocates
	 * the image's attribute arrays and returns the total record size in bytes, or 0 for an unknown
	 * type.
	 */
	private int _allocateExtendedHeaderArrays( int zSections, int timePoints, int channels, DeltaVisionConstants.DVExtendedHeaderType headerType )
	{
		int parsedHeaderSize = 0;
		
		if ( headerType != DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN )
		{
			int nInts = 0;
			int nFloats = 0;

			if ( headerType == DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_UCSF_TYPE_1 )
			{
				nInts = 1;	//	UCSF (DVI_EXTENDED_HEADER_UCSF_TYPE_1)
				nFloats = 1;
			}
			else if ( headerType == DeltaVisionConstants.DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_1 )
			{
				nInts = 0; 	//	API  (DVI_EXTENDED_HEADER_API_TYPE_1)
				nFloats = 2;
			}
			else
			{
				//	Must be API type 2
				nInts = 8;
				nFloats = 32;
			}
		
			// Both products are computed in long, so large dimensions cannot wrap around before
			// the size limit is checked.
			long sectionCount = (long) zSections * (long) channels * (long) timePoints;
			long headerSize = ( ( nInts * 4L ) + ( nFloats * 4L ) ) * sectionCount;
			// Negative dimensions or a total beyond Integer.MAX_VALUE throw
			// IllegalArgumentException, which the caller's catch turns into an unknown extended
			// header.
			if ( zSections < 0 || timePoints < 0 || channels < 0 || headerSize > Integer.MAX_VALUE )
			{
				throw new IllegalArgumentException( "Extended header dimensions out of range. Z:" + zSections + " T:" + timePoints + " C:" + channels );
			}
		
			//	Allocate the float and int arrays in the image metadata object to hold the extended header values.
			m_DeltaVisionImage.allocateExtendedFloatsArray( zSections, timePoints, channels, nFloats );
			// The array for a type with zero ints per section is still allocated, with zero width.
			m_DeltaVisionImage.allocateExtendedIntsArray( zSections, timePoints, channels, nInts );
		
			// Store the per-section counts that match the header type.
			m_DeltaVisionImage.setExtendedHdrIntsPerSection( (short) nInts );
			// The counts written back are the ones implied by the type, so later readers of the
			// image see the same per-section layout that sized the arrays.
			m_DeltaVisionImage.setExtendedHdrFloatsPerSection( (short) nFloats );
		
			// The cast cannot overflow because headerSize was checked against Integer.MAX_VALUE
			// above.
			parsedHeaderSize = (int) headerSize;
		}
		
		return parsedHeaderSize;
	}

	
	/**
	 * Reads one section's extended-header record at offset, stores its values under the given Z, T
	 * and C indices and returns the offset of the next record. An unknown type returns the offset
	 * unchanged.
	 */
	private int _readExtendedHeaderAttributes( DeltaVisionConstants.DVExtendedHeaderType headerType, int z, int t, int c, int offset, byte[] buffer )
	{
		int returnOffset = offset;
		
		InterfaceByteArrayIO byteArrayIOObject = m_DeltaVisionImage.getByteArrayIOObject();
		
		switch ( headerType ) {
		case DVI_EXTENDED_HEADER_UCSF_TYPE_1:
			// The one-int, one-float record is 8 bytes: one int attribute followed by one float
			// attribute.
			int intValue = byteArrayIOObject.readInt( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderIntAttribute( z, t, c, 0, intValue );
            offset += 4;

            float floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 0, floatValue );
            offset += 4;
            
            returnOffset = offset;
			break;
		case DVI_EXTENDED_HEADER_API_TYPE_1:
			// The zero-int, two-float record is 8 bytes and stores two float attributes; attribute
			// 1 is the value later copied into the time array.
			floatValue = byteArrayIOObject.readInt( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 0, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 1, floatValue );
            offset += 4;

            returnOffset = offset;
			break;
		case DVI_EXTENDED_HEADER_API_TYPE_2:
            // The 8-int, 32-float record is 160 bytes. Only the first int is kept, and the jump of
            // 32 passes all eight int slots.
            intValue = byteArrayIOObject.readInt( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderIntAttribute( z, t, c, 0, intValue );
            // Float attributes 0 to 14 then fill 15 consecutive 4-byte slots.
            offset += 32;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 0, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 1, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 2, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 3, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 4, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 5, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 6, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 7, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 8, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 9, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 10, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 11, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 12, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 13, floatValue );
            offset += 4;

            floatValue = byteArrayIOObject.readFloat( offset, buffer );
            m_DeltaVisionImage.setExtendedHeaderFloatAttribute( z, t, c, 14, floatValue );
            
            // Skip the rest of the section's record.
            offset += 72;
            
            // The step sizes add up to 32 + 56 + 72 = 160, exactly one record, so the next call
            // starts on a record boundary.
            returnOffset = offset;
            break;
		default:
			break;
		}
            
		return returnOffset;
	}
	
	
	/**
	 * Maps the header's data-type code to an image type; codes 0 to 4 and 100 have their own
	 * types.
	 */
	private DeltaVisionConstants.DVImageType _getDVImageType( int code )
	{
		DeltaVisionConstants.DVImageType imageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_NORMAL;
		
		switch ( code )
		{
		    case 0:
		    	imageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_NORMAL;
		        break;
		        
		    case 1:
	        	imageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_TILT_SERIES;
		        break;
		        
		    case 2:
	        	imageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_STEREO_TILT_SERIES;
		        break;
		        
		    case 3:
	        	imageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_AVERAGED_IMAGES;
		        break;
		        
		    case 4:
	        	imageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS;
		        break;

		    case 100:
	        	imageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT;
		        break;
		        
		    // Any unlisted code keeps the NORMAL default, so an unexpected code never fails the
		    // header read.
		    default:
		        break;
		}
		
		return imageType;
	}	
	
	
	/**
	 * Returns true only for pixel type codes 0, 1, 2 and 6; _readHeader throws
	 * UnsupportedFileFormatException for any other code.
	 */
	private boolean _isSupportedPixelType( int pixelType )
	{
		boolean isSupportedType = false;
		
		// Pixel type codes accepted by this decoder.
		switch ( pixelType )
		{
		    case 0:
		        isSupportedType = true;
		        break;
		        
		    case 1:
		        isSupportedType = true;
		        break;

		    case 6:
		        isSupportedType = true;
		        break;

		    case 2:
		        isSupportedType = true;
		        break;

		    // Unlisted codes fall through here and leave the result false.
		    default:
		}
		
		return isSupportedType;
	}
}
