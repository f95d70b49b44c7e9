/*
 * Stand-in for com.jscape.inet.scp.Scp of the commercial JSCAPE Secure iNet library (not served by
 * Maven Central). Written from this project's callers; the work is handed on to JSch
 * (com.github.mwiede:jsch), speaking the scp protocol to the server's "scp -t" / "scp -f".
 */
package com.jscape.inet.scp;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jscape.inet.scp.events.ScpConnectedEvent;
import com.jscape.inet.scp.events.ScpDisconnectedEvent;
import com.jscape.inet.scp.events.ScpEventListener;
import com.jscape.inet.scp.events.ScpFileDownloadedEvent;
import com.jscape.inet.scp.events.ScpFileUploadedEvent;
import com.jscape.inet.scp.events.ScpTransferProgressEvent;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * File transfers over one SSH connection. Downloads land in the local directory (the working
 * directory unless setLocalDir names another).
 */
public class Scp
{
	private static final int BLOCK_SIZE = 32 * 1024;

	private final SshParameters m_Parameters;
	private final List<ScpEventListener> m_Listeners = new CopyOnWriteArrayList<ScpEventListener>();

	private Session m_Session = null;
	private File m_LocalDir = new File(System.getProperty("user.dir"));

	public Scp(SshParameters parameters)
	{
		m_Parameters = parameters;
	}

	public void addListener(ScpEventListener listener)
	{
		m_Listeners.add(listener);
	}

	public void setLocalDir(File localDir)
	{
		m_LocalDir = localDir;
	}

	/**
	 * Logs in; the listeners' connected() has run when this returns.
	 */
	public void connect() throws ScpException
	{
		try
		{
			m_Session = m_Parameters.openSession();
		}
		catch (JSchException exception)
		{
			throw new ScpException(exception.getMessage(), exception);
		}
		ScpConnectedEvent event = new ScpConnectedEvent(this, m_Session.getHost());
		for (ScpEventListener listener : m_Listeners)
		{
			listener.connected(event);
		}
	}

	/**
	 * Does nothing when not connected.
	 */
	public void disconnect()
	{
		if (m_Session != null)
		{
			String host = m_Session.getHost();
			m_Session.disconnect();
			m_Session = null;
			ScpDisconnectedEvent event = new ScpDisconnectedEvent(this, host);
			for (ScpEventListener listener : m_Listeners)
			{
				listener.disconnected(event);
			}
		}
	}

	/**
	 * Copies a local file to remotePath: into it when it is a remote directory, else as that file.
	 */
	public void upload(File file, String remotePath) throws IOException
	{
		try (InputStream fileInput = new FileInputStream(file))
		{
			ChannelExec channel = _openExec("scp -t " + _quote(remotePath));
			try
			{
				InputStream input = channel.getInputStream();
				OutputStream output = channel.getOutputStream();
				_connect(channel);
				_checkAck(input);
				output.write(("C0644 " + file.length() + " " + file.getName() + "\n").getBytes(StandardCharsets.UTF_8));
				output.flush();
				_checkAck(input);
				byte[] buffer = new byte[BLOCK_SIZE];
				long transferred = 0;
				int count;
				while ((count = fileInput.readNBytes(buffer, 0, buffer.length)) > 0)
				{
					output.write(buffer, 0, count);
					transferred += count;
					_fireProgress(file.getName(), transferred);
				}
				output.write(0);
				output.flush();
				_checkAck(input);
				output.close();
			}
			finally
			{
				channel.disconnect();
			}
		}
		ScpFileUploadedEvent event = new ScpFileUploadedEvent(this, file.getName());
		for (ScpEventListener listener : m_Listeners)
		{
			listener.upload(event);
		}
	}

	/**
	 * Copies the file of that name in the local directory into the remote directory.
	 */
	public void upload(String remoteDir, String fileName) throws IOException
	{
		upload(new File(m_LocalDir, fileName), remoteDir);
	}

	/**
	 * Copies the remote file(s) named by fileName (may be a shell pattern) in remoteDir into the
	 * local directory.
	 * @return the (first) local file written
	 */
	public File download(String remoteDir, String fileName) throws IOException
	{
		File file = _receive(_join(remoteDir, fileName), false);
		if (file == null)
		{
			throw new ScpException("No file received for " + _join(remoteDir, fileName));
		}
		return file;
	}

	/**
	 * Copies the remote directory dirName in remoteDir, with everything in it, into the local
	 * directory.
	 */
	public void downloadDir(String remoteDir, String dirName) throws IOException
	{
		_receive(_join(remoteDir, dirName), true);
	}

	/**
	 * Runs the sink side of the scp protocol against "scp -f".
	 * @return the first file written, or null
	 */
	private File _receive(String remotePath, boolean recursive) throws IOException
	{
		File firstFile = null;
		File dir = m_LocalDir;
		ChannelExec channel = _openExec("scp " + (recursive ? "-r " : "") + "-f " + _quote(remotePath));
		try
		{
			InputStream input = channel.getInputStream();
			OutputStream output = channel.getOutputStream();
			_connect(channel);
			output.write(0);
			output.flush();
			int type;
			while ((type = input.read()) != -1)
			{
				String line = _readLine(input);
				if (type == 'C' || type == 'D')
				{
					// "C<mode> <size> <name>" starts a file, "D<mode> 0 <name>" a directory
					String[] fields = line.split(" ", 3);
					if (fields.length < 3 || fields[2].contains("/") || fields[2].equals("..") || fields[2].equals("."))
					{
						throw new ScpException("Bad scp header: " + line);
					}
					if (type == 'D')
					{
						dir = new File(dir, fields[2]);
						if (!dir.isDirectory() && !dir.mkdirs())
						{
							throw new ScpException("Cannot create directory " + dir);
						}
					}
					else
					{
						File file = new File(dir, fields[2]);
						output.write(0);
						output.flush();
						_receiveFile(input, file, Long.parseLong(fields[1]));
						_checkAck(input);
						if (firstFile == null)
						{
							firstFile = file;
						}
						ScpFileDownloadedEvent event = new ScpFileDownloadedEvent(this, fields[2]);
						for (ScpEventListener listener : m_Listeners)
						{
							listener.download(event);
						}
					}
				}
				else if (type == 'E')
				{
					dir = dir.getParentFile();
				}
				else if (type == 1 || type == 2)
				{
					throw new ScpException(line);
				}
				else if (type != 'T')
				{
					throw new ScpException("Unexpected scp reply: " + (char)type + line);
				}
				output.write(0);
				output.flush();
			}
		}
		finally
		{
			channel.disconnect();
		}
		return firstFile;
	}

	private void _receiveFile(InputStream input, File file, long size) throws IOException
	{
		try (OutputStream fileOutput = new FileOutputStream(file))
		{
			byte[] buffer = new byte[BLOCK_SIZE];
			long transferred = 0;
			while (transferred < size)
			{
				int length = (int)Math.min(buffer.length, size - transferred);
				int count = input.readNBytes(buffer, 0, length);
				if (count < length)
				{
					throw new ScpException("Connection closed while receiving " + file.getName());
				}
				fileOutput.write(buffer, 0, count);
				transferred += count;
				_fireProgress(file.getName(), transferred);
			}
		}
	}

	private void _fireProgress(String fileName, long transferred)
	{
		ScpTransferProgressEvent event = new ScpTransferProgressEvent(this, fileName, transferred);
		for (ScpEventListener listener : m_Listeners)
		{
			listener.progress(event);
		}
	}

	private ChannelExec _openExec(String command) throws ScpException
	{
		if (m_Session == null)
		{
			throw new ScpException("Not connected");
		}
		try
		{
			ChannelExec channel = (ChannelExec)m_Session.openChannel("exec");
			channel.setCommand(command);
			return channel;
		}
		catch (JSchException exception)
		{
			throw new ScpException(exception.getMessage(), exception);
		}
	}

	private void _connect(ChannelExec channel) throws ScpException
	{
		try
		{
			channel.connect((int)m_Parameters.getConnectionTimeout());
		}
		catch (JSchException exception)
		{
			throw new ScpException(exception.getMessage(), exception);
		}
	}

	/**
	 * Reads the remote scp's answer: 0 is OK, 1 and 2 carry an error message.
	 */
	private static void _checkAck(InputStream input) throws IOException
	{
		int reply = input.read();
		if (reply == 1 || reply == 2)
		{
			throw new ScpException(_readLine(input));
		}
		if (reply != 0)
		{
			throw new ScpException(reply == -1 ? "Connection closed by the remote scp" : "Unexpected scp reply " + reply);
		}
	}

	private static String _readLine(InputStream input) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = input.read()) != -1 && b != '\n')
		{
			line.write(b);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static String _join(String dir, String name)
	{
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	/**
	 * Quotes a path for the remote shell, leaving plain paths and file patterns as they are.
	 */
	private static String _quote(String path)
	{
		if (path.matches("[A-Za-z0-9_./*?~+=:,@%-]+"))
		{
			return path;
		}
		return "'" + path.replace("'", "'\\''") + "'";
	}
}
