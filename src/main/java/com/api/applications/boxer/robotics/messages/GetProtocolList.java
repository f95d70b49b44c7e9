package com.api.applications.boxer.robotics.messages;

/*
 * Requests the protocol list.
 */
public class GetProtocolList extends RoboticsMessage {
	
	/**
	 * Constructor
	 */
	public GetProtocolList() {
		_createMessage();
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag("m:GetProtocolList");
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetProtocolList/>";
	}
}
