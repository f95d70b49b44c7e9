package com.api.ui.dialogs;

import com.api.framework.preferences.PreferencePanel;

/**
 * Class that defines node info for this application's preferences.  Each preference node must have its own 
 * name and PreferencePanel associated with it for displaying.
 * 
 * @see PreferencePanel
 */
class PreferenceNodeInfo
{
    /**
     * The name is fixed at construction, while the panel can be replaced through setPanel.
     */
    private final String         m_Name;
    private PreferencePanel      m_Panel;
    
    
    
    public PreferenceNodeInfo( String name,
    						   PreferencePanel preferencesPanel )
    {
        m_Name = name;
        m_Panel = preferencesPanel;
    }


    public String getName()
    {
        return( m_Name );
    }


    /**
     * Set the preference panel for this node.
     */
    public void setPanel( PreferencePanel panel )
    {
        m_Panel = panel;
    }
    
    
    /**
     * Get the preference panel for this node.
     */
    public PreferencePanel getPanel()
    {
        return( m_Panel );
    }


    /**
     * Returns the node name, so the node shows its name wherever it is displayed as text.
     */
    public String toString()
    {
        return( m_Name );
    }
}
