/*
 * Wraps the COM class with the fixed CLASS_ID below and hands out IQPiFFT views of it, either by
 * creating a new instance or by querying an existing object; the constructors and clone keep no
 * state beyond the CoClass base.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl.IQPiFFTImpl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.CoClass;
import com.jniwrapper.win32.ole.OleFunctions;

public class QPiMKLFFT extends CoClass {

	public static final CLSID CLASS_ID = CLSID.create("{9481DCD9-058F-489B-98FA-252FB03860A4}");

	public QPiMKLFFT() {
		super();
	}

	public QPiMKLFFT(QPiMKLFFT rhs) {
		super(rhs);
	}

	public static IQPiFFT create(ClsCtx clsctx) throws ComException {
		IQPiFFTImpl impl = new IQPiFFTImpl(CLASS_ID, clsctx);
		// oleRun puts the new object into the running state before it goes back to the caller.
		OleFunctions.oleRun(impl);
		return impl;
	}

	public static IQPiFFT queryInterface(IUnknown unknown) throws ComException {
		IQPiFFTImpl impl = new IQPiFFTImpl();
		// The empty wrapper is filled by queryInterface with the IID it reports; a failure
		// surfaces as ComException.
		unknown.queryInterface(impl.getIID(), impl);
		return impl;
	}

	public CLSID getCLSID() {
		return CLASS_ID;
	}

	@Override
	public Object clone() {
		return new QPiMKLFFT(this);
	}
}
