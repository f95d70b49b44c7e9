package com.api.framework.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a Swing tree from an XML document for display: every element becomes a node named
 * after it, each of its attributes a leaf "name: value" under it, and text inside an element a
 * leaf of its own. The tree hangs under a root node, either made here with a given name or one
 * the caller passes in.
 */
public class XmlTreeBuilder extends XmlFileReader
{
	private DefaultMutableTreeNode m_Root;
	/**
	 * Stack of the open element nodes; its top receives the new nodes.
	 */
	private Deque<DefaultMutableTreeNode> m_Parents = new ArrayDeque<DefaultMutableTreeNode>();
	/**
	 * Text gathered since the last tag. SAX may split one run of text over several characters()
	 * calls.
	 */
	private StringBuilder m_Text = new StringBuilder();
	/** Element after whose start tag nodes are added; null adds the whole document. */
	private String m_StartAfterNode;
	/** Depth of elements inside the start element; -1 while it has not been met (or has ended). */
	private int m_DepthInStartNode = -1;
	private int m_MinIndexDigits = 0;
	private String m_SpaceEncoding;

	public XmlTreeBuilder(String rootName)
	{
		this(new DefaultMutableTreeNode(rootName));
	}

	public XmlTreeBuilder(DefaultMutableTreeNode root)
	{
		m_Root = root;
		// A root passed in may have been made without children allowed, and add() would then
		// throw.
		m_Root.setAllowsChildren(true);
	}

	public DefaultMutableTreeNode getRoot()
	{
		return m_Root;
	}

	/**
	 * Adds only what lies inside the first element of this name: its children become children
	 * of the root, the element itself is not shown.
	 */
	public void startParsingAfterNode(String nodeName)
	{
		m_StartAfterNode = nodeName;
	}

	/**
	 * Attribute names that carry an index, an underscore and at least minDigits digits at the
	 * end (SizeX_0000), are shown without it (SizeX). 0 shows names as they are.
	 */
	public void removeAlphaIndexingFromAttributes(int minDigits)
	{
		m_MinIndexDigits = minDigits;
	}

	/**
	 * The string that stands for a space in element and attribute names; it is shown as a
	 * space.
	 */
	public void setSpaceEncodingString(String encoding)
	{
		m_SpaceEncoding = encoding;
	}

	@Override
	public void startDocument()
	{
		// Reset for each document, but the nodes already under the root stay, so a second parse
		// adds to the tree.
		m_Parents.clear();
		m_Parents.push(m_Root);
		m_Text.setLength(0);
		// Without a start element, everything is added from the document root on (depth 0). With
		// one, nothing is added until it opens.
		m_DepthInStartNode = (m_StartAfterNode == null) ? 0 : -1;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Text before this tag belongs to the enclosing element, so it is added before the new
		// node.
		_addText();
		if (m_DepthInStartNode < 0) {
			// Elements before the start element are skipped, and the start element itself gets no
			// node.
			if (qName.equals(m_StartAfterNode)) {
				m_DepthInStartNode = 0;
			}
			return;
		}
		// Counts the open elements that have a node, so endElement knows when a pop is owed.
		m_DepthInStartNode++;
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(_decodeSpaces(qName));
		for (int i = 0; i < attributes.getLength(); i++) {
			// The index is removed before spaces are decoded, so the underscore of the index is
			// searched for in the encoded name.
			String name = _decodeSpaces(_removeIndex(attributes.getQName(i)));
			// Attribute leaves are added before any child element, so they come first under the
			// node. They cannot take children.
			node.add(new DefaultMutableTreeNode(name + ": " + attributes.getValue(i), false));
		}
		m_Parents.peek().add(node);
		m_Parents.push(node);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		_addText();
		// Only elements that received a node pop one; skipped elements leave the stack alone.
		if (m_DepthInStartNode > 0) {
			m_Parents.pop();
			m_DepthInStartNode--;
		} else if (m_DepthInStartNode == 0 && m_StartAfterNode != null) {
			// the start element has ended: nothing after it is added
			m_DepthInStartNode = Integer.MIN_VALUE;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		m_Text.append(ch, start, length);
	}

	/**
	 * Adds the gathered text as a leaf of the current node and clears it, even when the text is
	 * dropped.
	 */
	private void _addText()
	{
		String text = m_Text.toString().trim();
		m_Text.setLength(0);
		// Whitespace-only text is dropped, as is text outside an added element, such as text
		// directly inside the start element (depth 0).
		if (text.length() > 0 && m_DepthInStartNode > 0) {
			m_Parents.peek().add(new DefaultMutableTreeNode(text, false));
		}
	}

	private String _removeIndex(String name)
	{
		if (m_MinIndexDigits <= 0) {
			return name;
		}
		int underscore = name.lastIndexOf('_');
		// With minDigits 4, "SizeX_0000" becomes "SizeX". "SizeX_12" (too few digits), "Size_ABCD"
		// (not digits) and "_0000" (underscore first) stay as they are.
		if (underscore > 0 && name.length() - underscore - 1 >= m_MinIndexDigits) {
			for (int i = underscore + 1; i < name.length(); i++) {
				if (!Character.isDigit(name.charAt(i))) {
					return name;
				}
			}
			return name.substring(0, underscore);
		}
		return name;
	}

	private String _decodeSpaces(String name)
	{
		if (m_SpaceEncoding == null || m_SpaceEncoding.length() == 0) {
			return name;
		}
		// Every occurrence is replaced. With the encoding "__", "Plate__Name" is shown as "Plate
		// Name". Null or "" turns decoding off.
		return name.replace(m_SpaceEncoding, " ");
	}
}
