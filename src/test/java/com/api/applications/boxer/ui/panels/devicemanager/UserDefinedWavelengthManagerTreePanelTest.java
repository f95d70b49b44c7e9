/*
 * Starts one connected application for the class and loads its channel definitions. The test then
 * builds a tree panel over a new frame panel, adds a channel, and checks three things: the
 * configuration, the tree selection and the saved user file. The finally block deletes the channel
 * again so it does not stay in the shared configuration.
 */
package com.api.applications.boxer.ui.panels.devicemanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.UserDefinedWavelengthConfigInfo;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.devicemanager.UserDefinedWavelengthManagerInternalFramePanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User-defined Channel Manager: Add creates a channel "New" with the instrument's first filters,
 * lists it under the user-defined channels and saves it in the user's channel file.
 */
public class UserDefinedWavelengthManagerTreePanelTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		// As the application does once connected: the channel definitions for the instrument
		BoxerConfigEngine.getSharedInstance().updateUserDefinedWavelengths();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void addedChannelIsListedAndSaved() throws Exception
	{
		UserDefinedWavelengthConfigInfo channels = BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo();
		UserDefinedWavelengthManagerTreePanel tree = new UserDefinedWavelengthManagerTreePanel(new UserDefinedWavelengthManagerInternalFramePanel());
		// Adds a channel named "New" through the panel, as its Add button would.
		tree.addNewWavelength();
		try
		{
			assertNotNull(channels.getUserDefinedWavelengthByName("New"));
			// The tree selects the added node, whose text includes the channel name.
			assertTrue(tree.getTree().getLastSelectedPathComponent().toString().contains("New"));
			// Reads the user channel file back as ISO-8859-1 and looks for the Name attribute
			// written for the new channel.
			String saved = new String(Files.readAllBytes(new File(PreferenceConfigInfo.getSharedInstance().getUserWavelengthManagerFilePath()).toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(saved.contains("Name=\"New\""));
		}
		finally
		{
			// Runs even when an assertion fails, so later runs do not find a channel "New" already
			// present.
			channels.deleteUserDefinedWavelength("New");
		}
	}
}
