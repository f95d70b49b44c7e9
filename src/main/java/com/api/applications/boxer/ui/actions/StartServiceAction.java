/*
 * Gates entry into service mode. When fired, the action first makes sure a current protocol
 * exists. If the application's isCytell() check is true it switches straight to the service-mode
 * UI; otherwise it shows a modal password dialog. The dialog checks the typed text with
 * PasswordManager and, on success, switches to service mode and can also open the protocol editor
 * wizard on its "Protocol Info" card. A caller asks for that extra step with
 * setShouldDisplayProtocolEditInternalFrame(true) before firing the action, and the flag is
 * cleared when actionPerformed returns, so it applies to one invocation only.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.framework.applications.BaseApplication;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class StartServiceAction extends AbstractAction {

	private final BoxerAppWindow m_MainFrame;
	private final PasswordDialog m_PasswordDialog;
	/**
	 * Read only by the password dialog after a correct password; the isCytell() branch ignores it.
	 */
	private boolean m_ShouldDisplayProtocolEditInternalFrame = false;

	public StartServiceAction(final BoxerAppWindow mainFrame) {
		m_MainFrame = mainFrame;
		// The dialog is built once and reused on each invocation, which is why its field is
		// cleared before every showing.
		m_PasswordDialog = new PasswordDialog();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// A protocol is created first so that service mode always opens with a current protocol.
		if (ProtocolConfig.getCurrentProtocol() == null) {
			m_MainFrame.createNewProtocol();
		}

		if (BaseApplication.getInstance().isCytell() == true) {
			m_MainFrame.displayServiceModeUI();
		} else {
			// Clears any text typed in a previous showing, since the same dialog instance is
			// reused.
			m_PasswordDialog.cleanPasswordField();
			m_PasswordDialog.setVisible(true);
		}

		// The dialog is modal, so setVisible(true) blocks until it is disposed and this reset runs
		// only after the password step is over.
		m_ShouldDisplayProtocolEditInternalFrame = false;
	}

	/**
	 * Use this method to have access to the protocol's Info dialog after successfully entering
	 * the password.
	 */
	public void setShouldDisplayProtocolEditInternalFrame(final boolean displayProtocolEditInternalFrame) {
		m_ShouldDisplayProtocolEditInternalFrame = displayProtocolEditInternalFrame;
	}

	private class PasswordDialog extends JDialog {
		final private int m_DialogWidth = 300;
		final private int m_DialogHeight = 120;
		private JPasswordField m_PasswordField = null;
		private JButton m_OKButton = null;
		private JButton m_CancelButton = null;

		public PasswordDialog() {
			// Passing true makes the dialog modal, with the main frame as its owner.
			super(m_MainFrame, true);

			setTitle("Service Mode");
			GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
			setResizable(false);

			Container contentPane = getContentPane();

			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(GuiUtil.etchedBorder);
			mainPanel.setLayout(new BorderLayout());
			contentPane.add(mainPanel, BorderLayout.CENTER);

			JPanel passwordFieldPanel = new JPanel();
			passwordFieldPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			JLabel passwordLabel = new JLabel("Password: ", SwingConstants.RIGHT);
			passwordFieldPanel.add(passwordLabel);
			m_PasswordField = new JPasswordField(16);
			// Pressing Enter in the field validates the password just as the OK button does.
			m_PasswordField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					_validatePassword();
				}
			});
			passwordFieldPanel.add(m_PasswordField);
			mainPanel.add(passwordFieldPanel, BorderLayout.CENTER);

			// Cosmetic: Insert an empty space at the top of the main panel
			final JLabel spaceLabel = new JLabel("", SwingConstants.CENTER);
			spaceLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
			mainPanel.add(spaceLabel, BorderLayout.NORTH);

			m_OKButton = new JButton("  OK  ");
			m_OKButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					_validatePassword();
				}
			});

			m_CancelButton = new JButton("Cancel");
			m_CancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Cancel closes the dialog without changing the UI.
					dispose();
				}
			});

			final JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.setBorder(new EmptyBorder(0, 2, 2, 2));
			buttonPanel.add(m_OKButton);
			buttonPanel.add(m_CancelButton);
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		}

		public void cleanPasswordField() {
			m_PasswordField.setText("");
		}

		private void _validatePassword() {
			// Get the password from the textfield
			String password = new String(m_PasswordField.getPassword());
			// On success the service-mode UI is shown first and the wizard, if requested, is
			// opened on top of it; the dialog is disposed last.
			if (PasswordManager.getSharedInstance().isServicePasswordCorrect(password)) {
				m_MainFrame.displayServiceModeUI();
				if (m_ShouldDisplayProtocolEditInternalFrame) {
					IProtocolEditorWizardUI protocolEditInternalFrame = BoxerAppWindow.getProtocolEditorWizardUI();
					protocolEditInternalFrame.showWizardCard("Protocol Info");
					protocolEditInternalFrame.open();
				}
				dispose();
			} else {
				// On failure the dialog stays open, and the field is refocused with its text
				// selected so the next keystrokes replace the wrong entry.
				JOptionPane.showMessageDialog(this, "Please try again using the correct password", "Invalid Password", JOptionPane.ERROR_MESSAGE);
				m_PasswordField.requestFocusInWindow();
				m_PasswordField.selectAll();
			}
		}

	}
}
