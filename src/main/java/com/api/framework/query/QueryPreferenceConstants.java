/*
 * Keys and defaults for storing query templates as preference nodes; QueryPreferences keeps
 * templates under PREF_NODE_NAME + "/template".
 */
package com.api.framework.query;

/**
 * Preferences used for the query framework.
 * 
 */
public interface QueryPreferenceConstants
{
	public static final String PREF_NODE_NAME       = "query_templates";
	public static final String ATTR_TEMPLATE_NAME   = "name";
	public static final String ATTR_TEMPLATE_CONNECTION_TYPE   = "connection_type";
	public static final String ATTR_TEMPLATE_CRITERIA = "criteria";
	public static final String ATTR_TEMPLATE_MATCHES_ANY = "matches_any";

	/**
	 * These defaults apply in QueryPreferences.parseIndexedNode when a stored node lacks the
	 * matching attribute.
	 */
	public static final String DEFAULT_TEMPLATE_NAME = "<unknown>";
	public static final String DEFAULT_TEMPLATE_CRITERIA = "";
	public static final boolean DEFAULT_TEMPLATE_MATCHES_ANY = true;
}
