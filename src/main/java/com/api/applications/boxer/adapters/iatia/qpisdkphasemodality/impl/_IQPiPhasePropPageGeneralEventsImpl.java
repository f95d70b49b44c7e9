package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.impl;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality._IQPiPhasePropPageGeneralEvents;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Wrapper for _IQPiPhasePropPageGeneralEvents Interface
 */
public class _IQPiPhasePropPageGeneralEventsImpl extends IDispatchImpl implements _IQPiPhasePropPageGeneralEvents {

  /** String representation of IID for the interface */
  public static final String INTERFACE_IDENTIFIER = "{0FC13B00-1743-4249-B1B4-F36F7DDD0BAC}";

  /**
   * Built once from INTERFACE_IDENTIFIER and returned by every getIID call.
   */
  private static final IID _iid = IID.create(INTERFACE_IDENTIFIER);

  /**
   * Constructs the COM object.
   */
  public _IQPiPhasePropPageGeneralEventsImpl() {
  }

  /**
   * Constructs the COM object.
   * @param originalImpl original COM object.
   */
  protected _IQPiPhasePropPageGeneralEventsImpl(IUnknownImpl originalImpl) throws ComException {
    // Reuses the native pointer held by originalImpl; clone relies on this.
    super(originalImpl);
  }

  /**
   * Attempts to create an _IQPiPhasePropPageGeneralEvents COM-object based on
   * another IUnknownImpl-derived COM-object.
   *
   * @param unkSrc original object
   */
  public _IQPiPhasePropPageGeneralEventsImpl(IUnknown unkSrc) throws ComException {
    // Queries unkSrc for this interface, so a ComException is thrown if the object does not
    // implement it.
    super(unkSrc);
  }

  /**
   * Creates an instance of the COM object.
   */
  public _IQPiPhasePropPageGeneralEventsImpl(CLSID coClassID, ClsCtx classContext) throws ComException {
    // Creates a fresh COM instance of coClassID within classContext.
    super(coClassID, classContext);
  }

  /**
   * Creates an instance of the COM object.
   * @param controllingUnknown external controlling unknown instance
   */
  public _IQPiPhasePropPageGeneralEventsImpl(CLSID coClassID, IUnknownImpl controllingUnknown, ClsCtx classContext)
          throws ComException {
    // Aggregated creation: controllingUnknown becomes the outer object for this instance.
    super(coClassID, controllingUnknown, classContext);
  }

  /**
   * Returns IID for the "_IQPiPhasePropPageGeneralEvents" interface
   */
  public IID getIID() {
    // Returns the shared static IID, not a per-instance value.
    return _iid;
  }

  /**
   * Creates different wrapper for the same pointer to C++ object.
   * <p>Returned object points to the same C++ object.
   */
  public Object clone() {
    // The copy points at the same native object. No new COM instance is created.
    return new _IQPiPhasePropPageGeneralEventsImpl(this);
  }
}
