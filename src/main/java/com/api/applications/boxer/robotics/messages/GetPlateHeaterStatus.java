package com.api.applications.boxer.robotics.messages;

/**
 * This class represents an action to retrieve the plate heater status. 
 */
public class GetPlateHeaterStatus extends RoboticsMessage {
	
	
	/**
	 * Constructor
	 */
	public GetPlateHeaterStatus() {
		// The request has no parameters, so the message is one empty element built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_PLATE_HEATER_STATUS);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetPlateHeaterStatus/>";
	}
}
