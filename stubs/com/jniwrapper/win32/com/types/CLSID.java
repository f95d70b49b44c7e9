/*
 * Stand-in for com.jniwrapper.win32.com.types.CLSID of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.types;

/**
 * The identifier of a COM class.
 */
public class CLSID extends GUID
{
	private CLSID()
	{
	}

	/**
	 * The identifier written in registry form, "{XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}".
	 */
	public static CLSID create(String text)
	{
		CLSID id= new CLSID();
		id.setValue(text);
		return id;
	}
}
