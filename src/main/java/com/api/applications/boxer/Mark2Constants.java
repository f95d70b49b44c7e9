package com.api.applications.boxer;

/**
 * Preference root and display name; MergeImageStacksTool matches APP_NAME exactly to pick this
 * node.
 */
public interface Mark2Constants
{
	String ROOT_PREFERENCE_NAME="incell_analyzer_2200";
	String APP_NAME="IN Cell Analyzer 2200";
}
