/*
 * Builds a one-row strip of icon buttons for playback control and reports presses to registered
 * ActionListeners. Each button's handler stores its VCR_ code in m_SelectedButton, then calls
 * notifyButtonSelected. Listeners therefore read which button was pressed from getSelectedButton
 * rather than from the event. Play and stop are laid out; pause is wired the same way.
 */
package com.api.ui.panels;

import com.api.framework.util.SimpleImageIcon;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class VCRControlPanel
	extends JPanel
{
	private static final long serialVersionUID = 63139082665157788L;

	/**
	 * Codes for m_SelectedButton. This class only assigns VCR_STOP, VCR_PLAY and VCR_PAUSE, with
	 * VCR_NONE as the starting value.
	 */
	public static final int			VCR_NONE=-1;
	public static final int			VCR_STOP=0;
	public static final int			VCR_PLAY=1;
	public static final int			VCR_START=2;
	public static final int			VCR_END=3;
	public static final int			VCR_PAUSE=4;
	public static final int			VCR_RECORD=5;
	
	
	private ImageIcon						m_StopImage;	
	private ImageIcon						m_PlayImage;
	private ImageIcon						m_PauseImage;
	
	private JButton							m_StopButton;	
	private JButton							m_PlayButton;
	private JButton							m_PauseButton;
	
	/**
	 * Stays VCR_NONE until the first press, then holds the most recent press; nothing here resets
	 * it.
	 */
	private int									m_SelectedButton=VCR_NONE;


	private final Vector<ActionListener>		m_Listeners = new Vector<ActionListener>();


	public VCRControlPanel()
	{
		// Order matters: _addDisplay creates the buttons that _addUIHandlers attaches listeners
		// to.
		_addDisplay();
		_addUIHandlers();		
	}

	private void _addDisplay()
	{
		// With one row and no fixed column count, GridLayout makes one column per added button and
		// gives each the same width.
		GridLayout grid=new GridLayout();
		grid.setRows(1);
		setLayout(grid);

		// Icons must be loaded first because each button takes its icon from these fields.
		_loadIcons();
		// Fixed 40-pixel width, with height taken from UIUtility's default widget height.
		Dimension dim=new Dimension(40,UIUtility.getDefaultWidgetHeight());
		m_PlayButton=new JButton();
		m_PlayButton.setIcon(m_PlayImage);
		m_PlayButton.setPreferredSize(dim);
		m_PlayButton.setMaximumSize(dim);
		m_PlayButton.setMinimumSize(dim);
		add(m_PlayButton);
		
		// the pause button is created but not added to the panel
		m_PauseButton=new JButton();
		m_PauseButton.setIcon(m_PauseImage);
		m_PauseButton.setPreferredSize(dim);
		m_PauseButton.setMaximumSize(dim);
		m_PauseButton.setMinimumSize(dim);
		
		m_StopButton=new JButton();
		m_StopButton.setIcon(m_StopImage);
		m_StopButton.setPreferredSize(dim);
		m_StopButton.setMaximumSize(dim);
		m_StopButton.setMinimumSize(dim);
		add(m_StopButton);


	}
	
	private void _addUIHandlers()
	{
		if (m_PlayButton!=null)
		{
			m_PlayButton.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					m_SelectedButton=VCR_PLAY;
					notifyButtonSelected();
				}
			});
		}

		if (m_PauseButton!=null)
		{
			m_PauseButton.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					m_SelectedButton=VCR_PAUSE;
					notifyButtonSelected();
				}
			});
		}
		
		if (m_StopButton!=null)
		{
			m_StopButton.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					m_SelectedButton=VCR_STOP;
					notifyButtonSelected();
				}
			});
		}
		
	}
	
	
	public void enableStop(boolean enabled)
	{
		m_StopButton.setEnabled(enabled);
	}
	
	public void enablePlay(boolean enabled)
	{
		m_PlayButton.setEnabled(enabled);
	}
	
	
	public int getSelectedButton()
	{
		return m_SelectedButton;
	}
	
	private void _loadIcons()
	{
    m_StopImage = SimpleImageIcon.loadImageIcon("/sherpaimages/anim_stop.gif");
    m_PlayImage = SimpleImageIcon.loadImageIcon("/sherpaimages/anim_play.gif");
    m_PauseImage = SimpleImageIcon.loadImageIcon("/sherpaimages/anim_pause.gif");
	}	
	
  /**
   * Adds the specified action listener to receive action events from
   * this panel
   *
   * @param l the action listener
   */
  public synchronized void addActionListener(ActionListener l)
  {
    m_Listeners.addElement(l);
  }


  /**
   * Removes the specified action listener so it no longer receives
   * action events from this panel
   *
   * @param l the action listener
   */
  public synchronized void removeActionListener(ActionListener l)
  {
    m_Listeners.removeElement(l);
  }


  /** Notify all listeners that have registered interest for notification
	on button selected
  */
  protected void notifyButtonSelected()
  {
    // Every button sends the same id 0 and command "vcrControl"; only getSelectedButton tells them
    // apart.
    ActionEvent e=new ActionEvent(this,0,"vcrControl");
  	Vector targets;

    synchronized (this)
    {
      // The list is copied under the same lock that add and remove use. Listeners then run outside
      // the lock, so one may add or remove listeners without changing this round of calls.
      targets = (Vector) m_Listeners.clone();
    }

    int count=targets.size();
    for(int i=0; i < count; i++)
    {
      ActionListener target = (ActionListener) targets.elementAt(i);
      target.actionPerformed(e);
    }
  }  
}
