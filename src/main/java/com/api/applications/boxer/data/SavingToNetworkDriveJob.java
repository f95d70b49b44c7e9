package com.api.applications.boxer.data;

import com.api.applications.boxer.data.imagestack.Image;

/**************************************************************
 * The class is used to represent a job to be processed by 
 * the ProcessingManager, here it represents 
 * a saving to network drive job.

 **************************************************************/
public class SavingToNetworkDriveJob 
{
	/** Static variables indicating the job type. */
	public static final int JOB_TYPE_NONE = 0;
	/**
	 * The value stored in m_JobType defaults to JOB_TYPE_NONE and is never checked against this
	 * list.
	 */
	public static final int JOB_TYPE_SETUP_CONNECTION = 1;
	public static final int JOB_TYPE_PROCESSING = 2;
	public static final int JOB_TYPE_PROCESSING_WITHOUT_DELETION = 3;	
	public static final int JOB_TYPE_SUMMARY = 4;	
	public static final int JOB_TYPE_IMAGER_ACQUISITION_FAILED = 5;	
	public static final int JOB_TYPE_CREATE_LOCAL_IMAGE_FILE_FAILED = 6;	
	public static final int JOB_TYPE_XDCE_FILE_CREATED = 7;	
	public static final int JOB_TYPE_D3D_LOG_CREATED = 8;	
	public static final int JOB_TYPE_REVIEW_SCANS_COMPLETE = 9;	
	public static final int JOB_TYPE_ANALYSES_COMPLETE = 10;	
	public static final int JOB_TYPE_REPORT_FILE_COMPLETE = 11;	
	
	/** The status of the job. */
	private SavingToNetworkDriveStatus m_SavingToNetworkDriveStatus = null;
	
	/** The task to run to execute the job. */
	private SavingToNetworkDriveTask m_SavingToNetworkDriveTask = null;
	
	/** The job type. */
	private int m_JobType = JOB_TYPE_NONE;

	/**************************************************************
	 * The description of the job (displayed in the "Saving to network drive jobs" tab.
	 * 
	 **************************************************************/	
	private String m_Description = null;
	/**************************************************************
	 * The possible path of the file saved on the local computer (to be copied on the network drive)
	 * 
	 **************************************************************/	
	private String m_PossibleLocalFilePath = null;	
	
	/**************************************************************
	 * The possible remote folder path where the image should be saved
	 * but without the file name and extension
	 **************************************************************/	
	private String m_PossibleRemoteFilePath = null;	

	/**************************************************************
	 * The image to save - for transporter
	 * 
	 **************************************************************/	
	private Image m_Image = null;	

	
	/**************************************************************
	 * Constructing a new SavingToNetworkDriveJob with the specified
	 * SavingToNetworkDriveTask associated with the job.
	 * 
	 * @param savingToNetworkDriveTask The saving to network drive task to be performed by the job. 
	 **************************************************************/
	public SavingToNetworkDriveJob(SavingToNetworkDriveTask savingToNetworkDriveTask)
	{
		m_SavingToNetworkDriveTask = savingToNetworkDriveTask;
		// Each job owns a fresh status object, so the status is never null, while the task may be.
		m_SavingToNetworkDriveStatus = new SavingToNetworkDriveStatus();
	}
	
	/**************************************************************
	 * Return the status of the job.
	 * 
	 * @return The status of the job.
	 **************************************************************/
	public SavingToNetworkDriveStatus getSavingToNetworkDriveStatus()
	{
		return m_SavingToNetworkDriveStatus;
	}

	/**************************************************************
	 * Return the save to network drive task associated with this job.
	 * 
	 * @return The save to network drive task associated with this job.
	 **************************************************************/
	public SavingToNetworkDriveTask getSavingToNetworkDriveTask()
	{
		return m_SavingToNetworkDriveTask;
	}
	
	/**************************************************************
	 * Set the save to network drive task associated with this job.
	 * 
	 * @param savingToNetworkDriveTask The save to network drive task associated with this job.
	 **************************************************************/
	public void setSavingToNetworkDriveTask( SavingToNetworkDriveTask savingToNetworkDriveTask)
	{
		m_SavingToNetworkDriveTask = savingToNetworkDriveTask;
	}


	/**************************************************************
	 * Return the job's type.
	 * 
	 * @return The job's type.
	 **************************************************************/
	public int getJobType()
	{
		return m_JobType;
	}
	
	/**************************************************************
	 * Set the job's type.
	 * 
	 * @param jobType The job's type.
	 **************************************************************/
	public void setJobType(int jobType)
	{
		m_JobType = jobType;
	}
	
	/**************************************************************
	 * Return the job description (displayed in the "Saving to network drive jobs" tab.
	 * 
	 * @return the job description (displayed in the "Saving to network drive jobs" tab 
	 **************************************************************/
	public String getDescription()
	{
		return m_Description;
	}
	
	/**************************************************************
	 * Set the job description (displayed in the "Saving to network drive jobs" tab.
	 * 
	 * @param description the job description (displayed in the "Saving to network drive jobs" tab
	 **************************************************************/
	public void setDescription(String description)
	{
		m_Description = description;
	}
	
	
	/**************************************************************
	 * Return the possible name of the file saved on the local computer (to be copied on the network drive) 
	 * 
	 * @return the possible name of the file saved on the local computer (to be copied on the network drive)
	 **************************************************************/
	public String getPossibleLocalFilePath()
	{
		return m_PossibleLocalFilePath;
	}
	
	/**************************************************************
	 * Set the possible name of the file saved on the local computer (to be copied on the network drive)
	 * 
	 * @param filePath the possible name of the file saved on the local computer (to be copied on the network drive)
	 **************************************************************/
	public void setPossibleLocalFilePath(String filePath)
	{
		m_PossibleLocalFilePath = filePath;
	}
	
	/**************************************************************
	 * Return the possible name of the remote folder path where the image should be saved
	 * but without the file name and extension
	 * 
	 * @return the possible remote folder path
	 **************************************************************/
	public String getPossibleRemoteFolderPath()
	{
		// The returned value is a folder path without the file name, despite the field's name.
		return m_PossibleRemoteFilePath;
	}
	
	/**************************************************************
	 * Set the possible name of the remote folder path where the image should be saved
	 * but without the file name and extension
	 * 
	 * @param folderPath the possible folder path
	 **************************************************************/
	public void setPossibleRemoteFolderPath(String folderPath)
	{
		m_PossibleRemoteFilePath = folderPath;
	}
	
	/**************************************************************
	 * Return the image to save - for transporter   
	 * 
	 * @return the image to save - for transporter
	 **************************************************************/
	public Image getImage()
	{
		return m_Image;
	}
	
	/**************************************************************
	 * Set the image to save - for transporter
	 * 
	 * @param image the image to save - for transporter
	 **************************************************************/
	public void setImage(Image image)
	{
		m_Image = image;
	}
	
}
