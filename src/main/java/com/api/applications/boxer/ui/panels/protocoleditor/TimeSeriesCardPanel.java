/*
 * Edits the time-series part of the current acquisition protocol as a wizard card. The card holds
 * a table of time points, and each row has an enabled flag, a planned time, an optional
 * liquid-handling operation and one on/off column per usable wavelength. updateGuiInfoFromProtocol
 * turns the protocol's time schedule into m_TimePointList, and updateTimeSeriesFromProtocol
 * rebuilds the wavelength columns and rows from that list; table edits come back through
 * tableChanged, which rebuilds the list from the model. retrieveProtocolInfoFromGui writes the
 * list back as a new TimeSchedule, and updateScanSetupInfoFromGUI hands the active points and scan
 * mode to a ScanSetupInfo. The mode combo selection is read by most methods and by the inner
 * table, renderer and editor classes, and m_IsListening is cleared around programmatic mode and
 * count changes so their listeners neither regenerate points nor write the protocol.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.OptionalLimitsMap;
import com.api.applications.boxer.data.LiquidHandlingOperation;
import com.api.applications.boxer.data.protocoldesign.AcqWave;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Event;
import com.api.applications.boxer.data.protocoldesign.LiquidOperation;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Times;
import com.api.applications.boxer.data.protocoldesign.Wave;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.actions.BurstTestAction;
import com.api.applications.boxer.ui.analysis.NumberEditor;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTip;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipRoundedStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerComboBox;
import com.api.applications.boxer.ui.components.userdefined.BoxerTableCellBalloonTip;
import com.api.applications.boxer.ui.components.userdefined.RefocusAtEachTimePointCheckBox;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.panels.utils.HMSFormatter;
import com.api.applications.boxer.ui.panels.utils.ProtocolFormatters;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.framework.util.SortableVector;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.TimeSeriesPoint;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.scripting.IJyTimeSchedule;
import com.api.ui.UIUtility;
import com.api.ui.components.ComboBoxItemModel;
import com.api.ui.components.ComboBoxTableCellEditor;
import com.api.ui.components.ComboBoxTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Listens for two things: property changes, to receive the frame rate that a BurstTestAction
 * reports, and model changes from its own table, to copy user edits back into m_TimePointList.
 */
public class TimeSeriesCardPanel extends ProtocolEditorWizardCard implements PropertyChangeListener, TableModelListener
{

    
    private static final String NUMBER_OF_TIME_POINTS_STR = " Number of Time Points: ";
    private static final String TIME_INTERVAL_STR = " Time Interval: ";
    private static final String STARTING_TIME_POINT_STR = " Starting Time Point: ";
    
    /**
     * Fixed view and model column layout: 0 is a blank handle for row selection, 1 is the
     * per-point enabled flag, and 2 is the planned time. The liquid-handling column and the first
     * wavelength column follow, and every later column is one wavelength.
     */
    private static final int SELECTION_COLUMN_INDEX 				= 0;
    private static final int ENABLED_COLUMN_INDEX   				= 1;
    private static final int TIME_POINT_COLUMN_INDEX    			= 2;
    private static int LIQUID_HANDLING_OPERATION_COLUMN_INDEX		= 3;
    private static int FIRST_WAVELENGTH_COLUMN_INDEX 				= 4;

    /**
     * Mode numbers are positions shared by the GUI label array, the XML name array and the combo
     * items. retrieveProtocolInfoFromGui turns the combo's selected index straight into an XML
     * name, so the three must keep the same order.
     */
    public static final int MODE_SPIT_AND_STARE = 0;
    public static final int MODE_LOOK_WALK_LOOK = 1;
    public static final int MODE_AS_FAST_AS_POSSIBLE = 2;
    public static final int MODE_BURST_IMAGE_COUNT = 3;
    
    public static String[] TIME_SERIES_SCAN_MODE_LIST_GUI = {"Single well", "Multi-well", "As fast as possible", "Burst mode"};
    /**
     * XML mode names, matched by position to the GUI labels; updateGuiInfoFromProtocol compares
     * them to the stored mode name ignoring case.
     */
    public static final String[] TIME_SERIES_SCAN_MODE_LIST_XML = IJyTimeSchedule.TIME_SERIES_SCAN_MODES;

    
    private static final int TABLE_CELL_HEIGHT = 22;
    
    /**
     * Upper limit, in seconds, for the starting-time spinner; the interval spinner uses
     * MAX_TIME_INTERVAL_VALUE the same way.
     */
    public static final double MAX_STARTING_TIME_POINT_VALUE = 99999999.0;
    public static final double MAX_TIME_INTERVAL_VALUE = 99999999.0;
    
    private JCheckBox m_AcquireTimeSeriesCheckBox = null;
    private JCheckBox m_IncubateCheckBox = null;
    private BoxerNumberSpinner m_StartingTimePointSpinner = null;
    private JLabel m_StartingTimePointUnitsLabel = null;
    
    private BoxerNumberSpinner m_TimeIntervalSpinner = null;

    private BoxerNumberSpinner m_NumberOfTimePointsSpinner = null;
    private JButton m_AddButton = null;
    private JButton m_DeleteButton = null;
    private BoxerComboBox m_ModeComboBox = null;
    private NumberFormatter m_AsFastAsPossibleFormatter = null;

    private JTable m_TimeSeriesTable = null;
    private TimeSeriesTableModel m_TimeSeriesTableModel = null;
    private ComboBoxTableCellEditor m_LiquidHandlingComboBoxEditor = null;
    private ComboBoxTableCellRenderer m_LiquidHandlingComboBoxRenderer = null;
    
    /**
     * The list this card treats as the source of truth for points. tableChanged, setTimePointList
     * and updateGuiInfoFromProtocol replace it with a new object rather than editing it, so other
     * code should not keep a reference to it.
     */
    private SortableVector<TimeSeriesPoint> m_TimePointList = null;
    private Vector<LiquidHandlingOperation> m_LiquidHandlingOperationsList = null;
    /**
     * Parallel arrays rebuilt by updateTimeSeriesFromProtocol: the names are "ex | em" strings,
     * and each index is that wavelength's position in the protocol's wavelength list, so names[k]
     * and indices[k] describe the same channel.
     */
    private String[] m_WavelengthNameList = null;
    private int[] m_WavelengthIndexList;

    /**
     * While set, _enableUI disables every control whatever value it is given; lockUI and unlockUI
     * set and clear it.
     */
    private boolean m_IsUILocked = false;
    /**
     * True from the start of a burst test until propertyChange receives its result. While set, the
     * count spinner's listener does not regenerate points, and updateScanSetupInfoFromGUI skips
     * its final override to no time series.
     */
    private boolean m_IsBurstTest = false;
    
    private String m_TimeLapseModeDescriptions = 
        "<HTML>Time-lapse acquisition modes:" + 
        "<BR>Single well. Acquire all time-points before moving to the next well." + 
        "<BR>Multi-well. Divide the wells into sub-groups to enable shorter time lapses. Use a timing model to estimate the number of wells within each sub-group. Refer to the release notes." +
        "<BR>Multi-well*. Acquire all wells before moving to the next time-point. Scan the entire plate for every time point. Disable the timing model. Refer to the release notes." +
        "<BR>As fast as possible. Similar to \"Single well\", but without delays between time-points. More sustainable than \"Burst mode\"." +
        "<BR>Burst mode. Similar to \"Single well\", but designed for short, high-performance bursts." +
        "";
    
    /**
     * Balloon shown by the table model when an edit would create a duplicate time; m_TipStyle is
     * created once in the constructor and reused for each tip.
     */
    BoxerTableCellBalloonTip m_Tip;
    BoxerBalloonTipStyle m_TipStyle;
    /**
     * Starting columns created by _initializeTable. "Selection" and "Enabled" get blank headers,
     * and the liquid-handling entry is added even when the constructor drops that column index.
     */
    private String[] m_TableColumnNames = {"Selection", "Enabled", "Time Point", "Liquid Handling"};
    /**
     * Cleared while code changes the mode combo or count spinner itself, so their listeners skip
     * writing the protocol and regenerating time points.
     */
    private boolean m_IsListening = true;
    private JCheckBox m_FormatCheckBox;
    private JLabel m_TimeIntervalUnitsLabel;

    private RefocusAtEachTimePointCheckBox m_RefocusAtEachTimePointCheckBox;

    private JScrollPane m_TableScrollPane;
    private JLabel m_StartingTimeLabel;
    private JLabel m_TimeIntervalLabel;
    private JLabel m_TimePointsLabel;
    private JButton m_BurstTestButton;
    /**
     * Frames per second, taken from the burst test result or, on load, computed as burst image
     * count divided by burst duration.
     */
    private double m_FrameRate;
	private BoxerApplicationConfigInfo m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
	/**
	 * Fallback warning threshold for the total number of time points, used when the
	 * optional-limits map has no value under its tag.
	 */
	private static final int MAX_TIME_PTS_WARN_AT_DEF = 5000;

    /**
     * Constructor.
     * 
     */
    public TimeSeriesCardPanel(BoxerAppWindow parentWindow, IProtocolEditorWizardUI parentInternalFrame, String title)
    {
        // Column indices for the liquid-handling and wavelength columns are static but changed per
        // instance: without liquid-handling equipment the liquid column is dropped (-1) and
        // wavelengths start one column earlier, at 3. Every panel built without the equipment
        // sets the same values, so the result does not depend on how many panels were
        // constructed.
        super(parentWindow, parentInternalFrame, title);
        if (!ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable())
        {
        	LIQUID_HANDLING_OPERATION_COLUMN_INDEX = -1;
        	FIRST_WAVELENGTH_COLUMN_INDEX = 3;
        }
        
        // Sets the wizard text before any widgets are built; updateTitleAndDescription pushes it
        // to the card header.
        m_Description = "Specify parameters for time series acquisition.";
        updateTitleAndDescription();
        
        // Every new SortableVector in this class gets setObjectType with a prototype point before
        // it is sorted; keep this pairing when a new list is made.
        m_TimePointList = new SortableVector<TimeSeriesPoint>();
        m_TimePointList.setObjectType( new TimeSeriesPoint() );

        m_AcquireTimeSeriesCheckBox = new JCheckBox("Acquire time series");
        m_AcquireTimeSeriesCheckBox.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Only the acquire flag of the protocol's existing schedule is written here; the
                // rest of the schedule stays until retrieveProtocolInfoFromGui replaces it.
                _enableUI(m_AcquireTimeSeriesCheckBox.isSelected());			
                
                // update protocol:
                AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                if ( protocol != null ) {
                	protocol.getPlateMap().getTimeSchedule().setEnabled(m_AcquireTimeSeriesCheckBox.isSelected());
                }
           }
        });

        m_FormatCheckBox = new JCheckBox("Display hh:mm:ss.ss");
        m_FormatCheckBox.setToolTipText("Display time values as hh:mm:ss.ss instead of seconds");
        m_FormatCheckBox.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Formatters are swapped before the protocol flag is stored, so the spinners and
                // the time column show the new format at once.
                _setFormatters();
                // update protocol:
                AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                if ( protocol != null ) {
                	protocol.getPlateMap().getTimeSchedule().setDisplayHms(m_FormatCheckBox.isSelected());
                }
           }
        });

        m_RefocusAtEachTimePointCheckBox = new RefocusAtEachTimePointCheckBox();

        m_IncubateCheckBox = new JCheckBox("Incubate between time points");
        m_IncubateCheckBox.setToolTipText("Move the plate to the incubation location between time-points if the time-lapse is long enough.");
        m_IncubateCheckBox.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
           }
        });

        // Whole-number formatter for the starting spinner in the as-fast-as-possible and burst
        // modes, where times are not entered by hand; _setFormatters installs it.
        m_AsFastAsPossibleFormatter = new NumberFormatter(new DecimalFormat("#0"));
        m_AsFastAsPossibleFormatter.setValueClass(Double.class);

        // Count spinner: starts at 4, minimum 1, step 1. In burst mode its value is the burst
        // image count rather than a batch size to add.
        BoxerSpinnerNumberModel numberOfTimePointsSpinnerNumberModel = new BoxerSpinnerNumberModel(4,1,Integer.MAX_VALUE,1);
        m_NumberOfTimePointsSpinner = new BoxerNumberSpinner(numberOfTimePointsSpinnerNumberModel);
        m_NumberOfTimePointsSpinner.enforceLimits(true);
        ((BoxerSpinnerNumberModel)m_NumberOfTimePointsSpinner.getModel()).setSmallIncrement(1.0);
        Dimension spinnerSize = new Dimension(80, UIUtility.getDefaultWidgetHeight());
        m_NumberOfTimePointsSpinner.setMaximumSize(spinnerSize);
        m_NumberOfTimePointsSpinner.setMinimumSize(spinnerSize);
        m_NumberOfTimePointsSpinner.setPreferredSize(spinnerSize);
        m_NumberOfTimePointsSpinner.setToolTipText("The number of time points to create when the \"Add\" button is pushed.");
        m_NumberOfTimePointsSpinner.addChangeListener(new ChangeListener()
        {

			@Override
			public void stateChanged(ChangeEvent e)
			{
				// In burst mode a count change replaces the whole list. This branch runs only when
				// m_IsBurstTest is false, so the argument to _addTimePoints is true and the size
				// limit prompt applies.
				final boolean isBurst = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
				if ( m_IsListening && isBurst && !m_IsBurstTest ) {
					// Clearing the list and rebuilding the table first leaves zero rows, so
					// _insertTimePoints writes every row from scratch; the second rebuild then
					// refreshes columns and channel states from the new list.
					m_TimePointList.clear();
					updateTimeSeriesFromProtocol();			
					_addTimePoints(!m_IsBurstTest);
					updateTimeSeriesFromProtocol();			
				}				
			}
        	
        });

        BoxerSpinnerNumberModel startingTimePointSpinnerNumberModel = new BoxerSpinnerNumberModel(0.0,0.0,MAX_STARTING_TIME_POINT_VALUE,1.0);
        m_StartingTimePointSpinner = new BoxerNumberSpinner(startingTimePointSpinnerNumberModel);
        m_StartingTimePointSpinner.enforceLimits(true);
        m_StartingTimePointSpinner.setMaximumSize(spinnerSize);
        m_StartingTimePointSpinner.setMinimumSize(spinnerSize);
        m_StartingTimePointSpinner.setPreferredSize(spinnerSize);
        m_StartingTimePointSpinner.setNumberFormatter(new DefaultFormatterFactory(ProtocolFormatters.TimePointFormatter));
        m_StartingTimePointSpinner.setToolTipText("The starting time (in seconds) of the new points that will be created when the \"Add\" button is pushed.");
        
        m_StartingTimePointUnitsLabel = new JLabel("sec", SwingConstants.LEFT);
        m_TimeIntervalUnitsLabel = new JLabel("sec", SwingConstants.LEFT);

        // Interval spinner: default 60 s, smallest 0.1 s, step 1 s.
        BoxerSpinnerNumberModel timeIntervalSpinnerNumberModel = new BoxerSpinnerNumberModel(60.0, 0.1, MAX_TIME_INTERVAL_VALUE,1.0);
        m_TimeIntervalSpinner = new BoxerNumberSpinner(timeIntervalSpinnerNumberModel);
        m_TimeIntervalSpinner.enforceLimits(true);
        m_TimeIntervalSpinner.setNumberFormatter(new DefaultFormatterFactory(ProtocolFormatters.TimePointFormatter));
        
        m_TimeIntervalSpinner.setToolTipText("The time interval (in seconds) of the new points that will be created when the \"Add\" button is pushed.");
        
        m_AddButton = new JButton("   Add   ");
        m_AddButton.setToolTipText("Add another set of time-points, as described by the starting time, time-lapse, and number of time-points.");
        m_AddButton.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
            	// Burst mode replaces the list with the spinner's count of points; the other modes
            	// append a new batch and check for duplicates and the total-count limit.
            	if ( m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]) ) {
					m_TimePointList.clear();
					updateTimeSeriesFromProtocol();			
					_addTimePoints(true);
					updateTimeSeriesFromProtocol();			
            	}
            	else {
                	_addTimePoints(true);
            	}
            }
        });

        m_DeleteButton = new JButton("Delete");
        m_DeleteButton.setToolTipText("<HTML>Delete the time-points selected in the table below.<BR><I>Hint:</I> In the time point table, use the shift key to select multiple time-points, or Ctrl-A to select all rows.");
        m_DeleteButton.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                _deleteTimePoints();
            }
        });
        
        m_BurstTestButton = new JButton("Estimate Burst Duration");
        m_BurstTestButton.setToolTipText("<HTML>Determine the frame rate using the current protocol settings, and then" +
        								 "<BR>estimate the burst duration according to the requested number of time-points.");

        m_BurstTestButton.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Passes false, so the test is started without sequencing verification.
                _performBurstTest(false);
            }
        });

        // Appends "*" to the shared static Multi-well label only on the first construction, so
        // every panel sees "Multi-well*". Every equals() against TIME_SERIES_SCAN_MODE_LIST_GUI reads
        // this mutated array, so the combo items and the comparisons stay in step only because
        // both are built from it here.
        if (!TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_LOOK_WALK_LOOK].endsWith("*"))
            TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_LOOK_WALK_LOOK] += "*";
        // Items are added in mode-number order, so getSelectedIndex equals the matching MODE_
        // constant.
        Vector tempTimeSeriesScanModeList = new Vector();
        tempTimeSeriesScanModeList.add(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_SPIT_AND_STARE]);
        tempTimeSeriesScanModeList.add(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_LOOK_WALK_LOOK]);
        tempTimeSeriesScanModeList.add(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
        tempTimeSeriesScanModeList.add(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
        m_ModeComboBox = new BoxerComboBox(tempTimeSeriesScanModeList);
        m_ModeComboBox.setDropDownWidth(150);
        m_ModeComboBox.setToolTipText(m_TimeLapseModeDescriptions);
        m_ModeComboBox.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Runs before the null check because cancelling its dialog clears the selection.
                // That fires this listener again, which returns at the null check, and the outer
                // call then returns at the same check.
                _checkLiquidHandlingSequencingStatusForLookWalkLookMode();
                if (m_ModeComboBox.getSelectedItem() == null) return;
                final boolean isAf = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
                final boolean isBurst = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
				
                if ( isAf && m_IsListening ) {
					// Switching to as-fast-as-possible turns off refocus-at-each-time-point in the
					// protocol; the status message appears only when the user could have changed
					// that box.
					ProtocolConfig.getCurrentProtocol().getSoftwareAutofocus().setRefocusEachTimePoint(false);
                	if ( m_RefocusAtEachTimePointCheckBox.isEnabled() ) {
    					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, 
    																	   "Performance Notice", 
    																	   "Refocus At Each Time Point has been turned OFF to optimize performance of the As Fast As Possible time series." );
                	}
                }
                
                if ( !isAf && !isBurst ) {
                	// _enableUI has not run yet for the new mode, so a disabled interval spinner
                	// means the previous mode derived times from row order. The points are then
                	// re-timed as index times the interval: with 60 s and three points this gives
                	// 0, 60 and 120 s.
                	final boolean timeIntervalFixed = !m_TimeIntervalSpinner.isEnabled();
            		if ( m_IsListening && timeIntervalFixed ) {
	            		double timeInterval = ((Double)m_TimeIntervalSpinner.getValue()).doubleValue();                
	            		for ( int index=0 ; index< m_TimePointList.size(); index++) {
	            			m_TimePointList.elementAt(index).setPlannedAcqTime_sec(timeInterval*index);
	            		}	            		
	            		updateTimeSeriesFromProtocol();
            		}
                }
            	if (m_IsListening) {
            		// Writes the whole schedule, including the new mode name, back into the
            		// protocol before the controls are re-enabled for the new mode.
            		retrieveProtocolInfoFromGui();
            	}
            	_enableUI(true);
                
                // Burst mode regenerates the list from the count spinner without the limit prompt,
                // because the checkLimits argument is false.
                if ( isBurst && m_IsListening ) {
					m_TimePointList.clear();
					updateTimeSeriesFromProtocol();			
					_addTimePoints(false);
					updateTimeSeriesFromProtocol();			                	
                }
                // Repaint is needed because the model's time values and the renderer both depend
                // on the selected mode.
                m_TimeSeriesTable.repaint();
            }
         });

        m_TimeSeriesTableModel = new TimeSeriesTableModel();
                
        // create table:
        m_TimeSeriesTable = new TimeSeriesTable( m_TimeSeriesTableModel );
        // Columns are not created from the model. _initializeTable and
        // updateTimeSeriesFromProtocol add each model column and its view column together, so view
        // and model indices stay equal.
        m_TimeSeriesTable.setAutoCreateColumnsFromModel(false);
        m_TimeSeriesTable.setAutoCreateRowSorter(false);   
        m_TimeSeriesTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        m_TimeSeriesTable.setRowHeight(TABLE_CELL_HEIGHT);
        
        
        m_TimeSeriesTable.getTableHeader().setReorderingAllowed(false);
        m_TimeSeriesTable.getTableHeader().setResizingAllowed(false);
        ((DefaultTableCellRenderer)m_TimeSeriesTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        _initializeTable();
        
       // set selection cell editor:
        TableColumn column = m_TimeSeriesTable.getColumnModel().getColumn(SELECTION_COLUMN_INDEX);
        // The selection column holds "" and cannot be edited; clicking it only selects the row.
        column.setCellEditor(new DefaultCellEditor(new JTextField()) {
            @Override
			public boolean isCellEditable(EventObject anEvent) {
                return false;
            }            
        });
        column.setPreferredWidth(20);
        
        // set enabled cell editor:
        column = m_TimeSeriesTable.getColumnModel().getColumn(ENABLED_COLUMN_INDEX);
        // The model reports Object for this column, so the Boolean editor and renderer are set
        // explicitly to get a checkbox.
        column.setCellEditor( m_TimeSeriesTable.getDefaultEditor(Boolean.class) );
        column.setCellRenderer( m_TimeSeriesTable.getDefaultRenderer(Boolean.class) );
        column.setPreferredWidth(32);
                
       // set time point cell editor:
        column = m_TimeSeriesTable.getColumnModel().getColumn(TIME_POINT_COLUMN_INDEX);
        column.setCellEditor(new TimeSeriesTableTimePointCellEditor());
        column.setCellRenderer(new TimeSeriesTableTimePointCellRenderer());
        column.setPreferredWidth(100);
        
        // With the index set to -1 in the constructor, no liquid-handling editor or renderer
        // exists; updateTimeSeriesFromProtocol checks these fields for null before giving them
        // items.
        if ( LIQUID_HANDLING_OPERATION_COLUMN_INDEX >= 0 ) {
	        // set liquid handling column:
	        column =m_TimeSeriesTable.getColumnModel().getColumn(LIQUID_HANDLING_OPERATION_COLUMN_INDEX);
	        m_LiquidHandlingComboBoxEditor = new ComboBoxTableCellEditor();
	        m_LiquidHandlingComboBoxEditor.setPopupMenuWidth(150);
	        column.setCellEditor(m_LiquidHandlingComboBoxEditor);
	        m_LiquidHandlingComboBoxRenderer = new ComboBoxTableCellRenderer();
	        column.setCellRenderer(m_LiquidHandlingComboBoxRenderer);
	        column.setPreferredWidth(100);
        }
        
        // Sorting is driven by _addSortKeys, which sets an ascending sort on the time column;
        // rebuild code clears the keys first so view and model rows line up.
        TableRowSorter<TimeSeriesTableModel> sorter = new TimeSeriesTableSorter(m_TimeSeriesTableModel);
        m_TimeSeriesTable.setRowSorter(sorter);
        
        m_TimeSeriesTableModel.addTableModelListener(this);
        
        m_TipStyle = new BoxerBalloonTipRoundedStyle(10, 10, 3, new Color(254, 255, 221), Color.BLACK);				  
        
        m_TableScrollPane = new JScrollPane(m_TimeSeriesTable);
        m_TableScrollPane.setPreferredSize(new Dimension(200, 200));
        m_TableScrollPane.setBorder(GuiUtil.loweredbevelBorder);
        
        JPanel parnetPanel = new JPanel();	
        this.add(parnetPanel,BorderLayout.CENTER);
        parnetPanel.setLayout( new BorderLayout() );
        parnetPanel.add( m_TableScrollPane, BorderLayout.CENTER );
        
        JPanel optionsPanel = new JPanel();	
        optionsPanel.setLayout( new GridBagLayout() );
        optionsPanel.setBorder(new EmptyBorder(20,2,10,2));
        
        parnetPanel.add(optionsPanel,BorderLayout.NORTH);
        int row = 0;
        // Options grid rows: starting time and the burst button; format box and interval; count
        // with Add and Delete; a spacer; incubate and mode; refocus.
        optionsPanel.add(m_AcquireTimeSeriesCheckBox,new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        m_StartingTimeLabel = new JLabel(STARTING_TIME_POINT_STR,SwingConstants.RIGHT);
        optionsPanel.add(m_StartingTimeLabel,new GridBagConstraints(1,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        optionsPanel.add(m_StartingTimePointSpinner,new GridBagConstraints(2,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        optionsPanel.add(m_StartingTimePointUnitsLabel,new GridBagConstraints(3,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,5,1,1),0,0));
        optionsPanel.add(m_BurstTestButton,new GridBagConstraints(4,row,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));        
        ++row;
        optionsPanel.add(m_FormatCheckBox,new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        m_TimeIntervalLabel = new JLabel(TIME_INTERVAL_STR,SwingConstants.RIGHT);
        optionsPanel.add(m_TimeIntervalLabel,new GridBagConstraints(1,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        optionsPanel.add(m_TimeIntervalSpinner,new GridBagConstraints(2,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        optionsPanel.add(m_TimeIntervalUnitsLabel,new GridBagConstraints(3,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,5,1,1),0,0));
        ++row;
        m_TimePointsLabel = new JLabel(NUMBER_OF_TIME_POINTS_STR,SwingConstants.RIGHT);
        optionsPanel.add(m_TimePointsLabel,new GridBagConstraints(1,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        optionsPanel.add(m_NumberOfTimePointsSpinner,new GridBagConstraints(2,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));        
        optionsPanel.add(new JLabel("  ",SwingConstants.LEFT),new GridBagConstraints(3,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));	 
        optionsPanel.add(m_AddButton,new GridBagConstraints(4,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        optionsPanel.add(m_DeleteButton,new GridBagConstraints(5,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        ++row;
        optionsPanel.add(new JLabel("  ",SwingConstants.RIGHT),new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        ++row;
        optionsPanel.add(m_IncubateCheckBox,new GridBagConstraints(0,row,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));            

        final JLabel modeLabel = new JLabel(" Mode: ",SwingConstants.RIGHT);
        modeLabel.setToolTipText(m_TimeLapseModeDescriptions);
        optionsPanel.add(modeLabel,new GridBagConstraints(1,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
        optionsPanel.add(m_ModeComboBox,new GridBagConstraints(2,row,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));  
        ++row;
        optionsPanel.add(m_RefocusAtEachTimePointCheckBox,new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));            
	}	
	
	/**
	 * Returns the combo's display label, which for multi-well includes the trailing "*", not the
	 * XML mode name.
	 */
	public String getTimeSeriesPointScanModeString()
	{
		return (String)m_ModeComboBox.getSelectedItem();
	}
	
	public boolean isTimeSeriesScanEnabled()
	{
		return m_AcquireTimeSeriesCheckBox.isSelected();
	}
	
    @Override
    public void lockUI()
    {
    	// The flag is set before _enableUI so that it disables everything; the acquire box is
    	// disabled separately because _enableUI does not touch it.
    	m_IsUILocked = true;
        m_AcquireTimeSeriesCheckBox.setEnabled(false);
        m_RefocusAtEachTimePointCheckBox.lockUI();
        _enableUI(false);
    }            
    
    @Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("BurstTestAction.burst_frame_rate_calculated")) {
			assert (evt.getSource() instanceof BurstTestAction);
			// The points are rebuilt for the original count first. m_IsBurstTest is still true
			// here, so setting the spinner does not start a second rebuild through its listener.
			_setBurstTimePoints(((BurstTestAction)evt.getSource()).getOrigNFrames());
			m_FrameRate = (Double)evt.getNewValue();
			Double duration = Double.NaN;
			if ( m_FrameRate > 0 ) {
				// Duration is the restored count divided by frames per second: 120 points at 40
				// fps gives 3.00 s. A rate of zero or less leaves NaN, shown as "N/A".
				duration = ((Integer)m_NumberOfTimePointsSpinner.getValue())/m_FrameRate;
			}
			JOptionPane.showMessageDialog(this,
										  String.format("<HTML>" +
												  "<TABLE><TR><TD>Number of Time Points:</TD><TD align=\"right\">%s</TD></TR><TR><TD>Time Points per second:</TD><TD align=\"right\">%s</TD></TR><TR><TD><B>Estimated Burst Duration:</B></TD><TD align=\"right\"><B>%ss</B></TD></TR></TABLE>" + 
												  		"<BR><small>Note: The burst duration is calculated for the current protocol settings." +
												  		"<BR>If channel settings, focus options or burst settings change, you will need to" +
												  		"<BR>re-calculate the estimated burst duration.",
														  String.format("%d", (Integer)m_NumberOfTimePointsSpinner.getValue()),
														  (m_FrameRate > 0) ? String.format("%.1f",m_FrameRate) : "N/A",
														  duration.isNaN() ? "N/A" : String.format("%.2f", duration)),
										  "Burst Duration", JOptionPane.INFORMATION_MESSAGE);
			// Undoes the table hiding done by _performBurstTest and clears the test flag, which
			// lets count changes regenerate points again.
			m_TimeSeriesTable.setVisible(true);
			m_IsBurstTest = false;
		}
	}

	@Override
	public void retrieveProtocolInfoFromGui()
	{
        final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
        if ( protocol != null ) {
        	// A new schedule is built and then replaces the protocol's schedule as a whole, so any
        	// schedule field not set here is not carried over from the old one.
        	final TimeSchedule timeSchedule = new TimeSchedule(protocol);
    		timeSchedule.setEnabled(m_AcquireTimeSeriesCheckBox.isSelected());        	
    		timeSchedule.setDisplayHms(m_FormatCheckBox.isSelected());

    		final boolean isBurst = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
    		// The XML name is chosen by combo position and stored in lower case; an empty
    		// selection stores null.
    		timeSchedule.setModeName( m_ModeComboBox.getSelectedIndex() != -1 ? TIME_SERIES_SCAN_MODE_LIST_XML[m_ModeComboBox.getSelectedIndex()].toLowerCase() : null);
    		timeSchedule.setTime_unit(ProtocolConfigConstants.TimeUnit.SEC.value());	
    		timeSchedule.setIncubate_between_time_points(m_IncubateCheckBox.isSelected());
    		
    		if ( isBurst ) {
    			// The burst image count is stored only in burst mode, taken from the count spinner
    			// rather than from the list size.
    			timeSchedule.setBurstImageCount((Integer)m_NumberOfTimePointsSpinner.getValue());
    		}

    		final Times times = timeSchedule.getTimes();
    		
            for (int i=0; i<m_TimePointList.size(); i++) {
        		final TimePoint point = new TimePoint(protocol);
        		final TimeSeriesPoint simplePoint = m_TimePointList.elementAt(i);
        		// Point numbers are 1-based in the list and 0-based in the protocol. Seconds
        		// become milliseconds with truncation: 1.2345 s gives 1234 ms.
        		point.setIndex(simplePoint.getTimePointNumber()-1);
        		point.setPlannedAcqTime_ms((long)(simplePoint.getPlannedAcqTime_sec()*1000));
        		point.setSelected(simplePoint.isSelected());

        		final String[] exEmPairs = simplePoint.getChannelNameList();
        		final Boolean[] statuses = simplePoint.getChannelStatusList();
        		final int[] ids = simplePoint.getChannelIndicesList();
        		
                // Waves, acquisition events and the liquid operation are written only for points
                // that carry both channel names and statuses; a point without them is added with
                // time and selection only.
                if (statuses != null && statuses.length>0  && exEmPairs != null && exEmPairs.length>0)
                {
                	final HashSet<Wave> wavesSet = new HashSet<Wave>(1);
                	for (int j=0; j<statuses.length; j++) {
                		// Names are split at the "|" that updateTimeSeriesFromProtocol places
                		// between the ex and em filter names and trimmed. Channel ids go from
                		// 0-based list positions to 1-based wave ids.
                		final String[] pair = exEmPairs[j].split("\\|");
                		if ( pair != null && pair.length == 2 )
                			wavesSet.add(new Wave(protocol, ids[j]+1, pair[0].trim(), pair[1].trim()));
                	}
                	// setWaves runs once per point, so the schedule keeps the wave set built from
                	// the last point that has channel data.
                	timeSchedule.setWaves(wavesSet.toArray(new Wave[0]));
                	
                	final HashSet<AcqWave> acqWaveSet = new HashSet<AcqWave>(1);
                	for (int j=0; j<statuses.length; j++) {
                		if (statuses[j])
                			acqWaveSet.add(new AcqWave(protocol, ids[j]+1));
                	}
                	// An event is attached only when at least one channel is on for this point,
                	// listing just those channels.
                	if ( acqWaveSet != null && acqWaveSet.size()> 0 ) {
                		final AcqWave[] acqWaves = acqWaveSet.toArray(new AcqWave[0]);
                		final Event event = new Event(protocol);
                		event.setAcqWaves(acqWaves);
                		point.setEvents(event);
                	}

            		final String liquidHandlingOperationName = simplePoint.getLiquidHandlingOperationName();
            		if ( liquidHandlingOperationName != null && liquidHandlingOperationName.length() > 0 ) {
            			final LiquidOperation liquidOp = new LiquidOperation(protocol);
            			liquidOp.setName(liquidHandlingOperationName);
            			point.setLiquidOperation(liquidOp);
            		}                	
                }        			
        		times.addTimePoint(point);
            }	
        	protocol.getPlateMap().setTimeSchedule(timeSchedule);
        }
	}
			       
    /**
     * The given list is copied into a new SortableVector, and null yields an empty list. The table
     * is rebuilt from the copy straight away.
     */
    public void setTimePointList( Vector<TimeSeriesPoint> timePtList )
    {
        if ( timePtList != null )
        {            
            m_TimePointList = new SortableVector<TimeSeriesPoint>(timePtList);        
        }
        else
        {
            m_TimePointList = new SortableVector<TimeSeriesPoint>();
        }
        m_TimePointList.setObjectType( new TimeSeriesPoint() );
        updateTimeSeriesFromProtocol();
    }
    
    @Override
	public void setVisible(boolean aFlag)
    {
        super.setVisible(aFlag);
        // Each time the card is shown, the table is rebuilt, which also picks up wavelength and
        // liquid-operation changes made on other cards.
        if (aFlag)
        {
            updateTimeSeriesFromProtocol();
        }
    }

    @Override
	public void tableChanged(TableModelEvent event) {
    	
        // Shares the model lock with updateTimeSeriesFromProtocol and _insertTimePoints; those
        // also detach this listener while they rewrite rows, so it does not rebuild the list from
        // half-written data.
        synchronized ( m_TimeSeriesTableModel )
        {
            // update list:
            Vector<TimeSeriesPoint> tempList = new Vector<TimeSeriesPoint>();
            int numRows = m_TimeSeriesTableModel.getRowCount();
            int numCols = m_TimeSeriesTableModel.getColumnCount();

            for (int i=0; i<numRows; i++)
            {
                TimeSeriesPoint newPoint = new TimeSeriesPoint();
                // check selection:
                Boolean isSelected = ((Boolean)m_TimeSeriesTableModel.getValueAt(i,ENABLED_COLUMN_INDEX));
                // In as-fast-as-possible and burst modes the model returns 1 + row for this
                // column, so the planned times stored here become 1.0, 2.0 and so on. A null time
                // becomes 0.0.
                Number number = (Number)m_TimeSeriesTableModel.getValueAt(i,TIME_POINT_COLUMN_INDEX);
                Double plannedTimeStamp = number!=null ? number.doubleValue() : 0.0;
                
                newPoint.setSelected(isSelected);
                newPoint.setPlannedAcqTime_sec(plannedTimeStamp);
                if ( LIQUID_HANDLING_OPERATION_COLUMN_INDEX >= 0 ) {
	                String selectedLiquidHandlingOperation = (String)m_TimeSeriesTableModel.getValueAt(i,LIQUID_HANDLING_OPERATION_COLUMN_INDEX);
	                if ( selectedLiquidHandlingOperation != null )
	                {
	                    newPoint.setLiquidHandlingOperationName(selectedLiquidHandlingOperation);
	                }
                }
                // get channels settings:
                Boolean[] tempArray = new Boolean[numCols - FIRST_WAVELENGTH_COLUMN_INDEX];
                int tempIndex = 0;
                for (int j=FIRST_WAVELENGTH_COLUMN_INDEX; j<numCols; j++)
                {
                    Object tempBoolean = m_TimeSeriesTableModel.getValueAt(i,j);
                    tempArray[tempIndex] = tempBoolean!=null ? (Boolean)tempBoolean : new Boolean(true);
                    tempIndex++;
                }
                newPoint.setChannelNameList(m_WavelengthNameList);
                newPoint.setChannelStatusList(tempArray);
                newPoint.setChannelIndicesList(m_WavelengthIndexList);
                // Numbers follow model row order, assigned before the sort below, so after sorting
                // by time they need not run in order.
                newPoint.setTimePointNumber(i + 1);
                
                tempList.addElement(newPoint);
            }
            
            m_TimePointList = new SortableVector<TimeSeriesPoint>(tempList);
            m_TimePointList.setObjectType( new TimeSeriesPoint() );
            
            // sort list by time stamp:
            m_TimePointList.sort(TimeSeriesPoint.SORT_ATTR_MS);
        }
    }
    
    @Override
	public void unlockUI()
    {
    	m_IsUILocked = false;
        m_AcquireTimeSeriesCheckBox.setEnabled(true);
        m_RefocusAtEachTimePointCheckBox.unlockUI();
        // The controls come back only as far as the acquire box allows, and the refocus box is
        // unlocked through its own method.
        _enableUI(m_AcquireTimeSeriesCheckBox.isSelected());
    }
    
	
	/**
	 * Loads the protocol's schedule into the card: points, acquire, display-format and incubate
	 * flags, the mode and, for burst mode, the image count and frame rate.
	 */
	@Override
	public void updateGuiInfoFromProtocol() {

		final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		if ( protocol != null ) {
			final TimeSchedule timeSchedule = protocol.getPlateMap().getTimeSchedule();
			final String modeName =  timeSchedule.getModeName();
			SortableVector<TimeSeriesPoint> timeList = null;
			final Wave[] waves = timeSchedule.getWaves();
			
			if ( !timeSchedule.isEmptyTimePointsList() ) {
				final TimePoint[] timePoints = timeSchedule.getTimes().getTimePoints();			
				timeList = new SortableVector<TimeSeriesPoint>();
				timeList.setObjectType(new TimeSeriesPoint());
					
				for (int i=0; i<timePoints.length; i++ ) {
					final TimePoint oldPoint = timePoints[i];					
					final TimeSeriesPoint newPoint = new TimeSeriesPoint();
					newPoint.setSelected(oldPoint.isSelected());
					// The protocol's 0-based index becomes a 1-based number, and milliseconds
					// become seconds: 1500 ms gives 1.5 s.
					newPoint.setTimePointNumber(oldPoint.getIndex()+1);
					newPoint.setPlannedAcqTime_sec(oldPoint.getPlannedAcqTime_ms()*0.001);
					newPoint.setLiquidHandlingOperationName(null);

					// Channel names, ids and on/off states for each point are looked up against
					// the schedule's shared wave list, so the three arrays line up with each
					// other.
					final String[] exEmPairs =  oldPoint.findWavesExEmPairs(waves);
					final int[] ids = oldPoint.findWavesIndicesForPoint(waves);
					final Boolean[] enables = oldPoint.findEnabledWavesForTimePoint(waves);
					
					newPoint.setChannelStatusList(enables);
					newPoint.setChannelNameList(exEmPairs);
					newPoint.setChannelIndicesList(ids);

					if ( oldPoint.getLiquidOperation() != null && oldPoint.getLiquidOperation().getName() != null  && oldPoint.getLiquidOperation().getName().length() > 0 ) {
						newPoint.setLiquidHandlingOperationName(oldPoint.getLiquidOperation().getName());
					}					
					timeList.add(newPoint);
				}
				// set sorting field in Vector:
				timeList.sort(!(timeSchedule.getModeName().equalsIgnoreCase(TIME_SERIES_SCAN_MODE_LIST_XML[TimeSeriesCardPanel.MODE_AS_FAST_AS_POSSIBLE]) || 
				                                timeSchedule.getModeName().equalsIgnoreCase(TIME_SERIES_SCAN_MODE_LIST_XML[TimeSeriesCardPanel.MODE_BURST_IMAGE_COUNT])) ? TimeSeriesPoint.SORT_ATTR_MS : TimeSeriesPoint.SORT_ATTR_INDEX);			
			}					
			// An empty schedule leaves timeList null, which setTimePointList turns into an empty
			// list.
			setTimePointList(timeList);
			
			if (timeSchedule.isEnabled()) {
				m_AcquireTimeSeriesCheckBox.setSelected(true);
			}
			else {
				m_AcquireTimeSeriesCheckBox.setSelected(false);
			}
			_enableUI(m_AcquireTimeSeriesCheckBox.isSelected());		

			m_FormatCheckBox.setSelected(timeSchedule.isDisplayHms());
			_setFormatters();
			
			if ( timeSchedule.isIncubate_between_time_points() ) {
				m_IncubateCheckBox.setSelected(true);
			}
			else {
				m_IncubateCheckBox.setSelected(false);
			}

			for( int i=0; i<TIME_SERIES_SCAN_MODE_LIST_XML.length ; i++) {
				if ( modeName.equalsIgnoreCase(TIME_SERIES_SCAN_MODE_LIST_XML[i]) ) {
					// Listening is off while the mode is set, so the combo's listener does not
					// write the protocol back or regenerate burst points during loading.
					m_IsListening = false;
					if ( i<m_ModeComboBox.getModel().getSize() )
						m_ModeComboBox.setSelectedItem(TIME_SERIES_SCAN_MODE_LIST_GUI[i]);
					else
						m_ModeComboBox.setSelectedIndex(-1);
					m_IsListening = true;
					break;
				}
			}

			// Listening is also off while the burst count is loaded, so the count spinner's
			// listener does not rebuild the list. The frame rate is count over duration: 100
			// images in 2.5 s gives 40 fps.
			m_IsListening = false;
			if ( m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]) ) {
				m_NumberOfTimePointsSpinner.setValue(timeSchedule.getBurstImageCount());
				m_FrameRate = ((double)timeSchedule.getBurstImageCount())/timeSchedule.getBurstDuration_sec(); 
			}
			m_IsListening = true;
			
			m_RefocusAtEachTimePointCheckBox.updateGuiInfoFromProtocol();
		}
	}

	
    public void updateScanSetupInfoFromGUI(ScanSetupInfo scanSetupInfo)
    {	
       
        Vector<TimeSeriesPoint> timeSeriesPointList = new Vector<TimeSeriesPoint>();
        // The incubate flag is passed on even when the time series is off.
        scanSetupInfo.setIncubateBetweenTimePoints(m_IncubateCheckBox.isSelected());
                    
        // create list of selected time points:
        if (m_TimePointList != null && m_TimePointList.size()>0)
        {
            for (int i=0; i<m_TimePointList.size(); i++)
            {
            	final TimeSeriesPoint pt = m_TimePointList.elementAt(i);
                // A point is passed on only if it is enabled and has at least one channel on or,
                // with liquid-handling equipment present, a non-blank liquid operation.
                if (pt.isSelected())
                {
                    // check channel:
                    boolean isTimePointSelected = false;
                    Boolean[] channelsList = pt.getChannelStatusList();
                    if ( channelsList!= null && channelsList.length > 0)
                    {
                        for (int j=0; j<channelsList.length; j++)
                        {
                            if (channelsList[j])
                            {
                                isTimePointSelected = true;
                                break;	
                            }
                        }
                    }
                    // check liquid handling operation:
                    
                    boolean isLiquidHandlingOperationSelected = false;
                    if ( ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable() ) {
	                    if (pt.getLiquidHandlingOperationName() != null && !pt.getLiquidHandlingOperationName().trim().equals("")) {
	                        isLiquidHandlingOperationSelected = true;
	                    }
                    }
                    
                    if (isTimePointSelected || isLiquidHandlingOperationSelected)
                    {
                        timeSeriesPointList.addElement(pt);
                    }	
                }
            }
        }

        String selMode = (String)m_ModeComboBox.getSelectedItem(); 
        // Defaults to 1 and is overwritten only in burst mode, where it becomes the number of
        // points actually passed on.
        scanSetupInfo.setBurstImageCount(1);
        if (m_AcquireTimeSeriesCheckBox.isSelected() && selMode != null)
        {
            // Matched against the GUI labels ignoring case, so the multi-well check depends on the
            // label that already carries the "*".
            if (selMode.equalsIgnoreCase(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_SPIT_AND_STARE]))
            {
                scanSetupInfo.setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_SINGLE_WELL);
            }
            else if (selMode.equalsIgnoreCase(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_LOOK_WALK_LOOK]))
            {
                scanSetupInfo.setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_MULTI_WELL);
            }
            else if (selMode.equalsIgnoreCase(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]))
            {
                scanSetupInfo.setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE);
            }
            else if (selMode.equalsIgnoreCase(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]))
            {
                scanSetupInfo.setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_BURST_IMAGE_COUNT);
                scanSetupInfo.setBurstImageCount(timeSeriesPointList.size());
            }
            // An empty result is passed as null rather than as an empty list.
            scanSetupInfo.setTimeSeriesPointList(timeSeriesPointList.size()>0 ? timeSeriesPointList : null);
        }
        else
        {
            scanSetupInfo.setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_NONE);
            scanSetupInfo.setTimeSeriesPointList(null);
        }
        
        // Runs after everything above: when the scan manager reports mode 2 and no burst test is
        // running, the time-series mode is reset to none.
        if ( (ScanManager.getSharedInstance().getScanMode() == 2) && !m_IsBurstTest ) {
        	scanSetupInfo.setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_NONE);
        }
    }
           
    
    public void updateTimeSeriesFromProtocol()
    {
        synchronized ( m_TimeSeriesTableModel )
        {
            
            // get list of liquid handling operations:
            m_LiquidHandlingOperationsList = m_ParentInternalFrame.getLiquidHandingCardPanel().getLiquidHandlingOperationsList();
            String[] itemsList = null;
            if (m_LiquidHandlingOperationsList != null && m_LiquidHandlingOperationsList.size()>0)
            {
                itemsList = new String[m_LiquidHandlingOperationsList.size() + 1];
                itemsList[0] = null;
                for (int i=0; i<m_LiquidHandlingOperationsList.size(); i++)
                {
                    itemsList[i+1] = m_LiquidHandlingOperationsList.elementAt(i).getOperationName();
                }
            }
            else
            {
                // add empty string:
                itemsList = new String[1];
                itemsList[0] = "";
            }
            // The listener is detached and sort keys are cleared during the rebuild. This keeps
            // tableChanged from replacing the list mid-way and keeps view rows equal to model
            // rows.
            m_TimeSeriesTableModel.removeTableModelListener(this);
            m_TimeSeriesTable.getRowSorter().setSortKeys(null);

            
			if ( m_LiquidHandlingComboBoxEditor!= null && m_LiquidHandlingComboBoxRenderer!= null && ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable() ) {
				m_LiquidHandlingComboBoxEditor.setModel(new ComboBoxItemModel(itemsList));
				m_LiquidHandlingComboBoxRenderer.setModel(new ComboBoxItemModel(itemsList));
			}
            
			// set wavelength list:
			final ArrayList<Wavelength> wavelengthList = ProtocolConfig.getCurrentProtocol().getWavelengths();
			int size = wavelengthList.size();
				
			// get wavelength names list and list of indices:
			final ArrayList<String> tempWavelengthList = new ArrayList<String>();
			final ArrayList<Integer> tempIndexList = new ArrayList<Integer>();

			// Only wavelengths with both ex and em filter names get a column; each keeps its
			// protocol position. For wavelengths A, B and C where B has no em filter, the names
			// are for A and C and the indices are [0, 2].
			for (int i = 0; i < size; i++) {
				final Wavelength wave = wavelengthList.get(i);
				final String exName = wave.getExFilterName();
				final String emName = wave.getEmFilterName();
				if (exName != null && emName != null) {
					tempWavelengthList.add(exName + " | " + emName);
					tempIndexList.add(Integer.valueOf(i));
				}
			}
			m_WavelengthNameList = tempWavelengthList.toArray(new String[0]);
			m_WavelengthIndexList = ArrayUtils.toPrimitive(tempIndexList.toArray(new Integer[0]));
			
            // clear wavelength columns (remove table columns and model columns):
            for (int i=m_TimeSeriesTableModel.getColumnCount()-1; i>=FIRST_WAVELENGTH_COLUMN_INDEX; i--)
            {
                _removeTableColumn(i);
            }
            // create wavelength columns:
            for (int i=0; i<m_WavelengthNameList.length; i++)
            {
                m_TimeSeriesTableModel.addColumn(m_WavelengthNameList[i],(Vector)null);
                // The new view column's model index is the current view column count, which equals
                // the model column just added because the two are kept in step.
                TableColumn col = new TableColumn(m_TimeSeriesTable.getColumnCount());
				col.setHeaderValue(m_WavelengthNameList[i]);
				m_TimeSeriesTable.addColumn(col);
                // set enabled cell editor:
				col.setCellEditor( m_TimeSeriesTable.getDefaultEditor(Boolean.class) );
				col.setCellRenderer( m_TimeSeriesTable.getDefaultRenderer(Boolean.class) );
            }

            // clear table:
            m_TimeSeriesTableModel.getDataVector().removeAllElements();
            if (m_TimePointList != null && m_TimePointList.size()>0)
            {
                for (int i=0; i<m_TimePointList.size(); i++)
                {
                    // add empty row:
                    m_TimeSeriesTableModel.addRow((Vector)null);
                    // The point's old channel names are saved before they are replaced with the
                    // current list, so saved on/off states can be matched by name below.
                    TimeSeriesPoint pt = m_TimePointList.elementAt(i);
					String[] savedWaveList = pt.getChannelNameList();
                    // add data:
                    pt.setChannelNameList(m_WavelengthNameList);
                    pt.setChannelIndicesList(m_WavelengthIndexList);

                    // add start-acq status:
                    m_TimeSeriesTableModel.setValueAt("",i,SELECTION_COLUMN_INDEX);
                    m_TimeSeriesTableModel.setValueAt(pt.isSelected(),i,ENABLED_COLUMN_INDEX);
                    m_TimeSeriesTableModel.setValueAt(new Double(pt.getPlannedAcqTime_sec()),i,TIME_POINT_COLUMN_INDEX);
					if ( LIQUID_HANDLING_OPERATION_COLUMN_INDEX >= 0 ) {
	                    // add liquid handling operation:
	                    if ( _findOperation(pt.getLiquidHandlingOperationName())) {
	                        m_TimeSeriesTableModel.setValueAt(pt.getLiquidHandlingOperationName(),i,LIQUID_HANDLING_OPERATION_COLUMN_INDEX);
	                    }
	                    else {
	                    	m_TimeSeriesTableModel.setValueAt(null,i,LIQUID_HANDLING_OPERATION_COLUMN_INDEX);    	
	                    }
					}
						// add channels status:
					Boolean[] tempList = pt.getChannelStatusList();
					if ( tempList != null && tempList.length > 0 )  {
						// Each current wavelength takes the state saved under the same name, and
						// wavelengths new to the point start on. For example, a point saved with
						// [X off] shown under current columns [X, Y] gets X off and Y on.
						for (int j = 0; j < m_WavelengthNameList.length; j++) {
							int idx = -1;
							for( int q = 0; q < savedWaveList.length;q++ ) {
								if (m_WavelengthNameList[j].equals(savedWaveList[q])) {
									idx = q;
									break;
								}
							}
							if ( idx != -1 ) {
								m_TimeSeriesTableModel.setValueAt(tempList[idx],i, j + FIRST_WAVELENGTH_COLUMN_INDEX);                            
							}
							else  {
								m_TimeSeriesTableModel.setValueAt(new Boolean(true),i, j + FIRST_WAVELENGTH_COLUMN_INDEX);                            
							}
						}
					}
					else {
						for (int j = 0; j < m_WavelengthNameList.length; j++) {
							m_TimeSeriesTableModel.setValueAt(new Boolean(true),i, j + FIRST_WAVELENGTH_COLUMN_INDEX);                            
						}
					}

					// The states shown in the row are copied back into the point, so its status
					// array lines up with the current name list.
					tempList = new Boolean[m_WavelengthNameList.length];
					for (int j=0; j<m_WavelengthNameList.length; j++) {
                		tempList[j] = (Boolean)m_TimeSeriesTableModel.getValueAt(i, j + FIRST_WAVELENGTH_COLUMN_INDEX);
					}
					pt.setChannelStatusList(tempList);
                }            
            }
    
            m_TimeSeriesTableModel.addTableModelListener(this);
            _addSortKeys();
            m_TimeSeriesTable.repaint();

            // The main frame's scan setup refresh is queued on the event thread and runs after
            // this rebuild returns and the lock is released.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    ScanSetupInfo parameters = new ScanSetupInfo();
                    m_MainFrame.updateScanSetupInfo(parameters);
                    
                }
            });
        }                
    }

	/**
	 * Sorts ascending by the time column; in as-fast-as-possible and burst modes that column reads
	 * 1 + row, so rows stay in model order.
	 */
	private void _addSortKeys() {
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		sortKeys.add(new RowSorter.SortKey(TIME_POINT_COLUMN_INDEX, SortOrder.ASCENDING));
		m_TimeSeriesTable.getRowSorter().setSortKeys(sortKeys);
	}

	private void _addTimePoints(boolean checkLimits)
	{
		double startTime = ((Double) m_StartingTimePointSpinner.getValue()).doubleValue();
		double timeInterval = ((Double) m_TimeIntervalSpinner.getValue()).doubleValue();
		final int newTimePoints = ((Integer)m_NumberOfTimePointsSpinner.getValue()).intValue();
		boolean approved = true;		
		if ( checkLimits ) {
			// The limit is checked against the total after adding: 4990 existing plus 20 new tests
			// 5010.
			approved = _validateNumberOfTimePoints(m_TimePointList.size()+newTimePoints);
		}
		if ( !approved ) return;
		_insertTimePoints(startTime,timeInterval,newTimePoints);
	}

	/**
	 * With no application config every count is accepted. Otherwise the optional-limits check
	 * decides, and only a YES_OPTION result approves.
	 */
	private boolean _validateNumberOfTimePoints(final int newTimePoints) {
		boolean approved = true;		
		if (m_AppInfo != null) {
			approved = (m_AppInfo.getOptionalLimitsMap().testMaxAsInteger(Integer.valueOf(newTimePoints),
									OptionalLimitsMap.MAX_TIME_PTS_WARN_AT_TAG,
									Integer.valueOf(MAX_TIME_PTS_WARN_AT_DEF), "Time Points",true) == JOptionPane.YES_OPTION);												
		}
		return approved;
	}
	
	private void _checkLiquidHandlingSequencingStatusForLookWalkLookMode()
	{
		// Applies only when multi-well is selected and more than one liquid operation exists. The
		// first operation with end-of-row/column set triggers the prompt: OK clears that flag,
		// Cancel clears the mode selection, and the loop stops either way.
		if (TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_LOOK_WALK_LOOK].equalsIgnoreCase((String) m_ModeComboBox.getSelectedItem())) {
			Vector<LiquidHandlingOperation> liquidHandlingOperationsList = m_ParentInternalFrame.getLiquidHandingCardPanel()
					.getLiquidHandlingOperationsList();
			if (liquidHandlingOperationsList != null && liquidHandlingOperationsList.size() > 1) {

				for (int i = 0; i < liquidHandlingOperationsList.size(); i++) {
					LiquidHandlingOperation liquidHand = liquidHandlingOperationsList
							.elementAt(i);
					if (liquidHand.isEndOfRowColSelected()) {
						// notify:
						if (JOptionPane.showConfirmDialog((Component) m_ParentInternalFrame,
								"'End of row/column' is not available for '"
										+ TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_LOOK_WALK_LOOK] + "' mode",
								"Continue?", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
							liquidHand.setEndOfRowColSelected(false);
							break;
						} else {
							m_ModeComboBox.setSelectedIndex(-1);
							break;
						}
					}
				}
			}
		}
	}
    
    private void _deleteTimePoints()
    {
    	// The wait cursor is reset in the finally block, even if the dialog or the rebuild throws.
    	EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, 
    	                                                   Cursors.WAIT_CURSOR, null);
        try {
        	
        	int[] selectedRows = m_TimeSeriesTable.getSelectedRows();
        	if ( selectedRows != null )
        	{
        		if ( selectedRows.length > 0 )
        		{
        			if ( JOptionPane.showConfirmDialog((Component) m_ParentInternalFrame, 
        					"Are you sure that you would like to delete the " + selectedRows.length + " selected time-point(s)?", 
        					"Time-Point Deletion Confirmation",
        					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION )
        			{
        				// delete points:
        				for (int i=selectedRows.length-1; i>=0; i--)
					    {
        					int selectedIndex = selectedRows[i];
					        m_TimePointList.removeElementAt(selectedIndex);
					    }
					    updateTimeSeriesFromProtocol();
					    m_TimeSeriesTable.getSelectionModel().clearSelection();
        			}
        		}
        		else
        		{
        			JOptionPane.showMessageDialog((Component) m_ParentInternalFrame, 
        			"Select at least one time-point for deletion.\n" +
        			"Use the box in the left column of the table below to select time-points.");
        		}
        	}
        }
        finally {
        	EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, 
        												   	   null, null);
        }
    }
    
    
    /**
     * Enables controls for the current mode. Start time and interval are editable only in the
     * timed modes, because as-fast-as-possible and burst derive times from row order. Burst mode
     * disables adding, deleting, incubation, format and the table, and enables only its test
     * button.
     */
    private void _enableUI(boolean isEnabled)
    {
    	if ( m_IsUILocked ) {
    		isEnabled = false;
    	}
    	
        final boolean isAfMode = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);        
        final boolean isBurst = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);        

        m_StartingTimeLabel.setEnabled(isEnabled && !isAfMode && !isBurst);       
        m_StartingTimePointSpinner.setEnabled(isEnabled && !isAfMode && !isBurst);    
        m_TimeIntervalLabel.setEnabled(isEnabled && !isAfMode && !isBurst);    
        m_TimeIntervalSpinner.setEnabled(isEnabled && !isAfMode && !isBurst);
        m_TimePointsLabel.setEnabled(isEnabled);
        m_NumberOfTimePointsSpinner.setEnabled(isEnabled);
        m_AddButton.setEnabled(isEnabled && !isBurst);
        // Delete also needs a selected row; the table's selection listener updates it as the
        // selection changes.
        m_DeleteButton.setEnabled(isEnabled && !isBurst && m_TimeSeriesTable.getSelectedRow()>=0);
        m_BurstTestButton.setEnabled(isEnabled && isBurst);
        m_ModeComboBox.setEnabled(isEnabled);
        m_IncubateCheckBox.setEnabled(isEnabled && !isBurst);
        m_FormatCheckBox.setEnabled(isEnabled && !isBurst && !isAfMode);
        m_TimeSeriesTable.setEnabled(isEnabled && !isBurst);
        // The refocus box is unlocked whenever the card is not locked, even when isEnabled is
        // false.
        if ( !m_IsUILocked ) {
        	m_RefocusAtEachTimePointCheckBox.unlockUI();
        }
    }
    
    /**
     * Returns false for an empty or missing operation list and for a name matching no operation,
     * including a null name.
     */
    private boolean _findOperation(String itemToFind)
    {
        boolean isFound = false;
        if (m_LiquidHandlingOperationsList != null && m_LiquidHandlingOperationsList.size()>0)
        {
            for (int i=0; i<m_LiquidHandlingOperationsList.size(); i++)
            {
                if (m_LiquidHandlingOperationsList.elementAt(i).getOperationName().equals(itemToFind))
                {
                    return true;
                }
            }
        }
        return isFound;
    }
        
	private void _initializeTable() {
		// create header:
		final DefaultTableModel timeSeriesTableModel = (DefaultTableModel) m_TimeSeriesTable.getModel();
		
		for (int i = 0; i < m_TableColumnNames.length; i++) {
			String columnLabel = "";
			// The two checkbox columns get blank headers. Other names become centred HTML with one
			// line per newline-separated segment; "Time Point" has no newline and stays on one
			// line.
			if ( m_TableColumnNames[i].equals("Selection") || m_TableColumnNames[i].equals("Enabled") ) {
				columnLabel = "";					
			}
			else {
				final BufferedReader buf = new BufferedReader(new StringReader(m_TableColumnNames[i]));
				final Vector<String> words = new Vector<String>();
				String fetchedLine;
				try {
					while ((fetchedLine = buf.readLine()) != null) {
						words.addElement(fetchedLine);
					}
				} catch (IOException ex) {
					Debug.warn(this, "Error initializing table header", ex);
				}
				// create html to wrap words:
				columnLabel = "<html><body><center>";
				for (int k = 0; k < words.size(); k++) {
					columnLabel += words.elementAt(k);
					if (k < words.size() - 1) {
						columnLabel += "<br>";
					}
				}
				columnLabel += "</center></body></html>";
			}
			 timeSeriesTableModel.addColumn(columnLabel,(Vector)null);
			 TableColumn lastColumn = new TableColumn(m_TimeSeriesTable.getColumnCount());
			 lastColumn.setHeaderValue(columnLabel);
			 m_TimeSeriesTable.addColumn(lastColumn);				       
		}		
		// A 35-pixel header leaves room for two-line HTML headings.
		m_TimeSeriesTable.getTableHeader().setPreferredSize(new Dimension(m_TimeSeriesTable.getTableHeader().getWidth(), 35));
		
		m_TimeSeriesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				m_DeleteButton.setEnabled(m_TimeSeriesTable.getSelectedRow() >= 0);
			}
		});
		
		m_TimeSeriesTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup is checked on both press and release because Swing reports the popup
				// trigger on different events on different platforms.
				if (e.isPopupTrigger()) {
					TimeSeriesTablePopupMenu popup = new TimeSeriesTablePopupMenu();
					popup.setRow(((JTable)e.getSource()).rowAtPoint(e.getPoint()));
					popup.show(e.getComponent(), e.getX(), e.getY());
				}				
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					TimeSeriesTablePopupMenu popup = new TimeSeriesTablePopupMenu();
					popup.setRow(((JTable)e.getSource()).rowAtPoint(e.getPoint()));
					popup.show(e.getComponent(), e.getX(), e.getY());
				}				
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}					
		});					
	}	

	private void _insertTimePoints(double startTime, double timeInterval, final int newTimePoints) {
		
		// Adds count points starting at startTime, spaced by timeInterval, unless any would
		// duplicate an existing point, then renumbers and rewrites the table rows from the list.
		synchronized (m_TimeSeriesTableModel) {
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
			try {
				m_TimeSeriesTableModel.removeTableModelListener(this);
				m_TimeSeriesTable.getRowSorter().setSortKeys(null);
				
				// first time point value:
				final boolean isAf = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
				final boolean isBurst = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
				// In as-fast-as-possible and burst modes the start and spacing are recomputed to
				// fit between the first later point and the one before it. With points at 1 and 2,
				// a start of 1.5 and an interval of 1 gives (2 - 1) / 2 = 0.5 spacing and a start
				// of 1 + 0.5 = 1.5. An empty list starts at 0.
				if ( isAf || isBurst) {
					if ( m_TimePointList.size() != 0 ) { 
						for( int i = 0; i < m_TimePointList.size(); i++ ) {
							final double rowTime = m_TimePointList.elementAt(i).getPlannedAcqTime_sec();
							if (rowTime > startTime && i > 0) {
								final double prev = m_TimePointList.elementAt(i-1).getPlannedAcqTime_sec();
								timeInterval = (rowTime - prev)/(timeInterval + 1.0);
								startTime = prev + timeInterval;
								break;
							}
						}
					}
					else {
						startTime = 0.0;
					}
				}
				
				// create channel names list:
				final Boolean[] channelsList = new Boolean[m_WavelengthNameList.length];
				
				// all active:
				Arrays.fill(channelsList,true);
				
				// create list:
				final Vector<TimeSeriesPoint> tempVec = new Vector<TimeSeriesPoint>();
				int tempTimePointNumber = 0;
				for (int i = 0; i < newTimePoints; i++) {
					TimeSeriesPoint pt = new TimeSeriesPoint();
					// calc time:
					tempTimePointNumber = (int) (startTime + i);
					pt.setTimePointNumber(tempTimePointNumber);
					pt.setPlannedAcqTime_sec(startTime + i * timeInterval);
					// set channels list:
					pt.setChannelNameList(m_WavelengthNameList);
					pt.setChannelStatusList(channelsList);
					pt.setSelected(true);
					pt.setChannelIndicesList(m_WavelengthIndexList);
					tempVec.add(pt);
				}
	
				boolean alerted = false;
				InternationalFormatter tpFmt = ProtocolFormatters.TimePointHMSFormatter;
				
				// check for duplicates:			
				for (int i = 0; i < tempVec.size(); i++) {
					// Uses TimeSeriesPoint's equality to find clashes. The first clash shows the
					// time in seconds and in min:sec and stops, and then none of the batch is
					// added.
					if (m_TimePointList.contains(tempVec.elementAt(i))) {
						alerted = true;
						double timePoint_sec = tempVec.elementAt(i).getPlannedAcqTime_sec();
						String timePointStr = Double.toString(timePoint_sec);
						try {
							timePointStr = tpFmt.valueToString(new Double(timePoint_sec));
						} catch (ParseException pe) {
							Debug.warn(this, "Unable to format time-point value", pe);
						}
						JOptionPane.showMessageDialog((Component) m_ParentInternalFrame, String.format(
								"Duplicate time-point at %.2f secs (%s min:sec)\nNo time-points added.", timePoint_sec,
								timePointStr), "Duplicate Time-Point", JOptionPane.ERROR_MESSAGE);
						break;
					}
				}
	
				if ( !alerted ) {
					for (int i = 0; i < tempVec.size(); i++) {
						m_TimePointList.add(tempVec.elementAt(i));
					}
					// sort list by time stamp:
					m_TimePointList.sort(TimeSeriesPoint.SORT_ATTR_MS);
				}

				// update list numbers:
				for (int i = 0; i < m_TimePointList.size(); i++) {
					(m_TimePointList.elementAt(i)).setTimePointNumber(i + 1);
				}
	
				for (int i = 0; i < m_TimePointList.size(); i++) {
					// add empty row:
					
					if ( i > (m_TimeSeriesTableModel.getRowCount()-1) ) {
						m_TimeSeriesTableModel.addRow((Vector<Object>) null);
					}
					TimeSeriesPoint pt = m_TimePointList.elementAt(i);
					
					// add start-acq status:
					m_TimeSeriesTable.setValueAt("", i, SELECTION_COLUMN_INDEX);
					m_TimeSeriesTable.setValueAt(pt.isSelected(), i, ENABLED_COLUMN_INDEX);
					m_TimeSeriesTable.setValueAt(new Double(pt.getPlannedAcqTime_sec()), i, TIME_POINT_COLUMN_INDEX);
					if ( LIQUID_HANDLING_OPERATION_COLUMN_INDEX >= 0 ) {
						if (_findOperation(pt.getLiquidHandlingOperationName())) {
							m_TimeSeriesTable.setValueAt(pt.getLiquidHandlingOperationName(), i, LIQUID_HANDLING_OPERATION_COLUMN_INDEX);
						}
						else {
							m_TimeSeriesTable.setValueAt(null, i, LIQUID_HANDLING_OPERATION_COLUMN_INDEX);
						}
					}
					// add channels status:
					if (pt.getChannelStatusList() != null && pt.getChannelStatusList().length > 0) {
						for (int j = 0; j < pt.getChannelStatusList().length && j < m_TimeSeriesTableModel.getColumnCount()-3; j++) {
							m_TimeSeriesTable.setValueAt(pt.getChannelStatusList()[j], i, j + FIRST_WAVELENGTH_COLUMN_INDEX);
						}
					}
				}
	
				// The listener is reattached before sorting is restored, so later user edits
				// update the list again.
				m_TimeSeriesTableModel.addTableModelListener(this);
				_addSortKeys();
				m_TimeSeriesTable.repaint();
			} finally {
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
			}
		}
	}

	private void _performBurstTest(final boolean verifySequencing) {
		// The test runs only in burst mode.
		m_IsBurstTest = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
		if ( m_IsBurstTest ) {
			final Integer nFrames = (Integer) m_NumberOfTimePointsSpinner.getValue();
			final Double dt = (Double) m_TimeIntervalSpinner.getValue();
			BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.DEFAULT_CURSOR);
			// The requested count and interval are saved first, then a fixed 12 points are
			// generated and written to the protocol for the test run. The flag set just above
			// stops the spinner's listener from rebuilding the list.
			m_NumberOfTimePointsSpinner.setValue(12);
			m_TimeSeriesTable.setVisible(false);
			m_TimePointList.clear();
			updateTimeSeriesFromProtocol();
			_addTimePoints(false);
			updateTimeSeriesFromProtocol();

			retrieveProtocolInfoFromGui();
			// The action gets the original count and interval; its result comes back later through
			// propertyChange.
			BurstTestAction action = new BurstTestAction(verifySequencing, nFrames, dt);
			action.addPropertyChangeListener(this);
			action.execute();
			// If the action did not start, the original count, the visible table and the cleared
			// flag are restored here, since propertyChange will not be called.
			if ( !action.isStarted() ) {
				_setBurstTimePoints(nFrames);
				m_IsBurstTest = false;
				m_TimeSeriesTable.setVisible(true);
				BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.DEFAULT_CURSOR);
			}
		}
	}

	/**
	 * Removes one column from both the view and the model. The view index passed in matches the
	 * model index because the two are kept aligned.
	 */
	private void _removeTableColumn(final int tableColIndex) {
		TableColumn tablecol = m_TimeSeriesTable.getColumnModel().getColumn(tableColIndex);
		int modelIndex = tablecol.getModelIndex();
		Vector dataVector = m_TimeSeriesTableModel.getDataVector();
		Vector<Object> columnIdentifiers = m_TimeSeriesTableModel.getColumnIdentifiers();

		// Remove from JTable
		m_TimeSeriesTable.removeColumn(tablecol);

		// Remove from DefaultTable
		columnIdentifiers.removeElementAt(modelIndex);
		// Each row's cell is dropped at the model index, and then setDataVector makes the model's
		// column count match the shortened identifiers.
		for ( int i = 0; i < dataVector.size(); i++ ) {
			((Vector) dataVector.get(i)).removeElementAt(modelIndex);
		}
		// Reset the model data so its column count matches the identifiers
		m_TimeSeriesTableModel.setDataVector(dataVector, columnIdentifiers);
		
		// Adjust remaining model columns in the JTable to the DefaultTable
		@SuppressWarnings("rawtypes")
		Enumeration enumr = m_TimeSeriesTable.getColumnModel().getColumns();
		// Later view columns are moved down one model index: after removing model column 5, a
		// column on 6 moves to 5.
		while(enumr.hasMoreElements())
		{
		    TableColumn col = (TableColumn)enumr.nextElement();
		    if ( col.getModelIndex() >= modelIndex ) {
		    	col.setModelIndex(col.getModelIndex()-1);
		    }
		}
		
		// Since columns are not auto-created from the model, this structure event leaves the view
		// columns set up above in place.
		m_TimeSeriesTableModel.fireTableStructureChanged();
	}

	/**
	 * Regenerates exactly nFrames burst points. It clears the table before adding and rebuilds
	 * afterwards, the same sequence the burst-mode listeners use.
	 */
	private void _setBurstTimePoints(final int nFrames) {
		m_NumberOfTimePointsSpinner.setValue(nFrames);
		m_TimePointList.clear();
		updateTimeSeriesFromProtocol();
		_addTimePoints(false);
		updateTimeSeriesFromProtocol();
	}

    private void _setFormatters() {
        
    	final boolean isAf = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
    	final boolean isBurst = m_ModeComboBox.getSelectedItem().equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
    	// In as-fast-as-possible and burst modes the start spinner shows whole numbers, its unit
    	// label is hidden, and the interval unit label ends up blank.
    	if ( isAf || isBurst ) {
        	m_StartingTimePointSpinner.setNumberFormatter(new DefaultFormatterFactory(m_AsFastAsPossibleFormatter));
            m_TimeIntervalSpinner.setNumberFormatter(new DefaultFormatterFactory(ProtocolFormatters.TimePointFormatter));
            m_StartingTimePointUnitsLabel.setVisible(false);
            m_TimeIntervalUnitsLabel.setText(!m_FormatCheckBox.isSelected() ? "sec" : "");
            m_TimeIntervalUnitsLabel.setPreferredSize(new Dimension(20,5));
            m_TimeIntervalUnitsLabel.setText("   ");
    	}
        else {
			// Timed modes use either seconds or hh:mm:ss formatters on both spinners. The unit
			// labels appear only for seconds, and the data-changed event makes the time column
			// render in the new format.
			if (!m_FormatCheckBox.isSelected()) {
	        	m_StartingTimePointSpinner.setNumberFormatter(new DefaultFormatterFactory(ProtocolFormatters.TimePointFormatter));
	            m_TimeIntervalSpinner.setNumberFormatter(new DefaultFormatterFactory(ProtocolFormatters.TimePointFormatter));
			}
			else {
	        	m_StartingTimePointSpinner.setNumberFormatter(new DefaultFormatterFactory(ProtocolFormatters.TimePointHMSFormatter));
	            m_TimeIntervalSpinner.setNumberFormatter(new DefaultFormatterFactory(ProtocolFormatters.TimePointHMSFormatter));
			}
            m_StartingTimePointUnitsLabel.setVisible(!m_FormatCheckBox.isSelected());
            m_TimeIntervalUnitsLabel.setText(!m_FormatCheckBox.isSelected() ? "sec" : "   ");
            m_TimeIntervalUnitsLabel.setPreferredSize(new Dimension(20,5));
            m_TimeSeriesTableModel.fireTableDataChanged();
        }
	}

	/**
	 * Shows times right-aligned. In timed modes with hh:mm:ss chosen, a Double is turned into an
	 * HMS string; any Double left is shown with two decimals, so 60.0 shows as "60.00". The
	 * Integer row numbers of as-fast-as-possible and burst modes pass through unchanged.
	 */
	private class TimeSeriesTableTimePointCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			
			final boolean isAf = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
	        final boolean isBurst = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
	        Object valueToDisplay = value;
    
			if ( !isAf && !isBurst && m_FormatCheckBox.isSelected() && value instanceof Double) {
				valueToDisplay = (new HMSFormatter()).format((Double) value);
			}
			
			if ( valueToDisplay instanceof Double ) {
				valueToDisplay = new DecimalFormat("0.00").format((Double)valueToDisplay);
			}
			
			return super.getTableCellRendererComponent(table, valueToDisplay, isSelected, hasFocus, row, column);
		}
		
	}
	
	private class TimeSeriesTableTimePointCellEditor extends NumberEditor {

		private JFormattedTextField.AbstractFormatterFactory m_DefaultFactory = null;
		private JFormattedTextField.AbstractFormatterFactory m_HmsFactory = null;
		
		public TimeSeriesTableTimePointCellEditor() {
			// Accepts values from 0 to Double.MAX_VALUE. The editor's own formatter factory is
			// kept so it can be restored when hh:mm:ss editing is not wanted.
			super(0.0, Double.MAX_VALUE);
			if (this.getComponent() instanceof JFormattedTextField)
	            m_DefaultFactory = ((JFormattedTextField)this.getComponent()).getFormatterFactory();
			m_HmsFactory = new DefaultFormatterFactory(new TimeSeriesTableTimePointHMSFormatter());
		}
	
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			
			final Component comp = this.getComponent();
			if ( comp instanceof JFormattedTextField ) {
				final JFormattedTextField	textField = (JFormattedTextField)comp;
				
				final boolean isAf = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
				final boolean isBurst = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
				// The HMS factory is installed only for timed modes with hh:mm:ss display on and a
				// Double cell value; otherwise the saved default factory is put back.
				if ( !isAf && !isBurst && m_FormatCheckBox.isSelected() && value instanceof Double) {
	                textField.setFormatterFactory(m_HmsFactory);
				}
				else {
	                textField.setFormatterFactory(m_DefaultFactory);					
				}
			}
		
			return super.getTableCellEditorComponent(table, value, isSelected, row,
					column);
		}
		
		
	}
    
    private class TimeSeriesTableSorter extends TableRowSorter<TimeSeriesTableModel> {

    	public TimeSeriesTableSorter(TimeSeriesTableModel model) {
    		super(model);
    		// Resorting on updates moves an edited time to its sorted position as soon as the
    		// model reports the change.
    		setSortsOnUpdates(true);
    	}
    }

    // JTable that adapts to toggle between the spit-n-stare and AF modes
	private class TimeSeriesTable extends JTable {

		public TimeSeriesTable(DefaultTableModel tableModel) {
			super(tableModel);
		}

		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
			Component component = super.prepareRenderer(renderer, row, col);
			// Each render of a time cell refreshes the main frame's scan setup and sets a tooltip
			// with the cell value, shown as hh:mm:ss in timed modes when that format is on. Other
			// cells follow the table's enabled state.
			if (component instanceof JComponent && col == TIME_POINT_COLUMN_INDEX) {
	            ScanSetupInfo parameters = new ScanSetupInfo();
	            m_MainFrame.updateScanSetupInfo(parameters);
				JComponent jComp = (JComponent) component;
				TimeSeriesPoint point = m_TimePointList.elementAt(row);
				Object value = getValueAt(row, col);
				boolean isAf = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
				final boolean isBurst = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
				if (!isBurst && !isAf && m_FormatCheckBox.isSelected()) {				
					value = (new HMSFormatter()).format(value);
				}
				if ( value != null && point != null ) {
					jComp.setToolTipText("<html><b>" + value.toString());
				}
			}
			else {
				component.setEnabled(isEnabled());
			}
			return component;
		}
	}

	private class TimeSeriesTableModel extends DefaultTableModel {
		
		public TimeSeriesTableModel() {
			super();
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public Class getColumnClass(int columnIndex) {
			// Reports Double for the time column so the table treats its values as numbers.
			if (columnIndex == TIME_POINT_COLUMN_INDEX)
				return Double.class;
			 return super.getColumnClass(columnIndex);
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Vector getColumnIdentifiers() {
			return columnIdentifiers;
		}
		
		@Override
		public Object getValueAt(int row, int column) {
			final boolean isAfMode = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
			final boolean isBurst = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_BURST_IMAGE_COUNT]);
			// in AF and burst modes the time point column shows the point number
			if ( column == TIME_POINT_COLUMN_INDEX && (isAfMode || isBurst) ) {
				return 1+row;
			}			
			return super.getValueAt(row, column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Times are read-only only in as-fast-as-possible mode; in burst mode _enableUI
			// disables the whole table instead.
			boolean isAfMode = ((String) m_ModeComboBox.getSelectedItem()).equals(TIME_SERIES_SCAN_MODE_LIST_GUI[MODE_AS_FAST_AS_POSSIBLE]);
			if ( column == TIME_POINT_COLUMN_INDEX && isAfMode ) {
				return false;
			}			
			return true;
		}

		@Override
		public void setValueAt(Object obj, int row, int column) {
			// Nulls are ignored everywhere except the liquid column, where null means no
			// operation. An unparsable hh:mm:ss entry, which the HMS formatter turns into null,
			// therefore leaves the old time.
			if ( obj == null && column != LIQUID_HANDLING_OPERATION_COLUMN_INDEX ) {
				return;
			}
			
			// A time equal to another row's is rejected with a balloon tip, or with a status
			// message when this card is not the one showing, and the cell keeps its old value.
			if ( column == TIME_POINT_COLUMN_INDEX ) {
				for ( int i=0 ; i<this.getRowCount(); i++) {
					if ( i !=row ) {
						if ( obj.equals(this.getValueAt(i, TIME_POINT_COLUMN_INDEX)) ) {
							final String headings = "<html><b>Duplicate time point</b></html>";
							final String html = "<html>Duplicate time points are not allowed.</html>";
							m_Tip = new BoxerTableCellBalloonTip(m_TimeSeriesTable,
																   headings,
					                                               html,
																   i-1, ENABLED_COLUMN_INDEX, m_TipStyle, BoxerBalloonTip.Orientation.ABOVE_RIGHT, 
																   BoxerBalloonTip.AttachLocation.EAST, 10, 15, false);
							m_Tip.setIcon(SimpleImageIcon.loadImageIcon("/images/warning.png"));
							m_Tip.setIconTextGap(10);						
							m_Tip.enableClickToClose(true);
							m_Tip.refreshLocation();
							if (m_ParentInternalFrame.getCurrentWizardCard() == TimeSeriesCardPanel.this) {
								m_Tip.setVisible(true);
							}
							else {
								EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
																					headings,
																					"Time Series detected duplicate time points");						
							}
							return;
						}
					}
				}
			}

			// Writing an unchanged value returns without firing an event, so tableChanged does not
			// rebuild the list for no change.
			if ( getValueAt(row, column) == obj  || (getValueAt(row,column) != null &&  getValueAt(row,column).equals(obj)) ) {
				return;
			}
			super.setValueAt(obj, row, column);
			if ( column == TIME_POINT_COLUMN_INDEX ) {
				// A time change fires an update for every row, so the whole column repaints and
				// the sorter reorders.
				this.fireTableRowsUpdated(0, this.getRowCount()-1);
			}
		}
	}

    
    private class TimeSeriesTableTimePointHMSFormatter extends DefaultFormatter {

    	private HMSFormatter formatter = new HMSFormatter();

    	@Override
    	public Object stringToValue(String string) {
    		Object value = null;
    		try {
				value = formatter.parseObject(string);
			} catch (ParseException e) {
			}
    		return value;
    	}

    	@Override
    	public String valueToString(Object value) {
    		if ( value == null ) {
    			return "";
    		}
			return formatter.format(value);
    	}
    	
    }
    
	private class TimeSeriesTablePopupMenu extends JPopupMenu {
		
		JMenuItem m_DeleteItem;
		JMenuItem m_InsertItem;
		private JMenuItem m_DeactivateItem;
		private JMenuItem m_ActivateItem;
		private JMenuItem m_DeleteAllItem;
		int m_Row = -1;
		
		/**
		 * Built anew for each popup trigger, so its wavelength submenus match the columns present
		 * at that moment.
		 */
		public TimeSeriesTablePopupMenu() {
			 m_InsertItem = new JMenuItem("Insert");
			 m_InsertItem.addActionListener(new ActionListener() {
				 @Override
				public void actionPerformed(ActionEvent e) {
					 // Inserts one point halfway between the clicked row's time and the previous
					 // row's; the first row uses the next row instead. With times 0, 60 and 120,
					 // clicking 120 inserts 90 and clicking 0 inserts 30. With a single row at 60
					 // the other end is 60 + 120, giving 120.
					 final int r = m_TimeSeriesTable.convertRowIndexToModel(m_Row);
					 final Double time = ((Number) m_TimeSeriesTableModel.getValueAt(r,TIME_POINT_COLUMN_INDEX)).doubleValue();	
					 final int rr = r == 0 ? 1 : (r-1);
					 final Double ntime = m_TimeSeriesTableModel.getRowCount() > 1 ? ((Number) m_TimeSeriesTableModel.getValueAt(rr,TIME_POINT_COLUMN_INDEX)).doubleValue() : 
						 															((Double) (time+120.0));
					 final Double ntime1 = 0.5*(time + ntime);
					 _insertTimePoints(ntime1, 1.0, 1);
				 }				
			});
			 add(m_InsertItem);
			 
			 m_DeleteAllItem = new JMenuItem("Delete All Rows");
			 m_DeleteAllItem.addActionListener(new ActionListener() {
				 @Override
				public void actionPerformed(ActionEvent e) {
					 // Empties the list and rebuilds an empty table; the wavelength columns are
					 // rebuilt as well.
					 m_TimePointList.clear();
					 updateTimeSeriesFromProtocol();		
				 }				
			});
			 add(m_DeleteAllItem);
			 
			 m_DeleteItem = new JMenuItem("Delete Selected Rows");
			 m_DeleteItem.addActionListener(new ActionListener() {
				 @Override
				public void actionPerformed(ActionEvent e) {
					 // Rows are removed from the model from the last selected view row up, and
					 // each removal fires tableChanged, which rebuilds the list. With nothing
					 // selected, the right-clicked row is removed.
					 final int[] rows = m_TimeSeriesTable.getSelectedRows();
					 if ( rows.length > 0 ) {
						 for( int i=rows.length-1; i >= 0; --i ) {
							 final int r = m_TimeSeriesTable.convertRowIndexToModel(rows[i]);
							 m_TimeSeriesTableModel.removeRow(r);
						 }
					 }
					 else {
						 final int r = m_TimeSeriesTable.convertRowIndexToModel(m_Row);
						 m_TimeSeriesTableModel.removeRow(r);
					 }
				 }				
			});
			 add(m_DeleteItem);			 
			
			 addSeparator();
			
			 m_ActivateItem = new JMenuItem("Activate Selected Rows");
			 m_ActivateItem.addActionListener(new ActionListener() {
				 @Override
				public void actionPerformed(ActionEvent e) {
					 // Column 1 is the per-point enabled flag; the change goes through the model,
					 // so duplicate and no-change checks apply.
					 _toggleColumns(true,1);
				 }				
			});
			 add(m_ActivateItem);
			 
			 m_DeactivateItem = new JMenuItem("Deactivate Selected Rows");
			 m_DeactivateItem.addActionListener(new ActionListener() {
				 @Override
				public void actionPerformed(ActionEvent e) {
					 _toggleColumns(false,1);
				 }				
			});
			 add(m_DeactivateItem);
			
			Vector<JMenu> menus = new Vector<JMenu>();
			// Each column from view index 4 onward gets a submenu named after its header, with
			// items that switch that channel on or off for the selected rows.
			for ( int i = 4 ; i < m_TimeSeriesTable.getColumnCount(); ++i ) {
				JMenu menu;
				menus.add(menu = new JMenu(m_TimeSeriesTable.getColumnName(i)));
				add(menu);
				menu.add(new ChannelEnableItem("Activate Selected Rows", true, i));
				menu.add(new ChannelEnableItem("Deactivate Selected Rows", false, i));								
			}
		}
		
		public void setRow(int row) {
			m_Row = row;
		}

		/**
		 * Sets the given column to enable for each selected row, converted to model order, or for
		 * the right-clicked row when nothing is selected.
		 */
		private void _toggleColumns(boolean enable, final int col) {
			final int[] rows = m_TimeSeriesTable.getSelectedRows();
			if ( rows.length > 0 ) {
				for( int i=0; i < rows.length; ++i ) {
					final int r = m_TimeSeriesTable.convertRowIndexToModel(rows[i]);
					m_TimeSeriesTableModel.setValueAt(new Boolean(enable),r,col);
				}
			}
			else {
				m_TimeSeriesTableModel.setValueAt(new Boolean(enable),m_Row,col);
			}			
		}

		/**
		 * Menu item bound to one column and one on/off value; clicking it calls _toggleColumns
		 * with both.
		 */
		private class ChannelEnableItem extends JMenuItem {

			boolean m_OnOff = false;
			int m_Column;
			
			public ChannelEnableItem(String desc, boolean onOff, int column) {				
				super(desc);
				m_OnOff = onOff;
				m_Column = column;
				addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						_toggleColumns(m_OnOff,m_Column);
					}
				});
			}					
		}
	}
}
