package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.framework.util.Base64;
import com.api.framework.util.Debug;
import com.api.image.FiveDImageConstants;
import com.api.image.analysis.MinMaxMean;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.OmeImage;
import com.api.image.formats.OmeImageConstants;
import com.api.image.formats.ome.OmeChannelInfo;
import com.api.image.formats.ome.OmeFileReader;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * Decoder for OME images.
 * 
 * - Pixel data is read from the BinData elements of the file.
 * - *.ome files may be read-only; open as read-only
 */
public class OmeDecoder extends ImageDecoder
{
	// Data Members.
	private static String m_BinDataStr = "inData";
	private final OmeImage m_OmeImage;

	public OmeDecoder(OmeImage omeImage, URI imageUri)
	{
		super(imageUri);
		m_OmeImage = omeImage;
	}
	
	public OmeDecoder(OmeImage omeImage, String filePath)
	{
		super(filePath);
		m_OmeImage = omeImage;
	}
	
	/** #overrides ImageDecoder#closeDecoder() */
	@Override
	public void closeDecoder()
	{
		// Releases the random-access reader opened in readMetaData.
		deleteFileReader();
	}

	/** #overrides ImageDecoder#readMetaData(URI) */
	@Override public boolean readMetaData(URI imageUri) throws ErrorProcessingFileException, FileNotFoundException,
																FailedToAllocateMemoryException, InvalidFileFormatException, 
																InvalidRequestForDecoderTypeException, IOException, 
																UnsupportedDecoderTypeException, UnsupportedFileFormatException
	{
		boolean result = true;
		
		String filePath = null;
		// Opened before the path is resolved. The header scan itself opens its own readers on the
		// resolved path.
		openFileForRandomReadAccess(imageUri, m_OmeImage);
		filePath = LocationUtility.getLocationCorrectedUriPath(imageUri);
	    m_OmeImage.setDisplayedImagePath(filePath);
	    m_OmeImage.setFullFilename(filePath);
	    m_OmeImage.setReferenceName(filePath);
		
	    // read the header information
	    _readHeader(filePath); 
		
		return result;		
	}
	

	// readHeader() - This function reads the metadata of the file and locates the
	//                data for the frames.
	//           - Not all compressed formats are supported. Throws if format is not supported.
	private void _readHeader(String filePath) throws ErrorProcessingFileException, InvalidFileFormatException,
														UnsupportedFileFormatException
	{
	    // read the information from the file
		try
		{
		    // Any failure while parsing, of any exception type, is reported as an invalid file
		    // format.
		    _readMetadata(filePath);
		} 
		catch (Exception e)
		{
			throw new InvalidFileFormatException();
		}
		
	    // error checking on image size, num channels
	    if ((m_OmeImage.getImageWidth() < 1) ||
	    	(m_OmeImage.getImageHeight() < 1) ||
			(m_OmeImage.getChannelInfoVector().size() == 0))
	    {
	       	throw new InvalidFileFormatException(); // missing information
	    }
	    
	    // check if unsupported compression was used
	    if (m_OmeImage.getPixelCompression() == OmeImageConstants.PIXEL_COMPRESSION_UNKNOWN)
	    {
	    	throw new UnsupportedFileFormatException();
	    }
	    
	    // Find the Frames for the image - This will search for and store where each frame starts and its length
	    _findFrameAttributes(filePath);
	    
	    // Set attributes
	    _set5DAttributes();
	}


	// _readMetadata() -  This function reads all Metadata, including the channel, time, and image size info
	private void _readMetadata(String filePath) throws ErrorProcessingFileException
	{
		OmeFileReader omeFileReader = new OmeFileReader(m_OmeImage);
		omeFileReader.parseFile(filePath);
		omeFileReader = null;
	}
	

	/**
	 * Scans the file as text for tags starting "<B" and records, per BinData element, where its
	 * data starts and how many data characters it holds. Offsets are counted in characters read
	 * through the reader; the file is read as ISO-8859-1 so each character is one byte, matching
	 * the byte skip in readPixelData.
	 */
	private void _findFrameAttributes(String filePath) throws ErrorProcessingFileException
	{
		boolean endOfFile = false;
		boolean foundSpecialBinDataTag = false;
		boolean foundTagFilledWithData = false;
		char[] buf = new char[10];
		int byteFromFile = 0;
		int count = 0;
		int n;
		long offset = 0L; // characters read so far
		
		BufferedReader br = null;
		// Cleared first so a re-scan never appends to offsets and sizes from an earlier one.
		m_OmeImage.getFrameSizeVector().clear();
		m_OmeImage.getFrameOffsetVector().clear();
		
		try 
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "ISO-8859-1"));

		    // scan the file until end of file
		    while ((byteFromFile = br.read()) != -1)
		    {
		        offset ++;
		        if (byteFromFile == (int) '<')
		        {
		            byteFromFile = br.read();
		            offset ++;
		            
		            // Verify we have a '<B'
		            if (byteFromFile == (int) 'B')
		            {
		            	// get next 10 characters to see what we have
		                n = br.read(buf, 0, 10);
		                if (n != -1)
		                {
		                	offset += 10;
		                
		                	// now determine if we have a standard BinData tag
		                	String str = new String(buf);
		                	foundSpecialBinDataTag = false;
		                	// The range stops at i=4 because substring(4,10) is the last
		                	// 6-character window inside the 10-character buffer.
		                	for (int i=0; i<=4; ++i)
		                	{
		                		if (m_BinDataStr.equals(str.substring(i,i+6)) == true)
		                		{
		                			foundSpecialBinDataTag = true; // found
		                			break; // skip rest
		                		}
		                	}
		                	if (foundSpecialBinDataTag == true)
		                	{
		                		// find the '>' closing the BinData tag
		                		while (true)
		                		{
		                			byteFromFile = br.read();
		                			offset ++;
		                			if (byteFromFile == (int) '>')
		                			{
		                				break;
		                			}
		                			if (byteFromFile == -1)
		                			{
		                				Debug.warn(this,"_findFrameAttributes() - Found unexpected end of file in BinData");
		                				endOfFile = true;
		                				break;
		                			}
		                		}
		                		
		                		if (endOfFile == false)
		                		{
		                			// The offset is taken just after the closing '>', so it points
		                			// at the first character after the tag, even if that is
		                			// whitespace.
		                			m_OmeImage.getFrameOffsetVector().add(new Long(offset));
		                			count = 0;
		                			foundTagFilledWithData = false; // for now, set to false
		                		}
		                		
		                		// count the data characters up to the next '<', skipping leading whitespace
		                		while (endOfFile == false)
		                		{
		                			byteFromFile = br.read();
		                			offset ++;
		                			// Leading spaces, '>' and newlines before the first data
		                			// character are not counted in the size, but they stay inside
		                			// the recorded offset range.
		                			if (foundTagFilledWithData == false)
		                			{
		                				if ((byteFromFile == (int) ' ') || // Do not count empty bytes
		                					(byteFromFile == (int) '>') ||
		                					(byteFromFile == (int) '\n'))
		                				{
		                					continue; // skip
		                				}
		                				foundTagFilledWithData = true;
		                			}
		                			if (byteFromFile == (int) '<')
		                			{
		                				// The size is the number of characters from the first
		                				// counted one up to, but not including, the next '<'. It
		                				// becomes the frame size passed to the BZip2 and ZLib
		                				// decoders.
		                				m_OmeImage.getFrameSizeVector().add(new Integer(count));
		                				break;
		                			}
		                			if (byteFromFile == -1)
		                			{
		                				Debug.warn(this,"_findFrameAttributes() - Found unexpected end of file in BinData");
		                				endOfFile = true;
		                				continue;
		                			}
		                			count ++;
		                		}
		                		if (endOfFile == true)
		                		{
		                			// A truncated BinData discards every frame found so far, so
		                			// the empty-vector check below then fails the whole file.
		                			m_OmeImage.getFrameOffsetVector().clear(); // clear data
		                			m_OmeImage.getFrameSizeVector().clear();
		                			break; // we are done
		                		}
		                	}
		                }
		            }
		            else if (byteFromFile == -1)
		            {
		            	break;
		            }
		        }
		    }
		}
		catch (Exception e)
		{
			Debug.warn(this,"_findFrameAttributes() - Exception",e);
		}
		finally
		{
			if (br != null)
			{
				try { br.close(); } catch (Exception e) {}
			}
		}
		// No frames found, whether because of a read exception or no BinData at all, is reported
		// as an error rather than as an image with no data.
		if (m_OmeImage.getFrameOffsetVector().size() == 0)
		{
			throw new ErrorProcessingFileException();
		}
	}
	
	/** Sets the photometric interpretation and the per-channel colors, labels and min/max values. */
	private void _set5DAttributes()
	{	
	    int numChannels = m_OmeImage.getNumChannels();
	    int numFrames = m_OmeImage.getNumZSections();
	    int numSections = m_OmeImage.getNumTimePoints();
	    // The photometric interpretation comes from the first channel only, so the channel vector
	    // must not be empty. _readHeader checks this before calling here.
	    OmeChannelInfo omeChannelInfo = m_OmeImage.getChannelInfoVector().elementAt(0);

	    // Photo Interpretation
		 {
		     if (omeChannelInfo.getPhotoInterp() == OmeImageConstants.PHOTOINTERP_MONO)
		     {
		         m_OmeImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
		     }
		     else if (omeChannelInfo.getPhotoInterp() == OmeImageConstants.PHOTOINTERP_RGB)
		     {
		         m_OmeImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);
		     }
		     else
		     {
		         m_OmeImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_UNKNOWN);
		     }
	    }
		// Compute default Min & Max values if needed and ... 
	    // Set channel min and max values if not defined.
		MinMaxMean computeMinMax = new MinMaxMean(numChannels,numFrames,numSections);
	    for (int idx = 0; idx < m_OmeImage.getChannelInfoVector().size(); ++idx)
	    {
	    	omeChannelInfo = m_OmeImage.getChannelInfoVector().elementAt(idx);
	        int channel = omeChannelInfo.m_Index;
			if (omeChannelInfo.m_ExWave != null)
			{
			    String wavelength = omeChannelInfo.m_ExWave;
			    int wavelengthVal = 0;
				try {
					// A wavelength that is not an integer, such as "488.0", falls back to 0 for
					// the color lookup. The raw string is still used as the label when no name is
					// given.
					wavelengthVal = Integer.parseInt(wavelength);
				} catch (Exception e1) {
					wavelengthVal = 0;
				} 
			    Color defaultColor = m_OmeImage.getPrimaryColorFromWavelength(wavelengthVal);
			    m_OmeImage.setDefaultChannelColor(channel,defaultColor);
			    m_OmeImage.setAssignedChannelColor(channel,defaultColor);
			    if (omeChannelInfo.m_Name != null)
			    {
			       m_OmeImage.setChannelLabel(channel, omeChannelInfo.m_Name);
			    }
			    else
			    {
			       m_OmeImage.setChannelLabel(channel, wavelength);
			    }
			}
			else if (omeChannelInfo.m_Name != null)
			{
			    m_OmeImage.setChannelLabel(channel, omeChannelInfo.m_Name);
			}
			// Every channel in the file is enabled, including ones with neither a wavelength nor a
			// name.
			m_OmeImage.setChannelEnabled(channel,true);
			
			// Min and max are computed only for autoscaled images whose channel has no min/max of
			// its own. If the computation fails, the channel keeps its stored values.
			if (m_OmeImage.isAutoScale() && (omeChannelInfo.isUsingDefaultMinMax()) )
			{
				try 
				{
					computeMinMax.computeMinMaxMeanValues(m_OmeImage, channel);
					// store the computed values in the channel info
					omeChannelInfo.setChannelMin(computeMinMax.getChannelMin(channel));
					omeChannelInfo.setChannelMax(computeMinMax.getChannelMax(channel));
				} 
				catch (Exception e) {}
			}
			m_OmeImage.setFileChannelMinValue(channel, omeChannelInfo.getChannelMin());
			m_OmeImage.setFileChannelMaxValue(channel, omeChannelInfo.getChannelMax());
	    }
	    // Set starting frame and z section
	    m_OmeImage.setCurrentZTSection(m_OmeImage.getNumZSections() / 2,0);
	}

	
	/** #overrides ImageDecoder#readPixelData(URI, int, int, int, int, int, byte[]) */
	@Override
	public boolean readPixelData(URI imageUri, int channel, int zSection, int tSection, int width, int height,
			byte[] pixelData) throws IOException
	{
		// Stays false for any compression code other than 0, 1 or 2. In that case pixelData is
		// left untouched.
		boolean delegate = false;
	   	// A new stream is opened for every frame read, so no file position is shared between
	   	// calls.
	   	BufferedInputStream input = new BufferedInputStream(new FileInputStream(m_OmeImage.getFullFilename()));

	   	// Find frame number
	   	int frameNum = m_OmeImage.getFrameIndex(channel, zSection, tSection);
	    // frameNum indexes the offset and size vectors filled by _findFrameAttributes, so those
	    // vectors must follow the same frame order that getFrameIndex uses.
	    long offsetBytes = m_OmeImage.getFrameOffsetVector().elementAt(frameNum).longValue();
	    int sizeBytes = m_OmeImage.getFrameSizeVector().elementAt(frameNum).intValue();
	    input.skip(offsetBytes);
		if (m_OmeImage.getPixelCompression() == OmeImageConstants.PIXEL_COMPRESSION_NONE) // Base64
		{
			Base64.decode(input,pixelData,width,height,m_OmeImage.getXYLineSizeBytes(),false);
			delegate = true;
		}
		else if (m_OmeImage.getPixelCompression() == OmeImageConstants.PIXEL_COMPRESSION_BZIP2) // Base64 + BZip2
		{
			// BZip2 and ZLib take the counted data size. Plain Base64 is decoded from width,
			// height and line size alone.
			Base64.decodeBzip2(input,pixelData,width,height,m_OmeImage.getXYLineSizeBytes(),false,sizeBytes);
			delegate = true;
		}
		else if (m_OmeImage.getPixelCompression() == OmeImageConstants.PIXEL_COMPRESSION_ZLIB) // Base64 + ZLib
		{
			Base64.decodeZLib(input,pixelData,width,height,m_OmeImage.getXYLineSizeBytes(),false,sizeBytes);
			delegate = true;
		}
		// Close input stream
		if (input != null)
		{
			// The stream is closed only when decoding returns normally. If a decode call throws,
			// this line is not reached.
			try { input.close(); } catch (Exception e) {}
		}
		return delegate;
	}
	
}
