/*
 * Matches the ANSI Win32 find-data record filled by file-search calls. It holds the attributes,
 * three embedded FILETIME timestamps, the file size split into two 32-bit words, two reserved
 * words and two fixed-length names.
 */
package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class WIN32_FIND_DATA extends Structure
{
    private static final int MAX_PATH= 260;

    // Public Fields
    public UInt32 dwFileAttributes= new com.jniwrapper.UInt32();
    public FILETIME ftCreationTime= new FILETIME();
    public FILETIME ftLastAccessTime= new FILETIME();
    public FILETIME ftLastWriteTime= new FILETIME();
    /**
     * The full size is nFileSizeHigh times 2^32 plus nFileSizeLow. For example, high 1 and low 16
     * give 4,294,967,312 bytes.
     */
    public UInt32 nFileSizeHigh= new com.jniwrapper.UInt32();
    public UInt32 nFileSizeLow= new com.jniwrapper.UInt32();
    public UInt32 dwReserved0= new com.jniwrapper.UInt32();
    public UInt32 dwReserved1= new com.jniwrapper.UInt32();
    /**
     * The names are fixed at 260 and 14 characters. They are the last fields, so their lengths set
     * the structure's total size.
     */
    public AnsiString cFileName= new AnsiString(MAX_PATH);
    public AnsiString cAlternateFileName= new AnsiString(14);

    public WIN32_FIND_DATA()
    {
        init(new Parameter[]{dwFileAttributes, ftCreationTime, ftLastAccessTime, ftLastWriteTime, nFileSizeHigh, nFileSizeLow,
                                                                                                         dwReserved0, 
                                                                                                             dwReserved1, 
                                                                                                                 cFileName, 
                                                                                                                     cAlternateFileName});
    }
}
