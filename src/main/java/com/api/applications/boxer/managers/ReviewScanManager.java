/*
 * Coordinates review scans on one shared manager. It listens to image acquisition events so each
 * finished well is analysed while a plate is still scanning. When a scan or deconvolution job
 * ends, it loads the acquired image stack, records it in a protocol chain file, and either starts
 * the analysis and chains to a next protocol or finishes the scan. The singleton's analysis model,
 * stop flag, in-process flag and review scan lock are state shared across these calls. The flow
 * runs processReviewScanOnScanFinish, then the analysis, then processReviewScanOnAnalysisFinish,
 * which starts the next protocol's scan through the acquisition dialog's Run button or robotics,
 * or ends in _scanIsDone. _scanIsDone releases the lock and reads the chain file back to choose
 * the final status message.
 */
package com.api.applications.boxer.managers;

import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.robotics.RoboticsControlDialog;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.AnalysisProcessImageStackAction;
import com.api.applications.boxer.ui.actions.AnalysisProcessImageStackForWellAction;
import com.api.applications.boxer.ui.actions.OpenImageStackFileAction;
import com.api.applications.boxer.ui.components.userdefined.IRunScanSource;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.dialogs.AcquisitionSessionDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.impl.DefaultJyAnalysisWellsToPoints;
import com.api.ui.dialogs.FileChooserPreferences;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The review scan manager handles everything that goes on during review scans.
 */
public class ReviewScanManager
        implements AnalysisProcessImageStackAction.IProcessingImageStackCompleteTask,ImageAcquirationEventListener {
    /**
     * Singleton instance of this manager
     */
    private static ReviewScanManager s_ReviewScanManager = null;

    /**
     * The plate analysis model holding the user specified analyses
     */
    private AnalysisModel m_AnalysisPanelModel;

    /**
     * The main window.
     */
    private BoxerAppWindow m_MainFrame;

    /**
     * Flag indicating that a review scan is currently in process
     */
    private boolean m_ReviewScanInProcess = false;

    /**
     * The reentrant lock held during a review scan
     */
    private LoggingReentrantLock m_ReviewScanLock = new LoggingReentrantLock(true, "ReviewScanLock");

    /**
     * Flag indicating that an analysis should be stopped
     */
    private boolean m_AnalysisStopRequested = false;
    /**
     * Receives the parent folder of each scanned XDCE file as the last load path once that scan's
     * image stack has been opened.
     */
    private FileChooserPreferences m_FileChooserPreferences = new FileChooserPreferences();

    /**
     * True once getInstance(mainFrame) has built the singleton. Callers can check this before
     * using the argument-free getInstance, which only asserts.
     */
    public static boolean isReady() {
        return s_ReviewScanManager != null;
    }

    public static ReviewScanManager getInstance() {
        // The assert only fails when assertions are enabled. Otherwise this returns null until
        // getInstance(mainFrame) has run.
        assert s_ReviewScanManager != null;
        return s_ReviewScanManager;
    }

    /**
     * Creates the singleton lazily. The first call fixes the main window, and later calls return
     * that same instance and ignore their argument.
     */
    public static ReviewScanManager getInstance(BoxerAppWindow mainFrame) {
        if (s_ReviewScanManager == null) {
            s_ReviewScanManager = new ReviewScanManager(mainFrame);
        }
        return s_ReviewScanManager;
    }

    private ReviewScanManager(BoxerAppWindow mainFrame) {
        // The model is built in ANALYZE_BETWEEN_PROTOCOLS mode. processReviewScanOnAnalysisFinish
        // refills it from each working protocol before writing analyses into the XDCE.
        m_AnalysisPanelModel = new AnalysisModel(AnalysisModel.Mode.ANALYZE_BETWEEN_PROTOCOLS);
        m_MainFrame = mainFrame;
        
        // Registering here means the manager receives acquisition events as soon as it exists. The
        // shown code never removes the listener.
        ScanManager.getSharedInstance().addImageAcquirationEventListener(this);
    }

    /**
     Returns the plate analysis model
     @return the plate analysis model
     */
    public AnalysisModel getAnalysisModel() {
        return m_AnalysisPanelModel;
    }

    /**
     * Returns if an analysis should be stopped
     * @return whether an analysis should be stopped
     */
    public boolean isAnalysisStopRequested() {
        return m_AnalysisStopRequested;
    }

    /**
     * Sets if an analysis should be stopped
     * @param analysisStopRequested whether an analysis should be stopped
     */
    public void setAnalysisStopRequested(boolean analysisStopRequested) {
        m_AnalysisStopRequested = analysisStopRequested;
    }

    /**
     * Acquires the review scan lock. Will block until the lock is available.
     */
    public void lock() {
        // Blocks until the lock is free, passing the class's simple name as the label for the
        // lock's own logging.
        m_ReviewScanLock.lock(this.getClass().getSimpleName());
    }

    /**
     * Releases the review scan lock.
     */
    public void unlock() {
        // Only the holding thread actually releases the lock. Every other case just logs, so a
        // redundant unlock from another completion path does nothing to the lock.
        if (m_ReviewScanLock.isHeldByCurrentThread()) {
            m_ReviewScanLock.unlock(this.getClass().getSimpleName());
        } else if (m_ReviewScanLock.isLocked()) {
            Debug.info("Request to release review scan lock, but it is not locked");
        } else {
            Debug.warn("Attempt to release review scan lock, but it is not held by this thread");
        }
    }

    /**
     * Returns wether a review scan is in process
     * @return flag indicating a review scan is in process
     */
    public boolean isReviewScanInProcess() {
        return m_ReviewScanInProcess;
    }

    /**
     * Sets the review scan in process flag
     * @param reviewScanInProcess review scan in process flag
     */
    public void setReviewScanInProcess(boolean reviewScanInProcess) {
        m_ReviewScanInProcess = reviewScanInProcess;
    }

    /**
     * Runs the per-well analysis while a plate is scanned and releases the lock
     * when a scan fails or is cancelled.
     *
     * @param aEvent the image acquisition event
     */
    @Override
    public void imageAcquirationStatusChanged(ImageAcquirationEvent aEvent) {
        // A plate scan started: clear the stop request and run analysis over the whole current
        // stack, where a null well id means no single well.
        if (aEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED) {
            // Scan mode 2 is read from the shared ScanManager on every event. In that mode this
            // listener runs no analysis at all.
            boolean scanMode2 = ( ScanManager.getSharedInstance().getScanMode() 
                    == 2 ) ? true : false ;
            if ( !scanMode2 ) {
                setAnalysisStopRequested(false);
                // Next scan after a Plate Scan has started, we must process the data already scanned :
                ImageStack xdceData = AcquisitionSessionManager.getSharedInstance().getImageStack();
                AnalysisProcessImageStackForWellAction.exec(m_AnalysisPanelModel, xdceData, null);
            }
        }

        else if ((aEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED) ||
                (aEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED)) {
            // On failure or cancel, the lock is released here only when saving to a network drive
            // is active. Otherwise it stays held for the other release paths.
            if(SavingToNetworkDriveManager.getSharedInstance(m_MainFrame).shouldSavingToNetworkDrive()) {
                unlock();
            }
        }

        else if (aEvent.getEventID() == ImageAcquirationEvent.EID_FINISH_SCAN_NEW_WELL) {
            // A well finished scanning: analyse just that well's data. This happens only outside
            // scan mode 2 and only when the stack's protocol has an analysis.
            boolean scanMode2 = ( ScanManager.getSharedInstance().getScanMode() 
                    == 2 ) ? true : false ;
            if ( !scanMode2 ) {
                Debug.debug("ReviewScanManager processing AnalysisProcessImageStackForWellAction for "+ aEvent.getCurrentWellInfo().getWellID());
                // The id is read again from the event after the debug line. Both reads come from
                // the same event object.
                String wellID = aEvent.getCurrentWellInfo().getWellID();
                // On each scan we must process the data already scanned for an already-scanned well :
                ImageStack xdceData = AcquisitionSessionManager.getSharedInstance().getImageStack();
                if(xdceData.getProtocol().protocolHasAnalysis()) {
                    AnalysisProcessImageStackForWellAction.exec(m_AnalysisPanelModel, xdceData, wellID);
                }
            }
        }
    }

    /**
     * Called after a scan or a deconvolution job has finished. For a finished
     * scan, the acquired image stack is loaded and recorded in the protocol
     * chain file; if the protocol asks for it, the next protocol is loaded and
     * the analysis is run, otherwise the scan is finished. For a deconvolution
     * job, its status is reported.
     */
    public void processReviewScanOnScanFinish(final String deconvolutionJobTitle, final int deconvolutionStatus) {
        // The scan mode and the current protocol are captured on the calling thread. The deferred
        // task then works with the values from the moment the scan finished, even if the current
        // protocol changes before it runs.
        final boolean scanMode2 = ( ScanManager.getSharedInstance().getScanMode()
                == 2 ) ? true : false ;
        Runnable task = new RunnableWithArgs(scanMode2, ProtocolConfig.getCurrentProtocol()) {
            @Override
            public void run() {
                // This holds because the task is only ever run directly on the EDT or queued there
                // with invokeLater, as chosen at the end of this method.
                assert (SwingUtilities.isEventDispatchThread() == true);
                AcquisitionProtocol nextProtocol = null;

                // Arguments come back in the order they were passed to RunnableWithArgs: index 0
                // is the scan mode, index 1 is the protocol.
                boolean scanMode2 = (boolean)getArgs()[0];
                AcquisitionProtocol protocol = (AcquisitionProtocol)getArgs()[1];
                // Any non-zero status means a deconvolution job ended. Status 2 reads "Canceled",
                // 3 reads "Failed", and any other non-zero value reads "Finished". Zero means a
                // normal scan finished.
                if(deconvolutionStatus != 0) {
                    String status = new String("Finished");
                    if(deconvolutionStatus == 2)
                        status = "Canceled";
                    else if(deconvolutionStatus == 3)
                        status = "Failed";
                    // A finished deconvolution job does no further chaining, so the network-drive
                    // lock is released here.
                    if (SavingToNetworkDriveManager.getSharedInstance(m_MainFrame).shouldSavingToNetworkDrive()) {
                        getInstance().unlock();
                    }
                    // Drops one leading "~" and then every XDCE suffix, so "~plate1" followed by
                    // the suffix is shown as "plate1". A title without the prefix keeps its first
                    // character.
                    String title = deconvolutionJobTitle.startsWith("~") ? deconvolutionJobTitle.substring(1) : deconvolutionJobTitle;
                    String deconName = title.replace(XDCEManagerConstants.XDCE_SUFFIX, "");
                    BoxerAppWindow.getSharedInstance().displayStatus(String.format("Decon Job %s",
                            status), String.format("Deconvolution Job %s: %s",
                            status, deconName));
                    // EID_3DD_SCAN_FINISHED is sent whatever the status was, so listeners learn
                    // the job is over even when it failed.
                    BoxerImageProcessEvent bipe = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_3DD_SCAN_FINISHED, null);
                    BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipe);
                }
                else if (protocol != null) {
                    ReviewScanProtocol rspc = protocol.getReviewScanProtocol();
                    if (rspc != null) {
                        boolean useReviewScanProtocol = rspc.isUseReviewScanProtocol();
                        boolean useReviewScanAnalysis = rspc.isUseReviewScanAnalysis();
                        boolean useScanAnalysis = rspc.isUseScanAnalysis();

                        // Load image stack
                        AcquisitionSessionManager sessionManager = AcquisitionSessionManager.getSharedInstance();
                        // Any exception while recording the chain entry or loading the stack is
                        // only logged. The later steps still run, so the chain continues even when
                        // the stack could not be loaded.
                        try {
                            if (sessionManager.getXdceDestinationFile().exists()) {
                                // The chain file gets its entry before loading, so the later
                                // _queryXfpcForAnalysesInChain call in _scanIsDone sees this scan.
                                _updateProtocolChainFile(protocol, sessionManager.getXdceDestinationFile());
                                ImageStackConfig.loadFile(sessionManager.getXdceDestinationFile(), scanMode2);
                                ImageStack dataReviewImageStack = ImageStackConfig.getOpenedImageStack();
                                if ( dataReviewImageStack != null ) {
                                    m_FileChooserPreferences.setAttribute(
                                            FileChooserPreferences.LAST_LOAD_PATH , sessionManager.getXdceDestinationFile().getParentFile().toString());
                                    // The current stack becomes the acquired stack, while the
                                    // analysis UI may be given the opened one below. These can be
                                    // different objects.
                                    ImageStackConfig.setCurrentImageStack(ImageStackConfig.getAcquiredImageStack());
                                    
                                    // The analysis UI only shows the stack when the network-drive
                                    // display rules in shouldLoadImageStack allow it.
                                    if (shouldLoadImageStack()) {
                                        BoxerAppWindow.getAnalysisUI().setCurrentImageStack(dataReviewImageStack);
                                    }
                                    if(!scanMode2) {
                                        // Outside scan mode 2, the data review overview, when
                                        // registered, is pointed at the current stack set just
                                        // above.
                                        DataReviewOverviewRenderer dataReviewOverviewRenderer =
                                                (DataReviewOverviewRenderer) ComponentRepository.getSharedInstance().
                                                        get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
                                        if (dataReviewOverviewRenderer != null) {
                                            dataReviewOverviewRenderer.getDataReviewModel().
                                                    setDRImageStack(ImageStackConfig.getCurrentImageStack());
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Debug.info(String.format("Image stack not available:  %s.", sessionManager.getXdceDestinationFile()));
                        }

                        // reset the data review map type :
                        DataReviewOverviewRenderer dataReviewOverviewRenderer =
                                (DataReviewOverviewRenderer) ComponentRepository.getSharedInstance().
                                        get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
                        if (dataReviewOverviewRenderer != null) {
                            IDataReviewOverviewModel dataReviewModel = (IDataReviewOverviewModel) dataReviewOverviewRenderer.getDataReviewModel();
                            // The overview's map type is reset to "Mean Intensity" whether or not
                            // the stack load above succeeded.
                            dataReviewModel.setMapType("Mean Intensity");
                        }

                        // The load decision is computed once and reused for opening the file
                        // below.
                        boolean shouldLoadImageStack = shouldLoadImageStack();
                        if (sessionManager.getXdceDestinationFile().exists()) {
                            // The XDCE file is opened through OpenImageStackFileAction with the
                            // same load decision, but only if it exists.
                            OpenImageStackFileAction.exec(sessionManager.getXdceDestinationFile(), shouldLoadImageStack);
                        }

                        AcquisitionProtocol workingProtocol = null;
                        // The finished protocol is stored as WorkingProtocol, and NextProtocol is
                        // reset to null. A protocol left over from an earlier chain step can
                        // therefore never be picked up by processReviewScanOnAnalysisFinish.
                        ProtocolConfig.setProtocolByName("WorkingProtocol",protocol);
                        ProtocolConfig.setProtocolByName("NextProtocol",workingProtocol);
                        // Chaining happens only outside scan mode 2 and only when the review scan
                        // protocol or scan analysis is enabled. Every other case finishes the scan
                        // at once in the else branch.
                        if (!scanMode2 && (useReviewScanProtocol || useScanAnalysis)) {
                            if (useReviewScanProtocol) {
                                File nextProtocolFile;
                                nextProtocolFile = new File(rspc.getNextProtocolFile());
                                try{
                                    // If loading fails, the error is only logged and NextProtocol
                                    // stays null. processReviewScanOnAnalysisFinish then reports
                                    // this as an error and starts no scan.
                                    nextProtocol = ProtocolConfig.loadFile(nextProtocolFile, false);
                                    ProtocolConfig.setProtocolByName("NextProtocol",nextProtocol);
                                }
                                catch(XPathExpressionException ex) {
                                    Debug.info(this,"XPath evaluation expression " + ex.getMessage());
                                }
                                catch(Exception ex) {
                                    Debug.info(this,"Exception reading protocol file " + ex.getMessage());
                                }
                            }

                            if (useReviewScanAnalysis || useScanAnalysis) {
                                // The analysis is started with this manager as its completion
                                // task. Its processReviewScanOnAnalysisFinish continues the chain
                                // once the analysis completes.
                                if (getInstance().getAnalysisModel().getActiveAnalyses().size() > 0) {
                                    AnalysisProcessImageStackAction.execDuringReviewScan(getInstance().getAnalysisModel(), getInstance());
                                } else {
                                    JOptionPane.showMessageDialog(null, "You have not defined an active analysis.");
                                }
                            }

                            // The empty statement is intentional control flow: when an analysis
                            // was started, nothing more happens here and the completion callback
                            // carries on. Otherwise the chain continues directly, releasing the
                            // network-drive lock first.
                            if ((useScanAnalysis || useReviewScanAnalysis) && (getInstance().getAnalysisModel().getActiveAnalyses().size() > 0))
                                ;
                            else {
                                if (SavingToNetworkDriveManager.getSharedInstance(m_MainFrame).shouldSavingToNetworkDrive()) {
                                    getInstance().unlock();
                                }
                                processReviewScanOnAnalysisFinish();
                            }
                        }

                        else {
                            // Without chaining the scan ends here, and processReviewScanProtocol
                            // is passed as true.
                            _scanIsDone(scanMode2, true, shouldLoadImageStack(), _isCachingFiles(),
                                    protocol.protocolHasAnalysis(), protocol.isPointList());
                        }
                    }
                }
            }
        };
        // Runs inline when already on the EDT, otherwise queues the task, so all UI and protocol
        // updates happen on the EDT.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }

    }

    /**
     * Returns true for a local destination. On a network drive it returns true with
     * LOAD_IMAGE_STACK, or with LOAD_IMAGE_STACK_IF_NOT_ROBOTICS when no robotics connection is
     * active, and false for any other preference. For example, a network drive with
     * IF_NOT_ROBOTICS and an active robotics server gives false.
     */
    public boolean shouldLoadImageStack() {
        boolean value;
        BoxerConfigConstants.SaveToNetworkDisplayBehavior displayPref =
                BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().
                        getSaveToNetworkDisplayBehavior();
        boolean hasRoboticsConnection = RoboticsServerSocketManager.isActive();
        AcquisitionSessionManager sessionManager = AcquisitionSessionManager.getSharedInstance();
        boolean isNetworkDrive = false;
        // With no session manager or no image stack, the destination counts as not on a network
        // drive, so the result is true.
        if(sessionManager != null && sessionManager.getImageStack() != null) {
            isNetworkDrive = NetworkDriveManager.getSharedInstance().
                    isNetworkDrive(sessionManager.getImageStack().getImageStackDestinationFolder());
        }
        value = (!isNetworkDrive) ||
                (isNetworkDrive && (displayPref == BoxerConfigConstants.SaveToNetworkDisplayBehavior.LOAD_IMAGE_STACK)) ||
                (isNetworkDrive && (!hasRoboticsConnection) && (displayPref == BoxerConfigConstants.SaveToNetworkDisplayBehavior.
                            LOAD_IMAGE_STACK_IF_NOT_ROBOTICS));
        return value;
    }

    /**
     * Returns true only when the dataset folder is on a network drive and saving to the network
     * drive is enabled. Unlike shouldLoadImageStack, this reads the session image stack without a
     * null guard.
     */
    private boolean _isCachingFiles() {
        AcquisitionSessionManager sessionManager = AcquisitionSessionManager.getSharedInstance();
        boolean datasetOnNetworkDrive =
                NetworkDriveManager.getSharedInstance().isNetworkDrive(sessionManager.getImageStack().
                        getImageStackDestinationFolder());
        boolean saveToNetworkDrive = SavingToNetworkDriveManager.getSharedInstance(m_MainFrame).
                shouldSavingToNetworkDrive();
        return datasetOnNetworkDrive && saveToNetworkDrive;
    }

    /**
     * Processes the next protocol in the analysis chain
     */
    @Override
    public void processReviewScanOnAnalysisFinish() {
        // Stays true unless a chained well-selection analysis leaves the next protocol without
        // selected wells.
        boolean recursiveReviewScan = true;
        AcquisitionProtocol workingProtocol = ProtocolConfig.findProtocolByName("WorkingProtocol");
        AcquisitionProtocol nextProtocol = ProtocolConfig.findProtocolByName("NextProtocol");
        boolean useReviewScanProtocol = workingProtocol.getReviewScanProtocol().isUseReviewScanProtocol();
        boolean useScanAnalysis = workingProtocol.getReviewScanProtocol().isUseScanAnalysis();
        boolean useReviewScanAnalysis = workingProtocol.getReviewScanProtocol().isUseReviewScanAnalysis();
        // After a scan analysis, a network-drive notification is queued for the analysed data.
        if (useScanAnalysis) {
            _analysisIsDone();
        }

        //If we are doing automatic chaining of protocols and the analysis was well selection, then check if there are any wells in the nextProtocol
        if(useReviewScanProtocol && useReviewScanAnalysis && nextProtocol != null) {
            //Ensure the nextProtocol contains wells else do not run it
            recursiveReviewScan = nextProtocol.hasSelectedWells();
            // When no wells are selected, the user sees a status message and the code falls
            // through to the finishing branch below instead of scanning.
            if(!recursiveReviewScan)
                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "No wells selected", "The analysis did not select any wells. The review scan will not be run.");
        }

        // Chains to the next scan when wells allow it and either scan analysis is off or the
        // review scan protocol is on. For example, scan analysis on with the review scan protocol
        // off takes the finishing else branch.
        if (recursiveReviewScan && (!useScanAnalysis || useReviewScanProtocol)) {
            ImageStack xdceData = ImageStackConfig.getOpenedImageStack();
            if (workingProtocol != null && xdceData != null) {
                // The in-process flag is set before the next scan is started, and it is reset on
                // the early return below.
                setReviewScanInProcess(true);

                // The model is refilled from the finished protocol before updateXDCE writes its
                // analyses into the opened stack. The saved event is sent whatever the save status
                // turned out to be.
                m_AnalysisPanelModel.copyFromProtocol(workingProtocol, true);
                AnalysisModel.SaveStatus saveStatus;
                saveStatus = m_AnalysisPanelModel.updateXDCE(xdceData);
                
                BoxerImageProcessEvent bipe = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_XDCE_FILE_SAVED_SUCCESS, AcquisitionSessionManager.getSharedInstance().getXdceFile().getAbsolutePath());
                BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipe);

                if (saveStatus == AnalysisModel.SaveStatus.NO_IMAGE_STACK) {
                    JOptionPane.showMessageDialog(null, "Open an image stack before running analyses.");
                }
                else if (saveStatus == AnalysisModel.SaveStatus.FAILED_TO_WRITE) {
                    JOptionPane.showMessageDialog(null, "Failed to write the image stack.");
                }
                // Keep the finished protocol for the fine tuning update and its review scan folder :
                final AcquisitionProtocol prevProtocol = workingProtocol;

                // Update the ROIs that were edited on the fine tuning panel in order to pass this on in the call to startscanning.
                BoxerAppWindow.getPlateViewerUI().getFineTuningPanel().updateUnderlyingProtocol();

                // change current protocol to the next one in the chain.
                if (nextProtocol == null) {
                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.ERROR_MESSAGE_REQUEST, "A review scan is requested, but the next protocol is null. No review scan will be run.", null);
                    // Returns without starting a scan, so the flag is reset here. The callers
                    // release the lock.
                    setReviewScanInProcess(false);
                    return;
                } else {
                    // The next protocol becomes current and its change codes are cleared, so the
                    // coming scan starts from it unchanged.
                    ProtocolConfig.setCurrentProtocol(nextProtocol);
                    nextProtocol.clearChangeCodes();
                    ProtocolConfig.setCurrentProtocol(nextProtocol);
                }
                // Well overlays from the previous plate are cleared so they do not show over the
                // next protocol's scan.
                BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().setCurrentWellInfoList(null);
                BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().clearFirstWellInfo();
                // The liquid handling controls are refilled from the next protocol so the UI
                // matches the scan about to run.
                BoxerAppWindow.getProtocolEditorWizardUI().getLiquidHandingCardPanel().mapProtocolToUserControls(nextProtocol);

                // Get a handle to the Acquisition Session Dialog :
                AcquisitionSessionDialog acqSessionDialog =
                        AcquisitionSessionDialog.getSharedInstance(m_MainFrame);
                AcquisitionSessionManager sessionManager = AcquisitionSessionManager.getSharedInstance();
                String annotation = "";
                // The annotation is passed on only when prepending is enabled. Otherwise an empty
                // string is sent.
                if(sessionManager.getTiffNamingOptions().isPrependAnnotation()) {
                    annotation = sessionManager.getTiffNamingOptions().getAnnotation();
                }
                m_MainFrame.updateUI(false);
                m_MainFrame.displayAcquisitionModeUI();

                // The fine-tuning panel is updated from the previous protocol on a later EDT turn,
                // after the scan below has been started.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        BoxerAppWindow.getPlateViewerUI().getFineTuningPanel().updateFineTuning(prevProtocol);
                    }
                });

                // The scan manager is marked as scanning before the run is triggered.
                m_MainFrame.getScanManager().setScanInProcess(true);

                //Only rerun the review scan if it's the original user running otherwise run Robotics
                if(sessionManager.getLastSessionStartOrigin().equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION)) {
                    // The base folder is the XDCE file's great-grandparent folder. With network
                    // saving it is the grandparent of the remote UNC job folder instead. A null
                    // folder becomes an empty name.
                    File refinedExpFolder = FileUtility.getGreatGrandparentFolder(xdceData.getFile());
                    SavingToNetworkDriveManager networkDriveManager =
                            SavingToNetworkDriveManager.getSharedInstance(m_MainFrame);
                    if (networkDriveManager.shouldSavingToNetworkDrive()) {
                        refinedExpFolder = FileUtility.getGrandparentFolder(networkDriveManager.getCurrentTask().getRemoteUncJobFolder());
                    }
                    String refinedFoldername = (refinedExpFolder != null) ? refinedExpFolder.getAbsolutePath(): "";

                    ReviewScanScanSource aSource = new ReviewScanScanSource(
                            (IRunScanSource) acqSessionDialog.m_RunButton,
                            annotation,
                            refinedFoldername);
                    ActionEvent ae = new ActionEvent(aSource, 0, "");
                    // Only the button's first action listener is invoked, with the review scan
                    // source as the event source, so the listener sees ScanSource.REVIEWSCAN and
                    // this chain's folder and annotation.
                    acqSessionDialog.m_RunButton.getActionListeners()[0].actionPerformed(ae);
                }
                else {
                    // Robotics scans reuse the previous protocol's review scan folder, so chained
                    // results land in the same place.
                    nextProtocol.getReviewScanProtocol().setReviewScanFolder(
                            prevProtocol.getReviewScanProtocol().getReviewScanFolder());
                    RoboticsControlDialog.getRoboticsControlDialog().startScanning();
                }
            }
        } else {
            // Finishing branch: the XDCE is updated and the saved event is sent before the model
            // is refilled from the working protocol. The write therefore uses the model's earlier
            // contents.
            ImageStack xdceData = ImageStackConfig.getOpenedImageStack();
            AnalysisModel.SaveStatus saveStatus;
            saveStatus = m_AnalysisPanelModel.updateXDCE(xdceData);

            BoxerImageProcessEvent bipe = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_XDCE_FILE_SAVED_SUCCESS, AcquisitionSessionManager.getSharedInstance().getXdceFile().getAbsolutePath());
            BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipe);
            m_AnalysisPanelModel.copyFromProtocol(workingProtocol, recursiveReviewScan);

            if (saveStatus == AnalysisModel.SaveStatus.NO_IMAGE_STACK) {
                JOptionPane.showMessageDialog(null, "Open an image stack before running analyses.");
            } else if (saveStatus == AnalysisModel.SaveStatus.FAILED_TO_WRITE) {
                JOptionPane.showMessageDialog(null, "Failed to write the image stack.");
            }

            boolean scanMode2 = ( ScanManager.getSharedInstance().getScanMode() == 2 ) ? true : false ;

            // reset the data review map type :
            DataReviewOverviewRenderer dataReviewOverviewRenderer =
                    (DataReviewOverviewRenderer) ComponentRepository.getSharedInstance().
                            get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
            if (dataReviewOverviewRenderer != null) {
                IDataReviewOverviewModel dataReviewModel = (IDataReviewOverviewModel) dataReviewOverviewRenderer.getDataReviewModel();
                dataReviewModel.setMapType("Mean Intensity");
            }

            // Counts as a point list when the first active analysis is a wells-to-points analysis
            // or the protocol is a point list. _scanIsDone then leaves the display mode unchanged.
            boolean wellsToPointsChainViewAvailable = false;
            if (m_AnalysisPanelModel.getActiveAnalyses() != null) {
                if (m_AnalysisPanelModel.getActiveAnalyses().size() > 0) {
                    IJyAnalysis firstAnalysis = m_AnalysisPanelModel.getActiveAnalyses().get(0);
                    wellsToPointsChainViewAvailable = (firstAnalysis instanceof DefaultJyAnalysisWellsToPoints);
                }
            }
            // recursiveReviewScan is passed as processReviewScanProtocol, so it is false when the
            // analysis selected no wells.
            _scanIsDone(scanMode2, recursiveReviewScan, shouldLoadImageStack(), _isCachingFiles(),
                    workingProtocol.protocolHasAnalysis(), wellsToPointsChainViewAvailable
                            || workingProtocol.isPointList());
        }
    }

    /**
     * Captures the XDCE destination's parent folder and the stack's destination folder on the
     * calling thread. The network-drive check and the EID_REVIEW_SCAN_ANALYSES_FINISHED event then
     * run later on the EDT, with value set to the parent folder and value1 to the destination
     * folder.
     */
    private void _analysisIsDone() {
        // Notify listeners when the image stack destination is on a network drive :
        AcquisitionSessionManager sessionManager = AcquisitionSessionManager.getSharedInstance();
        File xdceFile = sessionManager.getXdceDestinationFile();
        final File xdceParent = xdceFile.getParentFile();
        String folder = sessionManager.getImageStack().getImageStackDestinationFolder();
        final String networkFolder = folder;

        SwingUtilities.invokeLater(new RunnableWithArgs(xdceParent,networkFolder) {
            @Override
            public void run() {
                File xdceParent = (File)getArgs()[0];
                String networkFolder = (String)getArgs()[1];
                if (NetworkDriveManager.getSharedInstance().isNetworkDrive(networkFolder)) {
                    BoxerImageProcessEvent bipe = new
                            BoxerImageProcessEvent(BoxerImageProcessEvent.EID_REVIEW_SCAN_ANALYSES_FINISHED, null);
                    bipe.setValue(xdceParent);
                    bipe.setValue1(new File(networkFolder));
                    BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipe);
                }
            }
        });
    }

    /**
     * Ends a scan. It resets the temporary folder and the chain viewer selection. In scan mode 2
     * it only sends the two mini-scan events, STEP_0 first, and does not unlock here. Otherwise it
     * defers the unlock, the chain file query, the all-finished event and the status message to
     * the EDT.
     */
    private void _scanIsDone(boolean scanMode2, boolean processReviewScanProtocol,
                             boolean loadImageStack, boolean cachingFiles, boolean protocolHasAnalysis, final boolean pointListGenerated) {
        AcquisitionSessionManager sessionManager = AcquisitionSessionManager.getSharedInstance();
        sessionManager.setImageStackTempFolder(new File("__Ignore__"));
        
        // Reset the chain viewer selection
        BoxerAppWindow.getAnalysisUI().setChainViewerSelection(null, !scanMode2 && loadImageStack);

        if (!scanMode2) {
            final boolean _processReviewScanProtocol = processReviewScanProtocol;
            final boolean _loadImageStack = loadImageStack;
            final boolean _cachingFiles = cachingFiles;
            final boolean _protocolHasAnalysis = protocolHasAnalysis;
            // The flags are passed in a fixed order and read back by index: process protocol, has
            // analysis, load stack, caching, point list.
            SwingUtilities.invokeLater(new RunnableWithArgs(_processReviewScanProtocol, _protocolHasAnalysis, _loadImageStack, _cachingFiles, pointListGenerated) {
                @Override
                public void run() {
                    boolean _processReviewScanProtocol = (boolean)getArgs()[0];
                    boolean _protocolHasAnalysis = (boolean)getArgs()[1];
                    boolean _loadImageStack = (boolean)getArgs()[2];
                    boolean _cachingFiles = (boolean)getArgs()[3];
                    boolean pointListGenerated = (boolean)getArgs()[4];

                    // The review scan lock is released first, before the chain file is read and
                    // any message is shown.
                    getInstance().unlock();

                    AcquisitionSessionManager sessionManager = AcquisitionSessionManager.getSharedInstance();
                    XfpcStatus xfpcStatusAfterReviewScan = _queryXfpcForAnalysesInChain(sessionManager.getXdceDestinationFile());

                    final BoxerImageProcessEvent bipe = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_ALL_REVIEW_SCANS_FINSISHED, null);
                    BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipe);

                    // With an analysis, from the chain file or the protocol, and a loaded stack,
                    // the user is pointed at the results. Otherwise a message is shown only when
                    // the chain file reports an analysis and chaining was processed, which in
                    // practice means the stack was not loaded. In acquisition display mode that
                    // message is the "Data Review Not Loaded" one.
                    if ((xfpcStatusAfterReviewScan == XfpcStatus.HAS_ANALYSIS || _protocolHasAnalysis) &&
                            _loadImageStack) {
                        //only point the user to results to review when there is analysis and the image stack was loaded
                        ImageStack dataReviewImageStack = ImageStackConfig.getCurrentImageStack();
                        // Point-list results keep the current display mode instead of switching to
                        // analysis mode.
                        if (!pointListGenerated) {
                            BoxerAppWindow.getSharedInstance().displayAnalysisModeUI();
                        }
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
                                "Review Scans Complete", "Reviewing " + dataReviewImageStack.getFile().getName()
                                .replace(XDCEManagerConstants.XDCE_SUFFIX, "") + "; Current protocol is " + ProtocolConfig.
                                getCurrentProtocol().getNameP());
                    } else if (xfpcStatusAfterReviewScan != XfpcStatus.NO_XFPC && _processReviewScanProtocol) {
                        if (BoxerAppWindow.getSharedInstance().getCurrentDisplayMode() != BoxerAppWindow.DISPLAY_MODE_ACQUISITION) {
                            ImageStack dataReviewImageStack = ImageStackConfig.getCurrentImageStack();
                            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
                                    "Review Scans Complete", "Data Review loaded " +
                                    dataReviewImageStack.getFile().getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "") +
                                    "; Current protocol is " + ProtocolConfig.getCurrentProtocol().getNameP());
                        } else {
                            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
                                    "Review Scans Complete - Data Review Not Loaded", "Data Review Mode has not been " +
                                            "updated. A mapped drive is in use which can cause performance problems. "+
                                            "To review, open the XDCE file in data review mode.");
                        }
                    }
                }
            });
        } else {
            BoxerImageProcessEvent bipe = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_MINI_SCAN_IS_COMPLETE_STEP_0, null);
            BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipe);
            bipe = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_MINI_SCAN_IS_COMPLETE, null);
            BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(bipe);
        }
    }

    private enum XfpcStatus {
        NO_XFPC, NO_ANALYSIS, HAS_ANALYSIS
    }

    /**
     * Reads ReviewScanProtocolChain.xfpc from the XDCE file's great-grandparent folder. Returns
     * HAS_ANALYSIS at the first Protocol whose hasAnalysis parses as true, ignoring case. A
     * missing attribute parses as false. Any other outcome returns NO_XFPC: no folder, no file,
     * parse errors, or a file with no analysis entry. For example, entries false then true give
     * HAS_ANALYSIS.
     */
    protected XfpcStatus _queryXfpcForAnalysesInChain(File xdceFile) {
        XfpcStatus value = XfpcStatus.NO_XFPC;
        File xdceParent = FileUtility.getGreatGrandparentFolder(xdceFile);
        File xfpcFile;
        if (xdceParent != null) {
            try {
                xfpcFile = new File(xdceParent.getAbsolutePath() + File.separator + "ReviewScanProtocolChain.xfpc");
                if (!xfpcFile.exists()) {
                    return XfpcStatus.NO_XFPC;
                }
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // Documents with a DOCTYPE fail to parse with a SAXException, which is caught and
                // logged like the other failures.
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder documentBuilder = documentBuilderFactory.
                        newDocumentBuilder();
                Document doc = null;
                if (xfpcFile.exists()) {
                    doc = documentBuilder.parse(xfpcFile);
                } else {
                    doc = documentBuilder.newDocument();
                }

                XPath xpath = XPathFactory.newInstance().newXPath();
                // "//Protocol" matches Protocol elements at any depth, not only direct children of
                // the root.
                NodeList resultfile = (NodeList) xpath.evaluate("//Protocol", doc, XPathConstants.NODESET);
                if (resultfile != null) {
                    for (int i = 0; i < resultfile.getLength(); i++) {
                        String hasAnalysisStr = (String) xpath.evaluate("@hasAnalysis", resultfile.item(i), XPathConstants.STRING);
                        boolean hasAnalysis = Boolean.parseBoolean(hasAnalysisStr);
                        if (hasAnalysis) {
                            return XfpcStatus.HAS_ANALYSIS;  
                        }
                    }
                }
            } catch (XPathExpressionException e) {
                e.printStackTrace();
                Debug.warn(e.getStackTrace().toString());
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                Debug.warn(e.getStackTrace().toString());
            } catch (SAXException e) {
                e.printStackTrace();
                Debug.warn(e.getStackTrace().toString());
            } catch (IOException e) {
                e.printStackTrace();
                Debug.warn(e.getStackTrace().toString());
            }
        }
        return value;
    }

    /**
     * Appends one Protocol entry for the scanned XDCE to the chain file in its great-grandparent
     * folder. A file is started only for a protocol that chains to a review scan, but once one
     * exists, every later scan there appends to it. Failures are only logged, so the scan still
     * finishes.
     */
    private void _updateProtocolChainFile(AcquisitionProtocol currentProtocol, File xdceDstFile) {

        File xdceParent = FileUtility.getGreatGrandparentFolder(xdceDstFile);
    	if (xdceParent == null) {
            Debug.warn("XDCE Destination folder does not exist. The Protocol Chain File will not be updated.");
            return;
    	}

        File xfpcFile;
        try {
            xfpcFile = new File(xdceParent.getAbsolutePath() + File.separator + "ReviewScanProtocolChain.xfpc");

            // A protocol that does not chain, with no chain file present yet, leaves the folder
            // untouched.
            if (!currentProtocol.getReviewScanProtocol().isUseReviewScanProtocol() &&
                    !xfpcFile.exists()) {
                return;
            }

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder documentBuilder = documentBuilderFactory.
                    newDocumentBuilder();
            Document doc = null;
            if (xfpcFile.exists()) {
                doc = documentBuilder.parse(xfpcFile);
            } else {
                doc = documentBuilder.newDocument();
            }

            XPath xpath = XPathFactory.newInstance().newXPath();
            // An existing root gets the new entry appended and the whole document written back.
            // Without that root, including a newly created empty document, a fresh file with the
            // root and this single entry replaces it.
            Element appNode = (Element) xpath.evaluate("/ReviewScanProtocolChain", doc, XPathConstants.NODE);
            // Stores the path relative to the chain folder: if the folder is X and the file is
            // X/a/b/plate.xdce, the attribute becomes a/b/plate.xdce.
            String xdceRelativeToXFPC = xdceDstFile.getAbsolutePath().replace(xdceParent.getAbsolutePath() +
                    File.separator, "");
            if (appNode != null) {
                XmlWriter writer = new XmlWriter(doc, appNode);
                    writer.element("Protocol").
                            attribute("protocol", xdceRelativeToXFPC).
                            attribute("hasAnalysis", new Boolean(currentProtocol.protocolHasAnalysis()).toString()).
                            end();
                writer.write(xfpcFile);
            } else {
                XmlWriter writer = new XmlWriter();
                writer.element("ReviewScanProtocolChain");
                    writer.element("Protocol").
                            attribute("protocol", xdceRelativeToXFPC).
                            attribute("hasAnalysis", new Boolean(currentProtocol.protocolHasAnalysis()).toString()).
                            end();
                    writer.end();
                // Write the xml to the file system
                writer.write(xfpcFile);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            Debug.warn(e.getStackTrace().toString());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Debug.warn(e.getStackTrace().toString());
        } catch (SAXException e) {
            e.printStackTrace();
            Debug.warn(e.getStackTrace().toString());
        } catch (IOException e) {
            e.printStackTrace();
            Debug.warn(e.getStackTrace().toString());
        }
    }

    /**
     * Scan source handed to the Acquisition Session Dialog's Run button for a
     * review scan. It supplies the review scan's base folder, the folder name
     * derived from it and the annotation, and passes everything else through
     * to the dialog's own source.
     */
    private class ReviewScanScanSource implements IRunScanSource {
        /**
         * The Run button's own source, which answers every query this class does not override.
         */
        IRunScanSource m_AcqDialogSource = null;
        String m_BaseFolder = "";
        /**
         * The last path component of the base folder, for example "exp" for a base folder ending
         * in exp. An empty base folder gives an empty name.
         */
        private String m_FixedUpReviewScanFolder;
        private String m_Annotation;

        public ReviewScanScanSource(IRunScanSource source,String annotation,String baseFolder) {
            m_AcqDialogSource = source;
            m_BaseFolder = baseFolder;
            File tempFile = new File(m_BaseFolder);
            m_FixedUpReviewScanFolder = tempFile.getName();
            m_Annotation = annotation;
        }

        @Override
        public String getOrigination() {
            return m_AcqDialogSource.getOrigination();
        }

        @Override
        public ScanSource getScanSource() {
            // Always reports REVIEWSCAN, whatever the wrapped source would say, so the Run
            // button's listener can tell a chained review scan apart from a user run.
            return ScanSource.REVIEWSCAN;
        }

        @Override
        public String getAnnotation() {
            return m_Annotation;
        }

        @Override
        public String getFolderStyle() {
            return m_AcqDialogSource.getFolderStyle();
        }

        @Override
        public String getDataFolder() {
            return m_AcqDialogSource.getDataFolder();
        }

        @Override
        public String getBaseFolder() {
            return m_BaseFolder;
        }

        @Override
        public String getReviewScanFolder() {
            return m_AcqDialogSource.getReviewScanFolder();
        }

        @Override
        public String getFixedUpReviewScanFolder() {
            return m_FixedUpReviewScanFolder;
        }

        @Override
        public boolean isPrependAnnotation() {
            return m_AcqDialogSource.isPrependAnnotation();
        }

    }
    
}
