/*
 * Callback contract that receives a WavelengthChooserEvent when selected filter information
 * changes; its method signature matches ImageViewWavelengthChooserListener.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.WavelengthChooserEvent;

/**
 * ExplorerWavelengthChooserListener
 * 
 *
 */
public interface ExplorerWavelengthChooserListener {

    public void selectedFilterInfoChanged(WavelengthChooserEvent wavelengthChooserEvent);

} //end ExplorerWavelengthChooserListener
