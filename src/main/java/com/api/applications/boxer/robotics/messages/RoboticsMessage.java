/*
 * Holds the tag-name constants, imager state codes and status strings used by the Boxer robotics
 * messages, plus the body fragment that each subclass builds. A subclass writes one element into
 * m_SoapMessage, usually from its constructor. getSoapMessage then wraps that element in a fixed
 * XML declaration, SOAP envelope and body. getMessageNameFromTag strips the two-character prefix
 * from a tag to give a display name, and _xmlEncode escapes text values before a subclass places
 * them between tags.
 */
package com.api.applications.boxer.robotics.messages;

import org.apache.commons.lang3.StringEscapeUtils;

public class RoboticsMessage
{
    // Constants
    // parse pattern
    public static final String SOAP_MESSAGE_STARTING_PATTERN   = "<?xml";
    public static final String SOAP_MESSAGE_ENDING_PATTERN     = "</soap:Envelope>";

    // Envelop and body     
    public static final String SOAP_MESSAGE_TAG_ENVELOP_BODY                    = "soap:Body";

    // Elements      
    public static final String SOAP_MESSAGE_TAG_CONFIGURE                    = "m:Configure";
    public static final String SOAP_MESSAGE_TAG_CONFIGURED_STATE             = "m:ConfiguredState";
    
    public static final String SOAP_MESSAGE_TAG_SUPPRESS_UNSOLICITED         = "m:SuppressUnsolicited";
    public static final String SOAP_MESSAGE_TAG_USE_MSG_ID                   = "m:UseMessageID";
    public static final String SOAP_MESSAGE_TAG_MESSAGE_ID                   = "m:MessageID";
    public static final String SOAP_MESSAGE_TAG_SCAN_CANCELLED               = "m:ScanCancelled";
    public static final String SOAP_MESSAGE_TAG_STATUS                       = "m:Status";
    public static final String SOAP_MESSAGE_TAG_IMAGER_STATE                 = "m:ImagerState";
    public static final String SOAP_MESSAGE_TAG_IMAGER_STATUS                = "m:ImagerStatus";
    public static final String SOAP_MESSAGE_TAG_TARGET_TEMPERATURE           = "m:TargetTemperature";
    public static final String SOAP_MESSAGE_TAG_CURRENT_TEMPERATURE          = "m:CurrentTemperature";
    public static final String SOAP_MESSAGE_TAG_LAMP_SECONDS_UNTIL_READY     = "m:SecondsUntilReady";
    public static final String SOAP_MESSAGE_TAG_PROTOCOL_LIST                = "m:ProtocolList";
    public static final String SOAP_MESSAGE_TAG_LAMP                         = "m:Lamp";          // Element of ImagerStatus message
    public static final String SOAP_MESSAGE_TAG_PLATE                        = "m:Plate";         // Element of ImagerStatus message
    public static final String SOAP_MESSAGE_TAG_PLATE_HEATER                 = "m:PlateHeater";   // Element of ImagerStatus message
    public static final String SOAP_MESSAGE_TAG_LAST_IMAGE_STACK             = "m:LastImageStack";
    public static final String SOAP_MESSAGE_TAG_SERIAL_NUMBER                = "m:SerialNumber";
    public static final String SOAP_MESSAGE_TAG_VERSION_NUMBER               = "m:VersionNumber";
    /**
     * Child elements nested inside m:VersionNumber, as VersionNumber builds them.
     */
    public static final String SOAP_MESSAGE_TAG_VERSION_ID                   = "m:Id";
    public static final String SOAP_MESSAGE_TAG_BUILD_NUMBER                 = "m:Build";
    public static final String SOAP_MESSAGE_TAG_GET_READY                    = "m:Ready";
    public static final String SOAP_MESSAGE_TAG_LOADED                       = "m:Loaded";
    public static final String SOAP_MESSAGE_TAG_SCAN_COMPLETE                = "m:ScanComplete";
    public static final String SOAP_MESSAGE_TAG_IMAGER_MESSAGE               = "m:ImagerMessage";
    public static final String SOAP_MESSAGE_TAG_ABORT                        = "m:Abort";
    public static final String SOAP_MESSAGE_TAG_CANCEL                       = "m:Cancel";
    public static final String SOAP_MESSAGE_TAG_REASON                       = "m:Reason";         
    public static final String SOAP_MESSAGE_TAG_PROTOCOL                     = "m:Protocol";
    public static final String SOAP_MESSAGE_TAG_XDCE                         = "m:XDCE";           
    public static final String SOAP_MESSAGE_TAG_XAQP                         = "m:XAQP";           
    public static final String SOAP_MESSAGE_TAG_PASSWORD                     = "m:Password";
    public static final String SOAP_MESSAGE_TAG_IMAGE_STACK                  = "m:ImageStack";
    public static final String SOAP_MESSAGE_TAG_BASE_FOLDER                  = "m:BaseFolder";
    public static final String SOAP_MESSAGE_TAG_REVIEWSCAN_FOLDER            = "m:ReviewScanFolder";
    public static final String SOAP_MESSAGE_TAG_FOLDER_NAMING                = "m:FolderNaming";
    public static final String SOAP_MESSAGE_TAG_ANNOTATION                   = "m:Annotation";
    public static final String SOAP_MESSAGE_TAG_PREPEND_ANNOTATION           = "m:PrependAnnotation";
    public static final String SOAP_MESSAGE_TAG_CLIENT_MESSAGE               = "m:ClientMessage";
    public static final String SOAP_MESSAGE_TAG_MESSAGE                      = "m:Message";
    public static final String SOAP_MESSAGE_TAG_START_SCAN                   = "m:StartScan";
    public static final String SOAP_MESSAGE_TAG_GET_PROTOCOL_LIST            = "m:GetProtocolList";
    public static final String SOAP_MESSAGE_TAG_NUMBER                       = "m:Number";
    public static final String SOAP_MESSAGE_TAG_PLATE_INSERTED               = "m:PlateInserted";
    public static final String SOAP_MESSAGE_TAG_GET_STATUS                   = "m:GetStatus";
    public static final String SOAP_MESSAGE_TAG_GET_IMAGER_STATE             = "m:GetImagerState";
    public static final String SOAP_MESSAGE_TAG_GET_LAST_IMAGE_STACK         = "m:GetLastImageStack";
    public static final String SOAP_MESSAGE_TAG_GET_PLATE_HEATER_STATUS      = "m:GetPlateHeaterStatus";
    public static final String SOAP_MESSAGE_TAG_GET_LAMP_STATUS              = "m:GetLampStatus";
    public static final String SOAP_MESSAGE_TAG_GET_PLATE_STATUS             = "m:GetPlateStatus";
    public static final String SOAP_MESSAGE_TAG_GET_VERSION_NUMBER           = "m:GetVersionNumber";
    public static final String SOAP_MESSAGE_TAG_GET_SERIAL_NUMBER            = "m:GetSerialNumber";
    public static final String SOAP_MESSAGE_TAG_GET_APPNAME                  = "m:GetAppName";
    public static final String SOAP_MESSAGE_TAG_SET_PLATE_ID                 = "m:SetPlateID";
    
    // Imager state ID
    public static final int     IMAGER_STATE_IDLE                     = 0;
    public static final int     IMAGER_STATE_WAITING_FOR_NEXT_PLATE   = 1;
    public static final int     IMAGER_STATE_LOAD_DELAY               = 2;
    public static final int     IMAGER_STATE_WAITING_FOR_START_SCAN   = 3;
    public static final int     IMAGER_STATE_LAMP_WARM_UP             = 4;
    public static final int     IMAGER_STATE_SCANNING                 = 5;
    
    //Imager state message
    public static final String  IMAGER_STATE_DESCRIPTION_IDLE                     = "Idle, remote control disabled (0)";
    public static final String  IMAGER_STATE_DESCRIPTION_WAITING_FOR_NEXT_PLATE   = "Waiting for next plate to be loaded (1)...";
    public static final String  IMAGER_STATE_DESCRIPTION_LOAD_DELAY               = "Waiting for load delay (2)...";
    public static final String  IMAGER_STATE_DESCRIPTION_WAITING_FOR_START_SCAN   = "Waiting for \"StartScan\" signal from remote (3)...";
    public static final String  IMAGER_STATE_DESCRIPTION_LAMP_WARM_UP             = "Lamp warming up (4)...";
    public static final String  IMAGER_STATE_DESCRIPTION_SCANNING                 = "Scanning (5)...";
 
    // Soap folder naming tag
    public static final String  IMAGE_STACK_FOLDER_NAMING_DATETIME         = "DATETIME";
    public static final String  IMAGE_STACK_FOLDER_NAMING_UNIQUE           = "UNIQUE";
    public static final String  IMAGE_STACK_FOLDER_NAMING_SCRATCH          = "SCRATCH";
    
    
    // Status strings
    public static final String  PLATE_STATUS_LOADED             = "LOADED";
    public static final String  PLATE_STATUS_UNLOADED           = "UNLOADED";
    public static final String  PLATE_STATUS_UNKNOWN            = "UNKNOWN";
    
    public static final String  LAMP_STATUS_WARMING             = "WARMING";
    public static final String  LAMP_STATUS_READY               = "READY";
    public static final String  LAMP_STATUS_OFF                 = "OFF";
    public static final String  LAMP_STATUS_UNKNOWN             = "UNKNOWN";

    public static final String  PLATE_HEATER_STATUS_ON          = "ON";
    public static final String  PLATE_HEATER_STATUS_OFF         = "OFF";

   
    
    // Members
    //
    protected String    m_SoapMessage   = "";
    
   
    //Methods
    
    /**
     * Creates and returns the soap message (xml formatted as soap message)
     * 
     * @return String message that can be sent to the Boxer
     */
    public String getSoapMessage()
    {
        // This starting value is always replaced below, so the method never returns an empty
        // string.
        String soapMessage = "";
       
        // The subclass fragment goes in unchanged, indented by eight spaces, with no escaping at
        // this point, so text values must already be escaped by the subclass. For ScanComplete the
        // body line reads "        <m:ScanComplete/>". An empty m_SoapMessage leaves a body that
        // holds only whitespace.
        soapMessage = "<?xml version=\"1.0\"?>\n" +
                       "<soap:Envelope \n" +
                       "xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" \n" +
                       "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\"> \n" +
                       "    <soap:Body> \n" +
                       "        " + m_SoapMessage + "\n" +
                       "    </soap:Body> \n" +
                       "</soap:Envelope>";
        
        return soapMessage;
    }
    
    
 
    /**
     * Uses the tag name to determine the name of the class
     * 
     * @param tagName tag name with its "m:" prefix
     * 
     * @return the name of the class
     */
    protected String getMessageNameFromTag(String tagName)
    {
        // Drops the first two characters, so "m:ScanComplete" gives "ScanComplete"; any two
        // leading characters are removed the same way. A tag shorter than two characters throws
        // StringIndexOutOfBoundsException, and a null tag throws NullPointerException.
        return tagName.substring(2, tagName.length());
    }
         
    
    /**
     * Creates an xml encoded string
     * 
     * @param strToEncode String want to xml encode
     * 
     * @return The encoded string
     */
    protected String _xmlEncode( String strToEncode )
    {
        String xmlEncodedStr = strToEncode;

        // A null input is returned as null, and an empty string is returned as empty, in both
        // cases without calling the escaper.
        if(xmlEncodedStr != null)
        {
            if( xmlEncodedStr.length() != 0 )
            {
                // Escapes the XML special characters, for example "a<b" becomes "a&lt;b".
                xmlEncodedStr = StringEscapeUtils.escapeXml(xmlEncodedStr);
            }
        }
        
        return xmlEncodedStr;
    }
    
}
