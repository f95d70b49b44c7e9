/*
 * Java-side coclass for the DIC modality. It holds the class identifier and gives two ways to get
 * an IQPiDIC: create a new native object, or ask an existing COM object for that interface.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality;

import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.impl.IQPiDICImpl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.CoClass;
import com.jniwrapper.win32.ole.OleFunctions;

//-----------------------------------------------------------------------------------------------
public class QPiDIC extends CoClass {

	public static final CLSID CLASS_ID = CLSID.create("{180373F3-FB3C-47EE-B059-57AB5F5DE249}");

	public QPiDIC() {
	}

	public QPiDIC(final QPiDIC pSource) {
		super(pSource);
	}

	/**
	 * Creates the object in the given class context through IQPiDICImpl, then passes it to
	 * OleFunctions.oleRun before handing it back.
	 */
	public static IQPiDIC create(ClsCtx pClassContext) throws ComException {
		IQPiDICImpl result = new IQPiDICImpl(CLASS_ID, pClassContext);
		OleFunctions.oleRun(result);
		return result;
	}

	/**
	 * No native object is created here; the empty IQPiDICImpl is filled by queryInterface using
	 * the IID it reports, and a failed query surfaces as ComException.
	 */
	public static IQPiDIC queryInterface(IUnknown pUnknown) throws ComException {
		IQPiDICImpl result = new IQPiDICImpl();
		pUnknown.queryInterface(result.getIID(), result);
		return result;
	}

	public CLSID getCLSID() {
		return CLASS_ID;
	}

	public Object clone() {
		return new QPiDIC(this);
	}
}
