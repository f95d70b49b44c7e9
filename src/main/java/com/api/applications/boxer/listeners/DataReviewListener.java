package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.DataReviewEvent;

import java.util.EventListener;

/**
 * This interface is implemented by classes that would like to be
 * informed when data review has been requested.
 *
 */
public interface DataReviewListener extends EventListener {

	/**
	 * Notify listeners that data review has been requested.
	 * 
	 * @param e
	 */
	public void dataReviewRequest(DataReviewEvent e);
	
} //end DataReviewListener
