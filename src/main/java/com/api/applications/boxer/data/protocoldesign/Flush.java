/*
 * Liquid-handling event with no state of its own; clone returns the parent's copy cast to Flush.
 */
package com.api.applications.boxer.data.protocoldesign;

public class Flush extends ProtocolLiquidHandlingEvent implements Cloneable
{

	public Flush(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		Flush clone = null;
		clone = (Flush)super.clone();
		return clone;
	}

}
