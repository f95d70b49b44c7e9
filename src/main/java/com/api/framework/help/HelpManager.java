package com.api.framework.help;

import com.api.framework.util.Debug;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Provides online help support.
 */
public class HelpManager
{
	/**
	 * Boolean flag, if set, initialization exceptions will be reported.
	 */
	private static boolean s_ReportInitError = false;

	/**
	 * Hs file for all help
	 */
	private HelpSet m_HelpSet;

	/**
	 * HelpBroker instance
	 */
	private HelpBroker m_HelpBroker;

	/**
	 * Default Constructor.
	 */
	public HelpManager()
	{
		// The default help set path is relative, so it is resolved against the process working
		// directory, not the class path.
		_init("./help/helpset.hs");
	}

	/**
	 * Parameterized Constructor.
	 * PRE: helpset is a valid path to a helpset
	 *
	 * @param helpSetPath the path of the help set to load
	 */
	public HelpManager(String helpSetPath)
	{
		_init(helpSetPath);
	}

	/**
	 * Loads the help set from the given file path and creates its help broker.
	 *
	 * @param helpSetPath the path of the help set to load
	 */
	private void _init(String helpSetPath)
	{
		// Every failure is swallowed here, leaving the help set and broker null; all the
		// enableHelpKey overloads check for a null broker, so help is simply absent.
		try
      {
			// Turns on standard output logging for the whole debug utility, not only for this
			// instance.
			Debug.logToStdOut(true);
			ClassLoader cl = HelpManager.class.getClassLoader();
			// The path is turned into a file URL by prefixing "file:", so a relative path such as
			// "./help/helpset.hs" stays relative to the working directory.
			String urlText = "file:" + helpSetPath;
         URL helpsetURL = new URL(urlText);
         m_HelpSet = new HelpSet(cl, helpsetURL);

			if (m_HelpSet != null)
			{
		      m_HelpBroker = m_HelpSet.createHelpBroker();
			}
      }
      catch (Exception e)
      {
			if (s_ReportInitError)
			{
				Debug.warn(this, "Help Set " + helpSetPath + " not found");
			}
      }
		catch (ExceptionInInitializerError e)
		{
			if (s_ReportInitError)
			{
				Debug.warn(this, "initialization error:", e);
			}
		}
		catch (Error e)
		{
			if (s_ReportInitError)
			{
				Debug.warn(this, "initialization error:", e);
			}
		}
	}

	/**
	 * Sets the internal flag to report help system initialization errors.
	 * POST: the internal boolean flag will be set to the parameter
	 *
	 * @param reportInitError boolean flag to report help system initialization errors.
	 */
	public static void setReportingInitError(boolean reportInitError)
	{
		// This flag is static, so it applies to every HelpManager created after the call; it must
		// be set before construction to report that construction's errors.
		HelpManager.s_ReportInitError = reportInitError;
	}


	/**
	 * isReportingInitError()
	 *
	 * @return boolean flag on whether initialization errors are reported
	 */
	public static boolean isReportingInitError()
	{
		return s_ReportInitError;
	}

	/**
	 * getHelpSet()
	 *
	 * @return the helpset loaded by the HelpManager
	 */
	public HelpSet getHelpSet()
	{
		return m_HelpSet;
	}

	/**
	 * getHelpBroker()
	 *
	 * @return helpBroker helpBroker instance
	 */
	public HelpBroker getHelpBroker()
	{
		return m_HelpBroker;
	}

	/**
	 * enableHelpKey()
	 *
	 * @param component component to bind the help key to
	 * @param id id to lookup in the help set
	 */
	public void enableHelpKey(javax.swing.JPanel component, String id)
	{
		if (m_HelpBroker != null)
		   m_HelpBroker.enableHelpKey(component, id, null) ;
	}

	/**
	 * enableHelpKey()
	 *
	 * @param rootPane frame whose root pane the help key is bound to
 	 * @param id id to lookup in the help set
	 */
	public void enableHelpKey(JFrame rootPane, String id)
	{
		if (m_HelpBroker != null)
		{
			JRootPane p = rootPane.getRootPane();
		   m_HelpBroker.enableHelpKey(p, id, null);
		}
	}

	/**
	 * enableHelpKey()
	 *
	 * @param rootPane dialog whose root pane the help key is bound to
 	 * @param id id to lookup in the help set
	 */
	public void enableHelpKey(JDialog rootPane, String id)
	{
		if (m_HelpBroker != null)
		{
			JRootPane p = rootPane.getRootPane();
		   m_HelpBroker.enableHelpKey(p, id, null);
		}
	}

	/**
	 * enableHelpKey()
	 *
	 * @param component component to bind the help key to
	 * @param id id to lookup in the help set
	 */
	public void enableHelpKey(javax.swing.JFileChooser component, String id)
	{
		if (m_HelpBroker != null)
		   m_HelpBroker.enableHelpKey(component, id, null) ;
	}

	/**
	 * setHelpIDString()
	 *
	 * @param component component to bind the help key to
	 * @param id id to lookup in the help set
	 */
	public void setHelpIDString(java.awt.Component component, String id)
	{
		javax.help.CSH.setHelpIDString(component, id);
	}

	/**
	 * setCurrentID()
	 *
	 * @param id a string representation of the id value in the help set (hs) file
	 */
	public void setCurrentID(String id)
	{
		// Like the enableHelpKey overloads, this does nothing if the help set failed to load.
		if (m_HelpBroker != null)
		   m_HelpBroker.setCurrentID(id);
	}
}
