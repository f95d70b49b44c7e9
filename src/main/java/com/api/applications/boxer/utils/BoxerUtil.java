package com.api.applications.boxer.utils;

import com.api.applications.boxer.IncellConstants;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXParseException;

/**
 * Helpers of the applications: their data and log folders, file copies, the host's network
 * identity, rounding and the text form of name lists.
 *
 * Folders: the personal data folder is <APPDATA or home>/<company>/<application>, the shared one
 * <ProgramData or home>/<company>/<application> (the same folder outside Windows); logs go to
 * "Logs" under the personal folder.
 */
public class BoxerUtil
{
	private static final String     LIST_SEPARATOR = ";";
	private static final long       TIME_ZONE_STEP_MS = 15 * 60 * 1000L;

	private static BoxerUtil        s_SharedInstance;

	public static synchronized BoxerUtil getSharedInstance()
	{
		if (s_SharedInstance == null)
		{
			s_SharedInstance = new BoxerUtil();
		}
		return s_SharedInstance;
	}

	/**
	 * @return value rounded half up to the given number of decimals, e.g. round(1.005, 2) = 1.01
	 */
	public static Double round(double value, int decimals)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return value;
		}
		return Double.valueOf(new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue());
	}

	/**
	 * @return the names joined by ";" ("" for none)
	 */
	public static String stringifyStringVector(Vector<String> names)
	{
		if (names == null)
		{
			return "";
		}
		return String.join(LIST_SEPARATOR, names);
	}

	/**
	 * @return the names of a text written by stringifyStringVector (empty for null or "")
	 */
	public static Vector<String> unstringifyStringVector(String text)
	{
		Vector<String> names = new Vector<String>();
		if (text != null && text.length() > 0)
		{
			for (String name : text.split(LIST_SEPARATOR))
			{
				if (name.length() > 0)
				{
					names.add(name);
				}
			}
		}
		return names;
	}

	/**
	 * Image time stamps come from the instrument clock, which may run in another time zone than
	 * the computer that wrote the creation time. The correction is the difference of the two times
	 * rounded to whole quarter hours (time zones differ by multiples of 15 minutes), e.g. an image
	 * at 10:00:05 instrument time in a stack created at 11:00:00 local time gives +1 hour.
	 *
	 * @return the milliseconds to add to instrument times to get local times
	 */
	public static long timeZoneCorrection(long instrumentTime_ms, long localTime_ms)
	{
		return Math.round((double) (localTime_ms - instrumentTime_ms) / TIME_ZONE_STEP_MS) * TIME_ZONE_STEP_MS;
	}

	private static boolean _isWindows()
	{
		return Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS;
	}

	private static String _getApplicationName()
	{
		BaseApplication application = BaseApplication.getInstance();
		return application != null ? application.getApplicationName() : null;
	}

	private static String _getCompanyFolder(String base)
	{
		return base + File.separator + IncellConstants.COMPANY_FOLDER_NAME;
	}

	private static String _getPersonalBase()
	{
		String base = _isWindows() ? System.getenv("APPDATA") : null;
		return base != null ? base : System.getProperty("user.home");
	}

	private static String _getSharedBase()
	{
		String base = null;
		if (_isWindows())
		{
			base = System.getenv("ProgramData");
			if (base == null)
			{
				base = System.getenv("ALLUSERSPROFILE");
			}
		}
		return base != null ? base : System.getProperty("user.home");
	}

	private static String _inApplicationFolder(String base)
	{
		String folder = _getCompanyFolder(base);
		String applicationName = _getApplicationName();
		return applicationName != null ? folder + File.separator + applicationName : folder;
	}

	public String getUserAppDataDir_personal()
	{
		return _inApplicationFolder(_getPersonalBase());
	}

	public String getUserAppDataDir_shared()
	{
		return _inApplicationFolder(_getSharedBase());
	}

	public String getLogFolder()
	{
		return getUserAppDataDir_personal() + File.separator + "Logs";
	}

	/**
	 * @return the log folder of a tool running without an application (installers, updaters)
	 */
	public String getLogFolder(String productName)
	{
		return _getCompanyFolder(_getPersonalBase()) + File.separator + productName + File.separator + "Logs";
	}

	public String getFullLogFileName()
	{
		return getLogFolder() + File.separator + "INCellAnalyzer_log.txt";
	}

	/**
	 * @return the places a program of that name may be installed, most likely first
	 */
	public String[] getProgramPath(String executable)
	{
		List<String> paths = new ArrayList<String>();
		String searchPath = System.getenv("PATH");
		if (searchPath != null)
		{
			for (String dir : searchPath.split(File.pathSeparator))
			{
				if (dir.length() > 0)
				{
					paths.add(dir + File.separator + executable);
				}
			}
		}
		String baseName = executable.replaceFirst("\\.[^.]*$", "");
		for (String variable : new String[] { "ProgramFiles", "ProgramFiles(x86)", "ProgramW6432" })
		{
			String dir = System.getenv(variable);
			if (dir != null)
			{
				paths.add(dir + File.separator + executable);
				paths.add(dir + File.separator + baseName + File.separator + executable);
			}
		}
		return paths.toArray(new String[0]);
	}

	public void copyFile(File source, File destination) throws IOException
	{
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies by channel transfer, which lets the system move the bytes without passing them
	 * through the Java heap (large images, network drives).
	 */
	public void copyFileFast(File source, File destination) throws IOException
	{
		try (FileChannel in = FileChannel.open(source.toPath(), StandardOpenOption.READ);
		     FileChannel out = FileChannel.open(destination.toPath(), StandardOpenOption.CREATE,
		                                        StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING))
		{
			long size = in.size();
			long position = 0;
			while (position < size)
			{
				position += in.transferTo(position, size - position, out);
			}
		}
	}

	/**
	 * Deletes the files that exist; null entries are skipped.
	 */
	public void deleteFiles(File[] files) throws IOException
	{
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file != null && file.exists() && !file.delete())
			{
				throw new IOException("Cannot delete " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * @return true when the protocol file carries the fingerprint of a protocol locked by an
	 *         administrator
	 * @throws SAXParseException when the file is not a well-formed protocol
	 */
	public boolean isProtocolLockedByAdministrator(File protocolFile) throws SAXParseException
	{
		try
		{
			return isProtocolLockedByAdministrator(ProtocolConfig.loadFile(protocolFile, false));
		}
		catch (SAXParseException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Debug.warn("Cannot read the protocol " + protocolFile + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * @return true when the protocol carries the fingerprint of a protocol locked by an
	 *         administrator
	 */
	public boolean isProtocolLockedByAdministrator(AcquisitionProtocol protocol)
	{
		String fingerPrint = protocol.getFingerPrint();
		return fingerPrint != null && fingerPrint.equals(PasswordManager.getSharedInstance().getLockedProtocolFingerPrint(protocol));
	}

	/**
	 * Ends every process running the given program (Windows only; elsewhere nothing to do).
	 */
	public void terminateWindowsProcess(String imageName)
	{
		if (!_isWindows())
		{
			return;
		}
		try
		{
			Process process = new ProcessBuilder("taskkill", "/F", "/IM", imageName).redirectErrorStream(true).start();
			process.getInputStream().readAllBytes();
			process.waitFor();
		}
		catch (Exception e)
		{
			Debug.warn("Cannot terminate " + imageName + ": " + e.getMessage());
		}
	}

	public String getIPAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (IOException e)
		{
			return "Unknown";
		}
	}

	/**
	 * @return the hardware addresses of the host's network interfaces (loopback excluded), in a
	 *         stable order
	 */
	private List<byte[]> _getMAC_Addresses()
	{
		List<byte[]> addresses = new ArrayList<byte[]>();
		List<String> seen = new ArrayList<String>();
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			interfaces.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
			for (NetworkInterface networkInterface : interfaces)
			{
				byte[] mac = networkInterface.getHardwareAddress();
				if (mac != null && mac.length > 0 && !networkInterface.isLoopback())
				{
					String text = _format(mac, "");
					if (!seen.contains(text))
					{
						seen.add(text);
						addresses.add(mac);
					}
				}
			}
		}
		catch (SocketException e)
		{
			Debug.warn("Cannot list the network interfaces: " + e.getMessage());
		}
		return addresses;
	}

	private static String _format(byte[] mac, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++)
		{
			if (i > 0)
			{
				sb.append(separator);
			}
			sb.append(String.format("%02X", mac[i]));
		}
		return sb.toString();
	}

	public int getNumMAC_Addresses()
	{
		return _getMAC_Addresses().size();
	}

	/**
	 * @return the index-th hardware address, its bytes in hex joined by the separator, e.g.
	 *         "00-1A-2B-3C-4D-5E"; "" when there is no such address
	 */
	public String getMAC_Address(int index, String separator)
	{
		List<byte[]> addresses = _getMAC_Addresses();
		if (index < 0 || index >= addresses.size())
		{
			return "";
		}
		return _format(addresses.get(index), separator);
	}
}
