package com.api.applications.boxer.ui.components.userdefined;

import com.api.ui.components.ComboBox;

import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * The application's combo box: a general purpose combo box whose drop down list can be made
 * wider than the box itself.
 */
@SuppressWarnings("serial")
public class BoxerComboBox extends ComboBox
{
	public BoxerComboBox()
	{
		super();
	}

	public BoxerComboBox(Object[] items)
	{
		super(items);
	}

	public BoxerComboBox(Vector<?> items)
	{
		super(items);
	}

	/**
	 * Constructs a combo box over the given model, which then holds the items.
	 */
	@SuppressWarnings("unchecked")
	public BoxerComboBox(ComboBoxModel model)
	{
		super();
		// Built empty first and then given the model, so the items come only from that model.
		setModel(model);
	}

	/**
	 * Sets the width in pixels of the drop down list, so long entries can be read in a narrow box.
	 */
	public void setDropDownWidth(int width)
	{
		setPopupMenuWidth(width);
	}
}
