/*
 * Edits the fixed-spacing settings of a FieldSetupModel. A pair of radio buttons chooses between
 * explicit X/Y spacing in µm and an overlap percentage, and each control writes its value into the
 * model as soon as it changes. When overlap mode is active, the percentage spinner also derives X
 * and Y spacing from the model's panel width and height. Changes flow the other way through
 * _updateFromModel, which runs on model property changes, on current-protocol plate-map events and
 * on protocol switches. The m_IsListening flag is shared by the radio-button listeners and
 * propertyChange, so lockUI and unlockUI can change enabled states without writing back to the
 * model.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.ui.components.userdefined.AcquisitionButtonPanel;
import com.api.applications.boxer.ui.test.IncellTestUtils;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Panel with controls for entering the information about fields whose 
 * spacing is specified as a uniform spacing in X and Y or an overlap
 * percentage value (between -800 and 100).
 */
public class FieldSetupFixedSpacingPanel extends javax.swing.JPanel implements PropertyChangeListener, CurrentProtocolListener, PlateMapListener
{
    /**
     * X and Y spacing spinners in micrometres, limited to -10000..10000 with step 100. The overlap
     * listener writes a negative spacing into the model when fields overlap.
     */
    protected  BoxerNumberSpinner     m_FieldSpacingXSpinner;
    protected  BoxerNumberSpinner     m_FieldSpacingYSpinner;
    /**
     * Overlap spinner in percent, limited to -800..100. It only drives the model while
     * m_OverlapRadioButton is selected.
     */
    protected  BoxerNumberSpinner     m_FieldSpacingPercentageSpinner;
    protected JRadioButton m_FixedSpacingRadioButton;
    protected  JRadioButton     m_OverlapRadioButton;
    
    private JFormattedTextField m_SpacingXTextField;
    private NumberFormatter m_SpacingFormatter;
    private JFormattedTextField m_SpacingYTextField;
    /**
     * Shared model: the panel writes into it from every control and also registers as its property
     * listener.
     */
    private FieldSetupModel m_Model; 
    private AcquisitionButtonPanel m_AcquisitionButtonPanel;

    /**
     * Cleared by lockUI and unlockUI around their enable/disable calls, so the radio-button
     * listeners and propertyChange ignore the events those calls produce.
     */
    private boolean m_IsListening = true; 
    private ICCamera m_Camera; 
    /**
     * Written to the model only from user clicks and refreshed from the model in _updateFromModel.
     */
    private JCheckBox m_AllowFieldSelectionCheckBox;
    
    /**
     * Builds the controls, lays them out in six grid rows and subscribes to notifications last.
     * Nothing is read from the model here, so the controls show their defaults until the first
     * event reaches _updateFromModel.
     */
    public FieldSetupFixedSpacingPanel(FieldSetupModel parent)
    {
        m_Model = parent; 
        Dimension pref = new Dimension(72,UIUtility.getDefaultWidgetHeight()); 
        
        double defaultValue = 0; 
        // Default, limits and step shared by both the X and Y spinner models.
        double min = -10000, max = 10000, stepSize = 100;
        
        m_FixedSpacingRadioButton = new JRadioButton("Use a fixed spacing between fields");
        
        // A ChangeListener on a button sees every button-model change, including enable, armed and
        // rollover. Only the selected state acts here. Picking the mode also switches which
        // spinners are editable.
        m_FixedSpacingRadioButton.addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent e) {
                // Needed because lockUI disables this button while it may still be selected.
                // Without the flag, that change event would re-enable the X/Y spinners that lockUI
                // has just disabled.
                if (m_IsListening == false)
                    return; 
                
                JRadioButton source = (JRadioButton) e.getSource(); 
                if (source.isSelected())
                {
                    m_Model.setFixedSpacingType(FieldSetupModel.FixedSpacingType.FIXED_SPACING_XY);
                    // The spinners are created later in the constructor. Adding the buttons to the
                    // group selects neither of them, so this branch cannot run before the spinners
                    // exist.
                    m_FieldSpacingXSpinner.setEnabled(true);
                    m_FieldSpacingYSpinner.setEnabled(true);
                    m_FieldSpacingPercentageSpinner.setEnabled(false);
                }
            }
            
        }); 
        m_OverlapRadioButton = new JRadioButton("Specify spacing as a percentage of field width"); 
        m_OverlapRadioButton.addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent e) {
                // Same guard as the fixed-spacing listener; otherwise it would re-enable the
                // percentage spinner during lockUI.
                if (m_IsListening == false)
                    return; 
                
                JRadioButton source = (JRadioButton) e.getSource(); 
                if (source.isSelected())
                {
                    m_Model.setFixedSpacingType(FieldSetupModel.FixedSpacingType.FIXED_SPACING_OVERLAP);
                    m_FieldSpacingXSpinner.setEnabled(false);
                    m_FieldSpacingYSpinner.setEnabled(false);
                    m_FieldSpacingPercentageSpinner.setEnabled(true);
                }
            }
            
        }); 
        
        // Makes the two choices mutually exclusive. Selecting one deselects the other, so only the
        // newly selected button passes its isSelected check.
        ButtonGroup group = new ButtonGroup(); 
        group.add(m_OverlapRadioButton); 
        group.add(m_FixedSpacingRadioButton); 
       
        
        BoxerSpinnerNumberModel xModel = new BoxerSpinnerNumberModel(defaultValue, min, max, stepSize);
        m_FieldSpacingXSpinner = new BoxerNumberSpinner(xModel); 
        m_FieldSpacingXSpinner.enforceLimits(true);
        pref = new Dimension(80,UIUtility.getDefaultWidgetHeight()); 
        m_FieldSpacingXSpinner.setMaximumSize(pref); 
        m_FieldSpacingXSpinner.setMinimumSize(pref);
        m_FieldSpacingXSpinner.setPreferredSize(pref); 
        // Writes every X change to the model whatever the mode, including values set by
        // _updateFromModel.
        m_FieldSpacingXSpinner.addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent e) {
                Number value = (Number) ((JSpinner) e.getSource()).getValue();
                Double dbl = value.doubleValue(); 
                // In Java, -0.0 == 0 is true, so both signed zeros are replaced by +0.0 in the
                // spinner. The model still receives the original dbl.
                if (dbl.doubleValue() == 0)
                    // This is to prevent to the jspinner formatting from displaying "-0.00" 
                    ((JSpinner) e.getSource()).setValue(0.0);
                m_Model.setFixedSpacingXY_X(dbl); 
            }
            
        });
        
        // get the text field
        m_SpacingXTextField = ((JSpinner.DefaultEditor) m_FieldSpacingXSpinner.getEditor()).getTextField();

        // create a generic number formatter
        m_SpacingFormatter = new NumberFormatter( new DecimalFormat("#########0.00"));
        (m_SpacingFormatter).setValueClass(double.class);
        // create a formatterFactory instance (filled with default formatter)
        DefaultFormatterFactory defaultFactory = new DefaultFormatterFactory(m_SpacingFormatter, m_SpacingFormatter, m_SpacingFormatter);
        // set the factory, replacing the default formatter with m_SpacingFormatter
        m_SpacingXTextField.setFormatterFactory(defaultFactory);

        
        BoxerSpinnerNumberModel yModel = new BoxerSpinnerNumberModel(defaultValue, min, max, stepSize);
        m_FieldSpacingYSpinner = new BoxerNumberSpinner(yModel); 
        m_FieldSpacingYSpinner.enforceLimits(true);
        pref = new Dimension(80,UIUtility.getDefaultWidgetHeight()); 
        m_FieldSpacingYSpinner.setMaximumSize(pref); 
        m_FieldSpacingYSpinner.setMinimumSize(pref);
        m_FieldSpacingYSpinner.setPreferredSize(pref); 
        // Mirror of the X listener for Y spacing.
        m_FieldSpacingYSpinner.addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent e) {
                Number value = (Number) ((JSpinner) e.getSource()).getValue();
                Double dbl = value.doubleValue(); 
                if (dbl.doubleValue() == 0)
                    // This is to prevent to the jspinner formatting from displaying "-0.00" 
                    ((JSpinner) e.getSource()).setValue(0.0);
                m_Model.setFixedSpacingXY_Y(dbl); 
              
            }
            
        });
        // get the text field
        m_SpacingYTextField = ((JSpinner.DefaultEditor) m_FieldSpacingYSpinner.getEditor()).getTextField();
        // Shares the X field's factory and formatter instance, so both fields show two decimals;
        // for example, 1250 is shown as "1250.00".
        m_SpacingYTextField.setFormatterFactory(defaultFactory);
        
        // Default 0%, range -800..100, arrow step 1, and a large increment of 10 set just below.
        m_FieldSpacingPercentageSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(0.0,-800.0,100.0,1.0));
        ((BoxerSpinnerNumberModel)m_FieldSpacingPercentageSpinner.getModel()).setLargeIncrement(10.0);
        pref = new Dimension(72,UIUtility.getDefaultWidgetHeight()); 
        m_FieldSpacingPercentageSpinner.setMaximumSize(pref); 
        m_FieldSpacingPercentageSpinner.setMinimumSize(pref); 
        m_FieldSpacingPercentageSpinner.setPreferredSize(pref); 
        m_FieldSpacingPercentageSpinner.addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent e) {
                // Also means that values pushed into this spinner by _updateFromModel while in XY
                // mode leave the X/Y spacing untouched.
                if (!m_OverlapRadioButton.isSelected())
                    // this field only applies for overlap mode
                    return; 
                
                BoxerNumberSpinner spinner = (BoxerNumberSpinner) e.getSource();
                Number value = (Number) spinner.getValue();
                // Turns the percentage into a fraction; for example, 25 becomes 0.25.
                double convertedValue = value.doubleValue()/100;
                
                // The model receives the percentage as entered, before the range check below.
                m_Model.setFixedSpacingOverlap(convertedValue*100);
                
                // the value can be out of range, so clamp it to min/max
                if (convertedValue < (Double) ((BoxerSpinnerNumberModel)m_FieldSpacingPercentageSpinner.getModel()).getMinimum()/100){
                    // For example, an entry of -900 becomes -8.0 here and is written back to the
                    // spinner as -800.
                    convertedValue = (Double) ((BoxerSpinnerNumberModel)m_FieldSpacingPercentageSpinner.getModel()).getMinimum()/100;
                    m_FieldSpacingPercentageSpinner.setValue(convertedValue*100);                     
                }
                else if (convertedValue > (Double) ((BoxerSpinnerNumberModel)m_FieldSpacingPercentageSpinner.getModel()).getMaximum()/100)
                {
                    convertedValue = (Double) ((BoxerSpinnerNumberModel)m_FieldSpacingPercentageSpinner.getModel()).getMaximum()/100; 
                    m_FieldSpacingPercentageSpinner.setValue(convertedValue*100);                     
                }

                // Spacing is minus the panel size times the fraction. With a panel 500 µm wide,
                // 20% gives X = -100 µm, 100% gives -500 µm and -800% gives +4000 µm. Y uses the
                // panel height the same way.
                m_Model.setFixedSpacingXY_X(m_Model.getPanelWidthInMicron() * convertedValue*-1.0);
                m_Model.setFixedSpacingXY_Y(m_Model.getPanelHeightInMicron() * convertedValue*-1.0);

            }
            
        });
        
        m_AcquisitionButtonPanel = new AcquisitionButtonPanel(); 
        // The acquisition panel's property changes arrive in propertyChange, which forwards
        // "acquisition.pattern" to the model.
        m_AcquisitionButtonPanel.addPropertyChangeListener(this); 
        
        setLayout(new GridBagLayout()); 
        
        // Rows, in order: fixed radio, X/Y spinners, overlap radio, %Overlap label and spinner,
        // acquisition buttons, field-selection checkbox. gridy is incremented after each row.
        int gridy = 0;
        
        add(m_FixedSpacingRadioButton, new GridBagConstraints(0,gridy,4,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0) );
        gridy++;
        
        JPanel fixedPanel1 = new JPanel(); 
        fixedPanel1.setLayout(new BorderLayout()); 
        JLabel labelX = new JLabel("X: ",JLabel.RIGHT); 
        fixedPanel1.add(labelX, BorderLayout.WEST);
        fixedPanel1.add(m_FieldSpacingXSpinner, BorderLayout.CENTER);
        labelX = new JLabel(" \u00B5m   ",JLabel.LEFT);
        fixedPanel1.add(labelX, BorderLayout.EAST); 
        
        // The 30-pixel left inset indents the X/Y spinners under their radio button.
        add(fixedPanel1, new GridBagConstraints(1,gridy,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(1,30,1,1),0,0) );
       
        JPanel fixedPanel2 = new JPanel();
        fixedPanel2.setLayout(new BorderLayout()); 
        JLabel labelY = new JLabel("Y: ",JLabel.RIGHT); 
        fixedPanel2.add(labelY, BorderLayout.WEST);
        fixedPanel2.add(m_FieldSpacingYSpinner, BorderLayout.CENTER);
        labelY = new JLabel(" \u00B5m",JLabel.LEFT);
        fixedPanel2.add(labelY, BorderLayout.EAST); 
        add(fixedPanel2, new GridBagConstraints(2,gridy,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0) );
        gridy++;
        add(m_OverlapRadioButton, new GridBagConstraints(0,gridy,4,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0) );
        gridy++;
        add(new JLabel("%Overlap"), new GridBagConstraints(0,gridy,2,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0) );
        add(m_FieldSpacingPercentageSpinner, new GridBagConstraints(2,gridy,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0) );
        gridy++; 
        add(m_AcquisitionButtonPanel, new GridBagConstraints(0,gridy,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0) );
        gridy++; 
                   
        
        m_AllowFieldSelectionCheckBox = new JCheckBox("Allow field selection in Plate View"); 
        m_AllowFieldSelectionCheckBox.setToolTipText("<HTML>If enabled, allows individual fields to be selected for inclusion or exclusion from a scan. <BR>Otherwise, all fields are of a well are included/excluded.");
        // An ActionListener fires on user clicks but not on setSelected, so the refresh in
        // _updateFromModel does not write back to the model.
        m_AllowFieldSelectionCheckBox.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
               m_Model.setAllowFieldSelection(m_AllowFieldSelectionCheckBox.isSelected());
            }
            
        }); 
        // The 15-pixel top inset separates the checkbox from the acquisition buttons.
        add(m_AllowFieldSelectionCheckBox, new GridBagConstraints(0,gridy,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(15,1,-5,1),0,0)); 
        gridy++; 
        
        m_Camera = ICScanner.getSharedInstance().getCamera();    
        
        IncellTestUtils.setTestable(this);        
        
        // Plate map and current-protocol notifications are handled by plateMapChanged and
        // protocolChange.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this); 
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this); 
        
        m_Model.addPropertyChangeListener(this); 
    }
    
    @Override
    public void plateMapChanged(PlateMapEvent e) {
        // Ignores plate map changes that belong to any protocol other than the current one.
        if (!e.isFromCurrentProtocol())
            return;
        // Any spacing, mode, pattern or field-selection change triggers a full refresh, even if
        // only one control is affected.
        if (e.getReason() == PlateMapEvent.Reason.FIELD_SPACING_OVERLAP_CHANGED 
                || e.getReason() == PlateMapEvent.Reason.FIELD_SPACING_X_CHANGED  
                || e.getReason() == PlateMapEvent.Reason.FIELD_SPACING_Y_CHANGED 
                || e.getReason() == PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED 
                || e.getReason() == PlateMapEvent.Reason.FIELD_ACQUISITION_PATTERN_CHANGED 
                || e.getReason() == PlateMapEvent.Reason.ALLOW_FIELD_SELECTION_CHANGED) 
        {
            _updateFromModel(); 
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) 
    {                
        // Suppressed while lockUI or unlockUI runs, which also covers events fired by the
        // acquisition panel's own lock and unlock calls.
        if (m_IsListening == false)
            return; 
        
        // "Field.fixed_type" comes from the model and refreshes every control.
        // "acquisition.pattern" comes from the acquisition panel and is copied into the model.
        // Other names are ignored.
        if (evt.getPropertyName() == "Field.fixed_type")
        {
            _updateFromModel();
        }
        else if (evt.getPropertyName() == "acquisition.pattern")
        {
            // Assumes the event's new value is an AcquisitionModeDirection; any other type fails
            // this cast.
            m_Model.setPattern((ProtocolConfigConstants.AcquisitionModeDirection) evt.getNewValue());        
        }
    }

    @Override
    public void protocolChange(CurrentProtocolEvent e) 
    {
        _updateFromModel(); 
    }
    
    /**
     * Disables panel elements in this panel 
     */
    public void lockUI()
    {
        // Lowered so that disabling the radio buttons below does not run their listeners.
        m_IsListening = false; 
        
        m_FieldSpacingXSpinner.setEnabled(false);
        m_FieldSpacingYSpinner.setEnabled(false); 
        m_AcquisitionButtonPanel.lockUI();
        
        m_FieldSpacingPercentageSpinner.setEnabled(false); 
        m_FixedSpacingRadioButton.setEnabled(false); 
        m_OverlapRadioButton.setEnabled(false); 
        
        m_IsListening = true;
    }
    
    
    /**
     * Enables panel elements in this panel
     */
    public void unlockUI()
    {
        m_IsListening = false; 
        
        // If overlap is selected, only the percentage spinner is enabled; otherwise, including
        // when neither button is selected, the X/Y spinners are enabled.
        m_FieldSpacingXSpinner.setEnabled(!m_OverlapRadioButton.isSelected());
        m_FieldSpacingYSpinner.setEnabled(!m_OverlapRadioButton.isSelected()); 
        m_FieldSpacingPercentageSpinner.setEnabled(m_OverlapRadioButton.isSelected()); 
        
        m_AcquisitionButtonPanel.unlockUI();
        
        m_FixedSpacingRadioButton.setEnabled(true); 
        m_OverlapRadioButton.setEnabled(true); 
        
        m_IsListening = true; 
    }    
    
    /**
     * Updates the panels UI elements according to the model state
     */
    private void _updateFromModel()
    {
        // Any type other than FIXED_SPACING_OVERLAP selects the fixed button. Selecting runs that
        // button's listener, which writes the type back to the model and sets which spinners are
        // enabled.
        if (m_Model.getFixedSpacingType() == FieldSetupModel.FixedSpacingType.FIXED_SPACING_OVERLAP)
            m_OverlapRadioButton.setSelected(true);
        else
            m_FixedSpacingRadioButton.setSelected(true); 
        
        // Setting these values runs the spinner change listeners, which write the same X and Y
        // back to the model.
        m_FieldSpacingXSpinner.setValue(m_Model.getFixedSpacingXY_X()); 
        m_FieldSpacingYSpinner.setValue(m_Model.getFixedSpacingXY_Y());
        
        // if no overlap value is set, display the overlap as 0%
        double displayedOverlapValue = m_Model.getFixedSpacingOverlap();        
        // -Double.MAX_VALUE is the model's "no overlap set" value; any other value is shown as it
        // is.
        if (displayedOverlapValue == -Double.MAX_VALUE)
            displayedOverlapValue = 0;
        
        
        // The radio button is set before this line so that, in overlap mode, a changed value here
        // runs the percentage listener, which recomputes X/Y spacing from the panel size.
        m_FieldSpacingPercentageSpinner.setValue(displayedOverlapValue); 
        
        m_AcquisitionButtonPanel.setPattern(m_Model._getPattern()); 
        
        m_AllowFieldSelectionCheckBox.setSelected(m_Model.isAllowFieldSelection());
    }
}
