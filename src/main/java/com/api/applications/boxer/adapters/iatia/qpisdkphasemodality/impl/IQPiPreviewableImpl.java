package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.IQPiPreviewable;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Wraps the IQPiPreviewable COM interface, using slots 3 and 4.
 */
public class IQPiPreviewableImpl extends IUnknownImpl implements IQPiPreviewable {
    
    
    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////
	
	/**
	 * GUID of the interface (static)
	 */
	private static final IID _iid = IID.create("{47978941-45F9-4288-84C0-B2CEB5D660D3}");
	
	/**
	 * Interface identifier
	 */
	public static final String INTERFACE_IDENTIFIER = 
	
                                        "{47978941-45F9-4288-84C0-B2CEB5D660D3}";
	
	
	/**
	 * Creates uninitialized object
	 */ 
    public IQPiPreviewableImpl() {
        super();
    }
    
    /** 
     * Protected copy constructor for internal use only
     */
    protected IQPiPreviewableImpl(IUnknownImpl unknown) throws ComException {
        super(unknown);
    }
    
    
	/**
	 * Creates object from IUnknown interface
	 *
	 * @param unknown interface to initialize object from
	 * @throws com.jniwrapper.win32.com.ComException
	 *          if creation fails
	 */
	public IQPiPreviewableImpl(IUnknown unknown) throws ComException {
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
	public IQPiPreviewableImpl(CLSID clsid, ClsCtx context) throws ComException {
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
	public IQPiPreviewableImpl(CLSID clsid, IUnknownImpl aggregate, ClsCtx context) throws ComException {
		super(clsid, aggregate, context);
	}

    ////////////////////////////////////////////////////////////////////////
    // Instance Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * (3)
     */  
	public void setResolution(UInt32 width, UInt32 height) throws ComException {
		// Width and height are passed by value, in that order.
		Parameter[] parameters = 
			new Parameter[] {
				width,
				height
				};

		invokeStandardVirtualMethod(3,  (byte) 2, parameters);
	}

	/**
	 * (4)
	 */  
	public void getPreview(Pointer pPreviewdataImage, Pointer pPreviewSampledphaseImage) throws ComException {
		// Each Pointer is wrapped in another Pointer, so the callee receives the address of the
		// caller's pointer and can set where it points.
		Parameter[] parameters = 
			new Parameter[] {
				pPreviewdataImage == null ? PTR_NULL : new Pointer(pPreviewdataImage),
				pPreviewSampledphaseImage == null ? PTR_NULL : new Pointer(pPreviewSampledphaseImage)
				};

		// The three getPreview overloads share slot 4 and differ only in which argument is
		// marshalled as an array.
		invokeStandardVirtualMethod(4,  (byte) 2, parameters);
	}

	/**
	 * (4)
	 */  
	public void getPreview(Pointer[] pPreviewdataImage, Pointer pPreviewSampledphaseImage) throws ComException {
		// The pointer array is packed contiguously, and the callee receives its address in place
		// of a single pointer's address.
		PrimitiveArray pPreviewdataImageXXX = new PrimitiveArray(pPreviewdataImage);
		Parameter[] parameters = 
			new Parameter[] {
				pPreviewdataImageXXX  == null ? PTR_NULL : new Pointer(pPreviewdataImageXXX),
				pPreviewSampledphaseImage == null ? PTR_NULL : new Pointer(pPreviewSampledphaseImage)
				};

		invokeStandardVirtualMethod(4,  (byte) 2, parameters);
	}

	/**
	 * (4)
	 */  
	public void getPreview(Pointer pPreviewdataImage, Pointer[] pPreviewSampledphaseImage) throws ComException {

		// Same array marshalling as the previous overload, applied to the second argument.
		PrimitiveArray pPreviewSampledphaseImageXXX = new PrimitiveArray(pPreviewSampledphaseImage);
		Parameter[] parameters = 
			new Parameter[] {
				pPreviewdataImage  == null ? PTR_NULL : new Pointer(pPreviewdataImage),
				pPreviewSampledphaseImageXXX == null ? PTR_NULL : new Pointer(pPreviewSampledphaseImageXXX)
				};

		invokeStandardVirtualMethod(4,  (byte) 2, parameters);
	}



	
	/**
	 * Returns GUID of the interface IQPiPreviewable.
	 * 
	 * @return GUID of the interface IQPiPreviewable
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
		return new IQPiPreviewableImpl(this);
	}
}
