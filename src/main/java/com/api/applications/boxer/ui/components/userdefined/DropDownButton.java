package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class DropDownButton extends IUIActionButton implements ActionListener {

	/**
	 * The drop down menu of this button.
	 */
	protected JPopupMenu dropDownMenu;

	/**
	 * The location of the drop down menu.
	 */
	protected Point dropDownLocation = null;

	/** The size in pixels of the triangle. */
	private int size = 5;

	/** The color of the triangle. */
	private Color color = null;

	/**
	 * Optional undecorated dialog used in place of the popup menu once addDialogPopup is called.
	 */
	private JDialog m_PopupDialog;

	// ============================================================ construction

	public DropDownButton(String text) {
		super(text);
		_init();
	}

	public DropDownButton(final ImageIcon icon) {
		super(icon);
		_init();
	}

	private void _init() {
		dropDownMenu = new JPopupMenu();

		setVerticalAlignment(SwingConstants.CENTER);
		setHorizontalAlignment(SwingConstants.LEFT);

		// At construction the height is usually still 0. The size setters below recompute this
		// point once a size is known.
		dropDownLocation = new Point(0, getHeight());
		setFocusable(false);

		addActionListener(this);
	}

	public void addDialogPopup(BoxerAppWindow appWindow, JPanel panel) {
		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		m_PopupDialog = new JDialog(appWindow);
		m_PopupDialog.setLayout(new BorderLayout());
		m_PopupDialog.setUndecorated(true);
		m_PopupDialog.add(panel, BorderLayout.CENTER);
		m_PopupDialog.setFocusable(true);
		m_PopupDialog.setEnabled(true);
		// The dialog replaces the popup menu as the click action, so the two never open together.
		this.removeActionListener(this);
		this.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (m_PopupDialog != null && !m_PopupDialog.isVisible()) {
					m_PopupDialog.pack();
					// Places the dialog directly below the button in screen coordinates. Then
					// GuiUtil.adjustWindowToApp may move it.
					m_PopupDialog.setLocation(getLocationOnScreen().x, getLocationOnScreen().y + getHeight());
					GuiUtil.adjustWindowToApp(m_PopupDialog);
					m_PopupDialog.setVisible(true);
				}
			}
		});
		m_PopupDialog.addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				// Any visible window owned by the dialog keeps it open when focus moves to that
				// window.
				boolean it = false;
				Window windows[] = m_PopupDialog.getOwnedWindows();
				for (int i = 0; i < m_PopupDialog.getOwnedWindows().length; i++) {
					if (windows[i].isVisible()) {
						it = true;
					}
				}
				if (m_PopupDialog.isVisible() && (!it)) {
					m_PopupDialog.setVisible(false);
				}
			}
		});
		// Activating the main window, for example by clicking it, closes the dialog.
		appWindow.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				if (m_PopupDialog.isVisible()) {
					m_PopupDialog.setVisible(false);
				}
			}
		});
	}

	// ========================================================= public methods

	/**
	 * Gets the drop down menu.
	 * 
	 * 
	 * @return drop down menu
	 */
	public JPopupMenu getMenu() {
		return dropDownMenu;
	}

	/**
	 * Sets the drop down menu if you do not want to use the preset one.
	 * 
	 * 
	 * @param menu
	 *            drop down menu
	 */
	public void setMenu(JPopupMenu menu) {
		dropDownMenu = menu;
	}

	/**
	 * Number of pixels for triangle.
	 * 
	 * 
	 * @param size
	 *            in pixels
	 */
	public void setTriangleSize(int size) {
		this.size = size;
	}

	/**
	 * Color of the triangle.
	 * 
	 * 
	 * @param color
	 *            in color
	 */
	public void setTriangleColor(Color color) {
		this.color = color;
	}

	/**
	 * Set dropdown location wherby it may appear other than at the default
	 * location at the height of the button.
	 * 
	 * 
	 * @param dropDownLocation
	 *            - point containing x,y coordinates
	 */
	public void setDropDownLocation(Point dropDownLocation) {
		this.dropDownLocation = dropDownLocation;
	}

	// ================================================ javax.swing.JButton methods

	public void setPreferredSize(Dimension preferredSize) {
		// Each size change moves the menu anchor to the button's current bottom edge.
		super.setPreferredSize(preferredSize);
		setDropDownLocation(new Point(0, getHeight()));
	}

	public void setMinimumSize(Dimension minimumSize) {
		super.setMinimumSize(minimumSize);
		setDropDownLocation(new Point(0, getHeight()));
	}

	public void setMaximumSize(Dimension maximumSize) {
		super.setMaximumSize(maximumSize);
		setDropDownLocation(new Point(0, getHeight()));
	}

	public void setSize(Dimension size) {
		super.setSize(size);
		setDropDownLocation(new Point(0, getHeight()));
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		setDropDownLocation(new Point(0, getHeight()));
	}

	public void setBounds(int x, int y, int width, int height) {
		// Layout moves the anchor only while it is at the bottom edge; a location the caller set,
		// such as beside the button, is kept.
		boolean atBottom = dropDownLocation == null || dropDownLocation.equals(new Point(0, getHeight()));
		super.setBounds(x, y, width, height);
		if (atBottom) {
			setDropDownLocation(new Point(0, getHeight()));
		}
	}

	/** {@inheritDoc} */
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// A triangle size of 0 turns off the arrow drawing.
		if (size == 0) {
			return;
		}

		// advanced graphics
		Graphics2D g2 = (Graphics2D) g.create();

		try {
			// set triangle color
			if (color != null) {
				g2.setColor(color);
			} else {
				g2.setColor(UIManager.getColor("foreground"));
			}

			// get x position (right of button - border - margin)
			int x = getWidth() - getInsets().right - size;

			// get y position (center - half the size of the triangle)
			int y = (getHeight() / 2) - (Double.valueOf(((size - 2) / 2.0)).intValue());

			// build the triangle
			int[] xpoints = { x, Double.valueOf(x + (size / 2.0)).intValue(), x + size - 1 };
			int[] ypoints = { y, y + size - 2, y };

			// draw (fill) the triangle
			Polygon triangle = new Polygon(xpoints, ypoints, xpoints.length);
			g2.drawPolygon(triangle);
			g2.fillPolygon(triangle);
		} finally {
			// get rid of object
			g2.dispose();
		}
	}

	public void actionPerformed(ActionEvent event) {
		// The menu is not reopened while already showing.
		if (dropDownMenu != null && !dropDownMenu.isVisible()) {
			dropDownMenu.show(this, Double.valueOf(dropDownLocation.getX()).intValue(), Double.valueOf(dropDownLocation.getY()).intValue());
		}
	}
}
