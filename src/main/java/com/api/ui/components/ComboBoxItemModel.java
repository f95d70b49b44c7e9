package com.api.ui.components;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model that refuses to select disabled ComboBoxItems.
 * 
 */
public class ComboBoxItemModel extends DefaultComboBoxModel
{
    /**
     * Constructs an empty ComboBoxItemModel
     */
    public ComboBoxItemModel()
    {}

    public ComboBoxItemModel(Object[] items)
    {
        super(items);
    }

    public ComboBoxItemModel(Vector<?> items)
    {
        super(items);
    }

    /**
     * Choosing a disabled ComboBoxItem reselects the last accepted choice, which may be null if
     * nothing was chosen before.
     */
    public void setSelectedItem(Object o)
    {
        if (o != null)
        {
            if (o instanceof ComboBoxItem)
            {
                if (((ComboBoxItem)o).isEnabled())
                {
                    m_PrevSelected = o;
                    super.setSelectedItem(o);
                }
                else
                {
                    // keep the previous selection when a disabled item is chosen
                    super.setSelectedItem(m_PrevSelected);
                }
            }
            else
            {
                m_PrevSelected = o;
                super.setSelectedItem(o);
            }
        }
        else
        {
            super.setSelectedItem(null);
        }
    }

    private Object m_PrevSelected;
}
