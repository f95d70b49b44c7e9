/*
 * Builds the titled "Preview" panel, where the user picks an exposure time and a binning level for
 * a preview scan; other code reads these through getPreviewExposureTime and getPreviewBinning. The
 * constructor starts the exposure from the shared camera's current exposure, scaled by the square
 * of its binning over 16, and fills the resolution spinner with one entry per binning level the
 * camera supports. Text typed into the exposure field goes to the spinner when the field loses
 * focus or when Enter is pressed. updateExposure raises the exposure floor for a modality, and
 * refresh rebuilds the binning list after a camera change, keeping the previous choice when an
 * equal entry still exists.
 */
package com.api.applications.boxer.ui.panels.plateviewer;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A panel for allowing the user to select preview scan parameters. This panel
 * displays controls for setting exposure time and resolution (binning) for the
 * preview scan.
 */

public class PreviewParameterSetupPanel extends JPanel {

	/**
	 * Its model is bounded by the configured minimum and maximum exposure in seconds, and it holds
	 * Double values, which the getters cast to.
	 */
	private final BoxerNumberSpinner m_ExposureTimeSpinner;
	/**
	 * The spinner editor's own text field, which the focus and key listeners read when they commit
	 * typed text.
	 */
	private final JFormattedTextField m_ExposureTimeField;
	private final JSpinner m_ResolutionSpinner;
	/**
	 * Used only by the constructor; refresh picks binning 3 as its fallback instead.
	 */
	private final int m_DefaultBinning = 4;
	private JButton m_ClearButton;

	/**
	 * Constructor
	 */
	public PreviewParameterSetupPanel() {

		// This camera reference is used only for the binning loop; the exposure expression below
		// asks the shared scanner for the camera again.
		ICCamera camera = ICScanner.getSharedInstance().getCamera();

		setPreferredSize( new Dimension( 280, 130 ) );
		setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "Preview" ),
		        BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) ) );

		//
		// create exposure time controls
		//

		double exposure =
		        ( ICScanner.getSharedInstance().getCamera().getExposure_sec()
		                * ( ( ICScanner.getSharedInstance().getCamera().getBinning() * ICScanner.getSharedInstance().getCamera()
		                        .getBinning() ) / 16.0 ) );

		// The starting exposure above is exposure_sec * binning^2 / 16, so binning 4 leaves it
		// unchanged; for example, 0.4 s at binning 2 gives 0.4 * 4 / 16 = 0.1 s.
		double minExposure = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMinExposureTime_secs();
		double maxExposure = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMaxExposureTime_secs();
		double exposureStepSize = 0.10;

		// Raises the start value to the configured minimum so the spinner model does not begin
		// below its lower bound.
		if( exposure < minExposure ) {
			exposure = minExposure;
		}

		// Confocal systems step by 0.10 s and all others by 0.02 s.
		if( !BaseApplication.getInstance().isConfocal() ) {
			exposureStepSize = 0.02;
		}

		m_ExposureTimeSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(exposure,  // value
		                                                                           minExposure,               // min
		                                                                           maxExposure,               // max
		                                                                           exposureStepSize ) );      // step

		// Fixes the spinner at 140 pixels wide and the standard widget height, so GridBagLayout
		// neither grows nor shrinks it.
		Dimension standardSize = new Dimension( 140, UIUtility.getDefaultWidgetHeight() );
		m_ExposureTimeSpinner.setMaximumSize( standardSize );
		m_ExposureTimeSpinner.setMinimumSize( standardSize );
		m_ExposureTimeSpinner.setPreferredSize( standardSize );
        m_ExposureTimeSpinner.enforceLimits( true );

		// The cast assumes the spinner uses a JSpinner.DefaultEditor; any other editor type would
		// throw a ClassCastException here.
		m_ExposureTimeField = ( (JSpinner.DefaultEditor)m_ExposureTimeSpinner.getEditor() ).getTextField();
		m_ExposureTimeField.setEditable( true );

		NumberFormatter formatter = null;
		if( BaseApplication.getInstance().isConfocal() ) {
			// Confocal values show three decimals and other values show four, which matches the
			// finer 0.02 s step used off confocal systems.
			formatter = new NumberFormatter( new DecimalFormat( "###########0.000" ) );
		} else {
			formatter = new NumberFormatter( new DecimalFormat( "###########0.0000" ) );
		}
		// Setting the value class to double makes the formatter produce numbers of the type the
		// spinner model and the Double casts expect.
		formatter.setValueClass( double.class );

		// One formatter serves the default, display and edit states, so the text looks the same
		// whether or not the field has focus.
		DefaultFormatterFactory factory = new DefaultFormatterFactory( formatter, formatter, formatter );
		m_ExposureTimeField.setFormatterFactory( factory );

		// Commits typed text when the user tabs or clicks away without pressing Enter.
		m_ExposureTimeField.addFocusListener( new FocusAdapter() {

			public void focusLost( FocusEvent e ) {
				_setExposureTime();
			}

		} );

		m_ExposureTimeField.addKeyListener( new KeyListener() {

			public void keyTyped( KeyEvent e ) {
			}

			public void keyPressed( KeyEvent e ) {
				int keyCode = e.getKeyCode();
				// Enter commits the text at once; the other key events are ignored.
				if( keyCode == KeyEvent.VK_ENTER ) {
					_setExposureTime();
				}
			}

			public void keyReleased( KeyEvent e ) {
			}

		} );

		//
		// create resolution (binning) controls
		//

		m_ResolutionSpinner = new JSpinner();
		// A new SpinnerListModel holds a single placeholder string until the binning list below
		// replaces it.
		m_ResolutionSpinner.setModel( new SpinnerListModel() );

		//
		// create button for clearing this scan area
		//

		m_ClearButton = new JButton( "Clear" );
		m_ClearButton.setToolTipText( "Remove the currently defined preview scan area" );
		// Clears the preview area in the plate viewer and then hides this panel's parent
		// container, so the panel must already be added to a parent.
		m_ClearButton.addActionListener( new ActionListener() {

			public void actionPerformed( ActionEvent e ) {

				// clear the current preview scan area
				BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().clearPreviewScanArea();

				// hide the preview setup panel
				PreviewParameterSetupPanel.this.getParent().setVisible( false );

			}

		} );

		//
		// populate spinner with resolutions
		//

		ArrayList< _BinningLevel > binningLevelList = new ArrayList< PreviewParameterSetupPanel._BinningLevel >();
		// Stays null when the camera's maximum binning is below 4, or when building that level
		// threw an exception.
		_BinningLevel defaultBinningLevel = null;
		// Offers levels 1 through getMaxBinningX() inclusive; only the X maximum and the X pixel
		// size are used.
		for( int i = 1; i <= camera.getMaxBinningX(); i++ ) {
			try {
				_BinningLevel binningLevel = new _BinningLevel( i, camera.getPixelSizeX_um() );
				binningLevelList.add( binningLevel );
				if( i == m_DefaultBinning ) {
					defaultBinningLevel = binningLevel;
				}
			} catch( Exception e ) {
				// A level that fails to build is logged and skipped, and the loop goes on with the
				// next level.
				Debug.warn( this, "Exception populating resolution spinner in preview panel" );
			}
		}
		// With an empty list the placeholder model stays in place, and getPreviewBinning then
		// returns 1 because its value is not a binning level.
		if( binningLevelList.size() > 0 ) {

			// update resolution spinner
			( (SpinnerListModel)m_ResolutionSpinner.getModel() ).setList( binningLevelList );
			if( defaultBinningLevel != null ) {
				m_ResolutionSpinner.setValue( defaultBinningLevel );
			} else {
				// Without level 4 the highest level is chosen; for example, a maximum binning of 2
				// selects the 2x2 entry.
				m_ResolutionSpinner.setValue( binningLevelList.get( binningLevelList.size() - 1 ) );
			}
		}

		//
		// layout panel
		//

		setLayout( new GridBagLayout() );
		// Row index for the grid: labels go in column 0 and controls in column 1.
		int currentRow = 0;

		add( new JLabel( "Exposure Time: ", JLabel.RIGHT ), new GridBagConstraints( 0,           // grid x
		                                                                            currentRow,   // grid y
		                                                                            1,            // gridwidth
		                                                                            1,            // gridheight
		                                                                            0,            // weight x
		                                                                            0,            // weight y
		                                                                            GridBagConstraints.WEST,
		                                                                            GridBagConstraints.BOTH,
		                                                                            new java.awt.Insets( 1, 1, 1, 1 ),
		                                                                            0,
		                                                                            0 ) );

		add( m_ExposureTimeSpinner, new GridBagConstraints( 1,            // grid x
		                                                    currentRow,   // grid y
		                                                    1,            // gridwidth
		                                                    1,            // gridheight
		                                                    0,            // weight x
		                                                    0,            // weight y
		                                                    GridBagConstraints.WEST,
		                                                    GridBagConstraints.BOTH,
		                                                    new java.awt.Insets( 1, 1, 1, 1 ),
		                                                    0,
		                                                    0 ) );

		currentRow++;

		add( new JLabel( "Resolution: ", JLabel.RIGHT ), new GridBagConstraints( 0,           // grid x
		                                                                         currentRow,   // grid y
		                                                                         1,            // gridwidth
		                                                                         1,            // gridheight
		                                                                         0,            // weight x
		                                                                         0,            // weight y
		                                                                         GridBagConstraints.WEST,
		                                                                         GridBagConstraints.BOTH,
		                                                                         new java.awt.Insets( 1, 1, 1, 1 ),
		                                                                         0,
		                                                                         0 ) );

		add( m_ResolutionSpinner, new GridBagConstraints( 1,            // grid x
		                                                  currentRow,   // grid y
		                                                  1,            // gridwidth
		                                                  1,            // gridheight
		                                                  0,            // weight x
		                                                  0,            // weight y
		                                                  GridBagConstraints.WEST,
		                                                  GridBagConstraints.BOTH,
		                                                  new java.awt.Insets( 1, 1, 1, 1 ),
		                                                  0,
		                                                  0 ) );

		currentRow++;

		// The Clear button spans both columns and sits at their right edge at its natural size,
		// because fill is NONE.
		add( m_ClearButton, new GridBagConstraints( 0,            // grid x
		                                            currentRow,   // grid y
		                                            2,            // gridwidth
		                                            1,            // gridheight
		                                            0,            // weight x
		                                            0,            // weight y
		                                            GridBagConstraints.EAST,
		                                            GridBagConstraints.NONE,
		                                            new java.awt.Insets( 1, 1, 1, 1 ),
		                                            0,
		                                            0 ) );
	}

	/**
	 * Return the desired exposure time for the preview scan.
	 * @return The desired exposure time for the preview scan.
	 */

	public float getPreviewExposureTime() {
		// Default to a small exposure in case the spinner has no value
		float preview = 0.01f;
		// If the spinner value is null, 0.01 s is returned.
		float exposure = preview;

		// The cast relies on the number model holding Double values.
		Double val = (Double)m_ExposureTimeSpinner.getValue();
		if( null != val )
			exposure = val.floatValue();

		return exposure;
	}

	/**
	 * Return the desired binning for the preview scan.
	 * @return The desired binning for the preview scan, 1 if none is selected.
	 */

	public int getPreviewBinning() {

		int binning = 1;

		// The instanceof check rejects the placeholder string left in an empty list, so that case
		// yields 1.
		if( m_ResolutionSpinner.getValue() instanceof _BinningLevel ) {
			binning = ( (_BinningLevel)m_ResolutionSpinner.getValue() ).getBinningLevel();
		}

		return binning;
	}

	/**
	 * Updates the exposure values for the selected configuration
	 * @param modality the selected configuration
	 */
	public void updateExposure( final String modality ) {
		// Reads the minimum for the given modality, which may differ from the general minimum used
		// in the constructor.
		double minExposureConfigSpecific =
		        BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMinExposureTime_secs( modality );
		// The current value is raised before the minimum changes, so it already lies within the
		// new bound; for example, 0.05 s with a modality minimum of 0.1 s becomes 0.1 s.
		double newCurrent = Math.max( ( (Double)m_ExposureTimeSpinner.getValue() ).doubleValue(), minExposureConfigSpecific );
		m_ExposureTimeSpinner.setValue( newCurrent );
		m_ExposureTimeSpinner.setMinimum( minExposureConfigSpecific );

	}

	/**
	 * Rebuilds the binning choices from the camera's current maximum binning and pixel size, and
	 * keeps the previous selection where possible.
	 */
	public void refresh() {
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
		// The cast needs the current value to be a binning level; if the placeholder string were
		// still selected, it would throw a ClassCastException.
		_BinningLevel currentBL = (_BinningLevel)( m_ResolutionSpinner.getValue() );

		ArrayList< _BinningLevel > binningLevelList = new ArrayList< PreviewParameterSetupPanel._BinningLevel >();
		_BinningLevel defaultBinningLevel = null;
		// Counting from 0 with i + 1 gives the same levels, 1 through getMaxBinningX(), as the
		// constructor.
		for( int i = 0; i < camera.getMaxBinningX(); i++ ) {
			try {
				_BinningLevel binningLevel = new _BinningLevel( i + 1, camera.getPixelSizeX_um() );
				binningLevelList.add( binningLevel );
				// The fallback choice here is 3x3, not the constructor's 4x4.
				if( i + 1 == 3 ) {
					defaultBinningLevel = binningLevel;
				}
			} catch( Exception e ) {
				Debug.warn( this, "Exception populating resolution spinner in preview panel" );
			}
		}
		if( binningLevelList.size() > 0 ) {
			( (SpinnerListModel)m_ResolutionSpinner.getModel() ).setList( binningLevelList );

			// The entry is rebuilt with the current pixel size, and equality compares description
			// text, so it matches only if both the binning and the formatted size are unchanged;
			// with a new pixel size the fallback is used.
			_BinningLevel checkBL = new _BinningLevel( currentBL.getBinningLevel(), camera.getPixelSizeX_um() );

			if( binningLevelList.contains( checkBL ) ) {
				m_ResolutionSpinner.setValue( checkBL );
			} else if( defaultBinningLevel != null ) {
				m_ResolutionSpinner.setValue( defaultBinningLevel );
			} else {
				// With no 3x3 entry, the highest binning level is selected.
				m_ResolutionSpinner.setValue( binningLevelList.get( binningLevelList.size() - 1 ) );
			}
		}

	}

	/**
	 * Gets the map of objects and/or controls to give to the UnitTestTools
	 */
	public Map< String, Object > getUnitTestSupport() {
		// The keys name each control that the unit test tools look up.
		Map< String, Object > support = new HashMap< String, Object >();
		support.put( "ExposureTimeSpinner", m_ExposureTimeSpinner );
		support.put( "ResolutionSpinner", m_ResolutionSpinner );
		support.put( "ClearButton", m_ClearButton );
		return support;
	}

	private void _setExposureTime() {
		// The text is trimmed and read with Double.parseDouble, not the field's formatter, so
		// grouping or locale symbols make it fail.
		String exposureTimeString = m_ExposureTimeField.getText().trim();
		try {
			double exposureTime = Double.parseDouble( exposureTimeString );
			m_ExposureTimeSpinner.setValue( new Double( exposureTime ));
		} catch( Exception e ) {
			// A parse failure is logged, and the spinner keeps its previous value.
			Debug.warn( this, "Failed to set preview exposure time", e );
		}
	}

	/**
	 * Represents a particular binning level.
	 */

	private class _BinningLevel {

		/**
		 * This integer is what getPreviewBinning returns, not the text shown to the user.
		 */
		private final int m_BinningLevel;
		/**
		 * The text shown in the spinner and used by equals; it stays null if formatting fails.
		 */
		private String m_Description;

		/**
		 * Constructor for a binning level.
		 * @param binningLevel The level of binning.
		 * @param pixelSize The pixel size (in micrometers) of the unbinned camera.
		 */

		public _BinningLevel( int binningLevel, double pixelSize ) {

			m_BinningLevel = binningLevel;

			// The binned pixel size is shown with two decimals.
			NumberFormatter formatter = new NumberFormatter( new DecimalFormat( "###########0.00" ) );
			formatter.setValueClass( double.class );

			try {
				// For example, a 6.45 µm pixel at level 2 gives "12.90 µm (2x2)".
				m_Description =
				        formatter.valueToString( pixelSize * binningLevel ) + " " + "\u00b5m" + " (" + binningLevel + "x"
				                + binningLevel + ")";
			} catch( ParseException e ) {
				Debug.warn( this, "Exception creating binning level: " + e );
			}
		}

		public int getBinningLevel() {
			return m_BinningLevel;
		}

		public String toString() {
			return m_Description;
		}

		/**
		 * Two levels are equal when their descriptions match, which is how refresh finds the
		 * previous choice in a rebuilt list.
		 */
		public boolean equals( Object obj ) {
			if( !( obj instanceof _BinningLevel ) ) {
				return false;
			}

			_BinningLevel other = (_BinningLevel)obj;
			return this.toString().equals( other.toString() );
		}

	}
}
