/*
 * Prime step with no settings; its name comes from EVENT_NAME_PRIME, and cloneEvent returns a new
 * instance.
 */
package com.api.applications.boxer.data;

public class LiquidHandlingPrimeEvent extends LiquidHandlingEvent
{	
	public LiquidHandlingPrimeEvent()
	{
		super(LiquidHandlingEvent.EVENT_NAME_PRIME);		
	}
	
	public LiquidHandlingEvent cloneEvent()
	{
		LiquidHandlingPrimeEvent clone = new LiquidHandlingPrimeEvent();
		return clone;
	}
}
