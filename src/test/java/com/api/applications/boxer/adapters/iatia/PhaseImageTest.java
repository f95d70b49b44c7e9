/*
 * Checks that PhaseImage's shared instance reports not valid when no QPI COM server is present.
 */
package com.api.applications.boxer.adapters.iatia;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PhaseImageTest
{
	@Test
	public void phaseImagingIsNotLicensedWithoutTheQpiComServer() throws Exception
	{
		assertFalse(PhaseImage.getSharedInstance().isValid());
	}
}
