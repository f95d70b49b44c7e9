package com.api.image.formats.zeiss;

/**
 * Contains the specified marker of image.
 */
public class ZeissMarker {
    /** name of marker */
    private String m_Name;

    /** marker trigger in value */
    private String m_TriggerIn;

    /** marker trigger out value */
    private String m_TriggerOut;

    /**
     * Creates an object of this class.
     */
    public ZeissMarker() {
    }

    /**
     * Sets name of marker.
     * 
     * @param name name of marker
     */
    public void setName(String name) {
        // The value is stored as given. Null is accepted.
        m_Name = name;
    }

    /**
     * Gets name of marker.
     * 
     * @return read name of marker
     */
    public String getName() {
        // This is null until a name has been set.
        return m_Name;
    }

    /**
     * Sets marker trigger in value.
     * 
     * @param triggerIn trigger in event for marker
     */
    public void setTriggerIn(String triggerIn) {
        // Triggers are kept as strings and are not parsed.
        m_TriggerIn = triggerIn;
    }

    /**
     * Gets marker trigger in value.
     * 
     * @return the read triggerIn value
     */
    public String getTriggerIn() {
        // This is null until a trigger-in value has been set.
        return m_TriggerIn;
    }

    /**
     * Sets marker trigger out value.
     * 
     * @param triggerOut trigger out event for marker
     */
    public void setTriggerOut(String triggerOut) {
        // Triggers are kept as strings and are not parsed.
        m_TriggerOut = triggerOut;
    }

    /**
     * Gets marker trigger out value.
     * 
     * @return the read triggerOut value
     */
    public String getTriggerOut() {
        // This is null until a trigger-out value has been set.
        return m_TriggerOut;
    }
}
