/*
 * Decodes a TIFF image from a URI, a file name, an in-memory buffer or a segmented stream into the
 * TiffImage given to the constructor. Each readMetaData variant sets the image's names and
 * starting coordinates and then calls _readHeader. _readHeader checks the byte order and magic
 * fields and calls _readIFD, which walks the chain of IFDs, builds one TiffFrame per image
 * directory and stamps it with channel, z-section and time-point values. Attributes for the whole
 * image are then taken from the first frame, or, when a single section of a multi-file image is
 * loaded, per-section statistics are merged in. readPixelData later copies or converts pixel lines
 * of one frame, and openTiffFrame loads a multi-file section on demand. The read position in
 * m_CurrFileOffset is shared by these methods so that forward-only segmented streams can skip to
 * the next IFD.
 */
package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.framework.util.SortableVector;
import com.api.image.FiveDImageConstants;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.md.MolecularDynamicsGelData;
import com.api.image.formats.md.SampleInfoTag;
import com.api.image.formats.tiff.IFDEntry;
import com.api.image.formats.tiff.TiffFrame;
import com.api.image.formats.tiff.TiffXmlImageDescriptor;
import com.api.image.formats.zeiss.ZeissDetectionChannel;
import com.api.image.formats.zeiss.ZeissScanInfoRecording;
import com.api.image.formats.zeiss.ZeissTiffHeader;
import com.api.image.formats.zeiss.ZeissTrack;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class TiffDecoder
	extends ImageDecoder
{
	private final static boolean                 DISPLAY_DEBUG = false;

	/**
	 * Receives every decoded attribute and frame, and supplies the byte reader
	 * (getByteArrayIOObject) that every field read in this class uses.
	 */
	private final TiffImage						 m_TiffImage;
	/**
	 * Byte position of the next unread byte as the header and IFD walk see it. _readHeader sets it
	 * to the header size and _readIFD advances it after each read. Segmented streams can only move
	 * forward, so a jump is done by skipping the difference between a target offset and this
	 * value.
	 */
	private long                                 m_CurrFileOffset;
	
	/**
	 * Constructor
	 * @param tiffImage TiffImage
	 * @param uri URI
	 */
	public TiffDecoder(TiffImage tiffImage, URI uri)
	{
		// Each constructor passes its source to the base class, whose decoder type (URI, memory,
		// segmented stream or plain stream) picks the branch in every switch below.
		super(uri);
		m_TiffImage = tiffImage;
	}

	/**
	 * Constructor for a file image 
	 * @param tiffImage TiffImage
	 * @param fileName String
	 */	
	public TiffDecoder(TiffImage tiffImage, String fileName)
	{
		super(fileName);
		m_TiffImage = tiffImage;
	}

	/**
	 * Constructor for an image file that has already been loaded into memory.
	 * @param tiffImage TiffImage
	 * @param imageFileBuffer byte[]
	 */
	public TiffDecoder(TiffImage tiffImage, byte[] imageFileBuffer)
	{
		super(imageFileBuffer);
		m_TiffImage = tiffImage;
	}

	/**
	 * Constructor for images that have already been loaded into memory.
	 * @param tiffImage TiffImage
	 * @param imageFileBuffer byte[][][][]
	 */
	public TiffDecoder(TiffImage tiffImage, byte[][][][] imageFileBuffer)
	{
		// A four-level array holds images already in memory; readPixelData passes channel,
		// z-section and time point to readMemoryBytes together with each line offset.
		super(imageFileBuffer);
		m_TiffImage = tiffImage;
	}
	
	/**
	 * Constructor
	 * @param tiffImage TiffImage
	 * @param stream InputStream
	 */
	public TiffDecoder(TiffImage tiffImage, InputStream stream)
	{
		super(stream);
		m_TiffImage = tiffImage;
	}

	/**
	 * Constructor
	 * @param tiffImage TiffImage
	 * @param segmentedStream SegmentedStream
	 */
	public TiffDecoder(TiffImage tiffImage, SegmentedStream segmentedStream)
	{
		super(segmentedStream);
		m_TiffImage = tiffImage;
	}
	
	/**
	 * Close decoder by releasing the file reader.
	 */
	@Override
	public void closeDecoder()
	{
		// Drops the reader opened for a file, such as the one opened by openImage or for a section
		// file.
		deleteFileReader();
	}

	/**
	 * Read meta data for an image.
	 * 
	 * @param uri URI
	 * @return boolean Returns true if successful.
	 * @throws ErrorProcessingFileException
	 * @throws FileNotFoundException
	 * @throws FailedToAllocateMemoryException
	 * @throws InvalidFileFormatException
	 * @throws InvalidRequestForDecoderTypeException
	 * @throws IOException
	 * @throws UnsupportedDecoderTypeException
	 * @throws UnsupportedFileFormatException
	 */
	@Override
	public boolean readMetaData(URI uri)
		throws ErrorProcessingFileException, 
               FileNotFoundException, 
               FailedToAllocateMemoryException, 
               InvalidFileFormatException, 
               InvalidRequestForDecoderTypeException, 
               IOException, 
               UnsupportedDecoderTypeException, 
               UnsupportedFileFormatException
	{
		// Stays true on every path that returns; failures are reported only through the declared
		// exceptions.
		boolean         returnStatus = true;
		String          filename;

		// The location-corrected path becomes the displayed path, the full name and, for single
		// files, the reference name.
		filename = LocationUtility.getLocationCorrectedUriPath(uri);
		
		// openImage must run first: it decides whether the file belongs to a multi-file set and
		// opens the section file that _readHeader then reads.
		openImage(uri);		
		m_TiffImage.setDisplayedImagePath(filename);
		
		m_TiffImage.setFullFilename(filename);
		m_TiffImage.setReferenceName(filename);
		
		// For a multi-file set, the section that openImage opened fixes the coordinates that the
		// first parsed frames receive.
		if(m_TiffImage.isMultifileImage())
		{
			m_TiffImage.setCurrentTiffChannel(m_TiffImage.getMultiFileTiff().getCurrentChannel());
			m_TiffImage.setCurrentTiffZSection(m_TiffImage.getMultiFileTiff().getCurrentZSection());
			m_TiffImage.setCurrentTiffTimePoint(m_TiffImage.getMultiFileTiff().getCurrentTimePoint());
			
			// Passing true makes _readHeader require at least one frame and set the image-wide
			// attributes from the first one.
			_readHeader(filename, 
					m_TiffImage.getCurrentTiffChannel(), 
					m_TiffImage.getCurrentTiffZSection(), 
					m_TiffImage.getCurrentTiffTimePoint(), 
					true);
			
			// An RGB multi-file set is handled as a single file. Multi-file mode is cleared and
			// the reader is rewound to 0, so the single-file block below reads the header again
			// from the start with coordinates 0, 0, 0.
			if(m_TiffImage.getPhotometricInterpretation() == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB)
			{
				m_TiffImage.clearMultifile();
				seekCurrLocation(0);
			} 
			else
			{
				// A set that is not RGB keeps the set's reference name and starts with only the
				// opened section's channel enabled among the first 15 channel slots.
				m_TiffImage.setReferenceName(m_TiffImage.getMultiFileTiff().getReferenceName());
				
				for(int c = 0; c < 15; c++)
				{
					if(c != m_TiffImage.getCurrentTiffChannel())
					{
						m_TiffImage.setDefaultChannelEnabled(c, false);
					}
				}
			
				// Later sections are opened one at a time through openTiffFrame, so the reader for
				// this section is released now.
				deleteFileReader();
			}
		} 

		// Reached for plain single files and for RGB sets just converted above; all frames are
		// numbered from channel 0, z-section 0, time point 0.
		if(!m_TiffImage.isMultifileImage()) 
		{
			m_TiffImage.setCurrentTiffChannel(0);
			m_TiffImage.setCurrentTiffZSection(0);
			m_TiffImage.setCurrentTiffTimePoint(0);
			
			_readHeader(filename, 
					m_TiffImage.getCurrentTiffChannel(), 
					m_TiffImage.getCurrentTiffZSection(), 
					m_TiffImage.getCurrentTiffTimePoint(), 
					true);
		}

		return returnStatus;
	}

	/**
	 * Memory buffers are never multi-file; the name is fixed and offsets into the buffer are
	 * absolute.
	 */
	@Override
	public boolean readMetaData(byte[] imageFileBuffer)
		throws ErrorProcessingFileException, 
               FileNotFoundException, 
               FailedToAllocateMemoryException, 
               InvalidFileFormatException, 
               InvalidRequestForDecoderTypeException, 
               IOException, 
               UnsupportedDecoderTypeException, 
               UnsupportedFileFormatException 
	{
		boolean 	returnStatus = true;
		String      defaultName  = "Memory:TiffImage"; 
		
		m_TiffImage.setDisplayedImagePath(defaultName);
		m_TiffImage.setFullFilename(defaultName);
		// The current time in milliseconds is appended, so buffers loaded at different moments get
		// different reference names even though they share the displayed name.
		m_TiffImage.setReferenceName(defaultName + ":" + System.currentTimeMillis());
		
		m_TiffImage.setMultifileImage(false);
		m_TiffImage.setCurrentTiffChannel(0);
		m_TiffImage.setCurrentTiffZSection(0);
		m_TiffImage.setCurrentTiffTimePoint(0);
		
		_readHeader(defaultName, 
		            m_TiffImage.getCurrentTiffChannel(), 
		            m_TiffImage.getCurrentTiffZSection(), 
		            m_TiffImage.getCurrentTiffTimePoint(), 
		            true);
		
		return returnStatus;
	}

	/**
	 * Plain streams cannot be parsed directly, because the header and IFD readers throw for
	 * STREAM_DECODER, so the stream is first read fully into memory.
	 */
	@Override
	public boolean readMetaData(InputStream stream)
		throws ErrorProcessingFileException, 
               FileNotFoundException, 
               FailedToAllocateMemoryException, 
               InvalidFileFormatException, 
               InvalidRequestForDecoderTypeException, 
               IOException, 
               UnsupportedDecoderTypeException, 
               UnsupportedFileFormatException
	{
		boolean 	returnStatus = true;
		byte[]      imageFileBuffer;
		String      defaultName  = "InputStream:TiffImage"; 
		
		m_TiffImage.setDisplayedImagePath(defaultName);
		m_TiffImage.setFullFilename(defaultName);
		m_TiffImage.setReferenceName(defaultName);
		
		// The whole stream is read into one byte array; the stream is closed and the decoder
		// switches to memory mode before _readHeader runs.
		imageFileBuffer = readStreamToMemory(getInputStreamReader());
		
		getInputStreamReader().close();
		
		setAsMemoryDecoder(imageFileBuffer); 
		
		m_TiffImage.setMultifileImage(false);
		m_TiffImage.setCurrentTiffChannel(0);
		m_TiffImage.setCurrentTiffZSection(0);
		m_TiffImage.setCurrentTiffTimePoint(0);
		
		_readHeader(defaultName, 
			        m_TiffImage.getCurrentTiffChannel(), 
			        m_TiffImage.getCurrentTiffZSection(), 
			        m_TiffImage.getCurrentTiffTimePoint(), 
			        true);
		
		return returnStatus;
	}

	/**
	 * Segmented streams are read forward only; the URI supplies the names, and a null URI is
	 * rejected.
	 */
	@Override
	public boolean readMetaData(SegmentedStream segmentedStream)
		throws ErrorProcessingFileException, 
               FileNotFoundException, 
               FailedToAllocateMemoryException, 
               InvalidFileFormatException, 
               InvalidRequestForDecoderTypeException, 
               IOException, 
               UnsupportedDecoderTypeException, 
               UnsupportedFileFormatException
	{
		boolean returnStatus = true;

		// The segmented reader's metadata stream becomes the input that readStreamBytes and
		// skipStreamBytes consume.
		setInputStreamReader(segmentedStream.getReader().readMetaData(segmentedStream.getUri()));
		
		URI uri = segmentedStream.getUri();
		
		if(uri != null)
		{
			// The raw URI path is used for the names here, and the reference name is the full URI
			// string.
			String filename = uri.getPath(); 
		
			m_TiffImage.setDisplayedImagePath(filename);
			m_TiffImage.setFullFilename(filename);
			m_TiffImage.setReferenceName(uri.toString());
			
			m_TiffImage.setMultifileImage(false);
			m_TiffImage.setCurrentTiffChannel(0);
			m_TiffImage.setCurrentTiffZSection(0);
			m_TiffImage.setCurrentTiffTimePoint(0);
			
			_readHeader(filename, 
					m_TiffImage.getCurrentTiffChannel(), 
					m_TiffImage.getCurrentTiffZSection(), 
					m_TiffImage.getCurrentTiffTimePoint(), 
					true);
		}
		else
		{
			throw new ErrorProcessingFileException("readMetaData() - URI cannot be null");
		}
		
		return returnStatus;
	}

	/**
	 * Open the file for reading.
	 * 
	 * @param imageURI URI
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected void openImage(URI imageURI)
		throws FileNotFoundException, IOException
	{
		// A null URI opens nothing and raises no error; the callers' header read then depends on
		// whatever reader is already set.
		if(imageURI != null)
		{
			boolean     						createFileReader = false;
			String 							    filename = LocationUtility.getLocationCorrectedUriPath(imageURI);
			String                              displayedImagePath = null;
			
			
			// Multi-file detection runs only when the image allows multi-file sets; otherwise the
			// flag is cleared so a previous value cannot remain.
			if(m_TiffImage.isMultiFileImagesSupported()) 
			{
				m_TiffImage.setMultifileImage(m_TiffImage.getMultiFileTiff().determineMultifile(filename));
			} 
			else 
			{
				m_TiffImage.setMultifileImage(false);
			}
			
			if(m_TiffImage.isMultifileImage()) 
			{
				int channel   = m_TiffImage.getMultiFileTiff().getCurrentChannel();
				int zSection  = m_TiffImage.getMultiFileTiff().getCurrentZSection();
				int timePoint = m_TiffImage.getMultiFileTiff().getCurrentTimePoint();
				
				// In a multi-file set, the file opened is the section file for the set's current
				// channel, z-section and time point, not the file named by the URI.
				displayedImagePath = m_TiffImage.getMultiFileTiff().getSectionFilename(channel, zSection, timePoint); 
				
				createFileReader = true;
			} 
			else 
			{
				displayedImagePath = filename; 
				
				createFileReader = true;
			}

			// Both branches above set the flag, so a reader is opened whenever the URI is not
			// null.
			if(createFileReader) 
			{
				openFileForRandomReadAccess(displayedImagePath, m_TiffImage);
			}
		}
	}
	
	/**
	 * Walks the IFD chain from ifdOffset. Each IFD is a 2-byte entry count, that many fixed-size
	 * entries and a 4-byte offset to the next IFD, where 0 ends the chain. A frame is created by
	 * NewSubfileType 0 or 12, by SubfileType 1 when the image has no frames yet, or by ImageWidth
	 * when no frame exists yet for this IFD. Most other tags fill the current frame. Returns true
	 * unless a field of unknown type aborts the walk, which then ends in an exception.
	 */
	private boolean _readIFD(String filename, 
                             long ifdOffset, 
                             int channel, 
                             int zSection, 
                             int timePoint) 
                             	throws ErrorProcessingFileException, 
                             	       InvalidFileFormatException, 
                             	       UnsupportedDecoderTypeException,
                             	       UnsupportedFileFormatException
	{
		boolean                returnStatus    			= true;
		// One scratch buffer serves for the entry count, each entry and the next-IFD offset.
		byte[]                 fieldBuffer     			= new byte[TiffImageConstants.TIFF_IFD_ENTRY_SIZE];
		// Receives the 4-byte value-or-offset field of each entry, which is passed to the
		// IFDEntry.
		byte[]                 elementBuffer   			= new byte[4];
		boolean                fatalError      			= false;
		boolean                skipField       			= false;
		String                 errorMsg        			= "";
		// Created once for the whole walk, so it holds the entries of every IFD read so far; it is
		// attached to each frame at the end of its IFD.
		SortableVector         ifdArray        			= new SortableVector();
		TiffFrame              tiffFrame       			= null;
		// Counts the frames created in this walk; it is incremented before each use, so the first
		// frame is number 1, and _calculateCZTFrameValues turns it into coordinates.
		int                    frameNumber    			= 0;
		short                  numEntries;
		int[]                  czt;
		Object                 customImageDataObject 	= null;
		int                    customImageType       	= TiffImageConstants.CUSTOM_IMAGE_TYPE_NONE;
		InterfaceByteArrayIO   byteArrayIO             	= m_TiffImage.getByteArrayIOObject();
		// Offsets of IFDs already read. A chain that points back to one of them, for example 8 →
		// 200 → 8, stops instead of looping forever.
		Set<Long>              visitedIFDOffsets        = new HashSet<Long>();
		
		// URI readers seek to the IFD, memory reads take absolute offsets so nothing moves, and
		// segmented streams skip forward. For example, with the offset at the header end H and an
		// IFD at 1024, 1024 − H bytes are skipped.
		switch(getDecoderType())
        {
	        case URI_DECODER: 
	        	
	        	seekCurrLocation(ifdOffset);
		        
	            break;
	        case MEMORY_DECODER:
	            
	            break;
	        case SEGMENTED_STREAM_DECODER:
	        	
	            skipStreamBytes(ifdOffset -  m_CurrFileOffset);
	            
	            break;
	            
	        case STREAM_DECODER:
	            
                throw(new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams"));
        }
		
		m_CurrFileOffset = ifdOffset;
		visitedIFDOffsets.add(ifdOffset);
		
		switch(getDecoderType())
        {
	        case URI_DECODER: 
	        	
	        	// This read uses the position just set by the seek, so no offset is passed.
	        	readFileBytes(2, fieldBuffer);

	            break;
	            
	        case MEMORY_DECODER:

	        	readMemoryBytes((int)m_CurrFileOffset, 2, fieldBuffer);
	            
	            break;
	            
	        case SEGMENTED_STREAM_DECODER:
	        	
	        	readStreamBytes(2, fieldBuffer);

	            break;
	            
	        case STREAM_DECODER:
	            
                throw(new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams"));
        }
		
		// Advancing past the count keeps the offset in step with sequential stream reads.
		m_CurrFileOffset += 2;
		
		
		// A count of 0 ends the walk at once without creating any frame.
		numEntries = byteArrayIO.readShort(0, fieldBuffer);

		// Each pass handles one IFD; setting numEntries to 0 ends the chain.
		while(numEntries != 0) 
		{
			for(int i = 0; i < numEntries; i++) 
			{
				switch(getDecoderType())
		        {
			        case URI_DECODER: 
			        	
			        	// URI and memory reads use absolute offsets, while segmented streams read
			        	// the entries in sequence because they lie next to each other.
			        	readFileBytes(m_CurrFileOffset, TiffImageConstants.TIFF_IFD_ENTRY_SIZE, fieldBuffer);
		
			            break;
			            
			        case MEMORY_DECODER:

			        	readMemoryBytes((int)m_CurrFileOffset, TiffImageConstants.TIFF_IFD_ENTRY_SIZE, fieldBuffer);
			            
			            break;
			            
			        case SEGMENTED_STREAM_DECODER:
			        	
			        	readStreamBytes(TiffImageConstants.TIFF_IFD_ENTRY_SIZE, fieldBuffer);
		
			            break;
			            
			        case STREAM_DECODER:
			            
		                throw(new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams"));
		        }

				// The offset advances for skipped entries too, so that the next-IFD field is read
				// at the right place.
				m_CurrFileOffset += TiffImageConstants.TIFF_IFD_ENTRY_SIZE;
				
				// After a subfile tag marks this IFD as skipped, the rest of its entries are read
				// but not parsed.
				if(!skipField)
				{
					int    tag       = byteArrayIO.readUShort(TiffImageConstants.TIFF_IFD_TAG_OFFSET, fieldBuffer);
					int    fieldType = byteArrayIO.readUShort(TiffImageConstants.TIFF_IFD_TYPE_OFFSET, fieldBuffer);
					int    numVals   = byteArrayIO.readInt(   TiffImageConstants.TIFF_IFD_NUM_VALUES_OFFSET, fieldBuffer);
					
					// Entries whose data fits in 4 bytes carry it here; larger data is referenced
					// through this field, and the IFDEntry gets this decoder as well.
					InterfaceByteArrayIO.copyBytes(TiffImageConstants.TIFF_IFD_VALUE_OFFSET, fieldBuffer, elementBuffer, 4);
	
	
					boolean validType;
					
					// Only the twelve TIFF field types listed here are accepted; any other type
					// makes the walk fatal.
					switch(fieldType) 
					{
						case TiffImageConstants.TIFF_TYPE_BYTE: case TiffImageConstants.TIFF_TYPE_ASCII: case TiffImageConstants.TIFF_TYPE_SHORT: case TiffImageConstants.TIFF_TYPE_LONG: case TiffImageConstants.TIFF_TYPE_RATIONAL:
						case TiffImageConstants.TIFF_TYPE_SBYTE:	case TiffImageConstants.TIFF_TYPE_UNDEFINED: case TiffImageConstants.TIFF_TYPE_SSHORT:	case TiffImageConstants.TIFF_TYPE_SLONG: case TiffImageConstants.TIFF_TYPE_SRATIONAL:
						case TiffImageConstants.TIFF_TYPE_FLOAT: case TiffImageConstants.TIFF_TYPE_DOUBLE:
							validType = true;
							break;
							
						default:
							validType = false;
							break;
	                }
	
					// The entry is recorded before the type check, so even a field of invalid type
					// ends up in the list.
					IFDEntry ifdEntry = new IFDEntry(tag, 
	                                                 fieldType, 
	                                                 numVals, 
	                                                 elementBuffer,
	                                                 byteArrayIO,
	                                                 this);
					
					ifdArray.add(ifdEntry);
	
	                if(validType)
	                {
	                	switch(tag) 
	                    {
	                    
	                    	// SubfileType 1 creates a frame only while the image has no frames at
	                    	// all; any other value skips the rest of this IFD.
	                    	case TiffImageConstants.TIFF_TAG_SUBFILE_TYPE:

	            				int val = ifdEntry.getValueAsInt();
	            				
	            				if(val == 1) 
	            				{
	            					if(m_TiffImage.getTiffImageFrames().size() == 0) 
	            					{
	            						frameNumber++;
		            					// The returned coordinates replace the local ones, so
		            					// later frames in the walk continue the numbering from
		            					// them.
		            					czt = _calculateCZTFrameValues(frameNumber, channel, zSection, timePoint);
		            					channel =   czt[0];
		            					zSection =  czt[1];
		            					timePoint = czt[2];
										tiffFrame = m_TiffImage.allocateTiffFrame();
										tiffFrame.setFilePath(filename);
										_assignCZTValues(tiffFrame, channel, zSection, timePoint);
	            					}
	            				}
	            				else 
	            				{
	            					skipField = true;
	            				}
	            				
	            				break;
	            				
	                    	// ImageWidth creates the frame for IFDs that carry no subfile tag.
	                    	// TIFF stores tags in ascending order, so a subfile tag, if present,
	                    	// has already made the frame and width is then only stored.
	                    	case TiffImageConstants.TIFF_TAG_IMAGE_WIDTH:
	    						if (tiffFrame == null) 
	    						{
	            					frameNumber++;
	            					
	            					czt = _calculateCZTFrameValues(frameNumber, channel, zSection, timePoint);
	            					channel =   czt[0];
	            					zSection =  czt[1];
	            					timePoint = czt[2];
	    							
	    							tiffFrame = m_TiffImage.allocateTiffFrame();

	    							tiffFrame.setFilePath(filename);
	    							
	    							_assignCZTValues(tiffFrame, channel, zSection, timePoint);
	    						}
	    						
	    						int width = ifdEntry.getValueAsInt();
	
	    						tiffFrame.setImageWidth(width);
	    						
	                    		break;
	                    		
	                    	// This tag and the tags below assume a frame already exists for this
	                    	// IFD; with ascending tag order, ImageWidth comes first.
	                    	case TiffImageConstants.TIFF_TAG_IMAGE_LENGTH:
	    						int height = ifdEntry.getValueAsInt();
	    						tiffFrame.setImageHeight(height);
	    						break;
	                    		
	                    	case TiffImageConstants.TIFF_TAG_PHOTOMETRIC_INTERP:
	    						int val2 = ifdEntry.getValueAsInt();
	    						tiffFrame.setPhotometricInterpretationByTagValue(val2);
	    						break;
	    						
	                    	case TiffImageConstants.TIFF_TAG_BITS_PER_SAMPLE: 
	    						int val3 = ifdEntry.getValueAsInt();
	    						tiffFrame.setBitsPerSample(val3); 
	    						break;
	    						
	                    	case TiffImageConstants.TIFF_TAG_COMPRESSION: 
	    						tiffFrame.setCompression(ifdEntry.getValueAsInt()); 
	    						break;
	                    		
	                    	case TiffImageConstants.TIFF_TAG_SAMPLES_PER_PIXEL:
	    						int val4 = ifdEntry.getValueAsInt();
	    						tiffFrame.setSamplesPerPixel(val4);
	    						break;
	                    		
	                    	// NewSubfileType 0 or 12 starts a new frame even if one exists for
	                    	// this IFD; other values skip the remaining entries of the IFD.
	                    	case TiffImageConstants.TIFF_TAG_NEW_SUBFILE_TYPE:
	    						int fileType = ifdEntry.getValueAsInt();
	    						if(fileType == 0	|| fileType == 12) 
	    						{
	        						frameNumber++;
	        						
	        						czt = _calculateCZTFrameValues(frameNumber, channel, zSection, timePoint);
	        						channel =   czt[0];
	        						zSection =  czt[1];
	        						timePoint = czt[2];
	    							
	    							tiffFrame = m_TiffImage.allocateTiffFrame();

	    							tiffFrame.setFilePath(filename);
	    							
	    							_assignCZTValues(tiffFrame, channel, zSection, timePoint);
	    						} 
	    						else
	    						{
	
	    							skipField = true;
	    						}
	    						break;
	    						
	                    	case TiffImageConstants.TIFF_TAG_DOCUMENT_NAME: 
	    						tiffFrame.setDocumentName(ifdEntry.getValueAsString());
	    						break;
	
	                    	// A marker substring in the description sets the custom image type
	                    	// that _setGlobal5DAttributes later dispatches on.
	                    	case TiffImageConstants.TIFF_TAG_IMAGE_DESCRIPTION:
	    						String desc = ifdEntry.getValueAsString();
	    						tiffFrame.setImageDescription(desc);
	
	    						if (desc.indexOf("<softWoRx >") != -1)	
	    						{
	    							// Applied Precision image type
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_APPLIED_PRECISION_DV;
	    						}
	    						
	    						break;
	    						
	    
	                    	// One offset per strip; the count of values sets the strip count used
	                    	// by _getOffsetForLine.
	                    	case TiffImageConstants.TIFF_TAG_STRIP_OFFSETS: 
	    						tiffFrame.setNumStrips(numVals);
	    						for(int j = 0; j < numVals; j++)
	                                tiffFrame.setStripOffset(j, ifdEntry.getIndexValueAsInt(j)); 
	    						break;
	                    		
	                    	case TiffImageConstants.TIFF_TAG_ORIENTATION: 
	                    		tiffFrame.setOrientation(ifdEntry.getValueAsInt());
	                    		break;
	                    	
	                    	// All values are stored, but _getOffsetForLine only uses index 0.
	                    	case TiffImageConstants.TIFF_TAG_ROWS_PER_STRIP: 
	                    		for(int j = 0; j < numVals; j++)
	                                tiffFrame.setRowsPerStrip(j, ifdEntry.getIndexValueAsInt(j)); 
	                    		break;
	    
	                    	case TiffImageConstants.TIFF_TAG_STRIP_BYTE_COUNTS: 
	                    		for(int j = 0; j < numVals; j++)
	                                tiffFrame.setStripByteCount(j, ifdEntry.getIndexValueAsInt(j)); 
	                    		break;
	                    		
	                    	case TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE: 
	                    		for(int j = 0; j < numVals; j++)
	                                tiffFrame.setMinSampleValue(j, ifdEntry.getIndexValueAsInt(j)); 
	                    		break;
	    
	    					case TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE: 
	    						for(int j = 0; j < numVals; j++)
	                                tiffFrame.setMaxSampleValue(j, ifdEntry.getIndexValueAsInt(j)); 
	    						break;
	    						
	    					// The rational value is read as a double and narrowed to float; for
	    					// example, 300/1 becomes 300.0.
	    					case TiffImageConstants.TIFF_TAG_X_RESOLUTION: 
	    						float xPixelsPerResUnit = (float)ifdEntry.getValueAsDouble();
	    						tiffFrame.setXResolutionPerUnit(xPixelsPerResUnit);
	    						break;
	    
	    					case TiffImageConstants.TIFF_TAG_Y_RESOLUTION: 
	    						float yPixelsPerResUnit = (float)ifdEntry.getValueAsDouble();
	    						tiffFrame.setYResolutionPerUnit(yPixelsPerResUnit);
	    						break;
	    
	    					case TiffImageConstants.TIFF_TAG_PLANAR_CONFIG: 
	    						tiffFrame.setPlanarConfig(ifdEntry.getValueAsInt());
	    						break;
	                    	
	                    	case TiffImageConstants.TIFF_TAG_RESOLUTION_UNIT:
	    						int val5 = ifdEntry.getValueAsInt();
	    						tiffFrame.setResolutionUnit(val5);
	    						break;
	                    	
	                    	case TiffImageConstants.TIFF_TAG_MAKE: 
	    						String make = ifdEntry.getValueAsString();
	    						tiffFrame.setMake(make);
	    						
	    						// Either spelling of the maker prefix selects the same custom
	    						// image type as the description marker above.
	    						if(make.startsWith("Applied Precision") || make.startsWith("AppliedPrecision") ) 
	    						{	    							
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_APPLIED_PRECISION_DV;
	    						}
	    						break;
	    						
	                    	case TiffImageConstants.TIFF_TAG_MODEL: 
	    						tiffFrame.setModel(ifdEntry.getValueAsString());
	    						break;
	    
	    					case TiffImageConstants.TIFF_TAG_SOFTWARE: 
	    						tiffFrame.setSoftware(ifdEntry.getValueAsString());
	    						break;
	    
	    					case TiffImageConstants.TIFF_TAG_ARTIST: 
	    						tiffFrame.setArtist(ifdEntry.getValueAsString());
	    						break;
	                    	
	                    	case TiffImageConstants.TIFF_TAG_HOST_COMPUTER: 
	    						tiffFrame.setHostComputer(ifdEntry.getValueAsString());
	    						break;
	    
	    					case TiffImageConstants.TIFF_TAG_COLOR_MAP: 
	    						tiffFrame.setColorMap(ifdEntry.getShortDataArray());
	    						break;
	                    		
	                    	// SampleFormat has a lower tag number than the signed min and max
	                    	// tags, so with ascending order the format is already known when
	                    	// deciding between float and int values here.
	                    	case TiffImageConstants.TIFF_TAG_SMIN_SAMPLE_VALUE:
	    						
	    						switch(tiffFrame.getSampleFormat()) 
	    						{
	                        		case TiffImageConstants.TIFF_SAMPLEFORMAT_IEEE_FLOATING:                   
	                        			for(int j = 0; j < numVals; j++)
	                        				tiffFrame.setSMinSampleValue(j, ifdEntry.getIndexValueAsFloat(j)); 
	                        			break;
	                        			
	                            	default:
	                        			for(int j = 0; j < numVals; j++)
	                        				tiffFrame.setSMinSampleValue(j, ifdEntry.getIndexValueAsInt(j)); 
	                        			break;
	                            }

	    						break;
	                    		
	                    	case TiffImageConstants.TIFF_TAG_SMAX_SAMPLE_VALUE: 

	    						switch(tiffFrame.getSampleFormat()) 
	    						{
	                        		case TiffImageConstants.TIFF_SAMPLEFORMAT_IEEE_FLOATING:
	                        			for(int j = 0; j < numVals; j++)
	                        				tiffFrame.setSMaxSampleValue(j, ifdEntry.getIndexValueAsFloat(j));
	                        			break;
	                        			
	                            	default:
	                        			for(int j = 0; j < numVals; j++)
	                        				tiffFrame.setSMaxSampleValue(j, ifdEntry.getIndexValueAsInt(j));
	                        			break;
	                            }
	    						
	    						break;
	                    		
	                    	case TiffImageConstants.TIFF_TAG_SAMPLE_FORMAT: 
	    						tiffFrame.setSampleFormat(ifdEntry.getValueAsInt()); 
	    						break;
	                    	
	                    	// Custom tag with per-channel mean values, read back later by
	                    	// _getMeanSampleValue.
	                    	case TiffImageConstants.TIFF_TAG_API_CHANNEL_MEAN_VALUE: 
	    						for(int j = 0; j < numVals; j++)
	                                tiffFrame.setSMeanSampleValue(j, ifdEntry.getIndexValueAsInt(j)); 
	    						break;
	                    		
	                    	case TiffImageConstants.TIFF_TAG_COPYRIGHT: 
	    						tiffFrame.setCopyright(ifdEntry.getValueAsString()); 
	    						break; 
	    
	                    	// _getMDDataObject never returns null, so each of these tags sets the
	                    	// gel custom type and writes into one gel object shared across the
	                    	// walk; an object of another type is replaced by a new gel object.
	                    	case TiffImageConstants.TIFF_TAG_MD_FILETAG:	// MD File Format Types     
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    						
	    						if(customImageDataObject != null) 
	    						{				    						
	    							// Molecular Dynamics image type
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
	    							
	    							((MolecularDynamicsGelData)customImageDataObject).setPixelDataFormat(ifdEntry.getValueAsInt());								
	    						}
	    						
	    						break; 
	    
	                    	case TiffImageConstants.TIFF_TAG_MD_SCALEPIXEL:	// MD File Scale Factors
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    						
	    						if(customImageDataObject != null) {
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;								
	    								
	    							((MolecularDynamicsGelData)customImageDataObject).setPixelScaling((float)ifdEntry.getRationalNumeratorValue() / 
	    																	    (float) ifdEntry.getRationalDenominatorValue());								
	    						}
	    						
	    						break; 
	    
	                    	case TiffImageConstants.TIFF_TAG_MD_COLORTABLE:	// MD File Color Tables
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    						
	    						if(customImageDataObject != null) {
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
	    								
	    							((MolecularDynamicsGelData)customImageDataObject).setColorTable(m_TiffImage.getCurrentTiffChannel(),
	    								 					   				 ifdEntry.getShortDataArray(), 
	    								 					   				 ifdEntry.getCount());		
	    						}
	    						
	    						break; 
	    
	                    	case TiffImageConstants.TIFF_TAG_MD_LABNAME:	// MD File Lab Name
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    							
	    						if(customImageDataObject != null) {
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;								
	    								
	    							((MolecularDynamicsGelData)customImageDataObject).setLabName(ifdEntry.getValueAsString());
	    						}
	    						
	    						break; 
	    
	                    	case TiffImageConstants.TIFF_TAG_MD_SAMPLEINFO:	// MD File Sample Info
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    						
	    						if(customImageDataObject != null) {
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;								
	    								
	    							((MolecularDynamicsGelData)customImageDataObject).setSampleInfoString(ifdEntry.getValueAsString());
	    						}
	    						
	    						// A frame whose file name contains the gel data's standard name
	    						// marks the gel object as the standard channel; _getMDDataObject
	    						// returns the same object here because it is already gel data.
	    						if(tiffFrame.getFilename().indexOf(MolecularDynamicsGelData.STANDARD_NAME) != -1) 
	    						{
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;	    							
	    							_getMDDataObject(customImageDataObject).setStandardChannel(true);
	    						 }
	    						 
	    						 break; 
	    
	                    	case TiffImageConstants.TIFF_TAG_MD_PREPDATE:	// MD File Prep Date
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    						
	    						if(customImageDataObject != null) {
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;								
	    								
	    							((MolecularDynamicsGelData)customImageDataObject).setPrepDate(ifdEntry.getValueAsString());								
	    						}
	    						
	    						break; 
	    
	                    	case TiffImageConstants.TIFF_TAG_MD_PREPTIME:	// MD File Prep Time
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    						
	    						if(customImageDataObject != null) {
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;								
	    								
	    							((MolecularDynamicsGelData)customImageDataObject).setPrepTime(ifdEntry.getValueAsString());
	    						}
	    						
	    						break; 
	    
	                    	case TiffImageConstants.TIFF_TAG_MD_FILEUNITS:	// MD File Units
	    						customImageDataObject = _getMDDataObject(customImageDataObject);		    					
	    						
	    						if(customImageDataObject != null) {
	    							customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;								
	    								
	    							((MolecularDynamicsGelData)customImageDataObject).setFileUnits(ifdEntry.getValueAsString());								
	    						}
	    						
	    						break; 
	    						
	                    	// The parsed header replaces any earlier custom object. Parsing also
	                    	// sets the image's channel, z-section and time-point counts, voxel
	                    	// sizes and possibly the channel labels.
	                    	case TiffImageConstants.TIFF_TAG_ZEISS_HDR:
	    						
	    						customImageDataObject = _parseZeissHeader(ifdEntry);
	    						
	    						// Zeiss image type
	    						customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_ZEISS_LSM_4;
	    						
	    						break;
	    
	                    } 
	                }
	                else
	                {
	    				// A field of unknown type stops the walk, and the header read ends with
	    				// InvalidFileFormatException.
	    				fatalError = true;
	    				
	    				Debug.warn(this, "_readIFD() - Found invalid tag in file. Tag Type:" + fieldType + " File:" + filename);
	                }
				}
				
				// Leaves the entry loop; the check after it leaves the IFD loop as well, so no
				// next-IFD offset is read.
				if(fatalError) 
				{
					returnStatus = false;
					
					break;
				}
			}
			
			if(fatalError)
			{
				break;
			}
			
			// The 4-byte next-IFD offset follows directly after the last entry of this IFD.
			switch(getDecoderType())
	        {
		        case URI_DECODER: 
		        	
		        	readFileBytes(m_CurrFileOffset, 4, fieldBuffer);
	
		            break;
		            
		        case MEMORY_DECODER:

		        	readMemoryBytes((int)m_CurrFileOffset, 4, fieldBuffer);
		        	
		            break;
		            
		        case SEGMENTED_STREAM_DECODER:
		        	
		        	readStreamBytes(4, fieldBuffer);
		        	
		            break;
		            
		        case STREAM_DECODER:
		            
	                throw(new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams"));
	        }
	        
			m_CurrFileOffset += 4;
			
			// Read as an unsigned 32-bit value into a long, so offsets above 2^31 stay positive.
			long nextIFDPos = byteArrayIO.readUInt(0, fieldBuffer);
			
			// The custom object and type are declared outside the IFD loop, so a frame also gets
			// custom data found in earlier IFDs of the same walk.
			if(tiffFrame != null)
			{
				tiffFrame.setIFDArray(ifdArray);
				tiffFrame.setCustomImageDataObject(customImageDataObject);
				tiffFrame.setCustomImageType(customImageType);
			}
			
			// Set.add returns false for an offset already visited, and that ends the chain just as
			// offset 0 does.
			if(nextIFDPos == 0 || !visitedIFDOffsets.add(nextIFDPos)) 
			{
				numEntries = 0;
			} 
			else 
			{
				// Segmented streams skip from the position after the next-IFD field. For example,
				// at 530 with the next IFD at 2000, 1470 bytes are skipped.
				long prevIFDOffset = m_CurrFileOffset;
				
				m_CurrFileOffset = nextIFDPos;
				
				switch(getDecoderType())
		        {
			        case URI_DECODER: 
			        	
			        	readFileBytes(m_CurrFileOffset, 2, fieldBuffer);
		
			            break;
			            
			        case MEMORY_DECODER:

			        	m_CurrFileOffset = nextIFDPos;
			        	
			        	readMemoryBytes((int)m_CurrFileOffset, 2, fieldBuffer);
			            
			            break;
			            
			        case SEGMENTED_STREAM_DECODER:
			        	
			        	skipStreamBytes(nextIFDPos - prevIFDOffset);
			        	readStreamBytes(2, fieldBuffer);
			            
			            break;
			            
			        case STREAM_DECODER:
			            
		                throw(new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams"));
		        }
		        
				m_CurrFileOffset += 2;
				
				numEntries = byteArrayIO.readShort(0, fieldBuffer);
				
				// Clearing the frame lets the next IFD's ImageWidth create a new frame, and
				// clearing skipField lets its entries be parsed again.
				tiffFrame = null;
				
				skipField = false;
			}
		}
		
		if(fatalError)
		{
			throw(new InvalidFileFormatException(errorMsg));
		}

		return returnStatus;
	}

	
	/**
	 * Read the pixel data of lines startLine to endLine of a frame into the buffer.
	 * @param channel int
	 * @param zSection int
	 * @param timePoint int
	 * @param startLine int
	 * @param endLine int
	 * @param buffer byte[]  array of byte elements receiving the image data. 
	 * @return boolean
	 * @throws ErrorProcessingFileException
	 * @throws InvalidRequestForDecoderTypeException
	 * @throws IOException
	 * @throws UnsupportedDecoderTypeException
	 */
	@Override
	public boolean readPixelData(int   channel, 
                                 int   zSection, 
                                 int   timePoint, 
                                 int   startLine, 
                                 int   endLine,
                                 byte[]  buffer) 
		throws ErrorProcessingFileException, 
               InvalidRequestForDecoderTypeException, 
               IOException, 
               UnsupportedDecoderTypeException
	{
		// Copies or converts lines startLine to endLine inclusive of one frame into buffer. Raw
		// copies take a whole source line per row, single RGB channels take frameWidth×sampleSize
		// bytes per row, and float conversion takes 4 bytes per pixel. The caller must size buffer
		// to match.
		boolean               returnStatus        = true;
		boolean               copyBlocks          = true;
		MolecularDynamicsGelData mdGelData        = null;
		InterfaceByteArrayIO  byteArrayIO         = m_TiffImage.getByteArrayIOObject();

		TiffFrame tiffFrame;
		
		// Let's make sure frame is opened properly in the TIFF Frame Map
		if(m_TiffImage.isMultifileImage()) 
		{
			// In a multi-file set the section file may not be parsed yet; openTiffFrame parses it
			// if needed and opens the frame file, which is closed at the end of this method.
			tiffFrame = openTiffFrame(channel, zSection, timePoint);
		}
		else
		{
			tiffFrame = m_TiffImage.getTiffFrame(channel, zSection, timePoint);
		}
		 
		if(tiffFrame == null)
		{
			// A frame that cannot be found or loaded for the coordinates is reported as an
			// IOException.
			throw(new IOException("Exception doing frame lookup for C:" + channel + " Z:" + zSection + " T:" + timePoint));
		}

		int sampleSize     = tiffFrame.getSampleSize();
		int samplesPerLine = tiffFrame.getSamplesPerPixel();
		int frameWidth     = tiffFrame.getImageWidth();
		
		// Bytes in one stored line; it sizes the line buffer reused for every row.
		int srcLineWidth = tiffFrame.getSrcLineWidthInBytes();
		
		byte[] srcLine = new byte[srcLineWidth];
		
		// Molecular Dynamics image type
		if(m_TiffImage.getCustomTiffImageType() == 3) 
		{
			mdGelData = (MolecularDynamicsGelData) tiffFrame.getCustomImageDataObject();
			
			// Float pixel data format needs conversion
			if(mdGelData != null)
				if(mdGelData.getPixelDataFormat() == MolecularDynamicsGelData.PIXEL_FORMAT_SQUARE_ROOT_DATA) 
					copyBlocks = false;
		}
		
		// By the grouping of the condition, WhiteIsZero frames take this branch whatever their
		// sample count, while BlackIsZero frames need exactly one sample per pixel.
		if(((samplesPerLine == 1) && 
				(tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_BLACKISZERO)) || 
						tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_WHITEISZERO) 
		{
			if(copyBlocks) 
			{
				int curIndex = 0;
				
				for(int y = startLine; y <= endLine; y++) 
				{
					// Strip layout turns the row number into a byte offset in the file or buffer.
					long startOffset = _getOffsetForLine(tiffFrame, srcLineWidth, y);
					
					switch(getDecoderType())
					{
						case URI_DECODER:
							
							readFileBytes(startOffset, srcLineWidth, srcLine);
							
							break;

						case MEMORY_DECODER:
							
							// The memory read also gets the frame coordinates, so the buffer of
							// the matching section is read.
							readMemoryBytes((int)startOffset, srcLineWidth, srcLine, channel, zSection, timePoint);
							
							break;
			            
						case SEGMENTED_STREAM_DECODER:
							
							break;
			            
						case STREAM_DECODER:
			            
							throw(new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams"));
					}
					
					for(int x = 0; x < srcLineWidth; x++)
					{
						buffer[curIndex++] = srcLine[x];
					}
				}
			}
			else // Convert the data
			{
				// Each pixel's 2-byte value indexes the lookup table, and the float is written as
				// 4 bytes. For example, a 100-pixel line fills 400 output bytes, and pixel 3 reads
				// source bytes 6 and 7.
				float[] conversionTable = mdGelData.getScalingLUT();
				int curIndex = 0;
				
				for(int y = startLine; y <= endLine; y++) 
				{
					long startOffset = _getOffsetForLine(tiffFrame, srcLineWidth, y);
					
					switch(getDecoderType())
					{
				        case URI_DECODER: 
				        	
				        	readFileBytes(startOffset, srcLineWidth, srcLine);
				
				            break;
				            
				        case MEMORY_DECODER:

				        	readMemoryBytes((int)startOffset, srcLineWidth, srcLine, channel, zSection, timePoint);
				            
				            break;
				            
				        case SEGMENTED_STREAM_DECODER:
				        	
				            break;
				            
				        case STREAM_DECODER:
				            
			                throw(new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams"));
					}
	
					for(int x = 0; x < frameWidth; x++) 
					{
						int    dataValue    = byteArrayIO.readUShort(x << 1, srcLine);
						float  floatValue   = conversionTable[dataValue];
						
						byteArrayIO.writeFloat(floatValue, curIndex, buffer);

						curIndex += 4;
					}
				}
			}
		}
		else if((samplesPerLine == 3) && 
				(tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB) && 
				(tiffFrame.getPlanarConfig() == TiffImageConstants.TIFF_PLANARCONFIG_CHUNKY)) 
		{
			int curIndex = 0;
			// Chunky RGB stores the samples of a pixel together, so one channel starts
			// channel×sampleSize bytes into each pixel.
			int channelOffset = channel * sampleSize;
			
			if(sampleSize == 1) 
			{
				for(int y = startLine; y <= endLine; y++) 
				{
					long startOffset = _getOffsetForLine(tiffFrame, srcLineWidth, y);
					
					switch(getDecoderType())
					{
				        case URI_DECODER: 
				        	
				        	readFileBytes(startOffset, srcLineWidth, srcLine);
				
				            break;
				            
				        case MEMORY_DECODER:

				        	readMemoryBytes((int)startOffset, srcLineWidth, srcLine, channel, zSection, timePoint);
				            
				            break;
				            
				        case SEGMENTED_STREAM_DECODER:
				        	
				            break;
				            
				        case STREAM_DECODER:
				            
			                throw(new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams"));
					}
	
					for(int x = 0; x < frameWidth; x++) 
					{
						// With 1-byte samples a pixel takes 3 bytes. For example, channel 2 of
						// pixel 4 is srcLine[2 + 12] = srcLine[14].
						buffer[curIndex++] = srcLine[channelOffset + (x * 3)];
					}
				}
			} 
			else if(sampleSize == 2)
			{
				for(int y = startLine; y <= endLine; y++)
				{
					long startOffset = _getOffsetForLine(tiffFrame, srcLineWidth, y);
					
					switch(getDecoderType())
					{
				        case URI_DECODER: 
				        	
				        	readFileBytes(startOffset, srcLineWidth, srcLine);
				
				            break;
				            
				        case MEMORY_DECODER:

				        	readMemoryBytes((int)startOffset, srcLineWidth, srcLine, channel, zSection, timePoint);
				            
				            break;
				            
				        case SEGMENTED_STREAM_DECODER:
				        	
				            break;
				            
				        case STREAM_DECODER:
				            
			                throw(new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams"));
					}
					
					for(int x = 0; x < frameWidth; x++) 
					{
						// With 2-byte samples a pixel takes 6 bytes. For example, channel 1
						// (offset 2) of pixel 4 copies bytes 26 and 27 in file byte order.
						buffer[curIndex++] = srcLine[channelOffset + (x * 6)];
						buffer[curIndex++] = srcLine[channelOffset + (x * 6) + 1];
					}
				}
			}
		}
		else if(tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR && tiffFrame.getBitsPerSample() == 8)
		{
			if(copyBlocks) 
			{
				int curIndex = 0;
						
				for(int y = startLine; y <= endLine; y++) 
				{
					long startOffset = _getOffsetForLine(tiffFrame, srcLineWidth, y);
					
					switch(getDecoderType())
					{
				        case URI_DECODER: 
				        	
				        	readFileBytes(startOffset, srcLineWidth, srcLine);
				
				            break;
				            
				        case MEMORY_DECODER:

				        	readMemoryBytes((int)startOffset, srcLineWidth, srcLine, channel, zSection, timePoint);
				            
				            break;
				            
				        case SEGMENTED_STREAM_DECODER:
				        	
				            break;
				            
				        case STREAM_DECODER:
				            
			                throw(new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams"));
					}
	
					for(int x = 0; x < srcLineWidth; x++)
					{
						buffer[curIndex++] = srcLine[x];
					}
				}
			}
			else // Convert the data
			{
				float[] conversionTable = mdGelData.getScalingLUT();
				int curIndex = 0;
				
				for(int y = startLine; y <= endLine; y++) 
				{
					long startOffset = _getOffsetForLine(tiffFrame, srcLineWidth, y);

					switch(getDecoderType())
					{
				        case URI_DECODER: 
				        	
				        	readFileBytes(startOffset, srcLineWidth, srcLine);
				
				            break;
				            
				        case MEMORY_DECODER:

				        	readMemoryBytes((int)startOffset, srcLineWidth, srcLine, channel, zSection, timePoint);
				            
				            break;
				            
				        case SEGMENTED_STREAM_DECODER:
				        	
				            break;
				            
				        case STREAM_DECODER:
				            
			                throw(new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams"));
					}
	
					for(int x = 0; x < frameWidth; x++) 
					{
						int    dataValue    = byteArrayIO.readUShort(x << 1, srcLine);
						float  floatValue   = conversionTable[dataValue];
						
						byteArrayIO.writeFloat(floatValue, curIndex, buffer);

						curIndex += 4;
					}
				}
			}
		} 
		else 
		{
			// Other layouts only log a warning; buffer is left untouched and true is still
			// returned.
			Debug.warn("Unsupported TIFF data format");
		}

		// Only multi-file frames were opened by this method, through openTiffFrame, so only they
		// are closed here.
		if( m_TiffImage.isMultifileImage()) 
		{
			tiffFrame.closeFrameFile(this);
		}
			
		return returnStatus;
	}

	/**
	 * Parses one section file of a multi-file set. The file is opened without linking it to the
	 * image, the section becomes current, and the header is read with multifileImage false so that
	 * only per-section statistics are merged. Any failure is logged and gives false, and the
	 * reader is released in every case. It is synchronized so that two section loads do not share
	 * the reader.
	 */
	private synchronized boolean _readMultifile(String filename,  
                                                int channel,
                                                int zSection, 
                                                int timePoint)
	{
		boolean returnStatus = false;
		
		try
		{
			openFileForRandomReadAccess(filename, null);
			
			m_TiffImage.setCurrentTiffChannel(channel);
			m_TiffImage.setCurrentTiffZSection(zSection);
			m_TiffImage.setCurrentTiffTimePoint(timePoint);

			_readHeader(filename, 
					   channel,
					   zSection,
					   timePoint,
					   false); // multifileImage - false
			
			returnStatus = true;
		} 
		catch(Exception e)
		{
			Debug.warn(this, "readMultifile() - Exception opening file path:" + filename);
		}
		finally
			{
				deleteFileReader();
			}
		
		return returnStatus;
	}

	/**
	 * Reads the TIFF header, checks byte order and magic number, walks the IFDs and then fills
	 * image-wide or per-section attributes. It finishes by rejecting layouts that readPixelData
	 * cannot decode. multifileImage true means a first load, and false means one extra section of
	 * a set.
	 */
	private void _readHeader(String filename, 
                             int channel, 
                             int zSection, 
                             int timePoint, 
                             boolean multifileImage) 
                            	 	throws ErrorProcessingFileException, 
                            	 	       InvalidFileFormatException, 
                            	 	       InvalidRequestForDecoderTypeException, 
                            	 	       UnsupportedDecoderTypeException,
                            	 	       UnsupportedFileFormatException
	{	
		byte[] byteArray = null;
		
		switch(getDecoderType())
        {
	        case URI_DECODER: 
	        	
	            byteArray = new byte[TiffImageConstants.TIFF_HEADER_SIZE];
	        	readFileBytes(TiffImageConstants.TIFF_HEADER_SIZE, byteArray);
	
	            break;
	            
	        case MEMORY_DECODER:

	            // The whole memory buffer serves as the header array, because header fields are
	            // read at absolute offsets.
	            byteArray = getMemoryBuffer();
	            
	            break;
	            
	        case SEGMENTED_STREAM_DECODER:
	        	
	            byteArray = new byte[TiffImageConstants.TIFF_HEADER_SIZE];
	        	// Segmented streams consume the header bytes so that the stream position matches
	        	// m_CurrFileOffset.
	        	readStreamBytes(TiffImageConstants.TIFF_HEADER_SIZE, byteArray);

	            break;
	            
	        case STREAM_DECODER:
	            
                throw(new UnsupportedDecoderTypeException("_readHeader() - This method does not support reading via streams"));
        }
		
		m_CurrFileOffset = TiffImageConstants.TIFF_HEADER_SIZE;
	
		InterfaceByteArrayIO byteArrayIO = m_TiffImage.getByteArrayIOObject();
		
		// Both byte-order markers are accepted; anything else is not a TIFF file. The Motorola
		// marker only adds a warning.
		short byteOrdering = byteArrayIO.readShort(TiffImageConstants.TIFF_HDR_BYTE_ORDER, byteArray);
				
		if(byteOrdering != TiffImageConstants.TIFF_MOTOROLA_BYTE_ORDER) {
			if(byteOrdering != TiffImageConstants.TIFF_INTEL_BYTE_ORDER) {
				throw(new InvalidFileFormatException("Not a valid TIFF File"));
			}
		} else 
			Debug.warn(this, "_readHeader() - Motorola Byte Ordering is not supported by the INCell Analyzer. ID:" + byteOrdering);
		
		int id = byteArrayIO.readShort(TiffImageConstants.TIFF_HDR_MAGIC, byteArray);
		
		if(id != TiffImageConstants.TIFF_MAGIC_VALUE)
			throw(new InvalidFileFormatException("Not a valid TIFF File"));
		
		// Offset of the first IFD, read as an unsigned 32-bit value.
		long nextIFDPos = byteArrayIO.readUInt(TiffImageConstants.TIFF_HDR_OFFSET, byteArray);
		
		_readIFD(filename, 
				nextIFDPos, 
				 channel, 
				 zSection, 
				 timePoint);
		
		// A first load must have produced at least one frame, because the image-wide attributes
		// are read from frame 0.
		if(multifileImage) 
		{
			if(m_TiffImage.getTiffImageFrames().size() == 0) 
			{
				throw(new ErrorProcessingFileException("TiffImage::_readHeader() - Error. No frame data found in file."));
		} 
			
			_setGlobal5DAttributes();

		} 
		else
			_setMultifileSectionAttributes(channel, zSection, timePoint);

		// The support check looks only at the first frame, on both the first-load and section
		// paths.
		if(!_isSupportedImageType()) 
		{
			throw(new UnsupportedFileFormatException("TiffImage::_readHeader() - Error. Unsupported image type."));
		}
	}

	/**
	 * Derives the image-wide attributes from the first frame: color model, size, bit depth,
	 * dimension counts, resolution and custom metadata. It then enables channels and chooses the
	 * starting z-section and time point.
	 */
	private void _setGlobal5DAttributes()
	{
		int     currChannel;
        int     currZSection;
        int     currTimePoint;
        int     bitsPerSample;
        int     samplesPerPixel;
        float   xResolutionMicronsPerPixel;
        float   yResolutionMicronsPerPixel;
        int     customImageType;

        
        // lookup the first frame
		TiffFrame tiffFrame = m_TiffImage.getTiffImageFrames().elementAt(0);
	
		if(tiffFrame != null)
		{
			TiffImageConstants.PHOTO_INTERP photometricInterpretation = tiffFrame.getPhotometricInterpretation();

			switch(photometricInterpretation)
			{
			
				case PHOTOINTERP_RGB:				
					
		            m_TiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);
		            
		            // RGB images count one channel per sample, so three samples give three
		            // channels.
		            m_TiffImage.setTiffNumChannels(tiffFrame.getSamplesPerPixel());
		                
					break;
				
				case PHOTOINTERP_BILEVEL_BLACKISZERO:			
					
		            m_TiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
		            break;
		            		
				case PHOTOINTERP_BILEVEL_WHITEISZERO:			
					
		            m_TiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
		            
		            break;    					
		            
				case PHOTOINTERP_PALETTE_COLOR:

		            m_TiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_COLORMAP);
		            
		            break;
		            
		        default:
		        	break;
		    }
			
			// Dimensions and bit depth are taken from the first frame
			m_TiffImage.setImageWidth(tiffFrame.getImageWidth());
			m_TiffImage.setImageHeight(tiffFrame.getImageHeight());
			
			bitsPerSample = tiffFrame.getBitsPerSample();
			
			// 8 bits map to unsigned bytes and 16 bits to unsigned shorts; other depths leave the
			// destination type unchanged.
			if(bitsPerSample == 8) 
			{
				// byte pixel format
				m_TiffImage.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
			} 
			else if(bitsPerSample == 16) 
			{
				// short pixel format
				m_TiffImage.setDestinationDataType(DataProcessor.DATATYPE_USHORT);
			}
			
			 samplesPerPixel = tiffFrame.getSamplesPerPixel();
			 m_TiffImage.setSamplesPerPixel(samplesPerPixel);
			
			// For a multi-file set the counts come from the set's file names. RGB keeps its
			// samples-per-pixel channel count unless the set itself has more than one channel.
			if(m_TiffImage.isMultifileImage()) 
			{
				int numChannels = m_TiffImage.getMultiFileTiff().getNumChannels();
				
				if(photometricInterpretation != TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB)
					m_TiffImage.setTiffNumChannels(numChannels);
				
				else 
				{
					if(numChannels > 1)
						m_TiffImage.setTiffNumChannels(numChannels);
				}
				
				m_TiffImage.setTiffNumZSections(m_TiffImage.getMultiFileTiff().getNumZSections());
				m_TiffImage.setTiffNumTimePoints(m_TiffImage.getMultiFileTiff().getNumTimePoints());
			}
			
			// A count still at 0 defaults to 1. For example, a plain grey single file has its
			// channel count set to 1 here, while its z-section count already equals the number of
			// frames.
			if(m_TiffImage.getTiffNumChannels() == 0)
				m_TiffImage.setTiffNumChannels(1);
			
			if(m_TiffImage.getTiffNumZSections() == 0)
				m_TiffImage.setTiffNumZSections(1);
			
			if(m_TiffImage.getTiffNumTimePoints() == 0)
				m_TiffImage.setTiffNumTimePoints(1);
			
			m_TiffImage.setNumChannels(m_TiffImage.getTiffNumChannels());
			m_TiffImage.setNumZSections(m_TiffImage.getTiffNumZSections());
			m_TiffImage.setNumTimePoints(m_TiffImage.getTiffNumTimePoints());
			
			// Every section starts flagged for min and max computation;
			// _setMultifileSectionAttributes clears a flag once that section has been seen.
			m_TiffImage.allocateComputeMinMaxValuesArray(m_TiffImage.getTiffNumChannels(), 
					                                     m_TiffImage.getTiffNumZSections(), 
					                                     m_TiffImage.getTiffNumTimePoints());
			
			// Mark all sections as needing min and max values
			for(int channel = 0; channel < m_TiffImage.getTiffNumChannels(); channel++)
				for(int zSection = 0; zSection < m_TiffImage.getTiffNumZSections(); zSection++)
					for(int timePoint = 0; timePoint < m_TiffImage.getTiffNumTimePoints(); timePoint++)
						m_TiffImage.setComputeMinMaxValue(channel, zSection, timePoint, true);
			
			if(photometricInterpretation == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_WHITEISZERO)
				m_TiffImage.setZeroIsWhite(true);
				
			m_TiffImage.allocateMinMaxMeanArray(m_TiffImage.getNumChannels(), 
					                            m_TiffImage.getNumZSections(), 
					                            m_TiffImage.getNumTimePoints());
			
			// Pixel size is set only when both axes have a positive resolution.
			xResolutionMicronsPerPixel = tiffFrame.getXResolutionMicronsPerPixel();
			yResolutionMicronsPerPixel = tiffFrame.getYResolutionMicronsPerPixel();

			if((xResolutionMicronsPerPixel > 0.0) && 
					(yResolutionMicronsPerPixel > 0.0)) 
			{
				m_TiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_X, xResolutionMicronsPerPixel);
				m_TiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Y, yResolutionMicronsPerPixel);
			}
	
			// Custom data supplies statistics and labels where present; otherwise defaults come
			// from the sample tags and channel count.
			customImageType = tiffFrame.getCustomImageType();
			
			// 1: Applied Precision, 3: Molecular Dynamics
			if(customImageType == TiffImageConstants.CUSTOM_IMAGE_TYPE_APPLIED_PRECISION_DV) {
				_processAPData(tiffFrame);
			} else if(customImageType == TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL) {
				_processMDGelData(m_TiffImage.getCurrentTiffChannel(), tiffFrame);
			} else {
				_setDefaultMinMaxValues(tiffFrame);
				_setDefaultLabelValues(tiffFrame);
			}
			
			// Bilevel and palette images enable only the loaded channel of a multi-file set, or
			// every channel of a single file; RGB enables channels 0 to 2.
			switch(photometricInterpretation) 
			{
				case PHOTOINTERP_BILEVEL_WHITEISZERO:
					
				case PHOTOINTERP_BILEVEL_BLACKISZERO:			
						
				case PHOTOINTERP_PALETTE_COLOR:			
					
					if(photometricInterpretation == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR) {
						m_TiffImage.setDefaultColorMap(m_TiffImage.createColormap(tiffFrame));
					}
					
					if(m_TiffImage.isMultifileImage())
					{	
						// Enable only the current channel
						currChannel = m_TiffImage.getCurrentTiffChannel();
					
						m_TiffImage.setChannelEnabled(currChannel, true);       		
					} 
					else 
					{
						for(int c = 0; c < m_TiffImage.getTiffNumChannels(); c++)
						{
							m_TiffImage.setChannelEnabled(c, true);
						}				
					}
	    			
					break;
					
				case PHOTOINTERP_RGB:				
					// Enable first 3 channels if photometric interpretation is RGB
					m_TiffImage.setChannelEnabled(0, true);
					m_TiffImage.setChannelEnabled(1, true);
					m_TiffImage.setChannelEnabled(2, true);
	    			
					break;
					
			} 
	
			if(!m_TiffImage.isMultifileImage())
			{	// Set to middle zSection
				
				// Single files start at the middle z-section by integer division; for example, 7
				// sections give 3 and 2 sections give 1.
				if(m_TiffImage.getTiffNumZSections( ) > 1) {
					currZSection = m_TiffImage.getTiffNumZSections( ) / 2;
				} else {
					currZSection = 0;
				}
				
				currTimePoint = 0;
			} 
			else 
			{
				currZSection  = m_TiffImage.getMultiFileTiff().getCurrentZSection();
				currTimePoint = m_TiffImage.getMultiFileTiff().getCurrentTimePoint();
			}
			
			m_TiffImage.setCurrentZTSection(currZSection, currTimePoint);
		}
	}

	/**
	 * Merges one newly read section of a multi-file set into the channel statistics. This happens
	 * once per section, because the compute flag is cleared afterwards, and only for bilevel and
	 * palette frames.
	 */
	private void _setMultifileSectionAttributes(int channel, int zSection, int timePoint) 
	{
		if(m_TiffImage.isMultifileImage())
		{
			TiffFrame tiffFrame =  m_TiffImage.getTiffFrame(channel, zSection, timePoint);
			
			if(tiffFrame != null)
			{
				if(m_TiffImage.isMinMaxComputationRequired(channel,zSection,timePoint))
				{
					TiffImageConstants.PHOTO_INTERP photometricInterpretation = tiffFrame.getPhotometricInterpretation();
					
					switch(photometricInterpretation)
					{
						case PHOTOINTERP_BILEVEL_WHITEISZERO:
							
						case PHOTOINTERP_BILEVEL_BLACKISZERO:			
							
						case PHOTOINTERP_PALETTE_COLOR:			

							float minValue = m_TiffImage.getMinMaxMeanArray().getChannelMin(channel);
							float maxValue = m_TiffImage.getMinMaxMeanArray().getChannelMax(channel);
							float meanValue = m_TiffImage.getMinMaxMeanArray().getChannelMean(channel);
							
							float currMinValue = _getMinSampleValue(tiffFrame, 0);
							float currMaxValue = _getMaxSampleValue(tiffFrame, 0);
							float currMeanValue = _getMeanSampleValue(tiffFrame, 0);

							m_TiffImage.getMinMaxMeanArray().setFrameMin(channel,zSection,timePoint, currMinValue);
							m_TiffImage.getMinMaxMeanArray().setFrameMax(channel,zSection,timePoint, currMaxValue);
							m_TiffImage.getMinMaxMeanArray().setFrameMean(channel,zSection,timePoint, currMeanValue);
							
							// If the frame's min is below, its max above, or its mean different
							// from the channel's, all three channel values are replaced by the
							// frame's and a change is triggered. A missing mean tag gives NaN, and
							// NaN never equals anything, so such sections always trigger the
							// update.
							if( (currMinValue < minValue) || 
									(currMaxValue > maxValue) || 
									(currMeanValue != meanValue)) 
							{
								m_TiffImage.setFileChannelMinValue( channel, currMinValue);
								m_TiffImage.setFileChannelMaxValue( channel, currMaxValue);
								m_TiffImage.setFileChannelMeanValue(channel, currMeanValue);
								m_TiffImage.triggerFileChannelAttributeChange(channel);
							}
							
							break;
							
						case PHOTOINTERP_RGB:				
		                
							break;
				
			          }  	

					// Set flag to indicate already processed
					m_TiffImage.setComputeMinMaxValue(channel,zSection,timePoint, false);
				}			
					
				}
				else
				{
					Debug.warn(this, "_setMultifileSectionAttributes() - Failed to get Tiff Frame.");
				}
		}
	}

	/**
	 * Sets file channel min, max and mean from the frame's sample tags: the frame's own channel
	 * for a multi-file set, each sample plane c for a single file, or planes 0 to 2 for RGB.
	 */
	private void _setDefaultMinMaxValues(TiffFrame tiffFrame) 
	{
		TiffImageConstants.PHOTO_INTERP photometricInterpretation = tiffFrame.getPhotometricInterpretation();
		int frameChannel = tiffFrame.getChannel();
		
		switch(photometricInterpretation)
		{
			case PHOTOINTERP_BILEVEL_WHITEISZERO:
				
			case PHOTOINTERP_BILEVEL_BLACKISZERO:			
				
			case PHOTOINTERP_PALETTE_COLOR:			
					
				// For multi-file images only the frame's own channel is set from the frame being loaded.
				
				if(m_TiffImage.isMultifileImage()) 
				{
					m_TiffImage.setFileChannelMinValue(frameChannel,  _getMinSampleValue(tiffFrame, 0));
					m_TiffImage.setFileChannelMaxValue(frameChannel,  _getMaxSampleValue(tiffFrame, 0));
					m_TiffImage.setFileChannelMeanValue(frameChannel, _getMeanSampleValue(tiffFrame, 0));
				} 
				else 
				{
					for(int c = 0; c < m_TiffImage.getTiffNumChannels(); c++)
					{
						m_TiffImage.setFileChannelMinValue(c,  _getMinSampleValue(tiffFrame, c));
						m_TiffImage.setFileChannelMaxValue(c,  _getMaxSampleValue(tiffFrame, c));
						m_TiffImage.setFileChannelMeanValue(c, _getMeanSampleValue(tiffFrame, c));
				    }
				}
				
				break;
				
			case PHOTOINTERP_RGB:				
	        
				m_TiffImage.setFileChannelMinValue(0,  _getMinSampleValue(tiffFrame, 0));
				m_TiffImage.setFileChannelMaxValue(0,  _getMaxSampleValue(tiffFrame, 0));
				m_TiffImage.setFileChannelMeanValue(0, _getMeanSampleValue(tiffFrame, 0));
				m_TiffImage.setFileChannelMinValue(1,  _getMinSampleValue(tiffFrame, 1));
				m_TiffImage.setFileChannelMaxValue(1,  _getMaxSampleValue(tiffFrame, 1));
				m_TiffImage.setFileChannelMeanValue(1, _getMeanSampleValue(tiffFrame, 1));
				m_TiffImage.setFileChannelMinValue(2,  _getMinSampleValue(tiffFrame, 2));
				m_TiffImage.setFileChannelMaxValue(2,  _getMaxSampleValue(tiffFrame, 2));
				m_TiffImage.setFileChannelMeanValue(2, _getMeanSampleValue(tiffFrame, 2));
	
				break;
				
      }  	
    }
	
	/**
	 * Prefers the signed minimum tag over the unsigned one and never returns less than 0; for
	 * example, a signed minimum of -5 gives 0, and no tag gives 0.
	 */
	private float _getMinSampleValue(TiffFrame tiffFrame, int samplePlane) 
	{
		float minValue = 0;
		float value = 0;
		
		if(tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_SMIN_SAMPLE_VALUE) != null) 
		{
            value = tiffFrame.getSMinSampleValue(samplePlane);
            
            if(value > minValue)
            	minValue = value;
        }
		else if(tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE) != null)
		{
			value = tiffFrame.getMinSampleValue(samplePlane);
			
			if(value > minValue)
				minValue = value;
		}
		
		return minValue;
	}
	
	/**
	 * The ceiling is 65535 for 16-bit samples and 255 otherwise, and a max tag can only lower it.
	 * For example, 16-bit with a tag value of 4095 gives 4095, while 8-bit with 300 gives 255.
	 */
	private float _getMaxSampleValue( TiffFrame tiffFrame, int samplePlane) 
	{
		float value = 0;
		float maxValue;

		switch (tiffFrame.getBitsPerSample())
		{
			case 16:
	            maxValue = 65535;
	            break;
	            
			default:
	            maxValue = 255;
	            break;
	    }
		
		if(tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_SMAX_SAMPLE_VALUE) != null) 
        {
            value = tiffFrame.getSMaxSampleValue(samplePlane);
            maxValue = Math.min(maxValue, value);
        }
		else if(tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE) != null)
		{
			value = tiffFrame.getMaxSampleValue(samplePlane);
			maxValue = Math.min(maxValue, value);
		}
		
		return maxValue;
	}

	/**
	 * NaN signals that the frame has no mean tag.
	 */
	private float _getMeanSampleValue( TiffFrame tiffFrame, int samplePlane) 
	{
		float value = Float.NaN;
		
		if(tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_API_CHANNEL_MEAN_VALUE) != null)
		{
			value = tiffFrame.getSMeanSampleValue(samplePlane);
		}
		
		return value;
	}

	// Set default channel labels if not already set.
	private void _setDefaultLabelValues(TiffFrame tiffFrame)
	{
		// Labels already set, for example by the custom header parser, are left alone. Single
		// files label only the 1-channel and 3-channel cases, and multi-file sets take their
		// labels from the file set.
		TiffImageConstants.PHOTO_INTERP photometricInterpretation = tiffFrame.getPhotometricInterpretation();
		
		if(!m_TiffImage.isChannelLabelsSet()) 
		{
			if(m_TiffImage.isMultifileImage()) 
			{
				if((photometricInterpretation == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB) && 
				   (m_TiffImage.getTiffNumChannels() == 3)) 
				{
					 m_TiffImage.setDefaultChannelColor(0, Color.red);
					 m_TiffImage.setAssignedChannelColor(0, Color.red);
					 m_TiffImage.setChannelLabel(0,"R");
						
					 m_TiffImage.setDefaultChannelColor(1, Color.green);
					 m_TiffImage.setAssignedChannelColor(1, Color.green);
					 m_TiffImage.setChannelLabel(1,"G");
						
					 m_TiffImage.setDefaultChannelColor(2, Color.blue);
					 m_TiffImage.setAssignedChannelColor(2, Color.blue);
					 m_TiffImage.setChannelLabel(2,"B");
				} 
				else 
				{
					for(int c = 0; c < m_TiffImage.getTiffNumChannels(); c++)
					{
						String label = m_TiffImage.getMultiFileTiff().getChannelLabel(c);
						
						if(label != null) 
						{
							m_TiffImage.setChannelLabel(c, label);
						}
					}
				}
			} 
			else 
			{
				if(m_TiffImage.getTiffNumChannels() == 1) 
				{
					// Assume general imagery
					m_TiffImage.setDefaultChannelColor(0,Color.white);
					m_TiffImage.setAssignedChannelColor(0,Color.white);
					m_TiffImage.setChannelLabel(0,"1");
				} 
				else if(m_TiffImage.getTiffNumChannels() == 3)
				{
					// Assume RGB imagery
					m_TiffImage.setDefaultChannelColor(0, Color.red);
					m_TiffImage.setAssignedChannelColor(0, Color.red);
					m_TiffImage.setChannelLabel(0,"R");
						
					m_TiffImage.setDefaultChannelColor(1, Color.green);
					m_TiffImage.setAssignedChannelColor(1, Color.green);
					m_TiffImage.setChannelLabel(1,"G");
							
					m_TiffImage.setDefaultChannelColor(2, Color.blue);
					m_TiffImage.setAssignedChannelColor(2, Color.blue);
					m_TiffImage.setChannelLabel(2,"B");
				}
			}
		}
	}

	/**
	 * Look up the frame for the given channel, z-section and time point, reading the section file
	 * of a multi-file image if the frame is not yet known, and open the frame file.
	 * 
	 * @param channel int
	 * @param zSection int
	 * @param timePoint int
	 * @return TiffFrame
	 * @throws ErrorProcessingFileException
	 * @throws InvalidRequestForDecoderTypeException
	 * @throws IOException
	 * @throws UnsupportedDecoderTypeException
	 */
	public TiffFrame openTiffFrame( int      channel, 
                                    int      zSection, 
                                    int      timePoint)
		throws ErrorProcessingFileException, 
               InvalidRequestForDecoderTypeException, 
               IOException, 
               UnsupportedDecoderTypeException
	{
		// Returns the frame for the coordinates, parsing its section file first if a multi-file
		// set has not loaded it yet. A returned frame has its file open and the caller must close
		// it, as readPixelData does. Load errors are logged and give null.
		TiffFrame tiffFrame = m_TiffImage.getTiffFrame(channel, zSection, timePoint);

		if((tiffFrame == null) && m_TiffImage.isMultifileImage( ))
		{
			try
			{
				_readMultifile(m_TiffImage.getMultiFileTiff().getSectionFilename(channel, zSection, timePoint), 
						channel, 
						zSection, 
						timePoint);
				
				tiffFrame = m_TiffImage.getTiffFrame(channel, zSection, timePoint);
			} 
			catch(Exception e)
			{
				Debug.warn(this, "readPixelData() - Exception reading multifile TIFF frame", e);
			}
		}
		
		if(tiffFrame != null)
		{
			tiffFrame.openFrameFile(this);
		}
		 
		 return tiffFrame;
	}


	/**
	 * Handles the description field for the custom type set by the description or maker tags. A
	 * description that starts with the exact XML preamble is parsed for channel statistics, labels
	 * and pixel sizes. Any other text becomes the image comments and may give a wavelength label.
	 * Whatever is not found falls back to the default statistics and labels.
	 */
	private void _processAPData(TiffFrame tiffFrame) 
	{
		boolean      xmlDataProcessed       = false;
		boolean      channelLabelsProcessed = false;
		String       imageDescription;
		String       xmlPreamble            = "<?xml version='1.0' encoding='UTF-8'?>";

		imageDescription = tiffFrame.getImageDescription();
		
		if(imageDescription != null) 
		{
			// The preamble must match character for character, single quotes included; other XML
			// is kept only as comments.
			if(imageDescription.startsWith("<?xml") && (imageDescription.length() > xmlPreamble.length())) 
			{
				String tmpXMLPreamble = imageDescription.substring(0,xmlPreamble.length());
				
				if(tmpXMLPreamble.equals(xmlPreamble))
				{
					try
					{
						TiffXmlImageDescriptor tiffXmlImageDescriptor = new TiffXmlImageDescriptor(m_TiffImage);
						
						tiffXmlImageDescriptor.parseString(imageDescription);
						
						int   channelIndex;
						int[] channelDestinationIndexArray;
						boolean performChannelMapping = false;
						
						// Channel remapping is only done for multi-file images with several channels
						if(m_TiffImage.isMultifileImage() && (m_TiffImage.getTiffNumChannels() > 1))
							performChannelMapping = true;
						
						// Each XML channel is matched by label, ignoring case, against the labels
						// of the file set. Later matches overwrite earlier ones, and a channel
						// with no match stops the search and leaves the order unchanged. For
						// example, XML labels A, B against set labels B, A give the map [1, 0].
						if(performChannelMapping)
						{
							int channelLabelError = -1;
							
							channelDestinationIndexArray = new int[m_TiffImage.getTiffNumChannels( )];
							
							for(channelIndex = 0; channelIndex < m_TiffImage.getTiffNumChannels(); channelIndex++)
							{
								channelLabelError = channelIndex;
								
								String mappedChannelLabel = tiffXmlImageDescriptor.getChannelLabel(channelIndex);

								for(int destinationChannelIndex = 0; destinationChannelIndex < m_TiffImage.getTiffNumChannels(); destinationChannelIndex++)
								{
									String destinationChannelLabel = m_TiffImage.getMultiFileTiff().getChannelLabel(destinationChannelIndex);
									
									if(mappedChannelLabel.compareToIgnoreCase(destinationChannelLabel) == 0)
									{
										channelDestinationIndexArray[channelIndex] = destinationChannelIndex;
										channelLabelError = -1;
									}
								}

								if(channelLabelError != -1)
									break;
							}
							
							if(channelLabelError == -1)
							{
								// Update local sections information
								m_TiffImage.getMultiFileTiff().reorderChannelIndexes(channelDestinationIndexArray); 
								
								_reorderChannelIndexes(channelDestinationIndexArray);
							}

							// Statistics and labels are stored by XML channel index whether or not
							// the order was changed, and their min and max computation is switched
							// off.
							for(channelIndex = 0; channelIndex < m_TiffImage.getTiffNumChannels(); channelIndex++)
							{
								m_TiffImage.setFileChannelMinValue( 
																channelIndex,
																tiffXmlImageDescriptor.getChannelMin( channelIndex));
							
								m_TiffImage.setFileChannelMaxValue( 
																channelIndex,
																tiffXmlImageDescriptor.getChannelMax(channelIndex));
					
								m_TiffImage.setFileChannelMeanValue( 
																channelIndex,
																tiffXmlImageDescriptor.getChannelMean( channelIndex));
							
								m_TiffImage.setChannelLabel( 
										channelIndex,
										tiffXmlImageDescriptor.getChannelLabel(channelIndex));

								m_TiffImage.setComputeMinMaxValue( 
										channelIndex,
										false);
							}
							
							xmlDataProcessed = true;
							channelLabelsProcessed = true;
						}
						else
						{
							for(channelIndex = 0; channelIndex < m_TiffImage.getTiffNumChannels(); channelIndex++)
							{
								m_TiffImage.setFileChannelMinValue( 
										channelIndex,
										tiffXmlImageDescriptor.getChannelMin( channelIndex));
				
								m_TiffImage.setFileChannelMaxValue( 
										channelIndex,
										tiffXmlImageDescriptor.getChannelMax(channelIndex));

								m_TiffImage.setFileChannelMeanValue( 
										channelIndex,
										tiffXmlImageDescriptor.getChannelMean( channelIndex));
				
								m_TiffImage.setChannelLabel( 
										channelIndex,
												tiffXmlImageDescriptor.getChannelLabel(channelIndex));
					
								m_TiffImage.setComputeMinMaxValue( 
										channelIndex,
										false);
							}
							
							xmlDataProcessed = true;
							channelLabelsProcessed = true;
						}
						
						// The X size is applied only when it is a positive number, while Y and Z
						// are applied as parsed. The flags are set before this step, so an
						// exception here still skips the default values.
						float xPixelsPerMicron = tiffXmlImageDescriptor.getPixelXSize();
						
						if(!Float.isNaN(xPixelsPerMicron) && (xPixelsPerMicron > 0.0))
						{
							m_TiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_X, xPixelsPerMicron);
						}
						
						m_TiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Y, tiffXmlImageDescriptor.getPixelYSize());
						
						m_TiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Z, tiffXmlImageDescriptor.getPixelZSize());
					}
					catch(Exception e)
					{
					      Debug.warn(this, "_setGlobal5DAttributes() - exception processing XML section", e);
					}
				}
				else
				{
					m_TiffImage.setImageComments(imageDescription);
				}
			} 
			else  // Try extracting potentially useful information from the image description field
			{
				// The first characters may give the wavelength, like 405nm.
				if(imageDescription.length() > 6) {
					// See if first characters are digits
					String wavelengthStr = imageDescription.substring(0, 3);
					int wavelength = -1;
					try {
						wavelength = Integer.parseInt(wavelengthStr);
					} catch(Exception e) {}
					
					if(wavelength > 0 && imageDescription.indexOf("nm") != -1) {
						m_TiffImage.setChannelLabel(tiffFrame.getChannel(), String.valueOf(wavelength));
						channelLabelsProcessed = true;
					}
				}

				m_TiffImage.setImageComments(imageDescription);
			}
		}

		if(!xmlDataProcessed) 
		{ 
			_setDefaultMinMaxValues(tiffFrame);
		}
		
		if(!channelLabelsProcessed) 
		{ 
			_setDefaultLabelValues(tiffFrame);
		}
	}

	/**
	 * indexMap sends each source channel to its destination, and the inverse built here sends
	 * destinations back. For example, the map [2, 0, 1] gives the inverse [1, 2, 0], so a frame on
	 * channel 0 moves to channel 1. The map must be a permutation of the channel indexes.
	 */
	private synchronized void _reorderChannelIndexes(int[] indexMap)
	{
		int  reorderdChannelIndex;
		int[] destinationChannelIndexArray;
		
		destinationChannelIndexArray = new int[m_TiffImage.getTiffNumChannels()];

		for(int tiffChannelIndex = 0; tiffChannelIndex < m_TiffImage.getTiffNumChannels(); tiffChannelIndex++)
		{
			reorderdChannelIndex = indexMap[tiffChannelIndex];
			
			destinationChannelIndexArray[reorderdChannelIndex] = tiffChannelIndex;
		}
		
		// The current channel and every frame's channel are rewritten through the inverse map, so
		// later lookups by coordinates use the new order.
		m_TiffImage.setCurrentTiffChannel(destinationChannelIndexArray[m_TiffImage.getCurrentTiffChannel()]);
		
		TiffFrame tiffFrame;
		int channel;
		
		for(int n = 0; n < m_TiffImage.getTiffImageFrames().size(); n++) 
		{
			tiffFrame = m_TiffImage.getTiffImageFrames().elementAt(n);
			channel = tiffFrame.getChannel();
			
			channel = destinationChannelIndexArray[channel];
			
			tiffFrame.setChannel(channel);
		}
		
	}

	/**
	 * Labels channels of gel data and sets its destination type. A single file tries the dye name
	 * first, then digits just before "nm)" in the sample info, then the first run of digits after
	 * "Excitation=" in the description. A multi-file set reads the first section of each other
	 * channel for its dye label and then reopens the current section.
	 */
	private void _processMDGelData(int currentChannel, 
                                   TiffFrame tiffFrame) 
	{
		MolecularDynamicsGelData mdGelData;
		boolean                     labelSet            = false;

		int channel = tiffFrame.getChannel();

		mdGelData = (MolecularDynamicsGelData)tiffFrame.getCustomImageDataObject();
		mdGelData.setImageDescription(tiffFrame.getImageDescription());
		
		if(!m_TiffImage.isMultifileImage( )) 
		{
			labelSet = _setChannelLabelFromMDGelDye(tiffFrame);
					
			if(!labelSet) 
			{
				String sampleInfo = mdGelData.getSampleInfoString();
				
				if(sampleInfo != null) 
				{
					int len = sampleInfo.length();
					int index = sampleInfo.indexOf("nm)");
					
					if(index != -1) 
					{
						// The five characters before "nm)" are scanned for digits; for example,
						// "(Ex 532nm)" gives "x 532" and so the label "532".
						String label = sampleInfo.substring(index - 5,index);
						StringBuffer wavelengthString = new StringBuffer();
						
						for(int i = 0; i < label.length(); i++) 
						{
							char c = label.charAt(i);
							
							if(Character.isDigit(c)) 
							{
								wavelengthString.append(c);
							}
						}
						
						if(wavelengthString.length() > 0)
						{
							m_TiffImage.setChannelLabel(channel, wavelengthString.toString());
							labelSet = true;
						}
					}
				}
			}
			
			if(!labelSet) 
			{
				String desc = tiffFrame.getImageDescription();
				
				if(desc != null) 
				{
					int i,len = desc.length();
					boolean found = false;
					
					int index = desc.indexOf("Excitation=");
					
					if(index != -1) 
					{
						// The first run of digits is used once a non-digit ends it; for example,
						// "Excitation=488 nm" gives "488". A run that reaches the end of the
						// string is not used.
						String label = desc.substring(index + 11, len);
						StringBuffer wavelengthString = new StringBuffer();
						boolean flag = false;
						
						for(i = 0; i < label.length(); i++) 
						{
							char c = label.charAt(i);
							
							if(Character.isDigit(c)) 
							{
								wavelengthString.append(c);
								flag = true;
							} 
							else 
							{
								if(flag) 
								{
									if(wavelengthString.length() > 0)
									{
										m_TiffImage.setChannelLabel(channel, wavelengthString.toString());
										found = true;
									}
									
									break;
								}
							}
						}
					}
				}
			}
		} 
		else 
		{
			RandomAccessFile randomAccessFile = null;
			String filename;
			
			for(int tiffChannel = 0; tiffChannel < m_TiffImage.getTiffNumChannels(); tiffChannel++) 
			{
				if(tiffChannel != channel) 
				{
					filename = m_TiffImage.getMultiFileTiff().getSectionFilename(tiffChannel, 0, 0);
					
					try 
					{
						// Opening the file first makes a missing section throw before the current
						// reader is released.
						randomAccessFile = new RandomAccessFile(filename, "r");
						
						deleteFileReader();
						openFileForRandomReadAccess(filename, null);
						
						TiffFrame tmpTiffFrame;
						
						if(randomAccessFile != null) 
						{
							// Reading with false adds this channel's frames and merges its section
							// statistics without changing the image-wide attributes.
							_readHeader(filename, tiffChannel, 0, 0, false);
							
							tmpTiffFrame = m_TiffImage.getTiffFrame(tiffChannel, 0, 0);
							
							if(tmpTiffFrame != null) 
								 _setChannelLabelFromMDGelDye(tmpTiffFrame);
						}
					} 
					catch(Exception e) 
					{
						Debug.warn(this, "_processMDGelData() - Exception opening file path:" + filename, e);
					} 
					finally 
					{
						if(randomAccessFile != null) 
						{
						   try
						   {
							 randomAccessFile.close();
						   } catch(Exception e){}
						
						   randomAccessFile = null;
						}
						
						deleteFileReader();
					}
				}
				else
				{
					 _setChannelLabelFromMDGelDye(tiffFrame);
				}
			}
			
			try
			{
				deleteFileReader();
				// Section reads above leave no reader open, so the current section file is opened
				// again and linked to the image.
				openFileForRandomReadAccess(m_TiffImage.getMultiFileTiff().getSectionFilename(m_TiffImage.getMultiFileTiff().getCurrentChannel(), 
						m_TiffImage.getMultiFileTiff().getCurrentZSection(), 
						m_TiffImage.getMultiFileTiff().getCurrentTimePoint()), m_TiffImage);
			}
			catch(Exception e)
			{
				Debug.warn(this, "_processMDGelData() - Exception reopening image file", e);
			}
		}
		
		if(m_TiffImage.getPhotometricInterpretation() == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME) 
		{
			m_TiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_BW);
		}
		
		// Float pixel data format uses the MD float destination type
		if(mdGelData.getPixelDataFormat() == MolecularDynamicsGelData.PIXEL_FORMAT_SQUARE_ROOT_DATA)
		{
			m_TiffImage.setDestinationDataType(DataProcessor.DATATYPE_FLOAT);
		}
		 
		_setDefaultMinMaxValues(tiffFrame); 
		_setDefaultMinMaxValues(tiffFrame); 
	} 

	/**
	 * Returns the given object when it is already gel data; otherwise, including for null, a new
	 * empty gel object.
	 */
	private MolecularDynamicsGelData _getMDDataObject(Object tagObject) 
	{
		MolecularDynamicsGelData mdData;
		
		if(tagObject != null) 
		{
			if(tagObject instanceof MolecularDynamicsGelData) 
			{
				mdData = (MolecularDynamicsGelData)tagObject;
			}
			else 
			{
				mdData = new MolecularDynamicsGelData();
			}
		} 
		else 
		{
			mdData = new MolecularDynamicsGelData();
		}
		
	   return(mdData);
	}

	/**
	 * Parses the custom header bytes stored in this tag and copies the scan layout to the image:
	 * ZTW frame order for time-series XYZ scans, the channel, z-section and time-point counts, and
	 * voxel sizes. Channels are then labelled from the first acquiring detection channel of each
	 * acquiring track until every channel has a label, and labels are marked as set once that
	 * happens.
	 */
	private ZeissTiffHeader _parseZeissHeader(IFDEntry ifdEntry) 
	{
		ZeissTiffHeader    zeissHeader;
		byte[]             dataArray       = ifdEntry.getByteDataArray();
		InterfaceByteArrayIO byteArrayIO     = m_TiffImage.getByteArrayIOObject();
		ZeissDetectionChannel zeissDetectionChannel;
		ZeissTrack            zeissTrack;
		ZeissScanInfoRecording zeissInfoRecording;
		Vector               scanInfoRecordings;
		Vector               tracks;
		Vector               detectionChannels;
		int                  channelIndex    = 0;
		boolean              complete        = false;
		
		zeissHeader = new ZeissTiffHeader(this);
		
		zeissHeader.parseHeader(dataArray, byteArrayIO);

		if(zeissHeader.getScanType() == ZeissTiffHeader.SCAN_TYPE_TIME_SERIES_X_Y_Z)
		{
			m_TiffImage.setImageSequence(TiffImageConstants.IMAGE_SEQUENCE_ZTW);
		}

		m_TiffImage.setTiffNumZSections(zeissHeader.getZDimension( ));
		m_TiffImage.setTiffNumChannels(zeissHeader.getNumberChannels( ));
		m_TiffImage.setTiffNumTimePoints(zeissHeader.getTimeStackSize( ));

		m_TiffImage.setPixelDimensions_um(zeissHeader.getVoxelSizeX( ), 
				zeissHeader.getVoxelSizeY( ), 
				zeissHeader.getVoxelSizeZ( ));

		scanInfoRecordings = zeissHeader.getScanInfoRecordings();

		for(int i = 0; i < scanInfoRecordings.size(); i++)
		{
			zeissInfoRecording = (ZeissScanInfoRecording)scanInfoRecordings.elementAt(i);

			tracks = zeissInfoRecording.getTracks();
			
			for(int j = 0; j < tracks.size(); j++)
			{
				zeissTrack = (ZeissTrack)tracks.elementAt(j);
				
				// Tracks and detection channels with an acquire value of 0 add no labels.
				if(zeissTrack.getEntryAcquire() == 0)
					continue;

				detectionChannels = zeissTrack.getDetectionChannels( );
				
				for(int k = 0; k < detectionChannels.size(); k++)
				{
					zeissDetectionChannel = (ZeissDetectionChannel)detectionChannels.elementAt(k);

					if(zeissDetectionChannel.getEntryAcquire( ) == 0)
						continue;				

					String filterName = zeissDetectionChannel.getFilterName();

					int len = filterName.length();
					
					// Label with the text after each space, scanning from the end
					for(int s = len - 1; s >= 0; s--)
					{
						if(filterName.charAt(s) == ' ')
						{
							m_TiffImage.setChannelLabel(channelIndex, filterName.substring(s+1, len));
							
							Color color = m_TiffImage.getPrimaryColorFromWavelength(m_TiffImage.getChannelLabel(channelIndex));
							m_TiffImage.setDefaultChannelColor(channelIndex, color);
							m_TiffImage.setAssignedChannelColor(channelIndex, color);
							
							channelIndex++;

							if(channelIndex >= m_TiffImage.getTiffNumChannels( ))
							{
								m_TiffImage.setChannelLabelsSet(true);
								
								complete = true;
							}
						}
					}
					
					// Only the first acquired detection channel of a track is used
					break;
				}
				
				if(complete) break;
			}

			if(complete) break;
			
		}

		return zeissHeader;
	}

	/**
	 * Uses the dye named in the gel sample info as the label of the frame's channel and reports
	 * whether a label was set.
	 */
	private boolean _setChannelLabelFromMDGelDye(TiffFrame tiffFrame) 
	{
		MolecularDynamicsGelData mdGelData;
		SampleInfoTag            sampleInfoTag;
		String                   dyeName;
		boolean                  labelSet = false;
	
		if(tiffFrame != null) 
		{
			mdGelData = (MolecularDynamicsGelData)tiffFrame.getCustomImageDataObject();
			sampleInfoTag = mdGelData.getSampleInfoTag();
			
			if(sampleInfoTag != null) 
			{
				dyeName = sampleInfoTag.getDye();
				
				if(dyeName != null) 
				{
					m_TiffImage.setChannelLabel(tiffFrame.getChannel(), dyeName);
					labelSet = true;
				}
			}
		}
		
		return labelSet;
	}
	

	
	private void _assignCZTValues(TiffFrame tiffFrame, int channel, int zSection, int timePoint)
	{
		tiffFrame.setChannel(channel);
		tiffFrame.setZSection(zSection);
		tiffFrame.setTimePoint(timePoint);
	}

	/**
	 * Byte offset of row y. A single strip gives offset + y × line width; for example, offset 8, a
	 * 512-byte line and y = 3 give 1544. With several strips and 16 rows per strip, y = 37 lies in
	 * strip 2, row 5. A rows-per-strip value of 0 gives offset 0.
	 */
	private int _getOffsetForLine(TiffFrame tiffFrame, int srcLineWidth, int y)
	{
		int offset = 0;
		int rowsPerStrip;
		
		if(tiffFrame.getNumStrips() == 1) 
		{
			offset = tiffFrame.getStripOffset(0) + (y * srcLineWidth);
		} 
		else 
		{
			rowsPerStrip = tiffFrame.getRowsPerStrip(0);
			
			if(rowsPerStrip > 0) 
			{
				offset = tiffFrame.getStripOffset(y / rowsPerStrip) + (y % rowsPerStrip) * tiffFrame.getSrcLineWidthInBytes();
			}
		}
		
		return offset;
	}
	
	/**
	 * Gives the coordinates of the next frame of a single file. In ZTW order with 3 z-sections,
	 * frames 1 and 4 restart z at 0 and advance the time point, while frames 2, 3, 5 and 6 advance
	 * z. Otherwise each frame is the next z-section and the z count grows with it, so frames 1 to
	 * 3 give z 0, 1, 2 and a count of 3. Multi-file coordinates pass through unchanged.
	 */
	private int[] _calculateCZTFrameValues(int frameNumber, int channel, int zSection, int timePoint)
	{
		int[] czt = new int[3];
		
		if(!m_TiffImage.isMultifileImage( ))
		{
			if(m_TiffImage.getImageSequence() == TiffImageConstants.IMAGE_SEQUENCE_ZTW) 
			{
				if(((frameNumber - 1) % m_TiffImage.getTiffNumZSections()) == 0) 
				{
					zSection = 0;
					timePoint++;
				} 
				else 
				{
					zSection++;
				}
			} 
			else 
			{
				zSection = frameNumber - 1;
				
				// The total number of frames read so far is taken as the number of z sections.
				m_TiffImage.setTiffNumZSections(frameNumber);
			}
		}
		
		czt[0] = channel;
		czt[1] = zSection;
		czt[2] = timePoint;
		
		return czt;
	}
	
	/**
	 * Judges support from the first frame only; all three accepted layouts require uncompressed
	 * data and match the branches in readPixelData, except that WhiteIsZero here also needs one
	 * sample per pixel.
	 */
	private boolean _isSupportedImageType()
	{
		boolean returnFlag = false;
		
		TiffFrame tiffFrame;
		
		// Lookup first frame for initial testing
		tiffFrame = m_TiffImage.getTiffImageFrames().elementAt(0);

				    // Only uncompressed data (compression 1) is supported
				    if((tiffFrame.getSamplesPerPixel() == 1) && 
				      (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_WHITEISZERO || 
				       tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_BLACKISZERO) && 
				       (tiffFrame.getCompression() == TiffImageConstants.TIFF_COMPRESSION_NONE)) 
				    {
				    	returnFlag = true; 
				    } 
				    else if((tiffFrame.getSamplesPerPixel() == 3) && 
				           (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB) && 
				           (tiffFrame.getPlanarConfig() == TiffImageConstants.TIFF_PLANARCONFIG_CHUNKY) &&
				           (tiffFrame.getCompression() == TiffImageConstants.TIFF_COMPRESSION_NONE)) 
				    {
				    	returnFlag = true;
				    } 
				    else if((tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR) &&
				            (tiffFrame.getBitsPerSample() == 8) && 
				            (tiffFrame.getCompression() == TiffImageConstants.TIFF_COMPRESSION_NONE)) 
				    {
				    	returnFlag = true;
				    } 
		
		return returnFlag;
	}
}
