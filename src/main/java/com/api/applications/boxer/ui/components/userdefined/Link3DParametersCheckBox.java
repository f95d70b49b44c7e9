package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.data.protocoldesign.ZDimensionParameters;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.Link3DEvent;
import com.api.applications.boxer.listeners.Link3DListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Represents a ui component that keeps in sync the relevant attributes and methods shared by
 * 'Link 3D Parameters in the Microscopy pane of the protocol editor, and the one found in
 * the current scan panel.
 */
@SuppressWarnings("serial")
public class Link3DParametersCheckBox extends JCheckBox implements Link3DListener
{
	public static final String toolTip = "When selected, all appropriate channels will use the same 3D scan parameters.";

	/**
	 * Constructs a link_3d checkbox with toggle action and linked listener.
	 */
	public Link3DParametersCheckBox() 
	{
		this(false);
	}

	/**
	 * Creates a link_3d checkbox that may be passive. Passive means the checkbox has no toggle action and does not listen for link changes.
	 *
	 * @param passive the passive flag
	 */
	public Link3DParametersCheckBox(boolean passive)
	{
		super("Link 3D Parameters");

		setToolTipText(toolTip);

		// Passive boxes start unselected and only show state set by their owner.
		if(!passive)
		{
			setSelected(true);
			
			this.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();

					// Without a current protocol or plate map the click changes nothing in the
					// model, though the box still toggles.
					if((p != null) && (p.getPlateMap() != null) )
					{
						ZDimensionParameters zDimensionsParameters = p.getPlateMap().getZdimensionsParameters();

						Wavelength w = NonProtocolModel.getInstance().getCurrentWavelength();

						// When linking a 3D or 3D-deconvolution channel, the shared Z parameters
						// are first seeded from the current channel's slices, start and step.
						if( isSelected() 
								&&  ( ImageModeConfig.isMatchingAndValid(w.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D) 
										||  ImageModeConfig.isMatchingAndValid(w.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)  ) )
						{
							zDimensionsParameters.setNumber_of_slices(w.getNumZ_steps()) ;
							zDimensionsParameters.setStart_index(w.getZ_start_index()) ;
							zDimensionsParameters.setStep(w.getZ_step_um()) ;
						}

						// Set after seeding so listeners of the link change see the copied values.
						zDimensionsParameters.setLinked(isSelected());
					}
				}});
			
			EventNotifier.getInstance().addPropertyListener(EventNotifier.LINK_3D_PROPERTY, this);
		}
	}

	@Override
	public void link3DChanged(Link3DEvent event)
	{
		// Keeps every active box, in the editor and the scan panel, showing the same linked state.
		setSelected(event.getZDimensionParameters().isLinked());
	}
}
