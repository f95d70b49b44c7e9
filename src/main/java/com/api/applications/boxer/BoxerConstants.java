package com.api.applications.boxer;

public interface BoxerConstants {
    /**
     * Must match the name checked in IncellStateRecorder.
     */
    String APP_NAME = "IN Cell Analyzer 2000";        // The name of this application.
    /**
     * The preference space key for this application.
     */
    String ROOT_PREFERENCE_NAME = "incell_analyzer_2000";     // The "root" of the name assigned to the "user preference space" of this application.

}
