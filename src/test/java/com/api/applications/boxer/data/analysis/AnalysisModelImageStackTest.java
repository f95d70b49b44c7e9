/*
 * Runs AnalysisModel end to end against a small image stack that TestImageStack writes into a
 * temporary folder. A Jython analysis that reports the brightest pixel of each image is installed
 * once, in the review scan analysis folder. Each test loads the stack through ImageStackConfig,
 * adds that analysis, and runs it a different way: by Run All, through its results table, by
 * reloading the analyses stored with the stack, through the review scan path, or alongside a
 * per-well job. All tests share one started application with its main window. Results are checked
 * in the CSV files written next to the .xdce file.
 */
package com.api.applications.boxer.data.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.robotics.RoboticsControlDialog;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.actions.AnalysisProcessImageStackAction;
import com.api.applications.boxer.ui.datareview.TestImageStack;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.IJyResults;
import com.api.scripting.impl.DefaultJyAnalysis;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalysisModelImageStackTest
{
	/** Reports the brightest pixel of each image, read from the image files through the stack */
	private static final String SCRIPT =
		"from java.util import Vector\n"
		+ "from com.api.scripting.impl import DefaultJyAnalysis\n"
		+ "class BrightestPixel(DefaultJyAnalysis):\n"
		+ "    def __init__(self):\n"
		+ "        self.m_ClassName = 'BrightestPixel'\n"
		+ "    def processImageStack(self, holder, settings):\n"
		+ "        self.m_Columns.clear()\n"
		+ "        self.m_Columns.addAll(['Well', 'Max'])\n"
		+ "        self.m_Data.clear()\n"
		+ "        for image in holder.getImageStack().getImages():\n"
		+ "            self.m_Data.add(Vector([image.getWell().getLabel(), max([max(c) for c in image.getRawDataInt()])]))\n"
		+ "        return None\n"
		+ "    def processSnapshot(self, holder):\n"
		+ "        return None\n"
		+ "    def validate(self, settings, utils, reason):\n"
		+ "        return True\n";

	/**
	 * Each test gets a fresh folder for the stack and its image files. The CSV results are read
	 * from this folder by name, so no test sees another test's output.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		// The order matters: openMainWindow needs both start() and connectInstrument() to have run
		// first.
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
		// The review scan analysis folder lies under the temporary home that start() created. The
		// script is written there as a file named after its class, BrightestPixel.
		File scripts = new File(PreferenceConfigInfo.getSharedInstance().getApplicationReviewScanAnalysisDir());
		Files.write(new File(scripts, "BrightestPixel.py").toPath(), SCRIPT.getBytes("UTF-8"));
	}

	@AfterClass
	public static void restore()
	{
		// Gives the JVM back its user.home and user.dir and disconnects the instrument emulator.
		TestImagerApplication.restore();
	}

	@Test
	public void runAllWritesResultsOfImageStack() throws Exception
	{
		// TestImageStack.write returns the .xdce file. Its image files are written into the same
		// folder.
		File xdce = TestImageStack.write(tmp.getRoot());
		ImageStackConfig.loadFile(xdce);
		AnalysisModel model = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
		model.setCurrentImageStack(ImageStackConfig.getOpenedImageStack());
		// The second argument is the instance name, and it ends up in the results file name. For
		// example, "BrightestPixel_1" becomes plate1.xdce.BrightestPixel_1.csv, which is read
		// below.
		model.addActiveAnalyses(model.addAnalysis("BrightestPixel", "BrightestPixel_1", "Brightest", "{ClassName=BrightestPixel}"));

		assertEquals(IJyResults.ResultsStatus.Complete,
			model.processImageStackUsingActiveAnalyses(AnalysisModel.ProcessingReason.MANUAL_RUN_ALL, false));

		List<String> results = Files.readAllLines(new File(tmp.getRoot(), "plate1.xdce.BrightestPixel_1.csv").toPath());
		// The header comes from the script's m_Columns. After it comes one row per image, in stack
		// order: the well label, then the largest raw value of that image, which
		// TestImageStack.maximum gives for images 1 and 2.
		assertEquals(Arrays.asList("Well,Max", "A - 1," + TestImageStack.maximum(1), "A - 2," + TestImageStack.maximum(2)), results);
	}

	@Test
	public void resultsTableShowsColumnsOfRun() throws Exception
	{
		ImageStackConfig.loadFile(TestImageStack.write(tmp.getRoot()));
		AnalysisModel model = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
		model.setCurrentImageStack(ImageStackConfig.getOpenedImageStack());
		IJyAnalysis analysis = model.addAnalysis("BrightestPixel", "BrightestPixel_1", "Brightest", "{ClassName=BrightestPixel}");
		model.addActiveAnalyses(analysis);
		// The Results mode's Table tab, built before the run as the analysis panel builds it
		analysis.getResultsUI(IJyAnalysis.Mode.UI_FOR_ANALYSIS_WINDOW);

		// The results table was built above, before this run, so the run has to refill a table
		// that already exists.
		model.processImageStackUsingActiveAnalyses(AnalysisModel.ProcessingReason.MANUAL_RUN_ALL, false);
		// An empty task on the event thread returns only after everything queued before it has
		// run. Any table updates the run posted are therefore applied before the table is read.
		SwingUtilities.invokeAndWait(() -> { });

		// Reads the analysis's own results table directly through its m_ResultsScroll field.
		JTable table = ((DefaultJyAnalysis) analysis).m_ResultsScroll.getTable();
		assertEquals(2, table.getColumnCount());
		assertEquals("Max", table.getColumnName(1));
		// Row 1, column 1 is the Max of the second image, so the rows are also in stack order.
		assertEquals(TestImageStack.maximum(2), table.getValueAt(1, 1));
	}

	@Test
	public void analysesLoadedFromImageStackKeepTheirNames() throws Exception
	{
		ImageStackConfig.loadFile(TestImageStack.write(tmp.getRoot()));
		AnalysisModel model = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
		model.setCurrentImageStack(ImageStackConfig.getOpenedImageStack());
		model.addActiveAnalyses(model.addAnalysis("BrightestPixel", "BrightestPixel_1", "Brightest", "{ClassName=BrightestPixel}"));
		// Copies the model's analyses into its protocol. A second, fresh model then reads them
		// back through loadFromImageStack.
		model.copyToProtocol(model.getProtocol());

		// As the Results mode loads the analyses of an opened image stack
		AnalysisModel results = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
		results.setCurrentImageStack(ImageStackConfig.getOpenedImageStack());
		results.loadFromImageStack();
		// Checks the instance name, not the class name. An analysis that came back under its class
		// name, BrightestPixel, would fail here.
		assertEquals("BrightestPixel_1", results.getActiveAnalyses().get(0).getInstanceName());
	}

	@Test(timeout = 60000)
	public void reviewScanAnalysesTheScannedImageStack() throws Exception
	{
		// The scanned stack, of a protocol with a scan analysis, as ReviewScanManager loads it
		// after the scan and then runs the analyses of its own model
		ImageStackConfig.loadFile(TestImageStack.write(tmp.getRoot()));
		// Turns on the scan analysis in the review scan settings of the opened stack's protocol,
		// as a scan with such an analysis would have it.
		ImageStackConfig.getOpenedImageStack().getProtocol().getReviewScanProtocol().setUseScanAnalysis(true);
		// Uses the shared ReviewScanManager's model rather than a new one, since the review scan
		// runs the analyses of that model.
		AnalysisModel model = ReviewScanManager.getInstance(BoxerAppWindow.getSharedInstance()).getAnalysisModel();
		model.addActiveAnalyses(model.addAnalysis("BrightestPixel", "BrightestPixel_2", "Brightest", "{ClassName=BrightestPixel}"));
		CountDownLatch finished = new CountDownLatch(1);
		// The run does not block this thread. The callback counts the latch down when it finishes.
		AnalysisProcessImageStackAction.execDuringReviewScan(model, () -> finished.countDown());

		// Waits 50 seconds, under the 60 second test timeout, so a run that never finishes fails
		// on this assertion.
		assertTrue(finished.await(50, TimeUnit.SECONDS));
		List<String> results = Files.readAllLines(new File(tmp.getRoot(), "plate1.xdce.BrightestPixel_2.csv").toPath());
		assertEquals(Arrays.asList("Well,Max", "A - 1," + TestImageStack.maximum(1), "A - 2," + TestImageStack.maximum(2)), results);
	}

	@Test(timeout = 60000)
	public void failedReviewScanAnalysisFinishesTheRobotsPlateScan() throws Exception
	{
		// The scanned stack lost its image files, so the scan analysis fails; a robot is connected
		File folder = tmp.newFolder();
		ImageStackConfig.loadFile(TestImageStack.write(folder));
		// Removes the image file of well A - 1, so reading that image during the scan analysis
		// fails.
		new File(folder, "A - 1(fld 1 wv DAPI - DAPI).tif").delete();
		ImageStackConfig.getOpenedImageStack().getProtocol().getReviewScanProtocol().setUseScanAnalysis(true);
		AnalysisModel model = ReviewScanManager.getInstance(BoxerAppWindow.getSharedInstance()).getAnalysisModel();
		model.addActiveAnalyses(model.addAnalysis("BrightestPixel", "BrightestPixel_3", "Brightest", "{ClassName=BrightestPixel}"));
		RoboticsServerSocketManager robotics = RoboticsServerSocketManager.getSharedInstance(BoxerAppWindow.getSharedInstance());
		// Opens the automation server socket on the configured port. The socket below connects to
		// it as the robot.
		robotics.createServerSocket();
		try (Socket robot = new Socket(InetAddress.getLoopbackAddress(),
			BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getAutomationServerSocketPort()))
		{
			// Creates the shared robotics dialog on the event thread before the analysis starts.
			SwingUtilities.invokeAndWait(() -> RoboticsControlDialog.getSharedInstance(BoxerAppWindow.getSharedInstance()));
			// The callback does nothing; the outcome is read from the robot's socket instead.
			AnalysisProcessImageStackAction.execDuringReviewScan(model, () -> { });

			// A read that waits more than 30 seconds throws SocketTimeoutException. That ends the
			// test before its 60 second limit.
			robot.setSoTimeout(30000);
			StringBuilder received = new StringBuilder();
			// Reads one character at a time. It stops once the ScanComplete tag has arrived, or
			// when read returns -1 because the server closed the stream.
			for (int c; received.indexOf("<m:ScanComplete/>") < 0 && (c = robot.getInputStream().read()) >= 0; )
			{
				received.append((char) c);
			}
			// Fails if the stream ended or the loop stopped without the tag.
			assertTrue(received.toString().contains("<m:ScanComplete/>"));
		}
		finally
		{
			// Closes the server socket even when the test fails, so it is not left open for later
			// tests.
			robotics.closeServerSocket();
		}
	}

	@Test(timeout = 60000)
	public void runAllAndWellJobReadTheScannedWellsAtOnce() throws Exception
	{
		// Run All reads the stack's scanned wells on its worker while the well job reads them on
		// its own thread: the well job starts just after Run All has counted its last image
		ImageStackConfig.loadFile(TestImageStack.write(tmp.getRoot()));
		final ImageStack stack = ImageStackConfig.getOpenedImageStack();
		final AnalysisModel model = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
		model.setCurrentImageStack(stack);
		final CountDownLatch wellJobReading = new CountDownLatch(1);
		final CountDownLatch runAllDone = new CountDownLatch(1);
		// This is the test thread, which calls Run All below. getWellLabel counts only the reads
		// made on it.
		final Thread runAll = Thread.currentThread();
		// Created but not started yet: the image's getWellLabel starts it in the middle of Run
		// All.
		final Thread wellJob = new Thread(() -> model.processImageStackForWell(stack, "A01"));
		// This image's getWellLabel stages the interleaving of the two threads. Its counter
		// m_Reads is touched only on the Run All thread.
		Image image = new Image()
		{
			int m_Reads;

			@Override
			public String getWellLabel()
			{
				try
				{
					// The well job signals that it has reached a read. It then blocks until Run
					// All has returned, keeping any lock it holds. If Run All needed such a lock,
					// the two threads would deadlock and the 60 second timeout would end the test.
					if (Thread.currentThread() == wellJob)
					{
						wellJobReading.countDown();
						runAllDone.await();
					}
					else if (Thread.currentThread() == runAll && ++m_Reads == 2)
					{
						wellJob.start();
						ThreadInfo info;
						do
						{
							// getThreadInfo returns null until the thread is alive. getLockInfo is
							// null unless the thread is blocked or waiting on something.
							info = ManagementFactory.getThreadMXBean().getThreadInfo(wellJob.getId());
						}
						// Keeps polling every 10 ms until one of two things happens: the well job
						// reaches getWellLabel, or it waits on the stack's own monitor, found by
						// matching identity hash codes. Only then does Run All continue.
						while (!wellJobReading.await(10, TimeUnit.MILLISECONDS) && (info == null
							|| info.getLockInfo() == null || info.getLockInfo().getIdentityHashCode() != System.identityHashCode(stack)));
					}
				}
				catch (InterruptedException e)
				{
					// An interrupted wait fails the read instead of letting it go on
					// unsynchronized.
					throw new IllegalStateException(e);
				}
				// Returns the label that setWellLabel stores below.
				return super.getWellLabel();
			}
		};
		image.setWellLabel("A - 1");
		image.setFilename("A - 1(fld 1 wv DAPI - DAPI).tif");
		// Makes this single image the whole image set of the opened stack. Run All and the well
		// job therefore both read it.
		stack.getImagesElement().setImageSet(new LinkedHashSet<Image>(Arrays.asList(image)));

		try
		{
			// Run All must complete even though the well job is reading the same stack's wells at
			// the same time.
			assertEquals(IJyResults.ResultsStatus.Complete,
				model.processImageStackUsingActiveAnalyses(AnalysisModel.ProcessingReason.MANUAL_RUN_ALL, false));
		}
		finally
		{
			// Releases the well job even when Run All fails. The join keeps the thread from
			// outliving the test.
			runAllDone.countDown();
			wellJob.join();
		}
	}
}
