/*
 * Declares an IDispatch-based COM interface that adds no methods, only its interface identifier.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.win32.automation.IDispatch;

public interface _IQPiPhasePropPageGeneralEvents extends IDispatch {

	public static final String INTERFACE_IDENTIFIER = "{0FC13B00-1743-4249-B1B4-F36F7DDD0BAC}";
}
