package com.api.applications.boxer.utils;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class BoxerNumberSpinnerTest
{
	/**
	 * A spinner made without a model steps up by one when its up arrow is clicked.
	 */
	@Test
	public void upArrowStepsASpinnerMadeWithoutAModel() throws Exception
	{
		final Object[] value = new Object[1];
		SwingUtilities.invokeAndWait( new Runnable()
		{
			public void run( )
			{
				BoxerNumberSpinner spinner = new BoxerNumberSpinner();
				spinner.doClickUp();
				value[0] = spinner.getValue();
			}
		} );
		assertEquals( 1, ( ( Number ) value[0] ).intValue() );
	}
}
