package com.api.applications.boxer.config;

import static org.junit.Assert.assertFalse;

import com.api.framework.applications.BaseApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicensingConfigTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void featuresNamedInWrittenLicenceFilesStayUnlicensed() throws Exception
	{
		// The licence files are looked for in the application folder, user.dir.
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", tmp.getRoot().getPath());
		try
		{
			// One file for each checker: with FEATURE and KEY it goes to APIL, otherwise to gel.
			Files.write(new File(tmp.getRoot(), "api.lic").toPath(),
				("FEATURE " + LicensingConfig.PLATE_HEATING_LICENSE_FEATURE + " 1.0 KEY=0000\n").getBytes(StandardCharsets.US_ASCII));
			Files.write(new File(tmp.getRoot(), "ge.lic").toPath(),
				(LicensingConfig.THREED_DECONV_LICENSE_FEATURE + " 1.0\n").getBytes(StandardCharsets.US_ASCII));
			if (BaseApplication.getInstance() == null)
				new BaseApplication("LicensingConfigTest", "licensingconfigtest") {};
			LicensingConfig config = LicensingConfig.getInstance();
			assertFalse(config.isLicensed(LicensingConfig.PLATE_HEATING_LICENSE_FEATURE));
			assertFalse(config.isLicensed(LicensingConfig.THREED_DECONV_LICENSE_FEATURE));
		}
		finally
		{
			System.setProperty("user.dir", userDir);
		}
	}
}
