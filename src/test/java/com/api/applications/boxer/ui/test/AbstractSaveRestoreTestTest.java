/*
 * Starts an imager application, connects its instrument and opens its main window, then runs an
 * AbstractSaveRestoreTest whose teardown throws, and checks that the failure message reaches the
 * user. A daemon watcher thread looks at the showing dialogs every 200 ms. It answers any file
 * chooser with one temporary protocol file, and it records the message of any other dialog's
 * option pane before disposing of that dialog. The test thread then waits about 20 s at most for
 * the expected message and stops the watcher.
 */
package com.api.applications.boxer.ui.test;

import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-application save/restore check (Save, New, then Open through the tool bar actions) on the
 * main window of an imager application connected to the emulator. The file choosers are answered
 * with one protocol file; the messages shown are collected and closed.
 */
public class AbstractSaveRestoreTestTest
{
	/**
	 * contains compares whole strings, so this must match the shown message exactly.
	 */
	private static final String FAILED = "The save/restore test failed. See log file for details.";

	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	/** A restored state that fails the check in teardown is reported to the user. */
	@Test(timeout = 60000)
	public void failedTeardownIsShown() throws Exception
	{
		File protocol = new File(Files.createTempDirectory("protocols").toFile(), "SaveRestore.xaqp");
		// A Vector is synchronized, which matters because the watcher adds to it while the test
		// thread reads it.
		List<String> messages = new Vector<String>();
		Thread watcher = new Thread(() -> {
			while (true)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing())
					{
						JFileChooser chooser = _find((JDialog)w, JFileChooser.class);
						JOptionPane pane = _find((JDialog)w, JOptionPane.class);
						// The chooser is filled in and approved on the event thread; a dialog
						// without a chooser has its option-pane message recorded, if it has one,
						// and is then disposed.
						if (chooser != null)
							SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(protocol); chooser.approveSelection(); });
						else
						{
							if (pane != null)
								messages.add(String.valueOf(pane.getMessage()));
							// A dialog can be seen again on the next pass before dispose takes
							// effect, so one message may be recorded twice; this does not change
							// the contains check.
							SwingUtilities.invokeLater(w::dispose);
						}
					}
				}
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		// As a daemon thread, a watcher left running cannot keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
		try
		{
			// exec runs on the event thread, and invokeAndWait blocks the test thread until it
			// returns, so only the watcher thread can answer the dialogs it raises.
			SwingUtilities.invokeAndWait(() -> new AbstractSaveRestoreTest() {
				public void setup()
				{
				}

				public void teardown()
				{
					throw new IllegalStateException("The restored protocol differs from the saved one.");
				}
			}.exec());
			// Up to 200 polls of 100 ms each, about 20 s in all, for a message that may appear
			// after exec has returned.
			for (int i = 0; i < 200 && !messages.contains(FAILED); i++)
				Thread.sleep(100);
		}
		finally
		{
			// The interrupt ends the watcher's sleep, and the watcher then returns.
			watcher.interrupt();
		}
		assertTrue(messages.contains(FAILED));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T _find(Container container, Class<T> type)
	{
		for (Component c : container.getComponents())
		{
			T found = type.isInstance(c) ? (T)c : (c instanceof Container) ? _find((Container)c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
