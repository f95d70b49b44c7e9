/*
 * Declares the COM interface of the DIC modality as seen from Java. A caller sets the frame count
 * and size, the DIC parameter structure, and the phase, intensity and output buffers on one native
 * object, then calls execute or abort. IQPiDICImpl carries out every method by mapping it to a
 * native vtable slot. Each method throws ComException when the native call fails. The array
 * overloads let a single element be passed as a place the native side reads from or writes to.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality;

import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

//-----------------------------------------------------------------------------------------------
public interface IQPiDIC extends IUnknown {

	/**
	 * Must match the IID string in IQPiDICImpl, which parses its own copy to build the identifier
	 * it requests.
	 */
	public static final String INTERFACE_IDENTIFIER = "{418C16A7-935E-4324-A768-8D9FB7F354EF}";

	//Sets the number of frames and the frame size of the buffers used by this modality.
	public void setBufferProperties(UInt32 dwNumberOfFrames, UInt32 dwFrameWidth, UInt32 dwFrameHeight) throws ComException;

	/**
	 * The structure is passed by address; the field order in QPiDICParams fixes the layout the
	 * native side reads.
	 */
	public void setModalityParameters(QPiDICParams pParams) throws ComException;
	public void setModalityParameters(QPiDICParams[] pParams) throws ComException;

	/**
	 * Fills the given structure in place rather than returning a new one.
	 */
	public void getModalityParameters(QPiDICParams pParams) throws ComException;
	public void getModalityParameters(QPiDICParams[] pParams) throws ComException;

	public void execute() throws ComException;

	//Buffers on which DIC runs.
	public void setPhaseBuffer(PrimitiveArray inPhase, UInt32 inPhaseCount) throws ComException;
	/**
	 * SingleFloat array overloads are wrapped in a fresh PrimitiveArray on every call before their
	 * address is passed.
	 */
	public void setPhaseBuffer(SingleFloat[] inPhase, UInt32 inPhaseCount) throws ComException;
	/**
	 * This overload takes a raw Pointer that reaches the native call as given, with no null check,
	 * unlike the other buffer setters.
	 */
	public void setOutputBuffer(Pointer inOutput, UInt32 inOutputCount) throws ComException;
	public void setOutputBuffer(SingleFloat[] inOutput, UInt32 inOutputCount) throws ComException;
	public void setIntensityBuffer(PrimitiveArray inIntensity, UInt32 dwIntensityCount) throws ComException;
	public void setIntensityBuffer(SingleFloat[] inIntensity, UInt32 dwIntensityCount) throws ComException;

	public void abort() throws ComException;

	//The parameters receive the currently defined buffer properties.
	public void getBufferProperties(UInt32 pdwNumberOfFrames, UInt32 pdwFrameWidth, UInt32 pdwFrameHeight) throws ComException;
	/**
	 * Each of these three overloads turns exactly one argument into an array; the other two are
	 * still written through pointers.
	 */
	public void getBufferProperties(UInt32[] pdwNumberOfFrames, UInt32 pdwFrameWidth, UInt32 pdwFrameHeight) throws ComException;
	public void getBufferProperties(UInt32 pdwNumberOfFrames, UInt32[] pdwFrameWidth, UInt32 pdwFrameHeight) throws ComException;
	public void getBufferProperties(UInt32 pdwNumberOfFrames, UInt32 pdwFrameWidth, UInt32[] pdwFrameHeight) throws ComException;

	/**
	 * Takes no arguments and maps to the highest slot used, 12.
	 */
	public void detachBuffers() throws ComException;
}
