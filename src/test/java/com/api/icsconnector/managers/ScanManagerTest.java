/*
 * Runs the shared ScanManager against the project's emulator server, which is started once for the
 * class on a free port. Setup connects and initializes, which fills the ICScanner lens and filter
 * lists that the tests read; teardown disconnects, closes the emulator and restores the
 * application. All tests share one ScanManager and its ScanSetupInfo, so a test that changes the
 * time-series settings resets them afterwards. Plate scans run on their own thread and report
 * through listener events, which _scanPlate collects until a latch opens. Two tests use plain
 * sockets instead of the emulator.
 */
package com.api.icsconnector.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.icsconnector.communications.ICSClientSocket;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.TimeSeriesPoint;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;
import com.api.icsconnector.emulator.ICSEmulatorServerSocket;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.exception.FailedToGetDataBlockException;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.formats.ScannerImage;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scan manager against the project's own instrument emulator, started on a free localhost
 * port with the engine of the Cytell instrument (two objectives, 1920 x 1440 camera).
 */
public class ScanManagerTest
{
	/**
	 * Static, shared by every test; left null if setup fails before assignment, hence the null
	 * checks in teardown.
	 */
	private static ICSEmulatorServerSocket s_Emulator;
	private static ScanManager s_ScanManager;

	@BeforeClass
	public static void startEmulatorAndConnect() throws Exception
	{
		// An installed application (configuration, lens database, data folders).
		TestImagerApplication.start();

		// The emulator binds this port, and the client connects to the same port right after.
		int port = _freePort();
		s_Emulator = new ICSEmulatorServerSocket();
		// The Lynx engine answers as the instrument checked below: two lenses with ids 12111 and
		// 12110, and a 1920-column camera.
		s_Emulator.setCurrentICSEmulatorCommandEngine(new ICSEmulatorCommandEngineForIncell(ICSEmulatorCommandEngineForIncell.m_TypeLynx));
		s_Emulator.createServerSocket(port);

		s_ScanManager = ScanManager.getSharedInstance();
		// Connecting must come before initializing, because initialization queries the instrument
		// to fill the lens and filter lists.
		s_ScanManager.connectToScanner("localhost", port);
		s_ScanManager.initializeScanManager();
	}

	@AfterClass
	public static void disconnect() throws Exception
	{
		// The null checks let teardown run even when setup threw partway through.
		if (s_ScanManager != null)
			s_ScanManager.disconnectScanner();
		if (s_Emulator != null)
			s_Emulator.closeSocket();
		TestImagerApplication.restore();
	}

	private static int _freePort() throws IOException
	{
		// Port 0 asks the system for any free port; try-with-resources closes the socket before
		// its number is returned, so the port is free at that moment but not reserved.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	@Test
	public void initializeFillsLensesAndFiltersFromTheInstrument()
	{
		ICScanner scanner = ICScanner.getSharedInstance();
		Vector<ICLen> lenses = scanner.getICLenList().getLensList();
		assertEquals(2, lenses.size());
		// Changer index 0 holds lens 12111 and index 1 holds lens 12110, as the emulator reports
		// them.
		assertEquals(12111, scanner.getICLenList().getLensByChangerIndex(0).getId());
		assertEquals(12110, scanner.getICLenList().getLensByChangerIndex(1).getId());
		ICFilterSet filters = scanner.getFilterSet();
		assertTrue(filters.getExFilterWheel().getNumberOfFilters() > 0);
		assertTrue(filters.getEmFilterWheel().getNumberOfFilters() > 0);
		// Initialization also selects a current lens.
		assertNotNull(s_ScanManager.getCurrentLens());
	}

	@Test
	public void snapshotGivesAnImageOfTheCameraSize() throws Exception
	{
		ICScanner scanner = ICScanner.getSharedInstance();
		ICCamera camera = scanner.getCamera();
		ICFilterSet filters = scanner.getFilterSet();
		ChannelSetupInfo channel = new ChannelSetupInfo(filters.getEmFilterWheel().getFilterAt(0).getFilterName(),
			filters.getExFilterWheel().getFilterAt(0).getFilterName(), 0.01);
		// The snapshot leaves its image in the manager, where getScannerImage reads it.
		s_ScanManager.justPsSnapShot(channel, new CameraRoiSettings(), 1, 1, false, false);
		ScannerImage image = s_ScanManager.getScannerImage();
		assertNotNull(image);
		assertEquals(1920, camera.getColumns());
		// The image must match the camera's full size: width equal to its columns, height equal to
		// its rows.
		assertEquals(camera.getColumns(), image.getImageWidth());
		assertEquals(camera.getRows(), image.getImageHeight());
	}

	@Test
	public void lensChangeIsSeenInCurrentLens() throws Exception
	{
		// Takes whichever of the two lenses is not current, so the change is real whatever earlier
		// tests left; with 12111 current, 12110 is chosen.
		ICLen other = (s_ScanManager.getCurrentLens().getId() == 12110)
			? ICScanner.getSharedInstance().getICLenList().getLensById(12111)
			: ICScanner.getSharedInstance().getICLenList().getLensById(12110);
		s_ScanManager.setLens(other.getId(), true);
		assertEquals(other.getId(), s_ScanManager.getCurrentLens().getId());
	}

	@Test
	public void plateScanImagesTheSelectedFieldsAndFinishes() throws Exception
	{
		WellInfo well = _wellWithFields(2);
		// Fields 0 and 1 are built and field 1 is excluded, so one image is expected, for field 0.
		well.setExcludedFields(new ArrayList<Integer>(Arrays.asList(1)));
		// Mode NONE keeps a time-series list left by another test from being used.
		s_ScanManager.getScanSetupInfo().setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_NONE);
		List<ImageAcquirationEvent> images = _scanPlate(well);
		assertEquals(1, images.size());
		assertEquals(0, images.get(0).getCurrentFieldIndex());
		// Once the finished event has arrived, the manager no longer reports a scan in progress.
		assertFalse(s_ScanManager.isScanInProcess());
	}

	@Test
	public void timeSeriesScanImagesEverySelectedTimePoint() throws Exception
	{
		Vector<TimeSeriesPoint> points = new Vector<TimeSeriesPoint>();
		for (int t = 0; t < 3; t++)
		{
			TimeSeriesPoint point = new TimeSeriesPoint();
			point.setTimePointNumber(t);
			// Time points 0 and 2 are selected and 1 is not; with one field and one channel that
			// gives two images, at time point indexes 0 and 2.
			point.setSelected(t != 1);
			points.add(point);
		}
		s_ScanManager.getScanSetupInfo().setTimeSeriesPointList(points);
		s_ScanManager.getScanSetupInfo().setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE);
		try
		{
			List<ImageAcquirationEvent> images = _scanPlate(_wellWithFields(1));
			assertEquals(2, images.size());
			assertEquals(0, images.get(0).getTimePointIndex());
			assertEquals(2, images.get(1).getTimePointIndex());
		}
		finally
		{
			// Restored in finally so later tests on the shared setup scan only once, even if an
			// assertion fails.
			s_ScanManager.getScanSetupInfo().setTimeSeriesScanMode(ScanSetupInfo.TIME_SERIES_SCAN_MODE_NONE);
			s_ScanManager.getScanSetupInfo().setTimeSeriesPointList(null);
		}
	}

	/** A panel image cut off by the instrument leaves the socket free for the next command. */
	@Test(timeout = 20000)
	public void brokenPanelTransferReleasesTheSocket() throws Exception
	{
		// A plain ServerSocket plays the instrument, so the test controls exactly what the client
		// receives.
		try (ServerSocket server = new ServerSocket(0))
		{
			ICSClientSocket client = new ICSClientSocket("localhost", server.getLocalPort());
			// accept returns the server end of the connection the client opened in its
			// constructor.
			try (Socket instrument = server.accept())
			{
				client.sendCommand("PS_SCAN");
				// Only four bytes follow the block header, fewer than the 8-byte buffer the client
				// reads into; shutdownOutput then ends the stream so the read fails instead of
				// blocking.
				instrument.getOutputStream().write("{8}\r\n1234".getBytes());
				instrument.shutdownOutput();
				try
				{
					// Expected to throw FailedToGetDataBlockException; a normal return reaches
					// fail().
					client.getPSPanelData(new byte[8]);
					fail();
				}
				catch (FailedToGetDataBlockException e)
				{
				}
				// Every later command takes the socket first.
				client.lockSocket();
				// Reaching this release shows lockSocket returned; had the failed transfer left
				// the socket held, lockSocket would block until the 20 s timeout fails the test.
				client.releaseSocket();
			}
			client.closeSocket();
		}
	}

	/**
	 * Fields sit 500 apart in X starting at 20000, all at Y 20000; a count of 2 gives X 20000 and
	 * 20500.
	 */
	private static WellInfo _wellWithFields(int count)
	{
		Vector<CCDPanelInfo> fields = new Vector<CCDPanelInfo>();
		for (int i = 0; i < count; i++)
		{
			CCDPanelInfo field = new CCDPanelInfo();
			field.setFieldIndex(i);
			field.setPanelCenterPositionX(20000 + 500 * i);
			field.setPanelCenterPositionY(20000);
			fields.add(field);
		}
		WellInfo well = new WellInfo();
		well.setCCDPanelVector(fields);
		return well;
	}

	/**
	 * Scans the well with the first filter pair and returns the panel image events.
	 */
	private static List<ImageAcquirationEvent> _scanPlate(WellInfo well) throws Exception
	{
		ICFilterSet filters = ICScanner.getSharedInstance().getFilterSet();
		Vector<ChannelSetupInfo> channels = new Vector<ChannelSetupInfo>();
		channels.add(new ChannelSetupInfo(filters.getEmFilterWheel().getFilterAt(0).getFilterName(),
			filters.getExFilterWheel().getFilterAt(0).getFilterName(), 0.01));
		Vector<WellInfo> wells = new Vector<WellInfo>();
		wells.add(well);
		// These replace the shared setup's channel and well lists on every call.
		s_ScanManager.getScanSetupInfo().setChannelSetupInfoList(channels);
		s_ScanManager.getScanSetupInfo().setSelectedWellInfoList(wells);

		final List<ImageAcquirationEvent> images = new ArrayList<ImageAcquirationEvent>();
		final CountDownLatch finished = new CountDownLatch(1);
		// Panel-image events are collected and the plate-finished event opens the latch; other
		// event types are ignored.
		ImageAcquirationEventListener listener = event -> {
			if (event.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED)
				images.add(event);
			else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED)
				finished.countDown();
		};
		s_ScanManager.addImageAcquirationEventListener(listener);
		try
		{
			// The scan runs on another thread; await waits up to 60 s, and the assertion fails if
			// the finished event never comes.
			s_ScanManager.psPlateScanInThread();
			assertTrue(finished.await(60, TimeUnit.SECONDS));
		}
		finally
		{
			// Removed in finally so this listener does not collect events from later scans.
			s_ScanManager.removeImageAcquirationEventListener(listener);
		}
		return images;
	}

	@Test
	public void connectingWhereNothingListensFails() throws Exception
	{
		// A port whose socket was just closed has nothing listening, so the connect attempt is
		// expected to throw ConnectException.
		int port = _freePort();
		try
		{
			s_ScanManager.connectToScanner("localhost", port);
			fail("connected to a closed port");
		}
		catch (ConnectException expected)
		{
		}
	}
}
