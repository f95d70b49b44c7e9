package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.IQPiPhase2;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.fftPlanQuality;
import com.jniwrapper.Const;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Class IQPiPhase2Impl defines a c++ language like implementation of IQPiPhase2 interface.
 */
public class IQPiPhase2Impl extends IQPiPhaseImpl implements IQPiPhase2 {

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    /**
     * GUID of the interface (static)
     */
    private static final IID _iid = IID.create("{80D15F1D-14A8-4015-940A-F4843ACB9F0A}");

    /**
     * Interface identifier
     */
    public static final String INTERFACE_IDENTIFIER =
            "{80D15F1D-14A8-4015-940A-F4843ACB9F0A}";

    /**
     * Creates uninitialized object
     */
    public IQPiPhase2Impl() {
        // Inherits slots 3 to 11 from IQPiPhaseImpl, so this interface's own methods start at slot
        // 12.
        super();
    }

    /**
     * Protected copy constructor for internal use only
     */
    protected IQPiPhase2Impl(IUnknownImpl unknown) throws ComException {
        super(unknown);
    }


    /**
     * Creates object from IUnknown interface
     *
     * @param unknown interface to initialize object from
     * @throws com.jniwrapper.win32.com.ComException
     *          if creation fails
     */
    public IQPiPhase2Impl(IUnknown unknown) throws ComException {
        super(unknown);
    }


    /**
     * Creates object from CLSID and execution context
     *
     * @param clsid   class identifier
     * @param context execution context
     * @throws com.jniwrapper.win32.com.ComException
     *          if creation fails
     */
    public IQPiPhase2Impl(CLSID clsid, ClsCtx context) throws ComException {
        super(clsid, context);
    }


    /**
     * Creates object from CLSID, IUnknown interface to aggregate and specified execution context
     *
     * @param clsid     class identifier
     * @param aggregate aggregated interface
     * @param context   execution context
     * @throws ComException if creation fails
     */
    public IQPiPhase2Impl(CLSID clsid, IUnknownImpl aggregate, ClsCtx context) throws ComException {
        super(clsid, aggregate, context);
    }

    ////////////////////////////////////////////////////////////////////////
    // Instance Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * (12)
     */
    public void setFftPlanQuality(fftPlanQuality fftPlanQuality) throws ComException {
        Parameter[] parameters =
                new Parameter[]{
                        fftPlanQuality
                };

        // Slot 12 follows the last IQPiPhase slot, abort at 11. Inserting a method in the base
        // interface would shift every index here.
        invokeStandardVirtualMethod(12, (byte) 2, parameters);
    }

    /**
     * (13)
     */
    public fftPlanQuality getFftPlanQuality() throws ComException {
        // A fresh holder is created on each call, so results from earlier calls are never
        // overwritten.
        fftPlanQuality fftPlanQuality = new fftPlanQuality();

        // The holder is passed by address as an out parameter, and the native side writes the
        // current quality into it.
        Parameter[] parameters =
                new Parameter[]{
                        fftPlanQuality == null ? PTR_NULL : new Pointer(fftPlanQuality)
                };

        invokeStandardVirtualMethod(13, (byte) 2, parameters);

        // Holds the value written by the callee. It keeps its default if the call throws.
        return fftPlanQuality;

    }

    /**
     * (14)
     */
    public void loadFftPlan(BStr path) throws ComException {
        // Slot 14. The path is passed as a constant input, and null is sent as a null pointer.
        Parameter[] parameters =
                new Parameter[]{
                        path == null ? PTR_NULL : (Parameter) (Object) new Const(path)
                };

        invokeStandardVirtualMethod(14, (byte) 2, parameters);
    }

    /**
     * (15)
     */
    public void saveFftPlan(BStr path) throws ComException {
        Parameter[] parameters =
                new Parameter[]{
                        path == null ? PTR_NULL : (Parameter) (Object) new Const(path)
                };

        // Slot 15 is the last slot of this interface.
        invokeStandardVirtualMethod(15, (byte) 2, parameters);
    }

    /**
     * Returns GUID of the interface IQPiPhase2.
     *
     * @return GUID of the interface IQPiPhase2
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
        // Builds a copy of this subclass so the copy keeps the IQPiPhase2 slot layout.
        return new IQPiPhase2Impl(this);
    }
}
