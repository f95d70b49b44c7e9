package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.IQPiPhaseDebug;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Wraps the IQPiPhaseDebug COM interface, which has a single method after the IUnknown slots.
 */
public class IQPiPhaseDebugImpl extends IUnknownImpl implements IQPiPhaseDebug {
    
    
    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////
	
	/**
	 * GUID of the interface (static)
	 */
	private static final IID _iid = IID.create("{20B73067-E4FA-4307-AFFB-F7B46B1C8535}");
	
	/**
	 * Interface identifier
	 */
	public static final String INTERFACE_IDENTIFIER = 
	
                                        "{20B73067-E4FA-4307-AFFB-F7B46B1C8535}";
	
	
	/**
	 * Creates uninitialized object
	 */ 
    public IQPiPhaseDebugImpl() {
        super();
    }
    
    /** 
     * Protected copy constructor for internal use only
     */
    protected IQPiPhaseDebugImpl(IUnknownImpl unknown) throws ComException {
        super(unknown);
    }

    
	/**
	 * Creates object from IUnknown interface
	 *
	 * @param unknown interface to initialize object from
	 * @throws com.jniwrapper.win32.com.ComException
	 *          if creation fails
	 */
	public IQPiPhaseDebugImpl(IUnknown unknown) throws ComException {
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
	public IQPiPhaseDebugImpl(CLSID clsid, ClsCtx context) throws ComException {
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
	public IQPiPhaseDebugImpl(CLSID clsid, IUnknownImpl aggregate, ClsCtx context) throws ComException {
		super(clsid, aggregate, context);
	}

    ////////////////////////////////////////////////////////////////////////
    // Instance Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * (3)
     */  
	public void setPaddingAmount(Int cyStart, Int cyEnd) throws ComException {
		// Both padding values are passed by value in the order start, end. Swapping them changes
		// what the callee receives.
		Parameter[] parameters = 
			new Parameter[] {
				cyStart,
				cyEnd
				};

		// Slot 3 is the first slot after QueryInterface, AddRef and Release.
		invokeStandardVirtualMethod(3,  (byte) 2, parameters);
	}


	
	/**
	 * Returns GUID of the interface IQPiPhaseDebug.
	 * 
	 * @return GUID of the interface IQPiPhaseDebug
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
		// Shares the same COM object as the original.
		return new IQPiPhaseDebugImpl(this);
	}
}
