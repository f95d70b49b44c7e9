package com.api.image.formats;

import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.PNGDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.formats.png.IDAT;
import com.api.image.formats.png.IHDR;
import com.api.image.formats.png.PNGChunk;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * PNGImage is a class representing A PNG image file.
 * 
 * <p>Title: com.api.image.formats.PNGImage</p>
 * 
 * <p>Description: An internal representation of a 5DImages.</p>
 */
public class PNGImage extends FiveDImage implements PNGImageConstants, IFiveDImageDecoder
{
	/** The file format of a PNGImage. */
	public static FileFormat s_FileFormat = null;
	
	/** The primary version of the PNGImage class. */
	private static final int VERSION                = 1;

	/** The chunks of the PNGImage class. */
	private final Vector<PNGChunk> m_Chunks = new Vector<PNGChunk>();
	
	/** The header chunk. */
	private IHDR m_HdrChunk = null;
	
	/** The data chunks. */
	private final Vector<IDAT>	m_DataChunks	= new Vector<IDAT>();

	/**
	 * This method registers the PNGImage file format with the FileFormatManager singleton. 
	 */
	public static void registerFileFormat()
	{
		// Register this file format with the FileFormatManager.
		FileFormatManager fileFormatManager = FileFormatManager.getSharedInstance();

		// Registration errors, including Errors such as a missing class, are only logged, so that
		// one format failing does not stop start-up; s_FileFormat may then stay null.
		try
		{
			// Create the PNG file format and register it.
			s_FileFormat = new FileFormat("com.api.image.formats.PNGImage", FILE_FORMAT_NAME,
				".png",
				new String[]{ ".png" });
			
			// Set other flags for the file format.
			s_FileFormat.setDataFormat(false);
			// The format is registered as a picture format that cannot be written, which is
			// consistent with save5DImage always throwing.
			s_FileFormat.setPictureFormat(true);
			s_FileFormat.setWriteable(false);
			
			// Now register the new file format.
			fileFormatManager.registerFileFormat(s_FileFormat);
		}
		catch(Exception e)
		{
			Debug.warn("Exception in registering PNGImage with FileFormatManager.");
		}
		catch(Error e)
		{
			Debug.warn("Error in registering PNGImage with FileFormatManager.");
		}
	}
	
	/**
	 * This is the constructor of the PNGImage class. 
	 */
    public PNGImage() throws FileNotFoundException, IOException, UnsupportedFileFormatException,
                             	InvalidFileFormatException, ErrorProcessingFileException,
                             	FailedToAllocateMemoryException
    {
    }

	/**
	 * This is the constructor of the PNGImage class. 
	 */
    public PNGImage(int imageIndex) throws FailedToAllocateMemoryException
    {
    	// The index is passed on to FiveDImage and may throw if allocation fails.
    	super(imageIndex);
    }

	/**
	 * This initializes the decoder to be used to parse the PNG file.
	 * @param decoderType The type of the decoder to be initialized.
	 * @param parameter The parameter to be passed to the decoder.
	 * @throws UnsupportedDecoderTypeException
	 */
	public void initializeDecoder(IDecoder.DECODER_TYPE decoderType, Object parameter)
		throws UnsupportedDecoderTypeException
	{
		// Each decoder type accepts only certain parameter classes, and any other class, including
		// null, throws rather than leaving m_Decoder unset.
		switch(decoderType)
		{
		case URI_DECODER:
			// A String is taken as a path or URI text, and java.net.URI is also accepted.
			if(parameter instanceof String)
				m_Decoder = new PNGDecoder(this, (String) parameter);
			else if(parameter instanceof URI)
				m_Decoder = new PNGDecoder(this, (URI) parameter);
			else
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to URI_DECODER");
			break;
		case MEMORY_DECODER:
			if(parameter instanceof byte[])
				m_Decoder = new PNGDecoder(this, (byte[]) parameter);
			else
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to MEMORY_DECODER");
			break;
		case STREAM_DECODER:
			if(parameter instanceof InputStream)
				m_Decoder = new PNGDecoder(this, (InputStream) parameter);
			else
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to STREAM_DECODER");
			break;
		case SEGMENTED_STREAM_DECODER:
			if(parameter instanceof SegmentedStream)
				m_Decoder = new PNGDecoder(this, (SegmentedStream) parameter);
			else
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to SEGMENTED_STREAM_DECODER");
			break;
		default:
			// A null decoderType is handled here with its own message.
			if(decoderType != null)
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unsupported decoder type:" + decoderType);
			else
				throw new UnsupportedDecoderTypeException("initializeDecoder() - decoder type cannot be null");
		}
	}

	/**
	 * This checks whether or not the specified decoder type is supported.
	 * @param decoderType The decoder type specified.
	 */
	public boolean isDecoderSupported(IDecoder.DECODER_TYPE decoderType)
	{
		boolean bSupported = true;

		// This must agree with initializeDecoder, which accepts SEGMENTED_STREAM_DECODER even
		// though it is reported as unsupported here.
		if(decoderType == IDecoder.DECODER_TYPE.SEGMENTED_STREAM_DECODER)
			bSupported = false;

		return(bSupported);
	}

	/**
	 * This method gets the chunks vector of the PNGImage.
	 * @return the chunks vector of the PNGImage.
	 */
	public Vector<PNGChunk> getChunksVector()
	{
		// The live Vector is returned, not a copy, so the decoder fills it directly and callers
		// see every change.
		return(m_Chunks);
	}

	/**
	 * This method gets the data chunks vector of the PNGImage.
	 * @return the data chunks vector of the PNGImage.
	 */
	public Vector<IDAT> getDataChunksVector()
	{
		return(m_DataChunks);
	}

	/**
	 * This method sets the IHDR chunk.
	 * @param hdrChunk The IHDR chunk.
	 */
	public void setHeaderChunk(IHDR hdrChunk)
	{
		m_HdrChunk = hdrChunk;
	}
	
	/**
	 * This method gets the IHDR chunk.
	 * @return the IHDR chunk.
	 */
	public IHDR getHeaderChunk()
	{
		return(m_HdrChunk);
	}
	
	/**
	 * This method finds the first PNGChunk having the given specified data type.
	 * @param type The specified PNGChunk data type.
	 * @return a PNGChunk having the specified data type.
	 */
	public synchronized PNGChunk findFirstChunk(int type)
	{
		// This returns null when no chunk of the type is present. The type is the four ASCII bytes
		// packed big-endian, as in PNG_CHUNK_IHDR, and it is found by a linear scan in insertion
		// order.
		PNGChunk pngChunk = null;
		PNGChunk chunk = null;
		
		for(int iCurrentChunk = 0, iChunkCount = m_Chunks.size(); iCurrentChunk < iChunkCount; iCurrentChunk++)
		{         
			pngChunk = m_Chunks.elementAt(iCurrentChunk);
			
			if(pngChunk.getType() == type)
			{
				chunk = pngChunk;
				break;
			}
		}
		
		return(chunk);
	}

	/**
	 * This method gets the file format of the PNG image.
	 * @return the file format of the PNG image.
	 */
	public FileFormat getFileFormat()
	{
		return(s_FileFormat);
	}
	
	/**
	 * This method gets the version of the PNG image.
	 * @return the version of the PNG image.
	 */
	public int getVersion()
	{
		return(VERSION);
	}
	
	/**
	 * This method gets the string representation of an integer.
	 * @return the string representation of an integer.
	 */
	public String getIntAsString(int intValue)
	{
        // This unpacks the big-endian chunk type into four chars. For example, 0x49484452 gives
        // the chars 0x49, 0x48, 0x44, 0x52, which spell "IHDR".
        StringBuffer tag	= new StringBuffer();

		tag.append((char)((intValue >> 24) & 0xFF));
		tag.append((char)((intValue >> 16) & 0xFF));
		tag.append((char)((intValue >> 8) & 0xFF));
		tag.append((char)(intValue & 0xFF));
       
        return(tag.toString());
	}
	
	/**
	 * This method gets the information of the image.
	 * @param imageNode The information of the image.
	 */
	public void retrieveImageInfo(DefaultMutableTreeNode imageNode)
	{
		// Create a top level node for the PNG file.
		DefaultMutableTreeNode pngNode = new DefaultMutableTreeNode("PNG Properties");
		pngNode.setAllowsChildren(true);
		imageNode.add(pngNode);

		// Get the chunks of the PNG file.
		Vector chunksVector = getChunksVector();
		int chunksCount     = chunksVector.size();

		// Add a node with the number of chunks.
		pngNode.add(new DefaultMutableTreeNode("Num Chunks: " + chunksCount));

		// Create the objects node.
		DefaultMutableTreeNode objectsNode = new DefaultMutableTreeNode("Chunks");
		objectsNode.setAllowsChildren(true);
		pngNode.add(objectsNode);

		// Get the chunks of the image.
		for(int iCurrentChunk = 0; iCurrentChunk < chunksCount; iCurrentChunk++)
		{
			// The raw Vector is cast per element; only PNGChunk objects may be stored here.
			PNGChunk chunk  = (PNGChunk) chunksVector.elementAt(iCurrentChunk);
			
			chunk.addChunkInfo(objectsNode);
		}		
	}
	
	/**
	 * This method checks whether this PNG Image file is valid ornot.
	 * @param fileSpec The path and name of the file to be checked.
	 * @return true, if the PNG image file is valid; otherwise false.
	 */
	public boolean isValidImage(String fileSpec)
	{
		boolean bValidImageFormat    = false;
		RandomAccessFile randomFile  = null;
		
		try
		{
			// The file is opened read-only, and only the first 8 bytes are examined.
			randomFile = new RandomAccessFile(fileSpec,"r");
			
			if(randomFile != null)
			{
			      byte[] headerData  = new byte[PNG_HEADER_SIZE];

			      // A file shorter than PNG_HEADER_SIZE throws EOFException, which the catch
			      // treats as not valid.
			      randomFile.readFully(headerData, 0, PNG_HEADER_SIZE);
			      
			      // This compares the bytes against the fixed 8-byte PNG signature: 0x89 'P' 'N'
			      // 'G' CR LF 0x1A LF. The first byte is 0x89, which reads as -119 from a signed
			      // Java byte.
			      if((headerData[0] == -119) && (headerData[1] == 80) && (headerData[2] == 78) && (headerData[3] == 71) &&
			         (headerData[4] ==  13) && (headerData[5] == 10) && (headerData[6] == 26) && (headerData[7] == 10))
				      bValidImageFormat = true;
			      
					// Close the file.
					randomFile.close();
			}
		}
		catch(Exception ex)
		{
			// Any failure, including a missing file, yields false, and the file is closed on that
			// path too.
			try 
			{
				if(randomFile != null)
					randomFile.close();
			} 
			catch (Exception ex1)
			{ }
		}
		
		return(bValidImageFormat);
	}
	
	/**
	 * This saves the 5D image as PNGImage.
	 * @param p_DataProcessor The data processor for the data to be saved.
	 * @param p_RoiBox The ROI to be saved.
	 * @param p_strOutFile The file to be saved to.
	 * @param p_FileAttributes The image file attributes related to the image file to be saved.
	 * @throws FailedToAllocateMemoryException
	 * @throws ErrorProcessingFileException
	 * @throws UnableToCreateFileException
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public void save5DImage(FiveDImageDataProcessor p_DataProcessor, RoiBox p_RoiBox,
			String p_strOutFile, IGenericFileAttributes p_FileAttributes)
				throws FailedToAllocateMemoryException, ErrorProcessingFileException,
					UnableToCreateFileException, FileNotFoundException, IOException
	{
		// Writing is never supported, which matches setWriteable(false).
		throw(new UnableToCreateFileException("Saving this file format is not supported"));
	}
}
