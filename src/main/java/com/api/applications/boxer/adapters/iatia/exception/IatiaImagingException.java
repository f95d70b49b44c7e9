/*
 * Checked exception for failed imaging work in the iatia adapter. It keeps its message twice: once
 * as the standard Throwable message and once in a private copy that getErrorMessage returns.
 */
package com.api.applications.boxer.adapters.iatia.exception;

//-----------------------------------------------------------------------------
/// <Summary>
///         Class <c>IatiaImagingException</c>
///     represents a base IATIA Exception.
/// </Summary>
public class IatiaImagingException extends Exception {

    //-----------------------------------------------------------------------------
    /**
     * Base IatiaImaging Exception.
     */
    public IatiaImagingException() {
        // The no-argument form uses one fixed default text for both the Throwable message and the
        // stored copy, so getMessage and getErrorMessage agree.
        super("QPI Imaging Failed.");
        m_ErrorMessage = "QPI Imaging Failed.";
    }

    //-----------------------------------------------------------------------------
    /**
     * Base IatiaImaging Exception.
     *
     * @param message Error message.
     */
    public IatiaImagingException(String message) {
        // A null message is stored as is, so getErrorMessage then returns null.
        super(message);
        m_ErrorMessage = message;
    }

    //-----------------------------------------------------------------------------
    /**
     * Returns Error message.
     */
    public String getErrorMessage() {
        return m_ErrorMessage;
    }

    //-----------------------------------------------------------------------------
    // PROPERTIES
    //-----------------------------------------------------------------------------
    private String m_ErrorMessage = null;
}
