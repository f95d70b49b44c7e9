package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.LaserAutoFocus;

/**
 * Event to indicate a hardware auto focus property has changed.
 */
public class HwafEvent extends ProtocolPropertyEvent {

    /**
     * NONE means the offset is enabled; every other value gives a reason it is disabled.
     */
    public static enum DisabledReason {
        NONE,
        NORMAL,
        NO_OBJECTIVE,
        SWAF_ENABLED
    }
    
    private LaserAutoFocus m_Focus;
    /**
     * Holds a disabled reason despite the field name; null makes getOffsetEnabled false.
     */
    private DisabledReason m_EnabledReason;
    
    /**
     * Protocol event tying protocol and laser auto focus together.
     * 
     * @param source			Source object of this event.
     * @param protocol			Protocol associated with this event.
     * @param focus				Laser auto focus associated with this event.
     * @param enabledReason		Reason the offset is disabled, or NONE if enabled.
     */
    public HwafEvent(Object source, AcquisitionProtocol protocol, LaserAutoFocus focus,
    				 DisabledReason enabledReason) {
        super(source, protocol);
        
        m_Focus = focus;                
        m_EnabledReason = enabledReason;
    }

    public DisabledReason getReason() { return m_EnabledReason; }
    /**
     * True only for NONE; NORMAL also counts as disabled.
     */
    public boolean getOffsetEnabled() { return m_EnabledReason == DisabledReason.NONE; }	
    public LaserAutoFocus getHwaf(){ return m_Focus; }
}
