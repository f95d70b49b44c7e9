package com.api.applications.boxer.config;

import static org.junit.Assert.assertFalse;

import com.api.applications.boxer.ui.TestImagerApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class LicensingConfigTest
{
	@Test
	public void featuresNamedInWrittenLicenceFilesStayUnlicensed() throws Exception
	{
		// The licence files are looked for in the application folder, user.dir.
		File appDir = TestImagerApplication.start();
		File apiLic = new File(appDir, "api.lic");
		File geLic = new File(appDir, "ge.lic");
		// The licences are read once, by the first getInstance(): read them anew for this test.
		Field shared = LicensingConfig.class.getDeclaredField("s_LicensingSetup");
		shared.setAccessible(true);
		// Kept so it can be put back, and later tests then see the instance they had before.
		Object earlier = shared.get(null);
		try
		{
			// One file for each checker: with FEATURE and KEY it goes to APIL, otherwise to gel.
			Files.write(apiLic.toPath(),
				("FEATURE " + LicensingConfig.PLATE_HEATING_LICENSE_FEATURE + " 1.0 KEY=0000\n").getBytes(StandardCharsets.US_ASCII));
			Files.write(geLic.toPath(),
				(LicensingConfig.THREED_DECONV_LICENSE_FEATURE + " 1.0\n").getBytes(StandardCharsets.US_ASCII));
			// Cleared so getInstance reads the two files just written.
			shared.set(null, null);
			LicensingConfig config = LicensingConfig.getInstance();
			// The feature is named in a written file yet stays unlicensed: the file alone grants
			// nothing.
			assertFalse(config.isLicensed(LicensingConfig.PLATE_HEATING_LICENSE_FEATURE));
			assertFalse(config.isLicensed(LicensingConfig.THREED_DECONV_LICENSE_FEATURE));
		}
		finally
		{
			shared.set(null, earlier);
			// Removed so no other test reads these licence files.
			apiLic.delete();
			geLic.delete();
			TestImagerApplication.restore();
		}
	}
}
