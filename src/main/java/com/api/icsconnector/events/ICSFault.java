/*
 * Wraps an error reply to a scanner command, keeping the command and the raw message. For messages
 * beginning with "!!", it extracts a numeric status code, a severity and an optional reason from
 * the message tokens. Those parsed fields are derived only in the constructor, so clone rebuilds
 * the object from the command and message and gets the same derived values.
 */
package com.api.icsconnector.events;

import com.api.iwl.util.CommonUtil;

public class ICSFault {
	
	public final static int SEVERITY_LEVEL_NULL      =  -1;
    public final static int STATUS_CODE_UNKNOWN      =  -1;

	//System Exception Status Codes
	public final static int SC_SIG_QUIT_OR_SIG_TERM  =  1400;
	public final static int SC_SIG_INTERRUPT         =  1401;
	public final static int SC_INI_FILE_INVALID      =  1502;
	
	//Shutdown Status Codes:
	public final static int SC_OS_REQUESTED_SHUTDOWN = 0x01;
	
	
	private String  m_SourceCommand     = null;
	private String 	m_ErrorMessage      = null;
	private String  m_Reason            = null;
	private int     m_SeverityCode      = SEVERITY_LEVEL_NULL;
	private int     m_StatusCode        = STATUS_CODE_UNKNOWN;
	
	public ICSFault (String sourceCmd, String errorMessage) {
		m_SourceCommand = sourceCmd;
		m_ErrorMessage = errorMessage;
		
		// Null messages, or messages without the "!!" prefix, keep status and severity at -1 and
		// reason null; the same holds when fewer than two tokens come back.
		if (m_ErrorMessage != null && m_ErrorMessage.startsWith("!!")) {
			String[] tokens = CommonUtil.getResponseTokens (m_ErrorMessage, "!,");
	 		if (tokens != null && tokens.length >= 2) {
	 			try {
	 			    m_StatusCode   = Integer.parseInt(tokens[0]);
	 			    m_SeverityCode = Integer.parseInt(tokens[1]);
	 			    if (tokens.length >= 3) {
	 			    	m_Reason  = tokens[2];
	 			    }
	 			} catch (Exception e) {
	 				m_SeverityCode = SEVERITY_LEVEL_NULL;
	 				m_StatusCode   = STATUS_CODE_UNKNOWN;
	 			}
	 		}
		} 

		
	}
	
	
	public String getSourceCommand () {
		return m_SourceCommand;
	}
	
	public String getErrorMessage () {
		return m_ErrorMessage;
	}
	
	public int getServityCode () {
		return m_SeverityCode;
	}
	
	public int getStatusCode () {
		return m_StatusCode;
	}
	
	public String getReason () {
		return m_Reason;
	}
	
	@Override
	public ICSFault clone () {
		return new ICSFault (m_SourceCommand, m_ErrorMessage);
	}
	
	public void showInfo () {
		System.out.println(" m_SourceCommand = " + m_SourceCommand);
		System.out.println(" m_ErrorMessage  = " + m_ErrorMessage);
		System.out.println(" m_SeverityCode  = " + m_SeverityCode);
		System.out.println(" m_StatusCode    = " + m_StatusCode);
		System.out.println(" m_Reason        = " + m_Reason);
	}
	
}
