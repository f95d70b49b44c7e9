/*
 * A row of radio buttons, one per image channel, after a "Channel:" label, reporting the chosen
 * channel index to ActionListeners. All MAX_CHANNELS buttons and their item listeners are built
 * once in the constructors; set5DImage then detaches the previous set and adds the first N to the
 * panel and to one ButtonGroup. A selection, by click or through selectChannel, stores the index
 * in m_SelectedChannel and calls notifyChannelChanged, which fires a "channelChange" event to a
 * copy of the listener list.
 */
package com.api.ui.panels;

import com.api.image.FiveDImage;
import com.api.ui.UIUtility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class RadioButtonChannelSelectPanel extends JPanel
{
    private static final long serialVersionUID = 1255574252759873796L;
    /**
     * Images with more channels show only the first 15; selectChannel has no such cap and throws
     * ArrayIndexOutOfBoundsException for an index outside 0 to 14.
     */
    private static final int MAX_CHANNELS = 15;
    //----------------------------------------------------------------------------------------------
    private JRadioButton[] m_ChannelButton;
    private String[]       m_ChannelName;
    /**
     * True for buttons currently in both the panel and the group, so set5DImage removes only
     * those.
     */
    private boolean[]      m_ButtonAdded;
    
    /**
     * Number of buttons shown; setEnabled and the removal loop in set5DImage work only on this
     * many.
     */
    private int            m_NumChannels;
    private int            m_SelectedChannel;

    /**
     * Guarded by this: add, remove and the copy in notifyChannelChanged all synchronize on the
     * panel.
     */
    private Vector<ActionListener> m_Listeners;
    
    /**
     * Keeps at most one shown button selected, so selecting one deselects the previous one.
     */
    private ButtonGroup m_ButtonGroup;
    
    //----------------------------------------------------------------------------------------------
    public RadioButtonChannelSelectPanel(final FiveDImage image) {
        
        super();
        
        m_ChannelButton = new JRadioButton[MAX_CHANNELS];
        m_ChannelName   = new String[MAX_CHANNELS];
        m_ButtonAdded = new boolean[MAX_CHANNELS];
        m_NumChannels = 0;
        m_SelectedChannel = 0;
        m_Listeners = new Vector<ActionListener>();
        m_ButtonGroup = new ButtonGroup();
        
        // Order matters: initUI creates the buttons that initCallbacks attaches listeners to, and
        // set5DImage needs both.
        initUI();
        initCallbacks();
        
        set5DImage(image);
        
    }
    
    //----------------------------------------------------------------------------------------------
    public RadioButtonChannelSelectPanel() {
        
        super();
        
        m_ChannelButton = new JRadioButton[MAX_CHANNELS];
        m_ChannelName   = new String[MAX_CHANNELS];
        m_ButtonAdded = new boolean[MAX_CHANNELS];
        m_NumChannels = 0;
        m_SelectedChannel = 0;
        m_Listeners = new Vector<ActionListener>();
        m_ButtonGroup = new ButtonGroup();
        
        // No button is shown until set5DImage is called.
        initUI();
        initCallbacks();
    }
    
    //----------------------------------------------------------------------------------------------
    private void initUI() {
        
        setLayout(new GridBagLayout());
        
        /* *** channel selection zone *** */
        for (int i = 0; i < MAX_CHANNELS; i++) {
            m_ChannelButton[i] = new JRadioButton();
            // The name holds the button's channel index as text.
            m_ChannelButton[i].setName(String.valueOf(i));
            m_ChannelButton[i].setHorizontalAlignment(SwingConstants.LEFT);
            m_ButtonAdded[i] = false;
        }
        
        final JLabel channelLbl = new JLabel("Channel:");
        channelLbl.setHorizontalAlignment(SwingConstants.RIGHT);
        // The label sits in column 0; set5DImage places button i in column i + 1.
        add(channelLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 5), 0, 0));
        
    }
	
    //----------------------------------------------------------------------------------------------
    public void setActivedNumOfChannel( final int numComponents ) {
    	// Covers all 15 buttons, shown or not: indexes below numComponents are enabled and the
    	// rest disabled, so 0 or less disables all and 15 or more enables all.
    	for (int i = 0; i < m_ChannelButton.length; i++) {
    		if(i<numComponents) {
    			m_ChannelButton[i].setEnabled(true);
    		} else {
    			m_ChannelButton[i].setEnabled(false);
    		}
    	}
    }
    
    //----------------------------------------------------------------------------------------------
    public void set5DImage(FiveDImage image) {
        
        // Uses the previous channel count, so it must run before m_NumChannels is reassigned
        // below.
        for (int i = 0; i < m_NumChannels; i++) {
            if (m_ButtonAdded[i]) {
                remove(m_ChannelButton[i]);
                m_ButtonGroup.remove(m_ChannelButton[i]);
                m_ButtonAdded[i] = false;
            }
        }

        if (image != null) {
            // An image with, say, 20 channels yields 15 buttons labeled with its first 15 display
            // labels.
            m_NumChannels = Math.min(image.getNumChannels(), MAX_CHANNELS);
            for (int i = 0; i < m_NumChannels; i++) {
                m_ChannelName[i] = image.getDisplayedChannelLabel(i);
                m_ChannelButton[i].setText(m_ChannelName[i]);
            }
        }
        else {
            // Without an image a single entry is shown and its name is set to the blank filler.
            m_NumChannels = 1;
            m_ChannelName[0] = UIUtility.getBlankFieldFiller();
        }
        m_SelectedChannel = 0;

        for (int i = 0; i < m_NumChannels; i++) {
            add(m_ChannelButton[i], new GridBagConstraints(i + 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            m_ButtonGroup.add(m_ChannelButton[i]);
            m_ButtonAdded[i] = true;
        }
        // Resets the selection to channel 0; if button 0 was not already selected, its item
        // listener also fires a channel change.
        m_ChannelButton[m_SelectedChannel].setSelected(true);
        
        updateUI();
    }
    
    //----------------------------------------------------------------------------------------------
    @Override
    public void setEnabled(boolean enabled) {
        // Does not call super, so only the shown buttons change; the label and the panel's own
        // enabled flag stay as they were.
        for (int i = 0; i < m_NumChannels; i++) {
            m_ChannelButton[i].setEnabled(enabled);
        }
    }
    
    //----------------------------------------------------------------------------------------------
    public void selectChannel(final int channelIndex) {
        m_SelectedChannel = channelIndex;
        // setSelected triggers the button's item listener when the button was not yet selected,
        // which also stores the index and notifies; the notification below happens in every case,
        // even when the channel is unchanged.
        m_ChannelButton[channelIndex].setSelected(true);
        m_SelectedChannel = channelIndex;
        notifyChannelChanged();
    }
    
    //----------------------------------------------------------------------------------------------
    public int getSelected() {
        // Last index set by a click, by selectChannel or by the reset in set5DImage.
        return m_SelectedChannel;
    }

    //----------------------------------------------------------------------------------------------
    private void initCallbacks() {

        // Every button has an item listener. Selecting one of them sets the matching
        // index and notifies the action listeners.
        m_ChannelButton[0].addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                JRadioButton rb = (JRadioButton)e.getSource();
                // Item events come for both selection and deselection; only the newly selected
                // button updates the index and notifies.
                if (rb.isSelected()) {
                    m_SelectedChannel = 0;
                    notifyChannelChanged();
                }
            }
        });
        m_ChannelButton[1].addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                JRadioButton rb = (JRadioButton)e.getSource();
                if (rb.isSelected()) {
                    m_SelectedChannel = 1;
                    notifyChannelChanged();
                }
            }
        });
        m_ChannelButton[2].addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                JRadioButton rb = (JRadioButton)e.getSource();
                if (rb.isSelected()) {
                    m_SelectedChannel = 2;
                    notifyChannelChanged();
                }
            }
        });
        m_ChannelButton[3].addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                JRadioButton rb = (JRadioButton)e.getSource();
                if (rb.isSelected()) {
                    m_SelectedChannel = 3;
                    notifyChannelChanged();
                }
            }
        });
        m_ChannelButton[4].addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                JRadioButton rb = (JRadioButton)e.getSource();
                if (rb.isSelected()) {
                    m_SelectedChannel = 4;
                    notifyChannelChanged();
                }
            }
        });
        for (int i = 5; i < MAX_CHANNELS; i++) {
            // Copied into a final local so each anonymous listener captures its own index rather
            // than the loop variable.
            final int channel = i;
            m_ChannelButton[i].addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    JRadioButton rb = (JRadioButton)e.getSource();
                    if (rb.isSelected()) {
                        m_SelectedChannel = channel;
                        notifyChannelChanged();
                    }
                }
            });
        }
            
    }
    
    //----------------------------------------------------------------------------------------------
    public synchronized void addActionListener(ActionListener l) 
    {
        m_Listeners.addElement(l);
    }
    
    //----------------------------------------------------------------------------------------------
    public synchronized void removeActionListener(ActionListener l) 
    {
        // Removes only the first matching entry, so a listener added twice stays registered once.
        m_Listeners.removeElement(l);
    }
    
    //----------------------------------------------------------------------------------------------
    protected void notifyChannelChanged() 
    {
        ActionEvent actionEvent = new ActionEvent(this, 0, "channelChange");

        Vector listeners;
        synchronized (this) {
          // Working on a copy lets listeners add or remove listeners during dispatch without
          // changing this round, and the callbacks run without holding the lock.
          listeners = (Vector) m_Listeners.clone();
        }
        int  size = listeners.size();
        for (int i = 0; i < size; i++) {
           ActionListener listener = (ActionListener) listeners.elementAt(i);
           // Listeners run on the calling thread in order of registration.
           listener.actionPerformed(actionEvent);
        }
    }
    
}
