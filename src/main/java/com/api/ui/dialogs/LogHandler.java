/*
 * Works as a java.util.logging handler that keeps the most recent log records for a
 * LogViewerDialog. It tells the dialog to refresh after each publish or clear. Records are held in
 * a sortable vector, and readers get a copy.
 */
package com.api.ui.dialogs;

import com.api.framework.util.ComparableLogRecord;
import com.api.framework.util.SortableVector;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

class LogHandler extends Handler
{
	private final SortableVector<ComparableLogRecord> m_LogRecords;
	private final LogViewerDialog m_LogViewerDialog;
	/**
	 * This caps how many records are kept; -1 turns the cap off.
	 */
	private int m_MaxRecords = 1000;

	public LogHandler(LogViewerDialog logViewerDialog)
	{
		m_LogViewerDialog = logViewerDialog;
		m_LogRecords = new SortableVector<ComparableLogRecord>();
		m_LogRecords.setObjectType(new ComparableLogRecord());
	}

	@Override
	public synchronized void publish(LogRecord record)
	{
		// Each call adds one record and removes at most one. With a cap of 1000, the 1001st record
		// removes the oldest one, at index 0.
		m_LogRecords.add(new ComparableLogRecord(record));

		int count = m_LogRecords.size();

		if (m_MaxRecords != -1 && count > m_MaxRecords)
		{
			m_LogRecords.removeElementAt(0);
		}

		// The refresh is requested while this handler's lock is still held.
		m_LogViewerDialog.refreshDisplay();
	}

	/**
	 * This returns a clone made under the lock, so a caller can sort or walk it while new records
	 * keep arriving.
	 */
	public synchronized SortableVector<ComparableLogRecord> getLogVector()
	{
		return (SortableVector<ComparableLogRecord>) m_LogRecords.clone();
	}

	public synchronized void clear()
	{
		m_LogRecords.removeAllElements();
		m_LogViewerDialog.refreshDisplay();
	}

	/**
	 * Records go straight into the vector, so there is nothing buffered to flush.
	 */
	@Override
	public void flush()
	{
		// do nothing
	}

	public int getMaxRecords()
	{
		return m_MaxRecords;
	}

	/**
	 * The new cap is checked only on later publish calls, which remove at most one extra record
	 * each.
	 */
	public void setMaxRecords(int maxRecords)
	{
		m_MaxRecords = maxRecords;
	}

	@Override
	public void close()
	{
		// do nothing
	}
}
