/*
 * Shows a dialog where the user types a host name and runs the system ping command on it,
 * streaming the command's output into a read-only text area. Pressing Ping, or Enter in the field,
 * clears the area, reads and trims the field, checks its characters, builds a command that depends
 * on the OS and hands it to an ExecCommand whose listener appends each reported line. The layout
 * is built in the constructor, so the setters work only after construction.
 */
package com.api.tools;

import com.api.framework.util.Cursors;
import com.api.framework.util.ExecCommand;
import com.api.framework.util.ExecCommandEvent;
import com.api.framework.util.ExecCommandListener;
import com.api.ui.windows.BaseApplicationWindow;
import com.api.ui.windows.ToolDialog;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PingHostTool extends ToolDialog
{
    private static final long serialVersionUID = -6789344798403358044L;
    /**
     * Each ping overwrites this with the trimmed field text, so it may differ from the value last
     * given to setHostName.
     */
    private String       m_HostName;
    private JTextField   m_HostField;
    private JLabel       m_HostLabel;
    private JTextArea    m_OutputArea;

    public PingHostTool(BaseApplicationWindow parent)
    {
        super(parent,600,300,"Ping Host",false,true);
        _init();
    }
    public void setHostName(String hostname)
    {
        m_HostName  = hostname;
        m_HostField.setText(m_HostName);
    }
    public void setHostNameLabel(String label)
    {
        m_HostLabel.setText(label);
    }
    public void clearOutput()
    {
        m_OutputArea.setText("");
        // paintImmediately repaints now rather than through the event queue, so the cleared area
        // shows even while the current handler is still running.
        m_OutputArea.paintImmediately(m_OutputArea.getVisibleRect());
    }
    private void _appendToOutput(String str)
    {
        m_OutputArea.append(str);
        // Repainting on each append lets lines appear as they arrive instead of only after the
        // ping handler returns.
        m_OutputArea.paintImmediately(m_OutputArea.getVisibleRect());
    }
    private void _init()
    {
        GridBagConstraints gc = new GridBagConstraints();
        Insets fill_insets = new Insets(2,2,2,2);
        m_HostLabel = new JLabel("Host Name");
        gc.gridx = 0;gc.gridy = 0;
        gc.weightx  = 0;
        gc.gridwidth = 1;
        // gc.insets and fill_insets are the same object, so the later changes to insets.right also
        // change fill_insets.
        gc.insets = fill_insets;
        gc.insets.right = 5;
        gc.fill=GridBagConstraints.NONE;
        m_Container.add(m_HostLabel,gc);
        m_HostField = new JTextField(25);
        gc.gridx = 1;
        gc.weightx  = 1;
        gc.insets.right = 2;
        gc.fill=GridBagConstraints.BOTH;
        m_Container.add(m_HostField,gc);
        // Row 1 holds the output pane, spanning both columns and taking all extra height through
        // weighty 1.
        m_OutputArea = new JTextArea(12,70);
        m_OutputArea.setEditable(false);
        JScrollPane sp = new JScrollPane(m_OutputArea);
        gc.gridy++;
        gc.gridx = 0;
        gc.gridwidth = 2;
        gc.fill=GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.weighty = 1;
        m_Container.add(sp,gc);
        // The separator and button rows set weighty back to 0 and keep gridwidth 2 and fill BOTH
        // from the pane's row.
        gc.gridy++;
        gc.weightx = 1;
        gc.weighty = 0;
        m_Container.add(new JSeparator(JSeparator.HORIZONTAL),gc);
        JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btn = new JButton("Ping");
        bp.add(btn);
        JButton btn2 = new JButton("Close");
        bp.add(btn2);
        gc.gridy++;
        m_Container.add(bp,gc);
        pack();
        btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // The wait cursor is restored only after _doThePing returns, so it stays up for
                // the whole ping; the Enter handler below runs the same steps.
                PingHostTool.this.setCursor(Cursors.WAIT_CURSOR);
                PingHostTool.this.clearOutput();
                PingHostTool.this._doThePing();
                PingHostTool.this.setCursor(Cursors.DEFAULT_CURSOR);
            }});
        m_HostField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                PingHostTool.this.setCursor(Cursors.WAIT_CURSOR);
                PingHostTool.this.clearOutput();
                PingHostTool.this._doThePing();
                PingHostTool.this.setCursor(Cursors.DEFAULT_CURSOR);
            }});
        btn2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // This hides the dialog rather than disposing it, so it can be shown again with
                // its last host and output.
                PingHostTool.this.setVisible(false);
            }});
    }
    private void _doThePing()
    {
        m_HostName = m_HostField.getText().trim();
        // Empty or all-space input does nothing and leaves the cleared area blank.
        if (m_HostName.length() > 0)
        {
            if (!_isHostName(m_HostName))
            {
                m_OutputArea.setText("Ping Failed");
                return;
            }
            ExecCommand eq = new ExecCommand();
            eq.addExecCommandListener(new ExecCommandListener()
            {
                public void StatusChanged(ExecCommandEvent te)
                {
                    // event IDs 0 and 1 carry lines of command output
                    switch(te.getID())
                    {
                        case 0:
                            _appendToOutput(te.getContent()+"\n");
                            break;
                        case 1:
                            _appendToOutput(te.getContent()+"\n");
                            break;
                    }
                }
            });
            try
            {
                String cmd = "ping " + m_HostName;
                // An os.name of "Linux" lowercases to "linux" and matches, adding "-c 3" so only
                // three echo requests are sent; other systems get the plain command.
                if (System.getProperty("os.name", "not specified").toLowerCase().indexOf("linux") != -1)
                {
                    cmd = "ping " + m_HostName + " -c 3";
                }   
                eq.execSyncGrabStreams(cmd,5,5);
            }
            catch(IOException ioe)
            {
                // Either failure replaces any output already appended with this single message.
                m_OutputArea.setText("Ping Failed");
            }
            catch(Exception e)
            {
                m_OutputArea.setText("Ping Failed");
            }
        }
    }
    private static boolean _isHostName(String host)
    {
        // A leading dash is rejected so the host cannot be read as a ping option.
        if (host.startsWith("-"))
        {
            return false;
        }
        for (int i = 0; i < host.length(); i++)
        {
            char c = host.charAt(i);
            // Only letters, digits and the characters ".-_:%" pass; for example "fe80::1%eth0" is
            // accepted, while "a b" fails at the space and "x;y" at the semicolon.
            if (!Character.isLetterOrDigit(c) && ".-_:%".indexOf(c) == -1)
            {
                return false;
            }
        }
        return true;
    }
}
