package com.api.applications.boxer.robotics;

import com.api.iwl.util.CommonUtil;

/**
 * An object representing a table row in the robotics messages log.
 *
 */
public class MessageTableRowItem
{
    /**
     * The date pattern.
     */
    public static final String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss.SSS";
    /**
     * The message type.
     */
    private String m_MessageType = null;

    /**
     * The date (String).
     */
    private String m_DateString = null;

    /**
     * The message text.
     */
    private String m_Message = null;

    /**
     * The constructor.
     * @param MessageType The message type.
     * @param Message The message text.
     */
    public MessageTableRowItem(String MessageType, String Message)
    {
        // The timestamp is taken once, when the row is created. setMessage replaces only the text
        // and never changes the date.
        m_MessageType = MessageType;
        m_Message = Message;
        m_DateString = CommonUtil.getCurrentDateString(DATE_PATTERN);
    } // end constructor


    /**
     * Return the message type. In order to know what kind of message it is.
     * @return message type (String)
     */
    public String getMessageType()
    {
        return m_MessageType;
    } // end getMessageType


    /**
     * Set the message.
     * @param Message The message.
     */
    public void setMessage(String Message)
    {
        m_Message = Message;
    } // end setMessage


    /**
     * Return the date and message in an object array.
     * @return Object[3], containing the date, message type and message text.
     */
    public Object[] getObjectList()
    {
        // Fixed index order: 0 is the date string, 1 is the message type and 2 is the message
        // text.
        Object[] array = new Object[3];
        array[0] = m_DateString;
        array[1] = m_MessageType;
        array[2] = m_Message;
        return array;
    } // end getObjectList

} // end MessageTableRowItem
