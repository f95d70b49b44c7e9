/*
 * A Swing panel for the scanner's plate heaters and CO2 flow. The user's target temperature, the
 * bottom or lid heating choice and the CO2 toggle are turned into ICCommands calls through the
 * main frame's scan manager. Scanner events flow back through ScannerStatusChanged, which redraws
 * the status table, the spinner, the heater selection and the CO2 button text. The
 * m_NotifyOtherGuy flag decides whether a spinner change is sent to the heater, and it is false
 * while the panel is built and while a clamped value is written back. After review scans finish,
 * the panel offers to switch off a heater that is still on.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.hardware.ICCO2;
import com.api.icsconnector.hardware.ICPlateHeater;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class EnvironmentalControlPanel extends JPanel 
  implements ICScannerListener, BoxerImageProcessEventListener
{
  public static final int MAX_ELAPSED_TIME_IN_SECOND = 3600;
  
  private BoxerAppWindow   m_MainFrame = null;
  private ICScanner        m_ICScanner = null;
  private ICPlateHeater    m_ICPlateHeater = null;
  private ICCO2            m_ICCO2 = null;
  private BoxerNumberSpinner m_TargetTemperatureSpinner = null;
  private JLabel             m_CurrentTemperatureFormattedField = null; 
  private JButton            m_CO2Button = null;
  /**
   * Gate for the spinner's change listener: when false, spinner changes are not passed to
   * _setTemperature. It stays false until _init finishes and is cleared while
   * _checkPlateHeaterTargetTemperatureRange writes a clamped value back, so that write does not
   * call _setTemperature again.
   */
  private boolean            m_NotifyOtherGuy = false;
    
  private PlateHeatingSelectionPanel m_PlateHeatingSelectionPanel;
    
  public static final float PlateHeaterOnlyRangeMin = 10;
  /**
   * Read once from the shared config when the class loads; it is the upper clamp when only the
   * bottom heater is selected.
   */
  public static final float PlateHeaterOnlyRangeMax = (float)BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getPlateHeatingSetPointBottomLimit();
  
  public static final float PlateAndTopHeaterRangeMin = 10;
  /**
   * Upper clamp when the lid heater is also selected; _init also uses it as the spinner's maximum.
   */
  public static final float PlateAndTopHeaterRangeMax = (float)BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getPlateHeatingSetPointBothLimit();

  public EnvironmentalControlPanel(BoxerAppWindow mainFrame)
  {
    m_MainFrame = mainFrame;
    _init();
  }
  
  private void _init()
  {  
    
    m_ICScanner = ICScanner.getSharedInstance();    
    m_ICPlateHeater = m_ICScanner.getPlateHeater();
    m_ICCO2 = m_ICScanner.getCO2();
    m_ICScanner.addScannerEventListener( this );
    setBorder(GuiUtil.etchedBorder);
    setLayout(new BorderLayout());
        
    // The heater's current set point is clamped into the spinner bounds 0 to
    // PlateAndTopHeaterRangeMax so the model starts inside its range; for example a reported -5
    // becomes 0. The spinner allows values below 10, but those are raised to 10 before any command
    // is sent.
    double value = m_ICPlateHeater.getSetPointTemperature();
    double min   = 0.00;
    double max   = EnvironmentalControlPanel.PlateAndTopHeaterRangeMax;
    if(value < min)
      value = min;
    if(value > max)
      value = max;
    double step  = 0.1;
    
    BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(value,min,max,step);
    m_TargetTemperatureSpinner  = new BoxerNumberSpinner(model);
    // The spinner, the labels and the status table are enabled only when plate heating is
    // licensed.
    m_TargetTemperatureSpinner.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
    Dimension dim = new Dimension(80, UIUtility.getDefaultWidgetHeight());
    m_TargetTemperatureSpinner.setMaximumSize(dim);
    m_TargetTemperatureSpinner.setMinimumSize(dim);
    m_TargetTemperatureSpinner.setPreferredSize(dim);
    // One decimal place is shown, so 37 displays as "37.0". The value class is Double because the
    // handlers cast getValue() to Double.
    DecimalFormat df = new DecimalFormat("#0.0");
    NumberFormatter nf = new NumberFormatter(df);
    nf.setValueClass(Double.class);
    m_TargetTemperatureSpinner.setNumberFormatter(new DefaultFormatterFactory(nf)); 
    m_CurrentTemperatureFormattedField = new JLabel();
    m_CurrentTemperatureFormattedField.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());     
    m_CurrentTemperatureFormattedField.setText("<HTML>"+m_ICPlateHeater.getPlateHeaterStatusTable());
    // Each spinner change, whether from typing or the arrows, reaches _setTemperature only while
    // m_NotifyOtherGuy is true.
    m_TargetTemperatureSpinner.addChangeListener(
      new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {    
          if(m_NotifyOtherGuy)
            _setTemperature();
        }
    });    
    
    // Fires "PlateHeatingSelectionPanel.status_changed" when the user changes the heating mode;
    // the handler below turns that into status and temperature commands.
    m_PlateHeatingSelectionPanel = new PlateHeatingSelectionPanel(true);
    m_PlateHeatingSelectionPanel.addPropertyChangeListener(
      "PlateHeatingSelectionPanel.status_changed",
      new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt) 
        {
          // While a scan is running the request is refused and reported, and no command is sent.
          if (m_MainFrame.getScanManager().isScanInProcess()) 
          {
            String title = "System busy";
            String message = "System busy : Cannot turn on/off the plate heater.";
            m_MainFrame.displayStatus(title,message);
            Debug.warn(this,title+" : "+message);
            return;
          }
          
          if(!m_PlateHeatingSelectionPanel.isPlateHeatingOn())
          {
            try
            {
              m_MainFrame.getScanManager().getICCommands().setPlateHeaterStatus(0);  // off
            }
            catch (Exception e)
            {
              String title = "Error";
              String message = "Failed to turn plate heater off";
              m_MainFrame.displayStatus(title,message);
              Debug.warn(this,message,e);             
            }     
          }
          else
          {
            // need to turn on heaters
            try{                              
              // The target comes from the spinner and is clamped with the lid-dependent range, so
              // the limit sent matches the mode about to be set.
              float targetTemperature = ((Double)m_TargetTemperatureSpinner.getValue()).floatValue();
              targetTemperature = _checkPlateHeaterTargetTemperatureRange(targetTemperature);
              if(m_PlateHeatingSelectionPanel.isLidHeaterOn())
              {  // must set heater status first!
                // Status codes as used here: 0 switches heating off, 1 selects the bottom heater
                // only and 2 adds the lid heater. In the bottom-only branch the temperature is
                // sent before the status.
                m_MainFrame.getScanManager().getICCommands().setPlateHeaterStatus(2);
                m_MainFrame.getScanManager().getICCommands().setPlateHeaterTemperature(targetTemperature);
              }
              else
              {  // just turn on bottom heater
                m_MainFrame.getScanManager().getICCommands().setPlateHeaterTemperature(targetTemperature);
                m_MainFrame.getScanManager().getICCommands().setPlateHeaterStatus(1);
              }
            }
            catch (Exception e)
            {
              String title = "Error";
              String message = "Failed to turn plate heater on";
              m_MainFrame.displayStatus(title, message);
              Debug.warn(this, message, e);
            }            
          }       
        }
      }    
    );
    
    // The button text doubles as the CO2 state. The action handler compares it to "Turn On CO2" to
    // choose the direction, and ScannerStatusChanged sets the same two strings, so all three
    // places must use identical text.
    m_CO2Button = new JButton("Turn On CO2");


    if(m_ICCO2.isCO2On())
      m_CO2Button.setText("Turn Off CO2");


    // Without CO2 support the button starts disabled.
    if (!m_ICCO2.isCO2Supported()) {
        m_CO2Button.setEnabled(false);
    }

    m_CO2Button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The robotics check runs before the scan check. Both messages reuse the button text,
        // giving for example "Cannot Turn On CO2".
        if (RoboticsServerSocketManager.isActive())
        {
          String title = "Robotics Enabled";
          String message = "Cannot "+m_CO2Button.getText();
          m_MainFrame.displayStatus(title,message);
          Debug.warn(this,title+" : "+message);
          return;          
        }
        if (m_MainFrame.getScanManager().isScanInProcess()) 
        {
          String title = "System busy";
          String message = "Cannot "+m_CO2Button.getText();
          m_MainFrame.displayStatus(title,message);
          Debug.warn(this,title+" : "+message);
          return;
        }
        
        if(m_CO2Button.getText().equals("Turn On CO2"))
        {
          try
          {
            // The label flips only after the command returns without an exception. On failure the
            // text is unchanged, so the next click retries the same direction.
            m_MainFrame.getScanManager().getICCommands().setCO2Status(true);
            m_CO2Button.setText("Turn Off CO2");
          }        
          catch (Exception ex)
          {
            String title = "Error";
            String message = "Failed to turn CO2 on";
            m_MainFrame.displayStatus(title,message);
            Debug.warn(this,message,ex);
          }
        }
        else
        {
          try {
            m_MainFrame.getScanManager().getICCommands().setCO2Status(false);
            m_CO2Button.setText("Turn On CO2");
          }
          catch (Exception ex)
          {
            String title = "Error";
            String message = "Failed to turn CO2 off";
            m_MainFrame.displayStatus(title,message);
            Debug.warn(this,message,ex);
          }          
        }       
      }
    });    
   
   
    // Layout: the heater controls sit in a titled panel in the centre, and the CO2 button sits in
    // its own titled panel to the south.
    JPanel incubatorPanel = new JPanel();
    incubatorPanel.setLayout(new BorderLayout());
    
    
    Border incubatorBorder = BorderFactory.createCompoundBorder(
    		BorderFactory.createTitledBorder("Plate Heaters"),
      		BorderFactory.createEmptyBorder(2,2,2,2)
      		);
    
    incubatorPanel.setBorder(incubatorBorder);
 		incubatorPanel.setToolTipText("Interactive control of the plate heaters and CO2 flow. Features will be disabled if plate heating is not licensed.");
 		
    
    add(incubatorPanel,BorderLayout.CENTER);   
    
    JPanel plateIncubationRecommendedPanel = new JPanel();
    plateIncubationRecommendedPanel.setLayout(new GridBagLayout());
    incubatorPanel.add(plateIncubationRecommendedPanel,BorderLayout.CENTER);
    
    // GridBag rows: row 0 holds the label, the spinner and the degree unit; row 1 holds the status
    // table across three columns; row 2 holds the heater selection panel across two columns.
    int row = 0;
 		JLabel lb_TargetTemperature = new JLabel("Target Plate Temperature: ", JLabel.RIGHT);
 		String tip = "<HTML>The target temperature of the microtiter plate. The corresponding heater set points are approximated from a thermal model involving heat transfer between <BR>the bottom heater, the lid heater, the microtiter plate, and the target temperature.<BR>" +
 			"The actual temperature of the plate depends on the thermal properties of the microtiter plate and is therefore unknown.<BR>The typical time for temperature stabilization of the heaters is 30-60 minutes.";
 	  lb_TargetTemperature.setToolTipText(tip);
 	  lb_TargetTemperature.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed()); 
 	  
 	  
    plateIncubationRecommendedPanel.add(lb_TargetTemperature,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                         new Insets(1,1,1,1), 0, 0));
    
    plateIncubationRecommendedPanel.add(m_TargetTemperatureSpinner,
                      new GridBagConstraints(1, row, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                         new Insets(1,1,1,1), 0, 0));
 	  JLabel unitsLabel = new JLabel("  \u00B0C",JLabel.LEFT);
 	  unitsLabel.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed()); 
    plateIncubationRecommendedPanel.add(unitsLabel,
                      new GridBagConstraints(2, row, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                         new Insets(1,1,1,1), 0, 0));
    row++;
 	  JLabel lb_CurrentStatus_Temp = new JLabel("Current Status: ", JLabel.RIGHT);
    tip = "The current status, as estimated from a thermal model involving heat transfer between the base plate, the lid heater, and the microtiter plate.";
    lb_CurrentStatus_Temp.setToolTipText(tip);
    lb_CurrentStatus_Temp.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed()); 
  	// The HTML status table from the heater takes all three columns, with 10-pixel top and bottom
  	// insets to set it apart from the controls.
  	plateIncubationRecommendedPanel.add(m_CurrentTemperatureFormattedField,
 				new GridBagConstraints(0, row, 3, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
              new Insets(10, 0, 10, 0), 0, 0));
 	
    row++;
 		plateIncubationRecommendedPanel.add(m_PlateHeatingSelectionPanel,
 				new GridBagConstraints(0, row, 2, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
              new Insets(1, 1, 1, 1), 0, 0));
    // A horizontal separator closes off the bottom of the heater panel.
    JPanel tmpPanel = new JPanel();
    tmpPanel.setLayout(new BorderLayout());
    tmpPanel.add(new JSeparator(JSeparator.HORIZONTAL),BorderLayout.NORTH);
    incubatorPanel.add(tmpPanel,BorderLayout.SOUTH);
    
    JPanel co2Panel= new JPanel();    
    Border co2Border = BorderFactory.createCompoundBorder(
    		BorderFactory.createTitledBorder("CO2"),
      		BorderFactory.createEmptyBorder(2,2,2,2)
      		);
    co2Panel.setBorder(co2Border);
    
		co2Panel.add(m_CO2Button);
    add(co2Panel,BorderLayout.SOUTH);
    
    // Shows the heater status table as it stands when the panel is built.
    updatePlateHeaterOnTime();
    
    // Registers for image processing events so boxerImageProcessed can offer the heater switch-off
    // at the end of review scans.
    m_MainFrame.addBoxerImageProcessEventListener(this);    
    m_NotifyOtherGuy = true;  // spinner changes are sent to the heater only after setup is done
  }
  
  /**
   * Redraws only the heater status table. It is called directly when the heater's on-time changes
   * and at the end of a full resync.
   */
  public void updatePlateHeaterOnTime()
  {
      m_CurrentTemperatureFormattedField.setText("<HTML>"+m_ICPlateHeater.getPlateHeaterStatusTable());  
  }
  
  /**
   * Full resync after a heater status change: redraws the status table, copies the heater's set
   * point into the spinner, sets the selection panel's state and redraws the table once more.
   */
  private void _updatePlateHeaterInfo()
  {
    m_CurrentTemperatureFormattedField.setText("<HTML>"+m_ICPlateHeater.getPlateHeaterStatusTable());
    // If the spinner's text field has focus, the spinner is left alone so a value the user is
    // typing is not overwritten.
    if (!((JSpinner.DefaultEditor) m_TargetTemperatureSpinner.getEditor()).getTextField().isFocusOwner())
    {
      // detach listeners other than the editor so the new value is shown without sending a set point
      ChangeListener[] listeners = m_TargetTemperatureSpinner.getChangeListeners();
      // Only the BoxerSpinnerNumberEditor stays attached so the display still updates. The
      // listeners are re-added afterwards from the saved array in their original order. Here the
      // listeners are detached instead of using the m_NotifyOtherGuy flag.
      for (ChangeListener listener : listeners)
      {
        if (!(listener instanceof BoxerSpinnerNumberEditor))
        {
          m_TargetTemperatureSpinner.removeChangeListener(listener);
        }          
      }      
      m_TargetTemperatureSpinner.setValue(new Double(m_ICPlateHeater.getSetPointTemperature()));
      for (ChangeListener listener : listeners)
      {
        if (!(listener instanceof BoxerSpinnerNumberEditor))
        {
          m_TargetTemperatureSpinner.addChangeListener(listener);
        }          
      }          
    }
    // Maps the heater flags to the same 0/1/2 codes used with setPlateHeaterStatus. The lid heater
    // wins: if it is on the state is 2 whatever the plate flag says, plate only gives 1, and
    // neither gives 0.
    int state = 0;  // off
    if(m_ICPlateHeater.isLidHeaterOn())
      state = 2;
    else if(m_ICPlateHeater.isPlateHeaterOn())
      state = 1;    
    
    m_PlateHeatingSelectionPanel.setState(state);
    updatePlateHeaterOnTime();
  }
  
  /**
   * Called by the scanner for each event; event IDs other than these three are ignored.
   */
  public void ScannerStatusChanged(ICScannerEvent ev)
  {
    if(ev.getEventID() == ICScannerEvent.EID_PLATE_HEATER_STATUS_CHANGED)
    {
      _updatePlateHeaterInfo();
    }
    else if(ev.getEventID() == ICScannerEvent.EID_PLATE_HEATER_TIME_ON_CHANGED)
    {
      updatePlateHeaterOnTime();      
    }
    else if (ev.getEventID() == ICScannerEvent.EID_CO2_STATUS_CHANGED)
    {
      if(m_ICCO2.isCO2On())
        m_CO2Button.setText("Turn Off CO2");
      else
        m_CO2Button.setText("Turn On CO2");
    }

  }
  
  /**
   * Locks the spinner, the heater selection and the CO2 button while a scan runs.
   * changeGUIForScanEndOrFailed undoes this.
   */
  public void changeGUIForScanStart()
  {    
    m_TargetTemperatureSpinner.setEnabled(false);
    m_PlateHeatingSelectionPanel.setLocked(true);
    m_CO2Button.setEnabled(false);
  }
  
  /**
   * The spinner is re-enabled only if plate heating is licensed, while the selection panel is
   * unlocked and the CO2 button is enabled without that check.
   */
  public void changeGUIForScanEndOrFailed()
  {
    m_TargetTemperatureSpinner.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
    m_PlateHeatingSelectionPanel.setLocked(false); 
    m_CO2Button.setEnabled(true);
  }
   
  /**
   * Clamps to 10 up to PlateAndTopHeaterRangeMax when the lid heater is selected, and otherwise to
   * 10 up to PlateHeaterOnlyRangeMax. A clamped value is written back to the spinner with a beep.
   * For example, with the lid off a spinner value of 5.0 becomes 10, the spinner shows 10.0, and
   * 10 is returned. The flag is cleared first so the setValue does not call _setTemperature again,
   * and it is set back to true on return.
   */
  private float _checkPlateHeaterTargetTemperatureRange(float targetTemperature)
  {
    float temperatureFromSpinner = targetTemperature;
    m_NotifyOtherGuy = false;
    if(m_PlateHeatingSelectionPanel.isLidHeaterOn())
    {
      if(targetTemperature < PlateAndTopHeaterRangeMin)
        targetTemperature = PlateAndTopHeaterRangeMin;
      if(targetTemperature > PlateAndTopHeaterRangeMax)
        targetTemperature = PlateAndTopHeaterRangeMax;
    }
    else
    {
      if(targetTemperature < PlateHeaterOnlyRangeMin)
        targetTemperature = PlateHeaterOnlyRangeMin;
      if(targetTemperature > PlateHeaterOnlyRangeMax)
        targetTemperature = PlateHeaterOnlyRangeMax;      
    }
    // Values differ only if one of the bounds was applied, so an in-range value leaves the spinner
    // untouched and makes no beep.
    if(targetTemperature != temperatureFromSpinner)
    {
      Double newValue = new Double(targetTemperature);
      // temperature value changed, so change the spinner
      m_TargetTemperatureSpinner.setValue(newValue);
      java.awt.Toolkit.getDefaultToolkit().beep();
    }
    m_NotifyOtherGuy = true;
    return targetTemperature;    
  }
  

  
  /**
   * Sends the spinner value as the new set point. Clamping happens before the busy check, so the
   * spinner is corrected even when sending is refused.
   */
  private void _setTemperature()
  {
    try {
      float targetTemperature = ((Double)m_TargetTemperatureSpinner.getValue()).floatValue();
      targetTemperature = _checkPlateHeaterTargetTemperatureRange(targetTemperature);
      // Robotics activity counts as busy here just like a running scan.
      if (m_MainFrame.getScanManager().isScanInProcess() || RoboticsServerSocketManager.isActive()) {
          String title = "System busy";
          String message = "Cannot set the heater set point(s).";
          m_MainFrame.displayStatus(title, message);
          Debug.warn(this, title + " : " + message);
          return;
      }
      // The command is sent only while the plate heater reports on. Otherwise the value waits in
      // the spinner and is used when heating is switched on through the selection panel.
      if(m_ICPlateHeater.isPlateHeaterOn())
        m_MainFrame.getScanManager().getICCommands().setPlateHeaterTemperature(targetTemperature);
    }
    catch (Exception e) 
    {
      String title = "Error";
      String message = "Failed to set the heater set point(s).";
      m_MainFrame.displayStatus(title, message);
      Debug.warn(this, title + " : " + message, e);
    }              
  }

  /**
   * Acts only on the all-review-scans-finished event, and only when the last acquisition session
   * was started from the application. It asks the controller for plate heater info before reading
   * the on flag, and asks again after switching it off.
   */
  public  void boxerImageProcessed( BoxerImageProcessEvent iCSIImageEvent ) 
  {
    String lastSessionOrigin = AcquisitionSessionManager.getSharedInstance().getLastSessionStartOrigin();    
    if(iCSIImageEvent.getEventID() == BoxerImageProcessEvent.EID_ALL_REVIEW_SCANS_FINSISHED &&
    		lastSessionOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION))
    {
    	// offer to turn off the plate heater if it's still on
        try
        {
            ICCommands cmdSet = m_MainFrame.getScanManager().getICCommands();
            cmdSet.getPlateHeaterInfo(true, true);
        	if(ICScanner.getSharedInstance().getPlateHeater().isPlateHeaterOn())
        	{
                Object[] options =
                {
                		"Turn  Off", "Leave On"
                };
                // JOptionPane returns the index of the chosen option, so "Turn Off" at index 0
                // equals YES_OPTION. Choosing "Leave On" or closing the dialog leaves the heater
                // running. The null parent centres the dialog on the screen.
                if (JOptionPane.showOptionDialog(null, "Plate heater is still on. Do you want to turn it off?", "PLate Heater Remains On", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION)
                {
                	cmdSet.setPlateHeaterStatus(0);
                	cmdSet.getPlateHeaterInfo(true,true);
                }

        	}
        }
        catch (Exception e)
        {
          String title = "Error";
          String message = "Failed to turn plate heater off";
          m_MainFrame.displayStatus(title,message);
          Debug.warn(this,message,e);             
        }    
    }
    
  }
    
  
  

}
