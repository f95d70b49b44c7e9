/*
 * Drives an AnimationTool through Swing. Setting a two-section image enables play, a forward run
 * ends by itself and enables play again, and an earlier one-section image does not leave Z looping
 * off. _find walks the component tree depth-first, and the tests take the first button in the VCR
 * panel as play and the second as stop. Changes to the tool run on the event thread through
 * invokeAndWait, and each test disposes its tool.
 */
package com.api.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.ui.panels.VCRControlPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AnimationToolTest
{
	/** Collects the components of the given type below the container, in layout order. */
	private static <T> List<T> _find(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			// Containers are searched too, so matches nested at any depth are found, in the order
			// each container lists its children.
			if (c instanceof Container)
				found.addAll(_find((Container)c, type));
		}
		return found;
	}

	/** A tool showing an image of two Z sections. */
	private AnimationTool _tool() throws Exception
	{
		AnimationTool tool = new AnimationTool((JFrame)null);
		ScannerImage twoSections = new ScannerImage(4, 4, 1, 2, 1, DataProcessor.DATATYPE_UBYTE);
		SwingUtilities.invokeAndWait(() -> tool.set5DImage(twoSections));
		return tool;
	}

	@Test
	public void settingAnImageOffersPlay() throws Exception
	{
		AnimationTool tool = _tool();
		List<JButton> buttons = _find(_find(tool.getContentPane(), VCRControlPanel.class).get(0), JButton.class);
		assertTrue(buttons.get(0).isEnabled());
		assertFalse(buttons.get(1).isEnabled());
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	public void playIsOfferedAgainWhenAForwardRunEnds() throws Exception
	{
		AnimationTool tool = _tool();
		// The first combo box picks the run mode.
		SwingUtilities.invokeAndWait(() -> _find(tool.getContentPane(), JComboBox.class).get(0).setSelectedItem("Forward"));
		List<JButton> buttons = _find(_find(tool.getContentPane(), VCRControlPanel.class).get(0), JButton.class);
		JButton play = buttons.get(0);
		JButton stop = buttons.get(1);

		SwingUtilities.invokeAndWait(play::doClick);
		assertFalse(play.isEnabled());
		assertTrue(stop.isEnabled());

		// one forward pass over the two Z sections, then the run ends by itself
		for (int i = 0; i < 100 && !play.isEnabled(); i++)
			Thread.sleep(100);
		// The loop above waits up to ten seconds, 100 waits of 100 ms. This empty task then lets
		// queued event-thread work finish before the button states are read.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(play.isEnabled());
		assertFalse(stop.isEnabled());
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	public void loopingThroughZIsOfferedAgainAfterASingleSectionImage() throws Exception
	{
		AnimationTool tool = new AnimationTool((JFrame)null);
		ScannerImage oneSection = new ScannerImage(4, 4, 1, 1, 1, DataProcessor.DATATYPE_UBYTE);
		ScannerImage twoSections = new ScannerImage(4, 4, 1, 2, 1, DataProcessor.DATATYPE_UBYTE);
		SwingUtilities.invokeAndWait(() -> tool.set5DImage(oneSection));
		SwingUtilities.invokeAndWait(() -> tool.set5DImage(twoSections));
		JCheckBox loopThruZ = _find(tool.getContentPane(), JCheckBox.class).get(0);
		assertTrue(loopThruZ.isEnabled());
		assertTrue(loopThruZ.isSelected());
		SwingUtilities.invokeAndWait(tool::dispose);
	}
}
