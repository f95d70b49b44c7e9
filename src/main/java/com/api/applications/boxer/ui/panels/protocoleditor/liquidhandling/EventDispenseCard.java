/*
 * Builds a titled Swing card for editing one liquid-handling dispense event: spinners for volume,
 * flow rate, delay, dispense depth, mixing cycles and mixing volume, plus check boxes for
 * off-center, contact dispensing and mixing. updateGuiInfoFromIndexTreeNode loads the event held
 * by a tree node into the widgets and clamps out-of-range values for display. The widget listeners
 * write accepted user edits straight back into that same event object. The m_NotifyOtherGuy flag
 * is cleared around programmatic updates so the listeners do not write back while the card fills
 * itself. Enabling of the depth and mixing controls depends on the contact and mixing check boxes
 * and on m_UILocked, all resolved in _conditionallyEnable, and setMaxDispenseDepthValueInMM
 * changes the depth spinner's upper bound.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.LiquidHandlingDispenseEvent;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.icsconnector.managers.ScanManager;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A specialized card showing the UI for the dispense event
 */
public class EventDispenseCard extends LiquidHandlingCard
{
  /**
   * Public, and copied into m_MaxDispenseDepth_mm as the initial upper bound of the dispense depth
   * spinner.
   */
  public  static final int MAX_DISPENSE_DEPTH_VALUE_MM = 20;
  /**
   * Volume range and step in microlitres: the volume spinner runs from 10 to 100 in steps of 10,
   * and loaded or typed volumes are snapped to multiples of m_MinVolumeIncrement_ul.
   */
  private int m_MinVolume_ul            = 10;
  private int m_MaxVolume_ul            = 100;
  private int m_MinVolumeIncrement_ul   = 10;

  /**
   * Flow-rate, mixing-cycle and mixing-volume limits are copied from the shared application
   * configuration once, when the card is constructed, so later configuration changes do not reach
   * an existing card. The (int) casts drop any fractional part of the configured flow rates.
   */
  private int  m_MinFlowRate             = (int)BoxerConfigEngine.getSharedInstance ().getBoxerApplicationConfigInfo ().getLiquidHandlingMinFlowRate();
  private int  m_MaxFlowRate             = (int)BoxerConfigEngine.getSharedInstance ().getBoxerApplicationConfigInfo ().getLiquidHandlingMaxFlowRate();
  private int  m_MinMixingCycles         = BoxerConfigEngine.getSharedInstance ().getBoxerApplicationConfigInfo ().getLiquidHandlingMinMixingCycles();
  private int  m_MaxMixingCycles         = BoxerConfigEngine.getSharedInstance ().getBoxerApplicationConfigInfo ().getLiquidHandlingMaxMixingCycles();

  private int m_MinMixingVolume_ul       = BoxerConfigEngine.getSharedInstance ().getBoxerApplicationConfigInfo ().getLiquidHandlingMinMixingVolume();
  private int m_MaxMixingVolume_ul       = BoxerConfigEngine.getSharedInstance ().getBoxerApplicationConfigInfo ().getLiquidHandlingMaxMixingVolume();

  private int m_MinDelayTime_sec         = 0;
  private int m_MaxDelayTime_sec         = 24*60*60;             // 24 hrs

  private int m_MinDispenseDepth_mm      = 0;
  private int m_MaxDispenseDepth_mm      = MAX_DISPENSE_DEPTH_VALUE_MM;

  private BoxerNumberSpinner m_VolumeSpinner;
  private BoxerNumberSpinner m_FlowRateSpinner;
  private BoxerNumberSpinner m_DelaySpinner;
  private BoxerNumberSpinner m_DispenseHeightSpinner;

  private JCheckBox m_ContactDispensingCheckBox;
  private JCheckBox m_MixingCheckBox;
  private JCheckBox m_ApplyOffCenterCheckBox;

  private BoxerNumberSpinner m_MixingVolumeSpinner;

  /**
   * The event being edited, null until updateGuiInfoFromIndexTreeNode runs; every listener checks
   * for null, so edits made before a load only change the widgets.
   */
  private LiquidHandlingDispenseEvent m_CurrentEvent = null;

  /**
   * While false, the listeners ignore changes, so programmatic setValue calls do not write into
   * m_CurrentEvent. It starts false, is set true at the end of the constructor, and is cleared and
   * restored around reloads and around the depth re-clamp in the contact-dispensing listener.
   */
  private boolean            m_NotifyOtherGuy = false;
  /**
   * Set by lockUI and cleared by unlockUI. The contact-dispensing listener and
   * updateGuiInfoFromIndexTreeNode pass its negation to _conditionallyEnable, so a locked card
   * keeps its dependent controls disabled after toggles or reloads.
   */
  private boolean            m_UILocked       = false;

  /**
   * Assigned three times in the constructor (depth, mixing-cycles and mixing-volume listeners), so
   * after construction it refers to the mixing-volume listener.
   */
  private ChangeListener m_ChangeListener;

  /**
   * Worker function to compute the nearest increment value to the passed volume.
   * @param in_Value The 'rough' volume value.
   * @param in_Increment The increment the result is aligned to.
   * @return A 'nice' volume value that is aligned with the volume increment amount
   */
  private int _getNearestValue (int in_Value, int in_Increment)
  {
    // Rounds half up to the nearest multiple by adding 0.5 before the (int) truncation. With an
    // increment of 10: 47 gives 4.7+0.5=5.2, truncated to 5, so 50; 44 gives 4.9, truncated to 4,
    // so 40; 45 gives exactly 5.0, so 50. The cast truncates toward zero, so this half-up rule
    // holds for non-negative values.
    return in_Increment * ((int)(0.5 + ((double)in_Value / (double)in_Increment)));
  }

  private BoxerNumberSpinner   m_MixingCyclesSpinner;

  /**
   * Labels are kept as fields so _conditionallyEnable and the mixing listener can grey them out
   * together with their spinners.
   */
  private JLabel               m_DispenseDepthLabel;
  private JLabel               m_MixingCyclesLabel;
  private JLabel               m_MmLabel;
  private JLabel               m_MixingVolumeLabel;
  private JLabel               m_MixingVolumeUnits;

  //------------------------------------------------------------------------------------------------------------------

  public EventDispenseCard (LiquidHandingCardPanel in_ParentPanel)
  {
    super (in_ParentPanel);

    // Top level border
    CompoundBorder topLevelCompoundBorder = BorderFactory.createCompoundBorder
    (
      BorderFactory.createTitledBorder ("Dispense Parameters"),
      BorderFactory.createEmptyBorder (2,2,2,2)
    );
    setBorder (topLevelCompoundBorder);

    // Volume
    Dimension comboBoxDimensions = new Dimension (100, UIUtility.getDefaultWidgetHeight());
    m_VolumeSpinner = new BoxerNumberSpinner (new BoxerSpinnerNumberModel (m_MinVolumeIncrement_ul, m_MinVolume_ul, m_MaxVolume_ul, m_MinVolumeIncrement_ul));
    m_VolumeSpinner.enforceLimits(true);
    // The tooltip text is built from the range fields, so it shows the current limits (10, 10 and
    // 100).
    m_VolumeSpinner.setToolTipText ("Select a dispense volume in " + m_MinVolumeIncrement_ul + " ul increments. Min volume=" + m_MinVolume_ul + ", max volume=" + m_MaxVolume_ul + " ul");
    m_VolumeSpinner.setMaximumSize(comboBoxDimensions);
    m_VolumeSpinner.setMinimumSize(comboBoxDimensions);
    m_VolumeSpinner.setPreferredSize(comboBoxDimensions);
    m_VolumeSpinner.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent changeEvent)
      {
        // Volume edits are snapped to the increment before they reach the event. For example, a
        // typed 37 becomes 40, which is stored and then pushed back into the spinner so the
        // display and the event agree.
        if(m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          Integer spinnerValue = (Integer)m_VolumeSpinner.getValue();
          // Have to massage the data a little bit
          int newValue = _getNearestValue(spinnerValue, m_MinVolumeIncrement_ul);

          m_CurrentEvent.setVolume_ul(newValue);
          // Setting the spinner from inside its own change listener can raise another change
          // event. That pass finds the value already aligned and stores the same number again.
          m_VolumeSpinner.setValue(newValue);
        }
      }
    });

    // Flow Rate
    m_FlowRateSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(130, m_MinFlowRate, m_MaxFlowRate, 10));
    m_FlowRateSpinner.enforceLimits(true);
    m_FlowRateSpinner.setToolTipText("Dispense operation flow rate in ul/sec. The pump is calibrated and tested at 90 ul/sec.");
    m_FlowRateSpinner.setMaximumSize(comboBoxDimensions);
    m_FlowRateSpinner.setMinimumSize(comboBoxDimensions);
    m_FlowRateSpinner.setPreferredSize(comboBoxDimensions);
    m_FlowRateSpinner.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent changeEvent)
      {
        if (m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          Integer str = (Integer)m_FlowRateSpinner.getValue();
          // Flow rate is stored exactly as the spinner holds it; unlike volume, it is not snapped
          // to the spinner's step of 10.
          m_CurrentEvent.setFlowRate(str);
        }
      }
    });

    // Delay
    m_DelaySpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(0, m_MinDelayTime_sec, m_MaxDelayTime_sec, 1));
    // Delay runs from 0 to 86400 seconds in 1-second steps.
    m_DelaySpinner.enforceLimits(true);
    m_DelaySpinner.setMaximumSize(comboBoxDimensions);
    m_DelaySpinner.setMinimumSize(comboBoxDimensions);
    m_DelaySpinner.setPreferredSize(comboBoxDimensions);
    m_DelaySpinner.setToolTipText("Delay time (in seconds) before the start of the dispense.");
    m_DelaySpinner.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent changeEvent)
      {
        if (m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          Integer value = (Integer)m_DelaySpinner.getValue();
          m_CurrentEvent.setDelay_sec(value);
        }
      }
    });

    // Dispense depth (beneath plate top).
    m_DispenseHeightSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(0, m_MinDispenseDepth_mm, m_MaxDispenseDepth_mm, 1));
    ((BoxerSpinnerNumberModel)m_DispenseHeightSpinner.getModel()).setSmallIncrement(1.0);
    m_DispenseHeightSpinner.enforceLimits(true);
    m_DispenseHeightSpinner.setMaximumSize(comboBoxDimensions);
    m_DispenseHeightSpinner.setMinimumSize(comboBoxDimensions);
    m_DispenseHeightSpinner.setPreferredSize(comboBoxDimensions);
    m_DispenseHeightSpinner.setToolTipText("The needle Z position relative to the nominal top of the plate. Used for aspiration. Also used for dispensing, if contact dispensing is enabled.");
    m_DispenseHeightSpinner.addChangeListener(m_ChangeListener = new ChangeListener()
    {
      public void stateChanged(ChangeEvent changeEvent)
      {
        if(m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          Integer spinnerValue = (Integer)m_DispenseHeightSpinner.getValue();

          // The depth stored here is whatever the spinner holds, so the raised minimum that the
          // mixing listener sets also bounds what a user edit can store.
          m_CurrentEvent.setDispenseHeight_MM(spinnerValue);
        }
      }
    });

    // Mixing cycles, default clamped to the configured range
    int defaultMixingCycles = 3;
    // Clamps the default of 3 into the configured range: a configured minimum of 5 makes it 5, and
    // a maximum of 2 makes it 2. If the configured minimum exceeded the maximum, the second check
    // runs last and the maximum wins.
    if (defaultMixingCycles < m_MinMixingCycles)
    {
      defaultMixingCycles = m_MinMixingCycles;
    }

    if (defaultMixingCycles > m_MaxMixingCycles)
    {
      defaultMixingCycles = m_MaxMixingCycles;
    }

    m_MixingCyclesSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(defaultMixingCycles, m_MinMixingCycles, m_MaxMixingCycles, 1));
    ((BoxerSpinnerNumberModel)m_MixingCyclesSpinner.getModel()).setSmallIncrement(1.0);
    m_MixingCyclesSpinner.enforceLimits(true);
    // Starts disabled, as do the mixing-volume spinner and the Mix box. _conditionallyEnable later
    // enables them only when contact dispensing is selected and, for the two spinners, mixing as
    // well.
    m_MixingCyclesSpinner.setEnabled(false);
    m_MixingCyclesSpinner.setMaximumSize(comboBoxDimensions);
    m_MixingCyclesSpinner.setMinimumSize(comboBoxDimensions);
    m_MixingCyclesSpinner.setPreferredSize(comboBoxDimensions);
    m_MixingCyclesSpinner.setToolTipText("The number of mixing cycles to perform.");
    m_MixingCyclesSpinner.addChangeListener(m_ChangeListener = new ChangeListener()
    {
      public void stateChanged(ChangeEvent changeEvent)
      {
        if(m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          Integer spinnerValue = (Integer)m_MixingCyclesSpinner.getValue();
          m_CurrentEvent.setMixingCycles(spinnerValue);
        }
      }
    });

    // Mixing volume
    int defaultMixingVolumeValueInMicroLiters = m_MinMixingVolume_ul;

    // Mixing volume defaults to the configured minimum and steps by 1 µl, unlike the 10 µl steps
    // of the dispense volume.
    m_MixingVolumeSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(defaultMixingVolumeValueInMicroLiters, m_MinMixingVolume_ul, m_MaxMixingVolume_ul, 1));
    ((BoxerSpinnerNumberModel)m_MixingVolumeSpinner.getModel()).setSmallIncrement(1.0);
    m_MixingVolumeSpinner.enforceLimits(true);
    m_MixingVolumeSpinner.setEnabled(false);
    m_MixingVolumeSpinner.setMaximumSize(comboBoxDimensions);
    m_MixingVolumeSpinner.setMinimumSize(comboBoxDimensions);
    m_MixingVolumeSpinner.setPreferredSize(comboBoxDimensions);
    m_MixingVolumeSpinner.setToolTipText("The volume of the mixing operation.");
    m_MixingVolumeSpinner.addChangeListener(m_ChangeListener = new ChangeListener()
    {
      public void stateChanged(ChangeEvent changeEvent)
      {
        if(m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          Integer spinnerValue = (Integer)m_MixingVolumeSpinner.getValue();
          m_CurrentEvent.setMixingVolume_ul(spinnerValue);
        }
      }
    });


    // Check boxes
    m_ContactDispensingCheckBox = new JCheckBox ("Contact Dispensing");
    m_ContactDispensingCheckBox.setToolTipText("Position the needle at the requested fluid level within the well before dispensing. The fluid volume and related well parameters must be correct in order for contact dispensing to succeed.");
    m_ContactDispensingCheckBox.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent actionEvent)
      {
        if (m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          m_CurrentEvent.setContactDispensingSelected (m_ContactDispensingCheckBox.isSelected ());

          // Enable the dispense depth spinner too if the contact dispensing checkbox is set...
          _conditionallyEnable(!m_UILocked);

          // Notifications are switched off so the re-clamped depth below is only shown, not
          // written into the event by the depth listener. They are restored at the end of the
          // block.
          m_NotifyOtherGuy = false;
          // The clamp starts from the depth stored in the event, not from the spinner. A stored
          // depth of 25 against the maximum of 20 is therefore shown as 20, while the event keeps
          // 25 until the user edits the depth.
          Integer spinnerValue = new Integer(m_CurrentEvent.getDispenseHeight_MM());
          int currentHeightValueInmm = spinnerValue.intValue();
          // Note: It's possible that the same dispense height spinner value may not be in range for a newly selected source container.
          // When this happens, the spinner's value must be clamped to the extent of the spinner's range.
          if (currentHeightValueInmm < m_MinDispenseDepth_mm)
          {
            spinnerValue = new Integer(m_MinDispenseDepth_mm);
          }
          if (currentHeightValueInmm > m_MaxDispenseDepth_mm)
          {
            spinnerValue = new Integer(m_MaxDispenseDepth_mm);
          }
          // Set the value anyway.
          m_DispenseHeightSpinner.setValue(spinnerValue);
          m_NotifyOtherGuy = true;
        }

      }
    });

    m_MixingCheckBox = new JCheckBox ("Mix");
    m_MixingCheckBox.setToolTipText("Perform aspirate/dispense cycles to mix the liquid within the well.");
    // Only _conditionallyEnable turns the Mix box on, and only while contact dispensing is
    // selected.
    m_MixingCheckBox.setEnabled(false);
    m_MixingCheckBox.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent actionEvent)
      {
        if (m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          // The depth-zero check applies only with contact dispensing selected; without it,
          // _conditionallyEnable keeps the Mix box disabled anyway.
          boolean mixingChecked = m_MixingCheckBox.isSelected();

          // Can't have a dispense depth of zero if mixing is on.  Can't enforce this with any great degree of reliability during dispense card creation,
          // as the needle and well data will be unknown at that point.  Instead, kindly prevent the user from creating a mixing event if the dispense
          // depth is set to zero.  Immediate visual feedback is good, and it's easy to implement.
          if (mixingChecked && m_ContactDispensingCheckBox.isSelected())
          {
            m_DispenseHeightSpinner.getValue();
            if (null != m_DispenseHeightSpinner)
            {
              Integer val = (Integer)m_DispenseHeightSpinner.getValue();

              if (0 == val.intValue())
              {
                // Rejecting the tick unchecks the box and returns before anything is written to
                // the event, so mixing stays off and the depth minimum is left unchanged.
                m_MixingCheckBox.setSelected(false);

                // A null parent makes this a modal warning that is not positioned relative to the
                // card.
                JOptionPane.showMessageDialog(null, "To enable mixing, set the dispense depth greater than zero.", "Set the Dispense Depth", JOptionPane.WARNING_MESSAGE);

                return;
              }
            }
          }

          // With mixing on, the depth spinner's lower bound becomes at least 1 mm (a minimum of 0
          // becomes 1). With mixing off, it returns to m_MinDispenseDepth_mm.
          // updateGuiInfoFromIndexTreeNode applies the same rule on reload.
          int updatedMinimumDispenseHeight = m_MinDispenseDepth_mm;
          if (mixingChecked)
          {
            updatedMinimumDispenseHeight = Math.max(m_MinDispenseDepth_mm, 1);
          }
          m_DispenseHeightSpinner.setMinimum(updatedMinimumDispenseHeight);

          m_CurrentEvent.setMixingSelected (mixingChecked);
          // These controls follow the Mix box alone here. The box itself is clickable only while
          // _conditionallyEnable leaves it enabled, which needs contact dispensing on and the card
          // unlocked.
          m_MixingCyclesLabel.setEnabled(mixingChecked);
          m_MixingCyclesSpinner.setEnabled(mixingChecked);
          m_MixingVolumeLabel.setEnabled(mixingChecked);
          m_MixingVolumeUnits.setEnabled(mixingChecked);
          m_MixingVolumeSpinner.setEnabled(mixingChecked);
        }

      }
    });

    m_ApplyOffCenterCheckBox = new JCheckBox ("Dispense off-center");
    m_ApplyOffCenterCheckBox.setToolTipText("Dispense fluid away from the center of the well. The needle will be positioned off-center in the negative Y direction by 1/4 of the well's height.");
    m_ApplyOffCenterCheckBox.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent actionEvent)
      {
        if (m_NotifyOtherGuy && null != m_CurrentEvent)
        {
          // Off-center has no dependent controls, so only the event is updated.
          m_CurrentEvent.setApplyOffCenter (m_ApplyOffCenterCheckBox.isSelected ());
        }
      }
    });

    // Layout the first panel, a standard GBag
    this.setLayout (new BorderLayout ());
    // Volume, flow rate and delay sit in a three-column grid (label, spinner, units) in the centre
    // of the card.
    JPanel firstPanel = new JPanel ();
    firstPanel.setLayout (new GridBagLayout ());
    firstPanel.setBorder (new EtchedBorder ());
    add (firstPanel, BorderLayout.CENTER);
    int row = 0;
    JLabel label = new JLabel ("Volume: ", JLabel.RIGHT);
    label.setToolTipText("Volume of fluid to dispense from the needle.");
    firstPanel.add (label, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    firstPanel.add (m_VolumeSpinner, new GridBagConstraints (1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    label = new JLabel (" \u00b5l", JLabel.LEFT);
    firstPanel.add (label, new GridBagConstraints (2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    ++row;
    label = new JLabel ("Flow Rate: ", JLabel.RIGHT);
    label.setToolTipText("Slower rates may be needed for viscous fluids. The pump is calibrated and tested at 90 ul/sec.");
    firstPanel.add (label, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    firstPanel.add (m_FlowRateSpinner, new GridBagConstraints (1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    label = new JLabel (" \u00b5l/sec", JLabel.LEFT);
    firstPanel.add (label, new GridBagConstraints (2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    ++row;
    label = new JLabel ("Delay: ", JLabel.RIGHT);
    label.setToolTipText("A delay may be needed after dispensing to allow viscous fluids to flow out of the needle.");
    firstPanel.add (label, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    firstPanel.add (m_DelaySpinner, new GridBagConstraints (1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    label = new JLabel (" sec", JLabel.LEFT);
    firstPanel.add (label, new GridBagConstraints (2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));

    // Layout the second panel too.  Another standard GBag.
    JPanel southPanel = new JPanel();
    // The check boxes and the contact-dependent controls go in a second grid below, so the row
    // counter restarts at 0.
    southPanel.setLayout(new GridBagLayout());
    southPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(12, 0, 12, 0)));
    add(southPanel, BorderLayout.SOUTH);
    row = 0;
    southPanel.add (m_ApplyOffCenterCheckBox, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
    ++row;
    southPanel.add (m_ContactDispensingCheckBox, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    ++row;
    // The depth label and its units start disabled. _conditionallyEnable enables them together
    // with the depth spinner once contact dispensing is selected.
    m_DispenseDepthLabel = new JLabel("Dispense Depth: ", JLabel.RIGHT);
    m_DispenseDepthLabel.setEnabled(false);
    m_DispenseDepthLabel.setToolTipText("The distance between the tip of the needle and the top of the plate/well. The dispense depth should not exceed the well depth, as measured from the top of the well to the bottom.");
    southPanel.add (m_DispenseDepthLabel, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    southPanel.add (m_DispenseHeightSpinner, new GridBagConstraints (1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    m_MmLabel = new JLabel(" mm", JLabel.LEFT);
    m_MmLabel.setEnabled(false);
    southPanel.add (m_MmLabel, new GridBagConstraints (2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));

    // The mixing labels are created whether or not mixing is licensed, because
    // _conditionallyEnable and the mixing listener call setEnabled on them unconditionally.
    m_MixingCyclesLabel = new JLabel("Mixing Cycles: ", JLabel.RIGHT);
    m_MixingCyclesLabel.setEnabled(false);
    m_MixingCyclesLabel.setToolTipText("The number of mixing cycles to perform. Mixing occurs at the requested dispense depth.");
    m_MixingVolumeLabel = new JLabel("Mixing Volume: ", JLabel.RIGHT);
    m_MixingVolumeLabel.setEnabled(false);
    m_MixingVolumeLabel.setToolTipText("The volume of the mixing operation.");
    m_MixingVolumeUnits = new JLabel("\u00b5l", JLabel.LEFT);
    m_MixingVolumeUnits.setEnabled(false);
    m_MixingVolumeUnits.setToolTipText("The volume of the mixing operation.");


    ++row;
    // Without the mixing license, the Mix box and the mixing rows are never added to the panel.
    // The widgets still exist, and loads and the enable logic still set their values and states.
    if (ScanManager.getSharedInstance().isMixingLicensed())
    {
      southPanel.add(m_MixingCheckBox, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
      ++row;
      southPanel.add(m_MixingCyclesLabel, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
      southPanel.add(m_MixingCyclesSpinner, new GridBagConstraints (1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
      ++row;
      southPanel.add(m_MixingVolumeLabel, new GridBagConstraints (0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
      southPanel.add(m_MixingVolumeSpinner, new GridBagConstraints (1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
      southPanel.add(m_MixingVolumeUnits, new GridBagConstraints (2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (1, 1, 1, 1), 0, 0));
    }

    // Finally, we can turn on notifications
    m_NotifyOtherGuy = true;

  }

  /**
   * Loads the event held by the tree node into the widgets. Notifications stay off throughout, so
   * display clamps do not leak into the event; the volume is the one value written back
   * explicitly. The node value must be a LiquidHandlingDispenseEvent, or the cast throws
   * ClassCastException.
   */
  public void updateGuiInfoFromIndexTreeNode (LiquidHandingIndexTreeNode in_IndexTreeNode)
  {
    int currentIntValue;

    m_NotifyOtherGuy = false;

    m_CurrentEvent = (LiquidHandlingDispenseEvent) in_IndexTreeNode.getValue ();

    // Each numeric field is tested against its lower bound and then its upper bound, both using
    // the original value. For volume, a stored 5 becomes 10 and a stored 104 becomes 100.
    Number spinnerValue = new Integer(m_CurrentEvent.getVolume_ul());
    currentIntValue = spinnerValue.intValue();
    if (currentIntValue < m_MinVolume_ul)
    {
      spinnerValue = new Integer(m_MinVolume_ul);
    }
    if (currentIntValue > m_MaxVolume_ul)
    {
      spinnerValue = new Integer(m_MaxVolume_ul);
    }

    // The clamped volume is then snapped, so 44 becomes 40 and 45 becomes 50. With the current
    // bounds being multiples of 10, snapping stays within 10 to 100.
    int smallIntValue = _getNearestValue(spinnerValue.intValue(), m_MinVolumeIncrement_ul);

    // Notifications are off, so the spinner listener will not store the snapped value. The
    // explicit setVolume_ul below is what keeps the event equal to the display.
    m_VolumeSpinner.setValue(smallIntValue);
    // Set the actual real value too.  This looks more than a little bit goofy, but it is necessary
    m_CurrentEvent.setVolume_ul(smallIntValue);

    spinnerValue = new Integer(m_CurrentEvent.getFlowRate());
    currentIntValue = spinnerValue.intValue();
    if (currentIntValue < m_MinFlowRate)
    {
      spinnerValue = new Integer(m_MinFlowRate);
    }
    if (currentIntValue > m_MaxFlowRate)
    {
      spinnerValue = new Integer(m_MaxFlowRate);
    }
    // Flow rate and delay are clamped for display only; the event keeps its stored value until the
    // user edits the spinner.
    m_FlowRateSpinner.setValue(spinnerValue);

    spinnerValue = new Integer(m_CurrentEvent.getDelay_sec());
    currentIntValue = spinnerValue.intValue();
    if (currentIntValue < m_MinDelayTime_sec)
    {
      spinnerValue = new Integer(m_MinDelayTime_sec);
    }
    if (currentIntValue > m_MaxDelayTime_sec)
    {
      spinnerValue = new Integer(m_MaxDelayTime_sec);
    }
    m_DelaySpinner.setValue(spinnerValue);

    // Enforce a 1 mm minimum dispense depth if mixing is selected.
    int lowestDispenseHeightToAllow = m_MinDispenseDepth_mm;
    // The minimum must be set before the depth value below. The depth is clamped against
    // m_MinDispenseDepth_mm, not this raised minimum, so a stored 0 with mixing selected passes
    // the clamp unchanged and reaches a spinner whose minimum is 1.
    if (m_CurrentEvent.isMixingSelected())
    {
      lowestDispenseHeightToAllow = Math.max(m_MinDispenseDepth_mm, 1);
    }
    // Set the lower limit, in case it's been altered.
    m_DispenseHeightSpinner.setMinimum(lowestDispenseHeightToAllow);

    // The upper clamp uses m_MaxDispenseDepth_mm, which setMaxDispenseDepthValueInMM does not
    // change.
    spinnerValue = new Integer(m_CurrentEvent.getDispenseHeight_MM());
    currentIntValue = spinnerValue.intValue();
    if (currentIntValue < m_MinDispenseDepth_mm)
    {
      spinnerValue = new Integer(m_MinDispenseDepth_mm);
    }
    if (currentIntValue > m_MaxDispenseDepth_mm)
    {
      spinnerValue = new Integer(m_MaxDispenseDepth_mm);
    }
    m_DispenseHeightSpinner.setValue(spinnerValue);

    // Mixing cycles and mixing volume are set without the clamping applied to the fields above.
    spinnerValue = new Integer(m_CurrentEvent.getMixingCycles());
    m_MixingCyclesSpinner.setValue(spinnerValue);

    spinnerValue = new Integer(m_CurrentEvent.getMixingVolume_ul());
    m_MixingVolumeSpinner.setValue(spinnerValue);



    // Check box settings
    m_ContactDispensingCheckBox.setSelected(m_CurrentEvent.isContactDispensingSelected());
    // The check boxes are set after the spinners and before _conditionallyEnable, which reads
    // their selection to decide what to enable. setSelected fires no ActionEvent, so the contact
    // and mixing listeners do not run during a load.
    m_MixingCheckBox.setSelected(m_CurrentEvent.isMixingSelected());

    m_ApplyOffCenterCheckBox.setSelected (m_CurrentEvent.shouldApplyOffCenter());

    // Apply sensitization to the spinner, if necessary
    _conditionallyEnable(!m_UILocked);

    // Re-armed last, so only later user edits reach the event.
    m_NotifyOtherGuy = true;
  }

  /**
   * The contact dispensing box is disabled here, and unlockUI enables it. The
   * contact-dependent controls are all disabled through _conditionallyEnable(false).
   */
  public void lockUI()
  {
    // The flag is set first, so later contact toggles or reloads also keep the dependent controls
    // disabled.
    m_UILocked = true;

    m_VolumeSpinner.setEnabled(false);
    m_FlowRateSpinner.setEnabled(false);
    m_DelaySpinner.setEnabled(false);
    m_ContactDispensingCheckBox.setEnabled(false);
    m_ApplyOffCenterCheckBox.setEnabled(false);

    // Passing false takes the branch that disables every depth and mixing control, regardless of
    // the check boxes.
    _conditionallyEnable(!m_UILocked);
  }

  public void unlockUI()
  {
    // Once the lock is cleared, the dependent controls are restored from the current check box
    // states below rather than all enabled.
    m_UILocked = false;

    m_VolumeSpinner.setEnabled(true);
    m_FlowRateSpinner.setEnabled(true);
    m_DelaySpinner.setEnabled(true);
    m_ContactDispensingCheckBox.setEnabled(true);
    m_ApplyOffCenterCheckBox.setEnabled(true);

    _conditionallyEnable(!m_UILocked);
  }

  /**
   * The depth controls and the Mix box follow the contact box, and the mixing details need both
   * boxes. For example, contact on and mixing off enables the depth spinner and the Mix box but
   * leaves cycles and mixing volume greyed.
   */
  private void _conditionallyEnable(boolean enable)
  {
    if (enable)
    {
      boolean pipettingIconified = m_ContactDispensingCheckBox.isSelected();
      boolean mixingChecked      = m_MixingCheckBox.isSelected();
      m_DispenseHeightSpinner.setEnabled(pipettingIconified);
      m_DispenseDepthLabel.setEnabled(pipettingIconified);
      m_MmLabel.setEnabled(pipettingIconified);
      m_MixingCheckBox.setEnabled(pipettingIconified);
      m_MixingCyclesLabel.setEnabled(pipettingIconified && mixingChecked);
      m_MixingCyclesSpinner.setEnabled(pipettingIconified && mixingChecked);
      m_MixingVolumeLabel.setEnabled(pipettingIconified && mixingChecked);
      m_MixingVolumeSpinner.setEnabled(pipettingIconified && mixingChecked);
      m_MixingVolumeUnits.setEnabled(pipettingIconified && mixingChecked);
    }
    else
    {
      m_DispenseHeightSpinner.setEnabled(false);
      m_DispenseDepthLabel.setEnabled(false);
      m_MmLabel.setEnabled(false);
      m_MixingCheckBox.setEnabled(false);
      m_MixingCyclesLabel.setEnabled(false);
      m_MixingCyclesSpinner.setEnabled(false);
      m_MixingVolumeLabel.setEnabled(false);
      m_MixingVolumeSpinner.setEnabled(false);
      m_MixingVolumeUnits.setEnabled(false);
    }
  }

  /**
   * Changes only the spinner model's upper bound. m_MaxDispenseDepth_mm keeps its value, and the
   * clamps in updateGuiInfoFromIndexTreeNode and the contact-dispensing listener still use it.
   */
  public void setMaxDispenseDepthValueInMM(int maximumDepth)
  {
    // If necessary, trim the value to meet the new maximum.
    Object oValue = m_DispenseHeightSpinner.getValue();
    if (null != oValue)
    {
      Integer iValue = (Integer)oValue;
      // For example, a current depth of 15 with a new maximum of 10 sets the value to 10 first and
      // then lowers the maximum to 10. A value already within the new maximum is left as it is.
      if (iValue.intValue() > maximumDepth)
      {
        // Set the new value, first, as changing the maximum will otherwise cause Swing to clamp the value when updating the spinner's model settings.
        ((BoxerSpinnerNumberModel)m_DispenseHeightSpinner.getModel()).setValue(new Integer(maximumDepth));
      }
    }

    // Set the new maximun.
    ((BoxerSpinnerNumberModel)m_DispenseHeightSpinner.getModel()).setMaximum(maximumDepth);

    // Release the old editor and install a fresh one for the updated model.
    if(m_DispenseHeightSpinner.getEditor() instanceof BoxerSpinnerNumberEditor)
    {
      ((BoxerSpinnerNumberEditor)m_DispenseHeightSpinner.getEditor()).release();
    }
    // The replacement editor is built after the model's maximum has changed, so it is created
    // against the updated range.
    m_DispenseHeightSpinner.setEditor(new BoxerSpinnerNumberEditor(m_DispenseHeightSpinner));

    // The limit has changed.  The spinner needs to be updated to prevent a non-compliant value from being chosen by the user.
    m_DispenseHeightSpinner.enforceLimits(true);
  }

}
