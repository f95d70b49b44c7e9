/*
 * Stand-in for com.jniwrapper.win32.automation.IDispatch of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The COM automation interface.
 */
public interface IDispatch extends IUnknown
{
}
