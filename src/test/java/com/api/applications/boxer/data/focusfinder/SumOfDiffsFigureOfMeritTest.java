package com.api.applications.boxer.data.focusfinder;

import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.formats.ScannerImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SumOfDiffsFigureOfMeritTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	/** After clearData the first image of a new run, here of another size, is only the new baseline. */
	@Test
	public void clearedRunStartsFromANewBaseline() throws Exception
	{
		SumOfDiffsFigureOfMerit fom = new SumOfDiffsFigureOfMerit();
		fom.calculate(new ScannerImage(4, 4, 1, 1, 1, 2));
		fom.clearData();
		fom.calculate(new ScannerImage(8, 8, 1, 1, 1, 2));
		assertTrue(fom.getData().isEmpty());
	}
}
