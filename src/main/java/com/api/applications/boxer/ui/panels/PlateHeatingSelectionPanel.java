/*
 * Offers three radio buttons for plate heating: both heaters off, bottom heater only, or both on.
 * A selection maps to an integer state of 0, 1 or 2, which the query methods derive from. When the
 * user picks a button, the panel fires a property change named by PLATE_HEATER_STATUS_PROP_STR
 * with the new state and swaps a heater on/off icon. setState selects a button from code with the
 * m_IsListening flag cleared, so no property change is fired for it. setLocked disables options
 * according to a lock flag and the plate heating licence reported by ScanManager.
 */
package com.api.applications.boxer.ui.panels;

import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.managers.ScanManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class PlateHeatingSelectionPanel extends JPanel implements ActionListener
{
    private static final String BOTH_HEATERS_TOOL_TIP = "Turn on both the bottom heater and the lid heater (top side)";

    private static final String NO_HEATER_TOOL_TIP = "Turn off both the bottom heater and the lid heater (top side) ";

    private static final String BOTTOM_HEATER_ONLY_TOOL_TIP = "Turn on only the bottom heater";
    
    private static final String DURING_ACQ = " at the start of acquisition";

    /**
     * Property name of the change event fired with the new state of 0, 1 or 2 when the user
     * selects a button.
     */
    public static final String PLATE_HEATER_STATUS_PROP_STR = "PlateHeatingSelectionPanel.status_changed";

    /**
     * Groups the buttons so that at most one is selected; before any selection none is, and
     * getState then reports 0.
     */
    private ButtonGroup m_ButtonGroup;

    private JRadioButton m_BothOffButton;

    private JRadioButton m_BottomHeaterOnlyButton;

    private JRadioButton m_BothOnButton;

    /**
     * Suppresses the property change event while the radio button states are being set internally.
     */
    private boolean m_IsListening = true;

    /**
     * Icon that graphically represents the current state of the heater state.
     */
    private JLabel m_IconLabel = null;

    private ImageIcon m_HeaterOffIcon;

    private ImageIcon m_HeaterOnIcon;

    /**
     * Constructor.
     * 
     * @param iconLabel Display the status icon.
     */
    public PlateHeatingSelectionPanel(boolean iconLabel)
    {
        JPanel buttonPanel;

        setLayout(new BorderLayout());

        //
        // Load the icon images.
        //
        m_HeaterOnIcon = SimpleImageIcon.loadImageIcon("/images/heater_on.gif");
        m_HeaterOffIcon = SimpleImageIcon.loadImageIcon("/images/heater_off.gif");
        m_IconLabel = new JLabel(m_HeaterOnIcon);

        //
        // Build the radio button panel
        //
        buttonPanel = new JPanel();
        buttonPanel.setBorder(new TitledBorder(" "));
        
        // With iconLabel false, each tooltip gets the acquisition suffix, for example "Turn on
        // only the bottom heater at the start of acquisition". With iconLabel true, the plain text
        // is used and the icon is shown.
        String bothOff = iconLabel ? NO_HEATER_TOOL_TIP : (NO_HEATER_TOOL_TIP + DURING_ACQ);
        String bottomOnly = iconLabel ? BOTTOM_HEATER_ONLY_TOOL_TIP : (BOTTOM_HEATER_ONLY_TOOL_TIP + DURING_ACQ);
        String bothOn = iconLabel ? BOTH_HEATERS_TOOL_TIP : (BOTH_HEATERS_TOOL_TIP + DURING_ACQ);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

        m_ButtonGroup = new ButtonGroup();
        m_BothOffButton = new JRadioButton("Both Heaters Off");
        m_BothOffButton.setToolTipText(bothOff);
        m_BottomHeaterOnlyButton = new JRadioButton("Bottom Heater On / Lid Heater Off");
        m_BottomHeaterOnlyButton.setToolTipText(bottomOnly);
        m_BothOnButton = new JRadioButton("Both Heaters On");
        m_BothOnButton.setToolTipText(bothOn);

        m_ButtonGroup.add(m_BothOffButton);
        m_ButtonGroup.add(m_BottomHeaterOnlyButton);
        m_ButtonGroup.add(m_BothOnButton);

        m_BothOffButton.addActionListener(this);
        m_BottomHeaterOnlyButton.addActionListener(this);
        m_BothOnButton.addActionListener(this);

        buttonPanel.add(m_BothOffButton);
        buttonPanel.add(m_BottomHeaterOnlyButton);
        buttonPanel.add(m_BothOnButton);
        this.add(buttonPanel, BorderLayout.CENTER);

        m_IconLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 25));
        // The icon label is always created and updated, but it is added to the layout only when
        // iconLabel is true.
        if (iconLabel)
        {
            this.add(m_IconLabel, BorderLayout.WEST);
        }
    }

    public boolean isPlateHeatingOn()
    {
        // True for state 1 or 2, meaning the bottom heater is on in both cases.
        return (getState() != 0);
    }

    public boolean isLidHeaterOn()
    {
        // Only state 2 has the lid heater on.
        return (getState() == 2);
    }

    public void setLocked(boolean lock)
    {
        // Lock the heating options if plate heating is not licensed.
        if (!ScanManager.getSharedInstance().isPlateHeatingLicensed())
        {
            lock = true;
        }

        // The off button's enabled state depends only on the licence, not on the lock flag. The
        // two heater-on options are disabled whenever the lock is in effect.
        m_BothOffButton.setEnabled(ScanManager.getSharedInstance().isPlateHeatingLicensed());
        m_BottomHeaterOnlyButton.setEnabled(!lock);
        m_BothOnButton.setEnabled(!lock);
    }

    /**
     * Return the state of the selection button: 0 = both heaters off, 1 = bottom heater only, 2 = both heaters on.
     */
    public int getState()
    {
        // Checks run in the order bottom-only, then both-on. Any other case, including no button
        // selected, returns 0.
        if (m_BottomHeaterOnlyButton.isSelected())
        {
            return 1;
        }
        else if (m_BothOnButton.isSelected())
        {
            return 2;
        }
        return 0;
    }

    /**
     * Set the state of the selection button: 0 = both heaters off, 1 = bottom heater only, 2 = both heaters on.
     */
    public void setState(int newState)
    {
        // The flag is cleared for the whole update so actionPerformed fires no property change for
        // a selection made here.
        m_IsListening = false;

        switch (newState)
        {
            case 0:
                m_BothOffButton.setSelected(true);
                break;
            case 1:
                m_BottomHeaterOnlyButton.setSelected(true);
                break;
            case 2:
                m_BothOnButton.setSelected(true);
                break;
            // Any value other than 0, 1 or 2 leaves the selection as it was, but the icon below is
            // still refreshed from it.
            default:
                break;
        }
        m_IconLabel.setIcon((isPlateHeatingOn()) ? m_HeaterOnIcon : m_HeaterOffIcon);

        m_IsListening = true;
    }

    /**
     * User has selected a state, update the icon accordingly...
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (m_IsListening)
        {
            JRadioButton button;

            button = (JRadioButton) e.getSource();
            // Only the button that became selected triggers the event, so firing happens once per
            // user choice.
            if (button.isSelected())
            {
                // The old value -1 never equals a state of 0 to 2, so the event is never skipped
                // as an unchanged value; listeners always receive the new state.
                firePropertyChange(PLATE_HEATER_STATUS_PROP_STR, -1, getState());
            }
        }
        // The icon is updated even when m_IsListening is false, so it always matches the current
        // selection.
        m_IconLabel.setIcon((isPlateHeatingOn()) ? m_HeaterOnIcon : m_HeaterOffIcon);
    }
}
