package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.frames.panels.IRefreshApertureCalibrationUI;
import com.api.applications.boxer.ui.frames.panels.SelectApertureCalibrationInternalFramePanel;
import com.api.framework.util.Debug;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class SelectApertureCalibrationDialog extends JDialog implements IRefreshApertureCalibrationUI {

	private static IRefreshApertureCalibrationUI s_Instance = null; // singleton instance
	private BoxerAppWindow m_MainFrame = null; //the main application window.
	private ScanManager m_ScanManager = null;
	private SelectApertureCalibrationInternalFramePanel m_InternalProxy = null; //Maintains interconnection with all components of this internal frame.
	
	// Returns a shared "singleton" instance of this dialog for use throughout the application.
	public static synchronized IRefreshApertureCalibrationUI getSharedInstance(BoxerAppWindow mainFrame) {
		if (s_Instance == null) {
			// The instance is created once, under the class lock. The private constructor stops
			// any other instance from being made.
			s_Instance = new SelectApertureCalibrationDialog(mainFrame);
		}
		return s_Instance;
	}
		
	/**
	 * Constructor
	 */
	private SelectApertureCalibrationDialog(BoxerAppWindow mainFrame) {
		// The dialog is owned by the main window, so it stays above it.
		super(mainFrame);

		this.setTitle("Aperture Calibration");
		this.setLayout(new BorderLayout());
		
		m_MainFrame = mainFrame;
		m_ScanManager = m_MainFrame.getScanManager();
		m_InternalProxy = new SelectApertureCalibrationInternalFramePanel(m_MainFrame);
		m_InternalProxy.getCloseButton().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_dispose();
			}//end actionPerformed()...
		});
		add(m_InternalProxy);
		pack();
		// The window is centered after pack(), so its final size is used.
		GuiUtil.centerWindow(this, this.getWidth(), this.getHeight());
		
	}//end SelectApertureCalibrationDialog()...
	
	// open the internal frame for use
	public void open() {
		m_InternalProxy.open();
		// Calls super.setVisible directly. This class does not override setVisible, so it behaves
		// the same as setVisible.
		super.setVisible(true);
	}// end open()...
	
	public void setProcessInfoMessage( String processInfo ) {
		m_InternalProxy.setProcessInfoMessage( processInfo );
	}//end setProcessInfoMessage()...

	public void setProcessInfoErrorMessage( String processInfo ) {
		m_InternalProxy.setProcessInfoErrorMessage( processInfo );
	}//end setProcessInfoErrorMessage()...
	
	private void _dispose() {
	   	try {
    		// Closing re-enables the galvo and refreshes its coordinate map. A failure only logs a
    		// warning and the dialog is still hidden.
    		m_ScanManager.getICCommands().psUseGalvo(true);
    		m_ScanManager.refreshGalvoCoordMap();
			}catch( Exception e ) {
	   		Debug.warn(this, "Refresh Aperture Calibration: USE_GALVO failed: " + e.getMessage());
			}//end try/catch...
	   	setVisible(false);
	}//end _dispose()...
	
	
}//end class SelectApertureCalibrationDialog...
