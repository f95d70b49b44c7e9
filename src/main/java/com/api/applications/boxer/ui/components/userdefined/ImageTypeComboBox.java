/*
 * Keeps an imaging-mode combo box in step with the current channel. Protocol and channel events
 * call _update, which selects the channel's mode name while m_Passive is set, so the resulting
 * item event is ignored. A user selection goes through itemStateChanged: if the mode is valid for
 * the channel it is stored, z-stack, frame averaging or DOF settings are adjusted for it, a
 * channel-modified event is sent and the microscopy panel relinks its 3D parameters. An invalid
 * choice is reverted to the channel's mode, and m_IsListening is cleared throughout so events
 * raised by the write do not re-run _update.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

@SuppressWarnings("serial")
public class ImageTypeComboBox extends ImageTypeBaseComboBox implements	ItemListener, CurrentProtocolListener, CurrentChannelListener, ChannelModifiedListener, ChannelsListener 
{
	/**
	 * Cleared while itemStateChanged runs; _update does nothing while it is false.
	 */
	private boolean m_IsListening = true;
	/**
	 * Set only while _update changes the selection, so itemStateChanged can tell program changes
	 * from user changes.
	 */
	private boolean m_Passive = false;
	
	
	public ImageTypeComboBox() {
		this.addItemListener(this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
		return;
	}



    /**
     *	ItemListener Interface
     * 
     * Implemented as a highest level guard vs. a user selecting something different than what is in the 
     * dropdown combo box.
     * 
     */

    public void itemStateChanged(ItemEvent e) {
    	// Cleared before any early return; the finally block restores it on every path.
    	this.m_IsListening = false;
    	try {
    		
    		// Only respond to user intentional changes
    		if (e.getStateChange() == ItemEvent.DESELECTED) {
    			return;
    		}
    		if (m_Passive) {
    			return;
    		}
        	Wavelength channel = NonProtocolModel.getInstance().getCurrentWavelength();
        	if (channel == null) {
        		return;
        	}
        	
        	// Fix up the channel for the user selected mode
           	if (Wavelength.isImagingModeValid(e.getItem().toString(), NonProtocolModel.getInstance().getCurrentWavelength())) {
           		// Change the imaging mode
           		channel.setImageModeName(e.getItem().toString());
           		
           		// Fixup the z-stack parameters based on the mode
           		String modeName = channel.getImageModeName();
         		// Checked in order: DIC, phase contrast and maximum signal first, then any 3D or
         		// projection mode (judged after the new mode name is set), then flat phase, then
         		// everything else.
         		if (ImageModeConfig.isMatchingAndValid(modeName,ImageModeConfig.IMAGE_TYPE_DIC) ||
         			ImageModeConfig.isMatchingAndValid(modeName,ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST) ||        // Phase Contrast
         			ImageModeConfig.isMatchingAndValid(modeName,ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX)) {        // Maximum Signal Intensity
       				// These modes get exactly 3 z steps and no frame averaging.
       				channel.setNumZ_steps(3);
       				channel.setFramesToAvg(1);        			        				       			      				      			
         		}
         		else if (channel.is3DorProjection()) {
         			int framesToAvg = 1;	
         			// 3D modes keep their z-step count but at least 3, so 1 or 2 becomes 3 while 5
         			// stays 5.
         			if (channel.getNumZ_steps() < 3) {
         				channel.setNumZ_steps(3);
         			}
         			// A zero z step is only logged; the mode change still goes ahead.
         			if (channel.getZ_step_um()==0) {
         				Debug.info("Warning: 3D sectioning Z step size is zero. Continuing...");
         			}
         			channel.setFramesToAvg(framesToAvg);
         		}
         		else if (ImageModeConfig.isMatchingAndValid(modeName,ImageModeConfig.IMAGE_TYPE_FLAT_PHASE)) {   // DOF Flat Phase
       				// Flat phase only sets the DOF factor and leaves z steps and frame averaging
       				// as they were.
       				channel.setDOF_Factor(8.0);        			
         		}  		         		
          		else {
         			// Any other mode becomes a single plane with no frame averaging.
         			channel.setNumZ_steps(1);	
         			channel.setFramesToAvg(1);         			
         		}
           		// Make sure the protocol is updated for the current channel
				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
				// Sent while m_IsListening is false, so if this event reaches channelModified
				// during this call, _update skips it.
				EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(),channel);
				
				// Update the 3D parameter linking in the microscopy panel
				BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().updateLink3DParameters(protocol);
           	}
           	else{
           		// Listening is restored early so _update can put the channel's current mode back
           		// into the box; because _update sets m_Passive, the item event it causes returns
           		// at once.
           		this.m_IsListening = true;
           		_update();
           	}
    	}
    	finally {
    		this.m_IsListening = true;
    	}

        return;
    }


	//
	// ProtocolListener Methods
	//
	public void protocolChange(CurrentProtocolEvent event) {
		_update();
		return; 	
	}
	public void currentChannelChange(CurrentChannelEvent event) {
		_update();
		return;
	}
	public void channelModified(ChannelModifiedEvent event) {
		_update();
		return; 	
	}
	public void channelsChange(ChannelsEvent event) {
		_update();
		return; 	
	}
	/**
	 * The model must be an ImageTypeComboBoxModel or the cast fails; with no model the text is
	 * "Imaging Mode".
	 */
	public String getToolTipText(MouseEvent event) {
		String toolTip = "Imaging Mode";
		if(getModel() != null)
			toolTip = ((ImageTypeComboBoxModel) getModel()).getToolTipText();
		return(toolTip); 	
	}



    // ******************************************
	// Internal
	// ******************************************

	/**
	 * Update the selection from the current channel
	 */
	private void _update() {
		// Skipped during itemStateChanged, so the selection the user just made is not overwritten
		// by the events it raises.
		if (m_IsListening) {	
			this.m_Passive = true;
			try {
				Wavelength channel = NonProtocolModel.getInstance().getCurrentWavelength(); 
	           	if (channel != null) {
	           		this.getModel().setSelectedItem(channel.getImageModeName());
	           	}
			}
			finally {
				m_Passive = false;	
			}
		}
		return;
	}



}
