package com.api.applications.boxer.data.xml;

import org.xml.sax.SAXException;

/**
 * Thrown by AcquisitionProtocolSAXContentHandler at the end of the protocol's root element to stop
 * the parse there; readers catch it as the normal end of reading.
 */
public class EndOfProtocolException extends SAXException
{
	private static final long serialVersionUID = 1L;

	public EndOfProtocolException()
	{
		// Every instance carries the same message, because each one marks the same normal end of
		// the parse.
		super("End of protocol");
	}
}
