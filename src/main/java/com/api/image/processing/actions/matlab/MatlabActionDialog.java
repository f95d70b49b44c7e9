package com.api.image.processing.actions.matlab;

import com.api.framework.applications.BaseApplication;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Matlab Action dialog.
 * 
 *
 */
final class MatlabActionDialog extends ToolDialog {
	
	private static final long serialVersionUID = 8431667310103600890L;

	private MatlabActionPanel m_MatlabActionPanel;

	private static final String SAVE_APPROVE_OPTION = "Save Settings";
	private DialogOptionsPanel m_SaveCancelPanel;

	/**
	 * A snapshot of the model, taken each time the dialog opens. Cancel copies it back.
	 */
	private MatlabModel m_CachedModel;
	private MatlabModel m_Model;

	private static final int DIALOG_WIDTH = 440;
	private static final int DIALOG_HEIGHT = 360;

	/**
	 * C'tor
	 * @param frame Top-level window for dialog
	 * @param matlabAction The Matlab action
	 * @param matlabModel the Matlab model
	 */
	public MatlabActionDialog(JFrame frame, MatlabAction matlabAction, MatlabModel matlabModel) {
		super(frame, DIALOG_WIDTH, DIALOG_HEIGHT, "Matlab Action", true, false);
		_init(matlabAction, matlabModel);
		// pack runs after _init so the layout includes the added panels.
		pack();
	}

	/**
	 * C'tor
	 * @param dialog The parent dialog
	 * @param matlabAction The Matlab action
	 * @param matlabModel The Matlab model
	 */
	public MatlabActionDialog(JDialog dialog, MatlabAction matlabAction, MatlabModel matlabModel) {
		super(dialog, DIALOG_WIDTH, DIALOG_HEIGHT, "Matlab Action", true, false);
		_init(matlabAction, matlabModel);
		pack();
	}

	/**
	 * Inits the Matlab Action dialog
	 * @param matlabAction The Matlab action
	 * @param matlabModel The Matlab model
	 */
	private void _init(MatlabAction matlabAction, MatlabModel matlabModel) {
		m_Model = matlabModel;
		int nRow = 0;

		// The action panel takes row 0 and returns 1, which is the row for the button panel.
		nRow = _addMatlabActionPanel(0);
		_addSaveCancel(nRow);
		BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "image.processing.MatlabActionDialog");
	}

	/**
	 * Sets the input file, as a java.io.File
	 * @param inputFile The input file
	 */
	public void setInputFile(File inputFile) {
		m_MatlabActionPanel.setInputFile(inputFile);
	}

	/**
	 * Gets the input file, as a java.io.File
	 * @return The input file
	 */
	public File getInputFile() {
		return m_MatlabActionPanel.getInputFile();
	}

	/**
	 * Hook to be called during the opening of a window - focus will have already been obtained for the
	 * window calling this method
	 */
	@Override
	protected void performOpeningWindowActions() {
		// The panel edits the shared model directly, so this copy is the only record of the values
		// before editing. Only the statement and the application handle are captured, because copy
		// carries nothing else.
		m_CachedModel = (MatlabModel) m_MatlabActionPanel.getMatlabModel().clone();
	}

	/**
	 * Returns boolean indicator as to whether the dialog has a valid set of attributes
	 * @return boolean indicator
	 */
	public boolean hasValidAttributes() {
		return m_MatlabActionPanel.hasValidAttributes();
	}

	/**
	 * Returns handle to dialog itself
	 * @return UI handle
	 */
	public JDialog getUIDialog() {
		return this;
	}

	/**
	 * Hook to be called after the dialog shows up on screen but before focus proceeds to continue processing
	 */
	@Override
	protected void performOpenedWindowActions() {
	}

	/**
	 * Adds a Matlab Action UI panel and attaches necessary listeners
	 * @param row The grid bag row
	 * @return the grid bag row
	 */
	private int _addMatlabActionPanel(int row) {
		int nRow = 0;

		nRow = row;
		// The panel gets the same model instance as the action, not a copy, so edits apply
		// immediately.
		m_MatlabActionPanel = new MatlabActionPanel(BaseApplication.getInstance(), m_Model, getOwner());
		m_MatlabActionPanel.setInputFile(m_Model.getInputFile());
		// A weight of 1.0 in both directions lets this panel take any extra space, which keeps the
		// button row at its natural height.
		m_Container.add(m_MatlabActionPanel, new GridBagConstraints(0, nRow, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
		nRow++;
		return nRow;
	}

	/**
	 * Adds a save / cancel panel
	 * @param row The grid bag row
	 */
	private void _addSaveCancel(int row) {
		m_SaveCancelPanel = new DialogOptionsPanel(SAVE_APPROVE_OPTION);
		m_Container.add(m_SaveCancelPanel, new GridBagConstraints(0, row, 4, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		m_SaveCancelPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Anything other than approval restores the snapshot. Both paths then hide the
				// dialog, which the action keeps for reuse.
				if (m_SaveCancelPanel.isApproved() == false) {
					// undo any changes
					MatlabModel pModel = m_MatlabActionPanel.getMatlabModel();
					MatlabModel.copy(m_CachedModel, pModel);
					// copy fires no event itself, so listeners are told here.
					pModel.fireStateChange();
				}
				setVisible(false);
			}
		});
	}

}
