package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.TargetType;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxItemModel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 *	Model for the selection of the target type of a channel: the target types named in the
 *	application configuration, each listed once.
 */
@SuppressWarnings("serial")
public class TargetTypeComboBoxModel extends ComboBoxItemModel
{
	@SuppressWarnings("unchecked")
	public TargetTypeComboBoxModel()
	{
		super();

		// The configuration maps filter pairs to target types, so one type can appear several
		// times; it is listed once, in configuration order.
		Set<String> names = new LinkedHashSet<String>();
		// Read once when the model is built. An empty configuration leaves the model empty.
		for (TargetType type : BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getTargetTypes())
		{
			names.add(type.getType());
		}
		for (String name : names)
		{
			addElement(new ComboBoxItem(name, true));
		}
	}
}
