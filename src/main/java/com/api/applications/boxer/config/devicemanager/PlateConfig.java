package com.api.applications.boxer.config.devicemanager;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.xml.AcquisitionProtocolSAXContentHandler;
import com.api.applications.boxer.utils.Unicode;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.xml.sax.SAXException;

/**
 * The plate and slide definitions of the device manager. Each device is one ".xplt" file holding a
 * PlateList with one Plate element (a slide is a Plate element with SampleHolderType "Slide
 * Holder"), as written by XmlWriter.elementPlate. The factory definitions live in the application
 * plate folder, the user's own and customised ones in the user plate folder; a user file replaces
 * the factory device of the same name. When the application folder holds no definitions, the
 * definitions shipped with the program (FACTORY_DEFINITIONS, a PlateList of several devices) are
 * written into it, one file per device. The definitions are read on first use and again by
 * loadConfig.
 */
public class PlateConfig
{
	/**
	 * Where a device's definition file is found.
	 */
	public enum DeviceLocation
	{
		USER_DEVICE, APPLICATION_DEVICE, EMPTY_DEVICE
	}

	public static final String  FACTORY_DEFINITIONS = "FactoryPlates.xml";

	private static final String DEVICE_FILE_EXTENSION = ".xplt";
	/** The device manager's tree node names, as returned by whatIsIt. */
	private static final String PLATES = "Plates";
	private static final String SLIDES = "Slide Holders";

	private static HashMap<String, Plate> m_Plates = new HashMap<String, Plate>();
	private static HashMap<String, Slide> m_Slides = new HashMap<String, Slide>();
	private static boolean                s_Loaded = false;

	/**
	 * The definitions are read on first use.
	 */
	private static void _ensureLoaded()
	{
		// Once loadConfig has started, s_Loaded stays true even if it throws. A failed load is not
		// retried, and the maps keep whatever was read before the failure.
		if (!s_Loaded)
		{
			try
			{
				loadConfig();
			}
			catch (Exception e)
			{
				Debug.warn("PlateConfig: cannot read the plate definitions: " + e.getMessage());
			}
		}
	}

	public static HashMap<String, Plate> getPlates()
	{
		_ensureLoaded();
		// This is the live map, not a copy. loadConfig clears and refills it, so callers that hold
		// it see the reload.
		return m_Plates;
	}

	public static HashMap<String, Slide> getSlides()
	{
		_ensureLoaded();
		return m_Slides;
	}

	/**
	 * @return the plates sorted by name
	 */
	public static SortableVector<Plate> getSortedPlates()
	{
		SortableVector<Plate> plates = new SortableVector<Plate>(getPlates().values());
		plates.setObjectType(new Plate(null));
		plates.sort(Device.SORT_ATTR_NAME);
		return plates;
	}

	/**
	 * @return the slides sorted by name
	 */
	public static SortableVector<Slide> getSortedSlides()
	{
		SortableVector<Slide> slides = new SortableVector<Slide>(getSlides().values());
		slides.setObjectType(new Slide(null));
		slides.sort(Device.SORT_ATTR_NAME);
		return slides;
	}

	public static String getUserRepositoryPath()
	{
		return PreferenceConfigInfo.getSharedInstance().getUserPlateDefinitionDir();
	}

	private static String _getApplicationRepositoryPath()
	{
		return PreferenceConfigInfo.getSharedInstance().getApplicationPlateDefinitionDir();
	}

	/**
	 * @return the file of the same name in the user plate folder
	 */
	public static File asUserFile(File file)
	{
		return new File(getUserRepositoryPath(), file.getName());
	}

	/**
	 * @return the file of the same name in the application (factory) plate folder
	 */
	public static File asApplicationFile(File file)
	{
		return new File(_getApplicationRepositoryPath(), file.getName());
	}

	/**
	 * @param device a device file, its path or its base name ("empty" or "" for no device)
	 */
	public static DeviceLocation getDeviceLocation(String device)
	{
		// Null or "" means no device. Any other text is looked up as a file in the plate folders.
		if (device == null || device.length() == 0)
		{
			return DeviceLocation.EMPTY_DEVICE;
		}
		// Only the file name is used, because asUserFile and asApplicationFile keep just
		// getName(). For example, "a/b/X" is looked up as "X.xplt" in each plate folder, and the
		// user folder is checked first.
		File file = new File(device.endsWith(DEVICE_FILE_EXTENSION) ? device : device + DEVICE_FILE_EXTENSION);
		if (asUserFile(file).exists())
		{
			return DeviceLocation.USER_DEVICE;
		}
		if (asApplicationFile(file).exists())
		{
			return DeviceLocation.APPLICATION_DEVICE;
		}
		return DeviceLocation.EMPTY_DEVICE;
	}

	/**
	 * Reads all definitions again: first the factory ones, then the user's, which replace factory
	 * devices of the same name.
	 */
	public static void loadConfig() throws Exception
	{
		// set first: reading a device builds a protocol, which looks up the plates
		s_Loaded = true;
		// Both maps are emptied first so that devices whose files were removed do not survive a
		// reload.
		m_Plates.clear();
		m_Slides.clear();

		File applicationDir = new File(_getApplicationRepositoryPath());
		// Factory definitions are installed only into a folder with no ".xplt" file at all. A
		// folder holding even one definition is left as it is.
		if (_listDeviceFiles(applicationDir).length == 0)
		{
			_installFactoryDefinitions(applicationDir);
		}
		// Application files are read before user files. A user device whose name matches a factory
		// device therefore overwrites it in the map, because the key is the device name inside the
		// file, not the file name.
		for (File file : _listDeviceFiles(applicationDir))
		{
			_loadFileLogged(file);
		}
		for (File file : _listDeviceFiles(new File(getUserRepositoryPath())))
		{
			_loadFileLogged(file);
		}
		Debug.info("PlateConfig: " + m_Plates.size() + " plates and " + m_Slides.size() + " slides loaded");
	}

	/**
	 * Reads one device file and adds its plate or slide to the definitions.
	 */
	public static void loadFile(File file) throws Exception
	{
		// The file is parsed here and parsed again by readPlate or readSlide.
		String kind = whatIsIt(file);
		if (PLATES.equals(kind))
		{
			readPlate(file, true);
		}
		else if (SLIDES.equals(kind))
		{
			readSlide(file, true);
		}
		else
		{
			throw new Exception("No plate or slide definition in " + file.getAbsolutePath());
		}
	}

	/**
	 * @return "Plates" or "Slide Holders" for a file holding a plate or a slide, else null
	 */
	public static String whatIsIt(File file) throws Exception
	{
		IDevice device = _readDevice(file);
		if (device instanceof Plate)
		{
			return PLATES;
		}
		if (device instanceof Slide)
		{
			return SLIDES;
		}
		return null;
	}

	public static Plate readPlate(File file) throws Exception
	{
		return readPlate(file, true);
	}

	/**
	 * @param addToConfig whether the plate read also goes into the definitions (getPlates)
	 * @return the plate of the file, or null when it holds none
	 */
	public static Plate readPlate(File file, boolean addToConfig) throws Exception
	{
		IDevice device = _readDevice(file);
		if (!(device instanceof Plate))
		{
			return null;
		}
		Plate plate = (Plate) device;
		if (addToConfig)
		{
			// The key is the plate name. A later file with the same name replaces the earlier
			// plate.
			m_Plates.put(plate.getName(), plate);
		}
		return plate;
	}

	public static Slide readSlide(File file) throws Exception
	{
		return readSlide(file, true);
	}

	/**
	 * @param addToConfig whether the slide read also goes into the definitions (getSlides)
	 * @return the slide of the file, or null when it holds none
	 */
	public static Slide readSlide(File file, boolean addToConfig) throws Exception
	{
		IDevice device = _readDevice(file);
		if (!(device instanceof Slide))
		{
			return null;
		}
		Slide slide = (Slide) device;
		if (addToConfig)
		{
			m_Slides.put(slide.getName(), slide);
		}
		return slide;
	}

	private static File[] _listDeviceFiles(File dir)
	{
		// The extension test ignores case, so "X.XPLT" is also read. listFiles returns null for a
		// missing or unreadable folder, which is turned into an empty array.
		File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(DEVICE_FILE_EXTENSION));
		return files != null ? files : new File[0];
	}

	private static void _loadFileLogged(File file)
	{
		try
		{
			loadFile(file);
		}
		catch (Exception e)
		{
			Debug.warn("PlateConfig: cannot read " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	/**
	 * @return the last device of the file, its file configuration set to the file
	 */
	private static IDevice _readDevice(File file) throws Exception
	{
		List<IDevice> devices = _readDevices(file);
		if (devices.isEmpty())
		{
			return null;
		}
		// If a file holds several Plate elements, only the last one counts.
		IDevice device = devices.get(devices.size() - 1);
		device.setFileConfiguration(file.getAbsolutePath());
		return device;
	}

	/**
	 * Parses a PlateList with the protocol handler, which hands each Plate element it closes to
	 * its protocol; every device handed over is collected.
	 */
	private static List<IDevice> _readDevices(File file) throws Exception
	{
		final List<IDevice> devices = new ArrayList<IDevice>();
		AcquisitionProtocolSAXContentHandler handler = new AcquisitionProtocolSAXContentHandler(file)
		{
			@Override
			public void endElement(String namespaceURI, String localName, String qName) throws SAXException
			{
				super.endElement(namespaceURI, localName, qName);
				// The device is taken after super.endElement, which is when the handler's protocol
				// holds the device that the closing Plate element built.
				if (qName.equals("Plate") && getProtocol().getDevice() != null)
				{
					devices.add(getProtocol().getDevice());
				}
			}
		};
		SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
		return devices;
	}

	/**
	 * Writes each device (Plate element) of the shipped definitions into its own file in the
	 * given folder, as a PlateList holding that one element. The elements are copied as they are,
	 * so nothing of the application's configuration is needed yet.
	 */
	private static void _installFactoryDefinitions(File applicationDir) throws Exception
	{
		InputStream in = PlateConfig.class.getResourceAsStream(FACTORY_DEFINITIONS);
		if (in == null)
		{
			Debug.warn("PlateConfig: the shipped plate definitions " + FACTORY_DEFINITIONS + " are missing");
			return;
		}
		Document definitions;
		try
		{
			definitions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		finally
		{
			in.close();
		}
		// The folder is created only when it does not exist. A folder that cannot be created stops
		// the installation before any file is written.
		if (!applicationDir.exists() && !applicationDir.mkdirs())
		{
			throw new Exception("Cannot create the plate folder " + applicationDir.getAbsolutePath());
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		// This finds every Plate element under the root, in document order, and each one becomes
		// its own file.
		NodeList devices = definitions.getDocumentElement().getElementsByTagName("Plate");
		for (int i = 0; i < devices.getLength(); i++)
		{
			Element device = (Element) devices.item(i);
			Document file = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element plateList = file.createElement("PlateList");
			plateList.setAttribute("version", "1.0");
			file.appendChild(plateList);
			// A node from one document cannot be appended to another, so a deep copy is imported
			// into the new document.
			plateList.appendChild(file.importNode(device, true));
			// The file name is the encoded name attribute. Two devices with the same name write
			// the same file, and the later one wins.
			transformer.transform(new DOMSource(file), new StreamResult(
			        new File(applicationDir, Unicode.encode(device.getAttribute("name")) + DEVICE_FILE_EXTENSION)));
		}
	}
}
