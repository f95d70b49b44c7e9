/*
 * Single-method callback contract for receiving DeviceManagerEvent state-change notifications.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.DeviceManagerEvent;

public interface DeviceManagerListener {
    public void deviceManagerStateChange(DeviceManagerEvent e);
}
