/*
 * Shows Swing dialogs parented to the shared BoxerAppWindow and returns the user's answer, and can
 * also run a shell command on the scanner host over SSH. The confirm, message and choice boxes
 * hand off to JOptionPane and block until answered. buttonbox shows a non-modal dialog and returns
 * at once, so any reaction is left to the listener it is given. The text-entry boxes all go
 * through _multenterbox, which shows a modal dialog whose OK and Cancel buttons are handled by
 * MultiEnterController. Once the dialog hides, the controller's OK flag decides whether the field
 * texts or null are returned.
 */
package com.api.scripting.impl;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.dialogs.SshCommandDialog;
import com.api.icsconnector.utils.SshHandler;
import com.api.iwl.util.GuiUtil;
import com.jscape.inet.ssh.SshException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Utility GUI functions to help integrations. This includes popup boxes of yes, cancel types,
 * etc.
 * 
 */
public class IntegrationHelpGui {
    
    /**
     * Option type 2 is JOptionPane.OK_CANCEL_OPTION, so the result is OK_OPTION, CANCEL_OPTION, or
     * CLOSED_OPTION if the window is closed.
     */
    public static int ccbox(String p, String title ) {
        return JOptionPane.showConfirmDialog(BoxerAppWindow.getSharedInstance(), p, title, 2);
    }
    
    /**
     * Option type 0 is YES_NO_OPTION, so the result is YES_OPTION (0), NO_OPTION (1) or
     * CLOSED_OPTION (-1).
     */
    public static int ynbox(String p, String title ) {
        return JOptionPane.showConfirmDialog(BoxerAppWindow.getSharedInstance(), p, title, 0);
    }
    
    /**
     * Message type 1 is INFORMATION_MESSAGE.
     */
    public static void msgbox(String p, String title ) {
        JOptionPane.showMessageDialog(BoxerAppWindow.getSharedInstance(), p, title, 1);
    }
    
    /**
     * values[0] is preselected, so values must hold at least one entry; an empty array throws
     * ArrayIndexOutOfBoundsException. Returns null if the user cancels.
     */
    public static String choicebox(String p, String title, String[] values) {
        return (String)JOptionPane.showInputDialog(BoxerAppWindow.getSharedInstance(), p, title, JOptionPane.PLAIN_MESSAGE, null, values, values[0]);
    }
    
    /**
     * Non-modal, so this returns as soon as the dialog is shown. listener may be an
     * ActionListener, a WindowListener, both or neither; each matching role is attached and other
     * types are ignored. Every button shares the one ActionListener, which can tell them apart by
     * the action command, which defaults to the button text. The dialog is not disposed here, so
     * hiding or closing it is left to the listener.
     */
    public static void buttonbox(String p, String title, String[] values, Object listener) {
        JDialog dlg = new JDialog(BoxerAppWindow.getSharedInstance(), title, false);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(new Insets(8,8,8,8)));
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel(p), BorderLayout.NORTH);
        
        JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout());
        for(String entry: values) {
            JButton buttons = new JButton(entry);
            if(listener instanceof ActionListener){
                ActionListener l = (ActionListener)listener;
				buttons.addActionListener(l);
            }
            
            panel2.add(buttons);
        }
        panel.add(panel2, BorderLayout.CENTER);
        if(listener instanceof WindowListener){
            WindowListener l = (WindowListener)listener;
            dlg.addWindowListener(l);
        }
        dlg.setContentPane(panel);
        dlg.pack();
        GuiUtil.centerWindow(dlg, dlg.getSize().width, dlg.getSize().height);
        dlg.setVisible(true);
    }
    
    public static String[] multenterbox(String p, String title, String[] params) {
        return _multenterbox(p, title, params, null, false);
    }
    
    /**
     * parmdef supplies the starting field texts and must have at least as many entries as params.
     */
    public static String[] multenterbox(String p, String title, String[] params, String[] parmdef) {
        return _multenterbox(p, title, params, parmdef, false);
    }

    /**
     * Shows a single masked field. Returns null when cancelled; otherwise any entry that differs
     * from the expected literal comes back as "Wrong".
     */
    public static String passwordbox() {
        String[] str = _multenterbox("", "Password Required", new String[] {"Password:"}, new String[] {""}, true);
        String pw = str != null ? str[0] : null;
        if (pw != null && !pw.equals("<PASSWORD>")) {
        	pw = "Wrong";
        }
        return pw;
    }

    /**
     * With dialog_window false, this connects as root with the given password and sends cmd on the
     * calling thread, and any exception is only printed. With dialog_window true, password is not
     * used: SshCommandDialog receives the host, the command and stdoutListener.
     */
    public static void plink(String password, String cmd, boolean dialog_window, ActionListener stdoutListener){
        String hostname = ScanManager.getSharedInstance().getScannerHostname();
        
        if(!dialog_window){
         String username = "root";
         SshHandler ssht = new SshHandler();
         try{
            ssht.setupSSHConnectionWithPasswordAuthentication(hostname,username,password);
            ssht.sendCommand(cmd);
         }catch(IOException e){
             e.printStackTrace();
         }catch(SshException sshe){
         	sshe.printStackTrace();
         }catch(Exception ex){
         	ex.printStackTrace();
         }

        }else{
          SshCommandDialog dialog = new SshCommandDialog(BoxerAppWindow.getSharedInstance(), hostname, cmd, stdoutListener);
          dialog.setVisible(true);
        }
    }
    
    /**
     * Builds one label/field row per params entry in a two-column GridBagLayout, with row i
     * holding params[i] and jtf[i]. The dialog is modal, so setVisible(true) blocks until the
     * controller hides it, and only then are the fields read. Returns null after Cancel or a
     * window close, otherwise one text per param in the same order.
     */
    private static String[] _multenterbox(String p, String title, String[] params, String[] parmdef, boolean isPassword) {
        JTextField jtf[] = new JTextField[params.length];
        
        JDialog dlg = new JDialog(BoxerAppWindow.getSharedInstance(), title, true);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(new Insets(8,8,8,8)));
        panel.setLayout(new BorderLayout());
        
        panel.add(new JLabel(p), BorderLayout.NORTH);
        
        JPanel panelPairs = new JPanel();
        panelPairs.setLayout(new GridBagLayout());
        int i = 0;
        for(String entry: params) {
            JLabel jl = new JLabel(entry, JLabel.RIGHT);
            panelPairs.add(jl, new GridBagConstraints(0,i,1,1,0,0,GridBagConstraints.EAST,
                                                      GridBagConstraints.BOTH, new Insets(1,1,1,1), 0,0));
            
            // JPasswordField still inherits getText, so the read-back loop below works for both
            // field kinds.
            jtf[i] = isPassword ? new JPasswordField() : new JTextField();
            jtf[i].setColumns(15);
            if (parmdef != null) {
                jtf[i].setText(parmdef[i]);
            }
            panelPairs.add(jtf[i], new GridBagConstraints(1,i,1,1,0,0,GridBagConstraints.WEST,
                                                          GridBagConstraints.BOTH, new Insets(1,1,1,1), 0,0));
            i++;
        }
        panel.add(panelPairs, BorderLayout.CENTER);
        
        MultiEnterController controller = new MultiEnterController(dlg, params, jtf);
        
        // add ok and cancel buttons
        JPanel jpb = new JPanel();
        jpb.setLayout(new FlowLayout(FlowLayout.TRAILING));
        
        JButton ok = new JButton("OK");
        ok.addActionListener(controller);
        jpb.add(ok);
        
        // The variable is reused for Cancel; the controller tells the two buttons apart only by
        // their text.
        ok = new JButton("Cancel");
        ok.addActionListener(controller);
        jpb.add(ok);
        
        panel.add(jpb, BorderLayout.SOUTH);
        
        dlg.setContentPane(panel);
        dlg.pack();
        GuiUtil.centerWindow(dlg, dlg.getSize().width, dlg.getSize().height);
        dlg.setVisible(true);
        
        String str[] = null;
        // dialog is done, build our list of strings
        if(controller.isOK()) {
            str = new String[params.length];
            
            i = 0;
            for(JTextField j: jtf) {
                str[i] = j.getText();
                i++;
            }
        }
        return str;
    }
    
    /**
     * OK succeeds only when every field is non-empty. Otherwise it lists each empty field by name,
     * e.g. "'Password:' is a required field", and leaves the dialog open. Any button not labelled
     * OK hides the dialog with m_IsOK still false.
     */
    public static class MultiEnterController implements ActionListener {
        JDialog m_dialog;
		JTextField m_textfields[] = null;
        String m_fieldnames[] = null;
        /**
         * Set only by a successful OK, and read by _multenterbox after the modal dialog returns.
         */
        boolean m_IsOK = false;
        
        public MultiEnterController(JDialog dialog, String params[], JTextField jtf[]) {           
            m_dialog = dialog;
            m_textfields = jtf;
            m_fieldnames = params;
        }
        
        public void actionPerformed(ActionEvent ae) {
            JButton btn = (JButton)ae.getSource();
            if(btn.getText().equals("OK")) {
                String msg ="";
                for(int i = 0; i < m_textfields.length; i++){
                    if(m_textfields[i].getText() == null || m_textfields[i].getText().isEmpty()){
                        msg = msg +"'"+m_fieldnames[i]+"' is a required field\n";
                    }
                }
                
                if(!msg.isEmpty()){
                    JOptionPane.showMessageDialog(m_dialog,msg);
                    return;
                }else{
                    m_IsOK = true;
                }
            }
            
            m_dialog.setVisible(false);
        }
        
        public boolean isOK() {
             return m_IsOK;
        }
    }
}
