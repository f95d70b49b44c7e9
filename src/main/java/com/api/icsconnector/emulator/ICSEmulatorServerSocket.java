/*
 * Emulates a scanner over TCP. createServerSocket binds the port, allocates the incoming buffer
 * and starts two things: an accept thread, and a SwingWorker that drains a static send queue into
 * the current client's output stream. Each accepted client gets a receive thread that reads
 * terminator-delimited commands while holding the file-load lock. It answers PS_SCAN, CAM_DARK,
 * PF_*, trace and LENS commands here and passes any other command to the command engine.
 * sendString and sendBytes queue their bytes by default, so handlers never block on the socket.
 * Status and traffic go to registered listeners as events delivered on the Swing event thread.
 */
package com.api.icsconnector.emulator;

import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.iwl.util.CommonUtil;
import com.api.iwl.util.PerfUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Scanner Emulator Server Socket - accept connection and process commands
 */
public class ICSEmulatorServerSocket {
	/**
	 * Buffer size, 16 KiB, of the BufferedInputStream wrapped around each accepted client socket's
	 * input.
	 */
	private static final int DEFAULT_RECEIVE_BUFFER_SIZE = 1024 * 16;
	/**
	 * Size of the scratch array that receiveBytes reads into; a request larger than this takes
	 * several reads.
	 */
	private static final int IN_COMING_BUFFER_SIZE = 1024 * 1024;

	/**
	 * Supplies positions, setup info, image data and responses for commands not handled here; it
	 * must be set before a client sends commands, since the receive thread dereferences it without
	 * a check.
	 */
	private ICSEmulatorCommandEngine m_CurrentICSEmulatorCommandEngine;

	private ServerSocket m_ServerSocket;
	private Socket m_ClientSocket;
	private BufferedOutputStream m_SocketWriter;
	private BufferedInputStream m_SocketReader;
	private int m_ServerSocketPort = 1234;
	/**
	 * Loop condition for both the accept thread and each receive thread; the accept thread's
	 * constructor sets it true and closeSocket clears it.
	 */
	private boolean m_KeepConnected = true;

	/**
	 * Set true when a client's streams are set up and false when its receive thread ends on a lost
	 * connection or I/O error; the accept thread reads it only to decide whether to warn about a
	 * second client.
	 */
	private boolean m_CurrentSocketIsAlive = false;

	/**
	 * Allocated in createServerSocket; receiveBytes cannot run before that call.
	 */
	private byte[] m_InComingBuffer;

	private ReceiveDataThread m_ReceiveDataThread = null;

	private Vector<ICSEmulatorListener> m_EventListeners = null;

	/**
	 * When true, sendString and sendBytes only enqueue and the SendDataThread does the writing.
	 * The queue is static, so every instance of this class shares it.
	 */
	private static boolean s_UseSendDataThread = true;
	private static BlockingQueue<SendData> s_SendQueue = new LinkedBlockingQueue<SendData>();
	private SendDataThread m_SendThread = null;

	/**
	 * Counts commands that were logged, not all commands; it resets to 0 when the client
	 * connection is lost.
	 */
	private static int s_CommandCnt = 0;

	/**
	 * Held by the receive thread for the whole of each command, replies included. Code that takes
	 * it through getFileLoadLock therefore waits for the current command to finish, and fairness
	 * serves waiters in arrival order.
	 */
	private ReentrantLock m_FileLoadLock = new ReentrantLock(true); // Fair

	/**
	 * Nonzero TestingOffsets or a true TestingConstantFocusPosition suppresses the random and
	 * radial terms added to the laser AF Z in PS_SCAN.
	 */
	public static double TestingOffsets = 0d;
	public static boolean TestingConstantFocusPosition = false;
	/**
	 * When true, PS_SCAN takes the laser AF Z from the engine's nominal focus and blurs 2D images
	 * by their distance from it.
	 */
	public static boolean TestingFocus = false;

	private static boolean isTestPattern = false;

	/**
	 * Centre for the radial focus tilt: the laser AF Z rises by the distance from this point
	 * divided by 1000.
	 */
	private double m_CentX = 63880.0;
	private double m_CentY = 42740.0;

	/**
	 * PF settings written by the PF_NUM_IMAGES, PF_NUM_DARK, PF_EXPOSURE and PF_REGION commands.
	 * PF_SCAN reads the image count and the start and end positions.
	 */
	private int m_pfscan_num_images = 10;
	private int m_pfscan_num_dark = 4;
	private double m_pfscan_exp = 1.0;
	private double m_pfscan_start_x = 63880.0;
	private double m_pfscan_start_y = 42740.0;
	private double m_pfscan_end_x = 63880.0;
	private double m_pfscan_end_y = 42740.0;

	/**
	 * One queued write: a private copy of the bytes and how many of them, from index 0, to send.
	 */
	private class SendData {
		public byte []m_Vals = null;
		public int m_Len = 0;
		SendData(byte []vals,int len)
		{
			m_Vals = vals;
			m_Len = len;
		}
	}

	public ICSEmulatorServerSocket() {
		m_EventListeners = new Vector<ICSEmulatorListener>();
	}

	public void createServerSocket(int port) throws IOException {
		// The incoming buffer is allocated here, so this call must come before any receive.
		m_ServerSocketPort = port;
		m_InComingBuffer = new byte[IN_COMING_BUFFER_SIZE];

		_notifyAdvInfoEvent("Creating server socket at port " + m_ServerSocketPort + "...");

		// A port-only InetSocketAddress binds the wildcard address, so the emulator listens on all
		// local interfaces.
		InetSocketAddress sockAddr = new InetSocketAddress(m_ServerSocketPort);
		m_ServerSocket = new ServerSocket();
		// allow the socket to be reused before the timeout expires.
		m_ServerSocket.setReuseAddress(true);
		m_ServerSocket.bind(sockAddr);
		_notifyAdvInfoEvent("Socket info: " + m_ServerSocket.toString());

		// The accept thread's constructor sets m_KeepConnected true, so a later call after
		// closeSocket re-enables the loops.
		AcceptClientConnectionThread acceptThread = new AcceptClientConnectionThread();
		acceptThread.start();

		// SwingWorker.execute runs doInBackground on a worker thread. Data queued before it starts
		// waits in the queue.
		m_SendThread = new SendDataThread();
		m_SendThread.execute();
	}

	public ICSEmulatorCommandEngine getCurrentICSEmulatorCommandEngine() {
		return m_CurrentICSEmulatorCommandEngine;
	}

	public void setCurrentICSEmulatorCommandEngine(ICSEmulatorCommandEngine currentICSEmulatorEngine) {
		m_CurrentICSEmulatorCommandEngine = currentICSEmulatorEngine;
	}

	/**
	 * Each char is cast to a byte, keeping only its low 8 bits, so the text goes out one byte per
	 * char. For example, "OK\r\n" becomes 4 bytes.
	 */
	public void sendString(String txString) throws IOException {
		ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream(txString.length());
		DataOutputStream dataOutputStream = new DataOutputStream(baOutputStream);

		for (int i = 0; i < txString.length(); i++) {
			dataOutputStream.write((byte) txString.charAt(i));
		}

		// The queue entry gets its own copy of the array, so the worker writes exactly what was
		// built here.
		if (s_UseSendDataThread)
			s_SendQueue.add(new SendData(baOutputStream.toByteArray().clone(), baOutputStream.size()));
		else {
			// The direct path writes and flushes on the caller's thread and needs a connected
			// client's writer.
			m_SocketWriter.write(baOutputStream.toByteArray(), 0, baOutputStream.size());
			m_SocketWriter.flush();
		}
	}

	/**
	 * Sends five AF lines. The Z is passed through unchanged; the score lies between 12345678 and
	 * 1.1 times that, the min in 200–210, the max in 5000–5200 and the mean in 2000–2100.
	 */
	private void sendImageAF_Info(double z) throws IOException
	{
		sendString("ImageAFZ: "+ z +"\r\n");
		sendString("ImageAFScore: "+ (12345678. * (1d+ Math.random()*0.1)) +"\r\n");
		sendString("ImageAFMin: "+ (200.+ (Math.random() * 10.)) +"\r\n");
		sendString("ImageAFMax: "+ (5000.+ (Math.random() * 200.)) +"\r\n");
		sendString("ImageAFMean: "+ (2000.+ (Math.random() * 100.)) +"\r\n");
	}

	/**
	 * Only the first len bytes are sent, even though the whole array is cloned; len must not
	 * exceed txBytes.length.
	 */
	public void sendBytes(byte[] txBytes,int len) throws IOException {
		if (s_UseSendDataThread)
			s_SendQueue.add(new SendData(txBytes.clone(), len));
		else {
			Debug.info("sendBytes " + len);
			PerfUtil.getSharedInstance().get(this);

			m_SocketWriter.write(txBytes, 0, len);
			m_SocketWriter.flush();
		}
	}

	/**
	 * Reads one byte at a time, appends it as a char and stops once the text ends with the
	 * terminator. The text before the last terminator is returned; for example, "PS_SCAN,1,2" plus
	 * the terminator yields "PS_SCAN,1,2". End of stream throws SocketConnectionLostException,
	 * which the receive thread treats as the client leaving.
	 */
	public String receiveString(String terminator) throws IOException, SocketConnectionLostException {
		StringBuffer strBuff = null;
		int terminatorIndex = -1;
		int bytesRead = -1;

		strBuff = new StringBuffer();

		while (true) {

			bytesRead = m_SocketReader.read();
			if (bytesRead == -1) {
				throw new SocketConnectionLostException("Socket Connection Lost");
			}
			strBuff.append((char) bytesRead);

			if (strBuff.toString().endsWith(terminator) == true) {
				break;
			}
		}
		String tempStr = strBuff.toString();
		terminatorIndex = tempStr.lastIndexOf(terminator);
		return tempStr.substring(0, terminatorIndex);
	}

	/**
	 * Fills bytes[0..size) and returns size; a size of 0 or less returns 0 without reading. For
	 * example, with size 10 a first read of 6 bytes leaves 4, so the second read asks for min(4,
	 * buffer length) = 4.
	 */
	public int receiveBytes(byte[] bytes, int size) throws IOException {
		int totalRead = 0;
		int numRead = 0;

		while (totalRead < size) {
			// Reads no more than the bytes still needed, so bytes past size stay for the next
			// read. End of stream throws.
			numRead = m_SocketReader.read(m_InComingBuffer, 0, Math.min(size - totalRead, m_InComingBuffer.length));
			if (numRead == -1) {
				throw new IOException("Socket Connection Lost");
			}
			// Copies the chunk just read into the caller's array at offset totalRead.
			for (int i = totalRead; i < totalRead + numRead; i++) {
				bytes[i] = m_InComingBuffer[i - totalRead];
			}
			totalRead += numRead;
		}

		return totalRead;
	}

	/**
	 * Synchronized on this, the same monitor notifyEvent holds while copying the list, so
	 * registration never interleaves with the copy.
	 */
	public synchronized void addEmulatorEventListener(ICSEmulatorListener listener) {
		m_EventListeners.addElement(listener);
	}

	public synchronized void removeEmulatorEventListener(ICSEmulatorListener listener) {
		m_EventListeners.removeElement(listener);
	}

	/**
	 * Builds an event of kind code 3, always printable; the three notifiers below use codes 0, 1
	 * and 2.
	 */
	public void _notifyAdvInfoEvent(String message) {
		notifyEvent(new ICSEmulatorEvent(3, this, message, true));
	}

	public void _notifyInfoEvent(String message) {
		notifyEvent(new ICSEmulatorEvent(0, this, message, true));
	}

	public void _notifyCommandEvent(String message, boolean allowToPrint) {
		notifyEvent(new ICSEmulatorEvent(1, this, message, allowToPrint));
	}

	public void _notifyResponseEvent(String message, boolean allowToPrint) {
		notifyEvent(new ICSEmulatorEvent(2, this, message, allowToPrint));
	}

	/**
	 * Runs the delivery at once when called on the event dispatch thread and queues it with
	 * invokeLater otherwise. Listeners are called on that thread in registration order.
	 */
	public void notifyEvent(final ICSEmulatorEvent event) {
		Runnable updateGUI = new RunnableWithArgs(event) {
			public void run() {
				final ICSEmulatorEvent event = (ICSEmulatorEvent) getArgs()[0];

				Vector listeners = null;
				// Listeners iterate over a copy taken under the lock, so a listener may add or
				// remove listeners during delivery.
				synchronized (ICSEmulatorServerSocket.this) {
					listeners = (Vector) m_EventListeners.clone();
				}

				for (int i = 0; i < listeners.size(); i++) {
					ICSEmulatorListener listener = (ICSEmulatorListener) listeners.elementAt(i);
					listener.ICSEmulatorEventReceived(event);
				}
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			updateGUI.run();
		} else {
			SwingUtilities.invokeLater(updateGUI);
		}

	}

	/**
	 * Clearing the queue drops unsent data. Cancelling with interruption breaks the worker out of
	 * a blocking take, and closing the streams and sockets makes blocked reads and accept calls
	 * fail.
	 */
	public void closeSocket() throws IOException {
		s_SendQueue.clear();

		m_SendThread.m_IsRunning = false;
		m_SendThread.cancel(true);

		if (m_SocketWriter != null)
			m_SocketWriter.close();
		if (m_SocketReader != null)
			m_SocketReader.close();
		if (m_ClientSocket != null)
			m_ClientSocket.close();
		if (m_ServerSocket != null)
			m_ServerSocket.close();

		// Cleared last, so the accept and receive loops end at their next check of it.
		m_KeepConnected = false;
	}

	public ReentrantLock getFileLoadLock() {
		return m_FileLoadLock;
	}

	/**
	 * Parses "name,x,y,z,mcx,mcy,mcz". Missing fields keep the engine's current position, and the
	 * mc values start from the position before parsing. For example, "PS_SCAN,100,200,50" scans at
	 * (100,200,50), then restores the previous position. The response flag is passed on as
	 * allowToPrint.
	 */
	private void _processPsScan(String command,boolean response) throws IOException
	{
		int channels = m_CurrentICSEmulatorCommandEngine.getNumberOfChannels();
		int imageArraySize = m_CurrentICSEmulatorCommandEngine.getImageDataArraySize();
		PSChannelSetupInfo[] psChannelSetupInfoList = m_CurrentICSEmulatorCommandEngine.getPSChannelSetupInfoList();
		PSSetupInfo psSetupInfo = m_CurrentICSEmulatorCommandEngine.getPSSetupInfo();

		StringTokenizer st = null;
		double x = m_CurrentICSEmulatorCommandEngine.getCurrentPositionX();
		double y = m_CurrentICSEmulatorCommandEngine.getCurrentPositionY();
		double z = m_CurrentICSEmulatorCommandEngine.getCurrentPositionZ();
		double mcx = x;
		double mcy = y;
		double mcz = z;

		st = new StringTokenizer(command, ",");
		// countTokens includes the command name, so nt > 1 means x is present.
		int nt = st.countTokens(); // eat one token
		if (nt > 0) {
			st.nextToken();
		}

		if (nt > 1) {
			x = Double.parseDouble(st.nextToken());
		}
		if (nt > 2) {
			y = Double.parseDouble(st.nextToken());
		}
		if (nt > 3) {
			z = Double.parseDouble(st.nextToken());
		}
		// Multi-Color Moves
		if (nt > 4) {
			mcx = Double.parseDouble(st.nextToken());
		}
		if (nt > 5) {
			mcy = Double.parseDouble(st.nextToken());
		}
		if (nt > 6) {
			mcz = Double.parseDouble(st.nextToken());
		}

		// The scan position is stored before the engine applies its PS setup and before the
		// command event is sent.
		m_CurrentICSEmulatorCommandEngine.setCurrentPositionX(x);
		m_CurrentICSEmulatorCommandEngine.setCurrentPositionY(y);
		m_CurrentICSEmulatorCommandEngine.setCurrentPositionZ(z);
		m_CurrentICSEmulatorCommandEngine.applyPSSetupInfo();
		_notifyCommandEvent(command, response);

		String responseLine = null;

		// Starts at the commanded z. When AF is enabled with value 1, it is replaced by a random
		// point between PS_LASER_AF_START and PS_LASER_AF_END, unless a testing switch overrides
		// it.
		double laser_AF_Z = z;
		if (psSetupInfo.getPS_LASER_AF_ENABLE() == 1)
		{
			laser_AF_Z = psSetupInfo.getPS_LASER_AF_START()
					+ (Math.random()*(psSetupInfo.getPS_LASER_AF_END()-psSetupInfo.getPS_LASER_AF_START()));
			if( TestingConstantFocusPosition )
				laser_AF_Z=3509;
			if( TestingFocus )
				laser_AF_Z= m_CurrentICSEmulatorCommandEngine.m_NominalFocus;
		}

		// Radial tilt: at x = 64880, y = 42740 the distance from the centre is 1000, adding 1.0.
		if( !TestingConstantFocusPosition && TestingOffsets==0)
			laser_AF_Z += Math.sqrt( (x-m_CentX)*(x-m_CentX) + (y-m_CentY)*(y-m_CentY) ) / 1000.;

		// Reporting tests != 0 while the random start above needs exactly 1, so any other nonzero
		// value reports from z plus the offsets.
		if (psSetupInfo.getPS_LASER_AF_ENABLE() != 0)
		{
			if( !TestingConstantFocusPosition && TestingOffsets==0)
				laser_AF_Z += (Math.random()-0.5) *10.;

			responseLine = "LaserAFZ: " + laser_AF_Z + "\r\n";
			sendString(responseLine);

			responseLine = "ExpectedPeaks: " + psSetupInfo.getPS_LASER_AF_NUM_PEAKS() + "\r\n";
			sendString(responseLine);

			int Peaks=psSetupInfo.getPS_LASER_AF_NUM_PEAKS();
			// In about 1% of scans the reported found-peak count is one below the expected count.
			if( Math.random() < 0.01 )
				Peaks--;
			responseLine = "FoundPeaks: " + Peaks + "\r\n";
			sendString(responseLine);

			responseLine = "TargetPeak: " + psSetupInfo.getPS_LASER_AF_TARGET_PEAK() + "\r\n";
			sendString(responseLine);

			double zPeak0 = 0;
			double zPeak1 = 0;

			// Peaks are spaced 170–180 apart around the target peak, which sits at laser_AF_Z. For
			// example, with target 1 and laser Z 3000, peak 0 lies near 2820–2830 and peak 1 at
			// 3000.
			for (int peak = 0; peak < psSetupInfo.getPS_LASER_AF_NUM_PEAKS(); peak++)
			{
				double peakZ = laser_AF_Z
						+ (170d+10d*Math.random()) * (peak - psSetupInfo.getPS_LASER_AF_TARGET_PEAK());
				responseLine = "Peak_" + peak + "_Z: " + peakZ + "\r\n";
				sendString(responseLine);

				// The first two peak Zs are kept for the separation line below.
				if( peak == 0 )
					zPeak0 = peakZ;
				if( peak == 1 )
					zPeak1 = peakZ;

				double value = 8000d + (Math.random()-0.5) * 10d;
				responseLine = "Peak_" + peak + "_Value: " + value + "\r\n";
				sendString(responseLine);

				value = 9000d + (Math.random()-0.5) * 12d;
				responseLine = "Peak_" + peak + "_Height: " + value + "\r\n";
				sendString(responseLine);
			}

			if( psSetupInfo.getPS_LASER_AF_NUM_PEAKS() > 1  )
			{
				double separation = Math.abs( zPeak1 - zPeak0 );
				responseLine = "PeakSeparationZ0Z1: " + separation + "\r\n";
				sendString(responseLine);

				if( psSetupInfo.getPS_LASER_AF_MAX_SEPARATION() > 0 )
				{
					// r above 0.999 (0.1%) selects 2, r between 0.99 and 0.999 (about 0.9%)
					// selects 0, and otherwise 1 is selected.
					double r = Math.random();
					if( r>0.999 )
						responseLine = "SelectedPeak: "+2+"\r\n";
					else if( r>0.99 )
						responseLine = "SelectedPeak: 0\r\n";
					else
						responseLine = "SelectedPeak: 1\r\n";
					sendString(responseLine);
				}
			}
		}

		if (psSetupInfo.getPS_MEASURE_TEMPERATURE() == 1)
		{
			// Temperatures are formatted with two decimals.
			responseLine = "TempBot: " + String.format("%.2f", m_CurrentICSEmulatorCommandEngine.getCurrentPlateBotTemp()) + "\r\n";
			sendString(responseLine);

			responseLine = "TempTop: " + String.format("%.2f", m_CurrentICSEmulatorCommandEngine.getCurrentPlateTopTemp()) + "\r\n";
			sendString(responseLine);
		}

		// The Burst line is sent only when PS_BURST exceeds 1; a PS_BURST of 0 or less sends no
		// channel data, only the terminator.
		boolean bBurst = (psSetupInfo.getPS_BURST() > 1);
		boolean bMCZStack = psSetupInfo.getPS_MC_ZSTACK();

		for (int iBurst = 0; iBurst < psSetupInfo.getPS_BURST(); iBurst++)
		{
			if( !bMCZStack )	// normal
			{
				_sendZAsInnerLoop( channels,imageArraySize,psChannelSetupInfoList,z,laser_AF_Z,bBurst,iBurst );
			}
			else				// bMCZStack
			{
				_sendWAsInnerLoop( channels,imageArraySize,psChannelSetupInfoList,z,bBurst,iBurst );
			}
		}

		// A single terminator closes the whole PS_SCAN reply, after every burst.
		responseLine = ICScannerConstants.CWX_COMMAND_TERMINATOR;
		sendString(responseLine);
		_notifyResponseEvent(responseLine, response);

		m_CurrentICSEmulatorCommandEngine.setCurrentPositionX(mcx); // after simulating the panel scan, go to the multi-color position
		m_CurrentICSEmulatorCommandEngine.setCurrentPositionY(mcy);
		m_CurrentICSEmulatorCommandEngine.setCurrentPositionZ(mcz);
	}

	/**
	 * For each channel, sends a Channel line, then data by image type. Type 3 sends nothing more;
	 * 0 and 5 send one image with optional blur; 1 sends one image; 2 sends a Z stack; other types
	 * send only the Channel line. laser_AF_Z is a local copy that gathers each channel's Z offset
	 * and noise, so channel 2 carries the offsets of channels 0, 1 and 2.
	 */
	protected void _sendZAsInnerLoop(int channels,int imageArraySize,PSChannelSetupInfo[] psChannelSetupInfoList,double z,double laser_AF_Z,boolean bBurst,int iBurst) throws IOException
	{
		String responseLine;
		int channel;
		int imageType;
		long timeOffset;

		for (channel = 0; channel < channels; channel++)
		{
			imageType = psChannelSetupInfoList[channel].getPS_IMAGE_Type();

			if(bBurst)
			{
				responseLine = "Burst: " + iBurst + "\r\n";
				sendString(responseLine);
				_notifyInfoEvent("Channel: " + channel + "; " + responseLine);
			}

			responseLine = "Channel: " + channel + "\r\n";
			sendString(responseLine);

			laser_AF_Z += psChannelSetupInfoList[channel].getPS_ZOFFSET();

			// The raw offset excludes daylight saving, so TimeStampSecs is local standard time in
			// seconds.
			timeOffset = TimeZone.getDefault().getRawOffset();

			switch (imageType)
			{
			case 3:
					break;
			case 0:
			case 5:
				if (psChannelSetupInfoList[channel].getPS_IMAGE_AF_ZRANGE() > 0)
				{
					if( !TestingConstantFocusPosition && TestingOffsets==0)
						laser_AF_Z += (Math.random()-0.5) * 5.;	// look like noise

					// The early return skips the remaining channels of this burst only;
					// _processPsScan still runs the later bursts and sends the terminator.
					if( laser_AF_Z - psChannelSetupInfoList[channel].getPS_IMAGE_AF_ZRANGE() < -1500 )
					{
						sendString("!Out of range due to AF Z Range\r\n");
						return;
					}
					sendImageAF_Info(laser_AF_Z);
				}
				responseLine = "Z: " + laser_AF_Z + "\r\n";
				sendString(responseLine);

				responseLine = "AcquisitionTime: " + (psChannelSetupInfoList[channel].
						getPS_EXPOSURE() + 0.05) + "\r\n";
				sendString(responseLine);

				responseLine = "TimeStampSecs: " + (System.currentTimeMillis()+ timeOffset)*0.001 + "\r\n";
				sendString(responseLine);
				Debug.info( responseLine );

				byte []imageData = null;
				try {
					if(isTestPattern )
						// test pattern
						imageData = m_CurrentICSEmulatorCommandEngine.genTestPattern();
					else
						// real images
						imageData = m_CurrentICSEmulatorCommandEngine.getPanelImageData(channel);
				} catch (Exception e) {

					// Error accessing images. Sending dummy/test data.
					String info = "!PS_IMAGE_2D Failed. " + e.getMessage()
									+ ". Sending test image..." + ICScannerConstants.CWX_COMMAND_TERMINATOR;
					_notifyInfoEvent(info);

					// Fallback bytes count upward by one from a clock-derived start, wrapping at
					// 256.
					int random = (int) System.currentTimeMillis();
					imageData = new byte[imageArraySize];

					for (int j = 0; j < imageArraySize; j++) {
						imageData[j] = (byte) (j + random);
					}
				}
				// The "{n}" header tells the client that n raw bytes follow.
				responseLine = "{" + imageArraySize + "}" + "\r\n";
				sendString(responseLine);

				// Blur strength is the distance from the nominal focus, truncated; the clone keeps
				// the blur off the array the engine returned.
				int blurStrength = (int)Math.abs(laser_AF_Z - m_CurrentICSEmulatorCommandEngine.m_NominalFocus);
				byte [] blurRealImage = imageData.clone();

				if( TestingFocus )
					blurImage(blurRealImage, m_CurrentICSEmulatorCommandEngine.getImageWidth(), m_CurrentICSEmulatorCommandEngine.getImageHeight(), blurStrength);

				sendBytes(blurRealImage, imageArraySize);
				break;
			case 1:
				if (psChannelSetupInfoList[channel].getPS_IMAGE_AF_ZRANGE() > 0)
				{
					// Unlike types 0 and 5, this noise ignores the testing switches and has no
					// range check.
					laser_AF_Z += (Math.random()-0.5) * 5.;	// look like noise
					sendImageAF_Info(laser_AF_Z);
				}
				responseLine = "Z: " + laser_AF_Z + "\r\n";
				sendString(responseLine);

				sendString("AcquisitionTime: 0.1\r\n");

				responseLine = "TimeStampSecs: " + (System.currentTimeMillis()+ timeOffset)*0.001 + "\r\n";
				sendString(responseLine);

				byte []oaiImageData = null;
				try {
					oaiImageData = m_CurrentICSEmulatorCommandEngine.getPanelImageData(channel);
				} catch (Exception e) {

					// Error accessing images. Sending dummy/test data.
					String info = "!PS_IMAGE_OAI Failed. " + e.getMessage()
									+ ". Sending test image..." + ICScannerConstants.CWX_COMMAND_TERMINATOR;
					_notifyInfoEvent(info);

					int random = (int) System.currentTimeMillis();
					oaiImageData = new byte[imageArraySize];

					for (int j = 0; j < imageArraySize; j++) {
						oaiImageData[j] = (byte) (j + random);
					}
				}
				responseLine = "{" + imageArraySize + "}" + "\r\n";
				sendString(responseLine);
				sendBytes(oaiImageData, imageArraySize);
				break;
			case 2:
				// The ZSTACK array holds [step, slice count, start plane]. The first Z is startZ +
				// startPlane·|step|, and each slice adds the signed step. For example, z = 1000,
				// step −2, 3 slices and start plane 1 give Z values 1002, 1000 and 998.
				double zSectionStep = (double) psChannelSetupInfoList[channel].getPS_IMAGE_ZSTACK()[0];
				int pzStackNumSlices = (int) psChannelSetupInfoList[channel].getPS_IMAGE_ZSTACK()[1];
				int pzStartPlane = (int) psChannelSetupInfoList[channel].getPS_IMAGE_ZSTACK()[2];

				// The stack starts from the commanded z, so the channel Z offsets summed into
				// laser_AF_Z do not apply here.
				double startZ = z;
				if (psChannelSetupInfoList[channel].getPS_IMAGE_AF_ZRANGE() > 0)
				{
					if( !TestingConstantFocusPosition )
						startZ += (Math.random()-0.5) * 5.;	// look like noise
					sendImageAF_Info(startZ);
				}
				double sectionZ = startZ + pzStartPlane * Math.abs(zSectionStep);

				for (int section = 0; section < pzStackNumSlices; section++)
				{
					// ZSection: 0 is sent only before the first slice.
					if (section == 0)
						sendString("ZSection: 0\r\n");

					String sZSection = "Z: " + (sectionZ) + "\r\n";
					sendString(sZSection);
					sectionZ += zSectionStep;

					// Acquisition time grows by 0.05 per slice: 0.05, 0.10, 0.15 and so on.
					responseLine = "AcquisitionTime: " + ((section+1) * 0.05) + "\r\n";
					sendString(responseLine);

					responseLine = "TimeStampSecs: "
							+ (System.currentTimeMillis()+ timeOffset)*0.001 + "\r\n";
					sendString(responseLine);

					byte []pzStackBytes = null;
					try {
						pzStackBytes = m_CurrentICSEmulatorCommandEngine
								.getPanelImageData(channel);
					} catch (Exception e) {

						// Error accessing images. Sending dummy/test data.
						String info = "!PS_IMAGE_STACK Failed. " + e.getMessage()
										+ ". Sending test image..." + ICScannerConstants.CWX_COMMAND_TERMINATOR;
						_notifyInfoEvent(info);

						int random = (int) System.currentTimeMillis();
						pzStackBytes = new byte[imageArraySize];

						for (int j = 0; j < imageArraySize; j++) {
							pzStackBytes[j] = (byte) (j + random);
						}
					}

					responseLine = "{" + imageArraySize + "}" + "\r\n";
					sendString(responseLine);
					sendBytes(pzStackBytes, imageArraySize);
				}
				break;
			}
		}
	}

	/**
	 * Multi-colour Z stack: the outer loop walks the slices and the inner loop sends every channel
	 * at the same Z. Step, slice count, start plane and AF range all come from channel 0. For
	 * example, 2 channels and 3 slices send 6 images, ordered slice 0 ch 0, slice 0 ch 1, slice 1
	 * ch 0, and so on.
	 */
	protected void _sendWAsInnerLoop(int channels,int imageArraySize,PSChannelSetupInfo[] psChannelSetupInfoList,double z,boolean bBurst,int iBurst) throws IOException
	{
		String responseLine;
		int channel;
		long timeOffset;

		timeOffset = TimeZone.getDefault().getRawOffset();

		double zSectionStep = (double) psChannelSetupInfoList[0].getPS_IMAGE_ZSTACK()[0];
		int pzStackNumSlices = (int) psChannelSetupInfoList[0].getPS_IMAGE_ZSTACK()[1];
		int pzStartPlane = (int) psChannelSetupInfoList[0].getPS_IMAGE_ZSTACK()[2];

		if (psChannelSetupInfoList[0].getPS_IMAGE_AF_ZRANGE() > 0)
		{
			if( !TestingConstantFocusPosition )
				z += (Math.random()-0.5) * 5.;	// look like noise
			sendImageAF_Info(z);
		}
		double sectionZ = z + pzStartPlane * Math.abs(zSectionStep);

		for (int mc = 0; mc < pzStackNumSlices; mc++)
		{
			responseLine = "MCZSection: " + mc + "\r\n";
			sendString(responseLine);
			_notifyInfoEvent("MCZSection: " + mc);

			for (channel = 0; channel < channels; channel++)
			{
				if(bBurst)
				{
					responseLine = "Burst: " + iBurst + "\r\n";
					sendString(responseLine);
					_notifyInfoEvent("Channel: " + channel + "; " + responseLine);
				}

				responseLine = "Channel: " + channel + "\r\n";
				sendString(responseLine);

				// Each channel gets a ZSection: 0 line during the first slice.
				if (mc == 0)
					sendString("ZSection: 0\r\n");

				String sZSection = "Z: " + (sectionZ) + "\r\n";
				sendString(sZSection);

				responseLine = "AcquisitionTime: " + ((mc+1) * 0.05) + "\r\n";
				sendString(responseLine);

				responseLine = "TimeStampSecs: "
						+ (System.currentTimeMillis()+ timeOffset)*0.001 + "\r\n";
				sendString(responseLine);

				byte []pzStackBytes = null;
				try {
					pzStackBytes = m_CurrentICSEmulatorCommandEngine
							.getPanelImageData(channel);
				} catch (Exception e) {

					// Error accessing images. Sending dummy/test data.
					String info = "!PS_IMAGE_STACK Failed. " + e.getMessage()
									+ ". Sending test image..." + ICScannerConstants.CWX_COMMAND_TERMINATOR;
					_notifyInfoEvent(info);

					int random = (int) System.currentTimeMillis();
					pzStackBytes = new byte[imageArraySize];

					for (int j = 0; j < imageArraySize; j++) {
						pzStackBytes[j] = (byte) (j + random);
					}
				}

				responseLine = "{" + imageArraySize + "}" + "\r\n";
				sendString(responseLine);
				sendBytes(pzStackBytes, imageArraySize);
			}
			sectionZ += zSectionStep;
		}
	}

	/**
	 * Pixels are 16-bit little-endian in row-major order, and data is indexed [col][row].
	 * imageData must hold at least 2·width·height bytes.
	 */
	private static void blurImage(byte []imageData,int imageWidth ,int imageHeight,int blurStrength)
	{
		// blur the 16-bit image data and add noise
		int [][] data = new int[imageWidth][imageHeight];
		double total = 0;
		for(int i=0;i<imageWidth*imageHeight*2;i+=2)
		{
			int n = i/2;
			int row= n/imageWidth;
			int col= n%imageWidth;

			int low=(imageData[i  ]&0xff);
			int hi =(imageData[i+1]&0xff)<<8;
			data[col][row]=low+hi;

			total += data[col][row];
		}
		double mean = total / (imageWidth*imageHeight);

		final int blurCheat=1;
		int A[][] = new int[imageWidth][imageHeight];
		double oneOver9 = 1d/9d;
		// Sample offset. For example, strength 100 gives kx = 5 on images at least 25 wide;
		// strength 10 gives 0.5, which truncates to 0, so all nine samples are the pixel itself
		// and no blur occurs.
		int kx = (int)Math.min(imageWidth*0.2 , 0.05*blurStrength*blurCheat);

		// A single pass. Results go to A, so every average reads only values from before the pass.
		for (int k=0;k<1;k++)
		{
			for(int i=0;i<imageWidth;i++)
			for(int j=0;j<imageHeight;j++)
			{
				// Clamped corner, edge and centre positions at ±kx; nine samples are averaged, not
				// the full box.
				int i_0=Math.max(0,i-kx);
				int i_1=Math.min(imageWidth-1,i+kx);
				int j_0=Math.max(0,j-kx);
				int j_1=Math.min(imageHeight-1,j+kx);
				A[i][j] = (int)(0.5 + (
						data[i_1][j_1] + data[i_1][j] + data[i_1][j_0] +
						data[i  ][j_1] +   data[i][j] + data[i  ][j_0] +
						data[i_0][j_1] + data[i_0][j] + data[i_0][j_0]
					)*oneOver9);

				// add noise
				double noiseFactor = Math.min(10,0.01*blurStrength*blurCheat)*(-0.5+Math.random());
				A[i][j] += (noiseFactor*mean);

				// Clamped to the unsigned 16-bit range before being written back.
				if( A[i][j] < 0 )
					A[i][j] = 0;
				if( A[i][j] > 65535 )
					A[i][j] = 65535;
			}

			for(int i=0;i<imageWidth;i++)
			for(int j=0;j<imageHeight;j++)
			{
				data[i][j]=A[i][j];
			}
		}

		// Writes back the low byte first, matching the read order.
		for(int i=0;i<imageWidth;i++)
		for(int j=0;j<imageHeight;j++)
		{
			int d0 = ((data[i][j]) &0xff);
			int d1 = ((data[i][j]>>8) &0xff);
			imageData[2*(j*imageWidth + i)  ]=(byte)d0;
			imageData[2*(j*imageWidth + i)+1]=(byte)d1;
		}
	}

	/**
	 * One per accepted connection. It runs until the stream ends or a read fails, handling one
	 * command at a time.
	 */
	private class ReceiveDataThread extends Thread {
		public ReceiveDataThread() {
			super("ReceiveDataThread");
		}

		public void run() {
			String receivedString = null;
			StringTokenizer st = null;

			try {
				while (m_KeepConnected == true) {
					receivedString = receiveString(ICScannerConstants.CWX_COMMAND_TERMINATOR);

					// Splitting on comma and space serves only to get the command name; handlers
					// reparse on commas alone.
					st = new StringTokenizer(receivedString, ", ");

					// An empty line gives no tokens and is reported without a reply to the client.
					if (st.countTokens() < 1) {
						_notifyInfoEvent(String.format("Invalid command."));
						continue;
					}

					// The continue in the PS_SCAN branch still passes through the finally below,
					// so the lock is always released.
					m_FileLoadLock.lock();
					try
					{
						String command = st.nextToken();
						String response = null;
						boolean prepInfo = true;

						// A leading '-' turns off the Debug log line and passes allowToPrint false
						// to events; upper-casing makes names case-insensitive.
						if (command.startsWith("-")) {
							command = command.substring(1);
							command = command.toUpperCase();
							prepInfo = false;
						} else
							command = command.toUpperCase();

						if (prepInfo == true)
							Debug.info("Cmd= " + receivedString +
									"; Cnt=" + s_CommandCnt++ );

						if(command.equals("PS_SCAN") )
						{
							_processPsScan(receivedString,prepInfo);
							continue;
						}

						// Fields are count, exposure and sample count, defaulting to 1, 0.001 and
						// 16. Noise is 20/√samples: 16 samples give 5, and samples below 1 are
						// raised to 1, giving 20.
						if (command.equals("CAM_DARK")) {
							int imageArraySize = m_CurrentICSEmulatorCommandEngine.getImageDataArraySize();
							_notifyCommandEvent(receivedString, prepInfo);
							String responseLine = null;
							byte []imageData = null;
							response = null;
							int num = 1;
							double expo=0.001;
							int samples = 16;

							st = new StringTokenizer(receivedString, ",");
							int nt = st.countTokens(); // eat one token
							if (nt > 0) {
								st.nextToken();
							}

							if (nt > 1) {
								num = Integer.parseInt(st.nextToken());
							}
							if (nt > 2) {
								expo = Double.parseDouble(st.nextToken());
							}

							if (nt > 3) {
								samples = Integer.parseInt(st.nextToken());
							}

							if( samples<1 )
								samples=1;

							double noise = 20 / Math.sqrt(samples);

							_notifyInfoEvent("Generating dark image with exp=" +expo + ", frames=" + samples + "...");

							// The size header goes out before the image is built.
							responseLine = "{" + imageArraySize + "}" + "\r\n";
							sendString(responseLine);

							try {
								imageData = new byte[imageArraySize];
								Random r = new Random();
								// The low byte is about 100 plus Gaussian noise and the high byte
								// is 0; the byte cast wraps values outside 0–255.
								for(int ii=0;ii<imageArraySize;ii+=2)
								{
									imageData[ii  ] = (byte)(100.5 + noise * r.nextGaussian());
									imageData[ii+1] = (byte)0;
								}

								sendBytes(imageData, imageArraySize);
								// commandComplete
								response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
								sendString(response);
								_notifyResponseEvent(response, prepInfo);
							} catch (Exception e) {
								response = "!CAM_DARK Failed."
										+ e.getMessage() + ICScannerConstants.CWX_COMMAND_TERMINATOR;
								_notifyInfoEvent(response);
							}
						}
						else if (command.equals("PF_EXPOSURE")) {
							double pfExp=0d;

							st = new StringTokenizer(receivedString, ",");
							int nt = st.countTokens();
							if (nt > 0) {
								st.nextToken();
							}
							if (nt > 1) {
								pfExp = Double.parseDouble(st.nextToken());
								m_pfscan_exp = pfExp;
							}

							response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
							sendString(response);
							_notifyResponseEvent(response, prepInfo);
						}
						else if (command.equals("PF_NUM_IMAGES")) {
							int imageNum = 10;

							st = new StringTokenizer(receivedString, ",");
							int nt = st.countTokens();
							if (nt > 0) {
								st.nextToken();
							}
							if (nt > 1) {
								imageNum = Integer.parseInt(st.nextToken());
								m_pfscan_num_images = imageNum;
							}

							response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
							sendString(response);
							_notifyResponseEvent(response, prepInfo);
						}
						else if (command.equals("PF_NUM_DARK")) {
							int num = 10;

							st = new StringTokenizer(receivedString, ",");
							int nt = st.countTokens();
							if (nt > 0) {
								st.nextToken();
							}
							if (nt > 1) {
								num = Integer.parseInt(st.nextToken());
								m_pfscan_num_dark = num;
							}

							response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
							sendString(response);
							_notifyResponseEvent(response, prepInfo);
						}

						else if (command.equals("PF_REGION"))
						{
							st = new StringTokenizer(receivedString, ",");
							int nt = st.countTokens();
							if (nt > 0) {
								st.nextToken(); // eat token
							}
							if (nt > 1) {
								m_pfscan_start_x = Double
										.parseDouble(st.nextToken());
							}
							if (nt > 2) {
								m_pfscan_start_y = Double
										.parseDouble(st.nextToken());
							}

							if (nt > 3) {
								m_pfscan_end_x = Double.parseDouble(st
										.nextToken());
							}
							if (nt > 4) {
								m_pfscan_end_y = Double.parseDouble(st
										.nextToken());
							}

							response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
							sendString(response);
							_notifyResponseEvent(response, prepInfo);
						}

						else if (command.equals("PF_SCAN")) {
							//  send dark, sum, number only

							int pfscanXDim = m_CurrentICSEmulatorCommandEngine
									.getImageWidth();
							int pfscanYDim = m_CurrentICSEmulatorCommandEngine
									.getImageHeight();
							float []pfscanDarkDataArray = m_CurrentICSEmulatorCommandEngine
									.getFlatFieldCalibrationDarkImageData(
										pfscanXDim, pfscanYDim);
							float []pfscanSumDataArray = m_CurrentICSEmulatorCommandEngine
									.getFlatFieldCalibrationSumImageData(
											pfscanXDim, pfscanYDim);
							// For example, a sum array of 5000 floats gives blocks of 20000 bytes.
							int pfscanImageArraySize = pfscanSumDataArray.length * 4;
							int pfscanBinning=1;
							String responseLine = null;
							byte []imageData = null;

							responseLine = "xdim: " + pfscanXDim + "\r\n";
							sendString(responseLine);
							responseLine = "ydim: " + pfscanYDim + "\r\n";
							sendString(responseLine);
							responseLine = "xbin: " + pfscanBinning + "\r\n";
							sendString(responseLine);
							responseLine = "ybin: " + pfscanBinning + "\r\n";
							sendString(responseLine);

							// The same byte buffer is refilled for each of the three blocks.
							imageData = new byte[pfscanImageArraySize];
							m_CurrentICSEmulatorCommandEngine
									.setCurrentPositionX(m_pfscan_start_x);
							m_CurrentICSEmulatorCommandEngine
									.setCurrentPositionY(m_pfscan_start_y);

							responseLine = "{" + pfscanImageArraySize + "}" + "\r\n";
							sendString(responseLine);
							m_CurrentICSEmulatorCommandEngine.floatDataArray2ByteDataArray(
									pfscanDarkDataArray, imageData);
							sendBytes(imageData, pfscanImageArraySize);

							// Send Sum Image
							responseLine = "{" + pfscanImageArraySize + "}" + "\r\n";
							sendString(responseLine);
							m_CurrentICSEmulatorCommandEngine.floatDataArray2ByteDataArray(
									pfscanSumDataArray, imageData);
							sendBytes(imageData, pfscanImageArraySize);

							// Send Number Image
							for (int i = 0; i < pfscanSumDataArray.length; i++)
								pfscanSumDataArray[i] = (float) m_pfscan_num_images;
							responseLine = "{" + pfscanImageArraySize + "}" + "\r\n";
							sendString(responseLine);
							m_CurrentICSEmulatorCommandEngine.floatDataArray2ByteDataArray(
									pfscanSumDataArray, imageData);
							_notifyCommandEvent(receivedString, prepInfo);
							sendBytes(imageData, pfscanImageArraySize);

							// commandComplete
							response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
							sendString(response);
							_notifyResponseEvent(response, prepInfo);
							m_CurrentICSEmulatorCommandEngine.increasePanelCount();
							m_CurrentICSEmulatorCommandEngine
									.setCurrentPositionX(m_pfscan_end_x);
							m_CurrentICSEmulatorCommandEngine
									.setCurrentPositionY(m_pfscan_end_y);
						}
						else if ( command.equals("LAST_LAF_TRACE") ||
								command.equals("LAF_TRACE"))
						{
							// The whole file at <working dir>/images/emulator/laf_trace.csv is
							// sent as one sized block.
							String traceFile = System.getProperty("user.dir")
									+ File.separator 	+ "images"
			            		+ File.separator 		+ "emulator"
			            		+ File.separator 		+ "laf_trace.csv";
							byte []imageData = null;
							String responseLine = null;
							try {
								imageData = CommonUtil.readByteArrayFromFile(traceFile);
								int imageArray = imageData.length;

								responseLine = "{" + imageArray+ "}" + "\r\n";
								sendString(responseLine);

								_notifyCommandEvent(receivedString, prepInfo);
								sendBytes(imageData, imageArray);

								// commandComplete
								response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
								sendString(response);
								_notifyResponseEvent(response, prepInfo);
							} catch (Exception e) {

								// On any failure the client gets a '!' message ending with the
								// terminator instead of data.
								String info = "!Failed to load laf trace info."
												+ ICScannerConstants.CWX_COMMAND_TERMINATOR;
								System.out.println("Send error message to client: " + info);
								sendString(info);
							}
						}
						else if (receivedString.equals("IO,SEND_TRACE")) {
							int imageArray = 8002;
							String imagesHead = "~{4001}\r\n{8002}\r\n";
							sendString(imagesHead);
							byte []imageData = new byte[imageArray];

							for(int idx=0;idx<imageArray-1;idx+=2)
							{
								imageData[idx  ]=50;
								imageData[idx+1]=0;
							}
							_notifyCommandEvent(receivedString, prepInfo);
							sendBytes(imageData, imageArray);

							// commandComplete
							response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
							sendString(response);
							_notifyCommandEvent("Sending response to client: " + response, prepInfo);
							try {
								Thread.sleep(200);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (command.equals("LENS")) {
							// The second comma field is the lens position. The reply goes out
							// before the engine's lens is set and Z moved to −1500.
							st = new StringTokenizer(receivedString, ",");

							// Eat one token
							st.nextToken();

							String lensCommand = st.nextToken();

							_notifyCommandEvent(receivedString, prepInfo);

							// commandComplete
							response = ICScannerConstants.CWX_COMMAND_TERMINATOR;
							sendString(response);
							_notifyResponseEvent(response, prepInfo);

							m_CurrentICSEmulatorCommandEngine.setLensPosition(Integer.parseInt(lensCommand));

							m_CurrentICSEmulatorCommandEngine.setCurrentPositionZ(-1500);
						} else {
							_notifyCommandEvent(receivedString, prepInfo);
							// When the engine returns null, only an event is raised and the client
							// gets no reply.
							response = m_CurrentICSEmulatorCommandEngine.getResponse(command, receivedString);
							if (response != null) {
								sendString(response);
								_notifyResponseEvent(response, prepInfo);
							} else {
								_notifyResponseEvent("Code error. No response generated by the simulator for command " + receivedString, true);
							}
						}
					} finally {
						m_FileLoadLock.unlock();
					}
				} // end of while
			} catch (SocketConnectionLostException e) {
				// Marks the client gone, so a new connection produces no second-client warning;
				// the thread then ends.
				m_CurrentSocketIsAlive = false;
				Debug.warn(this, "Client connection has been lost: " + e.getMessage());
				_notifyInfoEvent("Client connection has been lost: " + e.getMessage());

				Debug.info("Resetting command count to 0" );
				s_CommandCnt=0;
			} catch (IOException e) {
				m_CurrentSocketIsAlive = false;
				e.printStackTrace();
				Debug.warn(this, "Failed to receive data from client: " + e.getMessage());
				_notifyInfoEvent("Failed to receive data from client: " + e.getMessage());
			}
		}
	}

	/**
	 * Loops while m_KeepConnected, blocking in accept. A new connection replaces the current one:
	 * the old socket is closed so its receive thread's read fails, and the join waits for that
	 * thread to end before the streams are swapped. Only one receive thread runs at a time.
	 */
	private class AcceptClientConnectionThread extends Thread {
		public AcceptClientConnectionThread() {
			super("AcceptClientConnectionThread");
			m_KeepConnected = true;
		}

		public void run() {
			Socket acceptedClientConn = null;
			while (m_KeepConnected == true) {
				acceptedClientConn = null;

				try {
					// An accept failure is printed and the loop tries again.
					acceptedClientConn = m_ServerSocket.accept();
				} catch (IOException e) {
					e.printStackTrace();
					acceptedClientConn = null;
					continue;
				}

				// This check reports only; the code below still switches to the new connection.
				if (m_ClientSocket != null && m_CurrentSocketIsAlive == true) {
					try {

						Debug.warn(this, "Only one client connection is allowed. The current request would be denied.");
						_notifyInfoEvent("Only one client connection is allowed.");
					} catch (Exception e) {
						Debug.warn(this, "Failed to accept temporary client connection: " + e.getMessage());
						_notifyInfoEvent("Failed to accept temporary client connection: " + e.getMessage());
					}
				}

				try {
					_notifyAdvInfoEvent("Accepting client connection...");
					if (m_ReceiveDataThread != null && m_ReceiveDataThread.isAlive()) {
						m_ClientSocket.close();
						try {
							m_ReceiveDataThread.join();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					m_ClientSocket = acceptedClientConn;

					_notifyAdvInfoEvent("A client has successfully connected to the scanner emulator.");
					_notifyAdvInfoEvent("Client socket info: " + m_ClientSocket.toString());

					_notifyInfoEvent("Acquisition program has connected.");
					m_CurrentSocketIsAlive = true;
					// New streams replace the old ones after the old socket was closed and its
					// receive thread has ended.
					m_SocketWriter = new BufferedOutputStream(m_ClientSocket.getOutputStream());
					m_SocketReader = new BufferedInputStream(m_ClientSocket.getInputStream(), DEFAULT_RECEIVE_BUFFER_SIZE);
					m_ReceiveDataThread = new ReceiveDataThread();
					m_ReceiveDataThread.start();
				} catch (IOException e) {
					Debug.warn(this, "Failed to accept client connection: " + e.getMessage());
					_notifyInfoEvent("Failed to accept client connection: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Takes queued writes one at a time and writes them to whichever client writer is current at
	 * that moment. Data queued before a reconnect can therefore reach the new client.
	 */
	private class SendDataThread extends SwingWorker<Void,Void>
	{
		private boolean m_IsRunning = true;
		public SendDataThread() {
		}

		@Override
		protected Void doInBackground() throws Exception {
			PerfUtil.getSharedInstance().get(this);

			while(m_IsRunning)
			{
				// Blocks until data arrives; cancel(true) interrupts this wait, and the
				// InterruptedException leaves doInBackground.
				SendData sd = s_SendQueue.take();
				try {
					// A write failure is printed and the entry dropped, and the loop goes on with
					// the next entry.
					m_SocketWriter.write(sd.m_Vals, 0, sd.m_Len);
					m_SocketWriter.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}
