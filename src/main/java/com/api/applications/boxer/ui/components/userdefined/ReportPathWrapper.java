package com.api.applications.boxer.ui.components.userdefined;

import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Platform;

import java.io.File;
import java.nio.file.Path;

/**
 * A report type file (.xatt) as listed for selection: its path, whether it is a "system" report
 * shipped with the application or a "custom" report of the user, and whether it is selected for
 * generation. The entry without path stands for a new, empty report ("#NewReport").
 */
public class ReportPathWrapper implements Cloneable
{
	/**
	 * Types are compared with equals, so the type of an entry must be one of these strings to
	 * match another.
	 */
	public static final String SYSTEM = "system";
	public static final String CUSTOM = "custom";
	public static final String NEW_REPORT_NAME = "#NewReport";
	public static final String EXTENSION = ".xatt";

	private final Path m_Path;
	private final String m_Type;
	private boolean m_Selected = false;

	/**
	 * @param path the report file, or null for a new, empty report
	 * @param type "system" or "custom"
	 */
	public ReportPathWrapper(Path path, String type)
	{
		m_Path = path;
		m_Type = type;
	}

	/**
	 * Folder of the report types shipped with the running application.
	 */
	public static String getSystemReportDir()
	{
		return getSystemReportDir(BaseApplication.getInstance().getApplicationName());
	}

	/**
	 * Folder of the report types shipped with the named application: Reports/&lt;name&gt; in the
	 * application folder.
	 */
	public static String getSystemReportDir(String applicationName)
	{
		return new File(new File(Platform.getApplicationDir(), "Reports"), applicationName).getAbsolutePath();
	}

	/**
	 * Folder of the user's own report types for the running application.
	 */
	public static String getCustomReportDir()
	{
		return getCustomReportDir(BaseApplication.getInstance().getApplicationName());
	}

	/**
	 * Folder of the user's own report types for the named application: &lt;name&gt;/Reports in
	 * the user's home folder, created when missing (new report types are written into it).
	 */
	public static String getCustomReportDir(String applicationName)
	{
		File folder = new File(new File(Platform.getHomeDir(), applicationName), "Reports");
		// mkdirs leaves an existing folder alone; its result is not checked, so the path is
		// returned either way.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public Path getPath()
	{
		return m_Path;
	}

	public String getType()
	{
		return m_Type;
	}

	/**
	 * The report name: the file name without its .xatt extension, or "#NewReport" without path.
	 */
	public String getName()
	{
		if (m_Path == null)
		{
			return NEW_REPORT_NAME;
		}
		String name = m_Path.getFileName().toString();
		// "Plate.xatt" gives "Plate"; the test is case sensitive, so "Plate.XATT" keeps its
		// extension.
		return name.endsWith(EXTENSION) ? name.substring(0, name.length() - EXTENSION.length()) : name;
	}

	public boolean isSelected()
	{
		return m_Selected;
	}

	public void setSelected(boolean selected)
	{
		m_Selected = selected;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The clone is shallow: path and type are shared, and the selection flag is copied.
		return super.clone();
	}

	/**
	 * Equality goes by path and type; the selection does not count.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof ReportPathWrapper))
		{
			return false;
		}
		ReportPathWrapper other = (ReportPathWrapper)obj;
		// Ignoring the selection lets ReportList match fresh, unticked entries against ticked
		// copies.
		return ((m_Path == null) ? other.m_Path == null : m_Path.equals(other.m_Path))
			&& ((m_Type == null) ? other.m_Type == null : m_Type.equals(other.m_Type));
	}

	@Override
	public int hashCode()
	{
		// The hash leaves out the selection as equals does, so ticking an entry does not change
		// its hash.
		return ((m_Path == null) ? 0 : m_Path.hashCode()) * 31 + ((m_Type == null) ? 0 : m_Type.hashCode());
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
