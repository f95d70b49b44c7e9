package com.api.tools;

import javax.swing.JComponent;

public class CrosshairTool extends JComponent
{

    /**
     * The crosshair enabled/disabled property name. The old value will be: true or false. The new value will be: true or
     * false.
     */
    public static final String ENABLED_PROPERTY = "CrosshairTool.enabled";
    private boolean m_IsEnabled = false;

    @Override
    public void setEnabled(boolean state)
    {
        if (state != m_IsEnabled)
        {
            m_IsEnabled = state;
            // The old value is recomputed as the negation of the new one, valid because this only
            // runs when the state actually changed.
            firePropertyChange(ENABLED_PROPERTY, !m_IsEnabled, m_IsEnabled);
        }
    }

    @Override
    public boolean isEnabled()
    {
        return m_IsEnabled;
    }
}
