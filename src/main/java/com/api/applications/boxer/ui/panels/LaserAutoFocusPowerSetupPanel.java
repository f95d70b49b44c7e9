/*
 * Builds a laser autofocus settings panel with four parts: a 1–100 power slider kept in step with
 * the shared LaserAutoFocusSetupUtil, a button that copies the slider value into the current
 * protocol, a Use Channel Offsets checkbox, and cell-array options that are shown and wired only
 * when the application config enables them. Power flows both ways, and both directions use the
 * same rounding to whole percents. Util events move the slider, and slider moves write a fraction
 * back to the util. Cell-array values are read from the scanner by updateInfo and sent back by
 * _applyLafUpdate whenever the checkbox or either separation field changes. The panel also
 * registers with EventNotifier for protocol and lock-state changes, which enable the save button
 * only under unrestricted access.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LaserAutoFocusEvent;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.LaserAutoFocusListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
  * The LaserAutoFocusPowerSetupPanel provides a user interface
  * to set the autofocus power from the laser.  Components of
  * this panel are updated when a new autofocus operation has
  * determined the appropriate power percentage that is
  * obtainable.
  * An optional ItemListener can be provided upon construction.
  * If this listener is provided from the outer gui object, it will
  * be notified of any updates to the <i>Use Channel Offsets</i>
  * checkbox component.
  */
public class LaserAutoFocusPowerSetupPanel extends JPanel 
                                           implements LockStateModifiedListener,
                                                      CurrentProtocolListener {
  /**
   * Holds whole percents from 1 to 100, mirroring the util's power fraction after rounding.
   */
  private JSlider m_PowerSlider;
  private JLabel m_PowerLabel;
  private LaserAutoFocusSetupUtil m_LaserAutoFocusSetupUtil;
  private JCheckBox m_UseOffsets;
  private JCheckBox m_UseCellArrayMethodCheckBox2;
  /**
   * Built in every case but attached only when the cell-array config flag is set, so without the
   * flag the checkbox and fields never reach the scanner.
   */
  private ItemListener m_UseCellArrayMethodCheckBoxListener2;
  private JFormattedTextField m_12MinPeakSeparationField;
  private JFormattedTextField m_23MinPeakSeparationField;
  private PropertyChangeListener m_12MinPeakSeparationFieldListener;
  private PropertyChangeListener m_23MinPeakSeparationFieldListener;
  private ActionButton m_SaveToProtocolButton;
  /**
   * Uses the default background; a non-null outerListener also hears every Use Channel Offsets
   * toggle, which the Color constructor never registers.
   */
  public LaserAutoFocusPowerSetupPanel(ItemListener outerListener) {
    super();
    _init(null);
    if (outerListener!=null) {
      m_UseOffsets.addItemListener(outerListener);
    }
  }
  public LaserAutoFocusPowerSetupPanel(Color panelColor) {
    super();
    _init(panelColor);
  }
  private void _init(Color panelColor) {
    // Read once at construction; decides whether the cell-array section is added and its listeners
    // attached.
    boolean laf_UseCellArrayOptions = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo()
                                        .getLAF_UseCellArrayOptions();
 
    Color bgcolor = this.getBackground();
    if (panelColor!=null) {bgcolor = panelColor;}
    this.setBackground(bgcolor);
    JPanel panel = new JPanel(); panel.setLayout(new BorderLayout());
    JPanel powerPanel = new JPanel(); powerPanel.setLayout(new BorderLayout());
    powerPanel.setBorder(new TitledBorder("Power Level"));
    m_LaserAutoFocusSetupUtil = LaserAutoFocusSetupUtil.getSharedInstance();
    // This listener uses m_PowerSlider, which is assigned further down, so it relies on the util
    // firing no event before _init has created the slider.
    m_LaserAutoFocusSetupUtil.addLaserAutoFocusListener(new LaserAutoFocusListener() {
      public void laserAutoFocusStateChange(LaserAutoFocusEvent lafe) {
        // Rounds the fraction to the nearest percent, e.g. 0.374 gives 37.4 + 0.5 = 37.9,
        // truncated to 37.
        int power = (int) (100.0 * m_LaserAutoFocusSetupUtil.getPower_frac() + 0.5);
        m_PowerSlider.setValue(power);
        _setLabelValue(power);
      }
    });

    this.setBorder(GuiUtil.etchedBorder);
    this.setLayout(new BorderLayout());
    // Range 1 to 100 with initial value 100; JSlider clamps setValue to this range, so a fraction
    // above 1.0 shows as 100.
    m_PowerSlider = new JSlider(JSlider.HORIZONTAL, 1, 100, 100);
    m_PowerSlider.setMajorTickSpacing(10);
    m_PowerSlider.setMinorTickSpacing(5);
    m_PowerSlider.setPaintTicks(true);
    m_PowerSlider.setPaintLabels(true);
    m_PowerSlider.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
    m_PowerSlider.setToolTipText("Adjust the power of the laser used for aufofocus.");
    Dimension s = new Dimension(100, 60);
    m_PowerSlider.setMaximumSize(s);  m_PowerSlider.setMinimumSize(s);  m_PowerSlider.setPreferredSize(s);
    Hashtable labelTable = new Hashtable();
    labelTable.put(new Integer(1), new JLabel("1%"));
    labelTable.put(new Integer(100), new JLabel("100%"));
    m_PowerSlider.setLabelTable(labelTable);
    // Writes back only when the slider and the rounded util value disagree, so a slider move
    // caused by a util event keeps the util's finer fraction: util 0.374 shows 37 and is not
    // rewritten as 0.37, while a user move to 42 stores 0.42f.
    m_PowerSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        int power = (int) (100.0 * m_LaserAutoFocusSetupUtil.getPower_frac() + 0.5);
        int newPower = m_PowerSlider.getValue();
        if (power != newPower) {
          m_LaserAutoFocusSetupUtil.setPower_frac(newPower / 100f );
        }
        _setLabelValue(newPower);
      }
    });
    JPanel tempPanel = new JPanel();
    tempPanel.setLayout(new BorderLayout());
    m_PowerLabel = new JLabel();
    m_PowerLabel.setToolTipText("The power used for laser autofocus.");
    m_SaveToProtocolButton = new IUIActionButton(
                                  SimpleImageIcon.loadImageIcon(
                                    "/images/save_to_protocol20.png"
                                  ));
    m_SaveToProtocolButton.setPreferredSize(new Dimension(24,24));
    m_SaveToProtocolButton.setToolTipText(
      "Save the laser power to the current protocol."
    );
    // Stores the slider percent as a fraction, e.g. 42 gives 0.42; without a current protocol
    // holding laser autofocus settings, only a status message is shown.
    m_SaveToProtocolButton.setActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae){
        AcquisitionProtocol currentProtocol = 
        ProtocolConfig.getCurrentProtocol();
        if (currentProtocol != null && currentProtocol.getLaserAutoFocus() != null) {
          currentProtocol.getLaserAutoFocus().setPowerLevel_frac(
            (double) m_PowerSlider.getValue() * 0.01
          );
        } else {
          BoxerAppWindow.getSharedInstance().displayStatus(
            "Unable to update protocol",
            "No current protocol to update."
          );              
        }
      }
    }); 
    
    tempPanel.add(m_PowerLabel, BorderLayout.WEST);
    tempPanel.add(m_SaveToProtocolButton, BorderLayout.EAST);
    powerPanel.add(tempPanel, BorderLayout.NORTH);
    powerPanel.add(m_PowerSlider, BorderLayout.CENTER);
    // This rounds as the listeners do, e.g. 0.456 gives 46, so the change listener writes nothing
    // back to the shared util. The label is set by that same listener,
    // which is already attached here.
    m_PowerSlider.setValue((int) (100.0 * m_LaserAutoFocusSetupUtil.getPower_frac() + 0.5));
    panel.add(powerPanel, BorderLayout.CENTER);
    m_UseOffsets = new JCheckBox("Use Channel Offsets");
    m_UseOffsets.setMargin(new Insets(12, 2, 2, 2));
    // Selected at start, so isUseOffsets returns true until the user clears it.
    m_UseOffsets.setSelected(true);
    m_UseOffsets.setToolTipText("Use the per-channel offsets when performing the laser autofocus.");
    panel.add(m_UseOffsets, BorderLayout.SOUTH);
    this.add(panel, BorderLayout.NORTH);

    JPanel cellArrayPanel = new JPanel();
    cellArrayPanel.setLayout(new GridBagLayout());
    cellArrayPanel.setBorder(new TitledBorder("Cell Array Options"));
    GridBagConstraints gbcnstrs = new GridBagConstraints();
    gbcnstrs.gridx = 0; gbcnstrs.gridy = 0;
    gbcnstrs.fill = GridBagConstraints.HORIZONTAL;
    gbcnstrs.gridwidth = 2;
    gbcnstrs.anchor = GridBagConstraints.WEST;
    m_UseCellArrayMethodCheckBox2 = new JCheckBox("Use Cell Array AF Method");
    // Enables both separation fields only while the box is checked, then sends the checkbox state
    // and both field values to the scanner.
    m_UseCellArrayMethodCheckBoxListener2 = new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        boolean checked = event.getStateChange() == ItemEvent.SELECTED;
        m_12MinPeakSeparationField.setEnabled(checked);
        m_23MinPeakSeparationField.setEnabled(checked);
        _applyLafUpdate();
      }
    };
    cellArrayPanel.add(m_UseCellArrayMethodCheckBox2, gbcnstrs);
    gbcnstrs.gridx = 0; gbcnstrs.gridy = 1;
    gbcnstrs.gridwidth = 1;
    gbcnstrs.anchor = GridBagConstraints.WEST;
    gbcnstrs.weightx = 0.6;
    cellArrayPanel.add(
      new JLabel(
        "<HTML>Min. 1<sup>st</sup>-2<sup>nd</sup> Peak Separation (\u00b5m):"
      ),
      gbcnstrs
    );
    gbcnstrs.gridx = 1; gbcnstrs.gridy = 1;
    gbcnstrs.weightx = 0.4;
    m_12MinPeakSeparationField = new JFormattedTextField(
                                  NumberFormat.getNumberInstance()
                                 );
    m_12MinPeakSeparationField.setHorizontalAlignment(JTextField.RIGHT);
    // Stays disabled until the cell-array checkbox is selected.
    m_12MinPeakSeparationField.setEnabled(false);
    m_12MinPeakSeparationFieldListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent pce) {
        // Only "value" changes matter, which JFormattedTextField fires on a committed edit or a
        // setValue call; a null value (nothing entered yet) skips the scanner update.
        if (pce.getPropertyName() != "value") {return;}
        Number newValue = (Number) 
         ( (JFormattedTextField) pce.getSource()).getValue();
        if (newValue == null) {
          // Do nothing if not assigned.
          return;
        }
        _applyLafUpdate();
      }
    };
    cellArrayPanel.add(m_12MinPeakSeparationField, gbcnstrs);
    gbcnstrs.gridx = 0; gbcnstrs.gridy = 2;
    gbcnstrs.gridwidth = 1;
    gbcnstrs.weightx = 0.0;
    cellArrayPanel.add(
      new JLabel(
        "<HTML>Min. 2<sup>nd</sup> - 3<sup>rd</sup> Peak Separation (\u00b5m):"
      ),
      gbcnstrs
    );
    gbcnstrs.gridx = 1; gbcnstrs.gridy = 2;
    m_23MinPeakSeparationField = new JFormattedTextField(
                                  NumberFormat.getNumberInstance()
                                 );
    m_23MinPeakSeparationField.setHorizontalAlignment(JTextField.RIGHT);
    m_23MinPeakSeparationField.setEnabled(false);
    m_23MinPeakSeparationFieldListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent pce) {
        // Same filtering as the first field: ignore other properties and null values, otherwise
        // push all cell-array settings.
        if (pce.getPropertyName() != "value") {return;}
        Number newValue = (Number) 
         ( (JFormattedTextField) pce.getSource()).getValue();
        if (newValue == null) {
          // Do nothing if not assigned.
          return;
        } 
        _applyLafUpdate();
      }     
    };
    cellArrayPanel.add(
      m_23MinPeakSeparationField,
      gbcnstrs
    );
    // When the flag is off, the section is neither shown nor wired, though updateInfo still fills
    // its components.
    if (laf_UseCellArrayOptions) {
      this.add(cellArrayPanel, BorderLayout.CENTER); 
      m_UseCellArrayMethodCheckBox2.addItemListener(m_UseCellArrayMethodCheckBoxListener2);
      m_12MinPeakSeparationField.addPropertyChangeListener(
        m_12MinPeakSeparationFieldListener
      );
      m_23MinPeakSeparationField.addPropertyChangeListener(
        m_23MinPeakSeparationFieldListener
      );
    }
    
    // Subscribes this panel so EventNotifier calls protocolChange and lockStateModified, both of
    // which refresh the save button.
    EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this);
  }
  public boolean isUseOffsets() {
    return m_UseOffsets.isSelected();
  }
  /**
   * Width is fixed at 200 whatever the layout asks for; height comes from the layout.
   */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    d.width = 200;
    return d;
  }
  public Dimension getMinimumSize() {
    Dimension d = super.getMinimumSize();
    d.width = 200;
    return d;
  }
  /**
   * Converts a fraction to percent with Math.round, e.g. 0.374f gives 37. The slider's change
   * listener then updates the label and writes to the util only if the rounded value differs.
   */
  public void setPower_frac (float power) {
    int power100 = Math.round(power * 100f);
    m_PowerSlider.setValue(power100);
  }
  /**
   * Pads the percent to three characters, e.g. 7 gives "Power:    7%".
   */
  private void _setLabelValue(int newPower) {
    String response = String.format("Power:  %3d%%", newPower);
    m_PowerLabel.setText(response);
  }
  /**
   * Pulls cell-array settings from the scanner, where index 0 is the flag (1 means selected) and
   * indices 1 and 2 are the two separations. Setting the checkbox and fields can fire the
   * listeners above, which send values back to the scanner. Any failure is logged as a warning
   * with its message or, when that is null, its class name.
   */
  public void updateInfo() {
    try {
        Number[] responseArray = ScanManager.getSharedInstance().getICCommands().psLafGetCellArray2();
        m_UseCellArrayMethodCheckBox2.setSelected(responseArray[0].intValue() == 1 ? true : false);
        m_12MinPeakSeparationField.setValue(responseArray[1]);
        m_23MinPeakSeparationField.setValue(responseArray[2]);
        _updateAccessState();
    } catch (Exception e) {
      String details = (e.getMessage() == null) ? 
                       (e.getClass().toString()) :
                       (e.getMessage());
      Debug.warn(
        "The Cell Array 'Get' command failed. " +
        "Details: " + details
      );          
    }
  }
  /**
   * Sends the checkbox state and both separations as doubles, reading each field's committed value
   * as a Number.
   */
  private void _applyLafUpdate() {
    try {
      ScanManager.getSharedInstance().getICCommands().psLafCellArray2(
        m_UseCellArrayMethodCheckBox2.isSelected(),
        ((Number) m_12MinPeakSeparationField.getValue()).doubleValue(),
        ((Number) m_23MinPeakSeparationField.getValue()).doubleValue()
      );
    } catch (Exception e) {
       String details = e.getMessage() == null ? 
                        e.getClass().toString() :
                        e.getMessage();
    }
  }  
  public void protocolChange(CurrentProtocolEvent cpe) {
    _updateAccessState();
  }
  /**
   * Only lock changes that concern the current protocol affect the save button.
   */
  public void lockStateModified(LockStateModifiedEvent lsme) {
    if (lsme.isFromCurrentProtocol()) {
      _updateAccessState();
    }
  }  
  /**
   * Does nothing until the app window is ready; after that the save button is enabled only under
   * unrestricted access.
   */
  private void _updateAccessState() {
    if (!BoxerAppWindow.isReady()) {return;}
    AccessState accessState = BoxerAppWindow.getSharedInstance().getAccessState();
    m_SaveToProtocolButton.setEnabled(accessState.isUnrestricted());
  }

}
