package com.api.applications.boxer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.data.imagestack.Experiment;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.datareview.TestImageStack;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.data.DeconvolutionJob;
import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deconvolution queue's consumer running a job through a stand-in deconvolution program, with
 * the main window of an imager application connected to the emulator.
 */
public class DeconvolutionConsumerTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	/** A program that writes much to standard error and fails ends the job as failed, with its error output in the job's log. */
	@Test(timeout = 60000)
	public void failedProgramWithMuchErrorOutputIsLogged() throws Exception
	{
		File folder = Files.createTempDirectory("decon").toFile();
		// The scan's image of well A1 and a deconvolution program that fails
		assertEquals(IProcessingQueueJobStatus.JOB_STATUS_FAILED, _runProgram(folder,
			"i=0\nwhile [ $i -lt 20000 ]; do echo \"cannot read section $i\" >&2; i=$((i+1)); done\necho \"DECON3D: failed\"\nexit 3", "A01_d3d.tif"));
		String log = new String(Files.readAllBytes(new File(folder, "A01_fld1_D3D_log.txt").toPath()));
		assertTrue(log.contains("DECON3D: failed"));
		assertTrue(log.contains("exit code  3\ncannot read section 0\n"));
		assertTrue(log.contains("cannot read section 19999\n"));
	}

	/** Deconvolved images that cannot be written end the job as failed. */
	@Test(timeout = 60000)
	public void unsavedImagesFailTheJob() throws Exception
	{
		assertEquals(IProcessingQueueJobStatus.JOB_STATUS_FAILED,
			_runProgram(Files.createTempDirectory("decon").toFile(), "cp \"$DV_TMP/source.dv\" \"$DV_TMP/output.dv\"", "missing/A01_d3d.tif"));
	}

	/** An output stack that cannot be read ends the job as failed. */
	@Test(timeout = 60000)
	public void unreadableOutputStackFailsTheJob() throws Exception
	{
		assertEquals(IProcessingQueueJobStatus.JOB_STATUS_FAILED, _runProgram(Files.createTempDirectory("decon").toFile(), ": > \"$DV_TMP/output.dv\"", "A01_d3d.tif"));
	}

	/** Runs a job in the folder of the scan's image of well A1 whose program runs the script; returns the job's status. */
	private static int _runProgram(File folder, String script, String tiff) throws Exception
	{
		TestImageStack.write(folder);
		File program = new File(folder, "decon3d");
		Files.write(program.toPath(), ("#!/bin/sh\n" + script + "\n").getBytes());
		program.setExecutable(true);
		Experiment experiment = new Experiment();
		experiment.setImageStackDestinationFolder(folder.getPath());
		DeconvolutionJob job = new DeconvolutionJob();
		job.setExperiment(experiment);
		job.setJobTitle("A01_fld1");
		job.setFilenames(new String[][][] { { { new File(folder, "A - 1(fld 1 wv DAPI - DAPI).tif").getPath() } } });
		job.setSourceDVImageFilePath(new File(folder, "source.dv").getPath());
		job.setOutputDVImageFilePath(new File(folder, "output.dv").getPath());
		job.setSourceDataTempFolder(folder.getPath());
		job.setTiffImageFilePathList(new String[] { new File(folder, tiff).getPath() });
		job.setDeconvolutionCommand(program.getPath());

		DeconvolutionConsumer consumer = new DeconvolutionConsumer();
		consumer.setBoxerAppWindow(BoxerAppWindow.getSharedInstance());
		consumer.process(job);
		return job.getDeconvolutionJobStatus().getStatus();
	}
}
