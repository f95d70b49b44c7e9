/*
 * Provides a Swing panel for editing one imaging channel, a Wavelength: its label, excitation and
 * emission filters, target type, exposure, AF offset and image mode, plus a nested image-mode
 * parameters panel. When the application is confocal it also builds laser power, open-aperture and
 * aperture controls, and it adds edge-confocal controls only when that mode is licensed.
 * updateGuiInfoFromChannel pushes a Wavelength into the controls with listeners muted through
 * m_IsListening. retrieveChannelInfoFromGui reads the controls back into a caller's Wavelength, or
 * into a default one that the listeners use to validate the current selection. Aperture limits
 * come from the lens selected in the protocol editor and the scan manager's lens map, and edge
 * widths are kept in NonProtocolModel by channel index.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.EmFilterComboBoxModel;
import com.api.applications.boxer.ui.components.userdefined.ExFilterComboBoxModel;
import com.api.applications.boxer.ui.components.userdefined.ExposureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ImageTypeBaseComboBox;
import com.api.applications.boxer.ui.components.userdefined.TargetTypeComboBoxModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.utils.ProtocolFormatters;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.ui.components.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class ChannelEditPanel extends JPanel
implements PropertyChangeListener
{

	/**
	 * Controls from the laser power spinner down to the edge-confocal widgets exist only on a
	 * confocal application, and the edge-confocal ones also need a license. Code that touches them
	 * is reached only on those paths or checks them for null first.
	 */
	private JTextField m_LabelField;

	private JComboBox<ComboBoxItem> m_EmComboBox;
	private JComboBox<ComboBoxItem> m_ExComboBox;
	private JComboBox<ComboBoxItem> m_TargetTypeComboBox;
	private ExposureSpinner m_ExpSpinner;
	private JComboBox<ComboBoxItem> m_ImageTypeComboBox;
	private ImgParamsEditorPanel m_ImgParamsPanel;
	private JCheckBox m_OpenAperture;
	private BoxerNumberSpinner m_LaserPowerSpinner;
	private ApertureSpinner m_ApertureSpinner;
	private JLabel m_ApertureSpinnerLabel;
	private BoxerNumberSpinner m_AFOffsetSpinner;
	/**
	 * Last edge width, in rows, that was copied from the aperture. The aperture spinner listener
	 * keeps the edge-width spinner following the aperture only while the two values still match.
	 */
	private double m_ApertureRows;

	private JCheckBox m_EdgeConfocalMode;
	private JLabel m_EdgeConfocalRowsLabel;
	private BoxerNumberSpinner m_EdgeConfocalRows;

	/**
	 * Cleared while the panel sets controls itself, so that the combo box, spinner and checkbox
	 * listeners that check it do not treat those changes as user edits.
	 */
	private boolean m_IsListening = true;
	/**
	 * Chooses how _updateAperture fills the aperture spinner: false resets it to 3.0 AU, true
	 * applies the channel's stored row count. Nothing in this class sets it back to false.
	 */
	private boolean m_IsInitialized = false;

	/** This gets updated in retrieveChannelInfoFromGui() */
	private boolean m_EdgeConfocalIsAllowed = false;


	public ChannelEditPanel()
	{
		_init();
	}

	/**
	 * Re-fires the "EDITZSTACK" events from m_ImgParamsPanel with the same name and values, so
	 * listeners registered on this panel receive them. Component.firePropertyChange drops the
	 * event when the old and new values are equal and non-null.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		firePropertyChange(
				evt.getPropertyName(),
				evt.getOldValue(),
				evt.getNewValue()
				);
	}

	/**
	 * A positive width is returned unchanged. Zero or a negative value, such as the -1 named in
	 * the tooltip, is replaced by a width derived from the current lens and camera.
	 */
	private double checkEdgeWidth(double val)
	{
		if (val > 0)
		{
			return val;
		}
		ICLen currentLens = ScanManager .getSharedInstance() .getCurrentLens();
		// Worked example with magnification 20 and NA 0.75: 200/20 = 10, so rows = 10 * 2 * 0.75 =
		// 15, which the cap below cuts to 5.
		double rows = (200 / currentLens.getMagnification()) * 2 * currentLens.getNA();
		if (rows > 5) // limit to 5
		{
			rows = 5;
		}
		// Continuing the example: 5 / (2 * 10) = 0.25. With a camera pixel of 6.5 um the object
		// pixel is 6.5/20 = 0.325, so val2 = 0.305 / 0.25 / 0.325 ≈ 3.75.
		double aperture_AU = rows / (2 * (200 / currentLens.getMagnification()));
		double val2 = 0.305 / aperture_AU / (ICScanner .getSharedInstance() .getCamera() .getCCDPixelSizeX_um() / currentLens .getMagnification());
		// Setting the spinner fires its change listener, which calls this method again. When the
		// new value is positive, that second call returns at once.
		m_EdgeConfocalRows.setValue( val2 );
		return val2;
	}

	public void updateGuiInfoFromChannel( Wavelength channelInfo )
	{
		if (channelInfo == null)
		{
			return;
		}

		// Listeners are muted for the whole update and unmuted in finally, so an exception part
		// way through still leaves them active.
		m_IsListening = false;
		try
		{
			if (! channelInfo.getOpenAperture())
			{
				// A channel with a closed aperture has real row data, so _updateAperture must
				// apply the stored rows rather than reset the spinner to 3 AU.
				m_IsInitialized = true;
			}
			String wave = channelInfo.getExFilterName();

			m_LabelField.setText( channelInfo.getLabel_Em() );
			m_EmComboBox .getModel() .setSelectedItem( new ComboBoxItem( channelInfo.getEmFilterName() ) );
			m_ExComboBox .getModel() .setSelectedItem( new ComboBoxItem( wave ) );
			m_TargetTypeComboBox .getModel() .setSelectedItem( channelInfo.getTargetType() );
			m_ExpSpinner.setValue( channelInfo.getExposure_sec() );

			String imageModeName = channelInfo.getImageModeName();
			m_ImageTypeComboBox .getModel() .setSelectedItem( imageModeName );
			m_ImgParamsPanel.show( imageModeName );
			m_ImgParamsPanel.updateGuiInfoFromChannel( channelInfo );
			m_AFOffsetSpinner .setValue( channelInfo.getFocusOffset_um() );

			if (BaseApplication .getInstance() .isConfocal())
			{
				m_LaserPowerSpinner .setValue( (double) channelInfo.getLaser_power_pct() );
				m_OpenAperture .setSelected( channelInfo.getOpenAperture() );

				if (m_EdgeConfocalMode != null)
				{
					m_EdgeConfocalMode.setSelected(channelInfo.getEdgeConfocalMode());
					m_ApertureRows = channelInfo.getAperture_rows();
					// The edge width is not stored on the Wavelength. It is read from
					// NonProtocolModel by the channel's index, which is where
					// retrieveChannelInfoFromGui writes it.
					double rows = NonProtocolModel.getInstance().getEdgeConfocalRows(channelInfo.getIndex());
					m_EdgeConfocalRows.setValue(rows);
					// The edge width can be edited only when the aperture is closed and
					// edge-confocal mode is checked.
					boolean enabled = ((!channelInfo.getOpenAperture()) && m_EdgeConfocalMode.isSelected());
					m_EdgeConfocalRows.setEnabled(enabled);
					m_EdgeConfocalRowsLabel.setEnabled(enabled);
				}

				_adjustForBrightfield();

				// Must go after _adjustForBrightfield() //
				_updateAperture( channelInfo, channelInfo.getAperture_rows() );
			}
		}
		finally
		{
			m_IsListening = true;
		}
	}

	/**
	 * Enables or disables the confocal controls and sets the exposure floor for the selected
	 * excitation filter. It dereferences the laser power and aperture controls, so it is called
	 * only on confocal paths. It reads the GUI through a default channel, which also refreshes
	 * m_EdgeConfocalIsAllowed before the edge checkbox is enabled.
	 */
	private void _adjustForBrightfield()
	{
		String exFilterName = retrieveChannelInfoFromGui( null ).getExFilterName();
		// Brightfield is recognized only by an exact, case-sensitive match of the excitation
		// filter name.
		boolean isBrightfield = ((exFilterName != null) && exFilterName .equals( "Brightfield" ));

		m_LaserPowerSpinner .setEnabled( ! isBrightfield );

		m_OpenAperture .setEnabled( ! isBrightfield );
		if (m_EdgeConfocalMode != null)
			m_EdgeConfocalMode.setEnabled(m_EdgeConfocalIsAllowed && (! isBrightfield));

		// Enabled when the lens is valid, not brightfield and the aperture is not open //
		{
			// The aperture spinner and its label turn on only when a lens from the lens map is
			// selected, the filter is not brightfield and the aperture is not open.
			boolean enabled = (
					_lensIsValid()
					&& (! isBrightfield)
					&& ! m_OpenAperture .isSelected()
					);
			m_ApertureSpinner .setEnabled( enabled );
			m_ApertureSpinnerLabel .setEnabled( enabled );
		}

		BoxerApplicationConfigInfo config = BoxerConfigEngine .getSharedInstance() .getBoxerApplicationConfigInfo();
		double minExp = config .getMinExposureTime_secs( exFilterName );
		// The value is raised to the filter's minimum before that minimum is applied, so the
		// spinner never holds a value below its own floor. For example, a minimum of 0.01 s turns
		// 0.005 s into 0.01 s.
		double clampedExposureTime = Math .max( minExp, ((Double)m_ExpSpinner .getValue()).doubleValue() );
		m_ExpSpinner .setValue( clampedExposureTime );
		m_ExpSpinner.setMinimum(minExp);
	}

	/**
	 * Copies the controls into channelInfo and returns it. On null it fills a default Wavelength
	 * (open aperture, edge mode off) and does not save the edge width to NonProtocolModel.
	 * Listeners use this null form to build a snapshot of the GUI for validation.
	 */
	public Wavelength retrieveChannelInfoFromGui( Wavelength channelInfo )
	{
		boolean hasCallerChannel = (channelInfo != null);
		if (channelInfo == null)
		{
			// Use a dummy //
			channelInfo = Wavelength .getDefaultWavelength();
			m_EdgeConfocalIsAllowed = false;
			channelInfo.setOpenAperture( true );
			channelInfo.setEdgeConfocalMode( false );
		}

		// The index is captured here because it is overwritten with 0 below, but the edge width
		// must still be stored under the original index.
		int idx = channelInfo.getIndex();
		String nameUniqueID = channelInfo .getName();
		String wave = m_ExComboBox .getModel() .getSelectedItem().toString();
		String eItem = m_EmComboBox .getModel() .getSelectedItem().toString();

		UserDefinedWavelength wavelength_udw = null;
		boolean channelHasBeenMadeUserDefined = false;   // true when ex/em no longer match the named user-defined wavelength //

		if (nameUniqueID != null)
		{
			wavelength_udw = BoxerConfigEngine .getSharedInstance() .getUserDefinedWavelengthConfigInfo() .getUserDefinedWavelengthByName( nameUniqueID );
			if (wavelength_udw != null)
			{
				// The channel counts as changed when either selected filter differs from the
				// user-defined wavelength it is named after.
				channelHasBeenMadeUserDefined = (! wave .equals( wavelength_udw.getExFilterName() ) || ! eItem .equals( wavelength_udw.getEmFilterName() ));
			}
		}

		// The label is copied from the text field first, so the "*" suffix below applies only when
		// the field is empty. For example, a channel named "Name" whose filters change becomes
		// "Name*".
		channelInfo.setLabel( m_LabelField .getText() );

		if (channelHasBeenMadeUserDefined)
		{
			channelInfo.setUser_defined( false );
			channelInfo.setName( null );
			if ((channelInfo .getLabel( false ) == null) || channelInfo .getLabel( false ) .isEmpty())
			{
				if (nameUniqueID != null)
				{
					channelInfo.setLabel( nameUniqueID + "*" );
				}
			}
		}

		channelInfo.setExFilterName( wave );
		channelInfo.setExFilterWavelength_nm( ICFilterWheel .getFilterWavelength_nm( wave, true ));
		channelInfo.setEmFilterName( eItem );
		channelInfo.setEmFilterWavelength_nm( ICFilterWheel .getFilterWavelength_nm( eItem, false ));
		channelInfo.setTargetType( m_TargetTypeComboBox .getSelectedItem().toString() );
		channelInfo.setExposure_sec( ((Double)m_ExpSpinner.getValue()).doubleValue() );
		channelInfo.setImageModeName( m_ImageTypeComboBox.getModel() .getSelectedItem() .toString() );

		// The params panel corrects channelInfo using the fields already set above, such as image
		// mode and exposure, before it writes its own values.
		m_ImgParamsPanel .validateAndCorrect( channelInfo );
		m_ImgParamsPanel .retrieveChannelInfoFromGui( channelInfo );
		// Every channel returned by this method has index 0, whatever it had before.
		channelInfo.setIndex( 0 );

		channelInfo.setFocusOffset_um( ((Double)m_AFOffsetSpinner .getValue()).doubleValue() );

		// Ignore all this if there is no confocal section of GUI //
		if ((m_OpenAperture != null) && (m_ApertureSpinner != null))
		{
			channelInfo.setOpenAperture( m_OpenAperture .isSelected() );

			// NOTE: must be after setOpenAperture() //
			if(channelInfo.getOpenAperture())
				channelInfo.setEdgeConfocalMode(false);
			// The AU value in the spinner becomes a whole row count for the selected excitation
			// filter.
			int rows = ApertureSpinner .apertureToRows( false, wave, (Double)m_ApertureSpinner .getValue() );
			channelInfo.setAperture_rows( rows );
		}
		else
		{
			channelInfo.setOpenAperture( true );
			channelInfo.setEdgeConfocalMode(false);
			// Without confocal controls the channel is always open aperture, with the configured
			// open-aperture row count.
			channelInfo.setAperture_rows( BoxerConfigEngine .getSharedInstance() .getBoxerApplicationConfigInfo() .getOpenApertureNumRows() );
		}

		m_EdgeConfocalIsAllowed = channelInfo.allowsEdgeConfocalMode();
		if (m_EdgeConfocalMode != null)
		{
			// The edge checkbox is applied after the open-aperture setting and wins: a checked box
			// forces the aperture closed.
			channelInfo.setEdgeConfocalMode( m_EdgeConfocalMode .isSelected() );
			if (channelInfo.getEdgeConfocalMode())
			{
				channelInfo.setOpenAperture( false );
			}
			if (hasCallerChannel)
			{
				double rows = (Double)m_EdgeConfocalRows.getValue();
				NonProtocolModel.getInstance().setEdgeConfocalRows( idx, rows );
			}
		}

		if (m_LaserPowerSpinner != null)
		{
			// The percentage is truncated to an int, so 37.9 becomes 37. Without the spinner the
			// channel gets 50.
			channelInfo.setLaser_power_pct( ((Double)m_LaserPowerSpinner .getValue()).intValue() );
		}
		else
		{
			channelInfo.setLaser_power_pct( 50 );
		}

		// This second lookup uses the excitation filter name, not the channel name. The polychroic
		// is null unless a user-defined wavelength with that name has a selected polychroic.
		wavelength_udw = BoxerConfigEngine .getSharedInstance() .getUserDefinedWavelengthConfigInfo() .getUserDefinedWavelengthByName( wave );   // Look up by ex filter //
		if (wavelength_udw != null)
		{
			if (wavelength_udw.getSelectedPolychroic() == null)
			{
				channelInfo.setWave_polychroic( null );
			}
		else
			{
				channelInfo.setWave_polychroic( new Polychroic( channelInfo.getProtocolMemberOwner(), wavelength_udw.getSelectedPolychroic(), null ) );
			}
		}
		else
		{
			channelInfo.setWave_polychroic( null );
		}

		return( channelInfo );
	}


	/**
	 * Lays the controls out in a two-column GridBagLayout, with labels in column 0 and editors in
	 * column 1. gridy advances one row per field, and the shared constraints object is changed in
	 * place as each control is added.
	 */
	private void _init()
	{
		// Set our layout manager
		setLayout( new GridBagLayout() );
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		layoutConstraints.fill = GridBagConstraints.BOTH;

		// LABEL //
		{
			JLabel label = new JLabel( "Name:" );
			label.setHorizontalAlignment( SwingConstants.LEFT );
			label.setToolTipText( "Channel name" );
			layoutConstraints.gridx = 0;
			add( label, layoutConstraints );
		}

		{
			m_LabelField = new JTextField();
			layoutConstraints.gridx = 1;
			add( m_LabelField, layoutConstraints );
		}

		// EXCITATION //
		{
			JLabel excitationLabel = new JLabel( "Excitation:" );
			excitationLabel.setHorizontalAlignment( SwingConstants.LEFT );
			excitationLabel .setToolTipText( "The excitation/illumination channel." );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			add( excitationLabel, layoutConstraints );
		}

		{
			ComboBoxModel< ComboBoxItem > comboBoxModel = new ExFilterComboBoxModel();
			m_ExComboBox = new JComboBox<>( comboBoxModel );
			layoutConstraints.gridx = 1;
			add( m_ExComboBox, layoutConstraints );
		}

		// EMISSION //
		{
			JLabel emissionLabel = new JLabel( "Emission:" );
			emissionLabel.setHorizontalAlignment( SwingConstants.LEFT );
			emissionLabel .setToolTipText( "The emission channel." );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			add( emissionLabel, layoutConstraints );
		}

		{
			ComboBoxModel< ComboBoxItem > comboBoxModel = new EmFilterComboBoxModel();
			m_EmComboBox = new JComboBox<>( comboBoxModel );
			layoutConstraints.gridx = 1;
			add( m_EmComboBox, layoutConstraints );
		}

		// TARGET TYPE //
		{
			JLabel targetTypeLabel = new JLabel( "Target Type:" );
			targetTypeLabel.setHorizontalAlignment( SwingConstants.LEFT );
			targetTypeLabel .setToolTipText( "Target type" );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			add( targetTypeLabel, layoutConstraints );
		}

		{
			ComboBoxModel< ComboBoxItem > comboBoxModel = new TargetTypeComboBoxModel();
			m_TargetTypeComboBox = new JComboBox<>( comboBoxModel );
			layoutConstraints.gridx = 1;
			add( m_TargetTypeComboBox, layoutConstraints );
		}

		// EXPOSURE //
		{
			JLabel expLabel = new JLabel( "Exposure:" );
			expLabel.setHorizontalAlignment( SwingConstants.LEFT );
			expLabel .setToolTipText( "Exposure time in seconds." );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			add( expLabel, layoutConstraints );
		}

		{
			// The exposure listener applies only in 2.5-D image mode. It validates a GUI
			// snapshot's exposure and writes the corrected value back to the spinner, which fires
			// this listener again.
			m_ExpSpinner = new ExposureSpinner( true );
			layoutConstraints.gridx = 1;
			add( m_ExpSpinner, layoutConstraints );

			// In 2.5-D mode the exposure is validated and the spinner shows the corrected value.
			m_ExpSpinner.addChangeListener( new ChangeListener()
			{
				public void stateChanged( ChangeEvent arg0 )
				{
					if(! m_IsListening)
					{
						return;
					}
					String imageMode_name = m_ImageTypeComboBox.getSelectedItem() .toString();
					if((imageMode_name != null) && ImageModeConfig .isMatchingAndValid( imageMode_name, ImageModeConfig .IMAGE_TYPE_2_AND_HALF_D ))
					{
						Wavelength channelInfo = retrieveChannelInfoFromGui( null );
						channelInfo.validateExposure();
						m_ExpSpinner.setValue(channelInfo.getExposure_sec());
					}
				}
			} );
		}

		// Z OFFSET //
		{
			JLabel offsetLabel = new JLabel( "AF Offset:" );
			offsetLabel.setHorizontalAlignment( SwingConstants.LEFT );
			offsetLabel .setToolTipText( "Z offset in um between the AF result and the desired focal plane." );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			add( offsetLabel, layoutConstraints );
		}

		{
			m_AFOffsetSpinner = createEditor(EditorType.OFFSET);
			layoutConstraints.gridx = 1;
			add( m_AFOffsetSpinner, layoutConstraints );
		}

		// IMAGE TYPE //
		{
			JLabel imageModeLabel = new JLabel( "Image Mode:" );
			imageModeLabel .setToolTipText( "Imaging mode for this channel. \"2-D\" is the most common selection." );
			imageModeLabel.setHorizontalAlignment( SwingConstants.LEFT );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			add( imageModeLabel, layoutConstraints );
		}

		{
			m_ImageTypeComboBox = new ImageModeComboBox();
			layoutConstraints.gridx = 1;
			add( m_ImageTypeComboBox, layoutConstraints );
		}

		// Image Modes cards panel //
		{
			// The params panel spans both columns and gets weighty 10, so it takes the extra
			// vertical space. It is sized to its largest card, so switching modes does not change
			// its size.
			m_ImgParamsPanel = new ImgParamsEditorPanel( true );
			m_ImgParamsPanel.setPreferredSize( m_ImgParamsPanel.getMaxSize() );
			m_ImgParamsPanel.addPropertyChangeListener( "EDITZSTACK", this );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			layoutConstraints.gridwidth = 2;
			layoutConstraints.weighty = 10.0;
			add( m_ImgParamsPanel, layoutConstraints );
		}

		// Remembers the deselected excitation filter. If the newly selected one makes the current
		// image mode invalid, it restores the old filter.
		m_ExComboBox.addItemListener( new ItemListener()
		{
			private Object m_OldItem = null;
			public void itemStateChanged( ItemEvent e )
			{
				if(! m_IsListening)
				{
					return;
				}
				// DESELECTED
				if (e.getStateChange() == ItemEvent.DESELECTED)
				{
					m_OldItem = e.getItem();
				}
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					Wavelength channelInfo = retrieveChannelInfoFromGui( null );
					if (! Wavelength.isImagingModeValid( channelInfo.getImageModeName(), channelInfo ))
					{
						m_ExComboBox.setSelectedItem(m_OldItem);
						return;
					}
				}
			}
		});

		if (BaseApplication .getInstance() .isConfocal())
		{
			// When the excitation filter changes, the row count measured under the old filter at
			// the current AU is carried over. _updateAperture then shows those same rows for the
			// new wavelength, or resets to 3 AU if m_IsInitialized is still false.
			m_ExComboBox.addItemListener( new ItemListener()
			{
				private int m_OldRows;
				public void itemStateChanged( ItemEvent e )
				{
					if(! m_IsListening)
					{
						return;
					}
					// DESELECTED
					if (e.getStateChange() == ItemEvent.DESELECTED)
					{
						m_OldRows = ApertureSpinner .apertureToRows( false, e.getItem().toString(), (Double)m_ApertureSpinner .getValue() );
					}
					// SELECTED
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						Wavelength channelInfo = new Wavelength( null );
						String wave = e.getItem().toString();
						channelInfo.setExFilterName( wave );
						channelInfo.setExFilterWavelength_nm( ICFilterWheel .getFilterWavelength_nm( wave, true ));
						// Keep the rows of the previously selected filter //
						channelInfo.setAperture_rows( m_OldRows );
						_updateAperture( channelInfo, channelInfo.getAperture_rows() );
						_adjustForBrightfield();
					}
				}
			});


			m_OpenAperture = new JCheckBox( "Open Aperture" );
			m_OpenAperture .setToolTipText( "Simulate a wide-field image by opening the confocal aperture. Open aperture corresponds to " + BoxerConfigEngine .getSharedInstance() .getBoxerApplicationConfigInfo() .getOpenApertureNumRows() + " rows on the image sensor." );
			m_OpenAperture.setSelected( true );
			// A user toggle marks the aperture as initialized. It then rebuilds the aperture
			// settings from the GUI, or disables the aperture spinner when the selected lens is
			// not in the lens map.
			m_OpenAperture .addItemListener( new ItemListener()
			{
				public void itemStateChanged( ItemEvent e )
				{
					if(! m_IsListening)
					{
						return;
					}
					m_IsInitialized = true;
					if (_lensIsValid())
					{
						Wavelength channelInfo = retrieveChannelInfoFromGui( null );
						_updateAperture( channelInfo, channelInfo.getAperture_rows() );
						_adjustForBrightfield();
					}
					else
					{
						m_ApertureSpinner .setEnabled( false );
						m_ApertureSpinnerLabel .setEnabled( false );

						// The status message appears only on deselection, that is, when the user
						// tries to close the aperture without a usable lens.
						if (e.getStateChange() != ItemEvent.SELECTED)
							BoxerAppWindow .getSharedInstance() .displayStatus( "Aperture spinner is disabled because lens ID " + BoxerAppWindow .getProtocolEditorWizardUI() .getObjectiveCardPanel() .getSelectedLensId() + " cannot be found in lens map" );
					}
					// Opening the aperture clears edge-confocal mode. The edge checkbox listener
					// does the reverse by clearing open aperture.
					if (m_OpenAperture.isSelected() && m_EdgeConfocalMode != null)
					{
						m_EdgeConfocalMode.setSelected(false);
					}
				}
			} );
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			layoutConstraints.gridwidth = 2;
			add( m_OpenAperture, layoutConstraints );

			layoutConstraints.gridx = 0;
			layoutConstraints.gridy += 1;
			layoutConstraints.gridwidth = 1;
			{
				final String LASER_POWER_LABEL = "Laser Power:";
				JLabel laserPowerLabel = new JLabel( LASER_POWER_LABEL );
				laserPowerLabel .setToolTipText( "Illumination laser power on a scale of 1-100%." );
				add( laserPowerLabel, layoutConstraints );
			}

			double LASER_POWER_DEFORMAT_VALUE		= 100;
			double LASER_POWER_MINIMUM				= 1;
			double LASER_POWER_MAXIMUM				= 100;
			double LASER_POWER_STEP_INCREMENT		= 2;

			NumberFormatter laserPowerFormatter = ProtocolFormatters .LaserPowerFormatter;
			// Laser power starts at 100% and is limited to 1–100 in steps of 2.
			m_LaserPowerSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel(
					LASER_POWER_DEFORMAT_VALUE,
					LASER_POWER_MINIMUM,
					LASER_POWER_MAXIMUM,
					LASER_POWER_STEP_INCREMENT  ));
			m_LaserPowerSpinner .enforceLimits( true );
			((BoxerSpinnerNumberEditor)m_LaserPowerSpinner .getEditor()) .getTextField() .setEditable( true );   // allow edits
			m_LaserPowerSpinner .setNumberFormatter( new DefaultFormatterFactory( laserPowerFormatter, laserPowerFormatter, laserPowerFormatter ) );
			m_LaserPowerSpinner .setSmallIncrement( LASER_POWER_STEP_INCREMENT );
			layoutConstraints.gridx = 1;
			add( m_LaserPowerSpinner, layoutConstraints );

			layoutConstraints.gridx = 0;   // Reset for next row //
			layoutConstraints.gridy += 1;
			{
				m_ApertureSpinnerLabel = new JLabel( "Aperture (AU):" );
				m_ApertureSpinnerLabel .setToolTipText( "Confocal aperture size as a multiple of the optical resolution (AU=Airy Disk Unit)." );
				m_ApertureSpinnerLabel .setEnabled( false );
				add( m_ApertureSpinnerLabel, layoutConstraints );
			}

			m_ApertureSpinner = new ApertureSpinner();
			//set min/max values
			m_ApertureSpinner.setModel(new BoxerSpinnerNumberModel( 3, 0, 5, .1));
			NumberFormatter apertureFormatter = new NumberFormatter(new DecimalFormat("#0.00"));
			apertureFormatter .setValueClass( Double.class );
			m_ApertureSpinner .setNumberFormatter( new DefaultFormatterFactory( apertureFormatter, apertureFormatter, apertureFormatter ) );
			layoutConstraints.gridx = 1;
			m_ApertureSpinner.setEnabled(false);
			add( m_ApertureSpinner, layoutConstraints );
			// This listener is not gated by m_IsListening. The edge width follows the aperture's
			// row count only while it still equals the last copied value. For example, with both
			// at 6 rows, moving the aperture to 8 rows moves the edge to 8. An edge width the user
			// set to 10 stays at 10.
			m_ApertureSpinner.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged( ChangeEvent e )
				{
					if (m_EdgeConfocalRows != null && (Double)m_EdgeConfocalRows.getValue() == m_ApertureRows)
					{
						m_ApertureRows = m_ApertureSpinner.getRowsValue();
						m_EdgeConfocalRows.setValue(m_ApertureRows);
					}
				}
			} );

			// Initial aperture setup from the selected ex filter at 3 AU //
			Wavelength channelInfo = new Wavelength( null );
			// This runs while m_IsInitialized is false, so _updateAperture sets the spinner
			// straight to 3.0 AU. The edge controls do not exist yet, so its edge block is
			// skipped.
			String wave = m_ExComboBox .getModel() .getSelectedItem() .toString();
			channelInfo.setExFilterName( wave );
			channelInfo.setExFilterWavelength_nm( ICFilterWheel .getFilterWavelength_nm( wave, true ));
			channelInfo.setAperture_rows( ApertureSpinner .apertureToRows( false, wave, 3.0 ));

			//update values, min/max, etc
			m_IsListening = false;
			try
			{
				_updateAperture( channelInfo, channelInfo.getAperture_rows() );
			}
			finally
			{
				m_IsListening = true;
			}

			if (ScanManager .getSharedInstance() .isEdgeConfocalLicensed())
			{
				// EDGE CONFOCAL MODE
				//
				m_EdgeConfocalMode = new JCheckBox("Edge Confocal");
				m_EdgeConfocalMode.setToolTipText( "Use a background removal technique to improve the confocal image." );
				m_EdgeConfocalMode.setSelected(false);
				m_EdgeConfocalMode .setEnabled( false );
				// This listener is not gated by m_IsListening, so it also runs during
				// updateGuiInfoFromChannel. Checking the box fills in a default width when needed
				// and unchecks open aperture, which fires that checkbox's own listener.
				m_EdgeConfocalMode.addItemListener( new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						if (m_OpenAperture != null)
						{
							if (m_EdgeConfocalMode.isSelected())
							{
								double rows = (Double)m_EdgeConfocalRows.getValue();
								checkEdgeWidth(rows);
								m_OpenAperture.setSelected(false);
								m_EdgeConfocalRows.setEnabled(true);
								m_EdgeConfocalRowsLabel.setEnabled(true);
							}
							else
							{
								m_EdgeConfocalRows.setEnabled(false);
								m_EdgeConfocalRowsLabel.setEnabled(false);
							}
						}
					}
				});
				layoutConstraints.gridx = 0;
				// gridy moves by 2 here, which leaves one empty grid row above the edge checkbox.
				layoutConstraints.gridy += 2;
				layoutConstraints.gridwidth = 2;
				add(m_EdgeConfocalMode, layoutConstraints);

				// EDGE CONFOCAL ROWS
				//
				m_EdgeConfocalRowsLabel = new JLabel("Edge Width:");
				m_EdgeConfocalRowsLabel .setToolTipText( "The distance in rows between the laser line and the readout row. Use -1 to reset the value to the default." );
				layoutConstraints.gridx = 0;
				layoutConstraints.gridy += 1;
				layoutConstraints.gridwidth = 1;
				add( m_EdgeConfocalRowsLabel, layoutConstraints );

				// Edge width starts at 10 rows and runs 0.5–20 in steps of 0.5.
				m_EdgeConfocalRows = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( 10, 0.5,	20, 0.5 ));
				m_EdgeConfocalRows .setToolTipText( "<HTML>The edge width used to calculating background removal.<BR>The offset defaults to the number of rows corresponding to the aperture setting of the channel.<BR>Once changed, the value is 'sticky'. To return to the default value, enter -1." );
				layoutConstraints.gridx = 1;
				layoutConstraints.gridwidth = 2;
				add( m_EdgeConfocalRows, layoutConstraints );
				// Each change is passed to checkEdgeWidth, which replaces a non-positive width
				// with the lens-derived default.
				m_EdgeConfocalRows.addChangeListener( new ChangeListener()
				{
					public void stateChanged( ChangeEvent e )
					{
						double rows = (Double)m_EdgeConfocalRows.getValue();
						checkEdgeWidth(rows);
					}
				} );
			}
		}
	}



	public enum EditorType {ZSLICE, ZSTEP, ZSECTION, OFFSET, FRAME_AVG, DOF_FACTOR };

	/**
	 * Builds a number spinner whose initial value, range, step and formatter depend on the editor
	 * type, with most ranges taken from the application config. Limits are enforced, but the text
	 * field stays editable. The default branch keeps 0–1 in steps of 0.1 with a null formatter.
	 */
	public static BoxerNumberSpinner createEditor( EditorType editorType  )
	{

		// Gather initialization values
		double initialValue = 0;
		double minValue = 0;
		double maxValue = 1;
		double stepValue = 0.1;
		NumberFormatter formatter = null;
		BoxerApplicationConfigInfo config = BoxerConfigEngine .getSharedInstance() .getBoxerApplicationConfigInfo();
		switch (editorType)
		{
		case ZSLICE:
			initialValue = 3;
			minValue = config .getMinZScan();
			maxValue = config .getMaxZScan();
			stepValue = 2;
			formatter = ProtocolFormatters .ZSliceFormatter;
			break;
		case ZSECTION:
			initialValue = 1;
			minValue = 0;
			// The section range is the largest step times the largest slice count. For example, 2
			// um × 100 slices gives 0–200 um.
			maxValue = config .getMaxZStep_um() * config .getMaxZScan();
			stepValue =  config.getZOffsetIncreaseStep();
			formatter = ProtocolFormatters .ZSectionFormatter;
			break;
		case ZSTEP:
			initialValue = 0.5;
			minValue = config .getMinZStep_um();
			maxValue = config .getMaxZStep_um();
			stepValue =  config .getZOffsetIncreaseStep();
			formatter = ProtocolFormatters .ZStepFormatter;
			break;
		case OFFSET:
			initialValue = 0;
			minValue = config.getMinZOffset();
			maxValue = config.getMaxZOffset();
			stepValue = config.getZOffsetIncreaseStep();
			formatter = ProtocolFormatters .ZOffsetFormatter ;
			break;
		// Frame averaging reuses the slice formatter, and the DOF factor below reuses the step
		// formatter.
		case FRAME_AVG:
			initialValue = 1;
			minValue = 1;
			maxValue = 128;
			stepValue = 1;
			formatter = ProtocolFormatters .ZSliceFormatter;
			break;
		case DOF_FACTOR:
			// Parameters
			initialValue = 4;
			minValue = 0.1;
			maxValue = 40;
			stepValue = 1;
			formatter = ProtocolFormatters .ZStepFormatter;
			break;
		default:
			// Do nothing.
			break;
		}

		// Create the spinner
		BoxerNumberSpinner spinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel(
				initialValue,
				minValue,
				maxValue,
				stepValue )  );
		spinner .enforceLimits( true );
		((BoxerSpinnerNumberEditor)spinner .getEditor()) .getTextField() .setEditable( true );   // allow edits

		// Give the spinner a nice format
		spinner .setNumberFormatter( new DefaultFormatterFactory( formatter, formatter, formatter ) );

		return( spinner );
	}


	// Configures the aperture spinner from the selected lens and the channel's ex filter //
	private void _updateAperture( Wavelength channelInfo, int rows )
	{
		// The aperture spinner is configured only when a positive lens ID is selected and found in
		// the lens map. Otherwise it keeps its previous settings, but the edge-width enabling at
		// the end still runs.
		int lensID = BoxerAppWindow .getProtocolEditorWizardUI() .getObjectiveCardPanel() .getSelectedLensId();
		if(lensID > 0)
		{
			LensIdMap lensIdMap = ScanManager .getSharedInstance() .getLensIdMapList() .get( lensID );
			if(lensIdMap != null)
			{
				ICScanner scanner = ICScanner .getSharedInstance();
				ICLen lens = scanner .getICLenList() .getLensById( lensID );
				int lambnm = ICFilterWheel .getFilterWavelength_nm( channelInfo.getExFilterName(), true );
				m_ApertureSpinner .setWavelength( lambnm );
				m_ApertureSpinner .setNA( lens .getNA() );
				// Object-side pixel size is the camera pixel divided by magnification, for example
				// 6.5 um / 20 = 0.325 um.
				m_ApertureSpinner .setPixelSize( scanner .getCamera() .getCCDPixelSizeX_um() / lens .getMagnification() );
				m_ApertureSpinner .setMinRows( lensIdMap .getLineConfocalRowsMin() );
				m_ApertureSpinner .setMaxRows( lensIdMap .getLineConfocalRowsMax() );
				m_ApertureSpinner .setOpenAperture( channelInfo.getOpenAperture() );

				if(m_IsInitialized)
				{
					m_ApertureSpinner.setRowsValue( rows );
				}
				else
				{
					m_ApertureSpinner.setDirectValue( 3.0 );
				}
			}
		}
		if(m_EdgeConfocalMode != null)
		{
			// The edge width is editable only when the aperture is closed, edge mode is checked
			// and the last GUI read allowed edge-confocal mode.
			boolean enabled = ((!m_OpenAperture.isSelected()) && m_EdgeConfocalMode.isSelected() && m_EdgeConfocalIsAllowed);
			m_EdgeConfocalRows.setEnabled(enabled);
			m_EdgeConfocalRowsLabel.setEnabled(enabled);
		}
	}

	private boolean _lensIsValid()
	{
		boolean	isValid = false;

		int lensID = BoxerAppWindow .getProtocolEditorWizardUI() .getObjectiveCardPanel() .getSelectedLensId();
		LensIdMap lensIdMap;
		if ( lensID > 0)     // A positive lens ID that is not in the lens map is treated as unselected //
		{
			if((lensIdMap = ScanManager .getSharedInstance() .getLensIdMapList() .get( lensID )) != null)
			{
				isValid = true;
			}
		}
		return( isValid );
	}


	/**
	 * Image-mode combo box that rejects a mode that is invalid for the current channel settings by
	 * restoring the previously selected item. For 2.5-D it corrects the exposure, and it then
	 * shows the params card for the chosen mode.
	 */
	private class ImageModeComboBox
	extends ImageTypeBaseComboBox
	implements ItemListener
	{
		/**
		 * Starts as the Integer 0 until the first deselection records a real item.
		 */
		Object m_PreviousItem = 0;

		public ImageModeComboBox()
		{
			super();
			addItemListener( this );
		}

		@Override
		public void itemStateChanged( ItemEvent e )
		{
			if(! m_IsListening)
			{
				return;
			}
			// DESELECTED
			if (e.getStateChange() == ItemEvent.DESELECTED)
			{
				m_PreviousItem = e.getItem();
			}

			// SELECTED
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				Wavelength channelInfo = retrieveChannelInfoFromGui( null );
				if (! Wavelength .isImagingModeValid( channelInfo.getImageModeName(), channelInfo ))
				{
					try
					{
						// Any exception from restoring the previous item is caught and ignored,
						// and the method returns without switching the params card.
						getModel().setSelectedItem( m_PreviousItem );
					} catch (Exception exception) { }
					return;
				}
				String imageMode_name = e.getItem().toString();
				if(ImageModeConfig .isMatchingAndValid( imageMode_name, ImageModeConfig .IMAGE_TYPE_2_AND_HALF_D ))
				{
					channelInfo.validateExposure();
					m_ExpSpinner .setValue( channelInfo.getExposure_sec() );
				}
				// A fresh GUI snapshot is read so that the params panel receives the exposure just
				// corrected, before its card is switched to the new mode.
				m_ImgParamsPanel .retrieveChannelInfoFromGui( retrieveChannelInfoFromGui( null ));
				m_ImgParamsPanel .show( imageMode_name );
			}
		}

	}

}
