package com.api.ui.components;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.border.Border;

/**
 * CheckBoxControl - A wrapper class for JCheckBox. Provides necessary listeners
 * to allow a focussed component to be highlighted
 */
public class CheckBoxControl extends JCheckBox {
    /**
     * Listeners registered through addActionListener are kept here and never reach the JCheckBox,
     * so they are called only by notifyChildListeners.
     */
    private Vector<ActionListener> m_Listeners;
    private boolean m_highlightFocus;

    /**
     * Default CheckBoxControl constructor
     */
    public CheckBoxControl() 
    {
    	m_Listeners = new Vector<ActionListener>();
    	m_highlightFocus = false;
    	initListeners();
    }

    /**
     * Constructs a CheckBoxControl with a given string label
     * 
     * @param s -
     *        the check box label passed into the decorated JCheckBox
     */
    public CheckBoxControl(String s) 
    {
        super(s);
    	m_Listeners = new Vector<ActionListener>();
    	m_highlightFocus = false;
    	initListeners();
    }

    /**
     * Constructs a CheckBoxControl with a boolean flag
     * 
     * @param highlightFocus -
     *        Whether or not to highlight component that has focus.
     */
    public CheckBoxControl(boolean highlightFocus) 
    {
    	m_Listeners = new Vector<ActionListener>();
		m_highlightFocus = highlightFocus;
		
		// When highlighting, a one-pixel blue border is installed up front but left unpainted
		// until focus is gained.
		if (m_highlightFocus == true) 
		{
			super.setBorder(BorderFactory.createLineBorder(Color.blue, 1));
			super.setBorderPainted(true);
			super.setBorderPainted(false);
		}
		initListeners();
    }

    /**
     * Called once from each constructor, after m_Listeners exists, because the inner listeners
     * call notifyChildListeners.
     */
    private void initListeners()
    {
		super.addFocusListener(new FocusAdapter() 
		{
			public void focusGained(FocusEvent e) 
			{
				JCheckBox checkBox = (JCheckBox) e.getSource();
				Border focusBorder = BorderFactory.createLineBorder(Color.blue, 1);
				if (m_highlightFocus == true) 
				{
					checkBox.setBorder(focusBorder);
					checkBox.setBorderPainted(true);
				}
			}

			// Hides the border whether or not highlighting is on; with highlighting off the border
			// was never shown anyway.
			public void focusLost(FocusEvent e) 
			{
				JCheckBox checkBox = (JCheckBox) e.getSource();
				checkBox.setBorderPainted(false);

			}
		});
		
		// super.addActionListener is used because this class's own addActionListener only stores
		// into m_Listeners; the JCheckBox action is forwarded as a "CheckboxChanged" event.
		super.addActionListener(new ActionListener() 
		{                    
			public void actionPerformed(ActionEvent evt) 
			{
				notifyChildListeners();
			}
		});
		
		super.addKeyListener(new KeyAdapter() 
		{
			public void keyPressed(KeyEvent event) 
			{
				int id = event.getKeyCode();
				// Enter toggles the box itself, so listeners are notified here directly.
				if (id == KeyEvent.VK_ENTER) 
				{
					JCheckBox checkBox = (JCheckBox) event.getSource();
					
					// toggle the check box on Enter
					checkBox.setSelected(!checkBox.isSelected());		
					notifyChildListeners();
				}
			}
		});
    }
    
    /**
     * Adds an action listener to the CheckBoxControl. This will notify the listener
     * when the state of the button changes.
     */
    public synchronized void addActionListener(ActionListener listener)
    {
        m_Listeners.addElement(listener);
    }

    /**
     * Removes the specified action listener
     */
    public synchronized void removeActionListener(ActionListener listener)
    {
        m_Listeners.removeElement(listener);
    }

    /**
     * Notifies all the action listeners when this check box's state changes.
     */
    protected void notifyChildListeners()
    {
        ActionEvent evt = null;
        Vector targets;

        // Every notification carries id 0 and command "CheckboxChanged", whatever the new state.
        evt = new ActionEvent(this, 0, "CheckboxChanged");

        synchronized (this)
        {
            // Listeners are called on a copy taken under the lock, so a listener may add or remove
            // listeners during notification without disturbing the loop.
            targets = (Vector)m_Listeners.clone();
        }

        for (int i = 0, size = targets.size(); i < size; i++)
        {
            ((ActionListener)targets.elementAt(i)).actionPerformed(evt);
        }
    }
}
