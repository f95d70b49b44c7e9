package com.api.applications.boxer.ui.frames;

import static org.junit.Assert.assertNotNull;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * All *ICServerInstaller programs open IncellICServerInstaller with their product name; this one
 * stands for them.
 */
public class BoxerICServerInstallerStartTest
{
	@Test
	public void connectsToTheControllerAndOffersTheInstallation() throws Exception
	{
		// The controller must be up before main runs, since its constructor sets the address and
		// port properties the installer reads.
		try (LocalController controller = new LocalController())
		{
			BoxerICServerInstaller.main(new String[0]);
			assertNotNull(LocalController.await(JTextField.class, f -> f.getText().equals("Connected. Ready for installation.")));
		}
	}
}
