package com.api.applications.boxer.utils;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LaserAutoFocusSetupUtilTest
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

	/** The Z offset given to the setup replaces the one worked out from the lens and plate. */
	@Test
	public void givenZOffsetReplacesTheAutomaticOne()
	{
		LaserAutoFocusSetupUtil util = LaserAutoFocusSetupUtil.getSharedInstance();
		util.setupParameters(1000, 2000, 12.5, 1, 2, 3, 0.5);
		assertEquals(12.5, util.getZOffset_um(), 0);
	}
}
