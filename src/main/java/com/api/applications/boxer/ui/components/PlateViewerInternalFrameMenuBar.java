/*
 * Builds a menu bar with File, Edit, View and Help menus. Every item gets a mnemonic, an
 * accelerator and an accessible description, and its handler shows a message dialog reading "Do
 * Nothing" over the main frame. The constructor stores the main window and the plate viewer, then
 * builds the four menus in order.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class PlateViewerInternalFrameMenuBar extends JMenuBar {

    /**
     * Parent component for every dialog the menu items open, so JOptionPane places each message
     * relative to the main window.
     */
    private final BoxerAppWindow m_MainFrame;
    private final IPlateViewerUI m_Parent;

    public PlateViewerInternalFrameMenuBar(BoxerAppWindow mainFrame, IPlateViewerUI parent) {
        super();
        m_MainFrame = mainFrame;
        m_Parent = parent;

        // Built in the constructor, so the bar is complete by the time construction returns.
        _buildMenu();

    }

    private void _buildMenu() {

        // Call order sets menu order: JMenuBar.add appends, so the bar reads File, Edit, View,
        // Help from left to right.
        _buildFileMenu();
        _buildEditMenu();
        _buildViewMenu();
        _buildHelpMenu();

    }

    private void _buildFileMenu() {

        JMenu fileMenu = new JMenu("File");
        // Mnemonic F lets Alt+F open this menu in the common look-and-feels.
        fileMenu.setMnemonic(KeyEvent.VK_F);

        // file-open menu
        {
            // The int argument is the item's mnemonic, and the accessible description gives
            // assistive tools a longer text than the label.
            final JMenuItem openMenuItem = new JMenuItem("Open...", KeyEvent.VK_O);
            openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
            openMenuItem.getAccessibleContext().setAccessibleDescription("Open Scan Result Folder");
            // Anonymous listeners reach m_MainFrame through the enclosing instance and ignore the
            // event passed in.
            openMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    JOptionPane.showMessageDialog(m_MainFrame, "Do Nothing");
                }
            });

            fileMenu.add(openMenuItem);
        }

        this.add(fileMenu);
    }

    private void _buildEditMenu() {
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic(KeyEvent.VK_E);

        // edit menu
        {
            // Cut, Copy and Paste are built the same way; each one only shows the message dialog
            // and does not touch the clipboard or the plate viewer.
            final JMenuItem cutMenuItem = new JMenuItem("Cut...", KeyEvent.VK_C);
            cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
            cutMenuItem.getAccessibleContext().setAccessibleDescription("Cut");
            cutMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    JOptionPane.showMessageDialog(m_MainFrame, "Do Nothing");
                }
            });

            editMenu.add(cutMenuItem);

            final JMenuItem copyMenuItem = new JMenuItem("Copy...", KeyEvent.VK_O);
            copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
            copyMenuItem.getAccessibleContext().setAccessibleDescription("Copy");
            copyMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    JOptionPane.showMessageDialog(m_MainFrame, "Do Nothing");
                }
            });

            editMenu.add(copyMenuItem);


            final JMenuItem pasteMenuItem = new JMenuItem("Paste...", KeyEvent.VK_P);
            pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
            pasteMenuItem.getAccessibleContext().setAccessibleDescription("Paste");
            pasteMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    JOptionPane.showMessageDialog(m_MainFrame, "Do Nothing");
                }
            });

            editMenu.add(pasteMenuItem);

        }

        this.add(editMenu);
    }

    private void _buildViewMenu() {
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);

        // empty ...
        {
            final JMenuItem emptyMenuItem = new JMenuItem("Empty", KeyEvent.VK_E);
            emptyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
            emptyMenuItem.getAccessibleContext().setAccessibleDescription("Empty");
            emptyMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    JOptionPane.showMessageDialog(m_MainFrame, "Do Nothing");
                }
            });

            viewMenu.add(emptyMenuItem);
        }
        this.add(viewMenu);
    }

    private void _buildHelpMenu() {
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);

        // about
        {
            // The About item follows the same handler pattern as the items in the other menus.
            final JMenuItem emptyMenuItem = new JMenuItem("About", KeyEvent.VK_O);
            emptyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
            emptyMenuItem.getAccessibleContext().setAccessibleDescription("About");
            emptyMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    JOptionPane.showMessageDialog(m_MainFrame, "Do Nothing");
                }
            });

            helpMenu.add(emptyMenuItem);
        }
        this.add(helpMenu);

    }

}
