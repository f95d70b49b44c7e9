/*
 * Runs an interactive SSH shell session through a jscape Ssh client. A setup method connects with
 * either a password or a private-key file. Callers then write command lines with sendCommand and
 * read the remote output from a text buffer that the dataReceived callback fills. That buffer
 * exists only after setCollectOutputInfo(true), and dataReceived drops text while collection is
 * off, so collection must be enabled before the output of interest arrives. syncCommand echoes a
 * marker and polls the buffer until the marker appears, and getCommandResponse scans the buffer
 * for a prompt line holding a command and returns the line after it. The connected flag is set
 * only by the listener callbacks, and sendCommand writes nothing while it is false.
 */
package com.api.icsconnector.utils;

import com.api.framework.util.Debug;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.SshListener;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class SshHandler implements SshListener
{

  private String m_HostName = null;
  private String m_UserName = null;
  private String m_Password = null;
  private String m_PrivateKeyFilePath = null;
  
  private Ssh m_Ssh = null;
  
  /**
   * In seconds, multiplied by 1000 before setTimeout. A value of -1 skips setTimeout so the
   * library default applies, and the default of 300 gives 300000.
   */
  private int m_ConnectionTimeOut = 300;
  
  private boolean m_CollectOutputInfo = false;
  /**
   * Holds every piece of text received for the whole session. It is only emptied when
   * setCollectOutputInfo replaces or drops it.
   */
  private StringBuffer m_OutputInfoBuffer = null;
  
  private boolean m_Connected = false;


  /**
   * Default constructor for class: SshHandler.
   */
  public SshHandler()
  {
    super();
  }


  public void setupSSHConnectionWithPasswordAuthentication(String hostName, String userName, String password)
    throws IOException, SshException
  {
    m_HostName = hostName;
    m_UserName = userName;
    m_Password = password;
    
    // The password variant passes its credentials straight to the Ssh constructor, while the key
    // variant goes through SshParameters.
    m_Ssh = new Ssh(m_HostName, m_UserName, m_Password);
    
    if (m_ConnectionTimeOut != -1) 
    {
      m_Ssh.setTimeout(m_ConnectionTimeOut*1000);
    }
    // Registered before connect() so that the connected callback can set m_Connected, which
    // sendCommand requires.
    m_Ssh.addSshListener(this);
    
    Debug.info("Connecting please wait...");
    m_Ssh.connect();
  }


  public void setupSSHConnectionWithPublicKeyAuthentication(String hostName, String userName, String privateKeyFilePath)
    throws IOException, SshException
  {
    m_HostName = hostName;
    m_UserName = userName;
    m_PrivateKeyFilePath = privateKeyFilePath;

    File privateKeyFile = new File(m_PrivateKeyFilePath);
    
    SshParameters sshParameters = new SshParameters(m_HostName, m_UserName, privateKeyFile);

    m_Ssh = new Ssh(sshParameters);

    if (m_ConnectionTimeOut != -1) 
    {
      m_Ssh.setTimeout(m_ConnectionTimeOut*1000);
    }
    m_Ssh.addSshListener(this);
    
    Debug.info("Connecting please wait...");
    m_Ssh.connect();
    
    Debug.info("Finished connecting to " + m_HostName);
  }


  public boolean sendCommand(String commandStr)
    throws Exception
  {
    boolean commandIsSent = false;
    // Nothing is written unless the connected callback has fired and the command is non-null.
    if ( (m_Connected == true) && (commandStr != null) )
    { 
      // CR LF ends the line so that the remote shell runs it, as if Enter were pressed.
      String commandExecutionStr = commandStr + "\r\n";
      OutputStream os = m_Ssh.getOutputStream();
      os.write(commandExecutionStr.getBytes());
      os.flush();
    }
    return commandIsSent;
  }
  

  /**
   * Echoes the given text and polls the collected output until it shows up
   * @param stringToReport text to echo and wait for
   * @param reportTimeout time to wait, in seconds
   * @param componentToUseInGuiInfo optional text area or label for the time-out message
   * @return true if timed out
   */
  public boolean syncCommand(String stringToReport, double reportTimeout, JComponent componentToUseInGuiInfo)
  {
    // Starts true and is cleared only when the marker is found in the output.
    boolean timedOut = true;
    boolean complete = false;
    boolean executingCommand = true;
    int sleepTime_ms = 10;
    String lastLineBeforeReportStr = null;
    try
    {
      // The output will hold both the terminal's echo of this typed command and the printed
      // marker; the scan below keeps only the latter.
      sendCommand("echo \"" + stringToReport + "\"");
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }

    int iter = 0;
    // Sleeps of 10 ms give reportTimeout*100 passes; for example 5 seconds gives 500 passes.
    // Scanning time comes on top of the sleeps, and a timeout under 0.01 seconds truncates to 0
    // passes, so the loop never runs.
    int nmaxIter = (int)(reportTimeout / (0.001 * sleepTime_ms));
    
    while (!complete && (iter < nmaxIter))
    {
        // The whole accumulated buffer is rescanned on each pass, so the marker can also match
        // output left by an earlier sync that used the same text.
        String outputInfo = getOutputInfo();
        StringTokenizer strTokenizer = new StringTokenizer(outputInfo, "\n");
        String line = null;
        while (strTokenizer.hasMoreTokens())
        {
          line = strTokenizer.nextToken().trim().trim();
          // A line that contains "echo" is the typed command echoed back, not its result.
          if ( line.contains(stringToReport) && !line.contains("echo") )
          {
            complete = true;
            timedOut = false;
            break;
          }
        }
        
        try
        {
          Thread.sleep(sleepTime_ms);
        }
        catch (InterruptedException exception)
        {
          exception.printStackTrace();
        }

        iter++;
    } // while!complete
    
    if (componentToUseInGuiInfo != null)
    {
      // The message is added to a text area, with the caret scrolled to the end, or set on a
      // label. Other component types get no message.
      if (iter >= nmaxIter) {
	      if (componentToUseInGuiInfo instanceof JTextArea)
	      {
	
	        JTextArea logTextArea = (JTextArea)componentToUseInGuiInfo;
	        logTextArea.append("Timed-out while waiting for: \"" + stringToReport + "\"");
	        logTextArea.setCaretPosition(logTextArea.getText().length());
	      }
	      else if (componentToUseInGuiInfo instanceof JLabel)
	      {
	        ((JLabel)componentToUseInGuiInfo).setText("Time-out while waiting for: \"" + stringToReport + "\"");
	      }
	      
	      timedOut = true; //overwrite
      }
      
    }

    return timedOut;
  }


  public String getCommandResponse(String commandStr)
  {
    Debug.info("getCommandResponse looking for response from: \"" + commandStr + "\"");
    
    String cmdLineResponse = null;
    String outputInfo = getOutputInfo();
    if ( (outputInfo != null) && (outputInfo.length() > 0) )
    {
      StringTokenizer strTokenizer = new StringTokenizer(outputInfo, "\n");
      
      // Returned when output exists but no prompt line matches.
      cmdLineResponse = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
      
      String line = null;
      String nextToken = null;
      while (strTokenizer.hasMoreTokens())
      {
        line = strTokenizer.nextToken();
        Debug.info(line);
        
        // Matches a prompt line that starts with "[root@" and contains the command, then takes the
        // following line. For example, "[root@host ~]# hostname" followed by "box1" yields "box1".
        if ( line.trim().contains(commandStr) && line.trim().startsWith("[root@") )
        {
          cmdLineResponse = strTokenizer.nextToken().trim();
          break;
        }
      }

      Debug.info("Found: " + cmdLineResponse +" -----------------------------------------");
    }
    else
    {
      // "blank" marks that no output was collected, as opposed to the sentinel for no match.
      cmdLineResponse = "blank"; // no info returned
      Debug.info("ERROR: RESPONSE INFO IS NULL OR BLANK...");
    }
    return cmdLineResponse;
  }


  public boolean isConnected()
  {
    return m_Connected;
  }


  public void disconnectSSH() throws IOException
  {
    if (m_Ssh != null)
    {
      m_Ssh.disconnect();
      // Logs the entire collected output before the client is dropped; m_Connected itself is reset
      // by the disconnected callback.
      if (m_CollectOutputInfo && (m_OutputInfoBuffer != null) )
      {
        Debug.info(m_OutputInfoBuffer.toString());
      }
      // Once the client is null, a further call does nothing, and reconnecting requires a setup
      // method.
      m_Ssh = null;
    }
  }


  public String getHostName()
  {
    return m_HostName;
  }


  public void setHostName(String hostName)
  {
    m_HostName = hostName;
  }


  public String getUserName()
  {
    return m_UserName;
  }


  public void setUserName(String userName)
  {
    m_UserName = userName;
  }


  public String getPassword()
  {
    return m_Password;
  }


  public void setPassword(String password)
  {
    m_Password = password;
  }


  public String getPrivateKeyFilePath()
  {
    return m_PrivateKeyFilePath;
  }


  public void setPrivateKeyFilePath(String privateKeyFilePath)
  {
    m_PrivateKeyFilePath = privateKeyFilePath;
  }


  public boolean isCollectOutputInfo()
  {
    return m_CollectOutputInfo;
  }


  public void setCollectOutputInfo(boolean collectOutputInfo)
  {
    m_CollectOutputInfo = collectOutputInfo;
    
    // Enabling always starts a new empty buffer and discards earlier output.
    if (m_CollectOutputInfo)
    {
      m_OutputInfoBuffer = new StringBuffer();
    }
    else
    {
      m_OutputInfoBuffer = null;
    }
  }


  public String getOutputInfo()
  {
    if (m_OutputInfoBuffer != null)
    {
      return m_OutputInfoBuffer.toString();
    }
    else
    {
      return null;
    }
  }

  
  public String getLastLineOutputInfo()
  {
    if (m_OutputInfoBuffer != null)
    {
      String sshCmdOutputInfo = null;
      synchronized (this)
      {
        sshCmdOutputInfo = m_OutputInfoBuffer.toString();
      }
      
      if (sshCmdOutputInfo != null)
      {
        // whole output is a single line when no line break has been received yet
        int lastLineStart = sshCmdOutputInfo.lastIndexOf("\n");
        if (lastLineStart < 0)
        {
          lastLineStart = 0;
        }
        // The substring starts at the newline itself, so "a\nb" gives "\nb", and text with no
        // newline is returned whole.
        return sshCmdOutputInfo.substring(lastLineStart, sshCmdOutputInfo.length());
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
  

  /**
   * Implementation for interface: SshListener
   */
  public void connected(SshConnectedEvent sshConnectedEvent)
  {
    Debug.info("Connected: " + sshConnectedEvent.getHost());
    m_Connected = true;
  }
  
  
  /**
   * Implementation for interface: SshListener
   */
  public void dataReceived(SshDataReceivedEvent sshDataReceivedEvent)
  {
    String outputText = sshDataReceivedEvent.getData();
    // Text that arrives while collection is off is dropped.
    if (m_CollectOutputInfo && (m_OutputInfoBuffer != null))
    {
      m_OutputInfoBuffer.append(outputText);
    }
  }


  /**
   * Implementation for interface: SshListener
   */
  public void disconnected(SshDisconnectedEvent sshDisconnectedEvent)
  {
    Debug.info("Disconnected: " + sshDisconnectedEvent.getHost());
    m_Connected = false;

  }
}
