/*
 * Checks that a RangeSlider over 0..100 tells its RangeSliderEventListener the new minimum after a
 * right-arrow key press. The key event goes straight to the key listeners of the slider's first
 * child component, so the test needs no window and no focus.
 */
package com.api.applications.boxer.ui.panels.utils;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.events.RangeSliderEvent;
import com.api.applications.boxer.listeners.RangeSliderEventListener;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

public class RangeSliderTest
{
	/** An arrow key that moves the minimum tells the listeners the new range. */
	@Test
	public void arrowKeySendsTheNewRange()
	{
		RangeSlider slider = new RangeSlider(0, 100);
		// A one-element array lets the anonymous listener pass its result back, and -1 shows that
		// no event arrived.
		final int[] minimum = { -1 };
		slider.addRangeSliderEventListener(new RangeSliderEventListener()
		{
			public void rangeChanged(RangeSliderEvent event)
			{
				minimum[0] = event.getRangeMinValue();
			}
		});
		Component bar = slider.getComponent(0);
		for (KeyListener listener : bar.getKeyListeners())
			listener.keyPressed(new KeyEvent(bar, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));

		// The minimum starts at 0, so one right-arrow press is expected to make it 1.
		assertEquals(1, minimum[0]);
	}
}
