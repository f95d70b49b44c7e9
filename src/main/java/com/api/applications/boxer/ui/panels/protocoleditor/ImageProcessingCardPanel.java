/*
 * Builds the protocol-editor wizard card for image processing options and moves values between its
 * widgets and the current acquisition protocol. The constructor creates the deconvolution, phase
 * contrast and DIC widgets. It pairs each slider with a text field so that each mirrors the other.
 * It then lays out a deconvolution panel, which is skipped on confocal systems, beside phase
 * contrast and DIC panels whose widgets follow licence checks. updateGuiInfoFromProtocol copies
 * protocol values into the widgets, retrieveProtocolInfoFromGui writes them back, and lockUI and
 * unlockUI toggle editing. A modal dialog holds the noise filter and correction checkboxes, which
 * are card fields that retrieveDeconvolutionInfoFromGUI also pushes into DeconvolutionDefaults.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Deconvolution;
import com.api.applications.boxer.data.protocoldesign.PhaseContrastDIC;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.BoxerComboBox;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.processing.actions.decon.DeconvolutionConstants;
import com.api.image.processing.actions.decon.DeconvolutionDefaults;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;
import com.api.ui.components.FloatTextFieldControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents the layout for the image processing panel

 */
public class ImageProcessingCardPanel extends ProtocolEditorWizardCard
{
	/**
	 * The method combo, cycles spinner and options button are placed on the card itself. The
	 * noise-filtering combo and the four correction checkboxes are placed in the options dialog,
	 * but this class's protocol methods read and write all of them.
	 */
	private final BoxerComboBox m_DeconvolutionMethodComboBox; // user selections (protocol data)
	private final BoxerNumberSpinner m_NumberOfCyclesSpinner;
	private final ActionButton m_OptionsButton;
	private final JCheckBox m_NormalizeIntensityCheckBox;
	private final JCheckBox m_CorrectBleachingCheckBox;
	private final JCheckBox m_ReplaceZLinesCheckBox;
	private final JCheckBox m_SmoothZLinesCheckBox;
	private final BoxerComboBox m_NoiseFilteringComboBox;
	/**
	 * Built once in the constructor and reused each time More Options is pressed; lockUI and
	 * unlockUI reach its OK button through getOKButton.
	 */
	private DeconvolutionOptionsDialog m_DeconvolutionOptionsDialog = null;
	
	// QPI and Phase Contrast widgets
	private final JSlider m_PhaseHighPassSlider;
	/**
	 * Text counterpart of the high-pass slider. The slider holds ten times this value as an
	 * integer, so 12.3 here matches slider position 123.
	 */
	private final FloatTextFieldControl m_PhaseHighPassField;
	private final JCheckBox m_PhaseInvertToggle;
	private final BoxerNumberSpinner m_DICContrastAngleSpinner;
	private final BoxerComboBox m_DICModulationModeComboBox;
	private final JSlider m_DICAbsorptionFactorSlider;
	/**
	 * Text counterpart of the absorption slider, which holds a hundred times this value, so 0.35
	 * here matches slider position 35.
	 */
	private final FloatTextFieldControl m_DICAbsorptionFactorField;
	private final BoxerNumberSpinner m_DICPrismMotionSpinner;
	
	/**
	 * Kept as a field, unlike the other labels, because its enabled state follows the modulation
	 * mode together with the absorption slider and field.
	 */
	private final JLabel m_AbsorptionRateLabel;
	
	/**
	 * Basic Constructor
	 */
	public ImageProcessingCardPanel(BoxerAppWindow parentFrame, IProtocolEditorWizardUI wizardUI, String title)
	{
		super(parentFrame, wizardUI, title);
	  	   
		// Set before updateTitleAndDescription so that call sees this card's text in the inherited
		// field.
		m_Description = "Specify image processing options";
		updateTitleAndDescription();

		/*****************************
		ImageProcessor Deconvolution options
		******************************/		
		Dimension d = new Dimension(200, UIUtility.getDefaultWidgetHeight());
		
		// The option strings come from ProtocolConfigConstants, and the same strings are matched
		// in retrieveDeconvolutionInfoFromGUI, so a new method also needs a branch there.
		m_DeconvolutionMethodComboBox = new BoxerComboBox(ProtocolConfigConstants.DeconvolutionMethods.methods());
		m_DeconvolutionMethodComboBox.setMaximumSize(d);
		m_DeconvolutionMethodComboBox.setMinimumSize(d);
		m_DeconvolutionMethodComboBox.setPreferredSize(d);
		m_DeconvolutionMethodComboBox.setDropDownWidth(250);
		//the model defaults to Erratio; set here to highlight what's going on
		m_DeconvolutionMethodComboBox.setSelectedItem(ProtocolConfigConstants.DeconvolutionMethods.ERATIO.value());

		// Starts at 5 cycles, with a range of 1 to 20 in steps of 1; limits are enforced on the
		// spinner just below.
		BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(5, 1, 20, 1);
		m_NumberOfCyclesSpinner = new BoxerNumberSpinner(model);
		m_NumberOfCyclesSpinner.enforceLimits(true);
		((BoxerSpinnerNumberModel)m_NumberOfCyclesSpinner.getModel()).setSmallIncrement(1.0);
		((BoxerSpinnerNumberModel)m_NumberOfCyclesSpinner.getModel()).setLargeIncrement(5.0);
		m_NumberOfCyclesSpinner.setMaximumSize(d);
		m_NumberOfCyclesSpinner.setMinimumSize(d);
		m_NumberOfCyclesSpinner.setPreferredSize(d);
		
		// All four correction options start checked; _validationStep overwrites them when the
		// protocol carries deconvolution data.
		m_NormalizeIntensityCheckBox = new JCheckBox("Normalize Intensity");
		m_NormalizeIntensityCheckBox.setSelected(true);
		
		m_CorrectBleachingCheckBox = new JCheckBox("Correct Bleaching");
		m_CorrectBleachingCheckBox.setSelected(true);
		
		m_ReplaceZLinesCheckBox = new JCheckBox("Replace Z lines");
		m_ReplaceZLinesCheckBox.setSelected(true);
		
		m_SmoothZLinesCheckBox = new JCheckBox("Smooth Z lines");
		m_SmoothZLinesCheckBox.setSelected(true);
		
		// Narrower size used by the noise-filter combo and, further down, by the modulation combo.
		d = new Dimension(80, UIUtility.getDefaultWidgetHeight());
		
		m_NoiseFilteringComboBox = new BoxerComboBox(ProtocolConfigConstants.NoiseFiltering.noiseFilteringOption());
		m_NoiseFilteringComboBox.setMaximumSize(d);
		m_NoiseFilteringComboBox.setMinimumSize(d);
		m_NoiseFilteringComboBox.setPreferredSize(d);
		// Index 0 is the initial noise level. retrieveDeconvolutionInfoFromGUI only changes the
		// noise settings when the selection matches the HIGH, MEDIUM or LOW text.
		m_NoiseFilteringComboBox.setSelectedIndex(0);
		
		// Created after the noise combo and checkboxes because its constructor places those
		// widgets into its own panels.
		m_DeconvolutionOptionsDialog = new DeconvolutionOptionsDialog();
		
		m_OptionsButton = new ActionButton("More Options...");
		m_OptionsButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The dialog is modal, so this call blocks until OK or Cancel disposes it.
				m_DeconvolutionOptionsDialog.setVisible(true);
			}
		});
		
		/*****************************
		Phase Contrast / QPI Options
		******************************/		
		double highPassInitVal = PhaseContrastDIC.DEFAULT_HIGH_PASS;
		double highPassMin = PhaseContrastDIC.MIN_HIGH_PASS;
		double highPassMax = PhaseContrastDIC.MAX_HIGH_PASS;
		double highPassIncrement = 0.5;

		// JSlider holds only integers, so the range and the start value are scaled by ten to keep
		// one decimal place; the int cast truncates any finer fraction.
		m_PhaseHighPassSlider = new JSlider(JSlider.HORIZONTAL,
				(int)(highPassMin * 10), 
				(int)(highPassMax * 10), 
				(int)(highPassInitVal * 10));

		m_PhaseHighPassSlider.setPreferredSize(new Dimension(60, UIUtility.getDefaultWidgetHeight()));
		// Each slider move copies value/10 into the text field, so 123 becomes 12.3. The field is
		// assigned later in this constructor and is read only when an event arrives.
		m_PhaseHighPassSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				float val = ((JSlider)e.getSource()).getValue();
				m_PhaseHighPassField.setValue(val / 10);
			}
		});
		m_PhaseHighPassSlider.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				//shift + ctrl = +/- 0.1	field
				if(e.isControlDown() && e.isShiftDown()) {
					// A negative rotation (wheel moved up or away) raises the value and a positive
					// one lowers it. The new position is computed from the field, so at 12.3 this
					// gives round(10 * 12.4) = 124.
					if(e.getWheelRotation() < 0)
						m_PhaseHighPassSlider.setValue((int)Math.round(10 * (m_PhaseHighPassField.getValue() + .1)));
					else
						m_PhaseHighPassSlider.setValue((int)Math.round(10 * (m_PhaseHighPassField.getValue() - .1)));
				}//Ctrl + = -/+ 10 for coarser control of slider			field
				else if(e.isControlDown()) {
					// Here the step is 10.0 in field units, or 100 slider positions. JSlider
					// clamps values outside its bounds, so stepping up near the maximum lands on
					// the maximum.
					if(e.getWheelRotation() < 0)
						m_PhaseHighPassSlider.setValue((int)Math.round(10 * (m_PhaseHighPassField.getValue() + 10.0)));
					else
						m_PhaseHighPassSlider.setValue((int)Math.round(10 * (m_PhaseHighPassField.getValue() - 10.0)));
				}//No modifier = +/- 1	field
				else {
					// At 12.3 a plain wheel-up gives round(10 * 13.3) = 133, which the change
					// listener shows as 13.3.
					if(e.getWheelRotation() < 0)
						m_PhaseHighPassSlider.setValue((int)Math.round(10 * (m_PhaseHighPassField.getValue() + 1.0)));
					else
						m_PhaseHighPassSlider.setValue((int)Math.round(10 * (m_PhaseHighPassField.getValue() - 1.0)));
				}
			}
		});
		// The field carries the same bounds and start value as the slider, without the factor of
		// ten.
		m_PhaseHighPassField = new FloatTextFieldControl( 4, (float)highPassMin, (float)highPassMax, (float)highPassInitVal);
		m_PhaseHighPassField.setPrecision(1);
		m_PhaseHighPassField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rounds rather than truncates, so float error such as 12.299999 still maps to
				// 123. When the position changes, the slider's change listener writes the snapped
				// value back into this field.
				m_PhaseHighPassSlider.setValue((int)Math.round(10.0 * m_PhaseHighPassField.getValue()));
			}
		});

		m_PhaseInvertToggle = new JCheckBox("Invert phase polarity");
		m_PhaseInvertToggle.setSelected(false);

		double contrastAngleDefault = PhaseContrastDIC.DEFAULT_DIC_CONTRAST_ANGLE;
		double contrastAngleMin	 	= PhaseContrastDIC.MIN_DIC_CONTRAST_ANGLE;
		double contrastAngleMax 	= PhaseContrastDIC.MAX_DIC_CONTRAST_ANGLE;
		double contrastAngleIncr	= 1.0;

		// The default, range and 1-degree step come from PhaseContrastDIC; the limits are enforced
		// just below.
		m_DICContrastAngleSpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel(contrastAngleDefault, contrastAngleMin, contrastAngleMax, contrastAngleIncr));
		m_DICContrastAngleSpinner.enforceLimits(true);

		d = new Dimension(80, UIUtility.getDefaultWidgetHeight());
		
		String[] modulationOpts = ProtocolConfigConstants.DICIntensityModulation.DICIntensityModulationOptions();

		m_DICModulationModeComboBox = new BoxerComboBox(modulationOpts); 
		m_DICModulationModeComboBox.setMaximumSize(d);
		m_DICModulationModeComboBox.setMinimumSize(d);
		m_DICModulationModeComboBox.setPreferredSize(d);
		// The first option is selected before the item listener is attached, so the listener is
		// not called while the absorption slider and field below are still unassigned.
		m_DICModulationModeComboBox.setSelectedItem(modulationOpts[0]);
		m_DICModulationModeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				BoxerComboBox modeCombo = (BoxerComboBox)e.getSource(); 
				// Compares the option text against SCALED rather than an index; only that mode
				// enables the absorption slider, field and label. This listener ignores the QPI
				// licence; _validationStep and unlockUI combine mode and licence when they set
				// these widgets.
				String selected = (String)modeCombo.getModel().getSelectedItem();
				
				boolean isSelected = true;
				if(!selected.equals(ProtocolConfigConstants.DICIntensityModulation.SCALED.text())) isSelected = false;
				
				m_DICAbsorptionFactorSlider.setEnabled(isSelected);
				m_DICAbsorptionFactorField.setEnabled(isSelected);
				m_AbsorptionRateLabel.setEnabled(isSelected);
			}
		});
		
		//Display DIC data modulated by Absorption factor
		m_DICAbsorptionFactorSlider = new JSlider(JSlider.HORIZONTAL,0, 100, 0);
		// The slider runs from 0 to 100 in hundredths of the field value, so position 35 means
		// 0.35.
		m_DICAbsorptionFactorSlider.setPreferredSize(new Dimension(80, UIUtility.getDefaultWidgetHeight()));
		m_DICAbsorptionFactorSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				float val = ((JSlider)e.getSource()).getValue();
				// Divides by 100, so position 35 shows as 0.35 in the field.
				m_DICAbsorptionFactorField.setValue(val / 100);
			}
		});		
		m_DICAbsorptionFactorSlider.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				//shift + ctrl = +/- 0.01	field
				if(e.isControlDown() && e.isShiftDown()) {
					// Shift+Ctrl steps by one slider position, so at 0.35 a wheel-up gives
					// round(100 * 0.36) = 36.
					if(e.getWheelRotation() < 0)
						m_DICAbsorptionFactorSlider.setValue((int)Math.round(100 * (m_DICAbsorptionFactorField.getValue() + .1 * .1)));
					else
						m_DICAbsorptionFactorSlider.setValue((int)Math.round(100 * (m_DICAbsorptionFactorField.getValue() - .1 * .1)));
				}//Ctrl = +/- 1	field
				else if(e.isControlDown()) {
					// Ctrl steps by 1.0, which is the whole slider range, so one notch reaches an
					// end after clamping. For example, 0.35 up gives 135, which is clamped to 100.
					if(e.getWheelRotation() < 0)
						m_DICAbsorptionFactorSlider.setValue((int)Math.round(100 * (m_DICAbsorptionFactorField.getValue() + 1.0)));
					else
						m_DICAbsorptionFactorSlider.setValue((int)Math.round(100 * (m_DICAbsorptionFactorField.getValue() - 1.0)));
				}//No modifier = +/- 0.1	field
				else {
					// A plain wheel step is 0.1, or ten positions, so 0.35 becomes 45 going up or
					// 25 going down.
					if(e.getWheelRotation() < 0)
						m_DICAbsorptionFactorSlider.setValue((int)Math.round(100 * (m_DICAbsorptionFactorField.getValue() + .1)));
					else
						m_DICAbsorptionFactorSlider.setValue((int)Math.round(100 * (m_DICAbsorptionFactorField.getValue() - .1)));
				}
			}
		});
		
		// The slider starts at position 0 whatever DEFAULT_DIC_ABSORPTION is. _validationStep
		// later sets the slider from the protocol, and the slider's listener then updates this
		// field.
		m_DICAbsorptionFactorField = new FloatTextFieldControl( 4, (float)PhaseContrastDIC.MIN_DIC_ABSORPTION, (float)PhaseContrastDIC.MAX_DIC_ABSORPTION, (float)PhaseContrastDIC.DEFAULT_DIC_ABSORPTION);
		m_DICAbsorptionFactorField.setPrecision(2);
		m_DICAbsorptionFactorField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rounds to the nearest slider position, so 0.289 gives 29, and the slider
				// listener then shows 0.29.
				m_DICAbsorptionFactorSlider.setValue((int)Math.round(m_DICAbsorptionFactorField.getValue() * 100.0));
			}
		});
		
		m_AbsorptionRateLabel = new JLabel("Absorption rate:", SwingConstants.RIGHT);
		m_AbsorptionRateLabel.setToolTipText("Scaling Factor used to modulate DIC with Amplitude data [0.0 - 1.0]");
		
		//the absorption rate is only used by the scaled modulation mode
		if(m_DICModulationModeComboBox.getSelectedItem().equals(modulationOpts[2])) {
			m_DICAbsorptionFactorSlider.setEnabled(true);		//some initial state condition
			m_DICAbsorptionFactorField.setEnabled(true);		//some initial state condition
			m_AbsorptionRateLabel.setEnabled(true);
		}else {
			m_DICAbsorptionFactorSlider.setEnabled(false);		//some initial state condition
			m_DICAbsorptionFactorField.setEnabled(false);		//some initial state condition
			m_AbsorptionRateLabel.setEnabled(false);
		}
		
		double prismAngleInitVal = PhaseContrastDIC.DEFAULT_DIC_PRISM_MOTION;
		double prismAngleMin = PhaseContrastDIC.MIN_DIC_PRISM_MOTION;
		double prismAngleMax = PhaseContrastDIC.MAX_DIC_PRISM_MOTION;
		double prismAngleIncrement = 1.0;
		// setSmallIncrement repeats the 1-degree step on the spinner itself, as the cycles spinner
		// does through its model.
		BoxerSpinnerNumberModel dicPrismMotionSpinnerModel = new BoxerSpinnerNumberModel(prismAngleInitVal, prismAngleMin, prismAngleMax, prismAngleIncrement);
		m_DICPrismMotionSpinner = new BoxerNumberSpinner(dicPrismMotionSpinnerModel);
		m_DICPrismMotionSpinner.setSmallIncrement(prismAngleIncrement);
		m_DICPrismMotionSpinner.enforceLimits(true);

		
		/*****************************
		Panel Layout tasks
		******************************/
		JPanel cardPanel = new JPanel();
		// All option panels are nested inside cardPanel, which takes the centre of this card.
		add(cardPanel, BorderLayout.CENTER);
		cardPanel.setLayout(new GridBagLayout());
		cardPanel.setBorder(new EmptyBorder(20, 0, 0, 0));

		/*****************************
		Deconvolution Panel Layout
		******************************/
		int row = 0;
		int col = 0;

		// Confocal systems get no deconvolution panel. Its widgets and the options dialog still
		// exist, so the protocol methods keep reading and writing them.
		if (!BaseApplication.getInstance().isConfocal()) {

			// The method combo stays enabled either way; only the cycles spinner, its label and
			// the More Options button follow this licence.
			boolean enable = ScanManager.getSharedInstance().is3DDeconvolutionFeatureLicensed();

			JPanel deconvolutionPanel = new JPanel();
			deconvolutionPanel.setLayout(new GridBagLayout());
			deconvolutionPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Deconvolution Options"),
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));

			// Spans two grid rows so it sits beside both the phase contrast and DIC panels; col
			// then moves to 1 so those panels go in the next column.
			cardPanel.add(deconvolutionPanel, new GridBagConstraints(col, 0, 1, 2, 1.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			col++;

			JLabel methodLbl = new JLabel("Method:", JLabel.RIGHT);
			methodLbl.setEnabled(true);
			methodLbl.setToolTipText("Intensity adjustment method used to iteratively resolve the original intensity.");
			deconvolutionPanel.add(methodLbl, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

			m_DeconvolutionMethodComboBox.setEnabled(true);
			deconvolutionPanel.add(m_DeconvolutionMethodComboBox, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			row++;
			
			// Labels holding only spaces act as blank spacer rows between the controls.
			deconvolutionPanel.add(new JLabel("      ", JLabel.RIGHT), 
					new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, 
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0) );
			row++;
			
			JLabel cyclesLbl = new JLabel("Cycles:", JLabel.RIGHT);
			cyclesLbl.setEnabled(enable);
			cyclesLbl.setToolTipText("Maximum number of deconvol0ution iterations.");
			deconvolutionPanel.add(cyclesLbl, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

			m_NumberOfCyclesSpinner.setEnabled(enable);
			deconvolutionPanel.add(m_NumberOfCyclesSpinner, new GridBagConstraints(1, row, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			row++;

			deconvolutionPanel.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			row++;
			
			// row is not advanced after this spacer, so it shares its row with the options button
			// in column 1.
			deconvolutionPanel.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			
			m_OptionsButton.setEnabled(enable);
			deconvolutionPanel.add(m_OptionsButton, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		}

		// the phase contrast and DIC options depend on the QPI license
		boolean enable = ScanManager.getSharedInstance().isIatia_QPI_Licensed();
		
		/*****************************************
		Phase Contrast Panel Layout			(cont.)
		******************************************/
		row 			=  0;		//reset row, for grid layout below
		
		// col is 1 when the deconvolution panel was added and 0 on confocal systems, so this panel
		// takes row 0 of the free column and the DIC panel takes row 1 below it.
		JPanel phaseContrastOpts = new JPanel(); 
		phaseContrastOpts.setLayout(new GridBagLayout());
		cardPanel.add(phaseContrastOpts, 
				new GridBagConstraints(col, row, 1, 1, 1.0, 1.0, 
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0) );
		phaseContrastOpts.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Phase Contrast Options"),
						BorderFactory.createEmptyBorder(2, 2, 2, 2))
				);
		
		// The high-pass, invert and DIC widgets follow the QPI licence read above. The absorption
		// widgets keep the mode-based state set earlier.
		JLabel highPassLbl = new JLabel("High pass filter:", JLabel.RIGHT);
		highPassLbl.setEnabled(enable);
		m_PhaseHighPassSlider.setEnabled(enable);
		m_PhaseHighPassField.setEnabled(enable);
		m_PhaseInvertToggle.setEnabled(enable);
		
		highPassLbl.setToolTipText("High Pass Filter Factor [0. - 100.]");
		phaseContrastOpts.add(highPassLbl, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		phaseContrastOpts.add(m_PhaseHighPassSlider, new GridBagConstraints(1, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		phaseContrastOpts.add(m_PhaseHighPassField, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		phaseContrastOpts.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		// A blank label in column 0 keeps the checkbox in column 1, aligned under the slider.
		phaseContrastOpts.add(new JLabel("     ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		phaseContrastOpts.add(m_PhaseInvertToggle, new GridBagConstraints(1, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		m_PhaseInvertToggle.setToolTipText("Invert the phase");
		
		/**********************************
		DIC Panel Layout			(cont.)
		***********************************/
		row 		= 0;		//reset row, for grid layout below
		
		JPanel dicOpts = new JPanel(); 
		dicOpts.setLayout(new GridBagLayout());
		// Row 1 of the same column, directly under the phase contrast panel.
		cardPanel.add(dicOpts, 
				new GridBagConstraints(col, 1, 1, 1, 1.0, 1.0, 
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0) );
		dicOpts.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("DIC Options"),
						BorderFactory.createEmptyBorder(2, 2, 2, 2))
				);
		
		JLabel contrastAngleLbl = new JLabel("Contrast angle (degrees):", SwingConstants.RIGHT);
		contrastAngleLbl.setEnabled(enable);
		m_DICContrastAngleSpinner.setEnabled(enable);
		
		contrastAngleLbl.setToolTipText("Represents angle of illumination [0.0 - 360.0]");
		dicOpts.add(contrastAngleLbl, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		dicOpts.add(m_DICContrastAngleSpinner, new GridBagConstraints(1, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		dicOpts.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		JLabel prismAngleLbl = new JLabel("Combiner prism (degrees):", SwingConstants.RIGHT);
		prismAngleLbl.setEnabled(enable);
		m_DICPrismMotionSpinner.setEnabled(enable);
		prismAngleLbl.setToolTipText("Angle of Wollaston prism [-90.0 - 90.0]");
		dicOpts.add(prismAngleLbl, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		dicOpts.add(m_DICPrismMotionSpinner, new GridBagConstraints(1, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		dicOpts.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		JLabel modulationLbl = new JLabel("Intensity modulation:", SwingConstants.RIGHT);
		modulationLbl.setEnabled(enable);
		m_DICModulationModeComboBox.setEnabled(enable);
		modulationLbl.setToolTipText("Method of modulating DIC image with Amplitude data");
		dicOpts.add(modulationLbl, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		dicOpts.add(m_DICModulationModeComboBox, new GridBagConstraints(1, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		dicOpts.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		
		// The absorption label, slider and field share the last row. Their enabled state comes
		// from the modulation mode, not from the licence flag used for the rows above.
		dicOpts.add(m_AbsorptionRateLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		dicOpts.add(m_DICAbsorptionFactorSlider, new GridBagConstraints(1, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		dicOpts.add(m_DICAbsorptionFactorField, new GridBagConstraints(2, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
	}
	
	@Override
	public void updateGuiInfoFromProtocol() { 
		// Reads the protocol held by ProtocolConfig; with none current, the widgets keep their
		// present values.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		if (protocol == null) {
			return;
		}
		// All copying happens in _validationStep, which writes protocol values into the widgets.
		_validationStep(protocol);
	}
	
	/**
	 * Copies deconvolution settings only when the protocol has them, then copies the phase
	 * contrast and DIC settings, which need getCombining().getPhaseImage() to return an object.
	 * The stored modulation mode is used as an index into the option array, so it must lie within
	 * that array.
	 */
	private void _validationStep(AcquisitionProtocol protocol) {
		//deconvolutions
		if (protocol.getDeconvolution() != null) {
			//method
			String deconvMethod = protocol.getDeconvolution().getMethod();
			m_DeconvolutionMethodComboBox.setSelectedItem(deconvMethod);
			//normalize
			boolean normalize = protocol.getDeconvolution().isNormalize_intensity();
			m_NormalizeIntensityCheckBox.setSelected(normalize);
			//number of cycles
			int numCycles = protocol.getDeconvolution().getNumber_cycles();
			m_NumberOfCyclesSpinner.setValue(numCycles);
			//correct bleaching
			boolean correctBleach = protocol.getDeconvolution().isCorrect_bleaching();
			m_CorrectBleachingCheckBox.setSelected(correctBleach);
			//replace Z lines
			boolean replaceZLines = protocol.getDeconvolution().isReplace_zlines();
			m_ReplaceZLinesCheckBox.setSelected(replaceZLines);
			//smooth Z lines
			boolean smoothZLines = protocol.getDeconvolution().isSmooth_zlines();
			m_SmoothZLinesCheckBox.setSelected(smoothZLines);
			//noise filtering
			String noiseFiltering = protocol.getDeconvolution().getNoise_filtering();
			m_NoiseFilteringComboBox.setSelectedItem(noiseFiltering);
		}
		//Phase Contrast / QPI parameters
		PhaseContrastDIC phaseContrastData = protocol.getCombining().getPhaseImage();
		// The slider is set first so that its listener puts a one-decimal value into the field;
		// the next line then writes the exact stored value into the field.
		m_PhaseHighPassSlider.setValue((int)Math.round(phaseContrastData.getHighPassFilter() * 10.0));
		m_PhaseHighPassField.setValue(phaseContrastData.getHighPassFilter());
		m_PhaseInvertToggle.setSelected(phaseContrastData.getInvertPhase());
		// The stored float is widened to Double because retrieveProtocolInfoFromGui casts the
		// spinner value back to Double.
		m_DICContrastAngleSpinner.setValue(Float.valueOf(phaseContrastData.getDICContrastAngle()).doubleValue());	
		// This rounds to the nearest hundredth, so a factor such as 0.289 gives slider 29, and the
		// slider listener then sets the field to 0.29.
		m_DICAbsorptionFactorSlider.setValue((int)Math.round(phaseContrastData.getDICAbsorptionFactor() * 100.0));		
		m_DICPrismMotionSpinner.setValue(Float.valueOf(phaseContrastData.getDICPrismMotion()).doubleValue());
		
		String[] modulationOpts = ProtocolConfigConstants.DICIntensityModulation.DICIntensityModulationOptions();

		// Selecting the mode may fire the combo's item listener, which enables the absorption
		// widgets by mode alone. The block below then sets them again with the licence taken into
		// account.
		m_DICModulationModeComboBox.setSelectedItem(modulationOpts[phaseContrastData.getDICModulationMode()]);
		
		boolean enable = ScanManager.getSharedInstance().isIatia_QPI_Licensed();
		// Mode 2 with a QPI licence enables the absorption widgets; any other mode, or a missing
		// licence, disables them.
		if(phaseContrastData.getDICModulationMode() == 2
				&& enable){
			m_DICAbsorptionFactorSlider.setEnabled(true);
			m_DICAbsorptionFactorField.setEnabled(true);
			m_AbsorptionRateLabel.setEnabled(true);
		}else{
			m_DICAbsorptionFactorSlider.setEnabled(false);
			m_DICAbsorptionFactorField.setEnabled(false);
			m_AbsorptionRateLabel.setEnabled(false);
		}
	}

	@Override
	public void retrieveProtocolInfoFromGui()  {
		// Same early return as updateGuiInfoFromProtocol when no protocol is current.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		if (protocol == null) {
			return;
		}
		
		//Phase Contrast / QPI parameters
		PhaseContrastDIC phaseData = protocol.getCombining().getPhaseImage();
		// Values are taken from the text fields, not the sliders; the listeners keep the two in
		// step.
		phaseData.setHighPassFilter(m_PhaseHighPassField.getValue());
		phaseData.setInvertPhase(m_PhaseInvertToggle.isSelected());
		//  DIC settings
		phaseData.setDICContrastAngle(((Double)m_DICContrastAngleSpinner.getValue()).floatValue());
		// The mode is passed as its option text, whereas _validationStep reads it back from the
		// protocol as an index.
		phaseData.setDICModulationMode((String)m_DICModulationModeComboBox.getSelectedItem());
		phaseData.setDICAbsorptionFactor(m_DICAbsorptionFactorField.getValue());
		phaseData.setDICPrismMotion(((Double)m_DICPrismMotionSpinner.getValue()).floatValue());
		
		//deconvolutions
		Deconvolution data = protocol.getDeconvolution();
		if (data == null) {
			return;
		}
		//deconv method
		data.setMethod((String)m_DeconvolutionMethodComboBox.getSelectedItem());
		//noise filtering
		data.setNoise_filtering((String)m_NoiseFilteringComboBox.getSelectedItem());
		//deconv cycles
		int deconvNumCycles = (Integer)m_NumberOfCyclesSpinner.getValue();
		data.setNumber_cycles(deconvNumCycles);
		//Z lines
		data.setReplace_zlines(m_ReplaceZLinesCheckBox.isSelected());
		data.setSmooth_zlines(m_SmoothZLinesCheckBox.isSelected());
		//intensity
		data.setNormalize_intensity(m_NormalizeIntensityCheckBox.isSelected());
		data.setCorrect_bleaching(m_CorrectBleachingCheckBox.isSelected());
	}
	
	/**
	 * Disables every editing widget on the card and in the dialog, including the dialog's OK
	 * button; the dialog's Cancel button is left as it is.
	 */
	@Override
	public void lockUI(){
		//Deconvolution Options panel widgets
		m_DeconvolutionMethodComboBox.setEnabled(false);
		m_NumberOfCyclesSpinner.setEnabled(false);
		m_NormalizeIntensityCheckBox.setEnabled(false);
		m_CorrectBleachingCheckBox.setEnabled(false);
		m_ReplaceZLinesCheckBox.setEnabled(false);
		m_SmoothZLinesCheckBox.setEnabled(false);
		m_NoiseFilteringComboBox.setEnabled(false);
		m_DeconvolutionOptionsDialog.getOKButton().setEnabled(false);
		//QPI and Phase Contrast panel widgets
		m_PhaseHighPassSlider.setEnabled(false);
		m_PhaseHighPassField.setEnabled(false);
		m_PhaseInvertToggle.setEnabled(false);
		m_DICContrastAngleSpinner.setEnabled(false);		
		m_DICModulationModeComboBox.setEnabled(false);
		m_DICAbsorptionFactorSlider.setEnabled(false);
		m_DICAbsorptionFactorField.setEnabled(false);
		m_DICPrismMotionSpinner.setEnabled(false);
		
		m_AbsorptionRateLabel.setEnabled(false);
	}
	
	/**
	 * Re-enables widgets by licence. The method combo, correction checkboxes, noise combo and
	 * dialog OK button are always enabled. The cycles spinner needs the 3D deconvolution licence,
	 * and the phase and DIC widgets need the QPI licence.
	 */
	@Override
	public void unlockUI()
	{
		//re-enable the options that the licensed features allow
		boolean enable3DDeconv = ScanManager.getSharedInstance().is3DDeconvolutionFeatureLicensed();
		boolean enableQPIplus = ScanManager.getSharedInstance().isIatia_QPI_Licensed();
        // Without the licence the spinner is not touched, so after lockUI it stays disabled.
        if (enable3DDeconv) {
            m_NumberOfCyclesSpinner.setEnabled(true);
        }
        m_DeconvolutionMethodComboBox.setEnabled(true);
		m_NormalizeIntensityCheckBox.setEnabled(true);
		m_CorrectBleachingCheckBox.setEnabled(true);
		m_ReplaceZLinesCheckBox.setEnabled(true);
		m_SmoothZLinesCheckBox.setEnabled(true);
		m_NoiseFilteringComboBox.setEnabled(true);
		m_DeconvolutionOptionsDialog.getOKButton().setEnabled(true);
		//QPI + Phase Contrast
		if(enableQPIplus) {
			m_PhaseHighPassSlider.setEnabled(true);
			m_PhaseHighPassField.setEnabled(true);
			m_PhaseInvertToggle.setEnabled(true);
			m_DICContrastAngleSpinner.setEnabled(true);
			m_DICModulationModeComboBox.setEnabled(true);
			m_DICPrismMotionSpinner.setEnabled(true);
		}
		
		// The absorption widgets need both the SCALED mode text and the QPI licence, matching the
		// rule in _validationStep.
		boolean enable = false;
		String selected = (String)m_DICModulationModeComboBox.getModel().getSelectedItem();
		if(selected.equals(ProtocolConfigConstants.DICIntensityModulation.SCALED.text()) && enableQPIplus) enable = true;
		
		if(enable) {
			m_DICAbsorptionFactorSlider.setEnabled(true);
			m_DICAbsorptionFactorField.setEnabled(true);
			m_AbsorptionRateLabel.setEnabled(true);
		} else {
			m_DICAbsorptionFactorSlider.setEnabled(false);
			m_DICAbsorptionFactorField.setEnabled(false);
			m_AbsorptionRateLabel.setEnabled(false);
		}
	}
	
	/**
	 * Pushes the deconvolution widgets into class-level settings on DeconvolutionDefaults rather
	 * than into the protocol. Each value has a fallback: the method defaults to enhanced ratio,
	 * the cycle count to 10, and an unmatched noise level leaves the earlier noise settings in
	 * place.
	 */
	public void retrieveDeconvolutionInfoFromGUI() {
        
        //
        // Set deconvolution methods
        //
        String method_str = (String)m_DeconvolutionMethodComboBox.getSelectedItem();
        
        // Stays enhanced ratio both for a null selection, which logs a warning, and for text that
        // matches none of the four branches, which logs nothing.
        int method = DeconvolutionConstants.DECON_METHOD_ENHANCED_RATIO;
        if (method_str != null) {

            if (method_str.equals(ProtocolConfigConstants.DeconvolutionMethods.RATIO.value())) {
                method = DeconvolutionConstants.DECON_METHOD_RATIO;

            } else if (method_str.equals(ProtocolConfigConstants.DeconvolutionMethods.ERATIO.value())) {
                method = DeconvolutionConstants.DECON_METHOD_ENHANCED_RATIO;

            } else if (method_str.equals(ProtocolConfigConstants.DeconvolutionMethods.ADDITIVE.value())) {
                method = DeconvolutionConstants.DECON_METHOD_ADDITIVE;

            } else if (method_str.equals(ProtocolConfigConstants.DeconvolutionMethods.EADDITIVE.value())) {
                method = DeconvolutionConstants.DECON_METHOD_ENCHANCED_ADDITIVE;
            }

        } else {
        	Debug.warn(this, 
        			"Deconvolution method has not been defined, use the default method: " 
        			+ ProtocolConfigConstants.DeconvolutionMethods.ERATIO.value());            
        }
        
        // Written on every call, so the fallback method replaces any earlier setting.
        DeconvolutionDefaults.setMethod(method);

        //
        // Set deconvolution number of cycles
        //
        int cycles = 10;
        
        // The spinner's range is 1 to 20, so the fallback to 10 applies only if it returns 0 or
        // less; a value of 5 passes through as 5.
        int cycles_value = (Integer)m_NumberOfCyclesSpinner.getValue();
        if (cycles_value > 0) {
            cycles = cycles_value;
            
        } else {
            Debug.warn(this, 
                    "The number of cycles for deconvolution should be larger then 0; " + 
                    "The value defined '" + cycles_value + "' is not valid. " + 
                    "The default value " + cycles + " will be used");            
        }
        
        DeconvolutionDefaults.setNumberCycles(cycles);

        //
        // Set noise filtering method
        //
        String noise_filtering_method = (String)m_NoiseFilteringComboBox.getSelectedItem();
        
        // Each level sets its method and its own pair of prefilter limits, with the start above
        // the end; MEDIUM, for example, gives 0.200 then 0.050. Only the chosen level's pair is
        // written.
        if (noise_filtering_method != null) {
            if (noise_filtering_method.equals(ProtocolConfigConstants.NoiseFiltering.HIGH.text())) {
                DeconvolutionDefaults.setNoiseFilteringMethod(DeconvolutionConstants.NOISE_FILTERING_HIGH);
                DeconvolutionDefaults.setHighPrefilterLimitStart(0.010F);
                DeconvolutionDefaults.setHighPrefilterLimitEnd(0.001F);
                
            } else if (noise_filtering_method.equals(ProtocolConfigConstants.NoiseFiltering.MEDIUM.text())) {
                DeconvolutionDefaults.setNoiseFilteringMethod(DeconvolutionConstants.NOISE_FILTERING_MEDIUM);
                DeconvolutionDefaults.setMediumPrefilterLimitStart(0.200F);
                DeconvolutionDefaults.setMediumPrefilterLimitEnd(0.0500F);
                
            } else if (noise_filtering_method.equals(ProtocolConfigConstants.NoiseFiltering.LOW.text())) {
                DeconvolutionDefaults.setNoiseFilteringMethod(DeconvolutionConstants.NOISE_FILTERING_LOW);
                DeconvolutionDefaults.setLowPrefilterLimitStart(0.300F);
                DeconvolutionDefaults.setLowPrefilterLimitEnd(0.2200F);
            }            
        }        
        
        //
        // Set actions that should be performed during deconvolution
        //
        DeconvolutionDefaults.setNormalizationCorrectionPerformed(m_NormalizeIntensityCheckBox.isSelected());
        // The correction flags are copied directly from the checkboxes shown in the options
        // dialog.
        DeconvolutionDefaults.setBleachCorrectionPerformed(m_CorrectBleachingCheckBox.isSelected());
        DeconvolutionDefaults.setZLineCorrectionPerformed(m_ReplaceZLinesCheckBox.isSelected());
        DeconvolutionDefaults.setZLineSmoothingPerformed(m_SmoothZLinesCheckBox.isSelected());
    }
	
	/**
	 * Modal dialog holding the outer card's noise-filter combo and correction checkboxes. Edits
	 * change those shared widgets directly, and both buttons only dispose the dialog, so Cancel
	 * does not undo them.
	 */
	private class DeconvolutionOptionsDialog extends JDialog
	{
		private final JButton m_CancelButton;
		private final JButton m_OKButton;
		
		public DeconvolutionOptionsDialog()
		{
			// The owner is the frame containing the inherited m_ParentInternalFrame, and true
			// makes the dialog modal.
			super(JOptionPane.getFrameForComponent((Component)m_ParentInternalFrame), true);
			setTitle("3D Deconvolution Options");
			GuiUtil.centerWindow(this, 300,300);
			setResizable(false);
			
			Container contentPane = getContentPane();
			JPanel dlgPanel = new JPanel();
			dlgPanel.setBorder(GuiUtil.etchedBorder);
			dlgPanel.setLayout(new BorderLayout());
			contentPane.add(dlgPanel, BorderLayout.CENTER);
			
			JPanel optionsPanel = new JPanel();
			optionsPanel.setLayout(new BorderLayout());
			dlgPanel.add(optionsPanel, BorderLayout.CENTER);
			
			JPanel noiseFilteringPanel = new JPanel();
			noiseFilteringPanel.setLayout(new GridBagLayout());
			noiseFilteringPanel.setBorder(new EmptyBorder(10, 0, 10, 0));
			optionsPanel.add(noiseFilteringPanel, BorderLayout.NORTH);
			
			int row = 0;
			noiseFilteringPanel.add(new JLabel("Noise Filtering:", JLabel.RIGHT), 
					new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			
			// A Swing component has only one parent, so adding the card's noise combo here makes
			// this dialog the only place it is shown.
			noiseFilteringPanel.add(m_NoiseFilteringComboBox,
					new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			
			//
			// Add Deconvolution Refinement Options:
			//    Normalize Intensity
			//    Correct for Bleaching
			//    Replace Z lines
			//    Smooth Z lines
			//    
			final JPanel deconvolutionRefinementOptionsPanel = new JPanel();
			deconvolutionRefinementOptionsPanel.setLayout(new GridBagLayout());
			deconvolutionRefinementOptionsPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Correction Options"),
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			
			optionsPanel.add(deconvolutionRefinementOptionsPanel, BorderLayout.CENTER);
			
			int subRow = 0;
			deconvolutionRefinementOptionsPanel.add(m_NormalizeIntensityCheckBox, 
					new GridBagConstraints(0, subRow, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			subRow++;
			deconvolutionRefinementOptionsPanel.add(m_CorrectBleachingCheckBox, 
					new GridBagConstraints(0, subRow, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			subRow++;
			deconvolutionRefinementOptionsPanel.add(m_ReplaceZLinesCheckBox, 
					new GridBagConstraints(0, subRow, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			subRow++;
			deconvolutionRefinementOptionsPanel.add(m_SmoothZLinesCheckBox, 
					new GridBagConstraints(0, subRow, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			
			
			m_OKButton = new JButton("   OK   ");
			m_OKButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// dispose releases the window; the same dialog object is shown again by the
					// next setVisible(true).
					DeconvolutionOptionsDialog.this.dispose();
				}
			});

			m_CancelButton = new JButton("Cancel");
			m_CancelButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					DeconvolutionOptionsDialog.this.dispose();
				}
			});

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(m_OKButton);
			buttonPanel.add(m_CancelButton);

			JPanel southPanel = new JPanel();
			southPanel.setLayout(new BorderLayout());
			southPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
			southPanel.add(buttonPanel, BorderLayout.CENTER);

			dlgPanel.add(southPanel, BorderLayout.SOUTH);
		}
		
		public JButton getOKButton()		//used when locking and unlocking the card
		{
			return m_OKButton;
		}
	}
		

}
