package com.api.icsconnector.managers;

import static org.junit.Assert.assertEquals;

import com.api.icsconnector.utils.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LiquidHandlingSSHManager against an SSH server of the test's own on localhost, whose shell is
 * given an lh_command that answers with its arguments and the response terminator.
 */
public class LiquidHandlingSSHManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** pump runs the pump on channel 0 for the given amount, as wash does. */
	@Test(timeout = 60000)
	public void pumpSendsTheVolumeAsTheAmount() throws Exception
	{
		try (LocalSshServer server = new LocalSshServer(tmp.newFolder()))
		{
			LiquidHandlingSSHManager manager = LiquidHandlingSSHManager.getSharedInstance();
			// "localhost" would skip SSH
			manager.setupSSHConnectionWithPasswordAuthentication("127.0.0.1", LocalSshServer.USER, LocalSshServer.PASSWORD);
			// the comment takes the carriage return that ends each sent line
			manager.sendCommand("lh_command() { echo \"$*\"_END; } #");

			manager.pump(5);
			assertEquals("pump,0,5", manager.getResponse().trim());
			manager.disconnectSSH();
		}
	}
}
