/*
 * Client-side proxy that turns each IQPiLicenseManager call into a call through the COM object's
 * vtable by slot number. Slots 3 to 8 line up, in order, with the callbacks registered in
 * IQPiLicenseManagerVTBL, so changing either order breaks the mapping. Single-value overloads pass
 * a pointer to the holder, or a null pointer when the holder is null, and array overloads wrap the
 * Java array in a PrimitiveArray first.
 */
package com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.impl;

import com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.IQPiLicenseManager;
import com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.QPiLicenseState;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

public class IQPiLicenseManagerImpl extends IUnknownImpl
  implements IQPiLicenseManager
{
  public static final String INTERFACE_IDENTIFIER = "{310C3E67-8017-49EB-959F-C1E788D7176B}";
  /**
   * Returned by getIID; QPiLicenseManager.queryInterface asks the COM object for exactly this IID.
   */
  private static final IID _iid = IID.create("{310C3E67-8017-49EB-959F-C1E788D7176B}");

  /**
   * Creates an unbound wrapper that a later queryInterface call fills in.
   */
  public IQPiLicenseManagerImpl()
  {
  }

  protected IQPiLicenseManagerImpl(IUnknownImpl pointer)
    throws ComException
  {
    super(pointer);
  }

  public IQPiLicenseManagerImpl(IUnknown pointer)
    throws ComException
  {
    super(pointer);
  }

  /**
   * Creates a new COM instance of the class ID in the given context; QPiLicenseManager.create
   * takes this path.
   */
  public IQPiLicenseManagerImpl(CLSID clsid, ClsCtx clsctx)
    throws ComException
  {
    super(clsid, clsctx);
  }

  public IQPiLicenseManagerImpl(CLSID clsid, IUnknownImpl unknownImpl, ClsCtx clsctx)
    throws ComException
  {
    super(clsid, unknownImpl, clsctx);
  }

  // Vtable slots 0-2 belong to IUnknown, so this interface's methods start at 3
  public void setVendorID(UInt16 vendorID)
    throws ComException
  {
    // The vendor ID is passed by value, not through a pointer.
    invokeStandardVirtualMethod(3, (byte)2, new Parameter[] { vendorID });
  }

  public void setLicenseCode(Pointer licenseCode, UInt32 licenseCodeLen)
    throws ComException
  {
    // Both setLicenseCode overloads share slot 4; this one takes memory the caller has already
    // prepared.
    invokeStandardVirtualMethod(4, (byte)2, new Parameter[] { licenseCode, licenseCodeLen });
  }

  public void setLicenseCode(UInt16[] licenseCode, UInt32 licenseCodeLen)
    throws ComException
  {
    PrimitiveArray licenseCodeIN = new PrimitiveArray(licenseCode);
    // Passed as a const pointer because the code is input only, with its length travelling as a
    // separate argument.
    invokeStandardVirtualMethod(4, (byte)2, new Parameter[] { licenseCodeIN == null ? PTR_NULL : new Pointer.Const(licenseCodeIN), licenseCodeLen });
  }

  public void getLicenseState(QPiLicenseState state)
    throws ComException
  {
    // The native method writes the state through this pointer into the caller's holder.
    invokeStandardVirtualMethod(5, (byte)2, new Parameter[] { state == null ? PTR_NULL : new Pointer(state) });
  }

  public void getLicenseState(QPiLicenseState[] state)
    throws ComException
  {
    PrimitiveArray stateIN = new PrimitiveArray(state);
    // Same slot as the single-value overload, with the pointer aimed at the array's wrapper
    // instead.
    invokeStandardVirtualMethod(5, (byte)2, new Parameter[] { stateIN == null ? PTR_NULL : new Pointer(stateIN) });
  }

  public void getTrialDaysRemaining(UInt32 daysRemaining)
    throws ComException
  {
    // Slots 6 and 7 share this shape: a single out-pointer to a UInt32 holder.
    invokeStandardVirtualMethod(6, (byte)2, new Parameter[] { daysRemaining == null ? PTR_NULL : new Pointer(daysRemaining) });
  }

  public void getTrialDaysRemaining(UInt32[] daysRemaining)
    throws ComException
  {
    PrimitiveArray daysRemainingIN = new PrimitiveArray(daysRemaining);
    invokeStandardVirtualMethod(6, (byte)2, new Parameter[] { daysRemainingIN == null ? PTR_NULL : new Pointer(daysRemainingIN) });
  }

  public void getTrialInvocationsRemaining(UInt32 invocationsRemaining)
    throws ComException
  {
    invokeStandardVirtualMethod(7, (byte)2, new Parameter[] { invocationsRemaining == null ? PTR_NULL : new Pointer(invocationsRemaining) });
  }

  public void getTrialInvocationsRemaining(UInt32[] invocationsRemaining)
    throws ComException
  {
    PrimitiveArray invocationsRemainingIN = new PrimitiveArray(invocationsRemaining);
    invokeStandardVirtualMethod(7, (byte)2, new Parameter[] { invocationsRemainingIN == null ? PTR_NULL : new Pointer(invocationsRemainingIN) });
  }

  public void getFeatureBits(UInt8 featureBits)
    throws ComException
  {
    // Feature bits come back as one unsigned byte.
    invokeStandardVirtualMethod(8, (byte)2, new Parameter[] { featureBits == null ? PTR_NULL : new Pointer(featureBits) });
  }

  public void getFeatureBits(UInt8[] featureBits)
    throws ComException
  {
    PrimitiveArray featureBitsIN = new PrimitiveArray(featureBits);
    invokeStandardVirtualMethod(8, (byte)2, new Parameter[] { featureBitsIN == null ? PTR_NULL : new Pointer(featureBitsIN) });
  }

  public IID getIID()
  {
    return _iid;
  }

  public Object clone()
  {
    // Copies this proxy through the protected IUnknownImpl constructor.
    return new IQPiLicenseManagerImpl(this);
  }
}
