package com.api.iwl.util;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

/**
 * Shared GUI helpers: the common borders, window sizing and centring, keeping popups inside the
 * application window, anti-aliased painting and tree expansion.
 */
public class GuiUtil
{
	/** No visible line, a 2 pixel margin on every side. */
	public static final Border emptyBorder = new EmptyBorder(2, 2, 2, 2);
	/** No visible line, a 5 pixel margin on every side. */
	public static final Border emptyBorder5 = new EmptyBorder(5, 5, 5, 5);
	/** An etched line with a 2 pixel margin inside it. */
	public static final Border etchedBorder = new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2));
	/** A lowered bevel, used around scroll panes and tables. */
	public static final Border loweredbevelBorder = BorderFactory.createLoweredBevelBorder();
	/** A one pixel line along the top edge only, separating a panel from what is above it. */
	public static final Border topMatteBorder = new MatteBorder(1, 0, 0, 0, _getShadowColor());

	private static java.awt.Color _getShadowColor()
	{
		java.awt.Color color = UIManager.getColor("controlShadow");
		// Gray is used when the look and feel defines no controlShadow. The colour is read once,
		// when the class loads.
		return color != null ? color : java.awt.Color.gray;
	}

	/**
	 * An etched border carrying the given title, with a margin between it and the contents.
	 */
	public static Border getCompoundTitleBorder(String title)
	{
		// The margin is 2 pixels at the top and 5 on the other sides.
		return new CompoundBorder(new TitledBorder(new EtchedBorder(), title), new EmptyBorder(2, 5, 5, 5));
	}

	/**
	 * Gives the window the given size and centres it on the screen it is on; a window larger
	 * than the usable screen area is placed at its top left corner.
	 */
	public static void centerWindow(Window window, int width, int height)
	{
		window.setSize(width, height);
		Rectangle screen = _getUsableScreenBounds(window);
		// Math.max keeps an oversized window at the top left instead of shrinking it. For example,
		// a 1200-wide window on a 1000-wide screen gets x = screen.x.
		int x = screen.x + Math.max(0, (screen.width - width) / 2);
		int y = screen.y + Math.max(0, (screen.height - height) / 2);
		window.setLocation(x, y);
	}

	/**
	 * Moves the window, keeping its size, so that it lies within the application window it
	 * belongs to (its top owner), or within the screen when that is smaller or there is none.
	 * Where the window is larger than that area its top left corner is kept inside.
	 */
	public static void adjustWindowToApp(Window window)
	{
		Rectangle area = _getUsableScreenBounds(window);
		Window app = window.getOwner();
		// The loop climbs to the topmost owner, which stands for the application window.
		while (app != null && app.getOwner() != null) {
			app = app.getOwner();
		}
		if (app == null) {
			// Without an owner, the first showing frame other than this window is used, in the
			// order Frame.getFrames returns them.
			for (Frame frame : Frame.getFrames()) {
				if (frame.isShowing() && frame != window) {
					app = frame;
					break;
				}
			}
		}
		if (app != null && app.isShowing()) {
			Rectangle appBounds = app.getBounds();
			Rectangle inside = appBounds.intersection(area);
			// When the application window lies off this screen the intersection is empty, and the
			// whole screen area is kept.
			if (!inside.isEmpty()) {
				area = inside;
			}
		}
		Rectangle bounds = window.getBounds();
		int x = bounds.x;
		int y = bounds.y;
		// The right and bottom edges are pulled in first, and then the left and top clamps win.
		// For example, in an area at x 0 width 800, a 1000-wide window at x 100 goes to -200 and
		// then to 0.
		if (x + bounds.width > area.x + area.width) {
			x = area.x + area.width - bounds.width;
		}
		if (y + bounds.height > area.y + area.height) {
			y = area.y + area.height - bounds.height;
		}
		x = Math.max(x, area.x);
		y = Math.max(y, area.y);
		// An unmoved window is not given a new location.
		if (x != bounds.x || y != bounds.y) {
			window.setLocation(x, y);
		}
	}

	/**
	 * Turns on anti-aliasing of shapes and text for what is painted next with this graphics.
	 */
	public static void antiAlias(Graphics g)
	{
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
	}

	/**
	 * Expands every node of the tree. Rows are expanded top down; expanding a row adds its
	 * children below it, so they are expanded in turn.
	 */
	public static void jTreeExpandAll(JTree tree)
	{
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	private static Rectangle _getUsableScreenBounds(Window window)
	{
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		// A window that is not yet on a screen may have no configuration, so the default screen is
		// used.
		if (gc == null) {
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		}
		Rectangle bounds = gc.getBounds();
		// The insets remove taskbars and docks from the usable area.
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
				bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
	}
}
