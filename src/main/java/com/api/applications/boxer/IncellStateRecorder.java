/*
 * Opens a Swing window titled with an application name, holding a StateRecorderTreePanel that is
 * given that name and the matching preference root. main applies the Nimbus look and feel when it
 * is installed. It then builds and shows the frame on the event dispatch thread, passing the first
 * command-line argument or an empty string. The constructor accepts only seven known names, and
 * any other name, including the empty default, logs a warning and ends the JVM, as closing the
 * window also does.
 */
package com.api.applications.boxer;

import com.api.applications.boxer.ui.panels.StateRecorderTreePanel;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class IncellStateRecorder extends JFrame {
    /**
     * This field is set by the constructor's name match, and the panel fills the center of the
     * frame.
     */
    StateRecorderTreePanel m_TreePanel;
    /**
     * Create app frame and sub-panels
     */
    public IncellStateRecorder(String appName) {
        //====================
        //Create the main (this) frame
        //====================
        setTitle(appName + " Log File Capture");
        setIconImage(SimpleImageIcon.loadImageIcon("/images/state_recorder_32.gif").getImage());
        addWindowListener(new WindowAdapter() {
            /**
             * Respond to a user's attempt to exit the application.
             * Exits the application.
             */
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the frame ends the whole JVM, not just this window.
                System.exit(0);
            }
        });
        //====================
        //Create the main tree renderer
        //====================
        if(appName.equals("IN Cell Analyzer 2200"))
            m_TreePanel = new StateRecorderTreePanel(this,"IN Cell Analyzer 2200", "incell_analyzer_2200");
        else if(appName.equals("Cytell Utility"))
            m_TreePanel = new StateRecorderTreePanel(this,"Cytell Utility", "cytell_utility");
        else if(appName.equals("Cytell Analyzer"))
            m_TreePanel = new StateRecorderTreePanel(this,"Cytell Analyzer", "cytell_analyzer");
        else if(appName.equals("IN Cell Analyzer 6000"))
            m_TreePanel = new StateRecorderTreePanel(this, "IN Cell Analyzer 6000", "incell_analyzer_6000");
        else if(appName.equals("IN Cell Analyzer 2000"))
            m_TreePanel = new StateRecorderTreePanel(this, "IN Cell Analyzer 2000", "incell_analyzer_2000");
        else if(appName.equals("IN Cell Analyzer 2500"))
            m_TreePanel = new StateRecorderTreePanel(this, "IN Cell Analyzer 2500", "incell_analyzer_2500");
        else if(appName.equals("IN Cell Analyzer 6500"))
            m_TreePanel = new StateRecorderTreePanel(this, "IN Cell Analyzer 6500", "incell_analyzer_6500");
        else
        {
            // System.exit does not return normally, so the content-pane code below never runs with
            // m_TreePanel unset.
            Debug.warn("Unrecognized application name: " + appName);
            System.exit(0);
        }

        Container container_Content = getContentPane();
        container_Content.setLayout(new BorderLayout());
        container_Content.add(m_TreePanel, BorderLayout.CENTER);

        // pack takes the frame size from getPreferredSize, which is fixed below at 700 by 500
        // whatever the panel's contents.
        pack();
    }
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(700, 500);
    }        

    /**
     * The program starts here.
     */
    public static void main(final String[] args) {
        try {
            // Every installed look and feel is scanned, and the one named Nimbus is applied, while
            // any exception leaves the default in place.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                }
            }
        } catch (Exception e) {
            // Nimbus not available; keep the default look and feel.
        }
        // The name reaches the frame through RunnableWithArgs. With no arguments, the empty string
        // matches no known name, so the constructor exits.
        SwingUtilities.invokeLater(new RunnableWithArgs(args.length > 0 ? args[0] : "") {
            @Override
            public void run() {
                IncellStateRecorder dlg = new IncellStateRecorder((String)getArgs()[0]);
                dlg.setVisible(true);
            }
        });
    }
}
