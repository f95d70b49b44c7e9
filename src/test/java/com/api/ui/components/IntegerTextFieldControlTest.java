package com.api.ui.components;

import static org.junit.Assert.assertEquals;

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
		field.setText("250");
		field.postActionEvent();
		assertEquals(100, field.getValue());
		assertEquals("100", field.getText());
	}
}
