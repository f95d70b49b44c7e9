/*
 * Opens the plate or slide-holder editor dialog for the leaf selected in the device manager tree,
 * choosing the dialog by the leaf's parent label. The action path opens the dialog with no preset
 * values, while edit(width, length, wellDiam) first pushes those values into it. Afterwards the
 * previously selected tree path is restored and passed to the tree panel's valueChanged, so the
 * panel handles it like a fresh selection.
 */
package com.api.applications.boxer.ui.actions.devicemanager;

import com.api.applications.boxer.ui.dialogs.devicemanager.NewPlateDialog;
import com.api.applications.boxer.ui.dialogs.devicemanager.NewSlideHolderDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class EditAction extends AbstractAction {

	private IDeviceManagerUI m_DeviceManagerUI = null;
	public EditAction(final IDeviceManagerUI deviceManagerUI) {
		m_DeviceManagerUI = deviceManagerUI;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The zeros are never used, because hasNewData is false.
		_edit(false, 0.0, 0.0, 0.0);
	}

	private static final String SUBNODE_PLATES = "Plates";
	private static final String SUBNODE_SLIDES = "Slide Holders";

	// allows external caller to edit the selected plate
	public void edit(final double width, final double length, final double wellDiam) {
		// Width, length and wellDiam are passed unrounded.
		_edit(true, width, length, wellDiam);
	}

	private void _edit(final boolean hasNewData, final double width, final double length, final double wellDiam) {
		DefaultMutableTreeNode currentSelectedNode = m_DeviceManagerUI.getDeviceManagerTreePanel().getM_CurrentSelectedNode();
		// The path is captured before any dialog is shown so that it can be selected again at the
		// end.
		TreePath treepath = m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath();

		// With nothing selected, only a status message is shown, but the reselection below still
		// runs.
		if (currentSelectedNode == null) {
			Debug.warn("Select a plate/slide type to edit.");
			BoxerAppWindow.getSharedInstance().displayStatus("Select a plate/slide to edit.");
		} else if (currentSelectedNode.isLeaf()) {
			// only a leaf node can be edited

			// use the parent type to determine current editor UI type
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currentSelectedNode.getParent();
			// A leaf under any other parent opens no dialog; a non-leaf selection also opens
			// nothing and goes on to the reselection.
			if (parentNode.getUserObject().equals(SUBNODE_PLATES)) {
				NewPlateDialog dialog = new NewPlateDialog(m_DeviceManagerUI, true);
				if (hasNewData) {
					dialog.setParams(width, length, wellDiam);
				}
				dialog.setVisible(true);

			} else if (parentNode.getUserObject().equals(SUBNODE_SLIDES)) {
				NewSlideHolderDialog dialog = new NewSlideHolderDialog(m_DeviceManagerUI, true);
				if (hasNewData) {
					// The slide dialog receives the same three values, including the one named
					// wellDiam.
					dialog.setParams(width, length, wellDiam);
				}
				dialog.setVisible(true);
			}
		}

		// need to reset select the previous treepath
		m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().setSelectionPath(treepath);
		// The event is built from the restored path with isNew true and no old or new lead path,
		// and is handed directly to the panel's valueChanged.
		m_DeviceManagerUI.getDeviceManagerTreePanel().valueChanged(new TreeSelectionEvent(
				m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree(),
				m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath(),
				true, null, null));
	}
}
