/*
 * Builds an m:VersionNumber element with fixed m:Id and m:Build children holding "7.0" and
 * "15870". The body is made once in the constructor, and no input or other state affects it.
 */
package com.api.applications.boxer.robotics.messages;

public class VersionNumber extends RoboticsMessage
{
    public VersionNumber()
    {
        _createMessage();
    }

    
    public String toString()
    {
        return getMessageNameFromTag( SOAP_MESSAGE_TAG_VERSION_NUMBER );
    }
    
    private void _createMessage()
    {
        m_SoapMessage = _createVersionNumberMessage();
    }        
    
    private String _createVersionNumberMessage()
    {
        String strRaw  = "";
        
        strRaw += "<" + SOAP_MESSAGE_TAG_VERSION_NUMBER + ">";
        strRaw += "<" + SOAP_MESSAGE_TAG_VERSION_ID + ">" + "7.0" + "</" + SOAP_MESSAGE_TAG_VERSION_ID + ">";
        strRaw += "<" + SOAP_MESSAGE_TAG_BUILD_NUMBER + ">" + "15870" + "</" + SOAP_MESSAGE_TAG_BUILD_NUMBER + ">";
        strRaw += "</" + SOAP_MESSAGE_TAG_VERSION_NUMBER + ">";
        
        return strRaw;
    }

}
