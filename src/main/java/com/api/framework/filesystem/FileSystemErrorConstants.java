package com.api.framework.filesystem;

/**
 * The <code>FileSystemErrorConstants</code> class provides global FileSystem
 * error status constants.
 */
public interface FileSystemErrorConstants
{
   /**
    * Values returned by IFileSystem.getLastError; each implementation resets its status to
    * ERROR_FAILED before each operation.
    */
   public final static long ERROR_SUCCESS = 0;
   public final static long ERROR_FAILED = 1;
   public final static long ACCESS_DENIED = 2;
}
