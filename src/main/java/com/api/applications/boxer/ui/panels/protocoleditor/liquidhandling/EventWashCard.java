/*
 * Edits the volume of one wash event through a single spinner limited to 1000 to 5000 in steps of
 * 100. The spinner's listener rounds the entered value to the nearest step and writes it to the
 * bound LiquidHandlingWashEvent. updateGuiInfoFromIndexTreeNode binds a new event from a tree
 * node, clamping and rounding its stored volume. m_NotifyOtherGuy stays false while the
 * constructor and the update method set the spinner, so those loads never write back.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.data.LiquidHandlingWashEvent;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Card showing Wash parameters.
 */
public class EventWashCard extends LiquidHandlingCard
{
    private final JSpinner m_VolumeSpinner;
    /**
     * Null until the first update call; the listener skips while it is null.
     */
    private LiquidHandlingWashEvent m_CurrentEvent   = null;
    private boolean                 m_NotifyOtherGuy = false;
    /**
     * Volume limits, starting value and step; the spinner model, tooltip, rounding and clamping
     * all read these.
     */
    private int m_MinVolume     = 1000;
    private int m_MaxVolume     = 5000;
    private int m_InitialVolume = 1000;
    private int m_MinVolumeInc  = 100;

    //*************************************************************************************
    private int _getNearestVol(int _value)
    {
        int toplg;
        double vol;

        // Rounds half up to a multiple of m_MinVolumeInc: 1250 gives 12.5 + 0.5 = 13, so 1300,
        // while 1249 gives 12.99, truncated to 12, so 1200.
        vol = _value;
        vol /= m_MinVolumeInc;
        toplg = (int)(0.5 + vol);
        return m_MinVolumeInc*toplg;
    } /* _getNearestVol() */ 
    
    //*************************************************************************************
    public EventWashCard(LiquidHandingCardPanel _parent)
    {
        super(_parent);

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Wash Parameters"),BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        Dimension prefDimension = new Dimension(100, UIUtility.getDefaultWidgetHeight());
        SpinnerModel model = new SpinnerNumberModel(m_InitialVolume, m_MinVolume, m_MaxVolume, m_MinVolumeInc);
        m_VolumeSpinner = new JSpinner(model);
        ((JSpinner.DefaultEditor)m_VolumeSpinner.getEditor()).getTextField().setEditable(true);
        m_VolumeSpinner.setMaximumSize(prefDimension);
        m_VolumeSpinner.setMinimumSize(prefDimension);
        m_VolumeSpinner.setPreferredSize(prefDimension);
        m_VolumeSpinner.setToolTipText("Accepts values in range: " + m_MinVolume+ " - " + m_MaxVolume);
        m_VolumeSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent _e)
            {
                if ((m_NotifyOtherGuy == true) && (m_CurrentEvent != null))
                {
                    Integer value = (Integer) m_VolumeSpinner.getValue();
                    int nearestValue = _getNearestVol(value.intValue());
                    m_CurrentEvent.setVolume_ul(_getNearestVol(nearestValue));
                    // Setting the rounded value fires this listener once more; that pass finds an
                    // exact multiple, and an equal value fires no further change.
                    m_VolumeSpinner.setValue(new Integer(nearestValue));
                }
            }
        });

        // The label, spinner and unit label sit in one row of the card's own grid.
        setLayout(new GridBagLayout());
        int row = 0;

        add(new JLabel("Volume: ", SwingConstants.RIGHT), 
        new GridBagConstraints(0, 
        row,
        1,
        1,
        0,
        0, 
        GridBagConstraints.WEST, 
        GridBagConstraints.BOTH,
        new Insets(1,1,1,1),
        0,
        0));

        add(m_VolumeSpinner, 
        new GridBagConstraints(1, 
        row,
        1,
        1,
        0,
        0, 
        GridBagConstraints.WEST, 
        GridBagConstraints.BOTH,
        new Insets(1,1,1,1),
        0,
        0));

        add(new JLabel(" \u00b5L", SwingConstants.LEFT), 
        new GridBagConstraints(2, 
        row,
        1,
        1,
        0,
        0, 
        GridBagConstraints.WEST, 
        GridBagConstraints.BOTH,
        new Insets(1,1,1,1),
        0,
        0));

        // Listeners start acting only once construction is done.
        m_NotifyOtherGuy = true;
    } /* EventWashCard() */ 

    //*************************************************************************************    
    @Override
    public void updateGuiInfoFromIndexTreeNode(LiquidHandingIndexTreeNode _indexTree)
    {
        Integer value;
        // Off during the load so setValue below does not write back; the node's value must be a
        // LiquidHandlingWashEvent, or the cast throws.
        m_NotifyOtherGuy = false;
        m_CurrentEvent = (LiquidHandlingWashEvent) _indexTree.getValue();

        // Clamp the stored volume to the allowed range.
        value = new Integer(m_CurrentEvent.getVolume_ul());
        // Example: a stored 500 becomes 1000, and 7000 becomes 5000.
        if (value.intValue() < m_MinVolume)
        {
            value = new Integer(m_MinVolume);
        }
        if (value.intValue() > m_MaxVolume)
        {
            value = new Integer(m_MaxVolume);
        }

        // A stored 1234 becomes 1200, saved to the event before the spinner shows it.
        int nearestValue = _getNearestVol(value.intValue());
        m_CurrentEvent.setVolume_ul(nearestValue);
        m_VolumeSpinner.setValue(new Integer(nearestValue));
        m_NotifyOtherGuy = true;
    } /* updateGuiInfoFromIndexTreeNode() */

    //*************************************************************************************    
    @Override
    public void lockUI()
    {
        // The spinner is this card's only editing widget.
        m_VolumeSpinner.setEnabled(false);
    }

    //*************************************************************************************    
    @Override
    public void unlockUI()
    {
        m_VolumeSpinner.setEnabled(true);
    }
} /* class EventWashCard */
