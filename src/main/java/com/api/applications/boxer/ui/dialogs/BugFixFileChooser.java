/*
 * Every constructor passes its arguments to JFileChooser and then calls customize on the new
 * chooser, and the base hook does nothing.
 */
package com.api.applications.boxer.ui.dialogs;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * A <code>JFileChooser</code> that calls a customization hook from every
 * constructor.
 * 
 */
public class BugFixFileChooser extends JFileChooser {

	private Icon m_DetailsIcon = UIManager.getIcon("FileChooser.detailsViewIcon");

	public BugFixFileChooser() {
		customize(this);
	}

	public BugFixFileChooser(File currentDirectory) {
		super(currentDirectory);
		customize(this);
	}

	public BugFixFileChooser(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
		customize(this);
	}

	public BugFixFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
		customize(this);
	}

	public BugFixFileChooser(FileSystemView fsv) {
		super(fsv);
		customize(this);
	}

	/**
	 * Subclasses override this to adjust the chooser. It runs from the superclass constructor
	 * before a subclass's own field initializers, so an override must not rely on them.
	 */
	public void customize(JComponent comp) {
	}
}
