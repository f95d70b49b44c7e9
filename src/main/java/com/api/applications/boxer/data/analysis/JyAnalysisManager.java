/*
 * Builds one analysis per Python file in the configured analysis directory when constructed, and
 * serves the analyses by instance name. Each file is loaded through a new JyAnalysisFactory, and
 * therefore a new interpreter, and files that fail to load are skipped. createAnalysis makes an
 * extra instance that is not added to the held list.
 */
package com.api.applications.boxer.data.analysis;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.scripting.IJyAnalysis;

import java.io.File;
import java.util.Vector;

public class JyAnalysisManager {

	private Vector<IJyAnalysis> m_Analyses = new Vector<IJyAnalysis>();
	
	public JyAnalysisManager(){

		// The name is saved so it can be put back after the scripts have run, in case loading
		// renames the current thread.
		String currentThreadName = Thread.currentThread().getName();
		
		String analysisScriptsPath = PreferenceConfigInfo.getSharedInstance().getApplicationReviewScanAnalysisDir();
		
		File directory = new File( analysisScriptsPath );

		String[] filenames = directory.list();
		
		// A missing or unreadable directory (list returns null) and an empty directory both leave
		// the list empty.
		if( ( filenames == null ) || ( filenames.length == 0 )) return;
		
		int analysesAdded = 0;
		for( String filename : filenames ){
			
			// Threshold.py is skipped by name, and files without the .py suffix are ignored. The
			// rest become module names with ".py" removed.
			if( filename.equals( "Threshold.py" )) continue;
			if( !filename.endsWith( ".py" )) continue;
			
			String className = filename.replace( ".py", "" );

			IJyAnalysis analysis = (new JyAnalysisFactory()).createAnalysis( className );

			if( analysis == null ) continue;

			m_Analyses.add( analysis );
			analysesAdded++;
		}

		Thread.currentThread().setName( currentThreadName );	// Restore the original thread name
	}
	
	
	public Vector<IJyAnalysis> getAnalyses(){
		return m_Analyses;
	}
	
	/**
	 * Get an analysis by name.
	 * 
	 * @param instanceName The instance name to search for.
	 * @return The IJyAnalysis corresponding to the name
	 * or <code>null</code> if not found.
	 */
	public IJyAnalysis getAnalysis( String instanceName ){
		
		for( IJyAnalysis a : m_Analyses ){
			
			if( a == null ) continue;
			
			// The match is exact and case-sensitive, and the first match in load order wins.
			if( a.getInstanceName().equals( instanceName )) return a;
		}
		
		return null;
	}
	
	public IJyAnalysis createAnalysis( String className ){
		
		return (new JyAnalysisFactory()).createAnalysis( className );
	}
	
}
