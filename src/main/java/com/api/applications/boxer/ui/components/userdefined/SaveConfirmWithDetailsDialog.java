package com.api.applications.boxer.ui.components.userdefined;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal question whether to save changes, with a "Details" button that shows or hides the text
 * telling what was changed.
 */
public class SaveConfirmWithDetailsDialog
{
	private SaveConfirmWithDetailsDialog()
	{
	}

	/**
	 * Asks the question and waits for the answer.
	 *
	 * @param parent the component the dialog is centred on, or null
	 * @param title the dialog title
	 * @param message the question
	 * @param details the text shown by the Details button
	 * @param optionType JOptionPane.YES_NO_OPTION or JOptionPane.YES_NO_CANCEL_OPTION
	 * @return JOptionPane.YES_OPTION, NO_OPTION or CANCEL_OPTION; closing the dialog counts as
	 *         CANCEL_OPTION (as NO_OPTION without a Cancel button)
	 */
	public static int showDialog(Component parent, String title, String message, String details, int optionType)
	{
		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.add(new JLabel(message), BorderLayout.NORTH);

		final JTextArea detailsArea = new JTextArea(details, 8, 40);
		detailsArea.setEditable(false);
		detailsArea.setLineWrap(true);
		detailsArea.setWrapStyleWord(true);
		final JScrollPane detailsPane = new JScrollPane(detailsArea);
		detailsPane.setPreferredSize(new Dimension(420, 150));
		// The details start hidden; pack at each toggle resizes the dialog to fit.
		detailsPane.setVisible(false);
		content.add(detailsPane, BorderLayout.CENTER);

		final JButton detailsButton = new JButton("Details >>");
		// Nothing to show without details.
		detailsButton.setEnabled((details != null) && (details.trim().length() > 0));
		JPanel detailsButtonPanel = new JPanel(new BorderLayout());
		detailsButtonPanel.add(detailsButton, BorderLayout.WEST);
		content.add(detailsButtonPanel, BorderLayout.SOUTH);

		JOptionPane pane = new JOptionPane(content, JOptionPane.QUESTION_MESSAGE, optionType);
		// createDialog makes a modal dialog, so setVisible below blocks until a button is pressed
		// or the dialog is closed.
		final JDialog dialog = pane.createDialog(parent, title);

		detailsButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				boolean show = !detailsPane.isVisible();
				detailsPane.setVisible(show);
				detailsButton.setText(show ? "Details <<" : "Details >>");
				dialog.pack();
			}
		});

		dialog.setVisible(true);
		// The dialog is disposed only once it has been closed.
		dialog.dispose();

		Object value = pane.getValue();
		// Closing the dialog without a button leaves a null value or CLOSED_OPTION, and both fall
		// through to the default answer.
		if ((value instanceof Integer) && (((Integer)value).intValue() != JOptionPane.CLOSED_OPTION))
		{
			return ((Integer)value).intValue();
		}
		// For YES_NO_OPTION a close means no, so callers never get CANCEL_OPTION for a dialog
		// without a Cancel button.
		return (optionType == JOptionPane.YES_NO_OPTION) ? JOptionPane.NO_OPTION : JOptionPane.CANCEL_OPTION;
	}
}
