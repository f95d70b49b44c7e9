package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.AnalysisResultEvent;

import java.util.EventListener;

/**
 * This interface is implemented by any class that would like to be notified
 * when an Analysis Result is available.
 *
 */
public interface AnalysisResultEventListener extends EventListener {

	/**
	 * Called when an analysis result is available; the result is carried by the event.
	 */
	public void analysisResult(AnalysisResultEvent e);

} //end AnalysisResultEventListener
