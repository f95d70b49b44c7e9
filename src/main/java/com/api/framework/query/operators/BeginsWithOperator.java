/*
 * Turns plain text into a case-insensitive prefix pattern and back, adding or removing only a
 * trailing % around StringOperator's lower('...') wrapping and quote escaping.
 */
package com.api.framework.query.operators;

public class BeginsWithOperator extends StringOperator
{
	public BeginsWithOperator()
	{
		super("Begins With", "like");
	}

	public String viewValueToModel(String viewValue)
	{
		// Unwrapping first keeps model-form input from being wrapped twice: "abc" becomes "abc%"
		// and then lower('abc%').
		String value = super.modelValueToView(viewValue);

		if (!value.endsWith("%"))
		{
			value += "%";
		}
		return super.viewValueToModel(value);
	}

	public String modelValueToView(String modelValue)
	{
		String value = super.modelValueToView(modelValue);

		if (value.endsWith("%"))
		{
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	public QueryOperator.MatchQuality matches(String valueEx)
	{
		MatchQuality quality = 	 MatchQuality.POOR;
		String value = valueEx.replace('"', '\'');

		// A leading % as well makes it a contains pattern, so that scores only FAIR.
		if (value.startsWith("lower('") && value.endsWith("%')"))
		{
			if (value.startsWith("lower('%"))
			{
				quality = MatchQuality.FAIR;

			}
			else
			{
				quality = QueryOperator.MatchQuality.GREAT;
			}
		}
		return quality;
	}
}
