package com.api.applications.boxer.utils;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		Files.write(file.toPath(), "<AutoLeadAcquisitionProtocol version=\"1.0\"><PlateMap></AutoLead".getBytes(StandardCharsets.ISO_8859_1));
		BoxerUtil.getSharedInstance().isProtocolLockedByAdministrator(file);
	}

	/**
	 * The log capture (StateRecorderTreePanel) lists the application's logs: the one a start
	 * writes last, the one it archived before it.
	 */
	@Test
	public void logCaptureFindsTheLatestAndPastApplicationLogs()
	{
		Debug.setUseRotatingLogFiles(true);
		try
		{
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
}
