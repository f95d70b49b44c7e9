/*
 * Combo box that serves as its own TableCellEditor. getTableCellEditorComponent loads the cell
 * value into the selection with action events muted through m_DisableFireActionEvents, and records
 * the selected index so that cancelling can restore it. An EditorDelegate registered as an action
 * listener ends editing on each later action event; its stopCellEditing commits typed text when
 * the box is editable and then notifies the CellEditorListeners. getCellEditorValue gives the
 * table a ComboBoxItem's toString text, which setSelectedItem matches back to that entry on the
 * next edit.
 */
package com.api.ui.components;

import com.api.ui.renderers.ComboBoxListRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.EventObject;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

/**
 * Combo box used as a cell editor in a table.
 * 
 */
public class ComboBoxTableCellEditor extends JComboBox implements TableCellEditor
{
    /**
     * Constructs a ComboBoxTableCellEditor control
     */
    public ComboBoxTableCellEditor()
    {
        super();

        _init();
    }

    public ComboBoxTableCellEditor(Object[] items)
    {
        super(items);

        _init();
    }

    public ComboBoxTableCellEditor(Vector<?> items)
    {
        super(items);

        _init();
    }

    /**
     * Only this constructor lets a caller supply a ComboBoxItemModel; the other three get the
     * plain model JComboBox creates, which allows disabled items to be selected.
     */
    public ComboBoxTableCellEditor(ComboBoxModel aModel)
    {
        super(aModel);

        _init();
    }

    /**
     * This works as in ComboBox, except that closing the list also ends editing while this
     * listener is installed.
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
                // Closing the drop-down commits and stops editing, so the table takes the choice
                // without waiting for another event.
                stopCellEditing();
            }

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
                JComboBox comboBox = (JComboBox)e.getSource();
                Accessible a = comboBox.getUI().getAccessibleChild(comboBox, 0);

                if (a instanceof JPopupMenu)
                {
                    JComponent jcomp = (JComponent)((JPopupMenu)a).getComponent(0);

                    Dimension dim = jcomp.getPreferredSize();
                    dim = new Dimension(width, dim.height);
                    jcomp.setPreferredSize(dim);
                    jcomp.setMaximumSize(dim);
                }
            }

        });
    }

    private void _removePopupMenuListener()
    {
        if (m_PopupMenuListener != null)
        {
            removePopupMenuListener(m_PopupMenuListener);
            m_PopupMenuListener = null;
        }
    }

    private void _init()
    {
        // The listener vector must exist before the delegate is registered, because any action
        // event after this point reaches fireEditingStopped.
        m_Listeners = new Vector<CellEditorListener>();

        setRenderer(new ComboBoxListRenderer());

        // This override is the path every stop takes, both through the outer stopCellEditing and
        // from action events.
        m_EditorDelegate = new EditorDelegate()
        {
            public boolean stopCellEditing()
            {
                if (isEditable())
                {
                    // Commit edit
                    ComboBoxTableCellEditor.super.actionPerformed(new ActionEvent(ComboBoxTableCellEditor.this, 0, ""));
                }
                // The commit runs before listeners are told, so a JTable handling editingStopped
                // reads the committed value through getCellEditorValue.
                return super.stopCellEditing();
            }
        };

        // Each user selection fires an action event, so picking an item ends editing at once.
        // Events fired while a cell value is being loaded are dropped in fireActionEvent.
        addActionListener(m_EditorDelegate);
    }

    /**
     * When the model holds ComboBoxItems, a String is matched by display text; any other value
     * that is not a ComboBoxItem is ignored and the selection is unchanged.
     */
    public synchronized void setSelectedItem(Object o)
    {
        if (o != null)
        {
            ComboBoxModel model = getModel();
            Object        item = model.getElementAt(0);

            if (item instanceof ComboBoxItem)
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

                    int          index;

                    for (index = 0; index < count; index++)
                    {
                        i = model.getElementAt(index);

                        cbItem = (ComboBoxItem)i;

                        // The match uses toString, so a disabled entry is found only by its text
                        // with the HTML prefix, which is exactly what getCellEditorValue returns
                        // for it.
                        if (cbItem.toString().equals(text))
                        {
                            super.setSelectedItem(cbItem);
                            break;
                        }
                    }

                    // When index equals count, the loop finished without a match. For entries Red
                    // and Green and the text Blue, an editable box keeps Blue as its value and a
                    // non-editable one clears its selection.
                    if (index == count)
                    {
                        super.setSelectedItem(isEditable() ? o : null);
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
            super.setSelectedItem(null);
        }
    }

    /**
     * This gate keeps the programmatic selections made while loading or restoring from reaching
     * the delegate and ending the edit they belong to.
     */
    protected void fireActionEvent()
    {
        if (!m_DisableFireActionEvents)
        {
            super.fireActionEvent();
        }
    }

    /**
     * Selects the given value without firing action events and returns this
     * combo box as the editor component.
     */
    public Component getTableCellEditorComponent(JTable aTable, Object aValue, boolean isSelected, int aRow,
            int aColumn)
    {
        if (aValue != null)
        {
            // A JComboBox cell value contributes its own selection. A ComboBoxItem is looked up by
            // its display text rather than by equals. Every other kind of value is passed straight
            // through.
            if (aValue instanceof JComboBox)
            {
                JComboBox cb = (JComboBox)aValue;

                m_DisableFireActionEvents = true;
                setSelectedItem(cb.getSelectedItem());
                m_DisableFireActionEvents = false;
            }
            else if (aValue instanceof ComboBoxItem)
            {
                ComboBoxItem cbItem = (ComboBoxItem)aValue;

                m_DisableFireActionEvents = true;
                setSelectedItem(cbItem.toString());
                m_DisableFireActionEvents = false;
            }
            else if (aValue instanceof String)
            {
                m_DisableFireActionEvents = true;
                setSelectedItem(aValue);
                m_DisableFireActionEvents = false;
            }
            else
            {
                m_DisableFireActionEvents = true;
                setSelectedItem(aValue);
                m_DisableFireActionEvents = false;
            }
        }
        else
        {
            m_DisableFireActionEvents = true;
            setSelectedItem(null);
            m_DisableFireActionEvents = false;
        }

        // -- Store the original value to be able to restore it when
        // editing is cancelled
        m_OriginalValue = getSelectedIndex();

        // The same combo is returned for every cell. The index recorded just above is -1 when no
        // entry was selected, and cancelling restores exactly that index.
        return this;
    }

    /**
     * Returns the text of the selected ComboBoxItem, or the selected item
     * itself.
     */
    public Object getCellEditorValue()
    {
        Object result = null;

        Object item = getSelectedItem();

        // A selected JComboBox is unwrapped to its own selection before conversion.
        if (item instanceof JComboBox)
        {
            JComboBox cb = (JComboBox)item;

            item = cb.getSelectedItem();
        }

        if (item instanceof ComboBoxItem)
        {
            result = item.toString();
        }
        else if (item instanceof String)
        {
            result = (String)item;
        }
        else
        {
            // Anything that is neither a ComboBoxItem nor a String, including null when nothing is
            // selected, is returned unchanged.
            result = item;
        }

        return result;
    }

    // -- Editing logic --------------------------------------------------------

    /**
     * Returns true, so that by default the editor will be activated
     * on doubleClick. This does not affect the capabilities of the
     * editor, it only acts as a UI hint to the user that the cell is editable.
     */
    public boolean isCellEditable(EventObject anEvent)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }

    /**
     * The call routes through the delegate override, so a stop requested by the table commits
     * typed text just as a user action does.
     */
    public boolean stopCellEditing()
    {
        return m_EditorDelegate.stopCellEditing();
    }

    public void cancelCellEditing()
    {
        // Cancelling rolls the selection back to the recorded index before listeners hear of it.
        fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener l)
    {
        m_Listeners.addElement(l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
        m_Listeners.removeElement(l);
    }

    protected void fireEditingCanceled()
    {
        // -- Restore previous value
        m_DisableFireActionEvents = true;
        // Events are muted during the restore so that the change does not trigger the delegate and
        // report a stop instead of a cancel.
        setSelectedIndex(m_OriginalValue);
        m_DisableFireActionEvents = false;

        ChangeEvent ce = new ChangeEvent(this);
        // Listeners are notified from the last added to the first, in the same order as
        // fireEditingStopped.
        for (int i = m_Listeners.size() - 1; i >= 0; --i)
        {
            m_Listeners.elementAt(i).editingCanceled(ce);
        }
    }

    protected void fireEditingStopped()
    {
        ChangeEvent ce = new ChangeEvent(this);
        for (int i = m_Listeners.size() - 1; i >= 0; --i)
        {
            m_Listeners.elementAt(i).editingStopped(ce);
        }
    }

    /**
     * The listener list is created in _init and read directly by both fire methods;
     * m_OriginalValue is the index saved when editing began.
     */
    protected transient Vector<CellEditorListener> m_Listeners;
    protected transient int     m_OriginalValue;
    private PopupMenuListener   m_PopupMenuListener;

    protected EditorDelegate    m_EditorDelegate;
    private boolean m_DisableFireActionEvents;

    /**
     * Both event callbacks call the outer stopCellEditing, which reaches the override set up in
     * _init rather than this class's plain stopCellEditing.
     */
    protected class EditorDelegate implements ActionListener, ItemListener, Serializable
    {
        /**
         * Stops editing and returns true to indicate that editing has stopped.
         */
        public boolean stopCellEditing()
        {
            fireEditingStopped();
            return true;
        }

        /**
         * Cancels editing.
         */
        public void cancelCellEditing()
        {
            fireEditingCanceled();
        }

        /**
         * When an action is performed, editing is ended.
         * 
         * @param e
         *        the action event
         * @see #stopCellEditing
         */
        public void actionPerformed(ActionEvent e)
        {
            ComboBoxTableCellEditor.this.stopCellEditing();
        }

        /**
         * When an item's state changes, editing is ended.
         * 
         * @param e
         *        the item event
         * @see #stopCellEditing
         */
        public void itemStateChanged(ItemEvent e)
        {
            ComboBoxTableCellEditor.this.stopCellEditing();
        }
    }

}
