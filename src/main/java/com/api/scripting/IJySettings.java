/*
 * Bundles the protocol settings an analysis receives: scanner, device, camera, channels, time
 * schedule and fields. getIncludedFields answers for one given well with a list of integers.
 */
package com.api.scripting;

import java.util.List;

public interface IJySettings {
    // ********************************************************************************
    // Protocol settings 
    // ********************************************************************************

    IJyScanner getScanner();
    
    IJyDevice getDevice();

    IJyCamera getCamera();

    List<IJyChannel> getChannels();
    
    IJyTimeSchedule getTimeSchedule();

    List<IJyField> getFields();

    List<Integer> getIncludedFields(IJyWell well);
    
    void print(int indent);
}
