/*
 * Static helpers that classify a URI by its scheme and return its path, sending local files
 * through the filesystem helper.
 */
package com.api.framework.location;

import com.api.framework.filesystem.FileSystemUtility;

import java.net.URI;

/**
 * Some useful static methods for use with returning information on various URIs
 * representing files and folders.
 * 
 */
public class LocationUtility
{

    public static int getLocationTypeFromUri( URI test )
    {

        int type = Location.LOCATION_TYPE_UNDEFINED;

        // Only the "file" scheme is recognised, and any other scheme gives
        // LOCATION_TYPE_UNDEFINED. A URI with no scheme makes getScheme return null, and this call
        // then throws.
        if ( test.getScheme().equals( "file" ) )
            type = Location.LOCATION_TYPE_FILESYSTEM;

        return type;

    }

    public static String getLocationCorrectedUriPath( URI test )
    {

        String path = null;

        if ( LocationUtility.getLocationTypeFromUri( test ) == Location.LOCATION_TYPE_FILESYSTEM )
        {

            path = FileSystemUtility.getPlatformCorrectedUriPath( test );

        }
        else
        {
            path = test.getPath();
        }

        return path;
    }

}
