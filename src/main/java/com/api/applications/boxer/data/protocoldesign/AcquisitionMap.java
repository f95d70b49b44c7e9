/*
 * Holds the set of Exclude entries for a protocol's plate map and reports changes to it.
 * setExcludes records an "excludes" change code and fires a plate-map event only when the value
 * actually differs, and clone, equals and hashCode all work from that one field.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;

import java.util.HashSet;



public class AcquisitionMap extends ProtocolMember implements IProtocolParameter {
    
    /**
     * May stay null until set; equals treats null and an empty set as different values.
     */
    private HashSet<Exclude> excludes;

    
    public AcquisitionMap ( AcquisitionProtocol protocol ) {
        super( protocol );
    }

    @Override
    public Object clone() {
        AcquisitionMap newValue;
        try {
            newValue = (AcquisitionMap)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        // Copies the set so the clone can add or remove entries without touching this one; the
        // Exclude elements themselves are shared by both.
        newValue.excludes = this.excludes != null ? new HashSet<Exclude>(this.excludes) : null;
        newValue.m_Protocol = m_Protocol;
        return newValue;
    }

    public HashSet<Exclude> getExcludes() {
        return excludes;
    }

    public void setExcludes( HashSet<Exclude> excludes) {
        // Null-safe difference test: null replaced by null does nothing, while a set replaced by
        // null counts as a change and fires the event. The reference is stored as given, not
        // copied.
        if ( (this.excludes == null && excludes != null) ||
                (this.excludes != null && !this.excludes.equals(excludes)) ) {
            this.excludes = excludes;
            this.addChangeCode("excludes");
            EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.EXCLUDES_CHANGED);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((excludes == null) ? 0 : excludes.hashCode());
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
        AcquisitionMap other = (AcquisitionMap) obj;
        if (excludes == null) {
            if (other.excludes != null)
                return false;
        } else if (!excludes.equals(other.excludes))
            return false;
        return true;
    }
    

    
}
