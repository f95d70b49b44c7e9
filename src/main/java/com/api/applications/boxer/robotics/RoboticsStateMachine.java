/*
 * Runs the imager side of a robotics control link: messageReceivedFromRobot dispatches each client
 * message, answering queries directly and starting the plate cycle where the state moves from
 * waiting for next plate to load delay, waiting for start scan, an optional lamp warm-up and
 * finally scanning. The transition methods are called from the socket handler and from three
 * private worker threads, and they all share m_CurrentState. Scanner hardware commands are made
 * while holding ConcurrencyManager.s_ScanAccessLock, and messages to the robot are sent while
 * holding s_RobotStateLock. Transitions add a row to the dialog's status table and, unless
 * suppressed in the config, send an unsolicited ImagerState message.
 */
package com.api.applications.boxer.robotics;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.robotics.messages.Abort;
import com.api.applications.boxer.robotics.messages.Cancel;
import com.api.applications.boxer.robotics.messages.ClientMessage;
import com.api.applications.boxer.robotics.messages.Configure;
import com.api.applications.boxer.robotics.messages.ConfiguredState;
import com.api.applications.boxer.robotics.messages.GetAppName;
import com.api.applications.boxer.robotics.messages.GetImagerState;
import com.api.applications.boxer.robotics.messages.GetLampStatus;
import com.api.applications.boxer.robotics.messages.GetLastImageStack;
import com.api.applications.boxer.robotics.messages.GetPlateHeaterStatus;
import com.api.applications.boxer.robotics.messages.GetPlateStatus;
import com.api.applications.boxer.robotics.messages.GetProtocolList;
import com.api.applications.boxer.robotics.messages.GetSerialNumber;
import com.api.applications.boxer.robotics.messages.GetStatus;
import com.api.applications.boxer.robotics.messages.GetVersionNumber;
import com.api.applications.boxer.robotics.messages.ImageStack;
import com.api.applications.boxer.robotics.messages.ImagerMessage;
import com.api.applications.boxer.robotics.messages.ImagerState;
import com.api.applications.boxer.robotics.messages.ImagerStatus;
import com.api.applications.boxer.robotics.messages.LastImageStack;
import com.api.applications.boxer.robotics.messages.Loaded;
import com.api.applications.boxer.robotics.messages.PlateInserted;
import com.api.applications.boxer.robotics.messages.Protocol;
import com.api.applications.boxer.robotics.messages.ProtocolList;
import com.api.applications.boxer.robotics.messages.Ready;
import com.api.applications.boxer.robotics.messages.RoboticsMessage;
import com.api.applications.boxer.robotics.messages.SerialNumber;
import com.api.applications.boxer.robotics.messages.StartScan;
import com.api.applications.boxer.robotics.messages.VersionNumber;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.events.CountDownTimerEvent;
import com.api.icsconnector.events.CountDownTimerListener;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.dialogs.CountDownTimerDialog;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * Driven by calls from the robotics dialog and by worker threads that call back into the public
 * transition methods, so the state can change on several threads.
 */
public class RoboticsStateMachine {

  private RoboticsControlDialog m_RoboticsControlDialog = null;
  private RoboticsServerSocketManager m_RoboticsServerSocketManager = null;
  private ScanManager m_ScanManager = null;
  /**
   * Set only when _checkLampStatus starts a warm-up countdown; a Cancel during warm-up uses it to
   * detach the listener so the countdown ends without starting a scan.
   */
  private CountDownTimerDialog m_CountDownTimerDialog = null;
  // States: 0 idle, 1 waiting for plate load, 2 load delay, 3 waiting for start signal, 4 lamp warming up, 5 scanning
  private int m_CurrentState = RoboticsMessage.IMAGER_STATE_IDLE;
  /**
   * Written on the Swing event thread while a Protocol message is handled, and read through
   * isProtocolValid.
   */
  private boolean m_ProtocolValid = false;

  /**
   * Read once from the shared config when the instance is built; when true, outgoing ImagerState
   * messages carry generated IDs from the two counters below.
   */
  private boolean m_AutoGenMessageIDs = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo() .getAutoGenRCMessageIDs();

  /**
   * Post-incremented when used, so the first GetImagerState reply is tagged RC_Q_0 and the next
   * RC_Q_1, independent of the state-change counter.
   */
  private int m_MessageID_query = 0;  //Query for System state by the client.
  private int m_MessageID_state_change = 0; //System state change message.


  /**
   * The scan manager is taken from the dialog here, so the dialog must be non-null and already
   * hold its scan manager when this runs.
   */
  public RoboticsStateMachine(RoboticsControlDialog roboticsControlDialog,
                              RoboticsServerSocketManager roboticsServerSocketManager) {

    m_RoboticsControlDialog = roboticsControlDialog;
    m_RoboticsServerSocketManager = roboticsServerSocketManager;
    m_ScanManager = m_RoboticsControlDialog.getScanManager();
  }


  /**
   * Get the current state
   */
  public int getCurrentState() {
    return m_CurrentState;
  }

  /**
   * Only assigns the field; callers that need a status row or an unsolicited message must add them
   * themselves.
   */
  public void setCurrentState(int currentState) {
    m_CurrentState = currentState;
  }

  /**
   * Ejects the slide, then reports that the next plate can be loaded.
   */
  public void waitingForNextPlate() {
    try {
      // The lock is held only around the eject and is released in finally with the same tag, so a
      // failed eject never leaves scanner access blocked.
      ConcurrencyManager.s_ScanAccessLock.lock(getClass().getSimpleName() + ".waitingForNextPlate");
      m_ScanManager.getICCommands().ejectSlide();
      System.out.println("Executed UNLOAD");
    } catch (Exception ex) {
      // An eject failure is only reported as a warning; the method still moves on to the
      // waiting-for-next-plate state and sends Ready.
      MessageTableRowItem messageTableRowItem = new MessageTableRowItem("WARN ", "Failed to execute UNLOAD");
      m_RoboticsControlDialog.insertRowToMessageTable(messageTableRowItem);
      Debug.warn(this, "Failed to execute UNLOAD", ex);
    } finally {
      ConcurrencyManager.s_ScanAccessLock.unlock(getClass().getSimpleName() + ".waitingForNextPlate");
    }


    // Wait for the next plate ...
    setCurrentState(RoboticsMessage.IMAGER_STATE_WAITING_FOR_NEXT_PLATE);
    // The status row is built from m_CurrentState, so it must come after the state is set.
    StatusTableRowItem statusTableRowItem = getCurrentStatusTableRowItem();
    m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);

    // Send out the 'unsolicited' message (if configured to do so ...)...
    _sendCurrentStateMessageToRobot();

    // The unsolicited ImagerState above is sent and its lock released before Ready is sent here,
    // so the client sees the new state before Ready.
    ConcurrencyManager.s_RobotStateLock.lock(getClass().getSimpleName() + ".waitingForNextPlate");
    try {
      Ready readyMessage = new Ready();
      m_RoboticsControlDialog.sendResponseToRobot(readyMessage);
    } finally {
      ConcurrencyManager.s_RobotStateLock.unlock(getClass().getSimpleName() + ".waitingForNextPlate");
    }

  }

  /**
   * Runs waitingForNextPlate() on a separate thread.
   */
  public void waitingForNextPlateInThread() {
    (new waitingForNextPlateThread()).start();
  }

  /**
   * Waits for the configured load delay, then loads the plate.
   */
  public void loadDelay() {

    // Waiting for load delay ...
    m_CurrentState = RoboticsMessage.IMAGER_STATE_LOAD_DELAY;
    // Records the LOAD_DELAY state before the sleep, so queries during the delay report it.
    StatusTableRowItem statusTableRowItem = getCurrentStatusTableRowItem();
    m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);

    // Send out the 'unsolicited' message (if configured to do so ...)...
    _sendCurrentStateMessageToRobot();


    try {
      // The delay comes from the shared config on every call, so a changed setting takes effect on
      // the next plate without rebuilding this object.
      int loadDelay_msec = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getLoadDelay_msec();
      Debug.info("RC load delay: " + loadDelay_msec + " ms");
      // An interrupt, or a negative delay that Thread.sleep rejects, is caught below and only
      // printed, after which the plate load goes ahead anyway.
      Thread.sleep(loadDelay_msec);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Now, LOAD the plate ...
    boolean loadSuccess = false;
    try {
      // The load command runs under the scanner access lock; loadSuccess stays false if it throws.
      ConcurrencyManager.s_ScanAccessLock.lock(getClass().getSimpleName() + ".loadDelay");
      m_ScanManager.getICCommands().loadPlate();
      System.out.println("Executed LOAD ...");
      loadSuccess = true;
    } catch (Exception ex) {
      MessageTableRowItem messageTableRowItem = new MessageTableRowItem("ERROR", "Failed to load plate. See log for details");
      m_RoboticsControlDialog.insertRowToMessageTable(messageTableRowItem);
      Debug.warn(this, "Failed to execute LOAD", ex);
    } finally {
      ConcurrencyManager.s_ScanAccessLock.unlock(getClass().getSimpleName() + ".loadDelay");
    }

    // On a failed load no Loaded message is sent and the state stays LOAD_DELAY, so the client
    // never gets a request to start the scan.
    if (loadSuccess) {
      ConcurrencyManager.s_RobotStateLock.lock(getClass().getSimpleName() + ".loadDelay");
      try {
        // Now, notify the client of 'LOADED' ...
        Loaded loadedMessage = new Loaded();
        m_RoboticsControlDialog.sendResponseToRobot(loadedMessage);
      } finally {
        ConcurrencyManager.s_RobotStateLock.unlock(getClass().getSimpleName() + ".loadDelay");
      }

      // Current state is 'waiting for start signal ..."
      m_CurrentState = RoboticsMessage.IMAGER_STATE_WAITING_FOR_START_SCAN;
      // Recorded only after Loaded was sent, so the client gets Loaded before the
      // WAITING_FOR_START_SCAN state message.
      statusTableRowItem = getCurrentStatusTableRowItem();
      m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);
      // Send out the 'unsolicited' message (if configured to do so ...)...
      _sendCurrentStateMessageToRobot();
    }
  }

  /**
   * Runs loadDelay() on a separate thread.
   */
  public void loadDelayInThread() {
    (new loadDelayThread()).start();
  }


  /**
   * Runs startScan() on a separate thread.
   */
  public void startScanInThread() {
    (new startScanThread()).start();
  }

  /**
   * Start the scan
   */
  public void startScan() {
    // Goes straight to scanning; the lamp check in _checkLampStatus is bypassed on this path.
    _processScan();
  }

  /**
   * Works in two phases, each under s_ScanAccessLock: first switch the lamp on if needed, retrying
   * after a wait parsed from an ICS error; then ask how long until the lamp is ready and either
   * start scanning or start a warm-up countdown that starts scanning when it ends.
   */
  private void _checkLampStatus(boolean bfOnly) {

    // Stays 0 when bfOnly is true, when no lamp object exists, or when the ready-time query fails,
    // and in all of those cases scanning starts at once.
    int secondsUntilReady = 0;

    //First, check the lamp status ...
    try {
      ConcurrencyManager.s_ScanAccessLock.lock(getClass().getSimpleName() + "._checkLampStatus");

      // Skipped when bfOnly is true or the scan manager already reports the lamp on.
      if (!m_ScanManager.isLampOn() && !bfOnly) {
        m_ScanManager.getICCommands().setLampStatus(true);
        m_ScanManager.getICCommands().getLampStatus(true);
      }
    } catch (Exception ex) {
      Debug.warn(this, "Failed to turn on the lamp", ex);
      MessageTableRowItem messageTableRowItem = new MessageTableRowItem("WARN ", "Failed to turn on the lamp. See log for details");
      m_RoboticsControlDialog.insertRowToMessageTable(messageTableRowItem);

      // Only an ErrorMessageException triggers the timed retry; any other exception is just logged
      // and reported before phase two runs.
      if (ex instanceof ErrorMessageException) {
        Debug.info(this, "Trying to turn on the lamp again...");
        String errorMessage = ((ErrorMessageException) ex).getICSResponseErrorMessage();
        StringTokenizer strTok = new StringTokenizer(errorMessage, " ");
        boolean error = false;
        int time = 0;
        // Use the first numeric token of the error message as the wait time in seconds
        while(strTok.hasMoreTokens()) {
          try {
            time = Integer.parseInt(strTok.nextToken());
            error = true;
            break;
          } catch (Exception ex2) {}   //Those may fail
        }

        // When no numeric token is found no retry is made and control falls through to the
        // ready-time check.
        if(error) {
          // Setting warm-up here lets the later check skip a second status row and state message
          // for the same state.
          m_CurrentState = RoboticsMessage.IMAGER_STATE_LAMP_WARM_UP;
          StatusTableRowItem statusTableRowItem = getCurrentStatusTableRowItem();
          m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);

          // Send out the 'unsolicited' message (if configured to do so ...)...
          _sendCurrentStateMessageToRobot();

          // Continuing the example, 45 becomes 47, so the dialog counts 47 seconds and the thread
          // sleeps 47000 ms before retrying.
          time += 2; //Add a small buffer ...
          // This countdown has a null listener and is only a display; the actual wait is the
          // Thread.sleep below.
          CountDownTimerDialog timerDialog = new CountDownTimerDialog(m_RoboticsControlDialog);
          timerDialog.setDialogTitle("Please Wait ");
          timerDialog.setDescription("The lamp will be switched on in: ");
          timerDialog.setTime(time);
          timerDialog.setCountDownTimerListener(null);
          timerDialog.startTimer();

          try {
            // The sleep happens while s_ScanAccessLock is still held from phase one, so other
            // scanner commands wait for the whole period.
            Thread.sleep(time * 1000);
            m_ScanManager.getICCommands().setLampStatus(true);
            m_ScanManager.getICCommands().getLampStatus(true);
          } catch (Exception ex2) {
            Debug.warn(this, "Failed to turn on the lamp", ex);
            // When the retry also fails, the retry's own exception is passed to the scan manager's
            // recovery routine.
            m_ScanManager.recoverFromException(ex2);
          }

        }




      }

    } finally {
      // Phase one is locked with a tag but released without one, and phase two below uses the
      // untagged lock and unlock pair.
      ConcurrencyManager.s_ScanAccessLock.unlock();
    }

    // Now, how long until the lamp is ready?
    try {
      ConcurrencyManager.s_ScanAccessLock.lock();

      // Without a lamp object on the shared ICScanner, or when brightfield only, secondsUntilReady
      // stays 0.
      if (!bfOnly && ICScanner.getSharedInstance().getLamp() != null) {
        // The ready-time query is issued before secondsUntilReady is read from the shared lamp
        // object, using the scan manager's threading setting.
        m_ScanManager.getICCommands().getScanGetReadyTime(m_ScanManager.isHighPerformanceThreading());
        secondsUntilReady = ICScanner.getSharedInstance().getLamp().getSecondsUntilReady();
      }
    } catch (Exception ex) {
      Debug.warn(this, "Failed to find the scanner get ready time", ex);
      MessageTableRowItem messageTableRowItem = new MessageTableRowItem("WARN ", "Failed to find the scanner get ready time. See log for details");
      m_RoboticsControlDialog.insertRowToMessageTable(messageTableRowItem);
    } finally {
      ConcurrencyManager.s_ScanAccessLock.unlock();
    }

    // Is the lamp warming up?
    if (secondsUntilReady > 0) {

      // Avoids a duplicate status row and state message when the retry path above already entered
      // warm-up.
      if (m_CurrentState != RoboticsMessage.IMAGER_STATE_LAMP_WARM_UP) {
        m_CurrentState = RoboticsMessage.IMAGER_STATE_LAMP_WARM_UP;
        StatusTableRowItem statusTableRowItem = getCurrentStatusTableRowItem();
        m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);

        // Send out the 'unsolicited' message (if configured to do so ...)...
        _sendCurrentStateMessageToRobot();
      }

      // Start scanning once the warm-up countdown finishes ...
      LampWarmUpCountDownTimerListener lampWarmUpCountDownTimerListener = new LampWarmUpCountDownTimerListener();
      // Kept in the field rather than a local so that a later Cancel can find this dialog and
      // detach its listener.
      m_CountDownTimerDialog = new CountDownTimerDialog(m_RoboticsControlDialog);
      m_CountDownTimerDialog.setDialogTitle(BaseApplication.getInstance().getApplicationName() + " Warming Up");
      m_CountDownTimerDialog.setDescription(BaseApplication.getInstance().getApplicationName() + " will be ready in: ");
      // The countdown length is the lamp's reported seconds until ready.
      m_CountDownTimerDialog.setTime(secondsUntilReady);
      m_CountDownTimerDialog.setCountDownTimerListener(lampWarmUpCountDownTimerListener);
      // The timer runs on its own and this method returns at once; scanning then starts from the
      // listener's countdownFinished callback.
      m_CountDownTimerDialog.startTimer();
    } else {
      //Lamp is already on and ready for scanning; simply proceed with the scan ...
      m_RoboticsControlDialog.startScanning();
    }
  }

  /**
   * Starts scanning through the dialog when the warm-up countdown finishes; a Cancel replaces it
   * with null on the dialog, so no scan starts.
   */
  private class LampWarmUpCountDownTimerListener implements CountDownTimerListener {

    public LampWarmUpCountDownTimerListener() {
      super();
    }

    /**
     * Invoked when the timer has finished.
     *
     * @param evt Event object containing the source.
     */
    public void countDownTimerFinished(CountDownTimerEvent evt) {

      // The timer finished, so proceed with the scan ...
      m_RoboticsControlDialog.startScanning();
    }


    /**
     * Invoked when the timer has been updated with new time.
     *
     * @param evt Event object containing the source.
     */
    public void countDownTimerTick(CountDownTimerEvent evt) {
      //Nothing needed here.
    }
  }

  /**
   * Process the scan
   */
  private void _processScan() {
    //Current state is 'scanning' ...
    m_CurrentState = RoboticsMessage.IMAGER_STATE_SCANNING;
    // Records SCANNING before the scan thread starts, so state queries during the scan report it.
    StatusTableRowItem statusTableRowItem = getCurrentStatusTableRowItem();
    m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);

    // Send out the 'unsolicited' message (if configured to do so ...)...
    _sendCurrentStateMessageToRobot();

    // Reset the image stack associated with the Data Review Panel ...
    DataReviewOverviewRenderer dataReviewOverviewRenderer = (DataReviewOverviewRenderer) (ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW));
    if (dataReviewOverviewRenderer != null) {
      // Points the data review model at the current image stack so the new scan's results appear
      // there.
      dataReviewOverviewRenderer.getDataReviewModel().setDRImageStack(ImageStackConfig.getCurrentImageStack());
    }

    // Mode and in-process flag are set before the scan thread starts, so they are already in place
    // when it begins.
    m_ScanManager.setScanMode(1);
    m_ScanManager.setScanInProcess(true);
    // The plate scan runs on its own thread and this method returns without waiting for it.
    m_ScanManager.psPlateScanInThread();

  }

  /**
   * Process a message received from the robot ...
   */
  public void messageReceivedFromRobot(RoboticsMessage message) {

    // The whole dispatch, including sending the reply, runs under s_RobotStateLock, released in
    // finally even if a branch throws.
    ConcurrencyManager.s_RobotStateLock.lock(getClass().getSimpleName() + ".messageReceivedFromRobot");
    try {
      // A null message is ignored and gets no reply.
      if (message != null) {
        // Only branches that assign this produce a reply; the others act through side effects or
        // later unsolicited messages.
        RoboticsMessage responseMessage = null;

        if (message instanceof Configure) {
          //1. Configure the RC
          Configure configureMessage = (Configure) message;
          m_RoboticsControlDialog.configure(configureMessage);
          responseMessage = new ConfiguredState();

        } else if (message instanceof GetStatus) { //2. Get status from RC
          // The status reply gets its protocol list from ProtocolConfig.loadRepository on every
          // request.
          ImagerStatus imagerStatus = m_RoboticsControlDialog.getCurrentImagerStatus();
          imagerStatus.setProtocolList(ProtocolConfig.loadRepository());
          responseMessage = imagerStatus;

        } else if (message instanceof GetSerialNumber){ //Serial Number
          responseMessage = new SerialNumber();

        } else if(message instanceof GetVersionNumber){ //Version Number
          responseMessage = new VersionNumber();

        } else if ( message instanceof GetAppName) {   //AppName
          // The reply reuses the GetAppName type with the application name filled in.
          GetAppName appNameMessage = new GetAppName();
          appNameMessage.setAppName(BaseApplication.getInstance().getApplicationName());
          responseMessage = appNameMessage;

        } else if (message instanceof GetImagerState) { //3. Get state from RC
          // With auto IDs on, the first reply is tagged RC_Q_0; with them off no message ID is
          // set.
          ImagerState imagerStateMessage = new ImagerState();
          imagerStateMessage.setImagerState(m_CurrentState);
          if(m_AutoGenMessageIDs) {
            imagerStateMessage.setMessageID(String.format("RC_Q_%d", m_MessageID_query++));
          }
          responseMessage = imagerStateMessage;

        } else if (message instanceof GetLastImageStack) {  //4. Last imageStack
          LastImageStack lastImageStackMessage = new LastImageStack();
          // When no destination folder is set the reply goes out without a path.
          File lastImageStack = m_RoboticsControlDialog.getCurrentImageStackDestinationFolder();
          if (lastImageStack != null) {
            lastImageStackMessage.setLastImageStack(lastImageStack.getAbsolutePath());
          }
          responseMessage = lastImageStackMessage;

        } else if (message instanceof GetPlateHeaterStatus) {
          // These three replies are the objects that the dialog returns as they are.
          responseMessage = m_RoboticsControlDialog.getPlateHeater();

        } else if (message instanceof GetLampStatus) {
          responseMessage = m_RoboticsControlDialog.getLamp();

        } else if (message instanceof GetPlateStatus) {
          responseMessage = m_RoboticsControlDialog.getPlate();

        } else if (message instanceof StartScan) {
          //1. Confirm that a protocol has been loaded
          if (!m_RoboticsControlDialog.isProtocolLoaded()) {
            //Send a message declaring that a protocol has not been loaded
            ImagerMessage imagerMessage = new ImagerMessage();
            // The checks run in order, so a missing protocol is reported even when the image stack
            // is also unassigned; in both cases nothing is started.
            imagerMessage.setImagerMessage(ImagerMessage.IMAGER_MESSAGE_PROTOCOL_NOT_LOADED);
            responseMessage = imagerMessage;
          }

          //2. Confirm that an image stack path has been assigned
          else if (!m_RoboticsControlDialog.isImageStackAssigned()) {
            //Send a message declaring that an image stack path has not been assigned
            ImagerMessage imagerMessage = new ImagerMessage();
            imagerMessage.setImagerMessage(ImagerMessage.IMAGER_MESSAGE_IMAGE_STACK_NOT_ASSIGNED);
            responseMessage = imagerMessage;

          } else {

            // Only the Boxer application goes through the lamp check; other applications start
            // scanning directly, and neither path sends a reply here.
            if (BaseApplication.isBoxer()) {
              _checkLampStatus(m_RoboticsControlDialog.isBrightfieldOnly()); //Turns the lamp on if it is not already.
            } else {
              //3. *** Start Scan ***
              m_RoboticsControlDialog.startScanning();
            }
          }

        } else if (message instanceof ClientMessage) {
          // A null client text is shown as an empty message row.
          ClientMessage clientMessage = (ClientMessage) message;
          String message2Display = "";
          if (clientMessage.getClientMessage() != null) {
            message2Display = clientMessage.getClientMessage();
          }
          MessageTableRowItem messageTableRowItem = new MessageTableRowItem("MESSAGE", message2Display);
          m_RoboticsControlDialog.insertRowToMessageTable(messageTableRowItem);

        } else if (message instanceof Abort) {
          // The scan is cancelled before the connection is closed, and no reply is sent.
          m_ScanManager.cancelScan();

          //Close the connection ...
          m_RoboticsControlDialog.disconnect();

        } else if (message instanceof PlateInserted) {
          // Is the current state "waiting for next plate"?
          if(m_CurrentState == RoboticsMessage.IMAGER_STATE_WAITING_FOR_NEXT_PLATE) {
            //Is the plate loaded?
            if (!BoxerAppWindow.getSharedInstance().isPlateLoaded(false)) {
              // PlateInserted is acted on only in WAITING_FOR_NEXT_PLATE and ignored in any other
              // state; when no plate is loaded, the current state is re-sent so the client sees
              // the imager still waiting.
              Debug.warn(this,"Plate is not loaded. Could not proceed to the next state.");
              _sendCurrentStateMessageToRobot(); //Send the message anyway ...
            } else {

              // Proceed with the load delay
              loadDelayInThread();
            }
          }

        } else if (message instanceof ImageStack) {
          // The client's folder settings are copied into the dialog before the destination folder
          // is worked out from the same values.
          ImageStack imageStack = (ImageStack) message;
          m_RoboticsControlDialog.setBaseFolder(imageStack.getBaseFolderPath());
          m_RoboticsControlDialog.setFolderType(imageStack.getFolderNaming());
          m_RoboticsControlDialog.setReviewScanFolder(imageStack.getReviewScanFolderName());

          m_RoboticsControlDialog.setReviewScanFolderField(imageStack.getReviewScanFolder());
          m_RoboticsControlDialog.setAnnotation(imageStack.getAnnotation());
          m_RoboticsControlDialog.setPrependAnnotation(imageStack.isPrependAnnotation());

          // The destination folder is computed with the robotics origin flag and the client's
          // annotation.
          m_RoboticsControlDialog.setImageStack(AcquisitionSessionManager.getSharedInstance().getImageStackDestinationFolder(imageStack.getBaseFolderPath(), imageStack.getFolderNaming(), ProtocolConfigConstants.ORIGINATED_FROM_ROBOTICS, imageStack.getAnnotation()));

        } else if (message instanceof Protocol) {
          Protocol protocol = (Protocol) message;

          // Open the protocol on the Swing event thread and wait for it to finish
          try {
            // invokeAndWait blocks this thread, which still holds s_RobotStateLock, until the
            // Swing task ends; when assertions are enabled this checks that no thread is already
            // waiting for that lock.
            assert !ConcurrencyManager.s_RobotStateLock.hasQueuedThreads();

            // The protocol travels to the Swing task through RunnableWithArgs and is read back as
            // getArgs()[0].
            SwingUtilities.invokeAndWait(new RunnableWithArgs(protocol) {
              @Override
              public void run() {
                Protocol protocol = (Protocol) getArgs()[0];
                //Open the Protocol
                m_ProtocolValid = BoxerActions.getSharedInstance(m_RoboticsControlDialog.getMainFrame()).getOpenProtocolFileAction().openingProtocolAction(protocol.getProtocolName());

                // Only a protocol that opened successfully updates the plate viewer, the editor
                // controls and the display mode.
                if (m_ProtocolValid) {//3. Set the current protocol file
                  Debug.info("Opened protocol requested by remote client " + protocol.getProtocolName() + "...");

                  BoxerAppWindow mainFrame = m_RoboticsControlDialog.getMainFrame();
                  ProtocolConfig.setCurrentProtocol(ProtocolConfig.getCurrentProtocol());

                  // Clears the plate overlay's well info, then maps the newly opened protocol onto
                  // the liquid handling controls.
                  BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().setCurrentWellInfoList(null);
                  BoxerAppWindow.getProtocolEditorWizardUI().getLiquidHandingCardPanel().mapProtocolToUserControls(ProtocolConfig.getCurrentProtocol());

                  // Determine which UI we should display ...
                  if (mainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT || mainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ACQUISITION || mainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_SERVICE) {
                    // In assay development, acquisition or service mode the UI is only refreshed
                    // in place.
                    mainFrame.updateUI(true);
                  } else if (mainFrame.getRole().equals("Administrator")
                                 || mainFrame.getRole().equals("Developer")
                                 || mainFrame.getRole().equals("Default")) {
                    // Administrator, Developer and Default roles switch to assay development; any
                    // other role falls through to acquisition mode.
                    mainFrame.updateUI(true);
                    mainFrame.displayAssayDevelopmentModeUI();

                  } else {

                    // 'Acquisition Mode':  This is the default mode ...
                    mainFrame.updateUI(true);
                    mainFrame.displayAcquisitionModeUI();
                  }

                  //Clear the change codes
                  ProtocolConfig.getCurrentProtocol().clearChangeCodes();

                  // Update the main UI buttons, etc
                  m_RoboticsControlDialog.updateTheUI();

                } else {
                  // A protocol that fails to open is reported in both the message table and the
                  // log, and no reply goes to the client.
                  String message2Display = "Unable to open protocol requested by remote client " + protocol.getProtocolName() + ".";
                  MessageTableRowItem messageTableRowItem = new MessageTableRowItem("ERROR", message2Display);
                  m_RoboticsControlDialog.insertRowToMessageTable(messageTableRowItem);
                  Debug.warn(message2Display);
                }
                // Runs in both outcomes; after a failed open it acts on whatever protocol was
                // already current.
                ProtocolConfig.getCurrentProtocol().clearChangeCodes();
              }
            });

          } catch (Exception ex) {
            // Covers invokeAndWait failures, including an interruption and exceptions thrown
            // inside the Swing task.
            MessageTableRowItem messageTableRowItem = new MessageTableRowItem("ERROR", "Error encountered while loading protocol. See log for details");
            m_RoboticsControlDialog.insertRowToMessageTable(messageTableRowItem);
            Debug.warn("Error encountered while loading protocol", ex);
          }

        } else if (message instanceof GetProtocolList) { //Provide a list of protocols to the caller ...

          // Like GetStatus, the list is loaded fresh from the repository for each request.
          ProtocolList protocolList = new ProtocolList();
          protocolList.setProtocolList(ProtocolConfig.loadRepository());
          Debug.info(this, "At this time there should be a list a file paths in this object");
          responseMessage = protocolList;

        } else if (message instanceof ClientMessage) { //ClientMessage
          ClientMessage clientMessage = (ClientMessage) message;
          String mess = clientMessage.getClientMessage();
          if (mess != null) {
            Debug.info("Client Message: " + mess);
          }

        } else if (message instanceof Cancel) {
          // In WAITING_FOR_START_SCAN a Cancel sends the plate back out and returns to waiting for
          // the next plate.
          if (m_CurrentState == RoboticsMessage.IMAGER_STATE_WAITING_FOR_START_SCAN) {
            // State changed to 'waiting for plate load'
            setCurrentState(RoboticsMessage.IMAGER_STATE_WAITING_FOR_NEXT_PLATE);
            StatusTableRowItem statusTableRowItem = getCurrentStatusTableRowItem();
            m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);
            // waitingForNextPlate sets the same state again and adds its own status row, so this
            // path records two rows before sending the state message and Ready.
            waitingForNextPlateInThread();

          } else if (m_CurrentState == RoboticsMessage.IMAGER_STATE_LAMP_WARM_UP) {
            // The countdown dialog keeps counting with its listener removed, so it finishes
            // without starting a scan.
            if (m_CountDownTimerDialog != null) {
              //Setting the listener to null allows for the timer to continue without starting the scan
              m_CountDownTimerDialog.setCountDownTimerListener(null);
            }

            // State changed to 'waiting for plate load'
            setCurrentState(RoboticsMessage.IMAGER_STATE_WAITING_FOR_NEXT_PLATE);
            StatusTableRowItem statusTableRowItem = getCurrentStatusTableRowItem();
            m_RoboticsControlDialog.insertRowToStatusTable(statusTableRowItem);
            waitingForNextPlateInThread();
          }

          // Runs for every Cancel, including states other than the two handled above.
          m_ScanManager.cancelScan();
        }

        // Send the response message back to the caller, if one exists
        if (responseMessage != null) {
          // The reply is sent while s_RobotStateLock is still held.
          m_RoboticsControlDialog.sendResponseToRobot(responseMessage);
        }
      }
    } finally {
      ConcurrencyManager.s_RobotStateLock.unlock(getClass().getSimpleName() + ".messageReceivedFromRobot");
    }

  }


  /**
   * Builds a row with no info source whose description is derived from m_CurrentState.
   */
  public StatusTableRowItem getCurrentStatusTableRowItem() {
    StatusTableRowItem statusTableRowItem = new StatusTableRowItem(StatusTableRowItem.INFO_SOURCE_TYPE_NONE);
    statusTableRowItem.setStateDescription(getStateDescriptionFromState(m_CurrentState));
    return statusTableRowItem;
  }

  /**
   * Any state outside the six known values falls back to the idle description.
   */
  public String getStateDescriptionFromState(int state) {
    String desc = RoboticsMessage.IMAGER_STATE_DESCRIPTION_IDLE;
    if(state == RoboticsMessage.IMAGER_STATE_IDLE) {
      desc = RoboticsMessage.IMAGER_STATE_DESCRIPTION_IDLE;

    } else if (state == RoboticsMessage.IMAGER_STATE_WAITING_FOR_NEXT_PLATE) {
      desc = RoboticsMessage.IMAGER_STATE_DESCRIPTION_WAITING_FOR_NEXT_PLATE;

    } else if (state == RoboticsMessage.IMAGER_STATE_LOAD_DELAY) {
      desc = RoboticsMessage.IMAGER_STATE_DESCRIPTION_LOAD_DELAY;

    } else if (state == RoboticsMessage.IMAGER_STATE_WAITING_FOR_START_SCAN) {
      desc = RoboticsMessage.IMAGER_STATE_DESCRIPTION_WAITING_FOR_START_SCAN;

    } else if (state == RoboticsMessage.IMAGER_STATE_LAMP_WARM_UP) {
      desc = RoboticsMessage.IMAGER_STATE_DESCRIPTION_LAMP_WARM_UP;

    } else if (state == RoboticsMessage.IMAGER_STATE_SCANNING) {
      desc = RoboticsMessage.IMAGER_STATE_DESCRIPTION_SCANNING;
    }
    return desc;
  }

  /**
   * Inverse of getStateDescriptionFromState; an unknown description gives the idle state, and a
   * null description throws NullPointerException at the first equals.
   */
  public int getStateFromStateDescription(String desc) {

    int state = RoboticsMessage.IMAGER_STATE_IDLE;

    if(desc.equals(RoboticsMessage.IMAGER_STATE_DESCRIPTION_IDLE)) {
      state = RoboticsMessage.IMAGER_STATE_IDLE;

    } else if (desc.equals(RoboticsMessage.IMAGER_STATE_DESCRIPTION_WAITING_FOR_NEXT_PLATE)) {
      state = RoboticsMessage.IMAGER_STATE_WAITING_FOR_NEXT_PLATE;

    } else if (desc.equals(RoboticsMessage.IMAGER_STATE_DESCRIPTION_LOAD_DELAY)) {
      state = RoboticsMessage.IMAGER_STATE_LOAD_DELAY;

    } else if (desc.equals(RoboticsMessage.IMAGER_STATE_DESCRIPTION_WAITING_FOR_START_SCAN)) {
      state = RoboticsMessage.IMAGER_STATE_WAITING_FOR_START_SCAN;

    } else if (desc.equals(RoboticsMessage.IMAGER_STATE_DESCRIPTION_LAMP_WARM_UP)) {
      state = RoboticsMessage.IMAGER_STATE_LAMP_WARM_UP;

    } else if (desc.equals(RoboticsMessage.IMAGER_STATE_DESCRIPTION_SCANNING)) {
      state = RoboticsMessage.IMAGER_STATE_SCANNING;
    }
    return state;
  }


  /**
   * Thread named "waitingForNextPlate" that runs the eject-and-Ready sequence off the caller's
   * thread.
   */
  private class waitingForNextPlateThread extends Thread {

    public waitingForNextPlateThread() {
      super("waitingForNextPlate");
    }

    public void run() {
      waitingForNextPlate();
    }
  }

  /**
   * Runs loadDelay so its sleep and plate load do not block the socket handler.
   */
  private class loadDelayThread extends Thread {

    public loadDelayThread() {
      super("loadDelayThread");
    }

    public void run() {
      loadDelay();
    }
  }

  /**
   * Runs startScan, which goes straight to scanning without the lamp check.
   */
  private class startScanThread extends Thread {

    public startScanThread() {
      super("startScanThread");
    }

    public void run() {
      startScan();
    }
  }

  /**
   * Sends the current state as an unsolicited ImagerState unless the config suppresses unsolicited
   * messages.
   */
  private void _sendCurrentStateMessageToRobot() {
    if(! BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getSuppressUnsolicited()) {
      ConcurrencyManager.s_RobotStateLock.lock(getClass().getSimpleName() + "._sendCurrentStateMessageToRobot");
      try {
        ImagerState imagerStateMessage = new ImagerState();
        imagerStateMessage.setImagerState(m_CurrentState);
        if(m_AutoGenMessageIDs) {
          // Uses its own counter, so the first state-change message is RC_S_0 even after several
          // RC_Q replies.
          imagerStateMessage.setMessageID(String.format("RC_S_%d", m_MessageID_state_change++));
        }
        m_RoboticsControlDialog.sendResponseToRobot(imagerStateMessage);
      } finally {
        ConcurrencyManager.s_RobotStateLock.unlock(getClass().getSimpleName() + "._sendCurrentStateMessageToRobot");
      }
    }
  }

  /**
   * Whether the last protocol requested by the client could be opened.
   */
  public boolean isProtocolValid() {
    // Reflects only the most recent Protocol message and stays false until one has opened
    // successfully.
    return m_ProtocolValid;
  }


}
