/*
 * Combo box that paints table cells. getTableCellRendererComponent selects the cell value, colours
 * the box from the table's selection state and returns itself, so one instance stamps every cell
 * it renders. When Platform reports Mac, the foreground always comes from the look and feel's
 * label colour; on other platforms both colours come from the table. ComboBoxItem values are drawn
 * in the label colour, or in the disabled label colour when the item is disabled.
 */
package com.api.ui.components;

import com.api.framework.util.Platform;
import com.api.ui.renderers.ComboBoxListRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Combo box used as a cell renderer in a table.
 * 
 */
public class ComboBoxTableCellRenderer extends JComboBox implements TableCellRenderer
{
    /**
     * Constructs a ComboBoxTableCellRenderer control
     */
    public ComboBoxTableCellRenderer()
    {
        super();

        _init();
    }

    public ComboBoxTableCellRenderer(Object[] items)
    {
        super(items);

        _init();
    }

    public ComboBoxTableCellRenderer(Vector<?> items)
    {
        super(items);

        _init();
    }

    public ComboBoxTableCellRenderer(ComboBoxModel aModel)
    {
        super(aModel);

        _init();
    }

    private void _init()
    {
        setRenderer(new ComboBoxListRenderer());
    }

    public synchronized void setSelectedItem(Object o)
    {
        ComboBoxModel model = getModel();
        // The first element is read before the null check, so an empty model still reaches the
        // branches below.
        Object        item  = model.getElementAt(0);

        if (o == null)
        {
            super.setSelectedItem(null);
        }
        else if (item instanceof ComboBoxItem)
        {
            if (o instanceof ComboBoxItem)
            {
                super.setSelectedItem(o);
            }
            else if (o instanceof String)
            {
                String  text  = (String)o;

                ComboBoxItem cbItem;
                Object       i;
                int          count = model.getSize();

                // The first entry whose display text equals the string is selected. An unmatched
                // string, or any value that is neither a String nor a ComboBoxItem, leaves the
                // current selection as it is.
                for (int index = 0; index < count; index++)
                {
                    i = model.getElementAt(index);

                    cbItem = (ComboBoxItem)i;

                    if (cbItem.toString().equals(text))
                    {
                        super.setSelectedItem(cbItem);
                        break;
                    }
                }
            }
        }
        else
        {
            super.setSelectedItem(o);
        }

    }

    /**
     * Selects the given value and applies the table's colors, showing
     * disabled ComboBoxItems in the disabled foreground color.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        addNotify();

        Color foreground = null, background = null;

        // On Mac only the background follows the row's selection state; the text keeps the label
        // foreground whether or not the row is selected.
        if (Platform.getPlatform() != Platform.OS_PLATFORM_MAC)
        {
            if (isSelected)
            {
                foreground = table.getSelectionForeground();
                background = table.getSelectionBackground();
            }
            else
            {
                foreground = table.getForeground();
                background = table.getBackground();
            }
        }
        else
        {
            foreground = UIManager.getColor("Label.foreground");

            if (isSelected)
            {
                background = table.getSelectionBackground();
            }
            else
            {
                background = table.getBackground();
            }
        }

        if (value instanceof JComboBox)
        {
            // Only this branch re-enables the box; the other branches keep whatever enabled state
            // it already had.
            setEnabled(true);

            Object item = ((JComboBox)value).getSelectedItem();

            if (item instanceof ComboBoxItem)
            {
                // A ComboBoxItem overrides the colour chosen above, so a selected row shows its
                // item in the label colour rather than the table's selection foreground.
                foreground = UIManager.getColor("Label.foreground");

                ComboBoxItem cbItem = (ComboBoxItem)item;

                if (!cbItem.isEnabled())
                {
                    foreground = UIManager.getColor("Label.disabledForeground");
                }
            }

            setSelectedItem(item);
        }
        else if (value instanceof ComboBoxItem)
        {
            foreground = UIManager.getColor("Label.foreground");

            ComboBoxItem cbItem = (ComboBoxItem)value;

            if (!cbItem.isEnabled())
            {
                foreground = UIManager.getColor("Label.disabledForeground");
            }

            setSelectedItem(value);
        }
        else if (value instanceof String)
        {
            // A String is matched by display text only when the model holds ComboBoxItems;
            // otherwise it is selected directly.
            setSelectedItem(value);
        }
        else
        {
            setSelectedItem(value);
        }

        // Colours are applied last so that the branch overrides above take effect; the background
        // always follows the table's row selection.
        setBackground(background);
        setForeground(foreground);

        return this;
    }

}
