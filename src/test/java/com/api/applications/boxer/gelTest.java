package com.api.applications.boxer;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class gelTest
{
	@Test
	public void checkRefusesWhenTheLicenceManagerCannotBeReached()
	{
		// Check's worker thread dies on the missing native library; keep its trace out of the log.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// A no-op handler; the previous one is put back in finally so later tests keep theirs.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		try
		{
			assertFalse(new gel().Check("PLATE_HEATING", "1.0"));
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
