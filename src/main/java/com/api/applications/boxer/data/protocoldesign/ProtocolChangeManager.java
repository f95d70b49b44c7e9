/*
 * A list of recorded protocol changes; adding one may also notify the main frame.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;

import java.util.ArrayList;

public class ProtocolChangeManager extends ArrayList<ProtocolChange> {
    
    public ProtocolChangeManager () {
        super();
    }
    
    
    /**
     * Names the change as the object's simple class name, two colons and the field; for example, a
     * PlateMap and timeSchedule give PlateMap::timeSchedule. The change is stored even without a
     * protocol, but the event is sent only when one is given.
     */
    public void addChangeCode(Object object, String memberVar,AcquisitionProtocol protocol,String... cards) {
        assert (object != null && memberVar != null);
        String objectName = object.getClass().getSimpleName();
        ProtocolChange protocolChange = new ProtocolChange(objectName+"::"+memberVar,cards);
        add(protocolChange );
        if( protocol != null ) {
            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CHANGE_CODE_CHANGED,
            		protocol,protocolChange);
        }
    }

    
    
    public boolean hasChangeCode() {
        return size() > 0;
    }

    
    public void clear() {
        super.clear();
    }
}
