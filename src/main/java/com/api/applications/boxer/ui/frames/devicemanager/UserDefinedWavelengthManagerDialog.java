/*
 * Hosts the shared wavelength manager panel in a dialog owned by the application window and
 * forwards every interface call and wavelength event to that panel. A single instance is kept in a
 * static field and is created on first request. Hiding the dialog first saves the editor's pending
 * edits.
 */
package com.api.applications.boxer.ui.frames.devicemanager;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;

import java.awt.BorderLayout;

import javax.swing.JDialog;

public class UserDefinedWavelengthManagerDialog extends JDialog 
	implements IUserDefinedWavelengthManagerUI, WavelengthDefinitionListener 
{
    private static final String s_Title = "User-Defined Channel Manager";
    
    private static IUserDefinedWavelengthManagerUI s_Instance = null;

    private UserDefinedWavelengthManagerInternalFramePanel m_InternalProxy;

    //
    // Static accessor
    public static IUserDefinedWavelengthManagerUI getSharedInstance(BoxerAppWindow parent) {
        // The check is not synchronized. The parent from the first call becomes the owner, and
        // parents passed in later calls are ignored.
        if (s_Instance == null) {
        	s_Instance = new UserDefinedWavelengthManagerDialog(parent);
        }
        return s_Instance;
    }

    private UserDefinedWavelengthManagerDialog(BoxerAppWindow parent) {
        super(parent, s_Title);
        
        setLayout(new BorderLayout());
        m_InternalProxy = new UserDefinedWavelengthManagerInternalFramePanel();
        add(m_InternalProxy, BorderLayout.CENTER);
        // Sizes the dialog to the panel's preferred size.
        pack();
    }

    //
    // IUserDefinedWavelengthManagerUI
    //
    public void open() {
    	setVisible(true);
    }
    
    public void setVisible(boolean visible) {
        // Saving before hiding commits an accepted name edit whenever the dialog is hidden through
        // this method.
        if (!visible)
            saveEditor();
        super.setVisible(visible);
    }
    
    public void showEditor(UserDefinedWavelength wavelength) {
        m_InternalProxy.showEditor(wavelength);
    }
    
    public void saveEditor() {
        m_InternalProxy.saveEditor();
    }
    
    public void setActiveButtons(boolean bAdd, boolean bDelete) {
    	m_InternalProxy.setActiveButtons(bAdd, bDelete);
    }
    
    //
    // WavelengthDefinitionListener
    //
    public void wavelengthDefinitionHandler(WavelengthDefinitionEvent wde) {
    	m_InternalProxy.wavelengthDefinitionHandler(wde);
    }
}
