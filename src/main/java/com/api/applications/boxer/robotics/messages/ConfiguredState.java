package com.api.applications.boxer.robotics.messages;

import com.api.applications.boxer.config.BoxerConfigEngine;

/*
 * Confirms that the client Configure message has been 
 * acted on and how it was acted on.
 */
public class ConfiguredState extends Configure {
	private boolean m_SuppressUnsolicited = false;
	
	
	/**
	 * Constructor
	 */
	public ConfiguredState() {
		// super() already runs the override below while this field still holds its default false.
		super();
		m_SuppressUnsolicited = BoxerConfigEngine.getSharedInstance().
				getBoxerApplicationConfigInfo().
				getSuppressUnsolicited();
		// Rebuilds the message with the configured value. It also stores the value as text, so
		// getSuppressUnsolicitied returns it.
		setSuppressUnsolicited(Boolean.toString(m_SuppressUnsolicited));
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_CONFIGURED_STATE);
	}
	
	/*
	 * Creates the SOAP message
	 */
	protected void _createMessage() {
		
		m_SoapMessage = "<m:ConfiguredState>" +
				"<m:SuppressUnsolicited>" +
				_xmlEncode(Boolean.toString(m_SuppressUnsolicited)) +
				"</m:SuppressUnsolicited>" +
				"</m:ConfiguredState>";
	}
}
