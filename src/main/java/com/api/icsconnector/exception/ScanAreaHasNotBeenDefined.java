/*
 * Checked exception that keeps the given message both as the standard message and for
 * getErrorMessage.
 */
package com.api.icsconnector.exception;

public class ScanAreaHasNotBeenDefined
    extends Exception
{
    private String m_ErrorMessage = null;


    public ScanAreaHasNotBeenDefined(String errorMessage)
    {
        super(errorMessage);

        this.m_ErrorMessage = errorMessage;
    }


    public String getErrorMessage()
    {
        return this.m_ErrorMessage;
    }
}
