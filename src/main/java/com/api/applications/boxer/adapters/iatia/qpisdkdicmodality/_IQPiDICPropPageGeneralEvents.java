/*
 * Marker interface for the general property page's dispatch event interface; it adds only its
 * interface identifier to IDispatch.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality;

import com.jniwrapper.win32.automation.IDispatch;

//-----------------------------------------------------------------------------------------------
public interface _IQPiDICPropPageGeneralEvents extends IDispatch {

	public static final String INTERFACE_IDENTIFIER = "{E362F921-C68A-47DC-8986-676C655983DF}";
}
