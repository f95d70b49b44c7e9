/*
 * Matches the Win32 FILETIME layout: one 64-bit value stored as two 32-bit halves, with the low
 * half first.
 */
package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class FILETIME extends Structure
{
    public com.jniwrapper.UInt32 dwLowDateTime= new com.jniwrapper.UInt32();
    public com.jniwrapper.UInt32 dwHighDateTime= new com.jniwrapper.UInt32();

    public FILETIME()
    {
        init(new Parameter[]{dwLowDateTime, dwHighDateTime});
    }
}
