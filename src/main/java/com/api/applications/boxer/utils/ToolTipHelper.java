/*
 * Wraps tooltip text by replacing a space with an HTML <BR> once a line grows too long.
 */
package com.api.applications.boxer.utils;

public class ToolTipHelper
{
	/////////////////////////////////////////////////////////////////////////
	//
	//	Member Field Declaration
	//
	/////////////////////////////////////////////////////////////////////////
	private static int DEFAULT_LINE_LENGTH = 72;
	
	
	/////////////////////////////////////////////////////////////////////////
	//
	//	Public Accessor
	//
	/////////////////////////////////////////////////////////////////////////
	public static String autoBreakText(String text)
	{
		return autoBreakText(text, DEFAULT_LINE_LENGTH);
	}
	
	
	/**
	 * Inserts a "<BR>" at the first space after every interval characters.
	 */
	public static String autoBreakText(String text, int interval)
	{
		int lineCount = 0;
    	StringBuffer displayText = new StringBuffer();
    	
    	for(int i = 0; i < text.length(); i ++)
    	{
			// check for explicit new line
			if (text.substring(i).startsWith("<BR>"))
			{
				lineCount = 0;
			}
			// A break needs lineCount above interval, so the first space after interval+1
			// characters becomes <BR> and the space itself is dropped. With interval 3, "ab cd ef"
			// becomes "ab cd<BR>ef". A <BR> already in the text resets the count.
			if (lineCount > interval && text.charAt(i) == ' ')
			{
				displayText.append("<BR>");
				lineCount = 0;
			}
			else
			{
				displayText.append(text.charAt(i));
				lineCount ++;
			}
			
    	}
    	
    	return displayText.toString();
	}
}
