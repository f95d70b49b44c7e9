package com.api.framework.http;

import com.api.framework.util.Debug;
import com.api.framework.util.PropertyUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Helpers for https proxy settings and for retrieving resources by url.
 */
public final class HttpUtility
{
	private static final String HTTPS_PROXY_HOST = "https.proxyHost";
	private static final String HTTPS_PROXY_PORT = "https.proxyPort";
	/**
	 * "proxySet" is written without the "https." prefix that the other two keys use.
	 */
	private static final String HTTPS_PROXY_SET = "proxySet";

	/**
	 * saves the https proxy host and port to a properties file.
	 * PRE: the path to a valid filename and the properties to store
	 * POST: the properties are added to the file.
	 *
	 * @param targetFile file to store the properties in
	 * @param proxyHost the proxy host as an ip or dns
	 * @param proxyPort the port number of the proxy host
	 */
	public static final void saveApplicationNetworkingProperties
		(
		String targetFile,
		String proxyHost,
		String proxyPort
		)
	{
		// A null target file is skipped silently; null host or port values are passed on to
		// PropertyUtil unchanged.
		if (targetFile != null)
		{
			// rather than overwriting the file, add property so mulitple properties
			// can get persisted to disk
			PropertyUtil.addProperty(HTTPS_PROXY_HOST, proxyHost, targetFile);
			PropertyUtil.addProperty(HTTPS_PROXY_PORT, proxyPort, targetFile);
		}
	}

	/**
	 * set the proxy server for https
	 * PRE: the host and port field is valid or null
	 * POST: setting the proxy server to the specified value
	 *
	 * @param proxyHost the host ip or dns value to use as a proxy
	 * @param port the port number to set the proxy to
	 */
	public static final void setHttpsProxy
		(
		String proxyHost,
		int port
		)
	{
		// A port of 0 clears the proxy in the same way as a null host, so 0 can never be set as a
		// proxy port.
		if ((proxyHost == null) || (port == 0))
		{
		   // The keys are set to empty strings rather than removed; the getters treat an empty
		   // string as null.
		   System.setProperty(HTTPS_PROXY_HOST, "");
		   System.setProperty(HTTPS_PROXY_PORT, "");
		   System.setProperty(HTTPS_PROXY_SET, "false");
		}
		else
		{
		   System.setProperty(HTTPS_PROXY_HOST, proxyHost);
		   System.setProperty(HTTPS_PROXY_PORT, String.valueOf(port));
		   System.setProperty(HTTPS_PROXY_SET, "true");
		}
	}

	/**
	 * retrieves the string representation of the https proxy host
	 * POST: the value of the property will be returned
	 *
	 * @return the https proxy host property as a string
	 */
	public static final String getHttpsProxyHost()
	{
		String ret = null;
		String tmp = System.getProperty(HTTPS_PROXY_HOST);

		if ((tmp != null) && (tmp.length() > 0))
		{
			ret = tmp;
		}

		return ret;
	}

	/**
	 * retrieves the string representation of the https proxy port
	 * POST: the value of the property will be returned
	 *
	 * @return the https proxy host port as a string
	 */
	public static final String getHttpsProxyPortAsString()
	{
		String ret = null;
		String tmp = System.getProperty(HTTPS_PROXY_PORT);

		if ((tmp != null) && (tmp.length() > 0))
		{
			ret = tmp;
		}

		return ret;
	}

	/**
	 * retrieves the string representation of the https proxy port as an int
	 * POST: the value of the property will be returned
	 *
	 * @return the https proxy host port as an int
	 */
	public static final int getHttpsProxyPortAsNumber()
	{
		int ret = 0;

		String phost = getHttpsProxyPortAsString();

		if (phost != null)
		{
			// This throws NumberFormatException if the property holds text that is not a number; a
			// port that is unset or empty returns 0.
			ret = Integer.parseInt(phost);
		}

		return ret;
	}

	/**
	 * retrieve the resource at the url and return it as a string, not xml.
	 * PRE: the valid string representation of a url
	 * POST: the file is loaded as a string or null if errors
	 *
	 * @param urlStr
	 * @return the entire file as a string
	 */
	public static String getResourceAsString(String urlStr)
	{
		StringBuffer buffer = new StringBuffer();
		String results = null;
		BufferedReader in = null;

		try
		{
			URL source = new URL(urlStr);
			InputStream stream = source.openStream();
			in = new BufferedReader(new InputStreamReader(stream));
			int read;
			while ((read = in.read()) != -1)
			{
				char next = (char)read;
				buffer.append(next);
			}

			results = buffer.toString();
		}
		catch (Exception excep)
		{
			Debug.warn("HttpUtility::getResourceAsString() - Exception", excep);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception excep)
				{
					// close failures are ignored
				}
			}
		}
		// Returns null on any failure, including an invalid URL, but an empty resource returns an
		// empty string.
		return results;
	}

	/**
	 * retrieve the resource at the url and return it as a stream, not xml or string
	 * PRE: the valid string representation of a url
	 * POST: the file is loaded as a stream or null if errors
	 *
	 * @param urlStr
	 * @return the entire file as a stream or null
	 */
	public static InputStream getResourceAsStream(String urlStr)
	{
		InputStream stream = null;
		try
		{
			URL source = new URL(urlStr);
			// The caller owns the returned stream and must close it; on failure null is returned.
			stream = source.openStream();
		}
		catch (Exception excep)
		{
			Debug.warn("HttpUtility::getResourceAsStream() - Exception", excep);
		}

		return stream;
	}
}
