/*
 * Checks that RoboticsMessageHandler applies a Configure request fed to it one character at a
 * time. With a RoboticsControlDialog open over the main window and suppression off, a request
 * asking to suppress unsolicited messages must turn the configuration's flag on. Afterwards the
 * flag is turned off again and the dialog is disposed.
 */
package com.api.applications.boxer.robotics;

import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.robotics.messages.Configure;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RoboticsControlDialogTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	/** A Configure request from the robot asking to suppress unsolicited messages turns suppression on. */
	@Test
	public void configureRequestTurnsSuppressionOn() throws Exception
	{
		final BoxerAppWindow window = TestImagerApplication.openMainWindow();
		final RoboticsControlDialog[] dialog = new RoboticsControlDialog[1];
		// The dialog is built on the event thread. The one-element array lets the lambda hand it
		// back.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new RoboticsControlDialog(window));
		BoxerApplicationConfigInfo config = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		config.setSuppressUnsolicited(false);
		try
		{
			Configure configure = new Configure();
			configure.setSuppressUnsolicited("true");
			RoboticsMessageHandler handler = RoboticsServerSocketManager.getSharedInstance().getRoboticsMessageHandler();
			// Feeds the SOAP text one character at a time, the way characters reach the handler.
			for (char c : configure.getSoapMessage().toCharArray())
			{
				handler.newCharacterReceived(c);
			}
			assertTrue(config.getSuppressUnsolicited());
		}
		finally
		{
			// Turns the flag off again and disposes the dialog even on failure, so later tests
			// start with suppression off.
			config.setSuppressUnsolicited(false);
			SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
		}
	}
}
