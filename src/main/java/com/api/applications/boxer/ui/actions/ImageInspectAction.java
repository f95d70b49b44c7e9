package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.frames.DataInspectionDialog;
import com.api.applications.boxer.ui.frames.panels.IDataInspectionUI;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 * This action opens the data inspection dialog.
 * This action may be used by any UI control which implements IViewerImagePanelProvider.
 */
public class ImageInspectAction extends AbstractAction {

	/** Handle to object implementing IViewerImagePanelProvider interface */
	private IViewerImagePanelProvider m_Holder;
	/** Handle to object implementing the IDataInspectionUI interface */
	private IDataInspectionUI m_DataInspectionUI;

	/**
	 * @param holder IViewerImagePanelProvider
	 */
	public ImageInspectAction(IViewerImagePanelProvider holder) {
		m_Holder = holder;
	}

	/**
	 * Creates the dialog on first use and passes it the provider, so an open dialog follows the
	 * newly focused viewer.
	 */
	public void setPanelProvider(IViewerImagePanelProvider holder) {
		m_Holder = holder;
		
		//Create a modeless dialog if one was not already created
		if( m_DataInspectionUI == null )
			m_DataInspectionUI = new DataInspectionDialog();
		
		m_DataInspectionUI.setPanelProvider(holder);
	}
	
	public void reset() {
		// Before any dialog exists there is nothing to reset.
		if(m_DataInspectionUI != null)
			m_DataInspectionUI.reset();
	}
	
	public void actionPerformed(ActionEvent e) {
		assert m_Holder != null;
		execute();
	} 
	
	/**
	 * Only one dialog exists per action. Each open passes it the current holder, so it shows the
	 * latest panel's data.
	 */
	public void execute() {
		//Create a modeless dialog if one was not already created
		if(m_DataInspectionUI == null)
			m_DataInspectionUI = new DataInspectionDialog();

		
		m_DataInspectionUI.setPanelProvider(m_Holder);
		//open the dialog
		m_DataInspectionUI.open();
		//if the dialog is created inside of the application window use toFront().
		if( m_DataInspectionUI instanceof JInternalFrame)
			((JInternalFrame)m_DataInspectionUI).toFront();		
	}
}
