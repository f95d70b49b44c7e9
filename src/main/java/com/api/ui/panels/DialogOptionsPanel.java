/*
 * Builds a right-aligned row of dialog buttons, one per option text plus a Cancel button, under a
 * separator line. A click records the button's current text as the selected option, marks the
 * dialog as canceled only when that text matches the cancel button's, and fires an ActionEvent to
 * registered listeners. The first option becomes the root pane's default button, applied in
 * addNotify once the panel has a root pane.
 */
package com.api.ui.panels;

import com.api.framework.util.Platform;
import com.api.ui.components.LineSeparator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class DialogOptionsPanel extends JPanel
{
    private static final String  DEFAULT_CANCEL_TEXT = "Cancel";

    /**
     * Starts true, so a dialog closed without any button click reads as canceled.
     */
    private boolean m_Canceled = true;
    private String m_SelectedOption;
    private final Vector<ActionListener> m_Listeners = new Vector<ActionListener>();

    private JButton m_CancelButton;
    /**
     * Keyed by the option text passed to the constructor. A later setButtonText changes only what
     * is displayed, not the key.
     */
    private HashMap<String,JButton> m_OptionButtons;
    private JButton m_DefaultButton;

    public DialogOptionsPanel(String ... options)
    {
        _init(options);
    }

    private void _init(String ... options)
    {
        this.setLayout( new BorderLayout(10,0) );

        JPanel OUTERPANEL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.add(OUTERPANEL, BorderLayout.CENTER);

        final JPanel BUTTONPANEL = new JPanel(new GridLayout(1, 0, 10, 0));
        OUTERPANEL.add(BUTTONPANEL);
        this.add(new LineSeparator(),BorderLayout.NORTH);

        m_CancelButton = new JButton( DEFAULT_CANCEL_TEXT );

        m_OptionButtons = new HashMap<String,JButton>();
        // platform 1 puts the cancel button first
        if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC)
        {
            _addButton(BUTTONPANEL,m_CancelButton);
            if (options != null)
            {
                for (int i = 0; i < options.length; i++)
                {
                    String text = options[i];
                    JButton button = new JButton(text);
                    _addButton(BUTTONPANEL,button);
                    // A repeated option text still adds a second button, but the map keeps only
                    // the last one.
                    m_OptionButtons.put(text, button);
                }
            }
        }
        else
        {
            if (options != null)
            {
                for (int i = options.length-1; i >= 0; i--)
                {
                    String text = options[i];
                    JButton button = new JButton(text);
                    _addButton(BUTTONPANEL,button);
                    m_OptionButtons.put(text, button);
                }
            }
            _addButton(BUTTONPANEL,m_CancelButton);
        }

        if (options != null && options.length > 0)
            this.setDefaultButton( options[0] );
    }


    /**
     * name must equal the cancel button's current text or one of the option keys.
     */
    public void setDefaultButton( String name )
    {
        if (m_CancelButton.getText().equals( name ))
        {
            m_DefaultButton = m_CancelButton;
        }
        else
        {
            m_DefaultButton = m_OptionButtons.get( name );
        }
        JRootPane rootPane = this.getRootPane();
        if (rootPane != null)
            rootPane.setDefaultButton( m_DefaultButton );

        m_DefaultButton.requestFocusInWindow();
    }

    public JButton getDefaultButton()
    {
        return m_DefaultButton;
    }

    public void addNotify()
    {
        // Re-applies the default button now that the panel is in a hierarchy with a root pane.
        super.addNotify();
        JRootPane rootPane = this.getRootPane();
        if (rootPane != null)
            rootPane.setDefaultButton( m_DefaultButton );
    }

    private void _addButton( JPanel panel, JButton button )
    {
        panel.add(button);
        button.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                JButton btn = (JButton)(e.getSource());
                // The recorded option is the displayed text, so after setButtonText it is the new
                // text, not the original key.
                m_SelectedOption = btn.getText();
                // An option whose text equals the cancel text is treated as a cancel.
                if (!m_SelectedOption.equals(m_CancelButton.getText()))
                {
                    m_Canceled = false;
                }
                else
                {
                    m_Canceled = true;
                }
                stateChanged();
            }
        } );
    }

    public void setButtonEnabled(String option, boolean enabled)
    {
        JButton button = m_OptionButtons.get(option);
        // Unknown option names are ignored here, while setButtonText needs a known key.
        if (button != null)
            button.setEnabled( enabled );
    }

    public void setButtonText(String option,String displayedText)
    {
        JButton button = m_OptionButtons.get(option);
        button.setText( displayedText );
    }

    public void setOptionButtonsEnabled(boolean state)
    {
        for (JButton button : m_OptionButtons.values())
        {
            button.setEnabled(state);
        }
    }

    public void setCancelButtonEnabled(boolean state)
    {
        m_CancelButton.setEnabled(state);
    }

    public void setCancelButtonText(String text)
    {
        m_CancelButton.setText(text);
    }

    public boolean isCanceled()
    {
        return m_Canceled;
    }

    public boolean isApproved()
    {
        return !m_Canceled;
    }

    public void reset()
    {
        // Clears only the canceled flag; getSelectedOption keeps the last clicked text. A default
        // button must have been set before this is called.
        m_Canceled = true;
        JRootPane rootPane = this.getRootPane();
        if (rootPane != null)
            rootPane.setDefaultButton(m_DefaultButton);
        m_DefaultButton.requestFocusInWindow();
    }

    public String getSelectedOption()
    {
        return m_SelectedOption;
    }

    // ------------------------------------------------------------------------------------------------------
    //                                            Listeners
    // ------------------------------------------------------------------------------------------------------

    // defining the add methods for ActionListener
    public synchronized void addActionListener(ActionListener l)
    {
        m_Listeners.addElement(l);
    }

    public synchronized void removeActionListener(ActionListener l)
    {
        m_Listeners.removeElement(l);
    }

    // method used for firing the action event
    protected void stateChanged()
    {
        ActionEvent event = new ActionEvent(this, 0, "DialogOptionsPanel");

        Vector listeners;
        // The copy is taken under the lock so that listeners can add or remove listeners during
        // dispatch without affecting this pass.
        synchronized (this) { listeners = (Vector) m_Listeners.clone(); }
        int numListeners = listeners.size();
        for (int i = 0; i < numListeners; i++)
        {
            ActionListener listener = (ActionListener)listeners.elementAt(i);
            listener.actionPerformed(event);
        }

    }
}
