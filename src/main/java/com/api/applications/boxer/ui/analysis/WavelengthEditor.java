/*
 * Combo-box cell editor for wavelength parameters. Its entries come from wvNames for the given
 * settings and null flag and are filled once. When editing starts, the combo box selects the
 * cell's current choice. On commit, the editor returns a new parameter bound to the same settings
 * and flag and holding the selected choice.
 */
package com.api.applications.boxer.ui.analysis;

import com.api.scripting.IJySettings;
import com.api.scripting.impl.JyWavelengthParameter;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class WavelengthEditor extends DefaultCellEditor {

    private JComboBox cb = (JComboBox) getComponent();
    private Vector<Object> m_Items;
    private IJySettings m_Settings;
    private boolean m_AllowNull;

    public WavelengthEditor(IJySettings settings) {
        // The one-argument form passes false, so it does not allow a null choice.
        this(settings, false);
    }

    public WavelengthEditor(IJySettings settings, boolean allowNull) {
        super(new JComboBox());
        m_Settings = settings;
        m_Items = JyWavelengthParameter.wvNames(settings, allowNull);
        // The flag is kept so that each committed parameter is built with the same null rule as
        // the list entries.
        m_AllowNull = allowNull;

        for (Object item : m_Items) {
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
        JyWavelengthParameter p = (JyWavelengthParameter) value;
        if (p != null) {
            cb.setSelectedItem(p.getCurrentChoice());

        }
        return cb;
    }

    @Override
    public Object getCellEditorValue() {
        JComboBox cb = (JComboBox) getComponent();
        // A fresh parameter is built on each commit instead of changing the cell's existing one.
        JyWavelengthParameter p = new JyWavelengthParameter(m_Settings, m_AllowNull);
        p.setCurrentChoice(cb.getSelectedItem());
        return p;

    }
}
