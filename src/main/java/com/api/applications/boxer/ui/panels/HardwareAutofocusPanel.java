/*
 * Lets the user switch laser autofocus on or off and set its power as a whole percentage,
 * mirroring both into the current protocol's laser autofocus settings. actionPerformed accepts a
 * click only if BoxerAppWindow reports the device, objective and laser combination valid; a second
 * listener updates enabled states and offers to zero channel focus offsets. Spinner changes reach
 * the protocol through stateChanged. Protocol and laser autofocus events reload the controls, and
 * m_IsListening mutes those handlers while the panel itself writes or refreshes. lockUI's flag
 * stops checkStatus from re-enabling anything until unlockUI.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.HwafEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.HwafListener;
import com.api.applications.boxer.ui.components.userdefined.AutoOffsetButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class HardwareAutofocusPanel 
	extends JPanel 
	implements ActionListener, ChangeListener,
	CurrentProtocolListener, HwafListener {

    private BoxerNumberSpinner m_LaserAutoFocusPowerSpinner;
    private JCheckBox m_UseHardwareAutoFocusCheckBox;
    /**
     * While true, checkStatus returns at once, so the disabled state set by lockUI survives later
     * events until unlockUI clears it.
     */
    private boolean m_IsUILocked;
    /**
     * Cleared while the panel writes to or loads from the protocol; hwafChanged and protocolChange
     * ignore events while it is false.
     */
    private boolean m_IsListening = true;
    private JLabel m_LaserAutoFocusPowerLevelLabel;
        
	public HardwareAutofocusPanel(String name) {
	    super();
	    setLayout(new GridBagLayout());

	    setBorder(BorderFactory.createCompoundBorder(
	                BorderFactory.createTitledBorder(name),
	                BorderFactory.createEmptyBorder(0,0,0,0)));
	    m_UseHardwareAutoFocusCheckBox = new JCheckBox("Laser Autofocus");
	    m_UseHardwareAutoFocusCheckBox.setToolTipText("Use laser autofocus on the first image of each well. If enabled,"
	    							+ " laser autofocus will be done before software autofocus.");
	    // This is one of two action listeners on the checkbox: this one updates enabled states and
	    // handles the offset prompt, while actionPerformed, added further down, validates the
	    // change and writes the protocol.
	    m_UseHardwareAutoFocusCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            	checkStatus();
            	AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
               
               // Notify the user that they should remove the AutoOffsets if they want
                String status = (m_UseHardwareAutoFocusCheckBox.isSelected()) ? "Laser auto focus has been enabled.":
                					    							"Laser auto focus has been disabled.";
                // The prompt appears only when AutoOffsetButton reports non-zero offsets. On Yes,
                // every wavelength's focus offset is set to 0.0, and one channels-changed
                // notification follows the loop.
                if (AutoOffsetButton.nonZeroOffsets(p)) {
                    int result = JOptionPane.showConfirmDialog((Component) HardwareAutofocusPanel.this, 
                    		"<HTML>" + status + " The current auto focus offsets may now be incorrect.<BR>"+
                                            "It is recommended that you remove the offsets.<BR><BR>" +
                                            "Reset the auto channel offsets to 0?",
                                            "Remove Auto-Offsets",
                                            JOptionPane.YES_NO_OPTION);
                    
                    if (result == JOptionPane.YES_OPTION) {
                        
                        for(Wavelength w : p.getWavelengths()) {
                             w.setFocusOffset_um(0.0);
                        }
                        
                        EventNotifier.getInstance().notifyChannelsChanged();                                       
                        
                    }
                }
                
                BoxerAppWindow.getSharedInstance().isPlateObjectiveLAFComboValid();
            }
        });
	    
	    JPanel LAFPanel = new JPanel();
	    LAFPanel.setLayout(new BorderLayout());
	    
	    m_LaserAutoFocusPowerLevelLabel = new JLabel("Power Level (%):");
	    m_LaserAutoFocusPowerLevelLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);	    
	    // Power is shown in percent: it starts at 8, is limited to 1 through 100, and steps by 2.
	    BoxerSpinnerNumberModel powerModel = new BoxerSpinnerNumberModel(8.0, 1.0, 100.0, 2.0);
	    m_LaserAutoFocusPowerSpinner = new BoxerNumberSpinner(powerModel);
	    m_LaserAutoFocusPowerSpinner.enforceLimits(true);
	  
        // The #0 pattern displays whole numbers only, while the value class keeps the spinner's
        // values as Double.
        NumberFormatter f = new NumberFormatter(new DecimalFormat("#0"));
        f.setValueClass(Double.class);
	    m_LaserAutoFocusPowerSpinner.setNumberFormatter(new DefaultFormatterFactory(f));
	    m_LaserAutoFocusPowerSpinner.setSmallIncrement(m_LaserAutoFocusPowerSpinner.getIncrement());

	    m_LaserAutoFocusPowerSpinner.setToolTipText("<HTML>Set the laser auto-focus power level<BR>" +
	    												"<Table cellpadding=\"0\"><TR><TD><I>Hint:</I></TD><TD>CTRL+arrow = 10 x Increment</TD></TR></TABLE>");
	    
		LAFPanel.add(m_LaserAutoFocusPowerLevelLabel, BorderLayout.WEST);
		LAFPanel.add(m_LaserAutoFocusPowerSpinner, BorderLayout.CENTER);
	    
	    int ypos = 0;
	    add(m_UseHardwareAutoFocusCheckBox, new GridBagConstraints(0, ypos, 1, 1, 1, 0, 
	    		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,10,1,1),
	    		0,0));
	    ypos++;
	    add(LAFPanel, new GridBagConstraints(0, ypos, 2, 1, 1, 0, 
	    		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,20,1,1),
	    		0,0));


	    // Notify the protocol of changes...
	    m_UseHardwareAutoFocusCheckBox.addActionListener(this);
	    m_LaserAutoFocusPowerSpinner.addChangeListener(this);
	     
	    // Registration comes last, once all controls exist, because the handlers read and set
	    // them.
	    EventNotifier.getInstance().addPropertyListener(EventNotifier.HWAF_PROPERTY, this);
	    EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
	    
	    
	}
	
	public boolean useHardwareAutoFocus() {
		return m_UseHardwareAutoFocusCheckBox.isSelected();
	}
	
	public void setUseHardwareAutoFocus(boolean useIt) {
		// setSelected raises no action event, so neither checkbox action listener runs; muting
		// m_IsListening also makes hwafChanged and protocolChange ignore events during the call.
		m_IsListening = false;
		try {
			m_UseHardwareAutoFocusCheckBox.setSelected(useIt);
		}
		finally {
			m_IsListening = true;
		}
		/*
		 * NOTE: does not call checkStatus(); the caller is responsible
		 * for that.
		 */
	}
	
	
	public Double getPowerLevel_frac() {
		// Converts the percentage to a fraction; for example, a spinner value of 8 gives 0.08.
		return (0.01*((Number)m_LaserAutoFocusPowerSpinner.getValue()).doubleValue());
	}
	
	public void setPowerLevel_frac(Double level) {
		// Scales the fraction to percent and rounds to a whole number, so 0.075 becomes 7.5 and
		// then 8.0. A null level throws when unboxed.
		m_LaserAutoFocusPowerSpinner.setValue((double)Math.round(100.0*level));
	}
	
	public void lockUI() {
		m_UseHardwareAutoFocusCheckBox.setEnabled(false);
		this.m_IsUILocked = true;
	    m_LaserAutoFocusPowerLevelLabel.setEnabled(false);
	    m_LaserAutoFocusPowerSpinner.setEnabled(false);
	}
	
	public void unlockUI() {
		m_IsUILocked =false;
		m_UseHardwareAutoFocusCheckBox.setEnabled(true);
		checkStatus();
	}
	

	  /** 
	   * Enables the power level fields according to the
	   * state of the laser autofocus checkbox.
	   */
	  public void checkStatus() {
		  // Returns at once while locked, so the controls disabled by lockUI stay disabled.
		  // Otherwise the checkbox is re-enabled and the power label and spinner follow its
		  // selection; for example, unchecked disables both.
		  if(m_IsUILocked) return;
		  
		  m_UseHardwareAutoFocusCheckBox.setEnabled(true);
		  boolean useHardwareAutofocus = m_UseHardwareAutoFocusCheckBox.isSelected();
		  m_LaserAutoFocusPowerLevelLabel.setEnabled(useHardwareAutofocus);
		  m_LaserAutoFocusPowerSpinner.setEnabled(useHardwareAutofocus);
	  }

	public void updateGuiInfoFromProtocol() {
	  AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
	  if(p != null) {
		  m_IsListening = false;
		  try {
			  // Power is loaded before the checkbox, and checkStatus runs after both so enabled
			  // states match the loaded selection. Any change event this setValue raises reaches
			  // stateChanged, which ignores m_IsListening and writes the rounded value back to the
			  // protocol.
			  setPowerLevel_frac(p.getLaserAutoFocus().getPowerLevel_frac());
			  m_UseHardwareAutoFocusCheckBox.setSelected(p.getLaserAutoFocus().isEnabled());
			  checkStatus();
			  
		  }
		  finally {
			  m_IsListening = true;
		  }
	  }
	}
	
	public void setRolePermissions(String userId, String role) {
		
		// Only the Analyst role changes anything, disabling all three controls; the other named
		// roles and unknown roles leave them as they are. A null role throws. checkStatus and
		// unlockUI do not consult the role, so a later call to either re-enables the checkbox.
		if(role.equals("Administrator")) {
		}
		else if(role.equals("Analyst")) {
			 m_LaserAutoFocusPowerLevelLabel.setEnabled(false);
			 m_LaserAutoFocusPowerSpinner.setEnabled(false);
			 m_UseHardwareAutoFocusCheckBox.setEnabled(false);
		}
		else if(role.equals("Developer")) {
		}
		else if(role.equals("Service")) {
		}
	}

	@Override
	public void hwafChanged(HwafEvent event) {
		if(m_IsListening) {
			if(event.isFromCurrentProtocol()) {
				// Values come from the event's laser autofocus object rather than the protocol,
				// and only for events marked as coming from the current protocol. setSelected
				// raises no action event here, so no combination check runs.
				setPowerLevel_frac(event.getHwaf().getPowerLevel_frac());
				m_UseHardwareAutoFocusCheckBox.setSelected(event.getHwaf().isEnabled());
				checkStatus();
			}		
		}
	}


	@Override
	public void hwafOffsetEnabled(HwafEvent event) {
	}


	@Override
	public void protocolChange(CurrentProtocolEvent event) {
		if(m_IsListening) {
			updateGuiInfoFromProtocol();
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Mutes m_IsListening so that any laser autofocus event raised while writing the protocol
		// is ignored by hwafChanged instead of being fed back into the controls.
		m_IsListening = false;
		try {
			AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
			if(	p!= null) {
				
				if(e.getSource() == this.m_UseHardwareAutoFocusCheckBox) {
		            // The new checkbox state is written only if the device, objective and
		            // requested laser state form a valid combination; otherwise
		            // updateGuiInfoFromProtocol reloads the protocol's unchanged state and flips
		            // the box back. That nested call sets m_IsListening to true in its own
		            // finally, before this method's finally does.
		            if(BoxerAppWindow.getSharedInstance().isPlateObjectiveLAFComboValid(p.getDevice(), p.getObjectiveLensInfo(), m_UseHardwareAutoFocusCheckBox.isSelected())){
		                p.getLaserAutoFocus().setEnabled(m_UseHardwareAutoFocusCheckBox.isSelected());
						checkStatus();
		            } 
		            else {
		                // The combination is invalid, so undo the user's change
		            	updateGuiInfoFromProtocol();
		            }
				}

			}		
		}
		finally {
			m_IsListening = true;
		}
		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		m_IsListening = false;
		try {
			AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
			if(	p!= null) {
				if(e.getSource() == this.m_LaserAutoFocusPowerSpinner) {
					// Only events from the power spinner are written, converted to a fraction;
					// with no current protocol the change stays only in the UI.
					p.getLaserAutoFocus().setPowerLevel_frac(getPowerLevel_frac());										
				}
			}		
		}
		finally {
			m_IsListening = true;
		}
		
	}


	
}
