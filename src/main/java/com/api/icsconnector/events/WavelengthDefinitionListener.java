/*
 * Callback interface; implementers receive wavelength definition events through one handler.
 */
package com.api.icsconnector.events;

public interface WavelengthDefinitionListener
{
    public void wavelengthDefinitionHandler(WavelengthDefinitionEvent event);
    
}
