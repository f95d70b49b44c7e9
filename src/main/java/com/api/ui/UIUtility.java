package com.api.ui;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Shared sizes and helpers of the UI components: the common height of one-line widgets and of
 * buttons, the text shown in a field that has no value, thumbnail sizing and window placement.
 */
public class UIUtility
{
	/** Smallest height of a one-line widget (text field, combo box, spinner). */
	private static final int MIN_WIDGET_HEIGHT = 22;
	/** Smallest height of a toolbar or dialog button. */
	private static final int MIN_BUTTON_HEIGHT = 24;
	/** Shown in a field that has no value. */
	private static final String BLANK_FIELD_FILLER = "---";

	/**
	 * -1 marks a height not yet measured. Once measured, the value is kept, so a later
	 * look-and-feel change is not seen.
	 */
	private static int s_DefaultWidgetHeight = -1;
	private static int s_DefaultButtonHeight = -1;

	/**
	 * The height one-line widgets share, so rows of text fields, combo boxes and spinners line
	 * up: the tallest preferred height of such widgets in the current look and feel, at least 22.
	 */
	public static synchronized int getDefaultWidgetHeight()
	{
		if (s_DefaultWidgetHeight < 0) {
			// Real components are measured so that the current look and feel's fonts and borders
			// count.
			int height = Math.max(new JTextField("0").getPreferredSize().height,
					new JComboBox<String>(new String[] { "0" }).getPreferredSize().height);
			s_DefaultWidgetHeight = Math.max(MIN_WIDGET_HEIGHT, height);
		}
		return s_DefaultWidgetHeight;
	}

	/**
	 * The height buttons share: the preferred height of a text button in the current look and
	 * feel, and never less than the widget height or 24.
	 */
	public static synchronized int getDefaultButtonHeight()
	{
		if (s_DefaultButtonHeight < 0) {
			int height = new JButton("0").getPreferredSize().height;
			// A button is never shorter than a text field, so both line up in one row. The nested
			// call takes the same class lock again, which Java allows.
			s_DefaultButtonHeight = Math.max(Math.max(MIN_BUTTON_HEIGHT, height), getDefaultWidgetHeight());
		}
		return s_DefaultButtonHeight;
	}

	/**
	 * The text shown in a field whose value is missing or not a number.
	 */
	public static String getBlankFieldFiller()
	{
		return BLANK_FIELD_FILLER;
	}

	/**
	 * The size of a thumbnail of an image of imageWidth x imageHeight pixels, keeping its aspect
	 * ratio. With both preferred sizes above 0 the thumbnail fits inside them; with one of them
	 * 0 or less (e.g. -1) the other alone sets the scale; with neither the image size is kept.
	 * A maxSize above 0 then limits the longer side to maxSize; 0 or less sets no limit.
	 * Each side is at least 1 pixel.
	 */
	public static Dimension calculateThumbnailSize(int imageWidth, int imageHeight, int preferredWidth,
			int preferredHeight, int maxSize)
	{
		double scale = 1.0;
		if (preferredWidth > 0 && preferredHeight > 0) {
			// The smaller ratio makes both sides fit. For example, 400x200 into 100x100 gives a
			// scale of 0.25 and a size of 100x50.
			scale = Math.min((double)preferredWidth / imageWidth, (double)preferredHeight / imageHeight);
		} else if (preferredWidth > 0) {
			scale = (double)preferredWidth / imageWidth;
		} else if (preferredHeight > 0) {
			scale = (double)preferredHeight / imageHeight;
		}
		int longerSide = Math.max(imageWidth, imageHeight);
		// For example, 4000x3000 with no preferred size and maxSize 200 gives a scale of 0.05 and
		// a size of 200x150.
		if (maxSize > 0 && longerSide * scale > maxSize) {
			scale = (double)maxSize / longerSide;
		}
		// At least 1 pixel, so 1000x2 at scale 0.1 keeps a height of 1 instead of 0.
		int width = Math.max(1, (int)Math.round(imageWidth * scale));
		int height = Math.max(1, (int)Math.round(imageHeight * scale));
		return new Dimension(width, height);
	}

	/**
	 * Gives the window the given size, no larger than the usable screen area, and centres it on
	 * that area.
	 */
	public static void sizeAndCenterWindow(Window window, int width, int height)
	{
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		if (gc == null) {
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		}
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		Rectangle screen = new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
				bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
		// Unlike GuiUtil.centerWindow, the window is shrunk to fit the usable screen.
		width = Math.min(width, screen.width);
		height = Math.min(height, screen.height);
		window.setSize(width, height);
		window.setLocation(screen.x + (screen.width - width) / 2, screen.y + (screen.height - height) / 2);
	}
}
