/*
 * Declares the client view of a COM license manager. Two setters pass a vendor ID and a license
 * code in, and the other queries fill a caller-supplied holder with the license state, trial days
 * or invocations left, or feature bits. Every query has a single-value and an array overload, and
 * every method reports failure by throwing ComException.
 */
package com.api.applications.boxer.adapters.iatia.qpisdklicensemanager;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

public abstract interface IQPiLicenseManager extends IUnknown
{
  /**
   * Must equal the IID in IQPiLicenseManagerImpl, since that is the one queryInterface requests.
   */
  public static final String INTERFACE_IDENTIFIER = "{310C3E67-8017-49EB-959F-C1E788D7176B}";

  public abstract void setVendorID(UInt16 vendorID)
    throws ComException;

  public abstract void setLicenseCode(Pointer licenseCode, UInt32 licenseCodeLen)
    throws ComException;

  public abstract void setLicenseCode(UInt16[] licenseCode, UInt32 licenseCodeLen)
    throws ComException;

  public abstract void getLicenseState(QPiLicenseState state)
    throws ComException;

  public abstract void getLicenseState(QPiLicenseState[] state)
    throws ComException;

  public abstract void getTrialDaysRemaining(UInt32 daysRemaining)
    throws ComException;

  public abstract void getTrialDaysRemaining(UInt32[] daysRemaining)
    throws ComException;

  public abstract void getTrialInvocationsRemaining(UInt32 invocationsRemaining)
    throws ComException;

  public abstract void getTrialInvocationsRemaining(UInt32[] invocationsRemaining)
    throws ComException;

  public abstract void getFeatureBits(UInt8 featureBits)
    throws ComException;

  public abstract void getFeatureBits(UInt8[] featureBits)
    throws ComException;
}
