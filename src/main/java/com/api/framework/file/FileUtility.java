package com.api.framework.file;

import com.api.framework.util.Debug;
import com.api.framework.util.Platform;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * <P><B>Description:</B><BR>
 * This utility class which provides common helper methods for working with java file and system file objects in order
 * to make working with files more consistant and reduce code redundancy.
 **/
public class FileUtility 
{
	/**
	 * Appended to temp file names so two test files made in the same millisecond still get
	 * different names.
	 */
	static private int	s_TempFileCount = 0;
	/**
	 * Holds only one folder listing, so listing another folder replaces the cached one.
	 */
	static private CachedFiles s_CachedFileList = null;
	
	/**
	 * Returns the file type portion of the file name in lower case
	 * @param filename The name of the file to parse
	 * @return The file type portion of the file name
	 */
	public static String getSuffixToLower(String filename)
	{
		String l_Suffix = null;
		int l_Index = filename.lastIndexOf('.');
		// A dot at index 0 (as in ".profile") or at the end gives no suffix, so the method returns
		// null.
		if(l_Index > 0 && l_Index < filename.length()-1)
		{
			l_Suffix = filename.substring(l_Index + 1).toLowerCase();
		}
		return l_Suffix;
	}

	/**
	 * Returns the file type portion of the file name in lower case
	 * @param file The pathname object of the file that to parse
	 * @return The file type portion of the file name
	 */
	public static String getSuffixToLower(File file)
	{
		// Uses only the file name, so a dot in a folder name is ignored.
		return getSuffixToLower(file.getName());
	}
	
	/**
	 * Gets the name of the file without the extension (ie; File.fil would return File)
	 * @param path The path and file name of the file to parse
	 * @return The name of the file without the extension
	 */
	public static String getFilenameNoSuffix(String path)
	{
		String l_NoSuffix = path;
		String l_Suffix = getSuffix(new File(path).getName());
		if(l_Suffix != null)
		{
			// The +1 also removes the dot, e.g. "File.fil" has a suffix of length 3, so 4
			// characters come off and "File" is left.
			int l_SuffixLength = l_Suffix.length() + 1;
			l_NoSuffix = path.substring(0, path.length() - l_SuffixLength);
		}
		return l_NoSuffix;
	}
	
	/**
	 * Returns the file type portion of the file name
	 * @param file The pathname object of the file that to parse
	 * @return The file type portion of the file name
	 */
	public static String getSuffix(File file)
	{
		return getSuffix(file.getName());
	}
	
	/**
	 * Returns the file type portion of th file name
	 * @param name The name of the file to parse
	 * @return The file type portion of th file name
	 */
	public static String getSuffix(String name)
	{
		String l_Suffix = null;
		int l_Index = name.lastIndexOf('.');
		if(l_Index > 0 && l_Index < name.length()-1)
		{
			l_Suffix = name.substring(l_Index + 1);
		}
		return l_Suffix;
	}
	
	/**
	 * Returns the name of the file without the path.
	 * @param path The full path of the file from which to retrieve the name
	 * @return The name of the file without the path.
	 */
	public static String getFilenameNoPath(String path)
	{
		File l_File = new File(path);
		return l_File.getName();
	}
	
	/**
	 * Deletes the specified file
	 * @param path The path and file name of the file to delete
	 * @return Whether the operation is successful
	 */
	public static boolean delete(String path)
	{
		File	 l_File   = new File(path);
		File	l_Folder = l_File.getAbsoluteFile().getParentFile();
		boolean l_Exists = false;
		// A path with no parent folder is never deleted and gives false.
		if(l_Folder != null)
		{
			// The file is deleted only if its folder passes the writeable check.
			l_Exists = isFolderWriteable(l_Folder);
			if(l_Exists)
			{
				l_Exists = l_File.delete();
			}
		}

		return l_Exists;
	}
	
	/**
	 * Deletes the contents of the supplied folder and then deletes the folder itself.
	 * @param folder The folder and its contents to delete
	 * @return True if the action was successful
	 */
	public static boolean deleteFolderAndContents(File folder)
	{
		boolean l_Deleted = true;
		boolean l_IsFolder = folder.isDirectory();
		if(l_IsFolder)
		{
			if(folder.canWrite())
			{
				File l_Files[] = folder.listFiles();
				if(l_Files != null)
				{
					for(int i=0; i<l_Files.length; i++)
					{
						File l_File = l_Files[i];
						if(l_File.isDirectory()) {
							// The result for the subfolder overwrites l_Deleted, and the first
							// subfolder that fails stops the loop, leaving later entries in place.
							l_Deleted = deleteFolderAndContents(l_File);
							if(l_Deleted == true) {
								// The recursive call has already removed the subfolder, so this
								// delete normally does nothing.
								l_File.delete();
							}
							else {
								break;
							}
						}
						else {
							// A failed delete of a plain file is ignored and does not change the
							// result.
							l_File.delete();
						}
					}
					// The parent folder can only be removed once it is empty; if any file remains
					// this gives false.
					l_Deleted &= folder.delete();
				}
				else {
					l_Deleted = false;
				}
			}
			else {
				l_Deleted = false;
			}
		}
		else {
			l_Deleted = false;
		}
		
		return l_Deleted;
	}
	
	/**
	 * Deletes the contents of the supplied folder. The folder itself is kept.
	 * @param folder The folder whose contents to delete
	 * @return True if the action was successful
	 */
	public static boolean deleteFolderContents(File folder)
	{
		boolean l_Deleted = true;
		boolean l_IsFolder = folder.isDirectory();
		if(l_IsFolder)
		{
			if(folder.canWrite())
			{
				File l_Files[] = folder.listFiles();
				// listFiles returns null on an I/O error, and this loop does not check for it.
				for(int i=0; i<l_Files.length; i++)
				{
					File l_File = l_Files[i];
					if(l_File.isDirectory()) {
						l_Deleted = deleteFolderAndContents(l_File);
						if(l_Deleted == true) {
							l_File.delete();
						}
						else {
							break;
						}
					}
					else {
						l_File.delete();
					}
				}
			}
			else {
				l_Deleted = false;
			}
		}
		else {
			l_Deleted = false;
		}
		
		return l_Deleted;
	}

	/**
	 * Returns a vector containing the parts of the path string as separate string objects.
	 * Each complete file in the path is represented by a single string object.  Therefore
	 * the vector elements can be used to build a tree structure by which each element in
	 * the list represents a node in the tree.  The first element contains the root drive
	 * if there is one.
	 * @param path The full or relative path to parse into a list of path parts for further processing
	 * @return A vector containing all parts of the path
	 */
	public static Vector<String> getPathParts(String path)
	{
		Vector<String> l_Parts = new Vector<String>();
		// Keep track of the previous slash. As you parse the
		// string each slash wil signify a section of the path
		int l_PathLen   = 0;
		int l_Index	 = 0;
		int l_CurrSlash = 0;
		
		if(path != null)
		{
			l_PathLen = path.length();
			StringBuffer l_Buffer = new StringBuffer();
			char l_TestChar;
			for(; l_Index<l_PathLen; l_Index++)
			{
				l_TestChar = path.charAt(l_Index);
				// The first backslash ends the root part. The root keeps its backslash only when
				// the text before it ends in ':' and is longer than one character, e.g. "C:\a"
				// gives "C:\".
				if(l_TestChar == '\\') // for windows
				{
					// Add the drive portion to the vector
					l_CurrSlash = l_Index;
					int l_Length = l_Buffer.length();
					if(l_Length > 1 && l_Buffer.charAt(l_Length-1) == ':')
					{
						l_Buffer.append(l_TestChar);
					}
					l_Parts.add(l_Buffer.toString());
					l_CurrSlash++;
					l_Index = l_CurrSlash;
					break;
				}
				else if(l_TestChar == '/' && l_Index == 0) // for unix
				{
					// Add the drive portion to the vector
					l_CurrSlash = l_Index;
					l_Buffer.append(l_TestChar);
					l_Parts.add(l_Buffer.toString());
					l_CurrSlash++;
					l_Index = l_CurrSlash;
					if(l_Index < l_PathLen)
					{
						if(path.charAt(l_Index) == '/')
						{
							l_Index++;
						}
					}
					break;
				}
				else if(l_TestChar == '/')
				{
					// A relative path with slashes gives its first folder here, e.g. "a/b" gives
					// "a" and then "b".
					l_Parts.add(l_Buffer.toString());
					l_CurrSlash = l_Index;
					l_CurrSlash++;
					l_Index = l_CurrSlash;
					break;
				}
				else {
					l_Buffer.append(l_TestChar);
					if(l_Index == l_PathLen-1)
					{
						l_Parts.add(l_Buffer.toString());
						l_Index = l_PathLen;
						break;
					}
				}
			}

			// Collect all elements in the path of the file.  So if you
			// have C:\middle\child then the first pass above would insert
			// c:\ into the vector. Next middle would be inserted, and then
			// finally the filename would be inserted.  The last portion
			// of the absolute path is alwaye the file name.
			l_Buffer = new StringBuffer();
			// Slashes next to each other, such as "a//b", add an empty string. A trailing slash
			// adds nothing after it.
			for(; l_Index<l_PathLen; l_Index++)
			{
				l_TestChar = path.charAt(l_Index);
				if(l_TestChar == '\\' || l_TestChar == '/')
				{
					l_Parts.add(l_Buffer.toString());
					l_Buffer = new StringBuffer();
				}
				else
				{
					l_Buffer.append(l_TestChar);
					if(l_Index == l_PathLen-1)
					{
						l_Parts.add(l_Buffer.toString());
					}
				}
			}
		}
		return l_Parts;
	}

	/**
	 * Creates a derivative file name based on the default naming convention of appending an underscore
	 * and a 3 digit number to the file name until a unique number is generated.
	 * @param path The full path of the file from which to generate the derivative file name
	 * @param suffix The suffix to apply to the name of the generated file name
	 * @return The full path and formated derivative file name
	 */
	public static String createDerivativeFilename(String path, String suffix)
	{
		return createDerivativeFilename(new File(path), suffix);
	}
	
	/**
	 * Creates a derivative file name based on the default naming convention of appending an underscore
	 * and a 3 digit number to the file name until a unique number is generated.
	 * @param file The file object from which to generate the derivative file name
	 * @param suffix The suffix to apply to the name of the generated file name
	 * @return The full path and formated derivative file name, or null if no unique name was found
	 */
	public static String createDerivativeFilename(File file, String suffix)
	{
		String l_Filename = null;
		String l_Name = file.getName();
		String l_Path = file.getParent();
		// Only the last extension is removed, e.g. "a.tar.gz" gives "a.tar".
		int l_Index   = l_Name.lastIndexOf(".");
		String l_Origin	  = l_Name;
		if(l_Index != -1) {
			l_Origin = l_Name.substring(0, l_Index);
		}
		
		// For a bare name the folder comes from the absolute path.
		if(l_Path == null) {
			l_Path = file.getAbsoluteFile().getParent();
		}
		File l_Folder = new File(l_Path);
		File l_Files[] = null;
		try {
			l_Files = l_Folder.listFiles();
		}
		catch(Exception e) {
		}
		// An empty or unreadable folder cannot hold a clash, so the plain name is used without
		// checking.
		if(l_Files != null && l_Files.length > 0)
		{
			if(suffix != null && suffix.length() > 0)
			{
				if(suffix.startsWith(".")) {
					l_Filename = l_Path + File.separator + l_Origin + suffix;
				}
				else {
					l_Filename = l_Path + File.separator + l_Origin + "." + suffix;
				}
			}
			else {
				l_Filename = l_Path + File.separator + l_Origin;
			}
			
			File l_File = new File(l_Filename);
			boolean l_Exists = false;
			try {
				l_Exists = l_File.exists();
			}
			catch(Exception e) {
			}
			if(l_Exists == true)
			{
				// Stays null unless a numbered name not used by any file in the folder is found
				l_Filename = null;
				int l_FileCount = l_Files.length;
				// Tries _001 through _999. Numbers shorter than three digits are zero-padded so
				// each candidate is the same length.
				for(int i=1; i<1000; i++)
				{
					String l_Distinction = null;
					if(i < 10) {
						l_Distinction = "_00" + String.valueOf(i);
					}
					else if(i < 100) {
						l_Distinction = "_0" + String.valueOf(i);
					}
					else {
						l_Distinction = "_" + String.valueOf(i);
					}
					String l_Derivitive = l_Origin + l_Distinction;
					int l_Length = l_Derivitive.length();
					boolean l_Found = false;
					for(int j=0; j<l_FileCount; j++)
					{
						String l_TestName = l_Files[j].getName();
						int l_TestLength = l_TestName.length();
						// This is a prefix match with any extension, so "x_001.txt" blocks "x_001"
						// even for a different suffix.
						if(l_TestLength >= l_Length)
						{
							l_TestName = l_TestName.substring(0, l_Length);
							if(l_TestName.compareTo(l_Derivitive) == 0)
							{
								l_Found = true;
								break;
							}
						}
					}
					// Stays null if all 999 numbers are taken.
					if(l_Found == false)
					{
						if(suffix != null && suffix.length() > 0)
						{
							if(suffix.startsWith(".")) {
								l_Filename = l_Path + File.separator + l_Derivitive + suffix;
							}
							else {
								l_Filename = l_Path + File.separator + l_Derivitive + "." + suffix;
							}
						}
						else {
							l_Filename = l_Path + File.separator + l_Derivitive;
						}
						break;
					}
				}
			}
		}
		else {
			if(suffix != null && suffix.length() > 0)
			{
				if(suffix.startsWith(".")) {
					l_Filename = l_Path + File.separator + l_Origin + suffix;
				}
				else {
					l_Filename = l_Path + File.separator + l_Origin + "." + suffix;
				}
			}
			else {
				l_Filename = l_Path + File.separator + l_Origin;
			}
		}
		return l_Filename;
	}

	/**
	 * Tests for the existance of a folder with the specific name.
	 * @param path The path and name of the folder to check for existence
	 * @return Whether the specified folder exists
	 */
	public static boolean dirExists(String path)
	{
		File dir = new File(path);

		return dir.exists();
	}

	/**
	 * Tests whether the specified name is representative of a file.
	 * @param path The path and name of the file object to check
	 * @return Whether the specified object is a file
	 */
	public static boolean isFile(String path)
	{
		File l_File = new File(path);
		return l_File.isFile();
	}

	/**
	 * Tests the ability to write to a folder and / or is a path valid for file operations
	 * @param path The path and name of the object to test
	 * @return Whether writing to the file or folder is successful
	 */
	public static boolean isFileWriteable(String path)
	{
		return isFileWriteable(new File(path));
	}

	/**
	 * This method marks the specified file as read only.
	 * @param path The path and name of the file
	 */
	public static void setReadOnly(String path)
	{
		File l_File = new File(path);
		l_File.setReadOnly();
	}
	
	/**
	 * Synchronized so that counter increments and test files from different threads do not
	 * collide.
	 */
	private static synchronized boolean _createTestFile(File folder)
	{
		boolean l_IsWritable = false;
		FileOutputStream l_OutStream = null;
		String l_TestFileName = null;
		File l_TempFile = null;
		try
		{
			// Test the folder by creating a temporary file in it.
			StringBuffer l_Buffer = new StringBuffer();
			l_Buffer.append(folder.getAbsolutePath());
			l_Buffer.append(File.separator);
			l_Buffer.append(System.currentTimeMillis());
			l_Buffer.append("_");
			l_Buffer.append(s_TempFileCount++);
			l_TestFileName = l_Buffer.toString();
			
			l_TempFile = new File(l_TestFileName);
			l_OutStream = new FileOutputStream(l_TempFile);
			// Writeable means the file could be opened; nothing is written to it.
			l_IsWritable = true;
		}
		catch(Exception e)
		{
			Debug.warn("_createTestFile() - Exception creating test file. Path:" + l_TestFileName, e);
		}
		finally
		{
			if(l_OutStream != null)
			{
				try
				{
					l_OutStream.close();
					// The test file is removed only if the stream opened; a failed open leaves
					// nothing to delete.
					if(l_TempFile != null && l_TempFile.exists())
					{
						l_TempFile.delete();
					}
				}
				catch(Exception e2) {}
			}
		}

		return l_IsWritable;
	}
	
	/**
	 * This method tests whether folder can be written to with the current security and user access
	 * @param folder The folder to use to test writeability, including the folder name and path.
	 * @return Whether writing to files in the specific folder is successful
	 */
	public static boolean isFolderWriteable(File folder)
	{
		boolean l_IsWritable = false;
		boolean l_IsFolder = folder.isDirectory();
		if(l_IsFolder == true)
		{
			if(folder.canWrite()) {
				l_IsWritable = true;
			}
			else
			{
				// The test-file check runs only when Platform.getPlatform() returns 0. On any
				// other value a folder whose canWrite is false is treated as read-only.
				if(Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS)
				{
					// Test the folder by writing a test file.
					l_IsWritable = _createTestFile(folder);
				}
			}
		}
		
		return l_IsWritable;
	}
	
	/**
	 * Checks the 'can write' permission flag of a file object.
	 * @param file The file to check for writeability.
	 * @return True if the file can be written to, false if not.
	 */
	public static boolean isFileWriteable(File file)
	{
		boolean l_IsWritable = false;
		boolean l_IsFolder = file.isDirectory();
		if(l_IsFolder == true)
		{
			l_IsWritable = isFolderWriteable(file);
		}
		else
		{
			try
			{
				boolean l_IsExists = file.exists();
				if(l_IsExists)
				{
					if(file.canWrite()) {
						l_IsWritable = true;
					}
				}
				else
				{
					// A file that does not exist yet is writeable if its folder is.
					String l_Path = file.getParent();
					if(l_Path != null)
					{
						File l_Folder = new File(l_Path);
						l_IsWritable = isFolderWriteable(l_Folder);
					}
					else
					{
						// With no parent the check falls back to the working directory.
						l_IsWritable = isFolderWriteable(new File("."));
					}
				}
			}
			catch(Exception e) {
			}
		}
		
		return l_IsWritable;
	}
	
	/**
	 * Creates a formated output stream for writing data to disk using the specified path.
	 * @param path The full or relative path used to create the buffered file open stream
	 * @return The output stream reference used to write data to disk using specific features and attributes
	 * @throws Exception Thrown if the stream fails to open
	 */
	public static BufferedOutputStream createBufferedOutputFile(String path) throws Exception
	{
		BufferedOutputStream l_File = null;
		try
		{
			// TRUNCATE_EXISTING empties an existing file before the new data is written.
			l_File = new BufferedOutputStream(Files.newOutputStream(Paths.get(path), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING));
		}
		catch(Exception e)
		{
			l_File = null;
			Debug.warn("createBufferedOutputFile() - Exception in creating buffered file stream for:" + path, e);
			// Logged and then rethrown, so callers get the original exception.
			throw e;
		}
		return l_File;
	}
	
	/**
	 * Creates a FileOutputStream and wraps it with an OutputStreamWriter using the UTF8 character set.
	 * @param filename The path and name of the file to open or create if file does not exist
	 * @return A stream writer object initialized with a file stream 
	 */
	public static OutputStreamWriter createOutputStreamFile(String filename)
	{
		OutputStreamWriter l_FileStream = null;
 		try
		{
			File l_File = new File(filename);
			// Returns null, not an exception, when the target is not writeable or opening fails.
			if(isFileWriteable(l_File) == true)
			{
				FileOutputStream l_InternalStream = new FileOutputStream(l_File);
				l_FileStream = new OutputStreamWriter(l_InternalStream, "UTF8");
			}
		}
		catch(Exception e)
		{
			Debug.warn("createOutputStreamFile() - Exception in creating file stream for:" + filename);
		}
		
		return l_FileStream;
	}
	
	/**
	 * Creates a writer that uses a buffered stream style when writing to file.
	 * @param path The full or relative path used to create the buffered file open stream
	 * @return The output stream reference used to write data to disk using specific features and attributes
	 */
	public static Writer createBufferedOutputStreamFile(String path) 
	{
		BufferedWriter l_StreamWriter = null;
		try
		{
			// Uses UTF-8 and, like the byte version, truncates an existing file. Returns null on
			// failure.
			l_StreamWriter = Files.newBufferedWriter(Paths.get(path), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		}
		catch(Exception e)
		{
			Debug.warn("createBufferedOutputFile() - Exception in creating buffered file stream for:" + path);
		}
		return l_StreamWriter;
	}

	/**
	 * This method will create the path for the location referenced in the parameter
	 * @param foldername The name of the folder, including any sub folders, to create
	 * @return Whether the creation is successful
	 */
	public static boolean createDirectory(String foldername)
	{
		boolean l_Created = false;

		// The full foldername is needed for the intire path string
		// including the root drive if any.
		File l_File = new File(foldername);
		// An existing path counts as success even if it is a file and not a folder.
		if(l_File.exists() == true)
		{
			l_Created = true;
		}
		else
		{
			l_Created = l_File.mkdirs();
		}
		return l_Created;
	}

	/**
	 * Returns the size of the specified file. If an error occurs zero will be returned.
	 * @param fullpath The full path of the file from which to retrieve the size.
	 * @return The size of the specified file. Or zero if error occurs
	 */
	public static long getFileSize(String fullpath)
	{
		long l_Size = 0;
		try
		{
			File l_File = new File(fullpath);
			// File.length gives 0 for a missing file, and this method gives no error for it.
			l_Size = l_File.length();
		}
		catch(Exception e)
		{
			Debug.warn("FileUtility::getFileSize() - Exception getting file size for file:" + fullpath);
		}
		return l_Size;
	}

	/**
	 * Returns a collection of file names found in the specified folder
	 * @param folder The name of the folder from which to search files
	 * @return All file names and associated paths found in the provided folder
	 */
	public static HashSet<String> listFilesInDir(String folder)
	{
		HashSet<String> l_FileList = null;
		try
		{
			File l_Root = new File(folder);
			// The cache is reused only for the same folder whose lastModified has not gone past
			// the cached stamp. A change inside a file does not update the folder stamp.
			if(s_CachedFileList != null && s_CachedFileList.folder.equals(l_Root))
			{
				// check the last modified timestamp
				long lastModified = l_Root.lastModified();
				if(lastModified <= s_CachedFileList.lastModified)
				{
					// A copy is returned so callers cannot change the cached set.
					l_FileList = new HashSet<String>(s_CachedFileList.filesInDirectory);
					return l_FileList;
				}
			}
			
			if(l_Root.exists()) {
				l_FileList = new HashSet<String>();
				try(DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(folder)))
				{
					Iterator<Path> l_Files = stream.iterator();
					while(l_Files.hasNext())
					{
						Path path = l_Files.next();
						String l_FullPathFilename = path.toString();
						l_FileList.add(l_FullPathFilename);
					}
				}
				// Only a listing that succeeds is cached. A folder that does not exist gives null
				// and leaves the cache as it was.
				s_CachedFileList = new CachedFiles(l_Root, l_FileList);
				
				if(l_FileList.isEmpty())
				{
					Debug.warn("listFilesInDir: Folder " + folder + " returned no file list!");
				}
			}
			else {
				Debug.warn("listFilesInDir: Folder " + folder + " does not exist!");
			}
		}
		catch(Exception e)
		{
			Debug.warn("listFilesInDir exception", e);
		}
		return l_FileList;
	}
	
	/**
	 * Recursively scan through the folders in search of all file objects to be included in the vector
	 * @param files The root folder from which to create the list of files
	 * @return A list of all files found in folder and sub folders
	 */
	public static Vector<File> createFileList(File files[])
	{
		Vector<File> l_FileList = new Vector<File>();
		_addFile(l_FileList, files);
		return l_FileList;
	}

	private static void _addFile(Vector<File> filelist, File files[])
	{
		if(files != null)
		{
			File l_File   = null;
			for(int i=0; i<files.length; i++)
			{
				l_File = files[i];
				// Entries that no longer exist are skipped, and folders are replaced by their
				// files in depth-first order.
				if(l_File.exists())
				{
					if(l_File.isDirectory())
					{
						File l_Files[] = l_File.listFiles();
						_addFile(filelist, l_Files);
					}
					else
					{
						filelist.add(l_File);
					}
				}
			}
		}
	}
	
	/**
	 * Checks whether the filename has the specified suffix
	 * @param filename The filename to check for the suffix
	 * @param suffix The suffix to check in filename
	 * @return True if the specified suffix is in this file name
	 */
	public static boolean hasSuffix(String filename, String suffix) 
	{
		// With no dot, the whole name is compared, e.g. "txt" matches "txt".
		String l_Suffix = filename.substring(filename.lastIndexOf(".")+1,filename.length());
		return suffix.compareToIgnoreCase(l_Suffix) == 0;
	}

	/**
	 * Gets the drive letter and path of the root drive on a windows system. The default for linux will be root.
	 * @param file The file or folder from which to get the root path
	 * @return The root drive or path object
	 */
	public static String getPathRootDrive(File file)
	{
		File l_File  = file;
		String l_Path  = l_File.getAbsolutePath();
		// Moves up to the top parent; a relative path ends at its first part.
		while((l_File = l_File.getParentFile()) != null)
		{
			l_Path = l_File.getAbsolutePath();
		}
		return l_Path;
	}

	/**
	 * Gets the file of the grandparent of the file object supplied
	 * @param file The object to use when locating the parents of the file
	 * @return The grandparent of the file object supplied
	 */
	public static File getGrandparentFolder(File file)
	{
		File l_Folder = null;
		if(file != null) {
			l_Folder = file.getParentFile();
		}
		if(l_Folder != null) {
			l_Folder = l_Folder.getParentFile();
		}
		return l_Folder;
	}

	/**
	 * Gets the file of the great grandparent of the file object supplied
	 * @param file The object to use when locating the parents of the file
	 * @return The great grandparent of the file object supplied
	 */
	public static File getGreatGrandparentFolder(File file)
	{
		File l_Folder = getGrandparentFolder(file);
		if(l_Folder != null) {
			l_Folder = l_Folder.getParentFile();
		}
		return l_Folder;
	}
	
	/**
	 * This method poses a special problem because if the file object defines the name and path then
	 * a call to getParent would return the current folder where the file is located. However, if the file
	 * object defines a path to a directory then a call to get the parent will return the parent of the
	 * supplied folder.
	 * @param pathname The path object to use for retrieving the parent of the path specified
	 * @return The parent path of the path supplied
	 */
	public static String getParentPath(String pathname)
	{
		String l_ParentPath = null;
		File l_File = new File(pathname);
		l_ParentPath = l_File.getParent();
		return l_ParentPath;
	}

	/**
	 * Returns the formated size of a file as a string.
	 * Sizes below 1000 bytes are displayed as plain bytes.
	 * Sizes from 1000 - 10000 bytes are formated like 1,000 bytes
	 * Sizes from 10000 - 100000 bytes are formated like 10,000 bytes
	 * Sizes from 100000 up to 1000 Kb are displayed in Kb with one decimal
	 * Sizes up to 1000 Mb are displayed in Mb, up to 1000 Gb in Gb, and larger sizes in Tb
	 * @param size The size of the file in bytes
	 * @return The formated size of the file in memory terms, such as Kb, Mb and so on
	 */
	public static String getByteSizeString(long size)
	{
		StringBuffer l_Buffer = null;
		if(size < 1000)
		{
			l_Buffer = new StringBuffer(String.valueOf(size));
			l_Buffer.append(" bytes");
		}
		else if(size < 10000)
		{
			l_Buffer = new StringBuffer(String.valueOf(size));
			// Adds one thousands separator, e.g. 4096 gives "4,096 bytes".
			l_Buffer.insert(1, ",");
			l_Buffer.append(" bytes");
		}
		else if(size < 100000)
		{
			l_Buffer = new StringBuffer(String.valueOf(size));
			l_Buffer.insert(2, ",");
			l_Buffer.append(" bytes");
		}
		else if(size < 1024000)
		{
			// Truncates to one decimal, e.g. 150000 / 1024 = 146.48, shown as "146.4 Kb". The
			// upper limits are 1000 units, not 1024.
			String l_ByteSize = String.valueOf((long)(((double)size/1024) * 10)/10.0);
			l_Buffer = new StringBuffer(l_ByteSize);
			l_Buffer.append(" Kb");
		}
		else if(size < 1048576000)
		{
			String l_ByteSize = String.valueOf((long)(((double)size/1048576) * 10)/10.0);
			l_Buffer = new StringBuffer(l_ByteSize);
			l_Buffer.append(" Mb");
		}
		else if(size < 1073741824000L)
		{
			String l_ByteSize = String.valueOf((long)(((double)size/1073741824) * 10)/10.0);
			l_Buffer = new StringBuffer(l_ByteSize);
			l_Buffer.append(" Gb");
		}
		else
		{
			String l_ByteSize = String.valueOf((long)(((double)size/1099511627776L) * 10)/10.0);
			l_Buffer = new StringBuffer(l_ByteSize);
			l_Buffer.append(" Tb");
		}
		return l_Buffer.toString();
	}
	
	/**
	 * Snapshot of one folder listing with the folder timestamp taken when it was cached.
	 */
	static private class CachedFiles {
		public File folder = null;
		public long lastModified = 0;
		public HashSet<String> filesInDirectory = null;
		
		CachedFiles(File folder, HashSet<String> filesInDirectory) {
			this.folder = folder;
			this.lastModified = folder.lastModified();
			this.filesInDirectory = new HashSet<String>(filesInDirectory);
		}
	}
}
