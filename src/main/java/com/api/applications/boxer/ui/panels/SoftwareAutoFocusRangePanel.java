package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.icsconnector.data.SoftwareAutoFocusModel;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.SoftwareAutoFocusEvent;
import com.api.icsconnector.events.SoftwareAutoFocusListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Z search range selector for software autofocus. The slider positions 0, 1 and 2 map to the
 * Small, Medium and Large ranges of the model, and the label shows the range in depth-of-field
 * multiples.
 */
public class SoftwareAutoFocusRangePanel
        extends JPanel
		implements ICScannerListener
{    
    private JSlider m_RangeSlider;
	private JLabel m_InfoLabel;

    private SoftwareAutoFocusModel m_DataModel;

    private JCheckBox m_UseOffsets; //creating the checkbox

    /**
     * Constructor.
     * @param configModel SoftwareAutoFocusModel, or null to create a new one
     * @param list listener for the channel offsets checkbox, or null
     */
    public SoftwareAutoFocusRangePanel(SoftwareAutoFocusModel configModel, ItemListener list)
    {
        // Passes a null background so the panel keeps its default color.
        this._init(configModel, null);
        
        if(list != null)
        	this.m_UseOffsets.addItemListener( list );
    }

    /**
     * Constructor.
     * @param configModel SoftwareAutoFocusModel, or null to create a new one
     * @param background background color, or null to keep the default
     */
    public SoftwareAutoFocusRangePanel(SoftwareAutoFocusModel configModel, Color background)
    {
        this._init(configModel, background);
    }

    /**
     * Initialize the UI.
     * @param configModel SoftwareAutoFocusModel, or null to create a new one
     * @param background background color, or null to keep the default
     */
    private void _init(SoftwareAutoFocusModel configModel, Color background)
    {
        // Registers with the shared scanner and is never unregistered, so the scanner keeps a
        // reference to this panel.
        com.api.icsconnector.hardware.ICScanner.getSharedInstance().addScannerEventListener(this);

        // Set the background color to the one passed in, if given.
        Color bg = this.getBackground();
        if(background != null)
            bg = background;
        
        this.setBackground(bg);

        this.setLayout(new BorderLayout());

        // Double border.
        JPanel jpanelInner = new JPanel();
        jpanelInner.setLayout(new BorderLayout());
        jpanelInner.setBorder(
        		BorderFactory.createCompoundBorder(
        				BorderFactory.createTitledBorder("Range"),
        				BorderFactory.createEmptyBorder(2, 5, 5, 5)));

        if(configModel == null)
        {
            this.m_DataModel = new SoftwareAutoFocusModel();
        }
        else
        {
            this.m_DataModel = configModel;
        }
        
        // Keeps the slider in step when the range is changed elsewhere on the model.
        this.m_DataModel.addSoftwareAutoFocusListener(new SoftwareAutoFocusListener()
            {
                public void softwareAutoFocusHandler(SoftwareAutoFocusEvent event)
                {
                    // Make sure the slider is still matching the current
                    // range.
                    _updateSliderPosition();
                } 
        });

        // Starts at Large (2). For a newly created model, the setValue(0) at the end of _init then
        // writes Small into the model through the change listener.
        this.m_RangeSlider = new JSlider(JSlider.HORIZONTAL, 0, 2, 2);
        this.m_RangeSlider.addChangeListener(new ChangeListener()
        { 
            public void stateChanged(ChangeEvent e)
            {
                switch(m_RangeSlider.getValue())
                {
                    case 0:
                        m_DataModel.setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeSmall);
                    break;

                    case 1:
                        m_DataModel.setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeMedium);
                    break;

                    case 2:
                        m_DataModel.setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeLarge);
                    break;
                } 
                
                updateInfo();
            } 
        });
        
        Hashtable labels = new Hashtable();
        labels.put(new Integer(0), new JLabel("Small"));
        labels.put(new Integer(1), new JLabel("Medium"));
        labels.put(new Integer(2), new JLabel("Large"));

        this.m_RangeSlider.setLabelTable(labels);
        this.m_RangeSlider.setToolTipText("Select the Z search range.");
        this.m_RangeSlider.setMajorTickSpacing(1);
        this.m_RangeSlider.setMinorTickSpacing(1);
        this.m_RangeSlider.setSnapToTicks(true);
        this.m_RangeSlider.setPaintTicks(true);
        this.m_RangeSlider.setPaintLabels(true);
        this.m_RangeSlider.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

        
        jpanelInner.add(this.m_RangeSlider, BorderLayout.CENTER);

        this.m_InfoLabel = new IUIStatusLabel("depth-of-field");
		
        this.m_InfoLabel.setHorizontalAlignment(JLabel.CENTER);
        this.m_InfoLabel.setToolTipText("Z search range as a multiple of the depth-of-field.");
        jpanelInner.add(this.m_InfoLabel, BorderLayout.SOUTH);
		
        this.add(jpanelInner, BorderLayout.CENTER);
        
        this.m_UseOffsets = new JCheckBox( "Use Channel Offsets" ); //creating the checkbox with the title
        this.m_UseOffsets.setMargin( new Insets( 12, 2, 2, 2 ));
        this.m_UseOffsets.setSelected( false );
        this.m_UseOffsets.setToolTipText( "Use the per-channel offsets when performing the laser autofocus." );
        this.add( m_UseOffsets, BorderLayout.SOUTH ); //add to the main panel
        
        this.updateInfo();
		// A newly created model starts at Small; a passed-in model keeps its range.
		if(configModel == null)
			this.m_RangeSlider.setValue(0);
        // Moves the slider back to the model's range. This matters when the listener's setRange
        // did not notify.
        this._updateSliderPosition();
    } 

    public boolean isUseOffsets()
    {
        return m_UseOffsets.isSelected();
    }

    public SoftwareAutoFocusModel getDataModel()
    {
        return this.m_DataModel;
    } 

    /**
     * Handle changes in the scanner status.
     * @param event ICScannerEvent see ICScannerEvent.java
     */
    public void ScannerStatusChanged(ICScannerEvent event)
    {
        if(event != null)
        {
            // Event id 3 is the only scanner status that triggers a refresh of the depth-of-field
            // label.
            if(event.getEventID() == ICScannerEvent.EID_OBJECTIVE_CHANGED)
            {
                this.updateInfo();
            }
        }
    }

    private void _updateSliderPosition()
    {
        switch(this.m_DataModel.getRange())
        {
            case RangeSmall:
                this.m_RangeSlider.setValue(0);
            break;

            case RangeMedium:
                this.m_RangeSlider.setValue(1);
            break;

            case RangeLarge:
                this.m_RangeSlider.setValue(2);
            break;
        } 
    } 

    public void updateInfo()
    {
        // Update the slider position.
        this._updateSliderPosition();

        // Update the range information.
        ScanManager scanManager = ScanManager.getSharedInstance();
    	ICScanner scanner = com.api.icsconnector.hardware.ICScanner.getSharedInstance();
    	ICCamera camera = scanner.getCamera();
    	ICFilter filter = scanner.getCurrentEmissionFilter();
    
        // This is passed in nanometers
        double dof = scanManager.getCurrentLens().getDepthOfField_um(camera.getCCDPixelSizeX_um(), filter.getWaveLength_nm());
        
        // Rounds to whole multiples, for example a range of 25 with a depth of field of 4 shows
        // "6X".
        DecimalFormat df = new DecimalFormat("#0");
        
        // The first chanel range is what determined the up/down motion
        // of the Z scheme.
        this.m_InfoLabel.setText(df.format(
        		this.m_DataModel.getAdaptiveFirstChannelRange() / dof) + "X depth-of-field");
    } 
}
