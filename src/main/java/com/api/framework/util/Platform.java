package com.api.framework.util;

import java.io.File;
import java.util.Enumeration;

public class Platform
{
    /**
     * The low nibble marks Windows, the next nibble Mac and the third nibble Linux; getPlatform()
     * decides by masking on these bits.
     */
    public static final int OS_WINDOWS_XP = 0x01;
    public static final int OS_WINDOWS_7 = 0x02;
    public static final int OS_WINDOWS_10 = 0x03;
    
    public static final int OS_MAC_OSX_10_1 = 0x10;
    public static final int OS_MAC_OSX_10_2 = 0x20;
    public static final int OS_MAC_OSX_10_3 = 0x30;
    public static final int OS_MAC_OSX_10_4 = 0x40;
    public static final int OS_MAC_OSX_10_5 = 0x50;
    public static final int OS_MAC_OSX_10_6 = 0x60;

    public static final int OS_LINUX        = 0x100;

    /**
     * The platform codes are a separate numbering from the OS codes; OS_PLATFORM_MAC equals
     * OS_WINDOWS_XP in value, so the two sets must not be mixed.
     */
    public static final int OS_PLATFORM_WINDOWS = 0x00;
    public static final int OS_PLATFORM_MAC = 0x01;
    public static final int OS_PLATFORM_LINUX = 0x02;
    
    public static final int OS_PLATFORM_UNKNOWN = -1;

    private static final int OS_WINDOWS_MASK = 0x0F;
    private static final int OS_MAC_MASK = 0xF0;
    private static final int OS_LINUX_MASK  = 0xF00;

    /* Return the current OS type. One of:
    *
    * 1) Platform.OS_PLATFORM_WINDOWS
    * 2) Platform.OS_PLATFORM_MAC
    * 3) Platform.OS_PLATFORM_LINUX
    * 4) Platform.OS_PLATFORM_UNKNOWN
    */
    public static int getPlatform()
    {
        int ret = OS_PLATFORM_UNKNOWN;
       
        int os = getSpecificOS();
        
        // An unknown OS is -1, which has every bit set, so it is checked before the masks and
        // stays OS_PLATFORM_UNKNOWN, unless it is a Windows release missing from the list.
        if (os == -1)
            ret = System.getProperty("os.name", "").startsWith("Windows") ? OS_PLATFORM_WINDOWS : OS_PLATFORM_UNKNOWN;
        else if ((os&OS_WINDOWS_MASK) != 0)
            ret = OS_PLATFORM_WINDOWS;
        else if ((os&OS_MAC_MASK) != 0)
            ret = OS_PLATFORM_MAC;
        else if ((os&OS_LINUX_MASK) != 0)
            ret = OS_PLATFORM_LINUX;

        return ret;
    }

    /* Returns the current OS including specific version
    */
    public static int getSpecificOS()
    {
        // The match is on the exact name, ignoring case; any other value of os.name gives -1.
        int ret = -1; // unknown
        String OSName = System.getProperty("os.name");

        if (OSName != null)
        {
        	if (OSName.compareToIgnoreCase("Windows XP") == 0)
                 ret = OS_WINDOWS_XP;
        	else if (OSName.compareToIgnoreCase("Windows 7") == 0)
                 ret = OS_WINDOWS_7;
        	else if (OSName.compareToIgnoreCase("Windows 8.1") == 0)
                 ret = OS_WINDOWS_10;
        	else if (OSName.compareToIgnoreCase("Windows 10") == 0)
                 ret = OS_WINDOWS_10;
            else if (OSName.compareToIgnoreCase("Mac OS X") == 0)
            {
                // substring(0, 4) needs at least four characters; 10.1 and any unmatched version
                // fall to OS_MAC_OSX_10_6, so OS_MAC_OSX_10_1 is never returned. A version such as
                // "10.10" also matches "10.1" here and gets 10_6.
                String version = System.getProperty( "os.version" );
                
                if (version.substring( 0, 4 ).equals("10.2"))
                    ret = OS_MAC_OSX_10_2;
                else if (version.substring( 0, 4 ).equals("10.3"))
                    ret = OS_MAC_OSX_10_3;
                else if (version.substring( 0, 4 ).equals("10.4"))
                    ret = OS_MAC_OSX_10_4;
                else if (version.substring( 0, 4 ).equals("10.5"))
                    ret = OS_MAC_OSX_10_5;
                else if (version.substring( 0, 4 ).equals("10.6"))
                    ret = OS_MAC_OSX_10_6;
                else
                    ret = OS_MAC_OSX_10_6;
            }
            else if (OSName.compareToIgnoreCase("Linux") == 0)
            {
                ret = OS_LINUX;
            }
        }
        
        return ret;
    }
    
    
    /**
    * This method returns the current JVM version string
    */
    public static String getJavaVMVersion()
    {
        String ret = "Unknown";
        String version = System.getProperty("java.runtime.version");

        if (version != null)
            ret = version;

        return ret;
    }

    /**
    * This method returns the current JVM name string
    */
    public static String getJavaVMName()
    {
        String ret = "Unknown";
        String version = System.getProperty("java.runtime.name");

        if (version != null)
            ret = version;

        return ret;
    }

    /**
    * This method returns the current JVM home directory string
    */
    public static String getJavaHome()
    {
        String ret = "Unknown";
        String version = System.getProperty("java.home");

        if (version != null)
            ret = version;

        return ret;
    }

    /**
    * This method returns the current JVM vendor string
    */
    public static String getJavaVMVendor()
    {
        String ret = "Unknown";
        String version = System.getProperty("java.vm.vendor");

        if (version != null)
            ret = version;

        return ret;
    }

    /**
    * This method returns the current OS name string
    */
    public static String getOSName()
    {
        String ret = "Unknown";
        String version = System.getProperty("os.name");

        if (version != null)
            ret = version;

        return ret;
    }

    /**
    * This method returns the current OS version string
    */
    public static String getOSVersion()
    {
        String ret = "Unknown";
        String version = System.getProperty("os.version");

        if (version != null)
            ret = version;

        return ret;
    }

    /**
    * This method returns the current OS architecture string
    */
    public static String getOSArchitecture()
    {
        String ret = "Unknown";
        String arch = System.getProperty("os.arch");

        if (arch != null)
            ret = arch;

        return ret;
    }

    /**
    * This method returns the current Java classpath
    */
    public static String getClasspath()
    {
        String ret = "Unknown";
        String cp = System.getProperty("java.class.path");

        if (cp != null)
            ret = cp;

        return ret;
    }

    /**
    * This method returns true if Java is in 64 bit mode.
    */
    public static boolean isRunning64BitMode()
    {
        boolean ret = false;
        
        String arch = System.getProperty("sun.arch.data.model");
        // This system property is JVM-specific; where it is absent, arch is null and this call
        // throws.
        if (arch.contains("64"))
        {
            ret = true;
        }

        return ret;
    }
    

    /**
    * This method returns the Java temporary directory location.
    */
    public static String getJavaTempFolder()
    {
        String tmpdir = System.getProperty("java.io.tmpdir");
        
        return tmpdir;    
    }
    
    
    /**
    * This method returns the application directory location.
    */
    public static String getApplicationDir()
    {
        String appHome = System.getProperty("user.dir");
        
        return appHome;    
    }
    
    
    /**
    * This method returns the application home directory location.
    * Under Windows, this can be different from the application directory -- for instance if installed into c:/program files
    */
    public static String getHomeDir()
    {
        String homeDir;
        
        // On Windows the home is the desktop only for desktop installs; otherwise APPDATA is used,
        // then user.home.
        if (getPlatform() == OS_PLATFORM_WINDOWS)
        {
            boolean desktopInstall = isDesktopInstallation();
            
            if (desktopInstall)
                homeDir = getDesktopDir();
            else
            {
                homeDir = System.getenv("APPDATA");
                
                if (homeDir == null)
                    homeDir = System.getProperty("user.home");
            }
        }
        else
        {
            // For non windows, the home directory is the desktop directory
            homeDir = getDesktopDir();
        }
        
        return homeDir;    
    }
    
    
    /**
    * This method returns true if the Application is installed in the "Desktop" directory
    */
    public static boolean isDesktopInstallation()
    {
        // Off Windows this always returns true.
        boolean desktopInstall = true;
        
        if (getPlatform() == OS_PLATFORM_WINDOWS)
        {
            String userDir = getApplicationDir();
            
            // Determine if we look like a desktop installation
            if (userDir.toLowerCase().contains("desktop"))
                desktopInstall = true;
            else
                desktopInstall = false;
        }
        
        return desktopInstall;    
    }
    
    
    /**
    * This method returns the user's desktop directory on the current system.
    * If the application is installed in C:\Program Files, then the dekstop directory will
    * be a "best guess" based on being installed in a "Desktop" folder, or by using the user's home directory
    */
    public static String getDesktopDir()
    {
        String desktopDir;
        
        if (getPlatform() == OS_PLATFORM_WINDOWS)
        {
            // If we're on windows, we have to check if we're installed in the desktop or in c:/Program Files
            String userDir = getApplicationDir();
            
            // Determine if we look like a desktop installation
            if (userDir.toLowerCase().contains("desktop"))
            {
                // Cuts the path after the last "desktop" segment, matched ignoring case, so
                // "C:\Users\x\Desktop\App" gives "C:\Users\x\Desktop".
                int dtPos = userDir.toLowerCase().lastIndexOf("desktop");
                desktopDir = userDir.substring(0,dtPos+"desktop".length());
            }
            else
            {
                desktopDir = System.getProperty("user.home") + File.separator + "Desktop";
            }
        }
        else
        {                
            // Guess that, regardless of where we are, the desktop is a subdir of the user's home directory
            desktopDir = System.getProperty("user.home") + File.separator + "Desktop";
        }
        
        return desktopDir;    
    }
    
    
    /**
    * This method returns the current user's name
    */
    public static String getUserName()
    {
        return System.getProperty("user.name");
    }
    
    
    /**
     * This method returns a big string with all the Java properties of this process
    **/
    public static String getAllProperties()
    {
        StringBuffer ret = new StringBuffer();
        
        Enumeration m_PropertiesEnum = System.getProperties().propertyNames();
        
        while(m_PropertiesEnum.hasMoreElements())
        {
            String key = (String)m_PropertiesEnum.nextElement();
            String val = System.getProperty(key);
 
            // Every entry begins with " -D", and each line break is followed by a space, so the
            // text is ready to paste as JVM options.
            ret.append(" -D" + key + "=\"" + val + "\"\n ");
         }
        return ret.toString();
    }
    
    
    /**
     * This method returns a string with various system settings and info.
    **/
    public static String getSystemInfo()
    {
        // Figures are whole megabytes rounded down, so 1.9 MB shows as 1.
        long vmTotal		= Runtime.getRuntime().totalMemory()/(1024*1024);
        long vmFree		= Runtime.getRuntime().freeMemory()/(1024*1024);
        long vmMax			= Runtime.getRuntime().maxMemory();
        // On Mac OS X 10.3 only, 64 MB is taken off the maximum before it is converted.
        if (getSpecificOS() == OS_MAC_OSX_10_3)
            vmMax -= 64*1024*1024;
        vmMax = vmMax/(1024*1024);
        
        StringBuffer buf = new StringBuffer("System Properties:\n\n");

        buf.append(" O/S:\n");
        buf.append("   Name:       " + getOSName() + "\n");
        buf.append("   Version:    " + getOSVersion() + "\n");
        buf.append(" Memory:\n");
        buf.append("   VM Max:     " + vmMax + "Mb\n");
        buf.append("   VM Total:   " + vmTotal + "Mb\n");
        buf.append("   VM Free:    " + vmFree + "Mb\n");
        buf.append(" Java:\n");
        buf.append("   VM Name:    " + getJavaVMName() + "\n");
        buf.append("   VM Vendor:  " + getJavaVMVendor() + "\n");
        buf.append("   VM Version: " + getJavaVMVersion() + "\n");
        buf.append("   VM Home:    " + getJavaHome());
        
        return buf.toString();
    }
    
    
    /* Returns the time in secs elapsed since the given start time. For timing or elapsed time measurements.
    * NOTE: This function should only be used where the measurements of elapsed
    * time are necessary.
    *
    * @return  double containing elapsed time in seconds
    */
    public double getTime_secs( double startTime_secs )
    {
    	// startTime_secs must come from System.nanoTime() * 1e-9; values from currentTimeMillis
    	// are on another scale. Negative results are clamped to 0.
    	double etime_secs = System.nanoTime()*1.0e-9 - startTime_secs;
    	if (etime_secs < 0)
    		etime_secs = 0.0;

        return etime_secs;
    }
    
    
    public static void disableStandbySettings()
    {
    	// Currently only supported on Windows 7, 8.1, and 10
    	if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS)
    	{
    		// Windows XP and the unknown code fall through the switch and do nothing.
    		switch(Platform.getSpecificOS())
    		{
    	    	case Platform.OS_WINDOWS_7:
    			case Platform.OS_WINDOWS_10:
    			{
    				// The path is relative, so it is resolved against the working directory; the
    				// process is not waited on, and its exit status is not checked.
    				String cmd = "bin\\disable_standby.bat";
    				Debug.info("Running \"" + cmd + "\" to disable standby settings...");
    				try
    				{
        				Runtime.getRuntime().exec(cmd);
    				}
    				catch(Exception e)
    				{
    					Debug.info("Error running \"" + cmd + "\". Details: ", e.getMessage());
    					Debug.info("Warning: standby settings may be enabled, which may stop acquisition.");
    				}
    				break;
    			}
    	    }
    	}
    }
}
