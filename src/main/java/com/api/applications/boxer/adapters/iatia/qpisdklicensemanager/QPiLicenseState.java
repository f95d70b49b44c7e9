/*
 * Holds the license state value that getLicenseState writes back.
 */
package com.api.applications.boxer.adapters.iatia.qpisdklicensemanager;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

public class QPiLicenseState extends ComEnumeration
{
  /**
   * Compare the held value against these four codes, 0 through 3.
   */
  public static final int lsUnlicensed = 0;
  public static final int lsFullLicense = 1;
  public static final int lsTimedTrialLicense = 2;
  public static final int lsInvocationTrialLicense = 3;

  public QPiLicenseState()
  {
  }

  public QPiLicenseState(long l)
  {
    super(l);
  }

  /**
   * Copies from another integer parameter; clone relies on this.
   */
  public QPiLicenseState(IntegerParameter sourceInteger)
  {
    super(sourceInteger);
  }

  public Object clone()
  {
    return new QPiLicenseState(this);
  }
}
