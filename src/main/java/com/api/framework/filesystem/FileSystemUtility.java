package com.api.framework.filesystem;

import com.api.framework.file.FileInfo;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;

/**
 * The <code>FileSystemUtility</code> contains utility methods used to manage
 * FileSystem related information such as manufacturing FileSystem URI's.
 */
public class FileSystemUtility
{
   /**
    * Manufactures a file path URI from the host and path components.
    * @param host host name of the resource.
    * @param filePath String representing the resource path.
    * @return java.net.URI representing the resource path in system knowledge.
    */
   public static URI createUri(String host, String filePath)
   {
      URI myUri = null;

      try
      {
         String path = filePath;
         // java.net.URI rejects a relative path when an authority is present, so a slash is
         // prefixed; "C:/a" becomes "/C:/a".
         if (!filePath.startsWith("/"))
         {
            path = "/" + filePath;
         }

         // Any failure is logged and null is returned, so callers must check for null. A null
         // filePath throws NullPointerException here and also ends up as null.
         myUri =
            new URI(
               FileSystemConstants.SCHEME,
               FileSystemConstants.LOCAL_USER,
               host,
               FileSystemConstants.DEFAULT_PORT,
               path,
               null,
               null);
      }
      catch (Exception e)
      {
         // Logs the caller's original path, not the slash-prefixed one.
         Debug.warn(
            "FileSystemUtility::createUri() - Exception creating URI."
               + " Scheme:"
               + FileSystemConstants.SCHEME
               + " Host:"
               + host
               + " Port:"
               + FileSystemConstants.DEFAULT_PORT
               + " User:"
               + FileSystemConstants.LOCAL_USER
               + " Path:"
               + filePath,
            e);
      }
      return myUri;
   }

   /**
    * Creates a FileInfo object from a local file path.
    * @param filePath String containing local file path to create from.
    * @return FileInfo object representing the file.
    */
   public static FileInfo createFileInfo(String filePath)
   {
      FileInfo fileInfo = new FileInfo(new File(filePath));
      // The URI carries the local host name from getMyHostName, which may be null.
      fileInfo.setUri(createUri(filePath));
      return fileInfo;
   }

   /**
    * Manufactures a file path URI from a local file path.
    * @param localFilePath String representing the file path to create the URI
    * from.
    * @return java.net.URI representing the local resource in system knowledge.
    */
   public static URI createUri(String localFilePath)
   {
      URI myUri = null;

      try
      {
         String path = localFilePath;
         // Same leading-slash rule as createUri(host, filePath); a null localFilePath is caught
         // and yields null.
         if (!localFilePath.startsWith("/"))
         {
            path = "/" + localFilePath;
         }

         // The host is looked up on every call; if the lookup fails the host is null and the URI
         // has no host part.
         myUri =
            new URI(
               FileSystemConstants.SCHEME,
               FileSystemConstants.LOCAL_USER,
               getMyHostName(),
               FileSystemConstants.DEFAULT_PORT,
               path,
               null,
               null);
      }
      catch (Exception e)
      {
         // The host is looked up again here, so the logged value can differ from the one used
         // above.
         Debug.warn(
            "FileSystemUtility::createUri() - Exception creating URI."
               + " Scheme:"
               + FileSystemConstants.SCHEME
               + " Host:"
               + getMyHostName()
               + " Port:"
               + FileSystemConstants.DEFAULT_PORT
               + " User:"
               + FileSystemConstants.LOCAL_USER
               + " Path:"
               + localFilePath,
            e);
      }
      return myUri;
   }

   /**
    * Manufactures a file path URI from a java.io.File object.
    * @param file java.io.File representing the file path to create
    * the URI from.
    * @return java.net.URI representing the local resource in system knowledge.
    */
   public static URI createUri(File file)
   {
      URI myUri = null;

      try
      {
         // Windows absolute paths such as "C:\a" lack a leading slash and get one; backslashes are
         // kept as they are.
         String localFilePath = file.getAbsolutePath();

         if (!localFilePath.startsWith("/"))
         {
            localFilePath = "/" + localFilePath;
         }

         // A null file throws inside the try and yields null after the warning is logged.
         myUri =
            new URI(
               FileSystemConstants.SCHEME,
               FileSystemConstants.LOCAL_USER,
               getMyHostName(),
               FileSystemConstants.DEFAULT_PORT,
               localFilePath,
               null,
               null);
      }
      catch (Exception e)
      {
         Debug.warn(
            "FileSystemUtility::createUri() - Exception creating URI."
               + " Scheme:"
               + FileSystemConstants.SCHEME
               + " Host:"
               + getMyHostName()
               + " Port:"
               + FileSystemConstants.DEFAULT_PORT
               + " User:"
               + FileSystemConstants.LOCAL_USER
               + " Path:"
               + file.getAbsolutePath(),
            e);
      }
      return myUri;
   }

   /**
    * Returns the host name for the current machine.
    * @return String containing the host name for the current machine.
    */
   public static String getMyHostName()
   {
      // Null is returned when the local host cannot be resolved.
      String name = null;
      try
      {
         name = (InetAddress.getLocalHost()).getHostName();
      }
      catch (Exception e)
      {
         // return null
      }
      return name;
   }

   /**
    * Since Windows and *nix style paths are different, it is convenient to be
    * able to retrieve a platform corrected path to a resource. This method
    * corrects for potential differences between *nix and windows native path
    * styles.
    * @param uri URI to return the platform corrected path for.
    * @return String representing the platform specific path to the URI
    * resource path.
    */
   public static String getPlatformCorrectedUriPath(URI uri)
   {
      String path = null;

      // on Win32 the URI path looks like "/C:/dir", so the leading
      // forward slash is removed
      if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS)
      {
         // Removes only the first character, turning "/C:/dir" into "C:/dir". A URI with no path
         // throws NullPointerException.
         path = uri.getPath().substring(1, uri.getPath().length());
      }

      // relative paths lose their leading forward slash
      else
      {
         String workspacePath = uri.getPath();
         // "/../x" becomes "../x" and "/./x" becomes "./x"; all other paths are returned
         // unchanged.
         if (workspacePath.startsWith("/.."))
         {
            path =
               workspacePath.substring(1, workspacePath.length());
         }
         else if (workspacePath.startsWith("/./"))
         {
            path =
               workspacePath.substring(1, workspacePath.length());
         }
         else
         {
            path = workspacePath;
         }
      }
      return path;
   }
}
