package com.api.applications.boxer;

public interface BearCubConstants {
    /**
     * Shown as the application name; it also selects the matching branch in IncellStateRecorder.
     */
    String APP_NAME = "Cytell Analyzer";        // The name of this application.
    /**
     * Changing this moves the application to a new, empty preference space.
     */
    String ROOT_PREFERENCE_NAME = "cytell_analyzer";     // The "root" of the name assigned to the "user preference space" of this application.
}
