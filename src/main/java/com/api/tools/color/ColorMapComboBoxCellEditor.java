/*
 * Table cell editor that edits a colormap cell with its own ColorMapComboBox. Choosing an entry
 * ends the edit at once through fireEditingStopped, and getCellEditorValue then hands back the
 * chosen ColorMapModel. m_PermitCallback turns off that listener while the editor copies the
 * cell's current value into the box.
 */
package com.api.tools.color;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorMapComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final ColorMapComboBox m_ColorMapComboBox;
	private boolean m_PermitCallback;
	
	public ColorMapComboBoxCellEditor() {
		m_ColorMapComboBox = new ColorMapComboBox();
		_init();
	}
	
	public ColorMapComboBoxCellEditor(boolean isShowingLabels) {
		m_ColorMapComboBox = new ColorMapComboBox(isShowingLabels);
		_init();
	}
	
	public ColorMapComboBoxCellEditor(boolean isShowingLabels, boolean isShowingColormapIcon) {
		m_ColorMapComboBox = new ColorMapComboBox(isShowingLabels, isShowingColormapIcon);
		_init();
	}
	
	private void _init() {
		m_PermitCallback = true;
		
		m_ColorMapComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				// Only SELECTED events stop editing; the DESELECTED event for the previous item is
				// ignored.
				if (m_PermitCallback && evt.getStateChange() == ItemEvent.SELECTED) {
					fireEditingStopped();
				}
			}
		});
	}
	
	public void release() {
		m_ColorMapComboBox.release();
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
		// Turned off while the cell's value loads, so setting the current selection does not end
		// the edit before the user picks anything.
		m_PermitCallback = false;
				
		// Any other value type keeps whatever the box last showed.
		if (value instanceof ColorMapComboBox) {
			int selectedItemIndex = ((ColorMapComboBox)value).getSelectedIndex();
			m_ColorMapComboBox.setSelectedIndex(selectedItemIndex);
		}
		else if (value instanceof ColorMapModel) {
			ColorMapModel v = (ColorMapModel) value;
			m_ColorMapComboBox.setSelectedItem(v);
		}
		else if (value == null) {
			m_ColorMapComboBox.setSelectedIndex(-1);
		}
		
		// Also selects the row being edited.
		table.setRowSelectionInterval(r, r);
		
		m_PermitCallback = true;
		
		return m_ColorMapComboBox;
	}

	@Override
	public Object getCellEditorValue() {
		ColorMapModel v = null;
		// Index -1, as left after a null cell value, yields null.
		if (m_ColorMapComboBox.getSelectedIndex() >= 0) {
			v = (ColorMapModel) m_ColorMapComboBox.getSelectedItem();
		}
		
		return v;
	}
}
