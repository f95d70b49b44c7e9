/*
 * Wraps a jscape SCP client for copying files to and from one remote host. One of two setup
 * methods builds the SSH parameters with either a password or a private-key file, replaces the
 * connection timeout with 2*1000, registers this object as the event listener and connects. The
 * connected flag is set only by the connected and disconnected callbacks, and uploadFile and
 * downloadFile act only while a client exists and that flag is true, so a setup method must
 * succeed first. The other callbacks only log transfers, and the static downloadConfigFile runs
 * its own short-lived client without touching any instance state.
 */
package com.api.icsconnector.utils;

import com.api.framework.util.Debug;
import com.jscape.inet.scp.Scp;
import com.jscape.inet.scp.ScpException;
import com.jscape.inet.scp.events.ScpConnectedEvent;
import com.jscape.inet.scp.events.ScpDisconnectedEvent;
import com.jscape.inet.scp.events.ScpEventListener;
import com.jscape.inet.scp.events.ScpFileDownloadedEvent;
import com.jscape.inet.scp.events.ScpFileUploadedEvent;
import com.jscape.inet.scp.events.ScpTransferProgressEvent;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.IOException;

public class ScpHandler implements ScpEventListener
{


  private String m_HostName = null;
  private String m_UserName = null;
  private String m_Password = null;
  private String m_PrivateKeyFilePath = null;

  private Scp m_Scp = null;
  
  /**
   * Changed only by the connected and disconnected listener callbacks, never by the setup methods,
   * and it gates every upload and download.
   */
  private boolean m_Connected = false;


  
  /**
   * Default constructor for class: ScpHandler.
   */
  public ScpHandler()
  {
    
  }

  
  
  public void setupScpConnectionWithPasswordAuthentication(String hostName, String userName, String password)
    throws IOException, ScpException
  {
    m_HostName = hostName;
    m_UserName = userName;
    m_Password = password;
    
    SshParameters sshParameters = new SshParameters(m_HostName, m_UserName, m_Password);
    long defaultTimeout = sshParameters.getConnectionTimeout();
    // Replaces the library default connection timeout with 2*1000.
    sshParameters.setConnectionTimeout(2*1000);

    m_Scp = new Scp(sshParameters);
    // The listener is registered before connect() so that the connected event reaches this object
    // and sets m_Connected; without it, uploads and downloads would skip silently.
    m_Scp.addListener(this);
    
    Debug.info("Connecting please wait...");
    
    m_Scp.connect();
    
    Debug.info("Finish connecting to " + m_HostName);
  }


  public void setupScpConnectionWithPublicKeyAuthentication(String hostName, String userName, String privateKeyFilePath)
    throws IOException, ScpException
  {
    m_HostName = hostName;
    m_UserName = userName;
    m_PrivateKeyFilePath = privateKeyFilePath;

    File privateKeyFile = new File(m_PrivateKeyFilePath);

    // No check is made here that the key path exists.
    SshParameters sshParameters = new SshParameters(m_HostName, m_UserName, privateKeyFile);
    long defaultTimeout = sshParameters.getConnectionTimeout();
    sshParameters.setConnectionTimeout(2*1000);

    m_Scp = new Scp(sshParameters);
    m_Scp.addListener(this);

    Debug.info("Connecting please wait...");

    m_Scp.connect();

    Debug.info("Finished connecting to " + m_HostName);
  }
  

  public void uploadFile(String localFile, String remotePath)
    throws Exception
  {
    // Returns without error when not connected, so a caller cannot tell a skipped upload from a
    // finished one unless it checks isConnected first.
    if ((m_Scp != null) && (m_Connected == true))
    {
      File uploadFile = new File(localFile);
      m_Scp.upload(uploadFile, remotePath);
    }
  }

  public void downloadFile(String remotePath, String fileNamePattern, String localDownloadDir)
    throws Exception
  {
    if ((m_Scp != null) && (m_Connected == true))
    {
      // The local directory is set on the shared client and stays in effect for later downloads
      // through this instance.
      m_Scp.setLocalDir(new File(localDownloadDir));
      m_Scp.download(remotePath, fileNamePattern);
    }
  }
  
  public boolean isConnected()
  {
    return m_Connected;
  }

  
  public void disconnect() throws IOException
  {
    if (m_Scp != null)
    {
      // m_Connected is not reset here but by the disconnected callback, and m_Scp is kept, so a
      // setup method must run again before further transfers.
      m_Scp.disconnect();
    }
  }
  
  
  /**
   * Implementation for interface: ScpEventListener.
   */
  public void download(ScpFileDownloadedEvent scpFileDownloadedEvent)
  {
    Debug.info("Transferred file: " + scpFileDownloadedEvent.getFilename());
  }
  
  /**
   * Implementation for interface: ScpEventListener.
   */
  public void upload(ScpFileUploadedEvent scpFileUploadedEvent)
  {
    Debug.info("Transferred file: " + scpFileUploadedEvent.getFilename());
  }
  
  /**
   * Implementation for interface: ScpEventListener.
   */
  public void progress(ScpTransferProgressEvent scpTransferProgressEvent)
  {
    long numBytesTransferred = scpTransferProgressEvent.getTransferredBytes();
    
    // Logs only when the running byte count is an exact multiple of 1,048,576; for example
    // 2,097,152 bytes logs "2 Mb", while 2,000,000 logs nothing.
    if ( (numBytesTransferred % (1024*1024)) == 0)
    {
      Debug.info("Transfer progress: " + scpTransferProgressEvent.getFilename() + " " + (numBytesTransferred/(1024*1024)) + " Mb...");
    }
  }
  
  /**
   * Implementation for interface: ScpEventListener.
   */
  public void connected(ScpConnectedEvent scpConnectedEvent)
  {
    Debug.info("Connected to host: " + scpConnectedEvent.getHost());
    m_Connected = true;
  }
  
  /**
   * Implementation for interface: ScpEventListener.
   */
  public void disconnected(ScpDisconnectedEvent scpDisconnectedEvent)
  {
    Debug.info("Disconnected from host: " + scpDisconnectedEvent.getHost());
    m_Connected = false;
  }


  /**
   * Opens its own client as user root, separate from the instance client and listener, so
   * m_Connected is unaffected. A timeout of zero or less keeps the library default. It downloads
   * one fixed file from a fixed remote directory into downloadDir, then disconnects.
   */
  public static void downloadConfigFile(String serialPortHost, File downloadDir, int timeout)
    throws IOException
  {
    SshParameters sshParameters = new SshParameters(serialPortHost, "root", "PASSWORD_PLACEHOLDER");
    if (timeout > 0)
    {
    sshParameters.setConnectionTimeout(timeout);
    }
    Scp scp = new Scp(sshParameters);
    scp.connect();
    scp.setLocalDir(downloadDir);
    scp.download("/usr/local/softWoRx/config/", "ic601.ini");
    scp.disconnect();
  }
 }
