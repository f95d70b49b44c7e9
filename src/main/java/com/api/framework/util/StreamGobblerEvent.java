/*
 * Holds one StreamGobbler notification: the source gobbler, an event id and name, and the content.
 * For LineRead, the content is the line just read, without its line terminator.
 */
package com.api.framework.util;

/////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// StreamGobblerEvent
//

public class StreamGobblerEvent {

    /**
     * Paired with ENAME_GOBBLER_LINE_READ; StreamGobbler sends both together.
     */
    public static final int EID_GOBBLER_LINE_READ = 0;

    public static final String ENAME_GOBBLER_LINE_READ = "LineRead";

    //
    // Constructors
    //
    
    public StreamGobblerEvent(Object obj, int id, String description, String content) {
        m_Object = obj;
        m_EventID = id;
        m_Description = description;
        m_Content = content;
    }
    
    //
    // Interface
    //

    public Object getSource() {
        return( m_Object );
    }

    public int getID() {
        return( m_EventID );
    }

    public String getDescription() {
        return( m_Description );
    }

    public String getContent() {
        return( m_Content );
    }

    //
    // Attributes
    //

    private Object m_Object;
    private int m_EventID;
    private String m_Description;
    private String m_Content;
}
