/*
 * Measures per-wavelength Z focus offsets for the current acquisition protocol and writes them
 * into the protocol's wavelengths. A click runs actionPerformed, which picks a path from the laser
 * and software autofocus settings: it zeroes the offsets, only reports a status message, or opens
 * the progress dialog. The progress dialog checks the setup and the lens against the plate, then
 * starts a worker thread. That thread focuses once to get a reference Z, runs software autofocus
 * on each channel and stores each result minus the reference. The button stays disabled until an
 * HWAF event enables it, and the worker turns it off and back on around a run.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.HwafEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.HwafListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;

public class AutoOffsetButton extends JButton implements ActionListener, HwafListener {

  /**
   * Returns true as soon as any wavelength of the protocol has a focus offset other than exactly
   * 0.0, and false for an empty wavelength list. The protocol is used without a null check, so
   * callers must pass a non-null one.
   */
  public static boolean nonZeroOffsets(AcquisitionProtocol protocol)
  {
	  AcquisitionProtocol p = protocol;
	  List<Wavelength> wl = p.getWavelengths();
	  for (Wavelength w : wl)
	  {
		  if (w.getFocusOffset_um() != 0.0)
		  {
			  return true;
		  }
	  }
	  return false;
  }
  
  /**
   * Created on first use by _runAutoOffset and reused for every later run, so the dialog and its
   * reference to the last worker thread persist between clicks.
   */
  private StartAutoOffsetDialog m_StartAutoOffsetDialog = null;

  /**
   * Vertical pixel shift of the progress dialog below the button's screen position; the horizontal
   * shift is a fixed 20 pixels in _runAutoOffset.
   */
  private static final int Y_POSITION_OFFSET = 10;
  
  /**
   * Starts as the shared scan manager; _startAutoOffsetProcess replaces it from the app window
   * only if it is null. The worker thread reads scan setup, the current lens and software
   * autofocus through this field.
   */
  private ScanManager m_ScanManager;
  
  public AutoOffsetButton() {
    super("Auto Offset");
    this.setToolTipText("<HTML>Automatically determine the Z offset(s) between the AF result and the plane of best focus."
      + "<BR>Different AF methods will need different Z offsets, and the behavior of this procedure will depend on the AF settings."
      + "<BR><BR>Auto Offset Methods:"
        + "<UL>"
        + "<LI>Laser AF only: start with laser AF and then use software AF to determine the Z offset(s) needed to achieve focus."
        + "<BR><LI>Software AF First wavelength: move to the known Z position and then use software AF to determine the focal plane of the first wavelength."
        + "<BR>Next, use software AF to determine the Z offset(s) of the remaining wavelengths. The first wavelength's shift will always be zero."
        + "<BR><LI>Software AF Every wavelength: set all Z offsets to 0."
        + "<BR><LI>Laser & Software AF First wavelength: similar to LAF only, but the first wavelength's shift will always be set to zero."
        + "<BR><LI>Laser & Software AF Every wavelength: set all Z offsets to 0."
      + "</UL></HTML>");
    // Disabled until hwafOffsetEnabled receives an event from the current protocol that allows
    // offsets.
    this.setEnabled(false);
    
    // The button is its own click listener, so every click goes to actionPerformed below.
    this.addActionListener(this);
    
    m_ScanManager = ScanManager.getSharedInstance();
    // Registers for HWAF property events; these drive hwafOffsetEnabled, which sets the enabled
    // state and tooltip.
    EventNotifier.getInstance().addPropertyListener(EventNotifier.HWAF_PROPERTY, this);
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
	int ret = 0;
    AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
    assert(p != null);
    // Guards release builds, where the assert above is not evaluated.
    if (p==null) return;
    // Software autofocus on every channel needs no offsets, so this path never measures; it only
    // clears offsets or reports that they are already zero. It is tested first and takes
    // precedence whatever the laser autofocus setting is.
    if (p.getSoftwareAutofocus().isEnabled() 
    		&& p.getSoftwareAutofocus().getFocus_channel().equals(ProtocolConfigConstants.FOCUS_EVERY_CHANNEL))
    {
        if (nonZeroOffsets(p))
        {
        	ret = JOptionPane.showConfirmDialog(this, 
        			"<HTML>When using Software Autofocus to focus every channel, the offsets should be zero."
        				+ "<BR><BR>Zero out all offsets?",
        			"Remove Auto-Offsets", JOptionPane.YES_NO_OPTION);
        	// Offsets are cleared only on an explicit Yes; No or closing the dialog leaves them
        	// untouched.
        	if (ret == JOptionPane.YES_OPTION)
        	{// zero out all focus offsets
        		for (Wavelength w : p.getWavelengths())
        		{
        			w.setFocusOffset_um(0.0);
        		}
        		// Tells listeners the wavelengths changed so views reload the zeroed offsets.
        		EventNotifier.getInstance().notifyChannelsChanged();
        	}
        }
        else
        {
        	// request 1: set the main frame cursor
        	EventNotifier.getInstance().notifyMainFrameRequest(
        			MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);

        	// Pauses the calling thread 200 ms between showing the wait cursor and posting the
        	// status message; an interrupt just ends the pause early.
        	try { Thread.sleep(200L); } catch (InterruptedException e2) { }

        	// request 2: show a warning message in the main frame
        	EventNotifier.getInstance().notifyMainFrameRequest(
	        			MainFrameEvent.STATUS_MESSAGE_REQUEST, 
	        			"For Software Autofocus on Every Channel all offsets are set to 0.", null);

	        // A null cursor in the request resets the main frame cursor after the message.
	        EventNotifier.getInstance().notifyMainFrameRequest(
	    			MainFrameEvent.CURSOR_REQUEST, null, null);
        }
    }
    else if (!p.getLaserAutoFocus().isEnabled()
    		&& p.getSoftwareAutofocus().isEnabled()
    		&& p.getSoftwareAutofocus().getInitFocus_cc() == 0.0)
    {
    	if (JOptionPane.showConfirmDialog(this, 
    			"<HTML>Initial Z = 0."
    			+ "<BR><BR>When using Software Autofocus, the Initial Z value is used to locate focus."
    			+ "<BR>It is recommended you set the initial Z before performing the Software Autofocus."
    			+ "<BR><BR> Do you want to perform the Software Autofocus using initial Z = 0.?", 
				"Software Autofocus with Initial Z = 0.",
				JOptionPane.YES_NO_OPTION)
				!= JOptionPane.YES_OPTION)
		{
			// Any answer other than Yes cancels without measuring.
			return;
		}
    	// After confirmation a measurement runs only for first-channel focus; any other focus
    	// channel setting makes the click do nothing.
    	if (p.getSoftwareAutofocus().getFocus_channel().equals(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL))
    	{
    		_runAutoOffset(this.getLocationOnScreen(), false, true);
    	}
    	
    }
    else
    {
        // Chooses the measurement mode: laser only gives absolute offsets (useLAF true, relative
        // false); laser plus software first-channel gives offsets relative to the first channel;
        // software-only first-channel starts from the initial Z with relative offsets. Any other
        // combination, such as both autofocus types disabled, does nothing.
        if (p.getLaserAutoFocus().isEnabled()
        		&& !p.getSoftwareAutofocus().isEnabled())
        {
        	_runAutoOffset(this.getLocationOnScreen(), true, false);
        }
        else if (p.getLaserAutoFocus().isEnabled()
        		&& p.getSoftwareAutofocus().isEnabled()
        		&& p.getSoftwareAutofocus().getFocus_channel().equals(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL))
        {
        	_runAutoOffset(this.getLocationOnScreen(), true, true);
        }
        else if (!p.getLaserAutoFocus().isEnabled()
        		&& p.getSoftwareAutofocus().isEnabled()
        		&& p.getSoftwareAutofocus().getFocus_channel().equals(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL))
        {
        	_runAutoOffset(this.getLocationOnScreen(), false, true);
        }
    }
    
  }
  
  /**
   * HWAF setting changes need no action here; only offset enablement is handled.
   */
  @Override
  public void hwafChanged(HwafEvent evt) {
  }

  @Override
  public void hwafOffsetEnabled(HwafEvent evt) {
    // Events from other protocols are ignored so they cannot toggle this button.
    if (evt.isFromCurrentProtocol())
    {
      this.setEnabled(evt.getOffsetEnabled());
      // When no objective is selected the tooltip explains what to do; every other reason restores
      // the full method description set in the constructor.
      if (evt.getReason() == HwafEvent.DisabledReason.NO_OBJECTIVE)
      {
        this.setToolTipText("Select an objective before calculating Z offsets");
      }
      else
      {
    	  this.setToolTipText("<HTML>Automatically determine the Z offset(s) between the AF result and the plane of best focus."
      	      + "<BR>Different AF methods will need different Z offsets, and the behavior of this procedure will depend on the AF settings."
      	      + "<BR><BR>Auto Offset Methods:"
      	        + "<UL>"
      	        + "<LI>Laser AF only: start with laser AF and then use software AF to determine the Z offset(s) needed to achieve focus."
      	        + "<BR><LI>Software AF First wavelength: move to the known Z position and then use software AF to determine the focal plane of the first wavelength."
      	        + "<BR>Next, use software AF to determine the Z offset(s) of the remaining wavelengths. The first wavelength's shift will always be zero."
      	        + "<BR><LI>Software AF Every wavelength: set all Z offsets to 0."
      	        + "<BR><LI>Laser & Software AF First wavelength: similar to LAF only, but the first wavelength's shift will always be set to zero."
      	        + "<BR><LI>Laser & Software AF Every wavelength: set all Z offsets to 0."
      	      + "</UL></HTML>");
      }
    }
  }
  
  /**
   * Places the dialog relative to screen point p and starts the process with the chosen laser and
   * relative-offset modes. A null point keeps the dialog's previous location, or the centered one
   * on first use.
   */
  private void _runAutoOffset(Point p, boolean useLAF, boolean relativeOffsets) {
    if (m_StartAutoOffsetDialog == null) {
      m_StartAutoOffsetDialog = new StartAutoOffsetDialog();
    }
    
    if (p!=null) {
      m_StartAutoOffsetDialog.setLocation(p.x + 20, p.y + Y_POSITION_OFFSET);
    }

    m_StartAutoOffsetDialog._startAutoOffsetProcess(useLAF, relativeOffsets);
  }
  
  /**
   * Modal progress dialog owned by the application frame; it validates the run, owns the worker
   * thread and closes when the run ends or is cancelled.
   */
  private class StartAutoOffsetDialog extends JDialog {
    
    private JLabel m_InfoLabel = null;
    private JProgressBar m_StepProgressBar = null;
    private JButton m_CancelButton = null;
    
    private ProcessAutoOffsetThread m_ProcessAutoOffsetThread = null;
    
    public StartAutoOffsetDialog() {
      super(JOptionPane.getFrameForComponent(BoxerAppWindow.getSharedInstance()), true);
      
      this.setTitle("Auto Offset");
      GuiUtil.centerWindow(this, 300, 140);
      this.setResizable(false);
      
      Container cp = this.getContentPane();
      
      JPanel sdFrame = new JPanel();
      sdFrame.setBorder(GuiUtil.etchedBorder);
      sdFrame.setLayout(new BorderLayout());
      cp.add(sdFrame, BorderLayout.CENTER);
      
      JPanel infoPanel = new JPanel();
      
      // Placeholder text and the 20% value below are replaced by _showInfo and the worker's
      // progress updates once a run starts.
      m_InfoLabel = new JLabel("Channel : --- | --- - 100% complete");
      
      // Orientation 0 is horizontal in Swing, with a range of 0 to 100 percent.
      m_StepProgressBar = new JProgressBar(0,0,100);
      m_StepProgressBar.setValue(20);
      
      infoPanel.add(m_InfoLabel);
      infoPanel.add(m_StepProgressBar);
      
      sdFrame.add(infoPanel, BorderLayout.CENTER);
      
      m_CancelButton = new JButton("Cancel");
      // The Cancel button and the window close box both go through _cancel, so either stops the
      // worker and disposes the dialog.
      m_CancelButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          _cancel();
        }
      });
      
      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      bottomPanel.add(m_CancelButton);
      
      JPanel bottomWrapperPanel = new JPanel();
      bottomWrapperPanel.setLayout(new BorderLayout());
      bottomWrapperPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
      bottomWrapperPanel.add(bottomPanel, BorderLayout.CENTER);
      sdFrame.add(bottomWrapperPanel, BorderLayout.SOUTH);
      
      this.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          _cancel();
        }
      });
    }
    
    /**
     * Runs on the caller's thread and returns only after the modal dialog closes, because
     * setVisible(true) blocks. For that reason the worker thread is started before the dialog is
     * shown.
     */
    private void _startAutoOffsetProcess(boolean useLAF, boolean relativeOffsets) {
      if (m_ScanManager == null) {
        m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
      }
      
      if (ProtocolConfig.getCurrentProtocol() == null) {
        String title = "Auto Offset Problem";
        String text = "The acquisition protocol is not defined.";
        BoxerAppWindow.getSharedInstance().displayStatus(title + ": " + text);
        BoxerAppWindow.getSharedInstance().displayErrorMessage(title, text);
        
        return;
      }
      
      IDevice device = ProtocolConfig.getCurrentProtocol().getDevice();
      
      // Filled by isSnapShotSetupOK with the reasons a snapshot cannot be taken and shown to the
      // user if the check fails.
      StringBuilder errBuff = new StringBuilder();
      ChannelSetupInfo chSetup = null;
      Vector chSetupList = BoxerAppWindow.getProtocolEditorWizardUI().getChannelSetupInfoList();
      // Only the first channel setup from the protocol editor is checked; an empty or null list
      // passes null to the snapshot check.
      if (chSetupList != null && chSetupList.size() > 0) {
        chSetup = (ChannelSetupInfo)chSetupList.elementAt(0);
      }
      
      boolean isSnapshotOk = BoxerAppWindow.getSharedInstance().isSnapShotSetupOK(chSetup, errBuff);
      
      // The lens check below runs only after the snapshot setup passes.
      if (isSnapshotOk) {
        
        //Compare lens working distance with optical bottom thickness
        final int LENS_BOTTOM_THICKNESS = 170;   //um
        int lensId = BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId();
        // The protocol's objective, which the measurement mounts, not the one mounted now.
        ICLen lens = ICScanner.getSharedInstance().getICLenList().getLensById(lensId);
        double lensWorkingDist = lens.getWorkingDistance_um();
        
        // Focus cannot reach the sample when working distance plus 170 um is less than the optical
        // bottom thickness. For example, 200 um working distance gives 370 um, so a 500 um bottom
        // is rejected and a 300 um bottom passes.
        if (lensWorkingDist+LENS_BOTTOM_THICKNESS < device.getOpticalBottomThickness_um()) {
          // The dialog is disposed before the error, so a rejected run leaves no dialog open.
          this.dispose();
          
          String errMsg = "Laser autofocus with the selected objective ("
              +lens.getName()
              +") \nis incompatible with the plate/slide ("+ProtocolConfig.getCurrentProtocol().getDevice().getName()+")";
            
          BoxerAppWindow.getSharedInstance().displayErrorMessage("Auto Offset Problem", errMsg);
          
          return;
        } else {
          _showInfo("Starting offset measurement...");
          
          // Only one worker should drive the hardware, so any earlier thread is told to stop
          // before a new one replaces it.
          if (m_ProcessAutoOffsetThread != null) {
            m_ProcessAutoOffsetThread.stopOperation();    
          }
          // The protocol's selected lens and polychroic are handed to the worker, which mounts
          // them before measuring.
          int polychroicId = BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().getSelectedPolychroicMirrorPosition();
          m_ProcessAutoOffsetThread = new ProcessAutoOffsetThread(useLAF, lensId, polychroicId, relativeOffsets);
          m_ProcessAutoOffsetThread.start();
          
          this.setVisible(true);
          
        }
        
        
      } else {
        JOptionPane.showMessageDialog(
            AutoOffsetButton.this, errBuff.toString(), 
            "Cannot run Auto Offset", JOptionPane.ERROR_MESSAGE);
      }
    }
    
    /**
     * Sets the stop flag but does not wait; the worker only checks it between steps, so a hardware
     * call in progress finishes first.
     */
    private void _cancel() {
      if (m_ProcessAutoOffsetThread != null) {
        m_ProcessAutoOffsetThread.stopOperation();    
      }
      
      BoxerAppWindow.getSharedInstance().displayStatus("Auto Offset", "Measurement canceled.");
      
      this.dispose();
    }
    
    /**
     * Shows progress in the dialog label and also in the main window's status bar.
     */
    private void _showInfo(String msg) {
      m_InfoLabel.setText(msg);
      BoxerAppWindow.getSharedInstance().displayStatus(msg);
    }
    
    /**
     * Worker that mounts the protocol's lens and polychroic, measures the offsets, writes them
     * into the wavelengths and finally re-enables the button.
     */
    private class ProcessAutoOffsetThread extends Thread {
      
      /**
       * Set by stopOperation from another thread and read in the channel loop.
       */
      private boolean m_Stop = false;
      private boolean m_UseLAF = true;
      private boolean m_RelativeOffsets = false;
      
      private int m_ProtocolLenId = -1;
      private int m_ProtocolPolychroicId = -1;
      
      public ProcessAutoOffsetThread(boolean useLAF, int protocolLenId, int protocolPolychroicId,
          boolean relativeOffsets) {
        super("ProcessAutoOffsetThread");
        m_UseLAF = useLAF;
        m_RelativeOffsets = relativeOffsets;
        m_ProtocolPolychroicId = protocolPolychroicId;
        m_ProtocolLenId = protocolLenId;
      }
      
      @Override
      public void run() {
        
        // The button is disabled for the whole run and re-enabled at the end of run, on success,
        // cancel or failure.
        AutoOffsetButton.this.setEnabled(false);
        EventNotifier.getInstance().notifyHwafOffsetEnabled(HwafEvent.DisabledReason.NORMAL);
        
        
        Debug.info(this, "Starting Offset Measurement...");
        
        try {
          // The second argument makes the lens change wait for completion. On failure the error is
          // logged and recovered, and the run continues with whatever lens is mounted.
          BoxerAppWindow.getSharedInstance().getScanManager().setLens(m_ProtocolLenId, true);	// set the lens and wait for it
        } catch (Exception e) {
          Debug.warn(this, "Failed to change lens", e);
          BoxerAppWindow.getSharedInstance().getScanManager().recoverFromException(e);
        }
        
        try {
          BoxerAppWindow.getSharedInstance().getScanManager().setPolychroic(
              ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorAt(m_ProtocolPolychroicId));
        } catch (Exception e) {
          Debug.warn(this, "Failed to change polychroic", e);
          BoxerAppWindow.getSharedInstance().getScanManager().recoverFromException(e);
        }
        
        // The channel list used below comes from the scan manager's setup after the lens and
        // polychroic changes, not from the protocol editor list checked earlier.
        BoxerAppWindow.getSharedInstance().updateScanSetupInfo(m_ScanManager.getScanSetupInfo());
        Vector chSetupList = m_ScanManager.getScanSetupInfo().getChannelSetupInfoList();
        int nCh = chSetupList.size();
        // Results are built as an HTML table that the results dialog's label renders; the header
        // shows the micro sign for micrometres.
        String offsetMeasurements = 
        		"<HTML><CENTER><TABLE border=\"0\">"
        		+ String.format("<TR><TH><B>Channel</B></TH><TH><B>Offset (%s)</B></TH></TR>", "\u00B5m");
        if (nCh > 0) {
          int finished = 0;
          // One task for the reference focus plus one per channel. With 3 channels there are 4
          // tasks and the bar shows 0, 25, 50, 75 and 100 percent.
          int numTasks = nCh+1;

          //First will Laser Autofocus one channel
          _showInfo("Laser autofocus...");
          m_StepProgressBar.setValue(finished*100/numTasks);
          try {
            // The configured minimum autofocus exposure time is used for both the laser and the
            // software autofocus.
            float exposure = (float)BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMinAutoFocusExposureTime_secs();
            
            // search range of the short range software autofocus, limited by the
            // lens working distance and half of the scannable Z range
            double depthOfField = m_ScanManager.getCurrentLens().getDepthOfField_um();
            // Starts at 300, is raised to at least 8 times the depth of field, and is then capped
            // by working distance and half the Z scan range, so the caps win. Example: DoF 50
            // gives 400, a 350 working distance caps it at 350, and a 600 Z range caps it at 300.
            double searchRange = 300.0;
            if (searchRange < 8.0 * depthOfField) {
              searchRange = 8.0 * depthOfField;
            }
            if (searchRange > m_ScanManager.getCurrentLens().getWorkingDistance_um()) {
              searchRange = m_ScanManager.getCurrentLens().getWorkingDistance_um();
            }
            double halfScanRangeZ = ICScanner.getSharedInstance().getSlide().getScanRangeZ_um() * 0.5;
            if (searchRange > halfScanRangeZ) {
              searchRange = halfScanRangeZ;
            }
            
            int binningX = m_ScanManager.getScanSetupInfo().getBinningX();
            int binningY = m_ScanManager.getScanSetupInfo().getBinningY();
            // A cloned first channel with zero Z offset, so the laser focus uses no stored offset
            // and the channel list is left unchanged.
            ChannelSetupInfo lafChSetup = ((ChannelSetupInfo)chSetupList.elementAt(0)).clone();
            lafChSetup.setZOffset(0.0d);
            IDevice device = ProtocolConfig.getCurrentProtocol().getDevice();
            ProtocolConfig.getCurrentProtocol().getSoftwareAutofocus().getInitFocus_cc();

            //do laser autofocus
            double bestFocusZOffset;
            
            // The reference plane is the camera Z reached by laser autofocus, or the protocol's
            // initial Z when the laser is not used.
            if (m_UseLAF) {
              BoxerAppWindow.getSharedInstance().getScanManager().psLaserAutoFocus(lafChSetup, binningX, binningY, 
                  exposure, device.getBottomThickness_um()); 
              bestFocusZOffset = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
            } else {
              double initialFocus = ProtocolConfig.getCurrentProtocol().getSoftwareAutofocus().getInitFocus_cc();
              ICSController.getSharedInstance().moveToZ((float) initialFocus);
              bestFocusZOffset = initialFocus;
            }
            
            finished++;
            m_StepProgressBar.setValue(finished*100/numTasks);
            
            if (m_UseLAF) {
              Debug.info(this, "Z position determined from laser autofocus: " + bestFocusZOffset);
            } else {
              Debug.info(this, "Using initial Z " + bestFocusZOffset);
            }
            
            //Now do software autofocus on each of the channels
            List wavelengths = ProtocolConfig.getCurrentProtocol().getWavelengths();
            double first_channel_shift = 0.0;
            // The loop stops early when cancelled. Each channel is cloned with its Z offset zeroed
            // so the software autofocus finds the true focal plane, not one shifted by an old
            // offset.
            for (int i=0; i<chSetupList.size() && !m_Stop; i++) {
              ChannelSetupInfo chSetup = ((ChannelSetupInfo)chSetupList.elementAt(i)).clone();
              chSetup.setZOffset(0.0d);
              
              _showInfo("Autofocusing channel "+ chSetup.getExFilterName()
                  +" | "+chSetup.getEmFilterName()+"...");
              Debug.info(this, "Short range software autofocus for channel "+ chSetup.getExFilterName()
                  +" | "+chSetup.getEmFilterName());
              m_ScanManager.justPsAutoFocus(chSetup, searchRange, 
                  exposure, false, binningX, binningY);
              
              // A cancel during the autofocus call leaves this channel's offset unchanged.
              if (m_Stop) break;
              
              // Offset is the software focus Z minus the reference Z. With reference 1000, channel
              // 0 at 1004 and channel 1 at 1006.5, the raw offsets are 4 and 6.5; in relative mode
              // they become 0 and 2.5.
              double zOffset = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc() - bestFocusZOffset;
              Debug.info(this, "Measured Z offset " + zOffset + " for " + chSetup.getExFilterName()
                  +" | "+chSetup.getEmFilterName());
              if (i == 0) first_channel_shift = zOffset; 
              if (m_RelativeOffsets) {
            	  zOffset -= first_channel_shift;
              }
              // Channel i's result goes to wavelength i, so the scan setup channels must be in the
              // same order as the protocol wavelengths and no more numerous.
              Wavelength w = (Wavelength) wavelengths.get(i);
              w.setFocusOffset_um(zOffset);
              offsetMeasurements += String.format("<TR><TD>%s</TD><TD>%.2f</TD></TR>", 
            		  chSetup.getExFilterName(), zOffset);
              //move back to the focus plane
              Debug.info(this, "Moving Z to the laser autofocus result ("+bestFocusZOffset+")...");
              // Returning to the reference Z makes every channel's search start from the same
              // plane.
              ICSController.getSharedInstance().moveToZ(bestFocusZOffset);
              
              finished++;
              m_StepProgressBar.setValue(finished*100/numTasks);
            }
            
            // Sent even after a cancel, so offsets already written for earlier channels reach the
            // views.
            EventNotifier.getInstance().notifyChannelsChanged();

            if (m_Stop) {
              _showInfo("Offset measurement cancelled.");
              Debug.info(this, "Offset Measurement Cancelled.");
            } else {
              _showInfo("Offset measurement finished.");
              Debug.info(this, "Offset measurement finished.");
              
              offsetMeasurements += "</TABLE>";
              
              // place the results dialog where the progress dialog was
              Point pos = StartAutoOffsetDialog.this.getLocation();
              
              // Hiding the progress dialog releases the modal setVisible call in
              // _startAutoOffsetProcess.
              StartAutoOffsetDialog.this.setVisible(false);
              
              ResultsDialog dlg = new ResultsDialog( offsetMeasurements );
              
              dlg.setLocation(pos);
              // The results dialog is modal, so this call blocks the worker until it is closed;
              // the button is re-enabled only after that.
              dlg.setVisible(true);
              
            }
          } catch (CameraOutsideScanableAreaException ne) {
          } catch (Exception e) {
            Debug.warn(this, "Failed to determine offsets : " + e.getMessage());
            BoxerAppWindow.getSharedInstance().getScanManager().recoverFromException(e);
          }
        } else {
          Debug.info(this, "Could not determine offsets, no channels were defined.");
          
          BoxerAppWindow.getSharedInstance().displayStatus(
              "Cannot run Auto Offset", "No channel have been defined.");
        }
        
        AutoOffsetButton.this.setEnabled(true);
        // Reason NONE follows the NORMAL notification sent at the start of the run.
        EventNotifier.getInstance().notifyHwafOffsetEnabled(HwafEvent.DisabledReason.NONE);
        
        // Disposes the progress dialog on every path out of run, including cancel and failure.
        StartAutoOffsetDialog.this.dispose();
      }
      
      /**
       * Asks the worker to stop at its next check of the flag; the thread is not interrupted.
       */
      public void stopOperation() {
        m_Stop = true;
      }
    }
  }
  
  /**
   * Modal window with no owner that shows the HTML offset table. OK only hides it; it is not
   * disposed.
   */
  private class ResultsDialog extends JDialog {
	    
	    private JLabel m_ResultsLabel = null;
	    private JButton m_OkButton = null;
	    
	    public ResultsDialog(String results) {
	      super((Frame)null, true);
	      this.setTitle("Offset Measurements");
	      // Falls back to a second icon if the first cannot be loaded, and keeps the default icon
	      // if both fail.
	      Image icon = SimpleImageIcon.loadImage("/images/r_autofocus.png");
	      if (icon == null)
	        {
	        icon = SimpleImageIcon.loadImage("/images/app_fallback_icon.gif");
	        }
	      if (icon != null)
	        {
	        this.setIconImage(icon);
	        }
	      GuiUtil.centerWindow(this, 340, 140);
	      this.setResizable(false);
	      
	      Container cp = this.getContentPane();
	      
	      JPanel sdFrame = new JPanel();
	      sdFrame.setLayout(new BorderLayout());
	      cp.add(sdFrame, BorderLayout.CENTER);
	      
	      m_ResultsLabel = new JLabel(results);
	      
	      JPanel infoPanel = new JPanel();
	      infoPanel.add(m_ResultsLabel);
	      sdFrame.add(infoPanel, BorderLayout.CENTER);
	      
	      m_OkButton = new JButton("OK");
	      
	      m_OkButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            ResultsDialog.this.setVisible(false);	        }
	      });
	      
	      JPanel bottomPanel = new JPanel();
	      bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	      bottomPanel.add(m_OkButton);
	      sdFrame.add(bottomPanel, BorderLayout.SOUTH);
	      // pack sizes the window from getPreferredSize, including the minimum width enforced
	      // below.
	      this.pack();
	    }
	    
	    @Override
	    public Dimension getPreferredSize() {
	    	Dimension ps = super.getPreferredSize();
	    	// Widens very narrow content: any preferred width under 200 pixels becomes 250, and
	    	// the height is kept.
	    	if (ps.width < 200) {
	    		ps = new Dimension(250, ps.height);
	    	}
	    	return ps;
	    }

	    
	  }
}
