/*
 * Opens a dialog for defining a new plate or slide-holder type, and its three constructors decide
 * how that dialog is chosen. The numWells constructor clones a template plate found by its
 * standard name and clears the copy's name. The slide constructor records a holder count and an
 * orientation. The one-argument constructor leaves the type unset, so actionPerformed picks the
 * dialog from the current tree selection and falls back to the plate dialog when nothing is
 * selected.
 */
package com.api.applications.boxer.ui.actions.devicemanager;

import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.ui.actions.devicemanager.DeviceManagerActions.SlideHolderOrientation;
import com.api.applications.boxer.ui.dialogs.devicemanager.NewPlateDialog;
import com.api.applications.boxer.ui.dialogs.devicemanager.NewSlideHolderDialog;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

public class NewAction extends AbstractAction {

	public static final String DEFAULT_PLATE = "Standard 96 well plate";

	private final IDeviceManagerUI m_DeviceManagerUI;
	/**
	 * Null means the dialog is chosen from the tree selection when the action fires; otherwise it
	 * holds "Plate" or "Slide".
	 */
	private String m_knownType = null;
	private Plate m_Plate = null;
	private int m_NumHolders = 1;
	private SlideHolderOrientation m_SlideOrientation = SlideHolderOrientation.HORIZONTAL;

	private static final String SUBNODE_PLATES = "Plates";
	private static final String SUBNODE_SLIDES = "Slide Holders";

	// for creating new plates
	public NewAction(final IDeviceManagerUI deviceManagerUI, final int numWells) throws Exception {
		m_DeviceManagerUI = deviceManagerUI;

		m_knownType = "Plate";

		// For example, numWells 96 gives "Standard 96 well plate", which equals DEFAULT_PLATE.
		String plateType = String.format("Standard %d well plate", numWells);
		m_Plate = m_DeviceManagerUI.findSelectedPlateByName(plateType);
		if (m_Plate != null) {
			m_Plate = (Plate) m_Plate.clone();
		}
		// A missing template makes the constructor throw, so no action is created for that well
		// count.
		if (m_Plate == null) {
			throw new Exception("Can't find template plate " + plateType);
		}
		// Only the name is cleared; the other template properties stay on the plate passed to the
		// dialog.
		m_Plate.setName(null);
	}

	// for creating new slide holders
	public NewAction(
			final IDeviceManagerUI deviceManagerUI,
			final int numHolders,
			final SlideHolderOrientation holderOrient) {
		m_DeviceManagerUI = deviceManagerUI;
		m_knownType = "Slide";
		m_NumHolders = numHolders;
		m_SlideOrientation = holderOrient;
	}

	// for automatic type detection
	public NewAction(final IDeviceManagerUI deviceManagerUI) {
		m_DeviceManagerUI = deviceManagerUI;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// get the current selected node
		DefaultMutableTreeNode currentSelectedNode = m_DeviceManagerUI.getDeviceManagerTreePanel().getM_CurrentSelectedNode();

		// check for known type
		if (m_knownType != null) {
			// This is a reference comparison; it matches because "Plate" is a string literal here
			// and in the constructor, and equal literals are interned. Any other value opens the
			// slide dialog.
			if (m_knownType == "Plate") {
				NewPlateDialog dialog = new NewPlateDialog(m_DeviceManagerUI, false, m_Plate);
				dialog.setVisible(true);
			} else {
				// Uses the holder count and orientation stored by the slide constructor.
				NewSlideHolderDialog dialog = new NewSlideHolderDialog(m_DeviceManagerUI, m_NumHolders, m_SlideOrientation);
				dialog.setVisible(true);
			}
		} else if (currentSelectedNode != null) {
			// check to see if the node is a leaf
			if (currentSelectedNode.isLeaf()) {

				// use the parent type to determine current editor UI type
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currentSelectedNode.getParent();
				if (parentNode.getUserObject().equals(SUBNODE_PLATES)) {
					NewPlateDialog dialog = new NewPlateDialog(m_DeviceManagerUI, false);
					dialog.setVisible(true);

				} else if (parentNode.getUserObject().equals(SUBNODE_SLIDES)) {
					// A leaf chosen from the tree opens the slide dialog with -1 holders and
					// HORIZONTAL, not with the values from the slide constructor.
					NewSlideHolderDialog dialog = new NewSlideHolderDialog(m_DeviceManagerUI, -1, SlideHolderOrientation.HORIZONTAL);
					dialog.setVisible(true);
				}
			} else {
				// use the node type to determine current editor UI type
				if (currentSelectedNode.getUserObject().equals(SUBNODE_PLATES)) {
					// A selected category node opens the dialog for its own category; a non-leaf
					// with any other label opens nothing.
					NewPlateDialog dialog = new NewPlateDialog(m_DeviceManagerUI, false);
					dialog.setVisible(true);

				} else if (currentSelectedNode.getUserObject().equals(SUBNODE_SLIDES)) {
					NewSlideHolderDialog dialog = new NewSlideHolderDialog(m_DeviceManagerUI, -1, SlideHolderOrientation.HORIZONTAL);
					dialog.setVisible(true);
				}
			}
		} else {
			// With no known type and no selection, the plate dialog opens by default.
			NewPlateDialog dialog = new NewPlateDialog(m_DeviceManagerUI, false);
			dialog.setVisible(true);
		}
	}
}
