/*
 * Stand-in for com.jniwrapper.win32.com.types.IID of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.types;

/**
 * The identifier of a COM interface.
 */
public class IID extends GUID
{
	private IID()
	{
	}

	/**
	 * The identifier written in registry form, "{XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}".
	 */
	public static IID create(String text)
	{
		IID id= new IID();
		id.setValue(text);
		return id;
	}
}
