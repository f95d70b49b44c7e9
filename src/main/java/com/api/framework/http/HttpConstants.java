package com.api.framework.http;

/**
 * Constants used by classes to establish http and https connections to
 * a remote host.
 */
public interface HttpConstants
{
	public static final int PROTOCOL_UNKNOWN = -1;
	public static final int PROTOCOL_HTTP = 0;
	public static final int PROTOCOL_HTTPS = 1;

	/**
	 * The host value is appended directly after these prefixes, so it must not include a scheme of
	 * its own.
	 */
	public static final String PROTOCOL_HTTP_STRING = "http://";
	public static final String PROTOCOL_HTTPS_STRING = "https://";
}
