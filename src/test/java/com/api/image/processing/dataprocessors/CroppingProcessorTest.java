/*
 * Checks that a CroppingProcessor given a memory-type data reader hands back that same reader
 * instance; the application is started before the class and restored after it.
 */
package com.api.image.processing.dataprocessors;

import static org.junit.Assert.assertSame;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.readers.IDataReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CroppingProcessor takes the data reader it is given.
 */
public class CroppingProcessorTest
{
	/** The image library takes its preferences from the running application. */
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
	}

	@AfterClass
	public static void restoreJvm()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void memoryReaderIsKeptAsGiven() throws Exception
	{
		// The reader comes from a fresh 4 x 1 in-memory image with one channel and one section.
		IDataReader reader = new ScannerImage(4, 1, 1, 1, 1, 2).getDataReaderObject();

		CroppingProcessor processor = new CroppingProcessor(DataProcessor.DATAREADER_TYPE_MEMORY, reader);

		assertSame(reader, processor.getDataReaderObject());
	}
}
