/*
 * Drives a three-step Swing wizard that reaches an instrument controller over SCP and SSH, uploads
 * RPM packages from a local scanner_software folder and installs them on the instrument. The
 * constructor builds the step list, a CardLayout holding connect, install and complete cards, and
 * Cancel/Next buttons. Next acts according to m_CurrentCardName, which showCard keeps matched to
 * the visible card. _determineRPMS picks the controller and auxiliary package files by product
 * name and, once SSH is connected, by whether the controller reports x86_64. On the install card,
 * Next starts InstallationThread, which runs _startInstallation off the event thread and then
 * shows the complete card or reports the failure.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.utils.ScpHandler;
import com.api.icsconnector.utils.SshHandler;
import com.api.iwl.util.CommonUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

/**
 *
 * Instrument control software installer.
 *
 *
 */
public class IncellICServerInstaller extends JFrame
{
    /**
     * Screen size is read once, when the class loads; the constructor caps the window size to it
     * and centers the window.
     */
    static public Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    /** An empty border with a size of 20. */
    public static final Border emptyBorder20 = new EmptyBorder( 20, 20, 20, 20 );

    /** An empty border with a size of 10. */
    public static final Border emptyBorder10 = new EmptyBorder( 10, 10, 10, 10 );

    /** An empty border with a size of 5. */
    public static final Border space = new EmptyBorder( 5, 5, 5, 5 );

    /** A "lowered" etched border with a size of 10. */
    public static final Border etchedBorder10 = new CompoundBorder( new EtchedBorder(), emptyBorder10 );

    /** A "lowered" etched border with a size of 5. */
    public static final Border etchedBorder = new CompoundBorder( new EtchedBorder(), new EmptyBorder( 5, 5, 5, 5 ) );

    /** A "raised" bevel border. */
    public static final Border raisedBorder = new BevelBorder( BevelBorder.RAISED );

    /** A light "lowered" bevel border. */
    public static final Border lightLoweredBorder = new BevelBorder (BevelBorder.LOWERED, Color.white, Color.gray);

    /** A soft "lowered" bevel border. */
    public static final Border loweredBorder = new SoftBevelBorder( BevelBorder.LOWERED );

    /**
     * Preferred window size in pixels; the constructor caps each value at the matching screen
     * dimension.
     */
    private final static int PREFERRED_WIDTH = 680;
    private final static int PREFERRED_HEIGHT = 200;


    /**
     * Product name decides the packages, log folder, title, icon file and the product-specific
     * install steps; it is compared against exact product strings.
     */
    private String              m_ProductName = null;

    private String              m_InstrumentNameQuery = "Enter the instrument name (or IP address).";
    /**
     * Auxiliary packages that are uploaded and installed before the controller package; null means
     * there are none. The field is static, so every instance shares it and each _determineRPMS
     * call overwrites it.
     */
    private static File [] m_AuxRPMList = null;
    /**
     * Local package folder under the working directory; every package File is built inside it.
     */
    private final String m_ScannerSoftwareFolderPath = System.getProperty("user.dir") + File.separator + "scanner_software";
    private final File m_ScannerSoftwareFolder = new File( m_ScannerSoftwareFolderPath );
    /**
     * Controller package chosen by _determineRPMS; whether this file exists is the only file check
     * the code makes.
     */
    private File                m_ControllerRPM = null;

    /**
     * Start time in milliseconds, written to the log when the run begins.
     */
    private long                m_StartTime = 0;
    /**
     * The pointer icon marks the current step, the pass icon a finished one and the fail icon a
     * failed one.
     */
    private final ImageIcon     m_PointIcon;
    private final ImageIcon     m_PassIcon;
    private final ImageIcon     m_FailIcon;
    private final JLabel        m_ConnectIconLabel;
    private final JLabel        m_InstallingIconLabel;
    private final JLabel        m_CompleteIconLabel;
    private final JLabel        m_ConnectLabel;
    private final JLabel        m_InstallingLabel;
    private final JLabel        m_CompleteLabel;
    private final JButton       m_CancelButton;
    private final JButton       m_NextButton;
    private final JPanel        m_ConnectPanel;
    private final JPanel        m_InstallPanel;
    private final JPanel        m_CompletePanel;
    /**
     * Keys under which the cards are registered in m_Cards; showCard and the Next listener compare
     * against these.
     */
    private final String        m_ConnectPanelName   = "ConnectPanelName";
    private final String        m_InstallPanelName   = "InstallPanelName";
    private final String        m_CompletePanelName  = "CompletePanel";
    /**
     * Name of the card on screen; the Next listener branches on it, so it should change only
     * through showCard.
     */
    private String              m_CurrentCardName = m_ConnectPanelName;
    private final Font          m_DefaultFont = new Font( "Dialog", Font.BOLD, 12 );
    private final Font          m_DefaultItalicFont = new Font( "Dialog", Font.BOLD | Font.ITALIC, 12 );
    private CardLayout          m_CardLayout = null;
    private JPanel              m_Cards = null;


    private JTextField          m_ScannerNameField;
    /**
     * Address or name that connected successfully. It is kept apart from the text field because
     * the field can be overwritten with a status message, and this value is used later to
     * reconnect.
     */
    private String              m_ScannerName;
    private final JLabel        m_StdConnectInfoLabel;
    private final JLabel        m_RPM_NameLabel;
    private final JLabel        m_InstallInfoLabel;
    private final JTextArea     m_CompleteInfoArea;

    /**
     * Both handlers are created anew on each connect attempt, and the install steps reuse them.
     */
    private ScpHandler          m_ScpHandler;
    private SshHandler          m_SshHandler;

    /**
     * Creates the instrument control software installer for the given product.
     *
     */
    public IncellICServerInstaller( String inProductName )
    {
        m_ProductName = inProductName;

        // A null name is only logged here; the constructor carries on.
        if ( m_ProductName == null )
        {
            Debug.warn( "NULL product name. No RPMS installed. Programming Error." );
        }

        if ( !m_ScannerSoftwareFolder.exists() )
        {
        }

        // Runs before any SSH session exists, so the Cytell branches choose the 32-bit packages.
        // m_RPM_NameLabel is still null at this point, so its update is skipped and the label is
        // built from this result further down.
        _determineRPMS();

        try
        {
            // Switches to Nimbus if it is installed; any failure is swallowed and the default look
            // and feel stays.
            for ( UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels() )
            {
                if ( "Nimbus".equals( info.getName() ) )
                {
                    javax.swing.UIManager.setLookAndFeel( info.getClassName() );
                }
            }
        }
        catch ( Exception e )
        {
        }

        // Logs to stdout and to up to 10 rotating files in the product's log folder, creating the
        // folder if it is missing.
        Debug.logToStdOut( true );
        Debug.setMaxNumberRotatingLogFiles( 10 );
        Debug.setUseRotatingLogFiles( true );

        String logFolder = BoxerUtil.getSharedInstance().getLogFolder( m_ProductName );

        String logFile = logFolder + File.separator + "server_installer_log.txt";

        File file = new File( logFolder );

        if ( !file.exists() )
        {
            CommonUtil.createFolder( file );
        }

        Debug.logToFile( true, logFile );

        m_PointIcon = SimpleImageIcon.loadImageIcon( "/images/finger.gif" );
        m_PassIcon = SimpleImageIcon.loadImageIcon( "/images/pass20.gif" );
        m_FailIcon = SimpleImageIcon.loadImageIcon( "/images/cross.gif" );

        m_StartTime = System.currentTimeMillis();

        Date date = new Date( m_StartTime );

        Debug.info( "Beginning instrument control software installation procedure. " + date.toString() );

        setTitle( m_ProductName + " - Instrument Control Software Installer" );

        // Loads the product-specific window icon, then a fallback; if neither loads, the frame
        // keeps its default icon.
        Image image = SimpleImageIcon.loadImage( "/images/" + m_ProductName + " icon 64.gif" );

        if ( image == null )
        {
            image = SimpleImageIcon.loadImage( "/images/app_fallback_icon.gif" );
        }

        if ( image != null )
        {
            setIconImage( image );
        }

        setResizable( false );

        // Caps the size at the screen and computes x and y to center the window. For example, on a
        // 1920x1080 screen the window is 680x200 at (620, 440).
        int width = PREFERRED_WIDTH < screen.width ? PREFERRED_WIDTH : screen.width;
        int height = PREFERRED_HEIGHT < screen.height ? PREFERRED_HEIGHT : screen.height;
        int x = ( screen.width - width ) / 2;
        int y = ( screen.height - height ) / 2;

        setSize( width, height );
        setBounds( x, y, width, height );

        Container contentPane = getContentPane();

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder( etchedBorder );
        mainPanel.setLayout( new BorderLayout() );

        contentPane.add( mainPanel, BorderLayout.CENTER );

        // Left column listing the three steps; each row has an icon cell and a label, with blank
        // spacer rows between them.
        JPanel iconPanel = new JPanel();
        iconPanel.setLayout( new GridBagLayout() );
        iconPanel.setBorder( etchedBorder10 );

        m_ConnectIconLabel = new JLabel();
        // Only the first step starts with the pointer.
        m_ConnectIconLabel.setIcon( m_PointIcon );
        m_InstallingIconLabel = new JLabel();
        m_CompleteIconLabel = new JLabel();
        m_ConnectLabel = new JLabel( "Find Instrument", SwingConstants.LEFT );
        m_ConnectLabel.setFont( m_DefaultFont );
        m_InstallingLabel = new JLabel( "Install Software", SwingConstants.LEFT );
        m_InstallingLabel.setFont( m_DefaultFont );
        m_CompleteLabel = new JLabel( "Complete", SwingConstants.LEFT );
        m_CompleteLabel.setFont( m_DefaultFont );

        int row = 0;

        iconPanel.add( m_ConnectIconLabel, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        iconPanel.add( m_ConnectLabel, new GridBagConstraints( 1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        row++;
        iconPanel.add( new JLabel( "   " ), new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        row++;
        iconPanel.add( m_InstallingIconLabel, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        iconPanel.add( m_InstallingLabel, new GridBagConstraints( 1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        row++;
        iconPanel.add( new JLabel( "   " ), new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        row++;
        iconPanel.add( m_CompleteIconLabel, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        iconPanel.add( m_CompleteLabel, new GridBagConstraints( 1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );


        m_CardLayout = new CardLayout();
        m_Cards = new JPanel();
        m_Cards.setBorder( etchedBorder );
        m_Cards.setLayout( m_CardLayout );

        //
        // CONNECT INTERFACE
        //
        m_ConnectPanel = new JPanel();
        m_ConnectPanel.setLayout( new GridBagLayout() );

        // The field is prefilled with the default instrument address, so a standard setup needs no
        // typing.
        m_ScannerNameField = new JTextField( BaseApplication.DefaultIP_1 );
        m_ScannerNameField.setColumns( 16 );

        // The two Cytell products get Cytell wording; every other product gets IN Cell wording.
        if ( m_ProductName.equals( "Cytell Utility" ) || m_ProductName.equals( "Cytell Analyzer" ) )
        {
            m_StdConnectInfoLabel = new JLabel( BaseApplication.DefaultIP_1 + " is the standard IP address for Cytell instruments.", SwingConstants.LEFT );
        }
        else
        {
            m_StdConnectInfoLabel = new JLabel( BaseApplication.DefaultIP_1 + " is the standard IP address for IN Cell instruments.", SwingConstants.LEFT );
        }

        // Reads the controller package chosen by the _determineRPMS call above.
        m_RPM_NameLabel = new JLabel( "Controller software package: " + m_ControllerRPM.getName(), SwingConstants.LEFT );

        // Connect card rows start at 2, with a blank label as a spacer above the address field.
        row = 2;

        m_ConnectPanel.add( new JLabel( "    " ), new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        row++;
        m_ConnectPanel.add( m_ScannerNameField, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        row += 2;
        m_ConnectPanel.add( m_StdConnectInfoLabel, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
        row++;
        m_ConnectPanel.add( m_RPM_NameLabel, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

        m_Cards.add( m_ConnectPanelName, m_ConnectPanel );

        //
        // INSTALL INTERFACE
        //
        m_InstallPanel = new JPanel();
        m_InstallPanel.setBorder( lightLoweredBorder );
        m_InstallPanel.setLayout( new BorderLayout() );
        // Sits below the install card and serves as the live status line for every install step
        // and sync.
        m_InstallInfoLabel = new JLabel( "Instrument found. Press \"Next\" to begin the installation.", SwingConstants.LEFT );
        m_InstallInfoLabel.setBorder( new EmptyBorder( 5, 10, 5, 10 ) );
        m_InstallInfoLabel.setFont( m_DefaultFont );

        // Empty component that fills the center of the install card above the status line.
        ImageCanvas canvas = new ImageCanvas();

        m_InstallPanel.add( canvas, BorderLayout.CENTER );
        m_InstallPanel.add( m_InstallInfoLabel, BorderLayout.SOUTH );

        m_Cards.add( m_InstallPanelName, m_InstallPanel );

        //
        // COMPLETE INTERFACE
        //
        m_CompletePanel = new JPanel();
        m_CompletePanel.setLayout( new BorderLayout() );
        m_CompletePanel.setBorder( lightLoweredBorder );
        // Read-only area that receives either the success summary or the failure message.
        m_CompleteInfoArea = new JTextArea();
        m_CompleteInfoArea.setEditable( false );

        m_CompletePanel.add( new JScrollPane( m_CompleteInfoArea ), BorderLayout.CENTER );

        m_Cards.add( m_CompletePanelName, m_CompletePanel );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BorderLayout() );
        m_CancelButton = new JButton( "Cancel" );
        m_CancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent event )
            {
                _quit();
            }
        } );

        m_NextButton = new JButton( "Next" );
        m_NextButton.setEnabled( true );
        m_NextButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent event )
            {
                if ( m_CurrentCardName.equals( m_ConnectPanelName ) )
                {
                    // New handlers on each attempt replace any left from an earlier attempt.
                    m_ScpHandler = new ScpHandler();
                    m_SshHandler = new SshHandler();
                    // Output collection must be on, because the install steps read getOutputInfo
                    // to find the rpm exit status.
                    m_SshHandler.setCollectOutputInfo( true );

                    try
                    {
                        // Log in over SCP and SSH to check that the instrument can be reached.
                        m_ScpHandler.setupScpConnectionWithPasswordAuthentication( m_ScannerNameField.getText().trim(), "root", "<instrument-password>" );
                        // Both logins must succeed before the name is stored and the wizard moves
                        // on; a failure in either one jumps to the catch.
                        m_SshHandler.setupSSHConnectionWithPasswordAuthentication( m_ScannerNameField.getText().trim(), "root", "<instrument-password>" );

                        m_ScannerName = m_ScannerNameField.getText().trim();

                        // Runs again now that SSH is up: the uname output decides 32- or 64-bit
                        // packages for Cytell products, and the package label is refreshed.
                        _determineRPMS();

                        m_ConnectIconLabel.setIcon( m_PassIcon );
                        m_InstallingIconLabel.setIcon( m_PointIcon );
                        m_CompleteIconLabel.setIcon( null );
                        // For the default address the field text is replaced with a status
                        // message; m_ScannerName keeps the real address for the reconnect at the
                        // end of installation.
                        if ( m_ScannerName.equals( BaseApplication.DefaultIP_1 ) )
                        {
                            m_ScannerNameField.setText( "Connected. Ready for installation." );
                            m_StdConnectInfoLabel.setText( "" );
                        }
                        m_CompleteIconLabel.setIcon( null );

                        showCard( m_InstallPanelName );
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();

                        // A message containing this phrase gets a warning that offers the
                        // Simulator route; any other failure shows an error dialog with the raw
                        // message. The wizard stays on the connect card either way, so the user
                        // can edit the address and press Next again.
                        if ( e.getMessage().contains( "Could not connect for" ) )
                        {
                            JOptionPane.showMessageDialog( IncellICServerInstaller.this, "<HTML>Unable to find an instrument with address/name \"" + m_ScannerNameField.getText().trim() + "\"<BR>" +
                                                           "<BR>Press \"OK\" and then \"Cancel\" if only the Simulator is required." +
                                                           "<BR><BR>Alternatively, resolve the connnection issue and then proceed.<BR>", "Instrument Not Found", JOptionPane.WARNING_MESSAGE );
                        }
                        else
                        {
                            JOptionPane.showMessageDialog( IncellICServerInstaller.this, "<HTML>Unable to connect to instrument " + m_ScannerNameField.getText().trim() + "\n" + e.getMessage(), "Instrument Not Found", JOptionPane.ERROR_MESSAGE );
                        }
                        Debug.warn( this, e.getMessage() );
                    }
                }
                else if ( m_CurrentCardName.equals( m_InstallPanelName ) )
                {
                    // Installation runs on its own thread so its sleeps and waits do not block the
                    // event thread.
                    new InstallationThread().start();
                }
                else if ( m_CurrentCardName.equals( m_CompletePanelName ) )
                {
                    // On the complete card, Next is labelled Done and exits.
                    _quit();
                }
            }       // end actionPerformed
        } );

        JPanel cancelPanel = new JPanel();
        cancelPanel.add( m_CancelButton );
        buttonPanel.add( cancelPanel, BorderLayout.WEST );

        JPanel nextPanel = new JPanel();
        nextPanel.add( m_NextButton );
        buttonPanel.add( nextPanel, BorderLayout.EAST );

        mainPanel.add( iconPanel, BorderLayout.WEST );
        mainPanel.add( m_Cards, BorderLayout.CENTER );
        mainPanel.add( buttonPanel, BorderLayout.SOUTH );

        // Closing the window exits the JVM, the same as Cancel.
        addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent event )
            {
                _quit();
            }       // end windowClosing
        } );

        showCard( m_ConnectPanelName );

        // Fires the Next listener synchronously while the connect card is current, so construction
        // already tries the prefilled address. On failure its dialog appears before a caller can
        // show the frame, and the wizard stays on the connect card.
        m_NextButton.doClick();

    }   // end constructor

    /**
     * Show card.
     *
     * @param  inCardName  the name of the card.
     *
    */
    public void showCard( String inCardName )
    {
        // The name is recorded first so that the Next listener acts on the card now shown.
        m_CurrentCardName = inCardName;

        m_CardLayout.show( m_Cards, inCardName );
    }

    /**
     * Returns false for an unrecognized product or a controller file missing on disk, otherwise
     * true. Package choice is fixed for each product; only the two Cytell products branch on
     * architecture.
     */
    private boolean _determineRPMS()
    {

        boolean result = true;
        boolean is64Bit = false;
        // Architecture detection needs a live session; without one, is64Bit stays false.
        if ( m_SshHandler != null && m_SshHandler.isConnected() )
        {
            String uname = "uname -a";
            try
            {
                m_SshHandler.sendCommand( uname );
                Debug.info( uname );
                // Waits on the sync, with a limit of 5 and status shown on the label, before
                // reading the uname response.
                m_SshHandler.syncCommand( "Determining controller OS...", 5, m_InstallInfoLabel );
                String responseToCommand = m_SshHandler.getCommandResponse( uname );
                // The controller counts as 64-bit when the uname -a response contains "x86_64"; an
                // exception leaves is64Bit false and is only logged.
                is64Bit = responseToCommand.contains( "x86_64" );
            }
            catch ( Exception ex )
            {
                Debug.warn( this, ex.getMessage() );
            }
        }
        
        // Each recognized branch sets both the controller file and the auxiliary list, so nothing
        // from an earlier call carries over.
        if ( m_ProductName.equals( "IN Cell Analyzer 2000" ) )
        {
            m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-bx-7.0-26001.i686.rpm" );

            m_AuxRPMList = new File[ 3 ];

            m_AuxRPMList[ 0 ] = new File( m_ScannerSoftwareFolder, "libblas3-3.3.1-10.1.i386.rpm" );
            m_AuxRPMList[ 1 ] = new File( m_ScannerSoftwareFolder, "liblapack3-3.3.1-10.1.i386.rpm" );
            m_AuxRPMList[ 2 ] = new File( m_ScannerSoftwareFolder, "python-numpy-1.6.1-15.1.i386.rpm" );
        }
        else if ( m_ProductName.equals( "IN Cell Analyzer 6000" ) )
        {
            m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-bk-7.0-26001.i686.rpm" );

            m_AuxRPMList = null;
        }
        else if ( m_ProductName.equals( "IN Cell Analyzer 6500" ) )
        {
            m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-bf-7.0-26001.x86_64.rpm" );

            m_AuxRPMList = null;
        }
        else if ( m_ProductName.equals( "IN Cell Analyzer 2200" ) )
        {
            m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-mk2-7.0-26001.i686.rpm" );

            m_AuxRPMList = null;
        }
        else if ( m_ProductName.equals( "IN Cell Analyzer 2500" ) )
        {
            m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-mh-7.0-26001.x86_64.rpm" );

            m_AuxRPMList = null;
        }
        else if ( m_ProductName.equals( "Cytell Utility" ) )
        {
            // For example, a uname response containing x86_64 picks the x86_64 controller with the
            // el7 library; any other response picks the i686 pair.
            if ( is64Bit )
            {
                m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-lynx-6.2-25576.x86_64.rpm" );

                m_AuxRPMList = new File[ 1 ];

                m_AuxRPMList[ 0 ] = new File( m_ScannerSoftwareFolder, "libglademm24-2.6.7-10.el7.nux.x86_64.rpm" );
            }
            else 
            {
                m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-lynx-6.2-25576.i686.rpm" );

                m_AuxRPMList = new File[ 1 ];

                m_AuxRPMList[ 0 ] = new File( m_ScannerSoftwareFolder, "libglademm24-2.6.7-3.1.el6.i686.rpm" );
            }
        }
        else if ( m_ProductName.equals( "Cytell Analyzer" ) )
        {
            if ( is64Bit )
            {
                m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-lynx-6.2-25576.x86_64.rpm" );

                m_AuxRPMList = new File[ 1 ];

                m_AuxRPMList[ 0 ] = new File( m_ScannerSoftwareFolder, "libglademm24-2.6.7-10.el7.nux.x86_64.rpm" );
            }
            else
            {
                m_ControllerRPM = new File( m_ScannerSoftwareFolder, "controller-lynx-6.2-25576.i686.rpm" );

                m_AuxRPMList = new File[ 1 ];

                m_AuxRPMList[ 0 ] = new File( m_ScannerSoftwareFolder, "libglademm24-2.6.7-3.1.el6.i686.rpm" );
            }
        }
        else
        {
            // An unrecognized product leaves the controller file and auxiliary list as an earlier
            // call set them.
            Debug.warn( "Unrecognized product name. No RPMS installed. Programming Error.\n" );

            result =  false;
        }

        // A controller file that is missing from the local folder also gives false.
        if (m_ControllerRPM == null || !m_ControllerRPM.exists())
        {
            result = false;
        }

        // The label is null during the constructor's first call because it is created after that
        // call.
        if ( m_RPM_NameLabel != null )
        {
            m_RPM_NameLabel.setText( "Controller software package: " + m_ControllerRPM.getName() );
        }

        return ( result );
    }

    /**
     * Exit status 0 is used for Cancel, window close and Done alike.
     */
    private void _quit()
    {
        System.exit( 0 );
    }


    /**
     * Walks the collected SSH output line by line and stops after 10000 lines; reaching that cap
     * is reported on the status label.
     */
    private void _clearResponse()
    {
        String translate = m_SshHandler.getOutputInfo();
        StringTokenizer tokens = new StringTokenizer( translate, "\n" );

        int loopLimit = 0;
        int loopCount = 10000;
        String token = null;

        while ( tokens.hasMoreTokens() && loopLimit < loopCount )
        {
            token = tokens.nextToken().trim();

            loopLimit++;
        }

        if ( loopLimit >= loopCount )
        {
            m_InstallInfoLabel.setText( "Error while clearing the ssh handler response. Too many loops " + loopLimit );
        }

    }

    /**
     * Polls the collected SSH output once a second, up to 40 times, and returns true once any
     * trimmed line equals "0" or inExpectedResponse.
     */
    private boolean _checkInstallationResult( final String inExpectedResponse, String inPredictedFormat)
    {
        boolean done = true;
        boolean success = false;

        int loopLimit = 0;
        int loopCount = 40;

        String translate = null;
        String token = null;

        // Loop until the output shows the echo response '0' or the expected response.
        while ( done && loopLimit < loopCount )
        {
            try
            {
                Thread.sleep( 1000 );

                // The message gains one dot per poll; for example, "Installing" reads
                // "Installing..." after three polls.
                inPredictedFormat += ( "." );
                m_InstallInfoLabel.setText( inPredictedFormat );
            }
            catch ( InterruptedException e )
            {
            }

            // The whole collected output is tokenized again on each poll.
            translate = m_SshHandler.getOutputInfo();

            token = null;

            StringTokenizer tokens = new StringTokenizer( translate, "\n" );

            while ( tokens.hasMoreTokens() )
            {
                token = tokens.nextToken().trim().trim();

                if ( token.equals( "0" ) || token.equals( inExpectedResponse ) )
                {
                    done = false;

                    success = true;

                    break;
                }
            }

            loopLimit++;
        }

        // The time-out message appears once the counter reaches 40; the return value still comes
        // from success.
        if ( loopLimit >= loopCount )
        {
            m_InstallInfoLabel.setText( "RPM installation may have failed. Installation procedure timed-out." );
        }

        return ( success );
    }

    /**
     * Start scanner software installation.
     */
    public boolean _startInstallation() throws Exception
    {
        // Runs the remote install as a fixed sequence on the existing sessions: stop the control
        // program, create /usr/local/rpms, upload, clean up an IN Cell Analyzer 2000, install the
        // auxiliary packages and then the controller, reconnect and restart. Exceptions from any
        // step propagate to InstallationThread.
        boolean success = false;
        boolean timeout = false;
        String infoMessage = null;

        // Next stays disabled for the whole run; only the success path in InstallationThread
        // enables it again.
        m_NextButton.setEnabled( false );

        infoMessage = "Stopping the instrument control program...";
        m_InstallInfoLabel.setText( infoMessage );
        Debug.info( infoMessage );
        // Waits a fixed 15 seconds after icstop before going on.
        m_SshHandler.sendCommand( "icstop" );
        Debug.info( "icstop" );
        Thread.sleep( 15000 );

        // The -p option lets this succeed whether or not the folder already exists.
        m_SshHandler.sendCommand( "mkdir -p /usr/local/rpms" );
        Debug.info( "mkdir -p /usr/local/rpms" );
        timeout = m_SshHandler.syncCommand( "Confirming directory creation.", 5, m_InstallInfoLabel );


        // Upload the controller rpm to the instrument.
        String uploadPath = m_ControllerRPM.getAbsolutePath();
        infoMessage = "Downloading " + m_ControllerRPM.getName() + "...";
        Debug.info( infoMessage );
        m_InstallInfoLabel.setText( infoMessage );
        // Uploads the controller package first, then each auxiliary package in list order.
        m_ScpHandler.uploadFile( uploadPath, "/usr/local/rpms/" );

        // Upload the auxiliary rpms.
        if ( m_AuxRPMList != null && m_AuxRPMList.length > 0 )
        {
            for ( int i = 0; i < m_AuxRPMList.length; i++ )
            {
                uploadPath = m_AuxRPMList[ i ].getAbsolutePath();
                infoMessage = "Downloading " + m_AuxRPMList[ i ].getName() + "...";
                m_InstallInfoLabel.setText( infoMessage );
                Debug.info( infoMessage );
                m_ScpHandler.uploadFile( uploadPath, "/usr/local/rpms/" );
            }
        }

        infoMessage = "Checking the environment...";
        m_InstallInfoLabel.setText( infoMessage );
        Debug.info( infoMessage );
        String result = null;

        // Remove old files and software from an IN Cell Analyzer 2000.
        if ( m_ProductName.equals( "IN Cell Analyzer 2000" ) )
        {
            // These names are relative, so they resolve against the SSH session's working
            // directory.
            String deleteFileCommand = "rm -rf awparifb ics Boxer EEProm-2249.hex nmpy SamsungEC16 ScannerSoftware";
            Debug.info( deleteFileCommand );
            m_SshHandler.sendCommand( deleteFileCommand );
            timeout = m_SshHandler.syncCommand( "Confirming old file removal.", 60, m_InstallInfoLabel );

            infoMessage = "Removing pre-existing software...";
            m_InstallInfoLabel.setText( infoMessage );
            Debug.info( infoMessage );
            // Removes the old packages; this sync allows 480, the longest wait in the run.
            final String removeOldRPMsCommand = "rpm -e softWoRx-BX-ICS softWoRx-BX-ScanServer softWoRx-BX-ICS-photometrics";
            Debug.info( removeOldRPMsCommand );
            m_SshHandler.sendCommand( removeOldRPMsCommand );
            timeout = m_SshHandler.syncCommand( "Confirming old RPM removal.", 480, m_InstallInfoLabel );
        }

        // install the required libraries
        if ( m_AuxRPMList != null && m_AuxRPMList.length > 0 )
        {
            infoMessage = "Installing support software... Please wait...";
            m_InstallInfoLabel.setText( infoMessage );
            Debug.info( infoMessage );
            // All auxiliary packages go into one rpm command. For an IN Cell Analyzer 2000 it
            // lists three /usr/local/rpms paths followed by "; echo $?", and the wait limit scales
            // with the count: 300 x 3 = 900.
            String rpmCommand = "rpm -U --force ";

            for ( int i = 0; i < m_AuxRPMList.length; i++ )
            {
                rpmCommand += ( "/usr/local/rpms/" + m_AuxRPMList[ i ].getName() + " " );
            }

            // Echoes rpm's exit status into the output; success below depends only on the
            // controller step.
            rpmCommand += "; " + "echo $?";

            Debug.info( rpmCommand );

            m_SshHandler.sendCommand( rpmCommand );

            timeout = m_SshHandler.syncCommand( "Confirming auxiliary RPM installation.", 300 * m_AuxRPMList.length, m_InstallInfoLabel );
        }
        
        // Install the new software.
        infoMessage = "Installing the new software...";
        m_InstallInfoLabel.setText( infoMessage );
        Debug.info( infoMessage );
        String rpmCommand = "rpm -U --force ";

        // These two products install the controller with --nodeps, which skips rpm's dependency
        // check.
        if ( m_ProductName.equals( "IN Cell Analyzer 6500" ) || m_ProductName.equals( "IN Cell Analyzer 2500" ) )
        {
            rpmCommand += " --nodeps ";
        }

        rpmCommand += ( "/usr/local/rpms/" + m_ControllerRPM.getName() + " " );
        // Tags the exit status so it can be found in the output; a clean install prints
        // "controller_rpm_status=0".
        rpmCommand += "; echo controller_rpm_status=$?";
        Debug.info( rpmCommand );
        m_SshHandler.sendCommand( rpmCommand );
        timeout = m_SshHandler.syncCommand( "Confirming new RPM installation.", 240, m_InstallInfoLabel );
        // The output is read after the sync returns, and success is decided from it before the
        // restart.
        String translate = m_SshHandler.getOutputInfo();
        Debug.info( translate );
        // success needs the sync to finish in time and rpm to report exit status 0.
        success = !timeout && translate != null && translate.contains( "controller_rpm_status=0" );
        // The restart phase does not change success; a time-out there only shows a message.
        infoMessage = "Restarting the instrument...";
        m_InstallInfoLabel.setText( infoMessage );
        Debug.info( infoMessage );
        timeout = m_SshHandler.syncCommand( "Confirming ready to start.", 10, m_InstallInfoLabel );

        // Reconnect as root and restart the instrument control software.
        m_SshHandler.disconnectSSH();
        Debug.info( "Reconnecting to root@" + m_ScannerName + "..." );
        // The new session uses m_ScannerName rather than the field text, which may now hold a
        // status message.
        m_SshHandler.setupSSHConnectionWithPasswordAuthentication( m_ScannerName, "root", "<instrument-password>" );
        m_SshHandler.sendCommand("icrestart");

        // Waits a fixed 10 seconds before waiting on the services.
        Thread.sleep( 10000 );

        // Wait until all the servers/services are ready.
        timeout = m_SshHandler.syncCommand( "Confirming final ICS installation procedures.", 240, m_InstallInfoLabel );

        // The 10-second pause keeps the time-out message on screen before the caller changes the
        // card.
        if ( timeout )
        {
            m_InstallInfoLabel.setText( "Time-out error during confirmation of the final installation procedures." );
            Thread.sleep( 10000 );
        }

        return ( success );
    }

    /**
     * Main function for test purposes.
     *
     * @param inArgs Command line arguments (unused).
     */
    public static void main( String[] inArgs )
    {
        // Test launch with a fixed product; the constructor already attempts the connection before
        // the frame is shown.
        new IncellICServerInstaller( "IN Cell Analyzer 2200" ).setVisible( true );
    }

    // -----------------------------------------------------------------------------------------------------
    private class InstallationThread extends Thread
    {
        public InstallationThread()
        {
        }

        /**
         * On success, shows the complete card, turns Next into an enabled Done, disables Cancel,
         * marks the first two steps passed and points at Complete. A false return shows an error
         * dialog and stays on the install card. An exception shows the complete card with the
         * message and fail icons.
         */
        public void run()
        {
            try
            {
                if ( _startInstallation() )
                {
                    showCard( m_CompletePanelName );
                    m_NextButton.setText( "Done" );
                    m_NextButton.setEnabled( true );
                    m_CancelButton.setEnabled( false );
                    m_ConnectIconLabel.setIcon( m_PassIcon );
                    m_InstallingIconLabel.setIcon( m_PassIcon );
                    m_CompleteIconLabel.setIcon( m_PointIcon );

                    String completeString = "The installation is finished.\n" + m_ControllerRPM.getName() + "\nhas been installed on the instrument.";
                    m_CompleteInfoArea.setText( completeString );

                }
                else
                {
                        // Only an error dialog appears here; the wizard stays on the install card
                        // with Next disabled.
                        String message = "Unable to install the instrument control software.\nPlease review the log file for details.";

                        JOptionPane.showMessageDialog( IncellICServerInstaller.this, message, "Error ", JOptionPane.ERROR_MESSAGE );
                        Debug.warn( this, message );

                }
            }
            catch ( Exception e )
            {
                // Switches to the complete card so the failure text in m_CompleteInfoArea is
                // visible.
                showCard( m_CompletePanelName );
                e.printStackTrace();
                String message = "Installation failed: \n" + e.getMessage();
                JOptionPane.showMessageDialog( IncellICServerInstaller.this, message, "Error ", JOptionPane.ERROR_MESSAGE );
                Debug.warn( this, e.getMessage() );
                m_CompleteInfoArea.setText( message );
                m_InstallingIconLabel.setIcon( m_FailIcon );
                m_CompleteIconLabel.setIcon( m_FailIcon );
                m_NextButton.setText( "Done" );
            }

        }       // end run


    }       // end InstallationThread inner class

    // --------------------------------------------------------------------------------------------------------------------------
    private class ImageCanvas extends JComponent
    {
    	public ImageCanvas()
    	{
    		
    	}
        /**
         * Paints nothing, so the install card's center area stays blank.
         */
        public void paint( Graphics inGraphics )
        {
        }
    }
}
