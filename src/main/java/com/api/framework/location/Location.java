/*
 * Integer codes and display names for the location kinds a handler can report; the three defined
 * types run from 0x00 to 0x02, and -1 means undefined.
 */
package com.api.framework.location;

public interface Location
{

    public final static int LOCATION_TYPE_UNDEFINED = -1;

    public final static int LOCATION_TYPE_FILESYSTEM = 0x00;

    public final static int LOCATION_TYPE_FTP = 0x01;

    public final static int LOCATION_TYPE_DATABASE = 0x02;

    /**
     * Matches the three defined codes 0x00, 0x01 and 0x02; LOCATION_TYPE_UNDEFINED is not counted.
     */
    public final static int NUMBER_SUPPORTED_LOCATION_TYPES = 3;

    public final static String LOCATION_TYPE_FILESYSTEM_STRING = "Filesystem";

    public final static String LOCATION_TYPE_FTP_STRING = "FTP";

    public final static String LOCATION_TYPE_DATABASE_STRING = "Database";

}
