/*
 * Native structure holding the DIC settings exchanged through IQPiDIC.setModalityParameters and
 * getModalityParameters. Each field is a JNIWrapper parameter object registered with the Structure
 * base in init. The getters and setters therefore read and write the same memory the native call
 * sees. The order of the list in init fixes the field layout.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality;

import com.jniwrapper.Parameter;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

//-----------------------------------------------------------------------------------------------
public class QPiDICParams extends Structure {

	private UInt32 _dwSize = new UInt32();
	private SingleFloat _fContrastAngle = new SingleFloat();
	private QPiDICIntensityModulationMode _dicimModulationMode = new QPiDICIntensityModulationMode();
	private SingleFloat _fAbsorption = new SingleFloat();
	private SingleFloat _fCombinerPrism = new SingleFloat();

	public QPiDICParams(
	) {
		init();
	}

	/**
	 * Each field is cloned before init, so the copy gets its own storage instead of sharing field
	 * objects with pSource.
	 */
	public QPiDICParams(final QPiDICParams pSource) {
		_dwSize = (UInt32)pSource._dwSize.clone();
		_fContrastAngle = (SingleFloat)pSource._fContrastAngle.clone();
		_dicimModulationMode = (QPiDICIntensityModulationMode)pSource._dicimModulationMode.clone();
		_fAbsorption = (SingleFloat)pSource._fAbsorption.clone();
		_fCombinerPrism = (SingleFloat)pSource._fCombinerPrism.clone();
		init();
	}

	private void init() {
		// The member order must stay as the native structure declares it, because moving one entry
		// shifts the offset of every later field. The short value 4 is passed to the base init
		// together with the member list.
		init(new Parameter[] {
				_dwSize
				, _fContrastAngle
				, _dicimModulationMode
				, _fAbsorption
				, _fCombinerPrism
		}, (short)4);
	}

	public long getDwSize() {
		return _dwSize.getValue();
	}

	public void setDwSize(long pDwSize) {
		_dwSize.setValue(pDwSize);
	}

	public double getFContrastAngle() {
		return _fContrastAngle.getValue();
	}

	public void setFContrastAngle(double pFContrastAngle) {
		_fContrastAngle.setValue(pFContrastAngle);
	}

	/**
	 * Returns the live field, so calling setValue on the result changes this structure directly.
	 */
	public QPiDICIntensityModulationMode getDicimModulationMode() {
		return _dicimModulationMode;
	}

	public void setDicimModulationMode(long pDicimModulationMode) {
		_dicimModulationMode.setValue(pDicimModulationMode);
	}

	public double getFAbsorption() {
		return _fAbsorption.getValue();
	}

	public void setFAbsorption(double pFAbsorption) {
		_fAbsorption.setValue(pFAbsorption);
	}

	public double getFCombinerPrism() {
		return _fCombinerPrism.getValue();
	}

	public void setFCombinerPrism(double pFCombinerPrism) {
		_fCombinerPrism.setValue(pFCombinerPrism);
	}

	public Object clone() {
		return new QPiDICParams(this);
	}
}
