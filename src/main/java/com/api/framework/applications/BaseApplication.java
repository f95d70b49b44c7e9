/*
 * Abstract base for the imaging acquisition application. The first constructed instance becomes
 * the process-wide singleton: the constructor forces the en_US locale, prepares the log and temp
 * folders, and registers the Mac OS X about, quit and preferences handlers. A subclass is expected
 * to call _parseArgs and then _init. _init claims a fixed port so only one copy runs, shows a
 * splash screen, loads proxy settings, sets up logging and the memory pool, and builds the main
 * window on the Swing event thread through _createAndConfigureViewer. That method connects to the
 * instrument, falling back to ping-probed addresses and then to a launched simulator, checks the
 * objective changer, configures the scan manager, camera and filters, wires the acquisition
 * listeners and shows the window. The static isXxx queries test the singleton's subclass, and they
 * pick the template ini name and the simulator type flag.
 */
package com.api.framework.applications;

import com.api.applications.boxer.BearCub;
import com.api.applications.boxer.Blink;
import com.api.applications.boxer.BlueFin;
import com.api.applications.boxer.Boxer;
import com.api.applications.boxer.Lynx;
import com.api.applications.boxer.Mahi;
import com.api.applications.boxer.Mark2;
import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.ui.BoxerSplashScreen;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.events.KeyStrokeListener;
import com.api.framework.file.FileUtility;
import com.api.framework.help.HelpManager;
import com.api.framework.http.HttpUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.PropertyUtil;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.utils.ScpHandler;
import com.api.image.caching.PooledDataBlockManager;
import com.api.image.formats.DeltaVisionImage;
import com.api.image.formats.JMFQuickTimeMovie;
import com.api.image.formats.JpegImage;
import com.api.image.formats.TiffImage;
import com.api.iwl.util.CommonUtil;
import com.api.ui.dialogs.PreferencesDialog;
import com.api.ui.dialogs.ProxyPreferences;
import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * BaseApplication handles platform specific initializations that all applications need to perform.
 *
 */
public abstract class BaseApplication implements Serializable, KeyStrokeListener, MRJAboutHandler, MRJQuitHandler, MRJPrefsHandler
{
	/*
	 * Application's root preference node name to be used for storing preferences
	 */
    private String m_RootPreferenceName;
    /**
     * Stays "Unknown" on any instance after the first, because _init only assigns the name when no
     * singleton exists yet.
     */
    private String m_ApplicationName = "Unknown";
    private PreferencesDialog m_PreferencesDialog;
    /**
     * Held in a field so the bound port stays occupied while this object lives; a second process
     * that tries to bind the same port fails, and that failure is what _allocateSocket reports.
     */
    private ServerSocket m_ProgramID_Socket;

    /**
     * Remains null if the HelpManager constructor throws, so callers of getHelpManager must handle
     * null.
     */
    protected HelpManager m_HelpManager;

    private String m_UserUpdatesFolder;
    private String m_UserLogFolder;
	private String m_UserApplicationSettingsFolder;
	private String m_UserSharedApplicationSettingsFolder;

    private ImageIcon m_ApplicationIcon;

    /**
     * Captured just before _init replaces the default locale with en_US, so getOrigLocale still
     * reports the user's locale; only the first instance sets it.
     */
    private Locale m_OrigLocale;
    
    // The instrument's standard address; the system property "instrument.address" replaces it
    // (app/run sets localhost, so no run here reaches the fixed address).
    public static String DefaultIP_1 = System.getProperty("instrument.address", "203.0.113.1");
    /**
     * Second fallback address in _createAndConfigureViewer; it is used even when it does not
     * answer a ping.
     */
    public static String DefaultIP_2 = "localhost";

				/**
				 * Called from _init before the main window is built; this base version logs a
				 * warning and registers only the generic image modes through ImageModeConfig.
				 */
				protected void initScannerConstants() {
								Debug.warn("Unrecognized instrument type. Setting simple imaging capabilities.");
								ImageModeConfig.registerImageModes(this);
				}
    
    /**
     * Static so any code can read it through isInstSimulated without an instance; it changes only
     * through setInstSimulator.
     */
    private static boolean m_RunningWithSimulator = false;

    /**
     * Class object of this type, looked up by name in the static initializer; a lookup exception
     * is swallowed and would leave it null.
     */
    public static Class<?> TYPE;
    static {
        try {
            TYPE = Class.forName("com.api.framework.applications.BaseApplication");
        } catch (Exception ignored) { }
    }

    /**
     * Set by the first constructor call and read by getInstance and every isXxx query; before that
     * it is null, so each instanceof test returns false.
     */
    private static BaseApplication s_BaseApplication;
    
    /**
     * Properties file read by _parseArgs through PropertyUtil; its DevMode2, TestMode and
     * LogToStdOut keys can only switch the matching flags on.
     */
    private static final String ARG_PROPERTIES_FILE_NAME	= "CmdArgs.properties";
    /**
     * Filled from a "-f" argument, from a first argument that is no known flag, or from the system
     * property com.api.command_arg1, which is read last and so takes precedence.
     */
    private String m_LoadImagePath 	= null;
    /**
     * Passed to Debug.logToStdOut in _init; the argument and property paths in _parseArgs only
     * ever set it to true.
     */
    private boolean m_LogToStdOut 	= true;
		/**
		 * Static flags turned on by "-devmode2"/"-testmode" or the properties file; nothing shown
		 * turns them off again.
		 */
		private static boolean s_DevMode = false;
		private static boolean s_TestMode = false;
    private final boolean m_Support3D 	= false;
    private Integer m_Key;
    /**
     * Assigned only after _createAndConfigureViewer returns, so it is still null while that method
     * runs.
     */
    private BoxerAppWindow m_AppWindow;
    /**
     * Created on the event thread in _init and disposed through invokeLater once the main window
     * has been built.
     */
    private BoxerSplashScreen m_SplashScreen;
    /**
     * Null until _createAndConfigureViewer loads it; launchSimulator and the error handlers in
     * _init read it, so they depend on that load having happened.
     */
    private BoxerApplicationConfigInfo m_AppInfo = null;
    /**
     * Read by _createAndConfigureViewer for "username=" and "access=" entries; nothing here
     * assigns it, so it must be set before _init runs for those entries to count.
     */
    protected String[] 		m_Args = null;
    /**
     * Reserved memory size from the "-M" argument, 0 when absent; _init passes it to the memory
     * pool together with two halves, so 1000 gives 1000, 500, 500, and 0 gives 0, 0, 0.
     */
    private Integer			m_ReservedMem = 0;


    public boolean isINCell() {
    	return true;
    }
    
    /**
     * Defined as the negation of isINCell, so overriding isINCell alone changes both answers; with
     * the defaults here it is false.
     */
    public boolean isCytell() {
    	return !isINCell();
    }
    
    /**
     * This and the other capability queries below return fixed defaults in this base class.
     */
    public boolean hasAutoSAC() {
        return false;
    }
    
    public boolean hasPolychroicChanger() {
    	return false;
    }

    public boolean isConfocal() {
    	return false;
    }
    
    public boolean hasLaserAF() {
        return false;
    }
    
    public boolean hasPlateSensor() {
    	return true;
    }

    public boolean mayHaveGasFlowControl() {
		return false;
	}

    public boolean mayHaveLiquidHandling() {
		return false;
	}

    public boolean hasPlateHeater() {
        return false;
    }
    
    public boolean usesIncellECStandalone() {
        return false;
    }

    /**
     * @return The global base application for the whole application 
     */
    public static BaseApplication getInstance() {
        // Returns null until a BaseApplication has been constructed.
        return s_BaseApplication;
    }
    
    public static boolean isBoxer() {
        return s_BaseApplication instanceof Boxer;
    }

    public static boolean isBlink() {
        return s_BaseApplication instanceof Blink;
    }
    
    public static boolean isBlueFin() {
        return s_BaseApplication instanceof BlueFin;
    }
    
    public static boolean isMark2() {
        return s_BaseApplication instanceof Mark2;
    }
    
    public static boolean isMahi() {
        return s_BaseApplication instanceof Mahi;
    }
    
    public static boolean isLynx() {
        return s_BaseApplication instanceof Lynx;
    }
    
    public static boolean isBearCub() {
    	return s_BaseApplication instanceof BearCub;
    }

    /**
     * @return True if we are running in Simulator mode    
     */
    public static boolean isInstSimulated() {
        return m_RunningWithSimulator;
    }
    
    /**
     * @param running Enables or disables simulator mode 
     */
    public static void setInstSimulator(boolean running) {
        m_RunningWithSimulator = running;
    }
    
    /**
     * Get the preference node name to be used for storing preferences.
     *
     * @return Preference node name
     */
    public String getRootPreferenceName() {
        return m_RootPreferenceName;
    }

    public void setApplicationIcon(ImageIcon icon) {
    	m_ApplicationIcon = icon;
    }
    
    public ImageIcon getApplicationIcon() {
    	// The icon is set in _createAndConfigureViewer only when one of the image loads succeeds,
    	// so a null here is logged before it is returned.
    	if (m_ApplicationIcon == null) {
    		Debug.warn(this, "coding error - application icon is NULL.");
    	}
    	return m_ApplicationIcon;
    }

    /**
     * Get application's name.
     *
     * @return ApplicationName
     */
    public String getApplicationName() {
        return m_ApplicationName;
    }
    
    /**
     * @return Name of ini file from config folder
     */
    public String getScannerTemplateConfigFileName() {
    	// The sentinel is returned when the singleton matches none of the seven subclass tests,
    	// including when it is null; the tests run in a fixed order and the first match wins.
    	String configFileName = "internal_coding_error";
    	if (isBoxer()) {
    		configFileName = "ic601_bx_.ini";
    	} else if (isBlink()) {
    		configFileName = "ic601_bk.ini";
    	} else if (isBlueFin()) {
    		configFileName = "ic601_bf.ini";
    	} else if (isMark2()) {
    		configFileName = "ic601_mk2.ini";
    	} else if (isMahi()) {
    		configFileName = "ic601_mh.ini";
    	} else if (isLynx()) {
    		configFileName = "ic601_lynx.ini";
    	} else if (isBearCub()) {
    		configFileName = "ic601_bc.ini";
    	} else {
    		// When no instance exists, the string concatenation prints "null" here.
    		Debug.warn(this, "Unrecognized base application: \"" + getInstance() + "\"");
    	}
    	return configFileName;
    }

    public void setPreferencesDialog(PreferencesDialog theDialog) {
    	m_PreferencesDialog = theDialog;
    }
    
    public PreferencesDialog getPreferencesDialog() {
    	return m_PreferencesDialog;
    }

    /**
     * Constructor.
     *
     * @param applicationName Name of the application we are going to create BaseApplication for.
     * @param rootPreferenceName Application's root preference node name to be used for storing preferences
     */
    public BaseApplication(String applicationName, String rootPreferenceName) 
    {
				// Selects the legacy merge sort in place of TimSort for object sorting; this is
				// set before _init so it is in place before any sort code reads it.
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				_init(applicationName, rootPreferenceName);
    }

    private void _init(String applicationName, String rootPreferenceName) 
    {
        // These rendering hints are set on every construction, even a duplicate one, and only take
        // effect if set before Swing and AWT read them.
        System.setProperty("awt.useSystemAAFontSettings","lcd");
        System.setProperty("swing.aatext", "true");

        // A second instance only gets the warning below; its name, preference root, locale copy
        // and help manager stay at their defaults.
        if (s_BaseApplication == null) {
            s_BaseApplication = this;
            m_OrigLocale = Locale.getDefault();
            // Forcing en_US keeps number and date formatting uniform across the application, for
            // example in the String.format calls used for messages and file names.
            Locale.setDefault(new Locale("en", "US"));
            Debug.logToStdOut(true);
            m_RootPreferenceName = rootPreferenceName;
            m_ApplicationName = applicationName;

			// The log folder is created before the temp folder; both failures are only logged, and
			// startup carries on.
			_createUserLogFolder();
			_createUserTempFolder();

            // Setup OSX application menu (platform 1 is Mac OS X)
            if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC)
            {
                try
                {
                    // Register with platform to handle application menu for Mac OSX
					Class<?> applicationUtilsClass 	= Class.forName("com.apple.mrj.MRJApplicationUtils");

					Class<?> quitHandlerClass 		= Class.forName("com.apple.mrj.MRJQuitHandler");
					Method registerQuitHandler		= applicationUtilsClass.getMethod("registerQuitHandler", quitHandlerClass);
					registerQuitHandler.invoke(null, this);

					Class<?> aboutHandlerClass 		= Class.forName("com.apple.mrj.MRJAboutHandler");
					Method registerAboutHandler		= applicationUtilsClass.getMethod("registerAboutHandler", aboutHandlerClass);
					registerAboutHandler.invoke(null, this);

					Class<?> prefsHandlerClass 		= Class.forName("com.apple.mrj.MRJPrefsHandler");
					Method registerPrefsHandler		= applicationUtilsClass.getMethod("registerPrefsHandler", prefsHandlerClass);
					registerPrefsHandler.invoke(null, this);
				}
				catch (Exception e) {
					Debug.warn(this, "Exception executing Mac OSX application handlers", e);
				}
            }

            // Each catch clause below leaves m_HelpManager null; the warning is written only when
            // HelpManager.isReportingInitError allows it.
            try {
            	m_HelpManager = new HelpManager();
            }
            catch (Exception e) {
            	if (HelpManager.isReportingInitError())
            		Debug.warn(this, "_init() - Exception in initializing the Help system.", e);
            }
            catch (Error e) {
            	if (HelpManager.isReportingInitError())
            		Debug.warn(this, "_init() - Error in initializing the Help system.", e);
            }
            catch (Throwable e) {
            	if (HelpManager.isReportingInitError())
            		Debug.warn(this, "_init() - Throwable in initializing the Help system.", e);
            }
        }
        else {
        	Debug.warn(this, "Warning - Multiple attempts to " +
        			"setting the BaseApplication have been detected. " +
        			"Only the first attempt will succeed");
        }
    }

    public Locale getOrigLocale() {
    	return m_OrigLocale;
    }

	public HelpManager getHelpManager()
	{
		return m_HelpManager;
	}

	/*
	 * getFailedConnectionMessage
	 * Returns the popup message for each application when the software can't connect to the instrument
	 */
	public String getFailedConnectionMessage(String instName, int port)
	{
		// Remains "Unknown" in the message when the name cannot be resolved.
		String ipAddr = "Unknown";
		try {
			ipAddr = InetAddress.getByName(instName).getHostAddress();
		} catch (UnknownHostException e) {}

		// Built as HTML so a JOptionPane renders a bulleted list; for instance name "scanner" and
		// port 5000, the second item reads "(scanner:5000)".
		String retMesg = "<html>";
		retMesg += "The software could not connect to the instrument. Check the following:";
		retMesg += "<BR><UL>";
		retMesg += "<LI>Instrument may be turned off. Make sure the instrument is running and accepting connections.</LI>";
		retMesg += String.format("<LI>Instrument name and/or port (%s:%d) may be incorrect. "
				+ "Check the instrument name and port in the configuration file.</LI>",
				instName, port);
		retMesg += String.format("<LI>Instrument IP address (%s) may be missing or incorrect. "
				+ "Assure your system's 'hosts' file assigns the instrument name to the instrument IP address.</LI>", ipAddr);
		retMesg += String.format("<LI>The Ethernet cable between the instrument and the workstation may be damaged or disconnected.</LI>", ipAddr);
		retMesg += "<LI>Other network issues such as firewall configurations may be preventing the software from contacting the instrument.";
		retMesg += "</UL></HTML>";
		return retMesg;
	}
	
    public String getUsersUpdatesFolder() {
    	return m_UserUpdatesFolder;
    }
    
    public String getUsersLogFolder() {
    	return m_UserLogFolder;
    }

	public String getUserApplicationSettingsFolder() {

		return m_UserApplicationSettingsFolder;
	}

	public String getUserSharedApplicationSettingsFolder()
	{
		return m_UserSharedApplicationSettingsFolder;
	}

	private void _createUserLogFolder() {
		// Failure to create the folder is only warned about; later writes to the log folder may
		// then fail.
		File file = new File(BoxerUtil.getSharedInstance().getLogFolder());
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Debug.warn(this, "Unable to create the log folder. " + BoxerUtil.getSharedInstance().getLogFolder());
			}
		}
	}
	
    private void _createUserTempFolder() {
		// When the temp folder exists, it is renamed to its name plus "_" plus the current time in
		// milliseconds. Every sibling matching that pattern, including the one just renamed, is
		// queued for deletion on a background thread, and an empty folder is then recreated under
		// the original name.
		String fullUserTempFolder = PreferenceConfigInfo.getSharedInstance().getUserTempFolder();

		File file = new File(fullUserTempFolder);
        if (!file.exists()) {
            Debug.warn(this, "_createUserTempFolder(): Temp directory did not exist at startup. " + fullUserTempFolder +
					". Attempting to create the folder.");
            if (!file.mkdirs()) 
        		Debug.warn(this, "_createFullUserTempFolder() - Failed to create the temp directory:" + fullUserTempFolder);
        }
		else 
        {
    		try 
    		{
                String fullTempFolderDelete = fullUserTempFolder + "_" + System.currentTimeMillis();
                File userTempDir = new File(fullUserTempFolder);
                // The result of renameTo is ignored; if the rename fails, the old folder keeps its
                // contents and the mkdirs call below leaves it as it is.
                userTempDir.renameTo(new File(fullTempFolderDelete));
                // Harvest old folders
        		Path appDataJavaTmpFolder = null;

                // Get the current user's local appdata folder using Java's 'environment variables' stuff
                String appData = System.getenv("APPDATA");

                if (appData != null)
                {
	                Path p = Paths.get(appData);

	                if (p != null)
	                {
	                	// Move up one from 'Roaming' and go into the 'Local' subfolder
	                	p = p.getParent();

	                	if (p != null)
	                	{
	                		appDataJavaTmpFolder = p.resolve("Local/Temp");
	                	}
	                }
                }

                // Rip old renamed temp folders from this user's tmp dir.
                File[] oldUserTempDirs = userTempDir.getParentFile().listFiles(new _OldTempDirectoryFilter(userTempDir.getName() + "_\\d{13,}", true));

                // Rip old folders and files from the 'Local\Temp' folder.
                File[] oldAppDataTempDirs = null;

                if (appDataJavaTmpFolder != null)
                {
                	// The filter is not limited to directories, but File.delete in the thread
                	// removes only files or empty directories, so anything else matching stays.
                	oldAppDataTempDirs = appDataJavaTmpFolder.toFile().listFiles(new _OldTempDirectoryFilter("jffi\\d{8,}\\.tmp", false));
                }

                // Both lists are handed to RunnableWithArgs and read back by index in run, so the
                // order of the constructor arguments must match the casts.
                final ArrayList<File> delList = new ArrayList<File>();
                final ArrayList<File> delFilesList = new ArrayList<File>();

                if (oldUserTempDirs != null)
                	for (File f : oldUserTempDirs)
                		delList.add(f);

                if (oldAppDataTempDirs != null)
                	for (File f : oldAppDataTempDirs)
                		delFilesList.add(f);
                
                // Delete those folders in the background...
    			RunnableWithArgs threadTarget = new RunnableWithArgs(delList, delFilesList) {
    				// Deletion runs off the startup path; the recreated folder has the original
    				// name with no digit suffix, so this thread never matches or deletes it.
    				public void run() {
    					try {
    						ArrayList<File> tmpDirs = (ArrayList<File>)getArgs()[0];
    			            ArrayList<File> fileList = (ArrayList<File>)getArgs()[1];
    			            
							for (File folder : tmpDirs)
							{
			            		if (!FileUtility.deleteFolderAndContents(folder))
			            			Debug.warn(this, "_createFullUserTempFolder() - Failed to delete the temp folder:" + folder.getAbsolutePath());
							}
							
							for (File oldTempFile : fileList)
							{
								// The delete result is ignored, so files still locked by another
								// process remain.
								oldTempFile.delete();
							}
						}
						catch (Exception ex) {
		            		Debug.warn(this, "_createFullUserTempFolder() - Exception in deleting the temp folder");
						}
    				}
    			};

    			 new Thread(threadTarget).start();
			} catch (Exception e) {
				Debug.warn("Failed to move temporary directory", e);
			}

    		try {
            	 // This runs even when the rename or cleanup threw, so the temp folder exists
            	 // again after this step unless mkdirs fails.
            	 file.mkdirs();
			} catch (Exception e) {
        		Debug.warn(this, "_createFullUserTempFolder() - Exception in creating the temp folder:" + fullUserTempFolder);
			}
        }
    }
    
	/**
	 * Downloads the instrument's ic601.ini over SCP into config/instrument_config and renames it
	 * with the year, the month and the instrument serial number, replacing any earlier file of
	 * that name. Any throwable, as when no instrument is connected, is only logged at info level.
	 */
	private void _archiveIni601File()
	{
		try
		{
			Debug.info("Archiving instrument ic601.ini file to config/instrument_config");
	        // ensure the archive directory exists
			Path path = Paths.get(BoxerConfigEngine.getSharedInstance().getConfigPath())
	    			.resolve("instrument_config");
    		Files.createDirectories(path);

    		// delete old instrument config file; the ic601.ini may not exist
    		Path instConfig601Ini = path.resolve("ic601.ini");
    		
    		if (Files.exists(instConfig601Ini)) {
    			// Removing the old copy first means a failed download leaves no file behind, so
    			// the move below throws and nothing stale is archived.
    			try {Files.delete(instConfig601Ini);} catch (Exception ignored){}
    		}
    			
    		// preserve instrument config file
    		ScpHandler.downloadConfigFile(ScanManager.getSharedInstance(null).getScannerHostname(), path.toFile(), 250);

    		Calendar now = Calendar.getInstance();

    		// Calendar.MONTH counts from zero, hence the +1; for March the name reads
    		// ic601_YYYY_03_<serial>.ini, with the year in four digits.
    		Files.move(path.resolve("ic601.ini"), path.resolve(String.format(
    				"ic601_%04d_%02d_%s.ini", now.get(Calendar.YEAR), 1+now.get(Calendar.MONTH), 
    				ScanManager.getSharedInstance().getInstSerialNum())),
    				StandardCopyOption.REPLACE_EXISTING);
        }
		catch (Throwable tex) {
			Debug.info("Instrument ic601.ini file not archived...May be using the simulator.");
		}
	}

    /**
     * Handle the specified stroke for the keystroke listener
     */
    public boolean handleKeyStroke(KeyStroke stroke) {
        // Returns false for every stroke in this base class.
        return false;
    }

    protected boolean exitingApplicationHandler() 
    {
        return true;
    }

	protected boolean setSingleInstanceApp(int port) {
		// Returns true when the port could be bound, which _init treats as permission to continue.
		return _allocateSocket(port);
    }

	// Single instance is enforced by binding to a port
	private boolean _allocateSocket(int port) {
        boolean allocated = false;

		// Enable only one instance of the application
        try {
			// Binding fails when any process already holds the port, such as another running copy;
			// the catch then shows the error dialog and the method returns false.
			m_ProgramID_Socket = new ServerSocket(port);

            // was able to allocate the socket
            if (m_ProgramID_Socket != null) {
                allocated = true;
            }
		}
		catch (Exception e) 
        { 
            // Show dialog on the screen prompting that the application has been started already
            // that only one copy of the application may be run at a time
            try {
                // Use the system look and feel before displaying the dialog.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception ignored) { }

            JOptionPane.showMessageDialog(null, "Only one copy of the acquisition software may be run at a time.",
                    "Unable to start a second copy of the acquisition software.", JOptionPane.ERROR_MESSAGE);;
		}

        return allocated;
    }
    
    protected void setLoggingLevel(int loggingLevel) 
    {
    }

    public void handleAbout() {
        // Shows fixed application and build details in a plain message dialog; this is the handler
        // invoked by the Mac about menu item.
        JOptionPane.showMessageDialog(
			null,
            "Company:      Acme Imaging"
			+ "\nApplication:  " + getApplicationName()
			+ "\nVersion:      " + "7.0"
			+ "-" + "15870"
			+ "\nVersion Date: " + "May 15, 2017"
			+ "\nCopyright:    " + "2010-2017");
    }

    /**
     * Does nothing until setPreferencesDialog has supplied a dialog.
     */
    public void handlePrefs() {
        // Show the preferences dialog
        if (m_PreferencesDialog != null)
			m_PreferencesDialog.display(true);
    }

    public void logProperties(String logFileName) {
		// Switches Debug output to the given file before the header lines are written, so they
		// land in that log.
		Debug.logToFile(true, logFileName);

		Debug.logInfo("Application Software: " + getApplicationName());
		Debug.logInfo("Version: 7.0, Build: 15870, Build Date: May 15, 2017, Code Base: incell/trunk");

		Calendar currentDate = new GregorianCalendar();
		// The month gets +1 because Calendar counts from zero; the fields are not zero-padded, so
		// five past nine prints as 9:5 followed by the seconds.
		Debug.logInfo("Date: " + (currentDate.get(Calendar.MONTH)+1) + "/" + currentDate.get(Calendar.DAY_OF_MONTH)
				+ "/" + currentDate.get(Calendar.YEAR) + " " + currentDate.get(Calendar.HOUR_OF_DAY) + ":"
				+ currentDate.get(Calendar.MINUTE) + ":" + currentDate.get(Calendar.SECOND));
		Debug.logInfo(Platform.getSystemInfo());
		Debug.logInfo("Java Classpath:" + Platform.getClasspath());
		Debug.logInfo(">>>>> Start Java Properties >>>>>\n" + Platform.getAllProperties() + "\n<<<<< End Java Properties <<<<<");
    }

	protected static void showFatalErrorDialog(String msg, String logFilePath)
	{
		Object []choices = {"Show Log File", "OK"};

		// The choice is 0 for "Show Log File", 1 for OK, and -1 if the dialog is closed; only 0
		// opens the log viewer.
		int choice = JOptionPane.showOptionDialog(null, "<html>An unexpected fatal error occurred in initalizing the application.\n\n" +
				"Details about the error may be found in the\n\n" +
				Debug.getLogPath() + " file.", "Fatal Error",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, choices, choices[1]);

		if (choice == 0)
		{
			final JDialog errorDialog = new JDialog();
			errorDialog.setModal(true);
			errorDialog.setTitle(msg);
			errorDialog.setSize(640, 480);
			errorDialog.setResizable(true);

			// Get the object of Container
			Container contentPane = errorDialog.getContentPane();
			contentPane.setLayout(new GridBagLayout());
			GridBagConstraints gridConst = null;

			JEditorPane errorText = new JEditorPane();
			errorText.setEditable(false);
			JScrollPane scrollPane = new JScrollPane(errorText,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			// The scroll pane gets weight 1 in both directions so it takes all spare space, while
			// the OK button below has weight 0 and stays at the lower right.
			gridConst = new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(5, 5, 0, 5), 0, 0);

			contentPane.add(scrollPane, gridConst);

			JButton okButton = new JButton("OK");
			gridConst = new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
					new Insets(5, 0, 5, 5), 0, 0);
			contentPane.add(okButton, gridConst);

			// anonymous class invocation
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					errorDialog.setVisible(false);
				}
			});

			// Add scrolling text
			FileInputStream fis = null;
			// The viewer reads logFilePath, not the Debug.getLogPath value named in the message
			// above; a read failure is swallowed and leaves the pane empty.
			try {
				fis = new FileInputStream(logFilePath);
				BufferedInputStream bis = new BufferedInputStream(fis);
				if (bis != null)
					errorText.read(bis, "text/plain");
			}
			catch (Exception ex) { }
			finally
			{
    			// Closing the file stream in finally also covers the buffered wrapper, which holds
    			// no other resource.
    			if (fis != null)
    				try { fis.close(); } catch (Exception ign) {}
			}

			// The dialog is modal, so this call blocks until OK hides it.
			errorDialog.setVisible(true);
		}
	}

	protected static void showFatalErrorDialog()
	{
		JOptionPane.showMessageDialog(null, "<html>An unexpected fatal error occurred in initalizing the application." ,
			"Fatal Error", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Throwing here keeps the singleton from being duplicated through clone, and final stops
		// subclasses from changing that.
		throw new CloneNotSupportedException("Class cannot be cloned");
	}

	//
	// Force an exception if object is serialized
	//

	private final void writeObject(ObjectInputStream in) throws IOException {
		throw new IOException("Class cannot be serialized");
	}

	/**
	 * Java serialization calls a private readObject(ObjectInputStream) when present, so any
	 * attempt to deserialize an instance ends with this IOException.
	 */
	private final void readObject(ObjectInputStream in) throws IOException {
		throw new IOException("Class cannot be deserialized");
	}

	/**
	 * Flags are compared case-insensitively. "-f" is a prefix, so "-fimage.tif" loads image.tif,
	 * and "-M" consumes the following argument as the memory size. The properties file can then
	 * only turn flags on, and the command_arg1 system property, read last, overrides any image
	 * path.
	 */
	protected void _parseArgs(String args[]) 
	{
		// show messages on STDOUT until we know differently
		Debug.logToStdOut(true);
		Properties defaultProperties = new Properties();
		
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].substring(0, 2).compareToIgnoreCase("-f") == 0)
				{
					m_LoadImagePath = args[i].substring(2);
				}
				else if (args[i].compareToIgnoreCase("-M") == 0)
				{
					// Next argument is reserved memory size
					m_ReservedMem = Integer.valueOf(args[++i].trim());				
				}
				else if (args[i].compareToIgnoreCase("-devmode2") == 0)
				{
					s_DevMode = true;
				}
				else if (args[i].compareToIgnoreCase("-testmode") == 0)
				{
					s_TestMode = true;
				}
				else if (args[i].compareToIgnoreCase("-LogToStdOut") == 0)
				{
					m_LogToStdOut = true;
				}
				else if ((i == 0))
				{
					m_LoadImagePath = args[i];
				}
			}
		}

	    if (PropertyUtil.loadProperties(ARG_PROPERTIES_FILE_NAME, defaultProperties))
		{
	        String tempStr = PropertyUtil.getPropertyValue("DevMode2", defaultProperties);
	        
	        if (tempStr != null && tempStr.compareToIgnoreCase("true") == 0)
	        {
				s_DevMode = true;
	        }
	        
	        tempStr = PropertyUtil.getPropertyValue("TestMode", defaultProperties);
	        
	        if (tempStr != null && tempStr.compareToIgnoreCase("true") == 0)
	        {
	        	s_TestMode = true;
	        }
	        
	        tempStr = PropertyUtil.getPropertyValue("LogToStdOut", defaultProperties);
	        
	        if (tempStr != null && tempStr.compareToIgnoreCase("true") == 0)
	        {
	        	m_LogToStdOut = true;
	        }
	    }
	        
	    String path =  System.getProperty("com.api.command_arg1");
	        
	    if (path != null && path.length() > 0)
	    {
	    	m_LoadImagePath = path;	    	
	    }
	}
	
	/**
	 * Startup sequence that must follow _parseArgs, because it reads m_LogToStdOut and
	 * m_ReservedMem. invokeAndWait throws if called on the event dispatch thread, so this method
	 * must run off it. Any exception during the main setup ends the process with System.exit.
	 */
	protected void _init() 
	{
        // Setup the debug parameters
		Debug.logTimestamp(true);
		Debug.logThreadName(true);
		Debug.logLevel(true);

		Debug.logToStdOut(m_LogToStdOut);

        // Make this a single instance application
        if (!setSingleInstanceApp(51684)) {
            // handleQuit calls System.exit, so a second copy stops here before touching the splash
            // screen or the instrument.
            handleQuit();
        }

        // Initialize Splash Screen
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					m_SplashScreen = new BoxerSplashScreen(getInstance());
				}
			});
		}
		catch (InterruptedException ex) {
			Debug.warn(this, "Splash screen interrupted", ex);
		}
		catch (InvocationTargetException ex) {
			Debug.warn(this, "unable to invoke splash screen", ex);
		}

        // Disable standby setting of the operating system
		Platform.disableStandbySettings();

        // Proxy settings are applied before any HTTP use; a non-numeric saved port throws from
        // here, outside the try below.
        _loadNetworkSettings();

        Debug.info("Preparing log folder \"" + BoxerUtil.getSharedInstance().getLogFolder() + "\"...");

		// Make sure the log folder exists
		File logFolder = new File(BoxerUtil.getSharedInstance().getLogFolder());
		// Recreated here in case it was removed after the constructor made it.
		if (!logFolder.exists())
			CommonUtil.createFolder(logFolder);

		// Logs rotate across at most 20 files.
		Debug.setUseRotatingLogFiles(true);
		Debug.setMaxNumberRotatingLogFiles(20);
		
		logProperties(BoxerUtil.getSharedInstance().getFullLogFileName());

		try {
			// Allocate memory for the application
			Debug.info("Application Status: Allocating Memory...");
			// The pool gets the full reserved size and half of it for each of the two other
			// parameters, rounded with Math.round.
			PooledDataBlockManager.getSharedInstance().initializeMemoryPool(
					m_ReservedMem, 
					Math.round(m_ReservedMem * .5F),
					Math.round(m_ReservedMem * .5F));

			// Register all the file formats we are going to use
			Debug.info("Application Status: Registering File Formats...");
            DeltaVisionImage.registerFileFormat();
            TiffImage.registerFileFormat();
            JpegImage.registerFileFormat();
			JMFQuickTimeMovie.registerFileFormat();

			Debug.info("Application Status: Creating Scanner...");
			initScannerConstants();
            
            // The window is built synchronously on the event thread, so _init does not continue
            // until it exists. Connection failures inside _createAndConfigureViewer are handled
            // there, so these handlers only see exceptions from its later steps, and each one ends
            // the process.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        // Create the main GUI
                        m_AppWindow = _createAndConfigureViewer();
                        Debug.debug("Finished creating main GUI");
                    }
                    catch (UnknownHostException ex) {
                        Debug.warn(this, "_init() - Unable to find the instrument named '" + 
                                m_AppInfo.getScannerHostName() + "' at port " + m_AppInfo.getScannerSocketPort(), ex);
                        JOptionPane.showMessageDialog(null, "Unable to connect to "
                                + " Instrument:" + m_AppInfo.getScannerHostName() + " at Port:"
                                + m_AppInfo.getScannerSocketPort()
                                + "\n\nReason:\n" + ex.getMessage(),
                                "Error: Unknown Host", JOptionPane.ERROR_MESSAGE);
                        System.exit(0);
                    }
                    catch (ConnectException ex) {
                        Debug.warn(this, "_init() - Unable to connect to the instrument named '" + 
                                m_AppInfo.getScannerHostName() + "' at port " + m_AppInfo.getScannerSocketPort(), ex);
                        JOptionPane.showMessageDialog(null, "Unable to connect to "
                                + " Instrument:" + m_AppInfo.getScannerHostName() + " at Port:"
                                + m_AppInfo.getScannerSocketPort()
                                + "\n\nReason:\n" + ex.getMessage(),
                                "Error: Connection Problem", JOptionPane.ERROR_MESSAGE);
                        System.exit(0);
                    }
                    catch (Throwable ex) {
                        Debug.warn(this, "_init() - Exception.", ex);
                        System.exit(0);
                    }
                }
            });
            
            // Queued after the window build has returned; if that build failed, the process has
            // already exited and the splash is never disposed here.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_SplashScreen.dispose();
                }
            });
		}
		catch (Exception ex) {
			Debug.warn(this, "_init() - Exception.", ex);
			System.exit(0);
		}
		catch (Error err) {
			Debug.warn(this, "_init() - Error.", err);
			System.exit(0);
		}
		catch (Throwable thr) {
			Debug.warn(this, "_init() - Throwable.", thr);
			System.exit(0);
		}
	}
	
	/**
	 * Sends one ping ("-n 1" on Windows, "-c 1" elsewhere) and blocks until it ends; exit status 0
	 * counts as reachable, and any exception yields false.
	 */
	public static boolean isReachableByPing(String host)
	{
	   try{
	          String cmd = "";
	          String osName = System.getProperty("os.name");
	          
	          if(osName.startsWith("Windows"))
	          {
	                 cmd = "ping -n 1 " + host;
	          } 
	          else
	          {
	                 cmd = "ping -c 1 " + host;
	          }
	   
	          Process myProcess = Runtime.getRuntime().exec(cmd);
	          myProcess.waitFor();
	   
	          if(myProcess.exitValue() == 0)
	                 return(true);
	          else
	                 return(false);
	         } 
	          
	   catch( Exception e )
	   {
	           e.printStackTrace();
	           return(false);
	   }
	}

	/**
	 * Starts the simulator executable from the application folder with a type flag chosen by the
	 * singleton's subclass, shows a non-modal notice and, when asked, connects to it over
	 * localhost. It returns true only when that connection call completed without an exception.
	 */
	public boolean launchSimulator(boolean connectToIt)
	{
		boolean simulatorConnected = false;

        String cmd = null;

        if (isBoxer()) {
        	cmd = " -type 2000";
        }
        else if (isBlink()) {
        	cmd = " -type 6000";
        }
        else if (isBlueFin()) {
        	cmd = " -type 6500";
        }
        else if (isMark2()) {
        	cmd = " -type 2200";
        }
        else if (isMahi()) {
        	cmd = " -type 2500";
        }
        else if (isLynx()) {
        	cmd = " -type cytell";
        }
        else if (isBearCub()) {
        	cmd = " -type ca";
        }
        else {
        	// Any unrecognised subclass falls back to the same type flag as Mark2.
        	cmd = " -type 2200";
        }
        
        // The type flag, with its leading space, is passed to exec as one argument; Windows uses
        // Simulator.exe and the two branches below switch to the Simulator binary on Mac OS X and
        // Linux.
        String[] command = {Platform.getApplicationDir() + File.separator + "Simulator.exe", cmd};

        // Mac OSX (platform 1) and Linux (platform 2)
        if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {
            command[0] = Platform.getApplicationDir() + File.separator + "Simulator";
        }
        else if (Platform.getPlatform() == Platform.OS_PLATFORM_LINUX) {
            command[0] = Platform.getApplicationDir() + File.separator + "Simulator";
        }

        final JPanel pan = new JPanel();
		final JButton ok = new JButton("Ok");
		final JDialog dialogX = new JDialog();
        final JTextArea simText = new JTextArea(
			"The instrument simulator is being started, because the real instrument was not found.\n\n" +
			"If you expected to use the real instrument, please check that the instrument is turned on and ready for operation.\n\n" +
			"To record diagnostic information, select \"Capture Log Files\" from the \"Help\" menu.");		
        
		try {
            Debug.info("Launching the Simulator... " + String.join(" ", command));
			// exec returns without waiting for the simulator; its output streams are not read
			// here.
			Runtime.getRuntime().exec(command);
            ScanManager scanMgr = ScanManager.getSharedInstance(null);
			pan.setLayout(new FlowLayout());
			ok.setSize(new Dimension(60,40));
			simText.setBounds(10,10,380,240);
			simText.setLineWrap(true);
			simText.setFont(new Font("Helvetica", Font.BOLD, 14));
			simText.setForeground(Color.blue.darker());
			simText.setWrapStyleWord(true);
			pan.add(simText);
			pan.add(ok);
			dialogX.setTitle("Instrument Simulator...");
			dialogX.setIconImage(SimpleImageIcon.loadImageIcon("/images/simulator.gif").getImage());
			dialogX.setSize(400,260);
			// Non-modal so startup continues while the notice is shown; always-on-top keeps it
			// above the splash screen.
			dialogX.setModal( false );
			dialogX.setAlwaysOnTop( true );
			dialogX.setLocationRelativeTo(null);
			dialogX.add(pan);
			dialogX.setVisible(true);
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent x) {
					if (dialogX != null) {
							dialogX.setVisible(false);
							dialogX.dispose();
					}
				}
			});

			if (connectToIt) {
				try {
					// The two-second pause gives the freshly started simulator time to open its
					// socket before the connection attempt.
					Thread.sleep(2000);
				}
				catch (Exception ignored) { }

				// Note: Only connect to the Simulator through the loopback adapter.
				// There are always problems connecting to it through the
				// external statically assigned address
				scanMgr.connectToScanner("localhost", m_AppInfo.getScannerSocketPort());
				simulatorConnected = true;
			}
        }
        catch (Exception ex) {
        	// Any failure, from exec or from connecting, shows this dialog and returns false; the
        	// simulator notice may already be on screen.
        	JOptionPane.showMessageDialog(null, "Unable to start the Instrument Simulator.", " ", JOptionPane.ERROR_MESSAGE);
			Debug.warn("Unable to start the Simulator.\nCommand: " + String.join(" ", command), ex);
        }

		return simulatorConnected;
	}

    /**
     * Runs on the event thread from _init and returns the fully wired main window. The order
     * matters: configuration and scan manager settings come first, then the connection or
     * simulator fallback, scan manager initialisation, archiving, the objective check, camera and
     * filter setup, window creation, listener registration, and finally the polling thread. The
     * window itself is made visible through invokeLater.
     */
    private BoxerAppWindow _createAndConfigureViewer() throws UnknownHostException, 
            ConnectException, IOException, SocketConnectionLostException, ErrorMessageException, 
            UnknownResponseException {
        boolean connected = false;
        String iconImagePath;
        final BoxerConfigEngine configEngine = BoxerConfigEngine.getSharedInstance();
        final ScanManager scanMgr = ScanManager.getSharedInstance(null);
        m_AppInfo = configEngine.getBoxerApplicationConfigInfo();
        // Debug settings from the configuration replace those set earlier in _init.
        Debug.setDebugMode(m_AppInfo.getDebugMode());
        Debug.logToStdOut(m_AppInfo.isStdOut());
				
        ImageIcon icon = null;

        // Lynx and BearCub use fixed icons; any other subclass uses "/images/" + name + " icon
        // 64.gif", so a name X gives "/images/X icon 64.gif". If both that and the fallback fail,
        // no icon is set.
        if (isLynx()) {
        	iconImagePath = "/images/cytell_utility_app_32.gif";
        }
        else if (isBearCub()) {
        	iconImagePath = "/images/cytell_analyzer_app_32.gif";
        }
        else {
        	iconImagePath = "/images/" + m_ApplicationName + " icon 64.gif";
        }

		icon = SimpleImageIcon.loadImageIcon(iconImagePath);

		if (icon == null) {
			icon = SimpleImageIcon.loadImageIcon("/images/app_fallback_icon.gif");
		}

		if (icon != null) {
			setApplicationIcon(icon);
		}
	
        // These scan manager settings are copied from the configuration before any connection is
        // attempted.
        scanMgr.setLensIdMapList(m_AppInfo.getLensIdMapList());
	scanMgr.setYAxisInverted(m_AppInfo.isYAxisInverted());
	scanMgr.setAspirateExtraBubbleVol_ul(m_AppInfo.getAspirateExtraBubbleVol_ul());
	scanMgr.setAspirateIsolationBubbleVol_ul(m_AppInfo.getAspirateIsolationBubbleVol_ul());
	scanMgr.setICSPollingThreadTimeDelay_secs(m_AppInfo.getICSInfoPollingThreadTimeDelay_secs());

		try {
						String hostname = m_AppInfo.getScannerHostName();
						// The fallback applies only when the configured name is exactly "scanner"
						// and does not answer a ping. DefaultIP_1 is tried next, then localhost,
						// and localhost is kept even when unreachable. A null host name throws
						// into the catch below.
						if (hostname.equals("scanner") && !isReachableByPing(hostname))
						{
								if(isReachableByPing(DefaultIP_1))
									hostname = DefaultIP_1;
								else if(isReachableByPing(DefaultIP_2))
									hostname = DefaultIP_2;
								else
									hostname = DefaultIP_2;
								
								String msg = "Unable to ping the instrument named \"scanner\". Re-trying with \"" + hostname + "\"...";
							
								Debug.info(msg);
								if (!isReachableByPing(hostname)) 
									Debug.info("Unable to ping the instrument at \"" + hostname + "\". Trying anyway...");
						}
			// Any exception from the lookup or the connection leaves connected false, which
			// triggers the simulator launch below.
			scanMgr.connectToScanner( hostname, m_AppInfo.getScannerSocketPort());
			connected = true;
		}
		catch (Exception ex) 
        {
			connected = false;
			Debug.warn(this, "Unable to connect to the instrument: " + ex.getMessage());
		}

		if (!connected)
		{
			connected = launchSimulator(true);
		}

		if (connected)
		{
			// Initialisation and the socket timeout need a live connection, so both are skipped
			// when neither the instrument nor the simulator connected.
			scanMgr.initializeScanManager();
			scanMgr.setInstControlSocketTimeOut(m_AppInfo.getInstControlSocketTimeOut_ms());
		}

		// Runs whether or not a connection exists; without one it fails and only logs.
		_archiveIni601File();
		
		// will force the user to the objective changer
		boolean forceObjectiveChanger = false;
		
		if (connected)
        {
			int index = -1;
			// Finds the first lens with an id above 0, meaning a configured objective; index stays
			// -1 when none is configured.
			Vector lensList = ICScanner.getSharedInstance().getICLenList().getLensList();
			String objChangerProblem = "The objective changer is in a position not configured with an objective.";
			
			for (int i=0; i < lensList.size(); i++) {
				if (((ICLen)lensList.get(i)).getId() > 0) {
					index = i;	// sets the first one configured
					break;
				}
			}

			if (index != -1) 
			{
            // The current lens can be null here.
            while (scanMgr.getCurrentLens() == null || scanMgr.getCurrentLens().getId() < 1) {
                Debug.warn(this, objChangerProblem);
					String msg = "<html>" + objChangerProblem + "<br>Do you want to reposition the objective changer?</html>";
					// m_AppWindow is still null at this point, so the confirm dialog has no owner
					// window.
					if (JOptionPane.showConfirmDialog(m_AppWindow, msg, "Objective Changer", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)==JOptionPane.OK_OPTION) {
						scanMgr.setLens(((ICLen)lensList.get(index)).getId(), true);
					} else {
						forceObjectiveChanger = true;
						break;
					}
				}
			} else {
				// We cannot recover from this without opening up the instrument... just inform the user
				JOptionPane.showMessageDialog(m_SplashScreen, objChangerProblem, "Error Message", JOptionPane.ERROR_MESSAGE);
				forceObjectiveChanger = true;
			}
		}
		
        configEngine.getDeltaVisionObjectiveLensConfigEngine()
				.filterLens(ICScanner.getSharedInstance().getICLenList());
        
        // Adjust the pixel size for the new camera configuration
        ICLen currentLens = scanMgr.getCurrentLens();

        // Pixel size at the sample is the sensor pixel size divided by the magnification, so 6.45
        // µm at 20x gives 0.3225 µm. A null lens or a magnification of 0 or less skips the update
        // and avoids a division by zero.
        if (currentLens != null)
        {
			float magnification = currentLens.getMagnification();
			
			if (magnification > 0.0)
			{
		        ICCamera camera = ICScanner.getSharedInstance().getCamera();
		        
		        camera.setPixelSizeX_um(camera.getCCDPixelSizeX_um() / magnification);
		        camera.setPixelSizeY_um(camera.getCCDPixelSizeY_um() / magnification);
        	}
        }

				// Set alternate filter names
        ICScanner
				.getSharedInstance()
				.getFilterSet()
				.getEmFilterWheel()
				.assignAlternateFilterNames(m_AppInfo.getFilterAlternateNamingMapList());

        ICScanner
				.getSharedInstance()
				.getFilterSet()
				.getExFilterWheel()
				.assignAlternateFilterNames(m_AppInfo.getFilterAlternateNamingMapList());

        // Set up the user defined wavelengths from the application config file
		configEngine.updateUserDefinedWavelengths();

        // Set the heat map configuration.
        configEngine.loadHeatMapConfiguration();
        
        // The main window is registered as the scan tool and as each acquisition listener before
        // the polling thread starts below, so early acquisition events have receivers.
        final BoxerAppWindow appWindow = BoxerAppWindow.createSharedInstance();
        
        scanMgr.setScanTool(appWindow);
        scanMgr.addImageAcquirationEventListener(BoxerAppWindow.getProtocolByChannelRenderer());
        scanMgr.addImageAcquirationEventListener(BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel());
        scanMgr.addImageAcquirationEventListener(BoxerAppWindow.getPlateViewerUI().getCurrentWellPanel());
        scanMgr.addImageAcquirationEventListener(BoxerAppWindow.getAcquisitionByChannelRenderer());
        scanMgr.addImageAcquirationEventListener(appWindow.getProcessingQueueInfoDialog());
        scanMgr.addImageAcquirationEventListener(appWindow);
        
		// query the internal state of the instrument
		try 
        {
			// Failures of these state queries are ignored; the lamp and camera state simply stay
			// unknown.
			ICSController.getSharedInstance().queryCameraPosition();
			scanMgr.getICCommands().getLampStatus(true);
		} catch (Exception ignored) {}
        
        scanMgr.getDeconvolutionManager().setOtfFolder(
            new File(
                PreferenceConfigInfo.getSharedInstance().getApplicationOpticalTransformFunctionDir()
            )
        );
		  
        // Each argument is split on '=' and counts only with exactly two tokens, as in username=u1
        // or access=Analyst. A value containing another '=' is skipped, and a later duplicate tag
        // overwrites an earlier one.
        if (m_Args != null)
        {
            String tempUser = null;
            String tempRole = null;
            
            for (int i = 0; i < m_Args.length; i++)
            {
                StringTokenizer st = new StringTokenizer(m_Args[i], "=");
                
                if (st.countTokens() == 2)
                {
                    String tag = st.nextToken().trim();
                    String value = st.nextToken().trim();
                    
                    if (tag.equals("username"))
                        tempUser = value;
                    else if (tag.equals("access"))
                        tempRole = value;
                }
            }

										// Every branch shows the assay development UI; only a
										// non-null user with one of the four case-sensitive roles
										// also queues setRolePermissions on the event thread.
										if (tempUser != null && tempRole != null) 
										{
												if (tempRole.equals("Administrator") || tempRole.equals("Analyst")
																|| tempRole.equals("Developer") || tempRole.equals("Service")) 
												{
                                                        BoxerAppWindow.getSharedInstance().displayAssayDevelopmentModeUI();
														
														final String finalTempUser = tempUser;
														final String finalTempRole = tempRole;
														// The user and role travel as RunnableWithArgs
														// arguments and are read back by index, user first
														// and role second.
														SwingUtilities.invokeLater(new RunnableWithArgs(finalTempUser, finalTempRole) 
														{
				                                            public void run() 
				                                            {
				                                            	appWindow.setRolePermissions((String)getArgs()[0], (String)getArgs()[1]);
				                                            }
				                                        });
												
														Debug.info(this, "Requested User/Role settings: user = " + tempUser + ", role = " + tempRole);
												}
												else
												{
														Debug.warn(this, "An unknown role '" + tempRole + "' was requested. Proceeding with default mode...");						
                                                        BoxerAppWindow.getSharedInstance().displayAssayDevelopmentModeUI();
												}
										} 
										else
										{	
												Debug.info(this, "User and role not explicitly requested. Proceeding with normal, default mode...");						
                                                BoxerAppWindow.getSharedInstance().displayAssayDevelopmentModeUI();
                                        }
        }
										else
										{
												Debug.info(this, "User and role not explicitly requested. Proceeding with the normal, default mode...");						
                                                BoxerAppWindow.getSharedInstance().displayAssayDevelopmentModeUI();
                                        }

		// Because this method already runs inside invokeAndWait, this runnable executes only after
		// it returns and _init's build step has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Debug.debug("Displaying main GUI");
				
				appWindow.pack();
				appWindow.revalidate();
				appWindow.setVisible(true);
			}
		});
		
		// Polling starts only with a live connection and a configured objective in place; the bulb
		// age check runs only for Boxer.
		if (connected && !forceObjectiveChanger) {
			// Start ICS Status polling thread
			scanMgr.startICSPollingThread();
			
    		if (isBoxer()) {
				appWindow.checkBulbAge();
    		}
		}

		// The objective message takes precedence; a connected simulator counts as connected, so
		// the connection warning appears only when both connection paths failed.
		if (forceObjectiveChanger) {
			appWindow.displayStatus("Objective turret", "The objective turret is in an unconfigured position.");
		} else if (!connected){
			JOptionPane.showMessageDialog(appWindow, getFailedConnectionMessage(m_AppInfo.getScannerHostName(), m_AppInfo.getScannerSocketPort()),
										"Unable to connect to the instrument", JOptionPane.WARNING_MESSAGE);			
		}

        return  appWindow;
    }

	/**
	 * Saved preferences come first and the current HTTPS proxy values are the fallback. If either
	 * value is missing or empty, both preferences are cleared and the proxy is removed; otherwise
	 * both are saved and applied, so port "8080" sets port 8080. A non-numeric port throws
	 * NumberFormatException from parseInt.
	 */
	private void _loadNetworkSettings()
	{
		ProxyPreferences proxyPrefs = new ProxyPreferences();
		
		String proxyHostName = proxyPrefs.getAttribute("proxy_host");
		String proxyPort = proxyPrefs.getAttribute("proxy_port");

		// Use the system properties for the proxy host and port as default.
		if (proxyHostName == null)
            proxyHostName = HttpUtility.getHttpsProxyHost();
		
		if (proxyPort == null)
		    proxyPort = HttpUtility.getHttpsProxyPortAsString();
		
        if ((proxyHostName == null) || (proxyPort == null) ||
			(proxyHostName.length() <= 0) || (proxyPort.length() <= 0))
        {
        	proxyPrefs.setAttribute("proxy_host", "");
        	proxyPrefs.setAttribute("proxy_port", "");

    		// Clear the HTTPS proxy
        	HttpUtility.setHttpsProxy(null, 0);
        }
        else
        {
        	// make sure the proxy host and port are written to the preferences
            proxyPrefs.setAttribute("proxy_host", proxyHostName);
        	proxyPrefs.setAttribute("proxy_port", proxyPort);

    		// Set the HTTPS proxy
    		HttpUtility.setHttpsProxy(proxyHostName, Integer.parseInt(proxyPort));
        }
	}

    public static boolean isDevMode() {
    	return s_DevMode;
    }
    
    public static boolean isTestMode() {
    	return s_TestMode;
    }

    public void handleQuit() 
    {
		// Ends the JVM with status 0; it serves as the Mac quit handler and is also called when a
		// second copy cannot bind the port.
		System.exit(0);
    }

    /**
     * Accepts names whose whole text matches the regex, and with dirOnly set also requires a
     * directory; for the pattern "tmp_\d{13,}", "tmp_1234567890123" matches but "tmp_123" does
     * not.
     */
    private class _OldTempDirectoryFilter implements FilenameFilter {
    	Pattern m_Pattern = null;
    	private boolean m_DirOnly;

    	public _OldTempDirectoryFilter(String regex, boolean dirOnly) {
    		m_Pattern = Pattern.compile(regex);
    		m_DirOnly = dirOnly;
    	}

    	public boolean accept(File dir, String name) {
    		File f = new File(dir, name);

    		if (m_DirOnly) {
    			if (!f.isDirectory())
    				return false;
    		}

    		// matches() requires the entire name to fit, so a longer name that merely contains the
    		// pattern is rejected.
    		return m_Pattern.matcher(name).matches();
    	}
    }
}
