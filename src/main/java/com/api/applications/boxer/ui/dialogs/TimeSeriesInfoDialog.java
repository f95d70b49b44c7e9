/*
 * Keeps a single scan log dialog that records the start of each time series scan and the warning
 * messages passed to addMessage, and decides whether to pop itself up. Construction builds the
 * text area, three radio buttons for the pop-up preference and Clear/Close buttons, then registers
 * the dialog with the shared ScanManager for acquisition events. A scan start event sets
 * m_StartedScan, and addMessage reads that flag together with the saved preference to choose
 * whether to show the dialog. m_NoMsgs is shared by both paths so that whichever writes first
 * replaces the "No messages" placeholder.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TimeSeriesInfoDialog extends JDialog implements ImageAcquirationEventListener {
    
    /**
     * Null until the first getInstance(parent) call, so the parameterless getInstance returns null
     * before then.
     */
    private static TimeSeriesInfoDialog m_TimeSeriesInfoDialog = null;
    private JTextArea m_InfoArea;
    /**
     * Set when a time series scan reaches its first time point, and cleared the first time
     * addMessage shows the dialog, which limits the ONCE setting to one pop-up per scan.
     */
    private boolean m_StartedScan = false;
    /**
     * Radio buttons in display order; _init walks this list to find the one that matches the saved
     * preference.
     */
    List <VisibilityButton> m_VisButtons = new ArrayList<> ();
    /**
     * True while the text area shows the "No messages" placeholder, so the first real entry
     * replaces it instead of being appended after it.
     */
    private boolean m_NoMsgs;
    
    
    //---------------------------------------------------------------------------
    public static TimeSeriesInfoDialog getInstance (BoxerAppWindow parent) {
        // The parent is used only on first creation; later calls return the existing dialog
        // whatever parent is passed.
        if (m_TimeSeriesInfoDialog == null) {
            m_TimeSeriesInfoDialog = new TimeSeriesInfoDialog (parent);
        }
        
        return m_TimeSeriesInfoDialog;
    }
    
    //---------------------------------------------------------------------------
    public static TimeSeriesInfoDialog getInstance () {        
        return m_TimeSeriesInfoDialog;
    }
    
    //---------------------------------------------------------------------------
    private TimeSeriesInfoDialog(BoxerAppWindow parent) {
        super(parent);
        init();
        
        setLocation(200, 200);
        setResizable(true);
    }
    
    //---------------------------------------------------------------------------
    private void init () {
        try {
            setLayout(new BorderLayout ());
            setTitle ("Time Series Scan Log");
            
            Container contentPane = getContentPane();
            JPanel main = new JPanel();
            main.setBorder(GuiUtil.etchedBorder);
            main.setLayout(new BorderLayout());
            contentPane.add(main, BorderLayout.CENTER);
            
            m_InfoArea = new JTextArea ();
            m_InfoArea.setEditable(false);       
            m_InfoArea.setLineWrap(true);
            
            JScrollPane sp = new JScrollPane (m_InfoArea);
            sp.setPreferredSize(new Dimension (450, 150));
            main.add (sp, BorderLayout.CENTER);
            
            
            // The group keeps the three choices mutually exclusive, and each button writes its own
            // choice to the preferences when clicked.
            ButtonGroup grp = new ButtonGroup ();
            VisibilityButton b1, b2, b3;
            
            b1 = new VisibilityButton ("The first time a warning occurs in a scan.", TimeSeriesInfoDialog.Visibility.ONCE);
            m_VisButtons.add (b1);
            b2 = new VisibilityButton ("Each time a warning occurs.", TimeSeriesInfoDialog.Visibility.AUTO);
            m_VisButtons.add (b2);
            b3 = new VisibilityButton ("Never", TimeSeriesInfoDialog.Visibility.NEVER);
            m_VisButtons.add (b3);
            
            JPanel p = new JPanel ();
            p.setLayout(new GridLayout (0,1));
            
            p.add(new JLabel ("Automatically display this dialog:"));
            for (VisibilityButton b : m_VisButtons) {                
                grp.add (b);
                p.add (b);
            }
            p.add(new JLabel ("<html><I>To open this dialog manually at any time, select 'Time Series Scan Log...' from the Applications menu."));
            
            // Must run after m_InfoArea exists and the buttons are in m_VisButtons, because it
            // selects a button and writes the placeholder text.
            _init ();
            
            main.add (p, BorderLayout.SOUTH);
            
            //
            // Build Clear/Close button panel at the bottom
            //
            JPanel btnPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
            ActionButton close = new ActionButton ("Clear");
            close.addActionListener(new ActionListener () {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Empties the log without restoring the placeholder or setting m_NoMsgs, so
                    // later messages append to a blank area.
                    m_InfoArea.setText("");
                }
            });
            btnPanel.add(close);
            
            close = new ActionButton ("Close");
            close.addActionListener(new ActionListener () {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hiding keeps the singleton and its log, so the next automatic or manual
                    // display shows the same text.
                    setVisible(false);
                }
            });
            btnPanel.add(close);
            
            this.add(btnPanel, BorderLayout.SOUTH);
            
            this.pack();
            // Registered once for the one instance, so every later scan start event reaches
            // imageAcquirationStatusChanged.
            ScanManager.getSharedInstance().addImageAcquirationEventListener(this);
        }
        catch(Exception x) {
            // Failures while building are logged rather than thrown, so the constructor and
            // getInstance still return the instance.
            Debug.warn("bad", x);
        }
    }
    
    
    /**
     * Appends a message to the log and shows the dialog according to the visibility setting.
     *
     * @param msg the message to append
     */
    public void addMessage(String msg) {
        // The message travels as the runnable's argument and is read back through getArgs()[0]
        // inside run.
        RunnableWithArgs runme = new RunnableWithArgs (msg) {
            @Override
            public void run () {              
                if (m_NoMsgs) {
                    m_NoMsgs = false;
                    m_InfoArea.setText("");
                }
               
                // The preference is read again for every message, so a newly clicked radio button
                // takes effect on the next warning.
                Visibility vis = Visibility.fromString(BoxerConfigEngine.getSharedInstance().getBoxerPreferences().getTimeInfoWarningDlgSetting());
                m_InfoArea.append("   " + getArgs()[0] + "\n");
                
                // With ONCE, a scan start sets m_StartedScan, the first warning shows the dialog
                // and clears the flag, and a second warning in the same scan is only appended.
                // With AUTO every warning shows it, and with NEVER warnings are only logged.
                if (vis == Visibility.AUTO || 
                        vis == Visibility.ONCE && m_StartedScan) {
                    setVisible(true);
                    m_StartedScan = false;
                }
            }
        };
        
        // Queued onto the event dispatch thread when called from elsewhere, so the text area and
        // visibility change only on that thread; on that thread it runs at once.
        if (!SwingUtilities.isEventDispatchThread ()) {
            SwingUtilities.invokeLater(runme);
        } else {
            runme.run ();
        }
    }    
    
    @Override
    public void imageAcquirationStatusChanged(ImageAcquirationEvent event) {
        // Only the time series first time point event is handled; all other acquisition events are
        // ignored.
        if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_T0) {
            m_StartedScan = true;
            
            if (m_NoMsgs) {
                    m_NoMsgs = false;
                    m_InfoArea.setText("");
            }
            
            Date now = new Date ();      
            
            // The format already ends in a newline, so the started line and later indented
            // warnings each take their own line.
            String msg = String.format("Started Time Series Protocol %s (%s)\n", ProtocolConfig.getCurrentProtocol().getNameP(),
                                                Debug.DEBUG_DATE_FORMAT.format(now));            
            
            m_InfoArea.append(msg);
        }
    }
    
    //---------------------------------------------------------------------------
    private void _init () {
        Visibility vis = Visibility.fromString(BoxerConfigEngine.getSharedInstance().getBoxerPreferences().getTimeInfoWarningDlgSetting());
        // fromString always returns one of the three constants and each has a button, so exactly
        // one button ends up selected.
        for (VisibilityButton b : m_VisButtons)
            if (b.m_Vis == vis) {
                b.setSelected (true);
                break;
            }
        
        m_InfoArea.setText("No messages");
        m_NoMsgs = true;
    }
    
    //---------------------------------------------------------------------------
    private enum  Visibility {       
        AUTO ("auto"),
        ONCE ( "once"),
        NEVER ("never");
        
        private final String m_Type;
        
        Visibility (String type) {
            m_Type = type;
        }
        
        /**
         * Returns the string formatted for BOXER CONFIG.
         *
         * @return the configuration string
         */
        @Override
        public String toString () {
            return m_Type;
        }
       
        //---------------------------------------------------------------------------
        /**
         * Returns a Visibility enum that matches the given Boxer configuration string (supported
         * options: "auto", "once", "never"; anything else gives ONCE).
         *
         * @param s the string after parsing the Boxer configuration
         * @return the Visibility enum that matches
         */
        public final static Visibility fromString (String s) {
            // The constant's string is the receiver of equals, so a null setting matches nothing
            // and falls through to ONCE instead of throwing.
            if (AUTO.m_Type.equals(s))
                return AUTO;
            if (ONCE.m_Type.equals(s))
                return ONCE;
            if (NEVER.m_Type.equals(s))
                return NEVER;
            
            return ONCE;
        }
    }
    
    
    //---------------------------------------------------------------------------
    private class VisibilityButton extends JRadioButton implements ActionListener {
        public Visibility m_Vis;
        
        //-----------------------------------------------------------------------
        public VisibilityButton (String text, Visibility v) {
            super (text);
            
            m_Vis = v;
            addActionListener(this);
        }
        
        //-----------------------------------------------------------------------
        @Override
        public void actionPerformed(ActionEvent e) {
            // Stores the lowercase string from toString, which is the same form that fromString
            // parses back when the dialog next reads the preference.
            BoxerConfigEngine.getSharedInstance().getBoxerPreferences().setTimeSeriesInfoDlgSetting(m_Vis.toString());
        }
    }
}
