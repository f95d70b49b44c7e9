package com.api.applications.boxer;

import com.api.applications.boxer.ui.panels.ReportPanel;

import org.junit.Test;

public class XdceInvestigatorStartTest
{
	@Test
	public void showsTheReportPanel() throws Exception
	{
		OtherWindowsStart.useTemporaryFolders("IN Cell Analyzer 2000");
		XdceInvestigator.main(new String[] { "IN Cell Analyzer 2000" });
		OtherWindowsStart.awaitFrame("XDCE Data Exporter", ReportPanel.class);
	}
}
