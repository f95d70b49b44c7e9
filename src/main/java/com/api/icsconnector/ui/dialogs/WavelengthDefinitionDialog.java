/*
 * Lets the user define named channels, each pairing one excitation filter, one emission filter and
 * optionally a polychroic mirror, using names read from the scanner's current filter set and
 * mirror list. Construction parses saved definitions from a preference string, keeps those whose
 * names match the scanner, and lists their names in an editable combo box. Save, Enter in the name
 * editor, and Delete update the in-memory list, send a created, modified or deleted event to
 * registered listeners, and rewrite the preference string from every entry that is not read-only.
 * Entries reporting isOnlyReadable are shown but can be neither changed nor deleted. The
 * m_NotifyOtherGuy flag is cleared while code changes widgets, and only the polychroic check box
 * listener checks it.
 */
package com.api.icsconnector.ui.dialogs;

import com.api.framework.util.Debug;
import com.api.icsconnector.ICSConnectorPreferences;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICPolychroicMirrorList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Shared instance of this dialog could be got by calling 
 * getSharedInstance() static method, then we could add 
 * event listeners.
 * <br><br>
 * Please run setSystemDefinedWavelengthList to load
 * additional wavelength definitions.
 */
public class WavelengthDefinitionDialog extends javax.swing.JDialog
{
	/**
	 * The one dialog built lazily by either getSharedInstance overload; once it exists, a parent
	 * passed later is ignored.
	 */
	private static WavelengthDefinitionDialog	s_Instance = null;
	
	private final ICScanner			m_ICScanner;
	private final ICFilterWheel		m_ExFilterWheel;
	private final ICFilterWheel		m_EmFilterWheel;
	private final ICPolychroicMirrorList m_ICPolychroicMirrorList;
	/**
	 * Emission filter names in wheel order, captured once at construction; all later existence
	 * checks compare against this array with exact, case-sensitive equals, so filter changes on
	 * the scanner afterwards are not seen.
	 */
	private final String[]			m_EmFilterNameList;
	private final String[]			m_ExFilterNameList;
	/**
	 * Mirror display names in list order, or null when the scanner has no mirror list.
	 */
	private String[]				m_PolychroicNameList;
	
	/**
	 * Holds both entries parsed from preferences and entries appended by
	 * setSystemDefinedWavelengthList; name lookups walk it from the start and take the first
	 * case-insensitive match.
	 */
	private Vector<UserDefinedWavelength>		m_UserDefinedWavelengthList = null;
	
	/**
	 * Registered listeners, guarded by this dialog's lock
	 */
	private Vector<WavelengthDefinitionListener>	m_EventListeners = null;
	
	/**
	 * Passed to GuiUtil.centerWindow along with the height; the dialog is then made non-resizable,
	 * so this size is fixed.
	 */
	private final int					m_DialogWidth  = 340;
	private final int					m_DialogHeight = 270;
	
	/**
	 * Item 0 is always the blank entry used to start a new definition; newly saved names are
	 * inserted at index 1, just after it.
	 */
	private final JComboBox				m_DefinitionNameComboBox;
	private final JComboBox				m_ExFilterListComboBox;
	private final JComboBox				m_EmFilterListComboBox;
	private final JComboBox				m_PolychroicComboBox;
	private final JCheckBox				m_PolychroicCheckBox;
	private final JButton				m_SaveButton;
	private final JButton				m_DeleteButton;
	/**
	 * Save and delete read the name from this editor text rather than from the selected item, so
	 * text typed but not committed is still used.
	 */
	private final JTextField			m_DifinitionNameTextField;
	
	/**
	 * When the value is false, doesn't handle GUI events
	 */
	private boolean m_NotifyOtherGuy = false;
	
	/**
	 * To automatically generate a shared instance of this class, 
	 * and this instance would only be generated once
	 * 
	 * @param parent
	 * @return
	 */
	public static synchronized WavelengthDefinitionDialog getSharedInstance(javax.swing.JFrame parent)
	{
		// Both overloads synchronize on the class, so two threads cannot build two dialogs.
		if (s_Instance == null)
		{
			WavelengthDefinitionDialog tempDialog;
			tempDialog = new WavelengthDefinitionDialog(parent);
			s_Instance = tempDialog;
		}
		
		return s_Instance;
	}
	
	/**
	 * To automatically generate a shared instance of this class, 
	 * and this instance would only be generated once
	 */
	public static synchronized WavelengthDefinitionDialog getSharedInstance()
	{
		// Same as the other overload with no owner frame; whichever overload runs first decides
		// the parent.
		if (s_Instance == null)
		{
			WavelengthDefinitionDialog tempDialog;
			tempDialog = new WavelengthDefinitionDialog(null);
			s_Instance = tempDialog;
		}
		
		return s_Instance;
	}
	
	/**
	* Creates new form WavelengthDefinitionDialog
	*/
	private WavelengthDefinitionDialog(javax.swing.JFrame parent)
	{
		// A null parent gives the dialog Swing's shared hidden owner frame.
		super(parent);
		// The filter wheels and mirror list are fetched once; every name array below is a snapshot
		// of them.
		m_ICScanner = ICScanner.getSharedInstance();
		//   get the filter set of current user -- by scanner, not preference
		m_EmFilterWheel = m_ICScanner.getFilterSet().getEmFilterWheel();
		m_ExFilterWheel = m_ICScanner.getFilterSet().getExFilterWheel();
		
		m_ICPolychroicMirrorList = m_ICScanner.getICPolychroicMirrorList();
		
		// The array is sized and filled by index, so position i holds the name of the filter at
		// wheel position i.
		m_EmFilterNameList = new String[m_EmFilterWheel.getNumberOfFilters()];
		for (int i = 0; i < m_EmFilterWheel.getNumberOfFilters(); i++)
		{
			ICFilter tempFilter = m_EmFilterWheel.getFilterAt(i);
			m_EmFilterNameList[i] = tempFilter.getFilterName();
		}	
		
		m_ExFilterNameList = new String[m_ExFilterWheel.getNumberOfFilters()];
		for (int i = 0; i < m_ExFilterWheel.getNumberOfFilters(); i++)
		{
			ICFilter tempFilter = m_ExFilterWheel.getFilterAt(i);
			m_ExFilterNameList[i] = tempFilter.getFilterName();
		}
		
		// With no mirror list the polychroic name list stays null. The polychroic combo box is
		// then built empty, and _isPolychroicNameExist returns false for every name.
		if (m_ICPolychroicMirrorList != null)
		{
			// Raw Vector whose elements are cast to ICPolychroicMirror; the display name, not the
			// object, is what definitions store and compare.
			Vector polychroicMirrorList = m_ICPolychroicMirrorList.getPolychroicMirrorList();
			m_PolychroicNameList = new String[polychroicMirrorList.size()];
			for (int i = 0; i < polychroicMirrorList.size(); i++)
			{
				ICPolychroicMirror icPolychroicMirror = (ICPolychroicMirror) polychroicMirrorList.elementAt(i);
				m_PolychroicNameList[i] = icPolychroicMirror.getDisplayedName();
			}
		}
		
		// Both vectors must exist before the preference parse on the next call, which clears and
		// fills the definition list.
		m_UserDefinedWavelengthList = new Vector<UserDefinedWavelength>();
		m_EventListeners            = new Vector<WavelengthDefinitionListener>();
		
		// The combo boxes do not exist yet, so this only fills m_UserDefinedWavelengthList.
		_retrieveUserDefinedWavelengthsFromPreference();
		
		this.setTitle("Channel Manager");
		//center the dialog with the given width and height
		GuiUtil.centerWindow(this, m_DialogWidth,m_DialogHeight);
		this.setResizable(false);
		// Width 160 with the platform widget height; minimum, maximum and preferred are all set to
		// it so every combo box lays out at the same size.
		Dimension widgetSize = new Dimension(160, UIUtility.getDefaultWidgetHeight());
		
		
		//combo box definition that contained user defined wavelengths
		m_DefinitionNameComboBox = new javax.swing.JComboBox();
		m_DefinitionNameComboBox.setEditable(true);
		m_DefinitionNameComboBox.setMinimumSize(widgetSize);
		m_DefinitionNameComboBox.setMaximumSize(widgetSize);
		m_DefinitionNameComboBox.setPreferredSize(widgetSize);
		
		//always put blank item in this combo box, 
		//user may use the blank item to define a new user defined wavelength
		m_DefinitionNameComboBox.addItem("");
		
		// Each entry is re-checked by _wavelengthIsValid, which logs a warning when it rejects
		// one; a rejected entry stays in the list but gets no combo item.
		for (int i = 0; i < m_UserDefinedWavelengthList.size(); i++)
		{
			UserDefinedWavelength userDefinedWavelength = m_UserDefinedWavelengthList.elementAt(i);
			if (_wavelengthIsValid(userDefinedWavelength))
			{
				m_DefinitionNameComboBox.addItem(userDefinedWavelength.getName());
			}
		}
		// Assumes the combo box's default editor, whose component is a JTextField.
		m_DifinitionNameTextField = (JTextField) m_DefinitionNameComboBox.getEditor().getEditorComponent();
		//when user hit enter, save current edited text to combo box
		m_DifinitionNameTextField.addKeyListener(new java.awt.event.KeyListener()
		{
			@Override
			public void keyTyped(java.awt.event.KeyEvent ke)
			{
			}

			@Override
			public void keyPressed(java.awt.event.KeyEvent ke)
			{
			}

			// Reacts on key release, so Enter saves whatever text is in the editor at that moment.
			@Override
			public void keyReleased(java.awt.event.KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
				{
					_saveUserDefinedWavelength();
				}
			}
		});
		// This listener does not check m_NotifyOtherGuy, so it runs on every action event the
		// combo box fires, including selection changes made by code.
		m_DefinitionNameComboBox.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				_userDefinedWavelengthSelected();
			}
		});
		
		
		//combo box definition that list all ex-filter
		m_ExFilterListComboBox = new javax.swing.JComboBox(m_ExFilterNameList);
		m_ExFilterListComboBox.setEditable(false);
		m_ExFilterListComboBox.setMinimumSize(widgetSize);
		m_ExFilterListComboBox.setMaximumSize(widgetSize);
		m_ExFilterListComboBox.setPreferredSize(widgetSize);
		
		//combo box definition that list all em-filter
		m_EmFilterListComboBox = new javax.swing.JComboBox(m_EmFilterNameList);
		m_EmFilterListComboBox.setEditable(false);
		m_EmFilterListComboBox.setMinimumSize(widgetSize);
		m_EmFilterListComboBox.setMaximumSize(widgetSize);
		m_EmFilterListComboBox.setPreferredSize(widgetSize);
		
		//combo box list that all avaliable polychroic mirror
		m_PolychroicComboBox = new javax.swing.JComboBox(m_PolychroicNameList != null ? m_PolychroicNameList : new String[0]);
		m_PolychroicComboBox.setEditable(false);
		m_PolychroicComboBox.setMinimumSize(widgetSize);
		m_PolychroicComboBox.setMaximumSize(widgetSize);
		m_PolychroicComboBox.setPreferredSize(widgetSize);
		
		//check box whose status determines if there're polychroic in current user defined wavelength
		m_PolychroicCheckBox = new javax.swing.JCheckBox("Polychroic");
		// Enables the mirror combo box only while the box is checked, and does nothing while
		// m_NotifyOtherGuy is false.
		m_PolychroicCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				if (m_NotifyOtherGuy)
				{
					if(m_PolychroicCheckBox.isSelected())
					{
						m_PolychroicComboBox.setEnabled(true);
					}
					else
					{
						m_PolychroicComboBox.setEnabled(false);
					}
				}
			}
		});
		
		//button whose function is saving current filter name combination to preference
		m_SaveButton = new javax.swing.JButton("Save");
		m_SaveButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				_saveUserDefinedWavelength();
			}
		});
		
		//button whose function is deleting current filter name combination from preference
		m_DeleteButton = new javax.swing.JButton("Delete");
		m_DeleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				_deleteUserDefinedWavelength();
			}
		});
		
		//main GUI layout part
		//outermost layer
		java.awt.Container contentPane = this.getContentPane();

		//first inner layer
		javax.swing.JPanel mainAreaPanel = new javax.swing.JPanel();
		// BorderLayout: name row in NORTH, filter and mirror rows in CENTER, buttons in SOUTH.
		mainAreaPanel.setBorder(GuiUtil.etchedBorder);
		mainAreaPanel.setLayout(new java.awt.BorderLayout());
		contentPane.add(mainAreaPanel, java.awt.BorderLayout.CENTER);	
		
		//first inner layer - upper layout
		javax.swing.JPanel upper1Panel = new javax.swing.JPanel();
		upper1Panel.setLayout(new java.awt.GridBagLayout());
		upper1Panel.setBorder(new javax.swing.border.CompoundBorder(new EtchedBorder(), new EmptyBorder(16,0,16,0)));
		mainAreaPanel.add(upper1Panel, java.awt.BorderLayout.NORTH);
		
		// GridBag rows: labels go in column 0 and widgets in column 1.
		int row = 0;
		upper1Panel.add(new javax.swing.JLabel("          Name : ",javax.swing.JLabel.RIGHT), 
			new java.awt.GridBagConstraints(0,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
		upper1Panel.add(m_DefinitionNameComboBox,
			new java.awt.GridBagConstraints(1,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
		
		//first inner layer - center layout
		javax.swing.JPanel upper2Panel = new javax.swing.JPanel();
		upper2Panel.setLayout(new java.awt.GridBagLayout());
		upper2Panel.setBorder(new javax.swing.border.EtchedBorder());
		mainAreaPanel.add(upper2Panel, java.awt.BorderLayout.CENTER);
		
		row = 0;
		upper2Panel.add(new javax.swing.JLabel("Excitation : ",javax.swing.JLabel.RIGHT), 
			new java.awt.GridBagConstraints(0,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
		upper2Panel.add(m_ExFilterListComboBox,
			new java.awt.GridBagConstraints(1,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));	
			
		// Blank labels fill the odd rows as vertical spacing between the Excitation, Emission and
		// Polychroic rows.
		row++;
		upper2Panel.add(new javax.swing.JLabel("      ",javax.swing.JLabel.RIGHT), 
			new java.awt.GridBagConstraints(0,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
			
		row++;
		upper2Panel.add(new javax.swing.JLabel("Emission : ",javax.swing.JLabel.RIGHT), 
			new java.awt.GridBagConstraints(0,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
		upper2Panel.add(m_EmFilterListComboBox,
			new java.awt.GridBagConstraints(1,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
			
		row++;
		upper2Panel.add(new javax.swing.JLabel("      ",javax.swing.JLabel.RIGHT), 
			new java.awt.GridBagConstraints(0,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
			
		row++;
		// The check box sits in the label column so it lines up with the Excitation and Emission
		// labels.
		upper2Panel.add(m_PolychroicCheckBox,
			new java.awt.GridBagConstraints(0,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
		upper2Panel.add(m_PolychroicComboBox,
			new java.awt.GridBagConstraints(1,row,1,1,0.0,0.0,java.awt.GridBagConstraints.WEST,
			java.awt.GridBagConstraints.BOTH,new java.awt.Insets(1,1,1,1),0,0));
			
		//first inner layer - lower layout
		javax.swing.JPanel lowerPanel = new javax.swing.JPanel();
		lowerPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));
		mainAreaPanel.add(lowerPanel, java.awt.BorderLayout.SOUTH);
		
		lowerPanel.add(m_SaveButton);
		lowerPanel.add(m_DeleteButton);
		
		//everything's well done, then we can handle action event
		m_NotifyOtherGuy = true;
	}
	
	/**
	 * A registered listener could handle the event triggered by this dialog.
	 */
	public synchronized void addWavelengthDefinitionEventListener(WavelengthDefinitionListener wavelengthDefinitionListener)
	{
		// Vector accepts duplicates, so a listener added twice is notified twice per event.
		m_EventListeners.addElement(wavelengthDefinitionListener);
	}
	
	public synchronized void removeWavelengthDefinitionEventListener(WavelengthDefinitionListener wavelengthDefinitionListener)
	{
		// Removes only the first matching registration.
		m_EventListeners.removeElement(wavelengthDefinitionListener);
	}
	
	/**
	 * Inform all listeners about the event
	 */
	private void _notifyEvent(WavelengthDefinitionEvent wavelengthProfileEvent)
	{
		// The list is copied under the lock, then listeners run outside it in registration order
		// on the caller's thread; a listener that adds or removes listeners does not disturb this
		// loop.
		Vector listeners;
		synchronized (this)
		{
			listeners = (Vector) m_EventListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++)
		{
			WavelengthDefinitionListener l = (WavelengthDefinitionListener) listeners.elementAt(i);
			l.wavelengthDefinitionHandler(wavelengthProfileEvent);
		}
	}

	/**
	 * Reset the filter selection of this dialog from the 
	 * currently selected wavelength name.
	 */
	public void refresh()
	{
		// For a blank or unknown name this enables all four filter controls instead of applying a
		// selection.
		_userDefinedWavelengthSelected();
	}
	
	/**
	 * Append the valid wavelengths of the input to the 
	 * current wavelength list.
	 */
	public void setSystemDefinedWavelengthList(Vector<UserDefinedWavelength> userDefinedWavelengthList)
	{
		// Cleared while names are added and restored to true at the end.
		m_NotifyOtherGuy = false;
		
		// Null or empty input changes nothing; entries are appended without checking for duplicate
		// names, so a later entry whose name matches an earlier one, ignoring case, is never found
		// by name.
		if (userDefinedWavelengthList != null && userDefinedWavelengthList.size() > 0)
		{
			for (int i = 0; i < userDefinedWavelengthList.size(); i++)
			{
				UserDefinedWavelength systemDefinedWavelength = userDefinedWavelengthList.elementAt(i);
				if (_wavelengthIsValid(systemDefinedWavelength))
				{
					// These entries are written out on the next save only if isOnlyReadable is
					// false, since the preference writer skips read-only ones.
					m_UserDefinedWavelengthList.addElement(systemDefinedWavelength);
					m_DefinitionNameComboBox.addItem(systemDefinedWavelength.getName());
				}
			}
		}
		
		m_NotifyOtherGuy = true;
	}
	
	/**
	 * retrieve user profile filter wavelength information from preference
	 */
	private void _retrieveUserDefinedWavelengthsFromPreference()
	{
		// Cleared first so a repeat parse does not duplicate entries.
		m_UserDefinedWavelengthList.removeAllElements();
		
		ICSConnectorPreferences preferences = ICSConnectorPreferences.getSharedInstance();
		// Records are separated by ';', and each is name=ex|em or name=ex|em|mirror; for example
		// "Ch1=A|B;Ch2=C|D|M;" yields Ch1 with A and B and no mirror, and Ch2 with mirror M,
		// provided those names exist on the scanner.
		String userDefinedWavelengthString = preferences.getPreferenceString(ICSConnectorPreferences.PREF_KEY_USER_DEFINED_WAVELENGTHS, "");
		
		if (userDefinedWavelengthString != null && !userDefinedWavelengthString.trim().equals(""))
		{
			StringTokenizer stringTokenizerWavelengths = new StringTokenizer(userDefinedWavelengthString, ";");
			
			while (stringTokenizerWavelengths.hasMoreTokens())
			{
				String tempWavelengthString = stringTokenizerWavelengths.nextToken();
				StringTokenizer stringTokenizerTempWavelength = new StringTokenizer(tempWavelengthString, "=");
				
				// Exactly one '=' split is needed; StringTokenizer drops empty tokens, so "=A|B"
				// gives one token and the record is skipped, as is any record with a second '='.
				if (stringTokenizerTempWavelength.countTokens() == 2)
				{
					String tempName = stringTokenizerTempWavelength.nextToken().trim();
					String tempFilterString = stringTokenizerTempWavelength.nextToken().trim();
					
					StringTokenizer tempStringTokenizer = new StringTokenizer(tempFilterString, "|");
					int tempTokenNum = tempStringTokenizer.countTokens();
					// Two tokens mean no mirror and three mean one mirror; any other count drops
					// the record.
					if (tempTokenNum == 2 || tempTokenNum == 3)
					{
						String tempExFilterName = tempStringTokenizer.nextToken().trim();
						String tempEmFilterName = tempStringTokenizer.nextToken().trim();
						// Either filter name missing from the scanner drops the record without
						// logging, unlike _wavelengthIsValid.
						if (_isExFilterNameExist(tempExFilterName) && _isEmFilterNameExist(tempEmFilterName))
						{
							UserDefinedWavelength tempUserDefinedWavelength = new UserDefinedWavelength(tempName, tempExFilterName, tempEmFilterName);
							
							boolean allPolychroicValid = true;
							if (tempTokenNum == 3)
							{
								String tempPolychroicString = tempStringTokenizer.nextToken().trim();
								
								// An unknown mirror name drops the whole record rather than
								// keeping it without a mirror.
								if ((tempPolychroicString != null && !tempPolychroicString.trim().equals("")) && _isPolychroicNameExist(tempPolychroicString))
								{
									tempUserDefinedWavelength.setPolychroics(tempPolychroicString);
								}
								else
								{
									allPolychroicValid = false;
								}
							}
							
							if (allPolychroicValid)
							{
								m_UserDefinedWavelengthList.addElement(tempUserDefinedWavelength);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * user selected a different user defined wavelength
	 */
	private void _userDefinedWavelengthSelected()
	{
		// Cleared for the whole update and set back to true at the end.
		m_NotifyOtherGuy = false;
		
		String selectedWavelengthName = (String)m_DefinitionNameComboBox.getSelectedItem();
		// Text typed without a match, the blank item, or a null selection all give null here,
		// leading to the else branch.
		UserDefinedWavelength requiredWavelength = getUserDefinedWavelengthByName(selectedWavelengthName);
		if (requiredWavelength != null)
	    {
			// A name not in a non-editable combo box leaves its current selection unchanged.
			m_ExFilterListComboBox.setSelectedItem(requiredWavelength.getExFilterName());
			m_EmFilterListComboBox.setSelectedItem(requiredWavelength.getEmFilterName());
			String selectedPolychroic = requiredWavelength.getSelectedPolychroic();
			// With no stored mirror only the check box is cleared; the mirror combo box keeps its
			// previous selection.
			if (selectedPolychroic != null)
			{
				m_PolychroicComboBox.setSelectedItem(selectedPolychroic);
				m_PolychroicCheckBox.setSelected(true);
			}
			else
			{
				m_PolychroicCheckBox.setSelected(false);
			}
			
			// Read-only entries lock all four controls so their values cannot be edited.
			if (requiredWavelength.isOnlyReadable())
			{
				m_ExFilterListComboBox.setEnabled(false);
				m_EmFilterListComboBox.setEnabled(false);
				m_PolychroicComboBox.setEnabled(false);
				m_PolychroicCheckBox.setEnabled(false);
			}
			else
			{
				m_ExFilterListComboBox.setEnabled(true);
				m_EmFilterListComboBox.setEnabled(true);
				m_PolychroicCheckBox.setEnabled(true);
				if(m_PolychroicCheckBox.isSelected())
				{
					m_PolychroicComboBox.setEnabled(true);
				}
				else
				{
					m_PolychroicComboBox.setEnabled(false);
				}
			}
		}
		else
		{
			// No stored entry: every control is enabled, including the mirror combo box even when
			// its check box is unchecked.
			m_ExFilterListComboBox.setEnabled(true);
			m_EmFilterListComboBox.setEnabled(true);
			m_PolychroicComboBox.setEnabled(true);
			m_PolychroicCheckBox.setEnabled(true);
		}
		m_NotifyOtherGuy = true;
	}
	
	/**
	 * saving the modifiable wavelengths into preference
	 */
	private void _saveUserDefinedWavelengthsIntoPreference()
	{
		// Each entry's toPreferenceString is followed by ';', the record separator that
		// _retrieveUserDefinedWavelengthsFromPreference splits on; an empty list writes "", which
		// that parse treats as no definitions.
		String userDefinedWavelengthString = "";
		
		if (m_UserDefinedWavelengthList != null && m_UserDefinedWavelengthList.size() > 0)
	    {
			for (int i = 0; i < m_UserDefinedWavelengthList.size(); i++)
			{
				UserDefinedWavelength tempWavelength = m_UserDefinedWavelengthList.elementAt(i);
				if (!tempWavelength.isOnlyReadable())
				{
					userDefinedWavelengthString += tempWavelength.toPreferenceString() + ";";
				}
			}
	    }
		
		ICSConnectorPreferences preference = ICSConnectorPreferences.getSharedInstance();
		preference.putPreferenceString(ICSConnectorPreferences.PREF_KEY_USER_DEFINED_WAVELENGTHS, userDefinedWavelengthString);
	}
	
	/**
	 * Get a UserDefinedWavelength object through its name
	 */
	public UserDefinedWavelength getUserDefinedWavelengthByName(String name)
	{
		// Linear, case-insensitive search returning the first match; a null name matches nothing,
		// because equalsIgnoreCase(null) is false, so the result is null.
		UserDefinedWavelength userDefinedWavelength = null;
		for (int i = 0; i < m_UserDefinedWavelengthList.size(); i++)
	    {
			UserDefinedWavelength tempUserDefinedWavelength = m_UserDefinedWavelengthList.elementAt(i);
			if (tempUserDefinedWavelength.getName().equalsIgnoreCase(name))
			{
				userDefinedWavelength = tempUserDefinedWavelength;
				break;
			}
	    }
		return userDefinedWavelength;
	}
	
	public Vector<UserDefinedWavelength> getUserDefinedWavelengthList()
	{
		// Returns the live list, not a copy, so caller changes affect name lookups and the next
		// preference write.
		return m_UserDefinedWavelengthList;
	}
	
	/**
	 * save current editing name and filter combination into preference
	 */
	private void _saveUserDefinedWavelength()
	{
		m_NotifyOtherGuy = false;
		
		// Text is trimmed, so a name of only spaces skips the save and just restores the flag.
		String definitionName = m_DifinitionNameTextField.getText().trim();
		if (definitionName != null && !definitionName.equals(""))
		{
			String exFilterString = (String)m_ExFilterListComboBox.getSelectedItem();
			String emFilterString = (String)m_EmFilterListComboBox.getSelectedItem();
			
			//if user wavelength name match system filter name, stop its saving
			if (definitionName.equalsIgnoreCase(exFilterString) || definitionName.equalsIgnoreCase(emFilterString))
			{
				JOptionPane.showMessageDialog(
					this, 
					"The channel name '" + definitionName + "'  must not match the name of a standard Ex or Em filter name. \n"
					+ "Please use a different name.",
					"Could not save the channel",
					JOptionPane.ERROR_MESSAGE);
				
				m_DifinitionNameTextField.requestFocus();
				m_NotifyOtherGuy = true;
				return;
			}
			
			//'|' separates the filter names in the preference string
			if (definitionName.contains("|") )
			{
				JOptionPane.showMessageDialog(
					this, 
					"The channel name '" + definitionName + "'  must not contain character | . \n"
					+ "Please use a different name.",
					"Could not save the channel",
					JOptionPane.ERROR_MESSAGE);
				
				m_DifinitionNameTextField.requestFocus();
				m_NotifyOtherGuy = true;
				return;
			}
			
			// Case-insensitive, so typing "ch1" when "Ch1" exists edits "Ch1" instead of creating
			// a new entry.
			UserDefinedWavelength userDefinedWavelengthWithSameName = getUserDefinedWavelengthByName(definitionName);
			
			//if the entered wavelength has the same name as one of user defined wavelength 
			if (userDefinedWavelengthWithSameName != null)
			{
				//a read only wavelength is never overwritten; only tell the user
				//whether the filter combination differs from it or not
				if (userDefinedWavelengthWithSameName.isOnlyReadable())
				{
					// True only when both filters match and the mirror state matches: the box is
					// checked and the stored mirror is non-blank and equal to the selection, or
					// the box is unchecked and nothing is stored. Either way nothing is saved;
					// only the message differs.
					boolean userDefinedWavelengthNotChanged = false;
					
					if (userDefinedWavelengthWithSameName.getEmFilterName().equals(emFilterString) 
						&& userDefinedWavelengthWithSameName.getExFilterName().equals(exFilterString))
					{
						String tempOriginalPolychoric = userDefinedWavelengthWithSameName.getSelectedPolychroic();
						if (m_PolychroicCheckBox.isSelected())
						{
							if (tempOriginalPolychoric != null 
								&& !tempOriginalPolychoric.trim().equals("") 
								&& tempOriginalPolychoric.equals((String)m_PolychroicComboBox.getSelectedItem()))
							{
								userDefinedWavelengthNotChanged = true;
							}
						}
						else
						{
							if (tempOriginalPolychoric == null)
							{
								userDefinedWavelengthNotChanged = true;
							}
						}
					}
					
					if (!userDefinedWavelengthNotChanged)
			    	{
						JOptionPane.showMessageDialog(
							this, 
							"The channel name '" + userDefinedWavelengthWithSameName.getName() + "'" + " has been used by a READ ONLY channel. \n" +
							"Please use a different name.",
							"Could not save the channel",
							JOptionPane.ERROR_MESSAGE);
			    	}
					else
					{
						JOptionPane.showMessageDialog(
							this, 
							"The channel '" + userDefinedWavelengthWithSameName.getName() + "'" + " is READ ONLY. \n" +
							"Please use a different name.",
							"Could not save READ ONLY channel",
							JOptionPane.ERROR_MESSAGE);
					}
					m_NotifyOtherGuy = true;
					return;
				}
				else
				{
					// Updated in place; the entry keeps its stored name casing, but the event
					// below carries the name as typed.
					userDefinedWavelengthWithSameName.setExFilterName(exFilterString);
					userDefinedWavelengthWithSameName.setEmFilterName(emFilterString);
					
					if (m_PolychroicCheckBox.isSelected())
					{
						userDefinedWavelengthWithSameName.setPolychroics((String)m_PolychroicComboBox.getSelectedItem());
					}
					else
					{
						userDefinedWavelengthWithSameName.setPolychroics(null);
					}
					
					// The event carries the name and both filters but not the mirror.
					WavelengthDefinitionEvent tempEvent = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_MODIFIED);
					tempEvent.setUserDefinedWavelengthName(definitionName);
					tempEvent.setEmFilterName(emFilterString);
					tempEvent.setExFilterName(exFilterString);
					_notifyEvent(tempEvent);
				}
			}
			else
			{
				// A new entry is built from the current selections; its name goes to index 1 of
				// the combo box but to the end of the list, so the two orders differ.
				UserDefinedWavelength userDefinedWavelength = new UserDefinedWavelength(definitionName, exFilterString, emFilterString);
				m_PolychroicCheckBox.setEnabled(true);
				if (m_PolychroicCheckBox.isSelected())
				{
					m_PolychroicComboBox.setEnabled(true);
					userDefinedWavelength.setPolychroics((String)m_PolychroicComboBox.getSelectedItem());
				}
				else
				{
					m_PolychroicComboBox.setEnabled(false);
					userDefinedWavelength.setPolychroics(null);
				}
				m_UserDefinedWavelengthList.addElement(userDefinedWavelength);
				
				m_DefinitionNameComboBox.insertItemAt(definitionName, 1);
				
				WavelengthDefinitionEvent tempEvent = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_CREATED);
				tempEvent.setUserDefinedWavelengthName(definitionName);
				tempEvent.setEmFilterName(emFilterString);
				tempEvent.setExFilterName(exFilterString);
				_notifyEvent(tempEvent);
			}
			
			// Reached only after a create or a modify; every error path above returns before it.
			_saveUserDefinedWavelengthsIntoPreference();
	    }
		
		m_NotifyOtherGuy = true;
	}
	
	/**
	 * delete current editing wavelength from preference
	 */
	private void _deleteUserDefinedWavelength()
	{
		m_NotifyOtherGuy = false;
		
		// Trimmed, so a blank name skips deletion but still resyncs the editor text below.
		String definitionName = m_DifinitionNameTextField.getText().trim();
		if (definitionName != null && !definitionName.equals(""))
		{
			UserDefinedWavelength userDefinedWavelength = getUserDefinedWavelengthByName(definitionName);
			// An unknown name removes nothing, yet the preference string is still rewritten from
			// the current list.
			if (userDefinedWavelength != null)
	        {
				if (userDefinedWavelength.isOnlyReadable())
				{
					JOptionPane.showMessageDialog(
							this, 
							"Could not delete READ ONLY channel " + userDefinedWavelength.getName(),
							"Deletion is not allowed",
							JOptionPane.ERROR_MESSAGE);
					m_NotifyOtherGuy = true;
					return;
				}
				else
				{
					// Removed before the event fires, so a listener looking the name up gets null;
					// the event takes its filter names from the removed entry.
					m_UserDefinedWavelengthList.removeElement(userDefinedWavelength);
					
					WavelengthDefinitionEvent tempEvent = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_DELETED);
					tempEvent.setUserDefinedWavelengthName(definitionName);
					tempEvent.setEmFilterName(userDefinedWavelength.getEmFilterName());
					tempEvent.setExFilterName(userDefinedWavelength.getExFilterName());
					_notifyEvent(tempEvent);
					
					m_DefinitionNameComboBox.removeItem(definitionName);
				}
	        }
			_saveUserDefinedWavelengthsIntoPreference();
		}
		
		// The combo box selection may have moved after the removal, so its text is copied back
		// into the editor so that the deleted name does not linger there.
		Object selectedUserDefinedWavelengthName = m_DefinitionNameComboBox.getSelectedItem();
		if (selectedUserDefinedWavelengthName != null)
		{
			m_DifinitionNameTextField.setText((String)selectedUserDefinedWavelengthName);
		}
		else
		{
			m_DifinitionNameTextField.setText("");
		}
		
		m_NotifyOtherGuy = true;
	}
	
	/**
	 * Exact, case-sensitive linear search; a null or empty name array gives false.
	 */
	private boolean _isEmFilterNameExist(String emFilterName)
	{
		boolean existStatus = false;
		
		if(m_EmFilterNameList != null && m_EmFilterNameList.length > 0)
		{
			for(int i = 0; i < m_EmFilterNameList.length; i++)
	    	{
				if(m_EmFilterNameList[i].equals(emFilterName))
				{
					existStatus = true;
					break;
				}
	    	}
		}
		
		return existStatus;
	}
	
	private boolean _isExFilterNameExist(String exFilterName)
	{
		boolean existStatus = false;
		
		if(m_ExFilterNameList != null && m_ExFilterNameList.length > 0)
		{
			for(int i = 0; i < m_ExFilterNameList.length; i++)
			{
				if(m_ExFilterNameList[i].equals(exFilterName))
				{
					existStatus = true;
					break;
				}
			}
		}
		
		return existStatus;
	}
	
	/**
	 * When the scanner has no mirror list the array is null and this returns false, so every
	 * definition naming a mirror is then rejected.
	 */
	private boolean _isPolychroicNameExist(String polychroicName)
	{
		boolean existStatus = false;
		
		if(m_PolychroicNameList != null && m_PolychroicNameList.length > 0)
		{
			for(int i = 0; i < m_PolychroicNameList.length; i++)
			{
				if(m_PolychroicNameList[i].equals(polychroicName))
				{
					existStatus = true;
					break;
				}
			}
		}
		
		return existStatus;
	}
	
	/**
	 * Checks Ex, then Em, then mirror, logging a warning and returning false at the first name the
	 * scanner lacks; an entry with no mirror passes the last check.
	 */
	private boolean _wavelengthIsValid(UserDefinedWavelength userDefinedWavelength)
	{
		if (!_isExFilterNameExist(userDefinedWavelength.getExFilterName()))
		{
			Debug.warn(this, "The EX filter (" + userDefinedWavelength.getExFilterName() + ") in user defined channel (" + userDefinedWavelength.getName() + ") doesn't exist in current scanner.");
			return false;
		}
		
		if (!_isEmFilterNameExist(userDefinedWavelength.getEmFilterName()))
		{
			Debug.warn(this, "The EM filter (" + userDefinedWavelength.getEmFilterName() + ") in user defined channel (" + userDefinedWavelength.getName() + ") doesn't exist in current scanner.");
			return false;
		}
		
		String userDefinedPolychroicString = userDefinedWavelength.getSelectedPolychroic();
		if (userDefinedPolychroicString != null)
		{
			if(!_isPolychroicNameExist(userDefinedPolychroicString))
			{
				Debug.warn(this, "The polychroic (" + userDefinedPolychroicString + ") in user defined channel (" + userDefinedWavelength.getName() + ") doesn't exist in current scanner.");
				return false;
			}
		}
		
		return true;
	}
}
