/*
 * Groups five acquisition-mode settings of a plate map (layout, field offsets, direction, spacing,
 * shifting), each created in the constructor for the protocol. Setters replace a sub-object only
 * when it differs from the current one and then record a change code. Only two of them, for field
 * offsets and direction, also raise a plate map event. clone copies deeply, and equals and
 * hashCode compare the same five fields.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;

public class PlateMapAcquisitionMode extends ProtocolMember implements IProtocolParameter{
    
	private Layout layout;
	private FieldOffsets fieldOffsets;
	private Direction direction;
	private Spacing spacing;	
	private Shifting shifting;
		
	public PlateMapAcquisitionMode(AcquisitionProtocol protocol) {
		super(protocol);
		direction = new Direction(protocol);
		layout = new Layout(protocol);
		spacing = new Spacing(protocol);
		shifting = new Shifting(protocol);
		fieldOffsets = new FieldOffsets(protocol);		
	}
	
	/**
	 * super.clone gives a shallow copy, then each of the five sub-objects is cloned so the copy
	 * can be edited alone; the protocol reference stays shared.
	 */
	public Object clone(){
	       
        Object o = null;
        PlateMapAcquisitionMode clone = null;
        try {
            clone = (PlateMapAcquisitionMode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }

        clone.layout = layout != null ? (Layout)layout.clone() : null;    
        clone.fieldOffsets = fieldOffsets != null ? (FieldOffsets)fieldOffsets.clone() : null;
        clone.direction = direction != null ? (Direction)direction.clone() : null;     
        clone.spacing = spacing != null ? (Spacing)spacing.clone() : null;
        clone.shifting = shifting != null ? (Shifting)shifting.clone() : null;
        
        clone.m_Protocol = m_Protocol;        
        return clone;
    }
	
	public Layout  getLayout(){
		return layout;
	}	

	/**
	 * A change is a null field becoming non-null, or a non-null field that is not equal to the new
	 * value. This setter records the change code but sends no event, and so do setSpacing and
	 * setShifting.
	 */
	public void setLayout(Layout newLayout) {
		if (((layout == null) && (newLayout != null)) ||
			((layout != null) && (!layout.equals(newLayout)))) {

			layout = newLayout;
			addChangeCode("layout");
		}	
	}	

	
	public FieldOffsets getFieldOffsets(){
		return fieldOffsets;
	}

	public void setFieldOffsets(FieldOffsets newFieldOffsets) {

		if (((fieldOffsets == null) && (newFieldOffsets != null)) ||
			((fieldOffsets != null) && (!fieldOffsets.equals(newFieldOffsets)))) {

			fieldOffsets = newFieldOffsets;
			addChangeCode("fieldOffsets");
			// Field offset changes are announced with their own reason, NEW_FIELD_OFFSETS.
			EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.NEW_FIELD_OFFSETS);
		}
		
		
	}	
	
	public Direction  getDirection(){
		return direction;
	}	
	
	public void setDirection(Direction newDirection) {
		
		if (((direction == null) && (newDirection != null)) ||
			((direction != null) && (!direction.equals(newDirection)))) {
			direction = newDirection;
			addChangeCode("direction", "Acquisition Options");
			// A direction change is reported with the same reason and label that PlateMap uses
			// when its whole acquisition mode is replaced.
			EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.NEW_ACQUISITION_MODE);
		}
	}	

	public Spacing  getSpacing(){
		return spacing;
	}

	public void setSpacing(Spacing newSpacing) {

		if (((spacing == null) && (newSpacing != null)) ||
			((spacing != null) && (!spacing.equals(newSpacing)))) {

			spacing = newSpacing;
			addChangeCode("spacing", "Fields");
		}
		
		
	}		
	
	public Shifting  getShifting(){
		return shifting;
	}
	
	
	public void setShifting(Shifting newShifting) {

		if (((shifting == null) && (newShifting != null)) ||
			((shifting != null) && (!shifting.equals(newShifting)))) {

			shifting = newShifting;
			addChangeCode("shifting");
		}
		
		
	}	
	/**
	 * Hashes the fields in alphabetical order with multiplier 31, with null counting as 0. The
	 * field set must stay the same as in equals so that equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((direction == null) ? 0 : direction.hashCode());
		result = PRIME * result + ((fieldOffsets == null) ? 0 : fieldOffsets.hashCode());
		result = PRIME * result + ((layout == null) ? 0 : layout.hashCode());
		result = PRIME * result + ((shifting == null) ? 0 : shifting.hashCode());
		result = PRIME * result + ((spacing == null) ? 0 : spacing.hashCode());
		return result;
	}

	/**
	 * Needs exactly the same class, then compares the five fields, with two nulls counting as
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PlateMapAcquisitionMode other = (PlateMapAcquisitionMode) obj;
		if (direction == null) {
			if (other.direction != null)
				return false;
		}
		else if (!direction.equals(other.direction))
			return false;
		if (fieldOffsets == null) {
			if (other.fieldOffsets != null)
				return false;
		}
		else if (!fieldOffsets.equals(other.fieldOffsets))
			return false;
		if (layout == null) {
			if (other.layout != null)
				return false;
		}
		else if (!layout.equals(other.layout))
			return false;
		if (shifting == null) {
			if (other.shifting != null)
				return false;
		}
		else if (!shifting.equals(other.shifting))
			return false;
		if (spacing == null) {
			if (other.spacing != null)
				return false;
		}
		else if (!spacing.equals(other.spacing))
			return false;
		return true;
	}

	


	
}
