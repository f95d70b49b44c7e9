/*
 * Shows a non-modal option-pane dialog that lists IIncellTest subtests, with Run All, Run and
 * Cancel buttons. The list shows the array in order, using each test's toString. The constructor
 * runs the first test before building the dialog. Cancel runs the last test and hides the dialog,
 * so callers put a setup step first and a teardown step last.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

class IncellSubtestDriverPane extends JOptionPane {
   private IIncellTest      m_Actions[];
   private JList<Object>    m_List;
   private JDialog      m_Dialog;
   
   public IncellSubtestDriverPane(IIncellTest actions[]) {
      m_Actions = actions;
      
      m_List = new JList<Object>(actions);
      
      JScrollPane scrollPane = new JScrollPane(m_List);

      JButton     runButton = new JButton("Run");
      runButton.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            // Runs the test at the selected index, which matches its array position because the
            // list was built from the same array.
            m_Actions[m_List.getSelectedIndex()].exec();
         }
         
      });
      JButton stopButton = new JButton("Cancel");
      stopButton.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            m_Actions[m_Actions.length - 1].exec();
            m_Dialog.setVisible(false);
         }
         
      });
      JButton     runAllButton = new JButton("Run All");
      runAllButton.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            for(IIncellTest test : m_Actions) {
               test.exec();
            }
         }
         
      });
      setOptions(new Object[] { runAllButton, runButton, stopButton });
      m_Actions[0].exec();
      setMessage(scrollPane);
      m_Dialog = createDialog(BoxerAppWindow.getSharedInstance(), "FieldSetupTests");
      // The dialog is non-modal, so setVisible returns and other windows stay usable while it is
      // open.
      m_Dialog.setModal(false);
      m_Dialog.setAlwaysOnTop(false);
      m_Dialog.setVisible(true);
   }
   
   public JDialog getSubtestDialog() { return m_Dialog; }
}
