/*
 * Single-method COM interface that takes separate x and y padding amounts as native ints and
 * raises ComException on failure.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Int;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

public interface IQPiPhaseDebug extends IUnknown {

	public final static String INTERFACE_IDENTIFIER = "{20B73067-E4FA-4307-AFFB-F7B46B1C8535}";

	public void setPaddingAmount(Int xPadding, Int yPadding) throws ComException;
}
