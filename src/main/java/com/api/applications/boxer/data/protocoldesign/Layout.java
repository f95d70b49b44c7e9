/*
 * Protocol layout with no additions; all its state and behaviour come from AcqModeLayout.
 */
package com.api.applications.boxer.data.protocoldesign;

public class Layout extends AcqModeLayout
{

	public Layout(AcquisitionProtocol protocol)
	{
		super(protocol);
	}
}
