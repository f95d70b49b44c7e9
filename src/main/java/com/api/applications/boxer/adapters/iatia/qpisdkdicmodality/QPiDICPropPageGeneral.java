/*
 * Java-side coclass for the DIC general property page. Unlike QPiDIC, it exposes no typed
 * interface and hands back plain IUnknown wrappers.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.CoClass;
import com.jniwrapper.win32.ole.OleFunctions;

//-----------------------------------------------------------------------------------------------
public class QPiDICPropPageGeneral extends CoClass {

	public static final CLSID CLASS_ID = CLSID.create("{2472CE0F-F08E-4E2C-948C-E38D8C892DBF}");

	public QPiDICPropPageGeneral() {
	}

	public QPiDICPropPageGeneral(final QPiDICPropPageGeneral pSource) {
		super(pSource);
	}

	/**
	 * Creates a generic IUnknownImpl for this class identifier in the given context and runs it
	 * through OleFunctions.oleRun before returning it.
	 */
	public static IUnknown create(ClsCtx pClassContext) throws ComException {
		IUnknownImpl result = new IUnknownImpl(CLASS_ID, pClassContext);
		OleFunctions.oleRun(result);
		return result;
	}

	/**
	 * Asks pUnknown for the interface whose IID the blank IUnknownImpl reports, and fills that
	 * wrapper with the result.
	 */
	public static IUnknown queryInterface(IUnknown pUnknown) throws ComException {
		IUnknownImpl result = new IUnknownImpl();
		pUnknown.queryInterface(result.getIID(), result);
		return result;
	}

	public CLSID getCLSID() {
		return CLASS_ID;
	}

	public Object clone() {
		return new QPiDICPropPageGeneral(this);
	}
}
