/*
 * Callback through which scanner state changes arrive as ICScannerEvent objects.
 */
package com.api.icsconnector.events;

public interface ICScannerListener {
    public void ScannerStatusChanged (ICScannerEvent event);
}
