/*
 * Java view of the phase modality's main COM interface: float image buffers are added, buffer
 * width, height and a third value are set and read, and QPiPhaseParams are set and read. Further
 * calls take an output buffer as a pointer and length, execute, detach the buffers or abort, and a
 * failed native call surfaces as ComException.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

public interface IQPiPhase extends IUnknown {

	public final static String INTERFACE_IDENTIFIER = "{44E4E7F3-294D-40E7-BA44-834C7132ACEA}";

	public void addImageBuffer(PrimitiveArray buffer, UInt32 bufLen, SingleFloat data) throws ComException;

	public void addImageBuffer(SingleFloat[] buffer, UInt32 bufLen, SingleFloat data) throws ComException;

	public void setBufferProperties(UInt32 width, UInt32 height, UInt32 last) throws ComException;

	public void getBufferProperties(UInt32 width, UInt32 height, UInt32 last) throws ComException;

	public void setModalityParameters(QPiPhaseParams params) throws ComException;

	public QPiPhaseParams getModalityParameters() throws ComException;

	public void execute() throws ComException;

	public void setOutputBuffer(Pointer buffer, UInt32 len) throws ComException;

	public void detachBuffers() throws ComException;

	public void abort() throws ComException;
}
