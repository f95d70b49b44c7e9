/*
 * Sets the body to the empty m:StartScan element at construction. It carries no data, and toString
 * gives "StartScan".
 */
package com.api.applications.boxer.robotics.messages;

public class StartScan extends RoboticsMessage
{
    public StartScan()
    {
        _createMessage();
    }
    
    
    public String toString()
    {
        return getMessageNameFromTag( SOAP_MESSAGE_TAG_START_SCAN );
    }
    
    private void _createMessage()
    {
        m_SoapMessage = "<" + SOAP_MESSAGE_TAG_START_SCAN + "/>";
        return;
    }        
}
