package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.components.userdefined.IRunScanSource;
import com.api.applications.boxer.ui.components.userdefined.SoftwareAutoFocusButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Component;
import java.util.Iterator;

/**
 * MiniScanAction creates a temporary protocol with a single point field at the current camera position
 * and then runs that as if it was a scan protocol.
 */
public class MiniScanAction
    extends Component
    implements ImageAcquirationEventListener,
        BoxerImageProcessEventListener {

    /**
     * Property names for listeners; neither is fired within this class.
     */
    public static final String CAMERA_RESET_PROPERTY = "MiniScanAction.done_working";
    public static final String PREVIEW_PROPERTY = "MiniScanAction.preview";

    protected ScanManager m_ScanManager = null;

    protected ICCamera m_Camera = null;
    protected ICScanner m_Scanner;

    protected boolean m_IsStarted = false;

    protected IRunScanSource m_ScanSource = null;
    
    /**
     * Collaborators are filled in lazily by execute() so a subclass or caller may set them
     * beforehand.
     */
    private BoxerAppWindow m_MainFrame;
    

    public static void exec() {
        new MiniScanAction().execute();
    }

    /**
     * Default constructor
     */
    public MiniScanAction() {
        // Subclasses replace this source in their own constructor after this one runs.
        m_ScanSource = new MiniScanSource();
    }

    /**
     * General routine for executing scan using IRunScanSource
     */
    public void execute() {
        // Reuses injected collaborators and fetches the shared instances only for fields still
        // null.
        if (m_ScanManager == null) {
            m_ScanManager = ScanManager.getSharedInstance();
        }
        if (m_Scanner == null) {
            m_Scanner = ICScanner.getSharedInstance();
        }
        if (m_Camera == null) {
            m_Camera = m_Scanner.getCamera();
        }
        if (m_MainFrame == null) {
            m_MainFrame = BoxerAppWindow.getSharedInstance();
        }
        

        // If we're outside the scannable area, go to the center of the first well (A01)
        // and perform a laser auto-focus there.
        if (!m_Scanner.isCameraInScannableArea() && !m_ScanManager.isScanInProcess() && !RoboticsServerSocketManager.isActive() &&
                !NonProtocolModel.getInstance().isMiniScanInProgress() && !NonProtocolModel.getInstance().isMiniScanInProgressWithSave()) {
            // A failure to move or focus here is logged and recovered from, but the mini-scan
            // still continues below.
            try {
                ICScanner scanner = ICScanner.getSharedInstance();
                if (!scanner.isCameraInScannableArea()) {
                    // Attempt to acquire an image at the center of well A01
                    WellInfo well = ProtocolConfig.getCurrentProtocol().getDevice().getWellMap().get("A01");
                    if (well != null) {
                        // Tell the user we're going to the center of well A01
                        EventNotifier
                                     .getInstance()
                                     .notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
                                                             "Outside Scannable Area",
                                                             "Attempting to acquire an image at the center of well A01 with laser auto-focus.");
                        // Goto the target location
                        double x_um = well.getCenterPositionX_um();
                        double y_um = well.getCenterPositionY_um();
                        // Starts at the slide's minimum scan Z so the laser auto-focus searches
                        // from the bottom of the scan range.
                        double z_um = (double) scanner.getSlide().getScanBoundMinZ_sc();
                        m_ScanManager.load(x_um, y_um, z_um);
                        // Acquire laser auto-focus
                        m_ScanManager.performLaserAutoFocus(ProtocolConfig.getCurrentProtocol(), true);
                    }
                }
            } catch (Exception failed) {
                Debug.warn(this, "Snapshot failed", failed);
                m_ScanManager.recoverFromException(failed);
            }
        }

        AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
        // Software autofocus alone needs a plausible starting Z; with laser autofocus on, this
        // check is skipped.
        if (protocol.getSoftwareAutofocus().isEnabled() && !protocol.getLaserAutoFocus().isEnabled()) {
            // Verify we are in a reasonable z-position for software autofocus
            if (!SoftwareAutoFocusButton.verifySAFReasonableZ()) {
                return;
            }
        }

        // Only one scan of any kind may run: a full scan, a robotics session, or either mini-scan
        // mode blocks a new one.
        if (m_ScanManager.isScanInProcess() || RoboticsServerSocketManager.isActive() ||
                NonProtocolModel.getInstance().isMiniScanInProgress() || NonProtocolModel.getInstance().isMiniScanInProgressWithSave()) {
            return;
        }
        try {
            // The in-progress flag is set before anything else so that a second press during setup
            // is rejected by the check above.
            NonProtocolModel.getInstance().setMiniScanInProgress(
                                                                 isSaving() ? NonProtocolModel.MiniScanInProgress.WITHSAVE
                                                                           : NonProtocolModel.MiniScanInProgress.TRUE);

            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST,
                                                               Cursors.WAIT_CURSOR,
                                                               null);

            m_ScanManager.getICCommands().loadPlate();

            // Set the scan mode for the mini-scan properly
            if (!isSaving()) {
                // Scan mode is changed only for the unsaved preview; the saving variant keeps the
                // current mode.
                m_ScanManager.setScanMode(2);
            }
            // Remove the TimeLapseSettings from the ScanMgr
            m_ScanManager.getScanSetupInfo().setTimePoints(null);

            // MINSCAN is a clone, so edits in _setSinglePoint leave the user's current protocol
            // unchanged.
            ProtocolConfig.setProtocolByName("MINSCAN", (AcquisitionProtocol) ProtocolConfig.getCurrentProtocol().clone());

            // Configure the MINSCAN protocol
            _setSinglePoint();

            // Add listener
            m_ScanManager.addImageAcquirationEventListener(this);
            // Listeners are added before the scan starts so a fast failure or completion event is
            // not missed.
            m_MainFrame.addBoxerImageProcessEventListener(this);
            m_IsStarted = RunScanAction.exec(this.m_ScanSource);

            // If the scan never starts, no event arrives to call _finish, so the flag and cursor
            // are reset here; the listeners stay registered.
            if (!m_IsStarted) {
                NonProtocolModel.getInstance().setMiniScanInProgress(NonProtocolModel.MiniScanInProgress.FALSE);
                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST,
                                                                   null,
                                                                   null);
            }
        } catch (Exception failed) {
            Debug.warn(this, "Snapshot failed", failed);
            m_ScanManager.removeImageAcquirationEventListener(this);
            m_MainFrame.removeBoxerImageProcessEventListener(this);
            NonProtocolModel.getInstance().setMiniScanInProgress(NonProtocolModel.MiniScanInProgress.FALSE);
            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST,
                                                               null,
                                                               null);
            m_ScanManager.recoverFromException(failed);
        }

    }

    public boolean isStarted() {
        return (m_IsStarted);
    }

    protected boolean isSaving() {
        return (false);
    }

    /**
     * Configures the MINSCAN protocol with a single point at the current camera position.
     */
    protected void _setSinglePoint() {
        // Camera coordinates are used directly as the offset of the single field, with the shift
        // set to zero.
        ICCamera camera = ICScanner.getSharedInstance().getCamera();
        double x_um = camera.getCameraPositionX_cc();
        double y_um = camera.getCameraPositionY_cc();

        AcquisitionProtocol original = ProtocolConfig.getCurrentProtocol();
        AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName("MINSCAN");
        if (isSaving()) {
            // The saving mode reuses the original name and reserves it; _finish releases it again.
            ProtocolConfigConstants.RESERVED_NAMES.add(original.getNameP());
            protocol.setNameP(original.getNameP());
        } else {
            // Set the protocol name to something easily identifiable.
            protocol.setNameP("__MiniScan__");
        }

        // Set the single point at current location
        FieldSetupModel model = new FieldSetupModel(protocol);
        model.clear();
        model.setShiftPositionX(0.0);
        model.setShiftPositionY(0.0);
        model.setType(FieldSetupModel.FieldSpacingType.POINTLIST);
        model.addOffsetPointField(x_um, y_um);
        // The point list is rebuilt from absolute coordinates so the single field replaces any
        // fields cloned from the original.
        model.rebuildPointList(model.getFieldsInAbsoluteCoordinates());
        PlateViewerPanel.updateWellInfoListPanels(protocol, BoxerAppWindow.getPlateViewerUI()
                                                                          .getPlateViewerPanel()
                                                                          .getPlateDisplayOverlayRenderer()
                                                                          .getCurrentWellInfoList());

        // Time series and review scan are disabled so the mini-scan takes a single acquisition
        // only.
        _adjustTimeSeries(protocol);
        // Ensure that no Review Scan protocol is used
        protocol.getReviewScanProtocol().setUseReviewScanProtocol(false);
        _adjustChannels(protocol);
    }

    /**
     * Sets every wavelength that is not a 2D decon mode to the plain 2D image mode.
     */
    protected void _adjustChannels(AcquisitionProtocol protocol) {
        Iterator<Wavelength> itrWl = protocol.getWavelengths().iterator();
        while (itrWl.hasNext()) {
            Wavelength wls = itrWl.next();
            if (!ImageModeConfig.isMatchingAndValid(wls.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON) &&
                    !ImageModeConfig.isMatchingAndValid(wls.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON)) {
                wls.setImageModeName(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D));
            }
        } // end of while
    }

    protected void _adjustTimeSeries(AcquisitionProtocol protocol) {
        protocol.getPlateMap().setTimeSchedule(null);
    }

    /**
     * Event 10 is treated as the end of processing for this mini-scan and triggers cleanup.
     */
    @Override
    public void boxerImageProcessed(BoxerImageProcessEvent evt) {
        // Clean up once the image has been processed
        if (evt.getEventID() == BoxerImageProcessEvent.EID_MINI_SCAN_IS_COMPLETE_STEP_0) {
            _finish();
        }
    }

    @Override
    public void imageAcquirationStatusChanged(ImageAcquirationEvent El) {
        // If the scan failed or was cancelled, it won't complete, so clean up
        // things that would have otherwise happened when the image was processed.
        if (El.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED ||
                El.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED_TO_START ||
                El.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED) {
            _finish();
        }
        // If the scan failed to start, fire off the image process events the mini-scan would otherwise have sent.
        // Note that EID_PLATE_SCAN_FAILED is excluded in this conditional.
        if (El.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED_TO_START) {
            BoxerImageProcessEvent bipEvent = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_MINI_SCAN_IS_COMPLETE_STEP_0,
                                                                         null);
            BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipEvent);

            BoxerImageProcessEvent firstImageEvent = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_MINI_SCAN_IS_COMPLETE,
                                                                                null);
            BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(firstImageEvent);
            BoxerAppWindow.getProtocolEditorWizardUI().updateGUI();
        }
    }

    /**
     * Does the cleanup when the mini-scan is done or has failed.
     */
    private void _finish() {
        m_ScanManager.removeImageAcquirationEventListener(this);
        m_MainFrame.removeBoxerImageProcessEventListener(this);

        // Reset the mini-scan flag then notify all listeners about removal of mini-scan protocol
        boolean withSave = NonProtocolModel.getInstance().isMiniScanInProgressWithSave();
        boolean withoutSave = NonProtocolModel.getInstance().isMiniScanInProgress();
        // The flag is cleared before MINSCAN is removed, presumably so listeners react to the
        // removal as a normal change.
        NonProtocolModel.getInstance().setMiniScanInProgress(NonProtocolModel.MiniScanInProgress.FALSE);

        ProtocolConfig.setProtocolByName("MINSCAN", null);

        // Clear the working indicator on the main frame
        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);

        if (this.isSaving()) {
            // The original protocol is current again by now, so its name is the one reserved in
            // _setSinglePoint.
            ProtocolConfigConstants.RESERVED_NAMES.remove(ProtocolConfig.getCurrentProtocol().getNameP());
        }

        // The flag is briefly restored to its previous mode while the protocol change is
        // announced, then finally cleared below.
        NonProtocolModel.MiniScanInProgress newInProgress = NonProtocolModel.MiniScanInProgress.FALSE;
        if (this.isSaving() && withSave) {
            newInProgress = NonProtocolModel.MiniScanInProgress.WITHSAVE;
        } else if (!this.isSaving() && withoutSave) {
            newInProgress = NonProtocolModel.MiniScanInProgress.TRUE;
        }
        NonProtocolModel.getInstance().setMiniScanInProgress(newInProgress);

        // Notify listeners that the current protocol has changed
        EventNotifier.getInstance().notifyCurrentProtocolChanged(ProtocolConfig.getCurrentProtocol());
        
        // Final reset of the mini-scan flag
        NonProtocolModel.getInstance().setMiniScanInProgress(NonProtocolModel.MiniScanInProgress.FALSE);

        BoxerAppWindow.getProtocolEditorWizardUI().updateGUI();

        // Update the plate viewer
        BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().refresh();
    }

    /**
     * Fixed scan source for the unsaved preview: scratch folder, no review scan folder.
     */
    private class MiniScanSource
        implements IRunScanSource {

        /**
         * @return the originating source for mini scan
         */
        public java.lang.String getOrigination() {
            return (ProtocolConfigConstants.ORIGINATED_FROM_MINISCAN);
        }

        /**
         * @return the scan type for mini scan
         */
        public ScanSource getScanSource() {
            return (ScanSource.MINI);
        }

        /**
         * @return the annotation for mini scan
         */
        public java.lang.String getAnnotation() {
            return ("MiniScan");
        }

        /**
         * @return the directory style to acquire the image stack for mini scan
         */
        public java.lang.String getFolderStyle() {
            return (ProtocolConfigConstants.FOLDER_STYLE_SCRATCH);
        }

        /**
         * @return the data directory to acquire the image stack for mini scan
         */
        public java.lang.String getDataFolder() {
            return (BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo().getUserImageStackDestinationDir());
        }

        /**
         * @return the base directory used by the review scan option
         */
        public java.lang.String getBaseFolder() {
            // Null and "" both mean no folder here; callers must handle both forms.
            return (null);
        }

        /**
         * @return the reviewScan directory; mini scans do not specify a review scan directory
         */
        public java.lang.String getReviewScanFolder() {
            return ("");
        }

        /**
         * @return the fixed up reviewScan directory; mini scans do not specify a review scan directory
         */
        public java.lang.String getFixedUpReviewScanFolder() {
            return (null);
        }

        /**
         * @return the value of prependAnnotation
         */
        public boolean isPrependAnnotation() {
            return (false);
        }

    } // end class MiniScanSource
}
