/*
 * COM enumeration of three microscope kinds numbered 0 to 2; the long and IntegerParameter
 * constructors set the value, clone passes this instance to the copy constructor, and
 * QPiPhaseParams holds one as a field.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

public class QPiMicroscopeType extends ComEnumeration {

	public static final int mtTransmittedOptical = 0;
	public static final int mtReflectedOptical = 1;
	public static final int mtTEM = 2;

	public QPiMicroscopeType() {
		super();
	}

	public QPiMicroscopeType(long value) {
		super(value);
	}

	public QPiMicroscopeType(IntegerParameter rhs) {
		super(rhs);
	}

	@Override
	public Object clone() {
		return new QPiMicroscopeType(this);
	}
}
