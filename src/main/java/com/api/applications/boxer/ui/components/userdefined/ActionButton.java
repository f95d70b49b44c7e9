/*
 * JButton that never takes focus and watches its own mouse events to add a held-down mode. With
 * sticky on, a double click marks the button as acting and holds it visually pressed until
 * endStickyAction releases it; a later single click clears the acting flag. mouseClicked also
 * calls the action listeners itself when no press was recorded since the last click.
 * setActionListener swaps in a new main listener.
 */
package com.api.applications.boxer.ui.components.userdefined;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
* Sticky-button support for the ui framework.
*/
public class ActionButton extends JButton implements MouseListener
{
	/**
	 * Set by mousePressed and cleared by mouseClicked; decides whether mouseClicked dispatches
	 * actions itself.
	 */
	private boolean m_Pressed = false;
	private boolean m_Sticky = false;
	
	/**
	 * True only between a sticky double click and the next single click or endStickyAction.
	 */
	private boolean m_Acting = false;
	
	//constructors
	public ActionButton()
	{
		setText(null);
		_init();
	}
	
	public ActionButton(String p_Text)
	{
		super(p_Text);
		_init();
	}
	
	public ActionButton(Icon p_Icon)
	{
		super(p_Icon);
		_init();
	}
	
	public ActionButton(ImageIcon p_ImageIcon)
	{
		super(p_ImageIcon);
		_init();
	}
	
	//initializes the mouse listener
	private void _init()
	{
		setFocusable(false);
		addMouseListener(this);
	}
	
	//sticky action
	public void setSticky(boolean p_Sticky)
	{
		m_Sticky = p_Sticky;
	}
	
	//returns the state of sticky
	public boolean getSticky()
	{
		return m_Sticky;
	}
	
	//returns the state of actor
	public boolean isActing()
	{
		return m_Acting;
	}
	
	//ends the action
	public void endStickyAction()
	{
		m_Acting = false;
		showAsPressed(false);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent p_MouseEvent)
	{
		if(m_Pressed==false)
		{
			ActionListener[] tmp_ActionListeners = this.getActionListeners();
			
			if(tmp_ActionListeners!=null && tmp_ActionListeners.length > 0)
			{
				for(int tmp_I = 0; tmp_I < tmp_ActionListeners.length; tmp_I++)
				{
					// Each listener gets a fresh event with the mouse event's source, its click
					// event id and an empty command, called in array order.
					tmp_ActionListeners[tmp_I].actionPerformed(new ActionEvent(p_MouseEvent.getSource(),p_MouseEvent.getID(),""));
				}
			}
		}
		else
		{
			m_Pressed = false;
		}
		
		// A click count above 1 means a double or faster click; for example, a second quick click
		// gives 2 and, with sticky on, starts acting.
		if(p_MouseEvent.getClickCount()>1 && m_Sticky==true)
		{
			m_Acting = true;
			showAsPressed(true);
		}
		else
		{
			m_Acting = false;
		}
	}
	
	public void mouseEntered(MouseEvent p_MouseEvent)
	{
		
	}
	
	public void mouseExited(MouseEvent p_MouseEvent)
	{
		// Re-applies the pressed look after the pointer leaves, so the button stays drawn down
		// while acting.
		if(m_Acting==true)
		{
			showAsPressed(true);
		}
		
	}
	
	public void mousePressed(MouseEvent p_MouseEvent)
	{
		m_Pressed = true;
	}
	
	public void mouseReleased(MouseEvent p_MouseEvent)
	{
		
	}
	
	/**
	 * DefaultButtonModel fires an action when setPressed(false) is called while armed, so the
	 * listeners are removed first, which stops a release of the look from triggering an action;
	 * they are then added back in their original order.
	 */
	private void showAsPressed(boolean p_Pressed)
	{
		ActionListener[] tmp_ActionListeners = this.getActionListeners();
		
		ActionListener[] tmp_List = tmp_ActionListeners;
		
		for(int tmp_I = 0, tmp_Limit = tmp_List.length; tmp_I < tmp_Limit; tmp_I++ )
		{
			this.removeActionListener(tmp_List[tmp_I]);
		}
		
		this.getModel().setPressed(p_Pressed);
		this.getModel().setArmed(p_Pressed);
		
		tmp_List = tmp_ActionListeners;
		
		for(int tmp_I = 0, tmp_Limit = tmp_List.length; tmp_I < tmp_Limit; tmp_I++ )
		{
			this.addActionListener(tmp_List[tmp_I]);
		}
	}
	
	/**
	 * This should only be used if you added this class as an action listener to the button
	 * and all you want to do is change the main action listener of the button
	 */
	public void setActionListener(ActionListener p_ActionListener)
	{
		// Removes the first listener equal to this button, if there is one, and then always adds
		// p_ActionListener; other listeners stay.
		ActionListener tmp_RemoveActionListener = null;
		ActionListener[] tmp_Listeners=this.getActionListeners();
		for(ActionListener tmp_Listener : tmp_Listeners)
		{
			if(tmp_Listener.equals(this))
			{
				tmp_RemoveActionListener = tmp_Listener;
				break;
			}
		}
		if(tmp_RemoveActionListener != null)
		{
			this.removeActionListener(tmp_RemoveActionListener);
		}
		this.addActionListener(p_ActionListener);
	}
}
