/*
 * Runs IncellStateRecorder's main in temporary folders with the product name and waits for its
 * log-file capture frame to hold a StateRecorderTreePanel; awaitFrame gives up after about 60 s.
 */
package com.api.applications.boxer;

import com.api.applications.boxer.ui.panels.StateRecorderTreePanel;

import org.junit.Test;

public class IncellStateRecorderStartTest
{
	@Test
	public void showsTheLogFileTree() throws Exception
	{
		OtherWindowsStart.useTemporaryFolders("IN Cell Analyzer 2000");
		IncellStateRecorder.main(new String[] { "IN Cell Analyzer 2000" });
		OtherWindowsStart.awaitFrame("IN Cell Analyzer 2000 Log File Capture", StateRecorderTreePanel.class);
	}
}
