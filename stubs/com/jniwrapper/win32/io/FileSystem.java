/*
 * Stand-in for com.jniwrapper.win32.io.FileSystem of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.io;

import com.jniwrapper.Str;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.system.Kernel32;

import java.io.File;

/**
 * Windows file system queries.
 */
public class FileSystem
{
	/**
	 * Drive types in the order of the GetDriveType codes 0 to 6.
	 */
	public enum DriveType
	{
		UNKNOWN, NO_ROOT_DIR, REMOVABLE, FIXED, REMOTE, CDROM, RAMDISK
	}

	/**
	 * The type of the drive whose root is drive (GetDriveTypeA).
	 */
	public static DriveType getDriveType(File drive)
	{
		UInt32 type= new UInt32();
		Kernel32.getInstance().getFunction("GetDriveTypeA").invoke(type, new Str(drive.getPath(), false));
		return type.getValue() < DriveType.values().length ? DriveType.values()[(int)type.getValue()] : DriveType.UNKNOWN;
	}
}
