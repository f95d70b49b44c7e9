/*
 * Controls access to the current acquisition protocol using the user's role, the frame's
 * AccessState lock flags and an optional protocol password. actionPerformed either refuses with an
 * error message, grants access at once, or opens a reused modal PasswordDialog. The dialog
 * compares a fingerprint of the typed text with the protocol's stored encrypted password. On a
 * match, depending on role and protocol type, it marks the protocol accessed and sends a
 * lock-state event. m_PasswordValidationSucceed is shared between the action and the dialog, and
 * because the dialog is modal it is settled once actionPerformed returns.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

public class AccessProtocolAction extends AbstractAction
{
	private BoxerAppWindow m_MainFrame = null;
	private PasswordDialog m_PasswordDialog = null;
	/**
	 * Cleared before the dialog is shown and set only by a successful validation or the
	 * admin-locked path without a password. Cancel, a wrong password or Reset leave it false.
	 */
	private boolean m_PasswordValidationSucceed = false;

	public AccessProtocolAction(BoxerAppWindow mainFrame)
	{
		m_MainFrame = mainFrame;
		// Built once and reused for every click; clean() prepares it before each showing.
		m_PasswordDialog = new PasswordDialog(mainFrame);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		AccessState lock = m_MainFrame.getAccessState();

		// When neither the admin lock nor the password restriction is set, the method does nothing
		// and the flag keeps its previous value.
		if (lock.isAdminLockRestricted())
		{
			// Under an admin lock, any role other than Administrator or Default is refused for
			// protocol type 1. Other protocol types fall through to the password check.
			if ( !m_MainFrame.getRole().equals("Administrator") &&
					!m_MainFrame.getRole().equals("Default") &&
					m_MainFrame.getCurrentProtocolType() == 1)
			{
				JOptionPane.showMessageDialog(m_MainFrame, "Protocol was locked by administrator.", "Error Message", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (lock.isPasswordRestricted())
			{
				m_PasswordValidationSucceed = false;
				// With no current protocol, no dialog is shown and the flag stays false.
				if(protocol != null)
				{
					m_PasswordDialog.clean();
					m_PasswordDialog.setVisible(true);
				}
			}
			else // admin locked, but no password protection
			{
				// Access is granted with no prompt: the frame is marked, a PROTOCOL_ACCESSED event
				// goes out, and a status message is requested.
				m_PasswordValidationSucceed = true;
				m_MainFrame.setProtocolAccessed(true);
				AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
				EventNotifier.getInstance().notifyProtocolLockStateModified(p, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Protocol Unlocked.", "The protocol has been unlocked and may now be modified.");
			}
		}
		else
		{
			// verify the password when password protected
			if(lock.isPasswordRestricted())
			{
				m_PasswordValidationSucceed = false;
				// The Analyst check applies only to password-protected protocols without an admin
				// lock.
				if(m_MainFrame.getRole().equals("Analyst"))
				{
					JOptionPane.showMessageDialog(m_MainFrame, "Analysts cannot access the protocol.", "Error Message", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if(protocol != null)
				{
					m_PasswordDialog.clean();
					// Blocks here, since the dialog is modal, until OK with a correct password,
					// Reset or Cancel disposes it.
					m_PasswordDialog.setVisible(true);
				}
			}
		}
	}

	public boolean isPasswordValidationSucceed(){
		return m_PasswordValidationSucceed;
	}

	/**
	 * Asks for the current protocol's password. Only a matching password
	 * allows the protocol to be accessed.
	 */
	private class PasswordDialog extends JDialog
	{
		private JPasswordField m_JPasswordField = null;
		private final JButton m_OKButton;
		private final JButton m_CancelButton;
		private JButton m_ResetButton;

		public PasswordDialog(BoxerAppWindow mainFrame)
		{
			// Modal, so setVisible(true) in actionPerformed does not return until the dialog is
			// disposed.
			super(mainFrame, true);
			setTitle("Enter Protocol Password");
			GuiUtil.centerWindow(this, 280, 140);
			setResizable(false);
			Dimension fieldDimension = new Dimension(176, UIUtility.getDefaultWidgetHeight());
			m_JPasswordField = new JPasswordField();
			m_JPasswordField.setMaximumSize(fieldDimension);
			m_JPasswordField.setMinimumSize(fieldDimension);
			m_JPasswordField.setPreferredSize(fieldDimension);
			// Pressing Enter in the password field fires this listener, so it validates the same
			// way as OK.
			m_JPasswordField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_validatePassword();
				}
			});

			Dimension buttonDimension = new Dimension(76, UIUtility.getDefaultWidgetHeight());

			m_ResetButton = new JButton("Reset");
			m_ResetButton.setMaximumSize(buttonDimension);
			m_ResetButton.setMinimumSize(buttonDimension);
			m_ResetButton.setPreferredSize(buttonDimension);
			m_ResetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_resetPassword();
				}
			});

			m_OKButton = new JButton("OK");
			m_OKButton.setMaximumSize(buttonDimension);
			m_OKButton.setMinimumSize(buttonDimension);
			m_OKButton.setPreferredSize(buttonDimension);
			m_OKButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_validatePassword();
				}
			});

			m_CancelButton = new JButton("Cancel");
			m_CancelButton.setMaximumSize(buttonDimension);
			m_CancelButton.setMinimumSize(buttonDimension);
			m_CancelButton.setPreferredSize(buttonDimension);
			m_CancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without changing the protocol, so the flag stays false.
					dispose();
				}
			});

			Container containerPane = getContentPane();
			JPanel p = new JPanel();
			p.setBorder(GuiUtil.etchedBorder);
			p.setLayout(new BorderLayout());
			containerPane.add(p, BorderLayout.CENTER);

			JPanel q = new JPanel();
			q.setLayout(new FlowLayout(FlowLayout.CENTER));
			q.setBorder(new EmptyBorder(10, 0, 0, 0));
			q.add(new JLabel("Password:", JLabel.RIGHT));
			q.add(m_JPasswordField);
			p.add(q, BorderLayout.CENTER);

			JPanel r = new JPanel();
			r.setLayout(new FlowLayout(FlowLayout.RIGHT));
			r.setBorder(new EmptyBorder(0, 26, 6, 6));
			r.add(m_ResetButton);
			r.add(m_OKButton);
			r.add(m_CancelButton);
			p.add(r, BorderLayout.SOUTH);

			pack();
		}

		public void clean()
		{
			// Reset is offered only to Administrators. The text field is cleared because the same
			// dialog is reused across clicks.
			m_ResetButton.setVisible(m_MainFrame.getRole().equals("Administrator") ? true
					: false);
			m_JPasswordField.setText("");
		}

		/**
		 * Removes all three stored password fields from the current protocol and marks it as
		 * accessed. Any answer other than Yes, including closing the prompt, stops this.
		 */
		private void _resetPassword(){

			if ( JOptionPane.showConfirmDialog(m_MainFrame,
					"This will remove the current protocol's password. Continue?",
					"Remove Password",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
				return;
			}

			// The dialog closes first. Access is then granted without setting
			// m_PasswordValidationSucceed, so the flag stays false after a reset.
			dispose();
			m_MainFrame.setProtocolAccessed(true);
			AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
			p.setPassword(null);
			p.setVerifyPassword(null);
			p.setEncryptedPassword(null);

			EventNotifier.getInstance().notifyProtocolLockStateModified(p, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
		}

		private void _validatePassword()
		{
			String password = new String(m_JPasswordField.getPassword());
			// The typed text is never compared directly. Only its fingerprint is checked against
			// the stored encrypted password, and a missing protocol leaves encryPass null, so the
			// match fails.
			String p = PasswordManager.getSharedInstance().getProtocolPasswordFingerPrint(password);
			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
			String encryPass = null;
			if(protocol != null)
			{
				encryPass = protocol.getEncryptedPassword();
			}
			if(p.equals(encryPass))
			{
				m_PasswordValidationSucceed = true;
				// A correct password always sets the flag, but only Administrator or Default
				// roles, or protocol types 2 and 3, mark the protocol accessed and send the event.
				if(m_MainFrame.getRole().equals("Administrator")
						|| m_MainFrame.getRole().equals("Default")
						|| m_MainFrame.getCurrentProtocolType() == 2
						|| m_MainFrame.getCurrentProtocolType() == 3)
				{
					m_MainFrame.setProtocolAccessed(true);
					protocol = ProtocolConfig.getCurrentProtocol();
					EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
				}

                                // keep the entered password on the protocol
                                protocol.setPassword(password);
                                // Stored in both the password and verify fields.
                                protocol.setVerifyPassword(password);
				dispose();
			}
			else
			{
				// On a mismatch the dialog stays open with its text intact, so the user can retry
				// or cancel.
				JOptionPane.showMessageDialog(this, "Please try again using the correct password", "Invalid Password",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
