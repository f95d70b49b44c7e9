/*
 * Native structure holding one signed 64-bit field with 8-byte alignment; the getter and setter
 * move it as a Java long, and the copy constructor clones the field, so each clone changes apart
 * from its source.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class _LARGE_INTEGER extends Structure
{
 // Variables
  private  Int64 _quadPart; 
  
  // Functions
  public _LARGE_INTEGER() 
  {
    this._quadPart = new Int64();
    init();
  }
  
  public _LARGE_INTEGER(_LARGE_INTEGER rhs) 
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
    return new _LARGE_INTEGER(this);
  }
}
