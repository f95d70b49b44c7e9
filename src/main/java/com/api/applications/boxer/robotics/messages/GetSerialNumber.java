package com.api.applications.boxer.robotics.messages;

/*
 * Request the instrument serial number from Boxer.
 */
public class GetSerialNumber extends RoboticsMessage {
	
	
	/**
	 * Constructor
	 */
	public GetSerialNumber() {
		// The request has no parameters, so it is one empty element built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_SERIAL_NUMBER);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetSerialNumber/>";
	}
}
