package com.api.applications.boxer.robotics.messages;

/*
 * Requests the current application name.
 */
public class GetAppName extends RoboticsMessage {
	/**
	 * This has no default, so the constructor builds the first message from a null name.
	 */
	private String m_AppName;
	
	
	/**
	 * Constructor
	 */
	public GetAppName() {
		_createMessage();
	}
	
	/**
     * Sets the application name
     */
	public void setAppName(String appName)  {
		m_AppName = appName;
		// Rebuilt so the name becomes the element's text directly, with no child element.
		_createMessage();
	}
	
	public String getAppName() {
		return m_AppName;
	}

	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_APPNAME);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		m_SoapMessage = "<m:GetAppName>" +
				_xmlEncode(m_AppName) +
				"</m:GetAppName>";
	}
}
