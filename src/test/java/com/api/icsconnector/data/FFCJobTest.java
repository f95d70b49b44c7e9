package com.api.icsconnector.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The scan range of a flat-field measurement at its target well.
 */
public class FFCJobTest
{
	/** A square well gives the same range in X as in Y, centred on the well. */
	@Test
	public void targetWellRangeIsAsWideInXAsInY()
	{
		WellInfo well = new WellInfo();
		well.setNominalCenterPositionX_um(10000);
		well.setNominalCenterPositionY_um(20000);
		well.setInternalWellWidth_um(6000);
		well.setInternalWellHeight_um(6000);
		FFCJob job = new FFCJob(0, null, null);
		job.setTargetWell(well);
		job.findFFCScanRangeForTargetWell(2000);
		assertEquals(9500, job.getStartX(), 1e-9);
		assertEquals(10500, job.getEndX(), 1e-9);
		assertEquals(19500, job.getStartY(), 1e-9);
		assertEquals(20500, job.getEndY(), 1e-9);
	}
}
