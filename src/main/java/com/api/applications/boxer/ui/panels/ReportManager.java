package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.BorderLayout;

import javax.swing.JDialog;

/**
 * Dialog in which the user manages the report types: it hosts a report panel in manager use.
 */
@SuppressWarnings("serial")
public class ReportManager extends JDialog
{
	private static final String s_Title = "Report Manager";

	private static ReportManager s_Instance = null;

	private final ReportPanel m_ReportPanel;

	/**
	 * A lazily created singleton that is not synchronized, so it should be called on the event
	 * thread; later parent arguments are ignored.
	 */
	public static ReportManager getSharedInstance(BoxerAppWindow parent)
	{
		if (s_Instance == null)
		{
			// The first caller's parent owns the dialog from then on.
			s_Instance = new ReportManager(parent);
		}
		return s_Instance;
	}

	private ReportManager(BoxerAppWindow parent)
	{
		super(parent, s_Title);

		setLayout(new BorderLayout());
		// Closing only hides the dialog, so the singleton keeps its state for the next opening.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		m_ReportPanel = new ReportPanel(ReportPanel.ReportPanelUsage.MANAGER);
		add(m_ReportPanel, BorderLayout.CENTER);
		// Sizes the dialog to its panel; it is not shown here.
		pack();
	}
}
