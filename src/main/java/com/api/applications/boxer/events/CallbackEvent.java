/*
 * Callback contract with a single no-argument method, invoke, that returns nothing.
 */
package com.api.applications.boxer.events;

public interface CallbackEvent
{
	public void invoke();
}
