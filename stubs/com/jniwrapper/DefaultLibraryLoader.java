/*
 * Stand-in for com.jniwrapper.DefaultLibraryLoader of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared list of folders searched for native libraries.
 */
public class DefaultLibraryLoader
{
	private static final DefaultLibraryLoader s_Instance= new DefaultLibraryLoader();

	private final List<String> m_Paths= new ArrayList<String>();

	public static DefaultLibraryLoader getInstance()
	{
		return s_Instance;
	}

	public synchronized void addPath(String path)
	{
		m_Paths.add(path);
	}

	synchronized List<String> getPaths()
	{
		return new ArrayList<String>(m_Paths);
	}
}
