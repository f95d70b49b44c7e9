/*
 * Turns on Debug's file logging in a temporary folder, forces one rotation, and checks that both
 * the archive and a fresh log exist. The finally block turns file logging off, so the static Debug
 * state does not carry over into other tests.
 */
package com.api.framework.util;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DebugTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A full log named service.log is archived as service.000.log and written anew. */
	@Test(timeout = 10000)
	public void rotationArchivesALogWithAnotherExtension() throws Exception
	{
		File log = new File(tmp.getRoot(), "service.log");
		Debug.logToFile(true, log.getPath());
		try
		{
			// Rotation is called directly, so the test does not depend on how large the log must
			// grow.
			Debug._rotatePrintStream();
			assertTrue(new File(tmp.getRoot(), "service.000.log").exists());
			assertTrue(log.exists());
		}
		finally
		{
			Debug.logToFile(false, null);
		}
	}
}
