/*
 * JNIWrapper dispatch wrapper for the property page event interface. It adds only the interface
 * identifier to IDispatchImpl, and each constructor passes its arguments straight to the base
 * class.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality._IQPiDICPropPageGeneralEvents;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

//-----------------------------------------------------------------------------------------------
public class _IQPiDICPropPageGeneralEventsImpl extends IDispatchImpl implements _IQPiDICPropPageGeneralEvents {

	/**
	 * Must stay equal to _IQPiDICPropPageGeneralEvents.INTERFACE_IDENTIFIER; the IID is parsed
	 * once and shared by every instance.
	 */
	public static final String INTERFACE_IDENTIFIER = "{E362F921-C68A-47DC-8986-676C655983DF}";
	private static final IID _iid = IID.create(INTERFACE_IDENTIFIER);

	/**
	 * An empty wrapper, to be filled later, for example by a queryInterface call.
	 */
	public _IQPiDICPropPageGeneralEventsImpl() {
	}

	protected _IQPiDICPropPageGeneralEventsImpl(final IUnknownImpl pSource) throws ComException {
		super(pSource);
	}

	public _IQPiDICPropPageGeneralEventsImpl(IUnknown pUnknown) throws ComException {
		super(pUnknown);
	}

	public _IQPiDICPropPageGeneralEventsImpl(CLSID pClassId, ClsCtx pClassContext) throws ComException {
		super(pClassId, pClassContext);
	}

	public _IQPiDICPropPageGeneralEventsImpl(CLSID pClassId, IUnknownImpl pOuter, ClsCtx pClassContext) throws ComException {
		super(pClassId, pOuter, pClassContext);
	}

	/**
	 * A queryInterface call made with an empty instance of this class asks for the interface this
	 * IID names.
	 */
	public IID getIID() {
		return _iid;
	}

	public Object clone() {
		return new _IQPiDICPropPageGeneralEventsImpl(this);
	}
}
