/*
 * Provides the right-click menu for field points, with Delete, Export and Import items that act on
 * the shared FieldSetupModel. The items' enabled state is recomputed by _setupMenu when the menu
 * is built, when the current protocol's field spacing mode changes, and when the model reports a
 * "Field.selected" change. actionPerformed tells the items apart by event source and does nothing
 * unless the model is in CUSTOM or POINTLIST mode.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
* This class handles the right-click context menu for field points: deleting the selected points
* and exporting or importing the field placement.
*/
class FieldSetupPopupMenu extends JPopupMenu implements ActionListener, PlateMapListener, PropertyChangeListener {

	private FieldSetupModel			m_Model;
	private JMenuItem				m_DeleteItem;
	private AbstractButton			m_ExportItem;
	private AbstractButton			m_ImportItem;
	private BugFixFileChooser		m_saveAsChooser;
	private BugFixFileChooser		m_loadChooser;


	/**
	 * Both choosers filter on EXT, and export appends DEXT when the chosen name lacks it.
	 */
	private static final String 	EXT = "xfpf";
	private static final String 	DEXT = "." + EXT;


	
	/**
	 * Takes on delete, import and export Actions of the selected offset points
	 */
	public FieldSetupPopupMenu(FieldSetupModel model)	{
		
		m_Model = model;

		m_DeleteItem = new JMenuItem("Delete");
		m_DeleteItem.addActionListener(this);;
		m_ExportItem = new JMenuItem("Export");
		m_ExportItem.addActionListener(this);;
		m_ImportItem = new JMenuItem("Import");
		m_ImportItem.addActionListener(this);;
		
		add(m_DeleteItem);
		add(m_ExportItem);
		add(m_ImportItem);
		// Called once the items exist, so the menu matches the model before any event arrives.
		_setupMenu();
		
		// Both choosers open in the protocol directory taken from the shared preferences.
		String path = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();

		FileNameExtensionFilter filter = new FileNameExtensionFilter("Field Placement Files", EXT);
        m_saveAsChooser = new BugFixFileChooser(path);
        m_saveAsChooser.setFileFilter(filter);
        m_loadChooser = new BugFixFileChooser(path);
        m_loadChooser.setFileFilter(filter);

		m_Model.addPropertyChangeListener(this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this);
	}
	

	/**
	 * Updates the menu items when the field spacing mode changes
	 */
	@Override
	public void  plateMapChanged(PlateMapEvent event)	{
		// Only spacing mode changes from the current protocol matter here; selection changes
		// arrive through propertyChange instead.
		if (event.isFromCurrentProtocol() && event.getReason().equals(PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED))	{
			_setupMenu();
		}
	}

	/**
	 * Lets us know when the field point selection changes
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName() == "Field.selected")	{
			_setupMenu();
		}
	}

	
	private void	_setupMenu()	{
		FieldSetupModel.FieldSpacingType	spaceMode = m_Model.getType();
		int	selectedPointCount = m_Model.getSelectedPanelIndices().size();
		// Delete needs point mode and at least one selected point, while Export and Import need
		// only point mode. For example, CUSTOM with no selection leaves Delete disabled and the
		// other two enabled.
		boolean	inPointMode = spaceMode == FieldSetupModel.FieldSpacingType.CUSTOM || spaceMode == FieldSetupModel.FieldSpacingType.POINTLIST;
		m_DeleteItem.setEnabled(inPointMode && selectedPointCount > 0);
		m_ExportItem.setEnabled(inPointMode);
		m_ImportItem.setEnabled(inPointMode);
	}

	
	/**
	 * Handles choices made
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		FieldSetupModel.FieldSpacingType	spaceMode = m_Model.getType();
		// Checks the mode again at click time, whatever the items' enabled state.
		if (spaceMode != FieldSetupModel.FieldSpacingType.CUSTOM && spaceMode != FieldSetupModel.FieldSpacingType.POINTLIST)	{
			return;
		}

		if (event.getSource() == m_DeleteItem)	{
			m_Model.deleteCurrentlySelectedPoints();
		}
		else if (event.getSource() == m_ExportItem)	{
			if (m_saveAsChooser.showDialog(null, "Export Field Placement") == JFileChooser.APPROVE_OPTION)	{
				String name = m_saveAsChooser.getSelectedFile().getAbsolutePath();
				// For example, a chosen path ending in "plate1" is written as "plate1.xfpf".
				if (!name.endsWith(DEXT))	{
					name = name + DEXT;
				}
				m_Model.writeFieldList(name);
			}
		}
		else if (event.getSource() == m_ImportItem)	{
			if (m_loadChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)	{
				// readFieldList reports failure by returning false, which only produces a warning
				// here.
				if (!m_Model.readFieldList(m_loadChooser.getSelectedFile()))	{
					Debug.warn(this, "The Field Placement could not be read. The file may be corrupted.");
				}
			}
		}
	}
	

}
