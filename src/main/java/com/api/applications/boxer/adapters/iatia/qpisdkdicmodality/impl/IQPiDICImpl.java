/*
 * Carries out each IQPiDIC method by calling a fixed slot of the native object's vtable through
 * invokeStandardVirtualMethod, passing JNIWrapper parameters in the order the native method takes
 * them. Structures and buffers go by address. Inputs go as Pointer.Const, and outputs go as
 * Pointer so the native side can write back into the Java object. A Java null becomes PTR_NULL.
 * Overloads that share a slot differ only in whether one argument is first wrapped in a
 * PrimitiveArray.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.IQPiDIC;
import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.QPiDICParams;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

//-----------------------------------------------------------------------------------------------
public class IQPiDICImpl extends IUnknownImpl implements IQPiDIC {

	/**
	 * Same string as IQPiDIC.INTERFACE_IDENTIFIER; the IID below is parsed once and shared by
	 * every instance.
	 */
	public static final String INTERFACE_IDENTIFIER = "{418C16A7-935E-4324-A768-8D9FB7F354EF}";
	private static final IID _iid = IID.create(INTERFACE_IDENTIFIER);

	/**
	 * An empty wrapper meant to be filled by a queryInterface call, as QPiDIC.queryInterface does.
	 */
	public IQPiDICImpl() {
	}

	protected IQPiDICImpl(final IUnknownImpl pSource) throws ComException {
		super(pSource);
	}

	public IQPiDICImpl(IUnknown pUnknown) throws ComException {
		super(pUnknown);
	}

	/**
	 * Creates a new native object of the given class in the given context; QPiDIC.create uses this
	 * constructor.
	 */
	public IQPiDICImpl(CLSID pClassId, ClsCtx pClassContext) throws ComException {
		super(pClassId, pClassContext);
	}

	public IQPiDICImpl(CLSID pClassId, IUnknownImpl pOuter, ClsCtx pClassContext) throws ComException {
		super(pClassId, pOuter, pClassContext);
	}

	/**
	 * Slot 3 is the first slot after the three IUnknown methods in slots 0 to 2, and each later
	 * method sits one slot higher, from 4 for setModalityParameters up to 12 for detachBuffers.
	 * These three values are passed directly, not through pointers.
	 */
	public void setBufferProperties(UInt32 pdwNumberOfFrames, UInt32 pdwFrameWidth, UInt32 pdwFrameHeight) throws ComException {
		invokeStandardVirtualMethod(3, (byte)2, new Parameter[] {
				pdwNumberOfFrames
				, pdwFrameWidth
				, pdwFrameHeight
		});
	}

	/**
	 * The structure goes as a const pointer, so the native side reads whatever was set through the
	 * QPiDICParams setters.
	 */
	public void setModalityParameters(QPiDICParams pParams) throws ComException {
		invokeStandardVirtualMethod(4, (byte)2, new Parameter[] {
				(null == pParams)
						? PTR_NULL
						: new Pointer.Const(pParams)
		});
	}

	public void setModalityParameters(QPiDICParams[] pParams) throws ComException {
		// The array is wrapped so its elements lie in one block, and that block's address goes to
		// the same slot 4.
		PrimitiveArray pParamsTmp0 = new PrimitiveArray(pParams);
		invokeStandardVirtualMethod(4, (byte)2, new Parameter[] {
				(null == pParamsTmp0)
						? PTR_NULL
						: new Pointer.Const(pParamsTmp0)
		});
	}

	/**
	 * Uses a writable Pointer, so after the call the fields of pParams hold the values the native
	 * side stored.
	 */
	public void getModalityParameters(QPiDICParams pParams) throws ComException {
		invokeStandardVirtualMethod(5, (byte)2, new Parameter[] {
				(null == pParams)
						? PTR_NULL
						: new Pointer(pParams)
		});
	}

	public void getModalityParameters(QPiDICParams[] pParams) throws ComException {
		PrimitiveArray pParamsTmp0 = new PrimitiveArray(pParams);
		invokeStandardVirtualMethod(5, (byte)2, new Parameter[] {
				(null == pParamsTmp0)
						? PTR_NULL
						: new Pointer(pParamsTmp0)
		});
	}

	/**
	 * The parameter array is empty, so only the object itself is involved in the call.
	 */
	public void execute() throws ComException {
		invokeStandardVirtualMethod(6, (byte)2, new Parameter[] {
		});
	}

	/**
	 * The element count follows the buffer address as a plain value.
	 */
	public void setPhaseBuffer(PrimitiveArray inPhase, UInt32 inPhaseCount) throws ComException {
		invokeStandardVirtualMethod(7, (byte)2, new Parameter[] {
				(null == inPhase)
						? PTR_NULL
						: new Pointer.Const(inPhase)
				, inPhaseCount
		});
	}

	public void setPhaseBuffer(SingleFloat[] inPhase, UInt32 inPhaseCount) throws ComException {
		PrimitiveArray inPhaseTmp0 = new PrimitiveArray(inPhase);
		invokeStandardVirtualMethod(7, (byte)2, new Parameter[] {
				(null == inPhaseTmp0)
						? PTR_NULL
						: new Pointer.Const(inPhaseTmp0)
				, inPhaseCount
		});
	}

	/**
	 * The Pointer is passed as given, so the caller supplies the address and any null handling.
	 */
	public void setOutputBuffer(Pointer inOutput, UInt32 inOutputCount) throws ComException {
		invokeStandardVirtualMethod(8, (byte)2, new Parameter[] {
				inOutput
				, inOutputCount
		});
	}

	public void setOutputBuffer(SingleFloat[] inOutput, UInt32 inOutputCount) throws ComException {
		PrimitiveArray inOutputTmp0 = new PrimitiveArray(inOutput);
		invokeStandardVirtualMethod(8, (byte)2, new Parameter[] {
				(null == inOutputTmp0)
						? PTR_NULL
						: new Pointer.Const(inOutputTmp0)
				, inOutputCount
		});
	}

	public void setIntensityBuffer(PrimitiveArray inIntensity, UInt32 dwIntensityCount) throws ComException {
		invokeStandardVirtualMethod(9, (byte)2, new Parameter[] {
				(null == inIntensity)
						? PTR_NULL
						: new Pointer.Const(inIntensity)
				, dwIntensityCount
		});
	}

	public void setIntensityBuffer(SingleFloat[] inIntensity, UInt32 dwIntensityCount) throws ComException {
		PrimitiveArray inIntensityTmp0 = new PrimitiveArray(inIntensity);
		invokeStandardVirtualMethod(9, (byte)2, new Parameter[] {
				(null == inIntensityTmp0)
						? PTR_NULL
						: new Pointer.Const(inIntensityTmp0)
				, dwIntensityCount
		});
	}

	/**
	 * Slot 10; like execute, it takes no arguments.
	 */
	public void abort() throws ComException {
		invokeStandardVirtualMethod(10, (byte)2, new Parameter[] {
		});
	}

	/**
	 * Each UInt32 goes through a writable Pointer, so the native side writes the frame count,
	 * width and height into it. A null argument sends PTR_NULL in that position.
	 */
	public void getBufferProperties(UInt32 pdwNumberOfFrames, UInt32 pdwFrameWidth, UInt32 pdwFrameHeight) throws ComException {
		invokeStandardVirtualMethod(11, (byte)2, new Parameter[] {
				(null == pdwNumberOfFrames)
						? PTR_NULL
						: new Pointer(pdwNumberOfFrames)
				, (null == pdwFrameWidth)
						? PTR_NULL
						: new Pointer(pdwFrameWidth)
				, (null == pdwFrameHeight)
						? PTR_NULL
						: new Pointer(pdwFrameHeight)
		});
	}

	/**
	 * Same slot 11; only the frame-count argument is wrapped as an array before its address is
	 * taken.
	 */
	public void getBufferProperties(UInt32[] pdwNumberOfFrames, UInt32 pdwFrameWidth, UInt32 pdwFrameHeight) throws ComException {
		PrimitiveArray pdwNumberOfFramesTmp0 = new PrimitiveArray(pdwNumberOfFrames);
		invokeStandardVirtualMethod(11, (byte)2, new Parameter[] {
				(null == pdwNumberOfFramesTmp0)
						? PTR_NULL
						: new Pointer(pdwNumberOfFramesTmp0)
				, (null == pdwFrameWidth)
						? PTR_NULL
						: new Pointer(pdwFrameWidth)
				, (null == pdwFrameHeight)
						? PTR_NULL
						: new Pointer(pdwFrameHeight)
		});
	}

	public void getBufferProperties(UInt32 pdwNumberOfFrames, UInt32[] pdwFrameWidth, UInt32 pdwFrameHeight) throws ComException {
		PrimitiveArray pdwFrameWidthTmp0 = new PrimitiveArray(pdwFrameWidth);
		invokeStandardVirtualMethod(11, (byte)2, new Parameter[] {
				(null == pdwNumberOfFrames)
						? PTR_NULL
						: new Pointer(pdwNumberOfFrames)
				, (null == pdwFrameWidthTmp0)
						? PTR_NULL
						: new Pointer(pdwFrameWidthTmp0)
				, (null == pdwFrameHeight)
						? PTR_NULL
						: new Pointer(pdwFrameHeight)
		});
	}

	public void getBufferProperties(UInt32 pdwNumberOfFrames, UInt32 pdwFrameWidth, UInt32[] pdwFrameHeight) throws ComException {
		PrimitiveArray pdwFrameHeightTmp0 = new PrimitiveArray(pdwFrameHeight);
		invokeStandardVirtualMethod(11, (byte)2, new Parameter[] {
				(null == pdwNumberOfFrames)
						? PTR_NULL
						: new Pointer(pdwNumberOfFrames)
				, (null == pdwFrameWidth)
						? PTR_NULL
						: new Pointer(pdwFrameWidth)
				, (null == pdwFrameHeightTmp0)
						? PTR_NULL
						: new Pointer(pdwFrameHeightTmp0)
		});
	}

	/**
	 * Slot 12, the highest slot this wrapper calls.
	 */
	public void detachBuffers() throws ComException {
		invokeStandardVirtualMethod(12, (byte)2, new Parameter[] {
		});
	}

	/**
	 * QPiDIC.queryInterface passes this IID to pUnknown, so it decides which interface the wrapper
	 * receives.
	 */
	public IID getIID() {
		return _iid;
	}

	/**
	 * Copies through the protected constructor, which hands this wrapper to the IUnknownImpl base.
	 */
	public Object clone() {
		return new IQPiDICImpl(this);
	}
}
