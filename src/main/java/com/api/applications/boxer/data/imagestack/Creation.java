package com.api.applications.boxer.data.imagestack;

import java.util.Date;

/**
 * The Creation element of an image stack: the date ("yyyy-MM-dd") and time ("HH:mm:ss") text as
 * written in the stack file, the same moment as a Date, and the time zone offset of the instrument
 * clock in milliseconds.
 */
public class Creation
{
	private String m_Date;
	private String m_Time;
	private Date   m_CreationDate;
	/**
	 * 0 until set.
	 */
	private long   m_TimeZoneOffset_ms;

	public String getDate()
	{
		return m_Date;
	}

	/**
	 * The date and time text are set separately from the creation Date and are not kept in step
	 * with it.
	 */
	public void setDate(String date)
	{
		m_Date = date;
	}

	public String getTime()
	{
		return m_Time;
	}

	public void setTime(String time)
	{
		m_Time = time;
	}

	public Date getCreationDate()
	{
		return m_CreationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		m_CreationDate = creationDate;
	}

	public long getTimeZoneOffset_ms()
	{
		return m_TimeZoneOffset_ms;
	}

	public void setTimeZoneOffset_ms(long timeZoneOffset_ms)
	{
		m_TimeZoneOffset_ms = timeZoneOffset_ms;
	}
}
