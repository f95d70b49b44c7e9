package com.api.framework.jniwrapper.win32;

/**
 * Win32 constants defined in "winbase.h" and "winnt.h"
 */
public interface Win32Constants
{
    /**
     * WIN32_FIND_DATA declares its own MAX_PATH, and VolumeInfo uses the same 260 for its buffers,
     * so keep all of them equal.
     */
    public final static int  MAX_PATH= 260;
    /**
     * A handle read as an unsigned 32-bit value comes back as 4294967295, not -1, so compare only
     * signed values against this constant.
     */
    public final static long INVALID_HANDLE_VALUE= -1L;

    //	ERROR CODES
    public final static long ERROR_SUCCESS= 0L;
    public final static long ERROR_ACCESS_DENIED= 5L;
    public final static long ERROR_NO_MORE_FILES= 18L;

    //convenience constant
    public final static long NO_ERROR= 0L;

    // File attributes
    public final static long FILE_ATTRIBUTE_READONLY= 0x00000001;
    /**
     * Attribute values are single bits, to be combined with | and tested with &. A hidden
     * read-only file, for example, has 0x03.
     */
    public final static long FILE_ATTRIBUTE_HIDDEN= 0x00000002;
    public final static long FILE_ATTRIBUTE_SYSTEM= 0x00000004;
    public final static long FILE_ATTRIBUTE_DIRECTORY= 0x00000010;
    public final static long FILE_ATTRIBUTE_ARCHIVE= 0x00000020;
    public final static long FILE_ATTRIBUTE_NORMAL= 0x00000080;
    public final static long FILE_ATTRIBUTE_TEMPORARY= 0x00000100;
    public final static long FILE_ATTRIBUTE_COMPRESSED= 0x00000800;

    // File system flags
    public final static long FILE_CASE_PRESERVED_NAMES= 0x00000002; // The file system preserves the case of file names when it places a name on disk.
    /**
     * These are bit masks for the volume's system flags (VolumeInfo.getSystemFlags), so test each
     * one with &. Flags of 0x03 mean both case-sensitive search and preserved case.
     */
    public final static long FILE_CASE_SENSITIVE_SEARCH= 0x00000001; // The file system supports case-sensitive file names.
    public final static long FILE_UNICODE_ON_DISK= 0x00000004; // The file system supports Unicode file names as currently represented on disk.
    public final static long FILE_PERSISTENT_ACLS= 0x00000008; // The file system preserves and enforces access control lists (ACL). 
    public final static long FILE_FILE_COMPRESSION= 0x00000010; // The file system supports file-based compression.
    public final static long FILE_VOLUME_IS_COMPRESSED= 0x00008000; // The specified volume is a compressed volume, for example, a DoubleSpace volume. 
    public final static long FILE_NAMED_STREAMS= 0x00040000; // The file system supports named streams.
    public final static long FILE_SUPPORTS_ENCRYPTION= 0x00020000; // The file system supports the Encrypted File System (EFS).
    public final static long FILE_SUPPORTS_OBJECT_IDS= 0x00010000; // The file system supports object identifiers.
    public final static long FILE_SUPPORTS_REPARSE_POINTS= 0x00000080; // The file system supports re-parse points.
    public final static long FILE_SUPPORTS_SPARSE_FILES= 0x00000040; // The file system supports sparse files. 
    public final static long FILE_VOLUME_QUOTAS= 0x00000020; // The file system supports disk quotas
    public final static long FILE_SUPPORTS_REMOTE_STORAGE= 0x00000100; // The file system supports remote storage.

    // Errors
    public final static long ERROR_BAD_DEVICE= 1200L;
    /**
     * Error codes are plain numbers, not masks, so compare them with == only.
     */
    public final static long ERROR_CONNECTION_UNAVAIL= 1201L;
    public final static long ERROR_EXTENDED_ERROR= 1208L;
    public final static long ERROR_MORE_DATA= 234L;
    public final static long ERROR_NOT_SUPPORTED= 50L;
    public final static long ERROR_NO_NET_OR_BAD_PATH= 1203L;
    public final static long ERROR_NO_NETWORK= 1222L;
    public final static long ERROR_NOT_CONNECTED= 2250L;
}
