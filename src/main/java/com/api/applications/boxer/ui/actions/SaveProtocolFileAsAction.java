package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.ui.components.BoxerToolBarData;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.FullScreenOcularViewWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Saves the current protocol to a new file after validating it, then unlocks the editing UI.
 */
public class SaveProtocolFileAsAction extends AbstractAction 
{
	//=========================================
	// Constructors.
	//=========================================

	
	//==================================
	/**
	 * Create a SaveProtocolFileAsAction object
	 * @param mainFrame - Parent frame
	 */
	public SaveProtocolFileAsAction(BoxerAppWindow mainFrame)
	{
		m_MainFrame = mainFrame;
	}// end constructor

	
	//==================================
	/**
	 * Perform the action
	 * @param e - The action event.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// With no current protocol the action does nothing.
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		
		if(p != null)
		{
			//Save the excluded fields in the GUI to the protocol
			BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().applyExcludedFieldsToProtocol(p);
			
			// Update values from Step 1 in the Protocol Wizard.
			BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
						
			// Zero means valid; one means incomplete; any other value is reported as invalid.
			int validateResult = BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().validateProtocol(p, SaveProtocolFileAction.Reason.SAVE_PROTOCOL_ACTION);
			if(validateResult == 0)
			{
				// The UI unlocks only when the file was actually written; a failed or cancelled
				// save leaves everything locked.
				if(BoxerActions.getSharedInstance(this.m_MainFrame).getSaveProtocolFileAction().saveProtocolToFile(p, true, true))
				{
					EventNotifier.getInstance().notifyProtocolLockStateModified(p, LockStateModifiedEvent.Reason.PROTOCOL_SAVED);
					
					// Unlock the protocol editor
					BoxerAppWindow.getProtocolEditorWizardUI().unlockUI();
					BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().setProtocolLockedByAdmin(false);
					BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().clearPasswordFields();
					BoxerToolBarData.getInstance().setEnableSaveProtocolButton(true);
					this.m_MainFrame.getWavelengthChooserInternalFrame().getWavelengthChooserPanel().unlockUI();
					
					//Unlock the UI
					BoxerAppWindow.getAnalysisUI().unlockUI();
				
					//Enable the GUI
					FullScreenOcularViewWindow fullScreenOcularViewWindow = BoxerToolBarData.getInstance().getFullScreenOcularViewWindow();
					
					// The full screen window may not exist; only an open one is unlocked.
					if(fullScreenOcularViewWindow != null)
						fullScreenOcularViewWindow.getWavelengthChooserPanel().unlockUI();
					
					// Set the current protocol type
					if(this.m_MainFrame.getRole().equals("Administrator"))
						this.m_MainFrame.setCurrentProtocolType(2);
					else
						this.m_MainFrame.setCurrentProtocolType(3);
					
					this.m_MainFrame.setOriginalProtocolIsLockedByAdmin(false);
					BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().resetFieldsModified();
					
					// Update the window title
					this.m_MainFrame.setTitle(p.getNameP(), p.getFileP());
					// Change codes are cleared last, so the saved protocol counts as unmodified.
					p.clearChangeCodes();
				}// End if
			}// End if
			else
			{
				JOptionPane.showMessageDialog(m_MainFrame, BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().getReport().toString(), 
						validateResult == 1?"The protocol is incomplete.":"The protocol is invalid.", JOptionPane.INFORMATION_MESSAGE);
			}// End else		
		}// End if
	}// end actionPerformed method
	
	//=========================================
	// Private member variables.
	//=========================================

	/** The Parent frame. */
	private final BoxerAppWindow m_MainFrame;
	
}// End class
