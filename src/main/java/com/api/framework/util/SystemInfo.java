package com.api.framework.util;

import com.api.framework.jniwrapper.win32.structures.MEMORYSTATUS;
import com.jniwrapper.DefaultLibraryLoader;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt32;

/////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// SystemInfo
//
// Used for obtaining information about the current running system
//
public class SystemInfo {

   
    /**
     * Constructor. Reads memory information on Windows, Mac OSX and Linux.
     */
    public SystemInfo() {
        // 0, 1 and 2 select Windows, Mac OSX and Linux; any other value keeps the field defaults.
        int appType = Platform.getPlatform();
        switch (appType)
        {
            case Platform.OS_PLATFORM_WINDOWS: // Windows
                try
                {
                    // Find the appropriate kernel library
                    Library kernelLibrary = new Library("kernel32");

                    // Find the static function GlobalMemoryStatus
                    Function memStatus = kernelLibrary.getFunction("GlobalMemoryStatus");

                    // Append a MEMORYSTATUS structure to the function as a parameter
                    MEMORYSTATUS memStatusVal = new MEMORYSTATUS();
                    // GlobalMemoryStatus fills the structure in place and returns nothing, hence
                    // the null return holder.
                    memStatus.invoke(null, new Pointer(memStatusVal));
                    m_PercentMemoryInUse = (int)memStatusVal.dwMemoryLoad.getValue();
                    m_AvailPhysicalMemory = memStatusVal.dwTotalPhys.getValue();
                    m_FreePhysicalMemory = memStatusVal.dwAvailPhys.getValue();
                    m_AvailVirtualMemory = memStatusVal.dwTotalVirtual.getValue();
                    m_FreeVirtualMemory = memStatusVal.dwAvailVirtual.getValue();
                }
                catch (NoClassDefFoundError e)
                {
                    // NoClassDefFoundError is caught before the general Error so the missing
                    // native library gets its own message.
                    Debug.warn(this, "SystemInfo() - Unable to get Windows memory information because jniwrap.dll" +
                                     " could not be located.");
                }
                catch (Exception e)
                {
                    Debug.warn(this, "SystemInfo() - Exception in getting Windows memory information.", e);
                }
                catch (Error e)
                {
                    Debug.warn(this, "SystemInfo() - Error in getting Windows memory information.", e);
                }
                break;

            // Only the physical memory size is read here; percentage and virtual figures keep
            // their defaults.
            case Platform.OS_PLATFORM_MAC: // Mac OSX
                // Skipped on 32 bit Mac OSX
                if (Platform.getSpecificOS() != Platform.OS_MAC_OSX_10_2)
                {
                    try {
                        // Receives the int return code from sysctl; zero means success.
                        Int32 error = new Int32();
                        Parameter[] params = new Parameter[6];
                        // Two-level MIB name passed to sysctl, with its length of 2 given in
                        // params[1].
                        PrimitiveArray mibArray = new PrimitiveArray(Int32.class, 2);
                            mibArray.setElement(0, new Int32(6));
                            mibArray.setElement(1, new Int32(5));
                        UInt32 memSize = new UInt32();
                        // Tells sysctl the output buffer holds 4 bytes, matching the 32-bit
                        // memSize.
                        Int32 memSizeLength = new Int32(4);
                        params[0] = new Pointer(mibArray);
                        params[1] = new Int32(2);
                        params[2] = new Pointer(memSize);
                        params[3] = new Pointer(memSizeLength);
                        // Null new-value pointer and zero length make this a read-only sysctl
                        // call.
                        params[4] = new Int32(0);
                        params[5] = new Int32(0);
                        Library library = new Library("/usr/lib/libc.dylib");
                        Function getAllocSize = library.getFunction("sysctl");
                        // Selects a calling convention on the JNIWrapper function before invoking
                        // the C library routine.
                        getAllocSize.setCallingConvention((byte) 1);
                        getAllocSize.invoke(error, params);

                        int errorCode = (int)error.getValue();
                        if (errorCode == 0)
                        {
                            m_AvailPhysicalMemory = memSize.getValue();
                            // Mac reports no free-memory figure here, so free is set equal to
                            // total.
                            m_FreePhysicalMemory  = memSize.getValue();
                        }
                        else
                        {
                            Debug.warn(this, "SystemInfo() - Mac OSX - Error in determining physical memory size. ErrorCode:" + errorCode);
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.warn(this, "SystemInfo() - Exception in getting MacOSX memory information.", e);
                    }
                    catch (Error e)
                    {
                        Debug.warn(this, "SystemInfo() - Error in getting MacOSX memory information.", e);
                    }
                    catch (Throwable e)
                    {
                        Debug.warn(this, "SystemInfo() - Throwable in getting MacOSX memory information.", e);
                    }
                }
                break;
                
            case Platform.OS_PLATFORM_LINUX: // Linux
                try
                {
                    // Fixed library path; if it is absent the catch below logs the failure and the
                    // defaults remain.
                    Library lib = new Library("/lib/libc.so.6");
                    Function sysinfo  = lib.getFunction("sysinfo");
                    com.api.framework.jniwrapper.linux.structures.sysinfo memStatusVal = new com.api.framework.jniwrapper.linux.structures.sysinfo();
                    sysinfo.invoke(null, new Pointer(memStatusVal));
                    // Note, that 'mem_unit' need to be multiplied by memory values below
                    long totalram = memStatusVal.totalram.getValue()*memStatusVal.mem_unit.getValue();
                    long freeram  = memStatusVal.freeram.getValue()*memStatusVal.mem_unit.getValue();
                    // Float division avoids integer truncation; 8 GB total with 2 GB free gives 75
                    // percent.
                    float usableMemory = totalram;
                    float usedMemory = (totalram - freeram);
                    m_PercentMemoryInUse = (int)(usedMemory/usableMemory*100);
                    m_AvailPhysicalMemory = totalram;
                    m_FreePhysicalMemory = freeram;
                    // Swap values are stored without the mem_unit factor, unlike the RAM figures
                    // above.
                    m_AvailVirtualMemory = memStatusVal.totalswap.getValue();
                    m_FreeVirtualMemory  = memStatusVal.freeswap.getValue();
                }
                catch (Exception e)
                {
                     Debug.warn(this, "sysinfo() - Exception in getting Linux memory information.", e);
                }
                catch (Error e)
                {
                    Debug.warn(this, "sysinfo() - Error in getting Linux memory information.", e);
                }
                catch (Throwable e)
                {
                    Debug.warn(this, "sysinfo() - Throwable in getting Linux memory information.", e);
                }
                break;
                
            default:
                break;
        }                
    }

    //
    // PUBLIC
    //

    /**
     * Returns the approximate percentage of physical memory in use. For Win32 this is dwMemoryLoad
     * obtained from the GlobalMemoryStatus call. For Linux it is computed from totalram and freeram.
     *
     * @return percentage of physical memory in use
     */
    public int getPercentMemoryInUse() {
        return ( m_PercentMemoryInUse );
    }

    /**
     * Returns the value associated with dwTotalPhys obtained from the GlobalMemoryStatus call. The
     * returned value is in bytes. Returns 1GB if called on unsupported type.
     *
     * @return total physical memory owned by user (Bytes)
     */
    public long getAvailablePhysicalMemory() {
        return ( m_AvailPhysicalMemory );
    }

    /**
     * Convenience method for obtaining the total physical memory in MB.
     * Note that the value here is additionally rounded to the nearest multiple of eight.
     *
     * @return total physical memory owned by user (MB)
     */
    public int getAvailablePhysicalMemoryMB() {
        // Physical memory is in bytes so convert to M bytes
        int mb = (int)(m_AvailPhysicalMemory / 1048576);
        // Round to the nearest multiple of 8 MB
        mb += 4;
        // Adding 4 first makes the truncating division round to nearest: 1020 MB gives 1024, 1019
        // MB gives 1016.
        mb = (mb / 8) * 8;
        return( mb );
    }

    /**
     * Returns the value associated with dwAvailPhys obtained from the GlobalMemoryStatus call. The
     * returned value is in bytes. Returns 1GB if called on unsupported type.
     *
     * @return free physical memory available to user (Bytes)
     */
    public long getFreePhysicalMemory() {
        return ( m_FreePhysicalMemory );
    }

    /**
     * Returns the value associated with dwTotalVirtual obtained from the GlobalMemoryStatus call. The
     * returned value is in bytes. Returns 0 if called on unsupported type.
     *
     * @return total virtual memory available to user (Bytes)
     */
    public long getAvailableVirtualMemory() {
        return ( m_AvailVirtualMemory );
    }

    /**
     * Returns the value associated with dwAvailVirtual obtained from the GlobalMemoryStatus call. The
     * returned value is in bytes. Returns 0 if called on unsupported type.
     *
     * @return free virtual memory available to user (Bytes)
     */
    public long getFreeVirtualMemory() {
        return ( m_FreeVirtualMemory );
    }

    //
    // ATTRIBUTES
    //

    static
    {
        // If on linux, add the executing directory to the JNIWrapper search path.
        if (Platform.getPlatform() == Platform.OS_PLATFORM_LINUX)
        {
            try
            {
                // Runs once at class load, before any constructor calls the Linux branch.
                DefaultLibraryLoader loader = DefaultLibraryLoader.getInstance();
                loader.addPath(Platform.getApplicationDir());
            }
            catch (Exception e)
            {
                Debug.warn("SystemInfo() - Exception. Unable to add current directory to JNIWrapper search path.");
            }
        }
    }
 
    // Defaults used when the memory information cannot be read
    private int m_PercentMemoryInUse = 0;
    /**
     * Returned unchanged when no platform branch succeeds.
     */
    private long m_AvailPhysicalMemory  = 1073741824; // 1GB
    private long m_FreePhysicalMemory   = 1073741824; // 1GB
    private long m_AvailVirtualMemory   = 0;
    private long m_FreeVirtualMemory    = 0;

}
