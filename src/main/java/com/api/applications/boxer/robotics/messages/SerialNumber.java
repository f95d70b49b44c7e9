/*
 * Builds an m:SerialNumber element whose text is the instrument serial number, taken from the scan
 * manager of the shared application window. The number is read only once, in the constructor, so a
 * later change shows up only in a newly created object.
 */
package com.api.applications.boxer.robotics.messages;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

public class SerialNumber extends RoboticsMessage
{
    public SerialNumber()
    {
        _createMessage();
    }
  
    
    /**
     * Reads the serial number afresh on every call, unlike the body, which keeps the value read at
     * construction.
     */
    public String getSerialNumber()
    {
        String serialNumber = "";
        
        serialNumber = BoxerAppWindow.getSharedInstance().getScanManager().getInstSerialNum();
        return serialNumber;
    }
    
    public String toString()
    {
        return getMessageNameFromTag( SOAP_MESSAGE_TAG_SERIAL_NUMBER );
    }
    
    private void _createMessage()
    {
        m_SoapMessage = _createSerialNumberMessage();
    } 
    
    private String _createSerialNumberMessage()
    {
        String serialNumber        = getSerialNumber();
        String strRaw = "";
        
        strRaw += "<" + SOAP_MESSAGE_TAG_SERIAL_NUMBER + ">";
        strRaw += serialNumber;
        strRaw += "</" + SOAP_MESSAGE_TAG_SERIAL_NUMBER + ">";
        
        return strRaw;
    }
}
