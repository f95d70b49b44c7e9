/*
 * Builds a Swing editor for user-defined wavelength channels: a name, an excitation filter, an
 * emission filter, optional polychroic mirrors and a laser power, all stored through the shared
 * UserDefinedWavelengthConfigInfo. update() loads a channel into the widgets with m_IsListening
 * cleared, so the widgets' own listeners do not write the values back while they load. In the new
 * style layout, choosing a filter, ticking a polychroic or leaving the power field calls
 * saveUserDefinedWavelength(), while Enter or leaving the name field goes through commitNameEdit()
 * to rename. The old style layout instead picks channels from an editable combo box and uses Save
 * and Delete buttons.
 */
package com.api.icsconnector.ui.panels;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.UserDefinedWavelengthConfigInfo;
import com.api.applications.boxer.ui.components.userdefined.BoxerComboBox;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;
import com.api.ui.components.ComboBoxItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.commons.lang3.StringUtils;

public class WavelengthDefinitionPanel extends JPanel
{
	/**
	 * Shared config store, read from and written to by every load, save, rename and delete in this
	 * panel.
	 */
	private final UserDefinedWavelengthConfigInfo m_UserDefinedWavelengthConfigInfo;
	private final BoxerComboBox m_DefinitionNameComboBox;
	private final BoxerComboBox m_ExFilterListComboBox;
	private final BoxerComboBox m_EmFilterListComboBox;
	/**
	 * Holds one checkbox per polychroic mirror, and stays empty when the application has no
	 * polychroic changer, so every loop over it is then a no-op.
	 */
	private ArrayList<PolychroicCheckBox> m_Quads = new ArrayList<>();
	private final JButton m_SaveButton;
	private final JButton m_DeleteButton;
	private final JTextField m_DefinitionNameTextField;
	/**
	 * Name in the text field before the current edit, captured on the first key press and reset to
	 * null by commitNameEdit(); while it is null, a rename does nothing.
	 */
	private String m_OldName = null;

	/**
	 * Chooses between the two layouts: true uses the name combo box plus Save/Delete buttons,
	 * false uses a plain name text field and saves on each change.
	 */
	boolean isOldStylePanel = false;

	/**
	 * Cleared while code sets widget values itself, so the autosave and rename listeners skip
	 * those programmatic changes.
	 */
	boolean m_IsListening = true;
	
	/**
	 * Created only for confocal applications and null otherwise; every use checks for null first,
	 * and a null spinner saves a laser power of -1.
	 */
	private BoxerNumberSpinner m_LaserPowerSpinner = null;
	
	public WavelengthDefinitionPanel()
	{
		super();
		
		m_UserDefinedWavelengthConfigInfo = BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo();

		final Dimension buttonDim = new Dimension(160, UIUtility.getDefaultWidgetHeight());

		m_DefinitionNameComboBox = new BoxerComboBox();
		m_DefinitionNameComboBox.setEditable(true);
		m_DefinitionNameComboBox.setMinimumSize(buttonDim);
		m_DefinitionNameComboBox.setMaximumSize(buttonDim);
		m_DefinitionNameComboBox.setPreferredSize(buttonDim);
		// Fills the name list before the combo's action listener is attached below, so this first
		// fill cannot trigger a channel load.
		refreshDefinitionNameComboBox();
		m_DefinitionNameComboBox.setSelectedIndex(-1);
		// Keeps the name list in step with the store: it is rebuilt only on created and deleted
		// events, not on other event IDs.
		m_UserDefinedWavelengthConfigInfo.addWavelengthDefinitionEventListener(new WavelengthDefinitionListener() {
			@Override
			public void wavelengthDefinitionHandler(WavelengthDefinitionEvent event) {
				switch (event.getEventID()) {
				case WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_CREATED:
				case WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_DELETED:
					refreshDefinitionNameComboBox();
				}
			}
		});
		
		if (isOldStylePanel)
		{
			// In old style the text that save and delete read is whatever is typed into the combo
			// box's own editor.
			m_DefinitionNameTextField = (JTextField) m_DefinitionNameComboBox.getEditor().getEditorComponent();
		}
		else
		{
			m_DefinitionNameTextField = new JTextField();
			m_DefinitionNameTextField.setEditable(true);
			m_DefinitionNameTextField.setMinimumSize(buttonDim);
			m_DefinitionNameTextField.setMaximumSize(buttonDim);
			m_DefinitionNameTextField.setPreferredSize(buttonDim);
		}
		
		// Key handling runs in both layouts, so Enter always commits the name through
		// commitNameEdit().
		m_DefinitionNameTextField.addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent evt)
			{
			}

			@Override
			public void keyPressed(KeyEvent evt)
			{
				// remember the name as it was before editing started
				if(m_OldName == null)
				{
					// Only the first key press after a commit stores the name, so a series of
					// keystrokes keeps the name from before the edit, not a partial one.
					m_OldName = m_DefinitionNameTextField.getText();
				}
			}

			@Override
			public void keyReleased(KeyEvent evt)
			{
				switch(evt.getKeyCode())
				{
				case KeyEvent.VK_ENTER:
					commitNameEdit();
					break;
				default:
					// this is all about letting programmer control when the name has been changed to something that stil needs saving				
					m_ExFilterListComboBox.setEnabled(true);
					m_EmFilterListComboBox.setEnabled(true);
					if (m_Quads.size() > 0)
					{
						for(JCheckBox polychroic : m_Quads)
							 polychroic.setEnabled(true);
					}
					break;
				}
			}});

		
		m_DefinitionNameComboBox.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Loads the channel named by the combo's selection into the widgets through
				// update().
				_userDefinedWavelengthSelected();
			}
		});
		
		m_ExFilterListComboBox = new BoxerComboBox();
		String[] excitationNameList = m_UserDefinedWavelengthConfigInfo.getExFilterNameList();
		for (int i = 0; i < excitationNameList.length; i++)
		{
			// Each filter name is wrapped in a ComboBoxItem; update() later finds the matching
			// entry by building an equal ComboBoxItem from the stored filter name.
			m_ExFilterListComboBox.addItem(new ComboBoxItem(excitationNameList[i], true));
		}
		m_ExFilterListComboBox.setEditable(false);
		m_ExFilterListComboBox.setMinimumSize(buttonDim);
		m_ExFilterListComboBox.setMaximumSize(buttonDim);
		m_ExFilterListComboBox.setPreferredSize(buttonDim);
		m_ExFilterListComboBox.setSelectedIndex(-1);

		m_EmFilterListComboBox = new BoxerComboBox();
		String[] emissionNameList = m_UserDefinedWavelengthConfigInfo.getEmFilterNameList();
		for (int i = 0; i < emissionNameList.length; i++)
		{
			m_EmFilterListComboBox.addItem(new ComboBoxItem(emissionNameList[i], true));
		}
		m_EmFilterListComboBox.setEditable(false);
		m_EmFilterListComboBox.setMinimumSize(buttonDim);
		m_EmFilterListComboBox.setMaximumSize(buttonDim);
		m_EmFilterListComboBox.setPreferredSize(buttonDim);
		m_EmFilterListComboBox.setSelectedIndex(-1);

		
		if (BaseApplication.getInstance().hasPolychroicChanger())
		{
			// add polychroic checkboxes
			for (ICPolychroicMirror pcm : ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorList())
			{
				m_Quads.add(new PolychroicCheckBox(pcm.getName(), pcm.getDisplayedName()));
			}
		}

		// the buttons are only shown in isOldStylePanel mode
		m_SaveButton = new JButton("Save");
		m_SaveButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				saveUserDefinedWavelength();
			}
		});

		m_DeleteButton = new JButton("Delete");
		m_DeleteButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				_deleteUserDefinedWavelength();
			}
		});
		
		BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(100.0,1.0,100.0,2.0);
		if(BaseApplication.getInstance().isConfocal())
		{
			m_LaserPowerSpinner = new BoxerNumberSpinner(model);
	
			m_LaserPowerSpinner.enforceLimits(true);
			m_LaserPowerSpinner.setSmallIncrement(2);
			
			// With the multiplier set to 1, the "0%" pattern prints the stored value as-is, so
			// 75.0 shows as "75%" rather than "7500%".
			DecimalFormat spinnerPctFormatter = new DecimalFormat("0%");
			spinnerPctFormatter.setMultiplier(1);
			NumberFormatter formatter = new NumberFormatter(spinnerPctFormatter);
			formatter.setValueClass(Double.class);
	
			m_LaserPowerSpinner.setNumberFormatter(new DefaultFormatterFactory(formatter));
		}
		
		// start layout
		this.setBorder(GuiUtil.etchedBorder);
		this.setLayout(new BorderLayout());

		JPanel toolbar = new JPanel();
		toolbar.setLayout(new GridBagLayout());
		toolbar.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(16, 0, 16, 0)));
		this.add(toolbar, BorderLayout.NORTH);
		int row = 0;
		// Row 0 of the toolbar: a right-aligned label, then the combo or the text field depending
		// on the layout style.
		toolbar.add(new JLabel("     Name : ", JLabel.RIGHT), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		if (isOldStylePanel)
		{
			toolbar.add(m_DefinitionNameComboBox, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		}
		else
		{
			toolbar.add(m_DefinitionNameTextField, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		}

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBorder(new EtchedBorder());

		this.add(mainPanel, BorderLayout.CENTER);

		int mainRow = 0;
		mainPanel.add(new JLabel("Excitation : ", JLabel.RIGHT), new GridBagConstraints(0, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		mainPanel.add(m_ExFilterListComboBox, new GridBagConstraints(1, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		mainRow++;

		// Blank labels fill empty rows, adding vertical space between the filter rows.
		mainPanel.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		mainRow++;

		mainPanel.add(new JLabel("Emission : ", JLabel.RIGHT), new GridBagConstraints(0, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		mainPanel.add(m_EmFilterListComboBox, new GridBagConstraints(1, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

		mainRow++;
		mainPanel.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

		if (BaseApplication.getInstance().hasPolychroicChanger())
		{
			JPanel polyPanel = new JPanel();
			polyPanel.setBorder(new TitledBorder("Polychroic(s)"));
			polyPanel.setLayout(new GridBagLayout());
			int quadRow = 0;
			int quadCol = 0;
			// two checkboxes per row
			for (JCheckBox quadCheckbox : m_Quads)
			{
				polyPanel.add(quadCheckbox, new GridBagConstraints(quadCol, quadRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 20, 1, 1), 0, 0));
				quadCol++;
				if(quadCol==2)
				{
					quadCol=0;
					quadRow++;
				}
			}
			mainRow++;
			// The polychroic panel spans both grid columns of the main panel.
			mainPanel.add(polyPanel,  new GridBagConstraints(0, mainRow, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		}
		else
		{
			// The laser power row is laid out only when there is no polychroic changer, even
			// though a confocal application with a changer still creates the spinner and saves its
			// value.
			if (BaseApplication.getInstance().isConfocal())
			{
				mainRow++;
				mainPanel.add(new JLabel(" Laser Power: ", JLabel.RIGHT), new GridBagConstraints(0, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
				mainPanel.add(m_LaserPowerSpinner, new GridBagConstraints(1, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
				mainRow++;
				mainPanel.add(new JLabel("      ", JLabel.RIGHT), new GridBagConstraints(0, mainRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
			}
		}
		if (isOldStylePanel)
		{
			JPanel buttonPanel = new JPanel();
			FlowLayout buttonPanelRightJustifyLayout = new FlowLayout();
			buttonPanelRightJustifyLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanel.setLayout(buttonPanelRightJustifyLayout);
			buttonPanel.add(m_SaveButton);
			buttonPanel.add(m_DeleteButton);
			this.add(buttonPanel, BorderLayout.SOUTH);
		}
		else
		{
			// In new style there are no Save/Delete buttons. Selecting a filter, ticking a polychroic,
			// leaving the power field, or leaving the name field saves at once, unless update() is loading values.
			m_EmFilterListComboBox.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					if(m_IsListening)
						saveUserDefinedWavelength();
				}});

			m_ExFilterListComboBox.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					if(m_IsListening)
					{
						saveUserDefinedWavelength();
						// Compares the selected item's wrapped object with "Brightfield" and
						// disables the laser power spinner for that excitation filter; this runs
						// after the save, so it controls only the spinner's enabled state.
						boolean disable = ((ComboBoxItem)m_ExFilterListComboBox.getSelectedItem()).getObject().toString().equals("Brightfield");
						if(m_LaserPowerSpinner != null)
						{
							m_LaserPowerSpinner.setEnabled(!disable);
						}
					}
				}});
			
			for (PolychroicCheckBox quadCheckbox : m_Quads)
			{
				// Checkbox action events come from user clicks, not from setSelected calls, so
				// programmatic ticking in update(), clearSelection() and delete() does not save.
				quadCheckbox.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent arg0)
					{
						if(m_IsListening)
							saveUserDefinedWavelength();
					}});
			}

			if(m_LaserPowerSpinner != null)
			{
				// Listens on the spinner editor's text field, because that field, not the spinner,
				// is the component that gains and loses keyboard focus.
				JTextField laserPowerText = ((JSpinner.DefaultEditor)m_LaserPowerSpinner.getEditor()).getTextField();
				laserPowerText.addFocusListener(new FocusListener() {
					@Override
					public void focusLost(FocusEvent arg0) {
						if (m_IsListening) {
							saveUserDefinedWavelength();
						}
					}
				
					@Override
					public void focusGained(FocusEvent arg0) {
					}
				});
			}
			
			
			m_DefinitionNameTextField.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent arg0) {
					if (m_IsListening) {
						// Leaving the name field commits a pending rename, the same path that
						// Enter takes in the key listener.
						commitNameEdit();
					}
				}
			
				@Override
				public void focusGained(FocusEvent arg0) {
				}
			});
			
		}
	}
	
	// used when oldstylePanel
	private void _userDefinedWavelengthSelected()
	{
		// May be null when the selection is cleared, and the store's lookup result goes to
		// update() without a check, so a null result takes update()'s new-channel branch.
		String userDefinedWavelengthName = (String) m_DefinitionNameComboBox.getSelectedItem();
		UserDefinedWavelength userDefinedWavelength = m_UserDefinedWavelengthConfigInfo.getUserDefinedWavelengthByName(userDefinedWavelengthName);
		update(userDefinedWavelength);
	}

	/**
	 * Returns false only when a new style rename was rejected; an old style commit is a plain save
	 * and always returns true.
	 */
	public boolean commitNameEdit()
	{
		// returns false if has an error because of edit, true otherwise
		boolean gooddata = true;
		if(isOldStylePanel)
		{
			saveUserDefinedWavelength();
		}
		else
		{
			// Example: m_OldName "GFP" and text "GFP2" rename the channel; if "GFP2" already
			// exists, a dialog appears, the field goes back to "GFP" and false is returned.
			gooddata = renameUserDefinedWavelength(m_OldName);
			if(gooddata)
			{
				// Clearing it lets the next key press capture the committed name as the new
				// starting point.
				m_OldName = null;  // force load of old name next time			
			}
			else
			{
				// put back old name
				m_DefinitionNameTextField.setText(m_OldName);
				m_OldName = null;  // force load of old name next time
			}
		}
		
		return gooddata;
	}

	/**
	 * Does nothing and returns true unless both names are non-empty and differ, so it is a no-op
	 * when no key was pressed since the last commit.
	 */
	public boolean renameUserDefinedWavelength(String oldName)
	{
		String newName = m_DefinitionNameTextField.getText().trim();
		if ((newName != null) && (!newName.equals("")) && (oldName != null) && (!oldName.isEmpty()) && !newName.equals(oldName)
		)
		{
			// Checks the new name against existing channels first and refuses it if the name is
			// already taken, leaving the store untouched.
			UserDefinedWavelength existingWavelength = m_UserDefinedWavelengthConfigInfo.getUserDefinedWavelengthByName(newName);
			if(existingWavelength != null)
			{
				// new name isn't unique
		    	JOptionPane.showMessageDialog(this, "The channel name '"+ newName+"'  is already in use. \nPlease use a different name.", "Could not save the channel", JOptionPane.ERROR_MESSAGE);
		    	m_DefinitionNameTextField.requestFocus();
		    	return false;
			}
			
			// Reads both filter selections by casting to ComboBoxItem, so both combos need a
			// selection when a real rename reaches this point.
			String exName = ((ComboBoxItem) m_ExFilterListComboBox.getSelectedItem()).getObject().toString();
			String emName = ((ComboBoxItem) m_EmFilterListComboBox.getSelectedItem()).getObject().toString();
			// A '|' is refused in names here and in saveUserDefinedWavelength, keeping both paths
			// under the same naming rule.
			if(newName.contains("|"))
			{
		    	JOptionPane.showMessageDialog(this, "The channel name '"+ newName+"'  must not contain the '|' character. \nPlease use a different name.", "Could not save the channel", JOptionPane.ERROR_MESSAGE);
		    	m_DefinitionNameTextField.requestFocus();
		    	return false;				
			}
			// save current value in case of conflict
			String previousSelection = (String) m_DefinitionNameComboBox.getSelectedItem();
			
			int laserPower = -1;
			if(m_LaserPowerSpinner != null)
			{
				laserPower = ((Number)m_LaserPowerSpinner.getValue()).intValue();
			}

			// put into object
			m_UserDefinedWavelengthConfigInfo.renameUserDefinedWavelength(oldName, newName);
			}
		return true;
	}

	/**
	 * Writes the widget values to the store under the name in the text field; old style shows a
	 * dialog on success, while in new style success is silent.
	 */
	public void saveUserDefinedWavelength()
	{
		String newName = m_DefinitionNameTextField.getText().trim();
		// A blank name, after trimming, saves nothing and shows no message.
		if ((newName != null) && (!newName.equals("")))
		{
			// Returns silently while either filter is still unselected, so a partly filled new
			// channel is not saved until both filters are set.
			if (m_ExFilterListComboBox.getSelectedItem() == null || m_EmFilterListComboBox.getSelectedItem() == null)
			{
				return;
			}
			String exName = ((ComboBoxItem) m_ExFilterListComboBox.getSelectedItem()).getObject().toString();
			String emName = ((ComboBoxItem) m_EmFilterListComboBox.getSelectedItem()).getObject().toString();

		if(newName.contains("|"))
		{
	    	JOptionPane.showMessageDialog(this, "The channel name '"+ newName+"'  must not contain the '|' character. \nPlease use a different name.", "Could not save the channel", JOptionPane.ERROR_MESSAGE);
	    	m_DefinitionNameTextField.requestFocus();
	    	return;				
		}
			// save current value in case of conflict
			String previousSelection = (String) m_DefinitionNameComboBox.getSelectedItem();
			
			// A value of -1 means no laser power spinner exists; otherwise the spinner value is
			// cut to an int, for example 75.0 becomes 75.
			int laserPower = -1;
			if(m_LaserPowerSpinner != null)
			{
				laserPower = ((Number)m_LaserPowerSpinner.getValue()).intValue();
			}
			
			// now create a list of polychroics
			ArrayList<String> polyStringList = new ArrayList<>();
			for (PolychroicCheckBox cb : m_Quads)
			{
				if (cb.isSelected())
				{
					// getName() gives the displayed name stored in PolychroicCheckBox, and
					// update() compares against the same names when it ticks boxes.
					polyStringList.add(cb.getName());
				}
			}
			String polyString = null;
			if (polyStringList.size() > 0)
			{
				// Ticked mirrors are joined with commas, for example "A,C"; with none ticked, null
				// is passed instead of an empty string.
				polyString = StringUtils.join(polyStringList.iterator(), ",");
			}
			
			// put into object
			int saveCode = m_UserDefinedWavelengthConfigInfo.saveUserDefinedWavelength(newName, exName, emName, polyString, laserPower);
			// Code 1 means the channel is read-only and code 2 means the name belongs to a system
			// channel shortcut; any other code is treated as success.
			switch (saveCode)
			{
			default:
				if(isOldStylePanel)
				{
					// Re-selects the name that was selected before the save, then confirms the
					// save with a dialog.
					m_DefinitionNameComboBox.setSelectedItem(previousSelection);
					JOptionPane.showMessageDialog(this, "Channel '" + newName + "' has been saved.", "Saved", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case 1:
				JOptionPane.showMessageDialog(this, "The channel, '" + newName + "' is READ ONLY. \nPlease use a different name.", "Cannot save READ ONLY channel", JOptionPane.ERROR_MESSAGE);
				break;
			case 2:
				JOptionPane.showMessageDialog(this, "The channel name, '" + newName + "' is used by a system defined channel shortcut.\nPlease use a different name.", "Cannot save READ ONLY channel", JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}

	/**
	 * Deletes the channel whose name is in the text field; delete() itself shows the dialog when
	 * the channel is read-only.
	 */
	private void _deleteUserDefinedWavelength()
	{
		String newName = m_DefinitionNameTextField.getText().trim();
		if ((newName != null) && (!newName.equals("")))
		{
			UserDefinedWavelength udw = m_UserDefinedWavelengthConfigInfo.getUserDefinedWavelengthByName(newName);
			// An unknown name deletes nothing and shows no message.
			if (udw != null)
			{
				delete(udw);
			}
		}
	}

	/**
	 * Rebuilds the name list from the store with the combo's action listeners detached, so
	 * removing and adding items does not call _userDefinedWavelengthSelected() and load a channel
	 * in the middle of the rebuild.
	 */
	private void refreshDefinitionNameComboBox()
	{
		// turn off the listener while the items are replaced
		ActionListener[] actionListeners = m_DefinitionNameComboBox.getActionListeners();
				
		for(ActionListener actionListener : actionListeners)
		{
			m_DefinitionNameComboBox.removeActionListener(actionListener);
		}
		
		// now refresh the view
		int previousIndex = m_DefinitionNameComboBox.getSelectedIndex();
		m_DefinitionNameComboBox.removeAllItems();
		List<UserDefinedWavelength>userDefinedWavelengthList = m_UserDefinedWavelengthConfigInfo.getUserDefinedWavelengthList();
		for (UserDefinedWavelength userDefinedWavelength : userDefinedWavelengthList)
		{
			m_DefinitionNameComboBox.addItem(userDefinedWavelength.getName());
		}
		// Adding items can itself make a selection, so when nothing was selected before, the
		// selection is cleared again; any other earlier index is not restored.
		if(previousIndex == -1)
		{
			m_DefinitionNameComboBox.setSelectedIndex(previousIndex); // if not selected the comboboximpl will treat as always selected
		}

		// turn on the listener again
		for(ActionListener actionListener : actionListeners)
		{
			m_DefinitionNameComboBox.addActionListener(actionListener);
		}
	}

	/**
	 * Clears the form for a new channel; the spinner returns to 100 and all polychroic boxes are
	 * unticked.
	 */
	public void clearSelection()
	{
		// Only the combo resets are guarded, because those fire action events; checkbox
		// setSelected and spinner setValue do not reach the autosave listeners.
		m_IsListening = false;
		m_DefinitionNameComboBox.setSelectedIndex(-1);
		m_ExFilterListComboBox.setSelectedIndex(-1);
		m_EmFilterListComboBox.setSelectedIndex(-1);
		m_IsListening = true;
		if (m_Quads.size() > 0)
		{
			for (JCheckBox quadCheckbox : m_Quads)
				quadCheckbox.setSelected(false);
		}
		if(m_LaserPowerSpinner != null)
		{
			m_LaserPowerSpinner.setValue(100);
		}
	}

	/**
	 * Refuses read-only channels with a dialog; otherwise removes the channel from the store and
	 * resets the form.
	 */
	public void delete(UserDefinedWavelength wavelengthObject)
	{
		if (wavelengthObject != null)
		{
			if (wavelengthObject.isOnlyReadable())
			{
				JOptionPane.showMessageDialog(this, "Cannot delete READ ONLY channel " + wavelengthObject.getName(), "Deletion is not allowed", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// turn off the listener while the selection is reset
				ActionListener[] actionListeners = m_DefinitionNameComboBox.getActionListeners();

				for(ActionListener actionListener : actionListeners)
				{
					m_DefinitionNameComboBox.removeActionListener(actionListener);
				}

				// The store may fire a deleted event here, which rebuilds the name list through
				// refreshDefinitionNameComboBox() before the fields are reset.
				m_UserDefinedWavelengthConfigInfo.deleteUserDefinedWavelength(wavelengthObject.getName());
				m_IsListening = false;
				m_DefinitionNameComboBox.setSelectedIndex(-1);
				m_ExFilterListComboBox.setSelectedIndex(-1);
				m_EmFilterListComboBox.setSelectedIndex(-1);
				m_IsListening = true;
				if (m_Quads.size() > 0)
				{
					// After a delete every polychroic box is left ticked, while clearSelection()
					// leaves them all unticked.
					for (JCheckBox quadCheckbox : m_Quads)
						quadCheckbox.setSelected(true);
				}

				//now turn the listener back on
				for(ActionListener actionListener : actionListeners)
				{
					m_DefinitionNameComboBox.addActionListener(actionListener);
				}
				
				if(m_LaserPowerSpinner != null)
				{
					m_LaserPowerSpinner.setValue(100);
				}
			}
		}
	}

	/**
	 * Fills the widgets from a channel, or with null unlocks them for a new one; the try/finally
	 * restores m_IsListening even if loading throws.
	 */
	public void update(UserDefinedWavelength udw)
	{
		m_IsListening = false;
		try
		{
			if(udw != null)
			{
				if(!isOldStylePanel)
				{
					m_DefinitionNameTextField.setText(udw.getName());
				}
				
				// getIndexOf returns -1 when no item equals the built ComboBoxItem, which leaves
				// that combo with no selection.
				m_ExFilterListComboBox.setSelectedIndex(((DefaultComboBoxModel) m_ExFilterListComboBox.getModel()).getIndexOf(new ComboBoxItem(udw.getExFilterName(), true)));
				m_EmFilterListComboBox.setSelectedIndex(((DefaultComboBoxModel) m_EmFilterListComboBox.getModel()).getIndexOf(new ComboBoxItem(udw.getEmFilterName(), true)));
				if (m_Quads.size() > 0)
				{
					List<String>activePolychroics = udw.getPolychroics();
					// A channel with no polychroics unticks every box; otherwise a box is ticked
					// only if its name is in the channel's list.
					if(activePolychroics.size() > 0)
					{
						for (PolychroicCheckBox quadCheckbox : m_Quads)
						{
							quadCheckbox.setSelected(activePolychroics.contains(quadCheckbox.getName()));
						}
					}
					else
					{
						for (JCheckBox quadCheckbox : m_Quads)
						{
							quadCheckbox.setSelected(false);
						}
					}
				}

				if(m_LaserPowerSpinner != null)
				{
					m_LaserPowerSpinner.setValue(udw.getLaserPower_pct());
				}

				// enablement
				if(udw.isOnlyReadable())
				{
					if(!isOldStylePanel)
					{
						m_DefinitionNameTextField.setEnabled(false);
					}
					m_ExFilterListComboBox.setEnabled(false);
					m_EmFilterListComboBox.setEnabled(false);
					for (JCheckBox quadCheckbox : m_Quads)
						quadCheckbox.setEnabled(false);
					if(m_LaserPowerSpinner != null)
					{
						m_LaserPowerSpinner.setEnabled(false);
					}
				}
				else
				{
					if(!isOldStylePanel)
					{
						m_DefinitionNameTextField.setEnabled(true);
					}
					m_ExFilterListComboBox.setEnabled(true);
					m_EmFilterListComboBox.setEnabled(true);
					for (JCheckBox quadCheckbox : m_Quads)
						quadCheckbox.setEnabled(true);
					Object selItem = m_ExFilterListComboBox.getSelectedItem();
					// Checks the selected item's own string form for "Brightfield", unlike the
					// excitation listener, which checks the wrapped object; a null selection keeps
					// the spinner enabled.
					boolean disable = selItem != null && selItem.toString().equals("Brightfield");
					if(m_LaserPowerSpinner != null)
					{
						m_LaserPowerSpinner.setEnabled(!disable);
					}
				}
			}
			else
			{
				// this is a new item so enable editing
				if(!isOldStylePanel)
				{
					m_DefinitionNameTextField.setEnabled(true);
				}
				m_ExFilterListComboBox.setEnabled(true);
				m_EmFilterListComboBox.setEnabled(true);
				for (JCheckBox quadCheckbox : m_Quads)
					quadCheckbox.setEnabled(true);
				if(m_LaserPowerSpinner != null)
				{
					m_LaserPowerSpinner.setEnabled(true);
				}
			}
		}
		finally
		{
			m_IsListening = true;
		}
	}


	/**
	 * This class keeps the polychroic's displayed name on the JCheckBox so the selection can be saved.
	 */
	private class PolychroicCheckBox extends JCheckBox
	{		
		private String m_Name = null;
		
		/**
		 * Labels the checkbox with the displayed name and also stores it as m_Name, so getName()
		 * returns the displayed name, not the first argument.
		 */
		public PolychroicCheckBox(String name, String displayedname)
		{
			super(displayedname);
			m_Name = displayedname;
		}
		
		@Override
		public String getName()
		{
			return m_Name;
		}
	}


}
