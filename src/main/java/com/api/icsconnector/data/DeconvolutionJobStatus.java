/*
 * Holds the mutable outcome of one deconvolution job: an integer status that starts at 0, a
 * message, a display name and a log file path. Each DeconvolutionJob creates one in its
 * constructor and callers update it in place.
 */
package com.api.icsconnector.data;

import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;

public class DeconvolutionJobStatus implements IProcessingQueueJobStatus
{
	/**
	 * Any int is accepted by setStatus; only 0 is given a meaning here.
	 */
	private int m_CurrentStatus = 0; // 0 = ok
	private String m_Message = null;
	private String m_DisplayName = null;
	private String m_LogFilePath = null;

	public DeconvolutionJobStatus()
	{
		m_CurrentStatus = 0;
	}
	
	@Override
	public String getMessage()
	{
		return m_Message;
	}

	@Override
	public int getStatus()
	{
		return m_CurrentStatus;
	}

	@Override
	public void setMessage(String message)
	{
		m_Message = message;
	}

	@Override
	public void setStatus(int currentStatus)
	{
		m_CurrentStatus = currentStatus;
	}
	
	public void setDisplayName(String displayName)
	{
		m_DisplayName = displayName;
	}
	
	public String getDisplayName()
	{
		return m_DisplayName;
	}
	
	public String getLogFilePath()
	{
		return m_LogFilePath;
	}

	public void setLogFilePath(String logFilePath)
	{
		m_LogFilePath = logFilePath;
	}
}
