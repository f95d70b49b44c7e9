package com.api.scripting;

import java.awt.Component;

/**
 * Contract for a scripted analysis: identification, settings UI, validation, processing per well
 * and per stack, and persistence through params and results strings.
 */
public interface IJyAnalysis {
    // ********************************************************************************
    // Categories of analysis methods
    // ********************************************************************************
    
    // Identification
    
    // The name of the analysis object, e.g. "Apoptosis v1.0".
    // Also used as a display name in the GUI.
    String getClassName();
    
    /**
     * The instance name is separate from the class name and the user name, so several instances of
     * one analysis can be told apart.
     */
    String getInstanceName();
    void setInstanceName(String name);
    
    // The display name assigned by the user, e.g "My apoptosis assay".
    // May be empty.
    String getUserName();
    void setUserName(String name);
    
    // Version of the analysis, e.g. "1.0.3"
    String getVersion();
    /**
     * Lets a restored analysis carry the version it was saved with.
     */
    void setVersion(String version);
    
    
    // UI components
    
    // Get the user interface (java.awt.Component) to enter settings for this analysis.
    Component getInputsUI(Mode mode);
    
    // Canonically, each analysis has its own instance of getInputsUI().
    // On a new analysis, the settings fields are initialized with default 
    // values, while on an existing analysis it is initialized with the
    // corresponding values from IJySettings. 
    // On switching back from another analysis or on returning to the
    // run protocol setup page, the UI may be reinitialized to the IJySettings
    // of the new current analysis, overwriting the user settings. 
    void updateInputsUI(Mode mode, IJySettings settings);
    
    /**
     * Results UI is requested per mode, like the inputs UI, so each screen can get its own
     * component.
     */
    Component getResultsUI(Mode mode);
    
    
    // Validation
    
    // Returns true if the settings are valid, and no further settings are expected.
    // Returns false if the settings are invalid, or if further settings are expected.
    // If false, attempts to fill the buffer with a message to display to the user.
    boolean validate(IJySettings settings, IJyUtils utils, StringBuffer message);
    

    // Final export
    
    // The results as a table of values with column names.
    IJyResultsTable getResultsTable();
    
    
    // User interfaces
    
    public enum Mode {
        // In the image preview window, during creation of the protocol
        UI_FOR_IMAGE_PREVIEW_WINDOW,
        
        // In the review scan page
        UI_FOR_REVIEW_SCAN_PAGE,
        
        // In the new image analysis window
        UI_FOR_ANALYSIS_WINDOW
    };
    
    
    // Processing
    
    // processImageStackForWell() is called after processing each well completes
    // If overlay image data (e.g. cell contours, nucleus count) are available,
    // they should be added to the current imageStackHolder as additional images (usually
    // one added image for each input image). 
    void processImageStackForWell(IJyImageStackHolder imageStackHolder, String wellId);

    // processImageStack() is called after processing all wells submitted to it by the run 
    // protocol engine are completed. The imageStack may be a single imaging plane
    // for all channels and wells, or only a single well. 
    IJyResults processImageStack(IJyImageStackHolder imageStackHolder, IJySettings settings);

    // processSnapshot() is called when a snapshot is taken in preview mode.
    // This gives the analysis a chance to process the snapshot, since the final image stack
    // that is ultimately acquired may include multiple Z planes, etc.
    // Results of the snapshot analysis can be stored in imageStackHolder or results.
    IJyResults processSnapshot(IJySnapshotHolder snapshotHolder);
    
    
    // Serialized storage
    
    // getParams() and getResults() encode all persistent data
    String getParams();
    /**
     * Must accept the exact string produced by getParams, because together with the results these
     * are the only persistent data.
     */
    void setParams(String params);
    Object getResults();
    /**
     * Takes the object produced by getResults when a stored analysis is restored.
     */
    void setResults(Object results);
}
