package com.api.framework.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * An XML document (such as the one a plugin describes its image with) whose text toString
 * gives, ready to be parsed again.
 */
public class XmlDocument
{
	private Document m_Document;

	public XmlDocument(Document document)
	{
		m_Document = document;
	}

	/**
	 * The document as XML text; empty when it cannot be written.
	 */
	@Override
	public String toString()
	{
		try {
			// A new transformer on every call, since a Transformer instance must not be shared
			// between threads.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Indenting adds whitespace text between elements, which a parser of the result sees
			// as text nodes.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(m_Document), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// Any failure gives an empty string instead of an exception, so a caller that parses
			// the result must expect "".
			return "";
		}
	}
}
