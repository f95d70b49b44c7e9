/*
 * One combo box instance paints every colormap cell in a table by copying the cell's selection
 * into itself and returning itself. Cells holding null or another type, or with a negative row,
 * keep the selection left by the previously painted cell. It registers with ColorMapManager like
 * any ColorMapComboBox, so release applies to it too.
 */
package com.api.tools.color;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorMapComboBoxTableCellRenderer extends ColorMapComboBox implements TableCellRenderer {

	public ColorMapComboBoxTableCellRenderer() {
		super();
		
		_init();
	}
	
	public ColorMapComboBoxTableCellRenderer(boolean isShowingLabels) {
		super(isShowingLabels);
		
		_init();
	}
	
	public ColorMapComboBoxTableCellRenderer(boolean isShowingLabels, boolean isShowingColormapIcon) {
		super(isShowingLabels, isShowingColormapIcon);
		
		_init();
	}
	
	private void _init() {
		setOpaque(true);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
		if ((value != null)) {
			if (value instanceof ColorMapComboBox) {
				if (r >= 0) {
					int selectedItemIndex = ((ColorMapComboBox)value).getSelectedIndex();
					setSelectedIndex(selectedItemIndex);
				}
			}
			else if (value instanceof ColorMapModel) {
				if (r >= 0) {
					ColorMapModel v = (ColorMapModel) value;
					setSelectedItem(v);
				}
			}
		}
		
		return this;
	}
}
