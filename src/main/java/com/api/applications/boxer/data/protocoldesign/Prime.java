/*
 * A liquid-handling event adding nothing to its superclass but its own type.
 */
package com.api.applications.boxer.data.protocoldesign;

public class Prime extends ProtocolLiquidHandlingEvent {     
	
	public Prime(AcquisitionProtocol protocol) {
		super(protocol);
	}   
	
	public Object clone(){     
        Object o = null;
        return (Prime) super.clone();
    } 
}
