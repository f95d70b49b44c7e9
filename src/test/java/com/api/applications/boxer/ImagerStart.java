package com.api.applications.boxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.api.applications.boxer.ui.components.userdefined.ObjectiveComboBox;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;
import com.api.icsconnector.emulator.ICSEmulatorServerSocket;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts an imager application the way app/run does, against the project's emulator on a free
 * localhost port: a temporary application folder (user.dir) holding the shipped app/config and
 * app/help with the port written into the application's configuration file, and a temporary home
 * (user.home) whose data folder holds the shipped app/appdata. Each application needs a JVM of its
 * own (one BaseApplication per process, lock port 51684). The main window must show in Setup mode
 * (assay development), connected to that emulator, with the instrument's objectives in its list.
 */
final class ImagerStart
{
	/**
	 * Made absolute when the class loads, before assertStarts replaces user.dir with the temporary
	 * folder.
	 */
	private static final Path APP = new File(System.getProperty("basedir", "."), "app").getAbsoluteFile().toPath();

	private ImagerStart()
	{
	}

	/**
	 * @param emulatorType the emulator engine's instrument type (ICSEmulatorCommandEngineForIncell.m_Type...)
	 * @param serialNumber the serial number that emulator type reports
	 * @param objectives the number of objectives that emulator type holds
	 */
	static void assertStarts(String applicationName, int emulatorType, String serialNumber, int objectives, Runnable main)
		throws Exception
	{
		// A fresh folder under the project's target on every call, so runs never share files.
		Path tmp = Files.createTempDirectory(Paths.get(System.getProperty("basedir", "."), "target"), "start");
		Path appDir = tmp.resolve("app");
		Path home = tmp.resolve("home");
		_copy(APP.resolve("config"), appDir.resolve("config"));
		_copy(APP.resolve("help"), appDir.resolve("help"));
		// The application reads its data from a folder under the home named after the application.
		_copy(APP.resolve("appdata"), home.resolve("Example Labs").resolve(applicationName));
		// A port chosen by the system, so the test never depends on the shipped port being free.
		int port = _freePort();
		Path config = appDir.resolve("config").resolve(applicationName + ".xml_default");
		String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		// Only the exact text >51234< is replaced: an element holding 51234 then holds, say,
		// 49152. Any other port value is left as it is.
		Files.write(config, text.replace(">51234<", ">" + port + "<").getBytes(StandardCharsets.UTF_8));
		// Set before main runs, because the application takes its folders from these properties.
		System.setProperty("user.dir", appDir.toString());
		System.setProperty("user.home", home.toString());
		// Points the java.util.prefs user root at a folder inside the temporary home.
		System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());

		ICSEmulatorServerSocket emulator = new ICSEmulatorServerSocket();
		emulator.setCurrentICSEmulatorCommandEngine(new ICSEmulatorCommandEngineForIncell(emulatorType));
		// Listening before the application starts, so its first connection finds the emulator.
		emulator.createServerSocket(port);

		Thread start = new Thread(main, "start");
		// Daemon, so a main that never returns does not keep the JVM alive.
		start.setDaemon(true);
		start.start();
		// Polled every 200 ms for up to 90 s, which is about 450 checks.
		long end = System.currentTimeMillis() + 90000;
		while (!(BoxerAppWindow.isReady() && BoxerAppWindow.getSharedInstance().isShowing()))
		{
			if (System.currentTimeMillis() > end)
				fail("No main window within 90 s" + _openDialogs());
			Thread.sleep(200);
		}
		// An empty task on the event thread: it returns after the events queued before it.
		SwingUtilities.invokeAndWait(() -> { });
		BoxerAppWindow window = BoxerAppWindow.getSharedInstance();
		assertEquals(BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT, window.getCurrentDisplayMode());

		ScanManager scanManager = ScanManager.getSharedInstance();
		assertTrue(scanManager.isOnLine());
		assertEquals("localhost", scanManager.getScannerHostname());
		assertEquals(serialNumber, scanManager.getInstSerialNum());

		ObjectiveComboBox objectiveList = OtherWindowsStart.find(window, ObjectiveComboBox.class);
		assertNotNull("no objective list in the main window", objectiveList);
		assertEquals(objectives, objectiveList.getItemCount());
		// The first objective starts with its magnification, as in 10X/ followed by more text.
		assertTrue(objectiveList.getItemAt(0).toString().matches("\\d+X/.*"));
	}

	/**
	 * Each showing dialog appears as ; dialog "title": message. The result is empty when none are
	 * showing.
	 */
	private static String _openDialogs()
	{
		StringBuilder text = new StringBuilder();
		for (Window window : Window.getWindows())
		{
			if (window instanceof JDialog && window.isShowing())
			{
				text.append("; dialog \"").append(((JDialog) window).getTitle()).append('"');
				JOptionPane pane = OtherWindowsStart.find(window, JOptionPane.class);
				if (pane != null)
					text.append(": ").append(pane.getMessage());
			}
		}
		return text.toString();
	}

	private static int _freePort() throws IOException
	{
		// Port 0 lets the system choose. The socket closes on return, so the emulator can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	private static void _copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// Resolved as a string, because a Path of another file system cannot be resolved
				// against to.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
