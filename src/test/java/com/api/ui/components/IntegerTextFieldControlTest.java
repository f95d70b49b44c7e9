/*
 * Checks how the text field controls behave when a value is committed or focus is lost. The tests
 * cover non-numbers that are rejected, values clamped to the range, NaN shown as dashes, and a
 * comma as the decimal mark. One test also checks that the combo box cell editor keeps no value
 * from an earlier row.
 */
package com.api.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class IntegerTextFieldControlTest
{
	@Test
	public void nonNumberIsRejectedAndLastValueKept()
	{
		IntegerTextFieldControl field = new IntegerTextFieldControl(3, 0, 100, 75);
		AtomicInteger events = new AtomicInteger();
		field.addActionListener(e -> events.incrementAndGet());

		field.setText("40");
		field.postActionEvent();
		assertEquals(40, field.getValue());
		assertEquals(1, events.get());

		// "4o" ends in a letter, so the text goes back to "40" and no second action event fires.
		field.setText("4o");
		field.postActionEvent();
		assertEquals(40, field.getValue());
		assertEquals("40", field.getText());
		assertEquals(1, events.get());
	}

	@Test
	public void valueOutOfRangeIsClamped()
	{
		IntegerTextFieldControl field = new IntegerTextFieldControl(3, 0, 100, 75);
		// 250 is above the upper bound 100, so both the value and the shown text become 100.
		field.setText("250");
		field.postActionEvent();
		assertEquals(100, field.getValue());
		assertEquals("100", field.getText());
	}

	@Test
	public void comboCellEditorKeepsNoEarlierRowValueForUnlistedValue()
	{
		ComboBoxTableCellEditor editor = new ComboBoxTableCellEditor(new Object[] { new ComboBoxItem("DAPI"), new ComboBoxItem("FITC") });
		editor.getTableCellEditorComponent(null, "FITC", true, 0, 0);
		// "Cy5" is not an item, so the editor must not still return "FITC" from row 0.
		editor.getTableCellEditorComponent(null, "Cy5", true, 1, 0);
		assertNull(editor.getCellEditorValue());
	}

	@Test
	public void nanShownAsDashesSurvivesFocusLoss()
	{
		DoubleTextFieldControl field = new DoubleTextFieldControl(0, 100, 5);
		field.setShowingNanAsDashes(true);
		field.setValue(Double.NaN);
		// Each focus listener is called directly, so the test runs without a window or real focus.
		for (FocusListener l : field.getFocusListeners())
			l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		assertTrue(Double.isNaN(field.getValue()));
	}

	@Test
	public void decimalCommaLocaleKeepsFraction()
	{
		// The default locale applies to the whole JVM, so it is restored in finally to keep other
		// tests' number formats unchanged.
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1,5", new FloatTextFieldControl(0, 100, 1.5f).getText());
		} finally {
			Locale.setDefault(old);
		}
	}
}
