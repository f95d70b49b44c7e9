/*
 * Checked exception that keeps its message both as the standard exception message and in its own
 * field. The no-argument form uses a fixed text about the plate lying outside the scannable area.
 */
package com.api.icsconnector.exception;

public class CameraOutsideScanableAreaException
    extends Exception
{
    private String m_ErrorMessage = null;

    public CameraOutsideScanableAreaException()
    {
        super("The plate is not within the scannable area");

        m_ErrorMessage = "The plate is not within the scannable area";
    }

    public CameraOutsideScanableAreaException(String errorMessage)
    {
        super(errorMessage);

        this.m_ErrorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return m_ErrorMessage;
    }
}
