package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A tool bar button split in two parts: pressing the main part fires the button's action, pressing
 * the small arrow part on its right shows the button's drop down menu and tells the drop down
 * action listeners. The button itself is the first drop down action listener and shows the menu;
 * an owner that shows its own popup removes it. It keeps the sticky-button support of
 * {@link ActionButton}.
 */
@SuppressWarnings("serial")
public class SplitToolbarButton extends ActionButton implements ActionListener
{
	/**
	 * The drop down menu of this button.
	 */
	private JPopupMenu m_DropDownMenu = new JPopupMenu();

	/**
	 * Where the menu shows, relative to the button; null shows it below the button.
	 */
	private Point m_DropDownLocation = null;

	/** The size in pixels of the arrow triangle. */
	private int m_DropDownSize = 5;

	/**
	 * Told in order of adding when the arrow part is pressed. Every constructor adds the button
	 * itself first, so by default the menu shows after any listener added later.
	 */
	private final List<ActionListener> m_DropDownActionListeners = new ArrayList<ActionListener>();

	public SplitToolbarButton()
	{
		super();
		// Each constructor registers the button so the arrow shows the menu; an owner with its own
		// popup removes this listener.
		addDropDownActionListener(this);
	}

	public SplitToolbarButton(String text)
	{
		super(text);
		addDropDownActionListener(this);
	}

	public SplitToolbarButton(Icon icon)
	{
		super(icon);
		addDropDownActionListener(this);
	}

	public SplitToolbarButton(ImageIcon icon)
	{
		super(icon);
		addDropDownActionListener(this);
	}

	/**
	 * Gets the drop down menu, to which the caller adds its items or panels.
	 */
	public JPopupMenu getMenu()
	{
		return m_DropDownMenu;
	}

	/**
	 * Sets the size in pixels of the arrow triangle; the arrow part of the button grows with it.
	 */
	public void setDropDownSize(int size)
	{
		m_DropDownSize = size;
		repaint();
	}

	/**
	 * Sets where the drop down menu appears, relative to the button's top left corner.
	 */
	public void setDropDownLocation(Point dropDownLocation)
	{
		m_DropDownLocation = dropDownLocation;
	}

	/**
	 * Adds a listener told when the arrow part is pressed, before the menu shows.
	 */
	public void addDropDownActionListener(ActionListener listener)
	{
		m_DropDownActionListeners.add(listener);
	}

	public void removeDropDownActionListener(ActionListener listener)
	{
		m_DropDownActionListeners.remove(listener);
	}

	/**
	 * The main part of the split button, the one that fires the button's action: this button.
	 */
	public AbstractButton getMainButton()
	{
		return this;
	}

	/**
	 * Drop down action: shows the drop down menu. The menu is not reopened while already showing.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (!m_DropDownMenu.isVisible())
		{
			// The default point (0, height) puts the menu's top left corner at the button's bottom
			// left corner.
			Point location = (m_DropDownLocation != null) ? m_DropDownLocation : new Point(0, getHeight());
			m_DropDownMenu.show(this, location.x, location.y);
		}
	}

	/**
	 * Width in pixels of the arrow part at the right of the button.
	 */
	private int _dropDownWidth()
	{
		// The triangle plus 6 pixels of padding; a size of 5 gives an arrow part 11 pixels wide.
		return m_DropDownSize + 6;
	}

	private boolean _isOnDropDown(MouseEvent event)
	{
		// Uses the same edge as splitX in paintComponent, so the area that can be clicked matches
		// the separator line that is drawn.
		return event.getX() >= getWidth() - getInsets().right - _dropDownWidth();
	}

	/**
	 * Mouse events on the arrow part show the menu and never reach the button's own handling, so
	 * they fire no action.
	 */
	@Override
	protected void processMouseEvent(MouseEvent event)
	{
		if (isEnabled() && (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED
				|| event.getID() == MouseEvent.MOUSE_CLICKED) && _isOnDropDown(event))
		{
			// Only the press opens the menu. Release and click are consumed as well, so the button
			// never sees a full press and release and fires no action.
			if (event.getID() == MouseEvent.MOUSE_PRESSED)
			{
				_showDropDown();
			}
			event.consume();
			return;
		}
		super.processMouseEvent(event);
	}

	private void _showDropDown()
	{
		ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dropdown");
		// Iterates over a copy, so a listener may add or remove drop down listeners while being
		// told.
		for (ActionListener listener : new ArrayList<ActionListener>(m_DropDownActionListeners))
		{
			listener.actionPerformed(actionEvent);
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// A size of 0 turns off the arrow drawing.
		if (m_DropDownSize == 0)
		{
			return;
		}

		// Draws on a copy so the colour set here does not carry over to the caller's Graphics; it
		// is disposed in finally.
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			Color color = isEnabled() ? UIManager.getColor("Button.foreground") : UIManager.getColor("Button.disabledText");
			// The look and feel may not define the key, so the colour falls back to the button's
			// foreground.
			g2.setColor((color != null) ? color : getForeground());

			// the separator between the main part and the arrow part
			int splitX = getWidth() - getInsets().right - _dropDownWidth();
			g2.drawLine(splitX, getInsets().top + 2, splitX, getHeight() - getInsets().bottom - 3);

			// the triangle, centred in the arrow part
			int x = splitX + (_dropDownWidth() - m_DropDownSize) / 2 + 1;
			// Example with size 5, height 24 and an 11 pixel arrow part: x = splitX + 4 and y =
			// 11, giving points (x,11), (x+2,14), (x+4,11), a downward triangle 5 wide.
			int y = (getHeight() / 2) - ((m_DropDownSize - 2) / 2);
			int[] xpoints = { x, x + (m_DropDownSize / 2), x + m_DropDownSize - 1 };
			int[] ypoints = { y, y + m_DropDownSize - 2, y };
			Polygon triangle = new Polygon(xpoints, ypoints, xpoints.length);
			g2.drawPolygon(triangle);
			g2.fillPolygon(triangle);
		}
		finally
		{
			g2.dispose();
		}
	}
}
