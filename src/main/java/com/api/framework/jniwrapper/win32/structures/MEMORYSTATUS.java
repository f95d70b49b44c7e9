package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;

/**
 * Defines the Win32 structure used to report memory statistics
 * <b>GlobalMemoryStatus</b> fills the MEMORYSTATUS structure with details of the system memory.
 */
public class MEMORYSTATUS extends Structure
{
    public UInt32 dwLength= new UInt32();
    /**
     * Holds the percentage of physical memory in use, from 0 to 100.
     */
    public UInt32 dwMemoryLoad= new UInt32();
    public ULongInt dwTotalPhys= new ULongInt();
    public ULongInt dwAvailPhys= new ULongInt();
    public ULongInt dwTotalPageFile= new ULongInt();
    public ULongInt dwAvailPageFile= new ULongInt();
    public ULongInt dwTotalVirtual= new ULongInt();
    public ULongInt dwAvailVirtual= new ULongInt();

    /**
     * The order given to init is the memory layout. The two 32-bit fields come first, followed by
     * six fields of native unsigned long width.
     */
    public MEMORYSTATUS()
    {
        init(new Parameter[]{dwLength, dwMemoryLoad, dwTotalPhys, dwAvailPhys, dwTotalPageFile, dwAvailPageFile, dwTotalVirtual, dwAvailVirtual});
    }
}
