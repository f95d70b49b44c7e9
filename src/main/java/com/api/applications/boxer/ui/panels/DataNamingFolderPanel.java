/*
 * Builds a Swing panel where the user picks how a run's results folder is named, enters an
 * optional annotation or plate ID, and can ask for the plate ID to be prepended to each TIF file
 * name. Three radio buttons in one ButtonGroup select the naming style, which getFolderStyle turns
 * into a ProtocolConfigConstants value. When the constructor flag is true, a review scan section
 * is also created, with a description, a subfolder field and a button that opens the protocol
 * chain dialog. Callers read the choices back through the getters. setEnabled and
 * setReviewScanProtocol both change the enabled state of the review scan widgets, so whichever of
 * the two runs last decides that state.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.dialogs.ReviewScanProtocolChainViewerDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/*****************************************************************************************************************
 * Three options for naming for a run protocol.
 * 
 * 1. Current Date/Time 
 * 2. Unique Plate Identifier
 * 3. Scratch
 * 
 * 
 * Unique Plate Identifier uses the current plate annotation, but if the results folder already exists, uses a counter 
 * to append the new data to a new folder.
 * 
 ****************************************************************************************************************/
public class DataNamingFolderPanel extends JPanel
{
	/**
	 * Holds the three naming radio buttons, so selecting one clears the others.
	 */
	private ButtonGroup m_DataFolderNamingGroup;
	private JRadioButton m_CurrentDataTimeRadioButton;
	private JRadioButton m_UniquePlateIdentifierRadioButton;
	private JRadioButton m_ScratchFolderRadioButton;
	private JLabel m_DataFolderNamingDescriptionLabel;
	private JTextField m_Annotation; 
	/**
	 * These four review scan fields stay null unless the constructor gets showReviewScanOptions as
	 * true, which is why every method that uses them checks for null first.
	 */
	private JLabel m_ReviewScanDescription;
	private JLabel m_ReviewScanFolderLabel;
	private JTextField m_ReviewScanFolder;	//- folder for review scan options (optional)
	private AbstractButton m_ReviewScanChain;
	private JLabel m_AnnotationLabel;
	private JCheckBox m_PrependPlateIDCheckBox;

	/******************************************************************************************
	 * Constructor.
	 * @param showReviewScanOptions - show additional user-specified options for review scans
	 * (yes/no)? If yes, a "review scan subfolder" name may be specified by the user.
	 *******************************************************************************************/
	
	public DataNamingFolderPanel(boolean showReviewScanOptions)
	{
		super();
		
		setLayout(new BorderLayout());
		
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Data Folder Naming"), BorderFactory.createEmptyBorder(2,2,2,2)));

		m_DataFolderNamingGroup = new ButtonGroup();
		m_CurrentDataTimeRadioButton = new JRadioButton("Current Date & Time");
		m_CurrentDataTimeRadioButton.setToolTipText("Generate a name by appending the current date and time with format \"YYYY.MM.DD.HH.mm\"");
		m_UniquePlateIdentifierRadioButton = new JRadioButton("Unique Plate Identifier");
		// Unique plate identifier is the default choice, so getFolderStyle returns
		// FOLDER_STYLE_UNIQUE until the user picks another option.
		m_UniquePlateIdentifierRadioButton.setSelected(true);
		m_UniquePlateIdentifierRadioButton.setToolTipText("Generate a unique name by appending a number to the folder name.");
		m_ScratchFolderRadioButton = new JRadioButton("Scratch Folder");
		m_ScratchFolderRadioButton.setToolTipText("Use the same folder during every run, and overwrite pre-existing data.");
		
		m_DataFolderNamingGroup.add(m_CurrentDataTimeRadioButton);
		m_DataFolderNamingGroup.add(m_UniquePlateIdentifierRadioButton);
		m_DataFolderNamingGroup.add(m_ScratchFolderRadioButton);
		
		JPanel p0 = new JPanel();
		p0.setLayout(new GridBagLayout());
		
		m_DataFolderNamingDescriptionLabel = new JLabel("Naming method:");
		m_DataFolderNamingDescriptionLabel.setToolTipText("Choose a folder naming option.");
		m_DataFolderNamingDescriptionLabel.setOpaque(false);
		m_DataFolderNamingDescriptionLabel.setBackground(getBackground());
		
		// row and col track the grid cell: the description label spans columns 0 to 2 of row 0,
		// and the three radio buttons fill columns 0, 1 and 2 of row 1.
		int row = 0, col = 0;

		p0.add(m_DataFolderNamingDescriptionLabel, 
				new GridBagConstraints(col, row, 3, 1, 3.0, 0.0, 
						GridBagConstraints.WEST, GridBagConstraints.BOTH, 
						new Insets(15,1,1,1), 0, 0));
		
		row++;
		col = 0;
		p0.add(m_CurrentDataTimeRadioButton, 				
				new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, 
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
						new Insets(1,15,1,1), 0, 0));
		
		col++;
		p0.add(m_UniquePlateIdentifierRadioButton,
				new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, 
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
						new Insets(1,1,1,1), 0, 0));
		
		col++;
		p0.add(m_ScratchFolderRadioButton,
				new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, 
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
						new Insets(1,1,1,1), 0, 0));

		//- name
		
		JPanel nameAndOptionsPanel = new JPanel();
		nameAndOptionsPanel.setLayout(new GridBagLayout());
		 
		// The field is fixed at 260 pixels wide and 3 pixels taller than the default widget
		// height. Setting the minimum, preferred and maximum sizes keeps GridBagLayout from
		// shrinking it.
		Dimension annotationTextFieldDimension = new Dimension(260, UIUtility.getDefaultWidgetHeight() + 3);
		
		m_Annotation = new JTextField();
		m_Annotation.setMaximumSize(annotationTextFieldDimension);
		m_Annotation.setMinimumSize(annotationTextFieldDimension);
		m_Annotation.setPreferredSize(annotationTextFieldDimension);
		
		//- review scan options; slap at the bottom of the panel
		
		if(showReviewScanOptions)
		{
			JPanel reviewScanOptionsPanel = new JPanel(new GridBagLayout());

			String info = "<html><body><b><font size=\"3\" color=\"#006699\" face=\"Verdana\">" +
			"This protocol is configured to use a review scan protocol. Specify a name for the review scan results folder." +
			"</font></b></body></html>";

			GridBagConstraints reviewScanConstraints = new GridBagConstraints();
			reviewScanConstraints = new GridBagConstraints();
			// GridBagLayout keeps its own copy of the constraints on each add, so this one object
			// can be changed and reused for every component in the section.
			reviewScanConstraints.gridx = 0;
			reviewScanConstraints.gridy = 0;
			reviewScanConstraints.gridwidth = 3;
			reviewScanConstraints.weightx = 0;
			reviewScanConstraints.fill = GridBagConstraints.HORIZONTAL;
			reviewScanConstraints.insets = new Insets(15,1,1,1);
			m_ReviewScanDescription = new JLabel(info);
			reviewScanOptionsPanel.add(m_ReviewScanDescription, reviewScanConstraints);

			// Only the fields set here change; fill HORIZONTAL and weightx 0 carry over from the
			// description label's settings.
			reviewScanConstraints.gridx = 0;
			reviewScanConstraints.gridy = 1;
			reviewScanConstraints.gridwidth = 1;
			reviewScanConstraints.insets = new Insets(1,1,1,1);
			m_ReviewScanFolderLabel = new JLabel("Review Scan Folder:");
			m_ReviewScanFolderLabel.setToolTipText("An additional folder name to accomodate review scan results.");
			reviewScanOptionsPanel.add(m_ReviewScanFolderLabel, reviewScanConstraints);

			m_ReviewScanFolder = new JTextField();
			reviewScanConstraints.gridx = 1;
			reviewScanConstraints.gridy = 1;
			reviewScanConstraints.gridwidth = 1;
			// weightx 1 gives the subfolder field all the extra horizontal space in this row; it
			// is set back to 0 before the button is added.
			reviewScanConstraints.weightx = 1;
			reviewScanOptionsPanel.add(m_ReviewScanFolder, reviewScanConstraints);

			m_ReviewScanChain = new ActionButton("View Protocol Chain");
			m_ReviewScanChain.setToolTipText("Look at the chain of scan protocols that have been selected for ReviewScan operation.");
			m_ReviewScanChain.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) 
				{
					// Opens the shared protocol chain dialog, owned by the shared application
					// window, on each click.
					ReviewScanProtocolChainViewerDialog.getSharedInstance(BoxerAppWindow.getSharedInstance()).setVisible(true);
				}
			});
			
			reviewScanConstraints.gridx = 2;
			reviewScanConstraints.gridy = 1;
			reviewScanConstraints.gridwidth = 1;
			reviewScanConstraints.weightx = 0;
			reviewScanOptionsPanel.add(m_ReviewScanChain, reviewScanConstraints);
			
			// The review scan section sits in the SOUTH region, below the naming choices.
			this.add(reviewScanOptionsPanel, BorderLayout.SOUTH);
		}
		
		m_PrependPlateIDCheckBox = new JCheckBox("Prepend Plate ID to each TIF file name");
		m_AnnotationLabel = new JLabel("Annotation/PlateID: ", SwingConstants.RIGHT);
		m_AnnotationLabel.setToolTipText("Additional text for the results folder name (optional). Can be used to record the barcode.");
		// Row 0 holds the label and the annotation field, and the field's weight of 10 takes the
		// spare width. Row 1 holds the checkbox across both columns, indented 15 pixels.
		nameAndOptionsPanel.add(m_AnnotationLabel,   	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 		GridBagConstraints.HORIZONTAL, 			new Insets(1, 1, 1, 1), 0, 0));
		nameAndOptionsPanel.add(m_Annotation, 		new GridBagConstraints(1, 0, 1, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 			new Insets(1, 1, 1, 1), 0, 0));
		nameAndOptionsPanel.add(m_PrependPlateIDCheckBox, 		new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, 		GridBagConstraints.HORIZONTAL, 			new Insets(1, 15, 1, 1), 0, 0));

		// The resulting layout, top to bottom: annotation and checkbox, naming choices, then the
		// review scan section if it exists.
		this.add(nameAndOptionsPanel, BorderLayout.NORTH);
		this.add(p0, BorderLayout.CENTER);
	}
	
	public void setEnabled(boolean flag)
	{
		// Enables or disables the child widgets together with the panel itself. The review scan
		// widgets are only touched if they were created.
		super.setEnabled(flag);
		m_CurrentDataTimeRadioButton.setEnabled(flag);
		m_UniquePlateIdentifierRadioButton.setEnabled(flag);
		m_ScratchFolderRadioButton.setEnabled(flag);
		m_DataFolderNamingDescriptionLabel.setEnabled(flag);
		
		m_AnnotationLabel.setEnabled(flag);
		m_Annotation.setEnabled(flag);
		
		
		if(m_ReviewScanDescription != null)
			m_ReviewScanDescription.setEnabled(flag);
		if(m_ReviewScanFolderLabel != null)
			m_ReviewScanFolderLabel.setEnabled(flag);
		if(m_ReviewScanFolder != null)
			m_ReviewScanFolder.setEnabled(flag);
		if(m_ReviewScanChain != null)
			m_ReviewScanChain.setEnabled(flag);	
	}
	
	/******************************************************************************************************************
	 * Set the name for the run.
	 * @param name - name to set
	 *******************************************************************************************************************/
	
	public void setAnnotation(String name)
	{
		m_Annotation.setText(name);
	}
	
	/***********************************************************************************************
	 * Clear the annotation from the name.
	 ***********************************************************************************************/
	
	public void clearAnnotation()
	{
		m_Annotation.setText("");
	}
	
	/*******************************************************************************************************
	 * Get the annotation. Cleanup extra spaces between words/characters; generate a warning to inform
	 * the user that multiple spaces are not supported.
	 * @return name for the run
	 ******************************************************************************************************/
	
	public String getAnnotation()
	{
		//- eliminate consecutive spaces in annotation and warn user where necessary
		
		String annotation = m_Annotation.getText().trim();
		// Records whether any run of spaces was collapsed, so the user is warned at most once per
		// call.
		boolean detected = false;
		// Each pass replaces non-overlapping pairs of spaces, so longer runs need more than one
		// pass. For example, four spaces become two after the first pass and one after the second,
		// and the loop ends once no double space is left. The trim before the loop removes leading
		// and trailing spaces without setting the flag.
		while(annotation.contains("  "))
		{
			annotation = annotation.replace("  ", " ");
			detected = true;
		}
		
		// The status message goes out on every call that finds repeated spaces. The field's text
		// itself is not changed, so calling this again on the same text warns again.
		if(detected)
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Multiple spaces removed", "Annotations do not support multiple spaces. Multiple spaces have been reduced to single spaces.");
		return annotation;
	}
	
	/***************************************************************************************
	 * Give the annotation/name TextField the input focus.
	 ***************************************************************************************/
	
	public void giveAnnotationFocus()
	{
		// Does nothing while the field is disabled. The text is selected before focus is
		// requested, so typing replaces the existing annotation.
		if(m_Annotation != null && m_Annotation.isEnabled())
		{
			m_Annotation.selectAll();
			m_Annotation.requestFocus();
		}
	}
	
	public String getFolderStyle()
	{
		// Starts from the unique style, so it is still returned if no radio button is selected.
		// Otherwise the selected button decides the style.
		String folderStyle = ProtocolConfigConstants.FOLDER_STYLE_UNIQUE;
		if(m_CurrentDataTimeRadioButton.isSelected())
			folderStyle = ProtocolConfigConstants.FOLDER_STYLE_DATETIME;
		else if(m_UniquePlateIdentifierRadioButton.isSelected())
			folderStyle = ProtocolConfigConstants.FOLDER_STYLE_UNIQUE;
		else if(m_ScratchFolderRadioButton.isSelected())
			folderStyle = ProtocolConfigConstants.FOLDER_STYLE_SCRATCH;
		return folderStyle;
	}
	
	
	/***************************************************************************************************************************
	 * Set the review scan protocol info.
	 * @param isSet
	 ***************************************************************************************************************************/
	
	public void setReviewScanProtocol(boolean isSet)
	{
		// Picks one of two HTML descriptions: one asking for a review scan folder name when isSet
		// is true, and one saying that no review scan protocol is configured.
		String info = isSet ? "<html><body><b><font size=\"3\" color=\"#006699\" face=\"Verdana\">" +
		"This protocol is configured with a review scan protocol. Specify a name for the review scan protocol folder." +
		"</font></b></body></html>" : "<html><body><b><font size=\"3\" color=\"#006699\" face=\"Verdana\">" +
		"This protocol is not configured with a review scan protocol." +
		"</font></b></body></html>";
		
		
		// With isSet false, the description shows the not-configured text but is greyed out, and
		// the chain button, field and label are disabled. When the section was not created,
		// nothing here has any effect.
		if(m_ReviewScanDescription != null)
		{
			m_ReviewScanDescription.setText(info);
			m_ReviewScanDescription.setEnabled(isSet);
		}
		if(m_ReviewScanChain != null)
			m_ReviewScanChain.setEnabled(isSet);
		if(m_ReviewScanFolder != null)
			m_ReviewScanFolder.setEnabled(isSet);	
		if(m_ReviewScanFolderLabel != null)
			m_ReviewScanFolderLabel.setEnabled(isSet);
	}
	
	
	/************************************************************************************************************
	 * Return the review scan folder (subfolder of the main results directory). Get the text from the relevant
	 * control, and return it.
	 * 
	 * @return user-specified name (in the panel control) for the review scan subfolder. May be empty string.
	 ***********************************************************************************************************/
	
	public String getReviewScanFolder()
	{
		String dir = "";
		// Returns the empty string when the review scan section does not exist; otherwise it
		// returns the field text with leading and trailing whitespace trimmed.
		if(m_ReviewScanFolder != null && m_ReviewScanFolder.getText() != null)
			dir = m_ReviewScanFolder.getText().trim();
		return dir;
	}
	
	/**************************************************************************************************************************
	 * Is the 'prepend plate id to image file' option selected (true/false)?
	 * @return see description
	 *************************************************************************************************************************/
	
	public boolean isPrependPlateID()
	{
		// Reads the checkbox directly. Its state does not depend on the naming style or on any
		// other control in this panel.
		return m_PrependPlateIDCheckBox.isSelected();
	}
}
