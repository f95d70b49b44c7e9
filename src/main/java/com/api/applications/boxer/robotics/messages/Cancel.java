package com.api.applications.boxer.robotics.messages;

/*
 * This class represents a cancel message 
 */
public class Cancel extends RoboticsMessage {
	private String m_Reason = "unknown";
	
	
	/**
	 * Constructor
	 */
	public Cancel() {
		// The message is built at once, so a Cancel whose reason was never set still carries the
		// reason unknown.
		_createMessage();
	}
	
	/**
     * Sets the Cancel message
     */
	public void setReason(String reason) {
		m_Reason = reason;
		// Rebuilt on every change so the SOAP text always matches the current reason.
		_createMessage();
	}
	
	public String getReason() {
		return m_Reason;
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_CANCEL);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:Cancel>" +
				"<m:Reason>" +
				_xmlEncode(m_Reason) +
				"</m:Reason>" +
				"</m:Cancel>";
	}
}
