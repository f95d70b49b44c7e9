package com.api.framework.filesystem;

/**
 * The <code>FileSystemConstants</code> interface provides global FileSystem
 * constants for use with URI scheme registration.
 */
public interface FileSystemConstants
{
    /**
     * URIs built by FileSystemUtility and FileInfo.createUri all use this scheme.
     */
    public final static String SCHEME = "file";
    /**
     * -1 tells java.net.URI to leave the port out of the authority.
     */
    public final static int    DEFAULT_PORT = -1;
    public final static String LOCAL_USER = "localuser";
}
