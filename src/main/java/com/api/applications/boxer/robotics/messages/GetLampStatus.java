package com.api.applications.boxer.robotics.messages;

/**
 * This class represents an action to retrieve the lamp status. 
 */
public class GetLampStatus extends RoboticsMessage {
	
	
	/**
	 * Constructor
	 */
	public GetLampStatus() {
		// The request has no parameters, so it is one empty element built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_LAMP_STATUS);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetLampStatus/>";
	}
}
