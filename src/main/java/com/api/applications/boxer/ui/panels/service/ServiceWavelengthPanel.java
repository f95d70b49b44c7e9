/*
 * Shows a per-channel settings table for service imaging, with excitation and emission filter,
 * image mode, exposure and z-scan columns, plus open-aperture, laser-power and aperture columns in
 * confocal mode, and a camera button that takes one snapshot of a row. Row data lives in a
 * CachingTable: editors, combo listeners and tableChanged write into the cache, and
 * cachingTableModelChanged copies each cache change back into the Swing table model, adding,
 * removing or moving rows as the cache reports. The constructor picks the column layout, resolves
 * the static column indices and installs a renderer and editor for each column. Only after that
 * does it seed one cache row per excitation filter, so every cache event finds its column already
 * set up. Objective-change events from the scanner recompute z step and aperture values for the
 * new lens. A snapshot reads the row back from the table model into a ChannelSetupInfo and passes
 * it, with the chosen binning, to the scan manager.
 */
package com.api.applications.boxer.ui.panels.service;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.CachingTable;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.CachingTableModelChangeEvent;
import com.api.applications.boxer.listeners.CachingTableModelListener;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IServiceConsoleUI;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.utils.ICSCommonUtil;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxItemModel;
import com.api.ui.components.ComboBoxTableCellEditor;
import com.api.ui.components.ComboBoxTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;


/**
 * Listens in three directions: to its own table model for user edits, to the caching table for
 * data changes it must mirror, and to the scanner for objective changes.
 */
public class ServiceWavelengthPanel extends JPanel implements TableModelListener, CachingTableModelListener,
		ICScannerListener {
	/**
	 * Row height in pixels applied to every row; the spinner, combo, checkbox and button cells all
	 * paint within it.
	 */
	private static final int TABLE_CELL_HEIGHT = 22;
	/*
	 * Column indices, resolved from the column names
	 */
	private static int EXCITATION_COL_INDEX = -1;
	/**
	 * These indices are static, so all instances share them and each constructor writes them. A
	 * value of -1 marks a column that is not in the layout, and updateGUIFromTempTableValues and
	 * several setup steps test for it before touching that column.
	 */
	private static int EMISSION_COL_INDEX = -1;
	private static int IMAGE_TYPE_COL_INDEX = -1;
	private static int OPEN_APERTURE_COL_INDEX = -1;
	private static int EXPOSURE_COL_INDEX = -1;
	private static int LASER_POWER_COL_INDEX = -1;
	private static int APERTURE_COL_INDEX = -1;
	private static int Z_SLICES_COL_INDEX = -1;
	private static int Z_STEP_COL_INDEX = -1;
	private static int Z_SECTION_COL_INDEX = -1;
	private static int DIGITIZE_BUTTON_COL_INDEX = -1;

	/*
	 * Table headers
	 */
	private String[] m_TableColumnNames;

	/*
	 * Binning combo and number of channels spinners
	 */
	private BoxerNumberSpinner m_NumberOfWavelengthsSpinner = null;
	/**
	 * Items read " 1 X  1" up to the camera's maximum X binning; getSelectedBinning parses the
	 * number back out of the selected text.
	 */
	private JComboBox m_BinningComboBox = null;

	private final BoxerAppWindow m_MainFrame;
	private final IServiceConsoleUI m_Parent;

	private final BoxerApplicationConfigInfo m_AppInfo;

	/**
	 * Shared scan manager, used for the license checks, the current lens, the lens id map and the
	 * snapshot itself.
	 */
	private ScanManager m_ScanManager;
	private final ImageIcon m_CameraIcon;
	/**
	 * Holds the channel rows apart from the Swing model and is indexed by the
	 * ProtocolConfigConstants column constants. These differ from the table's column indices, so
	 * every transfer between cache and table maps one onto the other.
	 */
	private CachingTable m_Cache;
	private final ICScanner m_ICScanner;
	private ICFilterWheel m_EmFilterWheel = null;
	private ICFilterWheel m_ExFilterWheel = null;

	/**
	 * Filter names in wheel order, with any entry named Brightfield dropped unless the scan
	 * manager's first license check passes. The seeded rows pair the excitation and emission lists
	 * by position.
	 */
	private Vector<String> m_ExFilterNameList = null;
	private Vector<String> m_EmFilterNameList = null;
	/*
	 * Number formatters
	 */
	private NumberFormatter m_ExposureTimeFormatter = null;
	private NumberFormatter m_LaserPowerFormatter = null;
	private NumberFormatter m_ZSlicesFormatter = null;
	private NumberFormatter m_ZStepFormatter = null;

	/*
	 * Table rendering and editing for all table components
	 */
	private final JTable m_ServiceWavelengthTable;
	/**
	 * Each combo column gets a separate editor and renderer, each built on its own
	 * ComboBoxItemModel, so the two never share one model object.
	 */
	private final ComboBoxTableCellEditor m_ImageTypeCellEditor;
	private final ComboBoxTableCellEditor m_ExFilterTypeCellEditor;
	private final ComboBoxTableCellEditor m_EmFilterTypeCellEditor;
	private final ComboBoxTableCellRenderer m_ExFilterTypeCellRenderer;
	private final ComboBoxTableCellRenderer m_EmFilterTypeCellRenderer;
	private final ComboBoxTableCellRenderer m_ImageTypeCellRenderer;
	private final SpinnerDoubleRenderer m_ExposureRenderer;
	private SpinnerDoubleRenderer m_LaserPowerRenderer = null;
	private ApertureSpinnerRenderer m_ApertureRenderer = null;
	private final SpinnerDoubleRenderer m_ZSlicesRenderer;
	private final SpinnerDoubleRenderer m_ZStepRenderer;
	private final SpinnerDoubleRenderer m_ZSectionRenderer;

	private final SpinnerDoubleEditor m_ExposureEditor;
	private SpinnerDoubleEditor m_LaserPowerEditor = null;
	private ApertureSpinnerEditor m_ApertureEditor = null;
	private final SpinnerDoubleEditor m_ZSlicesEditor;
	private final SpinnerDoubleEditor m_ZStepEditor;
	private final SpinnerDoubleEditor m_ZSectionEditor;

	/**
	 * The cache is created and filled only after every column has its renderer and editor. Cache
	 * events handled in cachingTableModelChanged write into those columns through the indices
	 * resolved just below.
	 */
	public ServiceWavelengthPanel(BoxerAppWindow main, IServiceConsoleUI parent) {
		super();
		m_MainFrame = main;
		m_Parent = parent;
		// The exposure, z-step and z-scan limits used by the spinners all come from this shared
		// application config.
		m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();

		/*
		 * Determine which columns should be in this table
		 */
		if (BaseApplication.getInstance().isConfocal()) {
			// Confocal layout with eleven columns. A newline inside a name becomes a header line
			// break in _initializeTable. The same strings are the keys of the index loop below, so
			// a renamed column has to be changed in both places.
			m_TableColumnNames = new String[] { "Excitation", "Emission", "Image", "Open\nAperture", "Exposure",
					"Laser\nPower", "Aperture\n(AU)", "Z\nSlices", "Z\nStep", "Z\nSection", "Digitize" };
		} else {
			// Widefield layout with eight columns and no open-aperture, laser-power or aperture
			// columns. The setup steps for those columns further down are guarded by index checks.
			m_TableColumnNames = new String[] { "Excitation", "Emission", "Image", "Exposure", "Z\nSlices", "Z\nStep",
					"Z\nSection", "Digitize" };
		}

		/*
		 * Set the column index members from the column names; columns not present stay at -1
		 */
		for (int i = 0; i < m_TableColumnNames.length; i++) {
			// Matching uses the exact string, so each index is the position of its name in the
			// chosen layout. For example, in the widefield layout Exposure resolves to 3 and
			// Digitize to 7.
			if (m_TableColumnNames[i].equals("Excitation"))
				EXCITATION_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Emission"))
				EMISSION_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Image"))
				IMAGE_TYPE_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Open\nAperture"))
				OPEN_APERTURE_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Exposure"))
				EXPOSURE_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Laser\nPower"))
				LASER_POWER_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Aperture\n(AU)"))
				APERTURE_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Z\nSlices"))
				Z_SLICES_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Z\nStep"))
				Z_STEP_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Z\nSection"))
				Z_SECTION_COL_INDEX = i;
			if (m_TableColumnNames[i].equals("Digitize"))
				DIGITIZE_BUTTON_COL_INDEX = i;
		}

		/*
		 * Load other references needed
		 */
		m_ICScanner = ICScanner.getSharedInstance();
		// Registers with the scanner before the table exists; objective changes arrive in
		// ScannerStatusChanged.
		m_ICScanner.addScannerEventListener(this);
		m_EmFilterWheel = m_ICScanner.getFilterSet().getEmFilterWheel();
		m_ExFilterWheel = m_ICScanner.getFilterSet().getExFilterWheel();
		m_ScanManager = ScanManager.getSharedInstance(m_MainFrame);

		/*
		 * Loads an icon for doing digitize only
		 */
		m_CameraIcon = SimpleImageIcon.loadImageIcon("/images/digitize16.png");

		/*
		 * Load Em and Ex filter names
		 */
		m_EmFilterNameList = new Vector<String>();
		// Names are collected in wheel slot order. A list position equals the wheel slot only
		// while no Brightfield entry has been skipped before it.
		for (int i = 0; i < m_EmFilterWheel.getNumberOfFilters(); i++) {
			ICFilter f = m_EmFilterWheel.getFilterAt(i);
			if (!f.getFilterName().equals("Brightfield")
					|| m_ScanManager.isIatia_QPI_Licensed()) {
				m_EmFilterNameList.add(f.getFilterName());
			}
		}
		m_ExFilterNameList = new Vector<String>();
		for (int i = 0; i < m_ExFilterWheel.getNumberOfFilters(); i++) {
			ICFilter f = m_ExFilterWheel.getFilterAt(i);
			if (!f.getFilterName().equals("Brightfield")
					|| m_ScanManager.isIatia_QPI_Licensed()) {
				m_ExFilterNameList.add(f.getFilterName());
			}
		}

		/*
		 * Set up number formatting
		 */
		m_ExposureTimeFormatter = new NumberFormatter(new DecimalFormat("###########0.0000"));
		// With Double as the value class, text parsed by the formatter comes back as a Double,
		// which the Double casts in the renderers and in retrieveChannelSetupInfoFromGUI expect.
		m_ExposureTimeFormatter.setValueClass(Double.class);
		// With the multiplier set to 1, the percent pattern prints the stored number as it is, so
		// a laser power of 50 shows as "50%" rather than "5000%".
		DecimalFormat decimalFormat = new DecimalFormat("0%");
		decimalFormat.setMultiplier(1);
		m_LaserPowerFormatter = new NumberFormatter(decimalFormat);
		m_LaserPowerFormatter.setValueClass(Double.class);
		// Z slices are shown with no decimals, and z step and z section with two, so 0.5 displays
		// as "0.50".
		m_ZSlicesFormatter = new NumberFormatter(new DecimalFormat("###0"));
		m_ZSlicesFormatter.setValueClass(Double.class);
		m_ZStepFormatter = new NumberFormatter(new DecimalFormat("###0.00"));
		m_ZStepFormatter.setValueClass(Double.class);

		setLayout(new BorderLayout());

		/*
		 * Create controls at the top of the service wavelength panel
		 */
		JPanel controlsPanel = new JPanel();
		controlsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		/*
		 * Create the channel number spinner
		 */
		controlsPanel.add(new JLabel("    Number of channels: ", SwingConstants.RIGHT));
		// Starts at 0 and moves in steps of 1 up to 15. At the end of the constructor it is set to
		// the cache's row count.
		BoxerSpinnerNumberModel numberOfChannelsModel = new BoxerSpinnerNumberModel( //
				/* value */0, //
				/* min */0, //
				/* max */15, //
				/* step */1//
		);
		m_NumberOfWavelengthsSpinner = new BoxerNumberSpinner(numberOfChannelsModel);
		// Limit enforcement is off and text entry is disabled, so the value changes only through
		// the arrow buttons or setValue.
		m_NumberOfWavelengthsSpinner.enforceLimits(false);
		m_NumberOfWavelengthsSpinner.setTextFieldEditable(false);
		m_NumberOfWavelengthsSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Only the cache's row count is set here. The table's rows change only through the
				// lines-added and lines-removed cases in cachingTableModelChanged.
				m_Cache.setCurrentNumberOfRows(((Integer) m_NumberOfWavelengthsSpinner.getValue()).intValue());
			}
		});
		Dimension spinnerSize = new Dimension(60, UIUtility.getDefaultWidgetHeight());
		m_NumberOfWavelengthsSpinner.setMaximumSize(spinnerSize);
		m_NumberOfWavelengthsSpinner.setMinimumSize(spinnerSize);
		m_NumberOfWavelengthsSpinner.setPreferredSize(spinnerSize);
		controlsPanel.add(m_NumberOfWavelengthsSpinner);

		/*
		 * Create the binning combo
		 */
		Dimension comboboxSize = new Dimension(90, UIUtility.getDefaultWidgetHeight());
		controlsPanel.add(new JLabel("   Binning: ", SwingConstants.RIGHT));
		// One item per binning level, from 1 up to the camera's maximum X binning; a maximum of 4
		// gives " 1 X  1" through " 4 X  4". The snapshot uses the chosen level for both axes.
		String[] binningItems = new String[m_ICScanner.getCamera().getMaxBinningX()];
		for (int i = 1; i <= binningItems.length; i++) {
			binningItems[i - 1] = String.format("%2d X %2d", i, i);
		}
		m_BinningComboBox = new JComboBox(binningItems);
		m_BinningComboBox.setMaximumSize(comboboxSize);
		m_BinningComboBox.setMinimumSize(comboboxSize);
		m_BinningComboBox.setPreferredSize(comboboxSize);
		controlsPanel.add(m_BinningComboBox);

		/*
		 * Display the image size text for the service console
		 */
		JLabel imageSizeLabel = new JLabel("     Image Size: Full Size");
		imageSizeLabel.setToolTipText("Service Console only uses full size images");
		controlsPanel.add(imageSizeLabel);

		add(controlsPanel, java.awt.BorderLayout.NORTH);

		/*
		 * Create the table to go in the center of the service wavelength panel
		 */
		m_ServiceWavelengthTable = new JTable();

		/*
		 * Get the table model to populate - note that column headers will be added later from m_TableColumnNames
		 */
		DefaultTableModel defaultTableModel = (DefaultTableModel) m_ServiceWavelengthTable.getModel();

		m_ServiceWavelengthTable.setRowHeight(TABLE_CELL_HEIGHT);
		m_ServiceWavelengthTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With reordering off, a column's view position always equals its model position. The
		// editors rely on this when they compare getSelectedColumn, a view index, with the model
		// column indices.
		m_ServiceWavelengthTable.getTableHeader().setReorderingAllowed(false); // this is vital to the
																				// functionality of the
																				// CachingTable!!!

		// Disable tooltips on tables
		ToolTipManager.sharedInstance().unregisterComponent(m_ServiceWavelengthTable);
		// Removing both the table and its header from the shared tooltip manager stops tooltips on
		// the cells and on the header.
		ToolTipManager.sharedInstance().unregisterComponent(m_ServiceWavelengthTable.getTableHeader());

		/*
		 * Center justify our header labels
		 */
		((DefaultTableCellRenderer) m_ServiceWavelengthTable.getTableHeader().getDefaultRenderer())
				.setHorizontalAlignment(SwingConstants.CENTER);

		// Adds every column to the empty default model. The getColumn lookups that follow depend
		// on those columns, so this call must come before any of them.
		_initializeTable();

		/*
		 * Create caching table and add listener
		 */
		m_Cache = new CachingTable();
		// With the panel registered, every cache change is mirrored into the table model.
		m_Cache.addCachingTableModelListener(this);

		/*
		 * Setup the EXCITATION combobox in the service wavelength panel
		 */
		/*
		 * Brightfield is only enabled when QPI or brightfield is licensed
		 */
		final int extractColIndex = EXCITATION_COL_INDEX;
		// Brightfield entries in the excitation combo are enabled when either license check passes
		// and are shown disabled otherwise.
		boolean allowBrightfield = false;
		if (m_ScanManager.isIatia_QPI_Licensed() || m_ScanManager.isBrightFieldLicensed()) {
			allowBrightfield = true;
		}
		int i = 0;
		// Sized to the filtered excitation list, so each combo item matches one entry of
		// m_ExFilterNameList, in the same order.
		ComboBoxItem cbi[] = new ComboBoxItem[m_ExFilterNameList.size()];
		TableColumn excitationColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(extractColIndex);
		for (int id = 0; id < m_ExFilterNameList.size(); id++) {
			String name = m_ExFilterNameList.elementAt(id);
			if ((allowBrightfield == false) && (name.equals("Brightfield"))) {
				cbi[i++] = new ComboBoxItem(name, false);
			} else {
				cbi[i++] = new ComboBoxItem(name, true);
			}
		}

		/*
		 * Initialize the table cells for the excitation filters using the model constructed above
		 */
		ComboBoxItemModel excitationColumnModel = new ComboBoxItemModel(cbi);
		// The editor and renderer get separate models built from the same item array.
		m_ExFilterTypeCellEditor = new ComboBoxTableCellEditor(excitationColumnModel);
		m_ExFilterTypeCellEditor.setPopupMenuWidth(150);
		excitationColumn.setCellEditor(m_ExFilterTypeCellEditor);

		ComboBoxItemModel excitationColumnModelDummy = new ComboBoxItemModel(cbi);
		m_ExFilterTypeCellRenderer = new ComboBoxTableCellRenderer(excitationColumnModelDummy);
		excitationColumn.setCellRenderer(m_ExFilterTypeCellRenderer);

		/*
		 * Upon an excitation filter name change by the user, we want to update certain cells in this wavelength panel.
		 */
		m_ExFilterTypeCellEditor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				/*
				 * Pick up the model of the service wavelength table and the selected row
				 */
				TableModel t = m_ServiceWavelengthTable.getModel();
				// The selected row is taken as the row being edited, so every cache write below
				// goes to that row.
				int selectedRow = m_ServiceWavelengthTable.getSelectedRow();
				final ComboBoxItem cbiExcitation = (ComboBoxItem) m_ExFilterTypeCellEditor.getSelectedItem();
				if (cbiExcitation != null) {
					String excitationFilterName = cbiExcitation.toString();
					// A null or blank name writes nothing, and only the repaint at the end runs.
					if (excitationFilterName != null && !excitationFilterName.trim().equals("")) {
						/*
						 * Set this excitation filter into the cache; cachingTableModelChanged() copies it into the
						 * table
						 */
						m_Cache.setValueAt(excitationFilterName, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXFILTER);

						/*
						 * Then update the emission cell if empty to something reasonable
						 */
						if (t.getValueAt(selectedRow, EMISSION_COL_INDEX) == null) {
							// This block runs only when the row's emission cell in the table model
							// is still null, so an emission filter that was already chosen is
							// kept.
							if (!excitationFilterName.equals("Brightfield")) {
								/*
								 * Brightfield is not the filter name. Pick the matching emission filter.
								 */
								// Confocal
								if (BaseApplication.getInstance().isConfocal()) {
									// In confocal mode the emission filter is the one in the same
									// wheel slot as the excitation filter; excitation in slot 2
									// pairs with emission slot 2. A result of -1 means the name is
									// not on the excitation wheel, and nothing is written.
									int colToMatch = m_ExFilterWheel.getFilterIndexByName(excitationFilterName);
									if (colToMatch != -1) {
										ICScanner scanner = ICScanner.getSharedInstance();
										ICFilter filter = scanner.getFilterSet().getEmFilterWheel().getFilterAt(
												colToMatch);
										if (filter != null) {
											m_Cache.setValueAt(filter.getFilterName(), selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
										}
									}
								} else {
									// In widefield mode the emission cell receives the excitation
									// filter's name unchanged.
									m_Cache.setValueAt(excitationFilterName, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								}
							} else {
								/*
								 * Brightfield
								 */
								if (BaseApplication.isBoxer()) { // Boxer
									// For Brightfield, the default emission filter depends on
									// which application variant is running, and "DAPI" is used
									// when none of the checks match.
									m_Cache.setValueAt("DAPI", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								} else if (BaseApplication.isMark2()) { // Mark2
									m_Cache.setValueAt("DAPI", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								} else if (BaseApplication.isMahi()) { // Mahi
									m_Cache.setValueAt("Orange", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								} else if (BaseApplication.isBlink()) { // Blink
									m_Cache.setValueAt("dsRed", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								} else if (BaseApplication.isBlueFin()) { // Bluefin
									m_Cache
											.setValueAt("Orange", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								} else if (BaseApplication.isLynx()) { // Lynx
									m_Cache.setValueAt("DAPI", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								} else if (BaseApplication.isBearCub()) { // BearCub
									m_Cache.setValueAt("DAPI", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								} else {
									m_Cache.setValueAt("DAPI", selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
								}
							}
						}

						/*
						 * Then update the image cell
						 */
						if (!excitationFilterName.equals("Brightfield")) {
							// Switching from Brightfield to a fluorescence filter resets a
							// brightfield imaging mode to 2-D; any other image mode is kept.
							String currentImageTypeDescription = (String) t.getValueAt(selectedRow,
									IMAGE_TYPE_COL_INDEX);
							if (ImageModeConfig.isBrightFieldImagingMode(currentImageTypeDescription)) {
								/*
								 * Was Bright field Phase contrast so if switching to flourescent, then set to 2D image
								 */
								m_Cache
										.setValueAt(ImageModeConfig
												.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D), selectedRow,
												ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE);
							}
						} else { // Brightfield
							/*
							 * If brightfield, then open the aperture
							 */
							if (OPEN_APERTURE_COL_INDEX != -1) {
								// Brightfield opens the aperture, but only in the layout that has
								// an open-aperture column.
								m_Cache.setValueAt(true, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_OPEN_APERTURE);
							}
						}
					}
				}

				/*
				 * Finally repaint the wavelength panel table
				 */
				m_ServiceWavelengthTable.repaint();
			}
		});

		/*
		 * Setup the Emission combobox in the service wavelength panel
		 */
		/*
		 * Name of the column where the combo box should be located
		 */
		final int emissionColIndex = EMISSION_COL_INDEX;
		// Unlike the excitation combo, every emission entry is enabled and no listener reacts to
		// emission changes; those edits reach the cache through tableChanged.
		TableColumn emissionColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(emissionColIndex);
		/*
		 * Initialize the table cells for the EM filters
		 */
		m_EmFilterTypeCellEditor = new ComboBoxTableCellEditor();
		m_EmFilterTypeCellEditor.setPopupMenuWidth(150);
		m_EmFilterTypeCellRenderer = new ComboBoxTableCellRenderer();
		/*
		 * Set the EmFilter names
		 */
		String[] emFilterNames = new String[m_EmFilterNameList.size()];
		// Builds one enabled item per emission filter name, in list order.
		ComboBoxItem emSet[] = new ComboBoxItem[emFilterNames.length];
		for (int id = 0; id < emFilterNames.length; id++) {
			emFilterNames[id] = m_EmFilterNameList.elementAt(id);
			emSet[id] = new ComboBoxItem(emFilterNames[id], /* enabled */true);
		}
		ComboBoxItemModel emColumn = new ComboBoxItemModel(emSet);
		m_EmFilterTypeCellEditor.setModel(emColumn);
		emissionColumn.setCellEditor(m_EmFilterTypeCellEditor);
		ComboBoxItemModel emColumnBasicRenderer = new ComboBoxItemModel(emSet);
		m_EmFilterTypeCellRenderer.setModel(emColumnBasicRenderer);
		emissionColumn.setCellRenderer(m_EmFilterTypeCellRenderer);

		/*
		 * Setup the image combobox in the service wavelength panel.
		 */

		/*
		 * Name of the column where the combo box should be located
		 */
		final int IMAGE_COL_INDEX = IMAGE_TYPE_COL_INDEX;
		TableColumn imageColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(IMAGE_COL_INDEX);
		/*
		 * Only 2-D is enabled; phase contrast and DIC are listed but disabled
		 */
		Vector<ComboBoxItem> items = new Vector<ComboBoxItem>();
		// Of the known image types, only 2-D can be selected here. Phase contrast and DIC are
		// listed but disabled, and any other type is left out of the combo.
		for (String imageType : ImageModeConfig.getImageTypeNames()) {
			if (ImageModeConfig.isMatchingAndValid(imageType, ImageModeConfig.IMAGE_TYPE_2D)) {
				items.add(new ComboBoxItem(imageType, /* enabled */true));
			} else if (ImageModeConfig.isMatchingAndValid(imageType, ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST)
					|| ImageModeConfig.isMatchingAndValid(imageType, ImageModeConfig.IMAGE_TYPE_DIC)) {

				items.add(new ComboBoxItem(imageType, /* enabled */false));
			}
		}

		ComboBoxItemModel data_source = new ComboBoxItemModel(items.toArray());
		m_ImageTypeCellEditor = new ComboBoxTableCellEditor(data_source);
		m_ImageTypeCellEditor.setPopupMenuWidth(150);
		imageColumn.setCellEditor(m_ImageTypeCellEditor);
		// Renderer
		ComboBoxItemModel data_source_one_for_renderer = new ComboBoxItemModel(items.toArray());
		m_ImageTypeCellRenderer = new ComboBoxTableCellRenderer(data_source_one_for_renderer);
		imageColumn.setCellRenderer(m_ImageTypeCellRenderer);
		/*
		 * Setup the image name/mode types in the service wavelength panel
		 */
		m_ImageTypeCellEditor.addActionListener(new ActionListener() {
			/*
			 * Upon an image type name change by the user, we want to update certain cells in this wavelength panel.
			 */
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Runs when the image combo fires. A brightfield imaging mode is stored, along
				// with its z settings, only on a row whose excitation filter is Brightfield. On
				// any other row the same choice is replaced by 2-D, and a null editor value also
				// falls back to 2-D.
				final String cellEditorValue = (String) m_ImageTypeCellEditor.getCellEditorValue();
				final int selectedRow = m_ServiceWavelengthTable.getSelectedRow();
				if (cellEditorValue != null) {
					// Choosing a fluorescence mode writes nothing to the cache from this listener.
					if (ImageModeConfig.isBrightFieldImagingMode(cellEditorValue)) { // DIC/Phase/Pol

						String excitationValue = (String) m_ServiceWavelengthTable.getValueAt(selectedRow,
								EXCITATION_COL_INDEX);

						// Brightfield imaging modes are only kept for the Brightfield excitation filter
						if (excitationValue != null && excitationValue.equals("Brightfield")) {
							// The chosen mode is stored first; the image cell is then read back
							// from the table model to pick the z settings.
							m_Cache.setValueAt(cellEditorValue, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE);
							// The z step and z section are changed only for a current lens that
							// has an entry in the lens id map; otherwise only the slice count
							// below changes.
							int lensId = m_ScanManager.getCurrentLens().getId();
							if (lensId != -1) {
								ICScanner scanner = ICScanner.getSharedInstance();
								LensIdMap lensMap = ScanManager.getSharedInstance().getLensIdMapList()
										.get(lensId);
								if (lensMap != null) {
									ICLen lens = scanner.getICLenList().getLensById(lensId);
									String imageValue = (String) ((DefaultTableModel) m_ServiceWavelengthTable
											.getModel()).getValueAt(selectedRow, IMAGE_TYPE_COL_INDEX);

									// set the values
									if (ImageModeConfig.isMatchingAndValid(imageValue,
											ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST)
											|| ImageModeConfig
													.isMatchingAndValid(imageValue, ImageModeConfig.IMAGE_TYPE_DIC)) {
										// For phase contrast and DIC, the z step is derived from
										// the lens magnification, the same rule
										// objectiveSelectionChanged applies when the lens changes.
										m_Cache.setValueAt(ICSCommonUtil.getIatiaZStep(lens.getMagnification()),
												selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP);
									} else if (ImageModeConfig.isMatchingAndValid(imageValue,
											ImageModeConfig.IMAGE_TYPE_2D)
											|| ImageModeConfig.isMatchingAndValid(imageValue,
													ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON)
											|| ImageModeConfig.isMatchingAndValid(imageValue,
													ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON)
											|| ImageModeConfig.isMatchingAndValid(imageValue,
													ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)) {
										// The 2-D family of modes scans no depth, so both z step
										// and z section are set to zero.
										m_Cache.setValueAt(0.0, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP);
										m_Cache.setValueAt(0.0, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION);
									}
								}
							}
							if (ImageModeConfig.isMatchingAndValid(cellEditorValue, ImageModeConfig.IMAGE_TYPE_DIC)
									|| ImageModeConfig.isMatchingAndValid(cellEditorValue,
											ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST)) {
								// Phase contrast and DIC get 3 z slices; every other brightfield
								// imaging mode gets 1.
								m_Cache.setValueAt(3, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES);
							} else {
								m_Cache.setValueAt(1, selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES);
							}
						} else { // fluorescent
							/*
							 * This was a fluorescent excitation filter. Set Image name to something sane
							 */
							m_Cache
									.setValueAt(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D),
											selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE);
						}
					}
				} else {
					// A null editor value resets the row's image type to 2-D.
					m_Cache.setValueAt(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D),
							selectedRow, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE);
				}
			}
		});
		/*
		 * Setup the open aperture checkbox in the service wavelength panel
		 */
		if (OPEN_APERTURE_COL_INDEX != -1) {
			final int OPEN_APERTURE_COL_INDEX_LOCAL = OPEN_APERTURE_COL_INDEX;
			TableColumn isOpenApertureColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(
					OPEN_APERTURE_COL_INDEX_LOCAL);
			/*
			 * Setup the cell renderer and editor
			 */
			isOpenApertureColumn.setCellEditor(new CheckBoxEditor(true));
			// Paints a fresh centred checkbox on every call. The value is cast to Boolean, so
			// every row needs a Boolean in this column, as the seeded rows provide.
			isOpenApertureColumn.setCellRenderer(new TableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int col) {
					JCheckBox checkbox = new JCheckBox();
					checkbox.setHorizontalAlignment(SwingConstants.CENTER);
					checkbox.setSelected(((Boolean) value).booleanValue());
					return checkbox;
				}
			});
		}

		/*
		 * Setup the exposure spinner in the service wavelength panel
		 */
		final int exposureColIndex = EXPOSURE_COL_INDEX;
		// Defaults
		double defaultValue = 0.1;
		// The range comes from the config and is then adjusted so the 0.1 s default fits inside
		// it. For example, a config minimum of 0.2 and maximum of 0.15 first gives a maximum of
		// 0.3. The minimum then drops to 0.1, leaving a range of 0.1 to 0.3.
		double minimumValue = m_AppInfo.getMinExposureTime_secs();
		double maximumValue = m_AppInfo.getMaxExposureTime_secs();
		if (maximumValue <= minimumValue) {
			maximumValue = minimumValue + 0.1;
		}
		maximumValue = Math.max(maximumValue, defaultValue);
		minimumValue = Math.min(minimumValue, defaultValue);
		double stepSize = 0.1d;
		// The arrow step is 0.1 s in confocal mode and 0.02 s in widefield mode.
		if (!BaseApplication.getInstance().isConfocal()) {
			stepSize = 0.02d;
		}

		// The trailing true keeps the exposure text fields editable.
		m_ExposureRenderer = new SpinnerDoubleRenderer(defaultValue, minimumValue, maximumValue, stepSize,
				m_ExposureTimeFormatter, true);
		m_ExposureEditor = new SpinnerDoubleEditor(defaultValue, minimumValue, maximumValue, stepSize,
				m_ExposureTimeFormatter, true);

		TableColumn exposureColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(exposureColIndex);
		exposureColumn.setCellEditor(m_ExposureEditor);
		exposureColumn.setCellRenderer(m_ExposureRenderer);

		/*
		 * Setup the laser power spinner in the service wavelength panel if available
		 */
		if (LASER_POWER_COL_INDEX != -1) {
			// Laser power is in percent, from 1 to 100, with a default of 50 and a step of 1.
			// retrieveChannelSetupInfoFromGUI divides it by 100 to pass a fraction.
			final int laserPowerColIndex = LASER_POWER_COL_INDEX;
			// Defaults
			defaultValue = 50d;
			minimumValue = 1;
			maximumValue = 100d;
			stepSize = 1d;

			// Setup laser power
			m_LaserPowerRenderer = new SpinnerDoubleRenderer( //
					/* value */defaultValue, //
					/* min */minimumValue, //
					/* max */maximumValue, //
					/* step */stepSize, //
					m_LaserPowerFormatter, //
					true);
			m_LaserPowerEditor = new SpinnerDoubleEditor( //
					/* value */defaultValue, //
					/* min */minimumValue, //
					/* max */maximumValue, //
					/* step */stepSize, //
					m_LaserPowerFormatter, //
					true);
			m_LaserPowerEditor.setSmallIncrement(stepSize);

			TableColumn laserPowerColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(laserPowerColIndex);
			laserPowerColumn.setCellEditor(m_LaserPowerEditor);
			laserPowerColumn.setCellRenderer(m_LaserPowerRenderer);

			/*
			 * Setup the Aperture spinner in the service wavelength panel
			 */
			final int apertureColIndex = APERTURE_COL_INDEX;
			// Defaults
			defaultValue = 3.0d;
			minimumValue = 0.0d;
			maximumValue = 5.0d;
			stepSize = 0.1d;
			// Aperture values are in Airy units, shown with two decimals, with a range of 0 to 5,
			// a default of 3 and a step of 0.1.
			NumberFormatter af = new NumberFormatter(new DecimalFormat("#0.00"));
			af.setValueClass(Double.class);

			// Setup the aperture editor/renderer
			m_ApertureEditor = new ApertureSpinnerEditor( //
					/* value */defaultValue, //
					/* min */minimumValue, //
					/* max */maximumValue, //
					/* step */stepSize, //
					af);
			// The aperture editor and renderer are built only in this branch, that is, only when
			// the laser-power column exists. objectiveSelectionChanged uses them whenever the
			// aperture column exists, and in the confocal layout both columns are present
			// together.
			m_ApertureRenderer = new ApertureSpinnerRenderer( //
					/* value */defaultValue, //
					/* min */minimumValue, //
					/* max */maximumValue, //
					/* step */stepSize, //
					af);

			TableColumn apertureColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(apertureColIndex);
			apertureColumn.setCellEditor(m_ApertureEditor);
			apertureColumn.setCellRenderer(m_ApertureRenderer);
		}

		/*
		 * Setup the Z slices spinner in the service wavelength panel
		 */
		final int zSlicesColIndex = Z_SLICES_COL_INDEX;
		// Defaults
		defaultValue = 3.0d;
		// The slice count range comes from the config. With a step of 2, the arrows move a value
		// of 3 to 5, 7 and so on.
		minimumValue = m_AppInfo.getMinZScan();
		maximumValue = m_AppInfo.getMaxZScan();
		stepSize = 2d;

		// Setup the z slices editor/renderer
		m_ZSlicesRenderer = new SpinnerDoubleRenderer( //
				/* value */defaultValue, //
				/* min */minimumValue, //
				/* max */maximumValue, //
				/* step */stepSize, //
				m_ZSlicesFormatter, //
				false);
		// The trailing false makes the slice text fields read-only, and the renderer also paints
		// these cells disabled.
		m_ZSlicesEditor = new SpinnerDoubleEditor( //
				/* value */defaultValue, //
				/* min */minimumValue, //
				/* max */maximumValue, //
				/* step */stepSize, //
				m_ZSlicesFormatter, //
				false);
		TableColumn zSlicesColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(zSlicesColIndex);
		zSlicesColumn.setCellEditor(m_ZSlicesEditor);
		zSlicesColumn.setCellRenderer(m_ZSlicesRenderer);

		/*
		 * Setup the Z step spinner in the service wavelength panel
		 */
		final int zStepColIndex = Z_STEP_COL_INDEX;
		// Defaults
		defaultValue = 0.5d;
		// The z step bounds (in micrometres) and the arrow step come from the config; the default
		// is 0.5.
		minimumValue = m_AppInfo.getMinZStep_um();
		maximumValue = m_AppInfo.getMaxZStep_um();
		stepSize = m_AppInfo.getZOffsetIncreaseStep();

		// Setup the z step editor/renderer
		m_ZStepRenderer = new SpinnerDoubleRenderer( //
				/* value */defaultValue, //
				/* min */minimumValue, //
				/* max */maximumValue, //
				/* step */stepSize, //
				m_ZStepFormatter);
		m_ZStepEditor = new SpinnerDoubleEditor( //
				/* value */defaultValue, //
				/* min */minimumValue, //
				/* max */maximumValue, //
				/* step */stepSize, //
				m_ZStepFormatter);

		TableColumn zStepColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(zStepColIndex);
		zStepColumn.setCellEditor(m_ZStepEditor);
		zStepColumn.setCellRenderer(m_ZStepRenderer);

		/*
		 * Setup the Z section spinner in the service wavelength panel
		 */
		final int zSectionColIndex = Z_SECTION_COL_INDEX;
		// Defaults
		defaultValue = 1.0d;
		minimumValue = 0d;
		// The upper bound is the largest step times the largest slice count; for example, 2.0 µm
		// times 50 slices allows up to 100 µm.
		maximumValue = m_AppInfo.getMaxZStep_um() * m_AppInfo.getMaxZScan();
		stepSize = m_AppInfo.getZOffsetIncreaseStep();

		// Setup the z section editor/renderer
		m_ZSectionRenderer = new SpinnerDoubleRenderer( //
				/* value */defaultValue, //
				/* min */minimumValue, //
				/* max */maximumValue, //
				/* step */stepSize, //
				m_ZStepFormatter);
		// The z-section spinners reuse the z-step formatter, so sections also show two decimals.
		m_ZSectionEditor = new SpinnerDoubleEditor( //
				/* value */defaultValue, //
				/* min */minimumValue, //
				/* max */maximumValue, //
				/* step */stepSize, //
				m_ZStepFormatter);
		TableColumn zSectionColumn = m_ServiceWavelengthTable.getColumnModel().getColumn(zSectionColIndex);
		zSectionColumn.setCellEditor(m_ZSectionEditor);
		zSectionColumn.setCellRenderer(m_ZSectionRenderer);

		/*
		 * Configure the digitize button in the service wavelength panel
		 */
		new CameraButtonColumn(m_ServiceWavelengthTable, DIGITIZE_BUTTON_COL_INDEX);

		/*
		 * Add service wavelength panel table to center of service wavelength panel
		 */
		JScrollPane scrollPane = new JScrollPane(m_ServiceWavelengthTable);
		scrollPane.setBorder(GuiUtil.loweredbevelBorder);
		add(scrollPane, java.awt.BorderLayout.CENTER);

		/*
		 * Add listener if the GUI is hand manipulated by the user
		 */
		defaultTableModel.addTableModelListener(this);

		/*
		 * Create one initial row per excitation filter.
		 *
		 * This assumes the following:
		 *
		 * 1 - default exposure time (in sec) 2 - default laser power (in %) 3 - default aperture (in AU) 4 - default
		 * z slice count 5 - default z step (in um) 6 - default z sec
		 */
		for (int index = 0; index < m_ExFilterNameList.size(); index++) {
			// Each seeded row uses the cache's full column layout, indexed by the
			// ProtocolConfigConstants constants. This includes a z offset that has no table
			// column.
			Object[] rowValues = new Object[ProtocolConfigConstants.COLUMN_COUNT_OF_CHANNEL_INFO_TABLE];

			// Excitation filter name
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXFILTER] = m_ExFilterNameList.elementAt(index);

			// Was the rowIndex within range of the emission filter list?
			if ((!m_ExFilterNameList.elementAt(index).equals("Brightfield")) && /*
																				 * Not
																				 * Brightfield
																				 * and
																				 * within
																				 * bounds?
																				 */
					index < m_EmFilterNameList.size()) {

				// Emission filter name
				rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = m_EmFilterNameList.elementAt(index);
			} else {
				/*
				 * Brightfield
				 */
				if (BaseApplication.isBoxer()) { // Boxer
					// The same variant-dependent fallback as in the excitation listener. It
					// applies both to Brightfield and to any excitation position past the end of
					// the emission list.
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "DAPI";
				} else if (BaseApplication.isMark2()) { // Mark2
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "DAPI";
				} else if (BaseApplication.isMahi()) { // Mahi
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "Orange";
				} else if (BaseApplication.isBlink()) { // Blink
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "dsRed";
				} else if (BaseApplication.isBlueFin()) { // Bluefin
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "Orange";
				} else if (BaseApplication.isLynx()) { // Lynx
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "DAPI";
				} else if (BaseApplication.isBearCub()) { // BearCub
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "DAPI";
				} else { // backup
					rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER] = "DAPI";
				}
			}

			// Image type
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE] = "2-D";

			// (Aperture) Open vs closed?
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_OPEN_APERTURE] = new Boolean(true);

			// Exposure time
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXPOSURE_TIME] = new Double(0.1);

			// Laser Power
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_LASER_POWER] = new Double(100.0);

			// Aperture (AU)
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_APERTURE] = new Double(3.0d);

			// Z Slices Z-scan parameters
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES] = new Integer(0);

			// Z Step
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP] = new Double(0.0);

			// Z Section
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION] = new Double(0.0d);

			// The z offset is kept only in the cache; retrieveChannelSetupInfoFromGUI always sends
			// 0.0 for it.
			rowValues[ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_OFFSET] = new Double(0.0d);

			// add line to cached table
			m_Cache.addLine(index, rowValues);
		}

		/*
		 * Set the spinner value
		 */
		try {
			// Makes the channel spinner show the seeded row count. If that count differs from the
			// spinner's starting 0, the change listener writes the same count back to the cache.
			// Any exception is only logged.
			m_NumberOfWavelengthsSpinner.setValue(m_Cache.getCurrentNumberOfRows());
		} catch (Exception ex) {
			Debug.warn(this, "LOG:: exception setting the number of channels spinner", ex);
		}

		/*
		 * Apply the settings of the current objective
		 */
		objectiveSelectionChanged(m_ScanManager.getCurrentLens());
	}

	/**
	 * Builds the headers: each name is split at its newlines and wrapped as centred HTML with <br>
	 * between the lines, so "Z\nSlices" becomes "Z" over "Slices". Digitize gets an empty header.
	 * Columns are added with no data, so the model starts with no rows.
	 */
	private void _initializeTable() {
		DefaultTableModel model = (DefaultTableModel) m_ServiceWavelengthTable.getModel();

		for (int i = 0; i < m_TableColumnNames.length; i++) {
			String columnHeader = "";
			/*
			 * Do not set a name for the Digitize column because it will be a button
			 */
			if (m_TableColumnNames[i].equals("Digitize") == false) {
				BufferedReader br = new BufferedReader(new StringReader(m_TableColumnNames[i]));
				Vector names = new Vector();
				try {
					String line;
					while ((line = br.readLine()) != null) {
						names.addElement(line);
					}
				} catch (IOException ex) {
					Debug.warn(this, "Error initializing table header", ex);
				}

				/*
				 * Center the header columns horizontally
				 */
				columnHeader += "<html><body><center>";
				for (int j = 0; j < names.size(); j++) {
					columnHeader += (String) names.elementAt(j);
					if (j < names.size() - 1) {
						columnHeader += "<br>";
					}
				}
				columnHeader += "</center></body></html>";
			}
			model.addColumn(columnHeader, (Vector) null);
		}
		// The header height is fixed at 35 pixels so the two-line headers fit; the width is the
		// header's current width.
		m_ServiceWavelengthTable
				.getTableHeader()
				.setPreferredSize(new Dimension(m_ServiceWavelengthTable.getTableHeader().getWidth(), 35));
	}

	/**
	 * This method updates the cache from the table when something changed on the table
	 * 
	 * @param event
	 *            is the table model event
	 */
	public void tableChanged(TableModelEvent event) {
		// Called for every change to the Swing table model while the panel is registered, and
		// copies the changed cell into the matching cache column. Row inserts and deletes report
		// column -1 (all columns), which the bounds check below skips.
		int row = event.getFirstRow();
		int column = event.getColumn();
		TableModel model = (TableModel) event.getSource();

		// The upper bound leaves out the last column, which is Digitize in both layouts and holds
		// no data.
		if (column >= 0 && column < m_TableColumnNames.length - 1) { // Avoid the digitize button column
			Object data = model.getValueAt(row, column);
			if (column == EXCITATION_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXFILTER);
			} else if (column == EMISSION_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER);
			} else if (column == IMAGE_TYPE_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE);
			} else if (column == OPEN_APERTURE_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_OPEN_APERTURE);
			} else if (column == EXPOSURE_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXPOSURE_TIME);
			} else if (column == LASER_POWER_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_LASER_POWER);
			} else if (column == APERTURE_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_APERTURE);
			} else if (column == Z_SLICES_COL_INDEX) {
				// Z slices are stored as int because the spinner returns a Double; 3.0 is stored
				// as 3.
				m_Cache.setValueAt(((Number) data).intValue(), row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES);
			} else if (column == Z_STEP_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP);
			} else if (column == Z_SECTION_COL_INDEX) {
				m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION);
			}
		}
		// When the slice count or the step changes, the z section is recomputed from the row's
		// current values in the table model.
		if (column == Z_SLICES_COL_INDEX || column == Z_STEP_COL_INDEX) {
			/*
			 * Z Section = # Z slices * Z step(Z pitch) size
			 */

			if (column == Z_SLICES_COL_INDEX || column == Z_STEP_COL_INDEX) {
				int zSlicesFromTable = ((Number) model.getValueAt(row, Z_SLICES_COL_INDEX)).intValue();
				Double zStepFromTable = (Double) model.getValueAt(row, Z_STEP_COL_INDEX);
				double newZSection = 0d;

				/*
				 * If less than one slice, then Z section is zero. Otherwise the Z section = product of slices*step
				 */
				if (zSlicesFromTable > 1) {
					// With more than one slice the section is slices times step; 5 slices at 0.4
					// gives 2.0. With 0 or 1 slices it is 0. Math.abs keeps the stored section
					// non-negative even for a negative step.
					newZSection = zSlicesFromTable * zStepFromTable;
				} else {
					newZSection = 0d;
				}

				/*
				 * Update the z section from the step and slice
				 */
				m_Cache.setValueAt(Math.abs(newZSection), row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION);
			}
		}

		m_ServiceWavelengthTable.repaint();
	}

	/**
	 * This function gets the wavelength of a specific excitation or emission filter by name
	 * 
	 * @param filter
	 *            name of the filter
	 * @param columnName
	 *            column index telling whether the filter is an excitation or emission filter
	 */
	private int _getFilterWavelength(String filter, int columnName) {
		// Returns the named filter's wavelength in nm, truncated to int. It searches the
		// excitation or the emission wheel depending on the column index passed in. A null name,
		// an unknown name or any other index gives -1.
		int wavelength = -1;
		if (filter != null) {
			ICFilter icfilter = null;
			if (columnName == EXCITATION_COL_INDEX) {
				icfilter = m_ExFilterWheel.getFilterByName(filter);
			} else if (columnName == EMISSION_COL_INDEX) {
				icfilter = m_EmFilterWheel.getFilterByName(filter);
			}
			if (icfilter != null) {
				wavelength = (int) icfilter.getWaveLength_nm();
			}
		}
		return wavelength;
	}

	/*
	 * This method adds rows until the index of the desired row is reached.
	 */
	private void _addRow(int rowIndex) {
		DefaultTableModel model = (DefaultTableModel) m_ServiceWavelengthTable.getModel();
		// Adds rows until the last index equals rowIndex. With 2 rows and a rowIndex of 4, the
		// loop runs for i = 1, 2 and 3 and leaves 5 rows; nothing is added if the table already
		// reaches rowIndex.
		for (int i = model.getRowCount() - 1; i < rowIndex; i++) {
			model.addRow((Vector) null);
		}
		// The new rows start empty, so every row is reloaded from the cache right away.
		updateGUIFromTempTableValues();
	}

	/*
	 * This method removes rows (rowIndex to the last row) in the configuration table.
	 */
	private void _removeRow(int rowIndex) {
		DefaultTableModel model = (DefaultTableModel) m_ServiceWavelengthTable.getModel();
		// Removes rows from the end downward so the earlier indices stay valid; with 5 rows and a
		// rowIndex of 3 it removes rows 4 and 3, leaving 3 rows.
		for (int i = model.getRowCount() - 1; i >= rowIndex; i--) {
			model.removeRow(i);
		}
		m_ServiceWavelengthTable.repaint();
	}

	/**
	 * This pulls out all values from the cache and updates this Service Wavelength table so that we can digitize
	 */
	public void updateGUIFromTempTableValues() {
		DefaultTableModel defaultTableModel = (DefaultTableModel) m_ServiceWavelengthTable.getModel();
		// The panel is unhooked while it copies, so these writes do not come back through
		// tableChanged into the cache, and it is hooked up again at the end.
		defaultTableModel.removeTableModelListener(this);
		// Copies only as many rows as the cache holds and skips any column whose index is -1.
		int numOfRows = m_Cache.getCurrentNumberOfRows();
		for (int row = 0; row < numOfRows; row++) {
			if (EXCITATION_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXFILTER), row,
						EXCITATION_COL_INDEX);
			}
			if (EMISSION_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER), row,
						EMISSION_COL_INDEX);
			}
			if (IMAGE_TYPE_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE), row,
						IMAGE_TYPE_COL_INDEX);
			}
			if (OPEN_APERTURE_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_OPEN_APERTURE), row,
						OPEN_APERTURE_COL_INDEX);
			}
			if (EXPOSURE_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXPOSURE_TIME), row,
						EXPOSURE_COL_INDEX);
			}
			if (LASER_POWER_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_LASER_POWER), row,
						LASER_POWER_COL_INDEX);
			}
			if (APERTURE_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_APERTURE), row, APERTURE_COL_INDEX);
			}
			if (Z_SLICES_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES), row, Z_SLICES_COL_INDEX);
			}
			if (Z_STEP_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP), row, Z_STEP_COL_INDEX);
			}
			if (Z_SECTION_COL_INDEX != -1) {
				defaultTableModel.setValueAt(m_Cache.getValueAt(row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION), row, Z_SECTION_COL_INDEX);
			}
		}
		defaultTableModel.addTableModelListener(this);
	}

	/**
	 * Returns the X binning parsed from the selected item. For example, " 2 X  2" splits at "X"
	 * into " 2 " and "  2", both parse, and 2 is returned. The Y part is parsed only as a check.
	 * No selection, a token count other than two, or a parse failure returns -1.
	 */
	public int getSelectedBinning() {
		int selectedBinningValue = -1;
		Object selected = m_BinningComboBox.getSelectedItem();
		if (selected != null) {
			/*
			 * Gets the number of binning
			 */
			String selectedValue = (String) selected;
			StringTokenizer st = new StringTokenizer(selectedValue, "X");
			if (st.countTokens() == 2) {
				String binningX = st.nextToken();
				String binningY = st.nextToken();
				try {
					int parsedBinningX = Integer.parseInt(binningX.trim());
					Integer.parseInt(binningY.trim());
					selectedBinningValue = parsedBinningX;
				} catch (Exception e) {
					Debug.warn(this, "Failed to retrieve binning info from gui", e);
				}
			}
		}

		return (selectedBinningValue);
	}

	/**
	 * Fills info for the given row from the table model, not the cache. Columns are visited left
	 * to right, and this order matters. The excitation name is set before the aperture step reads
	 * it back through info, and the open-aperture flag (column 3 in the confocal layout) is read
	 * before the aperture column (6).
	 */
	public void retrieveChannelSetupInfoFromGUI(ChannelSetupInfo info, int currentRow) {
		/*
		 * Populate channel info
		 */
		boolean isOpenAperture = false;

		DefaultTableModel model = (DefaultTableModel) m_ServiceWavelengthTable.getModel();

		for (int column = 0; column < model.getColumnCount(); column++) {
			Object data = model.getValueAt(currentRow, column);

			if (column == EXCITATION_COL_INDEX) {
				info.setExFilterName((String) data);
			} else if (column == EMISSION_COL_INDEX) {
				info.setEmFilterName((String) data);
			} else if (column == IMAGE_TYPE_COL_INDEX) {
				info.setImageTypeDescription((String) data);
			} else if (column == OPEN_APERTURE_COL_INDEX) {
				isOpenAperture = ((Boolean) data).booleanValue();
			} else if (column == EXPOSURE_COL_INDEX) {
				info.setExposureTime_sec(((Double) data).doubleValue());
			} else if (column == LASER_POWER_COL_INDEX) {
				// Converts percent to a fraction, so 50 becomes 0.5.
				info.setLaserPower_frac(((Double) data).doubleValue() / 100.0d);
			} else if (column == APERTURE_COL_INDEX) {
				/*
				 * If brightfield is selected for excitation, then set apeture ROW to 0
				 */
				String wavelength = (String) model.getValueAt(currentRow, EXCITATION_COL_INDEX);
				// A Brightfield excitation, named directly or through a user-defined wavelength
				// whose excitation filter is Brightfield, sends 0 aperture rows, and continue
				// moves on to the next column.
				if (wavelength != null) {
					UserDefinedWavelength userDefinedExcitationFilter = BoxerConfigEngine.getSharedInstance()
							.getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthByName(wavelength);

					if (wavelength.equals("Brightfield")
							|| (userDefinedExcitationFilter != null && userDefinedExcitationFilter.getExFilterName()
									.equals("Brightfield"))) {
						info.setApertureRows(0);
						continue;
					}
				}

				// If there is no valid current lens id, the aperture rows are not set at all.
				int lensId = m_ScanManager.getCurrentLens().getId();
				if (lensId != -1) {
					ICScanner scanner = ICScanner.getSharedInstance();
					ICLen lens = scanner.getICLenList().getLensById(lensId);
					int rowNumber;
					if (isOpenAperture) {
						BoxerApplicationConfigInfo boxerAppInfo = BoxerConfigEngine.getSharedInstance()
								.getBoxerApplicationConfigInfo();
						// An open aperture uses the configured row count and ignores the AU value
						// in the cell.
						rowNumber = boxerAppInfo.getOpenApertureNumRows();
					} else {
						int wavelength_nm = _getFilterWavelength(info.getExFilterName(), EXCITATION_COL_INDEX);
						// Converts AU to a row count from the excitation wavelength, the lens NA
						// and the pixel size at the sample, which is the camera pixel size divided
						// by the magnification; 6.5 µm at 20x gives 0.325 µm.
						rowNumber = ApertureSpinner.getRowsValue(wavelength_nm, lens.getNA(), scanner.getCamera()
								.getCCDPixelSizeX_um()
								/ lens.getMagnification(), ((Double) data).doubleValue());
					}
					info.setApertureRows(rowNumber);
				}
			} else if (column == Z_SLICES_COL_INDEX) {
				info.setZSlices(((Number) data).intValue());
			} else if (column == Z_STEP_COL_INDEX) {
				info.setZStep(((Double) data).doubleValue());
			}
		}

		// The section sent is slices times step, so 3 × 0.5 gives 1.5. Unlike tableChanged, a
		// single slice gives the step itself rather than 0.
		Integer zSlices = ((Number) model.getValueAt(currentRow, Z_SLICES_COL_INDEX)).intValue();
		Double zStep = ((Number) model.getValueAt(currentRow, Z_STEP_COL_INDEX)).doubleValue();
		Double zSectionActual = ((Number) model.getValueAt(currentRow, Z_SECTION_COL_INDEX)).doubleValue();
		Double currentZSection = 0d;
		if (zSlices != null && zStep != null) {
			currentZSection = zSlices * zStep;
		}

		/*
		 * If 2-d z-scan, then override
		 */
		if (ImageModeConfig.isMatchingAndValid(info.getImageTypeDescription(),
				ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)) {
			// For 2.5-D imaging the section stored in the table is sent instead of the product.
			currentZSection = zSectionActual;
		}

		info.setZSection(currentZSection);
		info.setZOffset(0.0);
		// The channel index is the table row.
		info.setChannelIndex(currentRow);
	}

	/**
	 * Mirrors cache changes into the table model. For a value change, the event's column is a
	 * cache column constant and is mapped to the matching table column. Cache columns with no
	 * table column, such as the z offset, fall through to default and are ignored.
	 */
	@Override
	public void cachingTableModelChanged(CachingTableModelChangeEvent event) {
		/*
		 * Pull a pointer here up to the model
		 */
		DefaultTableModel model = (DefaultTableModel) m_ServiceWavelengthTable.getModel();
		switch (event.getEventID()) {

		case CachingTableModelChangeEvent.EID_VALUE_CHANGED: { // data changed
			switch (event.getColumnIndex()) {
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXFILTER: {
				model.setValueAt(event.getValue(), event.getRowIndex(), EXCITATION_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER: {
				model.setValueAt(event.getValue(), event.getRowIndex(), EMISSION_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_IMAGE: {
				model.setValueAt(event.getValue(), event.getRowIndex(), IMAGE_TYPE_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_OPEN_APERTURE: {
				model.setValueAt(event.getValue(), event.getRowIndex(), OPEN_APERTURE_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXPOSURE_TIME: {
				model.setValueAt(event.getValue(), event.getRowIndex(), EXPOSURE_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_LASER_POWER: {
				model.setValueAt(event.getValue(), event.getRowIndex(), LASER_POWER_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_APERTURE: {
				model.setValueAt(event.getValue(), event.getRowIndex(), APERTURE_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES: {
				model.setValueAt(event.getValue(), event.getRowIndex(), Z_SLICES_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP: {
				model.setValueAt(event.getValue(), event.getRowIndex(), Z_STEP_COL_INDEX);
				break;
			}
			case ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION: {
				model.setValueAt(event.getValue(), event.getRowIndex(), Z_SECTION_COL_INDEX);
				break;
			}
			default: {
				break;
			}
			}
			break;
		}
		case CachingTableModelChangeEvent.EID_LINES_ADDED: { // row added
			int indexToAddAt = event.getRowIndex();
			// For lines added, _addRow grows the table up to the event's row index and then
			// reloads every row from the cache.
			_addRow(indexToAddAt);
			break;
		}
		case CachingTableModelChangeEvent.EID_LINES_REMOVED: { // row removed
			int indexToRemoveAt = event.getRowIndex();
			// For lines removed, every row from the event's row index to the end is dropped.
			_removeRow(indexToRemoveAt);
			break;
		}
		case CachingTableModelChangeEvent.EID_LINES_MOVED: { // row moved
			int indexToLookUpDataFrom = event.getRowIndex();
			// For moves, the event carries the destination in its column index.
			// DefaultTableModel.moveRow expects the position after the row is taken out, so a
			// later destination is one less; moving row 1 to 4 passes 3.
			int indexToPlaceDataAt = event.getColumnIndex();
			if (indexToPlaceDataAt > indexToLookUpDataFrom) {
				indexToPlaceDataAt--;
			}
			model.moveRow(indexToLookUpDataFrom, indexToLookUpDataFrom, indexToPlaceDataAt);
			break;
		}
		}
	}

	/**
	 * Editor for the aperture column. It wraps an ApertureSpinner, writes every value change into
	 * the cache rounded with BoxerUtil.round, and commits typed text when focus leaves by any
	 * means other than keyboard traversal.
	 */
	private class ApertureSpinnerEditor extends AbstractCellEditor implements TableCellEditor {
		private ApertureSpinner spinner;
		private boolean m_AllowLock = true;

		public ApertureSpinnerEditor(double value, double minimum, double maximum, double step,
				final NumberFormatter nf) {
			_init(value, minimum, maximum, step, nf);
		}

		private void _init(double value, double minimum, double maximum, double step, final NumberFormatter nf) {
			// Same range rule as the other spinners: an empty or inverted range is widened to min
			// + 0.1, then the maximum is raised to the default if needed. Unlike the exposure
			// setup, the minimum is never lowered.
			if (maximum <= minimum) {
				maximum = minimum + 0.1;
			}
			/*
			 * Make sure the maximum is not below the default value.
			 */
			maximum = Math.max(maximum, value);

			spinner = new ApertureSpinner();
			spinner.setModel(new BoxerSpinnerNumberModel(value, minimum, maximum, step));
			spinner.setNumberFormatter(new DefaultFormatterFactory(nf, nf, nf));

			// Writes on every value change, including each arrow click, not only when editing
			// stops.
			spinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					JTable table = m_ServiceWavelengthTable;
					int row = table.getSelectedRow();
					int column = table.getSelectedColumn();
					// Nothing is written when the table has no selected cell. Otherwise the write
					// goes to the selected row, which getTableCellEditorComponent sets to the cell
					// being edited.
					if (row != -1 && column != -1) {
						Object data = ((JSpinner) evt.getSource()).getValue();
						m_Cache.setValueAt(BoxerUtil.round((Double) data, 2), row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_APERTURE);
					}
				}
			});

			((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent evt) {
					// Editing is committed only when focus leaves for something other than
					// keyboard traversal, such as a click elsewhere.
					if (!evt.getCause().equals(FocusEvent.Cause.TRAVERSAL)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_UP)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_DOWN)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_FORWARD)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_BACKWARD)) {
						stopCellEditing();
						Debug.info(this, "JFormattedTextField.focusLost() - stopCellEditing");
					}
				}
			});
		}

		/*
		 * This gets the default object to be displayed before being edited.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			try {
				// Selects the cell being edited so the change listener's getSelectedRow and
				// getSelectedColumn point at it. The 10 ms pause runs on the calling thread, and
				// an interrupt only prints the stack trace.
				table.changeSelection(row, column, false, false);
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			// The wavelength comes from the excitation name as it stands in the table. Unlike the
			// renderer, this path does not resolve a user-defined wavelength name, and a name not
			// found on the wheel gives -1.
			String exFilterName = (String) m_ServiceWavelengthTable.getValueAt(row, EXCITATION_COL_INDEX);
			int wavelength = _getFilterWavelength(exFilterName, EXCITATION_COL_INDEX);
			spinner.setWavelength(wavelength);
			// An empty cell starts at the AU value for the spinner's maximum row count.
			double defaultAiryValue = (value == null) ? spinner.getAiryDisk(spinner.getMaxRows())
					: ((Double) value).doubleValue();
			spinner.setValue(defaultAiryValue);

			return spinner;
		}

		public Object getCellEditorValue() {
			return spinner.getValue();
		}

		/*
		 * Commits the typed text before editing is stopped.
		 */
		public boolean stopCellEditing() {
			((BoxerSpinnerNumberEditor) spinner.getEditor()).commitValue(((BoxerSpinnerNumberEditor) spinner.getEditor())
					.getTextField().getText().trim());
			return super.stopCellEditing();
		}

		/**
		 * These delegates let objectiveSelectionChanged set NA, pixel size and row limits on the
		 * editor's inner spinner. It sets the same values on the renderer, which is itself an
		 * ApertureSpinner.
		 */
		public void setNA(double na) {
			spinner.setNA(na);
		}

		public void setWavelength(int wavelength) {
			spinner.setWavelength(wavelength);
		}

		public double getPixelSize() {
			return spinner.getPixelSize();
		}

		public void setPixelSize(double pixelSize) {
			spinner.setPixelSize(pixelSize);
		}

		public int getRowsValue(double airyDiskValue) {
			return spinner.getRowsValue(airyDiskValue);
		}

		public double getAiryDisk(int rows) {
			return spinner.getAiryDisk(rows);
		}

		public int getMinRows() {
			return spinner.getMinRows();
		}

		public void setMinRows(int minRows) {
			spinner.setMinRows(minRows);
		}

		public int getMaxRows() {
			return spinner.getMaxRows();
		}

		public void setMaxRows(int maxRows) {
			spinner.setMaxRows(maxRows);
		}

		public void setRowsValue(int rowsValue) {
			spinner.setRowsValue(rowsValue);
		}
	}

	/**
	 * One instance paints every row of the aperture column, so each call resets the enabled state,
	 * wavelength and value for the row being painted.
	 */
	private class ApertureSpinnerRenderer extends ApertureSpinner implements TableCellRenderer {
		private boolean m_AllowLock = true;

		public ApertureSpinnerRenderer(double value, double minimum, double maximum, double step,
				final NumberFormatter nf) {
			_init(value, minimum, maximum, step, nf);
		}

		private void _init(double value, double minimum, double maximum, double step, final NumberFormatter nf) {
			if (maximum <= minimum) {
				maximum = minimum + 0.1;
			}

			/*
			 * Make sure the maximum is not below the default value.
			 */
			maximum = Math.max(maximum, value);
			this.setModel(new BoxerSpinnerNumberModel(value, minimum, maximum, step));
			this.setNumberFormatter(new DefaultFormatterFactory(nf, nf, nf));
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			/*
			 * Maintain the enabled/disabled state of the aperture spinner according to the open/closed aperture
			 * checkbox
			 */
			DefaultTableModel tableModel = (DefaultTableModel) m_ServiceWavelengthTable.getModel();
			// The spinner is enabled only while the row's open-aperture box is unchecked.
			setEnabled(!((Boolean) tableModel.getValueAt(row, OPEN_APERTURE_COL_INDEX)).booleanValue());

			/*
			 * Must get the actual excitation filter from the User Defined Wavelength config associated with the
			 * Excitation name and get the wavelength from this.
			 */
			String excitationName = (String) tableModel.getValueAt(row, EXCITATION_COL_INDEX);
			// A user-defined wavelength name is resolved to its excitation filter before the
			// lookup, because _getFilterWavelength searches the wheel by filter name.
			UserDefinedWavelength userDefinedExcitationFilter = BoxerConfigEngine.getSharedInstance()
					.getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthByName(excitationName);

			if (userDefinedExcitationFilter != null) {
				excitationName = userDefinedExcitationFilter.getExFilterName();
			}

			int wavelength = _getFilterWavelength(excitationName, EXCITATION_COL_INDEX);
			this.setWavelength(wavelength);

			if (value != null) {
				this.setValue(value);
				// For a non-empty cell, the value the spinner holds after setValue is written back
				// to the cache each time the cell is painted.
				m_Cache.setValueAt(this.getValue(), row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_APERTURE);
			}
			return this;
		}
	}

	/**
	 * Spinner editor shared by the exposure, laser-power and z columns. Its change listener sends
	 * each value to the cache column that matches the selected table column.
	 */
	private class SpinnerDoubleEditor extends AbstractCellEditor implements TableCellEditor {
		private BoxerNumberSpinner spinner;
		private boolean m_TextFieldIsEditable = true;

		public SpinnerDoubleEditor(double value, double minimum, double maximum, double step, final NumberFormatter nf) {
			_init(value, minimum, maximum, step, nf);
		}

		public SpinnerDoubleEditor(double value, double minimum, double maximum, double step,
				final NumberFormatter nf, boolean textFieldIsEditable) {
			m_TextFieldIsEditable = textFieldIsEditable;
			_init(value, minimum, maximum, step, nf);
		}

		private void _init(double value, double minimum, double maximum, double step, final NumberFormatter nf) {
			if (maximum <= minimum) {
				maximum = minimum + 0.1;
			}

			maximum = Math.max(maximum, value);

			spinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(value, minimum, maximum, step));
			spinner.enforceLimits(true);
			((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().setEditable(m_TextFieldIsEditable);

			spinner.setNumberFormatter(new DefaultFormatterFactory(nf, nf, nf));

			spinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					JTable table = m_ServiceWavelengthTable;
					int row = table.getSelectedRow();
					int column = table.getSelectedColumn();
					if (row != -1 && column != -1) {
						Object data = ((JSpinner) evt.getSource()).getValue();
						// Routing uses the selected view column, which equals the model column
						// because column reordering is turned off.
						if (column == EXPOSURE_COL_INDEX) {
							m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_EXPOSURE_TIME);
						} else if (column == LASER_POWER_COL_INDEX) {
							m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_LASER_POWER);
						} else if (column == Z_SLICES_COL_INDEX) {
							m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES);
						} else if (column == Z_STEP_COL_INDEX) {
							m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP);
						} else if (column == Z_SECTION_COL_INDEX) {
							// Only the z section is rounded before it is stored; the other columns
							// store the spinner value as it is.
							m_Cache.setValueAt(BoxerUtil.round((Double) data, 2), row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION);
						}
					}
				}
			});

			((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent evt) {
					if (!evt.getCause().equals(FocusEvent.Cause.TRAVERSAL)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_UP)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_DOWN)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_FORWARD)
							&& !evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_BACKWARD)) {
						stopCellEditing();
						Debug.info(this, "JFormattedTextField.focusLost() - stopCellEditing");
					}
				}
			});
		}

		/*
		 * This gets the default object to be displayed before being edited.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			try {
				// Same selection step as in the aperture editor, so the change listener writes to
				// this cell's row and column.
				table.changeSelection(row, column, false, false);
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// Exposure's lower bound depends on the row's excitation filter. The spinner minimum
			// is reset to that filter's minimum and any smaller value is raised to it, so 0.05
			// with a filter minimum of 0.1 opens as 0.1. This branch casts the value as a non-null
			// Double.
			if (column == EXPOSURE_COL_INDEX) {
				String exFilterName = (String) m_ServiceWavelengthTable.getValueAt(row, EXCITATION_COL_INDEX);
				double newMinimum = m_AppInfo.getMinExposureTime_secs(exFilterName);
				/*
				 * If the actual value is too small to be valid, then pump it up
				 */
				value = Math.max(((Double) value).doubleValue(), newMinimum);
				/*
				 * Use the filter's minimum as the spinner minimum
				 */
				((SpinnerNumberModel) spinner.getModel()).setMinimum(newMinimum);
			}
			/*
			 * Fall back to the minimum when there is no value.
			 */
			String valueString = (value == null) ? ((SpinnerNumberModel) spinner.getModel()).getMinimum().toString()
					: value.toString();
			((BoxerSpinnerNumberEditor) spinner.getEditor()).commitValue(valueString);
			// Committing the string loads it into the spinner. For the other columns, a null value
			// loads the model's minimum.
			return spinner;
		}

		public Object getCellEditorValue() {
			return spinner.getValue();
		}

		/*
		 * Commits the typed text before editing is stopped.
		 */
		public boolean stopCellEditing() {
			((BoxerSpinnerNumberEditor) spinner.getEditor()).commitValue(((BoxerSpinnerNumberEditor) spinner.getEditor())
					.getTextField().getText().trim());
			return super.stopCellEditing();
		}

		public double getIncrement() {
			return spinner.getIncrement();
		}

		public double getSmallIncrement() {
			return spinner.getSmallIncrement();
		}

		/**
		 * The constructor calls this on the laser-power editor with its step of 1.
		 */
		public void setSmallIncrement(double si) {
			spinner.setSmallIncrement(si);
		}

		public double getLargeIncrement() {
			return spinner.getLargeIncrement();
		}

		public void setLargeIncrement(double li) {
			spinner.setLargeIncrement(li);
		}
	}

	/**
	 * Renderer for the exposure, laser-power and z columns. Each column has its own instance, so
	 * the enabled state set for one column does not carry over to another.
	 */
	private class SpinnerDoubleRenderer extends JSpinner implements TableCellRenderer {
		private boolean m_TextFieldIsEditable = true;

		public SpinnerDoubleRenderer(double value, double minimum, double maximum, double step, final NumberFormatter nf) {
			_init(value, minimum, maximum, step, nf);
		}

		public SpinnerDoubleRenderer(double value, double minimum, double maximum, double step,
				final NumberFormatter nf, boolean textFieldIsEditable) {
			m_TextFieldIsEditable = textFieldIsEditable;
			_init(value, minimum, maximum, step, nf);
		}

		private void _init(double value, double minimum, double maximum, double step, final NumberFormatter nf) {
			if (maximum <= minimum) {
				maximum = minimum + 0.1;
			}

			maximum = Math.max(maximum, value);

			this.setModel(new SpinnerNumberModel(value, minimum, maximum, step));
			// Uses the default JSpinner editor's text field, whose editability comes from the
			// constructor flag.
			JFormattedTextField textField = ((JSpinner.DefaultEditor) this.getEditor()).getTextField();
			textField.setEditable(m_TextFieldIsEditable);
			textField.setFormatterFactory(new DefaultFormatterFactory(nf, nf, nf));
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {

			DefaultTableModel tableModel = (DefaultTableModel) m_ServiceWavelengthTable.getModel();

			/*
			 * Limit Laser Power Editing to No-Brightfield Excitation filters only
			 */
			if (col == LASER_POWER_COL_INDEX) {
				// Laser power is enabled only for a non-null excitation other than Brightfield.
				String cellEditorValue = (String) tableModel.getValueAt(row, EXCITATION_COL_INDEX);

				/*
				 * If brightfield, then disable laser power editing
				 */
				if (cellEditorValue != null && !cellEditorValue.equals("Brightfield")) {
					this.setEnabled(true);
				} else {
					this.setEnabled(false);
				}
			} else if (col == Z_SLICES_COL_INDEX || col == Z_STEP_COL_INDEX || col == Z_SECTION_COL_INDEX) {
				/*
				 * Disable all editing on z section and slices
				 */
				this.setEnabled(false);
			}

			// Get value
			Double obj = new Double(value != null && !value.toString().trim().equals("") ? value.toString() : "0.0");

			// The value above is parsed from its text form, so both Integer and Double cells work,
			// and a null or blank cell shows 0.0. For exposure only the displayed value is raised
			// to the filter minimum; the stored value is not changed.
			if (col == EXPOSURE_COL_INDEX) {
				/*
				 * Limit Exposure Time to the minimum for the excitation filter
				 */
				String cellEditorValue = (String) m_ServiceWavelengthTable.getValueAt(row, EXCITATION_COL_INDEX);
				double newMinimum = m_AppInfo.getMinExposureTime_secs(cellEditorValue);
				/*
				 * If the actual value is too small to be valid, then pump it up
				 */
				obj = Math.max(obj.doubleValue(), newMinimum);
			}

			this.setValue(obj);

			return this;
		}
	}

	/**
	 * Checkbox editor for the open-aperture column. Each click writes the new state into the cache
	 * and ends editing at once.
	 */
	private class CheckBoxEditor extends AbstractCellEditor implements TableCellEditor {
		private JCheckBox checkbox;

		public CheckBoxEditor() {
			_init(false);
		}

		public CheckBoxEditor(boolean checked) {
			_init(checked);
		}

		private void _init(boolean checked) {
			checkbox = new JCheckBox("", checked);
			checkbox.setHorizontalAlignment(SwingConstants.CENTER);
			checkbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					JTable table = m_ServiceWavelengthTable;
					int row = table.getSelectedRow();
					int column = table.getSelectedColumn();
					// Without a selected cell, a click writes nothing and editing is not stopped
					// here.
					if (row != -1 && column != -1) {
						Boolean data = ((JCheckBox) evt.getSource()).isSelected();
						m_Cache.setValueAt(data, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_OPEN_APERTURE);
						fireEditingStopped(); // Must make sure this is called.
					}
				}

			});

		}

		/*
		 * This gets the default object to be displayed before being edited.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			try {
				table.changeSelection(row, column, false, false);
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// The cell value is cast to Boolean, as in the column's renderer.
			checkbox.setSelected(((Boolean) value).booleanValue());
			return checkbox;
		}

		public Object getCellEditorValue() {
			return checkbox.isSelected();
		}

		public boolean stopCellEditing() {
			return super.stopCellEditing();
		}
	}

	/**
	 * Renders and edits the Digitize column with camera-icon buttons; clicking the editing button
	 * takes a snapshot of the selected row. Separate buttons are used, so painting other rows
	 * never alters the button that receives the click.
	 */
	private class CameraButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor,
			ActionListener {
		JTable table;
		JButton renderButton;
		JButton editButton;

		public CameraButtonColumn(JTable table, int column) {
			this.table = table;

			Insets zeroMargin = new Insets(0, 0, 0, 0);
			renderButton = new JButton();
			renderButton.setText(null);
			renderButton.setIcon(m_CameraIcon);
			renderButton.setMargin(zeroMargin);

			editButton = new JButton();
			editButton.setText(null);
			editButton.setIcon(m_CameraIcon);
			editButton.setMargin(zeroMargin);
			editButton.setFocusPainted(false);
			// Only the editing button has a listener; the rendering button is just painted.
			editButton.addActionListener(this);

			TableColumnModel columnModel = table.getColumnModel();
			columnModel.getColumn(column).setCellRenderer(this);
			columnModel.getColumn(column).setCellEditor(this);
			/*
			 * Keep this button column a fixed width
			 */
			int width = 32;
			// Minimum, preferred and maximum width are all 32 pixels, so the column cannot be
			// resized.
			columnModel.getColumn(column).setPreferredWidth(width);
			columnModel.getColumn(column).setMinWidth(width);
			columnModel.getColumn(column).setMaxWidth(width);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			return renderButton;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return editButton;
		}

		/**
		 * The column holds no data, so editing returns null; the bounds check in tableChanged also
		 * skips this column.
		 */
		public Object getCellEditorValue() {
			return null;
		}

		public void actionPerformed(ActionEvent e) {
			// Editing stops before the snapshot, so the table leaves edit mode whatever the scan
			// does.
			fireEditingStopped();

			/*
			 * Build the channel from the selected row and take a snapshot
			 */
			int currentRow = table.getSelectedRow();
			ChannelSetupInfo newChannel = new ChannelSetupInfo();
			// The channel is read from the table model exactly as it is currently shown.
			retrieveChannelSetupInfoFromGUI(newChannel, currentRow);

			int binningValue = getSelectedBinning();
			try {
				// The same binning value is passed for X and Y, together with a newly constructed
				// CameraRoiSettings.
				m_ScanManager.justPsSnapShot(newChannel, new CameraRoiSettings(), binningValue, binningValue);
			} catch (CameraOutsideScanableAreaException e1) {
				// A plate outside the scannable area only shows a status message. Any other
				// failure is logged and handed to the scan manager's recovery.
				m_MainFrame.displayStatus("Snapshot failed", "The plate is not within the scannable area");
			} catch (Exception ex) {
				Debug.warn(this, "Failed to get snap shot", ex);
				m_MainFrame.getScanManager().recoverFromException(ex);
			}
		}
	}

	/*
	 * Updates the Z step and aperture settings for a newly selected objective
	 */
	private void objectiveSelectionChanged(ICLen eventObjective) {

		// A null objective is ignored. A lens id of -1 or a lens missing from the lens id map also
		// leaves the table unchanged.
		if (eventObjective == null) {
			return;
		}

		/*
		 * Check for valid objective
		 */
		int lensId = eventObjective.getId();
		if (lensId != -1) {
			LensIdMap lookupLensMap = m_ScanManager.getLensIdMapList().get(lensId);
			/*
			 * Check for valid (in ramp table) objective
			 */
			if (lookupLensMap != null) {
				/*
				 * When there is a new current lens, update the default Z Step for any row that is PHASE CONTRAST or DIC
				 */
				DefaultTableModel model = (DefaultTableModel) m_ServiceWavelengthTable.getModel();
				for (int row = 0; row < m_ServiceWavelengthTable.getRowCount(); row++) {
					String imageValue = (String) model.getValueAt(row, IMAGE_TYPE_COL_INDEX);
					if (ImageModeConfig.isMatchingAndValid(imageValue, ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST)
							|| ImageModeConfig.isMatchingAndValid(imageValue, ImageModeConfig.IMAGE_TYPE_DIC)) {
						// Rows in phase contrast or DIC get the z step derived from the new lens's
						// magnification; all other rows keep their z step.
						m_Cache.setValueAt(ICSCommonUtil.getIatiaZStep(eventObjective.getMagnification()), row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP);
					}
				}

				/*
				 * Update pin hole data on all objective change if the pin hole column exists
				 */
				if (APERTURE_COL_INDEX != -1) {
					ICScanner scanner = ICScanner.getSharedInstance();

					// The editor and the renderer both get the new NA, the pixel size at the
					// sample (camera pixel size divided by magnification) and the lens's row
					// limits, so later edits and painting use the new lens.
					m_ApertureEditor.setNA(eventObjective.getNA());
					m_ApertureEditor.setPixelSize(scanner.getCamera().getCCDPixelSizeX_um()
							/ eventObjective.getMagnification());
					m_ApertureEditor.setMinRows(lookupLensMap.getLineConfocalRowsMin());
					m_ApertureEditor.setMaxRows(lookupLensMap.getLineConfocalRowsMax());

					m_ApertureRenderer.setNA(eventObjective.getNA());
					m_ApertureRenderer.setPixelSize(scanner.getCamera().getCCDPixelSizeX_um()
							/ eventObjective.getMagnification());
					m_ApertureRenderer.setMinRows(lookupLensMap.getLineConfocalRowsMin());
					m_ApertureRenderer.setMaxRows(lookupLensMap.getLineConfocalRowsMax());

					for (int row = 0; row < m_ServiceWavelengthTable.getRowCount(); row++) {
						int wavelength_nm = _getFilterWavelength((String) model.getValueAt(row, EXCITATION_COL_INDEX),
								EXCITATION_COL_INDEX);
						// Keeps each row's aperture within the new lens's limits. The current AU
						// is turned into a row count for the new lens, clamped to the lens's
						// minimum and maximum rows, and turned back into AU. For example, an AU
						// that maps to 40 rows with a maximum of 32 becomes the AU for 32 rows.
						int rowsValue = ApertureSpinner.getRowsValue(wavelength_nm, eventObjective.getNA(), scanner
								.getCamera().getCCDPixelSizeX_um()
								/ eventObjective.getMagnification(), ((Double) model.getValueAt(row, APERTURE_COL_INDEX))
								.doubleValue());
						if (rowsValue < lookupLensMap.getLineConfocalRowsMin()) {
							rowsValue = lookupLensMap.getLineConfocalRowsMin();
						} else if (rowsValue > lookupLensMap.getLineConfocalRowsMax()) {
							rowsValue = lookupLensMap.getLineConfocalRowsMax();
						}
						wavelength_nm = _getFilterWavelength((String) model.getValueAt(row, EXCITATION_COL_INDEX),
								EXCITATION_COL_INDEX);
						Double newAU = ApertureSpinner.getAiryDisk(wavelength_nm, eventObjective.getNA(), scanner
								.getCamera().getCCDPixelSizeX_um()
								/ eventObjective.getMagnification(), rowsValue);
						// A converted value of -1 is not stored, and that row keeps its previous
						// aperture.
						if (newAU.doubleValue() != -1) {
							m_Cache.setValueAt(newAU, row, ProtocolConfigConstants.CHANNEL_INFO_TABLE_COL_INDEX_APERTURE);
						}
					}
				}
			}
		}
	}

	@Override
	public void ScannerStatusChanged(ICScannerEvent e) {
		// Only objective-changed events with a non-null value are handled, and the value is cast
		// to the new ICLen.
		if (e.getEventID() == ICScannerEvent.EID_OBJECTIVE_CHANGED) { // objective changed
			Object eventData = e.getValue();
			if (eventData != null) {
				objectiveSelectionChanged((ICLen) eventData);
			}
		}
	}
}
