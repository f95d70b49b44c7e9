/*
 * Contract for a backend that browses one kind of storage location. A caller selects a folder by
 * URI, then reads the current listing, selected path, URI and FileInfo, and runs batch operations
 * (categorize, annotate, rename, delete) on arrays of FileInfo. Thumbnail generation is optional
 * and is gated by isThumbnailGenerationSupported.
 */
package com.api.framework.location;

import com.api.framework.file.FileInfo;
import com.api.framework.util.SortableVector;
import com.api.image.formats.FileFormat;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;

import java.net.URI;

import javax.swing.ImageIcon;

public interface ILocationHandler
{

    public int getLocationType();

    public boolean selectFolder( URI uri );

    public void categorizeFiles( FileInfo[] files );

    public void annotateFiles( FileInfo[] files );

    public void renameFiles( FileInfo[] files );

    public boolean deleteFiles( FileInfo[] files, boolean moveToTrash );

    public FileFormat getFileFormatForUri( URI uri );

    public boolean isThumbnailGenerationSupported();

    public boolean generateThumbnailImage( String src_uri_path, String dst_uri_path, int numthumbs,
    	    int widthmax, int heightmax, float blur_amount, ScalingProcessingAttributes[] scaling_attributes);

    public SortableVector<FileInfo> getCurrentFileListing( boolean show_hidden_items );

    public URI getUri( String path );

    public URI getCurrentSelectedUri();

    public String getCurrentSelectedPath();

    public FileInfo getCurrentSelectedFileInfo();

    public ImageIcon getIcon();

    /**
     * Registered listeners receive LocationFolderEvent and LocationActionEvent objects through the
     * two LocationListener callbacks.
     */
    public void addLocationHandlerListener( LocationListener listener );

    public void removeLocationHandlerListener( LocationListener listener );
}
