/*
 * Event that carries an integer id, a command string and message text from a source object. A
 * static table maps the four id constants to their command names.
 */
package com.api.framework.events;

import java.util.EventObject;

public class MessageEvent extends EventObject
{   
    private static final long serialVersionUID = -7480427094145779928L;
    public static final int WARNING_MESSAGE_ID  = 0;
    public static final int INFO_MESSAGE_ID     = 1;
    public static final int DOWNLOAD_MESSAGE_ID = 2;
    public static final int JOB_MESSAGE_ID      = 3;
    
    public static final String WARNING_MESSAGE_STRING = "WarningMessage";
    public static final String INFO_MESSAGE_STRING = "InfoMessage";
    public static final String DOWNLAOD_MESSAGE_STRING = "DownloadMessage";
    public static final String JOB_MESSAGE_STRING = "JobMessage";

    private int m_ID;
    private String m_Cmd;
    private String m_Message;

    /**
     * The order must follow the ID constants, because getCmdFromId indexes this array by id; for
     * example, id 2 gives "DownloadMessage".
     */
    private final static String[] CMD_STRINGS = {
    	WARNING_MESSAGE_STRING, 
    	INFO_MESSAGE_STRING, 
    	DOWNLAOD_MESSAGE_STRING,
    	JOB_MESSAGE_STRING
    };

    public MessageEvent(Object source, int id, String cmd, String message)
    {
        super(source);
        m_ID = id;
        // The command is stored as given and is not derived from the id, so the two can disagree.
        m_Cmd = cmd;
        m_Message = message;
    }

    public int getID()
    {
        return(m_ID);
    }
    
    public String getCmd()
    {
        return(m_Cmd);
    }

    public String getMessage()
    {
        return(m_Message);
    }
    
    public static String getCmdFromId(int id)
    {
    	// An id outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    	return(CMD_STRINGS[id]); 
    }
}
