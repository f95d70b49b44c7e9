package com.api.scripting;

public interface IJyResults {
    
    // ********************************************************************************
    // Categories of image analysis methods to plate analysis and back
    // ********************************************************************************
    
    public enum WellStatus { Unspecified, Included, Excluded };
    /**
     * Cancelled results come from a run the user stopped.
     */
    public enum ResultsStatus { Unknown, Complete, Cancelled };
    
    /**
     * Status of the results; a new object may start as Unknown.
     */
    ResultsStatus getResultsStatus();
    void setResultsStatus(ResultsStatus status);
}
