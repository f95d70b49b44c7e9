package com.api.applications.boxer;

import com.api.applications.boxer.ui.panels.MergeImageStacksPanel;

import org.junit.Test;

public class MergeImageStacksToolStartTest
{
	@Test
	public void showsTheMergePanel() throws Exception
	{
		OtherWindowsStart.useTemporaryFolders("IN Cell Analyzer 2000");
		MergeImageStacksTool.main(new String[] { "IN Cell Analyzer 2000" });
		OtherWindowsStart.awaitFrame("Merge Image Stacks", MergeImageStacksPanel.class);
	}
}
