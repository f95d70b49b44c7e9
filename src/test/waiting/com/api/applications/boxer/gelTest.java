package com.api.applications.boxer;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class gelTest
{
	@Test
	public void checkRefusesWhenTheLicenceManagerCannotBeReached()
	{
		assertFalse(new gel().Check("PLATE_HEATING", "1.0"));
	}
}
