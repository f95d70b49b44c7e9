/*
 * Pairs a product display name with its root preference node name.
 */
package com.api.applications.boxer;

public interface MahiConstants
{
	String ROOT_PREFERENCE_NAME="incell_analyzer_2500";
	String APP_NAME="IN Cell Analyzer 2500";
}
