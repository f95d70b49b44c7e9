package com.api.framework.jniwrapper.win32;

/**
 * The SE_OBJECT_TYPE data indicates a type of object. Used by GetSecurityInfo and SetSecurityInfo.
 *
 *<b>Defined in:</b><br>
 * <a href="file:///C:/Program%20Files/Microsoft%20Platform%20SDK/Include/lmaccess.h">lmAccess.h</a><br>
 * <a href="file:///C:/Program%20Files/Microsoft%20Platform%20SDK/Include/AccCtrl.h">AccCtrl.h</a><br>
 *
 * @see <A HREF="file:///C:/Program%20Files/Microsoft%20Platform%20SDK/Include/AccCtrl.h">GetSecurityInfo</A><br>
 */
public interface SE_OBJECT_TYPE
{
    /**
     * <b>SE_UNKNOWN_OBJECT_TYPE</b>
     * Indicates an unknown object type.
     */
    public final static int SE_UNKNOWN_OBJECT_TYPE= 0;
    /**
     * <b>SE_FILE_OBJECT</b>
     * Indicates a file or directory.
     * The pszObjectName parameter must be a path in the form of "filename" (for example, "FILE2").
     * The function returns the security descriptor for the specified file.
     */
    public final static int SE_FILE_OBJECT= 1;
    /**
     * <b>SE_SERVICE</b>
     * Indicates a Windows service.
     * The pszObjectName parameter must be a path in the form of "servicename" (for example,
     * "mydrivername"). The function returns the security descriptor for the specified service.
     */
    public final static int SE_SERVICE= 2;
    /**
     * <b>SE_PRINTER</b>
     * Indicates a printer.
     * The pszObjectName parameter must be a path in the form of "printername" (for example,
     * "myprinter3"). The function returns the security descriptor for the specified printer.
     */
    public final static int SE_PRINTER= 3;
    /**
     * <b>SE_REGISTRY_KEY</b>
     * Indicates registry entries.
     * The object name strings that identify registry objects must use the following format:
     * "HKLM\SystemCurrentControlset\file" (for example, "HKLM\System\CurrentControlSet\file") 
     * The function returns the security descriptor for the specified registry key.
	* The "ROOTKEY" portion of the registry key path must be one of the predefined root registry keys (for example, HKLM, HKCC, HKCR, and so on )
     */
    public final static int SE_REGISTRY_KEY= 4;
    /**
     * <b>SE_LMSHARE</b>
     * Indicates a network share.
     * The pszObjectName parameter must be a path in the form of "sharename" (for example,
     * "myshare1"). The function returns the security descriptor for the specified network share.
     */
    public final static int SE_LMSHARE= 5;
    /**
     * <b>SE_KERNEL_OBJECT</b>
     * Indicates a local kernel object.
     * The handle for the following kernel objects types can be used in the pszObjectName
     * parameter: semaphore, event, mutex, process, thread, and file mapping. The function returns the
     * security descriptor for the specified kernel object.
     */
    public final static int SE_KERNEL_OBJECT= 6;
    /**
     * <b>SE_WINDOW_OBJECT</b>
     * Indicates a window station or desktop object on the local computer.
     * You can use the GetProcessWindowStation and GetThreadDesktop functions to get a
     * handle to these objects.
     */
    public final static int SE_WINDOW_OBJECT= 7;
    /**
     * <b>SE_DS_OBJECT</b>
     * Indicates a directory service object or a property of an object.
     * The ObjectName parameter must be a pointer to a null-terminated string that specifies the
     * DN of the object.
     */
    public final static int SE_DS_OBJECT= 8;
    /**
     * <b>SE_DS_OBJECT_ALL</b>
     * Indicates a directory service object and all of its properties.
     * The ObjectName parameter must be a pointer to a null-terminated string that specifies the
     * DN of the object.
     */
    public final static int SE_DS_OBJECT_ALL= 9;
    /**
     * <b>SE_PROVIDER_DEFINED_OBJECT</b>
     * Indicates a provider-defined object.
     */
    public final static int SE_PROVIDER_DEFINED_OBJECT= 10;
    /**
     * <b>SE_WMIGUID_OBJECT</b>
     * Indicates a WMI object.
     */
    public final static int SE_WMIGUID_OBJECT= 11;
    /**
     * <b>SE_REGISTRY_WOW64_32KEY</b>
     * The object is a registry object that resides in the WOW64 32-bit registry view
     * <b>Windows XP and earlier versions of Windows:  No.</b>
     */
    public final static int SE_REGISTRY_WOW64_32KEY= 12;
}
