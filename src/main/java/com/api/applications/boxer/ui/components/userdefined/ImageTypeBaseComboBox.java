package com.api.applications.boxer.ui.components.userdefined;

import com.api.ui.components.ComboBoxItem;
import com.api.ui.renderers.ComboBoxListRenderer;

import javax.swing.JComboBox;

/**
 * Base of the combo boxes that select the imaging mode of a channel: holds the configured image
 * types in an {@link ImageTypeComboBoxModel} and shows disabled types greyed out.
 */
@SuppressWarnings("serial")
public class ImageTypeBaseComboBox extends JComboBox<ComboBoxItem>
{
	@SuppressWarnings("unchecked")
	public ImageTypeBaseComboBox()
	{
		// Each box gets its own model, so two boxes never share items or a selection.
		super(new ImageTypeComboBoxModel());

		setRenderer(new ComboBoxListRenderer());
		// Turns on the tool tip, whose text follows the selected mode.
		setToolTipText("Imaging Mode");
	}
}
