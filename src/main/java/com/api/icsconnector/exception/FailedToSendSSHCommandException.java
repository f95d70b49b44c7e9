/*
 * Checked exception that holds the command that could not be sent together with the response text.
 * The response also serves as the standard exception message.
 */
package com.api.icsconnector.exception;

public class FailedToSendSSHCommandException
    extends Exception
{
    private String m_Response      = null;
    private String m_SourceCommand = null;


    public FailedToSendSSHCommandException(String sourceCommand, String response)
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
