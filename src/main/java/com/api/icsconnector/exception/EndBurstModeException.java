/*
 * Checked exception that keeps the given message twice: it is passed to Exception and also stored
 * for getErrorMessage.
 */
package com.api.icsconnector.exception;

public class EndBurstModeException
    extends Exception
{
    private static final long serialVersionUID = 1L;
    private String            m_ErrorMessage   = null;


    public EndBurstModeException(String errorMessage)
    {
        super(errorMessage);

        this.m_ErrorMessage = errorMessage;
    }


    public String getErrorMessage()
    {
        return this.m_ErrorMessage;
    }
}
