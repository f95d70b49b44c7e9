package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * List of the report types (.xatt files) of the system and the custom report folders. With check
 * boxes, the user ticks the reports a protocol generates; without, one report is picked to edit.
 */
@SuppressWarnings("serial")
public class ReportList extends JList<ReportPathWrapper>
{
	private final File m_SystemReportFolder;
	private final File m_CustomReportFolder;
	private final boolean m_UseCheckBoxes;
	private final boolean m_ExistingReportsOnly;

	/**
	 * @param systemReportFolder folder of the report types shipped with the application
	 * @param customReportFolder folder of the user's report types
	 * @param useCheckBoxes true to show a check box per report, ticked for reports to generate
	 * @param existingReportsOnly true to leave out the "#NewReport" entry for a new, empty report
	 */
	public ReportList(File systemReportFolder, File customReportFolder, boolean useCheckBoxes, boolean existingReportsOnly)
	{
		super(new DefaultListModel<ReportPathWrapper>());

		m_SystemReportFolder = systemReportFolder;
		m_CustomReportFolder = customReportFolder;
		m_UseCheckBoxes = useCheckBoxes;
		m_ExistingReportsOnly = existingReportsOnly;

		// List selection picks the report to edit; ticking for generation is kept separately in
		// each wrapper.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		if (m_UseCheckBoxes)
		{
			setCellRenderer(new _CheckBoxRenderer());
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					int index = locationToIndex(e.getPoint());
					// locationToIndex returns the nearest cell even for a click below the last
					// one, so the cell bounds must contain the point; clicks on a disabled list
					// are ignored.
					if ((index >= 0) && isEnabled() && getCellBounds(index, index).contains(e.getPoint()))
					{
						ReportPathWrapper wrapper = getModel().getElementAt(index);
						wrapper.setSelected(!wrapper.isSelected());
						repaint(getCellBounds(index, index));
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the list from the report folders: "#NewReport" (unless left out), then the system
	 * and the custom reports, each sorted by name. Ticked reports stay ticked.
	 */
	public void buildReportList()
	{
		// The ticks are taken before the model is cleared and put back onto the fresh wrappers,
		// which match them by path and type.
		List<ReportPathWrapper> ticked = retrieveProtocolInfoFromGui();

		DefaultListModel<ReportPathWrapper> model = (DefaultListModel<ReportPathWrapper>)getModel();
		model.clear();

		if (!m_ExistingReportsOnly)
		{
			// The null path marks the new, empty report; it is typed as a system report.
			model.addElement(new ReportPathWrapper(null, ReportPathWrapper.SYSTEM));
		}
		_addReports(model, m_SystemReportFolder, ReportPathWrapper.SYSTEM);
		_addReports(model, m_CustomReportFolder, ReportPathWrapper.CUSTOM);

		updateGuiInfoFromProtocol(ticked);
	}

	private static void _addReports(DefaultListModel<ReportPathWrapper> model, File folder, String type)
	{
		// listFiles gives null for a missing folder or a read error; either way that folder adds
		// nothing.
		File[] files = (folder == null) ? null : folder.listFiles();
		if (files == null)
		{
			return;
		}
		// Files are sorted by pathname, so the order within each folder is stable between
		// rebuilds.
		Arrays.sort(files);
		for (File file : files)
		{
			// The extension test ignores case: "Plate.XATT" is listed too.
			if (file.isFile() && file.getName().toLowerCase().endsWith(ReportPathWrapper.EXTENSION))
			{
				model.addElement(new ReportPathWrapper(file.toPath(), type));
			}
		}
	}

	/**
	 * Ticks the listed reports that are among the given ones (e.g. those of a protocol) and
	 * clears the others.
	 */
	public void updateGuiInfoFromProtocol(List<ReportPathWrapper> reports)
	{
		for (int i = 0; i < getModel().getSize(); i++)
		{
			ReportPathWrapper wrapper = getModel().getElementAt(i);
			// A null list clears every tick; entries are matched by path and type, and ticked only
			// if the matching given entry is itself selected.
			int found = (reports == null) ? -1 : reports.indexOf(wrapper);
			wrapper.setSelected((found >= 0) && reports.get(found).isSelected());
		}
		repaint();
	}

	/**
	 * @return copies of the ticked reports
	 */
	public List<ReportPathWrapper> retrieveProtocolInfoFromGui()
	{
		List<ReportPathWrapper> reports = new ArrayList<ReportPathWrapper>();
		for (int i = 0; i < getModel().getSize(); i++)
		{
			ReportPathWrapper wrapper = getModel().getElementAt(i);
			if (wrapper.isSelected())
			{
				// Callers get new wrappers, so changing them leaves the list's entries untouched.
				ReportPathWrapper copy = new ReportPathWrapper(wrapper.getPath(), wrapper.getType());
				copy.setSelected(true);
				reports.add(copy);
			}
		}
		return reports;
	}

	/**
	 * Selects the report of the given file, rebuilding the list first when the file is not
	 * listed yet (e.g. just created).
	 */
	public void setSelectedPath(Path path)
	{
		int index = _indexOf(path);
		if (index < 0)
		{
			// The rebuild keeps the current ticks, so a file created outside the list can be found
			// without losing them.
			buildReportList();
			index = _indexOf(path);
		}
		if (index >= 0)
		{
			setSelectedIndex(index);
			ensureIndexIsVisible(index);
		}
	}

	private int _indexOf(Path path)
	{
		for (int i = 0; i < getModel().getSize(); i++)
		{
			Path p = getModel().getElementAt(i).getPath();
			// Paths are compared absolute and normalised, so "Reports/./a.xatt" matches
			// "Reports/a.xatt"; the new report entry never matches, and path must not be null.
			if ((p != null) && p.toAbsolutePath().normalize().equals(path.toAbsolutePath().normalize()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows each report as a check box ticked when the report is selected for generation.
	 */
	private static class _CheckBoxRenderer extends JCheckBox implements ListCellRenderer<ReportPathWrapper>
	{
		private final DefaultListCellRenderer m_Colors = new DefaultListCellRenderer();

		@Override
		public Component getListCellRendererComponent(JList<? extends ReportPathWrapper> list, ReportPathWrapper value,
				int index, boolean isSelected, boolean cellHasFocus)
		{
			// The default renderer runs only to obtain the selection colours of the list's look
			// and feel.
			m_Colors.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			setBackground(m_Colors.getBackground());
			setForeground(m_Colors.getForeground());
			setEnabled(list.isEnabled());
			setText(value.getName());
			setSelected(value.isSelected());
			return this;
		}
	}
}
