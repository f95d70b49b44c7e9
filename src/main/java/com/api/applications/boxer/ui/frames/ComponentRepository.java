/*
 * Holds one application-wide map from string keys to Swing components, so a component registered
 * under a name can be fetched anywhere by that name.
 */
package com.api.applications.boxer.ui.frames;

import java.awt.Component;
import java.util.HashMap;

public class ComponentRepository extends HashMap<String, Component>
{
	/**
	 * Created lazily by getSharedInstance; the private constructor makes that method the only way
	 * to obtain the map.
	 */
	private static ComponentRepository s_Instance = null;
	public static final String COMPONENT_DASHBOARD = "Dashboard";
	/**
	 * The key strings do not always match the constant names; this one is "PanelViewer", for
	 * example. Lookups must use the constant or the exact string.
	 */
	public static final String COMPONENT_PROTOCOL_BYCHANNEL_RENDERER = "PanelViewer";
	public static final String COMPONENT_PLATEVIEWER = "PlateViewer";
	public static final String COMPONENT_PROTOCOLWIZARD = "ProtocolWizard";
	public static final String COMPONENT_DATAREVIEW_OVERVIEW = "DataReview";
	public static final String COMPONENT_MINISCAN_RENDERER = "PreviewExplorer";
	public static final String COMPONENT_ANALYSISREVIEW = "AnalysisReview";
	public static final String COMPONENT_DATAREVIEW_IMAGEVIEW = "DataReviewImageView";
	public static final String COMPONENT_ACQUISITION_BYCHANNEL_RENDERER = "MultiChannelImageView";
	public static final String COMPONENT_DATAREVIEW_RENDERER = "DataReviewTopLevelPanel";

	
	/**
	 * Get the repository's shared instance.
	 */
	public static ComponentRepository getSharedInstance()
	{
		// The first call creates the map; each later call returns that same instance.
		if ( s_Instance == null )
			s_Instance = new ComponentRepository();
		return s_Instance;
	}
	
	/**
	 * Constructor
	 */
	private ComponentRepository()
	{
		super();
	}
}
