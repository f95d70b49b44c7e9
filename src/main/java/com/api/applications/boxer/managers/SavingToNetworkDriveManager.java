/*
 * Turns scan and image-processing events into jobs on a background queue that copies files to a
 * network drive, and shows each job as a node in the processing queue dialog's tree. Callers set
 * the flag, image stack, XDCE file, local folder and remote path, then call createTask before the
 * plate scan starts. Both listener methods do nothing unless the flag is on and a current task
 * exists. On scan start the tree nodes are built and the connection job is queued before any image
 * jobs. Later events add copy jobs for images, XDCE, analysis, review-scan and report files, and a
 * summary job ends the task.
 */
package com.api.applications.boxer.managers;

import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.ProcessingJobTreeNodeObject;
import com.api.applications.boxer.data.SavingToNetworkDriveJob;
import com.api.applications.boxer.data.SavingToNetworkDriveTask;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.ui.dialogs.ProcessingQueueInfoDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BackgroundJobQueue;
import com.api.applications.boxer.utils.SavingToNetworkDriveConsumer;
import com.api.applications.boxer.utils.TiffFileFilter;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * A singleton manager that puts saving-to-network-drive jobs into a background job queue
 * and shows them in the processing queue dialog.
 *
 */
public class SavingToNetworkDriveManager implements ImageAcquirationEventListener, BoxerImageProcessEventListener
{

    /**
     * Created lazily by getSharedInstance; once it exists, the mainFrame argument of later calls
     * is ignored.
     */
    private static SavingToNetworkDriveManager s_Instance = null;
    /**
     * Supplies the scan manager the constructor listens to, and is handed to the queue consumer.
     */
    private BoxerAppWindow m_MainFrame = null;
    private ProcessingQueueInfoDialog m_ProcessingQueueInfoDialog = null;
    
    // the following data are set before a scan experiment
    private boolean m_SaveToNetworkDrive = false;
    /**
     * Unlike the other per-scan fields, the XDCE file reaches jobs only through the task built by
     * createTask.
     */
    private File m_XdceFile = null;
    private ImageStack m_ImageStack = null;
    /**
     * Read directly by several event branches (the root tooltip, the XDCE destination path, the
     * review-scan and report lookups), not through the task. Changing it after createTask
     * therefore affects those branches but not the task.
     */
    private File m_LocalImageStackDestinationFolder = null;
    private String m_RemoteNetworkDrivePath = null;
       
    /**
     * Has exactly one consumer, added in the constructor, which performs the queued jobs.
     */
    private BackgroundJobQueue m_BackgroundJobQueue = null;
    
    // set to current task and current job tree node after a scan experiment started
    
    private DefaultMutableTreeNode m_CurrentTaskJobTreeNode = null;
    /**
     * reset() does not clear this node; it is only replaced at the next plate scan start.
     * Analysis-file nodes therefore attach to the most recent scan's job node, even when a newer
     * task exists whose scan has not started.
     */
    private DefaultMutableTreeNode m_LastTaskJobTreeNode = null;
    /**
     * Every job created by the event handlers belongs to this task, unless an image event carries
     * its own task.
     */
    private SavingToNetworkDriveTask m_CurrentTask = null;
    
    
    /**
     * The method is synchronized, so two threads calling first at the same time cannot create two
     * instances.
     */
    public static synchronized SavingToNetworkDriveManager getSharedInstance(BoxerAppWindow mainFrame)
    {
        if (s_Instance == null)
        {
            s_Instance = new SavingToNetworkDriveManager(mainFrame);
        }
        
        return s_Instance;
    }
    
    private SavingToNetworkDriveManager(BoxerAppWindow mainFrame)
    {
        m_MainFrame = mainFrame;
        // The queue is configured and given its consumer before the listeners are registered at
        // the end. The handlers use the queue and dialog, so both must exist before any event can
        // arrive.
        m_BackgroundJobQueue = new BackgroundJobQueue("Saving to Network");
        // The maximum size and drain percentage come from the application config;
        // BackgroundJobQueue decides how they are applied.
        int queueMaxSize = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMaxQueueSize();
        int queueSizeDrainPct = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getDrainPct();
        m_BackgroundJobQueue.setQueueParams(queueMaxSize, queueSizeDrainPct);
        SavingToNetworkDriveConsumer consumer = new SavingToNetworkDriveConsumer(m_MainFrame);
        m_BackgroundJobQueue.addConsumer(consumer);
        
        m_ProcessingQueueInfoDialog = ProcessingQueueInfoDialog.getSharedInstance(m_MainFrame);

        m_MainFrame.getScanManager().addImageAcquirationEventListener(this); // to get plate scan status
        
        m_MainFrame.addBoxerImageProcessEventListener(this); // after an image is processed
    }    
    
    /**
     * Clears per-scan data so both listener methods return early until a new task is set up. It
     * leaves the queue, its pending jobs and m_LastTaskJobTreeNode untouched.
     */
    public void reset()
    {
        m_SaveToNetworkDrive = false;
        
        m_XdceFile = null;
        m_ImageStack = null;
        m_LocalImageStackDestinationFolder = null;
        m_RemoteNetworkDrivePath = null;
        
        m_CurrentTaskJobTreeNode = null;
        
        m_CurrentTask = null;
    }
    
    public BackgroundJobQueue getBackgroundJobQueue()
    {
        return m_BackgroundJobQueue;
    }
    
    /**
     * This flag gates both listener methods; when it is false, every event is ignored.
     */
    public boolean shouldSavingToNetworkDrive()
    {
        return m_SaveToNetworkDrive;    
    }
    
    public void setShouldSavingToNetworkDrive(boolean shouldSaveToNetworkDrive)
    {
        m_SaveToNetworkDrive = shouldSaveToNetworkDrive;    
    }
    
    public void setImageStack(ImageStack imageStack)
    {
        m_ImageStack = imageStack;
    }
    
    public void setXdceFile(File xdce)
    {
        m_XdceFile = xdce;
    }
    
    public void setLocalImageStackDestinationFolder(File localImageStackDestinationFolder)
    {
        m_LocalImageStackDestinationFolder = localImageStackDestinationFolder;
    }
    
    public void setRemoteNetworkDrivePath(String remoteNetworkDrivePath)
    {
        m_RemoteNetworkDrivePath = remoteNetworkDrivePath;
    }
    
    /**
     * Creates the current task using the following data (set before calling this method):
     * 1. image stack
     * 2. local image stack destination folder and xdce file
     * 3. which remote network drive to copy this image stack
     */
    public SavingToNetworkDriveTask createTask()
    {
        // Each call replaces the current task. The task receives the values the fields hold at
        // this moment, so later setter calls on the manager do not change it. m_ImageStack must be
        // set first, because its protocol is read here.
        m_CurrentTask = new SavingToNetworkDriveTask();
        m_CurrentTask.setImageStack(m_ImageStack);
        m_CurrentTask.setAutoLeadAcquisitionProtocol(m_ImageStack.getProtocol());
        m_CurrentTask.setLocalImageStackDestinationFolder(m_LocalImageStackDestinationFolder);
        m_CurrentTask.setRemoteNetworkDrivePath(m_RemoteNetworkDrivePath);
        m_CurrentTask.setXdceFile(m_XdceFile);
        return m_CurrentTask;        
    }
    
    public SavingToNetworkDriveTask getCurrentTask()
    {
        return m_CurrentTask;    
    }
        
    /**
     * Requires the XDCE file and local folder to be set, because getAbsolutePath is called on
     * both.
     */
    public void showInfo()
    {
        System.out.println("m_SaveToNetworkDrive = " + m_SaveToNetworkDrive);
        System.out.println("m_XdceFile = " + m_XdceFile.getAbsolutePath());
        System.out.println("m_LocalImageStackDestinationFolder = " + m_LocalImageStackDestinationFolder.getAbsolutePath());
        System.out.println("m_RemoteNetworkDrivePath = " + m_RemoteNetworkDrivePath); 
    }
    
    /*
     * Method defined in interface ImageAcquirationEventListener.
     * On plate scan start the task tree nodes, the connection job and jobs for already saved
     * tiff files are created; on cancel or failure the summary job is created unless the scan
     * contains deconvolution; a failed field image is reported as a job.
     */
    public void imageAcquirationStatusChanged(ImageAcquirationEvent event)
    {
        if (m_SaveToNetworkDrive)
        {         
            
        // Without a task there is nothing to attach jobs to, so the event is dropped before any
        // timing or tree work.
        if (m_CurrentTask == null)
        {
            return;
        }
                   

            /* Used to track performance */
            long t0 = System.currentTimeMillis();
                                
            // Scan start builds the tree. It adds the experiment root if needed, then a new
            // job-type node, then the connection job, then jobs for any files already on disk.
            if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED)
            {
                m_CurrentTask.markAcquisitionStartTime();
                
                // add Tree Root First
                
                DefaultMutableTreeNode rootNode = m_CurrentTask.getExperimentRootTreeNode();
                // The root node is reused if the task already has one. A second scan start for the
                // same task adds another job-type child under the same experiment node instead of
                // a new experiment node.
                if (rootNode == null)
                {
                    String experimentName = m_CurrentTask.getTaskDisplayName();
                    ProcessingJobTreeNodeObject jobRootTreeNodeObject = new ProcessingJobTreeNodeObject(experimentName, 
                            ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_EXPERIMENT);
                    jobRootTreeNodeObject.setToolTipText(m_LocalImageStackDestinationFolder.getAbsolutePath());
                    rootNode = m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobRootTreeNodeObject, m_ProcessingQueueInfoDialog.getRootNode());
                    m_CurrentTask.setExperimentRootTreeNode(rootNode);
                }
                
                // add child node for the jobs of this task
                ProcessingJobTreeNodeObject jobRootTreeNodeObject = new ProcessingJobTreeNodeObject("Saving to Network Drive Jobs", ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                            ProcessingJobTreeNodeObject.JOB_TREE_NODE_JOB_TYPE_ROOT);
                m_CurrentTaskJobTreeNode = m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobRootTreeNodeObject, rootNode);
                // Both fields point at the new node. Only the current one is cleared by reset,
                // while the last one stays for analysis results that arrive later.
                m_LastTaskJobTreeNode = m_CurrentTaskJobTreeNode;
                m_CurrentTask.setTaskJobTreeNode(m_CurrentTaskJobTreeNode);
                
                // Must run before any image job is created. It sets the task's remote UNC folder,
                // which later tooltips read and null-check.
                _createConnectionJob();
              
                // possibly some images are already saved in the local folder
                File[] templateImages = m_CurrentTask.getLocalImageStackDestinationFolder().listFiles(new TiffFileFilter());
                if( templateImages != null && templateImages.length > 0 )
                {
                   for(int i = 0 ;i < templateImages.length;i++ )
                   {
                      putSavingFileJobToQueue(templateImages[i].getAbsolutePath(),null, null);
                   }
                } 
            } 
            else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED)
            {
                // Cancel and failure record the end status and reason on the task. The summary job
                // then reads them when it ends the task.
                m_CurrentTask.setScanEndStatus(SavingToNetworkDriveTask.SCAN_END_STATUS_CANCELLED);
                m_CurrentTask.setTaskFailedReason("Plate Scan Cancelled");
                
                // When the scan contains deconvolution, no summary job is created here.
                if (!m_CurrentTask.isPlateScanContainsDeconvolution())
                {
                    _createSummaryJob();
                }
            } 
            else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED)
            {
                m_CurrentTask.setScanEndStatus(SavingToNetworkDriveTask.SCAN_END_STATUS_FAILED);
                m_CurrentTask.setTaskFailedReason("Plate Scan Failed");
                
                if(!m_CurrentTask.isPlateScanContainsDeconvolution())
                {
                    _createSummaryJob();
                }
            } 
            else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED)
            {
                // do nothing
            } 
            else if (event.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED
                    && event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN
                    && event.shouldImageFileBeSaved())
            {         
                // do nothing
            } 
            else if (event.getEventID() == ImageAcquirationEvent.EID_FAILED_TO_RECEIVE_FIELD_IMAGE)
            {
                // A failed field image becomes a queued job and a warning, but gets no tree node
                // in the dialog.
                ChannelSetupInfo currentChannelSetupInfo = event.getCurrentChannelSetupInfo();
                WellInfo currentWellInfo = event.getCurrentWellInfo();
                int currentFieldIndex = event.getCurrentFieldIndex();
                SavingToNetworkDriveJob failedToAcquireImageJob =  new SavingToNetworkDriveJob(m_CurrentTask);
                failedToAcquireImageJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_IMAGER_ACQUISITION_FAILED);
                String jobDescription = "Image acquisition for well '" + currentWellInfo.getWellID() + "' wavelength '" +  
                currentChannelSetupInfo.toString() + "' field index " + currentFieldIndex;
                failedToAcquireImageJob.setDescription(jobDescription);
                m_BackgroundJobQueue.put(failedToAcquireImageJob);
                Debug.warn(this,jobDescription + " failed");
            }
            

            
            /* Used to track performance */
            long dtMillis = System.currentTimeMillis() - t0;
            // Only handlers that took more than 2 ms are logged, to keep the log quiet for fast
            // events.
            if(dtMillis>2)
            {
                Debug.info(this," event "+event.getEventID()+", dt="+dtMillis);
            }
        }
    }

    
    /*
     * Method defined in interface BoxerImageProcessEventListener            
     */
    public void boxerImageProcessed(BoxerImageProcessEvent event)
    {
        if (m_SaveToNetworkDrive)
        {
            if (m_CurrentTask == null)
            {
                return;
            }        

            /* Used to track performance */
            long t0 = System.currentTimeMillis();
            
            // All three saved events go through putSavingFileJobToQueue with the event's own task.
            // A file can therefore belong to a task other than m_CurrentTask.
            if (event.getEventID() == BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_SUCCESS || event.getEventID() == BoxerImageProcessEvent.EID_DV_IMAGE_FILE_SAVED_SUCCESS || event.getEventID() == BoxerImageProcessEvent.EID_D3D_LOG_CREATED)
            {
                // image file saved locally
                putSavingFileJobToQueue(event.getImagePath(), (Image)event.getValue(), event.getSavingToNetworkDriveTask());
            }
            else if (event.getEventID() == BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_FAILED)
            {
                // failed to create file
                String imagePath = (String)event.getValue();
                // The failure is queued as a job carrying the path that could not be written, with
                // no tree node.
                SavingToNetworkDriveJob failedToCreateLocalTiffFileJob =  new SavingToNetworkDriveJob(m_CurrentTask);
                failedToCreateLocalTiffFileJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_CREATE_LOCAL_IMAGE_FILE_FAILED);
                failedToCreateLocalTiffFileJob.setPossibleLocalFilePath(imagePath);
                m_BackgroundJobQueue.put(failedToCreateLocalTiffFileJob);
                Debug.warn(this,"Failed to create local tiff image file " + imagePath);
            }
            else if (event.getEventID() == BoxerImageProcessEvent.EID_XDCE_FILE_SAVED_SUCCESS)
            {
                SavingToNetworkDriveJob saveXdceFileJob =  new SavingToNetworkDriveJob(m_CurrentTask);
                saveXdceFileJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_XDCE_FILE_CREATED);
                
                // The event value is the saved XDCE path. A leading tilde is dropped from its
                // name, e.g. "~plate1.xdce" becomes "plate1.xdce". The job path is that name
                // inside the local destination folder, not the saved path itself.
                String xdceFilePath = (String)event.getValue();
                String xdceFileName = new File(xdceFilePath).getName();
                if(xdceFileName.startsWith("~"))
                   xdceFileName = xdceFileName.substring(1); // get rid of leading ~

                File destinationFile = new File(m_LocalImageStackDestinationFolder, xdceFileName); 

                saveXdceFileJob.setPossibleLocalFilePath(destinationFile.getAbsolutePath());
               
                String description = "Copy XDCE file " + destinationFile.getName();
                ProcessingJobTreeNodeObject jobTreeNodeObject = new ProcessingJobTreeNodeObject(description, ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                        ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB);
                jobTreeNodeObject.setJobStatus(saveXdceFileJob.getSavingToNetworkDriveStatus());
                // The remote folder is null until a connection job has set it, so the tooltip is
                // only added when it exists.
                File remoteFolder = m_CurrentTask.getRemoteUncJobFolder();
                if(remoteFolder != null)
                {
                   jobTreeNodeObject.setToolTipText("Copy " + destinationFile.getAbsolutePath() + " to " + remoteFolder.getAbsolutePath());
                }                  
                m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobTreeNodeObject, m_CurrentTaskJobTreeNode);
                m_ProcessingQueueInfoDialog.refresh();
                // The XDCE copy job is put on the queue before the summary job. The summary's put
                // is deferred further through invokeLater.
                m_BackgroundJobQueue.put(saveXdceFileJob);
                
                // The XDCE save marks a normal finish and always creates the summary job, whether
                // or not the scan contains deconvolution.
                m_CurrentTask.setScanEndStatus(SavingToNetworkDriveTask.SCAN_END_STATUS_FINISH);
                _createSummaryJob();
            }
            else if (event.getEventID() == BoxerImageProcessEvent.EID_REVIEW_SCAN_ANALYSES_FINISHED)
            {    
                // For this event, getValue is the local analysis directory and getValue1 is the
                // remote destination folder.
                File dir = (File)event.getValue();
                File remoteFolder = (File)event.getValue1();
                
                File[] analysisLog  = dir.listFiles();
                for(File f : analysisLog){
                    // Only files whose names begin with the directory name, then the XDCE suffix,
                    // then a dot are copied. For a directory "P1" that means names starting with
                    // "P1" plus the suffix plus ".".
                    if(f.getName().startsWith(dir.getName()+XDCEManagerConstants.XDCE_SUFFIX + "."))
                    {
                        SavingToNetworkDriveJob saveFileJob =  new SavingToNetworkDriveJob(m_CurrentTask);
                        saveFileJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_ANALYSES_COMPLETE);
                        saveFileJob.setPossibleLocalFilePath(f.getAbsolutePath());
                        saveFileJob.setPossibleRemoteFolderPath(remoteFolder.getAbsolutePath());
                        String description = "Copy analysis file " + f.getName();
                        ProcessingJobTreeNodeObject jobTreeNodeObject = new ProcessingJobTreeNodeObject(description, ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                                ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB);
                        jobTreeNodeObject.setJobStatus(saveFileJob.getSavingToNetworkDriveStatus());
                        if(remoteFolder != null)
                        {
                           jobTreeNodeObject.setToolTipText("Copy " + f.getAbsolutePath() + " to " + remoteFolder.getAbsolutePath());
                        }
                        // The node goes under the last scan's job node and is skipped when none
                        // exists yet. The job is queued either way.
                        if (m_LastTaskJobTreeNode != null)
                        {
                            m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobTreeNodeObject, m_LastTaskJobTreeNode);
                        }
                        m_ProcessingQueueInfoDialog.refresh();
                        m_BackgroundJobQueue.put(saveFileJob,true);
                    }
                } 
            }
            else if(event.getEventID() == BoxerImageProcessEvent.EID_ALL_REVIEW_SCANS_FINSISHED)
            {
                SavingToNetworkDriveJob saveFileJob =  new SavingToNetworkDriveJob(m_CurrentTask);
                saveFileJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_REVIEW_SCANS_COMPLETE);
                String fileName = "ReviewScanProtocolChain.xfpc";
                // The XFPC file is looked for in the folder FileUtility returns as the grandparent
                // of the local destination folder. Its remote target is the grandparent of the
                // task's remote UNC folder.
                File grandaParentFolder = null;
                if((grandaParentFolder = FileUtility.getGrandparentFolder(m_LocalImageStackDestinationFolder))!=null)
                {
                   File xfpcFile = new File(grandaParentFolder,fileName);
                   // If the file does not exist, no job is queued and the job object created above
                   // is discarded.
                   if(xfpcFile.exists())
                   {
                      File remoteFolderParent =  FileUtility.getGrandparentFolder(m_CurrentTask.getRemoteUncJobFolder()); 
                      saveFileJob.setPossibleLocalFilePath(xfpcFile.getAbsolutePath());
                      // An empty string is used as the remote folder when no remote grandparent
                      // can be found.
                      saveFileJob.setPossibleRemoteFolderPath(remoteFolderParent != null?remoteFolderParent.getAbsolutePath():"");
                      String description = "Copy XFPC file " + xfpcFile.getName();
                      ProcessingJobTreeNodeObject jobTreeNodeObject = new ProcessingJobTreeNodeObject(description, ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                              ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB);
                      jobTreeNodeObject.setJobStatus(saveFileJob.getSavingToNetworkDriveStatus());
                      if(remoteFolderParent != null)
                      {
                         jobTreeNodeObject.setToolTipText("Copy " + xfpcFile.getAbsolutePath() + " to " + remoteFolderParent.getAbsolutePath());
                      }
                      m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobTreeNodeObject, m_CurrentTaskJobTreeNode);
                      m_ProcessingQueueInfoDialog.refresh();
                      m_BackgroundJobQueue.put(saveFileJob);
                   }
                }
            }
            else if(event.getEventID() == BoxerImageProcessEvent.EID_REPORT_FILE_SAVED_SUCCESS)
            {
                SavingToNetworkDriveJob saveFileJob =  new SavingToNetworkDriveJob(m_CurrentTask);
                saveFileJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_REPORT_FILE_COMPLETE);
                // The event value is a file name that is resolved against the local destination
                // folder.
                String fileName = (String)event.getValue(); 
                File reportSourceFile = null;
                // The assignment only checks that the local destination folder is set. The report
                // is then looked for directly inside it.
                if((reportSourceFile = m_LocalImageStackDestinationFolder)!=null)
                {
                   File reportFile = new File(reportSourceFile,fileName);
                   if(reportFile.exists())
                   {
                      File destFile =  m_CurrentTask.getRemoteUncJobFolder(); 
                      saveFileJob.setPossibleLocalFilePath(reportFile.getAbsolutePath());
                      saveFileJob.setPossibleRemoteFolderPath(destFile.getAbsolutePath());
                      String description = "Copy Report file " + reportFile.getName();
                      ProcessingJobTreeNodeObject jobTreeNodeObject = new ProcessingJobTreeNodeObject(description, ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                              ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB);
                      jobTreeNodeObject.setJobStatus(saveFileJob.getSavingToNetworkDriveStatus());
                      if(destFile != null)
                      {
                         jobTreeNodeObject.setToolTipText("Copy " + reportFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
                      }
                      m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobTreeNodeObject, m_CurrentTaskJobTreeNode);
                      m_ProcessingQueueInfoDialog.refresh();
                      m_BackgroundJobQueue.put(saveFileJob);
                   }
                }
            }
           
            /* Used to track performance */
            long dtMillis = System.currentTimeMillis() - t0;
            if(dtMillis>2)
            {
                Debug.info(this," event "+event.getEventID()+", dt="+dtMillis);
            }
        }
    }
    
    /**
     * Put a file saving job into the job queue.
     * 
     * The tree node of the job is added on the event dispatch thread.
     */
    private void putSavingFileJobToQueue(String imagePath, Image boxerImageInfo,SavingToNetworkDriveTask task)
    {
        // The job belongs to the task carried by the event when there is one, and otherwise to the
        // current task.
        SavingToNetworkDriveJob saveFileJob = null;
        if( task != null )
        {
            // the job belongs to the task given by the event
            saveFileJob = new SavingToNetworkDriveJob(task); 
        }
        else
        {
             saveFileJob = new SavingToNetworkDriveJob(m_CurrentTask);  
        }
        
           // Files are kept after copying when the delete policy is DELETE_ON_PLATE_COMPLETION or
           // the current protocol has analysis; otherwise plain processing is used. The check
           // reads ProtocolConfig's current protocol, not the task's protocol.
           if (BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getDeletePolicy() == BoxerConfigConstants.SaveToNetworkDeletePolicy.DELETE_ON_PLATE_COMPLETION
              || ProtocolConfig.getCurrentProtocol().protocolHasAnalysis()
              )
          {
             saveFileJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_PROCESSING_WITHOUT_DELETION);
          }
          else 
          {
             saveFileJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_PROCESSING);
          }
        
        saveFileJob.setImage(boxerImageInfo);
        saveFileJob.setPossibleLocalFilePath(imagePath);        
        final String localFilePath = imagePath;
        // The node and the job share this status object, which is how the tree shows the progress
        // of the copy.
        final IProcessingQueueJobStatus saveToNetworkDriveStatus = saveFileJob.getSavingToNetworkDriveStatus();
       
        // The node is built later on the event dispatch thread, while the job is put on the queue
        // at once below. The consumer may start the copy before its node appears.
        SwingUtilities.invokeLater(new RunnableWithArgs(localFilePath,saveToNetworkDriveStatus){
            public void run()
                {
                   String imagePath = (String)getArgs()[0];
                   IProcessingQueueJobStatus saveStatus = (IProcessingQueueJobStatus)getArgs()[1];
                   File imageFile = new File(imagePath);
                   String description = "Copy image file " + imageFile.getName();
                   ProcessingJobTreeNodeObject jobTreeNodeObject = new ProcessingJobTreeNodeObject(description, ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                           ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB);
                   jobTreeNodeObject.setJobStatus(saveStatus);
                   // Read when the runnable runs, so the tooltip shows the remote folder of the
                   // task that is current then, not of the job's own task.
                   File remoteFolder = m_CurrentTask.getRemoteUncJobFolder();
                   
                   if(remoteFolder != null)
                   {
                      jobTreeNodeObject.setToolTipText("Copy " + imagePath + " to " + remoteFolder.getAbsolutePath());
                   }
                   m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobTreeNodeObject, m_CurrentTaskJobTreeNode);
                   m_ProcessingQueueInfoDialog.refresh();                     
                } 
             }); 
        m_BackgroundJobQueue.put(saveFileJob);
    }
    
    
    /*
        Job 1: Create remote UNC folder <remote root>\<protocol name>\<image stack folder name>
    */
    private void _createConnectionJob()
    {
        // The connection job's tooltip names the remote folder it creates.
        SavingToNetworkDriveJob connectionJob =  new SavingToNetworkDriveJob(m_CurrentTask);
        connectionJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_SETUP_CONNECTION);
        
        // remote root folder
        File remoteRootFolder = new File(m_CurrentTask.getRemoteNetworkDrivePath());
        
        // protocol folder
        File protocolFolder = new File(remoteRootFolder, m_CurrentTask.getProtocolName()); 
        
        // image stack folder
        File currentImageStackFolder = new File(protocolFolder, m_CurrentTask.getImageStackFolderName());
        m_CurrentTask.setRemoteUncJobFolder(currentImageStackFolder);
        
        String description = "Connect to " + m_CurrentTask.getRemoteNetworkDrivePath();
        ProcessingJobTreeNodeObject jobTreeNodeObject = new ProcessingJobTreeNodeObject(description, ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB );
        jobTreeNodeObject.setJobStatus(connectionJob.getSavingToNetworkDriveStatus());
        jobTreeNodeObject.setToolTipText("Create remote UNC folder " + currentImageStackFolder.getAbsolutePath());
        m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobTreeNodeObject, m_CurrentTaskJobTreeNode);
        m_ProcessingQueueInfoDialog.refresh();
        
        m_BackgroundJobQueue.put(connectionJob);
    }
    
    /*
        Generate task log file after plate scanning ended
    */
    private void _createSummaryJob()
    {
        // The end time is set before the summary job is created, so the log written by this job
        // can include it.
        m_CurrentTask.markAcquisitionEndTime();
        
        BoxerConfigConstants.SaveToNetworkDeletePolicy deletePolicy = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getDeletePolicy();
        // Temporary image files are deleted on task success when a review scan is in progress or
        // the policy is DELETE_ON_PLATE_COMPLETION.
        m_CurrentTask.setDeleteTempImageFilesIfTaskSuccess(ReviewScanManager.getInstance().isReviewScanInProcess() || deletePolicy == BoxerConfigConstants.SaveToNetworkDeletePolicy.DELETE_ON_PLATE_COMPLETION);
        
        SavingToNetworkDriveJob summaryJob =  new SavingToNetworkDriveJob(m_CurrentTask);
        summaryJob.setJobType(SavingToNetworkDriveJob.JOB_TYPE_SUMMARY);

        // The job's local path is the task's own log file path, which the queue consumer is to
        // generate.
        String summaryFilePath = m_CurrentTask.getLogFilePath();
        summaryJob.setPossibleLocalFilePath(summaryFilePath);
        
        ProcessingJobTreeNodeObject jobTreeNodeObject = new ProcessingJobTreeNodeObject("Generate task log file", ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE, 
                ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB );
        jobTreeNodeObject.setJobStatus(summaryJob.getSavingToNetworkDriveStatus());

        jobTreeNodeObject.setToolTipText("Generate log file " + summaryFilePath);
        m_ProcessingQueueInfoDialog.addProcessingJobTreeNodeObject(jobTreeNodeObject, m_CurrentTaskJobTreeNode);
        m_ProcessingQueueInfoDialog.refresh();
        
        // The put is deferred to the event dispatch thread. The summary job therefore enters the
        // queue after the current handler returns, behind runnables already posted, such as
        // image-job nodes.
        SwingUtilities.invokeLater(new RunnableWithArgs(summaryJob){
        	public void run()
        		{
        			SavingToNetworkDriveJob jobToRun = (SavingToNetworkDriveJob)getArgs()[0];
        			m_BackgroundJobQueue.put(jobToRun);
        		}
        }); 
        
    }
    
    /**
     * Returns the path set before the scan, not the remote folder built by the connection job.
     */
    public String getRemoteNetworkDrivePath()
    {
        return m_RemoteNetworkDrivePath;
    }
}
