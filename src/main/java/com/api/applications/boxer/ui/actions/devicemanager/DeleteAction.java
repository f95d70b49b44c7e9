/*
 * Deletes the plate or slide-holder type selected in the device manager tree, together with its
 * backing file. A leaf must be selected and the user must confirm. The parent node's label
 * ("Plates" or "Slide Holders") decides whether the file is looked up, and later removed from the
 * map and tree, through the plate or the slide methods of IDeviceManagerUI. The map and tree
 * change only when the file was actually deleted from disk.
 */
package com.api.applications.boxer.ui.actions.devicemanager;

import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeleteAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final IDeviceManagerUI m_DeviceManagerInternalFrame;

	/**
	 * These labels must equal the user objects of the tree's category nodes; a leaf under any
	 * other parent finds no file, so nothing is deleted.
	 */
	private static final String SUBNODE_PLATES = "Plates";
	private static final String SUBNODE_SLIDES = "Slide Holders";

	public DeleteAction(final IDeviceManagerUI deviceManagerInternalFrame) {
		super();
		m_DeviceManagerInternalFrame = deviceManagerInternalFrame;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		String fileToDelete = null;
		boolean deleted = false;

		Debug.warn("Plate DeleteAction: actionPerformed");

		// get the current selected node
		DefaultMutableTreeNode currentSelectedNode = m_DeviceManagerInternalFrame.getDeviceManagerTreePanel().getM_CurrentSelectedNode();

		// With no selection, only a status message is shown and nothing is deleted.
		if (currentSelectedNode == null) {
			Debug.warn("Select a plate/slide type to delete.");
			BoxerAppWindow.getSharedInstance().displayStatus("Select a plate/slide to delete.");
			return;
		}

		// The cast requires the node's user object to be a String, or a ClassCastException is
		// thrown.
		String nodeDisplayName = (String) currentSelectedNode.getUserObject();
		Debug.warn("Plate DeleteAction: currentSelectedNode passed");

		// check to see if the node is a leaf
		if (currentSelectedNode.isLeaf()) {
			// A non-leaf selection, such as a category node, skips straight to the final log line
			// without a prompt.
			Debug.warn("Plate DeleteAction: isLeaf passed");
			// confirm delete
			int confirm = JOptionPane.showConfirmDialog(null, "Remove type \"" + nodeDisplayName + "\" ?\nThe corresponding XPLT file will be deleted from the PLT folder.",
					"Delete a plate/slide type from the list.", JOptionPane.OK_CANCEL_OPTION);
			// Cancel, or closing the prompt, skips the deletion entirely.
			if (confirm == JOptionPane.OK_OPTION) {
				Debug.warn("Plate DeleteAction: Got OK");
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currentSelectedNode.getParent();

				if (parentNode.getUserObject().equals(SUBNODE_PLATES)) {
					// get the filename
					fileToDelete = m_DeviceManagerInternalFrame.findPlateFileByName(nodeDisplayName);

				} else if (parentNode.getUserObject().equals(SUBNODE_SLIDES)) {

					// get the filename
					fileToDelete = m_DeviceManagerInternalFrame.findSlideFileByName(nodeDisplayName);

				}

				// fileToDelete stays null when the parent label matches neither category, and a
				// null or empty name skips the file step.
				Debug.warn("Plate DeleteAction: fileToDelete = " + fileToDelete);

				// check for validity
				if (fileToDelete != null && fileToDelete.length() > 0) {
					Debug.warn("Plate DeleteAction: fileToDelete is valid");
					File theFile = new File(fileToDelete);

					// If the file is already missing, or File.delete() fails, deleted stays false
					// and the map and tree keep the entry.
					if (theFile.exists() == false) {
						Debug.info("The file to delete no longer exists.. can't delete....");
					} else {
						deleted = theFile.delete();
					}
					Debug.warn("Plate DeleteAction: deleted = " + deleted);

					// if delete was successful, remove from tree and memory map
					if (deleted) {

						// The parent label is checked again to choose the matching map and refresh
						// event; for example, removing a plate fires DME_PLATE_REMOVED.
						if (parentNode.getUserObject().equals(SUBNODE_PLATES)) {

							// remove from map
							m_DeviceManagerInternalFrame.removePlateFromMap(nodeDisplayName);

							// refresh tree
							m_DeviceManagerInternalFrame.refresh(null, DeviceManagerEvent.DME_PLATE_REMOVED);
							Debug.warn("Plate DeleteAction: removed from map");

						} else if (parentNode.getUserObject().equals(SUBNODE_SLIDES)) {

							// remove from map
							m_DeviceManagerInternalFrame.removeSlideFromMap(nodeDisplayName);

							// refresh tree
							m_DeviceManagerInternalFrame.refresh(null, DeviceManagerEvent.DME_SLIDE_REMOVED);
						}
					}
				}
			}
		}

		Debug.info("Plate DeleteAction: done");
	}
}
