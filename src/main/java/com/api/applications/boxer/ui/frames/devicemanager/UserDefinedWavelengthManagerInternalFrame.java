/*
 * Hosts the shared wavelength manager panel in a closable, resizable internal frame on the
 * application window's desktop and forwards interface calls and wavelength events to that panel. A
 * single instance is kept in a static field and is created on first request, starting hidden. open
 * removes a lingering desktop icon, adds the frame to the desktop if needed, and raises and
 * selects it. Hiding the frame first saves the editor's pending edits.
 */
package com.api.applications.boxer.ui.frames.devicemanager;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;

import java.awt.Container;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

public class UserDefinedWavelengthManagerInternalFrame extends JInternalFrame 
	implements IUserDefinedWavelengthManagerUI, WavelengthDefinitionListener 
{
    private final static String s_Title = "User-Defined Channel Manager";

    private static IUserDefinedWavelengthManagerUI s_Instance = null;

    private UserDefinedWavelengthManagerInternalFramePanel m_InternalProxy;
    
    private BoxerAppWindow m_MainFrame;
    private Container m_Container;
    
    //
    // Static accessor
    //
    public static IUserDefinedWavelengthManagerUI getSharedInstance(BoxerAppWindow parent) {
        // Not synchronized; parents passed after the first call are ignored.
        if (s_Instance == null) {
        	s_Instance = new UserDefinedWavelengthManagerInternalFrame(parent);
        }
        return s_Instance;
    }

    private UserDefinedWavelengthManagerInternalFrame(BoxerAppWindow parent) {
        // Flags: resizable, closable, maximizable, iconifiable.
        super(s_Title, true, true, true, true);

        m_MainFrame = parent;
        
        setFrameIcon(SimpleImageIcon.loadImageIcon("/images/project16.gif"));
        // Hiding instead of disposing lets the shared instance be opened again.
        setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        
        m_Container = getContentPane();
        
        m_InternalProxy = new UserDefinedWavelengthManagerInternalFramePanel();
        m_Container.add(m_InternalProxy);
        pack();
        // Goes through the override below, so the new panel's editor is saved once here.
        setVisible(false);
    }

    //
    // IUserDefinedWavelengthManagerUI
    //
    public void open() {
        // A leftover desktop icon is removed so that the frame is not shown alongside its icon.
        JDesktopIcon icon = getDesktopIcon();
        if (icon != null && m_MainFrame.desktopPaneContains(icon)) {
        	m_MainFrame.getDesktopPane().remove(icon);
        	m_MainFrame.getDesktopPane().validate();
        	m_MainFrame.getDesktopPane().updateUI();
        }
        
        if (!m_MainFrame.desktopPaneContains(this))
        	m_MainFrame.getDesktopPane().add(this);
		
        // setSelected throws PropertyVetoException if a listener vetoes selection; the frame is
        // still visible and in front when that is logged.
        try {
            setVisible(true);
            moveToFront();
            setSelected(true);
        } catch (PropertyVetoException e) {
            Debug.warn(this, "Exception showing frame", e);
        }
    }
    
    public void setVisible(boolean visible) {
        // Hiding always saves the editor first.
        if (!visible)
            saveEditor();
        super.setVisible(visible);
    }
    
    public void showEditor(UserDefinedWavelength wavelength) {
        m_InternalProxy.showEditor(wavelength);
    }
    
    public void saveEditor() {
        // Guards calls to the overridden setVisible made before the constructor assigns the panel.
        if (null == m_InternalProxy)
            return;
        m_InternalProxy.saveEditor();
    }
    
    //
    // WavelengthDefinitionListener
    //
	public void wavelengthDefinitionHandler(WavelengthDefinitionEvent wde) {
		m_InternalProxy.wavelengthDefinitionHandler(wde);
	}
    
    public void setActiveButtons(boolean bAdd, boolean bDelete) {
    	m_InternalProxy.setActiveButtons(bAdd, bDelete);
    }
}
