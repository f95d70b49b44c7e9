package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.frames.panels.IRefreshApertureCalibrationUI;
import com.api.applications.boxer.ui.frames.panels.RefreshApertureCalibrationInternalFramePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.tools.color.ColorMapManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class RefreshApertureCalibrationDialog extends JDialog implements IRefreshApertureCalibrationUI {

	private static IRefreshApertureCalibrationUI s_Instance = null; // singleton instance
	private BoxerAppWindow m_MainFrame = null; //the main application window.
	private ScanManager m_ScanManager = null;
	private RefreshApertureCalibrationInternalFramePanel m_InternalProxy = null; //Maintains interconnection with all components of this internal frame.
	private int m_LensId = 0; //lens id currently being calibrated
	private int m_WvIndex = 0;
	private String m_Color;
	private String m_MagString;
	private int [] m_OrigColorMap;
	private Wavelength m_CachedWv = null;
	
	// Returns a shared "singleton" instance of this dialog for use throughout the application.
	public static synchronized IRefreshApertureCalibrationUI getSharedInstance(BoxerAppWindow mainFrame) {
		// The instance is created lazily under the class lock, and the mainFrame from the first
		// call wins. Later calls ignore their argument.
		if (s_Instance == null) {
			s_Instance = new RefreshApertureCalibrationDialog(mainFrame);
		}
		return s_Instance;
	}
		
	/**
	 * Constructor
	 */
	public RefreshApertureCalibrationDialog(BoxerAppWindow mainFrame) {
		super(mainFrame);
		m_MainFrame = mainFrame;
		_init();
	}//end RefreshApertureCalibrationDialog()...
	
	private void _init() {
		_setTitle();
		this.setLayout(new BorderLayout());

		m_ScanManager = m_MainFrame.getScanManager();
		// The panel is built with empty strings and the starting lens and index of 0. reset()
		// fills in the real values later.
		m_InternalProxy = new RefreshApertureCalibrationInternalFramePanel(m_MainFrame, "", "", m_LensId, m_WvIndex);
		m_InternalProxy.getCancelButton().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_dispose();
			}//end actionPerformed()...
		});
		add(m_InternalProxy);
		pack();
	}//end _init()...
	
	private void _setTitle() {
		String newTitle = "Aperture Calibration";
		// The magnification and color are added only after reset() has set a positive lens id.
		// Before that, the title stays plain.
		if(m_LensId > 0)
			newTitle += String.format(": %s/%s", m_MagString, m_Color);
		setTitle(newTitle);
	}//end _setTitle()...
	
	// change the active wavelength
	public void reset(String mag, int lensId, String color) {
		m_LensId = lensId;
		m_Color = color;
		m_MagString = mag;
		
		// get the filter index of this color from the current ICS Filter
		ICFilterSet icFilter = ICScanner.getSharedInstance().getFilterSet();
		// When the color is "RGB", a fixed filter name is looked up instead: "488" on BlueFin and
		// "Blue" otherwise.
		String filterString = "Blue";
		if (BaseApplication.isBlueFin())
		{
			filterString = "488";
		}
		// m_Color must be non-null here, and the index found sets which protocol wavelength
		// cacheSettings and restoreSettings touch.
		m_WvIndex  = icFilter.getExFilterWheel().getFilterIndexByName(m_Color.equals("RGB")?filterString:m_Color);

		m_InternalProxy.reset(m_MagString, m_Color, m_LensId, m_WvIndex);
		_setTitle();		
	}//end reset()...

	// open the internal frame for use
	public void open() {
		m_InternalProxy.open();
		setVisible(true);
	}// end open()...
	
	public void setProcessInfoMessage( String processInfo ) {
		m_InternalProxy.setProcessInfoMessage( processInfo );
	}//end setProcessInfoMessage()...

	public void setProcessInfoErrorMessage( String processInfo ) {
		m_InternalProxy.setProcessInfoErrorMessage( processInfo );
	}//end setProcessInfoErrorMessage()...

	@Override
	public void setVisible(boolean f) {
		ViewerImagePanel viewer = null;
		// On show, the viewer's colormap is cloned before being replaced by monochrome, so the
		// later restore is not affected by changes to the live map.
		if ( f ) {
			// Dialog opening - store current state and set Dialog state.
			viewer = BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel();
			m_OrigColorMap = viewer.getColormap().clone();
			viewer.setColormap( ColorMapManager.getMonochromeColorMap().getColorMap() );
		} else {
			// Dialog closing - restore previous state and turn off.
			restoreSettings();
			// The null check skips the restore if the dialog was hidden before it was ever shown.
			if ( m_OrigColorMap != null )
				BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().setColormap( m_OrigColorMap );
		}//end if(f) ... else...
		
		super.setVisible(f);
	}//end setVisible()...
	
	private void _dispose() {
	   	try {
    		// Galvo use is re-enabled before hiding. A failure is only logged, so the dialog still
    		// closes.
    		m_ScanManager.getICCommands().psUseGalvo(true);
    		m_ScanManager.refreshGalvoCoordMap();
			}catch( Exception e ) {
	   		Debug.warn(this, "Refresh Aperture Calibration: USE_GALVO failed: " + e.getMessage());
			}//end try/catch...
	   	setVisible(false);
	}//end _dispose()...
	
	public void cacheSettings() {
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		if(p != null) {
			if(p.getWavelengths() != null && p.getWavelengths().size() > m_WvIndex) {
				m_CachedWv = p.getWavelengths().get(m_WvIndex);
				// The clone is cached, so later edits to the protocol's wavelength do not change
				// the saved copy.
				m_CachedWv = (Wavelength) m_CachedWv.clone();
			}
		}
		// AGS mode is set even when no wavelength was cached, and restoreSettings returns the mode
		// to NORMAL.
		LensIdMap.setMode(LensIdMap.Mode.AGS);
	}//end cacheSettings()...

	public void restoreSettings() {
		LensIdMap.setMode(LensIdMap.Mode.NORMAL);
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		// The cached copy is written back only if the list still holds m_WvIndex. m_CachedWv is
		// never cleared, so a later restore reapplies the same copy.
		if(p != null && m_CachedWv != null) {
			if(p.getWavelengths() != null && p.getWavelengths().size() > m_WvIndex) {
				p.getWavelengths().set(m_WvIndex, m_CachedWv);
				NonProtocolModel.getInstance().setCurrentWavelength(m_CachedWv);
			}
		}
	}//end restoreSettings()...
	
}//end class RefreshApertureCalibrationDialog...
