package com.api.framework.swing;

/**
 * Implemented by progress displays that a background task drives through percent, busy and done
 * states.
 */
public interface ProgressBarInterface
{
	/**
	 * Normal progress indicator
	 * @param nPercentDone
	 */
	public abstract void setPercentDone(int nPercentDone);
	/**
	 * Hide it
	 */
	public abstract void setDone();
	/**
	 * Resets the progress value to 0% and turns on the animation for showing that its busy
	 * @param bAnimate
	 */
	public abstract void setBusy(boolean bAnimate);
	/**
	 * 
	 * @param strLabel if you want the progress bar to say what its doing.
	 */
	public abstract void setBusy(boolean bDisplay, String strLabel);

	/**
	 * In general, this should be at front if you have a background thread requesting it.
	 *
	 */
	public abstract void toFront();

	/**
	 * In the case of completed requests, bring this to the back. 
	 *
	 */
	public abstract void toBack();

	/**
	 * Sets the caption shown on the progress display.
	 */
	public abstract void setTitle(String strTitle);
}
