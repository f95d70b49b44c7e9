package com.api.framework.util;

/**
 * This class is used to parse a line of text and find a token/tagValue pair  An example with whitespace
 * is "SerialNumber = APH123".  A tagname is required, whitespace is
 * trimmed from the value.  Returns Token equals "SerialNumber " and
 * TokenValue equals "APH123".
 */
public class LineParser
{
    // Token and TokenValue
    private String m_Token;
    private String m_TokenValue;

    /**
     * Find a token with the given separator in the the given line.  A tag and
     * value pair is expected on either side of the separator.  Comments are lines
     * that
     * start with a pound sign ('#').  Blank lines and lines not containing separators
     * are ignored.  The return value represents the result of the operation:
     * 0 indicates that the token was found and the value is available
     * using the getTokenValue() method, 1 a blank line, 2 a comment line and -1 no token pair.
     * 
     * @param line The raw line to find the token in.
     * @param separater The character that separates the line's token and its value.  eg
     *        '=', or ':'.
     */
    public int findToken(String line, char separater)
    {
        // Results are 0 for a pair, 1 for blank, 2 for a comment, and -1 when there is no
        // separator or the separator is the first character.
        int ret = -1;

        // Blank lines are ignored
        if (line.trim().length() == 0)
            return 1;

        // comments are ignored
        if (line.charAt(0) == '#')
            return 2;

        // Find the separator position
        int pos = line.indexOf(separater);

        // If the separator position is valid...
        if (pos > 0)
        {
            // extract the token and token value
            m_Token = line.substring(0, pos);

            // Only the value is trimmed; the token keeps any whitespace before the separator, so
            // "SerialNumber = APH123" gives token "SerialNumber ".
            m_TokenValue = line.substring(pos + 1, line.length()).trim();

            // return success
            ret = 0;
        }
        else
        {
            // could not determine token pair
            m_Token = null;
            // Blank and comment lines return before this reset, so the previous token and value
            // stay readable after them.
            m_TokenValue = null;
        }

        return ret;
    }

    /**
     * Returns the token.
     */
    public String getToken()
    {
        return m_Token;
    }

    /**
     * Returns the last token{token=value} pairs's value component. 
     */
    public String getTokenValue()
    {
        return m_TokenValue;
    }
}
