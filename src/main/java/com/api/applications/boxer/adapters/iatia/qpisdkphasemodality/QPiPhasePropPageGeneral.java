/*
 * Wraps the COM class with the CLASS_ID below but, unlike the other CoClass wrappers here, hands
 * out only a plain IUnknown, so callers must query that for any specific interface.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.CoClass;
import com.jniwrapper.win32.ole.OleFunctions;

public class QPiPhasePropPageGeneral extends CoClass {

	public static final CLSID CLASS_ID = CLSID.create("{5B46BD6C-C39F-42E5-87FF-6BF98C2DA921}");

	public QPiPhasePropPageGeneral() {
		super();
	}

	public QPiPhasePropPageGeneral(QPiPhasePropPageGeneral rhs) {
		super(rhs);
	}

	public static IUnknown create(ClsCtx clsctx) throws ComException {
		IUnknownImpl impl = new IUnknownImpl(CLASS_ID, clsctx);
		// oleRun puts the new object into the running state before it is returned.
		OleFunctions.oleRun(impl);
		return impl;
	}

	public static IUnknown queryInterface(IUnknown unknown) throws ComException {
		IUnknownImpl impl = new IUnknownImpl();
		// The empty IUnknownImpl is filled with the IID it reports; a failure surfaces as
		// ComException.
		unknown.queryInterface(impl.getIID(), impl);
		return impl;
	}

	public CLSID getCLSID() {
		return CLASS_ID;
	}

	public Object clone() {
		return new QPiPhasePropPageGeneral(this);
	}
}
