/*
 * A left-aligned "Image All" button with a blank filter icon, which reports channel index -1 and
 * sizes its preferred width to fit a sample channel label plus the icon.
 */
package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public class ChannelAllButton extends JButton implements IChannelSnapshotIndex {

	/**
	 * Not assigned anywhere in this class, so getChannelIndex returns -1.
	 */
	int m_Index = -1;

	public ChannelAllButton() {
		super("Image All");
		setToolTipText("Image All Channels");
		setIcon(new ChannelFilterIcon(null, null));
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Dimension getPreferredSize() {
		// Before the button has a Graphics, 130 is used. Once it has one, the width is the text
		// width of the sample string, plus the icon's 32 pixels, plus 12. Height always comes from
		// the superclass.
		int width;
		width = 130;
		Graphics graphics = getGraphics();
		if (graphics != null) {
			Font font = graphics.getFont();
			FontMetrics fontMetrics = graphics.getFontMetrics(font);
			width = fontMetrics.stringWidth("Brightfield123456");
			width += getIcon().getIconWidth();
			width += 12; // this is to bump us around for icon.
		}
		Dimension prefSize = super.getPreferredSize();
		return new Dimension(width, prefSize.height);
	}

	/**
	 * Get the channel associated with this button
	 * 
	 * @return the channel index
	 */
	@Override
	public int getChannelIndex() {
		return m_Index;
	}
}
