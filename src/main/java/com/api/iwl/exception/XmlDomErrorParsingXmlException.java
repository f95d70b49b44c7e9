/*
 * Checked exception carrying an optional message, passed straight to Exception.
 */
package com.api.iwl.exception;

public class XmlDomErrorParsingXmlException extends Exception
{
public XmlDomErrorParsingXmlException()
	{
	}

public XmlDomErrorParsingXmlException(String sMessage)
	{
	super(sMessage);
	}
}
