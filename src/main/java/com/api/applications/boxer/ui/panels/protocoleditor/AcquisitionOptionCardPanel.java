/*
 * Builds the protocol editor wizard card where the user picks the stage scan pattern, optional
 * queuing of a post-scan batch analysis, per-well cell counting, image export options and reports.
 * Settings move both ways between these widgets and the current AcquisitionProtocol:
 * updateGuiInfoFromProtocol loads them through _validationStep, and retrieveProtocolInfoFromGui
 * writes them back. The scan pattern is also written at once whenever the button panel changes it.
 * Cell counting works on one sampled image held in m_LastImageForCellCounting: Sample Now takes
 * it, changes to the area limits or sensitivity recount it, and any image-acquisition event
 * discards it. The panel also acts as the counting manager's acceptor, filtering objects by area
 * in square microns, and fills a ScanSetupInfo for a run through updateScanSetupInfoFromGUI.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.AddTopBatchAnalysisQueue;
import com.api.applications.boxer.data.protocoldesign.Direction;
import com.api.applications.boxer.data.protocoldesign.FieldOffsets;
import com.api.applications.boxer.data.protocoldesign.PlateMap;
import com.api.applications.boxer.data.protocoldesign.PlateMapAcquisitionMode;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.SegmentationParameters;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.components.userdefined.AcquisitionButtonPanel;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.BoxerComboBox;
import com.api.applications.boxer.ui.components.userdefined.ReportList;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.datareview.renderers.ProtocolByChannelRenderer;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.utils.AnalysisProtocolFileChooserFilter;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.managers.CellCountingManager;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImageConstants;
import com.api.image.formats.ScannerImage;
import com.api.iwl.util.Cursors;
import com.api.tools.cellcounting.ICellAcceptor;
import com.api.tools.cellcounting.Segmentation;
import com.api.ui.UIUtility;
import com.api.ui.components.ComboBoxItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A wizard card that is also registered, in its constructor, as the shared counting manager's cell
 * acceptor and as a listener for the scan manager's acquisition events.
 */
public class AcquisitionOptionCardPanel extends ProtocolEditorWizardCard implements ICellAcceptor, ImageAcquirationEventListener
{
	/**
	 * Choices for the segmentation method combo box, in display order.
	 */
	public static final String[] SegmentationMethodOptions = { "Normal", "Enhanced" };
	
	private final AcquisitionButtonPanel	m_AcquisitionButtonPanel;
	
	private final JCheckBox				m_AddToBatchAnalysisQueueCheckBox;

	private final JTextField			m_BatchAnalysisQueueFileField;

	private final JTextField			m_AnalysisProtocolField;
	
	private final ActionButton			m_AnalysisProtocolBrowseButton;
	
	private final JFileChooser			m_AnalysisProtocolFileChooser;
	
	/**
	 * Viewer that draws the counting overlay; null until setImageViewer is called, yet countCells,
	 * the Sample Now failure path and imageAcquirationStatusChanged all use it, so it must be set
	 * before any counting or acquisition happens.
	 */
	private ProtocolByChannelRenderer	m_Viewer						= null;

	private JCheckBox					m_CountCellsCheckBox			= null;

	private BoxerComboBox			m_ChannelSelectionComboBox		= null;

	private BoxerNumberSpinner			m_MinCellAreaSpinner			= null;

	private BoxerNumberSpinner			m_MaxCellAreaSpinner			= null;

	private JSlider						m_SensitivitySlider				= null;

	private JLabel						m_SensitivityValueLabel			= null;

	private JComboBox					m_SegmentationMethod			= null;

	/**
	 * Target object count per well, passed to the scan as the maximum number for cell counting;
	 * its model range is 0 to 9,999,999.
	 */
	private BoxerNumberSpinner			m_AcquireUntilSpinner			= null;

	private ActionButton					m_SampleNowButton				= null;

	private JTextField					m_CellsFoundTextField			= null;

	private JLabel						m_ChannelToCountLabel			= null;

	private JLabel						m_SensitivityLabel				= null;

	private JLabel						m_MinNucleusAreaLabel			= null;

	private JLabel						m_MaxNucleusAreaLabel			= null;

	private JLabel						m_NucleusAreaUnitLabel			= null;

	private JLabel						m_SegmentationMethodLabel 		= null;

	private JLabel						m_AcquireUntilLeftLabel 		= null;

	private JLabel						m_AcquireUntilRightLabel 		= null;

	private JLabel						m_CellsFoundLabel 				= null;
	
	/**
	 * Image from the most recent Sample Now. The spinner listeners recount only while it is
	 * non-null, and any acquisition event resets it to null.
	 */
	private ScannerImage                  m_LastImageForCellCounting          = null;
	
	private final JCheckBox            m_SaveInDeltaVisionFormatCheckBox;
	
	private final JCheckBox            m_SaveInCellProfilerFormatCheckBox;
	
	/**
	 * Shared counting manager; it holds the counting model whose sensitivity this panel sets.
	 */
	private CellCountingManager			m_CellCountingManager				= null;

	/**
	 * Report selection list; its choices are read from and written to the protocol output's
	 * reports.
	 */
	private ReportList m_ReportList;
	
	/**
	 * Builds the layout, wires every listener and registers with the shared counting and scan
	 * managers; the batch queue file is created on disk here if it is missing.
	 */
	public AcquisitionOptionCardPanel(BoxerAppWindow mainFrame, IProtocolEditorWizardUI parentFrame, String tabName)
	{
		super(mainFrame, parentFrame, tabName);

		m_Description = "Specify how images are to be acquired.";
		
		updateTitleAndDescription();

		m_CellCountingManager = CellCountingManager.getSharedInstance();
			
		// Registered as the shared manager's cell acceptor, which is how the area limits in
		// isCellAcceptable take part in counting.
		m_CellCountingManager.setCellAcceptorHandler(this);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());

		mainPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
		
		this.add(mainPanel, BorderLayout.CENTER);

		JPanel containerPanel = new JPanel();	
		containerPanel.setLayout(new BorderLayout());
		// This constraints object is reused below for the counting column; GridBagLayout copies
		// constraints when a component is added, so changing it afterwards does not move this
		// panel.
		GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);
		mainPanel.add(containerPanel,gridBagConstraints);
		
		m_AcquisitionButtonPanel = new AcquisitionButtonPanel();
		m_AcquisitionButtonPanel.addPropertyChangeListener(new PropertyChangeListener()
		{

			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				String name = evt.getPropertyName();

				// Pattern changes go into the protocol at once, rather than waiting for
				// retrieveProtocolInfoFromGui.
				if (name.equals("acquisition.pattern"))
				{
					_updateProtocol();
				}
			}

		});
		containerPanel.add(m_AcquisitionButtonPanel, BorderLayout.NORTH);

		// Fixed size for the analysis protocol field: 160 px wide by the default widget height.
		final Dimension FIELD_SIZE = new Dimension(160, UIUtility.getDefaultWidgetHeight());

		//*********
		//* Batch Analysis Queue
		//*********
		JPanel batchAnalysisPanel = new JPanel();
		
		// Titled border with 2 px of padding inside it; the counting group below uses the same
		// style.
		Border titledBorder = BorderFactory.createTitledBorder("Batch Analysis");
		Border padBorder = BorderFactory.createEmptyBorder(2,2,2,2);
		CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(titledBorder,padBorder);
		batchAnalysisPanel.setBorder(compoundBorder);
		containerPanel.add(batchAnalysisPanel,BorderLayout.CENTER);
				
		m_AddToBatchAnalysisQueueCheckBox = new JCheckBox("Add to Batch Analysis Queue");
		m_AddToBatchAnalysisQueueCheckBox.setToolTipText("Set up a batch job for post-scan analysis using Investigator.");
		m_AddToBatchAnalysisQueueCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// Only the browse button follows this checkbox; the protocol field stays disabled
				// and changes only through the chooser.
				if (m_AddToBatchAnalysisQueueCheckBox.isSelected())
					m_AnalysisProtocolBrowseButton.setEnabled(true);
				else m_AnalysisProtocolBrowseButton.setEnabled(false);
			}
		});

		// Display only: the path comes from the preferences and is filled by
		// _populateBatchAnalysisQueueField.
		m_BatchAnalysisQueueFileField = new JTextField();
		m_BatchAnalysisQueueFileField.setEnabled(false);
		m_BatchAnalysisQueueFileField.setToolTipText("The batch queue file name is set within the program preferences.");
		this._populateBatchAnalysisQueueField();

		m_AnalysisProtocolField = new JTextField();
		m_AnalysisProtocolField.setEnabled(false);
		m_AnalysisProtocolField.setMaximumSize(FIELD_SIZE);
		m_AnalysisProtocolField.setMinimumSize(FIELD_SIZE);
		m_AnalysisProtocolField.setPreferredSize(FIELD_SIZE);
		m_AnalysisProtocolField.setToolTipText("A pre-defined analysis protocol for configuring the batch analysis.");

		m_AnalysisProtocolFileChooser = new BugFixFileChooser("Analysis Protocol");
		AnalysisProtocolFileChooserFilter fileFilter = new AnalysisProtocolFileChooserFilter();
		m_AnalysisProtocolFileChooser.addChoosableFileFilter(fileFilter);
		m_AnalysisProtocolFileChooser.setFileFilter(fileFilter);
		m_AnalysisProtocolFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Starts the chooser inside the analysis protocol directory taken from the preferences.
		m_AnalysisProtocolFileChooser.setSelectedFile(new File(PreferenceConfigInfo.getSharedInstance().getApplicationAnalysisProtocolDir() + "\\."));
		
		m_AnalysisProtocolFileChooser.setToolTipText("A pre-defined analysis protocol for configuring the batch analysis.");
		m_AnalysisProtocolBrowseButton = new ActionButton("Browse...");
		m_AnalysisProtocolBrowseButton.setEnabled(false);
		m_AnalysisProtocolBrowseButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				// The chooser is parented to the wizard's internal frame; a cancelled dialog
				// leaves the field unchanged.
				if (m_AnalysisProtocolFileChooser.showDialog((Component) m_ParentInternalFrame, "Open") == JFileChooser.APPROVE_OPTION)
				{
					File file = m_AnalysisProtocolFileChooser.getSelectedFile();

					// An unreadable file is ignored without any message, so the field keeps its
					// previous text.
					if (file.canRead())
					{
						String temp = file.getAbsolutePath();
						m_AnalysisProtocolField.setText(temp);
						m_AnalysisProtocolField.setToolTipText(temp);
					}
				}
			}
		});

		batchAnalysisPanel.setLayout(new GridBagLayout());
		
		// Rows of the batch panel are numbered from zero in the order they are added.
		int tempRow = 0;

		batchAnalysisPanel.add(m_AddToBatchAnalysisQueueCheckBox, new GridBagConstraints(0, tempRow, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		tempRow++;
		
		// Blank label that serves as a spacer row under the checkbox.
		batchAnalysisPanel.add(new JLabel("          ", SwingConstants.LEFT), new GridBagConstraints(0, tempRow, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		tempRow++;
		
		batchAnalysisPanel.add(new JLabel("Batch Analysis Queue File:", SwingConstants.LEFT), new GridBagConstraints(0, tempRow, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		tempRow++;
		
		// Spans two columns so the path field lines up with the protocol field and its browse
		// button below it.
		batchAnalysisPanel.add(m_BatchAnalysisQueueFileField, new GridBagConstraints(0, tempRow, 2, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		tempRow++;
		
		batchAnalysisPanel.add(new JLabel("Analysis Protocol:", SwingConstants.LEFT), new GridBagConstraints(0, tempRow, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		tempRow++;
		
		batchAnalysisPanel.add(m_AnalysisProtocolField, new GridBagConstraints(0, tempRow, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		batchAnalysisPanel.add(m_AnalysisProtocolBrowseButton, new GridBagConstraints(1, tempRow, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		//*********
		//* Cell Counting
		//*********
		JPanel cellCountingPanel = new JPanel();	
		cellCountingPanel.setLayout(new GridBagLayout());
		titledBorder = BorderFactory.createTitledBorder("Cell Counting");
		padBorder = BorderFactory.createEmptyBorder(2,2,2,2);
		compoundBorder = BorderFactory.createCompoundBorder(titledBorder,padBorder);
		cellCountingPanel.setBorder(compoundBorder);
		// The tooltip sits on the whole counting group, and the checkbox below repeats it.
		cellCountingPanel.setToolTipText("Count objects for the purpose of limiting the number of acquired fields within each well.");
		
		JPanel cellcountingContainerPanel = new JPanel();
		cellcountingContainerPanel.setLayout(new BorderLayout());
		
		cellcountingContainerPanel.add(cellCountingPanel,BorderLayout.CENTER);
		
		// Second column of mainPanel; its weight of 16 against 0 for the first column sends all
		// extra width to this column.
		gridBagConstraints.gridx=1;
		gridBagConstraints.weightx = 16.0;
		mainPanel.add(cellcountingContainerPanel,gridBagConstraints);

		m_CountCellsCheckBox = new JCheckBox("Count Cells");
		m_CountCellsCheckBox.setToolTipText("Count objects for the purpose of limiting the number of acquired fields within each well.");
		m_CountCellsCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// The checkbox only toggles the counting controls here; the protocol learns the
				// choice in retrieveProtocolInfoFromGui.
				if (m_CountCellsCheckBox.isSelected())
					_setCellCountingComponentEnabled(true);
				else
					_setCellCountingComponentEnabled(false);
			}
		});

		m_ChannelSelectionComboBox = new BoxerComboBox();
		// The combo stays 150 px wide but its drop-down opens 250 px wide, so long channel labels
		// stay readable.
		final Dimension COMBOBOX_SIZE = new Dimension(150, UIUtility.getDefaultWidgetHeight());
		m_ChannelSelectionComboBox.setMinimumSize(COMBOBOX_SIZE);
		m_ChannelSelectionComboBox.setMaximumSize(COMBOBOX_SIZE);
		m_ChannelSelectionComboBox.setPreferredSize(COMBOBOX_SIZE);
		m_ChannelSelectionComboBox.setDropDownWidth(250);
		m_ChannelSelectionComboBox.setSelectedItem(0);
		final Dimension SPINNER_SIZE = new Dimension(66, UIUtility.getDefaultWidgetHeight());
		// Minimum area defaults to 100 µm² within a range of 10 to 1,000,000 in steps of 10.
		BoxerSpinnerNumberModel minCellAreaSpinnerModel = new BoxerSpinnerNumberModel(100, 10, 1000000, 10);
		m_MinCellAreaSpinner = new BoxerNumberSpinner(minCellAreaSpinnerModel);
		m_MinCellAreaSpinner.enforceLimits(true);
		m_MinCellAreaSpinner.setMaximumSize(SPINNER_SIZE);
		m_MinCellAreaSpinner.setMinimumSize(SPINNER_SIZE);
		m_MinCellAreaSpinner.setPreferredSize(SPINNER_SIZE);
		m_MinCellAreaSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent changeEvent)
			{
				// Keeps the minimum strictly below the maximum by lowering the minimum. For
				// example, typing a minimum of 600 while the maximum is 500 sets it to 499; that
				// setValue re-enters this listener, which now finds 500 > 499 and stops.
				if ((Integer)m_MaxCellAreaSpinner.getValue() <= (Integer)m_MinCellAreaSpinner.getValue())
				{
					m_MinCellAreaSpinner.setValue((Integer)m_MaxCellAreaSpinner.getValue() - 1);
				}
				
				// Recounts the sampled image so the cells-found field reflects the new limit; with
				// no sample nothing runs.
				if (m_LastImageForCellCounting != null) countCells();
			}
		});
		
		// Maximum area defaults to the top of its range, 1,000,000 µm², so at first no upper limit
		// removes objects.
		BoxerSpinnerNumberModel maxCellAreaSpinnerModel = new BoxerSpinnerNumberModel(1000000, 10, 1000000, 10);
		m_MaxCellAreaSpinner = new BoxerNumberSpinner(maxCellAreaSpinnerModel);
		m_MaxCellAreaSpinner.enforceLimits(true);
		m_MaxCellAreaSpinner.setMaximumSize(SPINNER_SIZE);
		m_MaxCellAreaSpinner.setMinimumSize(SPINNER_SIZE);
		m_MaxCellAreaSpinner.setPreferredSize(SPINNER_SIZE);
		m_MaxCellAreaSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent changeEvent)
			{
				// Raising the maximum never breaks the rule. Lowering it to or below the minimum
				// drags the minimum to max - 1; for example, a maximum of 90 with a minimum of 100
				// gives a minimum of 89.
				if ((Integer) m_MaxCellAreaSpinner.getValue() <= (Integer) m_MinCellAreaSpinner.getValue())
				{
					m_MinCellAreaSpinner.setValue((Integer) m_MaxCellAreaSpinner.getValue() - 1);
				}
				
				if (m_LastImageForCellCounting != null) countCells();
			}
		});

		// Sensitivity runs from 0 to 10, default 3, snapping to whole steps; the counting model
		// receives it divided by ten, so 3 becomes 0.3.
		m_SensitivitySlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 3);
		m_SensitivitySlider.setMinorTickSpacing(1);
		m_SensitivitySlider.setMajorTickSpacing(5);
		m_SensitivitySlider.setPaintTicks(false);
		m_SensitivitySlider.putClientProperty("Slider.paintThumbArrowShape", Boolean.FALSE);
		m_SensitivitySlider.setSnapToTicks(true);
		m_SensitivitySlider.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent changeEvent)
			{
				JSlider source = (JSlider) changeEvent.getSource();

				// While the thumb is being dragged only the label follows; the model update and
				// the recount wait for release, so there is no count for every step in between.
				if (!source.getValueIsAdjusting())
				{
					m_CellCountingManager.getCellCountingModel().setSensitivity(m_SensitivitySlider.getValue() / 10.0f);
					
					// With no sampled image, countCells only logs a warning and returns.
					countCells();
				}
				
				m_SensitivityValueLabel.setText(Integer.toString(m_SensitivitySlider.getValue()));
			}
		});

		// Created after the slider's listener is added, which is fine because the listener runs
		// only on later slider changes; it stays blank until the first change or a protocol load.
		m_SensitivityValueLabel = new JLabel();
		
		m_SegmentationMethod = new JComboBox(SegmentationMethodOptions);

		// Target count defaults to 10,000, with a range of 0 to 9,999,999 in steps of 10.
		BoxerSpinnerNumberModel acquireUntilSpinnerModel = new BoxerSpinnerNumberModel(10000, 0, 9999999, 10);

		final Dimension DEFAULT_FIELD_SIZE = new Dimension(120, UIUtility.getDefaultWidgetHeight());
		m_AcquireUntilSpinner = new BoxerNumberSpinner(acquireUntilSpinnerModel);
		m_AcquireUntilSpinner.enforceLimits(true);
		m_AcquireUntilSpinner.setMaximumSize(DEFAULT_FIELD_SIZE);
		m_AcquireUntilSpinner.setMinimumSize(DEFAULT_FIELD_SIZE);
		m_AcquireUntilSpinner.setPreferredSize(DEFAULT_FIELD_SIZE);

		m_SampleNowButton = new ActionButton("Sample Now...");
		m_SampleNowButton.setToolTipText("Count the number of objects in the current field-of-view (at the current XYZ location).");
		m_SampleNowButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent circleButtonAction)
			{
				// Null unless Count Cells is checked and a channel is selected.
				ChannelSetupInfo channelSetupInfo = getSelectedWavelength();

				if (channelSetupInfo != null)
				{
					// The sample is taken at the current XYZ position, so the channel's Z offset
					// is cleared first.
					channelSetupInfo.setZOffset(0.0);

					StringBuilder errorMessage = new StringBuilder();
					// isSnapShotSetupOK fills errorMessage when it returns false, and that text is
					// shown in the dialog below.
					boolean isOK = m_MainFrame.isSnapShotSetupOK(channelSetupInfo, errorMessage);

					if (isOK)
					{
						try
						{
							m_MainFrame.getScanManager().psSnapShot(channelSetupInfo);
							// The snapshot result is read back from the shared scan manager and
							// kept, so later area and sensitivity changes can recount it without
							// another snapshot.
							m_LastImageForCellCounting = ScanManager.getSharedInstance().getScannerImage();
							countCells();
						}

						catch(CameraOutsideScanableAreaException e)
						{
							m_MainFrame.displayStatus("Unable to sample object counting.", "The plate is not within the scannable area");
						}
						
						catch (Exception exception)
						{
							Debug.warn(this, "m_SampleNowButton.actionPerformed() - Exception during object/cell counting", exception);
							// On any other failure the overlay is hidden, so a stale overlay is
							// not left over the image.
							m_Viewer.displayCellCountingOverlay(false);
						}
					}
					
					else JOptionPane.showMessageDialog(AcquisitionOptionCardPanel.this, errorMessage.toString(), "Unable to sample object counting.", JOptionPane.ERROR_MESSAGE);
				}
				
				else m_MainFrame.displayStatus("Unable to count the number of objects at the current location.", "The channel has not been set");
			}

		});

		// Read-only; only countCells writes the count here, and _validationStep clears it.
		m_CellsFoundTextField = new JTextField();
		m_CellsFoundTextField.setEditable(false);
		m_CellsFoundTextField.setMaximumSize(DEFAULT_FIELD_SIZE);
		m_CellsFoundTextField.setMinimumSize(DEFAULT_FIELD_SIZE);
		m_CellsFoundTextField.setPreferredSize(DEFAULT_FIELD_SIZE);

		m_ChannelToCountLabel = new JLabel("Channel:", SwingConstants.RIGHT);
		m_ChannelToCountLabel.setToolTipText("The imaging channel that contains objects that need to be counted.");
		m_MinNucleusAreaLabel = new JLabel("Minimum area:", SwingConstants.RIGHT);
		m_MinNucleusAreaLabel.setToolTipText("Objects smaller than the minimum area will not be counted."); 
		m_MaxNucleusAreaLabel = new JLabel("Maximum area:", SwingConstants.RIGHT);	
		m_MaxNucleusAreaLabel.setToolTipText("Objects larger than the maximum area will not be counted."); 	
		// Unit label for square microns; it is placed on both area rows.
		m_NucleusAreaUnitLabel = new JLabel(" \u00B5m\u00B2", SwingConstants.LEFT);		
		m_SensitivityLabel = new JLabel("Sensitivity:", SwingConstants.RIGHT);
		m_SensitivityLabel.setToolTipText("Use higher values to find more objects. The sensitivity is used to calculate a threshold above the background intensity within the image. A senstivity setting of ten corresponds to the background intensity of the image.");
		m_SegmentationMethodLabel = new JLabel("Segmentation method:", SwingConstants.RIGHT);
		m_AcquireUntilLeftLabel = new JLabel("Acquire until:", SwingConstants.RIGHT);
		m_AcquireUntilLeftLabel.setToolTipText("The desired minimum number of objects that need to be found within the each well before continuing. Skip remaining fields if the minimum number is reached before the well scan is complete.");
		// The HTML break makes this label show on two lines.
		m_AcquireUntilRightLabel = new JLabel("<HTML>cells are<BR>found", SwingConstants.LEFT);
		m_CellsFoundLabel = new JLabel("Cells found:", SwingConstants.RIGHT);	
		m_CellsFoundLabel.setToolTipText("The number of objects found within the most recently acquired image."); 
		// Counting controls start disabled until Count Cells is checked or a protocol with
		// counting enabled is loaded.
		_setCellCountingComponentEnabled(false);

		// Any acquisition status change from the scan manager discards the sampled image; see
		// imageAcquirationStatusChanged.
		ScanManager.getSharedInstance().addImageAcquirationEventListener(this);
	     
		// Rows are numbered down from zero; the blank labels are spacer rows that push Sample Now
		// and the result further down the panel.
		int cellCountLineNum = 0;
		cellCountingPanel.add(m_CountCellsCheckBox, new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;

		cellCountingPanel.add(m_ChannelToCountLabel, new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_ChannelSelectionComboBox, new GridBagConstraints(1, cellCountLineNum, 2, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(m_MinNucleusAreaLabel, new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_MinCellAreaSpinner, new GridBagConstraints(1, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_NucleusAreaUnitLabel, new GridBagConstraints(2, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(m_MaxNucleusAreaLabel, new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_MaxCellAreaSpinner, new GridBagConstraints(1, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_NucleusAreaUnitLabel, new GridBagConstraints(2, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));	
		cellCountLineNum++;

		cellCountingPanel.add(m_SensitivityLabel, new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_SensitivitySlider, new GridBagConstraints(1, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_SensitivityValueLabel, new GridBagConstraints(2, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(m_AcquireUntilLeftLabel, new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_AcquireUntilSpinner, new GridBagConstraints(1, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_AcquireUntilRightLabel, new GridBagConstraints(2, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;

		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;

		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;

		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		// Sample Now spans the input and unit columns under the settings.
		cellCountingPanel.add(m_SampleNowButton, new GridBagConstraints(1, cellCountLineNum, 2, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(m_CellsFoundLabel, new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountingPanel.add(m_CellsFoundTextField, new GridBagConstraints(1, cellCountLineNum, 2, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		cellCountLineNum++;
		
		cellCountingPanel.add(new JLabel("    "), new GridBagConstraints(0, cellCountLineNum, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		
		//***********
		//*Save in Delta Vision Format
		//***********
		m_SaveInDeltaVisionFormatCheckBox = new JCheckBox("Save 3D Image in DeltaVision Format");
		// Export checkboxes; their state is read by the should... methods and by
		// retrieveProtocolInfoFromGui.
		m_SaveInCellProfilerFormatCheckBox = new JCheckBox("Export Image Stack to CellProfiler");
		JPanel saveDV_Container = new JPanel();
		// The 3D export checkbox is added only when the application config allows that format;
		// shouldSave3DTypeImageInDeltaVisionFormatFile checks the same flag again.
		if(BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().shouldSave3DTypeImageInDeltaVisionFormatFile())
		saveDV_Container.add(m_SaveInDeltaVisionFormatCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		saveDV_Container.add(m_SaveInCellProfilerFormatCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		containerPanel.add(saveDV_Container, BorderLayout.SOUTH);
		
		//Report  part
				m_ReportList = new ReportList(new File(ReportPathWrapper.getSystemReportDir()), new File(
							ReportPathWrapper.getCustomReportDir()), true, true);
				// Lists the reports found in the system and custom report directories; it sits in
				// a scroll pane to the east of the counting group.
				m_ReportList.buildReportList();
				
				JScrollPane temp = new JScrollPane();
				temp.setViewportView(m_ReportList);
				temp.setBorder(BorderFactory.createTitledBorder("Report Generation"));
				cellcountingContainerPanel.add(temp,BorderLayout.EAST);
		
	}

	@Override
	public void imageAcquirationStatusChanged(ImageAcquirationEvent event)
	{
		// Only acts while a sample exists, so repeated events after the first do nothing more.
		if (m_LastImageForCellCounting != null)
		{
			m_LastImageForCellCounting = null;

			m_Viewer.displayCellCountingOverlay(false);
		}
	}

	public void setImageViewer(ProtocolByChannelRenderer viewer)
	{
		m_Viewer = viewer;
	}
	
	/**
	 * Counts the cells in the last sampled image and shows the result.
	 */
	private void countCells() 
	{
		if (m_LastImageForCellCounting == null)
		{
			// might occur if the slider changed.
			Debug.warn(this, "countCells() image is null.");
			return;
		}
		
		long start = System.currentTimeMillis();
		// A wait cursor is shown during the count and restored in finally on every path.
		setCursor(Cursors.WAIT_CURSOR);
		
		try
		{
			// Counted with the manager's current model sensitivity; the overlay is then shown and
			// the count written to the read-only field.
			int numCells = m_CellCountingManager.countCells(m_LastImageForCellCounting);

			m_Viewer.displayCellCountingOverlay(true);
			
			m_CellsFoundTextField.setText(Integer.toString(numCells));
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// Both failure paths show 0 cells rather than leaving the previous count visible.
			m_MainFrame.displayStatus("Error during cell counting", "Array index out of bounds");
			e.printStackTrace();
			m_CellsFoundTextField.setText(Integer.toString(0));
		}
		catch (Exception e)
		{
			// Some exceptions have no message, so the exception's own text is used instead.
			String error = e.getMessage() == null ? e.toString() : e.getMessage();
			
			m_MainFrame.displayStatus("Error during cell counting", error);
			Debug.warn("Error during cell counting: " + error);
			e.printStackTrace();
			m_CellsFoundTextField.setText(Integer.toString(0));
		}
		finally
		{
			setCursor(Cursors.DEFAULT_CURSOR);
			long end = System.currentTimeMillis();
			long dt = end - start;
			
			// Only counts slower than 100 ms are logged; for example, a start of 1000 and an end
			// of 1250 logs dt=250.
			if (dt > 100)
				Debug.info("cell counting dt=" + (end - start));			
		}
	}

	/**
	 * Turns every cell-counting control on or off as a group; the Count Cells checkbox itself is
	 * left as it is, so the user can switch the group back on.
	 */
	private void _setCellCountingComponentEnabled(boolean enabled)
	{
		m_ChannelSelectionComboBox.setEnabled(enabled);
		m_MinCellAreaSpinner.setEnabled(enabled);
		m_MaxCellAreaSpinner.setEnabled(enabled);
		m_SensitivitySlider.setEnabled(enabled);
		m_SensitivityValueLabel.setEnabled(enabled);
		m_SegmentationMethod.setEnabled(enabled);
		m_AcquireUntilSpinner.setEnabled(enabled);
		m_SampleNowButton.setEnabled(enabled);
		m_CellsFoundTextField.setEnabled(enabled);
		m_ChannelToCountLabel.setEnabled(enabled);
		m_MinNucleusAreaLabel.setEnabled(enabled);
		m_MaxNucleusAreaLabel.setEnabled(enabled);
		m_NucleusAreaUnitLabel.setEnabled(enabled);
		m_SensitivityLabel.setEnabled(enabled);
		m_SegmentationMethodLabel.setEnabled(enabled);
		m_AcquireUntilLeftLabel.setEnabled(enabled);
		m_AcquireUntilRightLabel.setEnabled(enabled);
		m_CellsFoundLabel.setEnabled(enabled);
	}

	/**
	 * Stores the flex field flag and, when it is set, the cell counting settings in the current protocol.
	 * 
	 * @param flexNumFields whether cell counting is enabled
	 */
	private void _updateProtocolWithSelection(boolean flexNumFields)
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		if (protocol != null)
		{
			// Assumes the plate map and acquisition mode exist; retrieveProtocolInfoFromGui calls
			// _updateProtocol first, which creates them. The flag is written even when
			// segmentation parameters are missing.
			protocol.getPlateMap().getAcquisitionMode().getFieldOffsets().setFlex_num_fields(flexNumFields);

			SegmentationParameters segmentationParameters = protocol.getPlateMap().getSegmentationParameters();

			if (segmentationParameters == null)
				return;
		
			// Reads back the flag just written, so this branch matches the flexNumFields argument.
			if (protocol.getPlateMap().getAcquisitionMode().getFieldOffsets().isFlex_num_fields())
			{
				segmentationParameters.setMinCellArea_um2((Integer) m_MinCellAreaSpinner.getValue());
				segmentationParameters.setMaxCellArea_um2((Integer) m_MaxCellAreaSpinner.getValue());
				// Stored as the raw 0–10 slider value, not the tenth given to the counting model;
				// _validationStep puts it straight back into the slider.
				segmentationParameters.setSensitivity(m_SensitivitySlider.getValue());	
				// Parsed from the value's text, so any Number type the model holds gives an int.
				segmentationParameters.setNumber_of_cells(Integer.parseInt(m_AcquireUntilSpinner.getValue().toString()));

				ComboBoxItem selectedItem = (ComboBoxItem) m_ChannelSelectionComboBox.getSelectedItem();

				if (selectedItem != null)
				{
					segmentationParameters.setFilterset(selectedItem.getText());
					// The item's object is the wavelength's index in the full protocol list, not
					// its position in the combo.
					segmentationParameters.setWave_index((Integer) selectedItem.getObject());
				}
				
				else
				{
					// A null filterset with wave index -1 records that no counting channel is
					// chosen.
					segmentationParameters.setFilterset(null);
					segmentationParameters.setWave_index(-1);
				}
			}
			
			else
			{
				// With counting off, the channel is cleared but the area, sensitivity and target
				// values already in the parameters are kept.
				segmentationParameters.setFilterset(null);
				segmentationParameters.setWave_index(-1);
			}
		}
	}
   
	/**
	 * Shows the batch analysis queue file, creating it if it does not exist yet.
	 */
	private void _populateBatchAnalysisQueueField()
	{
		String path = PreferenceConfigInfo.getSharedInstance().getApplicationBatchAnalysisQueueFilePath();
		
		File file = new File(path);

		// An empty file is created only when none exists; if creation fails, the warning is logged
		// and the path is still shown.
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}

			catch (IOException e)
			{
				Debug.warn(this, "The batch analysis queue could not be created on disk...");
			}
		}
		
		m_BatchAnalysisQueueFileField.setText(file.getPath());
		m_BatchAnalysisQueueFileField.setToolTipText(file.getPath());
	}
	
	public void updateGuiInfoFromProtocol()
	{
		// Does nothing when there is no current protocol.
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol(true);

		if (p != null)
			_validationStep(p);
	}

	/**
	 * Copies the protocol into the widgets in this order: batch queue settings, scan pattern,
	 * counting settings, export flags, reports. It expects the plate map and the output to be
	 * non-null.
	 */
	private void _validationStep(AcquisitionProtocol p)
	{
		AddTopBatchAnalysisQueue addToBatchAnalysisQueue = p.getAddToBatchAnalysisQueue();

		if (addToBatchAnalysisQueue != null)
		{
			// When the flag is set but the protocol name is null or empty, the batch widgets keep
			// whatever state they already had.
			if (addToBatchAnalysisQueue.isAddToBatchAnalysisQueueCheckBox())
			{
				String temp = p.getAddToBatchAnalysisQueue().getAnalysis_protocol_name();

				if (temp != null && temp.length() > 0)
				{
					m_AddToBatchAnalysisQueueCheckBox.setSelected(true);
					m_AnalysisProtocolBrowseButton.setEnabled(true);
					m_AnalysisProtocolField.setText(temp);
					m_AnalysisProtocolField.setToolTipText(temp);
				}
			}
			
			else
			{
				m_AddToBatchAnalysisQueueCheckBox.setSelected(false);
				m_AnalysisProtocolBrowseButton.setEnabled(false);
				m_AnalysisProtocolField.setText("");
				m_AnalysisProtocolField.setToolTipText(null);
			}
		}

		else
		{
			m_AddToBatchAnalysisQueueCheckBox.setSelected(false);
			m_AnalysisProtocolBrowseButton.setEnabled(false);
			m_AnalysisProtocolField.setText("");
			m_AnalysisProtocolField.setToolTipText(null);
		}

		if (p.getPlateMap().getAcquisitionMode() != null)
		{
			String temp = p.getPlateMap().getAcquisitionMode().getDirection().getValue();
			
			Debug.info(this,"... direction declared in the protocol...."+temp);
			
			// Only a non-empty direction text is parsed into a pattern; otherwise the button panel
			// keeps its current pattern.
			if (temp != null && !temp.equals(""))
			{
				m_AcquisitionButtonPanel.setPattern(ProtocolConfigConstants.AcquisitionModeDirection.parse(temp));
			}
	}

		// Field offsets are reached only through an existing acquisition mode; with none, the
		// counting block below is skipped.
		FieldOffsets fieldOptions = p.getPlateMap().getAcquisitionMode() != null ? p.getPlateMap().getAcquisitionMode().getFieldOffsets() : null;

		SegmentationParameters segmentationParameters = p.getPlateMap().getSegmentationParameters();

		// Counting settings load only when both segmentation parameters and field offsets exist.
		if (segmentationParameters != null && fieldOptions != null)
		{
			boolean flexNumFields = fieldOptions.isFlex_num_fields();

			if (flexNumFields) 
			{
				m_CountCellsCheckBox.setSelected(true);
				_setCellCountingComponentEnabled(true);
			}

			else 
			{
				m_CountCellsCheckBox.setSelected(false);
				_setCellCountingComponentEnabled(false);
			}
 
			ComboBoxItem temp = new ComboBoxItem(segmentationParameters.getWave_index());
			// The combo is refilled first so the stored wave index can match one of the current
			// items; the earlier selection is dropped.
			updateWavelengthSetupInfo(false); // make sure we have the latest protocol information loaded into the combo box.
			m_ChannelSelectionComboBox.setSelectedItem(temp);
			
			// Each spinner gets a fresh model seeded from the protocol with a lower bound of 0,
			// and any BoxerSpinnerNumberEditor on the old model is released before the swap.
			BoxerSpinnerNumberModel minCellAreaSpinnerModel = new BoxerSpinnerNumberModel(segmentationParameters.getMinCellArea_um2(), 0, 1000000, 10);

			if (m_MinCellAreaSpinner.getEditor() instanceof BoxerSpinnerNumberEditor)
			{
				((BoxerSpinnerNumberEditor) m_MinCellAreaSpinner.getEditor()).release();
			}

			m_MinCellAreaSpinner.setModel(minCellAreaSpinnerModel);

			BoxerSpinnerNumberModel maxCellAreaSpinnerModel = new BoxerSpinnerNumberModel(segmentationParameters.getMaxCellArea_um2(), 0, 1000000, 10);

			if (m_MaxCellAreaSpinner.getEditor() instanceof BoxerSpinnerNumberEditor)
			{
				((BoxerSpinnerNumberEditor) m_MaxCellAreaSpinner.getEditor()).release();
			}

			m_MaxCellAreaSpinner.setModel(maxCellAreaSpinnerModel);
		 
			// setValue fires the slider listener only if the value changes, so the label and
			// counting model are also set directly; with no sample, the listener's recount just
			// logs a warning.
			m_SensitivitySlider.setValue(segmentationParameters.getSensitivity());
			m_SensitivityValueLabel.setText(Integer.toString(m_SensitivitySlider.getValue()));
			m_CellCountingManager.getCellCountingModel().setSensitivity(m_SensitivitySlider.getValue() / 10.0f);
		
			BoxerSpinnerNumberModel acquireUntilModel = new BoxerSpinnerNumberModel(segmentationParameters.getNumber_of_cells(), 0, 9999999, 10);

			if (m_AcquireUntilSpinner.getEditor() instanceof BoxerSpinnerNumberEditor)
			{
				((BoxerSpinnerNumberEditor) m_AcquireUntilSpinner.getEditor()).release();
			}

			m_AcquireUntilSpinner.setModel(acquireUntilModel);

			// Any earlier count shown in the field is cleared.
			m_CellsFoundTextField.setText("");
		}
		// Each export checkbox mirrors its output flag whether the flag is true or false.
		if (p.getOutput().shouldSave3DImageAsDV())
		{
			m_SaveInDeltaVisionFormatCheckBox.setSelected(true);
		}
		else
		{
			m_SaveInDeltaVisionFormatCheckBox.setSelected(false);
		}
		if (p.getOutput().shouldSaveAsCellProfiler())
		{
			m_SaveInCellProfilerFormatCheckBox.setSelected(true);
		}
		else
		{
			m_SaveInCellProfilerFormatCheckBox.setSelected(false);
		}
		m_ReportList.updateGuiInfoFromProtocol(p.getOutput().getReports());
	}

	public void retrieveProtocolInfoFromGui()
	{
		// Writes pattern, batch queue choice, export flags, reports and counting settings into the
		// current protocol; does nothing when there is none.
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		
		if (p != null)
		{
			_updateProtocol();

			// Batch queue settings are stored only if the protocol already has that node; none is
			// created here.
			if (p.getAddToBatchAnalysisQueue() != null)
			{
				p.getAddToBatchAnalysisQueue().setAddToBatchAnalysisQueueCheckBox(m_AddToBatchAnalysisQueueCheckBox.isSelected());
				// An empty analysis protocol field is stored as null, which _validationStep treats
				// the same as having no protocol name.
				p.getAddToBatchAnalysisQueue().setAnalysis_protocol_name(m_AnalysisProtocolField.getText() != null && !m_AnalysisProtocolField.getText().equals("") ? m_AnalysisProtocolField.getText() : null);

				p.getAddToBatchAnalysisQueue().setAddToBatchAnalysisQueueCheckBox(m_AddToBatchAnalysisQueueCheckBox.isSelected());
			}

			p.getOutput().setSave3DImageAsDV(m_SaveInDeltaVisionFormatCheckBox.isSelected());
			p.getOutput().setSaveAsCellProfiler(m_SaveInCellProfilerFormatCheckBox.isSelected());
			p.getOutput().setReports(m_ReportList.retrieveProtocolInfoFromGui());
			// Runs last, after _updateProtocol has created the plate map and acquisition mode it
			// relies on.
			_updateProtocolWithSelection(m_CountCellsCheckBox.isSelected());
		}
	}

	public void setVisible(boolean b)
	{
		super.setVisible(b);
		
		// Each time the card is shown, the channel list is rebuilt from the protocol's current
		// wavelengths, keeping the selected channel.
		if (b)
			updateWavelengthSetupInfo(true);
	}

	/**
	 * Freezes the settings while leaving Sample Now usable when counting is on; the batch queue
	 * controls stay usable unless the main frame reports protocol type 1.
	 */
	public void lockUI()
	{
		m_AcquisitionButtonPanel.lockUI();
		m_SaveInDeltaVisionFormatCheckBox.setEnabled(false);
		m_SaveInCellProfilerFormatCheckBox.setEnabled(false);
		
		if (m_MainFrame.getCurrentProtocolType() == 1)
		{
			m_AddToBatchAnalysisQueueCheckBox.setEnabled(false);
			m_AnalysisProtocolBrowseButton.setEnabled(false);
		}
		
		else
		{
			m_AddToBatchAnalysisQueueCheckBox.setEnabled(true);

			// Outside type 1, the browse button follows the batch queue checkbox, as in its
			// listener.
			if (m_AddToBatchAnalysisQueueCheckBox.isSelected())
				m_AnalysisProtocolBrowseButton.setEnabled(true);
			else m_AnalysisProtocolBrowseButton.setEnabled(false);
		}

		m_CountCellsCheckBox.setEnabled(false);
		m_ChannelSelectionComboBox.setEnabled(false);
		m_MinCellAreaSpinner.setEnabled(false);
		m_MaxCellAreaSpinner.setEnabled(false);
		m_SensitivitySlider.setEnabled(false);
		m_SensitivityValueLabel.setEnabled(false);
		m_SegmentationMethod.setEnabled(false);
		m_AcquireUntilSpinner.setEnabled(false);
		// Sampling stays possible while locked so the count can still be checked against the
		// frozen settings.
		if (m_CountCellsCheckBox.isSelected())
		{
			m_SampleNowButton.setEnabled(true);
		}
		else
			{
			m_SampleNowButton.setEnabled(false);
			}
			
		m_ChannelToCountLabel.setEnabled(false);
		m_MinNucleusAreaLabel.setEnabled(false);
		m_MaxNucleusAreaLabel.setEnabled(false);
		m_NucleusAreaUnitLabel.setEnabled(false);
		m_SensitivityLabel.setEnabled(false);
		m_SegmentationMethodLabel.setEnabled(false);
		m_AcquireUntilLeftLabel.setEnabled(false);
		m_AcquireUntilRightLabel.setEnabled(false);
		m_CellsFoundLabel.setEnabled(false);
	}
	
	/**
	 * Re-enables controls according to the checkboxes: the browse button follows the batch queue
	 * box and the counting group follows Count Cells.
	 */
	public void unlockUI()
	{
		m_AcquisitionButtonPanel.unlockUI();
		m_AddToBatchAnalysisQueueCheckBox.setEnabled(true);
		m_SaveInDeltaVisionFormatCheckBox.setEnabled(true);
		m_SaveInCellProfilerFormatCheckBox.setEnabled(true);
		m_AddToBatchAnalysisQueueCheckBox.setEnabled(true);

		if (m_AddToBatchAnalysisQueueCheckBox.isSelected())
			m_AnalysisProtocolBrowseButton.setEnabled(true);
		else m_AnalysisProtocolBrowseButton.setEnabled(false);
		
		m_CountCellsCheckBox.setEnabled(true);

		// Unlike _setCellCountingComponentEnabled(true), this branch leaves the enabled state of
		// the cells-found field as it was.
		if (m_CountCellsCheckBox.isSelected())
		{
			m_ChannelSelectionComboBox.setEnabled(true);
			m_MinCellAreaSpinner.setEnabled(true);
			m_MaxCellAreaSpinner.setEnabled(true);
			m_SensitivitySlider.setEnabled(true);
			m_SensitivityValueLabel.setEnabled(true);
			m_SegmentationMethod.setEnabled(true);
			m_AcquireUntilSpinner.setEnabled(true);
			m_SampleNowButton.setEnabled(true);
			m_ChannelToCountLabel.setEnabled(true);
			m_MinNucleusAreaLabel.setEnabled(true);
			m_MaxNucleusAreaLabel.setEnabled(true);
			m_NucleusAreaUnitLabel.setEnabled(true);
			m_SensitivityLabel.setEnabled(true);
			m_SegmentationMethodLabel.setEnabled(true);
			m_AcquireUntilLeftLabel.setEnabled(true);
			m_AcquireUntilRightLabel.setEnabled(true);
			m_CellsFoundLabel.setEnabled(true);
		}
		else
		{
			m_ChannelSelectionComboBox.setEnabled(false);
			m_MinCellAreaSpinner.setEnabled(false);
			m_MaxCellAreaSpinner.setEnabled(false);
			m_SensitivitySlider.setEnabled(false);
			m_SensitivityValueLabel.setEnabled(false);
			m_SegmentationMethod.setEnabled(false);
			m_AcquireUntilSpinner.setEnabled(false);
			m_SampleNowButton.setEnabled(false);
			m_CellsFoundTextField.setEnabled(false);
			m_ChannelToCountLabel.setEnabled(false);
			m_SensitivityLabel.setEnabled(false);
			m_MinNucleusAreaLabel.setEnabled(false);
			m_MaxNucleusAreaLabel.setEnabled(false);
			m_NucleusAreaUnitLabel.setEnabled(false);
			m_SegmentationMethodLabel.setEnabled(false);
			m_AcquireUntilLeftLabel.setEnabled(false);
			m_AcquireUntilRightLabel.setEnabled(false);
			m_CellsFoundLabel.setEnabled(false);
		}
	}

	/**
	 * Accepts a segmented object when its area in square microns lies within the configured limits.
	 */
	public boolean isCellAcceptable(Segmentation segmentation)
	{
		boolean b = false;
		// Pixel size comes from the shared scan manager's current image, not from the sampled
		// image field.
		ScannerImage img = ScanManager.getSharedInstance().getScannerImage();
		// Area is pixel count × x pixel size × y pixel size; for example, 400 pixels at 0.5 µm
		// each way gives 100 µm².
		double area = segmentation.getPixelArea() * (img.getPixelDimension_um(FiveDImageConstants.IF_REF_X) * img.getPixelDimension_um(FiveDImageConstants.IF_REF_Y));
		int minArea = (Integer) m_MinCellAreaSpinner.getValue();
		int maxArea = (Integer) m_MaxCellAreaSpinner.getValue();

		// Both bounds are inclusive, so an area of exactly 100 passes a minimum of 100.
		if (area >= minArea && area <= maxArea)
			b = true;
		
		return b;
	}
	
	/**
	 * Mirrors the Count Cells checkbox directly, without consulting the protocol.
	 */
	public boolean shouldRunCellCounting()
	{
		return m_CountCellsCheckBox.isSelected();
	}
	public boolean shouldSave3DTypeImageInDeltaVisionFormatFile()
	{
		// Even when the current user has opted to save the DeltaVision file, it won't be saved if
		// the config doesn't allow it.
		return BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().shouldSave3DTypeImageInDeltaVisionFormatFile() && m_SaveInDeltaVisionFormatCheckBox.isSelected();
	}
	
	/**
	 * Unlike the 3D check above, this depends only on the checkbox.
	 */
	public boolean shouldSaveCellProfilerFormatFile()
	{
		return m_SaveInCellProfilerFormatCheckBox.isSelected();
	}

	public int getMaxNumberOfCellCounting()
	{
		// Unboxes the spinner's Integer value, which the model keeps within 0 to 9,999,999.
		return (Integer)  m_AcquireUntilSpinner.getValue();
	}

	/**
	 * Returns null when counting is off or no channel is selected; otherwise the parent frame
	 * looks the channel up by its index in the protocol's wavelength list.
	 */
	public ChannelSetupInfo getSelectedWavelength()
	{
		ChannelSetupInfo channelSetupInfo = null;

		if (m_CountCellsCheckBox.isSelected())
		{
			ComboBoxItem selectedItem = (ComboBoxItem) m_ChannelSelectionComboBox.getSelectedItem();
		
			if (selectedItem != null)
				channelSetupInfo = m_ParentInternalFrame.getChannelSetupInfo((Integer) selectedItem.getObject());
		}
		
		return channelSetupInfo;
	}
	
	/**
	 * Refills the channel combo box with the 2D-type wavelengths of the current protocol.
	 * 
	 * @param keepSelection whether to restore the previously selected item
	 */
	public void updateWavelengthSetupInfo(boolean keepSelection)
	{	
		// The old item is captured before clearing so it can be restored when keepSelection is
		// true.
		ComboBoxItem selectedItem = (ComboBoxItem) m_ChannelSelectionComboBox.getSelectedItem();
		m_ChannelSelectionComboBox.removeAllItems();
		// Uses the current protocol without a null check, so a current protocol must exist when
		// this is called.
		ArrayList<Wavelength> m_Wavelengths = ProtocolConfig.getCurrentProtocol(true).getWavelengths();
		int count = 0;

		for (Wavelength w : m_Wavelengths)
		{
			String exName = w.getExFilterName();
			String emName = w.getEmFilterName();
			String imageModeName = w.getImageModeName();
			// Exposure is converted from seconds to milliseconds for the label.
			double exTime = w.getExposure_sec() * 1000; // ms

			// Only wavelengths with both filter names and a 2D-type image mode (2D, 2.5D, the two
			// 2D deconvolution modes or max intensity) are listed.
			if (exName != null && emName != null && (ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D) || ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D) || ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON) || ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON) || ImageModeConfig.isMatchingAndValid(imageModeName, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY)))
			{
				// The item's object is count, the position in the full wavelength list, so skipped
				// wavelengths keep the numbering; if only the first and third qualify, the items
				// carry 0 and 2 and read "1 …" and "3 …".
				ComboBoxItem cbi = new ComboBoxItem(count);
				// Exposure is cut to whole milliseconds: 0.1237 s gives 123.7 ms and prints as 123
				// ms.
				cbi.setText(String.format("%1$d %2$s | %3$s - %4$d ms", (count + 1), exName, emName, Double.valueOf(exTime).intValue()));
				m_ChannelSelectionComboBox.addItem(cbi);
			}

			count++;
		}

		// When keepSelection is false, index -1 leaves no channel selected.
		if (keepSelection)
			m_ChannelSelectionComboBox.setSelectedItem(selectedItem);
		else m_ChannelSelectionComboBox.setSelectedIndex(-1);
	}

	/**
	 * Copies the run settings into scanInfo: pattern, counting flag, target count, counting
	 * channel and the 3D save decision.
	 */
	public void updateScanSetupInfoFromGUI(ScanSetupInfo scanInfo)
	{		
		
		// A pattern other than these four leaves scanInfo's acquisition pattern as it was.
		if (m_AcquisitionButtonPanel.getPattern() == ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER)
			scanInfo.setAcquisitionPattern(ScanSetupInfo.ACQUISITION_PATTERN_HORIZONTAL_RASTER);
		else if (m_AcquisitionButtonPanel.getPattern() == ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE)
			scanInfo.setAcquisitionPattern(ScanSetupInfo.ACQUISITION_PATTERN_HORIZONTAL_SERPENTINE);
		else if (m_AcquisitionButtonPanel.getPattern() == ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_RASTER)
			scanInfo.setAcquisitionPattern(ScanSetupInfo.ACQUISITION_PATTERN_VERTICAL_RASTER);
		else if (m_AcquisitionButtonPanel.getPattern() == ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_SNAKE)
			scanInfo.setAcquisitionPattern(ScanSetupInfo.ACQUISITION_PATTERN_VERTICAL_SERPENTINE);

		scanInfo.setCellCountingEnabled(m_CountCellsCheckBox.isSelected());
		scanInfo.setMaxNumberOfCellCounting(getMaxNumberOfCellCounting());
		scanInfo.setCellCountingChannel(getSelectedWavelength());
		// Passes the combined test of config and checkbox, so the 3D file is requested only when
		// both allow it.
		scanInfo.setShouldSave3DImageAsDeltaVisionFormat(shouldSave3DTypeImageInDeltaVisionFormatFile());
	}

	/**
	 * Writes the selected acquisition pattern into the current protocol, creating missing nodes.
	 */
	private void _updateProtocol()
	{
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		
		if (currentProtocol != null)
		{
			PlateMap plateMap = currentProtocol.getPlateMap();
			
			// A missing plate map or acquisition mode is created and attached, so the direction
			// always has a place to go.
			if (plateMap == null)
			{
				plateMap = new PlateMap(currentProtocol);
				currentProtocol.setPlateMap(plateMap);
			}

			PlateMapAcquisitionMode plateMapAcquisitionMode = currentProtocol.getPlateMap().getAcquisitionMode();
			
			if (plateMapAcquisitionMode == null)
			{
				plateMapAcquisitionMode = new PlateMapAcquisitionMode(currentProtocol);
				currentProtocol.getPlateMap().setAcquisitionMode(plateMapAcquisitionMode);
			}

			// A new Direction holding the pattern's text replaces any previous one on each call.
			Direction direction = new Direction(currentProtocol);
			direction.setValue(m_AcquisitionButtonPanel.getPattern().text());
			currentProtocol.getPlateMap().getAcquisitionMode().setDirection(direction);
		}
	}

	/**
	 * setSelected does not fire the checkbox's ActionListener, so the counting controls keep their
	 * enabled state; selecting a null item clears the channel choice.
	 */
	public void clear(){
		this.m_CountCellsCheckBox.setSelected(false);
		this.m_ChannelSelectionComboBox.setSelectedItem(null);
	}
}
