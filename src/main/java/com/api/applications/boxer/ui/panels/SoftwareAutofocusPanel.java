/*
 * Edits the software autofocus settings of the current acquisition protocol: whether it is on, an
 * adaptive or static Z scan range, which channel is focused, and how often (every Nth field and
 * well). User actions in the listeners write straight into
 * ProtocolConfig.getCurrentProtocol().getSoftwareAutofocus(). Events from EventNotifier pull
 * values back into the widgets through updateGuiInfoFromProtocol and recompute enablement through
 * checkStatus. m_IsListening is lowered around writes and refreshes so that the event callbacks
 * skip their refresh during those windows. Enablement comes in layers: checkStatus derives it from
 * the laser autofocus state and the checkbox, setRolePermissions may then disable more, and lockUI
 * overrides both until unlockUI.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.HwafEvent;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.events.SwafEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.listeners.HwafListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.listeners.SwafListener;
import com.api.applications.boxer.ui.components.userdefined.AutoOffsetButton;
import com.api.applications.boxer.ui.components.userdefined.BoxerComboBox;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class SoftwareAutofocusPanel extends JPanel implements DeviceListener, CurrentProtocolListener, PlateMapListener, HwafListener, SwafListener, ObjectiveListener
{
    // ============================== CLASS DATA ==============================
    private static final String INVALID_OFFSETS_MSG = "<HTML>" +
    "<BR>Channel offsets are specific to the Auto Focus method. The channel offsets" +
    "<BR>may no longer be valid because the Software Auto Focus setting changed." +
    "<BR>You should validate the channel offsets or use Auto Offset to remeasure the values.";


    // ============================== INSTANCE DATA ==============================
    private boolean m_IsUILocked = false;
    /**
     * Last role given to setRolePermissions; checkStatus passes it back in at its end so that role
     * restrictions survive re-enabling. Null means no restriction has been applied.
     */
    private String m_Role;
    
    private final JCheckBox m_UseSoftwareAutoFocusCheckBox;
    private final ButtonGroup m_TypeGroup;
    private final JRadioButton m_AdaptiveRadioButton;
    private final JRadioButton m_StaticRadioButton;
    private final BoxerComboBox m_AdaptiveComboBox;
    /**
     * Not final and starts as null; objectiveChange tests for null before using it.
     */
    private  BoxerNumberSpinner m_StaticSpinner = null;
    private final ButtonGroup m_WavelengthGroup;
    private final JRadioButton m_FirstWavelengthRadioButton;
    private final JRadioButton m_EveryWavelengthRadioButton;
    private final BoxerNumberSpinner m_FieldSpinner;
    private final BoxerNumberSpinner m_WellSpinner;
    
   /**
    * Lowered while the panel writes to the protocol or copies the protocol into the widgets;
    * protocolChange, hwafChanged and swafChanged do nothing while it is false. It is a plain flag,
    * not a counter, so a nested section that restores it (for example the combo listener fired
    * from inside updateGuiInfoFromProtocol) sets it back to true before the outer section ends.
    */
   private boolean m_IsListening = true;
    private JLabel m_FieldSpinnerPreLabel;
    private JLabel m_FieldSpinnerPostLabel;
    private JLabel m_WellSpinnerPreLabel;
    private JLabel m_WellSpinnerPostLabel;
    private JLabel m_StaticSpinnerPostLabel;
    
  

    // ================================ CONSTANTS ================================
    public final static String[] s_TrackingRangeList = {"Large", "Medium", "Small"};




    // ================================= METHODS ================================
    public SoftwareAutofocusPanel(String panelName)
    {
    	// Builds every widget with only the checkbox usable (checkStatus enables the rest later),
    	// wires each widget to the protocol, lays the controls out in two sub-panels and registers
    	// for six event properties.
    	setLayout(new GridBagLayout());
    	setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(panelName),BorderFactory.createEmptyBorder(0, 0, 0, 0)));

    	// Fixed 80-pixel width used as minimum, maximum and preferred size for the adaptive combo
    	// and the well spinner, so these do not stretch with the layout.
    	Dimension BOX_SIZE = new Dimension(80, UIUtility.getDefaultWidgetHeight());

    	// INITIALIZE COMPONENTS
    	m_FieldSpinnerPreLabel = new JLabel("On every ", SwingConstants.RIGHT);
    	m_FieldSpinnerPostLabel = new JLabel(" field(s)", SwingConstants.CENTER);
    	m_WellSpinnerPreLabel = new JLabel("of every ", SwingConstants.RIGHT);
    	m_WellSpinnerPostLabel = new JLabel(" well(s)", SwingConstants.CENTER);
    	m_StaticSpinnerPostLabel = new JLabel("  \u00b5m",SwingConstants.LEFT);




    	// "USE SOFTWARE AUTOFOCUS" CHECKBOX
    	m_UseSoftwareAutoFocusCheckBox = new JCheckBox("Software Autofocus");
    	m_UseSoftwareAutoFocusCheckBox.setToolTipText("Use image contrast to determine the best focal plane. Works best when the plate/slide consistently contains material.");
    	m_UseSoftwareAutoFocusCheckBox.addActionListener(new ActionListener()
    	{
    		// Refreshes enablement first, then stores the new enabled flag. When software
    		// autofocus is turned on, it clamps the field and well spinners to the plate map. It
    		// then deals with any stale channel offsets.
    		public void actionPerformed(ActionEvent e)
    		{

    			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    			if (protocol == null)
    			{
    				// With no protocol the checkbox still toggles on screen, but nothing is stored
    				// and enablement is not recomputed.
    				return;
    			}

    			// checkStatus reads the checkbox, not the protocol, so calling it before
    			// setEnabled below still sees the new state.
    			checkStatus();

    			protocol.getSoftwareAutofocus().setEnabled(m_UseSoftwareAutoFocusCheckBox.isSelected());
    			if (m_UseSoftwareAutoFocusCheckBox.isSelected())
    			{
    				// Turning software autofocus on clamps the field and well maxima to the
    				// current plate map, because those counts may have changed while it was off.
    				_updateMaxWellAndFieldSpinnerFromProtocol();
    			}

    			// The dialogs depend on the final state. If laser autofocus is on, the user is
    			// only told to validate the offsets. If both autofocus modes are now off, the user
    			// is asked whether to zero them. If software autofocus was just turned on with
    			// laser autofocus off, neither dialog appears.
    			if (AutoOffsetButton.nonZeroOffsets(protocol))
    			{
    				if (protocol.getLaserAutoFocus().isEnabled())
    				{
    					JOptionPane.showMessageDialog(
    							SoftwareAutofocusPanel.this,
    							INVALID_OFFSETS_MSG,
    							"Channel Offsets Need Validation",
    							JOptionPane.INFORMATION_MESSAGE);
    				}

    				// Prompt user and zero out the channel offsets
    				if (!protocol.getSoftwareAutofocus().isEnabled() &&
    						!protocol.getLaserAutoFocus().isEnabled())
    				{
    					// Answering Yes sets every wavelength's focus offset to 0.0; answering No,
    					// or closing the dialog, keeps the offsets as they are.
    					int response = JOptionPane.showConfirmDialog(
    							SoftwareAutofocusPanel.this,
    							"<HTML>Auto focus has been turned off. It is recommended that you" +
    							"<BR>remove the auto focus channel offsets." +
    							"<BR><BR>Reset the channel offsets to 0?",
    							"Remove Auto-Offsets",
    							JOptionPane.YES_NO_OPTION
    					);
    					if (response == JOptionPane.YES_OPTION)
    					{
    						for (Wavelength wavelength : protocol.getWavelengths())
    						{
    							wavelength.setFocusOffset_um(0.0);
    						}
    						// Announces the changed offsets so that other listeners of channel
    						// changes can reload them.
    						EventNotifier.getInstance().notifyChannelsChanged();
    					}
    				}
    			}
    		}
    	});




    	// "ADAPTIVE" COMBOBOX AND LABEL
    	m_AdaptiveComboBox = new BoxerComboBox(s_TrackingRangeList);
    	m_AdaptiveComboBox.setEnabled(false);
    	m_AdaptiveComboBox.setToolTipText("Adaptively adjust the Z scan range according to the scan location. Select the range based on the bottom height variability.");
    	m_AdaptiveComboBox.setMaximumSize(BOX_SIZE);
    	m_AdaptiveComboBox.setMinimumSize(BOX_SIZE);
    	m_AdaptiveComboBox.setPreferredSize(BOX_SIZE);
    	// Writes the range only while the Adaptive radio is selected. setSelectedItem in
    	// updateGuiInfoFromProtocol also fires this listener, which writes the same value back to
    	// the protocol.
    	m_AdaptiveComboBox.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
    			// needed to prevent recursive entry
    			m_IsListening = false;
    			try
    			{
    				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    				if (protocol != null && isAdaptive())
    				{
    					// Stores the mode as the pair ("Adaptive", one of the s_TrackingRangeList
    					// strings).
    					protocol.getSoftwareAutofocus().setMode("Adaptive", getAdaptiveRange());
    				}
    			}
    			finally
    			{
    				// always restore
    				m_IsListening = true;
    			}


    		}
    	});




    	// Starts at 20; objectiveChange later lowers the upper limit to fit the lens working
    	// distance and the Z stage travel.
    	BoxerSpinnerNumberModel staticSpinnerNumberModel = new BoxerSpinnerNumberModel(20, 0, 100000, 5);
    	m_StaticSpinner = new BoxerNumberSpinner(staticSpinnerNumberModel);
        m_StaticSpinner.enforceLimits(true);
    	// The "#0" pattern shows whole numbers with no grouping, so 1500 is shown as "1500", not
    	// "1,500".
    	NumberFormatter staticNumberFormatter = new NumberFormatter(new DecimalFormat("#0"));
    	m_StaticSpinner.setNumberFormatter(new DefaultFormatterFactory(staticNumberFormatter));
    	m_StaticSpinner.setEnabled(false);
    	m_StaticSpinner.setToolTipText("<HTML>Set the software autofocus scan range to a specific Z distance in um." +
    			"<BR>The value is limited by the working-distance of the lens and also by the Z stage travel.");
    	m_StaticSpinnerPostLabel.setEnabled(false);


    	m_StaticSpinner.addChangeListener(new ChangeListener()
    	{
    		// Stores ("Static", value text) only while Adaptive is not selected. It fires for user
    		// edits and also for programmatic setValue calls in updateGuiInfoFromProtocol and
    		// objectiveChange. updateGuiInfoFromProtocol reads the stored text back with
    		// Integer.valueOf.
    		public void stateChanged(ChangeEvent e)
    		{
    			// needed to prevent recursive entry
    			m_IsListening = false;
    			try
    			{
    				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    				if (protocol != null && !isAdaptive())
    				{
    					protocol.getSoftwareAutofocus().setMode("Static", getStaticValue().toString());
    				}
    			}
    			finally
    			{
    				// always restore
    				m_IsListening = true;
    			}
    		}
    	});




    	// "ADAPTIVE" AND "STATIC"
    	m_TypeGroup = new ButtonGroup();
    	m_AdaptiveRadioButton = new JRadioButton("Adaptive               ");
    	m_AdaptiveRadioButton.setToolTipText("<HTML>Determine the autofocus scan range based on the focal position(s) measured at previous locations." +
    			"<BR>Not available if using laser autofocus.");
    	// Adaptive is the default selection, so isAdaptive returns true until a protocol or a
    	// click says otherwise.
    	m_AdaptiveRadioButton.setSelected(true);
    	m_AdaptiveRadioButton.setEnabled(false);
    	m_AdaptiveRadioButton.addActionListener(new ActionListener()
    	{
    		// Stores the adaptive mode, then hands the input focus of the type row to the combo.
    		// The enablement lines run even with no protocol, because they sit outside the
    		// protocol check.
    		public void actionPerformed(ActionEvent e)
    		{
    			// needed to prevent recursive entry
    			m_IsListening = false;
    			try
    			{
    				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

    				if (protocol != null && m_AdaptiveRadioButton.isSelected())
    				{
    					protocol.getSoftwareAutofocus().setMode("Adaptive", getAdaptiveRange());
    				}
    			}
    			finally {
    				// always restore
    				m_IsListening = true;
    			}


    			m_AdaptiveComboBox.setEnabled(true);
    			m_StaticSpinner.setEnabled(false);
    			m_StaticSpinnerPostLabel.setEnabled(false);
    		}
    	});




    	m_StaticRadioButton = new JRadioButton("Static");
    	m_StaticRadioButton.setToolTipText("<HTML>If laser AF is disabled, static AF will scan the Z range centered around Zo for every location." +
				"<BR>If laser AF is enabled, the AF range will be centered about the laser AF result." +
				"When scanning, the actual range will also be limited by the working-distance.");
    	m_StaticRadioButton.setEnabled(false);
    	m_StaticRadioButton.addActionListener(new ActionListener()
    	{
    		// Mirror of the Adaptive handler. It is also the target of the deferred doClick in
    		// checkStatus, which forces Static while laser autofocus is on.
    		public void actionPerformed(ActionEvent e)
    		{
    			// needed to prevent recursive entry
    			m_IsListening = false;
    			try
    			{
    				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    				if (protocol != null && m_StaticRadioButton.isSelected())
    				{
    					protocol.getSoftwareAutofocus().setMode("Static", getStaticValue().toString());
    				}
    			}
    			finally
    			{
    				// always restore
    				m_IsListening = true;
    			}
    			m_AdaptiveComboBox.setEnabled(false);
    			m_StaticSpinner.setEnabled(true);
    			m_StaticSpinnerPostLabel.setEnabled(true);
    		}
    	});


    	// The group keeps Adaptive and Static mutually exclusive, so selecting one (even through
    	// setSelected) clears the other.
    	m_TypeGroup.add(m_AdaptiveRadioButton);
    	m_TypeGroup.add(m_StaticRadioButton);




    	m_WavelengthGroup = new ButtonGroup();
    	m_FirstWavelengthRadioButton = new JRadioButton("First channel only");
    	m_FirstWavelengthRadioButton.setSelected(true);
    	m_FirstWavelengthRadioButton.setToolTipText("<HTML>Autofocus on the first channel only. " +
    												"<BR>For best results, use a channel that contains consistent image content (e.g. nuclei).");
    	m_FirstWavelengthRadioButton.setEnabled(false);
    	m_FirstWavelengthRadioButton.addActionListener(new ActionListener()
    	{
    		// Stores the first-channel choice, then recomputes enablement. This path has no offset
    		// prompt.
    		public void actionPerformed(ActionEvent e)
    		{
    			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    			if (protocol != null && m_FirstWavelengthRadioButton.isSelected())
    			{
    				protocol.getSoftwareAutofocus().setFocus_channel(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL);
    			}
    			checkStatus();

    		}
    	});




    	m_EveryWavelengthRadioButton = new JRadioButton("Every channel");
    	m_EveryWavelengthRadioButton.setEnabled(false);
    	m_EveryWavelengthRadioButton.setToolTipText("Autofocus on every channel. Requires consistent image content in all channels.");
    	m_EveryWavelengthRadioButton.addActionListener(new ActionListener()
    	{
    		// Stores the every-channel choice, recomputes enablement, then offers to clear channel
    		// offsets that no longer fit this mode.
    		public void actionPerformed(ActionEvent e)
    		{
    			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    			if (protocol != null && m_EveryWavelengthRadioButton.isSelected())
    			{
    				protocol.getSoftwareAutofocus().setFocus_channel(ProtocolConfigConstants.FOCUS_EVERY_CHANNEL);
    			}
    			checkStatus();

    			// The prompt needs a protocol, software autofocus enabled, the stored channel
    			// equal to FOCUS_EVERY_CHANNEL and at least one non-zero offset; the protocol null
    			// check short-circuits before any dereference.
    			if (protocol != null && protocol.getSoftwareAutofocus().isEnabled() &&protocol.getSoftwareAutofocus().getFocus_channel().equals(ProtocolConfigConstants.FOCUS_EVERY_CHANNEL) &&
    					AutoOffsetButton.nonZeroOffsets(protocol))
    			{
    				int response = JOptionPane.showConfirmDialog(
    						SoftwareAutofocusPanel.this,
    						"<HTML>When using Software Autofocus to focus every channel, the offsets should be zero." +
    						"<BR><BR>Zero out all offsets?",
    						"Remove Auto-Offsets",
    						JOptionPane.YES_NO_OPTION
    				);
    				if (response == JOptionPane.YES_OPTION)
    				{
    					for (Wavelength wavelength : protocol.getWavelengths())
    					{
    						wavelength.setFocusOffset_um(0.0);
    					}
    					EventNotifier.getInstance().notifyChannelsChanged();
    				}
    			}
    		}
    	});


    	m_WavelengthGroup.add(m_FirstWavelengthRadioButton);
    	m_WavelengthGroup.add(m_EveryWavelengthRadioButton);




    	// Starts at 1; the upper limit is replaced by the plate map field count in
    	// _updateMaxWellAndFieldSpinnerFromProtocol.
    	BoxerSpinnerNumberModel fieldSpinnerNumberModel = new BoxerSpinnerNumberModel(1, 1, 100, 1);
        m_FieldSpinner = new BoxerNumberSpinner(fieldSpinnerNumberModel);
        m_FieldSpinner.enforceLimits(true);
        NumberFormatter fieldNumberFormatter = new NumberFormatter(new DecimalFormat("#0"));
        m_FieldSpinner.setNumberFormatter(new DefaultFormatterFactory(fieldNumberFormatter));

        m_FieldSpinnerPreLabel.setEnabled(false);
        m_FieldSpinner.setEnabled(false);
        m_FieldSpinnerPostLabel.setEnabled(false);

        // Set output when Field spinner value changes
        m_FieldSpinner.addChangeListener(new ChangeListener()
        {
        	// Stores the spinner value as text, for example 3 becomes "3", matching the label "On
        	// every 3 field(s)". updateGuiInfoFromProtocol parses it back with Integer.parseInt.
        	public void stateChanged(ChangeEvent e)
        	{
        	    AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
        	    if (protocol != null)
        	    {
        	    	protocol.getSoftwareAutofocus().setSkip_field(getEveryNthField().toString());
        	    }
        	}
        });




        // Same layout as the field spinner; its upper limit becomes the number of selected wells.
        BoxerSpinnerNumberModel wellSpinnerNumberModel = new BoxerSpinnerNumberModel(1, 1, 100, 1);
        m_WellSpinner = new BoxerNumberSpinner(wellSpinnerNumberModel);
        m_WellSpinner.enforceLimits(true);
        NumberFormatter wellNumberFormatter = new NumberFormatter(new DecimalFormat("#0"));
		m_WellSpinner.setNumberFormatter(new DefaultFormatterFactory(wellNumberFormatter));;

        m_WellSpinnerPreLabel.setEnabled(false);
        m_WellSpinner.setEnabled(false);
        m_WellSpinnerPostLabel.setEnabled(false);
        m_WellSpinner.setMaximumSize(BOX_SIZE);
        m_WellSpinner.setMinimumSize(BOX_SIZE);
        m_WellSpinner.setPreferredSize(BOX_SIZE);

        m_WellSpinner.addChangeListener(new ChangeListener()
        {
        	// Stores the well interval as text, the counterpart of the field spinner above.
        	public void stateChanged(ChangeEvent e)
        	{
        	    AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
        	    if (protocol != null)
        	    {
        	    	protocol.getSoftwareAutofocus().setSkip_well(getEveryNthWell().toString());
        	    }
        	}
        });








        // ADD CONTROLS TO CONTENT PANEL
        // COLUMN 0: "USE SOFTWARE AUTOFOCUS"
        int row = 0;
        // Column 0 has weightx 1.0 and column 3 has 5.0, with nothing in columns 1 and 2. Extra
        // width is therefore split 1:5, and most of it goes to the channel and frequency
        // sub-panel.
        this.add(m_UseSoftwareAutoFocusCheckBox,      new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

        // COLUMN 0: "ADAPTIVE" AND "STATIC"
        JPanel adaptiveStaticPanel = new JPanel();
        adaptiveStaticPanel.setLayout(new GridBagLayout());
        int adaptiveStaticRow = 0;
        adaptiveStaticPanel.add(m_AdaptiveRadioButton,        new GridBagConstraints(0, adaptiveStaticRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        adaptiveStaticPanel.add(m_AdaptiveComboBox,           new GridBagConstraints(1, adaptiveStaticRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        adaptiveStaticRow++;
        adaptiveStaticPanel.add(m_StaticRadioButton,          new GridBagConstraints(0, adaptiveStaticRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        adaptiveStaticPanel.add(m_StaticSpinner,              new GridBagConstraints(1, adaptiveStaticRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        adaptiveStaticPanel.add(m_StaticSpinnerPostLabel,     new GridBagConstraints(2, adaptiveStaticRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        row++;
        // The adaptive and static sub-panel sits under the checkbox and spans five grid rows.
        this.add(adaptiveStaticPanel,      new GridBagConstraints(0, row, 1, 5, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        // COLUMN 1: "FIRST CHANNEL ONLY", "EVERY CHANNEL", "ON EVERY x FIELDS", "AND EVERY x NTH WELL"
        JPanel firstEveryPanel = new JPanel();
        firstEveryPanel.setLayout(new GridBagLayout());
        int firstEveryRow = 0;

        firstEveryPanel.add(m_FirstWavelengthRadioButton,        new GridBagConstraints(0, firstEveryRow, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        firstEveryRow++;
        firstEveryPanel.add(m_EveryWavelengthRadioButton,        new GridBagConstraints(0, firstEveryRow, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        firstEveryRow++;
        firstEveryPanel.add(m_FieldSpinnerPreLabel,                  new GridBagConstraints(0, firstEveryRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        firstEveryPanel.add(m_FieldSpinner,                          new GridBagConstraints(1, firstEveryRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        firstEveryPanel.add(m_FieldSpinnerPostLabel,                 new GridBagConstraints(2, firstEveryRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        firstEveryRow++;
        firstEveryPanel.add(m_WellSpinnerPreLabel, 					 new GridBagConstraints(0, firstEveryRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        firstEveryPanel.add(m_WellSpinner, 					         new GridBagConstraints(1, firstEveryRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        firstEveryPanel.add(m_WellSpinnerPostLabel, 				 new GridBagConstraints(2, firstEveryRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        // Placed in column 3, rows 0 to 2, beside both the checkbox and the adaptive and static
        // sub-panel.
        this.add(firstEveryPanel,                        new GridBagConstraints(3, 0, 1, 3, 5.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));


        // REGISTER FOR DEVICE EVENTS
        EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.HWAF_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.SWAF_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
    }




    /**
     * Disables every control, the checkbox included, and sets the lock flag so that checkStatus
     * returns early. setRolePermissions only ever disables controls, so nothing can re-enable them
     * until unlockUI.
     */
    public void lockUI()
    {
        m_UseSoftwareAutoFocusCheckBox.setEnabled(false);
        m_AdaptiveComboBox.setEnabled(false);
        m_StaticSpinner.setEnabled(false);
        m_StaticSpinnerPostLabel.setEnabled(false);
        m_AdaptiveRadioButton.setEnabled(false);
        m_StaticRadioButton.setEnabled(false);
        m_FirstWavelengthRadioButton.setEnabled(false);
        m_EveryWavelengthRadioButton.setEnabled(false);
        m_FieldSpinnerPreLabel.setEnabled(false);
        m_FieldSpinner.setEnabled(false);
        m_FieldSpinnerPostLabel.setEnabled(false);
        m_WellSpinnerPreLabel.setEnabled(false);
        m_WellSpinner.setEnabled(false);
        m_WellSpinnerPostLabel.setEnabled(false);
        m_IsUILocked = true;
    }




    /**
     * The flag must be cleared before checkStatus, or checkStatus would return at once and leave
     * everything disabled.
     */
    public void unlockUI()
    {
        m_IsUILocked = false;
        checkStatus();
    }

    /**
     * Derives enablement from two inputs, whether laser autofocus is on and whether the checkbox
     * is ticked. With the checkbox clear, both of the first two branches disable everything but
     * the checkbox. With software autofocus only, all options are enabled and the selected type
     * decides between the combo and the static spinner. With both on, only Static and the channel
     * choice stay usable. Role restrictions are applied last.
     */
    public void checkStatus() {

    	if (m_IsUILocked)
        {
            return;// ui is locked, don't bother
        }

        AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

        // A missing protocol counts as laser autofocus off.
        boolean isLaserAutoFocusEnabled = protocol != null && protocol.getLaserAutoFocus().isEnabled();

        //software autofocus should always be enabled
        m_UseSoftwareAutoFocusCheckBox.setEnabled(true);

        // The first two branches give the same result: with the checkbox clear, every option is
        // disabled whatever the laser autofocus state.
        if (!isLaserAutoFocusEnabled && !m_UseSoftwareAutoFocusCheckBox.isSelected())
        {

            m_AdaptiveComboBox.setEnabled(false);
            m_StaticSpinner.setEnabled(false);
            m_StaticSpinnerPostLabel.setEnabled(false);
            m_AdaptiveRadioButton.setEnabled(false);
            m_StaticRadioButton.setEnabled(false);
            m_FirstWavelengthRadioButton.setEnabled(false);
            m_EveryWavelengthRadioButton.setEnabled(false);
            m_FieldSpinnerPreLabel.setEnabled(false);
            m_FieldSpinner.setEnabled(false);
            m_FieldSpinnerPostLabel.setEnabled(false);
            m_WellSpinnerPreLabel.setEnabled(false);
            m_WellSpinner.setEnabled(false);
            m_WellSpinnerPostLabel.setEnabled(false);
        }

        else if (isLaserAutoFocusEnabled && !m_UseSoftwareAutoFocusCheckBox.isSelected())
        {
            m_AdaptiveComboBox.setEnabled(false);
            m_StaticSpinner.setEnabled(false);
            m_StaticSpinnerPostLabel.setEnabled(false);
            m_AdaptiveRadioButton.setEnabled(false);
            m_StaticRadioButton.setEnabled(false);
            m_FirstWavelengthRadioButton.setEnabled(false);
            m_EveryWavelengthRadioButton.setEnabled(false);
            m_FieldSpinnerPreLabel.setEnabled(false);
            m_FieldSpinner.setEnabled(false);
            m_FieldSpinnerPostLabel.setEnabled(false);
            m_WellSpinnerPreLabel.setEnabled(false);
            m_WellSpinner.setEnabled(false);
            m_WellSpinnerPostLabel.setEnabled(false);
        }

        // user wants software autofocus but not laser autofocus
        else if (!isLaserAutoFocusEnabled && m_UseSoftwareAutoFocusCheckBox.isSelected())
        {

            // Enable Adaptive and Static options, disable the one that's not selected.
            m_AdaptiveRadioButton.setEnabled(true);
            m_StaticRadioButton.setEnabled(true);
            // The button group plus the default Adaptive selection keep one type selected. If
            // neither is selected, the combo and static spinner keep their previous enablement and
            // only a log line is written.
            if (m_AdaptiveRadioButton.isSelected())
            {
                m_AdaptiveComboBox.setEnabled(true);
                m_StaticSpinner.setEnabled(false);
                m_StaticSpinnerPostLabel.setEnabled(false);
            }
            else if (m_StaticRadioButton.isSelected())
            {
                 m_AdaptiveComboBox.setEnabled(false);
                 m_StaticSpinner.setEnabled(true);
                 m_StaticSpinnerPostLabel.setEnabled(true);
            }
            else
            {
                   // this should never happen
                Debug.info(this, "IF this happens, that is ODD");
            }

            m_FirstWavelengthRadioButton.setEnabled(true);
            m_EveryWavelengthRadioButton.setEnabled(true);

            m_FieldSpinnerPreLabel.setEnabled(true);
            m_FieldSpinner.setEnabled(true);
            m_FieldSpinnerPostLabel.setEnabled(true);
            m_WellSpinnerPreLabel.setEnabled(true);
            m_WellSpinner.setEnabled(true);
            m_WellSpinnerPostLabel.setEnabled(true);

        }

        // Laser Autofocus for sure, plus optional software AF enabled
        else if (isLaserAutoFocusEnabled && m_UseSoftwareAutoFocusCheckBox.isSelected())
        {

            // The static spinner is enabled here even before Static is selected, because the
            // deferred click below will select it.
            m_AdaptiveComboBox.setEnabled(false);
            m_StaticSpinner.setEnabled(true);
            m_StaticSpinnerPostLabel.setEnabled(true);
            m_AdaptiveRadioButton.setEnabled(false);
            m_StaticRadioButton.setEnabled(true);
            //force static if laser af is on....turn on  static btn
            if (!m_StaticRadioButton.isSelected())
            {
                // Static must be selected with laser autofocus; click it later
                // on the event thread instead of from inside this update.
                SwingUtilities.invokeLater(new Runnable(){
                    // Runs after checkStatus, including its role step, has returned. The click
                    // fires the Static handler, which stores ("Static", value) in the protocol and
                    // sets the enablement that belongs to it.
                    public void run()
                    {
                    	m_StaticRadioButton.doClick();
                    }
                });
            }

            m_FirstWavelengthRadioButton.setEnabled(true);
            m_EveryWavelengthRadioButton.setEnabled(true);

            // Field and well intervals cannot be edited while laser autofocus is on; the values
            // stored in the protocol stay as they were.
            m_FieldSpinnerPreLabel.setEnabled(false);
            m_FieldSpinner.setEnabled(false);
            m_FieldSpinnerPostLabel.setEnabled(false);
            m_WellSpinnerPreLabel.setEnabled(false);
            m_WellSpinner.setEnabled(false);
            m_WellSpinnerPostLabel.setEnabled(false);

        }
        // Runs after every branch so that role restrictions override the enabling above; the empty
        // app argument is not read by setRolePermissions.
        setRolePermissions("",this.m_Role);
    }

    /**
     * Reports the checkbox, which can differ from the protocol when no protocol was loaded at the
     * time of the click.
     */
    public boolean useSoftwareAutoFocus()
    {
        return m_UseSoftwareAutoFocusCheckBox.isSelected();
    }




    /**
     * JCheckBox.setSelected fires no ActionEvent, so neither the protocol nor enablement is
     * touched; a caller who needs the controls updated must call checkStatus afterwards.
     */
    public void setUseSoftwareAutoFocus(boolean use)
    {

        // needed to prevent recursive entry
        m_IsListening = false;
        try
        {
            m_UseSoftwareAutoFocusCheckBox.setSelected(use);
        }

        finally
        {
            // always restore
            m_IsListening = true;
        }




    }




    /**
     * Read by the combo and static spinner listeners to decide which mode they may store.
     */
    public boolean isAdaptive()
    {
        return m_AdaptiveRadioButton.isSelected();
    }




    /**
     * The cast holds because the combo is built from the String array s_TrackingRangeList.
     */
    public String getAdaptiveRange()
    {
        return (String)m_AdaptiveComboBox.getSelectedItem();
    }




    public Number getStaticValue()
    {
        return (Number)m_StaticSpinner.getValue();
    }




    public Number getEveryNthField()
    {
        return (Number)m_FieldSpinner.getValue();
    }




    public Number getEveryNthWell()
    {
        return (Number)m_WellSpinner.getValue();
    }




    public boolean useFirstWavelength()
    {
        return m_FirstWavelengthRadioButton.isSelected();
    }




    /**
     * Copies the protocol's software autofocus settings into the widgets and leaves enablement
     * alone: swafChanged calls checkStatus afterwards, protocolChange does not. The radio
     * setSelected calls fire no action listeners, but setSelectedItem and the spinner setValue
     * calls fire their listeners, which write the same values back.
     */
    public void updateGuiInfoFromProtocol()
    {
            AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

            // Not doing updates if there isn't a protocol...
            if (null == protocol)
            {
                return;
            }


            // needed to prevent recursive entry
            m_IsListening = false;
            try
            {
                SoftwareAutoFocus swaf = protocol.getSoftwareAutofocus();

                // Returning here inside the try still runs the finally block, so the flag is
                // restored.
                if (null == swaf)
                {
                    return;
                }
                // Still here?....well we have a protocol And an Swaf object...so update the gui...
                //
                m_UseSoftwareAutoFocusCheckBox.setSelected(swaf.isEnabled());
                if (swaf.getMode_type() != null && !swaf.equals(""))
                {

                    // Mode types match without regard to case; any other type leaves the Adaptive
                    // and Static selection unchanged.
                    if (swaf.getMode_type().equalsIgnoreCase("Adaptive"))
                    {
                        m_AdaptiveRadioButton.setSelected(true);
                        m_AdaptiveComboBox.setSelectedItem(swaf.getMode_value());
                    }
                    else if (swaf.getMode_type().equalsIgnoreCase("Static"))
                    {
                        m_StaticRadioButton.setSelected(true);
                        // Integer.valueOf is not guarded here, so a non-numeric stored value
                        // throws NumberFormatException out of this method after the finally block
                        // restores the flag.
                        m_StaticSpinner.setValue(Integer.valueOf(swaf.getMode_value()));

                    }
                }

                if (swaf.getFocus_channel() != null && !swaf.getFocus_channel().equals(""))
                {
                    if (swaf.getFocus_channel().equalsIgnoreCase(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL))
                    {
                        m_FirstWavelengthRadioButton.setSelected(true);
                        m_EveryWavelengthRadioButton.setSelected(false);
                    }
                    else if (swaf.getFocus_channel().equalsIgnoreCase(ProtocolConfigConstants.FOCUS_EVERY_CHANNEL))
                    {
                        m_EveryWavelengthRadioButton.setSelected(true);
                        m_FirstWavelengthRadioButton.setSelected(false);
                    }
                }


                // An empty or null stored value leaves the spinner unchanged.
                if (swaf.getSkip_field() != null && swaf.getSkip_field().length() > 0)
                {
                    try
                    {
                        // NumberFormatException is an IllegalArgumentException, so text such as
                        // "abc" is caught below and only logged, leaving the spinner unchanged.
                        m_FieldSpinner.setValue(Integer.parseInt(swaf.getSkip_field()));
                    }
                    catch (IllegalArgumentException e)
                    {
                        Debug.warn(this, "Tried to set a spinner value for Field that was illegal");
                    }
                }

                if (swaf.getSkip_well() != null && swaf.getSkip_well().length() > 0)
                {
                    try
                    {
                        // Same parsing and fallback as the field interval above.
                        m_WellSpinner.setValue(Integer.parseInt(swaf.getSkip_well()));
                    }
                    catch(IllegalArgumentException e)
                    {
                        Debug.warn(this, "Tried to set a spinner value for Well that was illegal");
                    }
                }
            }

            finally
            {
                // always restore
                m_IsListening = true;
            }
        }



    /**
     * Stores the role even when it is null, then applies restrictions. Only the exact,
     * case-sensitive "Analyst" changes anything: it disables every control, the checkbox included.
     * "Administrator", "Developer", "Service" and any other role leave enablement as checkStatus
     * set it. This method never enables a control.
     */
    public void setRolePermissions(String app, String role)
    {

        m_Role = role;

        if (role == null)
        {
            return;
        }

        if (!role.equals("Administrator"))
        {
            if (role.equals("Analyst"))
            {
                m_UseSoftwareAutoFocusCheckBox.setEnabled(false);
                m_AdaptiveRadioButton.setEnabled(false);
                m_StaticRadioButton.setEnabled(false);
                m_AdaptiveComboBox.setEnabled(false);
                m_StaticSpinner.setEnabled(false);
                m_StaticSpinnerPostLabel.setEnabled(false);
                m_FirstWavelengthRadioButton.setEnabled(false);
                m_EveryWavelengthRadioButton.setEnabled(false);
                m_FieldSpinnerPreLabel.setEnabled(false);
                m_FieldSpinner.setEnabled(false);
                m_FieldSpinnerPostLabel.setEnabled(false);
                m_WellSpinnerPreLabel.setEnabled(false);
                m_WellSpinner.setEnabled(false);
                m_WellSpinnerPostLabel.setEnabled(false);
            }
            else if (role.equals("Developer"))
            {

            }
            else if (role.equals("Service"))
            {

            }
        }
    }



	/**
	 * Only device changes belonging to the current protocol refresh the field and well maxima.
	 */
	public void deviceChanged(DeviceEvent evt)
	{
		if (evt.isFromCurrentProtocol())
		{
			_updateMaxWellAndFieldSpinnerFromProtocol();
		}
	}


	/**
	 * Caps the static scan range from the new objective's working distance and the Z stage travel,
	 * clamping the current value when it is too large.
	 */
	public void objectiveChange(ObjectiveEvent evt)
	{
		// Limit the maximum software autofocus range based on the objective lens working-distance
		if (m_StaticSpinner != null)
		{
			Debug.info(this, "Changing objective lens. Looking for " + evt.getObjectiveLensInfo().getId() + "...");
			// The "Lens not found." log below belongs to this null check of the lens list; a null
			// result from getLensById skips the update with no log.
			if (ICScanner.getSharedInstance().getICLenList() != null)
			{
				ICLen lens = ICScanner.getSharedInstance().getICLenList().getLensById(evt.getObjectiveLensInfo().getId());
				if (lens != null)
				{

					// Get the working distance from the lens, get 80% of it, and multiply by 2
					// so we go from +WD to -WD
					int workingRange = (int) (lens.getWorkingDistance_um() * 0.8 * 2.0 + 0.5);

					// Half of the Z stage travel
					int ztravel = (int) (ICScanner.getSharedInstance().getSlide().getScanRangeZ_um() * 0.5);

					// Example: a working distance of 2000 µm gives (int)(2000 × 0.8 × 2.0 + 0.5) =
					// 3200; a Z scan range of 10000 µm gives 5000. The cap is the smaller value,
					// 3200. The 0.5 rounds positive values to the nearest integer.
					int max;
					if (workingRange > ztravel)
					{
						max = ztravel;
					}
					else
					{
						max = workingRange;
					}
					// The maximum is lowered before the current value is checked against it.
					m_StaticSpinner.setMaximum(max);
					if (((Number) m_StaticSpinner.getValue()).intValue() > max)
					{
						// setValue fires the static spinner's listener, which stores the clamped
						// value as the static mode only when Adaptive is not selected.
						m_StaticSpinner.setValue(max);
						JOptionPane.showMessageDialog(
								this,
								"<HTML>The software autofocus range has been reduced to " + max + " um" +
								"<BR>to match the objective lens' working-distance and the Z stage travel.",
								"Autofocus Range Adjusted",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
			else
			{
				Debug.info(this, "Lens not found.");
			}
		}
	}


	/**
	 * Skips the refresh while the panel is itself writing. Only widget values are refreshed here;
	 * enablement is not recomputed.
	 */
	public void protocolChange(CurrentProtocolEvent event)
	{
		// we may be setting stuff ourself, so only update the UI if there was
		// some non-self change.
		if (m_IsListening)
		{
			updateGuiInfoFromProtocol();
		}
	}


	/**
	 * Plate map edits in the current protocol can change the number of selected wells or fields,
	 * so the spinner maxima are recomputed.
	 */
	public void plateMapChanged(PlateMapEvent evt)
	{
		if (evt.isFromCurrentProtocol())
		{
			_updateMaxWellAndFieldSpinnerFromProtocol();
		}
	}


	/**
	 * A laser autofocus change alters which branch of checkStatus applies. Turning it on can queue
	 * the deferred click that forces Static.
	 */
	public void hwafChanged(HwafEvent evt)
	{


		if (m_IsListening && evt.isFromCurrentProtocol())
		{
		   checkStatus();
		}

	}


	public void hwafOffsetEnabled(HwafEvent evt)
	{
		// Not needed here
	}


	/**
	 * Values are loaded first so that checkStatus sees the reloaded checkbox state.
	 */
	public void swafChanged(SwafEvent evt)
	{
		if (m_IsListening && evt.isFromCurrentProtocol())
		{

			updateGuiInfoFromProtocol();
			checkStatus();

		}

	}

	/**
	 * Update the maximum number of fields and wells based on the current
	 * protocol.
	 */
	private void _updateMaxWellAndFieldSpinnerFromProtocol()
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol != null)
		{
			final int numberOfSelectedWells = protocol.getNumberOfSelectedWells();
			// number_of_fields is stored as text; a non-numeric value throws NumberFormatException
			// from Integer.parseInt, which is not caught here.
			final int numberOfFields = Integer.parseInt(protocol
					.getPlateMap().getAcquisitionMode()
					.getFieldOffsets().getNumber_of_fields());

			// Keeps each maximum at 1 or more, so it never drops below the spinners' starting
			// value of 1. For example, zero selected wells gives a maximum of 1.
			final int numberOfSelectedWellsWithAtLeastOne = Math.max(
					numberOfSelectedWells, 1);
			final int numberOfFieldsWithAtLeastOne = Math
					.max(numberOfFields, 1);

			m_FieldSpinner.setMaximum(numberOfFieldsWithAtLeastOne);
			m_WellSpinner.setMaximum(numberOfSelectedWellsWithAtLeastOne);
		}
	}
}
