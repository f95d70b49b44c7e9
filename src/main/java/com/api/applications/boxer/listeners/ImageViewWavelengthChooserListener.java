/*
 * Has the same selectedFilterInfoChanged signature as ExplorerWavelengthChooserListener, so one
 * class implementing both handles their events in one method.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.WavelengthChooserEvent;

/**
 * <b>ImageViewWavelengthChooserListener</b>
 *
 */
public interface ImageViewWavelengthChooserListener {

    public void selectedFilterInfoChanged(WavelengthChooserEvent wavelengthChooserEvent);

} //end ImageViewWavelengthChooserListener
