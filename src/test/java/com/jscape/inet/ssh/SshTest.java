package com.jscape.inet.ssh;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jscape.inet.LocalSshServer;

/**
 * The shell session the SSH service jobs rest on (SshHandler, the scanner dialogs): connect()
 * reports connected before it returns, typed commands run and their output reaches the listener.
 */
public class SshTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandRunsAndOutputReachesListener() throws Exception
	{
		try (LocalSshServer server = new LocalSshServer(tmp.newFolder()))
		{
			StringBuffer output = new StringBuffer();
			boolean[] connected = new boolean[1];
			CountDownLatch done = new CountDownLatch(1);
			Ssh ssh = new Ssh("localhost", LocalSshServer.USER, LocalSshServer.PASSWORD);
			ssh.addSshListener(new SshListener()
			{
				public void connected(SshConnectedEvent event)
				{
					connected[0] = true;
				}

				public void dataReceived(SshDataReceivedEvent event)
				{
					output.append(event.getData());
				}

				public void disconnected(SshDisconnectedEvent event)
				{
					done.countDown();
				}
			});
			ssh.connect();
			assertTrue(connected[0]);

			OutputStream os = ssh.getOutputStream();
			os.write("echo result-$((6*7))\nexit\n".getBytes());
			os.flush();
			// the shell ends on "exit", which closes the session
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertTrue(output.toString(), output.toString().contains("result-42"));
		}
	}
}
