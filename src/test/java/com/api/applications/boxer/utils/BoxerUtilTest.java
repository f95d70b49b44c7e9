package com.api.applications.boxer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.xml.sax.SAXParseException;

public class BoxerUtilTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@ClassRule
	public static TestRule application = TestImagerApplication.connectedInstrument();

	/**
	 * Saving over a corrupt protocol file is refused by SaveProtocolFileAction on this error.
	 */
	@Test(expected = SAXParseException.class)
	public void lockCheckOfACorruptProtocolFileGivesTheParseError() throws Exception
	{
		File file = tmp.newFile("Corrupt.xaqp");
		// The document stops inside an end tag, so it cannot be parsed.
		Files.write(file.toPath(), "<AutoLeadAcquisitionProtocol version=\"1.0\"><PlateMap></AutoLead".getBytes(StandardCharsets.ISO_8859_1));
		// Expected to throw the parse error rather than return a lock state.
		BoxerUtil.getSharedInstance().isProtocolLockedByAdministrator(file);
	}

	/**
	 * The log capture (StateRecorderTreePanel) lists the application's logs: the one a start
	 * writes last, the one it archived before it.
	 */
	@Test
	public void logCaptureFindsTheLatestAndPastApplicationLogs()
	{
		// Rotating logs only for this test; turned off again in finally.
		Debug.setUseRotatingLogFiles(true);
		try
		{
			// The same name written twice: the second start archives the first log, giving two
			// files, sorted with the current one last.
			BaseApplication.getInstance().logProperties(BoxerUtil.getSharedInstance().getFullLogFileName());
			BaseApplication.getInstance().logProperties(BoxerUtil.getSharedInstance().getFullLogFileName());
			File[] logs = Debug.getSortedLogFiles(Debug.getLogPath());
			assertEquals(2, logs.length);
			assertEquals(BoxerUtil.getSharedInstance().getFullLogFileName(), logs[1].getPath());
		}
		finally
		{
			Debug.setUseRotatingLogFiles(false);
		}
	}

	/**
	 * A queue held at its maximum over several puts gives the TIFF save lock back once it has
	 * drained, so the savers it held back can go on.
	 */
	@Test
	public void drainedBackgroundQueueReleasesTheTiffSaveLock() throws Exception
	{
		AcquisitionProtocol previous = ProtocolConfig.getCurrentProtocol();
		ProtocolConfig.setCurrentProtocol(new AcquisitionProtocol(true));
		try
		{
			CountDownLatch started = new CountDownLatch(1);
			CountDownLatch go = new CountDownLatch(1);
			BackgroundJobQueue queue = new BackgroundJobQueue("Test");
			queue.setQueueParams(2, 50);
			// The consumer signals that it took a job, then holds until go, so later puts stay
			// queued.
			queue.addConsumer(o -> { started.countDown(); go.await(); Thread.sleep(300); });
			queue.put("first");
			// first is already with the consumer before a, b and c go in, so all three wait in the
			// queue.
			started.await();
			for (String job : new String[] { "a", "b", "c" })
			{
				queue.put(job);
				// 300 ms between puts keeps the queue at its maximum across several puts.
				Thread.sleep(300);
			}
			go.countDown();
			// Waits up to 50 x 100 ms = 5 s for the queue to empty and the lock to be released.
			for (int i = 0; i < 50 && (queue.getQueueSize() > 0 || ConcurrencyManager.s_TiffSaveLock.isLocked()); i++)
				Thread.sleep(100);
			assertFalse(ConcurrencyManager.s_TiffSaveLock.isLocked());
		}
		finally
		{
			// Put back only when there was a protocol before.
			if (previous != null)
			{
				ProtocolConfig.setCurrentProtocol(previous);
			}
		}
	}
}
