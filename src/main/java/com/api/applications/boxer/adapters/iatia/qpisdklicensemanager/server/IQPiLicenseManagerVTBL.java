/*
 * Exposes a Java object to native COM callers as the license manager interface. After IUnknownVTBL
 * installs the base entries, six callbacks are appended in the same order that
 * IQPiLicenseManagerImpl uses for slots 3 to 8, each with an HResult return.
 */
package com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.server;

import com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.QPiLicenseState;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.CoInterfaceVTBL;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

public class IQPiLicenseManagerVTBL extends IUnknownVTBL
{
  /**
   * SetLicenseCode receives a const pointer to UInt16 plus a UInt32, while each getter receives a
   * single out-pointer, including a QPiLicenseState pointer for getLicenseState.
   */
  public IQPiLicenseManagerVTBL(CoClassMetaInfo coClass)
  {
    // Builds the base table for this coclass first, since addMembers can only append to it.
    super(coClass);

    // Callbacks follow the COM interface's vtable order, after the IUnknown entries
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[] {
        new CoInterfaceVTBL.VirtualMethodCallback(this, "setVendorID", new HResult(), new Parameter[] { new UInt16() }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "setLicenseCode", new HResult(), new Parameter[] { new Pointer.Const(new UInt16() ), new UInt32() }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "getLicenseState", new HResult(), new Parameter[] { new Pointer(new QPiLicenseState()) }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "getTrialDaysRemaining", new HResult(), new Parameter[] { new Pointer(new UInt32() ) }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "getTrialInvocationsRemaining", new HResult(), new Parameter[] { new Pointer(new UInt32() ) }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "getFeatureBits", new HResult(), new Parameter[] { new Pointer(new UInt8() ) }) });
  }
}
