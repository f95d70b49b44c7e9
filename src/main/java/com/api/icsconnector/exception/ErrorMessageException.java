/*
 * Checked exception for an error reply from the instrument controller. It keeps a fixed generic
 * message and stores the command that was sent and the controller's error text separately for
 * callers.
 */
package com.api.icsconnector.exception;

public class ErrorMessageException
    extends Exception
{

    private String m_SourceCommand;
    private String m_ICSResponseErrorMessage;

    public ErrorMessageException(String sourceCommand, String icsErrorMessage)
    {
        super("Error received from instrument controller.");
        this.m_SourceCommand = sourceCommand;
        this.m_ICSResponseErrorMessage = icsErrorMessage;
    }

    public String getSourceCommand()
    {
        return m_SourceCommand;
    }

    public String getICSResponseErrorMessage()
    {
        return m_ICSResponseErrorMessage;
    }
}
