package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.IQPiPhase;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.QPiPhaseParams;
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

/**
 * Wraps IQPiPhase and uses vtable slots 3 to 11. IQPiPhase2Impl extends this class and continues
 * from slot 12, so these indices must stay fixed.
 */
public class IQPiPhaseImpl extends IUnknownImpl implements IQPiPhase {
    
    
    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////
        
	/**
	 * GUID of the interface (static)
	 */
	private static final IID _iid = IID.create("{44E4E7F3-294D-40E7-BA44-834C7132ACEA}");
	
	/**
	 * Interface identifier
	 */
	public static final String INTERFACE_IDENTIFIER = 
	
                                        "{44E4E7F3-294D-40E7-BA44-834C7132ACEA}";
	
	
	/**
	 * Creates uninitialized object
	 */ 
    public IQPiPhaseImpl() {
        super();
    }
    
    /** 
     * Protected copy constructor for internal use only
     */
    protected IQPiPhaseImpl(IUnknownImpl unknown) throws ComException {
        super(unknown);
    }
    
    
	/**
	 * Creates object from IUnknown interface
	 *
	 * @param unknown interface to initialize object from
	 * @throws com.jniwrapper.win32.com.ComException
	 *          if creation fails
	 */
	public IQPiPhaseImpl(IUnknown unknown) throws ComException {
		super(unknown);
	}


    /**
	 * Creates object from CLSID and execution context
	 *
     * @param clsid class identifier
	 * @param context execution context
	 * @throws com.jniwrapper.win32.com.ComException
	 *          if creation fails
	 */
	public IQPiPhaseImpl(CLSID clsid, ClsCtx context) throws ComException {
		super(clsid, context);
	}

	
    /**
	 * Creates object from CLSID, IUnknown interface to aggregate and specified execution context
	 * 
	 * @param clsid class identifier
	 * @param aggregate aggregated interface
	 * @param context execution context
	 * @throws ComException if creation fails
	 */
	public IQPiPhaseImpl(CLSID clsid, IUnknownImpl aggregate, ClsCtx context) throws ComException {
		super(clsid, aggregate, context);
	}

    ////////////////////////////////////////////////////////////////////////
    // Instance Methods
    ////////////////////////////////////////////////////////////////////////

    /**
* (3)
* Passes an image buffer, given as a float array, to the implementation.
*/
   public void addImageBuffer(SingleFloat[] imageBuffer, UInt32 nCols, SingleFloat nRows) throws ComException {
       // The float array is packed into one native block and passed as a constant pointer, marking
       // it as input only.
       PrimitiveArray imageBufferXXX = new PrimitiveArray(imageBuffer);
       Parameter[] parameters =
               new Parameter[]{
                       imageBufferXXX == null ? PTR_NULL : new Pointer.Const(imageBufferXXX),
                       nCols,
                       nRows
               };

       // Both addImageBuffer overloads use slot 3. This one only converts the Java array first.
       invokeStandardVirtualMethod(3, (byte) 2, parameters);
   }

   /**
* (3)
* Passes an image buffer, given as a ready array, to the implementation.
*/
   public void addImageBuffer(PrimitiveArray imageBuffer, UInt32 nCols, SingleFloat nRows) throws ComException {
       // Takes an already packed array, which avoids copying the data again when the caller reuses
       // the buffer.
       Parameter[] parameters =
               new Parameter[]{
                       imageBuffer == null ? PTR_NULL : new Pointer.Const(imageBuffer),
                       nCols,
                       nRows
               };

       invokeStandardVirtualMethod(3, (byte) 2, parameters);
   }

   /**
* (4)
*/
   public void setBufferProperties(UInt32 nCols, UInt32 nRows, UInt32 nImages) throws ComException {
       // Passed by value. These describe the layout of the buffers passed in later.
       Parameter[] parameters =
               new Parameter[]{
                       nCols,
                       nRows,
                       nImages
               };

       invokeStandardVirtualMethod(4, (byte) 2, parameters);
   }

   /**
* (5)
* Reads the buffer properties into the given values.
*/
   public void getBufferProperties(UInt32 nCols, UInt32 nRows, UInt32 nImages) throws ComException {
       // Each UInt32 is passed by address, so the callee writes the current properties into the
       // caller's objects. A null argument sends a null pointer.
       Parameter[] parameters =
               new Parameter[]{
                       nCols == null ? PTR_NULL : new Pointer(nCols),
                       nRows == null ? PTR_NULL : new Pointer(nRows),
                       nImages == null ? PTR_NULL : new Pointer(nImages)
               };

       invokeStandardVirtualMethod(5, (byte) 2, parameters);
   }

   /**
* (6)
*/
   public void setModalityParameters(QPiPhaseParams pars) throws ComException {
       // The parameter structure is passed by constant pointer as input only. Read it back with
       // getModalityParameters.
       Parameter[] parameters =
               new Parameter[]{
                       pars == null ? PTR_NULL : new Pointer.Const(pars)
               };

       invokeStandardVirtualMethod(6, (byte) 2, parameters);
   }

   /**
* (7)
*/
   public QPiPhaseParams getModalityParameters() throws ComException {
       // A new structure receives the native parameters on each call.
       QPiPhaseParams QPiPhaseParamsRet = new QPiPhaseParams();
       Parameter[] parameters =
               new Parameter[]{
                       QPiPhaseParamsRet == null ? PTR_NULL : new Pointer(QPiPhaseParamsRet)
               };

       invokeStandardVirtualMethod(7, (byte) 2, parameters);

       return QPiPhaseParamsRet;

   }

   /**
* (8)
*/
   public void execute() throws ComException {
       Parameter[] parameters =
               new Parameter[]{
               };

       // Takes no arguments and works on the state set by the earlier buffer and parameter calls.
       invokeStandardVirtualMethod(8, (byte) 2, parameters);
   }

   /**
* (9)
* Passes the output buffer pointer and its size.
*/
   public void setOutputBuffer(Pointer phaseImage, UInt32 size) throws ComException {
       // The pointer is passed as given, not wrapped. The caller keeps ownership of the memory it
       // points to, and the size describes it.
       Parameter[] parameters =
               new Parameter[]{
                       phaseImage,
                       size
               };

       invokeStandardVirtualMethod(9, (byte) 2, parameters);
   }

   /**
* (10)
*/
   public void detachBuffers() throws ComException {
       Parameter[] parameters =
               new Parameter[]{
               };

       // Slot 10 takes no arguments.
       invokeStandardVirtualMethod(10, (byte) 2, parameters);
   }

   /**
* (11)
*/
   public void abort() throws ComException {
       Parameter[] parameters =
               new Parameter[]{
               };

       // Slot 11 is the last slot of IQPiPhase.
       invokeStandardVirtualMethod(11, (byte) 2, parameters);
   }


	
	/**
	 * Returns GUID of the interface IQPiPhase.
	 * 
	 * @return GUID of the interface IQPiPhase
	 */
	public IID getIID() {
		return _iid;
	}
	
	/**
	 * Returns a copy of the object sharing references to the same COM-object
	 *
	 * @return copy of the object
	 */
	public Object clone() {
		// The copy refers to the same COM object.
		return new IQPiPhaseImpl(this);
	}
}
