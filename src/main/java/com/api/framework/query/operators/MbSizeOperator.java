/*
 * Converts sizes typed in megabytes into byte counts for the model and back, and rates how numeric
 * a model value looks.
 */
package com.api.framework.query.operators;

public class MbSizeOperator extends QueryOperator
{
	public MbSizeOperator(String strDisplayString, String strActualString)
	{
		super(strDisplayString, strActualString);
	}

	public String viewValueToModel(String viewValueEx)
	{
		String strReturn = viewValueEx;

		try
		{
			// One MB is 1024*1024 bytes, and the cast truncates, so "1.5" gives 1572864.
			long size = (long)(Double.parseDouble(viewValueEx) * 1024 * 1024);
			strReturn = ""+size;
		}
		catch (NumberFormatException e)
		{
			// Second try: lowercase, trim and cut at "mb", so "2 MB" becomes "2" and then 2097152.
			// If that parse also fails, the lowercased, trimmed text is returned.
			strReturn = viewValueEx.toLowerCase().trim();
			int unitIndex = strReturn.indexOf("mb");
			if (unitIndex >= 0)
			{
				strReturn = strReturn.substring(0, unitIndex).trim();
			}

			try
			{
				long size=(long)(Double.parseDouble(strReturn)*1024*1024);
				strReturn = ""+size;
			}
			catch(NumberFormatException e2){}
		}
		return strReturn;
	}

	public String modelValueToView(String mModelValue)
	{
		String strReturn = mModelValue;

		try
		{
			// The result is a double, so 1048576 is shown as "1.0".
			double size = Double.parseDouble(mModelValue)/1024/1024;
			strReturn = ""+size;
		}
		catch (NumberFormatException e){}

		return strReturn;
	}

	public MatchQuality matches(String value)
	{
		Long longValue = null;
		MatchQuality quality = null;

		try
		{
			// Whole numbers score GREAT, decimals FAIR, and anything else POOR.
			longValue = Long.parseLong(value);
			quality = MatchQuality.GREAT;
		}
		catch (NumberFormatException nfe)
		{
			try
			{
				double doubleValue = Double.parseDouble(value);
				quality = QueryOperator.MatchQuality.FAIR;
			}
			catch (NumberFormatException nfe2)
			{
				quality = QueryOperator.MatchQuality.POOR;
			}
		}
		return quality;
	}
}
