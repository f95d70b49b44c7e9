/*
 * Stand-in for com.jniwrapper.Library of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A native library named by file name or path. Functions are looked up by name; the library is
 * only needed when one of them is invoked.
 */
public class Library
{
	private final String m_Name;

	public Library(String name)
	{
		m_Name= name;
	}

	public Function getFunction(String name)
	{
		return new Function(this, name);
	}

	/**
	 * Loading any library goes through the bridge's own native library (jniwrap), which the
	 * stand-in does not have, so it fails as it does where that library is missing.
	 */
	void load()
	{
		throw new UnsatisfiedLinkError("Cannot load " + m_Name + ": the native part of the JNIWrapper bridge (jniwrap) is not present"
			+ " (stand-in bridge; library search path " + DefaultLibraryLoader.getInstance().getPaths() + ")");
	}
}
