/*
 * Carries one action reported by an ILocationHandler: a numeric action id, a source object and a
 * destination object, and an optional error message. Each value is set in a constructor and only
 * read back through getters.
 */
package com.api.ui.panels;

import com.api.framework.location.ILocationHandler;

public class FileLocationActionEvent
{
    private int m_ActionId;
    private ILocationHandler m_Handler;
    private Object m_SrcObject;
    private Object m_DestObject;
    private String m_Error;


    /**
     * With this constructor, getError returns null.
     */
    public FileLocationActionEvent(ILocationHandler source, int id, Object src, Object dest)
    {
        m_Handler = source;
        m_ActionId = id;
        m_SrcObject = src;
        m_DestObject = dest;
    }

    public FileLocationActionEvent(ILocationHandler source, int id, Object src, Object dest, String error)
    {
        m_Handler = source;
        m_ActionId = id;
        m_SrcObject = src;
        m_DestObject = dest;
        m_Error = error;
    }

    public int getActionId()
    {
        return m_ActionId;
    }

    public ILocationHandler getSource()
    {
        return m_Handler;
    }

    public Object getSourceObject()
    {
        return m_SrcObject;
    }

    public Object getDestinationObject()
    {
        return m_DestObject;
    }

    public String getError()
    {
        return m_Error;
    }

}
