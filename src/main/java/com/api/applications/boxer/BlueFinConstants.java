package com.api.applications.boxer;

public interface BlueFinConstants {
    /**
     * Must match the name checked in IncellStateRecorder.
     */
    String APP_NAME = "IN Cell Analyzer 6500";        // The name of this application.
    /**
     * The preference space key for this application.
     */
    String ROOT_PREFERENCE_NAME = "incell_analyzer_6500";     // The "root" of the name assigned to the "user preference space" of this application.
}
