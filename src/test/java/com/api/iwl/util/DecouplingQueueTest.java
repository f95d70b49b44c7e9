package com.api.iwl.util;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.data.DeconvolutionJob;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The deconvolution queue, with its workers running in the fixture's main window.
 */
public class DecouplingQueueTest
{
	@ClassRule
	public static final TestRule CONNECTED = TestImagerApplication.connectedInstrument();

	/** A job put after the queue was flushed (as a failed deconvolution save does) is still taken by a worker. */
	@Test(timeout = 120000)
	public void jobPutAfterAFlushIsTaken() throws Exception
	{
		TestImagerApplication.openMainWindow();
		DecouplingQueue queue = new DecouplingQueue();
		queue.flushQueue();
		DeconvolutionJob job = new DeconvolutionJob();
		job.setJobType(DeconvolutionJob.JOB_TYPE_INFORMATION);
		queue.put(job);
		for (int i = 0; i < 100 && queue.getQueueSize() > 0; i++)
		{
			Thread.sleep(100);
		}
		assertEquals(0, queue.getQueueSize());
	}
}
