package com.api.ui.components;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the image information tree that holds a keyword; the tree's renderer marks it with
 * the keyword bullet.
 */
public class KeywordTreeNode extends DefaultMutableTreeNode
{
	/**
	 * Adds no state; the class alone sets these nodes apart.
	 */
	private static final long serialVersionUID = 1L;
}
