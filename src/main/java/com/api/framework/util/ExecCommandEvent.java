/*
 * Immutable event carrying one line of a child process's output, the object that raised it, an ID
 * telling stdout from stderr, and a description; ExecCommand builds these in _notifyEvent and
 * passes each one to its listeners.
 */
package com.api.framework.util;

/**
 * This defines events associated with ExecCommand operations.

 */
public class ExecCommandEvent
{
    public static final int EID_EXEC_COMMAND_STDOUT_LINE_READ = 0;
    public static final int EID_EXEC_COMMAND_STDERR_LINE_READ = 1;
    /**
     * Indexed by the IDs above, so ID 1 gives StderrLineRead; a new ID needs its own entry here.
     */
    public static final String[] CMD_STRINGS = { "StdoutLineRead", "StderrLineRead" };

    private final Object m_Object;
    private final int m_EventID;
    private final String m_Description;
    private final String m_Content;


    public ExecCommandEvent(Object object, int id, String description, String content)
    {
        m_Object = object;
        m_EventID = id;
        m_Description = description;
        m_Content = content;
    }


    public Object getSource()
    {
        return m_Object;
    }


    public int getID()
    {
        return m_EventID;
    }


    public String getDescription()
    {
        return m_Description;
    }


    public String getContent()
    {
        return m_Content;
    }
}
