package com.api.framework.filesystem;

import com.api.framework.file.FileInfo;
import com.api.framework.util.SortableVector;

import java.io.File;

/**
 * The <code>IFileSystem</code> interface provides platform specific native file
 * system access through its implementations.
 */
public interface IFileSystem
{
   /**
    * Deletes a file from the local file system.
    * @param file File to be deleted.
    * @return boolean true if the delete operation was a success.
    */
   boolean deleteFile(File file);

   /**
    * Deletes a file from the local file system.
    * @param fileName String containing the absolute name of the file to be
    * deleted.
    * @return boolean true if the delete operation was a success.
    */
   boolean deleteFile(String fileName);

   /**
    * Will attempt to recursively delete the given folder and all of it's
    * children.
    * @param folder File representing the folder to delete.
    * @return boolean true if the folder and all children were deleted.
    */
   boolean deleteFolder(File folder);

   /**
    * Will attempt to recursively delete the given folder and all of it's
    * children.
    * @param fileName String path of the folder to delete.
    * @return boolean true if the folder and all children were deleted.
    */
   boolean deleteFolder(String fileName);

   /**
    * Lists the files in the given directory.
    * @param directory File to list contents from.
    * @return SortableVector containing a list of the file contents.
    */
   SortableVector<FileInfo> listFiles(File directory);

   /**
    * Lists the files in the given directory.
    * @param fileName String absolute path to the directory to file list.
    * @return SortableVector containing a list of the file contents.
    */
   SortableVector<FileInfo> listFiles(String fileName);

   /**
    * Lists the available file system drives.
    * @return SortableVector of file drives.
    */
   SortableVector<FileInfo> listDrives();

   /**
    * Gets the last error result from an IFileSystem transaction.
    * @return long error status value.
    */
   long getLastError();
}
