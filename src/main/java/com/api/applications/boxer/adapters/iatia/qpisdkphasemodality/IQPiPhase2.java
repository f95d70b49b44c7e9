/*
 * Extends the phase interface with FFT plan settings: a fftPlanQuality is set and read, and a plan
 * is loaded or saved at a location given as a BStr, under its own interface identifier.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.ComException;

public interface IQPiPhase2 extends IQPiPhase {

	public final static String INTERFACE_IDENTIFIER = "{80D15F1D-14A8-4015-940A-F4843ACB9F0A}";

	public void setFftPlanQuality(fftPlanQuality getFftPlanQuality) throws ComException;

	public fftPlanQuality getFftPlanQuality() throws ComException;

	public void loadFftPlan(BStr bStr) throws ComException;

	public void saveFftPlan(BStr bStr) throws ComException;
}
