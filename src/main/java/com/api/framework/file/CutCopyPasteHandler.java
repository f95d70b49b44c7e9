/*
 * Singleton that records one file chosen for cut or copy and places itself on the system clipboard
 * as both owner and Transferable, offering the file as a javaFileListFlavor list. The pending file
 * and operation code are cleared when another owner takes the clipboard. When nothing is pending,
 * hasValidFileObject reads a file list put there by other programs and treats it as a copy.
 * isValidFileOperation then decides whether a paste into a given folder is allowed.
 */
package com.api.framework.file;

import com.api.framework.filesystem.FileSystemConstants;
import com.api.framework.filesystem.FileSystemUtility;
import com.api.framework.util.Debug;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CutCopyPasteHandler implements ClipboardOwner, Transferable
{
    /**
     * Operation codes stored in m_FileOperation; NO_OPERATION means nothing is pending.
     */
    public static final int NO_OPERATION   = 0;
    public static final int CUT_OPERATION  = 1;
    public static final int COPY_OPERATION = 2;

    private final Clipboard m_Clipboard;
    
    private FileInfo m_FileObject;
    private int  m_FileOperation;
    private static CutCopyPasteHandler s_Instance;
    private final DataFlavor[] m_SupportedFlavors = { DataFlavor.javaFileListFlavor };
    /**
     * Replaced in the constructor by the local host name, which is later used to build URIs for
     * files taken from the clipboard.
     */
    private String m_HostName = "???";
    
    private CutCopyPasteHandler()
    {
        m_Clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        m_HostName = FileSystemUtility.getMyHostName();
        // Starts with no pending file and NO_OPERATION.
        clear();
    }
    
    public static final synchronized CutCopyPasteHandler getSharedInstance()
    {
        if (s_Instance == null)
            s_Instance = new CutCopyPasteHandler();
        
        return(s_Instance);
    }
    
    public void cutObject(FileInfo file)
    {
        if (file != null)
        {
            m_FileObject = file;
            m_FileOperation = CUT_OPERATION;
            
            // Registering this object as owner means lostOwnership clears the state once something
            // else is copied; a later cut or copy replaces the earlier one.
            m_Clipboard.setContents(this, this);
        }
    }
    
    /**
     * A cut is allowed only when the file's parent folder is writeable; a null file or a path with
     * no parent gives false.
     */
    public boolean isCutPermitted(FileInfo file)
    {
    	boolean status = false;
    	
    	if (file != null)
    	{
    		String parent = file.getParent();
    		
    		if (parent != null)
    		{
    			File testFile = new File(parent);
    			status = FileUtility.isFolderWriteable(testFile);
    		}
    	}
    	
    	return(status);
    }
    
    public void copyObject(FileInfo file)
    {
        if (file != null)
        {
            m_FileObject = file;
            m_FileOperation = COPY_OPERATION;
            
            m_Clipboard.setContents(this, this);
        }
    }

    public FileInfo getFileObject()
    {
        return(m_FileObject);
    }
    
    public int getFileOperation()
    {
        return(m_FileOperation);
    }
    
    public void clear()
    {
        m_FileObject    = null;
        m_FileOperation = NO_OPERATION;
    }
    
    public boolean hasValidFileObject()
    {    
        boolean status = false;
        
        if ((m_FileObject != null) && (m_FileOperation != NO_OPERATION))
        {
            status = true;
        }
        else
        {
            // Nothing is pending here, so the clipboard is checked for files placed by another
            // program.
            Transferable contents = m_Clipboard.getContents(this);
            
            if (contents != null)
            {
                try
                {
                    if (contents.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                    {
                        Object fileList = contents.getTransferData(DataFlavor.javaFileListFlavor);
                        
                        if (fileList != null)
                        {
                            Iterator iter = ((List) fileList).iterator();
                            
                            // Only the first file of the list is used; it gets a URI built with
                            // the local host and is always treated as a copy, never a move.
                            if (iter.hasNext())
                            {
                                File file = (File) iter.next();                                
                                m_FileObject = new FileInfo(file);
                                m_FileObject.createUri(FileSystemConstants.SCHEME, FileSystemConstants.LOCAL_USER, m_HostName, FileSystemConstants.DEFAULT_PORT);
                                m_FileOperation = COPY_OPERATION;
                                status = true;
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any failure while reading the clipboard, such as an unsupported flavor or an
                    // IOException, is logged and gives false.
                    Debug.info(this, "hasValidFileObject() - Exception checking clipboard.");
                }
            }
        }
        
        return(status);
    }

    /**
     * Valid only when a file is pending, the destination is a directory, and the source's parent
     * differs from the destination ignoring case, and the destination is writeable. For example,
     * source C:\a\x.txt and destination C:\A give false.
     */
    public boolean isValidFileOperation(FileInfo destFile)
    {
        boolean status = false;
        
        if (hasValidFileObject())
        {
            if ((destFile != null) && (destFile.isDirectory()))
            {
                String sourceFolder = m_FileObject.getParent();
                String destFolder   = destFile.getPath();
            
                if ((sourceFolder != null) && (sourceFolder.compareToIgnoreCase(destFolder) != 0))
                {
	            	File testFile = new File(destFolder);
	            	
                	if (FileUtility.isFolderWriteable(testFile))
                		status = true;
                }
            }
        }
        
        return(status);
    }    
    
    /**
     * Called by the clipboard when another owner replaces these contents.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        clear();
    }
    
    public DataFlavor[] getTransferDataFlavors()
    {
        return(m_SupportedFlavors);
    }    

    /**
     * Returns a one-element list holding the pending file's path; for any other flavor, or with
     * nothing pending, it returns null rather than throwing.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        Object data = null;
        
        if (flavor.equals(DataFlavor.javaFileListFlavor) && (m_FileOperation != NO_OPERATION))
        {
        	ArrayList<File> list = new ArrayList<File>();
            list.add(new File(m_FileObject.getPath()));
            data = list;        
        }
        
        return(data);
    }
            
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return(flavor.equals(DataFlavor.javaFileListFlavor));
    }
}
