/*
 * Provides one shared service dialog, built on the first getSharedInstance call, with a toolbar
 * above a vertical split of a wavelength panel and a command panel. Each of the three child
 * components is given both the main window and this dialog. Closing only hides the dialog, so the
 * same instance and its panels persist, and open() shows them again.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.components.ServiceConsoleInteranlFrameToolBar;
import com.api.applications.boxer.ui.frames.panels.IServiceConsoleUI;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.ui.panels.service.ServiceCommandPanel;
import com.api.applications.boxer.ui.panels.service.ServiceWavelengthPanel;
import com.api.framework.util.Debug;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ServiceConsoleDialog extends JDialog implements IServiceConsoleUI {

	private 	BoxerAppWindow m_MainFrame = null; //the main application window.
	/**
	 * Created lazily by getSharedInstance; after that, the mainFrame passed on later calls is
	 * ignored.
	 */
	private static ServiceConsoleDialog s_Instance = null; // singleton instance
	
	private ServiceConsoleInteranlFrameToolBar m_ServiceConsoleInteranlFrameToolBar = null;
	private ServiceWavelengthPanel m_ServiceWavelengthPanel = null;
	private ServiceCommandPanel m_ServiceCommandPanel = null;
	
	// Returns a shared "singleton" instance of this dialog for use throughout the application.
	public static synchronized ServiceConsoleDialog getSharedInstance(BoxerAppWindow mainFrame) {
		// The method is synchronized, so concurrent first calls still create only one dialog.
		if (s_Instance == null) {
			s_Instance = new ServiceConsoleDialog(mainFrame);

		}
		return s_Instance;
	}
	
	
	/**
	 * Constructor
	 */
	private ServiceConsoleDialog(BoxerAppWindow mainFrame) {
		super(mainFrame);
		
		this.setTitle("Service Console");
		this.setLayout(new BorderLayout());
		
		
		m_MainFrame = mainFrame;
		// Hiding instead of disposing keeps the singleton reusable, so open() can show it again
		// after the user closes it.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		m_ServiceConsoleInteranlFrameToolBar = new ServiceConsoleInteranlFrameToolBar(m_MainFrame,this);
		this.add(m_ServiceConsoleInteranlFrameToolBar,BorderLayout.PAGE_START);
		
		JPanel servicePanel = new JPanel();
		servicePanel.setLayout(new BorderLayout());
		servicePanel.setBorder(GuiUtil.etchedBorder);
		add(servicePanel,  BorderLayout.CENTER);

		m_ServiceWavelengthPanel = new ServiceWavelengthPanel(m_MainFrame, this);
		m_ServiceCommandPanel = new ServiceCommandPanel(m_MainFrame,this);
		// The wavelength panel goes on top and the command panel below.
		JSplitPane splitPane = new IUISplitPane(JSplitPane.VERTICAL_SPLIT, m_ServiceWavelengthPanel, m_ServiceCommandPanel);
		// Starts the wavelength panel at 220 pixels high.
		splitPane.setDividerLocation(220);
		servicePanel.add(splitPane,BorderLayout.CENTER);

		// Packs only after every component is added, so the dialog is sized to fit all of them.
		this.pack();
		Debug.info(this, "Finished creating InternalFrame " + this.getClass().getName());
		
	}

	public void open() {
     	this.setVisible(true);
	}
		
	
}//end class ServiceConsoleDialog...
