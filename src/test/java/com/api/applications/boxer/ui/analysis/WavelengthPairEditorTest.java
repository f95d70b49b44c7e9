/*
 * Checks that a table cell editor built on a wavelength pair editor panel ends the edit when focus
 * leaves the panel's emission combo box. It also checks that the cell still holds its original
 * parameter object afterwards. The table, panel and editor are wired together first, and all Swing
 * work runs in one task so the assertions see its finished state.
 */
package com.api.applications.boxer.ui.analysis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.data.analysis.WavelengthPair;
import com.api.scripting.impl.JyWavelengthParameter;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WavelengthPairEditorTest
{
	@Test
	public void focusLeavingAComboBoxStopsTheEdit() throws Exception
	{
		Vector<Object> pairs = new Vector<Object>();
		pairs.add(new WavelengthPair("DAPI", "DAPI"));
		pairs.add(new WavelengthPair("FITC", "FITC"));
		JyWavelengthParameter cell = new JyWavelengthParameter(null);
		cell.setCurrentChoice(new WavelengthPair("DAPI", "DAPI"));
		JTable table = new JTable(new Object[][] {{cell}}, new Object[] {"Pair"});
		WavelengthPairEditorPanel panel = new WavelengthPairEditorPanel(pairs);
		table.getColumnModel().getColumn(0).setCellEditor(new WavelengthPairEditor(panel));

		// invokeAndWait returns only after the edit, selection and focus loss have all run on the
		// event thread, so isEditing reflects the focus handling.
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(0, 0);
			JComboBox em = panel.getEmComboBox();
			em.setSelectedItem("FITC");
			// focus moves from the emission box to a component outside the table
			for (FocusListener l : em.getFocusListeners())
				l.focusLost(new FocusEvent(em, FocusEvent.FOCUS_LOST, false, null));
		});
		assertFalse(table.isEditing());
		// Reference comparison rather than equals: the edit must leave the same parameter object
		// in the cell.
		assertTrue(table.getValueAt(0, 0) == cell);
	}
}
