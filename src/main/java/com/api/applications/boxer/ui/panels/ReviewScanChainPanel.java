package com.api.applications.boxer.ui.panels;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a review scan protocol chain: the names of the protocols that follow each other, the
 * first being the current protocol.
 */
@SuppressWarnings("serial")
public class ReviewScanChainPanel extends JPanel
{
	private final DefaultListModel<String> m_ListModel = new DefaultListModel<String>();
	private final JList<String> m_List = new JList<String>(m_ListModel);

	public ReviewScanChainPanel()
	{
		super(new BorderLayout());

		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(new JScrollPane(m_List), BorderLayout.CENTER);
	}

	/**
	 * Shows the chain.
	 *
	 * @param displayStrings one line per protocol of the chain, in chain order
	 * @param numbered true to number the lines as the steps of the chain
	 */
	public void refresh(List<String> displayStrings, boolean numbered)
	{
		// Cleared first, so only the new chain is shown; an empty list leaves it empty.
		m_ListModel.clear();
		for (int i = 0; i < displayStrings.size(); i++)
		{
			// displayStrings must not be null. Numbering starts at 1, e.g. the current protocol
			// shows as "1. name".
			m_ListModel.addElement(numbered ? (i + 1) + ". " + displayStrings.get(i) : displayStrings.get(i));
		}
		// Revalidate and repaint so the scroll pane follows the new list size.
		revalidate();
		repaint();
	}
}
