/*
 * Java view of a native COM interface for Fourier transforms over ComplexFloat image data: it is
 * set up with a width, height and fftPlanQuality, reads and writes plans named by a BStr, and
 * reports an optimum size. Overloads differ only in which argument is passed as an array, and a
 * failed native call surfaces as ComException.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Int32;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

public interface IQPiFFT extends IUnknown {

	public final static String INTERFACE_IDENTIFIER = "{E46E11A1-D541-44BB-9DFA-337433CDA1EF}";

	public void transform(ComplexFloat image, UInt32 direction, fftDirection fftResult) throws ComException;

	public void transform(ComplexFloat[] image, UInt32 direction, fftDirection fftResult) throws ComException;

	public void init(UInt32 width, UInt32 height, fftPlanQuality plan) throws ComException;

	public void readPlan(BStr planFile) throws ComException;

	public void writePlan(BStr planFile) throws ComException;

	public void getOptimumSize(UInt32 size, UInt32 optSize, Int32 ok) throws ComException;

	public void getOptimumSize(UInt32[] size, UInt32 optSize, Int32 ok) throws ComException;

	public void getOptimumSize(UInt32 size, UInt32[] optSize, Int32 ok) throws ComException;
}
