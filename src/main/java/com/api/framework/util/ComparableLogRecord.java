/*
 * Wraps a java.util.logging LogRecord so log entries can be shown as text and ordered by one
 * chosen field. The getters turn the record's level, time, logger, source and message into display
 * strings. The four comparison methods take an attribute code from the SORT_ATTR constants and
 * compare two wrapped records on that field only. They read only their two arguments, never the
 * instance they are called on, so any instance can act as the comparator.
 */
package com.api.framework.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.LogRecord;

public class ComparableLogRecord implements ComparableAttribute
{

    /**
     * Attribute codes passed as attr. A code outside 0 to 6 matches no case, so every comparison
     * method returns false for it; lessThanOrEqual and moreThan are then both false rather than
     * opposites.
     */
    public static final int SORT_ATTR_LEVEL = 0;
    public static final int SORT_ATTR_TIMESTAMP = 1;
    public static final int SORT_ATTR_NAME = 2;
    public static final int SORT_ATTR_SOURCE_CLASS = 3;
    public static final int SORT_ATTR_SOURCE_METHOD = 4;
    public static final int SORT_ATTR_SEQUENCE = 5;
    public static final int SORT_ATTR_MSG = 6;

	private LogRecord m_LogRecord;

	public ComparableLogRecord(LogRecord rec)
	{
		m_LogRecord = rec;
	}

	/**
	 * Leaves m_LogRecord null, so such an instance is only useful as a comparator; its own string
	 * getters would dereference null.
	 */
	public ComparableLogRecord()
	{
	}

	public String getSequenceAsString()
	{
		return String.valueOf(m_LogRecord.getSequenceNumber());
	}

	public String getLevelAsString()
	{
		return m_LogRecord.getLevel().getName();
	}

	/**
	 * Keeps only the time of day, in the default time zone, so records from different days can
	 * give the same string; a record logged at 2:03:07.042 pm formats as 14:03:07.042.
	 */
	public String getTimeStampStr()
	{
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(m_LogRecord.getMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		return sdf.format(cal.getTime());
	}

	public String getNameStr()
	{
		return (m_LogRecord.getLoggerName());
	}

	public String getClassStr()
	{
		return (m_LogRecord.getSourceClassName());
	}

	public String getMethodStr()
	{
		return (m_LogRecord.getSourceMethodName());
	}

	public String getMessageStr()
	{
		return (m_LogRecord.getMessage());
	}

	public boolean lessThan(int attr, Object r, Object s)
	{
		boolean ret;
		ret = false;
		// Both arguments must be ComparableLogRecord instances, or the cast throws
		// ClassCastException.
		ComparableLogRecord log1 = (ComparableLogRecord) r;
		ComparableLogRecord log2 = (ComparableLogRecord) s;

		switch (attr)
		{
			case SORT_ATTR_LEVEL:
				// Levels compare by their numeric value, so with the standard levels WARNING (900)
				// is not less than INFO (800), while FINE (500) is.
				if (log1.m_LogRecord.getLevel().intValue() < log2.m_LogRecord.getLevel().intValue())
					ret = true;
				break;

			case SORT_ATTR_TIMESTAMP:
				if (log1.m_LogRecord.getMillis() < log2.m_LogRecord.getMillis())
					ret = true;
				break;

			case SORT_ATTR_NAME:
				// Text fields are compared after lowercasing, so case does not affect order.
				// Logger Net against api becomes net against api, which compares greater, whereas
				// the raw strings would put Net first because uppercase letters sort before
				// lowercase. Both records need non-null values for the chosen text field, or
				// toLowerCase throws NullPointerException.
				if (log1.m_LogRecord.getLoggerName().toLowerCase().compareTo(
						log2.m_LogRecord.getLoggerName().toLowerCase()) < 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_CLASS:
				if (log1.m_LogRecord.getSourceClassName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceClassName().toLowerCase()) < 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_METHOD:
				if (log1.m_LogRecord.getSourceMethodName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceMethodName().toLowerCase()) < 0)
					ret = true;
				break;
			case SORT_ATTR_SEQUENCE:
				if (log1.m_LogRecord.getSequenceNumber() < log2.m_LogRecord.getSequenceNumber())
					ret = true;
				break;
			case SORT_ATTR_MSG:
				if (log1.m_LogRecord.getMessage().toLowerCase().compareTo(
						log2.m_LogRecord.getMessage().toLowerCase()) < 0)
					ret = true;
				break;

		}
		return ret;
	}

	/**
	 * Mirrors lessThan with each comparison reversed; for a valid code, moreThan(attr, a, b) gives
	 * the same result as lessThan(attr, b, a).
	 */
	public boolean moreThan(int attr, Object r, Object s)
	{
		boolean ret;
		ret = false;
		ComparableLogRecord log1 = (ComparableLogRecord) r;
		ComparableLogRecord log2 = (ComparableLogRecord) s;

		switch (attr)
		{
			case SORT_ATTR_LEVEL:
				if (log1.m_LogRecord.getLevel().intValue() > log2.m_LogRecord.getLevel().intValue())
					ret = true;
				break;
			case SORT_ATTR_TIMESTAMP:
				if (log1.m_LogRecord.getMillis() > log2.m_LogRecord.getMillis())
					ret = true;
				break;
			case SORT_ATTR_NAME:
				if (log1.m_LogRecord.getLoggerName().toLowerCase().compareTo(
						log2.m_LogRecord.getLoggerName().toLowerCase()) > 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_CLASS:
				if (log1.m_LogRecord.getSourceClassName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceClassName().toLowerCase()) > 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_METHOD:
				if (log1.m_LogRecord.getSourceMethodName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceMethodName().toLowerCase()) > 0)
					ret = true;
				break;
			case SORT_ATTR_SEQUENCE:
				if (log1.m_LogRecord.getSequenceNumber() > log2.m_LogRecord.getSequenceNumber())
					ret = true;
				break;
			case SORT_ATTR_MSG:
				if (log1.m_LogRecord.getMessage().toLowerCase().compareTo(
						log2.m_LogRecord.getMessage().toLowerCase()) > 0)
					ret = true;
				break;
		}
		return ret;
	}

	/**
	 * Same fields and rules as lessThan, but also true when the two values are equal, including
	 * text that differs only in case, such as Info and INFO.
	 */
	public boolean lessThanOrEqual(int attr, Object r, Object s)
	{
		boolean ret;
		ret = false;
		ComparableLogRecord log1 = (ComparableLogRecord) r;
		ComparableLogRecord log2 = (ComparableLogRecord) s;

		switch (attr)
		{
			case SORT_ATTR_LEVEL:
				if (log1.m_LogRecord.getLevel().intValue() <= log2.m_LogRecord.getLevel().intValue())
					ret = true;
				break;
			case SORT_ATTR_TIMESTAMP:
				if (log1.m_LogRecord.getMillis() <= log2.m_LogRecord.getMillis())
					ret = true;
				break;
			case SORT_ATTR_NAME:
				if (log1.m_LogRecord.getLoggerName().toLowerCase().compareTo(
						log2.m_LogRecord.getLoggerName().toLowerCase()) <= 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_CLASS:
				if (log1.m_LogRecord.getSourceClassName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceClassName().toLowerCase()) <= 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_METHOD:
				if (log1.m_LogRecord.getSourceMethodName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceMethodName().toLowerCase()) <= 0)
					ret = true;
				break;
			case SORT_ATTR_SEQUENCE:
				if (log1.m_LogRecord.getSequenceNumber() <= log2.m_LogRecord.getSequenceNumber())
					ret = true;
				break;
			case SORT_ATTR_MSG:
				if (log1.m_LogRecord.getMessage().toLowerCase().compareTo(
						log2.m_LogRecord.getMessage().toLowerCase()) <= 0)
					ret = true;
				break;
		}
		return ret;
	}

	/**
	 * True when the first record's field is equal to or after the second's; for two records with
	 * the same sequence number, both this and lessThanOrEqual return true.
	 */
	public boolean greaterThanOrEqual(int attr, Object r, Object s)
	{
		boolean ret;
		ret = false;
		ComparableLogRecord log1 = (ComparableLogRecord) r;
		ComparableLogRecord log2 = (ComparableLogRecord) s;
		switch (attr)
		{
			case SORT_ATTR_LEVEL:
				if (log1.m_LogRecord.getLevel().intValue() >= log2.m_LogRecord.getLevel().intValue())
					ret = true;
				break;
			case SORT_ATTR_TIMESTAMP:
				if (log1.m_LogRecord.getMillis() >= log2.m_LogRecord.getMillis())
					ret = true;
				break;
			case SORT_ATTR_NAME:
				if (log1.m_LogRecord.getLoggerName().toLowerCase().compareTo(
						log2.m_LogRecord.getLoggerName().toLowerCase()) >= 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_CLASS:
				if (log1.m_LogRecord.getSourceClassName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceClassName().toLowerCase()) >= 0)
					ret = true;
				break;
			case SORT_ATTR_SOURCE_METHOD:
				if (log1.m_LogRecord.getSourceMethodName().toLowerCase().compareTo(
						log2.m_LogRecord.getSourceMethodName().toLowerCase()) >= 0)
					ret = true;
				break;
			case SORT_ATTR_SEQUENCE:
				if (log1.m_LogRecord.getSequenceNumber() >= log2.m_LogRecord.getSequenceNumber())
					ret = true;
				break;
			case SORT_ATTR_MSG:
				if (log1.m_LogRecord.getMessage().toLowerCase().compareTo(
						log2.m_LogRecord.getMessage().toLowerCase()) >= 0)
					ret = true;
				break;
		}
		return ret;
	}
}
