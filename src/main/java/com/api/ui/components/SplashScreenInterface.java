package com.api.ui.components;

/**
 * A splash screen shown while an application starts: it shows a progress text and goes away
 * when the application is up.
 */
public interface SplashScreenInterface
{
	/**
	 * Shows the text of the current start-up step; may be called from any thread.
	 */
	void setText(String text);

	/**
	 * Closes the splash screen.
	 */
	void dispose();
}
