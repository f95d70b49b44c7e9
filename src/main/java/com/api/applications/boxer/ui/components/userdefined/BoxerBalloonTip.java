package com.api.applications.boxer.ui.components.userdefined;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A balloon shaped tip with a caption and a text, pointing at a component. It floats in the popup
 * layer of the component's window and follows the component when it moves. It starts hidden;
 * setVisible(true) shows it.
 */
@SuppressWarnings("serial")
public class BoxerBalloonTip extends JPanel
{
	/**
	 * Where the balloon sits relative to its attach point: above or below it, and extending to
	 * its left or its right.
	 */
	public enum Orientation
	{
		ABOVE_LEFT,
		ABOVE_RIGHT,
		BELOW_LEFT,
		BELOW_RIGHT
	}

	/**
	 * The point of the component the balloon's tip points at. ALIGNED takes the component's edge
	 * facing the balloon, at the horizontal offset from the component's side the balloon extends
	 * from.
	 */
	public enum AttachLocation
	{
		ALIGNED,
		CENTER,
		NORTH,
		NORTHEAST,
		EAST,
		SOUTHEAST,
		SOUTH,
		SOUTHWEST,
		WEST,
		NORTHWEST
	}

	protected final JComponent m_AttachedComponent;
	private final BoxerBalloonTipStyle m_Style;
	private final Orientation m_Orientation;
	private final AttachLocation m_AttachLocation;
	private final int m_HorizontalOffset;
	private final int m_VerticalOffset;

	private final JLabel m_CaptionLabel = new JLabel();
	private final JLabel m_TextLabel = new JLabel();

	private boolean m_ClickToClose = false;
	private boolean m_Wanted = false;

	/**
	 * @param attachedComponent the component the balloon points at
	 * @param caption the caption (may be html)
	 * @param text the text below the caption (may be html)
	 * @param style the look of the balloon
	 * @param orientation where the balloon sits relative to the attach point
	 * @param attachLocation the point of the component the tip points at
	 * @param horizontalOffset distance of the tip from the balloon's side (and, for ALIGNED, of
	 *        the attach point from the component's side)
	 * @param verticalOffset height of the tip
	 * @param useCloseButton true to show a close button
	 */
	public BoxerBalloonTip(JComponent attachedComponent, String caption, String text, BoxerBalloonTipStyle style,
			Orientation orientation, AttachLocation attachLocation, int horizontalOffset, int verticalOffset, boolean useCloseButton)
	{
		// The 4 pixel vertical gap separates the caption from the text.
		super(new BorderLayout(0, 4));

		m_AttachedComponent = attachedComponent;
		m_Style = style;
		m_Orientation = orientation;
		m_AttachLocation = attachLocation;
		m_HorizontalOffset = horizontalOffset;
		m_VerticalOffset = verticalOffset;

		setOpaque(false);
		Insets insets = style.getBorderInsets();
		boolean below = _isBelow();
		// The tip's height is added on the side where the tip sits, so the contents never overlap
		// it. With a top inset of 10 and a verticalOffset of 12, a balloon below its component
		// gets a top border of 22 and keeps the style's bottom inset.
		setBorder(BorderFactory.createEmptyBorder(insets.top + (below ? verticalOffset : 0), insets.left,
				insets.bottom + (below ? 0 : verticalOffset), insets.right));

		m_CaptionLabel.setText(caption);
		m_TextLabel.setText(text);
		add(m_CaptionLabel, BorderLayout.NORTH);
		add(m_TextLabel, BorderLayout.CENTER);

		if (useCloseButton)
		{
			JButton closeButton = new JButton("x");
			closeButton.setMargin(new Insets(0, 3, 0, 3));
			closeButton.setFocusable(false);
			closeButton.setToolTipText("Close");
			closeButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					closeBalloon();
				}
			});
			JPanel closePanel = new JPanel(new BorderLayout());
			closePanel.setOpaque(false);
			closePanel.add(closeButton, BorderLayout.NORTH);
			add(closePanel, BorderLayout.EAST);
		}

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (m_ClickToClose)
				{
					closeBalloon();
				}
			}
		});

		// The balloon follows its component, and goes into the component's window once it has one.
		m_AttachedComponent.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentMoved(ComponentEvent e)
			{
				refreshLocation();
			}

			@Override
			public void componentResized(ComponentEvent e)
			{
				refreshLocation();
			}

			@Override
			public void componentHidden(ComponentEvent e)
			{
				// Calls the superclass so m_Wanted is kept; refreshLocation shows the balloon
				// again once the component is showing.
				BoxerBalloonTip.super.setVisible(false);
			}
		});
		m_AttachedComponent.addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Covers a component that gets its window only after the balloon was made, and one
				// that moves to another window.
				if ((e.getChangeFlags() & (HierarchyEvent.PARENT_CHANGED | HierarchyEvent.SHOWING_CHANGED)) != 0)
				{
					_install();
				}
			}
		});

		// Starts hidden through the superclass, so m_Wanted stays false until setVisible(true) is
		// called.
		super.setVisible(false);
		// Does nothing while the component has no root pane; the hierarchy listener installs the
		// balloon later.
		_install();
	}

	private boolean _isBelow()
	{
		return (m_Orientation == Orientation.BELOW_LEFT) || (m_Orientation == Orientation.BELOW_RIGHT);
	}

	private boolean _extendsLeft()
	{
		return (m_Orientation == Orientation.ABOVE_LEFT) || (m_Orientation == Orientation.BELOW_LEFT);
	}

	/**
	 * Puts the balloon into the popup layer of the attached component's window, if it has one.
	 */
	private void _install()
	{
		JRootPane rootPane = SwingUtilities.getRootPane(m_AttachedComponent);
		if (rootPane == null)
		{
			return;
		}
		JLayeredPane layeredPane = rootPane.getLayeredPane();
		if (getParent() != layeredPane)
		{
			if (getParent() != null)
			{
				// A component belongs to at most one container, so the balloon leaves the old
				// window's layered pane first.
				getParent().remove(this);
			}
			// The popup layer keeps the balloon above the ordinary window content.
			layeredPane.add(this, JLayeredPane.POPUP_LAYER);
		}
		refreshLocation();
	}

	public void setCaption(String caption)
	{
		m_CaptionLabel.setText(caption);
		refreshLocation();
	}

	public void setText(String text)
	{
		m_TextLabel.setText(text);
		refreshLocation();
	}

	public void setIcon(Icon icon)
	{
		m_CaptionLabel.setIcon(icon);
		refreshLocation();
	}

	public void setIconTextGap(int gap)
	{
		m_CaptionLabel.setIconTextGap(gap);
		refreshLocation();
	}

	/**
	 * When enabled, a click on the balloon closes it.
	 */
	public void enableClickToClose(boolean enable)
	{
		m_ClickToClose = enable;
	}

	/**
	 * Hides the balloon and takes it out of its window; showing it again puts it back.
	 */
	public void closeBalloon()
	{
		setVisible(false);
		if (getParent() != null)
		{
			java.awt.Container parent = getParent();
			parent.remove(this);
			// Repaints the former parent so the area the balloon covered is cleared.
			parent.repaint();
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		// m_Wanted keeps the request. The balloon only really shows when it is installed and its
		// component is showing; refreshLocation shows it later once both hold.
		m_Wanted = visible;
		if (visible)
		{
			_install();
		}
		super.setVisible(visible && (getParent() != null) && m_AttachedComponent.isShowing());
		if (getParent() != null)
		{
			getParent().repaint();
		}
	}

	/**
	 * The rectangle, in the attached component's coordinates, whose attach point the tip points
	 * at: the whole component here; a table cell for table cell balloons.
	 */
	protected Rectangle getAttachedRectangle()
	{
		return new Rectangle(0, 0, m_AttachedComponent.getWidth(), m_AttachedComponent.getHeight());
	}

	private Point _attachPoint(Rectangle r)
	{
		switch (m_AttachLocation)
		{
			case CENTER:
				return new Point(r.x + r.width / 2, r.y + r.height / 2);
			case NORTH:
				return new Point(r.x + r.width / 2, r.y);
			case NORTHEAST:
				return new Point(r.x + r.width, r.y);
			case EAST:
				return new Point(r.x + r.width, r.y + r.height / 2);
			case SOUTHEAST:
				return new Point(r.x + r.width, r.y + r.height);
			case SOUTH:
				return new Point(r.x + r.width / 2, r.y + r.height);
			case SOUTHWEST:
				return new Point(r.x, r.y + r.height);
			case WEST:
				return new Point(r.x, r.y + r.height / 2);
			case NORTHWEST:
				return new Point(r.x, r.y);
			case ALIGNED:
			default:
				// The attach point lies m_HorizontalOffset in from the side the balloon extends
				// from. With width 100 and offset 15, x is 85 when the balloon extends left and 15
				// when it extends right.
				int x = _extendsLeft() ? r.x + r.width - m_HorizontalOffset : r.x + m_HorizontalOffset;
				return new Point(x, _isBelow() ? r.y + r.height : r.y);
		}
	}

	/**
	 * Places the balloon so its tip points at the attach point, e.g. after the component moved or
	 * the balloon's contents changed.
	 */
	public void refreshLocation()
	{
		// Hides without clearing m_Wanted, so a later refresh can show the balloon again.
		if ((getParent() == null) || !m_AttachedComponent.isShowing())
		{
			if (isVisible())
			{
				super.setVisible(false);
			}
			return;
		}

		Dimension size = getPreferredSize();
		Point p = SwingUtilities.convertPoint(m_AttachedComponent, _attachPoint(getAttachedRectangle()), getParent());

		// Puts the tip's point, which is m_HorizontalOffset from the balloon's side, on the attach
		// point. With p.x 200, width 150 and offset 20, a left-extending balloon gets x 70 and its
		// tip at 70 + 130 = 200, where paintComponent draws it.
		int x = _extendsLeft() ? p.x - size.width + m_HorizontalOffset : p.x - m_HorizontalOffset;
		// Below the component, the balloon's top (the tip) touches the attach point; above it, the
		// balloon's bottom does.
		int y = _isBelow() ? p.y : p.y - size.height;
		setBounds(x, y, size.width, size.height);

		if (m_Wanted && !isVisible())
		{
			super.setVisible(true);
		}
		revalidate();
		getParent().repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Paints on a copy, so hints and strokes set by the style do not reach later painting. The
		// copy is disposed even if painting throws.
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			int tipX = _extendsLeft() ? getWidth() - m_HorizontalOffset : m_HorizontalOffset;
			// The tip points down exactly when the balloon sits above its component.
			m_Style.paintBalloon(g2, getWidth(), getHeight(), tipX, m_VerticalOffset, !_isBelow());
		}
		finally
		{
			g2.dispose();
		}
	}
}
