package com.api.applications.boxer;

import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;
import com.api.icsconnector.emulator.ICSEmulatorServerSocket;
import com.api.icsconnector.managers.ScanManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The data classes read the running application (its name, folders, configuration, imaging
 * modes) and the instrument (its objective). This makes an IN Cell 2000 application object the
 * running application the way BaseApplication's constructor does, without the program's start
 * (no splash, no windows), registers its imaging modes as the start does, and connects the scan
 * manager to the project's instrument emulator on a free localhost port. The installation and the
 * user's home are a fresh temporary folder holding the configuration and the data folders an
 * installation fills; the plate definitions are installed there by PlateConfig.
 */
public final class InstrumentApplicationFixture
{
	private static final int EMULATOR_TYPE_CYTELL = 2;

	private static File s_Folder;

	private InstrumentApplicationFixture()
	{
	}

	/**
	 * @return the folder standing for the installation and the user's home
	 */
	public static synchronized File start() throws Exception
	{
		if (s_Folder == null)
		{
			s_Folder = Files.createTempDirectory("incell-app").toFile();
			File config = new File(s_Folder, "config");
			config.mkdirs();
			Files.write(new File(config, BoxerConstants.APP_NAME + ".xml_default").toPath(),
			            "<config/>\n".getBytes(StandardCharsets.US_ASCII));
			Files.write(new File(config, DeltaVisionObjectiveLensConfigEngine.DVLENSES_FILE_NAME).toPath(),
			            ("id=12110\nname=4X/0.20\nna=0.20\nmagn=4\nwd=20.0\n"
			             + "id=12111\nname=10X/0.45\nna=0.45\nmagn=10\nwd=4.0\n").getBytes(StandardCharsets.US_ASCII));
			System.setProperty("user.dir", s_Folder.getAbsolutePath());
			System.setProperty("user.home", s_Folder.getAbsolutePath());

			Constructor<?> constructor = sun.reflect.ReflectionFactory.getReflectionFactory()
			        .newConstructorForSerialization(Boxer.class, Object.class.getDeclaredConstructor());
			Boxer application = (Boxer) constructor.newInstance();
			Method init = BaseApplication.class.getDeclaredMethod("_init", String.class, String.class);
			init.setAccessible(true);
			init.invoke(application, BoxerConstants.APP_NAME, BoxerConstants.ROOT_PREFERENCE_NAME + "_test");
			ImageModeConfig.registerImageModes(application);

			PreferenceConfigInfo preferences = PreferenceConfigInfo.getSharedInstance();
			for (String folder : new String[] { preferences.getApplicationAcquisitionProtocolDir(),
			        preferences.getApplicationReviewScanAnalysisDir(), preferences.getApplicationOpticalTransformFunctionDir() })
			{
				new File(folder).mkdirs();
				Files.write(new File(folder, "README.txt").toPath(), new byte[0]);
			}
			PlateConfig.loadConfig();

			int port;
			try (ServerSocket socket = new ServerSocket(0))
			{
				port = socket.getLocalPort();
			}
			ICSEmulatorServerSocket emulator = new ICSEmulatorServerSocket();
			emulator.setCurrentICSEmulatorCommandEngine(new ICSEmulatorCommandEngineForIncell(EMULATOR_TYPE_CYTELL));
			emulator.createServerSocket(port);
			ScanManager.getSharedInstance().connectToScanner("localhost", port);
			ScanManager.getSharedInstance().initializeScanManager();
		}
		return s_Folder;
	}
}
