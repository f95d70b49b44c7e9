/*
 * Stand-in for com.jscape.inet.ssh.util.SshParameters of the commercial JSCAPE Secure iNet
 * library (not served by Maven Central). Written from this project's callers; the work is handed
 * on to JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh.util;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.IOException;

/**
 * Host, login and connection timeout of one SSH server. The port is 22 unless the system property
 * "ssh.port" names another (e.g. an SSH server on localhost for tests).
 */
public class SshParameters
{
	private final String m_Host;
	private final String m_User;
	private final String m_Password;
	private final File m_PrivateKey;
	private final int m_Port;
	private long m_ConnectionTimeout = 30000;

	public SshParameters(String host, String user, String password)
	{
		this(host, user, password, null);
	}

	public SshParameters(String host, String user, File privateKey)
	{
		this(host, user, null, privateKey);
	}

	private SshParameters(String host, String user, String password, File privateKey)
	{
		m_Host = host;
		m_User = user;
		m_Password = password;
		m_PrivateKey = privateKey;
		m_Port = Integer.getInteger("ssh.port", 22);
	}

	/**
	 * @return the connection timeout in milliseconds
	 */
	public long getConnectionTimeout()
	{
		return m_ConnectionTimeout;
	}

	/**
	 * @param timeout connection timeout in milliseconds
	 */
	public void setConnectionTimeout(long timeout)
	{
		m_ConnectionTimeout = timeout;
	}

	/**
	 * Opens and authenticates an SSH session to the host (used by Ssh and Scp). Host keys are
	 * accepted without a known_hosts check, as the instruments are reached on a private network.
	 */
	public Session openSession() throws JSchException
	{
		JSch jsch = new JSch();
		if (m_PrivateKey != null)
		{
			jsch.addIdentity(m_PrivateKey.getAbsolutePath());
		}
		Session session = jsch.getSession(m_User, m_Host, m_Port);
		if (m_Password != null)
		{
			session.setPassword(m_Password);
			session.setUserInfo(new PasswordInfo(m_Password));
		}
		session.setConfig("StrictHostKeyChecking", "no");
		try
		{
			session.connect((int)m_ConnectionTimeout);
		}
		catch (JSchException exception)
		{
			// no connection to the host (refused, unreachable, unknown, timed out): the message
			// the callers of Ssh and Scp recognise an unreachable instrument by
			if (exception.getCause() instanceof IOException)
			{
				throw new JSchException("Could not connect for " + m_ConnectionTimeout + " milliseconds", exception);
			}
			throw exception;
		}
		return session;
	}

	/**
	 * Answers password and keyboard-interactive prompts with the password.
	 */
	private static class PasswordInfo implements UserInfo, UIKeyboardInteractive
	{
		private final String m_Secret;

		PasswordInfo(String secret)
		{
			m_Secret = secret;
		}

		public String getPassphrase()
		{
			return null;
		}

		public String getPassword()
		{
			return m_Secret;
		}

		public boolean promptPassword(String message)
		{
			// the password was already tried once: no second try
			return false;
		}

		public boolean promptPassphrase(String message)
		{
			return false;
		}

		public boolean promptYesNo(String message)
		{
			return true;
		}

		public void showMessage(String message)
		{
		}

		public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo)
		{
			String[] answers = new String[prompt.length];
			java.util.Arrays.fill(answers, m_Secret);
			return answers;
		}
	}
}
