package com.api.framework.filesystem.impl;

import com.api.framework.file.FileInfo;
import com.api.framework.filesystem.FileSystemConstants;
import com.api.framework.filesystem.FileSystemErrorConstants;
import com.api.framework.filesystem.FileSystemUtility;
import com.api.framework.filesystem.IFileSystem;
import com.api.framework.jniwrapper.win32.VolumeInfo;
import com.api.framework.jniwrapper.win32.Win32Constants;
import com.api.framework.jniwrapper.win32.structures.SYSTEMTIME;
import com.api.framework.jniwrapper.win32.structures.WIN32_FIND_DATA;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;
import com.jniwrapper.AnsiString;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.io.FileSystem;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The <code>FileSystemWin32</code> class provides native file system access to
 * the Win32 operating system.
 */
public class FileSystemWin32 implements IFileSystem
{
   /**
    * Size in characters of the buffer passed to WNetGetConnectionA; a longer remote name gives
    * ERROR_MORE_DATA.
    */
   public final static int FILE_BUFFER_SIZE = 260;

   // name used as the volume label of a network share
   // that has no label of its own
   public final static String REMOTE_DRIVER_VOLUME_LABEL = "116";

   private long m_LastError;
   private Calendar m_Calendar;
   private String m_Host;
   // Set by deleteFolder while it lists a folder, so hidden and system children are listed too.
   private boolean m_ListHiddenFiles = false;

   public FileSystemWin32()
   {
      // Any zone ID with a raw offset of 0 works as the name; the offset is what matters, because
      // FileTimeToSystemTime returns UTC fields.
      String[] zoneids =
         TimeZone.getAvailableIDs(
            0 /* zones with no UTC offset */
         );

      SimpleTimeZone utc = new SimpleTimeZone(0, zoneids[0]);
      // One calendar is shared by every _addFileToVector call, so an instance must not be used
      // from several threads at once.
      m_Calendar = new GregorianCalendar(utc, Locale.US);
      // Resolved once at construction and reused for every URI this instance creates.
      m_Host = FileSystemUtility.getMyHostName();
   }

   /**
    * Deletes a file from the local file system.
    * @param file File to be deleted.
    * @return boolean true if the delete operation was a success.
    */
   public boolean deleteFile(File file)
   {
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
      m_LastError = FileSystemErrorConstants.ERROR_FAILED;

      if (fileName != null)
      {
         try
         {
            Library lib = new Library("kernel32");
            Function delete = lib.getFunction("DeleteFileA");
            Int retVal = new Int();
            // The ANSI entry point is used, so names are passed as narrow strings. A nonzero
            // return means success.
            delete.invoke(retVal, new Str(fileName, false));

            if (retVal.getValue() != 0)
            {
               done = true;
               m_LastError = FileSystemErrorConstants.ERROR_SUCCESS;
            }
            else
            {
               // GetLastError is called right after DeleteFileA so the thread's error is not
               // overwritten by other calls in between.
               Library libLastError = new Library("kernel32");
               Function getLastError = libLastError.getFunction("GetLastError");

               UInt32 err = new UInt32();
               getLastError.invoke(err);
               // Only 0 and 5 map to specific codes; every other Windows error becomes
               // ERROR_FAILED.
               m_LastError = _convertWindowsError(err.getValue());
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
            // Delete all files and folders, hidden and system ones included
            m_ListHiddenFiles = true;
            SortableVector<FileInfo> files = listFiles(fileName);
            m_ListHiddenFiles = false;
            int max = files.size();
            for (int i = 0; i < max; i++)
            {
               FileInfo info = files.elementAt(i);
               if (info.isFile())
               {
                  // Results of child deletes are ignored; the outcome comes only from removing the
                  // folder itself, which fails if anything is left in it.
                  deleteFile(info.getPath());
               }
               else
               {
                  // Recursion reuses m_LastError, so the final status always reflects the
                  // top-level RemoveDirectoryA.
                  deleteFolder(info.getPath());
               }
            }

            // Remove the folder
            Library lib = new Library("kernel32");
            Function remove = lib.getFunction("RemoveDirectoryA");
            Int retVal = new Int();
            // RemoveDirectoryA only succeeds on an empty directory.
            remove.invoke(retVal, new Str(fileName, false));

            if (retVal.getValue() != 0)
            {
               done = true;
               m_LastError = FileSystemErrorConstants.ERROR_SUCCESS;
            }
            else
            {
               Library libLastError = new Library("kernel32");
               Function getLastError = libLastError.getFunction("GetLastError");

               UInt32 err = new UInt32();
               getLastError.invoke(err);
               m_LastError = _convertWindowsError(err.getValue());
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
      // The failure status stays unless the search finishes with error 0 or 18, or becomes
      // ACCESS_DENIED on error 5.
      m_LastError = FileSystemErrorConstants.ERROR_FAILED;
      SortableVector<FileInfo> list = new SortableVector<FileInfo>();
      list.setObjectType(new FileInfo());

      if (folder != null && folder.length() > 0)
      {
         try
         {
            Library lib = new Library("kernel32");
            Function findFirstFile = lib.getFunction("FindFirstFileA");
            Function findNextFile = lib.getFunction("FindNextFileA");
            Function findClose = lib.getFunction("FindClose");
            Function getLastError = lib.getFunction("GetLastError");

            WIN32_FIND_DATA firstFile = new WIN32_FIND_DATA();
            Pointer pFirstFile = new Pointer(firstFile);
            // Appending "\*" makes the search return every entry directly inside the folder.
            AnsiString lpFileName = new AnsiString(folder + "\\*");

            Pointer.Void handle = new Pointer.Void();
            findFirstFile.invoke(handle, lpFileName, pFirstFile);

            // -1 is INVALID_HANDLE_VALUE, meaning the search could not be opened.
            if (handle.getValue() != Win32Constants.INVALID_HANDLE_VALUE)
            {
               // Add first file
               _addFileToVector(folder, firstFile, list);

               // Add successive files
               Int retValNext = new Int();
               for (;;)
               {
                  // The same WIN32_FIND_DATA buffer is reused for every entry; _addFileToVector
                  // copies out what it needs before the next call.
                  findNextFile.invoke(retValNext, handle, pFirstFile);
                  if (retValNext.getValue() != 0)
                  {
                     _addFileToVector(folder, firstFile, list);
                  }
                  else
                  {
                     break;
                  }
               }

               // Close search handle
               UInt32 error = new UInt32();
               // The error is read before FindClose so that FindClose cannot overwrite the value
               // that ended the loop.
               getLastError.invoke(error);
               findClose.invoke(null, handle);

               // error 18 (no more files) also counts as success
               if (error.getValue() == Win32Constants.ERROR_NO_MORE_FILES || error.getValue() == Win32Constants.ERROR_SUCCESS)
               {
                  m_LastError = FileSystemErrorConstants.ERROR_SUCCESS;
               }
            }
            else
            {
               UInt32 lastError = new UInt32();
               getLastError.invoke(lastError);

               // Return access denial to caller
               if (lastError.getValue() == Win32Constants.ERROR_ACCESS_DENIED)
               {
                  // Errors other than 5 keep the ERROR_FAILED status.
                  m_LastError = FileSystemErrorConstants.ACCESS_DENIED;
               }
            }
         }
         catch (java.lang.NoClassDefFoundError ncdfe)
         {
            Debug.warn(
               this,
               "listFiles() - Failed to get Windows directory information"
                  + " because jniwrap.dll could not be located.");
         }
         catch (Exception e)
         {
            Debug.warn(
               this,
               "listFiles() - Exception in getting Windows directory"
                  + " information.",
               e);
         }
         catch (Error err)
         {
            Debug.warn(
               this,
               "listFiles() - Error in getting Windows directory"
                  + " information.",
               err);
         }
      }
      return list;
   }

   /**
    * Lists the available file system drives.
    * @return SortableVector of file drives.
    */
   public SortableVector<FileInfo> listDrives()
   {
      // An empty list is returned rather than null when there are no roots.
      SortableVector<FileInfo> drives = new SortableVector<FileInfo>();
      File[] driveList = File.listRoots();
      FileInfo drive = null;

      if (driveList != null)
      {
         for (int i = 0, max = driveList.length; i < max; i++)
         {
            // create a name based on type of device and volume label
            String name = null;
            // Drops the trailing separator, so "C:\" becomes "C:".
            String driveRoot = driveList[i].getAbsolutePath().substring(
                  0,
                  (driveList[i].getAbsolutePath().length()) - 1);

            // get the volume label of the drive
            VolumeInfo drvVolumeInfo = new VolumeInfo();
            // If the volume query fails the name stays null and the drive is named from its type
            // below.
            if (drvVolumeInfo.getVolumeInfo(driveList[i].getPath()))
            {
               // get the volume label from the drive
               name = drvVolumeInfo.getVolumeLabel();
               
               // get the type
               FileSystem.DriveType type =
                  FileSystem.getDriveType(driveList[i]);

               // if the drive is mapped and the volume label is empty,
               // set the name to REMOTE_DRIVER_VOLUME_LABEL
               if ((name == null || name.trim().equals(""))
                  && type == FileSystem.DriveType.REMOTE)
               {
                  // A labelless mapped drive gets this placeholder so it goes down the named-drive
                  // path and the remote lookup below.
                  name = REMOTE_DRIVER_VOLUME_LABEL;
               }
            }
            // get the driver's type to determine name processing
            FileSystem.DriveType type = FileSystem.getDriveType(driveList[i]);

            // if there's a name, use the name
            if (name != null && name.length() > 0)
            {
               // Example: label "Data" on C: gives "Data (C:)"; for remote drives this is replaced
               // just below.
               name += " (" + driveRoot + ")";

               if (type == FileSystem.DriveType.REMOTE)
               {
                  name = driveRoot;

                  // obtain info about the remote (mapped) drive
                  Library libMpr = new Library("Mpr");
                  Function wnetGetConnection =
                     libMpr.getFunction("WNetGetConnectionA");

                  UInt32 wnetGetConnectionReturnValue = new UInt32();
                  // the drive's own root is the local name to look up
                  Str driveRootToCheck = new Str(driveRoot, false);

                  // set the default lookup buffer size to FILE_BUFFER_SIZE
                  Str lookupBuffer = new Str(FILE_BUFFER_SIZE, false);
                  UInt32 bufferSize = new UInt32(FILE_BUFFER_SIZE);

                  wnetGetConnection.invoke(
                     wnetGetConnectionReturnValue,
                     driveRootToCheck,
                     lookupBuffer,
                     new Pointer(bufferSize));

                  // check the return value and determine
                  // if there was an error, if not, use the name
                  long returnStatus =
                     wnetGetConnectionReturnValue.getValue();

                  // no error, set the name, new drive name
                  if (returnStatus == Win32Constants.NO_ERROR)
                  {
                     String ip = lookupBuffer.getValue();
                     int lastSlash = ip.lastIndexOf("\\");
                     // For "\\server\share" this gives machine "share" and driveName "\\server",
                     // so the name reads "share on '\\server' (Z:)".
                     String machine = ip.substring(lastSlash + 1, ip.length());
                     String driveName = ip.substring(0, lastSlash);
                     String remoteName = machine + " on '" + driveName + "'";
                     // On any nonzero status the name stays as just the drive root, such as "Z:",
                     // and a warning is logged.
                     name = remoteName + " (" + driveRoot + ")";
                  }
                  // an error occurred while attempting to get
                  // info about the network drive
                  else if (returnStatus == Win32Constants.ERROR_BAD_DEVICE)
                  {
                     Debug.warn(this, "listDrives() - ERROR_BAD_DEVICE");
                  }
                  else if (returnStatus == Win32Constants.ERROR_CONNECTION_UNAVAIL)
                  {
                     Debug.warn(this, "listDrives() - ERROR_CONNECTION_UNAVAIL");
                  }
                  else if (returnStatus == Win32Constants.ERROR_EXTENDED_ERROR)
                  {
                     Debug.warn(this, "listDrives() - ERROR_EXTENDED_ERROR");
                  }
                  else if (returnStatus == Win32Constants.ERROR_MORE_DATA)
                  {
                     Debug.warn(this, "listDrives() - ERROR_MORE_DATA");
                  }
                  else if (returnStatus == Win32Constants.ERROR_NOT_SUPPORTED)
                  {
                     Debug.warn(this, "listDrives() - ERROR_NOT_SUPPORTED");
                  }
                  else if (returnStatus == Win32Constants.ERROR_NO_NET_OR_BAD_PATH)
                  {
                     Debug.warn(this, "listDrives() - ERROR_NO_NET_OR_BAD_PATH");
                  }
                  else if (returnStatus == Win32Constants.ERROR_NO_NETWORK)
                  {
                     Debug.warn(this, "listDrives() - ERROR_NO_NETWORK");
                  }
                  else if (returnStatus == Win32Constants.ERROR_NOT_CONNECTED)
                  {
                     Debug.warn(this, "listDrives() - ERROR_NOT_CONNECTED");
                  }
                  else
                  {
                     Debug.warn(this, "listDrives() - Unknown Error:" + returnStatus);
                  }
               }
            }
            // a drive name if not exists, create the drive name from
            // the root path and the drive type
            else
            {
               // Only fixed and CD-ROM drives get a descriptive name; other types show just the
               // root, such as "A:".
               if (type == FileSystem.DriveType.FIXED)
               {
                  name = "Local Disk (" + driveRoot + ")";
               }
               else if (type == FileSystem.DriveType.CDROM)
               {
                  name = "Compact Disk (" + driveRoot + ")";
               }
               else
               {
                  name = driveRoot;
               }
            }

            // Drives carry zero size and zero modification time, and get no URI.
            drive =
               new FileInfo(
                  name,
                  driveList[i].getAbsolutePath(),
                  0,
                  0,
                  false);

            drives.add(drive);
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

   /**
    * Adds a WIN32_FIND_DATA object to the given SortableVector file list.
    * @param path String path prefix to work with.
    * @param data WIN32_FIND_DATA object to create a file object from and add
    * to the file list.
    * @param list SortableVector of files or directories being populated.
    */
   private void _addFileToVector(
      String path,
      WIN32_FIND_DATA data,
      SortableVector<FileInfo> list)
   {
      boolean isDirectory = false;
      // Hidden or system entries are dropped entirely, except while deleteFolder lists a folder.
      long attributes = data.dwFileAttributes.getValue();
      // 0x2 = FILE_ATTRIBUTE_HIDDEN, 0x4 = FILE_ATTRIBUTE_SYSTEM
      if (!m_ListHiddenFiles
         && ((attributes & Win32Constants.FILE_ATTRIBUTE_HIDDEN) > 0
         || (attributes & Win32Constants.FILE_ATTRIBUTE_SYSTEM) > 0))
      {
         // ignore hidden, system files
         return;
      }

      /**
       * WIN32 lists two additional entries in the directory, a single
       * period and two periods. They refer to the current and parent
       * directories.
       */
      String fileName = data.cFileName.getValue();
      // "." and ".." must be skipped or deleteFolder would recurse into the current and parent
      // directories.
      if (fileName.compareTo(".") == 0 || fileName.compareTo("..") == 0)
      {
         // ignore sneaky directory "files"
         return;
      }

      // prepare full path to file

      String fullName = path + File.separator + fileName;
      long fileSize = 0;
      // 0x10 = FILE_ATTRIBUTE_DIRECTORY
      if ((attributes & Win32Constants.FILE_ATTRIBUTE_DIRECTORY) > 0)
      {
         // directory has a bogus file size
         isDirectory = true;
      }
      else
      {
         // prepare the size
         fileSize =
            ((data.nFileSizeHigh.getValue() & 0xFFFFFFFFFFFFFFFFL) << 32)
               | (data.nFileSizeLow.getValue() & 0xFFFFFFFFFFFFFFFFL);
      }

      // Get the last write date/time.
      Library lib = new Library("kernel32");
      Function filetimeToSystemTime = lib.getFunction("FileTimeToSystemTime");
      SYSTEMTIME winSys = new SYSTEMTIME();
      // The return value is ignored; on failure the SYSTEMTIME fields keep whatever the structure
      // held, and that becomes the timestamp.
      filetimeToSystemTime.invoke(
         null,
         new Pointer(data.ftLastWriteTime),
         new Pointer(winSys));

      // SYSTEMTIME months run from 1 to 12 while Calendar months start at 0, hence the minus one.
      m_Calendar.set(
         (int) winSys.wYear.getValue(),
         (int) (winSys.wMonth.getValue() - 1),
         (int) winSys.wDay.getValue(),
         (int) winSys.wHour.getValue(),
         (int) winSys.wMinute.getValue(),
         (int) winSys.wSecond.getValue());

      // Milliseconds are set separately because the six-field set() call leaves them untouched
      // from the previous file.
      m_Calendar.set(
         Calendar.MILLISECOND,
         (int) winSys.wMilliseconds.getValue());

      // finally, ready the file data

      FileInfo file =
         new FileInfo(
            fullName,
            fileSize,
            m_Calendar.getTimeInMillis(),
            isDirectory,
            false);

      // Uses the host name cached at construction, which may be null.
      file.createUri(
         FileSystemConstants.SCHEME,
         FileSystemConstants.LOCAL_USER,
         m_Host,
         FileSystemConstants.DEFAULT_PORT);

      // add to the list

      list.add(file);
   }

   /**
    * Converts an incoming Windows error to a FileSystemErrorConstants value.
    * @param windowsError error code retrieved from native code
    * @return a long FileSystemErrorConstants error
    */
   private long _convertWindowsError(long windowsError)
   {      
      // default to a failure
      long ahvError = FileSystemErrorConstants.ERROR_FAILED;

      // the windowsError is ERROR_SUCCESS
      if (windowsError == Win32Constants.ERROR_SUCCESS)
      {
         ahvError = FileSystemErrorConstants.ERROR_SUCCESS;
      }
      // the windowsError is Access is denied
      else if (windowsError == Win32Constants.ERROR_ACCESS_DENIED)
      {
         ahvError = FileSystemErrorConstants.ACCESS_DENIED;
      }

      return ahvError;
   }
}
