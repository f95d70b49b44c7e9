/*
 * Flush step with no settings; its name comes from EVENT_NAME_FLUSH, and cloneEvent returns a new
 * instance.
 */
package com.api.applications.boxer.data;

public class LiquidHandlingFlushEvent extends LiquidHandlingEvent
{	
	public LiquidHandlingFlushEvent()
	{
		super(LiquidHandlingEvent.EVENT_NAME_FLUSH);		
	}
	
	public LiquidHandlingEvent cloneEvent()
	{
		LiquidHandlingFlushEvent clone = new LiquidHandlingFlushEvent();
		return clone;
	}
}
