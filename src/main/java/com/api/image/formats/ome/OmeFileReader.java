/*
 * Fills an OmeImage from OME XML as a SAX parser reports each opening element. startElement picks
 * a handler by the element's qualified name, and each handler walks that element's attributes,
 * using the qualified name when the local name is empty. A channel element adds a new
 * OmeChannelInfo to the image's channel vector, and a later component element edits the newest
 * entry, so components must come after their channel. Stack min/max and pixel-type handling act
 * only on channels already in the vector, so the element order in the file decides which values
 * stick.
 */
package com.api.image.formats.ome;

import com.api.framework.xml.XmlFileReader;
import com.api.image.FiveDImageConstants;
import com.api.image.formats.OmeImage;
import com.api.image.formats.OmeImageConstants;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *
 * OmeFileReader
 *
 *	Reads and assigns values to req. fields in OME file.
 *
 */
public class 
OmeFileReader
extends XmlFileReader
{
	/*
	 * Class constructor
	 *
	 * p_OmeImage: image receiving the values read
	 *
	 */
	public
	OmeFileReader(OmeImage p_OmeImage)
	{
		// Every handler writes into this shared image; the reader keeps no state of its own
		// besides it.
		m_OmeImage = p_OmeImage;
	}
	
	/*
	 * Class method - startElement
	 * 
	 * Dispatches OME xml elements to their attribute handlers.
	 *
	 */
	public void
	startElement(
		String namespaceURI,
		String localName,
		String p_qName,
		Attributes atts) throws SAXException
	{
 		// Only the qualified name is compared, so namespaceURI and localName play no part, and any
 		// element that matches no branch is ignored.
 		if (p_qName.equals(OmeImageConstants.ATTR_OME))
 		{
 			// OME root node found
 			setValidRootNode(true);
 		}
 		else if(p_qName.equals(OmeImageConstants.ATTR_IMAGE))
 		{
 			_setImageAttributes(atts);
 		}
   		else if (p_qName.equals(OmeImageConstants.ATTR_PIXELS))
   		{
   			_setPixelAttributes(atts);
   		}
    	else if (p_qName.equals(OmeImageConstants.ATTR_CHANNEL_INFO))
   		{
    		// The new channel is added to the vector before its attributes are read, so it is
    		// already in place for any component, min or max element that follows.
    		OmeChannelInfo channelInfo = new OmeChannelInfo();
    		m_OmeImage.getChannelInfoVector().add(channelInfo);
    		_setChannelInfoAttributes(atts, channelInfo);
   		}
    	else if (p_qName.equals(OmeImageConstants.ATTR_CHANNEL_COMPONENT))
   		{
    		// A component element must follow a channel element; if the vector is still empty,
    		// Vector.lastElement throws NoSuchElementException.
    		OmeChannelInfo channelInfo = 
    			m_OmeImage.getChannelInfoVector().lastElement();
    		_setChannelComponentAttributes(atts, channelInfo);
   		}
    	else if (p_qName.equals(OmeImageConstants.ATTR_STACK_MIN))
   		{
    		_setStackMin(atts);
   		}
    	else if (p_qName.equals(OmeImageConstants.ATTR_STACK_MAX))
   		{
    		_setStackMax(atts);
   		}
    	else if (p_qName.equals(OmeImageConstants.ATTR_BIN_BINDATA) || p_qName.equals(OmeImageConstants.ATTR_BINDATA))
   		{
    		_setBinDataAttributes(atts);
   		}
	}

	/*
	 * private method _setPixelAttributes
	 * 
	 * Assign values from attributes to members in OMEImage class.
	 *
	 * 	design notes
	 * 		When local names for xml attribute null, using qualified name instead
	 */
	private void
	_setPixelAttributes(Attributes p_Attr)
	{
		String localName = null;
		// The null check is part of the loop condition, so a null attribute list simply ends the
		// loop at once.
		for(int i=0;p_Attr!=null&&i<p_Attr.getLength();i++)
		{
			localName = p_Attr.getLocalName(i);
			// Parsers that are not namespace-aware can report an empty local name, so the
			// qualified name is used instead.
			if (localName.equals(""))
			{
				localName = p_Attr.getQName(i); 
			}
			if (localName.equals(OmeImageConstants.ATTR_DIMENSION_ORDER))
			{
				m_OmeImage.setOmeImageSequence(p_Attr.getValue(i));
			}
			else if (localName.equals(OmeImageConstants.ATTR_PIXEL_TYPE))		
			{
				m_OmeImage.setOmePixelType(p_Attr.getValue(i));
				
				// Reset channel default min/max to match the image data type
				Vector channelInfoVector = m_OmeImage.getChannelInfoVector();
				// Only channels already read are reset here: set5DImage puts min at 0 and max at
				// the data type's maximum, marks them as defaults, and overwrites any min or max
				// applied earlier by stack elements.
				for( int j=0; j < channelInfoVector.size(); j++)
				{
				    OmeChannelInfo channelInfo = (OmeChannelInfo) channelInfoVector.elementAt(j);
				    channelInfo.set5DImage(m_OmeImage);
				}
			}
			else if (localName.equals(OmeImageConstants.ATTR_SIZE_X))		
			{
				// Integer.parseInt throws NumberFormatException on a non-numeric size, and that
				// aborts the handler.
				m_OmeImage.setImageWidth(Integer.parseInt(p_Attr.getValue(i)));
			}
			else if (localName.equals(OmeImageConstants.ATTR_SIZE_Y))		
			{
				m_OmeImage.setImageHeight(Integer.parseInt(p_Attr.getValue(i)));
			}
			else if (localName.equals(OmeImageConstants.ATTR_SIZE_Z))		
			{
				m_OmeImage.setNumZSections(Integer.parseInt(p_Attr.getValue(i)));
			}
			else if (localName.equals(OmeImageConstants.ATTR_SIZE_T))		
			{
				m_OmeImage.setNumTimePoints(Integer.parseInt(p_Attr.getValue(i)));
			}
			else if (localName.equals(OmeImageConstants.ATTR_SIZE_C))		
			{
				m_OmeImage.setNumChannels(Integer.parseInt(p_Attr.getValue(i)));
			}
		}
	}

	/*
	 * private method _setBinDataAttributes
	 * 
	 * Assign compression type from attributes to members in OMEImage class.
	 *
	 */
	private void
	_setBinDataAttributes(Attributes p_Attr)
	{
		if (p_Attr==null) return;
		String localName = null;
		for(int i=0;i<p_Attr.getLength();i++)
		{
			localName = p_Attr.getLocalName(i);
			if (localName.equals(""))
			{
				localName = p_Attr.getQName(i); 
			}
			
			if (localName.equals(OmeImageConstants.ATTR_COMPRESSION))		
			{
				String compression = p_Attr.getValue(i);
				// The match ignores case, and any other string is recorded as unknown; if the
				// attribute appears more than once, the last one wins.
				if (compression.equalsIgnoreCase(OmeImageConstants.PIXEL_COMPRESSION_BZIP2_STR))
				{
					m_OmeImage.setPixelCompression(OmeImageConstants.PIXEL_COMPRESSION_BZIP2);
				}
				else if (compression.equalsIgnoreCase(OmeImageConstants.PIXEL_COMPRESSION_NONE_STR))
				{
					m_OmeImage.setPixelCompression(OmeImageConstants.PIXEL_COMPRESSION_NONE);
				}
				else if (compression.equalsIgnoreCase(OmeImageConstants.PIXEL_COMPRESSION_ZLIB_STR))
				{
					m_OmeImage.setPixelCompression(OmeImageConstants.PIXEL_COMPRESSION_ZLIB);
				}
				else
				{
					// unknown compression
					m_OmeImage.setPixelCompression(OmeImageConstants.PIXEL_COMPRESSION_UNKNOWN);
				}
			}
		}
	}

	/*
	 * 	private method _setChannelComponentAttributes
	 *
	 */
	private void
	_setChannelComponentAttributes(Attributes p_Attr, OmeChannelInfo p_Info)
	{
		if (p_Attr==null) return;
		String localName = null;
		for(int i=0;i<p_Attr.getLength();i++)
		{
			localName = p_Attr.getLocalName(i);
			if ( localName.equals(""))
			{
				localName = p_Attr.getQName(i); 
			}
			
			if ( localName.equals(OmeImageConstants.ATTR_INDEX))	
			{
				// This sets the channel's m_Index on the channel most recently added in
				// startElement.
				p_Info.m_Index = Integer.parseInt(p_Attr.getValue(i));
			}
		}
	}

	/*
	 * 	private method _setStackMin
	 * 
	 * Assigns the channel display minimum from attributes.
	 *
	 */
	private void
	_setStackMin(Attributes p_Attr)
	{
		if (p_Attr==null) return;
		String localName = null;
		// A value of -1 means no channel has been seen yet, so a minimum is applied only when the
		// channel attribute comes before it in the list; for example Channel="2" Minimum="10"
		// calls setChannelMin(10.0) on channel 2, but with the two reversed the minimum is
		// skipped.
		int channel = -1;
		for(int i=0;i<p_Attr.getLength();i++)
		{
			localName = p_Attr.getLocalName(i);
			if ( localName.equals(""))
			{
				localName = p_Attr.getQName(i); 
			}
			
			if ( localName.equals(OmeImageConstants.ATTR_CHANNEL))	
			{
				channel = Integer.parseInt(p_Attr.getValue(i));
			}
			else if ( localName.equals(OmeImageConstants.ATTR_MINIMUM) && channel != -1)
			{
				OmeChannelInfo chInfo = m_OmeImage.getChannelInfoObject(channel);
				// A null result means no channel has that number, and the value is dropped.
				if (chInfo != null)
				{
					chInfo.setChannelMin(Float.parseFloat(p_Attr.getValue(i)));
				}
			}
		}
	}

	/*
	 * 	private method _setStackMax
	 * 
	 * Assigns the channel display maximum from attributes.
	 *
	 */
	private void
	_setStackMax(Attributes p_Attr)
	{
		if (p_Attr==null) return;
		String localName = null;
		// This follows the same attribute-order rule as _setStackMin: the channel number must come
		// before the maximum.
		int channel = -1;
		for(int i=0;i<p_Attr.getLength();i++)
		{
			localName = p_Attr.getLocalName(i);
			if ( localName.equals(""))
			{
				localName = p_Attr.getQName(i); 
			}
			
			if ( localName.equals(OmeImageConstants.ATTR_CHANNEL))	
			{
				channel = Integer.parseInt(p_Attr.getValue(i));
			}
			else if ( localName.equals(OmeImageConstants.ATTR_MAXIMUM) && channel != -1)
			{
				OmeChannelInfo chInfo = m_OmeImage.getChannelInfoObject(channel);
				if (chInfo != null)
				{
					// setChannelMax also clears the channel's default flag, so
					// isUsingDefaultMinMax returns false after this call.
					chInfo.setChannelMax(Float.parseFloat(p_Attr.getValue(i)));
				}		
			}
		}
	}

	/*
	 * private method _setChannelInfoAttributes
	 * 	
	 * Assign values from attributes to members in OmeChannelInfo class.
	 *
	 * design notes
	 * 		When local names for xml attribute null, using qualified name instead
	 */
	private void
	_setChannelInfoAttributes(Attributes p_Attr, OmeChannelInfo p_Info)
	{
		if (p_Attr==null) return;
		String localName = null;
		for(int i=0;i<p_Attr.getLength();i++)
		{
			localName = p_Attr.getLocalName(i);
			if (localName.equals(""))
			{
				localName = p_Attr.getQName(i); 
			}
			// A compareTo result of zero means the two strings are equal.
			if (localName.compareTo(OmeImageConstants.ATTR_EX_WAVE)==0)		
			{
				p_Info.m_ExWave = p_Attr.getValue(i);
			}
			else if (localName.compareTo(OmeImageConstants.ATTR_NAME)==0)		
			{
				p_Info.m_Name = p_Attr.getValue(i);
			}
			else if (localName.compareTo(OmeImageConstants.ATTR_PHOTOMETRIC_INTERP)==0)		
			{
				// The raw string is kept here, and OmeChannelInfo.getPhotoInterp turns it into a
				// numeric code later.
				p_Info.m_PhotoInterp = p_Attr.getValue(i);
			}
		}
	}

	/*
	 * 	private method _setImageAttributes
	 * 
	 * Assigns the pixel sizes (x, y, z) from attributes.
	 *
	 */
	private void
	_setImageAttributes(Attributes p_Attr)
	{
		// A null attribute list leaves the pixel sizes unchanged.
		if (p_Attr==null) return;
		String localName = null;
		for(int i = 0; i < p_Attr.getLength(); i++)
		{
			localName = p_Attr.getLocalName(i);
			if ( localName.equals(""))
			{
				localName = p_Attr.getQName(i); 
			}
			
			if ( localName.equals(OmeImageConstants.ATTR_PIXELSIZE_X))	
			{
				// Float.parseFloat throws NumberFormatException on a malformed size, and any pixel
				// sizes that came earlier in the list have already been applied.
				m_OmeImage.setPixelDimension_um(
					FiveDImageConstants.IF_REF_X,Float.parseFloat(p_Attr.getValue(i)));
			}
			else if ( localName.equals(OmeImageConstants.ATTR_PIXELSIZE_Y))	
			{
				m_OmeImage.setPixelDimension_um(
					FiveDImageConstants.IF_REF_Y,Float.parseFloat(p_Attr.getValue(i)));
			}
			else if ( localName.equals(OmeImageConstants.ATTR_PIXELSIZE_Z))	
			{
				m_OmeImage.setPixelDimension_um(
					FiveDImageConstants.IF_REF_Z,Float.parseFloat(p_Attr.getValue(i)));
			}
		}
	}

	//	image receiving the values read
	private OmeImage m_OmeImage;
}
