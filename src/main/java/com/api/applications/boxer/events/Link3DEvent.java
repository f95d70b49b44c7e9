/*
 * Carries the Z-dimension parameters read from a protocol's plate map at construction time. The
 * event source is always a new Boolean true, not the sender.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ZDimensionParameters;

public class Link3DEvent extends ProtocolPropertyEvent
{
    private ZDimensionParameters m_Zdim;
    
    public Link3DEvent (AcquisitionProtocol protocol)
    {
        super (new Boolean(true), protocol);
        // The protocol must be non-null, because this lookup dereferences it before the event is
        // usable.
        m_Zdim = protocol.getPlateMap ().getZdimensionsParameters ();
    }
    
    public ZDimensionParameters getZDimensionParameters ()
    {
        return m_Zdim;
    }
}
