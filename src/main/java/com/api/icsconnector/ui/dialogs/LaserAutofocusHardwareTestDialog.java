/*
 * Provides a Swing dialog that runs laser autofocus (LAF) Z scans on the scanner, fetches the
 * resulting trace, and plots it together with measured peaks, expected peaks and plate parameters
 * derived from them. Acquired or retrieved traces are first written as a timestamped CSV into a
 * temp folder, and loaded files are used directly; either way _GenerateTestTraceDataFromFile
 * parses the file into shared fields (Z range, step size, peak vectors, sample arrays), and the
 * label and plot helpers read those fields afterwards. A SwingWorker repeats the
 * acquire-then-retrieve cycle for continuous mode until its cancel flag is set, blocking on the
 * event thread for each plot. The protocol-use flag passed to the constructor decides which
 * controls are laid out. The objective Z shift is subtracted from hardware Z values before display
 * and is kept current through scanner events.
 */
package com.api.icsconnector.ui.dialogs;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.RangeSliderEvent;
import com.api.applications.boxer.listeners.DeviceManagerListener;
import com.api.applications.boxer.listeners.RangeSliderEventListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.devicemanager.EditAction;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.DeviceManagerDialog;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.ui.panels.utils.RangeSlider;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.emulator.ICSEmulatorServerSocket;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.exception.FailedToGetDataBlockException;
import com.api.icsconnector.exception.TraceFileFormatException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.panels.SimpleDataPlotPanel;
import com.api.icsconnector.ui.panels.SimpleDataPlotToolbar;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Implements ActionListener for the Apply Measured Parameters button and DeviceManagerListener so
 * that plate/slide definition changes redraw the expected and measured parameter labels; every
 * other control gets an anonymous listener in _addListeners.
 */
public class LaserAutofocusHardwareTestDialog extends JDialog implements ActionListener, DeviceManagerListener {

    //==================================================
    // Constants
    //==================================================
    private final int m_PreferredDialogWidth = 900;
    /**
     * Height used outside protocol use, while the next constant is used in protocol use; both are
     * 700, so either layout gets the same 900 by 700 minimum and preferred size.
     */
    private final int m_PreferredDialogHeight = 700;
    private final int m_PreferredDialogHeightForProtocolUse = 700;

    //==================================================
    // Instance Variables
    //==================================================
    private ScanManager m_ScanManager = null;
    /**
     * Resolved in the constructor from the user temp folder, falling back to the home, desktop and
     * then application directory; every retrieved trace is written here before parsing.
     */
    private String m_TempFolder = null; // for temporarily saving LAF trace data
    /**
     * Null until the first successful load, and set only by the Load handler; when set, both Load
     * and Save dialogs open there before falling back to the temp folder.
     */
    private String m_LastTraceFileFolder = null; //used to save the last file location used during Load/Save
    private SimpleDataPlotPanel m_TracePanel = null;
    private SimpleDataPlotToolbar m_TracePanelToolbar = null;
    private final Font m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);

    /**
     * HTML label prefixes are left open without closing tags, because parsed values are appended
     * straight after them to form each label's text.
     */
    private final String strSummaryHeader = "<html><small><b>Trace Summary:</B>";
    private final String strPowerLevelHeader = "<html><small><b>Laser Power Level: ";
    private final String strPowerAdjustHeader = "<html><small>(Can be adjusted in the Dashboard)";
    private final String strMinValuePrefix = "<html><small><b>Trace Min:</b> ";
    private final String strMaxValuePrefix = "<html><small><b>Trace Max:</b> ";
    private final String strZPosPrefix = "<html><small><b>Z:</b> ";
    private final String strLaserPrefix = "<html><small><b>Laser Count:</b> ";

    private final String strPeakHeader = "<html><small><b>Measured Location of Peaks:</b>";
    private final String strPeak0Prefix = "<html><small><b>Peak #0:  Z=</b> ";
    private final String strPeak1Prefix = "<html><small><b>Peak #1:  Z=</b> ";
    private final String strPeak2Prefix = "<html><small><b>Peak #2:  Z=</b> ";
    private final String strPeak3Prefix = "<html><small><b>Peak #3:  Z=</b> ";
    /**
     * Appended after a peak's Z text once its height line is parsed, so a label reads, for
     * example, Peak #1: Z= 1120.0, Height= 5400.
     */
    private final String strPeakHeight = ",<B>&nbsp;&nbsp;Height=</B>";

    private final String strExpPeakHeader = "<html><small><b>Expected Location of Peaks:</b>";

    private final String strCurHeader = "<html><small><b>Protocol/Plate Type Parameters:</b>";
    private final String strCurPlateThicknessPrefix = "<html><small><b>Bottom Thickness: </b>";
    private final String strCurPlateBottomPrefix = "<html><small><b>Bottom Height: </b>";

    private final String strCalcHeader = "<html><small><b>Measured Parameters:</b>";
    private final String strCalcPlateThicknessPrefix = "<html><small><b>Bottom Thickness: </b>";
    private final String strCalcPlateBottomPrefix = "<html><small><b>Bottom Height: </b>";

    private final String strUnitsStatement = "<html><small><b>All distances in &#956m.</b>"; //&#956 is the Greek letter mu, for micrometers
    /**
     * Format string filled with m_ObjZShift at one decimal place, so a shift of 12.34 is shown as
     * Objective Z-shift: 12.3.
     */
    private final String strShiftValueStatement = "<html><small><b>Objective Z-shift: %.1f";

    private final String strHelp = "<html><small style=\"font-family: sans-serif;\">If the Measured and Expected Peak Locations differ significantly, you should verify the plate type and settings. Please note this tool works best with a 10x/0.45 objective lens.<BR>";

    /**
     * Lock image scaled to 16 by 18 pixels, loaded once per dialog and used as the icon of the
     * Z-range lock toggle.
     */
    private final ImageIcon m_lockIcon = new ImageIcon(SimpleImageIcon.loadImageIcon("/images/lock.png").getImage().getScaledInstance(16, 18, Image.SCALE_SMOOTH));
    private RangeSlider m_zRangeSlider;

    private JToggleButton m_lockButton;
    private JButton m_RetrieveButton;
    private JButton m_ClearButton;
    private JButton m_LoadButton;
    private JButton m_AcquireButton;

    private JSpinner m_laserPower;
    private JSpinner m_NumPeaksSpinner;
    private JSpinner m_MinSeparationSpinner;
    private JSpinner m_TargetPeakSpinner;
    private JLabel m_MinLaserValueLabel;
    private JLabel m_MaxLaserValueLabel;
    private JLabel m_ZPositionLabel;
    private JLabel m_LaserValueLabel;
    private JLabel m_SummaryHeaderLabel;
    private JLabel m_PeakHeaderLabel;
    private JLabel m_ExpPeakHeaderLabel;
    private JLabel m_Peak0Label;
    private JLabel m_Peak1Label;
    private JLabel m_Peak2Label;
    private JLabel m_Peak3Label;
    private JLabel m_ExpPeak0Label;
    private JLabel m_ExpPeak1Label;
    private JLabel m_ExpPeak2Label;
    private JLabel m_ExpPeak3Label;
    private JEditorPane m_HelpLabel;
    /**
     * Trace start Z in the shifted space shown to the user; it is the X origin of the plot and the
     * base for turning a sample index into Z in the mouse readout. The initial -1000 is shifted
     * and clipped when the inputs pane is built.
     */
    private double m_dZStartPosition_cc = -1000.0;
    /**
     * Trace end Z in the same shifted space; the initial 2000 is shifted and clipped together with
     * the start, and later values come from the slider or a parsed ZEnd line.
     */
    private double m_dZEndPosition_cc = 2000.0;
    /**
     * Z distance between consecutive samples, replaced by the StepSize field of every parsed trace
     * file. With 0.125, sample 40 lies 40 × 0.125 = 5.0 above the start.
     */
    private double m_dTraceStepSize = 0.125;
    /**
     * Fraction of full laser power, 0.08 meaning 8 %; set from the spinner on each acquire and
     * from the LaserPower field when a file is parsed.
     */
    private double m_dLaserPowerFraction = 0.08;

    private static final long serialVersionUID = 1L;
    /**
     * Never changed in this class, so every parsed trace rescales the plot to its own intensity
     * range.
     */
    private boolean m_AutoScaleTrace = true;
    /**
     * Peak Z positions in the order their lines appear, with the objective shift removed; element
     * 0 is used as the measured bottom height. Cleared at the start of each parse.
     */
    private java.util.Vector<Double> m_PeakZs_cc = new Vector<Double>();
    /**
     * Peak heights appended as their lines are read; the label for height n looks up the Z stored
     * at index n.
     */
    private java.util.Vector<Integer> m_PeakHeights = new Vector<Integer>();
    /**
     * Lens passed to LAF commands and Z clipping; replaced whenever the scanner reports an
     * objective or correction collar change.
     */
    private ICLen m_CurrentLens;
    private double m_ObjZShift = 0.0;

    private boolean m_IsProtocolUse = false;
    /**
     * Set by the caller through setExpectedPeakLocations; empty by default, in which case no
     * expected peak label is ever filled.
     */
    private double[] m_expectedPeakLocations = new double[]{};
    private JLabel m_CalcHeaderLabel;
    private JLabel m_CalcPlateThicknessLabel;
    private JLabel m_CalcPlateBottomLabel;
    private JLabel m_CurHeaderLabel;
    private JLabel m_CurPlateThicknessLabel;
    private JLabel m_CurPlateBottomHeightLabel;
    private ActionButton m_OpenPlateEditorButton;
    private JLabel m_UnitsStatement;

    /**
     * Measured values handed to the plate editor; -1.0 marks a value that could not be derived (no
     * peaks, or too few peaks for a thickness).
     */
    private double m_CalcBottomHeight = 0.0;
    private double m_CalcBottomThickness = 0.0;

    private JLabel m_PowerLevelLabel;
    private JLabel m_PowerAdjustLabel;
    /**
     * Path of the CSV currently plotted; Save copies this file and Clear sets it to an empty
     * string.
     */
    private String m_CurrentTraceFilePath;
    private ActionButton m_SaveButton;
    private JToggleButton m_ContinuousButton;
    /**
     * Tolerance for matching a sample Z to a parsed peak Z when placing peak lines; the two must
     * agree within 0.00001.
     */
    private static double EPS = 1.0e-5;
    /**
     * Running continuous worker, or null when none; it is set to null as soon as cancellation is
     * requested, not when the worker actually finishes.
     */
    private ContinuousTrace m_ContinuousTrace;
    private JLabel m_ShiftValueStatement;
    private JButton m_RecalibrateButton;

    /**
     * Per-sample intensities and Z positions of the last parsed trace, sized by the file's Samples
     * count; null until a trace has been parsed.
     */
    private int[] m_LAF_Intensities;
    private double[] m_LAF_ZPositions_cc;

    //==================================================
    // Constructors
    //==================================================

    // IsProtocolUse selects the plate/slide verification layout
    public LaserAutofocusHardwareTestDialog(JFrame frame, ScanManager scanManager, boolean IsProtocolUse) {
        // Lens and shift are read before _initializeDialog because building the inputs and label
        // panes uses m_ObjZShift and m_CurrentLens to offset the slider range and format the shift
        // label.
        super(frame);
        m_IsProtocolUse = IsProtocolUse;
        m_ScanManager = scanManager;
        m_CurrentLens = m_ScanManager.getCurrentLens();
        m_ObjZShift = m_CurrentLens.getZShift();
        // Keeps lens and shift current as objectives change; the new shift reaches the on-screen
        // label only the next time _drawObjectiveZShiftLabels runs, such as at the next trace
        // parse.
        ICScanner.getSharedInstance().addScannerEventListener(new ICScannerListener() {
            @Override
            public void ScannerStatusChanged(ICScannerEvent event) {
                if (event == null) {
                    return;
                }
                if ((event.getEventID() == ICScannerEvent.EID_OBJECTIVE_CHANGED)
                        || (event.getEventID() == ICScannerEvent.EID_OBJECTIVE_CORRECTION_COLLAR_CHANGED)) {
                    m_CurrentLens = ScanManager.getSharedInstance().getCurrentLens();
                    m_ObjZShift = m_CurrentLens.getZShift();
                }
            }
        });
        // The first non-null of user temp, home, desktop and application folder becomes the
        // location where retrieved traces are written.
        m_TempFolder = PreferenceConfigInfo.getSharedInstance().getUserTempFolder();
        if (m_TempFolder == null) {
            m_TempFolder = Platform.getHomeDir();
        }
        if (m_TempFolder == null) {
            m_TempFolder = Platform.getDesktopDir();
        }
        if (m_TempFolder == null) {
            m_TempFolder = Platform.getApplicationDir();
        }
        _initializeDialog();
        // Registered so deviceManagerStateChange can refresh the plate parameter labels after a
        // plate/slide definition changes.
        DeviceManagerDialog.getSharedInstance(null).addDeviceManagerListener(this);
        this.addWindowListener(new WindowHandler());

    }

    //==================================================
    // Public Methods
    //==================================================
    /**
     * Acquire a laser autofocus trace for the current position, at the given
     * fraction of maximum laser power.
     *
     * @param laserPower The fraction (0 to 1) of maximum laser power to use when
     * acquiring the trace.
     */
    public void acquire(double laserPower) {
        // Refreshes the shift label first. The fraction is stored as a whole percent in the
        // spinner, e.g. 0.08 becomes round(8.0) = 8, which the acquire handler divides back by
        // 100.
        _getObjectiveZShift();
        m_laserPower.setValue((int) Math.round(100 * laserPower));
        // doClick runs the acquire handler synchronously on the calling thread, so all its checks
        // (robotics, busy scanner, plate position) apply; the button exists even in protocol use,
        // where it is never added to the layout.
        m_AcquireButton.doClick();
    }

    /**
     * Retrieve the laser autofocus results from the instrument.
     */
    public void retrieve() {
        // Fetches and plots the last trace held by the instrument through the same handler as the
        // toolbar reload button, also when that button is hidden in protocol use.
        m_RetrieveButton.doClick();
    }

    //==================================================
    // Private Methods
    //==================================================
    private void _initializeDialog() {
        // Closing disposes the dialog, which fires windowClosed so WindowHandler can stop a
        // continuous trace.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // build the dialog
        if (m_IsProtocolUse) {
            setTitle("Laser Autofocus: Plate/Slide Verification");
        } else {
            setTitle("Laser Autofocus Trace Tool");
        }
        Dimension dialogSize;
        if (m_IsProtocolUse) {
            dialogSize = new Dimension(m_PreferredDialogWidth, m_PreferredDialogHeightForProtocolUse);
        } else {
            dialogSize = new Dimension(m_PreferredDialogWidth, m_PreferredDialogHeight);
        }
        // Minimum and preferred sizes are set together, so the dialog cannot be shrunk below its
        // initial size.
        setMinimumSize(dialogSize);
        setPreferredSize(dialogSize);
        // Passing null centres the dialog on the screen, using the size already set.
        setLocationRelativeTo(null);
        setAlwaysOnTop(false);
        // Components must exist before _addListeners, which attaches handlers to the buttons,
        // slider, spinners and trace panel created here.
        _populateComponentPane();

        _addListeners();
    }

    @Override
    public void setVisible(boolean b) {
        // Logs the bounds on every show or hide before delegating to JDialog.
        Debug.debug("LaserAutofocusHardwareDialog::setVisible " + this.getBounds().toString());
        super.setVisible(b);
    }

    /**
     * Stacks the parameter pane above the value labels in a vertical split on the left and puts
     * the trace plot in the centre.
     */
    private void _populateComponentPane() {
        Container pane = getContentPane();
        JPanel mainPanel = new JPanel(new BorderLayout());
        pane.add(mainPanel, BorderLayout.CENTER);

        JPanel leftParamPanel = new JPanel(new BorderLayout());

        JPanel inputsPane = _createInputsPane();
        JPanel buttonPane = _createButtonPane();// contains the "Acquire", "Continuous" and "Recalibrate" buttons

        // In protocol use the inputs and buttons are still built but not added, so acquire() and
        // retrieve() can drive them, while the empty left panel only reserves 250 pixels of width.
        if (!m_IsProtocolUse) {
            leftParamPanel.setBorder(new TitledBorder("Trace Parameters"));
            leftParamPanel.add(inputsPane, BorderLayout.NORTH);
            leftParamPanel.add(buttonPane, BorderLayout.CENTER);
        } else {
            leftParamPanel.setPreferredSize(new Dimension(250, 1));

        }
        JPanel labelPane = _createLabelPane();
        JSplitPane split = new IUISplitPane(JSplitPane.VERTICAL_SPLIT, leftParamPanel, labelPane);
        if (m_IsProtocolUse) {
            // A divider at 0 collapses the empty parameter panel, leaving the left side to the
            // value labels.
            split.setDividerLocation(0);
        } else {
            // Divider placed at the parameter panel's preferred height so every input is visible.
            split.setDividerLocation(leftParamPanel.getPreferredSize().height);
        }

        mainPanel.add(split, BorderLayout.WEST);
        // end of split

        JPanel traceDisplayPane = _createTracePane();
        mainPanel.add(traceDisplayPane, BorderLayout.CENTER);
    }

    private JPanel _createTracePane() {
        JPanel retPanel = new JPanel();
        retPanel.setBorder(new TitledBorder("Trace Results"));
        retPanel.setToolTipText("Graph of the measured laser reflection as a function of Z position. The reflection is strongest when the laser focuses on a surface.");

        retPanel.setLayout(new BorderLayout());

        m_TracePanel = new SimpleDataPlotPanel(true);
        // The lower bound stays at 0 while the upper bound starts at 65535 and may rescale; each
        // parsed trace overrides both when autoscaling.
        m_TracePanel.setPlotMin(0, false);// turn off rescale
        m_TracePanel.setPlotMax(65535, true);// turn on rescale
        m_TracePanelToolbar = new SimpleDataPlotToolbar(m_TracePanel);
        retPanel.add(m_TracePanelToolbar, BorderLayout.NORTH);
        m_TracePanel.setBorder((new BevelBorder(BevelBorder.LOWERED)));
        retPanel.add(m_TracePanel, BorderLayout.CENTER);
        // The toolbar owns the file and reload buttons; keeping references lets the listeners and
        // _updateGui act on them. Save stays disabled until a trace file path exists.
        m_LoadButton = m_TracePanelToolbar.getOpenButton();
        m_SaveButton = m_TracePanelToolbar.getSaveButton();
        m_ClearButton = m_TracePanelToolbar.getClearButton();
        m_RetrieveButton = m_TracePanelToolbar.getReloadButton();
        m_LoadButton.setVisible(!m_IsProtocolUse);
        m_SaveButton.setEnabled(false);
        m_ClearButton.setVisible(!m_IsProtocolUse);
        m_RetrieveButton.setVisible(!m_IsProtocolUse);
        return retPanel;

    }

    /**
     * Builds every value label up front and places it in a GridBagLayout, inserting extra rows in
     * protocol use; the label text set here is only a starting state, since all of it is blanked
     * at the end.
     */
    private JPanel _createLabelPane() {
        JPanel retPanel = new JPanel();
        retPanel.setBorder(new TitledBorder("Trace Values"));
        m_PeakHeaderLabel = new JLabel(strPeakHeader, JLabel.LEFT);
        m_PeakHeaderLabel.setFont(m_LabelFont);
        m_PeakHeaderLabel.setToolTipText("Peak locations determined from analysis of the LAF trace.");

        m_PowerLevelLabel = new JLabel(strPowerLevelHeader, JLabel.LEFT);
        m_PowerLevelLabel.setFont(m_LabelFont);
        m_PowerAdjustLabel = new JLabel(strPowerAdjustHeader, JLabel.RIGHT);
        m_PowerAdjustLabel.setFont(m_LabelFont);

        m_SummaryHeaderLabel = new JLabel(strSummaryHeader, JLabel.LEFT);
        m_SummaryHeaderLabel.setFont(m_LabelFont);
        m_MinLaserValueLabel = new JLabel(strMinValuePrefix, JLabel.LEFT);
        m_MinLaserValueLabel.setFont(m_LabelFont);
        m_MinLaserValueLabel.setToolTipText("Minimum value found in the LAF trace. Units are AD converter counts.");
        m_MaxLaserValueLabel = new JLabel(strMaxValuePrefix, JLabel.LEFT);
        m_MaxLaserValueLabel.setFont(m_LabelFont);
        m_MaxLaserValueLabel.setToolTipText("Maximum value found in the LAF trace. Units are AD converter counts.");
        m_ZPositionLabel = new JLabel(strZPosPrefix, JLabel.LEFT);
        m_ZPositionLabel.setFont(m_LabelFont);
        m_ZPositionLabel.setToolTipText("Z position of the location nearest to the mouse cursor.");
        m_LaserValueLabel = new JLabel(strLaserPrefix, JLabel.LEFT);
        m_LaserValueLabel.setFont(m_LabelFont);
        m_LaserValueLabel.setToolTipText("LAF trace value at the location nearest to the mouse cursor.");
        m_Peak0Label = new JLabel(strPeak0Prefix, JLabel.LEFT);
        m_Peak0Label.setFont(m_LabelFont);
        m_Peak0Label.setToolTipText("The measured Z position of peak 0.");
        m_Peak1Label = new JLabel(strPeak1Prefix, JLabel.LEFT);
        m_Peak1Label.setFont(m_LabelFont);
        m_Peak1Label.setToolTipText("The measured Z position of peak 1.");
        m_Peak2Label = new JLabel(strPeak2Prefix, JLabel.LEFT);
        m_Peak2Label.setFont(m_LabelFont);
        m_Peak2Label.setToolTipText("The measured Z position of peak 2.");
        m_Peak3Label = new JLabel(strPeak3Prefix, JLabel.LEFT);
        m_Peak3Label.setFont(m_LabelFont);
        m_Peak3Label.setToolTipText("The measured Z position of peak 3.");

        m_ExpPeakHeaderLabel = new JLabel(strExpPeakHeader, JLabel.LEFT);
        m_ExpPeakHeaderLabel.setFont(m_LabelFont);
        m_ExpPeakHeaderLabel.setToolTipText("Peak locations measured from the laser trace.");
        m_ExpPeak0Label = new JLabel(strPeak0Prefix, JLabel.LEFT);
        m_ExpPeak0Label.setFont(m_LabelFont);
        m_ExpPeak1Label = new JLabel(strPeak1Prefix, JLabel.LEFT);
        m_ExpPeak1Label.setFont(m_LabelFont);
        m_ExpPeak2Label = new JLabel(strPeak2Prefix, JLabel.LEFT);
        m_ExpPeak2Label.setFont(m_LabelFont);
        m_ExpPeak3Label = new JLabel(strPeak3Prefix, JLabel.LEFT);
        m_ExpPeak3Label.setFont(m_LabelFont);

        m_CurHeaderLabel = new JLabel(strCurHeader, JLabel.LEFT);
        m_CurHeaderLabel.setFont(m_LabelFont);
        m_CurHeaderLabel.setToolTipText("Expected values that originate from the plate/slide definition.");
        m_CurPlateThicknessLabel = new JLabel(strCurPlateThicknessPrefix, JLabel.LEFT);
        m_CurPlateThicknessLabel.setFont(m_LabelFont);
        m_CurPlateThicknessLabel.setToolTipText("Expected bottom thickness according to the plate/slide definition.");
        m_CurPlateBottomHeightLabel = new JLabel(strCurPlateBottomPrefix, JLabel.LEFT);
        m_CurPlateBottomHeightLabel.setFont(m_LabelFont);
        m_CurPlateBottomHeightLabel.setToolTipText("Expected bottom height according to the plate/slide definition.");

        m_CalcHeaderLabel = new JLabel(strCalcHeader, JLabel.LEFT);
        m_CalcHeaderLabel.setFont(m_LabelFont);
        m_CalcHeaderLabel.setToolTipText("Focal plane information as determined from the laser trace. The measured results should be similar to the expected values shown above.");
        m_CalcPlateThicknessLabel = new JLabel(strCalcPlateThicknessPrefix, JLabel.LEFT);
        m_CalcPlateThicknessLabel.setToolTipText("Calculated from the measured peak separation multiplied by the index of refraction of the plate material.");
        m_CalcPlateThicknessLabel.setFont(m_LabelFont);
        m_CalcPlateBottomLabel = new JLabel(strCalcPlateBottomPrefix, JLabel.LEFT);
        m_CalcPlateBottomLabel.setToolTipText("The bottom height as determined from the first peak location.");
        m_CalcPlateBottomLabel.setFont(m_LabelFont);

        m_UnitsStatement = new JLabel(strUnitsStatement, JLabel.LEFT);
        m_UnitsStatement.setFont(m_LabelFont);

        // Formatted once with the shift known at construction; _drawObjectiveZShiftLabels
        // refreshes it on every parse.
        m_ShiftValueStatement = new JLabel(String.format(strShiftValueStatement, m_ObjZShift), JLabel.LEFT);
        m_ShiftValueStatement.setFont(m_LabelFont);

        // A read-only HTML editor pane lets the help text wrap inside 190 by 70 pixels; its
        // background copies the dialog's so it blends with the labels.
        m_HelpLabel = new JEditorPane();
        m_HelpLabel.setEditable(false);
        m_HelpLabel.setContentType("text/html");
        m_HelpLabel.setText(strHelp);
        m_HelpLabel.setBackground(this.getBackground());
        m_HelpLabel.setPreferredSize(new Dimension(190, 70));

        m_OpenPlateEditorButton = new ActionButton("<Html>Apply Measured Parameters");
        m_OpenPlateEditorButton.setPreferredSize(new Dimension(200, UIUtility.getDefaultWidgetHeight()));
        // Routed to this dialog's own actionPerformed, which acts only on this button as its
        // source.
        m_OpenPlateEditorButton.addActionListener(this);
        m_OpenPlateEditorButton.setToolTipText("Apply the measured bottom height and thickness to the current plate/slide type.");

        retPanel.setPreferredSize(new Dimension(200, 150));
        retPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        // Running row index; every placement increments it, so the conditional protocol rows push
        // all later rows down.
        int curRow = 0;

        if (m_IsProtocolUse) {
            gbc.gridx = 0;
            gbc.gridy = curRow;
            gbc.gridwidth = 2;
            retPanel.add(m_PowerLevelLabel, gbc);
            curRow++;
        }

        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.gridwidth = 2;
        // Headers span both columns with no inset, while value rows below use an 18 pixel left
        // inset so they sit indented under their header.
        gbc.insets = new Insets(0, 0, 0, 0);
        retPanel.add(m_SummaryHeaderLabel, gbc);
        curRow++;

        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 18, 2, 0);
        retPanel.add(m_ZPositionLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = curRow;
        // weightx 1.0 lets the second column take the extra width; it is reset to 0 for the
        // following rows.
        gbc.weightx = 1.0;
        retPanel.add(m_LaserValueLabel, gbc);
        curRow++;

        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.weightx = 0.0;
        retPanel.add(m_MinLaserValueLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = curRow;
        retPanel.add(m_MaxLaserValueLabel, gbc);
        curRow += 2;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(2, 0, 2, 0);
        retPanel.add(m_PeakHeaderLabel, gbc);
        curRow++;
        gbc.insets = new Insets(2, 18, 2, 0);
        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.gridwidth = 2;
        retPanel.add(m_Peak0Label, gbc);

        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        retPanel.add(m_Peak1Label, gbc);

        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        retPanel.add(m_Peak2Label, gbc);

        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        retPanel.add(m_Peak3Label, gbc);
        // Expected-peak rows are laid out only in protocol use.
        if (m_IsProtocolUse) {
            curRow++;
            gbc.gridx = 0;
            gbc.gridy = curRow;
            gbc.gridwidth = 2;
            gbc.insets = new Insets(2, 0, 2, 0);
            retPanel.add(m_ExpPeakHeaderLabel, gbc);
            gbc.insets = new Insets(2, 18, 2, 0);
            curRow++;
            gbc.gridx = 0;
            gbc.gridy = curRow;
            gbc.gridwidth = 2;
            retPanel.add(m_ExpPeak0Label, gbc);
            curRow++;
            gbc.gridx = 0;
            gbc.gridy = curRow;
            retPanel.add(m_ExpPeak1Label, gbc);
            curRow++;
            gbc.gridx = 0;
            gbc.gridy = curRow;
            retPanel.add(m_ExpPeak2Label, gbc);
            curRow++;
            gbc.gridx = 0;
            gbc.gridy = curRow;
            retPanel.add(m_ExpPeak3Label, gbc);
        }
        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.insets = new Insets(2, 0, 2, 0);
        retPanel.add(m_CurHeaderLabel, gbc);
        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.insets = new Insets(2, 18, 2, 0);
        retPanel.add(m_CurPlateBottomHeightLabel, gbc);
        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        retPanel.add(m_CurPlateThicknessLabel, gbc);
        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.insets = new Insets(2, 0, 2, 0);
        retPanel.add(m_CalcHeaderLabel, gbc);
        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.insets = new Insets(2, 18, 2, 0);
        retPanel.add(m_CalcPlateBottomLabel, gbc);
        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        retPanel.add(m_CalcPlateThicknessLabel, gbc);
        // Help text and the Apply Measured Parameters button appear only in protocol use; fill
        // NONE with a centre anchor keeps the button at its 200 pixel width, and those settings
        // stay in effect for the shift and units rows added afterwards.
        if (m_IsProtocolUse) {
            curRow++;
            gbc.gridx = 0;
            gbc.gridy = curRow;
            gbc.insets = new Insets(12, 0, 2, 0);
            retPanel.add(m_HelpLabel, gbc);
            curRow++;
            gbc.gridx = 0;
            gbc.gridy = curRow;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(2, 0, 2, 0);
            retPanel.add(m_OpenPlateEditorButton, gbc);
        }

        curRow++;
        gbc.gridx = 0;
        gbc.gridy = curRow;
        gbc.insets = new Insets(2, 0, 2, 0);
        retPanel.add(m_ShiftValueStatement, gbc);
        curRow++;
        gbc.gridy = curRow;
        gbc.insets = new Insets(2, 0, 2, 0);
        retPanel.add(m_UnitsStatement, gbc);

        // Blanks every value label, headers included, so nothing shows until a trace is parsed.
        _clearActiveDataLabels();
        return retPanel;
    }

    /**
     * Builds the Z-range slider with its lock toggle and the spinners whose values feed each LAF
     * command.
     */
    private JPanel _createInputsPane() {
        JPanel retPanel = new JPanel(new GridBagLayout());

        // z range
        JPanel zRangePanelContainer = new JPanel(new BorderLayout());
        GridBagConstraints zRangePanelConstraints = new GridBagConstraints();
        zRangePanelConstraints.gridx = 0;
        zRangePanelConstraints.gridy = 0;
        zRangePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        retPanel.add(zRangePanelContainer, zRangePanelConstraints);
        
        JPanel zRangePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        zRangePanel.setBorder(new TitledBorder(new EmptyBorder(new Insets(0, 0, 0, 0)), "Z Range"));
        zRangePanel.setToolTipText("Z range for the laser autofocus scan. Be careful to avoid overscanning when increasing the maximum Z position.");
        // for hardware min&max
        final ICSlide slide = ICScanner.getSharedInstance().getSlide();
        long lowerLimit = Math.round(slide.getScanBoundMinZ_sc()),
                upperLimit = Math.round(slide.getScanBoundMaxZ_sc());
        // Defaults are moved into shifted space and then clipped by ICCommands for this slide and
        // lens; with a shift of 50, the start default -1000 becomes -1050 before clipping.
        m_dZStartPosition_cc -= m_ObjZShift;
        m_dZEndPosition_cc -= m_ObjZShift;
        m_dZStartPosition_cc = ICCommands.clipZCoord_cc(m_dZStartPosition_cc, slide, m_CurrentLens);
        m_dZEndPosition_cc = ICCommands.clipZCoord_cc(m_dZEndPosition_cc, slide, m_CurrentLens);
        // Bounds are cast to int after subtracting the shift, which truncates toward zero: a lower
        // limit of 0 with a shift of 12.5 gives -12.5 and then -12.
        m_zRangeSlider = new RangeSlider((int) (lowerLimit - m_ObjZShift), (int) (upperLimit - m_ObjZShift), Color.black, Color.black, 10);
        m_zRangeSlider.setToolTipText("Start and End Z positions of the trace. The minimum and maximum allowed positions are shown below. Be careful to avoid collisions between the objective lens and the plate/slide.");
        m_zRangeSlider.setPreferredSize(new Dimension(200, 50));
        // The slider holds whole numbers, so start and end are truncated toward zero when copied
        // in.
        m_zRangeSlider.setCurrentMinValue((int) m_dZStartPosition_cc);
        m_zRangeSlider.setCurrentMaxValue((int) m_dZEndPosition_cc);
        zRangePanel.add(m_zRangeSlider);
        m_lockButton = new JToggleButton(m_lockIcon);
        m_lockButton.setPreferredSize(new Dimension(20, UIUtility.getDefaultWidgetHeight()));
        m_lockButton.setToolTipText("Lock the total length of the Z scan range. Allow adjustment of the start and/or end position.");
        zRangePanel.add(m_lockButton);
        zRangePanelContainer.add(zRangePanel, BorderLayout.NORTH);
        // end of Z range

        // trace params
        JPanel traceParamPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        String tipStr = "The laser power level used during autofocus.";

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 4, 2, 2);
        JLabel laserPowerLabel = new JLabel("Laser Power (%):");
        laserPowerLabel.setToolTipText(tipStr);
        traceParamPanel.add(laserPowerLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Laser power in whole percent from 1 to 100, starting at 8 and stepping by 2; the acquire
        // handler divides by 100 to get the fraction sent to the instrument.
        m_laserPower = new JSpinner(new SpinnerNumberModel(8, 1, 100, 2));
        m_laserPower.setToolTipText(tipStr);
        traceParamPanel.add(m_laserPower, gridBagConstraints);

        tipStr = "Number of peaks expected in the trace.";
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        JLabel numPeaksLabel = new JLabel("# Expected Peaks:");
        numPeaksLabel.setToolTipText(tipStr);
        traceParamPanel.add(numPeaksLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // Expected peaks range 0 to 4 starting at 2 and target peak 0 to 4 starting at 1; change
        // listeners keep the target no larger than the expected count.
        m_NumPeaksSpinner = new JSpinner(new SpinnerNumberModel(2, 0, 4, 1));
        m_NumPeaksSpinner.setToolTipText(tipStr);
        traceParamPanel.add(m_NumPeaksSpinner, gridBagConstraints);

        tipStr = "The peak number corresponding to the desired focal plane. Peak numbering starts at 0.";
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        JLabel targetPeakLabel = new JLabel("Target Peak:");
        targetPeakLabel.setToolTipText(tipStr);
        traceParamPanel.add(targetPeakLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        m_TargetPeakSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 4, 1));
        m_TargetPeakSpinner.setToolTipText(tipStr);
        traceParamPanel.add(m_TargetPeakSpinner, gridBagConstraints);

        tipStr = "<HTML>Minimum allowed separation between peaks. Adjacent peaks must be separated by at least this distance in order to be counted as a peak.<BR>"
                + "The initial setting is calculated from the bottom thickness divided by the index of refraction and multiplied by the minimum peak separation factor (0.8).";
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        JLabel minSeparationLabel = new JLabel("Min. Peak Separation:");
        minSeparationLabel.setToolTipText(tipStr);
        traceParamPanel.add(minSeparationLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // The initial minimum separation comes from the shared LAF setup helper, truncated to an
        // int. The spinner's upper bound is the larger of 1000 and 1.5 times that value: 400 gives
        // max(1000, 600) = 1000, while 800 gives max(1000, 1200) = 1200.
        final int initMinSeparation = (int) LaserAutoFocusSetupUtil.getSharedInstance().getMinPeakSeparation_um();
        final int maxMinSeparation = Math.max(1000, (int) ( 1.5 * initMinSeparation));
        // All four arguments widen to double, so the model holds Double values, which the acquire
        // handler, the worker and the parser rely on when they cast getValue() to Double.
        m_MinSeparationSpinner = new JSpinner(new SpinnerNumberModel(initMinSeparation, 0.0, maxMinSeparation, 10.0));
        m_MinSeparationSpinner.setToolTipText(tipStr);
        traceParamPanel.add(m_MinSeparationSpinner, gridBagConstraints);

        // Reuses the Z-range constraints with gridy 1 so the parameter grid sits under the slider
        // in the same column.
        zRangePanelConstraints.gridx = 0;
        zRangePanelConstraints.gridy = 1;
        retPanel.add(traceParamPanel, zRangePanelConstraints);

        return retPanel;
    }

    /**
     * Places Acquire, Continuous and Recalibrate in a centred flow with 20 pixels of vertical gap;
     * in protocol use this pane is built but never shown.
     */
    private JPanel _createButtonPane() {
        JPanel retPanel = new JPanel();
        retPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 20));

        m_AcquireButton = new JButton("Acquire");
        m_AcquireButton.setToolTipText("Run a laser autofocus scan using the present conditions.");
        retPanel.add(m_AcquireButton);

        m_ContinuousButton = new JToggleButton("Continuous");
        m_ContinuousButton.setToolTipText("Run a laser autofocus scan in a loop using the present conditions.");
        retPanel.add(m_ContinuousButton);

        m_RecalibrateButton = new JButton("Recalibrate");
        m_RecalibrateButton.setToolTipText("Recalibrate the laser power. Useful in situations where the interlock was tripped during initialization.");
        retPanel.add(m_RecalibrateButton);

        return retPanel;
    }

    /**
     * Attaches every control listener; it must run after all panes exist, since it dereferences
     * the trace panel, slider, spinners and toolbar buttons.
     */
    private void _addListeners() {
        addComponentListener(new ComponentListener() {

            {
                // Instance initializer of the anonymous listener, run once at creation: with no
                // data yet, the label refresh blanks every value label.
                m_TracePanel.repaint();
                _updatePlotLabels();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                // Resizing or moving the dialog repaints the plot and refreshes the min and max
                // labels from the panel's current data.
                m_TracePanel.repaint();
                _updatePlotLabels();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                m_TracePanel.repaint();
                _updatePlotLabels();
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }
        });

        m_TracePanel.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Turns the hovered column into a sample index and Z: datum[0] is the index and
                // datum[1] the intensity, so with start -1000, step 0.125 and index 40 the label
                // reads Z: -995.0.
                if (m_TracePanel.activeData()) {
                    int[] datum = m_TracePanel.getDataAtPos(e.getX());
                    String zString = String.format("%.1f", m_dZStartPosition_cc + datum[0] * m_dTraceStepSize);
                    m_ZPositionLabel.setText(strZPosPrefix + zString);
                    m_ZPositionLabel.repaint();
                    m_LaserValueLabel.setText(strLaserPrefix + datum[1]);
                    m_LaserValueLabel.repaint();
                }
            }
        });

        m_zRangeSlider.addRangeSliderEventListener(new RangeSliderEventListener() {

            @Override
            public void rangeChanged(RangeSliderEvent event) {
                // Dragging the slider moves the plot's X origin at once, before any new trace is
                // taken, so axis positions follow the chosen start.
                RangeSlider source = (RangeSlider) event.getSourceObject();
                // Start is taken from the slider's minimum and end from its maximum, as in the
                // acquire handler.
                m_dZStartPosition_cc = source.getCurrentMinValue();
                m_dZEndPosition_cc = source.getCurrentMaxValue();
                Debug.info("Set fixed X0 " + m_dZStartPosition_cc + "," + m_dZStartPosition_cc);
                m_TracePanel.setFixedX(m_dZStartPosition_cc, m_dTraceStepSize);
            }
        });
        m_lockButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                m_zRangeSlider.setLocked(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        m_NumPeaksSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent event) {
                // Lowering the expected count below the target pulls the target down: going from 2
                // to 0 expected with target 1 sets the target to 0. The target listener then sees
                // target within range and does nothing, so the two listeners do not loop.
                int numPeaks = (Integer) ((JSpinner) event.getSource()).getValue();
                if (numPeaks < (Integer) m_TargetPeakSpinner.getValue()) {
                    m_TargetPeakSpinner.setValue(numPeaks);
                }
            }
        });
        m_TargetPeakSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent event) {
                // Raising the target above the expected count pushes the count up with it: target
                // 3 with 2 expected sets the expected count to 3.
                int targetPeak = (Integer) ((JSpinner) event.getSource()).getValue();
                if (targetPeak > (Integer) m_NumPeaksSpinner.getValue()) {
                    m_NumPeaksSpinner.setValue(targetPeak);
                }
            }
        });
        m_AcquireButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                Debug.info("acquire button");
                // Guards run in order: a missing scan manager returns silently, active robotics or
                // a scan in progress post a status message and return, and a plate outside the
                // scannable area shows an error dialog.
                if (m_ScanManager == null) {
                    return;
                }
                if (RoboticsServerSocketManager.isActive()) {
                    String statusStr = "Robotics Enabled";
                    String detailedStatusStr = "Robotics Enabled : Cannot use Laser Autofocus";
                    BoxerAppWindow.getSharedInstance().displayStatus(statusStr, detailedStatusStr);
                    Debug.warn(this, statusStr + " : " + detailedStatusStr);
                    return;
                }
                if (m_ScanManager.isScanInProcess()) {
                    String statusStr = "System busy";
                    String detailedStatusStr = "System busy : Cannot use Laser Autofocus";
                    BoxerAppWindow.getSharedInstance().displayStatus(statusStr, detailedStatusStr);
                    Debug.warn(this, statusStr + " : " + detailedStatusStr);
                    return;
                }
                if (!ICScanner.getSharedInstance().isCameraInScannableArea()) {
                    JOptionPane.showMessageDialog(null,
                            "Position the plate/slide before acquiring a trace.",
                            "Trace Generation Error",
                            JOptionPane.ERROR_MESSAGE);
                    Debug.warn(this, "The plate/slide is not withing the scannable area. LAF trace not acquired.");
                    return;
                }

                try {
                    // Start and end are re-read from the slider at acquire time, so values set by
                    // a loaded file or by the slider listener are taken as the slider now shows
                    // them.
                    m_dZStartPosition_cc = m_zRangeSlider.getCurrentMinValue();
                    m_dZEndPosition_cc = m_zRangeSlider.getCurrentMaxValue();
                    // The separation spinner holds a Double narrowed to float, and laser power is
                    // a whole percent turned into a fraction, e.g. 8 becomes 0.08.
                    float minSeparation_um = new Double((Double) m_MinSeparationSpinner.getValue()).floatValue();
                    int numPeaks = (Integer) m_NumPeaksSpinner.getValue();
                    int targetPeak = (Integer) m_TargetPeakSpinner.getValue();
                    m_dLaserPowerFraction = new Double((Integer) m_laserPower.getValue()) / 100.0;
                    // Runs the find-surface command with the current lens; any failure is only
                    // logged, and the retrieval after the try block still runs, plotting whatever
                    // trace the instrument last stored.
                    m_ScanManager.getICCommands().laf_find_surface(new Float((float) m_dZStartPosition_cc),
                            new Float((float) m_dZEndPosition_cc),
                            minSeparation_um,
                            numPeaks,
                            targetPeak,
                            new Float(new Double(m_dLaserPowerFraction).floatValue()), m_CurrentLens);
                    Debug.info("Set fixed X1 " + m_dZStartPosition_cc + "," + m_dZStartPosition_cc);
                    // Aligns the plot origin with the scan start before the new trace is plotted.
                    m_TracePanel.setFixedX(m_dZStartPosition_cc, m_dTraceStepSize);
                } catch (Exception e) {
                    Debug.warn(this, "Failed to acquire a hardware autofocus trace:", e);
                }
                // Runs on the event thread, so the dialog does not repaint until retrieval and
                // parsing have finished.
                _RetrieveAndPlotTraceData();
            }
        });

        m_RecalibrateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                Debug.info("LAF recalibrate button pushed.");
                // Same robotics and busy guards as Acquire, without the plate-position check.
                if (m_ScanManager == null) {
                    return;
                }
                if (RoboticsServerSocketManager.isActive()) {
                    String statusStr = "Robotics Enabled";
                    String detailedStatusStr = "Robotics Enabled : Cannot use Laser Autofocus";
                    BoxerAppWindow.getSharedInstance().displayStatus(statusStr, detailedStatusStr);
                    Debug.warn(this, statusStr + " : " + detailedStatusStr);
                    m_RecalibrateButton.setSelected(false);
                    return;
                }
                if (m_ScanManager.isScanInProcess()) {
                    String statusStr = "System busy";
                    String detailedStatusStr = "System busy : Cannot use Laser Autofocus";
                    BoxerAppWindow.getSharedInstance().displayStatus(statusStr, detailedStatusStr);
                    Debug.warn(this, statusStr + " : " + detailedStatusStr);
                    m_RecalibrateButton.setSelected(false);
                    return;
                }
                // Wait cursors and the busy scanner state bracket the call; they are restored both
                // after success and after the caught exceptions below.
                BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.WAIT_CURSOR);
                LaserAutofocusHardwareTestDialog.this.setCursor(Cursors.WAIT_CURSOR);
                BoxerAppWindow.getSharedInstance().setScannerBusy();
                try {
                    String result = m_ScanManager.getICCommands().lafRecalibrateLaser();
                    // A result containing nan in any letter case is reported as a disabled laser
                    // and a possibly disconnected interlock; any other text is shown as the power
                    // coefficients.
                    if (result.toLowerCase().contains("nan")) {
                        JOptionPane.showMessageDialog(
                                null,
                                "A safety interlock may have been disconnected. The LAF laser is disabled.",
                                "LAF Recalibration Failed",
                                JOptionPane.ERROR_MESSAGE
                        );
                        BoxerAppWindow.getSharedInstance().displayStatus("LAF recalibration failed", " a safety interlock may have been disconnected (" + result + ")");
                        Debug.warn("LAF recalibration failed: a safety interlock may have been disconnected (" + result + ")");
                    } else {
                        BoxerAppWindow.getSharedInstance().displayStatus("LAF recalibration", "power coefficients " + result);
                        Debug.info("LAF recalibration result: power coefficients " + result);
                    }
                } catch (UnknownResponseException ex) {
                    Debug.warn(this, "LAF recalibration error (1): ", ex);
                } catch (Exception ex) {
                    Debug.warn(this, "LAF recalibration error (2): ", ex);
                }
                BoxerAppWindow.getSharedInstance().setScannerAvailable();
                BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.DEFAULT_CURSOR);
                LaserAutofocusHardwareTestDialog.this.setCursor(Cursors.DEFAULT_CURSOR);
            }
        });
        m_ContinuousButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                // Deselecting while a worker runs only sets its cancel flag; the worker finishes
                // its current pass and its done() restores the controls, scanner state and
                // cursors, so the wait cursor set here lasts until then.
                if (!m_ContinuousButton.isSelected() && (m_ContinuousTrace != null)) {
                    BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.WAIT_CURSOR);
                    LaserAutofocusHardwareTestDialog.this.setCursor(Cursors.WAIT_CURSOR);
                    m_ContinuousTrace.m_Cancel = true;
                    m_ContinuousTrace = null;
                    m_RecalibrateButton.setEnabled(true);
                    return;
                }

                Debug.info("LAF continuous acquisition button pushed.");
                if (m_ScanManager == null) {
                    return;
                }
                if (RoboticsServerSocketManager.isActive()) {
                    String statusStr = "Robotics Enabled";
                    String detailedStatusStr = "Robotics Enabled : Cannot use Laser Autofocus";
                    BoxerAppWindow.getSharedInstance().displayStatus(statusStr, detailedStatusStr);
                    Debug.warn(this, statusStr + " : " + detailedStatusStr);
                    // Every guard deselects the toggle, so it does not stay pressed when no worker
                    // was started.
                    m_ContinuousButton.setSelected(false);
                    return;
                }
                if (m_ScanManager.isScanInProcess()) {
                    String statusStr = "System busy";
                    String detailedStatusStr = "System busy : Cannot use Laser Autofocus";
                    BoxerAppWindow.getSharedInstance().displayStatus(statusStr, detailedStatusStr);
                    Debug.warn(this, statusStr + " : " + detailedStatusStr);
                    m_ContinuousButton.setSelected(false);
                    return;
                }
                if (!ICScanner.getSharedInstance().isCameraInScannableArea()) {
                    JOptionPane.showMessageDialog(null,
                            "Position the plate/slide before acquiring a trace.",
                            "Trace Generation Error",
                            JOptionPane.ERROR_MESSAGE);
                    Debug.warn(this, "The plate/slide is not withing the scannable area. LAF trace not acquired.");
                    m_ContinuousButton.setSelected(false);
                    return;
                }

                // A worker starts only from a selected toggle; the scanner is marked busy and the
                // inputs are disabled first, done() later re-enables them and frees the scanner,
                // and Recalibrate is re-enabled only on deselection.
                if (m_ContinuousButton.isSelected()) {
                    BoxerAppWindow.getSharedInstance().setScannerBusy();
                    _updateGui(false);
                    m_RecalibrateButton.setEnabled(false);
                    m_ContinuousTrace = new ContinuousTrace();
                    m_ContinuousTrace.execute();
                }
            }
        });
        m_LoadButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                // Start folder preference: last loaded folder, then the temp folder, then the
                // application directory.
                String startFolder = null;
                if (m_LastTraceFileFolder != null) {
                    startFolder = m_LastTraceFileFolder;
                } else if (m_TempFolder != null) {
                    startFolder = m_TempFolder;
                } else {
                    startFolder = Platform.getApplicationDir();
                }
                JFileChooser chooser = new BugFixFileChooser();
                chooser.setDialogTitle("Open Trace Data File...");
                chooser.setCurrentDirectory(new java.io.File(startFolder));
                chooser.setFileFilter(new FileNameExtensionFilter("Comma Separated Value Files", "csv"));
                int result = chooser.showOpenDialog(getFocusOwner());
                if (result == JFileChooser.APPROVE_OPTION) {
                    Debug.info(this, "User selected LAF trace: " + chooser.getSelectedFile().getName());
                    try {
                        // The folder is remembered only when parsing succeeds; on a parse or read
                        // error a dialog is shown, and the title is still set to the chosen file
                        // name afterwards.
                        _GenerateTestTraceDataFromFile(chooser.getSelectedFile().getAbsolutePath());
                        m_LastTraceFileFolder = chooser.getSelectedFile().getParent();
                    } catch (TraceFileFormatException e) {
                        JOptionPane.showMessageDialog(null,
                                "The file format for the laser autofocus trace was not recognized.",
                                "Trace File Format Error",
                                JOptionPane.ERROR_MESSAGE);
                        Debug.warn(this, "", e);
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null,
                                "An error occurred while reading the contents of the file.",
                                "Trace Generation Error",
                                JOptionPane.ERROR_MESSAGE);
                        Debug.warn(this, "IOException during trace generation from file:", e);
                    }
                    setTitle("Laser Autofocus Trace Tool - " + chooser.getSelectedFile().getName());
                }
            }
        });

        m_SaveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                String startFolder = null;
                if (m_LastTraceFileFolder != null) {
                    startFolder = m_LastTraceFileFolder;
                } else if (m_TempFolder != null) {
                    startFolder = m_TempFolder;
                } else {
                    startFolder = Platform.getApplicationDir();
                }
                JFileChooser chooser = new BugFixFileChooser();
                chooser.setDialogTitle("Save Trace Data File...");
                chooser.setCurrentDirectory(new java.io.File(startFolder));
                chooser.setFileFilter(new FileNameExtensionFilter("Comma Separated Value Files", "csv"));
                int result = chooser.showSaveDialog(getFocusOwner());
                if (result == JFileChooser.APPROVE_OPTION) {
                    // Appends .csv unless the chosen name already ends with it in any letter case,
                    // so data.CSV is kept while data becomes data.csv.
                    String saveFileName = chooser.getSelectedFile().getAbsolutePath();
                    if (!saveFileName.toLowerCase().endsWith(".csv")) {
                        saveFileName += ".csv";
                    }
                    Debug.info(this, "You chose to save this LAF file: " + saveFileName);
                    try {
                        // Copies the file that was last parsed to the chosen path, so the saved
                        // trace is the same file that produced the plot.
                        BoxerUtil.getSharedInstance().copyFile(new File(m_CurrentTraceFilePath), new File(saveFileName));
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null,
                                "An error occurred while writing the contents of the file.",
                                "File Save Error",
                                JOptionPane.ERROR_MESSAGE);
                        Debug.warn(this, "IOException during trace file save:", e);
                    }
                }
            }
        });

        m_ClearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Resets only the labels, the trace path and the Save button; the plot panel's
                // data is not touched here, so a later resize can show its min and max again.
                try {
                    _clearActiveDataLabels();
                    m_CurrentTraceFilePath = "";
                    m_SaveButton.setEnabled(false);
                } catch (Exception ex) {
                    Debug.warn(this, "Failed to clear the hardware autofocus trace memory", ex);
                }
            }
        });
        m_RetrieveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Re-reads the instrument's last trace without starting a new scan.
                _RetrieveAndPlotTraceData();
            }
        });
    }

    /**
     * Shows the panel's data minimum and maximum when it holds data, and otherwise blanks every
     * value label including the headers.
     */
    private void _updatePlotLabels() {
        if (m_TracePanel.activeData()) {
            m_MinLaserValueLabel.setText(strMinValuePrefix + m_TracePanel.getDataMinValue());
            m_MinLaserValueLabel.repaint();
            m_MaxLaserValueLabel.setText(strMaxValuePrefix + m_TracePanel.getDataMaxValue());
            m_MaxLaserValueLabel.repaint();
        } else {
            _clearActiveDataLabels();
        }
    }

    /**
     * Blanks the two cursor readout labels and the two range labels, leaving peak and parameter
     * labels as they are.
     */
    private void _clearPlotLabels() {
        m_MinLaserValueLabel.setText("");
        m_MinLaserValueLabel.repaint();
        m_MaxLaserValueLabel.setText("");
        m_MaxLaserValueLabel.repaint();
        m_ZPositionLabel.setText("");
        m_ZPositionLabel.repaint();
        m_LaserValueLabel.setText("");
        m_LaserValueLabel.repaint();
    }

    /**
     * Blanks all measured and expected peak labels and both parameter label pairs;
     * _SetExpectedPeakLabels later tests which measured labels are non-empty to tell which peaks
     * were parsed.
     */
    private void _clearPeakLabels() {
        m_Peak0Label.setText("");
        m_Peak0Label.repaint();
        m_Peak1Label.setText("");
        m_Peak1Label.repaint();
        m_Peak2Label.setText("");
        m_Peak2Label.repaint();
        m_Peak3Label.setText("");
        m_Peak3Label.repaint();
        m_ExpPeak0Label.setText("");
        m_ExpPeak0Label.repaint();
        m_ExpPeak1Label.setText("");
        m_ExpPeak1Label.repaint();
        m_ExpPeak2Label.setText("");
        m_ExpPeak2Label.repaint();
        m_ExpPeak3Label.setText("");
        m_ExpPeak3Label.repaint();
        m_CurPlateThicknessLabel.setText("");
        m_CurPlateThicknessLabel.repaint();
        m_CurPlateBottomHeightLabel.setText("");
        m_CurPlateBottomHeightLabel.repaint();
        m_CalcPlateThicknessLabel.setText("");
        m_CalcPlateThicknessLabel.repaint();
        m_CalcPlateBottomLabel.setText("");
        m_CalcPlateBottomLabel.repaint();
    }

    /**
     * Blanks every value label and header; used when the labels are built, on Clear, and whenever
     * the panel reports no data.
     */
    private void _clearActiveDataLabels() {
        _clearPeakLabels();
        _clearPlotLabels();
        m_PeakHeaderLabel.setText("");
        m_PeakHeaderLabel.repaint();
        m_ExpPeakHeaderLabel.setText("");
        m_ExpPeakHeaderLabel.repaint();
        m_CurHeaderLabel.setText("");
        m_CurHeaderLabel.repaint();
        m_CalcHeaderLabel.setText("");
        m_CalcHeaderLabel.repaint();
        m_SummaryHeaderLabel.setText("");
        m_SummaryHeaderLabel.repaint();
    }

    /**
     * Parses a trace CSV into the shared fields and redraws the plot and labels. Header lines are
     * read one by one until a line whose first field starts with index,; each recognised key
     * updates a field or control, and unrecognised lines are skipped. End of file before that line
     * throws TraceFileFormatException, and malformed numbers throw unchecked parse exceptions to
     * the caller.
     */
    private void _GenerateTestTraceDataFromFile(String tracedatafilename) throws IOException, TraceFileFormatException {
        FileInputStream fis = null;
        BufferedReader reader = null;
        int step;
        int samples = 0;
        int numPeakZs = 0;
        // The path and Save button are set before parsing starts, so a file that later fails to
        // parse can still be saved.
        m_CurrentTraceFilePath = tracedatafilename;
        m_SaveButton.setEnabled(m_CurrentTraceFilePath != null && !m_CurrentTraceFilePath.isEmpty());
        //
        // Pick up the parameters associated with this trace file
        //
        m_dZStartPosition_cc = 25001.0; // initialize to an illegal value
        m_dZEndPosition_cc = 25001.0;
        // Both positions are compared with 25000 at the data header to detect a missing ZBegin or
        // ZEnd; the plot is emptied before any field is read.
        m_TracePanel.clearPlotData();
        try {
            // Counts only the five required keys ZBegin, ZEnd, LaserPower, StepSize and Samples;
            // the data header demands exactly 5, so a repeated required key also fails the file.
            int recordsParsed = 0;
            fis = new FileInputStream(tracedatafilename);
            reader = new BufferedReader(new InputStreamReader(fis));
            String[] separateFields;
            String currentLineOfData;

            Pattern peakStringFormat = Pattern.compile("Peak\\d*_Z");
            m_PeakZs_cc.clear();
            m_PeakHeights.clear();
            //display "Peak" label as blank until the headers have been generated
            _clearPeakLabels();
            m_PeakHeaderLabel.setText("<html><small><b>Measured Location of Peaks:</b>");
            m_PeakHeaderLabel.repaint();
            m_ExpPeakHeaderLabel.setText("<html><small><b>Expected Location of Peaks:</b>");
            m_ExpPeakHeaderLabel.repaint();
            m_CurHeaderLabel.setText("<html><small><b>Protocol/Plate Type Parameters:</b>");
            m_CurHeaderLabel.repaint();
            m_CalcHeaderLabel.setText("<html><small><b>Measured Parameters:</b>");
            m_CalcHeaderLabel.repaint();
            m_SummaryHeaderLabel.setText(strSummaryHeader);
            m_SummaryHeaderLabel.repaint();
            m_ZPositionLabel.setText(strZPosPrefix);
            m_ZPositionLabel.repaint();
            m_LaserValueLabel.setText(strLaserPrefix);
            m_LaserValueLabel.repaint();
            // Header Z values are shifted by dZShift, which is zero whenever the emulator's
            // TestingOffsets is non-zero; sample Z values further down subtract m_ObjZShift
            // instead.
            double dZShift = m_ObjZShift;
            if (ICSEmulatorServerSocket.TestingOffsets != 0) {
                dZShift = 0;// we do not want an offset to affect the emulator
            }
            _drawObjectiveZShiftLabels();
            //try to parse the Z start pos, Z end pos and laser power
            while (true) {
                currentLineOfData = reader.readLine();
                if (currentLineOfData == null) {
                    throw new TraceFileFormatException("Trace File Format Error: trace data section missing.");
                }
                // Header lines split on single whitespace characters, so the key, colon included,
                // is field 0 and its value field 1.
                separateFields = currentLineOfData.split("\\s");

                peakStringFormat.matcher(separateFields[0]);
                if (separateFields[0].startsWith("ZBegin:")) {
                    // With a shift of 50, ZBegin: -1000 sets the start to -1050 and moves the plot
                    // origin there at once.
                    m_dZStartPosition_cc = Double.parseDouble(separateFields[1]) - dZShift;
                    Debug.info("Set fixed X2 " + m_dZStartPosition_cc + "," + m_dZStartPosition_cc);
                    m_TracePanel.setFixedX(m_dZStartPosition_cc, m_dTraceStepSize);
                    recordsParsed++;
                    continue;
                }
                if (separateFields[0].startsWith("ZEnd:")) {
                    m_dZEndPosition_cc = Double.parseDouble(separateFields[1]) - dZShift;
                    // When the new start is above the slider's current maximum, the maximum is
                    // raised first so the two values are never set in crossed order; otherwise the
                    // minimum goes first. The comparison uses the file's start only when ZBegin
                    // came earlier.
                    if (m_dZStartPosition_cc > m_zRangeSlider.getCurrentMaxValue()) {
                        m_zRangeSlider.setCurrentMaxValue((int) m_dZEndPosition_cc);
                        m_zRangeSlider.setCurrentMinValue((int) m_dZStartPosition_cc);
                    } else {
                        m_zRangeSlider.setCurrentMinValue((int) m_dZStartPosition_cc);
                        m_zRangeSlider.setCurrentMaxValue((int) m_dZEndPosition_cc);
                    }
                    recordsParsed++;
                    continue;
                }
                if (separateFields[0].startsWith("LaserPower:")) {
                    // Accepted fractions lie above 1e-20 and at most 1.0; the spinner gets the
                    // percent truncated toward zero, so 0.5 sets it to 50.
                    m_dLaserPowerFraction = Double.parseDouble(separateFields[1]);
                    if (m_dLaserPowerFraction > 1.0 || m_dLaserPowerFraction < 1e-20) {
                        throw new TraceFileFormatException("Trace File Format Error: invalid laser power " + m_dLaserPowerFraction);
                    }
                    m_laserPower.setValue((int) (m_dLaserPowerFraction * 100.0));
                    recordsParsed++;
                    continue;
                }
                if (separateFields[0].startsWith("StepSize:")) {
                    // A new step size changes the X spacing, so the plot origin is re-applied with
                    // it.
                    m_dTraceStepSize = Double.parseDouble(separateFields[1]);
                    Debug.info("Set fixed X3 " + m_dZStartPosition_cc + "," + m_dZStartPosition_cc);
                    m_TracePanel.setFixedX(m_dZStartPosition_cc, m_dTraceStepSize);
                    recordsParsed++;
                    continue;
                }
                if (separateFields[0].startsWith("Samples:")) {
                    // Sets the size of both sample arrays and the number of data rows read after
                    // the header.
                    samples = Integer.parseInt(separateFields[1]);
                    recordsParsed++;
                    continue;
                }
                // These optional keys restore the spinners only and do not count toward the five
                // required records.
                if (separateFields[0].startsWith("MinimumSeparation:")) {
                    m_MinSeparationSpinner.setValue(Double.parseDouble(separateFields[1]));
                    continue;
                }
                if (separateFields[0].startsWith("ExpectedPeaks:")) {
                    m_NumPeaksSpinner.setValue(Integer.parseInt(separateFields[1]));
                    continue;
                }
                if (separateFields[0].startsWith("TargetPeak:")) {
                    m_TargetPeakSpinner.setValue(Integer.parseInt(separateFields[1]));
                    continue;
                }
                if (separateFields[0].startsWith("FoundPeaks:")) {
                    // Number of peaks the file claims; at the data header at least this many Peak
                    // Z lines must have been read.
                    numPeakZs = Integer.parseInt(separateFields[1]);
                    continue;
                }
                // Each Peak Z line appends to the vector whatever its number, so index n holds
                // peak n only when the lines come in order from Peak0.
                if (separateFields[0].startsWith("Peak0_Z:")) {
                    m_PeakZs_cc.add(new Double(Double.parseDouble(separateFields[1]) - dZShift));
                    m_Peak0Label.setText(strPeak0Prefix + String.format("%.1f", m_PeakZs_cc.lastElement()));
                    m_Peak0Label.repaint();
                    continue;
                }
                if (separateFields[0].startsWith("Peak1_Z:")) {
                    m_PeakZs_cc.add(new Double(Double.parseDouble(separateFields[1]) - dZShift));
                    m_Peak1Label.setText(strPeak1Prefix + String.format("%.1f", m_PeakZs_cc.lastElement()));
                    m_Peak1Label.repaint();
                    continue;
                }
                if (separateFields[0].startsWith("Peak2_Z:")) {
                    m_PeakZs_cc.add(new Double(Double.parseDouble(separateFields[1]) - dZShift));
                    m_Peak2Label.setText(strPeak2Prefix + String.format("%.1f", m_PeakZs_cc.lastElement()));
                    m_Peak2Label.repaint();
                    continue;
                }
                if (separateFields[0].startsWith("Peak3_Z:")) {
                    m_PeakZs_cc.add(new Double(Double.parseDouble(separateFields[1]) - dZShift));
                    m_Peak3Label.setText(strPeak3Prefix + String.format("%.1f", m_PeakZs_cc.lastElement()));
                    m_Peak3Label.repaint();
                    continue;
                }

                if (separateFields[0].startsWith("Peak0_Height:")) {
                    // The height is truncated to int and the label re-reads the Z at index n, so
                    // each height line must follow its Z line; without it elementAt throws
                    // ArrayIndexOutOfBoundsException.
                    m_PeakHeights.add((int) Double.parseDouble(separateFields[1]));
                    m_Peak0Label.setText(strPeak0Prefix + String.format("%.1f", m_PeakZs_cc.elementAt(0)) + strPeakHeight + m_PeakHeights.lastElement());
                    m_Peak0Label.repaint();
                    continue;
                }
                if (separateFields[0].startsWith("Peak1_Height:")) {
                    m_PeakHeights.add((int) Double.parseDouble(separateFields[1]));
                    m_Peak1Label.setText(strPeak1Prefix + String.format("%.1f", m_PeakZs_cc.elementAt(1)) + strPeakHeight + m_PeakHeights.lastElement());
                    m_Peak1Label.repaint();
                    continue;
                }
                if (separateFields[0].startsWith("Peak2_Height:")) {
                    m_PeakHeights.add((int) Double.parseDouble(separateFields[1]));
                    m_Peak2Label.setText(strPeak2Prefix + String.format("%.1f", m_PeakZs_cc.elementAt(2)) + strPeakHeight + m_PeakHeights.lastElement());
                    m_Peak2Label.repaint();
                    continue;
                }
                if (separateFields[0].startsWith("Peak3_Height:")) {
                    m_PeakHeights.add((int) Double.parseDouble(separateFields[1]));
                    m_Peak3Label.setText(strPeak3Prefix + String.format("%.1f", m_PeakZs_cc.elementAt(3)) + strPeakHeight + m_PeakHeights.lastElement());
                    m_Peak3Label.repaint();
                    continue;
                }

                // Now ready to parse the data
                if (separateFields[0].startsWith("index,")) {
                    //update the power level label to include the stored power level since data has come back
                    if (m_IsProtocolUse) {
                        // The power label shows the fraction from this file, e.g. 0.08 becomes
                        // Laser Power Level: 8%.
                        _SetLaserPowerLevelLabel();
                    }
                    // A value above 25000 remains only when the initial 25001 was never replaced,
                    // which means ZBegin or ZEnd was absent.
                    if (m_dZEndPosition_cc > 25000.0 || m_dZStartPosition_cc > 25000.0) {
                        throw new TraceFileFormatException("Trace File Format Error: Z range definitions missing.");
                    }
                    m_zRangeSlider.setCurrentMaxValue((int) m_dZEndPosition_cc);
                    // Checks run after the slider update: first the five required keys, then
                    // enough Peak Z lines for FoundPeaks when it is non-zero.
                    if (recordsParsed != 5) {
                        throw new TraceFileFormatException("Trace File Format Error: Incorrect number of fields found. Expecting 5 fields.");
                    }
                    if (numPeakZs == 0) {
                        Debug.info(this, "Trace file did not contain any peak information");
                    } else {
                        if (m_PeakZs_cc.size() < numPeakZs) {
                            throw new TraceFileFormatException("Trace File Format Error: peak information missing.");
                        }
                    }
                    // Each of the Samples rows is split on comma and space, with field 1 as Z and
                    // field 2 as intensity; the loop reads exactly Samples lines, so at least that
                    // many rows must follow.
                    m_LAF_Intensities = new int[samples];
                    m_LAF_ZPositions_cc = new double[samples];
                    // The maximum starts at 1 and the minimum at 0xffff; if every reading is 0 the
                    // maximum stays 1.
                    int maxIntensity = 1,
                            minIntensity = 0xffff;
                    // The spinner's Double passes through float, so the separation used for the
                    // marker carries float precision.
                    double minSep_cc = new Float((Double) m_MinSeparationSpinner.getValue()).floatValue();
                    int nextPeak = 0;
                    for (step = 0; step < samples; step++) {
                        currentLineOfData = reader.readLine();
                        separateFields = currentLineOfData.split(", ");
                        m_LAF_ZPositions_cc[step] = Double.parseDouble(separateFields[1]) - m_ObjZShift;
                        m_LAF_Intensities[step] = Integer.parseInt(separateFields[2]);
                        // Peak lines are placed by scanning forward: a sample within EPS of the
                        // next expected peak Z gets a labelled line such as P1: 1120, and only
                        // then does the search move to the following peak, so an unmatched peak
                        // blocks every later one.
                        if (numPeakZs > nextPeak && (Math.abs(m_LAF_ZPositions_cc[step] - m_PeakZs_cc.elementAt(nextPeak)) < EPS)) {
                            String peakHeader = "P" + nextPeak + ": " + (int) Math.round(m_LAF_ZPositions_cc[step]);
                            m_TracePanel.addVerticalLineAtPeak(step, peakHeader);
                            nextPeak++;
                        }

                        int reading = m_LAF_Intensities[step];
                        // Each reading is checked against both the max and the min, so a rising
                        // sequence like 5, 9, 12 ends with min 5 and max 12.
                        if (maxIntensity < reading) {
                            maxIntensity = reading;
                        }
                        if (minIntensity > reading) {
                            minIntensity = reading;
                        }
                    }
                    // make sure we don't have a (0,0) range.
                    if (minIntensity == maxIntensity) {
                        // Equal extremes become a one-count range: 500 and 500 give 499 to 500,
                        // while 0 and 0 give 0 to 1.
                        minIntensity = maxIntensity - 1;
                        if (minIntensity < 0) {
                            minIntensity = 0;
                            maxIntensity = 1;
                        }
                    }
                    // With no peaks the height is infinite, so no separator is added below.
                    double expectedBottomHeight = m_PeakZs_cc.isEmpty() ? Double.POSITIVE_INFINITY : m_PeakZs_cc.elementAt(0) + minSep_cc;
                    // The first sample whose Z exceeds peak 0 plus the minimum separation gets a
                    // separator: peak 0 at 1000 with separation 100 marks the first sample above
                    // 1100. Setting i to the array length ends the loop after that one mark.
                    String expectedLabel = "Separation limit: " + (int) expectedBottomHeight;
                    for (int i = 0; i < m_LAF_ZPositions_cc.length; i++) {
                        if (m_LAF_ZPositions_cc[i] - expectedBottomHeight > 0) {
                            m_TracePanel.addVerticalSeparator(i, expectedLabel);
                            i = m_LAF_ZPositions_cc.length;
                        }
                    }
                    // Without peaks or a current protocol/device, no expected peak marker is added.
                    AcquisitionProtocol traceProtocol = ProtocolConfig.getCurrentProtocol();
                    IDevice traceDevice = (traceProtocol == null) ? null : traceProtocol.getDevice();
                    // The second separator uses peak 0 plus the device's optical bottom thickness;
                    // with peak 0 at 1000 and thickness 170, the first sample above 1170 is
                    // marked.
                    expectedBottomHeight = (m_PeakZs_cc.isEmpty() || traceDevice == null) ? Double.POSITIVE_INFINITY : m_PeakZs_cc.elementAt(0) + traceDevice.getOpticalBottomThickness_um();
                    expectedLabel = "Expected peak: " + (int) expectedBottomHeight;
                    for (int i = 0; i < m_LAF_ZPositions_cc.length; i++) {
                        if (m_LAF_ZPositions_cc[i] - expectedBottomHeight > 0) {
                            m_TracePanel.addVerticalSeparator(i, expectedLabel);
                            i = m_LAF_ZPositions_cc.length;
                        }
                    }

                    if (m_AutoScaleTrace) {
                        // Integer division rounds the minimum down to a multiple of 100: 1234
                        // gives 1200 and 99 gives 0.
                        m_TracePanel.setPlotMin(100 * (minIntensity / 100), false);
                        m_TracePanel.setPlotMax(maxIntensity, true);
                    }
                    m_TracePanel.setPlotData(m_LAF_Intensities);
                    m_TracePanel.repaint();

                    // Expected labels are set after all measured peak labels exist, because they
                    // test which of those are non-empty; this call also redraws the plate
                    // parameter labels.
                    _SetExpectedPeakLabels();
                    _updatePlotLabels();

                    // Closed here before returning, and closed again by the finally block.
                    reader.close();
                    fis.close();
                    return;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Uses the fraction from the last parse or acquire, printed without decimals: 0.08 gives 8%.
     */
    private void _SetLaserPowerLevelLabel() {
        m_PowerLevelLabel.setText(String.format(strPowerLevelHeader + "%.0f%%", 100.0 * m_dLaserPowerFraction));
    }

    /**
     * Fills expected peak n only when measured peak n has text and the caller's array has an entry
     * at n; with two measured peaks and three expected values, only two expected labels appear.
     */
    private void _SetExpectedPeakLabels() {
        double[] expectedPeaks = _getExpectedPeakLocations();

        //only print expected peak labels if there is a measured peak present
        // and also if there is an expected peak present
        if (!m_Peak0Label.getText().isEmpty()) {
            if (expectedPeaks.length > 0) {
                m_ExpPeak0Label.setText(strPeak0Prefix + String.format("%.1f", expectedPeaks[0]));
                m_ExpPeak0Label.repaint();
            }
        }
        if (!m_Peak1Label.getText().isEmpty()) {
            if (expectedPeaks.length > 1) {
                m_ExpPeak1Label.setText(strPeak1Prefix + String.format("%.1f", expectedPeaks[1]));
                m_ExpPeak1Label.repaint();
            }
        }
        if (!m_Peak2Label.getText().isEmpty()) {
            if (expectedPeaks.length > 2) {
                m_ExpPeak2Label.setText(strPeak2Prefix + String.format("%.1f", expectedPeaks[2]));
                m_ExpPeak2Label.repaint();
            }
        }
        if (!m_Peak3Label.getText().isEmpty()) {
            if (expectedPeaks.length > 3) {
                m_ExpPeak3Label.setText(strPeak3Prefix + String.format("%.1f", expectedPeaks[3]));
                m_ExpPeak3Label.repaint();
            }
        }
        _drawCalcLabels();
    }

    private void _drawObjectiveZShiftLabels() {
        m_ShiftValueStatement.setText(String.format(strShiftValueStatement, m_ObjZShift));
        m_ShiftValueStatement.repaint();
    }

    /**
     * Shows the current protocol device's bottom height and thickness next to values measured from
     * the parsed peaks, stores the measured values for the plate editor, and marks the trace at
     * the expected bottom height. Returns without any change when there is no current protocol or
     * device.
     */
    private void _drawCalcLabels() {
        AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
        if (currentProtocol == null) {
            return;
        }
        IDevice currentDevice = currentProtocol.getDevice();
        if (currentDevice == null) {
            return;
        }
        double expZMin_um = 0.0;
        double expZMax_um = 0.0;

        // Bottom height is held in millimetres and converted here, so 1.2 mm becomes 1200.
        expZMin_um = 1000.0 * currentDevice.getBottomHeight_mm();
        expZMax_um = currentDevice.getBottomThickness_um();

        m_CurPlateBottomHeightLabel.setText(strCurPlateBottomPrefix + String.format("%.0f", expZMin_um));
        m_CurPlateThicknessLabel.setText(strCurPlateThicknessPrefix + String.format("%.0f", expZMax_um));

        // The measured bottom height is peak 0's Z, or -1.0 with a No peaks found. label when no
        // peak was parsed.
        if (m_PeakZs_cc.size() > 0) {
            m_CalcBottomHeight = m_PeakZs_cc.elementAt(0);
            m_CalcPlateBottomLabel.setText(strCalcPlateBottomPrefix + String.format("%.0f", m_CalcBottomHeight));
        } else {
            m_CalcBottomHeight = -1.0;
            m_CalcPlateBottomLabel.setText(strCalcPlateBottomPrefix + "No peaks found.");
        }
        // Thickness needs a target peak above 0, more than one expected peak and at least two
        // measured peaks; it is the refractive index times the gap between peaks 0 and 1, e.g. 1.5
        // × |1120 − 1000| = 180, and -1.0 otherwise.
        if (((Integer) m_TargetPeakSpinner.getValue() > 0) && ((Integer) m_NumPeaksSpinner.getValue() > 1) && (m_PeakZs_cc.size() > 1)) {
            m_CalcBottomThickness = (currentDevice.getRefractiveIndex() * Math.abs(m_PeakZs_cc.elementAt(1) - m_PeakZs_cc.elementAt(0)));
            m_CalcPlateThicknessLabel.setText(strCalcPlateThicknessPrefix + String.format("%.0f", m_CalcBottomThickness));
        } else {
            m_CalcBottomThickness = -1.0;
            m_CalcPlateThicknessLabel.setText(strCalcPlateThicknessPrefix + "Too few peaks.");
        }

        // Adds one marker at the first sample whose Z exceeds the device bottom height in
        // micrometres; skipped before any trace has been parsed, and added again on every call.
        if (m_LAF_ZPositions_cc != null) {
            for (int i = 0; i < m_LAF_ZPositions_cc.length; i++) {
                if (m_LAF_ZPositions_cc[i] - expZMin_um > 0) {
                    Debug.info("Add expected bottom height marker at element " + i);
                    m_TracePanel.addMarker(i, null);
                    i = m_LAF_ZPositions_cc.length;
                }
            }
        }
    }

    /**
     * Fetches the instrument's last trace bytes, writes them under the temp folder and parses that
     * file, reporting each kind of failure in its own way.
     */
    private void _RetrieveAndPlotTraceData() {
        if (m_ScanManager == null) {
            return;
        }
        if (m_IsProtocolUse) {
            setTitle("Laser Autofocus: Plate/Slide Verification");
        } else {
            setTitle("Laser Autofocus Trace Tool");
        }
        // File names carry a month-day-hour-minute-second stamp, so two retrievals within the same
        // second write to the same file.
        DateFormat df = new SimpleDateFormat("MMddHHmmss");

        String filename = m_TempFolder + File.separator + "LAFtrace_" + df.format(new Date()) + ".csv";
        System.out.println("Filename: " + filename);
        FileOutputStream outputStream = null;
        try {
            // Runs on the caller's thread; the continuous worker reaches it on the event thread
            // through invokeAndWait.
            byte[] lafTraceBuffer = m_ScanManager.getICCommands().getLastLafTrace();
            Debug.info(this, "Received trace file data with size " + lafTraceBuffer.length);
            outputStream = new FileOutputStream(filename);
            outputStream.write(lafTraceBuffer);
            outputStream.close();
            // Parsing the freshly written file also makes it the path that Save copies.
            _GenerateTestTraceDataFromFile(filename);
            _updatePlotLabels();
        } catch (TraceFileFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "The file format for the laser autofocus trace was not recognized.",
                    "Trace File Format Error",
                    JOptionPane.ERROR_MESSAGE);
            Debug.warn(this, "_RetrieveAndPlotTraceData() - Exception", e);
        } catch (IOException e) {
            Debug.warn(this, "Failed to write data hardware autofocus trace: " + filename, e);
        } catch (FailedToGetDataBlockException e) {
            JOptionPane.showMessageDialog(this,
                    "<HTML>An error occurred during LAF trace acquisition or data transfer.<BR>" + e.getErrorMessage(),
                    "Trace Generation Error",
                    JOptionPane.ERROR_MESSAGE);
            Debug.warn(this, "Failed to complete the last laser autofocus trace:", e);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "An error occurred during LAF trace acquisition or data transfer.",
                    "Trace Generation Error",
                    JOptionPane.ERROR_MESSAGE);
            Debug.warn(this, "Failed to complete the last laser autofocus trace:", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * Compares the stored lens with the scan manager's current lens; when they differ it reads the
     * shift from m_CurrentLens and redraws the label, and in either case returns the stored shift.
     */
    private double _getObjectiveZShift() {
        if (m_CurrentLens != m_ScanManager.getCurrentLens()) {
            m_ObjZShift = m_CurrentLens.getZShift();
            _drawObjectiveZShiftLabels();
        }
        return m_ObjZShift;
    }

    private double[] _getExpectedPeakLocations() {
        return m_expectedPeakLocations;
    }

    /**
     * @param expectedPeakLocations the expectedPeakLocations to set
     */
    public void setExpectedPeakLocations(double[] expectedPeakLocations) {
        // Stores the array reference as given, to be read at the next parse; it must not be null,
        // since its length is read whenever expected labels are set.
        this.m_expectedPeakLocations = expectedPeakLocations;
    }

    /**
     * Acts only on the Apply Measured Parameters button: opens the device manager on the current
     * protocol's device and passes the measured bottom height and thickness, -1.0 where
     * unavailable, to EditAction.edit; with no device it only posts a status message.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        if (event.getSource() == m_OpenPlateEditorButton) {
            final BoxerAppWindow appWindow = BoxerAppWindow.getSharedInstance();
            AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
            String deviceName = null;
            if (currentProtocol != null) {
                if (currentProtocol.getDevice() != null) {
                    deviceName = currentProtocol.getDevice().getName();
                }
            }
            if (deviceName != null) {
                DeviceManagerEvent displayPlateEvent = null;
                IDeviceManagerUI dUI = DeviceManagerDialog.getSharedInstance(BoxerAppWindow.getSharedInstance());
                dUI.showWizardCard(deviceName);

                EditAction editAction = new EditAction(dUI);
                editAction.edit(m_CalcBottomHeight, m_CalcBottomThickness, -1.0);
            } else {
                appWindow.displayStatus("No plate/slide selected to edit.");

            }
        }
    }

    /**
     * Any device manager change redraws the plate parameter labels from the current device and
     * adds another bottom-height marker to the plot.
     */
    @Override
    public void deviceManagerStateChange(DeviceManagerEvent event) {
        _drawCalcLabels();
    }

    /**
     * Stops a running continuous worker when the dialog is disposed; the wait cursor stays until
     * the worker's done() runs.
     */
    public class WindowHandler extends WindowAdapter {

        @Override
        public void windowClosed(WindowEvent e) {
            if (m_ContinuousTrace != null) {
                BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.WAIT_CURSOR);
                LaserAutofocusHardwareTestDialog.this.setCursor(Cursors.WAIT_CURSOR);
                m_ContinuousTrace.m_Cancel = true;
                m_ContinuousTrace = null;

            }
        }
    }

    /**
     * Background loop for continuous mode: each pass re-reads the controls, runs find-surface,
     * then blocks until the event thread has retrieved and plotted the trace, so passes never
     * overlap.
     */
    private class ContinuousTrace extends SwingWorker<Void, Void> {

        /**
         * Set from the event thread to stop the loop; it is checked only at the start of each
         * pass, so the pass in progress always completes first.
         */
        protected boolean m_Cancel = false;

        public ContinuousTrace() {
            super();
            LaserAutofocusHardwareTestDialog.this.setName("ContinuousTraceThread");
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Names the worker thread so it can be recognised in logs and thread dumps.
            Thread.currentThread().setName("ContinuousTraceThread");
            while (!m_Cancel) {
                try {
                    m_dZStartPosition_cc = m_zRangeSlider.getCurrentMinValue();
                    m_dZEndPosition_cc = m_zRangeSlider.getCurrentMaxValue();
                    float minSeparation_um = new Double((Double) m_MinSeparationSpinner.getValue()).floatValue();
                    int numPeaks = (Integer) m_NumPeaksSpinner.getValue();
                    int targetPeak = (Integer) m_TargetPeakSpinner.getValue();
                    m_dLaserPowerFraction = new Double((Integer) m_laserPower.getValue()) / 100.0;
                    m_ScanManager.getICCommands().laf_find_surface(new Float((float) m_dZStartPosition_cc),
                            new Float((float) m_dZEndPosition_cc),
                            minSeparation_um,
                            numPeaks,
                            targetPeak,
                            new Float(new Double(m_dLaserPowerFraction).floatValue()), m_CurrentLens);
                    Debug.info("Set fixed X1 " + m_dZStartPosition_cc + "," + m_dZStartPosition_cc);
                    m_TracePanel.setFixedX(m_dZStartPosition_cc, m_dTraceStepSize);
                } catch (UnknownResponseException ex) {
                    // A response starting with the instrument's error prefix is also posted to the
                    // main frame as a status message; other failures are only logged, and in every
                    // case the loop still retrieves and continues.
                    if (ex.getResponse().startsWith(ICScannerConstants.CWX_ERROR_PREFIX)) {
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "LAF Failure", "LAF command failed to complete. Error Message: " + ex.getResponse());
                    }
                    Debug.warn(this, "Failed to acquire a hardware autofocus trace:", ex);
                } catch (Exception ex) {
                    Debug.warn(this, "Failed to acquire a hardware autofocus trace:", ex);
                }
                // invokeAndWait blocks this worker until retrieval and plotting have finished on
                // the event thread.
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        _RetrieveAndPlotTraceData();
                    }
                });

            }
            return null;
        }

        /**
         * Runs on the event thread once the loop ends, re-enabling the inputs, marking the scanner
         * available and restoring both cursors.
         */
        @Override
        public void done() {
            _updateGui(true);
            BoxerAppWindow.getSharedInstance().setScannerAvailable();
            BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.DEFAULT_CURSOR);
            LaserAutofocusHardwareTestDialog.this.setCursor(Cursors.DEFAULT_CURSOR);
        }
    }

    /**
     * Enables or disables the inputs and toolbar buttons together; the Continuous toggle and
     * Recalibrate are not in the list.
     */
    private void _updateGui(boolean enable) {
        m_AcquireButton.setEnabled(enable);
        m_zRangeSlider.setEnabled(enable);
        m_lockButton.setEnabled(enable);
        m_RetrieveButton.setEnabled(enable);
        m_ClearButton.setEnabled(enable);
        m_LoadButton.setEnabled(enable);
        m_laserPower.setEnabled(enable);
        m_NumPeaksSpinner.setEnabled(enable);
        m_MinSeparationSpinner.setEnabled(enable);
        m_TargetPeakSpinner.setEnabled(enable);
        m_TracePanelToolbar.getZoomInButton().setEnabled(enable);
        m_TracePanelToolbar.getZoomOutButton().setEnabled(enable);
        m_TracePanelToolbar.getHomeButton().setEnabled(enable);
        m_TracePanelToolbar.getSaveButton().setEnabled(enable);

    }
}
