/*
 * Loads analysis objects from Jython scripts kept in the configured analysis directory. The
 * constructor sets python.home to that directory and appends it to the interpreter's module search
 * path. createAnalysis then imports a class whose name equals its module name, calls it with no
 * arguments and converts the instance to IJyAnalysis. Load failures are logged and return null.
 */
package com.api.applications.boxer.data.analysis;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.framework.util.Debug;
import com.api.scripting.IJyAnalysis;

import org.python.core.PyException;
import org.python.util.PythonInterpreter;

public class JyAnalysisFactory {

	private PythonInterpreter m_Interpreter;


    public JyAnalysisFactory() {
    	
    	String analysisScriptsPath = PreferenceConfigInfo.getSharedInstance().getApplicationReviewScanAnalysisDir();
    	// python.home is a JVM-wide system property, so every new factory sets it again for the
    	// whole process.
    	System.setProperty("python.home", analysisScriptsPath);
        m_Interpreter = new PythonInterpreter();
        m_Interpreter.exec( "import sys" );
        // Passing the path as a variable keeps backslashes in the directory path from being read as escapes.
        m_Interpreter.set( "analysisScriptsPath", analysisScriptsPath );
        m_Interpreter.exec( "sys.path.append(analysisScriptsPath)" );
    }


    public IJyAnalysis createAnalysis(String fileName) {

    	IJyAnalysis analysis = null;

    	// Only plain identifiers may be put into the import statement
    	if( fileName == null || !fileName.matches( "[A-Za-z_][A-Za-z0-9_]*" )) {
    		Debug.warn( "Failed to load analysis " + fileName );
    		return null;
    	}

    	try{
    		// For fileName "Threshold" this runs "from Threshold import Threshold", so the script
    		// file and the class inside it must share one name.
    		m_Interpreter.exec( "from " + fileName + " import " + fileName);
    		// The class is called with no arguments, and the resulting Python instance is
    		// converted to the Java interface.
    		analysis = (IJyAnalysis) m_Interpreter.get( fileName ).__call__().__tojava__( IJyAnalysis.class );
    	} catch ( PyException e ){
    		Debug.warn( "Failed to load analysis " + fileName );
    		Debug.warn( e.toString() );
    		if( e.toString().contains( "ImportError" ))
    			Debug.warn( "Hint: An ImportError can occur when the analysis file name does not equal the analysis class name.");
    	} catch ( Exception e ){
    		Debug.warn( "Failed to load analysis " + fileName );
    		Debug.warn( e.getMessage() );
    	}
    	
    	return analysis;
    } // End createAnalysis()

}
