/*
 * Callback receiving an ICSFault describing a scanner command error.
 */
package com.api.icsconnector.events;

public interface ICSFaultListener {
	public void ScannerFaultGenerated (ICSFault fault);
}
