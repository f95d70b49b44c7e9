/*
 * Points SSH at a free local port with nothing listening, opens an SshCommandDialog that runs ls
 * on localhost, and waits for it to give up. Listeners on the output area and on the cancel button
 * record the names of any threads other than the event thread that change them. Once the button is
 * enabled, the test checks the exact output text, the enabled state, and that no change came from
 * another thread. The finally block clears the port property and disposes of the dialog.
 */
package com.api.icsconnector.ui.dialogs;

import static com.api.applications.boxer.ui.TestImagerApplication.field;
import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

public class SshCommandDialogTest
{
	/** With no controller answering, the dialog says so and offers Close, both from the event thread. */
	@Test
	public void unreachableScannerIsReportedFromTheEventThread() throws Exception
	{
		// The port is free but closed again at once, so a connection to it cannot open.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("ssh.port", String.valueOf(closed.getLocalPort()));
		}
		final List<String> offEventThread = Collections.synchronizedList(new ArrayList<String>());
		final SshCommandDialog[] dialog = new SshCommandDialog[1];
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				dialog[0] = new SshCommandDialog(null, "localhost", "ls");
				((JTextArea) field(dialog[0], "m_OutputArea")).getDocument().addDocumentListener(new DocumentListener()
				{
					public void insertUpdate(DocumentEvent e) { check(offEventThread); }
					public void removeUpdate(DocumentEvent e) { check(offEventThread); }
					public void changedUpdate(DocumentEvent e) { check(offEventThread); }
				});
				((JButton) field(dialog[0], "m_cancelButton")).addPropertyChangeListener("enabled", new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent e) { check(offEventThread); }
				});
			});
			// The test treats m_cancelButton as the dialog's Close button.
			final JButton close = (JButton) field(dialog[0], "m_cancelButton");
			final boolean[] enabled = new boolean[1];
			// Polls for about 10 s, reading isEnabled on the event thread so that it sees the
			// latest Swing state.
			for (int i = 0; i < 100 && !enabled[0]; i++)
			{
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> enabled[0] = close.isEnabled());
			}
			final String[] text = new String[1];
			SwingUtilities.invokeAndWait(() -> text[0] = ((JTextArea) field(dialog[0], "m_OutputArea")).getText());
			// An exact match that includes the trailing newline, so any extra output makes the
			// check fail.
			assertEquals("Unable to open a connection to scanner.\n", text[0]);
			assertEquals(true, enabled[0]);
			assertEquals(new ArrayList<String>(), offEventThread);
		}
		finally
		{
			System.clearProperty("ssh.port");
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
