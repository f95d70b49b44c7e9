package com.api.framework.filesystem;

import com.api.framework.filesystem.impl.FileSystemJava;
import com.api.framework.filesystem.impl.FileSystemWin32;
import com.api.framework.util.Platform;

/**
 * The <code>FileSystemFactory</code> provides a factory to retrieve a platform
 * specific implementation of the com.api.framework.filesystem.IFileSystem
 * interface.
 */
public class FileSystemFactory
{
   /**
    * Created lazily by getSharedInstance under the class lock.
    */
   private static FileSystemFactory s_Instance = null;

   private FileSystemFactory()
   {
      // no implementation necessary
   }

   /**
    * Gets the shared instance of the <code>FileSystemFactory</code> singleton
    * class.
    * @return a shared copy of the <code>FileSystemFactory</code> class.
    */
   public static synchronized FileSystemFactory getSharedInstance()
   {
      if (s_Instance == null)
      {
         // Only reached once per class loader because the method is synchronized.
         s_Instance = new FileSystemFactory();
      }
      return s_Instance;
   }

   /**
    * Gets the platform specific IFileSystem implementation reference.
    * @return a reference to a platform specific implementation of the
    * com.api.framework.filesystem.IFileSystem class.
    */
   public IFileSystem getFileSystemInstance()
   {
      // A new instance is returned on every call, so each caller gets its own last-error state.
      IFileSystem fs = null;

      switch (Platform.getPlatform())
      {
         // Platform id 0 selects the native Win32 implementation; any other id falls back to the
         // portable Java one.
         case Platform.OS_PLATFORM_WINDOWS : // Win32
            fs = new FileSystemWin32();
            break;
         default :
            fs = new FileSystemJava();
            break;
      }
      return fs;
   }
}
