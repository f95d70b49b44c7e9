/*
 * Lets the user send a raw command to the scanner through the scan manager's command object and
 * read the reply, with a scanner log on a second tab. The Send button and an action on the
 * editable combo box each start a SwingWorker that calls _sendCommand while holding m_SendLock, so
 * sends run one at a time and off the event dispatch thread. _sendCommand first reads and records
 * the entered text on the event dispatch thread, then sends it, then shows the reply. After a
 * stage-moving command it also asks the controller to query the camera position.
 */
package com.api.applications.boxer.ui.panels.service;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IServiceConsoleUI;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.ui.panels.ScanLogPanel;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * This panel allows a user to send ICS commands directly to the scanner
 * and view the response and the ICS log.
 * 
 */
public class ServiceCommandPanel extends JPanel {
  private final BoxerAppWindow m_MainFrame;
  private final IServiceConsoleUI m_Parent;
  private JComboBox         m_ICCommandField = null;
  private JButton           m_SendButton = null;
  private JTextArea         m_ResponseArea = null;
  private ScanLogPanel      m_LogArea = null;
  /**
   * Timestamp of the last combo-box action that started a send; it is read and written only inside
   * that listener.
   */
  long m_When = 0;
  /**
   * Held by the worker for a whole send, so a second send waits until the first has shown its
   * response.
   */
  private final Object m_SendLock = new Object();
  

  public ServiceCommandPanel(BoxerAppWindow mainFrame, IServiceConsoleUI parent) {
      m_MainFrame = mainFrame;
      m_Parent = parent;
      
      JPanel cmdPanel = new JPanel();
      cmdPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      cmdPanel.add(new JLabel("Command: ", SwingConstants.RIGHT));
      m_ICCommandField = new JComboBox();
      Dimension dim = new Dimension(400, UIUtility.getDefaultWidgetHeight());
      m_ICCommandField.setEditable(true);
      m_ICCommandField.setMinimumSize(dim);
      m_ICCommandField.setMaximumSize(dim);
      m_ICCommandField.setPreferredSize(dim);
      cmdPanel.add(m_ICCommandField);
      
      m_ICCommandField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
             // An action event with the same timestamp as the last handled one starts no second
             // send, so one edit that fires several events sends the command once.
             if(m_When != e.getWhen()) {
               SwingWorker sw = new SwingWorker() {
                 @Override
                 protected Object doInBackground() throws Exception {
                   Thread.currentThread().setName("ServiceCommandBThread-0");
                   synchronized (m_SendLock) { _sendCommand(); }
                   return(null);
                 }
               };
               sw.execute();
                 
               m_When = e.getWhen();
             }
         }});
      
      m_SendButton = new JButton("Send");
      m_SendButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Move this out of the GUI thread.
            SwingWorker sw = new SwingWorker() {
              @Override
              protected Object doInBackground() throws Exception {
                Thread.currentThread().setName("ServicePanelSendThread");
                  synchronized (m_SendLock) { _sendCommand(); }
                  return(null);
              }
            };
            sw.execute();
          }
      });
      cmdPanel.add(m_SendButton);
      
      JTabbedPane tp = new JTabbedPane(SwingConstants.BOTTOM);
      JPanel responsePanel = new JPanel();
      responsePanel.setLayout(new BorderLayout());
      m_ResponseArea = new JTextArea();
      responsePanel.add(new JScrollPane(m_ResponseArea), BorderLayout.CENTER);

      JPanel logPanel = new JPanel();
      logPanel.setLayout(new BorderLayout());
      // The log panel is built for the scanner host that the main frame's scan manager reports
      // when this panel is constructed.
      String scannerHostname = m_MainFrame.getScanManager().getScannerHostname();
      m_LogArea = new ScanLogPanel(scannerHostname, "ICS Log", "showlog");
      logPanel.add(m_LogArea, BorderLayout.CENTER);

      // Add tabs to tab pane.
      tp.add(responsePanel, "Response");
      tp.add(logPanel, "Log");
      
      this.setLayout(new BorderLayout());
      this.add(cmdPanel, BorderLayout.NORTH);
      this.add(tp, BorderLayout.CENTER);
  }

  /**
   * Runs on a background worker thread holding m_SendLock; the Swing components are changed on
   * the event dispatch thread.
   */
  private void _sendCommand() throws Exception {
      ICCommands ics = BoxerAppWindow.getSharedInstance().getScanManager().getICCommands();
      
      // The one-element arrays let the anonymous Runnables hand values back to this worker thread.
      // The default text is what gets sent when the editor holds no item.
      final String[] entered = { "No command entered" };
      // invokeAndWait blocks this worker until the event dispatch thread has cleared the response
      // area and read the command, so cmd below always holds the entered text.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          m_ResponseArea.setText("");

          // The command field is editable, so the entered command may not be in the
          // combo list box.  If it isn't in the list, add it to the list.
          if(m_ICCommandField.getEditor() != null && m_ICCommandField.getEditor().getItem() != null) {
            entered[0] = m_ICCommandField.getEditor().getItem().toString();
            // The cast holds because the combo box was built with its default model. A result of
            // -1 means the text is new, so a repeated command is listed only once.
            if(((DefaultComboBoxModel)m_ICCommandField.getModel()).getIndexOf(entered[0]) == -1) {
              ((DefaultComboBoxModel)m_ICCommandField.getModel()).addElement(entered[0]);
            }
          }

          m_ResponseArea.append("Command: " + entered[0] + "\nResponse:\n");
        }
      });
      String cmd = entered[0];

      final String[] response = new String[1];
      // Each failure is turned into text for the response area instead of being thrown, so the
      // display step below runs for every send.
      try {
          String res = ics.sendDirectCommand(cmd);
          response[0] = res;
      } catch (ErrorMessageException eme) {
          response[0] = "Error Received:\n" + eme.getICSResponseErrorMessage();
      } catch (UnknownResponseException ure) {
          response[0] = "Unknown Response Received:\n" + ure.getMessage();
      } catch (Exception e) {
          response[0] = "Error sending command to scanner.\n" + e.getMessage();
      }
      
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          m_ResponseArea.append(response[0]);
          // Moving the caret to the end scrolls the area to the newest text.
          m_ResponseArea.setCaretPosition(m_ResponseArea.getText().length());
        }
      });

      // These commands move the stage, so we need to update the stage position
      if (cmd.regionMatches (true, 0, "AX,", 0, 3)
        || cmd.regionMatches (true, 0, "AY,", 0, 3)
        || cmd.regionMatches (true, 0, "AZ,", 0, 3)
        || cmd.regionMatches (true, 0, "AXY,", 0, 4)
        || cmd.regionMatches (true, 0, "AXYZ,", 0, 5)
        || cmd.regionMatches (true, 0, "RX,", 0, 3)
        || cmd.regionMatches (true, 0, "RY,", 0, 3)
        || cmd.regionMatches (true, 0, "RZ,", 0, 3)
        || cmd.regionMatches (true, 0, "RXY,", 0, 4)
        || cmd.regionMatches (true, 0, "RXYZ,", 0, 5)
        || cmd.equalsIgnoreCase("C")
        || cmd.equalsIgnoreCase("STANDBY")
        || cmd.equalsIgnoreCase("UNLOAD"))
      try {
         // Reached only after a stage-moving command, matched case-insensitively by prefix
         // including the comma. So "ax,100" matches, and "AXY,5" fails "AX," but is caught by its
         // own entry. C, STANDBY and UNLOAD must match whole. Any failure of the position query is
         // ignored.
         ICSController.getSharedInstance().queryCameraPosition();
      } catch (Exception foo) {
      }
            
  }
}
