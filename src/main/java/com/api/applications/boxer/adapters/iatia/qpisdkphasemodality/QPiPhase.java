/*
 * Wraps the phase COM class with the fixed CLASS_ID below and hands out IQPiPhase2 views. Because
 * IQPiPhase2 extends IQPiPhase, callers get both the base phase calls and the plan settings. An
 * instance comes either from a new object or from querying an existing one.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl.IQPiPhase2Impl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.CoClass;
import com.jniwrapper.win32.ole.OleFunctions;

public class QPiPhase extends CoClass {

	public static final CLSID CLASS_ID = CLSID.create("{56FBDF0D-035E-4614-895A-89B47348E917}");

	public QPiPhase() {
		super();
	}

	public QPiPhase(QPiPhase rhs) {
		super(rhs);
	}

	public static IQPiPhase2 create(ClsCtx clsctx) throws ComException {
		IQPiPhase2Impl impl = new IQPiPhase2Impl(CLASS_ID, clsctx);
		// oleRun puts the new object into the running state before it is returned.
		OleFunctions.oleRun(impl);
		return impl;
	}

	public static IQPiPhase2 queryInterface(IUnknown unknown) throws ComException {
		IQPiPhase2Impl impl = new IQPiPhase2Impl();
		// The empty IQPiPhase2Impl is filled by queryInterface with its own IID; an object lacking
		// the interface makes the call fail with ComException.
		unknown.queryInterface(impl.getIID(), impl);
		return impl;
	}

	public CLSID getCLSID() {
		return CLASS_ID;
	}

	@Override
	public Object clone() {
		return new QPiPhase(this);
	}
}
