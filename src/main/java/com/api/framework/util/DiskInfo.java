/*
 * Reads the total and free space of the volume holding a path by calling the operating system
 * through jniwrapper: GetDiskFreeSpaceExA from kernel32 on Windows, and statfs from libc on Mac.
 * getDiskInfo stores four byte counts in instance fields, and the getters return them. So a getter
 * gives 0 on a new object that was never queried, and -1 after a failed query. A static flag
 * shared by all instances decides whether failures are logged through Debug.warn. Other platforms
 * are never queried.
 */
package com.api.framework.util;

import com.api.framework.jniwrapper.macos.structures.statfs;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;

/**
 * A software wrapper class for getting disk information using native platform calls through jniwrapper
 */

public class DiskInfo
{
    /**
     * Each of the four counts is -1 after a getDiskInfo call that failed or ran on a platform with
     * neither branch.
     */
    private long m_TotalBytes;
    private long m_TotalBytesAvailable;
    private long m_FreeBytes;
    private long m_FreeBytesAvailable;

    /**
     * Static, so every instance reads the same setting; false by default, so failures stay silent
     * until a caller turns reporting on.
     */
    private static boolean s_ReportError = false;
    private static final String MAC_VOLUME_ROOT = "/Volumes/";


    public DiskInfo()
    { }


    /**
     * The boolean result is dropped here, so callers of this constructor detect failure by a
     * getter returning -1.
     */
    public DiskInfo(String rootPath)
    {
        getDiskInfo(rootPath);
    }


    public static void setReportingError(boolean report)
    {
        s_ReportError = report;
    }


    public static boolean isReportingError()
    {
        return s_ReportError;
    }


    public boolean getDiskInfo(String rootPath)
    {
        // Stays false unless the native call reports success; every failure path, including a
        // caught exception or error, returns false with all fields at -1.
        boolean result = false;

        // Initialize fields:
        m_TotalBytes = -1;
        m_TotalBytesAvailable = -1;
        m_FreeBytes = -1;
        m_FreeBytesAvailable = -1;

        int platform = Platform.getPlatform();
        if (platform == Platform.OS_PLATFORM_WINDOWS) // Windows
        {
            try
            {
                Int nResult = new Int(0);
                Library lb = new Library("kernel32");
                Function function = lb.getFunction("GetDiskFreeSpaceExA");
                Str str = new Str(rootPath, false);

                Int64 FreeBytesAvailable = new Int64();
                Int64 TotalNumberOfBytes = new Int64();
                Int64 TotalNumberOfFreeBytes = new Int64();
                // Note the jni pointer usage:
                function.invoke(nResult, str, new Pointer(FreeBytesAvailable), new Pointer(TotalNumberOfBytes),
                    new Pointer(TotalNumberOfFreeBytes));
                // GetDiskFreeSpaceExA returns nonzero on success; on zero the fields keep the -1
                // set above.
                if (nResult.getValue() != 0)
                {
                    m_TotalBytes = TotalNumberOfBytes.getValue();
                    // Total available is the same value as the volume total, as in the Mac branch.
                    // FreeBytesAvailable is the space open to the calling user and can be below
                    // the free total, for example under disk quotas.
                    m_TotalBytesAvailable = TotalNumberOfBytes.getValue();
                    m_FreeBytes = TotalNumberOfFreeBytes.getValue();
                    m_FreeBytesAvailable = FreeBytesAvailable.getValue();
                    result = true;
                }
            }
            catch (ExceptionInInitializerError e)
            {
                // Both linkage errors are caught ahead of the general Error handler, which Java
                // requires since they are subclasses of Error; they get a message without a stack
                // trace.
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Unable to get disk information for " + rootPath +
                        " because jniwrap.dll could not be located.");
            }
            catch (UnsatisfiedLinkError e)
            {
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Unable to get disk information for " + rootPath +
                        " because jniwrap.dll could not be located.");
            }
            catch (Exception e)
            {
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Exception getting disk information for:" + rootPath, e);
            }
            catch (Error e)
            {
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Error getting disk information for:" + rootPath, e);
            }
        }
        else if (platform == Platform.OS_PLATFORM_MAC) // Mac
        {
            try
            {
                Int32 nResult = new Int32();
                Parameter[] args = new Parameter[2];
                args[0] = new com.jniwrapper.Pointer(new com.jniwrapper.Str(rootPath, false));
                statfs sf = new statfs();
                sf.clear();
                args[1] = new com.jniwrapper.Pointer(sf);
                com.jniwrapper.Library lb = new com.jniwrapper.Library("/usr/lib/libc.dylib");
                Function function = lb.getFunction("statfs");
                function.setCallingConvention((byte) 1);
                function.invoke(nResult, args);

                // statfs returns 0 on success and -1 on failure.
                if ((int) nResult.getValue() == 0)
                {
                    long bsize = sf.f_bsize.getValue();
                    // Block counts are scaled by the block size: 1000 blocks of 4096 bytes give
                    // 4,096,000 bytes.
                    long totalBytes = sf.f_blocks.getValue() * bsize;
                    // f_bavail counts the blocks free to an unprivileged user, so both free fields
                    // get this one figure.
                    long freeBytes = sf.f_bavail.getValue() * bsize;
                    m_TotalBytes = totalBytes;
                    m_TotalBytesAvailable = totalBytes;
                    m_FreeBytes = freeBytes;
                    m_FreeBytesAvailable = freeBytes;
                    result = true;
                }
            }
            catch (ExceptionInInitializerError e)
            {
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Unable to get disk information for " + rootPath +
                        " because jniwrap.dll could not be located.");
            }
            catch (UnsatisfiedLinkError e)
            {
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Unable to get disk information for " + rootPath +
                        " because jniwrap.dll could not be located.");
            }
            catch (Exception e)
            {
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Exception getting disk information for:" + rootPath, e);
            }
            catch (Error e)
            {
                if (s_ReportError)
                    Debug.warn(this, "getDiskInfo() - Error getting disk information for:" + rootPath, e);
            }
        }

        return result;
    }


    public long getTotalBytes()
    {
        return m_TotalBytes;
    }


    public long getTotalBytesAvailable()
    {
        return m_TotalBytesAvailable;
    }


    public long getFreeBytes()
    {
        return m_FreeBytes;
    }


    public long getFreeBytesAvailable()
    {
        return m_FreeBytesAvailable;
    }


    public static void main(String args[])
    {
        DiskInfo info = new DiskInfo();
        // The printed values are -1 if the query fails.
        info.getDiskInfo("C:\\");
        System.out.println("Disk Info for C: TotalBytesAvail:" + info.getTotalBytesAvailable() +
            " FreeBytes:" + info.getFreeBytes() + " FreeBytesAvailable:" + info.getFreeBytesAvailable());
    }
}
