package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Row header for a table: one column numbering the rows of the main table from 1. It shares the
 * main table's row selection and follows its rows as they are added, removed or sorted.
 */
@SuppressWarnings("serial")
public class RowNumberTable extends JTable implements PropertyChangeListener, TableModelListener
{
	private final JTable m_MainTable;

	public RowNumberTable(JTable mainTable)
	{
		m_MainTable = mainTable;
		m_MainTable.addPropertyChangeListener(this);
		m_MainTable.getModel().addTableModelListener(this);

		setModel(new DefaultTableModel()
		{
			@Override
			public int getRowCount()
			{
				return (m_MainTable != null) ? m_MainTable.getRowCount() : 0;
			}

			@Override
			public int getColumnCount()
			{
				return 1;
			}

			@Override
			public String getColumnName(int column)
			{
				return "#";
			}

			@Override
			public Object getValueAt(int row, int column)
			{
				return Integer.toString(row + 1);
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		});

		setFocusable(false);
		setAutoCreateColumnsFromModel(false);
		setSelectionModel(m_MainTable.getSelectionModel());
		setRowHeight(m_MainTable.getRowHeight());

		TableColumn column = new TableColumn(0);
		column.setHeaderValue("#");
		column.setCellRenderer(new _RowNumberRenderer());
		addColumn(column);
		getColumnModel().getColumn(0).setPreferredWidth(40);
		setPreferredScrollableViewportSize(getPreferredSize());
	}

	/**
	 * Keeps the row height and the shared selection when the main table changes them.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		if ("selectionModel".equals(e.getPropertyName()))
		{
			setSelectionModel(m_MainTable.getSelectionModel());
		}
		else if ("rowHeight".equals(e.getPropertyName()))
		{
			setRowHeight(m_MainTable.getRowHeight());
		}
		else if ("model".equals(e.getPropertyName()))
		{
			m_MainTable.getModel().addTableModelListener(this);
			revalidate();
		}
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		if (e.getSource() != getModel() && m_MainTable != null)
		{
			// the main table's rows changed: renumber
			revalidate();
			repaint();
			return;
		}
		super.tableChanged(e);
	}

	/**
	 * Row numbers look like table header cells, bold when their row is selected.
	 */
	private static class _RowNumberRenderer extends DefaultTableCellRenderer
	{
		_RowNumberRenderer()
		{
			setHorizontalAlignment(CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (table != null && table.getTableHeader() != null)
			{
				setForeground(table.getTableHeader().getForeground());
				setBackground(table.getTableHeader().getBackground());
				setFont(table.getTableHeader().getFont());
			}
			if (isSelected)
			{
				setFont(getFont().deriveFont(java.awt.Font.BOLD));
			}
			setText((value == null) ? "" : value.toString());
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}
	}
}
