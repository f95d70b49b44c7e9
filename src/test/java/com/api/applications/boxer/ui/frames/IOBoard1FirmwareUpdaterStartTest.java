package com.api.applications.boxer.ui.frames;

import static org.junit.Assert.assertNotNull;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The *FirmwareUpdater programs share BaseFirmwareUpdater's start; this one stands for them: it
 * connects at once, stops the instrument control program and checks the instrument's type.
 */
public class IOBoard1FirmwareUpdaterStartTest
{
	@Test
	public void connectsToTheControllerAndStartsTheUpdate() throws Exception
	{
		try (LocalController controller = new LocalController())
		{
			// The argument is the product name; the log must begin with the stop step and also
			// reach the type check.
			IOBoard1FirmwareUpdater.main(new String[] { "IN Cell Analyzer 2000" });
			assertNotNull(LocalController.await(JTextArea.class, a -> a.getText().startsWith("Stopping the instrument control program")
					&& a.getText().contains("Verifying instrument type")));
		}
	}
}
