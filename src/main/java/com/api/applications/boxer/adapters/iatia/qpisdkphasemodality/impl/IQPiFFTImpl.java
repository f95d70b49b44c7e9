/*
 * Exposes a native COM interface to Java callers. Each method packs its arguments into a Parameter
 * array and calls the interface method at a fixed virtual-table slot through the inherited
 * invokeStandardVirtualMethod. Slots 0 to 2 belong to IUnknown, so this interface's own methods
 * start at slot 3. Overloads that differ only in taking an array instead of a single value share
 * one slot. Objects are passed by address and numbers and enum values by value. An instance keeps
 * no state of its own beyond the COM reference held by IUnknownImpl.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.ComplexFloat;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.IQPiFFT;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.fftDirection;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.fftPlanQuality;
import com.jniwrapper.Const;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

public class IQPiFFTImpl extends IUnknownImpl implements IQPiFFT {


    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    /**
     * GUID of the interface (static)
     */
    private static final IID _iid = IID.create("{E46E11A1-D541-44BB-9DFA-337433CDA1EF}");

    /**
     * Interface identifier
     */
    public static final String INTERFACE_IDENTIFIER =

            "{E46E11A1-D541-44BB-9DFA-337433CDA1EF}";


    /**
     * Creates uninitialized object
     */
    public IQPiFFTImpl() {
        super();
    }

    /**
     * Protected copy constructor for internal use only
     */
    protected IQPiFFTImpl(IUnknownImpl unknown) throws ComException {
        // clone calls this constructor with the current object, so the copy is built on the same
        // COM reference.
        super(unknown);
    }


    /**
     * Creates object from IUnknown interface
     *
     * @param unknown interface to initialize object from
     * @throws com.jniwrapper.win32.com.ComException
     *          if creation fails
     */
    public IQPiFFTImpl(IUnknown unknown) throws ComException {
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
    public IQPiFFTImpl(CLSID clsid, ClsCtx context) throws ComException {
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
    public IQPiFFTImpl(CLSID clsid, IUnknownImpl aggregate, ClsCtx context) throws ComException {
        super(clsid, aggregate, context);
    }

    ////////////////////////////////////////////////////////////////////////
    // Instance Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * (3)
     */
    public void transform(ComplexFloat input, UInt32 fftSize, fftDirection direction)
            throws ComException {
        // The native method receives the address of input, then fftSize and direction by value. A
        // null input is sent as a null pointer rather than failing in Java.
        Parameter[] parameters =
                new Parameter[]{
                        input == null ? PTR_NULL : new Pointer(input),
                        fftSize,
                        direction
                };

        // Errors reported by the native method come back to the caller as ComException.
        invokeStandardVirtualMethod(3, (byte) 2, parameters);
    }

    /**
     * (3)
     */
    public void transform(ComplexFloat[] input, UInt32 xxxfftsizexxx, fftDirection direction)
            throws ComException {

        // Wrapping the array lays its elements out as one native block, so slot 3 receives a
        // single pointer to the first element, the same argument shape as the single-value
        // overload.
        PrimitiveArray primitiveArray = new PrimitiveArray(input);
        Parameter[] parameters =
                new Parameter[]{
                        primitiveArray == null ? PTR_NULL : new Pointer(primitiveArray),
                        xxxfftsizexxx,
                        direction
                };

        invokeStandardVirtualMethod(3, (byte) 2, parameters);
    }


    /**
     * (4)
     */
    public void init(UInt32 xxxfftsizexxx, UInt32 numberOfFFTs, fftPlanQuality quality)
            throws ComException {
        // All three arguments go by value, so no argument object is changed by this call and
        // nothing is read back.
        Parameter[] parameters =
                new Parameter[]{
                        xxxfftsizexxx,
                        numberOfFFTs,
                        quality
                };

        invokeStandardVirtualMethod(4, (byte) 2, parameters);
    }

    /**
     * (5)
     */
    public void readPlan(BStr path) throws ComException {
        // The path is wrapped as a constant argument, and a null path is sent as a null pointer.
        Parameter[] parameters =
                new Parameter[]{
                        path == null ? PTR_NULL : (Parameter) (Object) new Const(path)
                };

        invokeStandardVirtualMethod(5, (byte) 2, parameters);
    }

    /**
     * (6)
     */
    public void writePlan(BStr path) throws ComException {
        // Same argument shape as readPlan, but it goes to slot 6.
        Parameter[] parameters =
                new Parameter[]{
                        path == null ? PTR_NULL : (Parameter) (Object) new Const(path)
                };

        invokeStandardVirtualMethod(6, (byte) 2, parameters);
    }


    /**
     * (7)
     */
    public void getOptimumSize(UInt32 xxxfftsizexxx, UInt32 numberOfFFTs, Int32 timeInMilliseconds)
            throws ComException {
        // The size and count go by address, so the native method can write into the given UInt32
        // objects and callers read them after the call. timeInMilliseconds goes by value.
        Parameter[] parameters =
                new Parameter[]{
                        xxxfftsizexxx == null ? PTR_NULL : new Pointer(xxxfftsizexxx),
                        numberOfFFTs == null ? PTR_NULL : new Pointer(numberOfFFTs),
                        timeInMilliseconds
                };

        invokeStandardVirtualMethod(7, (byte) 2, parameters);
    }

    /**
     * (7)
     */
    public void getOptimumSize(UInt32[] xxxfftsizexxx, UInt32 numberOfFFTs, Int32 timeInMilliseconds)
            throws ComException {
        // Same slot as the single-value overload, but the size argument becomes a pointer to the
        // array's elements laid out in native memory.
        PrimitiveArray xxxfftsizexxxXXX = new PrimitiveArray(xxxfftsizexxx);
        Parameter[] parameters =
                new Parameter[]{
                        xxxfftsizexxxXXX == null ? PTR_NULL : new Pointer(xxxfftsizexxxXXX),
                        numberOfFFTs == null ? PTR_NULL : new Pointer(numberOfFFTs),
                        timeInMilliseconds
                };

        invokeStandardVirtualMethod(7, (byte) 2, parameters);
    }


    /**
     * (7)
     */
    public void getOptimumSize(UInt32 xxxfftsizexxx, UInt32[] numberOfFFTs, Int32 timeInMilliseconds)
            throws ComException {

        // Here the count array is passed by pointer, while the size remains a pointer to one
        // value.
        PrimitiveArray numberOfFFTsXXX = new PrimitiveArray(numberOfFFTs);
        Parameter[] parameters =
                new Parameter[]{
                        xxxfftsizexxx == null ? PTR_NULL : new Pointer(xxxfftsizexxx),
                        numberOfFFTsXXX == null ? PTR_NULL : new Pointer(numberOfFFTsXXX),
                        timeInMilliseconds
                };

        invokeStandardVirtualMethod(7, (byte) 2, parameters);
    }

    /**
     * Returns GUID of the interface IQPiFFT.
     *
     * @return GUID of the interface IQPiFFT
     */
    public IID getIID() {
        // Every instance returns the same static IID, built from the same text as
        // INTERFACE_IDENTIFIER.
        return _iid;
    }

    /**
     * Returns a copy of the object sharing references to the same COM-object
     *
     * @return copy of the object
     */
    public Object clone() {
        return new IQPiFFTImpl(this);
    }
}
