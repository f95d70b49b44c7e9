/*
 * Matches the Win32 SYSTEMTIME layout: eight consecutive unsigned 16-bit fields, 16 bytes in all.
 * The order given to init fixes each field's offset.
 */
package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public class SYSTEMTIME extends Structure
{
    public UInt16 wYear= new UInt16();
    public UInt16 wMonth= new UInt16();
    public UInt16 wDayOfWeek= new UInt16();
    public UInt16 wDay= new UInt16();
    public UInt16 wHour= new UInt16();
    public UInt16 wMinute= new UInt16();
    public UInt16 wSecond= new UInt16();
    public UInt16 wMilliseconds= new UInt16();

    public SYSTEMTIME()
    {
        init(new Parameter[]{wYear, wMonth, wDayOfWeek, wDay, wHour, wMinute, wSecond, wMilliseconds});
    }
}
