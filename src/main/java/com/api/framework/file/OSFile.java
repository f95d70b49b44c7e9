package com.api.framework.file;

import com.api.framework.filesystem.FileSystemFactory;
import com.api.framework.filesystem.IFileSystem;
import com.api.framework.util.SortableVector;

import java.io.File;

/**
 * Thin wrapper that passes each call to the IFileSystem picked by the shared FileSystemFactory.
 */
public class OSFile {
	private FileSystemFactory		m_FileSystemFactory = FileSystemFactory.getSharedInstance();
	/**
	 * Field initializers run in declaration order, so the factory is assigned before this line
	 * uses it.
	 */
	private IFileSystem				m_FileSystem = m_FileSystemFactory.getFileSystemInstance();
	
	/**
	 * Deletes the specified file
	 * @param path The path and file name of the file to delete
	 * @return Whether the operation is successful
	 */
	public boolean deleteFile(String path)
	{
		return m_FileSystem.deleteFile(path);
	}

	/**
	 * Deletes the file object provided.
	 * @param file The file object that references the file to delete
	 * @return True for success or false on failure
	 */
	public boolean deleteFile(File file)
	{
		return m_FileSystem.deleteFile(file);
	}

	/**
	 * Deletes the contents of the supplied folder and then deletes the folder itself.
	 * @param fullpath The full path of the folder to delete
	 * @return True if the action was successful
	 */
	public boolean deleteFolder(File fullpath)
	{
		return m_FileSystem.deleteFolder(fullpath);
	}
	
	/**
	 * Deletes the contents of the supplied folder and then deletes the folder itself.
	 * @param fullpath The full path of the folder to delete
	 * @return True if the action was successful
	 */
	public boolean deleteFolder(String fullpath)
	{
		return m_FileSystem.deleteFolder(fullpath);
	}
	
	/**
	 * Generates a list of file object contained in the specified folder.
	 * @param fullpath The full path of the folder to list
	 * @return A list of file info objects for the folder contents
	 */
	public SortableVector<FileInfo> listFiles(File fullpath)
	{
		return m_FileSystem.listFiles(fullpath);
	}

	/**
	 * Generates a list of file object contained in the specified folder.
	 * @param fullpath The path to the folder to list
	 * @return A list of file info objects for the folder contents
	 */
	public SortableVector<FileInfo> listFiles(String fullpath)
	{
		return m_FileSystem.listFiles(fullpath);
	}

	/**
	 * Generic method to enumerate all the drives on the local machine
	 * @return A list of the drives on the users machine
	 */
	public SortableVector<FileInfo> listDrives()
	{
		return m_FileSystem.listDrives();
	}
	
	/**
	 * Returns the last OS error that occured to allow the application to
	 * react accordingly.
	 * @return The last OS error.
	 */
	public long getLastError() {
		// Reports whatever the file system instance last stored; this class does not clear or
		// reset it.
		return m_FileSystem.getLastError();
	}
}
