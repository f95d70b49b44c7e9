package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Graphics2D;
import java.awt.Insets;

/**
 * The look of a {@link BoxerBalloonTip}: paints the balloon body and its tip, and tells how much
 * room the outline takes around the contents.
 */
public abstract class BoxerBalloonTipStyle
{
	/**
	 * Paints the balloon.
	 *
	 * @param g the graphics of the balloon component
	 * @param width the width of the balloon component
	 * @param height the height of the balloon component, tip included
	 * @param tipX the horizontal position of the tip's point
	 * @param tipHeight the height of the tip
	 * @param tipBelow true when the tip points down (balloon above its component)
	 */
	public abstract void paintBalloon(Graphics2D g, int width, int height, int tipX, int tipHeight, boolean tipBelow);

	/**
	 * Room taken by the outline around the contents, not counting the tip.
	 */
	public abstract Insets getBorderInsets();
}
