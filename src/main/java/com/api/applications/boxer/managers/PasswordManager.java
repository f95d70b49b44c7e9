package com.api.applications.boxer.managers;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.util.Debug;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords and fingerprints of protocols, and the service mode password.
 *
 * A password is kept only as its fingerprint (SHA-256, hex). A protocol fingerprint is the
 * fingerprint of the protocol's content (its protocol file text without the fingerprint itself)
 * together with the lock state it records: locked by an administrator, unlocked by an
 * administrator, or protected by a user's password. A protocol whose stored fingerprint matches
 * none of the three was written by an older version or modified outside the application.
 *
 * The service password is checked against the fingerprint kept in SERVICE_PASSWORD_FILE in the
 * shared application data folder; without that file no password opens service mode.
 */
public class PasswordManager
{
	public static final String     SERVICE_PASSWORD_FILE = "ServicePassword.txt";

	private static final String    LOCKED                = "locked by administrator";
	private static final String    UNLOCKED              = "unlocked by administrator";
	private static final String    PASSWORD_LOCKED       = "password locked";

	private static PasswordManager s_SharedInstance;

	public static synchronized PasswordManager getSharedInstance()
	{
		if (s_SharedInstance == null)
		{
			s_SharedInstance = new PasswordManager();
		}
		return s_SharedInstance;
	}

	/**
	 * SHA-256 of the text's UTF-8 bytes, as 64 lowercase hex characters. "%02x" keeps the leading
	 * zero, so the byte 0x0a gives "0a" and never "a".
	 */
	private static String _digest(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The protocol as its file holds it, less the fingerprint attribute, so that the fingerprint
	 * does not depend on itself.
	 */
	private static String _getProtocolContent(AcquisitionProtocol protocol)
	{
		XmlWriter writer = new XmlWriter();
		ProtocolConfig.writeFile(protocol, null, writer);
		// Removes only the first fingerprint attribute and the whitespace before it; every other
		// attribute and all other text stay in the fingerprinted content.
		return writer.asString().replaceFirst("\\sfingerprint=\"[^\"]*\"", "");
	}

	private static String _getFingerPrint(AcquisitionProtocol protocol, String lockState)
	{
		// The lock state comes first, with a newline after it, so the same protocol gives a
		// different fingerprint for each of the three states.
		return _digest(lockState + "\n" + _getProtocolContent(protocol));
	}

	public String getLockedProtocolFingerPrint(AcquisitionProtocol protocol)
	{
		return _getFingerPrint(protocol, LOCKED);
	}

	public String getUnLockedProtocolFingerPrint(AcquisitionProtocol protocol)
	{
		return _getFingerPrint(protocol, UNLOCKED);
	}

	public String getProtocolFingerPrint(AcquisitionProtocol protocol)
	{
		return _getFingerPrint(protocol, PASSWORD_LOCKED);
	}

	/**
	 * @return the fingerprint a protocol stores for this password ("" gives the fingerprint of
	 *         "no password")
	 */
	public String getProtocolPasswordFingerPrint(String password)
	{
		// A null password gets the same fingerprint as the empty one.
		return _digest(password != null ? password : "");
	}

	/**
	 * @return true when the stored password fingerprint is that of a real (non-empty) password
	 */
	public boolean protocolPasswordExists(String encryptedPassword)
	{
		// An empty or missing stored value and the fingerprint of "" both mean there is no
		// password.
		return encryptedPassword != null && encryptedPassword.length() > 0
		        && !encryptedPassword.equals(getProtocolPasswordFingerPrint(""));
	}

	public boolean isServicePasswordCorrect(String password)
	{
		File file = new File(BoxerUtil.getSharedInstance().getUserAppDataDir_shared(), SERVICE_PASSWORD_FILE);
		if (password == null || !file.isFile())
		{
			Debug.warn("No service password is set up (" + file.getAbsolutePath() + ")");
			return false;
		}
		try
		{
			// Trimming drops a trailing newline or spaces left in the file.
			String expected = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
			// An empty file opens nothing. The comparison ignores case, so an upper-case hex
			// fingerprint in the file still matches.
			return expected.length() > 0 && expected.equalsIgnoreCase(_digest(password));
		}
		catch (Exception e)
		{
			Debug.warn("Cannot read the service password: " + e.getMessage());
			return false;
		}
	}
}
