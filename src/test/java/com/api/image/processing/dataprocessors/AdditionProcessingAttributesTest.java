package com.api.image.processing.dataprocessors;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdditionProcessingAttributesTest
{
	/** A copy of a timepoint addition keeps its timepoints and equals its source. */
	@Test
	public void copiedTimepointAdditionEqualsItsSource()
	{
		AdditionProcessingAttributes source = new AdditionProcessingAttributes();
		source.setAdditionMode(AdditionProcessingAttributes.AdditionFuncMode.ADD_MODE_TIMEPOINT);
		source.setAdditionTimepoints(1, 2);
		AdditionProcessingAttributes copy = new AdditionProcessingAttributes();
		copy.copySettings(source);

		assertTrue(copy.isEqual(source));
	}
}
