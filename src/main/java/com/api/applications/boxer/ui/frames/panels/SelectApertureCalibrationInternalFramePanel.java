/*
 * Builds a Swing panel that shows, for each objective lens and each of two channels, when its
 * aperture calibration was stored, with buttons to recalibrate or delete it. The constructor lays
 * out a grid from the NonProtocolModel lens list. It keeps each cell's date label and two buttons
 * in three maps keyed by the GalvoKey string. _refresh reads the stored coordinates through
 * ScanManager, fills in the dates and decides which buttons are enabled. Refresh runs at
 * construction, on open(), after a confirmed delete, and on an aperture-calibrations-update
 * main-frame event. Calibrate opens the shared RefreshApertureCalibrationDialog, set up for the
 * chosen lens and channel.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.data.GalvoCoords;
import com.api.applications.boxer.data.GalvoKey;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.RefreshApertureCalibrationDialog;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SelectApertureCalibrationInternalFramePanel extends JPanel implements IRefreshApertureCalibrationUI, MainFrameListener
{
	// ******************************************************************************
	// Private Members
	// ******************************************************************************

	public static final String FRAME_TITLE = "Aperture Calibration";
    
    private BoxerAppWindow m_MainFrame = null;
    
    private JEditorPane m_HtmlPane = null;

	private final String m_FirstCardTitle =
			"<html><body>" +
					"<font size=\"3\" color=\"#000000\" face=\"Arial\">" + 
					"Aperture Calibration will synchronize the illumination line to the center of the confocal aperture." +
					"</font>" + 
					"</body></html>";
    
    private JButton m_CloseButton;
    /**
     * Date label per lens/channel cell, keyed by GalvoKey.toString(); _refresh walks these keys
     * and looks each one up in the stored coordinate map.
     */
    private HashMap<String, JLabel> m_DateLabelMap = new HashMap<String, JLabel>();
    /**
     * Calibrate buttons under the same keys; CalibrateAction also walks this map to reset every
     * border before highlighting one.
     */
    private HashMap<String, JButton> m_CalibrateButtonMap = new HashMap<String, JButton>();
    private HashMap<String, JButton> m_DeleteButtonMap = new HashMap<String, JButton>();
    /**
     * Lens id used to build the reference key in _refresh that gates which calibrate and delete
     * buttons are enabled.
     */
    private int m_10XLensId = 12111;
	
    public SelectApertureCalibrationInternalFramePanel( BoxerAppWindow parent )
    {
        super();

        setLayout( new BorderLayout() );
        
        m_MainFrame = parent;
        
        // The panel must be built before _refresh, since refresh writes to m_HtmlPane and the
        // three maps filled here.
        JPanel selectionPanel = _createSelectionPanel();
        add( selectionPanel, BorderLayout.CENTER );
        
        _refresh();
        
        // Registered after the first refresh, so mainFrameRequest can refresh this panel when
        // calibrations change elsewhere.
        EventNotifier.getInstance().addPropertyListener( EventNotifier.MAINFRAME_REQUEST_PROPERTY, this );
        
        Debug.info( this, "Finish creating Internal Frame " + getClass().getName() );
        
    }
    
    private JPanel _createSelectionPanel()
    {
        JPanel selectionPanel = new JPanel();
        selectionPanel.setLayout(new BorderLayout());
        selectionPanel.setBorder( GuiUtil.etchedBorder );
        
		m_HtmlPane = new JEditorPane();
		m_HtmlPane.setEditable( false );
		m_HtmlPane.setContentType( "text/html" );
		m_HtmlPane.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder( 10, 10, 10, 5 ) ) );
		selectionPanel.add( m_HtmlPane, BorderLayout.NORTH );
        
        m_HtmlPane.setText( m_FirstCardTitle );
        
		// No action is attached here; getCloseButton exposes the button so the owner can wire up
		// closing.
		m_CloseButton = new JButton( "Close" );
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
		buttonPanel.add( m_CloseButton );
		selectionPanel.add( buttonPanel, BorderLayout.SOUTH );
        
        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) ) );
        
    	int objLensRow = 0;
    	
    	// Column 0 holds lens labels, and each channel takes rgbWidth+1 = 2 columns: one each for
    	// the calibrate and delete buttons under a shared date label.
    	int objMagWidth = 0, rgbWidth = 1;
    	
    	Font objLabelFont = m_CloseButton.getFont().deriveFont( Font.BOLD, 14f );
    	
    	Font dateLabelFont = m_CloseButton.getFont().deriveFont( 14f );
    	
    	String[] channels;
    	
    	// The channel names become part of each GalvoKey, so they must match the keys under which
    	// coordinates are stored.
    	if( BaseApplication.isBlueFin() )
    		channels = new String[] { "405", "RGB" };
    	else
    		channels = new String[] { "UV", "RGB" };

    	Vector lenses = NonProtocolModel.getInstance().getLenses();

		JLabel objLabel = new JLabel( "Objective", JLabel.CENTER );
		objLabel.setFont( objLabelFont );
		centerPanel.add( objLabel, new GridBagConstraints( objMagWidth, objLensRow, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );		
		
		int rgbCol = objMagWidth+1;
		
		for( String wavelength : channels )
		{
			objLabel = new JLabel( wavelength, JLabel.CENTER );
			objLabel.setFont( objLabelFont );
			// Headers go in row 0. The first channel spans columns 1–2 and the second spans
			// columns 3–4, because rgbCol advances by 2.
			centerPanel.add( objLabel, new GridBagConstraints( rgbCol, objLensRow, rgbWidth+1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			
			rgbCol += rgbWidth+1;
		}
		
		// Cleared before refilling, so rebuilding the grid cannot leave stale labels or buttons
		// that _refresh would still update.
		m_DateLabelMap.clear();
		m_CalibrateButtonMap.clear();
		m_DeleteButtonMap.clear();
		
    	objLensRow++;
    	
		for( Object o : lenses )
		{
			DeltaVisionObjectiveLensConfigInfo lens = ( DeltaVisionObjectiveLensConfigInfo )o;
			
			// Magnification is rounded to a whole number, so 59.6 gives "60X". With lens id 7 the
			// identifier is "60X_7", and with NA 1.42 the label reads "60X/1.42".
			String id = String.format( "%dX", Math.round( lens.getMagnification() ) );

			String objMagId = String.format( "%s_%d", id, lens.getId() );
			
			String objMagStr = String.format( "%s/%.2f", id, lens.getNumericalAperture() );

			objLabel = new JLabel( objMagStr, JLabel.CENTER );
			objLabel.setBorder( BorderFactory.createLineBorder( Color.black ) );
			objLabel.setFont( objLabelFont );
			// The lens label spans two rows, so it sits beside both the date row and the button
			// row for this lens.
			centerPanel.add( objLabel, new GridBagConstraints( objMagWidth, objLensRow, 1, 2, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );			
			
			rgbCol = objMagWidth+1;
			
			for( String wavelength : channels )
			{
				GalvoKey key = new GalvoKey( lens.getId(), wavelength );
				
				String keyString = key.toString();

            	JLabel dateLabel = new JLabel( "No Date", JLabel.CENTER );
            	m_DateLabelMap.put( keyString, dateLabel );
       			
            	dateLabel.setFont( dateLabelFont );
            	dateLabel.setBorder( BorderFactory.createLineBorder( Color.black ) );
            	
            	// The date label covers both of the channel's columns in the lens's first row. The
            	// two buttons split those columns in the row below.
            	centerPanel.add( dateLabel, new GridBagConstraints( rgbCol, objLensRow, rgbWidth+1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
            	
            	JButton calibrateButton = new JButton( new CalibrateAction( objMagId, lens.getId(), wavelength ) );
            	m_CalibrateButtonMap.put( keyString, calibrateButton );
            	calibrateButton.setToolTipText( "Re-calibrate" );            	
            	calibrateButton.setBorder( BorderFactory.createLineBorder( Color.black ) );
            	centerPanel.add( calibrateButton, new GridBagConstraints( rgbCol, objLensRow+1, rgbWidth, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 5, 5 ) );
            	
            	JButton deleteButton = new JButton( new DeleteAction( objMagId, lens.getId(), wavelength ) );
            	m_DeleteButtonMap.put( keyString, deleteButton );
            	deleteButton.setBorder( BorderFactory.createLineBorder( Color.black ) );
            	deleteButton.setToolTipText( "Delete current calibration." );            	
            	centerPanel.add( deleteButton, new GridBagConstraints( rgbCol+1, objLensRow+1, rgbWidth, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 5, 5 ) );
            	
            	rgbCol += rgbWidth+1;
			}
			
			// Each lens takes two grid rows, so the first lens uses rows 1–2 and the second uses
			// rows 3–4.
			objLensRow+=2;
		}
        
        selectionPanel.add( centerPanel, BorderLayout.CENTER );
        
        return selectionPanel;
    }
    
    @Override
    public void open()
    {
    	// Re-reads the stored calibrations each time the panel is opened, so the dates match the
    	// current state.
    	_refresh();
    }
    
    private void _refresh()
    {
        m_HtmlPane.setText( m_FirstCardTitle );
        
    	// Get the calibration dates for each objective
        // -----------------------------------------------
    	try
    	{	
            String DATE_FORMAT_NOW = "yyyy-MMM-dd HH:mm:ss";
            TimeZone tz = TimeZone.getTimeZone( "UTC" );
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
    		
    		// Map of stored coordinates keyed by GalvoKey string. A cell counts as calibrated only
    		// if its key is present.
    		HashMap ags = ScanManager.getSharedInstance().getICCommands().galvoGetAgsCoords();
    		
    		for( Map.Entry m : m_DateLabelMap.entrySet() )
    		{
    			JLabel label = ( JLabel )m.getValue();
    			
    			if( ags.containsKey( ( String )m.getKey() ) )
    			{
    				// The stored time is multiplied by 1000 before building the Date, so a stored
    				// 90 becomes 90000 milliseconds since the epoch.
    				label.setText( sdf.format( new Date( 1000L*( ( GalvoCoords )ags.get( ( String )m.getKey() ) ).time ) ) );
    			}
    			else
    			{
    				label.setText( "No Date" );
    			}    			
    		}
    		
    		// Finds the widest preferred size among all date labels and gives that whole
    		// Dimension, including its height, to every label so the grid columns line up.
    		Dimension maxDim = new Dimension( 0, 0 );
    		// ... so all the labels match up
    		for( Object o : m_DateLabelMap.values() )
    		{
    			JLabel label = ( JLabel )o;

    			if( label.getPreferredSize().width > maxDim.width )
    			{
    				maxDim = label.getPreferredSize();
    			}
    		}
    		
    		for( Object o : m_DateLabelMap.values() )
    		{
    			JLabel label = ( JLabel )o;

    			label.setPreferredSize( maxDim );
    		}

    		// Reference key for the 10X lens. On BlueFin systems the "488" channel name replaces
    		// "Blue". Its presence decides what else may be edited.
    		GalvoKey key10xBlue = new GalvoKey( m_10XLensId, "Blue" );    	
        	boolean doesContainKey10xBlue = ags.containsKey( key10xBlue.toString() );    			

        	if( BaseApplication.isBlueFin() )
        	{
        		key10xBlue = new GalvoKey( m_10XLensId, "488" );    	
            	doesContainKey10xBlue = ags.containsKey( key10xBlue.toString() );    			
        	}
        	
        	for( Object o : m_DeleteButtonMap.entrySet() )
    		{
        		Map.Entry e = ( Map.Entry )o;    		
        		
        		( ( JButton )e.getValue() ).setEnabled( !( ( String )e.getKey() ).equals( key10xBlue.toString() ) && ags.containsKey( ( String )e.getKey() ) );        		
    		}
    		
        	for( Object o : m_CalibrateButtonMap.entrySet() )
    		{
        		Map.Entry e = ( Map.Entry )o;    		

        		( ( JButton )e.getValue() ).setEnabled( ( ( String )e.getKey() ).equals( key10xBlue.toString() ) || doesContainKey10xBlue );
    		}        	
    	}
    	catch( Exception e )
    	{
    		// Any failure is only printed, so labels and buttons processed before it keep their
    		// new state and the rest keep their old state.
    		e.printStackTrace();
    	}
    }
    
    public JButton getCloseButton()
    {
        return m_CloseButton;
    }

    /**
     * Interface methods with empty bodies: this panel ignores progress and error messages.
     */
    @Override
	public void setProcessInfoMessage(String message) {
	}
	
    @Override
	public void setProcessInfoErrorMessage(String message) {
	}
	
	// ******************************************************************************
	// Calibrate Action Class
	// ------------------------------
	private class CalibrateAction extends AbstractAction
	{	
		/**
		 * Identifier of the form "60X_7", passed to the dialog to name the lens.
		 */
		private String m_ObjMag_ID;
		/**
		 * Lens id and channel name, which together form the GalvoKey of this cell.
		 */
		private int m_Id;
		private String m_Color;
		
		public CalibrateAction( String objMag_ID, int id, String color )
		{
			super( "", SimpleImageIcon.loadImageIcon( "/images/refresh1_24.gif" ) );
			
			m_ObjMag_ID = objMag_ID;
			m_Id = id;
			m_Color = color;
		}
		
		public void actionPerformed( ActionEvent event )
		{
			// Get the shared aperture calibration dialog
	        IRefreshApertureCalibrationUI refreshApertureCalibration = RefreshApertureCalibrationDialog.getSharedInstance( m_MainFrame );
			
			// Reset border so only one is active
			for( Object o : m_CalibrateButtonMap.entrySet() )
			{
            	final Map.Entry entry = ( Map.Entry )o;
            	
            	final JButton button = ( JButton )entry.getValue();
    			
            	// Clears the highlight from all calibrate buttons first, so only the button just
            	// clicked keeps a highlighted border.
            	button.setBorder( BorderFactory.createLineBorder( Color.black ) );
			}
			
			if( event.getSource() instanceof JButton )
			{
				// Highlight the currently selected button
				JButton selectedButton = ( JButton )event.getSource();
				
				// Uses a 2-pixel rounded blue border, which stands apart from the 1-pixel black
				// border on the other buttons.
				selectedButton.setBorder( BorderFactory.createLineBorder( IUIResources.getStandardColor( IUIResources.StandardColor.BLUE_FOREGROUND ), 2, true ) );
			}			
			
			if( refreshApertureCalibration instanceof RefreshApertureCalibrationDialog )
			{
				RefreshApertureCalibrationDialog ra = ( RefreshApertureCalibrationDialog )refreshApertureCalibration;
				
				// Settings are cached before reset switches the dialog to this cell's lens and
				// channel. The order matters because reset changes the dialog's state.
				ra.cacheSettings();
				ra.reset( m_ObjMag_ID, m_Id, m_Color );
			}

			// Open the aperture calibration dialog.
			refreshApertureCalibration.open();
		}
	}
	
	private class DeleteAction extends AbstractAction
	{	
		private String m_ObjMag_ID;
		private int m_Id;
		private String m_Color;

		public DeleteAction( String objMag_ID, int id, String color )
		{
			super( "", SimpleImageIcon.loadImageIcon( "/images/delete20.png" ) );
			
			m_ObjMag_ID = objMag_ID;
			m_Id = id;
			m_Color = color;
		}

		public void actionPerformed( ActionEvent event )
		{   
			// Built from the same lens id and channel as the grid key, so it names the exact
			// stored entry shown in this cell.
			GalvoKey galvoKey = new GalvoKey( m_Id, m_Color );  
			
			// With a null parent the confirmation is centred on the screen rather than on this
			// panel. The prompt reads, for example, "Remove the 60X_7/RGB aperture calibration?"
			int response = JOptionPane.showConfirmDialog( null, 
														String.format( "Remove the %s/%s aperture calibration?", 
																		m_ObjMag_ID, 
																		m_Color ), 
														"Confirm Delete", 
														JOptionPane.YES_NO_OPTION );
			
			if( response == JOptionPane.YES_OPTION )
			{
				try
				{
					// If removal throws, the refresh below is skipped and the panel keeps showing
					// the old date until the next refresh.
					ScanManager.getSharedInstance().getICCommands().galvoRemoveAgsCoords( galvoKey.toString() );
					
					// Refreshing after removal shows "No Date" for the cell and disables its
					// delete button. If this was the reference key, the other calibrate buttons
					// are disabled too.
					_refresh();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
	  	}
	}

	// ******************************************************************************
	// MainFrameListener Interface Methods
	// ******************************************************************************

	public void mainFrameRequest( MainFrameEvent event )
	{
		// Only the aperture-calibrations-update event triggers a refresh. Every other main-frame
		// request is ignored.
		if ( event.getId() == MainFrameEvent.APERTURE_CALIBRATIONS_UPDATE )
		{
			_refresh();
		}
	}
}
