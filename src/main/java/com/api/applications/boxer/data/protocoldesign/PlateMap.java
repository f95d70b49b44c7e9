/*
 * Holds the settings of one plate acquisition as eight sub-objects, each built in the constructor
 * for the same protocol. Four of them can be replaced through setters, which act only when the new
 * value differs from the current one. Each such replacement records a change code through the
 * inherited addChangeCode and then tells EventNotifier, with a reason, that the plate map of the
 * owning protocol changed. clone copies deeply, and equality, hashing and merge compatibility all
 * compare the same eight fields.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;

public class PlateMap extends ProtocolMember implements IProtocolParameter{
	private TimeSchedule timeSchedule;
	private PlateMapAcquisitionMode acquisitionMode;
	private ZDimensionParameters zdimensionParameters;
	private NamingConvention namingConvention;
	
	private AcquisitionMap acquisitionMap;
	private ControlMap controlMap;	
	private SegmentationParameters segmentationParameters;
	private LiquidHandling liquidHandling;	
	
	/**
	 * Every sub-object starts non-null and bound to the same protocol as this map, so each getter
	 * returns a usable instance right after construction.
	 */
	public PlateMap(AcquisitionProtocol protocol) {
		super(protocol);
		timeSchedule = new TimeSchedule(protocol);
	    acquisitionMode = new PlateMapAcquisitionMode(protocol);
	    zdimensionParameters = new ZDimensionParameters(protocol);
	    namingConvention = new NamingConvention(protocol);
        
	    acquisitionMap = new AcquisitionMap(protocol);
	    controlMap = new ControlMap(protocol);
	    segmentationParameters = new SegmentationParameters(protocol);
	    liquidHandling = new LiquidHandling(protocol);    
		
	}
	
	/**
	 * Deep copy: super.clone copies the fields shallowly, then each sub-object is replaced by its
	 * own clone, so edits to the copy do not reach the original; a null field stays null.
	 */
	public Object clone(){	       
        Object o = null;
        PlateMap clone = null;
        try {
            clone = (PlateMap) super.clone();
        } catch (CloneNotSupportedException e) {
            // A refused clone is turned into an unchecked error, so callers of clone need not
            // handle CloneNotSupportedException.
            throw new InternalError(e.toString());
        }

        clone.timeSchedule = timeSchedule != null ? (TimeSchedule)timeSchedule.clone() : null;    
        clone.acquisitionMode = acquisitionMode != null ? (PlateMapAcquisitionMode)acquisitionMode.clone() : null;
        clone.zdimensionParameters = zdimensionParameters != null ? (ZDimensionParameters)zdimensionParameters.clone() : null;     
        clone.namingConvention = namingConvention != null ? (NamingConvention)namingConvention.clone() : null;
        
        clone.acquisitionMap = acquisitionMap != null ? (AcquisitionMap)acquisitionMap.clone() : null;
        clone.controlMap = controlMap != null ? (ControlMap)controlMap.clone() : null;
        clone.segmentationParameters = segmentationParameters != null ? (SegmentationParameters)segmentationParameters.clone() : null;
        clone.liquidHandling = liquidHandling != null ? (LiquidHandling)liquidHandling.clone() : null;   
        
        // The copy still belongs to the same protocol as the original; only the sub-objects are
        // duplicated.
        clone.m_Protocol = m_Protocol;        
        return clone;
    } 
	
	/**
	 * Returns the held instance itself. Liquid handling, segmentation, z dimension and naming
	 * convention have no setter, so changes are made on the returned object and pass through no
	 * change code or plate map event here.
	 */
	public LiquidHandling  getLiquidHandling(){
		return liquidHandling;
	}
	
	
	public SegmentationParameters  getSegmentationParameters(){
		return segmentationParameters;
	}
	
	public TimeSchedule  getTimeSchedule(){
		return timeSchedule;
	}
	
	/**
	 * A change is counted when the old value is null and the new one is not, or when the old one
	 * is non-null and not equal to the new one. For example, null to null does nothing, while a
	 * set value replaced by null is a change because equals(null) is false. Only on a change are
	 * the field, the change code and the event updated, in that order, so listeners already see
	 * the new value.
	 */
	public void setTimeSchedule(TimeSchedule newTimeSchedule) {
		
		if (((timeSchedule == null) && (newTimeSchedule != null)) ||
			((timeSchedule != null) && (!timeSchedule.equals(newTimeSchedule)))) {
			timeSchedule = newTimeSchedule;
			// The second argument is the label passed with the change code; setAcquisitionMap and
			// setControlMap pass none.
			addChangeCode("timeSchedule", "Time Series");
			EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.NEW_TIME_SCHEDULE);
		}
		
	
	}	
	

	public PlateMapAcquisitionMode  getAcquisitionMode(){
		return acquisitionMode;
	}
	
	/**
	 * Same change test as setTimeSchedule; the event reason is NEW_ACQUISITION_MODE.
	 */
	public void setAcquisitionMode(PlateMapAcquisitionMode newAcquisitionMode) {
		
		if (((acquisitionMode == null) && (newAcquisitionMode != null)) ||
			((acquisitionMode != null) && (!acquisitionMode.equals(newAcquisitionMode)))) {
			acquisitionMode = newAcquisitionMode;
			addChangeCode("acquisitionMode", "Acquisition Options");
			EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.NEW_ACQUISITION_MODE);
		}
	}	
	
	public ZDimensionParameters  getZdimensionsParameters(){
		return zdimensionParameters;
	}
	
	public NamingConvention  getNamingConvention(){
		return namingConvention;
	}
	

	
	public AcquisitionMap getAcquisitionMap(){
		return acquisitionMap;
	}
	
	public void setAcquisitionMap(AcquisitionMap newAcquisitionMap) {
		
		if (((acquisitionMap == null) && (newAcquisitionMap != null)) ||
			((acquisitionMap != null) && (!acquisitionMap.equals(newAcquisitionMap)))) {
			acquisitionMap = newAcquisitionMap;
			addChangeCode("acquisitionMap");
			EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.NEW_ACQUISITION_MAP);
		}
	}	
	
	public ControlMap  getControlMap(){
		return controlMap;
	}
	
	
	public void setControlMap(ControlMap newControlMap) {

		if (((controlMap == null) && (newControlMap != null)) ||
			((controlMap != null) && (!controlMap.equals(newControlMap)))) {
			controlMap = newControlMap;
			addChangeCode("controlMap");
			EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.NEW_CONTROL_MAP);
		}	
	}	
	
	/**
	 * Combines the eight fields in a fixed order with multiplier 31, and a null field adds 0. With
	 * every field null the result is 31 to the eighth power, wrapped to int range. It uses the
	 * same fields as equals, so equal maps hash alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((acquisitionMap == null) ? 0 : acquisitionMap.hashCode());
		result = prime * result
				+ ((controlMap == null) ? 0 : controlMap.hashCode());
		result = prime * result
				+ ((acquisitionMode == null) ? 0 : acquisitionMode.hashCode());
		result = prime * result
				+ ((liquidHandling == null) ? 0 : liquidHandling.hashCode());
		result = prime * result
				+ ((namingConvention == null) ? 0 : namingConvention.hashCode());
		result = prime
				* result
				+ ((segmentationParameters == null) ? 0 : segmentationParameters
						.hashCode());
		result = prime * result
				+ ((timeSchedule == null) ? 0 : timeSchedule.hashCode());
		result = prime
				* result
				+ ((zdimensionParameters == null) ? 0 : zdimensionParameters
						.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same class, not a subclass, then compares each field, treating two
	 * nulls as equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PlateMap other = (PlateMap) obj;
		if (acquisitionMap == null) {
			if (other.acquisitionMap != null)
				return false;
		} else if (!acquisitionMap.equals(other.acquisitionMap))
			return false;
		if (controlMap == null) {
			if (other.controlMap != null)
				return false;
		} else if (!controlMap.equals(other.controlMap))
			return false;
		if (acquisitionMode == null) {
			if (other.acquisitionMode != null)
				return false;
		} else if (!acquisitionMode.equals(other.acquisitionMode))
			return false;
		if (liquidHandling == null) {
			if (other.liquidHandling != null)
				return false;
		} else if (!liquidHandling.equals(other.liquidHandling))
			return false;
		if (namingConvention == null) {
			if (other.namingConvention != null)
				return false;
		} else if (!namingConvention.equals(other.namingConvention))
			return false;
		if (segmentationParameters == null) {
			if (other.segmentationParameters != null)
				return false;
		} else if (!segmentationParameters.equals(other.segmentationParameters))
			return false;
		if (timeSchedule == null) {
			if (other.timeSchedule != null)
				return false;
		} else if (!timeSchedule.equals(other.timeSchedule))
			return false;
		if (zdimensionParameters == null) {
			if (other.zdimensionParameters != null)
				return false;
		} else if (!zdimensionParameters.equals(other.zdimensionParameters))
			return false;
		return true;
	}
	
	/**
	 * Same checks as equals, except the time schedule, which only has to pass its own
	 * isMergeCompatible test rather than be equal. So two maps that differ only in time schedule
	 * can still be merge compatible.
	 */
	public boolean isMergeCompatible(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PlateMap other = (PlateMap) obj;
		if (acquisitionMap == null) {
			if (other.acquisitionMap != null)
				return false;
		} else if (!acquisitionMap.equals(other.acquisitionMap))
			return false;
		if (controlMap == null) {
			if (other.controlMap != null)
				return false;
		} else if (!controlMap.equals(other.controlMap))
			return false;
		if (acquisitionMode == null) {
			if (other.acquisitionMode != null)
				return false;
		} else if (!acquisitionMode.equals(other.acquisitionMode))
			return false;
		if (liquidHandling == null) {
			if (other.liquidHandling != null)
				return false;
		} else if (!liquidHandling.equals(other.liquidHandling))
			return false;
		if (namingConvention == null) {
			if (other.namingConvention != null)
				return false;
		} else if (!namingConvention.equals(other.namingConvention))
			return false;
		if (segmentationParameters == null) {
			if (other.segmentationParameters != null)
				return false;
		} else if (!segmentationParameters.equals(other.segmentationParameters))
			return false;
		if (!timeSchedule.isMergeCompatible(other.timeSchedule))
			return false;
		if (zdimensionParameters == null) {
			if (other.zdimensionParameters != null)
				return false;
		} else if (!zdimensionParameters.equals(other.zdimensionParameters))
			return false;
		return true;
	}
	
	
}
