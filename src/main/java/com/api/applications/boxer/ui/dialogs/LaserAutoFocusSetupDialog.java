/*
 * Shared Swing dialog that gathers laser autofocus settings and either runs autofocus through the
 * main frame's scan manager or fills its fields with defaults read back from
 * LaserAutoFocusSetupUtil. The constructor seeds start and end Z from the scanner slide's Z scan
 * bounds for the current lens and lays out a two-column form of labels and inputs. The public
 * getters parse the text fields on demand, logging a warning and returning -1 when the text is not
 * a number; the spinner getters return -1 only for a null value. refresh() reloads the bottom
 * thickness from the protocol's device, but only when the device name differs from the last one
 * seen. The Run button validates the protocol, the device and the Z fields, pushes the values into
 * LaserAutoFocusSetupUtil, then starts the scan unless a scan or the robotics server is active.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.CommonUtil;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * This dialog allows specifying the settings for laser autofocus.
 */
public class LaserAutoFocusSetupDialog extends JDialog {

	// parent frame
	private BoxerAppWindow m_MainFrame=null;
	
	// singleton instance
	private static LaserAutoFocusSetupDialog s_Instance=null;
	
	// various GUI variables
	private final int m_DialogWidth=300;
	private final int m_DialogHeight=280;
	private final JTextField m_StartZField;
	private final JTextField m_EndZField;
	private final JTextField m_BottomThicknessField;
	private final JTextField m_ZOffsetField;
	/**
	 * Peak-count spinner limited to 1..3, starting at 2; its value is passed to
	 * LaserAutoFocusSetupUtil unchanged.
	 */
	private final JSpinner m_NumberOfPeaksSpinner;
	/**
	 * Spinner shows the peak as 1-based, limited to 1..2. getExpectedPeakNumber() turns it into a
	 * 0-based index, and _retrieveDefaultValues() adds the 1 back.
	 */
	private final JSpinner m_ExpectedPeakNumberSpinner;
	private final JCheckBox m_MoveToCurrentZCheckBox;
	private JButton m_RunButton=null;
	private JButton m_FindDefaultValueButton=null;
	/**
	 * Device name last loaded by refresh(). Keeping it means a refresh for the same plate does not
	 * overwrite a thickness the user has typed in.
	 */
	private String m_CurrentPlateName=null;
	private JSlider m_PowerSlider=null;
	private JLabel m_PowerLabel=null;
	/**
	 * Two-decimal formatter used only for the power label text.
	 */
	private NumberFormatter m_LaserAFFormatter=null;
	/**
	 * Power as a fraction in 0..1, written only by the slider listener. The start value 1.0
	 * matches the slider's initial 100 and the label's "1.00".
	 */
	private double m_Power=1.0;
	
	/**
	 * Returns singleton instance
	 * @param mainFrame parent application frame instance
	 */
	public static synchronized LaserAutoFocusSetupDialog getSharedInstance(BoxerAppWindow mainFrame) {
		// Created lazily on first call; the synchronized method keeps concurrent first callers
		// from building two dialogs.
		if(s_Instance==null) {
			s_Instance=new LaserAutoFocusSetupDialog(mainFrame);
		}
		return s_Instance;
	}

	/**
	 * Constructor
	 * @param mainFrame parent application frame
	 */
	private LaserAutoFocusSetupDialog(BoxerAppWindow mainFrame) {
		super(mainFrame);
		
		m_MainFrame=mainFrame;
		
		double startZ_um,endZ_um;

		// Formats doubles with exactly two decimals, so 0.5 is shown as "0.50".
		m_LaserAFFormatter=new NumberFormatter(new DecimalFormat("###########0.00"));
		m_LaserAFFormatter.setValueClass(java.lang.Double.class);

		setTitle("Laser Autofocus Setup");

		GuiUtil.centerWindow(this, m_DialogWidth,m_DialogHeight);
		setResizable(false);

		Container dialogContentPanel=getContentPane();
		    
		JPanel dialogPanel=new JPanel();
		dialogPanel.setBorder(GuiUtil.etchedBorder);
		dialogPanel.setLayout(new GridBagLayout());
		dialogContentPanel.add(dialogPanel,java.awt.BorderLayout.CENTER);
		
		// Start and end Z are prefilled with the slide's scan bounds for the lens currently in
		// use, written out as plain Java double strings.
		ICScanner widg=ICScanner.getSharedInstance();
		startZ_um=widg.getSlide().getScanBoundMinZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		endZ_um=widg.getSlide().getScanBoundMaxZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		
		// One size shared by every text field and spinner so the value column lines up.
		Dimension d=new Dimension(100,UIUtility.getDefaultWidgetHeight());
		
		m_StartZField=new JTextField(""+startZ_um);
		m_StartZField.setMaximumSize(d);
		m_StartZField.setMinimumSize(d);
		m_StartZField.setPreferredSize(d);
		
		m_EndZField=new JTextField(""+endZ_um);
		m_EndZField.setMaximumSize(d);
		m_EndZField.setMinimumSize(d);
		m_EndZField.setPreferredSize(d);
		

		m_BottomThicknessField=new JTextField("100");
		m_BottomThicknessField.setMaximumSize(d);
		m_BottomThicknessField.setMinimumSize(d);
		m_BottomThicknessField.setPreferredSize(d);
		
		m_ZOffsetField=new JTextField("0");
		m_ZOffsetField.setMaximumSize(d);
		m_ZOffsetField.setMinimumSize(d);
		m_ZOffsetField.setPreferredSize(d);
		
		
		// Arguments are initial value, minimum, maximum and step. The spinner's text field is made
		// read-only, so only the arrows can change it and the value stays in range.
		SpinnerNumberModel spinnerModel1=new SpinnerNumberModel(2, 1, 3, 1);
		m_NumberOfPeaksSpinner=new JSpinner(spinnerModel1);
		((JSpinner.DefaultEditor)m_NumberOfPeaksSpinner.getEditor()).getTextField().setEditable(false);
		m_NumberOfPeaksSpinner.setMaximumSize(d);
		m_NumberOfPeaksSpinner.setMinimumSize(d);
		m_NumberOfPeaksSpinner.setPreferredSize(d);
		
		SpinnerNumberModel spinnerModel2=new SpinnerNumberModel(2, 1, 2, 1);
		m_ExpectedPeakNumberSpinner=new JSpinner(spinnerModel2);
		((JSpinner.DefaultEditor)m_ExpectedPeakNumberSpinner.getEditor()).getTextField().setEditable(false);
		m_ExpectedPeakNumberSpinner.setMaximumSize(d);
		m_ExpectedPeakNumberSpinner.setMinimumSize(d);
		m_ExpectedPeakNumberSpinner.setPreferredSize(d);
		
		m_MoveToCurrentZCheckBox=new JCheckBox("");
		m_MoveToCurrentZCheckBox.setSelected(true);
		
		// Slider range is 0..100 with an initial 100, matching m_Power 1.0. Labels are replaced
		// below by "Low" at 0 and "High" at 100.
		m_PowerSlider=new JSlider( JSlider.HORIZONTAL, 0, 100, 100 );
        m_PowerSlider.setMajorTickSpacing(10);
        m_PowerSlider.setMinorTickSpacing(5);
        m_PowerSlider.setPaintTicks(true);
        m_PowerSlider.setPaintLabels(true);
        m_PowerSlider.setBorder(BorderFactory.createEmptyBorder(5,2,5,2));
        Dimension d2=new Dimension(100,60);
        m_PowerSlider.setMaximumSize(d2);
        m_PowerSlider.setMinimumSize(d2);
        m_PowerSlider.setPreferredSize(d2);
        
        Hashtable<Integer, JLabel> labelTable=new Hashtable<Integer, JLabel>();
        labelTable.put( new Integer( 0 ), new JLabel("Low") );
        labelTable.put( new Integer( 100 ), new JLabel("High") );
        m_PowerSlider.setLabelTable( labelTable );
        // The listener reads m_PowerLabel, which is assigned further down. It only runs on later
        // slider changes, by the user or by _retrieveDefaultValues(), so the label exists by then.
        m_PowerSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int val=m_PowerSlider.getValue();
                // Float division gives the fraction, e.g. 35 becomes 0.35. The label then shows
                // "Power       0.35".
                m_Power=val/100f;
                
                // refresh label to display current power
                String powerStr="Power       "+
                	CommonUtil.getRequiredDoubleFormatString(m_Power,m_LaserAFFormatter);
                m_PowerLabel.setText(powerStr);
            }
        });
        
        m_PowerLabel=new JLabel("Power       1.00",SwingConstants.LEFT);
        
		m_RunButton=new JButton("Run");
		m_RunButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				_runLaserAutoFocus();
			}
		});
		
		m_FindDefaultValueButton=new JButton("Find Default Values");
		m_FindDefaultValueButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				_retrieveDefaultValues();
			}
		});
		
		// Column 0 holds labels and column 1 holds the matching input; row advances once per pair,
		// with the buttons in the last row.
		int row=0;
		dialogPanel.add(new JLabel("Start Z  (\u00B5m)",SwingConstants.LEFT), 
				new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_StartZField,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		
		row++;
		dialogPanel.add(new JLabel("End Z  (\u00B5m)",SwingConstants.LEFT), 
				new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_EndZField,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		
		row++;
		dialogPanel.add(new JLabel("Bottom Thickness (\u00B5m)",SwingConstants.LEFT), 
				new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_BottomThicknessField,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		
		row++;
		dialogPanel.add(new JLabel("Z Offset (\u00B5m)",SwingConstants.LEFT), 
				new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_ZOffsetField,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		
		row++;
		dialogPanel.add(new JLabel("Expected Number of Peaks",SwingConstants.LEFT), 
				new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_NumberOfPeaksSpinner,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		
		row++;
		dialogPanel.add(new JLabel("Expected Peak Number",SwingConstants.LEFT), 
				new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_ExpectedPeakNumberSpinner,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));

		row++;
		dialogPanel.add(m_PowerLabel,new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_PowerSlider,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		
		row++;
		dialogPanel.add(m_FindDefaultValueButton,
				new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		dialogPanel.add(m_RunButton,new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1, 1, 1, 1), 0, 0));
		
	}
	
	/**
	 * Refreshes the dialog to make sure it displays up-to-date info
	 */
	public void refresh() {
		// With no protocol or no device the field is left as it is.
		AcquisitionProtocol protocol=ProtocolConfig.getCurrentProtocol();
		if(protocol!=null) {
			IDevice device=protocol.getDevice();
			if(device!=null) {
				Object ch=null;
				String name=device.getName();
				// A null name (first call) always loads the thickness; after that it reloads only
				// when the plate type changes.
				if(m_CurrentPlateName==null || !(m_CurrentPlateName.equals(name))) {
					m_CurrentPlateName=name;
					m_BottomThicknessField.setText(""+device.getBottomThickness_um());
				}
			}
		}
	}

	/**
	 * Returns the start Z
	 * @return start  Z
	 */
	public double getStartZ() {
		// Double.parseDouble trims surrounding whitespace, so " 1200 " parses. Any unparsable text
		// yields -1 after a logged warning.
		double startZ_cc=-1;
		
		String valStr=m_StartZField.getText();
		try {
			startZ_cc=Double.parseDouble(valStr);
		} catch(Exception e) {
			Debug.warn(this, "Failed to parse value '"+valStr+"' for start Z position");
		}
		
		return startZ_cc;
	}
	
	/**
	 * Returns the endZ
	 * @return end Z
	 */
	public double getEndZ() {
		double endZ_cc=-1;
		
		String valStr=m_EndZField.getText();
		try {
			endZ_cc=Double.parseDouble(valStr);
		} catch(Exception e) {
			Debug.warn(this, "Failed to parse value '"+valStr+"' for end Z position");
		}
		
		return endZ_cc;
	}
	
	/**
	 * Returns the bottom thickness in microns
	 * @return bottom thickness
	 */
	public double getBottomThickness_um() {
		double thickness_um=-1;
		
		String valStr=m_BottomThicknessField.getText();
		try {
			thickness_um=Double.parseDouble(valStr);
		} catch(Exception e) {
			Debug.warn(this, "Failed to parse value '"+valStr+"' for bottom thickness");
		}
		
		return thickness_um;
	}
	
	/**
	 * Returns the z offset in microns
	 * @return the z offset in microns
	 */
	public double getZOffset() {
		// Like the other parsed getters, text that does not parse gives -1 here.
		double zOffset_um=-1;
		
		String valStr=m_ZOffsetField.getText();
		try {
			zOffset_um=Double.parseDouble(valStr);
		} catch(Exception e) {
			Debug.warn(this, "Failed to parse value '"+valStr+"' for bottom thickness");
		}
		
		return zOffset_um;
	}
	
	/**
	 * Returns the expected number of peaks
	 * @return expected number of peaks
	 */
	public int getExpectedNumberOfPeaks() {
		int numPeaks=-1;
		
		// The model only holds Integer values, so the cast holds.
		Object o=m_NumberOfPeaksSpinner.getValue();
		if(o!=null) {
			numPeaks=((Integer)o).intValue();
		}
		
		return numPeaks;
	}
	
	/**
	 * Returns the expected peak number
	 * @return expected peak number
	 */
	public int getExpectedPeakNumber() {
		int peakNumber=-1;
		
		Object o=m_ExpectedPeakNumberSpinner.getValue();
		if(o!=null) {
			// Converts the 1-based spinner value to a 0-based index, e.g. 2 becomes 1.
			peakNumber=((Integer)o).intValue()-1;
		}
		
		return peakNumber;
	}
	
	/**
	 * Returns true if selected
	 * @return returns true if selected
	 */
	public boolean shouldMoveToCurrentZ() {
		return m_MoveToCurrentZCheckBox.isSelected();
	}
	
	/**
	 * Returns the power
	 * @return power
	 */
	public double getPower() {
		return m_Power;
	}
	
	/**
	 * Runs laser autofocus from the dialog's current values. It checks in order the protocol, the
	 * device and numeric start and end Z, showing an error dialog and returning at the first
	 * failure. It then stores the parameters and starts the scan.
	 */
	private void _runLaserAutoFocus() {
		double minAutoFocusExposureChanTime_sec;
		double bottomThickness_um;
		
		AcquisitionProtocol protocol=ProtocolConfig.getCurrentProtocol();
		
		// make sure user has loaded protocol
		if(protocol==null) {
			String title="Laser Autofocus Problem";
			String message="The acquisition protocol is undefined.";
			m_MainFrame.displayStatus(title+": "+message);
			m_MainFrame.displayErrorMessage(title,message);
			return;
		}
		
		// make sure device info has been specified
		if(protocol.getDevice()==null) {
			String title="Laser Autofocus Problem";
			String message="The plate/slide type is not defined in the acquisition protocol.";
			m_MainFrame.displayStatus(title+": "+message);
			m_MainFrame.displayErrorMessage(title,message);
			return;
		}
		
		// make sure start and end Z are numbers
		try {
			// Only start and end Z are checked. Bottom thickness and Z offset go through their
			// getters, which give -1 for unparsable text.
			Double.parseDouble(m_StartZField.getText());
			Double.parseDouble(m_EndZField.getText());
		} catch(NumberFormatException nfe) {
			String title="Laser Autofocus Problem";
			String message="The start Z and end Z must be numeric values.";
			m_MainFrame.displayStatus(title+": "+message);
			m_MainFrame.displayErrorMessage(title,message);
			return;
		}
		
		// retrieve the parameters required to run laser autofocus
		minAutoFocusExposureChanTime_sec=BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMinAutoFocusExposureTime_secs();
		
		// specify bottom thickness for this plate
		bottomThickness_um=getBottomThickness_um();
		
		// set the parameters
		LaserAutoFocusSetupUtil.getSharedInstance().setupParameters(
				getStartZ(),getEndZ(),getZOffset(),getExpectedPeakNumber(),getExpectedNumberOfPeaks(),getExpectedNumberOfPeaks(),getPower());
		
		// get current optics
		ICScanner scanner=ICScanner.getSharedInstance();
		// Describes the current optics: emission filter name, excitation filter name and camera
		// exposure.
		ChannelSetupInfo channelSetupInfo=new ChannelSetupInfo(
				scanner.getCurrentEmissionFilter().getFilterName(),
				scanner.getCurrentExcitationFilter().getFilterName(),
				scanner.getCamera().getExposure_sec());
		
		// get binning
		int binning=scanner.getBinning();
		
		// get current state of scanner
		if(m_MainFrame.getScanManager().isScanInProcess() || RoboticsServerSocketManager.isActive()) {
			// When busy, only a status message is shown; no error dialog appears and no run is
			// attempted.
			m_MainFrame.displayStatus("System busy", "Cannot not run laser autofocus");
		} else {
			try {
				
				// run laser autofocus
				m_MainFrame.getScanManager().psLaserAutoFocus(
						channelSetupInfo,
						binning,binning,
						minAutoFocusExposureChanTime_sec, 
						bottomThickness_um);
					
			} catch(CameraOutsideScanableAreaException cose) {
				//  ignore
			} catch(Exception e) {
				// On any other failure the scan-in-process flag is cleared first. Then the status
				// is shown, the error is logged, the autofocus card's first-channel Z info is
				// refreshed, and the scan manager's recovery runs.
				m_MainFrame.getScanManager().setScanInProcess(false);
				m_MainFrame.displayStatus("Laser Autofocus failed", e.getMessage());
				Debug.warn(this, "Failed to run laser autofocus : ",e);
				BoxerAppWindow.getProtocolEditorWizardUI().getAutofocusCardPanel().refreshFirstChannelZPositionInfo();
				m_MainFrame.getScanManager().recoverFromException(e);
			}
		}
	}
	
	/**
	 * Loads defaults into the shared util with setupParameters(null), reads them back, and writes
	 * them into the form. The protocol and device must exist, as in _runLaserAutoFocus.
	 */
	private void _retrieveDefaultValues() {
		AcquisitionProtocol protocol=ProtocolConfig.getCurrentProtocol();
		if(protocol==null || protocol.getDevice()==null) {
			String title="Laser Autofocus Problem";
			String message="The acquisition protocol or its plate/slide type is not defined.";
			m_MainFrame.displayStatus(title+": "+message);
			m_MainFrame.displayErrorMessage(title,message);
			return;
		}
		
		LaserAutoFocusSetupUtil sharedInstance=LaserAutoFocusSetupUtil.getSharedInstance();
		
		// setup default parameters
		sharedInstance.setupParameters(null);
		double startZ_cc=sharedInstance.getStartZ_cc();
		double endZ_cc=sharedInstance.getEndZ_cc();
		// The protocol and device were checked for null at the top of this method.
		double bottomThickness_um=ProtocolConfig.getCurrentProtocol().getDevice().getBottomThickness_um();
		int expectedNumberOfPeaks_LargeRange=sharedInstance.getExpectedNumPeaks_LargeRange();
		int expectedNumberofPeaks_ShortRange=sharedInstance.getExpectedNumPeaks_ShortRange();
		int expectedPeakNumber=sharedInstance.getExpectedPeakNum();
		double zOffset_um=sharedInstance.getZOffset_um();
		double power_frac=sharedInstance.getPower_frac();
		
		// Z and thickness are shown rounded to whole microns, e.g. 1234.6 becomes "1235"; the
		// offset keeps one decimal, e.g. 2.34 becomes "2.3".
		m_StartZField.setText(""+String.format("%.0f", startZ_cc));
		m_EndZField.setText(""+String.format("%.0f", endZ_cc));
		m_BottomThicknessField.setText(""+String.format("%.0f", bottomThickness_um));
		m_ZOffsetField.setText(""+String.format("%.1f", zOffset_um));
		
		// The spinner is filled from the short-range peak count.
		m_NumberOfPeaksSpinner.setValue(new Integer(expectedNumberofPeaks_ShortRange));
		// Turns the util's 0-based peak index back into the spinner's 1-based value, e.g. 1
		// becomes 2.
		m_ExpectedPeakNumberSpinner.setValue(new Integer(expectedPeakNumber+1));
		
		// Setting the slider fires its listener, which updates m_Power and the label. The cast
		// truncates, so 0.755 becomes 75 and the power becomes 0.75.
		m_PowerSlider.setValue((int)(power_frac*100));
	}
}
