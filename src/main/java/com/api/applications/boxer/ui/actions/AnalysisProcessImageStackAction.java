/*
 * Runs the analyses of an AnalysisModel's current image stack. Each static entry point creates a
 * throwaway instance. All but the review-scan entry first call _executeWells, which analyses the
 * whole plate at once and queues each well with AnalysisProcessImageStackForWellAction. _execute
 * then starts a SwingWorker that runs the plate-level analyses off the UI thread. Static state
 * ties the workers together: m_IsListening counts workers in progress, so the analysis-started and
 * analysis-finished events and the scan mode change only for the first and last of them.
 * s_IsRunning is set while a review-scan worker runs; other workers wait for it to clear, and a
 * reset is skipped. When a worker finishes, done() continues or ends the review scan based on the
 * analysis status.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.applications.boxer.data.analysis.AnalysisModel.ProcessingReason;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.managers.SavingToNetworkDriveManager;
import com.api.applications.boxer.robotics.RoboticsControlDialog;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.components.BoxerToolBarData;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.managers.ScanManager;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.IJyResults;
import com.api.scripting.IJyResults.ResultsStatus;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.python.core.PyException;

public class AnalysisProcessImageStackAction
		extends Component
{
	/**
	 * 
	 * We need to know when we're done processing an image stack.
	 * Subclasses can implement this interface to perform a task when we are finished with the review scan's analysis
	 */
	public interface IProcessingImageStackCompleteTask
	{
		/**
		 * Run an image stack processor job after a review scan has completed
		 */
		public void processReviewScanOnAnalysisFinish();
	}

	private AnalysisModel m_Model;

	private IJyAnalysis m_Analysis;

	private IProcessingImageStackCompleteTask m_Task;

	private AnalysisModel.ProcessingReason m_Reason;
	
	/**
	 * Only the event thread changes this count: it goes up in the posted Runnable and down in
	 * done().
	 */
	static int m_IsListening = 0;
	/**
	 * Used only to give each worker thread its own name.
	 */
	static int s_InstanceCount = 0;
	/**
	 * Only review-scan workers set this flag, and it is cleared in their done().
	 */
	private static boolean s_IsRunning = false;

	public static void execFromAnalysisReset(AnalysisModel model) {
		AnalysisProcessImageStackAction a = new AnalysisProcessImageStackAction();
		// A reset that comes while a review-scan analysis is running is dropped, not queued.
		if(!s_IsRunning)
		{
			a._executeWells(model, ProcessingReason.RELOAD);
			a._execute(model, null, null, ProcessingReason.RELOAD);
		}

	}

	public static void execDuringReviewScan(AnalysisModel model, IProcessingImageStackCompleteTask task)
	{
		AnalysisProcessImageStackAction a = new AnalysisProcessImageStackAction();
		a._execute(model, null, task, ProcessingReason.REVIEW_SCAN);
	}

	public static void execFromRunAll(AnalysisModel model)
	{
		AnalysisProcessImageStackAction a = new AnalysisProcessImageStackAction();
		a._executeWells(model, ProcessingReason.MANUAL_RUN_ALL);
		a._execute(model, null, null, ProcessingReason.MANUAL_RUN_ALL);
	}

	public static void execFromRun(AnalysisModel model, IJyAnalysis analysis)
	{
		AnalysisProcessImageStackAction a = new AnalysisProcessImageStackAction();
		// The chosen analysis's old results file is removed before the rerun; the worker removes
		// it again before processing.
		if(model != null && analysis != null)
			model.removeResultsFile(analysis.getInstanceName());
		a._executeWells(model, ProcessingReason.MANUAL_RUN);
		a._execute(model, analysis, null, ProcessingReason.MANUAL_RUN);
	}

	private AnalysisProcessImageStackAction()
	{
	}

	private void _executeWells(AnalysisModel model, ProcessingReason reason)
	{
		ImageStack iStack = model.getCurrentImageStack(); 
		// Per-well processing always runs for Run and Run All; for a reset it runs only when the
		// protocol defines analyses.
		boolean hasAnalyses = iStack.getProtocol().protocolHasAnalysis();
		
		// Check combination of inputs 
		if ((reason == ProcessingReason.MANUAL_RUN_ALL) || // 'Run All' is selected
			(reason == ProcessingReason.MANUAL_RUN) || // from 'Run' button
			hasAnalyses) // protocol has analyses
		{
			// Analyze each well separately
			Set<String> wellIds = new HashSet<String>();

			// The set removes duplicates, so a well with several images is queued only once.
			for (Image img: model.getCurrentImageStack().getImagesElement().getImageSet())
				wellIds.add(ImageStack.makeIdFromLabel(img.getWellLabel()));

			// process the whole plate
			AnalysisProcessImageStackForWellAction.exec(model, iStack, null);
			
			// process an individual well
			for (String wellId : wellIds)
				AnalysisProcessImageStackForWellAction.exec(model, iStack, wellId);
		}

		// Otherwise do nothing

	}

	private void _execute(AnalysisModel model,
							IJyAnalysis analysis,
							IProcessingImageStackCompleteTask task,
							ProcessingReason reason)
	{
		// These are stored in fields so the anonymous worker can read them on its background
		// thread.
		m_Model = model;
		m_Analysis = analysis;
		m_Task = task;
		m_Reason = reason;

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() 
			{
				// The status stays Unknown unless an analysis run sets it. With Unknown, done()
				// neither continues the review scan nor finishes the robotics plate scan.
				IJyResults.ResultsStatus m_Status = IJyResults.ResultsStatus.Unknown;

				@Override
				protected Void doInBackground() throws Exception
				{
					Thread.currentThread().setName("AnalysisWorkerBThread-"+ (s_InstanceCount++));
					
					// Don't proceed if an analysis is already in progress.
					while( s_IsRunning )
					{
						Thread.sleep( 100 );
					}
					
					if( m_Reason == ProcessingReason.REVIEW_SCAN )
					{
						s_IsRunning = true;
					}
					
					try
					{
						// UI and scanner state are changed on the event thread. Only the first
						// worker in progress sends the started event and puts the scanner into
						// scan-in-process mode.
						SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									if(m_IsListening == 0)
									{
										{
											ImageAcquirationEvent evt = new ImageAcquirationEvent(ImageAcquirationEvent.EID_ANALYSIS_STARTED, ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN);
											BoxerAppWindow.getSharedInstance().imageAcquirationStatusChanged(evt);
										}
										
										ScanManager.getSharedInstance().setScanMode(4);
										ScanManager.getSharedInstance().setScanInProcess(true);
									}
									m_IsListening++;
								}
								
							});
						
						// Reload, Run All and review scan run every active analysis; a manual Run
						// runs only the given one.
						if(m_Reason != ProcessingReason.MANUAL_RUN)
						{
							assert(m_Model != null);
							assert(m_Analysis == null);

							ImageStack iStack = m_Model.getCurrentImageStack();
	        				
	        				boolean protocolHasAnalysis = iStack.getProtocol().protocolHasAnalysis();
							// The review is automatic only when wells are selected and the
							// review-scan protocol and its analysis are both enabled.
							boolean isAutoReviewScan = iStack.getProtocol().hasSelectedWells()
								&& iStack.getProtocol().getReviewScanProtocol().isUseReviewScanProtocol()
								&& iStack.getProtocol().getReviewScanProtocol().isUseReviewScanAnalysis();
	        			
				        	// Process review scan only if analysis was not skipped
	        				// or the protocol has had analysis
							if( m_Reason != ProcessingReason.REVIEW_SCAN ||
							    (m_Reason == ProcessingReason.REVIEW_SCAN &&
							     protocolHasAnalysis))
							{
								m_Status = m_Model.processImageStackUsingActiveAnalyses(m_Reason,isAutoReviewScan); //Analysis status - complete or cancelled			                    
							}
						}
						else if(m_Reason == ProcessingReason.MANUAL_RUN)
						{
							assert(m_Model != null);
							assert(m_Analysis != null);
							
							ImageStack iStack = m_Model.getCurrentImageStack();
							
							try
							{
								//remove results
								Debug.debug("Removing existing results file");
								
								// Clearing the old results first means the rerun's output is not
								// mixed with the previous run's. A PyException is only printed,
								// and the status stays Unknown.
								m_Model.removeResultsFile(m_Analysis.getInstanceName());
								m_Model.processImageStackUsingGivenAnalysis(iStack, m_Analysis);
							}
							catch(PyException e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(Throwable t)
					{
						// A failed analysis did not complete: it ends as a cancelled one, so
						// the review scan chain stops and robotics finishes the plate scan.
						Debug.warn("Failed to process the image stack", t);
						m_Status = IJyResults.ResultsStatus.Cancelled;
					}
					return null;
				}

				@Override
				protected void done()
				{
					try
					{
						// done() runs on the event thread, matching the increment posted from
						// doInBackground.
						m_IsListening--;
						if (m_Reason == ProcessingReason.REVIEW_SCAN)
							s_IsRunning = false;
						// Only when the last worker finishes is the finished event sent, the scan
						// mode reset and the scanner marked available.
						if(m_IsListening == 0)
						{
							{
								ImageAcquirationEvent evt = new ImageAcquirationEvent(ImageAcquirationEvent.EID_ANALYSIS_FINISHED, ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN);
								BoxerAppWindow.getSharedInstance().imageAcquirationStatusChanged(evt);
							}
								
							ScanManager.getSharedInstance().setScanMode(0);
							ScanManager.getSharedInstance().setScanInProcess(false);
							BoxerToolBarData.getInstance().setScannerAvailable();
						}
		
						// Notify the review scan task once its analysis has finished
						if (m_Task != null)
						{
							// For example, a Complete review-scan analysis calls the task to go
							// on. A Cancelled one, including a failed one, finishes the plate scan
							// only when the robotics server is active.
							if (m_Status == ResultsStatus.Complete)
							{
								m_Task.processReviewScanOnAnalysisFinish();
							}
							else if(RoboticsServerSocketManager.isActive())
							{
								if(m_Status == ResultsStatus.Cancelled)
									RoboticsControlDialog.getRoboticsControlDialog().finishPlateScan();
							}
						}
					}
					finally
					{
						// Clearing the flag again in finally means waiting workers are released
						// even if the notification code above throws.
						if (m_Reason == ProcessingReason.REVIEW_SCAN)
							s_IsRunning = false;
						// The review scan manager is unlocked only for review scans, and only when
						// saving to a network drive is enabled.
						if (m_Reason == ProcessingReason.REVIEW_SCAN 
								&& SavingToNetworkDriveManager.getSharedInstance(null).shouldSavingToNetworkDrive())
							ReviewScanManager.getInstance().unlock();
					}
				}
			};
		// Returns at once; the background and done() steps run later.
		worker.execute();
	}

}
