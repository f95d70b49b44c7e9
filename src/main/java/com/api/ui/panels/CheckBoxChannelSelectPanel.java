/*
 * Shows a labelled row of check boxes, one per channel of a FiveDImage up to 15, and reports
 * selection changes to ActionListeners as "channelChange" events. Each box's item listener copies
 * its checked state into m_ChannelSelected and then applies two rules: with m_RequireOneEnabled
 * set, the last checked shown box is re-checked instead of cleared, and with m_SingleSelect set,
 * checking a box clears the others. set5DImage rebuilds the row and turns off both the minimum-one
 * rule and notification while it loads the image's channel states. Every constructor runs _init
 * first, which creates all 15 boxes and their listeners once; later images reuse them.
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

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CheckBoxChannelSelectPanel
        extends JPanel
{
    private static final long serialVersionUID = -2627597094410345482L;

    /**
     * All per-channel arrays are fixed at 15 slots, so set5DImage shows at most 15 channels.
     */
    private JCheckBox[] m_ChannelButton = new JCheckBox[15];
    /**
     * Holds each slot's displayed label; only the first m_NumChannels entries belong to the
     * current row.
     */
    private String[] m_ChannelName = new String[ 15 ];
    /**
     * Records which boxes are currently children of the panel, so set5DImage removes only those
     * before it adds the new row.
     */
    private boolean[] m_ButtonAdded = new boolean[15];
    /**
     * Counts the boxes shown. It is 1 when no image is set, and it also bounds the scan in
     * _isOtherChannelSelected.
     */
    private int m_NumChannels = 0;
    /**
     * Mirrors each box's checked state. The item listeners write it, and set5DImage also writes it
     * directly; getSelected, isChannelSelected and getNumChannelsSelected read it.
     */
    private boolean[] m_ChannelSelected = new boolean[15];
    private Vector<ActionListener> m_Listeners = new Vector<ActionListener>(  );
    private JLabel m_Label;
    private static final String DEFAULT_LABEL = "Channel";
    /**
     * Set to true in _init. set5DImage turns it off while loading so that the image's unchecked
     * channels stay unchecked.
     */
    private boolean m_RequireOneEnabled;
    /**
     * While true, item listeners update state but call no ActionListener; only set5DImage sets it.
     */
    private boolean m_DisableNotification;
    private boolean m_SingleSelect = false;

    @SuppressWarnings("unused" )
    public CheckBoxChannelSelectPanel( FiveDImage imageInformation )
    {
        // A null label makes _init fall back to DEFAULT_LABEL.
        _init( null );
        set5DImage( imageInformation );
    }

    @SuppressWarnings("unused" )
    public CheckBoxChannelSelectPanel()
    {
        _init( null );
    }

    @SuppressWarnings("unused" )
    public CheckBoxChannelSelectPanel( String label )
    {
        _init( label );
    }

    public void setRequireMinimumOneSelected( boolean state )
    {
        m_RequireOneEnabled = state;
    }

    private void _init( String label )
    {
        m_RequireOneEnabled = true;
        this.setLayout( new GridBagLayout());
        for (int i = 0; i < 15; i++)
        {
            m_ChannelButton[ i ] = new JCheckBox();
            // Each box is named after its slot index, e.g. "3" for the fourth box.
            m_ChannelButton[i].setName(String.valueOf(i));
            m_ChannelButton[i].setHorizontalAlignment(SwingConstants.LEFT);
            m_ButtonAdded[i] = false;
        }
        if (label == null)
            label = DEFAULT_LABEL;
        m_Label = new JLabel( label );
        // The label takes grid column 0, and the boxes take columns 1 onward.
        this.add(m_Label,
                new GridBagConstraints(0,0,1,1,0.0,0.0,
                    GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
                    new Insets(3,0,0,-3),0,0));

        // With no image yet, this places a single placeholder box in slot 0 and disables the
        // panel.
        set5DImage( null );
        // Listeners are attached to all 15 boxes, hidden ones included, and they stay in place for
        // every later image.
        this.initCallbacks();
    }

    public void set5DImage( FiveDImage imageInformation )
    {
        // Uses the previous m_NumChannels, so it clears only the old row. The mirror flag is reset
        // here without unchecking the box itself.
        for (int i = 0; i < m_NumChannels; i++)
        {
            if (m_ButtonAdded[ i ])
            {
                this.remove( m_ChannelButton[ i ]);
                m_ButtonAdded[ i ] = false;
                m_ChannelSelected[i] = false;
            }
        }
        this.validate();

        if (imageInformation != null)
        {
            // Caps the row at the array size; an image with 20 channels shows boxes for channels 0
            // to 14 only.
            m_NumChannels = Math.min(imageInformation.getNumChannels(), 15);
            m_DisableNotification = true;
            boolean requireOne = m_RequireOneEnabled;
            // The old value is saved and restored after the loop. Without this, loading an image
            // whose channels are all disabled would make each listener re-check its box.
            m_RequireOneEnabled = false;
            for (int i = 0; i < m_NumChannels; i++)
            {
                m_ChannelName[i] = imageInformation.getDisplayedChannelLabel( i );
                m_ChannelButton[i].setText( m_ChannelName[i] );
                boolean enabled = imageInformation.isChannelEnabled(i);
                m_ChannelButton[i].setSelected(enabled);
                // Set directly because setSelected fires no item event when a box already has that
                // state. For example, a box left checked from the previous image would otherwise
                // keep the false value written at the top of this method.
                m_ChannelSelected[i] = enabled;
            }
            m_DisableNotification = false;
            m_RequireOneEnabled = requireOne;
            // Enables the label and all 15 boxes through the override below.
            this.setEnabled( true );
        }
        else
        {
            // The placeholder uses slot 0 with a filler label, and the disabled panel blocks
            // clicks on it.
            m_NumChannels = 1;
            m_ChannelName[ 0 ] = UIUtility.getBlankFieldFiller();
            this.setEnabled( false );
        }

        for( int i = 0 ; i < m_NumChannels ; i++ )
        {
            // Box i goes into grid column i+1, next to the label in column 0.
            this.add( m_ChannelButton[i],
                    new GridBagConstraints( i+1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets( 0, 2, 0, 0 ),0, 0 ));
            m_ButtonAdded[ i ] = true;
        }
        this.validate();
    }

    /**
     * Keeps the lowest-index checked box among all 15 slots and clears the rest. For example, with
     * boxes 2 and 5 checked, box 5 is cleared. Each clear goes through that box's item listener,
     * so listeners may be notified. Passing false only changes the flag.
     */
    public void setSingleChannelSelect( boolean state )
    {
        m_SingleSelect = state;
        if (m_SingleSelect)
        {
            int selectedIndex = -1;
            for (int i = 0; i < 15; i++)
            {
                if (m_ChannelButton[ i ].isSelected())
                {
                    selectedIndex = i;
                    break;
                }
            }

            if (selectedIndex != -1)
            {
                for (int i = 0; i < 15; i++)
                {
                    if (i != selectedIndex)
                    {
                        m_ChannelButton[ i ].setSelected( false );
                    }
                }
            }
        }
    }

    /**
     * Checks slot select and clears every other slot, in order from 0 up. Each change runs through
     * the item listeners, so with the minimum-one rule on, a clear can be undone until select's
     * own listener clears the others. Passing false only changes the flag.
     */
    public void setSingleChannelSelect( boolean state, int select )
    {
        m_SingleSelect = state;
        if (m_SingleSelect)
        {
            for (int i = 0; i < 15; i++)
            {
                if (i == select)
                {
                    m_ChannelButton[ i ].setSelected( true );
                }
                else
                {
                    m_ChannelButton[ i ].setSelected( false );
                }
            }
        }
    }

    public boolean[] getSelected()
    {
        // Returns the panel's own array, which the listeners keep updating; slots past the shown
        // count are included.
        return m_ChannelSelected;
    }

    public boolean isChannelSelected( int channel )
    {
        // channel must be 0 to 14, or the array access throws.
        return m_ChannelSelected[ channel ];
    }

    public int getNumChannelsSelected()
    {
        int count = 0;
        // Counts across all 15 slots, not just the shown ones.
        for (int i = 0; i < 15; i++)
        {
            if (m_ChannelSelected[ i ])
                count++;
        }
        return count;
    }

    /**
     * selected needs at least 15 entries. m_ChannelSelected is updated through the boxes' item
     * listeners.
     */
    public void setSelected( boolean[] selected )
    {
        for (int i = 0; i < 15; i++)
        {
            // Each change passes through the item listeners, so the minimum-one and single-select
            // rules still apply to this input.
            m_ChannelButton[ i ].setSelected( selected[ i ]);
        }
        this.validate();
    }

    /**
     * This goes through the item listeners and may fire a change event.
     */
    public void setChannelSelected( int channel, boolean selected)
    {
        m_ChannelButton[ channel ].setSelected( selected );
        this.validate();
    }

    public void setChannelEnabled( int channel, boolean enable )
    {
        // A later setEnabled call overrides this, because it sets every box at once.
        m_ChannelButton[channel].setEnabled(enable);
        this.validate();
    }


    public void setEnabled( boolean enabled )
    {
        // Hidden boxes are enabled or disabled too, since the loop covers all 15 slots.
        super.setEnabled( enabled );
        m_Label.setEnabled(enabled);
        for (int i = 0; i < 15; i++)
        {
            m_ChannelButton[i].setEnabled(enabled);
        }
    }

    /**
     * The minimum-one rule and single select cover all boxes; boxes 5..14 share one listener.
     */
    private void initCallbacks()
    {
        // The listeners for boxes 0 to 4 are written out one by one. Each listener checks the
        // other four low boxes directly and then the shown boxes from 5 up through
        // _isOtherChannelSelected.
        m_ChannelButton[ 0 ].addItemListener(new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                // The mirror is updated before any rule runs, so even a rejected uncheck briefly
                // records false.
                m_ChannelSelected[ 0 ] = m_ChannelButton[0].isSelected();
                boolean doEvent = true;
                if (!m_ChannelSelected[ 0 ])
                {
                    if (m_RequireOneEnabled)
                    {
                        // If unchecking leaves none of boxes 1..4 nor a shown box above them
                        // checked, the box is re-checked and this uncheck event is not reported.
                        if (!m_ChannelButton[ 1 ].isSelected() &&
                                !m_ChannelButton[ 2 ].isSelected() &&
                                !m_ChannelButton[ 3 ].isSelected() &&
                                !m_ChannelButton[ 4 ].isSelected() &&
                                !_isOtherChannelSelected( 5, 0 ))
                        {
                            doEvent = false;
                            // Re-checking fires this listener again. That nested call records
                            // true, passes both rules and notifies, unless notification is
                            // disabled.
                            m_ChannelButton[ 0 ].setSelected( true );
                        }
                    }
                }
                // Runs only when the box ends up checked; each cleared box fires its own listener,
                // which may add more events.
                if (m_SingleSelect && m_ChannelButton[ 0 ].isSelected())
                {
                    m_ChannelButton[ 1 ].setSelected( false );
                    m_ChannelButton[ 2 ].setSelected( false );
                    m_ChannelButton[ 3 ].setSelected( false );
                    m_ChannelButton[ 4 ].setSelected( false );
                    // Boxes 1 to 4 are already cleared above; this call also clears slots 5 to 14.
                    // Box 0 is already checked, so setting it again fires no event.
                    setSingleChannelSelect( true, 0 );
                }
                if (doEvent && !m_DisableNotification)
                    notifyChannelChanged();
            }
        });
        // Boxes 1 to 4 repeat box 0's logic, each leaving its own index out of the checks.
        m_ChannelButton[ 1 ].addItemListener(new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                m_ChannelSelected[ 1 ] = m_ChannelButton[1].isSelected();
                boolean doEvent = true;
                if (!m_ChannelSelected[ 1 ])
                {
                    if (m_RequireOneEnabled)
                    {
                        if (!m_ChannelButton[ 0 ].isSelected() &&
                                !m_ChannelButton[ 2 ].isSelected() &&
                                !m_ChannelButton[ 3 ].isSelected() &&
                                !m_ChannelButton[ 4 ].isSelected() &&
                                !_isOtherChannelSelected( 5, 1 ))
                        {
                            doEvent = false;
                            m_ChannelButton[ 1 ].setSelected( true );
                        }
                    }
                }
                if (m_SingleSelect && m_ChannelButton[ 1 ].isSelected())
                {
                    m_ChannelButton[ 0 ].setSelected( false );
                    m_ChannelButton[ 2 ].setSelected( false );
                    m_ChannelButton[ 3 ].setSelected( false );
                    m_ChannelButton[ 4 ].setSelected( false );
                    setSingleChannelSelect( true, 1 );
                }
                if (doEvent && !m_DisableNotification)
                    notifyChannelChanged();
            }
        });
        m_ChannelButton[ 2 ].addItemListener(new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                m_ChannelSelected[ 2 ] = m_ChannelButton[2].isSelected();
                boolean doEvent = true;
                if (!m_ChannelSelected[ 2 ])
                {
                    if (m_RequireOneEnabled)
                    {
                        if (!m_ChannelButton[ 0 ].isSelected() &&
                                !m_ChannelButton[ 1 ].isSelected() &&
                                !m_ChannelButton[ 3 ].isSelected() &&
                                !m_ChannelButton[ 4 ].isSelected() &&
                                !_isOtherChannelSelected( 5, 2 ))
                        {
                            doEvent = false;
                            m_ChannelButton[ 2 ].setSelected( true );
                        }
                    }
                }
                if (m_SingleSelect && m_ChannelButton[ 2 ].isSelected())
                {
                    m_ChannelButton[ 0 ].setSelected( false );
                    m_ChannelButton[ 1 ].setSelected( false );
                    m_ChannelButton[ 3 ].setSelected( false );
                    m_ChannelButton[ 4 ].setSelected( false );
                    setSingleChannelSelect( true, 2 );
                }
                if (doEvent && !m_DisableNotification)
                    notifyChannelChanged();
            }
        });
        m_ChannelButton[ 3 ].addItemListener(new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                m_ChannelSelected[ 3 ] = m_ChannelButton[3].isSelected();
                boolean doEvent = true;
                if (!m_ChannelSelected[ 3 ])
                {
                    if (m_RequireOneEnabled)
                    {
                        if (!m_ChannelButton[ 0 ].isSelected() &&
                                !m_ChannelButton[ 1 ].isSelected() &&
                                !m_ChannelButton[ 2 ].isSelected() &&
                                !m_ChannelButton[ 4 ].isSelected() &&
                                !_isOtherChannelSelected( 5, 3 ))
                        {
                            doEvent = false;
                            m_ChannelButton[3].setSelected( true );
                        }
                    }
                }
                if (m_SingleSelect && m_ChannelButton[ 3 ].isSelected())
                {
                    m_ChannelButton[ 0 ].setSelected( false );
                    m_ChannelButton[ 1 ].setSelected( false );
                    m_ChannelButton[ 2 ].setSelected( false );
                    m_ChannelButton[ 4 ].setSelected( false );
                    setSingleChannelSelect( true, 3 );
                }
                if (doEvent && !m_DisableNotification)
                    notifyChannelChanged();
            }
        });
        m_ChannelButton[ 4 ].addItemListener(new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                m_ChannelSelected[ 4 ] = m_ChannelButton[4].isSelected();
                boolean doEvent = true;
                if (!m_ChannelSelected[ 4 ])
                {
                    if (m_RequireOneEnabled)
                    {
                        if (!m_ChannelButton[ 0 ].isSelected() &&
                                !m_ChannelButton[ 1 ].isSelected() &&
                                !m_ChannelButton[ 2 ].isSelected() &&
                                !m_ChannelButton[ 3 ].isSelected() &&
                                !_isOtherChannelSelected( 5, 4 ))
                        {
                            doEvent = false;
                            m_ChannelButton[4].setSelected( true );
                        }
                    }
                }
                if (m_SingleSelect && m_ChannelButton[ 4 ].isSelected())
                {
                    m_ChannelButton[ 0 ].setSelected( false );
                    m_ChannelButton[ 1 ].setSelected( false );
                    m_ChannelButton[ 2 ].setSelected( false );
                    m_ChannelButton[ 3 ].setSelected( false );
                    setSingleChannelSelect( true, 4 );
                }
                if (doEvent && !m_DisableNotification)
                    notifyChannelChanged();
            }
        });
        // Boxes 5 to 14 share one listener body. _isOtherChannelSelected(0, channel) checks every
        // shown box except this one in a single call.
        for (int i = 5; i < 15; i++)
        {
            // The loop index is copied into a final local so that the anonymous listener can
            // capture it.
            final int channel = i;
            m_ChannelButton[ i ].addItemListener(new ItemListener()
            {
                public void itemStateChanged( ItemEvent e )
                {
                    m_ChannelSelected[ channel ] = m_ChannelButton[ channel ].isSelected();
                    boolean doEvent = true;
                    if (!m_ChannelSelected[ channel ] && m_RequireOneEnabled &&
                            !_isOtherChannelSelected( 0, channel ))
                    {
                        doEvent = false;
                        m_ChannelButton[ channel ].setSelected( true );
                    }
                    if (m_SingleSelect && m_ChannelButton[ channel ].isSelected())
                        setSingleChannelSelect( true, channel );
                    if (doEvent && !m_DisableNotification)
                        notifyChannelChanged();
                }
            });
        }
    }

    /**
     * Whether a shown box from first up, other than the one at channel, is checked.
     */
    private boolean _isOtherChannelSelected( int first, int channel )
    {
        // Stops at m_NumChannels, so hidden boxes never count. For example, with 3 channels and
        // first = 5 the loop does not run and the result is false.
        for (int i = first; i < m_NumChannels; i++)
        {
            if (i != channel && m_ChannelButton[ i ].isSelected())
                return true;
        }
        return false;
    }

/*----------------------------------------------------------------------------------
                                   Action Listeners
----------------------------------------------------------------------------------*/

  public synchronized void addActionListener( ActionListener l )
  {
    // Vector allows duplicates, so a listener added twice is called twice per event. removeElement
    // drops only the first match.
    m_Listeners.addElement(l);
  }

  public synchronized void removeActionListener( ActionListener l )
  {
    m_Listeners.removeElement(l);
  }


  protected void notifyChannelChanged()
  {
    // Every event carries id 0 and the command "channelChange", with this panel as its source.
    ActionEvent event = new ActionEvent( this, 0, "channelChange" );

    Vector tempVector;
    // The list is copied under the lock, and listeners run outside it. A listener that adds or
    // removes listeners therefore changes only later dispatches, not this one.
    synchronized (this){tempVector = (Vector)m_Listeners.clone();}
    int numListeners = tempVector.size();
    for (int i = 0; i < numListeners; i++)
    {
      ActionListener listener = (ActionListener)tempVector.elementAt(i);
      listener.actionPerformed( event );
    }
  }

}
