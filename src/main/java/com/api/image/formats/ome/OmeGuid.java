package com.api.image.formats.ome;

import com.api.framework.util.Debug;

import java.util.GregorianCalendar;

/**
 * OME GUID 
 * 
 * OME uniquely identifies its elements (i.e., 
 * experimenters, experiments, images, etc.) with globally unique identifiers
 * (GUIDs). This class defines methods for creating GUIDs.
 *
 */
public class
OmeGuid
{
	// 	element types
	public final static int Experimenter = 1;
	/**
	 * Values must stay in step with the chain in generateGUID(int); a new type needs an entry in
	 * both.
	 */
	public final static int Experiment = 2;
	public final static int Group  = 3;
	public final static int Image = 4;
	public final static int LogicalChannel = 5;
	public final static int Pixels = 6;
	public final static int Project = 7;
	public final static int Dataset = 8;
	public final static int Plate = 9;
	public final static int Instrument = 10;
	public final static int LightSource = 11;
	public final static int Detector = 12;
	public final static int Objective = 13;

	/*
	 * Class method setInstitution
	 * 
	 * Specifies ID of the institution granting GUID.
	 * This is determined by company granting registered
	 * domain name. 
	 *
	 */
	public static void 
	setInstitution(String p_Institution)
	{
		// Static and shared: this changes the prefix for every GUID created afterwards.
		s_GuidInstitution = p_Institution;
	}
	
	/*
	 * Class method generateGUID
	 * 
	 * Returns OME-compatible GUID.
	 *
	 */
	public static String
	generateGUID(String p_Type)
	{
		long guidTime = 0;
		try 
		{
			// On failure the time part stays 0 and the GUID relies on the random part alone.
			guidTime =  new GregorianCalendar().getTime().getTime();
		}
		catch(Exception p_Exc)
		{
			Debug.warn("OmeGuid::generateGUID() - Exception in getting timestamp");
		}
		// Random part is in 0..999999, so two calls in the same millisecond can collide.
		int guidRandom = (int)(Math.random()*1e6);
		
		// Example: "urn:lsid:imaging.example:Pixels:1000_42".
		return "urn:lsid:" + s_GuidInstitution + ":" + p_Type + ":" + guidTime + "_" + guidRandom; 
	}

	/*
	 * Class method generateGUID
	 * 
	 * Returns OME-compatible GUID.
	 *
	 */
	public static String
	generateGUID(int p_Type)
	{
		String typeStr = "";
		
		if (p_Type == Experimenter)		
			typeStr = "Experimenter";
		else if (p_Type == Experiment)
			typeStr = "Experiment";
		else if (p_Type == Group)
			typeStr = "Group";
		else if (p_Type == Image)
			typeStr = "Image";
		else if (p_Type == LogicalChannel)
			typeStr = "LogicalChannel";
		else if (p_Type == Pixels)
			typeStr = "Pixels";
		else if (p_Type == Project)
			typeStr = "Project";
		else if (p_Type == Dataset)
			typeStr = "Dataset";
		else if (p_Type == Plate)
			typeStr = "Plate";
		else if (p_Type == Instrument )
			typeStr = "Instrument";
		else if (p_Type == LightSource)
			typeStr = "LightSource";
		else if (p_Type == Detector)
			typeStr = "Detector";
		else if (p_Type == Objective)
			typeStr = "Objective";

		// An unmatched type yields an empty type string, giving "...::<time>_<random>".
		return generateGUID(typeStr);
	}

	public static String s_GuidInstitution = "imaging.example";
}
