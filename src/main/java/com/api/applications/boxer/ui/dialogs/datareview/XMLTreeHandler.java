/*
 * Builds a Swing tree from SAX events. Each element becomes a node, and its attributes and
 * non-blank text become child nodes, while a cursor node tracks the element that is currently
 * open. The first element creates the root and installs it in the JTree at once, so the tree shows
 * content while parsing is still running. Calls must follow SAX nesting order, because endElement
 * climbs back to the parent.
 */
package com.api.applications.boxer.ui.dialogs.datareview;

import com.api.applications.boxer.data.xml.ImageStackXMLTags;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler for an Xml file
 * 
 */
class XMLTreeHandler extends DefaultHandler {

	private DefaultTreeModel treeModel;
	private DefaultMutableTreeNode root;

	private final JTree jtree;

	/**
	 * The element node currently being filled.
	 */
	private DefaultMutableTreeNode node;

	XMLTreeHandler(JTree jtree) {
		super();

		this.jtree = jtree;

	}

	/**
	 * Get the root node from parsing
	 * 
	 * @return the root tree node
	 */
	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	@Override
	public void startElement(final String uri,
			final String localName, final String qName,
			final Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String name = localName;
		// Without namespace processing the local name is empty, so the qualified name supplies the
		// label.
		if ("".equals(name)) {
			name = qName;
		}
		// Special case for Image tags
		if (name.equals(ImageStackXMLTags.I_IMAGE_TAG)) {
			String fileName = null;
			// For image elements the filename attribute is appended with every ".tif" removed, so
			// filename="a.tif" gives the tag followed by ": a".
			if ((fileName = attributes.getValue("filename")) != null) {
				fileName = fileName.replace(".tif", "");
				name = name + ": " + fileName;
			}
		}
		// A null cursor means no element is open yet, so this element becomes the root.
		if (node == null) {
			node = new DefaultMutableTreeNode(name);
			root = node;
			jtree.setModel(new DefaultTreeModel(node));
		} else {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(name);
			node.add(child);
			node = child;
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			final String attrName = attributes.getLocalName(i) + ": "
					+ attributes.getValue(i);
			// Each attribute becomes a "name: value" leaf, and labels starting with "GUID:" use
			// GUIDNode instead.
			if (attrName.startsWith("GUID:")) {
				final GUIDNode nameNode = new GUIDNode(attrName);
				node.add(nameNode);
			} else {
				final DefaultMutableTreeNode nameNode = new DefaultMutableTreeNode(
						attrName);
				node.add(nameNode);
			}
		}

	}

	@Override
	public void endElement(final String uri,
			final String localName, final String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Moving the cursor to the parent closes the element, and once the root closes the cursor
		// is null again.
		node = (DefaultMutableTreeNode) node.getParent();
	}

	@Override
	public void characters(final char[] ch, final int start,
			final int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text run in several calls, so one text can become several sibling
		// nodes; whitespace-only chunks are dropped.
		final String value = new String(ch, start, length).trim();
		if (value.length() > 0) {
			final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(
					value);
			node.add(newNode);
		}
	}

}
