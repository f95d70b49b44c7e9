/*
 * Builds the autofocus step of a protocol editor wizard. It shows general, hardware and software
 * autofocus sub-panels beside a table with one row per wavelength of the current protocol, where
 * exposure, Z offset and, on confocal instruments, laser power and aperture are edited. The table
 * model reads and writes those Wavelength objects directly and announces each edit through
 * EventNotifier while this panel's own listeners are muted. Protocol, channel and autofocus events
 * run _checkStatus, which rebuilds per-row autofocus flags that the Acquire button's digitize call
 * uses to choose between autofocus and a plain snapshot.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.LaserAutoFocus;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.HwafEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.SwafEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.HwafListener;
import com.api.applications.boxer.listeners.SwafListener;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinnerEditor;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinnerRenderer;
import com.api.applications.boxer.ui.components.userdefined.AutoOffsetButton;
import com.api.applications.boxer.ui.components.userdefined.IApertureSpinnerTableSupport;
import com.api.applications.boxer.ui.components.userdefined.SoftwareAutoFocusButton;
import com.api.applications.boxer.ui.components.userdefined.ZSpinner;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.GeneralAutofocusPanel;
import com.api.applications.boxer.ui.panels.HardwareAutofocusPanel;
import com.api.applications.boxer.ui.panels.SoftwareAutofocusPanel;
import com.api.applications.boxer.ui.panels.utils.ProtocolFormatters;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.geometry.Point3D;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;


/**
 * Implements IApertureSpinnerTableSupport so the aperture spinner editor and renderer, which are
 * given this panel, can query per-row open-aperture state, edge-confocal mode, filter name and
 * aperture value, and can write apertures back through the table model.
 */
public class AutofocusCardPanel extends ProtocolEditorWizardCard implements IApertureSpinnerTableSupport, ChannelsListener, ChannelModifiedListener, CurrentProtocolListener, HwafListener, SwafListener
{

    /**
     * Row height in pixels for the offset table, applied in the constructor.
     */
    private static final int TABLE_CELL_HEIGHT = 22;

    /**
     * These column positions are static but are assigned by each constructor from the column
     * names, so all instances share the most recently computed layout. A column that is absent
     * from the layout keeps its previous value, which is -1 unless an earlier construction set it.
     */
    private static int CHANNEL_COL_INDEX = -1;
    private static int EXPOSURE_COL_INDEX = -1;
    private static int LASER_POWER_COL_INDEX = -1;
    private static int APERTURE_COL_INDEX = -1;
    private static int OFFSET_COL_INDEX = -1;
    private static int DIGITIZE_BUTTON_COL_INDEX = -1;
    /**
     * Indices 99 and 101 lie past any real column count, so they are never displayed. They act as
     * virtual columns that only isOpenAperture and isEdgeConfocalMode pass to getValueAt, to reach
     * per-wavelength booleans.
     */
    private static int OPEN_APERTURE_COL_INDEX = 99;
    private static int EDGE_CONFOCAL_MODE_COL_INDEX = 101;
    private static final String FOCUS_TITLE = "";
    private static final String AUTOFOCUS_TITLE = "";
    /**
     * Text on the Acquire button for rows whose channel autofocuses; other rows show the camera
     * icon instead.
     */
    private static final String AUTOFOCUS_BUTTON_LABEL = "AF";
    /**
     * Values stored per row in m_ChannelOperationFlagList. digitize compares an entry with FLAG_AF
     * using equals to choose autofocus over a plain snapshot.
     */
    private static final String FLAG_AF = "FLAG_AF";
    private static final String FLAG_NONE_AF = "FLAG_NONE_AF";

    /**
     * Rebuilt by _assignChannelOperationFlagValueToButtonColumn with one entry per table row. It
     * is null until the first status check, and digitize only acquires when the array is longer
     * than the requested index.
     */
    private String m_ChannelOperationFlagList[] = null;   // which channels are doing auto focus
    /**
     * Obtained lazily. digitize takes it from the main window, while _defaultPowerLevel_frac takes
     * ScanManager.getSharedInstance(); whichever runs first sets it.
     */
    private ScanManager m_ScanManager = null;
    // Camera Icon
    private final ImageIcon m_CameraIcon;
    // Autofocus offset table
    private final JTable m_AutofocusOffsetTable;
    /**
     * Package-visible model. The instance also serves as the monitor for the synchronized blocks
     * that copy Z offsets out of the table.
     */
    final AutofocusOffsetTableModel m_AutofocusOffsetTableModel;
    // Autofocus offset table title
    private final TitledBorder m_TablePanelTitledBorder;
    // Table panel enclosing the autofocus offset table
    private final JPanel m_TablePanel;
    // Autofocus offsets
    private final AutoOffsetButton m_AutoOffsetButton;
    // Exposure renderer for JTable
    private final SpinnerDoubleRenderer m_ExposureRenderer;
    // Laser power renderer for JTable
    private SpinnerDoubleRenderer m_LaserPowerRenderer = null;
    // Aperture renderer for JTable
    private ApertureSpinnerRenderer m_ApertureRenderer = null;
    // Z-offset renderer for JTable
    private SpinnerDoubleRenderer m_ZOffsetRenderer = null;
    // Exposure editor for JTable
    private final SpinnerDoubleEditor m_ExposureEditor;
    // Laser power editor for JTable
    private SpinnerDoubleEditor m_LaserPowerEditor = null;
    // Aperture editor for JTable
    private ApertureSpinnerEditor m_ApertureEditor;
    // Z-offset editor for Jtable
    private SpinnerDoubleEditor m_ZOffsetEditor;

    /**
     * Renderer and editor of the Acquire column; the table's mouse listener also calls its
     * actionPerformed directly.
     */
    private ButtonColumn m_ButtonColumn = null;

    /**
     * Set true whenever an acquisition starts and reset on every mouse press. A release over the
     * Acquire column therefore starts an acquisition only when the button's own action did not
     * already run for that click.
     */
    private boolean m_GetPanelImageActionInvoked = false;

    private String[] m_TableColumnNames = null;

    /**
     * Becomes true once channel 0 has been acquired through digitize. While it is true and
     * software autofocus is on, each digitize ends by moving back to m_FirstChannelZPosition.
     */
    private boolean m_RememberPreviousZPosition = false;
    private double m_FirstChannelZPosition = 0;

    /**
     * True when the current protocol has a device and an objective lens id above 0. It is
     * recomputed on show and on protocol update, and it decides when a NO_OBJECTIVE reason is
     * reported.
     */
    private boolean m_PlateObjectiveHasBeenSelected = false;

    /**
     * Read by the spinner renderer and editor to disable lock-aware columns. While it is true,
     * _checkStatus does nothing.
     */
    boolean m_IsUILocked = false;

    /**
     * Cleared only while setValueAt broadcasts a channel change, so channelModified and
     * channelsChange ignore the notification this panel sent itself.
     */
    private boolean m_IsListening = true;

    private HardwareAutofocusPanel m_HardwareAFPanel = null;
    private SoftwareAutofocusPanel m_SoftwareAFPanel = null;
    private GeneralAutofocusPanel m_GeneralAFPanel = null;

    /**
     * Configuration supplying exposure limits, Z-offset limits and the per-filter minimum
     * exposure; the inner spinner editor also reads it.
     */
    private BoxerApplicationConfigInfo m_AppInfo;

    /**
     * AutofocusCardPanel constructor
     */
    public AutofocusCardPanel(final BoxerAppWindow mainFrame, final IProtocolEditorWizardUI parentInternalFrame,
            final String cardName)
    {
        super(mainFrame, parentInternalFrame, cardName);

        m_Description = "Specify a focus strategy.";
        updateTitleAndDescription();

        // initialize the table column names based on the instrument type
        if (BaseApplication.getInstance().isConfocal())
            m_TableColumnNames = new String[]
            { "Channel", "Exposure", "Power", "Aperture\n(AU)", "Offset", "Acquire" };
        else
            m_TableColumnNames = new String[]
            { "Channel", "Exposure", "Focus Offset", "Acquire" };
        // setting the column index values for later reference
        for (int ii = 0; ii < m_TableColumnNames.length; ii++)
        {
            // Indices are found by substring, so "Focus Offset" sets OFFSET_COL_INDEX and
            // "Aperture\n(AU)" sets APERTURE_COL_INDEX. The confocal layout gives Channel 0,
            // Exposure 1, Power 2, Aperture 3, Offset 4 and Acquire 5. The other layout gives
            // Channel 0, Exposure 1, Offset 2 and Acquire 3.
            if (m_TableColumnNames[ii].contains("Channel"))
                CHANNEL_COL_INDEX = ii;
            if (m_TableColumnNames[ii].contains("Exposure"))
                EXPOSURE_COL_INDEX = ii;
            if (m_TableColumnNames[ii].contains("Power"))
                LASER_POWER_COL_INDEX = ii;
            if (m_TableColumnNames[ii].contains("Aperture"))
                APERTURE_COL_INDEX = ii;
            if (m_TableColumnNames[ii].contains("Offset"))
                OFFSET_COL_INDEX = ii;
            if (m_TableColumnNames[ii].contains("Acquire"))
                DIGITIZE_BUTTON_COL_INDEX = ii;
        }

        // Get application parameters
        m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();

        // afpanel wraps afpanel1, which stacks the general panel above the optional hardware
        // panel; afpanel becomes the left cell of the grid below.
        final JPanel afpanel = new JPanel();
        afpanel.setLayout(new BorderLayout());

        final JPanel afpanel1 = new JPanel();
        afpanel1.setLayout(new BorderLayout());

        // This is the general panel for both software and hardware panels.
        m_GeneralAFPanel = new GeneralAutofocusPanel("");

        afpanel1.add(m_GeneralAFPanel, BorderLayout.CENTER);

        // The hardware AF panel is always created,
        // but it is only shown if there is laser AF.
        m_HardwareAFPanel = new HardwareAutofocusPanel("");
        // Lock, status, flag and scan-setup code all call m_HardwareAFPanel without checking it,
        // so the panel must exist even on instruments where it is never added to the layout.
        if (BaseApplication.getInstance().hasLaserAF())
        {
            afpanel1.add(m_HardwareAFPanel, BorderLayout.SOUTH);
        }

        // The software panel is not placed in afpanel; it spans the whole bottom row of the grid.
        m_SoftwareAFPanel = new SoftwareAutofocusPanel("");

        afpanel.add(afpanel1, BorderLayout.CENTER);

        final JPanel tablePanelParent = new JPanel();
        tablePanelParent.setLayout(new BorderLayout());
        // Autofocus offsets
        m_AutoOffsetButton = new AutoOffsetButton();
        // Autofocus offset table panel
        final JPanel autofocusPanel = new JPanel();
        autofocusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        autofocusPanel.add(m_AutoOffsetButton);
        m_TablePanelTitledBorder = BorderFactory.createTitledBorder(AUTOFOCUS_TITLE);
        m_TablePanel = new JPanel();
        m_TablePanel.setLayout(new BorderLayout());
        m_TablePanel.setBorder(BorderFactory.createCompoundBorder(m_TablePanelTitledBorder,
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        m_TablePanel.add(autofocusPanel, BorderLayout.NORTH);

        // Load images
        m_CameraIcon = SimpleImageIcon.loadImageIcon("/images/digitize16.png");

        // The model holds no data and only reflects the current protocol, so the table can be
        // created before any editors or renderers are installed on its columns.
        m_AutofocusOffsetTableModel = new AutofocusOffsetTableModel();
        m_AutofocusOffsetTable = new JTable(m_AutofocusOffsetTableModel);
        m_AutofocusOffsetTable.setRowHeight(TABLE_CELL_HEIGHT);
        // Reordering is disabled so view column positions stay equal to model indices.
        // getColumnModel().getColumn and getSelectedColumn return view positions, which are
        // compared with the static *_COL_INDEX fields.
        m_AutofocusOffsetTable.getTableHeader().setReorderingAllowed(false);
        m_AutofocusOffsetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_AutofocusOffsetTable.setColumnSelectionAllowed(false);
        m_AutofocusOffsetTable.setRowSelectionAllowed(true);

        _initializeTable();

        // Disable tool tips
        ToolTipManager.sharedInstance().unregisterComponent(m_AutofocusOffsetTable);
        ToolTipManager.sharedInstance().unregisterComponent(m_AutofocusOffsetTable.getTableHeader());

        ((DefaultTableCellRenderer) m_AutofocusOffsetTable.getTableHeader().getDefaultRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);

        // Channel column
        int columnIndex = CHANNEL_COL_INDEX;
        TableColumn channelTableColumn = m_AutofocusOffsetTable.getColumnModel().getColumn(columnIndex);
        // The channel column uses an editor that never starts editing, so channel labels are
        // display-only in this table.
        channelTableColumn.setCellEditor(new TextFieldCellEditor());
        channelTableColumn.setCellRenderer(new DefaultTableCellRenderer());

        // Exposure column
        columnIndex = EXPOSURE_COL_INDEX;

        // The exposure range is widened to include the 0.5 s default. For example, a configured
        // minimum of 0.01 and maximum of 0.3 gives spinners spanning 0.01 to 0.5.
        double default_value = 0.5;
        double minExposure = Math.min(default_value, m_AppInfo.getMinExposureTime_secs());
        double maxExposure = Math.max(default_value, m_AppInfo.getMaxExposureTime_secs());
        double stepExposure = m_AppInfo.getStepExposureTime_secs();
        NumberFormatter format = ProtocolFormatters.ExposureTimeFormatter;
        // The exposure and Z-offset spinners are built with allowLock false, so they stay enabled
        // while the UI is locked; only protocol type 1 disables them.
        m_ExposureRenderer = new SpinnerDoubleRenderer(default_value, minExposure, maxExposure, stepExposure, format,
                true, false);
        m_ExposureEditor = new SpinnerDoubleEditor(default_value, minExposure, maxExposure, stepExposure, format, true,
                false);
        TableColumn exposureTableColumn = m_AutofocusOffsetTable.getColumnModel().getColumn(columnIndex);
        exposureTableColumn.setCellEditor(m_ExposureEditor);
        exposureTableColumn.setCellRenderer(m_ExposureRenderer);

        if (BaseApplication.getInstance().isConfocal())
        {
            // Laser power column
            columnIndex = LASER_POWER_COL_INDEX;
            // Laser power spans 1 to 100 in steps of 2, with a default of 50; the exposure
            // variables are reused here to hold these range values. The renderer uses the short
            // constructor, so like the editor it keeps editable text and greys out while the UI is
            // locked.
            default_value = 50;
            minExposure = 1.0;
            maxExposure = 100.0;
            stepExposure = 2;
            format = ProtocolFormatters.LaserPowerFormatter;
            m_LaserPowerRenderer = new SpinnerDoubleRenderer(default_value, minExposure, maxExposure, stepExposure,
                    format);
            m_LaserPowerEditor = new SpinnerDoubleEditor(default_value, minExposure, maxExposure, stepExposure, format,
                    true, true);
            // Small increment matches the step size
            m_LaserPowerEditor.setSmallIncrement(stepExposure);
            TableColumn laserPowerTableColumn = m_AutofocusOffsetTable.getColumnModel().getColumn(columnIndex);

            laserPowerTableColumn.setCellEditor(m_LaserPowerEditor);
            laserPowerTableColumn.setCellRenderer(m_LaserPowerRenderer);

            // Aperture column
            columnIndex = APERTURE_COL_INDEX;
            // Aperture spinners show two decimals, run from 0.0 to 5.0 in steps of 0.1 and default
            // to 3.0. They receive this panel so they can query per-row aperture state.
            // objectiveSelectionChanged fills in their NA, pixel size and row limits later.
            format = new NumberFormatter(new DecimalFormat("#0.00"));
            format.setValueClass(Double.class);
            m_ApertureEditor = new ApertureSpinnerEditor(this, 3.0, 0.0, 5.0, 0.1, format, true);
            m_ApertureRenderer = new ApertureSpinnerRenderer(this, 3.0, 0.0, 5.0, 0.1, format, true);
            TableColumn apertureTableColumn = m_AutofocusOffsetTable.getColumnModel().getColumn(columnIndex);
            apertureTableColumn.setCellEditor(m_ApertureEditor);
            apertureTableColumn.setCellRenderer(m_ApertureRenderer);
        }

        // Z-Offset column
        columnIndex = OFFSET_COL_INDEX;
        // The Z-offset range and step come from configuration with a default of 0.0. When the
        // configured maximum is not above the minimum, the spinners' _init methods widen it.
        default_value = 0.0;
        minExposure = m_AppInfo.getMinZOffset();
        maxExposure = m_AppInfo.getMaxZOffset();
        stepExposure = m_AppInfo.getZOffsetIncreaseStep();
        format = ProtocolFormatters.ZOffsetFormatter;
        m_ZOffsetRenderer = new SpinnerDoubleRenderer(default_value, minExposure, maxExposure, stepExposure, format,
                true, false);
        m_ZOffsetEditor = new SpinnerDoubleEditor(default_value, minExposure, maxExposure, stepExposure, format, true,
                false);
        TableColumn zOffsetTableColumn = m_AutofocusOffsetTable.getColumnModel().getColumn(columnIndex);
        zOffsetTableColumn.setCellEditor(m_ZOffsetEditor);
        zOffsetTableColumn.setCellRenderer(m_ZOffsetRenderer);

        // Button column
        m_ButtonColumn = new ButtonColumn(m_AutofocusOffsetTable, DIGITIZE_BUTTON_COL_INDEX);

        // Autofocus offset table
        final JScrollPane scrollPane = new JScrollPane(m_AutofocusOffsetTable);
        scrollPane.setBorder(GuiUtil.loweredbevelBorder);
        m_TablePanel.add(scrollPane, BorderLayout.CENTER);

        tablePanelParent.add(m_TablePanel, BorderLayout.CENTER);

        // Add components
        final JPanel container = new JPanel();

        // The autofocus panels take the top-left cell and the table the top-right. With weightx 1
        // against 10, most extra width goes to the table. The software panel spans both columns of
        // the second row with no horizontal weight of its own.
        container.setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0; // column 0
        gbc.gridy = 0; // row 0
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        container.add(afpanel, gbc);

        gbc.gridx = 1; // column 1
        gbc.weightx = 10.0;
        gbc.weighty = 5.0;

        container.add(tablePanelParent, gbc);

        gbc.gridx = 0; // column 0
        gbc.gridy = 1; // row 1
        gbc.gridwidth = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 5.0;

        container.add(m_SoftwareAFPanel, gbc);

        add(container, BorderLayout.CENTER);

        // Events
        // Autofocus offset table mouse listener
        m_AutofocusOffsetTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                m_AutofocusOffsetTable.repaint();
            }

            @Override
            public void mouseEntered(final MouseEvent e)
            {
            }

            @Override
            public void mouseExited(final MouseEvent e)
            {
            }

            @Override
            public void mousePressed(final MouseEvent e)
            {
                // If mouse is pressed, reset the acquisition flag
                m_GetPanelImageActionInvoked = false;
                m_AutofocusOffsetTable.repaint();
            }

            @Override
            public void mouseReleased(final MouseEvent e)
            {
                // If mouse is released on the acquire column and no acquisition was started, initiate acquisition
                final int i = m_AutofocusOffsetTable.getSelectedColumn();
                if ((i == DIGITIZE_BUTTON_COL_INDEX) && (m_GetPanelImageActionInvoked == false))
                {
                    m_ButtonColumn.actionPerformed(null);
                }
                m_AutofocusOffsetTable.repaint();
            }
        });

        // Listen for changes to channels
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
        // All five registrations come after every component they touch has been built, so an event
        // delivered to this panel cannot reach an unset field.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.HWAF_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.SWAF_PROPERTY, this);
    }


    // Refreshes the table when a channel is modified.
    @Override
    public void channelModified(final ChannelModifiedEvent channelModifiedEvent)
    {
        // Skipped while this panel's own setValueAt is broadcasting. Otherwise the table is
        // redrawn from the protocol and status is recomputed, since a changed channel may alter
        // which rows autofocus.
        if (m_IsListening)
        {
            m_AutofocusOffsetTableModel.channelsChange();
            _checkStatus();
        }
    }


    @Override
    public void channelsChange(final ChannelsEvent channelsEvent)
    {
        if (!m_IsListening)
        {
            return;
        }
        // Editing is stopped first so a value still open in a spinner is committed to its
        // wavelength before fireTableDataChanged rebuilds the rows, whose count may change with
        // the new channel list.
        if (m_IsListening)
        {
            // stop the table cell editing before the channels change
            if (m_AutofocusOffsetTable.getCellEditor() != null)
                m_AutofocusOffsetTable.getCellEditor().stopCellEditing();
            // now we can change the values
            m_AutofocusOffsetTableModel.channelsChange();
            _checkStatus();

        }
    }

    @Override
    public void swafChanged(final SwafEvent swafEvent)
    {
        // Toggling either kind of autofocus changes the table title, the per-row flags and the
        // reported disabled reason, all of which _checkStatus recomputes.
        _checkStatus();
    }

    @Override
    public void hwafChanged(final HwafEvent event)
    {
        _checkStatus();
    }

    /**
     * Left empty: this panel sends offset-enabled events but does not react to them.
     */
    @Override
    public void hwafOffsetEnabled(final HwafEvent event)
    {
    }

    /**
     * Copies the offset column into the caller's ChannelSetupInfo entries by position, so entry i
     * receives row i's focus offset. Entries beyond the table's row count, and rows whose offset
     * is null, are left unchanged. A null list does nothing.
     */
    public void getChannelSetupInfoList(final Vector<ChannelSetupInfo> list)
    {
        synchronized (m_AutofocusOffsetTableModel)
        {
            if (list != null)
                for (int i = 0; i < list.size(); i++)
                {
                    final ChannelSetupInfo channelSetupInfo = list.elementAt(i);
                    // update z-offsets
                    if (i < m_AutofocusOffsetTableModel.getRowCount())
                    {
                        final Object value = m_AutofocusOffsetTableModel.getValueAt(i, OFFSET_COL_INDEX);
                        if (value != null)
                            channelSetupInfo.setZOffset(((Number) value).doubleValue());
                    }
                }
        }
    }

    /**
     * Locks UI for editing.
     */
    @Override
    public void lockUI()
    {
        // Freeze the UI and notify listeners
        m_HardwareAFPanel.lockUI();
        m_SoftwareAFPanel.lockUI();
        m_GeneralAFPanel.lockUI();
        // Lock controls
        m_AutofocusOffsetTable.setEnabled(false);

        // Condition for digitizing image disabled
        HwafEvent.DisabledReason reason = HwafEvent.DisabledReason.NONE;
        // Unlike _checkStatus, which does nothing while the UI is locked, this reports
        // NO_OBJECTIVE whenever any autofocus is on without an objective, not only for
        // hardware-only autofocus.
        if ((!m_HardwareAFPanel.useHardwareAutoFocus()) && (!m_SoftwareAFPanel.useSoftwareAutoFocus()))
            reason = HwafEvent.DisabledReason.NORMAL;
        else if (m_PlateObjectiveHasBeenSelected == false)
            reason = HwafEvent.DisabledReason.NO_OBJECTIVE;

        // The flag is set before the repaint so the renderers draw lock-aware spinners as
        // disabled.
        m_IsUILocked = true;
        m_AutofocusOffsetTable.repaint();

        EventNotifier.getInstance().notifyHwafOffsetEnabled(reason);
    }

    // Client calls when a new objective is selected. See if we need to adjust the laser power and aperture range
    public void objectiveSelectionChanged(boolean adjustLaserPower)
    {
        // Aperture spinners convert between aperture units and rows using the lens NA, pixel size
        // and line-confocal row limits. These values are only refreshed in the confocal layout,
        // and only when a lens is selected and has a LensIdMap entry.
        if (APERTURE_COL_INDEX != -1)
        {
            final int selectedLensId = m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId();
            if (selectedLensId != -1)
            {
                // the map will give us the entries for the current selected objective
                final LensIdMap map = ScanManager.getSharedInstance().getLensIdMapList().get(selectedLensId);
                if (map != null)
                {
                    // here we need data from the camera and the current selected objective
                    final ICScanner scanner = ICScanner.getSharedInstance();
                    ICLen lensInfo = scanner.getICLenList().getLensById(selectedLensId);
                    m_ApertureEditor.setNA(lensInfo.getNA());
                    // The pixel size is the camera's CCD pixel width divided by the lens
                    // magnification; for example, 6.5 at 40x gives 0.1625.
                    m_ApertureEditor.setPixelSize(scanner.getCamera().getCCDPixelSizeX_um() / lensInfo.getMagnification());
                    m_ApertureEditor.setMinRows(map.getLineConfocalRowsMin());
                    m_ApertureEditor.setMaxRows(map.getLineConfocalRowsMax());

                    m_ApertureRenderer.setNA(lensInfo.getNA());
                    m_ApertureRenderer.setPixelSize(scanner.getCamera().getCCDPixelSizeX_um() / lensInfo.getMagnification());
                    m_ApertureRenderer.setMinRows(map.getLineConfocalRowsMin());
                    m_ApertureRenderer.setMaxRows(map.getLineConfocalRowsMax());
                }
            }
        }
        // With adjustLaserPower set, the current protocol's laser autofocus power is replaced by
        // the scan manager's default for the selected lens.
        if (adjustLaserPower)
        {
            AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
            if (p != null)
            {
                p.getLaserAutoFocus().setPowerLevel_frac(_defaultPowerLevel_frac());
            }
        }
    }

    // Called when the current protocol changes
    @Override
    public void protocolChange(final CurrentProtocolEvent protocolEvent)
    {
        // Get updated information from a protocol.
        updateGuiInfoFromProtocol();
        _checkStatus();
    }

    /**
     * Forgets the remembered first-channel Z, so digitize stops moving back until channel 0 is
     * acquired again, and records the camera's current Z in the meantime.
     */
    public void refreshFirstChannelZPositionInfo()
    {
        m_RememberPreviousZPosition = false;
        m_FirstChannelZPosition = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
    }

    /**
     * Single-row form of getChannelSetupInfoList. row must be a valid table row, because
     * getValueAt indexes the protocol's wavelength list. A null offset leaves channelInfo
     * unchanged.
     */
    public void retrieveChannelSetupInfoFromGUI(final ChannelSetupInfo channelInfo, final int row)
    {
        synchronized (m_AutofocusOffsetTableModel)
        {
            Object value = m_AutofocusOffsetTableModel.getValueAt(row, OFFSET_COL_INDEX);

            if (value != null)
                channelInfo.setZOffset(((Number) value).doubleValue());
        }
    }

    @Override
    public void retrieveProtocolInfoFromGui()
    {

        // The one-element array only holds the current protocol; nothing is written when there is
        // none. Only software autofocus settings are stored back here.
        final AcquisitionProtocol[] protocol = new AcquisitionProtocol[1];
        protocol[0] = ProtocolConfig.getCurrentProtocol();
        if (protocol[0] != null)
        {
            final SoftwareAutoFocus safInfo = protocol[0].getSoftwareAutofocus();
            // Now for software autofocus
            safInfo.setEnabled(m_SoftwareAFPanel.useSoftwareAutoFocus());

            safInfo.setRefocusEachTimePoint(m_GeneralAFPanel.refocusAtEachTimePoint());

            // Initial focus position and search range
            final double focusstr = m_GeneralAFPanel.getInitialFocusValue();
            // The initial focus value is turned into a Point3D. Z holds the start position and Y
            // holds the maximum search range, both in cc units.
            final Point3D result3D = ZSpinner.getZRange_cc(focusstr, ICScanner.getSharedInstance().getSlide(), protocol[0].getObjectiveLensInfo().getId(), false);
            safInfo.setInitFocus_cc(result3D.getZ());

            safInfo.setMax_search_range_cc(result3D.getY());

            if (m_SoftwareAFPanel.isAdaptive())
            {
                safInfo.setMode("Adaptive", m_SoftwareAFPanel.getAdaptiveRange());
            }
            else
            {
                safInfo.setMode("Static", m_SoftwareAFPanel.getStaticValue().toString());
            }

            // Both branches store the same well and field skip counts; only the focus channel
            // constant differs.
            if (m_SoftwareAFPanel.useFirstWavelength())
            {
                safInfo.setFocus_channel(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL);
                safInfo.setSkip_well(m_SoftwareAFPanel.getEveryNthWell().toString());
                safInfo.setSkip_field(m_SoftwareAFPanel.getEveryNthField().toString());
            }
            else
            {
                safInfo.setFocus_channel(ProtocolConfigConstants.FOCUS_EVERY_CHANNEL);
                safInfo.setSkip_well(m_SoftwareAFPanel.getEveryNthWell().toString());
                safInfo.setSkip_field(m_SoftwareAFPanel.getEveryNthField().toString());
            }

        }
    }

    @Override
    public void setVisible(final boolean visible)
    {
        super.setVisible(visible);

        if (visible)
        {

            final AcquisitionProtocol[] protocol = new AcquisitionProtocol[1];
            protocol[0] = ProtocolConfig.getCurrentProtocol();
            if (protocol[0] != null)
            {
                // The objective check compares the lens id with 0, so an id of 0 counts as no
                // objective selected.
                m_PlateObjectiveHasBeenSelected = (protocol[0].getDevice() != null) &&
                        (protocol[0].getObjectiveLensInfo().getId() > 0);
            }
        }
        else
        {
            // stop editing
            // If the currently edited cell is an offset setValueAt never gets called
            // so stop editing to protect spinner.
            final int row = m_AutofocusOffsetTable.getSelectedRow();
            final int column = m_AutofocusOffsetTable.getSelectedColumn();
            if (row != -1 && column != -1)
            {
                // getCellEditor(row, column) returns that column's editor. Stopping it makes a
                // spinner editor commit its typed text before editing ends.
                m_AutofocusOffsetTable.getCellEditor(row, column).stopCellEditing();
            }
        }
    }

    /**
     * Unlocks UI for editing.
     */
    @Override
    public void unlockUI()
    {
        // The lock flag is cleared before _checkStatus because _checkStatus does nothing while the
        // UI is locked. The table is re-enabled only after the flags and titles are fresh.
        m_IsUILocked = false;
        m_GeneralAFPanel.unlockUI();
        m_HardwareAFPanel.unlockUI();
        m_SoftwareAFPanel.unlockUI();

        _checkStatus();
        m_AutofocusOffsetTable.setEnabled(true);
        m_AutofocusOffsetTable.repaint();
    }

    /**
     * Updates GUI with information from protocol.
     */
    @Override
    public void updateGuiInfoFromProtocol()
    {
        final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
        if (protocol != null)
        {
            // Same objective rule as setVisible: a device must exist and the lens id must be above
            // 0.
            m_PlateObjectiveHasBeenSelected = (protocol.getDevice() != null) &&
                    (protocol.getObjectiveLensInfo().getId() > 0);
            m_SoftwareAFPanel.updateGuiInfoFromProtocol();
            m_GeneralAFPanel.updateGuiInfoFromProtocol();

            _checkStatus();

            // use the default laser auto-focus power if none is set
            LaserAutoFocus laserAutoFocus = protocol.getLaserAutoFocus();
            // A stored power of zero or less counts as unset and is replaced with the selected
            // lens's default. A positive value such as 0.3 is kept.
            if (laserAutoFocus != null)
            {
                if (laserAutoFocus.getPowerLevel_frac() <= 0)
                {
                    laserAutoFocus.setPowerLevel_frac(_defaultPowerLevel_frac());
                }
            }
            // Refreshes the aperture conversion data for the selected lens without resetting the
            // laser power handled just above.
            objectiveSelectionChanged(false);
        }
    }

    /**
     * Fills a scan setup from the table and the three autofocus panels. Per-channel Z offsets are
     * copied under the model's lock, following the same position rule as getChannelSetupInfoList.
     * The remaining fields are copied from panel getters.
     */
    public void updateScanSetupInfoFromGUI(final ScanSetupInfo scanSetupInfo)
    {
        synchronized (m_AutofocusOffsetTableModel)
        {
            final Vector<ChannelSetupInfo> channelSetupInfoList = scanSetupInfo.getChannelSetupInfoList();
            // Get channel data
            if (channelSetupInfoList != null)
            {
                // get the offsets
                for (int ii = 0; ii < channelSetupInfoList.size(); ii++)
                {
                    final ChannelSetupInfo channelSetupInfo = channelSetupInfoList.elementAt(ii);
                    // get the values.
                    if (ii < m_AutofocusOffsetTableModel.getRowCount())
                    {
                        final Object value = m_AutofocusOffsetTableModel.getValueAt(ii, OFFSET_COL_INDEX);
                        if (value != null)
                            channelSetupInfo.setZOffset(((Number) value).doubleValue());
                    }
                }
            }
        }
        // Laser based auto-focus.
        scanSetupInfo
                .setUseLaserAutoFocus(NonProtocolModel.getInstance().isBurstTestInProgress() ? false : m_HardwareAFPanel
                        .useHardwareAutoFocus());
        // Just above, laser autofocus is forced off while a burst test runs, whatever the hardware
        // panel shows; software autofocus and refocusing are copied unchanged.
        scanSetupInfo.setUseSoftwareAutoFocus(m_SoftwareAFPanel.useSoftwareAutoFocus());
        scanSetupInfo.setRefocusAtEachTimePoint(m_GeneralAFPanel.refocusAtEachTimePoint());

        final LaserAutoFocusSetupUtil laserAutofocusUtil = LaserAutoFocusSetupUtil.getSharedInstance();
        laserAutofocusUtil.setupParameters(null);

        laserAutofocusUtil.setPower_frac(m_HardwareAFPanel.getPowerLevel_frac());
        scanSetupInfo.setInitialFocusPosition(m_GeneralAFPanel.getInitialFocusValue());

        scanSetupInfo.setSoftwareAutoFocusModeAdaptiveSelected(m_SoftwareAFPanel.isAdaptive());

        // The adaptive range text is matched, trimmed on both sides, against the first three
        // entries of s_TrackingRangeList. Index 0 gives RANGE_LARGE, 1 gives RANGE_MEDIUM and 2
        // gives RANGE_SMALL. Text matching none keeps RANGE_LARGE.
        int adaptiveVal = ScanSetupInfo.RANGE_LARGE;
        final String adaptivval = m_SoftwareAFPanel.getAdaptiveRange();
        if (adaptivval.trim().equals(SoftwareAutofocusPanel.s_TrackingRangeList[0].trim()))
        {
            adaptiveVal = ScanSetupInfo.RANGE_LARGE;
        }
        else if (adaptivval.trim().equals(SoftwareAutofocusPanel.s_TrackingRangeList[1].trim()))
        {
            adaptiveVal = ScanSetupInfo.RANGE_MEDIUM;
        }
        else if (adaptivval.trim().equals(SoftwareAutofocusPanel.s_TrackingRangeList[2].trim()))
        {
            adaptiveVal = ScanSetupInfo.RANGE_SMALL;
        }
        scanSetupInfo.setSoftwareAutoFocusModeAdaptiveValue(adaptiveVal);

        // The static value and the field and well counts are passed on as ints through intValue,
        // which drops any fraction.
        scanSetupInfo.setSoftwareAutoFocusModeStaticValue(m_SoftwareAFPanel.getStaticValue().intValue());

        scanSetupInfo.setSoftwareAutoFocusFirstWavelengthOnly(m_SoftwareAFPanel.useFirstWavelength());

        scanSetupInfo.setAutoFocusOnNthField(m_SoftwareAFPanel.getEveryNthField().intValue());
        scanSetupInfo.setAutoFocusOnNthWell(m_SoftwareAFPanel.getEveryNthWell().intValue());
    }

    /**
     * Every row starts as FLAG_NONE_AF. Any laser autofocus, or software autofocus on every
     * channel, marks all rows FLAG_AF; software autofocus on the first wavelength marks only row
     * 0. For example, three channels with software-only first-wavelength autofocus give AF,
     * NONE_AF, NONE_AF, and with both kinds off all rows stay NONE_AF.
     */
    private void _assignChannelOperationFlagValueToButtonColumn()
    {

        synchronized (m_AutofocusOffsetTableModel)
        {
            // The row count is read once, under the model's lock, so the array length matches the
            // rows considered in this pass.
            final int channelsRowCount = m_AutofocusOffsetTableModel.getRowCount();

            m_ChannelOperationFlagList = new String[channelsRowCount];

            // Set up the flag showing which channels perform autofocus.
            for (int i = 0; i < channelsRowCount; i++)
                m_ChannelOperationFlagList[i] = FLAG_NONE_AF;

            // hardware af and software af, all channels autofocus.

            if (m_HardwareAFPanel.useHardwareAutoFocus() && m_SoftwareAFPanel.useSoftwareAutoFocus())
            {
                for (int i = 0; i < channelsRowCount; i++)
                    m_ChannelOperationFlagList[i] = FLAG_AF;
            }
            else
            // hardware af and not software af
            if (m_HardwareAFPanel.useHardwareAutoFocus() && (!m_SoftwareAFPanel.useSoftwareAutoFocus()))
            {
                // DO NOT NEED TO CHECK if m_HardwareAFPanel is enabled, because the flag list is based on it.
                for (int i = 0; i < channelsRowCount; i++)
                    m_ChannelOperationFlagList[i] = FLAG_AF;
            }
            else
            // not hardware and software AF.
            if ((!m_HardwareAFPanel.useHardwareAutoFocus()) && m_SoftwareAFPanel.useSoftwareAutoFocus())
            {
                if (m_SoftwareAFPanel.useFirstWavelength())
                {
                    for (int i = 0; i < channelsRowCount; i++)
                        if (i == 0)
                            m_ChannelOperationFlagList[i] = FLAG_AF;
                        else
                            m_ChannelOperationFlagList[i] = FLAG_NONE_AF;
                }
                else
                {
                    for (int i = 0; i < channelsRowCount; i++)
                        m_ChannelOperationFlagList[i] = FLAG_AF;
                }
            }
        }
    }

    /**
     * Updates the autofocus panels, the table title and the channel operation flags
     * according to the hardware and software autofocus selection, and notifies listeners.
     */
    private void _checkStatus()
    {
        // Nothing is refreshed before the main window is ready or while the UI is locked; lockUI
        // and unlockUI handle those transitions themselves.
        if (BoxerAppWindow.isReady() && !m_IsUILocked)
        {
            // Check hardware and software autofocus status.
            m_HardwareAFPanel.checkStatus();
            m_SoftwareAFPanel.checkStatus();
            m_GeneralAFPanel.checkStatus();

            // Condition for digitizing image disabled
            HwafEvent.DisabledReason reason = HwafEvent.DisabledReason.NONE;
            // The reason is NORMAL when both kinds of autofocus are off, and NO_OBJECTIVE only
            // when laser autofocus alone is on without an objective. In every other case it stays
            // NONE, including software autofocus without an objective.
            if ((!m_HardwareAFPanel.useHardwareAutoFocus()) && (!m_SoftwareAFPanel.useSoftwareAutoFocus()))
            {
                // Auto-focus turned off
                m_TablePanelTitledBorder.setTitle(FOCUS_TITLE);
                // updateUI follows setTitle so the titled border is laid out and painted again
                // with the new text.
                m_TablePanel.updateUI();
                reason = HwafEvent.DisabledReason.NORMAL;
            }
            else if (m_HardwareAFPanel.useHardwareAutoFocus() && (!m_SoftwareAFPanel.useSoftwareAutoFocus()))
            {
                // Auto-focus turned on
                if (m_PlateObjectiveHasBeenSelected == false)
                    reason = HwafEvent.DisabledReason.NO_OBJECTIVE;
                m_TablePanelTitledBorder.setTitle(AUTOFOCUS_TITLE);
                m_TablePanel.updateUI();
            }
            else if ((!m_HardwareAFPanel.useHardwareAutoFocus()) && m_SoftwareAFPanel.useSoftwareAutoFocus())
            {
                // Auto-focus turned on
                m_TablePanelTitledBorder.setTitle(AUTOFOCUS_TITLE);
                m_TablePanel.updateUI();
            }
            else if (m_HardwareAFPanel.useHardwareAutoFocus() && m_SoftwareAFPanel.useSoftwareAutoFocus())
            {
                // Auto-focus turned on
                m_TablePanelTitledBorder.setTitle(AUTOFOCUS_TITLE);
                m_TablePanel.updateUI();
            }

            // The flags are rebuilt on every status check so digitize and the button renderer
            // follow the current autofocus choice; the reason is then broadcast.
            _assignChannelOperationFlagValueToButtonColumn();
            EventNotifier.getInstance().notifyHwafOffsetEnabled(reason);
        }
    }

    // Return the power level percent we want to use for laser autofocus by default
    private double _defaultPowerLevel_frac()
    {
        // The default comes from the scan manager for the objective card's selected lens id, which
        // may be -1 when no lens is selected.
        if (m_ScanManager == null)
            m_ScanManager = ScanManager.getSharedInstance();

        final int selectedLensId = m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId();
        return m_ScanManager.getDefaultLaserPowerLevel_frac(selectedLensId);
    }

    // Returns the excitation filter wavelength in nm for the given name, or -1 if none matches.
    int _getExFilterWavelength(final String wavelengthName)
    {
        // A name is first matched against the excitation filter wheel. Failing that, a
        // user-defined wavelength with that name supplies its own excitation filter name for a
        // second lookup. The int cast truncates the nanometre value, so 488.9 gives 488.
        int wavelength = -1;
        if (wavelengthName != null)
        {
            // let's find a matching filter
            final ICFilterSet filterSet = ICScanner.getSharedInstance().getFilterSet();
            ICFilter filter = null;
            // let's test by ex filter
            if (filter == null)
                filter = filterSet.getExFilterWheel().getFilterByName(wavelengthName);

            if (filter == null)
            {
                // no ex filter matches, so look for a user-defined wavelength of that name
                final UserDefinedWavelength newWavelength = BoxerConfigEngine.getSharedInstance()
                        .getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthByName(wavelengthName);
                if (newWavelength != null)
                {
                    filter = filterSet.getExFilterWheel().getFilterByName(newWavelength.getExFilterName());
                }
            }
            if (filter != null)
            {
                wavelength = (int) filter.getWaveLength_nm();
            }

        }
        return wavelength;
    }

    private void _initializeTable()
    {
        // Rewrites every non-Acquire entry of m_TableColumnNames into HTML, splitting it on line
        // breaks; the model's getColumnName returns these rewritten strings. The index fields
        // still hold, because the original words remain inside the HTML.
        synchronized (m_AutofocusOffsetTable)
        {
            for (int i = 0; i < m_TableColumnNames.length; i++)
            {
                String columnHeaderString = "";

                if (!m_TableColumnNames[i].contains("Acquire"))
                {
                    final BufferedReader bufferedReader = new BufferedReader(new StringReader(m_TableColumnNames[i]));
                    final Vector<String> columnHeaderVector = new Vector<String>();

                    String lineString = null;
                    try
                    {
                        while ((lineString = bufferedReader.readLine()) != null)
                        {
                            columnHeaderVector.addElement(lineString);
                        }
                    }
                    catch (final IOException e)
                    {
                        e.printStackTrace();
                    }

                    // For example, Aperture\n(AU) is read as the lines Aperture and (AU), giving
                    // <html><body><center>Aperture<br>(AU)</center></body></html>. A single-line
                    // name gets no <br>.
                    columnHeaderString = "<html><body><center>";

                    // Following is the outcome of this code, set to ColumnHeaderString
                    // <html><body><center>String1<br>String2<br>String3...</center></body></html>
                    for (int j = 0; j < columnHeaderVector.size(); j++)
                    {
                        columnHeaderString = columnHeaderString + columnHeaderVector.elementAt(j);
                        // if not the last string in column header, then add <br>
                        if (j < (columnHeaderVector.size() - 1))
                            columnHeaderString = columnHeaderString + "<br>";
                    }
                    columnHeaderString = columnHeaderString + "</center></body></html>";
                    m_TableColumnNames[i] = columnHeaderString;
                }
            }
            // The header's preferred height is fixed at 35 pixels, keeping its current width.
            m_AutofocusOffsetTable.getTableHeader().setPreferredSize(
                    new Dimension(m_AutofocusOffsetTable.getTableHeader().getWidth(), 35));
        }
    }

    /**
     * Acquires the given channel without changing the current wavelength.
     */
    public void digitize(final int index)
    {
        digitize(index, false);
    }

    public void digitize(final int index, final boolean changeWavelength)
    {
        // The flag is set first so the mouse-release handler does not start a second acquisition
        // for the same click.
        m_GetPanelImageActionInvoked = true;
        final ChannelSetupInfo currentChannelSetupInfo = m_ParentInternalFrame.getChannelSetupInfo(index);

        final CameraRoiSettings roiSetting = m_ParentInternalFrame.getMicroscopyCardPanel().getSelectedRoiValue();

        final int roiBinning = m_ParentInternalFrame.getMicroscopyCardPanel().getSelectedBinning();
        final StringBuilder errorMsg = new StringBuilder();
        // A setup that fails only because the stage is outside the scannable area still proceeds
        // and is handled by the A01 branch. Any other failure shows its message in an error dialog
        // instead.
        if ((m_MainFrame.isSnapShotSetupOK(currentChannelSetupInfo, errorMsg)) || (errorMsg.toString().equals(BoxerAppWindow.SETUP_FAILURE_REASON_OUT_OF_AREA)))
        {
            String title = "";
            String message = "";
            // Lazily taken from the main window here, whereas _defaultPowerLevel_frac uses the
            // shared ScanManager instance.
            if (m_ScanManager == null)
            {
                // Get reference to this application's current scan manager.
                m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
            }

            // ROI and binning come from the microscopy card, and the same binning value is used
            // for both X and Y.
            m_ScanManager.getScanSetupInfo().setRoiValue(roiSetting);
            m_ScanManager.getScanSetupInfo().setBinningX(roiBinning);
            m_ScanManager.getScanSetupInfo().setBinningY(roiBinning);
            try
            {
                // The wait cursor is set inside try so the finally block restores it on every
                // path, including the early return and caught exceptions.
                m_MainFrame.setCurrentCursor(Cursors.WAIT_CURSOR);
                ChannelSetupInfo channel = currentChannelSetupInfo.clone();
                // Acquisition happens only when the flag list covers this index. Without it, the
                // first-channel Z bookkeeping below still runs.
                if ((m_ChannelOperationFlagList != null) && (m_ChannelOperationFlagList.length > index))
                {

                    final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                    // With changeWavelength set, the protocol's wavelength at this index becomes
                    // the current wavelength before acquiring, so the index must be valid in that
                    // list.
                    if (changeWavelength)
                    {
                        Wavelength newWavelength = protocol.getWavelengths().get(index);
                        NonProtocolModel.getInstance().setCurrentWavelength(newWavelength);
                    }

                    // For an out-of-area setup, the stage moves to the centre of well A01 at the
                    // slide's minimum scan Z and runs laser autofocus there. Nothing is acquired
                    // when the device has no well A01.
                    if (errorMsg.toString().equals(BoxerAppWindow.SETUP_FAILURE_REASON_OUT_OF_AREA))
                    {
                        final WellInfo centerWell = ProtocolConfig.getCurrentProtocol().getDevice().getWellMap().get("A01");
                        if (centerWell != null)
                        {
                            title = "Outside Scannable Area";
                            message = "Attempting to acquire an image at the center of well A01 with laser auto-focus.";
                            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, title, message);
                            final double unloadCenterPositionX = centerWell.getCenterPositionX_um();
                            final double unloadCenterPositionY = centerWell.getCenterPositionY_um();
                            final double unloadCenterPositionZ = ICScanner.getSharedInstance().getSlide()
                                    .getScanBoundMinZ_sc();
                            m_ScanManager.load(unloadCenterPositionX, unloadCenterPositionY, unloadCenterPositionZ);
                            m_ScanManager.performLaserAutoFocus(ProtocolConfig.getCurrentProtocol(), true);
                        }
                    }

                    else if (m_ChannelOperationFlagList[index].equals(FLAG_AF))
                    {
                        // If the current protocol is using software-AF and Laser-AF is not enabled,
                        // check that the present Z position is reasonable.
                        boolean allowSafAction = true;
                        // Software autofocus without laser autofocus first checks the present Z
                        // through SoftwareAutoFocusButton. When that check refuses, only a log
                        // line is written and no image is taken.
                        if ((protocol.getSoftwareAutofocus().isEnabled()) && !protocol.getLaserAutoFocus().isEnabled())
                        {
                            allowSafAction = SoftwareAutoFocusButton.verifySAFReasonableZ();
                        }

                        if (allowSafAction)
                            m_ScanManager.psAutoFocus(channel, 50);
                        else
                            Debug.info("Software based AF not allowed at the present Z position.");

                    }
                    else
                        m_ScanManager.psSnapShot(channel);
                }

                // After channel 0, the first-channel Z is stored without that channel's own
                // offset; for example, camera Z 1200 with offset 3 stores 1197.
                if (index == 0)
                {
                    m_RememberPreviousZPosition = true;
                    m_FirstChannelZPosition = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc() - currentChannelSetupInfo.getZOffset();
                }

                // After a snap for other than the first channel, move back to the z-position of the first channel,
                // but only in case the software AF is enabled.
                // This is skipped if the first channel has never been acquired, i.e., m_RememberPreviousZPosition is false.
                if (m_RememberPreviousZPosition && m_SoftwareAFPanel.useSoftwareAutoFocus())
                {
                    // This also runs right after channel 0 itself, because the flag has just been
                    // set. The float cast narrows the stored double.
                    ICSController.getSharedInstance().moveToZ((float) m_FirstChannelZPosition);
                }

                return;
            }
            catch (final CameraOutsideScanableAreaException e)
            {
                // ignored
            }
            catch (final Exception e)
            {
                // Any other failure is logged and passed to the scan manager's recovery, while an
                // outside-area exception above is dropped without either.
                Debug.warn(this, "Snapshot failed", e);
                // Recover from error
                m_MainFrame.getScanManager().recoverFromException(e);
            }
            finally
            {
                m_MainFrame.resetCurrentCursor();
            }
        }
        else
        {
            final String title = "Cannot get snapshot";
            final String message = errorMsg.toString();
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
        }

    }

    @Override
    public Boolean isUILocked()
    {
        return m_IsUILocked;
    }

    /**
     * Reads the per-wavelength open-aperture flag through the virtual OPEN_APERTURE_COL_INDEX
     * column of the model.
     */
    @Override
    public Boolean isOpenAperture(final int row)
    {
        return (Boolean) m_AutofocusOffsetTableModel.getValueAt(row, OPEN_APERTURE_COL_INDEX);
    }

    @Override
    public Boolean isEdgeConfocalMode(final int row)
    {
        return (Boolean) m_AutofocusOffsetTableModel.getValueAt(row, EDGE_CONFOCAL_MODE_COL_INDEX);
    }

    /**
     * Reads the filter name straight from the protocol's wavelength list rather than the model, so
     * it requires a current protocol.
     */
    @Override
    public String getExFilterName(final int row)
    {
        return ProtocolConfig.getCurrentProtocol().getWavelengths().get(row).getExFilterName();
    }

    /**
     * The model already converts the stored aperture rows into aperture units, and
     * MicroscopyCardPanel.Dbl turns that cell value into a Double.
     */
    @Override
    public Double getAperture(final int row)
    {
        return MicroscopyCardPanel.Dbl(m_AutofocusOffsetTableModel.getValueAt(row, APERTURE_COL_INDEX));
    }

    @Override
    public int getSelectedRow()
    {
        return m_AutofocusOffsetTable.getSelectedRow();
    }

    /**
     * Goes through setValueAt, so the aperture is converted back to rows and a channel-modified
     * event is sent.
     */
    @Override
    public void setAperture(final int row, final Double aperture)
    {
        m_AutofocusOffsetTableModel.setValueAt(aperture, row, APERTURE_COL_INDEX);
    }

    /* * * I N N E R * * C L A S S E S * * */

    // Set the editor contents to the text entered
    private class TextFieldCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        JTextField m_TextField = new JTextField();

        @Override
        public Object getCellEditorValue()
        {
            return m_TextField.getText();
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                final int row, final int column)
        {
            m_TextField.setText((String) value);
            return m_TextField;
        }

        /**
         * Returning false keeps JTable from ever starting an edit in the channel column.
         */
        @Override
        public boolean isCellEditable(final EventObject eo)
        {
            return false;
        }
    }

    /**
     * One spinner instance serves as the stamp for every cell in its column. Each render call sets
     * its enabled state and value, then returns the spinner itself.
     */
    private class SpinnerDoubleRenderer extends JSpinner implements TableCellRenderer
    {

        private boolean m_AllowLock = true;
        private boolean m_TextFieldIsEditable = true;

        /**
         * SpinnerDoubleRenderer constructor
         */
        public SpinnerDoubleRenderer(final double defaultValue, final double minimum, final double maximum,
                final double stepSize, final NumberFormatter formatter)
        {
            super();
            _init(defaultValue, minimum, maximum, stepSize, formatter);
        }

        public SpinnerDoubleRenderer(final double defaultValue, final double minimum, final double maximum,
                final double stepSize, final NumberFormatter formatter,
                final boolean isEditable, final boolean allowLock)
        {
            super();
            m_TextFieldIsEditable = isEditable;
            m_AllowLock = allowLock;
            _init(defaultValue, minimum, maximum, stepSize, formatter);
        }

        /**
         * Returns the component to be used as a renderer for a table cell.
         */
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column)
        {
            // disable this component while the UI is locked
            setEnabled(m_AllowLock ? !m_IsUILocked : true);

            // Protocol type 1 always disables the spinner, overriding the lock rule just applied.
            if (m_MainFrame.getCurrentProtocolType() == 1)
            {
                setEnabled(false);
            }

            // A null or blank value shows 0.0. Any other value is parsed from its string form, so
            // 0.25 shows 0.25 and a non-numeric string throws NumberFormatException.
            setValue(new Double((value == null || (value.toString().trim().equals("")) ? "0.0" : value.toString())));
            return this;
        }

        /**
         * Initialises this component
         */
        private void _init(final double defaultValue, final double minimum, double maximum, final double stepSize,
                final NumberFormatter formatter)
        {
            // Create a spinner number model
            if (maximum <= minimum)
            {
                maximum = minimum + 0.1;
            }
            // A maximum not above the minimum has already been widened by 0.1, so 5 to 5 becomes 5
            // to 5.1; here it is raised to one ulp past the default if needed. The minimum is
            // never adjusted, so a default below it makes SpinnerNumberModel throw
            // IllegalArgumentException.
            maximum = Math.max(maximum, defaultValue + Math.ulp(defaultValue));
            final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(defaultValue, minimum, maximum, stepSize);
            this.setModel(spinnerModel);
            // Set up the editor
            final JFormattedTextField field = ((JSpinner.DefaultEditor) getEditor()).getTextField();
            field.setEditable(m_TextFieldIsEditable);
            field.setFormatterFactory(new DefaultFormatterFactory(formatter, formatter, formatter));
        }

    }

    /**
     * Table cell editor backed by a number spinner.
     * Editing is stopped when the text field loses focus other than by focus traversal.
     */
    private class SpinnerDoubleEditor extends AbstractCellEditor implements TableCellEditor
    {
        private boolean m_TextFieldIsEditable = true;
        private boolean m_AllowLock = true;
        /**
         * Single spinner reused for every cell this editor opens; created by _init.
         */
        private BoxerNumberSpinner spinner;

        /**
         * SpinnerDoubleEditor constructor
         */
        public SpinnerDoubleEditor(final double defaultValue, final double minimum, final double maximum,
                final double stepSize, final NumberFormatter formatter,
                final boolean isEditable, final boolean allowLock)
        {
            super();
            m_TextFieldIsEditable = isEditable;
            m_AllowLock = allowLock;
            _init(defaultValue, minimum, maximum, stepSize, formatter);
        }

        /**
         * Returns the value contained in the editor
         */
        @Override
        public Object getCellEditorValue()
        {
            return spinner.getValue();
        }

        /**
         * Returns the component to be used as an editor for a table cell.
         */
        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value,
                final boolean isSelected, final int row, final int column)
        {
            // For EXPOSURE_COL_INDEX, we need to change the minimumValue based
            // on which Filter wavelength is associated with the current channel.
            try
            {
                // we need to move the selection event before editing to make it valid.
                table.changeSelection(row, column, false, false);
                Thread.sleep(10);// let the selection work before the editing.
            }
            catch (final InterruptedException e)
            {
                e.printStackTrace();
            }
            // The exposure lower bound depends on the excitation filter of this row's wavelength,
            // so it is reset each time an exposure cell opens.
            if (column == EXPOSURE_COL_INDEX)
            {
                final Wavelength channel = ProtocolConfig.getCurrentProtocol().getWavelengths().get(row);
                final String wavelengthName = channel.getExFilterName();
                spinner.setMinimum(m_AppInfo.getMinExposureTime_secs(wavelengthName));
            }
            // A null cell starts at the spinner's current minimum. The value is committed as text
            // through the Boxer editor rather than set on the model.
            final String rawValue = (value == null) ? ((SpinnerNumberModel) spinner.getModel()).getMinimum().toString()
                    : value.toString();
            ((BoxerSpinnerNumberEditor) spinner.getEditor()).commitValue(rawValue);
            return spinner;
        }

        /**
         * Returns whether the cell is editable
         */
        @Override
        public boolean isCellEditable(final EventObject e)
        {
            // JTable checks the model's isCellEditable before this, so an aperture cell with an
            // open aperture stays closed anyway. Here protocol type 1 refuses every edit, and
            // lock-aware editors refuse while the UI is locked.
            final boolean editable = (m_MainFrame.getCurrentProtocolType() == 1 ? false : (m_AllowLock ? !m_IsUILocked
                    : true));
            return editable;

        }

        public void setSmallIncrement(final double value)
        {
            spinner.setSmallIncrement(value);
        }

        /**
         * Stops editing. Updates the corresponding value in the table.
         */
        @Override
        public boolean stopCellEditing()
        {
            // make sure the last input is committed
            ((BoxerSpinnerNumberEditor) spinner.getEditor()).commitValue(((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().getText().trim());
            // The typed text has just been committed, so when editingStopped fires, JTable reads
            // getCellEditorValue and writes it through setValueAt using the text on screen.
            return super.stopCellEditing();
        }

        /**
         * Initializes this component
         */
        private void _init(final double defaultValue, final double minimum, double maximum, final double stepSize,
                final NumberFormatter formatter)
        {
            // Create a spinner number model
            if (maximum <= minimum)
            {
                maximum = minimum + 0.1;
            }
            // Unlike the renderer, the maximum is raised only to the default itself, with no extra
            // ulp; for example, default 0.5 with range 0.01 to 0.3 gives a maximum of 0.5.
            maximum = Math.max(maximum, defaultValue);
            spinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(defaultValue, minimum, maximum, stepSize));
            // Limits are enforced on the Boxer spinner so values stay between the model's minimum
            // and maximum.
            spinner.enforceLimits(true);// make sure the limits are enforced.
            ((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().setEditable(m_TextFieldIsEditable);
            spinner.setNumberFormatter(new DefaultFormatterFactory(formatter, formatter, formatter));
            // Every spinner change is written to the model at once, before editing stops, for the
            // exposure, power and offset columns. The aperture column uses its own editor and is
            // not handled here.
            spinner.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(final ChangeEvent e)
                {
                    // Here col holds the editing row and row holds the editing column, so row is
                    // compared with column indices and col selects the wavelength. Both are -1
                    // when no cell is being edited.
                    final int col = m_AutofocusOffsetTable.getEditingRow();
                    final int row = m_AutofocusOffsetTable.getEditingColumn();
                    if (col != -1 && row != -1)
                    {
                        final JSpinner s = (JSpinner) (e.getSource());
                        final Object value = s.getValue();
                        if (row == EXPOSURE_COL_INDEX)
                        {
                            // Exposure goes through the wavelength's validateExposure. When the
                            // result differs, the spinner is set to it, which fires this listener
                            // once more with the adjusted value.
                            final Wavelength channel = ProtocolConfig.getCurrentProtocol().getWavelengths().get(col);
                            final Double adjustedExposure = channel.validateExposure(MicroscopyCardPanel.Dbl(value));
                            if (adjustedExposure != MicroscopyCardPanel.Dbl(value))
                                s.setValue((Object) adjustedExposure);// this will call state changed second time and this is
                            // acceptable
                            m_AutofocusOffsetTableModel.setValueAt(adjustedExposure, col, EXPOSURE_COL_INDEX);

                        }
                        else if (row == LASER_POWER_COL_INDEX)
                        {
                            m_AutofocusOffsetTableModel.setValueAt(value, col, LASER_POWER_COL_INDEX);
                        }
                        else if (row == OFFSET_COL_INDEX)
                        {
                            m_AutofocusOffsetTableModel.setValueAt(value, col, OFFSET_COL_INDEX);
                        }

                    }

                }
            });
            ((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().addFocusListener(new FocusListener()
            {

                @Override
                public void focusGained(final FocusEvent e)
                {
                }

                @Override
                public void focusLost(final FocusEvent e)
                {
                    // stop editing as soon as we lose focus, unless focus moves by traversal
                    if (!e.getCause().equals(FocusEvent.Cause.TRAVERSAL)
                            && !e.getCause().equals(FocusEvent.Cause.TRAVERSAL_UP)
                            && !e.getCause().equals(FocusEvent.Cause.TRAVERSAL_DOWN)
                            && !e.getCause().equals(FocusEvent.Cause.TRAVERSAL_FORWARD)
                            && !e.getCause().equals(FocusEvent.Cause.TRAVERSAL_BACKWARD))
                    {
                        // Any focus loss whose cause is not one of the five traversal kinds ends
                        // the edit, including mouse clicks and window activation. FocusEvent.Cause
                        // requires Java 9 or later.
                        stopCellEditing();
                        Debug.info(this, "m_FormattedField.focusLost() - stopCellEditing");
                    }
                }

            });

        }
    }

    // This is how we digitize and get results into JTable
    private class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
    {
        /**
         * Serves as both renderer and editor of the Acquire column. As renderer it shows the
         * camera icon or the AF label per row; as editor, its button starts digitize for the
         * selected row.
         */
        JTable table;
        JButton renderButton;
        JButton editButton;
        JButton renderIconButton;
        JButton renderLabelButton;
        String text = "";

        /**
         * Constructor
         */
        public ButtonColumn(final JTable table, final int column)
        {
            super();

            this.table = table;
            final Insets insets = new Insets(0, 0, 0, 0);
            final Font font = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD);

            // Renderer and editor buttons will initially look exactly the same

            // Default render button
            renderButton = new JButton();
            renderButton.setText(null);
            renderButton.setIcon(m_CameraIcon);
            renderButton.setMargin(insets);
            renderButton.setFont(font);
            renderButton.setForeground(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));

            // Render button showing the camera icon
            renderIconButton = new JButton();
            renderIconButton.setText(null);
            renderIconButton.setIcon(m_CameraIcon);
            renderIconButton.setMargin(insets);

            // Render button for showing AF
            renderLabelButton = new JButton();
            renderLabelButton.setText(AUTOFOCUS_BUTTON_LABEL);
            renderLabelButton.setIcon(null);
            renderLabelButton.setMargin(insets);
            renderLabelButton.setFont(font);
            renderLabelButton.setForeground(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));

            // When editing (in other words, when the button is clicked)
            editButton = new JButton();
            editButton.setText(null);
            editButton.setIcon(m_CameraIcon);
            editButton.setMargin(insets);
            editButton.setFont(font);
            editButton.setForeground(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));
            // When the user clicks the snap button, this
            // will call the actionPerformed() method
            editButton.setFocusPainted(false);
            editButton.addActionListener(this);

            final TableColumnModel columnModel = table.getColumnModel();

            columnModel.getColumn(column).setCellRenderer(this);
            columnModel.getColumn(column).setCellEditor(this);

            // Preferred, minimum and maximum widths are all 48 pixels, which pins the column
            // width.
            final int buttonWidth = 48;
            columnModel.getColumn(column).setPreferredWidth(buttonWidth);
            columnModel.getColumn(column).setMinWidth(buttonWidth);
            columnModel.getColumn(column).setMaxWidth(buttonWidth);
        }

        /**
         * Responds to button click.
         */
        @Override
        public void actionPerformed(final ActionEvent ae)
        {
            // fireEditingStopped ends the button's edit before acquiring. The row comes from the
            // table selection, so the event argument is unused and null is accepted.
            m_GetPanelImageActionInvoked = true;
            fireEditingStopped();

            // Get current row in table and acquire digitized panel image
            final int row = table.getSelectedRow();
            digitize(row, true);
        }

        @Override
        public Object getCellEditorValue()
        {
            return text;
        }

        /**
         * Returns button component to be used as an editor for a table cell.
         */
        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                final int row,
                final int column)
        {
            return editButton;
        }

        /**
         * Returns button component to be used as a renderer for a table cell
         */
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected,
                final boolean hasFocus, final int row, final int column)
        {

            // Mirrors the flag rules. Any laser autofocus, or software autofocus on every channel,
            // shows AF; first-wavelength software autofocus shows AF on row 0 only; no autofocus
            // shows the camera icon. renderButton is simply reassigned to one of the two shared
            // buttons.
            if (m_HardwareAFPanel.useHardwareAutoFocus() && m_SoftwareAFPanel.useSoftwareAutoFocus())
            {
                renderButton = renderLabelButton;
            }
            else
            // hardware af and not software af
            if (m_HardwareAFPanel.useHardwareAutoFocus() && (!m_SoftwareAFPanel.useSoftwareAutoFocus()))
            {
                // DO NOT NEED TO CHECK if m_HardwareAFPanel is enabled, because the flag list is based on it.
                renderButton = renderLabelButton;
            }
            else
            // not hardware and software AF.
            if (!m_HardwareAFPanel.useHardwareAutoFocus() && m_SoftwareAFPanel.useSoftwareAutoFocus())
            {
                if (m_SoftwareAFPanel.useFirstWavelength())
                {
                    if (row != 0)
                        renderButton = renderIconButton;// keep the icon for the other channels
                    else
                        renderButton = renderLabelButton;
                }
                else
                {
                    renderButton = renderLabelButton;
                }
            }
            else if (!m_HardwareAFPanel.useHardwareAutoFocus() && !m_SoftwareAFPanel.useSoftwareAutoFocus())
            {
                // Always keep the icon for snapshot channel.
                renderButton = renderIconButton;
            }

            return renderButton;
        }
    }

    /**
     * Holds no data of its own: rows are the current protocol's wavelengths, and every read and
     * write goes to those Wavelength objects. Edits made elsewhere appear once
     * fireTableDataChanged runs.
     */
    class AutofocusOffsetTableModel extends AbstractTableModel
    {
        public AutofocusOffsetTableModel()
        {
        }

        /**
         * Re-fires the TableDataChanged method to notify listeners that the channels have changed.
         */
        public void channelsChange()
        {
            fireTableDataChanged();

        }

        @Override
        public int getColumnCount()
        {
            return m_TableColumnNames.length;
        }

        @Override
        public String getColumnName(final int column)
        {
            return m_TableColumnNames[column];
        }

        @Override
        public int getRowCount()
        {
            // One row per wavelength of the current protocol
            final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

            // With no current protocol, or no wavelength list, the table shows zero rows.
            if (protocol == null)
            {
                return 0;
            }
            else
            {
                final ArrayList<Wavelength> list = protocol.getWavelengths();
                int count = 0;

                if (list != null)
                {
                    count = list.size();
                }
                return count;
            }
        }

        // Get values for the specified field
        @Override
        public Object getValueAt(final int row, final int col)
        {
            Object objToReturn = null;

            // Requires a current protocol and a valid row. A column matching no index, such as
            // Acquire, returns null.
            final Wavelength wavelength = ProtocolConfig.getCurrentProtocol().getWavelengths().get(row);
            if (col == CHANNEL_COL_INDEX)
            {
                objToReturn = wavelength.getLabel_Em();
            }
            else if (col == EXPOSURE_COL_INDEX)
            {
                objToReturn = wavelength.getExposure_sec();
            }
            else if (col == LASER_POWER_COL_INDEX)
            {
                objToReturn = wavelength.getLaser_power_pct();
            }
            else if (col == APERTURE_COL_INDEX)
            {
                // The aperture is stored as a row count and converted for display using the
                // excitation filter and the selected lens; a negative result is only logged.
                final int selectedLensId = m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId();
                final int rows = wavelength.getAperture_rows();
                objToReturn = ApertureSpinner.rowsToAperture(wavelength.getExFilterName(), selectedLensId, rows);
                if ((Double) objToReturn < 0)
                    Debug.info("bad");
            }
            else if (col == OPEN_APERTURE_COL_INDEX)
            {
                objToReturn = wavelength.getOpenAperture();
            }
            else if (col == EDGE_CONFOCAL_MODE_COL_INDEX)
            {
                objToReturn = wavelength.getEdgeConfocalMode();
            }
            else if (col == OFFSET_COL_INDEX)
            {
                objToReturn = wavelength.getFocusOffset_um();
            }

            return objToReturn;
        }

        // Aperture cells are not editable while the aperture is open
        @Override
        public boolean isCellEditable(final int row, final int col)
        {
            // Every column other than aperture reports editable; the channel editor and the
            // spinner editors then apply their own limits.
            boolean enabled = true;
            if (col == APERTURE_COL_INDEX)
            {
                final Wavelength wavelength = ProtocolConfig.getCurrentProtocol().getWavelengths().get(row);
                enabled = !wavelength.getOpenAperture();
            }

            return enabled;
        }

        /**
         * Intentionally does nothing: row order follows the protocol's wavelength list.
         */
        public void moveRow(final int row1, final int row2, final int row3)
        {
            // rows are not moved
        }

        // Sets the value for an item when the user ends editing
        @Override
        public void setValueAt(final Object aValue, final int row, final int col)
        {

            final Object val = aValue;
            final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
            // Nothing is written or announced when the new value is the same object as the current
            // one or equal to it, for example Double 0.5 over 0.5. A null current value always
            // counts as changed.
            if (getValueAt(row, col) != val && (getValueAt(row, col) == null || !getValueAt(row, col).equals(val)))
            {
                // row is associated with position
                // Obtain wavelength at specified location
                final Wavelength wavelength = protocol.getWavelengths().get(row);
                if (col == CHANNEL_COL_INDEX)
                {
                    // the channel label is not changed here
                }
                else if (col == EXPOSURE_COL_INDEX)
                {
                    wavelength.setExposure_sec(((Number) val).doubleValue());
                }
                else if (col == LASER_POWER_COL_INDEX)
                {
                    // Laser power is stored as an int percent, so 50.9 becomes 50.
                    wavelength.setLaser_power_pct(((Number) val).intValue());
                }
                else if (col == APERTURE_COL_INDEX)
                {
                    // Conversion needs an excitation wavelength above 0 and a selected lens;
                    // without either, the rows fall back to the configured open-aperture row
                    // count. When a conversion yields exactly that count, the stored rows are left
                    // unchanged.
                    if (wavelength.getExFilterWavelength_nm() > 0)
                    {
                        final int selectedLensId = m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId();
                        if (selectedLensId != -1)
                        {
                            // we need to know the lens and filter to convert to row value
                            final int rows = ApertureSpinner.apertureToRows(wavelength.getOpenAperture(),
                                    wavelength.getExFilterName(), MicroscopyCardPanel.Dbl(val));
                            if (rows != BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo()
                                    .getOpenApertureNumRows())
                                wavelength.setAperture_rows(rows);
                        }
                        else
                            wavelength.setAperture_rows(BoxerConfigEngine.getSharedInstance()
                                    .getBoxerApplicationConfigInfo().getOpenApertureNumRows());
                    }
                    else
                        wavelength.setAperture_rows(BoxerConfigEngine.getSharedInstance()
                                .getBoxerApplicationConfigInfo().getOpenApertureNumRows());
                }
                else if (col == OFFSET_COL_INDEX)
                {
                    wavelength.setFocusOffset_um(((Number) val).doubleValue());
                }

                fireTableCellUpdated(row, col);
                // need to update aperture cell editing availability when editing open aperture
                if (col == OPEN_APERTURE_COL_INDEX)
                {
                    fireTableCellUpdated(row, APERTURE_COL_INDEX);
                }
                // m_IsListening is cleared only while the notification runs and is restored in
                // finally. This panel's channel listeners therefore ignore its own event, and
                // listening resumes even if notify throws.
                m_IsListening = false;
                try
                {
                    EventNotifier.getInstance().notifyChannelModified(protocol, wavelength);
                }
                finally
                {
                    m_IsListening = true;
                }
            }

        }
    }
}
