/*
 * Offers the four standard Exception constructors, so callers can give a message, wrap a
 * lower-level cause, do both, or do neither. The class adds no fields of its own.
 */
package com.api.icsconnector.exception;

/**
 * Exception signalling that a socket connection has been lost.
 */
public class SocketConnectionLostException
    extends Exception
{

    public SocketConnectionLostException()
    {
    }


    public SocketConnectionLostException(String message)
    {
        super(message);
    }


    public SocketConnectionLostException(String message, Throwable cause)
    {
        super(message, cause);
    }


    public SocketConnectionLostException(Throwable cause)
    {
        super(cause);
    }

}
