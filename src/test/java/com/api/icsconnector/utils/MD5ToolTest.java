/*
 * Compares MD5Tool.getFileMessageDigest with the JDK's MD5 MessageDigest over a 5000-byte file,
 * and checks that a missing file gives an empty string.
 */
package com.api.icsconnector.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MD5ToolTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileDigestMatchesMd5OverSeveralBlocks() throws Exception
	{
		// Five thousand bytes of varied content, so the file is read in more than one block.
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31 + 7);
		File f = tmp.newFile("protocol.xml");
		Files.write(f.toPath(), data);
		// BigInteger(1, ...) treats the digest as positive, and %032x pads it to 32 hex digits so
		// leading zero bytes are kept.
		String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		// Compared in lower case, so the tool may return either case.
		assertEquals(expected, new MD5Tool().getFileMessageDigest(f.getPath()).toLowerCase());
	}

	@Test
	public void missingFileGivesEmptyDigest()
	{
		// A missing file gives an empty digest rather than an exception.
		assertEquals("", new MD5Tool().getFileMessageDigest(new File(tmp.getRoot(), "none").getPath()));
	}
}
