/*
 * Combo box built on ComboBoxItemModel, so a disabled ComboBoxItem never becomes the selection,
 * with list cells drawn by ComboBoxListRenderer. Callers may pass either a ComboBoxItem or the
 * object it wraps to setSelectedItem, which maps the wrapped object to its entry before the model
 * sees it. setPopupMenuWidth keeps at most one width listener installed, and that listener widens
 * the drop-down list each time it opens.
 */
package com.api.ui.components;

import com.api.ui.renderers.ComboBoxListRenderer;

import java.awt.Dimension;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * General purpose combo box
 * 
 */
public class ComboBox extends JComboBox
{
    /**
     * Constructs a ComboBox control
     *
     */
    public ComboBox()
    {
        super(new ComboBoxItemModel());

        // Each constructor hands its items to a ComboBoxItemModel and then runs _init, so every
        // instance gets the same renderer.
        _init();
    }

    public ComboBox(Object[] items)
    {
        super(new ComboBoxItemModel(items));

        _init();
    }

    public ComboBox(Vector<?> items)
    {
        super(new ComboBoxItemModel(items));

        _init();
    }

    /**
     * Any earlier width listener is removed first, so calling this twice leaves only the newest
     * width active.
     */
    public void setPopupMenuWidth(final int width)
    {
        _removePopupMenuListener();

        addPopupMenuListener(m_PopupMenuListener = new PopupMenuListener()
        {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
                JComboBox comboBox = (JComboBox)e.getSource();
                // The resize happens only when the UI reports the popup as accessible child 0;
                // otherwise the list keeps its own width.
                Accessible a = comboBox.getUI().getAccessibleChild(comboBox, 0);

                if (a instanceof JPopupMenu)
                {
                    JComponent jcomp = (JComponent)((JPopupMenu)a).getComponent(0);

                    Dimension dim = jcomp.getPreferredSize();
                    // Only the width changes: a preferred size of 120x200 with width 300 becomes
                    // 300x200, and setting the maximum size as well keeps the layout from
                    // stretching it further.
                    dim = new Dimension(width, dim.height);
                    jcomp.setPreferredSize(dim);
                    jcomp.setMaximumSize(dim);
                }
            }

        });
    }

    private void _removePopupMenuListener()
    {
        // The null check makes removal harmless when no width has been set yet.
        if (m_PopupMenuListener != null)
        {
            removePopupMenuListener(m_PopupMenuListener);
            m_PopupMenuListener = null;
        }
    }

    private void _init()
    {
        setRenderer(new ComboBoxListRenderer());
    }

    public synchronized void setSelectedItem(Object o)
    {
        if (o != null)
        {
            ComboBoxModel model = getModel();
            // The first element decides the mode: when it is a ComboBoxItem, every element is
            // assumed to be one, because the loop below casts each of them.
            Object        item = model.getElementAt(0);

            if (item instanceof ComboBoxItem)
            {
                if (o instanceof ComboBoxItem)
                {
                    super.setSelectedItem(o);
                }
                else
                {
                    ComboBoxItem cbItem;
                    Object       i;
                    int          count = model.getSize();

                    // This is a linear scan that selects the first entry whose wrapped object
                    // equals o, so duplicates resolve to the earliest one. If nothing matches, the
                    // selection stays as it was.
                    for (int index = 0; index < count; index++)
                    {
                        i = model.getElementAt(index);

                        cbItem = (ComboBoxItem)i;

                        // Entries that wrap null are skipped, so they are never matched by value.
                        if (cbItem.getObject() != null && cbItem.getObject().equals(o))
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
        else
        {
            // A null argument always clears the selection, whatever the model holds.
            super.setSelectedItem(null);
        }
    }

    protected transient int m_OriginalValue;

    private PopupMenuListener m_PopupMenuListener;

    private boolean           m_DisableFireActionEvents;
}
