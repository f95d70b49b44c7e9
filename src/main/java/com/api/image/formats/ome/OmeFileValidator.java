package com.api.image.formats.ome;

import com.api.image.formats.OmeImageConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * OmeFileValidator
 *
 *	Determines whether OME file valid. 
 *
 */
public class OmeFileValidator extends DefaultHandler 
{
	/**
	 * Class method startElement
	 * 
	 * Called from SAX parser. 
	 * Valid OME file must have, at the least, an OME element.
	 * 
	 * @param uri (unused, required interface method)
	 * @param localName (unused, required interface method)
	 * @param qName
	 * @param attributes (unused, required interface method)
	 * 
	 * 
	 * @exception
	 *	If valid OME element found, throws SAXException.
	 */
	public void 
	startElement(String uri, String localName, String qName, Attributes attributes) 
	throws SAXException 
	{
		// The check stops at the first element named OME, wherever it appears.
		if (qName.compareTo(OmeImageConstants.ATTR_OME)==0)
		{
			m_IsValid = true;
			// Throwing aborts the parse as soon as the root is found, so the rest of the file is
			// not read. Callers must check isValid() rather than treat this exception as failure.
			throw new SAXException("");
		}
	}
	
	/**
	 * Class method isValid
	 * 
	 * Returns true if valid OME found, false otherwise.
	 */
	public boolean isValid()
	{
		return m_IsValid;
	}
	
	//	True if valid OME root node found, false otherwise.
	private boolean m_IsValid = false;
}
