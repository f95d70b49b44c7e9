package com.jscape.inet.scp;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jscape.inet.LocalSshServer;
import com.jscape.inet.ssh.util.SshParameters;

/**
 * Upload and download as ScpHandler and the configuration editor use them.
 */
public class ScpTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadedFileArrivesOnServerAndDownloadsBack() throws Exception
	{
		File serverRoot = tmp.newFolder("server");
		byte[] data = new byte[100000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 13 + 5);
		File local = tmp.newFile("ic601.ini");
		Files.write(local.toPath(), data);

		try (LocalSshServer server = new LocalSshServer(serverRoot))
		{
			Scp scp = new Scp(new SshParameters("localhost", LocalSshServer.USER, LocalSshServer.PASSWORD));
			scp.connect();
			scp.upload(local, "/");
			scp.setLocalDir(tmp.newFolder("back"));
			File back = scp.download("/", "ic601.ini");
			scp.disconnect();

			assertArrayEquals(data, Files.readAllBytes(new File(serverRoot, "ic601.ini").toPath()));
			assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		}
	}
}
