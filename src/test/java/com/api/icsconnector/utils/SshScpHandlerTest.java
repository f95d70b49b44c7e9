/*
 * Runs SshHandler and ScpHandler against LocalSshServer, which publishes its port in the ssh.port
 * property that the handlers use. Each test opens and closes its own server with
 * try-with-resources. The last test points ssh.port at a port with nothing listening and checks
 * the connect-failure messages of both handlers.
 */
package com.api.icsconnector.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jscape.inet.scp.ScpException;
import com.jscape.inet.ssh.SshException;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SshHandler and ScpHandler against an SSH server of the test's own on localhost.
 */
public class SshScpHandlerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandRunsInShellAndItsOutputIsCollected() throws Exception
	{
		try (LocalSshServer server = new LocalSshServer(tmp.newFolder()))
		{
			SshHandler handler = new SshHandler();
			handler.setupSSHConnectionWithPasswordAuthentication("localhost", LocalSshServer.USER, LocalSshServer.PASSWORD);
			assertTrue(handler.isConnected());
			// Turned on before the command is sent, so the command's output appears in
			// getOutputInfo afterwards.
			handler.setCollectOutputInfo(true);

			// The shell's arithmetic expansion turns $((6*7)) into 42, so result-42 shows the
			// command ran in /bin/sh and was not merely echoed back.
			handler.sendCommand("echo result-$((6*7))");
			// syncCommand echoes a marker and returns false once the shell has printed it
			assertFalse(handler.syncCommand("sync-marker", 10, null));
			// The collected output is the assertion message, so a failure shows what was received.
			assertTrue(handler.getOutputInfo(), handler.getOutputInfo().contains("result-42"));
			handler.disconnectSSH();
		}
	}

	@Test
	public void uploadedFileArrivesOnServerAndDownloadsBack() throws Exception
	{
		File serverRoot = tmp.newFolder("server");
		// One hundred thousand varied bytes, so the round trip checks content and not just the
		// file's presence.
		byte[] data = new byte[100000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 13 + 5);
		File local = tmp.newFile("ic601.ini");
		Files.write(local.toPath(), data);

		try (LocalSshServer server = new LocalSshServer(serverRoot))
		{
			ScpHandler handler = new ScpHandler();
			handler.setupScpConnectionWithPasswordAuthentication("localhost", LocalSshServer.USER, LocalSshServer.PASSWORD);
			// uploadFile silently skips the transfer unless the connected event arrived
			handler.uploadFile(local.getPath(), "/");
			File back = tmp.newFolder("back");
			// The server's "/" is the serverRoot folder, and the pattern picks up the uploaded
			// ic601.ini.
			handler.downloadFile("/", "*.ini", back.getPath());
			handler.disconnect();
			// The downloaded copy must match the original byte for byte.
			assertArrayEquals(data, Files.readAllBytes(new File(back, "ic601.ini").toPath()));
		}
		// After the server stops, the file is still in serverRoot, showing the upload landed in
		// the folder the virtual file system maps to "/".
		assertArrayEquals(data, Files.readAllBytes(new File(serverRoot, "ic601.ini").toPath()));
	}

	/**
	 * The installers, the INI modifier and the log upload tell an unreachable instrument by this
	 * message (ScpHandler connects within 2 s, SshHandler within 300 s).
	 */
	@Test
	public void unreachableControllerGivesTheConnectFailureMessage() throws Exception
	{
		// The socket is bound and then closed, leaving a port where nothing listens; ssh.port
		// points both handlers at it.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("ssh.port", String.valueOf(closed.getLocalPort()));
		}
		try
		{
			new ScpHandler().setupScpConnectionWithPasswordAuthentication("localhost", "root", "x");
			fail();
		}
		catch (ScpException e)
		{
			// The two handlers are checked for their own exact messages, 2000 ms for ScpHandler
			// and 300000 ms for SshHandler.
			assertEquals("Could not connect for 2000 milliseconds", e.getMessage());
		}
		try
		{
			new SshHandler().setupSSHConnectionWithPasswordAuthentication("localhost", "root", "x");
			fail();
		}
		catch (SshException e)
		{
			assertEquals("Could not connect for 300000 milliseconds", e.getMessage());
		}
		finally
		{
			// Cleared in finally so later tests do not inherit the closed port.
			System.clearProperty("ssh.port");
		}
	}
}
