package com.api.applications.boxer.ui;

import com.api.applications.boxer.IncellConstants;
import com.api.framework.applications.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: an imager application installed in a fresh temporary folder, which is the
 * application folder (config/) and the user's home (application data), as the UI code expects
 * from a started application. Installed and started once per test JVM; between start() and
 * restore() the JVM's home and working folder properties point at it.
 */
public final class TestImagerApplication
{
	public static final String NAME = "Test Imager";

	/** The lens definitions in config/dvlenses.tab */
	public static final int[] DEFINED_LENSES = { 12110, 12111, 12206, 12409 };

	private static File s_Home = null;
	private static String s_OriginalHome;
	private static String s_OriginalDir;

	private TestImagerApplication()
	{
	}

	public static synchronized File start() throws IOException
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
			dvlenses.append("id=").append(id).append("\nname=Lens ").append(id).append("\nmagn=10\nna=0.45\n");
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

		new BaseApplication(NAME, "test_imager")
		{
		};
		return s_Home;
	}

	/**
	 * Gives the JVM its home and working folder properties back, for the tests that follow.
	 */
	public static synchronized void restore()
	{
		System.setProperty("user.home", s_OriginalHome);
		System.setProperty("user.dir", s_OriginalDir);
	}
}
