/*
 * Holds the dispense step of a liquid-handling event: volume, delay, flow rate, height, off-center
 * and contact flags, and optional mixing with its cycle count and volume. Each setter changes a
 * field and records a change code under "Liquid Handling" only when the new value differs. clone,
 * equals and hashCode first defer to the parent class and then cover all nine dispense fields, so
 * parent state takes part in copying and comparison.
 */
package com.api.applications.boxer.data.protocoldesign;

/***
   @Description
     
  This class describes the dispense property.
*/

public class Dispense extends ProtocolLiquidHandlingEvent implements Cloneable {

  private boolean contact_dispensing; 
  private int volume_ul;
  private int delay_sec; 
  private int flow_rate; 
  private double dispense_height_MM;
  private boolean dispense_off_center;
  private boolean mixing;
  private int mixing_cycles;
  private int mixingvolume_ul;
  
  public Dispense( AcquisitionProtocol acqProtocol ) {
    super( acqProtocol );
  }

  /**
   * super.clone is called without a try block, so the parent's clone declares no checked
   * exception; the assignments then carry each dispense value over to the copy.
   */
  @Override
  public Object clone()  {
    Dispense copy = (Dispense) super.clone();
    copy.contact_dispensing = this.contact_dispensing;
    copy.volume_ul = this.volume_ul;
    copy.delay_sec = this.delay_sec;
    copy.flow_rate = this.flow_rate;
    copy.dispense_height_MM = this.dispense_height_MM;
    copy.dispense_off_center = this.dispense_off_center;
    copy.mixing = this.mixing;
    copy.mixing_cycles = this.mixing_cycles;
    copy.mixingvolume_ul = this.mixingvolume_ul;
    return copy;
  }
 
  @Override	
  public boolean equals(Object obj)    {
    if (this == obj)
			return true;
		// The parent comparison runs first; only if it accepts does the class check run, which
		// keeps a Dispense from equaling an object of any other class.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Dispense other = (Dispense) obj;
		if (this.contact_dispensing != other.contact_dispensing)
			return false;
		if (this.delay_sec != other.delay_sec)
			return false;
		// Heights are compared by bit pattern, as in hashCode: NaN equals NaN, while 0.0 and -0.0
		// differ.
		if (Double.doubleToLongBits(this.dispense_height_MM) != Double
				.doubleToLongBits(other.dispense_height_MM))
			return false;
		if (this.dispense_off_center != other.dispense_off_center)
			return false;
		if (this.flow_rate != other.flow_rate)
			return false;
		if (this.volume_ul != other.volume_ul)
			return false;
		if (this.mixingvolume_ul != other.mixingvolume_ul)
			return false;
		if (this.mixing != other.mixing)
			return false;
		if (this.mixing_cycles != other.mixing_cycles)
			return false;
		return true;
	}
  
	public int getDelay_sec() {
    return delay_sec;
  }
    
  public double getDispense_height_MM()    {
    return dispense_height_MM;
  }

  public int getFlow_rate()  {
    return flow_rate;
  }

  public int getMixingCycles() {
    return mixing_cycles;
  }

  public int getMixingVolume_ul() {
    return mixingvolume_ul;
  }

  public int getVolume_ul() {
    return volume_ul;
  }

  @Override
  public int hashCode()  {
    final int prime = 31;
    // Starting from the parent hash lets parent fields count too; booleans add 1231 or 1237, and
    // the height's 64 bits are folded to 32 by XOR of its halves.
    int result = super.hashCode();
    result = prime * result + (contact_dispensing ? 1231 : 1237);
    result = prime * result + (mixing ? 1231 : 1237);
    result = prime * result + delay_sec;
    long temp;
    temp = Double.doubleToLongBits(dispense_height_MM);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + (dispense_off_center ? 1231 : 1237);
    result = prime * result + flow_rate;
    result = prime * result + volume_ul;
    result = prime * result + mixingvolume_ul;
    result = prime * result + mixing_cycles;
    return result;
  }

  public boolean isContact_dispensing()	{
    return contact_dispensing;
  }

  public boolean isDispense_off_center()  {
    return dispense_off_center;
  }

  public boolean isMixing()  {
    return mixing;
  }
  
  public void setContact_dispensing(boolean contact_dispensing) {
    if (this.contact_dispensing != contact_dispensing) {
      this.contact_dispensing = contact_dispensing;
      addChangeCode("contact_dispensing", "Liquid Handling");
    }
  }

  public void setDelay_sec(int delay_sec)    {
    if (this.delay_sec != delay_sec) {
      this.delay_sec = delay_sec;
     addChangeCode("delay_sec", "Liquid Handling");
    }
  }

  /**
   * No range check: any height, including a negative one, is stored as given.
   */
  public void setDispense_height_MM(double dispense_height_MM) {
    if (this.dispense_height_MM != dispense_height_MM) {
      this.dispense_height_MM = dispense_height_MM;
      addChangeCode("dispense_height_MM", "Liquid Handling");
    }
  }

  public void setDispense_off_center(boolean dispense_off_center)  {
    if (this.dispense_off_center != dispense_off_center) {
      this.dispense_off_center = dispense_off_center;
      addChangeCode("dispense_off_center", "Liquid Handling");
    }
  }

  public void setFlow_rate(int flow_rate)    {
    if (this.flow_rate != flow_rate) {
      this.flow_rate = flow_rate;
      addChangeCode("flow_rate", "Liquid Handling");
    }
  }

  /**
   * Turning mixing off leaves mixing_cycles and mixingvolume_ul as they were; they are still
   * compared and hashed.
   */
  public void setMixing(boolean mixing) {
    if (this.mixing != mixing) {
      this.mixing = mixing;
      addChangeCode("mixing", "Liquid Handling");
    }
  }

  public void setMixingCycles(int mixing_cycles) {
    if (this.mixing_cycles != mixing_cycles) {
      this.mixing_cycles = mixing_cycles;
      addChangeCode("mixing_cycles", "Liquid Handling");
    }
  }

  /**
   * Volumes are whole numbers, so a fractional amount cannot be stored here.
   */
  public void setVolume_ul(int volume_ul) {
    if (this.volume_ul != volume_ul) {
      this.volume_ul = volume_ul;
      addChangeCode("volume_ul", "Liquid Handling");
    }
  }

  public void setMixingVolume_ul(int mixingvolume_ul) {
    if (this.mixingvolume_ul != mixingvolume_ul) {
      this.mixingvolume_ul = mixingvolume_ul;
      addChangeCode("mixingvolume_ul", "Liquid Handling");
    }
    
  }
}
