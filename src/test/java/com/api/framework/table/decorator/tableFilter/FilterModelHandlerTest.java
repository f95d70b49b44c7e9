package com.api.framework.table.decorator.tableFilter;

import static org.junit.Assert.assertTrue;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class FilterModelHandlerTest
{
	/** An update of the last model row reaches the view row that shows it while a row above is filtered out. */
	@Test
	public void updateBelowAFilteredRowReachesItsViewRow()
	{
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "a" }, { "b" }, { "c" } }, new Object[] { "name" });
		TableFilterModel filter = new TableFilterModel(model);
		filter.filterValue("a", 0);
		final TableModelEvent[] forwarded = new TableModelEvent[1];
		filter.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent event)
			{
				forwarded[0] = event;
			}
		});
		model.setValueAt("d", 2, 0);

		// Model row 2 is view row 1.
		assertTrue(forwarded[0].getFirstRow() <= 1 && forwarded[0].getLastRow() >= 1);
	}
}
