/*
 * Runs a singleton Swing dialog that takes camera snapshots one after another until stopped. Its
 * rate slider maps 0 to 100 onto the configured exposure range and pushes each value to the shared
 * scanner. Start and stop come from the dialog's buttons and from main-frame events received
 * through the notifier. A start reads the scanner's current filters, camera exposure, region of
 * interest and binning into an inner thread that loops snapshots through the main frame's scan
 * manager. Stopping only raises that thread's flag, and the button text serves as the shared
 * record of whether acquisition is running.
 */
package com.api.applications.boxer.ui.dialogs.service;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.datareview.renderers.ProtocolByChannelRenderer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>ContinuousAcquisitionDialog</code> class
 * provides a dialog that is used to invoke continuous snapshots. The purpose
 * of the dialog is to continuously snapshot images.
 */
public class ContinuousAcquisitionDialog extends JDialog implements MainFrameListener
{
    /** The maximum delay time in milli-seconds */
    public static final int MAX_DELAY_TIME_IN_MSECS = 2000;

    /** The Start button text */
    public static final String START_BUTTON_TEXT = "Start Acquisition";

    /** The Stop button text */
    public static final String STOP_BUTTON_TEXT = "Stop Acquisition ";

    /** The Close button text */
    public static final String CLOSE_BUTTON_TEXT = "Close";


    /** A pointer to the main frame */
    private BoxerAppWindow m_MainFrame = null;

    /** App info. */
    private static BoxerApplicationConfigInfo m_AppInfo = null;

    /** Shared instance. */
    private static ContinuousAcquisitionDialog s_Instance = null;

    /** Shared instance of the scanner class. */
    private static ICScanner m_ICScanner = null;

    /** The current exposure time in seconds. */
    private static double m_ExpTime = 0.1;

    /** The minimum exposure time in seconds. */
    private static double m_ExpTimeMin = 0.01;

    /** The maximum exposure time in seconds. */
    private static double m_ExpTimeMax = 2.0;

    /** The time of the previous exposure time slider adjustment. */
    private static long m_PreviousSliderAdjTime = -1;

    /** The width of the dialog. */
    private final int m_DialogWidth = 300;

    /** The height of the dialog. */
    private final int m_DialogHeight = 210;

    /** The exposure time slider. */
    private static JSlider m_RateSlider = null;

    /** The delay time between snapshots. */
    private long m_DelayTime = 0;

    /** The close button. */
    private static JButton m_CloseButton = null;

    /** The start button. */
    private static JButton m_StartButton = null;

    /** The image center position check box. */
    private JCheckBox m_DisplayImageCenterPositionCheckBox = null;

    /** The brightfield (true)/epi mode control (false). */
    private JCheckBox m_LiquidHandlingBrightfieldCheckBox = null;

    /** The auto snapshot thread. */
    private AutoSnapshotThread m_AutoSnapshotThread = null;

    /** The fixed exposure time. */
    private double m_FixedExposure = 0;


    /**
    * Obtain the single shared instance of this object.
    *
    * @param  thisWindow          This parent window that is spawning this dialog.
    * @return                     Returns the single shared instance.
    */
    public static synchronized ContinuousAcquisitionDialog getSharedInstance(BoxerAppWindow thisWindow)
    {
        // The dialog is built only once, so the constructor sets the static scanner and config
        // fields before the reset below reads them.
        if (s_Instance == null) s_Instance = new ContinuousAcquisitionDialog(thisWindow);
        // Every call, not only the first, re-reads the camera's current exposure and the
        // configured limits, then moves the slider to match.
        _resetRateSlider(true);
        return s_Instance;
    }


    /**
    * Is the continuous acquisition mode active?
    *
    * @return                  True if it is; otherwise False.
    */
    public static boolean isContinuousAcquisitionMode()
    {   return (s_Instance != null) && s_Instance.isContinuousAcquisition();    }


    /**
    * Create the continuous acquisition dialog.
    *
    * @param  thisWindow  This parent frame object spawning this dialog.
    */
    private ContinuousAcquisitionDialog(BoxerAppWindow thisWindow)
    {
        // The static fields are filled in here before any widget is built, because the slider
        // setup and the first exposure calculation both read them.
        super(thisWindow);

        m_MainFrame = thisWindow;
        m_ICScanner = ICScanner.getSharedInstance();
        m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
        m_ExpTime = m_ICScanner.getCamera().getExposure_sec();
        // The lower limit is the smaller of the normal and brightfield minimums, so one slider can
        // cover either illumination mode.
        m_ExpTimeMin = Math.min(m_AppInfo.getMinExposureTime_secs(), m_AppInfo.getMinBrightfieldExposureTime_secs());
        m_ExpTimeMax = m_AppInfo.getMaxExposureTime_secs();
        // This keeps the upper limit above the lower one when the configured maximum is below the
        // minimum, so the slider range stays positive.
        if (m_ExpTimeMax < m_ExpTimeMin) m_ExpTimeMax = m_ExpTimeMin + 0.0001;


        setTitle("Continuous Acquisition");
        GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
        setResizable(false);


        Container cp = getContentPane();


        // Main panel components
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(GuiUtil.etchedBorder);
        mainPanel.setLayout(new BorderLayout());
        cp.add(mainPanel, BorderLayout.CENTER);

        // Create the center panel
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridBagLayout());
        centerPanel.setBorder(new EmptyBorder(20,0,0,0));
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        m_DisplayImageCenterPositionCheckBox = new JCheckBox("Show Image Center Position");
        m_DisplayImageCenterPositionCheckBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // The cross-hair is only turned on when the box is ticked and the main frame
                    // is in service display mode; in every other case it is turned off.
                    ProtocolByChannelRenderer renderer = BoxerAppWindow.getProtocolByChannelRenderer();
                    if (m_DisplayImageCenterPositionCheckBox.isSelected())
                    {
                        if(m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_SERVICE)
                            renderer.getFocusedImagePanel().displayCrossHair(true);
                        else
                            renderer.getFocusedImagePanel().displayCrossHair(false);
                    } else
                    {
                            renderer.getFocusedImagePanel().displayCrossHair(false);
                    }
                }
            } );
        m_DisplayImageCenterPositionCheckBox.setToolTipText("Display cross-hairs over the central location within the image.");


        // Liquid handle mode selection box
        m_LiquidHandlingBrightfieldCheckBox = new JCheckBox("Liquid Handling Brightfield");
        // The snapshot thread reads this box on each snapshot, so toggling it takes effect on the
        // next image without restarting.
        m_LiquidHandlingBrightfieldCheckBox.setSelected(true);
        m_LiquidHandlingBrightfieldCheckBox.setToolTipText("Use brightfield, trans-illumination or fluorescence epi-illumination.");


        // exposure time slider
        m_RateSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 2);
        // The listener fires on user drags and also on any setValue that changes the value,
        // including the one made by _resetRateSlider.
        m_RateSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // On the first event the stored time is -1, so dt is the full current time and
                // passes the 200 ms check.
                long dt = System.currentTimeMillis() - m_PreviousSliderAdjTime;
                // A full restart happens only when the start button exists and more than 200 ms
                // have passed since the last adjustment. Faster drags only update the exposure,
                // which keeps a drag from restarting the thread on every tick.
                if ((m_StartButton != null) && (dt > 200))
                {
                    boolean running = false;
                    // Whether acquisition is running is judged from the button text, not from the
                    // thread's state.
                    if (m_StartButton.getText().equals(STOP_BUTTON_TEXT))
                    {
                        running = true;
                        // The restarted snapshot thread, not the event thread, waits for the
                        // snapshot in progress to finish.
                        _stopAcquisition();
                    }
                    // The new exposure is pushed to the scanner between stop and restart, so the
                    // restarted thread builds its channel from the updated camera exposure.
                    _findExpTime();
                    // _startAcquisition only proceeds when the button shows the start text, so the
                    // text is set back to start just before it is called.
                    if (running)
                    {
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CONTINUOUS_ACQUISITION_IN_PROGRESS, new Boolean(false), null);
                        m_StartButton.setText(START_BUTTON_TEXT);

                        _startAcquisition();
                    }
                }
                else
                {
                    // Throttled events, and events before the start button exists (during
                    // construction), still update the exposure but never restart.
                    _findExpTime();
                }
                // The time is recorded after handling, so the 200 ms window is measured from the
                // end of the previous adjustment.
                m_PreviousSliderAdjTime = System.currentTimeMillis();
            }
        });
        m_RateSlider.setMajorTickSpacing(10);
        m_RateSlider.setMinorTickSpacing(5);
        m_RateSlider.setPaintTicks(true);
        m_RateSlider.setPaintLabels(true);
        m_RateSlider.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));

        // Establish the size of the rate slider.
        Dimension sliderSize = new Dimension(200, 60);
        m_RateSlider.setMaximumSize(sliderSize);
        m_RateSlider.setMinimumSize(sliderSize);
        m_RateSlider.setPreferredSize(sliderSize);

        // Only the two ends carry labels, and 0 is labelled as fast because low slider values give
        // short exposures.
        Hashtable labelTable = new Hashtable();
        labelTable.put( new Integer( 0 ), new JLabel("Fast"));
        labelTable.put( new Integer( 100 ), new JLabel("Slow"));
        m_RateSlider.setLabelTable( labelTable );
        m_RateSlider.setToolTipText("Adjust the exposure time. The initial value is set to the current exposure time.");
        // The slider is set from the exposure read at the top of the constructor, without
        // re-reading the limits.
        _resetRateSlider(false);

        // Current grid row
        int rows = 0;


        centerPanel.add(m_DisplayImageCenterPositionCheckBox, new GridBagConstraints
                       (0, rows, 2, 1, 0, 0
                       ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        rows++;

        centerPanel.add(m_LiquidHandlingBrightfieldCheckBox, new GridBagConstraints
                       (0, rows, 2, 1, 0, 0
                       ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        rows++;

        // Add some vertical space
        centerPanel.add(new JLabel(" "), new GridBagConstraints
                       (0, rows, 1, 1, 0, 0
                       ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        rows++;

        centerPanel.add(new JLabel("Rate: ", SwingConstants.RIGHT), new GridBagConstraints
                        (0, rows, 1, 1, 0, 0
                         ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        centerPanel.add(m_RateSlider, new GridBagConstraints
                         (1, rows, 1, 1, 0, 0
                         ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));


        // Create the button panel.
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);

        m_CloseButton = new JButton(CLOSE_BUTTON_TEXT);
        // Closing stops the loop before disposing. s_Instance is left unchanged, so a later
        // getSharedInstance reuses this dialog.
        m_CloseButton.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e) { _stopAcquisition(); dispose(); }
        });

        m_StartButton = new JButton(START_BUTTON_TEXT);
        m_StartButton.setToolTipText("Start acquiring images in a continuous loop. Adjust the exposure time by moving the rate slider.");
        m_StartButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (m_StartButton != null)
                {
                    // The same button toggles between the two actions according to its current
                    // text.
                    if (m_StartButton.getText().equals(START_BUTTON_TEXT)) { _startAcquisition(); }
                    else { _stopAcquisition(); }
                }
                else Debug.info(this, "Start button is null.");
            }});


        // Closing from the window frame also stops acquisition, but it does not call dispose as
        // the Close button does.
        addWindowListener(new WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {  _stopAcquisition();  }
        }
        );


        // Add the buttons to the button panel.
        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        rowPanel.add(m_StartButton);
        rowPanel.add(m_CloseButton);
        bottomPanel.add(rowPanel, BorderLayout.CENTER);


        // The exposure is applied here even when the slider position did not change during setup,
        // so the scanner always matches the slider once the dialog exists.
        _findExpTime();


        // Add for event notification and register
        EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);

    }


    public boolean isContinuousAcquisition()
    {
        // False before any start and after the snapshot thread's run method has returned.
        if (m_AutoSnapshotThread != null) return m_AutoSnapshotThread.isAlive();
        else return false;
    }


    /**
    * Should the image center position be displayed?
    *
    * @return  True if it should; otherwise False.
    */
    public boolean shouldShowImageCenterPosition()
    {   return m_DisplayImageCenterPositionCheckBox.isSelected();   }


    /**
    * Update the current delay time.
    */
    private void _findDelayTime()
    {
        // Divide by 100 because the slider is always from 0 to 100
        if (m_FixedExposure > 0) m_DelayTime = 0;
        else m_DelayTime = (int) (MAX_DELAY_TIME_IN_MSECS * m_RateSlider.getValue() / 100.0);
    }


    /**
    * Update the exposure time from the fixed exposure or the slider and apply it to the scanner.
    */
    private void _findExpTime()
    {
        // Divide by 100 because the slider is always from 0 to 100
        if (m_FixedExposure > 0) m_ExpTime = m_FixedExposure;
        else
        {
            // Example: with a range of 0.01 to 2.0 seconds, a slider value of 50 gives 0.01 + 1.99
            // * 0.5 = 1.005 seconds.
            double f = m_RateSlider.getValue();
            m_ExpTime = m_ExpTimeMin + (m_ExpTimeMax - m_ExpTimeMin) * (f / 100.0);
        }
        Debug.info(this, String.format("Setting the exposure time to %.6f secs", m_ExpTime));
        // Each call writes to the shared scanner, so even the throttled slider path changes the
        // camera exposure.
        m_ICScanner.setExposureTime_sec(m_ExpTime);
    }


    /**
    * Reset the exposure/rate slider.
    */
    private static void _resetRateSlider(boolean resetLimits)
    {
        // Only the shared-instance path passes true. The constructor passes false because it has
        // just read the same values.
        if (resetLimits)
        {
            m_ExpTime = m_ICScanner.getCamera().getExposure_sec();
            m_ExpTimeMin = Math.min(m_AppInfo.getMinExposureTime_secs(), m_AppInfo.getMinBrightfieldExposureTime_secs());
            m_ExpTimeMax = m_AppInfo.getMaxExposureTime_secs();
            if (m_ExpTimeMax < m_ExpTimeMin) m_ExpTimeMax = m_ExpTimeMin + 0.0001;

        }

        // This is the inverse of the mapping in _findExpTime. Example: 1.005 seconds in a 0.01 to
        // 2.0 range gives 100 * 0.995 / 1.99 = 50.
        int nRate = (int) (100 * (m_ExpTime - m_ExpTimeMin) / (m_ExpTimeMax - m_ExpTimeMin));
        // An exposure outside the configured range is clamped to 0 or 100, so the slider then
        // shows an end value rather than the true exposure.
        if (nRate < 0) nRate = 0;
        if (nRate > 100) nRate = 100;

        // A change of value here fires the slider listener, which can apply the quantised slider
        // exposure to the scanner.
        m_RateSlider.setValue(nRate);
    }


    /**
    * Start the acquisition.
    */
    private void _startAcquisition()
    {
        // Each missing dependency logs a warning and returns without touching the button or
        // sending any notification.
        if (m_StartButton == null) { Debug.warn(this, "Start button is null."); return; }
        if (m_MainFrame == null) { Debug.warn(this, "Main frame is null."); return; }
        if (m_MainFrame.getScanManager() == null) { Debug.warn(this, "Main frame scan manager is null."); return; }
        if (m_ICScanner == null) { Debug.warn(this, "Main frame scan manager is null."); return; }


        // Starting is only valid from the stopped state shown by the button. Otherwise nothing is
        // started and only a warning is logged.
        if (m_StartButton.getText().equals(START_BUTTON_TEXT))
        {
            // Are we in a state where we can run continuous scanning?
            if (!m_MainFrame.getScanManager().isScanInProcess() && !RoboticsServerSocketManager.isActive())
            {
                // Acquisition needs no scan in progress, no active robotics connection and the
                // camera inside the scannable area. Each failure reports to the user and then
                // resets through _stopAcquisition.
                if (m_ICScanner.isCameraInScannableArea())
                {
                    // If an existing snapshot was running, we stop it.
                    AutoSnapshotThread previous = m_AutoSnapshotThread;
                    // The old thread is only told to stop, not waited for here. The new thread
                    // joins it instead, so this event-thread call does not block on a snapshot in
                    // progress.
                    if (m_AutoSnapshotThread != null) m_AutoSnapshotThread.stopAcquisition();

                    // Build the current snapshot info.
                    ICScanner scanner = ICScanner.getSharedInstance();
                    // The channel is built from the scanner's current filters and the exposure
                    // read back from the camera, so filter and exposure changes made before the
                    // start are picked up.
                    ChannelSetupInfo selectedChannel = new ChannelSetupInfo
                                                      (scanner.getCurrentEmissionFilter().getFilterName()
                                                      ,scanner.getCurrentExcitationFilter().getFilterName()
                                                      ,scanner.getCamera().getExposure_sec());




                    selectedChannel.setLaserPower_frac(scanner.getCurrentExcitationFilter().getLaserPower());
                    selectedChannel.setApertureRows(scanner.getCamera().getShutterRows());
                    selectedChannel.setEdgeConfocalMode(scanner.getCamera().getEdgeConfocalMode());

                    CameraRoiSettings roi = scanner.getCamera().getRoiValue();

                    int binning = scanner.getBinning();

                    Debug.info(this, "Starting continuous acquisition....");

                    // The ROI and binning are captured once, so later camera changes need a
                    // restart to take effect.
                    m_AutoSnapshotThread = new AutoSnapshotThread(selectedChannel, roi, binning);
                    // This is set before start(), so the new thread sees it when run begins.
                    m_AutoSnapshotThread.m_Previous = previous;
                    m_AutoSnapshotThread.start();
                    // The wait is short because run sets m_IsStarted before joining the previous
                    // thread. It also ends if the thread has already died, so a thread that fails
                    // does not leave the caller looping.
                    while (!m_AutoSnapshotThread.m_IsStarted && m_AutoSnapshotThread.isAlive())
                    {
                        try { Thread.sleep(50); } catch (InterruptedException e) { }
                    }

                    // Listeners are told acquisition is running only after the thread has begun,
                    // and the button then switches to its stop role.
                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CONTINUOUS_ACQUISITION_IN_PROGRESS, new Boolean(true), null);

                    m_StartButton.setText(STOP_BUTTON_TEXT);
                    m_StartButton.setToolTipText("Stop acquisition. Adjust the exposure time by moving the rate slider.");
                }
                else
                {
                    m_MainFrame.displayStatus("Move the plate to a scannable area before using continuous acquisition."
                                             , "The plate is not within the scannable area.");
                    // The user sees both a status line and a modal error. The following stop call
                    // resets the button and notifies listeners that nothing is running.
                    JOptionPane.showMessageDialog(this,
                            "Move the plate to a scannable area before using continuous acquisition."
                          , "The plate/slide is outside of the scannable area.", JOptionPane.ERROR_MESSAGE);

                    _stopAcquisition();
                }
            }
            else
            {
                m_MainFrame.displayStatus("The instrument is busy. Unable to start continuous acquisition.");
                m_MainFrame.displayWarningMessage("Instrument Busy"
                                                 ,"Unable to start continuous acquisition.");
                // The busy case also ends with a stop so the button and listeners agree that no
                // acquisition is running.
                _stopAcquisition();
            }
        }
        else Debug.warn(this, "Unexpected software state.");
    }


    /**
    * Stop the acquisition.
    */
    private void _stopAcquisition()
    {
        // The stop only sets a flag, so the thread can still finish the snapshot it is taking
        // after this returns.
        if (m_AutoSnapshotThread != null) m_AutoSnapshotThread.stopAcquisition();

            // A not-running notification and the start text are sent even when no thread was
            // running. This is why the failure paths in _startAcquisition can call it.
            if (m_StartButton != null)
            {
                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CONTINUOUS_ACQUISITION_IN_PROGRESS, new Boolean(false), null);
                m_StartButton.setText(START_BUTTON_TEXT);
                m_StartButton.setToolTipText("Start acquiring images in a continuous loop. Adjust the exposure time by moving the rate slider.");
            }
            else Debug.warn(this, "Stop button is in an unexpected state.");
    }


    /**
    * Set the fixed exposure time.
    *
    * @param  exp   Fixed exposure time in seconds.
    */
    private void _setFixedExposure(double exp)
    {
        // A positive value overrides the slider for both exposure and delay. Zero or a negative
        // value hands control back to the slider.
        m_FixedExposure = exp;
        _findExpTime();
        // With no fixed exposure the delay is 2000 * slider / 100 ms, so a slider value of 25
        // gives 500 ms. Any fixed exposure gives a delay of 0.
        _findDelayTime();
    }


    /**
    * The following are the possible mainframe events that we respond to:
    *
    * 1. Start acquisition (id 13)
    * 2. Stop acquisition (id 14)
    *
    * @param    eventObject    event details.
    */
    public void mainFrameRequest(MainFrameEvent eventObject)
    {
        if (eventObject.getId() == MainFrameEvent.CONTINUOUS_ACQUISITION_START)
        {
            // An externally requested start uses the current wavelength's exposure as a fixed
            // value before starting, so the slider position is ignored while it runs.
            _setFixedExposure(NonProtocolModel.getInstance().getCurrentWavelength().getExposure_sec());
            _startAcquisition();
        }
        else if (eventObject.getId() == MainFrameEvent.CONTINUOUS_ACQUISITION_FINISH)
        {
            _stopAcquisition();
            // Passing -1 clears the fixed exposure, so _findExpTime recomputes from the slider and
            // applies that value to the scanner.
            _setFixedExposure(-1.0);
        }
    }


    /**
     * The <code>AutoSnapshotThread</code> class
     * provides a mechanism for continuously taking snapshots.
     */
    private class AutoSnapshotThread extends Thread
    {
        /** Should the snapshot thread shut down? */
        private boolean m_ShouldStop = false;

        /** The channel to acquire. */
        private ChannelSetupInfo m_Channel = null;

        /** The camera binning. */
        private int m_Binning = 1;

        /** The camera ROI to use. */
        private CameraRoiSettings m_Roi = null;

        /** Is the acquisition started? */
        private boolean m_IsStarted = false;

        /** The stopped thread whose snapshot in progress is awaited before the first snapshot. */
        private Thread m_Previous = null;

        /** Constructor. */
        public AutoSnapshotThread(ChannelSetupInfo channel, CameraRoiSettings roi, int binning)
        {
            // Every snapshot thread gets the same name, so a restarted thread cannot be told apart
            // from an old one by name.
            this.setName("AcquisitionSnapshotThread");

            m_Channel = channel;
            m_Binning = binning;
            // The Z offset is zeroed on the channel object built for this thread, and every
            // snapshot in this run uses it.
            m_Channel.setZOffset(0);
            m_Roi = roi;
        }


        /** The snapshot thread execution loop. */
        public void run()
        {
            // This is set before the join so the starting thread's polling loop ends at once,
            // without waiting for the old thread's snapshot.
            m_IsStarted = true;
            // Waiting for the stopped thread means the two threads never call the scan manager at
            // the same time. An interrupt ends the wait early.
            try { if (m_Previous != null) m_Previous.join(); } catch (InterruptedException e) { }
            m_Previous = null;
            // The first snapshot passes true as its last argument and every later one passes
            // false. A camera-outside-area error is ignored and the loop still begins.
            try {   m_MainFrame.getScanManager().justPsSnapShot(m_Channel, m_Roi, m_Binning, m_Binning,  m_LiquidHandlingBrightfieldCheckBox.isSelected(), true);  }
            catch (CameraOutsideScanableAreaException e) {}
            catch (Exception ex)
            {
                // Any other failure on the first snapshot resets the button and notifies listeners
                // from this thread, then ends without looping.
                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CONTINUOUS_ACQUISITION_IN_PROGRESS, new Boolean(false), null);
                m_StartButton.setText(START_BUTTON_TEXT);
                m_StartButton.setToolTipText("Start acquiring images in a continuous loop. Adjust the exposure time by moving the rate slider.");
                Debug.warn(this, "Unable to acquire a snapshot. ", ex);
                m_IsStarted = false;
                return;
            }

            // The flag is checked before each snapshot and again after it, so a stop takes effect
            // after the current snapshot returns.
            while (!m_ShouldStop)
            {
                // The brightfield box is read on every iteration, so it can change while the loop
                // runs.
                try {   m_MainFrame.getScanManager().justPsSnapShot(m_Channel, m_Roi, m_Binning, m_Binning, m_LiquidHandlingBrightfieldCheckBox.isSelected(), false);  }
                catch (CameraOutsideScanableAreaException e) {}
                catch (Exception ex)
                {
                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CONTINUOUS_ACQUISITION_IN_PROGRESS, new Boolean(false), null);
                    m_StartButton.setText(START_BUTTON_TEXT);
                    m_StartButton.setToolTipText("Start acquiring images in a continuous loop. Adjust the exposure time by moving the rate slider.");
                    Debug.warn(this, "Unable to acquire a snapshot. ", ex);
                    break;
                }

                // Checking again right after the snapshot avoids starting one more snapshot once a
                // stop has been requested.
                if (m_ShouldStop) break;
            }
            // Cleared on a normal stop and after a failure in the loop.
            m_IsStarted = false;
        }


        /** Stop the acquisition. */
        public void stopAcquisition()
        {
            // Only the flag is set. The caller does not wait, and a started thread that follows
            // joins this one before taking its first snapshot.
            m_ShouldStop = true;
            Debug.info(this, "Stopping continuous acquisition.");
        }
    }

}
