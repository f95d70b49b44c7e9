package com.api.applications.boxer;

/**
 * Build information.
 */
public interface BuildInfo {

    /**
     * Build identifiers are kept as string constants for display.
     */
    String APP_BUILD_NUMBER = "15870";   // The compile number
    String APP_CODE_BASE = "incell/trunk";              // The computer's code-base when compiled.
    String APP_CREATE_DATE = "May 15, 2017";            // The date of compilation.
    /**
     * The version string reported by the application.
     */
    String APP_VERSION = "7.0";    // The version identifier.
}
