/*
 * Stand-in for com.jniwrapper.win32.automation.impl.IDispatchImpl of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of an IDispatch interface pointer; see IUnknownImpl.
 */
public class IDispatchImpl extends IUnknownImpl implements IDispatch
{
	private static final IID IID_IDispatch= IID.create("{00020400-0000-0000-C000-000000000046}");

	public IDispatchImpl()
	{
	}

	protected IDispatchImpl(IUnknownImpl impl)
	{
		super(impl);
	}

	public IDispatchImpl(IUnknown unknown) throws ComException
	{
		super(unknown);
	}

	public IDispatchImpl(CLSID clsid, ClsCtx clsctx) throws ComException
	{
		super(clsid, clsctx);
	}

	public IDispatchImpl(CLSID clsid, IUnknownImpl outer, ClsCtx clsctx) throws ComException
	{
		super(clsid, outer, clsctx);
	}

	public IID getIID()
	{
		return IID_IDispatch;
	}

	public Object clone()
	{
		return new IDispatchImpl(this);
	}
}
