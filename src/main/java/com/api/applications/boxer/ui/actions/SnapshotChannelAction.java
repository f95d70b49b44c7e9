package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.components.userdefined.IChannelSnapshotIndex;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.exception.FailedToGetDataBlockException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Takes a single snapshot for one channel; fires WORKING_PROPERTY around the run when used as a
 * button action.
 */
public class SnapshotChannelAction extends AbstractAction {

  /**
   * Fired with true before a snapshot is executed and with false afterwards
   */
  public static final String WORKING_PROPERTY = "SnapshotChannelAction.working";
  
  private BoxerAppWindow m_MainFrame = null;
  private IProtocolEditorWizardUI m_ProtocolEditor = null;
  private ScanManager m_ScanManager = null;
  
  private boolean m_ResetCurrentChannel = false;
  
  
  public static void exec(int channelIndex) {

    // Each call uses a fresh instance, so current channel reset is off.
    new SnapshotChannelAction().execute(channelIndex);
    
  } //-- end exec()
  
  public SnapshotChannelAction() {}
  
  public SnapshotChannelAction(boolean resetChannel) {
    m_ResetCurrentChannel = resetChannel;
  }
  
  /**
   * Takes a picture at the current stage location with the chosen channel 
   * attributes. If the plate is outside the scannable area, an image is
   * acquired at the center of well A01 with laser auto-focus instead.
   * 
   * @param   channelIndex  index of the channel; negative values are rejected
   */
  public void execute( int channelIndex ) {
    
    /* this may be called by action, so main frame & protocol editor may be
     * null when ctor is called
     */
    if ( m_MainFrame == null ) {
      m_MainFrame = BoxerAppWindow.getSharedInstance();
    }
    
    if ( m_ProtocolEditor == null ) {
      m_ProtocolEditor = BoxerAppWindow.getProtocolEditorWizardUI();
    }
    
    if ( m_ScanManager == null ) {
      m_ScanManager = ScanManager.getSharedInstance();
    }
    
    // Checked after the shared objects are fetched, so they stay cached even when the index is
    // rejected.
    if ( channelIndex < 0 ) {
      
      String msg = "Invalid channel selection. Select a valid channel in the channel list.";
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,  msg, null);
      
      return;
     
    }
    
    /* in restricted mode, set up channel from the current scanner state */
    ChannelSetupInfo channel = null;
    // In restricted mode the channel comes from the scanner's current filters and exposure,
    // ignoring the protocol editor and the index.
    if ( BoxerAppWindow.getSharedInstance().getAccessState().isRestricted() ) {
      
      ICScanner scanner = ICScanner.getSharedInstance();
      channel = new ChannelSetupInfo(
          scanner.getCurrentEmissionFilter().getFilterName(),
          scanner.getCurrentExcitationFilter().getFilterName(),
          scanner.getCamera().getExposure_sec());
      
      channel.setImageTypeDescription(
          ImageModeConfig.getImageTypeNameByIndex(
              ImageModeConfig.IMAGE_TYPE_2D));
      
    } else {
      
      channel = m_ProtocolEditor
        .getChannelSetupInfo(channelIndex);
      
    }
    
    /* binning & roi values from the current protocol camera */
    int binning = ProtocolConfig.getCurrentProtocol()
      .getCamera().getBinningValue();
    
    CameraRoiSettings roiSettings = ProtocolConfig.getCurrentProtocol()
      .getCamera().getRoiValue();
    
    /* check plate/slide is inside scannable area or not*/
    StringBuilder sb = new StringBuilder();
    // isSnapShotSetupOK fills sb with the reason when setup fails.
    if ( m_MainFrame.isSnapShotSetupOK(channel, sb) == false ) {
      
      // This exact text is the one failure that goes on to the well A01 fallback below; any change
      // to the message wording breaks that path.
      if ( sb.toString().equals(BoxerAppWindow.SETUP_FAILURE_REASON_OUT_OF_AREA) == false ) {
        
        // Errors are not shown during the startup snapshot, but the snapshot still stops.
        if ( NonProtocolModel.getInstance().isStartupSnapshot() == false ) {
          
          JOptionPane.showMessageDialog(m_MainFrame, 
              sb.toString(), 
              "Snapshot failed", 
              JOptionPane.ERROR_MESSAGE);
          
        }
        return;
      }    
    }
    
    // Already set at the top of the method; this repeat only matters if that assignment returned
    // null.
    if ( m_ScanManager == null ) {
      
      m_ScanManager = ScanManager.getSharedInstance();
      
    }
    
    /* set data block binning attributes */
    m_ScanManager.getScanSetupInfo().setBinningX(binning);
    // Binning is applied equally to both axes.
    m_ScanManager.getScanSetupInfo().setBinningY(binning);
    
    /* Set Roi attribute */
    m_ScanManager.getScanSetupInfo().setRoiValue(roiSettings);
    
    // The finally block always restores the cursor, even after a failure.
    try {
      
      // notify main frame that process can't interrupted
      EventNotifier.getInstance().notifyMainFrameRequest(
          MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);

      /* for channel - axial offset not used */
      ChannelSetupInfo psInfo = channel.clone();
      psInfo.setZOffset(0.0);
      
      /* if current channel is reset, set it current */
      if (m_ResetCurrentChannel) {
        // Uses channelIndex as a wavelength list index, so it must also be valid there, not only
        // in the channel list.
        Wavelength wavelength = ProtocolConfig.getCurrentProtocol().getWavelengths().get(channelIndex);
        NonProtocolModel.getInstance().setCurrentWavelength(wavelength);
      }

      
      // Reuses the failure text from the setup check; in the success path sb is empty and the
      // normal snapshot runs.
      if(sb.toString().equals(BoxerAppWindow.SETUP_FAILURE_REASON_OUT_OF_AREA)) {
        
        /* if the plate is not within the scannable area then 
         * set execution snapshot position at the well (A01) in the protocol.
         */
        WellInfo myWellInfo = ProtocolConfig.getCurrentProtocol().
          getDevice().getWellMap().get("A01");   
        
        /* acquire at the center of well A01 with laser auto-focus */
        if (myWellInfo != null) {
          
          EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,"Outside Scannable Area",
              "Attempting to acquire an image at the center of well A01 with laser auto-focus.");
        
          double x = myWellInfo.getCenterPositionX_um();
          double y = myWellInfo.getCenterPositionY_um();
          // Starts at the slide's minimum Z bound so auto-focus searches from there.
          double z = ICScanner.getSharedInstance().getSlide().getScanBoundMinZ_sc();
          
          m_ScanManager.load(x, y, z);
          m_ScanManager.performLaserAutoFocus(ProtocolConfig.getCurrentProtocol(), true);
          
          
        } 
        
      }
      else {  
        
        m_ScanManager.psSnapShot(psInfo);  
        
      }
            
    } catch (CameraOutsideScanableAreaException csae) {
      
      String title = "Snapshot failed";
      String msg = "The plate is not within the scannable area";
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, title, msg);
      
    } catch (FailedToGetDataBlockException e) {
      Debug.warn(this,"Snapshot failed : " + e.getMessage());
    } catch (Exception e) {
      
      Debug.warn(this,"Snapshot failed", e);
      
      String title = "Snapshot failed";
      String msg = e.getMessage();
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, title, msg);
      
      // Only generic failures trigger scanner recovery; the two specific exceptions above do not.
      m_ScanManager.recoverFromException(e);
      
    } finally {
      
      // notify main frame that scan has finished
      EventNotifier.getInstance().notifyMainFrameRequest(
          MainFrameEvent.CURSOR_REQUEST, null, null);
     
    }
    
  } //-- end execute()
  
  /**
   * gets called when Snapshot button is pressed.
   */
  public void actionPerformed( ActionEvent event) {
    
    // Only runs with assertions on; otherwise a wrong source fails at the cast below.
    assert( event.getSource() instanceof IChannelSnapshotIndex);

    // fire property change that indicates working
    firePropertyChange(WORKING_PROPERTY, null, new Boolean(true));

    // execute
    execute( ((IChannelSnapshotIndex)event.getSource()).getChannelIndex() );

    // fire property change that indicates working is done
    firePropertyChange(WORKING_PROPERTY, null, new Boolean(false));
    
  } //-- end actionPerformed()
  
} //-- end public class SnapshotChannelAction
