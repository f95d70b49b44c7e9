/*
 * Holds the state of one job that copies an acquired image stack to a network drive, and writes
 * its outcome as an HTML log. Callers fill in the paths, protocol, scan status and flags through
 * setters, and record times through the mark methods. Each step of the job adds one row through
 * recordJobProcessingStatus. createTaskLogFile then reads all of this to write a summary table and
 * a detail table. isTaskFinishedSuccessfully works out overall success from the recorded rows, and
 * the log combines that result with the parent-task flag and the scan end status.
 */
package com.api.applications.boxer.data;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class SavingToNetworkDriveTask
{

	/**
	 * Job type labels are passed as jobType to recordJobProcessingStatus and printed as they are
	 * in the log's Job Type column. Nothing in this class compares against them.
	 */
	public  static final String	JOB_TYPE_CREATE_CONNECTION 		 = "Connect to network";
										    
	public  static final String JOB_TYPE_COPY_FILE			 	 = "Copy file to network";
	public  static final String JOB_TYPE_DELETE_LOCAL_FILES 	 = "Delete local files";
	public  static final String JOB_TYPE_CREATE_LOG_FILE 	 	 = "Create log file";
	public  static final String JOB_TYPE_IMAGER_ACQUISITION  	 = "Imager acquisition";
	public  static final String JOB_TYPE_CREATE_LOCAL_IMAGE_FILE = "Create local file";
	
	/**
	 * isTaskFinishedSuccessfully checks only for the success string. Any other status, including
	 * failed, canceled or null, makes the whole task count as unsuccessful.
	 */
	public  static final String JOB_PROCESS_STATUS_SUCCESS       = "success";
	public  static final String JOB_PROCESS_STATUS_FAILED		 = "failed";
	public  static final String JOB_PROCESS_STATUS_CANCELLED	 = "canceled";

	/**
	 * Scan end codes are stored through setScanEndStatus. In the log, 1, 2 and 3 become finished,
	 * failed and cancelled, while NONE or any other value leaves the cell empty. Only FINISH
	 * allows the log to report overall success.
	 */
	public  static final int    SCAN_END_STATUS_NONE             = 0;
	public  static final int    SCAN_END_STATUS_FINISH			 = 1;
	public  static final int    SCAN_END_STATUS_FAILED			 = 2;
	public  static final int    SCAN_END_STATUS_CANCELLED		 = 3;

	/**
	 * Pattern for m_DataDisplayFormatter, which renders the four timestamp rows of the log down to
	 * milliseconds.
	 */
	public  static final String TIME_DISPLAY_PATTERN             = "yyyy.MM.dd HH:mm:ss.SSS";
	
	
	private ImageStack		  m_ImageStack;
	private AcquisitionProtocol m_Protocol;
	private File              m_LocalImageStackDestinationFolder   = null;
	private String            m_RemoteNetworkDrivePath             = null;
	private File              m_XdceFile  				           = null;
	/**
	 * Set only by the caller; nothing here creates the folder. The log prints it as true or false.
	 */
	private boolean           m_IsRemoteNetworkDirveFolderCreated  = false;
	private File			  m_RemoteUncJobFolder                 = null;
	private String            m_RemoteXdceUncPath                  = null;
	/**
	 * Raw Vector of JobProcessingStatus entries, kept in the order they were recorded. Readers
	 * cast each element back to JobProcessingStatus.
	 */
	private Vector            m_JobProcessingStatusList            = null;
	/**
	 * Stays NONE until setScanEndStatus is called. While it is NONE, the log reports the task end
	 * status as failed, even if every job succeeded.
	 */
	private int               m_ScanEndStatus                      = SCAN_END_STATUS_NONE; 
	/**
	 * Defaults to true, so the end status depends only on the recorded jobs and the scan status
	 * unless a caller sets this to false.
	 */
	private boolean           m_ParentTaskFinishedSuccessfully     = true;
	private boolean           m_PlateScanContainsDeconvolution     = false;
	/**
	 * A null or blank reason leaves out the failed-reason row of the log.
	 */
	private String            m_TaskFailedReason                   = null;
	/**
	 * The four time fields hold epoch milliseconds. A field stays 0 if its mark method is never
	 * called, and the log then shows the epoch start in the default time zone.
	 */
	private long              m_AcquisitionStartTime               = 0;
	private long              m_AcquisitionEndTime                 = 0;
	private long              m_TaskStartTime                      = 0;
	private long              m_TaskEndTime                        = 0;
	private SimpleDateFormat  m_DataDisplayFormatter               = null;
	/**
	 * The two tree nodes are only stored and returned; no logic in this class reads them.
	 */
	private DefaultMutableTreeNode  m_CurrentTaskJobTreeNode          = null;
	private DefaultMutableTreeNode  m_ExperimentRootTreeNode          = null;
	/**
	 * Only stored and returned here; this class deletes no files itself.
	 */
	private boolean           m_DeleteTempImageFilesIfTaskSuccess  = false;
	
	
	/**  Constructor
	*<br>
	*/
	public SavingToNetworkDriveTask()
	{
		// The list and formatter are created here, so recording, iteration and log writing never
		// meet a null for them.
		m_JobProcessingStatusList = new Vector();
		m_DataDisplayFormatter = new SimpleDateFormat(TIME_DISPLAY_PATTERN);
	}
	
	
	/**  Get current image stack
	*<br>
	*/
	public ImageStack getImageStack()
	{
		return m_ImageStack;
	}
	
	
	/**  Set image stack
	*<br>
	*/
	public void setImageStack(ImageStack is)
	{
		m_ImageStack = is;
	}
	
	
	/**  Get acquisition protocol of this image stack
	*<br>
	*/
	public AcquisitionProtocol getAutoLeadAcquisitionProtocol()
	{
		return m_Protocol;
	}
	
	
	/**  Set acquisition protocol
	*<br>
	*/
	public void setAutoLeadAcquisitionProtocol(AcquisitionProtocol protocol)
	{
		m_Protocol = protocol;
	}
	
	
	/**  Set local xdce file
	*<br>
	*/
	public void setXdceFile(File xdceFile)
	{
		m_XdceFile = xdceFile;
	}
	
	
	/**  Set local image stack destination folder
	*<br>
	*/
	public void setLocalImageStackDestinationFolder(File imageStackDestinationFolder)
	{
		m_LocalImageStackDestinationFolder = imageStackDestinationFolder;
	}
	
	
	/**  Set remote network drive path
	*<br>
	*/
	public void setRemoteNetworkDrivePath(String remoteNetworkDrivePath)
	{
		m_RemoteNetworkDrivePath = remoteNetworkDrivePath;
	}
	
	
	/**  Get local image stack destination folder
	*<br>
	*/
	public File getLocalImageStackDestinationFolder()
	{
		return m_LocalImageStackDestinationFolder;
	}
	
	
	/**  Get remote network drive path
	*<br>
	*/
	public String getRemoteNetworkDrivePath()
	{
		return m_RemoteNetworkDrivePath;
	}
	
	
	/**  Get xdce file
	*<br>
	*/
	public File getXdceFile()
	{
		return m_XdceFile;
	}
	
	
	/**  Get UNC path of remote xdce file
	*<br>
	*/
	public String getRemoteXdceUncPath()
	{
		return m_RemoteXdceUncPath;
	}
	
	
	/**  Set UNC path of remote xdce file
	*<br>
	*/
	public void setRemoteXdceUncPath(String remoteXdceUncPath)
	{
		m_RemoteXdceUncPath = remoteXdceUncPath;
	}
	
	/**  Get Plate Scan End Status
	*<br>
	*/
	public int getScanEndStatus()
	{
		return m_ScanEndStatus;
	}
	
	/**  Set Plate Scan End Status
	*<br>
	*/
	public void setScanEndStatus(int scanStatus)
	{
		m_ScanEndStatus = scanStatus;
	}
	
	
	/**  Get task display name
	*<br>
	*/
	public String getTaskDisplayName()
	{
		// Joins the protocol name and the local folder name with a dot. For example, protocol
		// "PlateA" and folder "Run1" give "PlateA.Run1". The result is null when either of the two
		// is unset.
		String taskName = null;
		if(m_Protocol != null && m_LocalImageStackDestinationFolder != null)
			taskName = m_Protocol.getNameP()+"."+m_LocalImageStackDestinationFolder.getName();
		return taskName;
	}
	
	
	/** Return true if remote network drive folder is created before; otherwsie, return false
	*<br>
	*/
	public boolean isRemoteNetworkDriveFolderCreated()
	{
		return m_IsRemoteNetworkDirveFolderCreated;
	}
	
	
	/**  Set remote network drive folder is created flag
	*<br>
	*/
	public void setIsRemoteNetworkDirveFolderCreated(boolean isCreated)
	{
		m_IsRemoteNetworkDirveFolderCreated = isCreated;
	}

	
	/**  Get remote network drive folder in unc form
	*<br>
	*/
	public File getRemoteUncJobFolder()
	{
		return m_RemoteUncJobFolder;
	}
	
	
	/**  Set remote network drive folder in unc form
	*<br>
	*/
	public void setRemoteUncJobFolder(File uncFile)
	{
		m_RemoteUncJobFolder = uncFile;
	}
						

	/**  Get log file path
	*<br>
	*/
	public String getLogFilePath()
	{
		String path = null;
		if(m_LocalImageStackDestinationFolder != null)
		{
			// The log file name is fixed inside the local image stack folder, so the method
			// returns null when that folder is unset. createTaskLogFile takes its path as an
			// argument, so the caller decides whether to use this one.
			File logFile = new File(m_LocalImageStackDestinationFolder, "Save to Network.html");
			path = logFile.getAbsolutePath();
		}
		return path;
	}
	
				
	/**  Get protocol name
	*<br>
	*/
	public String getProtocolName()
	{
		String protocolName = null;
		if(m_Protocol != null)
		{
			// Returns null when no protocol is set. createTaskLogFile then prints the text "null"
			// in the Protocol Name cell, because PrintStream prints a null String that way.
			protocolName = m_Protocol.getNameP();
		}
		return protocolName;
	}
	
	
	/**  Get image stack folder name
	*<br>
	*/
	public String getImageStackFolderName()
	{
		String imageStackfolder = null;
		if(m_LocalImageStackDestinationFolder != null)
			imageStackfolder = m_LocalImageStackDestinationFolder.getName();
		return imageStackfolder;
	}
	
	
	public DefaultMutableTreeNode getTaskJobTreeNode()
	{
		return m_CurrentTaskJobTreeNode;
	}
	
	
	public void setTaskJobTreeNode(DefaultMutableTreeNode node)
	{
		m_CurrentTaskJobTreeNode = node;
	}
		
		
	public DefaultMutableTreeNode getExperimentRootTreeNode()
	{
		return m_ExperimentRootTreeNode;
	}
	
	
	public void setExperimentRootTreeNode(DefaultMutableTreeNode node)
	{
		m_ExperimentRootTreeNode = node;
	}
	
	
	public void setParentTaskFinishedSuccessfully(boolean parentTaskFinishedSuccessfully)
	{
		m_ParentTaskFinishedSuccessfully = parentTaskFinishedSuccessfully;
	}
	
	
	public boolean isParentTaskFinishedSuccessfully()
	{
		return m_ParentTaskFinishedSuccessfully ;
	}
	
	
	/**  Set failed reason
	*<br>
	*/
	public void setTaskFailedReason(String reason)
	{
		m_TaskFailedReason = reason;
	}
	
	
	/**  Check if the current scan contains deconvolution filtering
	*<br>
	*/
	public boolean isPlateScanContainsDeconvolution() 
	{
		return m_PlateScanContainsDeconvolution;
	}


	/**  Set if the current scan contains deconvolution filtering
	*<br>
	*/
	public void setPlateScanContainsDeconvolution(boolean m_PlateScanContainsDeconvolution) 
	{
		this.m_PlateScanContainsDeconvolution = m_PlateScanContainsDeconvolution;
	}


	/**   Check if we should delete the temp image files if the saving to network drive is success
	*<br>
	*/
	public boolean shouldDeleteTempImageFilesIfTaskSuccess() 
	{
		return m_DeleteTempImageFilesIfTaskSuccess;
	}


	/**   Set if we should delete the temp image files if the saving to network drive is success
	*<br>
	*/
	public void setDeleteTempImageFilesIfTaskSuccess(boolean m_DeleteTempImageFilesIfTaskSuccess) 
	{
		this.m_DeleteTempImageFilesIfTaskSuccess = m_DeleteTempImageFilesIfTaskSuccess;
	}


	/**  Show task info
	*<br>
	*/
	public void showInfo()
	{
		// The protocol, its file, the local folder and the xdce file must all be set before this
		// is called. Only the remote job folder below has a null guard.
		System.out.println("Protocol Name : "+m_Protocol.getNameP());
		System.out.println("m_Protocol.getProtocolID().getFile() = "+m_Protocol.getFileP().getAbsolutePath());
		System.out.println("m_LocalImageStackDestinationFolder = "+m_LocalImageStackDestinationFolder.getAbsolutePath());
		System.out.println("m_RemoteNetworkDrivePath = "+m_RemoteNetworkDrivePath);
		System.out.println("m_XdceFile = "+m_XdceFile.getAbsolutePath());
		System.out.println("m_IsRemoteNetworkDirveFolderCreated = "+m_IsRemoteNetworkDirveFolderCreated);
		System.out.println("m_RemoteXdceUncPath = "+m_RemoteXdceUncPath);
		System.out.println("m_ScanEndStatus     = "+m_ScanEndStatus);
		System.out.println("m_PlateScanContainsDeconvolution     = "+m_PlateScanContainsDeconvolution);
		System.out.println("m_TaskFailedReason                   = "+m_TaskFailedReason);
		if(m_RemoteUncJobFolder !=  null)
			System.out.println("m_RemoteJobFolderUncFolder = "+m_RemoteUncJobFolder.getAbsolutePath());
		System.out.println("\n======== m_JobProcessingStatusList =======");
		for(int i=0;i<m_JobProcessingStatusList.size();i++)
		{
			JobProcessingStatus tmpJpStatus = (JobProcessingStatus) m_JobProcessingStatusList.elementAt(i);
			System.out.println("index = "+i);
			tmpJpStatus.showInfo();
			System.out.println();
		}
		
	}

	
	/**  Save job Status
	*<br>
	*/
	public synchronized void recordJobProcessingStatus(String jobType, String jobStatus, String source, String destination)
	{
		// synchronized, so callers on several threads append rows in a single order. The strings
		// are stored as given, and null values are allowed.
		JobProcessingStatus status = new JobProcessingStatus(jobType, jobStatus, source, destination);
		m_JobProcessingStatusList.addElement(status);
	}
	
	/**  Create task log in html form
	*<br>
	*/
	public void createTaskLogFile(String logPath) throws Exception
	{
		// Both streams are declared outside the try, so the finally block can close whichever of
		// them was opened.
		FileOutputStream fos = null;
		PrintStream      ps = null;
		
		try
		{
			//Create log file
			 fos = new FileOutputStream(logPath);
			 ps = new PrintStream(fos);
			 //initial html
			ps.println("<html>");
			ps.println("<head>");
			ps.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">");
			ps.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">");
			ps.println("<title>Saving To Network Drive Task Log</title>");
			ps.println("</head>");
			ps.println("<body bgcolor=\"#66ccff\">");
			ps.println("<div align=\"center\">");
			ps.println("<b><font size=\"4\">Saving To Network Drive Task Log</font>");
			ps.println("</b><p><i><b>Summary</b></i></p>");
			ps.println("<table border=\"1\" width=\"80%\" id=\"Summary\">");
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Protocol Name</b></td>");
			ps.println("<td>");
			ps.println(getProtocolName());
			ps.println("</td>");
			ps.println("</tr>");
			//Local image stack folder
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Local Image Stack Folder</b></td>");
			ps.println("<td>");
						// If the local folder is null, the cell stays empty instead of throwing.
						// The remote path and remote job folder rows follow the same rule.
						if(m_LocalImageStackDestinationFolder != null)
							ps.println(m_LocalImageStackDestinationFolder.getAbsolutePath());
			ps.println("</td>");
			ps.println("</tr>");
			//Remote netwrok drive UNC path
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Remote Network Drive UNC Path</b></td>");
			ps.println("<td>");
						if(m_RemoteNetworkDrivePath != null)
							ps.println(m_RemoteNetworkDrivePath);
			ps.println("</td>");
			ps.println("</tr>");
			
			//Remote image stack folder created
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Remote Image Stack Folder Created</b></td>");
			ps.println("<td>");
						if(m_IsRemoteNetworkDirveFolderCreated)
							ps.println("true");
						else	
							ps.println("false");
			ps.println("</td>");
			ps.println("</tr>");
			
			//Remote image stack UNC path
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Remote Image Stack UNC Path</b></td>");
			ps.println("<td>");
						if(m_RemoteUncJobFolder != null)
							ps.println(m_RemoteUncJobFolder.getAbsolutePath());
			ps.println("</td>");
			ps.println("</tr>");
			
			//plate scan end-status
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Plate Scan End Status</b></td>");
			ps.println("<td>");
						// If no branch matches, the cell is left empty, as for
						// SCAN_END_STATUS_NONE.
						if(m_ScanEndStatus == SCAN_END_STATUS_FINISH)
							ps.println("finished");
						else if(m_ScanEndStatus == SCAN_END_STATUS_FAILED)
							ps.println("failed");
						else if(m_ScanEndStatus == SCAN_END_STATUS_CANCELLED)
							ps.println("cancelled");
			
			ps.println("</td>");
			ps.println("</tr>");
			
			//Plate scan start/end time
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Plate Scan Start Time</b></td>");
			ps.println("<td>");
						// Long.valueOf boxes the milliseconds, because
						// SimpleDateFormat.format(Object) accepts a Number and reads it as
						// milliseconds since the epoch.
						ps.println(m_DataDisplayFormatter.format(Long.valueOf(m_AcquisitionStartTime)));
			ps.println("</td>");
			ps.println("</tr>");
			
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Plate Scan End Time</b></td>");
			ps.println("<td>");
						ps.println(m_DataDisplayFormatter.format(Long.valueOf(m_AcquisitionEndTime)));
			ps.println("</td>");
			ps.println("</tr>");
			
			//Task started/end time
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Task Start Time</b></td>");
			ps.println("<td>");
						ps.println(m_DataDisplayFormatter.format(Long.valueOf(m_TaskStartTime)));
			ps.println("</td>");
			ps.println("</tr>");
			
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Task End Time</b></td>");
			ps.println("<td>");
						ps.println(m_DataDisplayFormatter.format(Long.valueOf(m_TaskEndTime)));
			ps.println("</td>");
			ps.println("</tr>");
			
			//task finish status
			boolean isTaskFinishedSuccessfully = isTaskFinishedSuccessfully();
			ps.println("<tr>");
			ps.println("<td width=\"321\"><b>Task End Status</b></td>");
			ps.println("<td>");
			// All three conditions must hold. For example, if every recorded job is success and
			// the parent flag is true but the scan status is CANCELLED (3), the row says failed.
			// An empty job list counts as success here.
			if(isTaskFinishedSuccessfully && m_ParentTaskFinishedSuccessfully  && m_ScanEndStatus == SCAN_END_STATUS_FINISH)
				ps.println("finished successfully");
			else
				ps.println("failed");
			
			ps.println("</td>");
			ps.println("</tr>");
			
			//failed reason (if task failed)
			if(m_TaskFailedReason != null && !m_TaskFailedReason.trim().equals(""))
			{
				ps.println("<tr>");
				ps.println("<td width=\"321\"><b>Task Failed reason</b></td>");
				ps.println("<td>");
				ps.println(m_TaskFailedReason);
				ps.println("</td>");
				ps.println("</tr>");
			}
			
			ps.println("</table>");
			ps.println("<p>&nbsp;</p>");
			ps.println("<p><i><b>Detail Job Status</b></i></p>");
			ps.println("<table border=\"1\" width=\"80%\" id=\"detail\">");
			// Header row of the detail table; each recorded job adds one row below it.
			ps.println("<tr>");
			ps.println("<td><p align=\"center\"><b>Job Type</b></td>");
			ps.println("<td><p align=\"center\"><b>Job Status</b></td>");
			ps.println("<td><p align=\"center\"><b>Source</b></td>");
			ps.println("<td><p align=\"center\"><b>Destination</b></td>");

			// One row for each recorded job, in the order recorded. Each null field becomes
			// &nbsp;, so every row keeps exactly four cells.
			for(int i=0;i<m_JobProcessingStatusList.size();i++)
			{
				ps.println("<tr>");
				JobProcessingStatus tmpJpStatus = (JobProcessingStatus) m_JobProcessingStatusList.elementAt(i);
				String jobType     =  tmpJpStatus.getJobType();
				String jobStatus   =  tmpJpStatus.getJobStatus();
				String source 	   =  tmpJpStatus.getSource();
				String destination =  tmpJpStatus.getDestination();
				
				//job type
				if(jobType != null)
				{
					ps.println("<td>");
					ps.println(jobType);
					ps.println("</td>");
				}
				else
					ps.println("<td>&nbsp;</td>");
				
				//job status
				if(jobStatus != null)
				{
					ps.println("<td>");
					ps.println(jobStatus);
					ps.println("</td>");
				}
				else
					ps.println("<td>&nbsp;</td>");
				
				//source
				if(source   != null)
				{
					ps.println("<td>");
					ps.println(source);
					ps.println("</td>");
				}
				else
					ps.println("<td>&nbsp;</td>");
				
				//destination
				if(destination != null)
				{
					ps.println("<td>");
					ps.println(destination);
					ps.println("</td>");
				}
				else
					ps.println("<td>&nbsp;</td>");
				
				ps.println("</tr>");
			}
			ps.println("</table>");
			ps.println("</div>");
			ps.println("</body>");
			ps.println("</html>");
		}
		catch(Exception ex)
		{
			// The exception is rethrown unchanged; the catch only makes sure the finally block
			// runs first.
			throw ex;
		}
		finally
		{
			// Closing the PrintStream also closes fos under it. The second close is then harmless,
			// because closing a FileOutputStream again has no effect.
			if(ps != null) ps.close();
			if(fos != null) fos.close();		 
		}

	}
	
	
	/**  Mark the scan start time
	*<br>
	*/	
	public void markAcquisitionStartTime()
	{
		// Each mark method overwrites the earlier value, so calling it twice keeps the later time.
		m_AcquisitionStartTime = System.currentTimeMillis();
	}
	
	
	/**  Mark the scan end time
	*<br>
	*/
	public void markAcquisitionEndTime()
	{
		m_AcquisitionEndTime = System.currentTimeMillis();
	}
	
	
	/**  Mark the task start time
	*<br>
	*/
	public void markTaskStartTime()
	{
		m_TaskStartTime = System.currentTimeMillis();
	}
	
	
	/**  Mark the task end time
	*<br>
	*/
	public void markTaskEndTime()
	{
		m_TaskEndTime = System.currentTimeMillis();
	}
	
	
	/**  Returns true if the task is finished successfully
	*<br>
	*/
	public boolean isTaskFinishedSuccessfully()
	{
		// Starts as true, so an empty job list returns true.
		boolean isSuccess = true;
		for(int i=0;i<m_JobProcessingStatusList.size();i++)
		{
			JobProcessingStatus tmpJpStatus = (JobProcessingStatus) m_JobProcessingStatusList.elementAt(i);
			String jobStatus     =  tmpJpStatus.getJobStatus();
			// The comparison is exact and case-sensitive, so "Success" or a null status counts as
			// failure. The loop stops at the first such entry.
			if(jobStatus == null || !jobStatus.equals(JOB_PROCESS_STATUS_SUCCESS))
			{
				isSuccess = false;
				break;
			}
		}
		
		return isSuccess;
	}
	
	
	/**
	  Inner class for recording job Status
	*/
	private class JobProcessingStatus
	{
		/**
		 * The fields are set only in the constructor and have no setters, so an entry never
		 * changes after it is recorded.
		 */
		private String m_JobType     = null;
		private String m_JobStatus   = null;
		private String m_Source 	 = null;
		private String m_Destination = null;
		
		
		/**
		  Constructor
		*/
		public JobProcessingStatus(String jobType, String jobStatus, String source, String destination)
		{
			m_JobType 	 = jobType;
			m_JobStatus  = jobStatus;
			m_Source     = source;
			m_Destination = destination;
		}
		
		
		/**  get job type
		*<br>
		*/
		public String getJobType()
		{
			return m_JobType;
		}
		
		
		/**  Get job status
		*<br>
		*/
		public String getJobStatus()
		{
			return m_JobStatus;
		}
		
		
		/**  Get job source
		*<br>
		*/
		public String getSource()
		{
			return m_Source;
		}
		
		
		/**  Get job destination
		*<br>
		*/
		public String getDestination()
		{
			return m_Destination;
		}
		
		
		/**  Show job info
		*<br>
		*/
		public void showInfo()
		{
			// Prints the four fields as they are, so unset values show as "null".
			System.out.println(" m_JobType     = "+m_JobType);
			System.out.println(" m_JobStatus   = "+m_JobStatus);
			System.out.println(" m_Source      = "+m_Source);
			System.out.println(" m_Destination = "+m_Destination);
		}
	}

}
