/*
 * Holds a protocol's control-well assignments as a map from a string key to a ControlWellType,
 * with change tracking through the inherited addChangeCode and a plate-map notification when the
 * whole map is replaced. clone makes a copy for the same protocol, while propagate builds a map
 * for a related protocol, cloning each type and turning NEVER into NEVER_RS. Writes through the
 * map returned by getControlWells record no change and send no event; only setControlMap does
 * both.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.icsconnector.data.ControlWellFunction;
import com.api.icsconnector.data.ControlWellType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* This class represents a map of control wells to be used in a plate.  Each entry of the map is associated with a ControlWellType.
**/
  public class ControlMap extends ProtocolMember implements IProtocolParameter	{
    /**
     * Never null after construction, but setControlMap can set it to null, and equals, hashCode
     * and clone allow for that.
     */
    private HashMap<String,ControlWellType> controlMap;
   
    public ControlMap( AcquisitionProtocol acqProtocol ) {
      super(acqProtocol);
      controlMap =  new HashMap<String, ControlWellType>();
    }
    
    @Override
    public Object clone()	{
      ControlMap copy = null;
      try {
        copy = (ControlMap)super.clone();
      } catch (CloneNotSupportedException e) { throw new InternalError(e.toString()); }
      
      // The new HashMap gives the copy its own key set, but both maps still point at the same
      // ControlWellType objects.
      copy.controlMap = controlMap != null ? new HashMap<String, ControlWellType>(controlMap) : null;
      copy.m_Protocol = m_Protocol;
      return copy;
    }
    
    /**
     * Returns the live map, so callers can add or remove wells directly; propagate fills its
     * result this way.
     */
    public  HashMap<String,ControlWellType> getControlWells() {
      return controlMap;
      
    }
    
    /**
     * Equal types collapse into one entry, so three wells sharing one type yield a set of size
     * one.
     */
    public Set<ControlWellType> getControlWellTypes(){
       return new HashSet<ControlWellType>(controlMap.values());
    }
    
    public void setControlMap(HashMap<String,ControlWellType> controlMap) {
        // The passed map is stored as is, not copied; an equal map, or null over null, changes
        // nothing and fires no event.
        if ( ( this.controlMap == null && controlMap != null ) || ( this.controlMap != null && !this.controlMap.equals(controlMap) ) ) {
          this.controlMap = controlMap;
          addChangeCode("controlMap");
          EventNotifier.getInstance().notifyPlateMapChanged( m_Protocol, PlateMapEvent.Reason.NEW_CONTROL_MAP );
        }
    }
  
    /**
     * A point-list protocol gets an empty map. Otherwise the puts go straight into the new map, so
     * propagate itself records no change code and sends no event.
     */
    public ControlMap propagate(AcquisitionProtocol relatedProtocol)    {
      ControlMap newMap = new ControlMap(relatedProtocol);
      if (relatedProtocol.isPointList())
        return newMap;
      for (Map.Entry<String, ControlWellType>entry : controlMap.entrySet())  {
        ControlWellType newType = (ControlWellType) entry.getValue().clone();
        if (newType.m_Function == ControlWellFunction.NEVER)
          newType.m_Function = ControlWellFunction.NEVER_RS;
        newMap.getControlWells().put(entry.getKey(), newType);
      }
      return newMap;
    }


    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result
          + ((controlMap == null) ? 0 : controlMap.hashCode());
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
      ControlMap other = (ControlMap) obj;
      if (controlMap == null) {
        if (other.controlMap != null)
          return false;
      } else if (!controlMap.equals(other.controlMap))
        return false;
      return true;
    }
}
