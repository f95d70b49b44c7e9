package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.UIModeEvent;

import java.util.EventListener;

/**
* Receives event for changes to UIMode
*
 */
public interface UIModeListener extends EventListener {
	
	/*Possible enumerated modes.*/
	public enum UIMode {
        /**
         * Default mode.
         */
        NORMAL,
        /**
         * Set while point list setup is active; listeners should treat this as leaving normal
         * mode.
         */
        POINTLIST_SETUP_ON
	};
	
	/**
	 * Notify listeners that a new UIMode has been requested.
	 * 
	 * @param e <code>UIModeEvent</code>
	 */
	public void uiModeChange(UIModeEvent e);

} //end UIModeListener
