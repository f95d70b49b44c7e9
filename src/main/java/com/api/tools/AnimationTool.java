package com.api.tools;

import com.api.image.FiveDImage;
import com.api.ui.components.TrimSliderControl;
import com.api.ui.panels.VCRControlPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class AnimationTool extends ToolDialog
{
	/**
	 * Upper bound of the frame delay scroll bar. A JScrollBar keeps its default visible amount of
	 * 10, so the highest value a user can reach is 35 - 10 = 25.
	 */
	private static final int FRAME_DELAY_MAX = 35;
	
	private JComboBox m_LoopModeControl;
	private JScrollBar m_FrameDelayControl;
	private JCheckBox m_LoopThruZ;
	private JCheckBox m_LoopThruTime;
	private VCRControlPanel m_VCRControl;
	private TrimSliderControl m_ZTrim;
	private TrimSliderControl m_TTrim;
	private Thread m_WorkerThread;
	private AnimationToolModel m_Model;
	FiveDImage m_Image;
	
	public AnimationTool(JFrame owner) 
	{
		super(owner, 300, 220, "Animation", false, false);
		
		_init();
	}

	public AnimationTool(Frame owner)
	{
		super(owner, 300, 220, "Animation", false, false);
		
		_init();
	}
	
	private void _init()
	{
		// Initialize the model
		m_Model = new AnimationToolModel();
		// The model must exist before _initDisplay runs, because building the combo box reads the
		// play mode back through _updateLoopControlFromState. This ping pong default is what the
		// combo box first shows.
		m_Model.setPlayMode(AnimationToolModel.PlayMode.PLAY_METHOD_PING_PONG);
		m_Model.setDelay(0);
		
		// Set up the UI
		_initDisplay();
	}

	@Override
	public void set5DImage(FiveDImage image)
	{
		// Disable any current animation
		_animatorStop();
		
		// Call super
		super.set5DImage(image);
		
		// Clear the model's viewer image panel
		m_Model.setViewerImagePanel(null, null);

		// Activate the current image
		m_Image = image;
		
		boolean canAnimate = false;
		if (image != null)
		{
			int numZSections = image.getNumZSections();
			int numTimePoints = image.getNumTimePoints();
			
			// Check for ability to animate
			if ((numTimePoints > 1) || (numZSections > 1))
				canAnimate = true;
			
			// Set depth trim range and default values
			m_ZTrim.setRange(1,numZSections);
			m_ZTrim.setStartTrim(1);
			m_ZTrim.setEndTrim(numZSections);
			
			// Set time trim range and default values
			m_TTrim.setRange(1,numTimePoints);
			m_TTrim.setStartTrim(1);
			m_TTrim.setEndTrim(numTimePoints);
			
			// Enable only the components that apply to this image
			if (numZSections > 1)
			{
				m_ZTrim.setEnabled(true);
				m_LoopThruZ.setSelected(true);
				m_LoopThruZ.setEnabled(true);
			}
			else
			{
				m_ZTrim.setEnabled(false);
				m_LoopThruZ.setSelected(false);
				m_LoopThruZ.setEnabled(false);
			}
			if (numTimePoints > 1)
			{
				m_TTrim.setEnabled(true);
				m_LoopThruTime.setSelected(true);
				m_LoopThruTime.setEnabled(true);
			}
			else
			{
				m_TTrim.setEnabled(false);
				m_LoopThruTime.setSelected(false);
				m_LoopThruTime.setEnabled(false);
			}
			
			// Animation controls are only usable when there is more than one frame
			m_VCRControl.enablePlay(canAnimate);
			m_FrameDelayControl.setEnabled(canAnimate);
			m_LoopModeControl.setEnabled(canAnimate);
		}
		else
		{
			// Reset the trimmers
			m_ZTrim.setRange(1, 1);
			m_TTrim.setRange(1, 1);
			
			// Do not allow animation of no-image
			m_ZTrim.setEnabled(false);
			m_TTrim.setEnabled(false);
			m_LoopThruZ.setSelected(false);
			m_LoopThruZ.setEnabled(false);
			
			// With no image, every looping control is cleared and disabled, and both play and stop
			// are turned off.
			m_LoopThruTime.setEnabled(false);
			m_LoopThruTime.setSelected(false);
			
			m_VCRControl.enablePlay(false);
			m_FrameDelayControl.setEnabled(false);
			m_LoopModeControl.setEnabled(false);

			m_VCRControl.enablePlay(false);
			m_VCRControl.enableStop(false);
		}
	}

	private void _initDisplay()
	{
		// Add the frame selection UI
		_addFrameSelectionComponents();
		
		// Add the main animation control panel
		_addAnimationControlComponents();

		// Install UI component listeners
		_addUIHandlers();

		// Reset the VCR controls
		m_VCRControl.enablePlay(false);
		m_VCRControl.enableStop(false);
		
		// Reset the frame delay
		m_Model.setDelay(0);

		// Compute the optimal size
		this.pack();
	}

	@Override
	protected void performClosingWindowActions()
	{
		// Closing the window stops the model so that it does not keep running after the dialog is
		// gone.
		m_Model.stop();
	}

	/**
	 * Creates and adds the frame selection components to the tool
	 */
	private void _addFrameSelectionComponents()
	{
		// Create the frame selection panel border
		JPanel frameSelectionPanel = new JPanel();
		TitledBorder tb = BorderFactory.createTitledBorder("Frame Selection");
		frameSelectionPanel.setBorder(tb);
		frameSelectionPanel.setLayout(new GridBagLayout());
		
		// Add the loop through Z components
		m_LoopThruZ = new JCheckBox();
		m_LoopThruZ.setText("Loop Through Z Sections");
		frameSelectionPanel.add(			
				m_LoopThruZ, 
				new GridBagConstraints(
						0, 0, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.NORTHEAST, 
						GridBagConstraints.NONE, 
						new Insets(0, 5, 0, 5), 
						0, 0));
		m_ZTrim = new TrimSliderControl(160,1,1);
		frameSelectionPanel.add(			
				m_ZTrim, 
				new GridBagConstraints(
						0, 1, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.NORTHEAST, 
						GridBagConstraints.NONE, 
						new Insets(0, 5, 5, 5), 
						0, 0));
		
		// Add the loop through time components
		m_LoopThruTime = new JCheckBox();
		m_LoopThruTime.setText("Loop Through Time");
		frameSelectionPanel.add(			
				m_LoopThruTime, 
				new GridBagConstraints(
						0, 2, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.NORTHEAST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(0, 5, 0, 5), 
						0, 0));
		m_TTrim = new TrimSliderControl(160,1,1);
		frameSelectionPanel.add(			
				m_TTrim, 
				new GridBagConstraints(
						0, 3, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.NORTHEAST, 
						GridBagConstraints.NONE, 
						new Insets(0, 5, 5, 5), 
						0, 0));		

		// Add the frame selection panel
		m_Container.add(			
				frameSelectionPanel, 
				new GridBagConstraints(
						0, 1, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.NORTHWEST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(5, 5, 0, 5), 
						0, 0));
	}
	
	/**
	 * Creates and adds the animation control components to the tool
	 */
	private void _addAnimationControlComponents()
	{
		// Create the animation control panel border
		JPanel animationControlPanel = new JPanel();
		TitledBorder tb = BorderFactory.createTitledBorder("Animation Control");
		animationControlPanel.setBorder(tb);
		animationControlPanel.setLayout(new GridBagLayout());
		
		// Create the drop down control for different looping strategies
		m_LoopModeControl = new JComboBox();
		m_LoopModeControl.addItem("Loop");
		m_LoopModeControl.addItem("Ping Pong");
		m_LoopModeControl.addItem("Forward");
		m_LoopModeControl.addItem("Backward");
		_updateLoopControlFromState();

		// Add the label
		animationControlPanel.add(
				new JLabel("Play Mode:"), 
				new GridBagConstraints(
						0, 0, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.EAST, 
						GridBagConstraints.NONE, 
						new Insets(0, 5, 5, 0), 
						0, 0));

		// Add the combo box
		animationControlPanel.add(
				m_LoopModeControl, 
				new GridBagConstraints(
						1, 0, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.EAST, 
						GridBagConstraints.NONE, 
						new Insets(0, 5, 5, 5), 
						0, 0));

		// Add the label
		animationControlPanel.add(
				new JLabel("Frame Delay:"), 
				new GridBagConstraints(
						0, 1, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.EAST, 
						GridBagConstraints.NONE, 
						new Insets(0, 5, 5, 0), 
						0, 0));
		
		// Scroll bar to control delay between frames in loop
		m_FrameDelayControl = new JScrollBar(JScrollBar.HORIZONTAL);
		m_FrameDelayControl.setMaximum(FRAME_DELAY_MAX);
		m_FrameDelayControl.setMinimum(0);
		m_FrameDelayControl.setValue(0);
		animationControlPanel.add(
				m_FrameDelayControl, 
				new GridBagConstraints(
						1, 1, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.EAST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(0, 5, 5, 5), 
						0, 0));

		// VCR Control Panel
		m_VCRControl = new VCRControlPanel();
		animationControlPanel.add(
				m_VCRControl, 
				new GridBagConstraints(
						0, 2, 
						2, 1, 
						0.0, 0.0, 
						GridBagConstraints.NORTHWEST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(0, 0, 5, 0), 
						0, 0));

		// Add the animation control panel to the tool
		m_Container.add(			
				animationControlPanel, 
				new GridBagConstraints(
						0, 2, 
						1, 1, 
						0.0, 0.0, 
						GridBagConstraints.NORTHWEST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(5, 5, 5, 5), 
						0, 0));
	}

	/**
	 * Selects the combo box entry matching the model's play mode
	 */
	private void _updateLoopControlFromState()
	{
		// The indices must match the order of the addItem calls: Loop, Ping Pong, Forward,
		// Backward. Index 1 (Ping Pong) is used if the mode matches no case.
		int index = 1;
		switch (m_Model.getPlayMode())
		{
		case PLAY_METHOD_LOOP:
			index = 0;
			break;

		case PLAY_METHOD_PING_PONG:
			index = 1;
			break;

		case PLAY_METHOD_FORWARD:
			index = 2;
			break;

		case PLAY_METHOD_BACKWARD:
			index = 3;
			break;
		}
		m_LoopModeControl.setSelectedIndex(index);
	}
	
	/**
	 * Returns the play mode matching the combo box selection
	 */
	private AnimationToolModel.PlayMode _updateLoopModeFromControl()
	{
		// Ping pong is the fallback when nothing is selected, since getSelectedIndex returns -1 in
		// that case.
		AnimationToolModel.PlayMode mode = AnimationToolModel.PlayMode.PLAY_METHOD_PING_PONG;
		switch (m_LoopModeControl.getSelectedIndex())
		{
		case 0:
			mode = AnimationToolModel.PlayMode.PLAY_METHOD_LOOP;
			break;

		case 1:
			mode = AnimationToolModel.PlayMode.PLAY_METHOD_PING_PONG;
			break;

		case 2:
			mode = AnimationToolModel.PlayMode.PLAY_METHOD_FORWARD;
			break;

		case 3:
			mode = AnimationToolModel.PlayMode.PLAY_METHOD_BACKWARD;
			break;
		}
		return mode;
	}
	
	private void _addUIHandlers()
	{
		// Changing the Frame Delay of the Animation
		m_FrameDelayControl.addAdjustmentListener(new AdjustmentListener(){
            public void adjustmentValueChanged(AdjustmentEvent e) {
                JScrollBar target = (JScrollBar)e.getSource();                
                // The scroll bar value is passed unchanged to the model as its frame delay.
                m_Model.setDelay(target.getValue());
            }
		});
		
		// Check box for looping through the Z dimension
		m_LoopThruZ.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox)e.getSource();
				// At least one of Z or time must stay selected. Unchecking Z while time is also
				// unchecked re-selects Z instead of applying the change.
				if (!cb.isSelected())
				{
					if (m_LoopThruTime.isSelected())
					{
						m_ZTrim.setEnabled(false);
						m_Model.setLoopThruZ(false);
					}
					else
					{
						cb.setSelected(true);
					}
				}
				else
				{
					m_ZTrim.setEnabled(true);
					m_Model.setLoopThruZ(true);
				}
			}
		});
		
		// Check box for looping through the Time dimension
		m_LoopThruTime.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox)e.getSource();
				// Same rule as for Z: unchecking time is refused unless Z is still selected.
				if (!cb.isSelected())
				{
					if (m_LoopThruZ.isSelected())
					{
						m_TTrim.setEnabled(false);
						m_Model.setLoopThruT(false);
					}
					else
					{
						cb.setSelected(true);
					}
				}
				else
				{
					m_TTrim.setEnabled(true);
					m_Model.setLoopThruT(true);
				}
			}
		});
		
		// Trim sliders to control the range over which the animation will occur
		m_ZTrim.addPropertyChangeListener(new PropertyChangeListener() 
		{
			public void propertyChange(PropertyChangeEvent e) 
			{
				int selectedControl;
				int value;
				
				// Determine if we are changing the start or end trim pointer
				TrimSliderControl source = (TrimSliderControl)e.getSource();
				// getSelectedControl is 0 for the start thumb and 1 for the end thumb. With -1, no
				// preview or trim change is made.
				selectedControl = source.getSelectedControl();
				value = source.getSelectedControlValue();
				
				// Set the working example section for the image to allow the user
				// to review the changes as the trim points are changed
				// Note: The zero based value is passed to this function
				if (!m_Model.isRunning() && (selectedControl != -1))
					m_Image.triggerZSectionChange(value - 1);
				
				// Check for which trimmer has been changed
				if  (selectedControl == 0)
				{
					// Set the internal state of the model
					m_Model.setStartZ(value - 1);
					
					// Set the start trim point for the image
					m_Image.setCurrentZStartSection(value - 1);
				}
				else if (selectedControl == 1)
				{
					// Set the internal state of the model
					m_Model.setEndZ(value - 1);
					
					// Set the end trim point for the image
					m_Image.setCurrentZEndSection(value - 1);
				}
			}
		});
		m_TTrim.addPropertyChangeListener(new PropertyChangeListener() 
		{
			public void propertyChange(PropertyChangeEvent e) 
			{
				int selectedControl;
				int value;
				
				// Determine if we are changing the start or end trim pointer
				TrimSliderControl source = (TrimSliderControl)e.getSource();
				selectedControl = source.getSelectedControl();
				value = source.getSelectedControlValue();
				
				// Set the working example section for the image to allow the user
				// to review the changes as the trim points are changed
				// Note: The zero based value is passed to this function
				if (!m_Model.isRunning() && (selectedControl != -1))
					m_Image.triggerTimePointChange(value - 1);
				
				// Check for which trimmer has been changed
				if  (selectedControl == 0)
				{
					// Set the internal state of the model
					m_Model.setStartT(value - 1);

					// Set the start trim point for the image
					m_Image.setCurrentTimeStartPoint(value - 1);
				}
				else if (selectedControl == 1)
				{
					// Set the internal state of the model
					m_Model.setEndT(value - 1);

					// Set the end trim point for the image
					m_Image.setCurrentTimeEndPoint(value - 1);
				}
			}
		});
				
		// Transport controls to stop and start the animation
		m_VCRControl.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				VCRControlPanel cb = (VCRControlPanel)e.getSource();
				int button = cb.getSelectedButton();
				_performVCRAction(button);
			}
		});
		
		// Control for which animation strategy will be performed
		m_LoopModeControl.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				boolean restartAfterUpdate = false;
				JComboBox cb = (JComboBox)e.getSource();
				
				// Remember whether the animator was running before the play strategy changes
				if (m_Model.isRunning())
				{
					restartAfterUpdate = true;
					_animatorStart();
				}
				
				// Set the animation method
				AnimationToolModel.PlayMode mode = _updateLoopModeFromControl();
				m_Model.setPlayMode(mode);
				
				// Restart the animator
				if (restartAfterUpdate)
					_animatorStart();
			}
		});
	}
	
	private void _performVCRAction(int action)
	{
		// PLAY the current animation
		if (action == VCRControlPanel.VCR_PLAY)
		{
			_animatorStart();
			m_VCRControl.enablePlay(false);
			m_VCRControl.enableStop(true);
		}
				
		// STOP the current animation
		else if (action == VCRControlPanel.VCR_STOP)
		{
			_animatorStop();
			m_VCRControl.enablePlay(true);
			m_VCRControl.enableStop(false);
		}
	}
	
	/**
	 * _animatorStart spawns a worker thread to allow
	 * the parent thread (UI thread) to continue processing
	 */
	private void _animatorStart()
	{
		// Only one worker is started at a time. If the model is already running, the call does
		// nothing.
		if (!m_Model.isRunning())
		{
			m_WorkerThread = new Thread("AnimationQuickTool._animatorStart"){
				public void run()
				{
					// m_Model.run occupies this worker thread rather than the UI thread, so the
					// dialog stays responsive while it runs.
					m_Model.run();
					
					// Set the vcr control button states on the UI thread once the run has ended
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							m_VCRControl.enablePlay(true);
							m_VCRControl.enableStop(false);
						}
					});
				}
			};
			m_WorkerThread.start();
		}
	}
	
	private void _animatorStop()
	{
		// Nothing is done unless the model reports that it is running.
		if (m_Model.isRunning())
		{
			if (m_WorkerThread != null)
			{
				// The interrupt is sent before synchronizedStop so that a worker waiting between
				// frames can notice the stop.
				m_WorkerThread.interrupt();
				
				// Set the vcr control button states
				m_VCRControl.enablePlay(true);
				m_VCRControl.enableStop(false);
			}
			m_Model.synchronizedStop();
			
			// Reload the current Z section and time point
			if (m_Image != null)
			{
				m_Image.readZTSection(m_Image.getCurrentZSection(), 
				                      m_Image.getCurrentTimePoint());
			}
		}
	}
}
