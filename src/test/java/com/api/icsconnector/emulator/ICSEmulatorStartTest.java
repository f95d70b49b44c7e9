package com.api.icsconnector.emulator;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The emulator as the README starts it: its window for the chosen instrument type, serving that
 * instrument on localhost:51234.
 */
public class ICSEmulatorStartTest
{
	@Test
	public void windowShowsTheTypeAndTheServerAnswersAsThatInstrument() throws Exception
	{
		// Each run gets a fresh folder under target as user.dir, so anything the emulator reads or
		// writes relative to it starts empty; basedir falls back to the working directory.
		System.setProperty("user.dir", Files.createTempDirectory(Paths.get(System.getProperty("basedir", "."), "target"), "emulator").toString());
		ICSEmulator.main(new String[] { "-type", "6500" });
		// An empty task queued after main returns completes only once the event queue has handled
		// what main posted before it, so the window exists before the frame check.
		SwingUtilities.invokeAndWait(() -> { });

		boolean shown = false;
		for (Frame frame : Frame.getFrames())
			shown |= frame.isShowing() && frame.getTitle().equals("6500 Simulator - Built-in Images");
		assertTrue(shown);

		// A command and its reply end with a backslash and CR LF, as ICSClientSocket sends them.
		try (Socket socket = new Socket("localhost", 51234))
		{
			socket.getOutputStream().write("GET_SERNUM\\\r\n".getBytes(StandardCharsets.US_ASCII));
			InputStream in = socket.getInputStream();
			StringBuilder reply = new StringBuilder();
			// Reads one byte at a time until the reply holds CR LF or the stream ends with -1.
			for (int c = 0; c >= 0 && reply.indexOf("\r\n") < 0; reply.append((char) c))
				c = in.read();
			// The reply is the assertion message, so a failure shows what the emulator sent.
			assertTrue(reply.toString(), reply.toString().contains("bf00001_simulator"));
		}
	}
}
