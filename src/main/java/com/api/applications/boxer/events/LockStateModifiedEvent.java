/*
 * Signals that a protocol's lock state changed and records which of the listed reasons caused it.
 * The source is fixed to Boolean true.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

public class LockStateModifiedEvent extends ProtocolPropertyEvent 
{
	public enum Reason
	{
		NONE,
		PROTOCOL_ACCESSED,
		PASSWORD_REMOVED,
		PASSWORD_ADDED,
		ADMIN_LOCK_ON,
		ADMIN_LOCK_OFF,
		PROTOCOL_SAVED
	}
	
	/**
	 * NONE is only the initial value; the constructor always overwrites it with the argument,
	 * which can be null.
	 */
	private Reason m_Reason = Reason.NONE;
	
	public LockStateModifiedEvent (AcquisitionProtocol protocol, Reason reason)
	{
		super (new Boolean(true), protocol);
		m_Reason = reason;
	}

	/**
	 * @return the reason
	 */
	public Reason getReason() 
	{
		return m_Reason;
	}
}
