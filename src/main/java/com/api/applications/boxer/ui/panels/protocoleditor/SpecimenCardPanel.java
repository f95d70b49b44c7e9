/*
 * A wizard card that shows and edits where a slide specimen sits (on the slide or on the
 * coverslip) and how thick it is, for the protocol returned by
 * ProtocolConfig.getCurrentProtocol(). Both updateGuiInfoFromProtocol and setVisible(true) copy
 * protocol values into the widgets through _validationStep. That step disables and resets the
 * widgets when the protocol's device is null or a Plate. retrieveProtocolInfoFromGui writes the
 * widget state back, creating a Specimen if the protocol lacks one. lockUI and unlockUI only
 * toggle enabled state, and unlockUI checks the device type again so plate protocols stay
 * disabled.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Specimen;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.framework.util.Debug;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class SpecimenCardPanel extends ProtocolEditorWizardCard
{
	private final ButtonGroup	m_LocationGroup;
	private final JRadioButton	m_OnSlideRadioButton;
	private final JRadioButton	m_OnCoverSlipRadioButton;
	private final JSpinner				m_SpecimenThicknessSpinner;
	private boolean disableFlag = true;

	public SpecimenCardPanel( BoxerAppWindow parentinternalFrame, IProtocolEditorWizardUI parent, String title )
	{
		super( parentinternalFrame, parent, title );
		m_Description = "Specify the expected location and thickness of samples on microscope slides. Does not apply to plates.";
		updateTitleAndDescription();

		// The spinner starts at 1.0 and allows 0.5 to 100.0 in steps of 0.5. Its text field is
		// made read-only on the next line, so the user can change the value only with the arrow
		// buttons.
		SpinnerModel spinmodel = new SpinnerNumberModel( 1.0, 0.5, 100.0, 0.5 );
		m_SpecimenThicknessSpinner = new JSpinner( spinmodel );
		((JSpinner.DefaultEditor)m_SpecimenThicknessSpinner.getEditor()).getTextField().setEditable( false );
		
		// Setup the UI sizes of the Spinner Widgets
		Dimension spinDim = new Dimension( 100, UIUtility.getDefaultWidgetHeight() );
		m_SpecimenThicknessSpinner.setMaximumSize( spinDim );
		m_SpecimenThicknessSpinner.setMinimumSize( spinDim );
		m_SpecimenThicknessSpinner.setPreferredSize( spinDim );

		m_OnSlideRadioButton = new JRadioButton( "On Slide" );
			
		m_OnCoverSlipRadioButton = new JRadioButton( "On Coverslip" );
		// The coverslip button starts selected so that one location is chosen by default. The
		// ButtonGroup keeps at most one button selected, and clearSelection can leave none
		// selected.
		m_OnCoverSlipRadioButton.setSelected( true );

		m_LocationGroup = new ButtonGroup();
		m_LocationGroup.add(  m_OnSlideRadioButton );
		m_LocationGroup.add(  m_OnCoverSlipRadioButton );

		// Create a subpanel just to hold the widget rows
		final JPanel widgetsPanel = new JPanel();
		this.add( widgetsPanel, BorderLayout.CENTER );

        widgetsPanel.setLayout( new GridBagLayout() );
		
        // The grid has three rows. Row 0 holds the location label in column 0 and On Slide in
        // column 1. Row 1 holds On Coverslip in column 1, under On Slide. Row 2 holds the
        // thickness label, the spinner and the unit label in columns 0 to 2.
        int gridy=0;
		JLabel label = new JLabel( "Specimen location: ", SwingConstants.RIGHT );
		label.setToolTipText( "Specify whether the specimen is located on the surface of the coverslip or slide. Only applies to slides, not plates." );
		widgetsPanel.add( label, new GridBagConstraints(
				0, gridy, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), // external padding
				0, 0 ) ); // internal padding
              
		widgetsPanel.add( m_OnSlideRadioButton, new GridBagConstraints(
				1, gridy, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), // external padding
				0, 0 ) ); // internal padding
		gridy++;
		widgetsPanel.add( m_OnCoverSlipRadioButton, new GridBagConstraints(
				1, gridy, 1, 1, 0.0, 0.0,                             
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), // external padding
				0, 0 ) ); // internal padding
		gridy++;

		label = new JLabel( "Specimen thickness: ", SwingConstants.RIGHT );
		label.setToolTipText( "The expected thicknes of the specimen, in um. Only applies to slides, not plates." );
		widgetsPanel.add( label, new GridBagConstraints(
				0, gridy, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), // external padding
				0, 0 ) ); // internal padding
              
		widgetsPanel.add( m_SpecimenThicknessSpinner, new GridBagConstraints(
				1, gridy, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), // external padding
				0, 0 ) ); // internal padding

		final JLabel lbl = new JLabel( "  \u00B5m", SwingConstants.LEFT );
		widgetsPanel.add( lbl, new GridBagConstraints(
				2, gridy, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), // external padding
				0, 0 ) ); // internal padding
	}

	public void updateGuiInfoFromProtocol()
	{
		final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

		if( protocol != null )
			_validationStep( protocol );
	}

	private void _validationStep( final AcquisitionProtocol protocol )
	{
		final IDevice aDevice = protocol.getDevice();

		// A missing device is handled like a plate. The spinner goes back to 1.0, the location
		// selection is cleared, and all three widgets are disabled. A later
		// retrieveProtocolInfoFromGui would then store on_slide false and a thickness of 1.0.
		if( aDevice == null || aDevice instanceof Plate )
		{
			// These options only apply to slides
			m_SpecimenThicknessSpinner.setEnabled( false );

			m_SpecimenThicknessSpinner.setValue( new Double( "1.0" ) );

			m_LocationGroup.clearSelection();
			m_OnCoverSlipRadioButton.setEnabled( false );
			m_OnSlideRadioButton.setEnabled( false );
		}
		else if( aDevice instanceof Slide )
		{
			// These options only apply to slides
			boolean bOn_slide = false;
			m_SpecimenThicknessSpinner.setEnabled( true );

			if( protocol.getSpecimen() != null )
			{
				final Double expected_thickness = protocol.getSpecimen().getExpected_thickness_um();
				// SpinnerNumberModel.setValue throws IllegalArgumentException for a null value or
				// one outside 0.5 to 100.0. For example, a stored thickness of 0.2 or null is
				// shown as 0.5 instead.
				try
				{
					m_SpecimenThicknessSpinner.setValue( expected_thickness );
				}
				catch( IllegalArgumentException e )
				{
					m_SpecimenThicknessSpinner.setValue( 0.5 );
					Debug.warn( this, "Defaulted to min 0.5" );
				}
				bOn_slide = protocol.getSpecimen().isOn_slide();
			}

			// Enabled state is decided after the values are loaded, and it follows the parent
			// frame's protocol editor lock. Because of this, a locked editor still shows the
			// stored values but greyed out.
			if( m_ParentInternalFrame.isProtocolEditorLocked() )
			{
				// Lock fields if protocol editor is locked
				m_OnSlideRadioButton.setEnabled( false );
				m_OnCoverSlipRadioButton.setEnabled( false );
				m_SpecimenThicknessSpinner.setEnabled( false );
			}
			else
			{
				// Unlock fields if protocol editor is unlocked
				m_OnCoverSlipRadioButton.setEnabled( true );
				m_OnSlideRadioButton.setEnabled( true );
				m_SpecimenThicknessSpinner.setEnabled( true );
			}
			// Selecting one button in the group deselects the other. With no Specimen, bOn_slide
			// stays false, so the coverslip is selected.
			if( bOn_slide )
				m_OnSlideRadioButton.setSelected( true );
			else
				m_OnCoverSlipRadioButton.setSelected( true );

		}
	}
	
	public void retrieveProtocolInfoFromGui()
	{
		final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

		if( protocol != null )
		{
			// The Specimen is created on demand and attached to the protocol before its fields are
			// set. on_slide comes only from the On Slide button, so a cleared group is recorded as
			// false (coverslip).
			Specimen spc = protocol.getSpecimen();
			if( spc == null )
			{
				spc = new Specimen( protocol );
				protocol.setSpecimen( spc );
			}
			spc.setOn_slide( m_OnSlideRadioButton.isSelected() );
			// The cast holds because a SpinnerNumberModel built from double arguments produces
			// Double values.
			spc.setExpected_thickness_um( (Double)m_SpecimenThicknessSpinner.getValue() );
		}
	}

	public void setVisible( boolean isVisible )
	{
		// The card syncs again each time it is shown, so a device change made on another card
		// takes effect here. Hiding the card does not read anything back.
		super.setVisible( isVisible );
		if (isVisible ){
			final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
			if (protocol !=null){
				_validationStep( protocol );
			}
		}
	}

	
	public void lockUI(){
		m_OnSlideRadioButton.setEnabled( false );
		m_OnCoverSlipRadioButton.setEnabled( false );
		m_SpecimenThicknessSpinner.setEnabled( false );
	}
	
	/**
	 * Unlike lockUI, this checks the current protocol's device. The slide-only widgets become
	 * enabled only for a Slide, and they stay disabled for a Plate, a null device or no protocol.
	 * Widget values are not changed here.
	 */
	public void unlockUI(){
		final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if( protocol != null )
		{
			final IDevice aDevice = protocol.getDevice();
			if( aDevice == null || aDevice instanceof Plate )
			{
				// These options only apply to slides
				m_SpecimenThicknessSpinner.setEnabled( false );
				m_OnCoverSlipRadioButton.setEnabled( false );
				m_OnSlideRadioButton.setEnabled( false );
			}
			else if( aDevice instanceof Slide )
			{
				// These options only apply to slides
				m_SpecimenThicknessSpinner.setEnabled( true );
				m_OnCoverSlipRadioButton.setEnabled( true );
				m_OnSlideRadioButton.setEnabled( true );
			}}
		else{
			// These options only apply to slides
			m_SpecimenThicknessSpinner.setEnabled( false );
			m_OnCoverSlipRadioButton.setEnabled( false );
			m_OnSlideRadioButton.setEnabled( false );
			}
	}

	public boolean isDisableFlag() {
		return disableFlag;
	}

	public void setDisableFlag(boolean disableFlag) {
		this.disableFlag = disableFlag;
	}

}
