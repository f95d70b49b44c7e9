package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.CameraRoiEvent;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.FlatFieldCorrectionRefreshEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.FFCImageDialog;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.FlatFieldCalibrationManager;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.FFCHolder;
import com.api.icsconnector.data.FFCJob;
import com.api.icsconnector.data.FFCModelSetupInfo;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.image.ImageUtil;
import com.api.image.formats.CompositeImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.attributes.FiveDImageCompositeAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.tiff.IFDEntry;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Panel listing one row per distinct flat-field channel of the current protocol, showing each
 * row's calibration state and letting the user view, acquire or regenerate the correction. It
 * listens for protocol, channel and ROI events until release() is called.
 */
public class FlatFieldCorrectionInternalFramePanel extends JPanel implements IFlatFieldCorrectionUI, ChannelsListener,
		CameraRoiListener, ChannelModifiedListener, CurrentProtocolListener, TableModelListener {

	// column indexes meant for table columns visibility purpose
	private static int REFRESH_COL_INDEX = -1;
	private static int CHANNEL_COL_INDEX = -1;
	private static int CALIBRATION_DATE_COL_INDEX = -1;
	private static int EXPOSURE_COL_INDEX = -1;
	private static int LASER_POWER_COL_INDEX = -1;
	private static int DIGITIZE_COL_INDEX = -1;
	private static int VIEW_COL_INDEX = -1;
	private static int FLATNESS_COL_INDEX = -1;
	private static int XSHIFT_COL_INDEX = -1;
	private static int YSHIFT_COL_INDEX = -1;

	// informational text constants
	private static final String s_Non6000TextMeasure = "<br><br>Use a modelled approach when it is important to have a reliable, noise-free correction. Measured corrections are useful in situations where the illumination pattern is difficult to model.</font><i></b></body></html>";

	/**
	 * The confocal text is shown alone; the non-confocal text appends s_Non6000TextMeasure, which
	 * closes the font and bold tags opened here.
	 */
	private static final String s_TextMeasure = "<html><body><b><font size=\"4\" color=\"#660099\" face=\"Verdana\"><i>"+
			"<font size=\"4\" color=\"#660099\" face=\"Verdana\">Flat-field corrections for the current acquisition channels are shown in the table. To view the correction map, "+
			"click the View button for a channel. To update a flat-field correction, click the Refresh button for the appropriate channel.";

	private static final int TABLE_CELL_HEIGHT = 22;
	private static final int WAVELENGTH_CELL_WIDTH = 200;
	private static final int EXPOSURE_CELL_WIDTH = 70;
	private static final int LASER_POWER_CELL_WIDTH = 60;
	private static final int FLATNESS_CELL_WIDTH = 70;
	private static final int XSHIFT_CELL_WIDTH = 45;
	private static final int YSHIFT_CELL_WIDTH = 45;
	private static final int DIGITIZE_CELL_WIDTH = 32;
	private static final int VIEW_CELL_WIDTH = 38;
	private static final int REFRESH_CELL_WIDTH = 38;
	
	/**
	 * These suffixes are appended to the calibration date cell. Other code finds the calibration
	 * type by searching that cell's text for them, and also uses them as the card names in the
	 * generate dialog.
	 */
	private static final String MEASURED_STR = "(Measured)";
	private static final String OLD_MEASURED_STR = "(Measured*)";
	private static final String MODELLED_STR = "(Modelled)";
	
	public static String FLAT_FIELD_CORRECTION_FRAME_TITLE = "Flat-field Correction";

	public static final String CLOSE_WINDOW_PROPERTY = "FlatFieldCorrectionInternalFramePanel.close";

	private static final String		NOT_AVAILABLE = "N/A";
	private static final String		NOT_MEASURED = "Not measured";

	private BoxerAppWindow m_MainFrame = null;

	private ScanManager m_ScanManager = null;
	
	private FlatFieldCalibrationManager m_FlatFieldCalibrationManager = null;

	// variables related to interface components
	private JEditorPane m_HtmlPane = null;
	private JButton m_CloseButton = null;
	
	private JTextField 		m_ObjectiveTextField = null;			// displays current objective
	private final ImageIcon	m_CameraIcon;							// an icon for the 'Digitize' table column cell
	private String			m_TableColumnNames[];					// table column names, set during construction
	private JTable 			m_WavelengthTable = null;				// displays the FFC channels for the current objective
	private _WavelengthTableModel m_WavelengthTableModel = null;	// data model for the FFC channels table
	private JTextField 		m_RoiTextField;							// displays the current protocol's image size

	private ICLen m_CurrentSelectedLen = null;
	private ICCamera m_Camera = null;
	
	private ICPolychroicMirror m_CurrentPolychroicMirror = null;
	private Vector<FFCJob> m_JobList = null;
	private Vector<FFCJob> m_ValidJobList = null;
	private Vector<FFCJob> m_InValidJobList = null;
	private Vector<ChannelSetupInfo> m_CurrentFFCChannelInfoList = null;
	
	private _FFCProcessingHolder m_FFCProcessingHolder = null;
	private FFCJob m_CurrentFFCJob = null;

	private FFCImageDialog m_FFCImageDialog = null;

	private boolean m_IsListening = true;

	private _ViewCalButtonColumn m_ViewCalButtonColumn;
	private _CameraButtonColumn m_CameraButtonColumn;
	private _RefreshButtonColumn m_RefreshButtonColumn;

	private _FFCGenerateDialog m_FFCGenerateDialog;

	private JLabel m_FootnoteLabel;

	/**
	 * Constructs the FlatFieldCorrectionInternalFramePanel.
	 * 
	 * @param mainFrame the parent of this panel
	 */
	public FlatFieldCorrectionInternalFramePanel(BoxerAppWindow mainFrame) {
		super();

		setLayout(new BorderLayout());

		m_MainFrame = mainFrame;
		m_ScanManager = ScanManager.getSharedInstance();

        // The confocal table has a Laser Power column; the other table has Flatness and the X and
        // Y Shift columns instead. The order of names here sets the column order.
        if ( BaseApplication.getInstance().isConfocal() )
        {
    		m_TableColumnNames = new String[] {
    				"Channel Settings",
    				"Last Calibration Date",
    				"Exposure",
    				"Laser\nPower",
    				"Acquire",
    				"View  ",
    				"Ref\nresh",
    		};
        }
        else
        {
    		m_TableColumnNames = new String[] {
    				"Channel Settings",
    				"Last Calibration Date",
    				"Exposure",
    				"Flatness",
    				"X\nShift",
    				"Y\nShift",
    				"Acquire",
    				"View  ",
    				"Ref\nresh",
    		};
        }
		
		// Resolves every column index from its label. A label that matches nothing leaves its
		// index at -1, which later code uses to mean "no such column".
		for (int i=0; i<m_TableColumnNames.length; i++) {
			if (m_TableColumnNames[i].equals("Ref\nresh"))
				REFRESH_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Channel Settings"))
				CHANNEL_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Last Calibration Date"))
				CALIBRATION_DATE_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Exposure"))
				EXPOSURE_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Laser\nPower"))
				LASER_POWER_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Acquire"))
				DIGITIZE_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Flatness"))
				FLATNESS_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("X\nShift"))
				XSHIFT_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Y\nShift"))
				YSHIFT_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("View  "))
				VIEW_COL_INDEX = i;
		}

		// load icon for the 'Digitize' table column cell
		m_CameraIcon = SimpleImageIcon.loadImageIcon("/images/digitize16.png");
		
		// The processing holder is created once and reused for every FFC job run from this panel.
		m_FlatFieldCalibrationManager = FlatFieldCalibrationManager.getSharedInstance(m_MainFrame);

		m_FFCProcessingHolder = new _FFCProcessingHolder();
		
		// ------------------- start of building UI --------------------------------------

		JPanel flatFieldCorrectionPanel = new JPanel();
		flatFieldCorrectionPanel.setLayout(new BorderLayout());
		flatFieldCorrectionPanel.setBorder(GuiUtil.etchedBorder);
		add(flatFieldCorrectionPanel,BorderLayout.CENTER);

		m_HtmlPane = new JEditorPane();
		m_HtmlPane.setEditable(false);
		m_HtmlPane.setContentType("text/html");
		m_HtmlPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder(10, 10, 10, 5)));
		flatFieldCorrectionPanel.add(m_HtmlPane, BorderLayout.NORTH);
		// The longer help text is shown only on non-confocal instruments, because only they offer
		// a choice between measured and modelled corrections.
		m_HtmlPane.setText(!BaseApplication.getInstance().isConfocal() ? s_TextMeasure + s_Non6000TextMeasure : s_TextMeasure);

		// close button
		m_CloseButton = new JButton("Close");
		m_CloseButton.setToolTipText(
				"Close the flat-field calibration tool when finished creating flat-field calibrations.");
		m_CloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// let the listeners know
				firePropertyChange(
						CLOSE_WINDOW_PROPERTY, null, Boolean.TRUE);
			}
		});
		JPanel closeButtonPanel = new JPanel();
		closeButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		closeButtonPanel.add(m_CloseButton);
		flatFieldCorrectionPanel.add(closeButtonPanel,BorderLayout.SOUTH);

		JPanel ffcWavelengthODPanel = new JPanel();
		ffcWavelengthODPanel.setLayout(new BorderLayout());
		flatFieldCorrectionPanel.add(ffcWavelengthODPanel,BorderLayout.CENTER);

		// objective name text field
		JPanel objectivePanel = new JPanel();
		objectivePanel.setLayout(new BorderLayout());
		objectivePanel.setBorder(new EmptyBorder(20,10,16,2));
		String lensTip = "<HTML>" +
			"Flat-field calibrations are needed each type of objective lens. To use a different objective lens, close the FFC tool, <BR>" +
            "change objective lenses, and restart the tool.";
		JLabel objectiveLabel = new JLabel("Objective Lens:", SwingConstants.RIGHT);
		objectiveLabel.setToolTipText(lensTip);
		objectivePanel.add(objectiveLabel, BorderLayout.WEST);
		m_ObjectiveTextField = new JTextField(" ", 60);
		m_ObjectiveTextField.setEditable(false);
		m_ObjectiveTextField.setToolTipText(lensTip);
		objectivePanel.add(m_ObjectiveTextField, BorderLayout.CENTER);

		// image size text field
		JPanel roiPanel = new JPanel();
		roiPanel.setLayout(new BorderLayout());
		roiPanel.setBorder(new EmptyBorder(20,10,16,2));
        String roiTip = "<HTML>" +
			"Flat-field calibrations are needed each image size. To use a different image size, close the FFC tool, <BR>" +
            "change the image size on the Channel page of the Protocol Designer, and restart the tool.";
		JLabel roiLabel = new JLabel("Image Size:",SwingConstants.RIGHT);
		roiLabel.setToolTipText(roiTip);
		roiPanel.add(roiLabel, BorderLayout.WEST);
		m_RoiTextField = new JTextField(" ", 14);
		m_RoiTextField.setEditable(false);
		m_RoiTextField.setToolTipText(roiTip);
		roiPanel.add(m_RoiTextField, BorderLayout.CENTER);

		// combine the objective and image size text fields into one panel
		JPanel combinedPanel = new JPanel();
		combinedPanel.setLayout(new BorderLayout());
		combinedPanel.add(objectivePanel, BorderLayout.CENTER);
		combinedPanel.add(roiPanel, BorderLayout.EAST);

		JPanel combinedOuterPanel = new JPanel();
		combinedOuterPanel.setLayout(new BorderLayout());
		combinedOuterPanel.add(combinedPanel, BorderLayout.NORTH);

		ffcWavelengthODPanel.add(combinedOuterPanel, BorderLayout.NORTH);

		// table containing the FFC channels
		JPanel ffcWavelengthTableHolder = new JPanel();
		ffcWavelengthTableHolder.setLayout(new BorderLayout());
		ffcWavelengthTableHolder.setBorder(BorderFactory.createLoweredBevelBorder());
		ffcWavelengthODPanel.add(ffcWavelengthTableHolder, BorderLayout.CENTER);

		m_WavelengthTableModel = new _WavelengthTableModel();
		m_WavelengthTable = new JTable(m_WavelengthTableModel);
		m_WavelengthTable.setRowHeight(TABLE_CELL_HEIGHT);
		m_WavelengthTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_WavelengthTable.getTableHeader().setReorderingAllowed(false);
		// Columns must exist before the column model lookups below, so _initializeTable() has to
		// run before any getColumn(index) call.
		_initializeTable();

		// Unregistering the table stops Swing tooltips on cells and headers, so the buttons' own
		// tooltips set in the column classes are not shown while they sit in the table.
		ToolTipManager.sharedInstance().unregisterComponent(m_WavelengthTable);
		ToolTipManager.sharedInstance().unregisterComponent(m_WavelengthTable.getTableHeader());

		// turn centering on for column headers
		((DefaultTableCellRenderer)m_WavelengthTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

		// listen to the table model for modifications of the table -- this
		// is needed to prohibit the user from selecting more than one item in a
		// given cell at any point of time for the given channel
		m_WavelengthTableModel.addTableModelListener(this);

		// set preferred column widths for the main FFC table
		TableColumn tc;
		int col = CHANNEL_COL_INDEX;
		tc = m_WavelengthTable.getColumnModel().getColumn(col);
		tc.setPreferredWidth(WAVELENGTH_CELL_WIDTH); 
		tc.setMinWidth(0);
		tc.setMaxWidth(WAVELENGTH_CELL_WIDTH);

		col = REFRESH_COL_INDEX;
		// The Refresh, Acquire and View column objects register themselves as renderer and editor
		// of their column, so they must be built after the columns exist.
		m_RefreshButtonColumn = new _RefreshButtonColumn(m_WavelengthTable,col);
		tc = m_WavelengthTable.getColumnModel().getColumn(col);
		tc.setPreferredWidth(REFRESH_CELL_WIDTH); 
		tc.setMinWidth(0);
		tc.setMaxWidth(REFRESH_CELL_WIDTH);

		col = EXPOSURE_COL_INDEX;
		tc = m_WavelengthTable.getColumnModel().getColumn(col);
		tc.setPreferredWidth(EXPOSURE_CELL_WIDTH); 
		tc.setMinWidth(0);
		tc.setMaxWidth(EXPOSURE_CELL_WIDTH);

		// Only a preferred width is skipped here, so the Laser Power column keeps its default
		// preferred width, capped at LASER_POWER_CELL_WIDTH.
		if (LASER_POWER_COL_INDEX > -1){

			col = LASER_POWER_COL_INDEX;
			tc = m_WavelengthTable.getColumnModel().getColumn(col);
			tc.setMinWidth(0);
			tc.setMaxWidth(LASER_POWER_CELL_WIDTH);
		}

		// These three columns exist only on non-confocal instruments; outside this branch their
		// indexes are -1 and getColumn would fail.
		if(!BaseApplication.getInstance().isConfocal()){
			col = FLATNESS_COL_INDEX;
			tc = m_WavelengthTable.getColumnModel().getColumn(col);
			tc.setPreferredWidth(FLATNESS_CELL_WIDTH); 
			tc.setMinWidth(0);
			tc.setMaxWidth(FLATNESS_CELL_WIDTH);

			col = XSHIFT_COL_INDEX;
			tc = m_WavelengthTable.getColumnModel().getColumn(col);
			tc.setPreferredWidth(XSHIFT_CELL_WIDTH); 
			tc.setMinWidth(0);
			tc.setMaxWidth(XSHIFT_CELL_WIDTH);

			col = YSHIFT_COL_INDEX;
			tc = m_WavelengthTable.getColumnModel().getColumn(col);
			tc.setPreferredWidth(YSHIFT_CELL_WIDTH); 
			tc.setMinWidth(0);
			tc.setMaxWidth(YSHIFT_CELL_WIDTH);
		}

		col = DIGITIZE_COL_INDEX;
		m_CameraButtonColumn = new _CameraButtonColumn(m_WavelengthTable, col);

		col = VIEW_COL_INDEX;
		m_ViewCalButtonColumn = new _ViewCalButtonColumn(m_WavelengthTable,col);
		tc = m_WavelengthTable.getColumnModel().getColumn(col);
		tc.setPreferredWidth(VIEW_CELL_WIDTH); 
		tc.setMinWidth(0);
		tc.setMaxWidth(VIEW_CELL_WIDTH);

		// add table into a JScrollPane in case all of the wavelengths
		// cannot be viewed all at once
		ffcWavelengthTableHolder.add(
				new JScrollPane(m_WavelengthTable),
				BorderLayout.CENTER);

		m_FootnoteLabel = new JLabel();
		ffcWavelengthTableHolder.add(m_FootnoteLabel, BorderLayout.SOUTH);

		// ------------------- end of building UI --------------------------------------

		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.CAMERAROI_PROPERTY, this);

		Debug.info(this, "Finished creating InternalFrame "
				+ getClass().getName());
	}

	/* ------------- start of overrides from CameraRoiListener -------------- */

	public void cameraRoiChange(CameraRoiEvent event) {
		// ROI changes alter the image size shown and the calibration file paths, so the whole
		// table is rebuilt.
		refresh();
	}
	/* ------------- end of overrides from CameraRoiListener -------------- */

	/* ------------ start of overrides from ChannelListeners --------------- */

	// overrides from ChannelModifiedListener
	public void channelModified(ChannelModifiedEvent event) {
		// Events from protocols other than the current one are ignored, because the table always
		// describes the current protocol.
		if ( event.isFromCurrentProtocol() )
		{
			refresh();
		}
	}

	// overrides from ChannelsListener
	public void channelsChange(ChannelsEvent event) {
		if ( event.isFromCurrentProtocol() )
		{
			refresh();
		}
	}
	/* ------------ end of overrides from ChannelListeners --------------- */

	/* -------------- start of overrides from JComponent ---------------- */

	// a preferred size should be set for this window so that it is large 
	// enough to show the wavelength table and its columns
	public Dimension getPreferredSize() {
		return new Dimension(860, 400);
	}
	/* -------------- end of overrides from JComponent ---------------- */

	/**
	 * Returns a map of key-value pairs which are used for unit testing.
	 * 
	 * @return a map of unit testing key-value pairs
	 */
	public Map<String, Object> getUnitTestSupport() {
		Map<String, Object> theMap = new HashMap<String, Object>();
		theMap.put("RoiTextField", m_RoiTextField);
		theMap.put("WavelengthTable", m_WavelengthTable);
		return theMap;
	}
	
	/* -------------- start of overrides from IFlatFieldCorrectionUI ---------------- */
	public void open() {
		// display the FFC window and refresh components to make sure
		// they contain the current, updated values
		setVisible(true);
		// setVisible must come first, because refresh() returns at once while the panel is not
		// showing.
		refresh();

	}
	/* -------------- end of overrides from IFlatFieldCorrectionUI ---------------- */

	/* ------------- start of overrides from CurrentProtocolListener -------------- */
	public void protocolChange(CurrentProtocolEvent event) {
		refresh();
	}
	/* ------------- end of overrides from CurrentProtocolListener -------------- */


	/**
	 * Updates all the components and makes sure they have
	 * the current, most updated values.
	 */
	public void refresh() {
		// Events that arrive while the panel is hidden are dropped; open() refreshes again when it
		// is shown.
		if (!isShowing())
			return;

		// construct list of the channels
		int lensId = BoxerAppWindow.getProtocolEditorWizardUI()
				.getObjectiveCardPanel().getSelectedLensId();
		m_CurrentSelectedLen =
				ICScanner.getSharedInstance().getICLenList().getLensById(lensId);
		m_Camera = ICScanner.getSharedInstance().getCamera();
		m_CurrentPolychroicMirror = null;
        // Without a polychroic changer the mirror stays null, and the null is then treated as "any
        // polychroic" during matching and file lookup.
        if ( BaseApplication.getInstance().hasPolychroicChanger() )
        {
    		m_CurrentPolychroicMirror =
    				BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().
    				getSelectedPolychroicMirror();
        }

        // find out the protocol's ROI and display it
        m_RoiTextField.setText(m_Camera.getRoiValue().toString());
		
		if (m_CurrentSelectedLen != null) {
			// show the selected objective
			m_ObjectiveTextField.setText(m_CurrentSelectedLen.getName());
			
			// The scan setup info is pushed to the main frame before its channel list is read, so
			// the list reflects the current protocol.
			m_MainFrame.updateScanSetupInfo(
					m_MainFrame.getScanManager().getScanSetupInfo() );

			@SuppressWarnings("unchecked")
			Vector<ChannelSetupInfo> channelSetupInfoList =
			m_MainFrame.getScanManager().getScanSetupInfo().
				getChannelSetupInfoList();

			// create a vector of channels, each with a unique combination of
			// <Exction><Emission>
			m_CurrentFFCChannelInfoList = new Vector<ChannelSetupInfo>();
			// First pass: keeps one channel for each distinct pair of excitation and emission
			// filter names, the first one found in protocol order. Invalid and user-defined
			// channels are left for the second pass.
			for (int ii=0; ii < channelSetupInfoList.size(); ii++) {
				// grab the next channel
				ChannelSetupInfo channelSetupInfo =
						channelSetupInfoList.elementAt(ii);
				
				// add this channel if it is valid, and described by non-poly wavelengths
				if (channelSetupInfo.isValid() &&
					!channelSetupInfo.isUserDefinedWavelength()) {
					
					// look at the FFC channel list to see if a <Excite><Emission>
					// combination for this channel has already been added
					boolean foundMatch = false;
					for (int jj=0; jj < m_CurrentFFCChannelInfoList.size(); jj++) {
						// grab the next FFC channel
						ChannelSetupInfo ffcChannelSetupInfo =
								m_CurrentFFCChannelInfoList.elementAt(jj);
						// if Excite and Emission values are the same
						if (channelSetupInfo.getEmFilterName().equals(
								ffcChannelSetupInfo.getEmFilterName()) &&
							channelSetupInfo.getExFilterName().equals(
								ffcChannelSetupInfo.getExFilterName())) {
							
							// flag that we found one
							foundMatch = true;
							break;
						}
					}
					
					// if we did not find a match
					if (!foundMatch)
						m_CurrentFFCChannelInfoList.addElement(channelSetupInfo);
				}
			}


			// also, create a vector of user-defined channels, each with a unique
			// user-defined wavelength name
			Vector<ChannelSetupInfo> userDefChannelInfoList = new Vector<ChannelSetupInfo>();
			// Second pass over user-defined channels. A channel is kept only when its wavelength
			// name is new and no channel already kept has the same filters with a polychroic that
			// fits.
			for (int ii=0; ii < channelSetupInfoList.size(); ii++) {
				// grab the next channel
				ChannelSetupInfo channelSetupInfo =
						channelSetupInfoList.elementAt(ii);
				
				// add this channel if it is valid, and described by polys
				if (channelSetupInfo.isValid() &&
					channelSetupInfo.isUserDefinedWavelength()) {
					
					// look at the user-defined list to see if this wavelength
					// name has already been added
					boolean foundMatch = false;
					for (int jj=0; jj < userDefChannelInfoList.size(); jj++) {
						// grab the next FFC channel
						ChannelSetupInfo ffcChannelSetupInfo = 
								userDefChannelInfoList.elementAt(jj);
						// if the user-defined wavelength names are the same
						if (channelSetupInfo.getUserDefinedWavelengthName().equals(
								ffcChannelSetupInfo.getUserDefinedWavelengthName())) {
							// flag that we found one
							foundMatch = true;
							break;
						}
					}
					
					// if we did not find a match
					if (!foundMatch) {
						foundMatch = false;
						for (int jj=0; jj < m_CurrentFFCChannelInfoList.size(); jj++) {
							// grab the next FFC channel
							ChannelSetupInfo ffcChannelSetupInfo = 
									m_CurrentFFCChannelInfoList.elementAt(jj);
							// if excite and emission values are the same
                            // and polychroic is either null or the same as the
                            // currently selected polychromic mirror
							if ( (m_CurrentPolychroicMirror == null ||
							      channelSetupInfo.getPolychroicName() == null ||
							      channelSetupInfo.getPolychroicName().equals(
							        m_CurrentPolychroicMirror.getDisplayedName())) &&
							     channelSetupInfo.getEmFilterName().equals(
								    ffcChannelSetupInfo.getEmFilterName()) &&
							     channelSetupInfo.getExFilterName().equals(
								    ffcChannelSetupInfo.getExFilterName()) ) {
								// flag that we found one
								foundMatch = true;
								break;
							}
						}
						
						// if we did not find a match
						if (!foundMatch)
							userDefChannelInfoList.addElement(channelSetupInfo);
					}
				}
			}
			// append the new list of FFC-able channels from user-defined 
			// wavelengths to the list of channels from non-poly wavelengths
			for (int ii=0; ii < userDefChannelInfoList.size(); ii++)
				(m_CurrentFFCChannelInfoList).addElement(
						userDefChannelInfoList.elementAt(ii));

			// keep track of the previously selected row
			int currentlySelectedRowFlat = m_WavelengthTable.getSelectedRow();

			// All rows are removed and rebuilt, so earlier per-row edits to the Refresh cell are
			// lost and row i always matches element i of m_CurrentFFCChannelInfoList.
			m_WavelengthTableModel.getDataVector().removeAllElements();
			
			for (int ii=0; ii < m_CurrentFFCChannelInfoList.size(); ii++){
				// default refresh cell for first channel should be checked
				Boolean checkFirstChannel = new Boolean(true);
                // On confocal only the first row starts with Refresh checked; tableChanged keeps
                // at most one row checked there.
                if ( BaseApplication.getInstance().isConfocal() && ii != 0)
                    checkFirstChannel = false;

				ChannelSetupInfo cha = m_CurrentFFCChannelInfoList.elementAt(ii);
				
				// The array is longer than any column set here; DefaultTableModel.addRow keeps
				// only as many values as there are columns, so the unused slots are dropped.
				int numCols = 20;
				Object[] rowData = new Object[numCols];
				if (REFRESH_COL_INDEX != -1)
					rowData[REFRESH_COL_INDEX] = checkFirstChannel;
				if (CHANNEL_COL_INDEX != -1)
					rowData[CHANNEL_COL_INDEX] = cha.toString();
				if (CALIBRATION_DATE_COL_INDEX != -1)
					rowData[CALIBRATION_DATE_COL_INDEX] = new String(NOT_MEASURED);
				// These are placeholders only. _checkIfFFCFileExistForGivenChannel right below
				// overwrites them with stored values or "N/A".
				if (EXPOSURE_COL_INDEX != -1)
					rowData[EXPOSURE_COL_INDEX] = 0.1;
				if (LASER_POWER_COL_INDEX != -1)
					rowData[LASER_POWER_COL_INDEX] = 100.0;
				if (FLATNESS_COL_INDEX != -1)
					rowData[FLATNESS_COL_INDEX] = ImageUtil.getIllumFlatness();
				if (XSHIFT_COL_INDEX != -1)
					rowData[XSHIFT_COL_INDEX] = 0;
				if (YSHIFT_COL_INDEX != -1)
					rowData[YSHIFT_COL_INDEX] = 0;

				m_WavelengthTableModel.addRow(rowData);

				_checkIfFFCFileExistForGivenChannel(cha, ii);
			}

			// fall back to the first row if the previous selection is out of range
			if (currentlySelectedRowFlat<0 || 
			   	currentlySelectedRowFlat>=m_WavelengthTableModel.getRowCount())
				currentlySelectedRowFlat=0;

			// reset the selected row (needed since we reloaded the table's data),
			// and repaint so that the newly selected row will be shown
			m_WavelengthTable.getSelectionModel().
					setSelectionInterval(currentlySelectedRowFlat,
									  currentlySelectedRowFlat);
			m_WavelengthTable.revalidate();
			m_WavelengthTable.repaint();
		}
		else {
			// show that objective is not available if none was selected
			if (m_CurrentSelectedLen == null) {
				m_ObjectiveTextField.setText(NOT_AVAILABLE);
			} else {
				m_ObjectiveTextField.setText(m_CurrentSelectedLen.getName());
			}

			// nullify contents of table

			int numRows = m_WavelengthTableModel.getRowCount();
			int numCols = m_WavelengthTableModel.getColumnCount();
			for (int r=0;r<numRows;r++) {
				for (int c=0;c<numCols;c++) {
					if (c == REFRESH_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new Boolean(false),r,c);
					else if (c == CHANNEL_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new String(""),r,c);
					else if (c == CALIBRATION_DATE_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new String(NOT_MEASURED),r,c);
					else if (c == EXPOSURE_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new Double(0.1),r,c);
					else if (c == LASER_POWER_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new Double(100.0),r,c);
					else if (c == FLATNESS_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new Double(ImageUtil.getIllumFlatness()),r,c);
					else if (c == XSHIFT_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new Integer(1),r,c);
					else if (c == YSHIFT_COL_INDEX)
						m_WavelengthTableModel.setValueAt(new Integer(1),r,c);
					else     // image column for whatever isn't initialized above
						m_WavelengthTableModel.setValueAt(null,r,c);
				}
			}
		}
	}

	/**
	 * Called when this GUI is permanently dismissed, so as to have it stop listening
	 * for events of any type.
	 * 
	 */
	public void release() {
		// Must match the registrations at the end of the constructor exactly, property name by
		// property name.
		EventNotifier.getInstance().removePropertyListener(
				EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().removePropertyListener(
				EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().removePropertyListener(
				EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().removePropertyListener(
				EventNotifier.CAMERAROI_PROPERTY, this);
	}

	/**
	 * Override that turns the Wavelength table "on" when 
	 * workstation is idle.
	 */
	public void setScannerAvailable() {
		m_WavelengthTable.setEnabled(true);
	}

	/**
	 * Override that turns the Wavelength table "off" when 
	 * workstation is busy.
	 */
	public void setScannerBusy() {
		m_WavelengthTable.setEnabled(false);
	}

	/**
	 * Gets called when the data model that holds the Exposure,
	 * Laser Power, etc. numbers gets changed. If the user has set the
	 * Refresh cell of a row, the Refresh cells of all other rows
	 * get cleared.
	 * 
	 * @param tme the TableModelEvent
	 */
	public void tableChanged(TableModelEvent tme) {
		// if running confocal, and currently listening, and a Refresh cell
		// was changed
        if ( BaseApplication.getInstance().isConfocal() && 
            m_IsListening )
        {
			// ignore the changes made below
			m_IsListening = false;

			// Only a Refresh cell switched on clears the others. Switching a cell off, or changing
			// any other column, leaves the rest alone.
			if ( tme.getColumn() == REFRESH_COL_INDEX ) {
				// for the row and column where the event was generated, get its
				// contents to see if the cell was just set
				Object retObj = m_WavelengthTableModel.getValueAt(
						tme.getFirstRow(),tme.getColumn());
				if (retObj instanceof Boolean) {
					Boolean boolObj = (Boolean)retObj;
					// if the cell was set ON
					if (boolObj == true) {
						if ( REFRESH_COL_INDEX > -1 ) {
							// look through the Refresh cells of all rows
							for (int ii=0; ii < m_WavelengthTableModel.getRowCount(); ii++) {
								// if not looking at the cell that was just set ON
								if (tme.getFirstRow() != ii)
									m_WavelengthTableModel.setValueAt(new Boolean(false),
											ii,REFRESH_COL_INDEX);
							}
						}
					}
				}
			}
			
			// enable listening again
			m_IsListening = true;
		}
	}
	/* ------------------------ end of overrides ----------------------------- */

	/**
	 * Looks up the gain / offset calibration files of the given channel and
	 * fills the channel's table row with their date and settings.
	 */
	private void _checkIfFFCFileExistForGivenChannel(ChannelSetupInfo channelSetupInfo,
			int channelIndex) {

		// The currently selected mirror is the default; a user-defined channel naming another
		// known mirror uses that one, so its calibration files are looked up under that mirror.
		ICPolychroicMirror polychroicMirror = m_CurrentPolychroicMirror;

		// check whether this is a user-defined wavelength, and if so use that channel's polychroic
		if ( channelSetupInfo.isUserDefinedWavelength() &&
			 channelSetupInfo.getPolychroicName() != null )
		{
			ICPolychroicMirror p =
					ICScanner.getSharedInstance().getICPolychroicMirrorList().
					getPolychroicMirrorByDisplayedName(channelSetupInfo.getPolychroicName());

			// if we found the polychroic mirror named in the channel info and
			// it is not the currently selected polychroic
			if ( p != null &&
				 m_CurrentPolychroicMirror != null &&
				 !p.getDisplayedName().equals(m_CurrentPolychroicMirror.getDisplayedName()) )
			{
				// use this polychroic instead
				polychroicMirror = p;
			}
		}
		
		String gainFileName = null;
		String offsetFileName = null;
		boolean needAsterisk = false;

		gainFileName = m_FlatFieldCalibrationManager.getGainImageFilePath(
				channelSetupInfo, m_CurrentSelectedLen, m_Camera, polychroicMirror);

		offsetFileName = m_FlatFieldCalibrationManager.getOffsetImageFilePath(
				channelSetupInfo, m_CurrentSelectedLen, m_Camera, polychroicMirror);

		String dataString = NOT_MEASURED;

		// A null path means no calibration file can exist for this setup, so every settings column
		// shows "N/A" and the date stays "Not measured".
		if (gainFileName == null || offsetFileName == null) {
			if (EXPOSURE_COL_INDEX > -1)
				m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
						channelIndex, EXPOSURE_COL_INDEX);
			if (LASER_POWER_COL_INDEX > -1)
				m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
						channelIndex, LASER_POWER_COL_INDEX);
			if (FLATNESS_COL_INDEX > -1)
				m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
						channelIndex, FLATNESS_COL_INDEX);
			if (XSHIFT_COL_INDEX > -1)
				m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
						channelIndex, XSHIFT_COL_INDEX);
			if (YSHIFT_COL_INDEX > -1)
				m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
						channelIndex, YSHIFT_COL_INDEX);
		} else {
			File f1 = new File(gainFileName);
			File f2 = new File(offsetFileName);
	
			// Both the gain and the offset files must exist. The date shown is the gain file's
			// modification time, for example 2024.03.05 14:07:09.
			if (f1.exists() && f2.exists()) {
				// If both files exist then display the calibration date.
				dataString = (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")).format(
						new Date(f1.lastModified()));
	
				// Open and display information about calibration data
				FiveDImage fi = ImageUtil.loadImageFromFile(gainFileName,
						channelSetupInfo.getExFilterName()+" | "+channelSetupInfo.getEmFilterName());
				// Only TIFF files carry the private tags read below; any other format leaves the
				// date with no type suffix and the settings columns as they were.
				if (fi instanceof TiffImage) {
					TiffImage tiff = (TiffImage)fi;
					
					// tag holding the FFC data type (1 = measured)
					IFDEntry pmtTag = tiff.findTag(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_ISMEASURED,
							tiff.getTiffFrame(0,0,0).getIFDArray());
					if ( pmtTag != null )
					{
						// Measured files fill Exposure and Laser Power from their tags and blank
						// the model columns; modelled files do the reverse.
						boolean isMeasured = pmtTag.getValueAsInt() == 1;
						if (isMeasured) {
							dataString = dataString + " " + MEASURED_STR;
	
							if (FLATNESS_COL_INDEX > -1)
								m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
										channelIndex, FLATNESS_COL_INDEX);
							if (XSHIFT_COL_INDEX > -1)
								m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
										channelIndex, XSHIFT_COL_INDEX);
							if (YSHIFT_COL_INDEX > -1)
								m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
										channelIndex, YSHIFT_COL_INDEX);
	
	
							// exposure time tag
							pmtTag = tiff.findTag(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_EXPOSURE,
									tiff.getTiffFrame(0,0,0).getIFDArray());
							if (pmtTag != null) {
								double exposureTime = pmtTag.getValueAsDouble();
								if (EXPOSURE_COL_INDEX > -1)
									m_WavelengthTableModel.setValueAt(new Double(exposureTime),
											channelIndex, EXPOSURE_COL_INDEX);
							}
	
							// laser power tag
							pmtTag = tiff.findTag(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_LASER_POWER,
									tiff.getTiffFrame(0,0,0).getIFDArray());
							if (pmtTag != null) {
								double laserPower = pmtTag.getValueAsDouble();
								if (LASER_POWER_COL_INDEX > -1)
									m_WavelengthTableModel.setValueAt(new Double(laserPower),
											channelIndex, LASER_POWER_COL_INDEX);
							}
						} else {
							// it is modelled
							dataString = dataString + " " + MODELLED_STR;
	
							if (EXPOSURE_COL_INDEX > -1)
								m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
										channelIndex, EXPOSURE_COL_INDEX);
							if (LASER_POWER_COL_INDEX > -1)
								m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
										channelIndex, LASER_POWER_COL_INDEX);
	
							// flatness tag
							pmtTag = tiff.findTag(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_FLATNESS,
												  tiff.getTiffFrame(0,0,0).getIFDArray());
							if (pmtTag != null){
								double foundIllumFlatness = pmtTag.getValueAsDouble();
								if (FLATNESS_COL_INDEX > -1)
									m_WavelengthTableModel.setValueAt(new Double(foundIllumFlatness),
											channelIndex, FLATNESS_COL_INDEX);
							}
	
							// x shift tag
							pmtTag = tiff.findTag(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_XSHIFT,
													  tiff.getTiffFrame(0,0,0).getIFDArray());
							if (pmtTag != null){
								int foundXShift = pmtTag.getValueAsInt();
								if (XSHIFT_COL_INDEX > -1)
									m_WavelengthTableModel.setValueAt(new Integer(foundXShift),
											channelIndex, XSHIFT_COL_INDEX);
							}
	
							// y shift tag
							pmtTag = tiff.findTag(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_YSHIFT,
													  tiff.getTiffFrame(0,0,0).getIFDArray());
							if (pmtTag != null){
								int foundYShift = pmtTag.getValueAsInt();
								if (YSHIFT_COL_INDEX > -1)
									m_WavelengthTableModel.setValueAt(new Integer((-1)*foundYShift),
											channelIndex, YSHIFT_COL_INDEX);
							}
						}
					}
					else    // old-type intensity-corrected image, no longer supported
					{
						// A gain file without the type tag is listed as measured, marked with an
						// asterisk and explained by the footnote.
						dataString = dataString + " " + OLD_MEASURED_STR;
						needAsterisk = true;
						if (FLATNESS_COL_INDEX > -1)
							m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
									channelIndex, FLATNESS_COL_INDEX);
						if (XSHIFT_COL_INDEX > -1)
							m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
									channelIndex, XSHIFT_COL_INDEX);
						if (YSHIFT_COL_INDEX > -1)
							m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
									channelIndex, YSHIFT_COL_INDEX);
					}
				}
				
			}else{
				if (EXPOSURE_COL_INDEX > -1)
					m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
							channelIndex, EXPOSURE_COL_INDEX);
				if (LASER_POWER_COL_INDEX > -1)
					m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
							channelIndex, LASER_POWER_COL_INDEX);
				if (FLATNESS_COL_INDEX > -1)
					m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
							channelIndex, FLATNESS_COL_INDEX);
				if (XSHIFT_COL_INDEX > -1)
					m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
							channelIndex, XSHIFT_COL_INDEX);
				if (YSHIFT_COL_INDEX > -1)
					m_WavelengthTableModel.setValueAt(NOT_AVAILABLE,
							channelIndex, YSHIFT_COL_INDEX);
			}
		}
		
		// The date cell is written last because its suffix, not a separate flag, is what the View,
		// Acquire and generate dialog code read to know the calibration type.
		if ( CALIBRATION_DATE_COL_INDEX > -1 )
			m_WavelengthTableModel.setValueAt(dataString,
					channelIndex, CALIBRATION_DATE_COL_INDEX);

		// The footnote is set on every call, so after a full pass its text comes from the last
		// channel checked.
		if ( needAsterisk )
		{
			m_FootnoteLabel.setText(
				"<HTML><sup>*</sup>Measurement conditions unknown. Default values are displayed.");
		}
		else
			m_FootnoteLabel.setText(" ");
	}

	/**
	 * Private routine which initializes the FFC table
	 * to the correct number of rows and columns.
	 */
	private void _initializeTable() {
		// based on the information stored in the columnNames array,
		// create all the columns for the table
		for (int ii=0; ii < m_TableColumnNames.length; ii++) {
			String name = "";

			// create the column header
			if (!m_TableColumnNames[ii].equals("Acquire")) {
				// Splits each label on "\n" and joins the parts with <br> inside HTML, for example
				// "Laser\nPower" becomes
				// "<html><body><center>Laser<br>Power</center></body></html>".
				StringReader stringReader = 
					new StringReader(m_TableColumnNames[ii]);
				BufferedReader bufferedReader =
					new BufferedReader(stringReader);
				// look at each name read in
				String lineRead;
				Vector<String> linesVector = new Vector<String>();
				try {
					while ((lineRead = bufferedReader.readLine()) != null) {
						// add the string read in as a line
						linesVector.addElement(lineRead);
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				// display the new title in HTML form to support "\n" as
				// a line break
				String newName = "<html><body><center>";
				for (int jj=0; jj < linesVector.size(); jj++) {
					String line = linesVector.elementAt(jj);
					newName += line;
					if (jj < linesVector.size() - 1)
						newName += "<br>";
				}
				name = newName + "</center></body></html>";
			}

			// add this column to the wavelength table
			m_WavelengthTableModel.addColumn(name,(Vector<?>)null);
		}

		// follow all column creations with resizing of the column header height
		// for the wavelength table so that all text (particularly for the
		// Laser Power) can be seen
		m_WavelengthTable.getTableHeader().setPreferredSize(new Dimension(
				m_WavelengthTable.getTableHeader().getWidth(),35));
	}

	/**
	 * Data model for the Flat Field Correction wavelength table.
	 * For better or for worse, this is an internal class that
	 * is used _ONLY_ by the FlatFieldCorrection frame object.
	 */
	private class _WavelengthTableModel extends DefaultTableModel {
		/**
		 * Constructor for the wavelength table data model.
		 */
		public _WavelengthTableModel() {
			super();
		}
		
		/**
		 * Get the exposure from the table, but if the cell does not hold a number then
		 * try to make sure that the default value makes sense based on the filter.
		 * 
		 * @return exposure in seconds
		 */
		public double getExposure(int channelIndex) {
			// The default is the channel's own exposure time, used when the cell holds "N/A" or
			// any other non-Double value.
			double exposure = 0.1;

			// make sure that the default value makes sense based on the filter
			if (channelIndex >= 0 && channelIndex < m_CurrentFFCChannelInfoList.size())
				exposure = (m_CurrentFFCChannelInfoList.
						elementAt(channelIndex)).getExposureTime_sec();

			// _getDouble falls back to the default both when the column does not exist (-1) and
			// when the cell is not a Double.
			return _getDouble(channelIndex, EXPOSURE_COL_INDEX, exposure);
		}

		/**
		 * Get the flatness from the table, but if the cell does not hold a number then
		 * use the default value.
		 * 
		 * @return flatness
		 */
		public double getFlatness(int channelIndex) {
			double value = 0.75;

			return _getDouble(channelIndex, FLATNESS_COL_INDEX, value);
		}

		/**
		 * Get the laser power from the table, but if the cell does not hold a number then
		 * try to make sure that the default value makes sense based on the filter.
		 * 
		 * @return laser power in percent
		 */
		public double getLaserPower(int channelIndex) {
			double laserPower = 50.0;

			// make sure that the default value makes sense based on the filter
			if (channelIndex >= 0 && channelIndex < m_CurrentFFCChannelInfoList.size())
				laserPower = 100.0 * (m_CurrentFFCChannelInfoList.
						elementAt(channelIndex)).getLaserPower_frac();

			return _getDouble(channelIndex, LASER_POWER_COL_INDEX, laserPower);
		}

		/**
		 * Get the Xshift value from the table, but if the cell does not hold a number then
		 * use the default value.
		 * 
		 * @return X Shift
		 */
		public int getXshift(int channelIndex) {
			int value = 0;

			return _getInteger(channelIndex, XSHIFT_COL_INDEX, value);
		}

		/**
		 * Get the Yshift value from the table, but if the cell does not hold a number then
		 * use the default value.
		 * 
		 * @return Y Shift
		 */
		public int getYshift(int channelIndex) {
			int value = 0;
			return _getInteger(channelIndex, YSHIFT_COL_INDEX, value);
		}

		/**
		 * Returns true only for cells in the Refresh, View and Digitize columns.
		 * @return true if the cell falls in one of those columns and false otherwise
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// true if the cell corresponds to the Refresh column
			if (columnIndex == REFRESH_COL_INDEX) {
				return true;
			}
			else if (columnIndex == VIEW_COL_INDEX) {
				// true if the cell corresponds to the View Calibration Image column
				return true;
			}
			// true if the cell corresponds to the Digitize column
			else if (columnIndex == DIGITIZE_COL_INDEX) {
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Private helper routine to get a Double value from the table, but use
		 * the specified default value if the table cell does not hold a Double.
		 * 
		 * @param channelIndex the index of the channel
		 * @param columnIndex the column index from which to retrieve the value
		 * @param defaultValue the value to be used otherwise
		 * @return the value
		 */
		private double _getDouble(int channelIndex, int columnIndex, double defaultValue) {
			// Cells showing "N/A" hold a String, which makes this return the default.
			double value=defaultValue;

			if (columnIndex>-1){
				Object valueAt = getValueAt(channelIndex, columnIndex);
				if (valueAt instanceof Double)
					value = ((Double)valueAt).doubleValue();
			}

			return value;
		}

		/**
		 * Private helper routine to get an Integer value from the table, but use
		 * the specified default value if the table cell does not hold an Integer.
		 * 
		 * @param channelIndex the index of the channel
		 * @param columnIndex the column index from which to retrieve the value
		 * @param defaultValue the value to be used otherwise
		 * @return the value
		 */
		private int _getInteger(int channelIndex, int columnIndex, int defaultValue) {
			int value=defaultValue;

			if (columnIndex>-1){
				Object valueAt = getValueAt(channelIndex, columnIndex);
				if (valueAt instanceof Integer)
					value = ((Integer)valueAt).intValue();
			}

			return value;
		}
	}

	/**
	 * A column object when enabled as a Viewcal column, will display buttons in
	 * the respective table cells. Pushing the button will display a view cal image
	 * for the row of interest. 
	 */
	private class _ViewCalButtonColumn extends AbstractCellEditor
	implements TableCellRenderer, TableCellEditor, ActionListener {
		JTable table;
		JButton renderButton;
		JButton editButton;
		String text = "";

		/**
		 * Constructor for the Viewcal button column.
		 * 
		 * @param table the table to which this column object belongs
		 * @param column the Viewcal column index
		 */
		public _ViewCalButtonColumn(JTable table, int column) {
			super();
			this.table = table;

			// create an empty border around the button just so it can be
			// made to look pretty
			Insets insets = new Insets(0, 0, 0, 0);

			String buttonToolTip =
					"View flat-field correction image for this channel...";

			// set up the appearances of the two types of buttons
			renderButton = new JButton();
			renderButton.setText(null); 
			renderButton.setIcon(SimpleImageIcon.loadImageIcon("/images/viewcal.png"));
			renderButton.setMargin(insets);
			renderButton.setToolTipText(buttonToolTip);

			editButton = new JButton();
			editButton.setText(null);
			editButton.setIcon(null);
			editButton.setMargin(insets);
			editButton.setToolTipText(buttonToolTip);
			editButton.setFocusPainted(false);
			editButton.addActionListener(this);

			TableColumnModel tcm = table.getColumnModel();
			tcm.getColumn(column).setCellRenderer(this);
			tcm.getColumn(column).setCellEditor(this);

			// set the column width to be the size of the button's width
			tcm.getColumn(column).setPreferredWidth(VIEW_CELL_WIDTH);
			tcm.getColumn(column).setMinWidth(0);
			tcm.getColumn(column).setMaxWidth(VIEW_CELL_WIDTH);
		}

		/**
		 * Invoked when the Viewcal button has been pushed.
		 * 
		 * @param ae the ActionEvent which occured
		 */
		public void actionPerformed(ActionEvent ae) {
			// Editing is stopped first so the table drops the edit button before the selected row
			// is read and any dialog opens.
			fireEditingStopped();
			int selectedRow = table.getSelectedRow();
			
			// get the calibration date of the selected row
			Object obj = table.getModel().
					getValueAt(selectedRow,CALIBRATION_DATE_COL_INDEX);
			// get the results from getting the object at the cell
			String cellName = null;
			if (obj instanceof String)
				cellName = (String)obj;

			// Only a cell still reading exactly "Not measured" is refused; any measured or
			// modelled cell has a suffix and passes.
			if (cellName != null && cellName.equals(NOT_MEASURED)) {
				JOptionPane.showMessageDialog(
						FlatFieldCorrectionInternalFramePanel.this,
						"The flat-field correction for this channel does not appear to have been measured yet.",
						"Calibration file not found",
						JOptionPane.ERROR_MESSAGE);
			}
			else {						
				// The row index is checked against the channel list because the table and the list
				// are only kept in step by refresh().
				if (m_CurrentFFCChannelInfoList != null &&
					m_CurrentFFCChannelInfoList.size() > selectedRow) {
					ChannelSetupInfo currentCSI =
							m_CurrentFFCChannelInfoList.elementAt(selectedRow);
					ICPolychroicMirror polychroicMirror = m_CurrentPolychroicMirror;
					
					// check whether this is a user-defined wavelength, and if so use that channel's polychroic
					if ( currentCSI.isUserDefinedWavelength() &&
						 currentCSI.getPolychroicName() != null )
					{
						ICPolychroicMirror p =
								ICScanner.getSharedInstance().getICPolychroicMirrorList().
								getPolychroicMirrorByDisplayedName(currentCSI.getPolychroicName());
			
						// if we found the polychroic mirror named in the channel info and
						// it is not the currently selected polychroic
						if ( p != null &&
							 m_CurrentPolychroicMirror != null &&
							 !p.getDisplayedName().equals(m_CurrentPolychroicMirror.getDisplayedName()) )
						{
							// use this polychroic instead
							polychroicMirror = p;
						}
					}

					String gainFileName = 
						m_FlatFieldCalibrationManager.getGainImageFilePath(
								currentCSI, m_CurrentSelectedLen, m_Camera, polychroicMirror);

					String offsetFileName =
						m_FlatFieldCalibrationManager.getOffsetImageFilePath(
								currentCSI, m_CurrentSelectedLen, m_Camera, polychroicMirror);

					// The composite holds two channels: 0 is the gain image and 1 is the offset
					// image, each one z-section at one time point.
					CompositeImage imageDisplayed = null;
					try {
						imageDisplayed = new CompositeImage();
						imageDisplayed.setSupportingUnequalImageSizes(false);
						imageDisplayed.initializeDecoder(IDecoder.DECODER_TYPE.MEMORY_DECODER, null);
						int i = 0, t = 0, z = 0;
						FiveDImage img = imageDisplayed.addImage(gainFileName,
								new FiveDImageCompositeAttributes(null,i,t,z), true);
						Debug.info("\nFFC: added image z=" + img.getCurrentZSection() + " | file=" + img.getFullFilename());
						imageDisplayed.setChannelLabel(i, "Gain: " + currentCSI.getExFilterName()+" | "+currentCSI.getEmFilterName());
						int emission = (int) ICScanner.getSharedInstance().
								getFilterSet().getEmFilterWheel().
								getFilterByName(currentCSI.getEmFilterName()).getWaveLength_nm();
						// A filter with no known wavelength gives a value below 1, so 500 nm is
						// used, which makes that channel green.
						if ( emission < 1 )                        // user-supplied wavelength name not found in filterset
							emission = 500;                        // use valid color
						Color c = null;
						// Emission picks the display color: below 500 nm blue, 500–549 green,
						// 550–599 orange, 600 and above red. For example 525 nm gives green.
						if ( emission < 500 )
							c = Color.BLUE;
						else if ( emission < 550 )
							c = Color.GREEN;
						else if ( emission < 600 )
							c = Color.ORANGE;
						else
							c = Color.RED;
						imageDisplayed.setAssignedChannelColor(i, c);
						imageDisplayed.setDefaultChannelColor(i, c);
						imageDisplayed.setChannelWavelength(i, emission);
						imageDisplayed.setChannelEnabled(i, true);
						i++;
						img = imageDisplayed.addImage(offsetFileName,
								new FiveDImageCompositeAttributes(null,i,t,z), true);
						Debug.info("\nFFC: added image z=" + img.getCurrentZSection() + " | file=" + img.getFullFilename());
						imageDisplayed.setChannelLabel(i, "Offset: " + currentCSI.getExFilterName()+" | "+currentCSI.getEmFilterName());
						imageDisplayed.setAssignedChannelColor(i, Color.GRAY);
						imageDisplayed.setDefaultChannelColor(i, Color.GRAY);
						imageDisplayed.setChannelWavelength(i, emission);
						imageDisplayed.setChannelEnabled(i, true);

						// set Z and T dimensions
						imageDisplayed.setNumZSections(1);
						imageDisplayed.setNumTimePoints(1);

					} catch (Exception e) {
						Debug.warn(this, "Exception while creating composite image");
					}

					// create the display dialog once and reuse it
					if (m_FFCImageDialog == null)
						m_FFCImageDialog = new FFCImageDialog(m_MainFrame);

					// if the calibration image could be loaded
					if (imageDisplayed != null) {
						// The image is shown with inverted data and a monochrome interpretation;
						// setImageReady(false) brackets the swap so the panel does not draw
						// half-updated state.
						imageDisplayed.setDataInverted(true);
						m_FFCImageDialog.getFocusedImagePanel().setImageReady(false);
						m_FFCImageDialog.getFocusedImagePanel().set5DImage(imageDisplayed);
						m_FFCImageDialog.getFocusedImagePanel().setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
						m_FFCImageDialog.getFocusedImagePanel().setImageReady(true);
						m_FFCImageDialog.updateFrameTitle(currentCSI.
								getEmFilterName() + " calibration images");
						m_FFCImageDialog.setVisible(true);
					}
				}
			}
		}

		/**
		 * Override of the getCellEditorValue method. This editor does not
		 * return anything which corresponds to a value at a cell.  
		 * 
		 * @return Object None.
		 */
		public Object getCellEditorValue() {
			return text;
		}

		/**
		 * Override of the getTableCellEditorComponent method.
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected,
				int row, int column) {
			return (editButton);
		}

		/**
		 * Override of the getTableCellRendererComponent method.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			return renderButton;
		}
	}

	/**
	 * A column object when enabled as a Digitize column, will display buttons in
	 * the respective table cells. Pushing the button will cause an image to be taken
	 * for the respective table row. 
	 */
	private class _CameraButtonColumn extends AbstractCellEditor
	implements TableCellRenderer, TableCellEditor, ActionListener {
		JTable table;
		JButton renderButton;
		JButton editButton;
		String text = "";

		/**
		 * Constructor for the digitize button column.
		 * 
		 * @param table the table to which this column object belongs
		 * @param column the digitize column index
		 */
		public _CameraButtonColumn(JTable table, int column) {
			super();
			this.table = table;

			// create an empty border around the button just so it can be
			// made to look pretty
			Insets insets = new Insets(0, 0, 0, 0);
			// set up the appearances of the two types of buttons
			renderButton = new JButton();
			renderButton.setText(null); 
			renderButton.setIcon(m_CameraIcon);
			renderButton.setMargin(insets);

			editButton = new JButton();
			editButton.setText(null);
			editButton.setIcon(m_CameraIcon);
			editButton.setMargin(insets);
			editButton.setFocusPainted(false);
			editButton.addActionListener(this);

			TableColumnModel tcm = table.getColumnModel();
			tcm.getColumn(column).setCellRenderer(this);
			tcm.getColumn(column).setCellEditor(this);

			// set the column width to be the size of the camera
			// button's width
			tcm.getColumn(column).setPreferredWidth(DIGITIZE_CELL_WIDTH);
			tcm.getColumn(column).setMinWidth(0);
			tcm.getColumn(column).setMaxWidth(DIGITIZE_CELL_WIDTH);
		}

		/**
		 * Invoked when a Digitize button has been pushed.
		 * 
		 * @param ae the ActionEvent which occured
		 */
		public void actionPerformed(ActionEvent ae) {
			fireEditingStopped();
			int selectedRow = table.getSelectedRow();
			
			// get the channel and calibration date of the selected row
			ChannelSetupInfo cha = m_CurrentFFCChannelInfoList.elementAt(selectedRow);
			Object obj = table.getModel().
					getValueAt(selectedRow,CALIBRATION_DATE_COL_INDEX);
			// get the results from getting the object at the cell
			String cellName = null;
			if (obj instanceof String)
			{
            	cellName = (String)obj;
			}

			// The camera column reads the calibration date cell in the same way as the View
			// column.
			boolean isMeasured = cellName != null ? cellName.contains(MEASURED_STR) : true;
			
			StringBuilder out = new StringBuilder();
			
			// isSnapShotSetupOK writes its reason into out when it refuses, and that text is shown
			// in the status area.
			if ( m_MainFrame.isSnapShotSetupOK(cha, out) )
			{
				try
				{
					// take a snapshot
					m_ScanManager.getScanSetupInfo().setBinningX(1);
					m_ScanManager.getScanSetupInfo().setBinningY(1);
					ChannelSetupInfo channelSetupInfo = cha.clone();
					channelSetupInfo.setZOffset(0.0);
					m_ScanManager.justPsSnapShot(channelSetupInfo, m_Camera.getRoiValue(), 1, 1);
				}
				catch (Exception ex)
				{
					Debug.warn(this, "Snapshot failed", ex);
					// After any failed snapshot the scan manager is told to recover, so the
					// scanner is not left in a half-run state.
					m_MainFrame.getScanManager().recoverFromException(ex);
				}
			}
			else
				BoxerAppWindow.getSharedInstance().displayStatus("Can't acquire image", out.toString());
		}

		/**
		 * Override of the getCellEditorValue method. This editor does not
		 * return anything which corresponds to a value at a cell.  
		 * 
		 * @return Object None.
		 */
		public Object getCellEditorValue() {
			return text;
		}

		/**
		 * Override of the getTableCellEditorComponent method.
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected,
				int row, int column) {
			return (editButton);
		}

		/**
		 * Override of the getTableCellRendererComponent method.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			return renderButton;
		}
	}

	/**
	 * A column object when enabled as a Refresh column, will display refresh buttons in
	 * the respective table cells. Pushing the refresh button will open the dialog
	 * for generating the FFC of the respective table row. 
	 */
	private class _RefreshButtonColumn extends AbstractCellEditor
	implements TableCellRenderer, TableCellEditor, ActionListener {
		JButton renderButton;
		String text = "";
		private JButton editButton;

		/**
		 * Constructor for the refresh button column.
		 * 
		 * @param table the table to which this column object belongs
		 * @param column the refresh column index
		 */
		public _RefreshButtonColumn(JTable table, int column) {
			super();

			// create an empty border around the button just so it can be
			// made to look pretty
			Insets insets = new Insets(0, 0, 0, 0);

			String buttonToolTip = "Regenerate" +
					"he flat-field correction image for this channel...";

			// set up the appearances of the two types of buttons
			renderButton = new JButton();
			renderButton.setText(null); 
			renderButton.setIcon(SimpleImageIcon.loadImageIcon("/images/refresh20.png"));
			renderButton.setMargin(insets);
			renderButton.setToolTipText(buttonToolTip);

			editButton = new JButton();
			editButton.setText(null);
			editButton.setIcon(SimpleImageIcon.loadImageIcon("/images/refresh20.png"));
			editButton.setMargin(insets);
			editButton.setToolTipText(buttonToolTip);
			editButton.addActionListener(this);

			TableColumnModel tcm = table.getColumnModel();
			tcm.getColumn(column).setCellRenderer(this);
			tcm.getColumn(column).setCellEditor(this);

			// set the column width to be the size of the refresh button's width
			tcm.getColumn(column).setPreferredWidth(REFRESH_CELL_WIDTH);
			tcm.getColumn(column).setMinWidth(0);
			tcm.getColumn(column).setMaxWidth(REFRESH_CELL_WIDTH);
		}

		/**
		 * Invoked when a refresh button has been pushed.
		 * 
		 * @param ae the ActionEvent which occured
		 */
		public void actionPerformed(ActionEvent ae) {
			// The generate dialog is created on first use and then reused; its refresh() reloads
			// the values of the currently selected row each time.
			if (m_FFCGenerateDialog == null)
				m_FFCGenerateDialog = new _FFCGenerateDialog();
		
			m_FFCGenerateDialog.refresh(m_WavelengthTable.getSelectedRow());

			// show the dialog right below the pushed button
			if (!m_FFCGenerateDialog.isVisible()) {
				m_FFCGenerateDialog.setLocation(
						this.editButton.getLocationOnScreen().x + this.editButton.getWidth() - m_FFCGenerateDialog.getWidth(),				    	        				    	 
						this.editButton.getLocationOnScreen().y + this.editButton.getHeight());
				m_FFCGenerateDialog.setVisible(true);
			}
		}

		/**
		 * Override of the getCellEditorValue method. This editor does not
		 * return anything which corresponds to a value at a cell.  
		 * 
		 * @return Object None.
		 */
		public Object getCellEditorValue() {
			return text;
		}

		/**
		 * Override of the getTableCellEditorComponent method.
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected,
				int row, int column) {
			return (editButton);
		}

		/**
		 * Override of the getTableCellRendererComponent method.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			return renderButton;
		}
	}

	/**
	 * Private holder class which implements all the requested callbacks
	 * from ScanManager.
	 */
	private class _FFCProcessingHolder extends FFCHolder
	{
		private float m_SumImageBuffer[] = null;

		/** Constructs a new _FFCProcessingHolder. */
		public _FFCProcessingHolder()
		{
		}

		/** Called when a full sum image was received. */
		public void sumImageReceived()
		{
			retrieveImageData();

			// Min, max and mean are computed only for the debug log; the buffer is not changed.
			// Because of the else-if, a first value that sets the minimum is not checked as a
			// maximum.
			float minf = Float.MAX_VALUE;
			float maxf = -Float.MAX_VALUE;
			double mean = 0.0;
			for ( int i = 0; i < m_ImageBuffer.length; i++ )
			{
				mean += m_ImageBuffer[i];
				if ( minf > m_ImageBuffer[i] ) minf = m_ImageBuffer[i];
				else if ( maxf < m_ImageBuffer[i] ) maxf = m_ImageBuffer[i];
			}
			if ( m_ImageBuffer.length > 0 ) mean /= m_ImageBuffer.length;
			Debug.info(this, "Sum image stats: " + minf + " " + maxf + " " + mean);

			// The sum is copied, because the next retrieveImageData call reuses m_ImageBuffer for
			// the sample count image that is divided by it.
			m_SumImageBuffer = m_ImageBuffer.clone();
		}

		/** Called when an average dark image was received; saves it as the offset image. */
		public void averageDarkImageReceived()
		{
			retrieveImageData();

			float minf = Float.MAX_VALUE;
			float maxf = -Float.MAX_VALUE;
			double mean = 0.0;
			for ( int i = 0; i < m_ImageBuffer.length; i++ )
			{
				mean += m_ImageBuffer[i];
				if ( minf > m_ImageBuffer[i] ) minf = m_ImageBuffer[i];
				else if ( maxf < m_ImageBuffer[i] ) maxf = m_ImageBuffer[i];
			}
			if ( m_ImageBuffer.length > 0 ) mean /= m_ImageBuffer.length;
			Debug.info(this, "Dark image stats: " + minf + " " + maxf + " " + mean);

			// The dark image is saved unscaled as the offset file for the job's channel, lens,
			// camera and mirror.
			createUShortFFCImage();

			String offsetFn =
				m_FlatFieldCalibrationManager.getOffsetImageFilePath(
					m_CurrentFFCJob.getChannelSetupInfo(), m_SelectedLen, m_Camera, m_SelectedPolychroicMirror);

			Debug.info(this, "Saving offset image into file: " + offsetFn);
			saveFFCTiffImage(offsetFn);
		}

		/** Called when a full sample count image was received; divides the sum
		 *  image by it, scales the result and saves it as the gain image. */
		public void sampleCountImageReceived()
		{
			retrieveImageData();

			float minf = Float.MAX_VALUE;
			float maxf = -Float.MAX_VALUE;
			double mean = 0.0;
			for ( int i = 0; i < m_ImageBuffer.length; i++ )
			{
				mean += m_ImageBuffer[i];
				if ( minf > m_ImageBuffer[i] ) minf = m_ImageBuffer[i];
				else if ( maxf < m_ImageBuffer[i] ) maxf = m_ImageBuffer[i];
			}
			if ( m_ImageBuffer.length > 0 ) mean /= m_ImageBuffer.length;
			Debug.info(this, "Cnt image stats: " + minf + " " + maxf + " " + mean);

			// If the sum and count buffers differ in size, no division is done and the raw count
			// image is saved as the gain file.
			if ( m_ImageBuffer.length != m_SumImageBuffer.length )
				Debug.warn(this, "PF calibration buffer size mismatch (" +
								 m_ImageBuffer.length + " / " + m_SumImageBuffer.length + ")");
			else
			{
				float maxi = 0;
				for ( int i = 0; i < m_ImageBuffer.length; i++ )
				{
					// Pixels with a count of zero or less keep their count value instead of a
					// per-sample average, which avoids dividing by zero.
					if ( m_ImageBuffer[i] > 0.0f )
						m_ImageBuffer[i] = m_SumImageBuffer[i] / m_ImageBuffer[i];
					if ( maxi < m_ImageBuffer[i] )
						maxi = m_ImageBuffer[i];
				}

				// avoid scaling by a near-zero maximum
				if ( maxi < 0.001f ) maxi = 0.001f;
				for ( int i = 0; i < m_ImageBuffer.length; i++ )
					m_ImageBuffer[i] *= 65535.0f / maxi;
			}

			createUShortFFCImage();

			String gainFn =
				m_FlatFieldCalibrationManager.getGainImageFilePath(
					m_CurrentFFCJob.getChannelSetupInfo(), m_SelectedLen, m_Camera, m_SelectedPolychroicMirror);

			Debug.info(this, "Saving gain image into file: " + gainFn);
			saveFFCTiffImage(gainFn);
		}

	}

	/**
	 * Dialog for choosing the FFC generation settings and starting the job.
	 */
	private class _FFCGenerateDialog extends JDialog
	implements ActionListener, MainFrameListener {
		private JRadioButton m_MeasureRadioButton;
		private JRadioButton m_ModelRadioButton;
		private JButton m_RefreshButton;
		private _FFCProcessingThread m_FFCProcessingThread = null;

		private JPanel m_Cards;
		private CardLayout m_CardLayout;
		
		private NumberFormatter m_ExposureTimeFormatter;
		private NumberFormatter m_LaserPowerFormatter;
		private BoxerNumberSpinner m_ExposureEditor;
		private BoxerNumberSpinner m_LaserPowerEditor;
		private NumberFormatter m_FlatnessFormatter;
		private BoxerNumberSpinner m_FlatnessEditor;
		private NumberFormatter m_ShiftFormatter;
		private BoxerNumberSpinner m_XshiftEditor;
		private BoxerNumberSpinner m_YshiftEditor;

		private JEditorPane m_HelpPane;

		private static final String CURRENT_LOCATION_TEXT =
				"Measure at current location";
		private static final String PREDEFINED_LOCATION_TEXT =
				"<HTML>Measure at pre-defined well (WELLID)";

		private static final String CURRENT_LOCATION_TOOLTIP ="<HTML>"+
				"The flat-field correction will be measured at the current XY stage location.<BR>"+
				"This method is appropriate when using a custom calibration target, such as a plexiglass slide or other fluorescent material.<BR>"+
				"For best results, use a stage position away from the edge of the fluorescent region.";
		private static final String PREDEFINED_LOCATION_TOOLTIP =
				"<HTML>"+
				"The stage will be moved to the pre-defined target well for the pre-defined target plate type before measuring.<BR>"+
				"This method is appropriate when using the Northwind supplied flat-field correction target plate indicated below:<BR>"+
				"&nbsp;&nbsp;&nbsp;Target Plate Type: PLATETYPE<BR>"+
				"&nbsp;&nbsp;&nbsp;Target Well: WELLID";

		private JRadioButton m_PredefinedLocationButton;
		private JRadioButton m_CurrentLocationButton;
		
		private BoxerApplicationConfigInfo	m_AppInfo;

		/** Construct an FFC generation dialog. */
		public _FFCGenerateDialog() {
			super(m_MainFrame, "Generate the FFC File");

			setFocusable(true);
			// Undecorated, so the line border set below is the only frame the user sees.
			setUndecorated(true);

			((JPanel)getContentPane()).setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createEmptyBorder(5,5,5,5),
							BorderFactory.createLineBorder(Color.black,2,true)));

			setLayout(new BorderLayout());

			m_HelpPane = new JEditorPane();
			m_HelpPane.setEditable(false);
			m_HelpPane.setContentType("text/html");
			m_HelpPane.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLoweredBevelBorder(),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));

			// ---------------------------------------------------------------------------
			// radio buttons for available modelling/measurement options

			JPanel radioButtonPanel = new JPanel();
			radioButtonPanel.setLayout(new GridLayout(0,2));
			radioButtonPanel.setBorder(
					BorderFactory.createEmptyBorder(5,20,15,20));

			ButtonGroup bg = new ButtonGroup();
			m_MeasureRadioButton = new JRadioButton("Measure", true);
			m_MeasureRadioButton.setToolTipText(
					"Select whether the illumination pattern will be measured using a calibration plate.");
			m_MeasureRadioButton.addActionListener(this);
			m_ModelRadioButton = new JRadioButton("Model");
			m_ModelRadioButton.setToolTipText(
					"Select whether the illumination pattern will be modelled using a normally distributed (Gaussian) pattern.");
			m_ModelRadioButton.addActionListener(this);
			bg.add(m_MeasureRadioButton);
			bg.add(m_ModelRadioButton);
			radioButtonPanel.add(m_MeasureRadioButton);
			radioButtonPanel.add(m_ModelRadioButton);
			
			JPanel combinedHelp = new JPanel();
			combinedHelp.setLayout(new BorderLayout());
			combinedHelp.add(m_HelpPane, BorderLayout.CENTER);
			// Confocal instruments get no Measure/Model choice, so Measure, selected by default,
			// is always used there.
			if (!BaseApplication.getInstance().isConfocal()) {
				combinedHelp.add(radioButtonPanel, BorderLayout.SOUTH);
			}
			add(combinedHelp,BorderLayout.NORTH);
			
			// ---------------------------------------------------------------------------
			m_CardLayout = new CardLayout();
			m_Cards = new JPanel();
			m_Cards.setLayout(m_CardLayout);

			JPanel measurePanel = new JPanel();
			measurePanel.setLayout(new GridBagLayout());
			measurePanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.gray, 1),
					BorderFactory.createEmptyBorder(5,0,5,30)));

			m_AppInfo = BoxerConfigEngine.getSharedInstance().
					getBoxerApplicationConfigInfo();

			double defaultExposure = 0.1;
			double minExposure = m_AppInfo.getMinExposureTime_secs();
			double maxExposure = m_AppInfo.getMaxExposureTime_secs();
			
			// Keeps the spinner range valid. For example, a configured minimum of 0.2 s and
			// maximum of 0.1 s first gives a maximum of 0.201, then the minimum drops to the
			// default 0.1, giving a range of 0.1–0.201.
			if(maxExposure <= minExposure) {	// range must be >0
				maxExposure = minExposure + 0.001; 
			}
			 // range must contain defaultExposure
			minExposure = Math.min(minExposure,defaultExposure);
			maxExposure = Math.max(maxExposure,defaultExposure);
			
			double exposureSpinnerStepSize = 0.1;
            if ( !BaseApplication.getInstance().isConfocal() )
                exposureSpinnerStepSize = 0.02;
			
			m_ExposureTimeFormatter = new NumberFormatter(
					new DecimalFormat("###########0.0000"));
			m_ExposureTimeFormatter.setValueClass(Double.class);
			m_ExposureEditor = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel(defaultExposure,minExposure,maxExposure,
							exposureSpinnerStepSize));
			m_ExposureEditor.enforceLimits(true);
			m_ExposureEditor.setNumberFormatter(new DefaultFormatterFactory(
					m_ExposureTimeFormatter,m_ExposureTimeFormatter,m_ExposureTimeFormatter));

			int gridy = 0;
			String tip;
			JLabel lbl;

			lbl = new JLabel("Exposure",SwingConstants.RIGHT);
			lbl.setToolTipText("The exposure time to use when measuring the illumination pattern.");
			measurePanel.add(lbl,
					new GridBagConstraints(0, gridy, 1, 1, 1.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0,0,0,0), 0, 0));
			measurePanel.add(m_ExposureEditor,
					new GridBagConstraints(1, gridy, 1, 1, 1.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0,0,0,0), 0, 0));
			gridy++;
			
			// laser power editor
			if (LASER_POWER_COL_INDEX > -1) {
				double laserPower = 50;
				double minLaserPower = 1;
				double maxLaserPower = 100;
				double laserPowerSpinnerStepSize = 1;

				// the value is already in percent, so no scaling by the format
				DecimalFormat laserPowerFormat = new DecimalFormat("0%");
				laserPowerFormat.setMultiplier(1);
				m_LaserPowerFormatter = new NumberFormatter(laserPowerFormat);
				m_LaserPowerFormatter.setValueClass(Double.class);
				m_LaserPowerEditor = new BoxerNumberSpinner(
						new BoxerSpinnerNumberModel(laserPower,minLaserPower,maxLaserPower,
								laserPowerSpinnerStepSize));
				m_LaserPowerEditor.setSmallIncrement(laserPowerSpinnerStepSize);
				m_LaserPowerEditor.enforceLimits(true);
				m_LaserPowerEditor.setNumberFormatter(new DefaultFormatterFactory(
						m_LaserPowerFormatter,m_LaserPowerFormatter,m_LaserPowerFormatter));
				lbl = new JLabel("Laser Power",SwingConstants.RIGHT);
				lbl.setToolTipText("The laser power to use when measuring the illumination pattern.");
				measurePanel.add(lbl,
						new GridBagConstraints(0, gridy, 1, 1, 1.0, 1.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0,0,0,0), 0, 0));
				measurePanel.add(m_LaserPowerEditor,
						new GridBagConstraints(1, gridy, 1, 1, 1.0, 1.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0,0,0,0), 0, 0));
				gridy++;
			}

			ButtonGroup 			bg2;
			bg2 = new ButtonGroup();

			// The placeholders are filled with "---" until refresh(index) knows the channel's
			// target well and the plate name.
			m_PredefinedLocationButton = new JRadioButton(
					_replaceTargetWellText(PREDEFINED_LOCATION_TEXT, "---"));
			m_PredefinedLocationButton.setToolTipText(_replaceTargetWellAndPlateText(
					PREDEFINED_LOCATION_TOOLTIP, "---", ""));

			m_CurrentLocationButton = new JRadioButton(CURRENT_LOCATION_TEXT, true);
			m_CurrentLocationButton.setToolTipText(CURRENT_LOCATION_TOOLTIP);

			bg2.add(m_PredefinedLocationButton);
			bg2.add(m_CurrentLocationButton);

			measurePanel.add(m_PredefinedLocationButton,
					new GridBagConstraints(0, gridy, 2, 1, 1.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(10, 10, 0, 0), 0, 0));
			gridy++;
			measurePanel.add(m_CurrentLocationButton,
					new GridBagConstraints(0, gridy, 2, 1, 1.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));

			// ---------------------------------------------------------------------------
			JPanel modelPanel = new JPanel();
			modelPanel.setLayout(new GridLayout(0,2));
			modelPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.gray, 1),
					BorderFactory.createEmptyBorder(5,0,5,30)));

			m_FlatnessFormatter = new NumberFormatter(
					new DecimalFormat("###########0.000"));
			m_FlatnessFormatter.setValueClass(Double.class);
			m_ShiftFormatter = new NumberFormatter(
					new DecimalFormat("###########0"));
			m_ShiftFormatter.setValueClass(Integer.class);

			m_FlatnessEditor = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel(1.0,0.01,1.0,0.01));
			m_FlatnessEditor.setSmallIncrement(0.01);
			m_FlatnessEditor.enforceLimits(true);
			m_FlatnessEditor.setNumberFormatter(new DefaultFormatterFactory(
					m_FlatnessFormatter,m_FlatnessFormatter,m_FlatnessFormatter));
			lbl = new JLabel("Flatness: ",SwingConstants.RIGHT);
			tip = "Illumination flatness is defined as the intensity in the corner "+
					"divided by the intensity in the center of the image.";
			lbl.setToolTipText(tip);
			modelPanel.add(lbl);
			modelPanel.add(m_FlatnessEditor);

			m_XshiftEditor = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel(0,-1024,1024,1));
			m_XshiftEditor.setSmallIncrement(1);
			m_XshiftEditor.enforceLimits(true);
			m_XshiftEditor.setNumberFormatter(new DefaultFormatterFactory(
					m_ShiftFormatter,m_ShiftFormatter,m_ShiftFormatter));
			lbl = new JLabel("X Shift: ",SwingConstants.RIGHT);
			tip = "The horizontal distance (in pixels) between the "+
					"center of the image and the central intensity of the illumination pattern.";
			lbl.setToolTipText(tip);
			modelPanel.add(lbl);
			modelPanel.add(m_XshiftEditor);

			m_YshiftEditor = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel(0,-1024,1024,1));
			m_YshiftEditor.setSmallIncrement(1);
			m_YshiftEditor.enforceLimits(true);
			m_YshiftEditor.setNumberFormatter(new DefaultFormatterFactory(
					m_ShiftFormatter,m_ShiftFormatter,m_ShiftFormatter));
			lbl = new JLabel("Y Shift: ",SwingConstants.RIGHT);
			tip = "The vertical distance (in pixels) between the "+
					"center of the image and the central intensity of the illumination pattern.";
			lbl.setToolTipText(tip);
			modelPanel.add(lbl);
			modelPanel.add(m_YshiftEditor);

			// The card names must equal MODELLED_STR and MEASURED_STR, because refresh(index) and
			// actionPerformed show cards by those literal strings.
			m_Cards.add(modelPanel, MODELLED_STR);
			m_Cards.add(measurePanel, MEASURED_STR);
			add(m_Cards,BorderLayout.CENTER);

			m_RefreshButton = new JButton("Generate");
			m_RefreshButton.setToolTipText("Generate the flat-field calibration for the channel.");
			m_RefreshButton.addActionListener(this);

			JPanel refreshPanel = new JPanel();
			refreshPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			refreshPanel.add(m_RefreshButton);

			add(refreshPanel, BorderLayout.SOUTH);

			pack();
			
			EventNotifier.getInstance().addPropertyListener(
					EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);

			// Losing focus hides the dialog unless one of its own windows, such as the error and
			// confirmation panes it opens, is visible.
			addWindowFocusListener(new WindowAdapter() {
				public void windowLostFocus(WindowEvent e) {
					boolean isOwnerVisible = false;
					Window[] windows = _FFCGenerateDialog.this.getOwnedWindows();
					
					// spin through all owned windows, and check if any is visible
					for (int i = 0; i < _FFCGenerateDialog.this.getOwnedWindows().length; i++)
						if (windows[i].isVisible())
							isOwnerVisible = true;

					// we only close if the dialog is visible and if all owned
					// window are not visible
					if (_FFCGenerateDialog.this.isVisible() && !isOwnerVisible)
						_FFCGenerateDialog.this.setVisible(false);
				}
			});

			// Clicking back into the main frame also hides the dialog. The listener is added once
			// per dialog and never removed.
			m_MainFrame.addWindowListener(new WindowAdapter (){
				public void windowActivated(WindowEvent e) {
					if (_FFCGenerateDialog.this.isVisible())
						_FFCGenerateDialog.this.setVisible(false);
				}
			});
		}

		// override of ActionListener method
		public void actionPerformed(ActionEvent ae) {
			// If the Generate button was pushed.
			if (ae.getSource() == m_RefreshButton) {
				// if a table cell is still being edited then terminate the
				// edit so that the cell's value will be stored in a persistent way
				int row = m_WavelengthTable.getSelectedRow();
				int column = m_WavelengthTable.getSelectedColumn();
				
				// Ends any pending cell edit so the model holds the latest value; a cell with no
				// active editor throws NullPointerException, which is ignored.
				if (row != -1 && column != -1) {
					try {
						m_WavelengthTable.getCellEditor(row,column).stopCellEditing();
					} catch (NullPointerException npe) {
						// no cell editor to stop, so just keep going....
					}
				}
				// If the preprocessing determined that everything is ok for
				// FFC measurement then do what needs to be done for FFC
				if (_preProcessing()) {
											
					// Only a stop flag is set on an earlier thread, and that thread checks it
					// between jobs, so it may still be finishing its current job while the new one
					// starts.
					if (m_FFCProcessingThread != null)
						m_FFCProcessingThread.stopFFCProcessing();

					m_FFCProcessingThread = new _FFCProcessingThread();

					// notify the FrameListeners that we are busy (request id 1 sets the cursor)
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, 
							Cursors.WAIT_CURSOR, null);

					BoxerAppWindow.getSharedInstance().setScannerBusy();
					m_FFCProcessingThread.start();
				}
			}
			// if one of the model/measure radio buttons were pushed ON,
			// change the card layout so that the corresponding card is shown
			else if (ae.getSource() == m_ModelRadioButton ||
					ae.getSource() == m_MeasureRadioButton) {
				m_CardLayout.show(m_Cards, (m_ModelRadioButton.isSelected() ?
											"(Modelled)" : "(Measured)"));
			}
		}

		// only height of preferred size changes with # of choices
		public Dimension getPreferredSize() {
			Dimension def = super.getPreferredSize();
			// Width is fixed at 300; 12 pixels are added to the height for the border.
			return new Dimension(300, def.height+12);
		}

		/**
		 * Override of the MainFrameListener method. Sets the cursor.
		 * 
		 * @param event the MainFrameEvent which occured
		 */
		public void mainFrameRequest(MainFrameEvent event) {
			// request id 1 carries the cursor to show
			if (event.getId() == MainFrameEvent.CURSOR_REQUEST) {
				Cursor c = (Cursor)event.getValue0();
				if (c == null)
					c = new Cursor(Cursor.DEFAULT_CURSOR);

				_setCursor(c);
			}
		}

		/**
		 * Loads the row at index into the dialog. Index must be a valid row: it is used directly
		 * on both the model and m_CurrentFFCChannelInfoList.
		 */
		public void refresh(int index) {
			
			if (CHANNEL_COL_INDEX > -1) {
				String channelName = (String)
						m_WavelengthTableModel.getValueAt(index, CHANNEL_COL_INDEX);
				m_HelpPane.setText("<HTML><html><body><b><font size=\"4\" color=\"#660099\" face=\"Verdana\"><i>"+
						channelName);
			}
			
			if (CALIBRATION_DATE_COL_INDEX > -1) {
				String value = (String)
						m_WavelengthTableModel.getValueAt(index, CALIBRATION_DATE_COL_INDEX);
				// Rows marked Modelled open on the Model card; everything else, including "Not
				// measured", opens on Measure.
				boolean isVisible = value.contains(MODELLED_STR);
				m_CardLayout.show(m_Cards, isVisible ? "(Modelled)" : "(Measured)");
				if (isVisible)
					m_ModelRadioButton.setSelected(true);
				else
					m_MeasureRadioButton.setSelected(true);
			}
			
			if (EXPOSURE_COL_INDEX > -1) {
				ChannelSetupInfo chasetupinfo = m_CurrentFFCChannelInfoList.get(index);
		        // The minimum exposure depends on the excitation filter, and the table value is
		        // raised to it when lower.
		        double minExposure_s = m_AppInfo.getMinExposureTime_secs(chasetupinfo.getExFilterName());
	        	double value = m_WavelengthTableModel.getExposure(index);
				m_ExposureEditor.setMinimum(minExposure_s);
				value = Math.max(minExposure_s, value);
	            m_ExposureEditor.setValue(value);
			}
			
			if (LASER_POWER_COL_INDEX > -1) {
	        	double value = m_WavelengthTableModel.getLaserPower(index);
	            m_LaserPowerEditor.setValue(value);
	        }
			
			if (FLATNESS_COL_INDEX > -1) {
	        	double value = m_WavelengthTableModel.getFlatness(index);
	            m_FlatnessEditor.setValue(value);
			}
			
			if (XSHIFT_COL_INDEX > -1) {
	        	int value = m_WavelengthTableModel.getXshift(index);
	            m_XshiftEditor.setValue(value);
			}
			
			if (YSHIFT_COL_INDEX > -1) {
	        	int value = m_WavelengthTableModel.getYshift(index);
	            m_YshiftEditor.setValue(value);
			}
			

			// set the default target well and plate type names for the radio button label and tooltip

			ChannelSetupInfo chaSetupInfo = m_CurrentFFCChannelInfoList.elementAt(index);
			WellInfo targetWell = m_FlatFieldCalibrationManager.getTargetWell(chaSetupInfo);
			String tWellName = (targetWell != null ? targetWell.getStdWellLabel() : "---");
			String plateName = m_FlatFieldCalibrationManager.getFlatFieldCalibrationReferencePlateName();
			plateName = (plateName != null ? plateName : "---");
			
			m_PredefinedLocationButton.setText(
					_replaceTargetWellAndPlateText(PREDEFINED_LOCATION_TEXT, tWellName, plateName));
			m_PredefinedLocationButton.setToolTipText(_replaceTargetWellAndPlateText(
					PREDEFINED_LOCATION_TOOLTIP, tWellName, plateName));
		}

		/**
		 * Private helper method used to replace the PLATETYPE and WELLID place holders.
		 * 
		 * @param text the text in which to replace the place holders
		 * @param wellName the name of the target well to display in the text
		 * @param plateName the name of the target plate to display in the text
		 * @return the modified text
		 */
		private String _replaceTargetWellAndPlateText(String text, String wellName, String plateName) {
			text = _replaceTargetWellText(text, wellName);

			plateName = (plateName != null ? plateName : "---");

			text = text.replace("PLATETYPE", plateName);

			return text;
		}

		/**
		 * Private helper method used to replace the WELLID place holder.
		 * 
		 * @param text the text in which to replace the place holder
		 * @param wellName the name of the target well to display in the text
		 * @return the modified text
		 */
		private String _replaceTargetWellText(String text, String wellName) {
			return text.replace("WELLID", wellName != null ? wellName : "---");
		}

		/**
		 * Private method that sets the cursor on the event dispatching thread.
		 * 
		 * @param c the Cursor to set
		 */
		private void _setCursor(final Cursor c) {
			Runnable r = new RunnableWithArgs(c) {
				public void run() {
					_FFCGenerateDialog.this.setCursor((Cursor)getArgs()[0]);
				}
			};

			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			}
			else {
				SwingUtilities.invokeLater(r);
			}
		}

		/**
		 * Private helper method which determines if everything is ok
		 * for FFC measurement and builds the job lists.
		 * 
		 */
		private boolean _preProcessing() {
			// Checks the lens, channels, polychroic and scanner state, then builds m_ValidJobList
			// from the selected row. Returns false after telling the user why when the job cannot
			// run.
			boolean retVal=true;

            // The configured open-aperture row count is used unless the confocal branch below
            // replaces it with the lens's minimum plus 4.
            int openApertureNumRows = BoxerConfigEngine.getSharedInstance()
                                                       .getBoxerApplicationConfigInfo()
                                                       .getOpenApertureNumRows();

			String action;
			if (m_ModelRadioButton.isSelected())
				action = "generate";
			else
				action = "measure";
			String title = "Unable to " + action + " the flat-field correction";

			if (m_CurrentSelectedLen == null) {
				JOptionPane.showMessageDialog(this,
						"Select an objective lens before measuring the flat-field correction.",
						title,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (m_CurrentFFCChannelInfoList == null || m_CurrentFFCChannelInfoList.size() == 0) {
				JOptionPane.showMessageDialog(this,
						"Set up the channel information before measuring the flat-field correction.",
						title,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (BaseApplication.getInstance().hasPolychroicChanger() &&
					m_CurrentPolychroicMirror == null) {
				JOptionPane.showMessageDialog(this,
						"Select a polychroic mirror before measuring the flat-field correction.",
						title,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// These checks run only for the Measure choice; the current-location case is checked
			// further down.
			if (m_MeasureRadioButton.isSelected()) {
				if (!m_FlatFieldCalibrationManager.isFFCReferencePlateFoundFromConfig()) {
					JOptionPane.showMessageDialog(this,
							"The flat-field correction reference plate '" +
							m_FlatFieldCalibrationManager.getFlatFieldCalibrationReferencePlateName() +
							"' which was assigned in the configuration file was not found in the currently supported plate list.",
							title,
							JOptionPane.ERROR_MESSAGE);
					return false;
				}

				if (m_MainFrame.getScanManager().isScanInProcess()) {
					JOptionPane.showMessageDialog(this,
							"Unable to remeasure the flat-field correction.\nThe scanner is currently busy.",
							title,
							JOptionPane.ERROR_MESSAGE);
					return false;
				}

				if (BaseApplication.isBoxer()) {
					try {
						if (!m_MainFrame.getScanManager().isLampOn()) {
							JOptionPane.showMessageDialog(this,
									"Please turn on the illuminator before measuring the flat-field correction.",
									title,
									JOptionPane.ERROR_MESSAGE);
							return false;
						}
					} catch (Exception e) {
						JOptionPane.showMessageDialog(this,
								"Unable to measure the flat-field correction.\nA problem occured while checking the illuminator status.",
								title,
								JOptionPane.ERROR_MESSAGE);
						m_MainFrame.getScanManager().recoverFromException(e);
						return false;
					}
				}
                else if (BaseApplication.getInstance().isConfocal()){
                    LensIdMap idMap = ScanManager.getSharedInstance()
                                                            .getLensIdMapList()
                                                            .get(m_CurrentSelectedLen.getId());
                    if (idMap != null)
                        openApertureNumRows = idMap.getLineConfocalRowsMin() + 4;
                }
			}
			if (m_MeasureRadioButton.isSelected() && m_CurrentLocationButton.isSelected() &&
					!ICScanner.getSharedInstance().isCameraInScannableArea()) {
				JOptionPane.showMessageDialog(this,
						"You have requested to use the current location to measure the flat-field correction\n" +
						"but the plate is not within the scannable area.",
						title,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (retVal) {

				// grab all the data we need to perform the calibration
				m_JobList = new Vector<FFCJob>();

				// Calculate which wavelength is currently selected in the table.
				int idx = m_WavelengthTable.getSelectedRow();

				ChannelSetupInfo cha = m_CurrentFFCChannelInfoList.elementAt(idx);

				int channelOrder = idx;

				FFCModelSetupInfo modelSetupInfo =
				new FFCModelSetupInfo(1.0,0,0,100.0);
				// Measure settings are written straight into the shared channel object from the
				// list, so they stay on it after the run.
				if (m_MeasureRadioButton.isSelected()) {
					cha.setExposureTime_sec(((Double)
							m_ExposureEditor.getValue()).doubleValue());

					if (LASER_POWER_COL_INDEX > -1) {
						cha.setLaserPower_frac(
								((Double)m_LaserPowerEditor.getValue()).doubleValue()/100.0);
						cha.setApertureRows(openApertureNumRows);
					}
				}
				else {
					modelSetupInfo.setFlatness(
							((Double)m_FlatnessEditor.getValue()).doubleValue());
					modelSetupInfo.setXShift(
							((Integer)m_XshiftEditor.getValue()).intValue());
					modelSetupInfo.setYShift(
							-1 * ((Integer)m_YshiftEditor.getValue()).intValue());
					modelSetupInfo.setIntenOffset(
							ImageUtil.getIntensityOffset());
				}

				FFCJob job = new FFCJob(channelOrder, cha, modelSetupInfo);

				m_JobList.addElement( job );

				if (m_JobList.size()==0){
					JOptionPane.showMessageDialog(this,
							"No channel was selected for flat-field correction.",
							title,
							JOptionPane.ERROR_MESSAGE);

					return false;
				}

				m_ValidJobList = new Vector<FFCJob>();
				m_InValidJobList = new Vector<FFCJob>();

				// calculate the height of the camera rectangle in microns
				double camera_size_y =  m_Camera.getCCDPixelSizeY_um() /
						(m_CurrentSelectedLen.getMagnification()) *
						m_Camera.getRows();

				for (int ii=0;ii<m_JobList.size();ii++) {
					FFCJob tempJob = m_JobList.elementAt(ii);

					WellInfo targetWell =
							m_FlatFieldCalibrationManager.getTargetWell(
									tempJob.getChannelSetupInfo());


					// Measuring at the pre-defined well needs a configured target well. Without
					// one the job is set aside as invalid and never run.
					if (m_MeasureRadioButton.isSelected() &&
							m_PredefinedLocationButton.isSelected() &&
							targetWell == null) {
						m_InValidJobList.addElement(tempJob);
					}
					else if (m_MeasureRadioButton.isSelected() &&
							m_PredefinedLocationButton.isSelected()) {
						tempJob.setTargetWell(targetWell);
						tempJob.findFFCScanRangeForTargetWell(camera_size_y);

						m_ValidJobList.addElement(tempJob);
					}
					else if (m_MeasureRadioButton.isSelected() &&
							m_CurrentLocationButton.isSelected()) {
						// camera center
						double orig_cam_x = ICScanner.getSharedInstance().
								getCamera().getCameraPositionX_cc();
						double orig_cam_y = ICScanner.getSharedInstance().
								getCamera().getCameraPositionY_cc();

						// use the first well of the plate as a placeholder target
						// well; the scan range comes from the current camera position
						tempJob.setTargetWell(
								BoxerAppWindow.getPlateViewerUI().
								getPlateViewerPanel().getPlateDisplayOverlayRenderer().
								getAllWellInfoList().elementAt(0));

						// Calculate the scan range based on the current camera
						// position and the camera size in um.
						tempJob.findFFCScanRangeForCurrentLocation(
								camera_size_y, orig_cam_x, orig_cam_y);

						m_ValidJobList.addElement(tempJob);
					}
					else  if (m_ModelRadioButton.isSelected()) {
						// a modelled illumination needs no extra work, so just
						// add this job into the valid list to be processed
						m_ValidJobList.addElement(tempJob);
					}
				}

				if (m_InValidJobList.size()>0 && m_MeasureRadioButton.isSelected()){

					String message = "The target well location(s) for measuring the "+
							"illumination pattern has not been configured:\n";

					// When every job is invalid the user gets only the list of fixes and the run
					// is refused.
					if (m_ValidJobList.size()==0){
						message += "\nPossible solutions:\n";
						message += "1. use a modelled illumination pattern instead.\n";
						message += "2. add the target well for ";
						for (int ii=0;ii<m_InValidJobList.size();ii++){
							FFCJob invalidJob = m_InValidJobList.elementAt(ii);
							message += "   "+invalidJob.getChannelSetupInfo().toString()+"\n";
						}
						message += "   to the calibration section of the configuration file.";
						JOptionPane.showMessageDialog(
								this, message,
								title,
								JOptionPane.ERROR_MESSAGE
						);

						return false;
					}

					message += "\nDo you want to continue with flat-field measurement?";
					Object[] options = {"Yes", "No"};
					int n = JOptionPane.showOptionDialog(
							this, message,
							"Target well location has not been configured.",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							options,
							options[0]);

					// Closing the question dialog counts as No.
					if (n == JOptionPane.YES_OPTION) {
						retVal = true;
					}
					else if (n == JOptionPane.NO_OPTION) {
						retVal = false;
					}
					else {
						retVal = false;
					}

					if (retVal){
						if (REFRESH_COL_INDEX>-1){
							for (int ii=0;ii<m_InValidJobList.size();ii++){
								FFCJob invalidJob = m_InValidJobList.elementAt(ii);
								m_WavelengthTableModel.setValueAt(new Boolean(false),
										invalidJob.getRowIndex(), REFRESH_COL_INDEX);
							}
						}

						m_WavelengthTable.revalidate();
						m_WavelengthTable.repaint();
					}
				} // end if InValidJobList.size>0
			}
			
			return retVal;
		}

		/**
		 * Runs the valid jobs off the event thread. Whatever happens, the finally block restores
		 * the cursor, marks the scanner available and hides the dialog.
		 */
		private class _FFCProcessingThread extends Thread {
			private boolean m_ShouldStop = false;

			public _FFCProcessingThread() {
				super("Flat-field Correction");
			}

			public void run() {
				m_ShouldStop = false;

				m_RefreshButton.setEnabled(false);

				try
				{
					if ( m_ValidJobList == null )
					{
						m_ShouldStop = true;
						Debug.info(this, "Coding error. Job list is null");
					}
					else
						for ( int i = 0;
								  i < m_ValidJobList.size() && !m_ShouldStop;
								  i++ ) {
							m_CurrentFFCJob = m_ValidJobList.elementAt(i);

							// setup the FFCHolder based on the job that is about to be
							// processed
							m_FFCProcessingHolder.setCamera(m_Camera);
							m_FFCProcessingHolder.setCurrentSelectedLen(m_CurrentSelectedLen);

							ICPolychroicMirror polychroicMirror =
									m_CurrentPolychroicMirror;
							ChannelSetupInfo channelSetupInfo =
									m_CurrentFFCJob.getChannelSetupInfo();
		
							// check whether this is a user-defined wavelength, and if
							// so use that channel's polychroic
							if ( channelSetupInfo.isUserDefinedWavelength() &&
								 channelSetupInfo.getPolychroicName() != null )
							{
								ICPolychroicMirror p =
										ICScanner.getSharedInstance().getICPolychroicMirrorList().
										getPolychroicMirrorByDisplayedName(channelSetupInfo.getPolychroicName());
					
								// if we found the polychroic mirror named in the channel
								// info and it is not the currently selected polychroic
								if ( p != null &&
									 m_CurrentPolychroicMirror != null &&
									 !p.getDisplayedName().equals(m_CurrentPolychroicMirror.getDisplayedName()) )
								{
									// use this polychroic instead
									polychroicMirror = p;
								}
							}
							
							m_FFCProcessingHolder.setCurrentSelectedPolychroicMirror(polychroicMirror);
							m_FFCProcessingHolder.setCurrentFFCJob(m_CurrentFFCJob);

							// A failure in one job is logged and recovered from, and the loop goes
							// on to the next job.
							try
							{
								// the UI decides whether it is modelled or measured
								m_FFCProcessingHolder.setMeasured(m_MeasureRadioButton.isSelected());
								if ( !m_FFCProcessingHolder.isMeasured() ) {
									m_FFCProcessingHolder.setFlatness(
											m_CurrentFFCJob.getModelSetupInfo().getFlatness());
									m_FFCProcessingHolder.setXShift(
											m_CurrentFFCJob.getModelSetupInfo().getXShift());
									m_FFCProcessingHolder.setYShift(
											m_CurrentFFCJob.getModelSetupInfo().getYShift());
									m_FFCProcessingHolder.setIntenOffset(
											m_CurrentFFCJob.getModelSetupInfo().getIntenOffset());
									m_FFCProcessingHolder.setImageHeightInPixel(m_Camera.getRows());
									m_FFCProcessingHolder.setImageWidthInPixel(m_Camera.getColumns());
								}
			
								m_MainFrame.getScanManager().pfFlatFieldCalibration(
										m_FFCProcessingHolder,
										m_CurrentFFCJob.getChannelSetupInfo(),
										m_CurrentFFCJob.getModelSetupInfo(),
										m_CurrentSelectedLen.getId(),
										(polychroicMirror != null ? polychroicMirror.getName() : null),
										m_CurrentFFCJob.getOrigX(), m_CurrentFFCJob.getOrigY(),
										m_CurrentFFCJob.getStartX(), m_CurrentFFCJob.getStartY(),
										m_CurrentFFCJob.getEndX(), m_CurrentFFCJob.getEndY(),
										m_CurrentFFCJob.getNumDarkImages(), m_CurrentFFCJob.getNumImages(),
										m_CurrentFFCJob.getChannelSetupInfo().getExposureTime_sec(),
										m_CurrentFFCJob.getChannelSetupInfo().getLaserPower_frac(),
										1,1);
							} catch (Exception e) {
								Debug.warn(this,
										"Failed to process flat-field correction for channel " + 
										m_CurrentFFCJob.getChannelSetupInfo().toString(),e);
								m_MainFrame.getScanManager().recoverFromException(e);
							}
						}

					if ( m_ShouldStop )
						Debug.info(this,"FFC job canceled.");
					else
						Debug.info(this,"FFC job finished.");

					m_RefreshButton.setEnabled(true);
					// All rows are re-read from disk after the run, so new calibration dates and
					// settings appear in the table.
					for (int ii=0; ii < m_CurrentFFCChannelInfoList.size(); ii++) {
						ChannelSetupInfo cha = m_CurrentFFCChannelInfoList.elementAt(ii);
						_checkIfFFCFileExistForGivenChannel(cha,ii);
					}

					m_WavelengthTable.revalidate();
					m_WavelengthTable.repaint();

					// take a little rest
					try {
						// The two-second wait comes before the calibration manager rescans its
						// files and the FFC refresh event is sent.
						sleep(2000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}

					m_FlatFieldCalibrationManager.refresh();
					m_FlatFieldCalibrationManager.checkExistingFFCFileStatus();
					FlatFieldCorrectionRefreshEvent ffcre =
							new FlatFieldCorrectionRefreshEvent(FlatFieldCorrectionRefreshEvent.EID_FFC_REFRESHED);
					m_MainFrame.notifyFFCRefreshEvent(ffcre);
					
					// let protocol editor GUI update itself
					BoxerAppWindow.getProtocolEditorWizardUI().
						getMicroscopyCardPanel().updateUI();
				} finally {
					// set the cursor back to the default
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, 
							null, null);
					BoxerAppWindow.getSharedInstance().setScannerAvailable();
					_FFCGenerateDialog.this.setVisible(false);
				}
			}

			/**
			 * Causes the producer to stop running.
			 */
			public void stopFFCProcessing() {
				// Checked only between jobs; a job that is already running goes on to its end.
				m_ShouldStop = true;
			}
		}
	}
}
