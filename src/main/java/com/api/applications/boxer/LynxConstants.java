/*
 * Pairs a product display name with its root preference node name.
 */
package com.api.applications.boxer;

public interface LynxConstants
{
	String ROOT_PREFERENCE_NAME="cytell_utility";
	String APP_NAME="Cytell Utility";
}
