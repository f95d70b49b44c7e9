package com.api.applications.boxer.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;

import java.util.ArrayList;
import java.util.List;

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
	private static final List<ImageAcquirationEventListener> s_Listeners = new ArrayList<ImageAcquirationEventListener>();

	@BeforeClass
	public static void startMainWindow() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		BoxerAppWindow window = TestImagerApplication.openMainWindow();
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
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		protocol.setPolychroic(new Polychroic(protocol, mirror.getDisplayedName(), mirror.getName()));
	}

	@AfterClass
	public static void stop()
	{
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
		SwingUtilities.invokeAndWait(() -> { });
		FiveDImage shown = BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().get5DImage();
		assertNotNull(shown);
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
		assertEquals(camera.getColumns(), shown.getImageWidth());
		assertEquals(camera.getRows(), shown.getImageHeight());
	}
}
