/*
 * Wraps one free-text imager status string in an ImagerMessage SOAP element and rebuilds the
 * cached XML whenever the text is set. The public constants are fixed texts for protocol loading,
 * image stack assignment and scan progress or failure, which can be passed to setImagerMessage.
 */
package com.api.applications.boxer.robotics.messages;

/*
 * This class represents a set of imager message 
 */
public class ImagerMessage extends RoboticsMessage {
	
	public static final String IMAGER_MESSAGE_PROTOCOL_NOT_LOADED = "Protocol has not been loaded";
	public static final String IMAGER_MESSAGE_FAILED_TO_LOAD_PROTOCOL = "Failed to load Protocol";
	
	public static final String IMAGER_MESSAGE_IMAGE_STACK_NOT_ASSIGNED = "Image stack has not been assigned";

	public static final String IMAGER_MESSAGE_SCAN_CANCELLED = "Scan cancelled";
	public static final String IMAGER_MESSAGE_SCAN_START = "Scan start";
	public static final String IMAGER_MESSAGE_START_TO_SCAN_NEW_WELL = "Start to scan new well";
	public static final String IMAGER_MESSAGE_NETWORK_DRIVE_NOT_AVAILABLE = "Remote network drive is not availabe on network";
	public static final String IMAGER_MESSAGE_SCAN_FAILED = "Scan failed";
	public static final String IMAGER_MESSAGE_SCAN_FAILED_LASER_AUTOFOCUS_FAILED = "Scan failed : laser autofocus failed";
	public static final String IMAGER_MESSAGE_SCAN_FAILED_NO_SCAN_AREA_DEFINED = "Scan failed : no scan area is defined";
	public static final String IMAGER_MESSAGE_SCAN_FAILED_SOCKET_CONNECTION_LOST = "Scan failed : socket connection between imager and ics lost";
	public static final String IMAGER_MESSAGE_SCAN_FAILED_UNKNOWN_RESPONSE = "Scan failed : unknown response is received from ics";
	public static final String IMAGER_MESSAGE_SCAN_SCANNER_IO_EXCEPTION = "Scan failed : socket connection IO error";

	
	/**
	 * This starts as "unknown", so a message built before any setter call still has content.
	 */
	private String m_ImagerMessage = "unknown";
		
	
	/**
	 * Constructor
	 */
	public ImagerMessage() {
		_createMessage();
	}
	
	/**
     * Sets the ImagerMessage 
     */
	public void setImagerMessage(String imagerMessage) {
		// Rebuilding right after the assignment keeps m_SoapMessage in step with the text. The
		// text is XML-encoded, so characters such as < or & in a caller's string do not break the
		// element.
		m_ImagerMessage = imagerMessage;
		_createMessage();
	}
		
	/**
     * Gets imager message
     */
	public String getImagerMessage() {
		return m_ImagerMessage;
	}
	
	/**
     * Gets the object description
     */
	public String toString() {
		// Unlike the tag-only descriptions of the other shown messages, this one appends the text,
		// for example the tag name followed by " : Scan start".
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_IMAGER_MESSAGE) + " : " + m_ImagerMessage;
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:ImagerMessage>" +
				"<m:Message>" +
				_xmlEncode(m_ImagerMessage) +
				"</m:Message>" +
				"</m:ImagerMessage>";
	}
}
