package com.api.applications.boxer.robotics.messages;

/**
 * This class represents a request for status from Boxer 
 */
public class GetStatus extends RoboticsMessage {
	
	
	/**
	 * Constructor
	 */
	public GetStatus() {
		// The request has no parameters, so it is one empty element built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_STATUS);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetStatus/>";
	}
}
