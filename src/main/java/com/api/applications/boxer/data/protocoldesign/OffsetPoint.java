package com.api.applications.boxer.data.protocoldesign;

/**
 * One field offset position; z stays null until a value is supplied, which tells "no z" apart from
 * a z of 0.
 */
public class OffsetPoint extends ProtocolMember implements IProtocolParameter {
	//Note1:: instead of using native type, 'double', we use its wrapper class Double because we want to keep some info whether 
	//Note1::         the value of z is actually changed or not
	//Note1::        using wrapper class keeps the value to be 'null' if the system doesn;t provide value
	private Double z=null;
	private double x, y;
	private int index;

	public OffsetPoint(AcquisitionProtocol protocol) {
		super(protocol);    
	}

	@Override
	public Object clone() {
		Object o = null;
		OffsetPoint op;
		try {
			// Clone copies x, y and index explicitly; z and the protocol reference come from the
			// shallow copy of super.clone.
			op = (OffsetPoint) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		op.x=this.x;
		op.y=this.y;
		op.index=this.index;
		return op;
	}

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		if(this.index!=index){
			this.index=index;
			addChangeCode("index", "Fields");
		}
	}

	public double getX() {
		return x;
	}
	public void setX(double x) {
		// Moves of 0.05 or less are stored but not logged as changes, for example 10.00 to 10.04.
		if (Math.abs(this.x - x ) > .05 ){
			//only register change if actual change > .05
			addChangeCode("x", "Fields");
		} 
		this.x = x;
	}
	public double getY() {
		return y;
	}
	public void setY(double y) {
		// Offset changes are stored to hundreds (microns)
		if (Math.abs(this.y - y ) > .05 ){
			addChangeCode("y", "Fields");
		} 
		this.y = y;
	}
	public Double getZ() 
	{
		return z;
	}
	public void setZ(Double z) {
		// Offset changes are stored to hundreds (microns)
		if (z != null) {
			// A change from null to any value is always logged; between two values only a
			// difference above 0.01 counts.
			if (this.z == null || Math.abs(this.z - z ) > .01 ) addChangeCode("z", "Fields");
		} 
		//-------------------------------------------------- 
		//Note0:: If new 'z' is actually 'null'
		//Note0:: and if old z value is NOT null, then set the z value as 'null' as the system 
		//Note0::  	should no *longer*  save its z positions 
		//Note1:: If old z value is 'null'
		//Note1:: 	 - and if new 'z' value is actually NOT null. In this case 'z' is not 'null' and its value is used to save 'z' positions. Again, the system should *start* saving z positions.
		//-------------------------------------------------- 
		else if(this.z != z) addChangeCode("z", "Fields");
		this.z = z;
	}




	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + index;
		long temp;
		temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		// A null z adds nothing to the hash, matching equals, where two null z values are equal.
		if(z!=null){
			temp = Double.doubleToLongBits(z);
			result = prime * result + (int) (temp ^ (temp >>> 32));
		}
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
		OffsetPoint other = (OffsetPoint) obj;
		if (index != other.index)
			return false;
		if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x))
			return false;
		if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y))
			return false;
		// Skipped when both z are null; a single null makes them unequal before the unboxing below
		// could run.
		if( !(this.z == null && other.z == null) ) {
			if ( this.z != null && other.z==null) 	
				return false;
			if( this.z==null && other.z!=null)
				return false;
			if (Double.doubleToLongBits(z) != Double.doubleToLongBits(other.z))
				return false;
		}
		return true;
	}
	

}
