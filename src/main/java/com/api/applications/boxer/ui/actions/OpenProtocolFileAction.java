package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.LiquidHandling;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolChange;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.components.userdefined.SaveConfirmWithDetailsDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.CameraNameUtility;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.xpath.XPathExpressionException;

/**
 * The Open Protocol Action.
 */
public class OpenProtocolFileAction extends AbstractAction
{
	private final BoxerAppWindow m_MainFrame;
	private final ICScanner m_Scanner;
	private final DeltaVisionObjectiveLensConfigEngine m_LensConfigEngine;
	
	
	// Report is used to accumulate protocol validation errors
    private StringBuffer m_Report = null;

    // Report on warnings (master-detail, etc.)
    private StringBuffer m_WarningsReport = null;
	
	private AcquisitionProtocol m_Protocol;
	
	/** The file path of protocol to load when the action is performed. */
	private String m_FilePath;
	
	/**
	 * Open protocol file action
	 *
	 * @param mainFrame
	 */
	public OpenProtocolFileAction( BoxerAppWindow mainFrame )
	{
       	m_MainFrame = mainFrame;
       	m_Scanner = ICScanner.getSharedInstance();
        m_LensConfigEngine = DeltaVisionObjectiveLensConfigEngine.getSharedInstance( BoxerConfigEngine.getSharedInstance().getConfigPath() + File.separator );
	}

	/**
	 * Open protocol file action constructor
	 *
	 * @param mainFrame
	 */
	public OpenProtocolFileAction( BoxerAppWindow mainFrame, String filePath )
	{
		m_MainFrame = mainFrame;
		m_FilePath = filePath;
       	m_Scanner = ICScanner.getSharedInstance();
        m_LensConfigEngine = DeltaVisionObjectiveLensConfigEngine.getSharedInstance( BoxerConfigEngine.getSharedInstance().getConfigPath() + File.separator );
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.event.ActionListener#actionPerformed( java.awt.event.ActionEvent )
	 */
	public void actionPerformed( ActionEvent event )
	{
		m_Report = new StringBuffer();
		m_WarningsReport = new StringBuffer();
	
		m_Protocol = ProtocolConfig.getCurrentProtocol();
		if ( m_Protocol != null )
		{
			// Excluded fields are applied and the GUI contents are pulled into the protocol before
			// hasChangeCode is read, so edits not yet copied from the editor count as changes.
			BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().applyExcludedFieldsToProtocol( m_Protocol );
			BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
			// The "Analyst" role never gets the save prompt; its unsaved changes are dropped when
			// it opens another file.
			if ( m_Protocol.hasChangeCode() && !BoxerAppWindow.getSharedInstance().getRole().equals( "Analyst" ) )
			{
                Debug.info( "Current protocol has change code " + m_Protocol.getChangeCodes( false ).get(0).m_Name + " (A)." );

                if ( Debug.getDebugMode() == 4 )
                {
                    for ( ProtocolChange changeCode : m_Protocol.getChangeCodes( true ) )
                        Debug.debug( "    Additional change code: " + changeCode.m_Name );
                }
                
				// Show a modal Dialog first for saving the protocol.
				int result = SaveConfirmWithDetailsDialog.showDialog( m_MainFrame, "Open Protocol",
						"Save changes made to the current protocol"
							+ (( m_Protocol.getNameP() != null ) ? ", " + m_Protocol.getNameP() + "?" : "?"),
						m_Protocol.getChangeCodeDetailsText(), JOptionPane.YES_NO_CANCEL_OPTION );
						
				if ( result == JOptionPane.CANCEL_OPTION )
					// Just return; the user pressed cancel in the initial dialog.
					return;
				
				else if ( result == JOptionPane.YES_OPTION )
				{	
					// User wants to save.  Validate the protocol. 
					int status = BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().validateProtocol( m_Protocol, SaveProtocolFileAction.Reason.NEW_PROTOCOL );
					// A status of 0 means valid. A status of 1 is titled "incomplete" and any
					// other value "invalid". Only 0 allows saving.
					if ( status == 0 )
					{
						// Save into the XDCE file.
						boolean proceed;
						if ( m_Protocol.isNew() )
						{	// Protocol was not opened from an XDCE; prompt for save location.
							proceed = BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().saveProtocolToFile( m_Protocol, false, false );
						}
						else
						{	// Protocol was opened from an XDCE; just save XAQP into the XDCE.
							proceed = BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().saveWithoutPrompt( m_Protocol );
						}
						
						// A new file is opened only if the save went through. Otherwise the
						// current protocol stays loaded.
						if ( proceed )
							_open();
					}
					else
					{
						// Protocol validation issue(s) found and reported by validateProtocol().  Show the report.
						String title = (( status == 1 ) ? "Protocol is incomplete." : "Protocol is invalid." );
						JOptionPane.showMessageDialog( m_MainFrame, BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().getReport().toString(), title, JOptionPane.INFORMATION_MESSAGE );
					}
				}
				else if ( result == JOptionPane.NO_OPTION )
					// Proceed without saving.
					_open();
			}
			else
				_open();
		}
		else
			_open();
	}

	/**
	 * Open a protocol file 
	 */
	private void _open()
	{
        // Put up a file chooser.
        JFileChooser openProtocolFileChooser = m_MainFrame.getOpenProtocolFileChooser();
        openProtocolFileChooser.setDialogTitle( "Open Protocol File" );

        // A path given to the constructor skips the chooser entirely. Otherwise the user must
        // approve a file, or nothing at all happens.
        if ( (m_FilePath != null) || ( openProtocolFileChooser.showDialog( m_MainFrame, "Open" ) == JFileChooser.APPROVE_OPTION ) )
        {
        	// The user selected a file.
        	File file = (m_FilePath != null) ? new File( m_FilePath ) : openProtocolFileChooser.getSelectedFile();
        	// Cleared before loading. If the file is not loaded below, m_Protocol stays null, and
        	// _validateBasicSettings then reports the protocol as invalid.
        	m_Protocol = null;

			int lastDotIndex = file.getPath().lastIndexOf( "." );
			String suffix = null;
	        
			// A dot at index 0 counts as no suffix. For "data/run.xaqp" the suffix is "xaqp". A
			// path ending in a dot gives an empty suffix, which the length check below rejects.
			if ( lastDotIndex > 0 )
	    	{    // There is a suffix.  Extract it and use as type.
				if ( lastDotIndex < file.getPath().length() )
	    			suffix = file.getPath().substring(lastDotIndex + 1, file.getPath().length());
	    	}
	        else
	        {	//(lastDotIndex == -1) --> it does not have a suffix
	        	// add in the suffix from the file chooser
	        	file = _appendExtension( file, openProtocolFileChooser );
				
	        	// and check again for the valid suffix
	        	lastDotIndex = file.getPath().lastIndexOf( "." );
				if ( lastDotIndex > 0 )
				{
					if ( lastDotIndex < file.getPath().length() )
		    			suffix = file.getPath().substring(lastDotIndex + 1, file.getPath().length());
				}			
	        }

			// Any other suffix, or none, loads nothing. m_Protocol is still null, so the
			// invalid-protocol dialog is shown.
			if (( suffix != null )
					&& ( suffix.length() > 0 ) )
			{	// The user entered a legitimate suffix.  We respond only for .xdce or .xaqp files.
				// The .xaqp is child of .xdce anyway
				if ( suffix.equalsIgnoreCase( ProtocolConfigConstants.XAQP )
						|| suffix.equalsIgnoreCase( ProtocolConfigConstants.XDCE ) )
				{
					// The missing-file case returns before the soft-warning check, so only the
					// "File Not Found" dialog appears.
					if ( !file.exists() )
					{
						Debug.warn( this, "The acquisition protocol file \"" + file.getAbsolutePath() + "\" was not found." );
						JOptionPane.showMessageDialog( m_MainFrame, "The protocol \"" + file.getAbsolutePath() + "\" was not found.", "File Not Found", JOptionPane.ERROR_MESSAGE );
						m_Protocol =  null;
						return;
					}
					try
					{
						// Put us in a "busy" cursor state for possibly lengthy operations.
						EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);

						ProtocolConfig.loadFile( file );
						m_Protocol = ProtocolConfig.getCurrentProtocol();
					}
					catch ( XPathExpressionException e )
					{
						Debug.warn( this, "XPath evaluation expression ", e ) ;
						// After a parse failure the application's current protocol becomes a blank
						// one, and m_Protocol is null, so the flow below takes the invalid branch.
						ProtocolConfig.setCurrentProtocol( new AcquisitionProtocol( true ));
						m_Protocol = null;
					}	
					catch ( Exception e)
					{
						Debug.warn( this, "Exception reading protocol file ", e ) ;
						// Create a new bare-bones AcquisitionProtocol to prevent NPEs if the loading of the protocol file fails.
						ProtocolConfig.setCurrentProtocol( new AcquisitionProtocol( true ));
						m_Protocol = null;
					}
					finally
					{
						// Release the "busy" cursor.
						EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.CURSOR_REQUEST, null, null);
					}
				}
			}
			
			if ( _validateBasicSettings() )
			{	// For read-only XDCE files, add the XDCE filename to the Log.
				// This comparison is case-sensitive, unlike the suffix test above. A file named
				// "RUN.XDCE" loads but adds no log note.
				if ( ProtocolConfigConstants.XDCE.equals( suffix ) )
					ScanManager.getSharedInstance().addLogNote( "\"XDCE FILE:" + file.getAbsolutePath() + "\"" );
				
				// The protocol is set again after _validateBasicSettings, which may have changed
				// the camera, the channels or the exposures in place.
				ProtocolConfig.setCurrentProtocol( m_Protocol );
				
				EventNotifier.getInstance().notifyProtocolLoaded( m_Protocol );

				// clear out any existing well information
				BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().setCurrentWellInfoList( null);
				BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().clearFirstWellInfo();
				// The well overlay is cleared before the new protocol's liquid handling is mapped.
				// This keeps well info from the previous protocol out of the plate view.
				BoxerAppWindow.getProtocolEditorWizardUI().getLiquidHandingCardPanel().mapProtocolToUserControls( m_Protocol );

				// Display modes 1, 2 and 4 keep the current screen. Any other mode switches
				// screens according to the role.
				if ( (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT)
						|| (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ACQUISITION)
						|| (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_SERVICE) )
				{
					m_MainFrame.updateGUI();
				}
				else
				{
					if ( m_MainFrame.getRole().equals( "Administrator" ) 
							|| m_MainFrame.getRole().equals( "Developer" )
							|| m_MainFrame.getRole().equals( "Default" ))
					{	// Starting in Assay Development mode.
						m_MainFrame.updateGUI();
						m_MainFrame.displayAssayDevelopmentModeUI();
					}
					else
					{	// Starting in Acquisition Mode.
						m_MainFrame.updateGUI();
						m_MainFrame.displayAcquisitionModeUI();
					}
				}
				
				if ( !m_MainFrame.getRole().equals( "Default" ) )
				{
					// Protocol type 0 is reported as a fingerprint mismatch to every role except
					// "Default". The protocol stays loaded.
					if ( m_MainFrame.getCurrentProtocolType() == 0 )
					{
						JOptionPane.showMessageDialog(m_MainFrame, "The protocol is either an older version or has been modified by an unauthorized user.",
								"Fingerprint mismatch",JOptionPane.ERROR_MESSAGE);
					}
				}
				
				// Change codes are cleared last, so the freshly opened protocol has none pending.
				// Opening another protocol afterwards does not ask to save this one.
				m_Protocol.clearChangeCodes();
			}
			else
			{
				// Show a warning message here
				String message = "The acquisition protocol ";
				
				if ( ProtocolConfigConstants.XDCE.equals( suffix ) )
					message += " within";
			
				message += " \"" + file.getName() + "\" appears to be invalid.";
			
		        Debug.info( this, message );

		        m_Report.append( message );
				// m_Report is recreated in actionPerformed, so it holds only this open's messages.
				JOptionPane.showMessageDialog( null, m_Report.toString(), "Invalid protocol", JOptionPane.INFORMATION_MESSAGE );
				
				// Create a new bare-bones AcquisitionProtocol to prevent NPEs if this one fails.
				ProtocolConfig.setCurrentProtocol( new AcquisitionProtocol( true ) );
			}
			
			/* 
			 * Check for "soft" errors, i.e. those that WARN but do not stop file loading.
			 * A protocol can be "invalid" according to the validator but still loadable without messing things up too much.
			 */
			if ( _validateProtocolForWarnings() )
			{
				// Show a warning message here
				String message = "The acquisition protocol ";
				
				if ( ProtocolConfigConstants.XDCE.equals( suffix ) )
					message += " within";
			
				message += " \"" + file.getName() + "\" may be invalid.";
			
		        Debug.info( this, message );

		        // The heading is inserted at position 0 so it comes before the per-issue lines
		        // already collected.
		        m_WarningsReport.insert( 0, message + "\n" );
				JOptionPane.showMessageDialog(null, m_WarningsReport.toString(), "Protocol warning", JOptionPane.INFORMATION_MESSAGE);
			}			
				
        }
	}

	/**
	 * appends the extension to the file name
	 * @param file
	 * @param fileChooser
	 * @return the file, with ".xaqp" appended if the chooser's filter does not accept it
	 */
	private File _appendExtension( File file, JFileChooser fileChooser )
	{
		String path = file.getPath();
		boolean pathHasSuffix = true;
		if ( !fileChooser.getFileFilter().accept( file ) )
		    pathHasSuffix = false;
		else
			pathHasSuffix = true;

		if ( !pathHasSuffix )
		    path += ProtocolConfigConstants.XAQP_SUFFIX;
		else
		    path = file.getPath();

		file = new File( path );
		
		return file;
	}
	
	/**
	 * Verifies a protocol based on system conditions, such as instrument licensing, etc.
	 * 
	 * Side Effect:  If the preconditions are not met, DOES MODIFY THE PROTOCOL!  
	 * Therefore, when this method is applied to a protocol for the purpose of validation -- 
	 * saving, running, etc. -- the resulting error indication should be treated as an invalidation.
	 * 
	 * @return		true if it passed the checks, false otherwise.
	 */
	private boolean _validateBasicSettings()
	{
		// The result is false only when the protocol is null. Every other check corrects the
		// protocol in place instead of failing it.
		boolean result = true;
		boolean qpiModeEnabled =  ScanManager.getSharedInstance().isIatia_QPI_Licensed() || ScanManager.getSharedInstance().isBrightFieldLicensed();
		boolean b3DDeconvolutionEnabled = ScanManager.getSharedInstance().is3DDeconvolutionFeatureLicensed();
		
		if ( m_Protocol == null )
		{
			Debug.info( this, "The protocol is null - cannot validate basic settings." );
			result = false;
		}
		else
		{
			// verify the camera name and other parameters from master config
			ICCamera camera = m_Scanner.getCamera();
			String cameraName = CameraNameUtility.findCameraNameFromScanner( false );

			Camera protocolCamera = m_Protocol.getCamera();
			if ( protocolCamera != null )
			{
				// A camera name that differs from the scanner's, ignoring case, is replaced. The
				// rows and columns are then taken from the scanner's camera, so the stored size
				// matches the hardware.
				if ( !m_Protocol.getCamera().getName().equalsIgnoreCase( cameraName ) )
				{	// Correct possibly wrong camera name and rows/cols
					// reassign the camera with the default one
					protocolCamera.setName( cameraName );
					protocolCamera.setCols( camera.getColumns() );
					protocolCamera.setRows( camera.getRows() );
					m_Protocol.setCamera( protocolCamera );
				}
			}
			
			// verify objective lens info
			boolean validObjective = true;
			DeltaVisionObjectiveLensConfigInfo objInfo = ( m_Protocol.getObjectiveLensInfo() == null ) ? null :
				m_LensConfigEngine.getDeltaVisionObjectiveLensConfigInfoById(
						m_Protocol.getObjectiveLensInfo().getId() );
						
			if ( objInfo == null )
			{
				validObjective = true;
			}	else {
				
				validObjective = true;
				Debug.info( this, "The id from the lens database is = " +  objInfo.getId() );
			}
            
            // verify the polychroic mirrors
			boolean validPolychroicMirror = true;
            
            Vector polychroicMirrors = ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorList();
            Polychroic protocolPolychroic = m_Protocol.getPolychroic();
            if ( protocolPolychroic != null )
            {
	            String polychromicMirrorName = protocolPolychroic.getId();
	            
	            int i = 0;
	            while ( i < polychroicMirrors.size() )
	            {
	            	ICPolychroicMirror polychroicMirror = ( ICPolychroicMirror ) polychroicMirrors.elementAt( i );
	            	try
	            	{
		            	if ( polychroicMirror.getName().equals( polychromicMirrorName ) )
		            	{
		            		validPolychroicMirror = true;
		            	}
		            	break;
	            	}
	            	catch ( NullPointerException npe )
	            	{
	            		validPolychroicMirror = true;
	            		i++;
	            	}
	            }
            }
		
			// if QPI is not licensed, then there cannot be any wavelengths that exist for just brightfield
			if ( !qpiModeEnabled )
			{
				// Without a QPI or brightfield licence, every channel whose excitation filter is
				// exactly "Brightfield" is dropped.
				ArrayList<Wavelength> wivelengthsWithoutBrightfield = new ArrayList<Wavelength>();
				List<Wavelength> wavelengths = ( List<Wavelength> ) m_Protocol.getWavelengths();
				if ( wavelengths != null && wavelengths.size() > 0 )
				{
					for ( Wavelength w : wavelengths )
					{
						if ( !w.getExFilterName().equals( "Brightfield" ) )
							wivelengthsWithoutBrightfield.add( w );
					}
				}

				// If every channel was brightfield, the list becomes null rather than empty.
				// _validateProtocolIsRunnable then reports that at least one channel is needed.
				m_Protocol.setWavelengths( ( wivelengthsWithoutBrightfield.size() > 0 ) ? wivelengthsWithoutBrightfield : null );
			}
			
			// If 3D Deconvolution is not licensed, switch all channels with imageMode == "3D Deconvolution" to 3D
			if ( !b3DDeconvolutionEnabled )
			{
				List<Wavelength> wavelengths = ( List<Wavelength> ) m_Protocol.getWavelengths();
				
				if ( wavelengths != null && wavelengths.size() > 0 )
				{
					for ( Wavelength w : wavelengths )
					{
						// Channel numbers in the message are 1-based, so the channel at index 0 is
						// shown as "Channel 1".
						if ( ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION_STR.equals( w.getImageModeName() ) )
						{
							EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "3D Deconvolution Not Licensed", 
									String.format( "Channel %d (%s) is a 3D Deconvolution channel, but 3DD is not licensed. The imaging mode has been set to 3D", w.getIndex() + 1, w.getLabel() ) );
							
							w.setImageModeName( ImageModeConfig.getImageTypeNameByIndex( ImageModeConfig.IMAGE_TYPE_3D ) );
						}
					}
				}
			}
			
			// Correct out-of-range exposures and notify listeners if any changed.
			boolean someExposureChanged = false;
			if ( m_Protocol.getWavelengths() != null )
			{
				// |= keeps going through every channel, so each exposure gets validated even after
				// one has already changed.
				for ( Wavelength w : m_Protocol.getWavelengths() )
					someExposureChanged |= w.validateExposure();
			}
			// Listeners are notified once, and only if at least one exposure was corrected.
			if ( someExposureChanged )
				EventNotifier.getInstance().notifyChannelsChanged();

		} // got a non-null protocol

		return result;
	}
	
	
	/**
     * Opens the given protocol file, saving the current protocol first if it has changes.
     *
     * @param protocolFileName the name of the protocol file
     */
    public boolean openingProtocolAction( String protocolFileName )
    {
    	boolean success = false;
    	m_Report = new StringBuffer();
    	
    	// Unlike actionPerformed, this path shows no save dialog and skips the role check. A
    	// protocol with changes is validated and saved right away.
    	m_Protocol = ProtocolConfig.getCurrentProtocol();
		if ( m_Protocol != null )
		{
			BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().applyExcludedFieldsToProtocol( m_Protocol );
			BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
			if ( m_Protocol.hasChangeCode() )
			{
                Debug.info( "Current protocol has change code " + m_Protocol.getChangeCodes( false ).get(0).m_Name + " (B)." );

                if ( Debug.getDebugMode() == 4 )
                {
                    for ( ProtocolChange changeCode : m_Protocol.getChangeCodes( true ) )
                        Debug.debug( "    Additional change code: " + changeCode.m_Name );
                }
                
				int status = BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().validateProtocol( m_Protocol, SaveProtocolFileAction.Reason.NEW_PROTOCOL );
				if ( status == 0 )
				{
					// A new protocol still goes through the save-location prompt, even when this
					// is called without a user present.
					if ( m_Protocol.isNew() )
					{
						// Protocol was not opened from an XDCE; prompt for save location.
						BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().saveProtocolToFile( m_Protocol, false, false );
					}
					else
					{
						// Protocol was opened from an XDCE; just save XAQP into the XDCE.
						BoxerActions.getSharedInstance( m_MainFrame ).getSaveProtocolFileAction().saveWithoutPrompt( m_Protocol );
					}
				}
				
				// If validation fails, the file is still opened, but only while a robotics
				// connection is active. The unsaved changes are then dropped. Without robotics,
				// nothing is opened and false is returned.
				if ( ( status == 0 ) || RoboticsServerSocketManager.isActive() )
					success = _open( protocolFileName ); 
			}
			else
				success = _open( protocolFileName ); 
		}
		else
			success = _open( protocolFileName );

		// The 5D image is cleared whether or not the open succeeded.
		BoxerAppWindow.getProtocolByChannelRenderer().set5DImage( null );

		return success;
    }

    /**
    * Open a protocol file called from openingProtocolAction.
    */
    private boolean _open( String protocolFileName )
    {
    	boolean success = false;
		
    	// A null or empty name returns false with nothing loaded and no event sent.
    	if ( ( protocolFileName != null ) && ( protocolFileName.length() > 0 ) )
    	{
	    	File file = new File( protocolFileName );
			if ( !file.isAbsolute()  )
			{
				// A relative name is resolved against the protocol repository. For example,
				// "a.xaqp" becomes "<repository>/a.xaqp".
				file = new File( ProtocolConfig.getRepositoryPath() + File.separator + protocolFileName );
			}

			if ( file.exists() )
			{
				try
				{
					// The XDCE log note is added before loading, so it is recorded even if loading
					// then fails.
					if ( FileUtility.hasSuffix( file.getName(), ProtocolConfigConstants.XDCE) )
						ScanManager.getSharedInstance().addLogNote( "\"XDCE FILE:" + file.getAbsolutePath() + "\"" );

					ProtocolConfig.loadFile( file );
					m_Protocol = ProtocolConfig.getCurrentProtocol();
				}	
				catch ( javax.xml.xpath.XPathExpressionException e )
				{
					Debug.info( this, "Robotics: XPath evaluation expression " + e.getMessage() ) ;
					m_Protocol = null;
					
					// Create a new bare-bones AcquisitionProtocol to prevent NPEs if the loading of the protocol file fails.
					ProtocolConfig.setCurrentProtocol( new AcquisitionProtocol( true ) );
					success = false;
				}	
				catch ( Exception e)
				{
					Debug.info( this, "Robotics: Exception reading protocol file " + e.getMessage() ) ;
					m_Protocol = null;

					// Create a new bare-bones AcquisitionProtocol to prevent NPEs if the loading of the protocol file fails.
					ProtocolConfig.setCurrentProtocol( new AcquisitionProtocol( true ) );
					success = false;
				}

				// The outcome depends only on this check. The success flags set in the catch
				// blocks are overwritten here.
				if ( _validateProtocolIsRunnable() )
					success = true;
				else
				{
					Debug.warn( "The requested acquisition protocol is invalid: \"" + file.getAbsolutePath() + "\"" );

					// Create a new bare-bones AcquisitionProtocol to prevent NPEs if the loading of the protocol file fails.
					ProtocolConfig.setCurrentProtocol( new AcquisitionProtocol( true ) );
					
					success = false;
				}
			}
			else
			{
				Debug.warn( "The requested XAQP file does not exist: \"" + file.getAbsolutePath() + "\"" );
				success = false;
			}
    	}

		Debug.warn( "before exiting the _open() succeeded = " + success );
		// Listeners hear about the load only on success, so a failed robotics request leaves them
		// unaware of the blank replacement.
		if ( success )
			EventNotifier.getInstance().notifyProtocolLoaded( m_Protocol );
		
		return success;
    }
    
	/**
	 * Validates that a protocol CAN BE RUN.  Does not complain about issues that preclude saving. 
	 * @return		True if no conditions preclude running.
	 */
	private boolean _validateProtocolIsRunnable()
	{
		boolean result = true;
		
		if ( m_Protocol == null )
		{
			Debug.warn( this, "the protocol is null and therefore not runnable." );
			result = false;
		}
		else
		{
			// This runs the same in-place corrections as the interactive path, then appends its
			// own messages. All failures are gathered into m_Report, not just the first.
			if ( !_validateBasicSettings() )
				result = false;
			
			if ( ( m_Protocol.getVersion() == null ) || m_Protocol.getVersion().equals( "" ) )
			{
				m_Report.append( "Protocol must have a a version \n" );
				result = false;
			}

			// A name made only of spaces counts as missing.
			if ( ( m_Protocol.getNameP() == null ) || m_Protocol.getNameP().trim().equalsIgnoreCase( "" ) )
			{
				m_Report.append( "Protocol must have a name \n" );
				result = false;
			}

			if ( m_Protocol.getMicroscopy() == null )
			{
				m_Report.append( "Protocol must have a Microscopy element \n" );
				result = false;
			}

			if ( m_Protocol.getObjectiveLensInfo() == null )
			{
				m_Report.append( "Objective must be configured for the protocol \n" );
				result = false;
			}
			else
			{
				// A lens entry without a name counts as unconfigured, with the same message as
				// having no entry at all.
				if ( m_Protocol.getObjectiveLensInfo().getObjective_name() == null )
				{
					m_Report.append( "Objective must be configured for the protocol \n" );
					result = false;
				}
			}

			if ( m_Protocol.getCamera() == null )
			{
				m_Report.append( "Camera must be defined for a protocol \n" );
				result = false;
			}

			if ( m_Protocol.getWavelengths() == null || ( m_Protocol.getWavelengths().size() <= 0 ))
			{
				m_Report.append( "At least one channel must be defined for a protocol \n" );
				result = false;
			}

			if ( m_Protocol.getDevice() == null )
			{
				m_Report.append( "Plate must be defined for a protocol \n" );
				result = false;
			}

			if ( m_Protocol.getPlateMap() == null )
			{
				m_Report.append( "PlateMap must be defined for a protocol \n" );
				result = false;
			}

			if ( m_Protocol.getOutput() == null )
			{
				m_Report.append( "Output must be defined for a protocol \n" );
				result = false;
			}
		}

		return result;
	}

    /**
     * Validates a protocol but doesn't necessarily make it "unrunnable."
     * @return true if there are warnings to show
     */
    private boolean _validateProtocolForWarnings()
    {
        boolean b_result = false;
        
        if ( m_Protocol == null )
        {
            Debug.warn( this, "the protocol is null - cannot validate." );

            // Hard error - instant fail.
            b_result = true;
        }
        else
        {
            List<Wavelength> waves = m_Protocol.getWavelengths();
            
        	// Warning 6: Protocol has 3D wavelengths, yet Z Step Size is zero.
            if ( waves != null )
            {
	            for ( Wavelength wave : waves )
	            {
	            	// Any 3D or projection channel with a Z step of exactly 0 gets its own warning
	            	// line.
	            	if ( wave.is3DorProjection() && (wave.getZ_step_um() == 0) )
	            	{
	            		b_result = true;

	            		m_WarningsReport.append( String.format( "\nChannel %s is 3D but has Z step size = 0.\n", wave.getLabel() ) );
	            	}
	            }
            }

            // Warning 5: Protocol uses ROI but it's larger than image size of current camera.
            Camera c = m_Protocol.getCamera();
            if ( c != null )
            {
	            CameraRoiSettings ours = c.getRoiValue();
	            // The ROI is compared with the camera on the scanner now, not the one the protocol
	            // was made with. Exceeding either dimension triggers the warning.
	            if ( ( ours.getColumns() > ICScanner.getSharedInstance().getCamera().getColumns() ) ||
	            	 ( ours.getRows() > ICScanner.getSharedInstance().getCamera().getRows() ) )
	            {
            		b_result = true;
	            		
	            	m_WarningsReport.append( String.format( "\nProtocol's Image Size (%s) is not supported by the camera. The Image Size has been reset to Full Size.\n", ours.toString() ) );
	            		
	            	// (-1, -1) is the full-size setting named in the warning. The ROI object is
	            	// changed in place, so the protocol's camera takes the reset.
	            	ours.setRowsColumns( -1, -1 );
	            	
	            	Debug.warn( m_Protocol.getCamera().getRoiValue().toString() );
	            }
            }

            // Warning 4: Objective
            if ( m_Protocol.getObjectiveLensInfo() != null )
            {
            	// An objective id that the lens configuration does not know is only a warning, so
            	// the protocol still loads.
            	DeltaVisionObjectiveLensConfigInfo objInfo = m_LensConfigEngine.getDeltaVisionObjectiveLensConfigInfoById( m_Protocol.getObjectiveLensInfo().getId() );	
            	if ( objInfo == null )
            	{
            		b_result = true;
            		
            		// %d needs the id to be an integral type, or String.format throws.
            		m_WarningsReport.append( String.format( "Objective id %d is not supported by the instrument\n", m_Protocol.getObjectiveLensInfo().getId() ) );
            	}
            }

            // Warning 3: Master-Detail reference to missing protocol
            if (( m_Protocol.getReviewScanProtocol() != null )
            		&& ( ( m_Protocol.protocolHasAnalysis() ) || ( m_Protocol.protocolHasReviewScan() ) ) )
            {
                // This runs only when there is a review-scan protocol and the protocol has
                // analysis or a review scan. A true return counts as a warning, and details go
                // into m_WarningsReport.
                if ( ReviewScanProtocol.validateProtocolChain( m_Protocol, m_WarningsReport, false ) )
                {
                    b_result = true;
                }
            }
            
            // Warning 2: Report does not exist.
            if ( ( m_Protocol != null )
                 && ( m_Protocol.getOutput() != null ) )
            {
                for ( ReportPathWrapper wrapper : m_Protocol.getOutput().getReports() )
                {
                	// Each report path is checked on disk when the file is opened. Every missing
                	// report adds its own line.
                	if ( !Files.exists( wrapper.getPath() ) )
                	{
                        // an invalid location was found; alert the user
                    	m_WarningsReport.append( "The report '" + wrapper.getPath().toString() + "' is missing." );
                    	b_result = true;
                	}
                }
            }     
            
            // Warning 1: imported LH compound plate does not match the protocol plate
            
            LiquidHandling lh = ( m_Protocol.getPlateMap() != null ) ? m_Protocol.getPlateMap().getLiquidHandling() : null;
            if ( lh != null )
            {
            	// Only a plate map imported by name is checked. A map configured from a bottle is
            	// skipped.
            	if ( !lh.isFrom_bottle() 
            			&& ( lh.getPlate_name() != null ))
            	{
            		// plate map comes from IMPORT, not from BOTTLE CONFIGURATION.
            		// verify the LH info compared to the protocol's plate.
            		IDevice compoundPlate = null;
            		String plateName = lh.getPlate_name();
            		
            		// find the plate in the list of device configs, which may be a plate or a slide.
            		for ( Plate plate : PlateConfig.getSortedPlates() )
            		{
            			if ( plate.getName().equals( plateName ))
            			{
            				compoundPlate = plate;
            				break;
            			}
            		}
            		
            		if ( compoundPlate == null )
            		{
            			for ( Slide slide : PlateConfig.getSortedSlides() )
                    	{
                    		if ( slide.getName().equals( plateName ))
                    		{
                    			compoundPlate = slide;
                    			break;
                    		}
                    	}
            		}
            		
            		if ( compoundPlate != null )
            		{	// Got a DeviceConfig object representing the plate or slide in LH mapping.
            			// compare the DeltaVision device to the compound rows/cols.
            			IDevice deltaVisionDevice = m_Protocol.getDevice();
            			
            			// The warning fires if either the row count or the column count differs. A
            			// protocol with no device is not compared.
            			if (( deltaVisionDevice != null )
            					&& ( compoundPlate != null )
            					&& (
            						( deltaVisionDevice.getRows() != compoundPlate.getRows() )
            							|| ( deltaVisionDevice.getColumns() != compoundPlate.getColumns() )
                                  )
            					)
            			{
            				b_result = true;
            				m_WarningsReport.append( "The LH Compound Plate rows/columns do not match the protocol plate.\n" );
            			}
            		}
            	}
            }
	    }

        return b_result;
    }
}
