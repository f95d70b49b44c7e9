package com.api.applications.boxer.robotics.messages;

/*
 * Requests the current state with respect to the 
 * plate.
 */
public class GetPlateStatus extends RoboticsMessage {
	
	
	/**
	 * Constructor
	 */
	public GetPlateStatus() {
		// The request has no parameters, so it is one empty element built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_PLATE_STATUS);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetPlateStatus/>";
	}
}
