/*
 * Describes a download site as a named entry with a URL and the browser command and argument
 * template used to open it, and can launch that browser. launchBrowser checks command, arguments
 * and URL in that order and shows an information dialog for the first one that is missing or
 * empty, or for a launch failure. getDefaultDownloadUrl returns a fresh entry built from the class
 * constants.
 */
package com.api.applications.boxer.config;

import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

public class DownloadUrl
{
    public static final String IE = "Internet Explorer(R)";
    public static final String DEFAULT_URL = "http://downloads.example/bin/download_data/product/v5.2/product.htm"; 
    public static final String DEFAULT_CMD = "C:\\Program Files\\Internet Explorer\\iexplorer.exe";
    public static final String DEFAULT_ARGS = "%1";

	private String m_Name;
	private String m_Url;
	private String m_BrowserCmd;
	private String m_BrowserArgs;
	private String m_DisplayName;
	
	public DownloadUrl(String pName, String pUrl, String pCmd, String pArgs)
	{
		m_Name = pName;
		// The name must be non-null; "(TM)" and "(R)" become the trademark signs, so IE displays
		// as "Internet Explorer®" while getName keeps the raw text.
		m_DisplayName = m_Name.replace("(TM)", "\u2122");
		m_DisplayName = m_DisplayName.replace("(R)", "\u00AE");
		
		m_Url = pUrl;
		m_BrowserCmd = pCmd;
		m_BrowserArgs = pArgs;
	}
	
	public String getName()
	{
		return( m_Name );
	}
	
	public String getUrl()
	{
		return( m_Url );
	}
	
	public String getBrowserCmd()
	{
		return( m_BrowserCmd );
	}
	
	public String getBrowserArgs()
	{
		return( m_BrowserArgs );
	}
	
	@Override
	public String toString()
	{
		return( m_DisplayName );
	}
	
	public void launchBrowser( Frame pParent )
	{
		final String browserCmd = getBrowserCmd();
		
		if( (browserCmd != null) && !browserCmd.isEmpty() )
		{
			final String browserArgs = getBrowserArgs();
			
			if( (browserArgs != null) && !browserArgs.isEmpty() )
			{	
    			final String url = getUrl();
    			
    			if( (url != null) && !url.isEmpty() )
    			{
    				List<String> cmdList = new ArrayList<>();
    				
    				cmdList.add( browserCmd );
    				
    				// Splits on single spaces, so "-new %1" gives two arguments, and double spaces
    				// yield empty arguments that are passed as they are.
    				String[] szargs = browserArgs.split( " " );
    				
    				// "%1" in an argument stands for the update URL
    				for( String oneArg : szargs )
    				{
    					// Each "%1" in a token is replaced by the URL, so the default "%1" makes
    					// the command line [browser command, URL].
    					String cmdArg = oneArg.replace( "%1", url );
    					cmdList.add( cmdArg );
    				}
    				
    				try
    				{
    					// The array form starts the process directly without a shell, so spaces
    					// inside the command path need no quoting.
    					Runtime.getRuntime().exec( cmdList.toArray( new String[0] ) );
    				}
    				catch( IOException pIoe )
    				{
    					// Only IOException is caught here; the dialog lists the browser, URL and
    					// joined command to help correct the configuration.
    					JOptionPane.showMessageDialog(pParent, "<HTML>Failed to launch the default browser on this machine. " +
    							"<UL><LI>Check the 'update_site' settings in the configuration file, or" +
    							"<LI>Manually open a browser and navigate to the Update URL</UL>" +
    							"Browser: " + browserCmd + "<BR>" +
    							"Update URL: " + url + "<BR>" +
    							"<BR>" +
    							"Full Command: " + StringUtils.join( cmdList.toArray( new String[0]), " " ) + "<BR>" +
    							"<BR>" +
    							"Error: " + pIoe.getMessage(),
    							"Could not Open Browser", 
    							JOptionPane.INFORMATION_MESSAGE);
    				}
    			}
    			else
    			{
    				JOptionPane.showMessageDialog(pParent, 
    						"Specify the URL for the product update site in the configuration file.", 
    						"No Update Site Configured", 
    						JOptionPane.INFORMATION_MESSAGE);
    			}
            }
			else
			{
				JOptionPane.showMessageDialog( pParent, 
							"Specify the browser arguments in the configuration file.",
							"No Browser Arguments Configured", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog( pParent, 
						"Specify the browser command in the configuration file.", 
						"No Browser Configured", JOptionPane.INFORMATION_MESSAGE );
		}         
	}

	
	public static DownloadUrl getDefaultDownloadUrl()
	{		
		return( new DownloadUrl( IE, DEFAULT_URL, DEFAULT_CMD, DEFAULT_ARGS ) );
	}
	
}
