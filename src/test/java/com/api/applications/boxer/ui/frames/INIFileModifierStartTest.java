/*
 * Runs INIFileModifier's main against a LocalController SSH server and waits until a showing label
 * reports the instrument found and offers Modify.
 */
package com.api.applications.boxer.ui.frames;

import static org.junit.Assert.assertNotNull;

import javax.swing.JLabel;

import org.junit.Test;

public class INIFileModifierStartTest
{
	@Test
	public void connectsToTheControllerAndOffersTheModification() throws Exception
	{
		try (LocalController controller = new LocalController())
		{
			INIFileModifier.main(new String[0]);
			assertNotNull(LocalController.await(JLabel.class, l -> "Instrument found. Press \"Modify\" to continue.".equals(l.getText())));
		}
	}
}
