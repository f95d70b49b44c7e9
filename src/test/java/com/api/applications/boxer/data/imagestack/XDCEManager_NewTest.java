/*
 * Checks that XDCEManager keeps handling jobs when the batch analysis queue file cannot be opened.
 * A folder is made at the queue file's path, and a batch job for a stack is handed to the manager.
 * Next comes a cancelled deconvolution job whose experiment counts a latch down when told of the
 * cancellation. The shared test application is started before the class and restored after it.
 */
package com.api.applications.boxer.data.imagestack;

import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.data.DeconvolutionJob;
import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class XDCEManager_NewTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	/** A batch analysis queue file that cannot be opened for writing does not hold up the jobs queued after it. */
	@Test(timeout = 60000)
	public void unopenableBatchQueueFileDoesNotHoldUpLaterJobs() throws Exception
	{
		// A folder stands where the queue file should be
		File queue = new File(PreferenceConfigInfo.getSharedInstance().getApplicationBatchAnalysisQueueFilePath());
		// A directory at the file's path makes opening it for writing fail. The finally block
		// removes it; File.delete removes only an empty folder.
		queue.mkdirs();
		try
		{
			ImageStack stack = new ImageStack();
			stack.setProtocol(new AcquisitionProtocol(false));
			stack.getProtocol().getAddToBatchAnalysisQueue().setAddToBatchAnalysisQueueCheckBox(true);
			stack.getProtocol().getAddToBatchAnalysisQueue().setAnalysis_protocol_name("analysis.xap");
			HashMap<String, Object> batch = new HashMap<String, Object>();
			batch.put(XDCEManagerConstants.XDCE_ADDTOBATCH_KEY, stack);
			batch.put(XDCEManagerConstants.XDCE_NAME_KEY, "plate1.xdce");
			// The batch job is a map holding the stack under the add-to-batch key and the plate
			// name under the name key.
			XDCEManagerFactory.getXDCEManager().handleJob(batch);

			// The next job: a cancelled deconvolution job, which the manager reports to its experiment
			CountDownLatch reported = new CountDownLatch(1);
			DeconvolutionJob job = new DeconvolutionJob();
			job.setExperiment(new Experiment()
			{
				@Override
				public void jobCancelled(String well, int column, int channel, int field, int timePoint, int fields, String ex, String em)
				{
					reported.countDown();
				}
			});
			// Only a job with cancelled status is reported to the experiment through jobCancelled.
			job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.JOB_STATUS_CANCELLED);
			HashMap<String, Object> cancelled = new HashMap<String, Object>();
			cancelled.put(XDCEManagerConstants.CURRENT_DECON_JOB_KEY, job);
			XDCEManagerFactory.getXDCEManager().handleJob(cancelled);

			// The latch is reached only if the manager got past the batch job. A 30 second wait
			// keeps the failure inside the 60 second timeout.
			assertTrue(reported.await(30, TimeUnit.SECONDS));
		}
		finally
		{
			queue.delete();
		}
	}
}
