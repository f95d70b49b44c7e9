/*
 * Manages two buttons: one opens a protocol editor dialog and the other fires the shared access
 * protocol action. setState reads the main window's access state and the stored role to pick the
 * first button's label and to show or hide the second. lockUI and unlockUI set a lock flag and
 * then call setState, which also decides whether the second button is enabled. setRolePermission
 * stores the role that setState reads, and disables the settings button for "Analyst".
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AdvancedButtonPanel extends JPanel {

   /**
    * Only affects whether the access protocol button is enabled; it changes nothing else in this
    * panel.
    */
   private boolean m_IsUILocked;

   private JButton m_AdvancedSettingsButton;

   /**
    * Starts as "Default", so before setRolePermission is called the access protocol button shows
    * whenever the access state is restricted.
    */
   private String m_Role = "Default";

   private final String s_StandardString = "Advanced Settings...";

   private final String s_PreviewString = "View Protocol...";

   private JButton m_AccessProtocolButton;

   public AdvancedButtonPanel(BoxerAppWindow frame) {
      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("   "), BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      m_AdvancedSettingsButton = new JButton(s_StandardString);
      m_AdvancedSettingsButton.addActionListener(new ActionListener() {

         // Created lazily on first click and reused afterwards
         private JDialog m_ProtocolEditorDialog;

         @Override
         public void actionPerformed(ActionEvent e) {
            if (m_ProtocolEditorDialog == null) {
               m_ProtocolEditorDialog = new JDialog(BoxerAppWindow.getSharedInstance(), "Protocol Editor");
               m_ProtocolEditorDialog.getContentPane().add((Component) BoxerAppWindow.getProtocolEditorWizardUI(), BorderLayout.CENTER);
               m_ProtocolEditorDialog.pack();
            }
            m_ProtocolEditorDialog.setVisible(true);
         }
      });

      m_AccessProtocolButton = new JButton("Access Protocol...");
      m_AccessProtocolButton.addActionListener(BoxerActions.getSharedInstance(frame).getAccessProtocolAction());

      int row = 0;
      add(m_AccessProtocolButton, new GridBagConstraints(0, ++row, 2, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(-5, 1, 1, 1), 0, 0));
      // Hidden until setState finds a role and access state that allow viewing the protocol.
      m_AccessProtocolButton.setVisible(false);
   }

   public void lockUI() {
      m_IsUILocked = true;

      setState();
   }

   public void unlockUI() {
      m_IsUILocked = false;

      setState();
   }

   public void setState() {
      // While the main window is not ready this returns early, so a lock change made then reaches
      // the button only on a later setState call.
      if (!BoxerAppWindow.isReady()) {
         return;
      }

      AccessState accessState = BoxerAppWindow.getSharedInstance().getAccessState();

      m_AdvancedSettingsButton.setText(accessState.isRestricted() ? s_PreviewString : s_StandardString);

      // The access protocol button is shown only for roles allowed to view the protocol in the current access state
      if (m_Role != null) {
         // For example, a Developer under password restriction without an admin lock sees the
         // button, but adding the admin lock hides it.
         boolean developerViewProtocol = m_Role.equals("Developer") && accessState.isPasswordRestricted() && !accessState.isAdminLockRestricted();
         boolean serviceViewProtocol = m_Role.equals("Service") && accessState.isPasswordRestricted() && !accessState.isAdminLockRestricted();
         boolean viewProtocol = (m_Role.equals("Default") || m_Role.equals("Administrator")) && accessState.isRestricted();
         m_AccessProtocolButton.setVisible(viewProtocol || serviceViewProtocol || developerViewProtocol);
      }

      // Enabled follows visibility and the lock, so a hidden button or a locked UI cannot fire the
      // access protocol action.
      m_AccessProtocolButton.setEnabled(m_AccessProtocolButton.isVisible() && !m_IsUILocked);
   }

   public void setRolePermission(String button, String userRole) {
      // The role is stored before the comparisons, so userRole must not be null; the new role
      // takes effect on the buttons only at the next setState call.
      m_Role = userRole;

      if (userRole.equals("Administrator")) {

      } else if (userRole.equals("Analyst")) {
         m_AdvancedSettingsButton.setEnabled(false);
      } else if (userRole.equals("Developer")) {

      } else if (userRole.equals("Service")) {

      }

   }
}
