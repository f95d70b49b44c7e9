/*
 * Processes queued jobs that mirror a scan's output to a remote network folder. Each job carries a
 * task, which is shared across the jobs of one save and holds the per-step outcome record, the
 * remote and local folders and the folder-created flag, plus a status shown in the processing
 * queue dialog. process marks the job as running, dispatches on job type, and refreshes the dialog
 * before and after the work. Order matters: the setup job creates the remote folder and sets the
 * task flag that later copy jobs check, and the summary job writes the task log and may delete
 * local images that already have a same-name remote copy. A cancelled job touches no files and
 * only records outcomes on the task.
 */
package com.api.applications.boxer.utils;

import com.api.applications.boxer.data.SavingToNetworkDriveJob;
import com.api.applications.boxer.data.SavingToNetworkDriveStatus;
import com.api.applications.boxer.data.SavingToNetworkDriveTask;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;
import com.api.iwl.util.IQueueConsumer;
import com.api.iwl.util.PerfUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashSet;

import javax.swing.JOptionPane;

public class SavingToNetworkDriveConsumer implements IQueueConsumer
{

	/**
	 * Owner window used to refresh the processing queue dialog and as the parent of the
	 * copy-failure popup; process dereferences it on every call, so it must be non-null.
	 */
	private BoxerAppWindow				m_MainFrame = null;
	/**
	 * Starts false; set after an image copy fails so later failures only log, and cleared only
	 * when an XDCE or log-file job is handled.
	 */
	private boolean						m_CopyFailure;
	
	public SavingToNetworkDriveConsumer(BoxerAppWindow mainFrame)
	{
		m_MainFrame = mainFrame;
	}

	/**
	 * The queue object must be a SavingToNetworkDriveJob or the cast throws out of process. An
	 * exception not caught inside a branch leaves process before the final dialog refresh.
	 */
	@Override
	public void process(Object queueObj) throws Exception
	{
		SavingToNetworkDriveJob savingToNetworkDriveJob = (SavingToNetworkDriveJob)queueObj;
		SavingToNetworkDriveTask savingToNetworkDriveTask = savingToNetworkDriveJob.getSavingToNetworkDriveTask();
		SavingToNetworkDriveStatus savingToNetworkDriveStatus = savingToNetworkDriveJob.getSavingToNetworkDriveStatus();
		
		// Status 3 = canceled
		if (savingToNetworkDriveStatus.getStatus() != IProcessingQueueJobStatus.JOB_STATUS_CANCELLED)
		{
			// Status 4 = processing
			savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_IN_PROCESSING);
			// Refreshing here shows the job as running before the possibly slow file work starts.
			m_MainFrame.getProcessingQueueInfoDialog().refresh();
			
			// Job type 1 = create remote folder
			if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_SETUP_CONNECTION)
			{
				// The setup job stamps the task start time; _summarizeTask stamps the end time.
				savingToNetworkDriveTask.markTaskStartTime();
				File remoteUncJobFolder = savingToNetworkDriveTask.getRemoteUncJobFolder();
							
				try
				{
					Debug.info(this, "Trying to create remote folder : " + remoteUncJobFolder.getAbsolutePath());
					// mkdirs returns false both on failure and when the folder already exists, so
					// its result is ignored and existence is checked instead; an existing folder
					// therefore counts as success.
					remoteUncJobFolder.mkdirs();
					
					if (remoteUncJobFolder.exists())
					{
						// This flag gates every later image, XDCE and log copy for the task; while
						// it is false, those jobs are recorded as cancelled instead of being
						// attempted.
						savingToNetworkDriveTask.setIsRemoteNetworkDirveFolderCreated(true);
						// The connection step is logged with the local image stack folder as
						// source and the remote job folder as target.
						savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_CREATE_CONNECTION, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_SUCCESS, savingToNetworkDriveTask.getLocalImageStackDestinationFolder().getAbsolutePath(), remoteUncJobFolder.getAbsolutePath());
						Debug.info(this, "Finish creating remote folder : " + remoteUncJobFolder.getAbsolutePath());
						savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FINISHED);
					}
					else
					{
						savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_CREATE_CONNECTION, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, savingToNetworkDriveTask.getLocalImageStackDestinationFolder().getAbsolutePath(), remoteUncJobFolder.getAbsolutePath());
						Debug.warn(this, "Failed to create remote folder : " + remoteUncJobFolder.getAbsolutePath());
						savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
					}
				}
				catch (Exception e)
				{
					// Reached when mkdirs or exists throws, for example a SecurityException on an
					// inaccessible path.
					savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_CREATE_CONNECTION, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, savingToNetworkDriveTask.getLocalImageStackDestinationFolder().getAbsolutePath(), 	remoteUncJobFolder.getAbsolutePath());
					Debug.warn(this, "Failed to create remote folder '" + remoteUncJobFolder.getAbsolutePath() + "' : " + e.getMessage());								
					savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
				}				
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_IMAGER_ACQUISITION_FAILED)
			{
				// Only records the acquisition failure, with the job description as the source
				// text and no target.
				savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_IMAGER_ACQUISITION, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, savingToNetworkDriveJob.getDescription(), null);
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_CREATE_LOCAL_IMAGE_FILE_FAILED)
			{
				// Records the path the local image file would have had, marked as failed, with no
				// target.
				savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_CREATE_LOCAL_IMAGE_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, savingToNetworkDriveJob.getPossibleLocalFilePath(), null);
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_PROCESSING ||
					 savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_PROCESSING_WITHOUT_DELETION)
			{
				// Perf marks time each phase: both lock waits, the copy, the thumbnail, the
				// deletion and the notification.
				PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
				
				//  Use the tiff save lock to indicate when an image is ready for copy
				ConcurrencyManager.s_TiffSaveLock.lock(this.getClass().getName() + ".process");
				// Locking and unlocking at once does not hold the lock during the copy; it only
				// blocks until the current holder of the TIFF save lock has released it. The
				// class-name string identifies this caller to the lock.
				ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass().getName() + ".process");
				pm.mark("TiffSaveLock obtained");
				
				// Wait for the lock to be released, whatever created
				// the Thumbnails should also release the lock to ensure the files are uncorrupted.
				ConcurrencyManager.s_ThumbnailLock.lock(this.getClass().getName() + ".process");
				// Same acquire-and-release wait, this time for the thumbnail writer; both waits
				// complete before any file is touched.
				ConcurrencyManager.s_ThumbnailLock.unlock(this.getClass().getName() + ".process");
				pm.mark("ThumbnailLock obtained");

				File localFileToCopy = new File(savingToNetworkDriveJob.getPossibleLocalFilePath());
				// The remote target keeps the local file name and sits directly in the task's
				// remote job folder, so a local A01.tif becomes A01.tif in that folder.
				File remoteXdceUncPath = new File(savingToNetworkDriveTask.getRemoteUncJobFolder(), localFileToCopy.getName());
				
				// True only after a successful setup job; if setup failed or was cancelled, each
				// image copy of the task is recorded as cancelled.
				if (savingToNetworkDriveTask.isRemoteNetworkDriveFolderCreated()) 
				{
					try								
					{
						Debug.info(this, "Starting to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath());
						// t1 and t2 bracket the wait, both copies and the success record, and
						// their difference is logged as tttt.
						long t1 = System.currentTimeMillis();
						
						// Give the local file a short time to appear before copying;
						// a missing file would otherwise make the copy fail.
						int waitCount = 0;
						// At most three 10 ms sleeps, about 30 ms, then the copy is attempted
						// whether or not the file appeared. An InterruptedException from the sleep
						// falls into the catch below and fails the job.
						while (waitCount < 3 && !localFileToCopy.exists())
						{
							Thread.sleep(10);
							waitCount++;
							Debug.info("Wait for file");
						}
						
						BoxerUtil.getSharedInstance().copyFileFast(localFileToCopy, remoteXdceUncPath);
						
						// Once the image is copied to the remote location,
						// check for an existing thumbnail. Copy it over, if present.
						if(savingToNetworkDriveJob.getImage() != null)
						{
							// The cache path is keyed by the image GUID string, so only a
							// thumbnail cached for this exact image is found.
							String outputPath = PanelDataCacheManager2.getThumbnailCachePath(savingToNetworkDriveJob.getImage().getGUID().toString());
							File thumbFile = new File(outputPath);
							boolean isThumbCreated = thumbFile.exists();
							
							//  Build the thumb's destination path in the remote thumbs directory.
							File theThumbsFile = new File(remoteXdceUncPath.getParent() + File.separator + "thumbs" + File.separator + FileUtility.getFilenameNoSuffix(remoteXdceUncPath.getName()) + ".jpg");

							// The thumbnail goes to a thumbs subfolder of the remote job folder,
							// named after the image without its suffix plus .jpg; for example
							// A01.tif becomes thumbs/A01.jpg. A missing cached thumbnail is
							// skipped without logging.
							if ( isThumbCreated )
							{
								//  There is a thumb in the cache, so we want to
								//  copy it to the thumbs dir at the destination.
								try
								{
									// Only IOException is caught here, so a failed thumbnail copy
									// just logs and the image still counts as copied; any other
									// exception reaches the outer catch and fails the whole job.
									BoxerUtil.getSharedInstance().copyFileFast(thumbFile, theThumbsFile);
								}
								catch(IOException ioe)
								{
									Debug.warn("Failed to copy thumbnail: " + thumbFile + " to " + theThumbsFile, ioe);
								}
								
								pm.mark("Thumbnail copied: " + theThumbsFile);
							}
						}
						
						pm.mark("Remote file copied");
						
						// Success is recorded only after the image and, if present, its thumbnail
						// have been copied.
						savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_SUCCESS, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());
						long t2 = System.currentTimeMillis();
						Debug.info(this, "Finish copying file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath() + "; tttt=" + (t2-t1));
						
						// Job type 2 deletes the local image stack file after copying.
						if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_PROCESSING)
						{
							// The local file is deleted only after the success record, and the
							// boolean result is ignored, so an undeletable file stays behind
							// without affecting the status. The without-deletion job type keeps
							// the local file.
							localFileToCopy.delete();
							pm.mark("File delete");
						}
						
						// The event carries the image, its stack and the remote path, so listeners
						// are told where the copy now lives.
						BoxerImageProcessEvent event = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_REMOTE_IMAGE_COPIED, savingToNetworkDriveJob.getImage());
						event.setImageStack(savingToNetworkDriveTask.getImageStack());
						event.setImagePath(remoteXdceUncPath.getAbsolutePath());
						// Notification goes through the shared window instance rather than
						// m_MainFrame.
						BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(event);
						pm.mark("Remote file notification complete");
						
						// Finished is set only after notification; an exception thrown by a
						// listener sends the job to the catch and marks it failed even though the
						// file was copied.
						savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FINISHED);
					}
					catch (Exception e) 
					{
						// Any failure in the wait, the copy, the deletion or the notification ends
						// here.
						savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());
						savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
						
						String msg = "Failed to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath();
						Debug.warn(this, msg + " : " + e.getMessage());

						//  Popping up one message per XDCE is bad.
						//  Pop up only once per job in a queue.
						if ( !m_CopyFailure )
						{
							String popupMsg = "A problem was detected during a file copy procedure.\n\n";
							popupMsg += "From: " + localFileToCopy.getParent() + "\n";
							popupMsg += "To: " + remoteXdceUncPath.getParent() + "\n\n";
							popupMsg += "Once the scan completes you may need to manually copy files from \n";
							popupMsg += localFileToCopy.getParent() + "\n";
							popupMsg += "to the remote storage location.\n\n";
							popupMsg += "See the log file for details about the problem.\n\n";
							popupMsg += "Note that temporary files are deleted by INCell during initialization.\n";
							popupMsg += "Retrieve the files before restarting the software.";
							// showMessageDialog is modal, so process does not return until the
							// user closes the popup.
							JOptionPane.showMessageDialog(m_MainFrame, popupMsg, "Remote Drive Unavailable", JOptionPane.WARNING_MESSAGE);
						}
						
						// Set after the check, so the first failure shows the popup and later ones
						// only log until an XDCE or log-file job clears the flag.
						m_CopyFailure = true;
					}
				}
				else
				{
					savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_CANCELLED, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());
					Debug.warn(this, "Job is cancelled to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath());
					savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_CANCELLED);
				}
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_XDCE_FILE_CREATED ||
					 savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_D3D_LOG_CREATED)
			{
				// An XDCE or log-file job re-arms the popup, so the next image copy failure shows
				// a warning again.
				m_CopyFailure = false;
				File localFileToCopy = new File(savingToNetworkDriveJob.getPossibleLocalFilePath());
				File remoteXdceUncPath = new File(savingToNetworkDriveTask.getRemoteUncJobFolder(), localFileToCopy.getName());
				
				// Uses the same folder-created gate as image copies; without it the job is
				// recorded as cancelled.
				if (savingToNetworkDriveTask.isRemoteNetworkDriveFolderCreated()) 
				{
					try								
					{
						Debug.info(this, "Starting to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath());
						BoxerUtil.getSharedInstance().copyFileFast(localFileToCopy, remoteXdceUncPath);
										
						// An info.txt beside the local file is copied to the remote job folder
						// root if present; its absence is not an error.
						File localInfoTextFileToCopy = new File(localFileToCopy.getParent(), "info.txt");
						if (localInfoTextFileToCopy.exists())
						{
							BoxerUtil.getSharedInstance().copyFileFast(localInfoTextFileToCopy, new File(savingToNetworkDriveTask.getRemoteUncJobFolder(), localInfoTextFileToCopy.getName()));
						}
						
						// Remember the remote UNC path of the copied file in the task.
						savingToNetworkDriveTask.setRemoteXdceUncPath(remoteXdceUncPath.getAbsolutePath());
						savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_SUCCESS, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());
						Debug.info(this, "Finish copying file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath());
						// Unlike image jobs, this branch sends no event, deletes nothing and
						// leaves the popup flag cleared even on failure.
						savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FINISHED);
					}
					catch (Exception e) 
					{
						savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());				
						Debug.warn(this, "Failed to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath() + " : " + e.getMessage());
						savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
					}
				}
				else
				{
					savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_CANCELLED, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());
					Debug.warn(this, "Job is canceled to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceUncPath.getAbsolutePath());
					savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_CANCELLED);
				}
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_SUMMARY)
			{
				// _summarizeTask sets this job's status itself. The HTML copy below is outside any
				// try, so an exception there leaves process before the final refresh.
				_summarizeTask(savingToNetworkDriveJob, savingToNetworkDriveTask, savingToNetworkDriveStatus);
	            
	            File taskLogFile = new File(savingToNetworkDriveJob.getPossibleLocalFilePath());
	            // The HTML log is looked for in the same folder as the task log file, under a
	            // fixed name, and copied to the remote job folder root only if it exists.
	            File localHtmlLogFile = new File(taskLogFile.getParent(), "Save to Network.html");
	            
	            if (localHtmlLogFile.exists() == true)
	            {
	            	BoxerUtil.getSharedInstance().copyFileFast(localHtmlLogFile, new File(savingToNetworkDriveTask.getRemoteUncJobFolder(), localHtmlLogFile.getName()));
	            }
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_REVIEW_SCANS_COMPLETE ||
					 savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_REPORT_FILE_COMPLETE ||
					 savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_ANALYSES_COMPLETE)
			{
				// These job types take their remote folder from the job rather than the task and
				// skip the folder-created check, so they run even if setup failed.
				File localFileToCopy = new File(savingToNetworkDriveJob.getPossibleLocalFilePath());
				File remoteXdceUncPath = new File(savingToNetworkDriveJob.getPossibleRemoteFolderPath());
				File remoteXdceFile = new File(remoteXdceUncPath, localFileToCopy.getName());
				
				try		
				{
					Debug.info(this, "Starting to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceFile.getAbsolutePath());
					BoxerUtil.getSharedInstance().copyFileFast(localFileToCopy, remoteXdceFile);
					Debug.info("Finish copying file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceFile.getAbsolutePath());
					// On success only the job status is set, with no entry in the task record;
					// failure does add a task record entry.
					savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FINISHED);
						
					// Job type 10 deletes the local source file after copying.
					if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_ANALYSES_COMPLETE)
					{
						// Only the analyses job type deletes its source, after the status is
						// already finished; the delete result is ignored.
						localFileToCopy.delete();
					}
				}
				catch (Exception e) 
				{
					savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, localFileToCopy.getAbsolutePath(), remoteXdceFile.getAbsolutePath());
					Debug.warn(this, "Failed to copy file from " + localFileToCopy.getAbsolutePath() + " to " + remoteXdceFile.getAbsolutePath() + " : " + e.getMessage());
					savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
				}
			}
		}
		else
		{
			// A cancelled job touches no files: it sets the task's failure reason and records the
			// matching step, as cancelled for setup and copies but as failed for the two failure
			// reports.
			savingToNetworkDriveTask.setTaskFailedReason("Job Cancelled");
			
			if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_SETUP_CONNECTION)
			{
				// The start time is still stamped so the task log has a start even when setup was
				// cancelled.
				savingToNetworkDriveTask.markTaskStartTime();
				File remoteUncJobFolder = savingToNetworkDriveTask.getRemoteUncJobFolder();
				savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_CREATE_CONNECTION, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_CANCELLED, savingToNetworkDriveTask.getLocalImageStackDestinationFolder().getAbsolutePath(), remoteUncJobFolder.getAbsolutePath());			
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_IMAGER_ACQUISITION_FAILED)
			{
				savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_IMAGER_ACQUISITION, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, savingToNetworkDriveJob.getDescription(), null);
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_CREATE_LOCAL_IMAGE_FILE_FAILED)
			{
				savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_CREATE_LOCAL_IMAGE_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_FAILED, savingToNetworkDriveJob.getPossibleLocalFilePath(), null);
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_PROCESSING)
			{
				// Only the deleting processing type is recorded here; when cancelled, the
				// without-deletion, log-file, review, report and analyses types record nothing.
				File localFileToCopy = new File(savingToNetworkDriveJob.getPossibleLocalFilePath());
				File remoteXdceUncPath = new File(savingToNetworkDriveTask.getRemoteUncJobFolder(), localFileToCopy.getName());
				savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_CANCELLED, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());			
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_XDCE_FILE_CREATED)
			{
				File localFileToCopy = new File(savingToNetworkDriveJob.getPossibleLocalFilePath());
				File remoteXdceUncPath = new File(savingToNetworkDriveTask.getRemoteUncJobFolder(), localFileToCopy.getName());
				savingToNetworkDriveTask.recordJobProcessingStatus(SavingToNetworkDriveTask.JOB_TYPE_COPY_FILE, SavingToNetworkDriveTask.JOB_PROCESS_STATUS_CANCELLED, localFileToCopy.getAbsolutePath(), remoteXdceUncPath.getAbsolutePath());			
			}
			else if (savingToNetworkDriveJob.getJobType() == SavingToNetworkDriveJob.JOB_TYPE_SUMMARY)
			{
				// The summary still runs when cancelled so the task log is written; it then
				// overwrites the cancelled status with finished or failed.
				_summarizeTask(savingToNetworkDriveJob, savingToNetworkDriveTask, savingToNetworkDriveStatus);
			}
		}
		
		// Second refresh shows the final status set by the branch above.
		m_MainFrame.getProcessingQueueInfoDialog().refresh();
	}
	
	/**
	 * Stamps the end time, writes the task log, may delete local images that already exist
	 * remotely, and finally sets the job status from log creation alone; deletion problems never
	 * change the status.
	 */
	private void _summarizeTask(SavingToNetworkDriveJob savingToNetworkDriveJob, SavingToNetworkDriveTask savingToNetworkDriveTask, SavingToNetworkDriveStatus savingToNetworkDriveStatus)
	{
		boolean isLogFileCreated = false;
		savingToNetworkDriveTask.markTaskEndTime();
		String logFilePath = savingToNetworkDriveJob.getPossibleLocalFilePath();
		
		try
		{
			Debug.info(this, "Trying to create task log file : " + logFilePath);
			savingToNetworkDriveTask.createTaskLogFile(logFilePath);
			Debug.info(this, "Finish creating task log file : " + logFilePath);
			isLogFileCreated = true;
			// The log path is stored on the status only when the log was written.
			savingToNetworkDriveStatus.setLogFilePath(logFilePath);
		}
		catch (Exception e)
		{
			Debug.warn(this, "Failed to create task log file : " + e.getMessage());
		}
		
		// Auto-deletion of Boxer image files.
		if (savingToNetworkDriveTask.isTaskFinishedSuccessfully() && savingToNetworkDriveTask.isParentTaskFinishedSuccessfully() && 
			savingToNetworkDriveTask.getScanEndStatus() == SavingToNetworkDriveTask.SCAN_END_STATUS_FINISH &&
			savingToNetworkDriveTask.shouldDeleteTempImageFilesIfTaskSuccess())
		{
			// Reached only when the task and its parent task both succeeded, the scan ended with
			// the finish status, and the task asks for temp images to be deleted.
			Debug.info(this, "Waiting for analysis to complete...");
			
			// Wait for the review scan lock to be released before deleting anything.
			ReviewScanManager.getInstance().lock();
			// Same acquire-and-release wait: blocks until the review scan lock holder releases it,
			// then holds nothing during deletion.
			ReviewScanManager.getInstance().unlock();

			Debug.info(this, "Network file save successful. Attempting to remove local image files...");

			// Delete all files from the local folder that exist in the remote folder
			PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
			File srcFolder = savingToNetworkDriveTask.getLocalImageStackDestinationFolder();
			File dstFolder = savingToNetworkDriveTask.getRemoteUncJobFolder();
			
			// Both folder checks always run, so a missing local and a missing remote folder are
			// each logged.
			boolean isReadyForDelete = true;
			
			if (srcFolder == null || srcFolder.exists() == false)
			{
				Debug.warn("SaveToNetwork: Files not deleted. Local directory is not accessible.");
				isReadyForDelete = false;
			}
			
			if (dstFolder == null || dstFolder.exists() == false)
			{
				Debug.warn("SaveToNetwork: Files not deleted. Remote directory is not accessible.");
				isReadyForDelete = false;
			}
			
			if (isReadyForDelete == true)
			{
				// One filter for both listings means only TIFF and DV files are compared and
				// deleted; other local files stay.
				FileFilter fileFilter = this.new CleanedFileFilter();
				File[] srcFiles = srcFolder.listFiles(fileFilter);
				File[] dstFiles = dstFolder.listFiles(fileFilter);

				// Put the remote file names in a set for simple cross referencing
				HashSet<String> hashOfFiles = new HashSet<String>();
				
				for(File f : dstFiles)
				{
					// Matching is by file name only, with no size or content check; a local
					// A01.tif is deleted whenever the remote listing contains A01.tif.
					hashOfFiles.add(f.getName());
				}
				pm.mark("File lists built");
				
				// A null or empty local listing deletes nothing, but the perf mark below is still
				// taken.
				if(srcFiles != null && srcFiles.length > 0)
				{
					for(int i=0;i<srcFiles.length;i++)
					{
						// Remove the source file only if it exists in the remote folder
						if(hashOfFiles.contains(srcFiles[i].getName()))
						{
							try
							{
								// A failed delete is logged and the loop moves on to the next
								// file.
								if(srcFiles[i].delete() == false)
								{
									Debug.warn(this, "Failed to delete file " + srcFiles[i].getAbsolutePath());
								}
							}
							catch(Exception e)
							{
								Debug.warn(this, "Failed to delete file " + srcFiles[i].getAbsolutePath() + " : " + e.getMessage());
							}
						}
						else
						{
							// Local files without a remote counterpart are kept and each one is
							// logged.
							Debug.warn(this, "Skipped deletion of file " + srcFiles[i].getName() + " because the remote version does not exist in " + dstFolder.getAbsolutePath());
						}
					}
				}
				pm.mark("Local files deleted");
			}
		}
		
		// The status reflects only whether the task log was written, not whether any deletions
		// happened.
		if (isLogFileCreated)
		{
			savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FINISHED);
		}
		else
		{
			savingToNetworkDriveStatus.setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
		}
	}
	
	/**
	 * Accepts non-directory files whose names end in .tif, .tiff or .dv, ignoring case; for
	 * example A01.TIF is accepted, A01.jpg is rejected, and a folder named x.tif is rejected by
	 * the directory check.
	 */
	private class CleanedFileFilter implements FileFilter
	{

		@Override public boolean accept(File file)
		{
			if(file.isDirectory()) return false;
			// Lowercasing the name makes the suffix tests case-insensitive.
			String filename = file.getName().toLowerCase();
			if(filename.endsWith(".tif") || filename.endsWith(".tiff") || filename.endsWith(".dv")) return true;
			return false;
		}
	}

}
