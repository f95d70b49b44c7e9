package com.apple.mrj;

/**
 * The callback for the application menu's Preferences item; no arguments, no result.
 */
public interface MRJPrefsHandler  {
	/**
	 * Called when the user picks Preferences from the application menu.
	 */
	void handlePrefs();
}
