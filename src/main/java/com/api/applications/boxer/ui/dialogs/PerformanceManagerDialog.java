/*
 * Presents a modal dialog, owned by the main application window, in which the user views and
 * changes the acquisition refresh rate, log level, XDCE write interval, performance marking and
 * thumbnail resolutions. Every call to setVisible reloads the controls from the live settings held
 * by PerformanceManager, Debug and PerfUtil, so edits from a cancelled session do not reappear. OK
 * copies the control values back to those same holders and then hides the dialog, while Cancel
 * only hides it. A single instance is built on first request and reused for every showing.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.components.userdefined.AcquisitionThumbnailComboBox;
import com.api.applications.boxer.ui.components.userdefined.DataReviewThumbnailComboBox;
import com.api.applications.boxer.ui.components.userdefined.DebugLevelComboBox;
import com.api.applications.boxer.ui.components.userdefined.PerformanceTuningCheckBox;
import com.api.applications.boxer.ui.components.userdefined.RefreshRateSpinner;
import com.api.applications.boxer.ui.components.userdefined.XDCEUpdateIntervalSpinner;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.iwl.util.PerfUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows various performance settings that the user can apply.
 * 
 */
public class PerformanceManagerDialog extends JDialog
{
	/**
	 * Controls are kept as fields because setVisible fills them and applyPerformanceOptions reads
	 * them back after _init has built them.
	 */
	private RefreshRateSpinner					m_RefreshRateSpinner;
	private DebugLevelComboBox                  m_DebugLevelComboBox;
	private AcquisitionThumbnailComboBox 		m_AcqThumbnailComboBox;
	private DataReviewThumbnailComboBox 		m_DRThumbnailCheckBox;
	private JCheckBox							m_PerfMarkCheckBox;
	private XDCEUpdateIntervalSpinner 			m_XDCEWriteIntervalSpinner;
	private JButton 					        m_OKButton;
	private JButton 					        m_CancelButton;
 
	/**
	 * Holds the one dialog handed out by getSharedInstance; it is created on the first request and
	 * never cleared.
	 */
	private static PerformanceManagerDialog      s_PerformanceManagerDialog = null;
	

	/**
	 * Returns the single global instance of the PerformanceManagerDialog
	 * 
	 * @return  pointer to the single global instance of the PerformanceManagerDialog
	 */
	public static PerformanceManagerDialog getSharedInstance()
	{
		if (s_PerformanceManagerDialog == null)
		{
			s_PerformanceManagerDialog = new PerformanceManagerDialog();
		}
		
		return s_PerformanceManagerDialog;
	}

	private PerformanceManagerDialog()
	{
		// The main application window is the owner, so the modal dialog blocks input to that
		// window and stays above it.
		super(BoxerAppWindow.getSharedInstance());
				
		_init();
	}
	
	private void _init()
    {
        // Because the dialog is modal, a call to setVisible(true) does not return until OK or
        // Cancel hides the dialog.
        setModal(true);  
    	setTitle("Performance Manager");
    	
    	setLayout(new BorderLayout());
    	
    	JPanel tuningPanel = new JPanel();
    	tuningPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(5,5,5,2)));
    	tuningPanel.setLayout(new GridBagLayout());

    	// The grid has four columns: label and control pairs fill columns 0 and 1, and on the
    	// first two rows a second pair fills columns 2 and 3.
    	int row = 0;
    	JLabel label = new JLabel("Acquisition Refresh Rate:", JLabel.RIGHT);
    	label.setToolTipText("<HTML>Refresh the acquisition display every Nth image. Use 1 to view every image. Use larger numbers for better acquisition performance.<BR><I>This setting mainly affects acquisitions using smaller image sizes (512x512 or smaller)");
    	tuningPanel.add(label,                  new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0)); 
    	m_RefreshRateSpinner = new RefreshRateSpinner(true);
    	tuningPanel.add(m_RefreshRateSpinner,	new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
    	
        JLabel boxerLogMessagesLabel = new JLabel("Log Level:", JLabel.RIGHT);
        boxerLogMessagesLabel.setToolTipText("<HTML>Select the level of messages to be written to the log file");
        tuningPanel.add(boxerLogMessagesLabel, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
        m_DebugLevelComboBox = new DebugLevelComboBox(true);
        tuningPanel.add(m_DebugLevelComboBox, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
    	// Row 1 follows, with the XDCE interval pair on the left and the performance checkbox on
    	// the right.
    	row++;
        
        JLabel label4 = new JLabel("XDCE Refresh:", JLabel.RIGHT);
        label4.setToolTipText("<HTML>The maximum time (in seconds) between disk updates of the XDCE file");
        tuningPanel.add(label4,                  new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0)); 
        m_XDCEWriteIntervalSpinner = new XDCEUpdateIntervalSpinner(true);
        tuningPanel.add(m_XDCEWriteIntervalSpinner,	new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0)); 
    
        m_PerfMarkCheckBox = new PerformanceTuningCheckBox(true);
        // The checkbox spans columns 2 and 3 with no fill and no weight, so it keeps its preferred
        // size and sits at the right edge of its cell.
        tuningPanel.add(m_PerfMarkCheckBox, new GridBagConstraints(2, row, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0));

    	row++;
        // Rows 0 and 1 already give columns 0 and 1 their horizontal weight, so the zero weights
        // on these thumbnail rows leave the stretching unchanged.
        tuningPanel.add(new JLabel("Acquisition Thumbnails:", JLabel.RIGHT),                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0)); 
        m_AcqThumbnailComboBox = new AcquisitionThumbnailComboBox(true);
        tuningPanel.add(m_AcqThumbnailComboBox,	new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
    	
        row++;
        tuningPanel.add(new JLabel("Data Review Thumbnails:", JLabel.RIGHT),                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0)); 
        m_DRThumbnailCheckBox = new DataReviewThumbnailComboBox(true);
        tuningPanel.add(m_DRThumbnailCheckBox,	new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));

        add(tuningPanel, BorderLayout.CENTER);
        
        m_OKButton = new JButton("OK");
        m_OKButton.addActionListener(new ActionListener()
        	{
            public void actionPerformed(ActionEvent e)
            {
            	// Settings are applied before hiding because setVisible reloads every control from
            	// the settings; hiding first would overwrite the user's edits with the old values.
            	applyPerformanceOptions();
                setVisible(false);
            }
            });
        
        m_CancelButton = new JButton("Cancel");
        m_CancelButton.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
            {
                // Hiding without applying discards the edits, since the next showing reloads the
                // controls from the current settings.
                setVisible(false);
            }
            });
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // Cancel is added first, so OK ends up at the far right of the right-aligned row.
        buttonPanel.add(m_CancelButton);
        buttonPanel.add(m_OKButton);
        
    	add(buttonPanel, BorderLayout.SOUTH);
    	
    	pack();
    }    

    /**
     * Showing and hiding both refresh every control from PerformanceManager, Debug and PerfUtil
     * before the call reaches JDialog, so the dialog opens with the values in effect at that
     * moment.
     */
    public void setVisible(boolean b)
    {
         m_RefreshRateSpinner.setValue(PerformanceManager.getSharedInstance().getRefreshRate());
         m_DebugLevelComboBox.setDebugLevel(Debug.getDebugMode());
         m_PerfMarkCheckBox.setSelected(PerfUtil.getSharedInstance().isOn());
         
         m_DRThumbnailCheckBox.setSelectedValue(PerformanceManager.getSharedInstance().getDataReviewThumbnailResolution());
         m_AcqThumbnailComboBox.setSelectedValue(PerformanceManager.getSharedInstance().getAcquisitionThumbnailResolution());
         m_XDCEWriteIntervalSpinner.setValue(PerformanceManager.getSharedInstance().getXDCEWriteInterval());
         
     	super.setVisible(b);
    }
    
    /**
     * Each setting is written only when its control's visible flag is set; a control whose flag is
     * off leaves that setting unchanged. The values go straight to the shared holders with no
     * further checks here.
     */
    private void applyPerformanceOptions()
    {
    	PerformanceManager pm = PerformanceManager.getSharedInstance();
    	
        if (m_RefreshRateSpinner.isVisible())
        {
            // The spinner value is cast to Integer, so the spinner's model must hold Integer
            // values or this throws ClassCastException.
            int refreshRate = (Integer) m_RefreshRateSpinner.getValue();
            pm.setRefreshRate(refreshRate);
        }
        
        if (m_DebugLevelComboBox.isVisible())
        {
            int debugLevel = m_DebugLevelComboBox.getDebugLevel();
            Debug.setDebugMode(debugLevel);
        }
        
        if (m_PerfMarkCheckBox.isVisible())
        {
            PerfUtil.getSharedInstance().setOn(m_PerfMarkCheckBox.isSelected());
        }

        if (m_DRThumbnailCheckBox.isVisible())
        {
        	pm.setDataReviewThumbnailResolution(m_DRThumbnailCheckBox.getSelectedValue());
        }
        
        if(m_AcqThumbnailComboBox.isVisible())
        {
        	pm.setAcquisitionThumbnailResolution(m_AcqThumbnailComboBox.getSelectedValue());
        }
        
        if (m_XDCEWriteIntervalSpinner.isVisible())
		{
        	// The same Integer precondition as the refresh rate applies; intValue unboxes the
        	// value that is passed on as the new interval, which the label's tooltip gives in
        	// seconds.
        	int writeInterval = ((Integer) m_XDCEWriteIntervalSpinner.getValue()).intValue();
        	pm.setXDCEWriteInterval(writeInterval);
		}
    }
}
