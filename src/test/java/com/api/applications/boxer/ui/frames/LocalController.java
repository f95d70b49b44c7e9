package com.api.applications.boxer.ui.frames;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

/**
 * The instrument's controller for the installer windows: an SSH server on a free localhost port
 * (passed on by the "ssh.port" property) taking the root login, whose shell runs no command but
 * prints what an "echo" would, so the tools' step markers come back. The instrument's standard
 * address is set to localhost ("instrument.address", read once BaseApplication loads), the home
 * (where the tools log) to a temporary folder.
 */
final class LocalController implements AutoCloseable
{
	private final SshServer m_Server;

	LocalController() throws IOException
	{
		// Both properties must be set before the tool loads; the home sits under target, in
		// basedir or else the current folder.
		System.setProperty("instrument.address", "localhost");
		System.setProperty("user.home", Files.createTempDirectory(Paths.get(System.getProperty("basedir", "."), "target"), "home").toString());
		m_Server = SshServer.setUpDefaultServer();
		m_Server.setHost("localhost");
		// Port 0 lets the system pick a free port; the bound one is read back after start.
		m_Server.setPort(0);
		m_Server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Any password is taken for root; every other user is refused.
		m_Server.setPasswordAuthenticator((user, password, session) -> "root".equals(user));
		// sed runs unbuffered and prints only matches: a line echo "text", with any trailing CRs,
		// gives back text; anything else prints nothing.
		m_Server.setShellFactory(new ProcessShellFactory("sed", "sed", "-u", "-n", "s/^echo \"\\(.*\\)\"\r*$/\\1/p"));
		m_Server.start();
		// Only after start does getPort give the bound port.
		System.setProperty("ssh.port", String.valueOf(m_Server.getPort()));
	}

	@Override
	public void close() throws IOException
	{
		// Stops at once rather than waiting for open sessions.
		m_Server.stop(true);
	}

	/**
	 * @return the first component of that type and text in a showing window, or null
	 */
	static <T extends Component> T findShowing(Class<T> type, java.util.function.Predicate<T> test)
	{
		for (Window window : Window.getWindows())
		{
			if (window.isShowing())
			{
				T found = _find(window, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static <T extends Component> T _find(Component component, Class<T> type, java.util.function.Predicate<T> test)
	{
		// The component itself is tested before its children.
		if (type.isInstance(component) && test.test(type.cast(component)))
			return type.cast(component);
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				T found = _find(child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Waits up to 60 s for a showing component of that type passing the test.
	 */
	static <T extends Component> T await(Class<T> type, java.util.function.Predicate<T> test) throws InterruptedException
	{
		// 300 tries x 200 ms = 60 s; gives null on timeout, so callers assert not null.
		for (int i = 0; i < 300; i++)
		{
			T found = findShowing(type, test);
			if (found != null)
				return found;
			Thread.sleep(200);
		}
		return null;
	}
}
