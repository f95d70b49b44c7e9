/*
 * Starts a new protocol from the UI, first offering to save the current one when it carries change
 * codes. actionPerformed folds the excluded fields and the wizard's values into the current
 * protocol, then asks a yes/no/cancel question unless the user's role is "Analyst". _new is
 * reached only when there is no protocol, there is no change code, the role is "Analyst", the user
 * declines, or validation and save both succeed. _new shows a wait cursor while the main frame
 * builds the protocol and shows the assay development UI.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolChange;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.components.userdefined.SaveConfirmWithDetailsDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class NewProtocolFileAction extends AbstractAction
{
	
	private final BoxerAppWindow m_MainFrame;
	
	/**
	 * @param MainFrame
	 */
	public NewProtocolFileAction(BoxerAppWindow MainFrame) {
		m_MainFrame = MainFrame;
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(final ActionEvent event) {	
		AcquisitionProtocol prot = ProtocolConfig.getCurrentProtocol();
		if (prot != null) {
			// if changes were made then ask the user to save before opening a new protocol
			BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().applyExcludedFieldsToProtocol(prot);			

			// Runs before the change-code test so that the test sees the values currently in the
			// wizard.
			BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui(); // sync the gui to the protocol
			// Users with the role "Analyst" are never prompted; the protocol is replaced without
			// being saved.
			if (prot.hasChangeCode() && !BoxerAppWindow.getSharedInstance().getRole().equals("Analyst")) {
				ProtocolChange pc = prot.getChangeCodes(false).get(0);
				Debug.info("Current protocol has change code " + pc.m_Name + " (before opening a new protocol).");
				if( Debug.getDebugMode() == 4)
				{
					for ( ProtocolChange pCX : prot.getChangeCodes(true))
					{
						Debug.debug("    Additional change code: " + pCX.m_Name);
					}				
				}
				
				String protocolName = prot.getNameP();
				String question = "Save changes made to the current protocol";
				// For a protocol named Assay1 the question reads "Save changes made to the current
				// protocol, Assay1?"; with a null name it ends "...protocol?".
				question += (protocolName != null) ? ", " + protocolName + "?" : "?";
				String details = prot.getChangeCodeDetailsText();
	            int result = SaveConfirmWithDetailsDialog.showDialog(m_MainFrame, "New Protocol", question, details, JOptionPane.YES_NO_CANCEL_OPTION);

	            if (result == JOptionPane.CANCEL_OPTION) {
					return;
	            }
	            else if (result == JOptionPane.YES_OPTION) {
	            	Debug.info("User chose to save acq protocol before NEW ...");
	            	SaveProtocolFileAction.Reason reason = SaveProtocolFileAction.Reason.NEW_PROTOCOL;
	    			int etype = BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().validateProtocol(prot, reason);					
	    			// Zero means valid. A result of 1 is reported as incomplete and any other
	    			// value as invalid; in both cases the current protocol is kept and no new one
	    			// is made.
	    			if (etype == 0) {
						// A false result from the save also leaves the current protocol in place.
						if (BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().saveProtocolToFile(prot, false, false) == true)
						{
							_new();	
						}
					}
					else {
		                JOptionPane.showMessageDialog(
		                		m_MainFrame, 
		                		BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().getReport().toString(), 
		                		((etype == 1) ? "The protocol is incomplete." : "The protocol is invalid."),
		                		JOptionPane.INFORMATION_MESSAGE
		                );
					}
				}
				else if (result == JOptionPane.NO_OPTION) {
	            	Debug.info("User chose not to save acq protocol before NEW ...");
					_new();
				}
			}
			else {
				_new();
			}
		}
		else {
			_new();			
		}
	}
	
	private void _new()
	{
		EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
		// The finally block restores the default cursor even if creating or displaying the
		// protocol throws.
		try
		{
			m_MainFrame.createNewProtocol();
			m_MainFrame.displayAssayDevelopmentModeUI();
		} finally
		{
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
		}
	}
}
