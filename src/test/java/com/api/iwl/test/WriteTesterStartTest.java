package com.api.iwl.test;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * WriteTester writes 10 MB to "c:\Users\sample\test1\test.data", outside Windows a file of that
 * name in the working folder (the start tests run in target/starts).
 */
public class WriteTesterStartTest
{
	@Test
	public void writesTenMegabytes() throws Exception
	{
		File written = new File("c:\\Users\\sample\\test1\\test.data");
		try
		{
			WriteTester.main(new String[0]);
			// Polls the size for up to 150 × 200 ms = 30 s, as main may return before the file is
			// complete.
			for (int i = 0; i < 150 && written.length() < 10 * 1024 * 1024; i++)
				Thread.sleep(200);
			assertEquals(10 * 1024 * 1024, written.length());
		}
		finally
		{
			// Gives the writer time to release the file before it is deleted.
			Thread.sleep(500);
			written.delete();
		}
	}
}
