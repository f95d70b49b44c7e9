package com.api.framework.filesystem.impl;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;
import com.api.framework.filesystem.FileSystemConstants;
import com.api.framework.filesystem.FileSystemErrorConstants;
import com.api.framework.filesystem.FileSystemUtility;
import com.api.framework.filesystem.IFileSystem;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;

import java.io.File;

/**
 * The <code>FileSystemJava</code> class provides OS neutral file system
 * access to alter the status and attributes of local files and resources.
 */
public class FileSystemJava implements IFileSystem
{
   /**
    * Holds the status of the most recent call only; calls from several threads overwrite each
    * other's value.
    */
   private long m_LastError;

   public FileSystemJava()
   {
      // no implementation necessary
   }

   /**
    * Deletes a file from the local file system.
    * @param file File to be deleted.
    * @return boolean true if the delete operation was a success.
    */
   public boolean deleteFile(File file)
   {
      // A null file throws NullPointerException here, before the null check in deleteFile(String)
      // runs.
      return deleteFile(file.getAbsolutePath());
   }

   /**
    * Deletes a file from the local file system.
    * @param fileName String containing the absolute name of the file to be
    * deleted.
    * @return boolean true if the delete operation was a success.
    */
   public boolean deleteFile(String fileName)
   {
      boolean done = false;
      // Set to failure first, so a null name, a false result or an exception all leave
      // ERROR_FAILED. This class never reports ACCESS_DENIED.
      m_LastError = FileSystemErrorConstants.ERROR_FAILED;

      if (fileName != null)
      {
         try
         {
            File fileToDelete = new File(fileName);
            // File.delete removes only files and empty directories.
            done = fileToDelete.delete();

            if (done)
            {
               m_LastError = FileSystemErrorConstants.ERROR_SUCCESS;
            }
         }
         catch (Exception e)
         {
            Debug.warn(
               this,
               "deleteFile() - Exception attempting to delete file:"
                  + fileName,
               e);
         }
      }
      return done;
   }

   /**
    * Will attempt to recursively delete the given folder and all of it's
    * children.
    * @param folder File representing the folder to delete.
    * @return boolean true if the folder and all children were deleted.
    */
   public boolean deleteFolder(File folder)
   {
      // A null folder throws NullPointerException here rather than returning false.
      return deleteFolder(folder.getAbsolutePath());
   }

   /**
    * Will attempt to recursively delete the given folder and all of it's
    * children.
    * @param fileName String path of the folder to delete.
    * @return boolean true if the folder and all children were deleted.
    */
   public boolean deleteFolder(String fileName)
   {
      boolean done = false;
      m_LastError = FileSystemErrorConstants.ERROR_FAILED;

      if (fileName != null)
      {
         try
         {
            File fileToDelete = new File(fileName);
            // Recursive removal is done by FileUtility.deleteFolderAndContents; success is
            // recorded only if it returns true.
            done = FileUtility.deleteFolderAndContents(fileToDelete);

            if (done)
            {
               m_LastError = FileSystemErrorConstants.ERROR_SUCCESS;
            }
         }
         catch (Exception e)
         {
            // The message says deleteFile although this is the folder delete.
            Debug.warn(
               this,
               "deleteFile() - Exception attempting to delete file:"
                  + fileName,
               e);
         }
      }
      return done;
   }

   /**
    * Lists the files in the given directory.
    * @param directory File to list contents from.
    * @return SortableVector containing a list of the file contents.
    */
   public SortableVector<FileInfo> listFiles(File directory)
   {
      return listFiles(directory.getAbsolutePath());
   }

   /**
    * Lists the files in the given directory.
    * @param folder String absolute path to the directory to file list.
    * @return SortableVector containing a list of the file contents.
    */
   public SortableVector<FileInfo> listFiles(String folder)
   {
      SortableVector<FileInfo> files = new SortableVector<FileInfo>();
      // The element type is set even when the result stays empty.
      files.setObjectType(new FileInfo());

      // A null or empty path gives an empty list without touching the disk; getLastError is left
      // unchanged by this method.
      if (folder != null && folder.length() > 0)
      {
         File theFolder = new File(folder);
         File[] list = theFolder.listFiles();
         // listFiles returns null when the path is not a readable directory, which also gives an
         // empty list.
         if (list != null)
         {
            FileInfo info = null;
            // Looked up once per listing instead of once per file.
            String host = FileSystemUtility.getMyHostName();
            for (int i = 0, max = list.length; i < max; i++)
            {
               // Only regular files are listed, so subdirectories never appear in the result.
               if (list[i].isFile())
               {
                  String name = list[i].getName();
                  long size = list[i].length();
                  long lastModDate = list[i].lastModified();
                  info =
                     new FileInfo(
                        name,
                        list[i].getAbsolutePath(),
                        size,
                        lastModDate,
                        false);

                  info.createUri(
                     FileSystemConstants.SCHEME,
                     FileSystemConstants.LOCAL_USER,
                     host,
                     FileSystemConstants.DEFAULT_PORT);
                  files.add(info);
               }
            }
         }
      }

      return files;
   }

   /**
    * Lists the available file system drives.
    * @return SortableVector of file drives.
    */
   public SortableVector<FileInfo> listDrives()
   {
      // Unlike the Win32 version, this returns null rather than an empty list if listRoots returns
      // null.
      SortableVector<FileInfo> drives = null;
      File[] driveList = File.listRoots();

      if (driveList != null)
      {
         drives = new SortableVector<FileInfo>();
         for (int i = 0, max = driveList.length; i < max; i++)
         {
            drives.add(new FileInfo(driveList[i]));
         }
      }
      return drives;
   }

   /**
    * Gets the last error result from an IFileSystem transaction.
    * @return long error status value.
    */
   public long getLastError()
   {
      return m_LastError;
   }
}
