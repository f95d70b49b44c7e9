/*
 * Maps a native structure of two single-precision floats, real part then imaginary part, with
 * 4-byte alignment; IQPiFFT.transform takes it as image data, and the copy constructor and clone
 * clone both fields.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Parameter;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;

public class ComplexFloat extends Structure {

	private SingleFloat _real;
	private SingleFloat _imag;

	public ComplexFloat() {
		_real = new SingleFloat();
		_imag = new SingleFloat();
		init();
	}

	public ComplexFloat(ComplexFloat rhs) {
		_real = (SingleFloat) rhs._real.clone();
		_imag = (SingleFloat) rhs._imag.clone();
		init();
	}

	private void init() {
		init(new Parameter[] {
			_real, _imag
		}, (short) 4);
	}

	public double getReal() {
		return _real.getValue();
	}

	/**
	 * The value is stored as a 32-bit float, so setting 0.1 reads back as about 0.10000000149.
	 */
	public void setReal(double real) {
		_real.setValue(real);
	}

	public double getImag() {
		return _imag.getValue();
	}

	public void setImag(double imag) {
		_imag.setValue(imag);
	}

	@Override
	public Object clone() {
		return new ComplexFloat(this);
	}
}
