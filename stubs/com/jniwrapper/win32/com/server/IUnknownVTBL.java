/*
 * Stand-in for com.jniwrapper.win32.com.server.IUnknownVTBL of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.types.GUID;

/**
 * The vtable of IUnknown served from Java; its three methods take slots 0 to 2, and the tables of
 * derived interfaces add theirs after them.
 */
public class IUnknownVTBL extends CoInterfaceVTBL
{
	public IUnknownVTBL(CoClassMetaInfo coClass)
	{
		super(coClass);
		addMembers(new VirtualMethodCallback[]{
			new VirtualMethodCallback(this, "queryInterface", new HResult(), new Parameter[]{new Pointer(new GUID()),
				new Pointer(new Pointer.Void())}),
			new VirtualMethodCallback(this, "addRef", new UInt32(), new Parameter[0]),
			new VirtualMethodCallback(this, "release", new UInt32(), new Parameter[0])});
	}
}
