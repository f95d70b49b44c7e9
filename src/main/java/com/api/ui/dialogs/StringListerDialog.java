/*
 * Lists strings in a dialog with one Close button. The constructor puts the scrolling list in grid
 * row 0 and the options panel in row 1. After that, setStringData can be called at any time to
 * replace what the list shows. Closing only hides the dialog, so one instance can be filled and
 * shown again.
 */
package com.api.ui.dialogs;

import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class StringListerDialog extends ToolDialog {
	private static final long serialVersionUID = 7713065819790174776L;
	// CONTROLS
	private DialogOptionsPanel m_SaveCancelPanel;
	// MODEL/LISTER
	private DefaultListModel m_ListModel;
	private JList m_Lister;

	public StringListerDialog(JFrame owner, String title) {
		// create the model dialog
		super(owner, 350, 300, title, true, false);

		// initialize the panel
		_init();
	}

	private void _init() {
		// initialize the panel
		_addLister();
		_addSaveCancel();
	}

	/**
	 * The model is cleared first, so each call replaces the contents rather than appending. Each
	 * element must be a String, or the cast throws ClassCastException. A null vector clears the
	 * list and then throws when size() is called.
	 */
	public void setStringData(Vector vector) {
		// clear all elements
		m_ListModel.removeAllElements();
		// add elements to model
		int size = vector.size();
		for (int idx = 0; idx < size; idx++) {
			String item = (String) vector.elementAt(idx);
			m_ListModel.addElement(item);
		}
	}

	// add list lister panel at location desired
	private void _addLister() {
		m_ListModel = new DefaultListModel();
		m_Lister = new JList(m_ListModel);
		m_Lister.setVisibleRowCount(-1);
		m_Lister.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrpnl = new JScrollPane(m_Lister,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		m_Container.add(scrpnl, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 5, 10, 5), 0, 0));
	}

	private void _addSaveCancel() {
		// create dialog options panel
		m_SaveCancelPanel = new DialogOptionsPanel();
		// set to close button
		m_SaveCancelPanel.setCancelButtonText("Close");
		m_Container.add(m_SaveCancelPanel, new GridBagConstraints(0, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		// add action listener
		m_SaveCancelPanel.addActionListener(new ActionListener() {
			// Any action from the options panel only hides the dialog, so the list keeps its
			// contents until the next setStringData call.
			public void actionPerformed(ActionEvent evt) {
				// hide dialog
				setVisible(false);
			}
		});
	}
}
