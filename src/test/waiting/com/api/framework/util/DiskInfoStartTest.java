package com.api.framework.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DiskInfoStartTest
{
	@Test
	public void printsTheSpaceOfDriveC()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			DiskInfo.main(new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}
		// Outside Windows and macOS there is no drive C: and every size is -1.
		assertTrue(out.toString(), out.toString().startsWith("Disk Info for C: TotalBytesAvail:"
				+ (Platform.getPlatform() > 1 ? "-1 FreeBytes:-1 FreeBytesAvailable:-1" : "")));
	}
}
