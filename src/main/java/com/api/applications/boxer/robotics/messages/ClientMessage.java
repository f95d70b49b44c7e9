package com.api.applications.boxer.robotics.messages;

/*
 * This class represents a client message 
 */
public class ClientMessage extends RoboticsMessage {
	private String m_ClientMessage = "unknown";
	
	
	/**
	 * Constructor
	 */
	public ClientMessage() {
		// The message is built at once, so an unset ClientMessage still sends the text unknown.
		_createMessage();
	}
	
	/**
     * Sets the ClientMessage message
     */
	public void setClientMessage(String clientMessage) {
		m_ClientMessage = clientMessage;
		// Rebuilt on every change so the SOAP text always matches the client message held here.
		_createMessage();
	}
	
	public String getClientMessage() {
		return m_ClientMessage;
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_CLIENT_MESSAGE);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:ClientMessage>" +
				"<m:Message>" +
				_xmlEncode(m_ClientMessage) +
				"</m:Message>" +
				"</m:ClientMessage>";
	}
}
