/*
 * Starts the application, points SSH at a local port with nothing listening, opens a
 * ScannerLogUploadDialog and waits for its transfer to fail. Listeners on the output area's
 * document and on the Close button's enabled property record any change made off the event thread.
 * The test polls on the event thread for a dialog titled "Message: ", which it hides, and for
 * Close to become enabled. It then checks the output text, that the message was shown, and that no
 * change came from another thread. The finally block clears the port property, restores the
 * application and disposes of the dialog.
 */
package com.api.icsconnector.ui.dialogs;

import static com.api.applications.boxer.ui.TestImagerApplication.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

import com.api.applications.boxer.ui.TestImagerApplication;

public class ScannerLogUploadDialogTest
{
	/**
	 * With no controller answering, the dialog reports the failed transfer, shows the message and
	 * offers Close, all from the event thread.
	 */
	@Test
	public void failedTransferIsReportedFromTheEventThread() throws Exception
	{
		// The dialog is opened from a running application, which makes the shared scan manager.
		File home = TestImagerApplication.start();
		// Binding port 0 takes a free port, and closing the socket straight away leaves nothing
		// listening there, so the SSH connection cannot succeed.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("ssh.port", String.valueOf(closed.getLocalPort()));
		}
		// The listeners may run on any thread, so the list they add to is synchronized.
		final List<String> offEventThread = Collections.synchronizedList(new ArrayList<String>());
		final ScannerLogUploadDialog[] dialog = new ScannerLogUploadDialog[1];
		try
		{
			// The dialog is built on the event thread, and its listeners are attached in the same
			// task.
			SwingUtilities.invokeAndWait(() -> {
				dialog[0] = new ScannerLogUploadDialog(null, "localhost");
				((JTextArea) field(dialog[0], "m_OutputArea")).getDocument().addDocumentListener(new DocumentListener()
				{
					public void insertUpdate(DocumentEvent e) { check(offEventThread); }
					public void removeUpdate(DocumentEvent e) { check(offEventThread); }
					public void changedUpdate(DocumentEvent e) { check(offEventThread); }
				});
				((JButton) field(dialog[0], "m_CloseButton")).addPropertyChangeListener("enabled", new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent e) { check(offEventThread); }
				});
			});
			final JButton close = (JButton) field(dialog[0], "m_CloseButton");
			final boolean[] enabled = new boolean[1];
			final boolean[] messageShown = new boolean[1];
			// Up to 100 polls of 100 ms each, about 10 s in all; each poll reads the Swing state
			// on the event thread.
			for (int i = 0; i < 100 && !enabled[0]; i++)
			{
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows())
					{
						if (w instanceof JDialog && w.isShowing() && "Message: ".equals(((JDialog) w).getTitle()))
						{
							messageShown[0] = true;
							// The message dialog is hidden rather than disposed; messageShown
							// stays true once it is set.
							w.setVisible(false);
						}
					}
					enabled[0] = close.isEnabled();
				});
			}
			final String[] text = new String[1];
			SwingUtilities.invokeAndWait(() -> text[0] = ((JTextArea) field(dialog[0], "m_OutputArea")).getText());
			// The text is passed as the assertion message, so a failure shows what was written.
			// The expected path starts with the home folder that start returned.
			assertTrue(text[0], text[0].startsWith("Unable to transfer the scanner log files to " + home.getPath()));
			assertTrue(messageShown[0]);
			assertTrue(enabled[0]);
			// An empty list means every document and button change ran on the event thread.
			assertEquals(new ArrayList<String>(), offEventThread);
		}
		finally
		{
			System.clearProperty("ssh.port");
			TestImagerApplication.restore();
			SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
		}
	}

	/**
	 * Records the current thread's name whenever it is called from outside the event dispatch
	 * thread.
	 */
	private static void check(List<String> offEventThread)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			offEventThread.add(Thread.currentThread().getName());
		}
	}
}
