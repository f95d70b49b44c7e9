/*
 * Callback interface: implementers receive an ImageAcquirationEvent when a sender notifies them.
 */
package com.api.icsconnector.events;

public interface ImageAcquirationEventListener 
    {
    public void imageAcquirationStatusChanged(ImageAcquirationEvent evt);
    }
