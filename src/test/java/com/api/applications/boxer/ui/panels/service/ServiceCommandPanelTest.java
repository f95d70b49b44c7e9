/*
 * Sends GET_LENS through the service command panel and polls until the response area shows the
 * echoed command and the emulator's answer. A document listener on the response area records the
 * name of any thread that changes the text away from the event thread, and the test requires that
 * list to stay empty. Private fields are reached through TestImagerApplication.field.
 */
package com.api.applications.boxer.ui.panels.service;

import static com.api.applications.boxer.ui.TestImagerApplication.field;
import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceCommandPanelTest
{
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

	/** Sending a command shows the command and the emulator's response, written on the event thread. */
	@Test
	public void sendShowsTheResponseFromTheEventThread() throws Exception
	{
		final BoxerAppWindow window = TestImagerApplication.openMainWindow();
		final ServiceCommandPanel[] panel = new ServiceCommandPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new ServiceCommandPanel(window, null));
		final JTextArea area = (JTextArea) field(panel[0], "m_ResponseArea");
		final List<String> offEventThread = new ArrayList<String>();
		area.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { check(); }
			public void removeUpdate(DocumentEvent e) { check(); }
			public void changedUpdate(DocumentEvent e) { check(); }
			private void check()
			{
				// Each document change is checked as it happens, so a write from a worker thread
				// is caught even if the final text turns out right.
				if (!SwingUtilities.isEventDispatchThread())
				{
					offEventThread.add(Thread.currentThread().getName());
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox) field(panel[0], "m_ICCommandField")).getEditor().setItem("GET_LENS");
			((JButton) field(panel[0], "m_SendButton")).doClick();
		});

		// Must match exactly, including the line layout and the trailing semicolon of the
		// emulator's lens reply.
		String expected = "Command: GET_LENS\nResponse:\n1,10X,12111,0.0,0.0;";
		final String[] text = new String[1];
		// Polls up to 100 times at 100 ms, reading the text on the event thread, and stops early
		// once it matches.
		for (int i = 0; i < 100 && !expected.equals(text[0]); i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> text[0] = area.getText());
		}
		assertEquals(expected, text[0]);
		// An empty list means every change to the document came on the event thread.
		assertEquals(new ArrayList<String>(), offEventThread);
	}
}
