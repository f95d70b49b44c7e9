/*
 * The first test captures standard output while main runs without arguments, expecting -1 sizes
 * off Windows. The second sets os.name to Windows and expects getDiskInfo to fail with -1 sizes;
 * both restore the global they change.
 */
package com.api.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DiskInfoTest
{
	@Test
	public void commandLineToolPrintsUnknownSizesOffWindows()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			DiskInfo.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("Disk Info for C: TotalBytesAvail:-1 FreeBytes:-1 FreeBytesAvailable:-1", printed.toString().trim());
	}

	@Test
	public void windowsBranchWithoutNativeBridgeGivesUnknownSizes()
	{
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try
		{
			DiskInfo info = new DiskInfo();
			assertFalse(info.getDiskInfo("C:\\"));
			assertEquals(-1, info.getTotalBytes());
			assertEquals(-1, info.getFreeBytesAvailable());
		}
		finally
		{
			System.setProperty("os.name", osName);
		}
	}
}
