package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Component;

 /**
  * Extends Component only to get firePropertyChange for its listeners; it is never drawn.
  */
 public class SnapshotChannelAtXYAction extends Component {
  
  /**
   * Fired with true when the stage move / camera position handling is done
   */
  public static final String CAMERA_RESET_PROPERTY = "SnapshotChannelAtXYAction.done_working";

  /**
   * Called to notify property listeners that channel preview has been invoked
   */
  public static final String PREVIEW_PROPERTY = "SnapshotChannelAtXYAction.preview";
  
  private ScanManager m_ScanManager = null;
  private ICCamera m_Camera = null;
  private ICScanner m_Scanner;
  
  /**
   * static methods
   */
  public static void exec(
      boolean keep,
      double xMin_cc, double yMin_cc, double x_cc, double y_cc) {

    // A fresh instance has no listeners, so properties it fires reach no one.
    SnapshotChannelAtXYAction action = new SnapshotChannelAtXYAction();
    action.execute(keep, xMin_cc, yMin_cc, x_cc, y_cc);
    
  } //--end exec()
  
  public SnapshotChannelAtXYAction() {

  }
  
  /**
   * Moves the stage to the given position and, unless keep is set, takes a
   * picture there
   * 
   * @param keep    t/f = external or control based 
   * @param xMin_cc absolute x value represents the minimum X position (top left) of the picture to be taken
   * @param yMin_cc absolute y value represents the minimum Y position (top left) of the picture to be taken
   * @param x_cc    current X camera position - restored when the target is outside the scannable area
   * @param y_cc    current Y camera position - restored when the target is outside the scannable area
   */
  public void execute(
      boolean keep,
      double xMin_cc, double yMin_cc, double x_cc, double y_cc ) {

    if ( m_ScanManager == null ) {
      
      m_ScanManager = ScanManager.getSharedInstance();
      
    }
    
    if ( m_Scanner == null ){
      
      m_Scanner = ICScanner.getSharedInstance();
      
    }
    
    if ( m_Camera == null ) {
      
      m_Camera = m_Scanner.getCamera();
      
    }
    
    
    /*
     * check control based or not
     */
    if( keep==false) {
      // When the target is outside the area the camera position is reset to x_cc, y_cc so the
      // display does not keep the rejected spot.
      if(!ICScanner.getSharedInstance().isInScannableArea(xMin_cc, yMin_cc)) {
        m_Camera.setCameraPosition_cc(x_cc, y_cc);
        EventNotifier.getInstance().notifyMainFrameRequest(
            MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Plate/slide position", "Cannot move outside the scannable area");
        
        // let listeners know that channel snapshot is finished
        firePropertyChange(CAMERA_RESET_PROPERTY, null, new Boolean(true));
        return;
      }
      
      // Busy scans or robotics skip the move silently, and CAMERA_RESET_PROPERTY is not fired.
      if ( !m_ScanManager.isScanInProcess() && !RoboticsServerSocketManager.isActive() ) {

        try {

          EventNotifier.getInstance().notifyMainFrameRequest(
              MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);

          // The plate is loaded before the stage moves.
          m_ScanManager.getICCommands().loadPlate();
          
          m_ScanManager.getICCommands().moveXYTo(xMin_cc, yMin_cc, ScanManager.
                getSharedInstance().getCurrentLens()); //TODO: change the lens
          // Keeps the camera position in step with the stage target.
          m_Camera.setCameraPosition_cc(xMin_cc, yMin_cc);
          
          /* notify if user mode is restricted */
          if ( BoxerAppWindow.getSharedInstance().getAccessState().isRestricted() ) {

            ICScanner scanner = ICScanner.getSharedInstance();
            ChannelSetupInfo channelSetup = new ChannelSetupInfo(
                scanner.getCurrentEmissionFilter().getFilterName(),
                scanner.getCurrentExcitationFilter().getFilterName(),
                scanner.getCamera().getExposure_sec());
            
            /* need to assign some fields */
            channelSetup.setLaserPower_frac(scanner.getCurrentExcitationFilter().getLaserPower());
            channelSetup.setApertureRows(scanner.getCamera().getShutterRows());
            channelSetup.setEdgeConfocalMode(scanner.getCamera().getEdgeConfocalMode());
            
            /* get camera and roi settings */
            CameraRoiSettings roi = scanner.getCamera().getRoiValue();
            int binning = scanner.getBinning();
            
            // notify property change that new setup info has been created
            firePropertyChange( PREVIEW_PROPERTY, null, channelSetup);
            
            // let listeners know that channel snapshot is finished
            firePropertyChange(CAMERA_RESET_PROPERTY, null, new Boolean(true));
            
            // Listeners are told before the snapshot runs, so they must not expect the image to
            // exist yet.
            m_ScanManager.justPsSnapShot(channelSetup, roi, binning, binning);
            
          } else {
            
            /* take picture at current location */
            Wavelength wavelength = NonProtocolModel.getInstance().getCurrentWavelength();
            // In normal mode the current wavelength's protocol index picks the channel, and that
            // action handles its own cursor and errors.
            SnapshotChannelAction.exec(ProtocolConfig.getCurrentProtocol().getWavelengthIndex(wavelength));
            
          }
        } catch(Exception e) {
          Debug.warn(this,"Snapshot failed", e);
          
          // notify exception to main frame
          m_ScanManager.recoverFromException(e);
          
        }
     
      // Restores the cursor after both success and failure; it is not in a finally block, so an
      // Error would skip it.
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
      
      }
    }
    else { //i.e.external
      try {
        // if not scanning or robotics
        if ( !m_ScanManager.isScanInProcess() && !RoboticsServerSocketManager.isActive() ) {
          
          if ( ICScanner.getSharedInstance().isInScannableArea(xMin_cc, yMin_cc) ) {
            m_ScanManager.getICCommands().moveXYTo(xMin_cc, yMin_cc, ScanManager.getSharedInstance().getCurrentLens()); //TODO: change the lens
            // Asks the controller for the new camera position instead of setting it locally.
            ICSController.getSharedInstance().queryCameraPosition();
          } else {
            EventNotifier.getInstance().notifyMainFrameRequest(
                MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Plate/slide position", "Cannot move outside the scannable area");
          }
          
          // let listeners know that the move is finished
          firePropertyChange(CAMERA_RESET_PROPERTY, null, new Boolean(true));
        }
      } catch(Exception e) {
        Debug.warn(this,"Failed to acquire an image at the current XY stage position", e);
        m_ScanManager.recoverFromException(e);
      }  
    }
  }
  
} //-- end class SnapshotChannelAtXYAction
