/*
 * Holds the array of AcqWave entries for one time-series event, recording a "Time Series" change
 * code when a different array is set. equals and hashCode compare the arrays element by element,
 * and isEmptyAcqWavesList treats an array holding only null entries as empty.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.Arrays;

public class Event extends ProtocolMember implements IProtocolParameter	{

  private AcqWave acqWaves[];
    
  public Event( AcquisitionProtocol acqProtocol ) {
    super(acqProtocol);
  }
    
  @Override
  public Object clone()	{
    Event copy = null;
    try {
      copy = (Event)super.clone();
    } catch (CloneNotSupportedException e) { 
      throw new InternalError(e.toString());
    }
    // Array clone is shallow: the copy gets its own array holding the same AcqWave objects.
    copy.acqWaves = ( acqWaves != null ) ? acqWaves.clone() : null;
    return copy;
  }
	
  public AcqWave[] getAcqWaves() {
    return acqWaves;
  }

  public void setAcqWaves( AcqWave[] acqWaves ) {
    // Arrays.equals makes an equal-content array no change; the given array is stored as is, so
    // later edits to it show through.
    if ( ( this.acqWaves == null && acqWaves != null ) || ( this.acqWaves != null && !Arrays.equals( this.acqWaves, acqWaves ) ) ) {
      this.acqWaves = acqWaves;
      addChangeCode("acqWaves", "Time Series");
    }    
  }
  
  /**
   * True for null, for length zero, and when every slot is null; [null, w] gives false once the
   * loop reaches w.
   */
  public boolean isEmptyAcqWavesList() {
 
   boolean result = true;
   AcqWave[] waves = getAcqWaves();
    
    if (waves != null && waves.length > 0) {
      for (int i = 0; i < waves.length; i++) {
        if (waves[i] != null) {
          result = false;
          break;
        }
      }
      
    }
    return result;
  }


  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(acqWaves);
    return result;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Event other = (Event) obj;
    if (!Arrays.equals(acqWaves, other.acqWaves))
      return false;
    return true;
  }

     
}
