/*
 * Declares the device-manager operations that the panel passes as "this" to its tree, toolbar and
 * cards. These cover switching the visible card, reading and replacing the plate and slide lists,
 * keeping those lists and the config maps aligned through add and remove, looking up a device's
 * file by name, and registering DeviceManagerListener objects.
 */
package com.api.applications.boxer.ui.frames.devicemanager;

import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.listeners.DeviceManagerListener;
import com.api.applications.boxer.ui.components.DeviceManagerToolBar;
import com.api.applications.boxer.ui.panels.devicemanager.DeviceCard;
import com.api.applications.boxer.ui.panels.devicemanager.DeviceManagerTreePanel;
import com.api.framework.util.SortableVector;

import java.io.File;

public interface IDeviceManagerUI
{
    public static final String PLACEHOLDER = "PLACEHOLDER";
    
    // UI Implementation
    void showWizardCard(String name);
    
    /**
     * Returns null when no card exists under the name.
     */
    DeviceCard findCardByName(String name);
    
    void open();
    
    SortableVector<Plate> getPlates();
    SortableVector<Slide> getSlides();
    
    void setPlates(SortableVector<Plate> loadPlates);
    void setSlides(SortableVector<Slide> loadSlides);

    DeviceManagerToolBar getDeviceManagerToolBar();

    DeviceManagerTreePanel getDeviceManagerTreePanel();

	/**
	 * The actual file can be what is opened to replace the current file.
	 * 
	 * @param file - can be null if no File is provided.
	 */
	void refresh(File file, int eventType);

	/**
	 * Updates the toolbar from the tree's current selection.
	 */
	void refreshToolbar();
	
	/**
	 * Returns the configuration file path of the named device.
	 */
	String findPlateFileByName(String name);
	String findSlideFileByName(String name);


	/**
	 * Rebuilds the tree and cards from the current lists.
	 */
	void reloadTree();

	void removePlateFromMap(String plateName);

	void removeSlideFromMap(String slideName);

	void addSlideToMap(Slide newSlide);

	void addPlateToMap(Plate newPlate);

	Plate findSelectedPlateByName(String name);
	Slide findSelectedSlideByName(String name);

	
	// DeviceManagerEvent listeners
	void addDeviceManagerListener(DeviceManagerListener listener);
	void removeDeviceManagerListener(DeviceManagerListener listener);
}
