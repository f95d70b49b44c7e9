/*
 * Stand-in for com.jniwrapper.win32.com.impl.IUnknownImpl of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of a COM interface pointer. A new wrapper holds no object (a null pointer); one
 * gets an object by creating it from a class id or by a queryInterface. Methods are called through
 * the object's vtable by slot index.
 */
public class IUnknownImpl extends Parameter implements IUnknown
{
	private static final IID IID_IUnknown= IID.create("{00000000-0000-0000-C000-000000000046}");
	private static final int ADDRESS_LENGTH= "64".equals(System.getProperty("sun.arch.data.model")) ? 8 : 4;

	/**
	 * Passed for a null pointer argument.
	 */
	protected static final Parameter PTR_NULL= new Pointer.Void();

	// The interface pointer; 0 while the wrapper holds no object.
	private long m_InterfacePointer;

	public IUnknownImpl()
	{
	}

	/**
	 * Wraps the same interface pointer as impl.
	 */
	protected IUnknownImpl(IUnknownImpl impl)
	{
		m_InterfacePointer= impl.m_InterfacePointer;
	}

	/**
	 * Wraps this wrapper's interface (getIID) of the object behind unknown.
	 */
	public IUnknownImpl(IUnknown unknown) throws ComException
	{
		unknown.queryInterface(getIID(), this);
	}

	/**
	 * Creates an object of the class clsid and wraps its interface getIID (CoCreateInstance).
	 */
	public IUnknownImpl(CLSID clsid, ClsCtx clsctx) throws ComException
	{
		createInstance(clsid, PTR_NULL, clsctx);
	}

	/**
	 * Creates an object of the class clsid as part of the aggregate whose controlling object is
	 * outer.
	 */
	public IUnknownImpl(CLSID clsid, IUnknownImpl outer, ClsCtx clsctx) throws ComException
	{
		createInstance(clsid, outer, clsctx);
	}

	private void createInstance(CLSID clsid, Parameter outer, ClsCtx clsctx)
	{
		try
		{
			new Library("ole32").getFunction("CoCreateInstance").invoke(new HResult(), clsid, outer, clsctx, getIID(),
				new Pointer(this));
		}
		catch (UnsatisfiedLinkError e)
		{
			throw new ComException("Cannot create the COM object: COM is not available", e);
		}
	}

	public void queryInterface(IID iid, IUnknownImpl result) throws ComException
	{
		// QueryInterface is slot 0 of every vtable.
		invokeStandardVirtualMethod(0, (byte)2, new Parameter[]{iid, new Pointer(result)});
	}

	/**
	 * Calls the method in vtable slot index of the wrapped interface with the given arguments;
	 * a failing result comes back as ComException.
	 */
	protected void invokeStandardVirtualMethod(int index, byte callingConvention, Parameter[] arguments)
		throws ComException
	{
		// Unlike the library, which calls the method through the object's vtable, this stub throws
		// ComException on every call, whether or not the wrapper holds an object.
		if (m_InterfacePointer == 0)
		{
			throw new ComException("Method " + index + " of interface " + getIID() + " called with no object behind it (E_POINTER)");
		}
		// Only native code sets an interface pointer, so a wrapper holding one has the native part
		// behind it; the stand-in never gets here.
		throw new ComException("COM is not available");
	}

	public IID getIID()
	{
		return IID_IUnknown;
	}

	protected int getLength()
	{
		return ADDRESS_LENGTH;
	}

	protected void write(byte[] buffer, int offset)
	{
		for (int i= 0; i < ADDRESS_LENGTH; i++)
		{
			buffer[offset + i]= (byte)(m_InterfacePointer >>> (8 * i));
		}
	}

	protected void read(byte[] buffer, int offset)
	{
		m_InterfacePointer= 0;
		for (int i= 0; i < ADDRESS_LENGTH; i++)
		{
			m_InterfacePointer|= (buffer[offset + i] & 0xFFL) << (8 * i);
		}
	}

	public Object clone()
	{
		return new IUnknownImpl(this);
	}
}
