package com.api.applications.boxer.robotics.messages;

/*
 * Message to let the client pick formatting of status messages.
 * In the case of Boxer that is just whether or not to send
 * unsolicited status messages.
 */
public class Configure extends RoboticsMessage {
	/**
	 * Sent as the SuppressUnsolicited element text. It stays empty until the setter is called.
	 */
	private String m_SuppressUnsolicited = "";
	
	
	/**
	 * Constructor
	 */
	public Configure() {
		// In a ConfiguredState, this call runs the subclass version of _createMessage.
		_createMessage();
	}
	
	/**
     * Sets the Configure message
     */
	public void setSuppressUnsolicited(String supressUnsolicitedMessages) {
		m_SuppressUnsolicited = supressUnsolicitedMessages;
		_createMessage();
	}
	
	public String getSuppressUnsolicitied()  {
		return m_SuppressUnsolicited;
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_CONFIGURE);
	}

	/*
	 * Creates the SOAP message
	 */
	protected void _createMessage() {
		
		// Protected so ConfiguredState can replace this with its own element. The constructor
		// dispatches to that override.
		m_SoapMessage = "<m:Configure>" +
				"<m:SuppressUnsolicited>" +
				_xmlEncode(m_SuppressUnsolicited) +
				"</m:SuppressUnsolicited>" +
				"</m:Configure>";
	}
}
