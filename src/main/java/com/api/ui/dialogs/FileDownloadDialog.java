/*
 * Asks whether a named file should be opened or saved, using three buttons that each record a
 * choice and hide the dialog. The caller reads getValue after the dialog hides. The choice starts
 * as OPTION_CANCEL in the constructor and only the button listeners change it.
 */
package com.api.ui.dialogs;

import com.api.ui.components.LineSeparator;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class FileDownloadDialog extends ToolDialog {

    private static final long serialVersionUID = -8000486562224954302L;

    public static final int OPTION_OPEN = 0;
    public static final int OPTION_SAVE = 1;
    public static final int OPTION_CANCEL = 2;

    /**
     * The size passed to the superclass is only a starting point; pack() in the constructor
     * resizes the window to its preferred size.
     */
    private static final int WIN_WIDTH = 360;

    private static final int WIN_HEIGHT = 140;


    private JLabel m_FilenameLabel;

    private JLabel m_UserInfo;

    private JButton m_OpenCtrl;

    private JButton m_SaveCtrl;

    private JButton m_CancelCtrl;


    /**
     * Never reset on reopening, so a reused dialog reports the previous choice until another
     * button is pressed.
     */
    private int m_UserSelection;


    public FileDownloadDialog(JFrame parent, String filename) {
        super(parent, WIN_WIDTH, WIN_HEIGHT, "File Download", true, false);
        m_UserSelection = OPTION_CANCEL;

        _init(filename);
        pack();
    }

    public int getValue() {
        return m_UserSelection;
    }



    private void _init(String filename) {

        // Shows only the last path element; for example, "/tmp/data/img.tif" is shown as
        // "img.tif", in bold through the HTML label. A null filename throws NullPointerException
        // from the File constructor.
        File file = new File(filename);
        String label = "<html> File: <b>" + file.getName() + "</b></html>";
        m_FilenameLabel = new JLabel(label);
        // Gridwidth 3 lets the text rows span all three button columns.
        m_Container.add(m_FilenameLabel, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));

        m_UserInfo = new JLabel(" Would you like to open the file or save it to your computer?");
        m_Container.add(m_UserInfo, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

        LineSeparator sep = new LineSeparator();
        m_Container.add(sep, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        m_OpenCtrl = new JButton("Open");
        // Open and Save are anchored south-west in columns 0 and 1, and Cancel south-east in
        // column 2 with a right inset.
        m_Container.add(m_OpenCtrl, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));

        m_SaveCtrl = new JButton("Save");
        m_Container.add(m_SaveCtrl, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));

        m_CancelCtrl = new JButton("Cancel");
        m_Container.add(m_CancelCtrl, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));


        m_OpenCtrl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The choice is stored before hiding, so it is already in place when the window
                // goes away.
                m_UserSelection = OPTION_OPEN;
                setVisible(false);
            }
        });
        m_SaveCtrl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                m_UserSelection = OPTION_SAVE;
                setVisible(false);
            }
        });
        m_CancelCtrl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                m_UserSelection = OPTION_CANCEL;
                setVisible(false);
            }
        });

    }

}
