/*
 * Builds and reads case-insensitive suffix patterns lower('%text'), adding or removing only a
 * leading % around StringOperator's wrapping and quote escaping.
 */
package com.api.framework.query.operators;

public class EndsWithOperator extends StringOperator
{
	public EndsWithOperator()
	{
		super("Ends With", "like");
	}

	public String viewValueToModel(String viewValue)
	{
		String value = super.modelValueToView(viewValue);

		if (!value.startsWith("%"))
		{
			value = "%" + value;
		}
		return super.viewValueToModel(value);
	}

	public String modelValueToView(String modelValue)
	{
		String value = super.modelValueToView(modelValue);

		if (value.startsWith("%"))
		{
			value = value.substring(1);
		}
		return value;
	}
	
	public MatchQuality matches(String valueEx)
	{
		MatchQuality quality = 	 MatchQuality.POOR;
		String value = valueEx.replace('"', '\'');

		// A leading wildcard is required. Ending in % too makes it a contains pattern, so it drops
		// to FAIR, while lower('%abc') scores GREAT.
		if (value.startsWith("lower('%") && value.endsWith("')"))
		{
			if (value.endsWith("%')"))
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
