package com.api.applications.boxer.data;

import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;

/**************************************************************
 * The class is used to represent a Job processed by 
 * the SavingToNetworkDriveQueue, here it represents 
 * a status of a job in the queue.
 *   
 **************************************************************/
public class SavingToNetworkDriveStatus implements IProcessingQueueJobStatus
{
	
	/** The current job status. */
	private int m_CurrentStatus = JOB_STATUS_WAITING_FOR_PROCESSING;
	
	/** The message string. */
	private String m_Message = null;
	
	/** The job display name. */
	private String m_DisplayName = null;
	
	/** The processing log file path. 
	 * it is the log file to be displayed if the file exists when the processing job is finished)
	 * null otherwise
	 *  */
	private String m_LogFilePath = null;
	
	/**************************************************************
	 * Constructing a new job status with the default status.
	 **************************************************************/
	public SavingToNetworkDriveStatus( )
	{
		// Status 0 is the same code that ProcessingJobTreeNodeObject displays as waiting.
		m_CurrentStatus = JOB_STATUS_WAITING_FOR_PROCESSING;
	}
	
	/**************************************************************
	 * Return the message associated to this status. The method returns
	 * a message associated to the job status if it is waiting
	 * for example or an error message in case of error. 
	 * 
	 * @see IProcessingQueueJobStatus#getMessage()
	 * 
	 * @return The associated message string.
	 **************************************************************/
	public String getMessage()
	{
		return m_Message;
	}
	
	/**************************************************************
	 * Return the current status of the job. 
	 * 
	 * @see IProcessingQueueJobStatus#getStatus()
	 **************************************************************/
	public int getStatus()
	{
		return m_CurrentStatus;
	}

	/**************************************************************
	 * Set the message associated with the job status.
	 * 
	 * @see IProcessingQueueJobStatus#setMessage(java.lang.String)
	 * 
	 * @param message The message to be associated with the job status.
	 **************************************************************/
	public void setMessage(String message)
	{
		m_Message = message;
	}
	
	/**************************************************************
	 * Set the status of the current job. 
	 * 
	 * @see IProcessingQueueJobStatus#setStatus(int)
	 * 
	 * @param currentStatus the current status of the job
	 **************************************************************/
	public void setStatus(int currentStatus)
	{
		// Any int is accepted; codes outside 0 to 4 show as waiting in the job tree.
		m_CurrentStatus = currentStatus;
	}
	
	/**************************************************************
	 * Set the display name of the saveToNetworkDriveJobQueue job.
	 * 
	 * @param displayName The display name of the job 
	 **************************************************************/
	public void setDisplayName(String displayName)
	{
		m_DisplayName = displayName;
	}

	
	/**************************************************************
	 * Return the display name of the saveToNetworkDriveJobQueue job.
	 * 
	 * @return The job display name.
	 **************************************************************/
	public String getDisplayName()
	{
		return m_DisplayName;
	}
	
	/**************************************************************
	 * Return the log file path. The log file is created by Transporter
	 * after it has finished to open / stack / match concatenate / save to file
	 * an image. When displaying the status of the job for example,
	 * the user may be interested to know details of the processing executing 
	 * function from Transporter (if they exist). 
	 * 
	 * @return The log file path of this processing job.
	 **************************************************************/
	public String getLogFilePath()
	{
		return m_LogFilePath;
	}


	/**************************************************************
	 * Set the log file path. The log file is created by Transporter
	 * after it has finished to open / stack / match concatenate / save to file
	 * an image. When displaying the status of the job for example,
	 * the user may be interested to know details of the processing executing 
	 * function from Transporter (if they exist). The log file
	 * path defines where the log file is (to be displayed to the
	 * user when the user requests it if it exists). 
	 * The log files do not exists if the processing has not succeeded.  
	 * 
	 * @param m_LogFilePath The log file path.
	 **************************************************************/
	public void setLogFilePath(String m_LogFilePath) {
		// The parameter shadows the field, so the this qualifier is needed for the assignment to
		// take effect.
		this.m_LogFilePath = m_LogFilePath;
	}	

}
