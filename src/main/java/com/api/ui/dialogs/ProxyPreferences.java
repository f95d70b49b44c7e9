/*
 * Keeps proxy settings as user preference attributes, sending every read and write to the single
 * node PROXY_NODE, so callers pass only an attribute name such as PROXY_HOST or PROXY_PORT.
 */
package com.api.ui.dialogs;

import com.api.framework.preferences.BasePreferences;

public class ProxyPreferences extends BasePreferences {
	public static final String PROXY_NODE = "network/proxy";
	public static final String PROXY_HOST = "proxy_host";
	public static final String PROXY_PORT = "proxy_port";

	/**
	 * returns attribute value
	 */
	public String getAttribute(String attrName) {
		return super.getUserPreferenceNodeAttribute(PROXY_NODE, attrName);
	}

	/**
	 * set attribute name and value
	 */
	public void setAttribute(String attrName, String attrVal) {
		super.setUserPreferenceNodeAttribute(PROXY_NODE, attrName, attrVal);
	}
}
