/*
 * Launches the XDCE exporter once and reuses its ReportPanel in three tests: the panel appears, a
 * stack from writeStack exports to CSV with the shipped Images report type, and the toolbar's
 * first button creates a named report type in the custom report folder. Panel work runs on the
 * event thread through SwingUtilities.
 */
package com.api.applications.boxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.components.userdefined.ReportList;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.panels.ReportPanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XdceInvestigatorStartTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Cached after the first start so later tests reuse the same frame rather than calling main
	 * again.
	 */
	private static ReportPanel s_Panel = null;

	private static synchronized ReportPanel _start() throws Exception
	{
		if (s_Panel == null)
		{
			OtherWindowsStart.useTemporaryFolders("IN Cell Analyzer 2000");
			XdceInvestigator.main(new String[] { "IN Cell Analyzer 2000" });
			s_Panel = OtherWindowsStart.find(OtherWindowsStart.awaitFrame("XDCE Data Exporter", ReportPanel.class), ReportPanel.class);
		}
		return s_Panel;
	}

	@Test
	public void showsTheReportPanel() throws Exception
	{
		_start();
	}

	/** With no application and no instrument, a stack loads and the shipped report type's rows are saved. */
	@Test
	public void savesTheReportOfAStack() throws Exception
	{
		ReportPanel panel = _start();
		File xdce = OtherWindowsStart.writeStack(tmp.getRoot());
		File csv = new File(tmp.getRoot(), "stack_Images.csv");
		SwingUtilities.invokeAndWait(() -> {
			panel.loadXdceFile(xdce);
			// The report type comes from the copy of app/Reports that useTemporaryFolders placed
			// under user.dir.
			OtherWindowsStart.find(panel, ReportList.class).setSelectedPath(Paths.get(System.getProperty("user.dir"), "Reports", "IN Cell Analyzer 2000", "Images.xatt"));
			panel.export(csv);
		});

		// One header of the report's attribute paths, then one row for the stack's single image,
		// matching the values writeStack wrote.
		assertEquals(Arrays.asList("filename,Well.label,Identifier.field_index,Identifier.wave_index", "A - 1(fld 1 wv DAPI - DAPI).tif,A - 1,0,0"),
			Files.readAllLines(csv.toPath()));
	}

	/** New, with no application running, writes the empty report type into the named application's custom report folder. */
	@Test
	public void createsANewReportType() throws Exception
	{
		ReportPanel panel = _start();
		File xdce = OtherWindowsStart.writeStack(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> panel.loadXdceFile(xdce));
		// invokeLater, not invokeAndWait: the click brings up a dialog that the loop below
		// answers, and invokeAndWait would keep the test thread waiting on that click.
		SwingUtilities.invokeLater(() -> ((JButton) OtherWindowsStart.find(panel, JToolBar.class).getComponent(0)).doClick());
		File report = new File(ReportPathWrapper.getCustomReportDir("IN Cell Analyzer 2000"), "Fresh.xatt");
		// Polls up to 50 times at 200 ms, about 10 s, answering any showing New Report Type dialog
		// on each pass until the file exists.
		for (int i = 0; i < 50 && !report.exists(); i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getTitle().equals("New Report Type"))
				{
					JOptionPane pane = OtherWindowsStart.find(window, JOptionPane.class);
					// Sets the typed name first and then the OK value, both on the event thread,
					// as a user typing Fresh and pressing OK would.
					SwingUtilities.invokeAndWait(() -> { pane.setInputValue("Fresh"); pane.setValue(JOptionPane.OK_OPTION); });
				}
			}
			Thread.sleep(200);
		}
		assertTrue(report.exists());
	}
}
