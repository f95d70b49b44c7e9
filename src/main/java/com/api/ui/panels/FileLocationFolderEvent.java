/*
 * Carries the state of a folder view from an ILocationHandler: the folder name, its URI and its
 * file listing. Each value is set once in the constructor and read through getters.
 */
package com.api.ui.panels;

import com.api.framework.location.ILocationHandler;
import com.api.framework.util.SortableVector;

import java.net.URI;

public class FileLocationFolderEvent
{
    private String m_CurrentFolder;
    private SortableVector m_FileListing;
    private URI m_CurrentUri;
    private ILocationHandler m_Handler;

    public FileLocationFolderEvent(ILocationHandler source, String folder,
                                   URI currentUri, SortableVector fileListing)
    {
        m_Handler = source;
        m_CurrentFolder = folder;
        m_FileListing = fileListing;
        m_CurrentUri = currentUri;
    }

    public URI getCurrentURI()
    {
        return m_CurrentUri;
    }

    public String getCurrentFolder()
    {
        return m_CurrentFolder;
    }

    public SortableVector getFileListing()
    {
        return m_FileListing;
    }

    public ILocationHandler getSource()
    {
        return m_Handler;
    }

}
