/*
 * Builds a Swing panel that shows and edits the live scanner setup: the saved channel, the
 * excitation and emission filters, camera binning, exposure time and, on confocal systems, laser
 * power and the aperture. Control listeners send user changes to the shared ICScanner and
 * ScanManager instances. In the other direction, ScannerStatusChanged and a wavelength-definition
 * listener pull scanner state back into the controls, mostly through updateUIToScannerState. Every
 * control listener built in _init returns at once while m_IsCallbackHandlingEnabled is false, so
 * code can set widgets without writing back to the hardware. Which controls exist is fixed at
 * construction by isConfocal and isCytell, so several fields stay null and the methods check for
 * null before using them.
 */
package com.api.icsconnector.ui.panels;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.UserDefinedWavelengthConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTip;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipRoundedStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipTimingUtil;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLaser;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;
import com.api.ui.components.ComboBox;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxItemModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Registered with the shared scanner at the end of _init to receive scanner events, and notified
 * through lockStateModified when the main window's access state changes. Both constructors
 * delegate all setup to _init.
 */
public class WavelengthChooserPanel extends JPanel implements ICScannerListener, com.api.applications.boxer.listeners.LockStateModifiedListener
{
	// Instance memebers
	private final com.api.applications.boxer.ui.frames.BoxerAppWindow m_MainFrame;
	/**
	 * Holds the Frame that encloses the parent container, found through
	 * JOptionPane.getFrameForComponent.
	 */
	private final Frame m_Parent;
	/**
	 * Points at this panel so the anonymous listeners in _init can name the panel as the source of
	 * the WavelengthDefinitionEvent they raise.
	 */
	private final WavelengthChooserPanel s_Instance;
	private String m_User = null;
	/**
	 * Replaced by setRolePermissions; unlockUI and setEnabled compare it with "Analyst" to decide
	 * whether Save to Protocol may be enabled.
	 */
	private String m_Role = "Default";
	/**
	 * Placeholder entry. A wavelength-combo selection that equals it by equals is broadcast but
	 * not applied to the scanner, and updateUIToScannerState does not clear it.
	 */
	private UserDefinedWavelength m_EmptyWavelength;
	/**
	 * Shared config object taken from BoxerConfigEngine. The panel both raises selection events
	 * through it and listens on it for definition changes, so this panel also receives the events
	 * it raises.
	 */
	private UserDefinedWavelengthConfigInfo m_UserDefinedWavelengthConfigInfo;
	private WavelengthDefinitionPanel m_WavelengthDefinitionPanel;

    // Instance Memebers: ICScanner
	private ICScanner m_ICScanner;
	/**
	 * Both filter wheels are read once from the scanner's filter set in _init. The combo boxes and
	 * the wheel panels are filled from them and are not rebuilt when the filter set changes later.
	 */
	private ICFilterWheel m_ExFilterWheel;
	private ICFilterWheel m_EmFilterWheel;
	/**
	 * Stays null when isCytell is true, because the checkbox is then never created.
	 */
	private JCheckBox m_BrightfieldCheckBox = null;
	/**
	 * Created only on confocal systems, together with m_ApertureSpinner, so the two are null or
	 * non-null together.
	 */
	private JCheckBox m_OpenApertureCheckBox = null;
    private ComboBox m_WavelengthComboBox;
    private ComboBox m_EmFilterComboBox;
    private ComboBox m_ExFilterComboBox;
    /**
     * Kept in a field so the wavelength-definition handler can detach this exact listener while it
     * changes the selection in code and then attach it again.
     */
    private ActionListener m_WavelengthComboBoxActionListener;
    private JButton m_WavelengthDefinitionButton;
	private ActionButton m_SaveToProtocolButton;
    /**
     * Shown for three seconds when Save to Protocol finds the selected filter pair in more than
     * one protocol channel.
     */
    private BoxerBalloonTip m_SaveToProtocolTip;
    private BoxerBalloonTipStyle m_SaveToProtocolTipStyle;
    
    private ComboBox m_BinningComboBox;
    private BoxerNumberSpinner m_ExposureSpinner;
    private NumberFormatter m_ExposureFormatter;
    /**
     * These defaults are overwritten in _init with the config limits before the exposure spinner
     * is built.
     */
    private double m_MinExposureTime = 0.001;
    private double m_MaxExposureTime = 10.0;
    /**
     * Same shared scanner object as m_ICScanner; both are set from ICScanner.getSharedInstance()
     * in _init and are used interchangeably.
     */
    private ICScanner m_ScannerModel;
    private ScanManager m_ScanManager;
	
    // Instance Members: Colors
    private Color m_BackgroundColor;
    
    /**
     * Gate read by every control listener built in _init. The exposure listener also clears it
     * while it writes to the scanner, so a spinner change fired during that write returns early.
     * Outside callers switch it through setCallbackHandlingEnabled.
     */
    private boolean m_IsCallbackHandlingEnabled;
	
	// Instance members: GUI components
	private FilterWheelPanel m_ExFilterWheelPanel = null;
	/**
	 * Excitation wheel panel exists only on non-confocal systems; confocal systems use
	 * m_LaserPowerControlPanel in its place. Much of the class branches on which of the two is
	 * non-null.
	 */
	private FilterWheelPanel m_EmFilterWheelPanel;
	/**
	 * Created only on confocal systems. Its listeners and updateUIToScannerState treat shutter
	 * rows of zero as brightfield and disable it.
	 */
	private ApertureSpinner m_ApertureSpinner = null;
	/**
	 * Created only on confocal systems and placed in the left cell of m_ControlPanel where the
	 * excitation wheel panel goes otherwise.
	 */
	private LaserPowerControlPanel m_LaserPowerControlPanel = null;

    // Instance memebers: GUI components
	private JPanel m_NorthPanel;
	private JPanel m_CenterPanel;
	private JPanel m_ComboBoxPanel;
	private JPanel m_ControlPanel;
    /**
     * Selected means collapsed: setCollapsed() removes m_ControlPanel from the center panel while
     * this toggle is selected and puts it back when it is not.
     */
    private JToggleButton m_CollapseButton;


    /**
     * Short form: black foreground, the JPanel's own background, and the definition button shown.
     */
    public WavelengthChooserPanel(com.api.applications.boxer.ui.frames.BoxerAppWindow mainFrame, Container parent)
	{
        m_MainFrame = mainFrame;
		// JOptionPane.getFrameForComponent walks up to the enclosing Frame and returns
		// JOptionPane's shared root frame when there is none.
		m_Parent = JOptionPane.getFrameForComponent(parent);
		s_Instance = this;
		_init(Color.black, null, true, true);
	}
	

	/**
	 * Full form, letting the host pick the colors and whether the channel-definition button is
	 * added to the layout.
	 */
	public WavelengthChooserPanel(com.api.applications.boxer.ui.frames.BoxerAppWindow mainFrame, Container parent, Color foregroundColor, Color backgroundColor,
                                  boolean showChannelControls, boolean showDefinitionButton)
    {
        m_MainFrame = mainFrame;
        m_Parent = JOptionPane.getFrameForComponent(parent);
		s_Instance = this;
		_init(foregroundColor, backgroundColor, showChannelControls, showDefinitionButton);
	}


	/**
	 * Builds every control and its listener, lays them out, registers for scanner events and then
	 * syncs the widgets with the scanner. The order matters: updateUIToScannerState and
	 * _updateUserDefinedWavelengths read fields that must already exist, and the confocal-only
	 * fields must be created before the layout code adds them.
	 */
	private void _init(Color foregroundColor, Color backgroundColor, boolean showChannelControls, boolean showDefinitionButton)
	{
		// Colors and callback handling
		if (backgroundColor == null) {
			// With no background given, the panel's current background is kept and copied to the
			// sub-panels so they all match.
			m_BackgroundColor = getBackground();
		} else {
			m_BackgroundColor = backgroundColor;
		}
        // Config info must be set here, before the wavelength combo listener and the definition
        // listener below use it.
        m_UserDefinedWavelengthConfigInfo = BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo();
		m_IsCallbackHandlingEnabled = true;
		setBackground(m_BackgroundColor);

		// Initialize members
		m_ScannerModel = ICScanner.getSharedInstance();
        // All hardware writes in this panel go through either this manager or the scanner model;
        // filter, polychroic and laser changes use the manager.
        m_ScanManager = ScanManager.getSharedInstance();
        // Shows four decimals: 0.0125 displays as "0.0125" and 2.5 as "2.5000". The value class is
        // Double, so edited text parses to a Double, which the exposure listener and
        // getSelectedExposureTime cast to.
        m_ExposureFormatter = new NumberFormatter(new DecimalFormat("###0.0000"));
        m_ExposureFormatter.setValueClass(Double.class);
		m_EmptyWavelength = new UserDefinedWavelength("", "", "");
		m_ICScanner = ICScanner.getSharedInstance();
		// Wheels are captured here; later lookups by name also go through
		// m_ScannerModel.getFilterSet() at call time.
		m_EmFilterWheel = m_ICScanner.getFilterSet().getEmFilterWheel();
		m_ExFilterWheel = m_ICScanner.getFilterSet().getExFilterWheel();

        // Get the set of emission filter names
        String[] emFilterNams = new String[m_EmFilterWheel.getNumberOfFilters()];
        for (int i=0; i < m_EmFilterWheel.getNumberOfFilters(); i++) {
            emFilterNams[i] = m_EmFilterWheel.getFilterAt(i).getFilterName();
        }

        // Create the excitation filter wheel panel
        if (!BaseApplication.getInstance().isConfocal()) {
            // Only non-confocal systems get an excitation wheel panel; on confocal systems the
            // field remains null.
            m_ExFilterWheelPanel = new FilterWheelPanel(m_ExFilterWheel, "Excitation:");
            m_ExFilterWheelPanel.setBorder(GuiUtil.loweredbevelBorder);
            m_ExFilterWheelPanel.setBackground(m_BackgroundColor);
        }

        // Create the emission filter wheel panel
        m_EmFilterWheelPanel = new FilterWheelPanel(m_EmFilterWheel, "Emission:");
        // The emission wheel panel is built on every system, so the code below calls it without
        // null checks.
        m_EmFilterWheelPanel.setBorder(GuiUtil.loweredbevelBorder);
        m_EmFilterWheelPanel.setBackground(m_BackgroundColor);

        // Brightfield counts as licensed when either license check on ScanManager passes. The
        // result decides whether the brightfield checkbox is enabled and shown and whether the
        // Brightfield excitation combo item is enabled.
        boolean brightfieldLicensed = ScanManager.getSharedInstance().isIatia_QPI_Licensed() || ScanManager.getSharedInstance().isBrightFieldLicensed();

        // Create the brightfield checkbox
        if (!BaseApplication.getInstance().isCytell()) {
            // An unlicensed checkbox is both disabled and hidden, but it still occupies its grid
            // cell in the camera panel.
            m_BrightfieldCheckBox = new JCheckBox("Brightfield");
            m_BrightfieldCheckBox.setForeground(foregroundColor);
            m_BrightfieldCheckBox.setSelected(false);
            m_BrightfieldCheckBox.setEnabled(brightfieldLicensed);
            m_BrightfieldCheckBox.setVisible(brightfieldLicensed);
            // Selecting brightfield moves the excitation wheel to the filter named "Brightfield"
            // and sets shutter rows to zero on confocal systems. Clearing it restores the
            // scanner's last non-brightfield excitation filter, or wheel position 0 when there is
            // none, and restores the aperture.
            m_BrightfieldCheckBox.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (!m_IsCallbackHandlingEnabled) return;                
                    if (m_BrightfieldCheckBox.isSelected()) {
                        // A wheel without a filter by that name leaves the excitation filter
                        // unchanged.
                        ICFilter filter = m_ScannerModel.getFilterSet().getExFilterWheel().getFilterByName("Brightfield");
                        if (filter != null) {
                            m_ScanManager.setExcitationFilter(filter);
                        }
                        if (m_OpenApertureCheckBox != null) {
                            m_OpenApertureCheckBox.setEnabled(false);
                            if (m_ApertureSpinner != null) {
                                m_ApertureSpinner.setEnabled(false);
                            }
                            // Zero shutter rows is the state that updateUIToScannerState and
                            // ScannerStatusChanged treat as brightfield, disabling both aperture
                            // controls.
                            m_ScannerModel.setShutterRows(0);
                        }
                    } else {
                        // Uses the scanner's record of the previous non-brightfield filter so
                        // leaving brightfield returns to the earlier channel rather than to a
                        // fixed position.
                        ICFilter filter = m_ScannerModel.getLastNonBrightfieldExcitationFilter();
                        if (filter != null) {
                            m_ScanManager.setExcitationFilter(filter);
                        } else {
                            // Fallback when the scanner has no previous filter: the filter at
                            // wheel index 0.
                            filter = m_ScannerModel.getFilterSet().getExFilterWheel().getFilterAt(0);
                            if (filter != null) {
                                m_ScanManager.setExcitationFilter(filter);
                            }                        
                        }
                        if (m_OpenApertureCheckBox != null) {
                            m_OpenApertureCheckBox.setEnabled(true);
                            if (m_ApertureSpinner != null) {
                                m_ApertureSpinner.setEnabled(!m_OpenApertureCheckBox.isSelected());
                                // Rows sent to the scanner depend on the checkbox: when it is
                                // checked, the configured open-aperture row count; otherwise the
                                // spinner's current row value. The spinner is enabled only while
                                // the checkbox is clear.
                                m_ScannerModel.setShutterRows(m_OpenApertureCheckBox.isSelected()
                                		? BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows() 
                                		: m_ApertureSpinner.getRowsValue());
                            }
                        }
                    }
                }
            });
        }

        // Create the emission filter combo box
        m_EmFilterComboBox = new ComboBox();
        // The emission combo lists every emission filter except one named "Brightfield"; the
        // excitation combo below keeps that entry and only disables it when unlicensed.
        m_EmFilterComboBox.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
        m_EmFilterComboBox.setLightWeightPopupEnabled(false);
        m_EmFilterComboBox.setEditable(false);
        // Items wrap the ICFilter itself, so listeners and getters recover it through
        // ComboBoxItem.getObject.
        for (int i=0; i < m_EmFilterWheel.getNumberOfFilters(); i++) {
            ICFilter item = m_EmFilterWheel.getFilterAt(i);
            if (!item.getFilterName().equals("Brightfield")) {
                m_EmFilterComboBox.addItem(new ComboBoxItem(item, true));
            }
        }
        // Forwards the chosen emission filter to ScanManager; a null selection or a null wrapped
        // filter is ignored.
        m_EmFilterComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (!m_IsCallbackHandlingEnabled) return;                
                ComboBoxItem item = (ComboBoxItem)m_EmFilterComboBox.getSelectedItem();
                if (item != null) {
                    ICFilter emFilter = (ICFilter)item.getObject();
                    if (emFilter != null) {
                        m_ScanManager.setEmissionFilter(emFilter);
                    }
                }                    
            }               
        });

        // Create the excitation filter combo box
        m_ExFilterComboBox = new ComboBox();
        // Same widget settings as the emission combo so the two sit evenly in the bottom strip.
        m_ExFilterComboBox.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
        m_ExFilterComboBox.setLightWeightPopupEnabled(false);
        m_ExFilterComboBox.setEditable(false);
        for (int i=0; i < m_ExFilterWheel.getNumberOfFilters(); i++) {
            ICFilter item = m_ExFilterWheel.getFilterAt(i);
            boolean isEnabled = true;
            // The Brightfield item is added in any case but marked disabled when neither license
            // check passed.
            if (item.getFilterName().equals("Brightfield") && !brightfieldLicensed) {
                isEnabled = false;
            }
            m_ExFilterComboBox.addItem(new ComboBoxItem(item, isEnabled));
        }
        // After changing the excitation filter, the aperture spinner is retuned to the new
        // filter's wavelength and its previous row value is put back.
        m_ExFilterComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (!m_IsCallbackHandlingEnabled) return;
                ComboBoxItem item = (ComboBoxItem)m_ExFilterComboBox.getSelectedItem();
                if (item != null) {
                    ICFilter exFilter = (ICFilter)item.getObject();
                    if (exFilter != null) {
                        // Row value is read before the filter change because setWavelength is
                        // called afterwards; zero, or no spinner on non-confocal systems, means
                        // nothing is restored.
                        int currentAperatureSetting = 0;
                        if (m_ApertureSpinner != null) {
                            currentAperatureSetting = m_ApertureSpinner.getRowsValue();
                        }
                        // The scanner's current excitation filter is read back right after this
                        // call, so the aperture follows what the scanner reports rather than the
                        // combo item.
                        m_ScanManager.setExcitationFilter(exFilter);
                        if (m_ApertureSpinner != null) {
                            // The wavelength is cast to int, which truncates: 488.7 nm becomes
                            // 488.
                            m_ApertureSpinner.setWavelength((int)m_ScannerModel.getCurrentExcitationFilter().getWaveLength_nm());
                            // Restore aperture settings between filter changes
                            if (currentAperatureSetting > 0) {
                                // Only positive row values are restored, so a zero reading leaves
                                // whatever setWavelength set.
                                m_ApertureSpinner.setRowsValue(currentAperatureSetting);
                            }
                        }
                    }
                }
               
            }                
        });

        // Create the wavelength combo box
		m_WavelengthComboBox = new ComboBox();
		// Starts with no selection; _updateUserDefinedWavelengths fills the model at the end of
		// _init.
		m_WavelengthComboBox.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
		m_WavelengthComboBox.setLightWeightPopupEnabled(false);
		m_WavelengthComboBox.setEditable(false);
		// No item is selected at first, so the listener's null check skips any event fired here.
		m_WavelengthComboBox.setSelectedIndex(-1);
		// Handles a channel pick: first broadcasts WDE_USER_DEFINED_WAVELENGTH_SELECTED through
		// the config info so other views can follow, then moves both filter wheels, sets the
		// polychroic and, on confocal systems, the laser power. The panel's own definition
		// listener also receives that event and reselects the same item with this listener
		// detached, so the event does not loop.
		m_WavelengthComboBoxActionListener = new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				if (!m_IsCallbackHandlingEnabled) return;				
				if (m_WavelengthComboBox.getSelectedItem() != null) {
					// The selected item's object is cast straight to UserDefinedWavelength, so
					// every item in this combo must wrap one.
					UserDefinedWavelength udwl = (UserDefinedWavelength) ((ComboBoxItem)m_WavelengthComboBox.getSelectedItem()).getObject();
			        // Notify user-defined wavelength manager of the selection
					WavelengthDefinitionEvent evt = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_SELECTED, s_Instance, udwl);
					// The event carries the channel name and both filter names as well as the
					// wavelength object itself.
					evt.setUserDefinedWavelengthName(udwl.getName());
					evt.setEmFilterName(udwl.getEmFilterName());
					evt.setExFilterName(udwl.getExFilterName());
					// Broadcast happens even for the placeholder entry; only the scanner updates
					// below are skipped for it.
					m_UserDefinedWavelengthConfigInfo.notifyEvent(evt);
					
					// Placeholder selections stop here, after the broadcast and before any
					// hardware change.
					if (udwl != null && !udwl.equals(m_EmptyWavelength)) {
						String emFilterName = udwl.getEmFilterName();
						String exFilterName = udwl.getExFilterName();
						
						ICFilterSet filterSet = m_ScannerModel.getFilterSet();
						ICFilter emFilter = filterSet.getEmFilterWheel().getFilterByName(emFilterName);
						ICFilter exFilter = filterSet.getExFilterWheel().getFilterByName(exFilterName);
						// Filter names the wheels do not know become null here; _updateFilters
						// then leaves that index at -1.
						_updateFilters(emFilter, exFilter);

                        // Set the polychroic filter
                        String polychroicName = udwl.getSelectedPolychroic();
                        // The polychroic is optional. Names are matched by displayed name, and a
                        // name with no matching mirror is skipped.
                        if (polychroicName != null) {
                            // The lookup uses the displayed name, the same text that
                            // updateUIToScannerState and ScannerStatusChanged compare against.
                            ICPolychroicMirror mirror = m_ICScanner.getICPolychroicMirrorList().getPolychroicMirrorByDisplayedName(polychroicName);
                            if (mirror != null) {
                                m_ScanManager.setPolychroic(mirror);
                            }
                        }
                        if (BaseApplication.getInstance().isConfocal())
                        {
                            // The channel stores laser power in percent while ScanManager takes a
                            // fraction: 75 becomes 0.75. The power is tied to the excitation
                            // filter found above.
                            m_ScanManager.setLaserPower(exFilter, udwl.getLaserPower_pct()/100.0);
                        }
					}
				}
			}
		};
        // Registered through the field so the definition listener can remove and add back this
        // same instance.
        m_WavelengthComboBox.addActionListener(m_WavelengthComboBoxActionListener);
        // Fixed at 120 pixels wide and the standard widget height, used for minimum, preferred and
        // maximum size alike.
        Dimension comboBoxSize = new Dimension(120, UIUtility.getDefaultWidgetHeight());
        m_WavelengthComboBox.setMaximumSize(comboBoxSize);
        m_WavelengthComboBox.setMinimumSize(comboBoxSize);
        m_WavelengthComboBox.setPreferredSize(comboBoxSize);

        // Create the user-defined wavelength definition button
        m_WavelengthDefinitionButton = new JButton(SimpleImageIcon.loadImageIcon("/images/wavelength20.png"));
		// The button is built on every system, but _init adds it to the layout only when
		// showDefinitionButton is true.
		m_WavelengthDefinitionButton.setToolTipText("Manage defined channels");
		m_WavelengthDefinitionButton.setMargin(new Insets(0, 6, 0, 6));
        Dimension buttonSize = new Dimension(50, UIUtility.getDefaultWidgetHeight());
        m_WavelengthDefinitionButton.setSize(buttonSize);
        m_WavelengthDefinitionButton.setPreferredSize(buttonSize);
        m_WavelengthDefinitionButton.setMinimumSize(buttonSize);
        m_WavelengthDefinitionButton.setMaximumSize(buttonSize);
        // Opens the wavelength manager window owned by the main frame; the panel learns of edits
        // through the definition listener below.
        m_WavelengthDefinitionButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				if (!m_IsCallbackHandlingEnabled) return;
                // Edits made there come back as WavelengthDefinitionEvents on the shared config
                // info.
                m_MainFrame.displayUserDefinedWavelengthManagerUI();
			}
		});
        
		// Reacts to every wavelength-definition event. A selection event mirrors the chosen item
		// into this combo, or clears it when the event carries no value. Any other event rebuilds
		// the list and resyncs from the scanner.
		m_UserDefinedWavelengthConfigInfo.addWavelengthDefinitionEventListener(new WavelengthDefinitionListener()
		{
            public void wavelengthDefinitionHandler(WavelengthDefinitionEvent evt)
			{
				if (!m_IsCallbackHandlingEnabled) return;				

				// The action listener is detached while the selection is changed in code, so the
				// change is not treated as a user pick that would broadcast again and move
				// hardware.
				m_WavelengthComboBox.removeActionListener(m_WavelengthComboBoxActionListener);
				// Event 4: a user-defined wavelength was selected
				if (evt.getEventID() == WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_SELECTED) {
                    // The event value is handed to setSelectedItem as it is, while the combo holds
                    // ComboBoxItems; the combo decides how the two compare.
                    if (evt.getValue() != null) {
                        m_WavelengthComboBox.setSelectedItem(evt.getValue());
                    } else {
                        m_WavelengthComboBox.setSelectedIndex(-1);
                    }
				} else {
					// The list is rebuilt first and the scanner state applied after, so
					// updateUIToScannerState judges the restored selection against current
					// filters.
					_updateUserDefinedWavelengths();
                    updateUIToScannerState();
				}
				// Reattached on every path through this handler so later user picks are handled
				// again.
				m_WavelengthComboBox.addActionListener(m_WavelengthComboBoxActionListener);
			}
		});

        // Create the binning combo box
        int binningMax = m_ICScanner.getCamera().getMaxBinningX();
        // The array is zero-based, so factor i goes into slot i-1.
        ComboBoxItem[] items = new ComboBoxItem[binningMax];
        for (int i=1; i <= binningMax; i++) {
            Integer itemValue = new Integer(i);
            items[i-1] = new ComboBoxItem(itemValue, true);
            items[i-1].setText(itemValue + " X " + itemValue);
        }
        Dimension size = new Dimension(80, UIUtility.getDefaultWidgetHeight());
        // Built from the array, so the choices stay fixed for the panel's lifetime even if the
        // camera changes.
        m_BinningComboBox = new ComboBox(items);
        m_BinningComboBox.setLightWeightPopupEnabled(false);
        m_BinningComboBox.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
        m_BinningComboBox.setMinimumSize(size);
        m_BinningComboBox.setPreferredSize(size);
        // Row count equals the item count, so every factor shows without a scroll bar.
        m_BinningComboBox.setMaximumRowCount(items.length);
        // The selected item is unwrapped to an int and written to the scanner. The listener
        // expects a selection to exist, as getSelectedBinning does.
        m_BinningComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (!m_IsCallbackHandlingEnabled) return;                
                ComboBoxItem item = (ComboBoxItem)m_BinningComboBox.getSelectedItem();
                // The wrapped object must be an Integer, as built above.
                int bin = ((Integer)item.getObject()).intValue();
                m_ScannerModel.setBinning(bin);
            }                
        });

        // Create the exposure spinner
        BoxerApplicationConfigInfo bacInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
        // Config limits replace the field defaults before the spinner model is built.
        m_MinExposureTime = bacInfo.getMinExposureTime_secs();
        m_MaxExposureTime = bacInfo.getMaxExposureTime_secs();
        double exposureTime = m_ScannerModel.getCamera().getExposure_sec();
        double increment = 0.01;
        size = new Dimension(80, UIUtility.getDefaultWidgetHeight());
        
        // The range is widened to include the camera's current exposure so the model starts valid:
        // a camera at 0.0005 s with a config minimum of 0.001 s gives a minimum of 0.0005. The
        // step is 0.01 s.
        m_ExposureSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(exposureTime,
                Math.min(exposureTime, m_MinExposureTime), Math.max(exposureTime, m_MaxExposureTime), increment));
        m_ExposureSpinner.enforceLimits(true);
        m_ExposureSpinner.setNumberFormatter(new DefaultFormatterFactory(m_ExposureFormatter, m_ExposureFormatter, m_ExposureFormatter));
        m_ExposureSpinner.setMaximumSize(size);
		m_ExposureSpinner.setMinimumSize(size);
        m_ExposureSpinner.setPreferredSize(size);
        // Writes each spinner change to the scanner with callback handling cleared, then sets it
        // again. This turns the gate on at the end even if a caller had disabled it, provided the
        // first check passed.
        m_ExposureSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                if (!m_IsCallbackHandlingEnabled) return;                
                // Cleared during the write so any spinner change fired while the scanner updates
                // returns at the first check.
                m_IsCallbackHandlingEnabled = false;
                double exposureTime = ((Double)m_ExposureSpinner.getValue()).doubleValue();
                m_ScannerModel.setExposureTime_sec(exposureTime);
                m_IsCallbackHandlingEnabled = true;
            }
        });

		// Create the "Save to Protocol" button
		m_SaveToProtocolButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/save_to_protocol20.png"));
        // Narrow 32-pixel button sized to the default widget height, matching the combo boxes in
        // the same row.
        Dimension buttonSize2 = new Dimension(32, UIUtility.getDefaultWidgetHeight());
        m_SaveToProtocolButton.setMinimumSize(buttonSize2);
		m_SaveToProtocolButton.setMaximumSize(buttonSize2);
		m_SaveToProtocolButton.setPreferredSize(buttonSize2);
		m_SaveToProtocolButton.setMargin(new Insets(0, 10, 0, 10));
		m_SaveToProtocolButton.setToolTipText("Save the settings to the current protocol.");		
		// Copies the live settings into the current protocol. It looks for protocol channels with
		// the same excitation and emission filter names: with no match a new Wavelength is
		// appended, with exactly one match that entry is updated, and with more than one only the
		// balloon tip is shown and nothing changes. Every branch that saves calls
		// notifyChannelsChanged afterwards so channel views reload.
		m_SaveToProtocolButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
			    if (!m_IsCallbackHandlingEnabled) return;			    
                // Set by a Cancel answer to the objective-lens question; it blocks the save in the
                // confocal branches.
                boolean cancelOperation = false;
                
                // The protocol is fetched once here, but the branches append to or index into
                // ProtocolConfig.getCurrentProtocol() again when they save.
                AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                ((ComboBoxItem)m_BinningComboBox.getSelectedItem()).toString();
                // getSelectedBinning needs a selected binning item; this is the value compared
                // with the protocol camera's binning.
                int scannerBinning = getSelectedBinning();

                // Check if selected channel is already in the protocol
                int idx = 0;
                // After the loop, channelMatches counts matching channels and matchingChannelIndex
                // holds the position of the last match, or -1 when none matched.
                int channelMatches = 0;
                int matchingChannelIndex = -1;
                // Channels come from the protocol editor, but the matching index is later used on
                // the protocol's wavelength list, so the two lists must be in the same order.
                for (ChannelSetupInfo channel : BoxerAppWindow.getProtocolEditorWizardUI().getChannelSetupInfoList()) {
                    if (channel.getExFilterName().equals(getSelectedExcitationFilterName()) &&
                            channel.getEmFilterName().equals(getSelectedEmissionFilterName())) {
                        // With channels A, B and C where only B matches, the index ends as 1 and
                        // the count as 1.
                        matchingChannelIndex = idx;
                        channelMatches++;
                    }
                    idx++;
                }

                // Add the wavelength to the end of the list if not found
                if (channelMatches == 0) {
                    // A new channel is added only when protocolPasswordExists returns false for
                    // the protocol's encrypted password; otherwise the zero-match branch saves
                    // nothing.
                    if (!PasswordManager.getSharedInstance().protocolPasswordExists(protocol.getEncryptedPassword())) {
                        // Prompt user for enabling conflicting settings
                        if (protocol.getCamera().getBinning() != scannerBinning) {
                            // Binning is a protocol-wide camera setting, so a mismatch asks first;
                            // Cancel or closing the dialog leaves the protocol untouched.
                            int result = JOptionPane.showConfirmDialog(null, "The binning level does not match.\nDo you want to change the protocol to use " + scannerBinning + " binning?", "Save to Protocol", JOptionPane.OK_CANCEL_OPTION);
                            // OK both changes the protocol's binning and saves the channel; the
                            // channel itself carries no binning.
                            if (result == JOptionPane.OK_OPTION) {                            
                                // Confocal channels also save open aperture, laser power and
                                // aperture rows; non-confocal ones save only filters and exposure.
                                if (BaseApplication.getInstance().isConfocal()) {
                                    // Configure aperture settings
                                    ICLen currentLens = m_ScanManager.getCurrentLens();
                                    // Aperture rows are boxed so that a No answer below can store
                                    // null in the channel.
                                    Integer apertureRows = m_ApertureSpinner.getRowsValue();
                                    // The aperture depends on the objective, so when the scanner's
                                    // lens differs from the objective chosen in the protocol
                                    // editor the user must choose: Yes switches the editor to the
                                    // scanner's lens, No saves without aperture rows, Cancel stops
                                    // the save. An answer that matches no case keeps the spinner
                                    // rows.
                                    if (currentLens.getId() != BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId()) {
                                        // showConfirmDialog with no option type offers Yes, No and
                                        // Cancel.
                                        switch (JOptionPane.showConfirmDialog(null, "The objective lens does not match, so the aperture cannot be set.\nDo you want to change the protocol to use " + currentLens.getName() + "?")) {
                                        case JOptionPane.YES_OPTION:                                        
                                            BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().setSelectedLenById(currentLens.getId());
                                            break;
                                        case JOptionPane.NO_OPTION:
                                            // No keeps the rest of the channel and leaves its
                                            // aperture rows null.
                                            apertureRows = null;
                                            break;
                                        case JOptionPane.CANCEL_OPTION:
                                            // Cancel only sets the flag; the laser power is still
                                            // read, but nothing is written.
                                            cancelOperation = true;
                                            break;                                    
                                        }
                                    }
                                    
                                    // Configure laser settings
                                    double laserPowerPct = m_LaserPowerControlPanel.getSelectedLaserPower() * 100.0;
                                    // Fraction times 100, truncated toward zero: 0.456 becomes
                                    // 45.6 and then 45.
                                    int laserPowerValue = (new Double(laserPowerPct)).intValue();
                                    
                                    // Binning is changed only inside this guard, so a Cancel on
                                    // the lens question also leaves the binning alone.
                                    if (!cancelOperation) {
                                        // Configure camera settings
                                        protocol.getCamera().setBinning(scannerBinning);
                                        
                                        // Create new wavelength for confocal systems
                                        Wavelength wavelength = Wavelength.getDefaultWavelength();
                                        
                                        // Set excitation filter, wavelength
                                        String exFilterName = getSelectedExcitationFilterName();
                                        // Filter names come from the combo boxes, not from the
                                        // wheel panels.
                                        wavelength.setExFilterName(exFilterName);
                                        // Nominal wavelengths are looked up by filter name, with
                                        // true for the excitation wheel and false for the emission
                                        // wheel.
                                        wavelength.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(exFilterName, true));
                                        
                                        // Set emission filter, wavelength
                                        String emFilterName = getSelectedEmissionFilterName();
                                        wavelength.setEmFilterName(emFilterName);
                                        wavelength.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(emFilterName, false));
                                        
                                        // Set open aperture, exposure settings
                                        wavelength.setOpenAperture(m_OpenApertureCheckBox.isSelected());
                                        // Exposure is read from the spinner, not from the camera,
                                        // so an edit the scanner has not yet reported is still
                                        // saved.
                                        wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                                        
                                        // Set laser power, aperture rows
                                        wavelength.setLaser_power_pct(laserPowerValue);
                                        // Either the spinner's row value or null when the user
                                        // chose No above.
                                        wavelength.setAperture_rows(apertureRows);
                                        
                                        // Update the wavelength table
                                        ProtocolConfig.getCurrentProtocol().getWavelengths().add(wavelength);
                                        // Channel views reload only after the list has changed.
                                        EventNotifier.getInstance().notifyChannelsChanged();
                                    }
                                } else {
                                    // Configure camera settings
                                    protocol.getCamera().setBinning(scannerBinning);
                                    
                                    // Create new wavelength for non-confocal systems
                                    Wavelength wavelength = Wavelength.getDefaultWavelength();
                                    
                                    // Set excitation filter, wavelength
                                    String exFilterName = getSelectedExcitationFilterName();
                                    // Non-confocal branch: no laser or aperture settings are
                                    // stored, so those keep whatever
                                    // Wavelength.getDefaultWavelength() gave.
                                    wavelength.setExFilterName(exFilterName);
                                    wavelength.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(exFilterName, true));
                                    
                                    // Set emission filter, wavelength
                                    String emFilterName = getSelectedEmissionFilterName();
                                    wavelength.setEmFilterName(emFilterName);
                                    wavelength.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(emFilterName, false));

                                    // Set exposure settings
                                    wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                                    
                                    // Update the wavelength table
                                    ProtocolConfig.getCurrentProtocol().getWavelengths().add(wavelength);
                                    // Notified after the append, as in the confocal branch.
                                    EventNotifier.getInstance().notifyChannelsChanged();
                                }
                            }
                        } else {
                            // Binning already matches, so the same steps run without the binning
                            // question; the binning is still written, to the same value.
                            if (BaseApplication.getInstance().isConfocal()) {
                                // Configure aperture settings
                                ICLen currentLens = m_ScanManager.getCurrentLens();
                                // Same lens check as in the binning branch: Yes, No and Cancel act
                                // the same way here.
                                Integer apertureRows = m_ApertureSpinner.getRowsValue();
                                if (currentLens.getId() != BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId()) {
                                    switch (JOptionPane.showConfirmDialog(null, "The objective lens does not match, so the aperture cannot be set.\nDo you want to change the protocol to use " + currentLens.getName() + "?")) {
                                    case JOptionPane.YES_OPTION:                                        
                                        BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().setSelectedLenById(currentLens.getId());
                                        break;
                                    case JOptionPane.NO_OPTION:
                                        apertureRows = null;
                                        break;
                                    case JOptionPane.CANCEL_OPTION:
                                        cancelOperation = true;
                                        break;                                    
                                    }
                                }
                                
                                // Configure laser settings
                                double laserPowerPct = m_LaserPowerControlPanel.getSelectedLaserPower() * 100.0;
                                // Same truncation: 0.999 saves as 99.
                                int laserPowerValue = (new Double(laserPowerPct)).intValue();
                                
                                // All protocol writes, including binning, wait until the lens
                                // question has been answered with something other than Cancel.
                                if (!cancelOperation) {
                                    // Configure camera settings
                                    protocol.getCamera().setBinning(scannerBinning);
                                    
                                    // Create new wavelength for confocal systems
                                    Wavelength wavelength = Wavelength.getDefaultWavelength();
                                    
                                    // Set excitation filter, wavelength
                                    String exFilterName = getSelectedExcitationFilterName();
                                    wavelength.setExFilterName(exFilterName);
                                    wavelength.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(exFilterName, true));
                                    
                                    // Set emission filter, wavelength
                                    String emFilterName = getSelectedEmissionFilterName();
                                    wavelength.setEmFilterName(emFilterName);
                                    wavelength.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(emFilterName, false));
                                    
                                    // Set open aperture, exposure settings
                                    wavelength.setOpenAperture(m_OpenApertureCheckBox.isSelected());
                                    wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                                    
                                    // Set laser power, aperture rows
                                    wavelength.setLaser_power_pct(laserPowerValue);
                                    wavelength.setAperture_rows(apertureRows);
                                    
                                    // Update the wavelength table
                                    ProtocolConfig.getCurrentProtocol().getWavelengths().add(wavelength);
                                    // Appended at the end, so it becomes the last channel.
                                    EventNotifier.getInstance().notifyChannelsChanged();
                                }
                            } else {
                                // Configure camera settings
                                protocol.getCamera().setBinning(scannerBinning);
                                
                                // Create new wavelength for non-confocal systems
                                Wavelength wavelength = Wavelength.getDefaultWavelength();
                                
                                // Set excitation filter, wavelength
                                String exFilterName = getSelectedExcitationFilterName();
                                // Non-confocal append when binning already matches: filters and
                                // exposure only.
                                wavelength.setExFilterName(exFilterName);
                                wavelength.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(exFilterName, true));
                                
                                // Set emission filter, wavelength
                                String emFilterName = getSelectedEmissionFilterName();
                                wavelength.setEmFilterName(emFilterName);
                                wavelength.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(emFilterName, false));

                                // Set exposure settings
                                wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                                
                                // Update the wavelength table
                                ProtocolConfig.getCurrentProtocol().getWavelengths().add(wavelength);
                                EventNotifier.getInstance().notifyChannelsChanged();
                            }                            
                        }
                    }
                }
                else if (channelMatches == 1) {
                    // One match: the existing protocol entry is updated in place. Its filter names
                    // already match, so only exposure and, on confocal systems, open aperture,
                    // laser power and aperture rows change. This branch does not check
                    // PasswordManager.
                    Wavelength wavelength = null;

                    // Prompt user for enabling conflicting settings
                    if (protocol.getCamera().getBinning() != scannerBinning) {
                        // Same binning question as the zero-match branch; Cancel leaves the
                        // matching channel unchanged.
                        int result = JOptionPane.showConfirmDialog(null, "Binning does not match.\nDo you want to change the protocol to use " + scannerBinning + " binning?", "Save to Protocol", JOptionPane.OK_CANCEL_OPTION);
                        // OK changes the protocol binning and then updates the channel.
                        if (result == JOptionPane.OK_OPTION) {                            
                            // Confocal update follows the same lens question and Cancel rule as
                            // when a channel is added.
                            if (BaseApplication.getInstance().isConfocal()) {
                                // Configure aperture settings
                                ICLen currentLens = m_ScanManager.getCurrentLens();
                                Integer apertureRows = m_ApertureSpinner.getRowsValue();
                                if (currentLens.getId() != BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId()) {
                                    switch (JOptionPane.showConfirmDialog(null, "The objective lens does not match, so the aperture cannot be set.\nDo you want to change the protocol to use " + currentLens.getName() + "?")) {
                                    case JOptionPane.YES_OPTION:                                        
                                        BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().setSelectedLenById(currentLens.getId());
                                        break;
                                    case JOptionPane.NO_OPTION:
                                        apertureRows = null;
                                        break;
                                    case JOptionPane.CANCEL_OPTION:
                                        cancelOperation = true;
                                        break;                                    
                                    }
                                }
                                
                                // Configure laser settings
                                double laserPowerPct = m_LaserPowerControlPanel.getSelectedLaserPower() * 100.0;
                                int laserPowerValue = (new Double(laserPowerPct)).intValue();
                                
                                // Binning and the channel are written together inside this guard.
                                if (!cancelOperation) {
                                    // Configure camera settings
                                    protocol.getCamera().setBinning(scannerBinning);
                                    // Looked up by the index found in the editor's channel list.
                                    wavelength = ProtocolConfig.getCurrentProtocol().getWavelengths().get(matchingChannelIndex);
                                    
                                    // Set open aperture, exposure settings
                                    wavelength.setOpenAperture(m_OpenApertureCheckBox.isSelected());
                                    wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                                    
                                    // Set laser power, aperture rows
                                    wavelength.setLaser_power_pct(laserPowerValue);
                                    wavelength.setAperture_rows(apertureRows);
                                    
                                    // Update the wavelength table
                                    EventNotifier.getInstance().notifyChannelsChanged();
                                }
                            } else {
                                // Configure camera settings
                                protocol.getCamera().setBinning(scannerBinning);
                                // Non-confocal update after binning was accepted: only the
                                // exposure of the matched channel changes.
                                wavelength = ProtocolConfig.getCurrentProtocol().getWavelengths().get(matchingChannelIndex);
                                
                                // Set exposure settings
                                wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                                
                                // Update the wavelength table
                                EventNotifier.getInstance().notifyChannelsChanged();
                            }                            
                        }
                    } else {
                        // Binning already matches: the confocal path runs the lens question, and
                        // the non-confocal path below just updates exposure.
                        if (BaseApplication.getInstance().isConfocal()) {
                            // Configure aperture settings
                            ICLen currentLens = m_ScanManager.getCurrentLens();
                            Integer apertureRows = m_ApertureSpinner.getRowsValue();
                            if (currentLens.getId() != BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId()) {
                                switch (JOptionPane.showConfirmDialog(null, "The objective lens does not match, so the aperture cannot be set.\nDo you want to change the protocol to use " + currentLens.getName() + "?")) {
                                case JOptionPane.YES_OPTION:                                        
                                    BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().setSelectedLenById(currentLens.getId());
                                    break;
                                case JOptionPane.NO_OPTION:
                                    apertureRows = null;
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    cancelOperation = true;
                                    break;                                    
                                }
                            }
                            
                            // Configure laser settings
                            double laserPowerPct = m_LaserPowerControlPanel.getSelectedLaserPower() * 100.0;
                            int laserPowerValue = (new Double(laserPowerPct)).intValue();
                            
                            // Unlike the paths that accept a binning change, nothing here writes
                            // the camera binning.
                            if (!cancelOperation) {
                                // Get the matching wavelength
                                wavelength = ProtocolConfig.getCurrentProtocol().getWavelengths().get(matchingChannelIndex);
                                
                                // Set open aperture, exposure settings
                                wavelength.setOpenAperture(m_OpenApertureCheckBox.isSelected());
                                wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                                
                                // Set laser power, aperture rows
                                wavelength.setLaser_power_pct(laserPowerValue);
                                wavelength.setAperture_rows(apertureRows);
                                
                                // Update the wavelength table
                                EventNotifier.getInstance().notifyChannelsChanged();
                            }
                        } else {
                            // Non-confocal with matching binning: no dialog at all, only exposure
                            // is updated.
                            wavelength = ProtocolConfig.getCurrentProtocol().getWavelengths().get(matchingChannelIndex);
                            
                            // Set exposure settings
                            wavelength.setExposure_sec(((Double)m_ExposureSpinner.getValue()).doubleValue());
                            
                            // Update the wavelength table
                            EventNotifier.getInstance().notifyChannelsChanged();
                        }                            
                    }
                } else {
                    // Post message about multiple channel instances
                    BoxerBalloonTipTimingUtil.showTimedBalloon(m_SaveToProtocolTip, 3000, false);
                }
			}
		});
	    // Rounded balloon with a pale yellow fill and black border.
	    m_SaveToProtocolTipStyle = new BoxerBalloonTipRoundedStyle(10, 10, 3, new Color(254, 255, 221), Color.BLACK);
	    // Anchored below and to the left of the Save button; Save shows it through the timing
	    // helper when more than one channel matches.
	    m_SaveToProtocolTip = new BoxerBalloonTip(
	    		m_SaveToProtocolButton,
	    		"<html><b>Cannot Save To Protocol</b></html>",
	    		"There are multiple instances of this channel in the protocol.",
	    		m_SaveToProtocolTipStyle,
	    		BoxerBalloonTip.Orientation.BELOW_LEFT,
	    		BoxerBalloonTip.AttachLocation.SOUTH, 10, 15, false);
	    // Icon shown at the left of the tip text, with a 10-pixel gap.
	    m_SaveToProtocolTip.setIcon(SimpleImageIcon.loadImageIcon("/images/info.png"));
	    m_SaveToProtocolTip.setIconTextGap(10);

        // Confocal systems replace the excitation wheel panel with a laser power panel built on
        // the same excitation wheel.
        if (BaseApplication.getInstance().isConfocal()) {
            // Laser power readings come from this panel, so the Save branches on confocal systems
            // depend on it existing.
            m_LaserPowerControlPanel = new LaserPowerControlPanel(m_ExFilterWheel);
            m_LaserPowerControlPanel.setBorder(GuiUtil.loweredbevelBorder);
            // When the laser panel picks a filter, it becomes the scanner's excitation filter and
            // the aperture is retuned to its wavelength, keeping the previous row value if it was
            // positive, as in the excitation combo listener.
            m_LaserPowerControlPanel.addFilterWheelEventListener(new com.api.icsconnector.events.FilterWheelEventListener() {
			public void filterWheelStatusChanged(com.api.icsconnector.events.FilterWheelEvent event) {
				if (!m_IsCallbackHandlingEnabled) return;				
                // Events without a filter value are ignored.
                ICFilter filter = (ICFilter)event.getValue();
                if (filter != null) {
                    if(m_IsCallbackHandlingEnabled) {
                        m_ScanManager.setExcitationFilter(filter);
                    }
                    if (m_ApertureSpinner != null) {
                        int currentAperatureSetting = m_ApertureSpinner.getRowsValue();
                        // Rows are read before retuning so a positive value can be put back; the
                        // wavelength is truncated to whole nanometres.
                        m_ApertureSpinner.setWavelength((int)m_ScannerModel.getCurrentExcitationFilter().getWaveLength_nm());
                        // Restore aperture settings between filter changes
                        if (currentAperatureSetting > 0) {
                            // Restores the user's aperture across filter changes, as the
                            // excitation combo listener does.
                            m_ApertureSpinner.setRowsValue(currentAperatureSetting);
                        }
                    }
                }
            }
            });
        }

        if (BaseApplication.getInstance().isConfocal()) {
            // Create the shutter checkbox (only for confocal)
            m_OpenApertureCheckBox = new JCheckBox("<html><body>Open<br>Aperture</body></html>");
            // HTML text puts "Open" and "Aperture" on two lines inside a narrow grid cell.
            m_OpenApertureCheckBox.setForeground(foregroundColor);
            // Checking it disables the spinner and sends the configured open-aperture row count;
            // clearing it enables the spinner and sends the spinner's rows.
            m_OpenApertureCheckBox.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (!m_IsCallbackHandlingEnabled) return;                    
                    if (m_ApertureSpinner != null) {
                        m_ApertureSpinner.setEnabled(!m_OpenApertureCheckBox.isSelected());
                        // Rows sent to the scanner depend on the checkbox, as in the brightfield
                        // listener.
                        m_ScannerModel.setShutterRows(m_OpenApertureCheckBox.isSelected()
                        		? BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows()
                        		: m_ApertureSpinner.getRowsValue());
                    }
                }
            });

            // Create the aperture spinner (only for confocal)
            size = new Dimension(60, UIUtility.getDefaultWidgetHeight());
            // Built only here, in the confocal branch, so it exists exactly when the open-aperture
            // checkbox does.
            m_ApertureSpinner = new ApertureSpinner();
            // Starts at 3.0 with a range of 0 to 5 and steps of 0.1, in the Airy-unit scale named
            // by its label.
            m_ApertureSpinner.setModel(new BoxerSpinnerNumberModel(3.0, 0.0, 5.0, 0.1));
            // Two decimals: 3 displays as "3.00".
            NumberFormatter formatter = new NumberFormatter(new DecimalFormat("#0.00"));
            formatter.setValueClass(Double.class);
            m_ApertureSpinner.setNumberFormatter(new DefaultFormatterFactory(formatter));
            // Disabled at first; updateUIToScannerState enables it only when shutter rows are
            // neither zero nor the open row count.
            m_ApertureSpinner.setEnabled(false);
            m_ApertureSpinner.setMinimumSize(size);
            m_ApertureSpinner.setPreferredSize(size);
            m_ApertureSpinner.setMaximumSize(size);
            // Every spinner change sends the resulting row count to the scanner, or the
            // open-aperture count while the checkbox is checked.
            m_ApertureSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent e) {
                    if (!m_IsCallbackHandlingEnabled) return;                    
                    // The checkbox is used without a null check because this listener exists only
                    // when both controls were created in this branch.
                    m_ScannerModel.setShutterRows(m_OpenApertureCheckBox.isSelected()
                    		? BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows()
                    		: m_ApertureSpinner.getRowsValue());
                }
            });
        }

        // Create the north panel containing all controls
		m_NorthPanel = new JPanel();
        // The panel uses BorderLayout: the settings grid goes north and the filter panels fill the
        // center.
        setLayout(new BorderLayout());
        // The north panel holds the channel, binning, Save, camera and aperture controls.
        add(m_NorthPanel, BorderLayout.NORTH);
        
        // Create the center panel
        m_CenterPanel = new JPanel();
        // The center panel holds the collapsible wheel panels and the combo-box strip.
        add(m_CenterPanel, BorderLayout.CENTER);
		
		// North grid row 0 holds the channel panel in columns 0–3, binning in 4–5 and Save in 6;
		// row 1 holds the camera panel across all seven columns.
		m_NorthPanel.setLayout(new GridBagLayout());
		// Row counter for the north grid; only the Save button and the camera panel advance it.
		int yPos = 0;

        // Create the panel containing the wavelength control
        JPanel wavelengthPanel = new JPanel();
        // The titled border gets no title, only the foreground color for its line.
        wavelengthPanel.setForeground(foregroundColor);                
        wavelengthPanel.setBackground(m_BackgroundColor);
        wavelengthPanel.setLayout(new GridBagLayout());
        // Empty-titled border that frames the channel controls.
        wavelengthPanel.setBorder(BorderFactory.createTitledBorder(null, null,
                TitledBorder.LEADING, TitledBorder.TOP, null, foregroundColor));

        // Channel label and combo share row 0 of the inner grid, with the definition button
        // optionally in column 2.
        JLabel label = new JLabel("Channel name:");
        label.setForeground(foregroundColor);
        wavelengthPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        wavelengthPanel.add(m_WavelengthComboBox, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        // The button exists on every system but is added only when the host asked for it.
        if (showDefinitionButton) {
            wavelengthPanel.add(m_WavelengthDefinitionButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        }
        // Placed in grid row 0 spanning four columns, beside the binning controls.
        m_NorthPanel.add(wavelengthPanel, new GridBagConstraints(0, yPos, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        // Add the binning controls to the panel
        label = new JLabel("Binning:");
        label.setForeground(foregroundColor);
        label.setToolTipText("Binning is a method of adding adjacent pixels to form larger pixels. Sensitivity is increased at the expense of resolution.");
        // Binning sits at columns 4 and 5 of row 0, with 20-pixel gaps around it.
        m_NorthPanel.add(label, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 20, 2, 2), 0, 0));
        m_NorthPanel.add(m_BinningComboBox, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 20), 0, 0));

        // yPos++ passes 0 and leaves yPos at 1, so Save shares row 0 and the camera panel lands on
        // row 1.
        m_NorthPanel.add(m_SaveToProtocolButton, new GridBagConstraints(6, yPos++, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

        // Create the panel containing the camera and aperture control
        JPanel cameraPanel = new JPanel();
        // Camera panel columns: brightfield 0, exposure label 1, exposure spinner 2, and on
        // confocal systems open aperture 3, aperture label 4 and aperture spinner 5.
        cameraPanel.setBackground(m_BackgroundColor);
        cameraPanel.setLayout(new GridBagLayout());
        
        // Column 0 stays empty when the brightfield checkbox was not created.
        if (m_BrightfieldCheckBox != null) {
            cameraPanel.add(m_BrightfieldCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0));
        }

        // Add the exposure info to the panel
        label = new JLabel("Exposure:");
        label.setForeground(foregroundColor);
        label.setToolTipText("Image exposure time in seconds.");
        // The exposure label and spinner always take columns 1 and 2, whether or not column 0 is
        // used.
        cameraPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
        cameraPanel.add(m_ExposureSpinner, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 20), 0, 0));

        // Aperture controls exist only on confocal systems, so the same check guards adding them.
        if (BaseApplication.getInstance().isConfocal()) {
            // Add the open aperture controls to the panel
            cameraPanel.add(m_OpenApertureCheckBox, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 20), 0, 0));
            label = new JLabel("<html><body>Aperture<br>(AU):</body></html>");
            label.setForeground(foregroundColor);
            label.setToolTipText("Confocal aperture size in Airy disk units.");
            cameraPanel.add(label, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
            cameraPanel.add(m_ApertureSpinner, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 20), 0, 0));
        }      
        // Spans seven columns so it lines up under the whole first row.
        m_NorthPanel.add(cameraPanel, new GridBagConstraints(0, yPos++, 7, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        
        // Center layout: the filter control panel fills the middle and the combo strip sits south,
        // so collapsing removes only the middle.
        m_CenterPanel.setLayout(new BorderLayout());
        
        // Create the control panel
        m_ControlPanel = new JPanel();
        // No bottom padding, so the control panel sits close to the combo strip.
        m_ControlPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        // One row of two equal cells: excitation or laser power on the left, emission on the
        // right.
        m_ControlPanel.setLayout(new GridLayout(1, 2));
        
        // Create the combo box panel 
        m_ComboBoxPanel = new JPanel();
        // Grid layout for the combo strip: the separator and collapse button on row 0, the two
        // filter combos on row 1.
        m_ComboBoxPanel.setLayout(new GridBagLayout());
        m_ComboBoxPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // setCollapsed() removes and re-adds exactly this child at CENTER.
        m_CenterPanel.add(m_ControlPanel, BorderLayout.CENTER);
        m_CenterPanel.add(m_ComboBoxPanel, BorderLayout.SOUTH);
        
        // Add the control objects to the panel
        Dimension controlPanelSize = new Dimension(150, 130);
        // Only one of the two excitation panels exists, so the confocal check picks the one that
        // is non-null.
        if (BaseApplication.getInstance().isConfocal()) {
            m_LaserPowerControlPanel.setPreferredSize(controlPanelSize);
            m_LaserPowerControlPanel.setMinimumSize(controlPanelSize);
            m_ControlPanel.add(m_LaserPowerControlPanel);
        } else {            
            m_ExFilterWheelPanel.setPreferredSize(controlPanelSize);
            m_ExFilterWheelPanel.setMinimumSize(controlPanelSize);
            m_ControlPanel.add(m_ExFilterWheelPanel);
        }
        // Each wheel-like panel is held at 150 by 130 pixels.
        m_EmFilterWheelPanel.setPreferredSize(controlPanelSize);
        m_EmFilterWheelPanel.setMinimumSize(controlPanelSize);
        m_ControlPanel.add(m_EmFilterWheelPanel);

        // Add combo boxes to the panel
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The same constraints object is reused for every cell in the strip, so any field not
        // reset below, such as the horizontal fill, carries over.
        gridBagConstraints.weightx = 2;
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        // Separator spans columns 0 and 1 of row 0, above both filter combos.
        m_ComboBoxPanel.add(new JSeparator(JSeparator.HORIZONTAL), gridBagConstraints);
        
        // The collapse button takes column 2 of row 0 with little weight, so it stays at the right
        // edge.
        gridBagConstraints.gridx = 2;gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.1;
        // The up icon shows while expanded and the down icon while selected, that is collapsed.
        m_CollapseButton = new JToggleButton(SimpleImageIcon.loadImageIcon("/images/up.gif"));
        m_CollapseButton.setSelectedIcon(SimpleImageIcon.loadImageIcon("/images/down.gif"));
        m_CollapseButton.setFocusPainted(false);
        m_CollapseButton.setPreferredSize(new Dimension(12, 16));
        m_CollapseButton.setContentAreaFilled(false);
        m_ComboBoxPanel.add(m_CollapseButton, gridBagConstraints);

        // Row 1: the excitation combo in column 0 and the emission combo in column 1, both
        // weighted 2 and still one column wide.
        gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 2;
        m_ComboBoxPanel.add(m_ExFilterComboBox, gridBagConstraints);
        gridBagConstraints.gridx = 1; gridBagConstraints.gridy = 1;        
        m_ComboBoxPanel.add(m_EmFilterComboBox, gridBagConstraints);

		// Registers for scanner events only after every control exists, because the handler
		// touches them.
		m_ScannerModel.addScannerEventListener(this);
        // Selects the scanner's current binning; the lookup is by the Integer value the combo
        // items wrap.
        Integer binningValue = new Integer(m_ScannerModel.getBinning());
        m_BinningComboBox.setSelectedItem(binningValue);

        // Pulls filters, exposure, binning and aperture from the scanner before the wavelength
        // list exists, so no channel is selected yet.
        updateUIToScannerState();
        // Confocal setup: the aperture spinner gets the current excitation wavelength and the
        // current objective's optics.
        if (BaseApplication.getInstance().isConfocal()) {
            if (m_ScannerModel.getCurrentExcitationFilter() != null) {
	            m_ApertureSpinner.setWavelength((int)m_ScannerModel.getCurrentExcitationFilter().getWaveLength_nm());
            }
			// Loads NA, pixel size and row limits for the current lens into the aperture spinner.
			objectiveSelectionChanged();
		}
        // Fills the channel list last; nothing was selected before, so no selection is restored.
        _updateUserDefinedWavelengths();
	}
	
	
	/**
	 * Copies scanner state into the controls and then clears the channel selection if the scanner
	 * no longer matches it. It does not change m_IsCallbackHandlingEnabled, so control listeners
	 * may run while it sets values unless the caller disabled them first.
	 */
	public void updateUIToScannerState() 
	{	
	    // Filters and polychroic are read once at the start and reused for every control update
	    // and the channel check below.
	    ICFilter emFilter = m_ScannerModel.getCurrentEmissionFilter();
	    ICFilter exFilter = m_ScannerModel.getCurrentExcitationFilter();
        // The polychroic comes from ScanManager, while the filters come from the scanner model.
        ICPolychroicMirror polychroicMirror = m_ScanManager.getCurrentPolychroicMirror();

        // Set the status of the shutter checkbox and aperture spinner
        if (m_OpenApertureCheckBox != null) {
            // Shutter rows set the aperture widgets in three cases: the configured open count
            // checks Open Aperture, zero disables both controls, and any other value clears the
            // checkbox and loads the rows into the spinner.
            int currentShutterRows = m_ScannerModel.getCamera().getShutterRows();
            // The open count is checked first, so it wins if it is ever configured as zero.
            if (currentShutterRows == BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows()) {
                m_OpenApertureCheckBox.setSelected(true);
            } else if (currentShutterRows == 0) {
                m_OpenApertureCheckBox.setEnabled(false);
                m_ApertureSpinner.setEnabled(false);
            } else {
                m_OpenApertureCheckBox.setSelected(false);
                m_ApertureSpinner.setRowsValue(m_ScannerModel.getCamera().getShutterRows());
            }
        }
        
        // Set the brightfield panel selection
        boolean isBrightfieldSelected = (exFilter != null ? exFilter.getFilterName().equals("Brightfield") : false);
        // Brightfield is decided by the current excitation filter's name, and a null filter counts
        // as not brightfield.
        if (m_BrightfieldCheckBox != null) {
            m_BrightfieldCheckBox.setSelected(isBrightfieldSelected);
        }
        
        // The per-filter minimum exposure is looked up by the excitation filter's name.
        BoxerApplicationConfigInfo bacInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
        // Raises the spinner value to the filter's minimum before lowering or raising the
        // spinner's minimum: a value of 0.002 with a filter minimum of 0.005 becomes 0.005.
        // Setting the value first keeps it inside the range when the minimum is moved up.
        if (exFilter != null) {
            double spinnerValue = ((Double)m_ExposureSpinner.getValue()).doubleValue();
            double minValue = bacInfo.getMinExposureTime_secs(exFilter.getFilterName());
            double maxValue = Math.max(spinnerValue, minValue);
            // maxValue is the larger of the current value and the new minimum.
            m_ExposureSpinner.setValue(maxValue);
            m_ExposureSpinner.setMinimum(minValue);
        }

        // Set the exposure/aperture controls
        if (isBrightfieldSelected) {
            // Brightfield disables the excitation panel or the laser panel together with both
            // aperture controls.
            if (m_ExFilterWheelPanel != null) m_ExFilterWheelPanel.setEnabled(false);
            if (m_LaserPowerControlPanel != null) m_LaserPowerControlPanel.setEnabled(false);
            if (m_OpenApertureCheckBox != null) {
                m_OpenApertureCheckBox.setEnabled(false);
                if (m_ApertureSpinner != null) {
                    m_ApertureSpinner.setEnabled(false);
                }
            }
        } else {
            // Otherwise the excitation controls are enabled, and the aperture spinner only while
            // Open Aperture is clear.
            if (m_ExFilterWheelPanel != null) m_ExFilterWheelPanel.setEnabled(true);
            if (m_LaserPowerControlPanel != null) m_LaserPowerControlPanel.setEnabled(true);
            if (m_OpenApertureCheckBox != null) {
                m_OpenApertureCheckBox.setEnabled(true);
                if (m_ApertureSpinner != null) {
                    m_ApertureSpinner.setEnabled(!m_OpenApertureCheckBox.isSelected());
                }
            }
        }
	    
        // Binning and exposure are taken straight from the scanner. The exposure write below
        // replaces the raised value above, while the new minimum stays.
        Integer binningValue = new Integer(m_ScannerModel.getBinning());
        m_BinningComboBox.setSelectedItem(binningValue);
        // Camera exposure is the final spinner value.
        m_ExposureSpinner.setValue(m_ScannerModel.getCamera().getExposure_sec());
	    // The emission wheel panel exists on every system, so it is set without a check.
	    m_EmFilterWheelPanel.setSelectedFilter(emFilter);
        
        // For confocal, set laser power for the excitation filter
        if (m_ExFilterWheelPanel != null) {
            // Non-confocal systems select the excitation wheel. Confocal systems refresh the laser
            // power settings first and then select the filter in the laser panel.
            m_ExFilterWheelPanel.setSelectedFilter(exFilter);
        }
        else if (m_LaserPowerControlPanel != null) {
            // Laser settings are reloaded before the filter is selected, so the panel shows
            // current power values.
            m_LaserPowerControlPanel.updateLaserPowerSettings();
            m_LaserPowerControlPanel.setSelectedLaserPowerFilter(exFilter);
        }
        
        // Set the selected values
        m_EmFilterComboBox.setSelectedItem(emFilter);
        // Combos are given the ICFilter while their items are ComboBoxItems; the combo decides how
        // the two compare.
        m_ExFilterComboBox.setSelectedItem(exFilter);
        
        // A selected channel stays selected only while the scanner still matches it.
        ComboBoxItem selectedItem = (ComboBoxItem)m_WavelengthComboBox.getSelectedItem();
        if (selectedItem != null) {
            UserDefinedWavelength udw = (UserDefinedWavelength)selectedItem.getObject();
            // Placeholder and empty selections are left alone.
            if (udw != null && !udw.equals(m_EmptyWavelength)) {
                String udwl_emFilter = udw.getEmFilterName();
                String udwl_exFilter = udw.getExFilterName();
                String udwl_polychroic = udw.getSelectedPolychroic();
                // Clear the selected wavelength if it does not match the scanner settings
                if ((emFilter == null || exFilter == null || polychroicMirror == null) ||
                	(udwl_emFilter.compareTo(emFilter.getFilterName()) != 0) || 
                	(udwl_exFilter.compareTo(exFilter.getFilterName()) != 0) ||
                	(udwl_polychroic != null && udwl_polychroic.compareTo(polychroicMirror.getDisplayedName()) != 0)) {
                    // The selection is cleared when a filter or the polychroic is null, or a
                    // filter name differs; the polychroic name is compared only when the channel
                    // names one. A channel with emission "A" while the scanner reports "B" is
                    // cleared.
                    m_WavelengthComboBox.setSelectedIndex(-1);
                }
            }
        }
	}
	
	
	/**
	 * Changes the binning combo's selection, so its listener may send the value to the scanner
	 * while callback handling is enabled.
	 */
	public void setBinning(int binning)
	{
        m_BinningComboBox.setSelectedItem(new Integer(binning));
	}


	/**
	 * Sets the spinner, so its change listener sends the value to the scanner while callback
	 * handling is enabled.
	 */
	public void setExposure(double exposureTime)
	{
        m_ExposureSpinner.setValue(exposureTime);
	}
	
	
	/**
	 * Updates only the widgets: JCheckBox.setSelected fires no ActionEvent, so the scanner's
	 * shutter rows are not changed here. Does nothing on non-confocal systems.
	 */
	public void setOpenAperture(boolean openAperture)
	{
        if (m_OpenApertureCheckBox != null) {
	        m_OpenApertureCheckBox.setSelected(openAperture);
	        if (m_ApertureSpinner != null) {
	            m_ApertureSpinner.setEnabled(!openAperture);
	        }
	    }
	}
	

	/**
	 * No-op on non-confocal systems, where no spinner exists.
	 */
	public void setApertureRows(int rows)
	{
        if (m_ApertureSpinner != null) {
	        m_ApertureSpinner.setRowsValue(rows);
        }
	}
	

	/**
	 * Feeds the current objective's optics into the aperture spinner. It needs both the spinner
	 * and a current lens, and skips lenses that have no LensIdMap entry.
	 */
	private void objectiveSelectionChanged()
	{
        // Non-confocal systems and a missing lens both skip the update.
        if (m_ApertureSpinner != null && m_ScanManager.getCurrentLens() != null) {
	        LensIdMap lensIDMap = null;
	        int selectedLensID = m_ScanManager.getCurrentLens().getId();
			// Entries are looked up by the lens id.
			if ((lensIDMap = m_ScanManager.getLensIdMapList().get(selectedLensID)) != null) {
	            m_ApertureSpinner.setNA(m_ScanManager.getCurrentLens().getNA());
	            // Pixel size at the sample is the camera pixel size divided by magnification: 6.5
	            // µm at 20x gives 0.325 µm.
	            m_ApertureSpinner.setPixelSize(m_ICScanner.getCamera().getCCDPixelSizeX_um() / m_ScanManager.getCurrentLens().getMagnification());
	            int lineConfocalMinRows = lensIDMap.getLineConfocalRowsMin();
	            int lineConfocalMaxRows = lensIDMap.getLineConfocalRowsMax();
	            // Row limits come from the lens map, so they change each time the objective
	            // changes.
	            m_ApertureSpinner.setMinRows(lineConfocalMinRows);
	            m_ApertureSpinner.setMaxRows(lineConfocalMaxRows);
			}
		}
	}
	

	/**
	 * Moves the filter wheels only when needed. Each filter is turned into its wheel index by name
	 * and compared with the index of the scanner's current filter. A null filter leaves both of
	 * its indices at -1, so that wheel never triggers a move. Example: new excitation index 1
	 * against current 3 and emission 2 against 2 gives setFilterSetOnScanner(1, 2).
	 */
	private void _updateFilters(ICFilter emFilter, ICFilter exFilter)
	{
		// Set filter wheel positions
		int currentEmFilterIndex = -1;
		// -1 is the index used for a filter that was not given or is not currently set.
		int currentExFilterIndex = -1;
		int newEmFilterIndex = -1;
		int newExFilterIndex = -1;
		
		ICFilter currEmFilter = null;
		ICFilter currExFilter = null;
		ICFilterSet filterSet = m_ScannerModel.getFilterSet();
		// The current index is looked up only when a new filter was given, so a null argument
		// cannot trigger a change for that wheel.
		if (emFilter != null) {
			newEmFilterIndex = filterSet.getEmFilterWheel().getFilterIndexByName(emFilter.getFilterName());
			currEmFilter = m_ScannerModel.getCurrentEmissionFilter();
			if (currEmFilter != null) {
				currentEmFilterIndex = filterSet.getEmFilterWheel().getFilterIndexByName(currEmFilter.getFilterName());
			}
		}
		// Same lookup for the excitation wheel.
		if (exFilter != null) {
			newExFilterIndex = filterSet.getExFilterWheel().getFilterIndexByName(exFilter.getFilterName());
			currExFilter = m_ScannerModel.getCurrentExcitationFilter();
			if (currExFilter != null) {
				currentExFilterIndex = filterSet.getExFilterWheel().getFilterIndexByName(currExFilter.getFilterName());
			}
		}
		// One call sets both wheels whenever either index differs.
		if (newEmFilterIndex != currentEmFilterIndex || newExFilterIndex != currentExFilterIndex) {
			try {
				// Excitation index first, then emission.
				m_ScanManager.setFilterSetOnScanner(newExFilterIndex, newEmFilterIndex);
			} catch (Exception e) {
				// Failures are logged and swallowed, so callers get no signal and the UI keeps its
				// selection.
				Debug.warn(this, "Exception setting filters");
			}
		}
	}
	
	
	/**
	 * Name of the emission combo's selected filter, or null when nothing is selected. Save to
	 * Protocol matches channels on this value.
	 */
	public String getSelectedEmissionFilterName()
	{
        String emFilterName = null;
        
        // The item must wrap an ICFilter, as every item in this combo does.
        Object emFilter = m_EmFilterComboBox.getSelectedItem();
        if (emFilter != null) {
            ComboBoxItem item = (ComboBoxItem)emFilter;
            emFilterName = ((ICFilter)item.getObject()).getFilterName();
        }
        
		return (emFilterName);
	}
	
	
	/**
	 * Looks the filter up by name and selects it in the emission combo; with no filter set,
	 * nothing changes.
	 */
	public void setSelectedEmissionFilterName(String emFilterName)
	{
		ICFilterSet filterSet = m_ScannerModel.getFilterSet();
		// Without a filter set there is nothing to look up.
		if (filterSet != null)
		{
			ICFilter emFilter = filterSet.getEmFilterWheel().getFilterByName(emFilterName);
            m_EmFilterComboBox.setSelectedItem(emFilter);
		}
	}
	

	/**
	 * Unlike setSelectedEmissionFilterName, this sets the emission wheel panel rather than the
	 * combo, and unknown names are ignored.
	 */
	public void setSelectedEmissionFilter(String emFilterName)
	{
		ICFilter emFilter = m_ScannerModel.getFilterSet().getEmFilterWheel().getFilterByName(emFilterName);
		if (emFilter != null)
		{
            m_EmFilterWheelPanel.setSelectedFilter(emFilter);
		}
	}

	
	/**
	 * Passes the filter to the emission wheel panel without any check.
	 */
	public void setSelectedEmissionFilter(ICFilter emFilter)
	{
        m_EmFilterWheelPanel.setSelectedFilter(emFilter);
	}

	
	/**
	 * Excitation items may wrap an ICFilter or an ICLaser; a laser is named by its toString, and
	 * any other object or no selection gives null.
	 */
	public String getSelectedExcitationFilterName()
	{
        String exFilterName = null;

        ComboBoxItem item = (ComboBoxItem)m_ExFilterComboBox.getSelectedItem();
        if (item != null) {
            Object object = item.getObject();
            // The filter case is checked first.
            if (object instanceof ICFilter) {
                exFilterName = ((ICFilter)item.getObject()).getFilterName();
            } else if (object instanceof ICLaser) {
                // Laser entries are named by toString.
                exFilterName = ((ICLaser)item.getObject()).toString();
            }
        }
		return (exFilterName);
	}


	/**
	 * Like the emission version: finds the filter by name and selects it in the excitation combo.
	 */
	public void setSelectedExcitationFilterName(String exFilterName)
	{
		ICFilterSet filterSet = m_ScannerModel.getFilterSet();
		if (filterSet != null)
		{
			ICFilter exFilter = filterSet.getExFilterWheel().getFilterByName(exFilterName);
            m_ExFilterComboBox.setSelectedItem(exFilter);		
        }
	}
	

	/**
	 * Reads from whichever excitation panel exists, the wheel panel or the laser panel, and
	 * returns null if neither does.
	 */
	public ICFilter getSelectedExFilter()
	{
		ICFilter theFilter = null;
        if (m_ExFilterWheelPanel != null) {
            theFilter = m_ExFilterWheelPanel.getCurrrentSelectedFilter();
        }
        else if (m_LaserPowerControlPanel != null) {
        	theFilter = m_LaserPowerControlPanel.getCurrrentSelectedFilter();
        }
        return (theFilter);
	}

	
	/**
	 * The spinner's formatter makes its value a Double, which this cast relies on.
	 */
	public double getSelectedExposureTime()
	{
        return (((Double)m_ExposureSpinner.getValue()).doubleValue());
	}
	
	
	/**
	 * A binning item must be selected; each item wraps an Integer factor.
	 */
	public int getSelectedBinning()
	{
        ComboBoxItem item = (ComboBoxItem)m_BinningComboBox.getSelectedItem();
        return (((Integer)item.getObject()).intValue());
	}
	

	/**
	 * Returns the spinner's rows only when Open Aperture exists and is clear; otherwise, including
	 * every non-confocal system, the configured open-aperture row count.
	 */
	public int getSelectedApertureRows()
	{
        int numRows;
		// The checkbox and spinner are created together, so a non-null checkbox means the spinner
		// exists.
		if (m_OpenApertureCheckBox != null && !m_OpenApertureCheckBox.isSelected()) {
			numRows = m_ApertureSpinner.getRowsValue();
        } else {
            numRows = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows();
        }
        return (numRows);
	}


	public ICFilter getSelectedEmFilter()
	{
		return (m_EmFilterWheelPanel.getCurrrentSelectedFilter());
	}


	/**
	 * Finds the excitation filter by name and hands it to whichever panel exists. The wheel panel
	 * ignores laser power; the laser panel receives it. Unknown names do nothing.
	 */
	public void setSelectedExcitationFilter(String exFilterName, double laserPower_pct)
	{
		ICFilter exFilter = m_ScannerModel.getFilterSet().getExFilterWheel().getFilterByName(exFilterName);
		if (exFilter != null)
		{
            if (m_ExFilterWheelPanel != null) {
                setSelectedExcitationFilter(exFilter);
            } else if (m_LaserPowerControlPanel != null) {
            	m_LaserPowerControlPanel.setSelectedLaserPowerFilter(exFilter, laserPower_pct);
            }
		}
	}


    /**
     * Same as the name form but takes the filter directly, with no null check.
     */
    public void setSelectedExcitationFilter(ICFilter exFilter, double laserPower_pct)
	{
        if (m_ExFilterWheelPanel != null) {
            setSelectedExcitationFilter(exFilter);
        } else if (m_LaserPowerControlPanel != null) {
        	m_LaserPowerControlPanel.setSelectedLaserPowerFilter(exFilter, laserPower_pct);
        }
	}


	/**
	 * Also mirrors the filter into the brightfield checkbox by name. The filter must be non-null
	 * when that checkbox exists. setSelected fires no action, so the brightfield listener does not
	 * run.
	 */
	public void setSelectedExcitationFilter(ICFilter exFilter)
	{
        if (m_BrightfieldCheckBox != null) {
            // True exactly when the filter is named "Brightfield".
            m_BrightfieldCheckBox.setSelected(exFilter.getFilterName().equals("Brightfield"));
        }
        if (m_ExFilterWheelPanel != null) {
            m_ExFilterWheelPanel.setSelectedFilter(exFilter);
        }
        else if (m_LaserPowerControlPanel != null) {
        	m_LaserPowerControlPanel.setSelectedLaserPowerFilter(exFilter);
        }
	}


    /**
     * Lets callers save the gate's state before disabling it and restore it afterwards.
     */
    public boolean isCallbackHandlingEnabled( )
    {
        return (m_IsCallbackHandlingEnabled );
    }

    //------------------------------------------------------------------------------------------
    // Method:
    //      setCallbackHandlingEnabled()
    //
    // Description:
    //    Use this function to temporarily disable callback handling. 
    //    This allows the application to update the UI without 
    //    generating callback events, which can cause actions to be
    //    executed on the device.
    //------------------------------------------------------------------------------------------
    public void setCallbackHandlingEnabled( boolean flag )
    {
        // Reading the flag with isCallbackHandlingEnabled before changing it lets a caller put
        // back the old value afterwards.
        m_IsCallbackHandlingEnabled = flag;
    }
    
    /**
     * Stores the user and role for later checks. Only the "Analyst" role disables anything here,
     * the Save and definition buttons; other roles leave the buttons as they are. role must be
     * non-null.
     */
    public void setRolePermissions(String user, String role)
	{
		m_User = user;
		m_Role = role;
		// Administrators skip all changes.
		if (!role.equals("Administrator")) {
			if (role.equals("Analyst")) {
				m_SaveToProtocolButton.setEnabled(false);
				m_WavelengthDefinitionButton.setEnabled(false);
			} else if (role.equals("Developer") || role.equals("Service")) {
			}
		}
	}
	
    /**
     * Lock disables only Save to Protocol; every other control keeps its state.
     */
    public void lockUI() {
	    m_SaveToProtocolButton.setEnabled(false);
    }

    public void unlockUI() {
		// Save is enabled only when the role is not "Analyst", the main frame's protocol type is
		// not 1, and the protocol is not both password-protected and locked in the editor.
		if (m_Role.equals("Analyst")) {
	    	m_SaveToProtocolButton.setEnabled(false);
	    } else if (m_MainFrame.getCurrentProtocolType() == 1) { 
	    	// Protocol type 1 keeps Save disabled whatever the role.
	    	m_SaveToProtocolButton.setEnabled(false);
		} else if (m_MainFrame.isProtocolProtectedByPassword() && BoxerAppWindow.getProtocolEditorWizardUI().isProtocolEditorLocked()) {
			m_SaveToProtocolButton.setEnabled(false);
		} else {
	    	m_SaveToProtocolButton.setEnabled(true);
		}
    }
    /**
     * Applies the flag to every sub-control that exists. Brightfield is enabled only when licensed
     * as well, and Save follows the same rules as unlockUI but turns on only when enable is true.
     */
    public void setEnabled(boolean enable) 
    {
        // License is checked again on each call, so a license change takes effect the next time
        // the panel is enabled.
        boolean brightfieldLicensed = (ScanManager.getSharedInstance().isIatia_QPI_Licensed() || ScanManager.getSharedInstance().isBrightFieldLicensed());
	    if (m_ExFilterWheelPanel != null) m_ExFilterWheelPanel.setEnabled(enable);
	    if (m_LaserPowerControlPanel != null) m_LaserPowerControlPanel.setEnabled(enable);
	    m_EmFilterWheelPanel.setEnabled(enable);
	    if (m_BrightfieldCheckBox != null) {
	    	// Both the license and the enable flag are needed.
	    	if (brightfieldLicensed && enable) {
	    		m_BrightfieldCheckBox.setEnabled(true);
	    	} else {
	    		m_BrightfieldCheckBox.setEnabled(false);
	    	}
	    }
	    m_ExFilterComboBox.setEnabled(enable);
	    m_EmFilterComboBox.setEnabled(enable);
	    m_WavelengthComboBox.setEnabled(enable);
	    m_WavelengthDefinitionButton.setEnabled(enable);
	    m_BinningComboBox.setEnabled(enable);
	    m_ExposureSpinner.setEnabled(enable);
	    if (m_OpenApertureCheckBox != null) m_OpenApertureCheckBox.setEnabled(enable);
	    if (m_ApertureSpinner != null) m_ApertureSpinner.setEnabled(enable);
		
		// The same conditions as unlockUI decide the Save button.
		if (m_Role.equals("Analyst")) {
	    	m_SaveToProtocolButton.setEnabled(false);
	    } else if (m_MainFrame.getCurrentProtocolType() == 1) { 
	    	m_SaveToProtocolButton.setEnabled(false);
		} else if (m_MainFrame.isProtocolProtectedByPassword() && BoxerAppWindow.getProtocolEditorWizardUI().isProtocolEditorLocked()) {
			m_SaveToProtocolButton.setEnabled(false);
		} else {
	    	// Only when every restriction passes does Save follow the enable flag.
	    	m_SaveToProtocolButton.setEnabled(enable);
		}
	}

	/**
	 * Does nothing on confocal systems, where there is no excitation wheel panel.
	 */
	public void addExFilterWheelEventListener(com.api.icsconnector.events.FilterWheelEventListener listener)
	{
        if (m_ExFilterWheelPanel != null) {
            m_ExFilterWheelPanel.addFilterWheelEventListener(listener);
        }
	}
	
	
	/**
	 * The emission wheel panel always exists, so the listener is always added.
	 */
	public void addEmFilterWheelEventListener(com.api.icsconnector.events.FilterWheelEventListener listener)
	{
        m_EmFilterWheelPanel.addFilterWheelEventListener(listener);
	}	
	
	
	/**
	 * Rebuilds the channel list from the config's wavelengths that pass wavelengthIsValid. Entries
	 * with a Brightfield excitation filter are added but disabled unless isIatia_QPI_Licensed
	 * returns true. The previous selection is then selected again.
	 */
	private void _updateUserDefinedWavelengths()
	{
		BoxerConfigEngine configEngine = BoxerConfigEngine.getSharedInstance();
		UserDefinedWavelengthConfigInfo udwlConfigInfo = configEngine.getUserDefinedWavelengthConfigInfo();
		Vector userDefinedWavelengthList = udwlConfigInfo.getUserDefinedWavelengthList();
		ComboBoxItem previousUserDefinedWavelength = (ComboBoxItem)m_WavelengthComboBox.getSelectedItem(); 
		boolean iatia_QPI_Licensed = ScanManager.getSharedInstance().isIatia_QPI_Licensed();
		
		// A null or empty list leaves the current model in place, entries included.
		if (userDefinedWavelengthList != null && userDefinedWavelengthList.size() > 0) {
		    ComboBoxItemModel model = new ComboBoxItemModel();
			for (int i = 0; i < userDefinedWavelengthList.size(); i++) {
				UserDefinedWavelength udwl = (UserDefinedWavelength)userDefinedWavelengthList.elementAt(i);
				if (m_UserDefinedWavelengthConfigInfo.wavelengthIsValid(udwl)) {
					// Disabled entries still appear in the list.
					if (udwl.getExFilterName().equals("Brightfield") && !iatia_QPI_Licensed) {
	                    model.addElement(new ComboBoxItem(udwl, false));
					}
					else {
			            model.addElement(new ComboBoxItem(udwl, true));
					}
				}
			}
            // The whole model is replaced at once.
            m_WavelengthComboBox.setModel(model);
		}
		// The old ComboBoxItem is passed back after the model change; the combo decides whether an
		// item in the new model matches it.
		if (previousUserDefinedWavelength != null) {
			m_WavelengthComboBox.setSelectedItem(previousUserDefinedWavelength);
		}
	}

	
	/**
	 * Routes scanner events by ID: objective changes retune the aperture, filter-set and
	 * polychroic changes resync the UI, and binning, exposure and shutter-row events set their own
	 * controls from the event value. It does not read m_IsCallbackHandlingEnabled.
	 */
	public void ScannerStatusChanged(ICScannerEvent scannerEvent)
	{
		// Objective selection changed
		if (scannerEvent.getEventID() == ICScannerEvent.EID_OBJECTIVE_CHANGED)
		{
			// The aperture spinner's optics depend on the lens.
			objectiveSelectionChanged();
		}
		// Scanner state changed: refresh the UI unless the selected wavelength's polychroic does not match
		else if (scannerEvent.getEventID() == ICScannerEvent.EID_FILTER_SET_CHANGED || scannerEvent.getEventID() == ICScannerEvent.EID_POLYCHROIC_MIRROR_CHANGED)
		{
			// A filter-set change while the selected channel names a polychroic refreshes the UI
			// only when the scanner's current mirror has that displayed name. Polychroic-change
			// events, channels without a polychroic and an empty selection refresh every time.
			if (m_WavelengthComboBox.getSelectedItem() != null && ((UserDefinedWavelength)((ComboBoxItem)m_WavelengthComboBox.getSelectedItem()).getObject()).getSelectedPolychroic() != null && (scannerEvent.getEventID() != ICScannerEvent.EID_POLYCHROIC_MIRROR_CHANGED))
			{						
				UserDefinedWavelength udwl = (UserDefinedWavelength)((ComboBoxItem)m_WavelengthComboBox.getSelectedItem()).getObject();
				// When the mirror names differ, the UI is left alone and the channel stays
				// selected.
				if (udwl.getSelectedPolychroic() != null && (m_ScanManager.getCurrentPolychroicMirror() != null) && (udwl.getSelectedPolychroic().equals(m_ScanManager.getCurrentPolychroicMirror().getDisplayedName())))
				{
					updateUIToScannerState();
				}
			}
			else
			{
				// Full refresh; this may also clear the channel selection.
				updateUIToScannerState();
			}
		}
		// Binning changed
		else if (scannerEvent.getEventID() == ICScannerEvent.EID_BINNING_SET)
		{
			// The event value must be an Integer binning factor.
			Integer binningValue = (Integer)scannerEvent.getValue();
			m_BinningComboBox.setSelectedItem(binningValue);
		}
		// Exposure time changed
		else if (scannerEvent.getEventID() == ICScannerEvent.EID_EXPOSURE_SET)
		{
			double exposureTimeValue = ((Double)scannerEvent.getValue()).doubleValue();
            m_ExposureSpinner.setValue(exposureTimeValue);
		}
		// Aperture rows changed
		else if (scannerEvent.getEventID() == ICScannerEvent.EID_SHUTTER_ROWS_SET)
		{
			// The event value must be an Integer row count.
			int currentRows = ((Integer)scannerEvent.getValue()).intValue();
			// The configured open-aperture row count is the only value that means an open aperture
			// here.
			int openRows = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows();
			// Same three cases as updateUIToScannerState: the open count checks Open Aperture,
			// zero disables both aperture controls, and other counts clear it and load the
			// spinner.
			if (currentRows == openRows)
			{
				setOpenAperture(true);
			}
			else if (currentRows == 0)
			{
                // Zero rows only disables the widgets; checkbox and spinner values are kept for
                // when brightfield ends.
                if (m_OpenApertureCheckBox != null)
					m_OpenApertureCheckBox.setEnabled(false);
                if (m_ApertureSpinner != null)
					m_ApertureSpinner.setEnabled(false);
			}
			else
			{
				// Clears Open Aperture and enables the spinner before loading the rows.
				setOpenAperture(false);
				setApertureRows(currentRows);
			}
		}
	}
	
	
	/**
	 * The panel does not react to clicks itself; listeners added here are expected to call
	 * setCollapsed() to apply the toggle state.
	 */
	public void addExpansionListener(ActionListener listener)
	{
		m_CollapseButton.addActionListener(listener);
	}
	
	
	/**
	 * Clicks the toggle only when its state differs from the request, so registered expansion
	 * listeners run exactly as for a user click. Calling it with the current state does nothing.
	 */
	public void setCollapsed(boolean isCollapsed)
	{
        // Selected means collapsed, so a mismatch is either collapse requested while expanded or
        // expand requested while collapsed.
        if ((isCollapsed && !m_CollapseButton.isSelected()) || (!isCollapsed && m_CollapseButton.isSelected())) {
            m_CollapseButton.doClick();
        }
	}


    /**
     * Applies the toggle state to the layout: removes the filter control panel while collapsed and
     * adds it back at CENTER otherwise. Returns the collapsed state.
     */
    public boolean setCollapsed()
    {
        boolean isCollapsed = m_CollapseButton.isSelected();
        if (isCollapsed) {
            // Only the control panel is removed; the combo strip stays visible so the user can
            // expand again.
            m_CenterPanel.remove(m_ControlPanel);
        } else {
            m_CenterPanel.add(m_ControlPanel, BorderLayout.CENTER);
        }
        // Only repaint is called after changing the children.
        repaint();
        return (isCollapsed);
    }


	/**
	 * A restricted access state locks Save; any other state reruns the unlock rules.
	 */
	public void lockStateModified(LockStateModifiedEvent e) {
		if (m_MainFrame.getAccessState().isRestricted()) {
			lockUI();
		} else {
			unlockUI();
		}
	}	
	
}
