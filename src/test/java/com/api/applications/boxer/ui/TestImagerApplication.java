package com.api.applications.boxer.ui;

import com.api.applications.boxer.Boxer;
import com.api.applications.boxer.IncellConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;
import com.api.icsconnector.emulator.ICSEmulatorServerSocket;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.image.formats.DeltaVisionImage;
import com.api.image.formats.JpegImage;
import com.api.image.formats.TiffImage;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Test helper: an imager application installed in a fresh temporary folder, which is the
 * application folder (config/) and the user's home (application data), as the UI code expects
 * from a started application. The application is an IN Cell 2000 (Boxer) object made the running
 * application the way BaseApplication's constructor does, without the program's start (no splash,
 * no windows), with its imaging modes registered as the start does. Installed and started once per
 * test JVM; between start() and restore() the JVM's home and working folder properties point at it.
 * connectInstrument() connects the scan manager to the project's instrument emulator on a free
 * localhost port; restore() disconnects it.
 */
public final class TestImagerApplication
{
	public static final String NAME = "Test Imager";

	/** The lens definitions in config/dvlenses.tab */
	public static final int[] DEFINED_LENSES = { 12110, 12111, 12206, 12409 };

	private static File s_Home = null;
	private static String s_OriginalHome;
	private static String s_OriginalDir;
	private static ICSEmulatorServerSocket s_Emulator = null;
	private static BoxerAppWindow s_MainWindow = null;

	private TestImagerApplication()
	{
	}

	public static synchronized File start() throws Exception
	{
		s_OriginalHome = System.getProperty("user.home");
		s_OriginalDir = System.getProperty("user.dir");
		if (s_Home != null)
		{
			System.setProperty("user.home", s_Home.getAbsolutePath());
			System.setProperty("user.dir", s_Home.getAbsolutePath());
			return s_Home;
		}
		s_Home = Files.createTempDirectory("imager-test").toFile();
		System.setProperty("user.home", s_Home.getAbsolutePath());
		System.setProperty("user.dir", s_Home.getAbsolutePath());

		File config = new File(s_Home, "config");
		config.mkdirs();
		// The application's configuration, with the built-in values
		Files.write(new File(config, NAME + ".xml_default").toPath(), "<Configuration/>".getBytes("UTF-8"));
		StringBuilder dvlenses = new StringBuilder();
		for (int id : DEFINED_LENSES)
		{
			dvlenses.append("id=").append(id).append("\nname=Lens ").append(id).append("\nmagn=10\nna=0.45\nwd=1.0\n");
		}
		Files.write(new File(config, "dvlenses.tab").toPath(), dvlenses.toString().getBytes("UTF-8"));

		// The installed application data folders that must not be empty; the plate folder holds no
		// plate definition yet, so the shipped ones get installed
		File applicationData = new File(new File(s_Home, IncellConstants.COMPANY_FOLDER_NAME), NAME);
		for (String folder : new String[] { "AQP", "ReviewScanAnalysis", "PLT_FactoryDefaults", "OTF" })
		{
			new File(applicationData, folder).mkdirs();
			Files.write(new File(new File(applicationData, folder), "installed.txt").toPath(), new byte[0]);
		}

		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Constructor<?> constructor = sun.reflect.ReflectionFactory.getReflectionFactory()
			.newConstructorForSerialization(Boxer.class, Object.class.getDeclaredConstructor());
		Boxer application = (Boxer)constructor.newInstance();
		Method init = BaseApplication.class.getDeclaredMethod("_init", String.class, String.class);
		init.setAccessible(true);
		init.invoke(application, NAME, "test_imager");
		ImageModeConfig.registerImageModes(application);
		return s_Home;
	}

	/**
	 * Connects the scan manager to a new instrument emulator (Cytell) on a free localhost port,
	 * initializes it and keeps the lens definitions of the lenses fitted, as the application does
	 * at its start; nothing to do while connected.
	 */
	public static synchronized void connectInstrument() throws Exception
	{
		if (s_Emulator != null)
		{
			return;
		}
		int port;
		try (ServerSocket probe = new ServerSocket(0))
		{
			port = probe.getLocalPort();
		}
		s_Emulator = new ICSEmulatorServerSocket();
		s_Emulator.setCurrentICSEmulatorCommandEngine(new ICSEmulatorCommandEngineForIncell(ICSEmulatorCommandEngineForIncell.m_TypeLynx));
		s_Emulator.createServerSocket(port);
		ScanManager.getSharedInstance().connectToScanner("localhost", port);
		ScanManager.getSharedInstance().initializeScanManager();
		// As the application does after connecting: keep the lens definitions of the lenses fitted
		BoxerConfigEngine.getSharedInstance().getDeltaVisionObjectiveLensConfigEngine().filterLens(ICScanner.getSharedInstance().getICLenList());
	}

	/**
	 * Creates the main window (BoxerAppWindow) as the program's start does once the instrument is
	 * connected: the log file, the image file formats, the user-defined wavelengths, the heat map
	 * configuration and the application icon first. Modal message dialogs that come up while it
	 * is built (none is answered in a test) are closed. Needs start() and connectInstrument().
	 */
	public static synchronized BoxerAppWindow openMainWindow() throws Exception
	{
		if (s_MainWindow != null)
		{
			return s_MainWindow;
		}
		File applicationData = new File(new File(s_Home, IncellConstants.COMPANY_FOLDER_NAME), NAME);
		for (String file : new String[] { "wavelength_manager.xml", "heat_map_config.xml" })
		{
			Files.copy(new File("app/appdata", file).toPath(), new File(applicationData, file).toPath());
		}
		Debug.logToFile(true, new File(applicationData, "test_log.txt").getPath());
		DeltaVisionImage.registerFileFormat();
		TiffImage.registerFileFormat();
		JpegImage.registerFileFormat();
		BoxerConfigEngine.getSharedInstance().updateUserDefinedWavelengths();
		BoxerConfigEngine.getSharedInstance().loadHeatMapConfiguration();
		BaseApplication.getInstance().setApplicationIcon(SimpleImageIcon.loadImageIcon("/images/app_fallback_icon.gif"));
		Timer closer = new Timer(100, e -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isVisible() && ((JDialog)window).isModal())
				{
					window.dispose();
				}
			}
		});
		closer.start();
		try
		{
			s_MainWindow = BoxerAppWindow.createSharedInstance();
			return s_MainWindow;
		}
		finally
		{
			closer.stop();
		}
	}

	/**
	 * A class rule for tests that need the application connected to the instrument: start() and
	 * connectInstrument() before the class's tests, restore() after them (also when they fail).
	 */
	public static TestRule connectedInstrument()
	{
		return (base, description) -> new Statement()
		{
			@Override
			public void evaluate() throws Throwable
			{
				try
				{
					start();
					connectInstrument();
					base.evaluate();
				}
				finally
				{
					restore();
				}
			}
		};
	}

	/**
	 * Gives the JVM its home and working folder properties back and disconnects the instrument,
	 * for the tests that follow.
	 */
	public static synchronized void restore()
	{
		System.setProperty("user.home", s_OriginalHome);
		System.setProperty("user.dir", s_OriginalDir);
		if (s_Emulator != null)
		{
			try
			{
				ScanManager.getSharedInstance().disconnectScanner();
				s_Emulator.closeSocket();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			finally
			{
				s_Emulator = null;
			}
		}
	}

	/** Reads a private field of a component, for the tests that look inside a dialog or panel. */
	public static Object field(Object owner, String name)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
