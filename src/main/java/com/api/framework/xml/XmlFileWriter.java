package com.api.framework.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes an XML document piece by piece: startDocument writes the declaration and opens the
 * root element, emit writes markup or text as given, emitAttribute writes one escaped
 * attribute, nl starts a new line indented to the current level, and endDocument closes the
 * root element and flushes. The output goes to a stream (UTF-8) or to a StringBuffer; a failed
 * write to the stream throws UncheckedIOException.
 */
public class XmlFileWriter
{
	/** The declaration readers of the written descriptions look for. */
	public static final String XML_DECLARATION = "<?xml version='1.0' encoding='UTF-8'?>";

	/**
	 * Two spaces per indent level.
	 */
	private static final String INDENT = "  ";

	private OutputStream m_Out;
	private StringBuffer m_Buffer;
	private int m_IndentLevel;
	private String m_RootName;

	public XmlFileWriter(OutputStream out)
	{
		m_Out = out;
	}

	public XmlFileWriter(StringBuffer buffer)
	{
		m_Buffer = buffer;
	}

	/**
	 * Writes the XML declaration and the start tag of the root element, with the namespace as
	 * its default namespace when one is given.
	 */
	public void startDocument(String rootName, String namespace)
	{
		m_RootName = rootName;
		m_IndentLevel = 0;
		// The declaration has to be the first thing in the output, before any newline.
		emit(XML_DECLARATION);
		nl();
		emit("<" + rootName);
		// Null leaves out the xmlns attribute, while an empty string still writes xmlns="".
		if (namespace != null) {
			emitAttribute("xmlns", namespace);
		}
		emit(">");
	}

	/**
	 * Closes the root element on a line of its own and flushes the output.
	 */
	public void endDocument()
	{
		// The closing root tag always starts in column 0, whatever level the increments and
		// decrements have left.
		m_IndentLevel = 0;
		nl();
		// Uses the root name that startDocument stored, so startDocument must come first.
		emit("</" + m_RootName + ">");
		nl();
		if (m_Out != null) {
			try {
				m_Out.flush();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Writes the text as it is. Text for a stream goes to it at once, unbuffered, so other
	 * writers of the same stream can interleave their output with it.
	 */
	public void emit(String text)
	{
		if (m_Out != null) {
			try {
				m_Out.write(text.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		} else {
			// Only the buffer constructor reaches here; with the stream constructor the buffer is
			// null and the stream is always used.
			m_Buffer.append(text);
		}
	}

	/**
	 * Writes ' name="value"', with the characters XML reserves escaped in the value.
	 */
	public void emitAttribute(String name, String value)
	{
		// The name is written raw and must already be a valid XML name; only the value is escaped.
		emit(" " + name + "=\"" + escape(value) + "\"");
	}

	public void emitAttribute(String name, int value)
	{
		emitAttribute(name, Integer.toString(value));
	}

	public void emitAttribute(String name, float value)
	{
		// Float.toString switches to exponent form for small values: 0.00001f is written as
		// "1.0E-5".
		emitAttribute(name, Float.toString(value));
	}

	public void emitAttribute(String name, double value)
	{
		emitAttribute(name, Double.toString(value));
	}

	/**
	 * Starts a new line indented to the current level.
	 */
	public void nl()
	{
		StringBuilder line = new StringBuilder("\n");
		for (int i = 0; i < m_IndentLevel; i++) {
			line.append(INDENT);
		}
		emit(line.toString());
	}

	public void incrementIndentLevel()
	{
		m_IndentLevel++;
	}

	public void decrementIndentLevel()
	{
		// Never goes below zero; extra decrements are ignored.
		if (m_IndentLevel > 0) {
			m_IndentLevel--;
		}
	}

	/**
	 * Escapes a value for a double-quoted attribute. Null becomes an empty value, as in name="".
	 */
	private static String escape(String value)
	{
		if (value == null) {
			return "";
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Apostrophes stay as they are, since values are always in double quotes. Newlines and
			// tabs are kept, and an XML parser turns them into spaces in attribute values.
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				default: escaped.append(c); break;
			}
		}
		return escaped.toString();
	}
}
