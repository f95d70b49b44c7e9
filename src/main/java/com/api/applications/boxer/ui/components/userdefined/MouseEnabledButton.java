/*
 * A JButton whose selected state follows the mouse: entering selects it, and leaving deselects it
 * unless the keep-selected flag is set. A double-click sets that flag, along with the keep-status
 * flag, on this button and on its friend. An optional friend button mirrors each of these
 * selection changes. Rollover is off, and paintComponent instead draws a black rounded outline
 * while the pointer is inside.
 */
package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

@SuppressWarnings("serial")
public class MouseEnabledButton extends JButton implements MouseListener, MouseMotionListener
{
	/**
	 * The link is one-way; to mirror in both directions, each button must be given the other.
	 */
	private MouseEnabledButton	m_FriendButton = null;
	private boolean				m_ShouldKeepSelected = false;
	private boolean				m_KeepTheStatus = false;
	private boolean				m_DisableDoubleClick = false;
	private boolean				m_MouseIn;
	
	public MouseEnabledButton()
	{
		super();

		_init();
	}

	public MouseEnabledButton(Icon icon)
	{
		super(icon);

		_init();
	}

	public MouseEnabledButton(String text)
	{
		super(text);

		_init();
	}

	public MouseEnabledButton(Action a)
	{
		super(a);

		_init();
	}

	public MouseEnabledButton(String text, Icon icon)
	{
		super(text, icon);

		_init();
	}

	private void _init()
	{
		// The built-in rollover is disabled; hover feedback comes from the outline drawn in
		// paintComponent.
		setRolloverEnabled(false);
		
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setFriendButton(MouseEnabledButton friendButton)
	{
		m_FriendButton = friendButton;
	}

	/**
	 * The selection is applied immediately to this button and its friend, so passing false
	 * deselects both even while the mouse is over them.
	 */
	public void setShouldKeepSelected(boolean pShouldKeepSelected)
	{
		m_ShouldKeepSelected = pShouldKeepSelected;

		if(m_ShouldKeepSelected)
		{
			setSelected(true);

			if(m_FriendButton != null) { m_FriendButton.setSelected(true); }
			
		} else {

			setSelected(false);

			if(m_FriendButton != null) { m_FriendButton.setSelected(false); }
		}
	}

	public boolean shouldKeepSelected()
	{
		return m_ShouldKeepSelected;
	}

	/**
	 * Stored and returned only; nothing in this class reads it to change behaviour.
	 */
	public void setShouldKeepCurrentStatus(boolean pKeepTheStatus)
	{
		m_KeepTheStatus = pKeepTheStatus;
	}

	public boolean shouldKeepCurrentStatus()
	{
		return m_KeepTheStatus;
	}

	public void setShouldDisableDoubleClick(boolean pDisalbeDoubleClick)
	{
		m_DisableDoubleClick = pDisalbeDoubleClick;
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if(!m_DisableDoubleClick)
		{
			// Any click count above one sets the flags, and nothing here clears them except a
			// later call with false.
			if(e.getClickCount() > 1)
			{
				setShouldKeepSelected(true);
				setShouldKeepCurrentStatus(true);
				
				if(m_FriendButton != null) { m_FriendButton.setShouldKeepSelected(true); m_FriendButton.setShouldKeepCurrentStatus(true); }
			}
		}
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		m_MouseIn = false;
		
		if(m_ShouldKeepSelected)
		{
			setSelected(true);

			if(m_FriendButton != null) { m_FriendButton.setSelected(true); }
			
		} else {

			setSelected(false);

			if(m_FriendButton != null) { m_FriendButton.setSelected(false); }
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		m_MouseIn = true;
		
		setSelected(true);

		if(m_FriendButton != null) { m_FriendButton.setSelected(true); }
	}

	@Override
	public void paintComponent(Graphics g) 
	{
		super.paintComponent(g);


		// Drawing on a copy that is disposed in finally leaves the component's own Graphics state
		// unchanged.
		Graphics2D g2d = (Graphics2D) g.create();

		try
		{
			if(m_MouseIn)
			{
				g2d.setColor(new Color(0,0,0));
				// The outline is inset from the edges. On a 40x20 button it starts at (3,2) and is
				// 34 by 14, reaching x 37 and y 16.
				g2d.drawRoundRect(3, 2, getWidth() - 6, getHeight() - 6, 8, 8);
			}
		} finally
		{
			g2d.dispose();
		}
	}	
}
