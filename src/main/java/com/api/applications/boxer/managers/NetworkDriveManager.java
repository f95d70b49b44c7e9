/*
 * Keeps a process-wide list of mapped network drives, built by running the "net use" command and
 * parsing its output lines into a connection status, a local name and a remote path.
 * retrieveNetworkDriveMap must run first: until then the list is null, so the lookups return null
 * or false. Each later call replaces the whole list. findNetworkDriveMapItemByPath and
 * isNetworkDrive use the same case-insensitive matching, comparing a path that contains a colon
 * with the local names and any other path with the remote paths. showInfo prints the list to
 * standard output.
 */
package com.api.applications.boxer.managers;

import com.api.applications.boxer.data.NetworkDriveMapItem;
import com.api.framework.util.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class NetworkDriveManager
{
    /**
     * Stays null until retrieveNetworkDriveMap runs; the lookup methods treat a null list and an
     * empty list alike, as having no drives.
     */
    private Vector<NetworkDriveMapItem>   m_NetworkDriveList          = null;

    ////////////////////////////////////////////////////////////////
    // DATA - locals
    ////////////////////////////////////////////////////////////////

    private static NetworkDriveManager s_Instance = null;

///////////////////////////////// CONSTRUCTORS /////////////////////////////////
    
    ////////////////////////////////////////////////////////////////
    // constructors - statics
    ////////////////////////////////////////////////////////////////
    
    static synchronized public NetworkDriveManager getSharedInstance()
    {
        // The method is synchronized, so two threads calling it at the same time cannot each
        // create their own instance.
        if (s_Instance == null)
        {
            s_Instance = new NetworkDriveManager();
        }
        
        return s_Instance;
    }

    ////////////////////////////////////////////////////////////////
    /// constructors - locals
    ////////////////////////////////////////////////////////////////

    private NetworkDriveManager()
    {
    }
    
///////////////////////////////// PUBLIC METHODS ///////////////////////////////

    ////////////////////////////////////////////////////////////////
    // public methods
    ////////////////////////////////////////////////////////////////

    public void retrieveNetworkDriveMap()
    {
        try
        {
            // A new list is made before the command runs, so entries from an earlier call are
            // dropped even if the command then fails.
            m_NetworkDriveList = new Vector<NetworkDriveMapItem>();

            // Only the command's standard output is read, line by line until it ends; any
            // exception from starting or reading goes to the catch below.
            Process process = Runtime.getRuntime().exec("net use");
            BufferedReader stdoutRead = new BufferedReader
            (
                new InputStreamReader(process.getInputStream())
            );
            
            String data = null;
            StringBuffer sb = new StringBuffer();
            while ((data = stdoutRead.readLine()) != null)
            {
            	// if this is really a line filled with stuff belonging to a single drive,
            	// then the first token is followed by at least to other tokens:
            	StringTokenizer stringTokenizer = new StringTokenizer(data," ");
            	// Lines with fewer than three space-separated tokens, such as blank lines, are not
            	// parsed, but they are still added to the debug text.
            	if(stringTokenizer.countTokens() >= 3)                    
            	{
	            	int count = 0;
	            	boolean connected = false;
	            	String local = null;
	            	String remote = null;
	            	// remember: assuming we are facing a nicely parseable collection of stuff only
	            	// traverse the tokens in the describing line:
	            	boolean ok = false;
	            	while(stringTokenizer.hasMoreTokens())
	            	{
	            		String thisElement = stringTokenizer.nextToken().trim();
	            		// Token 0 is the status, token 1 the local name and token 2 the remote
	            		// path, so a remote path is cut at its first space. A first token other
	            		// than ok, disconnected or unavailable (in any case) stops the line
	            		// without storing it. Example: "OK Z: \\host\share Network" gives
	            		// connected true, local "Z:" and remote "\\host\share"; tokens after the
	            		// third are ignored.
	            		if(count == 0)
	            		{
	            			// here we expect something that says what the drive status is
	            			if(thisElement.toLowerCase().equals("ok") == true)
	            			{
	            				connected = true;
	            			}
	            			else if(thisElement.toLowerCase().equals("disconnected") == true)
	            			{
	            				connected = false;
	            			}
	            			else if(thisElement.toLowerCase().equals("unavailable") == true)
	            			{
	            				connected = false;
	            			}
	            			else
	            			{
	            				// this is no valid element. end looping
	            				break;
	            			}
	            		}
	            		else if(count == 1)
	            		{
	            			// in here, we surely expect the local device address
	            			local = thisElement.trim();
	            		}
	            		else if(count == 2)
	            		{
	            			// here we expect the remote path
	            			remote = thisElement.trim();
	            			// if we arrive here, we have all three ingredients together, so let's store the content of the current line
	            			ok = true;
	            			// and go
	            			break;
	            		}                            
	            		count = count + 1;
	            	}
	            	// if ok, then gather this info            	
					if(ok == true)
					{
						NetworkDriveMapItem oNetworkDriveMapItem = new NetworkDriveMapItem();
						oNetworkDriveMapItem.setConnected(connected);
						oNetworkDriveMapItem.setLocal(local);
						oNetworkDriveMapItem.setRemote(remote);
						m_NetworkDriveList.addElement(oNetworkDriveMapItem);                        
					}
            	}
            	// in any case, store displayed text for debug output
            	sb.append(data + "\n");
            }
            
            // The full command output is logged, including the lines that were not turned into
            // items.
            Debug.info(this, "process 'net use'");
            Debug.info(this, sb.toString()); 
        }
        catch (Exception e)
        {
            // After a failure the list still holds every item parsed before the exception.
            Debug.warn(this, "Failed to retrieve network drive map : " + e.getMessage());
        }
    }
    
    public NetworkDriveMapItem findNetworkDriveMapItemByPath(String sPath)
    {
    	NetworkDriveMapItem oNetworkDriveMapItem = null;
    	if(sPath != null)
    	{                

        	if(m_NetworkDriveList != null)
        	{
        		if(m_NetworkDriveList.size() > 0)
        		{
	        		// A path with a colon is matched by drive name: for "Z:\data" the text "z" is
	        		// compared with each local name cut at its own first colon.
	        		int iIndexOf = sPath.indexOf(':');
	                if(iIndexOf == -1)
	                {
	        	        // A path without a colon is compared with the remote paths instead, such
	        	        // as "\\host\share\dir".
	        	        String sCompare1 = sPath.toLowerCase();
	        			for(int i = 0; i < m_NetworkDriveList.size(); i++)
	        			{
	        				NetworkDriveMapItem oCurrentNetworkDriveMapItem = m_NetworkDriveList.elementAt(i);
	        				String sCompare2 = oCurrentNetworkDriveMapItem.getRemote().toLowerCase();
	        				// Matches when either lowercased string starts with the other, so both
	        				// a path inside the share and a parent of it match. An empty path
	        				// matches the first item. The first match in list order wins.
	        				if((sCompare2.startsWith(sCompare1)) || (sCompare1.startsWith(sCompare2)))
	        				{
	        					oNetworkDriveMapItem = oCurrentNetworkDriveMapItem;
	        					break;
	        				}
	        			}
	                }    			
	                else
	                {
	        			String sCompare1 = sPath.substring(0, iIndexOf);
	        			sCompare1 = sCompare1.toLowerCase();
	        	        for(int i = 0; i < m_NetworkDriveList.size(); i++)
	        	        {
	        	        	NetworkDriveMapItem oCurrentNetworkDriveMapItem = m_NetworkDriveList.elementAt(i);
	        	        	String sCompare2 = oCurrentNetworkDriveMapItem.getLocal().toLowerCase();
	        	        	iIndexOf = sCompare2.indexOf(':');
	        	    		// Local names that have no colon can never match.
	        	    		if(iIndexOf != -1)
	        	    		{
	        	    			sCompare2 = sCompare2.substring(0, iIndexOf);
	        	    			if(sCompare2.equals(sCompare1))
	        	    			{
	        	    				oNetworkDriveMapItem = oCurrentNetworkDriveMapItem;
	        	    				break;
	        	    			}
	        	    		}
	        	       }
	                }
        		}
        	}
    	}
    	return(oNetworkDriveMapItem);
    }
    
    /**
     * Applies the same matching rules as findNetworkDriveMapItemByPath but reports only whether
     * some item matched.
     */
    public boolean isNetworkDrive(String sPath)
    {
    	boolean bNetworkDrive = false;
    	if(sPath != null)
    	{
        	if(m_NetworkDriveList != null)
        	{
        		if(m_NetworkDriveList.size() > 0)
        		{
	        		int iIndexOf = sPath.indexOf(':');
	                if(iIndexOf == -1)
	                {
	        	        String sCompare1 = sPath.toLowerCase();
	        			for(int i = 0; i < m_NetworkDriveList.size(); i++)
	        			{
	        				NetworkDriveMapItem oCurrentNetworkDriveMapItem = m_NetworkDriveList.elementAt(i);
	        				String sCompare2 = oCurrentNetworkDriveMapItem.getRemote().toLowerCase();
	        				if((sCompare2.startsWith(sCompare1)) || (sCompare1.startsWith(sCompare2)))
	        				{
	        					bNetworkDrive = true;
	        					break;
	        				}
	        			}
	                }    			
	                else
	                {
	        			String sCompare1 = sPath.substring(0, iIndexOf);
	        			sCompare1 = sCompare1.toLowerCase();
	        	        for(int i = 0; i < m_NetworkDriveList.size(); i++)
	        	        {
	        	        	NetworkDriveMapItem oCurrentNetworkDriveMapItem = m_NetworkDriveList.elementAt(i);
	        	        	String sCompare2 = oCurrentNetworkDriveMapItem.getLocal().toLowerCase();
	        	        	iIndexOf = sCompare2.indexOf(':');
	        	    		if(iIndexOf != -1)
	        	    		{
	        	    			sCompare2 = sCompare2.substring(0, iIndexOf);
	        	    			if(sCompare2.equals(sCompare1))
	        	    			{
	        	    				bNetworkDrive = true;
	        	    				break;
	        	    			}
	        	    		}
	        	       }
	                }
        		}
        	}
    	}
    	return(bNetworkDrive);
    }
    
    /**
     * Prints nothing while the list is null; each item prints its own details, followed by a blank
     * line.
     */
    public void showInfo()
    {
    	if(m_NetworkDriveList != null)
    	{
    		System.out.println(m_NetworkDriveList.size() + " network drives were found:");
    		for(int i = 0; i < m_NetworkDriveList.size(); i++)
    		{
    			NetworkDriveMapItem oNetworkDriveMapItem = m_NetworkDriveList.elementAt(i);
    			System.out.println("index = " + i);
    			oNetworkDriveMapItem.showInfo();
    			System.out.println();
    		}
    	}
    }

}
