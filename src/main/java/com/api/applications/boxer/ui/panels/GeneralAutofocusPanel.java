/*
 * Shows the initial focus position and the refocus-at-each-time-point option in a titled panel,
 * and keeps them in step with the current protocol held by ProtocolConfig. Spinner edits go
 * straight into the protocol's software autofocus settings. Events from EventNotifier for the
 * protocol, laser and software autofocus, time schedule and plate map reload values and re-run
 * checkStatus to decide whether the focus fields are editable. Objective changes reset the
 * spinner's range and value from ZSpinner. While updateGuiInfoFromProtocol pushes protocol values
 * into the controls, m_IsListening mutes the guarded handlers, and lockUI's flag makes checkStatus
 * do nothing until unlockUI.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.HwafEvent;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.events.SwafEvent;
import com.api.applications.boxer.events.TimeScheduleEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.HwafListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.listeners.SwafListener;
import com.api.applications.boxer.listeners.TimeScheduleListener;
import com.api.applications.boxer.ui.components.userdefined.RefocusAtEachTimePointCheckBox;
import com.api.applications.boxer.ui.components.userdefined.ZSpinner;
import com.api.applications.boxer.ui.panels.utils.ProtocolFormatters;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.geometry.Point3D;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class GeneralAutofocusPanel 
	extends JPanel 
	implements CurrentProtocolListener, HwafListener, SwafListener,
		TimeScheduleListener, PlateMapListener, ObjectiveListener {

    private final RefocusAtEachTimePointCheckBox m_RefocusAtEachTimePointCheckBox;
    private final BoxerNumberSpinner m_InitialFocusSpinner;
    private double m_InitialFocusDefaultValue_cc = 4000.0;
    private final double m_IntialFocusStepSize = 10.0;
    /**
     * Cleared by updateGuiInfoFromProtocol during its refresh, so the handlers that test it ignore
     * notifications meanwhile; objectiveChange and the spinner's change listener do not test it.
     */
    boolean m_IsListening = true;
    /**
     * While true, checkStatus leaves enabled states alone, so the disabling done by lockUI
     * survives incoming events.
     */
    private boolean m_IsLocked = false;

    private JLabel m_InitialFocusLabel;

	public GeneralAutofocusPanel(String name) {
		super(); 
		this.setLayout(new GridBagLayout());
		this.setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(name),
                BorderFactory.createEmptyBorder(2,2,2,2)));	
	
		this.m_RefocusAtEachTimePointCheckBox = new RefocusAtEachTimePointCheckBox();
		
		// Building the panel needs the shared ICScanner to return a camera, since this chain is
		// dereferenced here.
		this.m_InitialFocusDefaultValue_cc = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
		// The spinner starts at 0.0 within -1500.0 to 4000.0 in steps of 10.0; objectiveChange
		// later replaces the value and both bounds with the range from ZSpinner.
		BoxerSpinnerNumberModel numberModel = new BoxerSpinnerNumberModel(0.0, -1500.0, 4000.0, m_IntialFocusStepSize);
		this.m_InitialFocusSpinner = new BoxerNumberSpinner(numberModel);
		this.m_InitialFocusSpinner.enforceLimits(true);
		NumberFormatter boxerCameraAfInstantFormatter = ProtocolFormatters.InitialFocusPostionFormatter;
        this.m_InitialFocusSpinner.setNumberFormatter(new DefaultFormatterFactory(boxerCameraAfInstantFormatter));	
       
       // Any change event the spinner raises, whether from the user or from a programmatic
       // setValue, copies the value into the current protocol's software autofocus; with no
       // current protocol the edit stays only in the UI.
       this.m_InitialFocusSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
				if(p != null) {
					p.getSoftwareAutofocus().setInitFocus_cc(getInitialFocusValue());
				}
			}        	
        });
	
		int ypos = 0;
		String sHtmlInit = "<HTML><span style=\"white-space:nowrap\">Initial Focus (<I>Z<sub>o</sub></I>): ";

		m_InitialFocusLabel = new JLabel(sHtmlInit,SwingConstants.LEFT);
		m_InitialFocusLabel.setToolTipText("The nominal focal position for the plate/slide. Used for initial Z positioning. Essential for protocols that use only software (i.e. contrast) based autofocus."); 
		this.add(m_InitialFocusLabel,new GridBagConstraints(0, ypos, 1, 1, 1, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,10,1,1),
				0,0));
		this.add(m_InitialFocusSpinner,new GridBagConstraints(1, ypos, 1, 1, 1, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,1,1),
				0,0));
		ypos++;
		
		this.add(m_RefocusAtEachTimePointCheckBox,new GridBagConstraints(0, ypos, 2, 1, 1, 0, 
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,10,1,1),
        		0,0));
		
		// Registration comes after every control exists, because each handler reads or sets those
		// controls.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.HWAF_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.SWAF_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.TIME_SERIES_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);

	}
	

	/**
	 * Disables the user interface of the component.
	 */
	public void lockUI() {
		// The flag is set first so that checkStatus, run by any later event, cannot re-enable the
		// fields while locked.
		m_IsLocked = true;
		m_InitialFocusLabel.setEnabled(false);
		m_InitialFocusSpinner.setEnabled(false);
		
		m_RefocusAtEachTimePointCheckBox.lockUI();
	}
		
	
	/**
	 * Enables the user interface, undoing the effects of {@link #lockUI()}.
	 * The initial focus fields are then enabled/disabled according 
	 * to the autofocus settings of the current protocol.
	 */
	public void unlockUI() {
		// The flag must be cleared before checkStatus runs, because checkStatus does nothing while
		// m_IsLocked is true.
		m_IsLocked = false;
		checkStatus();
		m_RefocusAtEachTimePointCheckBox.unlockUI();
	}


	public boolean refocusAtEachTimePoint() {
		return m_RefocusAtEachTimePointCheckBox.isSelected();
	}
    
	public double getInitialFocusValue() {
		// Parses the value's string form rather than casting, so a Double or an Integer value both
		// give a double; a null value throws.
		double value = Double.parseDouble(m_InitialFocusSpinner.getValue().toString());
		return value;
	}
	
  /** 
   * Enables the initial focus fields based on the laser and
   * software autofocus settings of the current protocol.
   */
  public void checkStatus() {
     // Of the four laser/software combinations, the fields end up enabled exactly when laser
     // autofocus is off, and the software flag does not change the outcome. For example, laser on
     // with software on gives disabled, and laser off with software on gives enabled. With no
     // current protocol, or while locked, enabled states stay as they were.
     AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
	  if(p != null && !m_IsLocked) {
		  boolean hwaf = p.getLaserAutoFocus().isEnabled(); 
		  boolean swaf = p.getSoftwareAutofocus().isEnabled();
		  if(!hwaf && !swaf) {
				m_InitialFocusLabel.setEnabled(true);;
				m_InitialFocusSpinner.setEnabled(true);;
		  }
		  else if(hwaf && !swaf){
				m_InitialFocusLabel.setEnabled(false);;
				m_InitialFocusSpinner.setEnabled(false);;
		  }
		  else if(!hwaf && swaf){
				m_InitialFocusLabel.setEnabled(true);;
				m_InitialFocusSpinner.setEnabled(true);;
		  }
		  else if(hwaf && swaf){
				m_InitialFocusLabel.setEnabled(false);;
				m_InitialFocusSpinner.setEnabled(false);;
		  }
	  }
  }

	public void updateGuiInfoFromProtocol() {
	  AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
	  if(p != null) {
		  // Mutes the guarded handlers during the refresh; the finally block restores listening
		  // even if reading the protocol throws.
		  m_IsListening = false;
		  try {
		        
			  SoftwareAutoFocus swaf = p.getSoftwareAutofocus();
			  if(swaf != null) {
				  // When the protocol has no software autofocus object, the spinner and checkbox
				  // both keep their previous values.
				  this.m_InitialFocusSpinner.setValue(swaf.getInitFocus_cc());
				  m_RefocusAtEachTimePointCheckBox.updateGuiInfoFromProtocol();						  
			  }
		  }
		  finally {
			  m_IsListening = true;
		  }
	  }
	}


	@Override
	public void hwafChanged(HwafEvent event) {
		if(m_IsListening) {
			// Only events marked as coming from the current protocol count; a laser autofocus
			// change only affects which fields are enabled, so no values are reloaded.
			if(event.isFromCurrentProtocol()) {
				checkStatus();
			}		
		}
	}


	@Override
	public void hwafOffsetEnabled(HwafEvent event) {
	}


	/**
	 * - update GUI from current protocol config
	 * - checkStatus()
	 */
	@Override
	public void swafChanged(SwafEvent event) {
		if(m_IsListening) {
			if(event.isFromCurrentProtocol()) {
				updateGuiInfoFromProtocol();
				checkStatus();
			}		
		}
	}


	@Override
	public void protocolChange(CurrentProtocolEvent event) {
		if(m_IsListening) {
			// Unlike the laser and software handlers, this reacts to every protocol-change event
			// without checking where it came from.
			updateGuiInfoFromProtocol();
			checkStatus();
		}		
	}


	@Override
	public void timeScheduleChanged(TimeScheduleEvent event) {
		if(m_IsListening) {
			checkStatus();
		}
	}
	
	   public void plateMapChanged(PlateMapEvent event) {
	       // Only a plate map change whose reason is a new time schedule re-runs checkStatus;
	       // other reasons are ignored.
	       if (m_IsListening && event.getReason() == PlateMapEvent.Reason.NEW_TIME_SCHEDULE) {
	           checkStatus();
	       }
	    }


	@Override
	public void objectiveChange(ObjectiveEvent event) {
		// Runs whether or not m_IsListening is set. Returns early when there is no current
		// protocol or it has no objective lens info, leaving the range as it was.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol == null || protocol.getObjectiveLensInfo() == null)
			return;

		// Change the Max and Min values...

		// Get the objective ID;
		final int objID = protocol.getObjectiveLensInfo().getId();

		// Get the values.
		Point3D range;
		final SoftwareAutoFocus swaf = protocol.getSoftwareAutofocus();
		// The range is computed from the protocol's stored initial focus when it has software
		// autofocus settings, otherwise from the spinner's current value, together with the
		// current slide and objective ID.
		if (swaf != null)
			range = ZSpinner.getZRange_cc(swaf.getInitFocus_cc(), ICScanner.getSharedInstance().getSlide(), objID, false);
		else
			range = ZSpinner.getZRange_cc((Double)m_InitialFocusSpinner.getValue(), ICScanner.getSharedInstance().getSlide(), objID, false);

		// The casts below rely on the value and bounds being Doubles. Assertions only run when
		// enabled with -ea; otherwise a non-Double fails at the cast with ClassCastException. Each
		// setter runs only when the number differs, compared as unboxed doubles, and the value is
		// set before the maximum and minimum.
		assert m_InitialFocusSpinner.getValue()instanceof  Double && m_InitialFocusSpinner.getMaximum() instanceof Double && m_InitialFocusSpinner.getMinimum() instanceof Double; 
	   	
		// Z holds the new default value
		if (range.getZ() != (Double)m_InitialFocusSpinner.getValue())
			m_InitialFocusSpinner.setValue(range.getZ());

		// Y holds the new maximum
		if (range.getY() != (Double)m_InitialFocusSpinner.getMaximum())
			m_InitialFocusSpinner.setMaximum(range.getY());

		// X holds the new minimum
		if (range.getX() != (Double)m_InitialFocusSpinner.getMinimum())
			m_InitialFocusSpinner.setMinimum(range.getX());
		
	}

}
