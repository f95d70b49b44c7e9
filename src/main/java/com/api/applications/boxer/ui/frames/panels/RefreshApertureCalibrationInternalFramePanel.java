/*
 * Runs a two-step wizard panel that calibrates a laser aperture for one objective lens and
 * excitation wavelength against a configured calibration plate. The first card sets up the
 * protocol and plate, fills the target-well picker, and starts a thread that fixes the galvo at
 * center before enabling Next. The second card moves the stage and autofocuses in a SwingWorker,
 * then shows focus, exposure and laser power controls. Calibrate measures the laser line, runs an
 * external script and parses its coordinates. With the user's consent it sends them to instrument
 * control and asks the main frame to reload calibrations.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.config.WellIds;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.GalvoKey;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.ui.actions.ChangeDeviceAction;
import com.api.applications.boxer.ui.actions.ChangeObjectiveAction;
import com.api.applications.boxer.ui.actions.SnapshotChannelAction;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ExApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ExposureSpinner;
import com.api.applications.boxer.ui.components.userdefined.LaserPowerSpinner;
import com.api.applications.boxer.ui.components.userdefined.WellListComboBox;
import com.api.applications.boxer.ui.components.userdefined.ZSpinner;
import com.api.applications.boxer.ui.components.userdefined.ZStepSpinner;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.framework.util.SortableVector;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.data.ApertureCalibrationMap;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.PlateInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.data.result.ActionResult;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.utils.ICSCommonUtil;
import com.api.image.formats.ScannerImage;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.scripting.impl_p.JySnapshotImage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**  
 * Pop-up dialog user interface for laser aperture calibration.
 *  
 */
public class RefreshApertureCalibrationInternalFramePanel extends JPanel implements
	IRefreshApertureCalibrationUI, CurrentProtocolListener, CurrentChannelListener, ChannelsListener, ChannelModifiedListener
{
	/** user friendly title used in Window title bar */
	public static final String FRAME_TITLE = "Aperture Calibration";

	/**
	 * Values stored in m_CurrentCardIndex; the Back and Next listeners branch on them to choose
	 * the card to move to.
	 */
	private static final int CARD_INDEX_FIRST_CARD = 0;
	private static final int CARD_INDEX_SECOND_CARD = 1;

	private static final boolean TEST_MODE = false;
	
	private BoxerAppWindow m_MainFrame = null;  // will be set in the constructor

	private ScanManager m_ScanManager = null;
	private JEditorPane m_HtmlPane = null;
	private JButton m_BackButton = null;
	private JButton m_CancelButton = null;
	private JButton m_NextButton = null;
	private JLabel m_CardInstructions = null;
	private JLabel m_HelpInfoLabel = null;
	private JLabel m_ProcessInfoLabel = null;
	/**
	 * Tracks which card is showing: the first-card index selects card two on Next, and the
	 * second-card index makes Next run the calibration and Back return to card one.
	 */
	private int m_CurrentCardIndex = CARD_INDEX_FIRST_CARD;
	private final String m_FirstCardTitle = "<html><body>" 
		+ "<font size=\"3\" color=\"#000000\" face=\"Arial\">"
		+ "Aperture Calibration will synchronize the illumination line to the center of the confocal aperture." 
		+ "</font></body></html>";
	private String m_FirstCardInstructions;
	private final String m_SecondCardTitle = "<html><body>" 
		+ "<font size=\"3\" color=\"#000000\" face=\"Arial\">"
		+ "The illumination line must be in focus to achieve good synchronization."
		+ "</font></body></html>";
	/**
	 * Final but built in the constructor, because the HTML is assembled with a StringBuilder
	 * instead of a single literal.
	 */
	private final String m_SecondCardInstructions;
	private final String m_FirstCardHelpInfoLabel = "When the aperture calibration plate is loaded, click Next to Continue";
	private final String m_SecondCardHelpInfoLabel = "When the focus and exposure time are adjusted, click Calibrate";

	/**
	 * Wells of the selected plate, rebuilt by _initTargetPlateInfo; null means plate setup failed,
	 * and the second card then refuses to measure.
	 */
	private Vector <WellInfo> m_TargetPlateWellInfoList = null;
	// nominal focus of the target plate, taken from the plate configuration
	private float m_PlateNominalFocusPosition = 0;
	/**
	 * Plate geometry in micrometres, converted from m_TargetConfigPlate; set to null to force
	 * _initTargetPlateInfo to rebuild it.
	 */
	private PlateInfo m_TargetPlateInfo = null;
	/**
	 * Configured plate whose values fill m_TargetPlateInfo; also passed to laser autofocus to find
	 * the first surface.
	 */
	private Plate m_TargetConfigPlate = null;
	/**
	 * Together with m_WvIndex this forms the GalvoKey that names the excitation filter and heads
	 * the coordinates sent after a calibration.
	 */
	private int m_LensId = 0;
	private int m_WvIndex = 0;

	// second (active) card components
	private ApertureSpinner m_ApertureSpinner;
	private ExposureSpinner m_ExposureSpinner;
	private LaserPowerSpinner m_LaserPowerSpinner;
	private ZSpinner m_ZSpinner;
	private ZStepSpinner m_ZStepSpinner;
	private JLabel m_ZLabel;
	private JLabel m_ZStepLabel;
	private JLabel m_ApertureLabel;
	private JLabel m_ExposureLabel;
	private String m_ObjMag_ID;
	private String m_Color;

	private JLabel m_LaserPowerLabel;
	private JLabel m_WellLabel;
	private WellListComboBox m_WellComboBox;
	private JLabel m_PlateLabel;
	private JComboBox<String> m_PlateComboBox;


	/**
	 * Cached by _getAppInfo on first use so the shared config engine is queried only once.
	 */
	private BoxerApplicationConfigInfo m_AppInfo = null;

	/**
	 * Builds every component for both cards up front; later card switches only change text and
	 * visibility. It registers for protocol and channel events so the live view can refresh while
	 * the second card is showing.
	 */
	public RefreshApertureCalibrationInternalFramePanel(BoxerAppWindow mainFrame, String objMag_ID, 
			String color, int lensId, int wvIndex) {
		// These must be set before _updateFirstCardInstructions, which formats the objective and
		// color into the step 1 heading.
		m_LensId =lensId; 
		m_WvIndex =wvIndex; 
		m_ObjMag_ID =objMag_ID; 
		m_Color =color;
		
		this.setLayout(new BorderLayout());
		m_MainFrame = mainFrame;
		m_ScanManager = m_MainFrame.getScanManager();
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(GuiUtil.etchedBorder);
		this.add(mainPanel, BorderLayout.CENTER);
		
		m_HtmlPane = new JEditorPane();
		m_HtmlPane.setEditable(false);
		m_HtmlPane.setContentType("text/html");
		m_HtmlPane.setBorder(BorderFactory.createCompoundBorder(
				    BorderFactory.createLoweredBevelBorder(), 
				    BorderFactory.createEmptyBorder(10,10,10,5)));
		mainPanel.add(m_HtmlPane, BorderLayout.NORTH);

		// The card title starts on card one; _firstCardSelected and _secondCardSelected replace it
		// on each switch.
		m_HtmlPane.setText(m_FirstCardTitle);

		m_BackButton = new JButton("< Back");
		m_BackButton.setEnabled(false);
		// Back only acts from card two; on card one it is disabled, and the index check guards any
		// stray click.
		m_BackButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (m_CurrentCardIndex == CARD_INDEX_SECOND_CARD) {
					_firstCardSelected();
				}
			}
		});
		m_NextButton = new JButton("Next >");
		m_NextButton.setEnabled(false);
		// Next is reused: on card one it advances to the focus card, and on card two, relabelled
		// Calibrate, it starts the measurement in _finish.
		m_NextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (m_CurrentCardIndex == CARD_INDEX_FIRST_CARD) {
					_secondCardSelected();
				} else if (m_CurrentCardIndex == CARD_INDEX_SECOND_CARD) {
					_finish();
				} 
			}
		});
		m_CancelButton = new JButton("Cancel");
		// Builds m_FirstCardInstructions now so the instructions label below can be created with
		// it.
		_updateFirstCardInstructions();

		// create and set the html instructions for the second card 
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<html><head><style type='text/css'>");
		htmlBuilder.append("ol { margin-left: 15px; } ");
		htmlBuilder.append("li { padding: 5px; } ");
		htmlBuilder.append("li { font-family: Verdana, sans-serif; } ");
		htmlBuilder.append("li { font-size: 1em; } ");
		htmlBuilder.append("</style></head>");
		htmlBuilder.append("<H2>Step 2: Adjust the focus</H2>");
		htmlBuilder.append("<ul>");
		htmlBuilder.append("<li>Check the focus of the line in the Panel View image. Fine-tune the focus using the controls below.");
		htmlBuilder.append("<li>Also adjust the exposure time and laser power <I>so the line does not saturate</I>.");
		htmlBuilder.append("<li>Move the XY location to avoid blemishes, if necessary.");
		htmlBuilder.append("</ul>");
		htmlBuilder.append("</html>");
		m_SecondCardInstructions = htmlBuilder.toString();

		//the following constructors are in the order they appear in the interface
		JPanel panelBottom = new JPanel();
		panelBottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelBottom.add(m_BackButton);
		panelBottom.add(m_NextButton);
		panelBottom.add(m_CancelButton);
		mainPanel.add(panelBottom, BorderLayout.SOUTH);

		// create instructions label - m_CardInstructions
		m_CardInstructions = new JLabel(m_FirstCardInstructions);
		// Fixed preferred size keeps the card from resizing when the longer step 2 HTML replaces
		// the step 1 text.
		m_CardInstructions.setPreferredSize(new Dimension(450, 150));

		// create help info label on card panel bottom area
		ImageIcon infoIcon = SimpleImageIcon.loadImageIcon("/images/info.png");
		m_HelpInfoLabel = new JLabel(m_FirstCardHelpInfoLabel, infoIcon, JLabel.LEFT);

		// create process info label on card panel bottom area
		m_ProcessInfoLabel = new JLabel(" ", JLabel.LEFT);
		// A single space plus a fixed height of 24 keep the status row's height when no message is
		// showing.
		Dimension dimension = m_ProcessInfoLabel.getPreferredSize();
		dimension.height = 24;
		m_ProcessInfoLabel.setPreferredSize(dimension);

		// create job text area in the center
		JPanel jobPanel = new JPanel();
		mainPanel.add(jobPanel, BorderLayout.CENTER);
		jobPanel.setLayout(new GridBagLayout());
		jobPanel.setBorder(BorderFactory.createCompoundBorder(
				    BorderFactory.createLoweredBevelBorder(), 
				    BorderFactory.createEmptyBorder(20,20,20,20)));
		// Rows are added top to bottom by incrementing gridy; the well and Z controls share grid
		// cells and are swapped by visibility.
		int gridy = 0;
		jobPanel.add(m_CardInstructions, new GridBagConstraints(0, gridy, 8, 1, 1.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		gridy++;
		jobPanel.add(m_HelpInfoLabel, new GridBagConstraints(0, gridy, 8, 1, 1.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		gridy++;
		jobPanel.add(m_ProcessInfoLabel, new GridBagConstraints(0, gridy, 8, 1, 1.0, 1.0, 
			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		gridy++;
		
		// add target plate drop down list
		m_PlateLabel = new JLabel("Target Plate:");
		jobPanel.add(m_PlateLabel, new GridBagConstraints(0, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));
		m_PlateComboBox = new JComboBox<>();
		// Changing the plate applies it as the current device and drops the cached plate info so
		// it is rebuilt for the new plate. Adding the first plate ID below selects it and fires
		// this listener before m_WellComboBox exists, so during construction only the device
		// change and plate load run.
		m_PlateComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (_getTargetPlate() != null) {
					new ChangeDeviceAction().execute(_getTargetPlate());
					m_TargetPlateInfo = null;
					_initTargetPlateInfo();
					if (m_WellComboBox != null) {
						m_WellComboBox.setSelectedItem(null);
						_firstCardSelected();
						_setProtocolParameters();
					}
				}
			}
		});
		// Only plates that have aperture calibration maps are offered, so every choice has at
		// least a plate-level entry in the map list.
		for (String plateID : _getAppInfo().getApertureCalibrationMapList().keySet()) {
			m_PlateComboBox.addItem(plateID);
		}
		jobPanel.add(m_PlateComboBox, new GridBagConstraints(1, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		gridy++;

		// add z and z step controls
		int gridx = 0;
		// The Z label and the Target Well label share cell (0, gridy); _setControlsVisible shows
		// exactly one of each pair.
		m_ZLabel = new JLabel("Z:");
		jobPanel.add(m_ZLabel, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));
		
		m_WellLabel = new JLabel("Target Well:");
		jobPanel.add(m_WellLabel, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));
		gridx++;
		m_ZSpinner = new ZSpinner();
		jobPanel.add(m_ZSpinner, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1), 0, 0));
		// Shares its cell with m_ZSpinner; on card one the well picker is visible and the Z
		// spinner is hidden.
		m_WellComboBox = new WellListComboBox();
		jobPanel.add(m_WellComboBox, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1), 0, 0));
		gridx++;
		m_ZStepLabel = new JLabel("Z Step:");
		jobPanel.add(m_ZStepLabel, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));
		gridx++;
		m_ZStepSpinner = new ZStepSpinner();
		jobPanel.add(m_ZStepSpinner, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1), 0, 0));
		gridy++;

		gridx  =0;
		m_ExposureLabel = new JLabel("Exposure (s):");
		jobPanel.add(m_ExposureLabel, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));
		gridx++;
		m_ExposureSpinner = new ExposureSpinner();
		jobPanel.add(m_ExposureSpinner, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1), 0, 0));
		gridx++;
		
		m_LaserPowerLabel = new JLabel("Laser Power (%):");
		jobPanel.add(m_LaserPowerLabel, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));
		gridx++;
		m_LaserPowerSpinner = new LaserPowerSpinner();
		jobPanel.add(m_LaserPowerSpinner, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1), 0, 0));
		gridx++;
		m_ApertureLabel = new JLabel("Aperture (AU):");
		jobPanel.add(m_ApertureLabel, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));
		gridx++;
		// Held through the ApertureSpinner type but built as ExApertureSpinner;
		// _setControlsVisible keeps it and its label hidden on both cards.
		m_ApertureSpinner = new ExApertureSpinner();
		jobPanel.add(m_ApertureSpinner, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1), 0, 0));
		gridx++;
		// Vertical strut keeps the row height when the spinners on it are hidden on card one.
		jobPanel.add(Box.createVerticalStrut(24), new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, 
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(1,1,1,1), 0, 0));

		// Each of the four events triggers _snapshot, which refreshes the image only while card
		// two's controls are showing.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
		
		Debug.info(this, "Finish creating Internal Frame " + this.getClass().getName());
		
		if (_getTargetPlateName() == null) {
		}
	}

	/**
	 * Reuses the panel for another lens and wavelength: the well selection is cleared so
	 * _firstCardSelected refills the list, and protocol parameters are applied before the plate
	 * info is reloaded.
	 */
	public void reset(String objMag_ID, String color, int lensId, int wvIndex)
	{
		this.m_LensId =lensId ;
		this.m_WvIndex =wvIndex ;
		this.m_Color = color;
		this.m_ObjMag_ID = objMag_ID;
		
		// A null selection is what makes _firstCardSelected rebuild the well list and pick the
		// default well.
		m_WellComboBox.setSelectedItem(null);
		_setProtocolParameters();
		
		_initTargetPlateInfo();
		_firstCardSelected();
	}
	//////////////////////////////////////////////////////////////////////////////
	// IRefreshApertureCalibrationUI implementation methods
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void open() {
		// Shows card one before applying the protocol; the default well chosen there reads
		// whatever wavelength is current at that moment.
		_firstCardSelected();
		_setProtocolParameters();
	}
	
	@Override
	public void setProcessInfoMessage(String aMessage) {
		// Wraps the message in blue italic HTML; an empty message clears the status line. Worker
		// threads call this, so the label update is handed to the event thread when needed.
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<html><head><style type='text/css'>");
		htmlBuilder.append("body { font-family: Verdana, sans-serif; } ");
		htmlBuilder.append("body { color: #0000FF; } ");
		htmlBuilder.append("body { font-size: 1em; } ");
		htmlBuilder.append("body { font-style: italic; } ");
		htmlBuilder.append("</style></head><body>");
		htmlBuilder.append(aMessage);
		htmlBuilder.append("</body></html>");
		Runnable updateComponentsRunner = new RunnableWithArgs(htmlBuilder.toString()) {
			@Override
			public void run() {
				m_ProcessInfoLabel.setText((String)getArgs()[0]);
			};
		};
		// Swing components may only be changed on the event dispatch thread; on that thread the
		// update runs at once, elsewhere it is queued.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(updateComponentsRunner);
		} else {
			updateComponentsRunner.run();
		}
	}

	@Override
	public void setProcessInfoErrorMessage(String aMessage) {
		// Same as setProcessInfoMessage but styled red, for failures.
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<html><head><style type='text/css'>");
		htmlBuilder.append("body { font-family: Verdana, sans-serif; } ");
		htmlBuilder.append("body { color: #FF0000; } ");
		htmlBuilder.append("body { font-size: 1em; } ");
		htmlBuilder.append("body { font-style: italic; } ");
		htmlBuilder.append("</style></head><body>");
		htmlBuilder.append(aMessage);
		htmlBuilder.append("</body></html>");
		Runnable updateComponentsRunner = new RunnableWithArgs(htmlBuilder.toString()) {
			@Override
			public void run() {
				m_ProcessInfoLabel.setText((String)getArgs()[0]);
			};
		};
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(updateComponentsRunner);
		} else {
			updateComponentsRunner.run();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// private methods
	//////////////////////////////////////////////////////////////////////////////

	private void _updateFirstCardInstructions() {
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<html><head><style type='text/css'>");
		htmlBuilder.append("ol { margin-left: 15px; } ");
		htmlBuilder.append("li { padding: 5px; } ");
		htmlBuilder.append("li { font-family: Verdana, sans-serif; } ");
		htmlBuilder.append("li { font-size: 1em; } ");
		htmlBuilder.append("</style></head>");
		// The heading embeds m_ObjMag_ID and m_Color, so this is rebuilt whenever reset changes
		// them.
		htmlBuilder.append(String.format("<H2>Step 1: Set up for %s/%s Calibration</H2>", m_ObjMag_ID, m_Color));
		htmlBuilder.append("<UL>");
		htmlBuilder.append("<LI>Load the Aperture Calibration target");
		htmlBuilder.append("<LI>Select the target well below");
		htmlBuilder.append("</UL>");
		htmlBuilder.append("</html>");
		m_FirstCardInstructions = htmlBuilder.toString();
	}

	/**
	 * Returns the UI to card one and starts FirstCardWorkingThread, whose galvo commands must
	 * finish before Next is enabled again.
	 */
	private void _firstCardSelected() {
		_updateFirstCardInstructions();
		// The list is rebuilt only when nothing is selected, so returning with Back keeps the
		// user's chosen well.
		if (m_WellComboBox.getSelectedItem() == null) {
			// populate target well combo box
			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
			SortableVector<WellIds> wellIdsList = new SortableVector<WellIds>();
			wellIdsList.setObjectType(new WellIds());
			// Well IDs come from the current protocol's device, not from
			// m_TargetPlateWellInfoList.
			for (WellInfo wellInfo : protocol.getDevice().getWellMap().values()) {
				WellIds wellIds = new WellIds(wellInfo.getWellID());
				wellIdsList.addElement(wellIds);
			}
			// Sorting by name before "Current Location" is appended keeps that entry last in the
			// list.
			wellIdsList.sort(WellIds.SORT_ATTR_NAME);
			WellIds currentLocation = new WellIds("Current Location");
			wellIdsList.addElement(currentLocation);
			m_WellComboBox.updateWellList(wellIdsList, null);
			// Selects the well named in the calibration map for the current excitation filter;
			// when none matches, the selection stays empty.
			WellInfo defaultWell = _getDefaultTargetWell();
			if (defaultWell != null) {
				m_WellComboBox.setSelectedWell(defaultWell.getWellID(), null);
			}
		}

		// Next is disabled here and enabled only by FirstCardWorkingThread once the galvo is
		// centered or the attempt has failed.
		m_CurrentCardIndex = CARD_INDEX_FIRST_CARD;
		m_BackButton.setEnabled(false);
		m_NextButton.setEnabled(false);
		m_HtmlPane.setText(m_FirstCardTitle);
		m_NextButton.setText("Next >");
		m_CardInstructions.setText(m_FirstCardInstructions);
		m_HelpInfoLabel.setText(m_FirstCardHelpInfoLabel);
		setProcessInfoMessage("");
		// False shows the plate and well pickers and hides the focus, exposure and power spinners.
		_setControlsVisible(false);

		// The galvo commands run on their own thread so the event thread is not blocked while the
		// instrument responds.
		Thread firstCardWorkingThread = new FirstCardWorkingThread();
		firstCardWorkingThread.start();
	}

	/**
	 * The well and plate pickers are visible exactly when aVisible is false; the spinners follow
	 * aVisible; the aperture label and spinner stay hidden either way.
	 */
	private void _setControlsVisible(boolean aVisible) {
		m_WellLabel.setVisible(!aVisible);
		m_WellComboBox.setVisible(!aVisible);
		m_PlateLabel.setVisible(!aVisible);
		m_PlateComboBox.setVisible(!aVisible);
		m_ExposureLabel.setVisible(aVisible);
		m_ExposureSpinner.setVisible(aVisible);
		m_LaserPowerLabel.setVisible(aVisible);
		m_LaserPowerSpinner.setVisible(aVisible);
		m_ApertureLabel.setVisible(false);
		m_ApertureSpinner.setVisible(false);
		m_ZLabel.setVisible(aVisible);
		m_ZSpinner.setVisible(aVisible);
		m_ZStepLabel.setVisible(aVisible);
		m_ZStepSpinner.setVisible(aVisible);
	}

	private void _secondCardSelected() {
		// do not proceed without a target well or a target plate
		if (_getTargetWell() == null && m_TargetPlateWellInfoList == null) {
			setProcessInfoErrorMessage("The aperture calibration plate is undefined.");
			return;
		}

		m_CurrentCardIndex = CARD_INDEX_SECOND_CARD;
		// Both buttons stay disabled until the SecondCardWorkingThread finishes and re-enables
		// them.
		m_BackButton.setEnabled(false);
		m_NextButton.setEnabled(false);
		m_HtmlPane.setText(m_SecondCardTitle);
		m_NextButton.setText("Calibrate");
		m_CardInstructions.setText(m_SecondCardInstructions);
		m_HelpInfoLabel.setText(m_SecondCardHelpInfoLabel);
		setProcessInfoMessage("");
		_setControlsVisible(true);

		// pop up a worker to do Auto Focus
		SecondCardWorkingThread secondCardWorkingThread = new SecondCardWorkingThread();
		// SwingWorker runs doInBackground off the event thread and done on it, so the busy state
		// set in its constructor is cleared on the event thread.
		secondCardWorkingThread.execute();
	}

	private void _setProtocolParameters ()
	{
		// Reconfigures the current protocol for calibration: selects the objective whose id is
		// m_LensId, leaving the objective unchanged if none matches, then replaces all wavelengths
		// with a single calibration wavelength.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		for (DeltaVisionObjectiveLensConfigInfo lensInfo : NonProtocolModel.getInstance().getLenses())
			if (lensInfo.getId() == m_LensId)
			{
				ChangeObjectiveAction.exec(protocol, lensInfo);
				break;
			}
		
		// The excitation name comes from the lens and wavelength index; the emission filter also
		// depends on the selected plate.
		String exFilterName =new GalvoKey(m_LensId, m_WvIndex).getExName();
		String emFilterName = GalvoKey.getEmFilter(m_WvIndex, _getTargetPlateName() );
		Map <String, HashMap <String,ApertureCalibrationMap>> 
			apertureCalibrationMapList = _getAppInfo().getApertureCalibrationMapList();
		
		// retrieve the aperture calibration map for ex filter
		ApertureCalibrationMap apertureCalibrationMap = null;
		// The map list is keyed by plate name, then by excitation filter name.
		if (apertureCalibrationMapList != null)
			apertureCalibrationMap = apertureCalibrationMapList.get(_getTargetPlateName()).get(exFilterName);
					
		// Without a map the protocol keeps its previous wavelengths and aperture, and the rest of
		// this method is skipped.
		if (apertureCalibrationMap == null) {
			Debug.warn(this, "No aperture calibration parameters found for " + exFilterName + ". Does the configuration file match the instrument?");
			return;
		}
		
		ArrayList<Wavelength> wavelengths = new ArrayList<Wavelength>();
		Wavelength wv = Wavelength.getDefaultWavelength(m_LensId, exFilterName, emFilterName);
		// The map is present here, since a missing entry returns above after a warning;
		// the rows decide open-aperture mode when they equal the configured open-aperture row
		// count.
		wv.setOpenAperture(apertureCalibrationMap.getNumApertureRows() == BoxerConfigEngine.getSharedInstance()
			.getBoxerApplicationConfigInfo().getOpenApertureNumRows());
		// The calibration channel uses edge confocal mode off, the map's aperture row count and
		// full laser power.
		wv.setEdgeConfocalMode(false);
		wv.setAperture_rows(apertureCalibrationMap.getNumApertureRows());
		wv.setLaser_power_pct(100);
		wavelengths.add(wv);
		// The new list holds one wavelength, so index 0 is the calibration channel made current
		// below.
		protocol.setWavelengths(wavelengths);
		NonProtocolModel.getInstance().setCurrentWavelength(protocol.getWavelengths().get(0));
				
		// The plate is applied as the device after the wavelength so later moves use the
		// calibration plate geometry.
		if (_getTargetPlate() != null) {
			new ChangeDeviceAction().execute(_getTargetPlate());
		}

		//Set aperture to value from configuration file
		double aperture = com.api.applications.boxer.ui.components.userdefined.ApertureSpinner.rowsToAperture(
			exFilterName, m_LensId, apertureCalibrationMap.getNumApertureRows());
		// The map's row count is converted to aperture units for this filter and lens, and written
		// to the first channel of the protocol editor's microscopy card.
		com.api.applications.boxer.ui.frames.BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().setAperture(0, aperture);
	}
		
	/**
	 * Buttons are disabled before the thread starts so a second Calibrate click cannot start
	 * another run; the thread re-enables them at its end.
	 */
	private void _finish() {
		m_BackButton.setEnabled(false);
		m_NextButton.setEnabled(false);

		Thread finishProcessWorkingThread = new FinishProcessWorkingThread();
		finishProcessWorkingThread.start();
	}

	/**
	 * Moves Z to the given micrometre position and takes a snapshot with the scanner's current
	 * settings, used as the fallback when autofocus fails.
	 */
	private void _moveZ(float moveToZPosition_um) {
		
		ICScanner scanner = ICScanner.getSharedInstance();
		
		// The snapshot reuses the filters and exposure currently on the scanner rather than the
		// protocol's values.
		ChannelSetupInfo channelSetupInfo = new ChannelSetupInfo(scanner.getCurrentEmissionFilter().getFilterName(), 
				scanner.getCurrentExcitationFilter().getFilterName(), 
				scanner.getCamera().getExposure_sec());

		CameraRoiSettings roiValue = scanner.getCamera().getRoiValue();
		int binning = scanner.getBinning();
		ICSController icsController = ICSController.getSharedInstance();
		icsController.moveToZTakeSnapshot(moveToZPosition_um, scanner.getSlide(),
				channelSetupInfo, roiValue, binning);
	}

	//////////////////////////////////////////////////////////////////////////////
	// public methods
	//////////////////////////////////////////////////////////////////////////////

	public JButton getCancelButton() {
		return m_CancelButton;
	}
	
	/**
	 * Looks up the selected well ID in the plate's well list; it returns null with no selection,
	 * no list, or an ID absent from the list, and the second card then measures at the current
	 * position.
	 */
	private WellInfo _getTargetWell() {
		WellInfo returnValue = null;
		String targetWellID = (String)m_WellComboBox.getSelectedItem();
		if (targetWellID != null) {
			if (m_TargetPlateWellInfoList != null) {
				for (int i=0; i<m_TargetPlateWellInfoList.size(); ++i) {
					WellInfo wellInfo = m_TargetPlateWellInfoList.elementAt(i);
					if (wellInfo.getWellID().equals(targetWellID)) {
						returnValue = wellInfo;
						break;
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Lazily loads and caches the application config; later calls return the same object.
	 */
	private BoxerApplicationConfigInfo _getAppInfo() {
		if (m_AppInfo == null) {
			m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		}
		return m_AppInfo;
	}

	/**
	 * Picks the well named by the calibration map for the current wavelength's excitation filter
	 * on the selected plate. With no well list it returns null quietly; otherwise a miss is
	 * reported in the status line and Back is enabled.
	 */
	private WellInfo _getDefaultTargetWell() {
		if (m_TargetPlateWellInfoList == null) {
			return null;
		}

		WellInfo returnValue = null;
		
		// Keyed by the current wavelength, which _setProtocolParameters sets to the calibration
		// wavelength.
		String filterChannel = NonProtocolModel.getInstance().getCurrentWavelength().getExFilterName();
		String targetWellID = null;
		
		Map<String, HashMap<String, ApertureCalibrationMap>> 
			apertureCalibrationMapList = _getAppInfo().getApertureCalibrationMapList();
			
		if (apertureCalibrationMapList != null) {
			
			ApertureCalibrationMap apertureCalibrationMap = 
				apertureCalibrationMapList.get(_getTargetPlateName()).get(filterChannel);
			
			// Linear search by well ID; the first matching well wins.
			if (apertureCalibrationMap != null) {
				targetWellID = apertureCalibrationMap.getBoxerWellId();
				for (int i=0; i<m_TargetPlateWellInfoList.size(); ++i) {
					WellInfo wellInfo = m_TargetPlateWellInfoList.elementAt(i);
					if (wellInfo.getWellID().equals(targetWellID)) {
						returnValue = wellInfo;
						break;
					}
				}
			}
		}
		
		if (returnValue == null) {
			setProcessInfoErrorMessage("Could not find target well. Using A01");
			m_BackButton.setEnabled(true);
			m_NextButton.setEnabled(false);
		}
	
		return returnValue;
	}

	/**
	 * Loads the selected plate's geometry into m_TargetPlateInfo and rebuilds the well list from
	 * it. Failures are shown in dialogs and the status line and leave Back enabled and Next
	 * disabled.
	 */
	private void _initTargetPlateInfo() {
		if (_getTargetPlateName() == null)
		{
			JOptionPane.showMessageDialog(this, "Undefined aperture calibration plate.", "Configuration Error", JOptionPane.ERROR_MESSAGE);
			setProcessInfoErrorMessage("Configuration error - undefined aperture calibration plate.");
			m_BackButton.setEnabled(true);
			m_NextButton.setEnabled(false);
			return;
		}
		// Geometry is reloaded only when nothing is cached; the plate listener clears
		// m_TargetPlateInfo so a new plate forces this path.
		if (m_TargetPlateInfo == null || m_TargetPlateWellInfoList == null) {
			Plate targetPlate = _getTargetPlate();
			// _getTargetPlate returns null for an unknown name or a slide; the slide case has
			// already shown its own dialog.
			if (targetPlate == null) {
				JOptionPane.showMessageDialog(this, "Undefined aperture calibration plate.", "Configuration Error", JOptionPane.ERROR_MESSAGE);
				setProcessInfoErrorMessage("Configuration error - undefined aperture calibration plate.");
				m_BackButton.setEnabled(true);
				m_NextButton.setEnabled(false);
				return;	
			}
			
			m_TargetConfigPlate = targetPlate;
			
			// get plate information from the plate device model values
			try {
				// Any exception while reading the configured values is logged below, and the well
				// list is still built from whatever PlateInfo exists.
				String plateName = m_TargetConfigPlate.getName();
				int plateRows = m_TargetConfigPlate.getRows();
				int plateColumns = m_TargetConfigPlate.getColumns();
				double plateHeight_mm = m_TargetConfigPlate.getPlateHeight_mm();
				double wellFirstCenterHorizontalOffset_mm = m_TargetConfigPlate.getTopLeftWellCenterOffsetHorizontal_MM();
				double wellFirstCenterVerticalOffset_mm = m_TargetConfigPlate.getTopLeftWellCenterOffsetVertical_MM();
				double wellWidth_mm = m_TargetConfigPlate.getWellParametersWidth_MM();
				double wellHeight_mm = m_TargetConfigPlate.getWellParametersHeight_MM();
				String wellShape= m_TargetConfigPlate.getWellParametersShape();
				double wellSpacingHorizontal_mm = m_TargetConfigPlate.getWellSpacingHorizontal_MM();
				double wellSpacingVertical_mm = m_TargetConfigPlate.getWellSpacingVertical_MM();

				// retrieve the nominal focus position value
				m_PlateNominalFocusPosition = (float) m_TargetConfigPlate.calculateNominalFocus_um();

				// set these values into the dummy PlateInfo structure,
				// multiplying mm by 1000 to get um
				m_TargetPlateInfo = new PlateInfo();
				// The plate's millimetre values are cast to float and multiplied by 1000 to give
				// micrometres; for example a 9 mm well spacing becomes 9000 um.
				m_TargetPlateInfo.setPlateName(plateName);
				m_TargetPlateInfo.setRows(plateRows);
				m_TargetPlateInfo.setColumns(plateColumns);
				m_TargetPlateInfo.setWellOriginX_um((float) wellFirstCenterHorizontalOffset_mm * 1000.0F);
				m_TargetPlateInfo.setWellOriginY_um((float) wellFirstCenterVerticalOffset_mm * 1000.0F);
				m_TargetPlateInfo.setWellSizeX_um((float) wellWidth_mm * 1000.0F);
				m_TargetPlateInfo.setWellSizeY_um((float) wellHeight_mm * 1000.0F);
				m_TargetPlateInfo.setWellSpacingX_um((float) wellSpacingHorizontal_mm * 1000.0F);
				m_TargetPlateInfo.setWellSpacingY_um((float) wellSpacingVertical_mm * 1000.0F);
				// The shape match ignores case; any shape other than the circular constant is
				// treated as square.
				if (wellShape.equalsIgnoreCase(PlateTypeConfigInfo.PLATE_SHAPE_CIRCULAR_STRING)) {
					m_TargetPlateInfo.setPlateShape(PlateInfo.PLATE_SHAPE_CIRCULAR);
				} else {
					m_TargetPlateInfo.setPlateShape(PlateInfo.PLATE_SHAPE_SQUARE);
				}
			} catch (Exception ex) {
				Debug.warn(this, "Failed to parse plate information from configured plate: " + ex.getMessage());
			}
		}
		
		// Rebuilt on every call, even when the cached plate info was kept, using the main frame's
		// Y axis inversion setting.
		m_TargetPlateWellInfoList = ICSCommonUtil.getInitialedWellInfoList(m_TargetPlateInfo,
			m_MainFrame.isYAxisInverted());
		
		// A null list here leaves _getTargetWell and _getDefaultTargetWell returning null and
		// makes card two refuse to run.
		if (m_TargetConfigPlate == null || m_TargetPlateWellInfoList == null) {
			setProcessInfoErrorMessage("Could not find target plate " + _getTargetPlateName());
			m_BackButton.setEnabled(true);
			m_NextButton.setEnabled(false);
			return;
		}
	}

	/**
	 * Enable/disable all buttons
	 * @param aEnabled
	 */
	private void _setButtonsEnabled(final boolean aEnabled) {
		// Enables or disables Back and Next together, queued to the event thread when called from
		// a worker.
		Runnable runner = new RunnableWithArgs(aEnabled) {
			public void run() {
				boolean enabled = (Boolean)getArgs()[0];
				m_BackButton.setEnabled(enabled);
				m_NextButton.setEnabled(enabled);
			}
		};
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(runner);
		} else {
			runner.run();
		}
	}

	/**
	 * The plate combo holds plain plate ID strings, which key both PlateConfig and the calibration
	 * map list.
	 */
	private String _getTargetPlateName()
	{
		return (String)m_PlateComboBox.getSelectedItem();
	}
	/**
	 * Returns the configured Plate for the selected name; a Slide entry shows an error dialog and
	 * yields null, as does an unknown name or no plate config.
	 */
	private Plate _getTargetPlate()
	{
		Object plateObject = null;
		if (PlateConfig.getPlates() != null)
		{
			plateObject = PlateConfig.getPlates().get(_getTargetPlateName());
			if (plateObject instanceof Plate)
				return (Plate) plateObject;
			if (plateObject instanceof Slide)
			{
				JOptionPane.showMessageDialog(this, "Slide types are not supported for aperture calibration.", "Configuration Error", JOptionPane.ERROR_MESSAGE);
			}
			return null;
		}
		return null;
	}
	//////////////////////////////////////////////////////////////////////////////
	// inner classes
	//////////////////////////////////////////////////////////////////////////////

	private class FirstCardWorkingThread extends Thread {

		public FirstCardWorkingThread() {
			super("Refresh Aperture Calibration FirstCardWorkingThread");
		}

		/**
		 * Puts the scanner in fixed line mode by turning the galvo off and centering it. On any
		 * failure it only logs, so Next is enabled either way.
		 */
		@Override
		public void run() {
			try {
				m_ScanManager.getICCommands().psUseGalvo(false);
				m_ScanManager.getICCommands().galvoCenter();
			} catch (Exception e) {
				Debug.warn(this, "Failed to set fixed line imaging mode or move galvo to center position: " + e.getMessage());
			} 
			// Next is enabled on the event thread once the galvo commands have returned or failed.
			SwingUtilities.invokeLater(new Runnable()  {	
				@Override
				public void run() {
					m_NextButton.setEnabled(true);
				}
			});
		}
	}

	private class SecondCardWorkingThread extends SwingWorker<Void, Void> {

		/**
		 * Runs on the caller's thread, so the scanner is marked busy and the wait cursor shown
		 * before the background work starts; done reverts both.
		 */
		public SecondCardWorkingThread() {
			m_MainFrame.setScannerBusy();
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Renames the pooled worker thread so it is identifiable in logs while this task runs.
			Thread.currentThread().setName("Refresh Aperture Calibration SecondCardWorkingThread");
			try {
				// Runs on the worker thread, so any dialogs it raises and its button changes are
				// made from off the event thread.
				_initTargetPlateInfo();
				// The stage position is read after loading the plate to give a baseline before any
				// XY move.
				m_ScanManager.getICCommands().loadPlate();
				//Move to the known current position as a baseline
				m_ScanManager.getICCommands().getCurrentStagePosition(m_ScanManager.getCurrentLens(), true);
				//Select the well if given, otherwise use current
				WellInfo wellInfo = _getTargetWell();
				// With no target well but a valid plate, it snapshots the current position and
				// skips the move and autofocus.
				if (wellInfo == null) {
					if (m_TargetPlateWellInfoList == null) {
						setProcessInfoErrorMessage("The aperture calibration plate is undefined.");
						return null;
					}
					setProcessInfoMessage("Measure the aperture at the current location (no target well).");
					
					
					// Reads the current position again before the snapshot; return null still
					// passes through the finally block.
					m_ScanManager.getICCommands().getCurrentStagePosition(m_ScanManager.getCurrentLens(), true);
					SnapshotChannelAction.exec(0);
					_setButtonsEnabled(true);
					return null;
				}
				
				//Measurement grid inside the well; columns and rows are swapped for wells wider than tall
				double fraction = 0.6;
				// The grid is 12 columns by 32 rows, swapped to 32 by 12 when the well is wider
				// than tall.
				int columns = 12;
				int rows = 32;
				if (wellInfo.getInternalWellWidth_um() > wellInfo.getInternalWellHeight_um())
				{
					columns = 32;
					rows = 12;
				}
				// Grid steps span 60 percent of the well; a 6000 um wide well with 12 columns
				// gives 0.6 * 6000 / 12 = 300 um per column.
				double X_incr = fraction * wellInfo.getInternalWellWidth_um()/columns;
				double Y_incr = fraction * wellInfo.getInternalWellHeight_um()/rows;
				//The grid point is picked from the current month and day
				Date date = new Date();
				// Month (1 to 12) and day (1 to 31) choose the grid point, so the spot measured
				// changes from day to day and stays inside the grid.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				double column = cal.get(Calendar.MONTH) + 1;
				double row = cal.get(Calendar.DAY_OF_MONTH);
				
				// For wide wells the day indexes the 32 columns and the month the 12 rows,
				// matching the swapped grid.
				if (wellInfo.getInternalWellWidth_um() > wellInfo.getInternalWellHeight_um())
				{
					column = cal.get(Calendar.DAY_OF_MONTH);
					row = (cal.get(Calendar.MONTH) + 1 );
					
				}
				
				// Offsets are measured from the grid center: in March (column 3) with 12 columns
				// and 300 um steps, x = center + 300 * (3 - 6) = center - 900 um.
				double move_to_point_x_um = wellInfo.getCenterPositionX_um() + 
						X_incr * (column - (double) columns / 2.0);

				double move_to_point_y_um = wellInfo.getCenterPositionY_um() + 
						Y_incr * (row - (double) rows / 2.0);

				double upperBound = 32.0;
				double lowerBound = 12.0;
				
				// Shows the chosen grid column and row with the well ID, each formatted without
				// decimals.
				setProcessInfoMessage(String.format("Moving to measurement location %.0f/%.0f within %s...",
					column, row, wellInfo.getWellID()));

				// Moves the stage, then refreshes the position and snapshots so the Panel View
				// shows the new location before focusing.
				m_ScanManager.getICCommands().moveXYTo(move_to_point_x_um,move_to_point_y_um, null);
			
				m_ScanManager.getICCommands().getCurrentStagePosition(m_ScanManager.getCurrentLens(), true);
				SnapshotChannelAction.exec(0);	
				
				setProcessInfoMessage("Laser Autofocusing...");
				Debug.info(this, "Run LAF for aperture calibration.");
				// Run Laser Autofocus
				ActionResult result = null;
				// Laser autofocus searches for the plate's first surface; on failure Z goes to the
				// plate's nominal focus and the worker stops.
				result = m_ScanManager.findFirstSurfaceWithLAF(m_TargetConfigPlate, true);

				if (result.isSuccessful() == false) {
					Debug.warn(this, "Cannot run laser autofocus for aperture calibration "+result.getFailedReason());
					// Use nominal focus for laser autofocus failures

					Debug.info(this, "Moving Z position to Plate Nominal Focus Position " + m_PlateNominalFocusPosition + "...");
					// _moveZ also takes a snapshot, so the user sees the nominal-focus image when
					// autofocus is skipped.
					_moveZ(m_PlateNominalFocusPosition);

					setProcessInfoMessage(String.format("Z positioned at nominal focus of %.0f um", m_PlateNominalFocusPosition));

					_setButtonsEnabled(true);
					return null;			
				}
				
				setProcessInfoMessage("Software Autofocusing...");
				// Half the objective's working distance, capped at 500 um: a 1600 um working
				// distance gives 500, a 600 um one gives 300.
				double iterationDistance = m_ScanManager.getCurrentLens().getWorkingDistance_um() / 2.0;
				if (iterationDistance > 500) {
					iterationDistance = 500;
				}
				// Software autofocus refines the laser autofocus result; on failure Z again falls
				// back to the nominal focus.
				result = m_ScanManager.performSoftwareAutoFocus(iterationDistance);	
				if (result.isSuccessful() == false) {
					Debug.warn(this, "Failed to run software autofocus: " + result.getFailedReason());
					Debug.info(this, "Moving Z position to Plate Nominal Focus Position " + m_PlateNominalFocusPosition + "...");
					_moveZ(m_PlateNominalFocusPosition);
					setProcessInfoMessage(String.format("Z positioned at nominal focus of %.0f um", m_PlateNominalFocusPosition));
					_setButtonsEnabled(true);
					return null;				
				}
				setProcessInfoMessage ("Autofocus complete.");
			} catch (Exception ex1) {
				// Any exception, including one from the moves, falls back to nominal focus; an
				// exception thrown here by _moveZ escapes the worker.
				Debug.warn(this, ex1.getMessage());
				_moveZ(m_PlateNominalFocusPosition);
				setProcessInfoMessage(String.format("Unable to use autofocus. Z positioned at nominal focus of %.0f um", m_PlateNominalFocusPosition));
			} finally {
				// Runs on every exit from the try, so the user can go Back or Calibrate whatever
				// the autofocus outcome.
				_setButtonsEnabled(true);
			}
			return null;
		}

		@Override
		protected void done() {
			// Runs on the event thread after doInBackground, restoring the scanner state and
			// normal cursor.
			m_MainFrame.setScannerAvailable();
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
		}
	}

	private class FinishProcessWorkingThread extends Thread {

		/**
		 * Runs the measurement and calibration on a plain thread. It analyses a fresh snapshot of
		 * the laser line, launches the calibration script, parses its coordinates and asks before
		 * exporting them.
		 */
		public FinishProcessWorkingThread() {
			super("Refresh Aperture Calibration FinishProcessWorkingThread");
		}

		@Override
		public void run() {
			// Success text, replaced when a step fails; shown only if the coordinates are
			// exported.
			String finalMessage = "<HTML>Aperture calibration completed for the<BR>" +  
				m_ObjMag_ID + " objective lens with the " + m_Color + " laser.";
			// 1 = success, 0 = failure
			int resultCode = 1;
			// Set only after the galvo coordinates have been sent; the success dialog and dialog
			// close depend on it.
			boolean galvos_exported = false;
			try {
				// A new snapshot is taken so the analysis uses the current focus, exposure and
				// power settings.
				SnapshotChannelAction.exec(0);
				ScannerImage scannerImage = ScanManager.getSharedInstance().getScannerImage();
				double Z_um = scannerImage.getStagePositionZ_cc();
				JySnapshotImage snapshotImage = new JySnapshotImage(null, ICScanner.getSharedInstance().getCamera(), scannerImage);
				// The raw array is indexed by column then row, as the inner loop's comment notes.
				int[][] input2D = snapshotImage.getRawDataInt();

				double sum_avg = 0;
				double avg_diff = 0;
				double previous_avg = 0;
				double step_sum = 0;
				double step = 0;
				// Starts at 1 so the ratio logged later divides by a non-zero value even if band 2
				// is never reached.
				double leftmost_avg = 1;

				//do bands, starting from left most side
				int nbands = 11;
				// The image is split into 11 vertical bands by integer division; 2048 columns
				// gives bands 186 wide.
				int bandwidth = snapshotImage.getColumns()/nbands;
				// Only a 32-row window around the middle row is analysed: 2048 rows gives rows
				// 1008 to 1039, clipped to the image bounds.
				int minRow = snapshotImage.getRows()/2-16;
				int maxRow = snapshotImage.getRows()/2+16;
				if (minRow < 0) minRow = 0;
				if (maxRow > snapshotImage.getRows()-1) maxRow = snapshotImage.getRows()-1;
				// The band centroids default to the window center until band 0 and band 10
				// overwrite them.
				double com_0 = (maxRow+minRow)/2;
				double com_N = com_0;
				double rowProfile[] = new double[maxRow-minRow+1];
				double avg, maxValue, com;
				int maxRowIx;
				Debug.info("Laser line info (band, peak_j, com_j, avg_inten, inten_slope):");
				// For each band this finds the brightest row of the profile, the
				// intensity-weighted centroid row (com), the average intensity and its change per
				// column from the previous band.
				for(int band = 0; band < nbands; band++) {
					int beginning = band * bandwidth;
					int end = beginning + bandwidth;
					if (end > snapshotImage.getColumns()-1) end = snapshotImage.getColumns()-1;
					double sum = 0;
					com = 0;
					int count = 0;
					// Row and column ranges exclude maxRow and end, so each band covers bandwidth
					// columns by 32 rows.
					for(int j = minRow; j < maxRow; j++) {
						rowProfile[j-minRow] = 0;
						for(int i = beginning; i < end; i++) {
							// Each pixel is reduced by 100 and clamped at zero before it adds to
							// the row profile, the sum and the centroid.
							double W = input2D[i][j]-100;
							if (W < 0) W = 0;
							//input is (i,j) order
							rowProfile[j-minRow] += W;
							sum += W;
							com += W * j;
							count++;
						}
					}
					// The profile search starts from zero, so a band with no signal reports the
					// window's first row as its peak.
					maxRowIx = 0;
					maxValue = 0;
					for (int j = 0; j < maxRow-minRow; j++)
						if (maxValue < rowProfile[j]) {
							maxValue = rowProfile[j];
							maxRowIx = j;
						}
					// Clamping sum and count to at least 1 avoids division by zero for a dark
					// band; com then becomes its weighted row sum divided by 1.
					if (sum < 1) sum = 1;
					if (count < 1) count = 1;
					avg = sum/count;
					com = com/sum;
					// Only the first and last band centroids are kept; their difference drives the
					// tilt estimate.
					if (band == 0) com_0 = com;
					else if (band == nbands-1) com_N = com;
					// Step is the change in average intensity per column between neighbouring
					// bands, so band 0 has no step.
					if (band > 0) {
						step = (avg-previous_avg)/bandwidth;
						// Only bands 2 to 8 are summed, seven values, which is why the sum is
						// later divided by nbands - 4.
						if (band > 1 && band < nbands-2) step_sum += step;
						// Band 2's average is the left reference for the left-right intensity
						// ratio logged after calibration.
						if (band == 2) leftmost_avg = avg;
						}
					previous_avg = avg;
					sum_avg += avg;
					Debug.info(String.format("%2d  %4d  %5.1f  %6.1f  %5.2f",band,maxRowIx+minRow,com,avg,step));
					}
				//Line tilt estimate in degrees
				double tilt_est = Math.atan2(com_N-com_0, snapshotImage.getColumns()-bandwidth) * 180 / 3.141592654;
				//Average slope over the inner bands
				if (nbands > 4) step_sum = step_sum / (nbands-4);
				// Tilt is atan2 of the centroid shift over the span between first and last band: a
				// 4 pixel shift over 2048 - 186 = 1862 columns is about 0.123 degrees.
				Debug.info(String.format("Estimated line tilt %s: %.3f degrees (%.2f pixels), %.2f counts/col",
						m_ObjMag_ID,tilt_est,Math.abs(com_N-com_0),step_sum));
				//Average for a bright line estimate
				double avg_line_est = sum_avg / nbands;

				//Locate the calibration script in the support tools folder
				File test = new File(Platform.getApplicationDir() + File.separator);
				test = new File(test, "support_tools");
				// The script is expected in support_tools under the application directory; if
				// absent, the run fails without launching anything.
				File pathToScript = new File(test, "ags.py");	

				if (pathToScript.exists()) {
					// Launched through cmd.exe with /c, with support_tools as the working
					// directory.
					String[] cmd = {	"cmd.exe",
							"/c",
							pathToScript.getAbsolutePath()};
					setProcessInfoMessage("Calibrating...");
					Process aSyncProcess = Runtime.getRuntime().exec(cmd, null, test);
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(aSyncProcess.getInputStream()));
					String line = null;
					StringBuffer sb = new StringBuffer();

					// Standard output is read to its end before waiting, so the script cannot
					// stall on a full output pipe and all of it is kept for parsing.
					while ((line = stdInput.readLine()) != null) {
						sb.append(line + "\n");	   	
					}
					aSyncProcess.waitFor();

					// Exit code 0 is success; codes 1 to 3 get specific text, and any other code
					// is reported with an empty description plus the code.
					if (aSyncProcess.exitValue() == 0) { //on success
						setProcessInfoMessage("Aperture Calibration completed");
					} else {
						String errorMsg = "";
						if (aSyncProcess.exitValue() == 1) {
							errorMsg = "Unable to find the laser line (step 1).";
						} else if (aSyncProcess.exitValue() == 2) {
							errorMsg = "Unable to find the laser line (step 2).";
						} else if (aSyncProcess.exitValue() == 3) {
							errorMsg = "Abnormal aperture synchronization result.";
						}
						setProcessInfoErrorMessage("The calibration was unsuccessful. " +
								errorMsg + " Error code: " +  aSyncProcess.exitValue());	
						finalMessage = "Aperture calibration failed";
						// A failed exit still lets coordinates in the output be parsed and offered
						// below, but the error dialog is shown and the success path is skipped.
						resultCode = 0;
					}
					stdInput.close();

					//Use the output of ags
					Debug.info(this, "Output of ags.py: " + sb.toString());
					// The script's whole output is searched for the AGS_COORDS marker; without it,
					// no coordinates are offered.
					String objective = sb.toString();
					String coords = "AGS_COORDS";
					int index = objective.indexOf(coords);
					if (index >= 0) {
						String coordStr = objective.substring(index);
						//AGS_COORDS,galvo1,row1,galvo2,row2
						String [] coordArray=  coordStr.split(",");
						// Fields 1 to 4 after the marker are galvo1, row1, galvo2, row2; fewer
						// than five fields skip the results dialog. A field that fails to parse
						// throws into the outer catch.
						if (coordArray.length >= 5) {
							GalvoKey keyEx = new GalvoKey(m_LensId, m_WvIndex);
							//Collect coordinates to send to instrument control server
							final String header = keyEx.toString();
							// Galvo values are parsed as floats and rounded to whole galvo steps;
							// rows keep their fractions.
							int galvoAGS1 = Math.round(Float.valueOf(coordArray[1]));
							double row1 = Double.valueOf(coordArray[2]);
							int galvoAGS2 = Math.round(Float.valueOf(coordArray[3]));
							double row2 = Double.valueOf(coordArray[4]);
							String message = "<HTML><B>Aperture Calibration Results</B><BR>";
							message += "<TABLE border=\"0\">";
							message += String.format("<TR><TD>Coordinate1:</TD><TD>Galvo1 %+5d</TD><TD>Row1 %6.1f</TD></TR><BR>",galvoAGS1,row1);
							message += String.format("<TR><TD>Coordinate2:</TD><TD>Galvo2 %+5d</TD><TD>Row2 %6.1f</TD></TR><BR>",galvoAGS2,row2);
							message += "</TABLE>";
							message += "<BR>Save the results?";
							//Equal rows give no galvos/row estimate
							if (row1 != row2) {
								ScanManager.getSharedInstance().getICCommands().getPlateHeaterInfo(false, true);
								// Galvos per row is the galvo change over the row change, e.g.
								// galvo 100 at row 10 and 400 at row 20 give 30.
								double gpr_est = Math.abs(galvoAGS2 - galvoAGS1) / Math.abs(row2 - row1);
								// Logs the slope with galvo values extrapolated to rows 0 and
								// 2000, plate heater temperature, Z, tilt and the left-right
								// intensity ratio 1 + average step * columns / band 2 average.
								Debug.info(String.format("Aperture cal: lens=%s galvos/row=%.4f (31.7 typ) row0=%.0f row2000=%.0f T=%.2f Z=%.1f tilt=%.3f lr_ratio=%.2f avg_inten=%.1f",m_ObjMag_ID,gpr_est,galvoAGS1-gpr_est*row1,galvoAGS1+gpr_est*2000-gpr_est*row1,Float.valueOf(ICScanner.getSharedInstance().getPlateHeater().getBottomCurrentTemperature()),Z_um,tilt_est,1.0+step_sum*snapshotImage.getColumns()/leftmost_avg,avg_line_est));
							}

							//Dialog for Export?
							int result = JOptionPane.showConfirmDialog(getParent(), message, "Aperture Calibration Results", JOptionPane.YES_NO_OPTION);
							// 0 is Yes and 1 is No; closing the dialog returns neither, so nothing
							// is exported and the card stays as it is.
							if (result == 0) {
								//Export was granted, so send these coordinates to instrument control
								ScanManager.getSharedInstance().getICCommands().galvoSetAgsCoords(header, galvoAGS1, row1, galvoAGS2, row2);
								// Coordinates are sent under the GalvoKey header for this lens and
								// wavelength, and the success path below runs only after this.
								galvos_exported = true;
							} else if (result == 1) {
								//Revert to re-run calibration
								SwingUtilities.invokeLater( new Runnable() {
									@Override
									public void run() {
										_firstCardSelected();
									}
								});
							}
						}	
					}
				} else {
					String msg = "Could not find file " + pathToScript.getAbsolutePath();
					Debug.warn(this, msg);
					setProcessInfoErrorMessage(msg);
					finalMessage = "Aperture Calibration failed";
					resultCode = 0;
				}
			} catch (Exception ex) {
				String msg = "Failed to run ags.py";
				Debug.warn(this, msg + ": " + ex.getMessage());
				setProcessInfoErrorMessage(msg);
				finalMessage = "Aperture Calibration failed";
				resultCode = 0;
			}

			// Buttons come back after every outcome so the user can retry, go Back or cancel.
			_setButtonsEnabled(true);
			// Success closes the hosting dialog and asks the main frame to import the new
			// calibrations; a failed run shows an error dialog instead.
			if (resultCode != 0 && galvos_exported) {
				JOptionPane.showMessageDialog(RefreshApertureCalibrationInternalFramePanel.this, finalMessage);
				//Close the dialog and request the import of the new calibration
				SwingUtilities.invokeLater( new Runnable() {
					@Override
					public void run() {
						// Only a JDialog ancestor is hidden; in another container the panel stays
						// visible while the update request is still sent.
						Container container = getTopLevelAncestor();
						if (container instanceof JDialog) {
							((JDialog)container).setVisible(false);
						}
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.APERTURE_CALIBRATIONS_UPDATE, null, null);
					}
				});
			}
			else if (resultCode == 0) {
				JOptionPane.showMessageDialog(RefreshApertureCalibrationInternalFramePanel.this, finalMessage, "Aperture Calibration failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// event listener methods
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void channelModified(ChannelModifiedEvent event) {
		// Each channel or protocol change re-snapshots so the Panel View matches the new settings
		// while card two is open.
		_snapshot();
	}

	@Override
	public void channelsChange(ChannelsEvent event) {
		_snapshot();
	}

	@Override
	public void currentChannelChange(CurrentChannelEvent event) {
		_snapshot();
	}

	@Override
	public void protocolChange(CurrentProtocolEvent event) {
		_snapshot();
	}

	private void _snapshot() {
		// The exposure spinner shows only on card two while the panel is on screen, so events on
		// card one or while closed do not trigger a snapshot.
		if (m_ExposureSpinner.isShowing()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					SnapshotChannelAction.exec(0);
				}
			});
		}
	}
}
