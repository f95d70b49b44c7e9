/*
 * Converts dates between the user's locale-formatted text and a quoted JDBC timestamp literal on
 * the model side, and back to the short locale format for display. viewValueToModel tries the four
 * DateFormat styles in turn through _parseDate. Text that none of them accepts is passed through
 * unchanged, and so is model text that Timestamp.valueOf rejects.
 */
package com.api.framework.query.operators;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DateOperator extends QueryOperator
{
	public DateOperator(String strDisplayString, String strActualString)
	{
		super(strDisplayString, strActualString);
	}

	public String viewValueToModel(String viewValue)
	{
		String strReturn = viewValue;

		Date date = _parseDate(viewValue);
		if (date!=null)
		{
			Timestamp timestamp = new Timestamp(date.getTime());
			// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form, which is then
			// wrapped in single quotes.
			strReturn = "'"+timestamp.toString()+"'";
		}

		return strReturn;
	}

	public String modelValueToView(String modelValue)
	{
		String strReturn = modelValue;

		try
		{
			if (strReturn.startsWith("'") && strReturn.endsWith("'"))
			{
				strReturn = strReturn.substring(1,strReturn.length()-1);
			}

			// If valueOf rejects the text, the catch below returns it with its quotes already
			// stripped.
			Timestamp timestamp = Timestamp.valueOf(strReturn);
			Date date = new Date(timestamp.getTime());
			DateFormat formatter =  DateFormat.getDateInstance(DateFormat.SHORT);
			strReturn = formatter.format(date);
		}
		catch(IllegalArgumentException e){}

		return strReturn;
	}

	private Date _parseDate(String date)
	{
		Date returnDate = null;
		try
		{
			// Styles are tried from SHORT to FULL in the default locale; the first one that parses
			// wins, and null means none did.
			returnDate =DateFormat.getDateInstance(DateFormat.SHORT).parse(date);
		}
		catch (ParseException e){}

		if (returnDate==null)
		{
			try
			{
				returnDate = DateFormat.getDateInstance(DateFormat.MEDIUM).parse(date);
			}
			catch (ParseException e){}
		}

		if (returnDate==null)
		{
			try
			{
				returnDate = DateFormat.getDateInstance(DateFormat.LONG).parse(date);
			}
			catch (ParseException e){}
		}

		if (returnDate==null)
		{
			try
			{
				returnDate = DateFormat.getDateInstance(DateFormat.FULL).parse(date);
			}
			catch (ParseException e){}
		}
		return returnDate;
	}

	public MatchQuality matches(String value)
	{
		MatchQuality quality = MatchQuality.POOR;
		Long longValue = null;

		try
		{
			longValue = Long.parseLong(value);
			quality = MatchQuality.GREAT;
		}
		catch (NumberFormatException e){}

		return quality;
	}
}
