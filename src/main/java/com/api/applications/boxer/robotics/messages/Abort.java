package com.api.applications.boxer.robotics.messages;

/*
 * This class represents an abort message 
 */
public class Abort extends RoboticsMessage {
	private String m_Reason = "unknown";
	
	
	/**
	 * Constructor
	 */
	public Abort() {
		// The message is built at once, so an Abort whose reason was never set still carries the
		// reason unknown.
		_createMessage();
	}
	
	/**
     * Sets the Abort message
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
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_ABORT);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:Abort>" +
				"<m:Reason>" +
				_xmlEncode(m_Reason) +
				"</m:Reason>" +
				"</m:Abort>";
	}
}
