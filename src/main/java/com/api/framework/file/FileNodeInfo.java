package com.api.framework.file;

import java.io.File;

/**
 * <P><B>Description:</B><BR>
 * This class extends the {@link com.api.framework.file.FileInfo} to include node type for rendering a formatted 
 * look and feel. 
 *
 * @see com.api.framework.file.FileInfo
 **/
public class FileNodeInfo extends FileInfo implements Cloneable
{
	/** File node not defined or supported */
	static public final int TYPE_UNDEFINED		= 0;
	/** File node is my computer object */
	static public final int TYPE_MY_COMPUTER	= 1;
	/** File node is home object */
	static public final int TYPE_HOME			= 2;
	/** File node is my network places object */
	static public final int TYPE_MY_NETWORK_PLACES	= 3;
	/** File node is network folder object */
	static public final int TYPE_NETWORK_FOLDER	= 4;
	/** File node is a hard disk object */
	static public final int TYPE_DISK			= 5;
	/** File node is root folder object */
	static public final int TYPE_ROOT			= 6;
	/** File node is generic folder object */
	static public final int TYPE_FOLDER			= 7;
	/** File node is database type folder object */
	static public final int TYPE_DATABASE_FOLDER	= 8;
	/** File node is cdrom object */
	static public final int TYPE_CDROM			= 9;
	/** File node is remote disk or mapped drive object */
	static public final int TYPE_REMOTE_DISK	= 10;
	/** File node is removeable disk object */
	static public final int TYPE_REMOVEABLE_DISK= 11;
	
	/**
	 * Node kind, one of the TYPE_ constants; set only by the constructors and never changed after
	 * construction.
	 */
	private int m_Type;
	/**
	 * Zero until setSubType is called; no constructor sets it.
	 */
	private int m_SubType;
	/**
	 * Caller-owned object kept as given and never read by this class.
	 */
	private Object m_UserObject;
	
	/**
	 * Constructor for creating a file info object by supplying the file component parts.
	 * @param name The name of the file
	 * @param path The path to the file
	 * @param size The size of the file
	 * @param lastmodified The timestamp of the file the last time the file was modified
	 * @param isReadOnly Whether the file is marked as read only
	 * @param type The file node type of the file.
	 */
	public FileNodeInfo(String name, String path, long size, long lastmodified, boolean isReadOnly, int type)
	{
		// Each constructor passes the file details to the matching FileInfo constructor and then
		// records the node type.
		super(name, path, size, lastmodified, isReadOnly);
		m_Type = type;
	}
	
	/**
	 * Constructor for creating a file info object by supplying the file component parts.
	 * @param name The name of the file
	 * @param size The size of the file
	 * @param lastmodified The timestamp of the file the last time the file was modified
	 * @param isReadOnly Whether the file is marked as read only
	 * @param type The file node type of the file.
	 */
	public FileNodeInfo(String name, long size, long lastmodified, boolean isReadOnly, int type)
	{
		super(name, size, lastmodified, isReadOnly);
		m_Type = type;
	}
	
	/**
	 * Constructor for creating a file info object by supplying the file component parts.
	 * A FileInfo object will be created for the supplied File object.
	 * @param file The file from which to create a file info
	 * @param size The size of the file
	 * @param lastmodified The timestamp of the file the last time the file was modified
	 * @param isReadOnly Whether the file is marked as read only
	 * @param type The file node type of the file.
	 */
	public FileNodeInfo(File file, long size, long lastmodified, boolean isReadOnly, int type)
	{
		super(file, size, lastmodified, isReadOnly);
		m_Type = type;
	}
	
	/**
	 * Constructor for creating a file info object by supplying the file component parts.
	 * @param name The name of the file
	 * @param size The size of the file
	 * @param lastModified The timestamp of the file the last time the file was modified
	 * @param canRead Whether the file can be read
	 * @param canWrite Whether object can be written to
	 * @param type The file node type of the file.
	 */
	public FileNodeInfo(String name, long size, long lastModified, boolean canRead, boolean canWrite, int type)
	{
		super(name, size, lastModified, canRead, canWrite);
		m_Type = type;
	}
	
	/**
	 * Constructor for creating a file node info object from an existing {@link com.api.framework.file.FileInfo}
	 * object. The file node info adds a node type that describes the kind of object, such as a hard disk,
	 * a cd rom, a mapped drive, a network root drive, and so on.
	 * @param file The file info object to copy
	 * @param type The file node type of the file.
	 */
	public FileNodeInfo(FileInfo file, int type)
	{
		super(file);
		m_Type = type;
	}
	
	/**
	 * Returns the type of file object this instance represents.
	 * @return The type object this instance represents.
	 */
	public int getType()
	{
		return m_Type;
	}
	
	/**
	 * Gets the sub type of the object.
	 * @return The sub type of this object.
	 */
	public int getSubType()
	{
		return m_SubType;
	}
	
	/**
	 * Sets the sub type of this file object.
	 * @param subtype The sub type to set.
	 */
	public void setSubType(int subtype)
	{
		m_SubType = subtype;
	}
	
	/**
	 * Gets the custom user object for this object.
	 * @return The user object for this object.
	 */
	public Object getUserObject()
	{
		return m_UserObject;
	}
	
	/**
	 * Sets the custom user object for this object.
	 * @param userobject The user object property to set.
	 */
	public void setUserObject(Object userobject)
	{
		m_UserObject = userobject;
	}
	
	/**
	 * Returns the name of this object for display or substitution purposes.
	 * @return The name of this object for display or substitution purposes.
	 */
	public String toString()
	{
		// Returns only the name, not the path, so a tree or list showing nodes displays the bare
		// name.
		return super.getName();
	}
	
	/**
	 * Clones this object and returns the clone.
	 * @return The cloned instance of this object.
	 */
	public Object clone()
	{
		// Stays null if super.clone throws, so callers must check the result for null.
		Object l_Object = null;
		try
		{
			// Shallow copy: the clone shares the same user object reference and keeps the type and
			// sub type.
			l_Object = super.clone();
		}
		catch(Exception e)
		{
		}
		
		return l_Object;
	}
}
