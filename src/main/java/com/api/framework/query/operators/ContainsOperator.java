/*
 * Builds and reads case-insensitive substring patterns of the form lower('%text%'), with
 * StringOperator handling the wrapper and quote escaping; matches ranks how well an existing model
 * string fits this operator.
 */
package com.api.framework.query.operators;

public class ContainsOperator extends StringOperator
{
	public ContainsOperator()
	{
		super("Contains","like");
	}

	public String viewValueToModel(String viewValue)
	{
		String value = super.modelValueToView(viewValue);

		if (!value.startsWith("%"))
		{
			value = "%" + value;
		}
		// The appended quote is stripped again by the superclass, so "abc" becomes "%abc%'" and
		// then lower('%abc%').
		if (!value.endsWith("%\'"))
		{
			value += "%\'";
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
		if (value.endsWith("%"))
		{
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}
	
	public MatchQuality matches(String valueEx)
	{
		QueryOperator.MatchQuality quality = QueryOperator.MatchQuality.POOR;
		String value = valueEx.replace('"', '\'');

		if (value.startsWith("lower('") && value.endsWith("')"))
		{
			// Both wildcards score GREAT; a wrapped value missing either one is only FAIR.
			if (value.startsWith("lower('%") && value.endsWith("%')"))
			{
				quality = QueryOperator.MatchQuality.GREAT;

			}
			else
			{
				quality = QueryOperator.MatchQuality.FAIR;
			}
		}
		return quality;
	}
}
