/*
 * COM enumeration with two constants, fftForward as 0 and fftBackward as 1; it is the type of the
 * last argument of IQPiFFT.transform, and clone passes this instance to the copy constructor.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

public class fftDirection extends ComEnumeration {

	public static final int fftForward = 0;
	public static final int fftBackward = 1;

	public fftDirection() {
		super();
	}

	public fftDirection(long enumerationValue) {
		super(enumerationValue);
	}

	public fftDirection(IntegerParameter enumeration) {
		super(enumeration);
	}

	@Override
	public Object clone() {
		return new fftDirection(this);
	}
}
