/*
 * Emulates an imaging instrument's command protocol. getResponse matches each command name against
 * an ordered chain of branches, updates emulated stage, filter, heater, laser, liquid-handling and
 * galvo state kept here and in the superclass, and returns a fixed or computed reply ending in the
 * command terminator. The instrument type given to the constructor selects the excitation and
 * emission name lists built by _initChannelMap and the type-specific replies. getPanelImageData
 * serves image bytes per panel from ChannelSampleImageHolder entries, which start as three
 * built-in sample sets and are rebuilt by loadImageMapFromXdce when an ADD_LOG_NOTE names an XDCE
 * file. Loaded files are flipped vertically and kept in a small cache that is cleared whenever
 * width, height or binning change.
 */
package com.api.icsconnector.emulator;

import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.util.Debug;
import com.api.icsconnector.ICScannerConstants;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extends ICSEmulatorCommandEngine and uses its inherited fields for stage position, heater, lamp,
 * lens and panel state. It overrides getResponse, getPanelImageData, applyPSSetupInfo,
 * getIllumFlatness, getIntensityOffset and resetPanelCount.
 */
public class ICSEmulatorCommandEngineForIncell extends ICSEmulatorCommandEngine
{
	/**
	 * Number of default sample-image sets the constructor creates, one holder per slot of
	 * m_ChannelSampleImageHolderList.
	 */
	private final int m_NumberOfSampleImageChannel = 3;
	
	/**
	 * Image holders read by getPanelImageData. With the default sets the array is indexed by
	 * panelIndex modulo its length. After an XDCE load that matched filter names it has
	 * exSize*emSize slots indexed by ex + exSize*em, and slots without images stay null.
	 */
	private ChannelSampleImageHolder[] m_ChannelSampleImageHolderList = null; 
	
	/**
	 * Current emission and excitation indices, reported by the F command. EXEM sets them, where -1
	 * keeps the old value, and applyPSSetupInfo sets them from the last channel.
	 */
	private int m_CurrEmIndex = 0;
	private int m_CurrExIndex = 0;
	/**
	 * Wash and reagent bottle volumes reported by GET_VOLUME. SET_VOLUME writes one value into
	 * both the initial and the current volume of the chosen bottle.
	 */
	private int m_LiquidHandlingWashBottleInitialValue = 10000;
	private int m_LiquidHandlingWashBottleCurrentValue = 7000;
	private int m_LiquidHandlingReagentBottleInitialValue = 10000;
	private int m_LiquidHandlingReagentBottleCurrentValue = 7000;
	/**
	 * Fifteen laser power slots, each 0.5 after _initChannelMap. LASER_POWER and applyPSSetupInfo
	 * write by index and LASER_GET_POWER reads by index, so indices must lie in 0..14.
	 */
	private double[] m_LaserPowerLevels = null;
	/**
	 * Written by SLIT_WIDTH and by applyPSSetupInfo from the last channel's shutter rows.
	 */
	private int     m_ApertureRows = 10;
	/**
	 * Taken from the last channel's subtraction offset by applyPSSetupInfo.
	 */
	private double   m_SubtractionOffset = 0.0;
	/**
	 * Cell-array focus parameters written by LAF_CELLARRAY tokens 1 to 4 and echoed in the same
	 * order by LAF_GET_CELLARRAY.
	 */
	private int     m_LafCellArrayEnabled = 0;
	private int     m_LafCellArrayFirstMinHeight = 5600;
	private double  m_LafCellArrayMinPeakSeparation = 75.0;
	private int     m_LafCellArraySecondMinHeight = 4800;
	/**
	 * Second parameter set, written by LAF_CELLARRAY2 tokens 1 to 3 and echoed in that order by
	 * LAF_GET_CELLARRAY2.
	 */
	private int     m_LafCellArray2Enabled = 0;
	private double  m_LafCellArray212MinPeakSeparation = 80.0;
	private double  m_LafCellArray223MinPeakSeparation = 15.0;
	/**
	 * Day-of-month part of the LAMP_CHANGEDATE reply. It advances by one on each call and wraps
	 * from 30 back to 1.
	 */
	private int		m_ChangeDay = 18;

	/**
	 * Instrument type codes passed to the constructor. Every type-specific branch compares
	 * m_InstrumentType with these, and a value outside 0..6 falls into each branch's default case.
	 */
	public static final int m_TypeBoxer  = 0;
	public static final int m_TypeBlink  = 1;
	public static final int m_TypeLynx   = 2;
	public static final int m_TypeMark2  = 3;
	public static final int m_TypeBearCub = 4;
	public static final int m_TypeBlueFin = 5;
	public static final int m_TypeMahi    = 6;

	/**
	 * Overwritten by the constructor before _initChannelMap reads it.
	 */
	private int m_InstrumentType = m_TypeMahi;

	/**
	 * Reported by LOAD_STATUS. LOAD and LOCK set it and UNLOAD clears it.
	 */
	private boolean m_PlateIsLoaded = false;
	private boolean m_DoorIsLocked = false;
	
	/**
	 * Set to true once loadImageMapFromXdce matches any image to both an excitation and an
	 * emission name, and nothing here sets it back to false. It switches getPanelImageData from
	 * modulo indexing to filter-pair indexing.
	 */
	private boolean			m_IsMapFromXdce = false;
	/**
	 * Excitation and emission names in filter-index order. indexOf on these lists gives the ex and
	 * em values used in the XDCE key formula, and getPanelImageData uses the same values.
	 */
	private Vector<String>	m_ExMap = new Vector<String>();
	private Vector<String>	m_EmMap = new Vector<String>();
	/**
	 * Galvo coordinates per target key. GALVO_SET_AGS_COORDS fills it, GALVO_GET_AGS_COORDS lists
	 * it and GALVO_REMOVE_AGS_COORDS prunes it.
	 */
	private Properties		m_GalvoMap = new Properties();
	
	// for plate camera
    LinkedHashMap<String, ByteArray>  m_ImageMap = new LinkedHashMap<String, ByteArray>();
    
	/**
	 * The type must be stored before _initChannelMap runs, because the filter lists depend on it.
	 * The three default holders each get their own a, b and c TIFF names, one set per d0, d1 and
	 * d2 suffix.
	 */
	public ICSEmulatorCommandEngineForIncell(int type)
	{
		super();
		
		m_InstrumentType = type;
		
		_initChannelMap();
		
		m_ChannelSampleImageHolderList = new ChannelSampleImageHolder[m_NumberOfSampleImageChannel];
		
		String[] imgList_d0 = new String[]{ "sample_image_a_d0.tif", "sample_image_b_d0.tif", "sample_image_c_d0.tif" };
		String[] imgList_d1 = new String[]{ "sample_image_a_d1.tif", "sample_image_b_d1.tif", "sample_image_c_d1.tif" };
		String[] imgList_d2 = new String[]{ "sample_image_a_d2.tif", "sample_image_b_d2.tif", "sample_image_c_d2.tif" };
		
		m_ChannelSampleImageHolderList[0] = new ChannelSampleImageHolder(imgList_d0);
		m_ChannelSampleImageHolderList[1] = new ChannelSampleImageHolder(imgList_d1);
		m_ChannelSampleImageHolderList[2] = new ChannelSampleImageHolder(imgList_d2);
		
		// Seeds one galvo entry under the key "0 0" whose value begins with the current
		// _getGalvoSetTime result, so GALVO_GET_AGS_COORDS lists it until it is removed.
		m_GalvoMap.put("0 0", String.format("%d,%d,%f,%d,%f", _getGalvoSetTime(),37687,218.3,88744,1828.5));
	}

    /**
     * Builds the type-specific name lists by appending without clearing, so it relies on being
     * called once, as the constructor does. List position defines the filter index; for
     * m_TypeMahi, "475" sits at index 2 of the excitation list and "Orange" at index 2 of the
     * emission list.
     */
    protected void _initChannelMap()
    {
        // All fifteen laser slots start at 0.5, whatever the type.
        m_LaserPowerLevels = new double[15];
        for(int i = 0; i < 15; i++) { m_LaserPowerLevels[i] = 0.5; }

        // The m_TypeLynx and m_TypeBearCub branches build identical lists.
        if(m_InstrumentType == m_TypeLynx)
        {
            m_ExMap.add("DAPI");
            m_ExMap.add("FITC");
            m_ExMap.add("Cy3");
            m_ExMap.add("Cy5");
            m_ExMap.add("Transillumination");
            m_ExMap.add("Off");
            m_ExMap.add("Laser_LaserSpot");
            m_ExMap.add("Laser_2X");
            m_ExMap.add("Laser_30X");
            m_ExMap.add("Laser_6X");
            m_ExMap.add("Laser_4X");
            m_ExMap.add("Laser_12X");
            m_ExMap.add("Laser_20X");
            m_ExMap.add("Laser_25X");

            m_EmMap.add("DAPI");
            m_EmMap.add("FITC");
            m_EmMap.add("Cy3");
            m_EmMap.add("Cy5");
            m_EmMap.add("Blank1");
            m_EmMap.add("Block");
        }
        else if(m_InstrumentType == m_TypeBearCub)
        {
            m_ExMap.add("DAPI");
            m_ExMap.add("FITC");
            m_ExMap.add("Cy3");
            m_ExMap.add("Cy5");
            m_ExMap.add("Transillumination");
            m_ExMap.add("Off");
            m_ExMap.add("Laser_LaserSpot");
            m_ExMap.add("Laser_2X");
            m_ExMap.add("Laser_30X");
            m_ExMap.add("Laser_6X");
            m_ExMap.add("Laser_4X");
            m_ExMap.add("Laser_12X");
            m_ExMap.add("Laser_20X");
            m_ExMap.add("Laser_25X");

            m_EmMap.add("DAPI");
            m_EmMap.add("FITC");
            m_EmMap.add("Cy3");
            m_EmMap.add("Cy5");
            m_EmMap.add("Blank1");
            m_EmMap.add("Block");
        }
        else if(m_InstrumentType == m_TypeBlink)
        {
            m_ExMap.add("UV");
            m_ExMap.add("Blue");
            m_ExMap.add("Green");
            m_ExMap.add("Red");
            m_ExMap.add("Brightfield");

            m_EmMap.add("DAPI");
            m_EmMap.add("FITC");
            m_EmMap.add("dsRed");
            m_EmMap.add("Cy5");
            m_EmMap.add("Refl");
            m_EmMap.add("Brightfield");

            // The _Quad names follow the six single-band names, so they take indices 6 to 9.
            m_EmMap.add("DAPI_Quad");
            m_EmMap.add("FITC_Quad");
            m_EmMap.add("dsRed_Quad");
            m_EmMap.add("Cy5_Quad");
        }
        else if(m_InstrumentType == m_TypeBlueFin)
        {
            m_ExMap.add("405");
            m_ExMap.add("488");
            m_ExMap.add("561");
            m_ExMap.add("642");
            m_ExMap.add("Brightfield");

            m_EmMap.add("Blue");
            m_EmMap.add("Green");
            m_EmMap.add("Orange");
            m_EmMap.add("FarRed");
            m_EmMap.add("BlueHS");
            m_EmMap.add("GreenHS");
            m_EmMap.add("OrangeHS");
            m_EmMap.add("FarRedHS");
            m_EmMap.add("Brightfield");

        }
        else if(m_InstrumentType == m_TypeMark2)
        {
            m_ExMap.add("DAPI");
            m_ExMap.add("CFP");
            m_ExMap.add("FITC");
            m_ExMap.add("YFP");
            m_ExMap.add("Cy3");
            m_ExMap.add("TexasRed");
            m_ExMap.add("Cy5");
            m_ExMap.add("Brightfield");

            m_EmMap.add("DAPI");		//(pos 0)
            m_EmMap.add("FITC");		//(pos 1)
            m_EmMap.add("Cy3");			//(pos 2)
            m_EmMap.add("Cy5");			//(pos 3)
            m_EmMap.add("FITC2");		//(pos 4)
            m_EmMap.add("TexasRed");	//(pos 5)
            m_EmMap.add("CFP"); 		//(pos 6)
            m_EmMap.add("YFP"); 		//(pos 7)
            m_EmMap.add("Brightfield");	//(pos 2)

            // The emission order here matches the GET_EM reply for m_TypeMark2, so an emission
            // index refers to the same entry in both.
            m_EmMap.add("DAPI_Quad");	//(pos 8)
            m_EmMap.add("FITC_Quad");	//(pos 8)
            m_EmMap.add("Cy3_Quad");	//(pos 8)
            m_EmMap.add("Cy5_Quad");	//(pos 8)
        }
        else if(m_InstrumentType == m_TypeMahi)
        {
            // For m_TypeMahi the excitation names are wavelength strings, in the same order as
            // this type's GET_EX reply.
            m_ExMap.add("390");
            m_ExMap.add("438");
            m_ExMap.add("475");
            m_ExMap.add("513");
            m_ExMap.add("542");
            m_ExMap.add("575");
            m_ExMap.add("632");
            m_ExMap.add("Brightfield");

            m_EmMap.add("Blue");        //(pos 0)
            m_EmMap.add("Green1");      //(pos 1)
            m_EmMap.add("Orange");      //(pos 2)
            m_EmMap.add("FarRed");      //(pos 3)
            m_EmMap.add("Green2");      //(pos 4)
            m_EmMap.add("Red");         //(pos 5)
            m_EmMap.add("Cyan"); 	    //(pos 6)
            m_EmMap.add("BlueHS");      //(pos 8)
            m_EmMap.add("GreenHS");     //(pos 8)
            m_EmMap.add("OrangeHS");    //(pos 8)
            m_EmMap.add("FarRedHS");    //(pos 8)
            m_EmMap.add("Brightfield"); //(pos 2)
            // Yellow is appended after Brightfield, so its list index is 12, although its GET_EM
            // entry gives slider position 7.
            m_EmMap.add("Yellow");      //(pos 7)
        }
        else
        {
            // Default lists, used for m_TypeBoxer and any unlisted type. Their order matches the
            // default GET_EX and GET_EM replies.
            m_ExMap.add("DAPI");
            m_ExMap.add("FITC");
            m_ExMap.add("TexasRed");
            m_ExMap.add("Cy3");
            m_ExMap.add("Cy5");
            m_ExMap.add("dsRed");
            m_ExMap.add("CFP");
            m_ExMap.add("YFP");
            m_ExMap.add("Brightfield");

            m_EmMap.add("DAPI");
            m_EmMap.add("FITC");
            m_EmMap.add("TexasRed");
            m_EmMap.add("Cy3");
            m_EmMap.add("Cy5");
            m_EmMap.add("dsRed");
            m_EmMap.add("CFP");
            m_EmMap.add("YFP");
            m_EmMap.add("Brightfield");
        }
    }

	/**
	 * Rebuilds m_ChannelSampleImageHolderList from the Image elements of an XDCE file and points
	 * the emulator image folder at the file's directory. An image whose filter names are both
	 * known gets key ex + exSize*em; for m_TypeMahi, excitation "475" (index 2) with emission
	 * "Orange" (index 2) gives 2 + 8*2 = 18, in an array of 8*13 = 104 slots. Any other image is
	 * keyed by its channel attribute. Parser and XPath errors are reported and leave the previous
	 * holders in place.
	 */
	public void loadImageMapFromXdce(File file)
	{
		try
		{
			_notifyInfoEvent("Loading images from XDCE: " + file.getAbsolutePath() + "...");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			XPath xPath = XPathFactory.newInstance().newXPath();
			int index = -1;
			Map<String, Vector<String>> map = new HashMap<String, Vector<String>>();
			// Selects every Image element under ImageStack/Images anywhere in the document. The
			// expressions compiled below are evaluated relative to each selected node.
			NodeList lst_imgs = (NodeList) xPath.evaluate("//ImageStack/Images/Image", doc, XPathConstants.NODESET);
			int lst_size = lst_imgs.getLength();
			
			if( null != lst_imgs && 0 < lst_size )
			{
				XPathExpression imgName = xPath.compile("@filename");
				XPathExpression excitation = xPath.compile("ExcitationFilter/@name");
				XPathExpression emission = xPath.compile("EmissionFilter/@name");
	
				for( int i = 0; i < lst_size; ++i )
				{
					Node cur_node = lst_imgs.item(i);
					// Each node is detached from its parent before its attributes are read. The
					// relative expressions still resolve because they only look at the node itself
					// and its children.
					cur_node.getParentNode().removeChild(cur_node);
					String img_name = (String)imgName.evaluate(cur_node, XPathConstants.STRING);
					String ex = (String)excitation.evaluate(cur_node, XPathConstants.STRING);
					String em = (String)emission.evaluate(cur_node, XPathConstants.STRING);
					String key;
					
					// Names missing from this type's lists fall back to the channel attribute.
					if( m_ExMap.contains(ex) && m_EmMap.contains(em) )
					{
						key = String.valueOf(m_ExMap.indexOf(ex)+(m_ExMap.size()*m_EmMap.indexOf(em)));
						// A single matching image is enough to switch the array sizing below to
						// exSize*emSize.
						m_IsMapFromXdce = true;
					}
					else
					{
						// Look for "channel" field if present
						key = (String)xPath.evaluate("@channel", cur_node, XPathConstants.STRING);
						// An image with neither matching filters nor a channel attribute is
						// skipped, and so shows up in the mismatch message.
						if( key.isEmpty() )
							continue;
					}
					
					// Images that share a key are collected in document order and later handed to
					// one holder.
					if( !map.containsKey(key) )
						map.put(key, new Vector<String>());
					
					map.get(key).add(img_name);
					_notifyInfoEvent("Added image file " + img_name);
				}
				
				_notifyInfoEvent("Loaded " + lst_size + " image file names.");
			}
			
			// Runs even when no images were found.
			setEmulatorImageFolderPath(file.getParent());
			
			// With filter keys, the array must hold every ex/em combination. With channel keys
			// only, its length is the number of distinct channels: channels "0","1","2" all fit,
			// but channels "1","2" give length 2, so channel 2 is dropped.
			index = (m_IsMapFromXdce)?(m_ExMap.size() * m_EmMap.size()):map.size();
			m_ChannelSampleImageHolderList = new ChannelSampleImageHolder[index];
			int count = 0;
			
			for( String key : map.keySet() )
			{
				// Keys are parsed as decimal integers. A key outside the array is skipped and does
				// not add to count.
				index = Integer.parseInt(key);
				
				if( -1 < index && index < m_ChannelSampleImageHolderList.length )
				{
					String[] imgList = map.get(key).toArray(new String[0]);
					
					m_ChannelSampleImageHolderList[index] = new ChannelSampleImageHolder(imgList);
					count += imgList.length;
				}
			}
			
			// A difference means some images were skipped, either for lacking a usable key or for
			// an out-of-range key.
			if( lst_size != count )
				_notifyInfoEvent("List length mismatch " + lst_size + "/" + count + ". Is the XDCE file from a different type of instrument?");
		}
		catch( ParserConfigurationException pce )
		{
			_notifyInfoEvent("Failed to read simulator map: " + pce.getMessage());
			pce.printStackTrace();
		}
		catch( SAXException se )
		{
			_notifyInfoEvent("Failed to read simulator map: " + se.getMessage());
			se.printStackTrace();
		}
		catch( IOException ioe )
		{
			_notifyInfoEvent("Failed to read simulator map: " + ioe.getMessage());
			ioe.printStackTrace();
		}
		catch (XPathExpressionException e)
		{
			_notifyInfoEvent("Failed to read simulator map: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the current epoch time in milliseconds, scales it to seconds, adds the default time
	 * zone's raw offset exactly as getRawOffset returns it, and rounds to a whole number.
	 */
	private long _getGalvoSetTime()
	{
		long time = 0;
		int offset = TimeZone.getDefault().getRawOffset();
	
		time = Math.round( 0.001*((new Date()).getTime())+offset );
		return time;
	}
	
	/**
	 * Dispatches on the command name through an ordered if-else chain, so the first matching
	 * branch wins. The HEATER_STATUS_* branches use contains, and the RP branches test
	 * rest_of_command. As the CAM_GETINFO branch shows, rest_of_command carries the whole
	 * comma-separated line with the command name as token 0, which is why arguments are read from
	 * token 1 onward. Every reply, even one with no data, ends with CWX_COMMAND_TERMINATOR.
	 */
	@Override
	public String getResponse(String command, String rest_of_command)
	{
		StringBuffer response = new StringBuffer();
		
		if(command.startsWith("PS_") == true)
		{
			// PS_ setup commands are stored through handlePSSetupCommand and answered with only
			// the terminator.
			handlePSSetupCommand(command, rest_of_command);
		}
		else if(command.equals("C") == true)
		{
			// Replies with the emulated stage X, Y and Z.
			response.append( this.getCurrentPositionX() + "," + this.getCurrentPositionY() + "," + m_CurrentPositionZ );
		}
		else if(command.equals("F") == true)
		{
			// -1 for no lens selected; no centering focus data, so the last field is zero
			response.append("-1," + m_CurrExIndex + "," + m_CurrEmIndex + ",0" );
		}
		else if(command.equals("SCAN_GETREADYTIME") == true)
		{
			response.append(m_ScanGetReadyTime + "");
		}
		else if ( command.equals("LOAD_STATUS") == true || command.equals("-LOAD_STATUS") == true )
		{
			// 1 when a plate is loaded, else 0.
			response.append("" + (m_PlateIsLoaded ? 1 : 0));
		}
		else if ( command.equals("LAMP_STATUS") == true || command.equals("-LAMP_STATUS") == true )
		{
			// Any lamp state other than LAMP_STATE_OFF reads as 1.
			if ( m_LampState == LAMP_STATE_OFF )
			{
				response.append("0");
			}
			else
			{
				response.append("1");
			}
		}
		else if ( command.equals("CO2_STATUS") == true || command.equals("-CO2_STATUS") == true )
		{
			response.append("" + m_CO2State);
		}
		else if(command.equals("GET_LH_STATUS") == true)
		{
			// low pressue 0=off 1=on
			if( m_InstrumentType == m_TypeLynx )
			{
				// 0=off
				response.append("0");
			}
			else if( m_InstrumentType == m_TypeBearCub )
			{
				// 0=off
				response.append("0");
			}
			else
			{
				// 1=on
				response.append("1");
			}
		}
		else if(command.equals("STAGE_XY") == true)
		{
			// Token 1 sets X and token 2 sets Y as absolute positions. A missing token leaves that
			// axis unchanged, and a value that is not a number throws NumberFormatException out of
			// getResponse.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					setCurrentPositionX(Double.parseDouble(token.trim()));
				}
				else if(tokenCounter == 2)
				{
					setCurrentPositionY(Double.parseDouble(token.trim()));
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("STAGE_Z") == true)
		{
			// Only token 1 is used, as the absolute Z.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					m_CurrentPositionZ = Double.parseDouble(token.trim());
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("CAM_SETUP") == true)
		{
			// Tokens 0 to 2 are skipped; tokens 3 to 6 are width, height, X binning and Y binning.
			// Each token is applied on its own pass, and any change clears m_ImageMap so that
			// cached images are rebuilt at the new geometry. With a current 2040 x 2040 at binning
			// 1, "CAM_SETUP,p,q,1020,1020,2,2" clears the cache already at token 3.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter < 3)
				{
					// NOP
				}
				else
				{
					int newImageWidth = this.m_ImageWidth;
					int newImageHeight = this.m_ImageHeight;
					int newBinningX = this.m_BinningX;
					int newBinningY = this.m_BinningY;
					// Every token from index 3 on is parsed as an integer, including any beyond
					// index 6, which then changes nothing.
					int tmpVal = Integer.parseInt(token);
					
					if(tokenCounter == 3)
					{
						newImageWidth = tmpVal;
					}
					else if(tokenCounter == 4)
					{
						newImageHeight = tmpVal;
					}
					else if(tokenCounter == 5)
					{
						newBinningX = tmpVal;
					}
					else if(tokenCounter == 6)
					{
						newBinningY = tmpVal;
					}
					
					if( (this.m_ImageWidth != newImageWidth) || (this.m_ImageHeight != newImageHeight) || (this.m_BinningX != newBinningX) || (this.m_BinningY != newBinningY)) 
					{
						m_ImageMap.clear();
					}

					this.m_ImageWidth = newImageWidth;
					this.m_ImageHeight = newImageHeight;
					this.m_BinningX = newBinningX;
					this.m_BinningY = newBinningY;
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("RX") == true)
		{
			// Adds token 1 to X. A token that does not parse is ignored and X stays where it was.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					double oldX = getCurrentPositionX();
					try 
					{
						double val = Double.parseDouble(token);
						setCurrentPositionX(oldX + val);
					}
					catch(Exception ex) { }
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("RY") == true)
		{
			// Adds token 1 to Y. A token that does not parse is ignored.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					double oldY = getCurrentPositionY();
					try 
					{
						double val = Double.parseDouble(token);
						setCurrentPositionY(oldY + val);
					}
					catch(Exception ex) { }
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("RZ") == true)
		{
			// Adds token 1 to Z. A token that does not parse is ignored.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					try 
					{
						double val = Double.parseDouble(token);
						m_CurrentPositionZ = m_CurrentPositionZ + val;
					}
					catch(Exception ex) { }
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("AX") == true)
		{
			// Sets absolute X from token 1. Unlike RX there is no catch here, so a bad number
			// throws.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					setCurrentPositionX(Double.parseDouble(token.trim()));
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("AY") == true)
		{
			// Sets absolute Y from token 1; a bad number throws.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					setCurrentPositionY(Double.parseDouble(token.trim()));
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("AZ") == true)
		{
			// Sets absolute Z from token 1; a bad number throws.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					m_CurrentPositionZ = Double.parseDouble(token.trim());
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("MA") == true)
		{
			// Acts only when there are exactly three tokens. The second names the axis (X or Y,
			// either case) and the third is the absolute value; any other axis does nothing.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			
			if(tokenizer.countTokens() == 3)
			{
				String slide = tokenizer.nextToken();
				String axis = tokenizer.nextToken();
				String param = tokenizer.nextToken();
			
				if(axis.equals("X") || axis.equals("x"))
				{
					setCurrentPositionX(Double.parseDouble(param.trim()));
				}
				if(axis.equals("Y") || axis.equals("y"))
				{
					setCurrentPositionY(Double.parseDouble(param.trim()));
				}
			}
		}
		else if(command.equals("MR") == true)
		{
			// Same layout as MA, but the value is added to the current position.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			
			if(tokenizer.countTokens() == 3)
			{
				String slide = tokenizer.nextToken();
				String axis = tokenizer.nextToken();
				String param = tokenizer.nextToken();
			
				if(axis.equals("X") || axis.equals("x"))
				{
					setCurrentPositionX(getCurrentPositionX() + Double.parseDouble(param.trim()));
				}
				if(axis.equals("Y") || axis.equals("y"))
				{
					setCurrentPositionY(getCurrentPositionY() + Double.parseDouble(param.trim()));
				}
			}
		}
		else if(command.equals("AXY") == true)
		{
			// Same as STAGE_XY: tokens 1 and 2 are absolute X and Y.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					setCurrentPositionX(Double.parseDouble(token.trim()));
				}
				else if(tokenCounter == 2)
				{
					setCurrentPositionY(Double.parseDouble(token.trim()));
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("RXY") == true)
		{
			// Tokens 1 and 2 are offsets added to X and Y; a bad number throws.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					setCurrentPositionX(getCurrentPositionX() + Double.parseDouble(token.trim()));
				}
				else if(tokenCounter == 2)
				{
					setCurrentPositionY(getCurrentPositionY() + Double.parseDouble(token.trim()));
				}
				
				tokenCounter++;
			}
		}
		else if((command.equals("PLATE_TEMP") == true) || (command.equals("-PLATE_TEMP") == true))
		{
			response.append( plateTempResponse() );
		}
		else if( command.contains("HEATER_STATUS_BOT"))
		{
			// Matched with contains, so any command name holding this text lands here. It is
			// checked before HEATER_STATUS_TOP.
			response.append( plateBottomTempResponse() );
		}
		else if( command.contains("HEATER_STATUS_TOP"))
		{
			response.append( plateTopTempResponse() );
		}
		else if (command.equals("CAM_GETTEMP"))
		{
			response.append("0.000000 0.000000");
		}
		else if (command.equals("CAM_GETBIAS"))
		{
			// Fixed per type. Lynx and BearCub reply 228 and most others 100, matching
			// getIntensityOffset; m_TypeBoxer replies 104.
			switch (m_InstrumentType)
			{
				case m_TypeBoxer:
					response.append("104.");
					break;
				case m_TypeBlink:
					response.append("100.");
					break;
				case m_TypeLynx:
					response.append("228.");
					break;
				case m_TypeMark2:
					response.append("100.");
					break;
				case m_TypeBearCub:
					response.append("228.");
					break;
				case m_TypeBlueFin:
					response.append("100.");
					break;
				case m_TypeMahi:
					response.append("100.");
					break;
				default:
					response.append("100.");
			}
		}
		else if(command.equals("EXEM") == true)
		{
			// Token 1 is the excitation index and token 2 the emission index. -1 leaves that index
			// unchanged, so "EXEM,-1,3" changes only the emission index, to 3.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			
			int tokenCounter = 0;
			while(tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					int idx = Integer.parseInt(token);
					if(idx != -1)
					{
						m_CurrExIndex = idx;
					}
				}
				else if(tokenCounter == 2)
				{
					int idx = Integer.parseInt(token);
					if(idx != -1)
					{
						m_CurrEmIndex = idx;
					}
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("STANDBY") == true)
		{
			// All three branches move to the same position.
			if( m_InstrumentType == m_TypeLynx)
			{
				setCurrentPositionX(177380);
				setCurrentPositionY(5000);
				m_CurrentPositionZ = -1500;
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				setCurrentPositionX(177380);
				setCurrentPositionY(5000);
				m_CurrentPositionZ = -1500;
			}
			else
			{
				setCurrentPositionX(177380);
				setCurrentPositionY(5000);
				m_CurrentPositionZ = -1500;
			}
			
			// The reply is delayed 5 seconds only when ICSEmulator.isUsingMoveVelocity() is false.
			if(!ICSEmulator.isUsingMoveVelocity()) 
			{
				try { Thread.sleep(5000); } catch(Exception ex) {}
			}
		}
		else if( (command.equals("LOCK") == true) || (command.equals("LOCK_DOOR") == true) )
		{
			// Locking also marks a plate as loaded, so LOAD_STATUS reads 1 afterwards.
			m_DoorIsLocked = true;
			m_PlateIsLoaded = true;		
		}
		else if ( (command.equals("UNLOCK") == true) || (command.equals("UNLOCK_DOOR") == true) )
		{
			m_DoorIsLocked = false;
		}
		else if(command.equals("LOAD") == true)
		{
			// XY is set only when velocity-based motion is off. Z, the loaded flag and both heater
			// temperatures are set in every case.
			if(!ICSEmulator.isUsingMoveVelocity()) 
			{
				if( ( m_InstrumentType == m_TypeLynx)
						|| (m_InstrumentType == m_TypeBearCub))
				{
					setCurrentPositionX(177380);
					setCurrentPositionY(0);
				}
				else
				{
					setCurrentPositionX(177380);
					setCurrentPositionY(0);
				}
			}
			
			m_CurrentPositionZ = -1500;
			m_PlateIsLoaded = true;
			
			// set plate heaters to active temp
			m_PlateHeaterTopCurrentTemperature = 25;
			m_PlateHeaterBotCurrentTemperature = 25;
		}
		else if(command.equals("UNLOAD") == true)
		{
			// Lynx and BearCub park Y at -1000, other types at 0. Every type unlocks the door,
			// clears the loaded flag and resets panel counts, including each holder's count
			// through the override below.
			if( ( m_InstrumentType == m_TypeLynx)
					|| (m_InstrumentType == m_TypeBearCub))
			{
				setCurrentPositionX(177380);
				setCurrentPositionY(-1000.0);
				m_CurrentPositionZ = -1500;
				m_DoorIsLocked = false;
			}
			else
			{
				setCurrentPositionX(177380);
				setCurrentPositionY(0);
				m_CurrentPositionZ = -1500;
				m_DoorIsLocked = false;
			}
			
			m_PlateIsLoaded = false;
			resetPanelCount();
		}
		else if(rest_of_command.equals("RP,X") == true)
		{
			// These three branches test rest_of_command instead of command. They are reached only
			// when no earlier branch matched the command name.
			response.append("X," + this.getCurrentPositionX());
		}
		else if(rest_of_command.equals("RP,Y") == true)
		{
			response.append("Y," + this.getCurrentPositionY());
		}
		else if(rest_of_command.equals("RP,Z") == true)
		{
			response.append("Z," + this.m_CurrentPositionZ);
		}
		else if(command.equals("GET_SCANLIM") == true)
		{
			// Fixed limits: Lynx and BearCub share one string and all other types share another.
			if( m_InstrumentType == m_TypeLynx)
			{
				response.append("-15000.,150000.,-15000.,100000.,-1500.,4000.");
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				response.append("-15000.,150000.,-15000.,100000.,-1500.,4000.");
			}
			else
			{
				response.append("  5000.,123000.,  3500., 82840.,-1500.,5000.");
			}
		}
		else if(command.equals("GET_SLIDESIZE") == true)
		{
			response.append("127760.0,85480.0");
		}
		else if(command.equals("CAM_GETINFO") == true)
		{
			// The reply depends on the full rest_of_command. Any other argument set yields only
			// the terminator.
			if(rest_of_command.equals("CAM_GETINFO,1,4") == true)
			{
				if( m_InstrumentType == m_TypeLynx)
				{
					response.append("4,1920,1440,1932,1452,4,4,2,16,1,4.54,4.54,0.001,5.,20.,20.,\"GX-FW-28S5M\",\"ICX674\",1,1.,1,200000");
				}
				else if( m_InstrumentType == m_TypeBearCub)
				{
					response.append("4,1920,1440,1932,1452,4,4,2,16,1,4.54,4.54,0.001,5.,20.,20.,\"GX-FW-28S5M\",\"ICX674\",1,1.,1,200000");
				}
				else if( m_InstrumentType == m_TypeBlink )
				{
					response.append("4,2048,2048,2560,2160,32,32,2,16,1,6.5,6.5,0.000027524,10.,5.,5.,\"EDGE\",\"sCMOS\",1,1.,2,95333,286000");
				}
				else if( m_InstrumentType == m_TypeBlueFin )
				{
					response.append("4,2040,2040,2040,2040,32,32,2,16,1,6.5,6.5,0.000027524,10.,5.,5.,\"EDGE\",\"sCMOS\",1,1.,2,95333,272250");
				}
				else if( m_InstrumentType == m_TypeMark2 )
				{
					response.append("4,2048,2048,2560,2160,32,32,2,16,1,6.5,6.5,0.000027524,10.,5.,5.,\"EDGE\",\"sCMOS\",1,1.,1,95333");
				}
				else if (m_InstrumentType == m_TypeMahi)
				{
					response.append("4,2040,2040,2040,2040,32,32,2,16,1,6.5,6.5,0.000027524,10.,5.,5.,\"EDGE\",\"sCMOS\",1,1.,2,95333,272250");
				}
				else
				{
					response.append("4,2048,2048,2048,2048,4,4,2,12,1,7.4,7.4,0.001,30.,-28.,-22,\"KAI04022M\",\"KAI04022M\",3,0.5,1.,4.,2,20000,10000");
				}
			}
			else if(rest_of_command.equals("CAM_GETINFO,1,3") == true)
			{
				response.append("3,1392,1040,4,4,2,12,1,6.450000,6.450000,0.001000,30.000000,0.000000,0.000000,\"ES2-ICX285\","+"\"ES2-ICX285\",2,0.50,1.00,1,20000");
			}
			else if(rest_of_command.equals("CAM_GETINFO,1,1") == true)
			{
				response.append("1392,1040,4,4,2,12,1,0.43,0.43");
			}
		}
		else if(command.equals("GET_EM") == true)
		{
			// Each reply starts with the entry count twice, then one entry per filter. For every
			// type the entry order matches that type's m_EmMap, so an emission index means the
			// same filter in both.
			if( m_InstrumentType == m_TypeLynx)
			{
				response.append("6,6");
				response.append(",DAPI,  435.0,48, 0, 0.,0.");
				response.append(",FITC,  512.5,15, 0, 1.,0.");
				response.append(",Cy3,   597.5,45, 0, 2.,0.");
				response.append(",Cy5,   679.0,34, 0, 3.,0.");
				response.append(",Blank1,500.0, 1, 0, 4.,0.");
				response.append(",Block, 300.0, 1, 0, 5.,0.");
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				response.append("6,6");
				response.append(",DAPI,  435.0,48, 0, 0.,0.");
				response.append(",FITC,  512.5,15, 0, 1.,0.");
				response.append(",Cy3,   597.5,45, 0, 2.,0.");
				response.append(",Cy5,   679.0,34, 0, 3.,0.");
				response.append(",Blank1,500.0, 1, 0, 4.,0.");
				response.append(",Block, 300.0, 1, 0, 5.,0.");
			}
			else if( m_InstrumentType == m_TypeBlink)
			{
				response.append("10,10");
				response.append(",DAPI,       455.0,50,0,0.,0.");
				response.append(",FITC,       525.0,20,0,1.,0.");
				response.append(",dsRed,      605.0,52,0,2.,0.");
				response.append(",Cy5,        706.0,72,0,3.,0.");
				response.append(",Refl,       400.0,100,0,4.,0.");
				response.append(",Brightfield,595.0,20,0,2.,0.");
				response.append(",DAPI_Quad,  446.5,58,0,5.,0.");
				response.append(",FITC_Quad,  524.5,48,0,5.,0.");
				response.append(",dsRed_Quad, 600.5,54,0,5.,0.");
				response.append(",Cy5_Quad,   682.5,60,0,5.,0.");
			}
			else if( m_InstrumentType == m_TypeBlueFin)
			{
				response.append("9,9");
				response.append(",Blue,       455.0,50,0,0.,0.");
				response.append(",Green,      525.0,20,0,1.,0.");
				response.append(",Orange,     605.0,52,0,2.,0.");
				response.append(",FarRed,     706.0,72,0,3.,0.");
				response.append(",BlueHS,     446.5,58,0,5.,0.");
				response.append(",GreenHS,    524.5,48,0,5.,0.");
				response.append(",OrangeHS,   600.5,54,0,5.,0.");
				response.append(",FarRedHS,   682.5,60,0,5.,0.");
				response.append(",Brightfield,605.0,52,0,2.,0.");
			}
			else if( m_InstrumentType == m_TypeMark2)
			{
				response.append("13,13"); 									// "nfilter numfilter ### Emission Filter Slider
				response.append(",DAPI,       435, 48, 0, 0.,0.");			//name wavelen bandwidth abberation position nd
				response.append(",FITC,       511, 23, 0, 1.,0.");
				response.append(",Cy3,        587, 45, 0, 2.,0.");
				response.append(",Cy5,        679, 34, 0, 3.,0.");
				response.append(",FITC2,      525, 48, 0, 4.,0.");
				response.append(",TexasRed,   620, 30, 0, 5.,0.");
				response.append(",CFP,        475, 24, 0, 6.,0.");
				response.append(",YFP,        548, 22, 0, 7.,0.");
				response.append(",Brightfield,587, 47, 0, 2.,0.");
				response.append(",DAPI_Quad,  431.0,30,0,8.,0.");
				response.append(",FITC_Quad,  509.0,15,0,8.,0.");
				response.append(",Cy3_Quad,   592.0,29,0,8.,0.");
				response.append(",Cy5_Quad,   681.0,38,0,8.,0.");
			}
			else if (m_InstrumentType == m_TypeMahi)
			{
				response.append("13,13"); 									//"nfilter numfilter ### Emission Filter Slider
				response.append(",Blue,       435, 48, 0, 0.,0.");         //name wavelen bandwidth abberation position nd
				response.append(",Green1,     511, 23, 0, 1.,0.");
				response.append(",Orange,     587, 45, 0, 2.,0.");
				response.append(",FarRed,     679, 34, 0, 3.,0.");
				response.append(",Green2,     525, 48, 0, 4.,0.");
				response.append(",Red,        620, 30, 0, 5.,0.");
				response.append(",Cyan,       475, 24, 0, 6.,0.");
				response.append(",BlueHS,     431.0,30,0,8.,0.");
				response.append(",GreenHS,    509.0,15,0,8.,0.");
				response.append(",OrangeHS,   592.0,29,0,8.,0.");
				response.append(",FarRedHS,   681.0,38,0,8.,0.");
				response.append(",Brightfield,500, 47, 0, 2.,0.");
				response.append(",Yellow,     548, 22, 0, 7.,0.");
			}
			else
			{
				response.append("9,9");
				response.append(",DAPI,       455, 50, 0, 0.,0.");
				response.append(",FITC,       525, 36, 0, 1.,0.");
				response.append(",TexasRed,   624, 40, 0, 2.,0.");
				response.append(",Cy3,        605, 64, 0, 3.,0.");
				response.append(",Cy5,        705, 72, 0, 4.,0.");
				response.append(",dsRed,      605, 52, 0, 5.,0.");
				response.append(",CFP,        470, 24, 0, 6.,0.");
				response.append(",YFP,        535, 30, 0, 7.,0.");
				response.append(",Brightfield,474, 10, 0, 0.,0.");
			}
		}
		else if(command.equals("GET_EX") == true)
		{
			// Count twice, then entries in the same order as the type's m_ExMap.
			if( m_InstrumentType == m_TypeLynx)
			{
				response.append("14,14");					//numfilter nfilter ### Excitation Filter Slider
				response.append(",DAPI,     390,22, 0,    1.,0.");	//name wavelen bandwidth abberation position nd
				response.append(",FITC,     473,28, 0,    2.,0.");
				response.append(",Cy3,      544,28, 0,    4.,0.");
				response.append(",Cy5,      631,26, 0,    8.,0.");
				response.append(",Transillumination,525,250, 0,10000,0.");
				response.append(",Off,      500, 1, 0,   0.,0.");
				response.append(",LaserSpot,785, 4, 0,20025,0.");
				response.append(",Laser_2X, 785, 4, 0,20002,0.");
				response.append(",Laser_30X,785, 4, 0,20030,0.");
				response.append(",Laser_6X, 785, 4, 0,20006,0.");
				response.append(",Laser_4X, 785, 4, 0,20004,0.");
				response.append(",Laser_12X,785, 4, 0,20012,0.");
				response.append(",Laser_20X,785, 4, 0,20020,0.");
				response.append(",Laser_25X,785, 4, 0,20025,0.");
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				response.append("14,14");					//numfilter nfilter ### Excitation Filter Slider
				response.append(",DAPI,     390,22, 0,    1.,0.");	//name wavelen bandwidth abberation position nd
				response.append(",FITC,     473,28, 0,    2.,0.");
				response.append(",Cy3,      544,28, 0,    4.,0.");
				response.append(",Cy5,      631,26, 0,    8.,0.");
				response.append(",Transillumination,525,250, 0,10000,0.");
				response.append(",Off,      500, 1, 0,   0.,0.");
				response.append(",LaserSpot,785, 4, 0,20025,0.");
				response.append(",Laser_2X, 785, 4, 0,20002,0.");
				response.append(",Laser_30X,785, 4, 0,20030,0.");
				response.append(",Laser_6X, 785, 4, 0,20006,0.");
				response.append(",Laser_4X, 785, 4, 0,20004,0.");
				response.append(",Laser_12X,785, 4, 0,20012,0.");
				response.append(",Laser_20X,785, 4, 0,20020,0.");
				response.append(",Laser_25X,785, 4, 0,20025,0.");
			}
			else if( m_InstrumentType == m_TypeBlink)
			{
				response.append("5,5"); 						//numfilter nfilter ### Excitation Filter Slider
				response.append(",UV,         405,1,100,8.,0.");	    //name wavelen bandwidth power
				response.append(",Blue,       488,1,100,4.,0.");		//power in mW or percent
				response.append(",Green,      561,1,100,2.,0.");
				response.append(",Red,        642,1,100,1.,0.");
				response.append(",Brightfield,595,10,100,0.,0.");
			}
			else if( m_InstrumentType == m_TypeBlueFin)
			{
				response.append("5,5"); 						//numfilter nfilter ### Excitation Filter Slider
				response.append(",405,        405,1,100,8.,0.");	    //name wavelen bandwidth power
				response.append(",488,        488,1,100,4.,0.");		//power in mW or percent
				response.append(",561,        561,1,100,2.,0.");
				response.append(",642,        642,1,100,1.,0.");
				response.append(",Brightfield,540,200,100,0.,0.");
			}
			else if(m_InstrumentType == m_TypeMark2)
			{
				response.append("8,8");						//numfilter nfilter ### Excitation Filter Slider
				response.append(",DAPI,       390, 18, 100, 1.,0.");	//name wavelen bandwidth aberrations position power
				response.append(",CFP,        438, 24, 100, 2.,0.");		
				response.append(",FITC,       475, 28, 100, 4.,0.");
				response.append(",YFP,        513, 17, 100, 8.,0.");
				response.append(",Cy3,        542, 27, 100,16.,0.");
				response.append(",TexasRed,   575, 25, 100,32.,0.");
				response.append(",Cy5,        632, 22, 100,64.,0.");
				response.append(",Brightfield,595, 10, 100, 0.,0.");
			}
			else if (m_InstrumentType == m_TypeMahi)
			{
				response.append("8,8");						//numfilter nfilter ### Excitation Filter Slider
				response.append(",390,        390, 18, 100, 1.,0.");   //name wavelen bandwidth aberrations position power
				response.append(",438,        438, 24, 100, 2.,0.");
				response.append(",475,        475, 28, 100, 4.,0.");
				response.append(",513,        513, 17, 100, 8.,0.");
				response.append(",542,        542, 27, 100,16.,0.");
				response.append(",575,        575, 25, 100,32.,0.");
				response.append(",632,        632, 22, 100,64.,0.");
				response.append(",Brightfield,540,200, 100, 0.,0.");
			}
			else
			{
				response.append("9,9"); 					//numfilter nfilter ### Excitation Filter Slider
				response.append(",DAPI,       350, 50, 0, 0., 0.");	//name wavelen bandwidth aberrations position power
				response.append(",FITC,       490, 20, 0, 1., 0.");
				response.append(",TexasRed,   579, 34, 0, 2., 0.");
				response.append(",Cy3,        543, 22, 0, 3., 0.");
				response.append(",Cy5,        645, 30, 0, 4., 0.");
				response.append(",dsRed,      555, 25, 0, 5., 0.");
				response.append(",CFP,        430, 24, 0, 6., 0.");
				response.append(",YFP,        500, 20, 0, 7., 0.");
				response.append(",Brightfield,473, 10, 0, 8., 0.");
			}
		}
		else if(command.equals("LASER_ENABLED_TIME") == true)
		{
			// Needs exactly two tokens. The reply is a random whole number below
			// (pos+1)*1200*3600, so position 0 gives values under 4,320,000 and position 1 gives
			// values under 8,640,000.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			if(tokenizer.countTokens() == 2)
			{
				String tmpCmd = tokenizer.nextToken();
				String tmpPos = tokenizer.nextToken().trim();
				int pos = Integer.parseInt(tmpPos);
				
				long result = (long)((((pos+1) * 1200.0) * 3600.0) * Math.random());
				response.append(result + "");
			}
		}
		else if(command.equals("LASER_POWER") == true)
		{
			// Needs exactly three tokens: the command, a slot in 0..14 and the power value. A slot
			// outside that range throws.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			if(tokenizer.countTokens() == 3)
			{
				String tmpCmd = tokenizer.nextToken();
				String tmpPos = tokenizer.nextToken().trim();
				String tmpVal = tokenizer.nextToken().trim();
				
				int pos = Integer.parseInt(tmpPos);
				double val = Double.parseDouble(tmpVal);
				
				m_LaserPowerLevels[pos] = val;
			}
		}
		else if(command.equals("LASER_GET_POWER") == true)
		{
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			if(tokenizer.countTokens() == 2)
			{
				String tmpCmd = tokenizer.nextToken();
				int idx = Integer.parseInt(tokenizer.nextToken().trim());
				// Replies with the stored level as a double, 0.5 unless it has been set.
				response.append(m_LaserPowerLevels[idx] + "");
			}
		}
		else if(command.equals("SLIT_WIDTH") == true)
		{
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			if(tokenizer.countTokens() == 2)
			{
				String tmpCmd = tokenizer.nextToken();
				// Token 1 becomes m_ApertureRows; the command needs exactly two tokens.
				m_ApertureRows = Integer.parseInt(tokenizer.nextToken().trim());
			}
		}
		else if(command.equals("LAMP_GETAGE") == true)
		{
			// A random age in [79.5, 129.5), printed with one decimal.
			double val = 79.5 + (50.0 * Math.random());
			response.append( String.format("%.1f", val));
		}
		else if (command.equals("LAMP_CHANGEDATE") == true)
		{
			// A fixed year-month prefix followed by a two-digit day. An m_ChangeDay of 9 prints
			// 09; after 30 is printed, the next call prints 01.
			response.append("2012-04-");
			if (m_ChangeDay < 10)
			{
				response.append("0");
			}
			response.append(m_ChangeDay);
			m_ChangeDay++;
			if (m_ChangeDay > 30)
			{
				m_ChangeDay = 1;
			}
		}
		else if ( command.equals("HEATER_ON_TIME") == true || command.equals("-HEATER_ON_TIME") == true )
		{
			// Seconds since the bottom heater last turned on, truncated, so 125,400 ms gives 125.
			// Only the start time is used, so the count keeps rising after the heater turns off.
			long elapsed_time_sec = (System.currentTimeMillis() - m_PlateHeaterStartTimeBot_msec)/1000;
			response.append("" + elapsed_time_sec);
		}
		else if(command.equals("GET_LENS") == true)
		{
			if( m_InstrumentType == m_TypeLynx)
			{
				// Fixed lens line: Lynx and BearCub share one, all other types share another.
				response.append("1,10X,12111,0.0,0.0;");	//numlens nlens mag index
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				response.append("1,10X,12111,0.0,0.0;");	//numlens nlens mag index
			}
			else
			{
				response.append("1,20X,12206,0.1,0.0;");	//numlens nlens mag index
			}
		}
		else if(command.equals("GET_LENSES") == true)
		{
			if( m_InstrumentType == m_TypeLynx)
			{
				response.append("2,12111,12110");
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				response.append("8,12109,12111,12110,12208,12207,12106,12408,12411");
			}
			else
			{
				response.append("14,12110,12006,12606,12604,12605,12409,12411,12408,12208,12207,12206,12111,12109,12005");
			}
		}
		else if(command.equals("GET_CORRECTION_COLLARS") == true)
		{
			if( m_InstrumentType == m_TypeLynx)
			{
				// Lynx and BearCub report no collars, only a bare line ending.
				response.append("\r\n");			//<collar> <from> <to> <steps>
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				response.append("\r\n");			//<collar> <from> <to> <steps>
			}
			else
			{
				response.append("3,  0.10, 1.30, 1000\r\n");		//<collar> <from> <to> <steps>
				response.append("4,  0.11, 0.23, 1000\r\n");		//<collar> <from> <to> <steps>
				response.append("5,  0.11, 0.23, 1000\r\n");		//<collar> <from> <to> <steps>
				response.append("6,  0.11, 0.23, 1000\r\n");		//<collar> <from> <to> <steps>
				response.append("7,  0.00, 2.00, 1000\r\n");		//<collar> <from> <to> <steps>
				response.append("9,  0.00, 2.00, 1000\r\n");		//<collar> <from> <to> <steps>
				response.append("12, 0.14, 0.20, 1000\r\n");		//<collar> <from> <to> <steps>
			}
		}
		else if(command.equals("CC_POS") == true)
		{
			// Reports the text stored by SET_CC.
			response.append("" + m_CorrectionCollarPosition);
		}
		else if(command.equals("SET_CC") == true)
		{
			// Token 2 is stored as text and token 1 is ignored. The reply waits one second.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 2)
				{
					m_CorrectionCollarPosition = token.trim();
				}
				
				tokenCounter++;
			}
			
			try { Thread.sleep(1000); } catch(Exception ex) {}
		}
		else if(command.equals("GET_LENS_XYZ_SHIFT") == true)
		{
			// Token 1 is parsed as a number and scaled. With TestingOffsets at 0, a value of 1.5
			// gives 3.000000,6.000000,12.000000; otherwise all three values are TestingOffsets
			// times the number. Fewer than two tokens throws NoSuchElementException.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			String commandStr = tokenizer.nextToken();
			String lensName = tokenizer.nextToken();
			
			double base_offset = Double.parseDouble(lensName);
			if(ICSEmulatorServerSocket.TestingOffsets != 0.0)
			{
				response.append(String.format("%f,%f,%f",(ICSEmulatorServerSocket.TestingOffsets * base_offset), (ICSEmulatorServerSocket.TestingOffsets * base_offset), (ICSEmulatorServerSocket.TestingOffsets * base_offset)));
			}
			else
			{
				response.append( String.format("%f,%f,%f",(2 * base_offset), (4 * base_offset), (8 * base_offset)));
			}
		}
		else if(command.equals("GET_CC_Z_SHIFT") == true)
		{
			response.append("0.,0.17");			//correction collar z shift
		}
		else if(command.equals("GET_LIM") == true)	//current plate limits xml
		{
			response.append("10382.720,131632.720,3647.889,80897.889,0.000,4138.500");
		}
		else if(command.equals("GET_ND") == true)
		{
			response.append("25000,0");  //value divided by 1000 max and current absolute ND
		}
		else if(command.equals("GET_EP") == true)
		{
			response.append("25000,0"); //value divided by 1000 max and current absolute ND
		}
		else if(command.equals("GET_VOLUME") == true)
		{
			// washbottle or reagentbottle, initial vol, current vol
			String tmpStr = "0";
			
			// Token 1 picks the bottle: "0" or a missing token means the wash bottle, and any
			// other text means the reagent bottle.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					tmpStr = token.trim();
				}
				
				tokenCounter++;
			}
			
			if(tmpStr.equals("0"))
			{
				response.append(tmpStr + "," + m_LiquidHandlingWashBottleInitialValue + "," + m_LiquidHandlingWashBottleCurrentValue);
			}
			else
			{
				response.append(tmpStr + "," + m_LiquidHandlingReagentBottleInitialValue + "," + m_LiquidHandlingReagentBottleCurrentValue);
			}
		}
		else if(command.equals("SET_VOLUME") == true)
		{
			// washbottle or reagentbottle, initial vol, current vol
			String tmpStr = "0";
			int inputValue = 0;
			
			// "SET_VOLUME,1,5000" sets the reagent bottle's initial and current volumes to 5000. A
			// missing value token sets the chosen bottle to 0.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					tmpStr = token.trim();
				}
				else if(tokenCounter == 2)
				{
					inputValue = Integer.parseInt(token.trim());
				}
				
				tokenCounter++;
			}
			
			if(tmpStr.equals("0"))
			{
				m_LiquidHandlingWashBottleInitialValue = inputValue;
				m_LiquidHandlingWashBottleCurrentValue = inputValue;
			}
			else
			{
				m_LiquidHandlingReagentBottleInitialValue = inputValue;
				m_LiquidHandlingReagentBottleCurrentValue = inputValue;
			}
		}
		else if(command.equals("VERSION") == true)
		{
			response.append("Instrument Control Simulator");
		}
		else if(command.equals("L") == true)
		{
			response.append("0");
		}
		else if(command.equals("PLATE") == true)
		{
			response.append("1");
		}
		else if(command.equals("GET_CALSTATUS") == true)
		{
			response.append("6,AX_488,none,null,AX_546,none,null,AX_594,none,null,AX_647,none,null,REF,none,null,BLK2,none,null");
		}
		else if(command.equals("SLIDE_INFO,0") == true)
		{
			response.append("1,no scan");
		}
		else if(command.equals("LENS_POS") == true)
		{
			response.append("" + m_LensPosition);
		}
		else if(command.equals("GET_POLYCHROICS") == true)
		{
            // Defaults to "1,X" for any unlisted type.
            String tmpStr = "1,X";
            if(m_InstrumentType == m_TypeLynx) { tmpStr = "1,X"; }
            else if(m_InstrumentType == m_TypeBearCub) { tmpStr = "1,X"; }
            else if(m_InstrumentType == m_TypeBoxer)  { tmpStr = "3,Y,X,Z"; }
            else if(m_InstrumentType == m_TypeMark2)  { tmpStr = "3,Y,X,Z"; }
            else if (m_InstrumentType == m_TypeMahi)  { tmpStr = "3,Y,X,Z"; }
            else if(m_InstrumentType == m_TypeBlueFin){ tmpStr = "1,X"; }
            else if(m_InstrumentType == m_TypeBlink)  { tmpStr = "1,X"; }

            response.append(tmpStr);
		}
		else if(command.equals("POLYCHROIC_POS") == true)
		{
			// Reports the position stored by POLYCHROIC.
			response.append("" + m_PolychroicPosition);
		}
		else if(command.equals("LAF_CELLARRAY2") == true)
		{
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();

			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					m_LafCellArray2Enabled = Integer.parseInt(token);
				}
				else if(tokenCounter == 2)
				{
					m_LafCellArray212MinPeakSeparation = Double.parseDouble(token);
				}
				else if(tokenCounter == 3)
				{
					m_LafCellArray223MinPeakSeparation = Double.parseDouble(token);
				}

				tokenCounter++;
			}
		}
		else if(command.equals("LAF_GET_CELLARRAY2") == true)
		{
			response.append(Integer.toString(m_LafCellArray2Enabled) + "," + Double.toString(m_LafCellArray212MinPeakSeparation) + "," + Double.toString(m_LafCellArray223MinPeakSeparation));
		}
		else if(command.equals("LAF_CELLARRAY") == true)
		{
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();

			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					m_LafCellArrayEnabled = Integer.parseInt(token);
				}
				else if(tokenCounter == 2)
				{
					m_LafCellArrayFirstMinHeight = Integer.parseInt(token);
				}
				else if(tokenCounter == 3)
				{
					m_LafCellArrayMinPeakSeparation = Double.parseDouble(token);
				}
				else if(tokenCounter == 4)
				{
					m_LafCellArraySecondMinHeight = Integer.parseInt(token);
				}

				tokenCounter++;
			}
		}
		else if(command.equals("LAF_GET_CELLARRAY") == true)
		{
			response.append(Integer.toString(m_LafCellArrayEnabled) + "," + Integer.toString(m_LafCellArrayFirstMinHeight) + "," + Double.toString(m_LafCellArrayMinPeakSeparation) + "," + Integer.toString(m_LafCellArraySecondMinHeight));
		}
		else if(command.equals("LAF_FILTER_WIDTH") == true)
		{
            // Ignore the command
		}
		else if(command.equals("LAF") == true)
		{
			// Base 3487 plus a random part passed through BoxerUtil.round. TestingFocus is checked
			// last, so it overrides TestingConstantFocusPosition when both are set.
			double val = (3487 + BoxerUtil.round(Math.random() * 5.0, 1));

            if(ICSEmulatorServerSocket.TestingConstantFocusPosition) { val = 3487; }
            if(ICSEmulatorServerSocket.TestingFocus) { val = this.m_NominalFocus; }

			response.append( String.format("%.3f", val));
		}
		else if(command.equals("LAF_FIND_FIRST_SURFACE") == true)
		{
			// Only zLow, zHigh and the percentage threshold in token 4 shape the reply. The
			// surface is placed 80% of the way up the range plus a random fraction below 1.
			Double zLow = 0.0, zHigh = 0.0, zOffset = null, intThreshold = 100.0, pctIntThreshold = 1.0;
			Integer supportMask = 500;

			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();

			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if     (tokenCounter == 1) { zLow = Double.parseDouble(token); }
				else if(tokenCounter == 2) { zHigh = Double.parseDouble(token); }
                else if(tokenCounter == 3) { zOffset = Double.parseDouble(token); }
                else if(tokenCounter == 4) { pctIntThreshold = Double.parseDouble(token); }
                else if(tokenCounter == 5) { supportMask = Integer.parseInt(token); }

				tokenCounter++;
			}

			Integer status = 1;
			// zLow 1000 and zHigh 2000 give a value in [1800, 1801), which is reported twice.
			Double keyvalue = zLow + ( ((zHigh - zLow) * 0.80) + Math.random());
			Integer peakintensity = (int)(pctIntThreshold * 30000.0);

			// Status drops to 0 when the threshold fraction times 30000 is under 400. A fraction
			// of 0.01 gives 300 and status 0, while the default 1.0 gives 30000 and status 1.
			if(peakintensity < 400) { status = 0; }

			response.append(status.toString() + "," + String.format("%.2f", keyvalue) + "," + String.format("%.2f", keyvalue) + "," + peakintensity.toString());
		}
		else if(command.equals("PLATE_HEATER") == true)
		{
			// Token 1 chooses bottom-only, both heaters, or off. Start and stop times are stamped
			// only on real state changes, so repeating a command does not restart the clock that
			// HEATER_ON_TIME reads.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();

			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					int assemblyType = Integer.parseInt(token);

					// 1 = bottom heater only
					if( assemblyType == PLATE_HEATER_STATUS_BOTTOM_ON )
					{
						if ( m_PlateHeaterStateBot == PLATE_HEATER_STATE_OFF )
						{
							m_PlateHeaterStartTimeBot_msec = System.currentTimeMillis();
							m_PlateHeaterStateBot = PLATE_HEATER_STATE_ON;
						}

						if ( m_PlateHeaterStateTop == PLATE_HEATER_STATE_ON )
						{
							m_PlateHeaterStateTop = PLATE_HEATER_STATE_OFF;
							m_PlateHeaterStopTimeTop_msec = System.currentTimeMillis();
						}
					}

					// 2 = bottom and top heaters
					if( assemblyType == PLATE_HEATER_STATUS_BOTH_ON )
					{
						if ( m_PlateHeaterStateBot == PLATE_HEATER_STATE_OFF )
						{
							m_PlateHeaterStartTimeBot_msec = System.currentTimeMillis();
							m_PlateHeaterStateBot = PLATE_HEATER_STATE_ON;
						}

						if ( m_PlateHeaterStateTop == PLATE_HEATER_STATE_OFF )
						{
							m_PlateHeaterStartTimeTop_msec = System.currentTimeMillis();
							m_PlateHeaterStateTop = PLATE_HEATER_STATE_ON;
						}
					}

					// 0 = heaters off
					if( assemblyType == PLATE_HEATER_STATUS_OFF )
					{
						if ( m_PlateHeaterStateBot == PLATE_HEATER_STATE_ON )
						{
							m_PlateHeaterStopTimeBot_msec = System.currentTimeMillis();
							m_PlateHeaterStateBot = PLATE_HEATER_STATE_OFF;
						}

						if ( m_PlateHeaterStateTop == PLATE_HEATER_STATE_ON )
						{
							m_PlateHeaterStopTimeTop_msec = System.currentTimeMillis();
							m_PlateHeaterStateTop = PLATE_HEATER_STATE_OFF;
						}
					}
				}

				tokenCounter++;
			}
		}
		else if(command.equals("CAM_GET_NUM_COLS") == true)
		{
            // Report the width and height last set by CAM_SETUP or applyPSSetupInfo.
            response.append(this.m_ImageWidth + "");
		}
		else if(command.equals("CAM_GET_NUM_ROWS") == true)
		{
			response.append(this.m_ImageHeight + "");
		}
        else if(command.equals("GALVO_CENTER") == true)
        {
            // Ignore the command
        }
        else if(command.equals("GALVO_SET_AGS_COORDS") == true)
        {
			// Token 1 is the target key, and each later token is appended after a leading
			// timestamp from _getGalvoSetTime. Setting an existing key replaces its value.
			String trg = "";
			String coords = String.format("%d,",_getGalvoSetTime());
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int tokenCounter = 0;
			int numTokens = tokenizer.countTokens();

			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if( 1 == tokenCounter )
				{
					trg = token;
				}
				else if( 1 < tokenCounter )
				{
					coords = coords + "," + token;
				}
				++tokenCounter;
			}

			m_GalvoMap.put(trg, coords);
        }
        else if(command.equals("GALVO_GET_AGS_COORDS") == true)
        {
			// One line per key in the form key,value, each ended by CRLF. Properties gives no
			// fixed key order.
			for( String key : m_GalvoMap.stringPropertyNames() )
			{
				response.append(String.format("%s,%s",key,m_GalvoMap.getProperty(key)));
				response.append("\r\n");
			}
        }
        else if(command.equals("GALVO_REMOVE_AGS_COORDS") == true)
        {
			// Removes the key given as token 1 and stops scanning. An unknown key is ignored.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int tokenCounter = 0;
			int numTokens = tokenizer.countTokens();

			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if( 1 == tokenCounter )
				{
					if( m_GalvoMap.containsKey(token) )
					{
						m_GalvoMap.remove(token);
					}
					break;
				}
				++tokenCounter;
			}
        }
		else if(command.equals("GALVO_GET_TARGET") == true)
		{
  		   response.append("16");
		}
        else if(command.equals("MOVE_TRANS") == true)
        {
            // Only a 10 ms pause; no state changes.
            try { Thread.sleep(10); } catch(Exception ex) {}
        }
        else if(command.equals("DISPENSE") == true)
        {
			// Token 1 is the volume and token 2 the flow rate, both 100 by default.
			double volume = 100.0;
			double flowrate = 100.00;

			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int tokenCounter = 0;
			int numTokens = tokenizer.countTokens();

			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(token != null)
				{
					if(tokenCounter == 1)
					{
						volume = Double.parseDouble(token);
					}
					if(tokenCounter == 2)
					{
						flowrate = Double.parseDouble(token);
					}
				}

				tokenCounter++;
			}

			// Runs for volume/flowrate seconds, so 50 at 25 sleeps 2 s. A non-positive flow rate
			// uses 0.3 s instead of dividing.
			double run_time = 0.3;
			if(flowrate > 0.0)
			{
				run_time = volume/flowrate;
			}

			// Start and end stamps are local seconds with six decimals: epoch milliseconds plus
			// the raw zone offset, times 0.001. The reply is start,end.
			double start = ((double)(System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()))*0.001;
			response.append(String.format("%.6f",start));

			try { Thread.sleep((long)(run_time*1000.0)); } catch(Exception ex) {}
			double end = ((double)(System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()))*0.001;
			response.append(String.format(",%.6f",end));
 		}
		else if(command.equals("ASPIRATE") == true || command.equals("PUMP") == true || command.equals("PRIME") == true || command.equals("MOVE_WASH") == true || command.equals("MOVE_FLUSH") == true || command.equals("SET_DISPENSE_MIX_PARAMS") == true)
		{
			// The delay is 400 ms per character of the command name, so PUMP sleeps 1600 ms and
			// MOVE_FLUSH sleeps 4000 ms. SET_DISPENSE_MIX_PARAMS returns at once.
			long sleeptime = 400 * (long)command.length();
			
			try 
			{ 
				if(command.equals("SET_DISPENSE_MIX_PARAMS") != true)
				{
					Thread.sleep(sleeptime); 
				}
			} 
			catch(Exception ex) {}
		}
		else if(command.equals("SET_PLATE_TEMP") == true)
		{
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();

			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					// A setpoint of 37 gives 39 for the bottom heater and 35 for the top.
					m_PlateHeaterSetPointTemperature = Float.parseFloat(token);
					m_PlateHeaterBotSetPointTemperature = m_PlateHeaterSetPointTemperature + (float)2.0;
					m_PlateHeaterTopSetPointTemperature = m_PlateHeaterSetPointTemperature - (float)2.0;
				}

				tokenCounter++;
			}
		}
		else if(command.equals("SET_HEATER_TOP") == true)
		{
			// Token 1 is on/off, with any value other than 0 or 1 treated as 1. Token 2 is the
			// setpoint.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();

			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					// 0 = off, 1 = on
					int val = Integer.parseInt(token);
					if(val != 0 && val != 1)
					{
						val = 1;
					}
					
					// The start time is stamped only on an off-to-on change, and the stop time
					// only on an on-to-off change.
					if(val != 0)
					{
						if ( m_PlateHeaterStateTop == PLATE_HEATER_STATE_OFF )
						{
							m_PlateHeaterStartTimeTop_msec = System.currentTimeMillis();
						}
					}
					
					if ( val == 0)
					{
						if ( m_PlateHeaterStateTop == PLATE_HEATER_STATE_ON )
						{
							m_PlateHeaterStopTimeTop_msec = System.currentTimeMillis();
						}
					}
					
					// The normalised 0 or 1 is stored directly and later compared with
					// PLATE_HEATER_STATE_ON and PLATE_HEATER_STATE_OFF.
					m_PlateHeaterStateTop = val;            
				}
				else if(tokenCounter == 2)
				{
					m_PlateHeaterTopSetPointTemperature = Float.parseFloat(token);
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("SET_HEATER_BOT") == true)
		{
			// Same rules as SET_HEATER_TOP, for the bottom heater, whose start time also feeds
			// HEATER_ON_TIME.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();

			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					// 0 = off, 1 = on
					int val = Integer.parseInt(token);
					if(val != 0 && val != 1)
					{
						val = 1;
					}
					
					if ( val == 1 )
					{
						if ( m_PlateHeaterStateBot == PLATE_HEATER_STATE_OFF )
						{
							m_PlateHeaterStartTimeBot_msec = System.currentTimeMillis();
						}
					}
					
					if ( val == 0 )
					{
						if ( m_PlateHeaterStateBot == PLATE_HEATER_STATE_ON )
						{
							m_PlateHeaterStopTimeBot_msec = System.currentTimeMillis();
						}
					}
					
					m_PlateHeaterStateBot = val;            
				}
				else if(tokenCounter == 2)
				{
					m_PlateHeaterBotSetPointTemperature = Float.parseFloat(token);
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("POLYCHROIC") == true)
		{
			// Stores token 1 for POLYCHROIC_POS and delays the reply one second.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					m_PolychroicPosition = Integer.parseInt(token);
				}
				
				tokenCounter++;
			}
			
			try { Thread.sleep(1000); } catch(Exception ex) {}
		}
		else if(command.equals("LAMP") == true)
		{
			// Token 1 becomes the lamp state. LAMP_STATUS reports 0 only when that state equals
			// LAMP_STATE_OFF.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					m_LampState = Integer.parseInt(token);
				}
				
				tokenCounter++;
			}
		}
		else if(command.equals("CO2") == true)
		{
			// Token 1 becomes the state that CO2_STATUS reports.
			StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");
			int numTokens = tokenizer.countTokens();
			
			int tokenCounter = 0;
			while(tokenCounter < numTokens)
			{
				String token = tokenizer.nextToken();
				if(tokenCounter == 1)
				{
					m_CO2State = Integer.parseInt(token);
				}
				
				tokenCounter++;
			}
		}
		else if( command.equals("IO") == true )
		{
			// These IO subcommands are accepted with no effect. They get only the terminator
			// instead of the unrecognized-command notice.
			if (rest_of_command.startsWith("IO,CLEAR_TRACE") == true)
			{

			}
			else if ( rest_of_command.startsWith("IO,AFI") == true )
			{

			}
			else if (rest_of_command.startsWith("IO,SET_AFL,1") == true)
			{

			}
		}
		else if( command.equals("GET_IC_VERSION") == true )
        {
            // A fixed value per type, and the text 99999 for unknown types.
            if( m_InstrumentType == m_TypeLynx)
            {
                response.append( 25482 );
            }
            else if( m_InstrumentType == m_TypeBearCub)
            {
                response.append( 25482 );
            }
            else if( m_InstrumentType == m_TypeBlink )
            {
                response.append( 25978 );
            }
            else if( m_InstrumentType == m_TypeBlueFin )
            {
                response.append( 25978 );
            }
            else if( m_InstrumentType == m_TypeMark2 )
            {
                response.append( 25978 );
            }
            else if (m_InstrumentType == ICSEmulatorCommandEngineForIncell.m_TypeMahi)
            {
                response.append( 25978 );
            }
            else if( m_InstrumentType == m_TypeBoxer )
            {
                response.append( 25978 );
            }
            else
            {
                response.append( "99999" );
            }
        }
        else if( command.equals("GET_NANO_VERSION") == true )
        {
			if( m_InstrumentType == m_TypeLynx)
			{
				response.append("1.0008");
			}
			else if( m_InstrumentType == m_TypeBearCub)
			{
				response.append("1.0008");
			}
			else
			{
				response.append("6.0030");
			}
        }
        else if( command.equals("GET_IOB_FW_VERSION") == true )
        {
            response.append("1.0023");
        }
		else if( command.equals("GET_CAM_VERSION") == true )
        {
            if( m_InstrumentType == m_TypeLynx)
            {
                response.append("3.1415265");
            }
            else if( m_InstrumentType == m_TypeBearCub)
            {
                response.append("3.1415265");
            }
			else if (m_InstrumentType == m_TypeBlink)
			{
				response.append("4.04/4.00");
			}
            else if (m_InstrumentType == m_TypeBlueFin)
			{
				response.append("6.04/6.03");
            }
            else if (m_InstrumentType == ICSEmulatorCommandEngineForIncell.m_TypeMahi)
            {
                response.append("6.04/6.03");
            }
            else if (m_InstrumentType == m_TypeMark2)
			{
				response.append("4.04/4.00");
            }
            else if (m_InstrumentType == m_TypeBoxer)
            {
                response.append("1.00/1.00");
            }
            else
            {
                response.append( "4.04" );
            }
        }
        else if( command.equals("GET_TIME_SECS") == true )
        {
			// Same local-seconds formula as DISPENSE, printed with Java's default double
			// formatting.
			double time = ((double)(System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()))*0.001;
            response.append( time );
        }
        else if( command.equals("GET_SERNUM") == true )
        {
            if( m_InstrumentType == m_TypeLynx)
            {
                response.append("lx00001_simulator");
            }
            else if( m_InstrumentType == m_TypeBearCub)
            {
                response.append("bc00001_simulator");
            }
            else if( m_InstrumentType == m_TypeBlink )
            {
                response.append("bk00001_simulator");
            }
            else if( m_InstrumentType == m_TypeBlueFin )
            {
                response.append("bf00001_simulator");
            }
            else if( m_InstrumentType == m_TypeMark2 )
            {
                response.append("mk00001_simulator");
            }
            else if (m_InstrumentType == m_TypeMahi)
            {
                response.append("mh00001_simulator");
            }
            else if( m_InstrumentType == m_TypeBoxer )
            {
                response.append("bx00001_simulator");
            }
            else
            {
                response.append( "inst_simulator" );
            }
        }
        else if( command.equals("GET_CONFIG_FIELD") == true )
        {
            // Answers only the emission filter wheel's names and positions, with the same six
            // values whatever the type. Other fields get an empty reply.
            StringTokenizer tokenizer = new StringTokenizer(rest_of_command, ",");

            if(tokenizer.countTokens() == 3)
            {
                String getcmd = tokenizer.nextToken();
                String filter = tokenizer.nextToken();
                String tmpStr = tokenizer.nextToken();

                if( filter.equals("Emission Filter Wheel") )
                {
                    if(tmpStr.equals("Filter Names")) { response.append("DAPI FITC Cy3 Cy5 Blank Block"); }
                    else if(tmpStr.equals("Filter Pos")) { response.append("0.0 1.0 2.0 3.0 4.0 5.0"); }
                }
            }
        }
        else if( command.equals("ADD_LOG_TIME_STAMP") == true )
        {
            _notifyInfoEvent(String.format("%s", rest_of_command));
        }
        else if( command.equals("ADD_LOG_NOTE") == true )
        {
            // A note can carry a quoted XDCE FILE: path, which is loaded when the file exists, and
            // a quoted NOMINAL FOCUS: value, which the LAF command returns while TestingFocus is
            // set. The note is then logged as given.
            Matcher matcher;

            // If an XDCE file name is given, load its image map
            matcher = Pattern.compile("\"XDCE FILE:(.*)\"").matcher(rest_of_command);

			if( matcher.find() )
            {
                File xdceFile = new File(matcher.group(1));

                if( xdceFile != null && xdceFile.exists())
                {
                    this.loadImageMapFromXdce(xdceFile);
                }
            }

            matcher = Pattern.compile("\"NOMINAL FOCUS:(.*)\"").matcher(rest_of_command);
            String tempFocus;

            // The focus text must parse as a double; otherwise NumberFormatException leaves
            // getResponse.
            if( matcher.find() && ( (tempFocus = matcher.group(1)) != null) )
            {
                this.m_NominalFocus = Double.parseDouble(tempFocus);
            }
			_notifyInfoEvent(String.format("%s", rest_of_command));
        }
		else if( command.equals("TLED_MODE") == true )
        {
			_notifyInfoEvent(String.format("%s", rest_of_command));
        }
		else if( command.equals("TLED_INTENSITY") == true )
        {
			_notifyInfoEvent(String.format("%s", rest_of_command));
        }
        else
        {
			// Unknown commands are logged but still answered with the terminator.
			_notifyInfoEvent(String.format("Unrecognized command: %s", rest_of_command));
        }
        
		// Appended after every branch, so commands with no data reply with only the terminator.
		response.append(ICScannerConstants.CWX_COMMAND_TERMINATOR);
		
		// Emulate time out
		if ( m_ShouldEmulateTimeOut )
		{
			// Holds the reply while m_ShouldEmulateTimeOut stays true, rechecking every 5 seconds.
			// An interrupt ends the wait and the reply is returned.
			try 
			{
				do 
				{ 
					Thread.sleep(5000); 
				}
				while( m_ShouldEmulateTimeOut );
			}
			catch(Exception ex) {}
		}
		
		return response.toString();
	}

	/**
	 * Chooses an image path for the panel, returns cached bytes for it or loads, flips and
	 * converts the file, then optionally sleeps. In XDCE mode, the panel's channel setup gives
	 * slot EX + EM*exSize, the same formula the loader uses, so both must change together; for
	 * m_TypeMahi, EX 2 and EM 2 read slot 18. Otherwise the panel index modulo the holder count
	 * picks the holder, so with the three default sets panel 4 uses holder 1.
	 */
	@Override
	public byte[] getPanelImageData(int panelIndex)
	{
		
		String imageFilePath = "";

		if(m_IsMapFromXdce)
		{
			int mapLoc = m_PSChannelSetupInfoList[panelIndex].getPS_EX() + (m_PSChannelSetupInfoList[panelIndex].getPS_EM()*m_ExMap.size());

            // protect if the map location is beyond the count of map channels
            if((mapLoc < m_ChannelSampleImageHolderList.length) && (m_ChannelSampleImageHolderList[mapLoc] != null))
            {
                ChannelSampleImageHolder imageholder = m_ChannelSampleImageHolderList[mapLoc];
                imageFilePath = imageholder.nextImageFilePath();
                int idx = imageholder.getPanelCount();

                // Logs the path, the filter names, panel index, slot, holder panel count, holder
                // size and overall panel count before counting this panel.
                _notifyInfoEvent(String.format("Loading \"%s\" for %s/%s (%d/%d,%d/%d,%d)..."
                		, imageFilePath
                		, m_ExMap.get(m_PSChannelSetupInfoList[panelIndex].getPS_EX())
                		, m_EmMap.get(m_PSChannelSetupInfoList[panelIndex].getPS_EM())
                		, panelIndex, mapLoc, idx, imageholder.size(), this.getPanelCount()));
    			
                increasePanelCount();
            }
            else
            {
				_notifyInfoEvent(String.format("Loading default image...  Image for %s/%s was not found in XDCE."
					, m_ExMap.get(m_PSChannelSetupInfoList[panelIndex].getPS_EX())
					, m_EmMap.get(m_PSChannelSetupInfoList[panelIndex].getPS_EM())));
					
				// With no image for this filter pair, each non-null holder is asked for a path in
				// turn and the last one wins. This fallback does not call increasePanelCount.
				for(int i = 0; i < m_ChannelSampleImageHolderList.length; i++)
				{
					if (m_ChannelSampleImageHolderList[i] != null){
						ChannelSampleImageHolder imageholder = m_ChannelSampleImageHolderList[i];
						imageFilePath = imageholder.nextImageFilePath();
					}
				}
            }
		}
		else
		{
			// The panel count rises by one for each image served this way.
			imageFilePath = m_ChannelSampleImageHolderList[panelIndex%m_ChannelSampleImageHolderList.length].nextImageFilePath();
			increasePanelCount();
		}

		byte[] imageData = null;
		
		// A cache hit returns the stored byte array itself, not a copy.
		if(m_ImageMap.containsKey(imageFilePath))
		{
		    ByteArray imageDataHolder = m_ImageMap.get(imageFilePath);
		    imageData = imageDataHolder.data;
		}
		else
		{
		    PlanarImage input = (PlanarImage)JAI.create("fileload",imageFilePath);
	        
	        // Fix image orientation (flip vertically)
	        AffineTransform flip = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0, input.getHeight()-1);
	        // The transform maps row y to height-1-y, so in a 2040-row image row 0 ends at row
	        // 2039. Nearest-neighbour interpolation keeps pixel values unchanged.
	        PlanarImage output = JAI.create("affine", input, flip, new InterpolationNearest());
			
			imageData = this.getPanelData(output);

			ByteArray imageDataHolder = new ByteArray(imageData);
			m_ImageMap.put(imageFilePath, imageDataHolder);
			
			// The map keeps insertion order and a lookup does not reorder it. The eleventh
			// distinct path therefore evicts the first one inserted, which caps the cache at ten
			// images.
			if(m_ImageMap.size() > 10)
			{
			    Iterator<String> iter = m_ImageMap.keySet().iterator();
			    m_ImageMap.remove(iter.next());
			}
		}

		// Optional delay in milliseconds before returning the image
		String imageAcquistionDelayString = null;
		// INCELL_EMULATOR_IMAGE_ACQ_DELAY, when set, is a sleep in milliseconds. A value that is
		// not a whole number prints a stack trace and skips the delay.
		if((imageAcquistionDelayString = System.getenv("INCELL_EMULATOR_IMAGE_ACQ_DELAY")) != null)
		{
			try
			{
				Debug.info("Image Acquisition Delay requested. Sleeping " + imageAcquistionDelayString + " ms");
                Thread.sleep(Long.parseLong(imageAcquistionDelayString));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		return imageData;
	}
	
	/**
	 * Applies stored setup in three steps. Each channel's laser power goes into the slot named by
	 * its excitation index. The camera values set width, height and binning, clearing the image
	 * cache on any change as CAM_SETUP does. The last channel then sets the current filter
	 * indices, aperture rows and subtraction offset.
	 */
	@Override
	public void applyPSSetupInfo()
	{
		for(int ii = 0; ii < m_PSChannelSetupInfoList.length; ii++)
		{
			m_LaserPowerLevels[m_PSChannelSetupInfoList[ii].getPS_EX()] = m_PSChannelSetupInfoList[ii].getPS_LASER_POWER();
		}
		
		// The first four camera values must be Integer boxes, or the casts throw
		// ClassCastException.
		Object[] camVals = m_PSSetupInfo.getPS_CAM();
		int newImageWidth = ((Integer)(camVals[0])).intValue();
		int newImageHeight = ((Integer)(camVals[1])).intValue();
		int newBinningX = ((Integer)(camVals[2])).intValue();
		int newBinningY = ((Integer)(camVals[3])).intValue();
		
		if(
			(this.m_ImageWidth != newImageWidth)				||
			(this.m_ImageHeight != newImageHeight)				||
			(this.m_BinningX != newBinningX)	||
			(this.m_BinningY != newBinningY)
		) 
		{
		    m_ImageMap.clear();
		}
		
		this.m_ImageWidth = newImageWidth;
		this.m_ImageHeight = newImageHeight;
		this.m_BinningX = newBinningX;
		this.m_BinningY = newBinningY;
		
		// The last channel wins because each of these fields holds one value; earlier channels
		// affect only the laser power slots. An empty channel list throws here.
		m_CurrExIndex = m_PSChannelSetupInfoList[m_PSChannelSetupInfoList.length-1].getPS_EX();
		m_CurrEmIndex = m_PSChannelSetupInfoList[m_PSChannelSetupInfoList.length-1].getPS_EM();
		m_ApertureRows = m_PSChannelSetupInfoList[m_PSChannelSetupInfoList.length-1].getPS_SHUTTER_ROWS();
		m_SubtractionOffset = m_PSChannelSetupInfoList[m_PSChannelSetupInfoList.length-1].getPS_SUBTRACTION_OFFSET();
	}

	@Override
	public double getIllumFlatness()
	{
		// Fixed per type; unlisted types get 0.70.
		double outval = 0.70;
		
		if( m_InstrumentType == m_TypeLynx)
		{
			outval = 0.86;
		}
		else if( m_InstrumentType == m_TypeBearCub)
		{
			outval = 0.86;
		}
		else if(m_InstrumentType == m_TypeBlink)
		{
			outval = 0.90;
		}
		else if(m_InstrumentType == m_TypeBlueFin)
		{
			outval = 0.90;
		}
		else if(m_InstrumentType == m_TypeMark2)
		{
			outval = 0.75;
		}
		else if(m_InstrumentType == m_TypeMahi)
		{
			outval = 0.75;
		}
		else if(m_InstrumentType == m_TypeBoxer)
		{
			outval = 0.40;
		}
		
		return outval;
	}

	@Override
	public double getIntensityOffset()
	{
		// 228 for Lynx and BearCub, otherwise 100, matching their CAM_GETBIAS replies except
		// m_TypeBoxer's 104.
		double  outval = 100.0;
		
		if( m_InstrumentType == m_TypeLynx)
		{
			outval = 228.0;
		}
		else if( m_InstrumentType == m_TypeBearCub)
		{
			outval = 228.0;
		}

		return outval;
	}

    @Override
    public void resetPanelCount()
    {
        // Resets the inherited count, then each non-null holder. Null slots left by an XDCE load
        // are skipped.
        super.resetPanelCount();
        
        for (ChannelSampleImageHolder holder : m_ChannelSampleImageHolderList) 
        {
            if (holder != null)
            {
                holder.resetPanelCount();
            }
        }
    }
	
	//
	// Utility storage class
	//
    private class ByteArray
    {
        /**
         * Holds the converted panel bytes for one cached path. The same array is returned to every
         * later request for that path.
         */
        public byte[] data = null;

        public ByteArray(byte[] imgData) 
        {
            data = imgData;
        }
    }
}
