/*
 * Writes a small document with XmlFileWriter into a StringBuffer, then parses that text with
 * XmlTreeBuilder and walks the resulting DefaultMutableTreeNode tree. A second test feeds
 * malformed XML to XmlFileReader and expects ErrorProcessingFileException.
 */
package com.api.framework.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class XmlFileWriterReaderTest
{
	@Test
	public void writtenTreeReadsBackAsTheSameTree() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		XmlFileWriter writer = new XmlFileWriter(sb);
		// startDocument writes the XML declaration that the final assertion looks for, with single
		// quotes and UTF-8, before the root element.
		writer.startDocument("Image", null);
		writer.incrementIndentLevel();
		writer.nl();
		writer.emit("<Channel");
		writer.emitAttribute("Index", 0);
		// The angle brackets and ampersand would break the markup if written raw; the Label node
		// must still read back with them intact.
		writer.emitAttribute("Label", "DAPI <blue> & more");
		writer.emitAttribute("Min", 1.5f);
		writer.emit(">");
		writer.emit("Nuclei");
		writer.emit("</Channel>");
		writer.decrementIndentLevel();
		writer.endDocument();

		// The document element is not the builder's root itself but its first child, as the
		// lookups below show.
		XmlTreeBuilder reader = new XmlTreeBuilder("XML");
		reader.parseString(sb.toString());

		DefaultMutableTreeNode root = reader.getRoot();
		DefaultMutableTreeNode image = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals("Image", image.getUserObject());
		DefaultMutableTreeNode channel = (DefaultMutableTreeNode) image.getChildAt(0);
		assertEquals("Channel", channel.getUserObject());
		// Each attribute becomes a "name: value" child in the order it was written, and the
		// element's text comes last, so Channel has three attribute nodes plus the text node.
		assertEquals(4, channel.getChildCount());
		assertEquals("Index: 0", ((DefaultMutableTreeNode) channel.getChildAt(0)).getUserObject());
		assertEquals("Label: DAPI <blue> & more", ((DefaultMutableTreeNode) channel.getChildAt(1)).getUserObject());
		// The float 1.5f must come back written as "1.5".
		assertEquals("Min: 1.5", ((DefaultMutableTreeNode) channel.getChildAt(2)).getUserObject());
		assertEquals("Nuclei", ((DefaultMutableTreeNode) channel.getChildAt(3)).getUserObject());
		assertTrue(sb.toString().startsWith("<?xml version='1.0' encoding='UTF-8'?>"));
	}

	@Test(expected = com.api.image.exception.ErrorProcessingFileException.class)
	public void brokenXmlIsReported() throws Exception
	{
		// Channel is never closed before </Image>, so the tags do not match.
		new XmlFileReader().parseString("<Image><Channel></Image>");
	}
}
