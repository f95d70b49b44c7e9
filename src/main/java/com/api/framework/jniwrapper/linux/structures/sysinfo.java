package com.api.framework.jniwrapper.linux.structures;

import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.UShortInt;

/**
 * The sysinfo structure is used by the sysinfo system call to return information on overall system statistics.  
 * This structure is available in <i>include/linux/kernel.h</i>.
 * <ul>
 * <li>totalram contains the total usable main memory size</li>
 * <li>totalswap contains the total swap memory size</li>
 * <li>mem_unit contains the memory unit size in bytes</li>
 * </ul>
 */
public class sysinfo extends Structure
{
    /**
     * the seconds since boot
     */
    public LongInt uptime= new LongInt();

    /**
     * 1 min load averages
     */
    public ULongInt load0= new ULongInt();

    /**
     * 5 min load averages
     */
    public ULongInt load1= new ULongInt();

    /**
     * 15 min load averages
     */
    public ULongInt load2= new ULongInt();

    /**
     * total main memory size
     */
    public ULongInt totalram= new ULongInt();

    /**
     * available memory size.
     */
    public ULongInt freeram= new ULongInt();

    /**
     * amount of shared memory
     */
    public ULongInt sharedram= new ULongInt();

    /**
     * memory used by buffers.
     */
    public ULongInt bufferram= new ULongInt();

    /**
     * total swap space size
     */
    public ULongInt totalswap= new ULongInt();

    /**
     * swap space still available
     */
    public ULongInt freeswap= new ULongInt();

    /**
     * number of current processes
     */
    public UShortInt procs= new UShortInt();

    /**
     * total high memory size.
     */
    public ULongInt totalhigh= new ULongInt();

    /**
     * available high memory size.
     */
    public ULongInt freehigh= new ULongInt();

    /**
     * memory unit size in bytes
     */
    public UInt32 mem_unit= new UInt32();

    /**
     * padding
     */
    public UInt32 pad1= new UInt32();

    /**
     * padding
     */
    public UInt32 pad2= new UInt32();

    /**
     * padding
     */
    public UShortInt pad3= new UShortInt();

    /**
     * The order given to init is the memory layout, so it must follow the kernel's declaration
     * field by field. Reordering or dropping one shifts every later offset.
     */
    public sysinfo()
    {
        // The three pad fields are never read here. They only give the structure its full native
        // size, so the call has room to write.
        init(new Parameter[]{uptime, load0, load1, load2, totalram, freeram, sharedram, bufferram, totalswap, freeswap, procs, totalhigh, freehigh, mem_unit, pad1, pad2, pad3});
    }
}
