/*
 * Identifies a galvo calibration entry by lens id plus excitation filter-wheel index, and resolves
 * galvo ids for a set of acquisition channels. Keys render as "lens.index" through toString, and
 * getGalvoIds looks those strings up in the caller's map of GalvoCoords. Filter names and indices
 * are translated through the excitation wheel of the shared ICScanner filter set. That scanner
 * must therefore be set up before the name-based constructor, getExName or either static method
 * runs. BaseApplication.isBlueFin switches the colour names used from Blue, Green, Red and UV to
 * 488, 561, 642 and 405.
 */
package com.api.applications.boxer.data;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class GalvoKey 
{
	private int m_LensId;
	private int m_WvIndex;
	/**
	 * Colour text as passed to the name-based constructor, kept even when it is "RGB"; it stays
	 * null for keys built from an index.
	 */
	private String m_ColorPossiblyRGB = null;
	
	/**
	 * Integer.valueOf throws NumberFormatException for non-numeric text before any filter lookup
	 * happens.
	 */
	public GalvoKey(String lensId_astxt, String colorPossiblyRGB)
	{
		this(Integer.valueOf(lensId_astxt).intValue(), colorPossiblyRGB);
	}
	
	public GalvoKey(int lensId, String colorPossiblyRGB)
	{
		// The argument is stored before "RGB" is replaced below, so getColorPossiblyRGB still
		// reports "RGB" while m_WvIndex points at the Blue or 488 filter.
		m_ColorPossiblyRGB = colorPossiblyRGB;
		m_LensId = lensId;
		
		ICFilterSet fs = ICScanner.getSharedInstance().getFilterSet();
		String colorName = "Blue";
		if( BaseApplication.isBlueFin())
			colorName = "488";
		// A null colour throws NullPointerException here.
		if(colorPossiblyRGB.equals("RGB"))
			colorPossiblyRGB = colorName;	
		m_WvIndex = fs.getExFilterWheel().getFilterIndexByName(colorPossiblyRGB);
	}	
	
	public GalvoKey(int lensId, int wvIndex)
	{
		m_LensId = lensId;
		m_WvIndex = wvIndex;
	}

	public int getLensId()
	{
		return m_LensId;
	}

	public int getWvIndex()
	{
		return m_WvIndex;
	}

	public String getColorPossiblyRGB()
	{
		// Keys built from an index have no stored colour, so the name is read back from the filter
		// wheel instead.
		if(m_ColorPossiblyRGB == null)
			return getExName();
		else
			return m_ColorPossiblyRGB;
	}
	
	public String getExName()
	{
		ICFilterSet fs = ICScanner.getSharedInstance().getFilterSet();
		return fs.getExFilterWheel().getFilterAt(m_WvIndex).getFilterName();
	}
	
	/**
	 * Produces the map key format: for example, lens 3 with filter index 1 gives "3.1", and two
	 * keys match only if both parts are equal.
	 */
	public String toString()
	{
		return String.valueOf(m_LensId)+"."+m_WvIndex;
	}
	
	/**
	 * Maps the excitation filter at index to an emission filter name by exact string comparison;
	 * any unlisted name leaves the default "Blue".
	 */
	public static String getEmFilter(int index, String barcode)
	{
		ICFilterSet fs = ICScanner.getSharedInstance().getFilterSet();
		String exName = fs.getExFilterWheel().getFilterAt(index).getFilterName();
		String emName = "Blue";
		
		// The two tables differ only for "UV", which maps to "FITC" when the barcode contains this
		// code string and to "DAPI" otherwise; a null barcode takes the second table.
		if(barcode != null && barcode.contains("29003369"))
		{
			if(exName.equals("UV"))
				emName = "FITC"; 
			else 
				if(exName.equals("Blue"))
					emName = "FITC"; 
				else 
					if(exName.equals("Green"))
						emName = "dsRed"; 
					else 
						if(exName.equals("Red"))
							emName = "Cy5"; 
						else 
							if(exName.equals("405"))
								emName = "Blue"; 
							else 
								if(exName.equals("488"))
									emName = "Green"; 
								else 
									if(exName.equals("561"))
										emName = "Orange"; 
									else 
										if(exName.equals("562"))
											emName = "Orange"; 
										else 
											if(exName.equals("642"))
												emName = "FarRed"; 
		}
		else
		{
			if(exName.equals("UV"))
				emName = "DAPI"; 
			else 
				if(exName.equals("Blue"))
					emName = "FITC"; 
				else 
					if(exName.equals("Green"))
						emName = "dsRed"; 
					else 
						if(exName.equals("Red"))
							emName = "Cy5"; 
						else 
							if(exName.equals("405"))
								emName = "Blue"; 
							else 
								if(exName.equals("488"))
									emName = "Green"; 
								else 
									if(exName.equals("561"))
										emName = "Orange"; 
									else 
										if(exName.equals("562"))
											emName = "Orange"; 
										else 
											if(exName.equals("642"))
												emName = "FarRed"; 
		}
		return emName; 
	}

	/**
	 * Builds one id string per channel, in channel order. It tries the exact lens and filter key
	 * first, then the same lens with each standard colour, then the lens with magnification 10.
	 * Each step that finds nothing falls through to the next, and the final default is the literal
	 * "0 0".
	 */
	public static List<String> getGalvoIds(HashMap<String, GalvoCoords> galvokeys, int lensId, Vector<ChannelSetupInfo> channels)
	{
		List<String> colorsused = new ArrayList<String>();
		try
		{
			ICFilterSet fs = ICScanner.getSharedInstance().getFilterSet();
			for (ChannelSetupInfo setupinfo : channels)
			{
				int filterindex = fs.getExFilterWheel().getFilterIndexByName(setupinfo.getExFilterName());
				// A negative index means the channel's excitation name is not on the wheel; the
				// user sees a status message, and the default id keeps the list aligned with the
				// channels.
				if(filterindex < 0)
				{
					String msg = String.format("Wavelength %s not found. Using default Galvo ID.",
							setupinfo.getExFilterName());
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, msg, null);
					Debug.warn(msg);
					colorsused.add("0 0");
				}
				else
				{
					GalvoKey wkgalvokey = new GalvoKey(lensId, filterindex);
					if(galvokeys.containsKey(wkgalvokey.toString()))
						colorsused.add(wkgalvokey.toString());
					else
					{
						boolean found = false;
						String[] candidates = { "Blue", "Green", "Red", "UV"};
						if(BaseApplication.isBlueFin())
						{
							candidates[0] = "488"; 
							candidates[1] = "561"; 
							candidates[2] = "642"; 
							candidates[3] = "405"; 
						}
						// Stops at the first candidate colour present in the map for this lens, so
						// candidate order sets the priority.
						for (int cntr=0; cntr<candidates.length && !found; cntr++)
						{
							GalvoKey wkkey = new GalvoKey(lensId, candidates[cntr]);
							if(galvokeys.containsKey(wkkey.toString()))
							{
								colorsused.add(wkkey.toString());
								found = true;
							}
						}
						if(!found)
						{
							// fall back to a key of the 10X lens
							int tenxlensid = -1;
							for (ICLen len : ICScanner.getSharedInstance().getICLenList().getLensList())
							{
								// Magnification is compared with a 0.0001 tolerance, and the first
								// 10X lens in list order wins.
								if(Math.abs(len.getMagnification() - 10) < 0.0001f)
								{
									tenxlensid = len.getId(); 
									break;
								}
							}
							if(tenxlensid != -1)
							{
								GalvoKey wkkey = new GalvoKey(tenxlensid, filterindex);
								// The channel's own filter index is reused on the 10X lens only
								// when that filter is UV or 405; other colours fall to the Blue or
								// 488 key of the 10X lens.
								if(wkkey.getExName().equals("UV") && galvokeys.containsKey(wkkey.toString()))
									colorsused.add(wkkey.toString());
								else
								{
									wkkey = new GalvoKey(tenxlensid, filterindex);
									if(wkkey.getExName().equals("405") && galvokeys.containsKey(wkkey.toString()))
										colorsused.add(wkkey.toString());
									else
									{
										String colorName = "Blue";
										if( BaseApplication.isBlueFin())
											colorName = "488";
										wkkey = new GalvoKey(tenxlensid, colorName);
										if(galvokeys.containsKey(wkkey.toString()))
											colorsused.add(wkkey.toString());
										else
											colorsused.add("0 0");
									}
								}
							}
							else
							{
								Debug.warn("No 10X lens found. Using default key.");
								colorsused.add("0 0");
							}
						}
					}
				}
			}
		}
		catch (Exception exc)
		{
			// Any exception ends the loop early and leaves fewer ids than channels; the count
			// check below then logs the mismatch and every id produced.
			exc.printStackTrace();
		}
		Debug.info(String.format("Generated %d galvo ids", colorsused.size()));
		if(colorsused.size() != channels.size())
		{
			Debug.warn(String.format("Number of Galvo IDS (%d) != Number of Channels (%d)",
					colorsused.size(), channels.size()));
			for (String gav: colorsused)
			{
				Debug.warn("Galvo ID = " + gav);
			}
		}
		return colorsused;
	}
}
