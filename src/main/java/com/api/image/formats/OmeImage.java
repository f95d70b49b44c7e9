package com.api.image.formats;

import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.framework.util.ThreadUtility;
import com.api.framework.xml.XmlFileWriter;
import com.api.framework.xml.XmlTreeBuilder;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.analysis.FrameInfo;
import com.api.image.analysis.MinMaxMean;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidPixelResultException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.GenericFileAttributesModel;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.OmeDecoder;
import com.api.image.formats.ome.OmeChannelInfo;
import com.api.image.formats.ome.OmeFileValidator;
import com.api.image.formats.ome.OmeGuid;
import com.api.image.formats.ome.OmePixels;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.ui.components.ImageCanvas;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class used to access and write to OME-XML image files. OME-XML is an XML
 * structure which is used to store OME formatted image data. Based on the
 * Open Microscopy Environment (http://www.openmicroscopy.org/index.html) guidelines,
 * see <a
 * href="http://www.openmicroscopy.org/xml">http://www.openmicroscopy.org/xml</a>.
 */
public class OmeImage extends FiveDImage
implements OmeImageConstants, IFiveDImageDecoder
{
	// --------------------------------------------------------------------------------
	
	/**
	 * The OME specific default namespace.
	 */
	private final static String DEFAULT_NAMESPACE = "xmlns = \"http://www.openmicroscopy.org/XMLschemas/OME/FC/ome.xsd\" " +
	"xmlns:STD = \"http://www.openmicroscopy.org/XMLschemas/STD/RC2/STD.xsd\" " +
	"xmlns:Bin = \"http://www.openmicroscopy.org/XMLschemas/BinaryFile/RC1/BinaryFile.xsd\" " +
	"xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\" " +
	"xsi:schemaLocation = \"http://www.openmicroscopy.org/XMLschemas/OME/FC/ome.xsd " +
	"http://www.openmicroscopy.org/XMLschemas/OME/FC/ome.xsd " +
	"http://www.openmicroscopy.org/XMLschemas/STD/RC2/STD.xsd " +
	"http://www.openmicroscopy.org/XMLschemas/STD/RC2/STD.xsd\"";

	// --------------------------------------------------------------------------------
	
	/**
	 * A file format describing OME-XML formats.
	 */ 
	public static FileFormat s_FileFormat;
	
	// --------------------------------------------------------------------------------
	 
	/**
	 * Image series order info.
	 */
	private int m_ImageSequence;
	/**
	 * Specifies the image format compression type.
	 */
	private int m_PixelCompression;
	/**
	 * Output file stream.
	 */
	private BufferedOutputStream m_OutStream;
	/**
	 * Byte offset of each frame, read in parallel with m_FrameSize.
	 */
	private Vector<Long> m_FrameOffset;
	/**
	 * Byte length of each frame, at the same positions as m_FrameOffset.
	 */
	private Vector<Integer> m_FrameSize;
	/**
	 * Channel info entries, looked up by their own index through getChannelInfoObject.
	 */
	private Vector<OmeChannelInfo> m_ChannelInfoVector;
	/**
	 * Written into the OME root element when a document is started.
	 */
	private String m_Namespace;
	/**
	 * Used as an encapsulation class to simplify the access of the minimum
	 * maximum and mean data. One class captures the image data for all image
	 * stacks.
	 */
	private MinMaxMean m_MinMaxMean;
	
	// --------------------------------------------------------------------------------

	/**
	 * Indicates whether the class will automatically scale the output data. If
	 * true, float data will be scaled to match the destination data type if the
	 * type is different than the source type unless explicitly set in the
	 * attributes specified in the write method. As an example, assume the
	 * source image data is 32 bit float and the output data type is unsigned 8
	 * bit A value of 3.14 will be converted to 0xff prior to being written to
	 * the file.
	 */
	private final boolean m_AutoScale = true;
	
	// --------------------------------------------------------------------------------

	/**
	 * The XmlFileWriter.
	 */
	private XmlFileWriter m_XmlFileWriter;
	/**
	 * Returned by getVersion.
	 */
	private static final int VERSION = 1;

	// ================================================================================
	// CONSTRUCTORS
	// ================================================================================

	/**
	 * Empty constructor.
	 * 
	 * @throws FailedToAllocateMemoryException 
	 */
	public OmeImage()
	throws FailedToAllocateMemoryException
	{
		_init();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Closes the file handles.
	 */
	@Override
	public void close()
	{
		// The base class resources are released before this class's own output handles.
		super.close();
		
		try
		{
			if( m_OutStream != null )
			{
				m_OutStream.close();
				m_OutStream = null;
			}
			
			if( m_XmlFileWriter != null )
			{
				// Ending the document after the stream is closed may fail; any exception in this
				// block is swallowed so that close() never throws.
				m_XmlFileWriter.endDocument();
				m_XmlFileWriter = null;
			}
		}
		catch( Exception e ) 
		{
			
		}
	}
	
	// --------------------------------------------------------------------------------
	
	/**
	 * Initializes class specific data.
	 */
	private void _init()
	{
		m_ChannelInfoVector = new Vector<OmeChannelInfo>();
		m_FrameOffset = new Vector<Long>();
		m_FrameSize = new Vector<Integer>();
		m_Namespace = DEFAULT_NAMESPACE;
		// Sequence 0 is the XYZCT order, which matches the DimensionOrder that save5DImage writes.
		setOmeImageSequence( DIMENSION_ORDER_XYZCT );	// XYZCT
		setPixelCompression( PIXEL_COMPRESSION_NONE );
		// New images start with their data marked as not inverted.
		setDataInverted( false );
	}
	
	// --------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.api.image.FiveDImage#getFileFormat()
	 */
	@Override
	public FileFormat getFileFormat()
	{
		return s_FileFormat;
	}

	// --------------------------------------------------------------------------------

	@Override
	public void initializeDecoder( IDecoder.DECODER_TYPE decoderType, Object source )
	throws UnsupportedDecoderTypeException
	{
		
		switch( decoderType )
		{
			case URI_DECODER:
				
				// Only a String or a URI source is accepted; any other object type is rejected
				// with an exception.
				if( source instanceof String )
					m_Decoder = new OmeDecoder( this, (String) source );
				else if( source instanceof URI )
					m_Decoder = new OmeDecoder( this, (URI) source );
				else
					throw new UnsupportedDecoderTypeException(
					"initializeDecoder() - Unknown argument class sent to URI_DECODER" );
				
				break;
			default:
				
				if( decoderType == null )
				{
					throw new UnsupportedDecoderTypeException(
					"initializeDecoder() - decoder type cannot be null" );
				}
				else
				{
					throw new UnsupportedDecoderTypeException(
					"initializeDecoder() - Unsupported decoder type:" + decoderType );
				}
			}
			
		}

	// --------------------------------------------------------------------------------
	
	/**
	 * Indicates whether the specified internal decoder type is supported by the
	 * class.
	 * 
	 * @param decoderType
	 *            the decoder type in question.
	 * @return boolean true if decoder type is supported.
	 */
	@Override
	public boolean isDecoderSupported( IDecoder.DECODER_TYPE decoderType )
	{
		boolean result = false;
		
		// URI_DECODER is the only supported type; all others report false.
		switch( decoderType )
		{
			case URI_DECODER:
				result = true;
				break;
			default:
				break;
		}
		
		return result;
	}

	// --------------------------------------------------------------------------------

	@Override
	public void save5DImage( FiveDImageDataProcessor processor, 
											  RoiBox box, 
											  String filename,
											  IGenericFileAttributes attributes )
	throws FailedToAllocateMemoryException, ErrorProcessingFileException,
	UnsupportedFileFormatException, UnableToCreateFileException, FileNotFoundException, IOException
	{
		save5DImage( processor, box, filename, null, attributes );
	}
	
	public void save5DImage( FiveDImageDataProcessor processor,
											  RoiBox box,
											  String filename,
											  ImageCanvas imageCanvas,
											  IGenericFileAttributes attributes )
	throws FailedToAllocateMemoryException, ErrorProcessingFileException,
	UnsupportedFileFormatException, UnableToCreateFileException, FileNotFoundException, IOException
	{
		double progress = 0d;
		// This counts only enabled channels, matching the frames the loops below actually write.
		int totalFrames = box.getNumEnabledChannels() *
								 box.getNumTimePoints() *
								 box.getNumZSections();
		// An empty ROI would otherwise divide 100 by zero; forcing 1 keeps the increment finite.
		if( totalFrames == 0 ) totalFrames = 1;
		// For example, 3 channels, 2 time points and 4 Z sections give 24 frames and an increment
		// of about 4.17. The cast below truncates, so the bar may stop short of 100 until the
		// finally block sets it.
		double increment = 100d / (double) totalFrames;
			
		try
		{
			IGenericFileAttributes localAttributes = attributes;
			
			if( attributes == null )
				localAttributes = new GenericFileAttributesModel();
			
			try
			{
				// Any failure to open the output is rethrown as UnableToCreateFileException, so
				// callers see one exception type for creation errors.
				m_OutStream = FileUtility.createBufferedOutputFile( filename );
			}
			catch (Exception e)
			{
				throw new UnableToCreateFileException( e );
			}
			
			m_XmlFileWriter = new XmlFileWriter( m_OutStream );

			setFullFilename( filename );
			m_MinMaxMean = new MinMaxMean( box );
			setProgressBusy( false );
			setProgressPercentDone( 0 );
			// The OME root element carries the namespace set by setOmeNamespaces, or the default
			// one from _init.
			m_XmlFileWriter.startDocument( ATTR_OME, m_Namespace );
			
			// Create an OME-Pixels instance.
			OmePixels pixels =  new OmePixels();
			
			// Image name taken from the source image, if there is one.
			String filenameNoPath = "Unknown";
			// Only a FiveDImage source supplies a name; any other processor leaves the image named
			// "Unknown".
			if( processor instanceof FiveDImage )
				filenameNoPath = ( (FiveDImage) processor ).getFilename();
			
			_startImage( filenameNoPath , box );
			_emitImageCreationDate();
			_emitImageDescription();
			_emitImageChannelInfo( pixels , localAttributes );
			// _startData must run after the channel info and before any frame, because it opens
			// the Pixels element that the BinData frames nest in.
			_startData( pixels , box , localAttributes );
			
			// The encoder writes pixel bytes straight to m_OutStream, interleaved with the XML the
			// writer emits around each frame.
			PixelEncoder encoder = createPixelEncoder( processor , box , m_OutStream );
			
			for( int t = 0 ; t < box.getNumTimePoints() ; ++t )
			{
				// Loop order is T outermost, then C, then Z, so frames reach the file in the XYZCT
				// order that _startData declares in DimensionOrder. Reordering these loops without
				// changing that attribute would misplace every frame on reading.
				int actualT = box.getTimePointFromIndex( t );	// get actual position in ROI
				
				for( int c = 0 ; c < box.getNumEnabledChannels() ; ++c )
				{
					int actualC = box.getEnabledImageChannelIndex( c );	// get actual position in ROI
					
					for( int z = 0 ; z < box.getNumZSections() ; ++z )
					{
						int actualZ = box.getZSectionFromIndex( z );	// get actual position in ROI
						
						_writeZFrameToXML( encoder , actualC , actualZ , actualT , c , z , t , localAttributes );
						
						progress += increment;
						setProgressPercentDone( (int) progress );
					}
				}
			}
			
			// The closing calls must run in reverse order of the opening ones so that Pixels
			// closes before CustomAttributes and Image.
			_endData();
			_emitCustomImageAttributes();
			_endImage();
			m_XmlFileWriter.endDocument();
			// Clearing the writer here stops close() from ending the document a second time.
			m_XmlFileWriter = null;
		}
		finally
		{
			// This runs even when writing fails, so the file handle is always released and the
			// progress always reaches 100.
			if( m_OutStream != null )
			{
				m_OutStream.flush();
				m_OutStream.close();
				m_OutStream = null;
			}
			
			setProgressPercentDone( 100 );
			// Holds the finished progress state for one second before returning, on the caller's
			// thread.
			ThreadUtility.sleep( 1000 );
		}
	}

	// --------------------------------------------------------------------------------

	/**
	 * Creates a new OmeImage sharing the common attributes of the source image
	 * within the specified ROI.
	 * 
	 * @return the new image, or null if there is no source image.
	 */
	public static OmeImage copy5DImage( FiveDImageDataProcessor processor,
													   RoiBox roi )
	throws FailedToAllocateMemoryException, InvalidPixelResultException
	{
		// The new image is built before the source is checked, and is dropped when no source image
		// exists.
		OmeImage result = new OmeImage();
		
		FiveDImage sourceImage;

		if( processor instanceof FiveDImage )
			sourceImage = (FiveDImage) processor;
		else
			sourceImage = processor.getDestinationImage();
		
		if( sourceImage != null )
		{
			FiveDImage.cloneCommonAttributes( sourceImage, roi, result );
		}
		else
		{
			// A null result is the signal to callers that there was nothing to copy.
			result = null;
			Debug.warn( "OmeImage::copy5DImage() - Failed to copy null source image." );
		}
		
		return result;
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Specifies the pixel compression type.
	 * 
	 * @param pixelCompression
	 *            The pixelCompression to set.
	 */
	public void setPixelCompression( int pixelCompression )
	{
		m_PixelCompression = pixelCompression;
	}
	
	// --------------------------------------------------------------------------------
	
	/**
	 * The type of pixel compression used in this image.
	 * 
	 * @return the pixelCompression type.
	 */
	public int getPixelCompression()
	{
		return m_PixelCompression;
	}
	
	// --------------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see com.api.image.FiveDImage#retrieveImageInfo(javax.swing.tree.DefaultMutableTreeNode)
	 */
	@Override
	public void retrieveImageInfo( DefaultMutableTreeNode root )
	{
		XmlTreeBuilder xmlTreeBuilder = new XmlTreeBuilder( "XML" );
		
		try
		{
			// Parse failures are only logged, so the tree is left unchanged if the file cannot be
			// read.
			xmlTreeBuilder.parseFile( getFullFilename() );
			root.add( xmlTreeBuilder.getRoot() );
		}
		catch( ErrorProcessingFileException e )
		{
			Debug.warn( this , "Could not parse XML for " + getFullFilename() + "." , e );
		}
	}
	
	// --------------------------------------------------------------------------------
	
	/**
	 * Returns the channel info elements from the OME file.
	 * 
	 * @return the channel info vector.
	 */
	public Vector<OmeChannelInfo> getChannelInfoVector()
	{
		return m_ChannelInfoVector;
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Gets the vector containing the frame size.
	 * @return the frame size vector.
	 */
	public Vector<Integer> getFrameSizeVector()
	{
		return m_FrameSize;
	}

	// --------------------------------------------------------------------------------

	/**
	 * Gets the vector containing the frame offset.
	 * @return the frame offset vector.
	 */
	public Vector<Long> getFrameOffsetVector()
	{
		return m_FrameOffset;
	}

	// --------------------------------------------------------------------------------

	/**
	 * Indicates whether the class will automatically scale the output data. If
	 * true, float data will be scaled to match the destination data type if the
	 * type is different than the source type unless explicitly set in the
	 * attributes specified in the write method. For the case where the source
	 * image data is 32 bit float and the output data type is unsigned 8 bit, an
	 * example may be; a value of 3.14 will be converted to 0xff prior to being
	 * written to the file.
	 * 
	 * @return boolean Always true.
	 */
	public boolean isAutoScale()
	{
		// This always returns true, matching the constant m_AutoScale.
		return true;
	}

	// --------------------------------------------------------------------------------

	/**
	 * Gets the OME-Pixels ChannelInfo object at the specified
	 * channelIndex (0-based).
	 * 
	 * @param channelIndex
	 *            The channel index (0-based).
	 * @return OmeChannelInfo
	 */
	public OmeChannelInfo getChannelInfoObject( int channelIndex )
	{
		int i;
		OmeChannelInfo currentChannelInfo;
		OmeChannelInfo result = null;
		
		// This is a linear scan, because the vector position is not assumed to equal the channel
		// index.
		for( i = 0 ; i < m_ChannelInfoVector.size() ; i++ )
		{
			currentChannelInfo = m_ChannelInfoVector
			.elementAt( i );
			
			// If several entries share an index, the last one wins. When none matches, the result
			// is null.
			if( currentChannelInfo.m_Index == channelIndex )
				result = currentChannelInfo;
		}
		
		return result;
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes the specified frame plane to an XML file. Plane is specified with
	 * channel number, z section and time point.
	 */
	private void _writeZFrameToXML( PixelEncoder encoder,
								    int actualChannel,
									int actualZ,
									int actualT,
									int enabledChannelIndex,
									int zSectionIndex,
									int timePointIndex,
									IGenericFileAttributes localAttributes )
	throws FailedToAllocateMemoryException, ErrorProcessingFileException,
	UnsupportedFileFormatException, FileNotFoundException, IOException
	{
		// The frame markers are opened before the encoder writes bytes and closed after, so each
		// frame's data sits inside exactly one BinData element.
		_startFrame( enabledChannelIndex, zSectionIndex, timePointIndex );

		// The frame is written with no pixel encoding.
		FrameInfo frameInfo = encoder.writeFrameToDestinationFile( actualChannel,
																   actualZ,
																   actualT,
																   PixelEncoder.NO_ENCODING,  						// pixelEncoding
																   localAttributes );
		
		// Statistics are stored under the enabled-channel, Z and T loop indices, not under actual
		// ROI positions.
		m_MinMaxMean.setFrameMin( enabledChannelIndex, zSectionIndex, timePointIndex, frameInfo.getFrameMin() );
		m_MinMaxMean.setFrameMax( enabledChannelIndex, zSectionIndex, timePointIndex, frameInfo.getFrameMax() );
		m_MinMaxMean.setFrameMean( enabledChannelIndex, zSectionIndex, timePointIndex, frameInfo.getFrameMean() );
		
		_endFrame();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Indicates whether the image is a valid OME file.
	 * 
	 * @param filename
	 *            the name of the file to check.
	 * @return boolean true if the file is a valid OME file.
	 */
	@Override
	public boolean isValidImage( String filename )
	{
		boolean isValid = false;
		
		try
		{
			OmeFileValidator handler = new OmeFileValidator();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities are not resolved.
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			SAXParser saxParser = factory.newSAXParser();
			try
			{
				// Parse exceptions are swallowed deliberately; the handler's state at the point of
				// failure decides validity.
				saxParser.parse( new File( filename ), handler );
			}
			catch( Exception exception )
			{
				// Parse errors are ignored; the handler decides validity.
			}
			isValid = handler.isValid();
		}
		catch( Exception e )
		{
			// This is reached only if the parser cannot be built or the handler itself fails.
			Debug.warn( "File:" + filename + " is not a valid OME-XML file" );
		}
		
		return isValid;
	}

	// --------------------------------------------------------------------------------

	/**
	 * Indicates whether the OME file is complete and valid (document is valid).
	 * 
	 * @param filename
	 *            the name of the file to check.
	 * @return boolean true if the file is a valid OME file.
	 */
	public static boolean isDocValid( String filename )
	{
		boolean result = false;
		
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Validating and namespace-aware parsing must succeed end to end. Any exception,
			// including a missing file, yields false.
			factory.setValidating( true );
			factory.setNamespaceAware( true );
			// External entities are not resolved.
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			SAXParser parser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler()
			{
				@Override
				public void error( SAXParseException e ) throws SAXException
				{
					throw e;
				}
			};
			parser.parse( new File( filename ), handler );
			result = true;
		}
		catch( Exception e )
		{
			Debug.warn( "isDocValid() failed", e );
		}
		
		return result;
	}

	// --------------------------------------------------------------------------------

	/**
	 * returns a frame index for the specified plane. Indices are in actual
	 * position in ROI rather than enabled only. Frame indexing is based on the
	 * OME image sequence (XYZCT etc). Index of the frame in the OME file.
	 * 
	 * @param channelIndex
	 *            the channel index, indexed from 0.
	 * @param zSectionIndex
	 *            the z section index, indexed from 0.
	 * @param timeIndex
	 *            the time index, indexed from 0.
	 * @return the frame index, or -1 for unsupported image sequences.
	 */
	public int getFrameIndex( int channelIndex , int zSectionIndex , int timeIndex )
	{
		// The indices are actual ROI positions, and the sizes come from this image's own Z,
		// channel and time counts.
		int result = -1;
		
		switch( m_ImageSequence )
		{
			// Z varies fastest, then C, then T. For example, with 4 Z sections and 3 channels,
			// channel 1, Z 2, time 1 gives 1*(4*3) + 4*1 + 2 = 18.
			case DIMENSION_ORDER_XYZCT:	// XYZCT
				
				result = timeIndex * (getNumZSections() * getNumChannels())
						+ getNumZSections() * channelIndex + zSectionIndex;
				
				break;
			// Z varies fastest, then T, then C. For example, with 4 Z sections and 5 time points,
			// channel 1, Z 2, time 3 gives 1*(4*5) + 4*3 + 2 = 34.
			case DIMENSION_ORDER_XYZTC:	// XYZTC
				
				result = channelIndex * (getNumZSections() * getNumTimePoints())
						+ getNumZSections() * timeIndex + zSectionIndex;
				
				break;
			// C varies fastest, then Z, then T. For example, with 4 Z sections and 3 channels,
			// channel 2, Z 1, time 1 gives 1*(4*3) + 3*1 + 2 = 17.
			case DIMENSION_ORDER_XYCZT:	// XYCZT
				
				result = timeIndex * (getNumZSections() * getNumChannels())
						+ getNumChannels() * zSectionIndex + channelIndex;
				
				break;
			// Sequences 2, 4 and 5 (XYCTZ, XYTCZ, XYTZC) have no formula here, so they return -1,
			// and callers must check for it.
			default:
				break;
		}
		
		return (result);
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Specifies the OME image namespace.
	 * 
	 * @param namespace
	 *            The namespace.
	 */
	public void setOmeNamespaces( String namespace )
	{
		m_Namespace = namespace;
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Generates a date-time string.
	 * 
	 * @return String containing the date/time in xs:datetime format.
	 * 
	 */
	private String _generateDateTime()
	{
		StringBuffer buffer = new StringBuffer();
		// The time is local and is written without a zone offset, for example
		// "2024-07-05T09:03:07" in the YYYY-MM-DDTHH:MM:SS layout.
		Calendar calendar = new GregorianCalendar();
		
		// Generate format YYYY-MM-DDTHH:MM:SS
		
		// year.
		buffer.append( calendar.get( Calendar.YEAR ) + "-" );
		
		// month-0 based.
		int month = calendar.get( Calendar.MONTH ) + 1;
		
		// Each field below 10 is given a leading zero, so every field is two digits wide.
		if( month < 10 )
			buffer.append( "0" + month + "-" );
		else
			buffer.append( month + "-" );
		
		// day.
		int day = calendar.get( Calendar.DATE );
		if( day < 10 )
			buffer.append( "0" + day );
		else
			buffer.append( day );
		
		// hour.
		int hour = calendar.get( Calendar.HOUR_OF_DAY );
		if( hour < 10 )
			buffer.append( "T0" + hour + ":" );
		else
			buffer.append( "T" + hour + ":" );
		
		// minutes.
		int minutes = calendar.get( Calendar.MINUTE );
		if( minutes < 10 )
			buffer.append( "0" + minutes + ":" );
		else
			buffer.append( minutes + ":" );
		
		// seconds.
		int seconds = calendar.get( Calendar.SECOND );
		if( seconds < 10 )
			buffer.append( "0" + seconds );
		else
			buffer.append( seconds );
		
		return buffer.toString();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Converts an api pixel format into an OME pixel format (Uint8 etc).
	 * 
	 * @param pixelType
	 *            the api pixel format value.
	 * @return OME specific pixel format (Uint8 etc) string, or an empty string
	 *         if the type has no OME equivalent.
	 * @see com.api.image.analysis.IImageAnalysisConstants
	 */
	public String convertToOmePixelType( int pixelType )
	{
		String result = "";
		
		// Only codes 1, 2, 3, 4 and 7 have OME names; every other code yields "".
		switch( pixelType )
		{
			case DataProcessor.DATATYPE_SBYTE:
				result = VALUE_PIXEL_TYPE_INT8;
				break;
			case DataProcessor.DATATYPE_UBYTE:
				result = VALUE_PIXEL_TYPE_UINT8;
				break;
			case DataProcessor.DATATYPE_SSHORT:
				result = VALUE_PIXEL_TYPE_INT16;
				break;
			case DataProcessor.DATATYPE_USHORT:
				result = VALUE_PIXEL_TYPE_UINT16;
				break;
			case DataProcessor.DATATYPE_FLOAT:
				result = VALUE_PIXEL_TYPE_FLOAT;
				break;
			default:
				break;
		}
		
		return result;
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Sets the output file pixel datatype based on the OME-XML pixelType attribute value.
	 * 
	 * @param omePixelType
	 *            OME specific pixel format (Uint8 etc) string.
	 */
	public void setOmePixelType( String omePixelType )
	{
		// This is the inverse of convertToOmePixelType. Any other string, including a change of
		// case, maps to -1. A null argument throws NullPointerException.
		if( omePixelType.equals( VALUE_PIXEL_TYPE_UINT8 ) )
			setDestinationDataType( DataProcessor.DATATYPE_UBYTE );
		else if( omePixelType.equals( VALUE_PIXEL_TYPE_INT8 ) )
			setDestinationDataType( DataProcessor.DATATYPE_SBYTE );
		else if( omePixelType.equals( VALUE_PIXEL_TYPE_UINT16 ) )
			setDestinationDataType( DataProcessor.DATATYPE_USHORT );
		else if( omePixelType.equals( VALUE_PIXEL_TYPE_INT16 ) )
			setDestinationDataType( DataProcessor.DATATYPE_SSHORT );
		else if( omePixelType.equals( VALUE_PIXEL_TYPE_FLOAT ) )
			setDestinationDataType( DataProcessor.DATATYPE_FLOAT );
		else
			setDestinationDataType( DataProcessor.DATATYPE_UNKNOWN );	// unknown
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Specifies the image color model (image order) for the internal data.
	 * 
	 * @return int the image sequence (ImageOrder) XYZCT,XYZTC,XYCZT,XYCTZ,
	 *         XYTCZ,XYTZC.
	 */
	public int getOmeImageSequence()
	{
		return this.m_ImageSequence;
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Specifies the image color model (image order) for the internal data.
	 * 
	 * @param imageSequence
	 *            The imageSequence (ImageOrder) XYZCT,XYZTC,XYCZT,XYCTZ,
	 *            XYTCZ,XYTZC.
	 */
	public void setOmeImageSequence( int imageSequence )
	{
		m_ImageSequence = imageSequence;
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Specifies the image color model (image order) for the internal data.
	 * Unknown orders leave the current sequence unchanged.
	 * 
	 * @param imageSequence
	 *            The imageSequence (one of the valid OME image orders eg
	 *            XYCZT etc).
	 */
	public void setOmeImageSequence( String imageSequence )
	{
		// A compareTo of 0 means an exact, case-sensitive match. An unrecognised string leaves the
		// sequence unchanged, and a null argument throws NullPointerException.
		if( imageSequence.compareTo( VALUE_DIMENSION_ORDER_XYZCT ) == 0 )
			setOmeImageSequence( DIMENSION_ORDER_XYZCT );
		else if( imageSequence.compareTo( VALUE_DIMENSION_ORDER_XYZTC ) == 0 )
			setOmeImageSequence( DIMENSION_ORDER_XYZTC );
		else if( imageSequence.compareTo( VALUE_DIMENSION_ORDER_XYCTZ ) == 0 )
			setOmeImageSequence( DIMENSION_ORDER_XYCTZ );
		else if( imageSequence.compareTo( VALUE_DIMENSION_ORDER_XYCZT ) == 0 )
			setOmeImageSequence( DIMENSION_ORDER_XYCZT );
		else if( imageSequence.compareTo( VALUE_DIMENSION_ORDER_XYTCZ ) == 0 )
			setOmeImageSequence( DIMENSION_ORDER_XYTCZ );
		else if( imageSequence.compareTo( VALUE_DIMENSION_ORDER_XYTZC ) == 0 )
			setOmeImageSequence( DIMENSION_ORDER_XYTZC );
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes the OME-XML image tags and attributes.
	 * 
	 * @param imageName
	 *            The image name (filename).
	 * @param roi
	 *            the RegionOfInterest value.
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _startImage( String imageName , RoiBox roi )
	throws IOException
	{
		m_XmlFileWriter.nl();
		m_XmlFileWriter.emit( "<Image " );
		
		// GUID.
		m_XmlFileWriter.emitAttribute( ATTR_ID , OmeGuid.generateGUID( OmeGuid.Image ) );
		
		// Image name attribute.
		m_XmlFileWriter.emitAttribute( ATTR_NAME , imageName );
		
		// Dimensions (0 = X, 1 = Y, 2 = Z).
		m_XmlFileWriter.emitAttribute( ATTR_PIXELSIZE_X ,
				getPixelDimension_um( FiveDImageConstants.IF_REF_X ) );
		
		m_XmlFileWriter.emitAttribute( ATTR_PIXELSIZE_Y ,
				getPixelDimension_um( FiveDImageConstants.IF_REF_Y ) );
		
		m_XmlFileWriter.emitAttribute( ATTR_PIXELSIZE_Z ,
				getPixelDimension_um( FiveDImageConstants.IF_REF_Z ) );
		
		m_XmlFileWriter.emit( " >" );
		m_XmlFileWriter.incrementIndentLevel();
		m_XmlFileWriter.nl();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes the closing OME-XML Image tag.
	 * 
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _endImage()
	throws IOException
	{
		m_XmlFileWriter.emit( "</Image>" );
		m_XmlFileWriter.decrementIndentLevel();
		m_XmlFileWriter.nl();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes an OME-XML CreationDate element to the XML file.
	 * 
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _emitImageCreationDate()
	throws IOException
	{
		m_XmlFileWriter.emit( "<CreationDate> " );
		m_XmlFileWriter.emit( _generateDateTime() );
		m_XmlFileWriter.emit( "</CreationDate> " );
		m_XmlFileWriter.nl();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes an OME-XML Description element to the XML file.
	 * 
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _emitImageDescription()
	throws IOException
	{
		// A null or empty comment omits the Description element entirely.
		String description = getImageComments();
		
		if( description != null && description.length() > 0 )
		{
			m_XmlFileWriter.emit( "<Description> " );
			m_XmlFileWriter.emit( _escapeXml( description ) );
			m_XmlFileWriter.emit( "</Description> " );
			m_XmlFileWriter.nl();
		}
	}
	
	/**
	 * Replaces the XML reserved characters in element text with entities.
	 */
	private static String _escapeXml( String text )
	{
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes an OME-XML ChannelInfo element to the XML file.
	 * 
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _emitImageChannelInfo( OmePixels pixels ,
			IGenericFileAttributes genericAttributes )
	throws IOException
	{
		String channelLabel;
		
		// Write all channels.
		for( int i = 0 ; i < getNumChannels() ; ++i )
		{
			// Start - ChannelInfo.
			m_XmlFileWriter.emit( "<ChannelInfo" );
			
			// GUID.
			m_XmlFileWriter
					.emitAttribute( ATTR_ID , OmeGuid.generateGUID( OmeGuid.LogicalChannel ) );
			
			// Channel name attribute.
			channelLabel = getChannelLabel( i );
			m_XmlFileWriter.emitAttribute( ATTR_NAME , channelLabel );
			
			// Samples per pixel.
			int pixelType = genericAttributes
					.getTransformPixelType();
			// Monochrome channels hold one sample per pixel, whatever the pixel type's byte size.
			m_XmlFileWriter.emitAttribute( ATTR_SAMPLES_PER_PIXEL ,
					1 );
			
			// ExWave Attribute, only for numeric labels above 15.
			int channelIndex = i;
			try
			{
				// A channel label that parses as an integer above 15 is written as the excitation
				// wavelength. Non-numeric labels throw NumberFormatException and simply leave the
				// attribute out.
				int exWave = Integer.parseInt( getChannelLabel( channelIndex ) );
				if( exWave > 15 )
			    	m_XmlFileWriter.emitAttribute( ATTR_EX_WAVE , exWave );
			}
			catch( NumberFormatException e )
			{
			}
			
			// PhotometricInterpretation is always monochrome.
			m_XmlFileWriter.emitAttribute( ATTR_PHOTOMETRIC_INTERP ,
			VALUE_PHOTOINTERP_MONO );
			
			m_XmlFileWriter.emit( ">" );
			
			_emitChannelComponent( i , pixels );
			
			// Stop - ChannelInfo.
			m_XmlFileWriter.emit( "</ChannelInfo>" );
			m_XmlFileWriter.nl();
		}
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Emits custom attributes (non OME-XML based).
	 * 
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _emitCustomImageAttributes()
	throws IOException
	{
		// Start - CustomAttributes
		m_XmlFileWriter.emit( "<CustomAttributes>" );
		m_XmlFileWriter.incrementIndentLevel();
		
		// Stack minima and maxima are read back from m_MinMaxMean, which was filled frame by frame
		// during save5DImage.
		for( int i = 0 ; i < getNumChannels() ; ++i )
		{
			// stack min.
			m_XmlFileWriter.emit( "<StackMinimum" );
			m_XmlFileWriter.emitAttribute( ATTR_CHANNEL , i );
			m_XmlFileWriter.emitAttribute( ATTR_MINIMUM ,
					m_MinMaxMean.getChannelMin( i ) );
			
			m_XmlFileWriter.emit( "/>" );
			
			// stack max.
			m_XmlFileWriter.emit( "<StackMaximum" );
			m_XmlFileWriter.emitAttribute( ATTR_CHANNEL , i );
			m_XmlFileWriter.emitAttribute( ATTR_MAXIMUM ,
					m_MinMaxMean.getChannelMax( i ) );
			
			m_XmlFileWriter.emit( "/>" );
		}
		
		// Stop - CustomAttributes
		m_XmlFileWriter.decrementIndentLevel();
		m_XmlFileWriter.emit( "</CustomAttributes>" );
		m_XmlFileWriter.nl();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes an OME-XML ChannelComponent element to the XML file.
	 * 
	 * @param channelIndex
	 *            the index of the channel to be written.
	 * @param pixels
	 *            the containing pixels object.
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _emitChannelComponent( int channelIndex , OmePixels pixels )
	throws IOException
	{
		m_XmlFileWriter.incrementIndentLevel();
		m_XmlFileWriter.nl();
		m_XmlFileWriter.emit( "<ChannelComponent" );
		
		// The guid of the containing pixels object.
		m_XmlFileWriter.emitAttribute( ATTR_PIXELS , pixels.getGUID() );
		
		// Channel index.
		m_XmlFileWriter.emitAttribute( ATTR_INDEX , channelIndex );
		
		// End channel component.
		m_XmlFileWriter.emit( " />" );
		m_XmlFileWriter.decrementIndentLevel();
		m_XmlFileWriter.nl();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes the OME-XML Pixels tag and associated elements.
	 * 
	 * @param pixels
	 *            The object representing the Pixels.
	 * @param roi
	 *            the RegionOfInterest value.
	 * @param genericAttributes
	 *            the value of genericAttributes.
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _startData( OmePixels pixels , RoiBox roi , IGenericFileAttributes genericAttributes )
	throws IOException
	{
		// Pixels.
		m_XmlFileWriter.emit( "<Pixels " );
		
		// GUID.
		m_XmlFileWriter.emitAttribute( ATTR_ID , pixels.getGUID() );
		
		// Dimensions.
		m_XmlFileWriter.emitAttribute( ATTR_DIMENSION_ORDER , VALUE_DIMENSION_ORDER_XYZCT );
		
		// Pixeltype.
		int pixelType = genericAttributes.getTransformPixelType();
		String omePixelType = convertToOmePixelType( pixelType );
		// A pixel type with no OME name is emitted as an empty attribute value.
		m_XmlFileWriter.emitAttribute( ATTR_PIXEL_TYPE , omePixelType );
		
		// Image width.
		m_XmlFileWriter.emitAttribute( ATTR_SIZE_X , roi.getWidth() );
		
		// Image height.
		m_XmlFileWriter.emitAttribute( ATTR_SIZE_Y , roi.getHeight() );
		
		// Number of focal planes.
		m_XmlFileWriter.emitAttribute( ATTR_SIZE_Z , roi.getNumZSections() );
		
		// Number of time points.
		m_XmlFileWriter.emitAttribute( ATTR_SIZE_T , roi.getNumTimePoints() );
		
		// Number of channels.
		m_XmlFileWriter
				.emitAttribute( ATTR_SIZE_C , roi.getNumEnabledChannels() );
		
		// Specifies the endian-ness of the binary data (true=big /
		// false=little).
		m_XmlFileWriter.emitAttribute( ATTR_BIG_ENDIAN , VALUE_FALSE );
		
		// Finish pixels element.
		m_XmlFileWriter.emit( " >" );
		// This indent level is undone by the first decrement in _endData.
		m_XmlFileWriter.incrementIndentLevel();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes the OME-XML end Pixels element.
	 * 
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _endData()
	throws IOException
	{
		// Two decrements here pair with the increments made in _startImage and _startData.
		// _endImage then decrements again after emitting its tag.
		m_XmlFileWriter.decrementIndentLevel();
		m_XmlFileWriter.nl();
		m_XmlFileWriter.emit( "</Pixels>" );
		m_XmlFileWriter.decrementIndentLevel();
		m_XmlFileWriter.nl();
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes the OME-XML begin Bin-Data element.
	 * 
	 * @param channelIndex
	 *            the channel being started.
	 * @param zSection
	 *            the focal plane being written.
	 * @param timePoint
	 *            the time series position of the frame being written.
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _startFrame( int channelIndex , int zSection , int timePoint )
	throws IOException
	{
		m_XmlFileWriter.nl();
		// An XML comment labels each frame with its loop indices, for reading the file by eye.
		m_XmlFileWriter.emit( "<!-- Z:" + zSection + " C:" + channelIndex
				+ " T:" + timePoint + " -->" );
		m_XmlFileWriter.nl();
		m_XmlFileWriter.emit( "<Bin:BinData>" );
	}
	
	// --------------------------------------------------------------------------------

	/**
	 * Writes the OME-XML end Bin-Data element.
	 * 
	 * @exception IOException
	 *                Thrown if there is an I/O error writing to the XML file.
	 */
	private void _endFrame()
	throws IOException
	{
		m_XmlFileWriter.emit( "</Bin:BinData>" );
	}

	// --------------------------------------------------------------------------------

	/**
	 * Returns the version number of this class.
	 * 
	 * @return the version number
	 */
	@Override
	public int getVersion()
	{
		return VERSION;	
	}

	// --------------------------------------------------------------------------------

	// ================================================================================
	// STATIC
	// ================================================================================
	
	public static void registerFileFormat()
	{
		FileFormatManager manager = FileFormatManager.getSharedInstance();
		
		try
		{
			// The class name string must match this class, since the manager looks the format up
			// by that name.
			s_FileFormat = new FileFormat(
					"com.api.image.formats.OmeImage",
					FILE_FORMAT_NAME, ".ome",
					new String[] { ".ome" } );
			
			// Allow signed 16 bit and float data.
			s_FileFormat.setSigned16BitDataSupported( true );
			s_FileFormat.setFloatDataSupported( true );
			manager.registerFileFormat( s_FileFormat );
		}
		catch( Exception e )
		{
			Debug.warn( "Exception in registering OmeImage with FileFormatManager." );
		}
		catch( Error e )
		{
			Debug.warn( "Error in registering OmeImage with FileFormatManager." );
		}
	}
	
}
