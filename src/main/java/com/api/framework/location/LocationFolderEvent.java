/*
 * Carries what LocationListener.viewChanged needs after a handler changes folders: the handler,
 * the selected path and URI, and the file listing.
 */
package com.api.framework.location;

import com.api.framework.file.FileInfo;
import com.api.framework.util.SortableVector;

import java.net.URI;

/**
 * This class represents Events which can occur after changing folders by a
 * ILocationHandler.
 * 
 */
public class LocationFolderEvent
{

    private String m_CurrentFolder;

    private SortableVector<FileInfo> m_FileListing;

    private URI m_CurrentUri;

    private ILocationHandler m_Handler;

    /**
     * Stores the listing reference as given, without copying it, so getFileListing returns that
     * same vector and any later change to it shows through.
     */
    public LocationFolderEvent( ILocationHandler source,
	    String current_selected_path, URI current_selected_uri,
	    SortableVector<FileInfo> file_listing )
    
    {
        m_Handler = source;
        m_CurrentFolder = current_selected_path;
        m_FileListing = file_listing;
        m_CurrentUri = current_selected_uri;
    }

    public URI getCurrentURI()
    {
        return m_CurrentUri;
    }

    public String getCurrentFolder()
    {
        return m_CurrentFolder;
    }

    public SortableVector<FileInfo> getFileListing()
    {
        return m_FileListing;
    }

    public ILocationHandler getSource()
    {
        return m_Handler;
    }

}
