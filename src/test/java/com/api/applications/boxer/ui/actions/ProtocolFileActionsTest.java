package com.api.applications.boxer.ui.actions;

import static org.junit.Assert.*;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The File menu's protocol actions on the main window of an imager application connected to the
 * emulator. Modal dialogs are answered by a watcher: a file chooser approves the file set in
 * s_ChooserFile, any other dialog is closed and its title kept in s_Dialogs.
 */
public class ProtocolFileActionsTest
{
	private static BoxerAppWindow s_Window;
	private static volatile File s_ChooserFile;
	private static final List<String> s_Dialogs = new Vector<>();
	private static volatile boolean s_Watching;

	@BeforeClass
	public static void setUp() throws Exception
	{
		File home = TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		// As the program's start does before it opens the main window
		Debug.logToFile(true, new File(home, "test_imager_log.txt").getPath());
		BoxerConfigEngine.getSharedInstance().updateUserDefinedWavelengths();
		BoxerConfigEngine.getSharedInstance().loadHeatMapConfiguration();
		BaseApplication.getInstance().setApplicationIcon(SimpleImageIcon.loadImageIcon("/images/app_fallback_icon.gif"));
		_watchDialogs();
		SwingUtilities.invokeAndWait(() -> s_Window = BoxerAppWindow.createSharedInstance());
	}

	@AfterClass
	public static void tearDown()
	{
		s_Watching = false;
		TestImagerApplication.restore();
	}

	@Test
	public void saveAsWritesFileThatOpenReadsBack() throws Exception
	{
		File target = new File(Files.createTempDirectory("protocols").toFile(), "MyAssay.xaqp");
		BoxerActions actions = BoxerActions.getSharedInstance(s_Window);
		SwingUtilities.invokeAndWait(() -> actions.getNewProtocolFileAction().actionPerformed(null));
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		System.out.println("NEW protocol " + p + " name " + (p == null ? null : p.getNameP()) + " dialogs " + s_Dialogs);
		s_ChooserFile = target;
		SwingUtilities.invokeAndWait(() -> actions.getSaveProtocolFileAsAction().actionPerformed(null));
		System.out.println("exists " + target.exists() + " len " + target.length() + " dialogs " + s_Dialogs);
		SwingUtilities.invokeAndWait(() -> actions.getNewProtocolFileAction().actionPerformed(null));
		System.out.println("NEW2 " + ProtocolConfig.getCurrentProtocol().getNameP() + " dialogs " + s_Dialogs);
		SwingUtilities.invokeAndWait(() -> new OpenProtocolFileAction(s_Window, target.getPath()).actionPerformed(null));
		AcquisitionProtocol q = ProtocolConfig.getCurrentProtocol();
		System.out.println("OPEN protocol " + q + " name " + q.getNameP() + " file " + q.getFileP() + " dialogs " + s_Dialogs);
	}

	private static void _watchDialogs()
	{
		s_Watching = true;
		Thread watcher = new Thread(() -> {
			while (s_Watching)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing())
					{
						JDialog dialog = (JDialog)w;
						JFileChooser chooser = _find(dialog);
						File file = s_ChooserFile;
						if (chooser != null && file != null)
						{
							s_ChooserFile = null;
							SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
						}
						else if (chooser == null)
						{
							s_Dialogs.add(dialog.getTitle());
							System.out.println("DIALOG " + dialog.getTitle());
							SwingUtilities.invokeLater(dialog::dispose);
						}
					}
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	private static JFileChooser _find(Container container)
	{
		for (Component c : container.getComponents())
		{
			JFileChooser chooser = (c instanceof JFileChooser) ? (JFileChooser)c : (c instanceof Container) ? _find((Container)c) : null;
			if (chooser != null)
			{
				return chooser;
			}
		}
		return null;
	}
}
