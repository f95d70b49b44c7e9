package com.api.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * The boxes for channel six and up keep the single-select and minimum-one rules of the first five.
 */
public class CheckBoxChannelSelectPanelTest
{
	/** A panel showing a seven channel image, all channels checked. */
	private CheckBoxChannelSelectPanel _panel() throws Exception
	{
		CheckBoxChannelSelectPanel panel = new CheckBoxChannelSelectPanel();
		panel.set5DImage(new ScannerImage(4, 4, 7, 1, 1, DataProcessor.DATATYPE_UBYTE));
		return panel;
	}

	/** Toggles the box of the channel as a user click does. */
	private void _click(CheckBoxChannelSelectPanel panel, int channel)
	{
		for (Component c : panel.getComponents())
		{
			if (c instanceof JCheckBox && c.getName().equals(String.valueOf(channel)))
				((JCheckBox)c).doClick();
		}
	}

	@Test
	public void singleSelectKeepsOneChannelAboveTheFifth() throws Exception
	{
		CheckBoxChannelSelectPanel panel = _panel();
		panel.setSingleChannelSelect(true, 0);
		AtomicInteger events = new AtomicInteger();
		panel.addActionListener(e -> events.incrementAndGet());

		_click(panel, 6);
		assertTrue(panel.isChannelSelected(6));
		assertFalse(panel.isChannelSelected(0));
		assertEquals(1, panel.getNumChannelsSelected());
		assertTrue(events.get() > 0);

		// unchecking the only checked channel is undone
		_click(panel, 6);
		assertTrue(panel.isChannelSelected(6));
		assertEquals(1, panel.getNumChannelsSelected());

		// checking a low channel clears the high one
		_click(panel, 2);
		assertFalse(panel.isChannelSelected(6));
		assertEquals(1, panel.getNumChannelsSelected());
	}

	@Test
	public void lowChannelCanBeUncheckedWhileAHighOneStaysChecked() throws Exception
	{
		CheckBoxChannelSelectPanel panel = _panel();
		for (int c = 1; c < 6; c++)
			_click(panel, c);
		assertEquals(2, panel.getNumChannelsSelected());

		_click(panel, 0);
		assertFalse(panel.isChannelSelected(0));
		assertTrue(panel.isChannelSelected(6));
		assertEquals(1, panel.getNumChannelsSelected());
	}
}
