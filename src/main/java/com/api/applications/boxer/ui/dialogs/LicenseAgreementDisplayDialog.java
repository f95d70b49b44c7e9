/*
 * Builds one dialog that shows a rich-text license document, read from the application directory,
 * in a read-only scrollable editor pane. The constructor picks a window icon from the application
 * name, then sizes and centers the window at 800 by 600. It then loads the file and registers the
 * dialog as its own focus listener, so the dialog disposes itself once it loses focus.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LicenseAgreementDisplayDialog extends JDialog implements WindowFocusListener
{
    private final String    m_AppName;
    private final String    m_RtfFileName = "GE_healthcare_sw_agreement.rtf";

    //instance data
    private static LicenseAgreementDisplayDialog   s_Instance = null;

    private final int       m_DialogWidth = 800;
    private final int       m_DialogHeight = 600;

    private JEditorPane     m_RtfPane = null;  

    /**
     * Creates the dialog on the first call and returns the same object afterwards; synchronization
     * keeps two threads from each building one.
     */
    public static synchronized LicenseAgreementDisplayDialog getSharedInstance()
    {
    	if (s_Instance == null)
    	{
    		s_Instance = new LicenseAgreementDisplayDialog();
    	}
    	
    	return s_Instance;
    }

    private LicenseAgreementDisplayDialog()
    {
        setTitle("License Agreement");
        
        //the application name selects the matching window icon
        m_AppName = BaseApplication.getInstance().getApplicationName();

        // If the per-application icon is not found, the generic fallback image is tried; if both
        // are missing, the default window icon stays.
        ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/" + m_AppName + " icon 64.gif");
        if(icon == null)
        {
           icon = SimpleImageIcon.loadImageIcon("/images/app_fallback_icon.gif");
        }

        if(icon != null)
        {
            this.setIconImage(icon.getImage());
        }

	    GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);   
	
	    Container contentPane = getContentPane();

        JPanel rtfPanel = new JPanel();      
	    rtfPanel.setBorder(GuiUtil.etchedBorder);
        rtfPanel.setLayout(new BorderLayout());
	    contentPane.add(rtfPanel, BorderLayout.CENTER);

        m_RtfPane = new JEditorPane();        
        m_RtfPane.setEditable(false);

         m_RtfPane.setContentType("text/rtf");

        String sFullPath = Platform.getApplicationDir() + File.separator + m_RtfFileName;

        try
	    {
            File file = new File(sFullPath);
            // Going through File and URI turns the platform path, with its separators and any
            // special characters, into a valid file URL.
            URL url = file.toURI().toURL();

            m_RtfPane.setPage(url);  
        }
        catch(Exception e)
        {
            // A missing or unreadable file is only logged; the dialog is still built and shows an
            // empty pane.
            Debug.warn(this, "Failed to load license file:" + sFullPath, e);
        }

        m_RtfPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), 
                                         BorderFactory.createEmptyBorder(5,5,5,5)));
        JScrollPane jsp = new JScrollPane(m_RtfPane);
        rtfPanel.add(jsp, BorderLayout.CENTER);

        addWindowFocusListener(this);


	}


    public void windowGainedFocus(WindowEvent event)
    {

    }

    public void windowLostFocus(WindowEvent event)
    {
  		// Losing focus closes and releases the dialog, so it acts like a popup that vanishes when
  		// another window is activated.
  		dispose();
    }

}
