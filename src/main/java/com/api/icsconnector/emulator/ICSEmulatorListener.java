/*
 * Callback through which simulator events reach registered listeners.
 */
package com.api.icsconnector.emulator;

public interface ICSEmulatorListener
{
	public void ICSEmulatorEventReceived(ICSEmulatorEvent anEvent);
}
