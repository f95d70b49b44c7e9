/*
 * Builds the protocol editor wizard card for a protocol's plate heater settings. It holds a heater
 * selection panel, a target temperature spinner and a checkbox for recording heater temperatures.
 * updateGuiInfoFromProtocol copies the current protocol's PlateHeater into these widgets, and
 * retrieveProtocolInfoFromGui writes them back, creating the PlateHeater if the protocol has none.
 * When the selection panel reports a status change, and when protocol values are loaded, the
 * spinner's allowed range switches between plate-only and plate-plus-lid limits depending on
 * whether the lid heater is on. The lock flag set by lockUI and unlockUI is kept so that a later
 * load re-applies it to the selection panel.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.PlateHeater;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.panels.EnvironmentalControlPanel;
import com.api.applications.boxer.ui.panels.PlateHeatingSelectionPanel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.icsconnector.managers.ScanManager;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

@SuppressWarnings("serial")
/**
 * PlateHeaterCardPanel
 * User interface elements corresponding to plate heater parameters in a protocol.
 */
public class PlateHeaterCardPanel extends ProtocolEditorWizardCard  {
	
	/**
	 * Target plate temperature in °C; its model is a BoxerSpinnerNumberModel, which the range
	 * updates cast to.
	 */
	private BoxerNumberSpinner m_TargetTemperatureSpinner = null;
	/**
	 * Remembered lock state, re-applied to the selection panel when the card is built and after
	 * each protocol load, so loading values cannot unlock a locked card.
	 */
	private boolean m_IsLocked = false;
	/**
	 * Range used when only the plate heater is on; the lid-heater pair below is chosen instead
	 * whenever the selection panel reports the lid heater on.
	 */
	private double m_HeaterTempMin = 10.0;
	private double m_HeaterTempMax = EnvironmentalControlPanel.PlateHeaterOnlyRangeMax;
	private double m_HeaterAndLidHeaterTempMin = 10.0;
	private double m_HeaterAndLidHeaterTempMax = EnvironmentalControlPanel.PlateAndTopHeaterRangeMax;
	/**
	 * Spinner step of 0.1 °C, which matches the one-decimal display format set in the constructor.
	 */
	private double m_HeaterTempInc = 0.1;
	private PlateHeatingSelectionPanel m_PlateHeatingSelectionPanel;
	private JCheckBox m_RecordCheckBox;

	/**
	 * Constructor
	 * @param mainFrame - BoxerAppWindow reference, needed for various things
	 * @param container - IProtocolEditorWizardUI reference
	 * @param title - String reference
	 */
	public PlateHeaterCardPanel(BoxerAppWindow mainFrame, IProtocolEditorWizardUI container, String title) {
		super(mainFrame, container, title);
		this.m_Description = "Specify whether the plate heater(s) should be turned on before acquisition and specify the target plate temperature if applicable. Features will be disabled if plate heating is not licensed.";
		updateTitleAndDescription();
		
		// Starts on the plate-only range, since no lid heater state is known until the selection
		// panel reports one or a protocol is loaded.
		BoxerSpinnerNumberModel tempModel = new BoxerSpinnerNumberModel(ProtocolConfigConstants.DEFAULT_TEMPERATURE, this.m_HeaterTempMin, this.m_HeaterTempMax, this.m_HeaterTempInc);
		this.m_TargetTemperatureSpinner = new BoxerNumberSpinner(tempModel);
		this.m_TargetTemperatureSpinner.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
		// The spinner is editable only when plate heating is licensed; unlockUI applies the same
		// license check.
		this.m_TargetTemperatureSpinner.enforceLimits(true);

	    // Shows and parses values with one decimal place, for example 37.0. The value class is
	    // Double because retrieveProtocolInfoFromGui casts the spinner value to Double.
	    NumberFormatter heatTempFmt = new NumberFormatter(new DecimalFormat("#0.0"));
	    heatTempFmt.setValueClass(Double.class);
	    DefaultFormatterFactory factory =  new DefaultFormatterFactory(heatTempFmt);
	    this.m_TargetTemperatureSpinner.setNumberFormatter(factory);
		
		this.m_PlateHeatingSelectionPanel = new PlateHeatingSelectionPanel(false);		
		// On each status change, picks the range for the current lid heater state and clamps the
		// current value into it. For example, with minT 10.0 and maxT at least 10.0, a value of
		// 5.0 becomes max(10.0, min(maxT, 5.0)) = 10.0.
		this.m_PlateHeatingSelectionPanel.addPropertyChangeListener("PlateHeatingSelectionPanel.status_changed", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {				
				boolean useLidHeater = PlateHeaterCardPanel.this.m_PlateHeatingSelectionPanel.isLidHeaterOn();
				double maxT = useLidHeater ? PlateHeaterCardPanel.this.m_HeaterAndLidHeaterTempMax : PlateHeaterCardPanel.this.m_HeaterTempMax;
				double minT = useLidHeater ? PlateHeaterCardPanel.this.m_HeaterAndLidHeaterTempMin : PlateHeaterCardPanel.this.m_HeaterTempMin;
				// The current value is read before the limits change, so it can be clamped against
				// the new range.
				double tempT = PlateHeaterCardPanel.this.getTargetTemperature();
				((BoxerSpinnerNumberModel)(PlateHeaterCardPanel.this.m_TargetTemperatureSpinner.getModel())).setMaximum(maxT);
				((BoxerSpinnerNumberModel)(PlateHeaterCardPanel.this.m_TargetTemperatureSpinner.getModel())).setMinimum(minT);
				((BoxerSpinnerNumberModel)(PlateHeaterCardPanel.this.m_TargetTemperatureSpinner.getModel())).setValue(Math.max(minT, Math.min(maxT, tempT)));
				
			}
		});	
		// m_IsLocked is still false here, so the selection panel starts unlocked.
		this.m_PlateHeatingSelectionPanel.setLocked(this.m_IsLocked);

		// Fixes the spinner at 100 pixels wide and at the standard widget height, so the grid
		// layout cannot stretch or shrink it.
		Dimension dim = new Dimension(100,UIUtility.getDefaultWidgetHeight());
		this.m_TargetTemperatureSpinner.setMaximumSize(dim);
		this.m_TargetTemperatureSpinner.setMinimumSize(dim);
		this.m_TargetTemperatureSpinner.setPreferredSize(dim);
		
		JPanel panel = new JPanel();
		
		this.add(panel, BorderLayout.CENTER);
		
		panel.setLayout(new GridBagLayout());

		// Display the parameters to configure:
		int rowCount = 0;		
		JLabel plateHeatLabel = new JLabel("<HTML>Heater Control During Acquisition", SwingConstants.RIGHT);
		plateHeatLabel.setToolTipText("The settings below are active during acquisition.");
		plateHeatLabel.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
		// Layout rows: 0 holds this heading, 1 the selection panel spanning three columns, 2 the
		// label, spinner and unit, and 3 the record checkbox.
		panel.add(plateHeatLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		rowCount++;

		// The bottom inset of 15 separates the heater choice from the temperature row below it.
		panel.add(this.m_PlateHeatingSelectionPanel, new GridBagConstraints(0, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 15, 1), 0, 0));
		rowCount++;

		JLabel targetTemperatureLabel = new JLabel("Target Plate Temperature: ", SwingConstants.RIGHT);
		targetTemperatureLabel.setToolTipText("<HTML>The target temperature of the microtiter plate. The corresponding heater set points are approximated from a thermal model involving heat transfer between <BR>the bottom heater, the lid heater, the microtiter plate, and the target temperature.<BR>The actual temperature of the plate depends on the thermal properties of the microtiter plate and is therefore unknown.<BR>The typical time for temperature stabilization of the heaters is 30-60 minutes.");
		targetTemperatureLabel.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
		panel.add(targetTemperatureLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		panel.add(this.m_TargetTemperatureSpinner, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		JLabel degC = new JLabel("  \u00B0C", SwingConstants.LEFT);
		degC.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
		panel.add(degC, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		rowCount++;
		
		this.m_RecordCheckBox = new JCheckBox("Record plate heater temperatures during scan");
		this.m_RecordCheckBox.setToolTipText("<HTML>If selected, the plate heater temperatures will be measured and recorded for each field." +
				"<BR>The results may be viewed on the heat map in Data Review or exported via the Reports Tool." +
				"<BR>Notes:" +
				"<BR> - recorded temperatures correspond to the overall temperature rather than the temperature at specific locations." +
				"<BR> - measuring the temperature requires approximately 10 msecs per field.");
		this.m_RecordCheckBox.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
		// The top inset of 20 sets the record option apart from the temperature row.
		panel.add(this.m_RecordCheckBox, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(20, 1, 1, 1), 0, 0));
	}
	
	/**
	 * Parse the value string in the target temperature spinner as a float and return the result.
	 * @return float
	 */
	public float getTargetTemperature() {
		// Takes the model's current value through its string form, so the spinner text being
		// edited is not what gets read. A value that is not numeric would throw
		// NumberFormatException. The result is narrowed to float precision.
		return Float.parseFloat(this.m_TargetTemperatureSpinner.getModel().getValue().toString().trim());
	}
	
	/**
	 * Predicate method returning whether the record checkbox is selected to record plate heater temperatures.
	 * @return boolean
	 */
	public boolean isRecordTemperatureOn() {
		return this.m_RecordCheckBox.isSelected();
	}

	/**
	 * Forwarding method.
	 * @see PlateHeatingSelectionPanel#isPlateHeatingOn()
	 * @return boolean
	 */
	public boolean isPlateHeatingOn() {return this.m_PlateHeatingSelectionPanel.isPlateHeatingOn();}

	/**
	 * Forwarding method.
	 * @see PlateHeatingSelectionPanel#isLidHeaterOn()
	 * @return boolean
	 */
	public boolean isLidHeatingOn() {return this.m_PlateHeatingSelectionPanel.isLidHeaterOn();}
	
	@Override
	public void updateGuiInfoFromProtocol() {
		// Reflect the plate heater settings of the current protocol into the GUI.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		// With no current protocol, the widgets keep whatever they already show.
		if (null != protocol) {
			this._validationStep(protocol);
		}
	} /**** End of updateGuiInfoFromProtocol() ****/


	/**
	 * Applies the protocol's plate heater settings to the widgets, then sets the spinner range
	 * from the resulting lid heater state.
	 */
	private void _validationStep(AcquisitionProtocol protocol) {
		
		if (null != protocol.getPlateHeater()) {
			
			int state = 0; // Default state is both OFF
			// Maps the two flags to a selection panel state: 0 when use is false, whatever the lid
			// flag says; 1 for the plate heater only; 2 for the plate and lid heaters.
			if (protocol.getPlateHeater().isUse() && !protocol.getPlateHeater().isUse_lid_heater())
				state = 1; // First state is plate heater ON, lid heater OFF
			else if (protocol.getPlateHeater().isUse() && protocol.getPlateHeater().isUse_lid_heater())
				state = 2; // Second state is both heaters ON	
			
			this.m_PlateHeatingSelectionPanel.setState(state);
			
			// A stored temperature of zero or below counts as unset. retrieveProtocolInfoFromGui
			// stores -1.0 when heating is off, so a save and reload shows the default temperature.
			if (protocol.getPlateHeater().getTemperature_C() <= 0.0)
				this.m_TargetTemperatureSpinner.setValue(ProtocolConfigConstants.DEFAULT_TEMPERATURE); // No temperature set, fall back to the default target
			else
				this.m_TargetTemperatureSpinner.setValue(protocol.getPlateHeater().getTemperature_C());
			
			this.m_PlateHeatingSelectionPanel.setLocked(this.m_IsLocked);
		}
		
		// The range is taken from the panel after setState, so it matches the loaded heater state.
		// This also runs when the protocol has no PlateHeater, using the panel's existing state.
		boolean useLidHeater = this.m_PlateHeatingSelectionPanel.isLidHeaterOn();
		double maxT = useLidHeater ? this.m_HeaterAndLidHeaterTempMax : this.m_HeaterTempMax;
		double minT = useLidHeater ? this.m_HeaterAndLidHeaterTempMin : this.m_HeaterTempMin;
		((BoxerSpinnerNumberModel)(this.m_TargetTemperatureSpinner.getModel())).setMaximum(maxT);
		((BoxerSpinnerNumberModel)(this.m_TargetTemperatureSpinner.getModel())).setMinimum(minT);		
		
		// Without a PlateHeater, the record checkbox keeps its previous selection.
		if (null != protocol.getPlateHeater()) {
			this.m_RecordCheckBox.setSelected(protocol.getPlateHeater().isRecordPlateTemperatures());
		}

	} /**** End of _validationStep() ****/
	
	
	@Override
	public void retrieveProtocolInfoFromGui() {
		// Retrieve all information specified in the GUI and store it in the corresponding protocol
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		if (null != protocol) {
			// A protocol without a PlateHeater gets a new one attached, so saving always leaves
			// heater settings on the protocol.
			PlateHeater plateHeater = protocol.getPlateHeater();
			
			if (null == plateHeater) {
				plateHeater = new PlateHeater(protocol);
				protocol.setPlateHeater(plateHeater);
			}
			plateHeater.setUse(this.m_PlateHeatingSelectionPanel.isPlateHeatingOn());
			plateHeater.setUse_lid_heater(this.m_PlateHeatingSelectionPanel.isLidHeaterOn());
			// The temperature is stored only while plate heating is on; otherwise -1.0 marks it
			// unset, and _validationStep treats that as no temperature on reload.
			plateHeater.setTemperature_C(this.m_PlateHeatingSelectionPanel.isPlateHeatingOn() ? (Double)(this.m_TargetTemperatureSpinner.getValue()) : -1.0);
			plateHeater.setRecordPlateHeaterTemperatures(this.m_RecordCheckBox.isSelected());
		}
		
	} /**** End of retrieveProtocolInfoFromGui() ****/

	
	/**
	 * Set the user interface to a locked state.
	 * Elements should be disabled during acquisition, except maybe a stop button.
	 */
	@Override
	public void lockUI() {
		// The flag is recorded before the widgets are disabled, so a protocol load during
		// acquisition keeps the selection panel locked.
		this.m_IsLocked = true;
		this.m_TargetTemperatureSpinner.setEnabled(false);
		this.m_RecordCheckBox.setEnabled(false);
		this.m_PlateHeatingSelectionPanel.setLocked(true);
	}

	/**
	 * Set the user interface to the unlocked state.
	 */
	@Override
	public void unlockUI() {
		this.m_IsLocked = false;
		// Unlocking re-enables the spinner and checkbox only under a plate heating license, so an
		// unlicensed install keeps them disabled as the constructor left them.
		if (ScanManager.getSharedInstance().isPlateHeatingLicensed()) {
			this.m_TargetTemperatureSpinner.setEnabled(true);
			this.m_RecordCheckBox.setEnabled(true);
		} else {
			this.m_TargetTemperatureSpinner.setEnabled(false);
			this.m_RecordCheckBox.setEnabled(false);				
		}
		// The selection panel is unlocked whether or not plate heating is licensed.
		this.m_PlateHeatingSelectionPanel.setLocked(false);
	}
		
	/**
	 * Listener for plate heating checkbox events.
	 */
	private class UsePlateHeatingCheckboxItemListener implements ItemListener { 
		
		AcquisitionProtocol protocol;  // Reference protocol
		JCheckBox field;
	    
		/**
		 * Constructor
		 * @param protocol - AcquisitionProtocol
		 * @param field - JCheckBox
		 */
		public UsePlateHeatingCheckboxItemListener(AcquisitionProtocol protocol, JCheckBox field) { 		
			this.protocol = protocol;
			this.field = field;
	    }
			
		@Override
		public void itemStateChanged(ItemEvent eve) {
	    	// Nothing to do here.
		}
	    
	} /**** End of Class UsePlateHeatingCheckboxItemListener ****/

} /**** End of Class PlateHeaterCardPanel ****/
