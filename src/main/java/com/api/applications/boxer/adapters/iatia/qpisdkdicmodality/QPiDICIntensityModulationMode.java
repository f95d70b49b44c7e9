/*
 * COM enumeration for the DIC intensity modulation mode, used as a field of QPiDICParams; the
 * three constants are the raw values stored through setValue.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

///Defines intensity modulation mode used in Differential Interference Contrast modality.
//-----------------------------------------------------------------------------------------------
public class QPiDICIntensityModulationMode extends ComEnumeration {

	/**
	 * These ints are the values QPiDICParams.setDicimModulationMode takes.
	 */
	public static final int dicimDisabled = 0;
	public static final int dicimStandard = 1;
	public static final int dicimScaled = 2;

	public QPiDICIntensityModulationMode() {
	}

	public QPiDICIntensityModulationMode(final long pVal) {
		super(pVal);
	}

	public QPiDICIntensityModulationMode(final IntegerParameter pSource) {
		super(pSource);
	}

	public Object clone() {
		return new QPiDICIntensityModulationMode(this);
	}
}
