package com.api.ui.dialogs;

import com.api.framework.table.UneditableTableModel;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * Dialog containing a non-editable table.
 */
public class TableDialog extends ToolDialog {

	private static final long serialVersionUID = 7647273388732318298L;
	
	private DialogOptionsPanel m_SaveCancelPanel;
	private JTable m_Table;
	private UneditableTableModel m_TableModel;
	private String[] m_ColumnTitles;
	
	/**
	 * Constructor. Creates a dialog with a non-editable table.
	 * 
	 * @param p_Parent Owner frame of this dialog
	 * @param p_Title Title bar text
	 * @param p_WindowWidth Width of dialog window
	 * @param p_WindowHeight Height of dialog window
	 * @param p_ColumnTitles Array of column titles
	 */
	public TableDialog(JFrame p_Parent, String p_Title, 
			int p_WindowWidth, int p_WindowHeight, String[] p_ColumnTitles) {
		// Both booleans are passed straight to ToolDialog; this dialog relies on m_Container being
		// ready once super returns, since _init adds components to it.
		super(p_Parent, p_WindowWidth, p_WindowHeight, p_Title, true, true);
		_init(p_ColumnTitles);
	}
	
	/**
	 * Constructor. Creates a dialog with a non-editable table.
	 * 
	 * @param p_Parent Owner dialog
	 * @param p_Title Title bar text
	 * @param p_WindowWidth Width of dialog window
	 * @param p_WindowHeight Height of dialog window
	 * @param p_ColumnTitles Array of column titles
	 */
	public TableDialog(JDialog p_Parent, String p_Title, int p_WindowWidth, 
			int p_WindowHeight, String[] p_ColumnTitles) {
		super(p_Parent, p_WindowWidth, p_WindowHeight, p_Title, true, true);
		_init(p_ColumnTitles);
	}

	/**
	 * Order matters: the column titles must be stored before _addTable reads their count, and the
	 * table takes grid row 0 before the close panel takes row 1.
	 */
	private void _init(String[] p_ColumnTitles) {
		m_ColumnTitles = p_ColumnTitles;
		_addTable();
		_addSaveCancel();
	}
	
	/**
	 * Sets table string data.
	 * 
	 * @param p_Data Vector of data
	 */
	public void setStringData(Vector p_Data) {
		// Clears all rows first, so each call replaces the previous contents; an empty vector
		// leaves an empty table. A null vector throws here after the table was already cleared.
		m_TableModel.setRowCount(0);
		int l_Rows = p_Data.size();
		for (int i = 0; i < l_Rows; i++) {
			// Every element must be a String[]; anything else throws ClassCastException partway
			// through, leaving the rows added so far in place.
			String[] l_RowData = (String[]) p_Data.elementAt(i);
			m_TableModel.addRow(l_RowData);
		}		
	}
	
	private void _addTable() {
		m_TableModel = new UneditableTableModel();
		int l_Width = m_ColumnTitles.length;
		// Seeds one blank row so the table shows its columns with a visible row before any data is
		// set; setStringData removes it.
		String[][] l_WorkingData = new String[1][l_Width];
		for (int i = 0; i < l_Width; i++) {
			l_WorkingData[0][i] = "";
		}
		m_TableModel.setDataVector(l_WorkingData, m_ColumnTitles);
		m_Table = new JTable(m_TableModel);
		m_Table.setColumnSelectionAllowed(false);
		m_Table.setRowSelectionAllowed(true);
		m_Table.setShowGrid(true);

		JScrollPane l_TableScollPane = new JScrollPane(m_Table,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Row 0
		m_Container.add(l_TableScollPane, new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 5, 10, 5), 0, 0));

	}

	
	private void _addSaveCancel() {
		// Row 1
		m_SaveCancelPanel = new DialogOptionsPanel();
		m_SaveCancelPanel.setCancelButtonText("Close");
		// Weight y of 0 keeps this panel at its preferred height, so all extra vertical space goes
		// to the table row above.
		m_Container.add(m_SaveCancelPanel, new GridBagConstraints(0, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		m_SaveCancelPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent p_Event)
			{
				// Only hides the dialog; it is not disposed, so it can be shown again with the
				// same data.
				setVisible(false);
			}
		});

	}
	
}
