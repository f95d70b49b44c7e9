package com.api.framework.xml;

import com.api.image.exception.ErrorProcessingFileException;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX readers of XML files: a subclass overrides the DefaultHandler callbacks it
 * needs and calls setValidRootNode(true) when it meets the root element it expects. The parse
 * methods run the file, text or stream through a SAX parser with this reader as its handler.
 */
public class XmlFileReader extends DefaultHandler
{
	/**
	 * The parse methods never reset this, so a reader used again keeps the value from the last
	 * document.
	 */
	private boolean m_ValidRootNode = false;

	public void setValidRootNode(boolean valid)
	{
		m_ValidRootNode = valid;
	}

	/**
	 * Whether the parsed document had the root element the reader expects.
	 */
	public boolean isValidRootNode()
	{
		return m_ValidRootNode;
	}

	/**
	 * Parses the XML file at the path with this reader as handler.
	 */
	public void parseFile(String filePath) throws ErrorProcessingFileException
	{
		// Given as a file URI system id, so the parser opens the file itself.
		_parse(new InputSource(new File(filePath).toURI().toString()), filePath);
	}

	/**
	 * Parses XML text with this reader as handler.
	 */
	public void parseString(String xml) throws ErrorProcessingFileException
	{
		_parse(new InputSource(new StringReader(xml)), "XML text");
	}

	/**
	 * Parses the XML read from the stream with this reader as handler.
	 */
	public void parseStream(InputStream input) throws ErrorProcessingFileException
	{
		_parse(new InputSource(input), "XML stream");
	}

	/**
	 * Parses the XML file at the path with the given handler. Exceptions, including those the
	 * handler throws to stop early, reach the caller unchanged.
	 */
	public static void parseFile1(String filePath, DefaultHandler handler) throws Exception
	{
		newParser().parse(new File(filePath), handler);
	}

	/**
	 * A SAX parser that does not load external entities.
	 */
	static SAXParser newParser() throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// These three features keep the parser from reading files or URLs that a DOCTYPE names.
		// setFeature throws for a parser that does not recognise a feature, so every parse then
		// fails.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newSAXParser();
	}

	private void _parse(InputSource source, String what) throws ErrorProcessingFileException
	{
		try {
			// A new factory and parser on every call, with this reader receiving the callbacks.
			newParser().parse(source, this);
		} catch (Exception e) {
			// Only the message is kept; the exception type and cause are not passed on, and a null
			// message shows as "null".
			throw new ErrorProcessingFileException("Error parsing " + what + ": " + e.getMessage());
		}
	}
}
