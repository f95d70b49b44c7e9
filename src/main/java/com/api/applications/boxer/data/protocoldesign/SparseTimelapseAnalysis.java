/*
 * Lists the choices for handling missing time points in sparse timelapse analysis, each paired
 * with display text kept in value.
 */
package com.api.applications.boxer.data.protocoldesign;

public enum SparseTimelapseAnalysis
{
    NONE("None"), FIRST_AVAILABLE("First available"), LAST_AVAILABLE("Last Available"),
    CLOSEST_PRECEDING_MISSING_POINT("Closest preceding the missing point"),
    CLOSEST_FOLLOWING_MISSING_POINT("Closest following the missing point");

    private final String value;

    SparseTimelapseAnalysis(String value)
    {
        this.value = value;
    }
}
