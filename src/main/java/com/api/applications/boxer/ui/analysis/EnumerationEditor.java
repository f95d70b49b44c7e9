/*
 * Table cell editor that edits a choice parameter with a combo box, filled once from the given
 * items. When editing starts, the combo box selects the cell's current choice. On commit, a new
 * parameter built from the same items carries the selected choice back to the model.
 */
package com.api.applications.boxer.ui.analysis;

import com.api.scripting.impl.JyEnumerationParameter;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class EnumerationEditor extends DefaultCellEditor {

    /**
     * Field initializers run after the super constructor, so getComponent already returns the
     * combo box passed to super.
     */
    private JComboBox cb = (JComboBox) getComponent();
    private Vector<Object> m_Items;

    public EnumerationEditor(Vector<Object> items) {
        super(new JComboBox());
        m_Items = items;

        for (Object item : items) {
            cb.addItem(item);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected,
            int row, int column) {
        JComboBox cb = (JComboBox) super.getTableCellEditorComponent(table, value,
                isSelected,
                row, column);
        JyEnumerationParameter p = (JyEnumerationParameter) value;
        if (p != null) {
            cb.setSelectedItem(p.getCurrentChoice());

        }
        return cb;
    }

    @Override
    public Object getCellEditorValue() {
        JComboBox cb = (JComboBox) getComponent();
        // A new parameter is returned rather than changing the one shown in the cell.
        JyEnumerationParameter p = new JyEnumerationParameter(m_Items);
        p.setCurrentChoice(cb.getSelectedItem());
        return p;

    }
}
