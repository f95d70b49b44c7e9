package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.WellIds;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A combo box listing well ids by name, e.g. the wells of the current plate to pick a target well.
 */
@SuppressWarnings("serial")
public class WellListComboBox extends JComboBox<String>
{
	public WellListComboBox()
	{
		super();
		setToolTipText("Select the well to use");
	}

	/**
	 * Replaces the listed wells by the names of the given well ids, in their order. The selection
	 * is cleared.
	 *
	 * @param wellIds the wells to list
	 * @param quietListener a listener of this box that is not told of the change; null tells all
	 */
	public void updateWellList(List<WellIds> wellIds, ActionListener quietListener)
	{
		if (quietListener != null)
		{
			// The listener is removed so it is not told of these changes, and finally adds it back
			// even on failure. Being added again puts it last in the listener list, which can
			// change the order listeners are called in.
			removeActionListener(quietListener);
		}
		try
		{
			removeAllItems();
			for (WellIds wellId : wellIds)
			{
				// Names are listed in the given order; duplicates are kept.
				addItem(wellId.getName());
			}
			// Leaves no well selected after the refill.
			setSelectedItem(null);
		}
		finally
		{
			if (quietListener != null)
			{
				addActionListener(quietListener);
			}
		}
	}

	/**
	 * Selects the well of the given id. An id not in the list leaves the selection unchanged.
	 *
	 * @param wellId the id of the well
	 * @param quietListener a listener of this box that is not told of the change; null tells all
	 */
	public void setSelectedWell(String wellId, ActionListener quietListener)
	{
		if (quietListener != null)
		{
			removeActionListener(quietListener);
		}
		try
		{
			for (int i = 0; i < getItemCount(); i++)
			{
				// Compares the item text with wellId; the first match wins.
				if (getItemAt(i).equals(wellId))
				{
					setSelectedIndex(i);
					break;
				}
			}
		}
		finally
		{
			if (quietListener != null)
			{
				addActionListener(quietListener);
			}
		}
	}
}
