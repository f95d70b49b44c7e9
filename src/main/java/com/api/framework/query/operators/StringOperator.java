/*
 * Wraps text as a lower('...') literal with single quotes doubled, and unwraps it again; the
 * wildcard operators build on both conversions.
 */
package com.api.framework.query.operators;

public class StringOperator extends QueryOperator
{
	public StringOperator(String displayString, String actualString)
	{
		super(displayString, actualString);
	}

	public String viewValueToModel(String viewValue)
	{
		String value = viewValue.trim();

		if (value.startsWith("lower(") && value.endsWith(")"))
		{
			value = value.substring(6, value.length() - 1);
		}
		if (value.startsWith("\'"))
		{
			value = value.substring(1);
		}
		if (value.endsWith("\'"))
		{
			value = value.substring(0, value.length() - 1);
		}
		// Collapsing '' first keeps already-escaped input from being doubled again: O'Brien and
		// 'O''Brien' both give lower('O''Brien').
		value = value.replace("\'\'", "\'").replace("\'", "\'\'");
		return "lower(\'" + value + "\')";
	}

	public String modelValueToView(String viewValue)
	{
		String value = viewValue;
		// Unlike the view side, there is no trim, and the last character is dropped without
		// checking that it is a closing parenthesis.
		if (value.startsWith("lower("))
		{
			value = value.substring(6, value.length() - 1);
		}
		if (value.startsWith("\'"))
		{
			value = value.substring(1);
		}
		if (value.endsWith("\'"))
		{
			value = value.substring(0, value.length() - 1);
		}
		return value.replace("\'\'", "\'");
	}
	
	public MatchQuality matches(String valueEx)
	{
		QueryOperator.MatchQuality quality = QueryOperator.MatchQuality.POOR;
		String value = valueEx.replace('"', '\'');

		if (value.startsWith("lower('") && value.endsWith("')"))
		{
			// A wildcard at either end means a prefix, suffix or contains pattern, so it scores
			// FAIR; a plain wrapped literal is GREAT.
			if (value.startsWith("lower('%") || value.endsWith("%')"))
			{
				quality = QueryOperator.MatchQuality.FAIR;

			}
			else
			{
				quality = QueryOperator.MatchQuality.GREAT;
			}
		}
		return quality;
	}
}
