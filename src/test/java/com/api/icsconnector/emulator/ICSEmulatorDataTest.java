/*
 * Covers the emulator's shipped image data and laser autofocus. The class rule connects the
 * application to an instrument once, around all three tests. The first test drives an
 * ICSEmulatorCommandEngineForIncell directly with camera and panel-setup commands and reads nine
 * panel images. The other two open the main window and go through the ScanManager and ICScanner
 * shared instances, so they depend on the state the rule sets up.
 */
package com.api.icsconnector.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.actions.EjectAction;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.dialogs.LaserAutofocusHardwareTestDialog;
import com.api.icsconnector.ui.panels.SimpleDataPlotPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The emulator's shipped data (app/images/emulator) and the laser autofocus, through the client.
 */
public class ICSEmulatorDataTest
{
	/**
	 * Fixed to an absolute path when the class loads; it serves both as the engine's image folder
	 * and as the source of the trace file copy.
	 */
	private static final File APP_IMAGES = new File("app/images/emulator").getAbsoluteFile();

	/**
	 * A ClassRule wraps the whole class, so the connection is made once and shared by every test.
	 */
	@ClassRule
	public static final TestRule CONNECTED = TestImagerApplication.connectedInstrument();

	/** The IN Cell 2000's built-in images stay within the 12 bits its camera reports, and differ. */
	@Test
	public void boxerBuiltInImagesStayWithinTheCameraBitDepth()
	{
		ICSEmulatorCommandEngineForIncell engine = new ICSEmulatorCommandEngineForIncell(ICSEmulatorCommandEngineForIncell.m_TypeBoxer);
		engine.setEmulatorImageFolderPath(APP_IMAGES.getPath());
		// The ninth comma-separated field of the CAM_GETINFO reply is read as the camera bit
		// depth.
		int bits = Integer.parseInt(engine.getResponse("CAM_GETINFO", "CAM_GETINFO,1,4").split(",")[8]);
		// These two setup commands are sent in this order and then applied, so the panel reads
		// below use this setup.
		engine.getResponse("PS_INIT", "PS_INIT,3");
		engine.getResponse("PS_CAM", "PS_CAM,16,16,1,1");
		engine.applyPSSetupInfo();
		// Equal sums collapse in the set, so a final size of 9 means every panel's sum differs
		// from every other.
		Set<Long> sums = new HashSet<Long>();
		for (int panel = 0; panel < 9; panel++)
		{
			byte[] data = engine.getPanelImageData(panel);
			long sum = 0;
			// Each pixel takes two bytes, so the index advances by 2 and readUShort gives the
			// unsigned 16-bit value.
			for (int i = 0; i < data.length; i += 2)
			{
				int value = new ByteArrayIOSwapped().readUShort(i, data);
				// With 12 bits every value must be below 1 << 12 = 4096.
				assertTrue(value < (1 << bits));
				sum += value;
			}
			sums.add(sum);
		}
		assertEquals(9, sums.size());
	}

	/** Hardware > Laser autofocus trace... plots the trace the emulator serves. */
	@Test(timeout = 60000)
	public void laserAutofocusTraceIsPlotted() throws Exception
	{
		// The trace is copied into images/emulator under the working directory; Files.copy without
		// options throws if the target already exists.
		File images = new File(System.getProperty("user.dir"), "images/emulator");
		images.mkdirs();
		Files.copy(new File(APP_IMAGES, "laf_trace.csv").toPath(), new File(images, "laf_trace.csv").toPath());
		TestImagerApplication.openMainWindow();
		// A one-element array lets the lambda hand the dialog back, since locals captured by a
		// lambda must be effectively final.
		LaserAutofocusHardwareTestDialog[] dialog = new LaserAutofocusHardwareTestDialog[1];
		// invokeAndWait builds the dialog and retrieves the trace on the Swing event thread, and
		// blocks until both finish, so the assertion sees the filled plot.
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new LaserAutofocusHardwareTestDialog(null, ScanManager.getSharedInstance(), false);
			dialog[0].retrieve();
		});
		// The plot panel sits somewhere in the dialog's component tree, so _find searches it; 71
		// samples are expected from the shipped trace.
		assertEquals(71, _find(dialog[0], SimpleDataPlotPanel.class).getNumSamples());
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}

	/** Diagnostics > Laser Auto Focus > Run after Hardware > Load the plate/slide. */
	@Test(timeout = 60000)
	public void laserAutofocusRunsAfterAPlateLoad() throws Exception
	{
		TestImagerApplication.openMainWindow();
		ScanManager.getSharedInstance().loadStatus();
		new EjectAction().execute();
		// The camera Z before autofocus is the centre of the tolerance checked at the end.
		double z = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
		ICFilterSet filters = ICScanner.getSharedInstance().getFilterSet();
		ChannelSetupInfo channel = new ChannelSetupInfo(filters.getEmFilterWheel().getFilterAt(0).getFilterName(),
			filters.getExFilterWheel().getFilterAt(0).getFilterName(), 0.01);
		ScanManager.getSharedInstance().psLaserAutoFocus(channel, 1, 1, 0.01, 720);
		// The emulator's laser autofocus Z lies within the range sent, 2 x 720 around the start,
		// plus its plate tilt (under 100 um)
		assertEquals(z, ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc(), 1540);
	}

	/**
	 * Depth-first search: a nested container is searched before its later siblings, the first
	 * match in component order wins, and null means no match anywhere below.
	 */
	private static <T> T _find(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			T found = type.isInstance(component) ? type.cast(component)
				: (component instanceof Container) ? _find((Container)component, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
