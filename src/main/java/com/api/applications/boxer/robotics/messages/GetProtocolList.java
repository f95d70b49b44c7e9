package com.api.applications.boxer.robotics.messages;

/*
 * Requests the protocol list.
 */
public class GetProtocolList extends RoboticsMessage {
	
	/**
	 * Constructor
	 */
	public GetProtocolList() {
		// The request has no parameters, so it is one empty element.
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_PROTOCOL_LIST);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetProtocolList/>";
	}
}
