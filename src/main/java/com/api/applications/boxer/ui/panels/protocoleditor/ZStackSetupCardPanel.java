package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.data.protocoldesign.ZDimensionParameters;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.ZEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.ZListener;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.AutofocusButton;
import com.api.applications.boxer.ui.components.userdefined.ChannelComboBox;
import com.api.applications.boxer.ui.components.userdefined.Link3DParametersCheckBox;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.ChannelEditPanel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.ToolTipHelper;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Protocol editor card for setting up the Z-stack of 3D channels.
 * 
 * The slice coordinates (N) are relative to the 3D focus position, which is N = 0.
 * Slices lie at integer multiples of the |Z step size| around the focus.
 * The sign of the Z step size defines the scan direction: a negative step
 * scans from the top slice down to the bottom slice.
 */

public class ZStackSetupCardPanel extends ProtocolEditorWizardCard  implements PropertyChangeListener, ObjectiveListener, ZListener, ChannelModifiedListener, ChannelsListener, CurrentChannelListener, CurrentProtocolListener {
	   //---- UI State ----
	private ZStackSetupModel m_Model = new ZStackSetupModel();
	    
	// Property keys for change events
	private final static String TOP_INDEX_PROPERTY_STR = "TOPINDEX";
		private final static String BOTTOM_INDEX_PROPERTY_STR = "BOTTOMINDEX";
		private final static String IMAGE_POS_PROPERTY_STR = "IMAGEPOS";
	    
	// UI Components
	private BoxerNumberSpinner m_ZStepSpinner;
	private JLabel m_ZStepLabel;
	private InteractiveDoodle m_Canvas;
	private MoveButton m_MoveTopUpButton;
		private MoveButton m_MoveTopDownButton;
	private MoveButton m_MoveBottomUpButton;
		private MoveButton m_MoveBottomDownButton;

	    // Set while the UI is locked
	    private boolean m_IsLocked;
    
	// Misc UI
	private JLabel m_TopLabel;
	private JLabel m_BottomLabel;
	private JLabel m_ImageLabel;
	private MoveButton m_ImageUpButton;
	private MoveButton m_ImageDownButton;

	// Channel and mode controls
	private JLabel m_ChannelLabel;
	private ChannelComboBox m_ChannelComboBox;
	private Link3DParametersCheckBox m_Link3DParametersCheckBox;
	private AutofocusButton m_AutoFocusButton;
	private RecordButton m_RecordButton;
	private JLabel m_DOFLabel;

	// Flag to track listener state
	private boolean m_IsListening = true;
	private JLabel m_InstLabel;
	private boolean m_UpdatingRange = true;
	private ModeLabel m_ModeLabel;
	private boolean m_IssueWarning = true;
	
	public ZStackSetupCardPanel(BoxerAppWindow boxerWindow, IProtocolEditorWizardUI parent, final String title) {
		super(boxerWindow, parent, title);
		m_Description   = "Setup the Z-Stack for 3D channels";
		updateTitleAndDescription();
		
	    // Define the layout
	    setLayout(new GridBagLayout());
	    
	    m_Model.addPropertyChangeListener(this);

	    // Add ui components
	    Dimension button_size = new Dimension(50,32);
	    
	    JPanel wp = new JPanel();
	    wp.setLayout(new GridBagLayout());
	    final Insets insets = new Insets(1,1,1,1);
	    int wp_row = 0;
	    int wp_col = 0;
	    m_ChannelLabel = new JLabel("Channel:");
	    wp.add(m_ChannelLabel, new GridBagConstraints(wp_col,0,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,insets,0,0));
	    m_ChannelComboBox = new ChannelComboBox(parent);
	    m_ChannelComboBox.setPreferredSize(new Dimension(150,m_ChannelComboBox.getPreferredSize().height)); 
	    wp_col++;
	    wp.add(m_ChannelComboBox, new GridBagConstraints(wp_col,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,insets,0,0));
	    m_ModeLabel = new ModeLabel();
	    wp_col++;
	    wp.add(m_ModeLabel, new GridBagConstraints(wp_col,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(1,10,1,1),0,0));
	    
	    Component hGlue1 = Box.createHorizontalGlue();
	    wp_col++;
	    wp.add(hGlue1, new GridBagConstraints(wp_col,wp_row,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,insets,0,0));
	    Component hGlue2 = Box.createHorizontalGlue();
	    wp_col++;
	    wp.add(hGlue2, new GridBagConstraints(wp_col,wp_row,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,insets,0,0));
	    	    
		m_Link3DParametersCheckBox = new Link3DParametersCheckBox();
		m_Link3DParametersCheckBox.setToolTipText("<HTML>When selected, use the same 3D scan parameters for all appropriate channels.");
		wp_col++;
	    wp.add(m_Link3DParametersCheckBox, new GridBagConstraints(wp_col,0,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,insets,0,0));

	    // the canvas displays Z position indicators
	    m_Canvas = new InteractiveDoodle();

	    m_InstLabel = new JLabel(ToolTipHelper.autoBreakText("<HTML>Instructions:<BR>" + 
	    		"1. Find the 3D object.<BR>" +
	    		"2. Use a focusing method that matches the protocol.<BR>" + 
	    		"3. Set the 3D focus using the pencil icon.<BR>" + 
	    		"4. Adjust the Z step size (optional).<BR>" + 
	    		"5. Adjust the start & end positions.", 50));
	    m_InstLabel.setToolTipText("<HTML>Basic instructions for using the Z-stack setup tool.<BR><BR>Additional guidelines:<BR>- the Z step size and Z scan range are dependent on the data acquisition needs of the experiment.<BR>" + 
	    		"- scanning from negative to positive is preferred, but scanning in the reverse direction is OK.<BR>" + 
	    		"- prior to V6.2, the default scan direction was from positive to negative.");
	    
	    // Add Autofocus and Record buttons ---------------------------------------------
	    JPanel af_panel = new JPanel();
	    af_panel.setLayout(new BorderLayout());
	    m_AutoFocusButton = new LocalAutofocusButton();
	    m_AutoFocusButton.setPreferredSize(button_size);
	    m_AutoFocusButton.setToolTipText("<HTML>Autofocus with the current protocol settings to determine the plane of best focus (step 2, below).<BR>" +
	    		"Determine the \"3D Focus\" with a method that corresponds to the method used during scanning (step 3, below).<BR>" +
	    		"For interactive scanning, a manually determined focus is OK.");
	    af_panel.add(m_AutoFocusButton,BorderLayout.WEST);			

	    m_RecordButton = new RecordButton();
	    m_RecordButton.setPreferredSize(button_size);
	    m_RecordButton.setToolTipText("Use the current Z position as the \"3D Focus\".");
	    af_panel.add(m_RecordButton, BorderLayout.EAST);

	    // Add the ZSTEP spinner panel -------------------------------------------
	    JPanel step_panel = new JPanel();
	    step_panel.setLayout(new GridBagLayout());
	    
	    int row = 0;
	    String zstep_tooltip_txt = "<HTML>The distance along Z between slices. Defaults to the depth-of-field.<BR>" +
	    		"When adjusting this value, consider the objective's depth-of-field and the specimen's 3D structure.<BR>" + 
	    		"Positive values will scan the objective lens up, towards the sample.<BR>" +
	    		"Negative values will scan in the opposite direction.<BR>" + 
	    		"Prior to V6.2, the scan direction was always negative.<BR>" + 
	    		"Starting with V6.2, the default scan direction is positive.";
	    m_ZStepLabel = new JLabel("Z Step:");
	    m_ZStepLabel.setToolTipText(zstep_tooltip_txt);
	    step_panel.add(m_ZStepLabel, new GridBagConstraints(0,row,1,1,1,1, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0,0));
	    m_ZStepSpinner = ChannelEditPanel.createEditor(ChannelEditPanel.EditorType.ZSTEP);
	    m_ZStepSpinner.setToolTipText(zstep_tooltip_txt);
	    m_ZStepSpinner.setValue(m_Model.getStepSize());
        m_ZStepSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (m_IsListening) {
                    double zstep = ((Number)m_ZStepSpinner.getValue()).doubleValue();
                    // if the z step size is 0, issue a warning.
                    if (m_IssueWarning && zstep == 0.0) { 
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Z Step Size = 0.", "The Z step size is zero. Reset the step size to a non-zero value.");    
                    }
                    m_Model.setStepSize(zstep);
                }
            }            
        });   	    
	    step_panel.add(m_ZStepSpinner, new GridBagConstraints(1,row,1,1,2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, insets, 0,0));

	    row++;
	    
	    m_DOFLabel = new JLabel("");
	    m_DOFLabel.setToolTipText("The optical depth-of-field of the objective lens.");
	    _setDOFLabel();
	    step_panel.add(m_DOFLabel, new GridBagConstraints(0,row,2,1,1.0,0.1,GridBagConstraints.NORTHEAST,GridBagConstraints.VERTICAL,new Insets(1,1,1,10),0,0));

	    // Add the Z slice controls -------------------------------------------
	    JPanel pos_panel = new JPanel();
	    pos_panel.setLayout(new GridBagLayout());

	    // row 1 - top label and move buttons
	    row = 0;
	    int col = 0;
	    m_TopLabel = new JLabel("End Slice:");
	    m_TopLabel.setToolTipText("The last slice to be acquired in the Z-stack. Typically a larger value than the start slice.");
	    pos_panel.add(m_TopLabel, new GridBagConstraints(col++,row,1,1,1.0,1.0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE, new Insets(1,1,8,1),0,0));
	    
	    ImageIcon up_icon = SimpleImageIcon.loadImageIcon("/images/play_up.png");
	    int iconSideLength = 20;
	    // A height of -1 keeps the icon's aspect ratio at the 20 pixel width.
	    up_icon.setImage(up_icon.getImage().getScaledInstance(iconSideLength,-1, Image.SCALE_SMOOTH));
	    ImageIcon down_icon = SimpleImageIcon.loadImageIcon("/images/play_down.png");
	    down_icon.setImage(down_icon.getImage().getScaledInstance(20,-1, Image.SCALE_SMOOTH));
	    
	    m_MoveTopUpButton = new MoveButton(up_icon, MoveType.TOP_UP);
	    m_MoveTopUpButton.setToolTipText("Move the last Z position up one slice.");
	    pos_panel.add(m_MoveTopUpButton,new GridBagConstraints(col++,row,1,1,0.5,1.0,GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL,new Insets(1,1,1,1),0,0));
	    
	    m_MoveTopDownButton = new MoveButton(down_icon, MoveType.TOP_DOWN);
	    m_MoveTopDownButton.setToolTipText("Move the last Z position down one slice.");
	    pos_panel.add(m_MoveTopDownButton,new GridBagConstraints(col++,row,1,1,0.5,1.0, GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL,new Insets(1,1,1,1),0,0));
	    
	    row++;
	    col = 0;
	    
	    m_ImageLabel = new JLabel("Current Slice:");
	    m_ImageLabel.setToolTipText("The current Z position, represented in steps from the starting slice.");
	    pos_panel.add(m_ImageLabel, new GridBagConstraints(col++,row,1,1,1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(1,1,1,1),0,0));

	    m_ImageUpButton = new MoveButton(up_icon,MoveType.IMAGE_UP);
	    m_ImageUpButton.setToolTipText("Move the current Z position to the next higher slice position.");
	    pos_panel.add(m_ImageUpButton,new GridBagConstraints(col++,row,1,1,0.5,1.0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,1,1,1),0,0));
	    
	    m_ImageDownButton = new MoveButton(down_icon,MoveType.IMAGE_DOWN);
	    m_ImageDownButton.setToolTipText("Move the current Z position to the next lower slice position.");
	    pos_panel.add(m_ImageDownButton,new GridBagConstraints(col++,row,1,1,0.5,1.0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,1,1,1),0,0));
	    
	    // row 3
	    row++;
	    col = 0;
	    m_BottomLabel = new JLabel("Start Slice:");
	    m_BottomLabel.setToolTipText("The first slice to be acquired in the Z-stack. Typically a smaller value than the start slice.");
	    pos_panel.add(m_BottomLabel, new GridBagConstraints(col++,row,1,1,1.0,1.0, GridBagConstraints.NORTHEAST,GridBagConstraints.NONE, new Insets(8,1,1,1),0,0));

	    m_MoveBottomUpButton = new MoveButton(up_icon,MoveType.BOTTOM_UP);
	    m_MoveBottomUpButton.setToolTipText("Move the starting Z position up one slice.");
	    pos_panel.add(m_MoveBottomUpButton,new GridBagConstraints(col++,row,1,1,0.5,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(1,1,1,1),0,0));
	    
	    m_MoveBottomDownButton = new MoveButton(down_icon, MoveType.BOTTOM_DOWN);
	    m_MoveBottomDownButton.setToolTipText("Move the starting Z position down one slice.");
	    pos_panel.add(m_MoveBottomDownButton,new GridBagConstraints(col++,row,1,1,0.5,1.0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(1,1,1,1),0,0));
	    
	    // Force layout update property labels.
	    _relabel();
	    
	    // create the panel layout
	    col = 0;
	    row = 0;
	    add(wp, new GridBagConstraints(col,row,3,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
	    row++;
	    add(af_panel, new GridBagConstraints(col,row,1,1,1,1,GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
	    // Add spinner panel to the first column
	    row++;
	    add(step_panel,new GridBagConstraints(col,row,1,1,1,1, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,1,1,1),0,0));
	    // Add step instruction label to the first column, row 3
	    row++;
	    add(m_InstLabel,new GridBagConstraints(col,row,1,1,1,1, GridBagConstraints.SOUTHEAST,GridBagConstraints.BOTH,new Insets(1,1,2,1),0,0));
	    
	    // add the z position diagram vertical panel
	    col++;
	    row = 1;
	    add(m_Canvas,new GridBagConstraints(col,row,1,4,0,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(1,30,1,30),0,0));

	    col++;
	    add(pos_panel,new GridBagConstraints(col,row,1,4,1,1,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,new Insets(1,1,1,1),0,0));
	  
	    // Register for Events ----------------------------------
	    EventNotifier eventNotifier = EventNotifier.getInstance();
	    // Objective/Magnification change
	    eventNotifier.addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
	    // Listen for a Z position change to adjust your displayed Z position
	    eventNotifier.addPropertyListener(EventNotifier.Z_PROPERTY, this);
	    // Listening for a Wavelength to be added, changed or removed
	    eventNotifier.addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
	    // Listens for a new channel to be selected 
	    eventNotifier.addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
	    // Listening for a New Protocol to be Selected
	    eventNotifier.addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
	    // Listening for changes in the protocol channels
	    eventNotifier.addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
	}

	/**
	 * Update the GUI after the protocol info has changed
	 */
	@Override
	public void updateGuiInfoFromProtocol() {
	    AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
	    if (protocol != null) {
	        _validationStep(protocol);
	    	_setActiveControls();
	    	if (m_ChannelComboBox != null) {
		        Wavelength wavelength = m_ChannelComboBox.getSelectedWavelength();	        
	        	// The flag is cleared by the channel and protocol handlers that call this, so in
	        	// those paths the model is not reloaded from the wavelength here.
	        	if (m_IsListening && wavelength != null) {        	
		        	int numZ = wavelength.getNumZ_steps();
		            // Converts the stored start index to the bottom index. Example: downward scan,
		            // start 3, 6 slices gives bottom -2; then top = 6 + (-2) - 1 = 3.
		            int start_index = _isScanDown() ? wavelength.getZ_start_index() - numZ + 1 : wavelength.getZ_start_index();
		            int top_index = numZ + start_index - 1;
		        	// setTopIndex skips its work while m_IsListening is clear, which is the state
		        	// when the event handlers call this.
		        	m_Model.setTopIndex(top_index, false, false);
	        	}
	        	if (wavelength != null) {
		        	// suppress the zero step warning while loading the step size
		        	m_IssueWarning = false;
		        	m_ZStepSpinner.setValue(wavelength.getZ_step_um());
		        	m_IssueWarning = true;
	        	}              
	            // updates the upper and lower limit for the 3D canvas range
	            if (m_UpdatingRange) {
	                // Range is symmetric around N = 0 with four spare slices past the farther bar.
	                // Example: top 3, bottom -6 gives a range of +10 to -10.
	                int plusOverMinus = Math.max(Math.abs(m_Model.getTopIndex()),Math.abs(m_Model.getBottomIndex()))+4;
	                m_Canvas.setRange(plusOverMinus,-plusOverMinus);
	            }
	            if (wavelength != null) {
	                m_ModeLabel.setText("[" + wavelength.getImageModeName() + "]");
	            }	            
	            // adjust the relabels for the slice controls
	            _relabel();
	    	}
	    }
	}
	/**
	 * Update the protocol info if changed in the GUI
	 */
	@Override
	public void retrieveProtocolInfoFromGui() {
	    if (ProtocolConfig.getCurrentProtocol() != null) {
	    }
	}
	
	@Override
	public void lockUI() {
		m_IsLocked = true;
	}
	
	@Override
	public void unlockUI() {
		m_IsLocked = false;
	}	
    
    @Override
    public void protocolChange(CurrentProtocolEvent event) {
        // stop all listeners from doing anything inappropriate
        m_IsListening = false;
        // Set the model's AF plane to the AF from the new protocol
        m_Model.setFocus(event.getProtocol().getSoftwareAutofocus().getInitFocus_cc());   
        updateGuiInfoFromProtocol();
        _setDOFLabel();
        // update the 3D range
        int plusOverMinus = Math.max(Math.abs(m_Model.getTopIndex()),Math.abs(m_Model.getBottomIndex()))+4;
        m_Canvas.setRange(plusOverMinus,-plusOverMinus);
        // restart the master listener
        m_IsListening = true;
    }
    
    @Override
    public void zChange(ZEvent event) {
        m_Canvas.repaint();
    }
    
    @Override
    public void currentChannelChange(CurrentChannelEvent event) {
        m_IsListening = false;
        updateGuiInfoFromProtocol();
        m_IsListening = true;
    }
    
    @Override
    public void channelsChange(ChannelsEvent event) {
        m_IsListening = false;
        updateGuiInfoFromProtocol();
        m_IsListening = true;        
    }
    
    @Override
    public void channelModified(ChannelModifiedEvent event) {
        m_IsListening = false;
        updateGuiInfoFromProtocol();
        m_IsListening = true;
    }
    
    @Override
    public void objectiveChange(ObjectiveEvent event) {
        _setDOFLabel();
    }
         
    /**
     * Handle property changes from our model.
     * @param event
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("ZSTEP")) {
	        // Setting the spinner re-enters its change listener; with m_IsListening set that calls
	        // setStepSize again with the same value.
	        m_ZStepSpinner.setValue(event.getNewValue());
	        // Adjust relabels - The call in protocolUpdate does nothing if the
	        // listeners are shut off, so done here to force a label change.
	        _relabel();
	        m_Canvas.repaint();
        } else if (event.getPropertyName().equals(ZStackSetupCardPanel.TOP_INDEX_PROPERTY_STR)
                || event.getPropertyName().equals(ZStackSetupCardPanel.BOTTOM_INDEX_PROPERTY_STR)
                || event.getPropertyName().equals(ZStackSetupCardPanel.IMAGE_POS_PROPERTY_STR)) {
            // the old value carries the actuation flag, the new value the target position
            boolean do_actuation = (Boolean)event.getOldValue();
            double nextPos = (Double)event.getNewValue();
            if (do_actuation ) {
	            // Actuate the ZPosition hardware
	            _moveZ((float) nextPos);
            }
            // If any of the Top/Bottom index bars are at the edge update scale
            if (m_Model.getTopIndex() >= m_Canvas.maxTopIndex - 1 || m_Model.getBottomIndex() <= m_Canvas.maxBottomIndex + 1) {
                // widen the range
                m_Canvas.setRange(m_Canvas.maxTopIndex+4, m_Canvas.maxBottomIndex-4);
                // Pauses the calling thread after widening the range; since this handler runs on
                // the event thread, repaint cannot happen during the pause.
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
     	    // notify the event notifier of the channel change
     	    EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), m_ChannelComboBox.getSelectedWavelength());
        }
        m_Canvas.repaint();
    }

	/**
	 * Set the depth-of-field label in accordance with the selected objective.
	 */
	protected void _setDOFLabel() {
        if(ProtocolConfig.getCurrentProtocol() != null && ProtocolConfig.getCurrentProtocol().getObjectiveLensInfo() != null) {
        	ObjectiveLensInfo lensInfo = ProtocolConfig.getCurrentProtocol().getObjectiveLensInfo();
    		ICScanner icScanner = ICScanner.getSharedInstance();
    		ICLen darkFieldLens = icScanner.getICLenList().getLensById(lensInfo.getId());
		    if (m_DOFLabel != null) {
		        if (darkFieldLens != null) {
		        	m_DOFLabel.setText(String.format("<HTML><I>(Depth-of-Field: %.1f %s)", darkFieldLens.getDepthOfField_um(), "\u00b5m"));
		        } else {
		            m_DOFLabel.setText("");
		        }
		    } else {
		        m_DOFLabel.setText("");
		    }
        }
	}
	
	// Reassigns the labels for the top and bottom notches.
	// Swaps the top and bottom depending on scan direction
	private void _relabel() {
	    // For a downward scan the top slice is acquired first, so the top label reads Start and
	    // the bottom reads End.
	    m_TopLabel.setText(_isScanDown() ? "Start Slice" : "End Slice:");
	    m_BottomLabel.setText(_isScanDown() ? "End Slice:" : "Start Slice");
	}
	
    private void _moveZ(float z_abs_cc) {
        if (!_posOK()) {
            return;
        }
        // A zero step makes every slice position equal the focus, so a move to the current
        // position with a zero step is reported instead of issued.
        if (z_abs_cc == NonProtocolModel.getInstance().getZPosition_cc() && m_Model.getStepSize() == 0) {
            // if the z step size is 0, issue a warning.
            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Z Step Size = 0.", "The Z step size is zero. Reset the step size to a non-zero value.");    
            return;
        }
        // Set the current wavelength before moving
        NonProtocolModel.getInstance().setCurrentWavelength(m_ChannelComboBox.getSelectedWavelength());
        // Setting the z position will actuate the stage
        NonProtocolModel.getInstance().setZPosition_cc(z_abs_cc);
    }
	
	/**
	 * Check to see if the plate is within the range. If not within 
	 * the range, issue an alert.
	 * @return true if the plate is positioned.
	 */
    private boolean _posOK() {
        if (!ICScanner.getSharedInstance().isCameraInScannableArea()) {
            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "No image acquired because the plate is not in the scannable area. To search for the top and bottom of the Z-stack, start by focusing on an object within the scannable area.", null);
            return false;
        }
        return true;
    }

	/**
     * Validation hook for the protocol; no checks are currently needed.
     * @param protocol
     */
	
	private void _validationStep(AcquisitionProtocol protocol) {
	}
	
	private void _setActiveControls() {
	    Wavelength wavelength = m_ChannelComboBox.getSelectedWavelength();
	    // Only the 3D, 3D deconvolution and max intensity image modes enable the Z-stack controls;
	    // a missing wavelength or mode name disables all of them.
	    boolean is3DMode = wavelength != null && wavelength.getImageModeName() != null
	            && (ImageModeConfig.isMatchingAndValid(wavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D) ||
	            	ImageModeConfig.isMatchingAndValid(wavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION) ||
	            	ImageModeConfig.isMatchingAndValid(wavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY));
        //configure the autofocus button
        m_AutoFocusButton.setAF();  
        // setAF decides the button's own enabled state first; the 3D mode check can only disable
        // it further.
        m_AutoFocusButton.setEnabled(m_AutoFocusButton.isEnabled() && is3DMode);
        m_RecordButton.setEnabled(is3DMode);
        m_Link3DParametersCheckBox.setEnabled(is3DMode);
        m_Canvas.setEnabled(is3DMode);
        m_InstLabel.setEnabled(is3DMode);
        m_ModeLabel.setEnabled(is3DMode);
        m_ZStepSpinner.setEnabled(is3DMode);
        m_ZStepLabel.setEnabled(is3DMode);
        m_DOFLabel.setEnabled(is3DMode);
        m_TopLabel.setEnabled(is3DMode);
        m_BottomLabel.setEnabled(is3DMode);
        m_ImageLabel.setEnabled(is3DMode);
        m_MoveTopUpButton.setEnabled(is3DMode);
        m_MoveTopDownButton.setEnabled(is3DMode);
        m_ImageUpButton.setEnabled(is3DMode);
        m_ImageDownButton.setEnabled(is3DMode);
        m_MoveBottomUpButton.setEnabled(is3DMode);       
        m_MoveBottomDownButton.setEnabled(is3DMode);
	}
	
	// A negative step size scans from the top slice down.
	private boolean _isScanDown() {
	    // A zero step counts as an upward scan.
	    return m_Model.getStepSize() < 0;
	}

	private class ModeLabel extends JLabel {
	    public final static String def_txt = "Imaging Mode";
	    public final Dimension def_dim = new Dimension(200,24);
	    
	    public ModeLabel() {
	        super("",JLabel.LEFT);
	        setToolTipText(def_txt);
	    }
	    
	    @Override
	    public String getToolTipText(MouseEvent event) {
	        String tip = def_txt;
	        if (m_ChannelComboBox != null) {
	            Wavelength selectedWL = m_ChannelComboBox.getSelectedWavelength();
	            if (selectedWL != null) {
	                tip = ImageModeConfig.getImagingModeToolTip(ImageModeConfig.getImageTypeIndexByName(selectedWL.getImageModeName()));
	            }
	        }
	        return tip;
	    }
	    
	    @Override
	    public Dimension getPreferredSize() {
	        return def_dim;
	    }
	    
	}
	
	private class RecordButton extends ActionButton {
	    public RecordButton() {
	        setIcon(SimpleImageIcon.loadImageIcon("/images/save_to_protocol20.png"));
	        setToolTipText("<HTML>Record the current Z position as the focus position. The focus position defines N=0.");
	        this.addActionListener(new ActionListener() {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	                m_Model.setFocus(NonProtocolModel.getInstance().getZPosition_cc());
	            }
	        });
	    }
	}
	
	private class LocalAutofocusButton extends AutofocusButton implements ActionListener {   
	    @Override
		public void actionPerformed(ActionEvent e) {
	        // do the regular AF stuff
	        super.actionPerformed(e);
	        // then set the 3D focus to the resulting position
	        m_Model.setFocus(NonProtocolModel.getInstance().getZPosition_cc());
	    }
	}
	
	private class ButtonController implements ActionListener {

	    protected MoveType m_Type;
	    
	    public ButtonController(final MoveType type) {
	        m_Type = type;
	    }
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
	        // Stops updateGuiInfoFromProtocol from rescaling the canvas while a button changes the
	        // indices.
	        m_UpdatingRange = false;
	        switch (m_Type) {
	            case TOP_UP:
	                m_Model.setTopIndex(m_Model.getTopIndex()+1);
	                break;
	            case TOP_DOWN:
	                // Refuses to lower the top below bottom + 2, keeping at least three slices;
	                // raising the top has no limit.
	                if (m_Model.getTopIndex() > m_Model.topLowerLimit()) {
	                    m_Model.setTopIndex(m_Model.getTopIndex()-1);
	                } else {
	                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "The Top Slice is at it's lower limit relative to the Bottom Slice. Move the Bottom Slice down before further lowering the Top Slice.", null);                    
	                }
	                break;
	            case BOTTOM_UP:
	                if (m_Model.getBottomIndex() < m_Model.botUpperLimit()) {
	                    m_Model.setBottomIndex(m_Model.getBottomIndex()+1, true);
	                } else {
	                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "The Bottom Slice is at it's upper limit relative to the Upper Slice. Move the Top Slice up before further raising the Bottom Slice.", null);                                        
	                }
	                break;
	            case BOTTOM_DOWN:
	                m_Model.setBottomIndex(m_Model.getBottomIndex()-1, true);
	                break;
	            case IMAGE_UP:
	                // Steps one slice up from the current stage position, snapped to the focus
	                // grid, and always actuates the stage.
	                final double next_pos_A = m_Model._getNearestStep(NonProtocolModel.getInstance().getZPosition_cc(),
	                                                                m_Model.focus,
	                                                                m_Model.getStepSize(),
	                                                                1);
	                m_Model.setImagePosition(next_pos_A);
	                break;
	            case IMAGE_DOWN:
	                final double next_pos_B = m_Model._getNearestStep(NonProtocolModel.getInstance().getZPosition_cc(),
	                                                                m_Model.focus,
	                                                                m_Model.getStepSize(),
	                                                                -1);
	                m_Model.setImagePosition(next_pos_B);
	                break;
	        }
	        m_UpdatingRange = true;
	    }
	}

	private class MoveButton extends JButton {
	    private ButtonController m_Controller;
	    public MoveButton(final ImageIcon icon, final MoveType type) {
	        super(icon);
	        // Add a button controller for the type
	        m_Controller = new ButtonController(type);
	        addActionListener(m_Controller);
	    }
	    
	    public MoveButton(final String label, final MoveType type) {
	        super(label);
	        // Add a button controller for the type
	        m_Controller = new ButtonController(type);
	        addActionListener(m_Controller);	        
	    }
	}
	
	private class InteractiveDoodle extends JPanel implements MouseListener, MouseMotionListener {
	    
	    private Dimension m_CanvasSize = new Dimension(280,320);

	    protected int topMargin = 20;
	    protected int botMargin = 75;
	    protected int leftMargin = 90;    
	    protected int barWidth = 30;
	    protected int rightMargin = 120;
	    
	    protected int maxBottomIndex = -11;
	    protected int maxTopIndex    = 11;
	    private MotionType m_MotionType = MotionType.MOVE_NONE;
	    int textOffset = 2;
        private int longHorDimLineEndX;

	    public InteractiveDoodle() {
	        addMouseListener(this);
	        addMouseMotionListener(this);  
	    }

	    @Override
	    public Dimension getPreferredSize() {
	        return m_CanvasSize;
	    }		

	    @Override
	    public Dimension getMinimumSize() {
	        return m_CanvasSize;
	    }		
	    
	    @Override
	    public void paintComponent(final Graphics gfx) {
	        Graphics2D g = (Graphics2D)gfx;
	        int width = this.getWidth();
	        int height = this.getHeight();
	        // The left margin is recomputed from the width on every paint, so the mouse handlers
	        // read the value from the last paint.
	        leftMargin = width - rightMargin - barWidth;
	        FontMetrics fm = g.getFontMetrics();
	        int sHgt = fm.getAscent()/2;
	        
	        // scale 
	        float scale = (float)(height - topMargin - botMargin) / (2*(maxTopIndex-1));
	        // zero position (y) in the window frame
	        int zPos = topMargin + (height - topMargin - botMargin)/2;
	        
            // clear the drawing area
            g.setBackground(getBackground());
            g.clearRect(0, 0, width, height);
	        Color txt_clr = isEnabled() ? Color.black : Color.LIGHT_GRAY;
	        Color cur_pos_clr = isEnabled() ? Color.green.darker().darker() : Color.LIGHT_GRAY;
	        Color linkClr = IUIResources.getLinkColor(null);
	        Color out_clr = isEnabled() ? Color.red : Color.LIGHT_GRAY;
	        Color warnClr = new Color(200,0,0); 
	        g.setColor(txt_clr);
	        g.drawRect(leftMargin,topMargin,width-leftMargin-rightMargin,height-topMargin-botMargin);
	        // draw the scanning range
	        Color oldClr = g.getColor();
	        g.setColor(Color.LIGHT_GRAY);
	        final int ty = Math.round(zPos-scale*m_Model.getTopIndex());
	        final int ht = Math.round(scale*(m_Model.getTopIndex()-m_Model.getBottomIndex()));
	        g.fillRect(leftMargin+1,ty,width-leftMargin-rightMargin-2, ht);
	        g.setColor(oldClr);
	        // draw the line across the middle of the image box at N=0
	        int gdLn_X = leftMargin;
	        int gdLn_LngLen = width - leftMargin - rightMargin;
	        g.drawLine(gdLn_X, zPos,  gdLn_X + gdLn_LngLen, zPos);
	        // draw a set of lines inside the box representing the Z positions
	        for (int i = maxBottomIndex+1; i < maxTopIndex; i++) {
	            if (i == 0) continue;
	            int yp = Math.round(zPos-scale*i);
	            g.drawLine(gdLn_X,yp,gdLn_X + gdLn_LngLen,yp);
	        }
	        int max_len_txt_wd = fm.stringWidth("000.0");
	        // The horizontal lines start just left of the box
	        int lngHorLineX = leftMargin - textOffset;
	        // The vertical dimension lines between the bars and N=0, with their
	        // numeric labels centered on them
	        int dimLnX = lngHorLineX - (max_len_txt_wd / 2) - 2;
	        // The vertical dimension line for the full range, placed to the left
	        int lngDimLnX = dimLnX - max_len_txt_wd - 10;
	        // The short horizontal line at N=0 ends a few pixels past its dimension line
	        int shtHorLineX = dimLnX - 4;
	        // The long horizontal lines end a few pixels past the full range dimension line
	        longHorDimLineEndX = lngDimLnX - 4;
	        
	        int topBarY = (int)(zPos-(m_Model.getTopIndex() * scale));
	        int botBarY = (int)(zPos-(m_Model.getBottomIndex() * scale));
	        
	        g.drawLine(lngHorLineX, topBarY, longHorDimLineEndX, topBarY);
	        g.drawLine(lngHorLineX, zPos, shtHorLineX, zPos);
	        g.drawLine(lngHorLineX, botBarY, longHorDimLineEndX, botBarY);

	        // Top to N=0
	        final double topDistAbove = Math.abs(m_Model.getStepSize()*m_Model.getTopIndex());
	        String s = String.format("%.1f",topDistAbove);
	        // Center the text on the dimension line
	        int startTxtY = (int) (zPos - scale*m_Model.getTopIndex()/2 + sHgt);
	        int startTxtX = dimLnX - (fm.stringWidth(s)/2);
	        _drawVertArrowLine(g,dimLnX,startTxtY-fm.getAscent()-2,topBarY);
	        _drawVertLine(g,dimLnX,startTxtY+fm.getDescent()+2,zPos);
	        g.drawString(s,startTxtX,startTxtY);
	        // N = 0 to bottom
	        // Center the text on the dimension line
	        final double bottomDistBelow = Math.abs(m_Model.getStepSize()*m_Model.getBottomIndex());
	        s = String.format("%.1f",bottomDistBelow);
	        startTxtY = (int) (zPos-scale*m_Model.getBottomIndex()/2 + sHgt);
	        startTxtX = dimLnX - (fm.stringWidth(s)/2);
	        _drawVertLine(g,dimLnX,startTxtY-fm.getAscent()-2,zPos);           
	        _drawVertArrowLine(g,dimLnX,startTxtY+fm.getDescent()+2,botBarY);   	        
	        g.drawString(s, startTxtX, startTxtY);
	        // top to bottom
	        double totalDistance = Math.abs(m_Model.getStepSize())*(m_Model.getTopIndex() - m_Model.getBottomIndex());
	        s = String.format("%.1f ", totalDistance) + "\u00b5m";
	        // Center the text along the long vertical line.
	        startTxtX = lngDimLnX - (max_len_txt_wd/2);
	        // Account for the moving value with the change in scale.
	        startTxtY = zPos + (int) (scale*0.5*(-m_Model.getBottomIndex()-m_Model.getTopIndex()));
	        // Keep the position center of the long vertical line.
	        startTxtY += sHgt;
	        _drawVertArrowLine(g,lngDimLnX,startTxtY-fm.getAscent()-2,topBarY);
	        _drawVertArrowLine(g,lngDimLnX,startTxtY+fm.getDescent()+2,botBarY);
	        g.drawString(s, startTxtX, startTxtY);
	        // Text describing nature of bar
	        // To the right of the line
	        int right_txt_pos_x = gdLn_X + gdLn_LngLen + textOffset;
	        // adjust the text based on the top or bottom scan order
	        String lbl = String.format("%s: %+d",_isScanDown() ? "< Start" : "< End",m_Model.getTopIndex());
	        // Center on the top slice position.
	        int top_pos_txt_y = Math.round(zPos-scale*m_Model.getTopIndex());
	        g.drawString(lbl, right_txt_pos_x, top_pos_txt_y+sHgt);
	        g.drawString(String.format("< 3D Focus: %.0f %s",m_Model.focus,"\u00b5m"), right_txt_pos_x, zPos+sHgt);
	        lbl = String.format("%s: %+d",_isScanDown() ? "< End" : "< Start",m_Model.getBottomIndex());
	        // Center on the bottom slice position
	        top_pos_txt_y = Math.round(zPos - scale*m_Model.getBottomIndex());
	        g.drawString(lbl, right_txt_pos_x, top_pos_txt_y+sHgt);
	        // current position
	        double step_scale = 1.0;
	        if (m_Model.getStepSize() != 0) {
	            // Converts micrometres to pixels. With a zero step, step_scale stays 1 so a
	            // position is drawn one pixel per micrometre from the focus.
	            step_scale = scale / Math.abs(m_Model.getStepSize());
	        }
	        // position in pixels where the position indicator should go
	        Color pos_clr = cur_pos_clr;
			double z_cc = NonProtocolModel.getInstance().getZPosition_cc();
	        int cur_x = leftMargin+barWidth/2;
	        int cur_y = zPos - (int)Math.round((z_cc-m_Model.focus) * step_scale);
	        int poly_r = 5;
	        boolean isZOOR = false;
	        // A position above or below the box is pinned just outside it and drawn in the
	        // out-of-range colour, which also shows the warning text below.
	        if (cur_y < topMargin) {
	            cur_y = topMargin-poly_r-2;
	            pos_clr = out_clr;
	            isZOOR = true;
	        } 
	        if (cur_y > (height - botMargin)) {
	            cur_y = (height-botMargin)+poly_r+2;
	            pos_clr = out_clr;
	            isZOOR = true;
	        }
	        g.setColor(pos_clr);
	        Polygon pos = new Polygon();
	        pos.addPoint(cur_x,cur_y+poly_r);
	        pos.addPoint(cur_x+poly_r,cur_y);
	        pos.addPoint(cur_x,cur_y-poly_r);
	        pos.addPoint(cur_x-poly_r,cur_y);
	        g.fill(pos);
	        g.setColor(txt_clr);
	        int currentYBase = height-botMargin*3/4+fm.getAscent();	        
	        // number of slices
	        String n_str = String.format("Z Slices:  %d", m_Model.getTopIndex()-m_Model.getBottomIndex() + 1);
	        // centered on the box
	        int txt_left = leftMargin + (barWidth - fm.stringWidth(n_str)) / 2;
	        // below the bottom of the box
	        g.drawString(n_str, txt_left, currentYBase);
	        // Moves down one text line plus two pixels for the Current Z line.
	        currentYBase += fm.getHeight()+2; 
	        
	        // current z position
			String z_str = String.format("Current Z: %.1f %s", NonProtocolModel.getInstance().getZPosition_cc(), "\u00b5m");
	        // centered on the box
	        int z_txt_left = leftMargin + (barWidth - fm.stringWidth(z_str)) / 2;
	        // below the bottom of the box
	        g.drawString(z_str, z_txt_left, currentYBase);
	        int z_txt_y = currentYBase;
	        // place the marker just to the left of the string
	        z_txt_left -= (5+poly_r*2);
	        currentYBase -= poly_r;
	        g.setColor(pos_clr);
	        pos = new Polygon();
	        pos.addPoint(z_txt_left,currentYBase+poly_r);
	        pos.addPoint(z_txt_left+poly_r,currentYBase);
	        pos.addPoint(z_txt_left,currentYBase-poly_r);
	        pos.addPoint(z_txt_left-poly_r,currentYBase);
	        g.fill(pos);
	        // Provide feedback when Z is out of range.
	        if (isZOOR) {
	        	String oor_str = String.format("Z out of range. Is 3D focus set?");
	            // centered on the box
	            int oor_txt_left = leftMargin + (barWidth - fm.stringWidth(oor_str)) / 2;
	            // below the current z position text
	        	currentYBase = z_txt_y + fm.getHeight()+2;
	        	g.setColor(warnClr);
	        	g.drawString(oor_str, oor_txt_left, currentYBase);
	        }
	        g.setColor(linkClr);
	        // add the z scale reset label at the top, above the long dimension line
	        g.drawString("Reset Z Scale", longHorDimLineEndX - 5, fm.getHeight());
	        g.setColor(txt_clr);
	    }

	    @Override
	    public void mouseClicked(final MouseEvent e) {
	        if (!isEnabled()) return;
	        int height = this.getHeight();
	        Graphics2D g = (Graphics2D)this.getGraphics();
	        // Check If the click was in the area of the reset z scale label
	        
	        Rectangle clickArea = new Rectangle(longHorDimLineEndX - 10, 0, g.getFontMetrics().stringWidth("Reset Z Scale") + 10, g.getFontMetrics().getHeight() + 10);
	        if (clickArea.contains(e.getPoint())) {
	            // Unlike the other range resets, this uses signed indices, so a top below zero or
	            // a bottom above zero does not widen the range.
	            int plusOverMinus = Math.max(m_Model.getTopIndex(),-m_Model.getBottomIndex()) + 4;
	            m_Canvas.setRange(plusOverMinus, -plusOverMinus);
	            return;
	        }
	        
	        // Bounds check for the lens actuation point.
	        if (e.getX() < leftMargin || e.getX() > (leftMargin + barWidth)) {
	            return;
	        }
	        // Move the lens to the Z portion of the image indicated by the mouse
	        float scale = (float)(height - topMargin - botMargin) / (float)(2*(maxTopIndex-1));
	        // Guards the divide below; a panel too short for its margins gives a zero or negative
	        // scale.
	        if (scale < 1e-12) {
	            return;
	        }
	        // Turns the click height into a slice index relative to N = 0, rounded to the nearest
	        // slice.
	        int m_position = Math.round((topMargin + (height - topMargin - botMargin)/2 - e.getPoint().y) / scale);
	        double new_pos = m_Model.focus + m_position * Math.abs(m_Model.getStepSize());
	        // Disable the listener so it does not update the range
	        m_UpdatingRange = false;
	        // CTRL-Click sets the bottom, SHIFT-Click sets the top
	        if (e.isControlDown()) {
	            // Ctrl-click sets the bottom, capped at top - 2. Shift-click sets the top, held at
	            // bottom + 2 or above. A plain click moves the stage to that slice.
	            final int new_bottom_index = Math.min(m_position, m_Model.botUpperLimit());
	            m_Model.setBottomIndex(new_bottom_index,true);
	        } else if (e.isShiftDown()) {
	            final int new_top_index = Math.max(m_position, m_Model.topLowerLimit());
	            m_Model.setTopIndex(new_top_index,true,true);
	        } else {
	        	_moveZ((float) new_pos);
	        }
            m_UpdatingRange = true;
	    }

	    @Override
	    public void mousePressed(MouseEvent e) {
	        if (!isEnabled()) return;
	        int width = this.getWidth();
	        int height = this.getHeight();
	        int gdLn_X = leftMargin; 
	        int gdLn_LngLen = width - leftMargin - rightMargin;
	        
	        float scale = (float)(height - topMargin - botMargin) / (float)(2*(maxTopIndex-1));
	        int zPos = topMargin + (height - topMargin - botMargin)/2;
            FontMetrics fm = ((Graphics2D)this.getGraphics()).getFontMetrics();
            String txt = _isScanDown() ? "< Start" : "< End";
            int top_pos_txt_x = gdLn_X + gdLn_LngLen + textOffset;
            int txt_wd = fm.stringWidth(txt);
            int top_pos_txt_y = Math.round(zPos - scale*m_Model.getTopIndex());
            top_pos_txt_y = top_pos_txt_y - fm.getAscent();
            int txt_ht = fm.getHeight();
            Rectangle top_pos_txt_rect = new Rectangle(top_pos_txt_x,top_pos_txt_y,txt_wd,txt_ht);
            txt = _isScanDown() ? "< End" : "< Start";
            txt_wd = fm.stringWidth(txt);
            int bottom_pos_txt_y = Math.round(zPos - scale*m_Model.getBottomIndex());
            bottom_pos_txt_y = bottom_pos_txt_y - fm.getAscent();
            txt_ht = fm.getHeight();
            Rectangle bottom_pos_txt_rect = new Rectangle(top_pos_txt_x,bottom_pos_txt_y,txt_wd,txt_ht);
            // A drag only starts on a bar's text label, matched against the box drawn by
            // paintComponent. A press elsewhere leaves the motion type as it was.
            if (top_pos_txt_rect.contains(e.getPoint())) {
                m_MotionType = MotionType.MOVE_TOP;
            } else if (bottom_pos_txt_rect.contains(e.getPoint())) {
                m_MotionType = MotionType.MOVE_BOTTOM;
            }
            repaint();
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
	        if (!isEnabled()) return;
	        int height = getHeight();
	        // set the scale for current range set in the model and the visible panel
	        float scale = (float)(height - topMargin - botMargin) / (float)(2*(maxTopIndex-1));
	        if (scale < 1e-12) {
	            return;
	        }
	        // 0 location for the model
	        int zPos = topMargin + (height - topMargin - botMargin)/2;
	        m_UpdatingRange = false;
	        if (m_MotionType == MotionType.MOVE_TOP) {
	            int topIndex =  Math.round((zPos - e.getPoint().y) / scale);
	            // Release commits the final index and actuates the stage, held at bottom + 2 or
	            // above.
	            m_Model.setTopIndex(Math.max(m_Model.topLowerLimit(), topIndex), true, true);
	        } else if (m_MotionType == MotionType.MOVE_BOTTOM) {
	            int bottomIndex = -Math.round((e.getPoint().y - zPos) / scale);
	            m_Model.setBottomIndex(Math.min(m_Model.botUpperLimit(),bottomIndex), true);
	        }
	        m_MotionType = MotionType.MOVE_NONE;
	        m_UpdatingRange = true;
	        repaint();
	    }

	    @Override
	    public void mouseEntered(MouseEvent e) {
	        ;
	    }

	    @Override
	    public void mouseExited(MouseEvent e) {
	        ;
	    }

	    @Override
	    public void mouseDragged(MouseEvent e) {
	        // during the drag only update the top and bottom
	        // index positions and the panel, without moving the stage
	        if (!isEnabled()) return;

	        int height = this.getHeight();
	        float scale = (float)(height - topMargin - botMargin) / (float)(2*(maxTopIndex-1));
	        if (scale < 1e-12) {
	            return;
	        }
	        int zPos = topMargin + (height - topMargin - botMargin)/2;
	        m_UpdatingRange = false;
	        if (m_MotionType == MotionType.MOVE_TOP) {
	            final int topIndex =  Math.round((zPos - e.getPoint().y) / scale);
	            // During a drag the index is written without actuation, so the stage moves only on
	            // release.
	            m_Model.setTopIndex(Math.max(m_Model.topLowerLimit(),  topIndex), false, false);
	        } else if (m_MotionType == MotionType.MOVE_BOTTOM) {
	            final int bottomIndex = -Math.round((e.getPoint().y - zPos) / scale);
	            m_Model.setBottomIndex(Math.min(m_Model.botUpperLimit(), bottomIndex), false);
	        }
	        m_UpdatingRange = true;
	        repaint();
	    }

	    @Override
	    public void mouseMoved(MouseEvent e) {
	        ;

	    }

	    /**
	     * Sets the visible slice range; the first value also fixes the scale, so the bottom range
	     * is only used for the grid lines.
	     */
	    public void setRange(int plusOverMinus, int minusOverPlus) {
	        maxTopIndex = plusOverMinus;
	        maxBottomIndex = minusOverPlus;
	        repaint();
	    }

		protected void _drawVertArrowLine(final Graphics2D g,final int x,final int start_y,final int pos_y) {
			// Draw a vertical line at x with an arrow head at pos_y
			g.drawLine(x,start_y,x,pos_y);
			// The arrow head points away from the start of the line, toward pos_y.
			g.drawLine(x,pos_y,x+2,pos_y > start_y ? pos_y-4 : pos_y+4);
			g.drawLine(x,pos_y,x-2,pos_y > start_y ? pos_y-4 : pos_y+4);
		}

		
		protected void _drawVertLine(final Graphics2D g,final int x,final int start_y,final int pos_y) {
			g.drawLine(x,start_y,x,pos_y);
		}
	}

	// A model of the information required for the Z stack operations
	private class ZStackSetupModel extends JComponent {
	    // 3D focus position, the center of the stack
	    private double focus;

	    // Initialize the Z stack model
	    public ZStackSetupModel() {
	        focus = 0.0;
	    }

	    /**
	     * Fires ZFOCUS only on a real change; propertyChange does not match that name, so it falls
	     * through to a repaint only.
	     */
	    public void setFocus(double new_focus) {
	        if (focus != new_focus) {
	            double old_focus = focus;
	            focus = new_focus;
	            firePropertyChange("ZFOCUS", old_focus, focus);
	        }
	    }
	    // Sets the top index and moves the stage to it.
        public void setTopIndex(int top_index) {
            setTopIndex(top_index, true, false);
        }
	    
	    // The index N is the number of slices from the focus position, N = 0.
	    // The wavelength stores the start index and the number of slices; for a
	    // downward scan the start index is the top index, otherwise the bottom index.
	    public void setTopIndex(int top_index, final boolean do_actuation, boolean proceed_with_update) {
	        // Runs only while m_IsListening is set, and only when the index actually changes
	        // unless proceed_with_update forces it. Clearing the flag before writing the
	        // wavelength keeps the spinner and the channel event handlers from writing back into
	        // the model mid-update.
	        if (m_IsListening && (proceed_with_update || getTopIndex() != top_index)) {
	            m_IsListening = false;
	            Wavelength currentWavelength = m_ChannelComboBox.getSelectedWavelength();
                // Slice count and start index are written together because the wavelength stores
                // start plus count, not top and bottom. Example: top 3, bottom -2 gives 6 slices,
                // with start 3 for a downward scan and -2 otherwise.
                int n_slices = top_index-getBottomIndex() + 1;
                int n_start_index = _isScanDown() ? top_index : getBottomIndex();
	            if (currentWavelength != null) {
	                currentWavelength.setNumZ_steps(n_slices);
	                currentWavelength.setZ_start_index(n_start_index);
	            }
	            // after setting the wave length details, update the Z dimensions of the plate map
                AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
                if (currentProtocol != null) {
                    if (currentProtocol.getPlateMap() != null) {
                        ZDimensionParameters dParams = currentProtocol.getPlateMap().getZdimensionsParameters();
                        dParams.setNumber_of_slices(n_slices);
                        dParams.setStart_index(n_start_index);
                        BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().updateLink3DParameters(currentProtocol);
                    }
                }
	            // After updating the model, restart the listener
	            m_IsListening = true;
                // A position change fires a property event with the new position.
                // position = focus + top index * |step size|
                double next_position = (m_Model.getTopIndex()*Math.abs(m_Model.getStepSize()))+m_Model.focus;
                // The old value carries the actuation flag rather than a previous value;
                // propertyChange casts it back to Boolean. Firing true over false, or the reverse,
                // always differs, and the new value is a Double, which propertyChange casts to
                // double.
                firePropertyChange(TOP_INDEX_PROPERTY_STR, do_actuation, next_position );
	        }
	    }
	    
	    /**
	     * Derived from the stored slice count and the bottom index, so it depends on the step sign
	     * through getBottomIndex. Example: 5 slices with bottom -2 gives top 2. With no selected
	     * wavelength it returns 1.
	     */
	    public int getTopIndex() {
            Wavelength currentWavelength = m_ChannelComboBox.getSelectedWavelength();	        
            int top = 1;
            if (currentWavelength != null) {
                top = currentWavelength.getNumZ_steps()+getBottomIndex()-1;
            }
            return top;
	    }
	    
	    /**
	     * Always fired with true so the stage moves; the value is an absolute Z position.
	     */
	    public void setImagePosition(double new_position) {
	        firePropertyChange(IMAGE_POS_PROPERTY_STR, true, new_position);
	    }
	    
	    // The bottom index is the start index for an upward scan,
	    // and start index - number of slices + 1 for a downward scan.
	    private int getBottomIndex() {
	        Wavelength currentWavelength = m_ChannelComboBox.getSelectedWavelength();
	        int bottom = 1;
	        if (currentWavelength != null) {
	            bottom = _isScanDown() ? currentWavelength.getZ_start_index()-currentWavelength.getNumZ_steps()+1 : currentWavelength.getZ_start_index();
	        }
	        return(bottom);
	    }
	    /**
	     * Unlike setTopIndex, the position event below fires even when m_IsListening is clear or
	     * the index is unchanged, so a repeated press still actuates the stage.
	     */
	    public void setBottomIndex(int bottom_index, final boolean do_actuation) {
	        Wavelength currentWavelength = m_ChannelComboBox.getSelectedWavelength();
	        // The slice numbers increase as you move from the bottom to the top.
	        if (m_IsListening) {
	            m_IsListening = false;
                // Number of slices = top - bottom + 1
	            int top = getTopIndex();
	            // Top is read before the wavelength is changed, because for a downward scan
	            // getTopIndex depends on the start index being overwritten here.
	            int n_slices = top - bottom_index + 1;
	            int n_start_index = _isScanDown() ? top : bottom_index;
	            if (currentWavelength != null) { 
                    currentWavelength.setZ_start_index(n_start_index);
                    currentWavelength.setNumZ_steps(n_slices);
	            }
	            // after setting the wave length details, update the Z dimensions of the plate map
                AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
                if (currentProtocol != null) {
                    if (currentProtocol.getPlateMap() != null) {
                        ZDimensionParameters dParams = currentProtocol.getPlateMap().getZdimensionsParameters();
                        dParams.setStart_index(n_start_index);
                        dParams.setNumber_of_slices(n_slices);
                        BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().updateLink3DParameters(currentProtocol);
                    }
                }
	            // After updating the model, restart the listener
	            m_IsListening = true;
	        }
            // A position change fires a property event with the new position.
            double next_position = m_Model.focus + (m_Model.getBottomIndex()*Math.abs(m_Model.getStepSize()));
            firePropertyChange(BOTTOM_INDEX_PROPERTY_STR, do_actuation, next_position);
	    }
	    
	    private void setStepSize(double z_step) {
	        Wavelength currentWavelength = m_ChannelComboBox.getSelectedWavelength();
	        // suspend the listener
	        m_IsListening = false;
	        // Update the start slice to reflect this new Z_step size
	        //                Z_Step is negative ?? z start = topslice : z start = bottomSlice 
	        int n_start_index = z_step < 0 ? getTopIndex() : getBottomIndex();
	        if (currentWavelength != null) {
	            currentWavelength.setZ_step_um(z_step);
	            currentWavelength.setZ_start_index(n_start_index );
	        }
            // after setting the wave length details, update the Z dimensions of the plate map
            AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
            if (currentProtocol != null) {
                if (currentProtocol.getPlateMap() != null) {
                    ZDimensionParameters dParams = currentProtocol.getPlateMap().getZdimensionsParameters();
                    dParams.setStep(z_step);
                    dParams.setStart_index(n_start_index);
                    BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().updateLink3DParameters(currentProtocol);
                }
            }
	        // restart the listener
	        m_IsListening = true;
	        // Fired with false as the old value; propertyChange only uses the new value for ZSTEP,
	        // and setValue on the spinner re-enters its listener, which m_IsListening being set
	        // lets through to set the step a second time with the same value.
	        firePropertyChange("ZSTEP", false, z_step);
	    }
	    
	    private double getStepSize() {
	        Wavelength currentWavelength = m_ChannelComboBox.getSelectedWavelength();
	        // Used when no channel is selected, so the spinner and drawing still have a step.
	        double z_step = Wavelength.getDefaultZStep_um();
	        if (currentWavelength != null) {
	            z_step = currentWavelength.getZ_step_um();
	        }
	        return z_step;
	    }
	    
	    /**
	     * Keeps at least three slices: bottom can rise to top - 2 at most. Example: top 4 allows
	     * bottom up to 2, giving slices 2, 3, 4.
	     */
	    protected int botUpperLimit() {
	        return getTopIndex() - 2;
	    }
	    /**
	     * Mirror of botUpperLimit: top can fall to bottom + 2 at most.
	     */
	    protected int topLowerLimit() {
	        return getBottomIndex()+2;
	    }
	    /**
	     * Snaps a position one step in the given direction onto the grid focus + k*|step|.
	     * Example: current 10.3, focus 10.0, step 0.5, direction +1 gives 10.8, which is 1.6 steps
	     * from focus, rounded to 2 steps, returning 11.0. The sign of the step is ignored, so
	     * direction alone decides up or down; a zero step returns the current position unchanged
	     * so the divide below never sees zero.
	     */
	    private double _getNearestStep(final double current_position, final double center_position, final double step_um, final double direction) {
	        if (step_um == 0.0) {
	            return current_position;
	        }
	        final double abs_step = Math.abs(step_um);
	        // Do the math relative to the center position 
	        double adjusted_pos = current_position + (direction*abs_step);
	        final double rel_pos_steps = (adjusted_pos-center_position)/abs_step;
	        final double rel_pos_nearest_um = abs_step*Math.round(rel_pos_steps);
	        return center_position + rel_pos_nearest_um;
	    }
	}
	
	private enum MotionType {
	    MOVE_NONE,
	    MOVE_TOP,	    
	    MOVE_BOTTOM,	    
	}

	private enum MoveType {
	    TOP_UP,
	    TOP_DOWN,
	    BOTTOM_UP,
	    BOTTOM_DOWN,
	    IMAGE_UP,
	    IMAGE_DOWN,            
	}
}
