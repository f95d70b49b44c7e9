/*
 * Parses an XML file with a SAX handler that also fills the given JTree as it goes, and returns a
 * tree model for the result. If parsing fails, it returns a one-node model that holds an error
 * message.
 */
package com.api.applications.boxer.ui.dialogs.datareview;

import com.api.framework.util.Debug;
import com.api.framework.xml.XmlFileReader;

import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Parse files...
 */
class Parser {

	/**
	 * Parse a file
	 * @param file to parse
	 * @return the TreeModel parsed
	 */
	public TreeModel parse(File file, JTree jtree) {
		XMLTreeHandler theHandler = new XMLTreeHandler(jtree);
		try {
			XmlFileReader.parseFile1(file.getAbsolutePath(), theHandler);
			Debug.debug("finished parsing");
		} catch (Exception e) {
			Debug.warn("Error parsing image stack file...");
			e.printStackTrace();
			return new DefaultTreeModel(new DefaultMutableTreeNode("Error parsing image stack file..."));
		}
		// The handler's root becomes the user object of a new node, so this model's root shows the
		// root element's name.
		return new DefaultTreeModel(new DefaultMutableTreeNode(theHandler.getRoot()));
	}
}
