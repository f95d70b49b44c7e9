package com.apple.mrj;

/**
 * The callback for the application menu's About item; no arguments, no result.
 */
public interface MRJAboutHandler  {
	/**
	 * Called when the user picks About from the application menu.
	 */
	void handleAbout();
}
