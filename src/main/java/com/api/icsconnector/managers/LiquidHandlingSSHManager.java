package com.api.icsconnector.managers;

import com.api.framework.util.Debug;
import com.api.icsconnector.exception.FailedToRunSSHCommandException;
import com.api.icsconnector.exception.FailedToSendSSHCommandException;
import com.api.icsconnector.exception.FeatureHasNotBeenSupported;
import com.api.iwl.util.IQueueConsumer;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.SshListener;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Singleton SSH client for the liquid handler. Incoming data goes from dataReceived through
 * SSHResponseDecouplingQueue's worker thread into _handleReceivedData, while the command thread
 * waits for a terminated response line.
 */
public class LiquidHandlingSSHManager implements SshListener {

	private static LiquidHandlingSSHManager s_Instance = null;

	/**
	 * A received line containing this marker ends the response, and the text before it becomes
	 * m_Response.
	 */
	private final static String RESPONSE_TERMINATOR = "_END";
	private final static String LOCAL_HOST = "localhost";

	// --------------------------------- variables required to connect to the SSH
	// server ---------------
	private String m_HostName = null;
	private String m_UserName = null;
	private String m_Password = null;

	private String m_PrivateKeyFilePath = null;

	private Ssh m_Ssh = null;

	/**
	 * The value is in seconds and is multiplied by 1000 for setTimeout: 300 gives 300000 ms.
	 */
	private final int m_ConnectionTimeOut = 300; // in seconds

	private StringBuffer m_OutputInfoBuffer = null;

	private boolean m_ResponseReceived = false;

	private String m_Response = null;

	private boolean m_Connected = false;

	private SSHResponseDecouplingQueueConsumer m_SSHResponseDecouplingQueueConsumer = null;
	private SSHResponseDecouplingQueue m_SSHResponseDecouplingQueue = null;

	public static synchronized LiquidHandlingSSHManager getSharedInstance() {
		if (s_Instance == null) {
			s_Instance = new LiquidHandlingSSHManager();
		}
		return s_Instance;
	}

	private LiquidHandlingSSHManager() {
		m_SSHResponseDecouplingQueueConsumer = new SSHResponseDecouplingQueueConsumer();
		m_SSHResponseDecouplingQueue = new SSHResponseDecouplingQueue();
		m_SSHResponseDecouplingQueue.addConsumer(m_SSHResponseDecouplingQueueConsumer);
	}

	/**
	 * Sets the host name, user name and password and, unless the host is
	 * localhost, connects using password authentication.
	 *
	 * */
	public void setupSSHConnectionWithPasswordAuthentication(String hostName, String userName, String password)
			throws IOException, SshException {

		this.m_HostName = hostName;
		this.m_UserName = userName;
		this.m_Password = password;
		// For localhost no Ssh is created or connected, and sendCommand only simulates a delay.
		if (!isLocalhost()) {
			this.m_Ssh = new Ssh(this.m_HostName, this.m_UserName, this.m_Password);
			this.m_Ssh.setTimeout(m_ConnectionTimeOut * 1000);
			m_Ssh.addSshListener(this);

			Debug.info("Connecting to the scanner...");
			this.m_Ssh.connect();
		}
	}

	public void setupSSHConnectionWithPasswordAuthentication(String hostName) throws IOException, SshException {
		setupSSHConnectionWithPasswordAuthentication(hostName, "root", "PASSWORD_PLACEHOLDER");
	}

	/**
	 * Sets the host name, user name and private key file and connects using
	 * public-key authentication.
	 *
	 * */
	public void setupSSHConnectionWithPublicKeyAuthentication(String hostName, String userName,
                                                              String privateKeyFilePath) throws IOException, SshException {

		this.m_HostName = hostName;
		this.m_UserName = userName;
		this.m_PrivateKeyFilePath = privateKeyFilePath;

		File privateKey = new File(this.m_PrivateKeyFilePath);

		SshParameters params = new SshParameters(hostName, userName, privateKey);

		this.m_Ssh = new Ssh(params);
		this.m_Ssh.setTimeout(m_ConnectionTimeOut * 1000);
		m_Ssh.addSshListener(this);

		Debug.info("Connecting to the scanner...");
		this.m_Ssh.connect();
		Debug.info("Connected to " + hostName);
	}

	// send ssh command to the machine
	public boolean sendCommand(String sshCommand) throws Exception {

		boolean isCommandSent = false;
		// Clearing the buffer and the flag and flushing pending chunks before sending keeps
		// leftover output from an earlier command from being read as this command's response.
		m_OutputInfoBuffer = new StringBuffer();

		m_ResponseReceived = false;
		m_SSHResponseDecouplingQueue.flushQueue();

		if (!isLocalhost()) {
			// check to make sure that connection is there before you send the
			// SSH command
			if (m_Connected) {
				if (sshCommand != null) {
					// CRLF ends the line so the remote shell runs the command.
					String commandLine = sshCommand + "\r\n";
					OutputStream output = this.m_Ssh.getOutputStream();
					output.write(commandLine.getBytes());
					output.flush();
					Debug.info(this, "Sent ssh command: " + sshCommand);
					isCommandSent = true;
				}
			}
		} else {
			// The localhost path still returns false, so the caller never waits for or checks a
			// response.
			try {
				Thread.sleep(3000); // wait 3s to simulate running the lh command
			} catch (Exception exp) {

			}

			Debug.info(this, "Sent ssh command: " + sshCommand);
		}

		return isCommandSent;
	}

	public boolean isConnected() {
		return this.m_Connected;
	}

	public void disconnectSSH() throws IOException {
		if (this.m_Ssh != null) {
			this.m_Ssh.disconnect();
		}
	}

	public String getHostName() {
		return m_HostName;
	}

	public void setHostName(String hostName) {
		this.m_HostName = hostName;
	}

	public String getUserName() {
		return m_UserName;
	}

	public void setUserName(String userName) {
		this.m_UserName = userName;
	}

	public String getPassword() {
		return m_Password;
	}

	public void setPassword(String password) {
		this.m_Password = password;
	}

	public String getPrivateKeyFilePath() {
		return m_PrivateKeyFilePath;
	}

	public void setPrivateKeyFilePath(String privateKeyFilePath) {
		this.m_PrivateKeyFilePath = privateKeyFilePath;
	}

	// get the response from the scanner
	public String getResponse() {
		return this.m_Response;
	}

	// initializes the liquid handler and its pump
	public void initializeLiquidHandlingSystem() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {
		command_initialize();
		command_initialize_pump();
	}

	/** gets the position of the move head in the liquid handling system */
	public void command_get_position() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception{

		String sshCommand = "lh_command get_position";
		runLiquidHandlingCommand(sshCommand);
	}

	/** initializes the liquid handler */
    public void command_initialize() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

        String lhCommand = "lh_command initialize";
        runLiquidHandlingCommand(lhCommand);
    }

    /** initializes the liquid handler pump */
    public void command_initialize_pump() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

        String lhCommand = "lh_command initialize_pump";
        runLiquidHandlingCommand(lhCommand);
    }

	/** primes a given channel, for the amount in uL */
	public void command_prime(int channel, int amount) throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String sshCommand = "lh_command prime,"
				+ channel + "," + amount;
		runLiquidHandlingCommand(sshCommand);
	}

	/** uses the peristaltic pump to drive fluid */
	public void command_pump(int channel, int amont) throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String sshCommand = "lh_command pump,"
				+ channel + "," + amont;
		runLiquidHandlingCommand(sshCommand);
	}

	/** dispense fluid from the tip of the arm */
	public void command_dispense(int channel, int amount, double oy_mm, int speed) throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String sshCommand = "lh_command dispense," + channel + "," + amount + "," + oy_mm + "," + speed;
		runLiquidHandlingCommand(sshCommand);
	}

	/** draw in fluid to the tip of the arm */
	public void command_aspirate(int channel, int amount, int speed, boolean kissOrSQ) throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

        String kissOrSQ_s = "0";
        if (kissOrSQ) {
            kissOrSQ_s = "1";
        }

		String sshCommand = "lh_command aspirate," + channel + "," + speed + "," + kissOrSQ_s;
		runLiquidHandlingCommand(sshCommand);
	}

	/** move to the arm to the wash position */
	public void command_move_wash() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String sshCommand = "lh_command move_wash";
		runLiquidHandlingCommand(sshCommand);
	}

	/** move to the arm to the flush position */
	public void command_move_flush() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String sshCommand = "lh_command move_flush";
		runLiquidHandlingCommand(sshCommand);
	}

	/** move the shuttle to transfer position */
	public void command_move_trans() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String sshCommand = "lh_command move_trans";
		runLiquidHandlingCommand(sshCommand);
	}

	/** move the arm on the shuttle to dispending position */
	public void command_move_dispense() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String sshCommand = "lh_command move_spit";
		runLiquidHandlingCommand(sshCommand);
	}

	/**
	 * This is synchronized so only one command uses the shared buffer, flag and response at a
	 * time. A response containing "!" counts as failure, and the error text runs from the first
	 * "!" to the end: "move !limit" gives "!limit".
	 */
	public synchronized void runLiquidHandlingCommand(String sshCommand)
			throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, Exception {

		String errorInfo = null;
		boolean isCommandSent = false;

		try {
			isCommandSent = sendCommand(sshCommand);
		} catch (Exception exp) {
			throw new FailedToSendSSHCommandException(sshCommand, exp.getMessage());
		}

		if (isCommandSent) {
			// This blocks until a line with the terminator arrives and has no time limit.
			_retrieveResponse();
			if (m_Response != null) {
				int indexFailure = m_Response.indexOf("!");
				if (indexFailure != -1) {
					errorInfo = m_Response.substring(m_Response.indexOf("!"), m_Response.length());
					Debug.warn(this, "ssh command \"" + sshCommand + "\" failed: " + errorInfo);
					throw new FailedToRunSSHCommandException(sshCommand, errorInfo);
				}
			}
		}
	}

	// -------------------------------------------------------- utility liquid handling functionality
	// ------------------------------------------------------------------------------------

	/**
	 * Moves the arm to the flush position and primes channel 0.
	 *
	 * @param size_ml
	 *            The amount passed to the prime command
	 *
	 */
	public void sanitize(int size_ml) throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, FeatureHasNotBeenSupported, Exception {
		command_move_flush();
		command_prime(0, size_ml);
	}

	/**
	 * Moves the arm to the flush position and runs the pump on channel 0.
	 *
	 * @param size_ml
	 *            The amount passed to the pump command
	 */
	public void pump(int size_ml) throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, FeatureHasNotBeenSupported, Exception {
		command_move_flush();
		command_pump(0, size_ml);
	}

	/**
	 * Not supported; always throws FeatureHasNotBeenSupported.
	 */
	public void aspirate() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, FeatureHasNotBeenSupported, Exception {
		throw new FeatureHasNotBeenSupported();
	}

	/**
	 * Moves the arm to the flush position and runs the pump on channel 0.
	 *
	 */
	public void flush() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, FeatureHasNotBeenSupported, Exception {
		command_move_flush();
		command_pump(0, 0);
	}

	/**
	 * Pumps the given amount on channel 0 at the flush position, then again
	 * at the wash position.
	 *
	 * @param size_ml
	 *            The amount passed to each pump command
	 */
	public void wash(int size_ml) throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, FeatureHasNotBeenSupported, Exception {
		command_move_flush();
		command_pump(0, size_ml);
		command_move_wash();
		command_pump(0, size_ml);
	}

	/**
	 * Moves the arm to the flush position and primes channel 1.
	 */
	public void prime() throws FailedToRunSSHCommandException, FailedToSendSSHCommandException, FeatureHasNotBeenSupported, Exception {
		command_move_flush();
		command_prime(1, 0);
	}

	//	--------------------------- Implementation of com.jscape.inet.ssh.SshListener events --------------------
	@Override
	public void connected(SshConnectedEvent msg) {
		Debug.info("Connected: " + msg.getHost());
		this.m_Connected = true;
	}

	@Override
	public void dataReceived(SshDataReceivedEvent msg) {
        final String received = msg.getData();

		m_SSHResponseDecouplingQueue.put(received);
	}

	@Override
	public void disconnected(SshDisconnectedEvent msg) {
		Debug.info("Disconnected: " + msg.getHost());
		this.m_Connected = false;
	}

	// will wait until response is received
	private void _retrieveResponse() throws Exception {
		// Polls every 200 ms. The flag is set on the queue's worker thread.
		while (m_ResponseReceived == false) {
			Thread.sleep(200);
		}
		Debug.info(this, "Received ssh response: "+  this.m_Response);

	}

	/**
	 * m_HostName must be set before this is called. The comparison ignores case, so "LocalHost"
	 * matches.
	 */
	private boolean isLocalhost() {
		return this.m_HostName.toLowerCase().equals(LOCAL_HOST);
	}

	/**
	 * Splits input on '\n' and carries a partial line in m_OutputInfoBuffer across chunks, so
	 * "OK_" followed by "END\n" still yields "OK". A '\r' before the '\n' stays in the line. After
	 * the first terminated line, the rest of that chunk is dropped.
	 */
	private void _handleReceivedData(String received) {
		String lineSeparator = "\n";

		if ((m_OutputInfoBuffer != null) && (received != null)) {
			final char[] chars = received.toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				final char char2 = chars[charIndex];
				if (char2 == lineSeparator.charAt(0)) {
					final String line = m_OutputInfoBuffer.toString();
					m_OutputInfoBuffer = new StringBuffer();

					int end = line.indexOf(RESPONSE_TERMINATOR);
					if (end != -1) {
						m_ResponseReceived = true;
						m_Response = line.substring(0, end);

						notifyAll();

						return;
					}
				} else {
					m_OutputInfoBuffer.append(char2);
				}
			}
		}
	}

	/**
	 * Bridges queued chunks to _handleReceivedData on the worker thread.
	 */
	private class SSHResponseDecouplingQueueConsumer implements IQueueConsumer {
		public SSHResponseDecouplingQueueConsumer() {
		}

		public void process(Object object) throws Exception {
            final String line = (String) object;
            _handleReceivedData(line);
		}
	}

	/**
	 * Runs one worker thread, started in the constructor, that hands each queued item to every
	 * consumer in order. Exceptions thrown by consumers are swallowed so the loop keeps running.
	 */
	public class SSHResponseDecouplingQueue implements Runnable {
		public Vector<IQueueConsumer> mConsumers = new Vector<IQueueConsumer>(5000);
		public Vector<Object> mQueue = new Vector<Object>(5000);
		private final Thread mWorker;

		public SSHResponseDecouplingQueue() {
			mWorker = new Thread(this);
			mWorker.start();
		}

		public void run() {
            Object prev = null;
			while (mWorker != null) {
			    Object obj;

			    // Remove obj
                synchronized (this) {
					// The worker sleeps only while the queue is empty, which is why put notifies
					// only on the empty to non-empty step.
					while (mQueue.size() == 0) {
						try {
							wait();
						} catch (InterruptedException exception) {
						}
					}
					obj = mQueue.remove(0);
				}

                // If we have consumers, process the obj
				if (mConsumers.size() != 0) {
				    Object next = null;

					Vector<IQueueConsumer> consumers;
					synchronized (this) {
						// A snapshot of consumers is taken so that adding or removing one during
						// processing does not disturb the iteration.
						consumers = (Vector<IQueueConsumer>) mConsumers.clone();
					}

                    // consume the obj
					for (Enumeration<IQueueConsumer> e = consumers.elements(); e.hasMoreElements();) {
						IQueueConsumer consumer = e.nextElement();
						try {
							consumer.process(obj);
						} catch (Exception exception) {
						}
					}
				}
			}
		}

		public void put(Object aMsg) {
			if (aMsg == null) {
				return;
			}

			synchronized (this) {
				mQueue.addElement(aMsg);
				// The worker waits only on an empty queue, so waking it is needed only for the
				// first element.
				if (mQueue.size() == 1) {
					notifyAll();
				}
			}
		}

		public void flushQueue() {
			synchronized (this) {
				// Replaces the queue, dropping every chunk not yet taken by the worker.
				mQueue = new Vector<Object>();
				notifyAll();
			}
		}

		public void addConsumer(IQueueConsumer consumer) {
			if (consumer == null) {
				return;
			}

			synchronized (this) {
				mConsumers.addElement(consumer);
			}
		}

		public void removeConsumer(IQueueConsumer consumer) {
			if (consumer == null) {
				return;
			}

			synchronized (this) {
				mConsumers.removeElement(consumer);
			}
		}

		public int getQueueSize() {
			return mQueue.size();
		}

		public Vector<Object> getClonedQueue() {
			Vector<Object> clone = null;

			synchronized (this) {
				clone = (Vector<Object>) mQueue.clone();
			}

			return clone;
		}
	}
}
