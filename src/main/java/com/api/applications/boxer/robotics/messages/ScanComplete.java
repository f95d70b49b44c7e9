/*
 * Sets the body to the empty m:ScanComplete element at construction. The element carries no data
 * and never changes afterward.
 */
package com.api.applications.boxer.robotics.messages;

public class ScanComplete extends RoboticsMessage
{
    public ScanComplete()
    {
        _createMessage();
    }
    
    public String toString()
    {
        return getMessageNameFromTag( SOAP_MESSAGE_TAG_SCAN_COMPLETE );
    }
    
    private void _createMessage()
    {
        m_SoapMessage = "<" + SOAP_MESSAGE_TAG_SCAN_COMPLETE + "/>";
        return;
    }        
}
