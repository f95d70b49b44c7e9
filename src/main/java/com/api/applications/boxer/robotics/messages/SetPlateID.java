/*
 * Builds an m:SetPlateID element around an XML-escaped plate ID. It starts as an empty element
 * pair and is rebuilt on each setPlateID call, so the body always matches the last ID set.
 */
package com.api.applications.boxer.robotics.messages;

public class SetPlateID extends RoboticsMessage
{
    private String  m_PlateID         = "";
    
    public SetPlateID()
    {
        _createMessage();
    }
    
    
    public void setPlateID(String id)
    {
        // The field must be assigned before the rebuild, because _createMessage reads it. For
        // example, "A&B" becomes "<m:SetPlateID>A&amp;B</m:SetPlateID>".
        m_PlateID = id;
        _createMessage();
        return;
    }
    
    /**
     * Returns the raw ID as set, not the escaped form that is placed in the body.
     */
    public String  getClientMessage()
    {
        return m_PlateID;
    }
    
    public String toString()
    {
        return getMessageNameFromTag( SOAP_MESSAGE_TAG_SET_PLATE_ID );
    }
    
    private void _createMessage()
    {
        m_SoapMessage = "<" + SOAP_MESSAGE_TAG_SET_PLATE_ID + ">" +
                         _xmlEncode(m_PlateID) +
                        "</" + SOAP_MESSAGE_TAG_SET_PLATE_ID + ">";
        return;
    }        
}
