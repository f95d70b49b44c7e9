package com.api.icsconnector.utils;

import java.io.File;
import java.io.IOException;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

/**
 * An SSH server for tests on localhost, on a free port that the "ssh.port" property passes to the
 * SSH stand-in: password login as tester/secret, /bin/sh as the shell, scp rooted in a folder.
 */
public class LocalSshServer implements AutoCloseable
{
	public static final String USER = "tester";
	public static final String PASSWORD = "secret";

	private final SshServer m_Server;

	public LocalSshServer(File root) throws IOException
	{
		m_Server = SshServer.setUpDefaultServer();
		m_Server.setHost("localhost");
		// Port 0 lets the system choose a free port, known only once the server has started.
		m_Server.setPort(0);
		// A host key is generated for the server, so none has to exist beforehand.
		m_Server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		m_Server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		m_Server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
		m_Server.setCommandFactory(new ScpCommandFactory());
		// Scp paths resolve inside the given folder, so "/" on the server means that folder.
		m_Server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		m_Server.start();
		// Set after start, since only then does getPort return the chosen port.
		System.setProperty("ssh.port", String.valueOf(m_Server.getPort()));
	}

	@Override
	public void close() throws IOException
	{
		// Cleared before stopping, so no later handler connects to this port.
		System.clearProperty("ssh.port");
		m_Server.stop(true);
	}
}
