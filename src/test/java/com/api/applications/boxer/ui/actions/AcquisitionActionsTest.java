/*
 * Drives the imager application's acquisition actions on the Swing event thread against the
 * emulated instrument and checks what the UI shows afterwards. Class setup makes the main window
 * the scan manager's scan tool and registers a fixed list of UI listeners for acquisition events;
 * teardown removes that same list. All tests share one window and the shared singletons (scanner,
 * scan manager, plate viewer manager, current protocol). Tests that change shared state by
 * reflection or setters put the earlier value back in a finally block. Asynchronous scans are
 * awaited through a CountDownLatch released by a temporary event listener, and an empty
 * invokeAndWait then lets queued UI updates run before the assertions.
 */
package com.api.applications.boxer.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.ThumbnailInfo;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.dialogs.AcquisitionSessionDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.overlays.PreviewAreaOverlayRenderer;
import com.api.applications.boxer.ui.overlays.PreviewImageOverlayRenderer;
import com.api.applications.boxer.ui.panels.LaserAutoFocusPowerSetupPanel;
import com.api.applications.boxer.ui.panels.SoftwareAutoFocusRangePanel;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.SoftwareAutoFocusModel;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLamp;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.iwl.interfacedef.IImageOverlayRenderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Interactive acquisition through the main window's own actions, against the
 * project's instrument emulator: the fixture's main window is joined to the scan manager as the
 * application's start does.
 */
public class AcquisitionActionsTest
{
	/**
	 * Listeners registered with the scan manager during setup, kept so teardown removes exactly
	 * these instances.
	 */
	private static final List<ImageAcquirationEventListener> s_Listeners = new ArrayList<ImageAcquirationEventListener>();

	@BeforeClass
	public static void startMainWindow() throws Exception
	{
		// Order matters: the application is started and the instrument connected before the main
		// window opens, and the window exists before its panels are fetched below.
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		BoxerAppWindow window = TestImagerApplication.openMainWindow();
		// Runs on the event thread because it touches Swing components; invokeAndWait blocks, so
		// every listener is registered before any test fires an action.
		SwingUtilities.invokeAndWait(() -> {
			// As BaseApplication._createAndConfigureViewer joins the window to the scan manager
			ScanManager scanMgr = ScanManager.getSharedInstance();
			scanMgr.setScanTool(window);
			s_Listeners.add(BoxerAppWindow.getProtocolByChannelRenderer());
			s_Listeners.add(BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel());
			s_Listeners.add(BoxerAppWindow.getPlateViewerUI().getCurrentWellPanel());
			s_Listeners.add(BoxerAppWindow.getAcquisitionByChannelRenderer());
			s_Listeners.add(window.getProcessingQueueInfoDialog());
			s_Listeners.add(window);
			for (ImageAcquirationEventListener listener : s_Listeners)
				scanMgr.addImageAcquirationEventListener(listener);
			window.displayAssayDevelopmentModeUI();
		});
		// The protocol's polychroic mirror, as the user picks it in Setup mode
		ICPolychroicMirror mirror = ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorAt(0);
		// Index 0 is the first mirror in the scanner's list, so setup needs at least one mirror;
		// its displayed name and name become the new Polychroic's two names.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		protocol.setPolychroic(new Polychroic(protocol, mirror.getDisplayedName(), mirror.getName()));
	}

	@AfterClass
	public static void stop()
	{
		// Each listener added in setup is removed before the application is restored, so the
		// shared scan manager keeps no listener from this class once it ends.
		for (ImageAcquirationEventListener listener : s_Listeners)
			ScanManager.getSharedInstance().removeImageAcquirationEventListener(listener);
		TestImagerApplication.restore();
	}

	@Test(timeout = 60000)
	public void snapshotOfTheFirstChannelShowsInThePanelViewer() throws Exception
	{
		// At the load position the plate is outside the scannable area: the first snapshot moves
		// the stage to well A01 with laser autofocus, the second one takes the image there.
		SwingUtilities.invokeAndWait(() -> SnapshotChannelAction.exec(0));
		SwingUtilities.invokeAndWait(() -> SnapshotChannelAction.exec(0));
		// An empty task queued behind the snapshots returns only after the UI updates they posted
		// to the event thread have run, so the viewer panel holds the new image.
		SwingUtilities.invokeAndWait(() -> { });
		FiveDImage shown = BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().get5DImage();
		assertNotNull(shown);
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
		// The shown image must have the camera's full frame: width equal to the camera's columns
		// and height equal to its rows.
		assertEquals(camera.getColumns(), shown.getImageWidth());
		assertEquals(camera.getRows(), shown.getImageHeight());
	}

	@Test(timeout = 60000)
	public void snapshotInThePanelViewerHasItsMinMaxAndMean() throws Exception
	{
		// Same two-snapshot sequence as the test above, because JUnit does not fix the order of
		// tests and the stage may still be at the load position.
		SwingUtilities.invokeAndWait(() -> SnapshotChannelAction.exec(0));
		SwingUtilities.invokeAndWait(() -> SnapshotChannelAction.exec(0));
		SwingUtilities.invokeAndWait(() -> { });
		FiveDImage shown = BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().get5DImage();
		// A NaN mean would mean no statistics were computed for channel 0; max above min also
		// rules out a uniform image.
		assertFalse(Float.isNaN(shown.getFileChannelMeanValue(0)));
		assertTrue(shown.getFileChannelMaxValue(0) > shown.getFileChannelMinValue(0));
	}

	@Test
	public void anInstrumentWithoutALampIsReadyToScan() throws Exception
	{
		// The lamp model exists only for the IN Cell 2000; the other instruments have none.
		Field lamp = ICScanner.class.getDeclaredField("m_ICLamp");
		lamp.setAccessible(true);
		ICLamp model = (ICLamp)lamp.get(ICScanner.getSharedInstance());
		lamp.set(ICScanner.getSharedInstance(), null);
		try
		{
			assertTrue(BoxerAppWindow.getSharedInstance().checkLampStatusBeforeScan(false));
		}
		finally
		{
			lamp.set(ICScanner.getSharedInstance(), model);
		}
	}

	@Test(timeout = 60000)
	public void previewScanImagesTheDrawnAreaIntoThePreviewDisplay() throws Exception
	{
		// A preview area of 2 x 1 camera panels, drawn in the plate viewer's preview setup
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
		// Panel size in micrometres. The area below runs from stage point (20000, 30000) across
		// two panel widths and one panel height.
		double width = camera.getPanelWidth_um();
		double height = camera.getPanelHeight_um();
		// The preview area renderer is private to the plate viewer panel and is reached by
		// reflection; its start and end points set the area the preview scan covers.
		Field renderer = PlateViewerPanel.class.getDeclaredField("m_PreviewAreaOverlayRenderer");
		renderer.setAccessible(true);
		PreviewAreaOverlayRenderer area = (PreviewAreaOverlayRenderer)renderer.get(BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel());
		area.setStartPoint(20000, 30000);
		area.setEndPoint(20000 + 2 * width, 30000 + height);

		// Released by either the finished or the failed event, so a failed scan ends the wait at
		// once instead of at the timeout; the tile checks below then catch the failure.
		final CountDownLatch finished = new CountDownLatch(1);
		ImageAcquirationEventListener listener = event -> {
			if (event.getEventID() == ImageAcquirationEvent.EID_PREVIEW_SCAN_FINISHED || event.getEventID() == ImageAcquirationEvent.EID_PREVIEW_SCAN_FAILED)
				finished.countDown();
		};
		// Removed in finally so this listener does not receive events from later tests.
		ScanManager.getSharedInstance().addImageAcquirationEventListener(listener);
		try
		{
			// As the Preview button does: the current channel becomes the preview channel (the
			// thumbnails of earlier snapshots are cleared first)
			SwingUtilities.invokeAndWait(() -> {
				PlateViewerManager.getSharedInstance().clean();
				Wavelength wave = NonProtocolModel.getInstance().getCurrentWavelength();
				ChannelSetupInfo channel = new ChannelSetupInfo(wave.getEmFilterName(), wave.getExFilterName(), wave.getExposure_sec());
				channel.setChannelIndex(ProtocolConfig.getCurrentProtocol().getWavelengthIndex(wave));
				PlateViewerManager.getSharedInstance().setPreviewChannel(channel);
				// The scan is only started here; the latch waits up to 50 s for its end, which
				// stays inside the 60 s test timeout.
				ScanManager.getSharedInstance().psPreviewScanInThread();
			});
			assertTrue(finished.await(50, TimeUnit.SECONDS));
		}
		finally
		{
			ScanManager.getSharedInstance().removeImageAcquirationEventListener(listener);
		}
		SwingUtilities.invokeAndWait(() -> { });
		// Expected tile centres for 2 x 1 panels: tile 0 at x = 20000 + 0.5 * width, tile 1 at x =
		// 20000 + 1.5 * width, and the single row at y = 30000 + 0.5 * height, each within 1 um.
		Vector<ThumbnailInfo> tiles = PlateViewerManager.getSharedInstance().getPreviewThumbnailHolder().getThumbnailInfoList();
		assertEquals(2, tiles.size());
		assertEquals(20000 + 0.5 * width, tiles.get(0).getPositionX(), 1.0);
		assertEquals(20000 + 1.5 * width, tiles.get(1).getPositionX(), 1.0);
		assertEquals(30000 + 0.5 * height, tiles.get(1).getPositionY(), 1.0);

		// In the plate view (1 pixel per 50 um) each tile covers its own stage position, not the
		// place one panel above it
		double umPerPixel = 50;
		// The canvas spans the whole stage at 50 um per pixel, so a 100000 um wide stage would
		// give 2000 pixels.
		double stageHeight = PlateViewerManager.getSharedInstance().getScannerStageHeight_um();
		BufferedImage canvas = new BufferedImage((int)(PlateViewerManager.getSharedInstance().getScannerStageWidth_um() / umPerPixel),
			(int)(stageHeight / umPerPixel), BufferedImage.TYPE_INT_ARGB);
		Rectangle bounds = new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight());
		PreviewImageOverlayRenderer preview = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPreviewImageOverlayRenderer();
		SwingUtilities.invokeAndWait(() -> {
			// Drawn once before and once after updatePreviewImage. The pixel checks below treat
			// the drawing as spanning the canvas bounds at the same 50 um per pixel.
			preview.drawOverlay(canvas.createGraphics(), bounds, bounds, bounds, 1.0);
			preview.updatePreviewImage();
			preview.drawOverlay(canvas.createGraphics(), bounds, bounds, bounds, 1.0);
		});
		int x = (int)(tiles.get(0).getPositionX() / umPerPixel);
		// Stage y grows upward while image rows grow downward, so the row is the stage height
		// minus the tile's y, divided by 50.
		int y = (int)((stageHeight - tiles.get(0).getPositionY()) / umPerPixel);
		// The unsigned shift by 24 keeps the ARGB alpha byte. Tile 0's centre must be drawn, and
		// the point one panel height (in pixels) higher must stay blank.
		assertTrue(canvas.getRGB(x, y) >>> 24 > 0);
		assertEquals(0, canvas.getRGB(x, y - (int)(height / umPerPixel)) >>> 24);
	}

	@Test(timeout = 60000)
	public void miniScanStartTurnsTheRunButtonOffOnTheEventThread() throws Exception
	{
		// The Run button of the acquisition session dialog is turned off while a scan starts
		JButton[] run = new JButton[1];
		// The one-element array lets the event-thread lambda hand the button back to the test
		// thread.
		SwingUtilities.invokeAndWait(() -> run[0] = AcquisitionSessionDialog.getSharedInstance(BoxerAppWindow.getSharedInstance()).getRunButton());
		// A Vector because the property listener may run on any thread. Each change to disabled
		// records whether it happened on the event thread.
		List<Boolean> offOnEventThread = new Vector<Boolean>();
		PropertyChangeListener enabled = event -> {
			if (Boolean.FALSE.equals(event.getNewValue()))
				offOnEventThread.add(SwingUtilities.isEventDispatchThread());
		};
		final CountDownLatch finished = new CountDownLatch(1);
		BoxerImageProcessEventListener complete = event -> {
			// Released when the mini scan reports its first completion step.
			if (event.getEventID() == BoxerImageProcessEvent.EID_MINI_SCAN_IS_COMPLETE_STEP_0)
				finished.countDown();
		};
		run[0].addPropertyChangeListener("enabled", enabled);
		BoxerAppWindow.getSharedInstance().addBoxerImageProcessEventListener(complete);
		try
		{
			// With the illuminator on, as the scan start asks for
			ScanManager.getSharedInstance().turnOnLamp();
			// The lamp is turned on first because the scan start asks for the illuminator to be
			// on.
			SwingUtilities.invokeAndWait(MiniScanAction::exec);
			assertTrue(finished.await(50, TimeUnit.SECONDS));
		}
		finally
		{
			BoxerAppWindow.getSharedInstance().removeBoxerImageProcessEventListener(complete);
			run[0].removePropertyChangeListener("enabled", enabled);
		}
		// Exactly one disable, and on the event thread; a disable from a worker thread or a second
		// disable makes the lists differ.
		assertEquals(Arrays.asList(true), offOnEventThread);
	}

	@Test
	public void cameraBoxInThePlateViewSurroundsTheCameraPosition() throws Exception
	{
		// Drawn at 1 pixel per 50 um: the box's column through the camera's centre crosses its
		// top edge above the centre and its bottom edge below it
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
		double umPerPixel = 50;
		double slideHeight = ICScanner.getSharedInstance().getSlide().getSlideHeight_um();
		// The canvas covers the slide at 50 um per pixel; the camera position is mapped the same
		// way, with y flipped against the slide height.
		BufferedImage canvas = new BufferedImage((int)(ICScanner.getSharedInstance().getSlide().getSlideWidth_um() / umPerPixel),
			(int)(slideHeight / umPerPixel), BufferedImage.TYPE_INT_ARGB);
		Rectangle bounds = new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight());
		// The camera position renderer is private to the panel and is read by reflection.
		Field renderer = PlateViewerPanel.class.getDeclaredField("m_CameraPositionRenderer");
		renderer.setAccessible(true);
		IImageOverlayRenderer box = (IImageOverlayRenderer)renderer.get(BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel());
		SwingUtilities.invokeAndWait(() -> box.drawOverlay(canvas.createGraphics(), bounds, bounds, bounds, 1.0));
		int x = (int)(camera.getCameraPositionX_cc() / umPerPixel);
		int y = (int)((slideHeight - camera.getCameraPositionY_cc()) / umPerPixel);
		int top = -1, bottom = -1;
		// Walks the pixel column at the camera's x from the top: top keeps the first drawn row and
		// bottom the last, and both stay -1 if nothing was drawn there.
		for (int row = 0; row < canvas.getHeight(); row++)
			if (canvas.getRGB(x, row) >>> 24 > 0)
			{
				if (top < 0)
					top = row;
				bottom = row;
			}
		// The box must be drawn, with its top edge above the camera's row y and its bottom edge
		// below it.
		assertTrue(top >= 0 && top < y && bottom > y);
	}

	@Test
	public void openingTheLaserPowerPanelKeepsTheLaserPower() throws Exception
	{
		LaserAutoFocusSetupUtil laf = LaserAutoFocusSetupUtil.getSharedInstance();
		double power = laf.getPower_frac();
		try
		{
			// The power is set and the panel built in the same event-thread task, so the check
			// shows whether the panel's constructor overwrote the power.
			SwingUtilities.invokeAndWait(() -> {
				laf.setPower_frac(0.456);
				new LaserAutoFocusPowerSetupPanel((ItemListener)null);
			});
			assertEquals(0.456, laf.getPower_frac(), 1e-9);
		}
		finally
		{
			// The saved power is restored whatever the assertion's outcome.
			laf.setPower_frac(power);
		}
	}

	@Test
	public void theSoftwareAutofocusRangeStartsSmallAndStaysAsPicked() throws Exception
	{
		SoftwareAutoFocusModel range = ICScanner.getSharedInstance().getSoftwareAutoFocusModel();
		// Needs the model still at its default Small range, which is why the finally below sets
		// Small back.
		assertEquals(SoftwareAutoFocusModel.AutoFocusRange.RangeSmall, range.getRange());
		// The user picks Large, then opens Microscope mode, which builds its own range panel
		SwingUtilities.invokeAndWait(() -> {
			range.setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeLarge);
			new SoftwareAutoFocusRangePanel(range, Color.WHITE);
		});
		try
		{
			assertEquals(SoftwareAutoFocusModel.AutoFocusRange.RangeLarge, range.getRange());
		}
		finally
		{
			range.setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeSmall);
		}
	}

	@Test
	public void burstTestRateWithTwoChannelsCountsEachTimePointOnce() throws Exception
	{
		// The user's time point at 0 s, then 12 burst frames from 5 s, 0.25 s apart, in two
		// channels that share each time point's stamp: 11 frames in 2.75 s
		LinkedHashSet<Image> images = new LinkedHashSet<Image>();
		// 13 time points in 2 channels make 26 images. Point 0 is at 0 s and points 1 to 12 are at
		// 5, 5.25 and so on up to 7.75 s, so 11 intervals over 2.75 s give 4.0 frames per second;
		// counting each channel's image as its own frame would give another value.
		for (int t = 0; t < 13; t++)
			for (int wave = 0; wave < 2; wave++)
			{
				Image image = new Image();
				image.setWaveIndex(wave);
				image.setTimeIndex(t);
				image.setTimestamp_sec(t == 0 ? 0 : 5 + 0.25 * (t - 1));
				images.add(image);
			}
		ImageStack stack = new ImageStack();
		stack.setImagesElement(new Images());
		stack.getImagesElement().setImageSet(images);
		// The session manager's private image stack is swapped for this one by reflection and
		// restored in finally.
		Field field = AcquisitionSessionManager.class.getDeclaredField("m_ImageStack");
		field.setAccessible(true);
		Object previous = field.get(AcquisitionSessionManager.getSharedInstance());
		field.set(AcquisitionSessionManager.getSharedInstance(), stack);
		List<Object> rates = new ArrayList<Object>();
		try
		{
			BurstTestAction action = new BurstTestAction(false, 1, 1);
			action.addPropertyChangeListener(BurstTestAction.BURST_FRAME_RATE_CALCULATED, event -> rates.add(event.getNewValue()));
			// The plate-scan-finished event is delivered straight to the action, and the rate
			// event is expected to fire before this call returns, exactly once, with 4.0.
			action.imageAcquirationStatusChanged(new ImageAcquirationEvent(ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED));
		}
		finally
		{
			field.set(AcquisitionSessionManager.getSharedInstance(), previous);
		}
		assertEquals(1, rates.size());
		assertEquals(4.0, (Double)rates.get(0), 1e-9);
	}
}
