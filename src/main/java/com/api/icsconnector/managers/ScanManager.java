package com.api.icsconnector.managers;

import com.api.applications.boxer.adapters.iatia.PhaseImage;
import com.api.applications.boxer.config.LicensingConfig;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.ICScannerToolInterface;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.communications.ICSClientSocket;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.FFCHolder;
import com.api.icsconnector.data.FFCModelSetupInfo;
import com.api.icsconnector.data.LaserAutoFocusFirstSurfaceResponse;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.PanelScanResponseMetaInfo;
import com.api.icsconnector.data.ScanArea;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.ScanSetupInfoForScanManager;
import com.api.icsconnector.data.TimeSeriesPoint;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.data.result.ActionResult;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.exception.EndBurstModeException;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.exception.FailedToGetDataBlockException;
import com.api.icsconnector.exception.LaserAutofocusPeakDetectionException;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICPolychroicMirrorList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImageConstants;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.readers.MemoryImageReader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 * The scan manager is the hub between the applications and the instrument. It holds the
 * connection to the instrument control server (ICSClientSocket and ICCommands), keeps the current
 * lens, filters, polychroic mirror and scan mode in step with the scanner model (ICScanner), runs
 * snapshots, laser and software autofocus, plate and preview scans (the scans in their own
 * thread), and notifies the image acquisition listeners of every step.
 * <p>
 * A panel scan ("PS") sends the per-channel setup (PS_INIT, PS_EX, PS_EM, PS_EXPOSURE, ...,
 * PS_CAM), then PS_SCAN; the instrument answers with the meta information lines and the image
 * block of every channel, and the end marker that psScanFinished reads.
 */
public class ScanManager
{
	/** Scan types, as carried by ImageAcquirationEvent and returned by getScanType(). */
	private static final int SCAN_TYPE_SNAP_SHOT = ImageAcquirationEvent.SCAN_TYPE_SNAP_SHOT;
	private static final int SCAN_TYPE_PREVIEW_SCAN = ImageAcquirationEvent.SCAN_TYPE_PREVIEW_SCAN;
	private static final int SCAN_TYPE_PLATE_SCAN = ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN;

	/** The thread names the socket and command layers expect for scans and polling. */
	private static final String PLATE_SCAN_THREAD_NAME = "Incell Plate Scan";
	private static final String POLLING_THREAD_NAME = "ICSPollingThread";

	/** Licence feature of the liquid mixing option; only a licence file can grant it. */
	private static final String MIXING_LICENSE_FEATURE = "MIXING";

	/** Panel scan types of ChannelSetupInfo.getPanelScanType(). */
	private static final int PANEL_SCAN_TYPE_2D = 0;
	private static final int PANEL_SCAN_TYPE_OAI = 1;
	private static final int PANEL_SCAN_TYPE_ZSTACK = 2;
	private static final int PANEL_SCAN_TYPE_NO_IMAGE = 3;
	private static final int PANEL_SCAN_TYPE_MAX_INTENSITY = 5;

	/**
	 * Created on first use, under the class lock of getSharedInstance.
	 */
	private static ScanManager s_Instance = null;

	private ICSClientSocket m_ICSClientSocket = null;
	private ICCommands m_ICCommands = null;
	private String m_ScannerHostname = null;
	private int m_ScannerPort = -1;
	/**
	 * volatile because the polling and scan threads read it without the object lock.
	 */
	private volatile boolean m_IsOnLine = false;

	/** Null without a running application (XdceInvestigator): the model reads its configuration. */
	private final ICScanner m_ScannerModel;
	private ICScannerToolInterface m_ScanTool = null;

	/** Until an instrument reports its lens: a lens of id 0 (none) with unknown optics. */
	private ICLen m_CurrentLens = new ICLen();
	private ICPolychroicMirror m_CurrentPolychroicMirror = null;
	private Map<Integer, LensIdMap> m_LensIdMapList = new HashMap<Integer, LensIdMap>();
	/**
	 * Negative means nothing is set, and the configured power of the current lens applies. Every
	 * lens change sets it back to -1.
	 */
	private float m_LaserAutoFocusPower_frac = -1f;
	/** Start Z, end Z and maximum Z step of the laser autofocus of the next panel scan, or null. */
	private double[] m_LaserAFParams = null;

	private final ScanSetupInfo m_ScanSetupInfo = new ScanSetupInfoForScanManager();
	private ScannerImage m_ScannerImage = null;

	private final Vector<ImageAcquirationEventListener> m_ImageAcquirationEventListeners = new Vector<ImageAcquirationEventListener>();

	/**
	 * Set from the user interface and read by the scan thread between fields, so these flags are
	 * volatile.
	 */
	private volatile boolean m_ScanInProcess = false;
	private volatile boolean m_CancelRequested = false;
	private volatile boolean m_JumpToNextWell = false;
	private int m_ScanMode = 0;
	private int m_ScanType = ImageAcquirationEvent.SCAN_TYPE_UNKNOWN;
	private Thread m_ScanThread = null;

	private volatile boolean m_HighPerformanceThreading = false;
	private boolean m_ShouldProcessPlateScanWithLampOn = false;
	private boolean m_YAxisInverted = false;
	private int m_AspirateExtraBubbleVol_ul = 0;
	private int m_AspirateIsolationBubbleVol_ul = 0;
	/**
	 * 20 * 60 * 1000 = 1200000 ms, twenty minutes. It is applied when reconnecting and by
	 * setInstControlSocketTimeOut.
	 */
	private int m_InstControlSocketTimeOut_ms = 20 * 60 * 1000;

	/**
	 * Held while a panel scan talks to the instrument; the status polling skips a round instead
	 * of putting its commands between the scan command and its images.
	 */
	private final ReentrantLock m_PanelScanLock = new ReentrantLock();

	/**
	 * Read again in every round of the polling thread, so a change applies from the next round.
	 * Below 0.1 s counts as 0.1 s.
	 */
	private float m_ICSPollingThreadTimeDelay_secs = 5.0f;
	private volatile Thread m_ICSPollingThread = null;

	/**
	 * Until initializeScanManager measures it, this is this computer's standard offset;
	 * getRawOffset leaves out daylight saving time.
	 */
	private long m_TimeZoneOffset_ms = TimeZone.getDefault().getRawOffset();
	private String m_InstSerialNum = null;
	private HashMap<String, ?> m_GalvoCoordMap = null;

	private ScanManager()
	{
		// Decided once, at creation. Without a running application the model stays null, and the
		// methods that use it need one.
		m_ScannerModel = (BaseApplication.getInstance() != null) ? ICScanner.getSharedInstance() : null;
	}

	/**
	 * Returns the shared scan manager, creating it on first use.
	 */
	public static ScanManager getSharedInstance()
	{
		return getSharedInstance(null);
	}

	/**
	 * Returns the shared scan manager. A non-null tool becomes the tool that receives status
	 * messages and the off-line notice.
	 */
	public static synchronized ScanManager getSharedInstance(ICScannerToolInterface scanTool)
	{
		if (s_Instance == null)
		{
			// The method is synchronized, so threads calling it at the same time still get a
			// single instance.
			s_Instance = new ScanManager();
		}
		// A null tool keeps the current tool; this method cannot clear it.
		if (scanTool != null)
		{
			s_Instance.setScanTool(scanTool);
		}
		return s_Instance;
	}

	//=========================================================================
	// Connection
	//=========================================================================

	/**
	 * Opens the command socket to the instrument control server and makes the command object use
	 * it. A host or port where nothing listens fails with the socket's exception (a
	 * java.net.ConnectException).
	 */
	public synchronized void connectToScanner(String hostname, int port) throws UnknownHostException, IOException
	{
		// The socket is opened before any field changes, so a failed connect leaves the fields of
		// the previous connection as they were.
		ICSClientSocket socket = new ICSClientSocket(hostname, port);
		m_ICSClientSocket = socket;
		m_ICCommands = new ICCommands(socket);
		m_ScannerHostname = hostname;
		m_ScannerPort = port;
		// The command layer goes on line before the flag, so isOnLine() never reports true while
		// the commands are still off line.
		m_ICCommands.setIsOnLine(true);
		m_IsOnLine = true;
		Debug.info(this, "Connected to the instrument control server " + hostname + ":" + port);
	}

	/**
	 * Closes the command socket. Commands sent afterwards are not passed to the instrument.
	 */
	public synchronized void disconnectScanner() throws IOException
	{
		// Cleared first, so the polling thread stops sending commands at its next round, before
		// the socket closes.
		m_IsOnLine = false;
		if (m_ICCommands != null)
		{
			m_ICCommands.setIsOnLine(false);
		}
		if (m_ICSClientSocket != null)
		{
			m_ICSClientSocket.closeSocket();
		}
		Debug.info(this, "Disconnected from the instrument control server " + m_ScannerHostname);
	}

	/**
	 * Opens the socket to the same host and port again, after the instrument has been restarted.
	 */
	public synchronized void reconnectScanner() throws UnknownHostException, IOException
	{
		// Never connected: a plain connect with the stored host and port.
		if (m_ICSClientSocket == null)
		{
			connectToScanner(m_ScannerHostname, m_ScannerPort);
			return;
		}
		m_ICSClientSocket.reconnectToServerSocket();
		// The stored time out is applied to the reopened connection.
		m_ICSClientSocket.setTimeOut(m_InstControlSocketTimeOut_ms);
		m_ICCommands.setIsOnLine(true);
		m_IsOnLine = true;
	}

	public boolean isOnLine()
	{
		// Needs both the flag and a command object; before the first connect there is none.
		return m_IsOnLine && (m_ICCommands != null);
	}

	public String getScannerHostname()
	{
		return m_ScannerHostname;
	}

	public ICCommands getICCommands()
	{
		return m_ICCommands;
	}

	public void setInstControlSocketTimeOut(int timeOut_ms)
	{
		m_InstControlSocketTimeOut_ms = timeOut_ms;
		// Without a socket the value is only stored until the next reconnect.
		if (m_ICSClientSocket != null)
		{
			try
			{
				m_ICSClientSocket.setTimeOut(timeOut_ms);
			}
			catch (IOException e)
			{
				Debug.warn(this, "Unable to set the instrument socket time out", e);
			}
		}
	}

	/**
	 * Reads the instrument configuration into the scanner model: scan limits, camera, filter
	 * wheels, objective lenses with their shifts and collars, polychroic mirrors, and the current
	 * lens, mirror, filters, stage position and lamp state.
	 */
	public void initializeScanManager()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// The lists must be read before the loop below and before the current-state queries, which
		// resolve indices and ids against them.
		m_ICCommands.getScanLimit();
		m_ICCommands.getPSCameraInfo();
		m_ICCommands.getCameraTemperature();
		m_ICCommands.getCameraBias();
		m_ICCommands.getExcitationFilterSet();
		m_ICCommands.getEmissionFilterSet();
		m_ICCommands.getFilterCalibrationInfo();
		m_ICCommands.getLensList();
		// Walks the lenses just read by getLensList; this needs the scanner model, so
		// initialization needs a running application.
		for (ICLen lens : m_ScannerModel.getICLenList().getLensList())
		{
			m_ICCommands.getLensXYZShift(lens);
		}
		m_ICCommands.getCorrectionCollars();
		m_ICCommands.getPolychroicsPositionList();

		// Current state after the lists: each query looks up what the instrument reports in the
		// lists read above.
		_queryCurrentLens();
		_queryCurrentPolychroicMirror();
		_queryFilters();
		_queryStagePosition(false);
		m_ICCommands.getLampStatus(false);

		// The instrument stamps its data with its local time; the difference to this computer's
		// clock, rounded to a quarter of an hour, is the time zone offset of those stamps.
		double instTime_ms = 1000.0 * m_ICCommands.getInstTime_secs();
		long quarterHour_ms = 15L * 60L * 1000L;
		// For example, an instrument clock 5 h 3 min ahead gives 303 / 15 = 20.2, which rounds to
		// 20 quarters: 18000000 ms. A clock that is behind gives a negative offset, and drift
		// under 7.5 minutes is rounded away.
		m_TimeZoneOffset_ms = Math.round((instTime_ms - System.currentTimeMillis()) / quarterHour_ms) * quarterHour_ms;
		m_InstSerialNum = m_ICCommands.getInstSerialNum();
		ScanResponseManager.getInstance();
	}

	/**
	 * Reads the turret position and makes the lens found there the current lens.
	 */
	private void _queryCurrentLens()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		int changerIndex = m_ICCommands.getCurrentLensChangerIndex();
		// Null when no configured lens sits at that changer index; the current lens then becomes
		// null, and the event carries null.
		ICLen lens = m_ScannerModel.getICLenList().getLensByChangerIndex(changerIndex);
		ICLen oldLens = m_CurrentLens;
		m_CurrentLens = lens;
		if (lens != null)
		{
			_applyLensToCamera(lens);
		}
		// Compared by reference: the event is only sent when another lens object is current.
		if (lens != oldLens)
		{
			m_ScannerModel.notifyEvent(new ICScannerEvent(ICScannerEvent.EID_OBJECTIVE_CHANGED, this, lens));
		}
	}

	private void _queryCurrentPolychroicMirror()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		ICPolychroicMirrorList mirrors = m_ScannerModel.getICPolychroicMirrorList();
		// Without mirrors the instrument is not asked, and the current mirror keeps its value.
		if (mirrors.getPolychroicMirrorList().size() > 0)
		{
			int index = m_ICCommands.getCurrentPolychroicMirrorIndex();
			m_CurrentPolychroicMirror = mirrors.getPolychroicMirrorAt(index);
		}
	}

	/**
	 * Reads the current excitation and emission filter indices into the scanner model; invalid
	 * indices count as the first filter.
	 */
	private void _queryFilters()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		int[] filters = m_ICCommands.getCurrentFilterIndices();
		// Elements 1 and 2 are passed as excitation and emission indices. A negative index becomes
		// 0.
		m_ScannerModel.setFilters(Math.max(0, filters[1]), Math.max(0, filters[2]));
	}

	/**
	 * Returns x, y and z as the instrument reports them, NaN included.
	 */
	private float[] _queryStagePosition(boolean notifyOthers)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		float[] position = m_ICCommands.getCurrentStagePosition(m_CurrentLens, notifyOthers);
		// A NaN x leaves the model at its last position, but the caller still receives the NaN
		// values.
		if (!Float.isNaN(position[0]))
		{
			m_ScannerModel.setStagePosition_cc(position[0], position[1], position[2]);
		}
		return position;
	}

	/**
	 * The pixel size at the sample follows the lens magnification.
	 */
	private void _applyLensToCamera(ICLen lens)
	{
		float magnification = lens.getMagnification();
		// A magnification of 0 or less leaves the pixel size as it is; the default lens has
		// unknown optics. For example, 6.45 um CCD pixels under a 20x lens give 0.3225 um.
		if (magnification > 0.0f)
		{
			ICCamera camera = m_ScannerModel.getCamera();
			camera.setPixelSizeX_um(camera.getCCDPixelSizeX_um() / magnification);
			camera.setPixelSizeY_um(camera.getCCDPixelSizeY_um() / magnification);
		}
	}

	/**
	 * Re-reads the instrument state that can change outside this program.
	 */
	public void refresh()
	{
		try
		{
			// The first query that fails ends the refresh, and the queries after it are not sent.
			_queryCurrentLens();
			_queryCurrentPolychroicMirror();
			_queryFilters();
			_queryStagePosition(true);
			m_ICCommands.getLampStatus(true);
			m_ICCommands.getPlateHeaterInfo(true, false);
			m_ICCommands.loadStatus(true, false, false);
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to refresh the instrument state", e);
			recoverFromException(e);
		}
	}

	/**
	 * Handles a failed instrument command. A lost or broken connection takes the program off
	 * line and tells the tool; an error message from the instrument is reported as status.
	 */
	public void recoverFromException(Exception e)
	{
		if (e == null)
		{
			return;
		}
		// SocketTimeoutException is an IOException but not a SocketException, so it reaches its
		// own branch below.
		if ((e instanceof SocketConnectionLostException) || (e instanceof java.net.SocketException))
		{
			m_IsOnLine = false;
			if (m_ICCommands != null)
			{
				m_ICCommands.setIsOnLine(false);
			}
			// The polling thread is stopped, since each of its rounds would fail again while off
			// line.
			stopICSPollingThread();
			if (m_ScanTool != null)
			{
				m_ScanTool.switchToOffLineMode(true, e.getMessage());
			}
		}
		else if (e instanceof java.net.SocketTimeoutException)
		{
			// The reply did not arrive in time: drop whatever is still in the socket so the next
			// command reads its own reply.
			try
			{
				if (m_ICSClientSocket != null)
				{
					// Drained before release, so stale bytes are not left for the next command.
					m_ICSClientSocket.drain();
					m_ICSClientSocket.releaseSocket(true);
				}
			}
			catch (IOException ioe)
			{
				Debug.warn(this, "Unable to drain the instrument socket", ioe);
			}
			if (m_ScanTool != null)
			{
				// A time out keeps the program on line; only a lost connection takes it off line.
				m_ScanTool.displayStatus("The instrument did not answer in time.", e.getMessage());
			}
		}
		else if (e instanceof ErrorMessageException)
		{
			if (m_ScanTool != null)
			{
				m_ScanTool.displayStatus("The instrument reported an error.", e.getMessage());
			}
		}
		else if (m_ScanTool != null)
		{
			// Any other exception is only reported and leaves the connection state unchanged.
			m_ScanTool.displayStatus("Instrument command failed: " + e.getClass().getSimpleName(), e.getMessage());
		}
	}

	public void setScanTool(ICScannerToolInterface scanTool)
	{
		m_ScanTool = scanTool;
	}

	//=========================================================================
	// Polling thread
	//=========================================================================

	public void setICSPollingThreadTimeDelay_secs(float delay_secs)
	{
		m_ICSPollingThreadTimeDelay_secs = delay_secs;
	}

	/**
	 * Starts the thread that polls the lamp, plate heater, CO2 and load status while no scan
	 * runs, so the status displays follow the instrument.
	 */
	public synchronized void startICSPollingThread()
	{
		if (m_ICSPollingThread != null)
		{
			return;
		}
		Thread pollingThread = new Thread(POLLING_THREAD_NAME)
		{
			@Override
			public void run()
			{
				// The loop runs only while this thread is the current polling thread, so a stop
				// followed by a start leaves just the new thread polling.
				while (m_ICSPollingThread == this)
				{
					try
					{
						// For example, a delay of 0 or less polls every 100 ms.
						Thread.sleep((long)(1000 * Math.max(0.1f, m_ICSPollingThreadTimeDelay_secs)));
					}
					catch (InterruptedException ie)
					{
						// Interrupted by stopICSPollingThread while sleeping.
						break;
					}
					// tryLock comes last, so a skipped round never holds the lock, and a round
					// that took it always releases it in the finally below. During a panel scan
					// the round is skipped instead of waiting.
					if ((m_ICSPollingThread != this) || !isOnLine() || m_ScanInProcess || !m_PanelScanLock.tryLock())
					{
						continue;
					}
					try
					{
						m_ICCommands.getLampStatus(true, false);
						m_ICCommands.getPlateHeaterInfo(true, false, false);
						m_ICCommands.getCO2Status(true, false, false);
						m_ICCommands.loadStatus(true, false, false);
					}
					catch (Exception e)
					{
						Debug.warn(this, "Instrument status polling failed", e);
						recoverFromException(e);
					}
					finally
					{
						m_PanelScanLock.unlock();
					}
				}
			}
		};
		// A daemon thread, so polling does not keep the program alive.
		pollingThread.setDaemon(true);
		// Set before start, so run() sees itself as the current thread from its first check.
		m_ICSPollingThread = pollingThread;
		pollingThread.start();
	}

	public synchronized void stopICSPollingThread()
	{
		Thread pollingThread = m_ICSPollingThread;
		// Cleared before the interrupt, so a thread busy with commands leaves at its next loop
		// check.
		m_ICSPollingThread = null;
		if (pollingThread != null)
		{
			pollingThread.interrupt();
		}
	}

	//=========================================================================
	// Instrument information
	//=========================================================================

	public String getICVersion()
	{
		return _queryString("getICVersion");
	}

	public String getNanoVersion()
	{
		return _queryString("getNanoVersion");
	}

	public String getIOBoardVersion()
	{
		return _queryString("getIOBoardVersion");
	}

	public String getCameraVersion()
	{
		return _queryString("getCameraVersion");
	}

	public String getInstSerialNum()
	{
		// The first answer is kept, "unknown" included; initializeScanManager replaces it with
		// what the instrument reports.
		if (m_InstSerialNum == null)
		{
			m_InstSerialNum = _queryString("getInstSerialNum");
		}
		return m_InstSerialNum;
	}

	/**
	 * Any name other than the four version queries reads the serial number. Off line or on failure
	 * the result is "unknown".
	 */
	private String _queryString(String what)
	{
		if (!isOnLine())
		{
			return "unknown";
		}
		try
		{
			if (what.equals("getICVersion"))
				return m_ICCommands.getICVersion();
			if (what.equals("getNanoVersion"))
				return m_ICCommands.getNanoVersion();
			if (what.equals("getIOBoardVersion"))
				return m_ICCommands.getIOBoardVersion();
			if (what.equals("getCameraVersion"))
				return m_ICCommands.getCameraVersion();
			return m_ICCommands.getInstSerialNum();
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to read " + what + " from the instrument", e);
			recoverFromException(e);
			return "unknown";
		}
	}

	/**
	 * The offset of the instrument's time stamps from this computer's clock.
	 */
	public long getTimeZoneOffset_ms()
	{
		return m_TimeZoneOffset_ms;
	}

	public void addLogNote(String note)
	{
		try
		{
			if (isOnLine())
			{
				m_ICCommands.addLogNote(note);
			}
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to add a note to the instrument log", e);
			recoverFromException(e);
		}
	}

	public void addLogTimeStamp(String message)
	{
		try
		{
			if (isOnLine())
			{
				m_ICCommands.addLogTimeStamp(message);
			}
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to add a time stamp to the instrument log", e);
			recoverFromException(e);
		}
	}

	/**
	 * Reads the camera bias for the given binning into the scanner model. Returns whether the
	 * instrument supplied it.
	 */
	public boolean getBiasFromIC(int binning)
	{
		if (!isOnLine())
		{
			return false;
		}
		try
		{
			m_ICCommands.getCameraBias(binning);
			return true;
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to read the camera bias", e);
			recoverFromException(e);
			return false;
		}
	}

	public boolean scannerContainsLiquidHandlingEquipment()
	{
		return m_ScannerModel.getICLiquidHandlingEquipment().isAvailable();
	}

	public void setAspirateExtraBubbleVol_ul(int volume_ul)
	{
		m_AspirateExtraBubbleVol_ul = volume_ul;
	}

	public void setAspirateIsolationBubbleVol_ul(int volume_ul)
	{
		m_AspirateIsolationBubbleVol_ul = volume_ul;
	}

	public void setYAxisInverted(boolean inverted)
	{
		m_YAxisInverted = inverted;
	}

	//=========================================================================
	// Licences
	//=========================================================================

	public boolean isPlateHeatingLicenseFileValid()
	{
		return LicensingConfig.getInstance().isLicensed(LicensingConfig.PLATE_HEATING_LICENSE_FEATURE);
	}

	public boolean isPlateHeatingLicensed()
	{
		return isPlateHeatingLicenseFileValid();
	}

	public boolean isBrightFieldLicensed()
	{
		return LicensingConfig.getInstance().isLicensed(LicensingConfig.BRIGHTFIELD_LICENSE_FEATURE);
	}

	public boolean isEdgeConfocalLicensed()
	{
		return LicensingConfig.getInstance().isLicensed(LicensingConfig.EDGE_CONFOCAL_LICENSE_FEATURE);
	}

	public boolean is3DDeconvolutionFeatureLicensed()
	{
		return LicensingConfig.getInstance().isLicensed(LicensingConfig.THREED_DECONV_LICENSE_FEATURE);
	}

	public boolean isMixingLicensed()
	{
		return LicensingConfig.getInstance().isLicensed(MIXING_LICENSE_FEATURE);
	}

	/**
	 * Phase and DIC imaging are licensed through the phase imaging library's own licence
	 * manager; any failure to reach it counts as not licensed.
	 */
	public boolean isIatia_QPI_Licensed()
	{
		try
		{
			return PhaseImage.getSharedInstance().isValid();
		}
		catch (Throwable t)
		{
			Debug.info(this, "Phase imaging is not licensed: " + t.getMessage());
			return false;
		}
	}

	//=========================================================================
	// Threading modes
	//=========================================================================

	public boolean isHighPerformanceThreading()
	{
		return m_HighPerformanceThreading;
	}

	public void setHighPerformanceThreading(boolean highPerformanceThreading)
	{
		m_HighPerformanceThreading = highPerformanceThreading;
	}

	/**
	 * In high performance threading the replies of a plate scan are handled by the
	 * ScanResponseManager thread, which then owns the camera position of the scanner model.
	 */
	public boolean isHighPerformanceProcessing()
	{
		// True only during a plate scan; snapshots and preview scans are always handled on the
		// calling thread.
		return m_HighPerformanceThreading && m_ScanInProcess && (m_ScanType == SCAN_TYPE_PLATE_SCAN);
	}

	//=========================================================================
	// Scan state
	//=========================================================================

	public boolean isScanInProcess()
	{
		return m_ScanInProcess;
	}

	public void setScanInProcess(boolean scanInProcess)
	{
		m_ScanInProcess = scanInProcess;
	}

	public int getScanMode()
	{
		return m_ScanMode;
	}

	public void setScanMode(int scanMode)
	{
		m_ScanMode = scanMode;
	}

	public int getScanType()
	{
		return m_ScanType;
	}

	public ScanSetupInfo getScanSetupInfo()
	{
		return m_ScanSetupInfo;
	}

	public ScannerImage getScannerImage()
	{
		return m_ScannerImage;
	}

	public DeconvolutionManager getDeconvolutionManager()
	{
		return DeconvolutionManager.getSharedInstance();
	}

	public void setShouldProcessPlateScanWithLampOn(boolean withLampOn)
	{
		m_ShouldProcessPlateScanWithLampOn = withLampOn;
	}

	/**
	 * Asks the running scan to stop after the current field.
	 */
	public void cancelScan()
	{
		// Only while a scan runs, so a cancel between scans does not stop the next scan.
		// _startScanThread also clears the flag.
		if (m_ScanInProcess)
		{
			m_CancelRequested = true;
		}
	}

	/**
	 * Makes the running plate scan leave the current well and go on with the next one.
	 */
	public void jumpToNextWellDirectly()
	{
		// Not guarded: _scanWells clears the flag at the start of every well, so a request made
		// before a well begins is dropped.
		m_JumpToNextWell = true;
	}

	//=========================================================================
	// Listeners
	//=========================================================================

	public void addImageAcquirationEventListener(ImageAcquirationEventListener listener)
	{
		synchronized (m_ImageAcquirationEventListeners)
		{
			// A listener already registered is not added twice.
			if (!m_ImageAcquirationEventListeners.contains(listener))
			{
				m_ImageAcquirationEventListeners.addElement(listener);
			}
		}
	}

	/**
	 * Adds a listener at the given place in the notification order, or last when there are
	 * fewer listeners.
	 */
	public void addImageAcquirationEventListener(ImageAcquirationEventListener listener, int index)
	{
		synchronized (m_ImageAcquirationEventListeners)
		{
			// Removed first, so the listener appears once. The index is clamped after removal: 10
			// with 3 others present gives 3 (last), and a negative index gives 0.
			m_ImageAcquirationEventListeners.removeElement(listener);
			m_ImageAcquirationEventListeners.insertElementAt(listener, Math.max(0, Math.min(index, m_ImageAcquirationEventListeners.size())));
		}
	}

	public void removeImageAcquirationEventListener(ImageAcquirationEventListener listener)
	{
		synchronized (m_ImageAcquirationEventListeners)
		{
			m_ImageAcquirationEventListeners.removeElement(listener);
		}
	}

	/**
	 * Passes the event to every listener in order, on the Swing event thread. A scan thread
	 * waits until the listeners are done, so they see the scanner image of this event. A failing
	 * listener does not keep the others from the event.
	 */
	public void notifyImageAcquisitionEvent(final ImageAcquirationEvent event)
	{
		final Vector<ImageAcquirationEventListener> listeners;
		synchronized (m_ImageAcquirationEventListeners)
		{
			// A copy taken under the lock, so listeners may add or remove listeners while an event
			// is delivered without changing this round.
			listeners = new Vector<ImageAcquirationEventListener>(m_ImageAcquirationEventListeners);
		}
		Runnable delivery = new Runnable()
		{
			public void run()
			{
				for (ImageAcquirationEventListener listener : listeners)
				{
					try
					{
						listener.imageAcquirationStatusChanged(event);
					}
					catch (Exception e)
					{
						Debug.warn(ScanManager.this, "Image acquisition listener failed on event " + event.getEventID(), e);
					}
				}
			}
		};
		// On the event thread itself invokeAndWait would throw an Error, so delivery runs
		// directly.
		if (SwingUtilities.isEventDispatchThread())
		{
			delivery.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(delivery);
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored; the queued delivery may still run later.
				Thread.currentThread().interrupt();
			}
			catch (InvocationTargetException e)
			{
				// Exceptions are caught for each listener, so only errors land here, and they end
				// delivery to the listeners after the failing one.
				Debug.warn(this, "Image acquisition event " + event.getEventID() + " failed", e.getCause());
			}
		}
	}

	/**
	 * Sends an event of the given id, scan type and value, and returns it.
	 */
	private ImageAcquirationEvent _notify(int eventID, int scanType, Object value)
	{
		ImageAcquirationEvent event = new ImageAcquirationEvent(eventID, scanType, value);
		notifyImageAcquisitionEvent(event);
		return event;
	}

	//=========================================================================
	// Objective, polychroic, filters, laser, correction collar
	//=========================================================================

	public ICLen getCurrentLens()
	{
		return m_CurrentLens;
	}

	public ICPolychroicMirror getCurrentPolychroicMirror()
	{
		return m_CurrentPolychroicMirror;
	}

	public Map<Integer, LensIdMap> getLensIdMapList()
	{
		return m_LensIdMapList;
	}

	public void setLensIdMapList(Map<Integer, LensIdMap> lensIdMapList)
	{
		// Null gives an empty map, so lookups never need a null check on the map.
		m_LensIdMapList = (lensIdMapList != null) ? lensIdMapList : new HashMap<Integer, LensIdMap>();
	}

	/**
	 * The laser autofocus power configured for the lens, as a fraction of full power.
	 */
	public double getDefaultLaserPowerLevel_frac(int lensId)
	{
		LensIdMap lensIdMap = m_LensIdMapList.get(lensId);
		// A lens id missing from the map gets the defaults of a new LensIdMap.
		return (lensIdMap != null) ? lensIdMap.getLaserAutoFocusPower_frac() : new LensIdMap().getLaserAutoFocusPower_frac();
	}

	/**
	 * The laser autofocus power last used, or the one configured for the current lens.
	 */
	public float getLaserAutoFocusPower_frac()
	{
		if (m_LaserAutoFocusPower_frac >= 0f)
		{
			return m_LaserAutoFocusPower_frac;
		}
		// With no current lens, the LensIdMap default applies.
		return (m_CurrentLens != null) ? (float)getDefaultLaserPowerLevel_frac(m_CurrentLens.getId()) : (float)new LensIdMap().getLaserAutoFocusPower_frac();
	}

	/**
	 * Turns the objective turret to the lens with the given configuration id. The stored camera
	 * position is moved for the lens shift, and with waitForIt the stage position is read back
	 * once the turret has stopped.
	 */
	public void setLens(int lensId, boolean waitForIt)
	{
		try
		{
			ICLen newLens = m_ScannerModel.getICLenList().getLensById(lensId);
			if (newLens == null)
			{
				// An unknown id changes nothing, neither on the instrument nor here.
				Debug.warn(this, "No objective lens with id " + lensId + " is loaded in the turret.");
				return;
			}
			ICLen oldLens = m_CurrentLens;
			m_ICCommands.setScannerLens(newLens.getLensChangerIndex());
			// Needs the lens that was current before the turn, so it runs before m_CurrentLens
			// changes.
			m_ICCommands.adjustCameraPositionForLensChange(oldLens, newLens);
			m_CurrentLens = newLens;
			// The new lens starts from its configured laser power.
			m_LaserAutoFocusPower_frac = -1f;
			_applyLensToCamera(newLens);
			if (waitForIt)
			{
				// Reading back may replace the current lens with whatever the turret reports, and
				// send an event of its own.
				_queryCurrentLens();
				_queryStagePosition(true);
			}
			// Sent even without waitForIt, and even when the same lens was selected.
			m_ScannerModel.notifyEvent(new ICScannerEvent(ICScannerEvent.EID_OBJECTIVE_CHANGED, this, m_CurrentLens));
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to change the objective lens", e);
			recoverFromException(e);
		}
	}

	public void setPolychroic(ICPolychroicMirror mirror)
	{
		try
		{
			if (mirror == null)
			{
				return;
			}
			m_ICCommands.setPolychroicMirror(mirror.getIndex());
			m_CurrentPolychroicMirror = mirror;
			m_ScannerModel.notifyEvent(new ICScannerEvent(ICScannerEvent.EID_POLYCHROIC_MIRROR_CHANGED, this, mirror));
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to change the polychroic mirror", e);
			recoverFromException(e);
		}
	}

	/**
	 * Selects the polychroic mirror by its name or its displayed name.
	 */
	public void setPolychroic(String mirrorName)
	{
		try
		{
			ICPolychroicMirrorList mirrors = m_ScannerModel.getICPolychroicMirrorList();
			ICPolychroicMirror mirror = mirrors.getPolychroicMirrorByName(mirrorName);
			if (mirror == null)
			{
				// An unknown name gives null, and setPolychroic(null) does nothing.
				mirror = mirrors.getPolychroicMirrorByDisplayedName(mirrorName);
			}
			setPolychroic(mirror);
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to change the polychroic mirror", e);
			recoverFromException(e);
		}
	}

	public void setFilterSetOnScanner(int exFilterIndex, int emFilterIndex)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		m_ICCommands.setFilterSet(exFilterIndex, emFilterIndex);
		// Read back, so the model holds the indices the instrument actually set.
		_queryFilters();
	}

	public void setFilterSetOnScanner(String exFilterName, String emFilterName)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		int exIndex = m_ScannerModel.getFilterSet().getExFilterWheel().getFilterIndexByName(exFilterName);
		int emIndex = m_ScannerModel.getFilterSet().getEmFilterWheel().getFilterIndexByName(emFilterName);
		if ((exIndex < 0) || (emIndex < 0))
		{
			// Thrown before any command is sent.
			throw new UnknownResponseException("EXEM", "Unknown filter pair " + exFilterName + "/" + emFilterName);
		}
		setFilterSetOnScanner(exIndex, emIndex);
	}

	/**
	 * Moves the excitation wheel to the filter, keeping the emission filter.
	 */
	public void setExcitationFilter(ICFilter filter)
	{
		try
		{
			ICFilter emFilter = m_ScannerModel.getCurrentEmissionFilter();
			int exIndex = m_ScannerModel.getFilterSet().getExFilterWheel().getFilterIndexByName(filter.getFilterName());
			int emIndex = (emFilter != null) ? m_ScannerModel.getFilterSet().getEmFilterWheel().getFilterIndexByName(emFilter.getFilterName()) : 0;
			// An emission filter that is unknown, or missing from the wheel, counts as index 0.
			setFilterSetOnScanner(exIndex, Math.max(0, emIndex));
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to change the excitation filter", e);
			recoverFromException(e);
		}
	}

	/**
	 * Moves the emission wheel to the filter, keeping the excitation filter.
	 */
	public void setEmissionFilter(ICFilter filter)
	{
		try
		{
			ICFilter exFilter = m_ScannerModel.getCurrentExcitationFilter();
			int exIndex = (exFilter != null) ? m_ScannerModel.getFilterSet().getExFilterWheel().getFilterIndexByName(exFilter.getFilterName()) : 0;
			int emIndex = m_ScannerModel.getFilterSet().getEmFilterWheel().getFilterIndexByName(filter.getFilterName());
			setFilterSetOnScanner(Math.max(0, exIndex), emIndex);
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to change the emission filter", e);
			recoverFromException(e);
		}
	}

	/**
	 * Stores the laser power of an excitation filter (a fraction of full power); the following
	 * acquisitions with that filter use it.
	 */
	public void setLaserPower(ICFilter exFilter, double power_frac)
	{
		if (exFilter != null)
		{
			m_ScannerModel.setLaserPower(exFilter.getFilterName(), power_frac);
		}
	}

	public void setCorrectionCollarPosition(int lensId, float position)
	{
		try
		{
			ICLen lens = m_ScannerModel.getICLenList().getLensById(lensId);
			if (lens == null)
			{
				return;
			}
			m_ICCommands.setCorrectionCollarPosition(lens, position);
			// The position the instrument reports is stored, not the one requested.
			lens.setCurrentSACValue(m_ICCommands.getCorrectionCollarPosition(lens));
			m_ScannerModel.notifyEvent(new ICScannerEvent(ICScannerEvent.EID_OBJECTIVE_CORRECTION_COLLAR_CHANGED, this, lens));
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to set the correction collar", e);
			recoverFromException(e);
		}
	}

	//=========================================================================
	// Lamp, plate loading
	//=========================================================================

	/**
	 * Whether the lamp is on; an instrument without a lamp (no lamp model) counts as ready.
	 */
	public boolean isLampOn()
	{
		// A missing lamp model counts as on, so scans never wait for a lamp.
		return (m_ScannerModel.getLamp() == null) || m_ScannerModel.getLamp().isLampOn();
	}

	public void turnOnLamp()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		m_ICCommands.setLampStatus(true);
		// Read back so the model and its listeners follow the lamp state.
		m_ICCommands.getLampStatus(true);
	}

	public void turnOffLamp()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		m_ICCommands.setLampStatus(false);
		m_ICCommands.getLampStatus(true);
	}

	/**
	 * Opens the door and presents the plate holder.
	 */
	public void eject()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		m_ICCommands.ejectSlide();
		m_ICCommands.loadStatus(true, true, false);
	}

	/**
	 * Loads the plate and moves the camera to the given position.
	 */
	public void load(double x_cc, double y_cc, double z_cc)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		m_ICCommands.loadPlate();
		m_ICCommands.moveXYZTo(x_cc, y_cc, z_cc, m_CurrentLens);
		// Read back so the model holds where the stage actually stopped.
		_queryStagePosition(true);
		m_ICCommands.loadStatus(true, true, false);
	}

	/**
	 * Asks the instrument for the door and plate load state; listeners learn it from the scanner
	 * model.
	 */
	public void loadStatus()
	{
		try
		{
			m_ICCommands.loadStatus(true, true, false);
		}
		catch (Exception e)
		{
			Debug.warn(this, "Unable to read the load status", e);
			recoverFromException(e);
		}
	}

	/**
	 * Reads the galvo coordinates stored on the instrument.
	 */
	public void refreshGalvoCoordMap()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		m_GalvoCoordMap = m_ICCommands.galvoGetAgsCoords();
	}

	//=========================================================================
	// Snapshots
	//=========================================================================

	/**
	 * Takes a snapshot of one channel at the current position with the binning and camera region
	 * of the scan setup.
	 */
	public void psSnapShot(ChannelSetupInfo channel)
		throws FailedToGetDataBlockException, CameraOutsideScanableAreaException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		justPsSnapShot(channel, m_ScanSetupInfo.getRoiValue(), m_ScanSetupInfo.getBinningX(), m_ScanSetupInfo.getBinningY());
	}

	public void justPsSnapShot(ChannelSetupInfo channel, CameraRoiSettings roi, int binningX, int binningY)
		throws FailedToGetDataBlockException, CameraOutsideScanableAreaException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		justPsSnapShot(channel, roi, binningX, binningY, true, true);
	}

	/**
	 * Takes a snapshot of one channel at the current camera position. The image becomes the
	 * scanner image and the listeners get the snapshot started, panel image received and
	 * snapshot finished (or failed) events.
	 *
	 * @param checkScannableArea refuse when the camera is outside the scannable area
	 * @param notifyListeners send the snapshot events
	 */
	public void justPsSnapShot(ChannelSetupInfo channel, CameraRoiSettings roi, int binningX, int binningY,
		boolean checkScannableArea, boolean notifyListeners)
		throws FailedToGetDataBlockException, CameraOutsideScanableAreaException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// Checked before the camera region changes, so a refusal leaves the camera setup as it
		// was.
		if (checkScannableArea && !m_ICCommands.isCameraInScanableArea())
		{
			throw new CameraOutsideScanableAreaException("The camera is outside the scannable area.");
		}
		ICCamera camera = m_ScannerModel.getCamera();
		if (roi != null)
		{
			camera.setRoiValue(roi);
		}
		// The scan position and the next position are both the stage's current position, so the
		// stage does not move.
		float[] position = _queryStagePosition(false);
		_snapShot(channel, binningX, binningY, position[0], position[1], position[2], null, null, null, notifyListeners);
	}

	/**
	 * Takes the snapshot again at a stored position (and next position) with the camera region
	 * as it is.
	 */
	public void justRetakePsSnapShot(ChannelSetupInfo channel, int binningX, int binningY,
		Double x_cc, Double y_cc, Double z_cc, Double nextX_cc, Double nextY_cc, Double nextZ_cc)
		throws FailedToGetDataBlockException, CameraOutsideScanableAreaException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		float[] position = _queryStagePosition(false);
		// A null coordinate takes the current stage position.
		double x = (x_cc != null) ? x_cc : position[0];
		double y = (y_cc != null) ? y_cc : position[1];
		double z = (z_cc != null) ? z_cc : position[2];
		// The target is checked against the model, not the camera's current position.
		if (!m_ScannerModel.isInScannableArea(x, y))
		{
			throw new CameraOutsideScanableAreaException("The retake position is outside the scannable area.");
		}
		_snapShot(channel, binningX, binningY, x, y, z, nextX_cc, nextY_cc, nextZ_cc, true);
	}

	/**
	 * Runs a one-channel panel scan. The scan type shows a snapshot only while it runs, and the
	 * earlier type comes back in finally.
	 */
	private void _snapShot(ChannelSetupInfo channel, int binningX, int binningY, double x, double y, double z,
		Double nextX, Double nextY, Double nextZ, boolean notifyListeners)
		throws FailedToGetDataBlockException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		int previousScanType = m_ScanType;
		m_ScanType = SCAN_TYPE_SNAP_SHOT;
		if (notifyListeners)
		{
			_notify(ImageAcquirationEvent.EID_SNAP_SHOT_STARTED, SCAN_TYPE_SNAP_SHOT, channel);
		}
		try
		{
			Vector<ChannelSetupInfo> channels = new Vector<ChannelSetupInfo>();
			channels.add(channel);
			// A null next coordinate is the scan coordinate, so the stage stays.
			_panelScan(channels, binningX, binningY, x, y, z,
				(nextX != null) ? nextX : x, (nextY != null) ? nextY : y, (nextZ != null) ? nextZ : z,
				SCAN_TYPE_SNAP_SHOT, null, null, 0, -1, notifyListeners, null);
			if (notifyListeners)
			{
				ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_SNAP_SHOT_FINISHED, SCAN_TYPE_SNAP_SHOT, m_ScannerImage);
				event.setCurrentChannelSetupInfo(channel);
				notifyImageAcquisitionEvent(event);
			}
		}
		catch (FailedToGetDataBlockException | IOException | SocketConnectionLostException | ErrorMessageException | UnknownResponseException e)
		{
			if (notifyListeners)
			{
				ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_SNAP_SHOT_FAILED, SCAN_TYPE_SNAP_SHOT, e.getMessage());
				event.setCurrentChannelSetupInfo(channel);
				event.setLastException(e);
				notifyImageAcquisitionEvent(event);
			}
			// Rethrown after the failure event, so callers still see the exception.
			throw e;
		}
		finally
		{
			m_ScanType = previousScanType;
		}
	}

	/**
	 * Takes a dark image (shutter closed) with the exposure of the channel; the image becomes the
	 * scanner image.
	 */
	public void justCamDark(ChannelSetupInfo channel)
		throws CameraOutsideScanableAreaException, FailedToGetDataBlockException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// Held so the polling thread cannot put commands between PS_CAM and the dark image.
		m_PanelScanLock.lock();
		try
		{
			if (!m_ICCommands.isCameraInScanableArea())
			{
				throw new CameraOutsideScanableAreaException("The camera is outside the scannable area.");
			}
			ICCamera camera = m_ScannerModel.getCamera();
			// Binning of at least 1. For example, 2048 columns with binning 2 give 1024.
			int binning = Math.max(1, camera.getBinning());
			int width = camera.getColumns() / binning;
			int height = camera.getRows() / binning;
			m_ICCommands.psInit(1);
			m_ICCommands.psCam(width, height, binning, binning);
			m_ICCommands.camDark(1, channel.getExposureTime_sec(), binning);
			ScannerImage image = _prepareScannerImage(width, height);
			// The shared image's buffer is filled in place.
			byte[] buffer = ((MemoryImageReader)image.getDataReaderObject()).getDataBuffer(0, 0, 0);
			try
			{
				m_ICSClientSocket.getPSPanelData(buffer);
			}
			catch (EndBurstModeException e)
			{
				throw new FailedToGetDataBlockException(e.getMessage());
			}
			// The end marker follows the image and must be read before the next command.
			m_ICCommands.psScanFinished(false);
			image.setExposureTime_sec((float)channel.getExposureTime_sec());
			image.setChannelIndex(channel.getChannelIndex());
			m_ScannerImage = image;
			ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_SNAP_SHOT_FINISHED, SCAN_TYPE_SNAP_SHOT, image);
			event.setCurrentChannelSetupInfo(channel);
			notifyImageAcquisitionEvent(event);
		}
		finally
		{
			m_PanelScanLock.unlock();
		}
	}

	/**
	 * Returns the shared scanner image sized for the acquisition. It is allocated once at the
	 * largest camera frame and reused.
	 */
	private synchronized ScannerImage _prepareScannerImage(int width, int height) throws IOException
	{
		ICCamera camera = m_ScannerModel.getCamera();
		// Allocated at least at the largest camera frame, so a later change of binning or region
		// reuses it.
		int maxWidth = Math.max(width, camera.getMaxCCDCols());
		int maxHeight = Math.max(height, camera.getMaxCCDRows());
		try
		{
			// Two bytes per unsigned short pixel: 1024 x 1024 needs 2097152 bytes. A new image is
			// made only when the buffer is too small.
			if ((m_ScannerImage == null)
				|| (((MemoryImageReader)m_ScannerImage.getDataReaderObject()).getDataBuffer(0, 0, 0).length < 2 * width * height))
			{
				m_ScannerImage = new ScannerImage(maxWidth, maxHeight, 1, 1, 1, DataProcessor.DATATYPE_USHORT);
				m_ScannerImage.setDataInverted(false);
			}
		}
		catch (Exception e)
		{
			throw new IOException("Unable to allocate the scanner image of " + width + " x " + height + " pixels", e);
		}
		// Width and height change on every call, even when the buffer is reused.
		m_ScannerImage.setImageWidth(width);
		m_ScannerImage.setImageHeight(height);
		return m_ScannerImage;
	}

	//=========================================================================
	// Panel scan
	//=========================================================================

	/**
	 * Sends the setup of the channels, scans the panel at (x, y, z), reads every image into the
	 * scanner image and tells the listeners of each one.
	 *
	 * @param imageAFRanges per-channel software autofocus search range (um), or null
	 * @return the meta information of the images received
	 */
	private Vector<PanelScanResponseMetaInfo> _panelScan(Vector<ChannelSetupInfo> channels, int binningX, int binningY,
		double x, double y, double z, double nextX, double nextY, double nextZ, int scanType,
		WellInfo well, CCDPanelInfo panel, int fieldIndex, int timePointIndex, boolean notifyListeners, double[] imageAFRanges)
		throws FailedToGetDataBlockException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// Reentrant, so a thread that already holds the lock can call this again. The polling
		// thread only tries the lock and skips its round.
		m_PanelScanLock.lock();
		try
		{
			ICCamera camera = m_ScannerModel.getCamera();
			// Binning of at least 1 keeps the division below from failing.
			binningX = Math.max(1, binningX);
			binningY = Math.max(1, binningY);
			int width = camera.getColumns() / binningX;
			int height = camera.getRows() / binningY;
			int n = channels.size();

			ICFilterWheel exWheel = m_ScannerModel.getFilterSet().getExFilterWheel();
			ICFilterWheel emWheel = m_ScannerModel.getFilterSet().getEmFilterWheel();
			int[] ex = new int[n];
			int[] em = new int[n];
			double[] exposures = new double[n];
			double[] zOffsets = new double[n];
			double[] laserPowers = new double[n];
			int[] averages = new int[n];
			int[] shutterRows = new int[n];
			for (int i = 0; i < n; i++)
			{
				ChannelSetupInfo channel = channels.get(i);
				// Unknown filters are refused here, before PS_INIT, so the instrument's setup is
				// not touched.
				ex[i] = exWheel.getFilterIndexByName(channel.getExFilterName());
				em[i] = emWheel.getFilterIndexByName(channel.getEmFilterName());
				if ((ex[i] < 0) || (em[i] < 0))
				{
					throw new UnknownResponseException("PS_EX", "Unknown filter pair " + channel.getExFilterName() + "/" + channel.getEmFilterName());
				}
				exposures[i] = channel.getExposureTime_sec();
				zOffsets[i] = channel.getZOffset();
				ICFilter exFilter = exWheel.getFilterAt(ex[i]);
				// A channel power of 0 or less takes the power stored for the excitation filter.
				laserPowers[i] = (channel.getLaserPower_frac() > 0.0) ? channel.getLaserPower_frac() : exFilter.getLaserPower();
				// At least one frame; a negative aperture row count becomes 0.
				averages[i] = Math.max(1, channel.getFramesToAvg());
				shutterRows[i] = Math.max(0, channel.getApertureRows());
			}

			// PS_INIT resets the instrument's setup, so every PS_ command must follow it. PS_SCAN
			// is sent last.
			m_ICCommands.psInit(n);
			m_ICCommands.psEx(ex);
			m_ICCommands.psEm(em);
			m_ICCommands.psExposure(exposures);
			m_ICCommands.psZOffset(zOffsets);
			m_ICCommands.psLaserPower(laserPowers);
			m_ICCommands.psAvg(averages);
			m_ICCommands.psShutterRows(shutterRows);
			m_ICCommands.psCam(width, height, binningX, binningY);
			if (imageAFRanges != null)
			{
				m_ICCommands.psImageAFExposure(exposures);
				// Image autofocus takes the channel exposures and the current lens.
				m_ICCommands.psImageAF_Enable(imageAFRanges, m_CurrentLens);
			}
			// After PS_INIT, which resets the instrument's panel scan setup
			if (m_LaserAFParams != null)
			{
				m_ICCommands.psLaserAFEnable(1);
				// The parameters set by psLaserAutoFocus: start Z, end Z and maximum Z step.
				m_ICCommands.psLaserAFParam(m_LaserAFParams[0], m_LaserAFParams[1], m_LaserAFParams[2], 0.0, 0.0, 0, binningX, 4.0, m_CurrentLens);
			}
			// The number of image blocks to read. For example, a 2D channel, a 5 slice Z-stack and
			// a no-image channel give 6.
			int numberOfImages = 0;
			for (int i = 0; i < n; i++)
			{
				ChannelSetupInfo channel = channels.get(i);
				switch (channel.getPanelScanType())
				{
				case PANEL_SCAN_TYPE_NO_IMAGE:
					m_ICCommands.psImageNone(em[i], false);
					break;
				case PANEL_SCAN_TYPE_OAI:
					m_ICCommands.psImageOAI(i, channel.getZRange());
					numberOfImages++;
					break;
				case PANEL_SCAN_TYPE_ZSTACK:
					m_ICCommands.psImageZStack(i, channel.getZStep(), Math.max(1, channel.getZSlices()));
					// A Z-stack sends one image per slice, at least one.
					numberOfImages += Math.max(1, channel.getZSlices());
					break;
				case PANEL_SCAN_TYPE_MAX_INTENSITY:
					// One projected image over slices start to start + slices - 1; start 2 with 5
					// slices covers 2 to 6.
					m_ICCommands.psImageMaxIntensity(i, channel.getZStep(), channel.getZStartSlice(), channel.getZStartSlice() + channel.getZSlices() - 1);
					numberOfImages++;
					break;
				default:
					m_ICCommands.psImage2D(i, true);
					numberOfImages++;
					break;
				}
			}

			// In burst mode a plate scan takes the set of images several times at each field.
			int burstCount = ((scanType == SCAN_TYPE_PLATE_SCAN) && m_ScanSetupInfo.isBurstMode()) ? Math.max(1, m_ScanSetupInfo.getBurstImageCount()) : 1;
			if (burstCount > 1)
			{
				m_ICCommands.psBurst(burstCount, false);
				// Each image comes burstCount times: 6 images with a burst of 3 mean 18 blocks.
				numberOfImages *= burstCount;
			}
			if (notifyListeners)
			{
				_notify(ImageAcquirationEvent.EID_START_ACQUIRE_PSSCAN_IMAGE, scanType, null);
			}
			// Sent after the start event, so listeners are ready before the first block.
			m_ICCommands.psScan(x, y, z, nextX, nextY, nextZ, m_CurrentLens);

			Vector<PanelScanResponseMetaInfo> metaInfoList = new Vector<PanelScanResponseMetaInfo>();
			try
			{
				for (int k = 0; k < numberOfImages; k++)
				{
					// Every block goes into the same image object, so a listener that keeps an
					// image must copy its data before the next block is read.
					ScannerImage image = _prepareScannerImage(width, height);
					byte[] buffer = ((MemoryImageReader)image.getDataReaderObject()).getDataBuffer(0, 0, 0);
					String[] lines = m_ICSClientSocket.getPSPanelData(buffer);
					PanelScanResponseMetaInfo metaInfo = new PanelScanResponseMetaInfo(lines, m_CurrentLens);
					metaInfoList.add(metaInfo);
					// The reported channel index is clamped: -1 gives channel 0, and 5 with 3
					// channels gives channel 2.
					int channelIndex = Math.max(0, Math.min(n - 1, metaInfo.getChannelIndex()));
					ChannelSetupInfo channel = channels.get(channelIndex);
					_describeImage(image, channel, metaInfo, binningX, binningY, x, y, well, panel, fieldIndex, timePointIndex);
					if (notifyListeners)
					{
						ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED, scanType, image);
						event.setCurrentChannelSetupInfo(channel);
						event.setPanelScanMetaInfo(metaInfo);
						event.setCurrentWellInfo(well);
						event.setCurrentPanelInfo(panel);
						event.setCurrentFieldIndex(fieldIndex);
						event.setTimePointIndex(timePointIndex);
						event.setCurrentZSectionIndex(Math.max(0, metaInfo.getZSectionIndex()));
						event.setFocusZPosition(metaInfo.getAcquisitionZPosition_cc());
						notifyImageAcquisitionEvent(event);
					}
				}
			}
			catch (FailedToGetDataBlockException | EndBurstModeException e)
			{
				if (notifyListeners)
				{
					ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_FAILED_TO_RECEIVE_FIELD_IMAGE, scanType, e.getMessage());
					event.setCurrentWellInfo(well);
					event.setCurrentFieldIndex(fieldIndex);
					event.setLastException(e);
					notifyImageAcquisitionEvent(event);
				}
				// A burst end returns the images received so far, without the finish event and
				// without reading the stage position.
				if (e instanceof EndBurstModeException)
				{
					// The end marker has been read with the exception line.
					return metaInfoList;
				}
				// The instrument still closes the scan with its end marker.
				m_ICCommands.psScanFinished(false);
				// Only the two caught types reach here, and the other one has returned.
				throw (FailedToGetDataBlockException)e;
			}
			// Read after every block, before the lock is released.
			m_ICCommands.psScanFinished(false);
			if (notifyListeners)
			{
				_notify(ImageAcquirationEvent.EID_FINISH_RUNNING_PS_SCAN_COMMAND, scanType, metaInfoList);
			}

			// The stage stays at the next position the scan was given.
			_queryStagePosition(true);
			return metaInfoList;
		}
		finally
		{
			m_PanelScanLock.unlock();
		}
	}

	/**
	 * Copies the channel, position, plane, time and pixel size into the image, then updates its
	 * statistics.
	 */
	private void _describeImage(ScannerImage image, ChannelSetupInfo channel, PanelScanResponseMetaInfo metaInfo,
		int binningX, int binningY, double x, double y, WellInfo well, CCDPanelInfo panel, int fieldIndex, int timePointIndex)
	{
		ICCamera camera = m_ScannerModel.getCamera();
		image.setChannelIndex(channel.getChannelIndex());
		image.setExFilterName(channel.getExFilterName());
		image.setEmFilterName(channel.getEmFilterName());
		image.setExposureTime_sec((float)channel.getExposureTime_sec());
		image.setApertureRows(channel.getApertureRows());
		image.setLaserPower_frac(channel.getLaserPower_frac());
		image.setImageType(channel.getImageType());
		image.setImageTypeStr(channel.getImageTypeDescription());
		image.setUserDefinedWavelength(channel.isUserDefinedWavelength());
		image.setUserDefineWavelengthName(channel.getUserDefinedWavelengthName());
		image.setStagePositionX_cc((float)x);
		image.setStagePositionY_cc((float)y);
		image.setStagePositionZ_cc(metaInfo.getAcquisitionZPosition_cc());
		// A negative section index counts as 0. In the centre test below, 5 slices have their
		// centre at index 2, and so do 4 slices.
		image.setZSectionIndex(Math.max(0, metaInfo.getZSectionIndex()));
		// Only a Z-stack channel takes planes other than its centre one.
		image.setIsCenterZ((channel.getPanelScanType() != PANEL_SCAN_TYPE_ZSTACK) || (channel.getZSlices() <= 1) || (metaInfo.getZSectionIndex() == channel.getZSlices() / 2));
		image.setTimePointIndex(timePointIndex);
		// Seconds to milliseconds: 12.5 s gives 12500 ms.
		image.setMeasurementTime_ms((long)(1000.0 * metaInfo.getTimeStamp_sec()));
		image.setFieldIndex(fieldIndex);
		// Binned pixels cover several CCD pixels: 0.325 um with binning 2 gives 0.65 um.
		image.setPixelDimension_um(FiveDImageConstants.IF_REF_X, camera.getPixelSizeX_um() * binningX);
		image.setPixelDimension_um(FiveDImageConstants.IF_REF_Y, camera.getPixelSizeY_um() * binningY);
		if (well != null)
		{
			image.setWellID(well.getWellID());
		}
		if (panel != null)
		{
			image.setFieldRow(panel.getRowIndexInWell());
			image.setFieldColumn(panel.getColIndexInWell());
		}
		// Only after the pixels are in place, so the statistics describe this image.
		image.updateMinMaxMean();
	}

	//=========================================================================
	// Laser autofocus
	//=========================================================================

	public ActionResult performLaserAutoFocus(AcquisitionProtocol protocol)
	{
		return performLaserAutoFocus(protocol, true);
	}

	/**
	 * Finds the bottom surface of the protocol's plate with the laser autofocus, searching around
	 * the plate's nominal focus, and with moveToFocus moves the camera there.
	 */
	public ActionResult performLaserAutoFocus(AcquisitionProtocol protocol, boolean moveToFocus)
	{
		if ((protocol == null) || (protocol.getDevice() == null))
		{
			return new ActionResult(false, "No plate or slide is defined.");
		}
		if (m_CurrentLens == null)
		{
			return new ActionResult(false, "No objective lens is selected.");
		}
		IDevice device = protocol.getDevice();
		if (protocol.getLaserAutoFocus() != null)
		{
			// The protocol's power stays in use until the next lens change.
			m_LaserAutoFocusPower_frac = (float)protocol.getLaserAutoFocus().getPowerLevel_frac();
		}
		double nominalFocus = device.calculateNominalFocus_um();
		// For example, a depth of field of 2 um gives 20 um unless the bottom varies more. The
		// search runs from nominal focus - range to nominal focus + range.
		double range = Math.max(device.getBottomHeightVariability_um(), 10.0 * m_CurrentLens.getDepthOfField_um());
		return _laserAutoFocus(nominalFocus - range, nominalFocus + range, moveToFocus);
	}

	/**
	 * Finds the first surface of the plate from the bottom of the scannable range up to the
	 * plate's nominal focus, and with moveToSurface moves the camera to it.
	 */
	public ActionResult findFirstSurfaceWithLAF(Plate plate, boolean moveToSurface)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		if (plate == null)
		{
			return new ActionResult(false, "No plate is defined.");
		}
		double start = m_ScannerModel.getSlide().getScanBoundMinZ_sc();
		double stop = plate.calculateNominalFocus_um() + plate.getBottomHeightVariability_um();
		LaserAutoFocusFirstSurfaceResponse response = m_ICCommands.laf_find_first_surface(start, stop, plate.getOpticalBottomThickness_um(), m_CurrentLens);
		if (!response.m_FirstSurfaceFound)
		{
			return new ActionResult(false, "The laser autofocus did not find the plate surface.");
		}
		if (moveToSurface)
		{
			m_ICCommands.moveZTo(response.m_ZDestination, m_CurrentLens, true);
			_queryStagePosition(true);
		}
		return new ActionResult(true, null);
	}

	/**
	 * Sends start and finish events around the search, and reports failure as a result instead of
	 * an exception.
	 */
	private ActionResult _laserAutoFocus(double start_cc, double stop_cc, boolean moveToFocus)
	{
		ImageAcquirationEvent startEvent = new ImageAcquirationEvent(ImageAcquirationEvent.EID_START_LASER_AUTO_FOCUS, m_ScanType);
		notifyImageAcquisitionEvent(startEvent);
		try
		{
			// A lens missing from the map uses the LensIdMap defaults.
			LensIdMap lensIdMap = m_LensIdMapList.get(m_CurrentLens.getId());
			if (lensIdMap == null)
			{
				lensIdMap = new LensIdMap();
			}
			// A fraction becomes a percentage: 0.35 gives 35.
			m_ICCommands.setAutofocusLaserPowerLevel(Math.round(100f * getLaserAutoFocusPower_frac()));
			double surface = m_ICCommands.laf_find_surface(start_cc, stop_cc, 0.0, lensIdMap.getExpectedPeakNumber(),
				Math.max(1, m_ScannerModel.getCamera().getBinning()), lensIdMap.getMaxAutoFocusZStep_um(), m_CurrentLens);
			if (moveToFocus)
			{
				m_ICCommands.moveZTo(surface, m_CurrentLens, true);
				_queryStagePosition(true);
			}
			ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_FINISH_LASER_AUTO_FOCUS, m_ScanType);
			event.setFocusZPosition(surface);
			notifyImageAcquisitionEvent(event);
			return new ActionResult(true, null);
		}
		catch (LaserAutofocusPeakDetectionException e)
		{
			return _laserAutoFocusFailed(e, "The laser autofocus did not find enough reflection peaks.");
		}
		catch (Exception e)
		{
			// A failed peak detection leaves the connection alone; other failures go through
			// recovery.
			recoverFromException(e);
			return _laserAutoFocusFailed(e, "The laser autofocus failed: " + e.getMessage());
		}
	}

	private ActionResult _laserAutoFocusFailed(Exception e, String reason)
	{
		Debug.warn(this, reason, e);
		// A failure is also a finish event; listeners tell it apart by its reason and exception.
		ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_FINISH_LASER_AUTO_FOCUS, m_ScanType, reason);
		event.setLastException(e);
		notifyImageAcquisitionEvent(event);
		return new ActionResult(false, reason);
	}

	/**
	 * Runs the laser autofocus in a panel scan of the channel and moves the camera to the focus
	 * the instrument found; the channel image becomes the scanner image.
	 */
	public void psLaserAutoFocus(ChannelSetupInfo channel, int binningX, int binningY, double exposure_sec, double bottomThickness_um)
		throws FailedToGetDataBlockException, CameraOutsideScanableAreaException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		if (!m_ICCommands.isCameraInScanableArea())
		{
			throw new CameraOutsideScanableAreaException("The camera is outside the scannable area.");
		}
		LensIdMap lensIdMap = (m_CurrentLens != null) ? m_LensIdMapList.get(m_CurrentLens.getId()) : null;
		if (lensIdMap == null)
		{
			lensIdMap = new LensIdMap();
		}
		// A copy, so the caller's channel keeps its exposure.
		ChannelSetupInfo lafChannel = channel.clone();
		lafChannel.setExposureTime_sec(exposure_sec);
		float[] position = _queryStagePosition(false);
		// For example, a bottom thickness of 170 um searches 340 um on either side of the current
		// Z.
		double range = 2.0 * bottomThickness_um;
		// Read by _panelScan, so it must be set before the scan.
		m_LaserAFParams = new double[] { position[2] - range, position[2] + range, lensIdMap.getMaxAutoFocusZStep_um() };
		try
		{
			Vector<ChannelSetupInfo> channels = new Vector<ChannelSetupInfo>();
			channels.add(lafChannel);
			Vector<PanelScanResponseMetaInfo> metaInfo = _panelScan(channels, binningX, binningY, position[0], position[1], position[2],
				position[0], position[1], position[2], SCAN_TYPE_SNAP_SHOT, null, null, 0, -1, true, null);
			if (metaInfo.size() > 0)
			{
				double focus = metaInfo.get(0).getLaserAFZ_cc();
				m_ICCommands.moveZTo(focus, m_CurrentLens, true);
				_queryStagePosition(true);
				ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_FINISH_LASER_AUTO_FOCUS, SCAN_TYPE_SNAP_SHOT);
				event.setFocusZPosition(focus);
				notifyImageAcquisitionEvent(event);
			}
		}
		finally
		{
			// Cleared in finally, so later panel scans run without laser autofocus.
			m_LaserAFParams = null;
			m_ICCommands.psLaserAFEnable(0);
		}
	}

	//=========================================================================
	// Software autofocus
	//=========================================================================

	/**
	 * Software autofocus with the current filters and exposure over the range the software
	 * autofocus model selects (small, medium or large).
	 */
	public ActionResult performSoftwareAutoFocus()
	{
		return performSoftwareAutoFocus(m_ScannerModel.getSoftwareAutoFocusModel().getAdaptiveFirstChannelRange());
	}

	/**
	 * Software autofocus with the current filters and exposure over the given Z range (um)
	 * around the current position.
	 */
	public ActionResult performSoftwareAutoFocus(double searchRange_um)
	{
		ICFilter exFilter = m_ScannerModel.getCurrentExcitationFilter();
		ICFilter emFilter = m_ScannerModel.getCurrentEmissionFilter();
		if ((exFilter == null) || (emFilter == null))
		{
			return new ActionResult(false, "The filters are not known.");
		}
		ICCamera camera = m_ScannerModel.getCamera();
		ChannelSetupInfo channel = new ChannelSetupInfo(emFilter.getFilterName(), exFilter.getFilterName(), camera.getExposure_sec());
		channel.setLaserPower_frac(exFilter.getLaserPower());
		channel.setApertureRows(camera.getShutterRows());
		try
		{
			justPsAutoFocus(channel, searchRange_um, (float)camera.getExposure_sec(), true, camera.getBinning(), camera.getBinning());
			return new ActionResult(true, null);
		}
		catch (Exception e)
		{
			Debug.warn(this, "Software autofocus failed", e);
			recoverFromException(e);
			return new ActionResult(false, "The software autofocus failed: " + e.getMessage());
		}
	}

	/**
	 * Software autofocus of the channel over the given Z range (um) with the scan setup binning.
	 */
	public void psAutoFocus(ChannelSetupInfo channel, int searchRange_um)
		throws FailedToGetDataBlockException, CameraOutsideScanableAreaException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		if (!m_ICCommands.isCameraInScanableArea())
		{
			throw new CameraOutsideScanableAreaException("The camera is outside the scannable area.");
		}
		justPsAutoFocus(channel, searchRange_um, (float)channel.getExposureTime_sec(), true, m_ScanSetupInfo.getBinningX(), m_ScanSetupInfo.getBinningY());
	}

	/**
	 * The instrument searches the sharpest image of the channel within the Z range around the
	 * current position (image autofocus of the panel scan); the camera is moved to the Z it
	 * found.
	 *
	 * @param notifyListeners send the snapshot events with the focused image
	 */
	public void justPsAutoFocus(ChannelSetupInfo channel, double searchRange_um, float exposure_sec, boolean notifyListeners,
		int binningX, int binningY)
		throws FailedToGetDataBlockException, IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		ChannelSetupInfo afChannel = channel.clone();
		afChannel.setExposureTime_sec(exposure_sec);
		// Zero offset, so the search centres on the current Z.
		afChannel.setZOffset(0.0);
		float[] position = _queryStagePosition(false);
		Vector<ChannelSetupInfo> channels = new Vector<ChannelSetupInfo>();
		channels.add(afChannel);
		if (notifyListeners)
		{
			_notify(ImageAcquirationEvent.EID_SNAP_SHOT_STARTED, SCAN_TYPE_SNAP_SHOT, afChannel);
		}
		Vector<PanelScanResponseMetaInfo> metaInfo = _panelScan(channels, binningX, binningY, position[0], position[1], position[2],
			position[0], position[1], position[2], SCAN_TYPE_SNAP_SHOT, null, null, 0, -1, notifyListeners, new double[] { searchRange_um });
		if (metaInfo.size() > 0)
		{
			float focus = metaInfo.get(0).getImageAFZ_cc();
			// A NaN focus, or a zero in the other coordinate, falls back to the Z at which the
			// image was taken.
			if (Float.isNaN(focus) || (metaInfo.get(0).getImageAFZ_sc() == 0f))
			{
				focus = metaInfo.get(0).getAcquisitionZPosition_cc();
			}
			m_ICCommands.moveZTo(focus, m_CurrentLens, true);
			_queryStagePosition(true);
		}
		if (notifyListeners)
		{
			ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_SNAP_SHOT_FINISHED, SCAN_TYPE_SNAP_SHOT, m_ScannerImage);
			event.setCurrentChannelSetupInfo(afChannel);
			notifyImageAcquisitionEvent(event);
		}
	}

	//=========================================================================
	// Flat field calibration
	//=========================================================================

	/**
	 * Measures the flat field of a channel: sets lens, polychroic mirror and filters, then the
	 * instrument averages dark and illuminated images over the region and the holder receives
	 * the dark, sum and sample count images.
	 */
	public void pfFlatFieldCalibration(FFCHolder holder, ChannelSetupInfo channel, FFCModelSetupInfo modelSetupInfo,
		int lensId, String polychroicName, double origX, double origY, double startX, double startY, double endX, double endY,
		int numDarkImages, int numImages, double exposure_sec, double laserPower_frac, int binningX, int binningY)
		throws Exception
	{
		if ((m_CurrentLens == null) || (m_CurrentLens.getId() != lensId))
		{
			setLens(lensId, true);
			// setLens reports its own failures, so success is checked by the lens id.
			if ((m_CurrentLens == null) || (m_CurrentLens.getId() != lensId))
			{
				throw new Exception("The objective lens with id " + lensId + " could not be selected.");
			}
		}
		if (polychroicName != null)
		{
			// An unknown mirror name is ignored, and the current mirror stays.
			setPolychroic(polychroicName);
		}
		setFilterSetOnScanner(channel.getExFilterName(), channel.getEmFilterName());
		// The power goes to the excitation filter that setFilterSetOnScanner just selected.
		setLaserPower(m_ScannerModel.getCurrentExcitationFilter(), laserPower_frac);

		ICCamera camera = m_ScannerModel.getCamera();
		holder.setCamera(camera);
		holder.setCurrentSelectedLen(m_CurrentLens);
		holder.setCurrentSelectedPolychroicMirror(m_CurrentPolychroicMirror);
		holder.setBinningX(binningX);
		holder.setBinningY(binningY);
		holder.setImageWidthInPixel(camera.getColumns() / Math.max(1, binningX));
		holder.setImageHeightInPixel(camera.getRows() / Math.max(1, binningY));
		if (modelSetupInfo != null)
		{
			holder.setFlatness(modelSetupInfo.getFlatness());
			holder.setXShift(modelSetupInfo.getXShift());
			holder.setYShift(modelSetupInfo.getYShift());
			holder.setIntenOffset(modelSetupInfo.getIntenOffset());
		}

		m_ICCommands.setCameraSetup(1, exposure_sec, binningX, binningY, camera.getColumns() / Math.max(1, binningX), camera.getRows() / Math.max(1, binningY));
		m_ICCommands.moveXYTo(origX, origY, m_CurrentLens);
		// Width and height from the corners: start (100, 200) and end (1100, 900) give 1000 by
		// 700.
		m_ICCommands.pfRegion(startX, startY, endX - startX, endY - startY);
		m_ICCommands.pfNumberOfDarkExposures(numDarkImages);
		m_ICCommands.pfNumberOfImages(numImages);
		m_ICCommands.pfExposure(exposure_sec);
		m_ICCommands.pfScan(holder);
		_queryStagePosition(true);
	}

	//=========================================================================
	// Plate and preview scans
	//=========================================================================

	/**
	 * Scans the selected wells of the scan setup, field by field, in the "Incell Plate Scan"
	 * thread.
	 */
	public void psPlateScanInThread()
	{
		_startScanThread(SCAN_TYPE_PLATE_SCAN);
	}

	/**
	 * Scans the preview area of the scan setup with the preview channel in the scan thread. The
	 * scan tool first puts the drawn preview area and the preview settings into the scan setup.
	 */
	public void psPreviewScanInThread()
	{
		if (m_ScanTool != null)
		{
			// The scan setup is filled before the thread starts, so the thread reads the tool's
			// preview settings.
			m_ScanTool.updateScanSetupInfo(m_ScanSetupInfo);
		}
		_startScanThread(SCAN_TYPE_PREVIEW_SCAN);
	}

	/**
	 * Synchronized together with the isAlive check, so at most one scan thread runs at a time.
	 */
	private synchronized void _startScanThread(final int scanType)
	{
		if ((m_ScanThread != null) && m_ScanThread.isAlive())
		{
			Debug.warn(this, "A scan is already running; the new scan is not started.");
			_notify((scanType == SCAN_TYPE_PLATE_SCAN) ? ImageAcquirationEvent.EID_PLATE_SCAN_FAILED_TO_START : ImageAcquirationEvent.EID_PREVIEW_SCAN_FAILED, scanType, "A scan is already running.");
			return;
		}
		// Set before the thread starts, so isScanInProcess() is true as soon as this returns, and
		// an old cancel or jump is dropped.
		m_ScanInProcess = true;
		m_CancelRequested = false;
		m_JumpToNextWell = false;
		m_ScanType = scanType;
		// Both scan types run in a thread with this name.
		m_ScanThread = new Thread(PLATE_SCAN_THREAD_NAME)
		{
			@Override
			public void run()
			{
				if (scanType == SCAN_TYPE_PLATE_SCAN)
				{
					_runPlateScan();
				}
				else
				{
					_runPreviewScan();
				}
			}
		};
		m_ScanThread.start();
	}

	/**
	 * Runs in the scan thread. Every path ends with m_ScanInProcess false and a finished,
	 * cancelled or failed event.
	 */
	private void _runPlateScan()
	{
		ScanSetupInfo setup = m_ScanSetupInfo;
		Vector<ChannelSetupInfo> channels = setup.getChannelSetupInfoList();
		Vector<WellInfo> wells = setup.getSelectedWellInfoList();
		// Also taken when off line; the description tells the two causes apart.
		if ((channels == null) || channels.isEmpty() || (wells == null) || wells.isEmpty() || !isOnLine())
		{
			m_ScanInProcess = false;
			ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_FAILED_TO_START, SCAN_TYPE_PLATE_SCAN);
			event.setReason(ImageAcquirationEvent.SCAN_FAILED_REASON_SCAN_AREA_HAS_NOT_BEEN_DEFINED);
			event.setDescription(isOnLine() ? "No wells or channels are selected." : "The instrument is off line.");
			notifyImageAcquisitionEvent(event);
			return;
		}
		ImageAcquirationEvent started = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_STARTED, SCAN_TYPE_PLATE_SCAN, setup);
		started.setContainsDeconvolutionJobs(setup.containsDeconvolutionJobs());
		notifyImageAcquisitionEvent(started);
		try
		{
			if (m_ShouldProcessPlateScanWithLampOn && !isLampOn())
			{
				turnOnLamp();
			}
			if (setup.isRecordPlateHeaterTemperatures())
			{
				m_ICCommands.psMeasureTemperature(true);
			}
			_notify(ImageAcquirationEvent.EID_START_PLATE_IMAGE_ACQUISITION, SCAN_TYPE_PLATE_SCAN, null);

			Vector<TimeSeriesPoint> timePoints = new Vector<TimeSeriesPoint>();
			int timeSeriesMode = setup.getTimeSeriesScanMode();
			if ((timeSeriesMode != ScanSetupInfo.TIME_SERIES_SCAN_MODE_NONE) && (setup.getTimeSeriesList() != null))
			{
				for (TimeSeriesPoint point : setup.getTimeSeriesList())
				{
					if (point.isSelected())
					{
						timePoints.add(point);
					}
				}
			}
			if (timePoints.isEmpty())
			{
				// Without selected time points there is a single pass, as time point 0.
				_notify(ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_T0, SCAN_TYPE_PLATE_SCAN, null);
				_scanWells(setup, channels, wells, 0, null);
			}
			else if (timeSeriesMode == ScanSetupInfo.TIME_SERIES_SCAN_MODE_SINGLE_WELL)
			{
				// Each well goes through the whole time series before the next well.
				for (WellInfo well : wells)
				{
					// Each well restarts the series, so planned times count from that well's own
					// T0.
					if (m_CancelRequested)
					{
						break;
					}
					Vector<WellInfo> oneWell = new Vector<WellInfo>();
					oneWell.add(well);
					_scanTimeSeries(setup, channels, oneWell, timePoints, timeSeriesMode);
				}
			}
			else
			{
				_scanTimeSeries(setup, channels, wells, timePoints, timeSeriesMode);
			}
			_notify(ImageAcquirationEvent.EID_END_PLATE_IMAGE_ACQUISITION, SCAN_TYPE_PLATE_SCAN, null);
			// Read before the flags are cleared, which decides between the cancelled and finished
			// events.
			boolean cancelled = m_CancelRequested;
			// Cleared before the final events, so listeners already see the scan as over.
			m_ScanInProcess = false;
			m_CancelRequested = false;
			_notify(cancelled ? ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED : ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED, SCAN_TYPE_PLATE_SCAN, setup);
			_notify(ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED_PERFORMANCE_EVENT, SCAN_TYPE_PLATE_SCAN, null);
		}
		catch (Exception e)
		{
			Debug.warn(this, "The plate scan failed", e);
			m_ScanInProcess = false;
			m_CancelRequested = false;
			ImageAcquirationEvent failed = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_FAILED, SCAN_TYPE_PLATE_SCAN, e.getMessage());
			failed.setLastException(e);
			notifyImageAcquisitionEvent(failed);
			// Recovery comes after the failure event, so listeners hear of the failure before any
			// off-line notice.
			recoverFromException(e);
		}
	}

	/**
	 * Scans the wells at every time point. Each point is taken at its planned time after the
	 * first one (T0), waiting as needed, except in the "as fast as possible" and burst modes,
	 * which take the points one after the other.
	 */
	private void _scanTimeSeries(ScanSetupInfo setup, Vector<ChannelSetupInfo> channels, Vector<WellInfo> wells,
		Vector<TimeSeriesPoint> timePoints, int timeSeriesMode) throws Exception
	{
		// In the two modes named here, points follow one another without waiting.
		boolean waitForPlannedTime = (timeSeriesMode != ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE)
			&& (timeSeriesMode != ScanSetupInfo.TIME_SERIES_SCAN_MODE_BURST_IMAGE_COUNT);
		long t0_ms = System.currentTimeMillis();
		ImageAcquirationEvent t0 = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_T0, SCAN_TYPE_PLATE_SCAN);
		t0.setCurrentWellInfo(wells.get(0));
		notifyImageAcquisitionEvent(t0);
		for (int t = 0; (t < timePoints.size()) && !m_CancelRequested; t++)
		{
			TimeSeriesPoint point = timePoints.get(t);
			// For example, a point planned at 60 s when 45 s have passed waits 15000 ms.
			long wait_ms = t0_ms + Math.round(1000.0 * point.getPlannedAcqTime_sec()) - System.currentTimeMillis();
			if (waitForPlannedTime && (wait_ms > 0))
			{
				ImageAcquirationEvent waiting = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_SCAN_WAITING, SCAN_TYPE_PLATE_SCAN);
				waiting.setTimePoint(point);
				waiting.setTimePointIndex(point.getTimePointNumber());
				waiting.setTimeSeriesWaitTime_ms(wait_ms);
				notifyImageAcquisitionEvent(waiting);
				long until_ms = System.currentTimeMillis() + wait_ms;
				while (!m_CancelRequested && (System.currentTimeMillis() < until_ms))
				{
					// Naps of at most 100 ms, so a cancel is seen within about 0.1 s.
					Thread.sleep(Math.min(100L, Math.max(1L, until_ms - System.currentTimeMillis())));
				}
				if (m_CancelRequested)
				{
					break;
				}
			}
			ImageAcquirationEvent start = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_SCAN_START, SCAN_TYPE_PLATE_SCAN, point);
			start.setTimePoint(point);
			start.setTimePointIndex(point.getTimePointNumber());
			start.setCurrentWellInfo(wells.get(0));
			notifyImageAcquisitionEvent(start);

			// Only the channels switched on for this time point are imaged.
			Vector<ChannelSetupInfo> pointChannels = channels;
			// Channels past the end of the status list, or with a null status, count as on: [true,
			// false] with 3 channels images channels 0 and 2.
			Boolean[] channelStatus = point.getChannelStatusList();
			if (channelStatus != null)
			{
				pointChannels = new Vector<ChannelSetupInfo>();
				for (int c = 0; c < channels.size(); c++)
				{
					if ((c >= channelStatus.length) || (channelStatus[c] == null) || channelStatus[c].booleanValue())
					{
						pointChannels.add(channels.get(c));
					}
				}
			}
			// With every channel off, no wells are scanned, but the start and finish events are
			// still sent.
			if (!pointChannels.isEmpty())
			{
				_scanWells(setup, pointChannels, wells, point.getTimePointNumber(), point);
			}

			ImageAcquirationEvent finished = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_TIME_POINT_FINISHED, SCAN_TYPE_PLATE_SCAN, point);
			finished.setTimePoint(point);
			finished.setTimePointIndex(point.getTimePointNumber());
			finished.setCurrentWellInfo(wells.get(0));
			notifyImageAcquisitionEvent(finished);
		}
	}

	/**
	 * Scans every selected field of the wells with the channels, with laser or software
	 * autofocus as the scan setup asks.
	 */
	private void _scanWells(ScanSetupInfo setup, Vector<ChannelSetupInfo> channels, Vector<WellInfo> wells,
		int timePointIndex, TimeSeriesPoint timePoint) throws Exception
	{
		int wellCounter = 0;
		for (WellInfo well : wells)
		{
			if (m_CancelRequested)
			{
				break;
			}
			// The jump request applies only to the well under way.
			m_JumpToNextWell = false;
			ImageAcquirationEvent wellStart = new ImageAcquirationEvent(ImageAcquirationEvent.EID_START_SCAN_NEW_WELL, SCAN_TYPE_PLATE_SCAN, well);
			wellStart.setCurrentWellInfo(well);
			wellStart.setTimePoint(timePoint);
			wellStart.setTimePointIndex(timePointIndex);
			notifyImageAcquisitionEvent(wellStart);
			Vector<CCDPanelInfo> fields = well.getCCDPanelVector();
			int fieldCounter = 0;
			for (int f = 0; (fields != null) && (f < fields.size()); f++)
			{
				CCDPanelInfo field = fields.get(f);
				// Skipped fields do not count toward fieldCounter, so every nth field is counted
				// over imaged fields only.
				if (!field.isEnabled() || !well.isFieldSelected(field.getFieldIndex()))
				{
					continue;
				}
				// A cancel or jump leaves the well, but the well end event is still sent.
				if (m_CancelRequested || m_JumpToNextWell)
				{
					break;
				}
				double x = field.getPanelCenterPositionX();
				double y = field.getPanelCenterPositionY();
				// A field without its own Z is imaged at the camera's current Z.
				double z = (field.getPanelCenterPositionZ() != null) ? field.getPanelCenterPositionZ() : m_ScannerModel.getCamera().getCameraPositionZ_cc();
				// With every third field, fields 0, 3, 6 and so on get laser autofocus; wells are
				// counted the same way.
				if (setup.shouldUseLaserAutoFocus() && _isNth(fieldCounter, setup.getAutoFocusOnNthField()) && _isNth(wellCounter, setup.getAutoFocusOnNthWell()))
				{
					m_ICCommands.moveXYTo(x, y, m_CurrentLens);
					// Ten depths of field either side, with 5 um when no lens is known: a range of
					// 50 um.
					double range = 10.0 * ((m_CurrentLens != null) ? m_CurrentLens.getDepthOfField_um() : 5.0);
					ActionResult result = _laserAutoFocus(z - range, z + range, true);
					// On failure the field keeps its planned Z and the scan goes on.
					if (result.isSuccessful())
					{
						z = m_ScannerModel.getCamera().getCameraPositionZ_cc();
					}
				}
				ImageAcquirationEvent fieldStart = new ImageAcquirationEvent(ImageAcquirationEvent.EID_START_SCAN_NEW_FIELD, SCAN_TYPE_PLATE_SCAN, field);
				fieldStart.setCurrentWellInfo(well);
				fieldStart.setCurrentPanelInfo(field);
				fieldStart.setCurrentFieldIndex(field.getFieldIndex());
				fieldStart.setTimePointIndex(timePointIndex);
				notifyImageAcquisitionEvent(fieldStart);
				double[] imageAFRanges = null;
				if (setup.shouldUseSoftwareAutoFocus() && _isNth(fieldCounter, setup.getAutoFocusOnNthField()))
				{
					imageAFRanges = new double[channels.size()];
					for (int c = 0; c < channels.size(); c++)
					{
						// With first wavelength only, every channel after the first gets a range
						// of 0.
						imageAFRanges[c] = (c == 0) || !setup.shouldSoftwareAutoFocusFirstWavelengthOnly()
							? m_ScannerModel.getSoftwareAutoFocusModel().getAdaptiveFirstChannelRange() : 0.0;
					}
				}
				// The next position is the same field, so the stage stays until the next field.
				_panelScan(channels, setup.getBinningX(), setup.getBinningY(), x, y, z, x, y, z, SCAN_TYPE_PLATE_SCAN,
					well, field, field.getFieldIndex(), timePointIndex, true, imageAFRanges);
				ImageAcquirationEvent fieldEnd = new ImageAcquirationEvent(ImageAcquirationEvent.EID_FINISH_SCAN_NEW_FIELD, SCAN_TYPE_PLATE_SCAN, field);
				fieldEnd.setCurrentWellInfo(well);
				fieldEnd.setCurrentPanelInfo(field);
				fieldEnd.setCurrentFieldIndex(field.getFieldIndex());
				fieldEnd.setTimePointIndex(timePointIndex);
				notifyImageAcquisitionEvent(fieldEnd);
				// Sent once per well, after the first field that was imaged.
				if (fieldCounter == 0)
				{
					ImageAcquirationEvent first = new ImageAcquirationEvent(ImageAcquirationEvent.EID_FINISH_SCAN_FIRST_FIELD_TIMEPOINT, SCAN_TYPE_PLATE_SCAN, well);
					first.setCurrentWellInfo(well);
					first.setTimePointIndex(timePointIndex);
					notifyImageAcquisitionEvent(first);
				}
				fieldCounter++;
			}
			ImageAcquirationEvent wellEnd = new ImageAcquirationEvent(ImageAcquirationEvent.EID_FINISH_SCAN_NEW_WELL, SCAN_TYPE_PLATE_SCAN, well);
			wellEnd.setCurrentWellInfo(well);
			wellEnd.setTimePointIndex(timePointIndex);
			notifyImageAcquisitionEvent(wellEnd);
			wellCounter++;
		}
	}

	/**
	 * Whether the counter hits every nth step (n of 1 or less means every step).
	 */
	private static boolean _isNth(int counter, int n)
	{
		// With n = 3, counters 0, 3 and 6 are hits. An n of 0 or less also hits every step.
		return (n <= 1) || ((counter % n) == 0);
	}

	/**
	 * Runs in the scan thread. Every path ends with m_ScanInProcess false and a finished,
	 * cancelled or failed event.
	 */
	private void _runPreviewScan()
	{
		ScanSetupInfo setup = m_ScanSetupInfo;
		ChannelSetupInfo previewChannel = setup.getPreviewChannelSetupInfo();
		ScanArea area = setup.getPreviewScanArea();
		if ((previewChannel == null) || (area == null) || !isOnLine())
		{
			m_ScanInProcess = false;
			ImageAcquirationEvent event = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PREVIEW_SCAN_FAILED, SCAN_TYPE_PREVIEW_SCAN);
			event.setReason(ImageAcquirationEvent.SCAN_FAILED_REASON_SCAN_AREA_HAS_NOT_BEEN_DEFINED);
			notifyImageAcquisitionEvent(event);
			return;
		}
		_notify(ImageAcquirationEvent.EID_PREVIEW_SCAN_STARTED, SCAN_TYPE_PREVIEW_SCAN, setup);
		try
		{
			// The exposure is set on the setup's own preview channel, not on a copy.
			previewChannel.setExposureTime_sec(setup.getPreviewScanExposureTime());
			Vector<ChannelSetupInfo> channels = new Vector<ChannelSetupInfo>();
			channels.add(previewChannel);
			// The drawn area is a whole number of camera panels from its origin; each panel is
			// imaged at its centre at the current focus.
			ICCamera camera = m_ScannerModel.getCamera();
			// Rounded to whole panels, at least one: 2000 um over 665.6 um panels gives 3.005, so
			// 3 columns.
			int columns = Math.max(1, (int)Math.round(area.getScannedWidth() / camera.getPanelWidth_um()));
			int rows = Math.max(1, (int)Math.round(area.getScannedHeight() / camera.getPanelHeight_um()));
			double z = camera.getCameraPositionZ_cc();
			for (int row = 0; (row < rows) && !m_CancelRequested; row++)
			{
				for (int column = 0; (column < columns) && !m_CancelRequested; column++)
				{
					// Panel centres: column 1 lies 1.5 panel widths from the origin.
					double x = area.getScannedOriginX() + (column + 0.5) * camera.getPanelWidth_um();
					double y = area.getScannedOriginY() + (row + 0.5) * camera.getPanelHeight_um();
					// Field index in row order: row 1, column 2 with 3 columns gives field 5.
					_panelScan(channels, setup.getPreviewScanBinningX(), setup.getPreviewScanBinningY(), x, y, z, x, y, z,
						SCAN_TYPE_PREVIEW_SCAN, null, null, row * columns + column, 0, true, null);
				}
			}
			boolean cancelled = m_CancelRequested;
			m_ScanInProcess = false;
			m_CancelRequested = false;
			_notify(cancelled ? ImageAcquirationEvent.EID_PREVIEW_SCAN_CANCELLED : ImageAcquirationEvent.EID_PREVIEW_SCAN_FINISHED, SCAN_TYPE_PREVIEW_SCAN, setup);
		}
		catch (Exception e)
		{
			Debug.warn(this, "The preview scan failed", e);
			m_ScanInProcess = false;
			m_CancelRequested = false;
			ImageAcquirationEvent failed = new ImageAcquirationEvent(ImageAcquirationEvent.EID_PREVIEW_SCAN_FAILED, SCAN_TYPE_PREVIEW_SCAN, e.getMessage());
			failed.setLastException(e);
			notifyImageAcquisitionEvent(failed);
			recoverFromException(e);
		}
	}
}
