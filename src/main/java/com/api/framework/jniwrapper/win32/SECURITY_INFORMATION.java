package com.api.framework.jniwrapper.win32;

/**
 * The SECURITY_INFORMATION data type identifies the object-related security information being set or queried.  This data type is used by 
 * GetFileSecurity, GetKernelObjectSecurity, GetPrivateObjectSecurity, GetUserObjectSecurity, SetFileSecurity, SetKernelObjectSecurity, 
 * SetPrivateObjectSecurity, and SetUserObjectSecurity.  It is also used by LookupSecurityDescriptorParts and by 
 * RtlQuerySecurityObject.
 *
 *<b>Defined in:</b><br>
 * <a href="file:///C:/Program%20Files/Microsoft%20Platform%20SDK/Include/Wincon.h">WinCon.h</a><br>
 * <a href="file:///C:/Program%20Files/Microsoft%20Platform%20SDK/Include/WinNT.h">WinNT.h</a><br>
 *
 * @see <A HREF="file:///C:/Program%20Files/Microsoft%20Platform%20SDK/Include/ntdef.h">RtlQuerySecurityObject</A><br>
 * @see <A HREF="file:///C:/Program%20Files/Microsoft%20Platform%20SDK/Include/WinBase.h">LookupSecurityDescriptorParts</A><br>
 */
public interface SECURITY_INFORMATION
{
    /**
     * <b>OWNER_SECURITY_INFORMATION</b>
     * The owner of the object. For more information, see Owner SID and SD Control Bits.
     */
    public final static long OWNER_SECURITY_INFORMATION= (long)0x00000001;
    /**
     * <b>GROUP_SECURITY_INFORMATION</b>
     * The group associated with the object. For more information, see Owner SID and SD Control Bits.
     */
    public final static long GROUP_SECURITY_INFORMATION= (long)0x00000002;
    /**
     * <b>DACL_SECURITY_INFORMATION</b>
     * The DACL associated with the object.
     */
    public final static long DACL_SECURITY_INFORMATION= (long)0x00000004;
    /**
     * <b>SACL_SECURITY_INFORMATION</b>
     * The SACL associated with the object.
     */
    public final static long SACL_SECURITY_INFORMATION= (long)0x00000008;
    /**
     * <b>UNPROTECTED_SACL_SECURITY_INFORMATION</b>
     * In SetFileSecurity, indicates that the SACL (if one exists) of the object not be protected from
     * inheriting ACEs from its parent object. For more information, see SE_RM_CONTROL_VALID.
     */
    public final static long UNPROTECTED_SACL_SECURITY_INFORMATION= (long)0x10000000;
    /**
     * <b>UNPROTECTED_DACL_SECURITY_INFORMATION</b>
     * In SetFileSecurity, indicates that the DACL (if one exists) of the object not be protected from
     * inheriting ACEs from its parent object. For more information, see SE_RM_CONTROL_VALID.
     */
    public final static long UNPROTECTED_DACL_SECURITY_INFORMATION= (long)0x20000000;
    /**
     * <b>PROTECTED_SACL_SECURITY_INFORMATION</b>
     * In SetFileSecurity, indicates that the SACL (if one exists) of the object be protected from
     * inheriting ACEs from its parent object. For more information, see SE_RM_CONTROL_VALID.
     */
    public final static long PROTECTED_SACL_SECURITY_INFORMATION= (long)0x40000000;
    /**
     * <b>PROTECTED_DACL_SECURITY_INFORMATION</b>
     * In SetFileSecurity, indicates that the DACL (if one exists) of the object be protected from
     * inheriting ACEs from its parent object. For more information, see SE_RM_CONTROL_VALID.
     */
    public final static long PROTECTED_DACL_SECURITY_INFORMATION= (long)0x80000000;
}
