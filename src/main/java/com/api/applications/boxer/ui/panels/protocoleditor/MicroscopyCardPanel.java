package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.SegmentationParameters;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.data.protocoldesign.ZDimensionParameters;
import com.api.applications.boxer.events.CameraRoiEvent;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.Link3DEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PolychroicEvent;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.Link3DListener;
import com.api.applications.boxer.listeners.PolychroicListener;
import com.api.applications.boxer.ui.actions.AddChannelAction;
import com.api.applications.boxer.ui.actions.RemoveChannelAction;
import com.api.applications.boxer.ui.actions.SnapshotChannelAction;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinnerEditor;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinnerRenderer;
import com.api.applications.boxer.ui.components.userdefined.BinningComboBox;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTip;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipRoundedStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipTimingUtil;
import com.api.applications.boxer.ui.components.userdefined.BoxerTableCellBalloonTip;
import com.api.applications.boxer.ui.components.userdefined.CameraRoiComboBox;
import com.api.applications.boxer.ui.components.userdefined.EmFilterComboBoxModel;
import com.api.applications.boxer.ui.components.userdefined.ExFilterComboBoxModel;
import com.api.applications.boxer.ui.components.userdefined.IApertureSpinnerTableSupport;
import com.api.applications.boxer.ui.components.userdefined.IChannelSnapshotIndex;
import com.api.applications.boxer.ui.components.userdefined.ImageTypeComboBoxModel;
import com.api.applications.boxer.ui.components.userdefined.PolychroicComboBox;
import com.api.applications.boxer.ui.components.userdefined.TargetTypeComboBoxModel;
import com.api.applications.boxer.ui.components.userdefined.UserDefinedWavelengthMenu;
import com.api.applications.boxer.ui.components.userdefined.UserDefinedWavelengthMenuItemMgr;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.lookandfeel.IUILinkButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.applications.boxer.ui.panels.ImgParamsEditorPanel;
import com.api.applications.boxer.ui.panels.utils.ProtocolFormatters;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.utils.ICSCommonUtil;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxTableCellEditor;
import com.api.ui.components.ComboBoxTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;


/**
 * Microscopy UI panel
 */
public class MicroscopyCardPanel extends ProtocolEditorWizardCard implements IApertureSpinnerTableSupport , TableModelListener,  ChannelsListener, CameraRoiListener, CurrentProtocolListener, ChannelModifiedListener, PolychroicListener, Link3DListener
{
    /**
     * Column positions resolved by the constructor's name scan; -1 means the chosen column set has
     * no such column, and many methods test for -1 before using an optional column. Being static,
     * each constructed panel writes its indices over the shared values.
     */
    private static int LABEL_COL_INDEX = -1;
    private static int EXCITATION_COL_INDEX = -1;
	private static int EMISSION_COL_INDEX = -1;
	private static int TARGET_COL_INDEX = -1;
	private static int IMAGE_TYPE_COL_INDEX = -1;
	private static int OPEN_APERTURE_COL_INDEX = -1;
	private static int EDGE_CONFOCAL_MODE_COL_INDEX = -1;
	private static int EXPOSURE_COL_INDEX = -1;
	private static int LASER_POWER_COL_INDEX = -1;
	private static int APERTURE_COL_INDEX = -1;
	
	/**
	 * Pseudo-indices, not table columns: _getZValue and _setZValue compare against them only to
	 * choose one field of the ZInfoTableObject held in the Parameters column, so each needs a
	 * distinct value and none has to be a valid column position.
	 */
	private static int Z_SLICES_COL_INDEX = -1;
	private static int Z_STEP_COL_INDEX = -2;
	private static int Z_START_COL_INDEX = -3;
	private static int Z_SECTION_COL_INDEX = -4;
	private static int FRAME_AVG_COL_INDEX = -5;
	private static int DOF_FACTOR_COL_INDEX = -6;
	/**
	 * Real position of the Parameters column; its cells hold a ZInfoTableObject that the model
	 * builds fresh on every read.
	 */
	private static int Z_INFO_COL_INDEX = -1;
	
	/**
	 * The Acquire and FFC Status columns are taken over by CameraButtonColumn and
	 * FlatFieldCorrectionButtonColumn, which fix their widths and blank their headers.
	 */
	private static int DIGITIZE_BUTTON_COL_INDEX = -1;
    private static int FFC_STATUS_COL_INDEX = -1;
    
    /**
     * Row height in pixels applied to every row of the channel table.
     */
    private static final int TABLE_CELL_HEIGHT = 22;
	
    private final BoxerApplicationConfigInfo         m_AppInfo;
    private final ImageIcon                         m_CameraIcon;

    private final JSpinner                          m_NumberOfChannelSpinner;
    private final JButton                           m_WavelengthDefinitionButton;
    private final BinningComboBox                   m_BinningComboBox;
	/**
	 * Created only when the instrument has a polychroic changer; every reader checks it for null
	 * first.
	 */
	private       PolychroicComboBox                m_PolychroicComboBox                  = null;
    
    private final JCheckBox                         m_SaveFlatFieldCorrectionCheckBox;

	private final JCheckBox m_Link3DParametersCheckBox;
    
    private final JCheckBox m_ApplyFlatFieldCorrectionCheckBox;

    /**
     * The channel table; its rows are the current protocol's wavelengths in list order, so a row
     * index doubles as a wavelength index throughout this class.
     */
    final JTable                           m_MicroscopyTable;
    /**
     * Model with no storage of its own; it reads and writes the current protocol directly.
     */
    final MicroscopyTableModel             m_MicroscopyTableModel;
    
    // Caution: the column indices are looked up by these names in the constructor.
    private       String[]                          m_TableColumnNames;

    /**
     * The exposure renderer and editor are always built, because every column set contains
     * Exposure; the power and aperture ones stay null without a Power column.
     */
    private final SpinnerDoubleRenderer            m_ExposureRenderer;
    private       SpinnerDoubleRenderer            m_LaserPowerRenderer                  = null;
    private       ApertureSpinnerRenderer          m_ApertureRenderer                    = null;

    private final SpinnerDoubleEditor              m_ExposureEditor;
    private       SpinnerDoubleEditor              m_LaserPowerEditor                    = null;
    private       ApertureSpinnerEditor            m_ApertureEditor                      = null;

    /**
     * Excitation and emission filter names read from the scanner once at construction;
     * validationStep checks unnamed channels against them.
     */
    private ArrayList<String>                      m_EmList                              = null;
    private ArrayList<String>                      m_ExList                              = null;
    
    /**
     * Fifteen slots, matching the channel spinner's maximum, each preset to the 2D image type
     * name.
     */
    private String[]                               m_PreviousImageTypeList                = null;
    
    /**
     * Set by lockUI and cleared by unlockUI; editors, renderers and isCellEditable consult it to
     * refuse or gray out edits while a protocol runs.
     */
    boolean                                        m_IsUILocked                          = false;

    /**
     * Balloon attached to a table cell, shown for three seconds by tableChanged when the filters
     * of the cell counting channel change.
     */
    BoxerTableCellBalloonTip       m_CellCountingTip;
    BoxerBalloonTipStyle           m_CellCountingTipStyle;

    private final ComboBoxTableCellEditor          m_ImageTypeCellEditor;
    private final ComboBoxTableCellEditor          m_ExFilterTypeCellEditor;
    private final ComboBoxTableCellEditor          m_EmFilterTypeCellEditor;
    
    private final ComboBoxTableCellRenderer        m_ExFilterTypeCellRenderer;
    private final ComboBoxTableCellRenderer        m_EmFilterTypeCellRenderer;
    private final ComboBoxTableCellRenderer        m_ImageTypeCellRenderer;
    
	private FlatFieldCorrectionButtonColumn        m_FlatFieldCorrectionButtonColumn = null;
	/**
	 * When false, the event handlers at the end of the class ignore incoming events. Code that
	 * sends channel events itself clears it around the send, so the panel does not react to its
	 * own notification, and restores it in a finally block.
	 */
	private boolean m_IsListening = true;
	/**
	 * When false, setValueAt updates the Wavelength without sending a channel-modified event.
	 * Callers writing several Z fields clear it for all but the last write, so listeners get one
	 * event per row carrying the final values.
	 */
	private boolean m_IsNotifying = true;

	private ZRenderer				m_ZRenderer;
    private ZEditor                                m_ZEditor;
    
    private MicroscopyTablePopupMenu               m_PopupMenu                    = null;
    
    /**
     * Kept so channelsChange can detach it while setting the spinner to the protocol's channel
     * count; otherwise that set would run _setRowCount.
     */
    private ChangeListener                         m_NumberOfChannelChangeListener;
    
    private CameraRoiComboBox                         m_RoiComboBox;
	/**
	 * Re-entry guard for updateLink3DParameters: it is cleared while that method writes Z values,
	 * because each write reaches tableChanged, which calls updateLink3DParameters again when
	 * linking is on.
	 */
	public boolean m_IsUpdatingZDimensionParameters = true;

	
	private ComboBoxTableCellEditor m_TargetTypeCellEditor;
	private ComboBoxTableCellRenderer  m_TargetTypeCellRenderer;
    
    /**
     * Convert a number to a Double but leave null unchanged.
     * @param obj	The number to be converted.
     */
    public static Double Dbl(Object obj)
    {
    	// Returns null for null through the cast of a null reference; any other Number is widened,
    	// so Dbl(3) gives 3.0.
    	if (obj == null)
    		return (Double)obj;
    	assert(obj instanceof Number);
    	return new Double(((Number)obj).doubleValue());
    }
    
    /**
     * Convert a number to an Integer.
     * @param obj	The number to be converted.
     */
    public static Integer Int(Object obj)
    {
    	// No null case here, unlike Dbl; the value is truncated toward zero, so Int(2.9) gives 2
    	// and Int(-2.9) gives -2.
    	assert(obj instanceof Number);
    	return new Integer(((Number)obj).intValue());
    }
    
    /**
     * @param    mainFrame     a reference to the main frame of the application
     * @param    parentFrame   a reference to the parent wizard UI of this panel
     * @param    name          the name of this card
     */
    public MicroscopyCardPanel(BoxerAppWindow mainFrame, IProtocolEditorWizardUI parentFrame, String name)
    {
        super(mainFrame, parentFrame, name);

        // Supplies the exposure limits used below and by the exposure editor.
        m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();

        m_Description = "Set exposure time and options for each channel.";
        
        // Picks the column set: confocal instruments with the edge confocal license get 13
        // columns, other confocal instruments 12 (no Edge Conf.), and all others 9, without Open
        // Aper., Edge Conf., Power and Aperture.
        if(BaseApplication.getInstance().isConfocal()) {
        	if(ScanManager.getSharedInstance().isEdgeConfocalLicensed())
            {
	            m_TableColumnNames = new String[] {"Name", "Excitation", "Emission", "Target", "Open Aper.", "Edge Conf.", "Exposure", "Power", "Aperture\n(AU)", "Image", "Parameters", "Acquire", "FFC Status"};
            }
            else
            {
	            m_TableColumnNames = new String[] {"Name", "Excitation", "Emission", "Target", "Open Aper.", "Exposure", "Power", "Aperture\n(AU)", "Image", "Parameters", "Acquire", "FFC Status"};
            }
        } else {
        	m_TableColumnNames = new String[] {"Name", "Excitation", "Emission", "Target", "Exposure", "Image", "Parameters", "Acquire", "FFC Status"};
        }
        
        // Resolves each static index by exact name match. This must run before _initializeTable
        // rewrites the names as HTML, or nothing would match. A name absent from the chosen array
        // leaves its index unchanged; in the 9-column set, for example, Exposure lands at 4, Image
        // at 5 and Parameters at 6.
        for (int i = 0; i < m_TableColumnNames.length; i++)
        {
        	if (m_TableColumnNames[i].equals("Name"))
        		LABEL_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Excitation"))
        		EXCITATION_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Emission"))
        		EMISSION_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Target"))
        		TARGET_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Image"))
        		IMAGE_TYPE_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Open Aper."))
        		OPEN_APERTURE_COL_INDEX = i;
 	        if (m_TableColumnNames[i].equals("Edge Conf."))
        		EDGE_CONFOCAL_MODE_COL_INDEX = i; //boolean checkbox to allow user to disable Edge confocal mode

        	if (m_TableColumnNames[i].equals("Exposure"))
        		EXPOSURE_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Power"))
        		LASER_POWER_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Aperture\n(AU)"))
        		APERTURE_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Parameters"))
        		Z_INFO_COL_INDEX = i;
        	if (m_TableColumnNames[i].equals("Acquire"))
        		DIGITIZE_BUTTON_COL_INDEX = i;
 	        if (m_TableColumnNames[i].equals("FFC Status"))
        		FFC_STATUS_COL_INDEX = i;
        }
        
        m_EmList = ICScanner.getSharedInstance().getEmFilterNameList();
        m_ExList = ICScanner.getSharedInstance().getExFilterNameList();
        // One entry per possible channel; 15 is also the channel spinner's upper bound.
        m_PreviousImageTypeList = new String[15];
        
        for(int i = 0; i < m_PreviousImageTypeList.length; i++){
        	m_PreviousImageTypeList[i] = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D);
        }
        
        updateTitleAndDescription();
        
        ICCamera camera = ICScanner.getSharedInstance().getCamera();
        
        m_CameraIcon = SimpleImageIcon.loadImageIcon("/images/digitize16.png");

        // The channel count runs 0 to 15 in steps of 1; the text field is read-only, so the count
        // changes only through the arrows or setValue.
        SpinnerNumberModel s = new SpinnerNumberModel(0, 0, 15, 1);
        
        m_NumberOfChannelSpinner = new JSpinner(s);
        ((JSpinner.DefaultEditor)m_NumberOfChannelSpinner.getEditor()).getTextField().setEditable(false);    
        // Each spinner change grows or shrinks the protocol's channel list to the new count
        // through _setRowCount.
        m_NumberOfChannelSpinner.addChangeListener(m_NumberOfChannelChangeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                _setRowCount(Int(m_NumberOfChannelSpinner.getValue()));
            }
        });

        m_WavelengthDefinitionButton = new JButton(SimpleImageIcon.loadImageIcon("/images/wavelength20.png"));
        m_WavelengthDefinitionButton.setToolTipText("Manage defined channels.");
        m_WavelengthDefinitionButton.setMargin(new Insets(0, 6, 0, 6));
        // Identical minimum, preferred and maximum sizes pin the button at 50 pixels wide and the
        // default widget height, so layouts cannot stretch it.
        Dimension dimButton = new Dimension(50, UIUtility.getDefaultWidgetHeight());
        m_WavelengthDefinitionButton.setSize(dimButton);
        m_WavelengthDefinitionButton.setPreferredSize(dimButton);
        m_WavelengthDefinitionButton.setMinimumSize(dimButton);
        m_WavelengthDefinitionButton.setMaximumSize(dimButton);  
        m_WavelengthDefinitionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_MainFrame.displayUserDefinedWavelengthManagerUI();
            }
        });

       // Same pinning for the channel spinner, at 40 pixels wide.
       Dimension spinnerDim = new Dimension(40, UIUtility.getDefaultWidgetHeight());
       m_NumberOfChannelSpinner.setMaximumSize(spinnerDim);
       m_NumberOfChannelSpinner.setMinimumSize(spinnerDim);
       m_NumberOfChannelSpinner.setPreferredSize(spinnerDim);
       m_NumberOfChannelSpinner.setToolTipText("The number of channels to be acquired at each location of the scan.");
        
       // Image size combo, pinned at 110 pixels and starting on its first entry.
       Dimension roiDim = new Dimension(110, UIUtility.getDefaultWidgetHeight());
       m_RoiComboBox = new CameraRoiComboBox();
       m_RoiComboBox.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
       m_RoiComboBox.setMaximumSize(roiDim);
       m_RoiComboBox.setMinimumSize(roiDim);
       m_RoiComboBox.setPreferredSize(roiDim);
       m_RoiComboBox.setSelectedIndex(0);
       
        camera.getMaxBinningX();
        camera.getMaxBinningY();
        
        // Binning combo pinned at 70 pixels; updateScanSetupInfoFromGUI parses its selected string
        // into X and Y binning.
        Dimension binDim = new Dimension(70, UIUtility.getDefaultWidgetHeight()); 
        
        m_BinningComboBox = new BinningComboBox();
        m_BinningComboBox.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
        m_BinningComboBox.setMaximumSize(binDim);
        m_BinningComboBox.setMinimumSize(binDim);
        m_BinningComboBox.setPreferredSize(binDim);
        m_BinningComboBox.setSelectedIndex(0);
        
        // Only instruments with a polychroic changer get this combo; it then also appears in the
        // options row.
        if(BaseApplication.getInstance().hasPolychroicChanger()) {
			Dimension polychroicCBDim = new Dimension(100, UIUtility.getDefaultWidgetHeight());
			
			m_PolychroicComboBox = new PolychroicComboBox();
			m_PolychroicComboBox.setMaximumSize(polychroicCBDim);
			m_PolychroicComboBox.setMinimumSize(polychroicCBDim);
			m_PolychroicComboBox.setPreferredSize(polychroicCBDim);
		}

        m_SaveFlatFieldCorrectionCheckBox = new JCheckBox("Save Flat-field Correction");
        m_SaveFlatFieldCorrectionCheckBox.setToolTipText("Save a copy of the flat-field correction images to the output folder everytime the prototocol is run.");
        m_SaveFlatFieldCorrectionCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            	// Turning the option on re-checks the FFC files; the repaint runs either way
            	// because the FFC Status renderer shows icons only while one of the two FFC boxes
            	// is selected.
            	if (m_SaveFlatFieldCorrectionCheckBox.isSelected())
            	{
            		// Check the state of all FFC files
            		m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
            	}
            	m_MicroscopyTable.repaint();
            }
        });

        m_ApplyFlatFieldCorrectionCheckBox = new JCheckBox("Apply Flat-field Correction");
        m_ApplyFlatFieldCorrectionCheckBox.setToolTipText("Apply the flat-field correction while running the protocol. The resulting TIFF images will be corrected.");
        // Same handling as the save box, since the FFC Status column depends on either box.
        m_ApplyFlatFieldCorrectionCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            	if (m_ApplyFlatFieldCorrectionCheckBox.isSelected())
            	{
            		// Check the state of all FFC files
            		m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
            	}
            	m_MicroscopyTable.repaint();
            }
        });
		
		m_Link3DParametersCheckBox = new JCheckBox("Link 3D Parameters");
		m_Link3DParametersCheckBox.setToolTipText("<HTML>When selected, use the same 3D scan parameters for all appropriate channels.");
		m_Link3DParametersCheckBox.setSelected(true);
		m_Link3DParametersCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Stores the flag in the protocol's Z parameters, commits any open cell edit so
				// its value reaches the protocol first, copies the FFC flags to the protocol, and,
				// when linking was switched on, pushes the shared Z parameters to every 3D row.
				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
				protocol.getPlateMap().getZdimensionsParameters().setLinked(m_Link3DParametersCheckBox.isSelected());
				
				// Update the environment
				int row = m_MicroscopyTable.getSelectedRow();
				int col = m_MicroscopyTable.getSelectedColumn();
				// getCellEditor(row, col) returns the editor assigned to that cell whether or not
				// it is active; stopping it commits typed text before the protocol is read.
				if (row != -1 && col >= 0){
					m_MicroscopyTable.getCellEditor(row, col).stopCellEditing();
				}

				retrieveProtocolInfoFromGui();
				
				if (m_Link3DParametersCheckBox.isSelected())
				{
					// linked -- update parameters
					updateLink3DParameters(protocol);
				}
			}
		});

	    m_MicroscopyTableModel = new MicroscopyTableModel();
        m_MicroscopyTable = new JTable(m_MicroscopyTableModel);

        // set the row height
        m_MicroscopyTable.setRowHeight(TABLE_CELL_HEIGHT);
        
        // set the selection mode: do not allow multiple selections
        m_MicroscopyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Set flag to allow dragging and dropping rows
        m_MicroscopyTable.getTableHeader().setReorderingAllowed(false);
        // Rows can be dragged within the table; INSERT_ROWS lets a drop land between rows, and
        // TableRowTransferHandler turns the drop into a reorder of the protocol's wavelength list.
        m_MicroscopyTable.setDragEnabled(true);
        m_MicroscopyTable.setDropMode(DropMode.INSERT_ROWS);
        m_MicroscopyTable.setTransferHandler(new TableRowTransferHandler(m_MicroscopyTable));
        
        // Rewrites the stored column names as centered HTML and sets the header height.
        _initializeTable();
        
        // Unregister table from the tool tip manager to get custom tooltips on its header
        ToolTipManager.sharedInstance().unregisterComponent(m_MicroscopyTable);
        ToolTipManager.sharedInstance().unregisterComponent(m_MicroscopyTable.getTableHeader());
        
        ((DefaultTableCellRenderer)m_MicroscopyTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        // The Name column gets LabelRenderer, which appends a channel's own polychroic when it
        // differs from the protocol's.
        int labelColIndex = LABEL_COL_INDEX;
        if (labelColIndex >= 0)
        	m_MicroscopyTable.getColumnModel().getColumn(labelColIndex).setCellRenderer(new LabelRenderer());

        {
        	// Target column: editor and renderer get separate model instances, so drawing other
        	// rows cannot change the editor's current selection.
        	int colIndex = TARGET_COL_INDEX;
        	if (colIndex >= 0)
        	{
				TableColumn column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
	
	            TargetTypeComboBoxModel model = new TargetTypeComboBoxModel();
				m_TargetTypeCellEditor = new ComboBoxTableCellEditor(model);
				m_TargetTypeCellEditor.setPopupMenuWidth(150);
				column.setCellEditor(m_TargetTypeCellEditor);
				
				m_TargetTypeCellRenderer = new ComboBoxTableCellRenderer(new TargetTypeComboBoxModel());
	            column.setCellRenderer(m_TargetTypeCellRenderer);
				
				// Writes the chosen target into the selected row; a null or blank editor value is
				// ignored.
				m_TargetTypeCellEditor.addActionListener(new ActionListener()
		        {
                    public void actionPerformed(ActionEvent e)
                    {
                        int row = m_MicroscopyTable.getSelectedRow();
                        // make sure this happened due to an interaction from the user
                        String selectedValue = (String)m_TargetTypeCellEditor.getCellEditorValue();
                        if (selectedValue == null || selectedValue.trim().equals(""))
                        		return;
                        
                        m_MicroscopyTable.setValueAt(selectedValue, row, TARGET_COL_INDEX);
                    }
		        });			
        	}
        }

	    {
	    	// Every column set has Excitation, so unlike the optional columns no -1 test is needed
	    	// here.
	    	int colIndex = EXCITATION_COL_INDEX;
	        TableColumn column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
	        
            ExFilterComboBoxModel model = new ExFilterComboBoxModel();
	        m_ExFilterTypeCellEditor = new ComboBoxTableCellEditor(model);
	        m_ExFilterTypeCellEditor.setPopupMenuWidth(150);
	        column.setCellEditor(m_ExFilterTypeCellEditor);
	        
	        m_ExFilterTypeCellRenderer = new ComboBoxTableCellRenderer(new ExFilterComboBoxModel());
	        column.setCellRenderer(m_ExFilterTypeCellRenderer);
	        
	        // Choosing an excitation cascades: the excitation is stored, the matching emission and
	        // any predefined laser power are written, and the image mode or aperture is adjusted
	        // to keep the Brightfield rules.
	        m_ExFilterTypeCellEditor.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // make sure this happened due to an interaction from the user
	                TableModel model = m_MicroscopyTable.getModel();
                    int row = m_MicroscopyTable.getSelectedRow();
                    ComboBoxItem selectedItem = (ComboBoxItem)m_ExFilterTypeCellEditor.getSelectedItem();
                    if (selectedItem != null) {
	                    String selectedValue = selectedItem.toString();
	                    if (selectedValue != null && !selectedValue.trim().equals(""))
	                    {
	                        // setValueAt may replace the row's filters, name and polychroic with a
	                        // predefined channel's definition when the name matches one.
	                        m_MicroscopyTable.setValueAt(selectedValue, row, EXCITATION_COL_INDEX);
	                        
	                        String selectedExName = selectedValue.trim();
							
							// The lookup passes the selected polychroic on instruments that have a
							// changer.
							UserDefinedWavelength userDefinedWavelength = _findMatchingUserDefinedWavelength(selectedExName);
							// Set the matching emission filter name
							String selectedEm = _findMatchingEmForEx(selectedExName, userDefinedWavelength);
									
	                        // For a predefined channel the model already stored this same
	                        // emission, so setValueAt sees no change and leaves the name intact;
	                        // for a plain filter this write clears the name and may mark the label
	                        // with an asterisk.
	                        m_MicroscopyTable.setValueAt(selectedEm, row, EMISSION_COL_INDEX);
							
							if(userDefinedWavelength != null &&
									userDefinedWavelength.getExFilterName() != null &&
									userDefinedWavelength.getEmFilterName() != null) {
	                        	// A laser power of -1 in the definition means none is stored, so
	                        	// the row keeps its own power.
	                        	if(LASER_POWER_COL_INDEX != -1 && userDefinedWavelength.getLaserPower_pct() != -1) {
									m_MicroscopyTable.setValueAt(Dbl(userDefinedWavelength.getLaserPower_pct()), row, LASER_POWER_COL_INDEX);
								}
							}
							
	                        // Any non-Brightfield excitation, compared without regard to case,
	                        // cannot keep a Brightfield-only imaging mode; the mode falls back to
	                        // 2D with a status message.
	                        if (selectedExName.compareToIgnoreCase("Brightfield") != 0)
	                        {
	                        	// If the current image type is a brightfield imaging mode
	                        	// then change the Image type to 2D.
	                        	String imageModeName = (String)model.getValueAt(row, IMAGE_TYPE_COL_INDEX);
	                        	
	                        	if (ImageModeConfig.isBrightFieldImagingMode(imageModeName))
	                        	{
	                        		EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Imaging Mode Reset", "The imaging mode requires a Brightfield channel. The mode has been reset to 2-D");
	                        		m_MicroscopyTable.setValueAt(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D), row, IMAGE_TYPE_COL_INDEX);
	                        	}
	                        }
	                        else
	                        {
	                        	// Brightfield is now active: open the aperture
	                        	if (OPEN_APERTURE_COL_INDEX != -1)
	                        	{
	                        		// Brightfield gets an open aperture, and edge confocal mode is
	                        		// switched off when that column exists.
	                        		m_MicroscopyTable.setValueAt(true, row, OPEN_APERTURE_COL_INDEX);
	                        		if(EDGE_CONFOCAL_MODE_COL_INDEX != -1){
	                        			m_MicroscopyTable.setValueAt(false, row, EDGE_CONFOCAL_MODE_COL_INDEX);
	                        		}
	                        	}
	                        }
	                    }
	                }
                    // Repaint so the Name, Emission and FFC Status cells reflect the cascade.
                    m_MicroscopyTable.repaint();
                }
             });
        }

        {
	        // Emission column: no cascade, only a repaint so the dependent cells redraw.
	        int colIndex = EMISSION_COL_INDEX;
	        TableColumn column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
	        
	        m_EmFilterTypeCellEditor = new ComboBoxTableCellEditor();
	        m_EmFilterTypeCellEditor.setPopupMenuWidth(150);

	        m_EmFilterTypeCellRenderer = new ComboBoxTableCellRenderer();
	        
	        // Editor and renderer again get separate EmFilterComboBoxModel instances.
	        m_EmFilterTypeCellEditor.setModel(new EmFilterComboBoxModel());
			column.setCellEditor(m_EmFilterTypeCellEditor);

			m_EmFilterTypeCellRenderer.setModel(new EmFilterComboBoxModel());
			column.setCellRenderer(m_EmFilterTypeCellRenderer);
			
			m_EmFilterTypeCellEditor.addActionListener(new ActionListener()
	        {
                public void actionPerformed(ActionEvent e)
                {
	                m_MicroscopyTable.repaint();
                }
             });
        }
        
        {
	        // The Image column uses ImageTypeCellEditor, which validates the chosen mode and then
	        // adjusts the row's Z parameters.
	        int colIndex = IMAGE_TYPE_COL_INDEX;
	        TableColumn column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
	        
	        m_ImageTypeCellEditor = new ImageTypeCellEditor();
	        column.setCellEditor(m_ImageTypeCellEditor);
	        
	        m_ImageTypeCellRenderer = new ImageTypeCellRenderer();
	        column.setCellRenderer(m_ImageTypeCellRenderer);
        }

		// The open aperture column exists only in the confocal column sets.
		if (OPEN_APERTURE_COL_INDEX != -1)
		{
			int colIndex = OPEN_APERTURE_COL_INDEX;
			TableColumn column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
			column.setCellEditor(new CheckBoxEditor(colIndex, true));
			// A new check box per call; its enabled state mirrors isCellEditable, so Brightfield
			// rows and locked states show grayed. The cell value must be a non-null Boolean.
			column.setCellRenderer(new TableCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					JCheckBox comp = new JCheckBox();
					comp.setHorizontalAlignment(SwingConstants.CENTER);
					comp.setSelected(((Boolean)value).booleanValue());
					comp.setEnabled(m_MicroscopyTableModel.isCellEditable(row, column));
					return comp;
				}
			});
		}

		// Same rendering for the edge confocal column, present only with the edge confocal
		// license.
		if (EDGE_CONFOCAL_MODE_COL_INDEX != -1)
		{
			int colIndex = EDGE_CONFOCAL_MODE_COL_INDEX;
			TableColumn column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
			column.setCellEditor(new CheckBoxEditor(colIndex, true));
			column.setCellRenderer(new TableCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					JCheckBox comp = new JCheckBox();
					comp.setHorizontalAlignment(SwingConstants.CENTER);
					comp.setSelected(((Boolean)value).booleanValue());
					comp.setEnabled(m_MicroscopyTableModel.isCellEditable(row, column));
					return comp;
				}
			});
		}
	
        {
            int colIndex = EXPOSURE_COL_INDEX;

            // setup the renderer
            double defaultExposureTime_sec = 0.1;
            double minExposureTime_sec = m_AppInfo.getMinExposureTime_secs();
            double maxExposureTime_sec = m_AppInfo.getMaxExposureTime_secs();
            // Normalizes the range so it is non-empty and contains the 0.1 s default. Example: min
            // 0.2 and max 0.1 give max 0.3, then min drops to 0.1, so the range is 0.1 to 0.3.
            if (maxExposureTime_sec <= minExposureTime_sec)
                maxExposureTime_sec = minExposureTime_sec + 0.1d;
            maxExposureTime_sec = Math.max(maxExposureTime_sec, defaultExposureTime_sec);
            minExposureTime_sec = Math.min(minExposureTime_sec, defaultExposureTime_sec);

            double step_sec = m_AppInfo.getStepExposureTime_secs();
            NumberFormatter exposureTimeFormatter = ProtocolFormatters.ExposureTimeFormatter;
            
            // used when a cell is not in edit mode
            m_ExposureRenderer = new SpinnerDoubleRenderer(defaultExposureTime_sec, minExposureTime_sec, maxExposureTime_sec, step_sec, exposureTimeFormatter, true, false);

            // used when a cell is switched to edit mode
            m_ExposureEditor = new SpinnerDoubleEditor(defaultExposureTime_sec, minExposureTime_sec, maxExposureTime_sec, step_sec, exposureTimeFormatter, true, false);
            
            TableColumn column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
            column.setCellEditor(m_ExposureEditor);
            column.setCellRenderer(m_ExposureRenderer);
        }
        
        // Power and Aperture are set up together because both appear exactly in the confocal
        // column sets.
        if (LASER_POWER_COL_INDEX != -1)
        {
	        int colIndex = LASER_POWER_COL_INDEX;
	        TableColumn column;
	        
	        // setup the renderer
	        double defaultLaserPower_pct = 50.;
	        // Power runs 1 to 100 percent, starting at 50, in steps of 2.
	        double minLaserPower_pct = 1.;
	        double maxLaserPower_pct = 100.;
	        double step_pct = 2.;
	        NumberFormatter laserPowerFormatter = ProtocolFormatters.LaserPowerFormatter;
	        
	        // used when a cell is not in edit mode
	        m_LaserPowerRenderer = new SpinnerDoubleRenderer(defaultLaserPower_pct, minLaserPower_pct, maxLaserPower_pct, step_pct, laserPowerFormatter);
	        
	        // used when a cell is switched to edit mode
	        m_LaserPowerEditor = new SpinnerDoubleEditor(defaultLaserPower_pct, minLaserPower_pct, maxLaserPower_pct, step_pct, laserPowerFormatter, true, true);

	        // force the small increment to the step size
	        m_LaserPowerEditor.setSmallIncrement(step_pct);
	        
	        column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
	        column.setCellEditor(m_LaserPowerEditor);
	        column.setCellRenderer(m_LaserPowerRenderer);
	        
			// Aperture in Airy units, shown with two decimals, 0 to 5 with a 3.0 default and 0.1
			// steps. The aperture editor and renderer receive this panel as their
			// IApertureSpinnerTableSupport, whose methods are implemented at the end of this
			// class.
			int apColIndex = APERTURE_COL_INDEX;
			String format = "#0.00";
			NumberFormatter apFormatter = new NumberFormatter(new DecimalFormat(format));
			apFormatter.setValueClass(Double.class);

        	double defaultAperture = 3.0;
        	double minAperture = 0.;
        	double maxAperture = 5.;
        	double incAperture = .1;
        	
			m_ApertureEditor = new ApertureSpinnerEditor(this, defaultAperture, minAperture, maxAperture, incAperture, apFormatter, true);
			m_ApertureRenderer = new ApertureSpinnerRenderer(this, defaultAperture, minAperture, maxAperture, incAperture, apFormatter, true);
			
			column = m_MicroscopyTable.getColumnModel().getColumn(apColIndex);
			column.setCellEditor(m_ApertureEditor);
			column.setCellRenderer(m_ApertureRenderer);
        }

		// Parameters is never at index 0 in any column set, so the > 0 test only filters out the
		// -1 case.
		if (Z_INFO_COL_INDEX > 0)
		{
	        int colIndex = Z_INFO_COL_INDEX;

	        TableColumn column;
	        
	        // used when a cell is not in edit mode
	        m_ZRenderer = new ZRenderer();
	        
	        // used when a cell is switched to edit mode
	        m_ZEditor = new ZEditor("");
	        
	        // The renderer shows the mode's summary text; the editor opens the imaging parameters
	        // dialog.
	        column = m_MicroscopyTable.getColumnModel().getColumn(colIndex);
	        column.setCellEditor(m_ZEditor);
	        column.setCellRenderer(m_ZRenderer);
		}

        // Add the camera button
        new CameraButtonColumn(m_MicroscopyTable, DIGITIZE_BUTTON_COL_INDEX);

        // add button showing the flat-field correction status
		m_FlatFieldCorrectionButtonColumn = new FlatFieldCorrectionButtonColumn(m_MicroscopyTable, FFC_STATUS_COL_INDEX);
		
        // Clicks in the FFC Status column end that column's edit at once, since its buttons carry
        // no value, and repaint so the icon reflects the current state.
        m_MicroscopyTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
            	if (m_MicroscopyTable.getSelectedColumn() == FFC_STATUS_COL_INDEX){
            		m_FlatFieldCorrectionButtonColumn.fireEditingStoppedFromOutside();
            		m_MicroscopyTable.repaint();
				}
            }

			public void mousePressed(MouseEvent e)
			{
                _commonMouseEvent(e);
			}

			public void mouseReleased(MouseEvent e)
			{
                _commonMouseEvent(e);
			}

            // Runs on both press and release because isPopupTrigger is true on press on some
            // platforms and on release on others.
            private void _commonMouseEvent(MouseEvent e)
            {
            	if (m_MicroscopyTable.getSelectedColumn() == FFC_STATUS_COL_INDEX){
            		m_FlatFieldCorrectionButtonColumn.fireEditingStoppedFromOutside();
            		m_MicroscopyTable.repaint();
				}
                
				if (e.isPopupTrigger())
				{
			        // The row under the pointer indexes the protocol's wavelength list directly,
			        // since table rows follow list order.
			        int row = ((JTable)e.getSource()).rowAtPoint(e.getPoint());
			        
			        AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
			        List<Wavelength> list = protocol.getWavelengths();
	        		
	        		// A new menu is built per trigger for that row's channel; setRow must run
	        		// before show so the Insert Channel submenu knows its wavelength.
	        		m_PopupMenu = new MicroscopyTablePopupMenu(list.get(row));
		        	m_PopupMenu.setRow(row);
	
		            m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			public void mouseEntered(MouseEvent e)
			{
			}

			public void mouseExited(MouseEvent e)
			{
			}
        });
        
        // show the column name as tooltip of the header
        m_MicroscopyTable.getTableHeader().addMouseMotionListener(new MouseAdapter() 
        {
        	// Last column the pointer was over, so the tooltip text is set only when the pointer
        	// crosses into another column.
        	TableColumn curCol;
			public void mouseMoved(MouseEvent e) 
			{
	              TableColumn col = null;
	              JTableHeader header = (JTableHeader)e.getSource();
	              JTable table = header.getTable();
	              TableColumnModel colModel = table.getColumnModel();
	              // Reordering is disabled on the header, so the view index found here is also the
	              // index into m_TableColumnNames, which holds the HTML names after
	              // _initializeTable.
	              int vColIndex = colModel.getColumnIndexAtX(e.getX());

	              if (vColIndex >= 0) 
	                col = colModel.getColumn(vColIndex);

	              if (col != curCol) 
	              {
	                // setting tip on the whole header
	              	if (vColIndex >= 0)
	              		header.setToolTipText(m_TableColumnNames[vColIndex]);
            		curCol = col;
	              }
			}
        });
        
        // The panel listens to its own model; tableChanged reacts to filter and Z parameter edits.
        m_MicroscopyTableModel.addTableModelListener(this);
       
        // Rounded, pale yellow balloon with a warning icon; it starts with no text and no cell
        // (-1, -1), and tableChanged fills both before showing it.
        m_CellCountingTipStyle = new BoxerBalloonTipRoundedStyle(10, 10, 3, new Color(254,255,221), Color.BLACK);
        m_CellCountingTip = new BoxerTableCellBalloonTip(m_MicroscopyTable, "", "", -1, -1, m_CellCountingTipStyle, BoxerBalloonTip.Orientation.ABOVE_RIGHT, BoxerBalloonTip.AttachLocation.ALIGNED, 10, 15, false);
        m_CellCountingTip.setIcon(SimpleImageIcon.loadImageIcon("/images/warning.png"));
		m_CellCountingTip.setIconTextGap(10);

        JScrollPane scrollPane = new JScrollPane(m_MicroscopyTable);
        scrollPane.setBorder(GuiUtil.loweredbevelBorder);

		JPanel tableParentPanel = new JPanel();
		tableParentPanel.setPreferredSize(ProtocolEditorWizardCard.PLATE_INFO_TABLE_DIMENSIONS);
        add(tableParentPanel, BorderLayout.CENTER);

		tableParentPanel.setLayout(new BorderLayout());
	    tableParentPanel.add(scrollPane, BorderLayout.CENTER);

	    // Options sit above the table in two rows: counts and camera settings, then the 3D link
	    // and FFC check boxes.
	    JPanel optionsPanel = new JPanel();
	    optionsPanel.setBorder(new EmptyBorder(15,2,5,2));
	    optionsPanel.setLayout(new GridLayout(2,1));

	    JPanel midRow = new JPanel();
	    midRow.setLayout(new FlowLayout(FlowLayout.LEFT));

		JLabel noOfChannelsLabel = new JLabel("Number of channels:", JLabel.RIGHT);
		noOfChannelsLabel.setToolTipText("The number of channels to be acquired at each location of the scan.");
		midRow.add(noOfChannelsLabel);
		midRow.add(m_NumberOfChannelSpinner);
		midRow.add(Box.createHorizontalStrut(6));
		JLabel imageSizeLabel = new JLabel("Image Size:",JLabel.RIGHT);
		imageSizeLabel.setToolTipText("The number of columns and rows of pixels within the image.");
		midRow.add(imageSizeLabel);
		midRow.add(m_RoiComboBox);
		midRow.add(Box.createHorizontalStrut(6));
		JLabel binningLabel = new JLabel("Binning:", JLabel.RIGHT);
		binningLabel.setToolTipText("The number of adjacent pixels to combine into a single, larger pixel.");
		midRow.add(binningLabel);
		midRow.add(m_BinningComboBox);
		if(BaseApplication.getInstance().hasPolychroicChanger()) {
			midRow.add(Box.createHorizontalStrut(6));
			JLabel polychroicLabel = new JLabel("Polychroic:", JLabel.RIGHT);
			midRow.add(polychroicLabel);
			midRow.add(m_PolychroicComboBox);
		}
	    optionsPanel.add(midRow);

	    midRow = new JPanel();
	    midRow.setLayout(new FlowLayout(FlowLayout.LEFT));
	    midRow.add(m_Link3DParametersCheckBox);
	    midRow.add(m_SaveFlatFieldCorrectionCheckBox);
	    midRow.add(m_ApplyFlatFieldCorrectionCheckBox);
	    optionsPanel.add(midRow);
	    
	    tableParentPanel.add(optionsPanel, BorderLayout.NORTH);

		// Registers for six notifier properties; the handlers at the end of the class filter on
		// the current protocol and, in most cases, on m_IsListening.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CAMERAROI_PROPERTY, this);

		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.POLYCHROIC_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.LINK_3D_PROPERTY, this);
    }

	/**
	 * Looks up the predefined channel for the given excitation name, passing the selected
	 * polychroic on instruments with a changer and null otherwise. A null result means no
	 * predefined channel matched; callers then treat the name as a plain filter name.
	 */
	private UserDefinedWavelength _findMatchingUserDefinedWavelength(String selectedExName) {
    	boolean hasPolychromic = BaseApplication.getInstance().hasPolychroicChanger();
		ICPolychroicMirror selectedPolychroic = hasPolychromic ? getSelectedPolychroicMirror() : null;
		return BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo()
				.getUserDefinedWavelengthByExFilterName(selectedExName, selectedPolychroic);
	}

	/**
	 * Chooses the emission for an excitation, in order: the predefined channel's emission when it
	 * defines both filters; for a non-Brightfield excitation on a confocal instrument, the
	 * emission filter at the same wheel position; on other instruments, the first predefined
	 * channel with this excitation that supports the current polychroic; for Brightfield, a
	 * per-application default. Where no rule finds one, the excitation name itself is returned.
	 */
	private String _findMatchingEmForEx(String selectedExName, UserDefinedWavelength userDefinedWavelength) {
		// If the excitation name is part of a predefined wavelength set
		
		String selectedEm = selectedExName;
		
		if(userDefinedWavelength != null && userDefinedWavelength.getExFilterName() != null && userDefinedWavelength.getEmFilterName() != null){
			selectedEm = userDefinedWavelength.getEmFilterName();
		} else {
			if(selectedExName.compareToIgnoreCase("Brightfield") != 0) {
				if (BaseApplication.getInstance().isConfocal()) {
					// use the emission filter at the same wheel position as the excitation filter
					int filterIndex = ICScanner.getSharedInstance().getFilterSet().getExFilterWheel().getFilterIndexByName(selectedExName);
					// Example: an excitation at wheel position 2 gives the name of the emission
					// filter at position 2; -1 (not on the wheel) or an empty slot keeps the
					// excitation name.
					if(filterIndex != -1) {
						ICFilter filter = ICScanner.getSharedInstance().getFilterSet().getEmFilterWheel().getFilterAt(filterIndex);
						if(filter != null) {
							selectedEm = filter.getFilterName();
						}
					}
				} else {
					Iterator<?> it = BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo()
							.getUserDefinedWavelengthList().iterator();

					// Takes the first match in list order and stops.
					while (it.hasNext()) {
						UserDefinedWavelength udw = (UserDefinedWavelength) it.next();
						if (selectedExName.equals(udw.getExFilterName()) && udw.supportsCurrentPolychroic()) {
							selectedEm = udw.getEmFilterName();
							break;
						}
					}

				}

			} else {
				// Brightfield has no emission of its own, so each application type gets a fixed
				// emission name, with DAPI as the fallback when no type check matches.
				if(BaseApplication.isBoxer()) {
					selectedEm = "DAPI";
				} else if(BaseApplication.isMark2()) {
					selectedEm = "DAPI";
				} else if(BaseApplication.isMahi()) {
					selectedEm = "Orange";
				} else if(BaseApplication.isBlink()) {
					selectedEm = "dsRed";
				} else if(BaseApplication.isBlueFin()) {
					selectedEm = "Orange";
				} else if(BaseApplication.isLynx()) {
					selectedEm = "DAPI";
				} else if(BaseApplication.isBearCub()) {
					selectedEm = "DAPI";
				} else {
					selectedEm = "DAPI";
				}
			}
        }
		
		return selectedEm;
	}

	/**
	 * Wraps every stored column name except the fixed-width Acquire and FFC Status in centered
	 * HTML, turning each line break into <br>. Example: Aperture\n(AU) becomes
	 * <html><body><center>Aperture<br>(AU)</center></body></html>, which getColumnName and the
	 * header tooltip then return.
	 */
	private void _initializeTable()
    {
    	// Initialize the Table
    	for (int i = 0; i < m_TableColumnNames.length; i++)
    	{
    		String colName = "";
    		// Exclude these columns because they have a fixed width
    		if (!(m_TableColumnNames[i].equals("Acquire") || m_TableColumnNames[i].equals("FFC Status")))
        	{
    			// Reading through BufferedReader.readLine splits the name at each line terminator.
    			BufferedReader br = new BufferedReader(new StringReader(m_TableColumnNames[i]));
        
    			String strLine;
    			Vector<String> splitStringVector = new Vector<String>();
    			try
    			{
    				while ((strLine = br.readLine()) != null)
    				{
    					splitStringVector.addElement(strLine);
    				}
    			}
    			catch (IOException ex)
    			{
    				Debug.warn(this, "Error initializing table header", ex);
    			}

    			// now construct the table column html
    			colName = "<html><body><center>";
    			for (int j = 0; j < splitStringVector.size(); j++)
    			{
    				colName += splitStringVector.elementAt(j);
    				if (j < splitStringVector.size() - 1)
    				{
    					colName += "<br>";
    				}
    			}
    			colName += "</center></body></html>";

    			// now update the column name
    			m_TableColumnNames[i] = colName;
        	} 
    	}
    	// set the header row height
        m_MicroscopyTable.getTableHeader().setPreferredSize(new Dimension (m_MicroscopyTable.getTableHeader().getWidth(), 35));
        
    }
    
    
    /**
     * Refreshes the card from the current protocol. Order matters: validationStep first drops
     * unsupported channels and syncs the spinner and FFC boxes, then objectiveSelectionChanged
     * recomputes Z steps and apertures for the remaining rows, and updateLink3DParameters last
     * spreads the shared Z values.
     */
    public void updateGuiInfoFromProtocol()
    {
    	AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol(true);
    	if (protocol != null)
    	{
    		// A new protocol always starts with linked 3D parameters.
    		if(protocol.isNew()) {
    			m_Link3DParametersCheckBox.setSelected(true);
    		}
    		
    		validationStep(protocol);
    		objectiveSelectionChanged(true);
    		updateLink3DParameters(protocol);
    	}
    }
    
    /**
     * Get the value of the z dimension based on the column.
     * @param rowIndex	The index of the row to be displayed or edited.
     * @param colIndex	The index of the Z parameter.
     * @return The value of the Z parameter.
     */
    private Object _getZValue(int rowIndex, int colIndex)
    {
    	// Each call reads a fresh ZInfoTableObject from the model and returns the field chosen by
    	// the pseudo-index, boxed; an index matching none of the six returns null.
    	Number Z = null;
		ZInfoTableObject info = (ZInfoTableObject)m_MicroscopyTableModel.getValueAt(rowIndex, Z_INFO_COL_INDEX);
     	if (colIndex == Z_SLICES_COL_INDEX)
     		Z = info.zSlices;
     	if (colIndex == Z_STEP_COL_INDEX)
     		Z = info.zStep;
     	if (colIndex == Z_START_COL_INDEX)
     		Z = info.zStartIndex;
     	if (colIndex == Z_SECTION_COL_INDEX)
     		Z = info.zSection;
     	if (colIndex == FRAME_AVG_COL_INDEX)
     		Z = info.frameAvg;
     	if (colIndex == DOF_FACTOR_COL_INDEX)
     		Z = info.dof_factor;
     	return Z;
    }
    
    /**
     * Set the value of the z dimension based on the column.
     * @param value		The value of the Z parameter.
     * @param rowIndex	The index of the row to be displayed or edited.
     * @param colIndex	The index of the Z parameter.
     */
    private void _setZValue(Object value, int rowIndex, int colIndex)
    {
		// Reads a fresh snapshot, changes one field and writes the whole object back through
		// setValueAt, so every call is a full write of all six Z fields plus a channel event
		// unless m_IsNotifying is false. Int truncates, so writing 2.7 as the slice count stores
		// 2.
		ZInfoTableObject info = (ZInfoTableObject)m_MicroscopyTableModel.getValueAt(rowIndex, Z_INFO_COL_INDEX);
     	if (colIndex == Z_SLICES_COL_INDEX)
     		info.zSlices = Int(value);
     	if (colIndex == Z_STEP_COL_INDEX)
     		info.zStep = Dbl(value);
     	if (colIndex == Z_START_COL_INDEX)
     		info.zStartIndex = Int(value);
     	if (colIndex == Z_SECTION_COL_INDEX)
     		info.zSection = Dbl(value);
     	if (colIndex == FRAME_AVG_COL_INDEX)
     		info.frameAvg = Int(value);
     	if (colIndex == DOF_FACTOR_COL_INDEX)
     		info.dof_factor = Dbl(value);
     	
		m_MicroscopyTableModel.setValueAt(info, rowIndex, Z_INFO_COL_INDEX);
    }

    // override the setVisible method so this panel knows in advance if it is hidden or not
    public void setVisible(boolean aFlag)
    {
    	super.setVisible(aFlag);
    	// When shown, the FFC files are re-checked if either FFC box is selected.
    	if (aFlag)
    	{ 
    		if (m_SaveFlatFieldCorrectionCheckBox.isSelected() || m_ApplyFlatFieldCorrectionCheckBox.isSelected())
    		{
    			// Check the state of all FFC files
    			m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
    		}
    	}	
    	else
    	{
    		// Stop editing the last selected cell when this panel is hidden
			int row = m_MicroscopyTable.getSelectedRow();
			int col = m_MicroscopyTable.getSelectedColumn();
			// Stopping the editor commits a value typed but not yet confirmed before the card is
			// left.
			if (row != -1 && col >= 0){
				if(m_MicroscopyTable.getCellEditor(row, col) != null){
					m_MicroscopyTable.getCellEditor(row, col).stopCellEditing();
				}
			}
    	}
    }
    
    /**
     * Prunes the protocol's channels to those this instrument supports, reports the removed ones,
     * then refreshes the spinner, binning, FFC boxes and polychroic selection from the protocol.
     */
    public void validationStep(AcquisitionProtocol protocol) {
    	if(protocol != null) {
			int wavelengthCount = 0;
			
			if(protocol.getWavelengths() != null && protocol.getWavelengths().size() > 0) {
				wavelengthCount = protocol.getWavelengths().size();
			}

			// Keep only the channels whose filters (and polychroic) are still defined
			
			ArrayList<Wavelength> refinedChannelList = new ArrayList<Wavelength>();
			Vector<String> missingWavelength = new Vector<String>();

			if(wavelengthCount > 0) {
				List<Wavelength> newList = protocol.getWavelengths();

				for(int i = 0; i < wavelengthCount; i++) {
					Wavelength filterSet = newList.get(i);
					String predefinedExEmChannelName = filterSet.getName();

					// A channel without a name is custom: both its filters must appear in the
					// scanner's filter lists. A named channel must match a predefined definition
					// with the same filters and the same polychroic, where both being absent also
					// counts as a match.
					if(predefinedExEmChannelName == null || predefinedExEmChannelName.equals("")) {
						String selectedExName = filterSet.getExFilterName();
						String selectedEm = filterSet.getEmFilterName();

						String validExName = _findExFilterByName(selectedExName);
						String validEmName = _findEmFilterByName(selectedEm);
						if(validExName == null || validEmName == null ||
								validExName.equals("") || validEmName.equals("")) {
							// Missing filters are reported as excitation | emission, with blanks
							// for null names.
							missingWavelength.add((selectedExName != null ? selectedExName : "") + " | " + (selectedEm != null ? selectedEm : ""));
						} else {
							refinedChannelList.add(filterSet);
						}
					} else {
						// A named channel whose name finds no predefined definition is neither
						// kept nor listed in the status message.
						UserDefinedWavelength udw = _findMatchingUserDefinedWavelength(predefinedExEmChannelName);
						if(udw != null) {
							if(filterSet.getEmFilterName().equals(udw.getEmFilterName()) && 
							   filterSet.getExFilterName().equals(udw.getExFilterName())) {
								if(udw.getSelectedPolychroic() != null && filterSet.getWave_polychroic() != null) {
									if(udw.getSelectedPolychroic().equals(filterSet.getWave_polychroic().getName())) {
										refinedChannelList.add(filterSet);
									}
								} else if(udw.getSelectedPolychroic() == null && filterSet.getWave_polychroic() == null){
									refinedChannelList.add(filterSet);
								} else {
									missingWavelength.add((udw.getName() != null ? udw.getName() : ""));
								}
							} else {
								missingWavelength.add((udw.getName() != null ? udw.getName() : ""));
							}
						} 
					}
				}
			}
			
			if(missingWavelength.size() > 0) {
				// Vector.toString renders the entries in brackets separated by commas, e.g. [A |
				// B, C].
				String filterName = missingWavelength.toString();
				m_MainFrame.displayStatus("Unsupported channels in protocol", String.format("Unsupported channels %s have been removed from the protocol. Review the Channel Settings tab.", filterName));
			}
			
			// Update protocol
			try {
				// Listening is off while the list is replaced, so any handler call made in the
				// meantime returns early.
				m_IsListening = false;
				protocol.setWavelengths(refinedChannelList);
			} finally {
				m_IsListening = true;
			}
			
			try {
				// If the spinner value changes, its listener runs, but _setRowCount returns at
				// once because the count already equals the model's row count.
				m_NumberOfChannelSpinner.setValue(m_MicroscopyTableModel.getRowCount());
        	} catch (Exception e) {
        		Debug.warn(this, "LOG:: exception setting the number of channels spinner", e);
        	}
			
			updateBinning(protocol);
			updateFlatFieldCalibration(protocol);
			if(m_PolychroicComboBox != null) {
				// Action listeners are detached while the selection is updated, so a programmatic
				// change does not run them, and are added back in the same order.
				ActionListener[] actionListeners = m_PolychroicComboBox.getActionListeners();
				for(ActionListener a : actionListeners) {
					m_PolychroicComboBox.removeActionListener(a);
				}
				updatePolychroicSelection(protocol);
				for(ActionListener a : actionListeners) {
					m_PolychroicComboBox.addActionListener(a);
				}
			}
		}
	}

	/**
	 * Keeps every 3D-type row on the protocol's shared Z parameters when linking is on. The check
	 * box is synced to the stored flag first. If the stored slice count is below 3, slices and
	 * start index are seeded from the first 3D-or-projection channel; with none found they stay as
	 * they are.
	 */
	public void updateLink3DParameters(AcquisitionProtocol protocol)
	{
		if (!m_IsUpdatingZDimensionParameters)
			return;
		
		if (protocol == null)
    		return;
    	
    	ZDimensionParameters params = protocol.getPlateMap().getZdimensionsParameters();
    	if (params != null)
    		m_Link3DParametersCheckBox.setSelected(params.isLinked());

		// Locks the model object, the same monitor the row-count, read-back and objective methods
		// use, so these updates do not interleave with them.
		synchronized (m_MicroscopyTableModel)
		{
			if (params.isLinked() == true)
			{
				// update the flag
				m_IsUpdatingZDimensionParameters = false;
				
				// If latest params contain invalid values, search for first 3D mode value
				// available (may be nothing available)
				if (params.getNumber_of_slices() < 3)
				{
					List<Wavelength> wavelengths = protocol.getWavelengths();
					for (Wavelength wavelength: wavelengths)
					{
						// Make sure it's a 3DorProjection channel
						if (wavelength.is3DorProjection() == true)
						{
							// stop and use this channel's values
							params.setNumber_of_slices(wavelength.getNumZ_steps());
							params.setStart_index(wavelength.getZ_start_index());
							break;
						}
					}
					// If no appropriate channel was found, the params are left unchanged.
				}
				
				// Apply these 3D parameters to all appropriate 3D channels.
				for (int i = 0; i < m_MicroscopyTableModel.getRowCount(); i++)
				{
					// Only 3D, 3D deconvolution and max intensity rows take the shared values;
					// other modes keep their own.
					String imageType = (String)m_MicroscopyTableModel.getValueAt(i, IMAGE_TYPE_COL_INDEX);
					if (imageType != null && (ImageModeConfig.isMatchingAndValid(imageType, ImageModeConfig.IMAGE_TYPE_3D) 
							||ImageModeConfig.isMatchingAndValid(imageType, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)
							||ImageModeConfig.isMatchingAndValid(imageType, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY)))
					{
						// Slices and step are written silently; the start index write sends the
						// single channel event for the row.
						m_IsNotifying = false;
						_setZValue(params.getNumber_of_slices(), i, Z_SLICES_COL_INDEX);
						_setZValue(params.getStep(), i, Z_STEP_COL_INDEX);
						m_IsNotifying = true;
                    	_setZValue(params.getStart_index(), i, Z_START_COL_INDEX);
					}
				}
				
				// update the flag
				m_IsUpdatingZDimensionParameters = true;
			}
		}
	}

    public void updateBinning(AcquisitionProtocol protocol)
	{
	}
    
    /**
     * Reads the FFC boxes from the protocol's camera settings, clearing both when the protocol has
     * no camera; retrieveProtocolInfoFromGui writes them back.
     */
    private void updateFlatFieldCalibration(AcquisitionProtocol protocol) {
    	if(protocol.getCamera() == null) {
    		m_SaveFlatFieldCorrectionCheckBox.setSelected(false);
            m_ApplyFlatFieldCorrectionCheckBox.setSelected(false);
    	} else {
    		m_SaveFlatFieldCorrectionCheckBox.setSelected(protocol.getCamera().isUse_ffc());
            m_ApplyFlatFieldCorrectionCheckBox.setSelected(protocol.getCamera().isApply_ffc());
    	}
    }
    
    private void updatePolychroicSelection(AcquisitionProtocol protocol) {
	}
    
    /**
     * Returns null when there is no combo, no selection, or the selected mirror's displayed name
     * is blank, so a blank entry acts as no polychroic.
     */
    public ICPolychroicMirror getSelectedPolychroicMirror() {
    	ICPolychroicMirror polychroicValue = null;
    	if(m_PolychroicComboBox != null) {
    		Object selectedItem = m_PolychroicComboBox.getSelectedItem();
    		if(selectedItem != null) {
    			polychroicValue = (ICPolychroicMirror)selectedItem;
    			if(polychroicValue.getDisplayedName() == null || polychroicValue.getDisplayedName().trim().equals("")) {
    				polychroicValue = null;
    			}
    		}
    	}
		return polychroicValue;
    }

    
    
    /**
     * Finds a wavelength object that should be used to feed the Z-dimension parameter fields.
     * Use the following order:
     * 		1.  the selected row if this panel is showing, otherwise the channel currently edited
     * 		    via the Imaging Parameters dialog -- must be for a 3D channel!
     * 		2.  the first 3D channel in the channel list with Z steps
     * Otherwise return null.
     * @param protocol	The protocol whose channels are searched.
     */
    private Wavelength _findFeederWavelength(AcquisitionProtocol protocol)
    {
    	Wavelength feeder = null;
    	List<Wavelength> wavelengths = protocol.getWavelengths();
    	// isShowing tells whether the user is on this card; when not, the channel being edited in
    	// the imaging parameters dialog is taken from NonProtocolModel, where ZEditor stores it.
    	if (isShowing())
    	{
    		// This panel is displayed to the user, so use the selected row if one is selected
        	int selectedRow = m_MicroscopyTable.getSelectedRow();
    		if (selectedRow >= 0 && selectedRow < wavelengths.size())
    		{
    			feeder = wavelengths.get(selectedRow);
    		}
    	}
    	else
    	{
    		// This panel is not displayed to the user, so use the currently edited channel.
    		NonProtocolModel model = NonProtocolModel.getInstance();
    		feeder = model.getCurrentWavelength();
    	}

    	// If the channel selected is not a 3DorProjection channel, then set it to null to go to next step.
    	if (feeder != null && !feeder.is3DorProjection())
    	{
    		feeder = null;
    	}
    	
    	// If still null, try using the first 3D channel in the channel list.
    	if (feeder == null && wavelengths != null && wavelengths.size() > 0)
    	{
    		// Channels with zero Z steps are skipped with a warning, so the first 3D-or-projection
    		// channel with at least one step wins; if none qualifies the method returns null.
    		for (Iterator<Wavelength> it = wavelengths.iterator(); it.hasNext(); )
    		{
    			Wavelength w = it.next();
    			if (w.is3DorProjection())
    			{
    				// Check to make sure the 3D parameters are not zero
    				if (w.getNumZ_steps() > 0)
    					return w;
    				else
    					Debug.warn("Invalid Z dimension parameters");
    			}
    		}
    	}
    	
    	return feeder;
	}
    
    /**
     * Get the standard string representation of the filter wavelength.
     * @param filterName	The name of the filter.
     * @param isExcitation	True for the excitation filter, false for the emission filter.
     * @return The wavelength in nm as a string, or null if unknown.
     */
	private String _getFilterWavelength_nm(String filterName, boolean isExcitation)
	{
		// A null name or -1 from the filter wheel lookup yields null; otherwise the decimal
		// string, e.g. 520 gives "520".
		int wavelength = -1;
		if (filterName != null)
    	{
			wavelength = ICFilterWheel.getFilterWavelength_nm(filterName, isExcitation);
    	}
		String wavelengthStr = (wavelength != -1) ? Integer.toString(wavelength) : null;
		
		return wavelengthStr;
	}
    
    // Lock down the UI when the protocol is running
    public void lockUI()
    {
    	// Disables every input of the card and sets m_IsUILocked, which the editors and renderers
    	// read; revalidate and repaint make the renderers redraw in the disabled state.
    	m_NumberOfChannelSpinner.setEnabled(false);
      	m_WavelengthDefinitionButton.setEnabled(false);
      	m_BinningComboBox.setEnabled(false);
		if(m_PolychroicComboBox != null) {
			m_PolychroicComboBox.setEnabled(false);
		}
      	
      	m_SaveFlatFieldCorrectionCheckBox.setEnabled(false);
		m_ApplyFlatFieldCorrectionCheckBox.setEnabled(false);
      	
      	m_Link3DParametersCheckBox.setEnabled(false);
        
        m_MicroscopyTable.setEnabled(false);

        m_IsUILocked = true;

        m_MicroscopyTable.revalidate();
        m_MicroscopyTable.repaint();
    }
    
    // Unlock the UI once the protocol has stopped running
    public void unlockUI()
    {
    	// Mirror of lockUI, re-enabling the same controls and clearing the lock flag.
    	m_NumberOfChannelSpinner.setEnabled(true);
      	m_WavelengthDefinitionButton.setEnabled(true);
		m_BinningComboBox.setEnabled(true);
		if(m_PolychroicComboBox != null) {
			m_PolychroicComboBox.setEnabled(true);
		}

      	m_SaveFlatFieldCorrectionCheckBox.setEnabled(true);
		m_ApplyFlatFieldCorrectionCheckBox.setEnabled(true);
      	
      	m_Link3DParametersCheckBox.setEnabled(true);
      	
        m_MicroscopyTable.setEnabled(true);

        m_IsUILocked = false;

        m_MicroscopyTable.revalidate();
        m_MicroscopyTable.repaint();
    }
    
	/**
	 * @return true if a binning option is selected.
	 */
    public boolean isBinningSelected()
    {
    	if( m_BinningComboBox.getSelectedItem() != null )
       		return true;
    	else
    		return false;
    }

    /**
	 * @return selected ROI option
	 */
    public CameraRoiSettings getSelectedRoiValue()
    {
    	return m_RoiComboBox.getRoiValue(); 
    }
    

    /**
	 * @return binning value
	 */
    public int getSelectedBinning()
    {
    	return m_BinningComboBox.getBinningValue();
    }
    
    /**
	 * @return index of the selected polychroic mirror, or -1
	 */
    public int getSelectedPolychroicMirrorPosition()
    {
    	// Returns -1 without a combo or a selection; otherwise the index the mirror list gives for
    	// the selected displayed name.
    	int returnVal = -1;
		int i = -1;
    	if(m_PolychroicComboBox != null) {
			Object selectedItem = m_PolychroicComboBox.getSelectedItem();
			if(selectedItem != null) {
				String selectedPolychroicName = ((ICPolychroicMirror)selectedItem).getDisplayedName();

				i = ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorIndexByDisplayedName(selectedPolychroicName);
			}
    	}

    	returnVal = i;
    	
    	return returnVal;
    }

    /**
     * Update the scan setup info from the GUI settings, parsing the selected binning into X and Y values.
     */
    public void updateScanSetupInfoFromGUI(ScanSetupInfo ssi)
    {
        // The channel count comes from the model's row count, which is the protocol's wavelength
        // count.
        Integer numChan = (Integer) m_MicroscopyTableModel.getRowCount();
        if (numChan != null) ssi.setNumberOfChannels(Int(numChan));
		
		// No combo or no selection stores -1 as the polychroic index.
		Object selectedPolychroicObj = (m_PolychroicComboBox != null ? m_PolychroicComboBox.getSelectedItem() : null);
		if(selectedPolychroicObj != null) {
			String selectedPolychroicName = ((ICPolychroicMirror)selectedPolychroicObj).getDisplayedName();
			ssi.setSelectedPolychroicIndex(ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorIndexByDisplayedName(selectedPolychroicName));
		} else {
			ssi.setSelectedPolychroicIndex(-1);
		}
		
        Object binningObj = m_BinningComboBox.getSelectedItem();
        if (binningObj != null)
        {
        	// Binning entries are strings such as "2X2", split on the letter X and trimmed, giving
        	// X and Y binning 2 and 2. A string without exactly two parts leaves the binning
        	// untouched, and a part that is not a number is logged and skipped.
        	String binningString = (String)binningObj;
        	StringTokenizer ST = new StringTokenizer(binningString, "X");
        	if (ST.countTokens() == 2)
        	{
            	String Bx = ST.nextToken();
            	String By = ST.nextToken();
            	try
            	{
            		int BinningX = Integer.parseInt(Bx.trim());
            		int BinningY = Integer.parseInt(By.trim());
            		ssi.setBinningX(BinningX);
            		ssi.setBinningY(BinningY);
            	}
            	catch (Exception ex)
            	{
            		Debug.warn(this, "Failed to retrieve binning info from gui", ex);
            	}

        	}
        }
        
        Object roiObj = m_RoiComboBox.getSelectedItem();
        
        // The ROI is stored only when the selected item is a CameraRoiSettings.
        if (roiObj != null && roiObj instanceof CameraRoiSettings)
        {
            ssi.setRoiValue((CameraRoiSettings) roiObj);
        }

        ssi.setSaveFlatFieldCorrection(m_SaveFlatFieldCorrectionCheckBox.isSelected());
        
        // One ChannelSetupInfo per table row, built by getChannelSetupInfoList.
        Vector <ChannelSetupInfo> CSIvector = new Vector <ChannelSetupInfo>();
        getChannelSetupInfoList(CSIvector);
        ssi.setChannelSetupInfoList(CSIvector);
        
        ssi.setShouldApplyFlatFieldCorrection(m_ApplyFlatFieldCorrectionCheckBox.isSelected());
        // When FFC will be applied, the files are re-checked after the flags are stored.
        if (m_ApplyFlatFieldCorrectionCheckBox.isSelected())
        {
        	// Check the state of FFC files
    		m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
        }
    }
    
	/**
	 * True only when linking is on and every row is 3D or 3D deconvolution; a max intensity row
	 * counts as non-3D here. With linking on and no rows, the loop never runs and the result is
	 * true.
	 */
	public boolean isAll3DandLinked()
	{
	    boolean isAll3D = false;
		synchronized (m_MicroscopyTableModel)
		{
			if (m_Link3DParametersCheckBox.isSelected() == false)
				return isAll3D;

			isAll3D = true;
			for (int i = 0; i < m_MicroscopyTableModel.getRowCount(); i++)
			{
				String imageModeName = (String)m_MicroscopyTableModel.getValueAt(i, IMAGE_TYPE_COL_INDEX);
				boolean is3D = ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_3D);
				boolean is3Decon = ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION);
				
				if (is3D || is3Decon)
				{
					isAll3D = true;
				}
				else // found a non 3D or 3D Deconvolution mode
				{
					isAll3D = false;
					break;
				}
			}
		}
		return isAll3D;
	}

    /**
     * Retrieve the values from the gui for a particular row in the table. Update the 
     * channelSetupInfo object accordingly.
     * 
     * @param channelSetupInfo	The object to update.
     * @param rowIndex   The row of the table to retrieve information from.     
     */
    public void retrieveChannelSetupInfoFromGUI(ChannelSetupInfo channelSetupInfo, int rowIndex)
    {
    	// Holds the Open Aper. value until the Aperture column is reached; in both confocal column
    	// sets Open Aper. comes first (column 4, before 7 or 8), so the flag is set when the
    	// aperture is converted.
    	boolean openAperture = false;
		synchronized (m_MicroscopyTableModel)
		{
	        // Walks the columns in order; null values are skipped, and the -1 index of an absent
	        // column never equals a column position. Laser power is truncated to a whole percent
	        // and divided by 100, so 50.0 becomes 0.5.
	        for (int i = 0; i < m_MicroscopyTableModel.getColumnCount(); i++)
	        {
	        	Object value = m_MicroscopyTableModel.getValueAt(rowIndex, i);
	        	if (value != null)
	        	{
		        	if (i == LABEL_COL_INDEX)
		            	channelSetupInfo.setLabel((String)value);
		        	else if (i == EXCITATION_COL_INDEX) {
		        		channelSetupInfo.setExFilterName((String) value);
		        	}
		        	else if (i == EMISSION_COL_INDEX)
		        		channelSetupInfo.setEmFilterName((String)value);
		        	else if (i == IMAGE_TYPE_COL_INDEX)
		        		channelSetupInfo.setImageTypeDescription((String)value);
		        	else if (i == OPEN_APERTURE_COL_INDEX)
		        		openAperture = ((Boolean)value).booleanValue();

					else if (i == EDGE_CONFOCAL_MODE_COL_INDEX) {
						channelSetupInfo.setEdgeConfocalMode(((Boolean) value).booleanValue());
					}
					else if (i == EXPOSURE_COL_INDEX)
		        		channelSetupInfo.setExposureTime_sec(Dbl(value));
		        	else if (i == LASER_POWER_COL_INDEX)
		            	channelSetupInfo.setLaserPower_frac(Int(value).intValue() / 100.0);
		        	else if (i == APERTURE_COL_INDEX) {
		        		// Airy units go back to a row count using the open aperture flag and the
		        		// row's excitation.
		        		double frac = Dbl(value);
		        		int rows = ApertureSpinner.apertureToRows(openAperture, (String)m_MicroscopyTableModel.getValueAt(rowIndex, EXCITATION_COL_INDEX), frac);
		            	channelSetupInfo.setApertureRows(rows);
		        	} else if (i == Z_INFO_COL_INDEX) {
						// Slices, start slice, step, frames to average and DOF factor travel
						// together in the Parameters cell.
						ZInfoTableObject zInfo = (ZInfoTableObject)value;
		        		channelSetupInfo.setZSlices((Integer)zInfo.zSlices);
		            	channelSetupInfo.setZStartSlice((Integer)zInfo.zStartIndex);
		            	channelSetupInfo.setZStep((Double)zInfo.zStep);
		            	channelSetupInfo.setFramesToAvg((Integer)zInfo.frameAvg);
		            	channelSetupInfo.setDOF_Factor((Double)zInfo.dof_factor);
		        	}
	        	}
	        }
	        // The row index is the channel index, since rows follow the protocol's list order.
	        channelSetupInfo.setChannelIndex(rowIndex);
	        
	        // Compute the Z_Section
        	Double zSection = 0.;
	        // The Z section is slices times step, e.g. 10 slices at 0.5 µm give 5.0 µm; 2.5D rows
	        // use their stored section instead.
	        Integer zSlices = (Integer)_getZValue(rowIndex, Z_SLICES_COL_INDEX);
	        Double zStep = (Double)_getZValue(rowIndex, Z_STEP_COL_INDEX);

	        if (zSlices != null && zStep != null)
	        	zSection = zSlices * zStep;
	        
	        // In 2.5D mode the section is stored directly
	        if (ImageModeConfig.isMatchingAndValid(channelSetupInfo.getImageTypeDescription(), ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D))
	        {
				zSection = Dbl(_getZValue(rowIndex, Z_SECTION_COL_INDEX));
	        }
	        
			channelSetupInfo.setZSection(zSection);
		}
    }

    /**
     * Appends one new ChannelSetupInfo per row to the caller's vector under the model lock; the
     * vector is not cleared first.
     */
    public void getChannelSetupInfoList(Vector <ChannelSetupInfo> CSIvector)
    {
		synchronized (m_MicroscopyTableModel)
		{
			for (int i = 0; i < m_MicroscopyTableModel.getRowCount(); i++)
			{
				ChannelSetupInfo channelSetupInfo = new ChannelSetupInfo();
				retrieveChannelSetupInfoFromGUI(channelSetupInfo, i);
				CSIvector.addElement(channelSetupInfo);
			}
		}
    }
    
    /*
     * Reacts to table changes: refreshes the flat-field status when the filters change
     * and recomputes the Z section when the Z parameters change.
     */
	public void tableChanged(TableModelEvent ev)
	{
		// fireTableDataChanged events report column -1 (all columns), so the col > 0 test skips
		// whole-table refreshes; it also skips column 0, the Name column.
		int row = ev.getFirstRow();
		int col = ev.getColumn();
		
		if (col > 0) // avoid initialization 
		{
			// check if filter names changed
			if (col == EXCITATION_COL_INDEX || col == EMISSION_COL_INDEX)
			{
				// The FFC lookup works per excitation and emission pair, so a filter change
				// re-checks the files when FFC is in use, and the FFC frame is refreshed once both
				// filters are set.
				if (m_SaveFlatFieldCorrectionCheckBox.isSelected() || m_ApplyFlatFieldCorrectionCheckBox.isSelected())
	        	{
					// Check the state of all FFC files
	        		m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
	        	}

				// Refresh the FFC internal frame once both filters are set
				if(m_MicroscopyTableModel.getValueAt(row, EXCITATION_COL_INDEX) != null 
						&& m_MicroscopyTableModel.getValueAt(row, EMISSION_COL_INDEX) != null) {
					m_MainFrame.getFlatFieldCorrectionInternalFrame().refresh();
				}

				// Warn when the filters of the cell counting channel change
				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol(true);
				if (protocol != null)
				{
					SegmentationParameters segmentationParameters = protocol.getPlateMap().getSegmentationParameters();
					// getWave_index identifies the cell counting channel; a filter change on that
					// row shows the balloon over the edited cell for 3000 ms.
					if (segmentationParameters != null && row == segmentationParameters.getWave_index())
					{
						m_CellCountingTip.setCaption("<html><b>Cell Counting Channel</b></html>");
						m_CellCountingTip.setText("<html>Filter changed</html>");
						m_CellCountingTip.setCellPosition(row, col);
						m_CellCountingTip.refreshLocation();
						BoxerBalloonTipTimingUtil.showTimedBalloon(m_CellCountingTip, 3000, false);
					}
				}
			}

			else if (col == Z_INFO_COL_INDEX)
			{
				// For 2.5D the section is entered directly, so only other modes recompute it.
				String imageType = (String) m_MicroscopyTableModel.getValueAt(row, IMAGE_TYPE_COL_INDEX);

				boolean is2_5D  = ImageModeConfig.isMatchingAndValid(imageType, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D);

				if (!is2_5D){
					Integer Z_Slices = (Integer) _getZValue(row, Z_SLICES_COL_INDEX);
					Double Z_Step = (Double) _getZValue(row, Z_STEP_COL_INDEX);
					
					double Z_Section = 0.0;
					{
						// The section is |slices × step| when there is more than one slice, else
						// 0; e.g. 5 slices at -0.4 µm give 2.0 µm.
						if (Z_Slices > 1)
							Z_Section = Math.abs(Z_Slices * Z_Step);
					}
		
					// Need to block the listener because the next statement calls this method.
					// This can lead to an infinite loop.
					m_MicroscopyTableModel.removeTableModelListener(this);
					_setZValue(Z_Section, row, Z_SECTION_COL_INDEX);
					m_MicroscopyTableModel.addTableModelListener(this);
					
					// The linked values then spread to the other 3D rows;
					// m_IsUpdatingZDimensionParameters stops this from recursing when those writes
					// come back here.
					if (m_Link3DParametersCheckBox.isSelected() == true)
					{
						updateLink3DParameters(ProtocolConfig.getCurrentProtocol());
					}
				}
			}
		}
		
		// Notify the acquisitions card panel since some of the parameters can be tied to the
		// wavelengths being active or not.
		m_ParentInternalFrame.getAcquisitionOptionCardPanel().updateWavelengthSetupInfo(true);
	    m_ParentInternalFrame.getTimeSeriesCardPanel().updateTimeSeriesFromProtocol();

		m_MicroscopyTable.repaint();
	}
    
	/**
	 * Builds one excitation | emission string per channel, counting from the spinner value; a null
	 * filter appears as the text null through string concatenation.
	 */
	public String[] getFilterPairNameList()
	{
		int cnt = Int(m_NumberOfChannelSpinner.getValue()).intValue();
		
		String[] filterpair = new String[cnt];
		
		for(int i = 0; i < cnt; ++i){
			filterpair[i] = m_MicroscopyTableModel.getValueAt(i, EXCITATION_COL_INDEX)
							+ " | " +
							m_MicroscopyTableModel.getValueAt(i, EMISSION_COL_INDEX);
		}
		
		return filterpair;
	}

    /**
     * Grows the protocol with default wavelengths or removes channels from the end until the row
     * count matches. The loop start is read once, so shrinking 3 rows to 1 removes index 2 and
     * then index 1. Each add or remove fires a full table refresh.
     */
    private void _setRowCount(int rowCount)
    {
    	assert(rowCount >= 0);
    	
		synchronized (m_MicroscopyTableModel)
		{
			if (rowCount == m_MicroscopyTableModel.getRowCount())
			{
				return;
			}
			else if (rowCount > m_MicroscopyTableModel.getRowCount())
			{
				for (int i = m_MicroscopyTableModel.getRowCount(); i < rowCount; i++)
				{
					m_MicroscopyTableModel.addRow(Wavelength.getDefaultWavelength());
				}
			}
			else
			{
				for (int i = m_MicroscopyTableModel.getRowCount(); i > rowCount; i--)
				{
					m_MicroscopyTableModel.removeRow(i-1);
				}
			}
		}
    }
       
    /**
     * Exact, case-sensitive lookup; returns the list's own string or null, and a null name never
     * matches.
     */
    public String _findExFilterByName(String exFilterName) {
    	String exFilterNm = null;
    	for(String extmp : m_ExList) {
    		if(extmp.equals(exFilterName)) {
    			exFilterNm = extmp;
    			break;
    		}
    	}
    	return exFilterNm;
    }

	/**
	 * Same lookup over the emission filter names.
	 */
	public String _findEmFilterByName(String emFilterName) {
		String emFilterNm = null;
		for(String emtmp : m_EmList) {
			if(emtmp.equals(emFilterName)) {
				emFilterNm = emtmp;
				break;
			}
		}
		return emFilterNm;
	}
	
	/**
	 * Re-derives objective-dependent values for every row. Nothing happens without a selected lens
	 * and its map entry. Signal Max rows get a Z step equal to the lens depth of field at the
	 * row's emission wavelength, but only when doUpdate is true; phase contrast and DIC rows
	 * always get a step derived from magnification. Apertures are then re-fitted to the objective.
	 */
	public void objectiveSelectionChanged(boolean doUpdate) {
		synchronized (m_MicroscopyTableModel)
		{
			int selectedLensID = m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId();
			if (selectedLensID != -1)
			{
				LensIdMap apData = ScanManager.getSharedInstance().getLensIdMapList().get(selectedLensID);
				
				if (apData != null)
				{
					ICScanner scanner = ICScanner.getSharedInstance();
					
					ICLen lens = scanner.getICLenList().getLensById(selectedLensID);
					
					// If Signal Max then update the Depth of Field
					for(int i = 0; i < m_MicroscopyTable.getRowCount(); i++) {
						String imageModeName = (String)m_MicroscopyTableModel.getValueAt(i, IMAGE_TYPE_COL_INDEX);
						
						if(ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX)) {
							String selectedExName = (String)m_MicroscopyTableModel.getValueAt(i, EXCITATION_COL_INDEX);

							UserDefinedWavelength userDefinedWavelength = _findMatchingUserDefinedWavelength(selectedExName);

							if(userDefinedWavelength != null) {
								// Set the matching excitation filter name if it had been set as a predefined filter
								selectedExName = userDefinedWavelength.getExFilterName();	
							}

							// Depending on the doUpdate flag, reset the Z step from the depth of field
							if(doUpdate) {
								// The depth of field is taken at the row's emission filter.
								String selectedEmName = (String)m_MicroscopyTableModel.getValueAt(i, EMISSION_COL_INDEX);

								// acquire this to multiply by the Z step size gotten from the lens object
								double pixelFactor = scanner.getCamera().getPixelSizeX_um();
								// The emission filter is looked up by the row's emission name; the
								// camera pixel size and that filter's wavelength in nm feed the
								// lens depth of field.
								double emWavelength = scanner.getFilterSet().getEmFilterWheel().getFilterByName(selectedEmName).getWaveLength_nm();

								double zStep = lens.getDepthOfField_um(pixelFactor, emWavelength);
								_setZValue(zStep, i, Z_STEP_COL_INDEX);
							}
							
						} else if(ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST) ||
										   ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_DIC)) {
							double iataZStep = ICSCommonUtil.getIatiaZStep(lens.getMagnification());
							_setZValue(iataZStep, i, Z_STEP_COL_INDEX);
						} 
					}

					// Editor and renderer both get the objective's NA, the sample-plane pixel size
					// (CCD pixel size divided by magnification, e.g. 6.5 µm at 20x gives 0.325 µm)
					// and the objective's allowed row range.
					if (APERTURE_COL_INDEX != -1)
					{
						m_ApertureEditor.setNA(lens.getNA());
						m_ApertureEditor.setPixelSize(scanner.getCamera().getCCDPixelSizeX_um() / lens.getMagnification());
						m_ApertureEditor.setMinRows(apData.getLineConfocalRowsMin());
						m_ApertureEditor.setMaxRows(apData.getLineConfocalRowsMax());
						
						m_ApertureRenderer.setNA(lens.getNA());
						m_ApertureRenderer.setPixelSize(scanner.getCamera().getCCDPixelSizeX_um() / lens.getMagnification());
						m_ApertureRenderer.setMinRows(apData.getLineConfocalRowsMin());
						m_ApertureRenderer.setMaxRows(apData.getLineConfocalRowsMax());
						
						// iterator over all wavelengths and adjust computed airy disks to the current objective.
						for(int i = 0; i < m_MicroscopyTable.getRowCount(); i++)
						{
							// Each row's Airy-unit value is converted to a row count for this
							// objective, clamped to the allowed range (e.g. 60 rows with a 50
							// maximum becomes 50), and converted back, so the stored aperture
							// stays within what the objective allows.
							int wavelengthNM = ICFilterWheel.getFilterWavelength_nm((String)m_MicroscopyTableModel.getValueAt(i, EXCITATION_COL_INDEX), true);
							int rows = ApertureSpinner.getRowsValue(
									wavelengthNM, 
									lens.getNA(), 
									scanner.getCamera().getCCDPixelSizeX_um() / lens.getMagnification(), 
									Dbl(m_MicroscopyTableModel.getValueAt(i, APERTURE_COL_INDEX)).doubleValue());
							
							if (rows < apData.getLineConfocalRowsMin())
								rows = apData.getLineConfocalRowsMin();
							else if (rows > apData.getLineConfocalRowsMax())
								rows = apData.getLineConfocalRowsMax();					
							
							// An open-aperture row count keeps the 3.0 AU default instead of a
							// computed value; a computed -1 leaves the cell unchanged.
							Double airyDiskSize = 3.d;
							
							// the open aperture row count keeps the default size
							if (rows != BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows())
							{
								airyDiskSize = ApertureSpinner.getAiryDisk(wavelengthNM, lens.getNA(), scanner.getCamera().getCCDPixelSizeX_um() / lens.getMagnification(), rows);
							}
	
							if (airyDiskSize != -1.d)
							{
								// Written through the table, so the model converts the Airy units
								// back to rows and stores them.
								m_MicroscopyTable.setValueAt(airyDiskSize, i, APERTURE_COL_INDEX);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Summary text for the Parameters cell, underlined to look like a link: slice count for 3D, 3D
	 * deconvolution and max intensity; formatted section for 2.5D; frames averaged for the 2D
	 * family; DOF factor with one decimal for flat phase; a single space otherwise. Example: a 3D
	 * row with 7 slices reads Z Slices: 7.
	 */
	public static String formatImgParamsString(String imageModeName, Integer Z_Slices, Double Z_Step, Double Z_Section, 
				Integer z_StartIndex, Integer frame_avg, Double dof_factor)
	{
		String ImgParamsString = " ";
		try
		{
			if (ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_3D)
					|| ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)
					|| ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY)) {
				ImgParamsString = String.format("<HTML><p style=\"text-decoration:underline\">Z Slices: %d</B></HTML>", Z_Slices);
			} else if (ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)) {
				ImgParamsString = String.format("<HTML><p style=\"text-decoration:underline\">Section: %s</B></HTML>", ProtocolFormatters.ZSectionFormatter.valueToString(Z_Section));
			} else if (ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D) 
					|| ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON)
					|| ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON)) {
				ImgParamsString = String.format("<HTML><p style=\"text-decoration:underline\">Frame Avg: %d</B></HTML>", frame_avg);
			} else if (ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_FLAT_PHASE)) {
				ImgParamsString = String.format("<HTML><p style=\"text-decoration:underline\">DOF Factor: %.1f</B></HTML>", dof_factor);
			} else {
				ImgParamsString = " ";
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		return ImgParamsString;
	}
	
    /**
     * Renderer counterpart of ImageTypeCellEditor with its own model instance.
     */
    private class ImageTypeCellRenderer extends ComboBoxTableCellRenderer
    {

        public ImageTypeCellRenderer()
        {
            super(new ImageTypeComboBoxModel());
        }

    }
    
    /**
     * Image column editor that checks a chosen mode before storing it and then adjusts the row's Z
     * step, slice count and start index to suit the new mode.
     */
    private class ImageTypeCellEditor extends ComboBoxTableCellEditor implements 
    	ActionListener
    {

        public ImageTypeCellEditor()
        {
           super(new ImageTypeComboBoxModel());
           setPopupMenuWidth(150);
           addActionListener(this);
        }
       
   		/**
   		 * Runs on each combo action. A null selection resets the row to 2D. A Brightfield-only
   		 * mode needs a Brightfield excitation, directly or through the matching predefined
   		 * channel; 3D deconvolution and Signal Max are refused when scan analysis is on. A refusal
   		 * puts the previous mode back into the editor and renderer and shows a status message.
   		 */
   		public void actionPerformed(ActionEvent e)
   		{
   			String selectedCellValue = (String)getCellEditorValue();
   			int validSelection = 1;
   			
   		    int row = m_MicroscopyTable.getSelectedRow();
   			
   		    // Read before anything is written, so a refused choice can be put back.
   		    String previousImageTypeName = (String)m_MicroscopyTableModel.getValueAt(row, IMAGE_TYPE_COL_INDEX);
   		    if(selectedCellValue == null) {
   		    	m_MicroscopyTable.setValueAt(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D), row, IMAGE_TYPE_COL_INDEX);   				
   			} else { // the cell editor has been changed by the user
   				// Brightfield imaging modes require a Brightfield excitation
   				boolean isBrightField = ImageModeConfig.isBrightFieldImagingMode(selectedCellValue);
   				
   				if(isBrightField) {
					String selectedExName = (String) m_MicroscopyTableModel.getValueAt(row, EXCITATION_COL_INDEX);
					if(selectedExName != null && !selectedExName.equals("Brightfield")) {
						
						UserDefinedWavelength userDefinedWavelength = _findMatchingUserDefinedWavelength(selectedExName);
						
						if(userDefinedWavelength == null || !userDefinedWavelength.getExFilterName().equals("Brightfield")) {
							m_ImageTypeCellRenderer.setSelectedItem(previousImageTypeName);
		        			setSelectedItem(previousImageTypeName);
		        			String message = selectedCellValue + " imaging only works with Brightfield illumination";
		            		m_MainFrame.displayStatus("Invalid imaging mode",message);
		            		validSelection = 0;
						}
					}
   				}
				boolean isDecon = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION);
				boolean isMax = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX);
				if((isDecon || isMax) && ProtocolConfig.getCurrentProtocol().getReviewScanProtocol().isUseScanAnalysis()) {
					m_ImageTypeCellRenderer.setSelectedItem(previousImageTypeName);
					setSelectedItem(previousImageTypeName);
					m_MainFrame.displayStatus("Invalid imaging mode","Advanced 2D and 3D Deconvolution are not allowed with analysis");
					validSelection = 0;
				}
				
				if(validSelection != 0) {
					
					// Storing the mode makes setValueAt call updateLink3DParameters.
					m_MicroscopyTable.setValueAt(selectedCellValue, row, IMAGE_TYPE_COL_INDEX);
		   			// Update the Z step for the new image type
		   			int selectedLensID = m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId();
		   			// Z step by mode, only with a selected objective: Signal Max takes the lens
		   			// depth of field at the row's emission wavelength, phase contrast and DIC a
		   			// magnification-based step, and the 2D family and 2.5D a zero step and zero
		   			// section.
		   			if (selectedLensID != -1)
		   			{
		   				LensIdMap apData = ScanManager.getSharedInstance().getLensIdMapList().get(selectedLensID);
		   				if (apData != null) {
		   					 ICScanner scanner = ICScanner.getSharedInstance();
		   					 ICLen lens = scanner.getICLenList().getLensById(selectedLensID);
		   				
		   					String imageModeName = (String)m_MicroscopyTableModel.getValueAt(row, IMAGE_TYPE_COL_INDEX);
		   					
		   					if (ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX))
		   					{
		   						// acquire this to multiply by the Z step size gotten from the lens object
		   						double pixelFactor = scanner.getCamera().getPixelSizeX_um();
		   						
		   						String selectedExName = (String)m_MicroscopyTableModel.getValueAt(row, EXCITATION_COL_INDEX);
								UserDefinedWavelength userDefinedWavelength = _findMatchingUserDefinedWavelength(selectedExName);
		   						if(userDefinedWavelength != null) {
									// Set the matching excitation filter name if it had been set as a predefined filter
									selectedExName = userDefinedWavelength.getExFilterName();		   							
		   						}
								 double emWavelength = scanner.getFilterSet().getEmFilterWheel().getFilterByName((String)m_MicroscopyTableModel.getValueAt(row, EMISSION_COL_INDEX)).getWaveLength_nm();
		   						
		   						double zStep = lens.getDepthOfField_um(pixelFactor, emWavelength);
		   						_setZValue(zStep, row, Z_STEP_COL_INDEX);
		   						
		   					} else if(ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST) ||
									   ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_DIC)) {
							double iataZStep = ICSCommonUtil.getIatiaZStep(lens.getMagnification());
							 _setZValue(iataZStep, row, Z_STEP_COL_INDEX);
		   					} else if(ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D) ||
									   ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON) ||
									   ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON) ||
		   							   ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)) {
		   						// The step is written silently; the section write sends the single
		   						// channel event.
		   						m_IsNotifying = false;
		   						_setZValue(0.0, row, Z_STEP_COL_INDEX);
		   						m_IsNotifying = true;
		   						_setZValue(0.0, row, Z_SECTION_COL_INDEX);
		   					}		   					
		   				}
		   				
					}
					boolean isDIC = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_DIC);
					boolean isPhase = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST);
					isMax = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX);

					// Slice counts: 2D-type modes get 1 slice starting at 0; 3D, 3D deconvolution
					// and max intensity get at least 3 slices; phase contrast, DIC and Signal Max
					// get 3 slices.
					if (!isDIC && !isPhase && !isMax) {
						boolean is3D = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_3D);
						boolean is3Decon = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION);
						boolean isZStack = ImageModeConfig.isMatchingAndValid(selectedCellValue, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY);

						if (!is3D && !is3Decon && !isZStack) {
							m_IsNotifying = false;
							_setZValue(1, row, Z_SLICES_COL_INDEX);
							m_IsNotifying = true;
							_setZValue(0, row, Z_START_COL_INDEX);

						} else {
							int currentZSlices = 1;

							// Example: a row switched to 3D with 1 slice becomes 3 slices starting
							// at index 1; a row already at 9 slices keeps 9 and its start index.
							currentZSlices = (Integer) _getZValue(row, Z_SLICES_COL_INDEX);

							// We always want to make sure we are in 3dimensional mode....
							if (currentZSlices < 3) {
								m_IsNotifying = false;
								_setZValue(3, row, Z_SLICES_COL_INDEX);
								m_IsNotifying = true;
								_setZValue(1, row, Z_START_COL_INDEX);
							}

							double currentZStep_um = (Double) _getZValue(row, Z_STEP_COL_INDEX);
							if (currentZStep_um == 0)
								Debug.info("Warning: the Z step size is zero.");
							
							// With linking on, the shared values then overwrite this row's slices,
							// step and start index.
							if (m_Link3DParametersCheckBox.isSelected() == true)
							{
								updateLink3DParameters(ProtocolConfig.getCurrentProtocol());
							}
						}
					} else { // for phase contrast, DIC and signal max we always want to have 3 slices.
						_setZValue(3, row, Z_SLICES_COL_INDEX);
					}
				}
			}
   			
			// Runs after valid and refused choices alike: the exposure is re-validated for the
			// row's channel, and a different result is written back to the Exposure cell.
			Wavelength w = ProtocolConfig.getCurrentProtocol().getWavelengths().get(row);
			
			Double exp_sec = w.validateExposure(w.getExposure_sec());
			if(exp_sec != w.getExposure_sec()) // Catch autocorrect by constraints
			{
				m_MicroscopyTable.setValueAt(exp_sec, row, EXPOSURE_COL_INDEX);
			}
		}	
    }
        
	/**
	 * Table model with no storage of its own: every call reads or writes the current protocol's
	 * wavelength list, so row i is wavelength i and changes made elsewhere show after a refresh.
	 */
	class MicroscopyTableModel extends AbstractTableModel implements Reorderable
	{
	    
	    /**
	     * Constructor
	     */
	    public MicroscopyTableModel()
	    {
	        super();
	    }
	    
	    // channel modified change
	    public void channelsChange()
	    {
	        // Full refresh for changes made outside the table.
	        fireTableDataChanged();			// updates from outside this model
	    }
	    
	    /* (non-Javadoc)
	     * @see javax.swing.table.TableModel#getRowCount()
	     */
	    public int getRowCount() 
	    {
	        // Zero rows when there is no current protocol or it has no list.
	        AcquisitionProtocol ap = ProtocolConfig.getCurrentProtocol(true);
	        if (ap == null) return 0;
	        ArrayList<Wavelength> wvl = ap.getWavelengths();
	        
	        return ((wvl != null) ? wvl.size() : 0);
	    }
	    
	    /**
	     * Sets the row count.
	     */
	    public void setRowCount(int wavelengthCount)
	    {
	        // Only shrinks: channels past the new count are removed from the end through
	        // RemoveChannelAction; a larger count adds nothing. Example: 5 channels and a count of
	        // 3 remove indices 4 and 3.
	        ArrayList<Wavelength> wvl = ProtocolConfig.getCurrentProtocol(true).getWavelengths();
	        for (int i = wvl.size() - 1; i >= wavelengthCount; i--)
	            RemoveChannelAction.exec(wvl.get(i));
	        fireTableDataChanged();
	    }
	    
	    /* (non-Javadoc)
	     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	     */
	    public String getColumnName(int col) 
	    {
	        // Returns the HTML form once _initializeTable has run.
	        return m_TableColumnNames[col];
	    }
	
	    /* (non-Javadoc)
	     * @see javax.swing.table.TableModel#getColumnCount()
	     */
	    public int getColumnCount() 
	    {
	        return m_TableColumnNames.length;
	    }
	    
	    /**
	     * Add a row to the table and related data list.
	     */
	    public void addRow(Wavelength newWavelength)
	    {
	        // The channel is added through AddChannelAction rather than directly to the list, then
	        // the whole table refreshes.
	        AddChannelAction.exec(null, newWavelength, false);
	        
	        fireTableDataChanged();
	    }
	
	    /**
	     * Removes a row from the table and related data list.
	     */
	    public void removeRow(int rowIndex)
	    {
	        AcquisitionProtocol ap = ProtocolConfig.getCurrentProtocol(true);
	        // Removal also goes through RemoveChannelAction before the full refresh.
	        RemoveChannelAction.exec(ap.getWavelengths().get(rowIndex));
	        
	        fireTableDataChanged();
	    }
	
	    /* (non-Javadoc)
	     * @see javax.swing.table.TableModel#getValueAt(int, int)
	     */
	    public Object getValueAt(int rowIndex, int colIndex)
	    {
	        Object returnVal = null;
	        ArrayList<Wavelength> wvl = ProtocolConfig.getCurrentProtocol(true).getWavelengths();

	        assert(rowIndex < wvl.size());
	        Wavelength w = wvl.get(rowIndex);
	        // Maps each column to a Wavelength field; Acquire and FFC Status yield null.
	        if (colIndex == LABEL_COL_INDEX)
	        	returnVal = w.getLabel_Em();
	        else if (colIndex == EXCITATION_COL_INDEX)
	            returnVal = w.getExFilterName();
	        else if (colIndex == EMISSION_COL_INDEX)
	            returnVal = w.getEmFilterName();
			else if (colIndex == TARGET_COL_INDEX)
				returnVal = w.getTargetType();
	        else if (colIndex == IMAGE_TYPE_COL_INDEX)
	        	returnVal = w.getImageModeName();
	        else if (colIndex == OPEN_APERTURE_COL_INDEX)
	        	returnVal = w.getOpenAperture();
			else if (colIndex == EDGE_CONFOCAL_MODE_COL_INDEX) {
				returnVal = w.getEdgeConfocalMode();
			}
	        else if (colIndex == EXPOSURE_COL_INDEX)
	            returnVal = w.getExposure_sec();
	        else if (colIndex == LASER_POWER_COL_INDEX)
	            returnVal = w.getLaser_power_pct();
	        else if (colIndex == APERTURE_COL_INDEX)
	        {
	        	// get the current excitation filter name
	        	String exFilterName = w.getExFilterName();
	            // The stored value is a row count; it is shown in Airy units for the row's
	            // excitation and the selected objective, and a negative result is logged.
	            int lensId = m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId();
	        	int windowSplit_rows = w.getAperture_rows();
	            returnVal = ApertureSpinner.rowsToAperture(exFilterName, lensId, windowSplit_rows);
	            if ((double)returnVal < 0d)
	            	Debug.info(String.format("Invalid aperture setting. EX=%s, LensID=%d, rows=%d, AU=%.3f", exFilterName, lensId, windowSplit_rows, returnVal));
	        } else if (colIndex == Z_INFO_COL_INDEX) {
				// A fresh object per call: changing its fields has no effect until it is passed
				// back to setValueAt.
				ZInfoTableObject zInfo =  new ZInfoTableObject();
				zInfo.zSection = (Double) w.getZ_section_um();
				zInfo.zSlices = (Integer) w.getNumZ_steps();
				zInfo.zStep = (Double)w.getZ_step_um();
				zInfo.zStartIndex =  (Integer)w.getZ_start_index();
				zInfo.frameAvg = (Integer) w.getFramesToAvg();
				zInfo.dof_factor = (Double) w.getDOF_Factor();
				returnVal = zInfo;
			} else if (colIndex == FFC_STATUS_COL_INDEX){
				
			}

	        return returnVal;
	    }
	
	    /* 
	     * (non-Javadoc)
	     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	     */
	    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	    {
	    	AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol(true);
	    	// A row index past the list, as when a channel was removed while its cell was being
	    	// edited, is ignored.
	    	if (rowIndex >= protocol.getWavelengths().size()){
	    		return; // the row no longer exists
			}

	        // Only update the wavelength and notify the channel listeners if the value actually changes.
	        // Setting the same value happens when the user selects the cell and presses Enter
	        // without changing the value.
	        if (this.getValueAt(rowIndex, columnIndex) != aValue 
	            && (this.getValueAt(rowIndex, columnIndex) == null || !this.getValueAt(rowIndex, columnIndex).equals(aValue)))
	        {
		        // Equal values skip the update and the channel event, though the cell update below
		        // still fires. A ZInfoTableObject equals only itself, and each read builds a new
		        // one, so Z writes always pass this check.
		        Wavelength wavelength = protocol.getWavelengths().get(rowIndex);
		        
		        if (columnIndex == LABEL_COL_INDEX)
				{
					// The label is set only when it differs from the one displayed.
					if(!wavelength.getLabel_Em().equals(aValue)){
						wavelength.setLabel((String)aValue);
					}
				}
		        else if (columnIndex == EXCITATION_COL_INDEX)
		        {

					String exWavelengthName = (String)aValue;
					// null is allowed, just bypass
					if(exWavelengthName != null) {
						
						// A name matching a predefined channel loads that channel's definition:
						// label cleared, name, both filters with their wavelengths, the polychroic
						// or none, and the user-defined flag.
						UserDefinedWavelength userDefinedWavelength = _findMatchingUserDefinedWavelength(exWavelengthName);
						
						if(userDefinedWavelength != null){
							wavelength.setLabel(""); //switch to new predefined Excitation
							wavelength.setName(userDefinedWavelength.getName());
							wavelength.setExFilterName(userDefinedWavelength.getExFilterName());
							wavelength.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(userDefinedWavelength.getExFilterName(), true));

							wavelength.setEmFilterName(userDefinedWavelength.getEmFilterName());
							wavelength.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(userDefinedWavelength.getEmFilterName(), false));

							if(userDefinedWavelength.getSelectedPolychroic() == null) {
								wavelength.setWave_polychroic(null);
							} else {
								wavelength.setWave_polychroic(new Polychroic(wavelength.getProtocolMemberOwner(), userDefinedWavelength.getSelectedPolychroic(), null));
							}

							wavelength.setUser_defined(true);
						} else {
							// Otherwise the value is a plain excitation filter, and the channel
							// loses its predefined name and polychroic.
							String existingName = wavelength.getName();

							wavelength.setExFilterName(exWavelengthName);
							wavelength.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(exWavelengthName, true));
							wavelength.setName(null);
							wavelength.setUser_defined(false);
							wavelength.setWave_polychroic(null);

							// A former predefined channel without a custom label gets the label
							// name* when its filters no longer match that definition; e.g. channel
							// Alpha given another excitation shows Alpha*.
							if(	(wavelength.getLabel(false) == null || (wavelength.getLabel(false)).isEmpty()) && 
								(existingName != null) ) {
								
								UserDefinedWavelength existingPredefined = 
										BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthByName(existingName);

								if(existingPredefined != null) {
									if(!exWavelengthName.equals(existingPredefined.getExFilterName()) ||
											!wavelength.getEmFilterName().equals(existingPredefined.getEmFilterName())) {
										wavelength.setLabel(existingName + "*");
									}
								}
								MicroscopyCardPanel.this.m_MicroscopyTable.repaint();
							}
						}
					}
		        }
		        else if (columnIndex == EMISSION_COL_INDEX)
		        {
					// Any emission change makes the channel custom; without a custom label, the
					// former name followed by * marks it as modified.
					String existingName = wavelength.getName();

					String emWavelengthName = (String)aValue;
					wavelength.setEmFilterName(emWavelengthName);
					wavelength.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(emWavelengthName, false));
					wavelength.setName(null);
					wavelength.setUser_defined(false);

					// Display * for any modified name
					if(	(wavelength.getLabel(false) == null || (wavelength.getLabel(false)).isEmpty()) &&
						(existingName != null)) {
						wavelength.setLabel(existingName + "*");
						MicroscopyCardPanel.this.m_MicroscopyTable.repaint();
					}
		        }
				else if (columnIndex == TARGET_COL_INDEX)
				{
					if(!wavelength.getTargetType().equals(aValue)){
						wavelength.setTargetType((String)aValue);
					}
				}
		        else if (columnIndex == IMAGE_TYPE_COL_INDEX)
		        {
					// A changed mode can add the row to or remove it from the linked 3D set, so
					// the shared parameters are applied again.
					if(!wavelength.getImageModeName().equals(aValue)){
						wavelength.setImageModeName((String)aValue);
						updateLink3DParameters(protocol);
					}
		        }
		        else if (columnIndex == OPEN_APERTURE_COL_INDEX)
		        {
		        	wavelength.setOpenAperture(((Boolean)aValue).booleanValue(), true);
				}

				else if (columnIndex == EDGE_CONFOCAL_MODE_COL_INDEX) {
					// Switching edge confocal mode on forces the open aperture off; switching it
					// off leaves the aperture flag as it was.
					wavelength.setEdgeConfocalMode(((Boolean) aValue).booleanValue());
					if (wavelength.getEdgeConfocalMode()) {
						wavelength.setOpenAperture(false);
					}
				}
		        else if (columnIndex == EXPOSURE_COL_INDEX)
		        {
		        	wavelength.setExposure_sec(Dbl(aValue));
		        }
		        else if (columnIndex == LASER_POWER_COL_INDEX)
		        {
		            // Int truncates, so 37.9 percent is stored as 37.
		            wavelength.setLaser_power_pct(Int(aValue));
		        }
		        else if (columnIndex == APERTURE_COL_INDEX)
		        {
		        	// Airy units become a row count only with a valid excitation wavelength and a
		        	// selected objective; a result equal to the open-aperture row count is not
		        	// stored, leaving the previous count. Without either, the open-aperture row
		        	// count is stored.
		        	if (wavelength.getExFilterWavelength_nm() > 0)
		            {
						if (m_ParentInternalFrame.getObjectiveCardPanel().getSelectedLensId() != -1) {
							int rows = ApertureSpinner.apertureToRows(wavelength.getOpenAperture(), wavelength.getExFilterName(), Dbl(aValue));
							if(rows != BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows()) {
								wavelength.setAperture_rows(rows);
							}
						} else {
							// if there is no objective selected...then force open aperture
							wavelength.setAperture_rows(BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows());
						}
		            } else {
						// if the excitation filter wavelength is invalid for a channel, then force open aperture
						wavelength.setAperture_rows(BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows());
					}
		        }
		        else if (columnIndex == Z_INFO_COL_INDEX)
		        {
					// All six Z fields are copied from the cell object into the channel.
					ZInfoTableObject zInfo = (ZInfoTableObject) aValue;
					wavelength.setZ_section(zInfo.zSection);
					wavelength.setNumZ_steps(zInfo.zSlices);
					wavelength.setZ_step_um(zInfo.zStep);
					wavelength.setZ_start_index(zInfo.zStartIndex);
					wavelength.setFramesToAvg(zInfo.frameAvg);
					wavelength.setDOF_Factor(zInfo.dof_factor);
		        } else if (columnIndex == FFC_STATUS_COL_INDEX){
		        	
		        }

		        // Tell the interested parties that this wavelength modified. The notification will trigger the 
		        // wavelength card to be updated. That card may not always be visible and so it cannot depend solely
		        // on a table model change.
		        
				if(m_IsNotifying){
					// Listening is off while the event goes out, so this panel's channelModified
					// returns early on its own change.
					try {
						m_IsListening = false;
						EventNotifier.getInstance().notifyChannelModified(protocol, wavelength);
					}finally{
						m_IsListening = true;
					}
				}
	        }
	        
	        // Fires even when the value did not change. An Open Aper. change also refreshes the
	        // Aperture cell, whose editability depends on it.
	        fireTableCellUpdated(rowIndex, columnIndex);

	        if (columnIndex == OPEN_APERTURE_COL_INDEX)
	        	fireTableCellUpdated(rowIndex, APERTURE_COL_INDEX);
	    }
	
	    /* 
	     * (non-Javadoc)
	     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	     */
	    public boolean isCellEditable(int rowIndex, int columnIndex) 
	    { 
	    	// Aperture-related columns and Power are locked for a Brightfield or missing
	    	// excitation, including a predefined channel whose excitation filter is Brightfield.
	    	// Open Aper. and Edge Conf. are also locked for protocol type 1 and while the UI is
	    	// locked, and Aperture while the open aperture is set. In the 9-column set these
	    	// indices are -1, so every cell is editable here.
	    	boolean isCellEditable = true; 

			if (columnIndex == OPEN_APERTURE_COL_INDEX
					|| columnIndex == APERTURE_COL_INDEX
					|| columnIndex == EDGE_CONFOCAL_MODE_COL_INDEX
					|| columnIndex == LASER_POWER_COL_INDEX) {

				String selectedExName = (String) m_MicroscopyTableModel.getValueAt(rowIndex, EXCITATION_COL_INDEX);

				if (selectedExName == null || selectedExName.equals("Brightfield")) {
					isCellEditable = false;
				} else {
					UserDefinedWavelength userDefinedWavelength = _findMatchingUserDefinedWavelength(selectedExName);
					if(userDefinedWavelength != null) {
						// Set the matching excitation filter name if it had been set as a predefined filter
						selectedExName = userDefinedWavelength.getExFilterName();
						if(selectedExName.equals("Brightfield")) {
							isCellEditable = false;
						}
					}
				}

				if (columnIndex == OPEN_APERTURE_COL_INDEX) {
					if (m_MainFrame.getCurrentProtocolType() == 1 || m_IsUILocked) {
						isCellEditable = false;
					}
				}

				if (columnIndex == EDGE_CONFOCAL_MODE_COL_INDEX) {
					if (m_MainFrame.getCurrentProtocolType() == 1 || m_IsUILocked) {
						isCellEditable = false;
					}
				}

				if (columnIndex == APERTURE_COL_INDEX) {
					if ((Boolean) m_MicroscopyTableModel.getValueAt(rowIndex, OPEN_APERTURE_COL_INDEX) == true)
						isCellEditable = false;
				}
			}
	        
	        return isCellEditable; 
	    }

		/**
		 * Moves one channel so it ends just before the drop position. Example with A B C D: from 0
		 * to 2 rotates [A B] left, giving B A C D; from 3 to 1 rotates [B C D] right, giving A D B
		 * C. A negative target means the last index. Indices are then renumbered so each
		 * Wavelength's index matches its position.
		 */
		public void reorder(int fromIndex, int toIndex)
		{
			ArrayList<Wavelength> wavelengths = ProtocolConfig.getCurrentProtocol(true).getWavelengths();
			if (fromIndex == toIndex)
				return;
			if (toIndex < 0)
				toIndex = wavelengths.size() - 1;
	
			// Move item in array
			if (fromIndex < toIndex)
				Collections.rotate(wavelengths.subList(fromIndex, toIndex), -1);
			else
				Collections.rotate(wavelengths.subList(toIndex, fromIndex+1), 1);

			// Update indices.
			for (int count = 0; count < wavelengths.size(); count ++)
				wavelengths.get(count).setIndex(count);
			// Other listeners get the channel-list event; this panel's channelsChange passes over
			// it while m_IsListening is false.
			m_IsListening = false;
			try {
				EventNotifier.getInstance().notifyChannelsChanged(); // force a complete redraw of the table
			}finally{
				m_IsListening = true;
			}
		}
	}
    
	/**
	 * Channel table popup menu
	 */
	private class MicroscopyTablePopupMenu extends JPopupMenu
	{
		JMenuItem m_DeleteItem;
		int m_Row = -1;
        private UserDefinedWavelengthMenu m_PredefinedMenu;
		private UserDefinedWavelengthMenuItemMgr m_MenuData;

        /**
         * Builds the menu for one channel: a bold title, the manager's first group of items, a
         * separator, the second group, an Insert Channel submenu and Remove Channel.
         */
        public MicroscopyTablePopupMenu(Wavelength w)
		{
			// Set up and add static and state-based menu items to popup menu.
			m_MenuData = new UserDefinedWavelengthMenuItemMgr(w);
			JMenuItem popupTitleLabel = new JMenuItem("Configure Channel As...");
			popupTitleLabel.setFont(popupTitleLabel.getFont().deriveFont(Font.BOLD));
			this.add(popupTitleLabel);
			// Widest icon among the first group, used to shift the title left by that width plus
			// 10 pixels so its text lines up with the items.
			int maxOffset = 0;
			for (JMenuItem item : UserDefinedWavelengthMenuItemMgr.getItems(m_MenuData, true))
			{
				this.add(item);
				Icon icon;
				if ((icon = item.getIcon()) != null && icon.getIconWidth() > maxOffset)
					maxOffset = icon.getIconWidth();
			}
			this.addSeparator();
			// Fix alignment when some menu items have checkboxes while others have icons.
			popupTitleLabel.setMargin(new Insets(0, -maxOffset - 10, 0, 0));
			for (JMenuItem item : UserDefinedWavelengthMenuItemMgr.getItems(m_MenuData, false))
			{
				this.add(item);
			}
            this.addSeparator();
            this.addSeparator();
            m_PredefinedMenu = new UserDefinedWavelengthMenu("Insert Channel", null);
			this.add(m_PredefinedMenu);
            m_DeleteItem = new JMenuItem("Remove Channel");
            m_DeleteItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Removes the channel at the row given to setRow, through RemoveChannelAction.
                    RemoveChannelAction.exec(ProtocolConfig.getCurrentProtocol().getWavelengths().get(m_Row));
                }
            });
            this.add(m_DeleteItem);
		}
		
		/**
		 * Must be called before the menu is shown: it sets the row used by Remove Channel and
		 * points the Insert Channel submenu at that row's channel.
		 */
		public void setRow(int row) 
		{
			m_Row = row;

			List<Wavelength> list = ProtocolConfig.getCurrentProtocol().getWavelengths();
			m_PredefinedMenu.setWavelength(list.get(m_Row));
			m_PredefinedMenu.updateDefinedChannels();
		}
	}
	
	/**
	 * TransferHandler that allows for drag-drop of rows in the channel table.
	 */
	private class TableRowTransferHandler extends TransferHandler
	{
		private JTable table = null;
		/**
		 * Flavor for an Integer row index that is valid only within this JVM, so rows can be
		 * dragged only inside the running application.
		 */
		private final DataFlavor localObjectFlavor = new ActivationDataFlavor(
				Integer.class, DataFlavor.javaJVMLocalObjectMimeType,
				"Integer Row Index");

		public TableRowTransferHandler(JTable table)
		{
			this.table = table;
		}

		protected Transferable createTransferable(JComponent c)
		{
			assert (c == table);
			// The dragged payload is the selected row's index.
			return new DataHandler(new Integer(table.getSelectedRow()),
					localObjectFlavor.getMimeType());
		}

		public boolean canImport(TransferHandler.TransferSupport info)
		{
			// Drops are accepted only on this table and only with the row-index flavor; the cursor
			// shows whether the drop is allowed.
			boolean b = info.getComponent() == table && info.isDrop()
					&& info.isDataFlavorSupported(localObjectFlavor);
			table.setCursor(b ? DragSource.DefaultMoveDrop
					: DragSource.DefaultMoveNoDrop);
			return b;
		}

		public int getSourceActions(JComponent c)
		{
			return COPY_OR_MOVE;
		}

		public boolean importData(TransferHandler.TransferSupport info)
		{
			JTable target = (JTable) info.getComponent();
			JTable.DropLocation dl = (JTable.DropLocation) info.getDropLocation();
			// The drop row is clamped to 0..rowCount, with rowCount meaning after the last row.
			int index = dl.getRow();
			int max = table.getModel().getRowCount();
			if (index < 0 || index > max)
				index = max;
			target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			try
			{
				Integer rowFrom = (Integer) info.getTransferable()
						.getTransferData(localObjectFlavor);
				// A drop onto the same row or a missing index changes nothing. After a downward
				// move the dragged row sits one above the drop index, so the selection goes there:
				// dragging row 0 to position 3 selects row 2.
				if (rowFrom != -1 && rowFrom != index) {

					((Reorderable) table.getModel()).reorder(rowFrom, index);

					if (index > rowFrom)
						index--;
					target.getSelectionModel().addSelectionInterval(index, index);
					return true;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		protected void exportDone(JComponent c, Transferable t, int act)
		{
			// The cursor is reset after a move export.
			if (act == TransferHandler.MOVE)
			{
				table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
    /**
     * Table row moved interface.
     */
    private interface Reorderable
    {
		/**
		 * Lets the transfer handler reorder rows without depending on the model class.
		 */
		public void reorder(int fromIndex, int toIndex);
	}

	

	/**
	 * Value of a Parameters cell: the six imaging parameters of one channel, copied from the
	 * Wavelength by getValueAt and back by setValueAt.
	 */
	private class ZInfoTableObject
	{
		public int frameAvg;
		public int zSlices;
		public double zSection;
		public double zStep;
		public int zStartIndex;
		public double dof_factor;
	}

	/*
     * Button column showing the flat-field correction status of each channel.
     */
	private class FlatFieldCorrectionButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor,  ActionListener
	{
    	/**
    	 * Icons for ready, missing and unverifiable FFC files.
    	 */
    	private ImageIcon m_CheckMarkIcon = null;
        private ImageIcon m_CrossIcon = null;
        private ImageIcon m_WarningIcon = null;

    	/**
    	 * Current buttons; the renderer and editor methods switch them to one of the prebuilt
    	 * buttons below for each cell.
    	 */
    	JButton renderButton;
        JButton editButton;
        String text = "";
        JButton yesRenderButton;
        JButton noRenderButton;
        JButton warnRenderButton;
        JButton emptyRenderButton;
        JButton yesEditButton;
        JButton noEditButton;
        JButton warnEditButton;
        JButton emptyEditButton;

        /**
         * Prebuilds each button state once and installs itself as the column's renderer and editor
         * with a blank header and a fixed 24-pixel width.
         */
        public FlatFieldCorrectionButtonColumn(JTable table, int column)
        {
        	m_CheckMarkIcon = SimpleImageIcon.loadImageIcon("/images/checkmark.gif");
	        m_CrossIcon = SimpleImageIcon.loadImageIcon("/images/cross.gif");
	        m_WarningIcon = SimpleImageIcon.loadImageIcon("/images/warning.png");

        	Insets zero = new Insets(0,0,0,0);

        	renderButton = new JButton();
            renderButton.setText(null);
            renderButton.setIcon(null);
            renderButton.setMargin(zero);
            
            renderButton.setEnabled(false);
                     
            yesRenderButton = new JButton();
            yesRenderButton.setText(null);
            yesRenderButton.setIcon(m_CheckMarkIcon);
            yesRenderButton.setMargin(zero);
            
            noRenderButton = new JButton();
            noRenderButton.setText(null);
            noRenderButton.setIcon(m_CrossIcon);
            noRenderButton.setMargin(zero);

            warnRenderButton = new JButton();
            warnRenderButton.setText(null);
            warnRenderButton.setIcon(m_WarningIcon);
            warnRenderButton.setMargin(zero);

		
            emptyRenderButton = new JButton();
            emptyRenderButton.setText(null);
            emptyRenderButton.setIcon(null);
            emptyRenderButton.setMargin(zero);
            
            emptyRenderButton.setEnabled(false);
            
            // Edit Button
            editButton = new JButton();
            editButton.setText(null);
            editButton.setIcon(null);
            editButton.setMargin(zero);
            
            editButton.setEnabled(false);
            
            editButton.setFocusPainted(false);
            editButton.addActionListener(this);
            
            yesEditButton = new JButton();
            yesEditButton.setText(null);
            yesEditButton.setIcon(m_CheckMarkIcon);
            yesEditButton.setMargin(zero);
			yesEditButton.setFocusPainted(false);
			yesEditButton.addActionListener(this);

            noEditButton = new JButton();
            noEditButton.setText(null);
            noEditButton.setIcon(m_CrossIcon);
            noEditButton.setMargin(zero);
			noEditButton.setFocusPainted(false);
            noEditButton.addActionListener(this);

            warnEditButton = new JButton();
            warnEditButton.setText(null);
            warnEditButton.setIcon(m_WarningIcon);
            warnEditButton.setMargin(zero);
			warnEditButton.setFocusPainted(false);
            warnEditButton.addActionListener(this);

            emptyEditButton = new JButton();
            emptyEditButton.setText(null);
            emptyEditButton.setIcon(null);
            emptyEditButton.setMargin(zero);
            
            emptyEditButton.setEnabled(false);
            emptyEditButton.setFocusPainted(false);
            emptyEditButton.addActionListener(this);    

            TableColumnModel columnModel = table.getColumnModel();

            columnModel.getColumn(column).setCellRenderer(this);
            columnModel.getColumn(column).setCellEditor(this);
            columnModel.getColumn(column).setHeaderValue("");

            // hard coding this in and then locking down the column so it's not affected by
            // window resizing
            int width = 24;
            columnModel.getColumn(column).setPreferredWidth(width);
        	columnModel.getColumn(column).setMinWidth(width);
        	columnModel.getColumn(column).setMaxWidth(width);
        }

        /**
         * Picks the button for a row: empty and disabled when neither FFC box is selected; a cross
         * when either filter is missing or no FFC images exist for the pair; a warning when images
         * exist but the gain image timestamp reads -1; a check mark otherwise. The editor button
         * is switched to the same state.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
			// Get the excitation and emission filters
			if (m_SaveFlatFieldCorrectionCheckBox.isSelected() || m_ApplyFlatFieldCorrectionCheckBox.isSelected())
			{
				table.getModel();
				String exFilterName = (String)m_MicroscopyTableModel.getValueAt(row, EXCITATION_COL_INDEX);
				String emFilterName = (String)m_MicroscopyTableModel.getValueAt(row, EMISSION_COL_INDEX);
				
				if (exFilterName != null && emFilterName != null)
				{
					// Check to see if we have FFC Images for this filter pair
					if (m_MainFrame.getFlatFieldCalibrationManager().containsFFCImageFiles(exFilterName, emFilterName))
					{
						long gainTStamp = m_MainFrame.getFlatFieldCalibrationManager().getGainImageFileTimeStamp(exFilterName, emFilterName);
						if (gainTStamp != -1)
						{
							renderButton = yesRenderButton;
							editButton = yesEditButton;
						}
						else  // cannot check Gain File
						{
							renderButton = warnRenderButton;
							editButton = warnEditButton;
						}
					}
					else  // doesn't have all FFC images
					{
						renderButton = noRenderButton;
						editButton = noEditButton;
					}
	            }
				else  // the two filters are not set
				{
					renderButton = noRenderButton;
					editButton = noEditButton;
				}
			}
			else  // The FFC is not being performed
			{
				renderButton = emptyRenderButton;
				editButton = emptyEditButton;
			}
            return renderButton;
        }

        /**
         * Same decision as the renderer, for the editor button alone.
         */
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column)
        {
			// Get the excitation and emission filters
			if (m_SaveFlatFieldCorrectionCheckBox.isSelected() || m_ApplyFlatFieldCorrectionCheckBox.isSelected())
			{
				table.getModel();
				String exFilterName = (String)m_MicroscopyTableModel.getValueAt(row, EXCITATION_COL_INDEX);
				String emFilterName = (String)m_MicroscopyTableModel.getValueAt(row, EMISSION_COL_INDEX);
				if (exFilterName != null && emFilterName != null)
				{
					// Check to see if we have FFC Images for this filter pair
					if (m_MainFrame.getFlatFieldCalibrationManager().containsFFCImageFiles(exFilterName, emFilterName))
					{
						long gainTStamp = m_MainFrame.getFlatFieldCalibrationManager().getGainImageFileTimeStamp(exFilterName, emFilterName);
						if (gainTStamp != -1)
						{
							editButton = yesEditButton;
						}
						else  // cannot check Gain File
						{
							editButton = warnEditButton;
						}
					}
					else  // doesn't have all FFC images
					{
						editButton = noEditButton;
					}
				}
				else  // the two filters are not set
				{
					editButton = noEditButton;
				}
	            
			}
			else  // The FFC is not being performed
			{
				editButton = emptyEditButton;
			}
            return editButton;
        }

        /**
         * The column carries no data; the edit value is always the empty string.
         */
        public Object getCellEditorValue()
        {
            return text;
        }

        /**
         * Any click on an edit button ends editing immediately, so the cell never stays in edit
         * mode.
         */
        public void actionPerformed(ActionEvent e)
        {
        	// called by the edit buttons
            fireEditingStopped();
        }

        public void fireEditingStoppedFromOutside()
        {
        	// called from the table mouse listener
            fireEditingStopped();
        }
	}

    /**
	 * Button column that takes a snapshot of the channel.
	 */
    private class CameraButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, PropertyChangeListener
    {
    	JButton renderButton;
        JButton editButton;
        
        /**
         * Installs itself on the Acquire column with a fixed 32-pixel width and a blank header.
         * Rendering uses a plain camera button; editing uses a ChannelSnapshotButton whose click
         * runs a SnapshotChannelAction.
         */
        public CameraButtonColumn(JTable table, int column)
        {
        	Insets zero = new Insets(0,0,0,0);

        	renderButton = new JButton();
            renderButton.setText(null);
            renderButton.setIcon(m_CameraIcon);
            renderButton.setMargin(zero);
            
            editButton = new ChannelSnapshotButton(table);
            editButton.setText(null);
            editButton.setIcon(m_CameraIcon);
            editButton.setMargin(zero);
            
            editButton.setFocusPainted(false);
            
            // Attach the snapshot action
            SnapshotChannelAction action = new SnapshotChannelAction(true);
            // This column listens to the action so the cell edit can end once the snapshot starts.
            action.addPropertyChangeListener(this);
            editButton.addActionListener(action);

            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(column).setCellRenderer(this);
            columnModel.getColumn(column).setCellEditor(this);
            columnModel.getColumn(column).setHeaderValue("");
            
            // hard coding this in and then locking down the column so it's not affected by
            // window resizing
            int width = 32;
            columnModel.getColumn(column).setPreferredWidth(width);
        	columnModel.getColumn(column).setMinWidth(width);
        	columnModel.getColumn(column).setMaxWidth(width);
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            return renderButton;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column)
        {
            return editButton;
        }

        /* (non-Javadoc)
         * @see javax.swing.CellEditor#getCellEditorValue()
         */
        public Object getCellEditorValue()
        {
            return null;
        }

		public void propertyChange(PropertyChangeEvent evt)
		{
			// stop the cell editing once the snapshot action reports it is working
            if (evt.getPropertyName().equals("SnapshotChannelAction.working"))
            {
                // Only a change to working true ends the edit; false is ignored.
                if ((Boolean)evt.getNewValue())
                {
                    fireEditingStopped();
                }
            }
		}
    }
    
    /**
     * Edit button that reports the table's selected row as its channel index.
     */
    private class ChannelSnapshotButton extends JButton implements IChannelSnapshotIndex
    {
        private JTable table;
        
        ChannelSnapshotButton(JTable table) {
            this.table = table;
        }
        public int getChannelIndex() {
            return table.getSelectedRow();
        }
    }
    
    // cell editor --------------------------------------------------------------------------

    /**
     * Table cell editor to show numeric values in a spinner.
     */
    private class SpinnerDoubleEditor extends AbstractCellEditor implements TableCellEditor
    {
    	/**
    	 * m_AllowLock decides whether the UI lock blocks editing; the exposure editor passes
    	 * false, the laser power editor true.
    	 */
    	private boolean m_TextFieldIsEditable = true;
    	private boolean m_AllowLock = true;
    	private BoxerNumberSpinner spinner;
    	
    	/**
    	 * Constructor.
    	 */
    	public SpinnerDoubleEditor(double value, double min, double max, double step, NumberFormatter format, boolean fieldEditable, boolean allowLock)
    	{
    		super();
    		
        	m_TextFieldIsEditable = fieldEditable;
        	m_AllowLock = allowLock;
        	
    		_init(value, min, max, step, format);
    	}
    	
    	/**
    	 * Normalizes the range so it is non-empty and includes the default value, then builds a
    	 * spinner that enforces its limits.
    	 */
    	private void _init(double value, double min, double max, double step, NumberFormatter format)
    	{
            if (max <= min)
                max = min + 0.1d;

            // Extend the range so that it always contains the default value
            max = Math.max(max, value);
            min = Math.min(min, value);

            BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(value, min, max, step);
            spinner = new BoxerNumberSpinner(model); // custom component removes some rough edges from underlying Swing component
            spinner.enforceLimits(true);

            JFormattedTextField textField = ((BoxerSpinnerNumberEditor)spinner.getEditor()).getTextField();
            textField.setEditable(m_TextFieldIsEditable);
            spinner.setNumberFormatter(new DefaultFormatterFactory(format, format, format));
            // While a cell is being edited, every spinner step is written straight into the table
            // rather than waiting for stopCellEditing. Exposure values pass through the channel's
            // validateExposure and the validated value is stored; laser power is truncated to a
            // whole percent.
            spinner.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent ps)
                {
                	int row = m_MicroscopyTable.getEditingRow();
                	int col = m_MicroscopyTable.getEditingColumn();
					// Only changes made while the table reports an editing cell are written.
					if(row != -1 && col > -1){
						JSpinner spinner = (JSpinner)ps.getSource();
						Number n = (Number)spinner.getValue();
						
						if (col == EXPOSURE_COL_INDEX)
						{
							Wavelength w = ProtocolConfig.getCurrentProtocol().getWavelengths().get(row);
							Double exp = w.validateExposure(Dbl(n));
							if (exp != Dbl(n)) // Catch autocorrect by constraints
							{
								spinner.setValue(exp);
							}

							m_MicroscopyTable.setValueAt(exp, row, col);
						}
						else if (col == LASER_POWER_COL_INDEX)
						{
							m_MicroscopyTable.setValueAt(Int(n).intValue(), row, col);
						}
					}
                }
            });
           	((BoxerSpinnerNumberEditor)spinner.getEditor()).getTextField().addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}

				public void focusLost(FocusEvent e)
				{
					// Tab-style traversal
					// keeps the edit open; any other loss of focus commits it.
					if((e.getCause()).equals(FocusEvent.Cause.TRAVERSAL) ||
						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_UP) ||
						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_DOWN) ||
						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_FORWARD) ||
						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_BACKWARD)){
	            		// Do nothing, but listen to this cause.
	            	} else {
	            		// Stop editing when the focus leaves for a reason other than traversal
	            		stopCellEditing();
						Debug.info(this, "JFormattedTextField.focusLost() - stopCellEditing");
	            	}
				}
			});
    	}

    	/* (non-Javadoc)
    	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
    	 */
    	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int colIndex)
    	{ 	
    		try {
    			// Moves the table selection to the edited cell before the editor is shown, then
    			// pauses 10 ms.
    			table.changeSelection(rowIndex, colIndex, false, false);
    			Thread.sleep(10);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}

    		if (colIndex == EXPOSURE_COL_INDEX)
    		{
    			// The minimum exposure depends on the excitation filter
    			String exFilterName = (String)m_MicroscopyTableModel.getValueAt(rowIndex, EXCITATION_COL_INDEX);
    			// The exposure minimum depends on the row's excitation filter and is reset each
    			// time the editor opens.
    			spinner.setMinimum(m_AppInfo.getMinExposureTime_secs(exFilterName));
    		}
    		
    		// A null cell opens at the spinner minimum; the value is committed through its text
    		// form.
    		String s = (value == null) ? ((SpinnerNumberModel)spinner.getModel()).getMinimum().toString() : value.toString();
    		((BoxerSpinnerNumberEditor)spinner.getEditor()).commitValue(s);
    		return spinner;
    	}
    	
    	/* (non-Javadoc)
    	 * @see javax.swing.CellEditor#getCellEditorValue()
    	 */
    	public Object getCellEditorValue()
    	{
    		return spinner.getValue();
    	}

    	/* (non-Javadoc)
    	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
    	 */
    	public boolean isCellEditable(EventObject anEvent)
    	{
    		// Never editable for protocol type 1; otherwise blocked by the UI lock only when
    		// m_AllowLock is true.
    		boolean canUse = 
    			m_MainFrame.getCurrentProtocolType() == 1
    			? false
    			: (!m_AllowLock || !m_IsUILocked);

    		return canUse;
    	}
    	
    	/* (non-Javadoc)
    	 * @see javax.swing.AbstractCellEditor#stopCellEditing()
    	 */
    	public boolean stopCellEditing()
    	{
    		((BoxerSpinnerNumberEditor)spinner.getEditor()).commitValue(((BoxerSpinnerNumberEditor)spinner.getEditor()).getTextField().getText().trim());
    		// Commits the typed text first, so a value typed but not yet committed by the field is
    		// not lost when editing stops.
    		return super.stopCellEditing();
    	}
		/**
		 * Used for laser power, so small steps equal the 2 percent step.
		 */
		public void setSmallIncrement(double step) {
			spinner.setSmallIncrement(step);
		}
    }

    /*
     * Custom cell rendering class which uses a JSpinner component.
     */
    private class SpinnerDoubleRenderer extends JSpinner implements TableCellRenderer
    {
    	/**
    	 * One JSpinner renders every cell of its column; each call sets its value and, where a
    	 * branch applies, its enabled state before returning it.
    	 */
    	private boolean m_AllowLock = true;
    	private boolean m_TextFieldIsEditable = true;

    	/**
    	 * Constructor.
    	 */
    	public SpinnerDoubleRenderer(double value, double min, double max, double step, NumberFormatter format)
    	{
    		super();
    		
    		_init(value, min, max, step, format);
    	}

    	/**
    	 * Constructor.
    	 */
    	public SpinnerDoubleRenderer(double value, double min, double max, double step, NumberFormatter format, boolean fieldEditable, boolean allowLock)
    	{
    		super();
    		
        	m_TextFieldIsEditable = fieldEditable;
        	m_AllowLock = allowLock;
        	
    		_init(value, min, max, step, format);
    	}
    	
    	/**
    	 * Same range normalization as the editor, on a standard SpinnerNumberModel with the shared
    	 * number format.
    	 */
    	private void _init(double value, double min, double max, double step, NumberFormatter format)
    	{
            if (max <= min)
                max = min + 0.1d;

            max = Math.max(max, value);
            min = Math.min(min, value);

            SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, step);
            setModel(model);
            
            JFormattedTextField textField = ((JSpinner.DefaultEditor)getEditor()).getTextField();
            textField.setEditable(m_TextFieldIsEditable);
            textField.setFormatterFactory(new DefaultFormatterFactory(format, format, format));
    	}
    	
    	/* (non-Javadoc)
    	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
    	 */
    	public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
    		// Exposure cells are explicitly enabled for 2.5D rows.
    		if (column == EXPOSURE_COL_INDEX)
    		{
    			String imageModeName = (String)m_MicroscopyTableModel.getValueAt(row, IMAGE_TYPE_COL_INDEX);

    			if (imageModeName != null) 
    			{
    				if (ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)) 
    				{
	    				this.setEnabled(true);
	    			} 
    			}
    		}
    		else if (column == LASER_POWER_COL_INDEX)
    		{
    			// Power cells are disabled for Brightfield, directly or through a predefined
    			// channel, and for a missing excitation; otherwise the UI lock disables them when
    			// m_AllowLock is true.
    			String exFilterName = (String)m_MicroscopyTableModel.getValueAt(row, EXCITATION_COL_INDEX);

    			UserDefinedWavelength userDefinedWavelength = _findMatchingUserDefinedWavelength(exFilterName);
    			if(userDefinedWavelength != null) {
					// Set the matching excitation filter name if it had been set as a predefined filter
					exFilterName = userDefinedWavelength.getExFilterName();
    			}

				// The laser power is not used with Brightfield
				if (exFilterName != null && !exFilterName.equals("Brightfield"))
            	{
            		this.setEnabled(!m_AllowLock || !m_IsUILocked);
                }
            	else
            	{
            		this.setEnabled(false);
            	}
    		}
    	
    		// Protocol type 1 disables every cell this renderer draws. A null or blank value is
    		// shown as 0.0; other values are parsed from their text.
    		if (m_MainFrame.getCurrentProtocolType() == 1)
    		{
    			this.setEnabled(false);
    		}
    		
    		// Empty or missing values are shown as 0.0
    		setValue(new Double(value != null && !value.toString().trim().equals("") ? value.toString() : "0.0"));
    		
        	return this;
        }
    }

    
    /**
     * Renderer for the imaging parameters column.
     */
    private class ZRenderer extends IUIStatusLabel implements TableCellRenderer
    {
    	/**
    	 * Left true, so the UI lock disables cells that would otherwise be enabled.
    	 */
    	private boolean m_AllowLock = true;

        public ZRenderer()
        {
        	super("");
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
        	// Enabled for 2.5D, 2D, max intensity, 3D and 3D deconvolution rows unless the UI is
        	// locked; other modes show disabled.
        	if (column == Z_INFO_COL_INDEX){
        		String imageModeName = (String)m_MicroscopyTableModel.getValueAt(row, IMAGE_TYPE_COL_INDEX);
    			
    			if (imageModeName != null) {
    				if(ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D) ||
								ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D) ||
								ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY) ||
								ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_3D) ||
								ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)) {
	    				this.setEnabled(!m_AllowLock || !m_IsUILocked);
	    			} else {
	    				this.setEnabled(false);
					}
    			}
        	}
        	
        	if (m_MainFrame.getCurrentProtocolType() == 1)
    		{
    			this.setEnabled(false);
    		}
        	
        	// The text comes from formatImgParamsString, fed with each Z field read separately
        	// through _getZValue.
        	String imageModeName = (String)m_MicroscopyTableModel.getValueAt(row, IMAGE_TYPE_COL_INDEX);
    		Integer Z_Slices = (Integer) _getZValue(row, Z_SLICES_COL_INDEX);
   			Double Z_Step = (Double)_getZValue(row, Z_STEP_COL_INDEX);
   			Double Z_Section = (Double)_getZValue(row, Z_SECTION_COL_INDEX);
   			Integer Z_StartIndex = (Integer)_getZValue(row, Z_START_COL_INDEX);
   			Integer frameAvg = (Integer)_getZValue(row, FRAME_AVG_COL_INDEX);
   			Double dof_factor = (Double)_getZValue(row, DOF_FACTOR_COL_INDEX);
   			
	        this.setText(formatImgParamsString(imageModeName, Z_Slices, Z_Step, Z_Section, Z_StartIndex, frameAvg, dof_factor));
	        this.repaint();
        	
            return this;
        }
    }

    /*
     * Label renderer that appends the channel polychroic when it differs from the protocol polychroic.
     */
    private class LabelRenderer extends DefaultTableCellRenderer
    {
		public LabelRenderer()
		{
			super();
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Allow the parent renderer to set the colors and font.
			JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// Appends " (name)" when the protocol has a polychroic and the channel has its own
			// non-empty one with a different name, e.g. Label (P2); otherwise the label is
			// unchanged.
			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
			if (protocol == null)
				return c;
			
			String label = c.getText();
			
			Polychroic pc = protocol.getPolychroic();
			// If the global polychroic was set, then check, otherwise ignore it.
			if (pc != null)
			{
				Wavelength w = protocol.getWavelengths().get(row);
				pc = w.getWave_polychroic();
				// If the wavelength polychroic was set, then check and append, otherwise ignore it.
				if (pc != null)
				{
					String pName = pc.getName();
					if (pName != null && !pName.isEmpty())
					{
						// If the polychroics are different, then append the polychroic name after the wavelength label.
						if (!pName.equals(protocol.getPolychroic().getName()))
							label += " (" + pName + ")";
					}
				}
			}
			
			c.setText(label);
			
			return c;
		}
    }
	
    /*
     * Custom cell editor which uses a JCheckBox component.
     */
    private class CheckBoxEditor extends AbstractCellEditor implements TableCellEditor
    {

    	/**
    	 * m_AllowLock is never assigned, so it stays false and only protocol type 1 blocks editing
    	 * through this editor; the model's isCellEditable applies the UI lock for these columns.
    	 */
    	private boolean m_AllowLock;
    	private int value_column;
    	private JCheckBox checkbox;
    	
    	/**
    	 * Constructor.
    	 */
    	public CheckBoxEditor(int column, boolean value)
    	{
    		super();

    		_init(column, value);
    	}
    	
    	private void _init(int column, boolean value)
    	{
    		value_column = column;
    		checkbox = new JCheckBox("", value);
    		checkbox.setHorizontalAlignment(SwingConstants.CENTER);
            // A click writes the new state into the table at the column given to the constructor
            // and ends the edit, so one click commits.
            checkbox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ps)
                {
                	int row = m_MicroscopyTable.getSelectedRow();
                	int col = m_MicroscopyTable.getSelectedColumn();

                    
					if(row != -1 && col > -1){
	                    Boolean flag = ((JCheckBox)ps.getSource()).isSelected();
	                    m_MicroscopyTable.setValueAt(flag, row, value_column);
	                    fireEditingStopped();
					}
                }
            });
    	}

    	/* (non-Javadoc)
    	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
    	 */
    	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int colIndex)
    	{
    		try {
    			table.changeSelection(rowIndex, colIndex, false, false);
    			Thread.sleep(10);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
			// The cell value must be a non-null Boolean.
			boolean newSel = ((Boolean) value).booleanValue();
			checkbox.setSelected(newSel);

			return checkbox;
    	}
    	
    	/* (non-Javadoc)
    	 * @see javax.swing.CellEditor#getCellEditorValue()
    	 */
    	public Object getCellEditorValue()
    	{
    		return checkbox.isSelected();
    	}

    	/* (non-Javadoc)
    	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
    	 */
    	public boolean isCellEditable(EventObject anEvent)
    	{
    		boolean canUse = 
    			m_MainFrame.getCurrentProtocolType() == 1
    			? false
    			: (!m_AllowLock || !m_IsUILocked);
    		
    		return canUse;
    	}
    	
    	/* (non-Javadoc)
    	 * @see javax.swing.AbstractCellEditor#stopCellEditing()
    	 */
    	public boolean stopCellEditing()
    	{
    		return super.stopCellEditing();
    	}
    }
	
    /**
     * Editor for the imaging parameters column; the link button opens the imaging parameters dialog.
     */
    private class ZEditor extends AbstractCellEditor implements TableCellEditor, ActionListener, PropertyChangeListener
    {
    	/**
    	 * m_AllowLock stays true, so the UI lock blocks this editor.
    	 */
    	private boolean m_AllowLock = true;

    	private JButton button;
    	private JDialog m_Dialog = null;
    	private ImgParamsEditorPanel m_ImgParamsEditorPanel;
    	/**
    	 * Scratch channel that carries a row's values into the dialog and back; it is never the
    	 * protocol's own channel.
    	 */
    	private Wavelength m_Wavelength = Wavelength.getDefaultWavelength();
    	private ZInfoTableObject m_Info = new ZInfoTableObject();
    	
    	private JButton m_OkButton;
    	private JButton m_CancelButton;

    	/**
    	 * Constructor.
    	 */
    	public ZEditor(String text)
    	{
    		super();

    		_init(text);
    	}
    	
    	private void _init(String text)
    	{
    		// Built once per editor: a modal dialog holding the imaging parameters panel with OK
    		// and Cancel below it.
    		if (m_Dialog == null)
    		{
    			m_Dialog = new JDialog();
				m_Dialog.setModal(true);

    			m_ImgParamsEditorPanel = new ImgParamsEditorPanel();
    			
    			m_ImgParamsEditorPanel.setPreferredSize(m_ImgParamsEditorPanel.getMaxSize());
    			// An EDITZSTACK property change from the panel is handled by propertyChange.
    			m_ImgParamsEditorPanel.addPropertyChangeListener("EDITZSTACK", this);
    			m_Dialog.getContentPane().add(m_ImgParamsEditorPanel, BorderLayout.CENTER);
    			
    			m_Dialog.setIconImage(BaseApplication.getInstance().getApplicationIcon().getImage());

    			JPanel panel = new JPanel();
    			panel.setLayout(new GridLayout(1,0));
    			
    			panel.add(new JLabel(""));
    			m_OkButton = new JButton("OK");
    			m_OkButton.addActionListener(this);
    			panel.add(m_OkButton);
    			m_CancelButton = new JButton("Cancel");
    			m_CancelButton.addActionListener(this);
    			panel.add(m_CancelButton);
    			
    			m_Dialog.getContentPane().add(panel, BorderLayout.SOUTH);
    			m_Dialog.pack();
    		}
    		
    		// Link-style button shown in the cell while editing; clicking it opens the dialog.
    		button = new IUILinkButton("");
    		button.setEnabled(true);
    		button.addActionListener(this);

    		button.addFocusListener(new FocusListener()
    		{
    			public void focusGained(FocusEvent e){}
    			public void focusLost(FocusEvent e) {
    				if((e.getCause()).equals(FocusEvent.Cause.TRAVERSAL) ||
    						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_UP) ||
    						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_DOWN) ||
    						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_FORWARD) ||
    						(e.getCause()).equals(FocusEvent.Cause.TRAVERSAL_BACKWARD)){
    					// Do nothing, but listen to this cause.
    				} else {
    					// Stop editing when the focus leaves for a reason other than traversal
    					stopCellEditing();
    					Debug.info(this, "JFormattedTextField.focusLost() - stopCellEditing");
    				}
    			}
    		});
    	}

    	/**
    	 * Handles the panel's EDITZSTACK request: the selected row's real channel is handed to
    	 * NonProtocolModel, where _findFeederWavelength reads it when this card is hidden, and the
    	 * dialog closes.
    	 */
    	public void propertyChange(PropertyChangeEvent ev)
    	{
    		int row = m_MicroscopyTable.getSelectedRow();
    		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    		
    		if (protocol != null)
    		{
    			// Retrieve the edited channel from the table
    			ArrayList<Wavelength> wavelengths = protocol.getWavelengths();	
	        	if (wavelengths != null && row >= 0 && row < wavelengths.size())
	        	{
	        		Wavelength w = wavelengths.get(row);
					if (w != null)
					{
						// Give this edited channel to the NonProtocolModel
						NonProtocolModel npm = NonProtocolModel.getInstance();
						npm.setCurrentWavelength(w);
					}
	        	}
    		}

    		m_Dialog.setVisible(false);
    	}
    	    	
    	public void actionPerformed(ActionEvent ev)
    	{
    		// Copies the row's mode and Z values from the table into the scratch channel, shows
    		// the panel for that mode and opens the modal dialog at the pointer; setVisible blocks
    		// until OK, Cancel or the EDITZSTACK request hides it.
    		if (ev.getSource() == button)
    		{
    			int row = m_MicroscopyTable.getSelectedRow();
    			int col = m_MicroscopyTable.getSelectedColumn();
    			
    			if(row != -1 && col > -1){
    				String imageModeName = (String)m_MicroscopyTableModel.getValueAt(row, IMAGE_TYPE_COL_INDEX);

    				m_Wavelength.setImageModeName(imageModeName);
    				
    				// Take the values from the table row rather than from the protocol
    				m_Wavelength.setNumZ_steps((Integer)_getZValue(row, Z_SLICES_COL_INDEX));
    				m_Wavelength.setZ_step_um((Double)_getZValue(row, Z_STEP_COL_INDEX));
    				m_Wavelength.setZ_section((Double)_getZValue(row, Z_SECTION_COL_INDEX));
    				m_Wavelength.setZ_start_index((Integer)_getZValue(row, Z_START_COL_INDEX));
    				m_Wavelength.setFramesToAvg((Integer)_getZValue(row, FRAME_AVG_COL_INDEX));
    				m_Wavelength.setDOF_Factor((Double)_getZValue(row, DOF_FACTOR_COL_INDEX));
    				
    				m_ImgParamsEditorPanel.show(imageModeName);
    				m_ImgParamsEditorPanel.updateGuiInfoFromChannel(m_Wavelength);
    				
    				m_Dialog.setTitle("Imaging Parameters");
    				m_Dialog.setLocation(MouseInfo.getPointerInfo().getLocation());
    				m_Dialog.setVisible(true);
    			}	
    		}
    		else if (ev.getSource() == m_OkButton)
    		{
    			// Validation errors keep the dialog open and show only the first message.
    			List<String> results = m_ImgParamsEditorPanel.validate(m_Wavelength);
    			
    			if (results.size() > 0)
    			{
    				BoxerAppWindow.getSharedInstance().displayStatus("Invalid Z Parameter", results.get(0));
    				return;
    			}
    			
    			int row = m_MicroscopyTable.getSelectedRow();
    			int col = m_MicroscopyTable.getSelectedColumn();
    			
    			m_ImgParamsEditorPanel.retrieveChannelInfoFromGui(m_Wavelength);
    			m_Dialog.setVisible(false);
    			
    			m_Info.zSlices = m_Wavelength.getNumZ_steps();
    			// The section is rounded to two decimals before storing, e.g. 1.23456 becomes
    			// 1.23.
    			m_Info.zSection = BoxerUtil.round(m_Wavelength.getZ_section_um(), 2);
    			m_Info.zStep = m_Wavelength.getZ_step_um();
    			m_Info.zStartIndex = m_Wavelength.getZ_start_index();
    			m_Info.frameAvg = m_Wavelength.getFramesToAvg();
    			m_Info.dof_factor = m_Wavelength.getDOF_Factor();
    					
    			// notify the channel listeners only once, with the last value
    			m_IsNotifying = false;
    			_setZValue(m_Info.zSlices, row, Z_SLICES_COL_INDEX);
    			_setZValue(m_Info.zStep, row, Z_STEP_COL_INDEX);
    			_setZValue(m_Info.zSection, row, Z_SECTION_COL_INDEX);
    			_setZValue(m_Info.zStartIndex, row, Z_START_COL_INDEX);
    			_setZValue(m_Info.frameAvg, row, FRAME_AVG_COL_INDEX);
    			m_IsNotifying = true;
				_setZValue(m_Info.dof_factor, row, DOF_FACTOR_COL_INDEX);
					
    			m_Dialog.setVisible(false);
    			
    			// The cell update lets the renderer redraw the summary before editing stops.
    			m_MicroscopyTableModel.fireTableCellUpdated(row, col);	
				fireEditingStopped();
    		}
    		else if (ev.getSource() == m_CancelButton)
    		{
    			m_Dialog.setVisible(false);
    			// Cancel discards the dialog values; the row keeps what it had.
    			fireEditingCanceled();
    		}
    	}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int rowIndex, int colIndex) {

			// Moves the selection to the cell and pauses 10 ms; actionPerformed finds the row
			// through the selection.
			try {
				table.changeSelection(rowIndex, colIndex, false, false);
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The button shows the same summary text as the renderer.
			if (value instanceof ZInfoTableObject){
				ZInfoTableObject info = (ZInfoTableObject) value;
				String imageModeName = (String) m_MicroscopyTableModel
						.getValueAt(rowIndex, IMAGE_TYPE_COL_INDEX);
				button.setText(formatImgParamsString(imageModeName,
						info.zSlices, info.zStep, info.zSection,
						info.zStartIndex, info.frameAvg, info.dof_factor));
			} else {
				button.setText(value.toString());
			}

			return button;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
		 */
		public boolean isCellEditable(EventObject anEvent) {
			boolean canUse =
					m_MainFrame.getCurrentProtocolType() == 1 ? false
							: (!m_AllowLock || !m_IsUILocked);

			return canUse;
		}

    	/* (non-Javadoc)
    	 * @see javax.swing.CellEditor#getCellEditorValue()
    	 */
    	public Object getCellEditorValue()
    	{
    		// Rebuilds the value from the row's current table values, which the OK handler has
    		// already written, so the commit that follows stores what the dialog set.
    		int row = m_MicroscopyTable.getSelectedRow();
    		m_Info.zSlices = Int(_getZValue(row, Z_SLICES_COL_INDEX));
    		m_Info.zStep = Dbl(_getZValue(row, Z_STEP_COL_INDEX));
    		m_Info.zSection = Dbl(_getZValue(row, Z_SECTION_COL_INDEX));
    		m_Info.zStartIndex = Int(_getZValue(row, Z_START_COL_INDEX));
    		m_Info.frameAvg = Int(_getZValue(row, FRAME_AVG_COL_INDEX));
    		m_Info.dof_factor = Dbl(_getZValue(row, DOF_FACTOR_COL_INDEX));
    		
    		return m_Info;
    	}

    	/* (non-Javadoc)
    	 * @see javax.swing.AbstractCellEditor#stopCellEditing()
    	 */
    	public boolean stopCellEditing()
    	{
    		return super.stopCellEditing();
    	}
    }
    
    /**
     * Copies the FFC boxes into the current protocol's camera settings; updateFlatFieldCalibration
     * is the reverse.
     */
    public void retrieveProtocolInfoFromGui()
    {
       AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
       
       if (currentProtocol != null)
       {
    	   currentProtocol.getCamera().setUse_ffc(m_SaveFlatFieldCorrectionCheckBox.isSelected());
    	   currentProtocol.getCamera().setApply_ffc(m_ApplyFlatFieldCorrectionCheckBox.isSelected());
       }
    }

	/**
	 * ROI changes of the current protocol re-check the FFC files and redraw the FFC status, unless
	 * m_IsListening is false.
	 */
	@Override
	public void cameraRoiChange(CameraRoiEvent event) {
		if (event.isFromCurrentProtocol()) {
			if (m_IsListening) {
				m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
				m_MicroscopyTable.repaint();
                                m_MainFrame.getFlatFieldCorrectionInternalFrame().refresh();
			}
		}
	}

	/**
	 * Same handling for a polychroic change.
	 */
	@Override
	public void polychroicChange(PolychroicEvent event) {
		if (event.isFromCurrentProtocol()) {
			if (m_IsListening) {
				// Check the state of all FFC files
				m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
				m_MicroscopyTable.repaint();
                                m_MainFrame.getFlatFieldCorrectionInternalFrame().refresh();
			}
		}
	}

	/**
	 * Runs whatever m_IsListening holds, and clears it while it works. When linking is on, the
	 * shared parameters come from the feeder channel, or are set to 3 slices, start index -1 and
	 * the default step when there is none; the start position is reset to 0 in both cases, then
	 * the values are pushed to the 3D rows.
	 */
	@Override
	public void link3DChanged(Link3DEvent event) {
		m_IsListening = false;
		if (event.isFromCurrentProtocol()){
			AcquisitionProtocol protocol = event.getProtocol();
			if(protocol != null){
		    	ZDimensionParameters params = event.getZDimensionParameters();
		    	
		    	m_Link3DParametersCheckBox.setSelected(params.isLinked());
		    	if (params.isLinked() == true)
		    	{
		    		Wavelength w = _findFeederWavelength(protocol);
		    		if (w != null){
		    			// update params to represent this wavelength	
						params.setStarting_position(0.0);
		    			params.setStart_index(w.getZ_start_index());
		    			params.setNumber_of_slices(w.getNumZ_steps());
		    			params.setStep(w.getZ_step_um());
		    		} else {
		    			// update params to represent defaults 
						params.setStarting_position(0.0);
		    			params.setStart_index(-1);
		    			params.setNumber_of_slices(3);
		    			params.setStep(Wavelength.getDefaultZStep_um());
		    			
		    			Debug.info("There is no 3D wavelength to set Z dimension parameters...using defaults");
		    		}
		    		updateLink3DParameters(protocol);
		    	}
			}
		}
		m_IsListening = true;
	}

	/**
	 * Channel-list events: any open edit is committed, the spinner is set to the new count with
	 * its listener detached so no rows are added or removed, and the model refreshes.
	 */
	@Override
	public void channelsChange(ChannelsEvent event) {
		if (event.isFromCurrentProtocol()) {
			if (m_IsListening) {
				// Listen only for the corresponding events
				m_IsListening = false;
				try{
					// Stop any pending cell editing before the table is refreshed
					if(m_MicroscopyTable.getCellEditor() != null){
						m_MicroscopyTable.getCellEditor().stopCellEditing();
					}

					m_NumberOfChannelSpinner.removeChangeListener(m_NumberOfChannelChangeListener);
					m_NumberOfChannelSpinner.setValue(event.getChannels().size());
					m_NumberOfChannelSpinner.addChangeListener(m_NumberOfChannelChangeListener);

					if(event.isFromCurrentProtocol()){
						m_MicroscopyTableModel.channelsChange();
					}
				} finally {
					m_IsListening = true;
				}
			}
		}
	}

	/**
	 * A modified channel refreshes the whole table after committing any open edit; setValueAt
	 * clears m_IsListening while it sends its own event, and this handler returns early whenever
	 * the flag is false.
	 */
	@Override
	public void channelModified(ChannelModifiedEvent event) {
		if(!event.isFromCurrentProtocol()){
			return;
		}
		
		if (!m_IsListening) {
			return;
		}
		
		try {
			m_IsListening = false;

			if(m_MicroscopyTable.getCellEditor() != null){
				m_MicroscopyTable.getCellEditor().stopCellEditing();
			}
			
			if(event.isFromCurrentProtocol()){
				m_MicroscopyTableModel.channelsChange();
			}
		} finally {
			m_IsListening = true;
		}
	}

	/**
	 * Only once the main window is ready, and only for the current protocol: the acquisition
	 * options card is cleared, FFC status refreshed, and the card reloaded through
	 * updateGuiInfoFromProtocol.
	 */
	@Override
	public void protocolChange(CurrentProtocolEvent event) {
		// Force a validation step so that the channel list, polychroic etc. are consistent with the current protocol
		if(BoxerAppWindow.isReady() && event.isFromCurrentProtocol() && m_IsListening) {
			BoxerAppWindow.getProtocolEditorWizardUI().getAcquisitionOptionCardPanel().clear();
			m_MainFrame.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
			m_MainFrame.getFlatFieldCorrectionInternalFrame().refresh();

			// validation step is called
			updateGuiInfoFromProtocol();
		}
	}
	
	@Override
	public Boolean isUILocked() {
		return m_IsUILocked;
	}

	/**
	 * Reads the Open Aper. cell for the aperture editor and renderer.
	 */
	@Override
	public Boolean isOpenAperture(int row) {
		return (Boolean) m_MicroscopyTableModel.getValueAt(row, OPEN_APERTURE_COL_INDEX);
	}

	/**
	 * Without the Edge Conf. column the answer is false.
	 */
	@Override
	public Boolean isEdgeConfocalMode(int row) {
		if (EDGE_CONFOCAL_MODE_COL_INDEX != -1) {
			return (Boolean) m_MicroscopyTableModel.getValueAt(row, EDGE_CONFOCAL_MODE_COL_INDEX);
		} else return false;
	}
	
	@Override
	public String getExFilterName(int row) {
		return (String) m_MicroscopyTableModel.getValueAt(row, EXCITATION_COL_INDEX);
	}

	@Override
	public Double getAperture(int row) {
		return Dbl(m_MicroscopyTableModel.getValueAt(row, APERTURE_COL_INDEX));
	}

	@Override
	public int getSelectedRow() {
		return m_MicroscopyTable.getSelectedRow();
	}

	/**
	 * Writes through the model, so the Airy-unit value is converted and stored as a row count.
	 */
	@Override
	public void setAperture(int row, Double airyDiskSize) {
		m_MicroscopyTableModel.setValueAt(airyDiskSize, row, APERTURE_COL_INDEX);
	}
}
