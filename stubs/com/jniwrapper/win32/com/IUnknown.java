/*
 * Stand-in for com.jniwrapper.win32.com.IUnknown of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * The base interface of every COM interface.
 */
public interface IUnknown
{
	/**
	 * Asks the object for the interface iid and puts it into result.
	 */
	void queryInterface(IID iid, IUnknownImpl result) throws ComException;
}
