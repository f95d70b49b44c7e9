/*
 * Checked exception that pairs the command that was run with its response text. The response also
 * becomes the standard message, so getMessage and getResponse return the same string.
 */
package com.api.icsconnector.exception;

public class FailedToRunSSHCommandException
    extends Exception
{
    private String m_Response      = null;
    private String m_SourceCommand = null;


    public FailedToRunSSHCommandException(String sourceCommand, String response)
    {
        super(response);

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
