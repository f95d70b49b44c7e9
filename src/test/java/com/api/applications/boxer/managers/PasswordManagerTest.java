/*
 * With the test application connected to an instrument for the whole class, checks that a protocol
 * fingerprinted by PasswordManager and written by ProtocolConfig is seen as locked by the
 * administrator, and that renaming it in the file drops the lock. Also checks the service password
 * is refused both empty and as a plain word.
 */
package com.api.applications.boxer.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.utils.BoxerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;

public class PasswordManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@ClassRule
	public static TestRule application = TestImagerApplication.connectedInstrument();

	@Test
	public void administratorLockSurvivesSavingAndIsLostByEditingTheFile() throws Exception
	{
		AcquisitionProtocol protocol = new AcquisitionProtocol(true);
		protocol.setNameP("Locked");
		// The fingerprint is taken after the name is set, and the rename below breaks the lock, so
		// the name is covered by it.
		protocol.setfingerPrint(PasswordManager.getSharedInstance().getLockedProtocolFingerPrint(protocol));
		File file = tmp.newFile("Locked.xaqp");
		ProtocolConfig.writeFile(protocol, file, null);
		assertTrue(BoxerUtil.getSharedInstance().isProtocolLockedByAdministrator(file));

		// Read and written as ISO-8859-1 so every byte round-trips unchanged except the replaced
		// name attribute.
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		Files.write(file.toPath(), text.replace("name=\"Locked\"", "name=\"Changed\"").getBytes(StandardCharsets.ISO_8859_1));
		assertFalse(BoxerUtil.getSharedInstance().isProtocolLockedByAdministrator(file));
	}

	@Test
	public void servicePasswordIsRefusedWhileNoneIsSetUp()
	{
		assertFalse(PasswordManager.getSharedInstance().isServicePasswordCorrect(""));
		assertFalse(PasswordManager.getSharedInstance().isServicePasswordCorrect("service"));
	}
}
