package com.api.applications.boxer.robotics.messages;

/*
 * Requests the current imager state
 */
public class GetImagerState extends RoboticsMessage {
	
	
	/**
	 * Constructor
	 */
	public GetImagerState() {
		// The request has no parameters, so it is one empty element built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_IMAGER_STATE);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetImagerState/>";
	}

}
