package com.api.framework.util;

import com.api.framework.file.FileInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Vector;

/**
 * FileTransferable represents selections to send with DnD of files (or
 * directories) on File Explorer to outside the application. This interface lies
 * above java.awt.datatransfers, at a higher layer.

 */

public class FileTransferable implements Transferable
{
    private static final DataFlavor FILE_FLAVOR;
    private DataFlavor m_UriDataFlavor;
    private DataFlavor[] m_SupportedFlavors;
    private Vector<File> m_FileList;
    /**
     * Counts the entries passed in; zero when the constructor got null or an empty array.
     */
    private int m_Count;

    static
    {
        FILE_FLAVOR = DataFlavor.javaFileListFlavor;
    }


    //constructor
    public FileTransferable(FileInfo pFileInfo)
    {
        super();
        _init();

        if (pFileInfo != null)
        {
            m_Count = 1;
            // Files are built from the stored path strings; no existence check is made.
            m_FileList.add(new java.io.File(pFileInfo.getPath()));
        }
    }


    public FileTransferable(FileInfo[] aFileInfoArray)
    {
        super();
        _init();

        if (aFileInfoArray != null && aFileInfoArray.length > 0)
        {
            m_Count = aFileInfoArray.length;
            for (int i = 0; i < m_Count; i++)
                m_FileList.add(new java.io.File(aFileInfoArray[i].getPath()));
        }
    }


    private void _init()
    {
        m_FileList = new Vector<File>();
        try
        {
            // If this flavor cannot be built, it stays null and the second supported flavor is
            // null.
            m_UriDataFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
        }
        catch (Exception e)
        {
            // Argh, no support
        }

        // Formats supported by this class:
        m_SupportedFlavors = new DataFlavor[2];
        m_SupportedFlavors[0] = FILE_FLAVOR;
        m_SupportedFlavors[1] = m_UriDataFlavor;

    }


    public int getCount()
    {
        return m_Count;
    }


    //methods required by the Transferable interface
    public Object getTransferData(DataFlavor flavor)
    {

        Object result = null;

        // The file-list flavor returns the internal Vector itself, so receivers share the same
        // list.
        if (flavor.isMimeTypeEqual(FILE_FLAVOR))
        {
            result = m_FileList;
        }
        else if (flavor.isMimeTypeEqual(m_UriDataFlavor))
        {
            // List of file URIs, one per line:
            int count = m_FileList.size();
            StringBuffer buffer = new StringBuffer();
            File file = null;
            for (int i = 0; i < count; i++)
            {
                file = m_FileList.elementAt(i);
                // Paths are added as escaped ASCII URIs; each line ends with \r\n as the
                // uri-list format needs.
                buffer.append("file://" + file.toURI().toASCIIString().substring(5) + "\r\n");
            }
            result = buffer.toString();
        }

        // Returns null for any flavor it does not support instead of throwing.
        return result;
    }


    public DataFlavor[] getTransferDataFlavors()
    {
        return m_SupportedFlavors;
    }


    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        boolean result = false;

        if (flavor.isMimeTypeEqual(FILE_FLAVOR))
        {
            result = true;
        }
        else if (flavor.isMimeTypeEqual(m_UriDataFlavor))
        {
            result = true;
        }

        return result;
    }
}
