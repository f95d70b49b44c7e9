package com.api.applications.boxer.data;

import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;

/**************************************************************
* This class represents an object within the tree containing
* the different running processing jobs.
* It contains:
* 
* 1) m_Title: a description of the job (User label + barcode).
* 
* 2) m_JobType: the type of job.
* 
* 3) m_TreeNodeLevel : whether it is the root node, the level of the experiment
* (containing all the jobs running for this experiment) or the level of the job (individual job).
* 
* 4) m_JobStatus: the status of the job. 
*     it is null id m_TreeNodeLevel is equal to JOB_TREE_NODE_LEVEL_EXPERIMENT, 
*     as no status is displayed for the experiment node, status is only displayed for JOB_TREE_NODE_LEVEL_JOB nodes.
* 
* 5) m_ToolTipText: the tool tip text corresponding to this tree node.
* 
* 6) m_EventType : this is the event type used for scrolling automatically to this node
* 
**************************************************************/
public class ProcessingJobTreeNodeObject
{
	/** Static variables representing the different constants of the class. */
	public static final int JOB_TYPE_DECONVOLUTION = 0;
	/**
	 * Job type codes and tree level codes are separate sets that share values, so ROOT and
	 * DECONVOLUTION are both 0.
	 */
	public static final int JOB_TYPE_SAVING_TO_NETWORK_DRIVE = 1;
	public static final int JOB_TYPE_EXPORT_TO_INCELL_MINER = 2;
	public static final int JOB_TREE_NODE_JOB_TYPE_ROOT = 0;
	public static final int JOB_TREE_NODE_LEVEL_EXPERIMENT = 1;
	public static final int JOB_TREE_NODE_LEVEL_JOB = 2;
	/**
	 * The leading space lets these be appended directly after a name.
	 */
	public static final String STATUS_STRING_WAITING = " waiting...";
	public static final String STATUS_STRING_FINISHED = " finished";
	public static final String STATUS_STRING_FAILED = " failed";
	public static final String STATUS_STRING_CANCELLED = " cancelled";
	public static final String STATUS_STRING_IN_PROCESSING = " in processing...";

	
	/**************************************************************
	 * The title of the job (e.g. Barcode + user label)
	 * 
	 **************************************************************/	
	private String m_Title = null;

	/**************************************************************
	 * Store the type of job
	 * 
	 **************************************************************/	
	private int m_JobType = JOB_TYPE_DECONVOLUTION;

	/**************************************************************
	 * Store the tree node level of this tree node object
	 * 
	 * JOB TYPE ROOT
	 * JOB TREE NODE LEVEL EXPERIMENT
	 * JOB TREE NODE LEVEL JOB
	 **************************************************************/	
	private int m_TreeNodeLevel = JOB_TREE_NODE_LEVEL_JOB;

	/**************************************************************
	 * Store the job status object of this treeNodeObject's job (if it is a running deconvolution job)
	 * 
	 **************************************************************/	
	private IProcessingQueueJobStatus m_JobStatus = null;

	/**************************************************************
	 * Store this tree node object's tool tip text
	 * 
	 **************************************************************/	
	private String m_ToolTipText = "";

	/**************************************************************
	 * Store this tree node object's event type
	 * 
	 **************************************************************/	
	private int m_EventType = -1;

	/**************************************************************
	 * Store the tree job node name displayed instead of m_Title (if this value is not empty)
	 * 
	 **************************************************************/	
	private String m_DisplayedNodeName = null;
	
	/**************************************************************
	* Create a new instance of the ProcessingJobTreeNodeObject object.
	* 
	* @param title : the tree node object's title
	* 
	* @param jobType : the job's type
	* 
	* @param treeNodeLevel : the tree node object's level
	**************************************************************/	
	public ProcessingJobTreeNodeObject(String title, int  jobType, int treeNodeLevel)
	{
		m_Title = title;
		m_JobType = jobType;
		m_TreeNodeLevel = treeNodeLevel;
		// The displayed name starts as the title; a later setTitle does not update it.
		m_DisplayedNodeName = m_Title;
	}

	/**************************************************************
	* Return the tree node object's title (e.g. Barcode + number of planes)
	 * 
	 * @return : the tree node's object title
	 **************************************************************/	
	public String getTitle() {
		return m_Title;
	}

	/**************************************************************
	* Set the tree node object's title (e.g. Barcode + number of planes)
	 * 
	 * @param title : the tree node's object title
	 **************************************************************/	
	public void setTitle(String title) {
		m_Title = title;
	}

	/**************************************************************
	* Return the associated job's type 
	 * 
	 * @return : the job object's type
	 **************************************************************/	
	public int getJobType() {
		return m_JobType;
	}

	/**************************************************************
	* Set the associated job's type.
	 * 
	 * @param jobType : the job object's type
	 **************************************************************/	
	public void setJobType(int jobType) {
		m_JobType = jobType;
	}

	/**************************************************************
	* Return the tree node object's level.
	 * 
	 * @return : the jobs' level
	 **************************************************************/	
	public int getTreeNodeLevel() {
		return m_TreeNodeLevel;
	}

	/**************************************************************
	* Set the associated job's level.
	 * 
	 * @param treeNodeLevel : the job's level
	 **************************************************************/	
	public void setTreeNodeLevel(int treeNodeLevel) {
		m_TreeNodeLevel = treeNodeLevel;
	}

	/**************************************************************
	* Return the tree node object's job status object.
	 * 
	 * @return : the job status object
	 **************************************************************/	
	public IProcessingQueueJobStatus getJobStatus() {
		return m_JobStatus;
	}

	/**************************************************************
	* Set the tree node object's job status object.
	 * 
	 * @param jobStatus : the job status object
	 **************************************************************/	
	public void setJobStatus(IProcessingQueueJobStatus jobStatus) {
		m_JobStatus = jobStatus;
	}

	/**************************************************************
	* Return the tree node object's tool tip text.
	 * 
	 * @return : the tree node object's tool tip text
	 **************************************************************/	
	public String getToolTipText() {
		return m_ToolTipText;
	}

	/**************************************************************
	* Set the tree node object's tool tip text.
	 * 
	 * @param toolTipText : the tree node object's tool tip text
	 **************************************************************/	
	public void setToolTipText(String toolTipText) {
		m_ToolTipText = toolTipText;
	}
	
	
	/**************************************************************
	* Return the tree node object's displayed node name.
	 * 
	 * @return : the tree node object's displayed node name.
	 **************************************************************/	
	public String getDisplayedNodeName() {
		return m_DisplayedNodeName;
	}
	
	/**************************************************************
	* Set the tree node object's displayed node name.
	 * 
	 * @param displayedNodeName : the tree node object's displayed node name.
	 **************************************************************/	
	public void setDisplayedNodeName(String displayedNodeName) {
		m_DisplayedNodeName = displayedNodeName;
	}
	
	/**************************************************************
	* Set the tree node object's event type.
	 * 
	 * @param eventType : the tree node object's event type.
	 **************************************************************/	
	public void setEventType(int eventType)
	{
		m_EventType = eventType;
	}

	
	/**************************************************************
	* Get the tree node object's event type.
	 * 
	 * @return : the tree node object's event type. 
	 **************************************************************/	
	public int getEventType()
	{
		return m_EventType;
	}

	/**************************************************************
	 * Return a String representing the description of the current status
	 * of the job. 
	 * 
	 * @return The status of the job as one of the STATUS_STRING_X static Strings
	 **************************************************************/
	public String getStatusDescription()
	{
		String statusDescription = "";
		
		// Nodes with no status object, such as experiment nodes, give an empty string.
		if (m_JobStatus != null)
		{
			// Any unknown status code also shows as waiting.
			statusDescription = STATUS_STRING_WAITING; 
			
			if (m_JobStatus.getStatus() == IProcessingQueueJobStatus.JOB_STATUS_WAITING_FOR_PROCESSING)
			{
				statusDescription = STATUS_STRING_WAITING;
			}
			else if (m_JobStatus.getStatus() == IProcessingQueueJobStatus.JOB_STATUS_FINISHED)
			{
				statusDescription = STATUS_STRING_FINISHED;
			}
			else if (m_JobStatus.getStatus() == IProcessingQueueJobStatus.JOB_STATUS_FAILED)
			{
				statusDescription = STATUS_STRING_FAILED;
			}
			else if (m_JobStatus.getStatus() == IProcessingQueueJobStatus.JOB_STATUS_CANCELLED)
			{
				statusDescription = STATUS_STRING_CANCELLED;
			}
			else if (m_JobStatus.getStatus() == IProcessingQueueJobStatus.JOB_STATUS_IN_PROCESSING)
			{
				statusDescription = STATUS_STRING_IN_PROCESSING;
			}
			
		}
		return statusDescription;
	}

	
	/**************************************************************
	 * Return the displayed name of the tree node.
	 * 
	 * @return : the tree node displayed name
	 **************************************************************/	
	public String toString()
	{
		// The tree displays this value, so a null displayed name yields a null label.
		return (m_DisplayedNodeName);
	}
}
