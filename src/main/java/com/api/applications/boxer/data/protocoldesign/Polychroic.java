/*
 * Holds the name and id of a polychroic for a protocol, set only through the constructor, with
 * value equality on both fields.
 */
package com.api.applications.boxer.data.protocoldesign;

public class Polychroic extends ProtocolMember implements IProtocolParameter{
	private String name;
	private String id;
	
	public Polychroic(AcquisitionProtocol protocol) {
		super(protocol);
	}

	public Polychroic(AcquisitionProtocol protocol, String name, String id) {
		super(protocol);
		this.name = name;
		this.id = id;
	}

	/**
	 * The copy gets a distinct String for the name, while the id keeps the reference copied by
	 * super.clone; String is immutable, so neither can be changed through the other.
	 */
	public Object clone() {		       
        Object o = null;
        Polychroic clone = null;
        try {
            clone = (Polychroic) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }

        clone.name = name != null ? new String(name): null;
        
        return clone;
    } 	
	
	public String getName(){
		return name;
	}
	
	
	public String getId(){
		return id;
	}
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Two instances are equal when the class is exactly the same and both id and name match, nulls
	 * matching nulls.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Polychroic other = (Polychroic) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
}
