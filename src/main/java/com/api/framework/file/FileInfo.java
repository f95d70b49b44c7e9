/*
 * Describes a file or folder with its name, path, size, modification time, directory and shortcut
 * flags, and an optional URI. Every constructor except the no-argument one passes through _init,
 * which derives the suffix. The four comparison methods order two instances by a chosen sort
 * attribute. Further helpers resolve the parent and root, check read and write access through the
 * parent folder, build a URI, and read values from the URI's query.
 */
package com.api.framework.file;

import com.api.framework.util.ComparableAttribute;
import com.api.framework.util.Debug;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.StringTokenizer;

public class FileInfo implements Cloneable, ComparableAttribute
{
	/**
	 * Sort attribute ids used by the comparison methods; any other value makes every comparison
	 * return false.
	 */
	public static final int SORT_ATTR_NAME          = 0;
	public static final int SORT_ATTR_SUFFIX        = 1;
	public static final int SORT_ATTR_FILESIZE      = 2;
	public static final int SORT_ATTR_LAST_MODIFIED = 3;

	private String m_Name;
	private String m_Suffix;
	private String m_Path;
	private long   m_FileSize;
	private long   m_LastModified;
	private URI    m_Uri;
	
	private boolean m_IsDirectory;
	private boolean m_IsShortcut;

	/**
	 * Skips _init, so the name, path and suffix stay null until set.
	 */
	public FileInfo()
	{
	}
	
	/**
	 * The name is taken from the last path element; the URI stays null.
	 */
	public FileInfo(String path, long fileSize, long lastModified, boolean isDirectory)
	{
		File file = new File(path);
		String name = file.getName();
		
		_init(name, path, fileSize, lastModified, isDirectory, false, null);
	}

	/**
	 * Stores the absolute path, so a relative File gets resolved against the working directory.
	 */
	public FileInfo(File file, long fileSize, long lastModified, boolean isDirectory)
	{
		String name = file.getName();
		String path = file.getAbsolutePath();
		
		_init(name, path, fileSize, lastModified, isDirectory, false, null);
	}
	
	public FileInfo(String name, String path, long fileSize, long lastModified, boolean isDirectory)
	{
		_init(name, path, fileSize, lastModified, isDirectory, false, null);
	}

	/**
	 * Size is read only for an existing regular file and is 0 otherwise; a missing file also gets
	 * a last-modified time of 0 from File.lastModified. The URI comes from File.toURI.
	 */
	public FileInfo(File file)
	{
		long fileSize = 0;
		
		if (file.exists() && file.isFile())
			fileSize = file.length();
		
		_init(file.getName(), file.getAbsolutePath(), fileSize, file.lastModified(), file.isDirectory(), false, file.toURI());		
	}

	public FileInfo(String path, long fileSize, long lastModified, boolean isDirectory, boolean isShortcut)
	{
		File file = new File(path);
		String name = file.getName();
		
		_init(name, path, fileSize, lastModified, isDirectory, isShortcut, null);
	}

	/**
	 * Copies every field except the suffix, which _init recomputes from the name and directory
	 * flag; the URI reference is shared.
	 */
	public FileInfo(FileInfo fileInfo)
	{
		String name = fileInfo.getName();
		String path = fileInfo.getPath();
		
		_init(name, path, fileInfo.getFileSize(), fileInfo.getLastModified(), fileInfo.isDirectory(), fileInfo.isShortcut(), fileInfo.getUri());		
	}
	
	/**
	 * Suffix rule: a directory gets "Folder"; otherwise it is the text from the last dot on, so
	 * "report.tar.gz" gives ".gz" and ".profile" gives ".profile"; no dot gives "".
	 */
	private void _init(String name, String path, long fileSize, long lastModified, boolean isDirectory, boolean isShortcut, URI uri)
	{
		// Initialize instance attributes.
		m_Name           = name;
		m_Path           = path;
		m_FileSize       = fileSize;
		m_LastModified   = lastModified;
		m_IsDirectory    = isDirectory;
		m_IsShortcut     = isShortcut;
		m_Uri            = uri;
		
		if (m_IsDirectory)
		{
			m_Suffix = "Folder";
		}
		else if (m_Name != null)
		{
			int index = m_Name.lastIndexOf('.');
			
			if (index != -1)
				m_Suffix = m_Name.substring(index);
		}
        
		if (m_Suffix == null)
            m_Suffix = "";
	}
	
	/**
	 * Compares the two arguments and ignores this instance's own fields; names and suffixes are
	 * compared in lower case, and a null name throws NullPointerException.
	 */
	public boolean lessThan(int sortAttr, Object tableRowItem, Object otherTableRowItem)
	{
		boolean status = false;
		FileInfo fileInfo = (FileInfo) tableRowItem;
		FileInfo otherFileInfo = (FileInfo) otherTableRowItem;
	    
        switch(sortAttr)
        {
	    	case SORT_ATTR_NAME:
	    		if (fileInfo.m_Name.toLowerCase().compareTo(otherFileInfo.m_Name.toLowerCase()) < 0)
	    			status = true;
	    		break;

			case SORT_ATTR_SUFFIX:
	    		if (fileInfo.m_Suffix.toLowerCase().compareTo(otherFileInfo.m_Suffix.toLowerCase()) < 0)
	    			status = true;
	    		break;

			case SORT_ATTR_FILESIZE:
				if (fileInfo.m_FileSize < otherFileInfo.m_FileSize)
					status = true;
				break;

			case SORT_ATTR_LAST_MODIFIED:
				if (fileInfo.m_LastModified < otherFileInfo.m_LastModified)
					status = true;
				break;
				
			default:
				break;
        }
        
        return(status);
	}	

	/**
	 * Mirror of lessThan with strict greater-than on the same attributes.
	 */
	public boolean moreThan(int sortAttr, Object tableRowItem, Object otherTableRowItem)
	{
		boolean status = false;
		FileInfo fileInfo = (FileInfo) tableRowItem;
		FileInfo otherFileInfo = (FileInfo) otherTableRowItem;
	    
        switch(sortAttr)
        {
	    	case SORT_ATTR_NAME:
	    		if (fileInfo.m_Name.toLowerCase().compareTo(otherFileInfo.m_Name.toLowerCase()) > 0)
	    			status = true;
	    		break;

			case SORT_ATTR_SUFFIX:
	    		if (fileInfo.m_Suffix.toLowerCase().compareTo(otherFileInfo.m_Suffix.toLowerCase()) > 0)
	    			status = true;
	    		break;

			case SORT_ATTR_FILESIZE:
				if (fileInfo.m_FileSize > otherFileInfo.m_FileSize)
					status = true;
				break;

			case SORT_ATTR_LAST_MODIFIED:
				if (fileInfo.m_LastModified > otherFileInfo.m_LastModified)
					status = true;
				break;
				
			default:
				break;
        }
        
        return(status);
	}	

	/**
	 * Like lessThan, but equal values also give true.
	 */
	public boolean lessThanOrEqual(int sortAttr, Object tableRowItem, Object otherTableRowItem)
	{
		boolean status = false;
		FileInfo fileInfo = (FileInfo) tableRowItem;
		FileInfo otherFileInfo = (FileInfo) otherTableRowItem;
	    
        switch(sortAttr)
        {
	    	case SORT_ATTR_NAME:
	    		if (fileInfo.m_Name.toLowerCase().compareTo(otherFileInfo.m_Name.toLowerCase()) <= 0)
	    			status = true;
	    		break;

			case SORT_ATTR_SUFFIX:
	    		if (fileInfo.m_Suffix.toLowerCase().compareTo(otherFileInfo.m_Suffix.toLowerCase()) <= 0)
	    			status = true;
	    		break;

			case SORT_ATTR_FILESIZE:
				if (fileInfo.m_FileSize <= otherFileInfo.m_FileSize)
					status = true;
				break;

			case SORT_ATTR_LAST_MODIFIED:
				if (fileInfo.m_LastModified <= otherFileInfo.m_LastModified)
					status = true;
				break;
				
			default:
				break;
        }
        
        return(status);
	}	

	/**
	 * Like moreThan, but equal values also give true.
	 */
	public boolean greaterThanOrEqual(int sortAttr, Object tableRowItem, Object otherTableRowItem)
	{
		boolean status = false;
		FileInfo fileInfo = (FileInfo) tableRowItem;
		FileInfo otherFileInfo = (FileInfo) otherTableRowItem;
	    
        switch(sortAttr)
        {
	    	case SORT_ATTR_NAME:
	    		if (fileInfo.m_Name.toLowerCase().compareTo(otherFileInfo.m_Name.toLowerCase()) >= 0)
	    			status = true;
	    		break;

			case SORT_ATTR_SUFFIX:
	    		if (fileInfo.m_Suffix.toLowerCase().compareTo(otherFileInfo.m_Suffix.toLowerCase()) >= 0)
	    			status = true;
	    		break;

			case SORT_ATTR_FILESIZE:
				if (fileInfo.m_FileSize >= otherFileInfo.m_FileSize)
					status = true;
				break;

			case SORT_ATTR_LAST_MODIFIED:
				if (fileInfo.m_LastModified >= otherFileInfo.m_LastModified)
					status = true;
				break;
				
			default:
				break;
        }
        
        return(status);
	}
	
	public String getName()
	{
		return(m_Name);
	}

	public String getPath()
    {
        return(m_Path);
    }

	public void setPath(String path)
	{
		m_Path = path;
	}
	
	/**
	 * Uses File's separator rules; a path with no parent element gives null.
	 */
	public String getParent()
	{
		File pathFile = new File(m_Path);
		return pathFile.getParent();
	}

	/**
	 * Text before the first backslash, or before the first slash if there is none. For example,
	 * "C:\dir\f" gives "C:", "/usr/x" gives "" and a path with neither separator gives null.
	 */
	public String getRoot()
	{
		String root = null;
		
		int i  = m_Path.indexOf("\\");
		if (i == -1)
		{
			i  = m_Path.indexOf("/");			
		}
		
		if (i != -1)
			root = m_Path.substring(0, i);
		
		return(root);
    }
	
	public long getFileSize()
	{
		return(m_FileSize);
	}
	
	/**
	 * Formatted by Date.toString in the default time zone.
	 */
	public String getLastModifiedDateString()
	{
		return(new Date(m_LastModified).toString());
	}

	public long getLastModified()
	{
		return(m_LastModified);
	}
	
	public Date getLastModifiedDate()
	{
		return(new Date(m_LastModified));
	}
	
	public String getSuffix()
	{
		return(m_Suffix);
	}

	public String toString()
	{
		return(m_Name);
	}

	public boolean isDirectory()
	{
		return(m_IsDirectory);
	}

	public boolean isFile()
	{
		return(!m_IsDirectory);
	}

	public boolean isShortcut()
	{
		return(m_IsShortcut);
	}

	/**
	 * A directory is checked itself, while a file is checked through its parent folder; a file
	 * path with no parent gives false.
	 */
	public boolean isWriteable()
	{
		boolean writeable = false;
		File testFileObject = new File(getPath());
		
		if (isDirectory())
		{
			writeable = FileUtility.isFolderWriteable(testFileObject);
		}
		else
		{
			String parent = testFileObject.getParent();
			
			if (parent != null)
				writeable = FileUtility.isFolderWriteable(new File(parent));
		}
		
		return(writeable);
	}

	/**
	 * A directory must be readable itself, and a file counts as readable when its parent folder
	 * is; a file path with no parent gives false.
	 */
	public boolean isReadable()
	{
		boolean readable = false;
		File testFileObject = new File(getPath());
		
		if (!isDirectory())
		{
			String parent = testFileObject.getParent();
			
			if (parent != null)
			{
				File parentObject = new File(parent);
				if (parentObject.canRead())
					readable = true;
			}
		}
		else
		{
			if (testFileObject.canRead())
				readable = true;
		}
		
		return(readable);
	}
	
	public URI createUri(String scheme, String userInfo, String host, int port)
	{
	    // Cleared first so that a failed build leaves the URI null rather than stale.
	    m_Uri = null;
	    
	    try
	    {
	    	String lPath;

	    	// A URI with an authority needs a path that starts with "/", so "docs/a.txt" becomes
	    	// "/docs/a.txt".
	    	if (m_Path.startsWith("/"))
	    		lPath = m_Path;
	    	else
	    		lPath ="/" + m_Path;
	    	
	        m_Uri = new URI(scheme, userInfo, host, port, lPath, null, null);
	    }
	    catch(Exception e)
	    {
	        Debug.warn(this, "createUri() - Exception in creating URI", e);
	    }
	    
	    return(m_Uri);
	}

	/**
	 * Splits the query only at '=' and reads the tokens as alternating name and value: query
	 * "id=42" with attribute "id" gives "42". A name with no following token throws
	 * NoSuchElementException, and a missing attribute gives null.
	 */
	public String getURIQueryAttribute(String attribute)
	{
		String queryAttribute = null;
		
		if (m_Uri != null)
		{
			String query = m_Uri.getQuery();
			
			if (query != null)
			{
				StringTokenizer tokens = new StringTokenizer(query, "=");
				String token;
				
				while(tokens.hasMoreTokens())
				{
					token = tokens.nextToken();
					
					if (token.compareTo(attribute) == 0)
					{
						queryAttribute = tokens.nextToken();
						break;
					}
					else
					{
						token = tokens.nextToken();
					}
				}
			}
		}

		return(queryAttribute);
	}
	
	/**
	 * Same scan as getURIQueryAttribute, but a missing attribute gives -1 and a value that is not
	 * a number throws NumberFormatException.
	 */
	public long getURIQueryAttributeAsLong(String attribute)
	{
		long queryAttribute = -1;
		
		if (m_Uri != null)
		{
			String query = m_Uri.getQuery();
			
			if (query != null)
			{
				StringTokenizer tokens = new StringTokenizer(query, "=");
				String token;
				
				while(tokens.hasMoreTokens())
				{
					token = tokens.nextToken();
					
					if (token.compareTo(attribute) == 0)
					{
						queryAttribute = Long.parseLong(tokens.nextToken());
						break;
					}
					else
					{
						token = tokens.nextToken();
					}
				}
			}
		}

		return(queryAttribute);
	}
	
    public void setUri(URI uri)
    {
        m_Uri = uri;
    }

	public URI getUri()
	{
		return(m_Uri);
	}
	
	/**
	 * Field-by-field copy through Object.clone; the copy shares the same String and URI
	 * references.
	 */
	public Object clone()
	{
		Object o = null;
        
		try
        {
			o = super.clone();
        }
        catch(Exception e)
        {
        }
        
		return(o);
	}
}
