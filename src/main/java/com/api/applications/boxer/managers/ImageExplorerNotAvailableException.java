package com.api.applications.boxer.managers;

/**
 * Custom exception for notifying ImageExplorer is not currently
 * available and it need to wait and try again later.
 */

public class ImageExplorerNotAvailableException
        extends Exception {

    /**
     * Constructs a custom Exception with
     * null as its detail message
     */

    public ImageExplorerNotAvailableException() {
        // Carries no message; callers get only the exception type as the signal to wait and retry.
        super();
    }

    /**
     * Constructs a custom Exception with
     * the specified detail message
     * @param s Custom exception message
     */

    public ImageExplorerNotAvailableException( String s ) {
        // The message is the only detail; the pool uses it to report "Pool full".
        super( s );
    }

    /**
     * Constructs a custom Exception with the
     * specified cause
     * @param t Throwable object
     */

    public ImageExplorerNotAvailableException( Throwable t ) {
        super( t );
    }

    /**
     * Constructs a custom Exception with the
     * specified detail message and cause
     * @param s Custom exception message
     * @param t Throwable object
     */

    public ImageExplorerNotAvailableException( String s, Throwable t ) {
        super( s, t );
    }
}
