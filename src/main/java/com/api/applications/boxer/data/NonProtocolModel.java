package com.api.applications.boxer.data;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**************************************************************
 * Holds the data and encapsulates the logic for anything
 * that is not within the context of acquisition protocols.
 * ScanData, CurrentProtocolModel & ProtocolEditorModel are 
 * examples of other models, with more specific areas of responsibilities.
 * 
 **************************************************************/
public class NonProtocolModel extends Component implements ICScannerListener, ChannelsListener, CurrentProtocolListener
{		
	// STATIC DEFAULT VALUES
	public static double ZPOSITION_DEFAULT = 2525;
	public static double ZSTEP_DEFAULT = 1; 
	public static double ZSTEP_MIN_DEFAULT = 0.1; 
	public static double ZSTEP_MAX_DEFAULT = 100;        

	public enum MiniScanInProgress{TRUE, WITHSAVE, FALSE};
	
	// STATIC INSTANCE	
	private static NonProtocolModel s_Instance = null;

	// VARIABLES
	private double m_ZStep = ZSTEP_DEFAULT;                                                // in um
	private double m_ZPosition_cc = ZPOSITION_DEFAULT;
	private ICScanner m_ScannerModel;  
	private ICCamera m_Camera;
	private MiniScanInProgress m_MiniScanInProgress = MiniScanInProgress.FALSE;
	private Wavelength m_CurrentWavelength = null; // the current wavelength shown in the ui, but could be different from CurrentRun
	private DeltaVisionObjectiveLensConfigEngine m_LensConfigEngine;
	private String m_ConfigFolder;
	private Vector<DeltaVisionObjectiveLensConfigInfo> m_Lenses;
	private HashMap<Integer, DeltaVisionObjectiveLensConfigInfo> m_LensesMap;	
	private UIModeListener.UIMode m_UIMode = UIModeListener.UIMode.NORMAL;
	private String m_CurrentProtocolPageName = null; //initially note set to select the first page
	private boolean m_IsStartupSnapshot = false;
	private boolean m_IsMemoryLimitedMode = false;
	private boolean m_BurstTestInProgress = false; // when burst test in progress, ask the question of whether to continue burst at the end of single Z snap session			
	private double []m_EdgeConfocalRows = new double[20];  //20 is the max number of row for edge confocal

	//GETTERS

	//=========================================================
	/**************************************************************
	 * Singleton instance constructor.
	 * 
	 * @return the object's single instance
	 **************************************************************/
	public static NonProtocolModel getInstance()
	{
		// The instance is created lazily on first call with no synchronization, so the first call
		// must come from a single thread or two instances could be built.
		if( s_Instance == null )
		{
			s_Instance = new NonProtocolModel();                                         
		}

		return s_Instance;          
	}                                          

	/**************************************************************
	 * private constructor                                
	 **************************************************************/
	private NonProtocolModel()
	{		
		// The constructor talks to shared hardware singletons, so creating the model requires the
		// scanner and its camera to be available.
		m_ScannerModel = ICScanner.getSharedInstance();	
		m_Camera = m_ScannerModel.getCamera();
		// Z starts from the camera's reported position rather than ZPOSITION_DEFAULT, so the
		// default only survives if that call fails.
		m_ZPosition_cc = m_Camera.getCameraPositionZ_cc();
		// Registering here lets camera-reported Z changes flow back into this model through
		// ScannerStatusChanged.
		m_ScannerModel.addScannerEventListener(this);	
		m_ConfigFolder = BoxerConfigEngine.getSharedInstance().getConfigPath() + File.separator;
		m_LensConfigEngine = DeltaVisionObjectiveLensConfigEngine.getSharedInstance(m_ConfigFolder);  
		m_Lenses = m_LensConfigEngine.getDVObjectiveLensConfigList();
		// The map is built once from the lens list; lenses added to the list later are not
		// reflected in it.
		m_LensesMap = _mapLenses(m_Lenses);

		// edge confocal log
		Arrays.fill(m_EdgeConfocalRows, -1);
		
		// Add a listener to the protocol model and when set the run wavelengths
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);	
		// Both property names must be registered, otherwise protocolChange or channelsChange would
		// never be called.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);	
	}	
	
	public boolean isStartupSnapshot()
	{
		return m_IsStartupSnapshot;
	}
	
	/**************************************************************
	 * Method to execute when a scanner event is detected.
	 * 
	 * @param theEvent the scanner event that was detected
	 **************************************************************/
	public void ScannerStatusChanged( ICScannerEvent theEvent )
	{
		if( theEvent != null )
		{
			// Only event ID 0 resyncs Z; the sync passes false so the model follows the camera
			// without commanding another move.
			if( theEvent.getEventID() == ICScannerEvent.EID_CAMERA_POSITION_CHANGED ) 
			{
				this.setZPosition_cc(m_Camera.getCameraPositionZ_cc(), false);
			}
		}
	}

	public double getZStep() 
	{
		return m_ZStep;
	}

	public double getZPosition_cc()
	{
		return m_ZPosition_cc;
	}
	
	// SETTERS

	//=========================================================
	/**************************************************************
	 * Method to set the value of z step.
	 * 
	 * @param step the new step value
	 **************************************************************/
	public void setZStep(double step) 
	{
		// Exact double comparison: a value that differs only by rounding still counts as a change
		// and fires a notification.
		if(step == m_ZStep)
		{
			return;
		}
		
		m_ZStep = step; 	

		// notify all registered UI within AppObject
		EventNotifier.getInstance().notifyZStepChanged(new Double(m_ZStep));
	}

	/**************************************************************
	 * Set focus position
	 * move z, if requested z position is different from current z 
	 *
	 * @param position_cc: absolute z position (cc of flat top) 
	 **************************************************************/
	public boolean setZPosition_cc(double position_cc)
	{
		return setZPosition_cc(position_cc, true);
	}
	
	/**************************************************************
	 * Set focus position
	 * move z, if requested z position is different from current z 
	 *
	 * @param position_cc: absolute z position (cc of flat top) 
	 **************************************************************/
	public boolean setZPosition_cc(double position_cc, boolean moveCamera)
	{		
		// An exactly equal request returns true at once and sends no notification.
		if( position_cc == m_ZPosition_cc) 
		{	
			// Z is the same: nothing to do
			return true;
		}
		
		// Kept so the old value can be restored if the move fails or throws.
		double lastZ = m_ZPosition_cc;
		
		m_ZPosition_cc = position_cc;                                                
		
		try 
		{
			// Values are compared at a resolution of 0.001 um; for example 2525.0004 and 2525.0001
			// both round to 2525000, so no hardware move and no notification happen, though the
			// field still takes the new value.
			if( Math.round(1000 * m_ZPosition_cc) != Math.round(1000 * lastZ) ) 
			{
				if (moveCamera)
				{
					ICSlide stage = m_ScannerModel.getSlide();
					ICLen lens = ScanManager.getSharedInstance().getCurrentLens();
					
					// The target is clipped to what the stage and current lens allow before
					// moving, so the stored Z can differ from the requested one.
					m_ZPosition_cc = ICCommands.clipZCoord_cc(m_ZPosition_cc, stage, lens);
					
					if (!_moveZ(m_ZPosition_cc, stage)) // focus camera
					{
						// On a failed move the previous Z is restored and no change is notified.
						m_ZPosition_cc = lastZ;
						return false;
					}
				}
				
				// notify all registered UI within AppObject
				EventNotifier.getInstance().notifyZChanged(m_ZPosition_cc);	
				
			} 
			else 
			{
				Debug.info(this, "m_FocusPositionField.actionPerformed() - Requested Z & current Z are the same - Request to hardware was not sent");
			}
		} 
		catch( Exception e ) 
		{
			// Any exception also rolls Z back, so listeners never see a position that was not
			// reached.
			m_ZPosition_cc = lastZ; 
			Debug.warn(this, "Unable to set z position: ", e);
			
			return false;
		}

		return true;
	}

	public boolean isBurstTestInProgress() 
	{
		return m_BurstTestInProgress;
	}


	public void setBurstTestInProgress(boolean burstTestInPropgress) 
	{
		this.m_BurstTestInProgress = burstTestInPropgress;
	}

	public boolean isMiniScanInProgress()
	{
		// WITHSAVE does not count as TRUE here; callers that need either state must check both
		// methods.
		return m_MiniScanInProgress == MiniScanInProgress.TRUE;
	}
	
	public boolean isMiniScanInProgressWithSave()
	{
		return m_MiniScanInProgress == MiniScanInProgress.WITHSAVE;
	}
	
	public void setMiniScanInProgress(MiniScanInProgress minimScanInProgress)
	{
		this.m_MiniScanInProgress = minimScanInProgress;
	}
	
	public UIModeListener.UIMode getUIMode()
	{
		return m_UIMode;
	}
	
	public void setUIMode(UIModeListener.UIMode uiMode)
	{
		if (uiMode != m_UIMode)
		{
			m_UIMode = uiMode;
			EventNotifier.getInstance().notifyUIModeChanged(m_UIMode);
		}
	}

	public String getCurrentProtocolPageName()
	{
		return m_CurrentProtocolPageName;
	}
	
	public void setCurrentProtocolPageName(String currentProtocolPage)
	{
		m_CurrentProtocolPageName = currentProtocolPage;
		// Every call notifies, even when the page name is unchanged.
		EventNotifier.getInstance().notifyMainFrameRequest(
				MainFrameEvent.PROTOCOL_PAGE_CHANGED, currentProtocolPage, null);
		
	}

	public Wavelength getCurrentWavelength()
	{
		return m_CurrentWavelength;
	}
	
	public void setCurrentWavelength(Wavelength wavelength)
	{
		// Reference comparison: an equal but distinct Wavelength object still counts as a change
		// and re-sets the filters.
		if (m_CurrentWavelength == wavelength)
			return;
		
		m_CurrentWavelength = wavelength;
		
		// Setting null clears the field but neither changes filters nor notifies listeners.
		if (wavelength != null)		
		{
			ICScanner.getSharedInstance().setFilters(wavelength.getExFilterName(), wavelength.getEmFilterName());
			EventNotifier.getInstance().notifyCurrentChannelChanged(wavelength);
		}
	}

	public Vector<DeltaVisionObjectiveLensConfigInfo> getLenses()
	{
		return m_Lenses;
	}
	
	public HashMap<Integer, DeltaVisionObjectiveLensConfigInfo> getLensesMap()
	{
		return m_LensesMap;
	}	

	public boolean isMemoryLimitedMode()
	{
		return m_IsMemoryLimitedMode;
	}
	
	public void setMemoryLimitedMode(boolean memoryLimitedMode)
	{
		if (m_IsMemoryLimitedMode != memoryLimitedMode)
		{
			m_IsMemoryLimitedMode = memoryLimitedMode;
			// The first argument is always the negation of the second.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.MEMORY_LIMITED_MODE, !memoryLimitedMode, memoryLimitedMode);
		}
	}	
	
	private HashMap<Integer, DeltaVisionObjectiveLensConfigInfo> _mapLenses(Vector<DeltaVisionObjectiveLensConfigInfo> lenses)
	{
		HashMap<Integer, DeltaVisionObjectiveLensConfigInfo> lensesMap = new HashMap<Integer, DeltaVisionObjectiveLensConfigInfo>();
		DeltaVisionObjectiveLensConfigInfo lens;
		
		// A null or empty list yields an empty map, never null.
		if (lenses != null && lenses.size() > 0)
		{
			for (int i = 0; i < lenses.size(); i++)
			{
				lens = lenses.elementAt(i);
				// Lenses with a duplicate id overwrite earlier entries, so the last one in the
				// list wins.
				lensesMap.put(lens.getId(), lens);
			}
		}		
		
		return lensesMap;
	}
	
	/**************************************************************
	 * Adjust the current field of view to focus on the desired Z position.
	 *
	 * @param positionZ_cc: absolute Z position (cc of flat top) 
	 **************************************************************/
	private boolean  _moveZ(double positionZ_cc, ICSlide stage)
	{
		// Readiness is checked again below because the error dialog needs the window to exist.
		if (!BoxerAppWindow.isReady())
		{
			return false;
		}
		
		BoxerAppWindow protocolEditor = BoxerAppWindow.getSharedInstance();
		
		if( !m_ScannerModel.isCameraInScannableArea() )
		{
			protocolEditor.displayErrorMessage("Cannot move z position", "The plate is not within the scannable area");
			return false;
		}		
		
		ICScanner scanner = ICScanner.getSharedInstance();
		ICSController controller = ICSController.getSharedInstance();
		boolean success = false;
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		if (!BoxerAppWindow.isReady() || BoxerAppWindow.getProtocolEditorWizardUI() == null || protocol == null)
			return false;
		
		// The clone keeps the Z offset change below out of the protocol's own channel setup.
		ChannelSetupInfo info = BoxerAppWindow.getProtocolEditorWizardUI().getChannelSetupInfo(protocol.getWavelengthIndex(getCurrentWavelength())).clone(); //need a deep copy
		
		// we are just moving to a a position to see something, so cancel offset
		info.setZOffset(0);  //this is offset used during protocol scan.  not for manual positioning
		
		// Confocal-only settings
		if (BaseApplication.getInstance().isConfocal())
		{
			scanner.setLaserPower(info.getExFilterName(), info.getLaserPower_frac());
			scanner.setShutterRows(info.getApertureRows());
		    scanner.setEdgeConfocalMode(info.getEdgeConfocalMode());
		}
		
	    // Region and binning come from the current protocol so the snapshot matches protocol
	    // imaging.
	    CameraRoiSettings camRoi = protocol.getCamera().getRoiValue();
	    int binning = protocol.getCamera().getBinningValue();
	    
   		success = controller.moveToZTakeSnapshot(positionZ_cc, stage, info, camRoi, binning);	  		    
   		
    	// update the ui with new Focus info for 1st channel of current protocol
		if (success) 
		{
	    	BoxerAppWindow.getProtocolEditorWizardUI().getAutofocusCardPanel().refreshFirstChannelZPositionInfo();
		}
		
		return success;
	}
	
	public void channelsChange(ChannelsEvent event)
	{
		if (event.isFromCurrentProtocol())
		{
			// The wavelength update is deferred to the Swing event thread; the event is passed as
			// an argument to the runnable.
			SwingUtilities.invokeLater((new RunnableWithArgs(event ) {
				public  void run() {
					
					ChannelsEvent changedEvent = (ChannelsEvent)getArgs()[0];
					
					if (changedEvent.getChannels().size() > 0)
					{
						// The current wavelength is kept while it still belongs to the protocol;
						// otherwise the first channel is selected.
						if (changedEvent.getProtocol().getWavelengthIndex(getCurrentWavelength()) < 0)
						{
							setCurrentWavelength(changedEvent.getChannels().get(0));
						}
					}
					else
					{
						setCurrentWavelength(null);
					}
				}
			}));			
		}
	}

	public void protocolChange(CurrentProtocolEvent event)
	{
		if (event.isFromCurrentProtocol())
		{
			// True only while the window is not ready and the camera is outside the scannable
			// area; it is cleared again once the deferred update runs.
			m_IsStartupSnapshot = (!BoxerAppWindow.isReady() && !ICScanner.getSharedInstance().isCameraInScannableArea());
			
			// While the window is validating a protocol chain, the current wavelength is left
			// unchanged.
			if (!BoxerAppWindow.isReady() || !BoxerAppWindow.getSharedInstance().isValidatingProtocolChain())
			{
				SwingUtilities.invokeLater((new RunnableWithArgs(event ) {
					public  void run() {
						
						CurrentProtocolEvent changedEvent = (CurrentProtocolEvent)getArgs()[0];
						
						if (changedEvent.getProtocol().getWavelengths().size() > 0)
						{
							setCurrentWavelength(changedEvent.getProtocol().getWavelengths().get(0));
						}
						else
						{
							setCurrentWavelength(null);
						}
						
						m_IsStartupSnapshot = false;
					}
				}));			
			}
		}
		
		// Every protocol change, including one not from the current protocol, resets all stored
		// row overrides to -1 ("not set").
		Arrays.fill(m_EdgeConfocalRows, -1);
	}

	public void setEdgeConfocalRows(int wavelIndex, double aperture_rows)
	{
		// The index is not checked; a value outside 0..19 throws ArrayIndexOutOfBoundsException.
		m_EdgeConfocalRows[wavelIndex] = aperture_rows;
	}
	
	public double getEdgeConfocalRows(int wavelIndex)
	{
		// A negative index returns 0 rather than -1.
		if (wavelIndex < 0)
			return 0;
		
		double rows = m_EdgeConfocalRows[wavelIndex];			
		
		// -1 means no override, so the value falls back to the protocol wavelength's aperture
		// rows; it stays -1 when no protocol exists or the index is past its wavelengths.
		if (rows < 0 && ProtocolConfig.getCurrentProtocol() != null)
		{
			List<Wavelength> wavels = ProtocolConfig.getCurrentProtocol().getWavelengths();
			if (wavelIndex < wavels.size())
			{
				rows = wavels.get(wavelIndex).getAperture_rows();
			}
		}
		
		return rows;
	}
}
