/*
 * A two-step Swing wizard for merging image stacks, with both steps sharing one body panel. The
 * first step shows a file list panel. Next checks the chosen files through
 * MergeImageStacksManager, which fills the shared stack list and T0 map, then swaps in an
 * output-directory field with a proposed folder that does not exist yet. On the second step, Next
 * becomes Merge: it creates the directory and passes the same list and map to the manager's merge.
 * Status events from the manager show in a label, and updates made off the event thread are queued
 * onto it.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.managers.MergeImageStacksManager;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Registered as a property listener on its own MergeImageStacksManager, so the manager's "status"
 * events reach propertyChange.
 */
public class MergeImageStacksPanel extends JPanel implements PropertyChangeListener {

	/** Frame Title */
	public static final String FRAME_TITLE = "Merge Image Stacks";

	/**
	 * Values for m_CurrentCardIndex; the Back and Next listeners branch on them.
	 */
	private static final int CARD_INDEX_FIRST_CARD = 0;
	private static final int CARD_INDEX_SECOND_CARD = 1;

	private JEditorPane		m_HtmlPane = null;
	private JButton			m_BackButton = null;
	private JButton			m_CancelButton = null;
	private JButton			m_NextButton = null;
	private JLabel			m_CardInstructions = null;
	private JLabel			m_HelpInfoLabel = null;
	private JLabel			m_ProcessInfoLabel = null;

	/**
	 * Set only by _firstCardSelected and _secondCardSelected, which keeps it in step with which
	 * panel is visible and with the button labels.
	 */
	private int				m_CurrentCardIndex = CARD_INDEX_FIRST_CARD;
	private final String	m_FirstCardTitle = "<html><body><font size=\"3\" color=\"#000000\" face=\"Arial\">Select the Image Stack (.xdce) files to merge.</font></body></html>";
	/**
	 * Not final because _updateFirstCardInstructions assigns it again each time the first card is
	 * shown.
	 */
	private String			m_FirstCardInstructions;
	private final String	m_SecondCardTitle = "<html><body><font size=\"3\" color=\"#000000\" face=\"Arial\">Choose a destination directory for the merged Image Stack.</font></body></html>";
	/**
	 * Final, so it must be assigned exactly once; the constructor builds it after the first-card
	 * text.
	 */
	private final String	m_SecondCardInstructions;
	private final String	m_FirstCardHelpInfoLabel = "When all Image Stacks have been selected, click Next to Continue";
	private final String	m_SecondCardHelpInfoLabel = "Once you've selected the directory, Click Merge to merge the Image Stacks";

	private JPanel									m_OutputDirectoryPanel;
	private MergeImageStacksFileListPanel			m_MergeFileListPanel;
	private JTextField								m_OutputDirectoryTextField;

	/**
	 * Cleared and refilled by checkCompatibility each time Next leaves the first card, then handed
	 * unchanged to merge; _finish therefore relies on the last successful check.
	 */
	private List<ImageStack>						m_ImageStackList = new ArrayList<ImageStack>();
	/**
	 * Filled together with m_ImageStackList by checkCompatibility, with one Long per image stack,
	 * and passed to merge alongside it.
	 */
	private Map<ImageStack, Long>					m_T0Map = new HashMap<ImageStack, Long>();

	private MergeImageStacksManager					m_MergeManager;

	private JButton m_ChangeButton;

	public MergeImageStacksPanel() {
		super();

		setLayout(new BorderLayout());

		m_MergeManager = new MergeImageStacksManager();
		m_MergeManager.addPropertyChangeListener(this);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(GuiUtil.etchedBorder);
		add(mainPanel, BorderLayout.CENTER);

		// HTML Information Pane
		m_HtmlPane = new JEditorPane();
		m_HtmlPane.setEditable(false);
		m_HtmlPane.setContentType("text/html");
		m_HtmlPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(), 
				BorderFactory.createEmptyBorder(10, 10, 10, 5)));
		mainPanel.add(m_HtmlPane, BorderLayout.NORTH);
		m_HtmlPane.setText(m_FirstCardTitle);

		m_BackButton = new JButton("< Back");
		m_BackButton.setEnabled(false);
		m_BackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Back only acts on the second card, so a stray event on the first card does
				// nothing.
				if (m_CurrentCardIndex == CARD_INDEX_SECOND_CARD) {
					_firstCardSelected();
				}
			}
		});

		m_NextButton = new JButton("Next >");
		m_NextButton.setEnabled(false);
		m_NextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The same button is Next on the first card and Merge on the second; its label is
				// switched in the card methods.
				if (m_CurrentCardIndex == CARD_INDEX_FIRST_CARD) {
					_secondCardSelected();
				} else if (m_CurrentCardIndex == CARD_INDEX_SECOND_CARD) {
					_finish();
				}
			}
		});

		m_CancelButton = new JButton("Cancel");

		// Must run before m_CardInstructions is created, which reads m_FirstCardInstructions;
		// otherwise the label would start with null text.
		_updateFirstCardInstructions();

		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><style type='text/css'>");
		sb.append("ol { margin-left: 15px; } ");
		sb.append("li { padding: 5px; } ");
		sb.append("li { font-family: Verdana, sans-serif; } ");
		sb.append("li { font-size: 1em; } ");
		sb.append("</style></head>");
		sb.append("<H2>Step 2: Choose an output directory</H2>");
		sb.append("<ul>");
		sb.append("<li>Select an output directory that will contain the merged results.");
		sb.append("</ul>");
		sb.append("</html>");
		m_SecondCardInstructions = sb.toString();

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(m_BackButton);
		buttonPanel.add(m_NextButton);
		buttonPanel.add(m_CancelButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		m_CardInstructions = new JLabel(m_FirstCardInstructions);
		m_CardInstructions.setPreferredSize(new Dimension(480, 150));

		ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/info32.png");
		m_HelpInfoLabel = new JLabel(m_FirstCardHelpInfoLabel, icon, SwingConstants.LEFT);
		m_ProcessInfoLabel = new JLabel(" ", SwingConstants.LEFT);
		// Keeps the preferred width measured for a single space but fixes the height at 24, so the
		// row does not collapse while the message is empty.
		Dimension size = m_ProcessInfoLabel.getPreferredSize();
		size.height = 24;
		m_ProcessInfoLabel.setPreferredSize(size);

		JPanel bodyPanel = new JPanel();
		mainPanel.add(bodyPanel, BorderLayout.CENTER);
		bodyPanel.setLayout(new GridBagLayout());
		bodyPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(), 
				BorderFactory.createEmptyBorder(20, 20, 20, 20)));

		// The rows come out as 0 for the instructions, 1 shared by the output panel and file list,
		// 2 for help and 3 for the status label. The output panel uses row without incrementing
		// it.
		int row = 0;
		bodyPanel.add(m_CardInstructions,
				new GridBagConstraints(0, row++, 8, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		m_OutputDirectoryPanel = new JPanel();
		m_OutputDirectoryPanel.setLayout(new BorderLayout());
		m_OutputDirectoryPanel.add(new JLabel("Output directory:"), BorderLayout.WEST);
		m_OutputDirectoryTextField = new JTextField();
		m_OutputDirectoryPanel.add(m_OutputDirectoryTextField, BorderLayout.CENTER);

		m_ChangeButton = new JButton("Change");
		m_ChangeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Opens the chooser at whatever path is currently in the text field.
				fileChooser.setSelectedFile(new File(m_OutputDirectoryTextField.getText()));
				
				if (fileChooser.showDialog(MergeImageStacksPanel.this, "OK") == JFileChooser.APPROVE_OPTION) {

					// The chosen directory is used as-is only if it does not exist. Otherwise
					// numbered subfolders are tried inside it. For example, if the first stack's
					// name without the suffix is PlateA and the chosen folder exists, the loop
					// tries PlateA_Merged_1, PlateA_Merged_2 and so on until a path is free.
					Path basePath = Paths.get(fileChooser.getSelectedFile().getAbsolutePath());
					Path path = basePath;

					String mergePrefix = "Merge";
					// Falls back to the prefix "Merge" when no stacks have been loaded yet.
					if (m_ImageStackList != null && m_ImageStackList.size() > 0) {
						mergePrefix = m_ImageStackList.get(0).getFile().getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "");
					}

					int index = 0;
					while (Files.exists(path)) {
						path = basePath.resolve(mergePrefix + "_Merged_" + (++index));
					}
					
					m_OutputDirectoryTextField.setText(path.toString());
				}
			}
		});
		m_OutputDirectoryPanel.add(m_ChangeButton, BorderLayout.EAST);
		m_OutputDirectoryPanel.setVisible(false);

		// shares its row with the file list panel; only one of them is visible at a time
		bodyPanel.add(m_OutputDirectoryPanel,
				new GridBagConstraints(0, row, 8, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		m_MergeFileListPanel = new MergeImageStacksFileListPanel();
		m_MergeFileListPanel.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				// The file list panel reports its new entry count as an Integer. Next is enabled
				// at two or more entries, so one file alone can never start a check.
				if (evt.getPropertyName().equals("list_changed")) {

					m_NextButton.setEnabled(((Integer) evt.getNewValue()).intValue() >= 2);

				}

			}
			
		});

		bodyPanel.add(m_MergeFileListPanel,
				new GridBagConstraints(0, row++, 8, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		bodyPanel.add(m_HelpInfoLabel,
				new GridBagConstraints(0, row++, 8, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 1, 1, 1), 0, 0));

		bodyPanel.add(m_ProcessInfoLabel,
				new GridBagConstraints(0, row++, 8, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		Debug.info(MergeImageStacksPanel.this, "Finish creating Internal Frame " + this.getClass().getName());

		// Brings the panel into the first-card state, hiding the output directory panel and
		// setting the title, labels and buttons.
		_firstCardSelected();

	}

	public JButton getCancelButton() {
		return m_CancelButton;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// Only "status" events are handled; their new value is cast to String and shown in the
		// process label.
		if (evt.getPropertyName().equals("status")) {

			_setProcessInfoMessage((String) evt.getNewValue());

		}

	}

	/**
	 * Empties the file list panel and returns to the first card. The stack list and T0 map are
	 * left as they are until the next Next clears them.
	 */
	public void reset() {

		m_MergeFileListPanel.reset();
		_firstCardSelected();

	}

	/**
	 * Validates the output path, asks before reusing an existing folder, creates it, then merges.
	 * A null error message from merge means success. Success locks Back and Next and renames
	 * Cancel to Close. Failure reports the message and re-enables both buttons so the user can
	 * retry or go back.
	 */
	private void _finish() {

		String outputDirectoryName = m_OutputDirectoryTextField.getText();
		if (outputDirectoryName == null || outputDirectoryName.isEmpty()) {

			JOptionPane.showMessageDialog(this, "The specified output directory name is invalid",
					"Invalid Output Directory", JOptionPane.WARNING_MESSAGE);

			return;

		}

		File file = new File(outputDirectoryName);
		if (file.exists()) {

			// Parented to null rather than this panel, unlike the other dialogs here.
			int result = JOptionPane.showConfirmDialog(null, "The output directory already exists. XDCE or TIFF files in the\n" + 
						" existing directory may be overwritten.\n\n" + 
						"Are you sure you want to use the existing directory?",
						"Destination Directory Already Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (result != JOptionPane.YES_OPTION){
				return;
			}

		}

		try {

			// A false return and a thrown exception are reported with the same warning, and both
			// stop before any merge starts.
			if (!FileUtility.createDirectory(outputDirectoryName)) {

				JOptionPane.showMessageDialog(this, "The specified output directory name is invalid",
						"Invalid Output Directory", JOptionPane.WARNING_MESSAGE);

				return;

			}
		} catch (Exception e) {

			JOptionPane.showMessageDialog(this, "The specified output directory name is invalid",
					"Invalid Output Directory", JOptionPane.WARNING_MESSAGE);

			return;

		}

		// The wait cursor is restored in the finally block even if merge throws. Any Throwable is
		// only printed, so the buttons then stay as they were.
		setCursor(Cursors.WAIT_CURSOR);
		try {

			String errMsg = m_MergeManager.merge(m_ImageStackList, m_T0Map, m_OutputDirectoryTextField.getText());

			if (errMsg == null) {

				m_BackButton.setEnabled(false);
				m_NextButton.setEnabled(false);
				m_CancelButton.setEnabled(true);
				m_CancelButton.setText("Close");

			} else {

				JOptionPane.showMessageDialog(this, errMsg, "Merge Unsuccessful", JOptionPane.WARNING_MESSAGE);

				m_BackButton.setEnabled(true);
				m_NextButton.setEnabled(true);

			}

		} catch (final Throwable t) {

			t.printStackTrace();

		} finally {

			setCursor(Cursors.DEFAULT_CURSOR);

		}

	}

	/**
	 * Called from the constructor, Back and reset.
	 */
	private void _firstCardSelected() {

		_updateFirstCardInstructions();
		
		m_MergeFileListPanel.setVisible(true);
		m_OutputDirectoryPanel.setVisible(false);

		m_CurrentCardIndex = CARD_INDEX_FIRST_CARD;
		m_BackButton.setEnabled(false);
		// Based on the stacks from the last compatibility check, not on the current file list
		// count. The file list's own "list_changed" events update this separately.
		m_NextButton.setEnabled(m_ImageStackList.size() > 1);
		m_HtmlPane.setText(m_FirstCardTitle);
		m_NextButton.setText("Next >");
		m_CardInstructions.setText(m_FirstCardInstructions);
		m_HelpInfoLabel.setText(m_FirstCardHelpInfoLabel);
		_setProcessInfoMessage("");

	}

	/**
	 * Reads the file list and asks the manager whether the stacks can be merged. On an error
	 * message it returns while still on the first card, and the finally block restores the cursor.
	 * On success it switches to the output directory view and proposes a folder name.
	 */
	private void _secondCardSelected() {

		setCursor(Cursors.WAIT_CURSOR);
		try {

			Enumeration fileList = m_MergeFileListPanel.getFileList();

			// The manager appends into these collections, so they are emptied first to drop stacks
			// from an earlier check.
			m_ImageStackList.clear();
			m_T0Map.clear();

			String errMsg = m_MergeManager.checkCompatibility(fileList, m_ImageStackList, m_T0Map);
			if (errMsg != null) {
				JOptionPane.showMessageDialog(this, errMsg, "Image Stacks Cannot Be Merged", JOptionPane.WARNING_MESSAGE);
				return;
			}

			m_MergeFileListPanel.setVisible(false);
			m_OutputDirectoryPanel.setVisible(true);

			if (m_ImageStackList.size() > 0) {
				ImageStack imageStack = m_ImageStackList.get(0);
				
				String mergedName = imageStack.getFile().getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "") + "_Merged";

				// Uses the grandparent of the first stack file as the base. For
				// /a/run1/PlateA/PlateA plus the suffix, it first proposes /a/run1/PlateA_Merged,
				// then /a/run1/PlateA_Merged_1, _2 and so on while those exist.
				Path basePath = Paths.get(imageStack.getFile().getParentFile().getParent());
				Path path = basePath.resolve(mergedName);

				int index = 0;
				while (Files.exists(path)) {
					path = basePath.resolve(imageStack.getFile().getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "") + "_Merged_" + (++index));
				}

				m_OutputDirectoryTextField.setText(path.toString());
			}

			m_CurrentCardIndex = CARD_INDEX_SECOND_CARD;
			m_BackButton.setEnabled(true);
			// Merge is enabled at once because a directory has already been proposed; emptiness is
			// checked later in _finish.
			m_NextButton.setEnabled(true);
			m_HtmlPane.setText(m_SecondCardTitle);
			m_NextButton.setText("Merge");
			m_CardInstructions.setText(m_SecondCardInstructions);
			m_HelpInfoLabel.setText(m_SecondCardHelpInfoLabel);
			_setProcessInfoMessage("");

		} finally {

			setCursor(Cursors.DEFAULT_CURSOR);

		}

	}

	/**
	 * Same as _setProcessInfoMessage but passes a red text colour.
	 */
	private void _setProcessInfoErrorMessage(final String message) {

		_setProcessMessage(message, "#FF0000");

	}

	private void _setProcessInfoMessage(final String message) {

		_setProcessMessage(message, "#000FF");

	}

	/**
	 * Wraps the message in an HTML body with an inline style so the JLabel renders it in italic
	 * Verdana in the given colour. The message is inserted as HTML without escaping.
	 */
	private void _setProcessMessage(final String message, String color) {

		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><style type='text/css'>");
		sb.append("body { font-family: Verdana, sans-serif; } ");
		sb.append("body { color: " + color + "; } ");
		sb.append("body { font-size: 1em; } ");
		sb.append("body { font-style: italic; } ");
		sb.append("</style></head><body>");
		sb.append(message);
		sb.append("</body></html>");

		// update the label on the AWT event dispatching thread
		// otherwise you will get threading errors.
		RunnableWithArgs runable = new RunnableWithArgs(sb.toString()) {

			@Override
			public void run() {

				String msg = (String) getArgs()[0];
				Debug.debug(msg);
				m_ProcessInfoLabel.setText(msg);
				// Repaints right away rather than waiting for a queued repaint, so text set on the
				// event thread shows even while that thread stays busy.
				m_ProcessInfoLabel.paintImmediately(0, 0, m_ProcessInfoLabel.getWidth(), m_ProcessInfoLabel.getHeight());

			}

		};

		// Off the event thread the update is queued and happens later; on it the update runs
		// before this method returns.
		if (!SwingUtilities.isEventDispatchThread()) {

			SwingUtilities.invokeLater(runable);

		} else {

			runable.run();

		}

	}

	/**
	 * Builds the same HTML every time; String.format with no arguments just returns its format
	 * string here.
	 */
	private void _updateFirstCardInstructions() {

		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><style type='text/css'>");
		sb.append("ol { margin-left: 15px; } ");
		sb.append("li { padding: 5px; } ");
		sb.append("li { font-family: Verdana, sans-serif; } ");
		sb.append("li { font-size: 1em; } ");
		sb.append("</style></head>");
		sb.append(String.format("<H2>Step 1: Select the Image Stack (.xdce) files to merge</H2>"));
		sb.append("<UL>");
		sb.append("<LI>Add two or more Image Stacks that will be merged.");
		sb.append("</UL>");
		sb.append("</html>");
		m_FirstCardInstructions = sb.toString();

	}

}
