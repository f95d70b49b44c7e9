package com.api.scripting;

/**
 * Base interface for analysis inputs.
 */
public interface IJyAnalysisInputBase {
    /**
     * Settings of the protocol the input belongs to.
     */
    IJySettings getSettings();
    
    IJyUtils getUtilities();
    
    /**
     * Returns true if the user canceled processing.
     */
    boolean isCancelRequested();
    
    /**
     * Indent is the leading depth for nested debug output.
     */
    void print(int indent);
}
