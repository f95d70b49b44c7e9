package com.api.framework.http;

import com.api.framework.util.Base64Encoder;
import com.api.framework.util.Debug;

import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

/**
 * Opens a connection to a resource using the specified username/password combo
 * and protocol.  If the response is not OK or the request fails, no connection
 * is kept and the error code specifies the fault.
 */
public class HttpConnection
{
	/**
	 * Each request method resets the error code to ERROR_CODE_NONE first, so the code always
	 * describes the most recent request only.
	 */
	public static final int ERROR_CODE_NONE						= -1;
	public static final int ERROR_CODE_FAILED_TO_CONNECT		= 0;
	public static final int ERROR_CODE_SSL_HANDSHAKE_FAULT	= 1;
	public static final int ERROR_CODE_UNKNOWN_HOST_FAULT		= 2;
	public static final int ERROR_CODE_SOCKET_FAULT					= 3;
	public static final int ERROR_CODE_UNKNOWN_FAULT				= 4;
	public static final int ERROR_CODE_INVALID_RESULT			= 5;

	/**
	 * The result code starts at 404 and only changes once a response code is read, so a request
	 * that fails before any response keeps the previous value.
	 */
	private int m_ResultCode = HttpURLConnection.HTTP_NOT_FOUND;
	private HttpURLConnection m_HttpConnection;
	private boolean m_Debug = false;
	private int m_ErrorCode;

	/**
	 * getResource()
	 * PRE: protocol is set to HTTP or HTTPS, host is the url, username/password is optional
	 * 		 required for authentication
	 * POST: attempts to open a connection to the host specified using the protocol
	 * 		 specified.  If the username and password is supplied, authentication is
	 * 		 attempted.  If a connection is established an object is returned, otherwise
	 * 		 null is returned.
	 *
	 * @param protocol the protocol to establish this connection
	 * @param host valid url specifying a web server
	 * @param username name required for authentication (optional)
	 * @param password password  required for authentication (optional)
	 */
	public final synchronized HttpURLConnection getResource
		(
		int protocol,
		String host,
		String username,
		String password
		)
	{
		URL url = null;
		// Any connection left over from an earlier call is closed first, because each instance
		// holds only one connection at a time.
		closeConnection();
		m_ErrorCode = ERROR_CODE_NONE;

		try
      {
         // Create a URLConnection for a URL
			if (protocol == HttpConstants.PROTOCOL_HTTPS)
			{
				url = new URL(HttpConstants.PROTOCOL_HTTPS_STRING + host);
			}
			else if (protocol == HttpConstants.PROTOCOL_HTTP)
			{
				url = new URL(HttpConstants.PROTOCOL_HTTP_STRING + host);
			}

			// For any protocol other than HTTP or HTTPS, url stays null and this line throws a
			// NullPointerException, which the generic handler records as ERROR_CODE_UNKNOWN_FAULT.
			m_HttpConnection = (HttpURLConnection)url.openConnection();

         // Connect to the host
 			m_HttpConnection.setUseCaches(false);
			m_HttpConnection.setRequestMethod("GET");

			// Here an empty username or password still sends a header, unlike postResource, which
			// requires both to be non-empty.
			if ((username != null) && (password != null))
			{
				String creds = username + ":" + password;
				Base64Encoder encoder = new Base64Encoder();
				// The length passed is the byte count, which differs from creds.length() when the
				// credentials contain characters that encode to more than one byte in the platform
				// charset.
				byte[] credBytes = creds.getBytes();
				String encoding = encoder.encodeAsString(credBytes, credBytes.length);

				m_HttpConnection.setRequestProperty("Authorization", "Basic " + encoding);
			}

         m_HttpConnection.connect();
			m_ResultCode = m_HttpConnection.getResponseCode();

			if (m_ResultCode != HttpURLConnection.HTTP_OK)
			{
				Debug.warn(this, "getResource() - Error in response for resource:"
					+ host + " Code:" + m_ResultCode + " Message:" +
					m_HttpConnection.getResponseMessage());

				closeConnection();
				m_ErrorCode = ERROR_CODE_INVALID_RESULT;
			}
      }
		catch (ConnectException cex)
		{
			Debug.warn(this, "getResource() - Connect Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_FAILED_TO_CONNECT;
		}
		catch (SSLHandshakeException sslex)
		{
			Debug.warn(this, "getResource() - SSL Handshake Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_SSL_HANDSHAKE_FAULT;
		}
		catch (UnknownHostException unhEx)
		{
			Debug.warn(this, "getResource() - Unknown Host Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_UNKNOWN_HOST_FAULT;
		}
		catch (SocketException socketEx)
		{
			Debug.warn(this, "getResource() - Socket Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_SOCKET_FAULT;
		}
      catch (Exception excep)
      {
			Debug.warn(this, "getResource() - Exception", excep);
			closeConnection();
			m_ErrorCode = ERROR_CODE_UNKNOWN_FAULT;
      }

      // After any failure closeConnection has already set the field to null, so callers get null
      // on failure and must use getErrorCode for the reason.
      return(m_HttpConnection);
	}

	/**
	 * postResource()
	 * POST: open an HttpConnection and POSTs the arguements.  If successful, a connection
	 *			with the result code and result will be returned.
	 *
	 * @param protocol either http or https (HTTP_PROTOCOL or HTTPS_PROTOCOL)
	 * @param host the fully qualified name of the server.
	 * @param args the name/values to pass to the server.
	 * @param username will be used to authenticate with basic authentication.
	 * @param password will be used to authenticate with basic authentication.
	 */
	public final synchronized HttpURLConnection postResource
		(
		int protocol,
		String host,
		PostDataArgs args,
		String username,
		String password
		)
	{
		DataOutputStream out = null;
		URL url = null;
		closeConnection();
		m_ErrorCode = ERROR_CODE_NONE;

		try
      {
         // Create a URLConnection for a URL
			if (protocol == HttpConstants.PROTOCOL_HTTPS)
			{
				url = new URL(HttpConstants.PROTOCOL_HTTPS_STRING + host);
			}
			else if (protocol == HttpConstants.PROTOCOL_HTTP)
			{
				url = new URL(HttpConstants.PROTOCOL_HTTP_STRING + host);
			}

			m_HttpConnection = (HttpURLConnection)url.openConnection();

			// Prepare for both input and output
			m_HttpConnection.setDoInput(true);
			m_HttpConnection.setDoOutput(true);
			m_HttpConnection.setUseCaches(false);
			m_HttpConnection.setRequestMethod("POST");

			if ((username != null) && (username.length() > 0) &&
				(password != null) && (password.length() > 0))
			{
				String creds = username + ":" + password;
				Base64Encoder encoder = new Base64Encoder();
				byte[] credBytes = creds.getBytes();
				String encoding = encoder.encodeAsString(credBytes, credBytes.length);

				m_HttpConnection.setRequestProperty("Authorization", "Basic " + encoding);
			}

			// Connect to the host
         m_HttpConnection.connect();
			// Getting the output stream only works because setDoOutput(true) was called before
			// connect.
			out = new DataOutputStream(m_HttpConnection.getOutputStream());
			StringBuffer buffer = new StringBuffer();
			int size = args.size();

			// With no arguments the body is left empty, but the request is still sent as a POST.
			if (size > 0)
			{
				for (int index = 0; index < size; index++)
				{
					// The first value has no delimeter
					if (index == 0)
					{
						buffer.append(args.getEncodedPair(index));
					}
					else
					{
					  buffer.append("&" + args.getEncodedPair(index));
					}
				}

				String args2 = buffer.toString();

				if (m_Debug)
				{
					Debug.info(this, "postResource() - Args:" + args2);
				}

		  		out.writeBytes(args2);
			}

			// If the resource does not come back 200 OK, error
			_closeOutStream(out);
			m_ResultCode = m_HttpConnection.getResponseCode();

			if (m_ResultCode != HttpURLConnection.HTTP_OK)
			{
				Debug.warn(this, "postResource() - Error in connection response. Code:"
					+ m_ResultCode + " Message:" +
					m_HttpConnection.getResponseMessage());

				_closeOutStream(out);
				closeConnection();
				m_ErrorCode = ERROR_CODE_INVALID_RESULT;
			}
      }
		catch (ConnectException cex)
		{
			Debug.warn(this, "postResource() - Connect Exception: " + host);
			_closeOutStream(out);
			closeConnection();
			m_ErrorCode = ERROR_CODE_FAILED_TO_CONNECT;
		}
		catch (SSLHandshakeException sslex)
		{
			Debug.warn(this, "postResource() - SSL Handshake Exception: " + host);
			_closeOutStream(out);
			closeConnection();
			m_ErrorCode = ERROR_CODE_SSL_HANDSHAKE_FAULT;
		}
		catch (UnknownHostException unhEx)
		{
			Debug.warn(this, "postResource() - Unknown Host Exception: " + host);
			_closeOutStream(out);
			closeConnection();
			m_ErrorCode = ERROR_CODE_UNKNOWN_HOST_FAULT;
		}
		catch (SocketException socketEx)
		{
			Debug.warn(this, "postResource() - Socket Exception: " + host);
			_closeOutStream(out);
			closeConnection();
			m_ErrorCode = ERROR_CODE_SOCKET_FAULT;
		}
      catch (Exception excep)
      {
			Debug.warn(this, "postResource() - Exception", excep);
			_closeOutStream(out);
			closeConnection();
			m_ErrorCode = ERROR_CODE_UNKNOWN_FAULT;
      }

      return(m_HttpConnection);
	}

	/**
	 * isValidResource()
	 * POST: if the passed in host and protocol is resolved to a online resource a true will
	 *			be returned, otherwise a false will be returned.
	 *
	 * @param protocol the protocol to establish this connection
	 * @param host the fully qualified name of the server.
	 * @param username will be used to authenticate with basic authentication.
	 * @param password will be used to authenticate with basic authentication.
	 */
	public final synchronized boolean isValidResource
		(
		int protocol,
		String host,
		String username,
		String password
		)
	{
		boolean success = false;
		URL url = null;
		closeConnection();
		m_ErrorCode = ERROR_CODE_NONE;

		try
      {
         // Create a URLConnection for a URL
			if (protocol == HttpConstants.PROTOCOL_HTTPS)
			{
				url = new URL(HttpConstants.PROTOCOL_HTTPS_STRING + host);
			}
			else if (protocol == HttpConstants.PROTOCOL_HTTP)
			{
				url = new URL(HttpConstants.PROTOCOL_HTTP_STRING + host);
			}

			m_HttpConnection = (HttpURLConnection)url.openConnection();

         // Connect to the host
			m_HttpConnection.setRequestMethod("HEAD");

			if ((username != null) && (password != null))
			{
				String creds = username + ":" + password;
				Base64Encoder encoder = new Base64Encoder();
				byte[] credBytes = creds.getBytes();
				String encoding = encoder.encodeAsString(credBytes, credBytes.length);

				m_HttpConnection.setRequestProperty("Authorization", "Basic " + encoding);
			}

			m_HttpConnection.connect();
			m_ResultCode = m_HttpConnection.getResponseCode();

			// Only exactly 200 counts as valid; any redirect or other 2xx status is reported as
			// ERROR_CODE_INVALID_RESULT.
			if (m_ResultCode == HttpURLConnection.HTTP_OK)
			{
				success = true;
			}
			else
			{
				closeConnection();
				m_ErrorCode = ERROR_CODE_INVALID_RESULT;
			}
      }
		catch (ConnectException cex)
		{
			Debug.warn(this, "isValidResource() - Connect Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_FAILED_TO_CONNECT;
		}
		catch (SSLHandshakeException sslex)
		{
			Debug.warn(this, "isValidResource() - SSL Handshake Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_SSL_HANDSHAKE_FAULT;
		}
		catch (UnknownHostException unhEx)
		{
			Debug.warn(this, "isValidResource() - Unknown Host Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_UNKNOWN_HOST_FAULT;
		}
		catch (SocketException socketEx)
		{
			Debug.warn(this, "isValidResource() - Socket Exception: " + host);
			closeConnection();
			m_ErrorCode = ERROR_CODE_SOCKET_FAULT;
		}
      catch (Exception excep)
      {
			Debug.warn(this, "isValidResource() - Exception thrown validating: " + host, excep);
			closeConnection();
			m_ErrorCode = ERROR_CODE_UNKNOWN_FAULT;
      }

      return(success);
	}

	/**
	 * getConnection()
	 */
	public synchronized HttpURLConnection getConnection()
	{
		return(m_HttpConnection);
	}

	/**
	 * getResultCode()
	 */
	public synchronized int getResultCode()
	{
		return(m_ResultCode);
	}

	/**
	 * displayDebugInfo()
	 *
	 * @param display true to turn on, false to turn off
	 */
	public synchronized void displayDebugInfo(boolean display)
	{
		m_Debug = display;
	}

	/**
	 * getErrorCode()
	 * POST: One of the ERROR_* codes defined in this class will be returned.
	 *
	 * @return error code
	 */
	public synchronized int getErrorCode()
	{
		return m_ErrorCode;
	}

	/**
	 * closeConnection()
	 * POST: If an open connection exists it is closed
	 */
	public synchronized void closeConnection()
	{
		if (m_HttpConnection != null)
		{
			try
			{
				// The stream closes that follow usually throw once the connection is disconnected;
				// the catch block absorbs this, and finally still clears the field.
				m_HttpConnection.disconnect();
				m_HttpConnection.getOutputStream().close();
				m_HttpConnection.getInputStream().close();
			}
			catch (Exception excep)
			{
				// Failures while closing are ignored.
			}
			finally
			{
				m_HttpConnection = null;
			}
		}
	}

	/**
	 * Flushes and closes the given stream if it is not null, ignoring any errors.
	 */
	private synchronized void _closeOutStream(DataOutputStream out)
	{
		try
		{
			if (out != null)
			{
				out.flush();
			  	out.close();
			}
		}
		catch (Exception excep)
		{
			// DO NOTHING
		}
	}
}
