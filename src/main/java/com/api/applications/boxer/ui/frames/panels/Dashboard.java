/*
 * Builds and drives the acquisition settings panel: a left grid for protocol name, plate type,
 * objective, binning and autofocus, and a right column for the channel list and per-channel
 * settings, joined by a split pane. Control changes go to the shared protocol and channel model
 * held by ProtocolConfig and NonProtocolModel, and model changes come back through EventNotifier
 * listeners. setState is the hub that enables or hides controls from three inputs: the
 * scanner-busy flag, the window's AccessState and the stored role. The inner button and check-box
 * classes each listen for the same model events and keep their own display in step with the
 * current channel.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.NameEvent;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.listeners.NameListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.RemoveChannelAction;
import com.api.applications.boxer.ui.actions.SnapshotChannelAction;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.AutoOffsetButton;
import com.api.applications.boxer.ui.components.userdefined.AutofocusButton;
import com.api.applications.boxer.ui.components.userdefined.BinningComboBox;
import com.api.applications.boxer.ui.components.userdefined.ColorCameraButton;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.ExApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ExposureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ImageTypeComboBox;
import com.api.applications.boxer.ui.components.userdefined.LaserPowerSpinner;
import com.api.applications.boxer.ui.components.userdefined.ObjectiveComboBox;
import com.api.applications.boxer.ui.components.userdefined.OffsetSpinner;
import com.api.applications.boxer.ui.components.userdefined.PlatesAndSlidesComboBox;
import com.api.applications.boxer.ui.components.userdefined.PolychroicComboBox;
import com.api.applications.boxer.ui.components.userdefined.UserDefinedWavelengthPopupMenu;
import com.api.applications.boxer.ui.components.userdefined.VerifyButton;
import com.api.applications.boxer.ui.dialogs.ChannelEditDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.ui.panels.AdvancedButtonPanel;
import com.api.applications.boxer.ui.panels.ChannelList;
import com.api.applications.boxer.ui.panels.GeneralAutofocusPanel;
import com.api.applications.boxer.ui.panels.HardwareAutofocusPanel;
import com.api.applications.boxer.ui.panels.ImgParamsEditorPanel;
import com.api.applications.boxer.ui.panels.SoftwareAutofocusPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.SacSlider;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Experiment Acquisition Dashboard used to specify an experiment to acquire
 */
public class Dashboard extends JPanel implements BoxerImageProcessEventListener, ChannelsListener,
		ChannelModifiedListener, NameListener, CurrentChannelListener, CurrentProtocolListener,
		LockStateModifiedListener {

    private PlatesAndSlidesComboBox m_PlatesAndSlides;
	/**
	 * Stays null unless the instrument reports a polychroic changer, so every use in setState is
	 * null-checked; the polychroic label follows the same rule.
	 */
	private PolychroicComboBox m_PolychroicChooser=null;

	private ObjectiveComboBox m_ObjectiveChooser;
	private BinningComboBox m_BinningChooser;
	/**
	 * Starts as "Default" so that the setRolePermissions call at the end of setState has a role to
	 * apply before any caller sets one.
	 */
	private String m_Role="Default";
	private ExposureSpinner m_ExposureSpinner;

	private JLabel m_PlatesAndSlidesLabel;
	private JLabel m_PolychroicLabel;
	private JLabel m_ObjectiveLabel;
	private JLabel m_BinningLabel;
	private JLabel m_ExposureLabel;
	private AdvancedButtonPanel m_AdvancedButtonPanel;

	private HardwareAutofocusPanel m_HardwareAutofocusPanel=null;

	private GeneralAutofocusPanel m_GeneralAutofocusPanel=null;

	private JLabel m_ProtocolNameLabel;
	private JTextField m_ProtocolNameField;
	/**
	 * Cleared by _updateProtocolName while it writes the typed name into the protocol, so
	 * nameChange and protocolChange ignore any event raised during that write and cannot overwrite
	 * the text field mid-edit.
	 */
	private boolean m_IsListening = true;

	private UserDefinedWavelengthPopupMenu m_PopupMenu;
	private DropDownButton m_InsertButton;
	private JButton m_RemoveButton;
	private JButton m_EditButton;
	private JButton m_CameraButton;
	private ColorCameraButton m_ColorCameraButton;
	private JLabel m_OffsetLabel;
	private OffsetSpinner m_OffsetSpinner;
	private ChannelList m_ChannelList;
	private DropDownButton m_SacButton;
	private SacSlider m_SacSlider;
	/**
	 * False between setScannerBusy and setScannerAvailable; setState ANDs it into the enabled
	 * state of nearly every control.
	 */
	boolean m_ScannerAvailable = true;
	private JLabel m_PreviewMessage;
	private JPanel m_WestPanel;
	private JPanel m_PreviewMessagePanel;
	private BoxerAppWindow m_MainFrame;
	/**
	 * Preview banners shown in m_PreviewMessagePanel; setRolePermissions picks one from the role
	 * and whether the lock came from an administrator or a password.
	 */
	private final String s_AnalystMsg = "<HTML><CENTER><B color=\"blue\">Analyst Preview Mode</B><BR>Changes cannot be saved.<BR>Use an existing protocol to run a scan.";
	private final String s_DevMsg =     "<HTML><CENTER><B color=\"blue\">Protocol is Password Protected</B><BR>Using Preview Mode.<BR>Protocol cannot be modified.<BR>Use Access Protocol to enter password.";
	private final String s_DevLockedMsg =     "<HTML><CENTER><B color=\"blue\">Protocol Locked by Administrator</B><BR>Using Preview Mode.<BR>Protocol cannot be modified.<BR>Only an Administrator may access the protocol.";
	private final String s_AdmMsg =     "<HTML><CENTER><B color=\"blue\">Protocol Locked by Administrator</B><BR>Using Preview Mode.<BR>Changes cannot be saved.<BR>Use Access Protocol to unlock protocol.";
	private SoftwareAutofocusPanel m_SoftwareAutofocusPanel;
	private JPanel m_ExposurePanel;
	private AutofocusButton m_AFButton;
	private JSplitPane m_DashboardSplitPane;
	/**
	 * Created only when the instrument has laser autofocus, otherwise left null; setState and the
	 * Analyst branch check for null before touching it.
	 */
	private ActionButton m_VerifyButton = null;
	private JLabel m_ImageModeLabel;
	private ImageTypeComboBox m_ImageModeComboBox;
	/**
	 * The open-aperture box, laser power and aperture controls are only built on confocal
	 * instruments, so every use of them is guarded by isConfocal().
	 */
	private JCheckBox m_OpenAperture;
	private JPanel m_FocusPanel;
	private ExApertureSpinner m_ApertureSpinner;
	private LaserPowerSpinner m_LaserPowerLevel;
	private ImgParamsButton m_ImgParamsButton;
	private JLabel m_LaserPowerLabel;
	private JLabel m_ApertureLabel;
	/**
	 * Null unless the instrument is confocal and edge confocal is licensed; setState and the
	 * Analyst branch test for null.
	 */
	private EdgeConfocalModeCheckBox m_EdgeConfocalMode;
	/**
	 * Built only with laser autofocus; it is placed in the focus panel and not referenced again in
	 * this class.
	 */
	private AutoOffsetButton m_AutoOffsetButton;

	/**
     * @param mainFrame Application Window reference
     */
    public Dashboard(BoxerAppWindow mainFrame) {
    	super();
    	// Stored before _init runs because the VerifyButton built there receives m_MainFrame and
    	// would otherwise get null.
    	m_MainFrame = mainFrame;
        _init(mainFrame);
    }
    /**
     * initialize the panel components and layout
     */
    private void _init(BoxerAppWindow mainFrame) {

    	// Builds every control first and registers the event listeners last, so no listener
    	// callback can reach a field that has not been created yet.
    	setLayout(new BorderLayout());


        // EXPERIMENT SPECIFICATION PANEL
        m_WestPanel = new JPanel();
        m_WestPanel.setLayout(new GridBagLayout());

        // The west grid is filled row by row: name in row 0, plate in row 1, objective and SAC in
        // row 2, binning (and polychroic) in row 3, and the focus panel from row 4; gridy is
        // advanced between rows while other constraints are reset per cell.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1;
        gbc.insets = new Insets(2,0,0,5);

        // The same tooltip is put on both the label and the field so hovering either explains the
        // name.
        String tooltip = "The name used while recording the scan results. Defaults to the name of the acquisition protocol.";
        m_ProtocolNameLabel = new JLabel("Name:");
        m_ProtocolNameLabel.getFont();
        m_ProtocolNameLabel.setToolTipText(tooltip);
        m_WestPanel.add(m_ProtocolNameLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = 5;
        gbc.weightx=20;
        gbc.insets = new Insets(2,0,0,5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        m_ProtocolNameField = new JTextField();
        m_ProtocolNameField.setToolTipText(tooltip);
        m_WestPanel.add(m_ProtocolNameField, gbc);
        gbc.gridx = 3;
        gbc.weightx = 1;
        gbc.gridwidth = 1;
        m_WestPanel.add(Box.createGlue(), gbc);

        // set the name of the protocol
        m_ProtocolNameField.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				_updateProtocolName();

			}
        });
        // Enter (action event) and focus loss both commit the typed name, so leaving the field by
        // mouse or keyboard applies it without a separate button.
        m_ProtocolNameField.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				_updateProtocolName();

			}
        });

        gbc.gridy += 1;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.insets = new Insets(2,0,0,5);
        gbc.fill = GridBagConstraints.NONE;
        m_PlatesAndSlidesLabel = new JLabel("Plate/Slide:");
        m_PlatesAndSlidesLabel.setToolTipText("Select a plate or slide type that closely matches what you are using. Use the Plate/Slide Manager to create new types.");
        m_WestPanel.add(m_PlatesAndSlidesLabel, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        m_PlatesAndSlides = new PlatesAndSlidesComboBox();
        m_PlatesAndSlides.setPreferredSize( new Dimension(250, 28) );
        m_WestPanel.add(m_PlatesAndSlides, gbc);
        // The Verify button only exists with laser autofocus; it takes column 4, next to the plate
        // combo that spans columns 1 to 3.
        if (BaseApplication.getInstance().hasLaserAF()) {
	        gbc.gridx = 4;
	        gbc.gridwidth = 1;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        m_VerifyButton = new VerifyButton(m_MainFrame, "Verify");
	        m_VerifyButton.setToolTipText("Check that the laser autofocus parameters match the selected plate type.");
	        m_WestPanel.add(m_VerifyButton, gbc);
        }
        else
    	{
        	m_VerifyButton = null;
    	}

		gbc.gridy += 1;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
		m_ObjectiveLabel = new JLabel("Objective:");
		m_ObjectiveLabel.setToolTipText("Select an appropriate objective lens (i.e. magnification) for the acquisition protocol.");
        m_WestPanel.add(m_ObjectiveLabel, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 20;
        m_ObjectiveChooser = new ObjectiveComboBox(BoxerAppWindow.getProtocolEditorWizardUI());
        m_ObjectiveChooser.setMinimumSize(new Dimension(100, m_ObjectiveChooser.getPreferredSize().height));
		m_WestPanel.add(m_ObjectiveChooser, gbc);
		// The SAC slider lives inside the SAC button's drop-down menu; the slider also receives
		// the button, and setState later enables the button only when the slider reports the
		// correction collar as enabled.
		m_SacButton = new SacButton();
		m_SacSlider = new SacSlider(m_SacButton, 150);
		m_SacButton.getMenu().add(m_SacSlider);
		gbc.gridx = 4;
        gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx=0.1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
		m_WestPanel.add(m_SacButton, gbc);

		gbc.gridy += 1;
        // With a polychroic changer the binning row also holds the polychroic label and chooser;
        // without one the row carries only binning, and the polychroic fields stay null.
        if (BaseApplication.getInstance().hasPolychroicChanger()) {
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.EAST;
	        gbc.fill = GridBagConstraints.NONE;
	        gbc.weightx = 1;
	        gbc.gridwidth = 1;
			m_BinningLabel = new JLabel("Binning:");
	        m_BinningLabel.setToolTipText("<html>Camera pixel binning. The number of pixels to combine into a single, larger pixel.<br>In the case of a sCMOS camera, the binned pixels are averaged.");
			m_WestPanel.add(m_BinningLabel, gbc);
			gbc.gridx = 1;
	        gbc.gridwidth = 1;
	        gbc.fill = GridBagConstraints.HORIZONTAL;

			m_BinningChooser = new BinningComboBox();
			m_WestPanel.add(m_BinningChooser, gbc);

			gbc.gridx = 2;
	        gbc.gridwidth = 1;
	        gbc.fill = GridBagConstraints.NONE;
			m_PolychroicLabel = new JLabel("Polychroic:");
	        m_PolychroicLabel.setToolTipText("The current position of the polychroic changer.");
			m_WestPanel.add(m_PolychroicLabel, gbc);

			gbc.gridx = 3;
	        gbc.gridwidth = 3;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
			m_PolychroicChooser = new PolychroicComboBox();
			m_WestPanel.add(m_PolychroicChooser, gbc);

        }
        else
        {
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.EAST;
	        gbc.weightx = 1;
	        gbc.gridwidth = 1;
	        gbc.fill = GridBagConstraints.NONE;
			m_BinningLabel = new JLabel("Binning:");
	        m_BinningLabel.setToolTipText("<html>Camera pixel binning. The number of pixels to combine into a single, larger pixel.<br>In the case of a sCMOS camera, the binned pixels are averaged.");
			m_WestPanel.add(m_BinningLabel, gbc);
			gbc.gridx = 1;
	        gbc.gridwidth = 1;
	        gbc.fill = GridBagConstraints.HORIZONTAL;

			m_BinningChooser = new BinningComboBox();
			m_WestPanel.add(m_BinningChooser, gbc);
        }
        // Row 4 is where the focus panel starts; the preview banner added by setRolePermissions
        // uses the same row once the focus panel is hidden.
        gbc.gridy += 1;

		m_FocusPanel = new JPanel();
        m_FocusPanel.setToolTipText("Autofocus settings.");
		m_FocusPanel.setLayout(new GridBagLayout());

		m_HardwareAutofocusPanel = new HardwareAutofocusPanel("");

		GridBagConstraints AFConstraints = new GridBagConstraints();

		AFConstraints.fill = GridBagConstraints.BOTH;
		AFConstraints.insets = new Insets(-5,0,0,0);
		AFConstraints.gridx = 0;
		AFConstraints.gridy = 0;
		AFConstraints.weightx = 1;
		AFConstraints.gridwidth = 1;
		AFConstraints.gridheight = 1;
		// The hardware panel is always constructed, because setState, lockUI and
		// setRolePermissions call it unconditionally, but it is only added to the layout on
		// laser-autofocus instruments; the general panel sits in column 1 either way.
		if (BaseApplication.getInstance().hasLaserAF()) {
			m_FocusPanel.add(m_HardwareAutofocusPanel, AFConstraints);
        }

		m_GeneralAutofocusPanel = new GeneralAutofocusPanel("");

		AFConstraints.gridx = 1;
		AFConstraints.gridy = 0;
		AFConstraints.weightx = 1;
		AFConstraints.gridwidth = 1;

		m_FocusPanel.add(m_GeneralAutofocusPanel, AFConstraints);

		if (BaseApplication.getInstance().hasLaserAF()) {
			m_AutoOffsetButton = new AutoOffsetButton();
			AFConstraints.fill = GridBagConstraints.NONE;
			AFConstraints.gridx = 2;
			AFConstraints.gridy = 0;
			AFConstraints.weightx = 1;
			AFConstraints.gridwidth = 1;

			m_FocusPanel.add(m_AutoOffsetButton, AFConstraints);
		}

		// The software autofocus panel takes the second row of the focus panel across all three
		// columns, with the negative top inset of the first row removed.
		m_SoftwareAutofocusPanel = new SoftwareAutofocusPanel("");

		AFConstraints.fill = GridBagConstraints.BOTH;
		AFConstraints.gridx = 0;
		AFConstraints.gridy = 1;
		AFConstraints.weightx = 1;
		AFConstraints.gridwidth = 3;
		AFConstraints.insets = new Insets(0,0,0,0);

		m_FocusPanel.add(m_SoftwareAutofocusPanel, AFConstraints);

		// The focus panel spans six columns and two rows (4 and 5), which are the same cells the
		// preview banner and advanced buttons occupy when access is restricted.
		gbc.gridx = 0;
		gbc.gridwidth = 6;
		gbc.gridheight = 2;
		gbc.insets = new Insets(10,0,0,0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
		m_WestPanel.add(m_FocusPanel, gbc);
		m_HardwareAutofocusPanel.setToolTipText("Laser based autofocus settings.");
	    m_AdvancedButtonPanel = new AdvancedButtonPanel(mainFrame);

	    // Preview message label placed inside preview message panel
	    m_PreviewMessagePanel = new JPanel();
	    // The single-space title gives the banner a titled frame without visible text; it starts
	    // with the Analyst text and is only added to the grid by setRolePermissions.
	    m_PreviewMessagePanel.setBorder(new TitledBorder(" "));
	    m_PreviewMessagePanel.setLayout(new BorderLayout());
	    m_PreviewMessage = new JLabel(s_AnalystMsg);
	    m_PreviewMessage.setHorizontalAlignment(SwingConstants.CENTER);
	    m_PreviewMessagePanel.add(m_PreviewMessage, BorderLayout.CENTER);

        // CHANNEL SPECIFICATION PANEL
		Dimension smallButtonDim = new Dimension(32, 28);
		// Right-hand column: a top row of channel buttons, then the channel list, then the
		// per-channel settings panel, all stacked in one GridBagLayout.
		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new GridBagLayout());
		GridBagConstraints topRowGBC = new GridBagConstraints();
		topRowGBC.fill = GridBagConstraints.NONE;
		topRowGBC.gridx = 0;
		topRowGBC.gridy = 0;
		topRowGBC.weightx = 1;

        // The 20-pixel icon is rescaled to 14 so it fits beside the drop-down triangle inside the
        // 42-pixel-wide insert button.
        ImageIcon imIcon = SimpleImageIcon.loadImageIcon("/images/channel_add20.png");
        Image im = imIcon.getImage().getScaledInstance(14, 14, Image.SCALE_SMOOTH);
        imIcon.setImage(im);
		m_InsertButton = new DropDownButton(imIcon);
		// Starts with no wavelength; PopupListener resets it to null and refills it with the
		// defined channels each time the button is pressed.
		m_PopupMenu = new UserDefinedWavelengthPopupMenu(null);
		m_InsertButton.addMouseListener(new PopupListener());
		m_InsertButton.setMenu(m_PopupMenu);
		m_InsertButton.setToolTipText("Add new channel");
        m_InsertButton.setPreferredSize(new Dimension(42,smallButtonDim.height));
        m_InsertButton.setMaximumSize(new Dimension(42,smallButtonDim.height));
        m_InsertButton.setMinimumSize(new Dimension(42,smallButtonDim.height));
		// Negative side margins pull the icon and triangle toward the edges so both fit in the
		// narrow fixed width.
		m_InsertButton.setMargin(new Insets(0, -6, 0, -6));
		tempPanel.add(m_InsertButton, topRowGBC);

        ImageIcon removeIcon = SimpleImageIcon.loadImageIcon("/images/delete20.png");
		m_RemoveButton = new JButton(removeIcon);
		m_RemoveButton.setToolTipText("Remove current channel");
        m_RemoveButton.setPreferredSize(smallButtonDim);
        m_RemoveButton.setMinimumSize(smallButtonDim);
        m_RemoveButton.setMaximumSize(smallButtonDim);
		m_RemoveButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Works on the model's current channel rather than on the list selection; with no
				// current channel the click does nothing.
				Wavelength selectedWave = NonProtocolModel.getInstance().getCurrentWavelength();
				if (selectedWave != null) {
					RemoveChannelAction.exec(selectedWave);
				}
			}

        });
		topRowGBC.gridx++;
		tempPanel.add(m_RemoveButton, topRowGBC);

        ImageIcon editIcon = SimpleImageIcon.loadImageIcon("/images/edit20.png");
        Image editImage = editIcon.getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH);
        editIcon.setImage(editImage);
		m_EditButton = new JButton(editIcon);
		m_EditButton.setToolTipText("Edit current channel");
        m_EditButton.setPreferredSize(smallButtonDim);
        m_EditButton.setMinimumSize(smallButtonDim);
        m_EditButton.setMaximumSize(smallButtonDim);
		m_EditButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Opens the dialog for the current channel only; a null channel name becomes an
				// empty string so the title reads "Edit Channel " rather than including "null".
				Wavelength selectedWave = NonProtocolModel.getInstance().getCurrentWavelength();
				if (selectedWave != null) {
					ChannelEditDialog channelEditDialog = new ChannelEditDialog(null, selectedWave);
					Point pntButton = m_EditButton.getLocationOnScreen();
					Dimension dimButton = m_EditButton.getSize();
					// Positions the dialog near the button's right edge and vertical middle: a
					// 32x28 button at screen point (100,200) puts the dialog's corner at
					// (122,214).
					pntButton.setLocation(pntButton.getX() + dimButton.width - 10, pntButton.getY() + dimButton.height/2);
					channelEditDialog.setLocation(pntButton);
					String channelName = selectedWave.getName();
					if (channelName == null) {
						channelName = "";
					}
					channelEditDialog.setTitle("Edit Channel " + channelName);
					channelEditDialog.refresh(selectedWave);
					channelEditDialog.setVisible(true);
				}
			}
		});

		topRowGBC.gridx++;
		tempPanel.add(m_EditButton, topRowGBC);
		topRowGBC.gridx++;
		topRowGBC.weightx = 20;
		tempPanel.add(Box.createHorizontalStrut(10), topRowGBC);
		topRowGBC.weightx = 1;

        ImageIcon acquireIcon = SimpleImageIcon.loadImageIcon("/images/digitize24.png");
		m_CameraButton = new JButton(acquireIcon);
        m_CameraButton.setPreferredSize(smallButtonDim);
        m_CameraButton.setMinimumSize(smallButtonDim);
        m_CameraButton.setMaximumSize(smallButtonDim);
        m_CameraButton.setToolTipText("Acquire an image using the current channel.");
		m_CameraButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Snapshots the current channel by its index in the current protocol; nothing
				// happens when there is no current protocol.
				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
				if (protocol != null) {
					Wavelength currentChannel =  NonProtocolModel.getInstance().getCurrentWavelength();
					int waveIndex = protocol.getWavelengthIndex(currentChannel);
					SnapshotChannelAction.exec(waveIndex);
				}
			}
        });
		topRowGBC.gridx++;
		tempPanel.add(m_CameraButton, topRowGBC);

		ImageIcon colorCameraIcon = SimpleImageIcon.loadImageIcon("/images/digitizecolor24.png");
		Image colorCameraImage = colorCameraIcon.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		colorCameraIcon.setImage(colorCameraImage);
		m_ColorCameraButton = new ColorCameraButton(colorCameraIcon);
		topRowGBC.gridx++;
		tempPanel.add(m_ColorCameraButton, topRowGBC);
		// Attached to the channel button row; see DashboardMouseAdapter for the focus behaviour.
		tempPanel.addMouseListener(new DashboardMouseAdapter());

        // Channel list
        m_ChannelList = new ChannelList();
        m_ChannelList.setVisibleRowCount(5);
        // The vertical bar is always shown and the horizontal one never, so the list width does
        // not jump as channels are added; five rows are visible before scrolling.
        JScrollPane scrollPane = new JScrollPane(m_ChannelList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setMinimumSize(new Dimension(50, 32));
        topRowGBC.fill = GridBagConstraints.BOTH;
        topRowGBC.anchor = GridBagConstraints.WEST;
        topRowGBC.gridx = 0;
		topRowGBC.gridy++;
		topRowGBC.weighty = 20;
		topRowGBC.gridwidth = 6;
        topRowGBC.insets = new Insets(0,2,2,2);
		tempPanel.add(scrollPane, topRowGBC);

		// Exposure panel
        m_ExposurePanel = new JPanel();
        String channelBorderTitle = "Settings";
        m_ExposurePanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(), channelBorderTitle));
        m_ExposurePanel.setLayout(new GridBagLayout());

        GridBagConstraints exposureGBC = new GridBagConstraints();
        exposureGBC.fill = GridBagConstraints.BOTH;
        exposureGBC.gridx = 0;
        exposureGBC.gridy = 0;
        exposureGBC.weightx = 1;
        exposureGBC.gridwidth = 2;
        m_ExposureLabel = new JLabel("Exposure:");
        // On confocal instruments exposure is a full line-scan time over 2160 rows, so 0.06 s
        // divided by 2160 rows is about 27.8 microseconds per row, matching the tooltip.
        if (BaseApplication.getInstance().isConfocal()) {
        	m_ExposureLabel.setToolTipText("The time needed for the line scan to cover the entire sensor (2160 rows). "
        			+ "Smaller images with fewer rows will take less time. A 0.06 second exposure will use ~28 usecs/row.");
        } else {
        	m_ExposureLabel.setToolTipText("Camera exposure time in seconds.");
        }
        m_ExposureLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	m_ExposurePanel.add(m_ExposureLabel, exposureGBC);
    	exposureGBC.gridx = 2;
    	exposureGBC.gridwidth = 2;
        m_ExposureSpinner = new ExposureSpinner();
    	m_ExposurePanel.add(m_ExposureSpinner, exposureGBC);

    	exposureGBC.gridy = 1;
    	exposureGBC.gridx = 0;
    	exposureGBC.gridwidth = 2;
    	m_OffsetLabel = new JLabel("AF Offset:");
    	m_OffsetLabel.setToolTipText("Autofocus Z offsets. Use Z offsets to correct for optical aberrations.");
    	m_OffsetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	m_ExposurePanel.add(m_OffsetLabel, exposureGBC);
    	exposureGBC.gridy = 1;
    	exposureGBC.gridx = 2;
    	exposureGBC.gridwidth = 2;
		m_OffsetSpinner = new OffsetSpinner();
    	m_ExposurePanel.add(m_OffsetSpinner, exposureGBC);

    	exposureGBC.gridy = 2;
    	exposureGBC.gridx = 0;
    	exposureGBC.gridwidth = 2;
    	m_ImageModeLabel = new JLabel("Image Mode:");
    	m_ImageModeLabel.setToolTipText("Acquisition mode for the selected channel.");
    	m_ImageModeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	m_ExposurePanel.add(m_ImageModeLabel, exposureGBC);
    	exposureGBC.gridy = 2;
    	exposureGBC.gridx = 2;
    	exposureGBC.gridwidth = 2;
    	m_ImageModeComboBox = new ImageTypeComboBox();
    	m_ImageModeComboBox.setMinimumSize(new Dimension(30, m_ImageModeComboBox.getPreferredSize().height));
    	m_ExposurePanel.add(m_ImageModeComboBox, exposureGBC);

    	exposureGBC.gridy = 3;
    	exposureGBC.gridx = 0;
    	exposureGBC.gridwidth = 4;
    	exposureGBC.weightx = 1;
    	exposureGBC.anchor = GridBagConstraints.EAST;
    	exposureGBC.insets = new Insets(2,0,4,0);
    	// Spans all four columns and is right-aligned; its label and enabled state are maintained
    	// by ImgParamsButton.update.
    	m_ImgParamsButton = new ImgParamsButton();
    	m_ImgParamsButton.setHorizontalAlignment(SwingConstants.RIGHT);
    	m_ExposurePanel.add(m_ImgParamsButton, exposureGBC);

		// Confocal rows are appended below the image-parameters row by incrementing gridy, so the
		// final acquire row lands lower on confocal instruments.
		if (BaseApplication.getInstance().isConfocal()) {
	    	exposureGBC.gridy++;
	    	exposureGBC.gridx = 0;
	    	exposureGBC.anchor = GridBagConstraints.WEST;
	    	exposureGBC.fill = GridBagConstraints.BOTH;
	    	exposureGBC.gridwidth = 2;
	    	exposureGBC.insets = new Insets(0,0,0,0);
			m_OpenAperture = new OpenApertureCheckBox();
			// The row count in the tooltip is read from the application config once, at
			// construction.
			m_OpenAperture.setToolTipText(
					"Simulate a wide-field image by opening the confocal aperture. "
					+ "Open aperture corresponds to " + BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows()
					+ " rows on the image sensor." );
	    	m_ExposurePanel.add(m_OpenAperture, exposureGBC);

	    	// The edge confocal box shares the open-aperture row in column 2, and only exists when
	    	// that mode is licensed.
	    	if (ScanManager.getSharedInstance().isEdgeConfocalLicensed()) {
	    		exposureGBC.gridx = 2;
	    		m_EdgeConfocalMode = new EdgeConfocalModeCheckBox();
	    		m_ExposurePanel.add(m_EdgeConfocalMode, exposureGBC);
	    	}

	    	// laser power level
	    	exposureGBC.gridy++;
	    	exposureGBC.gridx = 0;
	    	exposureGBC.anchor = GridBagConstraints.CENTER;
	    	exposureGBC.fill = GridBagConstraints.BOTH;
	    	exposureGBC.gridwidth = 2;
	    	exposureGBC.insets = new Insets(0,0,0,0);
	    	m_LaserPowerLabel = new JLabel("Laser Power:");
	    	m_LaserPowerLabel.setToolTipText("Illumination laser power on a scale of 1-100%.");
	    	m_LaserPowerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    	m_ExposurePanel.add(m_LaserPowerLabel, exposureGBC);
	    	exposureGBC.gridx = 2;
	    	m_LaserPowerLevel = new LaserPowerSpinner();
	    	m_ExposurePanel.add(m_LaserPowerLevel, exposureGBC);

	    	// aperture size control
	    	exposureGBC.gridy++;
	    	exposureGBC.gridx = 0;
	    	exposureGBC.anchor = GridBagConstraints.CENTER;
	    	exposureGBC.fill = GridBagConstraints.BOTH;
	    	exposureGBC.gridwidth = 2;
	    	exposureGBC.insets = new Insets(0,0,0,0);
	    	m_ApertureLabel = new JLabel("Aperture (AU):");
	    	m_ApertureLabel.setToolTipText("Confocal aperture size as a multiple of the optical resolution (AU=Airy Disk Unit).");
	    	m_ApertureLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    	m_ExposurePanel.add(m_ApertureLabel, exposureGBC);
	    	exposureGBC.gridx = 2;
	    	m_ApertureSpinner = new ExApertureSpinner();
	    	m_ExposurePanel.add(m_ApertureSpinner, exposureGBC);
		}

    	// Acquire button and autofocus button
    	exposureGBC.gridy++;
    	exposureGBC.gridx = 0;
    	exposureGBC.anchor = GridBagConstraints.CENTER;
    	exposureGBC.fill = GridBagConstraints.BOTH;
    	exposureGBC.gridwidth = 1;
    	exposureGBC.insets = new Insets(0,0,0,0);
    	// m_CameraButton was first added to the top row; adding it here moves it, since a Swing
    	// component has only one parent, so it finally sits beside the autofocus button.
    	m_ExposurePanel.add(m_CameraButton, exposureGBC);

    	m_AFButton = new AutofocusButton();
    	exposureGBC.gridx = 1;
    	exposureGBC.gridwidth = 1;
    	exposureGBC.weightx = 5;
    	m_ExposurePanel.add(m_AFButton, exposureGBC);


        topRowGBC.gridy++;
        topRowGBC.weighty = 0;
		tempPanel.add(m_ExposurePanel, topRowGBC);

        // add to view panel
        m_DashboardSplitPane = new IUISplitPane(JSplitPane.HORIZONTAL_SPLIT, m_WestPanel, tempPanel);
        // The split pane puts the protocol grid on the left and the channel column on the right.
        m_DashboardSplitPane.setBorder(GuiUtil.topMatteBorder);
        add(m_DashboardSplitPane, BorderLayout.CENTER);

        // Registers for image-process events on the window and for six model properties; each
        // property maps to the matching listener method of this class.
        mainFrame.addBoxerImageProcessEventListener(this);

        EventNotifier.getInstance().addPropertyListener(EventNotifier.NAME_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this);

        m_WestPanel.setMinimumSize(new Dimension(100, 100));
        // A resize weight of 1 gives all extra width to the left grid, while the right channel
        // column keeps its preferred width; the left grid cannot shrink below 100x100.
        m_DashboardSplitPane.setResizeWeight(1);

    }

	public void commit() {
		// Focus-lost has not fired yet while the name field still owns focus, so this pushes the
		// pending text into the protocol explicitly; when another component has focus the name was
		// already applied.
		if ( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == m_ProtocolNameField ) {
			_updateProtocolName();
		}
	}

	/**
	 * This updates the plate/slide combo box
	 */
	public void updatePlateComboBox() {
		// Delegates to the combo box, which reloads its own list of plate types.
		m_PlatesAndSlides.updatePlateComboBox();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Roles are matched by exact string; a role other than the four handled here only forwards
	 * permissions to the autofocus panels. The role is stored even when unmatched, so setState
	 * reapplies it on every refresh.
	 */
	public void setRolePermissions(String permissions, String role){
		m_Role = role;
		if(role.equals("Administrator") || role.equals("Default")) {
			AccessState state = BoxerAppWindow.getSharedInstance().getAccessState();
			// Restricted access shows the preview banner and advanced buttons in rows 4 and 5;
			// unrestricted access hides both, which lets the focus panel show there again.
			if ( state.isRestricted() ) {

	    		// add "Preview Protocol Only" panel to dashboard
	    		GridBagConstraints gbc = new GridBagConstraints();

	    		// Width 4 leaves columns 4 and 5 of the same rows free for the advanced button
	    		// panel.
	    		gbc.gridx = 0;
	    		gbc.gridy = 4;
	    		gbc.gridwidth = 4;
	    		gbc.gridheight = 2;
	    		gbc.insets = new Insets(0,0,0,0);
	            gbc.fill = GridBagConstraints.BOTH;

	    		m_PreviewMessagePanel.setVisible(true);
	    		// Administrators and the default role see the unlock hint for an admin lock and
	    		// the password hint otherwise.
	    		if ( state.isAdminLockRestricted() ) {
	    	        m_PreviewMessage.setText(s_AdmMsg);
	    		}
	    		else {
	    	        m_PreviewMessage.setText(s_DevMsg);
	    		}
	    		m_WestPanel.add(m_PreviewMessagePanel, gbc);

	    		// setState is called on the advanced panel before it is shown so its buttons match
	    		// the current access state.
	    		gbc.gridx = 4;
	    		gbc.gridy = 4;
	    		gbc.gridwidth = 2;

	    		m_AdvancedButtonPanel.setState();
	    		m_AdvancedButtonPanel.setVisible(true);
	    		m_WestPanel.add(m_AdvancedButtonPanel, gbc);

			} else {
	    		m_PreviewMessagePanel.setVisible(false);
	    		m_AdvancedButtonPanel.setVisible(false);
			}


		}

		else if(role.equals("Analyst")) {
			// if analyst, prevent certain functions from being accessible
			// (i.e. only provide access to those familiar with scan protocols)
			m_ProtocolNameLabel.setVisible(false);
			// Analyst hides name and plate entirely and only disables the channel settings, so the
			// channel values stay readable while the scope still runs.
			m_ProtocolNameField.setVisible(false);

			m_PlatesAndSlidesLabel.setVisible(false);
			m_PlatesAndSlides.setVisible(false);
			if (m_VerifyButton != null) {
				m_VerifyButton.setVisible(false);
			}
			m_OffsetLabel.setEnabled(false);
			m_OffsetSpinner.setEnabled(false);
			m_ImageModeLabel.setEnabled(false);
			m_ImageModeComboBox.setEnabled(false);
			m_ImgParamsButton.setEnabled(false);
			// The confocal-only controls are non-null only on confocal instruments, and the edge
			// box also needs a license, hence both guards.
			if (BaseApplication.getInstance().isConfocal()) {
				m_OpenAperture.setEnabled(false);
				if (m_EdgeConfocalMode != null) {
					m_EdgeConfocalMode.setEnabled(false);
				}
				m_ApertureSpinner.setEnabled(false);
				m_ApertureLabel.setEnabled(false);
				m_LaserPowerLabel.setEnabled(false);
				m_LaserPowerLevel.setEnabled(false);
			}

			// Hiding the focus panel frees rows 4 and 5 for the preview banner added below.
			m_FocusPanel.setVisible(false);
			if (m_VerifyButton != null) {
				m_VerifyButton.setVisible(false);
			}

    		// add "Preview Protocol Only" panel to dashboard
    		GridBagConstraints gbc = new GridBagConstraints();
    		// The banner spans all six columns because no advanced button panel is shown to
    		// analysts.
    		gbc.gridx = 0;
    		gbc.gridy = 4;
    		gbc.gridwidth = 6;
    		gbc.gridheight = 2;
    		gbc.insets = new Insets(0,0,0,0);
            gbc.fill = GridBagConstraints.BOTH;
    		m_PreviewMessage.setText(s_AnalystMsg);
    		m_PreviewMessagePanel.setVisible(true);
    		m_WestPanel.add(m_PreviewMessagePanel, gbc);
    		m_AdvancedButtonPanel.setVisible(false);
    		// The locked border is set here directly, in addition to any border lockUI applies.
    		m_WestPanel.setBorder(new LockedBorder("         Analyst Mode. Changes cannot be saved."));
		}

		else if(role.equals("Developer")) {
			// Developers see the same layout as administrators, but an admin lock shows a message
			// saying only an administrator may access the protocol.
			AccessState state = BoxerAppWindow.getSharedInstance().getAccessState();
			if ( state.isRestricted() ) {
		   		// add "Preview Protocol Only" panel to dashboard
	    		GridBagConstraints gbc = new GridBagConstraints();

	    		gbc.gridx = 0;
	    		gbc.gridy = 4;
	    		gbc.gridwidth = 4;
	    		gbc.gridheight = 2;
	    		gbc.insets = new Insets(0,0,0,0);
	            gbc.fill = GridBagConstraints.BOTH;

	    		m_PreviewMessagePanel.setVisible(true);
	    		if ( state.isAdminLockRestricted() ) {
	    	        m_PreviewMessage.setText(s_DevLockedMsg);
	    		}
	    		else {
	    	        m_PreviewMessage.setText(s_DevMsg);
	    		}
	    		m_WestPanel.add(m_PreviewMessagePanel, gbc);

	    		gbc.gridx = 4;
	    		gbc.gridy = 4;
	    		gbc.gridwidth = 2;

	    		m_AdvancedButtonPanel.setState();
	    		m_AdvancedButtonPanel.setVisible(true);
	    		m_WestPanel.add(m_AdvancedButtonPanel, gbc);

			} else {
	    		m_PreviewMessagePanel.setVisible(false);
	    		m_AdvancedButtonPanel.setVisible(false);
			}
		}

		else if(role.equals("Service")) {
			// Service users always get the password-protected message when restricted, whatever
			// the lock type.
			AccessState state = BoxerAppWindow.getSharedInstance().getAccessState();
			if ( state.isRestricted() ) {
		   		// add "Preview Protocol Only" panel to dashboard
	    		GridBagConstraints gbc = new GridBagConstraints();

	    		gbc.gridx = 0;
	    		gbc.gridy = 4;
	    		gbc.gridwidth = 4;
	    		gbc.gridheight = 2;
	    		gbc.insets = new Insets(0,0,0,0);
	            gbc.fill = GridBagConstraints.BOTH;

	    		m_PreviewMessage.setText(s_DevMsg);
	    		m_PreviewMessagePanel.setVisible(true);
	    		m_WestPanel.add(m_PreviewMessagePanel, gbc);

	    		gbc.gridx = 4;
	    		gbc.gridy = 4;
	    		gbc.gridwidth = 2;

	    		m_AdvancedButtonPanel.setState();
	    		m_AdvancedButtonPanel.setVisible(true);
	    		m_WestPanel.add(m_AdvancedButtonPanel, gbc);

			} else {
	    		m_PreviewMessagePanel.setVisible(false);
	    		m_AdvancedButtonPanel.setVisible(false);
			}
		}
		// Runs for every role, so the hardware and software autofocus panels get the role even
		// when it matched no branch above.
		m_HardwareAutofocusPanel.setRolePermissions(permissions, m_Role);
		m_SoftwareAutofocusPanel.setRolePermissions(permissions, m_Role);
	}

    public void lockUI() {
    	// Picks the border text by priority: analyst restriction first, then an admin lock, then a
    	// password; if none applies the existing border is left as it is.
    	String lockText = null;
    	AccessState accessState = m_MainFrame.getAccessState();
    	if (accessState.isAnalystRestricted() ) {
    		lockText = "         Analyst Mode. Changes cannot be saved.";
    	} else if (accessState.isAdminLockRestricted() ) {
    		lockText = "         Protocol is Administrator Locked. Changes cannot be saved";
    	} else if (accessState.isPasswordRestricted() ) {
    		lockText = "         Protocol is Password Protected. Changes cannot be saved";
    	}

    	if ( lockText != null) {
    		m_WestPanel.setBorder(new LockedBorder(lockText));
    	}
    	// The lock border is set before setState so that the following refresh of controls and
    	// role layout happens under the new access state.
    	setState();
        m_HardwareAutofocusPanel.lockUI();
        m_SoftwareAutofocusPanel.lockUI();
        m_GeneralAutofocusPanel.lockUI();
    }

    public void unlockUI() {
    	// Removing the border drops the lock title and icon before controls are re-enabled by
    	// setState.
    	m_WestPanel.setBorder(null);
    	setState();
        m_HardwareAutofocusPanel.unlockUI();
        m_SoftwareAutofocusPanel.unlockUI();
        m_GeneralAutofocusPanel.unlockUI();
    }

 	/*
 	 * BoxerImageProcessEventListener
 	 */
 	@Override
 	public void boxerImageProcessed(BoxerImageProcessEvent ie) {
 		// Only a completed mini-scan triggers a refresh, which re-enables the colour camera button
 		// that setState keeps disabled while a mini-scan runs.
 		if ( ie.getEventID() == BoxerImageProcessEvent.EID_MINI_SCAN_IS_COMPLETE ) {
 			this.setState();
 		}
 	}

 	public void setScannerBusy()
 	{
 		// The flag is set before setState so the refresh already sees the scanner as busy; the
 		// autofocus panels and button are then locked separately.
 		m_ScannerAvailable = false;
 		setState();
        m_HardwareAutofocusPanel.lockUI();
        m_SoftwareAutofocusPanel.lockUI();
        m_GeneralAutofocusPanel.lockUI();
        m_AFButton.setScannerBusy();
 	}

 	public void setScannerAvailable()
 	{
 		// While the robotics server is active the dashboard stays in its busy state, so
 		// scanner-available calls are ignored until then.
 		if (RoboticsServerSocketManager.isActive()) {
 			return;
 		}
 		m_ScannerAvailable = true;
 		setState();
        m_HardwareAutofocusPanel.unlockUI();
        m_SoftwareAutofocusPanel.unlockUI();
        m_GeneralAutofocusPanel.unlockUI();
        m_AFButton.setScannerAvailable();
 	}

    public void setState() {
    	// Does nothing until the main window is ready; controls built later in _init are
    	// referenced below, so this check matters for calls made while the dashboard is still
    	// being constructed.
    	if ( !BoxerAppWindow.isReady() ) {
    		return;
    	}

    	BoxerAppWindow mainFrame = BoxerAppWindow.getSharedInstance();
    	// restricted hides or disables protocol-editing controls, while m_ScannerAvailable
    	// disables everything during a scan; each control uses one or both.
    	boolean restricted = mainFrame.getAccessState().isRestricted();

    	// Ensure that all fields are only enabled when scanning is finished and
    	// all fields are turned off if the field is disabled by a particular access level
    	m_ProtocolNameLabel.setEnabled(m_ScannerAvailable);
       	m_ProtocolNameField.setEnabled(m_ScannerAvailable);
       	// The name field is enabled by scanner state alone but hidden when restricted, so it
       	// disappears instead of greying out under a lock.
       	m_ProtocolNameLabel.setVisible(!restricted);
        m_ProtocolNameField.setVisible(!restricted);

        // The Verify button is enabled from scanner state only, unlike the plate combo, because
        // under restriction it is hidden anyway.
        m_PlatesAndSlidesLabel.setEnabled(!restricted && m_ScannerAvailable);
        m_PlatesAndSlides.setEnabled(!restricted && m_ScannerAvailable);
        if (m_VerifyButton != null) {
        	m_VerifyButton.setEnabled(m_ScannerAvailable);
        }
        m_PlatesAndSlidesLabel.setVisible(!restricted);
        m_PlatesAndSlides.setVisible(!restricted);
        if (m_VerifyButton != null) {
        	m_VerifyButton.setVisible(!restricted);
        }

       	// Polychroic controls are null without a changer, so they are skipped rather than updated.
       	if (m_PolychroicLabel != null)
       		m_PolychroicLabel.setEnabled(m_ScannerAvailable);
       	if (m_PolychroicChooser != null)
           	m_PolychroicChooser.setEnabled(m_ScannerAvailable);
       	m_ObjectiveLabel.setEnabled(m_ScannerAvailable);
       	m_ObjectiveChooser.setEnabled(m_ScannerAvailable);
       	// The SAC button also needs the slider's collar flag, so objectives without a correction
       	// collar leave it disabled even when idle.
       	m_SacButton.setEnabled(m_ScannerAvailable && m_SacSlider.isSACCollarEnabled());
       	m_BinningLabel.setEnabled(m_ScannerAvailable);
       	m_BinningChooser.setEnabled(m_ScannerAvailable);
       	m_ExposureLabel.setEnabled(m_ScannerAvailable);
       	m_ExposureSpinner.setEnabled(m_ScannerAvailable);
       	m_OffsetLabel.setEnabled(!restricted && m_ScannerAvailable);
		m_OffsetSpinner.setEnabled(!restricted && m_ScannerAvailable);
    	m_ImageModeLabel.setEnabled(!restricted && m_ScannerAvailable);
    	m_ImageModeComboBox.setEnabled(!restricted && m_ScannerAvailable);
    	m_ImgParamsButton.setEnabled(!restricted && m_ScannerAvailable);
		// Confocal controls depend on the current channel: with no channel the aperture follows
		// only access and scanner state.
		if (BaseApplication.getInstance().isConfocal()) {
			boolean isBrightfield = false;
			Wavelength selectedWave = NonProtocolModel.getInstance().getCurrentWavelength();
			if ( selectedWave == null )
			{
				m_ApertureLabel.setEnabled(!restricted && m_ScannerAvailable);
				m_ApertureSpinner.setEnabled(!restricted && m_ScannerAvailable);
			} else {
				String exFilterName = selectedWave.getExFilterName();
				// A channel counts as brightfield only when its excitation filter name equals
				// "Brightfield" exactly; a null name means not brightfield.
				isBrightfield = (exFilterName != null  &&  exFilterName.equals("Brightfield"));
				m_ApertureLabel.setEnabled(!restricted && m_ScannerAvailable && !isBrightfield && !selectedWave.getOpenAperture());
				// The tooltip is rebuilt each refresh from the spinner's value and its row
				// conversion, e.g. a value of 1.00 AU prints as "1.00 AU corresponds to N row(s)"
				// with N from getRowsValue.
				m_ApertureLabel.setToolTipText(String.format(
						"Confocal aperture size as a multiple of the optical resolution (AU=Airy Disk Unit). "
								+ "%.2f AU corresponds to %d row(s) on the sensor.",
						m_ApertureSpinner.getValue(),
						m_ApertureSpinner.getRowsValue((double) m_ApertureSpinner.getValue())));
				m_ApertureSpinner.setEnabled(!restricted && m_ScannerAvailable && !isBrightfield && !selectedWave.getOpenAperture());
			}
			// Brightfield disables open aperture, laser power and edge mode as well as the
			// aperture spinner; the aperture spinner is also disabled when the channel already
			// uses an open aperture.
			m_OpenAperture.setEnabled(!restricted && m_ScannerAvailable && !isBrightfield);
			if (m_EdgeConfocalMode != null) {
				// Edge mode additionally requires a current channel that allows it.
				m_EdgeConfocalMode.setEnabled(selectedWave != null && selectedWave.allowsEdgeConfocalMode() && !restricted && m_ScannerAvailable && !isBrightfield);
			}
			m_LaserPowerLevel.setEnabled(!restricted && m_ScannerAvailable && !isBrightfield);
	    	m_LaserPowerLabel.setEnabled(!restricted && m_ScannerAvailable && !isBrightfield);
		}

       	// Acquiring a snapshot needs at least one channel in the current protocol; an empty list
       	// disables the camera buttons.
       	boolean areWavelengthsAvailable=(ProtocolConfig.getCurrentProtocol().getWavelengths().size()==0)?false:true;
           m_CameraButton.setEnabled(areWavelengthsAvailable && m_ScannerAvailable);
           // Either kind of running mini-scan disables the colour camera button;
           // boxerImageProcessed refreshes it when the scan completes.
           boolean isMiniScanInProgress = (NonProtocolModel.getInstance().isMiniScanInProgress()
        		   ||NonProtocolModel.getInstance().isMiniScanInProgressWithSave());
           m_ColorCameraButton.setEnabled(!isMiniScanInProgress && !restricted && areWavelengthsAvailable && m_ScannerAvailable);
           m_ChannelList.setEnabled(m_ScannerAvailable);
           m_EditButton.setEnabled(m_ScannerAvailable);
           m_InsertButton.setEnabled(m_ScannerAvailable);
           m_RemoveButton.setEnabled(m_ScannerAvailable);

           	// the whole focus panel is hidden rather than each subpanel separately
           	m_FocusPanel.setVisible(!restricted);

           	// The role layout is reapplied last so its visibility choices, such as hiding name and
           	// plate for analysts, override the access-based visibility set above; null is passed
           	// as permissions.
           	if (m_Role != null) {
           		setRolePermissions(null, m_Role);
           	}
    }

	@Override
	public void channelModified(ChannelModifiedEvent e) {
		// Channel edits may change the emission label, so the settings title is rebuilt.
		_updateChannelBorderTitle();
	}

	@Override
	public void channelsChange(ChannelsEvent e) {
		// Events from other protocols are ignored; a change to the current protocol's channel list
		// can change which buttons are enabled and the panel layout.
		if (e.isFromCurrentProtocol()) {
		   setState();
	       revalidate();
	       repaint();
	       _updateChannelBorderTitle();
		}
	}

	@Override
	public void currentChannelChange(CurrentChannelEvent e) {
		_updateChannelBorderTitle();
	}
	/**
	 * set the acquisition protocol name field
	 * @param evt the event triggering the update
	 */
	@Override
	public void nameChange(NameEvent evt) {
		// Exact reserved names are never shown in the field; events for other protocols or raised
		// during _updateProtocolName are ignored.
		if (m_IsListening && evt.isFromCurrentProtocol() && !ProtocolConfigConstants.RESERVED_NAMES.contains(evt.getName())) {
			m_ProtocolNameField.setText(evt.getName());
		}
	}

	@Override
	public void protocolChange(CurrentProtocolEvent e) {
		if (m_IsListening && e.isFromCurrentProtocol()) {
			// A new current protocol refreshes control states and replaces the name field text
			// with the protocol's name, discarding any uncommitted typing.
			setState();
			m_ProtocolNameField.setText(e.getProtocol().getNameP());
		}
	}

	/**
	 * A titled border with a lock icon; lockUI and the Analyst branch use it to mark the left grid
	 * as read-only.
	 */
	private class LockedBorder extends TitledBorder {
		public LockedBorder( String text ) {
			super(text);
		}
		
		/** paint border with lock icon
		 * @param c the component the border is painted for
		 * @param g the graphics context to draw the border with
		 * @param x the border's x-coordinate
		 * @param y the border's y-coordinate
		 * @param width the border's width
		 * @param height the border's height
		 */	
		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// The icon is loaded and scaled to 24x24 on each paint, then drawn after the title so
			// it sits on top at the graphics origin; the lock texts begin with spaces that push
			// the title past the icon.
			ImageIcon imIcon = SimpleImageIcon.loadImageIcon("/images/lock.png");
			Image im = imIcon.getImage().getScaledInstance(24, 24, Image.SCALE_FAST);
			imIcon.setImage(im);
			super.paintBorder(c, g, x, y, width, height);
			g.drawImage(imIcon.getImage(), 0, 0, null);
		}	
	}

	/**
	 * Changes the title of the channel settings panel to match the current channel.
	 */
	private void _updateChannelBorderTitle() {
		// The title is the current channel's emission label followed by "Settings", e.g. label "X"
		// gives "X Settings"; with no current channel it is plain "Settings".
		Wavelength targetWavelength = NonProtocolModel.getInstance().getCurrentWavelength();
		String title = "Settings";
		if (targetWavelength != null) {
			title = targetWavelength.getLabel_Em() + " " + title;
		}
        // A new border object is needed because the title is passed in at construction.
        m_ExposurePanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(), title));
	}

	/**
	 * <p>
	 * Updates the name of the current protocol.
	 * </p>
	 */
    private void _updateProtocolName() {
        // The flag is reset in finally so every return path below, including the early ones,
        // re-enables the name listeners.
        m_IsListening = false;
        try {
			AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();

			// Without a current protocol or with an empty field nothing is written, so clearing
			// the field never blanks the protocol name.
			if (currentProtocol == null
					|| m_ProtocolNameField.getText() == null
					|| m_ProtocolNameField.getText().length() <= 0) {
				return;
			}

            String protocolNameText = m_ProtocolNameField.getText();
            // Any name that starts with a reserved name is rejected, a stricter test than the
            // exact match in nameChange; the user gets a status message and the field reverts to
            // the protocol's current name.
            for ( String name : ProtocolConfigConstants.RESERVED_NAMES ) {
            	if ( protocolNameText.startsWith(name) ) {
            		BoxerAppWindow.getSharedInstance().displayStatus("Reserved Name",  protocolNameText + " is a reserved name. Please select a different protocol name.");
	                m_ProtocolNameField.setText(ProtocolConfig.getCurrentProtocol().getNameP());
            		return;
            	}
            }
			// Only reached when the text is non-empty and clears every reserved prefix.
			currentProtocol.setNameP(m_ProtocolNameField.getText());
		}finally {
	        m_IsListening = true;
		}
    }

    /**
     * responds when the model is locked or unlocked
     */
    @Override
	public void lockStateModified(LockStateModifiedEvent e) {
    	BoxerAppWindow frame = m_MainFrame;
    	AccessState as = frame.getAccessState();

    	// Any restriction at all locks the UI; only a fully unrestricted state unlocks it.
    	if ( as.isUnrestricted() ) {
    		unlockUI();
    	}
    	else {
    		lockUI();
    	}
	}

    /**
     * A link-styled drop-down that shows the current channel's imaging parameters as its text and
     * opens an ImgParamsEditorPanel; it keeps its text and enabled state in step with the model
     * through the four channel and protocol events.
     */
    private class ImgParamsButton extends DropDownButton
    	implements PopupMenuListener, CurrentProtocolListener, CurrentChannelListener,
    	ChannelModifiedListener, ChannelsListener, PropertyChangeListener {

    	private ImgParamsEditorPanel m_ImgParamsPanel;

		ImgParamsButton() {
	    	// The trailing spaces, negative margins, removed border and zero triangle make the
	    	// button look like a text link with the popup opening just below it.
	    	super(" 3-D   ");
	        setToolTipText(" ");
	        setMargin(new Insets(0, -10, 0, -6));
	        setDropDownLocation(new Point(0, (int) getPreferredSize().getHeight()));
	        setBorder(null);
			setContentAreaFilled(false);
			setOpaque(false);
	        setTriangleSize(0);
	    	m_ImgParamsPanel = new ImgParamsEditorPanel(true);
	    	// The editor panel fires EDITZSTACK when a z-stack edit is requested; propertyChange
	    	// then closes the popup.
	    	m_ImgParamsPanel.addPropertyChangeListener("EDITZSTACK", this);
	    	getMenu().add(m_ImgParamsPanel);
	    	// The popup listener loads the channel into the editor when it opens and writes it
	    	// back when it closes.
	    	getMenu().addPopupMenuListener(this);
	        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY,this); // whole protocol change
	        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY,this); // channel change
	        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY,this);
	        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY,this);
		}

		@Override
		public void updateUI() {
			setForeground( IUIResources.getLinkColor( this ));

			super.updateUI();
		}

		/**
		 * Hiding the menu triggers popupMenuWillBecomeInvisible, so the editor's values are
		 * validated and saved before the z-stack edit proceeds.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			// Hide the popup when the z-stack edit is requested
			getMenu().setVisible(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// The editor is switched to the channel's image mode before the base class handles the
			// click; with no current channel the editor keeps its previous mode.
			Wavelength targetWavelength =  NonProtocolModel.getInstance().getCurrentWavelength();
			if (targetWavelength != null) {
		    	m_ImgParamsPanel.show(targetWavelength.getImageModeName());
			}
	        super.actionPerformed(actionEvent);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// The link colour depends on the enabled state, so it is recomputed after every
			// change; updateUI does the same after a look-and-feel change.
			setForeground( IUIResources.getLinkColor( this ));
		}

        @Override
        public String getToolTipText(MouseEvent e_) {

            // The tooltip is fixed text; the single space set in the constructor only makes Swing
            // register a tooltip so this override is consulted.
            StringBuilder buf = new StringBuilder();
            buf.append("<HTML>Set imaging parameters.");

            return buf.toString();
        }

		@Override
		public void channelsChange(ChannelsEvent ce) {
			update();
		}

		@Override
		public void channelModified(ChannelModifiedEvent cme) {
			update();
		}

		@Override
		public void currentChannelChange(CurrentChannelEvent cce) {
			update();
		}

		@Override
		public void protocolChange(CurrentProtocolEvent cpe) {
			update();
		}

		public void update()
		{
			// With no current channel neither the text nor the enabled state changes.
			Wavelength targetWavelength =  NonProtocolModel.getInstance().getCurrentWavelength();
			if (targetWavelength != null) {
				String newModeName = targetWavelength.getImageModeName();
				setText(MicroscopyCardPanel.formatImgParamsString(newModeName, targetWavelength.getNumZ_steps(),
						targetWavelength.getZ_step_um(), targetWavelength.getZ_section_um(), targetWavelength.getZ_start_index(),
						targetWavelength.getFramesToAvg(), targetWavelength.getDOF_Factor()));
				// The button is enabled only when the mode matches one of these eight image types;
				// any other mode name disables it. setState may re-enable it afterwards, so the
				// later of the two calls decides.
				if (!ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_3D)
				&& !ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)
				&& !ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY)
				&& !ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_2D)
				&& !ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON)
				&& !ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON)
				&& !ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)
				&& !ImageModeConfig.isMatchingAndValid(newModeName, ImageModeConfig.IMAGE_TYPE_FLAT_PHASE)
				) {
					this.setEnabled(false);
				}
				else {
					this.setEnabled(true);
				}
			}
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent pme) {
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
			// Closing the popup first validates and corrects the editor values against the
			// channel, then copies them into the channel and refreshes the button text.
			Wavelength targetWavelength =  NonProtocolModel.getInstance().getCurrentWavelength();
			if (targetWavelength != null) {
				m_ImgParamsPanel.validateAndCorrect(targetWavelength);
				m_ImgParamsPanel.retrieveChannelInfoFromGui(targetWavelength);
				update();
			}
			
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
			// Opening the popup loads the current channel into the editor so it never shows values
			// from a previously selected channel.
			Wavelength targetWavelength =  NonProtocolModel.getInstance().getCurrentWavelength();
			if (targetWavelength != null) {
				m_ImgParamsPanel.updateGuiInfoFromChannel(targetWavelength);
			}
		}
    }

    /**
     * A bold link-styled drop-down whose menu holds the SAC slider; its enabled state is set by
     * setState.
     */
    private class SacButton extends DropDownButton {

		SacButton() {
	    	super("SAC  ");
	        setToolTipText(" ");
	        setFont(IUIResources.getStandardFont(IUIResources.StandardFont.BOLD));
	        setMargin(new Insets(0, -10, 0, -6));
	        // The popup opens directly below the button, at its preferred height.
	        setDropDownLocation(new Point(0, (int) getPreferredSize().getHeight()));
		}

		@Override
		public void updateUI() {
			setForeground( IUIResources.getLinkColor( this ));
			super.updateUI();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// Same pattern as ImgParamsButton: the link colour follows the enabled state.
			setForeground( IUIResources.getLinkColor( this ));
		}

        @Override
        public String getToolTipText(MouseEvent e_) {

            StringBuilder buf = new StringBuilder();
            buf.append("<HTML>Adjust the correction collar setting");

            // add additional messages if necessary
            if ( ! isEnabled() ) {
            	// A disabled button explains that the objective has no collar rather than showing
            	// a value.
            	buf.append("<BR>&nbsp;&nbsp;(Not available for current objective.)");
            }
            else {
	            // When enabled, the current collar setting is shown with two decimals and the
	            // slider's units, and omitted if there is no current protocol.
	            AcquisitionProtocol theProtocol = ProtocolConfig.getCurrentProtocol();
	            if (theProtocol != null) {
	            	buf.append( String.format("<BR>&nbsp;&nbsp;Current value = %.2f%s",
	            			theProtocol.getObjectiveLensInfo().getSac_collar(), m_SacSlider.getSacUnits(false)));
	            }
            }
            return buf.toString();
        }
    }

    // Shows the menu of defined channels when the insert button is pressed.
	private class PopupListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// A disabled insert button shows no menu, since mouse listeners still receive presses
			// on disabled components.
			if (!m_InsertButton.isEnabled()) {
				return;
			}

			// The menu is cleared of any target wavelength and refilled from the defined channels
			// on every press, then shown at the press point.
			m_PopupMenu.setWavelength(null);
			m_PopupMenu.updateDefinedChannels(); // load the menu with all the defined channels

			m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

    private class DashboardMouseAdapter extends MouseAdapter {

    	/**
    	 * Requests the keyboard focus for the dashboard when the mouse exits
    	 * the designated component.
    	 **/
    	@Override
    	public void mouseExited(MouseEvent mouseEvent){
    		// Leaving the channel button row pulls focus to the dashboard, which makes the name
    		// field lose focus and commit its text if it had focus.
    		requestFocusInWindow();
    	}
    }

    /**
     * Mirrors the current channel's open-aperture flag and writes user clicks back to that
     * channel, then refreshes the dashboard and announces the change.
     */
    private class OpenApertureCheckBox extends JCheckBox
	implements ActionListener, CurrentProtocolListener, CurrentChannelListener,
	ChannelsListener, ChannelModifiedListener  {

    /**
     * Cleared while a click is written to the model, so the channel-modified event it raises does
     * not re-sync the box during the write.
     */
    private boolean m_IsListeningAperture = true;

	public OpenApertureCheckBox() {
		super("Open Aperture");
		addActionListener(this);

        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY,this); // whole protocol change
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY,this); // channel change
	}

    /**
     * ChannelModifiedListener Interface Implementation
     */
	@Override
	public void channelModified(ChannelModifiedEvent evt) {
		_updateAperture();
	}

    /**
     * ChannelsListener Interface Implementation
     */
	@Override
	public void channelsChange(ChannelsEvent evt) {
		_updateAperture();
	}

    /**
     * CurrentChannelListener Interface Implementation
     */
	@Override
	public void currentChannelChange(CurrentChannelEvent evt) {
		_updateAperture();
	}

    /**
     * CurrentProtocolListener Interface Implementation
     */
	@Override
	public void protocolChange(CurrentProtocolEvent evt) {
		_updateAperture();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		_updateProtocol();
	}

	private void _updateProtocol() {
		m_IsListeningAperture = false;
		try {
			Wavelength selectedWave = NonProtocolModel.getInstance().getCurrentWavelength();
			if (selectedWave != null) {
				// The second argument is passed to the channel setter as given here, without
				// further use in this class.
				selectedWave.setOpenAperture(this.isSelected(), true);
		    	setState();
		    	// Notifying after setState lets other listeners, including ImgParamsButton and the
		    	// edge box, refresh from the updated channel.
		    	EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), selectedWave);
			}
		} finally {
			m_IsListeningAperture = true;
		}
	}

	private void _updateAperture() {
		Wavelength selectedWave = NonProtocolModel.getInstance().getCurrentWavelength();
		// Only syncs when there is a current channel and no write of its own is in progress; with
		// no channel the box keeps its last state.
		if (selectedWave != null && m_IsListeningAperture) {
			this.setSelected(selectedWave.getOpenAperture());
			setState();
		}
	}

	}

    /**
     * Controls the check-box that toggles "Edge Confocal" mode.
     */
    public class EdgeConfocalModeCheckBox extends JCheckBox
	implements ActionListener, CurrentProtocolListener, CurrentChannelListener,
	ChannelsListener, ChannelModifiedListener, ObjectiveListener  {
	
	/**
	 * Cleared while a click is written to the model, so the resulting channel-modified event does
	 * not re-sync the box mid-write.
	 */
	private boolean m_IsListeningEdge = true;
	
	/**
	 * Public labels and tooltip text for the edge confocal option; EDGE_CONF_LABEL is a shorter
	 * variant of the label.
	 */
	public static final String EDGE_CONFOCAL_LABEL = "Edge Confocal";
	public static final String EDGE_CONF_LABEL = "Edge Conf.";
	public static final String EDGE_CONFOCAL_TOOLTIP = "Use a background removal technique to improve the confocal image.";
	
	public EdgeConfocalModeCheckBox() {
		super(EDGE_CONFOCAL_LABEL);
		setToolTipText(EDGE_CONFOCAL_TOOLTIP);
		addActionListener(this);
	
		// Syncs once from the current channel before any listeners are registered; setState is
		// then reached during Dashboard construction, so it depends on setState's readiness check.
		_update();
		
	    EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY,this); // whole protocol change
	    EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY,this);
	    EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY,this);
	    EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY,this); // channel change
	    EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
	}
	
	/**
	 * ChannelModifiedListener Interface Implementation
	 */
	@Override
	public void channelModified(ChannelModifiedEvent evt) {
		_update();
	}
	
	/**
	 * ChannelsListener Interface Implementation
	 */
	@Override
	public void channelsChange(ChannelsEvent evt) {
		_update();
	}
	
	/**
	 * CurrentChannelListener Interface Implementation
	 */
	@Override
	public void currentChannelChange(CurrentChannelEvent evt) {
		_update();
	}
	
	/**
	 * CurrentProtocolListener Interface Implementation
	 */
	@Override
	public void protocolChange(CurrentProtocolEvent evt) {
		_update();
	}
	
	@Override
	public void objectiveChange(ObjectiveEvent e) {
		_update();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		_updateProtocol();
	}
	
	private void _updateProtocol() {
		m_IsListeningEdge = false;
		try {
			Wavelength selectedWave = NonProtocolModel.getInstance().getCurrentWavelength();
			if (selectedWave != null) {
				// A channel that does not allow edge mode always gets false, even when the box is
				// ticked.
				if ( !selectedWave.allowsEdgeConfocalMode() ) {
					selectedWave.setEdgeConfocalMode(false);
				} else {
					selectedWave.setEdgeConfocalMode(this.isSelected());
				}
				// Edge mode and open aperture exclude each other: ticking edge mode clears the
				// channel's open aperture, and the open-aperture box follows via the
				// channel-modified event.
				if (this.isSelected()) {
					selectedWave.setOpenAperture(false, true);
				}
			    // setState runs before the notification, so the aperture controls are re-enabled
			    // by the time other listeners react.
			    setState();
			    EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), selectedWave);
			}
		} finally {
			m_IsListeningEdge = true;
		}
	}
	
	private void _update() {
		Wavelength selectedWave = NonProtocolModel.getInstance().getCurrentWavelength();
		// Syncs only with a current channel and outside its own write; objective changes also
		// trigger this because they can change whether edge mode is allowed.
		if (selectedWave != null && m_IsListeningEdge) {
			this.setSelected(selectedWave.getEdgeConfocalMode());
			setState();
		}
	}
	
	}
}
