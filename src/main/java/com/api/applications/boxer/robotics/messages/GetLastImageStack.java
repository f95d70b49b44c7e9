package com.api.applications.boxer.robotics.messages;

/*
 * This class represents an action that returns the last image stack 
 * loaded by the Imager application.
 */
public class GetLastImageStack extends RoboticsMessage {
	
	/**
	 * Constructor
	 */
	public GetLastImageStack() {
		// The request takes no parameters and asks only for the most recently loaded stack. It is
		// built once.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_LAST_IMAGE_STACK);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetLastImageStack/>";
	}
}
