package com.api.applications.boxer.events;

import java.util.EventObject;

/**
 * @brief ImageStackConfigEvent transmits data about the stack configuration.
 * Integer keys are used to select one of the stack configurations.
 */
public class ImageStackConfigEvent extends EventObject {
    /**
     * Keys 0 to 2 select a stack; the constructor does not check the range.
     */
    public static final int CURRENT_STACK = 0;
    public static final int OPENED_STACK = 1;
    public static final int ACQUIRED_STACK = 2;

    private int m_StackKey = 0;

    /**
     * Constructor
     */
    public ImageStackConfigEvent(int stackKey) {
        // EventObject rejects a null source, so a placeholder object is passed; getSource gives no
        // information.
        super(new Boolean(true));
        m_StackKey = stackKey;
    }         
    
    
    /**
     * This method returns the stack key for this event
     */
    public int getStackKey(){ return (m_StackKey); }   
    
}
