/*
 * Reads a volume's label, serial number, file-system flags and file-system name by calling
 * kernel32's GetVolumeInformationA through JNIWrapper, and stores them in four public fields. Call
 * getVolumeInfo first: the getters return only what its last successful call stored, or null and 0
 * before any success. When the API reports failure, the fields keep their earlier values and the
 * method returns false. An exception is logged and also returns false.
 */
package com.api.framework.jniwrapper.win32;

import com.api.framework.util.Debug;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt32;

public class VolumeInfo
{
    public String m_VolumeLabel;
    public long   m_SystemFlags;
    public String m_FileSystemName;
    public long   m_SerialNumber;
    /**
     * Length of each output string buffer. The same constant is passed to the API as that buffer's
     * size, so the two always agree.
     */
    public static final int FILE_BUFFER_SIZE= 260;

    public VolumeInfo()
    {
    }
    
    public boolean getVolumeInfo(String rootDirectory)
    {
        boolean           result= false;
        Library           library= new Library("kernel32");
        Function          function= library.getFunction("GetVolumeInformationA");
        Int               retValue= new Int();
        Str               root= new Str(rootDirectory,false);
        Str               volumeNameBuff= new Str(FILE_BUFFER_SIZE,false);
        UInt32            volumeNameSize= new UInt32(FILE_BUFFER_SIZE);
        UInt32            volumeSerialNumber= new UInt32();
        // The native call writes the serial number through this pointer into volumeSerialNumber.
        // The flags are written the same way into systemFlagsBuffer. Both are read back only after
        // success.
        Pointer           volumeSerialNumberPtr= new com.jniwrapper.Pointer(volumeSerialNumber);
        Pointer           maximumComponentLengthPtr= new com.jniwrapper.Pointer(new UInt32()); // required by the API, value not used
        UInt32            systemFlagsBuffer= new UInt32(0);
        Pointer           systemFlagsBufferPtr= new com.jniwrapper.Pointer(systemFlagsBuffer);
        Str               fileSystemNameBuff= new Str(FILE_BUFFER_SIZE,false);
        UInt32            fileSystemNameSize= new UInt32(FILE_BUFFER_SIZE);

        // The order must match the API's eight arguments: root path, label buffer and its size,
        // serial, maximum component length, flags, then the file-system name buffer and its size.
        Parameter[]       params= new Parameter[] {root,volumeNameBuff,volumeNameSize,volumeSerialNumberPtr,maximumComponentLengthPtr,systemFlagsBufferPtr,fileSystemNameBuff,fileSystemNameSize};
        try
        {
            function.invoke(retValue,params);
            // GetVolumeInformationA returns nonzero on success
            if (retValue.getValue() != Win32Constants.NO_ERROR)
            {
                m_VolumeLabel= volumeNameBuff.getValue();
                m_SerialNumber= volumeSerialNumber.getValue();
                m_SystemFlags= systemFlagsBuffer.getValue();
                m_FileSystemName= fileSystemNameBuff.getValue();
                result= true;
            }
        }
        catch (Exception e)
        {
            // This runs only for exceptions from the invoke or the value reads. The library and
            // function lookups happen before the try block.
            Debug.warn(this,"_getVolumeInfo() - Exception getting volume information for:"+rootDirectory,e);
        }
        return result;
    }

    public String getVolumeLabel()
    {
        return m_VolumeLabel;
    }

    public String getFileSystemName()
    {
        return m_FileSystemName;
    }

    public long getSystemFlags()
    {
        return m_SystemFlags;
    }

    public long getSerialNumber()
    {
        return m_SerialNumber;
    }
}
