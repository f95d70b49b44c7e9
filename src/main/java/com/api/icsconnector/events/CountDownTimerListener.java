/*
 * Callback pair receiving CountDownTimerEvent objects for timer ticks and completion.
 */
package com.api.icsconnector.events;

public interface CountDownTimerListener {
	public void countDownTimerTick (CountDownTimerEvent event);
	
	
	public void countDownTimerFinished (CountDownTimerEvent event);
	
}
