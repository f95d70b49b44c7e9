package com.api.applications.boxer.ui.frames;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Nanomotion3FirmwareUpdaterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The filter the firmware file chooser gets for a Cytell product (the updater logs under the
	 * home, a temporary one here).
	 */
	@Test
	public void cytellUpdaterOffersItsHexFiles() throws Exception
	{
		String home = System.getProperty("user.home");
		// Set before the updater is built, since it logs under the home; restored in finally for
		// later tests.
		System.setProperty("user.home", tmp.getRoot().getPath());
		try
		{
			FileFilter filter = new Nanomotion3FirmwareUpdater("Cytell Utility")._getFirmwareFileFilter();
			// A .hex file is offered, other files are not.
			assertTrue(filter.accept(new File("N3Box_2.1.hex")));
			assertFalse(filter.accept(new File("notes.txt")));
		}
		finally
		{
			System.setProperty("user.home", home);
		}
	}
}
