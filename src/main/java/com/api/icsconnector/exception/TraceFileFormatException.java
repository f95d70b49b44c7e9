/*
 * Checked exception that keeps its own error text beside the standard message. The no-argument
 * form sets the two to different fixed texts, so getMessage and getErrorMessage differ in that
 * case.
 */
package com.api.icsconnector.exception;

public class TraceFileFormatException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    private String            m_ErrorMessage   = null;


    public TraceFileFormatException()
    {
        super("A problem occurred with the laser autofocus trace file format.");

        m_ErrorMessage = "The format of the trace file is not recognized.";
    }

    public TraceFileFormatException(String errorMessage)
    {
        super(errorMessage);

        this.m_ErrorMessage = errorMessage;
    }


    public String getErrorMessage()
    {
        return this.m_ErrorMessage;
    }
}
