/*
 * Stand-in for com.jscape.inet.ssh.Ssh of the commercial JSCAPE Secure iNet library (not served by
 * Maven Central). Written from this project's callers; the work is handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An interactive shell on an SSH server. Text written to getOutputStream() is typed into the
 * shell; its output reaches the listeners as dataReceived events from a reader thread.
 */
public class Ssh
{
	private final SshParameters m_Parameters;
	private final List<SshListener> m_Listeners = new CopyOnWriteArrayList<SshListener>();

	private Session m_Session = null;
	private ChannelShell m_Channel = null;
	private OutputStream m_Output = null;

	public Ssh(String host, String user, String password)
	{
		this(new SshParameters(host, user, password));
	}

	public Ssh(SshParameters parameters)
	{
		m_Parameters = parameters;
	}

	/**
	 * @param timeout connection timeout in milliseconds
	 */
	public void setTimeout(int timeout)
	{
		m_Parameters.setConnectionTimeout(timeout);
	}

	public void addSshListener(SshListener listener)
	{
		m_Listeners.add(listener);
	}

	/**
	 * Logs in and opens the shell. The listeners' connected() has run when this returns.
	 */
	public synchronized void connect() throws SshException
	{
		Session session = null;
		try
		{
			session = m_Parameters.openSession();
			ChannelShell channel = (ChannelShell)session.openChannel("shell");
			InputStream input = channel.getInputStream();
			OutputStream output = channel.getOutputStream();
			channel.connect((int)m_Parameters.getConnectionTimeout());

			Session connectedSession = session;
			m_Session = session;
			m_Channel = channel;
			m_Output = output;

			String host = session.getHost();
			SshConnectedEvent connectedEvent = new SshConnectedEvent(this, host);
			for (SshListener listener : m_Listeners)
			{
				listener.connected(connectedEvent);
			}

			Thread reader = new Thread(() -> _readOutput(connectedSession, channel, input, host), "Ssh reader " + host);
			reader.setDaemon(true);
			reader.start();
		}
		catch (JSchException | IOException exception)
		{
			if (session != null)
			{
				session.disconnect();
			}
			throw new SshException(exception.getMessage(), exception);
		}
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (m_Output == null)
		{
			throw new IOException("Not connected");
		}
		return m_Output;
	}

	/**
	 * Closes the shell and the connection; the listeners' disconnected() follows from the reader
	 * thread. Does nothing when not connected.
	 */
	public synchronized void disconnect()
	{
		if (m_Channel != null)
		{
			m_Channel.disconnect();
			m_Session.disconnect();
			m_Channel = null;
			m_Session = null;
			m_Output = null;
		}
	}

	/**
	 * Hands the shell output to the listeners until the shell ends or is closed.
	 */
	private void _readOutput(Session session, ChannelShell channel, InputStream input, String host)
	{
		try
		{
			Reader reader = new InputStreamReader(input, Charset.defaultCharset());
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1)
			{
				SshDataReceivedEvent dataEvent = new SshDataReceivedEvent(this, new String(buffer, 0, count));
				for (SshListener listener : m_Listeners)
				{
					listener.dataReceived(dataEvent);
				}
			}
		}
		catch (IOException exception)
		{
			// the stream ends this way when the channel is closed locally
		}
		finally
		{
			channel.disconnect();
			session.disconnect();
			synchronized (this)
			{
				if (m_Session == session)
				{
					m_Channel = null;
					m_Session = null;
					m_Output = null;
				}
			}
			SshDisconnectedEvent disconnectedEvent = new SshDisconnectedEvent(this, host);
			for (SshListener listener : m_Listeners)
			{
				listener.disconnected(disconnectedEvent);
			}
		}
	}
}
