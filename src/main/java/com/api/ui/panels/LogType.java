/*
 * Immutable record describing one log in the viewer: an int type code, the tab label, and a
 * reference typed as Object whose class depends on the code.
 */
package com.api.ui.panels;

class LogType
{
    public static final int LOG_TYPE_FILE = 0;
    public static final int LOG_TYPE_VECTOR = 1;
    
    private final int m_Type;
    private final String m_Label;
    /**
     * LogViewerPanel stores a path String here for LOG_TYPE_FILE and a SortableVector for
     * LOG_TYPE_VECTOR, and casts it back after checking getType().
     */
    private final Object m_LogReference;
    
    //--------------------------------------------------------------------------
    public LogType(final int type, final String label, final Object logReference)
    {
        m_Type = type;
        m_Label = label;
        m_LogReference = logReference;
    }
    
    //--------------------------------------------------------------------------
    public int getType()
    {
        return m_Type;
    }
    
    //--------------------------------------------------------------------------
    public String getLabel()
    {
        return m_Label;
    }
    
    //--------------------------------------------------------------------------
    public Object getReference()
    {
        return m_LogReference;
    }
}
