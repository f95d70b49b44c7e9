/*
 * Checked exception whose message is passed to Exception and also returned by getErrorMessage.
 */
package com.api.icsconnector.exception;

public class FailedToRunDeconvolutionException
    extends Exception
{

    private String m_ErrorMessage = null;

    public FailedToRunDeconvolutionException(String message)
    {
        super(message);
        m_ErrorMessage = message;
    }

    public String getErrorMessage()
    {
        return m_ErrorMessage;
    }

}
