/*
 * COM enumeration of three plan-quality levels, fftPlanLow as 0 through fftPlanHigh as 2; it is
 * passed to IQPiFFT.init and to the IQPiPhase2 setter, returned by its getter, and clone copies it
 * through the copy constructor.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

public class fftPlanQuality extends ComEnumeration {

	public static final int fftPlanLow = 0;
	public static final int fftPlanMedium = 1;
	public static final int fftPlanHigh = 2;

	public fftPlanQuality() {
		super();
	}

	public fftPlanQuality(long enumerationValue) {
		super(enumerationValue);
	}

	public fftPlanQuality(IntegerParameter enumeration) {
		super(enumeration);
	}

	@Override
	public Object clone() {
		return new fftPlanQuality(this);
	}
}
