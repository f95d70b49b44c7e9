/*
 * Swing card that edits one liquid handling operation: its name and three special sequencing flags
 * (pre-experiment, post-experiment, end of row/column). updateGuiInfoFromIndexTreeNode binds the
 * card to a tree node and its operation, and updateGuiInfo refreshes the controls from that
 * operation. Key releases in the name field rename both the node and the operation. Each checkbox
 * listener writes its flag straight into the bound operation, asking the user before clearing the
 * same flag on another operation. The m_NotifyOtherGuy guard keeps listener logic inactive while
 * the code itself sets control states, and lockUI/unlockUI record a lock that later refreshes
 * respect.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.data.LiquidHandlingOperation;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.TimeSeriesCardPanel;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 *    Pre-Experiment Checkbox,
 *    Post-experiment Checkbox,
 *    End of Row/Col Checkbox
 */
public class ActionCard extends LiquidHandlingCard {
	// Named Operation Field
	private JTextField    m_OperationNameField = null;

	// Special Action Checkbox Group
	private JCheckBox     m_PreExperimentCheckBox = null;
	private JCheckBox     m_PostExperimentCheckBox = null;
	private JCheckBox     m_EndOfRowColCheckBox = null;

	/**
	 * Set together with m_CurrentOperation by updateGuiInfoFromIndexTreeNode, where the operation
	 * is this node's value, so both are null until the first binding.
	 */
	private LiquidHandingIndexTreeNode m_CurrentLiquidHandingIndexTreeNode = null;
	private LiquidHandlingOperation    m_CurrentOperation = null;
	/**
	 * Listener guard: the checkbox handlers act only while this is true. Refresh methods and
	 * rejected ticks clear it while they set states, and the constructor sets it true only as its
	 * last step.
	 */
	private boolean m_NotifyOtherGuy = false;
	/**
	 * Remembered lock state, consulted by both refresh methods when deciding whether the
	 * checkboxes may be enabled.
	 */
	private boolean m_UILocked = false;

	public ActionCard(LiquidHandingCardPanel parentPanel) {
		super(parentPanel);

		this.setBorder(BorderFactory.createCompoundBorder(
				               BorderFactory.createTitledBorder("Operation"), BorderFactory.createEmptyBorder(2,2,2,2)));
		this.setLayout(new BorderLayout());

		m_OperationNameField = new JTextField(12);
		// The name is read on key release, so the field text already holds the edit and each
		// keystroke renames the node and the operation.
		m_OperationNameField.addKeyListener(new KeyListener() {
			public void keyTyped (KeyEvent e) { }
			public void keyPressed (KeyEvent e) { }
			public void keyReleased (KeyEvent e) {
				_updateActionNameInfo ();
			}
		});

		m_PreExperimentCheckBox = new JCheckBox("Pre-experiment");
		m_PreExperimentCheckBox.setToolTipText("Perform the liquid handling operation at the beginning of the scan, before acquiring images. Only one pre-experiment operation is allowed.");
		m_PreExperimentCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Does nothing during programmatic refreshes or before an operation is bound.
				if (m_NotifyOtherGuy && m_CurrentOperation != null) {
					if (m_PreExperimentCheckBox.isSelected()) {
						Vector liquidHandlingOperations = m_ParentPanel.getLiquidHandlingOperationsList();
						// With at most one entry in the list the conflict scan is skipped and the
						// flag is set directly.
						if (liquidHandlingOperations != null && liquidHandlingOperations.size() > 1) {
							boolean doIt = true;
							// The scan stops at the first other operation that has the flag. Yes
							// clears it there and keeps doIt true, and No sets doIt false.
							// Example: A has pre-experiment and the user ticks it on B. Yes leaves
							// A false and B true, while No leaves B false and its box unticked.
							for (int i = 0; i < liquidHandlingOperations.size(); i++) {
								LiquidHandlingOperation tmpOp = (LiquidHandlingOperation)
										liquidHandlingOperations.elementAt(i);
								if (!tmpOp.equals(m_CurrentOperation) &&
												tmpOp.isPreExperimentSelected()) {
									// The modal dialog blocks until answered. Closing it returns
									// CLOSED_OPTION, which is not YES_OPTION, so it counts as No.
									int selOption = JOptionPane.showConfirmDialog(
											m_ParentPanel,
											"'Pre-experiment' has been applied to another operation.\nDo you want to overwrite the sequencing setup?",
											"Overwrite Sequencing Setup Confirmation",
											JOptionPane.YES_NO_OPTION);
									if (selOption == JOptionPane.YES_OPTION) {
										doIt = true;
										tmpOp.setPreExperimentSelected(false);
									} else {
										doIt = false;
									}
									break;
								}
							}
							if (doIt) {
								m_CurrentOperation.setPreExperimentSelected(true);
							} else {
								// On refusal the flag is cleared and the box unticked with the
								// guard dropped, so the view matches the data again.
								m_CurrentOperation.setPreExperimentSelected(false);
								m_NotifyOtherGuy = false;
								m_PreExperimentCheckBox.setSelected(false);
								m_NotifyOtherGuy = true;
							}
						} else {
							m_CurrentOperation.setPreExperimentSelected(true);
						}
					} else {
						// Unticking only clears this operation's flag and touches no other
						// operation.
						m_CurrentOperation.setPreExperimentSelected(false);
					}
				}
			}
		});

		m_PostExperimentCheckBox = new JCheckBox("Post-experiment");
		m_PostExperimentCheckBox.setToolTipText("Perform the liquid handling operation at the end of the scan, after acquiring images. Only one post-experiment operation is allowed.");
		// Mirrors the pre-experiment listener, but reads and writes each operation's
		// post-experiment flag.
		m_PostExperimentCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (m_NotifyOtherGuy && m_CurrentOperation != null) {
					if (m_PostExperimentCheckBox.isSelected()) {
						Vector liquidHandlingOperations = m_ParentPanel.getLiquidHandlingOperationsList();
						if (liquidHandlingOperations != null && liquidHandlingOperations.size() > 1) {
							boolean doIt = true;
							for (int i = 0; i < liquidHandlingOperations.size(); i++) {
								LiquidHandlingOperation tmpOp = (LiquidHandlingOperation)
										liquidHandlingOperations.elementAt(i);
								if (!tmpOp.equals(m_CurrentOperation) &&
												tmpOp.isPostExperimentSelected()) {
									int selOption = JOptionPane.showConfirmDialog(
											m_ParentPanel,
											"'Post-experiment' has been applied to another operation.\nDo you want to overwrite the sequencing setup?",
											"Overwrite Sequencing Setup Confirmation",
											JOptionPane.YES_NO_OPTION);
									if (selOption == JOptionPane.YES_OPTION) {
										doIt = true;
										tmpOp.setPostExperimentSelected(false);
									} else {
										doIt = false;
									}
									break;
								}
							}
							if (doIt) {
								m_CurrentOperation.setPostExperimentSelected(true);
							} else {
								m_CurrentOperation.setPostExperimentSelected(false);
								m_NotifyOtherGuy = false;
								m_PostExperimentCheckBox.setSelected(false);
								m_NotifyOtherGuy = true;
							}
						} else {
							m_CurrentOperation.setPostExperimentSelected(true);
						}
					} else {
						m_CurrentOperation.setPostExperimentSelected(false);
					}
				}
			}
		});

		m_EndOfRowColCheckBox = new JCheckBox("End of row/column");
		m_EndOfRowColCheckBox.setToolTipText("Perform the liquid handling operation at the end of the every row or column, depending on the scan orientation. Only supported with single well time series scanning.");
		m_EndOfRowColCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (m_NotifyOtherGuy && m_CurrentOperation != null) {
					if (m_EndOfRowColCheckBox.isSelected()) {
						// The scan mode is read from the time series page through the static
						// window accessor, at the moment of the tick rather than when the card was
						// bound.
						String curScanType = BoxerAppWindow.getProtocolEditorWizardUI().getTimeSeriesCardPanel().getTimeSeriesPointScanModeString();
						// The comparison ignores case, and a null mode skips the refusal. The
						// refusal runs before the conflict scan, so no other operation is changed
						// when the mode is rejected.
						if (curScanType != null && curScanType.equalsIgnoreCase(
										TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_GUI[TimeSeriesCardPanel.MODE_LOOK_WALK_LOOK])) {
							JOptionPane.showMessageDialog(
									m_ParentPanel,
									"'End of row/column' is not available for the '" +
											TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_GUI[TimeSeriesCardPanel.MODE_LOOK_WALK_LOOK] +
											"' time series scan mode.",
									"Overwrite Sequencing Setup Confirmation",
									JOptionPane.INFORMATION_MESSAGE);
							// Resets the flag and the box with the guard dropped, then returns so
							// the conflict scan never runs.
							m_NotifyOtherGuy = false;
							m_CurrentOperation.setEndOfRowColSelected(false);
							m_EndOfRowColCheckBox.setSelected(false);
							m_NotifyOtherGuy = true;
							return;
						}
						
						// Same conflict resolution as the other two flags, applied to the end of
						// row/column flag.
						Vector liquidHandlingOperations = m_ParentPanel.getLiquidHandlingOperationsList();
						if (liquidHandlingOperations != null && liquidHandlingOperations.size() > 1) {
							boolean doIt = true;
							for (int i = 0; i < liquidHandlingOperations.size(); i++) {
								LiquidHandlingOperation tmpOp = (LiquidHandlingOperation)
										liquidHandlingOperations.elementAt(i);
								if (!tmpOp.equals(m_CurrentOperation) &&
												tmpOp.isEndOfRowColSelected()) {
									int selOption = JOptionPane.showConfirmDialog(
											m_ParentPanel,
											"'End of row/column' has been applied to another operation.\nDo you want to overwrite the sequencing setup?",
											"Overwrite Sequencing Setup Confirmation",
											JOptionPane.YES_NO_OPTION);
									if (selOption == JOptionPane.YES_OPTION) {
										doIt = true;
										tmpOp.setEndOfRowColSelected(false);
									} else {
										doIt = false;
									}
									break;
								}
							}
							if (doIt) {
								m_CurrentOperation.setEndOfRowColSelected(true);
							} else {
								m_CurrentOperation.setEndOfRowColSelected(false);
								m_NotifyOtherGuy = false;
								m_EndOfRowColCheckBox.setSelected(false);
								m_NotifyOtherGuy = true;
							}
						} else {
							m_CurrentOperation.setEndOfRowColSelected(true);
						}
					} else {
						m_CurrentOperation.setEndOfRowColSelected(false);
					}
				}
			}
		});

		// Top panel holds the name row. The center panel puts the sequencing label at column 0 row
		// 0 and the three checkboxes in column 1 on rows 1 to 3.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());
		topPanel.setBorder(new CompoundBorder (new EtchedBorder(), new EmptyBorder(20,0,20,0)));
		this.add(topPanel, BorderLayout.NORTH);
		int topRow = 0;

		JLabel operationNameLabel = new JLabel("Name: ", SwingConstants.RIGHT);
		operationNameLabel.setToolTipText("An identifying name for the liquid handling operation. Create an appropriate name and then look for the name in the list of liquid handling operations offered in the time series setup page.");
		topPanel.add(operationNameLabel, new GridBagConstraints(0, topRow, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		topPanel.add(m_OperationNameField, new GridBagConstraints(1, topRow, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridBagLayout());
		centerPanel.setBorder(new EtchedBorder ());
		this.add(centerPanel, BorderLayout.CENTER);
		int centerRow = 0;

		JLabel specialSequencingLabel = new JLabel("Special Sequencing: ", SwingConstants.RIGHT);
		specialSequencingLabel.setToolTipText("Optional. Select a special time at which the operation should take place. Otherwise the operation will occur if selected for a time point. Only one pre-experiment and one post-experiment operation are allowed per experiment.");
		centerPanel.add(specialSequencingLabel, new GridBagConstraints(0, centerRow, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		centerRow++;
		centerPanel.add(m_PreExperimentCheckBox, new GridBagConstraints(1, centerRow, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		centerRow++;
		centerPanel.add(m_PostExperimentCheckBox, new GridBagConstraints(1, centerRow, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		centerRow++;
		centerPanel.add(m_EndOfRowColCheckBox, new GridBagConstraints(1, centerRow, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));

		// The guard is enabled last, so listener logic is inactive for anything raised during
		// construction.
		m_NotifyOtherGuy = true;
	}

	/**
	 * Binds the card to the selected node, whose value must be a LiquidHandlingOperation (a null
	 * node throws at getValue). The name shown comes from the node, not the operation. The guard
	 * stays off until the checkboxes are filled.
	 */
	public void updateGuiInfoFromIndexTreeNode (LiquidHandingIndexTreeNode selectedOpNode) {
		m_NotifyOtherGuy = false;
		m_CurrentLiquidHandingIndexTreeNode = selectedOpNode;
		m_CurrentOperation = (LiquidHandlingOperation)selectedOpNode.getValue();

		m_OperationNameField.setText(selectedOpNode.getNodeName());

		// An operation that contains an aspirate or dispense event cannot keep sequencing. The
		// code reports this on the status line, disables sequencing on the operation and disables
		// all three boxes, whatever the lock state.
		if (m_CurrentOperation.containsAspirateOrDispenseEvent() &&
						m_CurrentOperation.isSequencingOperationSelected()) {
			String errmsg = m_CurrentOperation.getOperationName() + " operation";
			String errinfo = "Sequencing events are disabled";
			Debug.info(this, errmsg + ": " + errinfo);
			BoxerAppWindow.getSharedInstance().displayStatus(errmsg, errinfo);
			m_CurrentOperation.disableSequencingOperation();
			m_PreExperimentCheckBox.setEnabled(false);
			m_PostExperimentCheckBox.setEnabled(false);
			m_EndOfRowColCheckBox.setEnabled(false);
		} else {
			// Otherwise the boxes follow the remembered lock. The name field's enabled state is
			// not changed here.
			if (m_UILocked) {
				m_PreExperimentCheckBox.setEnabled(false);
				m_PostExperimentCheckBox.setEnabled(false);
				m_EndOfRowColCheckBox.setEnabled(false);
			} else {
				m_PreExperimentCheckBox.setEnabled(true);
				m_PostExperimentCheckBox.setEnabled(true);
				m_EndOfRowColCheckBox.setEnabled(true);
			}
		}

		// Selections are copied after any disableSequencingOperation call, so they show the flags
		// as that call left them.
		m_PreExperimentCheckBox.setSelected(m_CurrentOperation.isPreExperimentSelected());
		m_PostExperimentCheckBox.setSelected(m_CurrentOperation.isPostExperimentSelected());
		m_EndOfRowColCheckBox.setSelected(m_CurrentOperation.isEndOfRowColSelected());
		m_NotifyOtherGuy = true;
	}

	/**
	 * Refreshes from the bound operation. When locked it only disables the controls and leaves
	 * their values as they were. When unlocked, unlockUI re-enables everything first, and then the
	 * values are refilled if an operation is bound.
	 */
	public void updateGuiInfo () {
		m_NotifyOtherGuy = false;
		if (m_UILocked) {
			lockUI();
		} else {
			unlockUI();

			if (m_CurrentOperation != null) {
				m_OperationNameField.setText(m_CurrentOperation.getOperationName());

				// Same aspirate/dispense rule as in updateGuiInfoFromIndexTreeNode. Here it
				// overrides the enabling just done by unlockUI.
				if (m_CurrentOperation.containsAspirateOrDispenseEvent() &&
						m_CurrentOperation.isSequencingOperationSelected()) {
					String errmsg = m_CurrentOperation.getOperationName() + " operation";
					String errinfo = "Sequencing events are disabled";
					Debug.info(this, errmsg + ": " + errinfo);
					BoxerAppWindow.getSharedInstance().displayStatus(errmsg, errinfo);
					m_CurrentOperation.disableSequencingOperation();
					m_PreExperimentCheckBox.setEnabled(false);
					m_PostExperimentCheckBox.setEnabled(false);
					m_EndOfRowColCheckBox.setEnabled(false);
				} else {
					m_PreExperimentCheckBox.setEnabled(true);
					m_PostExperimentCheckBox.setEnabled(true);
					m_EndOfRowColCheckBox.setEnabled(true);
				}

				m_PreExperimentCheckBox.setSelected(m_CurrentOperation.isPreExperimentSelected());
				m_PostExperimentCheckBox.setSelected(m_CurrentOperation.isPostExperimentSelected());
				m_EndOfRowColCheckBox.setSelected(m_CurrentOperation.isEndOfRowColSelected());
			}
		}
		m_NotifyOtherGuy = true;
	}

	/**
	 * Records the lock so later refreshes keep the checkboxes disabled. It also disables the name
	 * field, which stops renaming.
	 */
	public void lockUI() {
		m_UILocked = true;
		m_OperationNameField.setEnabled(false);
		m_PreExperimentCheckBox.setEnabled(false);
		m_PostExperimentCheckBox.setEnabled(false);
		m_EndOfRowColCheckBox.setEnabled(false);
	}
	/**
	 * Clears the lock and enables the name field and all three boxes. The aspirate/dispense rule
	 * is not checked here; only the refresh methods apply it.
	 */
	public void unlockUI() {
		m_UILocked = false;
		m_OperationNameField.setEnabled(true);
		m_PreExperimentCheckBox.setEnabled(true);
		m_PostExperimentCheckBox.setEnabled(true);
		m_EndOfRowColCheckBox.setEnabled(true);
	}

	/**
	 * Surrounding whitespace is dropped, so "  Wash 1 " becomes "Wash 1". The node and the
	 * operation get the same name, and the parent then refreshes the tree so the list shows it.
	 * Nothing happens before a node is bound.
	 */
	private void _updateActionNameInfo () {
		// update the index card and the data
		if (m_CurrentLiquidHandingIndexTreeNode != null) {
			String newName = m_OperationNameField.getText().trim();
			// update index card
			m_CurrentLiquidHandingIndexTreeNode.setNodeName(newName);
			// update data
			m_CurrentOperation.setOperationName(newName);
			m_ParentPanel.updateIndexTreeInfo();
		}
	}
}
