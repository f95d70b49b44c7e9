/*
 * Checked exception holding the command that was sent and the response that was not recognized.
 * Neither value is passed to Exception, so the standard message stays null and callers must read
 * the getters.
 */
package com.api.icsconnector.exception;

public class UnknownResponseException
    extends Exception
{
    private String m_Response      = null;
    private String m_SourceCommand = null;


    public UnknownResponseException(String sourceCommand, String response)
    {
        this.m_SourceCommand = sourceCommand;
        this.m_Response = response;
    }


    public String getResponse()
    {
        return this.m_Response;
    }

    public String getSourceCommand()
    {
        return this.m_SourceCommand;
    }
}
