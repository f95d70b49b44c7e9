package com.api.ui.components;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the image information tree that holds an annotation text; the tree's renderer
 * marks it with the annotation bullet.
 */
public class AnnotationTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	public AnnotationTreeNode(String text)
	{
		// The text is the node's user object, which the tree shows as its label.
		super(text);
	}
}
