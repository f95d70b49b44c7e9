/*
 * Native structure holding one 64-bit field, declared as Int64, with 8-byte alignment; getQuadPart
 * and setQuadPart exchange it as a Java long, and clone builds a separate copy through the copy
 * constructor.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class _ULARGE_INTEGER extends Structure
{
 // Variables
  private  Int64 _quadPart; 
  
  // Functions
  public _ULARGE_INTEGER() 
  {
    this._quadPart = new Int64();
    init();
  }
  
  public _ULARGE_INTEGER(_ULARGE_INTEGER rhs) 
  {
    this._quadPart = (Int64) rhs._quadPart.clone();
    init();
  }
  
  private void init() 
  {
    init(new Parameter[] {
      _quadPart
    }, (short)8);
  }

  // get
  public long getQuadPart() {
    return this._quadPart.getValue();
  }

  // set
  public void setQuadPart(long value) {
    this._quadPart.setValue(value);
  }

  public  Object clone() 
  {
    return new _ULARGE_INTEGER(this);
  }
}
