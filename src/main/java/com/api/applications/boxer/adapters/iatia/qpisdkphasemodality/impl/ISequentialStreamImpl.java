package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.ISequentialStream;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Wrapper for ISequentialStream Interface
 */
public class ISequentialStreamImpl extends IUnknownImpl implements ISequentialStream {

  /** String representation of IID for the interface */
  public static final String INTERFACE_IDENTIFIER = "{0C733A30-2A1C-11CE-ADE5-00AA0044773D}";

  /**
   * Parsed once per class and shared by every instance, so getIID never builds a new IID.
   */
  private static final IID _iid = IID.create(INTERFACE_IDENTIFIER);

  /**
   * Constructs the COM object.
   */
  public ISequentialStreamImpl() {
  }

  /**
   * Constructs the COM object.
   * @param originalImpl original COM object.
   */
  protected ISequentialStreamImpl(IUnknownImpl originalImpl) throws ComException {
    // Wraps the same native pointer as originalImpl; clone depends on this to give a second
    // wrapper for one native object.
    super(originalImpl);
  }

  /**
   * Attempts to create an ISequentialStream COM-object based on
   * another IUnknownImpl-derived COM-object.
   *
   * @param unkSrc original object
   */
  public ISequentialStreamImpl(IUnknown unkSrc) throws ComException {
    // Asks the source object for this interface through IUnknown, so a ComException is thrown if
    // the source does not support ISequentialStream.
    super(unkSrc);
  }

  /**
   * Creates an instance of the COM object.
   */
  public ISequentialStreamImpl(CLSID coClassID, ClsCtx classContext) throws ComException {
    // Creates a new COM instance of the given class in the given context and binds this wrapper to
    // it.
    super(coClassID, classContext);
  }

  /**
   * Creates an instance of the COM object.
   * @param controllingUnknown external controlling unknown instance
   */
  public ISequentialStreamImpl(CLSID coClassID, IUnknownImpl controllingUnknown, ClsCtx classContext) throws ComException {
    // The new instance is aggregated under controllingUnknown, which then owns its identity and
    // reference counting.
    super(coClassID, controllingUnknown, classContext);
  }

  /**
   * ISequentialStream.RemoteRead(void) Remote Read.
   * @param pv void
   * @param cb unsigned long
   * @param pcbRead void
   */
  public void remoteRead(UInt8 pv, UInt32 cb, UInt32
          pcbRead)
          throws ComException {
    // Slot 3 is the first method after the three IUnknown slots (QueryInterface, AddRef, Release).
    // A null pv or pcbRead is passed as a native null pointer, not as a pointer to zero.
    invokeStandardVirtualMethod(3, (byte) 2,
            new Parameter[]{
                    (pv == null ? PTR_NULL : new Pointer(pv)),
                    cb,
                    (pcbRead == null ? PTR_NULL : new Pointer(pcbRead))
            });
  }

  /**
   * ISequentialStream.RemoteRead(void) Remote Read.
   * @param pv void
   * @param cb unsigned long
   * @param pcbRead void
   */
  public void remoteRead(UInt8[] pv, UInt32 cb,
                         UInt32
                                 pcbRead)
          throws ComException {
    // Wraps the Java array so the native side can fill it in place. cb should not exceed the array
    // length, because nothing here checks it.
    PrimitiveArray pvPA = new PrimitiveArray(pv);
    // Same slot as the single-value overload, so all three remoteRead forms reach one native
    // method.
    invokeStandardVirtualMethod(3, (byte) 2,
            new Parameter[]{
                    (pvPA == null ? PTR_NULL : new Pointer(pvPA)),
                    cb,
                    (pcbRead == null ? PTR_NULL : new Pointer(pcbRead))
            });
  }

  /**
   * ISequentialStream.RemoteRead(void) Remote Read.
   * @param pv void
   * @param cb unsigned long
   * @param pcbRead void
   */
  public void remoteRead(UInt8 pv, UInt32 cb,
                         UInt32[]
                                 pcbRead)
          throws ComException {
    // The count is written into the first array element. An array lets the caller read the result
    // back without holding a UInt32 wrapper.
    PrimitiveArray pcbReadPA = new PrimitiveArray(pcbRead);
    // Slot 3 again. Only the way pcbRead is packed differs from the other overloads.
    invokeStandardVirtualMethod(3, (byte) 2,
            new Parameter[]{
                    (pv == null ? PTR_NULL : new Pointer(pv)),
                    cb,
                    (pcbReadPA == null ? PTR_NULL : new Pointer(pcbReadPA))
            });
  }

  /**
   * ISequentialStream.RemoteWrite(void) Remote Write.
   * @param pv void
   * @param cb unsigned long
   * @param pcbWritten void
   */
  public void remoteWrite(UInt8 pv, UInt32 cb,
                          UInt32
                                  pcbWritten)
          throws ComException {
    // Slot 4 follows RemoteRead. pv is wrapped as Pointer.Const because the data is only read by
    // the callee, matching the const in the native signature.
    invokeStandardVirtualMethod(4, (byte) 2,
            new Parameter[]{
                    (pv == null ? PTR_NULL : new Pointer.Const(pv)),
                    cb,
                    (pcbWritten == null ? PTR_NULL : new Pointer
                            (pcbWritten))
            });
  }

  /**
   * ISequentialStream.RemoteWrite(void) Remote Write.
   * @param pv void
   * @param cb unsigned long
   * @param pcbWritten void
   */
  public void remoteWrite(UInt8[] pv, UInt32 cb,
                          UInt32
                                  pcbWritten)
          throws ComException {
    // cb sets how many bytes the callee reads. Keep it within the array length, or the callee
    // reads past the end.
    PrimitiveArray pvPA = new PrimitiveArray(pv);
    // Slot 4, with the array passed as a const pointer, the same as the single-value write.
    invokeStandardVirtualMethod(4, (byte) 2,
            new Parameter[]{
                    (pvPA == null ? PTR_NULL : new Pointer.Const(pvPA)),
                    cb,
                    (pcbWritten == null ? PTR_NULL : new Pointer
                            (pcbWritten))
            });
  }

  /**
   * ISequentialStream.RemoteWrite(void) Remote Write.
   * @param pv void
   * @param cb unsigned long
   * @param pcbWritten void
   */
  public void remoteWrite(UInt8 pv, UInt32 cb,
                          UInt32[]
                                  pcbWritten)
          throws ComException {
    // The written count is returned through the first element of pcbWritten.
    PrimitiveArray pcbWrittenPA = new PrimitiveArray(pcbWritten);
    // Slot 4. Only the way pcbWritten is packed differs from the other remoteWrite overloads.
    invokeStandardVirtualMethod(4, (byte) 2,
            new Parameter[]{
                    (pv == null ? PTR_NULL : new Pointer.Const(pv)),
                    cb,
                    (pcbWrittenPA == null ? PTR_NULL : new Pointer
                            (pcbWrittenPA))
            });
  }

  /**
   * Returns IID for the "ISequentialStream" interface
   */
  public IID getIID() {
    // Always the shared static IID, so every wrapper of this class reports the same interface.
    return _iid;
  }

  /**
   * Creates different wrapper for the same pointer to C++ object.
   * <p>Returned object points to the same C++ object.
   */
  public Object clone() {
    // Uses the protected constructor, so the copy shares the native object instead of creating a
    // new one.
    return new ISequentialStreamImpl(this);
  }
}
