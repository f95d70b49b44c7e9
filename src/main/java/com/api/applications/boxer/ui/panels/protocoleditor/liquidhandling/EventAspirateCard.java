/*
 * Edits the parameters of one aspirate event: spinners for volume, flow rate and delay, a plate
 * combo box and a plate-or-bottle radio pair, each with a listener that writes its value straight
 * into the current LiquidHandlingAspirateEvent. updateGuiInfoFromIndexTreeNode binds the card to
 * an event taken from a tree node, clamping and rounding the stored volume before loading the
 * widgets. The shared m_NotifyOtherGuy flag is false while the constructor and the update method
 * set widget values, so those loads never write back into the event. Listeners also skip while no
 * event is bound. lockUI and unlockUI disable and re-enable the six editing widgets together.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.data.LiquidHandlingAspirateEvent;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;
import com.api.framework.util.SortableVector;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Card showing Aspirate parameters.
 */
public class EventAspirateCard extends LiquidHandlingCard
{
    /**
     * Volume in microlitres; its listener snaps typed values to the nearest multiple of
     * m_MinVolumeIncrement_ul.
     */
    private final JSpinner     m_VolumeSpinner;
    /**
     * Flow rate, bounded by the minimum and maximum read from the application configuration and
     * stepped by 10.
     */
    private final JSpinner     m_FlowRateSpinner;
    /**
     * Delay in whole seconds from 0 to 20, stored in the event without rounding.
     */
    private final JSpinner     m_DelaySpinner;
    /**
     * Through m_CompoundGroup only one of the two radio buttons is selected at a time; both
     * listeners write the pair of states into the event.
     */
    private final JRadioButton m_CompoundPlateRadioButton;
    private final JRadioButton m_CompoundBottleRadioButton;
    /**
     * Lists the Plate objects from the parent panel; the event stores only the selected plate's
     * name.
     */
    private final JComboBox    m_CompoundPlateComboBox;
    private final ButtonGroup  m_CompoundGroup;
    /**
     * Null until the first updateGuiInfoFromIndexTreeNode call, and every listener does nothing
     * while it is null.
     */
    private LiquidHandlingAspirateEvent m_CurrentEvent          = null;
    /**
     * When false, listeners ignore widget changes; it is cleared while widgets are loaded from an
     * event so those loads are not written back.
     */
    private boolean                     m_NotifyOtherGuy        = false;
    /**
     * Volume limits and step in microlitres; they feed both the spinner model and the clamping in
     * updateGuiInfoFromIndexTreeNode, so the spinner's starting value of 50 has to stay inside
     * them.
     */
    private int                         m_MinVolume_ul          = 10;
    private int                         m_MaxVolume_ul          = 100;
    private int                         m_MinVolumeIncrement_ul = 10;

    //*************************************************************************************
    private int _getNearestValue(int _value, int _minIncrement)
    {
        int toplg;
        double vol;

        // Rounds half up to the nearest multiple of _minIncrement: 47 with step 10 gives 4.7 + 0.5
        // = 5.2, truncated to 5, so 50; 45 gives exactly 5.0, also 50; 44 gives 4.9, so 40.
        // _minIncrement must be positive, and because the cast truncates toward zero the half-up
        // rule holds for non-negative values.
        vol = _value;
        vol /= _minIncrement;
        toplg = (int)(0.5 + vol);
        return _minIncrement*toplg;
    } /* _getNearestValue() */ 

    /**
     * Instance field initializers run right after super(_parent) returns, so this text is ready
     * when the constructor body uses it for the card and several tooltips.
     */
    private String m_AspirationLocationToolTipText =
        "<HTML>When aspirating from the compound plate, the LH needle is positioned 1mm from the bottom of well,<BR>as calculated from (Bottom Height + Bottom Thickness + 1 mm)";

    //*************************************************************************************
    public EventAspirateCard(LiquidHandingCardPanel _parent)
    {
        // Sets m_ParentPanel first, which _initializePlateComboBox needs later in this
        // constructor.
        super(_parent);

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Aspirate Parameters"),
                                                     BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        setToolTipText(m_AspirationLocationToolTipText);
        
        // One fixed size for all three spinners, so they keep the same width whatever the layout
        // offers.
        Dimension prefDimension = new Dimension(100, UIUtility.getDefaultWidgetHeight());
        // Starts at 50 within 10 to 100 stepping by 10, so arrow clicks always land on multiples
        // of the increment and only typed values need rounding.
        SpinnerModel model = new SpinnerNumberModel(50, m_MinVolume_ul, m_MaxVolume_ul, m_MinVolumeIncrement_ul);
        m_VolumeSpinner = new JSpinner(model);
        ((JSpinner.DefaultEditor)m_VolumeSpinner.getEditor()).getTextField().setEditable(true);
        m_VolumeSpinner.setToolTipText("Select an apiration volume in " + m_MinVolumeIncrement_ul + " ul increments. Min volume=" + m_MinVolume_ul + ", max volume=" + m_MaxVolume_ul + " ul");
        m_VolumeSpinner.setMaximumSize(prefDimension);
        m_VolumeSpinner.setMinimumSize(prefDimension);
        m_VolumeSpinner.setPreferredSize(prefDimension);
        m_VolumeSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent _e)
            {
                // Skips changes made while the flag is off, such as the load in
                // updateGuiInfoFromIndexTreeNode, and any change made before an event is bound.
                if ((m_NotifyOtherGuy == true) && (m_CurrentEvent != null))
                {
                    Integer value = (Integer) m_VolumeSpinner.getValue();
                    int nearestValue = _getNearestValue(value.intValue(), m_MinVolumeIncrement_ul);
                    m_CurrentEvent.setVolume_ul(nearestValue);
                    // Writing the rounded value back fires this listener once more; that pass
                    // rounds an exact multiple to itself, and the model fires nothing for an equal
                    // value, so the recursion stops. Example: a typed 47 stores 50 in the event
                    // and shows 50.
                    m_VolumeSpinner.setValue(new Integer(nearestValue));
                }
            }
               });

        // The configured limits are truncated to int; SpinnerNumberModel throws
        // IllegalArgumentException unless the configured minimum is at most 50 and the maximum at
        // least 50.
        SpinnerModel flowRateSpinnerModel = new SpinnerNumberModel(50,
                                                                   (int)BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getLiquidHandlingMinFlowRate(),
                                                                   (int)BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getLiquidHandlingMaxFlowRate(),
                                                                   10);
        m_FlowRateSpinner = new JSpinner(flowRateSpinnerModel);
        m_FlowRateSpinner.setMaximumSize(prefDimension);
        m_FlowRateSpinner.setMinimumSize(prefDimension);
        m_FlowRateSpinner.setPreferredSize(prefDimension);
        m_FlowRateSpinner.setToolTipText("Aspiration flow rate in ul/sec. The pump is calibrated and tested at 90 ul/sec");
        m_FlowRateSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent _e)
            {
                if ((m_NotifyOtherGuy == true) && (m_CurrentEvent != null))
                {
                    Integer value = (Integer) m_FlowRateSpinner.getValue();
                    // Rounded to multiples of 10, matching the model's step, and written back the
                    // same way as the volume.
                    int nearestValue = _getNearestValue(value.intValue(), 10);
                    m_CurrentEvent.setFlowRate(nearestValue);
                    m_FlowRateSpinner.setValue(new Integer(nearestValue));
                    m_CurrentEvent.setFlowRate(nearestValue);
                }
            }
               });

        SpinnerModel delayModel = new SpinnerNumberModel(0, 0, 20, 1);
        m_DelaySpinner = new JSpinner(delayModel);
        ((JSpinner.DefaultEditor)m_DelaySpinner.getEditor()).getTextField().setEditable(true);
        m_DelaySpinner.setMaximumSize(prefDimension);
        m_DelaySpinner.setMinimumSize(prefDimension);
        m_DelaySpinner.setPreferredSize(prefDimension);
        m_DelaySpinner.setToolTipText("Delay time immediately before the start of apiration.");
        m_DelaySpinner.addChangeListener(new ChangeListener()
        {
                @Override
                public void stateChanged(ChangeEvent _e)
                {
                    if ((m_NotifyOtherGuy == true) && (m_CurrentEvent != null))
                    {
                        Integer value = (Integer) m_DelaySpinner.getValue();
                        // Integer seconds go straight to the event; no rounding is needed because
                        // the step is 1.
                        m_CurrentEvent.setDelay_sec(value.intValue());
                    }
                }
                                        });

        Dimension preferredHeight = new Dimension(160, UIUtility.getDefaultWidgetHeight());
        m_CompoundPlateComboBox = new JComboBox();
        m_CompoundPlateComboBox.setMaximumSize(preferredHeight);
        m_CompoundPlateComboBox.setMinimumSize(preferredHeight);
        m_CompoundPlateComboBox.setPreferredSize(preferredHeight);
        // Filled before the ActionListener is attached and while the flag is still false, so the
        // selection made by adding the first plate writes nothing.
        _initializePlateComboBox();
        m_CompoundPlateComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent _e)
            {
                if ((m_NotifyOtherGuy == true) && (m_CurrentEvent != null))
                {
                    // The item is a Plate because only Plate objects are added; the event keeps
                    // its name, which updateGuiInfoFromIndexTreeNode maps back through
                    // findPlateByName.
                    Plate currentlySelectedPlate = (Plate) m_CompoundPlateComboBox.getSelectedItem();
                    m_CurrentEvent.setCompoundPlateName(currentlySelectedPlate.getName());
                }
            }
                                                 });

        m_CompoundGroup = new ButtonGroup();

        m_CompoundPlateRadioButton = new JRadioButton("Compound Plate");
        // Plate is the source until an event's flags are loaded.
        m_CompoundPlateRadioButton.setSelected(true);
        m_CompoundPlateRadioButton.setToolTipText("<HTML>Aspirate reagents from a compound plate rather than a bottle.<BR>" + m_AspirationLocationToolTipText);
        m_CompoundPlateRadioButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent _e)
            {
                if ((m_NotifyOtherGuy == true) && (m_CurrentEvent != null))
                {
                    // Both flags are written together so the event's pair mirrors the group. This
                    // listener reads the bottle button only when it fires, after the constructor
                    // has assigned it.
                    m_CurrentEvent.setCompoundPlateSelected(m_CompoundPlateRadioButton.isSelected());
                    m_CurrentEvent.setCompoundBottlSelected(m_CompoundBottleRadioButton.isSelected());
                }
            }
                                                    });

        m_CompoundBottleRadioButton = new JRadioButton("Compound Bottle");
        m_CompoundBottleRadioButton.setToolTipText("<HTML>Obtain reagents from a compound bottle rather than a plate.");
        m_CompoundBottleRadioButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent _e)
            {
                if ((m_NotifyOtherGuy == true) && (m_CurrentEvent != null))
                {
                    // Same pair write as the plate button, so picking either source updates both
                    // flags.
                    m_CurrentEvent.setCompoundPlateSelected(m_CompoundPlateRadioButton.isSelected());
                    m_CurrentEvent.setCompoundBottlSelected(m_CompoundBottleRadioButton.isSelected());
                }
            }
                                                     });

        // Grouping makes selection exclusive: selecting one button deselects the other.
        m_CompoundGroup.add(m_CompoundPlateRadioButton);
        m_CompoundGroup.add(m_CompoundBottleRadioButton);

        // Build the panel.
        setLayout(new BorderLayout());

        // Centre panel holding the volume row and the delay row, each a right-aligned label, a
        // spinner and a unit label in columns 0 to 2.
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new GridBagLayout());
        leftPanel.setBorder(new EtchedBorder());
        add(leftPanel, BorderLayout.CENTER);

        int row = 0;
        JLabel volumeLabel = new JLabel("Volume: ", SwingConstants.RIGHT);
        volumeLabel.setToolTipText("<HTML>Volume of fluid to draw into the needle.<BR>" + m_AspirationLocationToolTipText);
        leftPanel.add(volumeLabel,
                      new GridBagConstraints(0,
                                             row,
                                             1,
                                             1,
                                             0,
                                             0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.BOTH,
                                             new Insets(1, 1, 1, 1),
                                             0,
                                             0));

        leftPanel.add(m_VolumeSpinner,
                      new GridBagConstraints(1,
                                             row,
                                             1,
                                             1,
                                             0,
                                             0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.BOTH,
                                             new Insets(1, 1, 1, 1),
                                             0,
                                             0));

        leftPanel.add(new JLabel(" \u00b5L", SwingConstants.LEFT),
                      new GridBagConstraints(2,
                                             row,
                                             1,
                                             1,
                                             0,
                                             0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.BOTH,
                                             new Insets(1, 1, 1, 1),
                                             0,
                                             0));

        // Second grid row; the column indexes repeat.
        row++;
        JLabel delayLabel = new JLabel("Delay: ", SwingConstants.RIGHT);
        delayLabel.setToolTipText("A delay may be needed after aspiration to allow viscous fluids to fill the needle.");
        leftPanel.add(delayLabel,
                      new GridBagConstraints(0,
                                             row,
                                             1,
                                             1,
                                             0,
                                             0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.BOTH,
                                             new Insets(1, 1, 1, 1),
                                             0,
                                             0));


        leftPanel.add(m_DelaySpinner,
                      new GridBagConstraints(1,
                                             row,
                                             1,
                                             1,
                                             0,
                                             0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.BOTH,
                                             new Insets(1, 1, 1, 1),
                                             0,
                                             0));

        leftPanel.add(new JLabel(" sec", SwingConstants.LEFT),
                      new GridBagConstraints(2,
                                             row,
                                             1,
                                             1,
                                             0,
                                             0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.BOTH,
                                             new Insets(1, 1, 1, 1),
                                             0,
                                             0));

        // Grid with the plate radio button and combo box on row 0 and the bottle radio button on
        // row 1; the empty border adds 40 pixels above and below.
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new GridBagLayout());
        rightPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(40, 0, 40, 0)));
        row = 0;

        rightPanel.add(m_CompoundPlateRadioButton,
                       new GridBagConstraints(0,
                                              row,
                                              1,
                                              1,
                                              0,
                                              0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(1, 1, 1, 1),
                                              0,
                                              0));


        rightPanel.add(m_CompoundPlateComboBox,
                       new GridBagConstraints(1,
                                              row,
                                              1,
                                              1,
                                              0,
                                              0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(1, 1, 1, 1),
                                              0,
                                              0));


        row++;
        rightPanel.add(m_CompoundBottleRadioButton,
                       new GridBagConstraints(0,
                                              row,
                                              1,
                                              1,
                                              0,
                                              0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(1, 1, 1, 1),
                                              0,
                                              0));
        
        // Listeners act only from here on, once every widget is built and has its initial value.
        m_NotifyOtherGuy = true;
    } /* EventAspirateCard() */ 

    //*************************************************************************************
    private void _initializePlateComboBox()
    {
        // With no plate list the combo box stays empty.
        SortableVector plateList = m_ParentPanel.getPlateList();
        if (plateList == null)
        {
            return;
        }

        for (int i = 0; i < plateList.size(); i++)
        {
            // Each element is cast to Plate, so the list must hold only Plate objects.
            Plate platePtr = (Plate) plateList.elementAt(i);
            m_CompoundPlateComboBox.addItem(platePtr);
        }
    } /* _initializePlateComboBox() */

    //*************************************************************************************    
    @Override
    public void updateGuiInfoFromIndexTreeNode(LiquidHandingIndexTreeNode _indexTree)
    {
        Integer value;
        // Every setValue and setSelected below would otherwise write widget state back into the
        // event partway through the load.
        m_NotifyOtherGuy = false;
        // The node's value must be a LiquidHandlingAspirateEvent, or the cast throws
        // ClassCastException.
        m_CurrentEvent = (LiquidHandlingAspirateEvent) _indexTree.getValue();

        // Clamp the stored volume to the allowed range.
        value = new Integer(m_CurrentEvent.getVolume_ul());

        // Example: a stored 3 becomes 10, and 250 becomes 100.
        if (value.intValue() < m_MinVolume_ul)
        {
            value = new Integer(m_MinVolume_ul);
        }
        if (value.intValue() > m_MaxVolume_ul)
        {
            value = new Integer(m_MaxVolume_ul);
        }

        // Rounding after clamping stays in range because 10 and 100 are multiples of 10. A stored
        // 47 becomes 50 and is saved back so the event matches the spinner.
        int nearestValue = _getNearestValue(value.intValue(), m_MinVolumeIncrement_ul);
        m_VolumeSpinner.setValue(new Integer(nearestValue));
        m_CurrentEvent.setVolume_ul(nearestValue);

        // Flow rate and delay are loaded as stored, without clamping or rounding.
        value = new Integer(m_CurrentEvent.getFlowRate());
        m_FlowRateSpinner.setValue(value);

        value = new Integer(m_CurrentEvent.getDelay_sec());
        m_DelaySpinner.setValue(value);

        String plateName = m_CurrentEvent.getCompoundPlateName();
        // The event holds only the plate name, so the matching Plate is looked up in the parent
        // panel to select it.
        Plate plate = m_ParentPanel.findPlateByName(plateName);
        m_CompoundPlateComboBox.setSelectedItem(plate);

        // Plate is set before bottle; because of the button group, setting the bottle true
        // afterwards deselects the plate.
        m_CompoundPlateRadioButton.setSelected(m_CurrentEvent.isCompoundPlateSelected());
        m_CompoundBottleRadioButton.setSelected(m_CurrentEvent.isCompoundBottlSelected());
        // Listeners resume only after every widget reflects the new event.
        m_NotifyOtherGuy = true;
    } /* updateGuiInfoFromIndexTreeNode() */

    //*************************************************************************************    
    @Override
    public void lockUI()
    {
        // Disables all six editing widgets; unlockUI re-enables the same six.
        m_VolumeSpinner.setEnabled(false);
        m_FlowRateSpinner.setEnabled(false);
        m_DelaySpinner.setEnabled(false);
        m_CompoundPlateComboBox.setEnabled(false);
        m_CompoundPlateRadioButton.setEnabled(false);
        m_CompoundBottleRadioButton.setEnabled(false);
    }

    //*************************************************************************************    
    @Override
    public void unlockUI()
    {
        m_VolumeSpinner.setEnabled(true);
        m_FlowRateSpinner.setEnabled(true);
        m_DelaySpinner.setEnabled(true);
        m_CompoundPlateComboBox.setEnabled(true);
        m_CompoundPlateRadioButton.setEnabled(true);
        m_CompoundBottleRadioButton.setEnabled(true);
    }
} /* class EventAspirateCard */
