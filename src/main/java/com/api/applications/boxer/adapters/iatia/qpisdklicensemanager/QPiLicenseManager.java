/*
 * Gives two ways to obtain an IQPiLicenseManager: create makes a new COM instance of this class ID
 * and runs it, while queryInterface asks an existing COM object for the interface.
 */
package com.api.applications.boxer.adapters.iatia.qpisdklicensemanager;

import com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.impl.IQPiLicenseManagerImpl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.CoClass;
import com.jniwrapper.win32.ole.OleFunctions;

public class QPiLicenseManager extends CoClass
{
  public static final CLSID CLASS_ID = CLSID.create("{7F0FE1B7-EF9C-4B46-94E9-724942CB9BF3}");

  public QPiLicenseManager()
  {
  }

  public QPiLicenseManager(QPiLicenseManager pointer)
  {
    super(pointer);
  }

  public static IQPiLicenseManager create(ClsCtx clsctx)
    throws ComException
  {
    IQPiLicenseManager object = new IQPiLicenseManagerImpl(CLASS_ID, clsctx);
    // Puts the new object into the running state before it is handed back to the caller.
    OleFunctions.oleRun(object);
    return object;
  }

  public static IQPiLicenseManager queryInterface(IUnknown iUnknown)
    throws ComException
  {
    IQPiLicenseManagerImpl object = new IQPiLicenseManagerImpl();
    // Fills the empty wrapper by asking for the interface's IID; a failed query surfaces as
    // ComException.
    iUnknown.queryInterface(object.getIID(), object);
    return object;
  }

  public CLSID getCLSID()
  {
    return CLASS_ID;
  }

  public Object clone()
  {
    return new QPiLicenseManager(this);
  }
}
