package com.api.applications.boxer.robotics.messages;

/*
 * Requests Boxer software version numbers.
 */
public class GetVersionNumber extends RoboticsMessage {
	
	
	/**
	 * Constructor
	 */
	public GetVersionNumber() {
		// The request has no parameters, so it is one empty element built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_VERSION_NUMBER);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetVersionNumber/>";
	}
}
