package com.api.applications.boxer.data.analysis;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.image.FiveDImage;
import com.api.scripting.IJyImageStackHolder;
import com.api.scripting.IJyResults;
import com.api.scripting.IJySnapshotHolder;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Contract a script-backed analysis fulfils; each analysis is set up with the mode it runs in.
 */
public interface OldJyAnalysis {

	/**
	 * PREVIEW, PROTOCOL and DATAREVIEW are the contexts an analysis can be run in.
	 */
	public static enum Mode {PREVIEW, PROTOCOL, DATAREVIEW};

	public void init( Mode m );

	/**
	 * Return the name of the class that implements the interface.
	 * 
	 * @return The name of the class that implements the interface.
	 */
	public String getClassName();
	
	/**
	 * Get the name of the analysis object instance.
	 * 
	 * This may differ from the object class name.
	 * Use this to get the object instance name.
	 * 
	 * @return The instance name of the analysis.
	 */
	public String getInstanceName();
	
	/**
	 * Set the name of the analysis object instance.
	 * 
	 * This may differ from the object class name.
	 * Use this to set the object instance name.
	 * 
	 * @param instanceName The new instance name of the analysis.
	 */
	public void setInstanceName( String instanceName );
	
	/**
	 * Get the user name of the analysis.
	 * 
	 * This may differ from the internal instance name.
	 * 
	 * @return The name of the analysis.
	 */
	public String getUserName();
	
	/**
	 * Set the user name of the analysis.
	 * 
	 * This may differ from the internal instance name.
	 * 
	 * @param userName The new name of the analysis.
	 */
	public void setUserName( String userName );
	
	/**
	 * Get the version of this analysis.
	 * 
	 * @return The version of this analysis as a String.
	 */
	public String getVersion();
	
	/**
	 * Set the version of this analysis.
	 * 
	 * @param version The version of this analysis as a String.
	 */
	public void setVersion( String version );

	/**
	 * This analysis method returns the UI that needs
	 * to be shown when its results are to be shown.
	 * 
	 */
	public Component getResultsUI();

	/**
	 * Run the analysis.
	 */
	public Object run();

	/**
	 * Runs the analysis on a single five-dimensional image.
	 */
	public Object runOne( FiveDImage originalImage );


	/**
	 * Analyzes the image data held by a snapshot holder.
	 */
	public void analyzeSnapshot( IJySnapshotHolder snapshotHolder );


	/**
	 * The flag chooses whether data wells go into the include or exclude set.
	 */
	public HashSet<Exclude> getIncOrExcSet( boolean incDataWells );

	/**
	 * Builds the parameter map for the protocol; getParams gives its string form.
	 */
	public HashMap<String, Object> getParamSet( AcquisitionProtocol p );

	/**
	 * Return the current analysis parameters as a String that can be parsed to create
	 * the parameter HashMap using getParamSet(AcquisitionProtocol).
	 * 
	 * @return The analysis parameters as a String.
	 */
	public String getParams();
	
	/**
	 * Set the current analysis parameters using a String formatted like the return type
	 * of getParams().
	 * 
	 * @param params The analysis parameters to set.
	 */
	public void setParams( String params );

	/**
	 * Return the result of running this analysis on an image stack.
	 */
	public IJyResults analyzeImageStack( IJyImageStackHolder im );


	/**
	 * Check that the analysis is correctly parameterized for the given protocol.
	 */
	public boolean validate( AcquisitionProtocol p , StringBuffer msg );

}
