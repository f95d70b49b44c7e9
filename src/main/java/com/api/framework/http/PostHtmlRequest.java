package com.api.framework.http;

import com.api.framework.util.Debug;
import com.api.framework.xml.XmlFileReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;

/**
 * Sends/Receives a post request that returns html, or if the Post requires
 * an xml result use the method that takes an XmlFileReader
 */
public final class PostHtmlRequest
{
	private int m_ResultCode;
	private int m_ContentLength;
	private HttpURLConnection m_Connection;
	private boolean m_Debug = false;

	/**
	 * clone()
	 * POST: Not supported, clone method will throw a CloneNotSupportedException
	 *
	 * @throws CloneNotSupportedException
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		// ERROR
		throw new CloneNotSupportedException("Class cannot be cloned");
	}

	/**
	 * writeObject()
	 * POST: Not supported, writeObject method will throw a IOException
	 *
	 * @param  out stream argument, unused
	 * @throws IOException
	 */
	private final void writeObject(ObjectInputStream out) throws IOException
	{
		// ERROR
		throw new IOException("Class cannot be serialized");
	}

	/**
	 * readObject()
	 * POST: Not supported
	 *
	 * @param  in input stream that class is deserialized from
	 * @throws IOException
	 */
	private final void readObject(ObjectInputStream in) throws IOException
	{
		// ERROR
		throw new IOException("Class cannot be deserialized");
	}

	/**
	 * displayDebugInfo()
	 * POST: boolean flag indicates debug display or not.
	 *
	 * @param  display flag, if set, debug messages are displayed
	 */
	public void displayDebugInfo(boolean display)
	{
		m_Debug = display;
	}

	/**
	 * post()
	 * PRE: posts to the specified url
	 * POST: boolean result of true if post was successful, otherwise false
	 *
	 * @param protocol the protocol used (http or https)
	 * @param host to post the request to.
	 * @param args to post to the host.
	 * @param username will be used to authenticate with basic authentication.
	 * @param password will be used to authenticate with basic authentication.
	 */
	public boolean post
		(
		int protocol,
		String host,
		PostDataArgs args,
		String username,
		String password
		)
	{
		boolean ret = false;
		// A new HttpConnection is created on every call, so nothing is shared between posts.
		HttpConnection connection = new HttpConnection();

		// postResource has already read the response code and returned null for anything other
		// than 200, so the later status check passes again for any connection that is not null.
		m_Connection = connection.postResource(protocol, host, args, username, password);

		if (m_Connection != null)
		{
			try
			{
				m_ResultCode = m_Connection.getResponseCode();
				if (m_ResultCode == HttpURLConnection.HTTP_OK)
				{
					m_ContentLength = m_Connection.getContentLength();

					// A value of -1 means the server sent no Content-Length header; the fallback
					// reads a header named "ContentLength", which has no hyphen.
					if (m_ContentLength == -1)
					{
						String header = m_Connection.getHeaderField("ContentLength");

						if (header != null)
						{
							// If this header holds text that is not a number, parsing throws; the
							// catch below logs it and the method returns false.
							m_ContentLength = Integer.parseInt(header);
						}
					}

					// DO NOTHING - just return the connection and let the
					// calling process deal with the inputstream of the connection
					ret = true;
				}
			}
			catch (Exception excep)
			{
				Debug.warn(this, "_sendPostRequest() - Exception parsing result", excep);
			}
		}

		return(ret);
	}

	/**
	 * postAndParseXMLResult()
	 * POST: posts to the specified url and parses the xml result
	 *
	 * @param protocol the protocol used (http or https)
	 * @param host to post the request to.
	 * @param args to post to the host.
	 * @param reader xml reader instance to fill with xml data from webserver
	 * @param username will be used to authenticate with basic authentication.
	 * @param password will be used to authenticate with basic authentication.
	 */
	public boolean postAndParseXMLResult
		(
		int protocol,
		String host,
		PostDataArgs args,
		XmlFileReader reader,
		String username,
		String password
		)
	{
		boolean ret = false;
		int c = 0;
		HttpConnection connection = new HttpConnection();
		// The debug setting is passed down so that postResource also logs the encoded arguments.
		connection.displayDebugInfo(m_Debug);

		m_Connection = connection.postResource(protocol, host, args, username, password);

		if (m_Connection != null)
		{
			try
			{
				m_ResultCode = m_Connection.getResponseCode();
				if (m_ResultCode == HttpURLConnection.HTTP_OK)
				{
					m_ContentLength = m_Connection.getContentLength();

					// In debug mode the body is read one byte at a time into memory,
					// and the raw bytes are then parsed as in non-debug mode.
					if (m_Debug)
					{
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						InputStream in = m_Connection.getInputStream();
						while ((c = in.read()) != -1)
						{
							buffer.write(c);
						}
						reader.parseStream(new ByteArrayInputStream(buffer.toByteArray()));
					}
					else
					{
						reader.parseStream(m_Connection.getInputStream());
					}

					// A successful HTTP status alone is not enough; the method returns true only
					// if the reader accepts the root node.
					if (reader.isValidRootNode())
					{
						ret = true;
					}
				}
				else
				{
					Debug.warn(this, "postAndParseXMLResult() - Failed to process resource:"
						+ host + " result:" + m_ResultCode);
				}
			}
			catch (Exception excep)
			{
				Debug.warn(this, "postAndParseXMLResult() - Exception", excep);
			}
		}
		else
		{
			Debug.warn(this, "postAndParseXMLResult() - null Connection returned from posting data.");
		}

		return(ret);
	}

	/**
	 * getResultCode()
	 * POST: result of post to web server
	 *
	 * @return the result of the post to the web server
	 */
	public int getResultCode()
	{
		return(m_ResultCode);
	}

	/**
	 * getContentLength()
	 * POST: size of the web page
	 *
	 * @return the length of the web page
	 */
	public int getContentLength()
	{
		return(m_ContentLength);
	}

	/**
	 * getConnection()
	 * POST: connection to the resource
	 *
	 * @return connection to the parsed resource
	 */
	public HttpURLConnection getConnection()
	{
		return(m_Connection);
	}
}
