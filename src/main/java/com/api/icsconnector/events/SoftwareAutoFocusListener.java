/*
 * Callback interface; implementers receive software autofocus events through one handler.
 */
package com.api.icsconnector.events;

public interface SoftwareAutoFocusListener
{
    public void softwareAutoFocusHandler(SoftwareAutoFocusEvent event);
}
