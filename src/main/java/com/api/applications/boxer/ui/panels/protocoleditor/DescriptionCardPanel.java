/*
 * Builds one wizard card that edits a protocol's name, description, password pair, subfolder
 * option and admin lock, beside a metadata panel. initGUI creates the components and their
 * handlers, and the constructor must call it before laying them out in a grid. Data moves two
 * ways: updateGuiInfoFromProtocol copies the current protocol into the fields, and
 * retrieveProtocolInfoFromGui writes them back. The subfolder and lock checkboxes instead write to
 * the protocol at once. Password edits are tracked by document listeners through
 * m_IsPasswordModified, and m_NotifyOtherGuy gates the lock checkbox handler.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.NameEvent;
import com.api.applications.boxer.listeners.NameListener;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.lookandfeel.IUITextArea;
import com.api.applications.boxer.ui.lookandfeel.IUITextField;
import com.api.applications.boxer.ui.panels.MetaDataPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

/**
 * Panel for configuring general protocol information: protocol name, experiment
 * description and protocol restrictions.
 * 
 */
public class DescriptionCardPanel extends ProtocolEditorWizardCard implements
		NameListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Placeholder shown in the password fields when the protocol already
	 * has a password.
	 */
	private static final String PSEUDO_PASSWORD = "      ";

	/**
	 * Shared by the name label and the name field, so both show the same tooltip.
	 */
	private static final String RESULTS_NAME_TOOLTIP = "The name of the acquisition protocol. Defaults to the name of the .xaqp file.";
	private static final String DESCRIPTION_TOOLTIP = "Descriptive information about the acquisition protocol and/or experiment.";

	// GUI components
	private JTextField m_ProtocolNameField;
	private JTextArea m_DescriptionTextArea;
	private JPasswordField m_PasswordField;
	/**
	 * Listener currently attached to the password field's document, kept so _updatePaswordFields
	 * can detach it before replacing the field text.
	 */
	private PasswordDocumentListener m_PasswordFieldDocumentListener;
	private JPasswordField m_VerifyPasswordField;
	private VerifyPasswordDocumentListener m_VerifyPasswordFieldDocumentListener;
	private JCheckBox m_LockProtocolCheckBox;
	private JCheckBox m_UseSubFolderCheckBox;

	// state variables
	private boolean m_IsPasswordModified = false;
	/**
	 * While false, the lock checkbox handler does nothing. It starts false, is set true at the end
	 * of the constructor, and is cleared only briefly around the programmatic updates in
	 * clearPasswordFields and setProtocolLockedByAdmin.
	 */
	private boolean m_NotifyOtherGuy = false;
	private boolean m_IsListening = true;
	/**
	 * Role name set by setRolePermissions; only "Administrator" and "Default" enable the lock
	 * checkbox, both there and in unlockUI.
	 */
	private String m_Role = "Default";
	
	/**
	 * The name field's current document listener, held so _updateProtocolName can remove it before
	 * attaching a new one.
	 */
	private DocumentListener m_DocumentListener;

	private MetaDataPanel m_MetaDataPanel;

	public DescriptionCardPanel(BoxerAppWindow mainFrame,
			IProtocolEditorWizardUI internalFrame, String title) {

		super(mainFrame, internalFrame, title);
		m_Description = "Provide information about the experiment. "
				+ "A password may be added to protect against future modification.";
		updateTitleAndDescription();

		// initGUI creates every input used below; laying them out before it runs would hand null
		// components to the panel.
		initGUI();

		// The description area sits in a scroll pane with fixed preferred, minimum and maximum
		// sizes, so long text scrolls instead of growing the card.
		JScrollPane scrollPane = new JScrollPane(m_DescriptionTextArea);
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(PROTOCOL_DESC_DIMENSIONS);
		scrollPane.setMinimumSize(PROTOCOL_DESC_DIMENSIONS);
		scrollPane.setMaximumSize(PROTOCOL_DESC_DIMENSIONS);

		JPanel northPanel = new JPanel();
		add(northPanel, BorderLayout.CENTER);
		northPanel.setLayout(new GridBagLayout());

		int iRow = 0;
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JLabel m_ResultsFNPrefixLabel = new JLabel("Name:", JLabel.RIGHT);
		m_ResultsFNPrefixLabel.setToolTipText(RESULTS_NAME_TOOLTIP);
		labelPanel.add(m_ResultsFNPrefixLabel);
		
		// Column 0 holds the labels and each input spans columns 1 and 2 (gridwidth 2); rows 0 to
		// 3 are name, description, password and verify.
		northPanel.add(labelPanel, new GridBagConstraints(0, iRow, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
		northPanel.add(m_ProtocolNameField, new GridBagConstraints(1, iRow, 2,
				1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		iRow++;
		JPanel labelPanel1 = new JPanel();
		labelPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JLabel m_DescriptionLabel = new JLabel("Description:", JLabel.RIGHT);
		m_DescriptionLabel.setToolTipText(DESCRIPTION_TOOLTIP);
		labelPanel1.add(m_DescriptionLabel);
		
		northPanel.add(labelPanel1, new GridBagConstraints(0, iRow, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
		northPanel.add(scrollPane, new GridBagConstraints(1, iRow, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));

		iRow++;
		JLabel password = new JLabel("Password:", JLabel.RIGHT);
		password.setToolTipText("Optional password for restricting modifications of the acquisition protocol.");
		northPanel.add(password, new GridBagConstraints(0, iRow, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
		northPanel
				.add(m_PasswordField, new GridBagConstraints(1, iRow, 2, 1,
						0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
						0, 0));

		iRow++;
		JLabel verifyPassword = new JLabel("Verify:", JLabel.RIGHT);
		verifyPassword.setToolTipText("Verify the password to ensure that the hidden contents are really known.");
		northPanel.add(verifyPassword, new GridBagConstraints(0, iRow, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		northPanel.add(m_VerifyPasswordField, new GridBagConstraints(1, iRow, 2,
				1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		iRow++;
		// A label holding only the placeholder spaces fills column 0 of row 4 as a blank cell.
		northPanel.add(new JLabel(PSEUDO_PASSWORD, JLabel.RIGHT),
				new GridBagConstraints(0, iRow, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.BOTH,
						new Insets(1, 1, 1, 1), 0, 0));

		// Add check boxes.
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		checkBoxPanel.add(m_UseSubFolderCheckBox);

		// The second setLayout replaces the first, so both checkboxes are placed by the
		// right-aligned flow layout.
		checkBoxPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		checkBoxPanel.add(m_LockProtocolCheckBox);

		// add to card in new row.
		iRow++;
		northPanel.add(checkBoxPanel, new GridBagConstraints(1, iRow, 2, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		// Add metadata panel
		iRow = 0;
		m_MetaDataPanel = new MetaDataPanel();
		// The metadata panel sits in column 3 across rows 0 and 1 and is the only cell with
		// weightx 1.0, so it receives all extra horizontal space.
		northPanel.add(m_MetaDataPanel, new GridBagConstraints(3, iRow, 1, 2,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		// Enabled only now, so the lock handler ignores anything during construction; the panel
		// then subscribes to name-property events, which arrive in nameChange.
		m_NotifyOtherGuy = true;
		EventNotifier.getInstance().addPropertyListener(EventNotifier.NAME_PROPERTY, this);
	}

	public void initGUI() {
		// Create UI components
		m_ProtocolNameField = new IUITextField();
		m_ProtocolNameField.setToolTipText(RESULTS_NAME_TOOLTIP);
		// Enter tests for an exact match in RESERVED_NAMES. A reserved name is reported and the
		// field reverts to the protocol's stored name; otherwise every field on the card is
		// written back, not only the name.
		m_ProtocolNameField.addActionListener(new ActionListener() {
			// When the 'Enter'key is pressed, write the value to protocol,
			// regardless of focus Else, we wait for focus event.
			public void actionPerformed(ActionEvent e) {
				String protocolName = m_ProtocolNameField.getText();
				if (ProtocolConfigConstants.RESERVED_NAMES
						.contains(protocolName)) {
					BoxerAppWindow.getSharedInstance().displayStatus(
							"Reserved Name", protocolName + " is a "
									+ "reserved name. Please select a different "
									+ "protocol name.");
					m_ProtocolNameField.setText(((ProtocolConfig
							.getCurrentProtocol()).getNameP()));
				} else {
					retrieveProtocolInfoFromGui();
				}
			}
		});

		// Other methods for FocusListener are empty.
		m_ProtocolNameField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
			}

			// Focus loss tests by prefix, so a name that merely starts with a reserved name is
			// rejected here even though Enter would accept it. The first match reports and
			// reverts, and the return skips the write-back.
			public void focusLost(FocusEvent evt) {
				String protocolName = m_ProtocolNameField.getText();
				for (String reservedName : ProtocolConfigConstants.RESERVED_NAMES) {
					if (protocolName.startsWith(reservedName)) {
						BoxerAppWindow.getSharedInstance().displayStatus(
								"Reserved Name", protocolName + " is a "
										+ "reserved name. Please select a "
										+ "different protocol name.");
						m_ProtocolNameField.setText(ProtocolConfig
								.getCurrentProtocol().getNameP());
						return;
					}
				}
				retrieveProtocolInfoFromGui();
			}
		});

		m_DescriptionTextArea = new IUITextArea();
		m_DescriptionTextArea.setToolTipText(DESCRIPTION_TOOLTIP);
		m_DescriptionTextArea.setEditable(true);
		m_DescriptionTextArea.setLineWrap(true);
		m_DescriptionTextArea.setWrapStyleWord(true);

		m_PasswordField = new JPasswordField();
		m_VerifyPasswordField = new JPasswordField();

		m_UseSubFolderCheckBox = new JCheckBox("Use Subfolders For Results    ");
		m_UseSubFolderCheckBox.setToolTipText("Create subfolders when storing scan results.");
		// Writes the choice to the current protocol immediately rather than through
		// retrieveProtocolInfoFromGui, then refreshes the fingerprint with false.
		m_UseSubFolderCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				AcquisitionProtocol currentProtocol = ProtocolConfig
						.getCurrentProtocol();
				currentProtocol
						.setUseSubFolders(m_UseSubFolderCheckBox.isSelected());
				m_ParentInternalFrame.setProtocolFingerprint(currentProtocol,
						false);
			}
		});

		// Lock protocol setting.
		m_LockProtocolCheckBox = new JCheckBox("Administrator Locked");
		m_LockProtocolCheckBox.setToolTipText("Lock the protocol settings for normal users. "
				+ "Only the administrator is allowed to change locked protocols.");
		// Clearing the box sets protocol type 2, refreshes the fingerprint with false and
		// announces ADMIN_LOCK_OFF. Checking it marks the protocol accessed, re-reads the current
		// protocol, sets type 1, refreshes the fingerprint with true and announces ADMIN_LOCK_ON.
		m_LockProtocolCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (m_NotifyOtherGuy) {
					AcquisitionProtocol currentProtocol = ProtocolConfig
							.getCurrentProtocol();
					if (!m_LockProtocolCheckBox.isSelected()) {
						m_MainFrame
								.setCurrentProtocolType(2);
						m_ParentInternalFrame.setProtocolFingerprint(
								currentProtocol, false);
						EventNotifier
								.getInstance()
								.notifyProtocolLockStateModified(
										currentProtocol,
										LockStateModifiedEvent.Reason.ADMIN_LOCK_OFF);

					} else {
						m_MainFrame.setProtocolAccessed(true);
						currentProtocol = ProtocolConfig.getCurrentProtocol();
						m_MainFrame
								.setCurrentProtocolType(1);
						m_ParentInternalFrame.setProtocolFingerprint(
								currentProtocol, true);
						EventNotifier.getInstance()
								.notifyProtocolLockStateModified(
										currentProtocol,
										LockStateModifiedEvent.Reason.ADMIN_LOCK_ON);
					}
				}
			}
		});
	}

	/**
	 * Refills every field from the current protocol and does nothing when there is none. The
	 * modified flag is reset after the password fields are refilled, and the lock box is checked
	 * only when the main frame's protocol type is 1.
	 */
	public void updateGuiInfoFromProtocol() {
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol(true);
		if (protocol != null) {
			_updateUseSubFolders(protocol);
			_updateProtocolName(protocol);
			_updateTextArea(protocol);
			_updatePaswordFields(protocol);

			resetFieldsModified();
			m_MetaDataPanel.updateGuiInfoFromProtocol();
			setProtocolLockedByAdmin(m_MainFrame.getCurrentProtocolType() == 1);
		}
	}

	/**
	 * Refreshes only the password fields and the lock box; the lock box is set even with no
	 * current protocol, because only _updatePaswordFields checks for null.
	 */
	public void updateRestrictionFields() {
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol(true);
		_updatePaswordFields(protocol);
		setProtocolLockedByAdmin(m_MainFrame.getCurrentProtocolType() == 1);
	}

	/**
	 * Copies name, description, passwords and metadata into the current protocol. An empty name
	 * field leaves the stored name unchanged, while the description is stored as typed, even when
	 * empty.
	 */
	public void retrieveProtocolInfoFromGui() {
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol != null) {

			// protocol name
			if (m_ProtocolNameField.getText() != null
					&& m_ProtocolNameField.getText().length() > 0) {
				protocol.setNameP(m_ProtocolNameField.getText());
			}

			if (protocol.getUserComment() == null)
				protocol.setUserComment(new String(""));
			protocol.setUserComment(m_DescriptionTextArea.getText());

			// Passwords are copied only if they were edited since the last reset.
			retrievePasswordInfo(protocol);

			// Metadata panel
			m_MetaDataPanel.retrieveProtocolInfoFromGui();
		}
	}

	/**
	 * Disables every input; when the protocol has an encrypted password the fields then show the
	 * placeholder, and unlockUI later puts the stored text back.
	 */
	public void lockUI() {
		m_LockProtocolCheckBox.setEnabled(false);
		m_UseSubFolderCheckBox.setEnabled(false);
		m_ProtocolNameField.setEnabled(false);
		m_DescriptionTextArea.setEnabled(false);
		m_MetaDataPanel.setEnabled(false);
		m_PasswordField.setEnabled(false);
		m_VerifyPasswordField.setEnabled(false);

		if (PasswordManager.getSharedInstance().protocolPasswordExists(
				ProtocolConfig.getCurrentProtocol().getEncryptedPassword()))
			displayPseudoPassword();
	}

	/**
	 * Re-enables the inputs, the lock box only for the roles setRolePermissions also allows, and
	 * refills both password fields with the protocol's stored values.
	 */
	public void unlockUI() {
		if (m_Role.equals("Administrator") || m_Role.equals("Default"))
			m_LockProtocolCheckBox.setEnabled(true);
		m_UseSubFolderCheckBox.setEnabled(true);
		m_ProtocolNameField.setEnabled(true);
		m_DescriptionTextArea.setEnabled(true);
		m_MetaDataPanel.setEnabled(true);
		m_PasswordField.setEnabled(true);
		m_VerifyPasswordField.setEnabled(true);

		// Refilling the fields with the protocol's own password is not an edit of the password.
		boolean passwordModified = m_IsPasswordModified;
		m_PasswordField.setText(ProtocolConfig.getCurrentProtocol()
				.getPassword());
		m_VerifyPasswordField.setText(ProtocolConfig.getCurrentProtocol()
				.getVerifyPassword());
		m_IsPasswordModified = passwordModified;
	}

	/**
	 * No listener is detached here, so a call made while the password listeners are attached sets
	 * the modified flag.
	 */
	public void displayPseudoPassword() {
		m_PasswordField.setText(PSEUDO_PASSWORD);
		m_VerifyPasswordField.setText(PSEUDO_PASSWORD);
	}

	/**
	 * Each call installs a fresh PlainDocument, which drops the listener bound to the old one.
	 * That listener only caches a protocol and never copies the text; the description reaches the
	 * protocol through retrieveProtocolInfoFromGui. replaceRange from 0 to the new document's
	 * length, which is 0, just inserts the stored comment.
	 */
	private void _updateTextArea(final AcquisitionProtocol protocol) {
		if (protocol != null) {
			PlainDocument doc = new PlainDocument();
			doc.addDocumentListener(new TextAreaListener(protocol,
					m_DescriptionTextArea));
			m_DescriptionTextArea.setDocument(doc);
			if (protocol.getUserComment() != null)
				m_DescriptionTextArea.replaceRange(protocol.getUserComment(),
						0, doc.getLength());
		}
	}

	/**
	 * The old listeners are removed before the text is set and the new ones added after it, so
	 * showing the placeholder or clearing the fields does not mark the passwords as modified.
	 */
	private void _updatePaswordFields(AcquisitionProtocol protocol) {
		if (protocol != null) {
			m_PasswordField.getDocument().removeDocumentListener(
					m_PasswordFieldDocumentListener);
			m_VerifyPasswordField.getDocument().removeDocumentListener(
					m_VerifyPasswordFieldDocumentListener);

			// TODO - Do we need this check (and full pseudo password)?
			if (PasswordManager.getSharedInstance().protocolPasswordExists(
					protocol.getEncryptedPassword()))
				displayPseudoPassword();
			else
				clearPasswordFields();

			m_PasswordFieldDocumentListener = new PasswordDocumentListener(m_PasswordField);
			m_PasswordField.getDocument().addDocumentListener(
					m_PasswordFieldDocumentListener);
			m_VerifyPasswordFieldDocumentListener = new VerifyPasswordDocumentListener(m_VerifyPasswordField);
			m_VerifyPasswordField.getDocument().addDocumentListener(
					m_VerifyPasswordFieldDocumentListener);
		}
	}

	/**
	 * setText runs while the previous listener is still attached, so the new listener sees only
	 * later edits. The listeners installed here have empty callbacks; the name reaches the
	 * protocol only on Enter or focus loss.
	 */
	private void _updateProtocolName(AcquisitionProtocol protocol) {
		if (protocol != null) {
			// Label
			m_ProtocolNameField.setText(protocol.getNameP());
			if (m_DocumentListener != null) {
				m_ProtocolNameField.getDocument().removeDocumentListener(
						m_DocumentListener);
			}
			m_DocumentListener = new ProtocolNameActionListener(protocol,
					m_ProtocolNameField);
			m_ProtocolNameField.getDocument().addDocumentListener(
					m_DocumentListener);
		}
	}

	private void _updateUseSubFolders(AcquisitionProtocol protocol) {
		if (protocol != null) {
			m_UseSubFolderCheckBox.setSelected(protocol.getUseSubFolders());
		}
	}

	private void _resetFieldsBackground() {
	}

	/**
	 * Reads the checkbox itself, not the main frame's protocol type.
	 */
	public boolean isProtocolLockedByAdmin() {
		return m_LockProtocolCheckBox.isSelected();
	}

	/**
	 * Empties both fields with the lock-handler gate closed; the password document listeners stay
	 * attached, so a change here can set the modified flag.
	 */
	public void clearPasswordFields() {
		m_NotifyOtherGuy = false;
		m_PasswordField.setText("");
		m_VerifyPasswordField.setText("");
		m_NotifyOtherGuy = true;
	}

	/**
	 * Sets the box while the gate is closed, so the lock handler's work does not run for this
	 * change.
	 */
	public void setProtocolLockedByAdmin(boolean adminLocked) {
		m_NotifyOtherGuy = false;
		m_LockProtocolCheckBox.setSelected(adminLocked);
		m_NotifyOtherGuy = true;
	}

	/**
	 * Stores newRole for unlockUI and enables the lock box only for Administrator or Default; any
	 * other role disables it.
	 */
	public void setRolePermissions(String oldRole, String newRole) {
		m_Role = newRole;

		if (newRole.equals("Administrator") || newRole.equals("Default")) {
			m_LockProtocolCheckBox.setEnabled(true);
		} else {
			m_LockProtocolCheckBox.setEnabled(false);
		}
	}

	/**
	 * Both values are trimmed, and blank or whitespace-only text becomes null, so "  abc " is
	 * stored as "abc" and "   " as null. Without an edit since the last reset the protocol keeps
	 * its passwords.
	 */
	public void retrievePasswordInfo(AcquisitionProtocol protocol) {
		String tempPassword = new String(m_PasswordField.getPassword());
		String tempVerifyPassword = new String(m_VerifyPasswordField
				.getPassword());

		if (m_IsPasswordModified) {
			protocol.setPassword(tempPassword == null
					|| tempPassword.trim().equals("") ? null : tempPassword
					.trim());
			protocol.setVerifyPassword(tempVerifyPassword == null
					|| tempVerifyPassword.trim().equals("") ? null
					: tempVerifyPassword.trim());
		}
	}

	public boolean isPasswordModified() {
		return m_IsPasswordModified;
	}

	/**
	 * Called by updateGuiInfoFromProtocol after the fields are refilled, so the flag counts only
	 * edits made from then on.
	 */
	public void resetFieldsModified() {
		m_IsPasswordModified = false;
		_resetFieldsBackground();
	}

	/**
	 * One is created per name refresh so it can be detached later; each of its callbacks does
	 * nothing.
	 */
	class ProtocolNameActionListener implements DocumentListener {
		AcquisitionProtocol protocol;
		JTextField field;

		public ProtocolNameActionListener(AcquisitionProtocol pr,
				JTextField field) {
			this.protocol = pr;
			this.field = field;
		}

		public void changedUpdate(DocumentEvent arg0) {
		}

		public void insertUpdate(DocumentEvent arg0) {

		}

		public void removeUpdate(DocumentEvent arg0) {

		}
	}

	/**
	 * Holds the protocol passed in and, if that was null, picks up the current protocol on the
	 * next text event; it does not copy the text anywhere.
	 */
	class TextAreaListener implements DocumentListener {
		AcquisitionProtocol protocol;
		JTextArea field;

		private TextAreaListener(AcquisitionProtocol pr, JTextArea field) {
			this.protocol = pr;
			this.field = field;
		}

		public void changedUpdate(DocumentEvent arg0) {
			if (protocol == null && ProtocolConfig.getCurrentProtocol() != null)
				protocol = ProtocolConfig.getCurrentProtocol();
		}

		public void insertUpdate(DocumentEvent arg0) {
			if (protocol == null && ProtocolConfig.getCurrentProtocol() != null)
				protocol = ProtocolConfig.getCurrentProtocol();
		}

		public void removeUpdate(DocumentEvent arg0) {
			if (protocol == null && ProtocolConfig.getCurrentProtocol() != null)
				protocol = ProtocolConfig.getCurrentProtocol();
		}
	}

	/**
	 * Any insert, removal or attribute change in the password field sets m_IsPasswordModified,
	 * which decides whether retrievePasswordInfo writes anything.
	 */
	class PasswordDocumentListener implements DocumentListener {
		JPasswordField field;

		public PasswordDocumentListener(JPasswordField field) {
			this.field = field;
		}

		public void changedUpdate(DocumentEvent arg0) {
			m_IsPasswordModified = true;
		}

		public void insertUpdate(DocumentEvent arg0) {
			m_IsPasswordModified = true;
		}

		public void removeUpdate(DocumentEvent arg0) {
			m_IsPasswordModified = true;
		}
	}

	/**
	 * Same rule for the verify field: an edit in either field alone marks both passwords for
	 * write-back.
	 */
	class VerifyPasswordDocumentListener implements DocumentListener {
		JPasswordField field;

		public VerifyPasswordDocumentListener(JPasswordField field) {
			this.field = field;
		}

		public void changedUpdate(DocumentEvent arg0) {
			m_IsPasswordModified = true;
		}

		public void insertUpdate(DocumentEvent arg0) {
			m_IsPasswordModified = true;
		}

		public void removeUpdate(DocumentEvent arg0) {
			m_IsPasswordModified = true;
		}
	}

	/**
	 * True only when both fields are empty; a field holding spaces, such as the placeholder,
	 * counts as filled, so a card showing the placeholder returns false.
	 */
	public boolean isPasswordFieldCleared() {
		boolean result = false;
		if ((m_PasswordField.getPassword() == null || m_PasswordField
				.getPassword().length == 0)
				&& (m_VerifyPasswordField.getPassword() == null || m_VerifyPasswordField
						.getPassword().length == 0))
			result = true;

		return result;
	}

	/**
	 * Refreshes the whole card from the current protocol when a name event arrives; m_IsListening
	 * is restored by the finally block even if the refresh throws.
	 */
	public void nameChange(NameEvent pe) {
		// Do not respond to events we currently generate.
		m_IsListening = false;
		try {
			updateGuiInfoFromProtocol();
		} finally {
			m_IsListening = true;
		}
	}

}
